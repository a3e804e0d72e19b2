/*
 * Edits menstrual-cycle settings: cycle length, period length, days of advance notice, last period
 * date, reminder time, and whether the band reminder is on. Fields start at 28, 7, 3 and "21:00"
 * and are overwritten by the JSON stored under "mensesTime". Pickers then change them, and a
 * MenseTimeEntry is written back on each switch toggle and in commitData. notifyWatch pushes the
 * current fields to the band through NjjProtocolHelper. The switch and the reminder-time picker
 * respond only if the band was connected when the screen opened. initData fills the picker lists
 * in onCreate, before any row can be tapped.
 */
package com.brivitia.anssyhealthring.view.menses;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.MenseTimeEntry;
import com.brivitia.anssyhealthring.selfview.EaseSwitchButton;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.syrenor.njjsdk.manger.NjjBleManger;
import com.syrenor.njjsdk.manger.NjjProtocolHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MensesModifyActivity extends BaseActivity {

    private int mCircleTime = 28;//周期 单位：天
    private int mLongTime = 7;//经期 单位：天
    private int mPreTime = 3;//提前天数
    private String mRemindTime = "21:00";//经期提醒时间
    private TextView mCircleTv;
    private TextView mLongTv;
    private TextView mLastDateTv;
    private TextView mPreTimeTv;
    private TextView mRemindTv;
    private EaseSwitchButton mEquipSwitch;
    /**
     * Entry loaded at startup, or null when nothing is stored. Switch clicks build their own local
     * entries, so this keeps the loaded equipStatus that commitData falls back on while
     * disconnected.
     */
    private MenseTimeEntry menseTimeEntry;
    /**
     * notifyWatch parses this with "yyyy-MM-dd", so the stored text must be in that form. When it
     * is null, today's date is used on save.
     */
    private String mLastDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menses_modify);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        initView();
        initData();
        addEventListener();
    }

    /**
     * Sends every current field to the band. isOpen becomes the 1/0 switch flag.
     */
    private void notifyWatch(boolean isOpen) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (mLastDate == null) {
            mLastDate = Utils.getDayDate(new Date());
        }
        try {
            Date date = simpleDateFormat.parse(mLastDate);
            // Converts "HH:mm" into seconds after midnight. For example, "21:00" gives 21*3600 +
            // 0*60 = 75600.
            String[] remindTimes = mRemindTime.split(":");
            long second = Integer.parseInt(remindTimes[0]) * 60 * 60 + Integer.parseInt(remindTimes[1]) * 60;
            // The last date goes as epoch seconds of its local midnight, from getTime()/1000, and
            // also as the Date itself.
            NjjProtocolHelper.getInstance().syncFemaleHealth(1, mPreTime, mCircleTime, mLongTime, date.getTime() / 1000, date, isOpen ? 1 : 0, second);
            // The toast follows the call, and a ParseException skips it.
            ToastUtils.showShortToast(mContext, "发送成功");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picker index i maps to element i of these lists, so the lists must be filled before a picker
     * opens.
     */
    private final List<String> optionsCircleList = new ArrayList<>();
    private final List<String> optionsLongList = new ArrayList<>();
    private final List<String> optionPreList = new ArrayList<>();

    /**
     * Upper bounds are exclusive: cycles run 21–35 days, periods 3–7, and advance notice 1–7.
     * Index 0 of each list is "21", "3" and "1".
     */
    private void initData() {
        for (int i = 21; i < 36; i++) {
            optionsCircleList.add(String.valueOf(i));
        }
        for (int i = 3; i < 8; i++) {
            optionsLongList.add(String.valueOf(i));
        }
        for (int i = 1; i < 8; i++) {
            optionPreList.add(String.valueOf(i));
        }
    }

    /**
     * Each row builds a new picker on every tap. The chosen text is parsed back into the int field
     * and shown with its unit.
     */
    private void addEventListener() {
        findViewById(R.id.circle_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //条件选择器
                OptionsPickerView<String> pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // For example, options1 = 7 in the cycle list gives "28", which sets
                        // mCircleTime to 28.
                        String text = optionsCircleList.get(options1);
                        mCircleTime = Integer.parseInt(text);
                        mCircleTv.setText(text + "天");
                    }
                }).build();
                pvOptions.setPicker(optionsCircleList);
                pvOptions.show();
            }
        });
        findViewById(R.id.long_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //条件选择器
                OptionsPickerView<String> pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        String text = optionsLongList.get(options1);
                        mLongTime = Integer.parseInt(text);
                        mLongTv.setText(text + "天");
                    }
                }).build();
                pvOptions.setPicker(optionsLongList);
                pvOptions.show();
            }
        });
        findViewById(R.id.pre_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //条件选择器
                OptionsPickerView<String> pvOptions = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        String text = optionPreList.get(options1);
                        mPreTime = Integer.parseInt(text);
                        mPreTimeTv.setText("提前" + text + "天");
                    }
                }).build();
                pvOptions.setPicker(optionPreList);
                pvOptions.show();
            }
        });
        findViewById(R.id.last_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //时间选择器
                TimePickerView pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // The new date only reaches the band on the next notifyWatch, from a
                        // switch toggle or from commitData.
                        String dayDate = Utils.getDayDate(date);
                        mLastDate = dayDate;
                        mLastDateTv.setText(dayDate);
                    }
                })
                        .setType(new boolean[]{true, true, true, false, false, false})
                        .build();
                pvTime.show();
            }
        });
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("月经期");
        mCircleTv = findViewById(R.id.circle_tv);
        mLongTv = findViewById(R.id.long_tv);
        mLastDateTv = findViewById(R.id.last_date_tv);
        mPreTimeTv = findViewById(R.id.pre_tv);
        mRemindTv = findViewById(R.id.remind_tv);
        mEquipSwitch = findViewById(R.id.equip_switch);
        // A stored entry overrides every default and refreshes every label.
        String mensesTime = SharedPreferenceUtils.getString(mContext, "mensesTime");
        if (!TextUtils.isEmpty(mensesTime)) {
            Gson gson = new Gson();
            menseTimeEntry = gson.fromJson(mensesTime, MenseTimeEntry.class);
            mCircleTime = menseTimeEntry.getCircleTime();
            mCircleTv.setText(mCircleTime + "天");
            mLongTime = menseTimeEntry.getLongTime();
            mLongTv.setText(mLongTime + "天");
            mLastDate = menseTimeEntry.getLastDate();
            mLastDateTv.setText(mLastDate);
            // An entry saved without preTime falls back to 3.
            mPreTime = menseTimeEntry.getPreTime() == null ? 3 : menseTimeEntry.getPreTime();
            mPreTimeTv.setText("提前" + mPreTime + "天");
            // The reminder time is taken as stored, without any fallback.
            mRemindTime = menseTimeEntry.getRemindTime();
            mRemindTv.setText(mRemindTime);
        }
        // While connected, the switch follows the stored equipStatus (1 means open). It opens by
        // default when nothing is stored.
        if (NjjBleManger.getInstance().isConnect()) {
            if (menseTimeEntry != null) {
                if (menseTimeEntry.getEquipStatus() == 1) {
                    mEquipSwitch.openSwitch();
                } else {
                    mEquipSwitch.closeSwitch();
                }
            } else {
                mEquipSwitch.openSwitch();
            }
            mEquipSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each toggle builds an entry from the current fields with the flipped status,
                    // saves it, flips the switch, and then pushes to the band. Open going to
                    // closed stores 0, and closed going to open stores 1.
                    if (mEquipSwitch.isSwitchOpen()) {
                        MenseTimeEntry menseTimeEntry = new MenseTimeEntry();
                        menseTimeEntry.setCircleTime(mCircleTime);
                        menseTimeEntry.setLongTime(mLongTime);
                        menseTimeEntry.setPreTime(mPreTime);
                        menseTimeEntry.setEquipStatus(0);
                        menseTimeEntry.setLastDate(mLastDate == null ? Utils.getDayDate(new Date()) : mLastDate);
                        menseTimeEntry.setRemindTime(mRemindTime);
                        Gson gson = new Gson();
                        String s = gson.toJson(menseTimeEntry);
                        SharedPreferenceUtils.saveString(mContext, "mensesTime", s);
                        mEquipSwitch.closeSwitch();
                        notifyWatch(false);
                    } else {
                        MenseTimeEntry menseTimeEntry = new MenseTimeEntry();
                        menseTimeEntry.setCircleTime(mCircleTime);
                        menseTimeEntry.setLongTime(mLongTime);
                        menseTimeEntry.setPreTime(mPreTime);
                        menseTimeEntry.setEquipStatus(1);
                        menseTimeEntry.setLastDate(mLastDate == null ? Utils.getDayDate(new Date()) : mLastDate);
                        menseTimeEntry.setRemindTime(mRemindTime);
                        Gson gson = new Gson();
                        String s = gson.toJson(menseTimeEntry);
                        SharedPreferenceUtils.saveString(mContext, "mensesTime", s);
                        mEquipSwitch.openSwitch();
                        notifyWatch(true);
                    }
                }
            });
            // The reminder-time picker is only wired while connected. Otherwise mRemindTime stays
            // as loaded.
            findViewById(R.id.remind_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //时间选择器
                    TimePickerView pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, View v) {
                            // notifyWatch splits this on ':' and expects the hour before the
                            // minutes.
                            String remindTime = Utils.getRealMintuteDate(date);
                            mRemindTime = remindTime;
                            mRemindTv.setText(remindTime);
                        }
                    })
                            .setType(new boolean[]{false, false, false, true, true, false})
                            .build();
                    pvTime.show();
                }
            });
        } else {
            // Without a band, the switch is only displayed closed. Nothing is saved here.
            mEquipSwitch.closeSwitch();
        }
    }

    /**
     * Saves every field, including preTime, and pushes to the watch with the current switch state.
     * Without a band the switch is only shown closed, so the saved status stays and nothing is
     * sent. It then opens MensesTimeActivity and returns RESULT_OK to the caller.
     */
    public void commitData(View view) {
        boolean connected = NjjBleManger.getInstance().isConnect();
        MenseTimeEntry menseTimeEntry = new MenseTimeEntry();
        menseTimeEntry.setCircleTime(mCircleTime);
        menseTimeEntry.setLongTime(mLongTime);
        menseTimeEntry.setPreTime(mPreTime);
        // While disconnected with a stored entry, its status is kept. Otherwise the switch state
        // is used. For example, disconnected with stored status 1 and a closed switch saves 1.
        // Disconnected with nothing stored gives a closed switch, which saves 0.
        menseTimeEntry.setEquipStatus(!connected && this.menseTimeEntry != null ? this.menseTimeEntry.getEquipStatus() : mEquipSwitch.isSwitchOpen() ? 1 : 0);
        menseTimeEntry.setLastDate(mLastDate == null ? Utils.getDayDate(new Date()) : mLastDate);
        menseTimeEntry.setRemindTime(mRemindTime);
        Gson gson = new Gson();
        String s = gson.toJson(menseTimeEntry);
        SharedPreferenceUtils.saveString(mContext, "mensesTime", s);
        if (connected) {
            notifyWatch(mEquipSwitch.isSwitchOpen());
        }
        startActivity(new Intent(mContext, MensesTimeActivity.class));
        setResult(RESULT_OK);
        finish();
    }
}
