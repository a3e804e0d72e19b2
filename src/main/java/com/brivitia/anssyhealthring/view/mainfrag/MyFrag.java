/*
 * Shows the signed-in user's profile header and a menu of rows that open other screens.
 * onCreateView wires the views. Both onActivityCreated and changeMyUserInfo run getUserInfo.
 * getUserInfo reads the stored userId, fetches the profile through mService on an io thread,
 * parses the JSON on the main thread, and keeps the result in data. createQrDialog reads data, so
 * the QR dialog only appears after one fetch has returned code 0. The running request is kept so
 * onDestroy can unsubscribe it.
 */
package com.brivitia.anssyhealthring.view.mainfrag;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseFragment;
import com.brivitia.anssyhealthring.entry.LoginEntry;
import com.brivitia.anssyhealthring.selfview.EaseImageView;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.brivitia.anssyhealthring.utils.glide.GlideApp;
import com.brivitia.anssyhealthring.view.aboutus.AboutUsActivity;
import com.brivitia.anssyhealthring.view.commonproblem.CommonProblemActivity;
import com.brivitia.anssyhealthring.view.myfocus.MyFocusActivity;
import com.brivitia.anssyhealthring.view.report.ReportListActivity;
import com.brivitia.anssyhealthring.view.setting.SettingActivity;
import com.brivitia.anssyhealthring.view.userformation.UserFormationActivity;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyFrag extends BaseFragment {

    private TextView mNickTv;
    private EaseImageView mHeadIv;
    private TextView mPhoneTv;
    /**
     * Last profile returned with code 0. It stays null until the first such response, and a failed
     * later fetch leaves the earlier value in place.
     */
    private LoginEntry.DataBean data;
    private String address;
    /**
     * Holds the most recent profile request. Each getUserInfo call replaces it.
     */
    private Subscription userInfoSubscription;

    /**
     * Takes no arguments and returns a new instance on every call.
     */
    public static MyFrag getInstance() {
        return new MyFrag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_my, container, false);
        initView(view);
        return view;
    }

    /**
     * Builds a bottom-anchored dialog with the user's avatar, name and QR image, loaded from
     * data's URLs through Glide.
     */
    private void createQrDialog() {
        // user info not loaded yet
        if (data == null) {
            return;
        }
        final Dialog mDialog = new Dialog(mContext, R.style.dialogStyle);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        Window window = mDialog.getWindow();
        // The window gravity, animation style and background are set before the content view is
        // attached.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_share);
        window.setBackgroundDrawableResource(R.drawable.my_qr_back);

        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_my_qr, null);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        EaseImageView avatarIv = view.findViewById(R.id.avatar_iv);
        GlideApp.with(mContext).load(data.getAvatar()).error(R.drawable.ease_default_image).into(avatarIv);

        TextView nickTv = view.findViewById(R.id.nick_tv);
        // Only a null nickname falls back to the mobile number. An empty nickname is shown as an
        // empty name.
        nickTv.setText(data.getNickname() == null ? data.getMobile() : data.getNickname());
        ImageView qrIv = view.findViewById(R.id.qr_iv);
        GlideApp.with(mContext).load(data.getQrcode()).error(R.drawable.ease_default_image).into(qrIv);

        window.setContentView(view);
        // Width fills the screen and height wraps the content, so the sheet spans the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the profile once the host activity exists. changeMyUserInfo can repeat the load
        // later.
        getUserInfo();
    }

    /**
     * Lets other screens refresh the header after the profile changes. It returns quietly while
     * mContext is null, before any request is made.
     */
    public void changeMyUserInfo() {
        if (mContext == null) {
            return;
        }
        getUserInfo();
    }

    private void getUserInfo() {
        int userId = SharedPreferenceUtils.getInt(mContext, "userId");
        userInfoSubscription = mService.getUserInfo(userId)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        try {
                            // string() reads the whole body and can throw IOException, which is
                            // caught below and only logged.
                            String result = responseBody.string();
                            // A reply that is not valid JSON is dropped without a toast, and data
                            // is left unchanged.
                            if (Utils.isGoodJson(result)) {
                                LoginEntry entry = new Gson().fromJson(result, LoginEntry.class);
                                // Code 0 means success. Any other code shows the server's msg as a
                                // toast.
                                if (entry.getCode() == 0) {
                                    data = entry.getData();
                                    // An empty avatar or nickname leaves whatever the header
                                    // already shows.
                                    if (!TextUtils.isEmpty(data.getAvatar()))
                                        GlideApp.with(mContext)
                                                .load(data.getAvatar())
                                                .into(mHeadIv);
                                    if (!TextUtils.isEmpty(data.getNickname()))
                                        mNickTv.setText(data.getNickname());
                                } else {
                                    ToastUtils.showShortToast(mContext, entry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network and parse errors are only logged. The header and data keep their
                        // previous state.
                        throwable.printStackTrace();
                    }
                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field stays null if getUserInfo never ran, hence the check.
        if (userInfoSubscription != null) {
            userInfoSubscription.unsubscribe();
        }
    }

    private void initView(View view) {
        // Status-bar styling needs the host activity, so it is skipped while the fragment is
        // detached.
        if (getActivity() != null) {
            StatusBarUtil.setTranslucentForImageViewInFragment(getActivity(), 0, null);
            StatusBarUtil.setLightMode(getActivity());
        }
        mNickTv = view.findViewById(R.id.nick_tv);
        mHeadIv = view.findViewById(R.id.head_iv);
        mPhoneTv = view.findViewById(R.id.phone_tv);
        // The stored phone is shown masked by Utils.hidePhone4Number. With no stored phone, the
        // layout's default text stays.
        String phone = SharedPreferenceUtils.getString(mContext, "phone");
        if (!TextUtils.isEmpty(phone)) {
            mPhoneTv.setText(Utils.hidePhone4Number(phone));
        }
        // Tapping the avatar or the nickname opens the same profile-editing screen.
        mHeadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserFormationActivity.class);
                startActivity(intent);
            }
        });
        mNickTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserFormationActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.setting_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
            }
        });
        //查看二维码详情
        view.findViewById(R.id.qr_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserFormationActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.self_report_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ReportListActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.about_us_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转关于我们页面
                Intent intent = new Intent(mContext, AboutUsActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.focus_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyFocusActivity.class);
                startActivity(intent);
            }
        });
        view.findViewById(R.id.problem_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CommonProblemActivity.class);
                startActivity(intent);
            }
        });
        // The QR dialog is built fresh on each tap, and it does nothing while data is null.
        view.findViewById(R.id.my_qr_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createQrDialog();
            }
        });
    }
}
