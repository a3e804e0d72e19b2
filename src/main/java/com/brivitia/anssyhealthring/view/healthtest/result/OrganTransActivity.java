/*
 * Loads and lists the explanation items for one anatomy part named by the "organName" extra.
 * onCreate builds the list and adapter, picks the user id (the "otherId" extra when groupId is
 * "24", otherwise the stored "userId" preference) and calls getOrganTrans. That method posts
 * userId, anatomyName and, for groupId "23", partnerId to getBodyDataDetail. The request runs on
 * the io scheduler and its result is handled on the main thread, where a code of 0 replaces the
 * list contents and any other code shows the returned message. The subscription is kept so
 * onDestroy can cancel it.
 */
package com.brivitia.anssyhealthring.view.healthtest.result;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.OrganTransDetailEntry;
import com.brivitia.anssyhealthring.selfview.CanScrollRecyclerView;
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

public class OrganTransActivity extends BaseActivity {
    /**
     * Backing list of commonAdapter; responses clear and refill this instance so the adapter keeps
     * pointing at it.
     */
    private List<OrganTransDetailEntry.DataBean.ExplainBean> mList = new ArrayList<>();
    private CommonAdapter<OrganTransDetailEntry.DataBean.ExplainBean> commonAdapter;
    private int userId;
    private String organName, groupId;
    private KProgressHUD kProgressHUD;
    private Subscription detailSubscription;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organ_trans);
        groupId = getIntent().getStringExtra("groupId");
        organName = getIntent().getStringExtra("organName");
        // initView reads organName, so the extras are read before it runs; it also creates
        // commonAdapter, which the response handler needs.
        initView();
        if (groupId.equals("24")) {
            userId = getIntent().getIntExtra("otherId", 0);
        } else {
            userId = SharedPreferenceUtils.getInt(mContext, "userId");
        }

        getOrganTrans(userId);


    }

    private void getOrganTrans(final int userId) {
        // The loading dialog is not created once the activity is finishing, which is why both
        // callbacks check kProgressHUD for null before dismissing it.
        if (!isFinishing()) {
            kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(this, "正在获取信息");
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(userId));
        if (groupId.equals("23")) {
            map.put("partnerId", String.valueOf(getIntent().getIntExtra("partnerId", 0)));
        }
        map.put("anatomyName", organName);


        // This map stage returns the body unchanged.
        detailSubscription = mService.getBodyDataDetail(map).map(new Func1<ResponseBody, ResponseBody>() {
            @Override
            public ResponseBody call(ResponseBody body) {
                return body;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody body) {
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }

                try {
                    // string() reads the whole body; if reading fails the IOException is only
                    // logged and the list keeps its previous items.
                    String result = body.string();
                    // Text that isGoodJson rejects is dropped with no toast and no list change.
                    if (Utils.isGoodJson(result)) {

                        Gson gson = new Gson();
                        OrganTransDetailEntry transDetailEntry = gson.fromJson(result, OrganTransDetailEntry.class);
                        if (transDetailEntry.getCode() == 0) {
                            // Clearing first makes a repeated load show only the latest items
                            // instead of appending them.
                            mList.clear();
                            mList.addAll(transDetailEntry.getData().getExplain());
                            commonAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showShortToast(mContext, transDetailEntry.getMsg());
                        }


                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On a network or stream error the dialog still closes and the list is left as it
                // was.
                if (kProgressHUD != null) {
                    kProgressHUD.dismiss();
                }
                throwable.printStackTrace();

            }
        });


    }

    private void initView() {
        TextView organTv = findViewById(R.id.organ_name);
        organTv.setText(organName);
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.top_layout));
        CanScrollRecyclerView canScrollRecyclerView = findViewById(R.id.trans_recycler);
        canScrollRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                // Scrolling is disabled on the list itself.
                return false;

            }
        });
        canScrollRecyclerView.setAdapter(commonAdapter = new CommonAdapter<OrganTransDetailEntry.DataBean.ExplainBean>(this, R.layout.item_organ_trans, mList) {
            @Override
            protected void convert(ViewHolder holder, OrganTransDetailEntry.DataBean.ExplainBean explainBean, int position) {
                TextView nameTv = holder.getView(R.id.item_name);
                TextView contentTv = holder.getView(R.id.item_content);
                nameTv.setText(explainBean.getItem());
                contentTv.setText(explainBean.getValue());
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a late response from touching the adapter and dialog after the
        // activity is gone.
        detailSubscription.unsubscribe();
    }
}
