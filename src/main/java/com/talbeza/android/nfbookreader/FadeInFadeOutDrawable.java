/*
 * Wraps another drawable and shows it on a timed cycle: wait, fade in, stay fully visible, fade
 * out, then draw nothing. setVisible(true, true) starts the cycle by fixing four absolute uptime
 * timestamps. draw compares the current time with them, sets the inner alpha, and schedules the
 * next redraw: at once during fades, otherwise at the next phase boundary. Size, padding, state,
 * level, colour filter and bounds pass through to the inner drawable, and its callbacks are
 * forwarded to this drawable's own.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * フェードアニメーション機能をもった Drawable です。
 */
public class FadeInFadeOutDrawable extends Drawable {
    /**
     * Durations are in milliseconds. The timestamps stay 0 until startAnimation runs, so until
     * then draw finds the time past mFadeOutEndTime and draws nothing.
     */
    public FadeInFadeOutDrawable(Drawable drawable, int intervalUntilFadeIn, int fadeInDuration, int intervalBetweenFadeInAndOut, int fadeOutDuration) {
        if (drawable == null) {
            throw new NullPointerException();
        }
        mDrawable = drawable;
        mIntervalUntilFadeIn = intervalUntilFadeIn;
        mFadeInDuration = fadeInDuration;
        mIntervalBetweenFadeInAndOut = intervalBetweenFadeInAndOut;
        mFadeOutDuration = fadeOutDuration;
        mCallbackProxy = new CallbackProxy();
        // Routes the inner drawable's invalidate and schedule requests through this wrapper, so
        // they reach whatever hosts the wrapper.
        mDrawable.setCallback(mCallbackProxy);
    }

    // Drawableのオーバーライドメソッド
    @Override
    public void draw(Canvas canvas) {
        // Phases are tested in time order. A zero fade duration fails its branch, which avoids
        // dividing by zero, and falls through to the next phase.
        long now = SystemClock.uptimeMillis();
        if (now < mFadeInStartTime) {
            // フェードイン前
            invalidateAtTime(mFadeInStartTime);

        } else if (now <= mFadeInEndTime && mFadeInDuration > 0) {
            // フェードイン中
            float alpha = (float)(now - mFadeInStartTime) / mFadeInDuration;
            // Example: with mSelfAlpha 255, 150 ms into a 300 ms fade-in gives a fraction of 0.5
            // and an inner alpha of 127.
            mDrawable.setAlpha((int)(mSelfAlpha * alpha));
            mDrawable.draw(canvas);
            invalidateSelf();

        } else if (now < mFadeOutStartTime) {
            // 元画像表示中
            mDrawable.setAlpha(mSelfAlpha);
            mDrawable.draw(canvas);
            invalidateAtTime(mFadeOutStartTime);

        } else if (now <= mFadeOutEndTime && mFadeOutDuration > 0) {
            // フェードアウト中
            float alpha = (float)(mFadeOutEndTime - now) / mFadeOutDuration;
            // Alpha falls linearly from full at mFadeOutStartTime to 0 at mFadeOutEndTime; with
            // 500 ms of a 1000 ms fade left, alpha is half of mSelfAlpha.
            mDrawable.setAlpha((int)(mSelfAlpha * alpha));
            mDrawable.draw(canvas);
            invalidateSelf();

        } else {
            // アニメーション終了、表示なし
        }
        // Reset after every draw so the next invalidateAtTime call is not suppressed by a time
        // that has already passed.
        mNextInvalidateTime = Long.MAX_VALUE;
    }
    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | mDrawable.getChangingConfigurations();
    }
    @Override
    public Drawable getCurrent() {
        return mDrawable;
    }
    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }
    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }
    @Override
    public int getOpacity() {
        // 半透明のアニメーションを行うので、TRANSLUCENT を返す
        return PixelFormat.TRANSLUCENT;
    }
    @Override
    public boolean getPadding(Rect padding) {
        return mDrawable.getPadding(padding);
    }
    @Override
    public boolean isStateful() {
        return mDrawable.isStateful();
    }
    @Override
    public Drawable mutate() {
        mDrawable.mutate();
        return this;
    }
    @Override
    protected void onBoundsChange(Rect bounds) {
        mDrawable.setBounds(bounds);
    }
    @Override
    protected boolean onLevelChange(int level) {
        return mDrawable.setLevel(level);
    }
    @Override
    protected boolean onStateChange(int[] state) {
        return mDrawable.setState(state);
    }
    @Override
    public void setAlpha(int alpha) {
        // Only records the value. It is applied on the next draw as the full-visibility alpha that
        // the fades scale.
        mSelfAlpha = alpha;
    }
    @Override
    public void setColorFilter(ColorFilter cf) {
        mDrawable.setColorFilter(cf);
    }
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        // Only a call that is both visible and restart resets the timeline; other visibility
        // changes leave the current phase running.
        if (visible && restart) {
            startAnimation();
        }
        mDrawable.setVisible(visible, restart);
        return super.setVisible(visible, restart);
    }

    private static final int MAX_ALPHA = 0xff;

    // Callbackの転送を行うクラス
    private class CallbackProxy implements Callback {
        @Override
        public void invalidateDrawable(Drawable who) {
            FadeInFadeOutDrawable.this.invalidateSelf();
        }
        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            FadeInFadeOutDrawable.this.scheduleSelf(what, when);
        }
        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            FadeInFadeOutDrawable.this.unscheduleSelf(what);
        }
    }

    private final Drawable mDrawable;
    private final CallbackProxy mCallbackProxy; // Drawable は callback を弱参照で保持するため、ここで強参照を保持する
    private final int mIntervalUntilFadeIn;
    private final int mFadeInDuration;
    private final int mIntervalBetweenFadeInAndOut;
    private final int mFadeOutDuration;
    private int mSelfAlpha = MAX_ALPHA; // このsetAlphaで指定されたalpha値
    private long mFadeInStartTime;
    private long mFadeInEndTime;
    private long mFadeOutStartTime;
    private long mFadeOutEndTime;

    private void startAnimation() {
        // アニメーション開始
        mFadeInStartTime = SystemClock.uptimeMillis() + mIntervalUntilFadeIn;
        mFadeInEndTime = mFadeInStartTime + mFadeInDuration;
        mFadeOutStartTime = mFadeInEndTime + mIntervalBetweenFadeInAndOut;
        mFadeOutEndTime = mFadeOutStartTime + mFadeOutDuration;
        invalidateAtTime(mFadeInStartTime);
    }

    private long mNextInvalidateTime = Long.MAX_VALUE;
    /**
     * Keeps only the earliest pending request: an equal or later time is dropped, and an earlier
     * one schedules a Runnable that invalidates at that uptime. Runnables scheduled earlier are
     * not cancelled, so a redraw can be triggered more than once.
     */
    private void invalidateAtTime(long time) {
        if (time >= mNextInvalidateTime) {
            // すでに同時刻以前のinvalidateが予定されている場合、何もしない
            return;
        }
        mNextInvalidateTime = time;
        scheduleSelf(new Runnable() {
            @Override
            public void run() {
                FadeInFadeOutDrawable.this.invalidateSelf();
            }
        }, time);
    }
}
