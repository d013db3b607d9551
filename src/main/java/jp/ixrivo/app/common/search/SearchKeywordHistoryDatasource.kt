package jp.ixrivo.app.common.search

/**
 * 検索ワードの履歴 永続化用DataSource.
 */
interface SearchKeywordHistoryDatasource {
    /**
     * 検索ワード履歴リストを取得する。
     */
    fun fetch() : List<String>

    /**
     * 検索ワード履歴リストを永続化する。
     *
     * @param keywords 検索ワード履歴リスト
     * @return 永続化の実行結果。true: 成功, false: 失敗
     */
    fun save(keywords: List<String>) : Boolean
}
