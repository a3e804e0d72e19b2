/*
 * Long-sit reminder screen that mirrors the watch's setting and writes an edited one back over
 * BLE. After initView, getSetTime asks a connected device for its config and fills the switch,
 * start and end times and interval from the long-sit part of the reply, ignoring the other
 * reminder types. Edits to the switch and times stay local until commitData validates them, turns
 * both times into minutes since midnight and sends them with syncLongSitNotify.
 */
package com.brivitia.anssyhealthring.view.sitlong;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.selfview.EaseSwitchButton;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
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
 * 久坐提醒
 */
public class SitLongNotifyActivity extends BaseActivity {
    private EditText mFreEt;
    private EaseSwitchButton mSitLongSwitch;
    private TextView mStartTimeTv, mEndTimeTv;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sit_long);
        initView();
        // getSetTime has to follow initView, because its callback writes into the view fields
        // initView assigns.
        getSetTime();

    }

    private void getSetTime() {
        // With no connection no request is sent and the views keep their layout defaults.
        if (!NjjBleManger.getInstance().isConnect()) {
            return;
        }
        NjjProtocolHelper.getInstance().getDeviceConfig1(new NjjConfig1CallBack() {
            @Override
            public void onWriteSuccess() {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onLongSitEntity(NjjLongSitEntity njjLongSitEntity) {
                // Only a status of 1 counts as on; any other value closes the switch.
                if (njjLongSitEntity.getLongSitStatus() == 1) {
                    mSitLongSwitch.openSwitch();
                } else {
                    mSitLongSwitch.closeSwitch();
                }
                // The device reports minutes since midnight; multiplying by 60 * 1000 gives
                // milliseconds for Utils.ms2HMS, so 570 minutes (09:30) becomes 34,200,000 ms.
                // commitData later splits the label on ':' and reads the first two parts as hours
                // and minutes, so this text has to keep that shape.
                String startTime = Utils.ms2HMS(njjLongSitEntity.getLongSitBeginTime() * 60 * 1000);
                mStartTimeTv.setText(startTime);
                String stopTime = Utils.ms2HMS(njjLongSitEntity.getLongSitEndTime() * 60 * 1000);
                mEndTimeTv.setText(stopTime);

                // The interval is shown as a plain number and read back with Integer.parseInt in
                // commitData.
                mFreEt.setText(String.valueOf(njjLongSitEntity.getLongSitInterval()));
            }

            @Override
            public void onNjjDrinkWaterEntity(NjjDrinkWaterEntity njjDrinkWaterEntity) {

            }

            @Override
            public void onNjjDisturbEntity(NjjDisturbEntity njjDisturbEntity) {

            }

            @Override
            public void onNjjWristScreenEntity(NjjWristScreenEntity njjWristScreenEntity) {

            }

            @Override
            public void onNjjWashHandEntity(NjjWashHandEntity njjWashHandEntity) {

            }

            @Override
            public void onNjjMedicineEntity(NjjMedicineEntity njjMedicineEntity) {

            }
        });
    }

    private void initView() {
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.top_layout));
        mFreEt = findViewById(R.id.fre_time_et);
        mSitLongSwitch = findViewById(R.id.sitlong_switch);
        mStartTimeTv = findViewById(R.id.start_time_tv);
        mEndTimeTv = findViewById(R.id.end_time_tv);
        mSitLongSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch does not flip itself on click; this handler toggles it, and the state
                // only reaches the device when commitData reads isSwitchOpen.
                if (mSitLongSwitch.isSwitchOpen()) {
                    mSitLongSwitch.closeSwitch();
                } else {
                    mSitLongSwitch.openSwitch();
                }
            }
        });
        findViewById(R.id.start_time_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerView pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        String timeStr = Utils.getRealMintuteDate(date);
                        mStartTimeTv.setText(timeStr);
                    }
                }).setType(new boolean[]{false, false, false, true, true, false}).build();
                //弹出时间选择器
                pvTime.show();
            }
        });
        findViewById(R.id.end_time_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerView pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        String timeStr = Utils.getRealMintuteDate(date);
                        mEndTimeTv.setText(timeStr);
                    }
                }).setType(new boolean[]{false, false, false, true, true, false}).build();
                //弹出时间选择器
                pvTime.show();
            }
        });
    }

    /**
     * Takes a View so it can be bound as a click handler from the layout. It checks the
     * connection, a non-empty interval and the time order, in that order, and stops with a toast
     * at the first failure.
     */
    public void commitData(View view) {
        if (!NjjBleManger.getInstance().isConnect()) {
            ToastUtils.showShortToast(mContext, "请连接手表");
            return;
        }

        if (TextUtils.isEmpty(mFreEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入频率");
            return;
        }
        // Both labels must hold text with a ':' whose first two parts parse as integers, as set by
        // the picker or by getSetTime; 09:30 gives 9 * 60 + 30 = 570.
        String startTime = mStartTimeTv.getText().toString();
        String[] startTimeS = startTime.split(":");
        int h = Integer.parseInt(startTimeS[0]);
        int m = Integer.parseInt(startTimeS[1]);
        int startFen = h * 60 + m;

        String endTime = mEndTimeTv.getText().toString();
        String[] endTimeS = endTime.split(":");
        int h1 = Integer.parseInt(endTimeS[0]);
        int m1 = Integer.parseInt(endTimeS[1]);
        int endFen = h1 * 60 + m1;
        // Equal times are rejected too, as is any window crossing midnight: start 22:00 (1320)
        // with end 08:00 (480) fails here.
        if (endFen <= startFen) {
            ToastUtils.showShortToast(mContext, "结束时间不能小于开始时间");
            return;
        }
        NjjLongSitEntity njjLongSitEntity = new NjjLongSitEntity();
        // The entity uses the encoding getSetTime decodes: 1 for on, 0 for off, times in minutes
        // since midnight.
        njjLongSitEntity.setLongSitStatus(mSitLongSwitch.isSwitchOpen() ? 1 : 0);
        njjLongSitEntity.setLongSitInterval(Integer.parseInt(mFreEt.getText().toString()));
        njjLongSitEntity.setLongSitBeginTime(startFen);
        njjLongSitEntity.setLongSitEndTime(endFen);
        // Either outcome only raises a toast; the fields stay as entered and the device setting is
        // not read back.
        NjjProtocolHelper.getInstance().syncLongSitNotify(njjLongSitEntity, new NjjWriteCallback() {
            @Override
            public void onWriteSuccess() {
                ToastUtils.showShortToast(mContext, "写入成功");
            }

            @Override
            public void onWriteFail() {
                ToastUtils.showShortToast(mContext, "写入失败");
            }
        });
    }
}
