/*
 * Shows the user's organ-system energy scores as twelve ring gauges, each with a score label and
 * an icon, and opens a bottom-sheet list of the organs in a system when its block is tapped.
 * onCreate binds the views first, then picks the user id from the launch extras and sends one
 * request through mService.getBodyData. The response is parsed on the main thread into
 * organDetailEntry, and each returned system goes through refreshUI. refreshUI picks the widgets
 * by matching the system name and colors them by whether the score reaches 60. initDetailDialog
 * later reads the same cached organDetailEntry to list that system's organs, and each row opens
 * OrganDetailActivity.
 */
package com.brivitia.anssyhealthring.view.healthtest.result;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.OrganDetailEntry;
import com.brivitia.anssyhealthring.selfview.RingProgressBar;
import com.brivitia.anssyhealthring.utils.CalculateUtil;
import com.brivitia.anssyhealthring.utils.DialogBuild;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * des: 器官能量
 */
public class OrganPowerActivity extends BaseActivity {
    /**
     * Backing list for the adapter in the detail dialog; initDetailDialog clears and refills it
     * each time a dialog opens, so the adapter shows whatever list was filled last.
     */
    private List<OrganDetailEntry.DataBean.OrgansBean> mDetailList=new ArrayList<>();
    /**
     * Loading dialog for the network call; it stays null when getBodyPower runs while the activity
     * is finishing, which is why both callbacks check for null before dismissing it.
     */
    private KProgressHUD kProgressHUD;
    /**
     * Handle on the body-data request, kept so onDestroy can unsubscribe and stop the callbacks
     * from touching views after the activity is gone.
     */
    private Subscription bodyDataSubscription;

    /**
     * One ring gauge per organ system; refreshUI sets its progress and ring color from that
     * system's score.
     */
    private RingProgressBar mBrainProgress;
    private RingProgressBar mGanGuanProgress;
    private RingProgressBar mNeiFenProgress;
    private RingProgressBar mLinbaProgress;
    private RingProgressBar mHuxiProgress;
    private RingProgressBar mXinXueProgress;
    private RingProgressBar mXiaoHuaProgress;
    private RingProgressBar mMiliaoProgress;
    private RingProgressBar mShengzhiProgress;
    private RingProgressBar mJiRouProgress;
    private RingProgressBar mRanSeProgress;
    private RingProgressBar mGugeProgress;
    /**
     * Score labels, one per system, filled with the raw score text from the response, including
     * any "%".
     */
    private TextView mBrainScoreTv;
    private TextView mGanguanScoreTv;
    private TextView mNeifenScoreTv;
    private TextView mLinbaScoreTv;
    private TextView mHuxiScoreTV;
    private TextView mXinXueScoreTv;
    private TextView mXiaoHuaScoreTv;
    private TextView mMiliaoScoreTv;
    private TextView mShengzhiScoreTv;
    private TextView mJiRouScoreTv;
    private TextView mRanseScoreTv;
    private TextView mGugeScoreTv;
    /**
     * System icons, swapped by refreshUI between the normal drawable and its "_wrong" variant
     * depending on the score.
     */
    private ImageView mBrainIv;
    private ImageView mGanguanIv;
    private ImageView mNeiFenIv;
    private ImageView mLinbaIv;
    private ImageView mHuxiIv;
    private ImageView mXinXueIv;
    private ImageView mXiaoHuaIv;
    private ImageView mMiliaoIv;
    private ImageView mShengzhiIv;
    private ImageView mJirouIv;
    private ImageView mRanseIv;
    private ImageView mGugeIv;
    /**
     * Last parsed response; null until a response arrives, and initDetailDialog reads it to find a
     * system's organ list.
     */
    private OrganDetailEntry organDetailEntry;
    /**
     * Id sent as the "userId" request parameter; chosen in onCreate from either the "otherId"
     * extra or the stored preference.
     */
    private int userId;
    /**
     * The "groupId" launch extra; it decides where userId comes from, whether a partnerId is sent,
     * and it is forwarded to OrganDetailActivity.
     */
    private String groupId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every widget by id in
        // it.
        this.setContentView(R.layout.activity_organ_power);
        // initView runs before the request is started so the view fields are assigned by the time
        // refreshUI writes to them.
        initView();
        // groupId has to be read before getBodyPower, which compares it with "23".
        groupId = getIntent().getStringExtra("groupId");
        // With groupId "24" the id comes from the "otherId" extra (0 if absent); any other value
        // uses the id kept in SharedPreferenceUtils under "userId".
        if (groupId.equals("24")) {
            userId = getIntent().getIntExtra("otherId",0);
        }else{
            userId = SharedPreferenceUtils.getInt(this,"userId");
        }

