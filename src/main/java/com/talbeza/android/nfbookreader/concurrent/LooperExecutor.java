package com.talbeza.android.nfbookreader.concurrent;

import android.os.Handler;
import android.os.Looper;

import com.talbeza.guava.base.Preconditions;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * {@link java.util.concurrent.Executor Executor} implementation which delivers
 * {@link java.lang.Runnable Runnable}s to a {@link android.os.Looper Looper}.
 *
 * <p>
 * This is particularly useful for executing operations in continuations off a
 * {@link com.talbeza.guava.util.concurrent.ListenableFuture
 * ListenableFuture}. Command executions execute the receiver's callbacks on the
 * specified {@link android.os.Looper Looper}. Commands can be executed from any
 * thread, and all execution is serialized on the {@link android.os.Looper
 * Looper}'s thread.
 */
public class LooperExecutor implements Executor {

    private final Handler mHandler;

    /**
     * One executor per thread. It is created on the first currentLooperExecutor() call and bound
     * to that thread's Looper.
     */
    private static final ThreadLocal<LooperExecutor> sExecutors = new ThreadLocal<LooperExecutor>() {
        @Override
        protected LooperExecutor initialValue() {
            return new LooperExecutor();
        }
    };

    public static LooperExecutor currentLooperExecutor() {
        return sExecutors.get();
    }

    /**
     * Constructs a LooperExecutor which enqueues command executions
     * onto its {@link android.os.Looper Looper}'s queue. Execution of the
     * {@link java.lang.Runnable Runnable} will occur on the {@link android.os.Looper
     * Looper}'s thread.
     *
     * @param looper The {@link android.os.Looper Looper} on which execution of
     * the {@link java.lang.Runnable Runnable} should occur.
     */
    public LooperExecutor(Looper looper) {
        mHandler = new Handler(looper);
    }

    public LooperExecutor() {
        // Looper.myLooper() is null on a thread that never called Looper.prepare(), so this is
        // meant for Looper threads only.
        this(Looper.myLooper());
    }

    /**
     * Execute the provided {@link java.lang.Runnable Runnable} on the
     * executor's {@link android.os.Looper Looper} thread.
     * <p>
     * Command execution is delegated to the underlying
     * {@link android.os.Handler Handler}.
     * <p>
     * A {@link java.util.concurrent.RejectedExecutionException
     * RejectedExecutionException} will be thrown if the underlying
     * {@link android.os.Handler Handler} does not accept the command.
     *
     * @param command The {@link java.lang.Runnable Runnable} to be executed on
     * the receiver's {@link android.os.Looper Looper} thread.
     */
    @Override
    public void execute(Runnable command) {
        Preconditions.checkNotNull(command);
        // Handler.post returns false when the Looper is quitting. The Executor contract reports
        // that as RejectedExecutionException, not a silent drop.
        if (!mHandler.post(command)) {
            throw new RejectedExecutionException("Handler didn't accept Runnable");
        }
    }

}
