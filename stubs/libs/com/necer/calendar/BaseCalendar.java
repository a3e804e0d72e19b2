// Small working replacement for NCalendar (com.necer), written from the app's calls: a view showing one month as six
// weeks (Sunday first), each day drawn by the CalendarPainter; it pages by month, selects a tapped day and reports
// every change (and the first page, once attached) to its OnCalendarChangedListener.
package com.necer.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.necer.enumeration.DateChangeBehavior;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.painter.CalendarPainter;

import org.joda.time.LocalDate;

public abstract class BaseCalendar extends View {
    private static final int ROWS = 6;
    private LocalDate mSelected = new LocalDate();
    private LocalDate mMonth = mSelected.withDayOfMonth(1);
    private CalendarPainter mPainter;
    private OnCalendarChangedListener mListener;
    private final RectF mRect = new RectF();

    public BaseCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCalendarPainter(CalendarPainter calendarPainter) {
        mPainter = calendarPainter;
        invalidate();
    }

    public void setOnCalendarChangedListener(OnCalendarChangedListener listener) {
        mListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                notifyChange(DateChangeBehavior.INITIALIZE);
            }
        });
    }

    public void toLastPager() {
        toPage(-1);
    }

    public void toNextPager() {
        toPage(1);
    }

    private void toPage(int months) {
        mMonth = mMonth.plusMonths(months);
        mSelected = mSelected.plusMonths(months);
        notifyChange(DateChangeBehavior.PAGE);
    }

    private void notifyChange(DateChangeBehavior behavior) {
        invalidate();
        if (mListener != null) {
            mListener.onCalendarChange(this, mMonth.getYear(), mMonth.getMonthOfYear(), mSelected, behavior);
        }
    }

    private LocalDate firstShownDay() {
        return mMonth.minusDays(mMonth.getDayOfWeek() % 7);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : width * ROWS / 7;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPainter == null) {
            return;
        }
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) ROWS;
        LocalDate day = firstShownDay();
        for (int i = 0; i < ROWS * 7; i++, day = day.plusDays(1)) {
            mRect.set(i % 7 * cellWidth, i / 7 * cellHeight, (i % 7 + 1) * cellWidth, (i / 7 + 1) * cellHeight);
            mPainter.onDrawDay(canvas, mRect, day, day.getMonthOfYear() == mMonth.getMonthOfYear(), day.equals(mSelected));
        }
    }

    /**
     * Only a tap is handled here, and it selects the tapped day. There is no swiping between
     * months, which the library's pager-based calendar allows, so this view changes month only
     * through toLastPager, toNextPager or a tap on a day outside the shown month.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            int column = Math.min(6, (int) (event.getX() * 7 / getWidth()));
            int row = Math.min(ROWS - 1, (int) (event.getY() * ROWS / getHeight()));
            mSelected = firstShownDay().plusDays(row * 7 + column);
            mMonth = mSelected.withDayOfMonth(1);
            notifyChange(DateChangeBehavior.CLICK);
        }
        return true;
    }
}
