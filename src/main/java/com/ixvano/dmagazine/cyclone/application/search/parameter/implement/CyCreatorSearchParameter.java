/*
 * Search parameter for a creator. The constructor's keyword argument is stored as the creator id
 * and returned as the search word. The search mode is always MANGA, whatever the input.
 */
package com.ixvano.dmagazine.cyclone.application.search.parameter.implement;

import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchParameter;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchParameterVisitor;
import com.ixvano.dmagazine.window.webview.WebSearchView;

public class CyCreatorSearchParameter implements CySearchParameter {
    private final String mCreatorId;

    public CyCreatorSearchParameter(final String keyword) {
        mCreatorId = keyword;
    }

    @Override
    public void accept(final CySearchParameterVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getSearchWord() {
        return mCreatorId;
    }

    /**
     * No mode is stored for this kind, so this getter returns a constant.
     */
    public WebSearchView.SearchMode getSearchMode() {
        return WebSearchView.SearchMode.MANGA;
    }
}
