/*
 * Reads, clears and writes data in two SQLite files: publis_database.db via DMDatabaseHelper and
 * clipping_database.db via DMClippingDatabaseHelper. Each public database method brackets its work
 * with a push and pop of that file's reference count. The first push opens a helper, and a count
 * back at zero posts a close to a background handler thread 5000 ms later, which any later push
 * cancels. Which contents and section tables are read is chosen per call from strings in a private
 * SharedPreferences file. Results are string-keyed maps, sets or DMClippingUtils objects built
 * from cursor columns by position.
 */
package migration.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import migration.util.DMClippingUtils;
import migration.util.DMUtils;

/**
 * publis_database.dbのデータを取得するクラス. <br>
 *
 */
public class DMDatabaseManager {
    private static final String LOGTAG = "DMDatabaseManager : ";
    /**
     * Table and column names used in selections and queries; the KEY_ prefix is used for both
     * kinds of name.
     */
    private static final String KEY_IS_FAVORITE = "IS_FAVORITE";
    private static final String KEY_CLIPPING_LIST = "CLIPPING_LIST";
    private static final String KEY_CLIPPING_ID = "ID";
    private static final String KEY_COPY_CLIPPING_LIST = "COPY_CLIPPING_LIST";
    private static final String KEY_NOTIFICATION = "NOTIFICATION";
    private static final String KEY_LAST_MODIFIED = "LAST_MODIFIED";
    private static final String KEY_AUTO_DOWNLOAD = "AUTO_DOWNLOAD";
    private static final String KEY_ACCOUNT_ID = "ACCOUNT_ID";
    private static final String KEY_FAVORITE_MAGAZINE_LIST = "FAVORITE_MAGAZINE_LIST";
    private static final String KEY_LOGIN_NAME = "LOGIN_NAME";
    private static final String KEY_MAGAZINE_ID = "MAGAZINE_ID";
    private static final String KEY_MAGAZINE_TITLE = "MAGAZINE_TITLE";

    /**
     * The order fixes cursor positions: getFavoriteItemList reads index 1 MAGAZINE_ID, 2
     * MAGAZINE_TITLE, 4 LAST_MODIFIED, 5 NOTIFICATION and 6 AUTO_DOWNLOAD, so reordering this
     * array changes which value lands under each map key.
     */
    private static final String[] COLUMNS_FAVORITE_ALL = new String[] { KEY_LOGIN_NAME, KEY_MAGAZINE_ID,
            KEY_MAGAZINE_TITLE, KEY_IS_FAVORITE, KEY_LAST_MODIFIED, KEY_NOTIFICATION, KEY_AUTO_DOWNLOAD };
    /**
     * Positions read by the section-table methods: 0 SECTION_ID, 1 NAME, 3 CONTENT_ID, 4
     * CONTENT_NAME, 6 CONTENT_DELIVER_START, 8 DELIVER_STOP and 9 LAST_OPEN_DATE. Inserting an
     * entry before any of them shifts what those getString calls return.
     */
    private static final String[] COLUMNS_HISTORY_ARTICLE = new String[] { "SECTION_ID", "NAME", "COVER_URL",
            "CONTENT_ID", "CONTENT_NAME", "CONTENT_COVER_URL", "CONTENT_DELIVER_START", "DELIVER_START",
            "DELIVER_STOP", "LAST_OPEN_DATE", "GENERAL_WEEKLY_COUNT", "GENERAL_MONTHLY_COUNT", "MAN_WEEKLY_COUNT",
            "MAN_MONTHLY_COUNT", "WOMAN_WEEKLY_COUNT", "WOMAN_MONTHLY_COUNT" };

    /**
     * Positions read by the contents-table methods, out of 44 entries: 0 CID, 1 NAME, 4
     * DESCRIPTION, 9 CVER, 23 DELIVER_START, 38 MAGAZINE_ID, 40 DELIVER_STOP and 41
     * LAST_OPEN_DATE. Any edit here must be matched in getContentList and
     * getContentViewedHistoryList.
     */
    private static final String[] COLUMNS_HISTORY_CONTENTS = new String[] { "CID", "NAME ", "NAME2 ", "COVER_URL ",
            "DESCRIPTION ", "DESCRIPTION2 ", "PRICE ", "CURRENCY ", "PURCHASED ", "CVER ", "TAGS ", "SERIES ",
            "VOLUME ", "AUTHOR ", "AUTHOR2 ", "RATING ", "GENRE ", "PREVIEW ", "PURCHASED_DAY ", "FREEPERIOD_START ",
            "FREEPERIOD_END ", "LOOKINSIDE ", "SORTCODE ", "DELIVER_START ", "PID ", "AVAILABLE ", "CONTENT_FORMAT ",
            "V1PAGE ", "COVER_TIMESTAMP", "PARENT_ID ", "PURCHASED_IN_EXT_STORE ", "VERSION ",
            "ORIGINAL_RELEASE_DATE ", "ACTUAL_SIZE_WIDTH ", "ACTUAL_SIZE_HEIGHT ", "COPYRIGHT ", "PUBLISHER_ID ",
            "PUBLISHER_NAME ", "MAGAZINE_ID ", "MAGAZINE_TITLE ", "DELIVER_STOP ", "LAST_OPEN_DATE ",
            "ITUNES_PRODUCT_TYPE ", "DELIVERED_BY_SUBSCRIPTION" };

    public static final String KEY_HAS_COPIED_INFORMATION_FROM_CLIPPING = "HAS_COPIED_INFORMATION_FROM_CLIPPING";

    /**
     * The file opened by DMDatabaseHelper; the contents, section, favourite, clipping and download
     * tables are all read from it.
     */
    public static final String DATABASE_NAME = "publis_database.db";
    /**
     * Two alternative contents tables; getReadTargetContentsListTableFromDB picks one on each
     * call.
     */
    private static final String KEY_CONTENTS_LIST = "CONTENTS_LIST";
    private static final String KEY_CONTENTS_LIST2 = "CONTENTS_LIST2";
    /**
     * The order matches the DMClippingInfo constructor arguments in getAllClippingDataInfoList.
     * There, index 9 (CLIPPING_DATE) is read as a long and converted, and indexes 7, 8, 11, 12 and
     * 13 are read as ints.
     */
    private static final String[] COLUMNS_CLIPPING = new String[] { "ID", "LOGIN_NAME", "CID", "SECID", "CVER",
            "JOURNAL_NAME", "REPORT_NAME", "SELECT_PAGE", "TOTAL_PAGE", "CLIPPING_DATE", "THUMBNAIL_NAME",
            "CONTENT_FORMAT", "ACTUAL_SIZE_WIDTH", "ACTUAL_SIZE_HEIGHT" };
    /**
     * Same order as the CREATE TABLE statement in createTableForCopyClippingList and as the
     * DMCopyClippingInfo arguments in getCopyClippingDataInfoList, where indexes 0, 9, 10 and 12
     * to 15 are read as ints.
     */
    private static final String[] COLUMNS_COPY_CLIPPING = new String[] { "ID", "ACCOUNT_ID", "CONTENT_ID",
            "ARTICLE_ID", "NEW_CONTENT_ID", "NEW_ARTICLE_ID", "CONTENT_VERSION", "CONTENT_TITLE", "ARTICLE_TITLE",
            "SELECTED_PAGE", "TOTAL_PAGE", "CLIPPING_DATE", "ACTUAL_SIZE_WIDTH", "ACTUAL_SIZE_HEIGHT",
            "ARTICLE_START_POS", "ARTICLE_END_POS" };
    /**
     * Name of the private SharedPreferences file behind getAppData, the boolean get/set methods
     * and removeAppData.
     */
    private static final String SHARED_PREFERECNE_NAME = "com.ixvano.dmagazine.MGDatabaseManager";
    private static final String KEY_SECTION_LIST = "SECTION_LIST";
    private static final String KEY_SECTION_LIST2 = "SECTION_LIST2";
    /**
     * These are preference keys, not table names: the values stored under them decide which table
     * the getReadTarget methods return.
     */
    private static final String KEY_CONTENTS_LIST_READ_TARGET = "CONTENT_LIST_READ_TARGET";
    private static final String KEY_SECTION_LIST_READ_TARGET = "SECTION_LIST_READ_TARGET";

