/*
 * Draws a drawable as a one-pixel line along the bottom edge of each visible RecyclerView child
 * except the last, inset by fixed left and right padding; since it adds no item offsets, the line
 * covers the child's bottom pixel row.
 */
package de.blinkt.openvpn.adapter;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AreaDividerDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    private final int mPaddingLeft, mPaddingRight;

    public AreaDividerDecoration(Drawable drawable, int paddingLeft, int paddingRight) {
        mDivider = drawable;
        mPaddingLeft = paddingLeft;
        mPaddingRight = paddingRight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        // Stopping at childCount - 1 leaves no line under the last attached child; with zero or
        // one child nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            int top = child.getBottom() - 1;
            int left = mPaddingLeft;
            // Left is measured from the parent's edge and right from the child's right edge, e.g.
            // child right 1080 with padding 32 gives 1048.
            int right = child.getRight() - mPaddingRight;
            int bottom = child.getBottom();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
