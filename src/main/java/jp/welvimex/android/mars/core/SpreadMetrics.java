/*
 * Holds one spread's scale factors, fitting size and packed profile bits. set copies them in one
 * step, either from another instance or from raw values. The getters decode bit fields of the
 * profile into the ACS constants and flags declared at the end.
 */
package jp.welvimex.android.mars.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

class SpreadMetrics {
    private float mCurrentScaleFactor = 1.0f;
    /**
     * Starts at 0 rather than 1, unlike the other scale factors.
     */
    private float mCurrentReflowableScaleFactor = 0.0f;
    private float mFittingScaleFactor = 1.0f;
    private int mFittingWidth = 0;
    private int mFittingHeight = 0;
    private int mSpreadProfile = 0;

    @Override
    public String toString() {
        return "SpreadMetrics(currentScaleFactor=" + mCurrentScaleFactor
                + ", currentReflowableScaleFactor=" + mCurrentReflowableScaleFactor
                + ", fittingScaleFactor=" + mFittingScaleFactor
                + ", fittingWidth=" + mFittingWidth
                + ", fittingHeight=" + mFittingHeight
                + ")";
    }

    /**
     * False until both fitting dimensions have been set to positive values, which includes the
     * all-zero default.
     */
    boolean isValid() {
        return mFittingWidth > 0 && mFittingHeight > 0;
    }

    void set(SpreadMetrics spreadMetrics) {
        set(spreadMetrics.mCurrentScaleFactor,
                spreadMetrics.mCurrentReflowableScaleFactor,
                spreadMetrics.mFittingScaleFactor,
                spreadMetrics.mFittingWidth,
                spreadMetrics.mFittingHeight,
                spreadMetrics.mSpreadProfile);
    }

    void set(float currentScaleFactor, float currentReflowableScaleFactor,
             float fittingScaleFactor, int fittingWidth, int fittingHeight, int spreadProfile) {
        mCurrentScaleFactor = currentScaleFactor;
        mCurrentReflowableScaleFactor = currentReflowableScaleFactor;
        mFittingScaleFactor = fittingScaleFactor;
        mFittingWidth = fittingWidth;
        mFittingHeight = fittingHeight;
        mSpreadProfile = spreadProfile;
    }

    float getCurrentScaleFactor() {
        return mCurrentScaleFactor;
    }

    float getCurrentReflowableScaleFactor() {
        return mCurrentReflowableScaleFactor;
    }

    float getFittingScaleFactor() {
        return mFittingScaleFactor;
    }

    int getFittingWidth() {
        return mFittingWidth;
    }

    int getFittingHeight() {
        return mFittingHeight;
    }

    @AcsScroll
    int getAcsScroll() {
        // Reads bits 4 to 6. Example: profile 0x1AC gives (0x1AC >> 4) & 7 = 2, which is
        // ACS_SCROLL_HORIZONTAL.
        return (mSpreadProfile >> 4) & 0x7;
    }

    @AcsOrientation
    int getAcsOrientation() {
        // Reads bits 7 and 8. Example: 0x1AC >> 7 = 3 and 3 & 3 = 3, which is
        // ACS_ORIENTATION_PORTRAIT.
        return (mSpreadProfile >> 7) & 0x3;
    }

    boolean hasPrepaginatedSlot() {
        // Bit 2, mask 0x4, is independent of the scroll and orientation fields.
        return (mSpreadProfile & 0x4) != 0;
    }

    boolean isShowingTwoPageSpread() {
        // Bit 3, mask 0x8. Example: 0x1AC has both bit 2 and bit 3 set.
        return (mSpreadProfile & 0x8) != 0;
    }

    int getSpreadProfile() {
        return mSpreadProfile;
    }

    /**
     * The values start at 1, so a decoded field of 0, or a scroll field of 5 to 7, matches none of
     * these constants.
     */
    static final int ACS_SCROLL_NONE = 1;
    static final int ACS_SCROLL_HORIZONTAL = 2;
    static final int ACS_SCROLL_VERTICAL = 3;
    static final int ACS_SCROLL_BOTH = 4;

    static final int ACS_ORIENTATION_BOTH = 1;
    static final int ACS_ORIENTATION_LANDSCAPE = 2;
    static final int ACS_ORIENTATION_PORTRAIT = 3;

    /**
     * With source retention, these annotations only mark the getter return values for static
     * checks and do not exist at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AcsScroll {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface AcsOrientation {}
}
