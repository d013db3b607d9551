/*
 * Completion callbacks, one for blocking viewer tasks and one for non-blocking ones.
 */
package jp.welvimex.android.mars.core;

interface ViewerBlockingTaskListener {
    void onFinishBlockingTask();
    void onFinishNonBlockingTask();
}
