/*
 * Draws a solid bar of a fixed pixel size after each list item except the adapter's last one.
 * getItemOffsets reserves the gap below each item (vertical) or to its right (horizontal), and
 * onDraw paints a rectangle of the constructor's colour into that same gap. Both use isLast and
 * the same orientation test, so a change to one must be matched in the other or bars will cover
 * items or leave empty gaps.
 */
package com.jalnelin.tsuiwahar.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given thickness and colour between the rows (or columns) of a list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public DividerItemDecoration(Context context, int orientation, int sizePx, int colorRes) {
        this.orientation = orientation;
        this.size = sizePx;
        paint.setColor(ContextCompat.getColor(context, colorRes));
    }

    private boolean isLast(View view, RecyclerView parent) {
        // Compares the adapter position, not the child index, so with 10 items only position 9
        // goes without a divider, whichever children happen to be on screen.
        return parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLast(view, parent))
            return;
        // Any orientation other than VERTICAL is treated as horizontal.
        if (orientation == LinearLayoutManager.VERTICAL)
            outRect.set(0, 0, 0, size);
        else
            outRect.set(0, 0, size, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent))
                continue;
            if (orientation == LinearLayoutManager.VERTICAL)
                c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + size, paint);
            else
                c.drawRect(child.getRight(), parent.getPaddingTop(), child.getRight() + size, parent.getHeight() - parent.getPaddingBottom(), paint);
        }
    }
}
