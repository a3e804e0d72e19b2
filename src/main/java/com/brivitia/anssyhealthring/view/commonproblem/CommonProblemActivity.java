/*
 * FAQ screen that loads the question list from the server into a RecyclerView. Tapping a row
 * fetches that question's detail and shows it in a dialog. Both calls go through the inherited
 * request, which is given the call, a loading label and a callback that takes a JSONObject. mList
 * backs the adapter and is filled in place.
 */
package com.brivitia.anssyhealthring.view.commonproblem;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.jaeger.library.StatusBarUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;


import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 常见问题: 问题列表, 点击查看解答
 */
public class CommonProblemActivity extends BaseActivity {
    /**
     * The adapter shares this list by reference, so it must be changed in place and never
     * reassigned.
     */
    private List<JSONObject> mList = new ArrayList<>();
    private CommonAdapter<JSONObject> commonAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_problem);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("常见问题");
        RecyclerView recyclerView = findViewById(R.id.problem_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The platform's simple_list_item_1 layout supplies the single text1 TextView bound below.
        commonAdapter = new CommonAdapter<JSONObject>(this, android.R.layout.simple_list_item_1, mList) {
            @Override
            protected void convert(ViewHolder holder, final JSONObject question, int position) {
                TextView textView = holder.getView(android.R.id.text1);
                textView.setText(question.optString("title"));
                // The listener is set again on every bind so that a recycled row opens the
                // question it now shows.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // optInt gives 0 when the id is missing.
                        getQuestionDetail(question.optInt("id"));
                    }
                });
            }
        };
        recyclerView.setAdapter(commonAdapter);
        request(mService.getQuestionList(), "正在查询", new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                JSONArray data = jsonObject.optJSONArray("data");
                // Cleared before filling, so a repeated response replaces the list instead of
                // appending to it.
                mList.clear();
                // A missing data array leaves the list empty.
                for (int i = 0; data != null && i < data.length(); i++) {
                    mList.add(data.optJSONObject(i));
                }
                // A full refresh, since the whole list has been replaced.
                commonAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getQuestionDetail(int id) {
        request(mService.getQuestionDetail(id), "正在查询", new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                // The dialog is skipped when the response has no data or the activity is
                // finishing, because a dialog cannot be shown on a finishing activity.
                if (data != null && !isFinishing()) {
                    new AlertDialog.Builder(mContext).setTitle(data.optString("title"))
                            .setMessage(data.optString("content"))
                            .setPositiveButton("确定", null)
                            .show();
                }
            }
        });
    }
}
