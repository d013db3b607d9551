/*
 * DialogFragment base that logs each lifecycle callback with a ##FRAGMENT_...## marker and adds
 * helpers for timing UI work: post runs an action on the fragment's view only while that view
 * exists, showAllowingStateLoss shows only when the activity is reported available, and
 * showOnActivityAvailable and dismiss queue their work on the host BaseActivity's
 * PausablePostHandler.
 */
package jp.ixrivo.app.common.util;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import timber.log.Timber;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Each marker includes this fragment's toString, so all callbacks of one instance can be
     * matched in the log.
     */
    @Override
    public void onAttach(Context context) {
        Timber.d("##FRAGMENT_ATTACH## (fragment=%s, context=%s)", this, context);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Timber.d("##FRAGMENT_CREATE## (fragment=%s, savedInstanceState=%s)", this, savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Timber.d("##FRAGMENT_CREATE_VIEW## (fragment=%s)", this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        Timber.d("##FRAGMENT_START## (fragment=%s)", this);
        super.onStart();
    }

    @Override
    public void onResume() {
        Timber.d("##FRAGMENT_RESUME## (fragment=%s)", this);
        super.onResume();
    }

    @Override
    public void onPause() {
        Timber.d("##FRAGMENT_PAUSE## (fragment=%s)", this);
        super.onPause();
    }

    @Override
    public void onStop() {
        Timber.d("##FRAGMENT_STOP## (fragment=%s)", this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Timber.d("##FRAGMENT_DESTROY_VIEW## (fragment=%s)", this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Timber.d("##FRAGMENT_DESTROY## (fragment=%s)", this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Timber.d("##FRAGMENT_DETACH## (fragment=%s)", this);
        super.onDetach();
    }

    /**
     * The view is checked twice: before posting, and again when the action runs, because the view
     * can be destroyed while the action waits; in either case the action is dropped with only a
     * log line.
     */
    public void post(Runnable action) {
        View view = this.getView();
        if (view == null) {
            Timber.d("View has been destroyed");
            return;
        }
        MainHandler.postToView(view, () -> {
            if (this.getView() == null) {
                Timber.d("View has been destroyed");
                return;
            }
            action.run();
        });
    }

    /**
     * Calls the ordinary show() only when ActivityLifecycleUtility reports the activity available;
     * otherwise nothing is shown or queued.
     */
    public void showAllowingStateLoss(final FragmentActivity activity, final String tag) {
        if (ActivityLifecycleUtility.getInstance().isActivityAvailable(activity)) {
            super.show(activity.getSupportFragmentManager(), tag);
        } else {
            Timber.d("Activity is not available now.");
        }
    }

    public void showOnActivityAvailable(final FragmentActivity activity, final String tag) {
        Timber.d("%s#showOnActivityAvailable(%s, %s) called.", this, activity, tag);
        // Only BaseActivity hosts provide a PausablePostHandler; for any other activity the call
        // does nothing.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).getPausablePostHandler().post(new Runnable() {
                @Override
                public void run() {
                    Timber.d("%s#showOnActivityAvailable: call show(). tag=%s",
                            BaseDialogFragment.this, tag);
                    show(activity.getSupportFragmentManager(), tag);
                }
            });
        }
    }

    /**
     * Dismissal is deferred through the host's PausablePostHandler; when getActivity() is not a
     * BaseActivity, including when it is null, nothing is dismissed.
     */
    @Override
    public void dismiss() {
        Timber.d("%s#dismiss() called.", this);
        final FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).getPausablePostHandler().post(new Runnable() {
                @Override
                public void run() {
                    Timber.d("%s#dismiss: call super.dismiss()", BaseDialogFragment.this);
                    // The qualified super is needed because a plain super inside the anonymous
                    // Runnable would refer to Object, not DialogFragment.
                    BaseDialogFragment.super.dismiss();
                }
            });
        }
    }
}
