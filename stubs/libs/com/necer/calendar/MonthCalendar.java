// Small working replacement for NCalendar (com.necer), written from the app's calls: the month calendar view that
// layouts name (all its work is in BaseCalendar).
package com.necer.calendar;

import android.content.Context;
import android.util.AttributeSet;

public class MonthCalendar extends BaseCalendar {

    public MonthCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
