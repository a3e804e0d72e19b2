/*
 * Shows the stored period and cycle lengths and a switch stored as the "jumpDate" preference. The
 * frequency row opens MensesModifyActivity with request 22, but only while the switch is open.
 * When that screen returns RESULT_OK, this activity also finishes with RESULT_OK, passing the
 * result back to its own caller.
 */
package com.brivitia.anssyhealthring.view.menses;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.entry.MenseTimeEntry;
import com.brivitia.anssyhealthring.selfview.EaseSwitchButton;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

public class MensesSettingActivity extends BaseActivity {

    private TextView mTimeTv;
    private EaseSwitchButton mSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menses_setting);
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 22 matches the request code used by the frequency row below. Any other result leaves
        // this screen open.
        if (resultCode == RESULT_OK && requestCode == 22) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void initView() {
        mTimeTv = findViewById(R.id.time_tv);
        RelativeLayout layout = findViewById(R.id.top_layout);
        StatusBarUtil.setTranslucentForImageView(this, 0, layout);
        mSwitch = findViewById(R.id.menses_switch);
        // The switch mirrors the stored boolean each time the screen opens.
        if (SharedPreferenceUtils.getBoolean(mContext, "jumpDate")) {
            mSwitch.openSwitch();
        } else {
            mSwitch.closeSwitch();
        }

        String mensesTime = SharedPreferenceUtils.getString(mContext, "mensesTime");
        if (!TextUtils.isEmpty(mensesTime)) {
            Gson gson = new Gson();
            MenseTimeEntry menseTimeEntry = gson.fromJson(mensesTime, MenseTimeEntry.class);
            // Shown only when an entry is stored. Otherwise the layout's default text stays.
            mTimeTv.setText("经期" + menseTimeEntry.getLongTime() + "天，周期" + menseTimeEntry.getCircleTime() + "天");
        }
        mSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the switch off saves false and sets RESULT_OK without finishing. Turning
                // it on saves true and sets no result.
                if (mSwitch.isSwitchOpen()) {
                    SharedPreferenceUtils.saveBoolean(mContext, "jumpDate", false);
                    mSwitch.closeSwitch();
                    setResult(RESULT_OK);//刷新外面结果
                } else {
                    SharedPreferenceUtils.saveBoolean(mContext, "jumpDate", true);
                    mSwitch.openSwitch();
                }
            }
        });
        findViewById(R.id.fre_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the switch is closed.
                if (mSwitch.isSwitchOpen()) {
                    Intent intent = new Intent(mContext, MensesModifyActivity.class);
                    startActivityForResult(intent, 22);
                }
            }
        });
    }
}
