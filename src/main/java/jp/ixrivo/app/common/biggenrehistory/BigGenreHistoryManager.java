/*
 * Stores each account's big genre browsing history as local DBFlow rows and supplies the read,
 * create, overwrite and delete hooks that AbstractHistoryModelManager calls. Reads take read locks
 * on both the history and big genre tables and join the history rows to genre rows. Writes replace
 * an account's history in two steps: delete every row for the account, then save each model.
 * Display names are resolved per id through BigGenreManager rather than from the joined query.
 */
package jp.ixrivo.app.common.biggenrehistory;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.PropertyFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.ixrivo.app.common.biggenre.BigGenreManager;
import jp.ixrivo.app.common.history.AbstractHistoryModelManager;
import jp.ixrivo.app.common.history.HistoryModel;
import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.database.BigGenre;
import jp.ixrivo.app.common.util.database.BigGenreHistory;
import jp.ixrivo.app.common.util.database.BigGenreHistory_Table;
import jp.ixrivo.app.common.util.database.BigGenre_Table;
import jp.ixrivo.app.common.util.database.DatabaseUtility;

import timber.log.Timber;

public class BigGenreHistoryManager extends AbstractHistoryModelManager<BigGenreHistory> {

    /**
     * アカウントに紐づく履歴のリストを取得する。
     * ※{@link BigGenreHistory}は論理削除されない.
     *
     * @param accountId アカウントID
     * @return 履歴のリスト
     */
    @Override
    public List<BigGenreHistory> historiesFromDb(String accountId) {
        Timber.v("start.");
        List<BigGenreHistory> list;
        // Try-with-resources holds the read locks for the whole query and releases them even if
        // the query throws.
        try (AutoCloseableLock lock = DatabaseUtility.readLocks(BigGenreHistory.class, BigGenre.class)) {
            list = new Select()
                    .from(BigGenreHistory.class).as("H")
                    .join(BigGenre.class, Join.JoinType.LEFT_OUTER).as("I")
                    .on(PropertyFactory.from(String.class, "H." + BigGenreHistory_Table.big_genre_id)
                            .eq(PropertyFactory.from(String.class, "I." + BigGenre_Table.id)))
                    .where(PropertyFactory.from(String.class, "H." + BigGenreHistory_Table.account_id)
                            .eq(accountId))
                    .queryList();
        }
        return list;
    }

    /**
     * 履歴IDに対応する名前を取得する。
     *
     * @param bigGenreId 履歴ID
     * @return 名前
     */
    @Override
    public String getName(String bigGenreId) {
        // Returns null when BigGenreManager finds no genre for the id, so callers must handle a
        // missing name.
        BigGenre bigGenre = BigGenreManager.getData(bigGenreId);
        return bigGenre == null ? null : bigGenre.name;
    }

    /**
     * {@link HistoryModel}を作成する。
     *
     * @param accountId アカウントID
     * @param bigGenreId   大ジャンルID
     * @param updateTime 最終閲覧日
     * @return {@link HistoryModel}
     */
    @Override
    public BigGenreHistory createModel(String accountId, String bigGenreId, String updateTime) {
        return new BigGenreHistory(bigGenreId, accountId, updateTime);
    }

    /**
     * アカウントに紐づく履歴を更新する(DELETE、INSERT)。
     *
     * @param accountId アカウントID
     * @param models     履歴のリスト
     */
    @Override
    protected void overwriteHistoriesOnDb(Collection<HistoryModel> models, String accountId) {
        Timber.v("start.");
        // Deleting every row for the account first makes the passed models the account's complete
        // new history. Any old row not in models is gone afterwards.
        new Delete().from(BigGenreHistory.class).where(BigGenreHistory_Table.account_id.eq(accountId)).query();
        // The loop iterates a copy of models, so it walks a fixed snapshot even though each item
        // saves itself.
        for (HistoryModel history : new ArrayList<>(models)) {
            history.save();
        }
    }

    /**
     * 履歴IDのリストに紐づく履歴を削除する。
     * ※{@link BigGenreHistory}は論理削除されない.
     *
     * @param ids 履歴IDのリスト
     */
    @Override
    public void removeHistoriesFromDb(Collection<String> ids, String accountId) {
        Timber.v("start.");
        // With no ids, nothing is deleted and the method returns before an IN clause with no
        // values is built.
        if (CollectionUtility.isEmpty(ids)) {
            Timber.w("ids is empty.");
            return;
        }

        // Both conditions must match, so another account's row with the same genre id is left
        // untouched.
        new Delete().from(BigGenreHistory.class)
                .where(BigGenreHistory_Table.account_id.eq(accountId),
                        BigGenreHistory_Table.big_genre_id.in(ids))
                .query();
    }
}
