/*
 * Shows the last introduction page; its button finishes the page and then starts content selection
 * on the start-up activity.
 */
package com.ixvano.dmagazine.startup.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.databinding.FragmentIntroductionRecommendationBinding;

import timber.log.Timber;

public class IntroductionRecommendationFragment extends BaseOnboardingFragment {

    private FragmentIntroductionRecommendationBinding mBinding;

    static IntroductionRecommendationFragment newInstance() {
        return new IntroductionRecommendationFragment();
    }

    public IntroductionRecommendationFragment() {
        initListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("start.");

        mBinding = FragmentIntroductionRecommendationBinding.inflate(inflater, container, false);

        mBinding.finishIntroductionFunctionButton.setOnClickListener(v -> {
            // Each call looks up the host activity on its own, so both steps run only while a
            // StartUpActivity is on top.
            this.closeFragment();
            this.goContentSelection();
        });

        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBinding = null;
    }
}
