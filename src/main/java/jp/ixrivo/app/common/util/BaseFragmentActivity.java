/*
 * Base activity that routes results from started activities and from resolvable Google Play
 * services exceptions back to a shared BaseActivityDelegate. The delegate also receives the
 * create, resume, pause and destroy steps, and supplies the pausable post handler, the resume
 * state and the result listener. Callers ask for a launch with a numeric request code, which picks
 * one of six launchers registered up front. Each launcher reports its result to
 * onStartActivityResult with a fixed code. An alive flag makes the onStartDestroying hook run once
 * per creation.
 */
package jp.ixrivo.app.common.util;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.ResolvableApiException;

import jp.ixrivo.app.core.identity.behavior.BehaviorManager;

import timber.log.Timber;

public class BaseFragmentActivity extends FragmentActivity implements BaseActivity {

    private final BaseActivityDelegate mActivityDelegate = new BaseActivityDelegate();

    /**
     * Set in onCreate and cleared by whichever teardown step first calls onStartDestroying, so the
     * hook cannot run twice for one creation.
     */
    private boolean alive = false;

    /**
     * Launchers are created as field initializers because registerForActivityResult must be called
     * before the activity reaches STARTED. Each one tags its result with the code it serves, here
     * 19, so the delegate can tell which request came back.
     */
    private final ActivityResultLauncher<Intent> mBookShelfLockReleaseLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(19, result.getResultCode(), result.getData());
            });

    private final ActivityResultLauncher<Intent> mAutoAuthLoginLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(18, result.getResultCode(), result.getData());
            });

    /**
     * Catches activity launches whose code matched no case. Its result is reported with code -1,
     * not the caller's original code.
     */
    private final ActivityResultLauncher<Intent> mCodeInvalidActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(-1, result.getResultCode(), result.getData());
            });

    private final ActivityResultLauncher<IntentSenderRequest> mLocationOnReLoginTimerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(15, result.getResultCode(), result.getData());
            });

    private final ActivityResultLauncher<IntentSenderRequest> mLocationOnExtendUseTimerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(14, result.getResultCode(), result.getData());
            });

    private final ActivityResultLauncher<IntentSenderRequest> mCodeInvalidResolutionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(-1, result.getResultCode(), result.getData());
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivityDelegate.onCreate(savedInstanceState);

        alive = true;
        BehaviorManager.updateIsShowRichNotification();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mActivityDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mActivityDelegate.onPause();

        // isFinishing() is true only once finishing has been requested, so a finishing activity
        // runs the hook already at pause. One destroyed without finishing, as on a configuration
        // change, reaches it only in onDestroy.
        if ((isFinishing()) && (alive)) {
            onStartDestroying();
            alive = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if ((isFinishing()) && (alive)) {
            onStartDestroying();
            alive = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mActivityDelegate.onDestroy();

        // Last chance for the hook; skipped when pause or stop already ran it.
        if (alive) {
            onStartDestroying();
            alive = false;
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        if (BaseCompatActivity.isShowMultiWindowModeChangedDialog(this)) {
            BaseCompatActivity.showMultiWindowModeChangedDialog();
        }
    }

    @Override
    public void launchActivityForResult(final Intent intent, final int requestCode) {
        // The launch is deferred through MainHandler.post. Codes 18 and 19 have their own
        // launchers, and every other code goes to the fallback launcher, whose result arrives as
        // -1.
        MainHandler.post(() -> {
            switch (requestCode) {
                case 18: {
                    Timber.d("case REQUEST_CODE_AUTO_AUTH_LOGIN.");
                    mAutoAuthLoginLauncher.launch(intent);
                    break;
                }
                case 19: {
                    Timber.d("case REQUEST_CODE_BOOK_SHELF_LOCK_RELEASE.");
                    mBookShelfLockReleaseLauncher.launch(intent);
                    break;
                }
                default:
                    mCodeInvalidActivityLauncher.launch(intent);
                    break;
            }
        });
    }

    @Override
    public void launchResolutionForResult(final ResolvableApiException resolvable, final int requestCode) {
        // Each branch wraps the exception's resolution PendingIntent in an IntentSenderRequest.
        // Codes 14 and 15 have dedicated launchers, and any other code uses the fallback that
        // reports -1.
        MainHandler.post(() -> {
            switch (requestCode) {
                case 14: {
                    Timber.d("case REQUEST_CODE_VIEWER.");
                    mLocationOnExtendUseTimerLauncher.launch(new IntentSenderRequest.Builder(resolvable.getResolution()).build());
                    break;
                }
                case 15: {
                    Timber.d("case REQUEST_CODE_ACCOUNT_LOGIN_VIEW.");
                    mLocationOnReLoginTimerLauncher.launch(new IntentSenderRequest.Builder(resolvable.getResolution()).build());
                    break;
                }
                default:
                    mCodeInvalidResolutionLauncher.launch(new IntentSenderRequest.Builder(resolvable.getResolution()).build());
                    break;
            }
        });
    }

    /**
     * Common entry for all six launchers: it logs the code and result, then forwards code, result
     * and data to the delegate. An override that skips the super call keeps results from reaching
     * the delegate.
     */
    protected void onStartActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Timber.d("called. requestCode=%d, resultCode=%d", requestCode, resultCode);

        mActivityDelegate.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hook for subclasses; here it only logs the concrete class name.
     */
    protected void onStartDestroying() {
        Timber.d("%s: onStartDestroying: Called.", getClass().getSimpleName());
    }

    @Override
    public PausablePostHandler getPausablePostHandler() {
        return mActivityDelegate.getPausablePostHandler();
    }

    @Override
    public boolean isActivityResumed() {
        return mActivityDelegate.isActivityResumed();
    }

    @Override
    public void setActivityResultListener(final ActivityResultListener listener) {
        mActivityDelegate.setActivityResultListener(listener);
    }

    @Override
    public String toString() {
        // Identity form, class name plus identity hash in hex, which is what the lifecycle log
        // lines print for each instance.
        return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }
}
