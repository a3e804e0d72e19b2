/*
 * Lets the signed-in user view and edit their profile (avatar, nickname, sex, birthday, height,
 * weight) and show a QR card. On create it asks for storage and camera access, binds the views,
 * then loads the profile from the server into the form and into the shared `data` field. Taps open
 * a sex sheet, a date picker, an image picker whose result returns through onActivityResult, or
 * the QR sheet. commitData checks the required fields, then modifyUserData posts everything as one
 * multipart form and, on success, broadcasts a sticky event and finishes with RESULT_OK.
 */
package com.brivitia.anssyhealthring.view.userformation;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.LoginEntry;
import com.brivitia.anssyhealthring.entry.MessageWrap;
import com.brivitia.anssyhealthring.selfview.EaseImageView;
import com.brivitia.anssyhealthring.utils.DialogBuild;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.brivitia.anssyhealthring.utils.glide.GlideApp;
import com.brivitia.anssyhealthring.utils.glide.GlideEngine;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserFormationActivity extends BaseActivity {

    private EditText mNickEt, mHeightEt, mWeightEt;
    private TextView mSexTv, mBirthTv, mPhoneTv;
    private EaseImageView mAvatarIv;
    /**
     * Sex code sent to the server: set from the loaded profile or from the sex sheet ("1" or "2").
     * commitData refuses to submit while it is null or empty.
     */
    private String sex = null;
    /**
     * Loading overlay for the update request. It stays null if the activity was already finishing,
     * so both response paths check it before dismissing.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Local path of the picked avatar, cropped if the picker cropped it. It is null until
     * onActivityResult gets a pick, and while null no file part is uploaded.
     */
    private String saveToSdCard;
    /**
     * Null until getUserInfo succeeds. createQrDialog reads its avatar, nickname, mobile and QR
     * fields, and returns early while it is null.
     */
    private LoginEntry.DataBean data;
    /**
     * Kept so onDestroy can drop the profile request and its UI callbacks after the screen is
     * gone.
     */
    private Subscription userInfoSubscription;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_real_formation);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // The permission request runs first but does not block: the views and the profile load
        // proceed whatever the user answers.
        requestPermission();
        // initView must run before getUserInfo because the profile callback writes into the view
        // fields it assigns.
        initView();
        getUserInfo();
    }

    private void createQrDialog() {
        // user info not loaded yet
        if (data == null) {
            return;
        }
        final Dialog mDialog = new Dialog(this, R.style.dialogStyle);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        Window window = mDialog.getWindow();
        // Bottom-anchored sheet; the setLayout call after setContentView stretches it to full
        // width with content height.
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
        EaseImageView easeImageView = view.findViewById(R.id.avatar_iv);
        GlideApp.with(mContext).load(data.getAvatar()).error(R.drawable.ease_default_image).into(easeImageView);
        TextView textView = view.findViewById(R.id.nick_tv);
        // Falls back to the mobile number when the server sent no nickname.
        textView.setText(data.getNickname() == null ? data.getMobile() : data.getNickname());
        ImageView imageView = view.findViewById(R.id.qr_iv);
        GlideApp.with(mContext).load(data.getQrcode()).error(R.drawable.ease_default_image).into(imageView);
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }

    /**
     * Fetches the profile for the user id kept in shared preferences. The request runs on the io
     * scheduler, and the result is handled on the main thread so it can touch views.
     */
    private void getUserInfo() {
        int mUserId = SharedPreferenceUtils.getInt(mContext, "userId");
        userInfoSubscription = mService.getUserInfo(mUserId)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                try {
                    // Reading the body can throw IOException, which is only logged, so the form
                    // stays empty.
                    String result = responseBody.string();
                    // Bodies that Utils.isGoodJson rejects are dropped silently, with no toast.
                    if (Utils.isGoodJson(result)) {
                        Gson gson = new Gson();
                        LoginEntry loginEntry = gson.fromJson(result, LoginEntry.class);
                        // A code of 0 marks success; any other code shows the server's msg as a
                        // toast and leaves the form untouched.
                        if (loginEntry.getCode().intValue() == 0) {
                            data = loginEntry.getData();
                            // Sex "1" shows the first label; any other non-empty value shows the
                            // second. An empty sex leaves the field and the `sex` code unset, so
                            // commitData will ask for a choice.
                            if (!TextUtils.isEmpty(data.getSex())) {
                                sex = data.getSex();
                                if (data.getSex().equals("1")) {
                                    mSexTv.setText("男");
                                } else {
                                    mSexTv.setText("女");
                                }
                            }

                            // Null nickname, height, weight and birthday become empty text, so the
                            // matching commitData checks treat them as missing.
                            mNickEt.setText(data.getNickname() == null ? "" : data.getNickname());
                            mHeightEt.setText(data.getHeight() == null ? "" : data.getHeight());
                            mWeightEt.setText(data.getWeight() == null ? "" : data.getWeight());
                            if (!TextUtils.isEmpty(data.getAvatar())) {
                                GlideApp.with(mContext).load(data.getAvatar()).error(R.drawable.ease_default_image).into(mAvatarIv);
                            }
                            mBirthTv.setText(data.getBirthday() == null ? "" : data.getBirthday());
                            mPhoneTv.setText(data.getMobile());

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // getUserInfo always runs in onCreate, so the subscription is assigned by the time the
        // activity is destroyed.
        userInfoSubscription.unsubscribe();
    }

    /**
     * Requests all-files storage access and the camera, which the avatar picker needs for gallery
     * and camera capture. Granting does nothing extra.
     */
    private void requestPermission() {
        List<String> permissionList = new ArrayList<>();
        permissionList.add(Permission.MANAGE_EXTERNAL_STORAGE);
        permissionList.add(Permission.CAMERA);
        XXPermissions.with(this).permission(permissionList).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {

            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                // `never` means at least one permission was permanently denied, so asking again
                // cannot work. Only the settings screen can grant it, and that is what the alert
                // offers. A plain denial just shows a toast.
                if (never) {
                    createPermissionAlertDialog(permissions);
                } else {
                    ToastUtils.showShortToast(mContext, getString(R.string.have_permission_fail));
                }
            }
        });

    }

    /**
     * The button labelled confirm dismisses the alert and opens the system permission page for the
     * denied permissions. The other button only dismisses.
     */
    private void createPermissionAlertDialog(final List<String> permissions) {
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.title_tip))
                .setMessage(getString(R.string.please_give_privacy))
                .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        XXPermissions.startPermissionActivity(UserFormationActivity.this, permissions);
                    }
                }).create();
        // A dialog shown on a finishing activity has no valid window, so it is skipped.
        if (!isFinishing()) {
            dialog.show();
        }
    }


    private void initView() {
        TextView mTitleTv = findViewById(R.id.title_tv);
        mTitleTv.setText("个人信息");
        // Lets the top layout sit under a transparent status bar; light mode is set again
        // afterwards so the status-bar icons stay dark.
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.top_layout));
        StatusBarUtil.setLightMode(this);
        mAvatarIv = findViewById(R.id.avatar_iv);
        mPhoneTv = findViewById(R.id.phone_tv);
        mNickEt = findViewById(R.id.nick_et);
        mHeightEt = findViewById(R.id.height_et);
        mWeightEt = findViewById(R.id.weight_et);
        mSexTv = findViewById(R.id.sex_tv);
        mBirthTv = findViewById(R.id.birth_tv);


        mSexTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createSexDialog();
            }
        });

        mBirthTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //时间选择器
                TimePickerBuilder pvTime = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        String time = Utils.getDayDate(date);
                        mBirthTv.setText(time);
                    }
                });
                // The first three flags enable year, month and day; hour, minute and second stay
                // hidden. The chosen date is formatted by Utils.getDayDate and is only shown in
                // mBirthTv, which modifyUserData later reads back as the birthday.
                pvTime.setType(new boolean[]{true, true, true, false, false, false})
                        .build()
                        .show();
            }
        });

        mAvatarIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static helper is called with this activity, so the picker result comes back
                // to this activity's onActivityResult.
                configPicSelector(UserFormationActivity.this);
            }
        });
        findViewById(R.id.my_qr_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createQrDialog();
            }
        });

    }

    /**
     * Bottom sheet with three choices. Each option dismisses the sheet first, then sets both the
     * visible label and the `sex` code, so the two stay in step. Cancel changes neither.
     */
    private void createSexDialog() {
        final Dialog mDialog = new Dialog(this, R.style.dialogStyle);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_share);
        View view = View.inflate(this, R.layout.dialog_sex_select, null);
        view.findViewById(R.id.man_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mSexTv.setText("男");
                sex = "1";
            }
        });
        view.findViewById(R.id.woman_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mSexTv.setText("女");
                sex = "2";
            }
        });
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        window.setContentView(view);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.show();
    }

    /**
     * Takes a View so it can serve as a click handler. Checks run in a fixed order and stop at the
     * first failure: with empty height and no sex, only the height toast appears. Nickname and
     * avatar are optional and not checked.
     */
    public void commitData(View view) {
        if (TextUtils.isEmpty(mHeightEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入身高");
            return;
        }
        if (TextUtils.isEmpty(sex)) {
            ToastUtils.showShortToast(mContext, "请选择性别");
            return;
        }
        if (TextUtils.isEmpty(mWeightEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入体重");
            return;
        }
        if (TextUtils.isEmpty(mBirthTv.getText())) {
            ToastUtils.showShortToast(mContext, "请选择出生日期");
            return;
        }
        modifyUserData();
    }

    private void modifyUserData() {
        // The overlay is created only when the activity is not finishing; otherwise kProgressHUD
        // keeps any earlier value or stays null.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // The avatar file is attached only after a pick in onActivityResult; otherwise the server
        // gets no file part.
        if (!TextUtils.isEmpty(saveToSdCard)) {
            File file = new File(saveToSdCard);
            // The file is sent as picked, under the part name "file" with its own file name, as
            // image content.
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
            builder.addFormDataPart("file", file.getName(), requestBody);
        }
        // The mobile number comes from shared preferences, not from the shown phone field.
        builder.addFormDataPart("mobile", SharedPreferenceUtils.getString(mContext, "phone"));
        // An empty nickname is left out of the form rather than sent as an empty value.
        if (!TextUtils.isEmpty(mNickEt.getText())) {
            builder.addFormDataPart("nickname", mNickEt.getText().toString());
        }
        // commitData has already ensured `sex` is non-empty, so this part always has a value.
        builder.addFormDataPart("sex", sex);
        builder.addFormDataPart("birthday", mBirthTv.getText().toString());
        // Height and weight go as the raw typed text; nothing here parses or range-checks them.
        builder.addFormDataPart("height", mHeightEt.getText().toString());
        builder.addFormDataPart("weight", mWeightEt.getText().toString());
        mService.updateUserInfo(builder.build())
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                // The overlay is dismissed before parsing, so it closes on every success path,
                // including bad JSON and read errors.
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                try {
                    String s = responseBody.string();
                    if (Utils.isGoodJson(s)) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // getInt and getString throw JSONException if "code" or "msg" is
                            // missing; that is only logged, so the user sees no message.
                            int code = jsonObject.getInt("code");
                            String msg = jsonObject.getString("msg");
                            if (code == 0) {
                                ToastUtils.showShortToast(mContext, "提交成功");
                                // Posted sticky so screens that register with EventBus later still
                                // receive the update notice.
                                MessageWrap messageWrap = new MessageWrap("用户");
                                EventBus.getDefault().postSticky(messageWrap);
                                // Sets the result before finish so a caller that started this
                                // screen for a result sees RESULT_OK.
                                setResult(RESULT_OK);
                                finish();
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
                // Network errors only dismiss the overlay and log; the form stays as typed, so the
                // user can submit again.
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                throwable.printStackTrace();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // PictureConfig.CHOOSE_REQUEST is the request code that configPicSelector uses. Results
            // for other codes, or results that were not OK, are ignored.
            if (requestCode == 11 || requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // 裁剪过则取裁剪后path，否则取原图path
                if (selectList != null && selectList.size() > 0) {
                    // Each entry overwrites saveToSdCard, so the last entry wins; with
                    // maxSelectNum(1) there is one entry. A cropped entry gives its crop path,
                    // otherwise the original path is used.
                    for (int i = 0; i < selectList.size(); i++) {
                        if (selectList.get(i).isCut()) {
                            saveToSdCard = selectList.get(i).getCutPath();
                        } else {
                            saveToSdCard = selectList.get(i).getPath();
                        }
                    }
                    // Shows the local pick at once as a preview; the server avatar only changes
                    // after a successful submit.
                    Glide.with(this).load(saveToSdCard).into(mAvatarIv);
                }
            }
        }
    }

    /**
     * 打开多媒体选择器
     */
    public static void configPicSelector(Activity activity) {
        // Single image from the gallery or camera, with preview, crop and compression. The result
        // returns to onActivityResult with request code PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .isCamera(true)
                .maxSelectNum(1)
                .minSelectNum(1)
                .isPreviewImage(true)
                .isEnableCrop(true)
                .isCompress(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }
}
