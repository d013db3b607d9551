/*
 * Contract for a text search: startSearch takes a word, a page to start from and a set of options.
 * searchNext and searchPrevious continue the search, and endSearch ends it. Outcomes are reported
 * through the registered ResultReceiver as a Result with a page number.
 */
package com.talbeza.android.nfbookreader;

import java.util.EventListener;
import java.util.Set;

public interface SearchManager {

    public interface ResultReceiver extends EventListener {
        public void onSearchFinished(Result result, int pageNo);
    }

    public enum Result {
        FOUND, NOT_FOUND, ERROR
    }

    public enum Option {
        IGNORE_CASE,
        IGNORE_KANA_TYPE,
        WRAP,
        BACKWARD,
    }

    public ResultReceiver getResultReceiver();

    public void setResultReceiver(ResultReceiver receiver);

    public void startSearch(String word, int leadPageNo, Set<Option> options);

    public void endSearch();

    public void searchNext();

    public void searchPrevious();

}
