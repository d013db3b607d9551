package com.ixvano.dmagazine.top;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.databinding.FragmentOpensourceLicenseBinding;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.ServerManager;

/**
 * オープンソースライセンス画面
**/
public class OpenSourceLicenseFragment extends BaseFragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private FragmentOpensourceLicenseBinding mBinding;

    /**
     * Returns a new instance of this fragment for the given section
     */
    public static OpenSourceLicenseFragment newInstance(int sectionNumber) {
        OpenSourceLicenseFragment fragment = new OpenSourceLicenseFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mBinding = FragmentOpensourceLicenseBinding.inflate(inflater, container, false);

        // The listener is set only when the host activity implements WebViewListener; otherwise
        // the page loads without one.
        if (getActivity() instanceof WebViewCommon.WebViewListener) {
            mBinding.openSourceLicense.setListener( (WebViewCommon.WebViewListener)getActivity() );
        }

        String url = ServerManager.getInstance().getUrlForOpenSourceLicense();
        mBinding.openSourceLicense.loadUrl(url);

        return mBinding.getRoot();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed here, not in onDestroyView, so the binding lives until the
        // fragment is destroyed. The null check stops a second call from destroying it again.
        if (mBinding != null) {
            mBinding.openSourceLicense.destroy();
            mBinding = null;
        }

        super.onDestroy();
    }
}
