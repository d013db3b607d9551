/*
 * Drives the native search screen as a state machine over four views: genre selector, history,
 * suggestions and result. Events arrive through the four receiver interfaces, and the presenter
 * asks CyNativeSearchInteractor for data. Results reach CyNativeSearchView only while mViewState
 * still matches the view that asked, so late answers for a screen already left are dropped. A
 * CyCancelCheck on the text field guards history and suggestion callbacks. onFinal releases the
 * view and interactors and cancels pending work.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.application.nativesearch.interactor.CyGenreCollection;
import com.ixvano.dmagazine.cyclone.application.nativesearch.interactor.CyMainGenre;
import com.ixvano.dmagazine.cyclone.application.nativesearch.interactor.CyNativeSearchInteractor;
import com.ixvano.dmagazine.cyclone.application.nativesearch.interactor.CySubGenre;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchMetadataParameter;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

import java.util.List;

public class CyNativeSearchPresenter implements CyNativeSearchTextInputEventReceiver, CyNativeSearchSuggestTextReceiver, CyNativeSearchHistoryTextReceiver, CyNativeSearchGenreReceiver {
    /**
     * Set when text is committed through switchTransitWithText, so leaving input mode does not
     * navigate a second time.
     */
    private boolean mIsReceivedText;
    /**
     * True while a keyword result is shown or after setPreviousKeyword; it decides whether leaving
     * input without text returns to a result or to the genre selector.
     */
    private boolean mIsResultMode;
    /**
     * Last keyword committed or restored; setPreviousKeyword turns null into an empty string.
     */
    private String mPreviousKeyword;
    private CyNativeSearchView mView;
    private ViewState mViewState;
    private CyNativeSearchInteractor mInteractor;
    private CySearchMetadataParameter mMetadataParameter;
    private CyApplicationViewInteractor mApplicationViewInteractor;
    /**
     * Cancel check of the latest text field request. Only showSuggest stores a new one; the other
     * callers cancel it and keep their fresh check locally.
     */
    private CyCancelCheck mCancelCheckWhenTextField;

    private enum ViewState {
        VIEW_STATE_GENRE_SELECTOR,
        VIEW_STATE_HISTORY,
        VIEW_STATE_SUGGEST,
        VIEW_STATE_RESULT
    }

    public CyNativeSearchPresenter(CyNativeSearchInteractor cyNativeSearchInteractor, CyApplicationViewInteractor cyApplicationViewInteractor) {
        this.mInteractor = cyNativeSearchInteractor;
        this.mMetadataParameter = cyApplicationViewInteractor.getSearchMetadataParameter();
        this.mApplicationViewInteractor = cyApplicationViewInteractor;
        this.mCancelCheckWhenTextField = null;
    }

    public void onFinal() {
        this.mView = null;
        CyNativeSearchInteractor cyNativeSearchInteractor = this.mInteractor;
        if (cyNativeSearchInteractor != null) {
            cyNativeSearchInteractor.onFinal();
            this.mInteractor = null;
        }
        CyCancelCheck cyCancelCheck = this.mCancelCheckWhenTextField;
        if (cyCancelCheck != null) {
            cyCancelCheck.cancel();
        }
        this.mApplicationViewInteractor = null;
    }

    public void setView(CyNativeSearchView cyNativeSearchView) {
        this.mView = cyNativeSearchView;
    }

    /**
     * Cancels the given check and returns a fresh one; a caller must store the result itself for
     * later calls to cancel it.
     */
    private CyCancelCheck createNewCancelCheck(CyCancelCheck cyCancelCheck) {
        if (cyCancelCheck != null) {
            cyCancelCheck.cancel();
        }
        return new CyCancelCheck();
    }

    @Override
    public void onSelectedDeleteAllHistory() {
        if (this.mInteractor == null) {
            return;
        }

        // Cancels the pending text field request before deleting the history.
        final CyCancelCheck cyCancelCheck = createNewCancelCheck(this.mCancelCheckWhenTextField);
        this.mInteractor.deleteSearchHistoryAll(new CyNativeSearchInteractor.CyNativeSearchInteractorSearchHistoryCallback() {

            @Override
            public void onReceived(List<String> list) {
                if (cyCancelCheck.isCancel()) {
                    return;
                }
                CyNativeSearchPresenter.this.onReceivedSearchHistory(list);
            }
        });
    }

    @Override
    public void onSelectedSelectHistoryText(String text) {
        switchTransitWithText(text);
    }

    @Override
    public void onSelectedDeleteHistoryText(String text) {
        if (this.mInteractor == null) {
            return;
        }
        final CyCancelCheck cyCancelCheck = createNewCancelCheck(this.mCancelCheckWhenTextField);
        this.mInteractor.deleteSearchHistory(text, new CyNativeSearchInteractor.CyNativeSearchInteractorSearchHistoryCallback() {
            @Override
            public void onReceived(List<String> list) {
                if (cyCancelCheck.isCancel()) {
                    return;
                }
                CyNativeSearchPresenter.this.onReceivedSearchHistory(list);
            }
        });
    }

    @Override
    public void onEnteredInputMode(String text) {
        // Clears the committed-text flag and cancels the pending text field request; the fresh
        // check returned here is not kept.
        resetReceivedTextState();
        createNewCancelCheck(this.mCancelCheckWhenTextField);
        // Empty text shows history and other text shows suggestions for it; onChangingInputText
        // chooses the same way on each edit.
        if (CyString.isNullOrEmpty(text)) {
            showSearchHistory();
        } else {
            showSuggest(text);
        }
    }

    @Override
    public void onChangingInputText(String text) {
        if (CyString.isNullOrEmpty(text)) {
            showSearchHistory();
        } else {
            showSuggest(text);
        }
    }

    @Override
    public void onLeavedInputMode() {
        // Leaving input with no committed text falls back through switchTransitWithoutText; after
        // a commit, only the flag is reset.
        if (!this.mIsReceivedText) {
            switchTransitWithoutText();
        }
        resetReceivedTextState();
    }

    @Override
    public void onDetermineText(String text) {
        switchTransitWithText(text);
    }

    @Override
    public void onRequestBack() {
        // Back goes to the genre selector, which also leaves result mode.
        showGenreSelector();
    }

    @Override
    public void onChangedKeyboardHeight(float keyboardHeight) {
        changeViewHeightByKeyboardHeight(keyboardHeight);
    }

    @Override
    public void onSelectedSuggestText(String text) {
        // Marks the next search as coming from a suggestion, then commits the text like a typed
        // keyword.
        this.mApplicationViewInteractor.getSearchMetadataParameter().setIsSuggestSelectForNext();
        switchTransitWithText(text);
    }

    public void setPreviousKeyword(String previousKeyword) {
        // Also enters result mode, so leaving input without text goes back to this keyword's
        // result.
        this.mPreviousKeyword = previousKeyword == null ? "" : previousKeyword;
        this.mIsResultMode = true;
    }

    @Override
    public void onSelectedSubGenre(CySubGenre cySubGenre, CyMainGenre cyMainGenre) {
        if (this.mApplicationViewInteractor == null) {
            return;
        }
        // Only records the genre request in the shared search parameter; no view change happens
        // here.
        this.mApplicationViewInteractor.getSearchMetadataParameter().setGenreRequest(cySubGenre.getId(), cyMainGenre.getId(), cyMainGenre.getName());
    }

    @Override
    public void onSelectedSubGenreAll(CyMainGenre cyMainGenre) {
        if (this.mApplicationViewInteractor == null) {
            return;
        }
        // Passes null as the child genre id for the all-sub-genres choice.
        this.mApplicationViewInteractor.getSearchMetadataParameter().setGenreRequest(null, cyMainGenre.getId(), cyMainGenre.getName());
    }

    public void showGenreSelector() {
        // Needs both the view and the interactor, so after onFinal this does nothing.
        if (this.mView == null || this.mInteractor == null) {
            return;
        }
        this.mView.requestShowGenreSelector();
        this.mViewState = ViewState.VIEW_STATE_GENRE_SELECTOR;
        this.mIsResultMode = false;
        // Uses the cache, so a cached list shows at once; with no cache, the view first gets an
        // empty collection and then the loaded one.
        fetchGenreCollections(true);
    }

    public void requestGenreList() {
        // Forces a reload even when a collection is cached.
        fetchGenreCollections(false);
    }

    private void fetchGenreCollections(boolean useCache) {
        this.mInteractor.fetchGenreCollections(this::onReceivedGenre, useCache);
    }

    private void onReceivedGenre(CyGenreCollection cyGenreCollection) {
        // Reading mView once keeps the null check and the call on the same reference, even if
        // onFinal clears the field in between.
        CyNativeSearchView cyNativeSearchView = this.mView;
        if (cyNativeSearchView == null) {
            return;
        }
        cyNativeSearchView.setGenre(cyGenreCollection);
    }

    private void showSearchHistory() {
        if (this.mInteractor == null) {
            return;
        }
        // State is set before fetching because onReceivedSearchHistory drops lists that arrive in
        // any other state; the history fetch answers at once.
        this.mViewState = ViewState.VIEW_STATE_HISTORY;
        final CyCancelCheck cyCancelCheck = createNewCancelCheck(this.mCancelCheckWhenTextField);
        this.mInteractor.fetchSearchHistory(new CyNativeSearchInteractor.CyNativeSearchInteractorSearchHistoryCallback() {
            @Override
            public void onReceived(List<String> list) {
                if (cyCancelCheck.isCancel()) {
                    return;
                }
                CyNativeSearchPresenter.this.onReceivedSearchHistory(list);
            }
        });
    }

    private void onReceivedSearchHistory(List<String> list) {
        CyNativeSearchView cyNativeSearchView = this.mView;
        // Example: if text is typed after history was requested, the state becomes
        // VIEW_STATE_SUGGEST and the history list is ignored.
        if (this.mViewState != ViewState.VIEW_STATE_HISTORY || cyNativeSearchView == null) {
            return;
        }
        cyNativeSearchView.showSearchHistory(list);
    }

    private void showSuggest(String text) {
        if (this.mInteractor == null) {
            return;
        }
        this.mViewState = ViewState.VIEW_STATE_SUGGEST;
        final CyCancelCheck cyCancelCheck = createNewCancelCheck(this.mCancelCheckWhenTextField);
        // Storing the check lets the next keystroke or mode change cancel this suggestion request.
        this.mCancelCheckWhenTextField = cyCancelCheck;
        this.mInteractor.fetchSearchSuggestions(text, new CyNativeSearchInteractor.CyNativeSearchInteractorSearchSuggestionsCallback() {
            @Override
            public void onReceived(List<String> list) {
                if (cyCancelCheck.isCancel()) {
                    return;
                }
                CyNativeSearchPresenter.this.onReceivedSearchSuggestions(list);
            }
        });
    }

    private void onReceivedSearchSuggestions(List<String> list) {
        CyNativeSearchView cyNativeSearchView = this.mView;
        // Drops suggestions that arrive after the screen has left suggestion state.
        if (this.mViewState != ViewState.VIEW_STATE_SUGGEST || cyNativeSearchView == null) {
            return;
        }
        cyNativeSearchView.requestShowSuggest(list);
    }

    private void changeViewHeightByKeyboardHeight(float keyboardHeight) {
        CyNativeSearchView cyNativeSearchView = this.mView;
        if (cyNativeSearchView == null) {
            return;
        }
        cyNativeSearchView.changeViewHeightByKeyboardHeight(keyboardHeight);
    }

    public void transitToResultOfKeyword(String keyword) {
        // State is set even when the view is gone, but mIsResultMode is set only once the view has
        // received the request.
        this.mViewState = ViewState.VIEW_STATE_RESULT;
        CyNativeSearchView cyNativeSearchView = this.mView;
        if (cyNativeSearchView == null) {
            return;
        }
        cyNativeSearchView.requestShowResult(keyword);
        this.mIsResultMode = true;
    }

    private void resetReceivedTextState() {
        this.mIsReceivedText = false;
    }

    private void switchTransitWithoutText() {
        if (!this.mIsResultMode) {
            showGenreSelector();
            return;
        }
        // Example: in result mode with an empty previous keyword, a keyword-less result opens only
        // when the parameter allows it and holds no keyword; otherwise the genre selector appears.
        // A non-empty previous keyword always reopens its result.
        if (CyString.isNullOrEmpty(this.mPreviousKeyword)) {
            CySearchMetadataParameter searchMetadataParameter = this.mApplicationViewInteractor.getSearchMetadataParameter();
            if (!searchMetadataParameter.isEnableKeywordRequestWithoutKeyword()) {
                showGenreSelector();
                return;
            } else if (CyString.isNullOrEmpty(searchMetadataParameter.getKeyword())) {
                transitToResultOfKeyword(this.mPreviousKeyword);
                return;
            } else {
                showGenreSelector();
                return;
            }
        }
        transitToResultOfKeyword(this.mPreviousKeyword);
    }

    private void switchTransitWithText(String text) {
        // The emptiness check runs on the converted text, not on the raw input.
        String keyword = CyString.convertBlankIfOnlySpace(text);
        this.mIsReceivedText = true;
        if (!CyString.isNullOrEmpty(keyword)) {
            this.mPreviousKeyword = keyword;
            transitToResultOfKeyword(keyword);
        } else if (!CyString.isNullOrEmpty(this.mMetadataParameter.getKeyword()) || !this.mMetadataParameter.isEnableKeywordRequestWithoutKeyword()) {
            this.mPreviousKeyword = keyword;
            showGenreSelector();
        } else {
            this.mPreviousKeyword = keyword;
            transitToResultOfKeyword(keyword);
        }
    }
}
