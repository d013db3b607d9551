/*
 * Handles migration of user data from the older app's databases. It does a one-time copy of
 * clipping records into a new table, and it offers per-account fetch and delete calls for
 * favorites, viewed history, clipping and cache data. Most public methods first ask DMFileManager,
 * through the shared DMDatabaseManager, whether the relevant old database file still exists, then
 * hand off to a helper class and log its result. When that file is missing, fetch methods return
 * null and delete/remove methods return true. init() stores an app-data flag once the copy
 * succeeds, so later calls skip it.
 */
package migration.main;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

import migration.common.DMDatabaseManager;
import migration.common.DMFileManager;
import migration.util.DMUtils;

/**
 * 旧DBに保存されているユーザ関連情報を取得するクラス
 */
public class DMMigrationManager {

    /**
     * APP_NAME is the tag of every log call, and LOGTAG is prefixed to every message.
     */
    private final static String APP_NAME = "DMagazineMigration : ";
    /**
     * DATABASE_FILENAME gates the favorites, viewed-history and cache methods, and
     * CLIPPING_DATABASE_FILENAME gates the clipping methods.
     */
    private final static String DATABASE_FILENAME = "publis_database.db";
    private final static String CLIPPING_DATABASE_FILENAME = "clipping_database.db";
    private final static String LOGTAG = "DMMigrationManager : ";
    /**
     * A single manager is created per instance and passed to every helper. All reads, deletes and
     * the app-data flag therefore go through the same object.
     */
    private final DMDatabaseManager mDmdMgr;
    private Context mContext;

    public DMMigrationManager(Context context) {
        mDmdMgr = new DMDatabaseManager(context);
        mContext = context;
    }

    /**
     * Returns true when the clipping copy succeeded, was already done, or was skipped because only
     * the clipping file remains. Returns false when neither old file exists or the copy failed.
     */
    public boolean init() {
        boolean result;

        //フラグをチェックし、すでに初期化済みの場合は何もしない
        result = mDmdMgr.getBooleanFromAppData("HAS_COPIED_INFORMATION_FROM_CLIPPING");
        // Flag unset and both files missing: returns false without writing the flag, so every
        // later call returns false at this same check.
        if (!result && !DMFileManager.isExistDatabase(mDmdMgr, DATABASE_FILENAME) && !DMFileManager.isExistDatabase(mDmdMgr, CLIPPING_DATABASE_FILENAME)) {
            Log.i(APP_NAME, LOGTAG + "init() migration is already complete.");
            return false;
        }

        //ライブラリ読み込み
        System.loadLibrary("mgvmigration");

        // The copy runs only while the flag is false. With the flag true, result stays true and
        // the flag is simply written again below.
        if (!result) {

            boolean isExistClippingData = DMFileManager.isExistDatabase(mDmdMgr, CLIPPING_DATABASE_FILENAME);
            boolean isExistPubDB = DMFileManager.isExistDatabase(mDmdMgr, DATABASE_FILENAME);

            // Reaching this point with the flag false means the first check saw at least one of
            // the two files.
            if (isExistClippingData || isExistPubDB) {
                // Example: clipping file present and publis file missing returns true at once
                // without writing the flag, so each later init() takes this same path.
                if (isExistClippingData && !isExistPubDB) {
                    //PubDB消失、Clipping DBのみ残っている
                    Log.i(APP_NAME, LOGTAG + "init() Skip because the CLIPPING_LIST table does not exist.");
                    return true;
                }

                // Reached only when the publis database exists, whether or not the clipping file
                // is present.
                DMClippingInformation DMClippingInfo = new DMClippingInformation();
                List<Map<String, Object>> dbList = DMClippingInfo.getAllClippingData(mContext, mDmdMgr);
                // A null list counts as nothing to copy and sets result to true. Any non-null list
                // creates the copy table, and setCopyClippingInfo's return decides whether the
                // flag is stored.
                if (dbList != null) {
                    //旧要閲覧データを新DBに置き換える
                    mDmdMgr.createTableForCopyClippingList();

                    //旧要閲覧DBから取得したデータを新DBに保存
                    result = mDmdMgr.setCopyClippingInfo(dbList);
                } else {
                    result = true;
                }
            }
        }

        // Once stored, the flag makes every later init() bypass the copy block.
        if (result) {
            //Flagに要閲覧情報のコピー成功の情報を保存
            mDmdMgr.setBooleanToAppData("HAS_COPIED_INFORMATION_FROM_CLIPPING", true);
        } else {
            Log.e(APP_NAME, LOGTAG + "init() failed to copy the clipping DB.");
        }
        return result;
    }

