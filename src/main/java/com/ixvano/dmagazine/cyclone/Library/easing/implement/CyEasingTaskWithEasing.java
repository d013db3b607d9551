/*
 * Runs a CyEasing against the clock. start records System.nanoTime(). Each updateFrame passes the
 * nanoseconds elapsed since then to the easing, together with the total and the start and end
 * values. When the elapsed time reaches the total, the value is pinned to the end value and the
 * task goes inactive. easing returns the last computed value and ignores its argument.
 */
package com.ixvano.dmagazine.cyclone.Library.easing.implement;

import com.ixvano.dmagazine.cyclone.Library.easing.CyEasing;
import com.ixvano.dmagazine.cyclone.Library.easing.CyEasingTask;

public class CyEasingTaskWithEasing implements CyEasingTask {
    private boolean mIsActive;

    private final CyEasing mEasing;
    /**
     * This is compared with differences of System.nanoTime(), so it is counted in nanoseconds
     * despite its name.
     */
    private final long mTotalSeconds;
    private final float mStartValue;
    private final float mEndValue;

    private float mValue;
    private long mElapsedSeconds;
    private long mStartTime;

    public CyEasingTaskWithEasing(
        CyEasing iEasing,
        long totalSeconds, 
        float startValue, 
        float endValue) {

        this.mEasing = iEasing;
        this.mTotalSeconds = totalSeconds;
        this.mElapsedSeconds = 0L;
        this.mStartValue = startValue;
        this.mEndValue = endValue;
        this.mIsActive = false;
    }

    @Override
    public void start() {
        if (this.mIsActive) {
            return;
        }
        this.mIsActive = true;
        // Resetting the elapsed time lets isEnd turn false again when the task is restarted,
        // provided the total is above 0.
        this.mElapsedSeconds = 0L;
        this.mStartTime = System.nanoTime();
    }

    @Override
    public void abort() {
        this.mIsActive = false;
    }

    @Override
    public void updateFrame() {
        if (!this.mIsActive) {
            return;
        }

        // The elapsed time is measured from start on every frame rather than added up, so gaps
        // between frames do not build up error.
        this.mElapsedSeconds = System.nanoTime() - this.mStartTime;
        this.mValue = this.mEasing.easing(
            this.mElapsedSeconds,
            this.mTotalSeconds,
            this.mStartValue,
            this.mEndValue);

        if (this.isEnd()) {
            // The value is pinned to the exact end so that a clamped or overshooting easing does
            // not leave a stray final value.
            this.mValue = this.mEndValue;
            this.mIsActive = false;
        }
    }

    @Override
    public float easing(float start) {
        // Before the first updateFrame this returns 0, the field's default.
        return this.mValue;
    }

    @Override
    public boolean isEnd() {
        // With a total of 0 this is already true before start, and the first updateFrame jumps
        // straight to the end value.
        return this.mTotalSeconds <= this.mElapsedSeconds;
    }
    @Override
    public boolean isActive() {
        return this.mIsActive;
    }
}
