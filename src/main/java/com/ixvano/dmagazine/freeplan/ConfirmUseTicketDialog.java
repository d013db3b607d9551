/*
 * Asks the user to confirm using a ticket and shows how many tickets they own. The count travels
 * through the fragment arguments, so a recreated fragment can read it again in onCreateDialog.
 * Both buttons report to the listener supplied by the base class. The dialog cannot be cancelled
 * by the back key or by an outside tap, so it closes only through its own buttons.
 */
package com.ixvano.dmagazine.freeplan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.databinding.FragmentConfrimUseTicketDialogBinding;

import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.ResourceUtility;

import timber.log.Timber;

/**
 * free 1 (freemium) : ticket use confirm dialog
 */
public class ConfirmUseTicketDialog extends FreePlanDialogFragment<ConfirmUseTicketDialog.EventListener> {

    /**************************************************************************************
     * 外部公開Dialog共通定数
     **************************************************************************************/
    public static final String CONFIRM_USE_TICKET_DIALOG_TAG = "CONFIRM_USE_TICKET_DIALOG_TAG";

    /**************************************************************************************
     * Listener
     **************************************************************************************/
    public interface EventListener {
        /**
         * チケットを利用するボタンを押した際に実行されるメソッド
         */
        void onUseTicketClick();

        /**
         * ×ボタンを押した際に実行されるメソッド
         */
        void onCloseClick();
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
     * チケット枚数(変更あり)
     */
    private int mCount = 0;
    /**
     * ViewBinding
     */
    private FragmentConfrimUseTicketDialogBinding mBinding;

    /**************************************************************************************
     * Constructor
     **************************************************************************************/
    /**
     * Default constructor
     */
    public ConfirmUseTicketDialog() {
    }

    /**
     *
     * @param count チケット枚数
     */
    public ConfirmUseTicketDialog(int count) {
        // The count goes into the arguments bundle rather than a field, so it survives when the
        // fragment is recreated through the default constructor.
        Bundle args = new Bundle();
        args.putInt(ARG_COUNT, count);
        this.setArguments(args);
    }

    public static ConfirmUseTicketDialog newInstance(int count) {
        return new ConfirmUseTicketDialog(count);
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
        // The count is read again each time the dialog is built, so it always matches the
        // arguments.
        mCount = getCountFromBundle(getArguments());

        mBinding = FragmentConfrimUseTicketDialogBinding.inflate(requireActivity().getLayoutInflater());

        // The listener is read once here, and both click handlers capture this value.
        EventListener listener = getListener();
        // The close button notifies the listener if one exists and then always dismisses.
        mBinding.confirmUseTicketClose.setOnClickListener((v)-> {
            if (listener != null) {
                listener.onCloseClick();
            }
            dismiss();
        });

        // The use-ticket button calls the listener and dismisses, and both happen inside the null
        // check.
        mBinding.confirmUseTicketButton.setOnClickListener((v)-> {
            if (listener != null) {
                listener.onUseTicketClick();
                dismiss();
            }
        });

        // The owned count is formatted into a string resource; with the default of 0 it shows zero
        // tickets.
        mBinding.confirmUseTicketCount.setText(ResourceUtility.getString(R.string.confirm_use_ticket_owned_ticket, mCount));

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(mBinding.getRoot())
                .create();
        // Blocking outside taps here and setCancelable(false) below together leave the buttons as
        // the only way to close the dialog.
        dialog.setCanceledOnTouchOutside(false);

        setCancelable(false);

        // The base class narrows the dialog window whenever this scroll view is wider than the
        // display.
        registerFixDialogSize(mBinding.confirmUseTicketScrollView, dialog);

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
        // Shown on the activity currently on top, allowing state loss, under the public tag so
        // other code can find it.
        showAllowingStateLoss(ActivityLifecycleUtility.getInstance().getCurrentTopActivity(), CONFIRM_USE_TICKET_DIALOG_TAG);
    }
}
