// Small working replacement for Android-PickerView (com.bigkoo.pickerview), written from the app's calls: the time
// picker's choice callback.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
