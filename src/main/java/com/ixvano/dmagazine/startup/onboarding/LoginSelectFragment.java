/*
 * Offers three starts from onboarding: open the authorized login, begin a trial by going to
 * content selection, or move to the business login choice. The first two hand off to the start-up
 * activity and then finish this page, while the third replaces this page with
 * ForbizSelectFragment.
 */
package com.ixvano.dmagazine.startup.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.databinding.FragmentLoginSelectBinding;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;

import timber.log.Timber;

public class LoginSelectFragment extends BaseOnboardingFragment {

    private FragmentLoginSelectBinding mBinding;

    public static LoginSelectFragment newInstance() {
        return new LoginSelectFragment();
    }

    public LoginSelectFragment() {
        initListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("start.");

        mBinding = FragmentLoginSelectBinding.inflate(inflater, container, false);

        mBinding.startLoginButton.setOnClickListener(v -> {
            // The login is opened before this page is finished, while this fragment can still
            // reach the activity.
            this.openAuthorizedLogin();
            this.closeFragment();
        });

        mBinding.startTrialButton.setOnClickListener(v -> {
            // A trial skips login and goes straight to content selection.
            this.goContentSelection();
            this.closeFragment();
        });

        mBinding.startForbizButton.setOnClickListener(v -> {
            // Replaced rather than closed, so onboarding continues with the next page.
            this.replaceFragment(ForbizSelectFragment.newInstance());
        });

        AnalyticsManager.getInstance()
                .sendScreen(AnalyticsScreenName.LOGIN_SELECTION, getActivity());

        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBinding = null;
    }
}
