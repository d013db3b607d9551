/*
 * Wraps a future so that its start runnable runs on the caller's thread only when get or
 * addListener is called. Other calls, such as isDone or cancel, never start the work. The runnable
 * runs on every such call, so it must tolerate repeated runs.
 */
package com.talbeza.android.nfbookreader.concurrent;

import com.talbeza.guava.base.Preconditions;
import com.talbeza.guava.util.concurrent.ForwardingListenableFuture;
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.talbeza.guava.util.concurrent.ListenableFutureTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * LazyListenableFuture. 何かのメソッドが呼ばれるまで Runnable が実行されない。
 */
public class LazyListenableFuture<V> extends ForwardingListenableFuture.SimpleForwardingListenableFuture<V> {
    private final Runnable mRunnable;

    public LazyListenableFuture(Runnable runnable, ListenableFuture<V> future) {
        super(future);
        this.mRunnable = Preconditions.checkNotNull(runnable);
    }

    /**
     * The task is both the runnable and the delegate. FutureTask.run does nothing once the task
     * has started, so the first get or addListener computes the result and later calls only read
     * it.
     */
    public LazyListenableFuture(ListenableFutureTask<V> listenableFutureTask) {
        this(listenableFutureTask, listenableFutureTask);
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        this.mRunnable.run();
        return super.get();
    }

    @Override
    public V get(long l, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        this.mRunnable.run();
        return super.get(l, timeUnit);
    }

    @Override
    public void addListener(Runnable listener, Executor exec) {
        // Running first means that, once the task has finished, the delegate invokes the listener
        // through exec straight away.
        this.mRunnable.run();
        super.addListener(listener, exec);
    }
}
