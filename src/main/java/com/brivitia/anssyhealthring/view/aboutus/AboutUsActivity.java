/*
 * Screen showing the app's label and version name under a white, light-mode status bar.
 */
package com.brivitia.anssyhealthring.view.aboutus;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.jaeger.library.StatusBarUtil;

/**
 * 关于我们: 应用名称和版本号
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        StatusBarUtil.setLightMode(this);
        // Light mode gives dark status-bar icons; the trailing 0 is the alpha of the tint laid
        // over the colour.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("关于我们");
        TextView nameTv = findViewById(R.id.name_tv);
        nameTv.setText(getApplicationInfo().loadLabel(getPackageManager()));
        TextView versionTv = findViewById(R.id.version_tv);
        try {
            // If the package lookup fails, the version text keeps its layout value.
            versionTv.setText("版本号:" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
