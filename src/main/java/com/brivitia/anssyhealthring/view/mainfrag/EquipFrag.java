/*
 * Shows the bound watch on the device tab, with its name, connection state and battery, plus a
 * menu of watch features and actions to bind, reconnect and unbind. A bound watch is kept as JSON
 * under the "ble" preference. When that record is present, the view either queries the connected
 * watch at once or starts a scan. onDeviceFounded and then onDiscoveredServices finish the
 * connection, register the watch with the server, read battery and device info, and sync time.
 * Firmware upgrade runs as a chain: a server version check, then an OkHttp download whose listener
 * calls become weakHandler messages, then an OTA push to the watch.
 */
package com.brivitia.anssyhealthring.view.mainfrag;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.MainActivity;
import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseFragment;
import com.brivitia.anssyhealthring.entry.BleSaveEntry;
import com.brivitia.anssyhealthring.entry.CateEntry;
import com.brivitia.anssyhealthring.entry.UpdateFlagEntry;
import com.brivitia.anssyhealthring.selfview.GridItemDecoration;
import com.brivitia.anssyhealthring.utils.DialogBuild;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.brivitia.anssyhealthring.utils.WeakHandler;
import com.brivitia.anssyhealthring.view.clocksetting.ClockListActivity;
import com.brivitia.anssyhealthring.view.findwatch.FindWatchActivity;
import com.brivitia.anssyhealthring.view.lightscreen.HandLightScreenActivity;
import com.brivitia.anssyhealthring.view.menses.MensesSettingActivity;
import com.brivitia.anssyhealthring.view.menses.MensesTimeActivity;
import com.brivitia.anssyhealthring.view.messagenotify.MessageNotifyActivity;
import com.brivitia.anssyhealthring.view.mycard.MyCardActivity;
import com.brivitia.anssyhealthring.view.mypay.MyPayActivity;
import com.brivitia.anssyhealthring.view.ringfacemanager.ProgressDownLoadListener;
import com.brivitia.anssyhealthring.view.ringfacemanager.RingFaceManagersActivity;
import com.brivitia.anssyhealthring.view.sitlong.SitLongNotifyActivity;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.syrenor.njjsdk.callback.CallBackManager;
import com.syrenor.njjsdk.callback.ConnectStatuesCallBack;
import com.syrenor.njjsdk.callback.NjjBatteryCallBack;
import com.syrenor.njjsdk.callback.NjjFirmwareCallback;
import com.syrenor.njjsdk.callback.NjjOtaCallBack;
import com.syrenor.njjsdk.callback.NjjSearchBack;
import com.syrenor.njjsdk.callback.NjjWriteCallback;
import com.syrenor.njjsdk.manger.NJJOtaManage;
import com.syrenor.njjsdk.manger.NjjBleManger;
import com.syrenor.njjsdk.manger.NjjProtocolHelper;
import com.syrenor.njjsdk.protocol.entity.BLEDevice;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own listener for battery reads, connection status, BLE scan results and download
 * progress, so the SDK and downloadFile call back into the methods below.
 */
public class EquipFrag extends BaseFragment implements NjjBatteryCallBack, ConnectStatuesCallBack.ICallBack, NjjSearchBack, ProgressDownLoadListener {

    private TextView mBindTv;
    private RelativeLayout mBindingLayout;
    private TextView mWatchNameTv;
    private TextView mWatchElecTv;
    private TextView mWatchStatusTv;
    /**
     * Saved record of the bound watch, parsed from the "ble" preference. Null means no watch is
     * bound, and several click handlers and callbacks return early on null.
     */
    private BleSaveEntry ble;
    /**
     * MAC address of the bound watch, used to register connection callbacks and as the target of
     * the OTA push.
     */
    private String address;
    /**
     * Device info string from the watch, filled asynchronously by getDeviceFormation and sent to
     * the server by getGujianVersion. It stays null until that callback has returned at least
     * once.
     */
    private String deviceNo;
    /**
     * Project number, taken from the saved record or from the SDK's current device, and passed to
     * the firmware check.
     */
    private String projectNo;

    /**
     * Feature menu entries. Their order fixes the position numbers that the item click switch
     * tests, so adding or reordering entries means changing the switch as well.
     */
    private List<CateEntry> mList = new ArrayList<>();
    /**
     * Created in initView over mList; initData fills the list afterwards and notifies this
     * adapter.
     */
    private CommonAdapter<CateEntry> commonAdapter;

