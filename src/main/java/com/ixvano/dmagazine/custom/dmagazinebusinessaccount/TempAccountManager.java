/*
 * Manages temporary business-account sessions that are tied to the Wi-Fi access point the device
 * is connected to. The flow starts in updateBssId, which reads the BSSID. updateOwnerId hashes it
 * and asks the server for an owner ID, stored as the SUB owner in SessionManager. updateTempId
 * uses that owner to allocate a temp ID and expire date, then schedules mExtendUseTask through
 * startExtendUseTimer. The task refreshes the owner ID shortly before expiry and calls
 * requestTempAccountExtend, which reschedules the timer on success. startTryTempRelogin runs
 * relogin on a single-thread executor and logs the account out when relogin fails. Server access
 * dates are compared with the device clock, and a mismatch locks the app in TIME_TRICK_TEMP_MODE.
 */
package com.ixvano.dmagazine.custom.dmagazinebusinessaccount;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.custom.dmagazineservice.DMagazineServiceManager;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.common.authentication.AccountAllocateRequest;
import jp.ixrivo.app.common.authentication.AccountExtendRequest;
import jp.ixrivo.app.common.authentication.AccountReleaseRequest;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.authentication.Authentication;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseTempUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.SimpleCallback;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.TempAccountUtility;
import jp.ixrivo.app.common.util.http.ServerJsonRequestCallback;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.core.identity.applock.AppLockManager;
import jp.ixrivo.app.core.identity.applock.AppLockType;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.service.ServiceUtility;
import jp.ixrivo.app.core.identity.session.SessionManager;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * 一時アカウントIDの管理を行うクラス
 */
public class TempAccountManager implements BaseTempUtility {

    /**
     * Created lazily by getInstance and also registered with TempAccountUtility, so code that only
     * knows the BaseTempUtility interface reaches this same object.
     */
    private static TempAccountManager sInstance;

    /**
     * 一時アカウント処理のコールバック
     */
    public interface TempAccountCallback {
        /**
         * 一時アカウント処理の完了時に通知される
         * @param resultCode サーバーから返された結果コード(前提条件で失敗した場合は空文字)
         * @param isSuccess 処理に成功したかどうかがセットされる
         */
        void onFinished(String resultCode, boolean isSuccess);
    }

    /**
     * 一時アカウントのログイン処理のコールバック
     */
    public interface TempLoginCallback {
        /**
         * 一時アカウント処理の完了時に通知される
         * @param isSuccess 処理に成功したかどうかがセットされる
         */
        void onFinished(boolean isSuccess);
    }

    /**
     * 一時アカウントダイアログの完了時に呼ばれるコールバック
     */
    public interface TempAccountDialogCallback {
        /**
         * 一時アカウントダイアログの完了時に呼び出される
         */
        void onFinished();
    }

    /**
     * Margin subtracted from the expire date when scheduling mExtendUseTask, so the extension is
     * requested 60 000 ms before the session ends rather than at the moment it ends.
     */
    private static final long    EXTEND_BEFORE_TIME               = 60 * 1000L;
    private static final String  TAG_EXTEND_TIME_TRICK_DIALOG     = "TempAccountExtendTimeTrick";
    private static final String  TAG_RELOGIN_TIME_TRICK_DIALOG    = "TempReloginTimeTrick";

    /**
     * Copied from isTimeout in startExtendUseTimer and read by mExtendUseTask; the location
     * settings prompt is considered only when it is true, so an immediate run (isTimeout false)
     * never prompts.
     */
    private              boolean mIsCheckLocation                 = false;

    /**
     * Stops startTryTempRelogin from starting overlapping runs: compareAndSet claims it, and it is
     * cleared in the relogin result callback or when tryTempRelogin backs off because the extend
     * task is already checking location.
     */
    private AtomicBoolean           mIsTempReloginProcessing          = new AtomicBoolean(false);
    /**
     * True while mExtendUseTask is in its location step; tryTempRelogin reads it to avoid a second
     * location request at the same time, and startExtendUseTimer resets it each time it
     * reschedules the task.
     */
    private AtomicBoolean           mIsExtendUseTimerLocationCheckProcessing = new AtomicBoolean(false);

