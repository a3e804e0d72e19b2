/*
 * Draws a pill-shaped switch: a teal track with the knob on the right when open, and a grey track
 * with the knob on the left when closed. A tap does not toggle it; state changes only through
 * openSwitch and closeSwitch, which redraw.
 */
package com.brivitia.anssyhealthring.selfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关: 点击不自动切换, 由调用方 openSwitch / closeSwitch
 */
public class EaseSwitchButton extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mOpen;

    public EaseSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void openSwitch() {
        mOpen = true;
        invalidate();
    }

    public void closeSwitch() {
        mOpen = false;
        invalidate();
    }

    public boolean isSwitchOpen() {
        return mOpen;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The preferred size is 46×26 dp. resolveSize keeps an exact size from the parent and caps
        // it at an at-most limit.
        setMeasuredDimension(resolveSize((int) (46 * density), widthMeasureSpec),
                resolveSize((int) (26 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Setting the corner radius to half the height rounds the ends into full semicircles.
        float w = getWidth(), h = getHeight(), r = h / 2;
        mPaint.setColor(mOpen ? Color.parseColor("#1BBFB2") : Color.parseColor("#DDDDDD"));
        canvas.drawRoundRect(0, 0, w, h, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        // At 46×26 dp, r is 13 dp, so the knob centre sits at 13 or 33 dp with a radius of about
        // 11 dp, leaving a thin margin of track.
        canvas.drawCircle(mOpen ? w - r : r, r, r * 0.85f, mPaint);
    }
}
