/*
 * Login screen that also registers new users. Login sends the mobile number and password.
 * Registration first has the server verify the SMS code, and only on success sends the register
 * call. Both paths end in login(), which stores the returned user id, the phone and the auto-login
 * flag, then opens MainActivity. Sending a code needs only the mobile number.
 */
package com.brivitia.anssyhealthring.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brivitia.anssyhealthring.MainActivity;
import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.base.BaseActivity;
import com.brivitia.anssyhealthring.utils.SharedPreferenceUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.jaeger.library.StatusBarUtil;

import org.json.JSONObject;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.functions.Action1;

/**
 * 登录 / 注册(短信验证码验证手机号)
 */
public class LoginActivity extends BaseActivity {
    /**
     * Fields are read at click time, so each request uses the current text.
     */
    private EditText mMobileEt, mPasswordEt, mCodeEt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtil.setLightMode(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        initView();
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText("登录");
        mMobileEt = findViewById(R.id.mobile_et);
        mPasswordEt = findViewById(R.id.password_et);
        mCodeEt = findViewById(R.id.code_et);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    // checkInput only rejects an empty mobile number or password; no format check
                    // happens before the call.
                    login(mService.loginApp(mMobileEt.getText().toString(), mPasswordEt.getText().toString()), "正在登录");
                }
            }
        });
        findViewById(R.id.code_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requesting a code needs only the mobile number, so checkInput is not used here.
                if (TextUtils.isEmpty(mMobileEt.getText())) {
                    ToastUtils.showShortToast(mContext, "请输入手机号");
                    return;
                }
                request(mService.getPhoneCode(mMobileEt.getText().toString()), "正在发送", new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject jsonObject) {
                        // Whatever message the server returns is shown as it is.
                        ToastUtils.showShortToast(mContext, jsonObject.optString("msg"));
                    }
                });
            }
        });
        findViewById(R.id.register_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration requires the mobile number, the password and the code, checked in
                // that order, with one toast for the first empty field.
                if (!checkInput()) {
                    return;
                }
                if (TextUtils.isEmpty(mCodeEt.getText())) {
                    ToastUtils.showShortToast(mContext, "请输入验证码");
                    return;
                }
                // The register call runs only from this success callback, so an unverified code
                // never reaches registration.
                request(mService.verifyCode(mMobileEt.getText().toString(), mCodeEt.getText().toString()), "正在验证", new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject jsonObject) {
                        // The text is read again inside the callback, so edits made while
                        // verification was pending are what get registered.
                        login(mService.registerApp(mMobileEt.getText().toString(), mPasswordEt.getText().toString(), "1"), "正在注册");
                    }
                });
            }
        });
    }

    /**
     * Stops at the first empty field, so only one toast shows.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(mMobileEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入手机号");
            return false;
        }
        if (TextUtils.isEmpty(mPasswordEt.getText())) {
            ToastUtils.showShortToast(mContext, "请输入密码");
            return false;
        }
        return true;
    }

    /**
     * Login and register share this method because both responses carry the user under data.
     */
    private void login(Observable<ResponseBody> observable, String label) {
        request(observable, label, new Action1<JSONObject>() {
            @Override
            public void call(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                // If id or mobile is absent, it is stored as 0 or an empty string.
                SharedPreferenceUtils.saveInt(mContext, "userId", data.optInt("id"));
                SharedPreferenceUtils.saveString(mContext, "phone", data.optString("mobile"));
                // autoLogin is set to true only after a successful response.
                SharedPreferenceUtils.saveBoolean(mContext, "autoLogin", true);
                startActivity(new Intent(mContext, MainActivity.class));
                // Finishing removes the login screen from the back stack, so pressing back in
                // MainActivity does not return here.
                finish();
            }
        });
    }
}
