/*
 * Draws a line below each visible child of a RecyclerView using the theme's android:listDivider
 * drawable. getItemOffsets reserves that drawable's intrinsic height under every item, so the line
 * sits in its own gap. With NO_TOP_LINE, the child at index 0 among the parent's current children
 * gets no line drawn, though its gap is still reserved.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerViewにラインを表示.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute list read through obtainStyledAttributes; index 0 of the result is the list
     * divider drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable mDivider;
    
    LineType mLineType;
    public DividerItemDecoration(Context context) {
        // The TypedArray is recycled right after the drawable is read, so it is not used after
        // that.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        mLineType = LineType.DEFAULT;
        a.recycle();
    }
    public DividerItemDecoration(Context context, LineType lineType) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        mLineType = lineType;
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawVertical(c, parent);
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        // NO_TOP_LINE starts at index 1, so the line below the child at index 0 among the parent's
        // current children is skipped.
        for (int i = mLineType == LineType.NO_TOP_LINE ? 1 : 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();

            // The line starts just below the child's bottom margin; a bottom of 200, a margin of 0
            // and a divider height of 2 give a line from 200 to 202.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds (left, top, right, bottom);
            mDivider.draw(c);

        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Every item gets a bottom gap the height of the divider, so the drawn lines do not
		// overlap the next row.
		outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }
    
    public enum LineType {
        DEFAULT, NO_TOP_LINE
    }
}
