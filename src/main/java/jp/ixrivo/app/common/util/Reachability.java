/*
 * Answers connectivity questions from ConnectivityManager's active NetworkInfo and can poll until
 * background data stops being blocked. Each public query fetches the active network once and
 * passes it to private overloads, so one status result comes from a single snapshot.
 * startCheckBgDataUnblocked schedules a 10 ms fixed-delay poll on a single-thread executor. The
 * first poll that finds no active network, or a state other than BLOCKED, notifies the listener
 * and cancels itself. The start and cancel methods guard the shared future with the class lock.
 */
package jp.ixrivo.app.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * ネットワークの到達可能性を管理.
 * バックグランド通信オフになっているとコネクションがないと判断されるが無視する.
 */
public class Reachability {

    /**
     * Called on the polling thread, not the caller's thread, and receives null when no network is
     * active.
     */
    public interface BgDataRestrictionListener {
        void onBgDataUnblocked(NetworkInfo activeNetworkInfo);
    }

    public final static String NETWORK_OPERATOR_DOCOMO = "44010";

    public enum NetworkStatus {
        NOT_REACHABLE,
        REACHABLE_VIA_WIFI,
        REACHABLE_VIA_WWAN
    }

    private static final long CHECK_BG_DATA_UNBLOCKED_INTERVAL = 10; // [msec]

    /**
     * Set in the class initializer, so ContextUtility.getContext() must already return a context
     * when any member of this class is first used.
     */
    private static ConnectivityManager sConnectivityManager = (ConnectivityManager) ContextUtility.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * A single thread, so poll runs never overlap; this class never shuts it down.
     */
    private static ScheduledExecutorService sCheckBgDataUnblockedService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Non-null only while a poll is scheduled; cancelCheckBgDataUnblocked clears it.
     */
    private static ScheduledFuture<?> sCheckBgDataUnblockedFuture;


    private Reachability() {
        // インスタンスを生成させない
    }

    private static NetworkInfo getActiveNetworkInfo() {
        NetworkInfo networkInfo = sConnectivityManager.getActiveNetworkInfo();
        Timber.v("activeNetworkInfo: %s", networkInfo);
        return networkInfo;
    }

    /**
     * ネットワークが使えるかどうかを取得する.
     */
    public static boolean isNetworkingAvailable() {
        return isNetworkingAvailable(getActiveNetworkInfo());
    }

    private static boolean isNetworkingAvailable(NetworkInfo networkInfo) {
        // Null info means no active network, which counts as unavailable.
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Wifiネットワークに接続しているかどうかを取得する.<br>
     */
    public static boolean isWifiConnected() {
        return isWifiConnected(getActiveNetworkInfo());
    }

    /**
     * Wifiネットワークに接続しているかどうかを取得する.<br>
     */
    private static boolean isWifiConnected(NetworkInfo networkInfo) {
        return (networkInfo != null && networkInfo.isConnected() &&
                networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * ネットワークの状態をNetworkStatusで取得する.
     */
    public static NetworkStatus getCurrentReachabilityStatus() {
        NetworkInfo networkInfo = getActiveNetworkInfo();
        NetworkStatus currentStatus;

        // Wi-Fi is checked only after connectivity is confirmed, so any other connected type, such
        // as mobile, maps to WWAN.
        if (isNetworkingAvailable(networkInfo)) {
            // Wifiで接続しているか判別
            if (isWifiConnected(networkInfo)) {
                currentStatus = NetworkStatus.REACHABLE_VIA_WIFI;
            } else {
                currentStatus = NetworkStatus.REACHABLE_VIA_WWAN;
            }
        } else {
            currentStatus = NetworkStatus.NOT_REACHABLE;
        }

        Timber.d("getCurrentReachabilityStatus() -> %s", currentStatus);
        return currentStatus;
    }

    static synchronized void startCheckBgDataUnblocked(final BgDataRestrictionListener listener) {
        Timber.d("startCheckBgDataUnblocked()");
        // Starting again replaces any poll that is running, so at most one poll is scheduled at a
        // time.
        if (sCheckBgDataUnblockedFuture != null) {
            cancelCheckBgDataUnblocked();
        }
        // An initial delay of 0 runs the first check at once; each later run starts 10 ms after
        // the previous one ends.
        sCheckBgDataUnblockedFuture = sCheckBgDataUnblockedService.scheduleWithFixedDelay(
                new Runnable() {
                    @Override
                    public void run() {
                        NetworkInfo activeNetworkInfo = Reachability.getActiveNetworkInfo();
                        if (activeNetworkInfo == null ||
                                activeNetworkInfo.getDetailedState() != NetworkInfo.DetailedState.BLOCKED) {
                            if (listener != null) {
                                listener.onBgDataUnblocked(activeNetworkInfo);
                            }
                            // Runs on the executor thread and waits for the class lock, which the
                            // start method holds only until scheduling returns.
                            cancelCheckBgDataUnblocked();
                        }
                    }
                },
                0, CHECK_BG_DATA_UNBLOCKED_INTERVAL, TimeUnit.MILLISECONDS
        );
    }

    public static synchronized void cancelCheckBgDataUnblocked() {
        Timber.d("cancelCheckBgDataUnblocked()");
        if (sCheckBgDataUnblockedFuture != null) {
            // Passing false lets a check that is already running finish, so it may still call the
            // listener once.
            sCheckBgDataUnblockedFuture.cancel(false /*mayInterruptIfRunning*/);
            sCheckBgDataUnblockedFuture = null;
        }
    }

}
