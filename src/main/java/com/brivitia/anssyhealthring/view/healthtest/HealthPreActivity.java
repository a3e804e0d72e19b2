/*
 * Gates the next step on a Bluetooth watch connection: commit checks NjjBleManger and, if a watch
 * is connected, opens MiaZhenActivity with the incoming groupId and partnerId, then finishes.
 */
package com.brivitia.anssyhealthring.view.healthtest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.jaeger.library.StatusBarUtil;
import com.syrenor.njjsdk.manger.NjjBleManger;

public class HealthPreActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_pre);

        initView();
    }

    private void initView() {
        StatusBarUtil.setTranslucentForImageView(this, 0, findViewById(R.id.back_iv));
        //设置状态栏黑色字体
        StatusBarUtil.setLightMode(this);
    }

    /**
     * Without a connection it only shows a toast and stays on this screen. partnerId defaults to 0
     * when the extra is missing.
     */
    public void commit(View view) {
        if (!NjjBleManger.getInstance().isConnect())
        {
            ToastUtils.showShortToast(mContext,"请连接蓝牙手表");
            return;
        }
        Intent intent=new Intent(mContext,MiaZhenActivity.class);
        intent.putExtra("groupId",getIntent().getStringExtra("groupId"));
        intent.putExtra("partnerId",getIntent().getIntExtra("partnerId",0));
        startActivity(intent);
        finish();
    }
}
