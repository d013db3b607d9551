/*
 * Runs submitted requests on a pool of worker threads so that at most one task per task ID sits in
 * the executor at a time. post() either starts a new task for an ID or, when one is already queued
 * or running, asks the RequestConflictHandler to attach the request to that task, hold it in a
 * per-ID pending queue, or reject it. The executor hooks record each start time and, after each
 * run, promote the next pending task for the same ID before sending the finished notification. All
 * three maps are shared state guarded by mLock, which both callers and worker threads take.
 */
package jp.ixrivo.app.common.util.task;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jp.ixrivo.app.common.util.CollectionUtility;

import timber.log.Timber;

/**
 * タスクマネージャ。
 *
 * @param <V> 処理の戻り値
 */
public class TaskManager<V> {
    // CPUコア数をスレッド数とする。
    private static final int MAX_THREAD_CNT = Runtime.getRuntime().availableProcessors();

    /**
     * Guards the three maps below. Java monitors are reentrant, so nested synchronized blocks on
     * it (cancelAll into cancel, afterExecute into executePendingTask into pollPendingTaskQueue)
     * do not deadlock.
     */
    final Object mLock = new Object();

    /**
     * Holds the task that owns each ID while it waits in the executor queue or runs; post() treats
     * any entry here as a conflict. An entry is removed only when afterExecute finds no pending
     * task to take its place.
     */
    private final Map<String, Task<V>> mExecutingTaskMap = new HashMap<>();
    /**
     * Pending tasks are never handed to the executor until executePendingTask promotes them, so
     * cancel() can drop them just by removing this entry.
     */
    private final Map<String, Queue<Task<V>>> mPendingTaskQueueMap = new HashMap<>();
    /**
     * Wall-clock start time per ID, written in beforeExecute and read by createTask; entries are
     * overwritten but never removed.
     */
    private final Map<String, Long> mLastTaskExecutionTimeMap = new HashMap<>();

    private final String mName;
    private final long mMinInterval;
    private final InnerThreadPoolExecutor mExecutorService;
    private final RequestConflictHandler<V> mRequestConflictHandler;

    /**
     * コンストラクタ。
     *
     * @param name TaskManagerの名称
     * @param minInterval 同一IDの{@link Task}を連続実行する場合に、許容される最小間隔（ミリ秒）
     * @param requestConflictHandler {@link TaskRequest}が同一状態の{@link Task}に競合した場合のハンドラ
     */
    public TaskManager(String name, long minInterval, RequestConflictHandler<V> requestConflictHandler) {
        super();
        mName = name;
        mMinInterval = minInterval;
        mExecutorService = new InnerThreadPoolExecutor(mName);
        mRequestConflictHandler = requestConflictHandler;
    }

    /**
     * コンストラクタ。
     *
     * @param name TaskManagerの名称
     * @param minInterval 同一IDの{@link Task}を連続実行する場合に、許容される最小間隔（ミリ秒）
     *
     * @see {@link #TaskManager(String, long, RequestConflictHandler)}
     */
    public TaskManager(String name, long minInterval) {
        this(name, minInterval, new SinglePendingPolicy<V>());
    }

    /**
     * コンストラクタ。
     *
     * @param name TaskManagerの名称
     */
    public TaskManager(String name) {
        this(name, 0);
    }

    /**
     * コンストラクタ。
     *
     * @param name TaskManagerの名称
     * @param requestConflictHandler {@link TaskRequest}が同一状態の{@link Task}に競合した場合のハンドラ
     */
    public TaskManager(String name, RequestConflictHandler<V> requestConflictHandler) {
        this(name, 0, requestConflictHandler);
    }

