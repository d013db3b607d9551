/*
 * Sets up the process-wide state of the application: it fixes the locale to Japanese, installs a
 * crash handler, and configures server domains, services, push and download notifications,
 * analytics, the database and ads. The setup runs only in the main process. A single
 * AppStatusListener, fed by the ActivityLifecycleUtility lifecycle callbacks, does most of the
 * runtime work. It saves the open viewer product when the app goes to the background, restarts the
 * app when an activity is re-created from saved state, and runs resume-time pattern updates, the
 * metadata check, and launch-log creation and transmission. Broadcasts for metadata updates and
 * top notifications are sent on to TopActivity by LocalBroadcastReceiver. When TopActivity is not
 * resumed, they are queued on mNotifyTopHandler, which TopActivityDelegate pauses and resumes
 * along with TopActivity.
 */
package com.ixvano.dmagazine;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.fragment.app.FragmentActivity;
import androidx.multidex.MultiDexApplication;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.custom.advertisement.AdManager;
import com.ixvano.dmagazine.custom.analytics.DocomoAnalyticsManager;
import com.ixvano.dmagazine.startup.BrowsableActivity;
import com.ixvano.dmagazine.startup.InternalBrowserWebViewActivity;
import com.ixvano.dmagazine.startup.PushNotificationActivity;
import com.ixvano.dmagazine.startup.StartUpActivity;
import com.ixvano.dmagazine.startup.StartUpType;
import com.ixvano.dmagazine.top.TopActivity;
import com.ixvano.dmagazine.top.TopNotification;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.utils.BitmapUtility;
import com.ixvano.dmagazine.utils.Setting;
import com.ixvano.dmagazine.viewer.ViewerActivity;
import com.ixvano.dmagazine.window.webview.cart.CartManager;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.analytics.AnalyticsEventName;
import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.favorite.FavoriteCompletionDialogFragment;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.LogUtility;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.pushnotification.MwFcmRegister;
import jp.ixrivo.app.common.pushnotification.PushNotification;
import jp.ixrivo.app.common.pushnotification.PushNotificationAppRelation;
import jp.ixrivo.app.common.pushnotification.PushNotificationManager;
import jp.ixrivo.app.common.startup.NextViewType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.ApplicationUtility;
import jp.ixrivo.app.common.util.BroadcastUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.PausablePostHandler;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.ShowForceFinishDialog;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.common.window.dialog.CommonProgressDialogFragment;
import jp.ixrivo.app.common.window.dialog.PopupDialogFragment;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.download.StatusBarManager;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.CallType;
import jp.ixrivo.app.core.identity.behavior.LaunchType;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceCodeListener;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceUtility;
import jp.ixrivo.app.core.transfer.logtransmission.LogTransfer;

import timber.log.Timber;

/**
 * Application class.
 */
public class MwClient extends MultiDexApplication {

    private static final String TAG = "dmagazine";
    /**
     * Package name of this class, passed to LogUtility.getSummary when an uncaught exception is
     * turned into an error log.
     */
    private static final String APP_PKG_NAME = MwClient.class.getPackage().getName();

    /**
     * Locale last applied by updateLocale or seen in onActivityStarted; it is only logged and
     * compared, never used to build resources.
     */
    private Locale mLocale = null;
    /**
     * Single background thread on which each full resume stores pending logs, so those store calls
     * run one after another and stay off the main thread.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Single thread shared by every full resume for pattern updates and the metadata check.
     */
    private final ExecutorService mResumeExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Queues TopActivity launches from LocalBroadcastReceiver while TopActivity is not resumed; it
     * stays null until the end of onCreate, so the receiver and the delegate check it before use.
     */
    private PausablePostHandler mNotifyTopHandler = null;

