/*
 * Shows the open source license page: onCreateView inflates FragmentOpensourceLicenseBinding and
 * hands its openSourceLicense view to the inherited loadPage with ServerManager's open source
 * license URL. Unlike the other top menu web pages, it needs no callbacks from its host.
 */
package com.ixvano.dmagazine.top;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.dmagazine.databinding.FragmentOpensourceLicenseBinding;

import jp.ixrivo.app.common.util.ServerManager;

/**
 * オープンソースライセンス画面
**/
public class OpenSourceLicenseFragment extends TopMenuWebPageFragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     */
    public static OpenSourceLicenseFragment newInstance(int sectionNumber) {
        // The section number is stored in the arguments, which Android keeps across fragment
        // recreation.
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

        FragmentOpensourceLicenseBinding binding = FragmentOpensourceLicenseBinding.inflate(inflater, container, false);

        // The URL is fetched anew whenever the view is created.
        loadPage(binding.openSourceLicense, ServerManager.getInstance().getUrlForOpenSourceLicense());

        return binding.getRoot();
    }
}
