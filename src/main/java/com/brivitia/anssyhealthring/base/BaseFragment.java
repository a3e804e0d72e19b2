/*
 * Base fragment that gives subclasses the host context and an HTTP service, both set in onAttach,
 * so neither may be used before the fragment is attached.
 */
package com.brivitia.anssyhealthring.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brivitia.anssyhealthring.net.AppHttpService;

import java.util.Locale;

public class BaseFragment extends Fragment {

    protected Context mContext;
    protected AppHttpService mService;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        mService = BaseApplication.getInstances().getAppRetrofit().create(AppHttpService.class);
    }

    /**
     * 获取当前系统语言
     */
    public String getCurrentLan() {
        // getResources throws if the fragment is not attached.
        Locale locale = getResources().getConfiguration().locale;
        return locale.getLanguage();
    }

}
