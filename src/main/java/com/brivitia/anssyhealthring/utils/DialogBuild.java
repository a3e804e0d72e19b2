/*
 * Builds KProgressHUD dialogs that are already showing when returned, through one lazily created
 * shared instance. Callers keep the returned HUD to update or dismiss it.
 */
package com.brivitia.anssyhealthring.utils;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * 加载框，创建后即显示
 */
public class DialogBuild {
    private static DialogBuild build;

    public static DialogBuild getBuild() {
        if (build == null) {
            build = new DialogBuild();
        }
        return build;
    }

    /**
     * 转圈加载框
     */
    public KProgressHUD createCommonLoadDialog(Context context, String label) {
        return KProgressHUD.create(context, KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(label)
                .setCancellable(true)
                .show();
    }

    /**
     * 进度框，setProgress 取 0-100
     */
    public KProgressHUD createCommonProgressDialog(Context context, String label) {
        // Not cancellable, unlike the spinner, so it stays until the caller dismisses it.
        return KProgressHUD.create(context, KProgressHUD.Style.BAR_DETERMINATE)
                .setLabel(label)
                .setCancellable(false)
                .show();
    }
}