        // Starts the single load for this screen; nothing is shown in the gauges until its
        // response comes back.
        getBodyPower(userId);
    }

    /**
     * Builds the request parameters, shows a loading dialog, and subscribes to
     * mService.getBodyData so the call runs on the io scheduler and the result is handled on the
     * main thread. On success it caches the parsed entry and updates each system's widgets; on
     * error it only dismisses the dialog and prints the stack trace.
     */
    private void getBodyPower(int userId) {
        // The loading dialog is only created while the activity is not finishing, so kProgressHUD
        // may remain null.
        if (!isFinishing()){
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在获取器官能量");
        }

        // Parameters always include "userId" and "date"; "partnerId" is added only for groupId
        // "23", taken from the extra of the same name with 0 as the default.
        Map<String,String> map=new HashMap<>();
        map.put("userId", String.valueOf(userId));
        if(groupId.equals("23")){
            map.put("partnerId", String.valueOf(getIntent().getIntExtra("partnerId",0)));
        }
        // The date comes straight from the "date" launch extra and is passed through unchanged.
        map.put("date",getIntent().getStringExtra("date"));
        // The map step returns its input unchanged, so the pipeline is in effect request, then
        // thread switch, then subscribe.
        bodyDataSubscription = mService.getBodyData(map)
                .map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {

                        return responseBody;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    // Success path, running on the main thread because of observeOn, so it may
                    // touch views directly.
                    @Override
                    public void call(ResponseBody responseBody) {
                        // The dialog is dismissed before parsing, so it closes even if the body
                        // turns out to be unusable.
                        if (kProgressHUD!=null){
                            kProgressHUD.dismiss();
                        }
                        try {
                            // Reading the body as a string can throw IOException; that case is
                            // only printed, the screen keeps its empty gauges and no message is
                            // shown.
                            String result = responseBody.string();
                            // Text that Utils.isGoodJson rejects is dropped silently, with no
                            // toast and no change to organDetailEntry.
                            if (Utils.isGoodJson(result)){
                                Gson gson=new Gson();
                                organDetailEntry = gson.fromJson(result, OrganDetailEntry.class);
                                // A code of 0 means success here; any other code shows the
                                // server's msg as a short toast and leaves the gauges untouched.
                                if (organDetailEntry.getCode()==0){
                                    // Each returned system is applied in order; a system missing
                                    // from the list simply keeps its initial widget state, and if
                                    // two entries match the same system the later one wins.
                                    if (organDetailEntry.getData().size()>0) {
                                        List<OrganDetailEntry.DataBean> data = organDetailEntry.getData();
                                        for (int i = 0; i< data.size(); i++){
                                            OrganDetailEntry.DataBean dataBean = data.get(i);
                                            refreshUI(dataBean);
                                        }
                                    }
                                }else
                                    ToastUtils.showShortToast(mContext, organDetailEntry.getMsg());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    // Error path for network or parse failures raised inside the stream; like the
                    // success path, it must dismiss the loading dialog or the dialog would stay on
                    // screen.
                    @Override
                    public void call(Throwable throwable) {
                        if (kProgressHUD!=null){
                            kProgressHUD.dismiss();
                        }
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Routes one system's score to its widgets by testing the name with contains, in a fixed
     * order, and stops at the first branch that matches; a name matching none of the twelve
     * strings changes nothing. Each branch expects the score text to be a number optionally
     * followed by "%", which is stripped before parsing.
     */
    private void refreshUI(OrganDetailEntry.DataBean dataBean) {
        String name = dataBean.getName();

        // Matching uses contains rather than equals, so a longer name that includes one of these
        // strings still reaches its branch, and the earlier test in the chain wins if it includes
        // two.
        if(name.contains("脑神经系统")){
            mBrainScoreTv.setText(dataBean.getScore());
            // Progress is the parsed score passed through CalculateUtil.round with 0 as the second
            // argument and cast to int; for example "72.6%" becomes "72.6" and then 72.6 before
            // rounding.
            mBrainProgress.setProgress((int)CalculateUtil.round(Double.parseDouble(dataBean.getScore().replace("%","")),0));
            // The threshold test uses the parsed value, not the rounded progress: "59.6%" gives
            // 59.6, which is below 60, so it takes the "_wrong" branch, while exactly "60" or
            // "60%" takes the normal one.
            if(Double.parseDouble(dataBean.getScore().replace("%",""))>=60){
                mBrainIv.setImageResource(R.drawable.pg_brain);
                mBrainScoreTv.setTextColor(getResources().getColor(R.color.home_back_color));
                mBrainProgress.setRingProgressColor(Color.parseColor("#1BBFB2"));
            }else{
                mBrainIv.setImageResource(R.drawable.pg_brain_wrong);
                mBrainScoreTv.setTextColor(getResources().getColor(R.color.wrong_color));
                mBrainProgress.setRingProgressColor(Color.parseColor("#FF6726"));
            }
        }else if(name.contains("感官系统")){
            mGanguanScoreTv.setText(dataBean.getScore());
            mGanGuanProgress.setProgress((int)CalculateUtil.round(Double.parseDouble(dataBean.getScore().replace("%","")),0));
            if(Double.parseDouble(dataBean.getScore().replace("%",""))>=60){
                mGanguanIv.setImageResource(R.drawable.pg_ganguan);
                mGanguanScoreTv.setTextColor(getResources().getColor(R.color.home_back_color));
                mGanGuanProgress.setRingProgressColor(Color.parseColor("#1BBFB2"));
            }else{
                mGanguanIv.setImageResource(R.drawable.pg_ganguan_wrong);
                mGanguanScoreTv.setTextColor(getResources().getColor(R.color.wrong_color));
                mGanGuanProgress.setRingProgressColor(Color.parseColor("#FF6726"));
            }

        }else if(name.contains("内分泌系统")){
            mNeifenScoreTv.setText(dataBean.getScore());
            mNeiFenProgress.setProgress((int)CalculateUtil.round(Double.parseDouble(dataBean.getScore().replace("%","")),0));
            if(Double.parseDouble(dataBean.getScore().replace("%",""))>=60){
                mNeiFenIv.setImageResource(R.drawable.pg_neifen);
                mNeifenScoreTv.setTextColor(getResources().getColor(R.color.home_back_color));
                mNeiFenProgress.setRingProgressColor(Color.parseColor("#1BBFB2"));
            }else{
                mNeiFenIv.setImageResource(R.drawable.pg_neifen_wrong);
                mNeifenScoreTv.setTextColor(getResources().getColor(R.color.wrong_color));
                mNeiFenProgress.setRingProgressColor(Color.parseColor("#FF6726"));
            }
        }else if(name.contains("淋巴系统")){
            mLinbaScoreTv.setText(dataBean.getScore());
            mLinbaProgress.setProgress((int)CalculateUtil.round(Double.parseDouble(dataBean.getScore().replace("%","")),0));
            if(Double.parseDouble(dataBean.getScore().replace("%",""))>=60){
                mLinbaIv.setImageResource(R.drawable.pg_linba);
                mLinbaScoreTv.setTextColor(getResources().getColor(R.color.home_back_color));
                mLinbaProgress.setRingProgressColor(Color.parseColor("#1BBFB2"));
            }else{
                mLinbaIv.setImageResource(R.drawable.pg_linba_wrong);
                mLinbaScoreTv.setTextColor(getResources().getColor(R.color.wrong_color));
                mLinbaProgress.setRingProgressColor(Color.parseColor("#FF6726"));
            }
        }else if(name.contains("呼吸系统")){
            mHuxiScoreTV.setText(dataBean.getScore());
            mHuxiProgress.setProgress((int)CalculateUtil.round(Double.parseDouble(dataBean.getScore().replace("%","")),0));
            if(Double.parseDouble(dataBean.getScore().replace("%",""))>=60){
                mHuxiIv.setImageResource(R.drawable.pg_huxi);
                mHuxiScoreTV.setTextColor(getResources().getColor(R.color.home_back_color));
                mHuxiProgress.setRingProgressColor(Color.parseColor("#1BBFB2"));
            }else{
                mHuxiIv.setImageResource(R.drawable.pg_huxi_wrong);
                mHuxiScoreTV.setTextColor(getResources().getColor(R.color.wrong_color));
                mHuxiProgress.setRingProgressColor(Color.parseColor("#FF6726"));
            }
        }else if(name.contains("心血管系统")){
            mXinXueScoreTv.setText(dataBean.getScore());
            mXinXueProgress.setProgress((int)CalculateUtil.round(Double.parseDouble(dataBean.getScore().replace("%","")),0));
            if(Double.parseDouble(dataBean.getScore().replace("%",""))>=60){
                mXinXueIv.setImageResource(R.drawable.pg_xinxue);
                mXinXueScoreTv.setTextColor(getResources().getColor(R.color.home_back_color));
                mXinXueProgress.setRingProgressColor(Color.parseColor("#1BBFB2"));
            }else{
                mXinXueIv.setImageResource(R.drawable.pg_xinxue_wrong);
                mXinXueScoreTv.setTextColor(getResources().getColor(R.color.wrong_color));
                mXinXueProgress.setRingProgressColor(Color.parseColor("#FF6726"));
            }
        }else if(name.contains("消化系统")){
            mXiaoHuaScoreTv.setText(dataBean.getScore());
            mXiaoHuaProgress.setProgress((int)CalculateUtil.round(Double.parseDouble(dataBean.getScore().replace("%","")),0));
            if(Double.parseDouble(dataBean.getScore().replace("%",""))>=60){
                mXiaoHuaIv.setImageResource(R.drawable.pg_xiaohua);
                mXiaoHuaScoreTv.setTextColor(getResources().getColor(R.color.home_back_color));
                mXiaoHuaProgress.setRingProgressColor(Color.parseColor("#1BBFB2"));
            }else{
                mXiaoHuaIv.setImageResource(R.drawable.pg_xiaohua_wrong);
                mXiaoHuaScoreTv.setTextColor(getResources().getColor(R.color.wrong_color));
                mXiaoHuaProgress.setRingProgressColor(Color.parseColor("#FF6726"));
            }
        }else if(name.contains("泌尿系统")){
            mMiliaoScoreTv.setText(dataBean.getScore());
            mMiliaoProgress.setProgress((int)CalculateUtil.round(Double.parseDouble(dataBean.getScore().replace("%","")),0));
            if(Double.parseDouble(dataBean.getScore().replace("%",""))>=60){
                mMiliaoIv.setImageResource(R.drawable.pg_miliao);
                mMiliaoScoreTv.setTextColor(getResources().getColor(R.color.home_back_color));
                mMiliaoProgress.setRingProgressColor(Color.parseColor("#1BBFB2"));
            }else{
                mMiliaoIv.setImageResource(R.drawable.pg_miliao_wrong);
                mMiliaoScoreTv.setTextColor(getResources().getColor(R.color.wrong_color));
                mMiliaoProgress.setRingProgressColor(Color.parseColor("#FF6726"));
            }
        }else if(name.contains("生殖系统")){
            mShengzhiScoreTv.setText(dataBean.getScore());
            mShengzhiProgress.setProgress((int)CalculateUtil.round(Double.parseDouble(dataBean.getScore().replace("%","")),0));
            if(Double.parseDouble(dataBean.getScore().replace("%",""))>=60){
                mShengzhiIv.setImageResource(R.drawable.pg_shengzhi);
                mShengzhiScoreTv.setTextColor(getResources().getColor(R.color.home_back_color));
                mShengzhiProgress.setRingProgressColor(Color.parseColor("#1BBFB2"));
            }else{
                mShengzhiIv.setImageResource(R.drawable.pg_shengzhi_wrong);
                mShengzhiScoreTv.setTextColor(getResources().getColor(R.color.wrong_color));
                mShengzhiProgress.setRingProgressColor(Color.parseColor("#FF6726"));
            }
        }else if(name.contains("肌肉系统")){
            mJiRouScoreTv.setText(dataBean.getScore());
            mJiRouProgress.setProgress((int)CalculateUtil.round(Double.parseDouble(dataBean.getScore().replace("%","")),0));
            if(Double.parseDouble(dataBean.getScore().replace("%",""))>=60){
                mJirouIv.setImageResource(R.drawable.pg_jirou);
                mJiRouScoreTv.setTextColor(getResources().getColor(R.color.home_back_color));
                mJiRouProgress.setRingProgressColor(Color.parseColor("#1BBFB2"));
            }else{
                mJirouIv.setImageResource(R.drawable.pg_jirou_wrong);
                mJiRouScoreTv.setTextColor(getResources().getColor(R.color.wrong_color));
                mJiRouProgress.setRingProgressColor(Color.parseColor("#FF6726"));
            }
        }else if(name.contains("骨骼系统")){
            mGugeScoreTv.setText(dataBean.getScore());
            mGugeProgress.setProgress((int)CalculateUtil.round(Double.parseDouble(dataBean.getScore().replace("%","")),0));
            if(Double.parseDouble(dataBean.getScore().replace("%",""))>=60){
                mGugeIv.setImageResource(R.drawable.pg_guge);
                mGugeScoreTv.setTextColor(getResources().getColor(R.color.home_back_color));
                mGugeProgress.setRingProgressColor(Color.parseColor("#1BBFB2"));
            }else{
                mGugeIv.setImageResource(R.drawable.pg_guge_wrong);
                mGugeScoreTv.setTextColor(getResources().getColor(R.color.wrong_color));
                mGugeProgress.setRingProgressColor(Color.parseColor("#FF6726"));
            }
        }else if(name.contains("染色体")){
            mRanseScoreTv.setText(dataBean.getScore());
            mRanSeProgress.setProgress((int)CalculateUtil.round(Double.parseDouble(dataBean.getScore().replace("%","")),0));
            if(Double.parseDouble(dataBean.getScore().replace("%",""))>=60){
                mRanseIv.setImageResource(R.drawable.pg_ranse);
                mRanseScoreTv.setTextColor(getResources().getColor(R.color.home_back_color));
                mRanSeProgress.setRingProgressColor(Color.parseColor("#1BBFB2"));
            }else{
                mRanseIv.setImageResource(R.drawable.pg_ranse_wrong);
                mRanseScoreTv.setTextColor(getResources().getColor(R.color.wrong_color));
                mRanSeProgress.setRingProgressColor(Color.parseColor("#FF6726"));
            }
        }
    }

    /**
     * Opens a bottom dialog listing the organs of the system whose name contains itemname, with
     * resourceId as the header icon. The list comes from the cached organDetailEntry, so the
     * result depends on whether the load has finished.
     */
    private void initDetailDialog(String itemname, int resourceId) {
        // Clearing first keeps organs from a previously opened system out of this dialog.
        mDetailList.clear();
        // data may not be loaded yet; show the dialog with an empty list then
        if (organDetailEntry != null) {
            // Only the first system whose name contains itemname contributes organs; the break
            // stops after that one, so a duplicate entry is never merged in.
            for (int i= 0; i< organDetailEntry.getData().size(); i++){
                OrganDetailEntry.DataBean dataBean = organDetailEntry.getData().get(i);
                if (dataBean.getName().contains(itemname)){
                    mDetailList.addAll(dataBean.getOrgans());
                    break;
                }
            }
        }

        // Touching outside or pressing back both close the dialog; nothing else holds a reference
        // to it.
        final Dialog confirmDialog = new Dialog(this, R.style.dialogStyle);
        confirmDialog.setCanceledOnTouchOutside(true);
        confirmDialog.setCancelable(true);
        Window window = confirmDialog.getWindow();
        // The window is pinned to the bottom and, with the MATCH_PARENT width set later, spans the
        // full screen width.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_share);
        // The header shows the icon and name passed in by the caller, not values from the
        // response, so it appears even when the organ list is empty.
        View view = View.inflate(this, R.layout.dialog_organ_detail, null);
        ImageView detailIv = view.findViewById(R.id.detail_iv);
        detailIv.setImageResource(resourceId);
        TextView detailTv = view.findViewById(R.id.detail_tv);
        detailTv.setText(itemname);
        RecyclerView detailRecyler = view.findViewById(R.id.detail_recyler);
        detailRecyler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // The adapter is handed mDetailList itself, so the rows shown are whatever that field
        // holds.
        detailRecyler.setAdapter(new CommonAdapter<OrganDetailEntry.DataBean.OrgansBean>(OrganPowerActivity.this,
                R.layout.item_organ_detail,mDetailList) {
            @Override
            protected void convert(ViewHolder holder, final OrganDetailEntry.DataBean.OrgansBean organsBean, int pos) {
                // Each row shows the organ's name and its English name side by side.
                TextView itemTv = holder.getView(R.id.item_tv);
                TextView itemEnglishTv = holder.getView(R.id.item_english_tv);
                itemTv.setText(organsBean.getName());
                itemEnglishTv.setText(organsBean.getNameEn());
                // Tapping a row opens OrganDetailActivity for that organ; the dialog itself stays
                // open.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The extras repeat this screen's context so the detail screen can pick
                        // the same user: groupId, the organ bean, and the otherId and partnerId
                        // extras, each defaulting to 0 when absent.
                        Intent intent = new Intent(mContext, OrganDetailActivity.class);
                        intent.putExtra("groupId", groupId);
                        intent.putExtra("data",organsBean);
                        intent.putExtra("otherId", getIntent().getIntExtra("otherId",0));
                        intent.putExtra("partnerId", getIntent().getIntExtra("partnerId",0));
                        startActivity(intent);
                    }
                });
            }
        });

        /*将自定义布局加入dialog*/
        window.setContentView(view);
        // The width and height are set after setContentView so they apply to the custom layout
        // rather than the dialog's default size.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        confirmDialog.show();
    }

    /**
     * Binds the twelve system views and wires each detail layout to its dialog. The resource ids
     * must exist in activity_organ_power, or the lookups and setOnClickListener calls fail.
     */
    private void initView() {
        // The top layout is treated as the image area under a translucent status bar with alpha 0,
        // and light mode gives dark status-bar icons over it.
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.top_layout));
        StatusBarUtil.setLightMode(this);
        mBrainProgress = findViewById(R.id.brain_progress);
        mGanGuanProgress = findViewById(R.id.ganguan_progress);
        mNeiFenProgress = findViewById(R.id.neifen_progress);
        mLinbaProgress = findViewById(R.id.linba_progress);
        mHuxiProgress = findViewById(R.id.huxi_progress);
        mXinXueProgress = findViewById(R.id.xinxue_progress);
        mXiaoHuaProgress = findViewById(R.id.xiaohua_progress);
        mMiliaoProgress = findViewById(R.id.miliao_progress);
        mShengzhiProgress = findViewById(R.id.shengzhi_progress);
        mJiRouProgress = findViewById(R.id.jirou_progress);
        mRanSeProgress = findViewById(R.id.ranse_progress);
        mGugeProgress = findViewById(R.id.guge_progress);

        mBrainIv = findViewById(R.id.brain_iv);
        mGanguanIv = findViewById(R.id.ganguan_iv);
        mNeiFenIv = findViewById(R.id.neifen_iv);
        mLinbaIv = findViewById(R.id.linba_iv);
        mHuxiIv = findViewById(R.id.huxi_iv);
        mXinXueIv = findViewById(R.id.xinxue_iv);
        mXiaoHuaIv = findViewById(R.id.xiaohua_iv);
        mMiliaoIv = findViewById(R.id.miliao_iv);
        mShengzhiIv = findViewById(R.id.shengzhi_iv);
        mJirouIv = findViewById(R.id.jirou_iv);
        mRanseIv = findViewById(R.id.sranse_iv);
        mGugeIv = findViewById(R.id.guge_iv);

        mBrainScoreTv = findViewById(R.id.brain_score_tv);
        mGanguanScoreTv = findViewById(R.id.ganguan_score_tv);
        mNeifenScoreTv = findViewById(R.id.neifen_score_tv);
        mLinbaScoreTv = findViewById(R.id.linba_score_tv);
        mHuxiScoreTV = findViewById(R.id.huxi_score_tv);
        mXinXueScoreTv = findViewById(R.id.xinxue_score_tv);
        mXiaoHuaScoreTv = findViewById(R.id.xiaohua_score_tv);
        mMiliaoScoreTv = findViewById(R.id.miliao_score_tv);
        mShengzhiScoreTv = findViewById(R.id.shengzhi_score_tv);
        mJiRouScoreTv = findViewById(R.id.jirou_score_tv);
        mRanseScoreTv = findViewById(R.id.ranse_score_tv);
        mGugeScoreTv = findViewById(R.id.guge_score_tv);

        // Each tap handler passes the same name string that refreshUI tests and that system's
        // normal icon, so the dialog finds the matching entry and always shows the normal icon,
        // whatever the score.
        findViewById(R.id.brain_detail_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDetailDialog("脑神经系统",R.drawable.pg_brain);
            }
        });
        findViewById(R.id.ganguan_detail_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDetailDialog("感官系统",R.drawable.pg_ganguan);
            }
        });
        findViewById(R.id.xiaohua_detail_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDetailDialog("消化系统",R.drawable.pg_xiaohua);
            }
        });
        findViewById(R.id.neifenmi_detail_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDetailDialog("内分泌系统",R.drawable.pg_neifen);
            }
        });
        findViewById(R.id.linba_detail_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDetailDialog("淋巴系统",R.drawable.pg_linba);
            }
        });
        findViewById(R.id.huxi_detail_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDetailDialog("呼吸系统",R.drawable.pg_huxi);
            }
        });
        findViewById(R.id.xinxue_detail_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDetailDialog("心血管系统",R.drawable.pg_xinxue);
            }
        });
        findViewById(R.id.miliao_detail_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDetailDialog("泌尿系统",R.drawable.pg_miliao);
            }
        });
        findViewById(R.id.shengzhi_detail_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDetailDialog("生殖系统",R.drawable.pg_shengzhi);
            }
        });
        findViewById(R.id.jirou_detail_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDetailDialog("肌肉系统",R.drawable.pg_jirou);
            }
        });
        findViewById(R.id.guge_detail_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDetailDialog("骨骼系统",R.drawable.pg_guge);
            }
        });
        findViewById(R.id.ranse_detail_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDetailDialog("染色体",R.drawable.pg_ranse);
            }
        });

    }

    /**
     * Unsubscribing after super.onDestroy stops any pending response from updating views or
     * showing a toast once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bodyDataSubscription.unsubscribe();
    }
}
