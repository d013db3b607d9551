/*
 * Drives the app's startup, post-login and update sequences, the rich notification and
 * download-setting dialogs, account data clearing and force-finish dialogs, all through static
 * methods that call singleton managers. Startup runs customInitDefaultSettings and
 * customInitWithOptions to seed configuration defaults, then initializeApplication registers the
 * device and checks the master key, reporting through InitializeAppCallback or an error dialog
 * whose OK reruns it. updatePatternG validates the account and refreshes metadata, sync data and
 * rich notifications. The update flags and the clearing of account data share the CustomConfig
 * class lock, and the shared single-thread executor runs background work and retries off the
 * caller's thread.
 */
package com.ixvano.dmagazine.custom;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixvano.dmagazine.custom.advertisement.AdBlacklistHolder;
import com.ixvano.dmagazine.custom.daccount.DAccountManager;
import com.ixvano.dmagazine.custom.dmagazinebusinessaccount.TempAccountManager;
import com.ixvano.dmagazine.custom.dmagazineservice.DMagazineServiceManager;
import com.ixvano.dmagazine.custom.utilities.CustomAppData;
import com.ixvano.dmagazine.devicerestriction.DeviceRestrictionWrapper;
import com.ixvano.dmagazine.startup.InternalBrowserWebViewActivity;
import com.ixvano.dmagazine.top.RichNotificationUnreadDialogFragment;
import com.ixvano.dmagazine.top.TopActivity;
import com.ixvano.dmagazine.top.TopMenuActivity;
import com.ixvano.dmagazine.utils.Setting;
import com.ixvano.dmagazine.viewer.FontFace;
import com.ixvano.dmagazine.viewer.ViewerActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.account.PrivateManager;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.authentication.SyncAccountManager;
import jp.ixrivo.app.common.bookmark.ImplicitBookmarkManager;
import jp.ixrivo.app.common.devicerestriction.DeviceRestriction;
import jp.ixrivo.app.common.devicerestriction.DeviceRestrictionUtility;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.history.RichReadingHistoryManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.recommend.RecommendArticleManager;
import jp.ixrivo.app.common.richnotification.RichNotification;
import jp.ixrivo.app.common.richnotification.RichNotificationEventHandler;
import jp.ixrivo.app.common.richnotification.RichNotificationWrapper;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.ServerUtility;
import jp.ixrivo.app.common.util.ShowForceFinishDialog;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.util.storage.StorageUseCase;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.common.window.dialog.StickyDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.download.DownloadManager;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadService;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.info.ContentInfoUtility;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.QualifiedInfoUpdateCallback;
import jp.ixrivo.app.core.identity.applock.AppLockManager;
import jp.ixrivo.app.core.identity.applock.AppLockType;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorUtility;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.behavior.PlanInfoDownloadCallback;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.ConfigurationUtility;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.core.identity.key.KeyManager;
import jp.ixrivo.app.core.identity.key.MasterKeyException;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.service.ServiceTypeHC;
import jp.ixrivo.app.core.identity.session.SessionManager;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * 独自設定
 */
public class CustomConfig {

    /**
     * Single-thread executor shared by the class. It runs offline metadata loading, the
     * error-download retry with the ORS flag refresh, and every rerun of initializeApplication
     * after an error dialog's OK, one task at a time in submission order. It is never shut down,
     * unlike the per-call executor in loginUpdatePatternG.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();
    /**
     * True while a MAIN-then-SUB rich notification fetch chain is in flight. It is read and
     * written only while holding the CustomConfig class lock, so a second caller of
     * updateRichNotificationList returns early instead of starting a parallel chain.
     */
    private static boolean sUpdatingRichNotification = false;
    /**
     * Collects retry requests that arrive while a fetch chain is running. It is OR-ed in on each
     * call, passed to showUnreadRichNotificationDialog when the chain ends, then reset to false,
     * so a request for retry made at any point during the fetch is honoured once.
     */
    private static boolean sRetryShowRNDialog = false;

    /**
     * Not instantiable; every member is static.
     */
    private CustomConfig() {
        //nop
    }

