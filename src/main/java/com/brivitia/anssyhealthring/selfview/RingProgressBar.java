/*
 * Full-circle version of ArcProgressBar: it starts at the top (−90°) and sweeps 360° clockwise.
 * The max stays at 100 unless changed, and setRingProgressColor forwards to setProgressColor.
 */
package com.brivitia.anssyhealthring.selfview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 整圆进度条, 进度 0-100, 从顶部顺时针
 */
public class RingProgressBar extends ArcProgressBar {

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStartAngle = -90;
        mSweepAngle = 360;
    }

    public void setRingProgressColor(int color) {
        setProgressColor(color);
    }
}
