/*
 * Immutable search parameter holding a keyword and a search mode, both fixed at construction.
 * Visitors receive it through accept, which hands the object to the visit overload for this type,
 * so callers can branch on the parameter kind without casts.
 */
package com.ixvano.dmagazine.cyclone.application.search.parameter.implement;

import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchParameter;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchParameterVisitor;
import com.ixvano.dmagazine.window.webview.WebSearchView;

public class CyActionSearchParameter implements CySearchParameter {
    private final String mKeyword;
    private final WebSearchView.SearchMode mSearchMode;

    public CyActionSearchParameter(final String keyword, final WebSearchView.SearchMode searchMode) {
        mKeyword = keyword;
        mSearchMode = searchMode;
    }

    @Override
    public void accept(final CySearchParameterVisitor visitor) {
        // The static type of this picks the visitor overload, which gives double dispatch.
        visitor.visit(this);
    }

    @Override
    public String getSearchWord() {
        return mKeyword;
    }

    public WebSearchView.SearchMode getSearchMode() {
        return mSearchMode;
    }
}
