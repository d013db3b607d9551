package com.talbeza.bookreader;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A Drawable which holds another Drawable.
 * When made visible with restart, the holding Drawable waits {@code intervalUntilFadeIn} milliseconds, fades in in {@code fadeInDuration} milliseconds,
 * is shown for {@code intervalBetweenFadeInAndOut} milliseconds, fades out in {@code fadeOutDuration} milliseconds and then becomes invisible.
 * This drawable is not thread safe.
 */
class FadeInFadeOutDrawable extends Drawable {
    /**
     * Receives the alpha computed for each frame; its callback is replaced in the constructor, so
     * its invalidations reach the host through this drawable.
     */
    private final Drawable mDrawable;   // non-null
    private final int mIntervalUntilFadeIn;
    private final int mFadeInDuration;
    private final int mIntervalBetweenFadeInAndOut;
    private final int mFadeOutDuration;
    private long mFadeInStartTime;
    private long mFadeInEndTime;
    private long mFadeOutStartTime;
    private long mFadeOutEndTime;
    private static final int MAX_ALPHA = 255;
    /**
     * Upper bound for the drawn alpha; each frame scales it by the fade ratio. Changing it does
     * not invalidate, so it takes effect at the next draw.
     */
    private int mSelfAlpha = MAX_ALPHA;
    /**
     * Earliest pending scheduled invalidation; Long.MAX_VALUE means none is pending.
     */
    private long mNextInvalidateTime = Long.MAX_VALUE;
    /**
     * Construct a new FadeInFadeOutDrawable which holds a Drawable
     * @param drawable The drawable to be drawn
     * @param intervalUntilFadeIn The delay in milliseconds from the start of the animation until the fade-in begins
     * @param fadeInDuration The duration of the fade-in in milliseconds
     * @param intervalBetweenFadeInAndOut The time in milliseconds between the end of the fade-in and the start of the fade-out
     * @param fadeOutDuration The duration of the fade-out in milliseconds
     */
    FadeInFadeOutDrawable(Drawable drawable, int intervalUntilFadeIn, int fadeInDuration, int intervalBetweenFadeInAndOut, int fadeOutDuration) {
        if (drawable == null) throw new NullPointerException();
        mDrawable = drawable;
        mIntervalUntilFadeIn = intervalUntilFadeIn;
        mFadeInDuration = fadeInDuration;
        mIntervalBetweenFadeInAndOut = intervalBetweenFadeInAndOut;
        mFadeOutDuration = fadeOutDuration;
        // Without the proxy, invalidations and scheduled frames of the held drawable would never
        // reach the host view.
        mDrawable.setCallback(new CallbackProxy());
    }

    private class CallbackProxy implements Drawable.Callback {
        @Override
        public void invalidateDrawable(Drawable who) {
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            unscheduleSelf(what);
        }
    }

