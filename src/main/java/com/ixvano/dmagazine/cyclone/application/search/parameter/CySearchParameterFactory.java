/*
 * Builds CySearchParameter instances for each search source: action strings with a caller-given
 * search mode, creator ids, and keywords that take the mode fixed at construction. A single
 * null-object parameter is created on first request and then shared.
 */
package com.ixvano.dmagazine.cyclone.application.search.parameter;

import com.ixvano.dmagazine.cyclone.application.search.parameter.implement.CyActionSearchParameter;
import com.ixvano.dmagazine.cyclone.application.search.parameter.implement.CyCreatorSearchParameter;
import com.ixvano.dmagazine.cyclone.application.search.parameter.implement.CyKeywordSearchParameter;
import com.ixvano.dmagazine.cyclone.application.search.parameter.implement.CyNullSearchParameter;
import com.ixvano.dmagazine.window.webview.WebSearchView;

public class CySearchParameterFactory {
	/**
	 * Fixed for the factory's lifetime; only keyword parameters use it, since action parameters
	 * take their own mode and creator parameters take none.
	 */
	final private WebSearchView.SearchMode mDefaultSearchMode;
	private CySearchParameter mNullSearchParameter;

	public CySearchParameterFactory(final WebSearchView.SearchMode defaultSearchMode) {
		mDefaultSearchMode = defaultSearchMode;
	}

	public CySearchParameter createFromAction(
			String action,
			WebSearchView.SearchMode searchMode) {

		return new CyActionSearchParameter(action, searchMode);
	}


	public CySearchParameter createFromCreatorId(
			String creatorId) {

		return new CyCreatorSearchParameter(creatorId);
	}

	public CySearchParameter createFromKeyword(
			String keyword) {

		return new CyKeywordSearchParameter(keyword, mDefaultSearchMode);
	}

	public WebSearchView.SearchMode getDefaultSearchMode() {
		return mDefaultSearchMode;
	}

	public CySearchParameter getNullParameter() {
		// Created on the first call; every later call on this factory returns that same instance.
		if (mNullSearchParameter == null) {
			mNullSearchParameter = new CyNullSearchParameter();
		}
		return mNullSearchParameter;
	}
}
