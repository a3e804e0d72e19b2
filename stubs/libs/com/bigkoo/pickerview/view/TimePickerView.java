// Small working replacement for Android-PickerView (com.bigkoo.pickerview), written from the app's calls: a dialog
// with one number wheel per shown column, starting at now; "确定" hands the chosen Date to the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] MIN = {1900, 1, 1, 0, 0, 0};
    private static final int[] MAX = {2100, 12, 31, 23, 59, 59};

    private final Context context;
    private final boolean[] type;
    private final OnTimeSelectListener listener;

    public TimePickerView(Context context, boolean[] type, OnTimeSelectListener listener) {
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    public void show() {
        final Calendar calendar = Calendar.getInstance();
        final LinearLayout layout = new LinearLayout(context);
        final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            if (!type[i]) {
                continue;
            }
            pickers[i] = new NumberPicker(context);
            pickers[i].setMinValue(MIN[i]);
            pickers[i].setMaxValue(MAX[i]);
            pickers[i].setValue(calendar.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            layout.addView(pickers[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        calendar.set(Calendar.MILLISECOND, 0);
                        if (pickers[2] != null) {
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                        }
                        for (int i = 0; i < FIELDS.length; i++) {
                            if (pickers[i] == null) {
                                continue;
                            }
                            int value = pickers[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0);
                            if (FIELDS[i] == Calendar.DAY_OF_MONTH) {
                                // Each day wheel runs to 31 whatever the month, unlike the
                                // library's, which follows the month's length, so the day is cut
                                // on confirm: 31 with April gives the 30th. The day was set to 1
                                // first so that a 31 carried over from today does not roll the
                                // month.
                                value = Math.min(value, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                            }
                            calendar.set(FIELDS[i], value);
                        }
                        listener.onTimeSelect(calendar.getTime(), layout);
                    }
                })
                .show();
    }
}