    /**
     * デバイスIDを取得して返す
     *
     * @return String デバイスID(権限がない場合や取得できなかった場合、nullを返す）
     */
    public String fetchDeviceId() {
        Log.i(APP_NAME, LOGTAG + "fetchDeviceId");

        // Returns null when the permission check fails or DMDevice yields null. Otherwise it
        // returns the device id unchanged and also writes it to the debug log.
        if (!DMUtils.hasPermissionForDeviceId(mContext)) {
            Log.e(APP_NAME, LOGTAG + "not permission fetchDeviceId is skip");
            return null;
        }

        String deviceId = DMDevice.getDeviceId(mContext);
        if (deviceId == null) {
            Log.e(APP_NAME, LOGTAG + "deviceId = null. skip fetchDeviceId");
            return null;
        }

        Log.d(APP_NAME, LOGTAG + "fetchDeviceId ret= " + deviceId);
        return deviceId;
    }

    /**
     * アカウントIDに紐づいたお気に入り情報を返す。
     *
     * @param accountId お気に入り情報を取得したいアカウントID
     * @return 移行が必要なお気に入り情報。移行が必要なものがない場合null。
     */
    public Map<String, Object> fetchFavoriteInfoByAccountId(String accountId) {
        Log.i(APP_NAME, LOGTAG + "fetchFavoriteDataByAccountId");

        // 古いお気に入り情報が存在しない場合は早期リターン
        if (!DMFileManager.isExistDatabase(mDmdMgr, DATABASE_FILENAME)) {
            Log.d(APP_NAME, LOGTAG + "database file was deleted. skip fetchFavoriteDataByAccountId");
            return null;
        }

        // The helper gets the context, account id and shared manager, and its map is returned as
        // is. A null from the helper means nothing to migrate.
        Map retFavoriteMap = DMFavoriteInformation.getFavoriteDataOfAccountId(mContext, accountId, mDmdMgr);

        if (retFavoriteMap == null) {
            Log.e(APP_NAME, LOGTAG + "retFavoriteMap = null. skip fetchFavoriteDataByAccountId");
            return null;
        }

        Log.d(APP_NAME, LOGTAG + "fetchFavoriteDataByAccountId ret = " + retFavoriteMap);
        return retFavoriteMap;
    }

    /**
     * アカウントIDに紐づいたお気に入り情報を旧DBから削除する。
     * 旧DBが存在しない場合も成功とみなすのでtrueが返る。
     */
    public boolean deleteFavoriteInfoOfAccountId(String accountId) {
        Log.i(APP_NAME, LOGTAG + "deleteFavoriteInfoOfAccountId");

        // 古いお気に入り情報が存在しない場合は早期リターン
        if (!DMFileManager.isExistDatabase(mDmdMgr, DATABASE_FILENAME)) {
            Log.d(APP_NAME, LOGTAG + "database file was deleted. skip deleteFavoriteInfoOfAccountId");
            return true;
        }

        boolean ret = DMFavoriteInformation.deleteFavoriteInfoOfAccountId(accountId, mDmdMgr);

        Log.d(APP_NAME, LOGTAG + "deleteFavoriteInfoOfAccountId ret = " + ret);
        return ret;
    }

