package com.ixvano.dmagazine.top;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.databinding.FragmentSearchViewBinding;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import jp.ixrivo.app.common.util.BaseFragment;
import jp.ixrivo.app.common.util.ServerManager;

/**
 * 検索画面
**/
public class SearchViewFragment extends BaseFragment {

    private static final String ARG_ACID = "acid";

    private FragmentSearchViewBinding mBinding;

    /**
     * Returns a new instance of this fragment; the acid is kept in its arguments
     */
    public static SearchViewFragment newInstance(String acid) {
        SearchViewFragment fragment = new SearchViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACID, acid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mBinding = FragmentSearchViewBinding.inflate(inflater, container, false);

        // The listener is set only when the host activity implements WebViewListener; otherwise
        // the page loads without one.
        if (getActivity() instanceof WebViewCommon.WebViewListener) {
            mBinding.searchViewHtml.setListener( (WebViewCommon.WebViewListener)getActivity() );
        }

        String url = ServerManager.getInstance().getUrlForSearchView();
        mBinding.searchViewHtml.loadUrl(url);

        return mBinding.getRoot();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed here, not in onDestroyView, so the binding lives until the
        // fragment is destroyed. The null check stops a second call from destroying it again.
        if (mBinding != null) {
            mBinding.searchViewHtml.destroy();
            mBinding = null;
        }

        super.onDestroy();
    }
}
