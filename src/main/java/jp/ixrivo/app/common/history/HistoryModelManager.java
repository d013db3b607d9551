package jp.ixrivo.app.common.history;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 所持品や閲覧履歴を扱うクラス
 *
 * @param <E> 各プロダクト用に生成された {@link com.raizlabs.android.dbflow.structure.BaseModel}
 * を継承したクラス
 */
public interface HistoryModelManager<E extends HistoryModel> {
    /**
     * モデルを作成する
     *
     * @param id ID
     * @param accountId アカウントID
     * @param latestPvDate 閲覧年月日
     * @return 作成したモデル
     */
    HistoryModel createModel(final String id, final String accountId,
            final String latestPvDate);

    /**
     * 初期化時にDBから履歴情報を取得し、一時的にメモリ上に保存する
     *
     * @param accountId アカウントID
     * @return 上限を超えていた履歴IDリスト
     */
    List<String> initialize(final String accountId);

    /**
     * 渡された履歴IDリストを元にDB上の履歴を更新する
     *
     * @param ids DBに保存したい履歴ID
     * @param accountId アカウントID
     * @param latestPvDate 閲覧年月日
     */
    void addHistoriesToDb(final List<String> ids, final String accountId,
            final String latestPvDate);

    /**
     * 渡された履歴情報リストを元にDB上の履歴を更新する
     *
     * @param entries DBに保存したい履歴
     */
    void addHistoriesToDb(final Collection<Map.Entry<String, E>> entries);

    /**
     * 渡された履歴IDリストをメモリ上の履歴に追加する
     *
     * @param ids メモリに保存したい履歴ID
     * @param accountId アカウントID
     * @param latestPvDate 閲覧年月日
     * @return 上限を超えていた履歴IDリスト
     */
    List<String> addHistoriesToMemory(final List<String> ids,
            final String accountId, final String latestPvDate);

    /**
     * 渡された履歴データでメモリ上の履歴を上書きする
     *
     * @param idsToDate 品物IDと閲覧年月日の対応付け
     * @param accountId アカウントID
     */
    void overwriteHistoriesOnMemory(final Map<String, String> idsToDate,
            final String accountId);

    /**
     * 渡されたIDリストを元にDB上の履歴を削除する
     *
     * @param ids 削除する履歴ID
     * @param accountId アカウントID
     */
    void removeHistoriesFromDb(final Collection<String> ids, final String accountId);

    /**
     * 渡されたIDリストを元にオンメモリの履歴を削除する
     *
     * @param ids 削除したい履歴IDリスト
     * @param accountId アカウントID
     */
    void removeHistoriesFromMemory(final Collection<String> ids, final String accountId);

    /**
     * IDから名前を取得するためのメソッド
     *
     * @param id ID
     * @return 名前文字列
     */
    String getName(final String id);

    /**
     * 現在メモリ上に保持している履歴IDのリストを返す
     *
     * @return 保持している履歴IDリスト
     */
    List<String> sortedIdsFromMemory();

    /**
     * 渡されたアカウントIDをもとに履歴データを取得する
     *
     * @param accountId アカウントID
     * @return アカウントIDに紐づく履歴データ
     */
    List<E> historiesFromDb(final String accountId);

    /**
     * オンメモリの履歴をDBに書き出す
     *
     * @param accountId アカウントID
     */
    void writeDownMemoryToDb(final String accountId);
}
