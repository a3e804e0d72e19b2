/*
 * Keeps a static pointer to the running Application, the liveness-check settings as shared
 * statics, and one Retrofit client built on first use. getInstances returns null until onCreate
 * has run. getAppRetrofit takes its base URL from the server_url string resource and adds the
 * RxJava call adapter, so service methods can return RxJava types.
 */
package com.brivitia.anssyhealthring.base;

import android.app.Application;

import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.brivitia.anssyhealthring.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class BaseApplication extends Application {

    private static BaseApplication instances;
    /**
     * 活体动作, 质量等级, 动作是否随机, 是否开启提示音
     */
    public static List<LivenessTypeEnum> livenessList = new ArrayList<>();
    public static int qualityLevel = 0;
    public static boolean isLivenessRandom = false;
    public static boolean isOpenSound = true;

    private Retrofit mRetrofit;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored here so static callers can reach the app and its resources without a Context of
        // their own.
        instances = this;
    }

    public static BaseApplication getInstances() {
        return instances;
    }

    /**
     * Being synchronized means two threads calling at once still build just one client, and every
     * later call gets that same instance.
     */
    public synchronized Retrofit getAppRetrofit() {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(getString(R.string.server_url))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return mRetrofit;
    }
}
