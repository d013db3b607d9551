/*
 * Static read helpers over stored favorites. getFavoriteCount counts the favorites of the
 * session's SUB account by passing the raw SQLite handle of the "MwDatabase" database to
 * DatabaseMigrationV6. The two getAllAccount methods read every FavoritesV2 row for every account.
 * The map form then groups those rows by account ID and, inside each account, by series tag ID.
 * The last-update date and single-favorite lookups only delegate to FavoriteSharedPreferences and
 * FavoriteManager.
 */
package jp.ixrivo.app.common.favorite;

import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.database.FavoritesV2;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV6;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

/**
 * お気に入り Utilityクラス
 *
 */
public class FavoriteUtility {

    /** コンストラクタ */
    private FavoriteUtility() {}

    /**
     * お気に入り数の取得
     *
     * @return お気に入り数
     */
    public static int getFavoriteCount() {
        Timber.d("start getFavoriteCount");
        final String accountId = SessionManager.getInstance().getAccountId(AccountType.SUB);
        // Unwraps DBFlow's database wrapper down to the Android SQLiteDatabase that the migration
        // helper's count takes.
        SQLiteDatabase database = ((AndroidDatabase)FlowManager.getDatabase("MwDatabase").getWritableDatabase()).getDatabase();
        int count = DatabaseMigrationV6.getFavoriteCount(database, accountId);
        Timber.d("end getFavoriteCount -> %d", count);
        return count;
    }

    /**
     * 全アカウントのお気に入りの取得
     * <br>DB顧客が違う場合でも全データ対象なことに注意
     *
     * @return 全アカウントのお気に入りのリスト
     */
    public static List<FavoritesV2> getAllAccountFavoritesList() {
        Timber.d("start getAllAccountFavoritesList()");
        // No where clause, so rows of every account are returned.
        List<FavoritesV2> list = new Select().from(FavoritesV2.class).queryList();
        Timber.d("end getAllAccountFavoritesList -> size=%d", list.size());
        return list;
    }

    /**
     * 全アカウントのお気に入りの取得
     * <br>DB顧客が違う場合でも全データ対象なことに注意
     *
     * @return 全アカウントのお気に入りのリスト Map(key=アカウントID, value=Map(key=連載単位ID, value=お気に入り))
     */
    public static Map<String,Map<String,FavoritesV2>> getAllAccountFavorites() {
        Timber.d("start getAllAccountFavorites()");
        List<FavoritesV2> list = getAllAccountFavoritesList();
        Map<String,Map<String,FavoritesV2>> map = new HashMap<>();
        for (FavoritesV2 record: list) {
            // An inner map is created the first time an account ID is seen; a null account ID
            // becomes a key of its own in the HashMap.
            Map<String,FavoritesV2> recordMap = map.get(record.accountId);
            if (recordMap == null) {
                // Each inner map is sized at twice the total row count, so it can hold every row
                // without growing even if all rows share one account; for example, 10 rows give an
                // initial capacity of 20.
                recordMap = new HashMap<>(list.size() << 1);
                map.put(record.accountId, recordMap);
            }
            // Rows with the same account and series tag ID replace each other, so the last row
            // read wins.
            recordMap.put(record.seriesTagId, record);
        }
        Timber.d("end getAllAccountFavorites -> account size=%d", map.size());
        return map;
    }

    /**
     * お気に入り最終更新日時の取得
     *
     * @return お気に入り最終更新日時
     */
    public static String getFavoriteLastUpDate() {
        return FavoriteSharedPreferences.getFavoriteLastUpDate();
    }

    /**
     * お気に入りの取得
     * @param tagId 連載単位ID
     * @return お気に入り
     */
    public static FavoritesV2 getFavorite(String tagId) {
        return FavoriteManager.select(tagId);
    }
}
