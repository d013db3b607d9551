/*
 * Runs the app's launch sequence and picks the first screen the user sees. A second launcher start
 * on a running task is dropped, and the start intent is parsed into shared routing state. One-time
 * setup runs on a background single-thread executor, after which goToNextPage chooses a step from
 * the license and onboarding flags, the stored service type and that routing state. Onboarding
 * steps are fragments swapped into one container, and login work is handed to a lazily created
 * LoginManager. contentSelection2ForStartUp turns a URL scheme or push payload into a product,
 * browser URL or view type, then polls until lock and auth work finish before opening the target.
 * The static sNextViewType is read and overwritten by nearly every method, so the order of calls
 * decides where the user lands.
 */
package com.ixvano.dmagazine.startup;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixvano.dmagazine.account.AuthSessionLogin;
import com.ixvano.dmagazine.account.LoginType;
import com.ixvano.dmagazine.account.SessionLogin;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.custom.LoginManager;
import com.ixvano.dmagazine.custom.LoginViewType;
import com.ixvano.dmagazine.custom.analytics.DocomoAnalyticsManager;
import com.ixvano.dmagazine.custom.dmagazineservice.DMagazineServiceManager;
import com.ixvano.dmagazine.custom.utilities.CustomAppData;
import com.ixvano.dmagazine.databinding.ActivityStartUpBinding;
import com.ixvano.dmagazine.startup.onboarding.AccessCheckFragment;
import com.ixvano.dmagazine.startup.onboarding.BaseOnboardingFragment;
import com.ixvano.dmagazine.startup.onboarding.ForbizSelectFragment;
import com.ixvano.dmagazine.startup.onboarding.IntroductionFavoriteFragment;
import com.ixvano.dmagazine.startup.onboarding.LocationPermissionFragment;
import com.ixvano.dmagazine.startup.onboarding.LoginSelectFragment;
import com.ixvano.dmagazine.startup.onboarding.NotificationPermissionFragment;
import com.ixvano.dmagazine.startup.onboarding.StartUpFragment;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.window.webview.WebViewCommon;
import com.ixvano.dmagazine.window.webview.cart.CartManager;

import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.analytics.AnalyticsEventName;
import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.bookmark.BookmarkManager;
import jp.ixrivo.app.common.interest.InterestManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.pushnotification.PushNotification;
import jp.ixrivo.app.common.pushnotification.PushNotificationData;
import jp.ixrivo.app.common.startup.NextViewType;
import jp.ixrivo.app.common.startup.TagIdToNextViewConverter;
import jp.ixrivo.app.common.ticket.TicketManager;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseCompatActivity;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DebugTool;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.NotificationUtility;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.util.storage.StorageManager;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentId;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.metadata.JsonContentQualifiedInfo;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.identity.applock.AppLockManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.CallType;
import jp.ixrivo.app.core.identity.behavior.LaunchType;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.service.ServiceTypeHC;
import jp.ixrivo.app.core.transfer.logtransmission.LogFileType;
import jp.ixrivo.app.core.transfer.logtransmission.LogTransfer;

import timber.log.Timber;

public class StartUpActivity extends BaseCompatActivity {
    /**
     * Holds the onboarding fragment most recently placed by openOnboradingFragmentInner.
     * goBackFragment shows it again and finishFragment() removes it, then sets this to null. If it
     * is null, both of those methods do nothing.
     */
    private BaseOnboardingFragment mBaseOnboardingFragment;

    /**
     * Intent extra keys. handleIntent reads the start-up type, next-view type, already-launched
     * and download-notification extras. onCreate reads the two login-menu extras. Any caller that
     * builds an intent for this activity must use these exact keys; otherwise the defaults
     * (invalid, false, OTHER) apply.
     */
    public static final String EXTRA_START_UP_TYPE = "StartUpType";
    public static final String EXTRA_NEXT_VIEW_TYPE = "NextViewType";
    public static final String EXTRA_IS_APP_ALREADY_LAUNCHED = "IsAppAlreadyLaunched";
    public static final String EXTRA_DOWNLOAD_NOTIFICATION_FLG = "DownloadNotificationFlg";
    public static final String EXTRA_LOGIN_FROM_MENU = "loginMenu";
    public static final String EXTRA_LOGIN_VIEWTYPE = "loginViewType";

    /**
     * Action names. They are compared with DMagazineUrlScheme.getAction() in handleUrlScheme and
     * with PushNotificationData.getType() in handleNotification, so both sources use the same
     * vocabulary.
     */
    private static final String QUERY_SCHEME_BROWSER = "browser";
    private static final String QUERY_SCHEME_LAUNCH = "launch";
    private static final String QUERY_SCHEME_VIEW = "view";
    private static final String QUERY_SCHEME_DOWNLOAD = "download";
    private static final String QUERY_SCHEME_SEARCH = "search";
    public static final String EXTRA_IS_LOGIN = "IsLogin";
    /**
     * Browser-type value that selects the in-app browser. Any other value, including null, sends
     * the URL to an external browser in contentSelection2ForStartUp.
     */
    private static final String BROWSERTYPE_INTERNAL = "i";
    /**
     * An interrupt mode ("call" parameter) must be exactly this many characters long, and its
     * first character must map to a valid CallType. Otherwise it is logged and replaced with the
     * literal "000000" before BehaviorManager stores it.
     */
    private static final int INTERRUPT_MODE_LENGTH = 6;

    /**
     * Query-parameter names passed to DMagazineUrlScheme.getParam when handleUrlScheme and
     * isAutoGiftCodeLogin read a custom URL.
     */
    private static final String Q_PRE = "preview";
    private static final String Q_LID = "lid";
    private static final String Q_TID = "tid";
    private static final String Q_CID = "cid";
    private static final String Q_PID = "pid";
    private static final String Q_P2D = "p2d";
    private static final String Q_AID = "aid";
    private static final String Q_SNO = "sno";
    private static final String Q_MID = "mid";
    private static final String Q_CALL = "call";
    private static final String Q_SM = "sm";
    private static final String Q_QS = "qs";
    private static final String Q_TYPE = "type";
    private static final String Q_BT = "bt";
    private static final String Q_URL = "url";
    private static final String LIST_ID_DIRECT = "00_000000";

    /**
     * Only ever OR-assigned in handleIntent, so once any intent carries the already-launched extra
     * it stays true for this instance. Together with sFirstSetupApplicationDone it decides whether
     * setupApplication skips the background initialisation.
     */
    private boolean mIsAppAlreadyLaunched;
    /**
     * Set from the intent only for URL-scheme start-ups. When true, handleUrlScheme keeps a
     * malformed interrupt mode instead of replacing it, and a launch action goes straight to the
     * category top using lid.
     */
    private boolean mIsDownloadNotification;

    /**
     * Static, so the value outlives this activity instance and is shared with any later instance.
     * handleIntent resets it on each setup, and goToNextPage, the URL and notification handlers,
     * the login callbacks and openOnboradingFragment all overwrite it. Read it only after the step
     * that is meant to set it.
     */
    public static NextViewType sNextViewType = NextViewType.NEXTVIEW_INVALID;
    /**
     * Always ends up as a concrete type after handleIntent. INVALID is converted to NORMAL there,
     * and every failed deep-link or notification path also falls back to NORMAL.
     */
    private StartUpType mStartUpType;
    private String mType;
    private String mBrowserUrl;
    private String mBrowserType;
    private Product mProduct;
    private boolean mDidchecklocation;
    /**
     * Push payload extracted from the start intent. handleNotification uses it only when
     * mStartUpType is STARTUP_BY_NOTIFICATION, and clearPushDataAndUrlScheme sets it to null.
     */
    private PushNotificationData mPushNotificationData;
    /**
     * Custom URL from the intent data. It is read by goToNextPage, openAuthorizedLogin,
     * otherAutoLogin and isAutoGiftCodeLogin to detect session and gift-code logins.
     * handleUrlScheme sets it to null on every path, so those checks see null after
     * contentSelection2ForStartUp has run.
     */
    private Uri mUrlSchemeUrl;
    public boolean[] mTempReLoginFinished = new boolean[]{false};

    /**
     * Becomes true only after handleNotificationExternalBrowser has started a browser.
     * openExternalBrowser checks it, so a browser opened by that method is not opened a second
     * time for the same instance.
     */
    private boolean mIsExternalBrowserAlreadyActivated = false;

    //Whether the first application setup has already completed
    private static boolean sFirstSetupApplicationDone = false;
    /**
     * A single worker thread, so setup, session checks, archive downloads and app initialisation
     * queued from this activity run one at a time in the order they were submitted.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Becomes true when the license step is posted in goToNextPage, and is passed to
     * AccessCheckFragment so that fragment knows the license screen was shown earlier in this run.
     */
    private boolean mIsLicenseShowed = false;
    /**
     * True when the activity was opened from the menu to log in. It changes the permission-denied
     * handling in failedForBizLogin and suppresses auto-login in tryTempModeLogin.
     */
    private boolean mIsLoginFromMenu = false;

    private static String VIEWER_LAUNCHTYPE_MAGAZINE = "0";
    private static String VIEWER_LAUNCHTYPE_ARTICLE = "1";

    ActivityStartUpBinding mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("Start");

        // If the app-wide lifecycle helper reports the app is finishing, nothing is inflated and
        // no flow starts. The activity stays blank until it is closed.
        if (ActivityLifecycleUtility.getInstance().isFinishing()) {
            return;
        }

        AnalyticsManager.getInstance().sendEvent(AnalyticsEventName.DAPP_SPLASH_START);

