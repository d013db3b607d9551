/*
 * Holds an offset that is multiplied by a decay rate on every frame while the task is active. Once
 * the offset's magnitude is at or below the threshold it snaps to 0, which ends the task and makes
 * it inactive. easing adds the current offset to whatever base value the caller passes in. start
 * loads the start value; calling start while already active is ignored, so the offset can only be
 * reset after abort or after the task ends.
 */
package com.ixvano.dmagazine.cyclone.Library.easing.implement;

import com.ixvano.dmagazine.cyclone.Library.easing.CyEasingTask;

import timber.log.Timber;

/**
 * 現在の値に減衰率を乗算した値を計算する
 * 一定の値を下回ったら、強制的に0にする
 */
public class CyEasingTaskWithAttenuation implements CyEasingTask {
    private boolean mIsActive;

    private final float mAttenuateRate;
    private final float mStartValue;
    private float mValue;
    private final float mThreshold;

    public CyEasingTaskWithAttenuation(
        float startValue, 
        float attenuateRate,
        float threshold) {

        this.mStartValue = startValue;
        this.mAttenuateRate = attenuateRate;
        // A threshold of zero or less is only logged. It is still stored and used as given.
        if (threshold <= 0.f) {
            Timber.e("threshold is invalid value:" + threshold);
        }
        this.mThreshold = threshold;
        this.mIsActive = false;
    }

    @Override
    public void start() {
        if (this.mIsActive) {
            return;
        }
        this.mIsActive = true;
        this.mValue = this.mStartValue;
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

        float calcValue = this.mValue * this.mAttenuateRate;

        // Math.abs lets negative offsets decay too. For example, start 10, rate 0.5 and threshold
        // 1 gives 5, 2.5, 1.25, and then 0.625 becomes 0.
        if (Math.abs(calcValue) > this.mThreshold) {
            this.mValue = calcValue;
        } else {
            this.mValue = 0;
        }
        
        // Ending here means the next updateFrame returns early, and a later start can restart the
        // decay.
        if (this.isEnd()) {
            this.mIsActive = false;
        }
    }

    @Override
    public float easing(float start) {
        // Before the first start mValue is 0, so the base value comes back unchanged.
        return start + this.mValue;
    }

    @Override
    public boolean isEnd() {
        return this.mValue == 0;
    }

    @Override
    public boolean isActive() {
        return this.mIsActive;
    }
}
