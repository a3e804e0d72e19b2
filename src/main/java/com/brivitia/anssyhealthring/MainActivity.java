/*
 * Hosts the app's three tabs and links the phone to the Bluetooth device driven by NjjBleManger
 * and NjjProtocolHelper. onCreate runs a fixed sequence: build the views and default notification
 * switches, fetch the user profile, create the tab fragments and show the equipment tab, then
 * attach the tab listener, request permissions, prepare the face SDK, register a Bluetooth-off
 * receiver and ask for notification-listener access. Phone notifications arrive in
 * onReceiveMessage and go to the connected device according to per-channel switches stored as JSON
 * in shared preferences. Photo requests arrive in takePhone, which opens CameraActivity once and
 * then posts EventBus events until the camera returns.
 */
package com.brivitia.anssyhealthring;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.base.BaseApplication;
import com.brivitia.anssyhealthring.entry.LoginEntry;
import com.brivitia.anssyhealthring.entry.MessageNotifyEntry;
import com.brivitia.anssyhealthring.entry.MessageWrap;
import com.brivitia.anssyhealthring.utils.NotifyHelper;
import com.brivitia.anssyhealthring.utils.NotifyListener;
import com.brivitia.anssyhealthring.utils.NotifyService;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.SharedPreferencesUtil;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.brivitia.anssyhealthring.utils.WeakHandler;
import com.brivitia.anssyhealthring.view.camera.CameraActivity;
import com.brivitia.anssyhealthring.view.faceview.manager.QualityConfigManager;
import com.brivitia.anssyhealthring.view.faceview.model.QualityConfig;
import com.brivitia.anssyhealthring.view.mainfrag.EquipFrag;
import com.brivitia.anssyhealthring.view.mainfrag.HomeFrag;
import com.brivitia.anssyhealthring.view.mainfrag.MyFrag;
import com.brivitia.anssyhealthring.view.userformation.UserFormationActivity;
import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.listener.IInitCallback;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.syrenor.njjsdk.callback.NjjNotifyCallback;
import com.syrenor.njjsdk.callback.NjjWriteCallback;
import com.syrenor.njjsdk.manger.NjjBleManger;
import com.syrenor.njjsdk.manger.NjjProtocolHelper;
import com.syrenor.njjsdk.protocol.entity.NjjStepData;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 主页
 */
public class MainActivity extends BaseActivity implements NjjNotifyCallback,NotifyListener {
    /**
     * Radio group whose checked id picks the visible tab; checking a button fires the listener
     * from addEventListener only once that listener is attached.
     */
    private RadioGroup mHomeRg;
    private RadioButton mHomeRb, mMyRb, mEquipRb;