    /**
     * 独自初期化処理 customInitWithOptions
     */
    public static void customInitWithOptions() {
        // The configuration changes below depend on the device's total internal storage, which
        // decides the memory limit.
        Timber.d("customInitWithOptions(): Called.");
        // 簡単アップデート実処理
        UpdateAppManager.updateCheck();
        // 全容量が欲しいから内部ストレージを指定。GB単位にする
        double maxDiskSize = StorageUtility.getTotalSpace(StorageType.INTERNAL) / 1024.0 / 1024.0 / 1024.0;
        // Total bytes are divided by 1024 three times to get GiB, e.g. 68,719,476,736 bytes gives
        // 64.0. The int from getDefaultMemLimit is then shifted left by 10, that is multiplied by
        // 1024, so a returned 2 becomes 2048.
        int memLimit = StorageUseCase.getDefaultMemLimit(maxDiskSize) << 10;
        // A value is written only when none is stored, so a MEM_LIMIT already saved survives every
        // startup. The default is registered further down in either case.
        if (Configuration.get(ConfigurationKey.MEM_LIMIT) == null) {
            Configuration.put(ConfigurationKey.MEM_LIMIT, memLimit);
        }
        // The rich notification display flag is refreshed only after onboarding has been viewed.
        if (CustomAppData.isViewOnboarding()) {
            BehaviorManager.updateIsShowRichNotification();
        }
        // Registered after the conditional put, so the computed limit is both the initial stored
        // value on first run and the registered default afterwards.
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.MEM_LIMIT, memLimit);
    }

    /**
     * 独自初期化処理 customInitDefaultSettings
     */
    public static void customInitDefaultSettings() {
        // Seeds the defaults for configuration keys. The per-account values are registered as maps
        // keyed by AccountType.
        Timber.d("customInitDefaultSettings(): Called.");
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.LICENSE_VERSION, 0);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.SERVICE_ITEMS_DEF_VERSION, 0);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.SCREEN_BRIGHTNESS, 1000);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.TAP_AREA, 50);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.EPUB_TYPE, "p");
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.REFLOW_FONT_FACE, FontFace.DEFAULT.toInt());
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.IS_SAFE_MODE, false);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.IS_LICENSE_AGREEMENT, false);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.IS_MAIL_MAGAZINE_DISPLAYED, false);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.BACKGROUND_DOWNLOAD_SETTING, 0);
        // showUnreadRichNotificationDialog and showDownloadSettingDialog unbox this key with a
        // boolean cast, so its value must be a Boolean. False here means no download-setting
        // dialog is pending.
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.NEED_SHOW_DOWNLOAD_SETTING_DIALOG, false);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.IS_ARTICLE_PRE_READ, true);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.ACTIVE_VIEWER_PRODUCT, "");
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.ACTIVE_VIEWER_LIST_ID, "");
        // The service-type default has an entry only for SUB, set to NONE. A MAIN lookup in this
        // default map finds no entry.
        Map<AccountType, ServiceType> serviceTypeMap = new ConcurrentHashMap<>();
        serviceTypeMap.put(AccountType.SUB, ServiceType.NONE);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.SERVICE_TYPE_KEY, serviceTypeMap);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.IS_SEND_ALL_FAVORITE_INFO, false);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.NOTIFY_ENABLED, true);
        // Business login default is false for SUB only; like the service-type map it holds no MAIN
        // entry.
        Map<AccountType, Boolean> bizLoginMap = new ConcurrentHashMap<>();
        bizLoginMap.put(AccountType.SUB, false);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.BIZ_LOGIN, bizLoginMap);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.VIEWER_LIST_TYPE, false);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.FAVORITE_DB_VERSION, 1);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.IS_UNLIMITED_DELETE_SETTING, true);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.SECURITY_MODE, -1);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.CFPQ_FILE_STATE, -1);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.LIST_ID, "0");
        // Owner ID default is an empty string for SUB only.
        Map<AccountType, String> ownerIdMap = new ConcurrentHashMap<>();
        ownerIdMap.put(AccountType.SUB, "");
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.OWNER_ID, ownerIdMap);
        Map<AccountType, String> planCodeMap = new ConcurrentHashMap<>();
        // Plan code and current plan both get SUB and MAIN entries, and the Plan objects are built
        // from the same code string, so the two defaults describe the same plan.
        planCodeMap.put(AccountType.SUB, "0001");
        planCodeMap.put(AccountType.MAIN, "0001");
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.PLAN_CODE, planCodeMap);
        Map<AccountType, Plan> currentPlanMap = new ConcurrentHashMap<>();
        currentPlanMap.put(AccountType.SUB, Plan.fromString("0001"));
        currentPlanMap.put(AccountType.MAIN, Plan.fromString("0001"));
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.CURRENT_PLAN, currentPlanMap);
        // These two defaults come from the device's storage at registration time rather than from
        // fixed literals.
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.CACHE_STORAGE_TYPE, StorageUtility.getDeviceStorageSetting().toInt());
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.IS_REMOVABLE_STORAGE_ENABLED, StorageUtility.isRemovableStorageAvailable());
        // MAIN and SUB major number versions both start at -1.
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.MAIN_MAJOR_NO_VERSION, -1);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.SUB_MAJOR_NO_VERSION, -1);
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.NEED_DELETE_SUB_DATA, false);
    }

    /**
     * 独自初期化処理 customInitAfterLogin
     */
    public static void customInitAfterLogin() {
        // The only default that waits for login: downloads are not limited to Wi-Fi.
        Timber.d("customInitAfterLogin(): Called.");
        ConfigurationUtility.registerDefaultSetting(ConfigurationKey.IS_ONLY_WIFI_DOWNLOAD, false);
    }

    /**
     * アプリケーション初期化処理 ※完全に独自
     *
     * @param cb InitializeAppCallback
     */
    public static void initializeApplication(final InitializeAppCallback cb) {
        // The result is delivered through cb, which may be null on every path. Error paths show a
        // dialog instead of calling cb, and the dialog's OK reruns this method with the same cb.
        Timber.d("start initializeApplication()");

        final DeviceManager deviceManager = DeviceManager.getInstance();
        // 鍵の値そのものはログに出さない
        Timber.d("Device-Key exists : %s", KeyManager.getDeviceKey() != null);
        // A stored device ID means registration already finished, and the method reports success
        // at once. A null ID sends the device through registration from the start.
        final String deviceID = deviceManager.getDeviceId();

        // デバイス登録中かどうか。登録完了していない奴は、処理の先頭から実行する。
        if (deviceID == null) {
            Timber.d("deviceID == null");
            // Registration needs the network. Offline, the retryable error dialog is shown and a
            // low-priority error is logged.
            if (Reachability.isNetworkingAvailable()) {
                // createDevice returns an error code string. "00000" continues setup; any other
                // value ends in a dialog.
                final String errorCode = deviceManager.createDevice();
                if ("00000".equals(errorCode)) {
                    //未契約の場合そのまま終了
                    if (ServiceManager.getInstance().isNone(AccountType.SUB)) {
                        // Every call to cb in this method checks for null first.
                        if (cb != null) {
                            cb.onFinished(true);
                        }
                    } else if (!(AppLockManager.isAppLock()) && !(ServiceManager.getInstance().isPreview(AccountType.SUB))) {
                        //デバイス登録後の鍵チェック
                        checkMasterKey(cb);
                    } else {
                        // デバイス登録済みの場合は、デバイス情報更新
                        final boolean result = DeviceManager.getInstance().updateDevice(false);
                        // cb receives the updateDevice result, so a failed update reports false.
                        // This branch is taken when the app is locked or SUB is in preview.
                        if (cb != null) {
                            cb.onFinished(result);
                        }
                    }
                } else {
                    // For "10000" the service IDs of both accounts are reset to NONE and the app
                    // is force-finished; cb is never called on this path.
                    if ("10000".equals(errorCode)) {
                        DMagazineServiceManager.getInstance().serviceIdSelector(ServiceType.NONE, AccountType.BOTH);
                        ShowForceFinishDialog.getInstance().showForceFinishDialog(MwDialogMessage.dialogMsg(R.string.unknown_error, ErrorNo.NO_0110));
                    } else if ("00003".equals(errorCode)) {
                        // デバイス登録時、メンテナンス中の場合はメンテナンスエラーダイアログを表示する
                        showMaintenanceErrorDialog(cb, ErrorNo.NO_0110);
                    } else {
                        // Any other code shows the initialize error dialog, whose OK reruns
                        // initializeApplication on sExecutorService.
                        showInitializeErrorDialog(cb, ErrorNo.NO_0110);
                    }
                }
            } else {
                showInitializeErrorDialog(cb, ErrorNo.NO_0110);
                // Logged with low priority under the MWSDK core component and the same error
                // number the dialog shows.
                LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0110, "10");
            }
        } else {
            // The device is already registered, so only its ID is logged before success is
            // reported.
            Timber.d("Device-ID = %s", deviceID);
            if (cb != null) {
                cb.onFinished(true);
            }
        }
        Timber.d("end initializeApplication()");
    }

    /**
     * マスター鍵チェック
     *
     * @param cb InitializeAppCallback
     */
    static void checkMasterKey(final InitializeAppCallback cb) {
        // Runs asynchronously through the KeyManager callback. cb is called only on success; every
        // failure ends in a dialog, either retryable or force-finishing.
        Timber.d("start checkMasterKey()");
        // サーバの認証情報を取得
        KeyManager.getMasterKey(new KeyManager.Callback() {
            @Override
            public void onFinished(final byte[] result, final MwException exception) {
                // The exception is logged before deciding between success and the error branches.
                Timber.d("checkMasterKey: getMasterKey->onFinished(%s)", exception);
                // 成功時
                if (exception == null && result != null) {
                    // Success needs both a null exception and a non-null result; a null result
                    // without an exception falls to the final else and shows the retryable dialog.
                    Timber.d("checkMasterKey: Success.");
                    if (cb != null) {
                        cb.onFinished(true);
                    }
                    return;
                }

                // ここからエラー処理
                if (exception instanceof MasterKeyException) {

                    // Only a MasterKeyException carries the server error code that picks the
                    // dialog below.
                    final MasterKeyException e = (MasterKeyException) exception;
                    final String errorCode = e.getErrorCode();

                    // The error code and the server's message are logged before the dialog is
                    // chosen.
                    Timber.d("checkMasterKey: Error occurred. (%s, %s)", errorCode, e.getErrorMessage());

                    // Built once and used by both force-finish branches; the other branches build
                    // their own messages.
                    final String dialogMsg = MwDialogMessage.dialogMsg(R.string.unknown_error, ErrorNo.NO_0301);

                    // "00003" is maintenance, matching the device-registration path, and shows the
                    // maintenance dialog with retry.
                    if ("00003".equals(errorCode)) {
                        showMaintenanceErrorDialog(cb, ErrorNo.NO_0301);
                    } else if ("10999".equals(errorCode)) {
                        // "10999" and "90001" both get the retryable initialize error dialog.
                        showInitializeErrorDialog(cb, ErrorNo.NO_0301);
                    } else if ("90001".equals(errorCode)) {
                        showInitializeErrorDialog(cb, ErrorNo.NO_0301);
                    } else if ("10000".equals(errorCode)) {
                        // 10000(illegal Service-ID)の場合はアプリを強制終了する
                        Timber.e("Check Master-Key Error : Illegal Service-Code(force finish app.)");
                        // The service IDs of both accounts are reset to NONE before the app is
                        // force-finished, as on the registration path.
                        DMagazineServiceManager.getInstance().serviceIdSelector(ServiceType.NONE, AccountType.BOTH);
                        // The two-argument overload passes isNotClearAccountData as false, so
                        // cleanNotSessionInfo runs first; restartFlg false means
                        // finishAllActivity(false) once OK is tapped.
                        showForceFinishDialog(dialogMsg, false);
                    } else { // APP強制終了
                        // 端末IDを破棄
                        Timber.d("Check Master-Key Error : Force finish application");
                        // Nulling the device ID makes the next initializeApplication take the
                        // registration path again.
                        DeviceManager.getInstance().setDeviceId(null);
                        showForceFinishDialog(dialogMsg, false);
                    }
                } else {
                    // A failure other than MasterKeyException, or a null result without an
                    // exception, is treated as retryable.
                    showInitializeErrorDialog(cb, ErrorNo.NO_0301);
                }
            }
        });
    }

    /**
     * アップデートパターンBの後処理
     */
    public static void updatePatternB() {
        // Pattern B resumes held archive downloads, starts the security mode update, refreshes
        // service items and updates the device info, in that order.
        Timber.d("call pattern B.");
        // 保留処理を再開
        ContentUtility.resumeArchiveDownloads();
        // セキュリティモードチェック開始
        BehaviorUtility.startUpdateSecurityMode();
        // サービス項目定義ファイルダウンロード
        if (!ServiceManager.getInstance().isNone(AccountType.SUB)) {
            // Service items are refreshed only when SUB has a contract, with no callback.
            BehaviorManager.updateServiceItems(null);
        }
        // 端末情報更新
        DeviceManager.updateDeviceInfo();
    }

    public interface LoginUpdatePatternGCallback {
        void onFinished();
    }

    /**
     * ログイン後アップデート処理 updatePatternGの代替え
     */
    public static void loginUpdatePatternG() {
        // A fresh executor per call keeps this work apart from sExecutorService. The method
        // returns right after queuing, and the steps inside the lambda run in order on that
        // thread.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        // The history is reloaded for the current database account ID, and the sync runs as
        // execSync(true, true), while updatePatternG passes execSync(checkUpdates, false).
        executor.execute(() -> {
            // エラー再ダウンロード対応
            DownloadManager.retryErrorDownloads();
            // ORSフラグ取得
            ServerUtility.updateIsOrsOn(null);
            // GetKey情報をクリアして改めてPKI処理の対象とするようにする
            CoaDb.clearGetKeyList();
            // 発行済みフラグをクリアして、再度商品APIより権利情報などを取得するようにする
            ProductsManager.clearProductInfoDownloadedList();

            // 既読情報を再読み込み
            RichReadingHistoryManager.loadData(SessionUtility.getAccountIdForDatabase());

            // 同期取得
            SyncAccountManager.execSync(true, true);

            // おすすめを更新
            RecommendArticleManager.getInstance().updateRecommend();

            // 広告非表示リスト更新
            AdBlacklistHolder.getInstance().updateBlacklistFile(null);
        });
        // shutdown still lets the queued task run to completion and then ends the thread, so the
        // executor does not outlive this one task.
        executor.shutdown();
    }

    /**
     * アップデートパターンGの後処理
     *
     * @param checkUpdates 明示的更新チェックかどうか。
     */
    public static void updatePatternG(final boolean checkUpdates) {
        // Convenience overload that does not force account validation.
        updatePatternG(checkUpdates, false);
    }

    /***
     * アップデートパターンGの後処理
     * @param checkUpdates 明示的更新チェックかどうか。
     * @param isForceValidation 強制的にDMagazineServiceManagerのstartAccountValidateを呼び出す
     * */
    public static void updatePatternG(final boolean checkUpdates, boolean isForceValidation) {
        // Starts the temp-account relogin, then account validation whose callback does the
        // metadata work. The calls after the validation call (updatePatternH(false, null), the
        // master-key check and the recommend update) do not depend on that callback having fired.
        Timber.d("called. checkUpdates=%s", checkUpdates);
        // 仮会員のログインチェックを開始
        TempAccountManager.getInstance().startTryTempRelogin(AccountType.SUB);
        // セッションの有効性チェックを開始
        DMagazineServiceManager.getInstance().startAccountValidate(isForceValidation, new SetPlanCallback() {
            // Everything below runs when account validation reports completion through
            // SetPlanCallback.
            @Override
            public void onFinished() {
                // この時点での状態を取得しておく
                final boolean isEnableSkip = MetadataWrapper.hasQualifiedInfo();
                // These three values are captured once when the callback runs and reused by the
                // later asynchronous callbacks, so they reflect this moment, not when those
                // callbacks fire.
                final boolean isOnline = Reachability.isNetworkingAvailable();
                // True only when a ViewerActivity is on top; it is passed to updateMetadata.
                final boolean showViewer = ActivityLifecycleUtility.getInstance().getCurrentTopActivity() instanceof ViewerActivity;

                // When offline, the server calls are skipped. Cached metadata is still loaded on
                // the shared executor, the plan-change notification is sent, and rich
                // notifications are refreshed from this branch.
                if (!isOnline) {
                    Timber.d("Metadata Update : SKIP");
                    // オンライン接続不可能時もキャッシュからメタデータを読み込む
                    CustomConfig.sExecutorService.execute(() -> {
                        // Cached metadata is loaded, and expired entries deleted, only when
                        // qualified info already exists.
                        if (isEnableSkip) {
                            MetadataWrapper.loadMetadata();
                            // キャッシュされた有効期限切れ商品の不要データを削除
                            MetadataWrapper.deleteExpiredCache();
                        }
                    });
                    // 現在の契約プランが変わった場合、メタデータを全部通知しておかないと差分で更新されないので一旦通知する
                    BehaviorManager.notifyMetaUpdateForChangePlan();
                    // Outside an explicit update check, the last-get cache is cleared and a
                    // metadata update is notified.
                    if (!checkUpdates) {
                        BehaviorManager.clearLastGetCacheAndNotifyMetaUpdate();
                    }
                    // The refresh asks for no dialog retry. This early return means the online
                    // steps below never run while offline.
                    updateRichNotificationList(false);
                    return;
                }

                // 強制ログアウト中または未契約の場合は以降の処理をスキップ
                if (DMagazineServiceManager.getInstance().isForceLogout()
                        || ServiceManager.getInstance().isNone(AccountType.SUB)) {
                    // Forced logout or no SUB contract ends the online path with no metadata
                    // update, no retries and no rich notification refresh.
                    return;
                }
                // Called after updateMetadata finishes. It clears the GetKey and product-info
                // lists, syncs, updates the ad blacklist and refreshes rich notifications, all in
                // that order.
                final QualifiedInfoUpdateCallback metadataUpdateCallback = new QualifiedInfoUpdateCallback() {
                    @Override
                    public void onUpdateFinished(UpdateResult result, MwException e) {
                        // Calls result.toString(), so this callback relies on result being
                        // non-null.
                        Timber.d("Update metadata finished.(result=%s)", result.toString());
                        if (isEnableSkip) {
                            // Loaded on the callback's thread, unlike the offline branch, which
                            // uses sExecutorService.
                            MetadataWrapper.loadMetadata();
                            // キャッシュされた有効期限切れ商品の不要データを削除
                            MetadataWrapper.deleteExpiredCache();
                        }
                        // 現在の契約プランが変わった場合、メタデータを全部通知しておかないと差分で更新されないので一旦通知する
                        BehaviorManager.notifyMetaUpdateForChangePlan();
                        // The cache is cleared only when the update did not succeed and this was
                        // not an explicit check. For example, a failure with checkUpdates false
                        // clears it; a success, or a failure with checkUpdates true, leaves it.
                        if (result != QualifiedInfoUpdateCallback.UpdateResult.SUCCESS && !checkUpdates) {
                            BehaviorManager.clearLastGetCacheAndNotifyMetaUpdate();
                        }
                        // GetKey情報をクリアして改めてPKI処理の対象とするようにする
                        CoaDb.clearGetKeyList();
                        // 発行済みフラグをクリアして、再度商品APIより権利情報などを取得するようにする
                        ProductsManager.clearProductInfoDownloadedList();
                        // 同期取得
                        SyncAccountManager.execSync(checkUpdates, false);
                        // 広告非表示リスト更新
                        AdBlacklistHolder.getInstance().updateBlacklistFile(null);

                        // The no-argument overload passes false, so the unread dialog is not
                        // retried after this refresh.
                        updateRichNotificationList();
                    }

                    // Required by QualifiedInfoUpdateCallback; nothing is done when the download
                    // starts.
                    @Override
                    public void onDownloadStart() {
                        // 不要
                    }
                };

                // メタデータ更新(新API)
                // ファンクションファイルの取得が終わってからメタアップデートを呼ぶ
                BehaviorManager.updateFunctionFile(new PlanInfoDownloadCallback() {
                    @Override
                    public void onDownloadFinished(Result result) {
                        // 失敗した場合もメタデータの読み込みは一応試みる
                        Timber.d("onDownloadFinished(): %s", result);
                        // updateMetadata runs whatever the function file download returned, so a
                        // failed download still attempts the metadata update.
                        MetadataManager.getInstance().updateMetadata(isEnableSkip, showViewer, metadataUpdateCallback);
                    }
                });

                // Queued on the shared executor right after the function file request, so these
                // retries run without waiting for the metadata update.
                sExecutorService.execute(() -> {
                    // エラー再ダウンロード対応
                    DownloadManager.retryErrorDownloads();
                    // ORSフラグ取得
                    ServerUtility.updateIsOrsOn(null);
                });
            }
        });

        // ご利用機能制限を開始
        updatePatternH(false, null);

        //アプリロック判定中にGetKey発行の有無チェックが終わるようにする
        KeyManager.checkAndUpdateMasterKey(null);

        // おすすめを更新
        RecommendArticleManager.getInstance().updateRecommend();
    }

    /**
     * Called when device-restriction validation finishes in updatePatternH.
     */
    public interface UpdatePatternHCallBack {
        void onFinished();
    }

    /**
     * アップデートパターンH
     */
    public static void updatePatternH(boolean startAccountValidate, final UpdatePatternHCallBack callBack) {
        // Account validation is started here only on request; updatePatternG passes false because
        // it has already started its own.
        if (startAccountValidate) {
            DMagazineServiceManager.getInstance().startAccountValidate();
        }

        //ご利用機能制限を開始
        DeviceRestrictionWrapper.startDeviceValidate(new DeviceRestrictionUtility.DeviceRestrictionCallBack() {
            @Override
            public void onFinished() {
                // callBack is optional; with null, completion of device validation is simply
                // ignored.
                if (callBack != null) {
                    callBack.onFinished();
                }
            }
        });
    }

    public static void updatePatternBX() {
        // Pattern BX only updates the device restriction state.
        DeviceRestriction.updateDevice();
    }

    /**
     * リッチ通知を取得して保存する
     */
    public static void updateRichNotificationList() {
        // Refreshes without asking for the unread dialog to be retried.
        updateRichNotificationList(false);
    }

    /**
     * リッチ通知を取得して保存する
     *
     * @param updateExceptionRNList 未読ダイアログの表示をリトライするならtrue
     */
    public static synchronized void updateRichNotificationList(final boolean updateExceptionRNList) {
        // static synchronized locks the CustomConfig class, the same lock as clearAccountData and
        // the block inside the fetch callback, so the flag checks below and those in the callback
        // never interleave.
        Timber.d("updateRichNotificationList(%s) called.", updateExceptionRNList);

        // アプリロック時はリッチ通知を使わない
        if (AppLockManager.isAppLock()) {
            // Nothing is fetched or shown while the app is locked.
            return;
        }
        // Read before the fetch begins and passed later as canShow, so the dialog decision uses
        // the value at call time.
        final boolean isShowRichNotification = BehaviorManager.getIsShowRichNotification();
        // A DEMO MAIN account or a forced logout returns before the flags are touched, so a retry
        // request made here is dropped.
        if (ServiceType.DEMO.equals(ServiceManager.getInstance().getServiceType(AccountType.MAIN)) ||
                DMagazineServiceManager.getInstance().isForceLogout()) {
            return;
        }

        // Retry requests accumulate. If a call with false starts a chain and a call with true
        // arrives mid-fetch, the flag becomes true and the final dialog attempt retries.
        sRetryShowRNDialog |= updateExceptionRNList;
        // A chain is already running; this request is folded into it through sRetryShowRNDialog.
        if (sUpdatingRichNotification) {
            Timber.d("updateRichNotificationList(): Already updating rich notification.");
            return;
        }
        // Set before the asynchronous fetch so calls arriving before it completes are merged into
        // this chain.
        sUpdatingRichNotification = true;

        // リッチ通知を更新し、ダイアログを表示する(本アカ→同期アカの順)
        RichNotification.getRichNotificationData(AccountType.MAIN, isMainCompleted -> {
            // The SUB fetch starts only after the MAIN one completes. The completion flags are
            // only logged, so cleanup and the update notification run whether or not either fetch
            // succeeded.
            Timber.d("getRichNotificationData()->onComplete(%s)", isMainCompleted);
            RichNotification.getRichNotificationData(AccountType.SUB, isSubCompleted -> {
                Timber.d("getRichNotificationData()->onComplete(%s)", isSubCompleted);
                // リッチ通知保存データの古いデータを削除
                RichNotification.deleteOldRichNotificationData();
                // リッチ通知更新を通知
                RichNotificationEventHandler.notifyDataUpdated(false);

                // The callback may run after this method has released the lock, so the lock is
                // taken again to read the retry flag and reset both flags together.
                synchronized (CustomConfig.class) {
                    showUnreadRichNotificationDialog(sRetryShowRNDialog, isShowRichNotification);
                    sUpdatingRichNotification = false;
                    sRetryShowRNDialog = false;
                }
            });
        });
    }

    /**
     * 未読のリッチ通知一覧ダイアログを表示する
     *
     * @param retry リトライモード
     */
    private static void showUnreadRichNotificationDialog(final boolean retry, final boolean canShow) {
        // Shows the unread rich notification dialog or, when the list is empty, the pending
        // download-setting dialog. canShow is the isShowRichNotification value taken before the
        // fetch.
        Timber.d("showUnreadRichNotificationDialog(%s) called.", retry);

        // アプリロック時はリッチ通知を見せない
        if (AppLockManager.isAppLock()) {
            // Checked again because the app may have become locked during the fetch.
            return;
        }

        // TOP画面を開く前は表示しない
        if (!canShow) {
            // When canShow is false, nothing is shown and no retry is scheduled.
            Timber.d("Do not display notification if called before opening the TOP screen.");
            return;
        }

        // Raw List as returned; the dialog fragment receives it unchanged.
        final List rnList = RichNotification.getUnreadRichNotificationList();
        // ここで空が確定していれば、以降の処理不要。
        if (rnList.isEmpty() && !(boolean) Configuration.get(ConfigurationKey.NEED_SHOW_DOWNLOAD_SETTING_DIALOG)) {
            // The rest runs only if there are unread notifications or the download-setting dialog
            // is pending.
            Timber.d("showUnreadRichNotificationDialog(): Nothing to show.");
            return;
        }

        // Posted through the pausable handler so the screen checks run when the post is processed,
        // and rerun on each retry.
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(new Runnable() {
            @Override
            public void run() {
                // 条件の整理のため、あえてreturnを連発するように。
                // リトライの都合上最後まで呼ばれる可能性があることを忘れずに。
                if (ActivityLifecycleUtility.getInstance().isFinishing()
                        || DMagazineServiceManager.getInstance().isForceLogout()
                        || ServiceManager.getInstance().isNone(AccountType.SUB)) {
                    // ログアウト時などには何も出さないので、おしまい
                    Timber.d("showUnreadRichNotificationDialog(): Cancelled showing dialog.");
                    // Finishing, forced logout and no SUB contract each end the attempt and stop
                    // any retry loop.
                    return;
                }

                final FragmentActivity currentActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                // The top activity is read when the post runs, not when it was queued; a missing
                // or dying one also ends retries.
                if (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) {
                    // このタイミングで破棄されていた場合も、当然これ以上何かすることはない
                    Timber.d("showUnreadRichNotificationDialog(): Cancelled showing dialog.");
                    return;
                }

                final FragmentManager fm = currentActivity.getSupportFragmentManager();
                // The tag keeps a second unread dialog from being added while one is attached.
                final Fragment richDialog = fm.findFragmentByTag("RICH_NOTIFICATION_DIALOG");
                if (richDialog != null) {
                    // 既に表示されていたら、なにもしない
                    Timber.d("showUnreadRichNotificationDialog():Already displayed");
                    return;
                }

                // The mail-magazine and notification-list checks both block the dialog; when
                // either fragment is present the code falls through to the retry step.
                final boolean bMailMagazineDialogShow = fm.findFragmentByTag("MAIL_MAGAZINE_PERMISSION_DIALOG") != null;
                // その次に、他の用途によるダイアログ表示チェック。
                final boolean isRichNotificationListDisplayed = fm.findFragmentByTag(String.valueOf(Setting.FRAGMENT_ID_RICH_NOTIFICATION_LIST)) != null;

                // The dialog appears only on these three screens, and only when neither the
                // mail-magazine dialog nor the rich notification list is shown. An empty list here
                // means only the download-setting dialog was pending.
                if (((currentActivity instanceof TopActivity) || (currentActivity instanceof TopMenuActivity)
                        || (currentActivity instanceof InternalBrowserWebViewActivity))
                        && !bMailMagazineDialogShow && !isRichNotificationListDisplayed) {
                    // An empty list reaches here only because the download-setting dialog is
                    // pending.
                    if (rnList.isEmpty()) {
                        showDownloadSettingDialog();
                    } else {
                        Timber.d("showUnreadRichNotificationDialog(): Show RichNotificationUnreadDialogFragment: currentActivity=%s UnReadRichNotificationSize=%s",
                                currentActivity.getClass().getSimpleName(), rnList.size());
                        final RichNotificationUnreadDialogFragment fragment = RichNotificationUnreadDialogFragment.newInstance(rnList);
                        fragment.setCancelable(true);
                        // The tag used here is the one the duplicate check and
                        // closeRichNotificationDialog look up.
                        fragment.show(currentActivity.getSupportFragmentManager(), "RICH_NOTIFICATION_DIALOG");
                    }
                    // Showing ends this runnable, so no further retry is posted.
                    return;
                }

                // 表示できる画面・状態ではない場合のリトライ処理。
                if (retry) {
                    // While the notification list screen blocks the unread dialog and no
                    // mail-magazine dialog is up, the download-setting dialog is offered; its own
                    // duplicate check keeps repeated retries from stacking it.
                    if (!bMailMagazineDialogShow && isRichNotificationListDisplayed) {
                        showDownloadSettingDialog();
                    }
                    // Reposts this runnable after 200 ms. It keeps retrying until the dialog is
                    // shown or an early return cancels it, for example when SUB loses its
                    // contract.
                    ActivityLifecycleUtility.getInstance().getPausablePostHandler().postDelayed(this, 200);
                } else {
                    // Without retry, a screen that cannot show the dialog simply drops it.
                    Timber.d("showUnreadRichNotificationDialog(): Skip showing dialog.");
                }
            }
        });
    }

    /**
     * 通知履歴画面を終了させる
     */
    public static void closeRichNotificationDialog() {
        // Removes the unread dialog from whichever activity is on top; nothing happens without
        // one.
        final FragmentActivity currentActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        if (currentActivity == null) {
            // この時点で存在しないなら何もしない
            return;
        }

        final FragmentManager fm = currentActivity.getSupportFragmentManager();
        final Fragment fragment = fm.findFragmentByTag("RICH_NOTIFICATION_DIALOG");
        if (fragment != null) {
            // Committed synchronously and allowed after state save, so removal also works while
            // the activity is stopping.
            fm.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    /**
     * ダウンロード設定ダイアログ表示
     */
    public static void showDownloadSettingDialog() {
        // Gated by NEED_SHOW_DOWNLOAD_SETTING_DIALOG, which only the dialog's OK button sets back
        // to false.
        Timber.d("showDownloadSettingDialog(): called.");
        // Unboxing cast: the key must hold a Boolean, which customInitDefaultSettings registers as
        // false.
        if (!((boolean) Configuration.get(ConfigurationKey.NEED_SHOW_DOWNLOAD_SETTING_DIALOG))) {
            Timber.d("showDownloadSettingDialog(): NEED_SHOW_DOWNLOAD_SETTING_DIALOG false.");
            return;
        }

        // すでに表示されてたら何もしない
        FragmentActivity currentActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        if (currentActivity != null) {
            // A fragment with this tag blocks a new dialog only if it is a DialogFragment with a
            // live Dialog, so a fragment whose dialog is gone does not block it.
            Fragment dialog = currentActivity.getSupportFragmentManager().findFragmentByTag("DOWNLOAD_SETTING_DIALOG_TAG");
            if (dialog instanceof DialogFragment) {
                if (((DialogFragment) dialog).getDialog() != null) {
                    Timber.d("showDownloadSettingDialog(): Dialog already displayed.");
                    return;
                }
            }
        }

        // The dialog is built in a later post, which looks up the top activity again.
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(new Runnable() {
            @Override
            public void run() {
                needShowDownloadSettingDialog();
            }
        });
    }

    /**
     * ダウンロード設定ダイアログ表示本処理
     */
    private static void needShowDownloadSettingDialog() {
        // The top activity can change between queuing and running, so it is looked up again here.
        FragmentActivity currentActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        if (currentActivity == null) {
            return;
        }
        // Not cancelable, so the pending flag stays true until OK is tapped and the dialog may be
        // offered again on later checks.
        CommonDialogBuilder.instance(currentActivity, "DOWNLOAD_SETTING_DIALOG_TAG")
                .setTitle("")
                .setMessage(ContextUtility.getContext().getString(com.ixvano.dmagazine.R.string.text_download_setting_dialog))
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Configuration.put(ConfigurationKey.NEED_SHOW_DOWNLOAD_SETTING_DIALOG, false);
                        Timber.d("showDownloadSettingDialog(): NEED_SHOW_DOWNLOAD_SETTING_DIALOG set false.");
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * セッションが存在するかをチェックする<br>
     * セッションの状態が明らかにおかしい場合は復旧処理を行う。
     *
     * @param accountType 対象のアカウント種別
     * @return セッションが存在する場合はTrue<br>
     * セッションが存在しない、もしくは何らかの要因で異常が発生している場合はfalseとする。
     */
    public static boolean checkSessionExistence(AccountType accountType) {
        // Returns true only when the account has a contract, all four session values are non-empty
        // and the account is logged in. The not-logged-in case also clears leftover data.
        Timber.d("checkSessionExistence(): Called.");
        final ServiceManager serviceManager = ServiceManager.getInstance();
        final SessionManager sessionManager = SessionManager.getInstance();

        // サービス契約がNONEはセッションとして不正なのでfalse
        if (serviceManager.isNone(accountType)) {
            Timber.d("checkSessionExistence(): Not exist session.");
            // A NONE contract returns false without touching stored data.
            return false;
        }

        // サービスIDを再設定しておく
        if (!serviceManager.isPreview(AccountType.SUB)) {
            // Service IDs are re-selected from the stored service types for every non-preview
            // account before the ID is read below.
            DMagazineServiceManager.getInstance().serviceIdSelector(serviceManager.getServiceType(AccountType.SUB),
                    AccountType.SUB);
        }
        if (!serviceManager.isPreview(AccountType.MAIN)) {
            DMagazineServiceManager.getInstance().serviceIdSelector(serviceManager.getServiceType(AccountType.MAIN),
                    AccountType.MAIN);
        }

        // Nulls become empty strings so one emptiness test covers both null and empty.
        final String serviceId = serviceManager.getServiceId(accountType) == null ? "" : serviceManager.getServiceId(accountType);
        final String accountId = sessionManager.getAccountId(accountType) == null ? "" : sessionManager.getAccountId(accountType);
        final String lastAccessDate = sessionManager.getLastAccessDate(accountType) == null ? "" : sessionManager.getLastAccessDate(accountType);
        final String expireDate = sessionManager.getExpireDate(accountType) == null ? "" : sessionManager.getExpireDate(accountType);

        Timber.d("serviceId=%s, accountId=%s, lastAccessDate=%s, expireDate=%s", serviceId, accountId, lastAccessDate, expireDate);

        // 上記値のどれかがnullだったりemptyの場合はセッションが存在しないとみなす。
        if (TextUtils.isEmpty(serviceId) || accountId.isEmpty() || lastAccessDate.isEmpty() || expireDate.isEmpty()) {
            Timber.e("checkSessionExistence(): Not exist session.(serviceId=%s, accountId=%s, lastAccessDate=%s, expireDate=%s)",
                    serviceId, accountId, lastAccessDate, expireDate);
            return false;
        }

        // 未ログインの場合は残存データを削除する
        if (serviceManager.isNotLoggedIn(accountType)) {
            // cleanNotSessionInfo decides whether to clear all data or SUB only, from the login
            // state of each account.
            cleanNotSessionInfo();
            return false;
        }
        Timber.d("checkSessionExistence(): Exist session.");
        return true;
    }

    /**
     * ユーザー（アカウント）情報の全クリア。
     */
    public synchronized static void clearAccountData() {
        // static synchronized shares the class lock with updateRichNotificationList, so a rich
        // notification update cannot begin its flag handling while account data is being cleared.
        // Background tasks and download queues are stopped before stored data is removed.
        Timber.d("Start");
        // バックグラウンド処理を停止
        ProductsManager.getInstance().cancelBackgroundTasks();
        // CoaDatabase動作停止
        CoaDb.cancelBackgroundTasks();
        // ダウンロードキューイング処理を停止
        DownloadService.cancelContentDownloads(DownloadQueue.QueueType.MWP_FIFO);
        // メタデータを削除
        MetadataWrapper.removeMetadata(AccountType.BOTH);
        // アカウントメタ情報を削除
        BehaviorUtility.removePlanInfo();
        // オンメモリ所持情報クリア
        RichOwnedManagerV2.getInstance().removeData(true);
        // 商品権利情報更新処理停止
        ProductsManager.getInstance().cancelUpdateOwnedDb();
        // 通知情報クリア( メモリデータクリア + 最終取得日時情報削除 )
        RichNotificationWrapper.clearMemoryRichNotificationData();
        // Removing the last-modified info as well as memory data makes the next rich notification
        // fetch start without it.
        RichNotificationWrapper.deleteAllLastModifiedInfo();
        // プライベート情報削除
        PrivateManager.removePrivateInfo();
        // お気に入りログ送信用のアカウントIDを取得
        final String accountId = SessionUtility.getAccountIdForLog();
        // 契約しているサービス種別タイプを削除
        ServiceManager.getInstance().removeServiceType();
        // サービスIDを未契約の値にする
        DMagazineServiceManager.getInstance().serviceIdSelector(ServiceType.PREVIEW, AccountType.BOTH);
        // プランをクリア
        final String plancode = "DM000-0001";
        // Both accounts are reset to the same plan code after the service IDs are set to PREVIEW.
        BehaviorManager.setPlanFromServicePlanId(plancode, AccountType.MAIN);
        BehaviorManager.setPlanFromServicePlanId(plancode, AccountType.SUB);
        // お気に入り全送信フラグを落とす
        Configuration.put(ConfigurationKey.IS_SEND_ALL_FAVORITE_INFO, false);
        // The account ID was read before the session is cleaned below, so the favorite log carries
        // the account being logged out.
        FavoriteManager.sendFavoriteLogForDeviceSync(accountId, FavoriteManager.FAVORITE_DEVICE_SYNC_TYPE.MAIN_LOGOUT);
        // dアカウントIDを削除
        DAccountManager.getInstance().removeDocomoId();
        // セッション情報クリア
        SessionManager.getInstance().cleanSessionInfo();
        // 既読データクリア
        RichReadingHistoryManager.clearHistoriesOnMemory();
        // アプリロック全解除
        AppLockManager.unlockApp(AppLockType.TIME_TRICK_TEMP_MODE);
        // All three lock types used here are released.
        AppLockManager.unlockApp(AppLockType.TIME_TRICK_ACCOUNT_VALIDATE);
        AppLockManager.unlockApp(AppLockType.ACCOUNT_VALIDATE);
        // ACIDを削除
        DAccountManager.getInstance().setAcid(null);
        // IdentityAPI認証回避リスト削除
        DeviceManager.getInstance().removeDeviceFingerprint();
        // The account key is removed along with the device fingerprint.
        KeyManager.removeAccountKey();
        // E-PUB再生環境(物理紙面/リフロー)
        ServiceManager.getInstance().removeEpubType();
        // セーフモードOFF
        BehaviorManager.removeSafeMode();
        // ダウンロードタイプ(Wi-fiのみ/3GとWi-fi)
        Configuration.remove(ConfigurationKey.BACKGROUND_DOWNLOAD_SETTING);
        // ビジネスログイン情報を削除
        ServiceManager.getInstance().removeBizLogin();
        // 最後に開いたビューワーのコンテンツIDを削除
        Configuration.remove(ConfigurationKey.LAST_VIEWER_CONTENTS_ID);
        // 現在開いているビューワーの商品IDを削除
        Configuration.remove(ConfigurationKey.ACTIVE_VIEWER_PRODUCT);
        // 最新メニュー情報
        Configuration.remove(ConfigurationKey.LATEST_MENU);
        // 通知設定
        Configuration.remove(ConfigurationKey.NOTIFY_ENABLED);
        // Cookieのマスキング
        Configuration.remove(ConfigurationKey.MASKING_COOKIE);
        // ビューワー一覧の表示タイプ
        Configuration.remove(ConfigurationKey.VIEWER_LIST_TYPE);
        // シンプルブック表示設定
        Configuration.remove(ConfigurationKey.IS_SIMPLE_BOOK_SETTING);
        // 各コンテンツの前回開いたページ情報をクリア
        ContentUtility.resetAllLastPageOrder();
        // 暗黙のブックマーク情報を削除
        ImplicitBookmarkManager.removeInfo();

        //独自対応箇所ここから
        // GetKeyAPI保存用Map初期化
        KeyManager.cleanContentKey();
        // 全ての保持しているCookieのデータを削除
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cookie removal runs on the main thread; flush is called only when removal
                // reports true.
                CookieManager.getInstance().removeAllCookies(value -> {
                    if (value) {
                        CookieManager.getInstance().flush();
                    }
                });
            }
        });

        // Progress of unfinished downloads and the content info cache are cleared before all
        // downloads are stopped.
        DownloadUtility.clearProgressOfUncompletedDownloads();
        ContentInfoUtility.clearContentInfoCache();

        //ダウンロード停止
        DownloadUtility.stopAllDownloads();
        //独自対応箇所ここまで

        Timber.d("End");
    }

    /**
     * 同期アカウント（SUB）のみの情報クリア。
     */
    public static void clearAccountDataForOnlySub() {
        // Clears only SUB data: metadata, service ID, plan, session, locks, fingerprint, EPUB
        // type, safe mode, business login and content keys. Cookies and downloads are not touched.
        Timber.d("Start clearAccountDataForSub()");
        // メタデータを削除
        MetadataWrapper.removeMetadata(AccountType.SUB);
        //通知情報クリア(メモリデータクリア)
        RichNotificationWrapper.clearMemoryRichNotificationData();
        //サービスIDを未契約の値にする
        DMagazineServiceManager.getInstance().serviceIdSelector(ServiceType.PREVIEW, AccountType.SUB);
        //プランをクリア
        String plancode = "DM000-0001";
        // SUB is reset to the same plan code that clearAccountData uses.
        BehaviorManager.setPlanFromServicePlanId(plancode, AccountType.SUB);

        // セッション情報クリア
        SessionManager.getInstance().cleanSessionInfoForSub();

        // お気に入り全送信フラグを落とす
        Configuration.put(ConfigurationKey.IS_SEND_ALL_FAVORITE_INFO, false);
        // The account ID for the log is read after the SUB session has been cleaned.
        FavoriteManager.sendFavoriteLogForDeviceSync(SessionUtility.getAccountIdForLog(),
                FavoriteManager.FAVORITE_DEVICE_SYNC_TYPE.SUBSCRIPTION_LOGOUT);

        // アプリロック全解除
        AppLockManager.unlockApp(AppLockType.TIME_TRICK_TEMP_MODE);
        // The same three lock types as in clearAccountData are released.
        AppLockManager.unlockApp(AppLockType.TIME_TRICK_ACCOUNT_VALIDATE);
        AppLockManager.unlockApp(AppLockType.ACCOUNT_VALIDATE);

        // IdentityAPI認証回避リスト削除
        DeviceManager.getInstance().removeDeviceFingerprintForSub();

        //E-PUB再生環境(物理紙面/リフロー)
        Configuration.remove(ConfigurationKey.EPUB_TYPE);

        //セーフモードOFF
        BehaviorManager.removeSafeModeForSub();

        // ビジネスログイン情報を削除
        ServiceManager.getInstance().removeBizLogin();

        // GetKeyAPI保存用Map初期化
        KeyManager.cleanContentKey();
        // The log text names clearAccountDataForSub, not this method.
        Timber.d("End clearAccountDataForSub()");
    }


    /**
     * セッションが存在しない場合に残存している不要なデータを削除する
     */
    public static void cleanNotSessionInfo() {
        // MAIN takes precedence: if MAIN is not logged in or has no contract, everything is
        // cleared and SUB is not examined separately. If both accounts are fine, nothing is
        // removed.
        Timber.d("Delete data that may remain unnecessarily.");
        // 本アカウントが未ログインまたは未契約の場合は全て削除する
        if (ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN) || ServiceManager.getInstance().getServiceType(AccountType.MAIN) == ServiceType.NONE) {
            // Full clear, covering SUB as well.
            clearAccountData();
            // 同期アカウントのみ未ログインまたは未契約の場合は同期アカウント分のみ削除する
        } else if (ServiceManager.getInstance().isNotLoggedIn(AccountType.SUB) || ServiceManager.getInstance().getServiceType(AccountType.SUB) == ServiceType.NONE) {
            // MAIN is usable, so only SUB's data is removed.
            clearAccountDataForOnlySub();
        }

    }

    /**
     * Mainの契約状態を確認する
     */
    public static ServiceTypeHC checkServiceTypeHC() {
        // Straight delegate to ServiceTypeHC.
        return ServiceTypeHC.checkServiceTypeHC();
    }

    /**
     * SDKの初期化完了コールバック
     */
    public interface InitializeAppCallback {
        /**
         * Called with true on success, and with updateDevice's result when an already registered
         * device is updated.
         */
        void onFinished(boolean result);
    }

    /**
     * 初期化エラーを表示する ※独自処理
     *
     * @param cb        InitializeAppCallback
     * @param errorCode エラー番号
     */
    static void showInitializeErrorDialog(final InitializeAppCallback cb, final ErrorNo errorCode) {
        // The dialog's OK reruns initializeApplication with the same callback, so failures loop
        // through this dialog until one run succeeds.
        Timber.d("start showInitializeErrorDialog");
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(new Runnable() {
            @Override
            public void run() {
                final FragmentActivity finishedActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                // Without a top activity no dialog is shown, and cb is never called for this
                // attempt.
                if (finishedActivity == null) {
                    return;
                }
                CommonDialogBuilder.instance(finishedActivity)
                        .setTitle("")
                        .setMessage(MwDialogMessage.dialogMsg(com.ixvano.dmagazine.R.string.login_network_error, errorCode))
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The rerun goes to sExecutorService, so initialization does not
                                // run on the main thread that delivers the click.
                                sExecutorService.execute(() -> initializeApplication(cb));
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
        Timber.d("end showInitializeErrorDialog");
    }

    /**
     * メンテナンス中であることを通知する ※独自処理
     *
     * @param cb        InitializeAppCallback
     * @param errorCode エラー番号
     */
    static void showMaintenanceErrorDialog(final InitializeAppCallback cb, final ErrorNo errorCode) {
        // Same retry loop as the initialize error dialog, with the maintenance message.
        Timber.d("start showMaintenanceErrorDialog");
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(new Runnable() {
            @Override
            public void run() {
                final FragmentActivity finishedActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                if (finishedActivity == null) {
                    return;
                }
                CommonDialogBuilder.instance(finishedActivity)
                        .setTitle("")
                        .setMessage(MwDialogMessage.dialogMsg(R.string.server_maintenance, errorCode))
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reruns initialization off the main thread with the same
                                // callback.
                                sExecutorService.execute(() -> initializeApplication(cb));
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
        Timber.d("end showMaintenanceErrorDialog");
    }


    /**
     * アプリケーションを強制終了させる.
     *
     * @param messageId  メッセージ
     * @param restartFlg アプリ再起動フラグ
     */
    public static void showForceFinishDialog(final int messageId, final boolean restartFlg) {
        // Resolves to the package-private variant with account data clearing enabled.
        showForceFinishDialog(messageId, restartFlg, false);
    }

    /**
     * アプリケーションを強制終了させる.
     *
     * @param messageId  メッセージ
     * @param restartFlg アプリ再起動フラグ
     */
    public static void showForceFinishDialog(final int messageId, final boolean restartFlg, final boolean isNotClearAccountData) {
        // The resource ID is resolved to text through the application context.
        final String message = ContextUtility.getContext().getString(messageId);
        showForceFinishDialog(message, restartFlg, isNotClearAccountData);
    }

    /**
     * アプリケーションを強制終了させる.
     *
     * @param message    メッセージ
     * @param restartFlg アプリ再起動フラグ
     */
    public static void showForceFinishDialog(final String message, final boolean restartFlg) {
        // Clears account data before the dialog.
        showForceFinishDialog(message, restartFlg, false);
    }

    /**
     * アプリケーションを強制終了させる.
     *
     * @param message    メッセージ
     * @param restartFlg アプリ再起動フラグ
     */
/*package*/
    static void showForceFinishDialog(final String message, final boolean restartFlg, boolean isNotClearAccountData) {
        // Unless told not to, leftover session data is cleared first, then a non-cancelable dialog
        // whose OK finishes all activities.
        Timber.d("start showForceFinishDialog: restartFlg=%b, skipClearAccountData=%b", restartFlg, isNotClearAccountData);

        // isNotClearAccountData true keeps account data intact.
        if (!isNotClearAccountData) {
            cleanNotSessionInfo();
        }
        // closeAllDialog only posts this callback onto the main looper with true, so the dialog is
        // posted from the main thread.
        closeAllDialog(new CloseDialogCallback() {
            @Override
            public void onFinished(boolean result) {
                ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // 表示中のActivityがある場合のみダイアログを表示する
                        if (ActivityLifecycleUtility.getInstance().getCurrentTopActivity() != null) {
                            // Shown only when an activity is on top; OK finishes all activities
                            // and restarts when restartFlg is true.
                            StickyDialogBuilder.show((builder, finishedActivity) -> {
                                builder.setMessage(message)
                                        .setPositiveButton(R.string.btn_ok, (dialog, which)
                                                -> ActivityLifecycleUtility.getInstance().finishAllActivity(restartFlg))
                                        .setCancelable(false);
                                return true;
                            });
                        }
                    }
                });
            }
        });

        Timber.d("end showForceFinishDialog");
    }

    /**
     * 未署名アプリからの遷移先 未契約状態
     */
    public static void loginFromPreviewMode() {
        // Sets the preview-login launch flag, then finishes all activities with restart.
        Timber.d("loginFromPreviewMode()");

        // 未署名アプリからの遷移先処理 未契約状態
        BehaviorManager.setPreviewLoginLaunch(true);

        // 全Activityを終了
        ActivityLifecycleUtility.getInstance().finishAllActivity(true);
    }

    /**
     * Uses no dismiss listener and no extra positive callback.
     */
    public static boolean showDialogWithPlanSwitch(final FragmentActivity activity, final String key) {
        return showDialogWithPlanSwitch(activity, key, null);
    }

    public static boolean showDialogWithPlanSwitch(final FragmentActivity activity, final String key, final DialogInterface.OnDismissListener listener) {
        return showDialogWithPlanSwitch(activity, key, listener, null);
    }

    /**
     * Yes opens the login view with AUTO_AUTH and then runs callback; No has no action.
     */
    public static boolean showDialogWithPlanSwitch(final FragmentActivity activity, final String key, final DialogInterface.OnDismissListener listener, final PositiveCallback callback) {
        return showDialogWithPlanSwitch(activity, key, R.string.plan_login, (dialog, which) -> {
            new LoginManager(activity).handleLoginView(LoginViewType.AUTO_AUTH);
            if (callback != null) {
                callback.onFinished();
            }
        }, null, listener);
    }

    public static boolean showDialogWithPlanSwitchForLogin(final FragmentActivity activity, final String key, final DialogInterface.OnClickListener positiveCallback, final DialogInterface.OnClickListener negativeCallback) {
        // Same dialog with the new-login message; the caller's positive listener runs after the
        // login view is opened.
        return showDialogWithPlanSwitch(activity, key, R.string.plan_new_login, (dialog, which) -> {
            new LoginManager(activity).handleLoginView(LoginViewType.AUTO_AUTH);
            if (positiveCallback != null) {
                positiveCallback.onClick(dialog, which);
            }
        }, negativeCallback, null);
    }

    private static boolean showDialogWithPlanSwitch(final FragmentActivity activity, final String key, final int messageId,
                                                    final DialogInterface.OnClickListener positiveCallback, final DialogInterface.OnClickListener negativeCallback, final DialogInterface.OnDismissListener dismissListener) {

        // A null or empty key defaults to LOGIN, so the dialog is always shown in that case.
        PlanSwitch planSwitch = PlanSwitch.LOGIN;
        if (!TextUtils.isEmpty(key)) {
            planSwitch = BehaviorManager.getPlanSwitchWithKey(key);
        }

        Timber.d("dialog(%s), key(%s), plan(%s)", activity, key, planSwitch);

        // Only the LOGIN plan switch shows the dialog, and true tells the caller it was shown.
        if (planSwitch == PlanSwitch.LOGIN) {
            final Dialog dialog = CommonDialogBuilder
                    .instance(activity)
                    .setMessage(messageId)
                    .setPositiveButton(R.string.btn_yes, positiveCallback)
                    .setNegativeButton(R.string.btn_no, negativeCallback)
                    .setCancelable(false)
                    .create();
            // The dismiss listener is attached after create() and before show().
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            dialog.show();
            return true;
        }

        // Any other plan switch shows nothing and returns false.
        return false;
    }


    /**
     * Called after the login view has been opened from the Yes button.
     */
    public interface PositiveCallback {
        void onFinished();
    }


    /**
     * メインスレッドで終了コールバックを呼び出す
     *
     * @param cb CloseDialogCallback
     */
    static void closeAllDialog(final CloseDialogCallback cb) {
        // ダイアログはActivity上で開いているものなので、メインスレッドで行う
        final Handler hdl = new Handler(Looper.getMainLooper());
        // Posts the callback onto the main looper; it does not dismiss any dialog itself.
        hdl.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    // The result passed is always true.
                    cb.onFinished(true);
                }
            }
        });
    }

    /**
     * ダイアログを一括で消すための終了コールバック
     */
    public interface CloseDialogCallback {
        /**
         * closeAllDialog always reports true.
         */
        void onFinished(boolean result);
    }

    /**
     * Completion callback that updatePatternG passes to startAccountValidate.
     */
    public interface SetPlanCallback {
        void onFinished();
    }

    public interface MetadataUpdateErrorCallback {
        void onFinished(boolean result);
    }


}
