/*
 * Saves the keyword history as one JSON array string under SEARCH_KEYWORD_HISTORY in
 * Configuration, using LoganSquare to convert in both directions. fetch returns an empty list when
 * nothing is stored, when the stored string is empty, or when parsing throws IOException. save
 * returns whatever Configuration.put reports, or false if serialization throws IOException.
 */
package jp.ixrivo.app.common.search

import com.bluelinelabs.logansquare.LoganSquare

import java.io.IOException

import jp.ixrivo.app.core.identity.configuration.Configuration
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey

import timber.log.Timber

/**
 * 検索ワードの履歴 永続化用DataSourceのJSON形式での実装.
 *
 * 履歴は JSON に変換して Configuration に保存する。
 *
 * @see jp.ixrivo.app.core.identity.configuration.Configuration
 */
class SearchKeywordHistoryDatasourceImpl : SearchKeywordHistoryDatasource {

    /**
     * 検索ワードの履歴リストを端末から取得する。
     *
     * @return 取得できた場合は 検索ワードの履歴リスト。JSON parse errorの場合は空リスト。または、一度も保存したことが無い場合も空リスト。
     */
    override fun fetch(): List<String> {
        try {
            val json = Configuration.get<String>(ConfigurationKey.SEARCH_KEYWORD_HISTORY)
            Timber.d("load json=%s", json)
            // A null or empty stored value falls through to the empty list below, the same as a
            // failed parse.
            if (json?.isNotEmpty() == true) {
                return LoganSquare.parseList(json, String::class.java)

            }
        } catch (e: IOException) {
            Timber.w(e, "Failed to load.")
        }
        return listOf()
    }

    /**
     * 渡された履歴リストを端末に保存する。
     *
     * @param keywords 保存する履歴リスト
     * @return 永続化の実行結果。true: 成功, false: 失敗
     */
    override fun save(keywords: List<String>): Boolean {
        try {
            val json = LoganSquare.serialize(keywords)
            val result = Configuration.put(ConfigurationKey.SEARCH_KEYWORD_HISTORY, json)
            Timber.d("save result=%s, json=%s", result, json)
            return result
        } catch (e: IOException) {
            Timber.w(e, "Failed to save.")
            // A false result tells the repository not to replace its in-memory list.
            return false
        }
    }
}
