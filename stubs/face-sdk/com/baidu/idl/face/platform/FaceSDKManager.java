// Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), which can't be had. The licence check stays in force:
// this stand-in holds no licence key, so initialize always refuses (initFailure with LICENSE_REFUSED), and nothing can
// make it pass. It keeps the FaceConfig that is set.
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {
    public static final int LICENSE_REFUSED = -1001;
    public static final String LICENSE_REFUSED_MSG = "授权被拒绝（license refused）：没有有效的人脸识别授权";

    private static final FaceSDKManager INSTANCE = new FaceSDKManager();
    private FaceConfig mFaceConfig = new FaceConfig();

    private FaceSDKManager() {
    }

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        callback.initFailure(LICENSE_REFUSED, LICENSE_REFUSED_MSG);
    }

    public FaceConfig getFaceConfig() {
        return mFaceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        mFaceConfig = faceConfig;
    }

    /**
     * Releases nothing in this stub, which loads nothing, while the SDK's release frees what
     * initialize set up.
     */
    public void release() {
    }
}
