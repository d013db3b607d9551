/*
 * Zooms the book view's pager to a target scale around a focus point, with at most one animator
 * started at a time. In continuous scrolling, the zoom is applied in a single step that accounts
 * for the summed page gaps. Otherwise ContentZoomAnimator computes the final content offset up
 * front, then steps scale and offset each frame and reposts itself until its budget runs out or it
 * is halted. Both animators change the pager under BookPager.DRAW_ROCK, then request a render and
 * notify drawing-area listeners. A completion notice is sent only on a finished zoom.
 */
package jp.welvimex.android.chogazo.core;

/**
 * ページのズームアニメーションを行うクラス
 * 
 * 
 */
class ZoomAnimation {

    /**
     * Each frame subtracts mSpeed from this budget. A normal zoom (speed 300) therefore ends in
     * one frame, and a quick one (speed 30) ends in ten.
     */
    private static final float ANIMATION_MAX_REMAIN = 300.0f;
    /**
     * Splits the scale change into ten equal increments. In a ten-frame zoom the scale arrives by
     * those steps; in a one-frame zoom it is snapped to the target.
     */
    private static final float ANIMATION_DURATION = 10.0f;

    private interface Animator extends Runnable {
        void halt();

        boolean isAnimating();
    }

    private final BookView mBookView;
    private Animator mAnimator;

    ZoomAnimation(BookView bookView) {
        mBookView = bookView;
    }

    /**
     * Returns false while an animation is running or when the pager can't zoom its content. When
     * it starts, the first step runs immediately on the caller's thread.
     */
    boolean start(float focusX, float focusY, float toScale, boolean isQuick) {
        if (isAnimating()) {
            return false;
        }

        BookPager pager = mBookView.getPager();
        if (pager != null && pager.contentZoomable()) {
            if (mBookView.isContinuousScrolling()) {
                mAnimator = new ContinuousSheetZoomAnimator(pager, focusX, focusY, toScale, isQuick);
            } else {
                // The ContentZoomAnimator constructor temporarily changes the pager scale and
                // commits the current sheet, so it is built under the draw lock.
                synchronized (BookPager.DRAW_ROCK) {
                    mAnimator = new ContentZoomAnimator(pager, focusX, focusY, toScale, isQuick);
                }
            }
            mAnimator.run();
            return true;
        }
        return false;
    }

    boolean isAnimating() {
        return mAnimator != null && mAnimator.isAnimating();
    }

    void abortAnimation() {
        if (mAnimator != null) {
            mAnimator.halt();
        }
    }

    /**
     * Applies the whole zoom in one run, so halt has nothing to stop and isAnimating is always
     * false.
     */
    private class ContinuousSheetZoomAnimator implements Animator {

        private final BookPager mPager;
        private final float mFocusX;
        private final float mFocusY;
        private final float mToScale;
        private final float mFocusPositionX;
        private final float mFocusPositionY;

        ContinuousSheetZoomAnimator(BookPager pager, float focusX, float focusY, float toScale,
                boolean isQuick) {
            mPager = pager;
            mFocusX = focusX;
            mFocusY = focusY;
            mToScale = toScale;
            // Stores the pager position minus the focus point, captured before any scale change.
            mFocusPositionX = pager.getPositionX() - mFocusX;
            mFocusPositionY = pager.getPositionY() - mFocusY;
        }

        @Override
        public void halt() {
        }

        @Override
        public boolean isAnimating() {
            return false;
        }

        @Override
        public void run() {
            synchronized (BookPager.DRAW_ROCK) {
                // ページ間隔の合計値を取得
                float sumSize = mPager.calculatePageGapSumSize(mFocusPositionX, mFocusPositionY);

                // ズーム変更後のフォーカス位置を計算
                float focusPositionX;
                float focusPositionY;
                if (mBookView.isVerticalScroll()) {
                    focusPositionX = mFocusPositionX;
                    focusPositionY = mFocusPositionY + sumSize;
                } else {
                    focusPositionX = mFocusPositionX - sumSize + mBookView.getWidth();
                    focusPositionY = mFocusPositionY;
                }

                // ズーム変更後のスクロール位置を計算
                float ratio = mToScale / mPager.getScale();
                float scrollPositionX = focusPositionX - focusPositionX * ratio + mFocusX
                        - mBookView.getWidth() / 2.0f;
                float scrollPositionY = focusPositionY - focusPositionY * ratio + mFocusY
                        - mBookView.getHeight() / 2.0f;

                // ズームとスクロールをセット
                mPager.setScale(mToScale);
                mPager.scroll(scrollPositionX, scrollPositionY);
                mPager.commit();

                // ズーム後処理
                mPager.onZoomed();
            }
            mBookView.requestRender();
            mBookView.getOnDrawingAreaChangedNotifier().onDrawingAreaChanged();
            mBookView.getPageManipulationCompleteNotifier().onZoomComplete();
            // Clears the animator so start can accept the next zoom.
            mAnimator = null;
        }
    }

    private class ContentZoomAnimator implements Animator {

        private final float mFromContentOffsetX;
        private final float mFromContentOffsetY;
        private final float mToContentOffsetX;
        private final float mToContentOffsetY;
        /**
         * Holds the share of each frame's content width change that is added to the left offset.
         */
        private final float mLeftDistanceRatio;
        private final float mTopDistanceRatio;
        private final float mToScale;
        private final float mIncrementScale;
        private final BookPager mPager;
        private final float mSpeed;

        private float mProgressContentOffsetX;
        private float mProgressContentOffsetY;
        private float mProgressScale;
        private float mRemain;
        private boolean mIsHalt;

