/*
 * Dialog fragment base that keeps a listener across recreation. setListener stores it in a field,
 * onSaveInstanceState copies it into a DialogViewModel scoped to this fragment, and getListener
 * prefers the ViewModel copy, falling back to the field.
 */
package jp.ixrivo.app.common.util;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import jp.ixrivo.app.common.window.dialog.DialogViewModel;

import timber.log.Timber;

public abstract class BaseListenerDialogFragment<L> extends BaseDialogFragment {
    private DialogViewModel<L> mDialogViewModel;
    private L mTemporaryListener = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Timber.d("onCreate");

        mDialogViewModel = new ViewModelProvider(this).get(DialogViewModel.class);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        Timber.d("onSaveInstanceState");

        super.onSaveInstanceState(outState);
        if (mDialogViewModel != null && mTemporaryListener != null) {
            mDialogViewModel.setListener(mTemporaryListener);
        }
    }

    public void setListener(final L listener) {
        mTemporaryListener = listener;
    }

    /**
     * Before onCreate has run, or before any save has stored a listener in the ViewModel, this
     * returns the value last passed to setListener.
     */
    public L getListener() {
        if (mDialogViewModel != null && mDialogViewModel.getListener() != null) {
            return mDialogViewModel.getListener();
        } else {
            return mTemporaryListener;
        }
    }
}
