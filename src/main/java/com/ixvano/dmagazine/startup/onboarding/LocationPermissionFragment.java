/*
 * Explains location access and lets the user trigger PermissionManager.checkLocationPermission
 * from the hosting activity. Like the access-check page, it stores isBack in its arguments, copies
 * it into mIsBack when the view is created, and uses it both to hide the back button and to decide
 * whether backPressed returns to ForbizSelectFragment. The base class passes the same flag on when
 * rebuilding this page after a configuration change.
 */
package com.ixvano.dmagazine.startup.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.databinding.FragmentLocationPermissionBinding;
import com.ixvano.dmagazine.startup.PermissionManager;
import com.ixvano.dmagazine.startup.StartUpActivity;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;

import timber.log.Timber;

public class LocationPermissionFragment extends BaseOnboardingFragment {

    private static final String ARG_IS_BACK = "is_back";

    private FragmentLocationPermissionBinding mBinding;

    /**
     * Public no-argument constructor lets the framework re-create the fragment, with the framework
     * restoring any saved arguments.
     */
    public LocationPermissionFragment() {
        initListener();
    }

    /**
     * With no argument the page offers a way back.
     */
    public static LocationPermissionFragment newInstance() {
        return new LocationPermissionFragment(true);
    }

    public static LocationPermissionFragment newInstance(boolean isBack) {
        return new LocationPermissionFragment(isBack);
    }

    public LocationPermissionFragment(boolean isBack) {
        initListener();

        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_BACK, isBack);
        setArguments(args);
    }

    private boolean getIsBackFromBundle(Bundle bundle) {
        // A missing key counts as true, so the back button shows unless false was stored
        // explicitly.
        return bundle.getBoolean(ARG_IS_BACK, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("start.");

        mIsBack = getIsBackFromBundle(getArguments());

        mBinding = FragmentLocationPermissionBinding.inflate(inflater, container, false);

        // Goes through the activity's back handling, where the callback registered in the base
        // class can route the press to backPressed below.
        mBinding.backForbizSelectButton.setOnClickListener(v -> {
            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        });

        mBinding.goLocationAccessButton.setOnClickListener(v -> {
            // Assumes the host is a StartUpActivity; the cast fails for any other activity.
            PermissionManager.checkLocationPermission((StartUpActivity) this.getActivity());
        });

        // Without a way back, the on-screen button is removed, while system back presses reach
        // backPressed and do nothing.
        if (!mIsBack) {
            mBinding.backForbizSelectButton.setVisibility(View.GONE);
        }

        AnalyticsManager.getInstance()
                .sendScreen(AnalyticsScreenName.LOCATION_OPT_IN_EXPLANATION, getActivity());

        return mBinding.getRoot();
    }



    @Override
    public void backPressed() {
        // With isBack true this returns to the business login choice, the page that leads here.
        if (mIsBack) {
            this.replaceFragment(ForbizSelectFragment.newInstance());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBinding = null;
    }
}