    /**
     * Null while the main file is closed. It is set by pushReferenceCount and cleared by
     * closeDbHelper under mReferenceCountLock, and it is volatile so the handler thread and
     * callers see the latest reference.
     */
    private volatile DMDatabaseHelper dbHelper;
    private volatile DMClippingDatabaseHelper dbHelperForCopy;
    /**
     * Guards mReferenceCount together with creating and closing dbHelper, so a close on the
     * handler thread cannot interleave with a push that is about to use the helper.
     */
    private final ReentrantLock mReferenceCountLock = new ReentrantLock();
    /**
     * Number of public calls currently inside their push/pop bracket on the main file; 0 means the
     * helper may be closed.
     */
    private volatile int mReferenceCount = 0;
    /**
     * Same lock and count pair for clipping_database.db, kept separate so the two files open and
     * close independently.
     */
    private final ReentrantLock mReferenceCountLockForCopy = new ReentrantLock();
    private volatile int mReferenceCountForCopy = 0;
    /**
     * Both handlers post to the single HandlerThread started in the constructor, so delayed closes
     * run one at a time on that thread.
     */
    private final Handler mSubThreadHandler;
    private final Handler mSubThreadHandlerForCopy;

    /**
     * Version handed to SQLiteOpenHelper for publis_database.db; onUpgrade is empty, so an older
     * file only gets this version number and keeps its tables as they are.
     */
    public static final int CURRENT_DB_VERSION = 118;

    /**
     * Delay between the count reaching zero and the helper closing; a call arriving within these
     * 5000 ms reuses the open helper instead of reopening the file.
     */
    private static final int DB_CLOSE_DELAY_TIME = 5000; // [ms]
    public static final String CLIPPING_DATABASE_NAME = "clipping_database.db";

    /**
     * Kept as one instance so that removeCallbacks in pushReferenceCount and requestCloseDbHelper
     * can find and cancel a close that is already posted.
     */
    private final Runnable mDbHelperCloseRunnable = new Runnable() {
        @Override
        public void run() {
            closeDbHelper();
        }
    };
    /**
     * Used to build both helpers and to reach SharedPreferences; DMDatabaseHelper's constructor
     * also assigns it.
     */
    private Context mContext;

    private final Runnable mDbHelperCloseRunnableForCopy = new Runnable() {
        @Override
        public void run() {
            closeDbHelperForCopy();
        }
    };

    /**
     * Starts a dedicated HandlerThread at foreground priority and binds both close handlers to its
     * looper; no database is opened here, only on the first push.
     */
    public DMDatabaseManager(final Context context) {
        mContext = context;

        HandlerThread thread = new HandlerThread("DbMgrHandler", Process.THREAD_PRIORITY_FOREGROUND);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        mSubThreadHandler = new Handler(thread.getLooper());
        mSubThreadHandlerForCopy = new Handler(thread.getLooper());
    }

