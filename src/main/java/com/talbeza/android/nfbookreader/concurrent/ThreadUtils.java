/*
 * Runs work on the main thread or on a given Looper. Work runs inline when the caller is already
 * on that Looper's thread and is posted otherwise. Each blocking variant waits on a FutureTask for
 * the result. The forward methods copy one future's success, failure or cancellation into a
 * SettableFuture or TaskBroker, and anyOf uses them to race several futures into one.
 */
package com.talbeza.android.nfbookreader.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.talbeza.android.nfbookreader.TaskBroker;
import com.talbeza.guava.base.Preconditions;
import com.talbeza.guava.util.concurrent.FutureCallback;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.talbeza.guava.util.concurrent.ListenableFutureTask;
import com.talbeza.guava.util.concurrent.MoreExecutors;
import com.talbeza.guava.util.concurrent.SettableFuture;
import com.talbeza.guava.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;

/**
 * スレッド関係ユーティリティクラス
 */
public class ThreadUtils {
    /**
     * コールバックを{@link FutureTask}でラッピングして同期的実行をする
     * 結果が得られるまでブロックする
     * {@link android.os.Looper#getMainLooper()}に渡されるため、ANRに注意
     */
    public static <T> T runOnUiThreadBlocking(Callable<T> runnable) throws ExecutionException {
        FutureTask<T> task = new FutureTask<T>(runnable);
        // On the main thread the task runs inline before get, so waiting cannot deadlock. On any
        // other thread the caller blocks until the main Looper has run the task.
        ThreadUtils.runOnUiThread(task);
        try {
            return task.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping it, so callers further up can still see
            // that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new RuntimeException("InteruptedException occurred", e);
        }
    }

    public static <T> T runOnUiThreadBlockingNoException(Callable<T> runnable) {
        try {
            return runOnUiThreadBlocking(runnable);
        } catch (ExecutionException e) {
            throw new RuntimeException("ExecutionException occurred", e);
        }
    }
    
    /**
     * {@link Runnable}を{@link android.os.Looper#getMainLooper()}上で動作させる
     */
    public static <R extends Runnable> R runOnUiThread(R runnable) {
        // Running inline keeps the same order as the caller's code; the task is not queued behind
        // messages already waiting on the main thread.
        if (runningOnUiThread()) {
            runnable.run();
        } else {
            postOnUiThread(runnable);
        }
        return runnable;
    }

    public static <R extends Runnable> R postOnUiThread(R runnable) {
        // The handler is created the first time it is used here.
        ThreadHolder.sUIThreadHandler.post(runnable);
        return runnable;
    }

