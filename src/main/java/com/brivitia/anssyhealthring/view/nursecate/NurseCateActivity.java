/*
 * Loads the body-care categories into a row of radio buttons and lists the methods of whichever
 * category is checked. Tapping a method shows its full text in a dialog. Control runs from
 * getNurseType, which builds the buttons and checks the first one. The check listener then calls
 * getNurseTypeList with that button's tag, which refills mList, and a row click calls
 * getNurseDetail. Each button's tag holds its category id as an Integer, and the list handler
 * compares against that tag.
 */
package com.brivitia.anssyhealthring.view.nursecate;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.utils.Utils;
import com.jaeger.library.StatusBarUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;


import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 调理身体: 调理分类, 分类下的调理方法, 点击查看详情
 */
public class NurseCateActivity extends BaseActivity {
    /**
     * Backs the adapter, so it is cleared and refilled in place and never replaced, because the
     * adapter holds this same list.
     */
    private List<JSONObject> mList = new ArrayList<>();
    private CommonAdapter<JSONObject> commonAdapter;
    private RadioGroup mTypeGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurse_cate);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        initView();
        getNurseType();
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("调理身体");
        mTypeGroup = findViewById(R.id.type_group);
        mTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every button built in getNurseType has an Integer tag, so this cast holds for
                // each of them.
                getNurseTypeList((Integer) group.findViewById(checkedId).getTag());
            }
        });
        RecyclerView recyclerView = findViewById(R.id.nurse_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Uses the platform two-line item layout: text1 gets the title and text2 the intro.
        commonAdapter = new CommonAdapter<JSONObject>(this, android.R.layout.simple_list_item_2, mList) {
            @Override
            protected void convert(ViewHolder holder, final JSONObject nurse, int position) {
                TextView titleTv = holder.getView(android.R.id.text1);
                titleTv.setText(nurse.optString("title"));
                TextView introTv = holder.getView(android.R.id.text2);
                introTv.setText(nurse.optString("intro"));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // optInt gives 0 when the item has no id.
                        getNurseDetail(nurse.optInt("id"));
                    }
                });
            }
        };
        recyclerView.setAdapter(commonAdapter);
    }

    private void getNurseType() {
        request(mService.getNurseType(), "正在查询", new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                JSONArray data = jsonObject.optJSONArray("data");
                // Clears the buttons from any earlier load so categories are not added twice.
                mTypeGroup.removeAllViews();
                for (int i = 0; data != null && i < data.length(); i++) {
                    RadioButton radioButton = new RadioButton(mContext);
                    radioButton.setText(data.optJSONObject(i).optString("name"));
                    radioButton.setTag(data.optJSONObject(i).optInt("id"));
                    // RadioGroup gives each added button a generated id, and check() and
                    // getCheckedRadioButtonId() depend on it. The right padding spaces the buttons
                    // 16dp apart.
                    radioButton.setPadding(0, 0, Utils.dip2px(16, mContext), 0);
                    mTypeGroup.addView(radioButton);
                }
                // With no categories, nothing is checked and the list stays empty.
                if (mTypeGroup.getChildCount() > 0) {
                    mTypeGroup.check(mTypeGroup.getChildAt(0).getId());
                }
            }
        });
    }

    private void getNurseTypeList(final int typeId) {
        request(mService.getNurseTypeList(typeId), "正在查询", new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                // 先发的请求可能后返回(check 会让选中监听触发两次), 只显示当前选中分类的结果
                if (!mTypeGroup.findViewById(mTypeGroup.getCheckedRadioButtonId()).getTag().equals(typeId)) {
                    return;
                }
                // Both sides of the equals above are Integer, so ids are compared by value. For
                // example, a late reply for category 3 while category 5 is checked is dropped.
                JSONArray data = jsonObject.optJSONArray("data");
                mList.clear();
                for (int i = 0; data != null && i < data.length(); i++) {
                    mList.add(data.optJSONObject(i));
                }
                commonAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getNurseDetail(int id) {
        request(mService.getNurseDetail(id), "正在查询", new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                // The reply arrives after the request, so the dialog is skipped if the activity is
                // finishing by then.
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
