/*
 * Contract for the app's activities: request codes that route activity results, launch methods
 * keyed by those codes, a listener for results, a PausablePostHandler and a resumed-state query.
 */
package jp.ixrivo.app.common.util;

import android.content.Intent;

import com.google.android.gms.common.api.ResolvableApiException;

public interface BaseActivity {
    /**
     * Codes must stay distinct: BaseCompatActivity tags each launcher's results with its code, and
     * a code without its own launcher comes back as this one.
     */
    public static final int REQUEST_CODE_INVALID = -1;
    public static final int REQUEST_CODE_ACCOUNT_LOGIN_VIEW = 5;
    public static final int REQUEST_CODE_VIEWER = 6;
    public static final int REQUEST_CODE_PHONE_STATE_PERMISSION = 7;
    public static final int REQUEST_CODE_INTERNAL_BROWSER = 8;
    public static final int REQUEST_CODE_LOCATION_ON_NO_DIALOG = 11;
    public static final int REQUEST_CODE_LOCATION_ON_CONTENT_SELECTION = 12;
    public static final int REQUEST_CODE_LOCATION_ON_EXTEND_USE_TIMER = 14;
    public static final int REQUEST_CODE_LOCATION_ON_RE_LOGIN_TIMER = 15;
    public static final int REQUEST_CODE_MAGAZINE_INTRODUCTION = 16;
    public static final int REQUEST_CODE_MAGAZINE_LIST = 17;
    public static final int REQUEST_CODE_AUTO_AUTH_LOGIN = 18;
    public static final int REQUEST_CODE_BOOK_SHELF_LOCK_RELEASE = 19;
    public static final int REQUEST_CODE_NOTIFICATION_PERMISSION = 20;
    public static final int REQUEST_CODE_PERSONALIZE_SETTING = 21;

    /**
     * Receives every result that BaseActivityDelegate processes, after its timer handling.
     */
    interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    void launchActivityForResult(Intent intent, int requestCode);

    void launchResolutionForResult(ResolvableApiException e, int requestCode);

    void setActivityResultListener(BaseActivity.ActivityResultListener l);

    PausablePostHandler getPausablePostHandler();

    boolean isActivityResumed();
}
