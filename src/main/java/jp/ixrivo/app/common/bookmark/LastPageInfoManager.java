/*
 * Stores last-page info and a finished-reading flag for each product and content code in the
 * LastPageInfoV3 table, and caches it in two static maps. Every public method except
 * isFinishedReading with a null product first calls loadMap. loadMap fills the cache once, either
 * from the table or by moving the old JSON list from shared preferences into the table and then
 * deleting the old keys. Writes and deletes run in a transaction holding the table lock and update
 * the maps after that. Reading status is kept only for content code "2000", keyed by product id.
 */
package jp.ixrivo.app.common.bookmark;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.LastPageInfoV3;
import jp.ixrivo.app.common.util.database.LastPageInfoV3_Table;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.ConfigurationName;
import jp.ixrivo.app.core.identity.configuration.ConfigurationUtility;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * 最終ページ情報と既読フラグを取り扱うクラス
 */
public class LastPageInfoManager {

    /**
     * Cache of all rows, keyed by product id joined with content code.
     */
    private static LastPageInfoMap sLastPageInfoMap = new LastPageInfoMap();
    /**
     * Finished flags for entries with content code "2000" only, keyed by product id;
     * getReadStatusMap builds its lists from it.
     */
    private static ReadingStatusInfoMap sReadingStatusInfoMap = new ReadingStatusInfoMap();

    private LastPageInfoManager() {
        // インスタンスを作らせない
    }

    // マップにデータを読み込む
    private static void loadMap(String accountId) {
        Timber.v("start.");

        // Loading depends only on whether the map is empty: once it is filled, a call with another
        // accountId doesn't reload, and while both sources are empty each call queries again.
        if (!sLastPageInfoMap.isEmpty()) {
            Timber.v("end. already loaded.");
            return;
        }

        // accountId別のDBから読み込み
        loadMapFromDb(accountId);

        if (!sLastPageInfoMap.isEmpty()) {
            Timber.v("end. loaded from db.");
            return;
        }

        // 旧データから読み込み
        loadMapFromOld();

        if (!sLastPageInfoMap.isEmpty()) {
            Timber.v("end. loaded from old.");
            return;
        }

        Timber.v("end. map is still empty.");
    }

    // accountId別のDBからデータを読み込む
    private static void loadMapFromDb(String accountId) {
        Timber.d("start.");

        // Selects every row with no account filter; the accountId argument is stamped onto the
        // cached entries.
        final From<LastPageInfoV3> from = new Select().from(LastPageInfoV3.class);
        // Resources close in reverse order, so the cursor closes before the read lock is released.
        try (final AutoCloseableLock lock = DatabaseUtility.readLock(LastPageInfoV3.class);
             final Cursor cursor = from.query()) {

            // A null or empty cursor leaves the map empty, so loadMap falls back to the old data.
            if (cursor == null || !cursor.moveToFirst()) {
                Timber.d("end. cursor is empty.");
                return;
            }

            // 取得結果をループする
            do {
                final String productId = cursor.getString(cursor.getColumnIndex("product_id"));
                // A continue in a do-while jumps to the condition, so moveToNext still advances
                // past a skipped row.
                if (TextUtils.isEmpty(productId)) {
                    Timber.d("productId is empty.");
                    continue;
                }

                final String contentCode = cursor.getString(cursor.getColumnIndex("content_code"));
                if (TextUtils.isEmpty(contentCode)) {
                    Timber.d("contentCode is empty.");
                    continue;
                }

                final String lastPageUri = cursor.getString(cursor.getColumnIndex("last_page_uri"));
                final int lastPageOrder = cursor.getInt(cursor.getColumnIndex("last_page_order"));
                // Only a stored 1 counts as finished; any other integer reads as false.
                final boolean isFinishedReading = cursor.getInt(cursor.getColumnIndex("finished_reading")) == 1;

                sLastPageInfoMap.put(new LastPageInfoV3(productId, contentCode, accountId, lastPageUri, lastPageOrder, isFinishedReading));
                if ("2000".equals(contentCode)) {
                    sReadingStatusInfoMap.put(productId, isFinishedReading);
                }

            } while (cursor.moveToNext());
        }

        Timber.d("end.");
    }

