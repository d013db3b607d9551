/*
 * Future that subclasses complete by implementing call(). It completes when run() executes an
 * inner FutureTask wrapping this object, or when setResult or setException is called directly. On
 * completion, done() triggers notifyFinished, which passes the result or exception to the
 * ResultCallback. A callback set after completion fires at once, so it is called whether it
 * arrives before or after the result.
 */
package jp.ixrivo.app.common.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class CallableFutureTask<V> implements RunnableFuture<V>, Callable<V> {

    private ResultCallback<V> mCallback;

    /**
     * Firing here covers a callback attached after the task already finished, when done() has
     * already passed.
     */
    public synchronized void setCallback(final ResultCallback<V> callback) {
        mCallback = callback;

        if (isDone()) {
            notifyFinished();
        }
    }

    /**
     * 非同期実行結果を取得
     * <br/>
     * 非同期で実行されている場合は終了するまでブロックされる
     *
     * @return 実行結果
     */
    public V getResult() throws Exception {
        try {
            // 処理完了まで待機
            return get();
        } catch (ExecutionException e) {
            // Unwraps so callers see the exception thrown by call() or given to setException, not
            // the ExecutionException around it.
            throw unwrapExecutionException(e);
        }
    }

    /**
     * 実行結果を設定
     * <br/>
     * 同期・非同期どちらで実行にも利用可
     *
     * @param result 処理結果
     */
    public synchronized void setResult(final V result) {
        mTask.set(result);
    }

    /**
     * 例外を設定
     * <br/>
     * 同期・非同期どちらで実行にも利用可
     *
     * @param exception 例外
     */
    public synchronized void setException(final Exception exception) {
        mTask.setException(exception);
    }

    @Override
    public synchronized boolean cancel(final boolean mayInterruptIfRunning) {
        return mTask.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return mTask.isCancelled();
    }

    @Override
    public boolean isDone() {
        return mTask.isDone();
    }

    @Override
    public V get() throws ExecutionException, InterruptedException {
        return mTask.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws ExecutionException, InterruptedException, TimeoutException {
        return mTask.get(timeout, unit);
    }

    @Override
    public final void run() {
        mTask.run();
    }

    private synchronized void notifyFinished() {
        if (mCallback != null) {
            V result = null;
            Exception exception = null;

            try {
                result = getResult();
            } catch (Exception e) {
                exception = e;
            }

            mCallback.onFinished(result, exception);
        }
    }

    private Exception unwrapExecutionException(final ExecutionException e) {
        Throwable cause = e.getCause();
        // Errors and other non-Exception throwables are rethrown wrapped in an Error instead of
        // being returned.
        if ((cause != null) && (!(cause instanceof Exception))) {
            throw new Error(cause);
        }
        return (Exception) cause;
    }

    private final InnerFutureTask mTask = new InnerFutureTask(this);

    /**
     * FutureTask's set and setException are protected and declared in another package. Overriding
     * them in this nested class lets the outer setResult and setException reach them.
     */
    private class InnerFutureTask extends FutureTask<V> {

        public InnerFutureTask(final Callable<V> callable) {
            super(callable);
        }

        @Override
        protected void set(V v) {
            super.set(v);
        }

        @Override
        protected void setException(Throwable t) {
            super.setException(t);
        }

        @Override
        protected void done() {
            notifyFinished();
        }
    }
}
