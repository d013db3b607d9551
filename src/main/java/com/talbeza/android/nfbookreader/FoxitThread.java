package com.talbeza.android.nfbookreader;

import android.os.HandlerThread;

import com.talbeza.android.foxit.Foxit;
import com.talbeza.android.foxit.FoxitException;
import com.talbeza.android.nfbookreader.concurrent.LazyListenableFuture;
import com.talbeza.android.nfbookreader.concurrent.LooperExecutor;
import com.talbeza.guava.base.Preconditions;
import com.talbeza.guava.util.concurrent.Futures;
import com.talbeza.guava.util.concurrent.ListenableFuture;
import com.talbeza.guava.util.concurrent.ListenableFutureTask;
import com.talbeza.guava.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Runs Runnables, Callables, and FoxitTasks on a dedicated HandlerThread named "Foxit".
 *
 * Also contains convenience methods to either run or post work on that thread.
 */
public final class FoxitThread {

    /**
     * The thread is started in the static initializer, and getLooper() waits until its looper is
     * prepared, so sExecutor always posts to a live looper.
     */
    private static final HandlerThread sThread = new HandlerThread("Foxit");

    private static final LooperExecutor sExecutor;

    static {
        sThread.start();
        sExecutor = new LooperExecutor(sThread.getLooper());
    }

    public interface FoxitTask<V> {
        V run(Foxit foxit) throws FoxitException;
    }

    /**
     * Create a new Foxit instance and run a task and finally close Foxit.
     */
    private static <V> V execute(FoxitTask<V> task) throws FoxitException {
        // Each task gets its own Foxit instance, closed in finally even when run() throws, so
        // tasks cannot share an instance.
        Foxit foxit = Foxit.init();
        try {
            return task.run(foxit);
        } finally {
            foxit.close();
        }
    }

    /**
     * Wrap a FoxitTask as a Callable.
     */
    private static <V> Callable<V> toCallable(FoxitTask<V> task) {
        return new Callable<V>() {
            public V call() throws FoxitException {
                return execute(task);
            }
        };
    }

    /**
     * Posts a runnable on the Foxit thread.
     *
     * @param runnable
     *     The Runnable to execute on the Foxit thread.
     */
    public static void postDirectly(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    /**
     * Posts a ListenableFutureTask on the Foxit thread, returning the task itself as a ListenableFuture.
     */
    public static <V> ListenableFuture<V> post(ListenableFutureTask<V> task) {
        postDirectly(task);
        return task;
    }

    /**
     * Posts a Callable on the Foxit thread, wrapping it in an instance of ListenableFutureTask.
     */
    public static <V> ListenableFuture<V> post(Callable<V> callable) {
        return post(ListenableFutureTask.create(callable));
    }

    /**
     * Posts a Runnable on the Foxit thread returning a ListenableFuture, whose get() method returns
     * the supplied result parameter, which might be null.
     */
    public static <V> ListenableFuture<V> post(Runnable runnable, V result) {
        return post(ListenableFutureTask.create(runnable, result));
    }

    /**
     * Posts a Runnable on the Foxit thread returning a ListenableFuture, whose get() method returns
     * null.
     */
    public static ListenableFuture<Void> post(Runnable runnable) {
        return post(runnable, /*result=*/null);
    }

    /**
     * Posts a FoxitTask on the Foxit thread, returning a ListenableFuture.
     */
    public static <V> ListenableFuture<V> post(FoxitTask<V> task) {
        // Rejects null at the call site; otherwise the failure would appear later, on the Foxit
        // thread, inside the future.
        Preconditions.checkNotNull(task);
        return post(toCallable(task));
    }

    /**
     * Runs a Callable on the Foxit thread, blocking Thread.currentThread(), or just
     * delegating to its call() method if Thread.currentThread() is the Foxit thread.
     */
    public static <V> V runBlocking(Callable<V> callable) throws Exception {
        // From the Foxit thread, post(...).get() would deadlock: the posted task would queue
        // behind the task that is waiting for it.
        if (Thread.currentThread().equals(sThread)) {
            return callable.call();
        } else {
            try {
                // Unwraps ExecutionException so the caller sees the callable's own exception. A
                // cause that is neither Exception nor Error rethrows the wrapper.
                return post(callable).get();
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                if (cause instanceof Exception) {
                    throw (Exception)cause;
                } else if (cause instanceof Error) {
                    throw (Error)cause;
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Runs a FoxitTask on the Foxit thread, blocking Thread.currentThread(), or just
     * executing it directly if Thread.currentThread() is the Foxit thread.
     */
    public static <V> V runBlocking(FoxitTask<V> task) throws FoxitException {
        if (Thread.currentThread().equals(sThread)) {
            return execute(task);
        } else {
            // get() turns failures back into FoxitException or unchecked exceptions, matching the
            // direct path.
            return get(post(task));
        }
    }

    /**
     * Calls a Future's get() method, rethrowing the cause of an ExecutionException as either a
     * FoxitException or an unchecked exception type.
     */
    public static <V> V get(Future<V> future) throws FoxitException {
        try {
            return future.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof FoxitException) {
                throw (FoxitException)cause;
            } else if (cause instanceof RuntimeException) {
                throw (RuntimeException)cause;
            } else if (cause instanceof Error) {
                throw (Error)cause;
            } else {
                // Checked exceptions other than FoxitException are wrapped, because this method
                // only declares FoxitException.
                throw new UncheckedExecutionException(cause);
            }
        } catch (InterruptedException e) {
            // An interrupted wait surfaces as an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Either runs a ListenableFutureTask if Thread.currentThread() is the Foxit thread, or posts it
     * on the Foxit thread.
     */
    public static <V> void runOrPost(ListenableFutureTask<V> task) {
        if (Thread.currentThread().equals(sThread)) {
            // On the Foxit thread the task runs synchronously, so its future is already done when
            // this returns.
            task.run();
        } else {
            postDirectly(task);
        }
    }

    /**
     * <p>Wraps a Callable in a ListenableFutureTask and forwards it to runOrPost.</p>
     *
     * @return the ListenableFuture wrapping the Callable so that clients can
     *     receive the Callable's result.
     */
    public static <V> ListenableFuture<V> runOrPost(Callable<V> callable) {
        ListenableFutureTask<V> task = ListenableFutureTask.create(callable);
        runOrPost(task);
        return task;
    }

    /**
     * <p>Wraps a FoxitTask as a Callable and forwards it to runOrPost.</p>
     *
     * @return the ListenableFuture wrapping the Callable so that clients can
     *     receive the Callable's result.
     */
    public static <V> ListenableFuture<V> runOrPost(FoxitTask<V> task) {
        return runOrPost(toCallable(task));
    }

    /**
     * Returns a LazyListenableFuture whose deferred task, once run, runs or posts the FoxitTask
     * on the Foxit thread; the returned future yields the FoxitTask's result.
     */
    public static <V> LazyListenableFuture<V> runOrPostLazily(final FoxitTask<V> task) {
        // Nothing is posted until deferred itself is run. Running it yields the inner future from
        // runOrPost.
        ListenableFutureTask<ListenableFuture<V>> deferred =
            ListenableFutureTask.create(new Callable<ListenableFuture<V>>() {
                public ListenableFuture<V> call() {
                    return runOrPost(task);
                }
            });
        // dereference flattens the future-of-future, so the result completes with the FoxitTask's
        // value or failure.
        ListenableFuture<V> derefed = Futures.dereference(deferred);
        return new LazyListenableFuture<V>(deferred, derefed);
    }

}