    /**
     * Owner ID from the last successful allocation in updateTempId, reset to empty by
     * requestTempAccountLogout; mExtendUseTask extends only when the freshly fetched SUB owner ID
     * still equals this value.
     */
    private String                  mLastLoginOwnerId = "";
    /**
     * Single worker thread, so relogin attempts submitted by startTryTempRelogin run one after
     * another and never on the caller's thread.
     */
    private ExecutorService         mTempReloginService   = Executors.newSingleThreadExecutor();
    /**
     * BSSID of the current Wi-Fi, written by updateBssId and read by updateOwnerId right after; it
     * is set to empty in background or when Wi-Fi is off, and an empty value makes the owner
     * lookup fail and clears the owner ID.
     */
    private       String            mBssId;
    /**
     * Runs on the main handler when the extend timer fires or when startExtendUseTimer(false)
     * posts it. It checks the SUB session is still valid, refreshes BSSID and owner ID, and
     * extends the temp account, rescheduling itself through startExtendUseTimer when the extension
     * succeeds.
     */
    private final Runnable          mExtendUseTask = new Runnable() {
        @Override
        public void run() {
            Timber.d("ExtendUseTask started.");
            // An already expired SUB session is not extended here, and because the task returns
            // early the timer is not rescheduled.
            if(!SessionManager.getInstance().checkExpireDate(AccountType.SUB)) {
                Timber.d("ExtendUseTask: Expired, so do nothing.");
                return;
            }
            // Runs after checkTempLogin has refreshed the owner ID; if the refresh failed or the
            // owner changed (the device is now behind a different owner's access point), the
            // extension is skipped and the cycle stops.
            final TempLoginCallback tempLoginCallback = new TempLoginCallback() {
                @Override
                public void onFinished(boolean isSuccess) {
                    String newOwnerId = SessionManager.getInstance().getOwnerId(AccountType.SUB);
                    Timber.d("ExtendUseTask: mLastLoginOwnerId=%s, newOwnerId=%s", mLastLoginOwnerId, newOwnerId);
                    if (isSuccess && mLastLoginOwnerId.equals(newOwnerId)) {
                        requestTempAccountExtend(AccountType.SUB, new TempAccountCallback() {
                            @Override
                            public void onFinished(String resultCode, boolean isSuccess) {
                                if (!isSuccess) {
                                    return;
                                }
                                // The successful extension has already stored the new expire date,
                                // so the rescheduled delay is computed from it; on failure the
                                // timer is left stopped.
                                startExtendUseTimer();
                            }
                        });
                    } else {
                        Timber.d("ExtendUseTask: Cancelled to extend temp account.");
                    }
                }
            };

            // The flag is raised before any location work so that a concurrent tryTempRelogin sees
            // the check in progress and does not start its own location request.
            if (DeviceUtility.needLocation()) {
                mIsExtendUseTimerLocationCheckProcessing.set(true);
                // The location settings request is made only in foreground, for a timed run
                // (mIsCheckLocation) and while on Wi-Fi. If the request does not succeed, nothing
                // further happens in this run and the flag stays raised until startExtendUseTimer
                // resets it.
                if (ActivityLifecycleUtility.getInstance().isApplicationInForeground() && mIsCheckLocation && Reachability.isWifiConnected()) {
                    DeviceUtility.requestLocationSetting(ActivityLifecycleUtility.getInstance().getCurrentTopActivity(),
                        14,
                        new DeviceUtility.SetLocationCallback() {
                            @Override
                            public void onFinished(boolean isSuccess) {
                                if (isSuccess) {
                                    Timber.d("ExtendUseTask: Location OK.");
                                    mIsExtendUseTimerLocationCheckProcessing.set(false);
                                    checkTempLogin(tempLoginCallback);
                                }
                            }
                        });
                } else {
                    // This branch is also reached when mIsCheckLocation is false or Wi-Fi is off,
                    // not only in background; the owner refresh then goes ahead without a location
                    // request.
                    Timber.d("ExtendUseTask: ApplicationInBackground.");
                    mIsExtendUseTimerLocationCheckProcessing.set(false);
                    checkTempLogin(tempLoginCallback);
                }
            } else {
                checkTempLogin(tempLoginCallback);
            }
        }
    };

    private Map<AccountType, String> mTempIdMap = new ConcurrentHashMap<>();

    /**
     * シングルトンインスタンス
     * 
     * @return シングルトンインスタンス
     */
    public static synchronized TempAccountManager getInstance() {



        // synchronized makes the null check and creation one step, so concurrent first callers get
        // a single instance and it is registered with TempAccountUtility once.
        if (sInstance == null) {



            sInstance = new TempAccountManager();
            TempAccountUtility.setInstance(sInstance);
        }
        return sInstance;
    }

    /**
     * BSSIDとオーナーIDの更新
     *
     * @param callback 完了コールバック
     */
    public void checkTempLogin(TempLoginCallback callback) {
        // Uses the asynchronous form of the owner-ID request.
        checkTempLogin(true, callback);
    }
    /**
     * Two-step refresh: updateBssId stores the current BSSID, then updateOwnerId turns it into a
     * SUB owner ID. The result code from updateOwnerId is dropped and only the success flag
     * reaches cb. isAsync selects which updateOwnerId overload runs and is passed on to the
     * request.
     */
    public void checkTempLogin(boolean isAsync, TempLoginCallback cb) {
        Timber.d("checkTempLogin(%s)", isAsync);
        // When DMagazineServiceManager reports a forced logout, no BSSID or owner lookup is made
        // and cb receives false immediately.
        if (DMagazineServiceManager.getInstance().isForceLogout()) {
            Timber.d("Already logged out or Kindle device.");
            if (cb != null) {
                cb.onFinished(false);
            }
            return;
        }

        updateBssId(new SimpleCallback() {
            @Override
            public void onFinished() {
                final TempAccountCallback callback = new TempAccountCallback() {
                    @Override
                    public void onFinished(String resultCode, boolean isSuccess) {
                        if (cb != null) {
                            cb.onFinished(isSuccess);
                        }
                    }
                };
                if (isAsync) {
                    updateOwnerId(callback);
                } else {
                    updateOwnerId(false, callback);
                }
            }
        });
    }

    /**
     * The overloads fill in defaults: a missing callback is null, isForce defaults to false and
     * isCheckLocation defaults to true.
     */
    @Override
    public void startTryTempRelogin(AccountType accountType) {
        startTryTempRelogin(accountType, null);
    }

    @Override
    public void startTryTempRelogin(AccountType accountType, boolean isForce, boolean isCheckLocation) {
        startTryTempRelogin(accountType, isForce, isCheckLocation, null);
    }

    public void startTryTempRelogin(AccountType accountType, TempLoginCallback cb) {
        startTryTempRelogin(accountType, false, cb);
    }