    /**
     * Valid only between pushReferenceCount and popReferenceCount; outside that bracket dbHelper
     * may be null or about to be closed on the handler thread.
     */
    private SQLiteDatabase getReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }

    private SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Opens publis_database.db at CURRENT_DB_VERSION without creating or altering any table, so
     * every table this class reads must already exist in the file.
     */
    class DMDatabaseHelper extends SQLiteOpenHelper {

        public DMDatabaseHelper(final Context context) {
            super(context, DATABASE_NAME, null, CURRENT_DB_VERSION);
            // Writes the outer DMDatabaseManager.mContext, not a field of this helper; it receives
            // the same context that was passed at construction.
            mContext = context;
        }

        /**
         * Empty, so a newly created file has no tables, and existTableOnCacheDatabase then reports
         * false.
         */
        @Override
        public void onCreate(final SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }

    }

    /**
     * publis_database.db内にテーブルが存在するかかどうかを判定するメソッド. <br>
     *
     * @return true:テーブルが有効 false:テーブルが未作成
     */
    public boolean existTableOnCacheDatabase() {

        // Keeps the helper open for the whole check and cancels any pending close.
        pushReferenceCount();

        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            String sqlTable = "table";
            String[] strArgs = new String[] { sqlTable, KEY_CONTENTS_LIST };
            try {
                // Looks in sqlite_master for an entry of type table named CONTENTS_LIST. Only that
                // table is checked, not CONTENTS_LIST2 or the section tables.
                cursor = db.query("sqlite_master", null, "type = ? AND name = ?", strArgs, null, null, null);
                if (cursor == null) {
                    return false;
                }
                // A first row means the table exists. No row or a null cursor gives false, and an
                // SQLException is printed and also gives false.
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() < 1) {
                        return false;
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            popReferenceCount();
        }
    }

    /**
     * clipping_database.dbに存在するtableの存在判定を行う.
     *
     * @return true:存在する false:存在しない
     */
    public boolean existTableOnClippingDatabase() {
        // Same check against clipping_database.db for COPY_CLIPPING_LIST, which exists only after
        // createTableForCopyClippingList has run on that file.
        pushReferenceCountForCopy();
        try {
            SQLiteDatabase db = getReadableDatabaseForCopy();
            Cursor cursor = null;
            String sqlTable = "table";
            String[] strArgs = new String[] { sqlTable, KEY_COPY_CLIPPING_LIST };
            try {
                cursor = db.query("sqlite_master", null, "type = ? AND name = ?", strArgs, null, null, null);
                if (cursor == null) {
                    return false;
                }
                if (cursor.moveToFirst()) {
                    if (cursor.getCount() < 1) {
                        return false;
                    }
                    return true;
                } else {
                    return false;
                }
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            popReferenceCountForCopy();
        }
    }

    /**
     * 記事IDとコンテンツIDの対応リスト取得.
     *
     * @return List<Map<String, Object>>
     */
    public List<Map<String, Object>> getArticleList() {
        // Builds one single-entry map per row of the current section table, keyed by SECTION_ID
        // with CONTENT_ID as the value. For example, a row with SECTION_ID "s1" and CONTENT_ID
        // "c9" yields the map {s1=c9}.
        pushReferenceCount();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // The transaction is never marked successful, so endTransaction rolls it back; only
            // reads happen inside it, so nothing is lost.
            db.beginTransaction();
            Cursor allDBCursor = null;
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            try {
                // Distinct query over all sixteen columns, of which only positions 0 and 3 are
                // used below; identical rows collapse into one entry.
                allDBCursor = db.query(true, getReadTargetSectionListTableFromDB(), COLUMNS_HISTORY_ARTICLE, null,
                        null, null, null, null, null);
                if (allDBCursor == null) {
                    Log.e("DMagazineMigration : ", LOGTAG + "getArticleViewedHistoryList cursor is null");
                    return list;
                }
                while (allDBCursor.moveToNext()) {
                    Map<String, Object> articleViewedHistories = new HashMap<String, Object>();
                    articleViewedHistories.put((allDBCursor.getString(0)), ((allDBCursor.getString(3))));
                    list.add(articleViewedHistories);
                }
            } catch (SQLException e) {
                // Rows added before the failure stay in the returned list.
                e.printStackTrace();
            } finally {
                if (allDBCursor != null) {
                    allDBCursor.close();
                }
                db.endTransaction();
            }

            return list;
        } finally {
            popReferenceCount();
        }

    }

    /**
     * Contentsリストのid取得メソッド.
     *
     * @return List<Map<String, Object>>
     */
    public List<Map<String, Object>> getContentList() {
        // Like getArticleList, but over the current contents table: each map holds CID as its key
        // and MAGAZINE_ID (position 38) as its value.
        pushReferenceCount();
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.beginTransaction();
            Cursor allDBCursor = null;
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            try {
                allDBCursor = db.query(true, getReadTargetContentsListTableFromDB(), COLUMNS_HISTORY_CONTENTS, null,
                        null, null, null, null, null);
                if (allDBCursor == null) {
                    Log.e("DMagazineMigration : ", LOGTAG + "getContentViewedHistoryList cursor is null");
                    return list;
                }
                while (allDBCursor.moveToNext()) {
                    Map<String, Object> contentViewedHistories = new HashMap<String, Object>();
                    contentViewedHistories.put((allDBCursor.getString(0)), ((allDBCursor.getString(38))));
                    list.add(contentViewedHistories);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (allDBCursor != null) {
                    allDBCursor.close();
                }
                db.endTransaction();
            }
            return list;
        } finally {
            popReferenceCount();
        }

    }

    /**
     * お気に入りリスト作成.
     *
     * @param accountId アカウント
     * @return "magazine_id"、"magazine_name"などがkeyとvalueになったMapのリスト
     */
    public List<Map<String, Object>> getFavoriteItemList(final String accountId) {
        // Lists the favourites of one login name: rows of FAVORITE_MAGAZINE_LIST whose LOGIN_NAME
        // equals accountId and whose IS_FAVORITE equals "1".
        pushReferenceCount();

        try {
            SQLiteDatabase db = getReadableDatabase();
            db.beginTransaction();

            Cursor cursor = null;
            List<Map<String, Object>> magazineDictionarys = new ArrayList<Map<String, Object>>();
            try {
                final String TRUE_VALUE = "1";
                List<String> valueArgs = new ArrayList<String>(2);
                // For example, accountId "u1" gives the selection LOGIN_NAME=? AND IS_FAVORITE=?
                // with the arguments ["u1", "1"].
                String selection = KEY_LOGIN_NAME + "=?" + " AND " + KEY_IS_FAVORITE + "=?";
                valueArgs.add(accountId);
                valueArgs.add(TRUE_VALUE);

                cursor = db.query(true, KEY_FAVORITE_MAGAZINE_LIST, COLUMNS_FAVORITE_ALL, selection,
                        valueArgs.toArray(new String[valueArgs.size()]), null, null, null, null);
                if (cursor == null) {
                    return magazineDictionarys;
                }

                DMUtils utilsImp = new DMUtils();
                while (cursor.moveToNext()) {
                    Map<String, Object> magazineDictionary = new HashMap<String, Object>();
                    magazineDictionary.put("magazine_id", cursor.getString(1));
                    magazineDictionary.put("magazine_name", cursor.getString(2));
                    // LAST_MODIFIED goes through DMUtils.convertDateFormatToJST before being
                    // stored under "date"; NOTIFICATION and AUTO_DOWNLOAD are read as longs and
                    // narrowed to int.
                    magazineDictionary.put("date", utilsImp.convertDateFormatToJST(cursor.getString(4)));
                    magazineDictionary.put("notification", (int) cursor.getLong(5));
                    magazineDictionary.put("auto_download", (int) cursor.getLong(6));
                    magazineDictionarys.add(magazineDictionary);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
            return magazineDictionarys;
        } finally {
            popReferenceCount();
        }

    }

    /**
     * 記事リストの中から閲覧済み記事のリストを作成.
     *
     * @param contentList "id"、"version"をkeyに持つコンテンツのMapのリスト
     * @return "id"、"title"などがkeyとvalueになったMapのリスト
     */
    public List<Map<String, Object>> getArticleViewedHistoryList(final List<Map<String, Object>> contentList) {
        // Returns the viewed articles of the current section table that belong to a content in
        // contentList; each map also carries that content's "version" under "content_version".
        pushReferenceCount();
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.beginTransaction();
            Cursor articleCursor = null;
            List<Map<String, Object>> articleViewedHistoryList = new ArrayList<Map<String, Object>>();
            try {
                List<String> valueArgs = new ArrayList<String>(0);
                // The single argument "" gives the filter LAST_OPEN_DATE != '', so only rows with
                // a non-empty open date are read. Rows whose date is NULL also drop out, because a
                // comparison with NULL is not true in SQL. The delete methods blank this column to
                // exclude rows from this query.
                valueArgs.add("");
                articleCursor = db.query(true, getReadTargetSectionListTableFromDB(), COLUMNS_HISTORY_ARTICLE,
                        "LAST_OPEN_DATE" + "  !=?", valueArgs.toArray(new String[valueArgs.size()]), null, null, null,
                        null);
                if (articleCursor == null) {
                    Log.e("DMagazineMigration : ", LOGTAG + "getArticleViewedHistoryList cursor is null");
                    return articleViewedHistoryList;
                }
                while (articleCursor.moveToNext()) {

                    Map<String, Object> articleViewedDictionary = new HashMap<String, Object>();
                    articleViewedDictionary.put("id", articleCursor.getString(0));
                    articleViewedDictionary.put("title", articleCursor.getString(1));
                    // The dates at positions 9, 6 and 8 go through DMUtils.convertDateTimeFormat;
                    // ids and titles stay as stored.
                    articleViewedDictionary
                            .put("viewed_date", DMUtils.convertDateTimeFormat(articleCursor.getString(9)));
                    articleViewedDictionary.put("content_delivered_date",
                            DMUtils.convertDateTimeFormat(articleCursor.getString(6)));
                    articleViewedDictionary.put("content_id", articleCursor.getString(3));
                    articleViewedDictionary.put("content_title", articleCursor.getString(4));
                    articleViewedDictionary.put("content_deliver_stop_date",
                            DMUtils.convertDateTimeFormat(articleCursor.getString(8)));

                    //contentsListから同じContentsを選択 (一致するContentsが無い記事は追加しない)
                    for (Map<String, Object> contentDictionary : contentList) {
                        if (articleViewedDictionary.get("content_id").equals(contentDictionary.get("id"))) {
                            articleViewedDictionary.put("content_version", (String) contentDictionary.get("version"));
                            articleViewedHistoryList.add(articleViewedDictionary);
                            break;
                        }
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (articleCursor != null) {
                    articleCursor.close();
                }
                db.endTransaction();
            }
            return articleViewedHistoryList;
        } finally {
            popReferenceCount();
        }

    }

    /**
     * Contentsリストの中から閲覧済みコンテンツのリストを作成.
     *
     * @return "id"、"title"などがkeyとvalueになったMapのリスト
     */
    public List<Map<String, Object>> getContentViewedHistoryList() {
        // Lists viewed contents from the current contents table, using the same LAST_OPEN_DATE !=
        // '' filter as getArticleViewedHistoryList.
        pushReferenceCount();

        try {
            SQLiteDatabase db = getReadableDatabase();
            db.beginTransaction();
            Cursor magazineCursor = null;
            List<Map<String, Object>> contentViewedHistoryList = new ArrayList<Map<String, Object>>();
            try {

                // Contentsリストから閲覧済みのものを選択
                List<String> valueArgs = new ArrayList<String>(0);
                valueArgs.add("");
                magazineCursor = db.query(true, getReadTargetContentsListTableFromDB(), COLUMNS_HISTORY_CONTENTS,
                        "LAST_OPEN_DATE" + "  !=?", valueArgs.toArray(new String[valueArgs.size()]), null, null, null,
                        null);
                if (magazineCursor == null) {
                    Log.e("DMagazineMigration : ", LOGTAG + "getContentViewedHistoryList cursor is null");
                    return contentViewedHistoryList;
                }
                // 上記で選出したContentsに対しての処理
                while (magazineCursor.moveToNext()) {
                    Map<String, Object> contentViewedDictionary = new HashMap<String, Object>();
                    contentViewedDictionary.put("id", magazineCursor.getString(0));
                    contentViewedDictionary.put("delivered_date",
                            DMUtils.convertDateTimeFormat(magazineCursor.getString(23)));
                    contentViewedDictionary.put("description", magazineCursor.getString(4));
                    contentViewedDictionary.put("title", magazineCursor.getString(1));
                    contentViewedDictionary
                            .put("viewed_date", DMUtils.convertDateTimeFormat(magazineCursor.getString(41)));
                    contentViewedDictionary.put("version", magazineCursor.getString(9));
                    contentViewedDictionary.put("deliver_stop_date",
                            DMUtils.convertDateTimeFormat(magazineCursor.getString(40)));
                    contentViewedHistoryList.add(contentViewedDictionary);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (magazineCursor != null) {
                    magazineCursor.close();
                }
                db.endTransaction();
            }

            return contentViewedHistoryList;
        } finally {
            popReferenceCount();
        }

    }

    /**
     * Contentsリストからcontent_idに対応するdeliver_stopの項目を取得する.
     *
     * @param content_id [in] コンテントID
     * @return deliver_stop_date
     */
    public String getDeliverStopByContentId(final String content_id) {
        // Returns the raw DELIVER_STOP text of the row whose CID matches. It returns null when no
        // row matches or when an SQLException occurs.
        pushReferenceCount();

        try {
            SQLiteDatabase db = getReadableDatabase();
            db.beginTransaction();
            Cursor magazineCursor = null;
            String deliverStopDate = null;

            try {
                // ContentsリストからCIDが一致するものを選択
                List<String> valueArgs = new ArrayList<String>(0);
                valueArgs.add(content_id);
                String[] columns = { "DELIVER_STOP" };

                magazineCursor = db.query(true, getReadTargetContentsListTableFromDB(), columns, "CID" + "  =?",
                        valueArgs.toArray(new String[valueArgs.size()]), null, null, null, null);
                if (magazineCursor == null) {
                    Log.e("DMagazineMigration : ", LOGTAG + "getContentViewedHistoryList cursor is null");
                    return deliverStopDate;
                }
                // 上記で選出したContentsに対しての処理
                while (magazineCursor.moveToNext()) {
                    deliverStopDate = magazineCursor.getString(0);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                deliverStopDate = null;
            } finally {
                if (magazineCursor != null) {
                    magazineCursor.close();
                }
                db.endTransaction();
            }
            return deliverStopDate;
        } finally {
            popReferenceCount();
        }

    }

    /**
     * クリッピング情報を取得します.
     * @param clipping_id clipping id
     * @return 取得したクリッピング情報 / 未クリップの場合はnull
     */
    public DMClippingUtils.DMClippingInfo getClippingInfoFromId(final String clipping_id) {

        // Stays null unless a matching row is found.
        DMClippingUtils.DMClippingInfo returnInfo = null;

        // Reads from publis_database.db, not clipping_database.db, and without a transaction.
        pushReferenceCount();
        try {
            SQLiteDatabase db = getReadableDatabase();

            Cursor cursor = null;
            try {
                // SELECT * returns the table's columns in declaration order, and the constructor
                // below reads them by position, so CLIPPING_LIST's column order must match
                // COLUMNS_CLIPPING. CLIPPING_DATE (position 9) is passed on as stored text,
                // whereas getAllClippingDataInfoList converts it.
                String sql = new String("SELECT * FROM " + KEY_CLIPPING_LIST + " WHERE " + KEY_CLIPPING_ID + "= ?;");
                cursor = db.rawQuery(sql, new String[] { clipping_id });

                if (cursor == null) {
                    return null;
                }

                // Only the first matching row is used. No row leaves returnInfo null, and an
                // SQLException returns null.
                if (cursor.moveToFirst()) {
                    returnInfo = new DMClippingUtils.DMClippingInfo(cursor.getInt(0), cursor.getString(1),
                            cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                            cursor.getString(6), cursor.getInt(7), cursor.getInt(8), cursor.getString(9),
                            cursor.getString(10), cursor.getInt(11), cursor.getInt(12), cursor.getInt(13));
                }

            } catch (SQLException sqlE) {
                sqlE.printStackTrace();
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } finally {
            popReferenceCount();
        }
        return returnInfo;
    }

    /**
     * Deletes every FAVORITE_MAGAZINE_LIST row whose LOGIN_NAME equals accountId, in one committed
     * transaction. It returns true whenever the delete ran without an SQLException, even when zero
     * rows matched, and false when it threw.
     */
    public boolean deleteFavoriteInfoOfAccountId(final String accountId) {
        pushReferenceCount();
        try {
            SQLiteDatabase db = getWritableDatabase();
            boolean isSuccessful = false;
            db.beginTransaction();
            int resultOfDeleteTotal = 0;
            try {
                List<String> valueArgs = new ArrayList<String>(1);
                valueArgs.add(accountId);
                int resultOfDelete = db.delete(KEY_FAVORITE_MAGAZINE_LIST, KEY_LOGIN_NAME + "=?",
                        valueArgs.toArray(new String[valueArgs.size()]));
                resultOfDeleteTotal += resultOfDelete;
                // Marks the transaction for commit, so endTransaction in the finally block commits
                // it; an exception before this line leaves the transaction to roll back.
                db.setTransactionSuccessful();
                Log.d("DMagazineMigration : ", LOGTAG + "deleteFavoriteInfoOfAccountId:" + "resultOfDeleteTotal="
                        + resultOfDeleteTotal);

                isSuccessful = true;

            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();

            }
            return isSuccessful;
        } finally {
            popReferenceCount();
        }

    }

    /**
     * 記事閲覧履歴を削除するメソッド. <br>
     *
     * @return すでに保存されている情報を削除した場合 true その他の場合 false
     */
    public boolean deleteArticleViewedHistoryInfo() {

        // Clears article view history by blanking LAST_OPEN_DATE in the current section table
        // rather than deleting rows, which hides those rows from the LAST_OPEN_DATE != '' filter
        // in getArticleViewedHistoryList.
        pushReferenceCount();
        try {
            SQLiteDatabase db = getWritableDatabase();
            boolean isSuccessful = false;
            db.beginTransaction();
            int resultOfDeleteTotal = 0;
            try {
                List<String> valueArgs = new ArrayList<String>(1);
                valueArgs.add("");
                ContentValues values = new ContentValues();
                values.put("LAST_OPEN_DATE", "");
                // Only rows whose date is not already empty are updated, so resultOfDelete counts
                // the rows actually changed: for example, 3 viewed rows out of 10 gives 3. The
                // count is only logged, and the method returns true even when it is 0.
                int resultOfDelete = db.update(getReadTargetSectionListTableFromDB(), values, "LAST_OPEN_DATE"
                        + "!=?", valueArgs.toArray(new String[valueArgs.size()]));
                resultOfDeleteTotal += resultOfDelete;
                db.setTransactionSuccessful();
                Log.d("DMagazineMigration : ", LOGTAG + "deleteArticleViewedHistoryInfo:" + "resultOfDeleteTotal="
                        + resultOfDeleteTotal);

                isSuccessful = true;

            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();

            }
            return isSuccessful;
        } finally {
            popReferenceCount();
        }

    }

    /**
     * コンテンツ閲覧履歴を削除するメソッド. <br>
     *
     * @return すでに保存されている情報を削除した場合 true その他の場合 false
     */
    public boolean deleteContentViewedHistoryInfo() {
        // Applies the same blanking to the current contents table, which hides those rows from
        // getContentViewedHistoryList.
        pushReferenceCount();
        try {
            SQLiteDatabase db = getWritableDatabase();
            boolean isSuccessful = false;
            db.beginTransaction();
            int resultOfDeleteTotal = 0;
            try {

                List<String> valueArgs = new ArrayList<String>(1);
                valueArgs.add("");
                ContentValues values = new ContentValues();
                values.put("LAST_OPEN_DATE", "");
                int resultOfDelete = db.update(getReadTargetContentsListTableFromDB(), values, "LAST_OPEN_DATE" + "!=?",
                        valueArgs.toArray(new String[valueArgs.size()]));
                resultOfDeleteTotal += resultOfDelete;
                db.setTransactionSuccessful();
                Log.d("DMagazineMigration : ", LOGTAG + "deleteContentViewedHistoryInfo:" + "resultOfDeleteTotal="
                        + resultOfDeleteTotal);

                isSuccessful = true;

            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();

            }
            return isSuccessful;
        } finally {
            popReferenceCount();
        }

    }

    /**
     * accountIdでクリッピングレコードを削除します.
     *
     * @param accountId アカウントID [in]
     * @return 成否
     */
    public boolean deleteClippingOfAccountId(final String accountId) {

        // Deletes the COPY_CLIPPING_LIST rows in clipping_database.db whose ACCOUNT_ID equals
        // accountId, using the copy-side reference count. The true/false rule is the same as in
        // deleteFavoriteInfoOfAccountId.
        pushReferenceCountForCopy();
        try {
            SQLiteDatabase db = getWritableDatabaseForCopy();
            boolean isSuccessful = false;
            db.beginTransaction();
            int resultOfDeleteTotal = 0;
            try {
                List<String> valueArgs = new ArrayList<String>(1);
                valueArgs.add(accountId);
                int resultOfDelete = db.delete(KEY_COPY_CLIPPING_LIST, KEY_ACCOUNT_ID + "=?",
                        valueArgs.toArray(new String[valueArgs.size()]));
                resultOfDeleteTotal += resultOfDelete;

                db.setTransactionSuccessful();

                Log.d("DMagazineMigration : ", LOGTAG + "deleteClippingRecordOfAccountId:" + "resultOfDeleteTotal="
                        + resultOfDeleteTotal);

                isSuccessful = true;
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

            return isSuccessful;
        } finally {
            popReferenceCountForCopy();
        }

    }

    // -------------------------- general methods (reference count) --------------------------
    private void popReferenceCount() {
        mReferenceCountLock.lock();
        try {
            // Logs the count before the decrement, together with one frame of the current thread's
            // stack, to trace which call released the helper.
            Log.d("DMagazineMigration : ", LOGTAG + "DMDatabaseManager#popReferenceCount() mReferenceCount=" + mReferenceCount
                    + "call from" + Thread.currentThread().getStackTrace()[3]);
            mReferenceCount--;
            if (mReferenceCount == 0) {
                requestCloseDbHelper();
            }
        } finally {
            mReferenceCountLock.unlock();
        }
    }

    /**
     * Must run before any getReadableDatabase or getWritableDatabase call. It cancels a pending
     * close first, then creates a helper only when none exists and the count is zero. For example,
     * a call at t=0 opens and releases the file, posting a close for t=5000. A call at t=2000
     * removes that post, finds dbHelper non-null and raises the count from 0 to 1, reusing the
     * open file.
     */
    private void pushReferenceCount() {
        mReferenceCountLock.lock();
        try {
            mSubThreadHandler.removeCallbacks(mDbHelperCloseRunnable);

            // A count of 0 with a non-null helper means the helper was released but not yet
            // closed. It is kept, and a close already running will see the raised count and skip.
            if (mReferenceCount == 0 && dbHelper == null) {
                Log.d("DMagazineMigration : ", LOGTAG + "DMDatabaseManager#pushReferenceCount() create dbHelper");
                dbHelper = new DMDatabaseHelper(mContext);
            }
            mReferenceCount++;
        } finally {
            mReferenceCountLock.unlock();
        }
    }

    /**
     * Removing before posting leaves at most one pending close, timed from the latest release.
     */
    private void requestCloseDbHelper() {
        mSubThreadHandler.removeCallbacks(mDbHelperCloseRunnable);
        mSubThreadHandler.postDelayed(mDbHelperCloseRunnable, DB_CLOSE_DELAY_TIME);
    }

    /**
     * Runs on the handler thread. It rechecks under the lock because a push may have raised the
     * count after the close was posted; in that case, or if the helper is already gone, it returns
     * without closing.
     */
    private void closeDbHelper() {
        mReferenceCountLock.lock();
        try {
            if (dbHelper == null) {
                return;
            }
            if (mReferenceCount != 0) {
                return;
            }
            dbHelper.close();
            dbHelper = null;
            Log.d("DMagazineMigration : ", LOGTAG + "DNDatabaseManager#closeDbHelper() close dbHelper");

        } finally {
            mReferenceCountLock.unlock();
        }
    }

    /**
     * Chooses the contents table: a missing preference or the value "CONTENTS_LIST" gives
     * CONTENTS_LIST, and any other stored value gives CONTENTS_LIST2. The preference is read on
     * every call, so a change to it takes effect on the next query.
     */
    private String getReadTargetContentsListTableFromDB() {
        String key = getAppData(KEY_CONTENTS_LIST_READ_TARGET);

        if ((key == null) || (key.equals(KEY_CONTENTS_LIST))) {
            return KEY_CONTENTS_LIST;
        } else {
            return KEY_CONTENTS_LIST2;
        }
    }

    /**
     * Same rule for the section table: null or "SECTION_LIST" gives SECTION_LIST, and any other
     * value gives SECTION_LIST2.
     */
    private String getReadTargetSectionListTableFromDB() {
        String key = getAppData(KEY_SECTION_LIST_READ_TARGET);

        if ((key == null) || (key.equals(KEY_SECTION_LIST))) {
            return KEY_SECTION_LIST;
        } else {
            return KEY_SECTION_LIST2;
        }
    }

    /**
     * 保存されているSharedPreferencesにアクセスするメソッド. <br>
     *
     * @param key keyの名前
     * @return 存在する場合 対応するvalue、それ以外の場合 null
     */
    public String getAppData(final String key) {

        // Returns null when the key is absent. The stored value must be a String, because
        // getString throws ClassCastException for any other type.
        SharedPreferences prefs = getSharedPrefereces();
        return prefs.getString(key, null);
    }

    /**
     * Always opens the same private preferences file by name; every preference method in this
     * class goes through here.
     */
    private SharedPreferences getSharedPrefereces() {
        return mContext.getSharedPreferences(SHARED_PREFERECNE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * ダウンロードリストからコンテンツIDを取得する.
     *
     * @return コンテンツIDのリスト
     */
    public List<String> getContentsListFromDownloadList() {
        // Collects the CID of every DOWNLOAD_LIST row in cursor order. A NULL CID is added as a
        // null entry, and duplicates are kept.
        pushReferenceCount();
        try {
            SQLiteDatabase db = getReadableDatabase();
            List<String> contentIdList = new ArrayList<String>();
            db.beginTransaction();
            Cursor cursor = null;

            try {
                String sql = new String("SELECT CID FROM DOWNLOAD_LIST;");
                cursor = db.rawQuery(sql, null);

                // moveToFirst followed by do/while visits each row exactly once, and an empty
                // table leaves the list empty.
                if (cursor.moveToFirst()) {
                    do {
                        // CID
                        String strCID = cursor.isNull(0) ? null : cursor.getString(0);
                        contentIdList.add(strCID);
                    } while (cursor.moveToNext());
                }
                // Marks a read-only transaction successful; nothing is written, so a commit and a
                // rollback end the same way.
                db.setTransactionSuccessful();
            } catch (SQLException sqlE) {
                sqlE.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
            return contentIdList;
        } finally {
            popReferenceCount();
        }
    }

    /**
     * Reads every row of CLIPPING_LIST in publis_database.db as DMClippingInfo objects, in the
     * order the distinct query returns them.
     */
    public List<DMClippingUtils.DMClippingInfo> getAllClippingDataInfoList() {

        pushReferenceCount();
        try {
            SQLiteDatabase db = getReadableDatabase();
            db.beginTransaction();

            Cursor cursor = null;
            List<DMClippingUtils.DMClippingInfo> list = new ArrayList<DMClippingUtils.DMClippingInfo>();

            try {
                cursor = db.query(true, KEY_CLIPPING_LIST, COLUMNS_CLIPPING, null, null, null, null, null, null);
                if (cursor == null) {
                    Log.e("DMagazineMigration : ", LOGTAG + "getClippingDataInfoList cursor is null");
                    return list;
                }
                DMUtils utilsImp = new DMUtils();
                while(cursor.moveToNext()) {

                    // CLIPPING_DATE (position 9) is read as a long and converted by
                    // DMUtils.convertDateFormatToJST; one DMUtils instance serves all rows.
                    list.add(new DMClippingUtils.DMClippingInfo(cursor.getInt(0), cursor.getString(1),cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                            cursor.getInt(7), cursor.getInt(8), utilsImp.convertDateFormatToJST(cursor.getLong(9)),
                            cursor.getString(10), cursor.getInt(11), cursor.getInt(12), cursor.getInt(13)));
                }
            } catch (SQLException sqlE) {
                sqlE.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
            return list;
        } finally {
            popReferenceCount();
        }

    }

    
    /**
     * clipping_database.dbからaccount_idを取得します(重複削除済み).
     *
     * @return account_idリスト
     */
    public HashSet<String> getAccountIdFromClippingInfo() {
        // Collects ACCOUNT_ID from every COPY_CLIPPING_LIST row. The HashSet keeps each distinct
        // id once, a NULL id becomes a single null element, and the iteration order is
        // unspecified.
        pushReferenceCountForCopy();
        try {
            SQLiteDatabase db = getReadableDatabaseForCopy();
            HashSet<String> accountIdList = new HashSet<String>();
            db.beginTransaction();
            Cursor cursor = null;

            try {
                String sql = new String("SELECT ACCOUNT_ID FROM " + KEY_COPY_CLIPPING_LIST + ";");
                cursor = db.rawQuery(sql, null);

                if (cursor.moveToFirst()) {
                    do {
                        String strCID = cursor.isNull(0) ? null : cursor.getString(0);
                        accountIdList.add(strCID);
                    } while (cursor.moveToNext());
                }
                db.setTransactionSuccessful();
            } catch (SQLException sqlE) {
                sqlE.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
            return accountIdList;
        } finally {
            popReferenceCountForCopy();
        }

    }

    /**
     * アカウントIDに紐づくClippingIdリストを取得します.
     *
     * @return ClippingIdリスト
     */
    public List<String> getClippingIds(final String accountId) {
        pushReferenceCountForCopy();

        try {
            SQLiteDatabase db = getReadableDatabaseForCopy();
            db.beginTransaction();

            Cursor cursor = null;
            // Null on a null cursor and on an SQLException, but an empty list when the account has
            // no rows, so a failure can be told apart from no data.
            List<String> listComment = null;
            try {
                List<String> valueArgs = new ArrayList<String>(0);
                valueArgs.add(accountId);
                String[] columns = { "ID" };

                cursor = db.query(true, KEY_COPY_CLIPPING_LIST, columns, KEY_ACCOUNT_ID + "  =?",
                        valueArgs.toArray(new String[valueArgs.size()]), null, null, null, null);
                if (cursor == null) {
                    Log.e("DMagazineMigration : ", LOGTAG + "getClippingIds cursor is null");
                    return null;
                }
                listComment = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    // ID is an integer column, returned as its decimal string; for example, 12
                    // becomes "12".
                    listComment.add(String.valueOf(cursor.getInt(0)));
                }
            } catch (SQLException e) {
                e.printStackTrace();
                listComment = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }

            return listComment;
        } finally {
            popReferenceCountForCopy();
        }
    }

    /**
     * Returns the copy-clipping rows of one account, optionally narrowed to one clipping ID. A
     * null accountId returns an empty list.
     */
    public List<DMClippingUtils.DMCopyClippingInfo> getCopyClippingDataInfoList(final String accountId,
            final String clipId) {

        pushReferenceCountForCopy();
        try {
            SQLiteDatabase db = getReadableDatabaseForCopy();
            db.beginTransaction();

            Cursor cursor = null;
            List<DMClippingUtils.DMCopyClippingInfo> list = new ArrayList<DMClippingUtils.DMCopyClippingInfo>();

            // This early return must end the transaction itself, because the try/finally below
            // that normally ends it is not reached; the outer finally still pops the count.
            if (accountId == null) {
                db.endTransaction();
                return list;
            }

            try {
                List<String> valueArgs = new ArrayList<String>(2);

                String selection = KEY_ACCOUNT_ID + "=?";
                valueArgs.add(accountId);

                // A null clipId leaves the filter at ACCOUNT_ID=?. Otherwise the filter is
                // extended: for example, accountId "a1" and clipId "5" give ACCOUNT_ID=? AND ID=?
                // with the arguments ["a1", "5"].
                if (clipId != null) {
                    selection += " AND " + "ID" + "=?";
                    valueArgs.add(clipId);
                }
                cursor = db.query(true, KEY_COPY_CLIPPING_LIST, COLUMNS_COPY_CLIPPING, selection,
                        valueArgs.toArray(new String[valueArgs.size()]), null, null, null, null);

                if (cursor == null) {
                    Log.e("DMagazineMigration : ", LOGTAG + "getClippingDataInfoList cursor is null");
                    return list;
                }

                while (cursor.moveToNext()) {

                    list.add(new DMClippingUtils.DMCopyClippingInfo(cursor.getInt(0), cursor.getString(1), cursor
                            .getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor
                            .getString(6), cursor.getString(7), cursor.getString(8), cursor.getInt(9), cursor.getInt(10),
                            cursor.getString(11), cursor.getInt(12), cursor.getInt(13), cursor.getInt(14), cursor.getInt(15)));
                }
            } catch (SQLException sqlE) {
                sqlE.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
            return list;
        } finally {
            popReferenceCountForCopy();
        }

    }

    /**
     * コピー済みクリッピング情報を格納するためのテーブルを作成する.
     */
    public void createTableForCopyClippingList() {
        // Creates COPY_CLIPPING_LIST in clipping_database.db, with the columns of
        // COLUMNS_COPY_CLIPPING in the same order. The statement has no IF NOT EXISTS, so on a
        // file that already has the table the SQLException is printed and the transaction rolls
        // back. existTableOnClippingDatabase tells which case applies.
        pushReferenceCountForCopy();
        try {
            SQLiteDatabase db = getWritableDatabaseForCopy();
            db.beginTransaction();
            try {
                // ID is an autoincrement integer primary key, so a row written with a null ID
                // receives a new id. A row written with an existing ID is replaced by
                // setCopyClippingInfo.
                String sqlClippingList = "CREATE TABLE COPY_CLIPPING_LIST (ID integer primary key autoincrement, ACCOUNT_ID text, CONTENT_ID text, ARTICLE_ID text, NEW_CONTENT_ID text, NEW_ARTICLE_ID text, CONTENT_VERSION text, CONTENT_TITLE text, ARTICLE_TITLE text, SELECTED_PAGE integer, TOTAL_PAGE integer, CLIPPING_DATE text, ACTUAL_SIZE_WIDTH integer, ACTUAL_SIZE_HEIGHT integer, ARTICLE_START_POS integer, ARTICLE_END_POS integer)";
                db.execSQL(sqlClippingList);

                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } finally {
            popReferenceCountForCopy();
        }
    }

    /**
     * クリッピング設定用メソッド. <br>
     *
     * @param clippingInfoList クリッピング情報のMapのリスト
     * @return tableのrecordの設定に成功した場合 true その他の場合 false
     */
    public boolean setCopyClippingInfo(final List<Map<String, Object>> clippingInfoList) {
        // Writes all given clippings in one transaction. Each map becomes ContentValues and is
        // written with replace, so an existing row with the same ID is overwritten. An empty list
        // commits nothing and returns true.
        pushReferenceCountForCopy();

        try {
            SQLiteDatabase db = getWritableDatabaseForCopy();
            boolean isSuccessful = false;
            db.beginTransaction();
            try {
                for (Map<String, Object> clipping : clippingInfoList) {

                    long rowId;
                    ContentValues cv = generateContentValuesFromClippingInfo(clipping);
                    rowId = db.replace(KEY_COPY_CLIPPING_LIST, "", cv);
                    // replace returns -1 on failure. Returning here skips
                    // setTransactionSuccessful, so endTransaction rolls back every row already
                    // written in this batch, and the method returns false.
                    if (rowId == -1) {
                        return isSuccessful;
                    }
                }
                db.setTransactionSuccessful();
                isSuccessful = true;

            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();

            }
            return isSuccessful;
        } finally {
            popReferenceCountForCopy();
        }

    }

    /**
     * Maps lowercase map keys to table columns, for example "clipping_id" to ID and
     * "article_start_position" to ARTICLE_START_POS. A missing key puts null in that column. A
     * value of a type other than the one cast throws ClassCastException, which the caller's
     * SQLException catch does not handle.
     */
    private ContentValues generateContentValuesFromClippingInfo(final Map<String, Object> clipping) {
        ContentValues cv = new ContentValues();
        final String ID = "ID";
        // A null ID lets the autoincrement primary key assign the row's id.
        cv.put(ID, (Integer) clipping.get("clipping_id"));
        final String ACCOUNT_ID = "ACCOUNT_ID";
        cv.put(ACCOUNT_ID, (String) clipping.get("account_id"));
        final String CONTENT_ID = "CONTENT_ID";
        cv.put(CONTENT_ID, (String) clipping.get("content_id"));
        final String ARTICLE_ID = "ARTICLE_ID";
        cv.put(ARTICLE_ID, (String) clipping.get("article_id"));
        final String NEW_CONTENT_ID = "NEW_CONTENT_ID";
        cv.put(NEW_CONTENT_ID, (String) clipping.get("new_content_id"));
        final String NEW_ARTICLE_ID = "NEW_ARTICLE_ID";
        cv.put(NEW_ARTICLE_ID, (String) clipping.get("new_article_id"));
        final String CONTENT_VERSION = "CONTENT_VERSION";
        cv.put(CONTENT_VERSION, (String) clipping.get("content_version"));
        final String CONTENT_TITLE = "CONTENT_TITLE";
        cv.put(CONTENT_TITLE, (String) clipping.get("content_title"));
        final String ARTICLE_TITLE = "ARTICLE_TITLE";
        cv.put(ARTICLE_TITLE, (String) clipping.get("article_title"));
        final String SELECTED_PAGE = "SELECTED_PAGE";
        cv.put(SELECTED_PAGE, (Integer) clipping.get("selected_page"));
        final String TOTAL_PAGE = "TOTAL_PAGE";
        cv.put(TOTAL_PAGE, (Integer) clipping.get("total_page"));
        final String CLIPPING_DATE = "CLIPPING_DATE";
        cv.put(CLIPPING_DATE, (String) clipping.get("clipping_date"));

        final String ACTUAL_SIZE_WIDTH = "ACTUAL_SIZE_WIDTH";
        cv.put(ACTUAL_SIZE_WIDTH, (Integer) clipping.get("actual_size_width"));
        final String ACTUAL_SIZE_HEIGHT = "ACTUAL_SIZE_HEIGHT";
        cv.put(ACTUAL_SIZE_HEIGHT, (Integer) clipping.get("actual_size_height"));

        final String ARTICLE_START_POS = "ARTICLE_START_POS";
        cv.put(ARTICLE_START_POS, (Integer) clipping.get("article_start_position"));
        final String ARTICLE_END_POS = "ARTICLE_END_POS";
        cv.put(ARTICLE_END_POS, (Integer) clipping.get("article_end_position"));
        return cv;
    }

    // -------------------------- general methods (for clipping copy database) --------------------------

    private SQLiteDatabase getReadableDatabaseForCopy() {
        // Same precondition as the main-file accessors: valid only between
        // pushReferenceCountForCopy and popReferenceCountForCopy.
        return dbHelperForCopy.getReadableDatabase();
    }

    private SQLiteDatabase getWritableDatabaseForCopy() {
        return dbHelperForCopy.getWritableDatabase();
    }

    /**
     * Mirrors popReferenceCount for clipping_database.db, with its own lock, count and handler;
     * only the step from 1 to 0 schedules a close.
     */
    private void popReferenceCountForCopy() {
        mReferenceCountLockForCopy.lock();
        try {
            Log.d("DMagazineMigration : ", LOGTAG + "DMDatabaseManager#popReferenceCountForCopy() mReferenceCountForCopy=" + mReferenceCountForCopy
                    + "call from" + Thread.currentThread().getStackTrace()[3]);
            mReferenceCountForCopy--;
            if (mReferenceCountForCopy == 0) {
                requestCloseDbHelperForCopy();
            }
        } finally {
            mReferenceCountLockForCopy.unlock();
        }
    }

    /**
     * Mirrors pushReferenceCount and must precede any getReadableDatabaseForCopy or
     * getWritableDatabaseForCopy call; it cancels a pending close and reuses a helper that is
     * still open.
     */
    private void pushReferenceCountForCopy() {
        mReferenceCountLockForCopy.lock();
        try {
            mSubThreadHandlerForCopy.removeCallbacks(mDbHelperCloseRunnableForCopy);
            if (mReferenceCountForCopy == 0 && dbHelperForCopy == null) {
                Log.d("DMagazineMigration : ", LOGTAG + "DMDatabaseManager#pushReferenceCountForCopy() create dbHelperForCopy");
                dbHelperForCopy = new DMClippingDatabaseHelper(mContext);
            }
            mReferenceCountForCopy++;
        } finally {
            mReferenceCountLockForCopy.unlock();
        }
    }

    /**
     * Keeps at most one pending close for the clipping file, timed from the latest release.
     */
    private void requestCloseDbHelperForCopy() {
        mSubThreadHandlerForCopy.removeCallbacks(mDbHelperCloseRunnableForCopy);
        mSubThreadHandlerForCopy.postDelayed(mDbHelperCloseRunnableForCopy, DB_CLOSE_DELAY_TIME);
    }

    /**
     * Same recheck as closeDbHelper: the close is skipped if a push raised the count after posting
     * or if the helper is already null.
     */
    private void closeDbHelperForCopy() {
        mReferenceCountLockForCopy.lock();
        try {
            if (dbHelperForCopy == null) {
                return;
            }
            if (mReferenceCountForCopy != 0) {
                return;
            }
            dbHelperForCopy.close();
            dbHelperForCopy = null;
            Log.d("DMagazineMigration : ", LOGTAG + "DNDatabaseManager#closeDbHelperForCopy() close dbHelperForCopy");
        } finally {
            mReferenceCountLockForCopy.unlock();
        }
    }

    // -------------------------- private class --------------------------
    class DMClippingDatabaseHelper extends SQLiteOpenHelper {

        public DMClippingDatabaseHelper(final Context context) {
            // Opens clipping_database.db at version 1 with empty create and upgrade steps, so its
            // only table comes from createTableForCopyClippingList.
            super(context, CLIPPING_DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        }
    }

    /**
     * Stores a boolean under key in the private preferences file; commit writes synchronously, and
     * its result is ignored.
     */
    public void setBooleanToAppData(final String key, final boolean value) {
        SharedPreferences prefs = getSharedPrefereces();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Returns false when the key is absent.
     */
    public boolean getBooleanFromAppData(final String key) {
        SharedPreferences prefs = getSharedPrefereces();
        return prefs.getBoolean(key, false);
    }

    /**
     * ユーザーデフォルトからkeyを指定してデータを削除するメソッド.
     *
     * @param key キー
     * @return true:削除実行成功  false:　削除実行失敗
     */
    public boolean removeAppData(final String key) {
        // Removes key from the preferences file and returns the result of commit, which is true
        // when the change was written to storage.
        final SharedPreferences prefs = getSharedPrefereces();
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        return editor.commit();
    }

}
