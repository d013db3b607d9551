/*
 * Immutable search parameter holding a free-text keyword and a search mode, both set once in the
 * constructor. accept routes the object to the visitor's overload for this class, so keyword
 * searches get their own handling.
 */
package com.ixvano.dmagazine.cyclone.application.search.parameter.implement;

import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchParameter;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchParameterVisitor;
import com.ixvano.dmagazine.window.webview.WebSearchView;

public class CyKeywordSearchParameter implements CySearchParameter {
    private final String mKeyword;
    private final WebSearchView.SearchMode mSearchMode;

    public CyKeywordSearchParameter(final String keyword, final WebSearchView.SearchMode searchMode) {
        mKeyword = keyword;
        mSearchMode = searchMode;
    }

    @Override
    public void accept(final CySearchParameterVisitor visitor) {
        // Overload resolution on this concrete type selects the matching visit method.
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
