/*
 * Supplies the series-specific hooks of AbstractHistoryModelManager for per-account history rows
 * keyed by series tag id. Rows are read joined with Series under read locks on both tables.
 * Display names come from SeriesManager's cache, not the database. An account's whole history is
 * replaced by deleting its rows and then saving each given model.
 */
package jp.ixrivo.app.common.serieshistory;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Join;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.PropertyFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.ixrivo.app.common.history.AbstractHistoryModelManager;
import jp.ixrivo.app.common.history.HistoryModel;
import jp.ixrivo.app.common.series.SeriesManager;
import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.Series;
import jp.ixrivo.app.common.util.database.SeriesHistory;
import jp.ixrivo.app.common.util.database.SeriesHistory_Table;
import jp.ixrivo.app.common.util.database.Series_Table;

import timber.log.Timber;

public class SeriesHistoryManager extends AbstractHistoryModelManager<SeriesHistory> {

    @Override
    public List<SeriesHistory> historiesFromDb(String accountId) {

        Timber.v("start.");

        // try-with-resources releases both read locks even when the query throws.
        try (AutoCloseableLock lock = DatabaseUtility.readLocks(SeriesHistory.class, Series.class)) {
            return new Select()
                    .from(SeriesHistory.class).as("H")
                    .join(Series.class, Join.JoinType.LEFT_OUTER).as("I")
                    .on(PropertyFactory.from(String.class, "H." + SeriesHistory_Table.series_tag_id).eq(PropertyFactory.from(String.class, "I." + Series_Table.id)))
                    .where(PropertyFactory.from(String.class, "H." + SeriesHistory_Table.account_id).eq(accountId))
                    .queryList();
        }
    }

    @Override
    public String getName(String id) {
        // Returns null when the series is not in SeriesManager's cache, for example before
        // loadData has run.
        Series data = SeriesManager.getData(id);
        return (data == null) ? null : data.name;
    }

    @Override
    public SeriesHistory createModel(String accountId, String id, String timeStamp) {

        return new SeriesHistory(id, accountId, timeStamp);
    }

    @Override
    public void removeHistoriesFromDb(Collection<String> ids, String accountId) {

        Timber.v("start.");

        // Returns before building a delete when there are no ids to remove.
        if (CollectionUtility.isEmpty(ids)) {

            Timber.w("ids is empty.");

            return;
        }


        new Delete().from(SeriesHistory.class)
                .where(SeriesHistory_Table.account_id.eq(accountId),
                        SeriesHistory_Table.series_tag_id.in(ids)).query();
    }

    @Override
    protected void overwriteHistoriesOnDb(Collection<HistoryModel> historyCollection, String accountId) {

        Timber.v("start.");

        // Deletes every row of this account first, so the table afterwards holds only the models
        // saved below.
        new Delete().from(SeriesHistory.class).where(SeriesHistory_Table.account_id.eq(accountId)).query();
        // Iterates over a copy, so the loop is unaffected if historyCollection changes while the
        // saves run.
        for (HistoryModel history : new ArrayList<>(historyCollection)) {
            history.save();
        }
    }
}