    /**
     * アカウントIDに紐づいた閲覧履歴を返す。
     *
     * @param accountId 閻覧履歴で取得したいアカウントID
     * @return 移行が必要な閲覧履歴情報。移行が必要なものがない場合null。
     */
    public Map<String, Object> fetchViewedHistoryByAccountId(String accountId) {
        Log.i(APP_NAME, LOGTAG + "fetchViewedHistoryByAccountId");

        // 古い閻覧データが存在しない場合は早期リターン
        if (!DMFileManager.isExistDatabase(mDmdMgr, DATABASE_FILENAME)) {
            Log.d(APP_NAME, LOGTAG + "database file was deleted. skip fetchViewedHistoryByAccountId");
            return null;
        }

        // A new instance is made per call. It returns null when accountId is not the logged-in
        // account or when both history lists end up empty.
        DMViewedHistory dmViewedHistory = new DMViewedHistory();
        Map retViewedHistoryMap = dmViewedHistory.fetchViewedHistoryOfAccountId(mContext, accountId, mDmdMgr);
        if (retViewedHistoryMap == null) {
            Log.e(APP_NAME, LOGTAG + "retViewedHistoryMap = null. skip fetchViewedHistoryByAccountId");
            return null;
        }

        Log.d(APP_NAME, LOGTAG + "fetchViewedHistoryByAccountId ret = " + retViewedHistoryMap);
        return retViewedHistoryMap;
    }

    /**
     * 対象アカウントIDに紐づいた閲覧履歴を旧DBから削除する。
     * 旧DBが存在しない場合も成功とみなすのでtrueが返る。
     */
    public boolean deleteViewedHistoryInfo(String accountId) {
        Log.i(APP_NAME, LOGTAG + "deleteViewedHistoryInfo");

        // 古い閲覧履歴が存在しない場合は早期リターン
        if (!DMFileManager.isExistDatabase(mDmdMgr, DATABASE_FILENAME)) {
            Log.d(APP_NAME, LOGTAG + "database file was deleted. skip deleteViewedHistoryInfo");
            return true;
        }

        // Also returns true when accountId differs from the logged-in account. Returns false if
        // either of the two delete steps fails.
        boolean ret = DMViewedHistory.deleteViewedHistoryInfo(mContext, mDmdMgr, accountId);

        Log.d(APP_NAME, LOGTAG + "deleteViewedHistoryInfo ret = " + ret);
        return ret;
    }

    /**
     * 対象のアカウントIDに保存されている要閲覧情報を返す。
     *
     * @param accountId 要閻覧情報を取得したいアカウントID
     * @return 移行が必要な要閻覧情報。移行が必要なものがない場合null。
     */
    public List<Map<String, Object>> fetchClippingDataByAccountId(String accountId) {
        Log.i(APP_NAME, LOGTAG + "fetchClippingDataByAccountId");

        // A missing clipping file returns null with no log entry here and in the clipping getters
        // below.
        if (!DMFileManager.isExistDatabase(mDmdMgr, CLIPPING_DATABASE_FILENAME)) {
            return null;
        }

        DMClippingInformation clippingInfo = new DMClippingInformation();
        List<Map<String, Object>> retClippingList = clippingInfo.getClippingDataOfAccountId(mContext, accountId, mDmdMgr);
        if (retClippingList == null) {
            Log.e(APP_NAME, LOGTAG + "retClippingList = null. skip fetchClippingDataByAccountId");
            return null;
        }

        Log.d(APP_NAME, LOGTAG + "fetchClippingDataByAccountId ret = " + retClippingList);
        return retClippingList;
    }

    //要閲覧系処理1----------------------------------------------

    /**
     * 要閲覧データが存在するAccountIdリストを取得する
     *
     * @return list 要閲覧dirが存在するAccountIdのリスト
     */
    public List<String> getAccountIdsForClipping() {
        Log.i(APP_NAME, LOGTAG + "getAccountIdsForClipping");

        if (!DMFileManager.isExistDatabase(mDmdMgr, CLIPPING_DATABASE_FILENAME)) {
            return null;
        }

        // A null from the helper is logged but still returned. Callers therefore get null both
        // when the file is missing and when the helper fails.
        List<String> list = DMClippingManager.getAccountIdsForClipping(mContext, mDmdMgr);

        if (list == null) {
            Log.e(APP_NAME, LOGTAG + "getAccountIdsForClipping() list is null.");
        }
        return list;
    }

