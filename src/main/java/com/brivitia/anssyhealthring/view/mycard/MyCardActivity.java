/*
 * Lets the user pick one image from the gallery or camera, shows it, reads a QR code from it and
 * sends the decoded text out through NjjProtocolHelper. The intent extra "type", read in onCreate,
 * sets the screen texts in initView. It later decides in the handler whether the text goes out
 * with pushQRCode or pushPayCode. onActivityResult stores the image path, opens a progress dialog
 * and starts a decode thread. That thread's callback posts message 22 with the text, or 23 on
 * failure, to weakHandler, which closes the dialog and toasts the outcome.
 */
package com.brivitia.anssyhealthring.view.mycard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.utils.DialogBuild;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.WeakHandler;
import com.brivitia.anssyhealthring.utils.glide.GlideEngine;
import com.bumptech.glide.Glide;
import com.google.zxing.Result;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.syrenor.njjsdk.manger.NjjProtocolHelper;
import com.yzq.zxinglibrary.decode.DecodeImgCallback;
import com.yzq.zxinglibrary.decode.DecodeImgThread;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class MyCardActivity extends BaseActivity {
    /**
     * Intent extra read in onCreate before initView runs; the switch there handles "wechatPay",
     * "aliPay" and "card", and the handler compares against "card" and "wechatPay".
     */
    private String type;
    /**
     * Null until an image has been picked while the activity was not finishing, which is why both
     * handler cases check it before dismissing.
     */
    private KProgressHUD kProgressHUD;
    private ImageView addPhotoIv;

    /**
     * Returning true marks each message as handled; message 22 carries the decoded text in obj,
     * message 23 carries nothing.
     */
    private WeakHandler weakHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 22:
                    if (kProgressHUD != null) {
                        kProgressHUD.dismiss();
                    }

                    // Text taken from the decoded Result in onImageDecodeSuccess.
                    String result = (String) msg.obj;
                    if (type.equals("card")) {
                        // For "card" the text always goes out through pushQRCode with first
                        // argument 0; every other type goes to pushPayCode instead.
                        NjjProtocolHelper.getInstance().pushQRCode(0, result).subscribe(new Observer<Integer>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Integer integer) {
                                // A reply of 1 means the ring took the code; other values and
                                // errors are failures.
                                if (integer == 1) {
                                    ToastUtils.showShortToast(mContext,"推送成功");
                                } else {
                                    ToastUtils.showShortToast(mContext,"推送失败");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.showShortToast(mContext,"推送失败");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    } else {
                        // Picks the pay-code slot: "wechatPay" sends 0, and any other non-card
                        // type, such as "aliPay", keeps 1.
                        int what = 1;
                        if (type.equals("wechatPay")) {
                            what = 0;
                        }
                        NjjProtocolHelper.getInstance().pushPayCode(what, result).subscribe(new Observer<Integer>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Integer integer) {
                                // Same rule as the card branch: only a reply of 1 counts as
                                // success.
                                if (integer == 1) {
                                    ToastUtils.showShortToast(mContext,"推送成功");
                                } else {
                                    ToastUtils.showShortToast(mContext,"推送失败");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.showShortToast(mContext,"推送失败");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                    break;
                case 23:
                    if (kProgressHUD != null) {
                        kProgressHUD.dismiss();
                    }
                    // A failed decode only shows the tip; nothing is pushed, and the chosen image
                    // stays on screen.
                    Toast.makeText(MyCardActivity.this, R.string.scan_failed_tip, Toast.LENGTH_SHORT).show();
                    break;
            }
            return true;
        }
    });

    /**
     * Static so any Activity can open the picker; the result comes back to that activity's
     * onActivityResult with PictureConfig.CHOOSE_REQUEST. Setting min and max to 1 means exactly
     * one image is chosen, isCamera adds a capture option, and isCompress may produce a compressed
     * copy used later.
     */
    public static void configPicSelector(Activity activity) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage()) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .isCamera(true)
                .maxSelectNum(1)
                .minSelectNum(1)
                .isPreviewImage(true)
                .isCompress(true)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
    }

    /**
     * Path of the last picked image, written in onActivityResult and read both by Glide for the
     * preview and by DecodeImgThread.
     */
    private String saveToSdCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // The request is asynchronous, so the intent is read and the views are built without
        // waiting for the user's answer.
        requestPermission();
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        initView();
    }

    private void requestPermission() {
        List<String> permissionList = new ArrayList<>();
        // Both permissions go in one request, so onDenied receives whichever of the two were
        // refused.
        permissionList.add(Permission.MANAGE_EXTERNAL_STORAGE);
        permissionList.add(Permission.CAMERA);
        XXPermissions.with(this)
                .permission(permissionList)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // A true flag from XXPermissions means the denial is permanent and can no
                        // longer be asked in-app, so a dialog offers the system settings page;
                        // otherwise a short toast is enough.
                        if (never) {
                            createPermissionAlertDialog(permissions);
                        } else {
                            ToastUtils.showShortToast(mContext, getString(R.string.have_permission_fail));
                        }
                    }
                });
    }

    private void createPermissionAlertDialog(List<String> permissions) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.title_tip))
                .setMessage(getString(R.string.please_give_privacy))
                .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Sends the user to the settings page for exactly the permissions that
                        // were refused.
                        XXPermissions.startPermissionActivity(MyCardActivity.this, permissions);
                    }
                })
                .create();
        // Showing a dialog on an activity that is already finishing can fail, so the dialog is
        // skipped in that case.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    private void initView() {
        TextView textView1 = findViewById(R.id.tv_one);
        TextView textView2 = findViewById(R.id.tv_two);
        TextView titleTv = findViewById(R.id.title_tv);
        // Only the texts change per type; a value not listed leaves the layout's own texts in
        // place.
        switch (type) {
            case "wechatPay":
                titleTv.setText("微信收款码");
                textView1.setText(getString(R.string.wechat_pay_text_one));
                textView2.setText(getString(R.string.wechat_pay_text_two));
                break;
            case "aliPay":
                titleTv.setText("支付宝收款码");
                textView1.setText(getString(R.string.alipay_text_one));
                textView2.setText(getString(R.string.alipay_texy_two));
                break;
            case "card":
                titleTv.setText("我的名片");
                textView1.setText(getString(R.string.card_text_one));
                textView2.setText(getString(R.string.card_text_two));
                break;
        }

        // Tapping the image view opens the picker, and the same view later shows the picked
        // picture.
        addPhotoIv = findViewById(R.id.add_photo_iv);
        addPhotoIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configPicSelector(MyCardActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the image and progress dialog untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 11 is handled exactly like the picker result.
                case 11:
                case PictureConfig.CHOOSE_REQUEST://相册选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // An empty or null list does nothing, so no dialog is opened and no decode
                    // starts.
                    if (selectList != null && selectList.size() > 0) {
                        // The loop keeps the last item's path; with maxSelectNum(1) the list holds
                        // one item. For example, a compressed pick stores getCompressPath(), and
                        // an uncompressed one stores getPath().
                        for (int i = 0; i < selectList.size(); i++) {
                            if (selectList.get(i).isCompressed()) {
                                saveToSdCard = selectList.get(i).getCompressPath();
                            } else {
                                saveToSdCard = selectList.get(i).getPath();
                            }
                        }
                        // The dialog is created only on a live activity, so kProgressHUD may
                        // remain null or keep an earlier dialog.
                        if (!isFinishing()) {
                            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在解析");
                        }
                        //回显一下
                        Glide.with(this).load(saveToSdCard).into(addPhotoIv);
                        // 解析二维码图片，结果通过 weakHandler 处理
                        DecodeImgThread decodeImgThread = new DecodeImgThread(saveToSdCard,
                                new DecodeImgCallback() {
                                    @Override
                                    public void onImageDecodeSuccess(Result result) {
                                        // Message.obtain reuses a pooled message, and only the
                                        // text string is passed across threads.
                                        Message message = Message.obtain();
                                        message.what = 22;
                                        message.obj = result.getText();
                                        weakHandler.sendMessage(message);
                                    }

                                    @Override
                                    public void onImageDecodeFailed() {
                                        // No payload is needed because the failure case only
                                        // dismisses the dialog and shows a fixed tip.
                                        weakHandler.sendEmptyMessage(23);
                                    }
                                });

                        // The decode runs on its own thread; the callback only posts a message,
                        // and the handler handles it on the main thread.
                        decodeImgThread.start();
                    }
                    // Picker results under any other request code fall through unhandled.
                    break;
            }
        }
    }
}
