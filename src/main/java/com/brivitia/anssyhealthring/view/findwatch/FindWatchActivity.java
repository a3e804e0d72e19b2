/*
 * Lists nearby Bluetooth LE devices from the SDK scan and lets the user bind one. When Bluetooth
 * is on, onCreate builds the list and starts the scan, and onDeviceFounded adds each new device
 * that has a project number to mList, which backs the RecyclerView adapter. Tapping a row's bind
 * button stops the scan, asks the SDK to connect and records the row in mCurrentBleDevice. The
 * activity is its own connection-status listener, registered under that device's address. A drop
 * or a failed service discovery dismisses the loading dialog with a failure toast. A successful
 * discovery saves the device to shared preferences, returns RESULT_OK and closes.
 */
package com.brivitia.anssyhealthring.view.findwatch;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.BleSaveEntry;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.syrenor.njjsdk.callback.CallBackManager;
import com.syrenor.njjsdk.callback.ConnectStatuesCallBack;
import com.syrenor.njjsdk.callback.NjjSearchBack;
import com.syrenor.njjsdk.manger.NjjBleManger;
import com.syrenor.njjsdk.protocol.entity.BLEDevice;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Status events arrive only for addresses this activity registered under in CallBackManager, which
 * the bind button does for each tapped device.
 */
public class FindWatchActivity extends BaseActivity implements ConnectStatuesCallBack.ICallBack {


