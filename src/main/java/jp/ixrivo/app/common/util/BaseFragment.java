/*
 * Base fragment that writes a Timber debug line tagged with the lifecycle step and the fragment
 * instance in every lifecycle callback, before handing on to the framework, so the log shows the
 * order of attach, create, view, start, resume and their teardown counterparts. It also offers
 * post(), which queues work to run against the fragment's view and drops it when that view no
 * longer exists.
 */
package jp.ixrivo.app.common.util;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import timber.log.Timber;

public class BaseFragment extends Fragment {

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
     * Runs the task only while the fragment has a view. With no view, nothing is queued. The
     * queued task may run after onDestroyView, so getView() is checked again right before running
     * it, and the runnable never sees a destroyed view.
     */
    public void post(final Runnable runnable) {
        View view = getView();
        if (view == null) {
            Timber.d("View has been destroyed");
            return;
        }

        MainHandler.postToView(view, () -> {
            View view1 = getView();
            if (view1 == null) {
                Timber.d("View has been destroyed");
                return;
            }

            runnable.run();
        });
    }

}
