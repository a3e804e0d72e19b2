/*
 * Fetches the signed-in user's own health test history and lists it as a vertical timeline.
 * onCreateView builds the views and the adapter first. onActivityCreated then starts the request,
 * and its main-thread callback refills mList, the same list the adapter was built on, and shows or
 * hides the no-data layout. Tapping a row's button opens HealthResultActivity with that record's
 * stored result.
 */
package com.brivitia.anssyhealthring.view.report.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseFragment;
import com.brivitia.anssyhealthring.entry.HealthReportHistEntry;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.brivitia.anssyhealthring.view.healthtest.result.HealthResultActivity;
import com.google.gson.Gson;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Shows the history of the user's own health tests ("自我检测" tab), in server order.
 */
public class ReportMyFrag extends BaseFragment {
    /**
     * commonAdapter holds this same list, so updates must change it in place and never assign a
     * new list.
     */
    private List<HealthReportHistEntry.DataBean> mList = new ArrayList<>();
    /**
     * Shown only when the server reports success with an empty or missing list.
     */
    private LinearLayout mNoDataLayout;
    private CommonAdapter<HealthReportHistEntry.DataBean> commonAdapter;

    /**
     * Returns a new fragment on each call; no instance is shared.
     */
    public static ReportMyFrag getInstance() {
        return new ReportMyFrag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_report_my, container, false);
        initView(view);
        return view;
    }

    /**
     * 自我检测历史记录
     */
    private void getMyHealthHistory() {
        // The user id is read from shared preferences under "userId". The identity map passes the
        // body through unchanged. The request runs on an IO thread and the result is delivered on
        // the main thread, where views may be touched.
        mService.getUserHealthHistory(SharedPreferenceUtils.getInt(mContext, "userId")).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody body) {
                return body;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody body) {
                        try {
                            // string() consumes the whole body, so it can be read only once.
                            String json = body.string();
                            // A body that fails this JSON check is ignored, and the list and
                            // no-data layout stay as they were.
                            if (Utils.isGoodJson(json)) {
                                Gson gson = new Gson();
                                HealthReportHistEntry healthReportHistEntry = gson.fromJson(json, HealthReportHistEntry.class);
                                // Code 0 means success; any other code shows the server's message
                                // as a toast and keeps the current rows.
                                if (healthReportHistEntry.getCode() == 0) {
                                    if (healthReportHistEntry.getData() != null && healthReportHistEntry.getData().size() > 0) {
                                        // Clearing first replaces the rows instead of appending,
                                        // so a repeated fetch does not duplicate records.
                                        mList.clear();
                                        mList.addAll(healthReportHistEntry.getData());
                                        commonAdapter.notifyDataSetChanged();
                                        mNoDataLayout.setVisibility(View.GONE);
                                    } else {
                                        // A null or empty data list clears old rows and shows the
                                        // no-data layout.
                                        mList.clear();
                                        commonAdapter.notifyDataSetChanged();
                                        mNoDataLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    ToastUtils.showShortToast(mContext, healthReportHistEntry.getMsg());
                                }
                            }
                        } catch (IOException e) {
                            // A failed read is only logged and the screen is left unchanged.
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Request failures end here and are only logged, leaving the list as it
                        // was.
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so commonAdapter and mNoDataLayout already exist when the
        // response arrives.
        getMyHealthHistory();
    }

    private void initView(View view) {
        mNoDataLayout = view.findViewById(R.id.no_data_layout);
        RecyclerView mRecyclerView = view.findViewById(R.id.report_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        commonAdapter = new CommonAdapter<HealthReportHistEntry.DataBean>(mContext, R.layout.item_check_history, mList) {
            @Override
            protected void convert(ViewHolder holder, final HealthReportHistEntry.DataBean dataBean, int position) {
                ImageView item_check_iv = holder.getView(R.id.check_iv);
                // The last row hides its connecting line so the timeline ends there: with 3
                // records, rows 0 and 1 show it and row 2 hides it. Both branches set visibility
                // because RecyclerView reuses row views, and a reused view would keep the previous
                // row's state.
                if (position == mList.size() - 1) {
                    holder.getView(R.id.vertical_line).setVisibility(View.INVISIBLE);
                } else {
                    holder.getView(R.id.vertical_line).setVisibility(View.VISIBLE);
                }
                // Only the first row gets the checked marker and all others get the unchecked one.
                if (position == 0) {
                    item_check_iv.setImageResource(R.drawable.pg_check);
                } else {
                    item_check_iv.setImageResource(R.drawable.pg_uncheck);
                }

                TextView username_tv = holder.getView(R.id.username_tv);
                TextView time_tv = holder.getView(R.id.time_tv);
                TextView score_tv = holder.getView(R.id.score_tv);

                username_tv.setText(dataBean.getUserName());
                time_tv.setText(dataBean.getCreateDate());
                // String.valueOf makes setText treat the index as text. If the index were an int
                // passed raw, setText would look it up as a string resource id.
                score_tv.setText(String.valueOf(dataBean.getHealthIndex()));

                // The listener is set again on every bind and captures this row's dataBean, so a
                // reused view opens the record it now shows.
                holder.getView(R.id.watch_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the result screen in "watch" mode with group id "22", the record's
                        // creation date and its stored health info. The other-people tab sends
                        // "23" and a partnerId instead.
                        Intent i = new Intent(mContext, HealthResultActivity.class);
                        i.putExtra("type", "watch");
                        i.putExtra("groupId", "22");
                        i.putExtra("time", dataBean.getCreateDate());
                        i.putExtra("data", dataBean.getHealthInfo());
                        startActivity(i);
                    }
                });
            }
        };
        mRecyclerView.setAdapter(commonAdapter);
    }
}
