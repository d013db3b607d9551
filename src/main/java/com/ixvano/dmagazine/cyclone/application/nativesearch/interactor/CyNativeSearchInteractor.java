/*
 * Supplies the native search screen with genre lists, search suggestions and search history
 * through callbacks. Genre loading runs in a task queued on CyThreadManager and caches the last
 * loaded CyGenreCollection. Each load is tracked by a CyCancelCheck, so a newer request or onFinal
 * keeps an older load from delivering. History and suggestion calls go straight to SearchManager
 * and TopViewRelation with no caching.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.interactor;

import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.top.TopViewRelation;

import java.util.Collections;
import java.util.List;

import jp.ixrivo.app.common.search.SearchManager;
import jp.ixrivo.app.core.content.metadata.MetadataManager;

public class CyNativeSearchInteractor {
    /**
     * Last collection a load finished with; it is reused when useCache is true.
     */
    private CyGenreCollection mGenreCollection = null;
    /**
     * Cancel check of the newest genre load; it is replaced on each load and cancelled by onFinal.
     */
    private CyCancelCheck mGenreCancelCheck = null;

    public interface CyNativeSearchInteractorGenreCallback {
        void onReceived(CyGenreCollection cyGenreCollection);
    }

    public interface CyNativeSearchInteractorSearchHistoryCallback {
        void onReceived(List<String> list);
    }

    public interface CyNativeSearchInteractorSearchSuggestionsCallback {
        void onReceived(List<String> list);
    }

    /**
     * With useCache true a cached collection is returned at once and no fetch starts. With no cache, an
     * empty collection is delivered first and the real one follows, so the callback may run twice.
     * With useCache false a reload always runs.
     */
    public void fetchGenreCollections(final CyNativeSearchInteractorGenreCallback cyNativeSearchInteractorGenreCallback, boolean useCache) {
        if (useCache) {
            CyGenreCollection cyGenreCollection = this.mGenreCollection;
            if (cyGenreCollection != null) {
                cyNativeSearchInteractorGenreCallback.onReceived(cyGenreCollection);
                return;
            }
            cyNativeSearchInteractorGenreCallback.onReceived(new CyGenreCollection(null));
        }
        // Cancelling the previous load first means only the newest request's callback can fire,
        // even when several loads overlap.
        CyCancelCheck cyCancelCheck = this.mGenreCancelCheck;
        if (cyCancelCheck != null) {
            cyCancelCheck.cancel();
        }
        final CyCancelCheck cancelCheck = new CyCancelCheck();
        this.mGenreCancelCheck = cancelCheck;
        CyThreadManager.getInstance().addThreadSimple(() -> {
            // Skips the metadata query when the request was cancelled before the task started.
            if (cancelCheck.isCancel()) {
                return;
            }
            // A null or empty genre list from getGenreList(null) becomes an empty collection.
            CyGenreCollection cyGenreCollection = new CyGenreCollection(MetadataManager.getInstance().getGenreList(null));
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                // The request may have been cancelled while the genre list was loading
                if (cancelCheck.isCancel()) {
                    return;
                }
                // Only a load that was not cancelled writes the cache, so a stale load never
                // overwrites a newer result.
                this.mGenreCollection = cyGenreCollection;
                cyNativeSearchInteractorGenreCallback.onReceived(cyGenreCollection);
            }
        });
    }

    public void fetchSearchSuggestions(String text, final CyNativeSearchInteractorSearchSuggestionsCallback cyNativeSearchInteractorSearchSuggestionsCallback) {
        if (CyString.isNullOrEmpty(text)) {
            // Empty or null text answers at once with an empty list and asks for no suggestions.
            cyNativeSearchInteractorSearchSuggestionsCallback.onReceived(Collections.EMPTY_LIST);
        } else {
            TopViewRelation.getSuggestList(text, cyNativeSearchInteractorSearchSuggestionsCallback::onReceived);
        }
    }

    public void fetchSearchHistory(CyNativeSearchInteractorSearchHistoryCallback cyNativeSearchInteractorSearchHistoryCallback) {
        // History is read at once and delivered on the calling thread.
        cyNativeSearchInteractorSearchHistoryCallback.onReceived(SearchManager.getInstance().searchHistoryList());
    }

    public void deleteSearchHistoryAll(CyNativeSearchInteractorSearchHistoryCallback cyNativeSearchInteractorSearchHistoryCallback) {
        // Deletes every entry by passing the whole current history list, then reports the history
        // as read again afterwards.
        SearchManager.getInstance().deleteSearchHistoryWithArray(SearchManager.getInstance().searchHistoryList());
        if (cyNativeSearchInteractorSearchHistoryCallback != null) {
            cyNativeSearchInteractorSearchHistoryCallback.onReceived(SearchManager.getInstance().searchHistoryList());
        }
    }

    public void deleteSearchHistory(String text, CyNativeSearchInteractorSearchHistoryCallback cyNativeSearchInteractorSearchHistoryCallback) {
        // Removes one entry by wrapping the text in a one-element list; the callback may be null,
        // and the deletion still happens.
        SearchManager.getInstance().deleteSearchHistoryWithArray(Collections.singletonList(text));
        if (cyNativeSearchInteractorSearchHistoryCallback != null) {
            cyNativeSearchInteractorSearchHistoryCallback.onReceived(SearchManager.getInstance().searchHistoryList());
        }
    }

    public void onFinal() {
        // Only the genre load is cancelled; the cached collection stays.
        CyCancelCheck cyCancelCheck = this.mGenreCancelCheck;
        if (cyCancelCheck != null) {
            cyCancelCheck.cancel();
        }
    }
}
