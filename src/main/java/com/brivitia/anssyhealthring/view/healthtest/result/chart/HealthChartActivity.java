/*
 * Fetches one user's score history for a body organ from the server and shows each returned item
 * as a bar chart in a vertical list, one row per item. onCreate reads the intent extras, builds
 * the views and adapter, picks the user id, then calls getOrganChart. The response is parsed on
 * the main thread into BarTestEntry rows held in mList, the list the adapter reads, and
 * notifyDataSetChanged redraws them. Picking 10, 20 or 30 in the count dialog stores the new
 * count, updates the label and requests again with the same user id.
 */
package com.brivitia.anssyhealthring.view.healthtest.result.chart;

import android.annotation.SuppressLint;
import android.os.Bundle;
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
import com.brivitia.anssyhealthring.entry.BarTestEntry;
import com.brivitia.anssyhealthring.entry.OrganChartEntry;
import com.brivitia.anssyhealthring.selfview.BarChartView;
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

public class HealthChartActivity extends BaseActivity{

    /**
     * Read once from the "organName" extra; sent as bodyOrganName and used in the page title.
     */
    private String organName;
    private TextView mCountTv;

    /**
     * How many recent results to request; the count dialog only ever sets 10, 20 or 30.
     */
    private int count = 10; //默认10
    /**
     * Chosen once in onCreate and reused by every later request from the count dialog.
     */
    private int userId;
    private CommonAdapter<BarTestEntry> commonAdapter;
    /**
     * The adapter holds this same list, so results are cleared and refilled in place rather than
     * replaced by a new list.
     */
    private List<BarTestEntry> mList = new ArrayList<>();
    private KProgressHUD kProgressHUD;
    /**
     * Holds only the most recent request; each new request overwrites it before onDestroy
     * unsubscribes.
     */
    private Subscription chartSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_chart);
        organName = getIntent().getStringExtra("organName");
        // Must run before getOrganChart, because the response handler calls notifyDataSetChanged
        // on the adapter built here.
        initView();
        String groupId = getIntent().getStringExtra("groupId");
        // A groupId of "24" means the scores belong to the user passed in the "otherId" extra (0
        // if absent); any other group uses the "userId" saved in preferences.
        if(groupId.equals("24")){
            userId = getIntent().getIntExtra("otherId",0);
        }else{
            userId = SharedPreferenceUtils.getInt(mContext,"userId");
        }

        getOrganChart(userId);
    }

    private void getOrganChart(int userId){
        // No loading dialog is created while finishing; kProgressHUD then keeps whatever it held
        // before.
        if(!isFinishing()){
            kProgressHUD = DialogBuild.
                    getBuild().
                    createCommonLoadDialog(this,"正在查询");
        }
        Map<String,String> map = new HashMap<>();
        map.put("bodyOrganName",organName);
        // The request carries the count as text, e.g. 20 becomes "20".
        map.put("count",String.valueOf(count));
        map.put("userId",String.valueOf(userId));
        // Only group "23" sends a partnerId, taken from the "partnerId" extra with 0 as default.
        if(getIntent().getStringExtra("groupId").equals("23")){
            map.put("partnerId",String.valueOf(getIntent().getIntExtra("partnerId",0)));
        }
        chartSubscription = mService.getBodyDataScoreChart(map)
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
                        if(kProgressHUD != null){kProgressHUD.dismiss();}
                        try {
                            // Reads the whole body; if reading fails the IOException is caught
                            // below and the list stays as it was.
                            String str = responseBody.string();
                            // A body that is not valid JSON is dropped without any message.
                            if(Utils.isGoodJson(str)){
                                Gson gson = new Gson();
                                OrganChartEntry organChartEntry = gson.fromJson(str, OrganChartEntry.class);
                                // Code 0 means success; any other code shows the server's msg as a
                                // toast.
                                if(organChartEntry.getCode() == 0){
                                    // A null or empty organScores keeps the previously shown
                                    // charts instead of clearing them.
                                    if(organChartEntry.getData().getOrganScores() != null && organChartEntry.getData().getOrganScores().size() > 0){
                                        mList.clear();
                                        // Each item becomes one row: its name is the title, and
                                        // its scoreList becomes parallel x labels and y scores in
                                        // the same order.
                                        for(int i = 0; i < organChartEntry.getData().getOrganScores().size(); i++){
                                            OrganChartEntry.DataBean.OrganScoresBean organScoresBean = organChartEntry.getData().getOrganScores().get(i);
                                            BarTestEntry barTestEntry = new BarTestEntry();
                                            barTestEntry.setTitle(organScoresBean.getName());
                                            List<String> xList = new ArrayList<>();
                                            List<Integer> yList = new ArrayList<>();
                                            List<OrganChartEntry.DataBean.OrganScoresBean.ScoreListBean> scoreListBeans = organScoresBean.getScoreList();
                                            for(int j = 0; j < scoreListBeans.size(); j++){
                                                OrganChartEntry.DataBean.OrganScoresBean.ScoreListBean scoreListBean = scoreListBeans.get(j);
                                                // Keeps only the text before the first space, so a
                                                // check date written as date, space, time shows just
                                                // the date; a value with no space is kept whole.
                                                xList.add(scoreListBean.getCheckDate().split(" ")[0]);
                                                yList.add(scoreListBean.getScore());
                                            }
                                            barTestEntry.setxList(xList);
                                            barTestEntry.setyList(yList);
                                            mList.add(barTestEntry);
                                        }
                                        commonAdapter.notifyDataSetChanged();
                                    }
                                }else{
                                    ToastUtils.showShortToast(mContext,organChartEntry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if(kProgressHUD != null){kProgressHUD.dismiss();}
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Each option sets count, closes the dialog, rewrites the label from the new count and calls
     * getOrganChart again with the stored userId.
     */
    private void createCountDialog(){
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        if (!isFinishing()) {
            alertDialog.show();
        }
        @SuppressLint("InflateParams") View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_health_select_count,null);
        alertDialog.setContentView(view);
        view.findViewById(R.id.ten_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count = 10;
                alertDialog.dismiss();
                mCountTv.setText("最近"+count+"次");
                getOrganChart(userId);
            }
        });
        view.findViewById(R.id.twenty_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count = 20;
                alertDialog.dismiss();
                mCountTv.setText("最近"+count+"次");
                getOrganChart(userId);
            }
        });
        view.findViewById(R.id.thirty_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count = 30;
                alertDialog.dismiss();
                mCountTv.setText("最近"+count+"次");
                getOrganChart(userId);
            }
        });

        // Window styling is applied after show and setContentView, once the dialog window exists.
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Width is the screen width minus 100dp; for example, a 1080px screen where dip2px returns
        // 300 gives a 780px dialog.
        params.width = getResources().getDisplayMetrics().widthPixels - Utils.dip2px(100,mContext);
        alertDialog.getWindow().setAttributes(params);
    }

    private void initView(){
        TextView top_tv = findViewById(R.id.top_tv);
        top_tv.setText(organName+"趋势图");
        mCountTv = findViewById(R.id.count_tv);
        StatusBarUtil.setTranslucentForImageView(this,0,findViewById(R.id.back_iv));

        RecyclerView chart_recycler = findViewById(R.id.chart_recycler);
        chart_recycler.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        // Binds every row to mList; convert puts the title in organ_name and passes the row's x
        // and y lists to the BarChartView.
        commonAdapter = new CommonAdapter<BarTestEntry>(this,R.layout.item_organ_chart,mList){
            @Override
            protected void convert(ViewHolder holder, BarTestEntry barTestEntry, int position) {
                TextView organName = holder.getView(R.id.organ_name);
                organName.setText(barTestEntry.getTitle());
                BarChartView barChartView = holder.getView(R.id.chart_view);
                barChartView.setChartData(barTestEntry.getxList(),barTestEntry.getyList(),false,"");
            }
        };
        chart_recycler.setAdapter(commonAdapter);

        // Tapping the count label opens the dialog for choosing 10, 20 or 30 results.
        findViewById(R.id.count_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createCountDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending request so its callbacks no longer update this activity's views after
        // it is destroyed.
        chartSubscription.unsubscribe();
    }
}
