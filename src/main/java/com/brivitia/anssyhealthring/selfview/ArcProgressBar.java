/*
 * Draws a circular arc track with a progress arc on top, plus two centred text lines. All geometry
 * is worked out in onDraw from the current width and height, so the view scales with its layout.
 * Every setter stores its value and calls invalidate, except setAnimatorDuration, which only
 * changes how the next setProgress behaves. setProgress clamps the value to the range 0..max and
 * either sets it at once or animates up to it. RingProgressBar reuses all of this by changing the
 * start and sweep angles.
 */
package com.brivitia.anssyhealthring.selfview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆弧进度条, 中间两行文字
 */
public class ArcProgressBar extends View {

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Package-private so RingProgressBar can replace them in its constructor. The defaults start
     * at 135° and sweep 270°, which leaves a 90° gap at the bottom.
     */
    float mStartAngle = 135;
    float mSweepAngle = 270;
    private int mMaxProgress = 100;
    private float mCurrent;
    /**
     * Zero by default, which makes setProgress jump straight to its value without animating.
     */
    private long mDuration;
    private int mArcBgColor = Color.parseColor("#EEEEEE");
    private int mProgressColor = Color.parseColor("#1BBFB2");
    private String mFirstText;
    private String mSecondText;
    private float mFirstTextSize;
    private float mSecondTextSize;
    private int mFirstTextColor = Color.parseColor("#666666");
    private int mSecondTextColor = Color.parseColor("#1BBFB2");

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // Default sizes are given in dp and converted to pixels: at density 2, that is 24 px for
        // the first line and 50 px for the second.
        mFirstTextSize = 12 * density;
        mSecondTextSize = 25 * density;
    }

    public void setFirstText(String text) {
        mFirstText = text;
        invalidate();
    }

    public void setFirstTextSize(float size) {
        mFirstTextSize = size;
        invalidate();
    }

    public void setFirstTextColor(int color) {
        mFirstTextColor = color;
        invalidate();
    }

    public void setSecondText(String text) {
        mSecondText = text;
        invalidate();
    }

    public void setSecondTextSize(float size) {
        mSecondTextSize = size;
        invalidate();
    }

    public void setSecondTextColor(int color) {
        mSecondTextColor = color;
        invalidate();
    }

    public void setArcBgColor(int color) {
        mArcBgColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setAnimatorDuration(long duration) {
        mDuration = duration;
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    /**
     * 超过最大值按最大值画; 设置了动画时长时从0增长到progress
     */
    public void setProgress(int progress) {
        // Clamped to the range 0..max: with a max of 100, an input of 150 draws as 100 and an
        // input of -5 draws as 0.
        float target = Math.max(0, Math.min(progress, mMaxProgress));
        if (mDuration > 0) {
            // Each call animates from 0, not from the value currently shown.
            ValueAnimator animator = ValueAnimator.ofFloat(0, target);
            animator.setDuration(mDuration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ofFloat yields Float values, so the cast unboxes safely.
                    mCurrent = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            mCurrent = target;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // With a 240×200 view, the stroke is 200/12 ≈ 16.7 and r = 100 − 8.3 ≈ 91.7. Taking half
        // the stroke off the radius keeps the whole arc width inside the smaller side.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke / 2;
        mRect.set(cx - r, cy - r, cx + r, cy + r);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setColor(mArcBgColor);
        canvas.drawArc(mRect, mStartAngle, mSweepAngle, false, mArcPaint);
        // The max > 0 check guards the division. With a max of 100 and a current value of 50, the
        // sweep is 270·50/100 = 135°.
        if (mCurrent > 0 && mMaxProgress > 0) {
            mArcPaint.setColor(mProgressColor);
            canvas.drawArc(mRect, mStartAngle, mSweepAngle * mCurrent / mMaxProgress, false, mArcPaint);
        }
        if (mFirstText != null) {
            mTextPaint.setTextSize(mFirstTextSize);
            mTextPaint.setColor(mFirstTextColor);
            // drawText takes a baseline, so this lifts the first line above the centre and the
            // next line puts the second line's baseline below it.
            canvas.drawText(mFirstText, cx, cy - mFirstTextSize * 0.6f, mTextPaint);
        }
        if (mSecondText != null) {
            mTextPaint.setTextSize(mSecondTextSize);
            mTextPaint.setColor(mSecondTextColor);
            canvas.drawText(mSecondText, cx, cy + mSecondTextSize * 0.8f, mTextPaint);
        }
    }
}
