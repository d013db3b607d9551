/*
 * AlertDialog subclass that is never displayed itself: show() hands its builder to a
 * DialogWrapperFragment, which builds the real dialog through Builder.createDialog and hosts it
 * under the fragment manager. The Builder records cancelable, the cancel, dismiss and show
 * listeners, and a tag, so the fragment can apply them to the dialog it builds. Builder.create()
 * returns this wrapper, so callers who call show() on the result go through the fragment path.
 */
package jp.ixrivo.app.common.window.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import timber.log.Timber;

class AlertDialogWrapper extends AlertDialog {
    protected Builder mBuilder;
    protected DialogWrapperFragment mDialogFragment;

    AlertDialogWrapper(AlertDialogWrapper.Builder builder) {
        super(builder.mFragmentActivity);
        mBuilder = builder;
    }

    @Override
    public final void show() {
        Timber.d("%s#show()", this);
        // Each call creates a new fragment from the same builder; cancelable is set on the
        // fragment because the fragment decides whether the dialog can be cancelled.
        mDialogFragment = DialogWrapperFragment.newInstance(mBuilder);
        mDialogFragment.setCancelable(mBuilder.mCancelable);
        mDialogFragment.showOnActivityAvailable(mBuilder.mFragmentActivity, mBuilder.mTag);
    }

    @Override
    public void dismiss() {
        Timber.d("%s#dismiss()", this);
        // Does nothing before show(); clearing the reference makes a second dismiss a no-op.
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
            mDialogFragment = null;
        }
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // The builder's copy is what DialogWrapperFragment.onDismiss invokes; the super call only
        // stores it on this undisplayed wrapper.
        mBuilder.mDismissListener = listener;
        super.setOnDismissListener(listener);
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        // Stored on the builder so DialogWrapperFragment can run it after it restyles the buttons.
        mBuilder.mOnShowListener = listener;
        super.setOnShowListener(listener);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    static class Builder extends AlertDialog.Builder {
        protected final FragmentActivity mFragmentActivity;
        protected boolean mCancelable;
        protected DialogInterface.OnCancelListener mCancelListener;
        protected DialogInterface.OnDismissListener mDismissListener;
        protected String mTag;
        protected DialogInterface.OnShowListener mOnShowListener = null;

        protected Builder(FragmentActivity activity, int theme) {
            this(activity, theme, null);
        }

        protected Builder(FragmentActivity activity, int theme, String tag) {
            super(activity, theme);
            mFragmentActivity = activity;
            mTag = tag;
        }

        @Override
        public AlertDialog.Builder setCancelable(boolean cancelable) {
            // Recorded so show() can hand it to the hosting fragment.
            mCancelable = cancelable;
            return super.setCancelable(cancelable);
        }

        @Override
        public AlertDialog create() {
            // Returns the wrapper, not a real AlertDialog; createDialog is the route to the real
            // one.
            return new AlertDialogWrapper((this));
        }

        @Override
        public AlertDialog.Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            // Kept so DialogWrapperFragment.onCancel can forward to it.
            this.mCancelListener = onCancelListener;
            return super.setOnCancelListener(onCancelListener);
        }

        AlertDialog createDialog() {
            // Calls AlertDialog.Builder.create directly, bypassing the create() override, to build
            // the dialog the fragment actually shows.
            return super.create();
        }

        @Override
        public String toString() {
            return mTag + "@" + Integer.toHexString(System.identityHashCode(this));
        }

    }

}
