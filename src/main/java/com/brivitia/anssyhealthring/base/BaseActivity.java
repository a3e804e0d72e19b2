/*
 * Base screen that other activities extend. onCreate drops the title bar and builds the HTTP
 * service from the application's Retrofit. request() then subscribes to a call off the main thread
 * and hands a parsed JSON object back on the main thread. createLoadingDialog builds a centred
 * custom dialog and stores it in mLoadingDialog, replacing any earlier one. Subclasses must call
 * super.onCreate before using mContext or mService, since both are assigned there.
 */
package com.brivitia.anssyhealthring.base;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brivitia.anssyhealthring.R;
import com.brivitia.anssyhealthring.net.AppHttpService;
import com.brivitia.anssyhealthring.utils.DialogBuild;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.utils.Utils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.syrenor.njjsdk.manger.NjjProtocolHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "xxx";
    public Context mContext;
    protected AppHttpService mService;
    public AlertDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView in a subclass; requesting a window feature after
        // content has been added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = this;
        mService = BaseApplication.getInstances().getAppRetrofit().create(AppHttpService.class);
    }


    /**
     * isCancle controls dismissal by back button and outside touch. The dialog is shown before its
     * content is set because AlertDialog installs its own layout when first shown, and that layout
     * would replace a view set earlier.
     */
    protected void createLoadingDialog(final String message, boolean isCancle) {
        mLoadingDialog = new AlertDialog.Builder(this)
                .setCancelable(isCancle)
                .create();
        if (!this.isFinishing()) {
            mLoadingDialog.show();
        }
        View mainView = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null);
        TextView tvMsg = mainView.findViewById(R.id.message_tv);
        tvMsg.setText(message);
        // 查找设备时点击对话框可停止查找
        if (message.equals("正在查找...点击停止查找")) {
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLoadingDialog.dismiss();
                    NjjProtocolHelper.getInstance().stopMe();
                }
            });
        }
        mLoadingDialog.setContentView(mainView);
        mLoadingDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_shape);
        WindowManager.LayoutParams params = mLoadingDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        int width = this.getResources().getDisplayMetrics().widthPixels;
        // Leaves a 120 dp margin split across both sides; on a 1080 px wide screen where dip2px
        // gives 360, the dialog is 720 px wide.
        params.width = width - Utils.dip2px(120,mContext);

        mLoadingDialog.getWindow().setAttributes(params);
    }

    /**
     * 显示加载框并请求接口, code 为 0 时交给 onSuccess, 否则提示 msg
     */
    protected void request(Observable<ResponseBody> observable, String label, final Action1<JSONObject> onSuccess) {
        // No HUD is created while the activity is finishing, so both callbacks null-check it
        // before dismissing.
        final KProgressHUD kProgressHUD = isFinishing() ? null : DialogBuild.getBuild().createCommonLoadDialog(this, label);
        // The map passes the body through unchanged. subscribeOn sends the network call to the IO
        // pool, and observeOn moves both callbacks to the main thread, where the toast and
        // onSuccess may touch views.
        observable.map(new Func1<ResponseBody, ResponseBody>() {
                    @Override
                    public ResponseBody call(ResponseBody responseBody) {
                        return responseBody;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        try {
                            // string() consumes the body, so it can be read only once.
                            String responseStr = responseBody.string();
                            // A body that fails the isGoodJson check is dropped silently: no
                            // callback and no toast.
                            if (Utils.isGoodJson(responseStr)) {
                                JSONObject jsonObject = new JSONObject(responseStr);
                                // getInt throws JSONException when code is absent, and the catch
                                // below only logs it.
                                if (jsonObject.getInt("code") == 0) {
                                    onSuccess.call(jsonObject);
                                } else {
                                    ToastUtils.showShortToast(mContext, jsonObject.getString("msg"));
                                }
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (kProgressHUD != null) {
                            kProgressHUD.dismiss();
                        }
                        // Network failures and HTTP error statuses end here with just the log; the
                        // caller's onSuccess is not called.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 获取当前系统语言
     */
    public String getCurrentLan() {
        // Returns the ISO language code of the current configuration, such as zh or en, without
        // the region.
        Locale locale = getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

    /**
     * Public with a View argument so layouts can name it in android:onClick for a back button.
     */
    public void back(View v) {
        finish();
    }

}