        // getsNotificationManager is only called on API 26 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtility.getsNotificationManager();
        }

        // A non-root instance started with MAIN/LAUNCHER means the task is already running, for
        // example when the icon is tapped again. Setting the translucent theme before finish keeps
        // this short-lived instance from drawing an opaque window over the existing task.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                Timber.d("Application is already started. Finish this activity.");
                setTheme(android.R.style.Theme_Translucent_NoTitleBar);
                finish();
                return;
            }
        }

        mBinding = ActivityStartUpBinding.inflate(getLayoutInflater());
        View view = mBinding.getRoot();
        setContentView(view);

        getSupportActionBar().hide();

        Intent intent = getIntent();
        mIsLoginFromMenu = intent.getBooleanExtra(EXTRA_LOGIN_FROM_MENU, false);
        Timber.d("StartUpActivity onCreate(): isLoginMenu=%s", mIsLoginFromMenu);
        // Menu-login path. Setup, intent parsing and goToNextPage are skipped completely. A
        // separate LoginManager (not the one from getLoginManager) opens the requested login view.
        // The extra holds a LoginViewType ordinal and defaults to OTHER, and the early return
        // skips the final log line.
        if (mIsLoginFromMenu) {
            AppLockManager.setIsAppFinished(false);
            LoginManager lm = new LoginManager(this);
            lm.isMenuLogin = true;
            int viewtype = intent.getIntExtra(EXTRA_LOGIN_VIEWTYPE, LoginViewType.OTHER.ordinal());
            lm.handleLoginView(LoginViewType.fromOrdinal(viewtype));
            return;
        } else {
            mDidchecklocation = false;

            if (BaseCompatActivity.isShowMultiWindowModeChangedDialog(this)) {
                BaseCompatActivity.showMultiWindowModeChangedDialog();
            }

            // Ticket availability is refreshed only for the magazine app type, before setup
            // starts.
            if (ServiceManager.getInstance().isAppTypeMagazine()) {
                TicketManager.getInstance().updateAvailableTime();
            }
            // true enables the location-permission check in setupApplication. Only the
            // permission-result path calls it again with false, so the check is not repeated after
            // the permission has been granted.
            setupApplication(true);
        }

        Timber.d("End");
    }


    /**
     * Every activity launched from here, including browser and viewer intents, also sends the
     * splash-end analytics event right after the start request.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        AnalyticsManager.getInstance().sendEvent(AnalyticsEventName.DAPP_NEXT_SPLASH_END);
    }

    /**
     * Same splash-end event as startActivity, for launches that expect a result.
     */
    @Override
    public void launchActivityForResult(final Intent intent, final int requestCode) {
        super.launchActivityForResult(intent, requestCode);
        AnalyticsManager.getInstance().sendEvent(AnalyticsEventName.DAPP_NEXT_SPLASH_END);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.d("onStart(): start.");
    }

    @Override
    public void onPause() {
        Timber.d("onPause(): start.");
        super.onPause();

        // Both launch-source flags are cleared on every pause, so they describe only the launch
        // that is currently being processed.
        BehaviorManager.setCustomUrlLaunch(false);
        BehaviorManager.setPushNotificationLaunch(false);
    }


    /**
     * handleIntent must run first, because it sets mIsAppAlreadyLaunched, mStartUpType and
     * mUrlSchemeUrl, which the checks below and the later flow depend on. Three outcomes are
     * possible: a synchronous jump to startProcessingFlow, an early return to ask for location
     * permission, or the background initialisation that posts startProcessingFlow when it
     * finishes.
     */
    private void setupApplication(boolean checkLocationPermission) {
        Timber.d("setupApplication() called.");

        handleIntent(getIntent());

        // The heavy setup is skipped only when a previous instance finished it (static flag) and
        // the intent says the app was already running. A cold launch, or a resume before setup
        // ever finished, always runs it.
        if (sFirstSetupApplicationDone && mIsAppAlreadyLaunched) {
            Timber.d("setupApplication(): Skip. Already first setup done and also app resumed.");
            startProcessingFlow();
            return;
        }

        // Business login on Wi-Fi while the location permission is still denied
        if (ServiceManager.getInstance().isAppTypeMagazine()
                && checkLocationPermission
                && DeviceUtility.needLocation()
                && Reachability.isWifiConnected()
                && ServiceManager.getInstance().isBizLogin(AccountType.SUB)
                && !CollectionUtility.isEmpty(DeviceUtility.deniedLocationPermissionList())) {
            Timber.d("checkLocationTemporary(): Launch PermissionActivity.");

            // Showing this fragment stops setup. When the permission is granted,
            // onRequestPermissionsResult with REQUEST_CODE_LOCATION_ON_NO_DIALOG calls
            // setupApplication(false) for a business sub-account login, and this check is then
            // bypassed.
            openOnboradingFragment(LocationPermissionFragment.newInstance(false));
            return;
        }

        // Initialization runs off the main thread
        mExecutorService.execute(() -> {

            Timber.v("Start");
            // Runs on the executor thread. Configuration initialisation comes first, then data
            // migration and log resending. Storage work waits until the SD-card receiver callback
            // fires.
            CustomConfig.customInitWithOptions();

            // ブックマークの移行処理
            BookmarkManager.migrateBookMark();
            // 興味のある内容の切り替え
            InterestManager.migrateInterest();

            //Send all saved Log data.
            Timber.v("setupApplication(): Resend all Buffer-Log.");
            LogTransfer.getInstance().stopLogTransmission(true, false);

            //Send Online-Log data.
            Timber.v("setupApplication(): Send Online-Log.");
            LogTransfer.getInstance().sendLogCheckProcessing(LogFileType.ONLINE_LOG);

            // The rest of setup runs only inside this callback. sFirstSetupApplicationDone becomes
            // true here, after storage and pending downloads are loaded, so a later resumed
            // instance never skips setup that was left unfinished.
            StorageManager.getInstance().setupSdCardMountReceiver(() -> {

                Timber.v("setupSdCardMountReceiver done.");
                StorageUtility.createNoMedia();
                StorageManager.initialize();

                CustomConfig.updatePatternB();
                ContentUtility.loadAddingDownload();

                sFirstSetupApplicationDone = true;
                Timber.d("End");

                // startProcessingFlow is posted through MainHandler because it leads into fragment
                // and activity changes.
                MainHandler.post(this::startProcessingFlow);
            });
        });
    }

    /**
     * Records whether this is a fresh launch or a resume, resets the call type and number to the
     * direct-launch values, and clears the first-launch-log flag. contentSelection2ForStartUp sets
     * that flag again once routing is decided. It always ends in goToNextPage.
     */
    private void startProcessingFlow() {
        Timber.d("startProcessingFlow() called. mIsAppAlreadyLaunched=%s", mIsAppAlreadyLaunched);
        if (mIsAppAlreadyLaunched) {
            BehaviorManager.setLaunchType(LaunchType.RESUME);
        } else {
            BehaviorManager.setLaunchType(LaunchType.LAUNCH);
            Timber.d("onCreate(): Last serviceType:%s", ServiceManager.getInstance().getServiceType(AccountType.MAIN).toString());
        }

        BehaviorManager.setCallType(CallType.DIRECT);
        BehaviorManager.setCallNo("00000");
        BehaviorManager.setAddFirstLaunchLogFlg(false);

        goToNextPage();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is only logged. It is not passed to setIntent, so handleIntent keeps
        // reading the intent this activity was created with.
        if (intent != null) {
            Timber.d("Start onNewIntent: intent=%s", intent.toString());
        }
    }

    @Override
    protected void onStartDestroying() {
        super.onStartDestroying();
    }

    @Override
    public void finish() {
        // Lock-task mode is stopped before the activity finishes, on every finish path, including
        // the permission dialogs.
        ActivityLifecycleUtility.getInstance().stopLockTask(this);
        super.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Timber.d("onRequestPermissionsResult: start");

        Timber.d("Start onRequestPermissionsResult: requestCode=%d, permissions=%s, grantResults=%s", requestCode, permissions, grantResults);
        // The request counts as denied if any single result is not granted. An empty grantResults
        // array leaves denied false and is treated like a grant.
        boolean denied = false;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                break;
            }
        }

        // Phone-state permission: if denied, a non-cancelable dialog is shown whose OK button ends
        // the activity. If granted, the permission fragment is removed and routing restarts
        // through goToNextPage.
        if (requestCode == REQUEST_CODE_PHONE_STATE_PERMISSION) {
            if (denied) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    CommonDialogBuilder.instance(this)
                            .setMessage(com.ixvano.dmagazine.R.string.permission_denied)
                            .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                });
            } else {
                finishFragment();
                goToNextPage();
            }
        } else if (requestCode == REQUEST_CODE_NOTIFICATION_PERMISSION) {

            // 結果はどうあれ記録する
            CustomAppData.setNotificationPermission(true);
            // The notification outcome is not inspected. Once the flag is recorded, goToNextPage
            // no longer shows NotificationPermissionFragment on the login-select path.
            goToNextPage();

        } else if (requestCode == REQUEST_CODE_LOCATION_ON_NO_DIALOG) {
            if (denied) {
                // Only the first permission is checked. When location is needed and the system
                // will no longer show a rationale, the "do not ask again" state is saved before
                // the denial is handled.
                if (DeviceUtility.needLocation() && !shouldShowRequestPermissionRationale(permissions[0])) {
                    CustomAppData.setNotAskPermissionChecked(true);
                }
                failedForBizLogin(REQUEST_CODE_LOCATION_ON_NO_DIALOG);
            } else {
                finishFragment();
                // Location granted: a business sub-account login resumes setup without repeating
                // the location check. Any other account goes to temp-mode login, and auto mode is
                // enabled only when this is not a menu login and onboarding has already been
                // viewed.
                if (ServiceManager.getInstance().isBizLogin(AccountType.SUB)) {
                    setupApplication(false);
                } else {
                    LoginManager loginManager = getLoginManager();
                    loginManager.isMenuLogin = mIsLoginFromMenu;
                    loginManager.tryTempModeLogin(!loginManager.isMenuLogin && CustomAppData.isViewOnboarding());
                }
            }
        }
    }


    /**
     * Handles a refused location permission. During a normal start after onboarding, it goes
     * straight to content selection. Otherwise it shows a dialog whose message depends on the
     * request code, and an unknown code logs and returns without showing a dialog. The dialog's OK
     * button ends a menu login, goes to content selection for a business sub-account, or opens
     * ForbizSelectFragment.
     */
    private void failedForBizLogin(int requestCode) {

        if (!mIsLoginFromMenu && CustomAppData.isViewOnboarding()) {
            finishFragment();

            doContentSelectionForBizError(requestCode);
        } else {
            int message;
            if (requestCode == REQUEST_CODE_LOCATION_ON_NO_DIALOG) {
                message = com.ixvano.dmagazine.R.string.permission_location_request;
            } else if (requestCode == REQUEST_CODE_LOCATION_ON_CONTENT_SELECTION) {
                message = R.string.google_service_location_denied;
            } else {
                Timber.e("There is no transition destination.");
                return;
            }

            new Handler(Looper.getMainLooper()).post(() -> {
                CommonDialogBuilder.instance(this)
                        .setMessage(message)
                        .setPositiveButton(jp.ixrivo.app.R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (mIsLoginFromMenu) {
                                    Timber.d("permission denied, finish activity");
                                    finish();
                                } else {
                                    Timber.d("permission denied, go to Preview TOP");
                                    finishFragment();

                                    if (ServiceManager.getInstance().isBizLogin(AccountType.SUB)) {
                                        doContentSelectionForBizError(requestCode);
                                    } else {
                                        openOnboradingFragment(ForbizSelectFragment.newInstance());
                                    }
                                }
                            }
                        })
                        .setCancelable(false)
                        .show();
            });
        }
    }

    private void doContentSelectionForBizError(int requestCode) {
        // sNextViewType is set before LoginManager is called, so the content-selection flow sees
        // NEXTVIEW_CONTENT_SELECTION. The two request codes differ only in whether
        // contentSelection gets the false argument.
        sNextViewType = NextViewType.NEXTVIEW_CONTENT_SELECTION;
        if (requestCode == REQUEST_CODE_LOCATION_ON_NO_DIALOG) {
            getLoginManager().contentSelection();
        } else if (requestCode == REQUEST_CODE_LOCATION_ON_CONTENT_SELECTION) {
            getLoginManager().contentSelection(false);
        } else {
            Timber.e("There is no transition destination.");
        }
    }


    /**
     * Parses the start intent into routing state. Missing extras default to the INVALID ordinals,
     * and those become NEXTVIEW_PREPARE and STARTUP_BY_NORMAL. Example: a URL-scheme start with no
     * data gives INVALID, then NORMAL, so the deep link is ignored. serviceSelectionInner calls
     * this again after an auth-session login, which resets sNextViewType from the same extras.
     */
    private void handleIntent(Intent intent) {
        DebugTool.dumpIntent(intent);
        int nextViewType = intent.getIntExtra(EXTRA_NEXT_VIEW_TYPE, NextViewType.NEXTVIEW_INVALID.ordinal());
        int startUpType = intent.getIntExtra(EXTRA_START_UP_TYPE, StartUpType.STARTUP_INVALID.ordinal());

        // A launch from recent tasks ignores the next-view and start-up extras and uses PREPARE
        // and NORMAL, so the original deep link or notification target is not acted on again.
        int flagLaunchFromHistory = intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
        if (flagLaunchFromHistory != 0) {
            sNextViewType = NextViewType.NEXTVIEW_PREPARE;
            mStartUpType = StartUpType.STARTUP_BY_NORMAL;
        } else {
            sNextViewType = NextViewType.parse(nextViewType);
            if (sNextViewType == NextViewType.NEXTVIEW_INVALID) {
                sNextViewType = NextViewType.NEXTVIEW_PREPARE;
            }

            mStartUpType = StartUpType.parse(startUpType);
            if (mStartUpType == StartUpType.STARTUP_BY_URLSCHEME) {
                mUrlSchemeUrl = intent.getData();
                // A URL-scheme start with null or empty data falls back to STARTUP_INVALID, and
                // the check below turns that into NORMAL.
                if (mUrlSchemeUrl == null || mUrlSchemeUrl.toString().isEmpty()) {
                    mStartUpType = StartUpType.STARTUP_INVALID;
                }
                mIsDownloadNotification = intent.getBooleanExtra(EXTRA_DOWNLOAD_NOTIFICATION_FLG, false);
            }

            if (mStartUpType == StartUpType.STARTUP_INVALID) {
                mStartUpType = StartUpType.STARTUP_BY_NORMAL;
            }
        }

        // Uses OR-assignment, so a later intent without the extra cannot reset the flag to false.
        mIsAppAlreadyLaunched |= intent.getBooleanExtra(EXTRA_IS_APP_ALREADY_LAUNCHED, false);
        // The push payload is read for every start-up type. handleNotification acts on it only for
        // STARTUP_BY_NOTIFICATION.
        mPushNotificationData = PushNotification.getInstance().getDataFromIntent(intent);

        Timber.v("handleIntent: sNextViewType=%s, mStartUpType=%s, mUrlSchemeUrl=%s, mIsAppAlreadyLaunched=%b",
                sNextViewType, mStartUpType, mUrlSchemeUrl, mIsAppAlreadyLaunched);
    }

    /**
     * Replaces whatever occupies top_layout with no animations and remembers the fragment, so
     * goBackFragment and finishFragment() can find it later.
     */
    private void openOnboradingFragmentInner(BaseOnboardingFragment fragment) {

        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction transaction = mgr.beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.replace(com.ixvano.dmagazine.R.id.top_layout, fragment);
        transaction.commit();
        mBaseOnboardingFragment = fragment;
    }

    /**
     * Puts the remembered onboarding fragment back into top_layout, for example after a login
     * screen returns with the back-button result. Does nothing when none is remembered.
     */
    public void goBackFragment() {
        if (mBaseOnboardingFragment != null) {
            FragmentManager mgr = getSupportFragmentManager();
            FragmentTransaction transaction = mgr.beginTransaction();
            transaction.setCustomAnimations(0, 0, 0, 0);
            transaction.replace(com.ixvano.dmagazine.R.id.top_layout, mBaseOnboardingFragment);
            transaction.commit();
        }
    }

    /**
     * Removes the remembered fragment and forgets it, so a second call does nothing.
     */
    public void finishFragment() {
        if (mBaseOnboardingFragment != null) {
            finishFragment(mBaseOnboardingFragment);
            mBaseOnboardingFragment = null;
        }
    }

    /**
     * Removes the given fragment without touching mBaseOnboardingFragment.
     */
    public void finishFragment(Fragment fragment) {
        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction transaction = mgr.beginTransaction();
        transaction.setCustomAnimations(0, 0, 0, 0);
        transaction.remove(fragment);
        transaction.commit();
    }

    public void openAuthorizedLogin(LoginType autoLogin, boolean operationFlag) {
        // Same as the three-argument form with skipServiceSelector false, which allows the offline
        // auto-auth branch.
        openAuthorizedLogin(autoLogin, operationFlag, false);
    }

    /**
     * Offline auto-auth in the magazine app is handled here without LoginManager. A URL with a
     * session id is validated in the background, a gift-code URL opens the extended login, and
     * anything else requests location and temp-mode login. In all other cases, the first call
     * after launch only runs content selection and marks the app as launched. Later calls forward
     * to LoginManager with the temporary service id and URI that goToNextPage may have set.
     */
    void openAuthorizedLogin(LoginType autoLogin, boolean operationFlag, boolean skipServiceSelector) {
        Timber.d("openAuthorizedLogin(): Called. autoLogin=%s, operationFlag=%s, skipServiceSelector=%s", autoLogin, operationFlag, skipServiceSelector);
        if (autoLogin == LoginType.AUTO_AUTH && !Reachability.isNetworkingAvailable() && !skipServiceSelector
                && ServiceManager.getInstance().isAppTypeMagazine()) {
            if (mUrlSchemeUrl != null && !TextUtils.isEmpty(SessionLogin.urlToSesid(mUrlSchemeUrl.toString()))) {
                Timber.d("openAuthorizedLogin(): mUrlSchemeUrl = %s).", mUrlSchemeUrl);

                // The session check runs on the executor, and its result is posted to the main
                // thread. A valid session goes to content selection with the URL kept. An invalid
                // one clears the URL and push data first, so the deep link is not replayed.
                mExecutorService.execute(() -> {
                    SessionLogin.checkSessionValidate(mUrlSchemeUrl.toString(), (isValid) -> {
                        MainHandler.post(() -> {
                            if (isValid) {
                                sNextViewType = NextViewType.NEXTVIEW_CONTENT_SELECTION;
                                getLoginManager().contentSelection();
                            } else {
                                clearPushDataAndUrlScheme();
                                doContentSelection();
                            }
                        });
                    });
                });

            } else if (isAutoGiftCodeLogin()) {
                Timber.d("openAuthorizedLogin() : isAutoGiftCodeLogin");
                getLoginManager().openExtendedAccountLogin(mUrlSchemeUrl);
            } else {
                getLoginManager().locationPermissionAndTempModeLogin();
            }
        } else {
            // isDidLaunchApp gates the real login. The first call only shows content selection and
            // then sets the flag, so a later call can open the login screen.
            if (BehaviorManager.isDidLaunchApp()) {
                LoginManager loginManager = getLoginManager();
                loginManager.tempServiceId = mTempServiceId;
                loginManager.tempLoginUri = mTempLoginUri;
                loginManager.openAuthorizedLogin(autoLogin, operationFlag);
            } else {
                doContentSelection();

                BehaviorManager.setDidLaunchApp(true);
            }

        }
    }

    /**
     * Sets NEXTVIEW_CONTENT_SELECTION and then starts LoginManager's content selection. Most
     * failure and cancel paths end here.
     */
    public void doContentSelection() {
        sNextViewType = NextViewType.NEXTVIEW_CONTENT_SELECTION;
        getLoginManager().contentSelection();
    }

    @Override
    protected void onStartActivityResult(int requestCode, int resultCode, Intent data) {
        super.onStartActivityResult(requestCode, resultCode, data);
        Timber.d("requestCode=%d, resultCode=%d", requestCode, resultCode);
        switch (requestCode) {
            // The viewer returning RESULT_OK opens the app top. Any other viewer result leaves the
            // activity as it is.
            case REQUEST_CODE_VIEWER:
                Timber.d("case REQUEST_CODE_VIEWER. resultCode=%d", resultCode);
                if (resultCode == RESULT_OK) {
                    openAppTop(false);
                }
                break;
            case REQUEST_CODE_ACCOUNT_LOGIN_VIEW:
                Timber.d("case REQUEST_CODE_ACCOUNT_LOGIN_VIEW.");
                // The login screen reports its next step by putting a NextViewType ordinal in
                // resultCode. Example: a result equal to NEXTVIEW_LOGINVIEW.ordinal() reopens the
                // login with operationFlag true, and NEXTVIEW_LOGINVIEW_SKIP_SERVICE_SELECTOR
                // opens it with false.
                if (resultCode == NextViewType.NEXTVIEW_TOPVIEW.ordinal()) {

                    Timber.d("resultCode == NextViewType.NEXTVIEW_TOPVIEW.");
                    sNextViewType = NextViewType.NEXTVIEW_TOPVIEW;
                    getLoginManager().contentSelection();
                } else if (resultCode == NextViewType.NEXTVIEW_LOGINVIEW.ordinal()) {

                    openAuthorizedLogin(LoginType.AUTH, true);
                } else if (resultCode == NextViewType.NEXTVIEW_LOGINVIEW_SKIP_SERVICE_SELECTOR.ordinal()) {
                    Timber.d("case NEXTVIEW_LOGINVIEW_SKIP_SERVICE_SELECTOR.");
                    openAuthorizedLogin(LoginType.AUTH, false);
                } else if (resultCode == NextViewType.NEXTVIEW_ASSOCIATED_PREPARE.ordinal()) {
                    otherAutoLogin();
                } else if (resultCode == NextViewType.NEXTVIEW_EXTENDED_ACCOUNT_LOGIN_VIEW.ordinal()) {
                    getLoginManager().openExtendedAccountLogin(mUrlSchemeUrl);
                } else if (resultCode == NextViewType.NEXTVIEW_SERVICE_SELECTOR_FOR_EXTENDED_ACCOUNT_LOGIN.ordinal()) {
                    clearPushDataAndUrlScheme();
                    doContentSelection();
                } else if (resultCode == NextViewType.NEXTVIEW_LOGIN_ERROR.ordinal()) {
                    // A login error or the back button goes to content selection once onboarding
                    // has been viewed. Before that, it returns to the onboarding fragments.
                    if (CustomAppData.isViewOnboarding()) {
                        doContentSelection();
                    } else {
                        openOnboradingFragment(LoginSelectFragment.newInstance());
                    }
                } else if (resultCode == NextViewType.NEXTVIEW_ON_BACK_BUTTON.ordinal()) {
                    if (CustomAppData.isViewOnboarding()) {
                        doContentSelection();
                    } else {
                        goBackFragment();
                    }
                } else if (resultCode == NextViewType.NEXTVIEW_INTRODUCTION_FAVORITE.ordinal()) {
                    openOnboradingFragment(IntroductionFavoriteFragment.newInstance());
                } else {
                    // Any other result goes to content selection, except when checkServiceTypeHC
                    // reports OPERATION, in which case nothing happens here.
                    if (CustomConfig.checkServiceTypeHC() != ServiceTypeHC.OPERATION) {
                        doContentSelection();
                    }
                }
                break;
            case REQUEST_CODE_LOCATION_ON_CONTENT_SELECTION:
                Timber.d("from contentSelection.");
                // Location request started from content selection. Cancel is handled as a refusal,
                // OK continues to temp-mode login, and any other result code is ignored.
                if (resultCode == RESULT_CANCELED) {
                    failedForBizLogin(REQUEST_CODE_LOCATION_ON_CONTENT_SELECTION);
                } else if (resultCode == RESULT_OK) {
                    LoginManager loginManager = getLoginManager();
                    loginManager.isMenuLogin = mIsLoginFromMenu;
                    loginManager.tryTempModeLogin(!loginManager.isMenuLogin && CustomAppData.isViewOnboarding());
                }
                break;
            case REQUEST_CODE_INTERNAL_BROWSER:
                // Coming back from the internal browser clears the deep link and push data, so
                // content selection does not open the same target again.
                clearPushDataAndUrlScheme();
                doContentSelection();
                break;
            case REQUEST_CODE_MAGAZINE_INTRODUCTION:
            // Both screens, and the viewer on RESULT_OK, return to the app top without category
            // launch.
            case REQUEST_CODE_MAGAZINE_LIST:
                Timber.d("from magazine list or introduction.");
                openAppTop(false);
                break;
            default:
                break;
        }
    }

    /**
     * Handles the login screen's NEXTVIEW_ASSOCIATED_PREPARE result. Non-magazine apps go straight
     * to content selection. Magazine apps check a session URL and a gift-code URL in the same way
     * as openAuthorizedLogin. Without onboarding, this opens LoginSelectFragment. After
     * onboarding, the first pass requests location plus temp-mode login, and each later pass opens
     * the AUTH login. mDidchecklocation is reset only in onCreate.
     */
    public void otherAutoLogin() {
        Timber.d("case NEXTVIEW_ASSOCIATED_PREPARE, url=%s", mUrlSchemeUrl);

        if (!ServiceManager.getInstance().isAppTypeMagazine()) {
            getLoginManager().contentSelection();
            return;
        }

        if (mUrlSchemeUrl != null && !TextUtils.isEmpty(SessionLogin.urlToSesid(mUrlSchemeUrl.toString()))) {

            Timber.d("serviceSelection(): mUrlSchemeUrl = %s).", mUrlSchemeUrl);
            mExecutorService.execute(() -> {
                SessionLogin.checkSessionValidate(mUrlSchemeUrl.toString(), (isValid) -> {
                    MainHandler.post(() -> {
                        if (isValid) {
                            sNextViewType = NextViewType.NEXTVIEW_CONTENT_SELECTION;
                            getLoginManager().contentSelection();
                        } else {
                            clearPushDataAndUrlScheme();
                            doContentSelection();
                        }
                    });
                });
            });

        } else if (isAutoGiftCodeLogin()) {
            getLoginManager().openExtendedAccountLogin(mUrlSchemeUrl);
        } else {
            if (!CustomAppData.isViewOnboarding()) {
                openOnboradingFragment(LoginSelectFragment.newInstance());
            } else {
                Timber.d("all login failed, mDidchecklocation=%s", mDidchecklocation);
                if (mDidchecklocation) {
                    openAuthorizedLogin(LoginType.AUTH, false);
                } else {
                    getLoginManager().locationPermissionAndTempModeLogin();
                    mDidchecklocation = true;
                }
            }
        }
    }


    /**
     * Creates the shared LoginManager on first use. onCreate's menu path and the
     * skip-service-selector case build their own instances, which do not share fields such as
     * isMenuLogin with this one.
     */
    LoginManager getLoginManager() {
        if (mLoginManager == null) {
            mLoginManager = new LoginManager(this);
        }
        return mLoginManager;
    }

    public void openAuthorizedLogin() {
        // Starts an auto-auth login on the shared LoginManager with fixed arguments and skips the
        // local offline handling in the three-argument overload.
        getLoginManager().openAuthorizedLogin(LoginType.AUTO_AUTH, false, 5, false, true);
    }

    /**
     * Sets the category-launch flag on the shared manager before opening the top, so the flag from
     * the last call stays on the manager.
     */
    void openAppTop(boolean isCategoryLaunch) {
        getLoginManager().isCategoryLaunch = isCategoryLaunch;
        getLoginManager().openAppTop();
    }

    /**
     * When applyState is true, the current sNextViewType and mProduct are copied to the manager
     * first, so the top screen can open the category or introduction chosen from a deep link. When
     * it is false, the manager keeps whatever it already had.
     */
    void openAppTop(boolean isCategoryLaunch, boolean applyState) {
        if (applyState) {
            getLoginManager().nextViewType = sNextViewType;
            getLoginManager().mProduct = mProduct;
        }
        openAppTop(isCategoryLaunch);
    }


    /**
     * Decides the next step on the main thread. The first matching rule wins: no license agreement
     * shows the license, no onboarding shows login select, service type NONE prepares, a
     * non-preview CONTENT_SELECTION prepares, and a preview session or gift-code URL or a
     * notification or URL start prepares. Otherwise sNextViewType keeps its value. Example:
     * license agreed, onboarding viewed, PREVIEW type and NORMAL start keep PREPARE, and
     * serviceSelection runs.
     */
    public void goToNextPage() {
        Timber.d("goToNextPage()");
        MainHandler.post(() -> {
            ServiceType serviceType;
            //Configurationから直接値取得
            Object serviceKeyValue = Configuration.get(ConfigurationKey.SERVICE_TYPE_KEY);
            // The stored service type is either a map keyed by account type, in which case the SUB
            // entry is used, or an integer code. An empty map, or any other value including null,
            // counts as NONE.
            if (serviceKeyValue instanceof Map) {
                Map serviceTypes = (Map) serviceKeyValue;
                if (CollectionUtility.isEmpty(serviceTypes)) {
                    serviceType = ServiceType.NONE;
                } else {
                    serviceType = (ServiceType) serviceTypes.get(AccountType.SUB);
                }
            } else if (serviceKeyValue instanceof Integer) {
                serviceType = ServiceType.toServiceType((Integer) serviceKeyValue);
            } else {
                Timber.w("goToNextPage(): SERVICE_TYPE_KEY is not Map and Integer.");
                serviceType = ServiceType.NONE;
            }

            Timber.d("goToNextPage(): serviceType = %s, sNextViewType = %s", serviceType, sNextViewType);

            if (!CustomAppData.isLicenseAgreement()) {
                sNextViewType = NextViewType.NEXTVIEW_LICENCEAGREEMENT;
            } else if (!CustomAppData.isViewOnboarding()) {
                sNextViewType = NextViewType.NEXTVIEW_LOGIN_SELECT;
            } else if (serviceType == ServiceType.NONE) {
                sNextViewType = NextViewType.NEXTVIEW_PREPARE;
            } else if (sNextViewType == NextViewType.NEXTVIEW_CONTENT_SELECTION && serviceType != ServiceType.PREVIEW) {
                sNextViewType = NextViewType.NEXTVIEW_PREPARE;
            } else if ((serviceType == ServiceType.PREVIEW) && (mUrlSchemeUrl != null) &&
                    (!TextUtils.isEmpty(SessionLogin.urlToSesid(mUrlSchemeUrl.toString())) || isAutoGiftCodeLogin() || AuthSessionLogin.isAuthSessionLogin(mUrlSchemeUrl))) {
                sNextViewType = NextViewType.NEXTVIEW_PREPARE;
            } else if ((serviceType == ServiceType.PREVIEW)
                    && ((mStartUpType == StartUpType.STARTUP_BY_NOTIFICATION) || (mStartUpType == StartUpType.STARTUP_BY_URLSCHEME))) {
                sNextViewType = NextViewType.NEXTVIEW_PREPARE;
            }

            // A pending preview-login launch overrides every rule above, and its flag is cleared
            // so it is used only once. The temporary id and URI are kept on the activity for
            // openAuthorizedLogin. The case still passes through the permission check before the
            // login view opens.
            if (BehaviorManager.isPreviewLoginLaunch()) {
                sNextViewType = NextViewType.NEXTVIEW_LOGINVIEW_SKIP_SERVICE_SELECTOR;
                BehaviorManager.setPreviewLoginLaunch(false);
                mTempLoginUri = ServerManager.getInstance().getUrlFromServiceItemsTempOff("DM111");
                mTempServiceId = "DM111";
            }

            // License and login-select steps are handled before the permission check, on the
            // pausable post handler, and the method then returns. Login select goes to service
            // selection when no permission is denied and the notification step is recorded.
            // Otherwise it shows the notification or access-check fragment. A false return from
            // openOnboradingFragment only causes a log entry.
            switch (sNextViewType) {
                case NEXTVIEW_LOGIN_SELECT:

                    ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                        if (CollectionUtility.isEmpty(DeviceUtility.deniedPermissionList())) {
                            if (CustomAppData.isNotificationPermission()) {
                                serviceSelection();

                            } else {
                                if (!openOnboradingFragment(NotificationPermissionFragment.newInstance())) {
                                    Timber.d("NotificationPermissionFragment is showing now.");
                                }
                            }
                        } else {
                            if (!openOnboradingFragment(AccessCheckFragment.newInstance(mIsLicenseShowed))) {
                                Timber.d("AccessCheckFragment is showing now.");
                            }
                        }
                    });


                    return;
                case NEXTVIEW_LICENCEAGREEMENT:

                    ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                        // The flag is set before the fragment opens, so a later
                        // AccessCheckFragment on the login-select path gets true.
                        mIsLicenseShowed = true;
                        if (!openOnboradingFragment(StartUpFragment.newInstance())) {
                            Timber.d("StartUpFragment is showing now.");
                        }
                    });
                    return;
            }

            // Ask for any permissions that are still denied
            if (!CollectionUtility.isEmpty(DeviceUtility.deniedPermissionList())) {
                if (!openOnboradingFragment(AccessCheckFragment.newInstance(false))) {
                    Timber.d("AccessCheckFragment is showing now.");
                }
                return;
            }

            // Only these four view types start something here. Types such as TOPVIEW or VIEWER end
            // the method, and they are acted on later in contentSelection2ForStartUp.
            switch (sNextViewType) {
                case NEXTVIEW_LOGINVIEW:

                    openAuthorizedLogin(LoginType.AUTH, false);

                    break;
                case NEXTVIEW_PREPARE:

                    ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(this::serviceSelection);

                    break;
                case NEXTVIEW_LOGINVIEW_SKIP_SERVICE_SELECTOR:
                    Timber.d("NEXTVIEW_LOGINVIEW_SKIP_SERVICE_SELECTOR");
                    new LoginManager(StartUpActivity.this).handleLoginView(LoginViewType.AUTH);
                    break;

                case NEXTVIEW_CONTENT_SELECTION:

                    getLoginManager().contentSelection();

                    break;
                default:
                    break;
            }
        });
    }


    /**
     * Called by initializeApp on the main thread, and only when app initialisation succeeds.
     */
    public static interface InitializeAppCallback {
        void onFinish();
    }

    /**
     * Runs CustomConfig.initializeApplication on the executor and handles its result on the main
     * thread. If the activity or app is finishing, the result is dropped. On success, and only
     * before onboarding, the EULA URL is loaded into a WebViewCommon on the current top activity,
     * and then the callback runs. On failure the force-finish dialog is shown and the callback
     * never runs.
     */
    private void initializeApp(InitializeAppCallback callback) {

        mExecutorService.execute(() -> {

            CustomConfig.initializeApplication((isSuccess) -> {
                MainHandler.post(() -> {
                    if (isFinishing() || ActivityLifecycleUtility.getInstance().isFinishing()) {
                        Timber.d("Activity already finished.");
                        return;
                    }
                    if (isSuccess) {
                        if (!CustomAppData.isViewOnboarding()) {
                            MainHandler.post(() -> {
                                WebViewCommon wvc = new WebViewCommon(ActivityLifecycleUtility.getInstance().getCurrentTopActivity());
                                wvc.loadUrl(ServerManager.getInstance().getUrlForEula());
                            });
                        }
                        callback.onFinish();
                    } else {
                        Timber.d("goToNextPage Error : Force finish application");
                        CustomConfig.showForceFinishDialog(R.string.force_finish, false);
                    }
                });
            });
        });
    }


    /**
     * Service selection always waits for initializeApp to succeed first.
     */
    public void serviceSelection() {
        initializeApp(() -> {
            serviceSelectionInner();
        });
    }

    /**
     * If an auth-session dialog is already showing, this returns so a second login is not started.
     * For an auth-session URL, the login result re-runs handleIntent with the saved intent to
     * restore the routing fields. Cancel drops the URL and the active viewer, and success or
     * cancel clears the saved top-view state. Every result then continues with
     * LoginManager.serviceSelection.
     */
    private void serviceSelectionInner() {
        Timber.d("start.");
        if (AuthSessionLogin.isDialog()) {
            Timber.d("The dialog is already displayed");
            return;
        }
        if (AuthSessionLogin.isAuthSessionLogin(mUrlSchemeUrl)) {
            Intent intent = getIntent();
            AuthSessionLogin.login(mUrlSchemeUrl, result -> {
                // intentを維持する
                handleIntent(intent);

                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CUSTOM, ErrorNo.NO_0109, "2,%d", result.getValue());
                if (AuthSessionLogin.LoginResult.CANCEL == result) {
                    mStartUpType = StartUpType.STARTUP_BY_NORMAL;
                    mUrlSchemeUrl = null;
                    Configuration.removeActiveViewer();
                }

                if (AuthSessionLogin.LoginResult.SUCCESS == result || AuthSessionLogin.LoginResult.CANCEL == result) {
                    TopViewRelation.removeState();
                }

                MainHandler.post(() -> getLoginManager().serviceSelection());
            });
        } else {
            getLoginManager().serviceSelection();
        }
    }

    /**
     * Resolves the final destination. The URL scheme is parsed first and then the push payload, so
     * a notification start can overwrite what the URL set. After that, the launch log is written
     * once and an external browser target is opened at once. A poll then waits for app lock and
     * auth processing before opening the viewer, internal browser, relaunch dialog or app top.
     */
    public void contentSelection2ForStartUp() {

        Timber.d("contentSelection2ForStartUp() called.");

        Timber.d("contentSelection2ForStartUp() mUrlSchemeURL=%s", mUrlSchemeUrl);
        boolean hasUrlScheme = false;
        if (mUrlSchemeUrl != null) {
            // handleUrlScheme sets mUrlSchemeUrl to null on every path, so hasUrlScheme records
            // that a URL was present before that happens. The return value is only logged.
            boolean isViewerUrlScheme = handleUrlScheme(mUrlSchemeUrl);
            Timber.d("URLScheme handling done. viewer flg = %s", isViewerUrlScheme);
            hasUrlScheme = true;
        }
        handleNotification();

        Timber.v("contentSelection: mStartUpType=%s, sNextViewType=%s, mLid=%s, mProduct.getProductId()=%s, mProduct.getContentCode()=%s , mBrowserType=%s, mBrowserUrl=%s", mStartUpType, sNextViewType, BehaviorManager.getListId(),
                (mProduct == null ? "" : mProduct.getProductId()),
                (mProduct == null ? "" : mProduct.getContentCode()), mBrowserType, mBrowserUrl);

        // The launch log is written at most once per launch-log flag. It is skipped for a
        // foreground push. If a URL scheme arrives while the browsable screen is in the
        // foreground, the flag is set without writing the log.
        if (((mPushNotificationData == null) || (!mPushNotificationData.isForeground())) && !BehaviorManager.isAddLaunchLogFlg()) {
            if ((hasUrlScheme) && (BrowsableManager.getInstance().isForeground())) {
                BehaviorManager.setAddLaunchLogFlg(true);
            } else {
                BehaviorManager.setAddLaunchLogFlg(true);
                LogGenerate.addLaunchLog();
            }
        }

        BehaviorManager.setAddFirstLaunchLogFlg(true);

        AppLockManager.refreshAppLockDialog();

        Timber.d("InterruptMode=%s, CallType=%s, CallNo=%s, CallMode=%s, LaunchType=%s", BehaviorManager.getInterruptMode(),
                BehaviorManager.getCallType(), BehaviorManager.getCallNo(), BehaviorManager.getCallMode(), BehaviorManager.getLaunchType());


        // An external-browser target opens before the poll starts. An internal-browser target
        // waits for the poll, which opens it once lock and auth work are done.
        if ((mStartUpType == StartUpType.STARTUP_BY_NOTIFICATION || mStartUpType == StartUpType.STARTUP_BY_URLSCHEME) &&
                BehaviorManager.getInterruptMode() != null && sNextViewType == NextViewType.NEXTVIEW_BROWSER && mBrowserUrl != null) {
            if (!BROWSERTYPE_INTERNAL.equals(mBrowserType)) {
                openExternalBrowser(mBrowserUrl);
            }
        }

        // Re-posts itself every 100 ms while the app is locked or auth processing is running. It
        // stops when the activity or app starts finishing. Archive downloads resume only once both
        // checks are clear.
        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || ActivityLifecycleUtility.getInstance().isFinishing()) {
                    Timber.d("contentSelection2ForStartUp() isFinishing, return");
                    return;
                }
                if (!(AppLockManager.isAppLock() || DocomoAnalyticsManager.getInstance().isDcmAuthProcessing())) {
                    Timber.d("contentSelection: All async tasks finished.");
                    ContentUtility.resumeArchiveDownloads();

                    boolean shouldCheckViewer = true;

                    // Deep-link targets use a fall-through chain. Example: BROWSER with a null URL
                    // becomes TOPVIEW and falls into VIEWER. With a product, the viewer opens.
                    // Without one, it falls to PREVIEW_VIEWER, which sets TOPVIEW and leaves
                    // shouldCheckViewer true. Top-type targets keep checking. Any other type skips
                    // both the viewer check and the top.
                    if ((mStartUpType == StartUpType.STARTUP_BY_NOTIFICATION || mStartUpType == StartUpType.STARTUP_BY_URLSCHEME)
                            && BehaviorManager.getInterruptMode() != null) {
                        switch (sNextViewType) {
                            case NEXTVIEW_BROWSER:
                                if (mBrowserUrl != null) {
                                    // An external target was already opened before the poll. In
                                    // both cases the browser fields are cleared so the URL is not
                                    // opened again.
                                    if (BROWSERTYPE_INTERNAL.equals(mBrowserType)) {
                                        openInternalBrowser(mBrowserUrl);
                                    }
                                    mBrowserType = null;
                                    mBrowserUrl = null;
                                    shouldCheckViewer = false;
                                    break;
                                }
                                Timber.d("Launch External Browser Error : URL is null.");
                                sNextViewType = NextViewType.NEXTVIEW_TOPVIEW;
                                // fall through
                            case NEXTVIEW_VIEWER:
                                if (mProduct != null) {
                                    ContentManager.deleteCacheForFreePlan();
                                    // Not-logged-in users get the viewer with the extra flags that
                                    // the preview path below also uses. Logged-in users get the
                                    // shorter form.
                                    if (ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)) {
                                        // 未ログイン
                                        getLoginManager().openViewer(mProduct, true, true, true, false);
                                    } else {
                                        // ログイン済み
                                        getLoginManager().openViewer(mProduct, true, true);
                                    }
                                    mProduct = null;
                                    shouldCheckViewer = false;
                                    break;
                                }
                                Timber.d("Launch Viewer Error : opencontent is null.");
                                sNextViewType = NextViewType.NEXTVIEW_TOPVIEW;
                                // fall through
                            case NEXTVIEW_PREVIEW_VIEWER:
                                if (mProduct == null) {
                                    Timber.d("Launch Viewer Error : openContent is null.");
                                    sNextViewType = NextViewType.NEXTVIEW_TOPVIEW;
                                    shouldCheckViewer = true; // Preview表示できないのでViewer起動可否を調べる
                                } else {
                                    ContentManager.deleteCacheForFreePlan();
                                    getLoginManager().openViewer(mProduct, true, true, true, false);
                                    mProduct = null;
                                    shouldCheckViewer = false;
                                }
                                break;
                            case NEXTVIEW_TOPVIEW:
                            case NEXTVIEW_TOPVIEW_SELECTCATEGORY:
                            case NEXTVIEW_MAGAZINES:
                            case NEXTVIEW_MAGAZINE_MOOKS:
                            case NEXTVIEW_HIDE_MAGAZINES:
                            case NEXTVIEW_MAGAZINE_INTRODUCTION:
                                break;
                            default:
                                // Any unlisted view type ends with shouldCheckViewer false, so
                                // neither the relaunch check nor openAppTop runs. Only the pattern
                                // update and cart init in the else branch run.
                                shouldCheckViewer = false;
                                break;
                        }
                    }

                    if (shouldCheckViewer) {
                        // Offers to reopen the viewer that was active last time. A copy built from
                        // id, type and segment number is used for the lookups and the dialog. The
                        // title comes from the qualified metadata, or from an urgent product-info
                        // download when the metadata has none. With no title, the saved viewer and
                        // its cache are dropped and routing goes on to the top screen.
                        Product viewerProduct = Configuration.getActiveViewer();

                        if (LoginManager.isNeedShowViewerReLaunchDialog(viewerProduct)) {
                            Product copyViewerProduct = new Product(
                                    viewerProduct.getProductId(),
                                    viewerProduct.getContentType(),
                                    viewerProduct.getSegmentNo());
                            JsonContentQualifiedInfo qualifiedInfo = MetadataWrapper.getQualifiedContent(copyViewerProduct, ServiceSelect.ALL);
                            String title = "";
                            if (qualifiedInfo != null) {
                                title = qualifiedInfo.getName();
                            }
                            if (StringUtility.isNullOrEmpty(title)) {
                                ProductsManager.downloadProductInfoUrgent(copyViewerProduct);
                                title = ProductsManager.getInstance().getContentName(copyViewerProduct);
                            }

                            Timber.d("title=%s", title);
                            if (!StringUtility.isNullOrEmpty(title)) {
                                FragmentManager fm = getSupportFragmentManager();
                                // The relaunch dialog uses this tag, so an existing dialog stops a
                                // second one and the poll ends here.
                                if (fm.findFragmentByTag("viewer_relaunch") != null) {
                                    Timber.d("Already shown viewer-relaunch-dialog.");
                                    return;
                                }

                                // Free-plan accounts let relaunchViewerFreePlan decide. On failure
                                // the saved viewer is dropped and the top opens. Otherwise the
                                // same dialog opens the viewer either as a preview (fourth flag
                                // true) or on the free plan (false).
                                if (ServiceManager.getInstance().isFreePlanAccount()) {
                                    String finalTitle = title;
                                    getLoginManager().relaunchViewerFreePlan(copyViewerProduct, new LoginManager.ReLaunchViewerFreePlanCallback() {

                                        @Override
                                        public void onRelaunchFailed() {
                                            ContentManager.deleteCacheForFreePlan();
                                            Configuration.removeActiveViewer();

                                            if (sNextViewType == NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY) {
                                                openAppTop(true);
                                            } else {
                                                openAppTop(false, true);
                                            }
                                        }

                                        @Override
                                        public void onRelaunchPreview() {
                                            showRelaunchViewerDialog("viewer_relaunch", finalTitle, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    getLoginManager().openViewer(copyViewerProduct, false, false, true, true);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onRelaunchFreePlan() {
                                            showRelaunchViewerDialog("viewer_relaunch", finalTitle, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    getLoginManager().openViewer(copyViewerProduct, false, false, false, true);
                                                }
                                            });
                                        }
                                    });
                                    return;
                                }

                                showRelaunchViewerDialog("viewer_relaunch", title, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // For other accounts, the preview flag passed to
                                        // openViewer is true only when the saved content type is
                                        // PREVIEW.
                                        getLoginManager().openViewer(copyViewerProduct, false, false, copyViewerProduct.getContentType() == ContentType.PREVIEW, false);
                                    }
                                });
                                return;
                            } else {
                                ContentManager.deleteCacheForFreePlan(); // Preview Viewerをクリアする
                                Configuration.removeActiveViewer();
                            }
                        }
                        // The top screen opens in category mode for SELECTCATEGORY. Tag-derived
                        // types and magazine introduction first copy sNextViewType and mProduct to
                        // the manager. Every other type opens the top without that state.
                        if (sNextViewType == NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY) {
                            openAppTop(true);
                        } else {
                            if (TagIdToNextViewConverter.isPossibleViewType(sNextViewType) || sNextViewType == NextViewType.NEXTVIEW_MAGAZINE_INTRODUCTION) {
                                openAppTop(false, true);
                            } else {
                                openAppTop(false);
                            }
                        }
                    } else {
                        // Reached when a viewer or browser was opened directly. The cart and
                        // pattern-G update still run, as they do after the relaunch dialog's Yes
                        // button.
                        CustomConfig.loginUpdatePatternG();

                        CartManager.init(ActivityLifecycleUtility.getInstance().getCurrentTopActivity());
                    }
                } else {
                    Timber.d("isAppLock=%s, isDcmAuthProcessing=%s", AppLockManager.isAppLock(), DocomoAnalyticsManager.getInstance().isDcmAuthProcessing());
                    getPausablePostHandler().postDelayed(this, 100);
                }
            }
        };

        // The first check runs 500 ms after routing is decided, and retries follow every 100 ms.
        getPausablePostHandler().postDelayed(checkRunnable, 500);
    }

    /**
     * Shows the non-cancelable relaunch prompt on the pausable post handler, under the tag checked
     * in contentSelection2ForStartUp. No drops the saved viewer and opens the top, in category
     * mode for SELECTCATEGORY and otherwise with state applied. Yes runs the caller's open action,
     * then the same pattern-G update and cart init used when a target opens directly.
     */
    private void showRelaunchViewerDialog(String tag, String title, DialogInterface.OnClickListener positiveButtonListener) {
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
            CommonDialogBuilder.instance(this, tag)
                    .setMessage(getString(R.string.viewer_relaunch, title))
                    .setNegativeButton(jp.ixrivo.app.R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ContentManager.deleteCacheForFreePlan();
                            Configuration.removeActiveViewer();
                            if (sNextViewType == NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY) {
                                openAppTop(true);
                            } else {
                                openAppTop(false, true);
                            }
                        }
                    })
                    .setPositiveButton(jp.ixrivo.app.R.string.btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            positiveButtonListener.onClick(dialog, which);
                            CustomConfig.loginUpdatePatternG();

                            CartManager.init(ActivityLifecycleUtility.getInstance().getCurrentTopActivity());
                        }
                    })
                    .setCancelable(false)
                    .show();
        });
    }

    /**
     * Turns a custom URL into routing state: mProduct, browser fields, list id and sNextViewType.
     * It returns true only for a view action whose product resolves. Every failure falls back to
     * NORMAL start-up and the category top. mUrlSchemeUrl is set to null on every path, including
     * the early returns.
     */
    public boolean handleUrlScheme(Uri uri) {
        Timber.d("handleUrlScheme : uri = %s, mIsDownloadNotification = %b", uri, mIsDownloadNotification);

        boolean ret = false;

        if (AppLockManager.isAppLock() || uri == null) {
            Timber.d("Custom URL scheme is null. Set default value.");
            mUrlSchemeUrl = null;
            mStartUpType = StartUpType.STARTUP_BY_NORMAL;
            sNextViewType = NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY;
            BehaviorManager.setInterruptMode(null);
            return ret;
        }

        DMagazineUrlScheme url = DMagazineUrlScheme.parse(uri);
        Timber.v("urlScheme=%s", url);

        if (url == null) {
            Timber.d("Invalid custom URL scheme format. Set default value.");
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_1001,
                    "queries,null");
            mUrlSchemeUrl = null;
            mStartUpType = StartUpType.STARTUP_BY_NORMAL;
            sNextViewType = NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY;
            BehaviorManager.setInterruptMode(null);
            return ret;
        }

        // A missing call parameter becomes the fallback literal. A value with the wrong length or
        // an invalid first character is logged and replaced, except for download-notification
        // starts, where it is stored unchanged. Example: "12345" has 5 characters, so it is
        // replaced unless the start came from a download notification.
        String interruptMode = url.getParam(Q_CALL);
        if (interruptMode == null) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_1001,
                    "interruptMode,null");
            interruptMode = "000000";
        }
        if (interruptMode.length() != INTERRUPT_MODE_LENGTH || CallType.forIntString(interruptMode.substring(0, 1)) == CallType.INVALID) {

            if (!mIsDownloadNotification) {
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_1001,
                        "interruptMode,%s", interruptMode);
                interruptMode = "000000";
            }
        }
        BehaviorManager.setInterruptMode(interruptMode);

        String lid = null;
        String tid = null;
        String cid = null;
        String pid = null;
        String p2d = null;
        String aid = null;
        String action = url.getAction();

        if (QUERY_SCHEME_LAUNCH.equals(action)) {
            Timber.v("App Launch from UrlScheme");

            lid = url.getParam(Q_LID);
            tid = url.getParam(Q_TID);
            cid = url.getParam(Q_CID);
            pid = url.getParam(Q_PID);

            Timber.v("lid=%s, tid=%s, cid=%s, pid=%s", lid, tid, cid, pid);

            // tid falls back to lid. The checks then run in priority order: download notification,
            // cid, pid, then tid. A valid cid or pid leads to the magazine introduction, and a
            // valid tid leads to a tag-mapped view or a category list.
            if (StringUtility.isNullOrEmpty(tid)) {
                tid = lid;
            }

            if (mIsDownloadNotification) {
                BehaviorManager.setListId(lid);
                sNextViewType = NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY;
            } else if (ContentUtility.checkIdLengthForContentId(cid)) {
                // Only the product id part of the content id is kept, with the segment "000". The
                // pid branch uses sno when it is present.
                String productId = new ContentId(cid).getProductId();
                mProduct = new Product(productId, "000");
                sNextViewType = NextViewType.NEXTVIEW_MAGAZINE_INTRODUCTION;
            } else if (ContentUtility.checkIdLengthForProductId(pid)) {
                String sno = url.getParam(Q_SNO);
                if (StringUtility.isNullOrEmpty(sno)) {
                    sno = "000";
                }
                mProduct = new Product(pid, sno);
                sNextViewType = NextViewType.NEXTVIEW_MAGAZINE_INTRODUCTION;
            } else if (ContentUtility.checkIdLengthForListIdOrTagId(tid)) {
                if (TagIdToNextViewConverter.isIncludeTagId(tid)) {
                    sNextViewType = TagIdToNextViewConverter.convertTagIdToViewType(tid);
                } else {
                    BehaviorManager.setListId(tid);
                    sNextViewType = NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY;
                }

            } else {
                Timber.d("lid doesn't exist. Set default value");
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_1001,
                        "lid,%s", lid);
                mUrlSchemeUrl = null;
                mStartUpType = StartUpType.STARTUP_BY_NORMAL;
                sNextViewType = NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY;
            }


        } else if (QUERY_SCHEME_VIEW.equals(action)) {
            Timber.v("Viewer Launch from UrlScheme");
            pid = url.getParam(Q_PID);
            p2d = url.getParam(Q_P2D);
            cid = url.getParam(Q_CID);
            aid = url.getParam(Q_AID);
            String sno = url.getParam(Q_SNO);

            // getProductForOpenContent resolves the product from pid, p2d, cid or aid, with
            // segment "000" when sno is empty. preview=1 switches the viewer to preview mode.
            mProduct = BehaviorManager.getProductForOpenContent(pid, p2d, cid, aid, (StringUtility.isNullOrEmpty(sno)) ? "000" : sno);
            if (mProduct != null) {
                ret = true;
                sNextViewType = NextViewType.NEXTVIEW_VIEWER;
                String preview = url.getParam(Q_PRE);

                if ("1".equals(preview)) {
                    sNextViewType = NextViewType.NEXTVIEW_PREVIEW_VIEWER;
                }
            } else {
                Timber.d("Both cid and aid don't exist. Set default value.");
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_1001,
                        "pid(p2d)/cid(aid),%s(%s)/%s(%s)", pid, p2d, cid, aid);
                mUrlSchemeUrl = null;
                mStartUpType = StartUpType.STARTUP_BY_NORMAL;
                sNextViewType = NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY;
            }
        } else if (QUERY_SCHEME_BROWSER.equals(action)) {
            Timber.v("Browser Launch from UrlScheme");
            // The browser URL and type are stored before validation, so an empty URL leaves them
            // set, but the target stays the category top.
            mBrowserUrl = url.getParam(Q_URL);
            mBrowserType = url.getParam(Q_BT);
            if (!StringUtility.isNullOrEmpty(mBrowserUrl)) {
                sNextViewType = NextViewType.NEXTVIEW_BROWSER;
            } else {
                Timber.d("url doesn't exist. Set default value.");
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_1001,
                        "url,null");
                mUrlSchemeUrl = null;
                mStartUpType = StartUpType.STARTUP_BY_NORMAL;
                sNextViewType = NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY;
            }
        } else if (QUERY_SCHEME_DOWNLOAD.equals(action)) {
            Timber.v("Download from UrlScheme");
            pid = url.getParam(Q_PID);
            p2d = url.getParam(Q_P2D);
            cid = url.getParam(Q_CID);
            aid = url.getParam(Q_AID);
            String sno = url.getParam(Q_SNO);

            // A resolved product is queued for a full archive download over Wi-Fi on the executor.
            // With or without a product, the activity then routes to the normal top. This is the
            // only action that sets TOPVIEW instead of the category top.
            mProduct = BehaviorManager.getProductForOpenContent(pid, p2d, cid, aid, (StringUtility.isNullOrEmpty(sno)) ? "000" : sno);
            if (mProduct != null) {
                Timber.d("product=%s", mProduct.getProductId());

                mExecutorService.execute(() -> {
                    ContentUtility.downloadArchive(mProduct, DownloadQueue.QueueType.US_FIFO,
                            DownloadRequest.NetworkType.WIFI, DownloadRequest.ArchiveType.ARCHIVE_ALL, new DownloadRequest.Notification(ProductsManager.getInstance().getContentName(mProduct)));
                });
            }

            mUrlSchemeUrl = null;
            mStartUpType = StartUpType.STARTUP_BY_NORMAL;
            sNextViewType = NextViewType.NEXTVIEW_TOPVIEW;
        } else if (QUERY_SCHEME_SEARCH.equals(action)) {
            Timber.v("Search from UrlScheme");
            String searchMode = url.getParam(Q_SM);
            String queryString = url.getParam(Q_QS);

            Timber.d("searchMode=%s, queryString=%s", searchMode, queryString);

            try {
                // A search query that fails to parse falls back to the category top, and the
                // search tab is not opened.
                TopViewRelation.setSearchParamMap(searchMode, queryString);
                MetadataWrapper.notifySearch();
                sNextViewType = NextViewType.NEXTVIEW_TOPVIEW;
            } catch (ParseException e) {
                Timber.e(e, "Failed to go to GrandTab \"Search\".");
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_1001,
                        "queries,%s", url);
                mUrlSchemeUrl = null;
                mStartUpType = StartUpType.STARTUP_BY_NORMAL;
                sNextViewType = NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY;
            }
        } else {
            Timber.d("Invalid action. Set default value.");
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_1001,
                    "queries,%s", url);
            mUrlSchemeUrl = null;
            mStartUpType = StartUpType.STARTUP_BY_NORMAL;
            sNextViewType = NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY;
        }

        // Clears the URL on all paths, so later session and gift-code checks in this instance do
        // not see it.
        mUrlSchemeUrl = null;
        return ret;
    }


    /**
     * Applies a push payload only for notification start-ups. App lock or a missing payload gives
     * NORMAL and the category top. The interrupt mode is checked as in handleUrlScheme, but a bad
     * value is always replaced here. The branches by type mirror the URL actions, except that the
     * launch pid path always uses segment "000" and there is no download type.
     */
    private void handleNotification() {
        Timber.d("handleNotification : data = %s", mPushNotificationData);

        PushNotificationData data = mPushNotificationData;

        if (mStartUpType == StartUpType.STARTUP_BY_NOTIFICATION) {
            if (AppLockManager.isAppLock() || data == null) {
                mStartUpType = StartUpType.STARTUP_BY_NORMAL;
                sNextViewType = NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY;
                return;
            }
            String type = data.getType();

            String lid = null;
            String tid = null;
            String cid = null;
            String pid = null;
            String p2d = null;
            String aid = null;
            String sno = null;
            String interruptMode = data.getCall();
            if (interruptMode == null) {
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0901,
                        "2,interruptMode,null");
                interruptMode = "000000";
            }
            if (interruptMode.length() != INTERRUPT_MODE_LENGTH || CallType.forIntString(interruptMode.substring(0, 1)) == CallType.INVALID) {
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0901,
                        "2,interruptMode,%s", interruptMode);
                interruptMode = "000000";
            }
            BehaviorManager.setInterruptMode(interruptMode);

            if (QUERY_SCHEME_BROWSER.equals(type)) {
                if (!StringUtility.isNullOrEmpty(data.getUrl())) {
                    mBrowserUrl = data.getUrl();
                    mBrowserType = data.getBrowserType();

                    sNextViewType = NextViewType.NEXTVIEW_BROWSER;
                } else {
                    LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0901,
                            "2,url,null");
                    mStartUpType = StartUpType.STARTUP_BY_NORMAL;
                    sNextViewType = NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY;
                }
            } else if (QUERY_SCHEME_VIEW.equals(type)) {
                pid = data.getPid();
                p2d = data.getP2d();
                aid = data.getAid();
                cid = data.getCid();
                sno = data.getSno();

                mProduct = BehaviorManager.getProductForOpenContent(pid, p2d, cid, aid, (StringUtility.isNullOrEmpty(sno)) ? "000" : sno);
                if (mProduct != null) {
                    sNextViewType = NextViewType.NEXTVIEW_VIEWER;
                    if ("1".equals(data.getPreview())) {
                        sNextViewType = NextViewType.NEXTVIEW_PREVIEW_VIEWER;
                    }
                } else {
                    LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0901,
                            "2,pid(p2d)/cid(aid),%s(%s)/%s(%s)", pid, p2d, cid, aid);
                    mStartUpType = StartUpType.STARTUP_BY_NORMAL;
                    sNextViewType = NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY;
                }
            } else if (QUERY_SCHEME_LAUNCH.equals(type)) {
                lid = data.getLid();
                tid = data.getTid();
                cid = data.getCid();
                pid = data.getPid();

                Timber.v("lid=%s, tid=%s, cid=%s, pid=%s", lid, tid, cid, pid);

                if (StringUtility.isNullOrEmpty(tid)) {
                    tid = lid;
                }

                if (ContentUtility.checkIdLengthForContentId(cid)) {
                    String productId = new ContentId(cid).getProductId();
                    mProduct = new Product(productId, "000");
                    sNextViewType = NextViewType.NEXTVIEW_MAGAZINE_INTRODUCTION;
                } else if (ContentUtility.checkIdLengthForProductId(pid)) {
                    mProduct = new Product(pid, "000");
                    sNextViewType = NextViewType.NEXTVIEW_MAGAZINE_INTRODUCTION;
                } else if (ContentUtility.checkIdLengthForListIdOrTagId(tid)) {

                    // Both tag-id branches return straight away, which has the same effect as
                    // reaching the end of the method, since nothing follows the type branches.
                    if (TagIdToNextViewConverter.isIncludeTagId(tid)) {
                        sNextViewType = TagIdToNextViewConverter.convertTagIdToViewType(tid);
                        return;
                    } else {
                        BehaviorManager.setListId(tid);
                        sNextViewType = NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY;
                        return;
                    }
                } else {
                    Timber.d("lid doesn't exist. Set default value");
                    LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0901,
                            "2,lid,%s", lid);
                    mUrlSchemeUrl = null;
                    mStartUpType = StartUpType.STARTUP_BY_NORMAL;
                    sNextViewType = NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY;
                }

            } else if (QUERY_SCHEME_SEARCH.equals(type)) {

                Timber.v("Search from UrlScheme");
                String searchMode = data.getSm();
                String queryString = data.getQs();

                Timber.d("searchMode=%s, queryString=%s", searchMode, queryString);

                try {
                    TopViewRelation.setSearchParamMap(searchMode, queryString);
                    MetadataWrapper.notifySearch();
                    sNextViewType = NextViewType.NEXTVIEW_TOPVIEW;
                } catch (ParseException e) {
                    Timber.e(e, "Failed to go to GrandTab \"Search\".");
                    LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0901,
                            "2,type,%s", type);
                    mStartUpType = StartUpType.STARTUP_BY_NORMAL;
                    sNextViewType = NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY;
                }
            } else {
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0901,
                        "2,type,%s", type);
                mStartUpType = StartUpType.STARTUP_BY_NORMAL;
                sNextViewType = NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY;
            }
        }
    }


    //Clear push data and URL scheme, and set StartUpType to normal.
    private void clearPushDataAndUrlScheme() {
        // Each caller follows this with doContentSelection, so the cleared deep link and push
        // payload are not processed a second time.
        mUrlSchemeUrl = null;
        mPushNotificationData = null;
        mStartUpType = StartUpType.STARTUP_BY_NORMAL;
    }


    /**
     * synchronized, and it shares the flag with openExternalBrowser. Opens a push notification's
     * browser-type URL externally only when the start-up came from a notification and the browser
     * type is not internal. The flag is set only when startActivity succeeds, so a missing browser
     * app leaves it false.
     */
    private synchronized void handleNotificationExternalBrowser() {
        Timber.d("handleNotificationExternalBrowser(): data = %s", mPushNotificationData);

        PushNotificationData data = mPushNotificationData;
        if (data == null || mIsExternalBrowserAlreadyActivated)
            return;

        String url = data.getUrl();
        if (mStartUpType == StartUpType.STARTUP_BY_NOTIFICATION && !TextUtils.isEmpty(url)
                && !BROWSERTYPE_INTERNAL.equals(data.getBrowserType())
                && QUERY_SCHEME_BROWSER.equals(data.getType()))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
                mIsExternalBrowserAlreadyActivated = true;
            } catch (ActivityNotFoundException e) {
                Timber.e(e, "Failed to start browser!");
            }
        }
    }


    /**
     * When hasFragment reports a fragment of class BaseOnboardingFragment, this returns false and
     * changes nothing. Otherwise it places the fragment and resets sNextViewType to
     * NEXTVIEW_PREPARE, so the next goToNextPage starts from that value instead of the view type
     * that led here.
     */
    public boolean openOnboradingFragment(BaseOnboardingFragment fragment) {
        if (hasFragment(BaseOnboardingFragment.class)) {
            return false;
        }
        openOnboradingFragmentInner(fragment);
        sNextViewType = NextViewType.NEXTVIEW_PREPARE;
        return true;
    }

    /**
     * True only when mUrlSchemeUrl is set, parses, and has type=gcauth. Because handleUrlScheme
     * sets the URL to null, this returns false after contentSelection2ForStartUp has run.
     */
    public boolean isAutoGiftCodeLogin() {
        if (mUrlSchemeUrl != null && !TextUtils.isEmpty(mUrlSchemeUrl.toString())) {
            DMagazineUrlScheme urlScheme = DMagazineUrlScheme.parse(mUrlSchemeUrl.toString());
            if (urlScheme != null) {
                String type = urlScheme.getParam(Q_TYPE);
                boolean isAuth = false;
                if (!TextUtils.isEmpty(type)) {
                    isAuth = (type != null && type.equals("gcauth"));
                }
                Timber.d("isAutoGiftCodeLogin() -> %b", isAuth);
                return isAuth;
            }

        }
        return false;
    }
    public boolean isAppAlreadyLaunched() {
        return mIsAppAlreadyLaunched;
    }

    /**
     * Created on first use by getLoginManager and reused for the rest of this activity.
     */
    private LoginManager mLoginManager;
    /**
     * Set by goToNextPage for a preview-login launch and copied onto the shared LoginManager just
     * before openAuthorizedLogin forwards the call.
     */
    public String mTempServiceId = null;
    public String mTempLoginUri = null;

    /**
     * After a forced logout, or when the sub account's service type is NONE, this returns without
     * touching sNextViewType. Otherwise it always sets TOPVIEW afterwards, whether or not the
     * browser starts. It only reads the activated flag and never sets it, so repeated calls start
     * the browser again until handleNotificationExternalBrowser has set it.
     */
    private synchronized void openExternalBrowser(String url) {
        Timber.d("Start openExternalBrowser: url=%s, isAppAlreadyLaunched=%b", url, mIsAppAlreadyLaunched);

        // ログアウト後はブラウザの起動を拒否する
        if (DMagazineServiceManager.getInstance().isForceLogout() || ServiceManager.getInstance().isNone(AccountType.SUB)) {
            Timber.d("Already logged out.");
            return;
        }

        if (!mIsExternalBrowserAlreadyActivated) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Timber.e(e, "Failed to start browser!");
            }
        }
        sNextViewType = NextViewType.NEXTVIEW_TOPVIEW;
    }

    private void openInternalBrowser(String url) {
        Timber.v("openInternalBrowser(%s)", url);
        // InternalBrowserWebViewActivity does the launch. The REQUEST_CODE_INTERNAL_BROWSER case
        // in onStartActivityResult clears the deep link when that code comes back.
        InternalBrowserWebViewActivity.openInternalBrowser(this, url);
    }

    /**
     * Compares each fragment's exact runtime class using ==, so an instance of a subclass of c
     * does not match. A null list or null entries are treated as "not present".
     */
    private boolean hasFragment(Class c) {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList == null) {
            return false;
        }
        for (Fragment f : fragmentList) {
            if (f != null && f.getClass() == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides every fragment whose exact class is c, committing a separate transaction for each
     * match. Does nothing when the list is null or nothing matches.
     */
    private void hideFragment(Class c) {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragmentList = fm.getFragments();
        if (fragmentList == null) {
            return;
        }

        FragmentTransaction transaction = null;
        for (Fragment f : fragmentList) {
            if (f != null && f.getClass() == c) {
                transaction = fm.beginTransaction();
                transaction.hide(f);
                transaction.commit();
            }
        }
    }


}
