/*
 * Item decoration that reserves a strip of mSize pixels to the right and below every item, then
 * paints those strips grey behind the items to form grid lines.
 */
package com.brivitia.anssyhealthring.selfview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 每项右侧和底部画分割线, size 为线宽(px)
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mSize;

    public GridItemDecoration(Context context, int size) {
        mSize = size;
        mPaint.setColor(Color.parseColor("#EEEEEE"));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Every item gets the same right and bottom offsets, so the last column and the last row
        // also have lines along their outer edges.
        outRect.set(0, 0, mSize, mSize);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bottom strip runs on to right + mSize so it fills the corner square where the
            // two lines meet.
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + mSize, child.getBottom() + mSize, mPaint);
            // The right strip spans only the item's own height, because the bottom strip already
            // covers the corner.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + mSize, child.getBottom(), mPaint);
        }
    }
}
