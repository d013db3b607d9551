/*
 * Base for stored history rows whose identity is their id alone, with a factory for the sorted,
 * synchronized set AbstractHistoryModelManager keeps in memory. hashCode and equals use only the
 * id and the runtime class. HistoryComparator orders entries newest date first, then by the
 * manager's getName, then by id, then by class name, so distinct entries are kept apart in a
 * TreeSet.
 */
package jp.ixrivo.app.common.history;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Collections;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * 閲覧履歴、所持品を扱うためのクラス
 *
 */
public abstract class HistoryModel extends BaseModel {
    /**
     * IDを取得する
     *
     * @return 保持するIDを返す
     */
    protected abstract String getId();

    /**
     * 閲覧年月日を取得する
     *
     * @return 保持する最新の閲覧年月日を返す
     */
    protected abstract String getLatestPvDate();

    @Override
    public int hashCode() {
        // A null id hashes like the empty string, consistent with equals treating two null ids as
        // equal.
        String id = getId();
        if (id == null) {
            id = "";
        }
        return id.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;

        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        // Requiring the same runtime class means a model of one subclass never equals a model of
        // another subclass with the same id.
        if (getClass() != object.getClass()) {
            return false;
        }

        String id = getId();
        String otherId = ((HistoryModel) object).getId();

        if (id == null) {
            if (otherId == null) {
                result = true;
            }
        } else {
            result = id.equals(otherId);
        }

        return result;
    }

    /**
     * 所持品/閲覧履歴を扱うために必要な {@link SortedSet} を作成する
     *
     * @param manager 履歴のリストを利用する {@link HistoryModelManager}
     * @return 所持品/閲覧履歴を扱うための {@link SortedSet}
     */
    static SortedSet<HistoryModel> createHistoryModels(final HistoryModelManager manager) {
        // The comparator holds the manager so it can look up names for tie breaks.
        Comparator<HistoryModel> comparator = new HistoryComparator(manager);
        TreeSet<HistoryModel> models = new TreeSet<HistoryModel>(comparator);
        // Each call on the returned wrapper is synchronized on the wrapper; iterating it still
        // needs the caller's own lock or a copy.
        return Collections.synchronizedSortedSet(models);
    }

    /**
     * {@link HistoryModel} を閲覧日時の降順にソートするための {@link java.util.Comparator}
     *
     */
    private static class HistoryComparator implements Comparator<HistoryModel> {
        private final HistoryModelManager mManager;

        HistoryComparator(final HistoryModelManager manager) {
            mManager = manager;
        }

        @Override
        public int compare(final HistoryModel lHistoryModel, final HistoryModel rHistoryModel) {
            int compared = 0;

            // Checking equals first makes same-class, same-id models compare as 0 whatever their
            // dates, which lets TreeSet remove and replace entries by id.
            if (lHistoryModel.equals(rHistoryModel)) {
                compared = 0;
            } else {
                String lLatestPvDate = lHistoryModel.getLatestPvDate();
                String rLatestPvDate = rHistoryModel.getLatestPvDate();
                // A negative result puts l first when its date sorts after r's, so later dates
                // come first.
                compared = comparePvDate(lLatestPvDate, rLatestPvDate);

                if (compared == 0) {
                    // Names are looked up through the manager only when dates tie.
                    String lName = mManager.getName(lHistoryModel.getId());
                    String rName = mManager.getName(rHistoryModel.getId());
                    compared = compareName(lName, rName);

                    if (compared == 0) {
                        // When date and name both tie for different entries, the ids and then the
                        // class names decide, so the TreeSet keeps both entries instead of merging them.
                        String lId = lHistoryModel.getId();
                        String rId = rHistoryModel.getId();
                        if (lId == null) {
                            // A null id sorts after a non-null one.
                            compared = (rId == null) ? 0 : 1;
                        } else {
                            compared = (rId == null) ? -1 : lId.compareTo(rId);
                        }
                        if (compared == 0) {
                            compared = lHistoryModel.getClass().getName()
                                    .compareTo(rHistoryModel.getClass().getName());
                        }
                    }
                }
            }
            return compared;
        }

        /**
         * 閲覧日時を比較する
         *
         * @param l 文字列形式の閲覧日
         * @param r 文字列形式の閲覧日
         * @return 比較結果
         */
        private int comparePvDate(final String l, final String r) {
            int compared = 0;

            // Empty or null dates sort after any non-empty date. Non-empty dates compare lexically
            // in reverse: with l = "B" and r = "A", r.compareTo(l) is negative, so l comes first.
            // Newest-first order therefore holds only if the date strings sort lexically by time.
            if (TextUtils.isEmpty(l)) {
                if (TextUtils.isEmpty(r)) {
                    compared = 0;
                } else {
                    compared = 1;
                }
            } else {
                if (TextUtils.isEmpty(r)) {
                    compared = -1;
                } else {
                    compared = r.compareTo(l);
                }
            }

            return compared;
        }

        /**
         * 履歴のタイトル文字列同士を比較する
         *
         * @param l タイトル文字列
         * @param r タイトル文字列
         * @return 比較結果
         */
        private int compareName(final String l, final String r) {
            int compared = 0;

            // Names run ascending by String.compareTo, with empty or null names last.
            if (TextUtils.isEmpty(l)) {
                if (TextUtils.isEmpty(r)) {
                    compared = 0;
                } else {
                    compared = 1;
                }
            } else {
                if (TextUtils.isEmpty(r)) {
                    compared = -1;
                } else {
                    compared = l.compareTo(r);
                }
            }

            return compared;
        }
    }
}
