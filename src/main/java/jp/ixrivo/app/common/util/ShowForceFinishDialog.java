/*
 * A lazily created singleton that forwards a forced-finish request to an adapter and may then
 * block the calling thread. initialize must be called before showForceFinishDialog, which
 * otherwise throws IllegalStateException. When the activity stack is not empty, the caller waits
 * on this object's monitor until another thread calls notify on the same instance.
 */
package jp.ixrivo.app.common.util;

import timber.log.Timber;

/**
 * 強制終了ダイアログ表示クラス<br>
 * 各要素からの呼び出しのために、singletonとする<br>
 */
public class ShowForceFinishDialog {
    private static ShowForceFinishDialog sInstance;

    /**
     * ActivityとApp層の処理への橋渡しをするためのインターフェース<br>
     */
    public interface ShowForceFinishDialogAppAdapter {
        void showForceFinishDialog(String message, boolean stopDownload);
        void showForceFinishDialog(int errorCode, boolean stopDownload);
    }

    private ShowForceFinishDialogAppAdapter mShowForceFinishDialog;

    /**
     * 強制終了ダイアログ表示クラス。
     * シングルトン向けメソッド。<br>
     */
    public static synchronized ShowForceFinishDialog getInstance() {
        if (sInstance == null) {
            sInstance = new ShowForceFinishDialog();
        }
        return sInstance;
    }

    /**
     * View層にアンカーとなるActivityがある時に呼び出して下さい<br>
     */
    public void initialize(ShowForceFinishDialogAppAdapter adapter) {
        mShowForceFinishDialog = adapter;
    }

    /**
     * 強制終了ダイアログを出す<br>
     * Activityが存在する場合は、notifyされるまで待機する<br>
     */
    public void showForceFinishDialog(String message) {
        if (mShowForceFinishDialog == null) {
            throw new IllegalStateException("showForceFinishDialog is null");
        }
        mShowForceFinishDialog.showForceFinishDialog(message, false);

        // The method waits only when at least one activity is on the stack. With an empty stack it
        // returns right after the adapter call.
        if (!ActivityLifecycleUtility.getInstance().getActivityStack().isEmpty()) {
            synchronized (this) {
                try {
                    // An interrupt ends the wait with an IllegalStateException that wraps the
                    // InterruptedException.
                    this.wait();
                } catch (InterruptedException ex) {
                    Timber.d(ex, "Interrupted.");
                    throw new IllegalStateException("Interrupted.", ex);
                }
            }
        }
    }
}
