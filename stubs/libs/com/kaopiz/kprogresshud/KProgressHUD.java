// Small working replacement for KProgressHUD (com.kaopiz.kprogresshud), written from the app's calls: a HUD dialog with
// a label, spinning or with a 0-100 progress bar.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE, BAR_DETERMINATE
    }

    private final Dialog mDialog;
    private final ProgressBar mProgressBar;
    private final TextView mLabel;

    private KProgressHUD(Context context, Style style) {
        float dp = context.getResources().getDisplayMetrics().density;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (20 * dp);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(10 * dp);
        layout.setBackground(background);
        if (style == Style.BAR_DETERMINATE) {
            mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            mProgressBar.setMax(100);
            layout.addView(mProgressBar, new LinearLayout.LayoutParams((int) (160 * dp), LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            mProgressBar = new ProgressBar(context);
            layout.addView(mProgressBar);
        }
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.WHITE);
        mLabel.setPadding(0, (int) (10 * dp), 0, 0);
        layout.addView(mLabel);
        mDialog.setContentView(layout);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public static KProgressHUD create(Context context, Style style) {
        return new KProgressHUD(context, style);
    }

    /**
     * A null label leaves an empty text view here, with its top padding still taking space; the
     * library hides the label view when the label is null.
     */
    public KProgressHUD setLabel(String label) {
        mLabel.setText(label);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        mDialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD show() {
        mDialog.show();
        return this;
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
