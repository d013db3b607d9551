/*
 * Shows the first introduction page, whose button replaces it with
 * IntroductionRecommendationFragment. Creating the view also records through CustomAppData that
 * onboarding has been viewed and reports the screen to analytics.
 */
package com.ixvano.dmagazine.startup.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.custom.utilities.CustomAppData;
import com.ixvano.dmagazine.databinding.FragmentIntroductionFavoriteBinding;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;

import timber.log.Timber;

public class IntroductionFavoriteFragment extends BaseOnboardingFragment {

    private FragmentIntroductionFavoriteBinding mBinding;

    public static IntroductionFavoriteFragment newInstance() {
        return new IntroductionFavoriteFragment();
    }

    public IntroductionFavoriteFragment() {
        initListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("start.");

        mBinding = FragmentIntroductionFavoriteBinding.inflate(inflater, container, false);

        mBinding.goIntroductionRecommendationButton.setOnClickListener(v -> {
            // Calling the constructor directly does the same as newInstance, since that only calls
            // the constructor.
            this.replaceFragment(new IntroductionRecommendationFragment());
        });

        // Set on every view creation, so the flag is recorded as soon as this page is displayed,
        // even if the user never presses the button.
        CustomAppData.setViewOnboarding(true);

        AnalyticsManager.getInstance()
                .sendScreen(AnalyticsScreenName.INTRODUCTION, getActivity());

        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBinding = null;
    }
}