    private TextView mCountTv;
    /**
     * Handed to the adapter in initView and grown in place by onDeviceFounded; entries have
     * distinct device addresses.
     */
    private List<BLEDevice> mList = new ArrayList<>();
    private CommonAdapter<BLEDevice> commonAdapter;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothadapter;
    /**
     * Device of the latest bind tap. onDiscoveredServices builds the saved entry from it, and the
     * next tap and onDestroy use its address to unregister this listener.
     */
    private BLEDevice mCurrentBleDevice;
    /**
     * Registered only when this screen switches Bluetooth on. enable() returns before the adapter
     * is on, so the scan runs again once it is.
     */
    private BroadcastReceiver mStateReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_watch);
        mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothadapter = mBluetoothManager.getAdapter();
        // The receiver is registered before enable() is called, so the STATE_ON broadcast that
        // follows cannot be missed.
        if (!mBluetoothadapter.isEnabled()) {
            registerReceiver(mStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A missing extra reads as 0, which is not STATE_ON, so such an intent starts
                    // no scan.
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
                        scanDevice();
                    }
                }
            }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            mBluetoothadapter.enable();
        }
        // initView must run before scanDevice, because onDeviceFounded uses commonAdapter and
        // mCountTv, which only initView assigns.
        initView();
        scanDevice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mStateReceiver != null) {
            unregisterReceiver(mStateReceiver);
        }
        // Stops the scan, whose callback holds this activity, so no rows are added after the
        // screen is gone.
        NjjBleManger.getInstance().scanStop();
        // The listener is removed only when the SDK still reports a current device and a row was
        // tapped here.
        if(NjjBleManger.getInstance().getmBleDevice()!=null){
            if(mCurrentBleDevice!=null){
                CallBackManager.getInstance().unregisterConnectStatuesCallBack(mCurrentBleDevice.getDevice().getAddress(),FindWatchActivity.this);

            }
        }
    }

    private void scanDevice() {
        NjjBleManger.getInstance().scanBluetooth(new NjjSearchBack() {
            @Override
            public void onSearchStarted() {

            }

            @Override
            public void onDeviceFounded(final BLEDevice bleDevice) {
                // Devices without a project number are ignored. The others are matched by MAC
                // address against every listed row, so a repeat advertisement leaves the list and
                // the count unchanged (for example at 3).
                if ((!TextUtils.isEmpty(bleDevice.getProjectNo()))) {
                    // With an empty list there is nothing to compare, so the first device is added
                    // directly.
                    if (mList.size() > 0) {
                        boolean isRepeat = false;
                        for (BLEDevice device : mList) {
                            if (device.getDevice().getAddress().equals(bleDevice.getDevice().getAddress())) {
                                isRepeat = true;
                            }
                        }
                        if (!isRepeat) {
                            mList.add(bleDevice);
                            commonAdapter.notifyDataSetChanged();
                            // The counter always shows the list size after the add, so 3 rows read
                            // "3".
                            mCountTv.setText(String.valueOf(mList.size()));
                        }
                    } else {
                        mList.add(bleDevice);
                        commonAdapter.notifyDataSetChanged();
                        mCountTv.setText(String.valueOf(mList.size()));
                    }
                }
            }

            @Override
            public void onSearchStopped() {

            }

            @Override
            public void onSearchCanceled() {

            }
        });
    }

    private void initView() {
        mCountTv = findViewById(R.id.equip_num_tv);
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.back_iv));

        RecyclerView mRecycler = findViewById(R.id.find_recycler);
        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecycler.setLayoutManager(linearlayoutmanager);
        commonAdapter = new CommonAdapter<BLEDevice>(this, R.layout.item_find_watch, mList) {
            @Override
            protected void convert(ViewHolder holder, final BLEDevice bleDevice, int position) {
                TextView mNameTv = holder.getView(R.id.watch_name_tv);
                TextView mMacTv = holder.getView(R.id.watch_mac_tv);
                // A device that advertises no name shows its MAC address as the title.
                mNameTv.setText(bleDevice.getDevice().getName() == null ? bleDevice.getDevice().getAddress() : bleDevice.getDevice().getName());
                mMacTv.setText("Mac:" + bleDevice.getDevice().getAddress());
                holder.getView(R.id.bind_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Scanning stops before connecting, so no new rows appear while the
                        // connection is in progress. A device tapped before no longer reports here.
                        NjjBleManger.getInstance().scanStop();
                        if (mCurrentBleDevice != null) {
                            CallBackManager.getInstance().unregisterConnectStatuesCallBack(mCurrentBleDevice.getDevice().getAddress(), FindWatchActivity.this);
                        }
                        // The connection request uses the tapped row's device, and the listener is
                        // keyed by that same address.
                        NjjBleManger.getInstance().connectionRequest(bleDevice);
                        CallBackManager.getInstance().registerConnectStatuesCallBack(bleDevice.getDevice().getAddress(), FindWatchActivity.this);
                        createLoadingDialog("正在连接",false);
                        // Stored last; the status callbacks read this field when the connection
                        // finishes.
                        mCurrentBleDevice=bleDevice;

                    }
                });
            }
        };
        mRecycler.setAdapter(commonAdapter);
    }

    @Override
    public void onDisConnected(String mac) {
        // Dialog and toast work is posted with runOnUiThread because this runs from the SDK's
        // status callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog may be absent or already closed, so it is dismissed only while
                // showing.
                if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
                    mLoadingDialog.dismiss();
                }
                ToastUtils.showShortToast(mContext,"连接失败");
            }
        });
    }

    @Override
    public void onConnecting(String mac) {

    }

    @Override
    public void onConnected(String mac) {

    }

    @Override
    public void onDiscoveredServices(int status) {
        // Only GATT_SUCCESS completes the binding; any other status fails it as a dropped
        // connection does.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mLoadingDialog!=null&&mLoadingDialog.isShowing()){
                        mLoadingDialog.dismiss();
                    }
                    // Saves a JSON BleSaveEntry under "ble", holding the project number, RSSI,
                    // scan record and the device's address only; the name goes separately under
                    // "watchName".
                    BleSaveEntry entry = new BleSaveEntry();
                    entry.setProjectNo(mCurrentBleDevice.getProjectNo());
                    entry.setRssi(mCurrentBleDevice.getRssi());
                    entry.setScanRecord(mCurrentBleDevice.getScanRecord());
                    BleSaveEntry.DeviceBean device = new BleSaveEntry.DeviceBean();
                    device.setAddress(mCurrentBleDevice.getDevice().getAddress());
                    entry.setDevice(device);
                    String json = new Gson().toJson(entry);
                    SharedPreferenceUtils.saveString(mContext, "ble", json);
                    SharedPreferenceUtils.saveString(mContext, "watchName", mCurrentBleDevice.getDevice().getName());
                    ToastUtils.showShortToast(mContext, "连接成功");
                    // RESULT_OK tells the caller a device was bound. finish() then leads to
                    // onDestroy, which stops the scan and unregisters this listener.
                    setResult(RESULT_OK);
                    finish();
                }
            });

        } else {
            // A failed discovery reuses the drop path with the current device's address.
            onDisConnected(mCurrentBleDevice.getDevice().getAddress());
        }

    }
}
