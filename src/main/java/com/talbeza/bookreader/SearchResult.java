package com.talbeza.bookreader;

/**
 * テキスト検索の結果
 */

public class SearchResult {

    /**
     * 検索ステータス
     */
    public enum Status {

        /**
         * キーワードが見つかった
         */
        FOUND,

        /**
         * キーワードが見つからなかった
         */
        NOT_FOUND,

        /**
         * 検索に失敗した
         */
        ERROR,
    }

    /**
     * Immutable; the package-private constructor means only this package creates results.
     */
    private final Status mStatus;
    /**
     * Stored as given with no range check, whatever the status.
     */
    private final int    mPageNumber;

    /**
     * 検索結果を生成する
     * @param status 検索ステータス
     * @param pageNumber ページ番号
     */
    SearchResult(Status status, int pageNumber) {
        mStatus     = status;
        mPageNumber = pageNumber;
    }

    /**
     * 検索ステータスを取得
     *
     * @return 検索ステータス
     */
    public Status getStatus() {
        return mStatus;
    }

    /**
     * ページ番号を取得する。
     *
     * @return ページ番号
     */
    public int getPageNumber() {
        return mPageNumber;
    }
}
