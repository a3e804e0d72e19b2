/*
 * Manages the current user's list of other people and starts a face check for one of them.
 * getPartnerList fetches the list for the stored userId, optionally filtered by the search text,
 * and reruns after every add, update or delete. One inline form serves both adding and editing.
 * fillForm loads a person into it and sets mEditId, and commitPartner sends either an update or an
 * add depending on that field. Each row's buttons open the form, start FaceLivenessExpActivity for
 * that person, or ask to delete them.
 */
package com.brivitia.anssyhealthring.view.othercheck;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.view.faceview.FaceLivenessExpActivity;
import com.jaeger.library.StatusBarUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import org.json.JSONArray;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 查询他人: 成员列表(按姓名搜索), 添加、修改、删除成员, 为成员开始面诊检测(groupId "23")
 */
public class OtherCheckActivity extends BaseActivity {
    /**
     * Shared with the adapter and refilled in place by getPartnerList.
     */
    private List<JSONObject> mList = new ArrayList<>();
    private CommonAdapter<JSONObject> commonAdapter;
    private EditText mSearchEt, mNickEt, mBirthEt, mMobileEt, mHeightEt, mWeightEt;
    private View mAddLayout;
    // 正在修改的成员 id, 0 为添加新成员
    private int mEditId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_check);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        initView();
        getPartnerList();
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("查询他人");
        mSearchEt = findViewById(R.id.search_et);
        mAddLayout = findViewById(R.id.add_layout);
        mNickEt = findViewById(R.id.nick_et);
        mBirthEt = findViewById(R.id.birth_et);
        mMobileEt = findViewById(R.id.mobile_et);
        mHeightEt = findViewById(R.id.height_et);
        mWeightEt = findViewById(R.id.weight_et);
        findViewById(R.id.search_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPartnerList();
            }
        });
        findViewById(R.id.add_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a person is being edited, this button switches to a blank add form and
                // keeps it open rather than hiding it. fillForm on an empty object sets mEditId to
                // 0.
                if (mEditId != 0) {
                    fillForm(new JSONObject());
                    mAddLayout.setVisibility(View.VISIBLE);
                } else {
                    // When already adding, the button just toggles the form's visibility.
                    mAddLayout.setVisibility(mAddLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });
        findViewById(R.id.commit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitPartner();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.partner_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        commonAdapter = new CommonAdapter<JSONObject>(this, R.layout.item_other_check, mList) {
            @Override
            protected void convert(ViewHolder holder, final JSONObject partner, int position) {
                TextView nameTv = holder.getView(R.id.name_tv);
                nameTv.setText(partner.optString("nickname"));
                TextView infoTv = holder.getView(R.id.info_tv);
                // Sex 1 shows 男, and anything else, including a missing value, shows 女. For
                // example, sex 1, height "170" and weight "60" read 男, then the birthday, "170cm",
                // "60kg" and the mobile, each separated by two spaces.
                infoTv.setText((partner.optInt("sex") == 1 ? "男" : "女") + "  " + partner.optString("birthday")
                        + "  " + partner.optString("height") + "cm  " + partner.optString("weight") + "kg  " + partner.optString("mobile"));
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row loads that person into the form for editing.
                        fillForm(partner);
                        mAddLayout.setVisibility(View.VISIBLE);
                    }
                });
                holder.getView(R.id.check_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, FaceLivenessExpActivity.class);
                        intent.putExtra("groupId", "23");
                        // The person's id goes with the fixed groupId, and it is 0 if the row has
                        // no id.
                        intent.putExtra("partnerId", partner.optInt("id"));
                        startActivity(intent);
                    }
                });
                holder.getView(R.id.delete_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createDeleteDialog(partner.optInt("id"), partner.optString("nickname"));
                    }
                });
            }
        };
        recyclerView.setAdapter(commonAdapter);
    }

    private void getPartnerList() {
        String nickname = mSearchEt.getText().toString().trim();
        // An empty or blank search sends null instead of an empty string. The list is always
        // scoped to the userId saved in preferences.
        request(mService.getPartnerList(SharedPreferenceUtils.getInt(mContext, "userId"), TextUtils.isEmpty(nickname) ? null : nickname), "正在加载", new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                JSONArray data = jsonObject.optJSONArray("data");
                mList.clear();
                for (int i = 0; data != null && i < data.length(); i++) {
                    mList.add(data.optJSONObject(i));
                }
                commonAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 用成员资料填表单, 无 id 时为添加新成员
     */
    private void fillForm(JSONObject partner) {
        // optInt returns 0 when id is absent, which is how an empty object switches the form to
        // add mode.
        mEditId = partner.optInt("id");
        mNickEt.setText(partner.optString("nickname"));
        ((RadioGroup) findViewById(R.id.sex_group)).check(partner.optInt("sex", 1) == 1 ? R.id.man_rb : R.id.woman_rb);
        // optString fills each field with an empty string when the key is missing, which clears
        // it.
        mBirthEt.setText(partner.optString("birthday"));
        mMobileEt.setText(partner.optString("mobile"));
        mHeightEt.setText(partner.optString("height"));
        mWeightEt.setText(partner.optString("weight"));
    }

    private void commitPartner() {
        // Only the name is required; the other fields are sent as typed, even if empty.
        if (TextUtils.isEmpty(mNickEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入姓名");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(SharedPreferenceUtils.getInt(mContext, "userId")));
        map.put("nickname", mNickEt.getText().toString());
        // Male maps to "1", and any other checked state, including none, maps to "2", matching the
        // display rule in the list.
        map.put("sex", ((RadioGroup) findViewById(R.id.sex_group)).getCheckedRadioButtonId() == R.id.man_rb ? "1" : "2");
        map.put("birthday", mBirthEt.getText().toString());
        map.put("mobile", mMobileEt.getText().toString());
        map.put("height", mHeightEt.getText().toString());
        map.put("weight", mWeightEt.getText().toString());
        // The id is sent only on update, and its absence marks an add.
        if (mEditId != 0) {
            map.put("id", String.valueOf(mEditId));
        }
        request(mEditId != 0 ? mService.updatePartner(map) : mService.addPartner(map), "正在加载", new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                // The message is chosen before fillForm below resets mEditId to 0. If this line
                // moved after it, every success would read as an add.
                ToastUtils.showShortToast(mContext, mEditId != 0 ? jsonObject.optString("msg") : "添加成功");
                fillForm(new JSONObject());
                mAddLayout.setVisibility(View.GONE);
                // Reloads so the list shows the saved change.
                getPartnerList();
            }
        });
    }

    private void createDeleteDialog(final int id, String nick) {
        // The positive button only closes the dialog. The negative button, labeled 确定, performs
        // the delete.
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提醒").setMessage("确定要删除" + nick + "吗?")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Deletes using the id captured when the row was bound, then reloads the
                        // list on success.
                        request(mService.deletePartner(id), "正在加载", new Action1<JSONObject>() {
                            @Override
                            public void call(JSONObject jsonObject) {
                                ToastUtils.showShortToast(mContext, "删除成功");
                                getPartnerList();
                            }
                        });
                    }
                }).create();
        // The dialog is not shown while the activity is finishing.
        if (!isFinishing()) {
            dialog.show();
        }
    }
}
