/*
 * Shows another user's latest health report: their avatar and name, an overall index on an arc
 * gauge, a risk line, and seven scored items, each marked balanced or not. Loading runs in a fixed
 * order. onCreate binds the views and reads the target user's id, then the user-info request fills
 * the header, and only when it succeeds with code 0 does the health request run and store the
 * first report in dataBean. Every tap handler set up in initView returns early until dataBean is
 * set, then opens a detail screen with the user's id, the report date or a displayed score. Both
 * requests deliver their results on the main thread, so the callbacks update views there.
 */
package com.brivitia.anssyhealthring.view.healthtest.result;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.HealthResultEntry;
import com.brivitia.anssyhealthring.entry.LoginEntry;
import com.brivitia.anssyhealthring.selfview.ArcProgressBar;
import com.brivitia.anssyhealthring.selfview.EaseImageView;
import com.brivitia.anssyhealthring.utils.DialogBuild;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.brivitia.anssyhealthring.utils.glide.GlideApp;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Holds the view references bound once in initView, plus the state that the two request callbacks
 * fill in and the click handlers read.
 */
public class OtherHealthResultActivity extends BaseActivity {
    private EaseImageView mHeadIv;
    private TextView mNickTv;
    private TextView mRiskTv;
    //下次通知时间
    private TextView mNoticeTimeTv;
    //检测时间
    private TextView mCheckTimeTv;
    //精神
    private TextView mShenJingScoreTv;
    private TextView mShenJingStateTv;
    //力线体
    private TextView mXianLiTiScoreTv;
    private TextView mXianLiTiStateTv;
    private TextView mATPScoreTv;
    private TextView mATPStateTv;
    private TextView mXueScoreTv;
    private TextView mXueStateTv;
    private TextView mQiScoreTv;
    private TextView mQiStateTv;
    private TextView mXiBaoScoreTv;
    private TextView mXiBaoStateTv;
    private TextView mNeiFenMiScoreTv;
    private TextView mNeiFenMiStateTv;
    /**
     * Set from the nickname, or from the mobile number when the nickname is empty; no line here
     * reads it back.
     */
    private String userName;

    private ArcProgressBar arcProgressBar;
    /**
     * Id of the user whose report is shown. It comes from the "otherId" extra, or 0 when that is
     * absent, is sent as the user id in both requests, and is passed on to the organ and report
     * screens.
     */
    private int otherId;

    /**
     * First report returned by getHealthData. It stays null until a response succeeds with a
     * non-empty list, and every click handler treats that null as "not loaded yet".
     */
    private HealthResultEntry.DataBean dataBean;

