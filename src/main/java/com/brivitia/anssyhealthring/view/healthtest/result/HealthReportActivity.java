/*
 * Shows a day's text health report for one person and lets the reader scale its text and share it
 * as an image. onCreate reads the "groupId" extra to choose whose profile and report to load. The
 * report's items are copied into mList, which backs a CommonAdapter; text sizes for those items
 * live on the beans themselves. The enlarge and shrink buttons resize the header TextViews in
 * pixels and the item sizes in sp, then notify the adapter. Sharing draws the scroll view into a
 * bitmap, inserts it into the media store on a worker thread, and sends the returned URI through a
 * chooser.
 */
package com.brivitia.anssyhealthring.view.healthtest.result;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.LoginEntry;
import com.brivitia.anssyhealthring.entry.PartnerInfoEntry;
import com.brivitia.anssyhealthring.entry.TextReportDetailEntry;
import com.brivitia.anssyhealthring.selfview.CanScrollRecyclerView;
import com.brivitia.anssyhealthring.utils.BirthdayToAgeUtil;
import com.brivitia.anssyhealthring.utils.DialogBuild;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HealthReportActivity extends BaseActivity {
    private NestedScrollView mReportLayout;
    private TextView mNameTv;
    private TextView mYearTv;
    private TextView mTimeTv;
    private TextView mSexTv;
    private TextView mRemindTv;
    private TextView mNoticeTv;
    private TextView mSuggestTv;
    private ImageView mLittleIv;
    private ImageView mLargeIv;

    private RelativeLayout mShareLayout;
    private CommonAdapter<TextReportDetailEntry.DataBean.AcusBean> commonAdapter;
    private List<TextReportDetailEntry.DataBean.AcusBean> mList = new ArrayList<>();
    /**
     * Pixel sizes read once in initView before any change; the shrink button uses them as lower
     * bounds.
     */
    private float mInitNameSize;
    private float mRemindSize;
    private float mSuggestSize;
    /**
     * Shared by the report load and the share flow; each new dialog replaces the reference, and
     * both flows dismiss whatever it points to.
     */
    private KProgressHUD kProgressHUD;
    /**
     * The "time" extra; when it is null, today's date from Utils.getDayDate is used for both the
     * label and the request.
     */
    private String date;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_report);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // The "groupId" extra is required: it is compared with equals here and again in
        // getTextReportDetail.
        String groupId = getIntent().getStringExtra("groupId");
        // Read before initView, because initView writes it into the date label.
        date = getIntent().getStringExtra("time");
        initView();
        // Storage permission is requested up front so a later share tap can go straight to
        // rendering.
        requestPermission();
        // For group "23", the profile comes from the partner endpoint, while the report is fetched
        // for the stored userId plus a partnerId.
        if (groupId.equals("23")){
            getPartnerUserInfo();
            getTextReportDetail(SharedPreferenceUtils.getInt(mContext, "userId"));
        }else{
            // Group "22" means the signed-in user from preferences; any other group uses the
            // "otherId" extra, which defaults to 0.
            int userId = groupId.equals("22") ? SharedPreferenceUtils.getInt(mContext, "userId") : getIntent().getIntExtra("otherId", 0);
            getUserInfo(userId);
            getTextReportDetail(userId);
        }
        addEventListener();
    }

    /**
     * 获取文本报告的详情
     */
    private void getTextReportDetail(int userId) {
        // The loading dialog is only created while the activity is alive; otherwise kProgressHUD
        // keeps its previous value.
        if (!isFinishing()){
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在查询");
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(userId));
        map.put("date", date == null ? Utils.getDayDate(new Date()) : date);
        if (getIntent().getStringExtra("groupId").equals("23")){
            // The partner id is sent only for group "23"; it defaults to 0 when the extra is
            // missing.
            map.put("partnerId", String.valueOf(getIntent().getIntExtra("partnerId", 0)));
        }
        Log.e("xxx", map.toString());
        // The request runs on the io scheduler and results are handled on the main thread, so the
        // views below can be touched directly.
        mService.getTextReportDetail(map)
                .map(responseBody -> responseBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    if (kProgressHUD != null){
                        kProgressHUD.dismiss();
                    }
                    try {
                        // The body can be read only once, so it is kept in a local string.
                        String string = responseBody.string();
                        // A body that is not valid JSON is dropped without any message to the
                        // user.
                        if (Utils.isGoodJson(string)) {
                            TextReportDetailEntry entry = new Gson().fromJson(string, TextReportDetailEntry.class);
                            if (entry.getCode() == 0) {
                                TextReportDetailEntry.DataBean data = entry.getData();
                                mSuggestTv.setText(data.getSuggest());
                                mNoticeTv.setText(data.getNotice());
                                // Clearing first keeps a repeated load from appending duplicate
                                // items.
                                mList.clear();
                                for (int i = 0; i < data.getAcus().size(); i++) {
                                    // Every item is reset to 14 sp content and 16 sp title, the
                                    // same floors the shrink button uses, so a reload discards any
                                    // item enlargement while the header sizes stay as they are.
                                    data.getAcus().get(i).setContentSize(14);
                                    data.getAcus().get(i).setTitleSize(16);
                                    mList.add(data.getAcus().get(i));
                                }
                                // mList is the same instance the adapter holds, so notifying is
                                // enough to redraw.
                                commonAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showShortToast(mContext, entry.getMsg());
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }, throwable -> {
                    if (kProgressHUD != null){
                        kProgressHUD.dismiss();
                    }
                    throwable.printStackTrace();
                });
    }

    /**
     * 家人信息
     */
    private void getPartnerUserInfo() {
        // The partner id comes from the intent and defaults to 0.
        mService.getPartnerInfo(getIntent().getIntExtra("partnerId", 0))
                .map(responseBody -> responseBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    try {
                        String string = responseBody.string();
                        Log.e("xxx", string);
                        if (Utils.isGoodJson(string)) {
                            PartnerInfoEntry entry = new Gson().fromJson(string, PartnerInfoEntry.class);
                            if (entry.getCode()==0) {
                                PartnerInfoEntry.DataBean data = entry.getData();
                                // Sex code 1 is shown as male; any other value is shown as female.
                                if (data.getSex() == 1) {
                                    mSexTv.setText("性别:男");
                                } else {
                                    mSexTv.setText("性别:女");
                                }
                                // The name label is filled with the mobile field.
                                mNameTv.setText("姓名:" + data.getMobile());
                                mYearTv.setText("年龄:" + BirthdayToAgeUtil.BirthdayToAge(data.getBirthday()));
                            }else{
                                ToastUtils.showShortToast(mContext, entry.getMsg());
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }, throwable -> throwable.printStackTrace());
    }

    private void getUserInfo(int userId) {
        mService.getUserInfo(userId).map(responseBody -> responseBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseBody -> {
                    try {
                        String string = responseBody.string();
                        if (Utils.isGoodJson(string)) {
                            LoginEntry entry = new Gson().fromJson(string, LoginEntry.class);
                            if (entry.getCode()== 0) {
                                LoginEntry.DataBean dataBean = entry.getData();
                                // An empty sex string leaves the label as the layout set it; "1"
                                // is male and any other non-empty value is female.
                                if (!TextUtils.isEmpty(dataBean.getSex())) {
                                    if (dataBean.getSex().equals("1")) {
                                        mSexTv.setText("性别:男");
                                    } else {
                                        mSexTv.setText("性别:女");
                                    }
                                }
                                // As for partners, the name label shows the mobile field.
                                mNameTv.setText("姓名:" + dataBean.getMobile());
                                mYearTv.setText("年龄:" + BirthdayToAgeUtil.BirthdayToAge(dataBean.getBirthday()));
                            }else{
                                ToastUtils.showShortToast(mContext, entry.getMsg());
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }, throwable -> throwable.printStackTrace());
    }

    private void initView() {
        mNameTv=findViewById(R.id.name_tv);
        mYearTv=findViewById(R.id.year_tv);
        mSexTv=findViewById(R.id.sex_tv);
        mTimeTv=findViewById(R.id.time_tv);
        mReportLayout=findViewById(R.id.report_layout);
        mLittleIv=findViewById(R.id.little_iv);
        mLargeIv=findViewById(R.id.large_iv);
        mShareLayout=findViewById(R.id.share_layout);
        ((TextView) findViewById(R.id.title_tv)).setText("文本报告");
        mTimeTv.setText("检查日期:"+(date == null ? Utils.getDayDate(new Date()) : date));
        // Initial sizes are captured here, before addEventListener attaches the buttons that
        // change them.
        mInitNameSize = mNameTv.getTextSize();
        mRemindTv = findViewById(R.id.remind_tv);
        mRemindSize = mRemindTv.getTextSize();
        mNoticeTv = findViewById(R.id.notice_tv);
        mSuggestTv = findViewById(R.id.suggest_tv);
        mSuggestSize = mSuggestTv.getTextSize();
        CanScrollRecyclerView mRecyclerView=findViewById(R.id.report_recycler);
        // Vertical scrolling is turned off for the list itself, so it never scrolls on its own.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter is given mList itself, which getTextReportDetail later clears and refills.
        mRecyclerView.setAdapter(commonAdapter=new CommonAdapter<TextReportDetailEntry.DataBean.AcusBean>(this, R.layout.item_organ_trans, mList) {
            @Override
            protected void convert(ViewHolder holder, TextReportDetailEntry.DataBean.AcusBean explainBean, int position) {
                TextView item_name = holder.getView(R.id.item_name);
                TextView item_content = holder.getView(R.id.item_content);
                // setTextSize(float) takes sp, so the bean sizes are sp values, unlike the pixel
                // sizes used for the header views.
                item_name.setTextSize(explainBean.getTitleSize());
                item_content.setTextSize(explainBean.getContentSize());
                item_name.setText(explainBean.getTitle());
                // Contents must be non-null; each line is joined with a newline.
                List<String> contents = explainBean.getContents();
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < contents.size(); i++) {
                    builder.append(contents.get(i)).append("\n");
                }
                // An item without lines shows no content.
                item_content.setText(builder.length() == 0 ? "" : builder.substring(0, builder.length() - 1));
            }
        });
    }
    private void addEventListener() {
        mLargeIv.setOnClickListener(view -> {
            // Header labels grow by 5 px from their current size with no upper limit; for example,
            // 42 px becomes 47 px.
            float size = mNameTv.getTextSize() + 5;
            mNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mYearTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mSexTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            float remindSize = mRemindTv.getTextSize() + 5;
            mRemindTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, remindSize);
            float noticeSize = mNoticeTv.getTextSize() + 5;
            mNoticeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, noticeSize);
            // The suggestion text takes the notice size, so the two stay equal after any resize.
            mSuggestTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, noticeSize);
            // Item sizes grow by 5 sp on the beans, and the notify below re-applies them in
            // convert.
            for (int i = 0; i < mList.size(); i++) {
                TextReportDetailEntry.DataBean.AcusBean acusBean = mList.get(i);
                acusBean.setTitleSize(acusBean.getTitleSize() + 5);
                acusBean.setContentSize(acusBean.getContentSize() + 5);
            }
            commonAdapter.notifyDataSetChanged();
        });

        mLittleIv.setOnClickListener(view -> {
            // Shrinking stops at the initial size: at 45 px with an initial 42 px, 45 - 5 = 40 is
            // raised to 42.
            float size = mNameTv.getTextSize() - 5;
            if (size < mInitNameSize) size = mInitNameSize;
            mNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mYearTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mSexTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

            float remindSize = mRemindTv.getTextSize() - 5;
            if (remindSize < mRemindSize) remindSize = mRemindSize;
            mRemindTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, remindSize);

            float noticeSize = mNoticeTv.getTextSize() - 5;
            // The floor for both notice and suggestion is the suggestion view's initial size.
            if (noticeSize < mSuggestSize) noticeSize = mSuggestSize;
            mNoticeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, noticeSize);
            mSuggestTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, noticeSize);
            for (int i = 0; i < mList.size(); i++) {
                TextReportDetailEntry.DataBean.AcusBean acusBean = mList.get(i);
                // Floors of 16 and 14 match the sizes set when the report loads, so items cannot
                // shrink below their loaded size.
                acusBean.setTitleSize(Math.max(acusBean.getTitleSize() - 5, 16));
                acusBean.setContentSize(Math.max(acusBean.getContentSize() - 5, 14));
            }
            commonAdapter.notifyDataSetChanged();
        });

        mShareLayout.setOnClickListener(view -> {
            List<String> permissions = new ArrayList<>();
            // Sharing checks MANAGE_EXTERNAL_STORAGE; if it is missing, it asks again and does not
            // share, so the user has to tap again after granting.
            permissions.add(Permission.MANAGE_EXTERNAL_STORAGE);
            if (XXPermissions.isGranted(mContext, permissions)) {
                Bitmap bmp = getBitmapByView(mReportLayout);
                // The render is only shared when a bitmap came back.
                if (bmp != null)
                    shareImage(bmp);
            } else {
                requestPermission();
            }
        });
    }

    private void requestPermission() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Permission.MANAGE_EXTERNAL_STORAGE);

        XXPermissions.with(this)
                .permission(permissions)
                .request(new OnPermissionCallback() {
                    // A grant needs no action here; the share button rechecks the permission on
                    // each tap.
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // "never" means the user denied permanently, so only the settings screen
                        // can grant it now; otherwise a toast reports the refusal.
                        if (never) {
                            createPermissionAlertDialog(permissions);
                        } else {
                            ToastUtils.showShortToast(mContext, getString(R.string.have_permission_fail));
                        }
                    }
                });
    }

    /**
     * 创建权限请求弹窗
     */
    private void createPermissionAlertDialog(List<String> permissions) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setTitle(getString(R.string.title_tip))
                .setMessage(getString(R.string.please_give_privacy))
                .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 使用XXpermission提供的方法跳转至系统的权限页面，并且在设置里找到对应的应用程序
                        XXPermissions.startPermissionActivity(HealthReportActivity.this, permissions);
                    }
                })
                .create();

        // The dialog is not shown while the activity is finishing.
        if (!isFinishing())
            alertDialog.show();
    }

    /**
     * View截屏
     *
     * @return 截屏生成的Bitmap
     */
    public Bitmap getBitmapByView(NestedScrollView scrollView) {
        // Children heights are summed so the bitmap covers the whole scroll content, not just the
        // visible part; children of 800 and 1200 px give a 2000 px bitmap.
        int h = 0;
        Bitmap bitmap;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
            // Each child gets a white background before drawing, so areas without their own
            // background come out white in the image.
            scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // RGB_565 uses 2 bytes per pixel and has no alpha channel, halving memory compared with
        // ARGB_8888 for a tall image.
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * 分享图片
     */
    private void shareImage(Bitmap bitmap) {
        if (!isFinishing()){
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在创建分享");
        }
        // The media store insert writes the whole image, so it runs off the main thread; the
        // bitmap is captured from the enclosing call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String insertImage = MediaStore.Images.Media.insertImage(getContentResolver(),
                        bitmap, "IMG" + Calendar.getInstance().getTime(), null);
                // Dismissing the dialog and starting the chooser need the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (kProgressHUD != null){
                            kProgressHUD.dismiss();
                        }
                        // The media store did not take the image, so there is nothing to share.
                        if (insertImage == null) {
                            ToastUtils.showShortToast(mContext, "分享失败");
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // The string returned by insertImage is the stored image's content URI,
                        // passed as the shared stream.
                        Uri uri = Uri.parse(insertImage);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(Intent.createChooser(intent, "健康报告"));
                    }
                });
            }
        }).start();
    }
}
