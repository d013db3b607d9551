/*
 * Saves and restores the screen the top view should return to, as one string kept through a
 * StateAccessor; the default accessor reads and writes TopViewRelation's static state. Setters
 * join the key prefixes with no separators, for example "TabID=" + tab + "Bookshelf=" + number,
 * and getState parses that string back into a CyTopViewRelationState. Parsing takes the tab ID as
 * exactly the five characters after the prefix. Strings starting with "ActionSearch=", or with any
 * prefix other than "TabID=", give null from getState.
 */
package com.ixvano.dmagazine.cyclone.data;

import com.ixvano.dmagazine.cyclone.core.CyTopViewRelationState;
import com.ixvano.dmagazine.cyclone.core.CyTopViewRelationStateRepository;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.window.webview.WebSearchView;

import timber.log.Timber;

public class CyTopViewRelationStateRepositoryImplement implements CyTopViewRelationStateRepository {

    private static final String KEY_ACTION_SEARCH = "ActionSearch=";
    private static final String KEY_TAB_ID = "TabID=";
    private static final String KEY_BOOKSHELF = "Bookshelf=";
    private static final String KEY_TAG_ID = "TagID=";

    /**
     * Storage for the state string; the second constructor lets a different accessor replace the
     * TopViewRelation-backed default.
     */
    private final StateAccessor mAccessor;
    private final WebSearchView.SearchMode mDefaultSearchMode;

    /**
     * コンストラクタ。
     *
     * @param defaultSearchMode 既定の検索モード。
     */
    public CyTopViewRelationStateRepositoryImplement(WebSearchView.SearchMode defaultSearchMode) {
        mDefaultSearchMode = defaultSearchMode;
        mAccessor = new DefaultStateAccessor();
    }

    public CyTopViewRelationStateRepositoryImplement(WebSearchView.SearchMode defaultSearchMode, StateAccessor stateAccessor) {
        mDefaultSearchMode = defaultSearchMode;
        mAccessor = stateAccessor;
    }

    /**
     * 本棚画面(ID指定)に戻る設定。
     *
     * @param tabId       タブID。
     * @param bookshelfId 本棚ID。
     */
    @Override
    public void setStateWithBookshelfId(String tabId, int bookshelfId) {
        // For example, tab "00042" with bookshelf 3 stores "TabID=00042Bookshelf=3".
        mAccessor.setState(KEY_TAB_ID + tabId + KEY_BOOKSHELF + bookshelfId);
    }

    /**
     * タグID指定でタグ商品リスト画面に戻る設定。
     *
     * @param tabId タブID。
     * @param tagId タグID。
     */
    @Override
    public void setStateWithTagId(String tabId, String tagId) {
        // A null tag ID falls back to the tab-only form, so "TagID=null" is never stored.
        if(tagId == null){
            setState(tabId);
            return;
        }
        mAccessor.setState(KEY_TAB_ID + tabId + KEY_TAG_ID + tagId);
    }

    /**
     * タブIDのみ指定で戻る設定。
     *
     * @param tabNo タブID。
     */
    @Override
    public void setState(String tabNo) {
        // No delimiter follows the tab value, so the parser relies on the tab ID having a fixed
        // length of five characters.
        mAccessor.setState(KEY_TAB_ID + tabNo);
    }

    /**
     * 状態を初期化します。
     */
    @Override
    public void resetState() {
        // Storing null makes getState() return null.
        mAccessor.setState(null);
    }

    /**
     * 状態を取得します。
     *
     * @return 状態。
     */
    @Override
    public CyTopViewRelationState getState() {
        final String state = mAccessor.getState();
        if (state == null) return null;

        // Only tab-prefixed states produce an object; every other string returns null.
        if (state.startsWith(KEY_TAB_ID)) {
            return getStateOnTabId(state);
        } else if (state.startsWith(KEY_ACTION_SEARCH)) {
            return null;
        }

        return null;
    }

