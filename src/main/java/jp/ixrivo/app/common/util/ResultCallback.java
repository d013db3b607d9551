/*
 * Delivers an asynchronous result of type T together with any exception raised while producing it.
 */
package jp.ixrivo.app.common.util;

public interface ResultCallback<T> {
    void onFinished(T result, Exception exception);
}
