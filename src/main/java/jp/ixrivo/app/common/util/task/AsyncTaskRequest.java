/*
 * A request whose run() only starts the work; the result or exception arrives later through
 * setResult or setException, and call() then returns what get() yields.
 */
package jp.ixrivo.app.common.util.task;

/**
 * 呼び出し元で自由なタイミングでの結果設定が可能なリクエスト
 */
@SuppressWarnings("WeakerAccess")
public abstract class AsyncTaskRequest<V> extends TaskRequest<V> implements Runnable {
    public AsyncTaskRequest() {
        super();
    }

    public AsyncTaskRequest(String aId) {
        super(aId);
    }

    public AsyncTaskRequest(String aId, int aPriority) {
        super(aId, aPriority);
    }

    @Override
    public final V call() throws Exception {
        run();
        return get();
    }

    /**
     * Both setters feed setResult(value, exception), leaving the unused side null.
     */
    public void setResult(V aValue) {
        setResult(aValue, null);
    }

    public void setException(Exception aE) {
        setResult(null, aE);
    }
}
