/*
 * Shows an offline error dialog with retry and close buttons that cannot be cancelled, but only
 * while none of three listed free-plan dialogs is attached to the top activity. isShow() makes
 * that check by tag. show() uses it before adding the fragment, and onShow uses it again once the
 * dialog is displayed, dismissing itself if a listed dialog has appeared. Closes through the
 * overridden dismiss() report onDismiss to the listener.
 */
package com.ixvano.dmagazine.freeplan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.databinding.FragmentOfflineErrorInFreePlanViewerDialogBinding;

import java.util.ArrayList;
import java.util.Collections;

import jp.ixrivo.app.common.util.ActivityLifecycleUtility;

import timber.log.Timber;

/**
 * 「通信エラーInフリープランダイアログ」を表すクラスです。
 */
public class OfflineErrorInFreePlanViewerDialog
        extends FreePlanDialogFragment<OfflineErrorInFreePlanViewerDialog.EventListener> {
    /**
     * FreePlanWebViewDialog's onShow searches for this tag to dismiss this dialog.
     */
    public static final String OFFLINE_ERROR_IN_FREE_PLAN_VIEWER_DIALOG_TAG = "OFFLINE_ERROR_IN_FREE_PLAN_VIEWER_DIALOG_TAG";

    private FragmentOfflineErrorInFreePlanViewerDialogBinding mBinding;
    private EventListener mEventListener;

    public static OfflineErrorInFreePlanViewerDialog newInstance() {
        return new OfflineErrorInFreePlanViewerDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Timber.d("start.");

        mBinding = FragmentOfflineErrorInFreePlanViewerDialogBinding.inflate(requireActivity().getLayoutInflater());

        mEventListener = getListener();

        // 閉じるボタンのリスナを設定
        mBinding.offlineErrorInFreePlanViewerClose.setOnClickListener(view -> {
            // The close button reports onClose and then dismiss() reports onDismiss, so the
            // listener receives them in that order.
            if (mEventListener != null) {
                mEventListener.onClose();
            }
            dismiss();
        });

        // リトライボタンのリスナを設定
        mBinding.offlineErrorInFreePlanViewerButton.setOnClickListener(view -> {
            // A retry reports onRetry and then dismiss() reports onDismiss.
            if (mEventListener != null) {
                mEventListener.onRetry();
                dismiss();
            }
        });

        // ダイアログの設定
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(mBinding.getRoot())
                .create();
        // Together with setCancelable(false) below, neither an outside touch nor the back key
        // closes the dialog, so it closes through its buttons or dismiss().
        dialog.setCanceledOnTouchOutside(false);
        // A listed dialog may be added after show() passed its check. This recheck removes the
        // error dialog again, and it goes through dismiss(), so the listener still hears
        // onDismiss.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // 他のダイアログが表示されていないか確認する
                if (!isShow()) {
                    // 表示しない
                    OfflineErrorInFreePlanViewerDialog.this.dismiss();
                }
            }
        });

        // ダイアログをキャンセルできないようにする
        setCancelable(false);

        // ダイアログのサイズ設定
        registerFixDialogSize(mBinding.offlineErrorInFreePlanViewerScrollView, dialog);
        return dialog;
    }

    /**
     * FreePlanDialogFragmentのonDestroyViewメソッド。
     *
     * @see androidx.fragment.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Timber.d("destroy dialog.");
        mBinding = null;
    }

    /**
     * 「通信エラーInフリープランダイアログ」を表示します。
     * 他のダイアログが表示されていないか確認するようにしています。
     */
    public void show() {
        // When isShow() is false, nothing is added, so no dismiss() or onDismiss follows.
        if (isShow()) {
            showAllowingStateLoss(ActivityLifecycleUtility.getInstance().getCurrentTopActivity(),
                    OFFLINE_ERROR_IN_FREE_PLAN_VIEWER_DIALOG_TAG);
        }
    }

    /**
     * 「通信エラーInフリープランダイアログ」が表示可能かどうか判定します。
     */
    public boolean isShow() {
        // Only the top activity's fragment manager is searched. This dialog's own tag is not in
        // the list, so the recheck in onShow is not blocked by the dialog itself.
        final ArrayList<String> dialogTagList = new ArrayList<>();
        Collections.addAll(dialogTagList,
                FreePlanWebViewDialog.FREE_PLAN_WEB_VIEW_DIALOG_TAG,
                "END_VIEWER_WHEN_HAS_TICKET_DIALOG_TAG",
                "EXPIRED_DIALOG_TAG");
        final FragmentActivity currentTopActivity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        for (final String tag : dialogTagList) {
            // 既に表示されているダイアログか確認する
            if (currentTopActivity.getSupportFragmentManager().findFragmentByTag(tag) != null) {
                // The first tag found decides the result. For example, with
                // FREE_PLAN_WEB_VIEW_DIALOG_TAG attached, the result is false and the error dialog
                // is refused.
                return false;
            }
        }
        return true;
    }

    /**
     * ダイアログを閉じる。
     */
    public void dismiss() {
        // The listener is told before the fragment is dismissed.
        if (mEventListener != null) {
            mEventListener.onDismiss();
        }
        super.dismiss();
    }

    /**
     * {@code OfflineErrorInFreePlanViewerDialog}のイベントリスナーです。
     */
    public interface EventListener {
        /**
         * onRetry and onClose come from the two buttons, and onDismiss accompanies every dismiss()
         * call.
         */
        void onRetry();

        void onClose();

        void onDismiss();
    }
}
