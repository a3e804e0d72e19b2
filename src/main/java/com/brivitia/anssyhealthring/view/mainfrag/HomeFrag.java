/*
 * Runs the home screen of the app, with the signed-in user's avatar and nickname in a header, a
 * three-column grid of six feature tiles, and fixed entries for self test, reports, checking
 * others and scanning a QR code to add a friend. onCreateView calls initView, which wires every
 * view and creates the grid adapter over mList. onActivityCreated then calls initData, which fills
 * mList and notifies that adapter, so initView must run first. Server calls use the user id stored
 * under the preference key "userId", run on the io scheduler and deliver results on the main
 * thread. A scan returns through onActivityResult to isFriend, which opens the profile dialog,
 * whose follow button calls focusOther.
 */
package com.brivitia.anssyhealthring.view.mainfrag;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.brivitia.anssyhealthring.MainActivity;
import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseFragment;
import com.brivitia.anssyhealthring.entry.CateEntry;
import com.brivitia.anssyhealthring.entry.IsFriendEntry;
import com.brivitia.anssyhealthring.entry.LoginEntry;
import com.brivitia.anssyhealthring.selfview.CanScrollRecyclerView;
import com.brivitia.anssyhealthring.selfview.EaseImageView;
import com.brivitia.anssyhealthring.utils.DialogBuild;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.brivitia.anssyhealthring.utils.glide.GlideApp;
import com.brivitia.anssyhealthring.view.clocksetting.ClockListActivity;
import com.brivitia.anssyhealthring.view.faceview.FaceLivenessExpActivity;
import com.brivitia.anssyhealthring.view.healthtest.result.OtherHealthResultActivity;
import com.brivitia.anssyhealthring.view.menses.MensesSettingActivity;
import com.brivitia.anssyhealthring.view.menses.MensesTimeActivity;
import com.brivitia.anssyhealthring.view.nursecate.NurseCateActivity;
import com.brivitia.anssyhealthring.view.othercheck.OtherCheckActivity;
import com.brivitia.anssyhealthring.view.report.ReportListActivity;
import com.brivitia.anssyhealthring.view.sitlong.SitLongNotifyActivity;
import com.brivitia.anssyhealthring.view.userformation.UserFormationActivity;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.syrenor.njjsdk.callback.NjjWriteCallback;
import com.syrenor.njjsdk.manger.NjjBleManger;
import com.syrenor.njjsdk.manger.NjjProtocolHelper;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeFrag extends BaseFragment {

    /**
     * Header nickname view. getUserInfo fills it, and a tap opens the profile screen.
     */
    private TextView mNickTv;
    /**
     * Header avatar view. getUserInfo loads the server avatar into it, and a tap opens the profile
     * screen.
     */
    private EaseImageView mHeadIv;
    /**
     * Backing list of grid tiles, shared by reference with cateEntryCommonAdapter. The constructor
     * creates it so it already exists when initView hands it to the adapter, and initData fills it
     * in the order the click switch expects.
     */
    private List<CateEntry> mList;
    /**
     * Grid adapter, created in initView and notified by initData after the list changes.
     */
    private CommonAdapter<CateEntry> cateEntryCommonAdapter;


    /**
     * The list is created here rather than in onCreateView, so one list lives for the whole
     * fragment instance and is reused each time the view is rebuilt.
     */
    public HomeFrag() {
        mList = new ArrayList<>();
    }


    /**
     * Returns a new fragment on each call, with no arguments bundle.
     */
    public static HomeFrag getInstance() {
        return new HomeFrag();
    }


    /**
     * The view is inflated without attaching it to the container, because the fragment manager
     * attaches the returned view itself. initView wires listeners and the adapter before the view
     * is returned.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.frag_home, container, false);
        initView(inflate);
        return inflate;
    }

    /**
     * Loading dialog shown while focusOther waits for the server. It is shared between that method
     * and both of its callbacks, which dismiss it. It stays null if focusOther has only ever run
     * while the activity was gone, which is why the callbacks check for null.
     */
    private KProgressHUD kProgressHUD;

    /**
     * 查询某人是否是好友
     */
    private void isFriend(int otherId) {
        // Looks up how the stored user relates to otherId. A code of 0 opens the profile dialog
        // with the returned data, and any other code toasts the server message. A body that fails
        // Utils.isGoodJson is dropped without any message, and read or network errors are only
        // printed.
        int userId = SharedPreferenceUtils.getInt(mContext, "userId");
        mService.queryIsFriend(userId, otherId)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            // OkHttp lets a response body be read only once, so the text is kept
                            // in a local and parsed from there.
                            String string = responseBody.string();

                            if (Utils.isGoodJson(string)) {
                                Gson gson = new Gson();
                                IsFriendEntry isFriendEntry = gson.fromJson(string, IsFriendEntry.class);
                                if (isFriendEntry.getCode() == 0) {
                                    createFindPersonDialog(isFriendEntry.getData());
                                } else {
                                    ToastUtils.showShortToast(mContext, isFriendEntry.getMsg());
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
     * Fills a centered, cancelable dialog with the scanned person's avatar, nickname with sex
     * icon, birthday, height, weight and phone. It also wires a link to that person's health
     * results and a follow button.
     */
    private void createFindPersonDialog(IsFriendEntry.DataBean dataBean) {
        AlertDialog mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        // show() runs before setContentView because AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier. If the fragment has left its activity or
        // the activity is finishing, nothing is shown or filled.
        if (getActivity() == null || getActivity().isFinishing()) {
            //加上判断如果Activity不存在了，就不要显示了，否则到时候会崩溃
            return;
        } else {
            mDialog.show();
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.dialog_find_person, null);
        mDialog.setContentView(dialogView);
        Window window = mDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.dialog_shape);
        //设置dialog在Window中的位置
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        // The dialog is the screen width less 60 dp, which leaves 30 dp on each side once
        // centered. For example, if dip2px converts at density 3.0, a 1080 px wide screen gives
        // 1080 − 180 = 900 px.
        layoutParams.width = width - Utils.dip2px(60.0F, mContext);
        window.setAttributes(layoutParams);
        View mCloseIv = dialogView.findViewById(R.id.iv_close);
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        EaseImageView mHeadIv = dialogView.findViewById(R.id.head_iv);
        // Glide loads the avatar asynchronously and shows the default image if the load fails.
        GlideApp.with(mContext)
                .load(dataBean.getAvatar())
                .error(R.drawable.ease_default_image)
                .into(mHeadIv);
        TextView mNickTv = dialogView.findViewById(R.id.nick_tv);
        // Only a null nickname gets the placeholder text. An empty string is shown as it is.
        String nickName = dataBean.getNickname() == null ? "没有设置昵称" : dataBean.getNickname();
        mNickTv.setText(nickName);
        Drawable sexIcon;
        // Sex 1 gets the male icon, and every other value, 0 included, gets the female icon.
        if (dataBean.getSex() == 1) {
            sexIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.pg_man, null);
        } else {
            sexIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.pg_woman, null);
        }
        // The icon is placed to the right of the nickname at its intrinsic size.
        mNickTv.setCompoundDrawablesWithIntrinsicBounds(null, null, sexIcon, null);
        TextView mBirthTv = dialogView.findViewById(R.id.birth_tv);
        mBirthTv.setText(dataBean.getBirthday());
        TextView mHeightTv = dialogView.findViewById(R.id.height_tv);
        // Height and weight are shown as the raw values with "cm" and "kg" added.
        mHeightTv.setText(dataBean.getHeight() + "cm");

        TextView mWeightTv = dialogView.findViewById(R.id.weight_tv);
        mWeightTv.setText(dataBean.getWeight() + "kg");
        TextView mPhoneTv = dialogView.findViewById(R.id.phone_tv);
        mPhoneTv.setText(dataBean.getMobile());
        dialogView.findViewById(R.id.other_report_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OtherHealthResultActivity.class);
                // Passes the scanned person's id and a fixed group id of "24", as a string, to the
                // results screen.
                intent.putExtra("otherId", dataBean.getId());
                intent.putExtra("groupId", "24");
                startActivity(intent);
            }
        });
        Button mFocusBtn = dialogView.findViewById(R.id.focus_btn);
        // Isfriend 1 styles the button as already followed, in grey. Any other value styles it as
        // a button that can follow.
        if (dataBean.getIsfriend() == 1) {
            mFocusBtn.setBackgroundResource(R.drawable.not_focus_shape);
            mFocusBtn.setText("已关注");
            mFocusBtn.setTextColor(getResources().getColor(R.color.grey));
        } else {
            mFocusBtn.setBackgroundResource(R.drawable.focus_btn_selector);
            mFocusBtn.setText("关注");
            mFocusBtn.setTextColor(getResources().getColor(R.color.home_back_color));
        }
        // The listener goes on the same button as mFocusBtn. When the person is already followed,
        // a tap does nothing and the dialog stays open. Otherwise the dialog closes and the follow
        // request is sent. The dialog is not rebuilt afterwards, so the new state only shows on
        // the next scan.
        dialogView.findViewById(R.id.focus_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataBean.getIsfriend() == 1) {
                    return;
                } else {
                    mDialog.dismiss();
                    focusOther(dataBean.getId());
                }
            }
        });


    }

    /**
     * 关注其他人
     */
    private void focusOther(int otherId) {
        // The progress dialog is created only while the activity is alive, but the follow request
        // below is sent in either case.
        if (getActivity() == null || getActivity().isFinishing()) {
            //加上判断如果Activity不存在了，就不要显示了，否则到时候会崩溃
        } else {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(getActivity(), "正在提交");
        }
        int userId = SharedPreferenceUtils.getInt(mContext, "userId");
        // The body is read with JSONObject rather than Gson. A code of 0 toasts success, and any
        // other code toasts the server's msg.
        mService.focusOther(userId, otherId).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody responseBody) {
                return responseBody;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        // The dialog is dismissed before parsing, so it closes even when reading
                        // or parsing the body throws.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String string = responseBody.string();
                            if (Utils.isGoodJson(string)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(string);
                                    int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("msg");
                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "关注成功");
                                    } else {
                                        ToastUtils.showShortToast(mContext, msg);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The error path also dismisses the dialog, so a failed request does not
                        // leave it on screen.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // This runs after onCreateView, so the adapter that initData notifies already exists. The
        // header is then loaded for the stored user id.
        super.onActivityCreated(savedInstanceState);
        initData();
        int userId = SharedPreferenceUtils.getInt(mContext, "userId");
        getUserInfo(userId);
    }


    /**
     * 检测是否可以进行快速检测
     */
    private void queryCount() {
        int userId = SharedPreferenceUtils.getInt(mContext, "userId");
        // The map holds only userId, which is the sole parameter of the detection-count request.
        Map<String, String> paramsMap = new HashMap<>(3);
        paramsMap.put("userId", String.valueOf(userId));
        mService.queryDetectionCount(paramsMap)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            String string = responseBody.string();
                            try {
                                // No isGoodJson check is made here, so a malformed body ends in
                                // the JSONException catch without any message to the user.
                                JSONObject jsonObject = new JSONObject(string);
                                int code = jsonObject.getInt("code");
                                String msg = jsonObject.getString("msg");
                                // Two gates must both pass: the server must return code 0, and the
                                // current time must have reached the stored "nextTime", compared
                                // in milliseconds. For example, if nextTime is 1,000,000 and the
                                // clock reads 999,000, the toast is shown instead of the test.
                                // This method only reads nextTime and never writes it.
                                if (code == 0) {
                                    long nextTime = SharedPreferenceUtils.getLong(mContext, "nextTime");
                                    if (System.currentTimeMillis() >= nextTime) {
                                        Intent intent = new Intent(mContext, FaceLivenessExpActivity.class);
                                        // Starts the face liveness screen with group id "22".
                                        intent.putExtra("groupId","22");
                                        startActivity(intent);
                                    } else {
                                        ToastUtils.showShortToast(mContext, "两次检测时间要间隔4小时");
                                    }
                                } else {
                                    ToastUtils.showShortToast(mContext, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 22 matches the startActivityForResult call in the QR listener, and
        // "codedContent" is the scanned text. For example, "12345" calls isFriend(12345), "abc" is
        // skipped, and "99999999999" fails to parse and is caught.
        if (resultCode == Activity.RESULT_OK && requestCode == 22) {
            if (data != null) {
                String string = data.getStringExtra("codedContent");
                // The scanned text must be a non-empty string of digits, and it is read as a user
                // id. The empty check matters because isDigitsOnly accepts an empty string. A
                // digit string beyond int range is no user id and is ignored.
                if (!TextUtils.isEmpty(string) && TextUtils.isDigitsOnly(string)) {
                    try {
                        int otherId = Integer.parseInt(string);
                        isFriend(otherId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reloads the header for the stored user. It returns early while mContext is null, because the
     * preference read needs a context.
     */
    public void changeHomeUserInfo() {
        if (mContext == null) {
            return;
        }
        int userId = SharedPreferenceUtils.getInt(mContext, "userId");
        getUserInfo(userId);
    }

    /**
     * Fetches the user's profile and updates the header. An empty or missing avatar or nickname
     * leaves the current view contents as they are rather than clearing them. A non-zero code
     * toasts the server message.
     */
    private void getUserInfo(int userId) {
        mService.getUserInfo(userId)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            String string = responseBody.string();
                            if (Utils.isGoodJson(string)) {
                                Gson gson = new Gson();
                                LoginEntry loginEntry = gson.fromJson(string, LoginEntry.class);
                                if (loginEntry.getCode() == 0) {
                                    LoginEntry.DataBean dataBean = loginEntry.getData();
                                    // The avatar is loaded with Glide only when a URL is present.
                                    if (!TextUtils.isEmpty(dataBean.getAvatar())) {
                                        GlideApp.with(mContext)
                                                .load(dataBean.getAvatar())
                                                .into(mHeadIv);
                                    }
                                    if (!TextUtils.isEmpty(dataBean.getNickname())) {
                                        mNickTv.setText(dataBean.getNickname());
                                    }
                                } else {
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
                        throwable.printStackTrace();

                    }
                });

    }

    /**
     * 初始化视图控件
     *
     * @param view
     */
    private void initView(View view) {
        // The status bar is made translucent with dark icons only while the fragment is attached
        // to an activity.
        if (getActivity() != null) {
            StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(), 0, null);
            StatusBarUtil.setLightMode(getActivity());
        }
        mNickTv = view.findViewById(R.id.nick_tv);
        mHeadIv = view.findViewById(R.id.head_iv);
        CanScrollRecyclerView homeRecycler = view.findViewById(R.id.home_recycler);
        // Three columns put the six tiles in two rows. Vertical scrolling of the grid is turned
        // off.
        homeRecycler.setLayoutManager(new GridLayoutManager(mContext, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter is given mList itself, so filling mList and calling notifyDataSetChanged
        // updates the tiles. The field is set inside this call so initData can reach the adapter
        // later.
        homeRecycler.setAdapter(cateEntryCommonAdapter = new CommonAdapter<CateEntry>(mContext, R.layout.item_home_recycler, mList) {
            @Override
            protected void convert(ViewHolder holder, CateEntry cateEntry, final int position) {
                ImageView mCateIv = holder.getView(R.id.cate_iv);
                TextView mCateTv = holder.getView(R.id.cate_tv);
                mCateIv.setImageResource(cateEntry.getIconResource());
                mCateTv.setText(cateEntry.getTitle());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position is the adapter position captured when the tile was bound, and
                        // each case matches an entry in initData. If that order changes, these
                        // cases must change with it.
                        switch (position) {
                            case 0:
                                //久坐提醒
                                Intent intent1 = new Intent(mContext, SitLongNotifyActivity.class);
                                startActivity(intent1);
                                break;
                            case 1:
                                //女性健康
                                boolean jumpDate = SharedPreferenceUtils.getBoolean(mContext, "jumpDate");
                                if (jumpDate) {
                                    Intent intent = new Intent(mContext, MensesTimeActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(mContext, MensesSettingActivity.class);
                                    startActivity(intent);
                                }

                                break;
                            case 2:
                                Intent intent2 = new Intent(mContext, NurseCateActivity.class);
                                startActivity(intent2);
                                break;
                            case 3:
                                Intent intent3 = new Intent(mContext, ClockListActivity.class);
                                startActivity(intent3);
                                break;
                            case 4:
                                // Finding the watch needs an active Bluetooth connection. Without
                                // one the tap only shows a toast.
                                if (!NjjBleManger.getInstance().isConnect()) {
                                    ToastUtils.showShortToast(mContext, "请连接手表");
                                    return;
                                }
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).showLoadingDialog("正在查找...点击停止查找", false);
                                }
                                // The result comes through the write callback. Success and failure
                                // each hide the loading dialog first and then toast the outcome.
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
                            case 5:
                                //更多服务
                                if (getActivity() != null) {
                                    ((MainActivity) getActivity()).checkEquip();
                                }

                                break;
                        }
                    }
                });
            }
        });
        //自测
        view.findViewById(R.id.self_test_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A self test needs a Bluetooth connection first. Only then is the server asked,
                // through queryCount, whether a test is allowed.
                if (!NjjBleManger.getInstance().isConnect()) {
                    ToastUtils.showShortToast(mContext, "请先连接蓝牙手表");
                    return;
                }
                queryCount();
            }
        });
        //自测报告
        view.findViewById(R.id.self_report_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list of the user's own reports.
                Intent intent = new Intent(mContext, ReportListActivity.class);
                startActivity(intent);
            }
        });
        //查询他人
        view.findViewById(R.id.other_check_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OtherCheckActivity.class);
                startActivity(intent);
            }
        });
        //头像
        mHeadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar and the nickname open the same profile screen.
                Intent intent = new Intent(mContext, UserFormationActivity.class);
                startActivity(intent);
            }
        });
        //昵称
        mNickTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserFormationActivity.class);
                startActivity(intent);
            }
        });
        //扫码加好友
        view.findViewById(R.id.qr_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> permissionList = new ArrayList<>();
                permissionList.add(Manifest.permission.CAMERA);
                // Without the camera permission the tap asks for it. The user taps again once it
                // is granted.
                boolean granted = XXPermissions.isGranted(mContext, permissionList);
                if (granted) {
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    // Request code 22 ties this scan to the branch in onActivityResult.
                    startActivityForResult(intent, 22);
                } else if (getActivity() != null) {
                    XXPermissions.with(getActivity()).permission(permissionList).request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            ToastUtils.showShortToast(mContext, mContext.getString(R.string.have_permission_fail));
                        }
                    });
                }

            }
        });
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // Order matters: indexes 0 to 5 are the positions the click switch in initView relies on.
        // The list is cleared first, because this runs again each time the view is recreated.
        mList.clear();
        // Each entry pairs a title with an icon resource, and the adapter binds both to a tile.
        mList.add(new CateEntry("久坐提醒", R.drawable.pg_jiuzhong));
        mList.add(new CateEntry("女性健康", R.drawable.pg_woman_health));
        mList.add(new CateEntry("调理身体", R.drawable.pg_tiaoli));
        mList.add(new CateEntry("闹钟设置", R.drawable.pg_clock));
        mList.add(new CateEntry("查找手表", R.drawable.pg_find_watch));
        mList.add(new CateEntry("更多服务", R.drawable.pg_more));
        // The whole grid is redrawn, because the list was cleared and rebuilt in full.
        cateEntryCommonAdapter.notifyDataSetChanged();

    }
}
