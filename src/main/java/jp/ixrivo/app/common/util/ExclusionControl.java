/*
 * Runs callbacks one at a time under a simple lock. lock queues the callback on a private
 * HandlerThread, where it waits on this object's monitor until the status is UNLOCKED, marks it
 * LOCKED and calls the callback. unlock sets UNLOCKED and wakes the waiter. Because the thread
 * runs queued work in order, a callback that never calls unlock stalls every later lock.
 */
package jp.ixrivo.app.common.util;

import android.os.Handler;
import android.os.HandlerThread;

import timber.log.Timber;

/**
 * 排他制御用ユーティリティクラスです。
 *
 * 以下のようにして使用します。
 * <pre>
 * <code>
 * if (mExclusionControl == null) {
 *     mExclusionControl = new ExclusionControl();
 * }
 * mExclusionControl.lock(new LockCompleteCallback() {
 *     &#64;Override
 *     public void onLocked() {
 *         // 最初に排他制御したい処理
 *         ...
 *         mExclusionControl.unlock();
 *     }
 * });
 * </code>
 * </pre>
 */
public class ExclusionControl {
    private enum Status { LOCKED, UNLOCKED }
    /**
     * The anonymous Runnable synchronizes and waits on this field, because this inside the
     * Runnable would mean the Runnable itself.
     */
    private final ExclusionControl mInstance = this;
    private Status mStatus = Status.UNLOCKED;

    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;

    /**
     * ロックの状態 の通知を受けるためのインターフェース
     */
    public interface LockCompleteCallback {
        public void onLocked();
    }

    /**
     * ロックを行い、第一引数に渡されたコールバックに状態を通知し、その処理を実行します。
     * アンロック状態ではない場合は、アンロック状態になるまで待機し、コールバックを実行します。
     * コールバック内でアンロックを行ってください。(unlockを呼んでください)
     *
     *
     * @param callback ロックの状態を受け取るためのコールバック
     */
    public void lock( final LockCompleteCallback callback ) {
        // A null callback is ignored and nothing is queued.
        if (callback == null) {
            return;
        }

        // コールバックが別スレッドで呼び出されることを保証するためのブロック
        initDialogHandler();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized(mInstance){
                    try{
                        // The loop re-checks the status after each wake-up. If the wait is
                        // interrupted, the error is logged and the lock is still taken.
                        while(mStatus.equals(Status.LOCKED)){
                            Timber.d("lock(): waiting for unlocked");
                            mInstance.wait();
                        }
                    }catch(InterruptedException e){
                        Timber.e("lock(): an error occurred while waiting = %s", e );
                    }
                }
                // アンロック状態ではなくなった
                // 別所で、unlockされるまでのロック状態
                mStatus = Status.LOCKED;

                // ハンドラースレッドからコールバック
                callback.onLocked();
            }
        });
    }

    /**
     * ロックを解除し、待機中の処理を再開させます。
     */
    public void unlock() {
        synchronized( mInstance ) {
            // notifyAll wakes the handler thread waiting in lock, which then takes the lock for
            // its queued callback.
            mStatus = Status.UNLOCKED;
            mInstance.notifyAll();
        }
    }

    /**
     * ハンドラースレッドの準備を行います。
     */
    private synchronized void initDialogHandler() {
        // lock時のハンドラースレッドの準備
        // メインスレッドのハンドラーとは別のハンドラースレッドを作る
        if (mHandlerThread == null) {
            // Created and started on the first lock. Later calls reuse the same thread and
            // Handler.
            mHandlerThread = new HandlerThread("ExclusionControlHandlerThread");
            mHandlerThread.start();
        }
        if (mHandler == null) {
            mHandler = new Handler(mHandlerThread.getLooper());
        }
    }
}
