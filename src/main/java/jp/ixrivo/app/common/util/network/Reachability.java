/*
 * Answers the app's reachability queries from two NetworkWatcher instances, one for cellular and
 * one for Wi-Fi, which initialize creates once against a shared ConnectivityManager. initialize
 * must run before any query or listener registration, because until then both watcher fields are
 * null and those calls throw NullPointerException. When both transports are available, Wi-Fi is
 * preferred for the status and blocked checks.
 */
package jp.ixrivo.app.common.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import jp.ixrivo.app.common.util.ContextUtility;

import timber.log.Timber;

public class Reachability {

    /**
     * ネットワーク状態列挙子
     */
    public enum NetworkStatus {
        NOT_REACHABLE,
        REACHABLE_VIA_WIFI,
        REACHABLE_VIA_WWAN
    }

    private static ConnectivityManager sConnectivityManager =
            (ConnectivityManager) ContextUtility.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

    private static NetworkWatcher sNetworkWatcherCellular = null;
    private static NetworkWatcher sNetworkWatcherWifi = null;
    private static boolean sInitialized = false;

    private Reachability() {
        // Do nothing.
    }

    /**
     * ネットワークに接続中かを判定
     * @return  true=ネットワーク接続中
     */
    public static boolean isNetworkingAvailable() {
        return sNetworkWatcherWifi.isAvailable() || sNetworkWatcherCellular.isAvailable();
    }

    /**
     * Wifi接続中かを判定
     * @return  true=Wifi接続中
     */
    public static boolean isWifiConnected() {
        return sNetworkWatcherWifi.isAvailable();
    }

    /**
     * 利用中のネットワークの制限状態
     *
     * @return ネットワークが制限状態の場合：true
     *         それ以外の場合：false
     */
    /* package */ static boolean isBlocked() {

        // From Q on, the blocked flag comes from the watcher callbacks; earlier versions read the
        // state of the active network's NetworkInfo instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // API Level Q以上の場合
            if (isWifiConnected()) {
                // Wi-Fi takes precedence: while a Wi-Fi network is tracked, the cellular flag is
                // not consulted, even if cellular is blocked.
                return sNetworkWatcherWifi.isBlocked();
            }
            // With no Wi-Fi, this reports cellular's flag, which is false when no cellular network
            // is tracked either.
            return sNetworkWatcherCellular.isBlocked();
        } else {
            NetworkInfo networkInfo = sConnectivityManager.getActiveNetworkInfo();
            // No active network yields false, so "not blocked" is also the answer when there is no
            // connection at all.
            return networkInfo != null
                    && networkInfo.getDetailedState() == NetworkInfo.DetailedState.BLOCKED;
        }
    }

    /**
     * ネットワーク状態取得
     * @return NetworkStatus列挙子
     */
    public static NetworkStatus getCurrentReachabilityStatus() {

        NetworkStatus status;
        if (isNetworkingAvailable()) {
            // Wi-Fi is checked first, so a device with both transports up reports
            // REACHABLE_VIA_WIFI.
            if (isWifiConnected()) {
                status = NetworkStatus.REACHABLE_VIA_WIFI;
            } else {
                status = NetworkStatus.REACHABLE_VIA_WWAN;
            }
        } else {
            status = NetworkStatus.NOT_REACHABLE;
        }
        Timber.d("-> %s", status);
        return status;
    }

    /**
     * 一度だけ、ネットワーク状態を監視し始める<br>
     */
    public static synchronized void initialize() {
        Timber.d("start.");

        // 既に実行済みの場合は何もしない
        if (sInitialized) {
            Timber.w("end. Already initialized.");
            return;
        }
        // Each watcher registers its own system callback in its constructor; the sInitialized
        // guard, held under the class lock, keeps a repeated call from registering a second pair.
        sNetworkWatcherCellular = new NetworkWatcher(sConnectivityManager, false);
        sNetworkWatcherWifi = new NetworkWatcher(sConnectivityManager, true);

        sInitialized = true;

        Timber.d("end.");
    }

    /**
     * ChangeNetworkListener登録メソッド<br>
     * @param callMethodName 呼び出し元ClassのClass名＋メソッド名
     *                       Mapに保持できるListenerはClass,メソッドの組み合わせ毎に1つまで
     * @param changeNetworkListener 登録対象のChangeNetworkListener
     *                              ネットワーク変更時のコールバック用
     */
    public static void registerChangeNetworkListener(String callMethodName,
                                                     ChangeNetworkListener changeNetworkListener) {

        // The same listener goes into both watchers, so it is called for availability changes on
        // either transport.
        sNetworkWatcherCellular.registerChangeNetworkListener(callMethodName, changeNetworkListener);
        sNetworkWatcherWifi.registerChangeNetworkListener(callMethodName, changeNetworkListener);
    }
}