    /**
     * Fragment currently shown in main_container; setFragment hides it before showing the next
     * one, so it must be one of fragmentList. It starts as the equipment fragment because
     * initClick adds that one first.
     */
    public Fragment lastFragment;
    private FragmentManager mFragmentMgr;
    /**
     * Tab fragments in fixed order: 0 home, 1 equipment, 2 my. The radio listener and initClick
     * select by these indices, so the order in loadFragments must not change.
     */
    public List<Fragment> fragmentList = new ArrayList<>();
    public HomeFrag mHomeFrag;
    private EquipFrag mEquipFrag;
    public MyFrag mMyFrag;
    /**
     * Request code for the notification-listener settings screen, matched in onActivityResult; the
     * camera uses the separate code 44.
     */
    private static final int REQUEST_CODE = 9527;
    /**
     * True during the window after a first back press; a second press while it is set closes the
     * app.
     */
    public boolean isExit = false;
    /**
     * Message 0 is sent 2000 ms after the first back press and clears isExit, which ends the
     * double-press window.
     */
    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    isExit = false;
                    break;
            }
            return true;
        }
    });


    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart, so the sticky user event is delivered after onCreate has created
        // mHomeFrag and mMyFrag; unregistered in onStop to match.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置活体动作参数, 可以自由组合
     */
    private void addActionLive() {
        // livenessList is a static list on BaseApplication that outlives this activity, so it is
        // cleared first; otherwise each recreation would append another Eye entry. This must run
        // before initLicense, which copies the list into the face config.
        BaseApplication.livenessList.clear();
        BaseApplication.livenessList.add(LivenessTypeEnum.Eye);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the face SDK that initLicense set up.
        FaceSDKManager.getInstance().release();
        // Paired with registerBroadcastReceiver() in onCreate.
        unregisterReceiver(stateChangeReceiver);
    }


    /**
     * Because the subscription is sticky, a MessageWrap posted while this activity was stopped is
     * delivered on the next register in onStart. Only the text 用户 is handled: both tabs reload the
     * user info, and any other message is ignored here.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageWrap event) {
        if (event.message.equals("用户")) {
            mHomeFrag.changeHomeUserInfo();
            mMyFrag.changeMyUserInfo();
        }
    }

    private BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing EXTRA_STATE yields 0, which is not STATE_OFF, so only a real switch-off
            // reaches the toast; turning on and the other states are ignored.
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (BluetoothAdapter.STATE_OFF == state) {
                    Toast.makeText(getApplicationContext(), "蓝牙已关闭", Toast.LENGTH_SHORT).show();
                    // mEquipFrag is set in loadFragments, which runs before this receiver is
                    // registered in onCreate.
                    mEquipFrag.blueBreak();
                }
            }
        }
    };

    private void registerBroadcastReceiver() {
        // 注册蓝牙打开关闭广播
        IntentFilter stateChangeFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(stateChangeReceiver, stateChangeFilter);
    }

    private void getUserInfo() {
        // The id comes from shared preferences, so the request uses whatever value was saved there
        // before this activity opened.
        int userId= SharedPreferenceUtils.getInt(mContext,"userId");
        // The network call runs on the io scheduler and the result is handled on the main thread,
        // which the toast and startActivity below need. The map step passes the body through
        // unchanged.
        mService.getUserInfo(userId)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            // string() reads the whole body once and throws IOException if reading
                            // fails; that is caught below.
                            String result = responseBody.string();
                            // A response that is not JSON is dropped without any feedback.
                            if (Utils.isGoodJson(result)) {
                                LoginEntry loginEntry = new Gson().fromJson(result, LoginEntry.class);
                                // Code 0 means success. A profile with an empty sex field counts
                                // as incomplete, so, for example, an account with no sex set is
                                // sent to UserFormationActivity each time MainActivity is created
                                // until the field is filled in.
                                if (loginEntry.getCode() == 0) {
                                    if (TextUtils.isEmpty(loginEntry.getData().getSex())) {
                                        ToastUtils.showShortToast(mContext, "请先完善信息");
                                        Intent scanIntent = new Intent(mContext, UserFormationActivity.class);
                                        startActivity(scanIntent);
                                    }
                                } else {
                                    // Any non-zero code shows the server's own message.
                                    ToastUtils.showShortToast(mContext, loginEntry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network errors are only logged, and the activity keeps running without
                        // the profile check.
                        throwable.printStackTrace();
                    }
                });


    }


    private void requestPermission() {
        // Storage and camera are always requested. From Android 12 (S) the Bluetooth scan,
        // advertise and connect permissions are added; location is requested on every version, so
        // both branches add the same two location entries.
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Permission.MANAGE_EXTERNAL_STORAGE);
        permissionList.add(Permission.CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissionList.add(Permission.BLUETOOTH_SCAN);
            permissionList.add(Permission.BLUETOOTH_ADVERTISE);
            permissionList.add(Permission.BLUETOOTH_CONNECT);
            permissionList.add(Permission.ACCESS_COARSE_LOCATION);
            permissionList.add(Permission.ACCESS_FINE_LOCATION);
        } else {
            permissionList.add(Permission.ACCESS_COARSE_LOCATION);
            permissionList.add(Permission.ACCESS_FINE_LOCATION);
        }
        XXPermissions.with(this)
                .permission(permissionList)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Bluetooth is touched only when every requested permission was granted; a
                        // partial grant does nothing here.
                        if (all) {
                            // If the adapter is off it is asked to switch on; in both branches
                            // this activity registers itself as the NjjProtocolHelper callback.
                            if (!NjjBleManger.getInstance().isOpen()) {
                                NjjBleManger.getInstance().openBluetooth();
                                NjjProtocolHelper.getInstance().registerSingleHeartOxBloodCallback(MainActivity.this);
                            } else {
                                NjjProtocolHelper.getInstance().registerSingleHeartOxBloodCallback(MainActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // 如果是被永久拒绝就弹窗引导到应用权限系统设置页面
                        if (never) {
                            createPermissionAlertDialog(permissions);
                        } else {
                            // A denial that can still be asked again only shows a toast; the next
                            // requestPermission call, for example from takePhone, asks again.
                            ToastUtils.showShortToast(mContext, "获取权限失败");
                        }
                    }
                });
    }

    private void createPermissionAlertDialog(List<String> permissions) {
        // The positive button carries the cancel label and only dismisses the dialog. The negative
        // button carries the confirm label and opens the app's permission settings page for the
        // denied permissions.
        AlertDialog dlg = new AlertDialog.Builder(mContext).setTitle(getString(R.string.title_tip)).setMessage(getString(R.string.please_give_privacy)).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                XXPermissions.startPermissionActivity(MainActivity.this, permissions);
            }
        }).create();
        // Showing a dialog on a finishing activity fails with a window error, so the dialog is
        // skipped in that case.
        if (!isFinishing()) {
            dlg.show();
        }
    }

    public void checkEquip() {
        // Checking the equipment button goes through the radio listener to setFragment; if it is
        // already checked, no change event fires and nothing switches.
        mHomeRg.check(R.id.equip_rb);
    }

    public void showLoadingDialog(String tip, boolean isShow) {
        createLoadingDialog(tip, isShow);
    }

    public void hideLoadingDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }


    /**
     * 初始化 FaceSDK
     */
    private void initLicense() {
        // Initialization is attempted only after the quality thresholds are written into the SDK
        // config; a missing quality config stops it with a toast.
        if (!setFaceConfig()) {
            ToastUtils.showShortToast(mContext, "初始化失败 = json配置文件解析出错");
            return;
        }
        // Both callbacks switch to the UI thread with runOnUiThread before logging, so the toast
        // in initFailure also works when the SDK reports from another thread.
        FaceSDKManager.getInstance()
                .initialize(
                        MainActivity.this,
                        "healthring-face-android",
                        "idl-license.face-android",
                        new IInitCallback() {

                            @Override
                            public void initSuccess() {
                                MainActivity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Log.e("xxx", "初始化成功");
                                    }
                                });
                            }

                            @Override
                            public void initFailure(final int errCode, final String errMsg) {
                                MainActivity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Log.e("xxx", "初始化失败 = " + errCode + " " + errMsg);
                                        ToastUtils.showShortToast(mContext, "初始化失败 = " + errCode + ", " + errMsg);
                                    }
                                });
                            }
                        });

    }

    /**
     * 设置SDK 配置
     *
     * @return 是否配置成功
     */
    private boolean setFaceConfig() {
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        SharedPreferencesUtil util = new SharedPreferencesUtil(mContext);
        // -1 marks that no level was saved; in that case the app-wide default
        // BaseApplication.qualityLevel is used.
        int qualityLevel = (Integer) util.getSharedPreference("quality_save", -1);
        if (qualityLevel == -1) {
            qualityLevel = BaseApplication.qualityLevel;
        }

        // 获取质量
        QualityConfigManager.getInstance().readQualityFile(mContext.getApplicationContext(), qualityLevel);
        // readQualityFile loads the thresholds for that level into the manager, and getConfig
        // returns them. Null means the level could not be read, so this method returns false and
        // initLicense stops.
        QualityConfig qualityConfig = QualityConfigManager.getInstance().getConfig();
        // 如果无质量配置参数，初始化 fail
        if (qualityConfig == null) {
            return false;
        }
        // 模糊
        float blurnessValue = qualityConfig.getBlur();
        // 光照
        float brightnessValue = qualityConfig.getMinIllum();
        // 亮度最大值
        float brightnessMaxValue = qualityConfig.getMaxIllum();
        // 左眼遮挡
        float occlusionLeftEyeValue = qualityConfig.getLeftEyeOcclusion();
        // 右眼遮挡
        float occlusionRightEyeValue = qualityConfig.getRightEyeOcclusion();
        // 鼻子遮挡
        float occlusionNoseValue = qualityConfig.getNoseOcclusion();
        // 嘴巴遮挡
        float occlusionMouthValue = qualityConfig.getMouseOcclusion();
        // 左脸遮挡
        float occlusionLeftContourValue = qualityConfig.getLeftContourOcclusion();
        // 右脸遮挡
        float occlusionRightContourValue = qualityConfig.getRightContourOcclusion();
        // 下巴遮挡
        float occlusionChinValue = qualityConfig.getChinOcclusion();
        // 俯仰
        int headPitch = qualityConfig.getPitch();
        // 摇头
        int headYaw = qualityConfig.getYaw();
        // 歪头
        int headRoll = qualityConfig.getRoll();

        // Quality thresholds from the level file are copied one by one into the SDK config; the
        // fixed values after them do not depend on the level.
        config.setBlurnessValue(blurnessValue);
        config.setBrightnessValue(brightnessValue);
        config.setBrightnessMaxValue(brightnessMaxValue);
        config.setOcclusionLeftEyeValue(occlusionLeftEyeValue);
        config.setOcclusionRightEyeValue(occlusionRightEyeValue);
        config.setOcclusionNoseValue(occlusionNoseValue);
        config.setOcclusionMouthValue(occlusionMouthValue);
        config.setOcclusionLeftContourValue(occlusionLeftContourValue);
        config.setOcclusionRightContourValue(occlusionRightContourValue);
        config.setOcclusionChinValue(occlusionChinValue);
        config.setHeadPitchValue(headPitch);
        config.setHeadYawValue(headYaw);
        config.setHeadRollValue(headRoll);
        // Fixed minimum face size, the same for every quality level.
        config.setMinFaceSize(200);
        // 设置非人脸阈值
        config.setNotFaceValue(0.6f);
        // 设置闭眼阈值
        config.setEyeClosedValue(0.7f);
        // 设置图片缓存数量
        config.setCacheImageNum(3);
        // 设置活体动作
        config.setLivenessTypeList(BaseApplication.livenessList);
        // 设置动作活体是否随机
        config.setLivenessRandom(BaseApplication.isLivenessRandom);
        // 设置开启提示音
        config.setSound(BaseApplication.isOpenSound);
        // The liveness list and the random and sound flags above come from BaseApplication; after
        // addActionLive the list holds only Eye.
        config.setScale(1.0f);
        // 设置截取人脸高度
        config.setCropHeight(640);
        // 设置截取人脸宽度
        config.setCropWidth(480);
        // 人脸图片缩放裁剪大小
        config.setEnlargeRatio(1.5f);
        // 设置超时时间
        config.setTimeDetectModule(15000);
        // 设置人脸框远近比率
        config.setFaceFarRatio(0.4f);
        config.setFaceClosedRatio(1f);
        // Writes the config back, so the thresholds take effect before initialize is called in
        // initLicense.
        FaceSDKManager.getInstance().setFaceConfig(config);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Order matters here. initView must find mHomeRg before loadFragments checks it, and
        // loadFragments adds the first tab before addEventListener attaches the listener, so that
        // check does not add the fragment twice. addActionLive must also precede initLicense.
        initView();
        getUserInfo();
        loadFragments();
        addEventListener();
        requestPermission();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android 9 (P) the GPS provider is checked; when it is off, a toast and the
            // location settings screen prompt the user.
            LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            boolean ok = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!ok) {
                Toast.makeText(this, "请开启GPS！", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        }

        addActionLive();
        initLicense();
        registerBroadcastReceiver();
        // Opens the notification-listener settings if access is missing; the result comes back
        // through onActivityResult with REQUEST_CODE.
        requestNoticePermission();
        // Makes this activity the receiver of NotifyListener callbacks such as onReceiveMessage
        // and takePhone.
        NotifyHelper.getInstance().setNotifyListener(this);
    }

    /**
     * The radio listener is not attached yet because addEventListener runs after loadFragments.
     * Checking equip here does not switch fragments, so the equip fragment is added directly.
     * After a recreation the fragment manager has restored the old tabs, which the new ones
     * replace.
     */
    private void initClick() {
        mHomeRg.check(R.id.equip_rb);
        FragmentTransaction transaction = mFragmentMgr.beginTransaction();
        // Only fragments inside main_container are removed; fragments hosted anywhere else are
        // kept.
        for (Fragment fragment : mFragmentMgr.getFragments()) {
            if (fragment.getId() == R.id.main_container) {
                transaction.remove(fragment);
            }
        }
        // Index 1 is the equipment fragment, which matches the lastFragment set in loadFragments.
        transaction.add(R.id.main_container, fragmentList.get(1)).commit();
    }

    /**
     * 功能：初始化 View
     */
    private void initView() {
        mHomeRb = findViewById(R.id.home_rb);
        // An empty StateListDrawable replaces the default radio circle, so no radio indicator is
        // drawn.
        mHomeRb.setButtonDrawable(new StateListDrawable());
        mEquipRb = findViewById(R.id.equip_rb);
        mEquipRb.setButtonDrawable(new StateListDrawable());
        mMyRb = findViewById(R.id.my_rb);
        mMyRb.setButtonDrawable(new StateListDrawable());
        mHomeRg = findViewById(R.id.main_rg);
        // First run only: isSet stays false until this block has run once. The block stores
        // default switches with all five channels on as JSON under messageNotify, which
        // onReceiveMessage parses on every notification.
        boolean isSeted = SharedPreferenceUtils.getBoolean(mContext, "isSet");
        if (!isSeted) {
            MessageNotifyEntry messageNotifyEntry = new MessageNotifyEntry();
            messageNotifyEntry.setPhoneOpen(true);
            messageNotifyEntry.setSmsOpen(true);
            messageNotifyEntry.setWechatOpen(true);
            messageNotifyEntry.setQqOpen(true);
            messageNotifyEntry.setWeiboOpen(true);
            String content = new Gson().toJson(messageNotifyEntry);
            SharedPreferenceUtils.saveString(mContext, "messageNotify", content);
            SharedPreferenceUtils.saveBoolean(mContext, "isSet", true);
        }
    }

    /**
     * 功能：加载 Fragment
     */
    private void loadFragments() {
        mFragmentMgr = getSupportFragmentManager();
        // Cleared so that a second call leaves no stale fragments at the indices the tabs use.
        fragmentList.clear();
        mHomeFrag = HomeFrag.getInstance();
        fragmentList.add(mHomeFrag);
        mEquipFrag = EquipFrag.getInstance();
        fragmentList.add(mEquipFrag);
        mMyFrag = MyFrag.getInstance();
        fragmentList.add(mMyFrag);
        // The equipment tab is the starting tab; initClick adds it, and the first setFragment call
        // hides it.
        lastFragment = fragmentList.get(1);
        initClick();
    }

    /**
     * 切换Fragment
     *
     * @param fragment fragment
     */
    public void setFragment(Fragment fragment) {
        // The first visit adds the fragment and later visits only show it, so each fragment keeps
        // its views while hidden. Example: starting on equipment, tapping home hides equipment and
        // adds home; tapping equipment again hides home and shows the already added equipment.
        if (!fragment.isAdded()) {
            // commitAllowingStateLoss lets a switch happen after onSaveInstanceState without
            // throwing, but the transaction may be lost if the activity is then destroyed and
            // restored.
            mFragmentMgr.beginTransaction().hide(lastFragment).add(R.id.main_container, fragment).commitAllowingStateLoss();
        } else {
            mFragmentMgr.beginTransaction().hide(lastFragment).show(fragment).commitAllowingStateLoss();
        }
        lastFragment = fragment;
    }

    private void addEventListener() {
        mHomeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button ids map to fragmentList indices: equip to 1, home to 0, my to 2.
                if (checkedId == R.id.equip_rb) {
                    setFragment(fragmentList.get(1));
                } else if (checkedId == R.id.home_rb) {
                    setFragment(fragmentList.get(0));
                } else if (checkedId == R.id.my_rb) {
                    setFragment(fragmentList.get(2));
                }
            }
        });
        // Registers this activity with NjjProtocolHelper; requestPermission registers it again
        // after a full grant.
        NjjProtocolHelper.getInstance().registerSingleHeartOxBloodCallback(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back goes to exit() instead of the default handling, so the first press only shows a
            // warning.
            case KeyEvent.KEYCODE_BACK:
                exit();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 退出应用
     */
    public void exit() {
        // Example: a back press at 0 ms sets isExit and schedules the reset for 2000 ms. A second
        // press at 1500 ms calls finishAffinity, while a press at 2500 ms finds isExit cleared and
        // shows the warning again.
        if (!isExit) {
            isExit = true;
            ToastUtils.showShortToast(this, "再按一次退出App");
            mHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finishAffinity();
        }
    }

    /**
     * 功能：回传监听
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param intent      intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For REQUEST_CODE the resultCode is not used; listener access is read again directly, and
        // the service is toggled in both outcomes.
        switch (requestCode) {
            case REQUEST_CODE:
                if (isNLServiceEnabled()) {
                    toggleNotificationListenerService(true);
                } else {
                    showMsg("通知服务未开启");
                    toggleNotificationListenerService(false);
                }
                break;
            // 44 is the CameraActivity request from selectFile. index is reset whatever the result
            // is, so the next takePhone opens the camera again.
            case 44:
                index = 0;
                if (resultCode == RESULT_OK) {
                    ToastUtils.showShortToast(mContext, "拍照成功");
                }
                break;
        }
    }


    private void showMsg(String showMsg) {
        Toast.makeText(this, showMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Request notification listener permission.
     */
    public void requestNoticePermission() {
        // When access is already granted, the listener service is toggled right away instead of
        // opening settings.
        if (!isNLServiceEnabled()) {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivityForResult(intent, REQUEST_CODE);
        } else {
            toggleNotificationListenerService(true);
        }

    }

    /**
     * 功能：检查接收通知权限
     *
     * @return boolean
     */
    public boolean isNLServiceEnabled() {
        // Access counts as enabled when this package appears in the system list of approved
        // notification-listener packages.
        Set<String> pkgNames = NotificationManagerCompat.getEnabledListenerPackages(this);
        return pkgNames.contains(getPackageName());
    }

    /**
     * 先禁用再启用通知监听服务，使其重新绑定
     */
    public void toggleNotificationListenerService(boolean isFirst) {
        PackageManager pm = getPackageManager();
        // DONT_KILL_APP keeps the app process running through both component state changes.
        pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), NotifyService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(getApplicationContext(), NotifyService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onStepData(NjjStepData njjStepData) {

    }

    @Override
    public void onRemovedMessage(int errorCode) {
    }

    @Override
    public void onReceiveMessage(int type, StatusBarNotification sbn) {
        // Nothing is forwarded while no device is connected.
        if (!NjjBleManger.getInstance().isConnect()) {
            return;
        }
        String content = "";
        String notifyType = "";
        // Content is the ticker text when present, otherwise empty. SMS and call types then get a
        // default text, and the other types send empty content.
        if (sbn.getNotification() != null) {
            if (sbn.getNotification().tickerText != null) {
               content=  sbn.getNotification().tickerText.toString();
            }
        }
        long sendTime = sbn.getPostTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        String sendTimeStr = simpleDateFormat.format(new Date(sendTime));
        // These are the per-channel switches that initView stores on first run; they are read
        // again on every notification.
        String notifyMessage = SharedPreferenceUtils.getString(mContext, "messageNotify");
        MessageNotifyEntry messageNotifyEntry = new Gson().fromJson(notifyMessage, MessageNotifyEntry.class);
        boolean canSend = false;
        // type selects the channel: 0 SMS, 1 call, 2 QQ, 3 WeChat, 4 Weibo. Any other type leaves
        // canSend false, so nothing is sent.
        switch (type) {
            case 0:
                if (content.equals("")){
                    content="有一条短信";
                }
                canSend = messageNotifyEntry.isSmsOpen();
                notifyType = "短信";
                break;
            case 1:
                if (content.equals("")){
                    content="有新的来电";
                }
                canSend = messageNotifyEntry.isPhoneOpen();
                notifyType = "电话";
                break;
            case 2:
                canSend = messageNotifyEntry.isQqOpen();
                notifyType = "QQ消息";
                break;
            case 3:
                canSend = messageNotifyEntry.isWechatOpen();
                notifyType = "微信消息";
                break;
            case 4:
                canSend = messageNotifyEntry.isWeiboOpen();
                notifyType = "微博消息";
                break;
        }
        if (canSend) {
            // The id is the current time cast to int, which keeps only the low 32 bits, so it can
            // be negative and repeats about every 49.7 days. The write result is only logged or
            // shown as a toast.
            NjjProtocolHelper.getInstance().setNotify((int) System.currentTimeMillis(), notifyType,content,
                    new NjjWriteCallback() {
                        @Override
                        public void onWriteSuccess() {
                            Log.e("xxx","消息发送成功");
                        }

                        @Override
                        public void onWriteFail() {
                            ToastUtils.showShortToast(mContext,"消息发送失败");
                        }
                    });
        }

    }

    /**
     * Counts takePhone requests since the camera last returned. A value of 1 opens CameraActivity;
     * higher values mean the camera is already open, and a 拍照 event is posted instead.
     * onActivityResult resets it to 0.
     */
    private int index = 0;

    private void selectFile() {
        Intent intent = new Intent(mContext, CameraActivity.class);
        // Request code 44 is matched in onActivityResult.
        startActivityForResult(intent, 44);
    }


    @Override
    public void takePhone(int start) {
        // Only the start value 1 acts; every other value is ignored.
        if (start == 1) {
            List<String> permissionList = new ArrayList<>();
            permissionList.add(Permission.MANAGE_EXTERNAL_STORAGE);
            permissionList.add(Permission.CAMERA);
            // Storage and camera must both be granted; if either is missing, the full permission
            // request runs, index is not advanced and this request is dropped.
            if (XXPermissions.isGranted(this, permissionList)) {
                index++;
                // Example: a first request turns index 0 into 1 and opens the camera; a second
                // request before the result makes it 2 and posts 拍照 on EventBus.
                if (index == 1) {
                    selectFile();
                } else {
                    MessageWrap messageWrap = new MessageWrap("拍照");
                    EventBus.getDefault().post(messageWrap);
                }
            } else {
                requestPermission();
            }
        }
    }

    @Override
    public void findPhone(int start) {
    }

    @Override
    public void endCallPhone(int start) {
    }

    @Override
    public void onOxyData(int oxy) {
    }

    @Override
    public void onBloodPressureData(int lowPress, int hightPress) {
    }

    @Override
    public void onHeartRateData(int heart) {
    }
}
