package jp.ixrivo.app.common.util.network;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * バックグランドデータ通信制限解除チェッククラス
 */
public class BgDataUnblockedChecker {

    /**
     * ネットワークが通信制限状態か確認する間隔（ミリ秒）
     */
    private static final long CHECK_BG_DATA_UNBLOCKED_INTERVAL = 10;

    private static ScheduledExecutorService sCheckBgDataUnblockedService = Executors.newSingleThreadScheduledExecutor();
    private static ScheduledFuture<?> sCheckBgDataUnblockedFuture;

    private BgDataUnblockedChecker() {
        // Do nothing.
    }

    /**
     * ネットワークが通信制限状態か判定するThreadを起動する。<br>
     * @param runnable   制限解除時の処理
     */
    public static synchronized void startCheckBgDataUnblocked(Runnable runnable) {

        Timber.d("called.");
        // すでに実行中Threadがある場合、停止する
        cancelCheckBgDataUnblocked();

        // Polls every 10 ms on one shared thread, starting at once. Each delay counts from the end
        // of the previous check. Under the executor's rules, if the runnable throws, later checks
        // are suppressed.
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        sCheckBgDataUnblockedFuture = self[0] = sCheckBgDataUnblockedService.scheduleWithFixedDelay(() -> {

            if (!Reachability.isBlocked()) {
                // バックグランドデータ通信制限解除済みの場合
                // 現在ロック中のネットワークがある場合、ネットワーク通信を正常復帰させる
                runnable.run();
                // Stops this task's polling once the runnable has run. The call takes the class lock, like the
                // start and cancel methods.
                finishCheck(self);
            }
        }, 0, CHECK_BG_DATA_UNBLOCKED_INTERVAL, TimeUnit.MILLISECONDS);
    }

    private static synchronized void finishCheck(ScheduledFuture<?>[] self) {
        // Read under the class lock, which the start method holds while it stores the handle.
        ScheduledFuture<?> future = self[0];
        future.cancel(false);
        if (sCheckBgDataUnblockedFuture == future) {
            sCheckBgDataUnblockedFuture = null;
        }
    }

    /**
     * バックグランドデータ通信制限解除チェックThreadを停止<br>
     */
    public static synchronized void cancelCheckBgDataUnblocked() {

        Timber.d("called.");
        if (sCheckBgDataUnblockedFuture != null) {
            // Passing false lets a check that is already running finish, including its runnable.
            sCheckBgDataUnblockedFuture.cancel(false);
            sCheckBgDataUnblockedFuture = null;
        }
    }
}
