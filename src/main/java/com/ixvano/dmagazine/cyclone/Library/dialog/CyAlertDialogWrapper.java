/*
 * Lets an AlertDialog be shown through a dialog fragment. Builder records the cancelable flag, the
 * tag and the listeners while still passing them to the real builder, and its create returns this
 * wrapper instead of a dialog. show hands the builder to CyDialogWrapperFragment, which calls
 * createDialog to build the real dialog and forwards cancel, dismiss and show events to the
 * recorded listeners. dismiss and setCancelableFromMain act on that fragment.
 */
package com.ixvano.dmagazine.cyclone.Library.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

public class CyAlertDialogWrapper extends AlertDialog {
    protected Builder mBuilder;
    protected CyDialogWrapperFragment mDialogFragment;

    static class Builder extends AlertDialog.Builder {
        protected final FragmentActivity mFragmentActivity;
        protected String mTag;
        protected boolean mCancelable;
        protected DialogInterface.OnDismissListener mDismissListener;
        protected OnCancelListener mCancelListener;
        protected DialogInterface.OnShowListener mOnShowListener = null;

        protected Builder(FragmentActivity activity, int theme, final String tag) {
            super(activity, theme);
            mFragmentActivity = activity;
            mTag = tag;
        }

        protected Builder(FragmentActivity activity, int theme) {
            this(activity, theme, null);
        }

        @Override
        public AlertDialog.Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return super.setCancelable(cancelable);
        }

        /**
         * Returns the wrapper, not a built dialog; createDialog below is the path to the real
         * dialog, and the fragment uses it.
         */
        @Override
        public AlertDialog create() {
            return new CyAlertDialogWrapper(this);
        }

        @Override
        public AlertDialog.Builder setOnCancelListener(OnCancelListener listener) {
            mCancelListener = listener;
            return super.setOnCancelListener(listener);
        }

        AlertDialog createDialog() {
            return super.create();
        }

        @Override
        public String toString() {
            // Prints null before the at sign when no tag was given.
            return mTag + "@" + Integer.toHexString(System.identityHashCode(this));
        }
    }

    CyAlertDialogWrapper(Builder dialogBuilder) {
        super(dialogBuilder.mFragmentActivity);
        mBuilder = dialogBuilder;
    }

    @Override
    public final void show() {
        // Each call makes a new fragment and replaces the reference to any earlier one.
        mDialogFragment = CyDialogWrapperFragment.newInstance(mBuilder);
        mDialogFragment.setCancelable(mBuilder.mCancelable);
        mDialogFragment.showOnActivityAvailable(mBuilder.mFragmentActivity, mBuilder.mTag);
    }

    @Override
    public void dismiss() {
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
            mDialogFragment = null;
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        // The listener is stored on the builder so the fragment's onDismiss calls it; the show
        // listener below is stored the same way.
        mBuilder.mDismissListener = listener;
        super.setOnDismissListener(listener);
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        mBuilder.mOnShowListener = listener;
        super.setOnShowListener(listener);
    }

    /**
     * Does nothing before show has run or after dismiss has run.
     */
    public void setCancelableFromMain(boolean cancelable) {
        if (mDialogFragment != null) {
            super.setCancelable(cancelable);
            mDialogFragment.setCancelable(cancelable);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }
}