    // 旧データから読み込む
    private static void loadMapFromOld() {
        Timber.d("start.");

        // A missing key gives null, which TextUtils.isEmpty treats as empty, so migration is
        // skipped.
        final String jsonData = getOldData();
        if (TextUtils.isEmpty(jsonData)) {
            Timber.d("end. jsonData is empty.");
            return;
        }

        final List<LastPageInfoV2> list;
        try {
            list = LoganSquare.parseList(jsonData, LastPageInfoV2.class);
        } catch (IOException e) {
            Timber.e(e, "end. Failed to parse jsonData.");
            // Unparseable old data is deleted so it isn't parsed again on the next load.
            removeOldData();
            return;
        }

        // The account id comes from the session, not from the accountId given to loadMap.
        final String accountId = SessionUtility.getAccountIdForDatabase();
        // Every valid old entry is saved and cached inside one transaction holding the table lock.
        DatabaseUtility.transactWithLocks(Collections.singletonList(LastPageInfoV3.class), () -> {
            // 旧データから不完全な物を除外して登録
            for (LastPageInfoV2 lastPageInfoV2 : list) {
                // 最終ページ情報が無い
                if (lastPageInfoV2 == null) {
                    Timber.w("lastPageInfoV2 is null.");
                    continue;
                }

                final String productId = lastPageInfoV2.getProductID();
                if (TextUtils.isEmpty(productId)) {
                    Timber.d("productId is empty.");
                    continue;
                }

                final String contentCode = lastPageInfoV2.getContentCode();
                if (TextUtils.isEmpty(contentCode)) {
                    Timber.d("contentCode is empty.");
                    continue;
                }

                final String lastPageUri = lastPageInfoV2.getLastPageFilePath();
                final int lastPageOrder = lastPageInfoV2.getLastPageOrder();
                final Boolean finishedConverted = lastPageInfoV2.getIsFinishedReading();
                // A missing old finished flag migrates as false.
                final boolean isFinishedReading = finishedConverted != null ? finishedConverted : false;

                final LastPageInfoV3 lastPageInfoV3 = new LastPageInfoV3(productId, contentCode, accountId, lastPageUri, lastPageOrder, isFinishedReading);
                lastPageInfoV3.save();

                sLastPageInfoMap.put(lastPageInfoV3);
                if ("2000".equals(contentCode)) {
                    sReadingStatusInfoMap.put(productId, isFinishedReading);
                }
            }
        });

        // データを破棄
        removeOldData();

        Timber.d("end.");
    }

    /**
     * 既読ステータスを取得
     * @return 既読ステータス
     */
    public static Map<String, Set<String>> getReadStatusMap() {
        Timber.d("start.");

        // A new map is built on each call, with the finished products under read_list and the rest
        // under reading_list.
        loadMap(SessionUtility.getAccountIdForDatabase());

        final Map<String, Set<String>> readStatusMap = new HashMap<>();
        readStatusMap.put("read_list", sReadingStatusInfoMap.getAll(true));
        readStatusMap.put("reading_list", sReadingStatusInfoMap.getAll(false));

        Timber.d("end.");
        return readStatusMap;
    }

    /**
     * 最終ページ情報を取得。
     *
     * @param product プロダクト
     * @return 最終ページ情報。存在しない場合は {@code null} を返す。
     */
    public static LastPageInfoV3 getInfo(Product product) {
        Timber.d("start. product=%s", product);

        loadMap(SessionUtility.getAccountIdForDatabase());

        // Returns the instance held in the cache, or null when the product has no entry.
        return sLastPageInfoMap.get(product);
    }

    /**
     * 引数で指定された情報で最終ページ情報を保存。
     *
     * @param product       プロダクト
     * @param lastPageUri   最終ページURI。{@code null} の場合は空文字で保存する。
     * @param lastPageOrder 最終ページの順番
     * @param isFinishedReading 最終ページ確認状況
     * @param accountId     アカウントID
     */
    public static void setInfo(Product product, String lastPageUri, int lastPageOrder, boolean isFinishedReading, String accountId) {
        Timber.d("start. product=%s, uri=%s, order=%s, isLastPage=%s", product, lastPageUri, lastPageOrder, isFinishedReading);

        // Uses the caller's accountId both to load the cache and to stamp the saved row.
        loadMap(accountId);

        DatabaseUtility.transactWithLocks(Collections.singletonList(LastPageInfoV3.class), () -> {
            final String productId = product.getProductId();
            // An empty id returns from the transaction body only, so nothing is saved or cached.
            if (TextUtils.isEmpty(productId)) {
                Timber.d("end. productId is empty.");
                return;
            }

            final String contentCode = product.getContentCode();
            if (TextUtils.isEmpty(contentCode)) {
                Timber.d("end. contentCode is empty.");
                return;
            }

            // A null URI is saved as an empty string, as the Javadoc says.
            final String lastPageFilePath = (lastPageUri != null) ? lastPageUri : "";
            final LastPageInfoV3 lastPageInfo = new LastPageInfoV3(productId, contentCode, accountId, lastPageFilePath, lastPageOrder, isFinishedReading);
            lastPageInfo.save();

            // Replaces any cached entry with the same product id and content code.
            sLastPageInfoMap.put(lastPageInfo);
            if ("2000".equals(contentCode)) {
                sReadingStatusInfoMap.put(productId, isFinishedReading);
            }
        });

        Timber.d("end");
    }

