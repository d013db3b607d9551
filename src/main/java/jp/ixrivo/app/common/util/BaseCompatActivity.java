/*
 * Base AppCompatActivity that forwards lifecycle and result events to a BaseActivityDelegate and
 * maps request codes to Activity Result API launchers. Callers start screens or Google Play
 * services resolutions through launchActivityForResult or launchResolutionForResult; each
 * launcher's callback stamps the result with a fixed request code and passes it through
 * onStartActivityResult to the delegate, which runs timer handling and the registered listener.
 * Subclasses get one onStartDestroying() call when the activity finishes or is destroyed. The
 * class also decides when to show a sticky dialog on entering multi-window mode, guarded by a
 * static flag and a stored configuration value.
 */
package jp.ixrivo.app.common.util;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.ResolvableApiException;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.window.dialog.StickyDialogBuilder;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;

import timber.log.Timber;

public class BaseCompatActivity extends AppCompatActivity implements BaseActivity {
    /**
     * Its onCreate must run before onResume or onPause reach it, since those use the handler it
     * creates.
     */
    private final BaseActivityDelegate mActivityDelegate = new BaseActivityDelegate();
    /**
     * True from onCreate until onStartDestroying has run; onPause, onStop and onDestroy each test
     * and clear it, so the hook runs at most once per instance.
     */
    private boolean alive = false;
    /**
     * Set only if sendRegisterAnalytics runs the callback after a resume; nothing here resets it,
     * so once true it stays true.
     */
    public boolean mIsResumedPassDone = false;

    /**
     * Private code for the how-to-use screen, distinct from every public code in BaseActivity.
     */
    private static final int REQUEST_CODE_HOW_TO_USE_APP = 0x5300;
    private static final String TAG_MULTI_WINDOW_DIALOG = "MultiWindowDialog";
    /**
     * Static, so shared by every BaseCompatActivity: true while a multi-window dialog is being
     * built but not yet shown, which turns away a second concurrent attempt. It is cleared when
     * the dialog shows, or when any instance is destroyed.
     */
    private static AtomicBoolean sIsBeforeDisplayMultiWindowDialog = new AtomicBoolean(false);

