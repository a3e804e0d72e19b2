/*
 * Reads and writes a watch's raise-wrist screen-on setting over Bluetooth through the Njj SDK.
 * After initView, getSetTime runs only when a watch is connected, and its wrist-screen callback
 * fills the switch and the start and end labels from minute values; the other config callbacks do
 * nothing. The time pickers change only the labels and the switch only toggles locally. The two
 * labels are the state shared by reading, picking and writing: commitData parses them back into
 * minutes, rejects an end time that is not later than the start, and sends the values to the
 * watch.
 */
package com.brivitia.anssyhealthring.view.lightscreen;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.selfview.EaseSwitchButton;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.jaeger.library.StatusBarUtil;
import com.syrenor.njjsdk.callback.NjjConfig1CallBack;
import com.syrenor.njjsdk.callback.NjjWriteCallback;
import com.syrenor.njjsdk.manger.NjjBleManger;
import com.syrenor.njjsdk.manger.NjjProtocolHelper;
import com.syrenor.njjsdk.protocol.entity.NjjDisturbEntity;
import com.syrenor.njjsdk.protocol.entity.NjjDrinkWaterEntity;
import com.syrenor.njjsdk.protocol.entity.NjjLongSitEntity;
import com.syrenor.njjsdk.protocol.entity.NjjMedicineEntity;
import com.syrenor.njjsdk.protocol.entity.NjjWashHandEntity;
import com.syrenor.njjsdk.protocol.entity.NjjWristScreenEntity;

import java.util.Date;

/**
 * 抬腕亮屏
 * Edits the watch's raise-wrist screen-on setting: an on/off switch plus a start and end time.
 */

public class HandLightScreenActivity extends BaseActivity {

    /**
     * Its open or closed state is what commitData writes as status 1 or 0.
     */
    private EaseSwitchButton mLightSwitch;
    /**
     * Their text is split on ":" by commitData, so they must always hold hour and minute numbers
     * in that form.
     */
    private TextView mStartTimeTv,mEndTimeTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_light_screen);
        initView();
        // Called after initView because the config callback writes into the views set up there.
        getSetTime();
    }

    private void getSetTime(){
        // With no connection nothing is read, and the labels keep their layout text.
        if(!NjjBleManger.getInstance().isConnect()){
            return;
        }

        NjjProtocolHelper.getInstance().getDeviceConfig1(new NjjConfig1CallBack() {
            @Override
            public void onNjjWashHandEntity(NjjWashHandEntity njjWashHandEntity) {

            }

            @Override
            public void onLongSitEntity(NjjLongSitEntity njjLongSitEntity) {

            }

            @Override
            public void onNjjWristScreenEntity(NjjWristScreenEntity njjWristScreenEntity) {
                // Status 1 opens the switch; any other value closes it.
                if(njjWristScreenEntity.getWristScreenStatus() == 1){
                    mLightSwitch.openSwitch();
                }else{
                    mLightSwitch.closeSwitch();
                }
                int beginMinute = njjWristScreenEntity.getWristScreenBeginTime();
                // The device gives minutes since midnight, converted here to milliseconds for
                // formatting; 480 minutes becomes 28,800,000 ms. commitData later reads only the
                // first two ":" fields of this text as hours and minutes.
                String beginStr = Utils.ms2HMS(beginMinute*60*1000);
                mStartTimeTv.setText(beginStr);

                int endMinute = njjWristScreenEntity.getWristScreenEndTime();
                String endStr = Utils.ms2HMS(endMinute*60*1000);
                mEndTimeTv.setText(endStr);

            }

            @Override
            public void onNjjDisturbEntity(NjjDisturbEntity njjDisturbEntity) {

            }

            @Override
            public void onNjjMedicineEntity(NjjMedicineEntity njjMedicineEntity) {

            }

            @Override
            public void onNjjDrinkWaterEntity(NjjDrinkWaterEntity njjDrinkWaterEntity) {

            }

            @Override
            public void onWriteSuccess() {

            }

            @Override
            public void onFail() {

            }
        });
    }

    private void initView(){

        StatusBarUtil.setTranslucentForImageView(this,0,findViewById(R.id.top_layout));
        mLightSwitch = findViewById(R.id.light_switch);
        mStartTimeTv = findViewById(R.id.start_time_tv);
        mEndTimeTv = findViewById(R.id.end_time_tv);

        // Only changes the switch on screen; nothing reaches the watch until commitData runs.
        mLightSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mLightSwitch.isSwitchOpen()){
                    mLightSwitch.closeSwitch();
                }else{
                    mLightSwitch.openSwitch();
                }
            }
        });

        findViewById(R.id.start_time_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerBuilder builder = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        String realDateStr = Utils.getRealMintuteDate(date);
                        mStartTimeTv.setText(realDateStr);
                    }
                });
                // Enables only the hour and minute columns of the picker.
                builder.setType(new boolean[]{false,false,false,true,true,false});
                builder.build().show();
            }
        });
        findViewById(R.id.end_time_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerBuilder builder = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        String realDateStr = Utils.getRealMintuteDate(date);
                        mEndTimeTv.setText(realDateStr);
                    }
                });
                builder.setType(new boolean[]{false,false,false,true,true,false});
                builder.build().show();
            }
        });

    }

    /**
     * Converts both labels to minutes since midnight, checks their order, and writes status, start
     * and end to the watch in one entity.
     */
    public void commitData(final View view){
        if(!NjjBleManger.getInstance().isConnect()){
            ToastUtils.showShortToast(mContext,"请连接手表");
            return;
        }

        String beginTimeStr = mStartTimeTv.getText().toString();
        String[] beginTimeList = beginTimeStr.split(":");
        // For example, "08:30" gives 8 * 60 + 30 = 510.
        int beginMinute = Integer.parseInt(beginTimeList[0]) * 60 + Integer.parseInt(beginTimeList[1]);

        String endTimeStr = mEndTimeTv.getText().toString();
        String[] endTimeList = endTimeStr.split(":");
        int endMinute = Integer.parseInt(endTimeList[0]) * 60 + Integer.parseInt(endTimeList[1]);

        // The end must be strictly later than the start, so equal times, or a window past midnight
        // such as 22:00 to 06:00 (1320 against 360), are rejected.
        if(endMinute <= beginMinute){
            ToastUtils.showShortToast(mContext,"结束时间不能小于开始时间");
            return;
        }

        NjjWristScreenEntity njjWristScreenEntity = new NjjWristScreenEntity();
        // Uses the same encoding as the read side: 1 for open, 0 for closed.
        njjWristScreenEntity.setWristScreenStatus(mLightSwitch.isSwitchOpen() ? 1 : 0);
        njjWristScreenEntity.setWristScreenBeginTime(beginMinute);
        njjWristScreenEntity.setWristScreenEndTime(endMinute);

        // The write result is reported only by a toast; the labels and switch are left as they are
        // either way.
        NjjProtocolHelper.getInstance().upHandleScreenOn(njjWristScreenEntity, new NjjWriteCallback() {
            @Override
            public void onWriteSuccess() {
                ToastUtils.showShortToast(mContext,"写入成功");
            }

            @Override
            public void onWriteFail() {
                ToastUtils.showShortToast(mContext,"写入失败");
            }
        });
    }

}
