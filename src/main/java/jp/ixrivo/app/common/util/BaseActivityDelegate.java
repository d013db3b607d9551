/*
 * Holds the state behind BaseActivity for a host activity that forwards its lifecycle calls: a
 * resumed flag, a PausablePostHandler paused and resumed with the activity, and result routing
 * first to temp-account timers and then to a registered listener. onCreate must run first, since
 * the other lifecycle calls use the handler it creates.
 */
package jp.ixrivo.app.common.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.ResolvableApiException;

import jp.ixrivo.app.common.authentication.AccountType;

public class BaseActivityDelegate implements BaseActivity {
    private boolean mResumed = false;
    private PausablePostHandler mPausablePostHandler;
    private BaseActivity.ActivityResultListener mActivityResultListener = null;

    void onCreate(Bundle savedInstanceState) {
        mPausablePostHandler = new PausablePostHandler();
    }

    void onResume() {
        mResumed = true;
        mPausablePostHandler.resume();
    }

    void onPause() {
        mResumed = false;
        mPausablePostHandler.pause();
    }

    void onDestroy() {
        mPausablePostHandler.destroy();
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        // getInstance() may return null, so each case checks it before use.
        final BaseTempUtility tempUtility = TempAccountUtility.getInstance();
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_ON_EXTEND_USE_TIMER:
                // Both OK and cancelled restart the timer, so declining the location prompt still
                // restarts it; any other result code leaves the timer alone.
                if ( (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED )
                        && tempUtility != null) {
                    tempUtility.startExtendUseTimer(false);
                }
                break;
            case REQUEST_CODE_LOCATION_ON_RE_LOGIN_TIMER:
                if ( (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED )
                        && tempUtility != null) {
                    tempUtility.startTryTempRelogin(AccountType.SUB, true, false);
                }
                break;
            default:
                break;
        }
        // The listener sees every request code, including the two handled above.
        if (mActivityResultListener != null) {
            mActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public PausablePostHandler getPausablePostHandler() {
        return mPausablePostHandler;
    }

    @Override
    public boolean isActivityResumed() {
        return mResumed;
    }

    @Override
    public void setActivityResultListener(BaseActivity.ActivityResultListener l) {
        mActivityResultListener = l;
    }

    /**
     * Empty here; BaseCompatActivity does its own launching with Activity Result API launchers.
     */
    @Override
    public void launchActivityForResult(Intent intent, int requestCode) {
    }

    @Override
    public void launchResolutionForResult(ResolvableApiException e, int requestCode) {
    }

}
