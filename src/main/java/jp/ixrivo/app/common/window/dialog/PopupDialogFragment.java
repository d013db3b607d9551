/*
 * Shows a caller-supplied view across the whole window in a title-less, transparent dialog, can
 * hide the status bar, and sends the back action to an OnBackGestureListener. On API 33 and later
 * this goes through an OnBackInvokedCallback registered at overlay priority and unregistered in
 * onDestroyView; on earlier versions a key listener handles the back key. The theme is static and
 * set through initialize. The view and the listener are held only in fields, so a recreated
 * instance has no view and shows nothing.
 */
package jp.ixrivo.app.common.window.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import jp.ixrivo.app.common.util.BaseDialogFragment;

import timber.log.Timber;

@Deprecated
public class PopupDialogFragment extends BaseDialogFragment {
    /**
     * Shared by all instances; stays 0 until initialize is called.
     */
    private static int sDialogTheme;
    /** 端末のバックキー有効化時処理のリスナー */
    private OnBackGestureListener mOnBackGestureListener = null;
    private View mView;
    private boolean mHideStatusBar;
    private OnBackInvokedCallback mOnBackInvokedCallback;

    public static void initialize(int dialogTheme) {
        sDialogTheme = dialogTheme;
    }

    /**
     * インスタンスを生成する
     *
     */
    public static PopupDialogFragment newInstance(View view, boolean hideStatusBar, OnBackGestureListener listener) {
        // Fields are set directly instead of through arguments, which is why a system-recreated
        // instance ends up with a null view.
        var fragment = new PopupDialogFragment();
        fragment.mView = view;
        fragment.mHideStatusBar = hideStatusBar;
        fragment.mOnBackGestureListener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Timber.d("onCreateDialog(): Called.");
        // A recreated instance has no view. Dialog mode is turned off so that the null returned
        // leaves it without a dialog.
        if (mView == null) {
            // なぜかインスタンスが再生成されることがある
            Timber.w(" Recreate dialog.");
            setShowsDialog(false);
            return null;
        }
        Dialog dialog = new Dialog(getActivity(), sDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mView);
        // Back does not cancel the dialog: the callback or key listener below takes the back
        // action instead.
        dialog.setCancelable(true);
        // A transparent window background means only the supplied view is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ダイアログを広げる
        dialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (mHideStatusBar) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // TIRAMISU is API 33, where the back action comes through OnBackInvokedDispatcher instead
        // of key events.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mOnBackInvokedCallback = () -> {
                if (mOnBackGestureListener != null) {
                    mOnBackGestureListener.onBackGesture();
                }
            };
            dialog.getOnBackInvokedDispatcher()
                    .registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, mOnBackInvokedCallback);
        } else {
            dialog.setOnKeyListener((di, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only ACTION_UP triggers the listener, so one press fires once; true is
                    // returned for both down and up so the dialog's default back handling never
                    // runs.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (mOnBackGestureListener != null) {
                            mOnBackGestureListener.onBackGesture();
                        }
                    }
                    return true;
                }
                // Other keys get normal handling.
                return false;
            });
        }

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Only an instance that registered a callback (API 33 or later, with a view) has anything
        // to unregister.
        if (mOnBackInvokedCallback != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                Dialog dialog = getDialog();
                if (dialog != null) {
                    dialog.getOnBackInvokedDispatcher()
                            .unregisterOnBackInvokedCallback(mOnBackInvokedCallback);
                }
            }
        }
        // Called after the callback is removed, while getDialog() can still return the dialog.
        super.onDestroyView();
    }

    /**
     * 端末のバックキーのリスナー
     */
    public interface OnBackGestureListener {
        void onBackGesture();
    }
}
