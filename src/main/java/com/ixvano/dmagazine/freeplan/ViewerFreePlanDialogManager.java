/*
 * Limits each of three free-plan dialogs to one instance at a time and hides the background of
 * progress dialogs while one is up. Each show method first resyncs its AtomicBoolean with the top
 * activity's fragment manager, then claims the flag with getAndSet(true). Only a call that flips
 * the flag from false builds and shows the dialog. The listener it installs forwards each callback
 * to the caller and, on dismissal, clears the flag and turns progress backgrounds back on. All
 * three methods synchronize on the manager, so one call's check and claim are never interleaved
 * with another's.
 */
package com.ixvano.dmagazine.freeplan;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.window.dialog.CommonProgressDialogFragment;

import timber.log.Timber;

/**
 * ビューア画面間のフリープランのダイアログを管理するクラスです。
 */
public class ViewerFreePlanDialogManager {
    /** 「通信エラーInフリープランダイアログ」(OfflineErrorInFreePlanViewerDialog)が表示されているかどうか */
    private final AtomicBoolean mIsShowingOfflineDialog;
    /** 「チケット有時のビューア終了ダイアログ」(EndViewerWhenHasTicketDialog)が表示されているかどうか */
    private final AtomicBoolean mIsShowingHasTicketDialog;
    /** 「フリープランWebビューダイアログ」(FreePlanWebViewDialog)が表示されているかどうか */
    private final AtomicBoolean mIsShowingWebViewDialog;

    /**
     * {@code ViewerFreePlanDialogManager}クラスの新たなインスタンスを構築します。
     */
    public ViewerFreePlanDialogManager() {
        // 同じダイアログは同時に1つまで表示
        mIsShowingOfflineDialog = new AtomicBoolean(false);
        // Each flag starts false, so the first call for that dialog on a new manager goes on to
        // show it.
        mIsShowingHasTicketDialog = new AtomicBoolean(false);
        mIsShowingWebViewDialog = new AtomicBoolean(false);
    }

    /**
     * 「通信エラーInフリープランダイアログ」(OfflineErrorInFreePlanViewerDialog)を表示します。
     *
     * @param eventListener ダイアログのイベントリスナー
     */
    public synchronized void showOfflineDialog(OfflineErrorInFreePlanViewerDialog.EventListener eventListener) {
        // The wrappers below call eventListener without a null check, so callers must pass a
        // non-null listener.
        Fragment dialog = ActivityLifecycleUtility.getInstance().getCurrentTopActivity()
                .getSupportFragmentManager().findFragmentByTag(OfflineErrorInFreePlanViewerDialog.OFFLINE_ERROR_IN_FREE_PLAN_VIEWER_DIALOG_TAG);
        // A flag can stay set when its dialog went away without calling onDismiss, for example
        // when show() added nothing. Re-syncing with the fragment manager keeps the flag from
        // blocking forever. Only the current top activity is searched.
        if (dialog == null) {
            // ダイアログが存在しない場合、複数のダイアログが存在しないように制御しているフラグを非表示に戻す
            mIsShowingOfflineDialog.set(false);
        }

        // getAndSet returns the previous value. For two calls in a row with the dialog still
        // attached, the first reads false and shows the dialog, and the second reads true and only
        // logs.
        if (!mIsShowingOfflineDialog.getAndSet(true)) {
            // 「通信エラーInフリープランダイアログ」のダイアログが表示されていない場合(ダイアログの同時表示無し）
            // プログレスダイアログの背景を非表示にする
            setProgressDialogBackgroundOnOff(false);
            // ダイアログを生成
            OfflineErrorInFreePlanViewerDialog offlineErrorInFreePlanViewerDialog = OfflineErrorInFreePlanViewerDialog.newInstance();
            // onRetry and onClose only forward. onDismiss also releases the flag and turns the
            // progress background back on.
            offlineErrorInFreePlanViewerDialog.setListener(new OfflineErrorInFreePlanViewerDialog.EventListener() {
                @Override
                public void onRetry() {
                    eventListener.onRetry();
                }

                @Override
                public void onClose() {
                    eventListener.onClose();
                }

                @Override
                public void onDismiss() {
                    eventListener.onDismiss();
                    // The caller's onDismiss runs before the flag is cleared.
                    mIsShowingOfflineDialog.set(false);
                    setProgressDialogBackgroundOnOff(true);
                }
            });
            // ダイアログを表示
            offlineErrorInFreePlanViewerDialog.show();

        } else {
            // すでにオフラインエラーダイアログが表示中の場合、無視する
            Timber.d("Offline dialog already showing.");
        }
    }

