/*
 * Builds the logged-in account's combined list of saved reading positions by merging rows from the
 * Bookmark and Interest tables into plain maps. getCombinedBookmark runs one SQL query under read
 * locks on both tables, picks for each row which side's fields to copy, adds launch and type
 * entries, and drops any entry whose getKeyString key was already seen. Rows arrive newest first,
 * so the map kept for a key is the most recently saved one. The constants are the SQL column
 * aliases and also the names the cursor is read by, so each alias must match in both places.
 */
package jp.ixrivo.app.common.bookmark;

import android.database.Cursor;
import android.text.TextUtils;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.Bookmark;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.Interest;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoIds;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * BookmarkとInterestを統合した一覧を提供する
 */
public class CombinedBookmarkManager {
    /**
     * Only static methods are offered, so no instance is created.
     */
    private CombinedBookmarkManager() {
    }

    /**
     * Key of the map entry that records which launch value applies; its value is INDEX_PAGE_LAUNCH
     * or MAGAZINE_PAGE_LAUNCH.
     */
    private static final String IS_PAGE_LAUNCH = "isPageLaunch";
    /**
     * Alias of the computed column used only for ordering: the later of the two lastSaveDate
     * values.
     */
    private static final String LAST_SAVE_DATE = "lastSaveDate";
    /**
     * Aliases with a b prefix carry Bookmark columns and those with an i prefix carry Interest
     * columns, so one joined row holds both sides next to each other.
     */
    private static final String BOOKMARK_PRODUCT_ID = "bProductId";
    private static final String INTEREST_PRODUCT_ID = "iProductId";
    private static final String BOOKMARK_CONTENT_TYPE = "bContentType";
    private static final String INTEREST_CONTENT_TYPE = "iContentType";
    private static final String BOOKMARK_SEGMENT_NO = "bSegmentNo";
    private static final String INTEREST_SEGMENT_NO = "iSegmentNo";
    private static final String BOOKMARK_PAGE_ORDER = "bPageOrder";
    private static final String INTEREST_PAGE_ORDER = "iPageOrder";
    private static final String BOOKMARK_LAST_SAVE_DATE = "bLastSaveDate";
    private static final String INTEREST_LAST_SAVE_DATE = "iLastSaveDate";
    private static final String BOOKMARK_IS_SUB = "bIsSub";
    private static final String INTEREST_IS_SUB = "iIsSub";
    private static final String INTEREST_SEGMENT_DETAIL = "iSegmentDetail";
    private static final String BOOKMARK_SEGMENT_DETAIL = "bSegmentDetail";
    private static final String BOOKMARK_LOCATION_DETAIL = "bLocationDetail";
    private static final String BOOKMARK_ACCOUNT_ID = "bAccountId";
    private static final String INTEREST_ACCOUNT_ID = "iAccountId";
    /**
     * Stored as a string in the result maps; chosen when the row has an Interest product id,
     * otherwise MAGAZINE_PAGE_LAUNCH is used.
     */
    private static final String INDEX_PAGE_LAUNCH = "0";
    private static final String MAGAZINE_PAGE_LAUNCH = "1";