    /**
     * 既読ステータスを確認
     * @param product Products
     * @return true:既読 false:未読
     */
    public static boolean isFinishedReading(Product product) {
        Timber.v("start. product=%s", product);

        // A null product returns false without loading the cache.
        if (product == null) {
            Timber.w("product is null.");
            return false;
        }

        loadMap(SessionUtility.getAccountIdForDatabase());
        final LastPageInfoV3 lastPageInfo = sLastPageInfoMap.get(product);

        return lastPageInfo != null && lastPageInfo.isFinishedReading();
    }

    /**
     * 最終ページ情報を削除。
     *
     * @param product プロダクト
     */
    public static void removeInfo(Product product) {
        removeInfo(Collections.singletonList(product));
    }

    /**
     * 最終ページ情報を削除。
     *
     * @param products プロダクトのリスト
     */
    public static void removeInfo(List<Product> products) {
        // products must be non-null; null items inside it are skipped.
        Timber.d("start. products.size=%s", products.size());

        loadMap(SessionUtility.getAccountIdForDatabase());

        DatabaseUtility.transactWithLocks(Collections.singletonList(LastPageInfoV3.class), () -> {
            for (Product product : products) {
                if (product == null) {
                    Timber.w("product is null.");
                    continue;
                }

                final String productId = product.getProductId();
                if (TextUtils.isEmpty(productId)) {
                    Timber.d("productId is empty.");
                    continue;
                }

                final String contentCode = product.getContentCode();
                if (TextUtils.isEmpty(contentCode)) {
                    Timber.d("contentCode is empty.");
                    continue;
                }

                // 最終ページ情報を削除
                new Delete().from(LastPageInfoV3.class)
                        .where(LastPageInfoV3_Table.product_id.eq(productId))
                        .and(LastPageInfoV3_Table.content_code.eq(contentCode))
                        .query();
            }
        });

        // Cache removal runs after the transaction and uses the same joined key as the map.
        sLastPageInfoMap.remove(products);
        sReadingStatusInfoMap.remove(products);

        Timber.d("end");
    }

    /**
     * 最終ページ情報を全て削除。
     */
    public static void removeAllInfo() {
        Timber.d("start.");

        // loadMap runs first, so while the cache is empty any old preference data is moved into
        // the table and its keys removed before the delete, rather than read back after the clear.
        loadMap(SessionUtility.getAccountIdForDatabase());

        // 最終ページ情報を全て削除
        DatabaseUtility.transactWithLocks(Collections.singletonList(LastPageInfoV3.class),
                () -> new Delete().from(LastPageInfoV3.class).query());

        sLastPageInfoMap.clear();
        sReadingStatusInfoMap.clear();

        Timber.d("end.");
    }

    /*
     * 共通メソッド
     */

    private static SharedPreferences getPreferences() {
        // The same file ImplicitBookmarkManager uses; only the LAST_PAGE_INFO_V2, FINISHED_INFO
        // and READING_INFO keys are read or removed here.
        return ConfigurationUtility.getPreferences(ConfigurationName.LAST_PAGE_INFO);
    }

    private static String getOldData() {
        return getPreferences().getString(ConfigurationKey.LAST_PAGE_INFO_V2.getKey(), null);
    }

    private static void removeOldData() {
        getPreferences().edit()
                .remove(ConfigurationKey.LAST_PAGE_INFO_V2.getKey())
                .remove(ConfigurationKey.FINISHED_INFO.getKey())
                .remove(ConfigurationKey.READING_INFO.getKey())
                .apply();
    }
}
