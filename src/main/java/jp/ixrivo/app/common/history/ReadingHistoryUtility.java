/*
 * Static helpers that answer reading-history questions for the current account: whether a product
 * has history, how many rows the account has, and the account id used to scope those queries. The
 * count queries run DBFlow SELECT COUNT on ReadingHistoriesV2, filtered by that account id.
 */
package jp.ixrivo.app.common.history;

import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;

import jp.ixrivo.app.common.util.database.ReadingHistoriesV2;
import jp.ixrivo.app.common.util.database.ReadingHistoriesV2_Table;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * 閲覧履歴のUtility情報
 *
 */
public class ReadingHistoryUtility {

    private ReadingHistoryUtility() {
    }

    /**
     * 記事の閲覧履歴が存在するかどうかを取得する
     *
     * @param product 記事
     * @return 判定結果
     */
    public static boolean existReadingHistory(final Product product) {
        Timber.d("start existReadingHistory(%s)", product);

        // Only the null check decides the result; the value ReadingHistoryManager returns is not
        // otherwise inspected.
        return ReadingHistoryManager.getReadingHistories(product) != null;
    }

    /**
     * 閲覧履歴全てのデータ数を返す
     * @return 閲覧履歴全てのデータ数を返す
     */
    public static int getReadingHistoryCount(){
        Timber.d("getReadingHistoryCount: called.");

        String accountId = getAccountIdForReadingHistory();

        long ret = new Select(Method.count()).from(ReadingHistoriesV2.class)
                .where(ReadingHistoriesV2_Table.accountId.eq(accountId)).count();

        Timber.d("getReadingHistoryCount -> %d", ret);
        // The long count is narrowed with a cast, so a count above Integer.MAX_VALUE would wrap.
        return (int)ret;
    }

    /**
     * その品物の閲覧履歴が存在するかどうかの判定
     * @param productId 品物ID
     * @return その品物の閲覧履歴が存在すればtrue
     */
    public static boolean hasReadingHistory(final String productId) {
        String accountId = getAccountIdForReadingHistory();
        // Filters on both accountId and productId, so another account's history for the same
        // product does not count.
        boolean ret = new Select(Method.count()).from(ReadingHistoriesV2.class)
                .where(ReadingHistoriesV2_Table.accountId.eq(accountId))
                .and(ReadingHistoriesV2_Table.productId.eq(productId))
                .count() > 0L;

        Timber.d("hasReadingHistory -> %s", ret);

        return ret;
    }


    /**
     * アカウントIDを返す(閲覧履歴などをアカウント別に作る為)
     * @return アカウントID
     */
    public static String getAccountIdForReadingHistory() {
        // Every query in this class uses this id, which keeps history separate per session
        // account.
        return SessionUtility.getAccountIdForDatabase();
    }
}