    /**
     * 指定されたIDの待機Task(FIFO)を取得する。
     *
     * @param taskId 待機Taskを取得する対象のTask ID
     *
     * @return 指定されたIDの待機Task(FIFO)
     */
    private Queue<Task<V>> getPendingTaskQueue(String taskId) {
        // Creates and registers an empty queue when none exists, so the caller can offer into the
        // returned queue and the map sees the addition.
        synchronized (mLock) {
            Queue<Task<V>> taskQueue = mPendingTaskQueueMap.get(taskId);
            if (taskQueue == null) {
                taskQueue = new LinkedList<>();
                mPendingTaskQueueMap.put(taskId, taskQueue);
            }
            return taskQueue;
        }
    }

    /**
     * 指定されたIDの待機Taskを取り出す。（取得後、キューからは削除）
     *
     * @param taskId 待機Taskを取り出す対象のTask ID
     *
     * @return 指定されたIDの待機Task
     */
    private Task<V> pollPendingTaskQueue(String taskId) {
        synchronized (mLock) {
            Queue<Task<V>> taskQueue = mPendingTaskQueueMap.get(taskId);
            Task<V> task = null;
            if (taskQueue != null) {
                task = taskQueue.poll();
                // Dropping an emptied queue lets a later post for the ID find no stale entry.
                if (taskQueue.isEmpty()) {
                    mPendingTaskQueueMap.remove(taskId);
                }
            }
            return task;
        }
    }

    /**
     * 指定された{@link TaskRequest}を基に{@link Task}を生成し、返す。
     *
     * @param request {@link Task}の元となる{@link TaskRequest}
     *
     * @return 指定された{@link TaskRequest}を基に生成された{@link Task}
     */
    private Task<V> createTask(TaskRequest<V> request) {
        final String taskId = request.mTaskId;
        long earliestStartTime = 0;
        // The time comes from the last start, not the last finish. Example: last start at 10,000
        // ms with mMinInterval 500 gives an earliest start of 10,500; with mMinInterval 0 or no
        // earlier run, 0 is passed.
        Long lastExecutionTime = mLastTaskExecutionTimeMap.get(taskId);
        if (lastExecutionTime != null && mMinInterval > 0) {
            // 最小間隔を考慮し、最早実行時刻を決定する。
            earliestStartTime = lastExecutionTime + mMinInterval;
        }
        return new Task<>(this, request, earliestStartTime);
    }

    /**
     * {@link TaskRequest}を投函する。
     * ここで投函された{@link Task}は、プールされているスレッドに基づいて順番に実行されていく。
     *
     * @param request 実行したいリクエスト
     *
     * @return 競合により却下された場合はfalse
     */
    public boolean post(TaskRequest<V> request) {
        final String taskId = request.mTaskId;
        synchronized (mLock) {
            Task<V> executingTask = mExecutingTaskMap.get(taskId);
            if (executingTask != null) {
                // The handler's return value is only checked for null; a non-null task means it
                // has already placed the request, so nothing is submitted here.
                executingTask = mRequestConflictHandler.onRequestConflict(this, executingTask, request);
                if (executingTask == null) {
                    // The rejection is reported through the request's own onFinished callback, not
                    // thrown to the caller.
                    final Exception e = new RejectedExecutionException("Request conflicted.");
                    request.onFinished(null, e);
                    return false;
                }
            } else {
                executingTask = createTask(request);
                // The map entry and the submission happen under the same lock, so beforeExecute,
                // which also takes mLock, cannot run before the entry exists.
                mExecutingTaskMap.put(taskId, executingTask);
                mExecutorService.execute(executingTask);
                Timber.v("[%s] post(): Task requested: %s", this, executingTask);
            }
        }
        return true;
    }

