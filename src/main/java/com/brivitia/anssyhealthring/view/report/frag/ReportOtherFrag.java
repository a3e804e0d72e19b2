/*
 * Fetches the history of health tests the user ran on other people and lists them as a vertical
 * timeline, using the same frag_report_my and item_check_history layouts as the own-test tab.
 * onCreateView builds the views and adapter first. onActivityCreated then posts the request, with
 * the user id in a string map. The main-thread callback refills mList in place and shows or hides
 * the no-data layout. Each row shows the partner's name and opens HealthResultActivity with that
 * record's partner id and stored result.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 大众检测历史记录
 */
public class ReportOtherFrag extends BaseFragment {
    /**
     * The adapter is built on this exact list, so the response handler clears and refills it
     * instead of replacing it.
     */
    private List<HealthReportHistEntry.DataBean> mList = new ArrayList<>();
    /**
     * Becomes visible only after a successful response with no records.
     */
    private LinearLayout mNoDataLayout;
    private CommonAdapter<HealthReportHistEntry.DataBean> commonAdapter;

    /**
     * Each call creates a separate fragment.
     */
    public static ReportOtherFrag getInstance() {
        return new ReportOtherFrag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_report_my, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after onCreateView, so the adapter and no-data layout that the callback touches
        // are already set.
        getOtherHealthHistory();

    }

    /**
     * 大众检测历史纪录
     */
    private void getOtherHealthHistory() {
        Map<String,String> map = new HashMap<>();
        // The user id from shared preferences is sent as a decimal string under the key "userId".
        map.put("userId", String.valueOf(SharedPreferenceUtils.getInt(mContext, "userId")));

        // The identity map leaves the body untouched. The request runs on an IO thread and the
        // result is delivered on the main thread so the views can be updated.
        mService.getPartnerHealthHistory(map).map(new Func1<ResponseBody, ResponseBody>() {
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
                            // The body can be consumed only once, so its text is read here a
                            // single time.
                            String json = body.string();
                            // If the text fails the JSON check, nothing changes on screen.
                            if (Utils.isGoodJson(json)) {
                                Gson gson = new Gson();
                                HealthReportHistEntry healthReportHistEntry = gson.fromJson(json, HealthReportHistEntry.class);
                                // Any nonzero code is treated as failure: its message is shown as
                                // a short toast and the existing rows stay.
                                if (healthReportHistEntry.getCode() == 0) {
                                    if (healthReportHistEntry.getData() != null && healthReportHistEntry.getData().size() > 0) {
                                        // Clear before addAll so a second fetch replaces the old
                                        // records instead of doubling them.
                                        mList.clear();
                                        mList.addAll(healthReportHistEntry.getData());
                                        commonAdapter.notifyDataSetChanged();
                                        mNoDataLayout.setVisibility(View.GONE);

                                    } else {
                                        // A missing or empty list removes old rows and shows the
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
                            // A body read error is only logged.
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors from the request are logged without touching the list or the
                        // no-data layout.
                        throwable.printStackTrace();
                    }
                });
    }

    private void initView(View view) {
        mNoDataLayout = view.findViewById(R.id.no_data_layout);
        RecyclerView mRecyclerView = view.findViewById(R.id.report_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // mList is passed by reference, so refilling it and calling notifyDataSetChanged is enough
        // to redraw.
        commonAdapter = new CommonAdapter<HealthReportHistEntry.DataBean>(mContext, R.layout.item_check_history, mList) {
            @Override
            protected void convert(ViewHolder holder, final HealthReportHistEntry.DataBean dataBean, int position) {
                ImageView item_check_iv = holder.getView(R.id.check_iv);
                // Only the final row hides its vertical connector: with 2 records, row 0 keeps it
                // and row 1 hides it. Both states are set because recycled views keep old
                // settings.
                if (position == mList.size() - 1) {
                    holder.getView(R.id.vertical_line).setVisibility(View.INVISIBLE);
                } else {
                    holder.getView(R.id.vertical_line).setVisibility(View.VISIBLE);
                }
                // Row 0 shows the checked marker and every other row the unchecked one.
                if (position == 0) {
                    item_check_iv.setImageResource(R.drawable.pg_check);
                } else {
                    item_check_iv.setImageResource(R.drawable.pg_uncheck);
                }

                TextView username_tv = holder.getView(R.id.username_tv);
                TextView time_tv = holder.getView(R.id.time_tv);
                TextView score_tv = holder.getView(R.id.score_tv);

                // This tab shows the partner's name, where the own-test tab shows the user's name.
                username_tv.setText(dataBean.getPartnerName());
                time_tv.setText(dataBean.getCreateDate());
                // String.valueOf makes setText treat the index as text. If the index were an int
                // passed raw, setText would read it as a resource id.
                score_tv.setText(String.valueOf(dataBean.getHealthIndex()));

                // The listener is set again on each bind and captures this row's dataBean, so it
                // always opens the record currently shown.
                holder.getView(R.id.watch_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(mContext, HealthResultActivity.class);
                        i.putExtra("type", "watch");
                        // Group id "23" together with partnerId tells the result screen which
                        // person the record belongs to; the own-test tab sends "22" and no partner
                        // id.
                        i.putExtra("groupId", "23");
                        i.putExtra("partnerId", dataBean.getPartnerId());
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
