/*
 * Splash screen that picks the first screen to open. Until the user has agreed once (the
 * "firstRead" preference), it shows a privacy dialog that cannot be cancelled. Agree saves consent
 * and opens login, and disagree ends the app. After agreement, each launch waits 3000 ms on
 * mHandler, then opens MainActivity if "autoLogin" is set and LoginActivity if not. The dialog
 * text holds two tappable titles that open WebActivity with different "type" extras.
 */
package com.brivitia.anssyhealthring.view.flash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brivitia.anssyhealthring.MainActivity;
import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.brivitia.anssyhealthring.view.login.LoginActivity;
import com.brivitia.anssyhealthring.view.web.WebActivity;

public class FlashActivity extends AppCompatActivity {

    /** Posts the delayed move on; a move still pending is dropped when the splash is destroyed. */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        //设置全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //经过3秒后，跳转到相应的界面中，然后结束掉这个Activity
        if(!SharedPreferenceUtils.getBoolean(this,"firstRead")){
            createPrivacyDialog();
        }else {
            // autoLogin only picks the target of the delayed move; the 3000 ms wait is the same
            // either way.
            if(SharedPreferenceUtils.getBoolean(this,"autoLogin")){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(FlashActivity.this, MainActivity.class));
                        finish();
                    }
                }, 3000);
            }else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(FlashActivity.this, LoginActivity.class));
                        finish();
                    }
                }, 3000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so a splash closed within the 3
        // seconds opens no screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void createPrivacyDialog() {
        // Not cancelable, so back presses and outside taps do not close the dialog; only the two
        // buttons leave it.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .create();
        // Showing is skipped while the activity is finishing, so no dialog window is added to a
        // closing activity.
        if (!this.isFinishing()) {
            alertDialog.show();
        }
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_layout, null);
        alertDialog.setContentView(inflate);
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dialog_shape);
            WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
            layoutParams.gravity = Gravity.CENTER;
            // Width is the screen width less Utils.dip2px(40, ...); if that gives 120 px, a 1080
            // px wide screen yields a 960 px dialog.
            layoutParams.width = getResources().getDisplayMetrics().widthPixels - Utils.dip2px(40, FlashActivity.this);
            window.setAttributes(layoutParams);
        }
        TextView mPrivacyTv = inflate.findViewById(R.id.privacy_tv);
        Button mAgreeBtn = inflate.findViewById(R.id.agree_btn);
        Button mDisagreeBtn = inflate.findViewById(R.id.disagree_btn);

        String text = mPrivacyTv.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        // Span positions come from searching the dialog text for the two bracketed titles. Each
        // title is six characters including its brackets, which is why every end offset is start +
        // 6.
        int agreementStart = text.indexOf("《用户协议》");
        int privacyStart = text.indexOf("《隐私政策》");
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(FlashActivity.this, WebActivity.class);
                // The "type" extra is what tells the two links apart: "agree" here and "private"
                // for the privacy link below.
                intent.putExtra("type", "agree");
                startActivity(intent);
            }
        };
        spannableString.setSpan(userAgreement, agreementStart, agreementStart + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The same six-character range also turns red, so the tappable title stands out.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), agreementStart, agreementStart + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(FlashActivity.this, WebActivity.class);
                intent.putExtra("type", "private");
                startActivity(intent);
            }
        };
        spannableString.setSpan(privacyClickableSpan, privacyStart, privacyStart + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), privacyStart, privacyStart + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPrivacyTv.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, and
        // neither link would open.
        mPrivacyTv.setMovementMethod(LinkMovementMethod.getInstance());

        mAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Consent is saved before leaving, so later launches skip the dialog and take the
                // delayed path in onCreate.
                SharedPreferenceUtils.saveBoolean(FlashActivity.this,"firstRead",true);
                // Right after agreeing, the app always goes to login, whatever autoLogin holds.
                startActivity(new Intent(FlashActivity.this, LoginActivity.class));
                finish();
            }
        });
        mDisagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // finishAffinity closes this task's activities before System.exit ends the
                // process.
                finishAffinity();
                System.exit(0);
            }
        });
    }

}
