/*
 * Search screen: onCreateView inflates a fresh binding and calls loadPage, inherited from
 * TopMenuWebPageFragment, with the search URL from ServerManager. loadPage destroys any WebView it
 * held before, so only the newest one stays alive. It also attaches the activity as listener when
 * the activity implements WebViewListener. The acid passed to newInstance is kept in the fragment
 * arguments.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.databinding.FragmentSearchViewBinding;

import jp.ixrivo.app.common.util.ServerManager;

/**
 * 検索画面
**/
public class SearchViewFragment extends TopMenuWebPageFragment {

    private static final String ARG_ACID = "acid";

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

        FragmentSearchViewBinding binding = FragmentSearchViewBinding.inflate(inflater, container, false);

        loadPage(binding.searchViewHtml, ServerManager.getInstance().getUrlForSearchView());

        return binding.getRoot();
    }
}