    public void startTryTempRelogin(AccountType accountType, boolean isForce, TempLoginCallback cb) {
        startTryTempRelogin(accountType, isForce, true, cb);
    }

    /**
     * 一時アカウント用再ログイン
     *
     * @param accountType  メイン/サブ判別
     * @param isForce      処理中でも実行する強制フラグ
     * @param isCheckLocation 位置情報設定を確認するかどうか
     * @param cb           Callback
     */
    public void startTryTempRelogin(final AccountType accountType, final boolean isForce, final boolean isCheckLocation,
        final TempLoginCallback cb) {
        // The actual relogin runs on mTempReloginService; when it reports false, accountLogout is
        // called with the relogin_error message before the caller's callback is notified.
        Timber.d("startTryTempRelogin()");

        // compareAndSet returns false when another relogin already holds the flag; with isForce
        // the new run is still submitted and waits behind the earlier one on the single-thread
        // executor.
        boolean isTemp = mIsTempReloginProcessing.compareAndSet(false, true);

        if (!isTemp) {
            Timber.d("startTryTempRelogin: Already processing. isForce = %s", isForce);
            if (!isForce) {
                return;
            }
        }

        mTempReloginService.execute(new Runnable() {
            @Override
            public void run() {
                tryTempRelogin(accountType, isCheckLocation, new TempLoginCallback() {
                    @Override
                    public void onFinished(boolean isSuccess) {
                        Timber.d("onFinished(%s)", isSuccess);
                        // Cleared on both outcomes so the next startTryTempRelogin call can claim
                        // the flag again.
                        mIsTempReloginProcessing.set(false);
                        if (!isSuccess) {
                            // The third accountLogout argument is the negation of whether the MAIN
                            // service ID belongs to a PF account.
                            String mainServiceId = ServiceManager.getInstance()
                                .getServiceId(AccountType.MAIN);
                            boolean isPfAccount = ServiceManager.getInstance()
                                .isPFaccount(mainServiceId);
                            String message = ContextUtility.getContext()
                                .getString(R.string.relogin_error);
                            // logout処理
                            DMagazineServiceManager.getInstance().accountLogout(message,
                                accountType,
                                !isPfAccount);
                        }
                        if (cb != null) {
                            cb.onFinished(isSuccess);
                        }
                    }
                });
            }
        });
    }

    /**
     * 一時アカウント用再ログイン
     *
     * @param accountType  メイン/サブ判別
     * @param isCheckLocation 位置情報設定を確認するかどうか
     * @param cb           Callback
     */
    void tryTempRelogin(final AccountType accountType,
                               final boolean     isCheckLocation,
                               final TempLoginCallback      cb) {
        // Package-private worker that startTryTempRelogin runs on its executor thread.
        Timber.d("tryTempRelogin()");
        final ServiceType serviceType = ServiceManager.getInstance().getServiceType(accountType);

        // Accounts not in business login have no temp session to renew, so the call reports
        // success without contacting the server.
        if (!ServiceManager.getInstance().isBizLogin(accountType)) {
            Timber.d("tryTempRelogin(): Not temporary mode, so do nothing.(serviceType=%s)", serviceType);
            if (cb != null) {
                cb.onFinished(true);
            }
            return;
        }

        // A still-valid SUB session skips the server and only runs the clock check, which may lock
        // or unlock the app but reports success either way.
        if (SessionManager.getInstance().checkExpireDate(AccountType.SUB)) {
            Timber.d("tryTempRelogin(): Not expired.");

            callTempReloginCallBackWithTimeCheck(cb);
            return;
        }

        // Chain used when the session has expired: owner-ID refresh through checkTempLogin, then a
        // new allocation in updateTempId, then the clock check; a failure at any step reports
        // false.
        final TempLoginCallback checkCb = new TempLoginCallback() {
            @Override
            public void onFinished(boolean isSuccess) {
                if (isSuccess) {
                    updateTempId(accountType, new TempAccountCallback() {
                        @Override
                        public void onFinished(String resultCode, boolean isSuccess) {
                            // コールバック
                            if (isSuccess) {
                                callTempReloginCallBackWithTimeCheck(cb);
                            } else {
                                if (cb != null) {
                                    cb.onFinished(false);
                                }
                            }
                        }
                    });
                } else {
                    // コールバック
                    if (cb != null) {
                        cb.onFinished(false);
                    }
                }
            }
        };

        // Location is requested only when the device needs it, the caller asked for the check and
        // the device is on Wi-Fi; otherwise the owner refresh starts directly.
        if (DeviceUtility.needLocation() && isCheckLocation && Reachability.isWifiConnected()) {
            // When mExtendUseTask is already in its location step, this run stops here and clears
            // the relogin flag so a later startTryTempRelogin can start again.
            if (mIsExtendUseTimerLocationCheckProcessing.get()) {
                Timber.d("tryTempRelogin(): mIsExtendUseTimerLocationCheckProcessing = true");
                mIsTempReloginProcessing.set(false);
                return;
            }

            DeviceUtility.requestLocationSetting(ActivityLifecycleUtility.getInstance().getCurrentTopActivity(),
                    15,
                    new DeviceUtility.SetLocationCallback() {
                @Override
                public void onFinished(boolean isSuccess) {
                    if (isSuccess) {
                        checkTempLogin(checkCb);
                    } else {
                        Timber.d("tryTempRelogin(): Location NG.");
                    }
                }
            });
        } else {
            checkTempLogin(checkCb);
        }
    }

