/*
 * Shows the first onboarding page with an underlined link that opens the EULA page and a start
 * button that records licence agreement and moves on. Both actions go through the start-up
 * activity via the base class helpers, and the screen is reported to analytics when the view is
 * created.
 */
package com.ixvano.dmagazine.startup.onboarding;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.custom.utilities.CustomAppData;
import com.ixvano.dmagazine.databinding.FragmentStartupBinding;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;

import timber.log.Timber;

public class StartUpFragment extends BaseOnboardingFragment {

    private FragmentStartupBinding mBinding;

    public static StartUpFragment newInstance() {
        return new StartUpFragment();
    }

    public StartUpFragment() {
        initListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("start.");

        mBinding = FragmentStartupBinding.inflate(inflater, container, false);

        mBinding.displayTerms.setOnClickListener(v -> {
            // Replacing this page means a back press from the EULA page follows that page's own
            // handling, not a return here.
            this.replaceFragment(new EulaFragment());
        });

        // Add under line
        mBinding.displayTerms.setPaintFlags(
                mBinding.displayTerms.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mBinding.startUsingButton.setOnClickListener(v -> {
            // Pressing start counts as accepting the licence even if the terms page was never
            // opened, and the flag is saved before moving on.
            CustomAppData.setLicenseAgreement(true);
            this.goNextPage();
        });

        AnalyticsManager.getInstance()
                .sendScreen(AnalyticsScreenName.EULA, getActivity());

        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBinding = null;
    }

}