    /**
     * 対象AccountIdに紐付いた要閲覧データのClippingIdリストを取得する
     *
     * @return list ClippingIdのリスト
     */
    public List<String> getClippingIdsByAccountId(String accountId) {
        Log.i(APP_NAME, LOGTAG + "getClippingIdsByAccountId");

        if (!DMFileManager.isExistDatabase(mDmdMgr, CLIPPING_DATABASE_FILENAME)) {
            return null;
        }

        // The parameters chain together: ids from getAccountIdsForClipping feed this method, its
        // clipping ids feed getClippingFilePaths, and those paths feed getDecryptedClippingData.
        List<String> list = DMClippingManager.getClippingIdsByAccountId(mContext, accountId, mDmdMgr);

        if (list == null) {
            Log.e(APP_NAME, LOGTAG + "getClippingIdsByAccountId() list is null.");
        }
        return list;
    }

    /**
     * 対象AccountIdに紐付いた要閲覧データのファイル名一覧をを取得する
     *
     * @return list 要閲覧dirに存在するファイル名のリスト
     */
    public List<String> getClippingFilePaths(String accountId, String clippingId) {
        Log.i(APP_NAME, LOGTAG + "getClippingFilePaths");

        if (!DMFileManager.isExistDatabase(mDmdMgr, CLIPPING_DATABASE_FILENAME)) {
            return null;
        }

        List<String> list = DMClippingManager.getClippingFilePaths(mContext, accountId, clippingId, mDmdMgr);

        if (list == null) {
            Log.e(APP_NAME, LOGTAG + "getClippingFilePaths() list is null.");
        }
        return list;
    }

    /**
     * 要閲覧ファイルデータの復号化
     *
     * @param filePath 各ファイルのKEY
     * @return 復号化したバイトデータ
     */
    public byte[] getDecryptedClippingData(String accountId, String clippingId, String filePath) {
        Log.i(APP_NAME, LOGTAG + "getDecryptedClippingData");

        if (!DMFileManager.isExistDatabase(mDmdMgr, CLIPPING_DATABASE_FILENAME)) {
            return null;
        }

        // Null covers both a missing clipping file and a failed decryption, so callers cannot tell
        // the two apart.
        byte[] decData = DMClippingManager.getDecryptedClippingData(mContext, accountId, clippingId, filePath, mDmdMgr);

        if (decData == null) {
            Log.e(APP_NAME, LOGTAG + "getDecryptedClippingData() decrypt data is null.");
        }
        return decData;
    }

    /**
     * 引数のclippingIdに紐付く要閲覧ファイルの物理削除を実施する。（全ファイル削除）
     *
     * @param accountId このアカウントに存在する要閲覧ファイルを削除する
     * @param clippingId このアカウントに存在する、このclippingIdに紐付いた要閲覧ファイルを削除する
     * @return true:成功, false:失敗
     */
    public boolean removeClippingFilesByClippingId(String accountId, String clippingId) {
        Log.i(APP_NAME, LOGTAG + "removeClippingFilesByClippingId");

        // A missing clipping database is treated as success, because there is nothing to remove.
        if (!DMFileManager.isExistDatabase(mDmdMgr, CLIPPING_DATABASE_FILENAME)) {
            return true;
        }

        boolean ret = DMClippingInformation.removeClippingFilesByClippingId(accountId, clippingId, mDmdMgr);

        Log.d(APP_NAME, LOGTAG + "removeClippingFilesByClippingId() ret = " + ret);
        return ret;
    }

    /**
     * 引数のアカウントIDに紐付く要閲覧ファイルの物理削除を実施する。（全ファイル削除）
     *
     * @param accountId このアカウントに紐付く要閲覧ファイルを削除する
     * @return true:成功, false:失敗
     */
    public boolean removeClippingFilesByAccountId(String accountId) {
        Log.i(APP_NAME, LOGTAG + "removeClippingFilesByAccountId");

        if (!DMFileManager.isExistDatabase(mDmdMgr, CLIPPING_DATABASE_FILENAME)) {
            return true;
        }
        // Deletion is keyed by account id alone, covering every clipping id under that account.
        boolean ret = DMClippingInformation.removeClippingFilesByAccountId(accountId, mDmdMgr);

        Log.d(APP_NAME, LOGTAG + "removeClippingFilesByAccountId() ret = " + ret);
        return ret;
    }

