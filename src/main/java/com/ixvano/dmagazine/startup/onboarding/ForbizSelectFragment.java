/*
 * Lets the user choose between two business login routes, each started through a new LoginManager
 * bound to the current activity. After either route is started, the page asks the start-up
 * activity to finish it.
 */
package com.ixvano.dmagazine.startup.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.custom.LoginManager;
import com.ixvano.dmagazine.databinding.FragmentForbizSelectBinding;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;

import timber.log.Timber;

public class ForbizSelectFragment extends BaseOnboardingFragment  {

    private FragmentForbizSelectBinding mBinding;

    public static ForbizSelectFragment newInstance() {
        return new ForbizSelectFragment();
    }

    public ForbizSelectFragment() {
        initListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("start.");

        mBinding = FragmentForbizSelectBinding.inflate(inflater, container, false);

        mBinding.wifiAuthenticationButton.setOnClickListener(v -> {
            // A fresh LoginManager per click is tied to whatever activity hosts the fragment at
            // that moment.
            LoginManager loginManager = new LoginManager(getActivity());
            loginManager.locationPermissionAndTempModeLogin(false);
            // Closing after the login call removes this page while the login flow continues.
            closeFragment();
        });

        mBinding.codeAuthenticationButton.setOnClickListener(v -> {
            LoginManager loginManager = new LoginManager(getActivity());
            loginManager.giftCodeLogin();
            // Same order as the other button: start the flow, then remove this page.
            closeFragment();
        });

        AnalyticsManager.getInstance()
                .sendScreen(AnalyticsScreenName.BIZ_LOGIN_SELECTION, getActivity());

        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBinding = null;
    }

}
