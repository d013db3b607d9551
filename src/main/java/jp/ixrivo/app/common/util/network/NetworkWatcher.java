/*
 * Tracks the most recent network of one transport type, Wi-Fi or cellular, and whether the system
 * reports it as blocked, using a ConnectivityManager callback registered in the constructor. The
 * callback writes mNetwork and mBlocked under the watcher's own lock, which isAvailable and
 * isBlocked also take, so readers on other threads see a consistent pair. Registered listeners are
 * called when a network becomes available or is lost, after the lock is released. Unavailability
 * and blocked-status changes only update the state and do not notify listeners.
 */
package jp.ixrivo.app.common.util.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

/**
 * ネットワークの状態監視クラス<br>
 */
/* package */ class NetworkWatcher {

    /**
     * 使用可能なネットワーク
     */
    private Network mNetwork = null;

    /**
     * 通信制限状態か
     */
    private boolean mBlocked = false;

    /**
     * Mapに保持できるListenerはClass,メソッドの組み合わせ毎に1つまで<br>
     * Key:NetworkWatcherの使用箇所のClass名+メソッド名<br>
     * Value:Listener
     */
    private Map<String, ChangeNetworkListener> mListenerMap = new ConcurrentHashMap<>();

    /**
     * Default Constructor.
     * @param connectivityManager ConnectivityManager
     * @param isWifi Wifiのネットワーク状態を監視する場合true
     *               Mobileのネットワーク状態を監視する場合false
     */
    /* package */ NetworkWatcher(ConnectivityManager connectivityManager, boolean isWifi) {

        Timber.v("start. isWifi=%b", isWifi);
        // The request filters by transport only, so the callback fires for every network of that
        // type, and the watcher keeps just the one it saw last.
        connectivityManager.registerNetworkCallback(
                new NetworkRequest.Builder()
                        .addTransportType(isWifi ?
                                NetworkCapabilities.TRANSPORT_WIFI :
                                NetworkCapabilities.TRANSPORT_CELLULAR)
                        .build(),
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        Timber.v("network=%s", network);
                        synchronized (NetworkWatcher.this) {
                            // A newly available network replaces any tracked one and starts
                            // unblocked; a later onBlockedStatusChanged for it sets the real
                            // value.
                            mNetwork = network;
                            mBlocked = false;
                        }
                        if (mListenerMap != null) {
                            // Listeners run on the callback's thread outside the lock, and each
                            // key maps to one listener, so each registered listener is called once
                            // per event.
                            for (ChangeNetworkListener listener : mListenerMap.values()) {
                                listener.onChanged();
                            }
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        Timber.v("network=%s", network);
                        synchronized (NetworkWatcher.this) {
                            // State is cleared only when the lost network is the tracked one: if
                            // network A was replaced by B through onAvailable and A is then lost,
                            // B stays tracked.
                            if (network.equals(mNetwork)) {
                                mNetwork = null;
                                mBlocked = false;
                            }
                        }
                        // Listeners are notified even when the lost network was not the tracked
                        // one and the state did not change.
                        if (mListenerMap != null) {
                            for (ChangeNetworkListener listener : mListenerMap.values()) {
                                listener.onChanged();
                            }
                        }
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        Timber.v("");
                        synchronized (NetworkWatcher.this) {
                            mNetwork = null;
                            mBlocked = false;
                        }
                    }

                    @Override
                    public void onBlockedStatusChanged(Network network, boolean blocked) {
                        super.onBlockedStatusChanged(network, blocked);
                        Timber.v("network=%s, isBlocked=%b", network, blocked);
                        synchronized (NetworkWatcher.this) {
                            // Status reports for any other network of this transport are ignored,
                            // so mBlocked only reflects mNetwork.
                            if (network.equals(mNetwork)) {
                                mBlocked = blocked;
                            }
                        }
                    }
                });
        Timber.v("end.");
    }

    /**
     * ネットワークに接続しているかを返す.
     * @return true 接続中
     *         false 未接続
     */
    /* package */ boolean isAvailable() {
        synchronized (this) {
            return mNetwork != null;
        }
    }

    /**
     * ネットワークの制限状態を返す.
     * @return true 制限中
     *         false 制限なし
     */
    /* package */ boolean isBlocked() {
        synchronized (this) {
            return mBlocked;
        }
    }

    /**
     * ChangeNetworkListener登録メソッド
     * @param callMethodName 呼び出し元ClassのClass名＋メソッド名
     * @param changeNetworkListener 登録対象ChangeNetworkListener
     */
    /* package */ void registerChangeNetworkListener(String callMethodName,
                                                   ChangeNetworkListener changeNetworkListener) {

        // A second registration under the same key replaces the earlier listener.
        mListenerMap.put(callMethodName, changeNetworkListener);
    }
}
