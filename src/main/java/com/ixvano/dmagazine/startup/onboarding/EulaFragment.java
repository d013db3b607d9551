/*
 * Shows the end-user licence agreement in a web view loaded from the server's EULA URL, reloading
 * the same URL whenever the network check fails. Accepting stores the licence agreement flag
 * through CustomAppData and then asks the start-up activity for the next page. The web view is
 * destroyed when the view is torn down, and onDestroy repeats that only if the binding is still
 * set.
 */
package com.ixvano.dmagazine.startup.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.custom.utilities.CustomAppData;
import com.ixvano.dmagazine.databinding.FragmentEulaBinding;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.analytics.AnalyticsManager;
import jp.ixrivo.app.common.analytics.AnalyticsScreenName;
import jp.ixrivo.app.common.util.ServerManager;

import timber.log.Timber;

public class EulaFragment extends BaseOnboardingFragment {

    public static final int RESULT_APP_FINISH = 0;
    public static final int RESULT_USE_START = 1;

    private FragmentEulaBinding mBinding;

    public static EulaFragment newInstance() {
        return new EulaFragment();
    }

    public EulaFragment() {
        initListener();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("start.");

        mBinding = FragmentEulaBinding.inflate(inflater, container, false);

        mBinding.useStart.setOnClickListener(v -> onClickUseStart());

        String url = ServerManager.getInstance().getUrlForEula();
        // Captured by the retry callback below so every retry loads the same address.
        final String reloadUrl = url;
        // Retry loading the EULA page when the network is unavailable
        WebViewCommon.CheckNetworkCallback callback = new WebViewCommon.CheckNetworkCallback() {
            @Override
            public void onNetworkNg(Context context) {
                // Passing this callback again means each later network failure triggers another
                // reload.
                mBinding.eulaHtml.loadUrl(reloadUrl, null, R.string.btn_retry, this);
            }
        };
        // The retry label resource is passed along with the callback that handles failures.
        mBinding.eulaHtml.loadUrl(url, null, R.string.btn_retry, callback);

        AnalyticsManager.getInstance()
                .sendScreen(AnalyticsScreenName.EULA_DETAIL, getActivity());

        return mBinding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // onDestroyView normally runs first and has already destroyed the web view and cleared the
        // binding, so this check keeps it from being destroyed twice.
        if(mBinding != null) {
            mBinding.eulaHtml.destroy();
            mBinding = null;
        }
        super.onDestroy();
    }

    private void onClickUseStart() {
        // Agreement is saved before navigating so the next page already sees it recorded.
        CustomAppData.setLicenseAgreement(true);
        this.goNextPage();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is destroyed here rather than left for onDestroy, because the binding is
        // cleared right after.
        mBinding.eulaHtml.destroy();
        mBinding = null;
    }
}