    /**
     * One progress HUD shared by the download and the OTA push. Each step replaces it with a new
     * dialog, and the step's end handler dismisses it.
     */
    private KProgressHUD kProgressHUD;

    /**
     * Builds a fresh fragment with no arguments; all its state comes from preferences and the SDK
     * singletons.
     */
    public static EquipFrag getInstance() {
        return new EquipFrag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_equip, container, false);
        // initView runs here, before onActivityCreated, so commonAdapter exists by the time
        // initData notifies it.
        initView(view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs commonAdapter, which initView created during onCreateView; the menu entries are
        // added only now.
        initData();
    }


    /**
     * Sets the status text to not connected, returning early when mContext is null so no text is
     * set then.
     */
    public void blueBreak() {
        if (mContext==null)
            return;
        mWatchStatusTv.setText("未连接");
    }

    /**
     * 手表开始升级~~
     */
    private void sendOTAToWatch(String path) {
        // The HUD is created only while the activity is alive; otherwise kProgressHUD keeps
        // whatever it held before, and the callbacks below check it for null.
        if (getActivity()!=null&&!getActivity().isFinishing())
        kProgressHUD = DialogBuild.getBuild().createCommonProgressDialog(getActivity(), "固件升级中");
        // path is the absolute local file path handed over by onDownloadSuccess through the
        // handler. The OTA callbacks feed progress to the HUD and dismiss it on success or error.
        NJJOtaManage.getInstance().dfuUpdate(address, path, new NjjOtaCallBack() {
            @Override
            public void onSuccess() {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                ToastUtils.showShortToast(mContext, "推送成功");
            }

            @Override
            public void onError(int i, int i1) {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                // The two error codes from the SDK are not used; any error ends with the same
                // failure toast.
                ToastUtils.showShortToast(mContext, "推送失败");

            }

            @Override
            public void onProgressChanged(int progress) {
                if (kProgressHUD != null) {
                    kProgressHUD.setProgress(progress);
                }
            }
        });
    }

    /**
     * 获取手表编号
     */
    private void getDeviceFormation() {
        // Asks only while the SDK reports a connection; otherwise deviceNo keeps its previous
        // value.
        if (NjjBleManger.getInstance().isConnect()) {
            NjjProtocolHelper.getInstance().getDeviceInfo(new NjjFirmwareCallback() {
                @Override
                public void onFirmwareSuccess(String info) {
                    // Stored for the next firmware check; a failure callback leaves the field
                    // unchanged.
                    deviceNo = info;
                }

                @Override
                public void onFirmwareFail() {

                }
            });
        }
    }