        /**
         * Sets the target scale temporarily to get the clamped target offsets and the target
         * content size, and commits the current sheet for them. It then restores the starting
         * scale so the first frame begins from it.
         */
        ContentZoomAnimator(BookPager pager, float focusX, float focusY, float toScale,
                boolean isQuick) {
            mPager = pager;
            float fromScale = pager.getScale();
            float fromContentOffsetX = pager.getContentOffsetX();
            float fromContentOffsetY = pager.getContentOffsetY();
            float fromWidth = pager.getContentWidth();
            float fromHeight = pager.getContentHeight();
            float surfaceWidth = mBookView.getWidth();
            float surfaceHeight = mBookView.getHeight();
            mFromContentOffsetX = pager.getContentOffsetX();
            mFromContentOffsetY = pager.getContentOffsetY();

            pager.setScale(toScale);
            float diff = toScale / fromScale;
            // Places the focus point at the view centre, scaled by diff, before the pager adjusts
            // it. Example: width 1000, offset 0, focus 300 and diff 2 give 500 - 600 = -100.
            mToContentOffsetX = pager.adjustContentOffsetX(surfaceWidth / 2 + (fromContentOffsetX -
                    focusX) * diff);
            mToContentOffsetY = pager.adjustContentOffsetY(surfaceHeight / 2 +
                    (fromContentOffsetY - focusY) * diff);

            float offsetXFrom = fromContentOffsetX - mToContentOffsetX;
            float widthFrom = (surfaceWidth - fromWidth - fromContentOffsetX) -
                    (surfaceWidth - pager.getContentWidth() - mToContentOffsetX);
            float offsetYFrom = fromContentOffsetY - mToContentOffsetY;
            float heightFrom = (surfaceHeight - fromHeight - fromContentOffsetY) -
                    (surfaceHeight - pager.getContentHeight() - mToContentOffsetY);

            // The sum reduces to target width minus start width. The ratio is therefore the offset
            // change divided by the negated width change, so summing widthDiff times the ratio
            // over all frames moves the offset exactly from start to target. Equal widths fall
            // back to 1.
            widthFrom = widthFrom + offsetXFrom;
            if (widthFrom == 0) {
                mLeftDistanceRatio = 1.0f;
            } else {
                mLeftDistanceRatio = offsetXFrom / widthFrom;
            }
            heightFrom = heightFrom + offsetYFrom;
            if (heightFrom == 0) {
                mTopDistanceRatio = 1.0f;
            } else {
                mTopDistanceRatio = offsetYFrom / heightFrom;
            }

            // The last argument is true when zooming in.
            pager.commitCurrentSheet(mToContentOffsetX, mToContentOffsetY, toScale,
                    fromScale < toScale);

            pager.setScale(fromScale);
            mToScale = toScale;
            mIncrementScale = (toScale - fromScale) / ANIMATION_DURATION;
            mSpeed = isQuick ? ANIMATION_MAX_REMAIN / 10.0f : ANIMATION_MAX_REMAIN;

            mProgressContentOffsetX = fromContentOffsetX;
            mProgressContentOffsetY = fromContentOffsetY;
            mProgressScale = fromScale;
            mRemain = ANIMATION_MAX_REMAIN;
            mIsHalt = false;
        }

        @Override
        public void halt() {
            mIsHalt = true;
        }

        @Override
        public boolean isAnimating() {
            return mRemain > 0;
        }

        @Override
        public void run() {
            // Stops without a completion notice if the pager was replaced, can no longer zoom, or
            // was halted.
            if (mPager != mBookView.getPager() || !mPager.contentZoomable() || mIsHalt) {
                mAnimator = null;
                return;
            }

            mRemain -= mSpeed;
            mProgressScale += mIncrementScale;

            // On the last frame, the scale snaps to the target and the animator halts itself, so
            // this frame sends the completion notice.
            if (mRemain <= 0) {
                mProgressScale = mToScale;
                halt();
            }

            synchronized (BookPager.DRAW_ROCK) {
                // With no scale change, the offset moves in equal steps of the total change
                // divided by the frame count, which is 1 or 10.
                if (mIncrementScale == 0) {
                    mProgressContentOffsetX += (mToContentOffsetX - mFromContentOffsetX) /
                            (ANIMATION_MAX_REMAIN / mSpeed);
                    mProgressContentOffsetY += (mToContentOffsetY - mFromContentOffsetY) /
                            (ANIMATION_MAX_REMAIN / mSpeed);
                } else {
                    float beforeWidth = mPager.getContentWidth();
                    float beforeHeight = mPager.getContentHeight();

                    mPager.setScale(mProgressScale);

                    float widthDiff = beforeWidth - mPager.getContentWidth();
                    float heightDiff = beforeHeight - mPager.getContentHeight();

                    mProgressContentOffsetX += widthDiff * mLeftDistanceRatio;
                    mProgressContentOffsetY += heightDiff * mTopDistanceRatio;
                }

                // The final frame snaps to the exact target, absorbing rounding from the per-frame
                // steps.
                if (mRemain <= 0) {
                    mProgressContentOffsetX = mToContentOffsetX;
                    mProgressContentOffsetY = mToContentOffsetY;
                }

                mPager.setContentOffset(mProgressContentOffsetX, mProgressContentOffsetY, false);
                mPager.onZoomed();
            }

            mBookView.requestRender();
            mBookView.getOnDrawingAreaChangedNotifier().onDrawingAreaChanged();

            // When halted, completion is reported and the animator cleared. Otherwise the next
            // step is scheduled for the next animation frame.
            if (mIsHalt) {
                mBookView.getPageManipulationCompleteNotifier().onZoomComplete();
                mAnimator = null;
            } else {
                mBookView.postInvalidate();
                mBookView.postOnAnimation(this);
            }
        }
    }

}
