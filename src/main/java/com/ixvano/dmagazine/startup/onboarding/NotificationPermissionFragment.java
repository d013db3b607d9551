/*
 * Explains push notifications; its button asks the start-up activity to check the notification
 * permission and then finishes this page.
 */
package com.ixvano.dmagazine.startup.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.databinding.FragmentNotificationPermissionBinding;
import com.ixvano.dmagazine.startup.PermissionManager;

import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;

import timber.log.Timber;

public class NotificationPermissionFragment extends BaseOnboardingFragment {

    private FragmentNotificationPermissionBinding mBinding;

    public static NotificationPermissionFragment newInstance() {
        return new NotificationPermissionFragment();
    }

    public NotificationPermissionFragment() {
        initListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("start.");

        mBinding = FragmentNotificationPermissionBinding.inflate(inflater, container, false);

        mBinding.goLoginSelectButton.setOnClickListener(v -> {
            // If the top activity is not a StartUpActivity, getStartUpActivity gives null and that
            // null is passed here.
            PermissionManager.checkNotificationPermission(getStartUpActivity());
            // Finishing happens right after the permission check is started, without waiting for
            // the user's answer.
            this.closeFragment();
        });

        AnalyticsManager.getInstance()
                .sendScreen(AnalyticsScreenName.PUSH_OPT_IN_EXPLANATION, getActivity());

        return mBinding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBinding = null;
    }
}
