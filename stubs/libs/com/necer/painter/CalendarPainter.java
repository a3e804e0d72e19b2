// Small working replacement for NCalendar (com.necer), written from the app's calls: draws one day cell of the
// calendar.
package com.necer.painter;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.joda.time.LocalDate;

public interface CalendarPainter {

    void onDrawDay(Canvas canvas, RectF rectF, LocalDate localDate, boolean isCurrentMonth, boolean isSelected);
}
