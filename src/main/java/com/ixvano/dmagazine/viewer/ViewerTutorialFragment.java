/*
 * Displays the viewer tutorial layout and removes itself 3.5 seconds later. It then asks the host,
 * which must be a ViewerActivity, to show its menu and title again.
 */
package com.ixvano.dmagazine.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.R;

public class ViewerTutorialFragment extends Fragment {

    public static ViewerTutorialFragment newInstance() {
        return new ViewerTutorialFragment();
    }

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler();

    public ViewerTutorialFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_viewer_tutorial, container, false);

        // Each onCreateView call schedules its own removal task.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                // If the fragment is no longer attached when the delay ends, nothing is removed
                // and the menu call is skipped.
                if (activity != null) {
                    // commitAllowingStateLoss lets the removal go through even after the activity
                    // has saved its state.
                    activity.getSupportFragmentManager()
                            .beginTransaction()
                            .remove(ViewerTutorialFragment.this)
                            .commitAllowingStateLoss();

                    ((ViewerActivity)activity).menuAndTitleOn();
                }
            }
        }, 3500);

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