    /**
     * 実行中または待機中の{@link Task}について、キャンセルを試みる。
     *
     * <table>
     *     <tr>
     *         <td></td>
     *         <td>{@link Task}が実行中の場合</td>
     *         <td>{@link Task}に対するリクエストが待ち行列にある場合</td>
     *     </tr>
     *     <tr>
     *         <td>mayInterruptIfRunning が true の場合</td>
     *         <td>{@link Task#cancel(boolean)}にtrueが渡される</td>
     *         <td>{@link TaskRequest#onFinished(Object, Exception)}には{@link CancellationException}が渡されて処理結果が返る。</td>
     *     </tr>
     *     <tr>
     *         <td>mayInterruptIfRunning が false の場合</td>
     *         <td>{@link Task#cancel(boolean)}にはfalseが渡される</td>
     *         <td>{@link TaskRequest#onFinished(Object, Exception)}には{@link CancellationException}が渡されて処理結果が返る。</td>
     *     </tr>
     * </table>
     *
     * @param taskId 処理IDを指定
     * @param mayInterruptIfRunning 実行中のスレッドへのキャンセル要求を許可するかどうか。キャンセルを許可する場合にtrue。
     *
     * @return   キャンセルできた場合など、{@link Task}に対するキャンセル処理が実行できた場合にtrue。
     *           既に{@link TaskRequest}の処理が完了していた場合など、キャンセルが行われなかった場合はfalse。
     *
     * @see {@link Task#cancel(boolean)}
     */
    public boolean cancel(String taskId, boolean mayInterruptIfRunning) {
        Timber.d("[%s] cancel('%s', %s)", this, taskId, mayInterruptIfRunning);
        boolean result = false;
        synchronized (mLock) {
            // 実行中に対するキャンセルを試みる。
            Task<V> task = mExecutingTaskMap.get(taskId);
            if (task != null) {
                // The result reflects the running task's cancel and is overwritten to true below
                // if pending work was dropped.
                result = task.cancel(mayInterruptIfRunning);
            }

            // Pending状態のTaskに対する処理。
            Queue<Task<V>> pendingTaskQueue = mPendingTaskQueueMap.remove(taskId);
            if (!CollectionUtility.isEmpty(pendingTaskQueue)) {
                for (Task<V> pendingTask : pendingTaskQueue) {
                    pendingTask.notifyFinished(null, new CancellationException());
                }
                result = true;
            }
        }
        Timber.d("[%s] cancel() -> %s", this, result);
        return result;
    }

    /**
     * すべての{@link Task}に対して、キャンセルを試みる。
     * mayInterruptIfRunningがtrueである場合、各{@link Task}に対して{@link Thread#interrupt()}の処理を試みる。
     *
     * @param mayInterruptIfRunning 各{@link Task}に対して{@link #cancel(String, boolean)}のmayInterruptIfRunningパラメータに渡す値。
     *
     * @see {@link #cancel(String, boolean)}
     */
    public void cancelAll(boolean mayInterruptIfRunning) {
        Timber.d("[%s] cancelAll(%s) start.", this, mayInterruptIfRunning);
        synchronized (mLock) {
            // Only IDs with an executing entry are visited; a pending queue is reached through
            // cancel() for the same ID.
            for (String taskId : mExecutingTaskMap.keySet()) {
                cancel(taskId, mayInterruptIfRunning);
            }
        }
        Timber.d("[%s] cancelAll() end.", this);
    }

    /**
     * 指定されたIDの待機Taskを実行する。
     *
     * @param taskId 実行するTask ID
     *
     * @see {@link #pollPendingTaskQueue(String)}
     */
    private void executePendingTask(String taskId) {
        synchronized (mLock) {
            // A promoted task replaces the finished one in the executing map; if none waits, the
            // entry is removed so the next post() creates a fresh task.
            Task<V> pendingTask = pollPendingTaskQueue(taskId);
            if (pendingTask != null) {
                mExecutingTaskMap.put(taskId, pendingTask);
                mExecutorService.execute(pendingTask);
                Timber.d("[%s] executePendingTask(): Pending task requested: %s", this, pendingTask);
            } else {
                mExecutingTaskMap.remove(taskId);
            }
        }
    }

