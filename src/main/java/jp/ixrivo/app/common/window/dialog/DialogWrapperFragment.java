/*
 * DialogFragment that hosts dialogs built through AlertDialogWrapper.Builder. newInstance stores
 * the builder, and onCreateDialog has it build the real AlertDialog and installs a show listener
 * that restyles the list and buttons, runs the builder's own show listener, and then refreshes the
 * app-lock dialog. onCancel and onDismiss forward to the listeners the builder recorded. The
 * builder is held only in a field, so an instance the system recreates has none and removes
 * itself.
 */
package jp.ixrivo.app.common.window.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ListView;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.util.BaseDialogFragment;
import jp.ixrivo.app.core.identity.applock.AppLockManager;

public class DialogWrapperFragment extends BaseDialogFragment {
    /**
     * Not saved in arguments or state, so it is null in a recreated instance.
     */
    private AlertDialogWrapper.Builder mDialogBuilder;

    public static DialogWrapperFragment newInstance(AlertDialogWrapper.Builder builder) {
        DialogWrapperFragment fragment = new DialogWrapperFragment();
        fragment.setDialogBuilder(builder);
        return fragment;
    }

    void setDialogBuilder(AlertDialogWrapper.Builder builder) {
        this.mDialogBuilder = builder;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mDialogBuilder == null) {
            // ここに来ることはないはず
            super.setShowsDialog(false);
            dismiss();
            return null;
        } else {
            Dialog dialog = mDialogBuilder.createDialog();
            // This is the only show listener set on the real dialog; the caller's listener is
            // taken from the builder and chained inside it.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialogInterface) {
                    AlertDialog dialog = (AlertDialog) dialogInterface;
                    ListView listView = dialog.getListView();
                    if (listView != null) {
                        // List padding is cleared so list items reach the dialog's edges.
                        listView.setPadding(0, 0, 0, 0);
                    }
                    Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (button != null) {
                        // getDimension already returns pixels, hence COMPLEX_UNIT_PX; all three
                        // buttons get the same size and zero padding.
                        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialogTextSizeMedium));
                        button.setPadding(0, 0, 0, 0);
                    }
                    button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                    if (button != null) {
                        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialogTextSizeMedium));
                        button.setPadding(0, 0, 0, 0);
                    }
                    button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    if (button != null) {
                        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dialogTextSizeMedium));
                        button.setPadding(0, 0, 0, 0);
                    }
                    // Runs after styling, so the caller's listener sees the buttons in their final
                    // form.
                    if (mDialogBuilder.mOnShowListener != null) {
                        mDialogBuilder.mOnShowListener.onShow(dialogInterface);
                    }

                    // The app-lock dialog itself is excluded; any other dialog that appears while
                    // the lock is active and its dialog is showing makes AppLockManager refresh
                    // that dialog.
                    if (!"tag_app_lock_dialog".equals(mDialogBuilder.mTag)) {
                        // アプリロック中でダイアログを表示している場合
                        if (AppLockManager.isAppLock() && AppLockManager.isShowDialog()) {
                            AppLockManager.refreshAppLockDialog(true);
                        }
                    }
                }
            });
            return dialog;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The builder may be null in a recreated instance, so it is checked before the listener.
        if (mDialogBuilder != null && mDialogBuilder.mCancelListener != null) {
            mDialogBuilder.mCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The base class handles the dismissal first, and then the caller's listener runs.
        super.onDismiss(dialog);
        if (mDialogBuilder != null && mDialogBuilder.mDismissListener != null) {
            mDialogBuilder.mDismissListener.onDismiss(dialog);
        }
    }
}
