/*
 * Shows one organ passed in as a serialized bean under the "data" extra: its name, English name
 * and a list of its anatomy parts, each with a last and a current score. onCreate first wires the
 * views and builds the adapter over mList, then fills the score-to-colour table, then copies the
 * bean's parts into mList and notifies the adapter, so rows are bound after the table is filled.
 * Tapping a part's name opens OrganTransActivity and tapping the history area opens
 * HealthChartActivity; both forward the groupId, otherId and partnerId extras this screen was
 * started with.
 */
package com.brivitia.anssyhealthring.view.healthtest.result;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.OrganDetailEntry;
import com.brivitia.anssyhealthring.selfview.CanScrollRecyclerView;
import com.brivitia.anssyhealthring.selfview.CircleView;
import com.brivitia.anssyhealthring.view.healthtest.result.chart.HealthChartActivity;
import com.jaeger.library.StatusBarUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganDetailActivity extends BaseActivity {
    /**
     * Maps a score to the hex colour of its circle; only scores 0 to 6 have entries, and 0 and 1
     * share one colour.
     */
    private Map<Integer, String> mColorMap = new HashMap<>();
    /**
     * Backing list of commonAdapter; initData fills this same instance in place, because the
     * adapter was built around it.
     */
    private List<OrganDetailEntry.DataBean.OrgansBean.AnatomysBean> mList = new ArrayList<>();
    private CommonAdapter<OrganDetailEntry.DataBean.OrgansBean.AnatomysBean> commonAdapter;
    private OrganDetailEntry.DataBean.OrgansBean organsBean;
    private TextView mOrganTv, mOrganEnTv;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organ_detail);
        // May be null if the extra is absent; initData then leaves the header texts and the list
        // empty.
        organsBean = (OrganDetailEntry.DataBean.OrgansBean) getIntent().getSerializableExtra("data");
        // initView must run first, because initData writes to mOrganTv, mOrganEnTv and
        // commonAdapter, which initView assigns.
        initView();
        initMapData();
        initData();
    }

    private void initMapData() {
        mColorMap.put(0, "#FAA608");
        mColorMap.put(1, "#FAA608");
        mColorMap.put(2, "#FC8E18");
        mColorMap.put(3, "#FD7227");
        mColorMap.put(4, "#FF5A36");
        mColorMap.put(5, "#EB2F2F");
        mColorMap.put(6, "#850000");
    }

    private void initData() {
        if (organsBean != null) {
            mOrganTv.setText(organsBean.getName());
            mOrganEnTv.setText(organsBean.getNameEn());
            // Appends rather than replaces, so the list matches the bean's parts only because
            // onCreate calls this once on an empty list.
            mList.addAll(organsBean.getAnatomys());
            commonAdapter.notifyDataSetChanged();
        }


    }

    private void initView() {
        mOrganTv = findViewById(R.id.organ_tv);
        mOrganEnTv = findViewById(R.id.organ_eng_tv);
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.back_iv));
        CanScrollRecyclerView mRecyclerView = findViewById(R.id.detail_recyler);
        // Vertical scrolling is switched off in the layout manager, so the list itself does not
        // scroll.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;

            }
        });
        mRecyclerView.setAdapter(commonAdapter = new CommonAdapter<OrganDetailEntry.DataBean.OrgansBean.AnatomysBean>(this, R.layout.item_child_organ_detail, mList) {
            @Override
            protected void convert(ViewHolder holder, final OrganDetailEntry.DataBean.OrgansBean.AnatomysBean anatomysBean, int position) {
                CircleView lastCount = holder.getView(R.id.last_count); //上次分数
                CircleView thisCount = holder.getView(R.id.this_count);
                TextView nameTv = holder.getView(R.id.organ_name); //名称
                ImageView upOrdownIv = holder.getView(R.id.change_iv); //升降状态
                // The arrow follows the sign of score minus last score: for last 3 and current 5
                // the difference is 2 and the up icon is shown, and equal scores show the
                // unchanged icon.
                if (anatomysBean.getScore() - anatomysBean.getLastScore() > 0) {
                    upOrdownIv.setImageResource(R.drawable.pg_detail_up);

                } else if (anatomysBean.getScore() - anatomysBean.getLastScore() < 0) {
                    upOrdownIv.setImageResource(R.drawable.pg_detail_down);

                } else if (anatomysBean.getScore() - anatomysBean.getLastScore() == 0) {
                    upOrdownIv.setImageResource(R.drawable.pg_not_change);
                }

                // Each circle's colour is looked up by its own score, e.g. a last score of 4 gives
                // "#FF5A36".
                lastCount.setmCurrentColor(Color.parseColor(mColorMap.get(anatomysBean.getLastScore())));

                lastCount.setText(String.valueOf(anatomysBean.getLastScore()));
                thisCount.setmCurrentColor(Color.parseColor(mColorMap.get(anatomysBean.getScore())));

                thisCount.setText(String.valueOf(anatomysBean.getScore()));


                TextView numberTv = holder.getView(R.id.number_tv);
                // Rows are numbered from 1, and even positions (rows 1, 3, 5 as shown) get
                // back_color while odd ones are white, giving alternating stripes.
                numberTv.setText(String.valueOf(position + 1));
                if (position % 2 == 0) {
                    holder.getConvertView().setBackgroundColor(getResources().getColor(R.color.back_color));
                } else {
                    holder.getConvertView().setBackgroundColor(getResources().getColor(R.color.white));
                }

                nameTv.setText(anatomysBean.getName());

                // The listener is set again on every bind, so a recycled holder opens the part it
                // currently shows.
                holder.getView(R.id.organ_name_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, OrganTransActivity.class);
                        intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
                        intent.putExtra("organName", anatomysBean.getName());
                        // A missing int extra is forwarded as 0.
                        intent.putExtra("otherId", getIntent().getIntExtra("otherId", 0));
                        intent.putExtra("partnerId", getIntent().getIntExtra("partnerId", 0));
                        startActivity(intent);


                    }
                });
            }
        });

        // The history card is hidden only when groupId is "23"; every other value keeps it.
        if (getIntent().getStringExtra("groupId").equals("23")) {
            findViewById(R.id.his_card).setVisibility(View.GONE);


        }

        findViewById(R.id.history_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HealthChartActivity.class);
                intent.putExtra("organName", organsBean.getName());
                intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
                intent.putExtra("otherId", getIntent().getIntExtra("otherId", 0));
                intent.putExtra("partnerId", getIntent().getIntExtra("partnerId", 0));
                startActivity(intent);

            }
        });
    }
}