    /**
     * 優先順位が変更された場合の処理。
     * 指定されたTaskが実行待ちの場合、優先順位にも基づき実行順が繰り上がる。
     * <p>
     * すでに実行開始されている場合は何もしない。
     */
    public void onPriorityChanged(Task task) {
        synchronized (mLock) {
            // Removing and re-offering makes the priority queue place the task by its current
            // ordering; a task already taken by a worker is left alone.
            mExecutorService.reExecute(task);
        }
    }

    private class InnerThreadPoolExecutor extends ThreadPoolExecutor {
        private static final long KEEP_ALIVE_SEC = 60L;

        InnerThreadPoolExecutor(String name) {
            // Core and maximum sizes are equal and the PriorityBlockingQueue is unbounded, so the
            // pool never exceeds the CPU count and extra tasks wait in the queue ordered by their
            // natural ordering.
            super(
                MAX_THREAD_CNT,
                MAX_THREAD_CNT,
                KEEP_ALIVE_SEC,
                TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    private final AtomicInteger mThreadNum = new AtomicInteger(1);
                    @Override
                    public Thread newThread(Runnable runnable) {
                        // Threads are named "<name>-thread-1", "<name>-thread-2", and so on.
                        return new Thread(runnable, name + "-thread-" + mThreadNum.getAndIncrement());
                    }
                }
            );

            // Lets even core threads exit after 60 idle seconds.
            allowCoreThreadTimeOut(true);
        }

        /**
         * 実行待ちキューにあるタスクを一度取り除き、再度投入する。
         * @param task 再投入したいタスク。実行待ちキューに無い場合は何もしない。
         */
        public void reExecute(Task task) {
            // remove() returns false once a worker has taken the task, which keeps a started task
            // from being submitted a second time.
            if (getQueue().remove(task)) {
                super.execute(task);
            }
        }