    /**
     * ログイン者のBookmarkとInterestを統合した項目を返す
     * @return 統合した項目のリスト
     */
    @SuppressWarnings({"TryFinallyCanBeTryWithResources", "unused"})
    public static List<Map<String, Object>> getCombinedBookmark() {
        Timber.d("start.");
        // Result list in query order; each map has keys such as id, segment_no, page_order,
        // last_save_date, isSub, isPageLaunch and type, plus location_detail when the Bookmark
        // side is used.
        final List<Map<String, Object>> jsonIdInfos = new ArrayList<>();
        // Dedup keys of every processed row, including rows whose map was not added.
        final Set<String> searchedKeys = new HashSet<>();
        // Bound twice in the query so a row matches when either side belongs to this account.
        String accountId1 = SessionUtility.getAccountIdForDatabase();

        // Declared outside the try so the finally block can close it whatever happens during
        // iteration.
        Cursor cursor = null;
        // The read locks on both tables are held while the query runs and while the cursor is
        // walked.
        try (AutoCloseableLock ral = DatabaseUtility.readLocks(Bookmark.class, Interest.class)) {
            // A full outer join is built from two left joins combined by UNION; a Bookmark and
            // Interest pair that matches on account, product, content type, segment and page order
            // appears in both halves as the same row, which UNION keeps once. The outer WHERE
            // keeps rows where either side has this account, either side has isSub 1, and either
            // the Interest segment detail is non-empty or a Bookmark exists. MAX over IFNULL(...,
            // 0) lets a one-sided row sort by its own date, e.g. only b at 1700 sorts as 1700.
            cursor = ((AndroidDatabase) FlowManager.getDatabase("MwDatabase")
                    .getWritableDatabase())
                    .getDatabase()
                    .rawQuery("SELECT * FROM (" +
                            // union left join & right join.
                            "SELECT b.productId as " + BOOKMARK_PRODUCT_ID + ", " +
                            "i.productId as " + INTEREST_PRODUCT_ID + ", " +
                            "b.contentType as " + BOOKMARK_CONTENT_TYPE + ", " +
                            "i.contentType as " + INTEREST_CONTENT_TYPE + ", " +
                            "b.segmentNo as  " + BOOKMARK_SEGMENT_NO + ", " +
                            "i.segmentNo as " + INTEREST_SEGMENT_NO + ", " +
                            "b.pageOrder as " + BOOKMARK_PAGE_ORDER + ", " +
                            "i.pageOrder as " + INTEREST_PAGE_ORDER + ", " +
                            "b.lastSaveDate as " + BOOKMARK_LAST_SAVE_DATE + ", " +
                            "i.lastSaveDate as " + INTEREST_LAST_SAVE_DATE + ", " +
                            "b.isSub as " + BOOKMARK_IS_SUB + ", " +
                            "i.isSub as " + INTEREST_IS_SUB + ", " +
                            "i.segmentDetail as " + INTEREST_SEGMENT_DETAIL + ", " +
                            "b.segmentDetail as " + BOOKMARK_SEGMENT_DETAIL + ", " +
                            "b.locationDetail as " + BOOKMARK_LOCATION_DETAIL + ", " +
                            "MAX(IFNULL(i.lastSaveDate, 0), IFNULL(b.lastSaveDate, 0)) AS " +
                            LAST_SAVE_DATE + ", " +
                            "b.accountId AS " +
                            BOOKMARK_ACCOUNT_ID + ", " +
                            "i.accountId AS " +
                            INTEREST_ACCOUNT_ID + ", " +
                            "b.isSub AS " +
                            BOOKMARK_IS_SUB + ", " +
                            "i.isSub AS " +
                            INTEREST_IS_SUB + " " +
                            "FROM Bookmark b LEFT OUTER JOIN " +
                            "Interest i ON " +
                            "b.accountId = i.accountId AND " +
                            "i.productId = " +
                            "b.productId AND " +
                            "b.contentType = " +
                            "i.contentType AND " +
                            "b.segmentNo = " +
                            "i.segmentNo AND " +
                            "i.pageOrder = " +
                            "b.pageOrder " +
                            "UNION " +
                            "SELECT b.productId as " + BOOKMARK_PRODUCT_ID + ", " +
                            "i.productId as " + INTEREST_PRODUCT_ID + ", " +
                            "b.contentType as " + BOOKMARK_CONTENT_TYPE + ", " +
                            "i.contentType as " + INTEREST_CONTENT_TYPE + ", " +
                            "b.segmentNo as  " + BOOKMARK_SEGMENT_NO + ", " +
                            "i.segmentNo as " + INTEREST_SEGMENT_NO + ", " +
                            "b.pageOrder as " + BOOKMARK_PAGE_ORDER + ", " +
                            "i.pageOrder as " + INTEREST_PAGE_ORDER + ", " +
                            "b.lastSaveDate as " + BOOKMARK_LAST_SAVE_DATE + ", " +
                            "i.lastSaveDate as " + INTEREST_LAST_SAVE_DATE + ", " +
                            "b.isSub as " + BOOKMARK_IS_SUB + ", " +
                            "i.isSub as " + INTEREST_IS_SUB + ", " +
                            "i.segmentDetail as " + INTEREST_SEGMENT_DETAIL + ", " +
                            "b.segmentDetail as " + BOOKMARK_SEGMENT_DETAIL + ", " +
                            "b.locationDetail as " + BOOKMARK_LOCATION_DETAIL + ", " +
                            "MAX(IFNULL(i.lastSaveDate, 0), IFNULL(b.lastSaveDate, 0)) AS " +
                            LAST_SAVE_DATE + ", " +
                            "b.accountId AS " +
                            BOOKMARK_ACCOUNT_ID + ", " +
                            "i.accountId AS " +
                            INTEREST_ACCOUNT_ID + ", " +
                            "b.isSub AS " +
                            BOOKMARK_IS_SUB + ", " +
                            "i.isSub AS " +
                            INTEREST_IS_SUB + " " +
                            "FROM Interest i LEFT OUTER JOIN " +
                            "Bookmark b ON " +
                            "b.accountId = i.accountId AND " +
                            "i.productId = " +
                            "b.productId AND " +
                            "b.contentType = " +
                            "i.contentType AND " +
                            "b.segmentNo = " +
                            "i.segmentNo AND " +
                            "i.pageOrder = " +
                            "b.pageOrder " +
                            ") " +
                            "WHERE " +
                            "(" + BOOKMARK_ACCOUNT_ID + " = ? OR " +
                            INTEREST_ACCOUNT_ID + " = ? ) AND " +
                            "(" + BOOKMARK_IS_SUB + " = ? OR " +
                            INTEREST_IS_SUB + " = ? ) AND " +
                            "((" + INTEREST_SEGMENT_DETAIL + " != '' AND " +
                            INTEREST_SEGMENT_DETAIL + " IS NOT NULL) OR (" +
                            BOOKMARK_PRODUCT_ID + " IS NOT NULL))" +
                            "ORDER BY " + LAST_SAVE_DATE + " DESC",
                            new String[]{
                                    accountId1,
                                    accountId1,
                                    "1",
                                    "1"
                            }
                    );

            // Each row yields at most one map.
            while (cursor.moveToNext()) {
                final Map<String, Object> jsonIdMap = new HashMap<>();
                String[] columnList = cursor.getColumnNames();
                // productId1 is the Interest id and productId2 the Bookmark id; TextUtils.isEmpty
                // treats an empty string as missing, just like null.
                String productId1 = cursor.getString(
                        cursor.getColumnIndex(INTEREST_PRODUCT_ID));
                String productId2 = cursor.getString(
                        cursor.getColumnIndex(BOOKMARK_PRODUCT_ID));
                if (TextUtils.isEmpty(productId2) && TextUtils.isEmpty(productId1)) {
                    Timber.d("productId is null or empty.");
                    continue;
                }
                // InterestのproductIDがあるものを優先する。
                boolean isAtlas = !TextUtils.isEmpty(productId1);
                // 両方の値がある場合にはlastSaveDateを使用する。
                if (!TextUtils.isEmpty(productId2) && !TextUtils.isEmpty(productId1)) {
                    // Both sides exist, so the newer one wins, and on equal dates Interest wins
                    // because Bookmark must be strictly later. For example b=200 and i=150 give
                    // isAtlas false, so Bookmark fields are copied; b=i=150 keeps Interest.
                    Date dateI = new Date(
                            cursor.getLong(
                                    cursor.getColumnIndex(INTEREST_LAST_SAVE_DATE)));
                    Date dateB = new Date(
                            cursor.getLong(
                                    cursor.getColumnIndex(BOOKMARK_LAST_SAVE_DATE)));

                    isAtlas = !(dateB.compareTo(dateI) > 0);
                }
                Timber.d("start. size = %d.", columnList.length);
                // Walks every result column but copies only those named in the chosen side's
                // switch; all other columns match no case, so the map holds one side's values
                // only.
                for (String col : columnList) {
                    int index = cursor.getColumnIndex(col);
                    // getColumnIndex returns -1 for an unknown name; the names come from the
                    // cursor itself, so this only guards a failed lookup.
                    if (index < 0) {
                        Timber.d("invalid columnIndex = %d", index);
                        continue;
                    }
                    // Read as a string; an SQL NULL comes back as null and is stored as null.
                    String columnValue = cursor.getString(index);
                    if (isAtlas) {
                        switch (col) {
                            case INTEREST_PRODUCT_ID:
                                // The id joins product id and segment detail with a hyphen, e.g.
                                // product P1 and detail A give "P1-A"; if the column can't be
                                // found the bare product id is used.
                                int indexInterestSegDetail =
                                        cursor.getColumnIndex(INTEREST_SEGMENT_DETAIL);
                                if (indexInterestSegDetail >= 0) {
                                    jsonIdMap.put("id", columnValue + "-" +
                                            cursor.getString(indexInterestSegDetail));
                                } else {
                                    jsonIdMap.put("id", columnValue);
                                }
                                break;
                            case INTEREST_SEGMENT_NO:
                                jsonIdMap.put("segment_no", columnValue);
                                break;
                            case INTEREST_PAGE_ORDER:
                                jsonIdMap.put("page_order", columnValue);
                                break;
                            case INTEREST_LAST_SAVE_DATE:
                                // The stored date is read as a long and turned into an ISO 8601
                                // string for the map.
                                jsonIdMap.put("last_save_date", DateUtility.toISO8601String(
                                        new Date(cursor.getLong(index))));
                                break;
                            case INTEREST_IS_SUB:
                                // InterestのisSubを使う
                                jsonIdMap.put("isSub", columnValue);
                                break;
                        }
                    } else if (!TextUtils.isEmpty(productId2)){
                        switch (col) {
                            case BOOKMARK_PRODUCT_ID:
                                // Same id format as the Interest branch, but built from the
                                // Bookmark segment detail.
                                int indexBookmarkSegDetail =
                                        cursor.getColumnIndex(BOOKMARK_SEGMENT_DETAIL);
                                if (indexBookmarkSegDetail >= 0) {
                                    jsonIdMap.put("id", columnValue + "-" +
                                            cursor.getString(indexBookmarkSegDetail));
                                } else {
                                    jsonIdMap.put("id", columnValue);
                                }
                                break;
                            case BOOKMARK_SEGMENT_NO:
                                jsonIdMap.put("segment_no", columnValue);
                                break;
                            case BOOKMARK_PAGE_ORDER:
                                jsonIdMap.put("page_order", columnValue);
                                break;
                            case BOOKMARK_LAST_SAVE_DATE:
                                jsonIdMap.put("last_save_date", DateUtility.toISO8601String(
                                        new Date(cursor.getLong(index))));
                                break;
                            // Only the Bookmark side supplies location_detail; maps built from
                            // Interest have no such key.
                            case BOOKMARK_LOCATION_DETAIL:
                                jsonIdMap.put("location_detail", columnValue);
                                break;
                            case BOOKMARK_IS_SUB:
                                // BookmarkのisSubを使う
                                jsonIdMap.put("isSub", columnValue);
                                break;
                        }
                    }
                }
                // Decided by whether an Interest product id exists at all, not by which side
                // supplied the fields, so a row where a newer Bookmark won still gets
                // INDEX_PAGE_LAUNCH.
                String isPageLaunch;
                if(TextUtils.isEmpty(productId1)) {
                    isPageLaunch = MAGAZINE_PAGE_LAUNCH;
                }else {
                    isPageLaunch = INDEX_PAGE_LAUNCH;
                }
                jsonIdMap.put(IS_PAGE_LAUNCH, isPageLaunch);
                // Every entry is tagged as a product-segment id.
                jsonIdMap.put("type",
                              JsonQualifiedInfoIds.Type.PRODUCT_SEGMENT_ID.toString());
                // 重複しているかを確認する。
                final String idString = getKeyString(jsonIdMap);
                // Rows come sorted by the later save date descending, so the first map with a
                // given key is the newest and later rows with that key are dropped; adding an
                // existing key to the set again changes nothing.
                if (!searchedKeys.contains(idString)) {
                    jsonIdInfos.add(jsonIdMap);
                }
                searchedKeys.add(idString);
            }
        } finally {
            // Closes the cursor even if iteration throws; close errors are only logged, so they
            // neither hide an earlier exception nor replace the result.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Timber.e(e, "");
                }
            }
        }
        Timber.d("end");
        // Empty when no row matches or every row lacked both product ids.
        return jsonIdInfos;
    }

    /**
     * 比較用の文字列を取得する
     *
     * @param jsonIdMap 項目のMap
     * @return 比較用の文字列
     */
    private static String getKeyString(Map<String, Object> jsonIdMap) {
        // A null map yields a null key; getCombinedBookmark always passes a map.
        if (jsonIdMap == null) {
            return null;
        }

        // The key starts from the id passed through Product.getProductId; a null result becomes an
        // empty string so the appended parts still form a key.
        String productId = Product.getProductId(
                StringUtility.getMapString(jsonIdMap, "id"));
        if (productId == null) {
            productId = "";
        }
        String segmentNo = StringUtility.getMapString(jsonIdMap, "segment_no");
        // A missing segment_no or page_order is left out rather than written as null, so "P1" with
        // only page order 5 gives "P1:5".
        if (segmentNo != null) {
            // Parts are joined with a colon, e.g. "P1", "2" and "5" give "P1:2:5".
            productId += ":" + segmentNo;
        }

        String pageOrder = StringUtility.getMapString(jsonIdMap, "page_order");
        if (pageOrder != null) {
            productId += ":" + pageOrder;
        }
        return productId;
    }
}
