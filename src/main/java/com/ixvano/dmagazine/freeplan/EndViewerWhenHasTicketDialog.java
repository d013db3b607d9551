/*
 * Shown when the viewer ends while the user still holds tickets, with the owned count and a button
 * to open readable content. The count travels through the fragment arguments and is read in
 * onCreateDialog. The listener is kept in a field so the dismiss override can report every
 * dismissal, after the close or open callback. When the dialog appears, it also closes an
 * offline-error dialog that may still be visible in the free-plan viewer.
 */
package com.ixvano.dmagazine.freeplan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.FragmentEndViewerWhenHasTicketDialogBinding;

import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.BaseDialogFragment;
import jp.ixrivo.app.common.util.ResourceUtility;

import timber.log.Timber;

/**
 *  ビューア終了時にチケット所有状態で表示されるダイアログ
 */
public class EndViewerWhenHasTicketDialog extends FreePlanDialogFragment<EndViewerWhenHasTicketDialog.EventListener> {

    /**************************************************************************************
     * 外部公開Dialog共通定数
     **************************************************************************************/
    public static final String END_VIEWER_WHEN_HAS_TICKET_DIALOG_TAG = "END_VIEWER_WHEN_HAS_TICKET_DIALOG_TAG";

    /**
     * 他の記事へリンクするURL
     */
    private static final String OTHER_ARTICLE_URL_SCHEME =
            "com-ixvano-dmagazine://?uri=launch://?lid=d4dd44e05c14d72e4c15ebbdae64454a0721e105735e0d6e09dccfc7703fe9cc&call=000000";

    /**************************************************************************************
     * Listener
     **************************************************************************************/
    public interface EventListener {
        /**
         * 閲覧可能コンテンツを開くを押した際に実行されるメソッド
         */
        void onOpenContent();

        /**
         * ×ボタンを押した際に実行されるメソッド
         */
        void onCloseClick();

        /**
         * ダイアログが消える直前に実行されるメソッド
         */
        void onDismiss();
    }

    /**************************************************************************************
     * Private Dialog共通定数
     **************************************************************************************/
    /**
     * 所有チケット表示用チケット枚数
     */
    private static final String ARG_COUNT = "count";

    /**************************************************************************************
     * Private
     **************************************************************************************/
    /**
     * チケット枚数
     */
    private int mCount = 0;

    /**
     * ViewBinding
     */
    private FragmentEndViewerWhenHasTicketDialogBinding mBinding;

    /**
     * Listener
     */
    private EventListener mEventListener = null;

    /**************************************************************************************
     * Constructor
     **************************************************************************************/
    /**
     * Default constructor
     */
    public EndViewerWhenHasTicketDialog() {
    }

    /**
     * Constructor (Create a new instance with setting an initial data.)
     *
     * @param count チケット枚数
     */
    public EndViewerWhenHasTicketDialog(int count) {
        // The count is stored in the arguments bundle, so it is available again after the fragment
        // is recreated.
        Bundle args = new Bundle();
        args.putInt(ARG_COUNT, count);
        this.setArguments(args);
    }

    public static EndViewerWhenHasTicketDialog newInstance(int count) {
        return new EndViewerWhenHasTicketDialog(count);
    }

    /**************************************************************************************
     * Private
     **************************************************************************************/

    /**
     * Argsからチケット枚数を取得します。
     *
     * @param args Args
     * @return チケット枚数
     */
    private int getCountFromBundle(Bundle args) {
        // Returns 0 when the bundle has no count.
        return args.getInt(ARG_COUNT, 0);
    }

    /**************************************************************************************
     * LifeCycle系
     **************************************************************************************/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Timber.d("start.");
        // The count is read from the arguments on every creation of the dialog.
        mCount = getCountFromBundle(getArguments());

        mBinding = FragmentEndViewerWhenHasTicketDialogBinding.inflate(requireActivity().getLayoutInflater());
        // Unlike the ticket-confirm dialog, the listener is kept in a field, because the
        // overridden dismiss() needs it as well as the click handlers.
        mEventListener = getListener();

        // Order on close: onCloseClick, then onDismiss from the overridden dismiss(), then the
        // real dismissal.
        mBinding.endViewerWhenHasTicketClose.setOnClickListener((v)-> {
            if (mEventListener != null) {
                mEventListener.onCloseClick();
            }
            dismiss();
        });

        // Order on open: onOpenContent, then onDismiss; both happen only when a listener exists.
        mBinding.endViewerWhenHasTicketButton.setOnClickListener((v)-> {
            if (mEventListener != null) {
                mEventListener.onOpenContent();
                dismiss();
            }
        });

        // The owned ticket count is formatted into its own string resource.
        mBinding.endViewerWhenHasTicketCount.setText(ResourceUtility.getString(R.string.end_viewer_when_has_ticket_owned_ticket, mCount));

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(mBinding.getRoot())
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // オフラインエラーダイアログが見えていた場合は閉じる
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // The offline-error dialog is found by its tag on the top activity and dismissed,
                // so it does not stay above or under this one.
                Fragment fragment = ActivityLifecycleUtility.getInstance().getCurrentTopActivity().getSupportFragmentManager().findFragmentByTag("OFFLINE_ERROR_IN_FREE_PLAN_VIEWER_DIALOG_TAG");
                if (fragment instanceof BaseDialogFragment && fragment != null) {
                    ((BaseDialogFragment)fragment).dismiss();
                }
            }
        });

        // Together with setCanceledOnTouchOutside(false), this leaves the two buttons as the only
        // way to close the dialog.
        setCancelable(false);

        // Lets the base class shrink the window when the scroll view is wider than the display.
        registerFixDialogSize(mBinding.endViewerWhenHasTicketScrollView, dialog);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Timber.d("destroy dialog.");
        mBinding = null;
    }

    /**************************************************************************************
     * Public
     **************************************************************************************/
    /**
     * このダイアログを画面表示させます。
     *
     */
    public void show() {
        // Shown on the current top activity, allowing state loss, under the public tag.
        showAllowingStateLoss(ActivityLifecycleUtility.getInstance().getCurrentTopActivity(), END_VIEWER_WHEN_HAS_TICKET_DIALOG_TAG);
    }

    /**
     * Every dismissal goes through here, so the listener hears onDismiss before the dialog goes
     * away, but only once onCreateDialog has set the field.
     */
    @Override
    public void dismiss() {
        if (mEventListener != null) {
            mEventListener.onDismiss();
        }
        super.dismiss();
    }
}
