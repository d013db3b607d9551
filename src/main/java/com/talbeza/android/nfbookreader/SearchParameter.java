/*
 * Holds one search request (keyword, page number and options) in public final fields; the option
 * set is stored as passed, not copied.
 */
package com.talbeza.android.nfbookreader;

import java.util.Set;

public final class SearchParameter {

    public final String keyword;
    public final int pageNo;
    public final Set<SearchManager.Option> options;

    public SearchParameter(String key, int page, Set<SearchManager.Option> opt) {
        keyword = key;
        pageNo = page;
        options = opt;
    }
}
