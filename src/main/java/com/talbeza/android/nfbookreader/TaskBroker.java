/*
 * A future that carries a parameter from requester to worker and the worker's result or error
 * back, built on AbstractFuture. The worker completes it once through setResult or setException.
 * Messages registered with addDoneMessage are sent on the completing thread, or on the caller's
 * thread if it is already done. A completion after cancel returns false, and any other repeated
 * completion throws IllegalStateException.
 */
package com.talbeza.android.nfbookreader;

import android.os.Message;

import com.talbeza.guava.util.concurrent.AbstractFuture;
import com.talbeza.guava.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutionException;

/*
 * 処理依頼者と処理実行者の間で処理にかかわるパラメータや処理結果のやり取りをするためのオブジェクト
 */
public final class TaskBroker<P, R> extends AbstractFuture<R> {

    private final P mParameter;

    public TaskBroker(P param) {
        mParameter = param;
    }

    public P getParameter() {
        return mParameter;
    }

    /*
     * TaskBrokerのstateがdoneになった際に送信するメッセージを登録する
     * 処理が既に終了していた場合は即時通知を受け取ることになるので、事前に結果判定する必要はない
     */
    public void addDoneMessage(final Message msg) {
        if (msg == null) {
            throw new NullPointerException();
        }

        addListener(new Runnable() {
            public void run() {
                // sendToTarget needs the message to already have a target Handler; the Handler
                // then delivers it on its own thread.
                msg.sendToTarget();
            }
        }, MoreExecutors.sameThreadExecutor());
    }

    public boolean setResult(R result) {
        // set returns false only when the future is already done, which the branches below split
        // into cancellation and double completion.
        if (super.set(result)) {
            return true;
        } else if (this.isCancelled()) { // 既にキャンセルされていた場合は処理を無視する
            return false;
        } else { // 到達不可能なはず
            throw new IllegalStateException();
        }
    }

    public boolean setException(Throwable error) {
        if (super.setException(error)) {
            return true;
        } else if (this.isCancelled()) { // 既にキャンセルされていた場合は処理を無視する
            return false;
        } else { // 到達不可能なはず
            throw new IllegalStateException();
        }
    }

    /**
     * 割り込まれても結果が得られるまで待ち続け、割り込み状態は最後に復元する
     */
    public R getUninterruptibly() throws ExecutionException {
        // An ExecutionException or CancellationException from get still passes through finally, so
        // an interrupt caught during the wait is restored before it propagates.
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
