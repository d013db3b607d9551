/*
 * Callback that receives a single boolean when an operation finishes.
 */
package jp.ixrivo.app.common.util;

public interface BooleanCallback {
    void onFinished(boolean value);
}