    /**
     * 同期的に実行する。実行中の例外はExecutionExceptionとして伝搬される
     */
    public static void runBlocking(Runnable runnable, Looper looper) throws ExecutionException {
        // A failure inside the runnable reaches the caller as an ExecutionException carrying the
        // original cause.
        try {
            // An interrupt ends the wait with a RuntimeException. The runnable may still be
            // pending.
            runOrPost(runnable, looper).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    /**
     * {@link #runBlocking(Runnable, Looper)}の例外を除去したもの
     */
    public static void runBlockingNoException(Runnable runnable, Looper looper) {
        try {
            runBlocking(runnable, looper);
        } catch (ExecutionException e) {
            // Rethrows only the cause, so the caller sees the exception the runnable itself threw.
            throw new UncheckedExecutionException(e.getCause());
        }
    }

    /**
     * コールバックを{@link ListenableFuture}でラッピングして同期的実行をする
     * 結果が得られるまでブロックする
     */
    public static <T> T runBlocking(Callable<T> runnable, Looper looper) throws ExecutionException {
        try {
            return runOrPost(runnable, looper).get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }
    
    /**
     * {@link #runBlocking(Callable, Looper)}の例外を除去したもの
     */
    public static <T> T runBlockingNoException(Callable<T> runnable, Looper looper) {
        try {
            return runBlocking(runnable, looper);
        } catch (ExecutionException e) {
            throw new UncheckedExecutionException(e.getCause());
        }
    }

    /**
     * コールバックを{@link ListenableFuture}でラッピングして実行する。
     * looperが現在のスレッドのものなら即座に実行し、そうでなければlooperにpostする
     */
    public static <T> ListenableFuture<T> runOrPost(Callable<T> runnable, Looper looper) {
        ListenableFutureTask<T> task = ListenableFutureTask.create(runnable);
        runOrPost(task, looper);
        return task;
    }

    /**
     * コールバックを{@link ListenableFuture}でラッピングして実行する。
     * looperが現在のスレッドのものなら即座に実行し、そうでなければlooperにpostする
     */
    public static <T> ListenableFuture<T> runOrPost(Runnable runnable, T result, Looper looper) {
        ListenableFutureTask<T> task = ListenableFutureTask.create(runnable, result);
        runOrPost(task, looper);
        return task;
    }
    
    /**
     * コールバックを{@link Future}でラッピングして実行する。
     * looperが現在のスレッドのものなら即座に実行し、そうでなければlooperにpostする
     */
    public static ListenableFuture<Void> runOrPost(Runnable runnable, Looper looper) {
        // With a null result the future completes with null once the runnable returns.
        return runOrPost(runnable, null, looper);
    }
    
    /**
     * {@link FutureTask}を実行する。
     * looperが現在のスレッドのものなら即座に実行し、そうでなければlooperにpostする
     */
    public static <T> void runOrPost(FutureTask<T> futureTask, Looper looper) {
        // Comparing against the calling thread's Looper lets a blocking caller on that same thread
        // run the task inline instead of waiting on work it would itself have to process. A thread
        // with no Looper never matches a non-null looper.
        if (looper == Looper.myLooper()) {
            futureTask.run();
        } else {
            // Handler.post returns false when the Looper is quitting. The task would then never
            // run, so this throws instead of leaving the future pending forever.
            if (!new Handler(looper).post(futureTask)) {
                throw new RejectedExecutionException();
            }
        }
    }

    /**
     * {@link ListenableFuture}のメッセージを{@link SettableFuture}に委譲する
     * @param <V> 型マッチすること
     * @param from ListenableFuture元
     * @param to SettableFuture委譲先
     */
    public static <V> void forward(ListenableFuture<? extends V> from, SettableFuture<V> to) {
        forward(from, to, false);
    }
    
    /**
     * {@link ListenableFuture}のメッセージを{@link SettableFuture}に委譲する
     * @param <V> 型マッチすること
     * @param from ListenableFuture元
     * @param to SettableFuture委譲先
     * @param propagateCancel Cancelされた時に元にもcancelを伝達する
     */
    public static <V> void forward(final ListenableFuture<? extends V> from, final SettableFuture<V> to, boolean propagateCancel) {
        // Fails before the callback is registered, so a null target does not surface later on
        // another thread.
        Preconditions.checkNotNull(to);

        Futures.addCallback(from, new FutureCallback<V>() {
            @Override
            public void onSuccess(V data) {
                to.set(data);
            }

            @Override
            public void onFailure(Throwable t) {
                // A cancelled source fails with a CancellationException. Checking isCancelled
                // turns that into a cancellation of the target instead of an exception set on it.
                if (from.isCancelled()) {
                    // A SettableFuture accepts only its first outcome. When several sources feed
                    // one target, later set, setException or cancel calls have no effect.
                    to.cancel(false);
                } else {
                    to.setException(t);
                }
            }
        });
    
        // When propagateCancel is true, cancelling the target also cancels this source.
        if (propagateCancel) {
            //参照を保持する匿名クラスなのでメモリリークには注意
            forwardCancel(to, from);
        }
    }

    /**
     * {@link ListenableFuture}のメッセージを{@link TaskBroker}に委譲する
     * @param <P> 
     * @param <V> 型マッチすること
     * @param from ListenableFuture元
     * @param to TaskBroker委譲先
     */
    public static <P, V> void forward(ListenableFuture<? extends V> from, TaskBroker<P, V> to) {
        forward(from, to, false);
    }
    
    /**
     * {@link ListenableFuture}のメッセージを{@link TaskBroker}に委譲する。
     * {@link ListenableFuture}元の実行スレッド上で働く。
     * @param <V> 型マッチすること
     * @param from ListenableFuture元
     * @param to TaskBroker委譲先
     * @param propagateCancel Cancelされた時に元にもcancelを伝達する
     */
    public static <P, V> void forward(final ListenableFuture<? extends V> from, final TaskBroker<P, V> to, boolean propagateCancel) {
        Preconditions.checkNotNull(to);

        // The two-argument addCallback runs these callbacks on whatever thread completes the
        // source.
        Futures.addCallback(from, new FutureCallback<V>() {
            @Override
            public void onSuccess(V data) {
                to.setResult(data);
            }

            @Override
            public void onFailure(Throwable t) {
                if (from.isCancelled()) {
                    to.cancel(false);
                } else {
                    to.setException(t);
                }
            }
        });
    
        if (propagateCancel) {
            //参照を保持する匿名クラスなのでメモリリークには注意
            forwardCancel(to, from);
        }
    }
    
    /**
     * The listener fires whenever the target completes, but it cancels the source only if the
     * target ended cancelled. Until then it holds a reference to the source.
     */
    private static <V> void forwardCancel(final ListenableFuture<V> from, final Future<? extends V> to) {
        from.addListener(new Runnable() {
            @Override
            public void run() {
                if (from.isCancelled()) {
                    to.cancel(false);
                }
            }
        }, MoreExecutors.sameThreadExecutor());
    }

    /**
     * 与えられた非同期処理のうちいずれかで結果が返ってきたら
     * 返値にもその結果が反映されるようにする
     */
    public static <V> ListenableFuture<V> anyOf(ListenableFuture<? extends V>... futures) {
        return anyOf(false, futures);
    }

    /**
     * 与えられた非同期処理のうちいずれかで結果が返ってきたら
     * 返値にもその結果が反映されるようにする
     * @param propagateCancel Cancelされた時に元にもcancelを伝達する
     */
    public static <V> ListenableFuture<V> anyOf(boolean propagateCancel, ListenableFuture<? extends V>... futures) {
        // The first input to finish decides the result. Example: if b succeeds with 7 before a
        // fails, the result is 7 and a's failure is dropped. If the first input to finish was
        // cancelled, the result is cancelled too. With propagateCancel, that cancellation then
        // reaches every other input.
        SettableFuture<V> settableFuture = SettableFuture.create();
        // With no futures given, nothing ever completes the result.
        for (ListenableFuture<? extends V> f : futures) {
            forward(f, settableFuture, propagateCancel);
        }
        return settableFuture;
    }

    /**
     * 与えられた{@link ListenableFuture}のいずれかで結果が返ってきたら即座に返す{@link ListenableFuture}を返値にする
     */
    public static <V> ListenableFuture<V> anyOf(Iterable<? extends ListenableFuture<? extends V>> futures) {
        return anyOf(futures, false);
    }
    
    /**
     * 与えられた{@link ListenableFuture}のいずれかで結果が返ってきたら即座に返す{@link ListenableFuture}を返値にする
     * @param propagateCancel Cancelされた時に元にもcancelを伝達する
     */
    public static <V> ListenableFuture<V> anyOf(Iterable<? extends ListenableFuture<? extends V>> futures, boolean propagateCancel) {
        SettableFuture<V> settableFuture = SettableFuture.create();
        for (ListenableFuture<? extends V> f : futures) {
            forward(f, settableFuture, propagateCancel);
        }
        return settableFuture;
    }
    
    public static boolean runningOnUiThread() {
        // Threads without a Looper get null from myLooper, so this returns false for them.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Holds the main-thread Handler in a nested class so that it is created only when first used,
     * and the JVM runs that class initialisation once, even when several threads call it at the
     * same time.
     */
    private static class ThreadHolder {
        private static final Handler sUIThreadHandler = new Handler(Looper.getMainLooper());
    }
}
