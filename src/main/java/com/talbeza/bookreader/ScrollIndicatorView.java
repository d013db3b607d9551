/*
 * Draws a centered scroll indicator over the reader, but only the first time each sheet is
 * reported through setSheetStatus. The set of seen sheet ids decides mIsVisible, and updateStatus
 * then positions each indicator drawable and makes it visible when that sheet scrolls in the
 * drawable's direction. mIsIndicatorUpdated latches after a drawable is shown, so later
 * updateStatus calls do nothing until a setter resets it. Resizing hides the indicator until a new
 * sheet is reported.
 */
package com.talbeza.bookreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

class ScrollIndicatorView extends View {
    /**
     * Sheet ids already reported; when add returns false in setSheetStatus, the indicator stays
     * hidden for that repeat sheet.
     */
    private final Set<String> mShownSheetIds      = new HashSet<String>();
    private Drawable   mHorizontalScrollIndicator = null;
    private Drawable   mVerticalScrollIndicator   = null;
    private int        mViewWidth                 = 0;
    private int        mViewHeight                = 0;
    private boolean    mIsVisible                 = false;
    /**
     * Latched true once a drawable has been made visible; while true, updateStatus neither
     * repositions nor re-shows drawables. setSheetStatus, forgetSheetIds and both drawable setters
     * reset it, setViewSize does not.
     */
    private boolean    mIsIndicatorUpdated        = false;
    private boolean    mIsVerticalScrollable      = false;
    private boolean    mIsHorizontalScrollable    = false;

    ScrollIndicatorView(Context context) {
        super(context);
        forgetSheetIds();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mIsVisible == false) {
            return;
        }
        // Only one indicator is drawn: for a sheet that scrolls both ways, the horizontal one
        // wins.
        if (mIsHorizontalScrollable) {
            if (mHorizontalScrollIndicator != null) {
                mHorizontalScrollIndicator.draw(canvas);
            }
        } else if (mIsVerticalScrollable) {
            if (mVerticalScrollIndicator != null) {
                mVerticalScrollIndicator.draw(canvas);
            }
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Claiming both indicators lets their invalidation and scheduling callbacks through to
        // this view.
        if (who.equals(mHorizontalScrollIndicator)) {
            return true;
        } else if (who.equals(mVerticalScrollIndicator)) {
            return true;
        }
        return super.verifyDrawable(who);
    }

    void setHorizontalScrollIndicator(Drawable drawable) {
        if (mHorizontalScrollIndicator == drawable) {
            return;
        }
        // A replaced drawable starts hidden and stays hidden until a later setSheetStatus reports
        // a sheet not seen before.
        mIsIndicatorUpdated = false;
        mIsVisible          = false;

        dispose(mHorizontalScrollIndicator);
        mHorizontalScrollIndicator = drawable;
        mHorizontalScrollIndicator.setCallback(this);

        updateStatus();
    }

    void setVerticalScrollIndicator(Drawable drawable) {
        if (mVerticalScrollIndicator == drawable) {
            return;
        }
        mIsIndicatorUpdated = false;
        mIsVisible          = false;

        dispose(mVerticalScrollIndicator);
        mVerticalScrollIndicator = drawable;
        mVerticalScrollIndicator.setCallback(this);

        updateStatus();
    }

    /**
     * Example: reporting sheets A, B, A in turn gives visible, visible, hidden, because the set
     * already holds A the third time.
     */
    void setSheetStatus(String sheetId, boolean isVerticalScrollable, boolean isHorizontalScrollable) {
        mIsIndicatorUpdated     = false;
        // 初めて表示するシートのときだけインジケータを表示する
        mIsVisible              = mShownSheetIds.add(sheetId);
        mIsVerticalScrollable   = isVerticalScrollable;
        mIsHorizontalScrollable = isHorizontalScrollable;

        updateStatus();
        invalidate();
    }

    void setViewSize(int viewWidth, int viewHeight) {
        mViewWidth  = viewWidth;
        mViewHeight = viewHeight;
        // The new size reaches the drawable bounds only on the next updateStatus, run by
        // setSheetStatus or a drawable setter.
        mIsVisible  = false;

        invalidate();
    }

    /**
     * After this, every non-null sheet shows its indicator once more on its next setSheetStatus.
     */
    void forgetSheetIds() {
        mShownSheetIds.clear();
        // null の sheetId ではインジケータを表示しないよう、あらかじめ登録しておく
        mShownSheetIds.add(null);

        mIsIndicatorUpdated = false;
    }

    /**
     * Detaches a replaced drawable: it no longer calls back into this view and any runnables it
     * scheduled here are cancelled.
     */
    private void dispose(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        drawable.setCallback(null);
        unscheduleDrawable(drawable);
    }

    /**
     * Refreshes both indicators unless one has already been shown since the last reset.
     */
    private void updateStatus() {
        if (mIsIndicatorUpdated) {
            return;
        }

        updateStatus(mHorizontalScrollIndicator, mIsHorizontalScrollable);
        updateStatus(mVerticalScrollIndicator, mIsVerticalScrollable);
    }

    /**
     * The drawable is always repositioned, but it is only made visible, with its animation
     * restarted by the second true, and the latch set, when the sheet is new and scrolls in this
     * direction.
     */
    private void updateStatus(Drawable drawable, boolean isScrollable) {
        if (drawable == null) {
            return;
        }

        updateIndicatorBounds(drawable);

        if (mIsVisible && isScrollable) {
            drawable.setVisible(true, true);
            mIsIndicatorUpdated = true;
        }
    }

    /**
     * Centers the drawable at its intrinsic size, e.g. a 40x200 drawable in a 1080x1920 view gets
     * bounds (520, 860, 560, 1060); a drawable larger than the view gets negative padding and
     * overhangs equally on both sides.
     */
    private void updateIndicatorBounds(Drawable drawable) {
        int horizontalPadding   = 0;
        int verticalPadding     = 0;

        int width  = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        if (width < 0 || height < 0) {
            drawable.setBounds(0, 0, mViewWidth, mViewHeight); // ビュー全体に引き延ばされる
            return;
        }

        horizontalPadding = (mViewWidth  - width)  / 2;
        verticalPadding   = (mViewHeight - height) / 2;

        drawable.setBounds(horizontalPadding, verticalPadding, horizontalPadding + width, verticalPadding + height);
    }
}