    /**
     * Loading dialog for the health request. It is created only while the activity is not
     * finishing, so both callbacks check it for null before dismissing it.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Taken from the "groupId" extra and only passed on to the organ and report screens.
     */
    private String groupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_result);
        // Views must be bound before any request starts, because the callbacks write straight into
        // these fields.
        initView();
        groupId = getIntent().getStringExtra("groupId");
        otherId = getIntent().getIntExtra("otherId",0);
        // Starts the load chain; the health report request is issued from inside this call's
        // success path, not here.
        getUserInfo();

    }

    /**
     * Requests the health reports for otherId and shows the first one. Code 0 with at least one
     * report fills the gauge and the score rows. Code 0 with an empty list shows a toast saying
     * the user has no report, any other code toasts the server message, and a body that fails
     * Utils.isGoodJson is dropped with no message. The loading dialog is dismissed on every
     * response and on error.
     */
    private void getHealthData() {
        // No dialog is built while the activity is finishing; kProgressHUD then keeps whatever it
        // held before.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在获取健康报告");
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(otherId));
        // Sends the target id as "userId". The map step returns the body unchanged, the request
        // runs on the io scheduler, and results arrive on the main thread so the callbacks can
        // touch views.
        mService.getHealthData(map)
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
                        // Dismissing first closes the dialog whichever branch the parsing takes,
                        // including the IOException one.
                        if (null != kProgressHUD) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            // An IOException while reading the body skips every UI update and only
                            // prints the trace.
                            String result = responseBody.string();
                            if (Utils.isGoodJson(result)) {
                                HealthResultEntry entry = new Gson().fromJson(result, HealthResultEntry.class);
                                if (entry.getCode() == 0) {
                                    List<HealthResultEntry.DataBean> data = entry.getData();
                                    if (data.size() > 0) {
                                        // Only the first entry is used, so the order the server
                                        // returns decides which report appears.
                                        dataBean = data.get(0);
                                        // The gauge and the score rows are both filled from this
                                        // same dataBean before any click handler can use it.
                                        initArcProgress(dataBean.getHealthIndex());
                                        refreshUi(dataBean);
                                    } else {
                                        ToastUtils.showShortToast(mContext, "该用户没有检查报告");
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
                        if (null != kProgressHUD) {
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Fetches the profile of otherId to fill the header, then chains into getHealthData. If the
     * code is not 0, a toast shows the server message and the health report is never requested. A
     * body that fails the JSON check, or a network error, stops the chain with no message beyond a
     * printed stack trace.
     */
    private void getUserInfo() {
        // The pipeline matches getHealthData's: the identity map, work on the io scheduler and
        // results on the main thread.
        mService.getUserInfo(otherId)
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
                            String result = responseBody.string();
                            if (Utils.isGoodJson(result)) {
                                LoginEntry entry = new Gson().fromJson(result, LoginEntry.class);
                                if (entry.getCode() == 0) {
                                    LoginEntry.DataBean data = entry.getData();
                                    // The avatar is loaded only for a non-empty URL; otherwise the
                                    // layout's default image stays.
                                    if (!TextUtils.isEmpty(data.getAvatar())) {
                                        GlideApp.with(mContext).load(data.getAvatar()).into(mHeadIv);
                                    }
                                    if (!TextUtils.isEmpty(data.getNickname())) {
                                        userName = data.getNickname();
                                        mNickTv.setText(data.getNickname());
                                    } else {
                                        // With no nickname the name view keeps its layout text;
                                        // only userName falls back to the mobile number.
                                        userName = data.getMobile();
                                    }
                                    // This is the only caller, so the report loads only after a
                                    // successful profile response.
                                    getHealthData();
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
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Builds and shows the risk explanation dialog from the first two alert values. If alert 0
     * rounds to 0, the fixed no-risk text is used. Otherwise alert 1 is rounded and picks one of
     * ten description strings; for example, 2.6 rounds to 3 and selects health_data_new_desc_3. A
     * rounded kind outside 1 to 10 leaves the message empty. Callers must make sure dataBean is
     * loaded and its alert list has these entries, as the risk_layout handler does.
     */
    private void createRiskDialog() {
        String des = "";
        if (Math.round(dataBean.getAlert().get(0)) == 0) {
            des = "经连续14笔的健康检测值分析预测：\n一年内您无重大疾病风险。\n\n本项功能预测之十大疾病是：\n1.心血管内皮细胞缺氧\n2.心肌细胞疲劳\n3.脑细胞疲劳\n4.脑细胞缺氧\n5.脑血管内皮细胞功能下降\n6.心肌细胞功能下降\n7.心肌细胞缺氧\n8.肺泡细胞功能下降\n9.肾细胞功能下降\n10.肝细胞功能下降";
        } else {
            int riskKindRound = Math.round(dataBean.getAlert().get(1));
            switch (riskKindRound) {
                case 1:
                    des = getString(R.string.health_data_new_desc_1);
                    break;
                case 2:
                    des = getString(R.string.health_data_new_desc_2);
                    break;
                case 3:
                    des = getString(R.string.health_data_new_desc_3);
                    break;
                case 4:
                    des = getString(R.string.health_data_new_desc_4);
                    break;
                case 5:
                    des = getString(R.string.health_data_new_desc_5);
                    break;
                case 6:
                    des = getString(R.string.health_data_new_desc_6);
                    break;
                case 7:
                    des = getString(R.string.health_data_new_desc_7);
                    break;
                case 8:
                    des = getString(R.string.health_data_new_desc_8);
                    break;
                case 9:
                    des = getString(R.string.health_data_new_desc_9);
                    break;
                case 10:
                    des = getString(R.string.health_data_new_desc_10);
                    break;
            }
        }
        // The neutral button only dismisses; the dialog offers no other action.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(des)
                .setNeutralButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        if (!isFinishing()) {
            dialog.show();
        }
        // The background and layout attributes are applied to the dialog window after show(). The
        // width leaves 40 dp in total beside the dialog: if dip2px returns 120 on a
        // 1080-pixel-wide screen, the dialog is 960 pixels wide and centered.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);
        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.width = getResources().getDisplayMetrics().widthPixels - Utils.dip2px(40, mContext);
        dialog.getWindow().setAttributes(wl);
    }

    /**
     * Date of the shown report, set in refreshUi. It goes to the organ screen as "date" and to the
     * report screen as "time"; both handlers run only after dataBean, and so this field, has been
     * set.
     */
    private String createDate;

    /**
     * Writes the report into the views and hides the history-report link and the notice time view.
     * The risk line is set only when the alert list has exactly three values. It uses the same
     * rounding as createRiskDialog but picks from the short ten_ strings, and any other size or an
     * out-of-range kind leaves the risk view's current text. Each of the seven scores is then
     * shown as text and compared with 60: 60 or more gets the balanced label, color and shape, and
     * below 60 gets the unbalanced ones, so 60.0 is balanced and 59.9 is not.
     */
    private void refreshUi(HealthResultEntry.DataBean dataBean) {
        //检测时间
        createDate = dataBean.getCreateDate();
        mCheckTimeTv.setText("检测时间:" + dataBean.getCreateDate());
        //关闭报告和通知时间
        findViewById(R.id.history_report_tv).setVisibility(View.GONE);
        mNoticeTimeTv.setVisibility(View.GONE);

        if (dataBean.getAlert().size() == 3) {
            if (Math.round(dataBean.getAlert().get(0)) == 0) {
                mRiskTv.setText(getString(R.string.ten_0));
            } else {
                int riskKindRound = Math.round(dataBean.getAlert().get(1));
                switch (riskKindRound) {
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
        // The seven rows pair each score view with one getter: mShenJing with physical health,
        // mXianLiTi with metabolism, mATP with energy, mXue with fluid balance, mQi with vitality,
        // mXiBao with cells and mNeiFenMi with mental health. The click handlers in initView pass
        // these same texts on.
        mShenJingScoreTv.setText(String.valueOf(dataBean.getPhysicalHealth()));
        if (dataBean.getPhysicalHealth() >= 60f) {
            mShenJingStateTv.setText("平衡");
            mShenJingStateTv.setTextColor(getResources().getColor(R.color.pingheng_color));
            mShenJingStateTv.setBackgroundResource(R.drawable.pingheng_shape);
        } else {
            mShenJingStateTv.setText("不平衡");
            mShenJingStateTv.setTextColor(getResources().getColor(R.color.not_pingheng_color));
            mShenJingStateTv.setBackgroundResource(R.drawable.not_pingheng_shape);
        }
        mXianLiTiScoreTv.setText(String.valueOf(dataBean.getMetabolism()));
        if (dataBean.getMetabolism() >= 60f) {
            mXianLiTiStateTv.setText("平衡");
            mXianLiTiStateTv.setTextColor(getResources().getColor(R.color.pingheng_color));
            mXianLiTiStateTv.setBackgroundResource(R.drawable.pingheng_shape);
        } else {
            mXianLiTiStateTv.setText("不平衡");
            mXianLiTiStateTv.setTextColor(getResources().getColor(R.color.not_pingheng_color));
            mXianLiTiStateTv.setBackgroundResource(R.drawable.not_pingheng_shape);
        }
        mATPScoreTv.setText(String.valueOf(dataBean.getEnergy()));
        if (dataBean.getEnergy() >= 60f) {
            mATPStateTv.setText("平衡");
            mATPStateTv.setTextColor(getResources().getColor(R.color.pingheng_color));
            mATPStateTv.setBackgroundResource(R.drawable.pingheng_shape);
        } else {
            mATPStateTv.setText("不平衡");
            mATPStateTv.setTextColor(getResources().getColor(R.color.not_pingheng_color));
            mATPStateTv.setBackgroundResource(R.drawable.not_pingheng_shape);
        }
        mXueScoreTv.setText(String.valueOf(dataBean.getFluidBalance()));
        if (dataBean.getFluidBalance() >= 60f) {
            mXueStateTv.setText("平衡");
            mXueStateTv.setTextColor(getResources().getColor(R.color.pingheng_color));
            mXueStateTv.setBackgroundResource(R.drawable.pingheng_shape);
        } else {
            mXueStateTv.setText("不平衡");
            mXueStateTv.setTextColor(getResources().getColor(R.color.not_pingheng_color));
            mXueStateTv.setBackgroundResource(R.drawable.not_pingheng_shape);
        }
        mQiScoreTv.setText(String.valueOf(dataBean.getVitality()));
        if (dataBean.getVitality() >= 60f) {
            mQiStateTv.setText("平衡");
            mQiStateTv.setTextColor(getResources().getColor(R.color.pingheng_color));
            mQiStateTv.setBackgroundResource(R.drawable.pingheng_shape);
        } else {
            mQiStateTv.setText("不平衡");
            mQiStateTv.setTextColor(getResources().getColor(R.color.not_pingheng_color));
            mQiStateTv.setBackgroundResource(R.drawable.not_pingheng_shape);
        }
        mXiBaoScoreTv.setText(String.valueOf(dataBean.getCells()));
        if (dataBean.getCells() >= 60f) {
            mXiBaoStateTv.setText("平衡");
            mXiBaoStateTv.setTextColor(getResources().getColor(R.color.pingheng_color));
            mXiBaoStateTv.setBackgroundResource(R.drawable.pingheng_shape);
        } else {
            mXiBaoStateTv.setText("不平衡");
            mXiBaoStateTv.setTextColor(getResources().getColor(R.color.not_pingheng_color));
            mXiBaoStateTv.setBackgroundResource(R.drawable.not_pingheng_shape);
        }
        mNeiFenMiScoreTv.setText(String.valueOf(dataBean.getMentalHealth()));
        if (dataBean.getMentalHealth() >= 60f) {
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
     * Sets up the arc gauge for a 0 to 100 index. The gauge maximum is 270, and the index is
     * scaled into that range and truncated to int. For example, 85.5 gives 85.5 × 270 / 100 =
     * 230.85, so the progress is 230, and an index of 100 gives the full 270. The second text line
     * shows the index as String.valueOf prints it, such as "85.5".
     */
    private void initArcProgress(Double healthIndex) {
        //设置第一行文字
        arcProgressBar.setFirstText("健康指数");
        //设置第一行文字字号
        arcProgressBar.setFirstTextSize(Utils.sp2px(mContext, 12f));
        //设置第一行文字颜色
        arcProgressBar.setFirstTextColor(Color.parseColor("#666666"));
        //设置第二行文字
        arcProgressBar.setSecondText(String.valueOf(healthIndex));
        //设置第二行文字字号
        arcProgressBar.setSecondTextSize(Utils.sp2px(this, 25f));
        //设置第二行文字颜色
        arcProgressBar.setSecondTextColor(Color.parseColor("#1BBFB2"));
        //设置圆弧背景颜色
        arcProgressBar.setArcBgColor(Color.parseColor("#ffe1f3f2"));
        //设置圆弧动画周期
        arcProgressBar.setAnimatorDuration(1000);
        //设置圆弧最大数值
        arcProgressBar.setMaxProgress(270);

        // The arithmetic stays in double because healthIndex is a Double, so only the final cast
        // truncates.
        int progress = (int) (healthIndex * 270 / 100.0);
        arcProgressBar.setProgress(progress);
        //设置弧形进度条的颜色
        arcProgressBar.setProgressColor(Color.parseColor("#1BBFB2"));

    }

    /**
     * Sets up the status bar, binds the views and registers the click handlers. Each handler
     * returns early while dataBean is null, so taps made before the report loads do nothing.
     */
    private void initView() {
        // StatusBarUtil makes the status bar translucent with alpha 0 over top_layout, then
        // switches the bar to light mode.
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

        // Opens the organ screen for the same user and group and passes the report date under
        // "date".
        findViewById(R.id.organ_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == dataBean) {
                    return;
                }
                Intent organ_intent = new Intent(mContext, OrganPowerActivity.class);
                organ_intent.putExtra("groupId",groupId);
                organ_intent.putExtra("otherId",otherId);
                organ_intent.putExtra("date",createDate);
                startActivity(organ_intent);
            }
        });
        // All seven score detail screens get the score exactly as displayed plus a type number: 1
        // for mShenJing, 2 for mXianLiTi, 3 for mATP, 4 for mXue, 5 for mQi, 6 for mXiBao and 7
        // for mNeiFenMi.
        findViewById(R.id.zilv_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == dataBean) {
                    return;
                }
                Intent transIntent = new Intent(mContext, ResultTransActivity.class);
                // Reads back the text refreshUi wrote, so the value passed is the String.valueOf
                // form of the score, not the raw number.
                transIntent.putExtra("score", mShenJingScoreTv.getText().toString());
                transIntent.putExtra("type", 1);
                startActivity(transIntent);

            }
        });

        findViewById(R.id.xianliti_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == dataBean) {
                    return;
                }
                Intent transIntent = new Intent(mContext, ResultTransActivity.class);
                transIntent.putExtra("score", mXianLiTiScoreTv.getText().toString());
                transIntent.putExtra("type", 2);
                startActivity(transIntent);
            }
        });
        findViewById(R.id.atp_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == dataBean) {
                    return;
                }
                Intent atpIntent = new Intent(mContext, ResultTransActivity.class);
                atpIntent.putExtra("score", mATPScoreTv.getText().toString());
                atpIntent.putExtra("type", 3);
                startActivity(atpIntent);
            }
        });
        // The history report screen gets the same user, group and report date, with the date under
        // "time" rather than the organ screen's "date".
        findViewById(R.id.report_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == dataBean) {
                    return;
                }
                Intent historyIntent = new Intent(mContext, HealthReportActivity.class);
                historyIntent.putExtra("groupId",groupId);
                historyIntent.putExtra("otherId",otherId);
                historyIntent.putExtra("time",createDate);
                startActivity(historyIntent);
            }
        });
        findViewById(R.id.xuezhi_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == dataBean) {
                    return;
                }
                Intent xuezhiIntent = new Intent(mContext, ResultTransActivity.class);
                xuezhiIntent.putExtra("score", mXueScoreTv.getText().toString());
                xuezhiIntent.putExtra("type", 4);
                startActivity(xuezhiIntent);
            }
        });
        findViewById(R.id.qizhi_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == dataBean) {
                    return;
                }
                Intent qizhiIntent = new Intent(mContext, ResultTransActivity.class);
                qizhiIntent.putExtra("score", mQiScoreTv.getText().toString());
                qizhiIntent.putExtra("type", 5);
                startActivity(qizhiIntent);
            }
        });
        findViewById(R.id.xibao_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == dataBean) {
                    return;
                }
                Intent xibaoIntent = new Intent(mContext, ResultTransActivity.class);
                xibaoIntent.putExtra("score", mXiBaoScoreTv.getText().toString());
                xibaoIntent.putExtra("type", 6);
                startActivity(xibaoIntent);
            }
        });
        findViewById(R.id.neifen_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == dataBean) {
                    return;
                }
                Intent neifenIntent = new Intent(mContext, ResultTransActivity.class);
                neifenIntent.putExtra("score", mNeiFenMiScoreTv.getText().toString());
                neifenIntent.putExtra("type", 7);
                startActivity(neifenIntent);
            }
        });
        findViewById(R.id.risk_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reads alert elements 0 and 1 from the loaded report, which has them
                // when it has the three values refreshUi needs for the risk text.
                if (null == dataBean || dataBean.getAlert().size() != 3) {
                    return;
                }
                createRiskDialog();
            }
        });
    }
}
