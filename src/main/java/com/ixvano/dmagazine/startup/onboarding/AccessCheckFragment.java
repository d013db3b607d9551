/*
 * Shows an onboarding page whose main button runs PermissionManager.checkPhoneStatePermission on
 * the start-up activity, and whose optional back button returns to StartUpFragment. The isBack
 * flag is stored in the fragment arguments and read into the inherited mIsBack when the view is
 * created. mIsBack then decides whether the back button is visible and whether backPressed
 * navigates at all. The base class also reads it to rebuild this page with the same flag after a
 * configuration change.
 */
package com.ixvano.dmagazine.startup.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.databinding.FragmentAccesscheckBinding;
import com.ixvano.dmagazine.startup.PermissionManager;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;

import timber.log.Timber;

public class AccessCheckFragment extends BaseOnboardingFragment {

    private static final String ARG_IS_BACK = "is_back";

    private FragmentAccesscheckBinding mBinding;

    /**
     * With no argument the page offers a way back.
     */
    public static AccessCheckFragment newInstance() {
        return new AccessCheckFragment(true);
    }

    public static AccessCheckFragment newInstance(boolean isBack) {
        return new AccessCheckFragment(isBack);
    }

    /**
     * Public no-argument constructor lets the framework re-create the fragment, with the framework
     * restoring any saved arguments.
     */
    public AccessCheckFragment() {
        initListener();
    }

    public AccessCheckFragment(boolean isBack) {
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

        mBinding = FragmentAccesscheckBinding.inflate(inflater, container, false);

        mBinding.backOnBoardingTopButton.setOnClickListener(v -> backPressed());

        mBinding.goNotificationPermissionButton.setOnClickListener(v -> {
            PermissionManager.checkPhoneStatePermission(getStartUpActivity());
        });

        // Without a way back, the button is removed from layout entirely, not just hidden.
        if (!mIsBack) {
            mBinding.backOnBoardingTopButton.setVisibility(View.GONE);
        }

        AnalyticsManager.getInstance()
                .sendScreen(AnalyticsScreenName.TEL_AND_STORAGE_OPT_IN, getActivity());

        return mBinding.getRoot();
    }

    @Override
    public void backPressed() {
        // When isBack is false, a system back press reaches this empty branch and the page stays
        // put.
        if (mIsBack) {
            replaceFragment(StartUpFragment.newInstance());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is dropped with the view so the fragment holds no stale views.
        mBinding = null;
    }
}
