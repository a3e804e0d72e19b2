/*
 * Fills a circle in the current colour and writes white text centred in it. The text size follows
 * the radius, so it scales with the view.
 */
package com.brivitia.anssyhealthring.selfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 实心圆, 中间白色文字
 */
public class CircleView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCurrentColor = Color.parseColor("#FAA608");
    private String mText = "";

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setmCurrentColor(int color) {
        mCurrentColor = color;
        invalidate();
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the smaller side, so a non-square view still shows a full circle,
        // centred.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        mPaint.setColor(mCurrentColor);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(r);
        // Ascent is negative and descent is positive, so this moves the baseline to centre the
        // glyph box. For example, ascent −40 and descent 10 put the baseline at cy + 15.
        canvas.drawText(mText, cx, cy - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
    }
}
