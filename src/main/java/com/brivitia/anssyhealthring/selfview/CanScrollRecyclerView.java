/*
 * List meant to sit inside a scrolling parent. It turns off its own nested scrolling and measures
 * its height to fit all of its content.
 */
package com.brivitia.anssyhealthring.selfview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 嵌在滚动布局里的列表: 按全部内容测量高度
 */
public class CanScrollRecyclerView extends RecyclerView {

    public CanScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(false);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // An AT_MOST spec with a huge limit lets the list grow to its full content height.
        // Shifting right by 2 keeps the size within the 30 bits that MeasureSpec leaves for it.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