        @Override
        public void execute(Runnable command) {
            super.execute(command);
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            Task task = (Task) r;
            if (task == null) {
                Timber.d("beforeExecute Runnable is null.");
                return;
            }

            // Taking mLock keeps the start notification and the timestamp consistent with post()
            // and the conflict policies, which inspect the task state under the same lock.
            synchronized (mLock) {
                // 実行開始をTaskに通知
                task.notifyStarted();

                // Task実行時刻の記録。
                mLastTaskExecutionTimeMap.put(task.mId, System.currentTimeMillis());
            }

            Timber.v("[%s:%s] TASK START", TaskManager.this, task.mId);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            Task task = (Task) r;
            if (task == null) {
                Timber.d("afterExecute Runnable is null.");
                return;
            }

            V result = null;
            Exception exception = null;
            try {
                // get() returns at once here because the task has already run on this thread.
                result = (V) task.get();
                Timber.v("[%s:%s] TASK DONE: result=%s", TaskManager.this, task.mId, result);
            } catch (ExecutionException ee) {
                exception = ee;
                // The cause is unwrapped only when it is an Exception; an Error cause leaves the
                // ExecutionException itself as the reported exception.
                if (ee.getCause() instanceof Exception) {
                    exception = (Exception) ee.getCause();
                }
                Timber.d("[%s:%s] TASK DONE: exception=%s", TaskManager.this, task.mId, exception);
            } catch (Exception e) {
                exception = e;
                Timber.d("[%s:%s] TASK DONE: exception=%s", TaskManager.this, task.mId, exception);
            }

            synchronized (mLock) {
                // 待機中Taskの実行。
                executePendingTask(task.mId);
            }

            task.notifyFinished(result, exception);
        }
    }

    @Override
    public String toString() {
        return mName;
    }

    public interface RequestConflictHandler<V> {
        /**
         * 同一Task IDの{@link Task}が実行中に新たに{@link TaskRequest}が来た場合に呼ばれる。
         *
         * @param taskManager
         * @param task {@link TaskRequest#mTaskId}に対して既に実行中のタスク
         * @param request 新たにリクエストされたリクエスト
         *
         * @return 実行が予約された{@link Task}
         */
        Task<V> onRequestConflict(TaskManager<V> taskManager, Task<V> task, TaskRequest<V> request);
    }

    /**
     * 先発タスクが終わる前にタスクを流すと、後発リクエストは先発タスクに追加され、その完了を待つ実行方針。
     */
    public static class WaitPolicy<V> implements RequestConflictHandler<V> {
        @Override
        public Task<V> onRequestConflict(TaskManager<V> taskManager, Task<V> task, TaskRequest<V> request) {
            // A cancelled task cannot carry the request; it waits as one pending task instead.
            if (task.isCancelled()) {
                // Delegating to a fresh SinglePendingPolicy queues the request behind the
                // cancelled task instead of attaching it.
                return new SinglePendingPolicy<V>().onRequestConflict(taskManager, task, request);
            }
            // 実行中のTaskに対するTaskRequestを追加。
            task.addRequest(request);
            Timber.d("[%s] onRequestConflict(): Already executing. Wait until done. ('%s')", taskManager, task.mId);
            return task;
        }
    }

    /**
     * 待機実行方針。<br />
     * 先発タスクが終わる前にタスクを流すと、後発分は終わるまで待機し、終了後実行される。
     *
     * @param <V> 戻り値の型
     */
    public abstract static class PendingPolicy<V> extends WaitPolicy<V> {
        @Override
        public Task<V> onRequestConflict(TaskManager<V> taskManager, Task<V> executingTask, TaskRequest<V> newRequest) {
            // A task that is queued, not started and not cancelled can still absorb the request.
            // Any other cannot, so the request waits for the next run.
            if (!executingTask.isStarted() && !executingTask.isCancelled()) {
                // まだ実行が始まっていないので、このタスクに同時に詰める。
                return super.onRequestConflict(taskManager, executingTask, newRequest);
            }

            // 待機中リクエストに同一IDのものが無ければ待機中リクエストに登録。
            final String taskId = newRequest.mTaskId;
            // Example: with task A running for "x", request r2 finds this queue empty and gets new
            // pending task P; r3 then finds P and goes to onPendingRequestConflict.
            final Queue<Task<V>> pendingTaskQueue = taskManager.getPendingTaskQueue(taskId);
            final Task<V> task = pendingTaskQueue.peek();
            if (task != null) {
                // 既に待機中のTaskがある場合の処理はサブクラスに委ねる。
                return onPendingRequestConflict(taskManager, executingTask, task, newRequest);
            }

            // 後発のタスクは待機キューに入れておき、完了時に処理する。
            Task<V> pendingTask = taskManager.createTask(newRequest);
            pendingTaskQueue.offer(pendingTask);
            Timber.d("[%s] onRequestConflict(): Pended until executing task done. ('%s')", taskManager, executingTask.mId);
            return pendingTask;
        }

        protected abstract Task<V> onPendingRequestConflict(TaskManager<V> taskManager, Task<V> executingTask, Task<V> pendingTask, TaskRequest<V> newRequest);
    }

    /**
     * 単一待機実行方針。<br />
     * 先発タスクが終わる前にタスクを流すと、後発分は１つの{@link Task}にまとめられる。<br />
     * 先発タスク終了後、まとめられた後発タスクが実行される。
     *
     * @param <V> 戻り値の型
     */
    public static class SinglePendingPolicy<V> extends PendingPolicy<V> {
        @Override
        protected Task<V> onPendingRequestConflict(TaskManager<V> taskManager, Task<V> executingTask, Task<V> pendingTask, TaskRequest<V> newRequest) {
            // 後発のリクエストも同じタスクに追加する。
            pendingTask.addRequest(newRequest);
            Timber.d("[%s] onPendingRequestConflict(): Pended until executing task done. ('%s', pendingSize=%d)", taskManager, executingTask.mId, pendingTask.mRequestList.size());
            return pendingTask;
        }
    }
}
