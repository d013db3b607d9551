/*
 * Shows one app-wide, non-cancelable spinner progress dialog with a message, and closes it; all of
 * its state is static. show and close set mIsOpen at once and post the real work to the UI thread.
 * showDialog checks the flag again, so a close that runs before the posted show leaves nothing on
 * screen.
 */
package com.ixvano.dmagazine.cyclone.Library.dialog;

import android.app.ProgressDialog;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;

public class CyUpdatingDialog {
    private static FragmentActivity sActivity;
    private static ProgressDialog sDialog = null;
    private static boolean mIsOpen = false;
    private static final Object LOCK = new Object();

    static public void show(final FragmentActivity activity, final String msg) {
        mIsOpen = true;
        CyThreadManager.getInstance().runUIThreadDirect(false, new Runnable() {
            @Override
            public void run() {
                showDialog(activity, msg);
            }
        });
    }

    static public void close() {
        mIsOpen = false;
        CyThreadManager.getInstance().runUIThreadDirect(false, new Runnable() {
            @Override
            public void run() {
                // sActivity is set only together with sDialog, so it is null when nothing is
                // showing.
                if (sActivity != null) {
                    synchronized (LOCK) {
                        if (sDialog != null) {
                            sDialog.dismiss();
                            sDialog = null;
                        }

                    } // synchronized

                    sActivity = null;
                }
            }
        });
    }

    private static void showDialog(final FragmentActivity activity, final String msg) {
        if (activity == null) {
            return;
        } else if (!mIsOpen) {
            return;

        } else if (activity.isFinishing()) {
            return;

        }

        // LOCK makes showDialog and close agree on sDialog. While one dialog is showing, a second
        // show changes nothing, not even the message.
        synchronized (CyUpdatingDialog.LOCK) {
            if (sDialog != null) {
                return;
            }

            sActivity = activity;
            sDialog = CyAlertDialogBuilder.buildProgressDialog(activity);
            sDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            sDialog.setMessage(msg);
            sDialog.setCancelable(false);
            sDialog.show();

        } // synchronized
    }
}
