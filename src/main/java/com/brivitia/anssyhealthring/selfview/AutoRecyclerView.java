/*
 * Scrolls the list up by 2 px every 16 ms, roughly once per frame, while the running flag is set.
 * The task reposts itself on the view's handler until stopped.
 */
package com.brivitia.anssyhealthring.selfview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 自动向上滚动的列表
 */
public class AutoRecyclerView extends RecyclerView {

    private static final long INTERVAL = 16;
    private boolean mRunning;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            // Checking the flag here stops a run that had already been dequeued when
            // stopAutoScrolling was called.
            if (mRunning) {
                scrollBy(0, 2);
                postDelayed(this, INTERVAL);
            }
        }
    };

    public AutoRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScrolling() {
        // Stopping first means that calling start twice never leaves two chained tasks, which
        // would double the speed.
        stopAutoScrolling();
        mRunning = true;
        postDelayed(mScrollTask, INTERVAL);
    }

    public void stopAutoScrolling() {
        mRunning = false;
        removeCallbacks(mScrollTask);
    }
}
