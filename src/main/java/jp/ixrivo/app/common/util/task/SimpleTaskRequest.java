/*
 * A request with no result: call() runs run() and returns null, so the value is always Void.
 */
package jp.ixrivo.app.common.util.task;

/**
 * 戻り値の無いリクエスト
 */
@SuppressWarnings("WeakerAccess")
public abstract class SimpleTaskRequest extends TaskRequest<Void> implements Runnable {
    public SimpleTaskRequest() {
        super();
    }

    public SimpleTaskRequest(String aId) {
        super(aId);
    }

    @Override
    public final Void call() throws Exception {
        run();
        return null;
    }
}
