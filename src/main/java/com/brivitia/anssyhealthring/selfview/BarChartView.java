/*
 * Draws a bar chart with one bar per y value. Each bar gets an equal-width slot, and its height is
 * scaled against the largest value. The x label at the same index goes under the bar, and a grey
 * baseline is always drawn, even when there is no data.
 */
package com.brivitia.anssyhealthring.selfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 柱状图: 每个x标签一根柱, 柱高按最大值缩放
 */
public class BarChartView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mXList = new ArrayList<>();
    private List<Integer> mYList = new ArrayList<>();

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setChartData(List<String> xList, List<Integer> yList, boolean showValue, String unit) {
        // Stores the lists given, not copies, so later changes to them show up on the next redraw.
        mXList = xList;
        mYList = yList;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = mPaint.getTextSize();
        // Two text heights of margin above the tallest bar and below the baseline, which leaves
        // room for the labels.
        float top = textSize * 2, bottom = getHeight() - textSize * 2;
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawLine(0, bottom, getWidth(), bottom, mPaint);
        int n = mYList.size();
        if (n == 0) {
            return;
        }
        // Starting at 1 keeps the divisor positive when every value is 0 or negative.
        int max = 1;
        for (Integer y : mYList) {
            max = Math.max(max, y);
        }
        float slot = getWidth() / (float) n;
        for (int i = 0; i < n; i++) {
            int y = mYList.get(i);
            float cx = slot * i + slot / 2;
            // With values [2, 4], max is 4, so the first bar reaches half of the drawing height
            // and the second reaches the top.
            float barTop = bottom - (bottom - top) * y / max;
            mPaint.setColor(Color.parseColor("#1BBFB2"));
            // Each bar is half a slot wide and centred in its slot: with a width of 400 and 4
            // values, the slot is 100 and the bar spans cx ± 25.
            canvas.drawRect(cx - slot / 4, barTop, cx + slot / 4, bottom, mPaint);
            mPaint.setColor(Color.parseColor("#999999"));
            // Labels are drawn only where xList has an entry at that index, so a shorter label
            // list leaves the last bars unlabelled.
            if (i < mXList.size()) {
                canvas.drawText(mXList.get(i), cx, bottom + textSize * 1.5f, mPaint);
            }
        }
    }
}
