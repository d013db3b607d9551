/*
 * Click debouncer: a click is accepted unless it falls within Constants.BUTTON_DISABLE_MILLISECOND
 * of the last accepted one, and is always accepted when checking is turned off.
 */
package jp.ixrivo.app.common.util;

public class CommonButtonUtility {

    private long mPastTime = 0;
    private boolean mIsCheckDisableTime = true;

    public CommonButtonUtility() {
    }

    public boolean isEnableClick() {
        if (!mIsCheckDisableTime) {
            return true;
        } else if (isDisableTime()) {
            return false;
        } else {
            // Only accepted clicks restart the window, so rejected taps do not extend it.
            mPastTime = System.currentTimeMillis();
            return true;
        }
    }

    private boolean isDisableTime() {
        return System.currentTimeMillis() - mPastTime < Constants.BUTTON_DISABLE_MILLISECOND;
    }

    public void setCheckDisableTime(final boolean isCheck_disableTime) {
        mIsCheckDisableTime = isCheck_disableTime;
    }
}
