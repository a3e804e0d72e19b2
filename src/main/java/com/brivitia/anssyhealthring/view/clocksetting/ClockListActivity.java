/*
 * Shows the alarm clocks read from a connected band in a list and lets the user add, edit, toggle
 * or delete them. getClockList fetches the full alarm list and the device's alarm limit. The full
 * list is kept in mCurrentClockList, while mList, the adapter's backing list, holds only entries
 * whose type is not 0. Rows map back to the full list by parsing each entry's alarm flag as an
 * index. Delete and toggle edit that full list in place, re-encode the repeat cycles, write the
 * whole list back with syncAlarmClockInfo and refetch on success, while adding and editing happen
 * in ClockSettingActivity.
 */
package com.brivitia.anssyhealthring.view.clocksetting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.MyClockEntry;
import com.brivitia.anssyhealthring.selfview.EaseSwitchButton;
import com.brivitia.anssyhealthring.selfview.GridItemDecoration;
import com.brivitia.anssyhealthring.utils.NumberTransUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.jaeger.library.StatusBarUtil;
import com.syrenor.njjsdk.callback.NjjDeviceFunCallback;
import com.syrenor.njjsdk.callback.NjjWriteCallback;
import com.syrenor.njjsdk.manger.NjjBleManger;
import com.syrenor.njjsdk.manger.NjjProtocolHelper;
import com.syrenor.njjsdk.protocol.cmd.uitls.AlarmCycleImpl;
import com.syrenor.njjsdk.protocol.entity.BleDeviceFun;
import com.syrenor.njjsdk.protocol.entity.NjjAlarmClockInfo;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClockListActivity extends BaseActivity {
    private CommonAdapter<NjjAlarmClockInfo> commonAdapter;
    /**
     * This is the same instance handed to the adapter, so it is cleared and refilled in place
     * rather than replaced, and each refill is followed by notifyDataSetChanged.
     */
    private List<NjjAlarmClockInfo> mList=new ArrayList<>();
    /**
     * Full list from the last successful fetch, including the type 0 entries that are not shown;
     * it stays null until the first fetch delivers, and alarm flags are parsed as indexes into it.
     */
    private List<NjjAlarmClockInfo> mCurrentClockList;
    /**
     * Maps positions 1 to 7 of the padded cycle string to the day labels shown under each alarm
     * time.
     */
    private Map<Integer,String>dateMap = new HashMap<>();
    /**
     * Stays 0 until getDeviceFun succeeds, so until then the add button rejects every add.
     */
    private int supportAlarm;//能添加几个闹钟
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_list);
        // initView must run before getClockList because the fetch callback calls
        // notifyDataSetChanged on the adapter created there.
        initView();
        initDateMap();
        getClockList();
    }

    /**
     * 初始化map中的时间问题
     */
    private void initDateMap(){
        dateMap.put(1,"一");
        dateMap.put(2,"二");
        dateMap.put(3,"三");
        dateMap.put(4,"四");
        dateMap.put(5,"五");
        dateMap.put(6,"六");
        dateMap.put(7,"日");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 22 is used for both the add and the modify launch; only a RESULT_OK return
        // refetches from the band, so a cancelled edit leaves the list as it is.
        if(resultCode == Activity.RESULT_OK&&requestCode==22){
            getClockList();
        }
    }

    /**
     * Builds the day labels for one row. The cycle is converted with getRYAlarmCycle, rendered by
     * tenToTwo and left-padded with zeros, and each '1' at index i adds the label for i+1; for
     * example "101" becomes "0000101", giving the labels for 5 and 7.
     */
    private void changeData( int alarmCycle, TextView timeTypeTv){
        timeTypeTv.setText("");
        String   alarmCycleBinary =  NumberTransUtils.tenToTwo(AlarmCycleImpl.INSTANCE.getRYAlarmCycle(alarmCycle));
        StringBuilder alarmCycleBuilder = new StringBuilder();
        // The loop bound uses the unpadded length, which does not change as zeros are appended to
        // the builder, so strings shorter than 7 are padded to exactly 7 and a 7-character string
        // gets no padding.
        if (alarmCycleBinary.length() < 8) {
            for (int i = 0; i < 7 - alarmCycleBinary.length(); i++) {
                alarmCycleBuilder.append("0");
            }
        }
        alarmCycleBuilder.append(alarmCycleBinary);//补齐位数后的字符串
        StringBuilder showCycleBuilder = new StringBuilder();
        for (int i = 0; i < alarmCycleBuilder.length(); i++) {
            // Each character is parsed as a digit, so only '1' selects a day and '0' adds nothing.
            if(Integer.parseInt(String.valueOf(alarmCycleBuilder.charAt(i)))==1){
                showCycleBuilder.append(dateMap.get(i+1)).append(" ");
            }
        }
        timeTypeTv.setText(showCycleBuilder.toString());
    }
    /**
     * deletePosition is an index into mCurrentClockList taken from the alarm flag, not an adapter
     * position, since mList omits type 0 entries.
     */
    private void createDeleteClock( final int deletePosition){
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("提醒")
                .setMessage("确定要删除该闹钟吗?")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The entry stays in its slot with the delete flag set and its type, time,
                        // cycle and state zeroed, so the list written back keeps its full size.
                        NjjAlarmClockInfo alarmClockInfo = mCurrentClockList.get(deletePosition);
                        alarmClockInfo.setDeleteFlag(true);
                        alarmClockInfo.setType(0);
                        alarmClockInfo.setAlarmTime(0);
                        alarmClockInfo.setAlarmCycle(0);
                        alarmClockInfo.setAlarmState(false);
                        // Every other entry with a nonzero cycle gets its cycle re-encoded with
                        // the same conversion and padding used for display, then passed through
                        // getCycleInt before the write; entries with cycle 0 are skipped.
                        for (int i = 0; i <mCurrentClockList.size() ; i++) {
                            if(i!=deletePosition&&mCurrentClockList.get(i).getAlarmCycle()!=0){
                                NjjAlarmClockInfo alarmInfo = mCurrentClockList.get(i);
                                int currentCycle = alarmInfo.getAlarmCycle();
                                String   alarmCycleBinary =  NumberTransUtils.tenToTwo(AlarmCycleImpl.INSTANCE.getRYAlarmCycle(currentCycle));
                                StringBuilder alarmCycleBuilder = new StringBuilder();
                                if (alarmCycleBinary.length() < 8) {
                                    for (int j = 0; j < 7 - alarmCycleBinary.length(); j++) {
                                        alarmCycleBuilder.append("0");
                                    }
                                }
                                alarmCycleBuilder.append(alarmCycleBinary);//补齐位数后的字符串
                                int cycleInt = NumberTransUtils.getCycleInt(alarmCycleBuilder.toString());
                                alarmInfo.setAlarmCycle(cycleInt);
                            }

                        }
                        // Writes the whole list, not only the deleted entry. On success a refetch
                        // refreshes both lists from the band, while on failure the in-memory edits
                        // remain in mCurrentClockList until the next fetch replaces it.
                        NjjProtocolHelper.getInstance().syncAlarmClockInfo(mCurrentClockList, new NjjWriteCallback() {
                            @Override
                            public void onWriteSuccess() {
                                ToastUtils.showShortToast(mContext, "删除成功");
                                getClockList();
                            }

                            @Override
                            public void onWriteFail() {
                                ToastUtils.showShortToast(mContext,"删除失败");
                            }
                        });
                    }
                }).create();
        // A dialog shown from an activity that is finishing has no live window to attach to, so it
        // is only shown while the activity is still running.
        if(!isFinishing()){
            alertDialog.show();
        }
    }
    private void initView() {

       findViewById(R.id.add_clock).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Only the visible alarms, those whose type is not 0, are counted against the
               // device limit.
               if(mList.size()>=supportAlarm){
                   ToastUtils.showShortToast(mContext,"闹钟个数已达上限,请修改闹钟");
                   return;
               }
               Intent intent = new Intent(mContext, ClockSettingActivity.class);
               // ClockSettingActivity reads "type" to tell an add from a modify, and its result
               // comes back through onActivityResult with request code 22.
               intent.putExtra("type", "add");
               startActivityForResult(intent,22);
           }
       });
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.top_layout));
        RecyclerView clockRecycler = findViewById(R.id.clock_recycler);
        clockRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        clockRecycler.addItemDecoration(new GridItemDecoration(this, 1));
        commonAdapter = new CommonAdapter<NjjAlarmClockInfo>(this, R.layout.item_clock, mList) {
            @Override
            protected void convert(ViewHolder holder, final NjjAlarmClockInfo njjAlarmClockInfo, final int position) {
                TextView timeTv = holder.getView(R.id.time_tv);
                TextView timeTypeTv = holder.getView(R.id.time_type_tv);
                final int alarmCycle = njjAlarmClockInfo.getAlarmCycle();
                holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The alarm flag is parsed as an index into the full list, and a
                        // non-numeric flag throws NumberFormatException here.
                        createDeleteClock(Integer.parseInt(njjAlarmClockInfo.getAlarmFlag()));
                        return true;
                    }
                });
                changeData(alarmCycle,timeTypeTv);
                final EaseSwitchButton switchButton = holder.getView(R.id.open_switch);
                // alarmTime is treated as seconds and scaled to milliseconds for ms2HMS; for
                // example 27000 becomes 27000000.
                timeTv.setText(Utils.ms2HMS(njjAlarmClockInfo.getAlarmTime() * 1000));
                boolean alarmState = njjAlarmClockInfo.isAlarmState();
                if (alarmState) {
                    switchButton.openSwitch();
                } else {
                    switchButton.closeSwitch();
                }
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ClockSettingActivity.class);
                        // The fields are copied into a MyClockEntry sent as the "data" extra with
                        // type "modify"; the NjjAlarmClockInfo object itself is not put in the
                        // intent.
                        MyClockEntry entry = new MyClockEntry();
                        entry.setAlarmCycle(njjAlarmClockInfo.getAlarmCycle());
                        entry.setAlarmFlag(njjAlarmClockInfo.getAlarmFlag());
                        entry.setAlarmState(njjAlarmClockInfo.isAlarmState());
                        entry.setDeleteFlag(njjAlarmClockInfo.isDeleteFlag());
                        entry.setAlarmTime(njjAlarmClockInfo.getAlarmTime());
                        entry.setType(njjAlarmClockInfo.getType());
                        intent.putExtra("type", "modify");
                        intent.putExtra("data", entry);
                        startActivityForResult(intent,22);
                    }
                });
                switchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the inverse of the switch's current open state as the new state.
                        // The switch is redrawn from the band's data only when a successful sync
                        // triggers a refetch and rebinds the row.
                        changeClockState(njjAlarmClockInfo.getAlarmFlag(),!switchButton.isSwitchOpen());
                    }
                });
            }
        };
        clockRecycler.setAdapter(commonAdapter);
    }

    /**
     * Sets the enabled state of the alarm whose flag is given, re-encodes cycles the same way
     * deletion does, writes the whole list and refetches on success.
     */
    private void changeClockState( String alarmFlag,boolean state) {
        NjjAlarmClockInfo alarmClockInfo = mCurrentClockList.get(Integer.parseInt(alarmFlag));
        int currentCycle = alarmClockInfo.getAlarmCycle();
        // The target's cycle is re-encoded even when it is 0, unlike the other entries in the loop
        // below.
        String alarmCycleBinary = NumberTransUtils.tenToTwo(AlarmCycleImpl.INSTANCE.getRYAlarmCycle(currentCycle));
        StringBuilder alarmCycleBuilder = new StringBuilder();
        if (alarmCycleBinary.length() < 8) {
            for (int j = 0; j < 7 - alarmCycleBinary.length(); j++) {
                alarmCycleBuilder.append("0");
            }
        }
        alarmCycleBuilder.append(alarmCycleBinary);//补齐位数后的字符串
        int cycleInt = NumberTransUtils.getCycleInt(alarmCycleBuilder.toString());
        alarmClockInfo.setAlarmCycle(cycleInt);
        alarmClockInfo.setAlarmState(state);
        for (int i = 0; i <mCurrentClockList.size() ; i++) {
            // Skips the target entry, already handled above, and any entry whose cycle is 0.
            if(i!=Integer.parseInt(alarmFlag)&&mCurrentClockList.get(i).getAlarmCycle()!=0){
                NjjAlarmClockInfo alarmInfo = mCurrentClockList.get(i);
                int currentCycleValue = alarmInfo.getAlarmCycle();
                String   alarmCycleBinaryValue =  NumberTransUtils.tenToTwo(AlarmCycleImpl.INSTANCE.getRYAlarmCycle(currentCycleValue));
                StringBuilder alarmCycleBuilderValue = new StringBuilder();
                if (alarmCycleBinaryValue.length() < 8) {
                    for (int j = 0; j < 7 - alarmCycleBinaryValue.length(); j++) {
                        alarmCycleBuilderValue.append("0");
                    }
                }
                alarmCycleBuilderValue.append(alarmCycleBinaryValue);//补齐位数后的字符串
                int cycleIntValue = NumberTransUtils.getCycleInt(alarmCycleBuilderValue.toString());
                alarmInfo.setAlarmCycle(cycleIntValue);
            }

        }



        // On failure only a toast is shown; the changed state and cycles remain in
        // mCurrentClockList until the next fetch replaces it.
        NjjProtocolHelper.getInstance().syncAlarmClockInfo(mCurrentClockList, new NjjWriteCallback() {
            @Override
            public void onWriteSuccess() {
                ToastUtils.showShortToast(mContext,"同步成功");
                getClockList();
            }

            @Override
            public void onWriteFail() {
                ToastUtils.showShortToast(mContext,"同步失败");
            }
        });
    }

    /**
     * 从手环获取闹钟列表
     */
    private void getClockList() {
        // Does nothing while the band is disconnected, so the shown list and supportAlarm keep
        // their previous values.
        if(NjjBleManger.getInstance().isConnect()){
            NjjProtocolHelper.getInstance().getAlarmClockInfo().subscribe(new Observer<List<NjjAlarmClockInfo>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext( List<NjjAlarmClockInfo> alarmClockInfos) {
                    // Keeps the full list by reference for later edits, then rebuilds mList from
                    // the entries whose type is not 0; for example types 1, 0 and 2 give two rows,
                    // the first and the third.
                    mCurrentClockList = alarmClockInfos;
                    Log.e("xxx","xx提交后"+alarmClockInfos.toString());
                    mList.clear();
                    for (int i = 0; i <alarmClockInfos.size() ; i++) {
                        if(alarmClockInfos.get(i).getType()!=0){
                            mList.add(alarmClockInfos.get(i));
                        }
                    }
                    commonAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable e) {
                    // Errors are only printed, and both lists keep their previous contents.
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                }
            });
            // Requested alongside the alarm list and independent of it; a failure leaves
            // supportAlarm unchanged, which is 0 if no request has succeeded yet.
            NjjProtocolHelper.getInstance().getDeviceFun(new NjjDeviceFunCallback() {
                @Override
                public void onDeviceFunSuccess(BleDeviceFun bleDeviceFun) {
                    supportAlarm = bleDeviceFun.getSupportAlarm();
                }

                @Override
                public void onDeviceFunFail() {
                }
            });
        }

    }
}
