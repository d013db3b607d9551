/*
 * Supplies the creator-specific database work for AbstractHistoryModelManager: loading an
 * account's creator histories, resolving creator names, building new history rows, deleting chosen
 * rows, and replacing all of an account's rows. Names come from the CreatorManager in-memory
 * cache, not from the database.
 */
package jp.ixrivo.app.common.creatorhistory;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.PropertyFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.ixrivo.app.common.creator.CreatorManager;
import jp.ixrivo.app.common.history.AbstractHistoryModelManager;
import jp.ixrivo.app.common.history.HistoryModel;
import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.database.Creator;
import jp.ixrivo.app.common.util.database.CreatorHistory;
import jp.ixrivo.app.common.util.database.CreatorHistory_Table;
import jp.ixrivo.app.common.util.database.Creator_Table;
import jp.ixrivo.app.common.util.database.DatabaseUtility;

import timber.log.Timber;

/**
 * 作成者履歴DBアクセスクラス
 *
 */
public class CreatorHistoryManager extends
        AbstractHistoryModelManager<CreatorHistory> {

    @Override
    public List<CreatorHistory> historiesFromDb(String accountId) {
        Timber.v("start.");

        // Try-with-resources holds read locks on both tables for the query and releases them
        // whether the query returns or throws.
        try (AutoCloseableLock ignored = DatabaseUtility.readLocks(CreatorHistory.class, Creator.class)) {
            // DBから対象作成者履歴を取得
            return new Select()
                    .from(CreatorHistory.class).as("H")
                    .join(Creator.class, Join.JoinType.LEFT_OUTER).as("I")
                    .on(PropertyFactory.from(String.class, "H." + CreatorHistory_Table.creator_id)
                            .eq(PropertyFactory.from(String.class, "I." + Creator_Table.id)))
                    .where(PropertyFactory.from(String.class, "H." + CreatorHistory_Table.account_id).eq(accountId))
                    .queryList();
        }
    }

    @Override
    public String getName(String id) {
        // Because only the cache is read, the name is null until CreatorManager.loadData or
        // addData has cached this id.
        Creator creatorModel = CreatorManager.getData(id);
        return creatorModel == null ? null : creatorModel.name;
    }

    @Override
    public CreatorHistory createModel(String id, String accountId, String name) {
        // The constructor takes accountId first, then id and name, which differs from this
        // method's parameter order.
        return new CreatorHistory(accountId, id, name);
    }

    @Override
    public void removeHistoriesFromDb(Collection<String> idsToRemove, String accountId) {
        Timber.v("start.");
        // A null or empty collection returns early, so no DELETE is issued with an empty IN list.
        if (CollectionUtility.isEmpty(idsToRemove)) {
            Timber.w("ids is empty.");
            return;
        }
        // DBから対象履歴作成者履歴を削除
        new Delete()
                .from(CreatorHistory.class)
                .where(CreatorHistory_Table.account_id.eq(accountId),
                        CreatorHistory_Table.creator_id.in(idsToRemove))
                .query();
    }

    @Override
    protected void overwriteHistoriesOnDb(Collection<HistoryModel> newHistories, String accountId) {
        // Every history row of the account is deleted first, then each new history is saved, so
        // the table ends up holding exactly newHistories for that account.
        Timber.v("start.");
        // DBにある対象履歴作成者履歴を削除
        new Delete()
                .from(CreatorHistory.class)
                .where(CreatorHistory_Table.account_id.eq(accountId))
                .query();

        // The loop runs over a copy, so changes to the caller's collection during the saves do not
        // affect it.
        for (HistoryModel history : new ArrayList<>(newHistories)) {
            history.save();
        }
    }
}