    /**
     * 「チケット有時のビューア終了ダイアログ」(EndViewerWhenHasTicketDialog)を表示します。
     *
     * @param ticketId      チケットID
     * @param eventListener ダイアログのイベントリスナー
     */
    public synchronized void showHasTicketDialog(int ticketId, EndViewerWhenHasTicketDialog.EventListener eventListener) {
        // Follows the same lookup and claim steps, keyed on the literal tag that
        // OfflineErrorInFreePlanViewerDialog.isShow also lists.
        Fragment dialog = ActivityLifecycleUtility.getInstance().getCurrentTopActivity()
                .getSupportFragmentManager().findFragmentByTag("END_VIEWER_WHEN_HAS_TICKET_DIALOG_TAG");
        if (dialog == null) {
            // ダイアログが存在しない場合、複数のダイアログが存在しないように制御しているフラグを非表示に戻す
            mIsShowingHasTicketDialog.set(false);
        }

        if (!mIsShowingHasTicketDialog.getAndSet(true)) {
            // 「チケット有時のビューア終了ダイアログ」のダイアログが表示されていない場合(ダイアログの同時表示無し）
            // プログレスダイアログの背景を非表示にする
            setProgressDialogBackgroundOnOff(false);
            // ダイアログを生成
            EndViewerWhenHasTicketDialog endViewerWhenHasTicketDialog = EndViewerWhenHasTicketDialog.newInstance(ticketId);
            endViewerWhenHasTicketDialog.setListener(new EndViewerWhenHasTicketDialog.EventListener() {
                @Override
                public void onOpenContent() {
                    eventListener.onOpenContent();
                }

                @Override
                public void onCloseClick() {
                    eventListener.onCloseClick();
                }

                @Override
                public void onDismiss() {
                    eventListener.onDismiss();
                    // Clears the flag only after the caller's onDismiss has run.
                    mIsShowingHasTicketDialog.set(false);
                    setProgressDialogBackgroundOnOff(true);
                }
            });
            // ダイアログを表示
            endViewerWhenHasTicketDialog.show();

        } else {
            // すでに表示中の場合、無視する
            Timber.d("Has ticket dialog already showing");
        }
    }

    /**
     * 「フリープランWebビューダイアログ」(FreePlanWebViewDialog)を表示します。
     *
     * @param url           表示するURL
     * @param eventListener ダイアログのイベントリスナー
     */
    public synchronized void showWebViewDialog(String url, FreePlanWebViewDialog.EventListener eventListener) {
        // Follows the same steps, keyed on FREE_PLAN_WEB_VIEW_DIALOG_TAG. When that dialog is
        // shown, it dismisses any offline error dialog, whose wrapper then clears
        // mIsShowingOfflineDialog.
        Fragment dialog = ActivityLifecycleUtility.getInstance().getCurrentTopActivity()
                .getSupportFragmentManager().findFragmentByTag(FreePlanWebViewDialog.FREE_PLAN_WEB_VIEW_DIALOG_TAG);
        if (dialog == null) {
            // ダイアログが存在しない場合、複数のダイアログが存在しないように制御しているフラグを非表示に戻す
            mIsShowingWebViewDialog.set(false);
        }

        if (!mIsShowingWebViewDialog.getAndSet(true)) {
            // 「フリープランダイアログ」が未表示
            setProgressDialogBackgroundOnOff(false);
            // ダイアログを生成
            FreePlanWebViewDialog freePlanWebViewDialog = new FreePlanWebViewDialog(url);
            freePlanWebViewDialog.setListener(new FreePlanWebViewDialog.EventListener() {
                @Override
                public void onOpenContent() {
                    eventListener.onOpenContent();
                }

                @Override
                public void onCloseClick() {
                    eventListener.onCloseClick();
                }

                @Override
                public void onDialogDismiss() {
                    // For this dialog the dismissal callback is onDialogDismiss, to match
                    // FreePlanWebViewDialog.EventListener, and only this callback touches the
                    // flag.
                    eventListener.onDialogDismiss();
                    mIsShowingWebViewDialog.set(false);
                    setProgressDialogBackgroundOnOff(true);
                }
            });
            // ダイアログを表示
            freePlanWebViewDialog.show();
        } else {
            // すでに(WebView)フリープランダイアログを表示中の場合、無視する
            Timber.d("WebView dialog already showing");
        }
    }

    /**
     * 表示されているProgressDialogの背景をon/offさせる。
     *
     * @param isForeground true:表示 false:非表示
     */
    private void setProgressDialogBackgroundOnOff(boolean isForeground) {
        FragmentActivity currentActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        if (currentActivity == null) {
            Timber.w("currentTopActivity is null.");
            return;
        }

        // Only fragments held directly by the top activity's fragment manager are visited, and
        // every CommonProgressDialogFragment among them is switched the same way.
        List<Fragment> fragmentList = currentActivity.getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            // Null entries in the list are skipped rather than dereferenced.
            if (fragment == null) {
                continue;
            }

            if (fragment instanceof CommonProgressDialogFragment) {
                CommonProgressDialogFragment progressDialog = (CommonProgressDialogFragment) fragment;
                if (isForeground) {
                    Timber.d("ProgressDialog background visible.");
                    progressDialog.visibleBackground();
                } else {
                    Timber.d("ProgressDialog background hide.");
                    progressDialog.hideBackground();
                }
            }
        }
    }
}
