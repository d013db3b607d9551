/*
 * Keeps an account's history entries in memory in a sorted set capped at LIMIT_HISTORIES, and
 * mirrors the set's order as a list of ids. HistoryModel's comparator sets the order: newest date
 * first, then name, then id. initialize loads entries from the DB through the subclass, the add,
 * overwrite and remove methods change the in-memory set, and writeDownMemoryToDb hands the set to
 * the subclass for storage. Every path that adds entries ends in limitAndSortHistories, which
 * rebuilds both the set and the id list so the two keep the same order.
 */
package jp.ixrivo.app.common.history;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import jp.ixrivo.app.common.util.CollectionUtility;

import timber.log.Timber;

/**
 * 所持品や閲覧履歴を扱うクラス
 *
 */
public abstract class AbstractHistoryModelManager<E extends HistoryModel> implements HistoryModelManager<E> {
    /** 所持品/閲覧履歴の最大数 */
    private static final int LIMIT_HISTORIES = 100;
    /** 並び替えが行なわれたあとの履歴のIDリスト */
    private List<String> mIds;

    /** 所持品/閲覧履歴を保持するリスト */
    private SortedSet<HistoryModel> mHistoryModels;

    protected AbstractHistoryModelManager() {
        // Passing this lets the set's comparator call getName on this manager to break ties
        // between entries with the same date.
        mHistoryModels = HistoryModel.createHistoryModels(this);
        mIds = Collections.synchronizedList(new ArrayList<String>());
    }

    @Override
    public List<String> initialize(final String accountId) {
        // limitAndSortHistories trims by list position before the set sorts anything. With more
        // than 100 rows, which ones are kept depends on the order historiesFromDb returns them.
        List<E> histories = historiesFromDb(accountId);

        return limitAndSortHistories(new ArrayList<HistoryModel>(histories));
    }

    /**
     * 閲覧履歴の最大数をチェックして、上限を超えていたらこえたぶんをリストから取り除く。
     * また、最新の閲覧日の順にソートする
     *
     * @param list 履歴のリスト
     * @return removedList 上限を超えたぶんの履歴リスト
     */
    private List<String> limitAndSortHistories(final List<HistoryModel> list) {
        // Returns null, not an empty list, when nothing exceeds the cap. Example: 105 entries keep
        // indices 0 to 99 and return the ids at 100 to 104.
        List<String> removedList = null;
        int historyCount = LIMIT_HISTORIES;

        if (list.size() > LIMIT_HISTORIES) {
            removedList = new ArrayList<String>();
            List<HistoryModel> removedHistories = list.subList(LIMIT_HISTORIES, list.size());
            for (HistoryModel history : removedHistories) {
                removedList.add(history.getId());
            }
        } else {
            historyCount = list.size();
        }

        // Clearing first matters because list is usually a copy of mHistoryModels itself;
        // re-adding only the first historyCount entries leaves the set holding exactly those.
        mHistoryModels.clear();
        mHistoryModels.addAll(list.subList(0, historyCount));
        // mIds is rebuilt only after the set is final, so its order is the comparator's order.
        historyModelsToIds();

        return removedList;
    }

    /**
     * {@code mHistoryModels} を {@code mIds} に変換する
     */
    private void historyModelsToIds() {
        mIds.clear();

        // The ArrayList constructor snapshots the set through the synchronized wrapper's toArray,
        // so the loop does not iterate the shared set directly.
        for (HistoryModel history : new ArrayList<HistoryModel>(mHistoryModels)) {
            mIds.add(history.getId());
        }
    }

    @Override
    public List<String> sortedIdsFromMemory() {
        // Returns the live synchronized list, not a copy. Later calls clear and refill it, and any
        // change the caller makes alters the manager's own id order.
        return mIds;
    }

    @Override
    public void addHistoriesToDb(final List<String> ids, final String accountId, final String latestPvDate) {
        // Only writes to the DB; the in-memory set and ids are left as they are.
        if (CollectionUtility.isEmpty(ids)) {
            Timber.w("ids is empty.");
            return;
        }

        for (String id : ids) {
            HistoryModel model = createModel(id, accountId, latestPvDate);
            model.save();
        }
    }

    @Override
    public void addHistoriesToDb(final Collection<Map.Entry<String, E>> entries) {
        // Only entry values are saved and keys are ignored. Entries lacking a value, an id or a
        // date are logged and skipped, and the rest of the batch continues.
        for (Map.Entry<String, E> entry : entries) {
            if (entry == null || entry.getValue() == null) {
                Timber.w("historyModel is null.");
                continue;
            }
            if (TextUtils.isEmpty(entry.getValue().getId())) {
                Timber.w("id is empty.");
                continue;
            }
            if (TextUtils.isEmpty(entry.getValue().getLatestPvDate())) {
                Timber.w("latestPvDate is empty.");
                continue;
            }

            entry.getValue().save();
        }
    }

    @Override
    public List<String> addHistoriesToMemory(final List<String> ids, final String accountId,
                                             final String latestPvDate) {
        if (CollectionUtility.isEmpty(ids)) {
            Timber.w("ids is empty.");
            return null;
        }

        List<HistoryModel> historyModels = new ArrayList<>();
        for (String id : ids) {
            HistoryModel historyModel = createModel(id, accountId, latestPvDate);
            historyModels.add(historyModel);
        }

        // Removing first is needed because the comparator treats same-id models as equal, so
        // addAll alone would keep the old entry and its old date. After removal the new models
        // take their place.
        mHistoryModels.removeAll(historyModels);
        mHistoryModels.addAll(historyModels);

        // The copy comes out in sorted order, so the trimmed tail holds the oldest entries, and
        // their ids are returned.
        return limitAndSortHistories(new ArrayList<>(mHistoryModels));
    }

    @Override
    public void overwriteHistoriesOnMemory(final Map<String, String> idsToDate,
            final String accountId) {
        Timber.v("start.");

        // メモリ上の履歴データをクリアして、渡された履歴データを格納する
        mHistoryModels.clear();

        List<HistoryModel> historyModels = new ArrayList<>();
        for (Map.Entry<String, String> entry : idsToDate.entrySet()) {
            historyModels.add(createModel(entry.getKey(), accountId, entry.getValue()));
        }
        mHistoryModels.addAll(historyModels);

        // Ids trimmed past the cap are discarded here, unlike in addHistoriesToMemory.
        limitAndSortHistories(new ArrayList<>(mHistoryModels));
    }

    @Override
    public void removeHistoriesFromMemory(final Collection<String> ids,
                                          final String accountId) {
        List<HistoryModel> historyModels = new ArrayList<>();
        for (String id : ids) {
            // The date does not matter for removal: the comparator returns 0 for models equal by
            // class and id before it looks at dates.
            historyModels.add(createModel(id, accountId, ""));
        }
        mHistoryModels.removeAll(historyModels);
        // mIds is edited in place instead of rebuilt, so the remaining ids keep their current
        // order.
        mIds.removeAll(ids);
    }

    @Override
    public void writeDownMemoryToDb(final String accountId) {
        // Passes the live synchronized set, not a copy, to the subclass.
        overwriteHistoriesOnDb(mHistoryModels, accountId);
    }

    /**
     * DBへの書き込み処理
     *
     * @param models モデルのリスト
     * @param accountId アカウントID
     */
    protected abstract void overwriteHistoriesOnDb(Collection<HistoryModel> models, String accountId);
}
