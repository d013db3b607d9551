package jp.ixrivo.app.common.search

/**
 * 検索キーワードの履歴のリポジトリ.
 */
interface SearchKeywordHistoryRepository {

    /**
     * 履歴を取得する.
     *
     * 本インターフェイスの実装では、最新順の検索ワードの履歴が取得できる。
     *
     * @return 検索ワードの履歴
     */
    fun get(): List<String>

    /**
     * 新しい検索ワードを登録する.
     *
     * 新しい履歴を保存する。
     * なお、このメソッドの処理は非同期で実行される。
     *
     * @param keyword 検索ワード
     */
    fun save(keyword: String?)

    /**
     * 指定されたキーワードを履歴から削除する.
     * @param removeKeywords 削除するキーワードのリスト
     */
    fun remove(removeKeywords: List<String>?)
}
