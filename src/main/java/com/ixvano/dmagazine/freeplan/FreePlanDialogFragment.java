/*
 * A base for the free-plan dialogs that keeps a dialog's width inside the screen. After each
 * layout it compares the scroll view's width with the display width and narrows the window when
 * the content is wider. A flag records that change, so a configuration change can reset the width
 * to wrap content.
 */
package com.ixvano.dmagazine.freeplan;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.BaseListenerDialogFragment;
import jp.ixrivo.app.common.util.DeviceUtility;

import timber.log.Timber;

/**
 * free 1 (freemium) Dialog 基底クラス
 */
public class FreePlanDialogFragment<L> extends BaseListenerDialogFragment<L> {
    /**
     * FreePlanDialogのサイズ調整用値
     */
    private AlertDialog mAlertDialog = null;
    /**
     * True only while the window width is the forced value set by the layout listener.
     */
    private boolean mIsChanged = false;

    /**
     * Call this from onCreateDialog with the dialog being returned; the dialog is kept for the
     * later width reset.
     */
    protected void registerFixDialogSize(View scrollView, AlertDialog alertDialog) {
        mAlertDialog = alertDialog;
        // The check runs after every layout pass, so the window can be narrowed again after a
        // reset.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Point point = DeviceUtility.getDisplaySize();
            // DisplaySizeがScrollViewより小さかったらサイズを強制的に変更する
            if (scrollView.getWidth() > point.x) {
                if (mAlertDialog != null) {
                    Window dialogWindow = mAlertDialog.getWindow();
                    if (dialogWindow != null) {
                        WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
                        Timber.d("view.width=%s, displaySize.width=%s", scrollView.getWidth(), point.x);
                        // For example, with a 1080px display, a 1200px scroll view and a dimension
                        // of 48px, the window becomes 1032px wide.
                        wlp.width = point.x - getResources().getDimensionPixelSize(R.dimen.free_plan_dialog_change_size);
                        dialogWindow.setAttributes(wlp);
                        mIsChanged = true;
                    }
                }
            }
        });
    }

    /**
     * Removes the forced width when the configuration changes, so the next layout pass can measure
     * against the new display size.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        Timber.d("onConfigurationChanged start. mIsChanged=%s", mIsChanged);
        super.onConfigurationChanged(newConfig);

        // サイズを変更していた場合、元々のサイズに戻す
        if (mIsChanged) {
            if (mAlertDialog != null) {
                Window dialogWindow = mAlertDialog.getWindow();
                if (dialogWindow != null) {
                    WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
                    // The width goes back to wrap content, and the flag is cleared only if the
                    // window was actually updated.
                    wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogWindow.setAttributes(wlp);
                    mIsChanged = false;
                }
            }
        }
    }
}
