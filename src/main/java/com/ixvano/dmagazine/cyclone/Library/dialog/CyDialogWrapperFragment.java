/*
 * Dialog fragment that builds and hosts the AlertDialog described by a
 * CyAlertDialogWrapper.Builder, which newInstance must receive. onCreateDialog builds the dialog,
 * restyles its list and buttons when it is shown, runs the caller's show listener and refreshes
 * the app lock dialog. onCancel and onDismiss forward to the builder's listeners. A fragment
 * without a builder, as when the framework recreates it through its no-argument constructor, is
 * torn down: it returns a placeholder dialog and dismisses itself shortly afterwards.
 */
package com.ixvano.dmagazine.cyclone.Library.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.util.BaseDialogFragment;
import jp.ixrivo.app.core.identity.applock.AppLockManager;

public class CyDialogWrapperFragment extends BaseDialogFragment {
    /**
     * This field is not saved in the instance state, so it is null after the framework recreates
     * the fragment.
     */
    private CyAlertDialogWrapper.Builder mDialogBuilder;

    public static CyDialogWrapperFragment newInstance(CyAlertDialogWrapper.Builder alertDialogBuilder) {
        CyDialogWrapperFragment dialogWrapperFragment = new CyDialogWrapperFragment();
        dialogWrapperFragment.setDialogBuilder(alertDialogBuilder);
        return dialogWrapperFragment;
    }

    void setDialogBuilder(CyAlertDialogWrapper.Builder alertDialogBuilder) {
        mDialogBuilder = alertDialogBuilder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog returnDialog = null;

        if (null == mDialogBuilder) {
            super.setShowsDialog(false);
            dismiss();
        } else {
            returnDialog = mDialogBuilder.createDialog();
            // This listener replaces any show listener on the built dialog, so the caller's
            // listener, kept on the builder, is called from inside it.
            returnDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    final AlertDialog dlg = (AlertDialog) dialog;

                    ListView list = dlg.getListView();
                    if (list != null) {
                        list.setPadding(0, 0, 0, 0);
                    }

                    Button positive = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                    if (positive != null) {
                        // The text size is set in pixels because getDimension returns the
                        // dimension resource in pixels.
                        positive.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialogTextSizeMedium));
                        positive.setPadding(0, 0, 0, 0);
                    }

                    Button neutral = dlg.getButton(AlertDialog.BUTTON_NEUTRAL);
                    if (neutral != null) {
                        neutral.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialogTextSizeMedium));
                        neutral.setPadding(0, 0, 0, 0);
                    }

                    Button negative = dlg.getButton(AlertDialog.BUTTON_NEGATIVE);

                    if (negative != null) {
                        negative.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialogTextSizeMedium));
                        negative.setPadding(0, 0, 0, 0);
                    }

                    if (null != mDialogBuilder.mOnShowListener) {
                        mDialogBuilder.mOnShowListener.onShow(dialog);
                    }

                    String tag = mDialogBuilder.mTag;
                    // Showing any dialog other than the app lock dialog asks AppLockManager to
                    // refresh the lock dialog while the app is locked.
                    if (!"tag_app_lock_dialog".equals(tag) && AppLockManager.isAppLock()) {
                        AppLockManager.refreshAppLockDialog(true);
                    }
                }
            });
        }

        if (null == returnDialog) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // A cancelable empty dialog is returned so the framework has something to show,
                // and it is removed after 33 ms.
                returnDialog = new AlertDialog.Builder(activity).setCancelable(true).create();

                // new Handler() binds to the current thread's looper, which for onCreateDialog is
                // the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CyThreadManager.getInstance().runUIThreadDirect(true, new Runnable() {
                            @Override
                            public void run() {
                                CyDialogWrapperFragment.this.dismiss();
                            }
                        });
                    }
                }, 33L); // 33msのディレイを置く
                return returnDialog;
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CyThreadManager.getInstance().runUIThreadDirect(true, new Runnable() {
                        @Override
                        public void run() {
                            CyDialogWrapperFragment.this.dismiss();
                        }
                    });
                }
            }, 33L); // 33msのディレイを置く
            // Without an activity there is nothing to build a dialog on, so the base class
            // supplies one; the same delayed dismiss is still posted.
            returnDialog = super.onCreateDialog(savedInstanceState);
        }

        return returnDialog;

    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return super.onGetLayoutInflater(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Both listeners are skipped when the builder is missing, so the recreated-fragment path
        // does not fail here.
        if (null != mDialogBuilder && null != mDialogBuilder.mCancelListener) {
            mDialogBuilder.mCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base class handles the dismiss first, then the caller's dismiss listener runs.
        super.onDismiss(dialog);

        if (null != mDialogBuilder && null != mDialogBuilder.mDismissListener) {
            mDialogBuilder.mDismissListener.onDismiss(dialog);
        }
    }
}