    /**
     * registerForActivityResult has to be called before the activity is created, which field
     * initializers satisfy. The API does not carry a request code, so each launcher's callback
     * supplies its own fixed code to onStartActivityResult.
     */
    private final ActivityResultLauncher<Intent> mAccountLoginViewLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(REQUEST_CODE_ACCOUNT_LOGIN_VIEW, result.getResultCode(), result.getData());
            });

    private final ActivityResultLauncher<Intent> mViewerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(REQUEST_CODE_VIEWER, result.getResultCode(), result.getData());
            });


    private final ActivityResultLauncher<Intent> mInternalBrowserLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(REQUEST_CODE_INTERNAL_BROWSER, result.getResultCode(), result.getData());
            });

    private final ActivityResultLauncher<Intent> mContentSelectionActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(REQUEST_CODE_LOCATION_ON_CONTENT_SELECTION, result.getResultCode(), result.getData());
            });

    private final ActivityResultLauncher<Intent> mMagazineIntroductionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(REQUEST_CODE_MAGAZINE_INTRODUCTION, result.getResultCode(), result.getData());
            });

    private final ActivityResultLauncher<Intent> mMagazineListLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(REQUEST_CODE_MAGAZINE_LIST, result.getResultCode(), result.getData());
            });

    private final ActivityResultLauncher<Intent> mBookShelfLockReleaseLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(REQUEST_CODE_BOOK_SHELF_LOCK_RELEASE, result.getResultCode(), result.getData());
            });

    private final ActivityResultLauncher<Intent> mAutoAuthLoginLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(REQUEST_CODE_AUTO_AUTH_LOGIN, result.getResultCode(), result.getData());
            });

    /**
     * Fallback for codes with no dedicated launcher; its results are reported as
     * REQUEST_CODE_INVALID, not the caller's code.
     */
    private final ActivityResultLauncher<Intent> mCodeInvalidActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(REQUEST_CODE_INVALID, result.getResultCode(), result.getData());
            });

    private final ActivityResultLauncher<Intent> mHowToUseAppLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(REQUEST_CODE_HOW_TO_USE_APP, result.getResultCode(), result.getData());
            });

    /**
     * IntentSender launchers start the resolution of a ResolvableApiException, such as a location
     * settings prompt, and tag the result the same way.
     */
    private final ActivityResultLauncher<IntentSenderRequest> mLocationOnReLoginTimerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(REQUEST_CODE_LOCATION_ON_RE_LOGIN_TIMER, result.getResultCode(), result.getData());
            });

    private final ActivityResultLauncher<IntentSenderRequest> mLocationOnExtendUseTimerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(REQUEST_CODE_LOCATION_ON_EXTEND_USE_TIMER, result.getResultCode(), result.getData());
            });

    /**
     * Fallback for resolutions whose code has no launcher; results come back as
     * REQUEST_CODE_INVALID.
     */
    private final ActivityResultLauncher<IntentSenderRequest> mCodeInvalidResolutionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(REQUEST_CODE_INVALID, result.getResultCode(), result.getData());
            });
    private final ActivityResultLauncher<IntentSenderRequest> mContentSelectionResolutionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
                Timber.d("start onStartActivityResult.");
                onStartActivityResult(REQUEST_CODE_LOCATION_ON_CONTENT_SELECTION, result.getResultCode(), result.getData());
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityDelegate.onCreate(savedInstanceState);
        this.alive = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityDelegate.onResume();

        // mIsResumedPassDone may become true after onResume has returned, since it is set from the
        // callback.
        AnalyticsManager.getInstance().sendRegisterAnalytics(() -> {
            mIsResumedPassDone = true;
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityDelegate.onPause();

        // Finishing can already be seen in onPause; clearing alive keeps onStop and onDestroy from
        // calling onStartDestroying again.
        if (this.isFinishing()&&alive) {
            onStartDestroying();
            alive = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.isFinishing()&&alive) {
            onStartDestroying();
            alive = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mActivityDelegate.onDestroy();
        // Covers destruction without finishing, for example on a configuration change, where
        // isFinishing() was false in onPause and onStop.
        if(alive) {
            onStartDestroying();
            alive = false;
        }
        // A dialog attempt that never reached onShow would leave the shared flag set and block
        // later attempts; clearing it here allows a retry, for every activity.
        sIsBeforeDisplayMultiWindowDialog.set(false);
    }

    @Override
    public void launchActivityForResult(Intent intent, int requestCode) {
        // Posting to MainHandler lets any thread call this; the launch runs later. Codes without a
        // case, such as REQUEST_CODE_PHONE_STATE_PERMISSION (7), go to the fallback launcher, so
        // the result arrives with requestCode -1 instead of 7.
        MainHandler.post(() -> {
            switch (requestCode) {
                case REQUEST_CODE_ACCOUNT_LOGIN_VIEW:
                    Timber.d("case REQUEST_CODE_ACCOUNT_LOGIN_VIEW.");
                    mAccountLoginViewLauncher.launch(intent);
                    break;
                case REQUEST_CODE_VIEWER:
                    Timber.d("case REQUEST_CODE_VIEWER.");
                    mViewerLauncher.launch(intent);
                    break;
                case REQUEST_CODE_INTERNAL_BROWSER:
                    Timber.d("case REQUEST_CODE_INTERNAL_BROWSER.");
                    mInternalBrowserLauncher.launch(intent);
                    break;
                case REQUEST_CODE_LOCATION_ON_CONTENT_SELECTION:
                    Timber.d("case REQUEST_CODE_LOCATION_ON_CONTENT_SELECTION.");
                    mContentSelectionActivityLauncher.launch(intent);
                    break;
                case REQUEST_CODE_MAGAZINE_INTRODUCTION:
                    Timber.d("case REQUEST_CODE_MAGAZINE_INTRODUCTION.");
                    mMagazineIntroductionLauncher.launch(intent);
                    break;
                case REQUEST_CODE_MAGAZINE_LIST:
                    Timber.d("case REQUEST_CODE_MAGAZINE_LIST.");
                    mMagazineListLauncher.launch(intent);
                    break;
                case REQUEST_CODE_BOOK_SHELF_LOCK_RELEASE:
                    Timber.d("case REQUEST_CODE_BOOK_SHELF_LOCK_RELEASE.");
                    mBookShelfLockReleaseLauncher.launch(intent);
                    break;
                case REQUEST_CODE_AUTO_AUTH_LOGIN:
                    Timber.d("case REQUEST_CODE_AUTO_AUTH_LOGIN.");
                    mAutoAuthLoginLauncher.launch(intent);
                    break;
                case REQUEST_CODE_HOW_TO_USE_APP:
                    Timber.d("case FRAGMENT_ID_HOW_TO_USE_APP.");
                    mHowToUseAppLauncher.launch(intent);
                    break;
                default:
                    mCodeInvalidActivityLauncher.launch(intent);
                    break;
            }
        });
    }

    @Override
    public void launchResolutionForResult(ResolvableApiException e, int requestCode) {
        // Only three codes have resolution launchers; any other, for example REQUEST_CODE_VIEWER
        // (6), is launched through the fallback and its result reported as REQUEST_CODE_INVALID.
        // The ResolvableApiException's PendingIntent is wrapped into an IntentSenderRequest for
        // each launch.
        MainHandler.post(() -> {
            switch (requestCode) {
                case REQUEST_CODE_LOCATION_ON_CONTENT_SELECTION:
                    Timber.d("case REQUEST_CODE_LOCATION_ON_CONTENT_SELECTION.");
                    mContentSelectionResolutionLauncher.launch(
                            new IntentSenderRequest.Builder(
                                    e.getResolution()
                            ).build()
                    );
                    break;
                case REQUEST_CODE_LOCATION_ON_EXTEND_USE_TIMER:
                    Timber.d("case REQUEST_CODE_VIEWER.");
                    mLocationOnExtendUseTimerLauncher.launch(
                            new IntentSenderRequest.Builder(
                                    e.getResolution()
                            ).build()
                    );
                    break;
                case REQUEST_CODE_LOCATION_ON_RE_LOGIN_TIMER:
                    Timber.d("case REQUEST_CODE_ACCOUNT_LOGIN_VIEW.");
                    mLocationOnReLoginTimerLauncher.launch(
                            new IntentSenderRequest.Builder(
                                    e.getResolution()
                            ).build()
                    );
                    break;
                default:
                    mCodeInvalidResolutionLauncher.launch(
                            new IntentSenderRequest.Builder(
                                    e.getResolution()
                            ).build()
                    );
                    break;
            }
        });
    }

    /**
     * Single entry point for all launcher results; an override that skips super stops the
     * delegate's timer handling and listener from running.
     */
    protected void onStartActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("called. requestCode=%d, resultCode=%d", requestCode, resultCode);

        mActivityDelegate.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        // Leaving multi-window mode also reaches here, but the check then returns false, so
        // nothing is shown.
        boolean isShowDialog = BaseCompatActivity.isShowMultiWindowModeChangedDialog( this );
        if (isShowDialog) {
            BaseCompatActivity.showMultiWindowModeChangedDialog();
        }
    }

    protected void onStartDestroying() {
        Timber.d("%s: onStartDestroying: Called.", getClass().getSimpleName());
    }

    public PausablePostHandler getPausablePostHandler() {
        return mActivityDelegate.getPausablePostHandler();
    }

    @Override
    public boolean isActivityResumed() {
        return mActivityDelegate.isActivityResumed();
    }

    @Override
    public void setActivityResultListener(BaseActivity.ActivityResultListener l) {
        mActivityDelegate.setActivityResultListener(l);
    }

    @Override
    public String toString() {
        // Class name plus identity hash in hex, such as BaseCompatActivity@1b6d3586, so log lines
        // tell instances apart regardless of any hashCode override.
        return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    public static boolean isShowMultiWindowModeChangedDialog(FragmentActivity currentActivity) {

        // isInMultiWindowMode exists only from API 24 (N), so older versions return false before
        // calling it.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ){
            Timber.d("Not supported version.");
            return false;
        }
        if (!currentActivity.isInMultiWindowMode()) {
            Timber.d("Activity is not MultiWindowMode.");
            return false;
        }
        // A missing value counts as not yet closed; the value becomes true only when the user taps
        // Close on the dialog.
        Boolean isMultiWindowModeChangeDialogDismissed = (Boolean) Configuration.get(ConfigurationKey.IS_MULTIWINDOWMODE_CHANGE_DIALOG_DISPLAYED);
        boolean isPreDismissed = (isMultiWindowModeChangeDialogDismissed != null) && isMultiWindowModeChangeDialogDismissed;
        if (isPreDismissed) {
            Timber.d("displayed dialog.");
            return false;
        }
        return true;
    }

    public static void showMultiWindowModeChangedDialog() {
        // The lambda gets a builder and the activity to show on; it returns false without
        // configuring anything when another attempt is pending, and true once the builder is set
        // up.
        StickyDialogBuilder.show(TAG_MULTI_WINDOW_DIALOG, (builder, activity) -> {
            Timber.d("show dialog.");
            // getAndSet checks and claims the flag in one atomic step, so of two near-simultaneous
            // calls only the first continues; onShow releases it.
            if (sIsBeforeDisplayMultiWindowDialog.getAndSet(true)) {
                Timber.d("The dialog is already trying to display.");
                return false;
            }
            // A dialog already shown under the same tag is cancelled first, so only one copy is
            // visible.
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG_MULTI_WINDOW_DIALOG);
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null) {
                    dialog.cancel();
                }
            }

            // Not cancelable, so back presses and outside taps cannot close it; only Close records
            // the value.
            builder.setMessage(R.string.multi_window_mode_msg)
                    .setPositiveButton(R.string.btn_close, (d, which) -> {
                        // Persisting true here makes isShowMultiWindowModeChangedDialog return
                        // false from then on.
                        Configuration.put(ConfigurationKey.IS_MULTIWINDOWMODE_CHANGE_DIALOG_DISPLAYED, true);
                        Timber.d("onClick: Close");
                    })
                    .setCancelable(false)
                    .create()
                    .setOnShowListener(dialog -> {
                        // The stored value is read again at show time: if Close was tapped while
                        // this copy was pending, the new copy is cancelled at once.
                        sIsBeforeDisplayMultiWindowDialog.set(false);
                        Boolean isMultiWindowModeChangeDialogDismissed = (Boolean) Configuration.get(ConfigurationKey.IS_MULTIWINDOWMODE_CHANGE_DIALOG_DISPLAYED);
                        if (isMultiWindowModeChangeDialogDismissed != null && isMultiWindowModeChangeDialogDismissed) {
                            Timber.d("dialog cancel. because IS_MULTIWINDOWMODE_CHANGE_DIALOG_DISPLAYED is true.");
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        }
                        Timber.d("onShow dialog.");
                    });
            return true;
        });

    }

    /**
     * True once analytics has called back after a resume of this instance.
     */
    public boolean isResumedPassDone() {
        return mIsResumedPassDone;
    }

}
