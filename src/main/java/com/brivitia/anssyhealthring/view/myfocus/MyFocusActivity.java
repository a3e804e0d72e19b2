/*
 * Shows the list of users the signed-in user follows, lets them unfollow someone after a
 * confirmation, and lets them open another user's health report. It can also scan a QR code to
 * look up a user and follow them. onCreate builds the adapter over mList and then loads the list.
 * A scan flows through onActivityResult, isFriend, createFindPersonDialog and focusOther, and an
 * unfollow flows through createNotFocusDialog and notFocusOther; both paths end by calling
 * getFocusList again. The request methods share the kProgressHUD field and the mList/commonAdapter
 * pair, and every server call reads the current user id from SharedPreferences under the "userId"
 * key.
 */
package com.brivitia.anssyhealthring.view.myfocus;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.FocusListEntry;
import com.brivitia.anssyhealthring.entry.IsFriendEntry;
import com.brivitia.anssyhealthring.selfview.EaseImageView;
import com.brivitia.anssyhealthring.utils.DialogBuild;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.brivitia.anssyhealthring.utils.glide.GlideApp;
import com.brivitia.anssyhealthring.view.healthtest.result.OtherHealthResultActivity;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyFocusActivity extends BaseActivity {
    /**
     * Rows shown by the adapter; the list is only changed in place with clear and addAll, and each
     * change is followed by notifyDataSetChanged on commonAdapter.
     */
    private List<FocusListEntry.DataBean> mList = new ArrayList<>();
    private CommonAdapter<FocusListEntry.DataBean> commonAdapter;
    /**
     * Loading dialog shared by getFocusList, focusOther and notFocusOther; each request overwrites
     * the field, and each callback dismisses whatever dialog the field holds at that moment.
     */
    private KProgressHUD kProgressHUD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_focus);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        // initView must run first, because the getFocusList callback calls
        // commonAdapter.notifyDataSetChanged and commonAdapter is only assigned inside initView.
        initView();
        getFocusList();
    }

    private void getFocusList() {
        // When the activity is finishing, no loader is created, but the request below is still
        // sent.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在查询");
        }
        // subscribeOn(io) runs the network call off the main thread, and observeOn(mainThread)
        // lets both callbacks touch views and the adapter.
        mService.getFocusList(SharedPreferenceUtils.getInt(mContext, "userId"))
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
                        // The loader is closed before the body is read, so it also closes when the
                        // body is not JSON or cannot be read.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            // The body can be read only once; a read failure goes to the
                            // IOException catch, which only logs it and leaves the list as it was.
                            String responseStr = responseBody.string();
                            // A body that fails isGoodJson is dropped without a toast, and the
                            // current rows stay on screen.
                            if (Utils.isGoodJson(responseStr)) {
                                FocusListEntry entry = new Gson().fromJson(responseStr, FocusListEntry.class);
                                // Code 0 means success; any other code shows the server's msg and
                                // keeps the old rows.
                                if (entry.getCode() == 0) {
                                    // A null data field and an empty list are handled the same
                                    // way. The rows are cleared and the no-data layout is shown,
                                    // so after the last person is unfollowed the old row does not
                                    // stay on screen.
                                    if (entry.getData() != null && entry.getData().size() > 0) {
                                        mList.clear();
                                        mList.addAll(entry.getData());
                                        commonAdapter.notifyDataSetChanged();
                                        findViewById(R.id.no_data_layout).setVisibility(View.GONE);
                                    } else {
                                        mList.clear();
                                        commonAdapter.notifyDataSetChanged();
                                        findViewById(R.id.no_data_layout).setVisibility(View.VISIBLE);
                                    }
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
                        // On a network error only the loader is closed; the list keeps its earlier
                        // contents and the user sees no message.
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("我的关注");
        RecyclerView focusRecycler = findViewById(R.id.focus_recyler);
        focusRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // convert runs each time a row is bound to the item at that position in mList.
        commonAdapter = new CommonAdapter<FocusListEntry.DataBean>(this, R.layout.item_my_focus, mList) {
            @Override
            protected void convert(ViewHolder holder, FocusListEntry.DataBean dataBean, int position) {
                TextView nickName = holder.getView(R.id.name_tv);
                TextView birthTv = holder.getView(R.id.birth_tv);
                TextView heightTv = holder.getView(R.id.height_tv);
                TextView weightTv = holder.getView(R.id.weight_tv);
                TextView phoneTv = holder.getView(R.id.phone_tv);
                nickName.setText(dataBean.getNickname());
                // A sex value of 1 puts the pg_man icon to the right of the name; every other
                // value, 0 included, gets pg_woman.
                if (dataBean.getSex() == 1) {
                    nickName.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.pg_man, null), null);
                } else {
                    nickName.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.pg_woman, null), null);
                }
                birthTv.setText(dataBean.getBirthday());
                // Units are added by string concatenation, so a height of 175 shows as "175cm" and
                // a weight of 60 as "60kg".
                heightTv.setText(dataBean.getHeight() + "cm");
                weightTv.setText(dataBean.getWeight() + "kg");
                phoneTv.setText(dataBean.getMobile());
                // Listeners are set again on every bind, so a recycled row always acts on the item
                // it currently shows.
                holder.getView(R.id.other_report_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, OtherHealthResultActivity.class);
                        intent.putExtra("otherId", dataBean.getId());
                        // The report screen gets the row's user id and the fixed groupId "24", the
                        // same extras the find-person dialog sends.
                        intent.putExtra("groupId", "24");
                        startActivity(intent);
                    }
                });
                holder.getView(R.id.focus_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirmation names the user by nickname, or by mobile number when
                        // the nickname is null.
                        createNotFocusDialog(dataBean.getId(), dataBean.getNickname() == null ? dataBean.getMobile() : dataBean.getNickname());
                    }
                });
            }
        };
        focusRecycler.setAdapter(commonAdapter);
        findViewById(R.id.qr_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> mPermissions = new ArrayList<>();
                mPermissions.add(Manifest.permission.CAMERA);
                // When the camera permission is not already granted, the click asks for it. The
                // user taps again once it is granted.
                if (XXPermissions.isGranted(mContext, mPermissions)) {
                    Intent intent = new Intent(mContext, CaptureActivity.class);
                    // Request code 22 is the value onActivityResult checks to recognise this scan
                    // result.
                    startActivityForResult(intent, 22);
                } else {
                    XXPermissions.with(MyFocusActivity.this).permission(mPermissions).request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // A denied camera permission only shows a toast, and no scan starts.
                            ToastUtils.showShortToast(mContext, getString(R.string.have_permission_fail));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed scan started with request code 22 is handled; a cancelled scan or
        // another request code does nothing.
        if (resultCode == RESULT_OK && requestCode == 22) {
            if (data != null) {
                // The scanner returns the decoded text in the "codedContent" extra.
                String scanResult = data.getStringExtra("codedContent");
                if (!TextUtils.isEmpty(scanResult)) {
                    // Only text made of digits alone is taken as a user id, so "12a" or "-5" is
                    // ignored without a message.
                    if (TextUtils.isDigitsOnly(scanResult)) {
                        // a scanned digit string may be too long to be a user id
                        try {
                            // For example, "3000000000" passes the digit check but is above
                            // Integer.MAX_VALUE (2147483647), so parseInt throws and the scan is
                            // only logged.
                            isFriend(Integer.parseInt(scanResult));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the scanned user and whether the current user already follows them. Unlike the
     * other requests, it shows no loading dialog.
     */
    private void isFriend(int otherId) {
        mService.queryIsFriend(SharedPreferenceUtils.getInt(mContext, "userId"), otherId)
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
                            String responseStr = responseBody.string();
                            if (Utils.isGoodJson(responseStr)) {
                                IsFriendEntry entry = new Gson().fromJson(responseStr, IsFriendEntry.class);
                                // Code 0 opens the find-person dialog with the returned data; any
                                // other code shows the server's msg.
                                if (entry.getCode() == 0) {
                                    createFindPersonDialog(entry.getData());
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
                        // Errors are only logged, so a failed lookup looks to the user as if
                        // nothing happened.
                        throwable.printStackTrace();
                    }
                });
    }

    private void createFindPersonDialog(IsFriendEntry.DataBean data) {
        // setContentView is called after show, because AlertDialog installs its own layout while
        // it is being shown and would replace a content view set earlier.
        AlertDialog mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        // When the activity is finishing, the dialog is never shown, but the code below still
        // inflates and fills its layout.
        if (!isFinishing()) {
            mDialog.show();
        }
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.dialog_find_person, null);
        mDialog.setContentView(inflate);
        Window window=mDialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.dialog_shape);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // The dialog width is the screen width minus 60dp. For example, if dip2px turns 60 into
        // 180px on a 1080px-wide screen, the dialog is 900px wide and keeps a margin on each side.
        params.width=getResources().getDisplayMetrics().widthPixels- Utils.dip2px(60,mContext);
        window.setAttributes(params);
        inflate.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        EaseImageView headIv = inflate.findViewById(R.id.head_iv);
        // If the avatar fails to load, Glide shows ease_default_image instead.
        GlideApp.with(mContext).load(data.getAvatar()).error(R.drawable.ease_default_image).into(headIv);

        TextView nick_tv = inflate.findViewById(R.id.nick_tv);
        // A null nickname shows a fixed placeholder text instead of an empty label.
        nick_tv.setText(data.getNickname() == null ? "没有设置昵称" : data.getNickname());
        if (data.getSex() == 1) {
            nick_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.pg_man, null), null);
        } else {
            nick_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, ResourcesCompat.getDrawable(getResources(), R.drawable.pg_woman, null), null);
        }
        TextView birthTv = inflate.findViewById(R.id.birth_tv);
        birthTv.setText(data.getBirthday());
        TextView heightTv = inflate.findViewById(R.id.height_tv);
        heightTv.setText(data.getHeight() + "cm");
        TextView weightTv = inflate.findViewById(R.id.weight_tv);
        weightTv.setText(data.getWeight() + "kg");
        TextView phoneTv = inflate.findViewById(R.id.phone_tv);
        phoneTv.setText(data.getMobile());
        inflate.findViewById(R.id.other_report_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OtherHealthResultActivity.class);
                intent.putExtra("otherId", data.getId());
                intent.putExtra("groupId", "24");
                startActivity(intent);
            }
        });
        Button focusBtn = inflate.findViewById(R.id.focus_btn);
        // An isfriend value of 1 gives the button the grey followed style; any other value gives
        // it the active follow style.
        if (data.getIsfriend() == 1) {
            focusBtn.setBackgroundResource(R.drawable.not_focus_shape);
            focusBtn.setText("已关注");
            focusBtn.setTextColor(getResources().getColor(R.color.grey));
        } else {
            focusBtn.setBackgroundResource(R.drawable.focus_btn_selector);
            focusBtn.setText("关注");
            focusBtn.setTextColor(getResources().getColor(R.color.home_back_color));
        }
        // The click checks isfriend again, so for a user who is already followed the tap returns
        // at once and the dialog stays open.
        inflate.findViewById(R.id.focus_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // already followed: nothing to do
                if (data.getIsfriend() == 1) {
                    return;
                }
                // The dialog is closed before the request is sent, so the loader from focusOther
                // is not shown behind it.
                mDialog.dismiss();
                focusOther(data.getId());
            }
        });
    }

    /**
     * Sends a follow request for otherId. On success it reloads the list through getFocusList,
     * which replaces kProgressHUD with a new loader.
     */
    private void focusOther(int otherId) {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在提交");
        }
        mService.focusOther(SharedPreferenceUtils.getInt(mContext, "userId"), otherId)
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
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String responseStr = responseBody.string();
                            if (Utils.isGoodJson(responseStr)) {
                                try {
                                    // The response is parsed with JSONObject instead of an entry
                                    // class. getInt and getString throw JSONException when code or
                                    // msg is missing; the catch only logs it, and the loader has
                                    // already been closed.
                                    JSONObject jsonObject = new JSONObject(responseStr);
                                    int code = jsonObject.getInt("code");
                                    String message = jsonObject.getString("msg");
                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "关注成功");
                                        // The list is reloaded from the server so the newly
                                        // followed user appears, instead of being added to mList
                                        // locally.
                                        getFocusList();
                                    } else {
                                        ToastUtils.showShortToast(mContext, message);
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
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Sends an unfollow (deleteFriend) request for otherId and handles the response the same way
     * focusOther does.
     */
    private void notFocusOther(int otherId) {
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在取消关注");
        }
        mService.deleteFriend(SharedPreferenceUtils.getInt(mContext, "userId"), otherId)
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
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String responseStr = responseBody.string();
                            if (Utils.isGoodJson(responseStr)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(responseStr);
                                    int code = jsonObject.getInt("code");
                                    String message = jsonObject.getString("msg");
                                    if (code == 0) {
                                        ToastUtils.showShortToast(mContext, "删除成功");
                                        // After the reload, removing the last followed user
                                        // empties mList, and getFocusList then shows the no-data
                                        // layout.
                                        getFocusList();
                                    } else {
                                        ToastUtils.showShortToast(mContext, message);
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
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Asks for confirmation before unfollowing otherId; nick is used only in the message text.
     */
    private void createNotFocusDialog(int otherId, String nick) {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提醒").setMessage("确定要取消关注" + nick + "吗?")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        notFocusOther(otherId);
                    }
                }).create();
        // The dialog is shown only while the activity is not finishing; otherwise it is built and
        // then dropped.
        if (!isFinishing()) {
            dialog.show();
        }

    }
}
