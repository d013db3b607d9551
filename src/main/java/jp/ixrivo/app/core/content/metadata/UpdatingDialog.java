package jp.ixrivo.app.core.content.metadata;

import android.app.ProgressDialog;

import androidx.fragment.app.FragmentActivity;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.util.BaseActivity;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;

import timber.log.Timber;

/**
 * プログレスダイアログのラッパー
 */
class UpdatingDialog {
    /**
     * LOCK guards the static fields, so only one dialog exists across the whole app.
     */
    private static final Object LOCK = new Object();
    private static ProgressDialog sDialog = null;
    private static FragmentActivity sActivity = null;
    private static boolean sShowPending = false;

    public static void show(FragmentActivity activity) {
        // Posted to the main thread because Android dialogs must be created and shown there, while
        // show may be called from any thread.
        synchronized (LOCK) {
            sShowPending = true;
        }
        MainHandler.post(() -> showDialog(activity));
    }

    public static void close() {
        synchronized (LOCK) {
            // Cancels a show that has not run yet. Dismisses nothing until showDialog has stored an
            // activity. The stored activity must be a BaseActivity, or the cast throws ClassCastException.
            sShowPending = false;
            if (sActivity != null) {
                ((BaseActivity) sActivity).getPausablePostHandler().post(
                        () -> {
                            // The runnable runs later on the handler's thread, so it takes the
                            // lock again.
                            synchronized (LOCK) {
                                if (sDialog != null) {
                                    sDialog.dismiss();
                                    sDialog = null;
                                }
                            }
                        }
                );
                // Cleared immediately so that a second close posts nothing more.
                sActivity = null;
            }
        }
    }

    private static void showDialog(FragmentActivity activity) {

        if (activity == null) {
            Timber.d("showDialog(): Failed to show Updating-Dialog.(activity is null)");
            return;
        }

        if (activity.isFinishing()) {
            Timber.d("showDialog(): Failed to show Updating-Dialog.(activity is finishing)");
            return;
        }

        synchronized (LOCK) {
            // Repeated show calls are ignored while a dialog exists, and a show cancelled by close is skipped.
            if (sDialog != null || !sShowPending) {
                return;
            }

            sActivity = activity;
            String strProgress = activity.getResources().getString(R.string.msg_metadata_updating);
            sDialog = CommonDialogBuilder.buildProgressDialog(activity);
            sDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            sDialog.setMessage(strProgress);
            // The user cannot dismiss it, so only close removes it.
            sDialog.setCancelable(false);
            sDialog.show();
        }
    }
}