    /* (non Javadoc)
     * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
        // The phase is derived from the clock at each draw, so skipped frames never slow the
        // animation down.
        long curTime = SystemClock.uptimeMillis();
        if (curTime < mFadeInStartTime) {
            // Neither fadein nor fadeout is started
            invalidateAtTime(mFadeInStartTime);
        }
        else if (curTime <= mFadeInEndTime && mFadeInDuration > 0) {
            // Currently fadein is working
            float fadeRatio = (float) (curTime - mFadeInStartTime) / (float) mFadeInDuration;
            // Example: a 400 ms fade-in, 100 ms after its start, with mSelfAlpha 255, gives ratio
            // 0.25 and alpha 63.
            int fadeAlpha = (int) (mSelfAlpha * fadeRatio);
            mDrawable.setAlpha(fadeAlpha);
            mDrawable.draw(canvas);
            // Requests the next frame at once so the fade stays smooth.
            invalidateSelf();
        }
        else if (curTime < mFadeOutStartTime) {
            // Fadein is complete and fadeout is not started
            mDrawable.setAlpha(mSelfAlpha);
            mDrawable.draw(canvas);
            // Nothing changes until the fade-out starts, so one invalidation at that time is
            // enough.
            invalidateAtTime(mFadeOutStartTime);
        }
        else if (curTime <= mFadeOutEndTime && mFadeOutDuration > 0) {
            // Currently fadeout is working
            float fadeRatio = (float) (mFadeOutEndTime - curTime) / (float) mFadeOutDuration;
            // The ratio runs from 1 down to 0 over the remaining time, so alpha falls from
            // mSelfAlpha to 0.
            int fadeAlpha = (int) (mSelfAlpha * fadeRatio);
            mDrawable.setAlpha(fadeAlpha);
            mDrawable.draw(canvas);
            invalidateSelf();
        }
        // Fadeout is also complete. NOP
        mNextInvalidateTime = Long.MAX_VALUE;
    }

    /* (non Javadoc)
     * @see android.graphics.drawable.Drawable#getChangingConfigurations()
     */
    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | mDrawable.getChangingConfigurations();
    }

    @Override
    public Drawable getCurrent() {
        return mDrawable;
    }

    /* (non Javadoc)
     * @see android.graphics.drawable.Drawable#getIntrinsicHeight()
     */
    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    /* (non Javadoc)
     * @see android.graphics.drawable.Drawable#getIntrinsicWidth()
     */
    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    /* (non Javadoc)
     * @see android.graphics.drawable.Drawable#getOpacity()
     */
    @Override
    public int getOpacity() {
        // Translucent because the alpha changes from frame to frame.
        return PixelFormat.TRANSLUCENT;
    }

    /* (non Javadoc)
     * @see android.graphics.drawable.Drawable#getPadding(android.graphics.Rect)
     */
    @Override
    public boolean getPadding(Rect padding) {
        return mDrawable.getPadding(padding);
    }

    /* (non Javadoc)
     * @see android.graphics.drawable.Drawable#isStateful()
     */
    @Override
    public boolean isStateful() {
        return mDrawable.isStateful();
    }

    /* (non Javadoc)
     * @see android.graphics.drawable.Drawable#mutate()
     */
    @Override
    public Drawable mutate() {
        mDrawable.mutate();
        // Returns this so the caller keeps the wrapper, while the held drawable gets its own
        // state.
        return this;
    }

    /* (non Javadoc)
     * @see android.graphics.drawable.Drawable#onBoundsChange(android.graphics.Rect)
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        mDrawable.setBounds(bounds);
    }

    /* (non Javadoc)
     * @see android.graphics.drawable.Drawable#onLevelChange(int)
     */
    @Override
    protected boolean onLevelChange(int level) {
        return mDrawable.setLevel(level);
    }

    /* (non Javadoc)
     * @see android.graphics.drawable.Drawable#onStateChange(int[])
     */
    @Override
    protected boolean onStateChange(int[] stateSet) {
        return mDrawable.setState(stateSet);
    }

    /* (non Javadoc)
     * @see android.graphics.drawable.Drawable#setAlpha(int)
     */
    @Override
    public void setAlpha(int alpha) {
        mSelfAlpha = alpha;
    }

    /* (non Javadoc)
     * @see android.graphics.drawable.Drawable#setColorFilter(android.graphics.ColorFilter)
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        mDrawable.setColorFilter(cf);
    }

    /* (non Javadoc)
     * @see android.graphics.drawable.Drawable#setVisible(boolean, boolean)
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        if (visible && restart) {
            // The timeline is reset before visibility is forwarded, so only a restart replays the
            // fades. Becoming visible without restart keeps the old times.
            startAnimation();
        }
        mDrawable.setVisible(visible, restart);
        return super.setVisible(visible, restart);
    }

    private void startAnimation() {
        long now = SystemClock.uptimeMillis();
        // Example: now 1000, with intervals 500, 300, 2000 and 300, gives 1500, 1800, 3800 and
        // 4100.
        mFadeInStartTime = now + mIntervalUntilFadeIn;
        mFadeInEndTime = mFadeInStartTime + mFadeInDuration;
        mFadeOutStartTime = mFadeInEndTime + mIntervalBetweenFadeInAndOut;
        mFadeOutEndTime = mFadeOutStartTime + mFadeOutDuration;
        invalidateAtTime(mFadeInStartTime);
    }
    
    private void invalidateAtTime(long time) {
        // Only a time earlier than the pending one is scheduled, so at most one future
        // invalidation is registered at a time.
        if (time >=  mNextInvalidateTime) {
            // An earlier invalidation is already scheduled
            return;
        }
        mNextInvalidateTime = time;
        // A new Runnable per call, so unscheduling one never cancels another.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                invalidateSelf();
            }
        };
        scheduleSelf(runnable, time);
    }
}
