/*
 * Holds up to 8 recent search keywords, newest first, in memory, and writes each change to the
 * data source before updating memory. get loads from the data source whenever the in-memory list
 * is empty. save builds its new list on the dispatcher in a fresh coroutine, while remove runs on
 * the caller's thread. Both hold this instance's monitor across the read-modify-write so they
 * cannot interleave, and save also holds the mutex. Memory is replaced only when the data source
 * reports success.
 */
package jp.ixrivo.app.common.search

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.Timber

/**
 * 検索キーワードの履歴のリポジトリ.
 *
 * 履歴はデータソースへ永続化し、メモリ上にも保持する。
 *
 * @param searchKeywordHistoryDatasource 検索ワード履歴リストを永続化するデータソース
 * @param dispatcher 保存処理を実行するディスパッチャ
 */
class SearchKeywordHistoryRepositoryImpl(
    private val searchKeywordHistoryDatasource: SearchKeywordHistoryDatasource,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO
) : SearchKeywordHistoryRepository {

    companion object {
        private const val HISTORY_MAX_SIZE = 8
    }

    private val mutex = Mutex()

    private val searchKeywordHistoryList = mutableListOf<String>()

    override fun get(): List<String> =
        synchronized(this) {
            // When the stored history is also empty, each call goes back to the data source.
            if (searchKeywordHistoryList.isEmpty()) {
                searchKeywordHistoryList.addAll(searchKeywordHistoryDatasource.fetch())
                searchKeywordHistoryList.toList()
            } else {
                searchKeywordHistoryList.toList()
            }
        }

    override fun save(keyword: String?) {
        if (keyword.isNullOrEmpty()) {
            Timber.d("args keyword is null")
            return  // ignore
        }
        // Each call creates its own scope, so save returns before anything is persisted.
        val scope = CoroutineScope(Job() + dispatcher)
        scope.launch {
            Timber.v("save start")
            mutex.withLock {
                // The monitor is reentrant, which lets get inside createSavedKeyword take it again
                // on the same thread.
                synchronized(this@SearchKeywordHistoryRepositoryImpl) {
                    saveDatasourceAndMemory(createSavedKeyword(keyword))
                }
            }
            Timber.v("save end")
        }
    }

    override fun remove(removeKeywords: List<String>?) {
        if (removeKeywords.isNullOrEmpty()) {
            Timber.d("args keyword list is null")
            return  // ignore
        }
        synchronized(this) {
            saveDatasourceAndMemory(createRemovedKeywords(removeKeywords))
        }
    }

    /**
     * 検索キーワード履歴リストをデータソースへ保存する。保存に成功した場合はメモリ上の履歴リストも更新する。
     *
     * @param saveList 永続化する検索キーワード履歴リスト
     */
    private fun saveDatasourceAndMemory(saveList: List<String>) {
        // 永続化
        val result = searchKeywordHistoryDatasource.save(saveList)
        // 実行結果が成功の場合はメモリ上の履歴リストも更新
        if (result) {
            // Clearing before addAll makes memory match exactly what was persisted.
            searchKeywordHistoryList.clear()
            searchKeywordHistoryList.addAll(saveList)
        }
    }

    /**
     * 新しい検索キーワードを先頭にした履歴リストを作成する。
     * 該当のキーワードが既に履歴上存在していたら除いてから作成する。
     * 作成されるリストは上位（新しい）8件（0 ~ 7番目）
     *
     * @param newKeyword 新しく登録するキーワード
     * @return キーワードの履歴リスト
     */
    private fun createSavedKeyword(newKeyword: String): List<String> {
        val refferenceHistories = get()

        val result = mutableListOf<String>()
        // 一番上に新しい履歴を追加
        result.add(newKeyword)

        // 他の履歴を追加
        // (受け取ったキーワードと同じものがあれば含めない)
        for (refferenceHistory in refferenceHistories) {
            // For example, history [a,b,c,d,e,f,g,h] with new keyword c gives [c,a,b,d,e,f,g,h],
            // with c moved to the front rather than duplicated.
            val keyword = if (refferenceHistory == newKeyword) {
                // 最後に入力したワードも履歴上存在した場合は除去のためnullをセットする
                null
            } else {
                refferenceHistory
            }
            keyword?.let { result.add(it) }
            // With new keyword z, the list stops at [z,a,b,c,d,e,f,g], so the oldest entry h is
            // dropped.
            if (result.size >= HISTORY_MAX_SIZE) break
        }

        return result
    }

    private fun createRemovedKeywords(removeKeywords: List<String>): List<String> {
        val currentHistories = get()
        // subtract keeps the order of the current list and drops duplicates, so [x,y,z] with y
        // removed becomes [x,z].
        return currentHistories.subtract(removeKeywords.toSet()).toMutableList()
    }
}
