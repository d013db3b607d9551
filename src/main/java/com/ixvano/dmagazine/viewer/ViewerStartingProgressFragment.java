/*
 * Shows a non-cancelable popup dialog with a progress indicator, while the fragment's own view is
 * only the inflated progress layout. onCreateView builds and shows the dialog and keeps it in
 * mDialog. hideProgress hides only the indicator inside it. onDestroy hands the dialog's dismissal
 * to the host activity's pausable post handler.
 */
package com.ixvano.dmagazine.viewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.util.BaseActivity;
import jp.ixrivo.app.common.window.dialog.PopupDialogFragment;

public class ViewerStartingProgressFragment extends Fragment {

    private View mProgressBar;

    private PopupDialogFragment mDialog;

    private View mPopupView;

    public static ViewerStartingProgressFragment newInstance() {
        return new ViewerStartingProgressFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_progress, container, false);

        // Inflated without a parent because it goes into the dialog, not into the fragment's
        // container.
        mPopupView = inflater.inflate(R.layout.popup_progress, null);
        mProgressBar = mPopupView.findViewById(R.id.progress);

        if (mDialog != null) {
            mDialog.dismissAllowingStateLoss();
        }
        mDialog = PopupDialogFragment.newInstance(mPopupView, false, null);
        mDialog.setCancelable(false);
        // Runs on every onCreateView; any earlier dialog is dismissed first, so only one stays open.
        mDialog.showAllowingStateLoss(getActivity(), null);

        return v;
    }

    /**
     * Leaves the dialog open. It works only after onCreateView, which is where mProgressBar is
     * assigned.
     */
    public void hideProgress() {
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        if (mDialog != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ((BaseActivity)activity).getPausablePostHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.dismissAllowingStateLoss();
                        mDialog = null;
                    }
                });
            }
        }

        super.onDestroy();
    }
}
