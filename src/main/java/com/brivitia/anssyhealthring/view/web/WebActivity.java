/*
 * Shows one of two bundled HTML pages from the app's assets in a WebView. It picks the page from
 * the "type" extra and sets the title to match.
 */
package com.brivitia.anssyhealthring.view.web;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.jaeger.library.StatusBarUtil;

/**
 * 用户协议 ("type" = "agree") / 隐私政策 ("type" = "private")
 */
public class WebActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        TextView titleTv = findViewById(R.id.title_tv);
        WebView webView = findViewById(R.id.web_view);
        // Any type other than "private", including a missing extra, falls through to the agreement
        // page. Putting the constant first keeps a null extra from failing.
        if ("private".equals(getIntent().getStringExtra("type"))) {
            titleTv.setText("隐私政策");
            webView.loadUrl("file:///android_asset/privacy.html");
        } else {
            titleTv.setText("用户协议");
            webView.loadUrl("file:///android_asset/agreement.html");
        }
    }
}