    /**
     * TabID, BookShelfID状態取得。
     *
     * @param state 状態履歴文字列。
     * @return TabID, BookShelfID状態。
     */
    private CyTopViewRelationState getStateOnTabId(String state) {
        String temporary = state.substring(KEY_TAB_ID.length());
        // For example, "TabID=00042TagID=ab" leaves "00042TagID=ab" here, which gives tab "00042"
        // and the remainder "TagID=ab".
        String tabId = temporary.substring(0, 5);
        temporary = temporary.substring(tabId.length());
        // Nothing after the tab ID means a plain tab state.
        if (temporary.length() <= 0) {
            return CyTopViewRelationState.createState(tabId);
        }

        // 本棚IDの指定か。
        if (temporary.startsWith(KEY_BOOKSHELF)) {
            String bookShelfIdStr = temporary.substring(KEY_BOOKSHELF.length());
            // An empty number, or one that fails to parse (for example "Bookshelf=x1", which is
            // logged), falls through to the state without a bookshelf ID.
            if (!bookShelfIdStr.isEmpty()) {
                try {
                    int bookshelfId = Integer.parseInt(bookShelfIdStr);
                    return CyTopViewRelationState.createMyBookshelfStateWithId(tabId, bookshelfId);
                } catch (Exception ex) {
                    Timber.d("getState(): parse error on [%s]", temporary);
                }
            }
            return CyTopViewRelationState.createMyBookshelfStateWithoutId(tabId);
        }

        // タグIDの指定か。
        if (temporary.startsWith(KEY_TAG_ID)) temporary = temporary.substring(KEY_TAG_ID.length());
        else temporary = null;

        return CyTopViewRelationState.createStateWithTagId(tabId, temporary);
    }

    /**
     * ActionSearch状態取得。
     *
     * @param state 状態履歴文字列。
     * @return ActionSearch状態。
     */
    private CyTopViewRelationState getStateOnActionSearch(String state) {
        // Parses the text after "ActionSearch=". For example, "qs=abc&sort=1" gives query "abc"
        // with the default mode, not marked as specified, while "sm=book&qs=abc&x" gives MANGA,
        // marked as specified, with query "abc".
        String searchKey = state.substring(KEY_ACTION_SEARCH.length());
        WebSearchView.SearchMode searchMode = mDefaultSearchMode;
        // 検索キーワードの指定がある？
        if (searchKey.startsWith("qs=")) {
            // qsで検索キーワードを取り出す。
            // サブキーが付いている場合は&以降を捨てる。
            String[] qsAndSubkeys = searchKey.substring("qs=".length()).split("&");
            // "qs=" with nothing after it still yields one element, an empty query, because
            // splitting an empty string returns a single empty string.
            String queryString = qsAndSubkeys[0];
            return CyTopViewRelationState.createSearchState(state, false, searchMode, true, queryString);
        }

        // 検索モードの指定がある？
        boolean isSearchModeSpecified;
        // Prefix checks, so only the start of the text after "ActionSearch=" decides the mode.
        if (searchKey.startsWith("sm=magazine")) {
            isSearchModeSpecified = true;
            searchMode = WebSearchView.SearchMode.MAGAZINE;
        } else if (searchKey.startsWith("sm=book")) {
            isSearchModeSpecified = true;
            searchMode = WebSearchView.SearchMode.MANGA;
        } else {
            isSearchModeSpecified = false;
        }

        // 検索キーワードの指定がある場合を識別。
        // 以降があるか否かで判別。
        final String[] searchModeAndQuery = searchKey.split("&qs=");
        searchKey = null;
        // Without "&qs=" the split has one element, so the query is marked as not specified and
        // searchKey stays null.
        final boolean isSearchQuerySpecified = searchModeAndQuery.length > 1;
        if (isSearchQuerySpecified) {
            // ソートキーがついてきたときは捨てる。
            searchKey = searchModeAndQuery[1].split("&")[0];
        }

        return CyTopViewRelationState.createSearchState(state, isSearchModeSpecified, searchMode, isSearchQuerySpecified, searchKey);
    }

    /**
     * Abstraction over where the state string lives: setState(null) clears it, and getState()
     * returns null when nothing is stored.
     */
    public interface StateAccessor {
        String getState();

        void setState(String state);
    }

    /**
     * Forwards both calls unchanged to the static TopViewRelation state.
     */
    private static class DefaultStateAccessor implements StateAccessor {

        @Override
        public String getState() {
            return TopViewRelation.getState();
        }

        @Override
        public void setState(String state) {
            TopViewRelation.setState(state);
        }
    }
}
