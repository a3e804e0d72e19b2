/*
 * Subclass of the face SDK's liveness screen. On completion it hands the captured image on to
 * FaceResultActivity or shows the failure message, and it finishes in both cases.
 */
package com.brivitia.anssyhealthring.view.faceview;

import android.content.Intent;

import com.baidu.idl.face.platform.ui.FaceLivenessActivity;
import com.baidu.idl.face.platform.ui.utils.IntentUtils;
import com.brivitia.anssyhealthring.utils.ToastUtils;
import com.brivitia.anssyhealthring.view.healthtest.FaceResultActivity;

/**
 * 人脸活体检测：检测到人脸后保存图片并进入面诊结果，失败则提示并关闭
 * 需要 "groupId"（"22" 自己，"23" 伙伴，伙伴另带 int "partnerId"）
 */
public class FaceLivenessExpActivity extends FaceLivenessActivity {

    @Override
    public void onLivenessCompletion(boolean success, String message, String base64Image) {
        if (success && base64Image != null) {
            // The image goes through the IntentUtils singleton; the Intent itself carries only
            // groupId and partnerId.
            IntentUtils.getInstance().setBitmap(base64Image);
            Intent intent = new Intent(this, FaceResultActivity.class);
            intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
            // partnerId defaults to 0 when absent, which is the case for the user's own test.
            intent.putExtra("partnerId", getIntent().getIntExtra("partnerId", 0));
            startActivity(intent);
        } else {
            ToastUtils.showShortToast(this, "人脸检测失败：" + message);
        }
        // Finishing in both branches removes this screen from the back stack.
        finish();
    }
}
