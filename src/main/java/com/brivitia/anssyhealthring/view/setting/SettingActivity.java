/*
 * Settings screen that shows the app's cache size and lets the user clear it, open the agreement
 * or privacy page, or log out. initView wires every click handler once onCreate has set the layout
 * and status bar. Cache clearing runs on a worker thread, then hops back to the UI thread to
 * dismiss the loading overlay and refresh the size label, with kProgressHUD as the handle shared
 * between the two. Logging out goes through the confirmation dialog built in createOutLoginDialog.
 */
package com.brivitia.anssyhealthring.view.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.utils.CleanMessageUtil;
import com.brivitia.anssyhealthring.utils.DialogBuild;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.view.login.LoginActivity;
import com.brivitia.anssyhealthring.view.web.WebActivity;
import com.jaeger.library.StatusBarUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {
    private TextView mStoreTv;
    private KProgressHUD kProgressHUD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        initView();
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("设置");
        mStoreTv = findViewById(R.id.store_tv);
        // Reading the size can throw; on failure the label keeps its layout text and the screen
        // still opens.
        try {
            String cacheSize = CleanMessageUtil.getTotalCacheSize(this);
            mStoreTv.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();

        }

        findViewById(R.id.store_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is only created while the activity is alive; otherwise the field
                // keeps its earlier value, possibly null, which is why the dismiss below is
                // null-checked.
                if (!isFinishing()) {
                    kProgressHUD = DialogBuild.getBuild().createCommonLoadDialog(SettingActivity.this, "正在清理");
                }
                // Clearing runs off the main thread, and the follow-up is posted with
                // runOnUiThread because views and toasts must be touched on the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CleanMessageUtil.clearAllCache(mContext);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (kProgressHUD != null) {
                                    kProgressHUD.dismiss();
                                }
                                ToastUtils.showShortToast(mContext, "清理成功");
                                try {
                                    // The size is read again after clearing so the label shows
                                    // what remains rather than the old figure.
                                    String cacheSize = CleanMessageUtil.getTotalCacheSize(SettingActivity.this);
                                    mStoreTv.setText(cacheSize);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }
                        });
                    }
                }).start();
            }
        });

        findViewById(R.id.out_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOutLoginDialog();
            }
        });
        findViewById(R.id.agree_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                // This handler and the next differ only in the "type" extra, "agree" here and
                // "private" there.
                intent.putExtra("type", "agree");
                startActivity(intent);
            }
        });
        findViewById(R.id.private_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("type", "private");
                startActivity(intent);
            }
        });
    }

    private void createOutLoginDialog() {
        AlertDialog createConfigDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.title_tip))
                .setMessage("确定退出登录吗?")
                .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The autoLogin flag is saved as false, LoginActivity is started, and
                        // finishAffinity then closes this activity and those beneath it in the
                        // task that share its affinity, so back does not lead into the logged-in
                        // screens.
                        SharedPreferenceUtils.saveBoolean(mContext, "autoLogin", false);
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        startActivity(intent);
                        finishAffinity();
                    }
                }).create();
        // The dialog is only shown while the activity is not finishing, so no window is attached
        // to a host that is going away.
        if (!isFinishing())
            createConfigDialog.show();
    }
}
