/*
 * Shows one health test result for either the signed-in user or a partner, drawing a health index
 * on an arc gauge, a risk line and seven scored rows that each open a detail screen. onCreate
 * picks a profile loader by the "groupId" extra, and that loader's success callback sets userName
 * and only then either fetches the latest result from the server ("type" is "add") or parses a
 * stored result from the "data" extra. In add mode the result is also posted back as a history
 * entry, and the history list is fetched into mReportHisList, which the history dialog's adapter
 * shares. Every request runs on the io scheduler and delivers its callbacks on the main thread, so
 * the callbacks may touch views directly.
 */
package com.brivitia.anssyhealthring.view.healthtest.result;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.HealthReportHistEntry;
import com.brivitia.anssyhealthring.entry.HealthResultEntry;
import com.brivitia.anssyhealthring.entry.LoginEntry;
import com.brivitia.anssyhealthring.entry.PartnerInfoEntry;
import com.brivitia.anssyhealthring.selfview.ArcProgressBar;
import com.brivitia.anssyhealthring.selfview.EaseImageView;
import com.brivitia.anssyhealthring.utils.DialogBuild;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.brivitia.anssyhealthring.utils.glide.GlideApp;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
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

/**
 * One screen serves both a fresh test and a replay of an old one; the mode is fixed by the
 * launching intent's "type" extra and never changes for the life of the instance.
 */
