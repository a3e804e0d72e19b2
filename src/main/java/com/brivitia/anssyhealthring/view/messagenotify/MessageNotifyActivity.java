/*
 * Lets the user turn five message notification channels on or off and saves the choices. onCreate
 * binds the switches first, then getNotifySetting parses the stored JSON entry and sets each
 * switch from it. Taps only flip a switch on screen. Nothing is stored until commitData copies the
 * five states back into that same entry object, writes it under the same preference key and closes
 * the screen.
 */
package com.brivitia.anssyhealthring.view.messagenotify;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.MessageNotifyEntry;
import com.brivitia.anssyhealthring.selfview.EaseSwitchButton;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

/**
 * 消息通知
 */

public class MessageNotifyActivity extends BaseActivity {

    private EaseSwitchButton mPhoneSwitch, mSmsSwitch, mWechatSwitch, mQQSwitch, mWeiboSwitch;
    /**
     * Parsed in getNotifySetting and reused by commitData, which writes into this object rather
     * than creating a new one. It is null until getNotifySetting runs.
     */
    MessageNotifyEntry messageNotifyEntry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notify);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // Must run before getNotifySetting, which sets the switch views bound here.
        initView();
        getNotifySetting();
    }

    /**
     * 获取缓存开关状态
     */
    private void getNotifySetting() {
        // The key must already hold a saved entry: the parsed object is used at once and kept for
        // commitData.
        String string = SharedPreferenceUtils.getString(mContext, "messageNotify");
        messageNotifyEntry = new Gson().fromJson(string, MessageNotifyEntry.class);
        // Each switch is set explicitly in both directions, so the stored value always replaces
        // whatever state the layout gave it.
        if (messageNotifyEntry.isPhoneOpen()) {
            mPhoneSwitch.openSwitch();
        } else {
            mPhoneSwitch.closeSwitch();
        }
        if (messageNotifyEntry.isSmsOpen()) {
            mSmsSwitch.openSwitch();
        } else {
            mSmsSwitch.closeSwitch();
        }
        if (messageNotifyEntry.isWechatOpen()) {
            mWechatSwitch.openSwitch();
        } else {
            mWechatSwitch.closeSwitch();
        }
        if (messageNotifyEntry.isQqOpen()) {
            mQQSwitch.openSwitch();
        } else {
            mQQSwitch.closeSwitch();
        }
        if (messageNotifyEntry.isWeiboOpen()) {
            mWeiboSwitch.openSwitch();
        } else {
            mWeiboSwitch.closeSwitch();
        }
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("消息通知");
        mPhoneSwitch = findViewById(R.id.phone_switch);
        mSmsSwitch = findViewById(R.id.sms_switch);
        mWechatSwitch = findViewById(R.id.wechat_switch);
        mQQSwitch = findViewById(R.id.qq_switch);
        mWeiboSwitch = findViewById(R.id.weibo_switch);
        // Each tap flips the displayed state only. The new states are stored only when commitData
        // runs, so leaving the screen another way discards them.
        mPhoneSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPhoneSwitch.isSwitchOpen()) {
                    mPhoneSwitch.closeSwitch();
                } else {
                    mPhoneSwitch.openSwitch();
                }
            }
        });
        mSmsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSmsSwitch.isSwitchOpen()) {
                    mSmsSwitch.closeSwitch();
                } else {
                    mSmsSwitch.openSwitch();
                }
            }
        });
        mWechatSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWechatSwitch.isSwitchOpen()) {
                    mWechatSwitch.closeSwitch();
                } else {
                    mWechatSwitch.openSwitch();
                }
            }
        });
        mQQSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mQQSwitch.isSwitchOpen()) {
                    mQQSwitch.closeSwitch();
                } else {
                    mQQSwitch.openSwitch();
                }
            }
        });
        mWeiboSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWeiboSwitch.isSwitchOpen()) {
                    mWeiboSwitch.closeSwitch();
                } else {
                    mWeiboSwitch.openSwitch();
                }
            }
        });
    }

    /**
     * This writes the five switch states into the entry loaded in getNotifySetting rather than into
     * a new one, so that entry must already exist. It then saves the entry as JSON and closes the
     * screen. The View parameter lets it serve as a click handler.
     */
    public void commitData(View view) {
        messageNotifyEntry.setPhoneOpen(mPhoneSwitch.isSwitchOpen());
        messageNotifyEntry.setSmsOpen(mSmsSwitch.isSwitchOpen());
        messageNotifyEntry.setWechatOpen(mWechatSwitch.isSwitchOpen());
        messageNotifyEntry.setQqOpen(mQQSwitch.isSwitchOpen());
        messageNotifyEntry.setWeiboOpen(mWeiboSwitch.isSwitchOpen());
        // The whole entry is serialised, so any fields besides the five switch flags are saved
        // back with the values parsed at load.
        String entryStringJson = new Gson().toJson(messageNotifyEntry);
        SharedPreferenceUtils.saveString(mContext,"messageNotify",entryStringJson);
        ToastUtils.showShortToast(mContext,"保存成功");
        // Closing follows the save and toast, so the screen only closes after the new JSON has
        // been handed to the preference store.
        finish();
    }
}
