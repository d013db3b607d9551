/*
 * Lets a callback implement only onSuccess. A cancellation is ignored, and any other failure is
 * thrown again from onFailure, wrapped by kind.
 */
package com.talbeza.android.nfbookreader.concurrent;

import com.talbeza.guava.util.concurrent.ExecutionError;
import com.talbeza.guava.util.concurrent.FutureCallback;
import com.talbeza.guava.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.CancellationException;

/**
 * 成功時の処理のみを実装すればよい FutureCallback。
 * キャンセル以外の失敗は例外として再スローする
 */
public abstract class SuccessCallback<V> implements FutureCallback<V> {
    @Override
    public void onFailure(Throwable t) {
        if (t instanceof CancellationException) {
            // TODO: Use isCancelled instead?
            return;
        }
        // An Error is wrapped in ExecutionError and every other Throwable in
        // UncheckedExecutionException, so the original failure stays as the cause.
        if (t instanceof Error) {
            throw new ExecutionError("Unexpected failure", (Error) t);
        } else {
            throw new UncheckedExecutionException("Unexpected failure", t);
        }
    }
}