    /**
     * 要閲覧ファイルの物理削除を実施する。（全ファイル削除）
     *
     * @return true:成功, false:失敗
     */
    public boolean removeAllClippingFiles() {
        Log.i(APP_NAME, LOGTAG + "removeAllClippingFiles");

        // Unlike the other clipping removals, there is no database-file check and no manager is
        // passed, so file deletion is attempted even after the clipping database is gone.
        boolean ret = DMClippingInformation.removeAllClippingFiles();

        Log.d(APP_NAME, LOGTAG + "removeAllClippingFiles() ret = " + ret);
        return ret;
    }

    /**
     * 要閲覧データの全レコードを物理削除する。（全レコード削除）
     *
     * @return true:成功, false:失敗
     */
    public boolean removeAllClippingRecords() {
        Log.i(APP_NAME, LOGTAG + "removeAllClippingRecords");

        if (!DMFileManager.isExistDatabase(mDmdMgr, CLIPPING_DATABASE_FILENAME)) {
            return true;
        }

        // Record deletion needs the database, so it runs only while the clipping file exists.
        // Otherwise true is returned.
        boolean ret = DMClippingInformation.removeAllClippingRecords(mContext, mDmdMgr);

        Log.d(APP_NAME, LOGTAG + "removeAllClippingRecords() ret = " + ret);
        return ret;
    }
    //要閲覧系処理2 ------------------------------------------------

    //キャッシュ系処理1------------------------------------------------
    /**
     * キャッシュデータが存在するAccountIdリストを取得する
     *
     * @return list キャッシュdirが存在するAccountIdのリスト
     */
    public List<String> getAccountIdsForCache() {
        Log.i(APP_NAME, LOGTAG + "getAccountIdsForCache");

        // 古いキャッシュデータが存在しない場合は早期リターン
        if (!DMFileManager.isExistDatabase(mDmdMgr, DATABASE_FILENAME)) {
            Log.d(APP_NAME, LOGTAG + "database file was deleted. skip getAccountIdsForCache()");
            return null;
        }

        //キャッシュ情報からもレーコードの存在するアカウントIDを取得する
        List<String> list = DMCacheManager.getAccountIdsForCache(mContext, mDmdMgr);

        if (list == null) {
            Log.e(APP_NAME, LOGTAG + "getAccountIdsForCache() list is null.");
        }

        return list;
    }

    /**
     * キャッシュデータが存在するcontentIdリストを取得する
     *
     * @return list キャッシュdirが存在するcontentIdのリスト
     */
    public List<String> getContentIdsForCache(String accountId) {
        Log.i(APP_NAME, LOGTAG + "getContentIdsByAccountId");

        // 古いキャッシュデータが存在しない場合は早期リターン
        if (!DMFileManager.isExistDatabase(mDmdMgr, DATABASE_FILENAME)) {
            Log.d(APP_NAME, LOGTAG + "database file was deleted. skip getContentIdsForCache()");
            return null;
        }

        //キャッシュ情報からアカウントIDに紐付くコンテンツIDを取得する
        List<String> list = DMCacheManager.getContentIdsByAccountId(mContext, accountId, mDmdMgr);

        if (list == null) {
            Log.e(APP_NAME, LOGTAG + "getContentIdsForCache() list is null.");
        }
        return list;
    }

    /**
     * 対象AccountIdに紐付いたキャッシュデータのファイル名一覧をを取得する
     *
     * @return list キャッシュdirに存在するファイル名のリスト
     */
    public List<String> getCacheFilePaths(String accountId, String contentId) {
        Log.i(APP_NAME, LOGTAG + "getCacheFilePaths");

        // No file check and no manager: cache file paths are listed from the context and ids
        // alone, even when the publis database is gone.
        List<String> list = DMCacheManager.getCacheFilePaths(mContext, accountId, contentId);

        if (list == null) {
            Log.e(APP_NAME, LOGTAG + "getCacheFilePaths() list is null.");
        }
        return list;
    }

