/*
 * Signals that an operation has completed, without passing along a result or an error.
 */
package jp.ixrivo.app.common.util;

public interface SimpleCallback {
    void onFinished();
}