public class HealthResultActivity extends BaseActivity {
    private EaseImageView mHeadIv;
    private TextView mNickTv, mRiskTv, mNoticeTimeTv, mCheckTimeTv;
    private TextView mShenJingScoreTv, mShenJingStateTv;
    private TextView mXianLiTiScoreTv, mXianLiTiStateTv;
    private TextView mATPScoreTv, mATPStateTv;
    private TextView mXueScoreTv, mXueStateTv;
    private TextView mQiScoreTv, mQiStateTv;
    private TextView mXiBaoScoreTv, mXiBaoStateTv;
    private TextView mNeiFenMiScoreTv, mNeiFenMiStateTv;
    private ArcProgressBar arcProgressBar;
    /**
     * Read once in onCreate: "22" routes to the signed-in user's profile and history endpoints,
     * and any other value to the partner ones; getHealthData also adds partnerId only when this is
     * "23".
     */
    private String groupId;
    /**
     * The result on screen, set either from the first item the server returns or from the parsed
     * "data" extra; it stays null until one of those happens, which the risk row's click handler
     * checks before using it.
     */
    private HealthResultEntry.DataBean dataBean;
    /**
     * Created only when the activity is not finishing, so both result callbacks null-check it
     * before dismissing.
     */
    private KProgressHUD kProgressHUD;
    /**
     * The nickname, or the mobile number when the nickname is empty; set by the profile callbacks
     * and sent with each add-history request.
     */
    private String userName;
    /**
     * History entries for the history dialog; the list object is never replaced, because the
     * dialog's adapter keeps a reference to it.
     */
    private List<HealthReportHistEntry.DataBean> mReportHisList = new ArrayList<>();
    /** The history dialog's adapter, once the dialog has been opened. */
    private CommonAdapter<HealthReportHistEntry.DataBean> mHisAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView runs before any request starts, so the view fields the callbacks write into are
        // already set when results arrive.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_result);
        initView();
        groupId = getIntent().getStringExtra("groupId");
        // A "type" of "add" means a new test, so the history list is fetched for the dialog; any
        // other value, such as the "watch" a history row sends, skips it, and the profile loader
        // then shows the passed-in result instead.
        if (groupId.equals("22")) {
            if (getIntent().getStringExtra("type").equals("add")) {
                getMyHealthHistory();
            }
            getUserInfo();
        } else {
            if (getIntent().getStringExtra("type").equals("add")) {
                getOtherHealthHistory();
            }
            getPartnerUserInfo();
        }

    }

    /**
     * Builds a new dialog on each tap of the history button. The dialog is shown before its
     * content view is set, because an AlertDialog installs its own layout when first shown and
     * would replace a view set earlier; the window attributes are changed afterwards for the same
     * reason. The rows are whatever the history loaders last put in mReportHisList, so an empty
     * list gives an empty dialog.
     */
    private void createReportHisDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(HealthResultActivity.this).create();
        if (!isFinishing()) {
            dialog.show();
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_report, null);
        dialog.setContentView(view);
        RecyclerView mRecycler = view.findViewById(R.id.report_recycler);
        // The adapter below holds the same list object, so a history response that arrives after
        // the dialog is open still reaches the rows through notifyDataSetChanged in the loaders.
        mRecycler.setLayoutManager(new LinearLayoutManager(HealthResultActivity.this, RecyclerView.VERTICAL, false));
        // The adapter holds this same list object, so the history loaders refill it with clear and
        // addAll rather than assigning a new list, and tell the adapter when the dialog is open.
        mHisAdapter = new CommonAdapter<HealthReportHistEntry.DataBean>(HealthResultActivity.this, R.layout.item_report_select, mReportHisList) {
            @Override
            protected void convert(ViewHolder holder, final HealthReportHistEntry.DataBean dataBean, int position) {
                TextView time_tv = holder.getView(R.id.time_tv);
                time_tv.setText(dataBean.getCreateDate());
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, HealthResultActivity.class);
                        intent.putExtra("type", "watch");
                        intent.putExtra("groupId", groupId);
                        intent.putExtra("partnerId", dataBean.getPartnerId());
                        intent.putExtra("time", dataBean.getCreateDate());
                        // healthInfo holds the JSON that getHealthData built with gson.toJson, so
                        // it parses straight back into the same bean type.
                        intent.putExtra("data", dataBean.getHealthInfo());
                        startActivity(intent);
                    }
                });

            }
        };
        mRecycler.setAdapter(mHisAdapter);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Trims Utils.dip2px of 40 * 2 from the screen width to leave a margin on both sides; on a
        // 1080 px wide screen where that call returns 240, the dialog is 840 px wide.
        lp.width = getResources().getDisplayMetrics().widthPixels - Utils.dip2px(40 * 2, mContext);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Posts the result just fetched for the signed-in user: the user id from preferences,
     * userName, the health index, the full result JSON and today's date from Utils.getDayDate. It
     * reads dataBean and userName, so it must run after getHealthData has set the first and the
     * profile callback the second, which is the order the code keeps. Success is only logged; a
     * non-zero code shows the server's msg, and unreadable or malformed bodies are only printed.
     */
    private void addUserHealthHis(String healthInfo) {
        int userId = SharedPreferenceUtils.getInt(HealthResultActivity.this, "userId");
        mService.addReportHistory(userId, userName, dataBean.getHealthIndex(), healthInfo, Utils.getDayDate(new Date()))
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
                            // string() consumes the OkHttp body, so it is read once into respon
                            // and everything below works on that copy.
                            String respon = responseBody.string();
                            // A body that fails Utils.isGoodJson is dropped without any message to
                            // the user.
                            if (Utils.isGoodJson(respon)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(respon);
                                    int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("msg");
                                    if (code == 0) {
                                        Log.e("xxx", "添加成功");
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
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Fetches the signed-in user's saved results for the history dialog. The list is replaced only
     * when the code is 0 and the data is non-empty, so an empty answer keeps whatever the list
     * held, which on first load is nothing. If the dialog has not been opened yet mHisAdapter is
     * null, and the adapter built later reads the filled list directly.
     */
    private void getMyHealthHistory() {
        int userId = SharedPreferenceUtils.getInt(mContext, "userId");
        mService.getUserHealthHistory(userId)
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
                            String respon = responseBody.string();
                            if (Utils.isGoodJson(respon)) {
                                Gson gson = new Gson();
                                HealthReportHistEntry healthReportHistEntry = gson.fromJson(respon, HealthReportHistEntry.class);
                                if (healthReportHistEntry.getCode() == 0) {
                                    if (healthReportHistEntry.getData() != null && healthReportHistEntry.getData().size() > 0) {
                                        // clear and addAll keep the same list object that the
                                        // adapter was given.
                                        mReportHisList.clear();
                                        mReportHisList.addAll(healthReportHistEntry.getData());
                                        if (mHisAdapter != null) {
                                            mHisAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    ToastUtils.showShortToast(mContext, healthReportHistEntry.getMsg());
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
     * Same flow as getMyHealthHistory, but for a partner: userId and partnerId go as strings in a
     * query map, and a missing "partnerId" extra is sent as "0".
     */
    private void getOtherHealthHistory() {
        Map<String, String> map = new HashMap<>();
        int userId = SharedPreferenceUtils.getInt(mContext, "userId");
        map.put("userId", String.valueOf(userId));
        map.put("partnerId", String.valueOf(getIntent().getIntExtra("partnerId", 0)));
        mService.getPartnerHealthHistory(map)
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
                            String respon = responseBody.string();
                            if (Utils.isGoodJson(respon)) {
                                Gson gson = new Gson();
                                HealthReportHistEntry healthReportHistEntry = gson.fromJson(respon, HealthReportHistEntry.class);
                                if (healthReportHistEntry.getCode() == 0) {
                                    if (healthReportHistEntry.getData() != null && healthReportHistEntry.getData().size() > 0) {
                                        mReportHisList.clear();
                                        mReportHisList.addAll(healthReportHistEntry.getData());
                                        if (mHisAdapter != null) {
                                            mHisAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    ToastUtils.showShortToast(mContext, healthReportHistEntry.getMsg());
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
     * Partner counterpart of addUserHealthHis: it also sends the "partnerId" extra (0 when
     * missing) and relies on the same ordering, dataBean set by getHealthData and userName by
     * getPartnerUserInfo.
     */
    private void addOtherHealthHis(String healthInfo) {
        int userId = SharedPreferenceUtils.getInt(HealthResultActivity.this, "userId");
        mService.addPartnerHealthHistory(userId, getIntent().getIntExtra("partnerId", 0), userName, dataBean.getHealthIndex(), healthInfo, Utils.getDayDate(new Date()))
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
                            String respon = responseBody.string();
                            if (Utils.isGoodJson(respon)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(respon);
                                    int code = jsonObject.getInt("code");
                                    String msg = jsonObject.getString("msg");
                                    if (code == 0) {
                                        Log.e("xxx", "添加成功");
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
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * Fetches the latest result in add mode, called only from a profile callback once userName is
     * set. Only the first item of the data list is used: it becomes dataBean, is serialized to
     * JSON and posted as a history entry, and is then drawn. An empty list draws nothing and posts
     * nothing, leaving the layout's own texts in place.
     */
    private void getHealthData() {
        if (!isFinishing()) {
            // The loading dialog is dismissed at the top of both the success and the error
            // callback, so it closes whatever the response holds.
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(HealthResultActivity.this, "正在获取健康报告");
        }
        Map<String, String> map = new HashMap<>();
        int userId = SharedPreferenceUtils.getInt(mContext, "userId");
        map.put("userId", String.valueOf(userId));
        // partnerId is added only for "23"; for "22" the server gets just the user id.
        if (groupId.equals("23")) {
            map.put("partnerId", String.valueOf(getIntent().getIntExtra("partnerId", 0)));
        }
        mService.getHealthData(map)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            String respon = responseBody.string();
                            if (Utils.isGoodJson(respon)) {
                                Gson gson = new Gson();
                                HealthResultEntry healthResultEntry = gson.fromJson(respon, HealthResultEntry.class);
                                if (healthResultEntry.getCode() == 0) {
                                    List<HealthResultEntry.DataBean> dataBeans = healthResultEntry.getData();
                                    if (dataBeans.size() > 0) {
                                        dataBean = dataBeans.get(0);
                                        // This JSON is the shape the history endpoints store and
                                        // hand back as healthInfo, which later returns through the
                                        // "data" extra of a history row.
                                        String healthJson = gson.toJson(dataBean);
                                        if (groupId.equals("22")) {
                                            addUserHealthHis(healthJson);
                                        } else {
                                            addOtherHealthHis(healthJson);
                                        }
                                        // The gauge and the rows are drawn from the same bean that
                                        // was just posted, so the screen matches the stored
                                        // history entry.
                                        initArcProgress(dataBean.getHealthIndex());
                                        refreshUi(dataBean);
                                    }
                                } else {
                                    ToastUtils.showShortToast(mContext, healthResultEntry.getMsg());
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
     * Loads the partner named by the "partnerId" extra (0 when missing). On code 0 it sets
     * userName from the nickname, falling back to the mobile number, and shows the nickname only
     * when it is non-empty; no avatar is loaded on this path. Only then does it branch: add mode
     * fetches a new result, and any other mode hides the history button and draws the result
     * passed in "data".
     */
    private void getPartnerUserInfo() {
        mService.getPartnerInfo(getIntent().getIntExtra("partnerId", 0))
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
                            String respon = responseBody.string();
                            if (Utils.isGoodJson(respon)) {
                                Gson gson = new Gson();
                                PartnerInfoEntry partnerInfoEntry = gson.fromJson(respon, PartnerInfoEntry.class);
                                if (partnerInfoEntry.getCode() == 0) {
                                    PartnerInfoEntry.DataBean partnerData = partnerInfoEntry.getData();

                                    if (!TextUtils.isEmpty(partnerData.getNickname())) {
                                        userName = partnerData.getNickname();
                                        mNickTv.setText(partnerData.getNickname());
                                    } else {
                                        userName = partnerData.getMobile();
                                    }
                                    // getHealthData leads to addOtherHealthHis, which sends
                                    // userName, so the fetch is started only after userName has
                                    // been set above.
                                    if (getIntent().getStringExtra("type").equals("add")) {
                                        getHealthData();
                                    } else {
                                        // A replayed result has no history list loaded for it, so
                                        // its history button is hidden.
                                        findViewById(R.id.history_report_tv).setVisibility(View.GONE);
                                        String data = getIntent().getStringExtra("data");
                                        // The "data" extra holds the JSON a history row passed,
                                        // parsed into the same bean type getHealthData uses.
                                        dataBean = gson.fromJson(data, HealthResultEntry.DataBean.class);
                                        initArcProgress(dataBean.getHealthIndex());
                                        refreshUi(dataBean);
                                    }
                                } else {
                                    ToastUtils.showShortToast(mContext, partnerInfoEntry.getMsg());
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
     * Same sequence as getPartnerUserInfo for the signed-in user, taken from the "userId"
     * preference, with one addition: the avatar is loaded into the head image with Glide when its
     * URL is non-empty.
     */
    private void getUserInfo() {
        int userId = SharedPreferenceUtils.getInt(mContext, "userId");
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
                            String respon = responseBody.string();
                            if (Utils.isGoodJson(respon)) {
                                Gson gson = new Gson();
                                LoginEntry loginEntry = gson.fromJson(respon, LoginEntry.class);
                                if (loginEntry.getCode() == 0) {
                                    LoginEntry.DataBean userData = loginEntry.getData();
                                    if (!TextUtils.isEmpty(userData.getAvatar())) {
                                        GlideApp.with(mContext).load(userData.getAvatar()).into(mHeadIv);
                                    }
                                    if (!TextUtils.isEmpty(userData.getNickname())) {
                                        userName = userData.getNickname();
                                        mNickTv.setText(userData.getNickname());
                                    } else {
                                        userName = userData.getMobile();
                                    }
                                    // Starting the fetch only here means userName is already set
                                    // when addUserHealthHis posts the result.
                                    if (getIntent().getStringExtra("type").equals("add")) {
                                        getHealthData();
                                    } else {
                                        findViewById(R.id.history_report_tv).setVisibility(View.GONE);
                                        String data = getIntent().getStringExtra("data");
                                        dataBean = gson.fromJson(data, HealthResultEntry.DataBean.class);
                                        initArcProgress(dataBean.getHealthIndex());
                                        refreshUi(dataBean);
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
     * Picks the explanation for the current result from its alert values, which the caller
     * requires to number exactly three. When the first value rounds to 0 the fixed text is used;
     * otherwise the second value, rounded, chooses one of ten string resources, so an alert of
     * 1.0, 3.4, 0.0 rounds 3.4 to 3 and shows health_data_new_desc_3. A second value that rounds
     * outside 1 to 10 leaves content empty, and the dialog shows only its button.
     */
    private void createRiskDialog() {
        String content = "";
        if (Math.round(dataBean.getAlert().get(0)) == 0) {
            content = "经连续14笔的健康检测值分析预测：\n" +
                    "一年内您无重大疾病风险。\n\n" +
                    "本项功能预测之十大疾病是：\n" +
                    "1.心血管内皮细胞缺氧\n" +
                    "2.心肌细胞疲劳\n" +
                    "3.脑细胞疲劳\n" +
                    "4.脑细胞缺氧\n" +
                    "5.脑血管内皮细胞功能下降\n" +
                    "6.心肌细胞功能下降\n" +
                    "7.心肌细胞缺氧\n" +
                    "8.肺泡细胞功能下降\n" +
                    "9.肾细胞功能下降\n" +
                    "10.肝细胞功能下降";
        } else {
            // Math.round rounds halves up, so 2.5 selects case 3 and 0.4 in the first slot counts
            // as 0.
            switch (Math.round(dataBean.getAlert().get(1))) {
                case 1:
                    content = getString(R.string.health_data_new_desc_1);
                    break;
                case 2:
                    content = getString(R.string.health_data_new_desc_2);
                    break;
                case 3:
                    content = getString(R.string.health_data_new_desc_3);
                    break;
                case 4:
                    content = getString(R.string.health_data_new_desc_4);
                    break;
                case 5:
                    content = getString(R.string.health_data_new_desc_5);
                    break;
                case 6:
                    content = getString(R.string.health_data_new_desc_6);
                    break;
                case 7:
                    content = getString(R.string.health_data_new_desc_7);
                    break;
                case 8:
                    content = getString(R.string.health_data_new_desc_8);
                    break;
                case 9:
                    content = getString(R.string.health_data_new_desc_9);
                    break;
                case 10:
                    content = getString(R.string.health_data_new_desc_10);
                    break;
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(HealthResultActivity.this)
                .setMessage(content)
                .setNeutralButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        // The dialog is shown only while the activity is alive; its window attributes are set
        // after show so they apply to the window the dialog has already laid out.
        if (!isFinishing()) {
            dialog.show();
        }
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // Same sizing as the history dialog with a narrower margin: Utils.dip2px of 20 * 2 is
        // taken from the screen width.
        lp.width = getResources().getDisplayMetrics().widthPixels - Utils.dip2px(20 * 2, mContext);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Fills every text from one result. The check time is the "time" extra, or today when absent.
     * Add mode also saves a reminder time in preferences and shows it, while watch mode hides that
     * line. The seven score TextViews written here are also the source of the "score" extras the
     * row click handlers send, so the rows pass the layout's default text until this has run.
     */
    private void refreshUi(HealthResultEntry.DataBean dataBean) {
        mCheckTimeTv.setText("检测时间:" + (getIntent().getStringExtra("time") == null ? Utils.getDayDate(new Date()) : getIntent().getStringExtra("time")));
        if (getIntent().getStringExtra("type").equals("add")) {
            // Schedules the next test four hours ahead: 4 * 60 * 60 * 1000 is 14,400,000 ms, small
            // enough for the int arithmetic before it is added to the long timestamp.
            long nextTime = System.currentTimeMillis() + 4 * 60 * 60 * 1000;
            // Saved under "nextTime" only in add mode, so replaying an old result leaves the
            // stored reminder unchanged.
            SharedPreferenceUtils.saveLong(mContext, "nextTime", nextTime);
            String mindate = Utils.getMinDate(new Date(nextTime));

            mNoticeTimeTv.setText(String.format(getString(R.string.mindate_format), mindate));
        } else {
            mNoticeTimeTv.setVisibility(View.GONE);
        }
        // The risk text is set only when the alert list has exactly three values; otherwise the
        // risk line keeps its layout text. The branching mirrors createRiskDialog, with ten_0 to
        // ten_10 as short labels for the same cases.
        if (dataBean.getAlert().size() == 3) {
            if (Math.round(dataBean.getAlert().get(0)) == 0) {
                mRiskTv.setText(getString(R.string.ten_0));
            } else {
                switch (Math.round(dataBean.getAlert().get(1))) {
                    case 1:
                        mRiskTv.setText(getString(R.string.ten_1));
                        break;
                    case 2:
                        mRiskTv.setText(getString(R.string.ten_2));
                        break;
                    case 3:
                        mRiskTv.setText(getString(R.string.ten_3));
                        break;
                    case 4:
                        mRiskTv.setText(getString(R.string.ten_4));
                        break;
                    case 5:
                        mRiskTv.setText(getString(R.string.ten_5));
                        break;
                    case 6:
                        mRiskTv.setText(getString(R.string.ten_6));
                        break;
                    case 7:
                        mRiskTv.setText(getString(R.string.ten_7));
                        break;
                    case 8:
                        mRiskTv.setText(getString(R.string.ten_8));
                        break;
                    case 9:
                        mRiskTv.setText(getString(R.string.ten_9));
                        break;
                    case 10:
                        mRiskTv.setText(getString(R.string.ten_10));
                        break;
                }
            }
        }
        mShenJingScoreTv.setText(String.valueOf(dataBean.getPhysicalHealth()));
        // Each of the seven rows uses the same rule: a score of 60 or more gets the "平衡" label
        // with the pingheng color and shape, and anything lower gets "不平衡" with the not_pingheng
        // ones, so exactly 60 counts as the first case.
        if (dataBean.getPhysicalHealth() >= 60) {
            mShenJingStateTv.setText("平衡");
            mShenJingStateTv.setTextColor(getResources().getColor(R.color.pingheng_color));
            mShenJingStateTv.setBackgroundResource(R.drawable.pingheng_shape);
        } else {
            mShenJingStateTv.setText("不平衡");
            mShenJingStateTv.setTextColor(getResources().getColor(R.color.not_pingheng_color));
            mShenJingStateTv.setBackgroundResource(R.drawable.not_pingheng_shape);
        }
        mXianLiTiScoreTv.setText(String.valueOf(dataBean.getMetabolism()));
        if (dataBean.getMetabolism() >= 60) {
            mXianLiTiStateTv.setText("平衡");
            mXianLiTiStateTv.setTextColor(getResources().getColor(R.color.pingheng_color));
            mXianLiTiStateTv.setBackgroundResource(R.drawable.pingheng_shape);
        } else {
            mXianLiTiStateTv.setText("不平衡");
            mXianLiTiStateTv.setTextColor(getResources().getColor(R.color.not_pingheng_color));
            mXianLiTiStateTv.setBackgroundResource(R.drawable.not_pingheng_shape);
        }
        mATPScoreTv.setText(String.valueOf(dataBean.getEnergy()));
        if (dataBean.getEnergy() >= 60) {
            mATPStateTv.setText("平衡");
            mATPStateTv.setTextColor(getResources().getColor(R.color.pingheng_color));
            mATPStateTv.setBackgroundResource(R.drawable.pingheng_shape);
        } else {
            mATPStateTv.setText("不平衡");
            mATPStateTv.setTextColor(getResources().getColor(R.color.not_pingheng_color));
            mATPStateTv.setBackgroundResource(R.drawable.not_pingheng_shape);
        }
        mXueScoreTv.setText(String.valueOf(dataBean.getFluidBalance()));
        if (dataBean.getFluidBalance() >= 60) {
            mXueStateTv.setText("平衡");
            mXueStateTv.setTextColor(getResources().getColor(R.color.pingheng_color));
            mXueStateTv.setBackgroundResource(R.drawable.pingheng_shape);
        } else {
            mXueStateTv.setText("不平衡");
            mXueStateTv.setTextColor(getResources().getColor(R.color.not_pingheng_color));
            mXueStateTv.setBackgroundResource(R.drawable.not_pingheng_shape);
        }
        mQiScoreTv.setText(String.valueOf(dataBean.getVitality()));
        if (dataBean.getVitality() >= 60) {
            mQiStateTv.setText("平衡");
            mQiStateTv.setTextColor(getResources().getColor(R.color.pingheng_color));
            mQiStateTv.setBackgroundResource(R.drawable.pingheng_shape);
        } else {
            mQiStateTv.setText("不平衡");
            mQiStateTv.setTextColor(getResources().getColor(R.color.not_pingheng_color));
            mQiStateTv.setBackgroundResource(R.drawable.not_pingheng_shape);
        }
        mXiBaoScoreTv.setText(String.valueOf(dataBean.getCells()));
        if (dataBean.getCells() >= 60) {
            mXiBaoStateTv.setText("平衡");
            mXiBaoStateTv.setTextColor(getResources().getColor(R.color.pingheng_color));
            mXiBaoStateTv.setBackgroundResource(R.drawable.pingheng_shape);
        } else {
            mXiBaoStateTv.setText("不平衡");
            mXiBaoStateTv.setTextColor(getResources().getColor(R.color.not_pingheng_color));
            mXiBaoStateTv.setBackgroundResource(R.drawable.not_pingheng_shape);
        }
        mNeiFenMiScoreTv.setText(String.valueOf(dataBean.getMentalHealth()));
        if (dataBean.getMentalHealth() >= 60) {
            mNeiFenMiStateTv.setText("平衡");
            mNeiFenMiStateTv.setTextColor(getResources().getColor(R.color.pingheng_color));
            mNeiFenMiStateTv.setBackgroundResource(R.drawable.pingheng_shape);
        } else {
            mNeiFenMiStateTv.setText("不平衡");
            mNeiFenMiStateTv.setTextColor(getResources().getColor(R.color.not_pingheng_color));
            mNeiFenMiStateTv.setBackgroundResource(R.drawable.not_pingheng_shape);
        }
    }

    /**
     * Maps a health index on a 0 to 100 scale onto the arc, whose maximum is set to 270. The gauge
     * shows String.valueOf of the Double, so 80.0 is shown as "80.0". The animation runs for 1000
     * ms, and the other calls only set the label texts, sizes and colors.
     */
    private void initArcProgress(Double healthIndex) {
        arcProgressBar.setFirstText("健康指数");
        arcProgressBar.setFirstTextSize(Utils.sp2px(mContext, 12));
        arcProgressBar.setFirstTextColor(Color.parseColor("#666666"));

        arcProgressBar.setSecondText(String.valueOf(healthIndex));
        arcProgressBar.setSecondTextSize(Utils.sp2px(HealthResultActivity.this, 25));
        arcProgressBar.setSecondTextColor(Color.parseColor("#1BBFB2"));

        arcProgressBar.setArcBgColor(Color.parseColor("#ffe1f3f2"));

        arcProgressBar.setAnimatorDuration(1000);
        arcProgressBar.setMaxProgress(270);
        // The product is truncated by the int cast: 80 gives 216, and 55.5 gives 149.85, drawn as
        // 149.
        int progress = (int) (healthIndex * 270 / 100);
        arcProgressBar.setProgress(progress);
        arcProgressBar.setProgressColor(Color.parseColor("#1BBFB2"));
    }

    private void initView() {
        // Lets the top layout extend under a fully transparent status bar (alpha 0) and switches
        // the status bar to light mode.
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.top_layout));
        StatusBarUtil.setLightMode(this);
        mHeadIv = findViewById(R.id.head_iv);
        mNickTv = findViewById(R.id.name_tv);
        mRiskTv = findViewById(R.id.risk_tv);
        mNoticeTimeTv = findViewById(R.id.notice_tv);
        mCheckTimeTv = findViewById(R.id.check_time_tv);

        mShenJingScoreTv = findViewById(R.id.shenjing_score_tv);
        mShenJingStateTv = findViewById(R.id.shenjin_state_tv);
        mXianLiTiScoreTv = findViewById(R.id.lixianti_score_tv);
        mXianLiTiStateTv = findViewById(R.id.lixianti_state_tv);
        mATPScoreTv = findViewById(R.id.atp_score_tv);
        mATPStateTv = findViewById(R.id.atp_state_tv);
        mXueScoreTv = findViewById(R.id.xue_score_tv);
        mXueStateTv = findViewById(R.id.xue_state_tv);
        mQiScoreTv = findViewById(R.id.qi_score_tv);
        mQiStateTv = findViewById(R.id.qi_state_tv);
        mXiBaoScoreTv = findViewById(R.id.xibao_score_tv);
        mXiBaoStateTv = findViewById(R.id.xibao_state_tv);
        mNeiFenMiScoreTv = findViewById(R.id.neifen_score_tv);
        mNeiFenMiStateTv = findViewById(R.id.neifen_state_tv);

        arcProgressBar = findViewById(R.id.arc);
        // Opens the organ detail page for the date on screen: the "time" extra, or today's date,
        // the same fallback refreshUi uses for the check time, plus groupId and the partner id (0
        // when missing).
        findViewById(R.id.organ_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, OrganPowerActivity.class);
                intent.putExtra("groupId", groupId);
                intent.putExtra("date", getIntent().getStringExtra("time") == null ? Utils.getDayDate(new Date()) : getIntent().getStringExtra("time"));
                intent.putExtra("partnerId", getIntent().getIntExtra("partnerId", 0));
                startActivity(intent);
            }
        });

        // Each score row opens ResultTransActivity with the score text as currently shown and a
        // fixed number from 1 to 7 telling it which row was tapped; the numbers follow the order
        // of the rows' setup, not the order of the fields.
        findViewById(R.id.zilv_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ResultTransActivity.class);
                intent.putExtra("score", mShenJingScoreTv.getText().toString());
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        findViewById(R.id.xianliti_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ResultTransActivity.class);
                intent.putExtra("score", mXianLiTiScoreTv.getText().toString());
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });
        findViewById(R.id.atp_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ResultTransActivity.class);
                intent.putExtra("score", mATPScoreTv.getText().toString());
                intent.putExtra("type", 3);
                startActivity(intent);
            }
        });
        // Unlike the organ page, the report page gets "time" only when this screen was given one,
        // so a fresh test sends no date.
        findViewById(R.id.report_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HealthReportActivity.class);
                intent.putExtra("groupId", groupId);
                if (getIntent().getStringExtra("time") != null) {
                    intent.putExtra("time", getIntent().getStringExtra("time"));
                }
                intent.putExtra("partnerId", getIntent().getIntExtra("partnerId", 0));
                startActivity(intent);
            }
        });
        findViewById(R.id.xuezhi_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ResultTransActivity.class);
                intent.putExtra("score", mXueScoreTv.getText().toString());
                intent.putExtra("type", 4);
                startActivity(intent);
            }
        });

        // Watch mode hides this button in the profile callbacks, so the dialog opens only on a
        // fresh test, where the history list has been requested.
        findViewById(R.id.history_report_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createReportHisDialog();
            }
        });

        findViewById(R.id.qizhi_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ResultTransActivity.class);
                intent.putExtra("score", mQiScoreTv.getText().toString());
                intent.putExtra("type", 5);
                startActivity(intent);
            }
        });
        findViewById(R.id.xibao_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ResultTransActivity.class);
                intent.putExtra("score", mXiBaoScoreTv.getText().toString());
                intent.putExtra("type", 6);
                startActivity(intent);
            }
        });
        findViewById(R.id.neifen_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ResultTransActivity.class);
                intent.putExtra("score", mNeiFenMiScoreTv.getText().toString());
                intent.putExtra("type", 7);
                startActivity(intent);
            }
        });
        findViewById(R.id.risk_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to explain before a report with its three alert values has loaded,
                // the same rule refreshUi uses for the risk text.
                if (null == dataBean || dataBean.getAlert().size() != 3) {
                    return;
                }
                createRiskDialog();
            }
        });
    }

}
