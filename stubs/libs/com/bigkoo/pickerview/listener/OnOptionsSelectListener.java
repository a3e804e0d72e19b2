// Small working replacement for Android-PickerView (com.bigkoo.pickerview), written from the app's calls: the options
// picker's choice callback (options2 and options3 are always 0: one column only).
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
