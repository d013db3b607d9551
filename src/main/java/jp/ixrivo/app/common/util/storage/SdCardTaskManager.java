/*
 * Serializes SD card mount and unmount handling through a three-state machine and a single-thread
 * executor. Events call onMounted or onUnmounted. When idle these start a task at once; otherwise
 * they only set or clear pending flags. Each task's completion callback calls nextTaskState, which
 * runs the pending task of the opposite kind or returns to IDLE and queues the finished callback.
 */
package jp.ixrivo.app.common.util.storage;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.common.util.AsyncRunnable;
import jp.ixrivo.app.common.util.SimpleCallback;

import timber.log.Timber;

class SdCardTaskManager {

    /**
     * MOUNTED and UNMOUNTED mean a task of that kind is running.
     */
    private TaskState mState = TaskState.IDLE;

    private boolean mHasPendingMountTask; // 次に実行する予定のマウントタスクがあるか
    private boolean mHasPendingUnmountTask; // 次に実行する予定のアンマウントタスクがあるか

    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private final Callback mCallback;


    interface Callback {
        // マウント時のタスク処理を実装する。終了時に completion コールバックを呼び出す
        void handleSdCardMounted(@NonNull SimpleCallback completion);
        // アンマウント時のタスク処理を実装する。終了時に completion コールバックを呼び出す
        void handleSdCardUnmounted(@NonNull SimpleCallback completion);
        // マウントまたはアンマウントタスクの全てが終了したことを通知する
        void onSdCardTaskFinished();
    }

    SdCardTaskManager(@NonNull Callback callback) {
        mCallback = callback;
    }

    /**
     * 状態遷移を行い、新しい状態に対応するタスクを開始する。
     *
     * @param newState 新しい状態
     */
    private void setTaskState(TaskState newState) {
        Timber.v("%s -> %s", mState, newState);
        mState = newState;
        switch (mState) {
            case IDLE:
                mHasPendingUnmountTask = mHasPendingMountTask = false;
                onSdCardTaskFinished();
                break;
            case MOUNTED:
                mHasPendingMountTask = false;
                startMountedTask();
                break;
            case UNMOUNTED:
                mHasPendingUnmountTask = false;
                startUnmountedTask();
                break;
        }
    }

    public void onMounted() {
        Timber.d("[%s] called.", mState);
        switch (mState) {
            case IDLE:
                setTaskState(TaskState.MOUNTED);
                break;
            case MOUNTED:
                // A repeated mount during a mount task is dropped. It is kept only when an unmount
                // is already queued after the current task, so the last event decides the final
                // state.
                if (mHasPendingUnmountTask) {
                    // アンマウントタスクが保留中の場合、その後のマウントタスクも保留する
                    mHasPendingMountTask = true;
                }
                break;
            case UNMOUNTED:
                mHasPendingMountTask = true;
                break;
        }
    }

    public void onUnmounted() {
        Timber.d("[%s] called.", mState);
        switch (mState) {
            case IDLE:
                setTaskState(TaskState.UNMOUNTED);
                break;
            case MOUNTED:
                // An unmount that arrives during a mount task is queued to run next.
                mHasPendingUnmountTask = true;
                // 保留中のマウントタスクは取り消す
                mHasPendingMountTask = false;
                break;
            case UNMOUNTED:
                // 保留中のマウントタスクは取り消す
                mHasPendingMountTask = false;
                break;
        }
    }


    /**
     * タスクの終了後、保留中のタスクに応じて次の状態へ遷移する。
     *
     */
    private void nextTaskState() {
        Timber.v("[%s] called.", mState);
        // Trace: a mount starts a MOUNTED task, and an unmount followed by a mount during it
        // leaves both flags set. On completion the unmount runs, then the mount, and then the
        // state returns to IDLE.
        switch (mState) {
            case IDLE:
                break;
            case MOUNTED:
                if (mHasPendingUnmountTask) {
                    setTaskState(TaskState.UNMOUNTED);
                    return;
                }
                break;
            case UNMOUNTED:
                if (mHasPendingMountTask) {
                    setTaskState(TaskState.MOUNTED);
                    return;
                }
                break;
        }
        // No pending work of the opposite kind remains, so both flags are cleared and completion
        // is reported.
        setTaskState(TaskState.IDLE);
    }

    private void startMountedTask() {
        Timber.v("[%s] called.", mState);
        mExecutorService.execute(new AsyncRunnable() {
            @Override
            public void runAsync() {
                mCallback.handleSdCardMounted(() -> {
                    // The state moves on only inside the completion callback, so it waits until
                    // the handler signals that it has finished.
                    nextTaskState();
                    done();
                });
            }
        });
    }

    private void startUnmountedTask() {
        Timber.v("[%s] called.", mState);
        mExecutorService.execute(new AsyncRunnable() {
            @Override
            public void runAsync() {
                mCallback.handleSdCardUnmounted(() -> {
                    nextTaskState();
                    done();
                });
            }
        });
    }


    private void onSdCardTaskFinished() {
        Timber.v("[%s] called.", mState);

        // Queued on the same executor, so it runs after any task already submitted.
        mExecutorService.execute(mCallback::onSdCardTaskFinished);
    }



    private enum TaskState {IDLE, MOUNTED, UNMOUNTED}


}