    /**
     * Forces the Japanese locale into the application resources' configuration and records it in
     * mLocale. On API N and later only the Configuration is changed; below N the JVM default
     * locale is also replaced, so Locale.getDefault() becomes JAPAN only on older releases.
     */
    private void updateLocale() {
        Timber.v("updateLocale: Set locale to ja_JP");
        final Locale locale = Locale.JAPAN;
        Configuration config = getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            Locale.setDefault(locale);
            config.locale = locale;
        }
        ContextUtility.getContext().createConfigurationContext(config);
        mLocale = locale;
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate() {
        // Runs the whole application setup in a fixed order: context and locale first, then an
        // early return for non-main processes, then the crash handler, and after that every
        // service, listener and manager the activities rely on.
        super.onCreate();

        // Initialize context
        ContextUtility.initialize(this);
        // Must follow ContextUtility.initialize, because updateLocale reads the context through
        // ContextUtility.getContext().
        updateLocale();

        Timber.i("MwApp Ver %d %s", 1170, "4.0.6");
        // Secondary processes keep only the context and locale set above. They get no crash
        // handler, no database, no lifecycle listener and no push or download setup.
        if (!isMainProcess()) {
            // Nothing else to do outside the main process
            Timber.i("Not main process.");
            return;
        }

        // The previous default handler is captured before it is replaced, so the system's normal
        // crash handling still runs after this app has logged the error.
        Thread.UncaughtExceptionHandler defaultUeh = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            // Guards the logging step so that a second uncaught exception, raised while the first
            // is being logged, skips straight to the shutdown in the finally block.
            private volatile boolean mCrashing = false;

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Build identification keys are attached to the Crashlytics report at crash time,
                // before anything that could fail in the try block.
                FirebaseCrashlytics.getInstance().setCustomKey(CRASHLYTICS_KEY_BUILD_TYPE, "releaseUnsigned");
                FirebaseCrashlytics.getInstance().setCustomKey(CRASHLYTICS_KEY_BUILD_DATE, "2024-06-06T13:19:42+0900");
                FirebaseCrashlytics.getInstance().setCustomKey(CRASHLYTICS_KEY_GIT_BRANCH, "master_dmagazine");
                FirebaseCrashlytics.getInstance().setCustomKey(CRASHLYTICS_KEY_GIT_REVISION, "f98d4af40c902533d8e376f292c9b74e98b42170");

                try {
                    if (!mCrashing) {
                        mCrashing = true;
                        Timber.e(ex, "UncaughtException occurred!");
                        LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_APP, ErrorNo.NO_1302, "%s", LogUtility.getSummary(ex, APP_PKG_NAME));
                        // Short pause that gives the error log written on the line above time to
                        // be handled before the process is torn down.
                        SystemClock.sleep(200);
                    }
                } finally {
                    // Runs even if logging throws: the captured handler is called first, and then
                    // the process is killed with exit status 10 as a fallback if that handler
                    // returns.
                    if (defaultUeh != null) {
                        defaultUeh.uncaughtException(thread, ex);
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(10);
                }
            }
        });

        // Init ServiceModelType
        ServiceManager.getInstance().setModelType(ServiceManager.ModelType.SUBSCRIPTION);
        // The service code comes from a string resource, so each build variant can supply its own
        // without a code change.
        ServiceUtility.setServiceCode(getResources().getString(R.string.service_code));

        // Set ServiceCodeListener
        ServiceUtility.setServiceCodeListener(new ServiceCodeListener() {
            @Override
            public void onChange() {
                // Whenever the service code changes, the top screen's menu list is requested
                // again.
                TopViewRelation.getMenuList();
            }
        });

        // Initialize dialog
        CommonDialogBuilder.initialize(R.style.CommonDialogTheme_MinWidth_Padding, R.style.CommonProgressTheme);
        // Dialog themes are registered once here and are used by later dialog builders, so this
        // must happen before any activity shows a dialog.
        PopupDialogFragment.initialize(R.style.PopupDialogTheme);
        CommonProgressDialogFragment.initialize(R.style.PopupDialogTheme);

        // One delegate instance is shared by all TopActivity lifecycle events, so each TopActivity
        // hook below reaches the same object and the same mNotifyTopHandler.
        TopActivityDelegate topActivityDelegate = new TopActivityDelegate();
        ActivityLifecycleUtility activityLifecycleUtility = ActivityLifecycleUtility.getInstance();
        // The listener is registered before ActivityLifecycleUtility is added as the activity
        // lifecycle callback further down, so it is in place before the first activity event
        // reaches it.
        activityLifecycleUtility.registerAppStatusListener(new ActivityLifecycleUtility.AppStatusListener() {
            @Override
            public void onAppForeground(Activity activity) {
                Timber.d("##APP_FOREGROUND## (activity=%s, mLocale=%s)", activity.getClass().getSimpleName(), mLocale);
            }

            @Override
            public void onAppBackground(Activity activity) {
                Timber.d("##APP_BACKGROUND## (activity=%s)", activity.getClass().getSimpleName());
                // The open viewer is saved only when the configuration does not send viewers back
                // to the top screen on restart. A product with a null or empty id removes any
                // saved viewer instead of storing a blank one.
                if (activity instanceof ViewerActivity
                        && !jp.ixrivo.app.core.identity.configuration.Configuration.get(ConfigurationKey.IS_RESTART_VIEWER_TO_TOP, false)) {
                    ViewerActivity viewerActivity = (ViewerActivity) activity;

                    Product product = viewerActivity.getProduct();
                    Timber.d("Set active productId=%s", product.getProductId());
                    if (StringUtility.isNullOrEmpty(product.getProductId())) {
                        jp.ixrivo.app.core.identity.configuration.Configuration.removeActiveViewer();
                    } else {
                        jp.ixrivo.app.core.identity.configuration.Configuration.putActiveViewer(product);
                    }

                    String listId = viewerActivity.getListId();
                    // A null list id is stored as an empty string, so the saved value is never
                    // null.
                    jp.ixrivo.app.core.identity.configuration.Configuration.put(ConfigurationKey.ACTIVE_VIEWER_LIST_ID, (listId == null) ? "" : listId);
                }

                // Going to background: clear the launch log flag and stop log transmission
                BehaviorManager.setAddLaunchLogFlg(false);
                // Clearing the flag means the next full resume in onActivityResumedFully can set
                // it again and create a fresh launch log.
                LogTransfer.getInstance().stopLogTransmission(false, true);
            }

            @Override
            public void onChangeTopActivity(Activity from, Activity to) {
                // Either side of the change can be null, for example on the first activity, so
                // names are resolved defensively; the log line is written only when there was a
                // previous activity.
                String fromName = (from == null) ? "null" : from.getClass().getSimpleName();
                String toName = (to == null) ? "null" : to.getClass().getSimpleName();
                if (from != null) {
                    Timber.d("##CHANGE_TOP_ACTIVITY## (before=%s, after=%s)", fromName, toName);
                }

                // Each switch to TopActivity starts a metadata update check, so the top screen can
                // pick up new content after returning from any other screen.
                if (to != null && to instanceof TopActivity) {
                    // Check for metadata updates when moving to the top screen
                    MetadataWrapper.checkIsUpdateInfoToTop();
                }
            }

            @Override
            public void onActivityCreated(boolean shouldFinish, Activity activity, Bundle savedInstanceState) {
                Timber.d("##ACTIVITY_CREATED## (activity=%s)", activity.getClass().getSimpleName());
                // The lifecycle utility decides shouldFinish; such an activity is closed at once
                // and skips the locale update and the delegate calls below.
                if (shouldFinish) {
                    Timber.d("Finish activity: %s", activity);
                    activity.finish();
                } else {
                    // A non-null savedInstanceState means the system re-created the activity, for
                    // example after the process was killed in the background. In that case the app
                    // state set up by StartUpActivity may be missing.
                    if (savedInstanceState != null) {
                        // TopActivity and InternalBrowserWebViewActivity can survive re-creation,
                        // but only once the first launch log has been added. Every other activity
                        // restarts the app, except the Play Core review dialog wrapper, which is
                        // left alone.
                        if (!(activity instanceof TopActivity || activity instanceof InternalBrowserWebViewActivity)) {
                            if (activity instanceof PlayCoreDialogWrapperActivity) {
                                Timber.d("AppReview Dialog Activity re-created! not restart app.");
                            } else {
                                // Any other activity re-created from saved state restarts the app
                                Timber.d("Activity re-created! Restart app.");
                                ActivityLifecycleUtility.getInstance().finishAllActivity(true, true, activity);
                                return;
                            }
                        } else if (!BehaviorManager.isAddFirstLaunchLogFlg()) {
                            // StartUpActivity has not been passed yet
                            Timber.d("Restart if it has not passed StartUpActivity.");
                            // finishAllActivity is given the re-created activity, and the early
                            // return keeps the locale update and the delegate calls from running
                            // on an activity that is being torn down.
                            ActivityLifecycleUtility.getInstance().finishAllActivity(true, true, activity);
                            return;
                        }
                    }

                    // The locale is applied again for each newly created activity, because the
                    // system may have reset the resource configuration since onCreate.
                    updateLocale();

                    // OnCreateListener
                    if (activity instanceof TopActivity) {
                        topActivityDelegate.onCreate((TopActivity) activity);
                    }
                    // Any open rich notification dialog is closed when a new activity is created,
                    // except when the new activity is the review dialog wrapper. That way the
                    // review prompt does not dismiss it.
                    if (activity instanceof PlayCoreDialogWrapperActivity) {
                        Timber.d("Activity created app review dialog.");
                    } else {
                        CustomConfig.closeRichNotificationDialog();
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Timber.d("##ACTIVITY_STARTED## (activity=%s, mLocale=%s)", activity.getClass().getSimpleName(), mLocale);

                // On API N and later updateLocale leaves Locale.getDefault() untouched, so here
                // mLocale can change from JAPAN to the device's default locale. Below N, both
                // values are JAPAN.
                Locale newLocale = Locale.getDefault();
                if (mLocale == null) {
                    Timber.d("Locale is %s", newLocale);
                    mLocale = newLocale;
                } else if (!mLocale.equals(newLocale)) {
                    Timber.d("Locale is changed to %s", newLocale);
                    mLocale = newLocale;
                }

                // OnStartListener
                if (activity instanceof TopActivity) {
                    topActivityDelegate.onStart((TopActivity) activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only read for the log line; the resume work for the whole app happens in
                // onActivityResumedFully.
                boolean isApplicationInForeground = ActivityLifecycleUtility.getInstance().isApplicationInForeground();
                Timber.d("##ACTIVITY_RESUMED## (activity=%s, isApplicationInForeground=%b)", activity.getClass().getSimpleName(), isApplicationInForeground);

                // OnResumeListener
                if (activity instanceof TopActivity) {
                    topActivityDelegate.onResume((TopActivity) activity);
                }
            }

            @Override
            public void onActivityResumedFully(Activity activity) {
                Timber.d("##ACTIVITY_RESUMED_FULLY## (activity=%s)", activity.getClass().getSimpleName());

                // Start application resume process
                Timber.d("Start application resumed process. launchLog = %s", BehaviorManager.isAddFirstLaunchLogFlg());
                // The first launch log flag is set only after StartUpActivity has run. Until then,
                // resume work such as the pattern updates, the metadata check and the launch log
                // is skipped, and only pending-log storage and transmission at the end of this
                // method run.
                if (BehaviorManager.isAddFirstLaunchLogFlg()) {
                    // A resume counts as a direct launch only with a main account and when it was
                    // not opened by a custom URL or a push notification. Those launches keep the
                    // type and call details they set themselves. The values are set before the
                    // launch log is created below, under the same condition.
                    if (!ServiceManager.getInstance().isNone(AccountType.MAIN) && !BehaviorManager.isCustomUrlLaunch() && !BehaviorManager.isPushNotificationLaunch()) {
                        // Treat as a direct resume launch
                        BehaviorManager.setLaunchType(LaunchType.RESUME);
                        BehaviorManager.setCallType(CallType.DIRECT);
                        BehaviorManager.setCallNo("00000");
                    }

                    // Pattern updates and the metadata check run off the main thread, on one
                    // executor shared by every full resume.
                    mResumeExecutorService.execute(() -> {
                        CustomConfig.updatePatternBX();
                        CustomConfig.updatePatternG(true);
                        CustomConfig.updatePatternB();

                        MetadataWrapper.checkIsUpdateInfoToTop(false, false, false, false, false, false, false, false, false, false,true);
                    });

                    // StartUpActivity is excluded from the storage usage update.
                    if (!(activity instanceof StartUpActivity)) {
                        StorageUtility.updateAppUsedSize();
                    }
                    // The launch log flag is set before the log is added; onAppBackground clears
                    // it, so one launch log is produced per return from the background.
                    if (!ServiceManager.getInstance().isNone(AccountType.MAIN) && !BehaviorManager.isCustomUrlLaunch() && !BehaviorManager.isPushNotificationLaunch()) {
                        // Create the launch log
                        BehaviorManager.setAddLaunchLogFlg(true);
                        LogGenerate.addLaunchLog();
                    }
                }

                // Store pending logs
                mExecutorService.execute(() -> LogTransfer.getInstance().addStoreLog(false, true));
                // Start log transmission
                LogTransfer.getInstance().startLogTransmission();
                // Runs on every full resume, after log transmission has been started, whatever the
                // launch log flag says.
                BehaviorManager.setShowMemoryCapacityDialog(true);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Timber.d("##ACTIVITY_PAUSED## (activity=%s)", activity.getClass().getSimpleName());

                // OnPauseListener
                if (activity instanceof TopActivity) {
                    topActivityDelegate.onPause((TopActivity) activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Timber.d("##ACTIVITY_STOPPED## (activity=%s)", activity.getClass().getSimpleName());
                // Any activity stop resets the magazine introduction flag, so it must be set again
                // after the next start.
                TopViewRelation.sIsOpenMagazineIntroduction.set(false);

                // OnStopListener
                if (activity instanceof TopActivity) {
                    topActivityDelegate.onStop((TopActivity) activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Timber.d("##ACTIVITY_DESTROYED## (activity=%s)", activity.getClass().getSimpleName());

                // OnDestroyListener
                if (activity instanceof TopActivity) {
                    topActivityDelegate.onDestroy((TopActivity) activity);
                }
            }

            @Override
            public void onApplicationRestart(Activity activity) {
                Timber.d("##APPLICATION_RESTART## (activity=%s)", activity.getClass().getSimpleName());

                // Restart from StartUpActivity
                Timber.d("Application will restart soon.");
                // Lock task mode is stopped before the restart, because a restarted task cannot be
                // entered while the old activity holds the screen pinned.
                ActivityLifecycleUtility.getInstance().stopLockTask(activity);
                Intent intent = new Intent(MwClient.this, StartUpActivity.class);
                // The enum values travel as ordinals, so StartUpActivity must read them back with
                // the same enum order.
                intent.putExtra("StartUpType", StartUpType.STARTUP_BY_NORMAL.ordinal());
                intent.putExtra("NextViewType", NextViewType.NEXTVIEW_CONTENT_SELECTION.ordinal());
                intent.putExtra("IsAppAlreadyLaunched", true);
                // CLEAR_TASK together with NEW_TASK removes every activity of the existing task,
                // so StartUpActivity becomes the only activity. Finishing the caller afterwards
                // covers an activity that is still running.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MwClient.this.startActivity(intent);
                activity.finish();
            }
        });

        // Register lifecycle callbacks
        registerActivityLifecycleCallbacks(activityLifecycleUtility);

        // Register memory and configuration callbacks
        ComponentCallbacks2 componentCallbacks2 = new ComponentCallbacks2() {
            @Override
            public void onTrimMemory(int level) {
                Timber.d("onTrimMemory(%d)", level);
                // TRIM_MEMORY_COMPLETE is the highest trim level, so the memory warning error info
                // is created only at the most severe level and not at the moderate or background
                // levels.
                if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
                    LogGenerate.createErrorInfoForMemoryWarning(level);
                }
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                Timber.d("onConfigurationChanged(%s)", newConfig);

                // A system configuration change, such as the user switching the device language,
                // can replace the locale, so Japanese is forced again here.
                updateLocale();
            }

            @Override
            public void onLowMemory() {
                Timber.d("onLowMemory()");
            }
        };
        registerComponentCallbacks(componentCallbacks2);

        // Initialize DBFlow
        FlowManager.init(new FlowConfig.Builder(this).build());

        // Reachability is initialized after DBFlow and before the ServerManager and service setup
        // that follows.
        Reachability.initialize();

        // ServerManager settings
        final String[] cdnDomainArray = {getString(R.string.cdn_domain_primary),
                getString(R.string.cdn_domain_secondary),
                getString(R.string.cdn_domain_primary),
                getString(R.string.cdn_domain_secondary)};
        // Both CDN arrays list the primary and the secondary domain twice, giving four entries,
        // and that length becomes the CDN count below.
        final String[] coaDbCdnDomainArray = {getString(R.string.coa_db_cdn_domain_primary),
                getString(R.string.coa_db_cdn_domain_secondary),
                getString(R.string.coa_db_cdn_domain_primary),
                getString(R.string.coa_db_cdn_domain_secondary)};
        // Every domain and path comes from string resources, so ServerManager holds all endpoints
        // before any network code runs.
        ServerManager.getInstance().setCdnDomainArray(cdnDomainArray);
        ServerManager.getInstance().setCoaDbCdnDomainArray(coaDbCdnDomainArray);
        ServerManager.getInstance().setCdnPath(getString(R.string.cdn_path));
        ServerManager.getInstance().setCoaDbCdnPath(getString(R.string.cdn_path));
        ServerManager.getInstance().setMetaRichTest(getString(R.string.meta_rich_test));
        ServerManager.getInstance().setActMgrDomain(getString(R.string.account_domain));
        ServerManager.getInstance().setDmagazineAccountDomain(getString(R.string.d_magazine_account_domain));
        ServerManager.getInstance().setDevMgrDomain(getString(R.string.device_domain));
        ServerManager.getInstance().setCmsDomain(getString(R.string.cms_domain));
        ServerManager.getInstance().setOnlineLogDomain(getString(R.string.online_log_domain));
        ServerManager.getInstance().setDaccountDomain(getString(R.string.d_account_domain));
        ServerManager.getInstance().setDmagazineDomain(getString(R.string.d_magazine_domain));
        ServerManager.getInstance().setDmagazineSpDomain(getString(R.string.d_magazine_sp_domain));
        ServerManager.getInstance().setDbookDomain(getString(R.string.d_book_domain));
        ServerManager.getInstance().setDmagazineBusinessDomain(getString(R.string.d_magazine_business_domain));
        ServerManager.getInstance().setDpointDomain(getString(R.string.d_point_domain));
        ServerManager.getInstance().setDserviceDomain(getString(R.string.d_service_domain));
        ServerManager.getInstance().setDcfgDomain(getString(R.string.d_cfg_domain));
        ServerManager.getInstance().setDmarketDomain(getString(R.string.d_market_domain));
        ServerManager.getInstance().setSearchDomain(getString(R.string.search_domain));
        ServerManager.getInstance().setMwServiceDomain(getString(R.string.mw_account_domain));
        ServerManager.getInstance().setRs4xDomain(getString(R.string.rs4xDomain));
        ServerManager.getInstance().setPaymentDomain(getString(R.string.payment_domain));
        ServerManager.getInstance().setLocalCart(getString(R.string.local_cart_domain));
        ServerManager.getInstance().setRecommendDomain(getString(R.string.recommend_domain));
        ServerManager.getInstance().setDBookSiteDomain(getString(R.string.d_book_site_domain));
        ServerManager.getInstance().setArticleGenreDomain(getString(R.string.article_genre_domain));
        ServerManager.getInstance().setTicketApiDomain(getString(R.string.ticket_api_domain));
        ServerManager.getInstance().setSearchResultDomain(getString(R.string.search_result_domain));
        ServerManager.getInstance().setSuggestDomain(getString(R.string.suggest_domain));
        ServerManager.getInstance().setWfsDomain(getString(R.string.wfs_domain));

        // With the arrays above this is 4, since the primary and the secondary domains each appear
        // twice.
        int cdnCount = cdnDomainArray.length;
        ServerManager.getInstance().setCdnCount(cdnCount);
        // Reset term is configured in days, stored in milliseconds
        int cdnResetTerm = getResources().getInteger(R.integer.cdn_reset_term) * 60 * 60 * 24 * 1000;
        // The resource value is in days: for example, a resource value of 1 gives 1 × 60 × 60 × 24
        // × 1000 = 86,400,000 milliseconds.
        ServerManager.getInstance().setCdnResetTerm(cdnResetTerm);
        int retryLimit = getResources().getInteger(R.integer.retry_limit);
        ServerManager.getInstance().setRetryLimit(retryLimit);
        int cdnCycle = getResources().getInteger(R.integer.cdn_cycle);
        ServerManager.getInstance().setCdnCycle(cdnCycle);
        // Both CDN statuses start at 0 on every process start, whatever status was reached in an
        // earlier run.
        ServerManager.getInstance().setCdnStatus(0);
        ServerManager.getInstance().setCoaDbCdnStatus(0);

        // ServiceManager settings
        ServiceManager.getInstance().setAppType(getString(R.string.app_type));
        ServiceManager.getInstance().setOppositeAppPackage(getString(R.string.opposite_app_package));

        // Configuration settings
        jp.ixrivo.app.core.identity.configuration.Configuration.setDeviceIdFileName(getString(R.string.device_id_file_name));

        // MwFcmRegister settings
        MwFcmRegister.setFcmSenderId(getString(R.string.fcm_sender_id));
        MwFcmRegister.setOldSenderId(getString(R.string.old_sender_id));

        // Initialize DocomoAnalyticsManager
        DocomoAnalyticsManager.getInstance().initialize(getApplicationContext());
        AnalyticsManager.getInstance().initialize(getApplicationContext());

        // ApplicationUtility settings
        ApplicationUtility.getInstance().setAppVersion("4.0.6");
        ApplicationUtility.getInstance().setApplicationId("com.ixvano.dmagazine");

        // CustomConfig defaults are set after ServerManager, ServiceManager, push sender and
        // analytics settings above are in place.
        CustomConfig.customInitDefaultSettings();

        // The function file is loaded before the behavior database cleanup below, which runs after
        // the metadata manager is initialized.
        BehaviorManager.loadFunctionFile();

        // The upper limit of favorites comes from an integer resource.
        FavoriteManager.setMaxNumOfFavorite(getResources().getInteger(R.integer.favorite_max_count));

        // Reset serviceType
        ServiceManager.getInstance().resetServiceTypeBoth();

        // Initialize metadata manager
        MetadataManager.initialize();

        // The hidden image is built once here and shared through ContentUtility.
        ContentUtility.setHiddenImage(BitmapUtility.getHiddenImage());

        // Entries with a null account id are deleted from the behavior database on each start of
        // the main process.
        BehaviorManager.deleteDbNullAccountId();

        // Expanded notification background color
        int notificationExpandColorRes = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                ? com.ixvano.dmagazine.R.color.background_dark_theme_color_expand_notification
                : com.ixvano.dmagazine.R.color.background_Color_Expand_Notification;
        // The migration worker is registered before PushNotificationManager is initialized, with
        // CustomConfig.customInitWithOptions as its handler.
        PushNotification.setMigrationWorker(CustomConfig::customInitWithOptions);
        Intent pushNotificationIntent = new Intent(this, PushNotificationActivity.class);
        // Notification taps open PushNotificationActivity. On API Q and later the expanded
        // notification background uses the dark theme color resource chosen above.
        PushNotificationManager.getInstance().initialize(
                pushNotificationIntent,
                R.drawable.ic_status,
                ContextUtility.getColor(jp.ixrivo.app.R.color.dmaga_green),
                getString(R.string.message_notification_title),
                R.drawable.ic_notification,
                ContextUtility.getColor(com.ixvano.dmagazine.R.color.background_Color_Notification),
                ContextUtility.getColor(notificationExpandColorRes)
        );
        pushNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pushNotificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The adapter lets the common push module save the open viewer product and tell
        // TopActivity about point configuration changes without depending on app classes.
        PushNotificationAppRelation.getInstance().initialize(new PushNotificationAppRelation.PushNotificationAppAdapter() {
            @Override
            public void saveProductId() {
                // Only a ViewerActivity on top is saved; any other top activity leaves the saved
                // viewer as it is.
                Activity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                if (activity instanceof ViewerActivity) {
                    ViewerActivity viewerActivity = (ViewerActivity) activity;

                    Product product = viewerActivity.getProduct();

                    if (StringUtility.isNullOrEmpty(product.getProductId())) {
                        jp.ixrivo.app.core.identity.configuration.Configuration.removeActiveViewer();
                    } else {
                        jp.ixrivo.app.core.identity.configuration.Configuration.putActiveViewer(product);
                        String listId = viewerActivity.getListId();
                        // Unlike onAppBackground, the list id is stored only with a valid product
                        // and is not turned from null into an empty string.
                        jp.ixrivo.app.core.identity.configuration.Configuration.put(ConfigurationKey.ACTIVE_VIEWER_LIST_ID, listId);
                    }
                }
            }

            @Override
            public void topNotificationChangePointConfig() {
                Timber.d("Send changePointConfig to TopActivity.");
                // Point configuration changes reach the top screen through TopNotification.
                TopNotification.getInstance().notifyChangePointConfig();
            }
        });

        // Download notification
        Intent downloadIntent = new Intent(this, BrowsableActivity.class);
        downloadIntent.putExtra("DownloadNotificationFlg", true);
        // The click intent carries a launch URI in the app's custom scheme, with an empty call
        // value, plus the DownloadNotificationFlg extra. BrowsableActivity can then tell a
        // download notification tap from other browsable launches.
        String uri = String.format("%s://?uri=launch://?call=", getString(R.string.custom_url_scheme));
        downloadIntent.setData(Uri.parse(uri));
        downloadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StatusBarManager.getInstance().setIcon(R.drawable.ic_status);
        StatusBarManager.getInstance().setColor(ContextUtility.getColor(jp.ixrivo.app.R.color.dmaga_green));
        StatusBarManager.getInstance().setClickIntent(downloadIntent);

        // The download manager is initialized only after the status bar icon, color and click
        // intent have been set on StatusBarManager.
        DownloadUtility.initializeDownloadManager();

        // Force finish dialog adapter
        ShowForceFinishDialog.getInstance().initialize(new ShowForceFinishDialog.ShowForceFinishDialogAppAdapter() {
            @Override
            public void showForceFinishDialog(int stringId, boolean isFinish) {
                CustomConfig.showForceFinishDialog(stringId, isFinish);
            }

            @Override
            public void showForceFinishDialog(String errCode, boolean isFinish) {
                CustomConfig.showForceFinishDialog(errCode, isFinish);
            }
        });

        // Open the push settings side menu
        FavoriteCompletionDialogFragment.setClickOpenPushSettingListener(v ->
                TopViewRelation.openSideMenu(Setting.FRAGMENT_PUSH_NOTIFICATION_SETTING, ActivityLifecycleUtility.getInstance().getCurrentTopActivity())
        );

        // The receiver is registered for the MetaUpdate and TopNotification actions. It may run
        // before mNotifyTopHandler is created on the next line, which is why it checks the handler
        // for null.
        BroadcastUtility.registerReceiver(new LocalBroadcastReceiver(), "MetaUpdate", "TopNotification");
        // Created once and never replaced; TopActivityDelegate pauses and resumes this same
        // instance.
        mNotifyTopHandler = new PausablePostHandler();

        // Ads are initialized last, after the push, download and dialog setup above.
        AdManager.initializeAd(this);

        Timber.d("end onCreate()");
    }

    /**
     * Checks whether the current process is the main process.
     *
     * @return true if the current process is the main process
     */
    private boolean isMainProcess() {
        // Stays null if the current pid is not found among the running processes, and a null name
        // counts as the main process.
        String processName = null;

        // Below API P the name is looked up by matching this process id in ActivityManager's
        // running-process list. From P on, Application.getProcessName() returns it directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo runningAppProcess : manager.getRunningAppProcesses()) {
                if (pid == runningAppProcess.pid) {
                    processName = runningAppProcess.processName;
                    break;
                }
            }
        } else {
            processName = getProcessName();
        }

        // The main process is the one named exactly after the package; secondary processes carry a
        // suffix such as ":name".
        boolean isMainProcess = (processName == null || processName.equals(getPackageName()));
        Timber.v("-> %s (processName=%s)", isMainProcess, processName);
        return isMainProcess;
    }

    /**
     * Custom key names set on each Crashlytics crash report by the uncaught exception handler in
     * onCreate.
     */
    private static final String CRASHLYTICS_KEY_BUILD_TYPE = "build_type";
    private static final String CRASHLYTICS_KEY_BUILD_DATE = "build_date";
    private static final String CRASHLYTICS_KEY_GIT_BRANCH = "git_branch";
    private static final String CRASHLYTICS_KEY_GIT_REVISION = "git_revision";

    /**
     * LocalBroadcastReceiver
     * <br>
     * Forwards metadata update and top notification broadcasts to TopActivity.
     */
    class LocalBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent receivedIntent) {
            // A null intent is ignored, so no TopActivity launch is built or queued.
            if (receivedIntent == null) {
                return;
            }
            Bundle extras = receivedIntent.getExtras();
            if (extras != null) {
                // Calling size() makes the Bundle unpack its parcelled data, so the log line below
                // prints the actual extras rather than only a parcel size.
                extras.size();
            }
            Timber.d("onReceive(): intent=%s, extras=%s", receivedIntent, extras);
            // All extras of the broadcast are copied onto an explicit TopActivity intent, so
            // TopActivity receives the same data the sender put in.
            Intent topIntent = new Intent(MwClient.this, TopActivity.class);

            if (extras != null) {
                topIntent.putExtras(extras);
            }

            final String action = receivedIntent.getAction();
            // Broadcasts with any other action build the intent but do nothing with it.
            if ("MetaUpdate".equals(action) || "TopNotification".equals(action)) {
                FragmentActivity topActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                // The launch goes through at once only when TopActivity is both the current top
                // activity and resumed. Otherwise it is queued on mNotifyTopHandler and runs after
                // TopActivityDelegate resumes the handler.
                if (topActivity instanceof TopActivity && ((TopActivity) topActivity).isActivityResumed()) {
                    Timber.d("onReceive(): call startActivity(%s) extras=%s", topIntent, topIntent.getExtras());
                    topActivity.startActivity(topIntent);
                } else {
                    Timber.d("onReceive(): TopActivity is not resumed. Call startActivity later.");
                    if (mNotifyTopHandler != null) {
                        // The queued runnable keeps the intent built now, so the extras received
                        // at broadcast time are delivered even if it runs much later.
                        mNotifyTopHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The top activity is looked up again when the runnable runs,
                                // because the one seen at broadcast time may be gone. Any current
                                // activity, not only TopActivity, is used to start the intent.
                                FragmentActivity topActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                                if (topActivity != null) {
                                    Timber.d("onReceive(): call startActivity(%s) extras=%s", topIntent, topIntent.getExtras());
                                    topActivity.startActivity(topIntent);
                                }
                            }
                        });
                    } else {
                        Timber.d("TopActivity is not created.");
                    }
                }
            }
        }
    }

    class TopActivityDelegate {

        /**
         * Each creation of TopActivity, including re-creation, sends the main-screen analytics
         * event and re-initializes CartManager with the new instance.
         */
        void onCreate(TopActivity topActivity) {
            AnalyticsManager.getInstance().sendEvent(AnalyticsEventName.DAPP_MAIN);
            CartManager.init(topActivity);
        }

        void onStart(TopActivity topActivity) {
        }

        /**
         * Releases TopActivity launches that LocalBroadcastReceiver queued while TopActivity was
         * not resumed.
         */
        void onResume(TopActivity topActivity) {
            // Deliver notifications held while TopActivity was paused
            if (mNotifyTopHandler != null) {
                mNotifyTopHandler.resume();
            }
        }

        /**
         * Once paused, LocalBroadcastReceiver's later launches wait on the handler until onResume
         * resumes it.
         */
        void onPause(TopActivity topActivity) {
            // Hold notifications until TopActivity resumes
            if (mNotifyTopHandler != null) {
                mNotifyTopHandler.pause();
            }
        }

        void onStop(TopActivity topActivity) {
        }

        void onDestroy(TopActivity topActivity) {
        }
    }
}