    /**
     * Checks the stored SUB last-access date through SessionManager. On failure it writes a
     * high-priority error log with that date and locks the app in TIME_TRICK_TEMP_MODE; on success
     * it unlocks and stamps the current time for BOTH accounts. cb gets true in either case, so
     * the lock state carries the outcome.
     */
    private void callTempReloginCallBackWithTimeCheck(TempLoginCallback cb) {
        if (!SessionManager.getInstance().checkLastAccessDate(AccountType.SUB)) {
            Timber.d("callTempReloginCallBackWithTimeCheck(): time trick detect error");
            LogGenerate.addErrorLog(PriorityType.HIGH,
                ComponentCode.MWSDK_CORE,
                ErrorNo.NO_0206,
                "7,%s",
                SessionManager.getInstance().getLastAccessDate(AccountType.SUB));
            AppLockManager.lockApp(AppLockType.TIME_TRICK_TEMP_MODE);
        } else {
            AppLockManager.unlockApp(AppLockType.TIME_TRICK_TEMP_MODE);
            SessionManager.getInstance().setLastAccessDate(AccountType.BOTH, DateUtility.getTimeStamp());
        }
        if (cb != null) {
            cb.onFinished(true);
        }
    }

    /**
     * Each branch ends by calling callback.onFinished; on API 31 and above this happens later,
     * inside the network callback, instead of before the method returns.
     */
    private void updateBssId(final SimpleCallback callback) {
        Timber.d("updateBssId()");

        // In background the BSSID is not read; the empty value makes the following updateOwnerId
        // clear the SUB owner ID and report failure.
        if (!ActivityLifecycleUtility.getInstance().isApplicationInForeground()) {
            mBssId = "";
            Timber.d("updateBssId() mBssId=''");
            callback.onFinished();
            return;
        }

        if (!Reachability.isWifiConnected()) {
            mBssId = "";
            Timber.d("Wifi is not connected.");
            callback.onFinished();
            return;
        }

        // Below API 31 the BSSID comes from WifiManager.getConnectionInfo, and only while Wi-Fi is
        // enabled; a null WifiInfo or BSSID falls through to an empty value.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) { // 30以下
            WifiManager wifiManager = (WifiManager) ContextUtility.getContext().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // WifiManagerがEnabledか確認する
            if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                // 接続先のWifiを取得する
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // 接続先のWifiがNULLか確認する
                if (wifiInfo != null && wifiInfo.getBSSID() != null) {
                    mBssId = wifiInfo.getBSSID();
                    Timber.d("updateBssId() mBssId=%s", mBssId);
                    callback.onFinished();
                    return;
                }
            }
            mBssId = "";
            Timber.d("updateBssId() mBssId=''");
            callback.onFinished();
        } else { // 31以上
            // From API 31 the BSSID is read from the WifiInfo in network capabilities;
            // FLAG_INCLUDE_LOCATION_INFO is needed for that WifiInfo to carry location-sensitive
            // fields such as the BSSID.
            Timber.d("ConnectivityManager start");

            final ConnectivityManager connectivityManager = (ConnectivityManager) ContextUtility.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();

            // The callback unregisters itself after handling its first capabilities update, so the
            // BSSID is taken once and callback.onFinished is called once for this request.
            connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback(
                    ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {
                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities
                        networkCapabilities) {
                    Timber.d("ConnectivityManager onCapabilitiesChanged");
                    super.onCapabilitiesChanged(network, networkCapabilities);
                    // getTransportInfo is cast to WifiInfo because the request was restricted to
                    // TRANSPORT_WIFI; a null transport info leaves the BSSID empty.
                    if (networkCapabilities.getTransportInfo() != null) {
                        WifiInfo info = (WifiInfo) networkCapabilities.getTransportInfo();
                        mBssId = info.getBSSID();
                    } else {
                        mBssId = "";
                    }
                    Timber.d("ConnectivityManager bssId=%s", mBssId);
                    callback.onFinished();
                    connectivityManager.unregisterNetworkCallback(this);
                }
            });
        }
    }

    /**
     * オーナーIDの更新
     *
     * @param callback コールバック
     */
    private void updateOwnerId(final TempAccountCallback callback) {
        // 非同期は基本はtrue
        updateOwnerId(true, callback);
    }

    /**
     * Every failure path clears the SUB owner ID before calling back, so a previous owner never
     * survives a failed lookup. The result code is empty for local failures and IO errors and is
     * the server's code otherwise.
     */
    private void updateOwnerId(boolean isAsync, final TempAccountCallback cb) {
        Timber.d("updateOwnerId(%s)", isAsync);

        if (TextUtils.isEmpty(mBssId)) {
            Timber.d("updateOwnerId(): Business Account Check Error : BSSID is empty.(mBssId=%s)", mBssId);
            SessionManager.getInstance().setOwnerId(AccountType.SUB, null);
            if (cb != null) {
                cb.onFinished("", false);
            }
            return;
        }

        // Colons are stripped before hashing, so "aa:bb:cc" and "aabbcc" give the same SHA-256 hex
        // string; only the hash is sent to the server.
        String bssIdHash = StringUtility.toSha256HashHex(mBssId.replaceAll(":", ""));
        // An empty hash means hashing produced nothing; it is handled like a missing BSSID.
        if (TextUtils.isEmpty(bssIdHash)) {
            Timber.e("updateOwnerId(): Business Account Check Error : Failed to create BSSID hash.(mBssId=%s)", mBssId);
            SessionManager.getInstance().setOwnerId(AccountType.SUB, null);
            if (cb != null) {
                cb.onFinished("", false);
            }
            return;
        }

        GetOwnerIdRequest request = new GetOwnerIdRequest(bssIdHash);
        // Passes the caller's isAsync choice through to the request; checkTempLogin(false, ...) is
        // the path that sets it to false.
        request.setAsync(isAsync);

        request.execute(new ServerJsonRequestCallback<GetOwnerIdRequest.JsonResponse>() {
            @Override
            public void onSuccess(GetOwnerIdRequest.JsonResponse jsonResponse) {
                Timber.d("updateOwnerId(): Succeeded to request.");

                if (jsonResponse == null || TextUtils.isEmpty(jsonResponse.result)) {
                    Timber.w("updateOwnerId(): \"result\" is null or empty.");
                    notifyFailure("");
                    return;
                }
                Timber.d("updateOwnerId(): \"result\"=%s", jsonResponse.result);
                // Only "00000" counts as success, here and in the other server calls of this
                // class; any other non-empty code is handed to the callback unchanged.
                if (!"00000".equals(jsonResponse.result)) {
                    Timber.w("updateOwnerId(): \"result\" is NG.");
                    notifyFailure(jsonResponse.result);
                    return;
                }

                // A success code with no ownerId still fails, but keeps the server's result code.
                if (TextUtils.isEmpty(jsonResponse.ownerId)) {
                    Timber.w("updateOwnerId(): \"ownerId\" not exist.");
                    notifyFailure(jsonResponse.result);
                    return;
                }
                Timber.d("updateOwnerId(): SUCCESS.");
                SessionManager.getInstance().setOwnerId(AccountType.SUB, jsonResponse.ownerId);
                if (cb != null) {
                    cb.onFinished(jsonResponse.result, true);
                }
            }

            @Override
            public void onFailure(IOException e) {
                Timber.w(e, "updateOwnerId(): Failed to request.");
                notifyFailure("");
            }

            private void notifyFailure(String resultCode) {
                SessionManager.getInstance().setOwnerId(AccountType.SUB, null);
                if (cb != null) {
                    cb.onFinished(resultCode, false);
                }
            }
        });
    }

    /**
     * 一時アカウントの取得
     *
     * @param accountType メイン/サブ判別
     * @param cb コールバック
     */
    public void updateTempId(final AccountType accountType, final TempAccountCallback cb) {

        Timber.d("updateTempId()");

        // An empty temporary service ID, or one containing '-', is treated as logged out and fails
        // with an empty result code without a request.
        String serviceId = ServiceUtility.getTemporaryServiceId();
        if (TextUtils.isEmpty(serviceId) || serviceId.contains("-")) {
            Timber.e("updateTempId(): Illegal Service-ID : Regard as logout, so do nothing.(serviceId=%s)", serviceId);
            if (cb != null) {
                cb.onFinished("", false);
            }
            return;
        }

        // オーナーID取得
        final String ownerId = SessionManager.getInstance().getOwnerId(AccountType.SUB);
        // Needs the SUB owner ID that updateOwnerId stores just before; without it no allocation
        // is sent.
        if (TextUtils.isEmpty(ownerId)) {
            Timber.d("updateTempId(): Business Account Login Error : Owner-ID(%s) is empty.", ownerId);
            if (cb != null) {
                cb.onFinished("", false);
            }
            return;
        }

        // Request and callback are built first so they can be run either directly or after the
        // location settings result below.
        final AccountAllocateRequest request = new AccountAllocateRequest(serviceId, ownerId);
        final ServerJsonRequestCallback callback = new ServerJsonRequestCallback<AccountAllocateRequest.JsonResponse>() {
            @Override
            public void onSuccess(AccountAllocateRequest.JsonResponse jsonResponse) {
                Timber.d("updateTempId(): Succeeded to request.");

                if (jsonResponse == null || TextUtils.isEmpty(jsonResponse.result)) {
                    Timber.w("updateTempId(): \"result\" is null or empty.");
                    notifyFailure("");
                    return;
                }
                Timber.d("updateTempId(): \"result\"=%s", jsonResponse.result);
                if (!"00000".equals(jsonResponse.result)) {
                    Timber.w("updateTempId(): \"result\" is NG.");
                    notifyFailure(jsonResponse.result);
                    return;
                }

                // All three of temp_id, expire_date and access_date must be present; otherwise a
                // high-priority error log records the server date and the expire date (or "null")
                // and the callback receives "10101".
                if (jsonResponse.data == null
                        || TextUtils.isEmpty(jsonResponse.data.tempId)
                        || TextUtils.isEmpty(jsonResponse.data.expireDate)
                        || TextUtils.isEmpty(jsonResponse.data.accessDate)) {
                    Timber.w("updateTempId(): \"temp_id\" or \"expire_date\" or \"access_date\" not exist.");
                    LogGenerate.addErrorLog(PriorityType.HIGH,
                            ComponentCode.MWSDK_CORE,
                            ErrorNo.NO_0206, "5,%s,%s",
                            Authentication.getServerDate(),
                            (jsonResponse.data != null) ? jsonResponse.data.expireDate : "null");
                    notifyFailure("10101");
                    return;
                }
                Timber.d("updateTempId(): Temp Account Login Success.");
                // From here the allocation is accepted: the lock is lifted and the temp ID,
                // account ID, owner ID, expire date and service selection are written before the
                // expiry and clock checks below, so a later failure there still leaves this new
                // state stored.
                AppLockManager.unlockApp(AppLockType.TIME_TRICK_TEMP_MODE);

                CustomConfig.cleanNotSessionInfo();

                SessionManager instance = SessionManager.getInstance();
                // This is the owner ID that mExtendUseTask compares the refreshed SUB owner ID
                // with before extending.
                mLastLoginOwnerId = ownerId;
                setTempId(accountType, jsonResponse.data.tempId);
                instance.setAccountId(accountType, ownerId);
                instance.setOwnerId(accountType, ownerId);
                instance.setExpireDate(accountType, jsonResponse.data.expireDate);

                DMagazineServiceManager.getInstance().serviceIdSelector(ServiceType.TEMPORARY, accountType);

                // Only a SUB allocation sets IS_SEND_ALL_FAVORITE_INFO to true.
                if (accountType == AccountType.SUB) {
                    Configuration.put(ConfigurationKey.IS_SEND_ALL_FAVORITE_INFO, true);
                }

                // Fails when the returned expire date is already past or when the server access
                // date is 10 minutes or more away from the device clock; the extend timer is
                // started only when both checks pass.
                if (!SessionUtility.checkExpireDate(jsonResponse.data.expireDate)) {
                    Timber.d("updateTempId(): Expired.");
                    notifyFailure(jsonResponse.result);
                    return;
                }
                if (!detectTimeTrick(jsonResponse.data.accessDate)) {
                    Timber.d("updateTempId(): Time trick detected.");
                    notifyFailure(jsonResponse.result);
                    return;
                }
                // Schedules the extension 60 000 ms before the newly stored SUB expire date.
                startExtendUseTimer();
                if (cb != null) {
                    cb.onFinished(jsonResponse.result, true);
                }
            }

            @Override
            public void onFailure(IOException e) {
                Timber.w(e, "updateTempId(): Failed to request.");
                notifyFailure("");
            }

            private void notifyFailure(String resultCode) {
                if (cb != null) {
                    cb.onFinished(resultCode, false);
                }
            }
        };

        // With location required and Wi-Fi on, the allocation waits for the location settings
        // result; if that fails, "000001" is reported and no request is sent.
        if (DeviceUtility.needLocation() && Reachability.isWifiConnected()) {
            DeviceUtility.requestLocationSetting(ActivityLifecycleUtility.getInstance().getCurrentTopActivity(), 12,
                false,
                new DeviceUtility.SetLocationCallback() {
                    @Override
                    public void onFinished(boolean isSuccess) {
                        if (isSuccess) {
                            request.execute(callback);
                        } else {
                            cb.onFinished("000001", false);
                        }
                    }
                });
        } else {
            request.execute(callback);
        }
    }

    /**
     * 一時アカウント更新
     *
     * @param accountType メイン/サブ判別
     * @param callback コールバック
     */
    private void requestTempAccountExtend(final AccountType        accountType,
                                          final TempAccountCallback callback) {
        Timber.d("requestTempAccountExtend()");
        // Sends the temporary service ID, SUB owner ID, SUB expire date and the temp ID stored for
        // accountType to the extend API.
        String serviceId = ServiceUtility.getTemporaryServiceId();
        if (TextUtils.isEmpty(serviceId)) {
            Timber.d("requestTempAccountExtend(): Illegal Service-ID : Regard as logout, so do nothing.(serviceId=%s)", serviceId);
            if (callback != null) {
                callback.onFinished("", false);
            }
            return;
        }

        SessionManager sessionManager = SessionManager.getInstance();

        String ownerId = sessionManager.getOwnerId(AccountType.SUB);
        String tempId = getTempId(accountType);
        String expireDate = sessionManager.getExpireDate(AccountType.SUB);
        if (TextUtils.isEmpty(ownerId) && TextUtils.isEmpty(tempId) && TextUtils.isEmpty(expireDate)) {
            Timber.w("requestTempAccountExtend(): Temp Account Extend Error : Owner-ID(%s) or temp_id(%s) or expire_date(%s) is empty.",
                    ownerId, tempId, expireDate);
            if (callback != null) {
                callback.onFinished("", false);
            }
            return;
        }

        AccountExtendRequest request = new AccountExtendRequest(serviceId, ownerId, tempId, expireDate);
        request.execute(new ServerJsonRequestCallback<AccountExtendRequest.JsonResponse>() {
            @Override
            public void onSuccess(AccountExtendRequest.JsonResponse jsonResponse) {
                Timber.d("requestTempAccountExtend(): Succeeded to request.");

                // Every outcome goes through notifyCallback, which also applies the clock check to
                // the server's access_date when one is given.
                if (jsonResponse == null || TextUtils.isEmpty(jsonResponse.result)) {
                    Timber.w("requestTempAccountExtend(): \"result\" is null or empty.");
                    notifyCallback("", false, null);
                    return;
                }
                Timber.d("requestTempAccountExtend(): \"result\"=%s", jsonResponse.result);
                if (!"00000".equals(jsonResponse.result)) {
                    Timber.w("requestTempAccountExtend(): \"result\" is NG.");
                    notifyCallback(jsonResponse.result, false, null);
                    return;
                }

                if (jsonResponse.data == null
                        || TextUtils.isEmpty(jsonResponse.data.tempId)
                        || TextUtils.isEmpty(jsonResponse.data.expireDate)
                        || TextUtils.isEmpty(jsonResponse.data.accessDate)) {
                    Timber.w("requestTempAccountExtend(): \"temp_id\" or \"expire_date\" or \"access_date\" not exist.");
                    // The access date is passed even on this failure so a clock mismatch can still
                    // lock the app.
                    notifyCallback(jsonResponse.result, false, (jsonResponse.data != null) ? jsonResponse.data.accessDate : null);
                    return;
                }
                Timber.d("requestTempAccountExtend(): Temp Account Extend Success.");

                // The new temp ID and SUB expire date are stored only when notifyCallback still
                // reports success after its clock check; the SUB account ID is reset to the SUB
                // owner ID, and the outer callback then receives the combined result.
                notifyCallback(jsonResponse.result, true, jsonResponse.data.accessDate, new TempAccountCallback() {
                    @Override
                    public void onFinished(String resultCode, boolean isSuccess) {
                        if (isSuccess) {
                            SessionManager instance = SessionManager.getInstance();
                            setTempId(accountType, jsonResponse.data.tempId);
                            instance.setAccountId(AccountType.SUB, instance.getOwnerId(AccountType.SUB));
                            instance.setExpireDate(AccountType.SUB, jsonResponse.data.expireDate);
                        }
                        callback.onFinished(resultCode, isSuccess);
                    }
                });
            }

            @Override
            public void onFailure(IOException e) {
                Timber.w(e, "requestTempAccountExtend(): Failed to request.");
                notifyCallback("", false, null);
            }

            // Short form that forwards the final code and flag to the outer callback unchanged.
            private void notifyCallback(String resultCode, boolean isSuccess, String dateForCreateTimeStamp) {
                notifyCallback(resultCode, isSuccess, dateForCreateTimeStamp, new TempAccountCallback() {
                    @Override
                    public void onFinished(String resultCode, boolean isSuccess) {
                        callback.onFinished(resultCode, isSuccess);
                    }
                });
            }

            // An empty date forces failure but takes the unlock branch. A non-empty date 10
            // minutes or more from the device clock forces failure, logs an error and locks the
            // app; a closer date unlocks it. Example: access_date 12 minutes behind gives 12
            // minutes, so the app locks and the callback gets false.
            private void notifyCallback(String resultCode,
                                        boolean isSuccess,
                                        String dateForCreateTimeStamp,
                                        TempAccountCallback callback) {
                if (TextUtils.isEmpty(dateForCreateTimeStamp)) {
                    isSuccess = false;
                }
                if (!TextUtils.isEmpty(dateForCreateTimeStamp) && !detectTimeTrick(dateForCreateTimeStamp)) {
                    isSuccess = false;

                    LogGenerate.addErrorLog(PriorityType.HIGH,
                        ComponentCode.MWSDK_CORE,
                        ErrorNo.NO_0206,
                        "6,%s",
                        dateForCreateTimeStamp);
                    AppLockManager.lockApp(AppLockType.TIME_TRICK_TEMP_MODE);
                } else {
                    AppLockManager.unlockApp(AppLockType.TIME_TRICK_TEMP_MODE);
                }
                if (callback != null) {
                    callback.onFinished(resultCode, isSuccess);
                }
            }
        });
    }

    /**
     * 一時アカウントの解放
     *
     * @param accountType メイン/サブ判別
     * @param cb コールバック
     */
    public void requestTempAccountLogout(final AccountType accountType, final TempAccountCallback cb) {
        Timber.d("requestTempAccountLogout()");
        // Uses the temporary service ID, and the owner ID, temp ID and expire date stored for
        // accountType itself, not always SUB as the extend call does.
        String serviceId = ServiceUtility.getTemporaryServiceId();
        if (TextUtils.isEmpty(serviceId)) {
            Timber.d("requestTempAccountLogout(): Illegal Service-ID : Regard as logout, so do nothing.(serviceId=%s)", serviceId);
            if (cb != null) {
                cb.onFinished("", false);
            }
            return;
        }

        SessionManager sessionManager = SessionManager.getInstance();

        String ownerId = sessionManager.getOwnerId(accountType);
        String tempId = getTempId(accountType);
        String expireDate = sessionManager.getExpireDate(accountType);
        if (TextUtils.isEmpty(ownerId) && TextUtils.isEmpty(tempId) && TextUtils.isEmpty(expireDate)) {
            Timber.w("requestTempAccountLogout(): Temp Account Release Error : Owner-ID(%s) or temp_id(%s) or expire_date(%s) is empty.",
                    ownerId, tempId, expireDate);
            if (cb != null) {
                cb.onFinished("", false);
            }
            return;
        }
        // The local temp ID and mLastLoginOwnerId are cleared before the server answers, so they
        // are gone even if the release request fails.
        removeTempId(accountType);
        mLastLoginOwnerId = "";

        final AccountReleaseRequest request = new AccountReleaseRequest(serviceId, ownerId, tempId,
            expireDate);
        // Passes false to setAsync on the release request, unlike the allocation and extend
        // requests, which are left at their default.
        request.setAsync(false);
        request.execute(new ServerJsonRequestCallback<AccountReleaseRequest.JsonResponse>() {
            @Override
            public void onSuccess(AccountReleaseRequest.JsonResponse jsonResponse) {
                Timber.d("requestTempAccountLogout(): Succeeded to request.");

                if (jsonResponse == null || TextUtils.isEmpty(jsonResponse.result)) {
                    Timber.w("requestTempAccountLogout(): \"result\" is null or empty.");
                    notifyFailure("");
                    return;
                }
                Timber.d("requestTempAccountLogout(): \"result\"=%s", jsonResponse.result);
                if (!"00000".equals(jsonResponse.result)) {
                    Timber.w("requestTempAccountLogout(): \"result\" is NG.");
                    notifyFailure(jsonResponse.result);
                    return;
                }

                Timber.d("requestTempAccountLogout(): Temp Account Release Success.");
                if (cb != null) {
                    cb.onFinished(jsonResponse.result, true);
                }
            }

            @Override
            public void onFailure(IOException e) {
                Timber.w(e, "requestTempAccountLogout(): Failed to request.");
                notifyFailure("");
            }

            private void notifyFailure(String resultCode) {
                if (cb != null) {
                    cb.onFinished(resultCode, false);
                }
            }
        });
    }

    /**
     * 自動更新タイマー（デフォルトは一定時間後に更新）
     */
    @Override
    public void startExtendUseTimer() {
        // デフォルトは一定時間後に更新
        startExtendUseTimer(true);
    }

    /**
     * 自動更新タイマー
     *
     * @param isTimeout true:一定時間後に更新通知 false:すぐに更新通知する
     */
    @Override
    public void startExtendUseTimer(final boolean isTimeout) {
        // Posted to the main handler so removing and rescheduling mExtendUseTask happen there; any
        // pending task is removed first so at most one delayed task from this method is queued.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                mIsExtendUseTimerLocationCheckProcessing.set(false);
                MainHandler.removeCallbacks(mExtendUseTask);

                SessionManager sessionManager = SessionManager.getInstance();
                String expireDate = sessionManager.getExpireDate(AccountType.SUB);
                Timber.d("startExtendUseTimer() expireDate=%s", expireDate);

                Date date;
                try {
                    // The expire date must match yyyy-MM-dd'T'HH:mm:ssZ; a parse error or a null
                    // result leaves no task scheduled, and mIsCheckLocation keeps its old value.
                    date = DateUtility.fromString(expireDate, "yyyy-MM-dd'T'HH:mm:ssZ");
                } catch (ParseException e) {
                    Timber.e(e, "startExtendUseTimer(): failed to parse expireDate.(%s)", expireDate);
                    return;
                }

                if (date == null) {
                    return;
                }

                // With isTimeout false the task is posted to run right away and, through
                // mIsCheckLocation, without the location prompt.
                mIsCheckLocation = isTimeout;
                if (!isTimeout) {
                    Timber.d("startExtendUseTimer() isTimeOut=%s", isTimeout);
                    MainHandler.post(mExtendUseTask);
                } else {
                    long defaultTime = System.currentTimeMillis();
                    // Delay = expire time minus 60 000 ms minus now. Example: expiry 10 minutes
                    // ahead gives 600 000 - 60 000 = 540 000 ms; expiry 30 s ahead gives a
                    // negative delay, so no timer is started.
                    long timeoutAfterHours = date.getTime() - EXTEND_BEFORE_TIME - defaultTime;
                    if (timeoutAfterHours < 0) {
                        Timber.w("startExtendUseTimer(): can't start timer. (expireDate=%s)", date);
                        return;
                    }

                    Timber.d("startExtendUseTimer() start timer. timeout after=%dms", timeoutAfterHours);
                    MainHandler.postDelayed(mExtendUseTask, timeoutAfterHours);
                }
            }
        });
    }

    /**
     * 時間トリック検出
     *
     *
     * @param accessDate サーバーから取得した日付
     * @return true:問題なし false:時間トリック検出
     */
    private boolean detectTimeTrick(final String accessDate) {
        // Parses the server access date as ISO 8601; a parse failure is reported as tampering
        // (false).
        Date server;
        try {
            server = DateUtility.fromISO8601String(accessDate);
        } catch (ParseException e) {
            Timber.e(e, "detectTimeTrick(): Parse failed.");
            return false;
        }

        Date now = new Date();
        long diff = now.getTime() - server.getTime();
        Timber.d("detectTimeTrick(): now=%s, server=%s, diff=%dms", now, server, diff);
        // diff is truncated to whole minutes before taking the absolute value, so 599 999 ms gives
        // 9 and passes while 600 000 ms gives 10 and fails; a device clock ahead of the server and
        // one behind it are treated the same.
        boolean ret = (Math.abs(diff / 60000L) < 10);
        Timber.d("detectTimeTrick() -> %s", ret);
        return ret;
    }

    /**
     * BOTH stores the same temp ID under MAIN and SUB; any other type stores under its own key.
     */
    private void setTempId(AccountType accountType, String tempId) {
        Timber.d("setTempId(%s, %s)", accountType, tempId);
        if (accountType == AccountType.BOTH) {
            mTempIdMap.put(AccountType.MAIN, tempId);
            mTempIdMap.put(AccountType.SUB, tempId);
        } else {
            mTempIdMap.put(accountType, tempId);
        }
    }

    /**
     * Returns null when nothing is stored for that exact key; BOTH is never used as a key, so a
     * lookup with BOTH returns null.
     */
    private String getTempId(AccountType accountType) {
        Timber.d("getTempId(%s)", accountType);
        return mTempIdMap.get(accountType);
    }

    /**
     * Removes only the given key; since BOTH is never stored, removing BOTH leaves MAIN and SUB
     * entries in place.
     */
    private void removeTempId(AccountType accountType) {
        Timber.d("removeTempId(%s)", accountType);
        mTempIdMap.remove(accountType);
    }
}