    /**
     * キャッシュファイルデータの復号化
     *
     * @param accountId ユーザID
     * @param contentId 該当のコンテンツID
     * @param filePath  各ファイルのKEY
     * @return 復号化したバイトデータ
     */
    public byte[] getDecryptedCacheData(String accountId, String contentId, String filePath) {
        Log.i(APP_NAME, LOGTAG + "getDecryptedCacheData");

        // 古いキャッシュデータが存在しない場合は早期リターン
        if (!DMFileManager.isExistDatabase(mDmdMgr, DATABASE_FILENAME)) {
            Log.d(APP_NAME, LOGTAG + "database file was deleted. skip getDecryptedCacheData()");
            return null;
        }

        // Decryption takes the shared manager and is gated by the publis file, so it returns null
        // once that file is deleted.
        byte[] decData = DMCacheManager.getDecryptedCacheData(mContext, accountId, contentId, filePath, mDmdMgr);

        if (decData == null) {
            Log.e(APP_NAME, LOGTAG + "getDecryptedCacheData() decrypt data is null.");
        }
        return decData;
    }

    /**
     * 引数のcontentIdに紐付くキャッシュファイルの物理削除を実施する。（全ファイル削除）
     *
     * @param accountId このアカウントに存在するキャッシュファイルを削除する
     * @param contentId このアカウントに存在する、このcontentIdに紐付いたキャッシュファイルを削除する
     * @return true:成功, false:失敗
     */
    public boolean removeCacheFilesByContentId(String accountId, String contentId) {
        Log.i(APP_NAME, LOGTAG + "removeCacheFilesByContentId");

        // Like removeCacheFilesByAccountId and removeAllCacheFiles below, this deletes files
        // without checking the database file. Cache files are removed even after the publis
        // database is gone.
        boolean ret = DMCacheManager.removeCacheFilesByContentId(mContext, accountId, contentId);

        Log.d(APP_NAME, LOGTAG + "removeCacheFilesByContentId() ret = " + ret);
        return ret;
    }

    /**
     * 引数のアカウントIDに紐付くキャッシュファイルの物理削除を実施する。（全ファイル削除）
     *
     * @param accountId このアカウントに紐付くキャッシュファイルを削除する
     * @return true:成功, false:失敗
     */
    public boolean removeCacheFilesByAccountId(String accountId) {
        Log.i(APP_NAME, LOGTAG + "removeCacheFilesByAccountId");

        boolean ret = DMCacheManager.removeCacheFilesByAccountId(mContext, accountId);

        Log.d(APP_NAME, LOGTAG + "removeCacheFilesByAccountId() ret = " + ret);
        return ret;
    }

    /**
     * 全てのキャッシュファイルの物理削除を実施する。（全ファイル削除）
     *
     * @return true:成功, false:失敗
     */
    public boolean removeAllCacheFiles() {
        Log.i(APP_NAME, LOGTAG + "removeAllCacheFiles");

        boolean ret = DMCacheManager.removeAllCacheFiles();

        Log.d(APP_NAME, LOGTAG + "removeAllCacheFiles() ret = " + ret);
        return ret;
    }

    /**
     * キャッシュデータの全レコードを物理削除する。（全レコード削除）
     *
     * @return true:成功, false:失敗
     */
    public boolean removeAllCacheRecords() {
        Log.i(APP_NAME, LOGTAG + "removeAllCacheRecords");

        // 古いキャッシュデータが存在しない場合は早期リターン
        if (!DMFileManager.isExistDatabase(mDmdMgr, DATABASE_FILENAME)) {
            return true;
        }

        boolean ret = DMCacheManager.removeAllCacheRecords(mContext, mDmdMgr);

        Log.d(APP_NAME, LOGTAG + "removeAllCacheRecords() ret = " + ret);
        return ret;
    }
    //キャッシュ系処理2------------------------------------------------
}
