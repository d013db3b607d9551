/*
 * Loads a web search view in the way that fits the concrete search parameter type. load wraps the
 * target in a visitor, and the parameter's accept dispatches to the matching visit overload.
 */
package com.ixvano.dmagazine.cyclone.application.search;

import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchParameter;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchParameterVisitor;
import com.ixvano.dmagazine.cyclone.application.search.parameter.implement.CyActionSearchParameter;
import com.ixvano.dmagazine.cyclone.application.search.parameter.implement.CyCreatorSearchParameter;
import com.ixvano.dmagazine.cyclone.application.search.parameter.implement.CyKeywordSearchParameter;
import com.ixvano.dmagazine.cyclone.application.search.parameter.implement.CyNullSearchParameter;
import com.ixvano.dmagazine.window.webview.WebSearchView;

public class CySearchViewLoader {

    public void load(CySearchParameter parameter, WebSearchView target) {
        parameter.accept(new CyInnerLoader(target));
    }

    private static class CyInnerLoader implements CySearchParameterVisitor {

        private final WebSearchView mWebSearchView;

        public CyInnerLoader(WebSearchView target) {
            mWebSearchView = target;
        }

        @Override
        public void visit(CyActionSearchParameter parameter) {
            // Action searches use query loading with the word and mode.
            mWebSearchView.loadWebWithQuery(parameter.getSearchWord(), parameter.getSearchMode());
        }

        @Override
        public void visit(CyCreatorSearchParameter parameter) {
            // Creator searches pass the word as the second argument and null as the first.
            mWebSearchView.loadWeb(null, parameter.getSearchWord(), parameter.getSearchMode());
        }

        @Override
        public void visit(CyKeywordSearchParameter parameter) {
            // Keyword searches pass the word as the first argument and null as the second.
            mWebSearchView.loadWeb(parameter.getSearchWord(), null, parameter.getSearchMode());
        }

        @Override
        public void visit(CyNullSearchParameter parameter) {
            // An empty parameter loads the view without any search arguments.
            mWebSearchView.loadWeb();
        }
    }
}
