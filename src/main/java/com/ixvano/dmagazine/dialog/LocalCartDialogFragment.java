/*
 * Shows the shared LocalCartWebView inside a full-screen dialog. show does not open the dialog
 * when that web view does not exist or when a dialog under the same tag is already on screen, and
 * in both cases it only requests a metadata update. Building the dialog moves the web view from
 * its previous parent into this dialog's layout. Tearing down the view notifies the close
 * listeners, requests a metadata update and a refresh of owned products, and drops the binding.
 */
package com.ixvano.dmagazine.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ixvano.dmagazine.databinding.FragmentLocalCartDialogBinding;
import com.ixvano.dmagazine.top.TopNotification;
import com.ixvano.dmagazine.window.webview.cart.LocalCartWebView;

import jp.ixrivo.app.common.util.BaseDialogFragment;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductsManager;

import timber.log.Timber;

public class LocalCartDialogFragment extends BaseDialogFragment {

    /**
     * Window background; transparent unless a color is passed to the constructor.
     */
    ColorDrawable mDrawable = new ColorDrawable(Color.TRANSPARENT);

    public static final String TAG = "LocalCartDialogFragment";

    private FragmentLocalCartDialogBinding mBinding;

    public static LocalCartDialogFragment newInstance() {
        return new LocalCartDialogFragment();
    }

    public static LocalCartDialogFragment newInstance(int rgb) {
        return new LocalCartDialogFragment(rgb);
    }

    public LocalCartDialogFragment() { }

    /**
     * The color is held only on the instance, so a fragment that the system recreates through the
     * no-argument constructor falls back to transparent.
     */
    public LocalCartDialogFragment(int rgb) {
        mDrawable = new ColorDrawable(rgb);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mBinding = FragmentLocalCartDialogBinding.inflate(requireActivity().getLayoutInflater());
        // The close button dismisses the dialog and tells TopNotification that the web view has
        // ended.
        mBinding.webViewClose.setOnClickListener(view -> onClose());
        initWebView();
        return createDialog(mBinding.getRoot());
    }

    /**
     * インスタンスが破棄される時のイベント.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // LocalCartダイアログが閉じられた通知を投げる
        LocalCartDialogEventHandler.notifyDialogClosed();

        // Only the final flag is true; show makes the same call with the same arguments when it
        // does not open the dialog.
        MetadataWrapper.checkIsUpdateInfoToTop(false, false,
                false, false, false, false,
                false, false,false, false, true);

        // 購入状況を更新するようにする
        ProductsManager.getInstance()
                .requestUpdateOwnedDb(true, false);

        mBinding = null;
    }

    void onClose() {
        // dismissAllowingStateLoss lets the close run even after the host has saved its state,
        // where a plain dismiss would throw.
        dismissAllowingStateLoss();
        TopNotification.getInstance().notifyEndWebView();
    }

    private void initWebView() {
        Timber.d("initWebView() start");
        LocalCartWebView dialogWebViewInstance = LocalCartWebView.getDialogWebViewInstance();
        if (dialogWebViewInstance == null) {
            Timber.w("dialogWebViewInstance is null.");
            return;
        }
        // Color 0 is fully transparent, so the dialog window's background shows through the web
        // view.
        dialogWebViewInstance.setBackgroundColor(0);
        ViewGroup parent = (ViewGroup) dialogWebViewInstance.getParent();
        Timber.d("initWebView() parent = %s", parent);
        if (parent != null) {
            // A view can have only one parent, so the web view is detached from where it was shown
            // before; removeAllViews also removes every other child of that parent.
            parent.removeAllViews();
        }
        mBinding.fragmentLocalCartDialogLayout.addView(dialogWebViewInstance);
    }

    private Dialog createDialog(View view) {
        // The no-title black theme gives a full-screen window, and the background drawable set
        // below replaces the theme's background.
        Dialog dialog = new Dialog(view.getContext(), android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        Timber.d("initWebView() window = %s", window);
        if (window != null) {
            window.setBackgroundDrawable(mDrawable);
        }
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        LocalCartWebView dialogWebView = LocalCartWebView.getDialogWebViewInstance();
        if (dialogWebView == null) {
            Timber.w("LocalCartWebView.getDialogWebViewInstance() is null.");

            // メタデータの更新要求のみする
            MetadataWrapper.checkIsUpdateInfoToTop(false, false,
                    false, false, false, false,
                    false, false,false, false, true);
            return;
        }

        // The fixed TAG is used whatever tag the caller passes, so the duplicate check always
        // looks up the same name.
        final String tagName = TAG;
        Fragment fragment = manager.findFragmentByTag(tagName);
        if (fragment instanceof DialogFragment) {
            // タグ名で検索して該当するFragmentがDialogFragmentの場合
            if (((DialogFragment) fragment).getDialog() != null) {
                // かつすでにDialogの表示されているとき
                MetadataWrapper.checkIsUpdateInfoToTop(false, false,
                        false, false, false, false,
                        false, false,false, false, true);
                return;
            }
        }

        super.show(manager, tagName);
    }
}
