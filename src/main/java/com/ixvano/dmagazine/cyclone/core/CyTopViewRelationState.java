/*
 * Immutable snapshot of what a top view should show: a tab and tag, a bookshelf selection, or a
 * search request. The constructor is private, so instances come only from the static factories.
 * Each factory fixes the flags and fills unused fields with defaults: bookshelf id 0, search mode
 * MANGA, and null strings. The exists flags record whether a field was set on purpose, because a
 * default such as bookshelf id 0 looks the same as a real id of 0.
 */
package com.ixvano.dmagazine.cyclone.core;

import androidx.annotation.Nullable;

import com.ixvano.dmagazine.window.webview.WebSearchView;

public class CyTopViewRelationState {
    /**
     * Plain tab state: not a bookshelf, with no search data.
     */
    public static CyTopViewRelationState createState(@Nullable String tabId) {
        return new CyTopViewRelationState(tabId,
                null,
                DEFAULT_BOOKSHELF_ID,
                null,
                false,
                false,
                false,
                DEFAULT_SEARCH_MODE,
                false,
                null);
    }
    public static CyTopViewRelationState createStateWithTagId(@Nullable String tabId, @Nullable String tagId) {
        return new CyTopViewRelationState(tabId,
                tagId,
                DEFAULT_BOOKSHELF_ID,
                null,
                false,
                false,
                false,
                DEFAULT_SEARCH_MODE,
                false,
                null);
    }
    /**
     * Sets both the bookshelf flag and existsBookshelfId, so the caller's bookshelfId is treated
     * as real even when it is 0.
     */
    public static CyTopViewRelationState createMyBookshelfStateWithId(@Nullable String tabId, int bookshelfId) {
        return new CyTopViewRelationState(tabId,
                null,
                bookshelfId,
                null,
                true,
                true,
                false,
                DEFAULT_SEARCH_MODE,
                false,
                null);
    }
    /**
     * Bookshelf without a chosen shelf: existsBookshelfId is false and getBookshelfId returns the
     * default of 0.
     */
    public static CyTopViewRelationState createMyBookshelfStateWithoutId(@Nullable String tabId) {
        return new CyTopViewRelationState(tabId,
                null,
                DEFAULT_BOOKSHELF_ID,
                null,
                true,
                false,
                false,
                DEFAULT_SEARCH_MODE,
                false,
                null);
    }
    /**
     * Tab and tag stay null. searchMode is stored as given, and existsSearchMode tells readers
     * whether to honour it or treat it as absent.
     */
    public static CyTopViewRelationState createSearchState(@Nullable String searchValue, boolean existsSearchMode, WebSearchView.SearchMode searchMode, boolean existsSearchKeyword, @Nullable String searchKeyword) {
        return new CyTopViewRelationState(null,
                null,
                DEFAULT_BOOKSHELF_ID,
                searchValue,
                false,
                false,
                existsSearchMode,
                searchMode,
                existsSearchKeyword,
                searchKeyword);
    }
    /**
     * Parameters are positional: tabId, tagId, bookshelfId, searchValue, then the flags and search
     * fields. Every factory passes literals in this order, so any new parameter must be added to
     * all five.
     */
    private CyTopViewRelationState(@Nullable String tabId,
                                   @Nullable String tagId,
                                   int bookshelfId,
                                   @Nullable String searchValue,
                                   boolean isBookshelf,
                                   boolean existsBookshelfId,
                                   boolean existsSearchMode,
                                   WebSearchView.SearchMode searchMode,
                                   boolean existsSearchKeyword,
                                   @Nullable String searchKeyword) {
        mTabId = tabId;
        mTagId = tagId;
        mBookshelfId = bookshelfId;
        mIsBookshelf = isBookshelf;
        mExistsBookshelf = existsBookshelfId;
        mActionSearchValue = searchValue;
        mExistsSearchMode = existsSearchMode;
        mSearchMode = searchMode;
        mExistsSearchKeyword = existsSearchKeyword;
        mSearchKeyword = searchKeyword;
    }
    public @Nullable String getTabId() { return mTabId; }
    public @Nullable String getTagId() { return mTagId; }
    public boolean isBookshelf() { return mIsBookshelf; }
    public boolean existsBookshelfId() { return mExistsBookshelf; }
    public int getBookshelfId() { return mBookshelfId; }
    /**
     * Unlike the other exists checks, this one comes from nullness rather than a stored flag, so
     * an empty string still counts as present.
     */
    public boolean existsSearchValue() { return mActionSearchValue != null; }
    public boolean existsSearchMode() { return mExistsSearchMode; }
    public WebSearchView.SearchMode getSearchMode() { return mSearchMode; }
    public boolean existsSearchKeyword() { return mExistsSearchKeyword; }
    public @Nullable String getSearchKeyword() { return mSearchKeyword; }
    private static final int DEFAULT_BOOKSHELF_ID = 0;
    private static final WebSearchView.SearchMode DEFAULT_SEARCH_MODE = WebSearchView.SearchMode.MANGA;
    private final @Nullable String mTabId;
    private final @Nullable String mTagId;
    private final int mBookshelfId;
    private final @Nullable String mActionSearchValue;
    private final boolean mIsBookshelf;
    private final boolean mExistsBookshelf;
    private final boolean mExistsSearchMode;
    private final WebSearchView.SearchMode mSearchMode;
    private final boolean mExistsSearchKeyword;
    private final @Nullable String mSearchKeyword;
}
