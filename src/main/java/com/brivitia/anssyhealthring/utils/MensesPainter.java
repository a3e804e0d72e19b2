/*
 * Draws each day cell of a MonthCalendar from a date-to-phase map. setDayTypeMap replaces the map
 * and invalidates the calendar, which then calls onDrawDay for each cell. Apart from that map, the
 * painter keeps no per-day state. Days outside the shown month are grey and never coloured by
 * phase.
 */
package com.brivitia.anssyhealthring.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.necer.calendar.MonthCalendar;
import com.necer.painter.CalendarPainter;

import org.joda.time.LocalDate;

import java.util.HashMap;
import java.util.Map;

/**
 * 姨妈周期日历的绘制：月经期红底，安全期绿字，排卵期紫字，排卵日紫底，选中日加圈
 */
public class MensesPainter implements CalendarPainter {
    private static final int COLOR_MENSES = 0xFFFF6B86;
    private static final int COLOR_SAFE = 0xFF4CAF50;
    private static final int COLOR_OVULATION = 0xFFA66CFF;
    private static final int COLOR_OTHER_MONTH = 0xFFCCCCCC;
    private static final int COLOR_SELECTED = 0xFF333333;

    private final MonthCalendar mCalendar;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Density scales the text size, the circle inset and the stroke width from dp to pixels.
     */
    private final float mDensity;
    // 日期 -> "0" 月经期，"1" 安全期，"2" 排卵期，"3" 排卵日
    private Map<LocalDate, String> mDayTypeMap = new HashMap<>();

    public MensesPainter(Context context, MonthCalendar monthCalendar) {
        mCalendar = monthCalendar;
        mDensity = context.getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(15 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDayTypeMap(Map<LocalDate, String> dayTypeMap) {
        // The map is kept by reference, not copied; later changes to it only show after another
        // invalidate.
        mDayTypeMap = dayTypeMap;
        mCalendar.invalidate();
    }

    @Override
    public void onDrawDay(Canvas canvas, RectF rectF, LocalDate localDate, boolean isCurrentMonth, boolean isSelected) {
        // The radius is half the shorter side less a 3dp margin; a 40×50 px cell at density 2
        // gives 20 − 6 = 14 px.
        float radius = Math.min(rectF.width(), rectF.height()) / 2 - 3 * mDensity;
        // Other-month days get a null type, so they fall through to plain grey text.
        String type = isCurrentMonth ? mDayTypeMap.get(localDate) : null;
        int textColor = isCurrentMonth ? COLOR_SELECTED : COLOR_OTHER_MONTH;
        if ("0".equals(type) || "3".equals(type)) {
            // The fill circles and the selection ring share mCirclePaint, so style and colour are
            // set again on every use.
            mCirclePaint.setStyle(Paint.Style.FILL);
            mCirclePaint.setColor("0".equals(type) ? COLOR_MENSES : COLOR_OVULATION);
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), radius, mCirclePaint);
            textColor = Color.WHITE;
        } else if ("1".equals(type)) {
            textColor = COLOR_SAFE;
        } else if ("2".equals(type)) {
            textColor = COLOR_OVULATION;
        }
        // The ring is drawn after any fill so that it stays visible on top of it.
        if (isSelected) {
            mCirclePaint.setStyle(Paint.Style.STROKE);
            mCirclePaint.setStrokeWidth(2 * mDensity);
            mCirclePaint.setColor(COLOR_SELECTED);
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), radius, mCirclePaint);
        }
        mTextPaint.setColor(textColor);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // drawText takes a baseline, so offsetting by half of ascent plus descent centres the
        // glyphs vertically on the cell centre.
        canvas.drawText(String.valueOf(localDate.getDayOfMonth()), rectF.centerX(),
                rectF.centerY() - (metrics.ascent + metrics.descent) / 2, mTextPaint);
    }
}
