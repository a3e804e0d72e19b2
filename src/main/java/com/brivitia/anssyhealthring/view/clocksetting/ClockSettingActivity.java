/*
 * Screen for adding or editing one alarm on a connected device. onCreate reads a "type" extra; any
 * value other than "add" also loads the MyClockEntry being edited. The screen asks the device for
 * its alarm list in the background, shows seven day toggles and an hour-and-minute time, and fills
 * both from the entry when editing. commitData checks the input, writes the screen's values into
 * one entry of the device list, re-encodes the cycles of the other entries, and sends the whole
 * list back. Only a confirmed write closes the screen.
 */
package com.brivitia.anssyhealthring.view.clocksetting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.DateSetEntry;
import com.brivitia.anssyhealthring.entry.MyClockEntry;
import com.brivitia.anssyhealthring.utils.NumberTransUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.jaeger.library.StatusBarUtil;
import com.syrenor.njjsdk.callback.NjjWriteCallback;
import com.syrenor.njjsdk.manger.NjjBleManger;
import com.syrenor.njjsdk.manger.NjjProtocolHelper;
import com.syrenor.njjsdk.protocol.cmd.uitls.AlarmCycleImpl;
import com.syrenor.njjsdk.protocol.entity.NjjAlarmClockInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ClockSettingActivity extends BaseActivity {

    /**
     * Stays null until getAlarmClockInfo delivers through onNext, and again after a failed write.
     * commitData indexes and rewrites this list, and refuses to submit while it is null.
     */
    private List<NjjAlarmClockInfo> mCurrentClockList;

    /**
     * Seven day toggles, all unchecked at first. Position i matches character i of the cycle bit
     * string that completeData reads and commitData builds, so the order must stay fixed.
     */
    private List<DateSetEntry> mList = new LinkedList<>();
    private CommonAdapter<DateSetEntry> commonAdapter;
    /**
     * The intent must carry this extra, because onCreate calls equals on it straight away.
     */
    private String type;
    /**
     * Holds the chosen time. commitData splits this text on ':' and reads the first two parts as
     * hours and minutes, so every text set here must keep that layout.
     */
    private TextView mTimeTv;
    /**
     * Set only when editing. commitData's edit branch reads its alarm flag as an index into
     * mCurrentClockList.
     */
    private MyClockEntry myClockEntry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_setting);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(ClockSettingActivity.this, getResources().getColor(R.color.white), 0);
        type = getIntent().getStringExtra("type");
        if (!type.equals("add")) {
            myClockEntry = (MyClockEntry) getIntent().getSerializableExtra("data");
        }
        // Starts the device query first because the answer arrives later; the screen can be used
        // before it arrives.
        getClockList();
        // initView must run before initData, which calls notifyDataSetChanged on the adapter that
        // initView creates. completeData must run last because it indexes the seven entries that
        // initData adds.
        initView();
        initData();
        completeData();
    }

    private void getClockList() {
        NjjProtocolHelper.getInstance().getAlarmClockInfo()
                .subscribe(new Observer<List<NjjAlarmClockInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<NjjAlarmClockInfo> njjAlarmClockInfos) {
                        // Each delivery replaces the whole list. onError only logs, so after a
                        // failed query the field keeps its earlier value, which may be null.
                        mCurrentClockList = njjAlarmClockInfos;
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void initData() {
        mList.add(new DateSetEntry("一", false));
        mList.add(new DateSetEntry("二", false));
        mList.add(new DateSetEntry("三", false));
        mList.add(new DateSetEntry("四", false));
        mList.add(new DateSetEntry("五", false));
        mList.add(new DateSetEntry("六", false));
        mList.add(new DateSetEntry("日", false));
        // Every entry starts unchecked; completeData may then check some of them when editing.
        commonAdapter.notifyDataSetChanged();
    }

    private void completeData () {
        if (myClockEntry != null) {
            // The stored alarm time is in seconds and is multiplied by 1000 for a millisecond
            // formatter.
            mTimeTv.setText(Utils.ms2HMS(myClockEntry.getAlarmTime() * 1000));
            String s = NumberTransUtils.tenToTwo(AlarmCycleImpl.INSTANCE.getRYAlarmCycle(myClockEntry.getAlarmCycle()));

            //周期二进制串前补0
            StringBuilder stringBuilder = new StringBuilder();
            // Pads the binary text to seven characters. For example, "101" has length 3, so the
            // loop adds 7 - 3 = 4 zeros and the result is "0000101".
            if (s.length() < 8) {
                for (int i = 0; i < 7 - s.length(); i++) {
                    stringBuilder.append("0");
                }
            }
            s = stringBuilder.append(s).toString();

            // Character i sets day toggle i, so "0000101" checks only the fifth and seventh
            // toggles.
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                mList.get(i).setCheck(String.valueOf(c).equals("1"));
            }

            commonAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_tv)).setText("闹钟设置");
        mTimeTv = findViewById(R.id.time_select_tv);
        RecyclerView mDateRecycler = findViewById(R.id.date_recycler);
        mDateRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Defaults to the current time until the user picks another one or completeData loads the
        // entry's time.
        mTimeTv.setText(Utils.getRealMintuteDate(new Date()));
        mDateRecycler.setAdapter(commonAdapter = new CommonAdapter<DateSetEntry>(this, R.layout.item_clock_setting, mList) {
            @Override
            protected void convert(ViewHolder holder, DateSetEntry dateSetEntry, int position) {
                CheckBox timeCk = holder.getView(R.id.time_ck);
                // Colours follow the model flag and not the CheckBox state, so a full rebind
                // redraws every toggle correctly.
                if (dateSetEntry.isCheck()) {
                    timeCk.setTextColor(getResources().getColor(R.color.white));
                } else {
                    timeCk.setTextColor(getResources().getColor(R.color.colorTextDeep));
                }
                timeCk.setText(dateSetEntry.getDateName());
                timeCk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The model decides the new state, and the view is set to match it. This
                        // overrides the CheckBox's own toggle on click, so the view and the model
                        // cannot drift apart.
                        if (dateSetEntry.isCheck()) {
                            timeCk.setChecked(false);
                            dateSetEntry.setCheck(false);
                            mList.get(position).setCheck(false);
                        } else {
                            timeCk.setChecked(true);
                            dateSetEntry.setCheck(true);
                            mList.get(position).setCheck(true);
                        }
                        // Rebinds all items so the text colour chosen in convert matches the new
                        // state.
                        notifyDataSetChanged();
                    }
                });
                // The listener listens for clicks, not check changes, so setting the state here
                // does not call it again.
                timeCk.setChecked(dateSetEntry.isCheck());
            }
        });


        findViewById(R.id.select_time_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerView build = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        String realMintuteDate = Utils.getRealMintuteDate(date);
                        mTimeTv.setText(realMintuteDate);
                    }
                }).setType(new boolean[]{false, false, false, true, true, false}).build();
                build.show();
            }
        });
    }

    public void commitData(View view) {
        // Each check below returns early with a toast, and nothing is sent until all of them pass.
        if (!NjjBleManger.getInstance().isConnect()) {
            ToastUtils.showShortToast(mContext, "请连接手表");
            return;
        }
        boolean checkFlag = false;
        //判断是否设置日期
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isCheck()) {
                checkFlag = true;
            }
        }
        if (!checkFlag) {
            ToastUtils.showShortToast(mContext, "请设置日期");
            return;
        }
        // The device's list has not arrived, or its query failed: it is asked for again.
        if (mCurrentClockList == null) {
            getClockList();
            ToastUtils.showShortToast(mContext, "添加失败");
            return;
        }
        // For example, "07:30" gives 7 * 3600 + 30 * 60 = 27000 seconds after midnight.
        String[] split = mTimeTv.getText().toString().split(":");
        //闹钟时间(当天秒数)
        int time = Integer.parseInt(split[0]) * 3600 + Integer.parseInt(split[1]) * 60;

        // Builds one character per day toggle in list order. If only the first and third toggles
        // are checked, the result is "1010000".
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isCheck()) {
                stringBuilder.append(1);
            } else {
                stringBuilder.append(0);
            }
        }

        if (type.equals("add")) {
            boolean addClockFlag = false;
            // The first entry whose type is not 3 is used as a free slot. If none is found, the
            // add is refused.
            NjjAlarmClockInfo njjAlarmClockInfo = null;
            //先判断是否还能加闹钟
            for (int i = 0; i < mCurrentClockList.size(); i++) {
                //如果是可以修改的闹钟直接用于后面操作
                if (mCurrentClockList.get(i).getType() != 3) {
                    njjAlarmClockInfo = mCurrentClockList.get(i);
                    addClockFlag = true;
                    break;
                }
            }
            if (addClockFlag) {
                njjAlarmClockInfo.setAlarmCycle(NumberTransUtils.getCycleInt(stringBuilder.toString()));
                njjAlarmClockInfo.setAlarmTime(time);
                njjAlarmClockInfo.setAlarmState(true);
                // Type 3 marks the slot as used, so the next add skips it.
                njjAlarmClockInfo.setType(3);
                njjAlarmClockInfo.setDeleteFlag(false);
                for (int i = 0; i < mCurrentClockList.size(); i++) {
                    //不为最新修改的需要变动! 相对应还要更改
                    if (i != Integer.parseInt(njjAlarmClockInfo.getAlarmFlag())) {
                        // Only other entries with a nonzero cycle are rewritten. Each goes through
                        // the same decode, binary, pad and getCycleInt steps as the loaded entry,
                        // so its cycle is written in the form getCycleInt produces. Entries with a
                        // zero cycle are left unchanged.
                        if (mCurrentClockList.get(i).getAlarmCycle() != 0) {
                            NjjAlarmClockInfo otherClockInfo = mCurrentClockList.get(i);
                            int alarmCycle = otherClockInfo.getAlarmCycle();
                            String s = NumberTransUtils.tenToTwo(
                                    AlarmCycleImpl.INSTANCE.getRYAlarmCycle(alarmCycle));
                            StringBuilder paddedBuilder = new StringBuilder();
                            if (s.length() < 8) {
                                for (int j = 0; j < 7 - s.length(); j++) {
                                    paddedBuilder.append("0");
                                }
                            }
                            s = paddedBuilder.append(s).toString();
                            otherClockInfo.setAlarmCycle(NumberTransUtils.getCycleInt(s));
                        }
                    }
                }
            } else {
                // every slot is in use
                ToastUtils.showShortToast(mContext, "闹钟个数已达上限,请修改闹钟");
                return;
            }
        } else {
            // The alarm flag from the intent is the index of the entry being edited. Time and days
            // come from the screen, while the on/off state, type and delete flag are copied from
            // the passed entry.
            NjjAlarmClockInfo njjAlarmClockInfo = mCurrentClockList.get(Integer.parseInt(myClockEntry.getAlarmFlag()));
            njjAlarmClockInfo.setAlarmCycle(NumberTransUtils.getCycleInt(stringBuilder.toString()));
            njjAlarmClockInfo.setAlarmTime(time);
            njjAlarmClockInfo.setAlarmState(myClockEntry.isAlarmState());
            njjAlarmClockInfo.setAlarmFlag(myClockEntry.getAlarmFlag());
            njjAlarmClockInfo.setType(myClockEntry.getType());
            njjAlarmClockInfo.setDeleteFlag(myClockEntry.isDeleteFlag());
            // Same re-encoding of the other entries as in the add branch, skipping the edited
            // index.
            for (int i = 0; i < mCurrentClockList.size(); i++) {
                //除了最新修改的闹钟 相对应还要更改
                if (i != Integer.parseInt(myClockEntry.getAlarmFlag())) {
                    if (mCurrentClockList.get(i).getAlarmCycle() != 0) {
                        NjjAlarmClockInfo otherClockInfo = mCurrentClockList.get(i);
                        int alarmCycle = otherClockInfo.getAlarmCycle();
                        String s = NumberTransUtils.tenToTwo(
                                AlarmCycleImpl.INSTANCE.getRYAlarmCycle(alarmCycle));
                        StringBuilder paddedBuilder = new StringBuilder();
                        if (s.length() < 8) {
                            for (int j = 0; j < 7 - s.length(); j++) {
                                paddedBuilder.append("0");
                            }
                        }
                        s = paddedBuilder.append(s).toString();
                        otherClockInfo.setAlarmCycle(NumberTransUtils.getCycleInt(s));
                    }
                }
            }
        }

        // The full list is written, not just the changed entry. Only success sets RESULT_OK and
        // closes the screen. On failure the user stays here and can submit again, once the list,
        // changed above but not on the device, has been read again.
        NjjProtocolHelper.getInstance().syncAlarmClockInfo(mCurrentClockList, new NjjWriteCallback() {
            @Override
            public void onWriteSuccess() {
                ToastUtils.showShortToast(mContext, "添加成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onWriteFail() {
                // Clearing the list makes commitData refuse to submit until a new read has
                // arrived.
                mCurrentClockList = null;
                getClockList();
                ToastUtils.showShortToast(mContext, "添加失败");
            }
        });
    }
}
