/*
 * Describes one unit of work for TaskManager: an ID that groups conflicting requests, a priority,
 * and an immediate flag. Its Future methods all delegate to a parent Task, which must be set
 * through setParentTask before cancel, get, getResult or setResult are used. getResult unwraps
 * execution failures into the original exception, and onFinished is the hook called when the
 * request ends.
 */
package jp.ixrivo.app.common.util.task;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

/**
 * Task実行リクエストを表すクラス。
 * 返却値を含むため、リクエスト元ではクラスを継承している。
 *
 * @param <V> {@link #call()}の戻り値の型。
 */
public abstract class TaskRequest<V> implements Callable<V>, Future<V> {
    /**
     * The constructors store the priority as given, without clamping it to this range.
     */
    public static final int MAX_PRIORITY = 100;
    public static final int NORM_PRIORITY = 50;
    public static final int MIN_PRIORITY = 1;

    protected final String mTaskId;
    protected final int mPriority;

    private Task<V> mParentTask;
    private boolean mImmediate;

    public TaskRequest() {
        // Requests created without an ID all share the ID "main" and therefore conflict with one
        // another.
        this("main");
    }

    public TaskRequest(final String taskId) {
        this(taskId, NORM_PRIORITY);
    }

    public TaskRequest(String taskId, int priority) {
        mTaskId = taskId;
        mPriority = priority;
    }

    /**
     * このTaskRequestを最優先で実行することが要求されているかどうかを返す。
     * @return 最優先で実行する場合はtrue
     */
    public boolean isImmediate() {
        return mImmediate;
    }

    /**
     * このTaskRequestを最優先で実行することを要求する。
     * @param immediate リクエストする場合はtrue
     * @return このTaskRequest
     */
    public TaskRequest<V> setImmediate(boolean immediate) {
        mImmediate = immediate;
        return this;
    }

    void setParentTask(Task<V> task) {
        mParentTask = task;
    }

    private void assertParentTask() {
        if (mParentTask == null) {
            throw new IllegalStateException("mParentTask not set: " + this);
        }
    }

    @Override
    public boolean isCancelled() {
        // The field is read once so the null check and the call use the same task.
        Task<V> parentTask = mParentTask;
        // Returns false before a parent task is assigned instead of throwing.
        return parentTask != null && parentTask.isCancelled();
    }

    @Override
    public boolean isDone() {
        Task<V> parentTask = mParentTask;
        return parentTask != null && parentTask.isDone();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Without a parent this throws IllegalStateException rather than returning false.
        assertParentTask();
        return mParentTask.cancel(mayInterruptIfRunning);
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        assertParentTask();
        return mParentTask.get();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        assertParentTask();
        return mParentTask.get(timeout, unit);
    }

    /** {@link #get()}で結果を待ち、{@link ExecutionException}の場合は原因となった例外をスローする。 */
    public V getResult() throws Exception {
        Timber.v("[%s] start", mTaskId);
        assertParentTask();
        V result = null;
        Exception exception = null;
        // Example: a call() that throws IOException surfaces here as an ExecutionException and is
        // rethrown as that IOException; an Error cause leaves the ExecutionException itself to be
        // thrown.
        try {
            result = get();
        } catch (ExecutionException ee) {
            if (ee.getCause() instanceof Exception) {
                exception = (Exception) ee.getCause();
            } else {
                exception = ee;
            }
        } catch (Exception e) {
            exception = e;
        }

        if (exception != null) {
            Timber.d("[%s] end: throw exception: %s", mTaskId, exception);
            throw exception;
        }

        Timber.v("[%s] end", mTaskId);
        return result;
    }

    /**
     * 親Taskに実行結果または例外を設定する。
     *
     * @param result 実行結果
     * @param exception 発生した例外
     */
    public void setResult(V result, Exception exception) {
        Timber.v("[%s] called.", mTaskId);
        assertParentTask();
        // A non-null exception takes precedence, and the result is then ignored.
        if (exception != null) {
            mParentTask.setException(exception);
        } else {
            mParentTask.set(result);
        }
    }

    /**
     * 実行が終了した時に実行される処理。
     * <dl>
     *     <li>正常終了の場合<dd>result: 処理結果、exception：null
     *     <li>キャンセルされた場合<dd>result: null、exception：{@link java.util.concurrent.CancellationException}
     *     <li>例外が発生した場合<dd>result: null、exception：発生した例外
     * </dl>
     *
     * @param result 実行結果
     * @param exception 発生した例外
     *
     * @see {@link Task}
     * @see Task#notifyFinished(Object, Exception)
     */
    public void onFinished(V result, Exception exception) { }

    @Override
    public String toString() {
        return "TaskRequest{" +
                "'" + mTaskId + '\'' +
                (mImmediate ? " immediate " : " ") + mPriority +
                '}';
    }
}
