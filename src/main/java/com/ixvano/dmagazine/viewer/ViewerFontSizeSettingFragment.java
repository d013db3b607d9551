/*
 * Shows a popup dialog with a seek bar for choosing the reflow font size, opened as soon as the
 * fragment's view is created. The size is saved as a configuration value with a default of 100.
 * The bar's progress is that size minus 40, so progress 60 means 100. mFontSize is shared by all
 * handlers: the bar updates it when a drag ends, and the default button sets it to 100. OK, or a
 * tap on the popup's own background, saves the size and reports it to the host. Cancel and the
 * back gesture only report that the popup closed.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import com.ixvano.dmagazine.R;

import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.window.dialog.PopupDialogFragment;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;

import timber.log.Timber;

public class ViewerFontSizeSettingFragment extends BaseFragment {
    private OnFragmentInteractionListener mListener;
    private PopupDialogFragment mDialog;
    private View mPopupView;
    private SeekBar mFontSizeBar;
    private int mFontSize;
    /**
     * Offset between seek progress and font size: progress 0 means size 40.
     */
    private static final int MIN_FONT_SIZE = 40;

    public ViewerFontSizeSettingFragment() {
    }

    public static ViewerFontSizeSettingFragment newInstance() {
        return new ViewerFontSizeSettingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_viewer_setting_menu, container, false);
        // Inflated without a parent because it becomes the dialog's content, not part of the
        // fragment's layout.
        mPopupView = inflater.inflate(R.layout.popup_viewer_font_size_menu, null);
        // Reads the bar directly rather than mFontSize, so it confirms the slider's current
        // position even if no drag has ended.
        mPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Timber.d("Start mPopupView.onClick()");
                if(mDialog.getShowsDialog()){
                    mDialog.dismiss();
                    mFontSize = getPhysicalFontSize(mFontSizeBar.getProgress());
                    selectCloseButton(true, mFontSize);
                }
            }
        });
        // Back dismisses the popup and reports a close without saving anything.
        mDialog = PopupDialogFragment.newInstance(mPopupView, true, new PopupDialogFragment.OnBackGestureListener() {
            @Override
            public void onBackGesture() {
                if(mDialog.getShowsDialog()){
                    mDialog.dismiss();
                    selectCloseButton(false, mFontSize);
                }
            }
        });

        mFontSizeBar = mPopupView.findViewById(R.id.seekbar_viewer_setting_menu_3);
        // A size of 100 becomes progress 60.
        mFontSize = Configuration.get(ConfigurationKey.REFLOW_FONT_SIZE, 100);
        int fontSizeProgress = getFontSizeProgress(mFontSize);
        mFontSizeBar.setProgress(fontSizeProgress);
        mFontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // mFontSize changes only when a drag ends; onProgressChanged ignores intermediate
            // values.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 物理フォントサイズの設定
                mFontSize = getPhysicalFontSize(seekBar.getProgress());

                Timber.d("FontSize.onStopTrackingTouth=%s, physicalFontSize=%s ", seekBar.getProgress(), mFontSize);
            }
        });

        // Cancel passes mFontSize, but selectCloseButton does not store it when approval is false.
        final Button fontCancelButton = mPopupView.findViewById(R.id.button_cancel);
        fontCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDialog.getShowsDialog()){
                    mDialog.dismiss();
                    selectCloseButton(false, mFontSize);
                }
            }
        });

        View defaultButton = mPopupView.findViewById(R.id.button_default);
        defaultButton.setOnClickListener(v -> {
            if(mDialog.getShowsDialog()){
                SeekBar seekbar = mPopupView.findViewById(R.id.seekbar_viewer_setting_menu_3);
                // Progress 60 equals 100 minus 40. Setting progress in code does not end a touch
                // drag, so mFontSize must be set here as well.
                seekbar.setProgress(60);
                mFontSize = 100;
            }
        });

        final Button fontOkButton = mPopupView.findViewById(R.id.button_ok);
        fontOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDialog.getShowsDialog()){
                    mDialog.dismiss();
                    selectCloseButton(true, mFontSize);
                }
            }
        });

        // The dialog is shown again each time the view is created; state loss is allowed so that
        // showing it does not throw once state is saved.
        mDialog.showAllowingStateLoss(getActivity(), null);
        return rootView;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnFragmentInteractionListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(" must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, selectCloseButton does nothing, and an approved size is not saved either.
        mListener = null;
    }

    /**
     * An approved size is stored in Configuration first and then reported to the host, so a host
     * reading Configuration sees the new value.
     */
    private void selectCloseButton(boolean isApproving, int physicalFontSize) {
        if (mListener != null) {
            if (isApproving) {
                mFontSize = physicalFontSize;
                Configuration.put(ConfigurationKey.REFLOW_FONT_SIZE, mFontSize);
                mListener.onFooterMenuFontSizeProgressStopped(mFontSize);
            } else {
                mListener.onFontSizeCloseButtonSelected();
            }
        }
    }

    /**
     * 物理フォントサイズの値からフォントサイズ表示変更用のシーク位置を算出
     *
     * @param physicalFontSize 物理フォントサイズ
     * @return フォントサイズ表示変更用のシーク位置
     */
    private int getFontSizeProgress(int physicalFontSize) {
        // For example, the stored default of 100 gives progress 60.
        return physicalFontSize - MIN_FONT_SIZE;
    }

    /**
     * シーク位置情報から物理フォントサイズを算出
     *
     * @param progress シーク位置情報
     * @return 物理フォントサイズ
     */
    private int getPhysicalFontSize(int progress) {
        // For example, progress 0 gives 40 and progress 60 gives 100.
        return progress + MIN_FONT_SIZE;
    }
    public interface OnFragmentInteractionListener {
        void onFooterMenuFontSizeProgressStopped(int fontSize);
        void onFontSizeCloseButtonSelected();
    }

}
