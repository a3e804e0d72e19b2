// Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), which can't be had: the liveness screen base. Without
// the SDK's licence there is no detection, so the screen shows that it can't detect and reports
// onLivenessCompletion(false, message, null) right away; it never hands on a face.
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;

public abstract class FaceLivenessActivity extends Activity {
    protected TextView mTipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTipsView = new TextView(this);
        mTipsView.setGravity(Gravity.CENTER);
        mTipsView.setBackgroundColor(Color.BLACK);
        mTipsView.setTextColor(Color.WHITE);
        mTipsView.setText("无法检测：" + FaceSDKManager.LICENSE_REFUSED_MSG);
        setContentView(mTipsView);
        onLivenessCompletion(false, FaceSDKManager.LICENSE_REFUSED_MSG, null);
    }

    /**
     * success: a live face was found; base64Image: the face image as a Base64 string (null on failure).
     */
    public abstract void onLivenessCompletion(boolean success, String message, String base64Image);
}