    /**
     * 获取固件版本
     */
    private void getGujianVersion() {
        // The identity map leaves the body as it is. The request runs on the io scheduler and the
        // result is handled on the main thread, so the toasts below run on the main thread.
        mService.updateGujian(1, deviceNo, projectNo).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody body) {
                return body;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody body) {
                        try {
                            String json = body.string();
                            // A body that is not valid JSON is dropped without any toast.
                            if (Utils.isGoodJson(json)) {
                                UpdateFlagEntry updateFlagEntry = new Gson().fromJson(json, UpdateFlagEntry.class);
                                // A code of 0 goes on to the update flag; any other code shows the
                                // server's msg text.
                                if (updateFlagEntry.getCode() == 0) {
                                    // An updateFlag of 0 starts a download of the returned url
                                    // with this fragment as listener; any other value shows the
                                    // no-update toast. Example: a response with code 0, updateFlag
                                    // 0 and a url leads to downloadFile, then handler message 2,
                                    // then sendOTAToWatch.
                                    if (updateFlagEntry.getData().getUpdateFlag() == 0) {
                                        downloadFile(updateFlagEntry.getData().getUrl(), EquipFrag.this);
                                    } else {
                                        ToastUtils.showShortToast(mContext, "当前不需要更新");
                                    }
                                } else {
                                    ToastUtils.showShortToast(mContext, updateFlagEntry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Downloads url into the app's external files directory and reports through listener. It calls
     * onDownloading with values from 0 to 100 while reading, then onDownloadSuccess with the file
     * path, or onDownloadFailed on network, HTTP or file errors. OkHttp runs these callbacks on
     * its own background thread, so this fragment's listener methods post to weakHandler instead
     * of touching views.
     */
    public void downloadFile(final String url, final ProgressDownLoadListener listener) {
        if (getActivity()!=null&&!getActivity().isFinishing())
        kProgressHUD = DialogBuild.getBuild().createCommonProgressDialog(getActivity(), "下载中");
        // Used only for the total-time log line after a successful download.
        final long startTime = System.currentTimeMillis();
        Log.i("DOWNLOAD", "startTime=" + startTime);
        // A new client is made for each download, and the request is a plain GET of url.
        OkHttpClient httpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failures such as no connection or a timeout arrive here; HTTP
                // error statuses go to onResponse instead.
                e.printStackTrace();
                listener.onDownloadFailed();
                Log.i("DOWNLOAD", "download failed");
            }

            @Override
            public void onResponse(Call call, Response response) {
                // an error answer is not the firmware
                if (!response.isSuccessful()) {
                    // The body is never read on this path, so it is closed here to release the
                    // connection before failure is reported.
                    response.close();
                    listener.onDownloadFailed();
                    return;
                }
                File file = null;

                byte[] buf = new byte[2048];
                InputStream inputStream = null;
                // Files land in the app-specific external directory, which needs no storage
                // permission on current Android versions.
                File sdcardFileDir = mContext.getExternalFilesDir(null);
                String path = sdcardFileDir.toString();
                FileOutputStream fileOutputStream = null;
                try {
                    int len = 0;
                    inputStream = response.body().byteStream();

                    //文件的总长度
                    final long total = response.body().contentLength();
                    long sum = 0;
                    //文件的存储位置
                    file = new File(path, url.substring(url.lastIndexOf("/") + 1));
                    // An existing file of that name is reused, and FileOutputStream then truncates
                    // it, so an older download with the same name is overwritten.
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    fileOutputStream = new FileOutputStream(file);
                    while ((len = inputStream.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, len);

                        //文件下载进度, when the length is known
                        sum += len;
                        if (total > 0) {
                            // Example: sum 1024 of total 4096 gives 0.25 × 100 = 25. The float
                            // math avoids the long division, which would give 0 until the last
                            // chunk.
                            int progress = (int) (sum * 1.0f / total * 100);
                            listener.onDownloading(progress);
                        }
                    }
                    // Success is reported only after the whole stream has been read and flushed,
                    // so the OTA step receives the finished file.
                    fileOutputStream.flush();
                    listener.onDownloadSuccess(file.getAbsolutePath());
                    Log.i("DOWNLOAD", "download success");
                    Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));

                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onDownloadFailed();
                    Log.i("DOWNLOAD", "download failed");
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds a bottom-anchored dialog with unbind and cancel actions; tapping outside it or
     * pressing back dismisses it.
     */
    private void createUnbindDialog() {
        final Dialog mDialog = new Dialog(mContext, R.style.dialogStyle);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);//显示的位置
        window.setBackgroundDrawableResource(R.drawable.dialog_unbind_shape);
        window.setWindowAnimations(R.style.dialog_share);//动画
        View root = View.inflate(mContext, R.layout.dialog_unbind, null);
        //控件
        root.findViewById(R.id.unbind_tv).setOnClickListener(new View.OnClickListener() {
            // Unbinding disconnects if connected, swaps the bound layout for the bind prompt,
            // deletes the saved "ble" record and clears ble. Later taps on the reconnect layout
            // then return early until a new watch is bound.
            public void onClick(View v) {
                mDialog.dismiss();
                if (NjjBleManger.getInstance().isConnect()) {
                    NjjBleManger.getInstance().disConnection();
                }
                mBindingLayout.setVisibility(View.GONE);
                mBindTv.setVisibility(View.VISIBLE);
                SharedPreferenceUtils.deleteString(mContext, "ble");
                ble = null;
            }
        });
        root.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // Content and full-width layout are set before show, so the dialog opens at its final
        // size.
        window.setContentView(root);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }

    private void initData() {
        // Eleven entries in the order the click switch expects: position 0 is this first entry,
        // and position 10 is the eleventh, the firmware upgrade entry.
        mList.add(new CateEntry("查找手表", R.drawable.pg_find_watch));
        mList.add(new CateEntry("消息通知", R.drawable.pg_message_notify));
        mList.add(new CateEntry("蓝牙拍照", R.drawable.pg_camera));
        mList.add(new CateEntry("表盘管理", R.drawable.pg_biaopan));
        mList.add(new CateEntry("我的名片", R.drawable.pg_my_card));
        mList.add(new CateEntry("我的收款码", R.drawable.pg_pay_code));
        mList.add(new CateEntry("抬手亮屏", R.drawable.pg_light_screen));
        mList.add(new CateEntry("久坐提醒", R.drawable.pg_sit_long));
        mList.add(new CateEntry("女性健康", R.drawable.pg_woman_health));
        mList.add(new CateEntry("闹钟设置", R.drawable.pg_clock));
        mList.add(new CateEntry("固件升级", R.drawable.pg_gujian));
        commonAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the result of the bind flow that mBindTv starts with request code 22, and
        // only when that flow returns RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            mBindingLayout.setVisibility(View.VISIBLE);
            mBindTv.setVisibility(View.GONE);
            // The record is re-read from preferences, which this code expects the bind flow to
            // have written.
            ble = new Gson().fromJson(SharedPreferenceUtils.getString(mContext, "ble"), BleSaveEntry.class);
            // Name, address and project number come from the SDK's current device rather than the
            // saved record. When that device is null, the layout still switches but nothing is
            // queried.
            BLEDevice mBle = NjjBleManger.getInstance().getmBleDevice();
            if (mBle != null) {
                projectNo = mBle.getProjectNo();
                address = mBle.getDevice().getAddress();
                mWatchNameTv.setText(mBle.getDevice().getName());
                if (NjjBleManger.getInstance().isConnect()) {
                    mWatchStatusTv.setText("已连接");
                } else {
                    mWatchStatusTv.setText("未连接");
                }
                // Registers before the battery and info queries, so later connection changes reach
                // onDisConnected and onDiscoveredServices.
                CallBackManager.getInstance().registerConnectStatuesCallBack(address, EquipFrag.this);
                NjjProtocolHelper.getInstance().getBatteryLevel(EquipFrag.this);
                getDeviceFormation();
                NjjProtocolHelper.getInstance().syncTime(new NjjWriteCallback() {
                    @Override
                    public void onWriteSuccess() {
                        ToastUtils.showShortToast(mContext, "同步时间成功");
                    }

                    @Override
                    public void onWriteFail() {
                        ToastUtils.showShortToast(mContext, "同步时间失败");
                    }
                });
            }
        }
    }

    /**
     * Wires the views, restores the bound watch from preferences and sets every click handler; it
     * runs from onCreateView.
     */
    private void initView(View view) {
        TextView mEquipTv = view.findViewById(R.id.equip_tv);
        if (getActivity() != null)
            StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(), 0, mEquipTv);
        RecyclerView mWatchRecycler = view.findViewById(R.id.watch_recycler);
        mWatchRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mBindingLayout = view.findViewById(R.id.binding_layout);
        mBindTv = view.findViewById(R.id.bind_tv);
        mWatchNameTv = view.findViewById(R.id.watch_name_tv);
        mWatchElecTv = view.findViewById(R.id.watch_elect_tv);
        mWatchStatusTv = view.findViewById(R.id.watch_status_tv);
        // An empty or missing "ble" preference means no watch is bound, and only the bind prompt
        // is shown.
        String json = SharedPreferenceUtils.getString(mContext, "ble");
        if (!TextUtils.isEmpty(json)) {
            ble = new Gson().fromJson(json, BleSaveEntry.class);
            // address and projectNo are set from the saved record here, for the connection
            // callback and the firmware check.
            address = ble.getDevice().getAddress();
            projectNo = ble.getProjectNo();

            //显示
            mBindingLayout.setVisibility(View.VISIBLE);
            mBindTv.setVisibility(View.GONE);
            String watchName = SharedPreferenceUtils.getString(mContext, "watchName");
            mWatchNameTv.setText(watchName);
            // If this exact address is connected, the watch is queried right away. Otherwise
            // connectWatch starts a scan, and a match in onDeviceFounded leads on to
            // onDiscoveredServices.
            if (NjjBleManger.getInstance().isConnect(ble.getDevice().getAddress())) {
                mWatchStatusTv.setText("已连接");
                CallBackManager.getInstance().registerConnectStatuesCallBack(address, EquipFrag.this);
                NjjProtocolHelper.getInstance().getBatteryLevel(EquipFrag.this);
                getDeviceFormation();
            } else {
                mWatchStatusTv.setText("未连接");
                connectWatch();
            }
        } else {
            mBindingLayout.setVisibility(View.GONE);
            mBindTv.setVisibility(View.VISIBLE);
        }

        // Each row's click handler switches on the adapter position captured when the row is
        // bound, and that position maps to the mList order set in initData.
        commonAdapter = new CommonAdapter<CateEntry>(mContext, R.layout.item_equip_recycler, mList) {
            @Override
            protected void convert(ViewHolder holder, CateEntry cateEntry, final int position) {
                ImageView mEquipIv = holder.getView(R.id.equip_iv);
                TextView mEquipTv = holder.getView(R.id.equip_tv);
                mEquipIv.setImageResource(cateEntry.getIconResource());
                mEquipTv.setText(cateEntry.getTitle());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: tapping the fourth row gives position 3 and opens the ring face
                        // screen. Only the case numbers matter here, not the order of the cases in
                        // the switch.
                        switch (position) {
                            case 0:
                                //查找手表
                                if (!NjjBleManger.getInstance().isConnect()) {
                                    ToastUtils.showShortToast(mContext, "请连接手表");
                                    return;
                                }
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).showLoadingDialog("正在查找...点击停止查找", false);
                                }
                                // The loading dialog stays up until the watch answers either way,
                                // because both write callbacks hide it.
                                NjjProtocolHelper.getInstance().findMe(new NjjWriteCallback() {
                                    @Override
                                    public void onWriteSuccess() {
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).hideLoadingDialog();
                                        }
                                        ToastUtils.showShortToast(mContext, "查找成功");
                                    }

                                    @Override
                                    public void onWriteFail() {
                                        if (getActivity() != null) {
                                            ((MainActivity) getActivity()).hideLoadingDialog();
                                        }
                                        ToastUtils.showShortToast(mContext, "查找失败");
                                    }
                                });
                                break;
                            // The firmware check runs only while connected; when not connected,
                            // the tap does nothing and shows no toast.
                            case 10:
                                //固件升级
                                if (NjjBleManger.getInstance().isConnect()) {
                                    getGujianVersion();
                                }
                                break;
                            case 3:
                                //表盘管理
                                Intent ringFaceIntent = new Intent(mContext, RingFaceManagersActivity.class);
                                startActivity(ringFaceIntent);
                                break;
                            case 2:
                                //拍照
                                if (!NjjBleManger.getInstance().isConnect()) {
                                    ToastUtils.showShortToast(mContext, "请连接手表");
                                    return;
                                }
                                NjjProtocolHelper.getInstance().openTakePhotoCamera(true, new NjjWriteCallback() {
                                    @Override
                                    public void onWriteSuccess() {
                                        ToastUtils.showShortToast(mContext, "指令发送成功");
                                    }

                                    @Override
                                    public void onWriteFail() {
                                        ToastUtils.showShortToast(mContext, "指令发送失败");
                                    }
                                });
                                break;
                            case 1:
                                    //消息通知
                                    Intent intent = new Intent(mContext, MessageNotifyActivity.class);
                                    startActivity(intent);
                                break;
                            case 4:
                                Intent cardIntent = new Intent(mContext, MyCardActivity.class);
                                cardIntent.putExtra("type","card");
                                startActivity(cardIntent);
                                break;
                            case 5:
                                Intent payIntent = new Intent(mContext, MyPayActivity.class);
                                startActivity(payIntent);
                                break;
                            case 6:
                                //抬手亮屏
                                Intent handLineIntent = new Intent(mContext, HandLightScreenActivity.class);
                                startActivity(handLineIntent);
                                break;
                            case 7:
                                //久坐提醒
                                Intent sitIntent = new Intent(mContext, SitLongNotifyActivity.class);
                                startActivity(sitIntent);
                                break;
                            case 8:
                                //女性健康
                                boolean isInputedStartTime = SharedPreferenceUtils.getBoolean(mContext, "jumpDate");
                                // A true jumpDate flag opens MensesTimeActivity; otherwise
                                // MensesSettingActivity opens.
                                if (isInputedStartTime) {
                                    Intent jumpIntent = new Intent(mContext, MensesTimeActivity.class);
                                    startActivity(jumpIntent);
                                } else {
                                    Intent firstIntent = new Intent(mContext, MensesSettingActivity.class);
                                    startActivity(firstIntent);
                                }
                                break;
                            case 9:
                                //闹钟设置
                                Intent clockIntent = new Intent(mContext, ClockListActivity.class);
                                startActivity(clockIntent);
                                break;
                        }
                    }
                });
            }
        };
        mWatchRecycler.addItemDecoration(new GridItemDecoration(mContext, 1));
        mWatchRecycler.setAdapter(commonAdapter);

        mBindTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FindWatchActivity.class);
                // Request code 22 ties this launch to the check in onActivityResult.
                startActivityForResult(intent, 22);
            }
        });

        mBindingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no bound watch there is nothing to reconnect to.
                if (ble == null)
                    return;
                // When Bluetooth is off, openBluetooth is called first and then the same
                // connection check and scan follow. When the watch is already connected, the tap
                // does nothing.
                if (NjjBleManger.getInstance().isOpen()) {
                    if (!NjjBleManger.getInstance().isConnect()) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).showLoadingDialog("正在连接", true);
                        }
                        NjjBleManger.getInstance().scanBluetooth(EquipFrag.this);
                    }
                } else {
                    NjjBleManger.getInstance().openBluetooth();
                    if (!NjjBleManger.getInstance().isConnect()) {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).showLoadingDialog("正在连接", true);
                        }
                        NjjBleManger.getInstance().scanBluetooth(EquipFrag.this);
                    }
                }
            }
        });

        view.findViewById(R.id.unbind_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createUnbindDialog();
            }
        });
    }


    //连接手表
    private void connectWatch() {
        // Unlike the layout click, a Bluetooth-off state here only asks to switch Bluetooth on and
        // starts no scan, so connecting waits for a later tap on the bound layout.
        if (ble == null)
            return;
        if (NjjBleManger.getInstance().isOpen()) {
            if (!NjjBleManger.getInstance().isConnect()) {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showLoadingDialog("正在连接", true);
                }
                // Passing this fragment as the search callback routes matches to onDeviceFounded
                // and the end of the scan to onSearchStopped.
                NjjBleManger.getInstance().scanBluetooth(EquipFrag.this);
            }
        } else {
            NjjBleManger.getInstance().openBluetooth();
        }
    }

    @Override
    public void onSuccess(final int batteryLevel) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (batteryLevel < 10) {
                        mWatchElecTv.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.power10, null), null, null, null);
                    } else if (batteryLevel < 30) {
                        mWatchElecTv.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.power10_30, null), null, null, null);
                    } else if (batteryLevel < 60) {
                        mWatchElecTv.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.power30_60, null), null, null, null);
                    } else if (batteryLevel < 90) {
                        mWatchElecTv.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.power60_90, null), null, null, null);
                    } else if (batteryLevel <= 100) {
                        mWatchElecTv.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getResources(), R.drawable.power90_100, null), null, null, null);
                    }
                    mWatchElecTv.setText(batteryLevel + "%");
                }
            });
        }
    }

    @Override
    public void onFail() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWatchElecTv.setText("获取失败");
                }
            });
        }
    }

    //绑定手表
    private void bindWatch() {
        // Reports the bound watch to the server using the userId from preferences, the saved MAC,
        // the fixed platform value and the stored watch name; the answer is only logged.
        Map<String, String> mParams = new HashMap<>();
        mParams.put("userId", String.valueOf(SharedPreferenceUtils.getInt(mContext, "userId")));
        mParams.put("macAddress", ble.getDevice().getAddress());
        mParams.put("platform", "1");
        mParams.put("name", SharedPreferenceUtils.getString(mContext, "watchName"));
        mService.bindWatch(mParams).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody body) {
                return body;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody body) {
                        try {
                            Log.e("xxx", body.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }


    @Override
    public void onDestroy() {
        // Unregisters the connection callback for the saved address and drops any pending download
        // messages, so none reach the handler after the fragment is destroyed.
        super.onDestroy();
        if (ble != null) {
            CallBackManager.getInstance().unregisterConnectStatuesCallBack(ble.getDevice().getAddress(), EquipFrag.this);
        }
        weakHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDeviceFounded(BLEDevice bleDevice) {
        // Only the saved watch's address counts; other devices in range are ignored and the scan
        // goes on. On a match, the scan stops, the callback is registered for that address and a
        // connection is requested.
        if (ble != null && bleDevice != null && ble.getDevice().getAddress().equals(bleDevice.getDevice().getAddress())) {
            NjjBleManger.getInstance().scanStop();
            CallBackManager.getInstance().registerConnectStatuesCallBack(bleDevice.getDevice().getAddress(), EquipFrag.this);
            NjjBleManger.getInstance().connectionRequest(bleDevice);
        }
    }

    @Override
    public void onSearchStarted() {

    }

    @Override
    public void onSearchStopped() {
        // Runs when a scan ends: it hides the loading dialog and, if no connection came of the
        // scan, shows the not-found toast.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).hideLoadingDialog();
            if (!NjjBleManger.getInstance().isConnect()) {
                ToastUtils.showShortToast(mContext, "没有找到对应的设备");
            }
        }
    }

    @Override
    public void onSearchCanceled() {

    }

    @Override
    public void onConnected(String mac) {
    }

    @Override
    public void onDisConnected(String mac) {
        // Any reported disconnect updates the status, whatever mac it names.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).hideLoadingDialog();
        }
        mWatchStatusTv.setText("未连接");
    }

    @Override
    public void onConnecting(String mac) {

    }

    @Override
    public void onDiscoveredServices(int code) {
        // Service discovery is treated as the end of connecting. The dialog is hidden and scanning
        // is stopped, and the connection is checked against the saved address before anything is
        // sent.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).hideLoadingDialog();
            NjjBleManger.getInstance().scanStop();
            if (ble != null) {
                if (NjjBleManger.getInstance().isConnect(ble.getDevice().getAddress())) {
                    mWatchStatusTv.setText("已连接");
                    //绑定手表，重新连接成功后也要绑定
                    bindWatch();
                    NjjProtocolHelper.getInstance().getBatteryLevel(EquipFrag.this);
                    getDeviceFormation();
                    NjjProtocolHelper.getInstance().syncTime(new NjjWriteCallback() {
                        @Override
                        public void onWriteSuccess() {
                            ToastUtils.showShortToast(mContext, "同步时间成功");
                        }

                        @Override
                        public void onWriteFail() {
                            ToastUtils.showShortToast(mContext, "同步时间失败");
                        }
                    });
                } else {
                    mWatchStatusTv.setText("未连接");
                }
            }

        }
    }

    /**
     * Runs the download steps that the OkHttp thread reports through the listener methods below.
     * Message 1 updates HUD progress from arg1. Message 2 dismisses the download HUD and starts
     * the OTA push with the path in obj. Message 3 dismisses the HUD and shows the failure toast.
     */
    private WeakHandler weakHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    kProgressHUD.setProgress(msg.arg1);
                    break;
                case 2:
                    if (kProgressHUD != null) {
                        kProgressHUD.dismiss();
                    }
                    String binFileName = (String) msg.obj;
                    // sendOTAToWatch opens a new HUD for the push, replacing the one just
                    // dismissed.
                    sendOTAToWatch(binFileName);
                    ToastUtils.showShortToast(mContext, "下载成功");
                    break;
                case 3:
                    if (kProgressHUD != null) {
                        kProgressHUD.dismiss();
                    }
                    ToastUtils.showShortToast(mContext, "下载失败");
                    break;
            }

            return true;
        }
    });

    @Override
    public void onDownloading(int progress) {
        // Message.obtain reuses pooled messages, and progress travels in arg1 as a value from 0 to
        // 100.
        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = progress;
        weakHandler.sendMessage(message);
    }

    @Override
    public void onDownloadSuccess(String binFileName) {
        Message message = Message.obtain();
        // The absolute file path travels in obj and becomes the OTA path in case 2 of the handler.
        message.obj = binFileName;
        message.what = 2;
        weakHandler.sendMessage(message);
    }

    @Override
    public void onDownloadFailed() {
        // A failure carries no data, so an empty message with what set to 3 is enough.
        weakHandler.sendEmptyMessage(3);
    }
}
