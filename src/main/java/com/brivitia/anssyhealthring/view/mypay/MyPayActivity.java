/*
 * Offers two rows, WeChat and Alipay, and opens MyCardActivity with a "type" extra naming the
 * chosen one. The only values this screen ever sends are "wechatPay" and "aliPay".
 */
package com.brivitia.anssyhealthring.view.mypay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.view.mycard.MyCardActivity;
import com.jaeger.library.StatusBarUtil;

/**
 * 我的收款码: 选择微信或支付宝收款码
 */
public class MyPayActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pay);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("我的收款码");
        findViewById(R.id.wechat_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPayCode("wechatPay");
            }
        });
        findViewById(R.id.alipay_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPayCode("aliPay");
            }
        });
    }

    /**
     * Both click handlers go through here, so the extra key "type" is set in one place only.
     */
    private void openPayCode(String type) {
        Intent intent = new Intent(mContext, MyCardActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }
}
