/*
 * Stores and queries the main account's favorite series in the FavoritesV2 table, and keeps that
 * table, the server copy and the online logs in step. Lookups filter by the account id from
 * SessionManager plus a series tag id. Callers that pass a product id and segment number have it
 * turned into a series tag id through MetadataManager first. Adds and deletes build favorite logs
 * through LogGenerate, and deletions are recorded as JSON under ConfigurationKey.DELETING_FAVORITE
 * so that SyncAccountDataRequest can apply them again when merging the COA-DB copy. Server list
 * fetches and type-based deletions share one single-thread executor, account syncs go through a
 * TaskManager, and dialogs and toasts are posted to the UI through handlers.
 */
package jp.ixrivo.app.common.favorite;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.CommonToast;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.authentication.BaseSyncAccountDataRequest;
import jp.ixrivo.app.common.authentication.SyncAccountFinishHandler;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.ordinary.OrdinaryDialogFragment;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.BaseActivity;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.Constants;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.FavoritesV2;
import jp.ixrivo.app.common.util.database.FavoritesV2_Table;
import jp.ixrivo.app.common.util.database.migration.DatabaseMigrationV6;
import jp.ixrivo.app.common.util.http.ServerJsonRequestCallback;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.content.ProcessResult;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfo;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoIds;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.CoaDbP4acc;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbFavoriteInfo;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

/**
 * お気に入りのデータを扱うクラス
 */
public class FavoriteManager {
    // 同時実行しないように直列で処理する
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Account syncs posted by syncAccountData queue here as SyncAccountDataRequest tasks, apart
     * from sExecutorService. That executor is shared by startGetFavoriteListFromServer and
     * deleteFavoriteWithTypeInner, so a list fetch and a type-based deletion run strictly in the
     * order they were submitted.
     */
    private static TaskManager<Boolean> sSyncAccountDataTaskManager =
        new TaskManager<>("SyncFavoriteTask", new TaskManager.WaitPolicy());
    /**
     * Favorite type codes: "1" means id is a series tag id. "2" means id and segmentNo form a
     * Product. "3" means the product id is taken from new Product(id) and combined with segmentNo.
     * addFavoriteWithType switches on these values.
     */
    private static final String FAVORITE_SERIES_TAG_CASE = "1";
    private static final String FAVORITE_PRODUCT_CASE = "2";
    private static final String FAVORITE_PRODUCT_SEGMENT_CASE = "3";
    private static final String FAVORITE_COUNT_ADD = "1";
    /**
     * Passed as the last argument of the ten-argument generateFavoriteLog calls in
     * sendFavoriteLogForDeviceSync and cancelAutoDlAndNotification.
     */
    private static final String FAVORITE_COUNT_DELETE = "0";
    /**
     * Fallback that getMaxNumOfFavorite returns when Configuration holds no MAX_NUM_OF_FAVORITE
     * value; that method's contract reads -1 as no upper limit.
     */
    private static final int MAX_FAVORITE_COUNT = -1;

    // インスタンス化禁止
    private FavoriteManager() {}

    /**
     * お気に入りに登録されているIDのお気に入りの有無判定を行う.
     *
     * @param accountId アカウントID
     * @param tagId 判定したい雑誌のタグID
     * @return お気に入り済…1／未お気に入り…0
     */
    public static int getFavoriteSetting(String accountId, String tagId) {
        // Unlike the one-argument overload, this looks the row up under the given accountId
        // instead of the session's main account and takes no FavoritesV2 read lock. A found row
        // gives 1 and no row gives 0, so a null or unknown tagId also yields 0.
        Timber.d("start getFavoriteSetting");
        Timber.d("accountId : %s", accountId);
        Timber.d("tagId : %s", tagId);
        int ret = 0;
        FavoritesV2 favoritesV2 = select(accountId, tagId);
        if (favoritesV2 != null) {
            ret = 1;
        }
        Timber.d("ret : %s", ret);
        Timber.d("end getFavoriteSetting");
        return ret;
    }

    /**
     * 自分のアカウント情報を使用してお気に入りに登録されているかを判定する.
     *
     * @param tagId 判定したい雑誌のタグID
     * @return お気に入り済…1／未お気に入り…0
     */
    public static int getFavoriteSetting(String tagId) {
        Timber.d("start getFavoriteSetting");
        Timber.d("tagId : %s", tagId);
        // The count query in hasData runs while FavoritesV2.readLock is held, and the finally
        // block releases the lock even when the query throws.
        FavoritesV2.readLock.lock();
        int ret;
        try {
            // hasData counts rows for the main account instead of loading a model, so no
            // FavoritesV2 object is built just to answer yes or no.
            ret = hasData(tagId) ? 1 : 0;
        } finally {
            FavoritesV2.readLock.unlock();
        }
        Timber.d("ret : %s", ret);
        Timber.d("end getFavoriteSetting");
        return ret;
    }

    /**
     * 自分のアカウントでお気に入りに登録されているかを判定する.
     *
     * @param tagId 判定したい雑誌のタグID
     * @return -1..tagIdなし, 0..未お気に入り, 1..お気に入り済
     */
    public static int searchFavoriteResult(String tagId) {
        Timber.d("start searchFavoriteResult");
        Timber.d("tagId : %s", tagId);
        int ret = -1;
        // Only null gives -1. An empty string is queried like any other id and yields 1 or 0.
        if (tagId == null) {
            return ret;
        }
        FavoritesV2 favoritesV2 = select(tagId);
        if (favoritesV2 != null) {
            ret = 1;
        } else {
            ret = 0;
        }
        Timber.d("ret : %s", ret);
        Timber.d("end searchFavoriteResult");
        return ret;
    }

    /**
     * お気に入りに登録されているかを判定し、結果をコールバックで返す.
     *
     * @param id 判定したいID
     * @param segmentNo 号追番
     * @param favoriteType お気に入り種別
     * @param callback 判定結果のコールバック
     */
    public static void isFavorite(String id, String segmentNo, String favoriteType, SearchFavoriteCallback callback) {
        Timber.d("start searchFavoriteResult(%s, %s)", id, segmentNo);
        // The callback runs synchronously on the caller's thread. An empty id reports -1 before
        // the type is looked at.
        if (TextUtils.isEmpty(id)) {
            Timber.d("searchFavoriteResult(): result=-1");
            callback.onFinished(-1);
            return;
        }
        if (TextUtils.isEmpty(segmentNo)) {
        }
        String seriesTagId = null;
        Product product = null;
        int ret = -1;
        // favoriteType picks how id becomes a lookup key. Here ret records that choice (0 series
        // tag, 1 product, 2 product rebuilt from id) before it is reused as the result. A null
        // favoriteType throws NullPointerException from the string switch. An unknown type leaves
        // ret at -1 and product null, and the default branch below then reports 0.
        switch (favoriteType) {
        case FAVORITE_SERIES_TAG_CASE:
            ret = 0;
            seriesTagId = id;
            break;
        case FAVORITE_PRODUCT_CASE:
            ret = 1;
            product = new Product(id, segmentNo);
            break;
        case FAVORITE_PRODUCT_SEGMENT_CASE:
            ret = 2;
            // The id is first wrapped in a Product and its product id is taken back out, then
            // paired with segmentNo to form the product that is looked up.
            String productId = new Product(id).getProductId();
            product = new Product(productId, segmentNo);
            break;
        default:
            break;
        }

        // Case 0 checks the series tag id directly. Every other value, including -1 from an
        // unknown type, goes through the product branch.
        switch (ret) {
        case 0:
            int isFavorite = select(seriesTagId) != null ? 1 : 0;
            Timber.d("searchFavoriteResult(): result=%d", isFavorite);
            Timber.d("end searchFavoriteResult");
            callback.onFinished(isFavorite);
            break;
        default:
            ret = -1;
            if (null != product) {
                // Types "2" and "3" convert the product to a series tag id. If MetadataManager
                // returns null or empty, ret stays -1, so a product unknown to the metadata
                // reports -1 rather than 0.
                seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);

                if (!TextUtils.isEmpty(seriesTagId)) {
                    ret = select(seriesTagId) != null ? 1 : 0;
                }
            } else {
                ret = 0;
            }
            Timber.d("searchFavoriteResult(): result=%d", ret);
            callback.onFinished(ret);
            break;
        }
    }

    /**
     * 通知設定を取得する.
     *
     * @param tagId お気に入りで設定を取得したい雑誌のタグID
     * @return 通知：1 未通知：0
     */
    public static int getNotificationSetting(String tagId) {
        Timber.d("start getNotificationSetting");
        Timber.d("tagId : %s", tagId);
        // A missing row and a stored 0 both return 0, so callers cannot tell an unfavorited tag
        // from one with notifications off. The stored int is returned as is, without clamping to 0
        // or 1.
        FavoritesV2 favoritesV2 = select(tagId);
        int ret = 0;
        if (favoritesV2 != null) {
            ret = favoritesV2.notification;
        }
        Timber.d("ret : %d", ret);
        Timber.d("end getNotificationSetting");
        return ret;
    }

    /**
     * 通知設定を保存する.
     *
     * @param tagId お気に入りで設定を保存したい雑誌のタグID
     * @param notificationSetting 通知設定(通知する：1 通知しない：0)
     * @return 成功：true  失敗：false
     */
    public static boolean setNotificationSetting(String tagId, int notificationSetting) {
        Timber.d("start setNotificationSetting");
        Timber.d("magazineId : %s", tagId);
        // Only an existing row of the main account can be changed. With no row the method returns
        // false and creates nothing.
        FavoritesV2 favoritesV2 = select(tagId);
        if (favoritesV2 == null) {
            Timber.d("end setNotificationSetting false");
            return false;
        }
        try {
            favoritesV2.notification = notificationSetting;
            // The row is saved before the magazine id lookup and the log. If either of those
            // throws, the catch returns false, and the new notification value stays stored.
            favoritesV2.save();

            String magazineId = MetadataManager.getInstance().convertSeriesTagIdToMagazineId(tagId);
            boolean isNotification = (notificationSetting == 1);
            boolean isAutoDownload = (favoritesV2.autoDl == 1);
            // The log reports the full current state: the new notification flag plus the autoDl
            // flag read back from the same row, with false as the fourth flag and "0" as the last
            // argument.
            LogGenerate
                .addFavoriteLog(tagId, favoritesV2.tagCode, magazineId, false,
                    isNotification, isAutoDownload, "0");

            Timber.d("end setNotificationSetting true");
            return true;
        } catch (Exception e) {
            Timber.e(e, "Exception");
            Timber.d("end setNotificationSetting false");
            return false;
        }
    }

    /**
     * 自動ダウンロード設定を取得する.
     *
     * @param tagId お気に入りで設定を取得したい雑誌のタグID
     * @return 自動ダウンロードする：1 しない：0
     */
    public static int getAutoDownloadSetting(String tagId) {
        Timber.d("start getAutoDownloadSetting");
        Timber.d("tagId : %s", tagId);
        // Same lookup rule as getNotificationSetting: no row and a stored 0 both come back as 0.
        FavoritesV2 favoritesV2 = select(tagId);
        int ret = 0;
        if (favoritesV2 != null) {
            ret = favoritesV2.autoDl;
        }
        Timber.d("ret : %d", ret);
        Timber.d("end getAutoDownloadSetting");
        return ret;
    }

    /**
     * 自動ダウンロード設定を保存する.
     *
     * @param tagId お気に入りで設定を保存したい雑誌のタグID
     * @param autoDlSetting 自動ダウンロード設定(する：1 しない：0)
     * @return 成功：true  失敗：false
     */
    public static boolean setAutoDownloadSetting(String tagId, int autoDlSetting) {
        Timber.d("start setAutoDownloadSetting");
        Timber.d("tagId : %s", tagId);
        // Only an existing row of the main account is updated. A tag that is not a favorite
        // returns false.
        FavoritesV2 favoritesV2 = select(tagId);
        if (favoritesV2 == null) {
            Timber.d("end setAutoDownloadSetting false");
            return false;
        }
        try {
            favoritesV2.autoDl = autoDlSetting;
            favoritesV2.save();

            String magazineId = MetadataManager.getInstance().convertSeriesTagIdToMagazineId(tagId);
            // Mirrors setNotificationSetting. The notification flag comes from the row and the
            // auto-download flag from the new argument, so the log carries both current settings.
            boolean isNotification = (favoritesV2.notification == 1);
            boolean isAutoDownload = (autoDlSetting == 1);
            LogGenerate
                .addFavoriteLog(tagId, favoritesV2.tagCode, magazineId, false,
                    isNotification, isAutoDownload, "0");

            Timber.d("end setAutoDownloadSetting true");
            return true;
        } catch (Exception e) {
            Timber.e(e, "Exception");
            Timber.d("end setAutoDownloadSetting false");
            return false;
        }
    }

    /**
     * 表示設定を取得する.
     *
     * @param tagId 設定したい雑誌のタグID
     * @return 非表示：0／表示：1
     */
    public static int getDisplaySetting(String tagId) {
        Timber.d("start getDisplaySetting");
        Timber.d("tagId : %s", tagId);
        // A missing row reads as 0, the same value as a hidden favorite.
        FavoritesV2 favoritesV2 = select(tagId);
        int ret = 0;
        if (favoritesV2 != null) {
            ret = favoritesV2.display;
        }
        Timber.d("ret : %d", ret);
        Timber.d("end getDisplaySetting");
        return ret;
    }

    /**
     * 表示設定を保存する.
     *
     * @param tagId 設定したい雑誌のタグID
     * @param displaySetting 表示／非表示
     * @return 成功：true  失敗：false
     */
    public static boolean setDisplaySetting(String tagId, int displaySetting) {
        Timber.d("start setDisplaySetting");
        Timber.d("tagId : %s", tagId);
        // Unlike the notification and auto-download setters, a display change is saved without any
        // favorite log.
        FavoritesV2 favoritesV2 = select(tagId);
        if (favoritesV2 == null) {
            Timber.d("end setDisplaySetting false");
            return false;
        }
        try {
            favoritesV2.display = displaySetting;
            favoritesV2.save();
            Timber.d("end setDisplaySetting true");
            return true;
        } catch (Exception e) {
            Timber.e(e, "Exception");
            Timber.d("end setDisplaySetting false");
            return false;
        }
    }

    /**
     * Last_save_dateのみ更新.
     * tagIdに紐づくFavoritesがない場合は更新しない.つまりfalse.
     */
    public static boolean updateLastSaveDate(String tagId, Date lastSaveDate) {
        Timber.v("tagId : %s, lastSaveDate : %s", tagId, lastSaveDate);
        // Used by SyncAccountDataRequest when COA-DB reports a count of "1" for a tag that is
        // already stored. The date is stored as given, and nothing else in the row changes.
        FavoritesV2 favoritesV2 = select(tagId);
        if (favoritesV2 == null) {
            Timber.w("favoriteV2 is null.");
            return false;
        }
        try {
            favoritesV2.lastSaveDate = lastSaveDate;
            favoritesV2.save();
            return true;
        } catch (Exception e) {
            Timber.e(e, "");
            return false;
        }
    }

    /**
     * お気に入りの最終保存時刻を保存する.
     *
     * @param tagId お気に入りに登録した雑誌のtagId
     * @param date 最終保存時刻
     * @return 成功：true  失敗：false
     */
    public static boolean setLastSaveDate(String tagId, String date) {
        Timber.d("start setLastSaveDate");
        Timber.d("tagId : %s", tagId);
        Timber.d("lastSaveDate : %s", date);
        FavoritesV2 favoritesV2 = select(tagId);
        if (favoritesV2 == null) {
            Timber.d("end setLastSaveDate false");
            return false;
        }
        try {
            // The pattern expects a numeric UTC offset after the seconds, such as +0900. Any
            // exception from parsing or saving is caught and returned as false.
            Date lastSaveDate = DateUtility.fromString(date, "yyyy-MM-dd'T'HH:mm:ssZ");
            favoritesV2.lastSaveDate = lastSaveDate;
            favoritesV2.save();
            Timber.d("end setLastSaveDate true");
            return true;
        } catch (Exception e) {
            Timber.e(e, "Exception");
            Timber.d("end setLastSaveDate false");
            return false;
        }
    }

    /**
     * 未ログイン者ユーザーがログインした時した時にお気に入りデータのアカウントIDを更新する.
     */
    public static void updateNotLoginData() {
        Timber.d("start updateNotLoginData");
        List<String> logList = new ArrayList<>();
        // The whole pass runs inside one FavoritesV2 transaction with table locks. Rows with
        // accountId "" are the ones save() wrote while nobody was logged in. Logs are gathered
        // inside the transaction but sent in one batch after it completes.
        DatabaseUtility.transactWithLocks(Collections.singletonList(FavoritesV2.class), () -> {
            List<FavoritesV2> notLoginDataList = selectAll("");
            for (FavoritesV2 favoritesV2 : notLoginDataList) {
                if (favoritesV2 == null) {
                    continue;
                }
                try {
                    // If the now logged-in main account already has this series, the logged-out
                    // copy is deleted rather than merged, so the existing row's notification and
                    // autoDl values are kept.
                    if (FavoriteManager.hasData(favoritesV2.seriesTagId)) {
                        // 既にお気に入りデータがある場合は未ログインのデータを削除する
                        Timber.d("already have favorites. tag-id=%s", favoritesV2.seriesTagId);
                        favoritesV2.delete();
                        continue;
                    }
                    // The row is moved to the current main account and service but keeps its tag
                    // code, settings and lastSaveDate.
                    favoritesV2.accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
                    favoritesV2.serviceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);
                    favoritesV2.save();

                    String tagId = favoritesV2.seriesTagId;
                    String magazineId = MetadataManager.getInstance().convertSeriesTagIdToMagazineId(tagId);
                    boolean isListError = false;
                    boolean isNotification = (favoritesV2.notification == 1);
                    boolean isAutoDownload = (favoritesV2.autoDl == 1);
                    String accountId = favoritesV2.accountId;
                    List<String> makeLogList =
                        getFavoritLogList(tagId, favoritesV2.tagCode, magazineId, isListError, isNotification,
                            isAutoDownload, accountId);
                    if (!makeLogList.isEmpty()) {
                        logList.addAll(makeLogList);
                    }
                } catch (Exception e) {
                    // A failure on one row is logged and the loop moves on, so one bad row does
                    // not stop the others or the final log send.
                    Timber.e(e, "Exception");
                }
            }
        });
        LogGenerate.sendMultilineFavoriteLog(logList);

        Timber.d("end updateNotLoginData");
    }

    /**
     * 登録雑誌数の上限を取得する.
     *
     * @return 上限数(無制限の場合は-1)
     */
    public static int getMaxNumOfFavorite() {
        Timber.d("start getMaxNumOfFavorite");

        // The configured value is read as an Integer. With no value stored, -1 is returned.
        Integer maxNumOfFavorite = (Integer) Configuration.get(ConfigurationKey.MAX_NUM_OF_FAVORITE);
        int ret;
        if (maxNumOfFavorite != null) {
            ret = maxNumOfFavorite;
        } else {
            ret = MAX_FAVORITE_COUNT;
        }
        Timber.d("num : %s", ret);
        Timber.d("end getMaxNumOfFavorite");
        return ret;
    }

    /**
     * 登録雑誌数の上限を設定する.
     *
     * @param num 上限数
     */
    public static void setMaxNumOfFavorite(int num) {
        Timber.d("start setMaxNumOfFavorite");
        Timber.d("num : %d", num);
        // The value is stored as given, so passing -1 makes getMaxNumOfFavorite report no limit
        // again.
        Configuration.put(ConfigurationKey.MAX_NUM_OF_FAVORITE, num);
        Timber.d("end setMaxNumOfFavorite");
    }

    /**
     * 1冊のお気に入りを登録する。完了時に引数のコールバックに結果を返す.
     *
     * @param tagId シリーズtagId
     * @param product プロダクト情報
     * @param callback 登録完了時のコールバック
     */
    public static void addData(String tagId, Product product, AddFavoriteCallback callback) {
        Timber.d("start addData(%s, %s)", tagId, product);
        // Runs synchronously and then hands the boolean to the callback on the same thread. A null
        // callback drops the result; sendFavoriteDifference calls it that way.
        boolean ret = addData(tagId, product);
        if (callback != null) {
            callback.onFinished(ret);
        }
        Timber.d("end addData()");
    }

    /**
     * 1冊のお気に入りを登録する.
     *
     * @param tagId シリーズtagId
     * @param product プロダクト情報
     * @return 成功：true  失敗：false
     */
    public static boolean addData(String tagId, Product product) {
        Timber.d("start addData(%s, %s)", tagId, product);
        // Logging is on for this overload; it only defaults isSendLog to true.
        boolean ret = addData(tagId, product, true);
        Timber.d("end addData()");
        return ret;
    }

    /**
     * 1冊のお気に入りを登録する.ログを送信する機能付き版.
     *
     * @param tagId シリーズtagId
     * @param product プロダクト情報
     * @param isSendLog ログ送信の有無判定
     * @return 成功：true  失敗：false
     */
    public static boolean addData(String tagId, Product product, boolean isSendLog) {
        Timber.d("start addData(%s, %s)", tagId, product);
        // The tag code is looked up synchronously from the product and tag id. Notification and
        // autoDl are passed as null, so the five-argument overload applies its defaults:
        // notification on, auto-download off.
        String tagCode = ProductsManager.getInstance().getTagCodeSync(product, tagId);
        boolean ret = addData(tagId, tagCode, null, null, isSendLog);
        Timber.d("end addData()");
        return ret;
    }

    /**
     * 1冊のお気に入りを登録する.
     *
     * @param tagId シリーズtagId
     * @param notification 通知設定
     * @param autoDl 自動ダウンロード設定
     * @return 成功：true  失敗：false
     */
    public static boolean addData(String tagId, String tagCode, String notification, String autoDl) {
        Timber.d("start addData(%s)", tagId);
        // Same as the five-argument version with logs and the insert event enabled.
        boolean ret = addData(tagId, tagCode, notification, autoDl, true);
        Timber.d("end addData()");
        return ret;
    }

    /**
     * 1冊のお気に入りを登録する.ログを送信する機能付き版.
     *
     * @param tagId シリーズtagId
     * @param notification 通知設定
     * @param autoDl 自動ダウンロード設定
     * @param isSendLog ログ送信の有無判定
     * @return 成功：true  失敗：false
     */
    public static boolean addData(String tagId, String tagCode, String notification, String autoDl, boolean isSendLog) {
        Timber.d("start addData(%s)", tagId);

        // The capacity check runs before any account or argument check, so low log storage refuses
        // every add.
        if (!LogGenerate.checkCapacityForLog()) {
            // ログ用のストレージ容量が不足している場合は登録しない
            return false;
        }
        String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        // A logged-out user may add with a null or empty accountId; save() turns null into "" so
        // that updateNotLoginData can later move the row to the account. A logged-in user without
        // an account id is refused.
        if (!ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)
            && StringUtility.isNullOrEmpty(accountId)) {
            // 未ログインではないが、アカウント情報がない場合はエラーとする
            return false;
        }

        if (StringUtility.isNullOrEmpty(tagId)) {
            return false;
        }

        // favoriteType is fixed at 0 and display at 1 for every row added here. lastSaveDate is
        // the current time, which SyncAccountDataRequest later compares with the COA-DB update
        // time.
        FavoritesInfo info = new FavoritesInfo();
        info.setAccountId(accountId);
        info.setSeriesTagId(tagId);
        info.setTagCode(tagCode);
        info.setFavoriteType(0);
        info.setServiceId(ServiceManager.getInstance().getServiceId(AccountType.MAIN));
        Plan plan = BehaviorManager.getCurrentPlan(AccountType.MAIN);
        if (plan != null) {
            // The plan's toString is stored as the plan code. Without a current plan the plan code
            // stays unset.
            info.setPlanCode(plan.toString());
        }
        boolean isNotification = false;
        boolean isAutoDownload = false;
        // Both strings must be decimal integers, because Integer.parseInt throws
        // NumberFormatException and it is not caught here. A value other than 1 is stored as given
        // but logged as off; for example "2" is saved as 2 while isNotification is false.
        if (notification != null) {
            info.setNotification(Integer.parseInt(notification));
            isNotification = Integer.parseInt(notification) == 1 ? true : false;
        } else {
            info.setNotification(1);
            isNotification = true;
        }
        if (autoDl != null) {
            info.setAutoDl(Integer.parseInt(autoDl));
            isAutoDownload = Integer.parseInt(autoDl) == 1 ? true : false;
        } else {
            // Without an autoDl argument, auto-download is stored as 0 and isAutoDownload stays
            // false.
            info.setAutoDl(0);
        }
        info.setDisplay(1);
        info.setLastSaveDate(new Date());
        // save() refuses a null tag code, so a product whose tag code lookup returned null makes
        // the whole add return false.
        boolean ret = save(info);

        // When isSendLog is false, both the logs and the insert event are skipped, so
        // FavoriteEventHandler listeners only hear about inserts that were also logged.
        if (ret && isSendLog) {
            String magazineId = MetadataManager.getInstance().convertSeriesTagIdToMagazineId(tagId);
            List<String> logList = new ArrayList<>();
            // getFavoritLogList yields up to two lines for this tag, and they go out in one batch.
            List<String> makeLogList =
                getFavoritLogList(tagId, tagCode, magazineId, false, isNotification, isAutoDownload, accountId);
            if (!makeLogList.isEmpty()) {
                logList.addAll(makeLogList);
            }
            LogGenerate.sendMultilineFavoriteLog(logList);
            FavoriteEventHandler.eventBuilder().id(tagId).notifyInserted();
        }
        Timber.d("end addData");
        return ret;
    }

    /**
     * 複数のお気に入り情報を追加する.
     *
     * @param infoList 登録するお気に入り情報リスト
     * @return 成功：true  失敗：false
     */
    public static boolean addAllData(List<FavoritesInfo> infoList) {
        Timber.d("start addAllData");
        boolean ret = false;
        // Stops before saving when LogGenerate reports too little storage for logs.
        if (LogGenerate.checkCapacityForLog()) {
            ret = save(infoList);
        }

        Timber.d("end addAllData");
        return ret;
    }

    /**
     * 1冊のお気に入りを削除する.
     *
     * @param tagId シリーズtagId
     * @return 成功：true  失敗：false
     */
    public static boolean deleteData(String tagId) {
        // Deletes with logging on. The per-row DELETING_FAVORITE record is written regardless of
        // the flag.
        return deleteData(tagId, true);
    }

    /**
     * 複数のお気に入りを削除する.
     *
     * @param tagIdList シリーズtagId
     */
    public static List<String> deleteData(List<String> tagIdList) {
        // Deletes the batch with logging on and returns the tag ids that could not be deleted.
        return deleteData(tagIdList, true);
    }

    /**
     * 1冊のお気に入りを削除する.ログ通信機能付き版.
     *
     * @param tagId シリーズtagId
     * @param isLog ログ送信判定
     * @return 成功：true  失敗：false
     */
    public static boolean deleteData(String tagId, boolean isLog) {
        Timber.d("start deleteData(%s)", tagId);
        // With too little log storage nothing is recorded or deleted, and false is returned.
        if (!LogGenerate.checkCapacityForLog()) {
            return false;
        }
        String tagCode = null;
        String accountId = null;
        // The row is read before deletion so its tag code and account id can go into the log. When
        // no row exists both stay null, and the delete below still runs.
        FavoritesV2 favoritesV2 = FavoriteManager.select(tagId);
        if (favoritesV2 != null) {
            tagCode = favoritesV2.tagCode;
            accountId = favoritesV2.accountId;
            FavoritesInfo info = new FavoritesInfo(favoritesV2);
            Map<String, FavoritesInfo> deleteInfo;
            try {
                // The pending-deletion map in DELETING_FAVORITE gains this row, keyed by tagId and
                // carrying its lastSaveDate. SyncAccountDataRequest deletes such tags again on
                // each updated sync until COA-DB reports a newer change for them. If the stored
                // JSON cannot be parsed, a new map is started, so earlier pending entries are
                // replaced by this one.
                deleteInfo = JsonUtility.parseJsonMap((String) Configuration
                    .get(ConfigurationKey.DELETING_FAVORITE), FavoritesInfo.class);
            } catch (IOException e) {
                Timber.d(e, "deleteInfo(): Exception");
                deleteInfo = new HashMap<>();
            }
            deleteInfo.put(tagId, info);
            String jsonData = JsonUtility.serializeJson(deleteInfo);
            // The record is written before delete() below runs, so the entry stays recorded even
            // if that delete then fails.
            Configuration.put(ConfigurationKey.DELETING_FAVORITE, jsonData);
        }

        // delete() reports success whenever the DELETE statement runs without an exception. A
        // tagId with no stored row therefore still returns true and still fires a delete event.
        boolean ret = delete(tagId);

        if (ret && isLog) {
            String magazineId = MetadataManager.getInstance().convertSeriesTagIdToMagazineId(tagId);
            List<String> logList = new ArrayList<>();
            // Delete logs pass true as the fourth flag with both setting flags false, and reuse
            // the tag code and account id read above.
            List<String> makeLogList =
                getFavoritLogList(tagId, tagCode, magazineId, true, false, false, accountId);
            if (!makeLogList.isEmpty()) {
                logList.addAll(makeLogList);
            }
            LogGenerate.sendMultilineFavoriteLog(logList);
        }
        Timber.d("end deleteData");
        return ret;
    }

    /**
     * 複数のお気に入りを削除する.ログ通信機能付き版.
     *
     * @param tagIdList シリーズtagId
     * @param isLog ログ送信判定
     */
    public static List<String> deleteData(List<String> tagIdList, boolean isLog) {
        List<String> list = new ArrayList<>();
        // The returned list holds the tag ids that could not be deleted. With too little log
        // capacity or an empty input, an empty list comes back and nothing is deleted.
        if (!LogGenerate.checkCapacityForLog()) {
            return list;
        }
        if (CollectionUtility.isEmpty(tagIdList)) {
            return list;
        }

        // When none of the ids has a row for the main account, the input list itself is returned,
        // so every id counts as failed; ["a","b"] with no stored rows returns ["a","b"].
        List<FavoritesV2> dataList = select(tagIdList);
        if (CollectionUtility.isEmpty(dataList)) {
            return tagIdList;
        }
        List<FavoritesV2> deleteList = new ArrayList<>();
        // All deletions and their log batch run inside one FavoritesV2 transaction with table
        // locks. Only rows found by the select are visited, so ids without a row are neither
        // deleted nor reported once at least one row was found.
        DatabaseUtility.transactWithLocks(Collections.singletonList(FavoritesV2.class), () -> {
            List<String> makeLogList = new ArrayList<>();
            for (FavoritesV2 favoritesV2 : dataList) {
                boolean ret = delete(favoritesV2.seriesTagId);
                // Only rows deleted while isLog is true go into deleteList, and only those reach
                // the DELETING_FAVORITE record below. A failed delete adds its tag id to the
                // returned list.
                if (ret && isLog) {
                    deleteList.add(favoritesV2);
                    String tagId = favoritesV2.seriesTagId;
                    String tagCode = favoritesV2.tagCode;
                    String magazineId = MetadataManager.getInstance().convertSeriesTagIdToMagazineId(tagId);
                    boolean isListError = true;
                    boolean isNotification = false;
                    boolean isAutoDownload = false;
                    String accountId = favoritesV2.accountId;
                    List<String> tmpList =
                        getFavoritLogList(tagId, tagCode, magazineId, isListError, isNotification, isAutoDownload,
                            accountId);
                    if (!tmpList.isEmpty()) {
                        makeLogList.addAll(tmpList);
                    }
                } else if (!ret) {
                    list.add(favoritesV2.seriesTagId);
                }
            }
            if (!CollectionUtility.isEmpty(makeLogList)) {
                // One batch covers every row deleted in this call. The top screen is flagged for
                // reload only when at least one log line was produced.
                LogGenerate.sendMultilineFavoriteLog(makeLogList);
                // お気に入りの削除ログを送信した場合は、トップをリロードさせる.
                MetadataWrapper.checkIsUpdateInfoToTop(true, false, false, false, false);
            }
        });

        // The pending-deletion map is updated after the transaction. If the stored JSON fails to
        // parse, the empty HashMap created here stays in use, so only the rows of this call are
        // then written.
        Map<String, FavoritesInfo> deleteInfo = new HashMap<>();
        try {
            deleteInfo = JsonUtility.parseJsonMap((String) Configuration
                .get(ConfigurationKey.DELETING_FAVORITE), FavoritesInfo.class);
        } catch (IOException e) {
            Timber.d(e, "deleteInfo(): Exception");
        }
        if (!CollectionUtility.isEmpty(deleteList)) {
            for (FavoritesV2 favoritesV2 : deleteList) {
                deleteInfo.put(favoritesV2.seriesTagId, new FavoritesInfo(favoritesV2));
            }
            String jsonData = JsonUtility.serializeJson(deleteInfo);
            Configuration.put(ConfigurationKey.DELETING_FAVORITE, jsonData);
        }

        Timber.d("end deleteData");
        return list;
    }

    /**
     * 全てのお気に入りを削除する.
     *
     * @param isLog ログ送信判定
     * @return 成功：true  失敗：false
     */
    public static boolean deleteAllData(boolean isLog) {
        Timber.d("start deleteAllData");
        if (!LogGenerate.checkCapacityForLog()) {
            Timber.d("end deleteAllData");
            return false;
        }

        // Rows are fetched for the main account and removed one at a time through deleteData,
        // which writes the per-row DELETING_FAVORITE record and the logs. The result of each
        // deleteData call is not checked, so true is returned after the loop whatever those
        // results were.
        String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);

        List<FavoritesV2> favoritesList =
            new Select().from(FavoritesV2.class).where(FavoritesV2_Table.accountId.eq(accountId)).queryList();

        // An account with no favorites counts as fully deleted.
        if (favoritesList.isEmpty()) {
            Timber.d("end favoritesList is empty");
            Timber.d("end deleteAllData");
            return true;
        }
        for (FavoritesV2 favoritesV2 : favoritesList) {
            deleteData(favoritesV2.seriesTagId, isLog);
        }
        Timber.d("end deleteAllData");
        return true;
    }

    /**
     * アカウントIDが設定されていないリストを削除する.
     */
    public static void deleteListNullAccountId() {
        DatabaseUtility
            .transactWithLocks(Collections.singletonList(FavoritesV2.class), () -> {
                try {
                    // Removes rows whose accountId is the empty string, the value save() writes
                    // for a favorite added while logged out; these are the rows updateNotLoginData
                    // would otherwise move to an account. A failure is logged once as an error and
                    // not rethrown.
                    new Delete().from(FavoritesV2.class).where(FavoritesV2_Table.accountId.eq(""))
                        .query();
                } catch (Exception e) {
                    LogGenerate.addErrorLogOnce(PriorityType.HIGH,
                            ComponentCode.MWSDK_COMMON, ErrorNo.NO_0602, "4,%s", e);
                    Timber.e(e, "");
                }
            });
    }

    /**
     * お気に入りデータが持つtagIdがメタデータに存在するかを確認し、存在しないtagIdはお気に入りから削除する.
     */
    public static void deleteNotExistMetadata() {
        Timber.d("start deleteNotExistMetadata");
        // Works on an unordered snapshot of the main account's rows. Tag metadata for all services
        // and the last-modified info are fetched once, and without last-modified info the method
        // returns before deleting anything.
        Map<String, FavoritesV2> favoriteMap = FavoriteManager.getAllDataMapFromDb(false);

        List<JsonQualifiedInfo> qualifiedInfoList = MetadataWrapper
            .getTagsMetadata(ServiceSelect.ALL);
        JsonLastModifiedInfo lastModifiedInfo = MetadataWrapper.getLastModifiedInfo();
        Timber.d("mLastModifiedInfo=%s", lastModifiedInfo);
        if (lastModifiedInfo == null) {
            return;
        }
        // A null parse result makes every row below depend on the metadata scan alone.
        Date modifiedSince =
            DateUtility.parseHttpDate(lastModifiedInfo.getIfModifiedSince());
        for (Map.Entry<String, FavoritesV2> entry : favoriteMap.entrySet()) {
            String tagId = entry.getKey();
            Timber.d("deleteNotExistMetadata(): tagId=%s", tagId);
            FavoritesV2 favoritesV2 = entry.getValue();
            // Only rows whose tag code matches Constants.TAG_CODE_SUB are checked. Rows with a
            // null or other tag code are kept untouched.
            if (favoritesV2.tagCode == null || !Constants.TAG_CODE_SUB.matcher(favoritesV2.tagCode).matches()) {
                continue;
            }
            Timber.d("deleteNotExistMetadata(): modifiedSince=%s, lastSaveDate=%s",
                modifiedSince, favoritesV2.lastSaveDate);
            boolean existInfo;
            // A favorite saved after the metadata's If-Modified-Since time may be missing from
            // that metadata only because it is newer, so it is kept. With modifiedSince at 10:00,
            // a row saved at 10:30 is kept without scanning, while a row saved at 09:00 is kept
            // only if an entry has tab id "11-00" and the row's tag id.
            if (modifiedSince != null && modifiedSince.before(favoritesV2.lastSaveDate)) {
                // 新しいデータが削除されるのを防ぐ
                Timber.d("deleteNotExistMetadata(): qualifiedInfoList is old");
                existInfo = true;
            } else {
                existInfo = false;
                for (JsonQualifiedInfo info : qualifiedInfoList) {
                    if (info.getTabId().equals("11-00") && info.getTagId().equals(tagId)) {
                        existInfo = true;
                        break;
                    }
                }
            }
            if (existInfo == false) {
                Timber.d("deleteNotExistMetadata(): Delete Favorite tagId=%s", tagId);
                // deleteData here logs the removal and records the pending deletion. The first
                // failure stops the scan, so later rows wait for another call, and the NO_0601
                // error log is written only after a successful delete.
                boolean ret = deleteData(tagId);
                if (!ret) {
                    // データの削除に失敗した場合は処理を中断する
                    return;
                }
                Object[] insertText = {tagId};
                LogGenerate.addErrorLog(PriorityType.MIDDLE,
                        ComponentCode.MWSDK_COMMON, ErrorNo.NO_0601, "%s", insertText);
            }
        }
        Timber.d("end deleteNotExistMetadata");
    }

    /**
     * 指定アカウントのお気に入りデータからtagIdのSetをDBから取得.
     */
    public static Set<String> getAllTagIdSetFromDb() {
        // Reads only the seriesTagId column from a raw cursor while the FavoritesV2 read lock is
        // held. Both the lock and the cursor are closed by try-with-resources, including on the
        // early empty return.
        Timber.d("start getAllTagIdSetFromDb()");
        Set<String> resultSet = new HashSet<>();
        Where<FavoritesV2> where =
            new Select().from(FavoritesV2.class).where(FavoritesV2_Table.accountId
                .eq(SessionManager.getInstance().getAccountId(AccountType.MAIN)));
        try (AutoCloseableLock ignored = DatabaseUtility.readLock(FavoritesV2.class)) {
            try (Cursor cursor = where.query()) {
                if (cursor == null || !cursor.moveToFirst()) {
                    Timber.d("cursor is empty.");
                    Timber.d("end getAllTagIdSetFromDb");
                    return resultSet;
                }
                do {
                    String tagId = cursor.getString(cursor.getColumnIndex("seriesTagId"));
                    // A continue inside a do-while still evaluates cursor.moveToNext(), so a row
                    // with an empty tag id is skipped without ending the loop.
                    if (TextUtils.isEmpty(tagId)) {
                        Timber
                            .d(" getAllTagIdSetFromDb() tagId is Invalid value. create Favorites Record failed.");
                        continue;
                    }
                    resultSet.add(tagId);
                } while (cursor.moveToNext());
            }
        }
        Timber.d("end getAllTagIdSetFromDb -> size=%d", resultSet.size());
        return resultSet;
    }

    /**
     * 指定アカウントのお気に入りデータからtagId,lastSaveDataを抽出し、Mapで取得.
     */
    public static Map<String, Date> getAllLastSaveDateMapFromDb() {
        Timber.d("start getAllLastSaveDateMapFromDb()");
        // Maps tag id to lastSaveDate for the main account. The column is read as a long and
        // wrapped in a Date, so it holds epoch milliseconds. SyncAccountDataRequest takes this
        // snapshot before contacting COA-DB.
        Map<String, Date> resultMap = new HashMap<>();
        Where<FavoritesV2> where =
            new Select().from(FavoritesV2.class).where(FavoritesV2_Table.accountId
                .eq(SessionManager.getInstance().getAccountId(AccountType.MAIN)));
        try (AutoCloseableLock ignored = DatabaseUtility.readLock(FavoritesV2.class)) {
            try (Cursor cursor = where.query()) {
                if (cursor == null || !cursor.moveToFirst()) {
                    Timber.d("cursor is empty.");
                    Timber.d("end getAllLastSaveDateMapFromDb");
                    return resultMap;
                }
                do {
                    String tagId = cursor.getString(cursor.getColumnIndex("seriesTagId"));
                    if (TextUtils.isEmpty(tagId)) {
                        Timber
                            .d(" getAllLastSaveDateMapFromDb() tagId is Invalid value. create Favorites Record failed.");
                        continue;
                    }
                    // If the same tag id appears twice, the row read last wins.
                    resultMap.put(tagId, new Date(cursor.getLong(cursor.getColumnIndex("lastSaveDate"))));
                } while (cursor.moveToNext());
            }
        }
        Timber.d("end getAllLastSaveDateMapFromDb -> size=%d", resultMap.size());
        return resultMap;
    }


    /**
     * 指定アカウントのお気に入りデータを取得.
     * @param isOrder 保存された降順でソートするかどうかのフラグ
     */
    public static Map<String, FavoritesV2> getAllDataMapFromDb(boolean isOrder) {
        Timber.d("start getAllDataMapFromDb(%s)", isOrder);
        Map<String, FavoritesV2> resultMap;
        Where<FavoritesV2> where =
            new Select().from(FavoritesV2.class).where(FavoritesV2_Table.accountId
                .eq(SessionManager.getInstance().getAccountId(AccountType.MAIN)));
        // With isOrder the query sorts by lastSaveDate descending and a LinkedHashMap keeps that
        // order, so iteration yields the newest favorite first. Otherwise a HashMap gives no
        // order.
        if (isOrder) {
            resultMap = new LinkedHashMap<>();
            where = where.orderBy(FavoritesV2_Table.lastSaveDate, false);
        } else {
            resultMap = new HashMap<>();
        }
        try (AutoCloseableLock ignored = DatabaseUtility.readLock(FavoritesV2.class)) {
            try (Cursor cursor = where.query()) {
                if (cursor == null || !cursor.moveToFirst()) {
                    Timber.d("cursor is empty.");
                    Timber.d("end getAllDataMapFromDb");
                    return resultMap;
                }
                do {
                    String tagId = cursor.getString(cursor.getColumnIndex("seriesTagId"));
                    if (TextUtils.isEmpty(tagId)) {
                        Timber
                            .d(" getAllDataMapFromDb() tagId is Invalid value. create Favorites Record failed.");
                        continue;
                    }
                    // Rows are built by hand from the cursor. Each column name read here must
                    // exist in the table: getColumnIndex returns -1 for an unknown name, and the
                    // read then fails.
                    FavoritesV2 record = new FavoritesV2();
                    record.no = cursor.getLong(cursor.getColumnIndex("no"));
                    record.accountId = cursor.getString(cursor.getColumnIndex("accountId"));
                    record.seriesTagId = tagId;
                    record.tagCode = cursor.getString(cursor.getColumnIndex("tagCode"));
                    record.favoriteType = cursor.getInt(cursor.getColumnIndex("favoriteType"));
                    record.serviceId = cursor.getString(cursor.getColumnIndex("serviceId"));
                    record.planCode = cursor.getString(cursor.getColumnIndex("planCode"));
                    record.notification = cursor.getInt(cursor.getColumnIndex("notification"));
                    record.autoDl = cursor.getInt(cursor.getColumnIndex("autoDl"));
                    record.display = cursor.getInt(cursor.getColumnIndex("display"));
                    record.lastSaveDate = new Date(cursor.getLong(cursor.getColumnIndex("lastSaveDate")));
                    // A duplicated tag id keeps the row read last, which with isOrder is the older
                    // of the two.
                    resultMap.put(tagId, record);
                } while (cursor.moveToNext());
            }
        }
        Timber.d("end getAllDataMapFromDb -> size=%d", resultMap.size());
        return resultMap;
    }

    /**
     * 指定アカウントのお気に入りデータをDBから全取得.
     */
    public static List<FavoritesV2> getAllDataFromDb(int limit) {
        Timber.d("start getAllDataFromDb");
        String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        Where<FavoritesV2> where =
            new Select().from(FavoritesV2.class).where(FavoritesV2_Table.accountId.eq(accountId));
        // A negative limit adds no LIMIT clause, so getAllDataFromDb(-1) returns every row of the
        // main account.
        if (limit >= 0) {
            where.limit(limit);
        }
        List<FavoritesV2> favoritesV2s;
        try (AutoCloseableLock ignored = DatabaseUtility.readLock(FavoritesV2.class)) {
            favoritesV2s = where.queryList();
            // A null query result is replaced by an empty list, so callers always get a non-null
            // list.
            if (favoritesV2s == null) {
                Timber.d("favoritesV2s is null");
                Timber.d("end getAllDataFromDb");
                return new ArrayList<>();
            }
            Timber.d("getAllDataFromDb : result.size=%d", favoritesV2s.size());
        }
        return favoritesV2s;
    }


    /**
     * 通知または自動ダウンロードがONのお気に入りのオンラインログをサーバに送信する.
     *
     * @param accountId アカウントID
     * @param type 同期処理の種類
     */
    public static void sendFavoriteLogForDeviceSync(String accountId, FAVORITE_DEVICE_SYNC_TYPE type) {
        // Only rows of the given account with notification or autoDl equal to 1 are considered.
        // Other rows produce no log.
        if (TextUtils.isEmpty(accountId)) {
            return;
        }
        List<FavoritesV2> dataList = new Select().from(FavoritesV2.class)
            .where(FavoritesV2_Table.accountId.eq(accountId))
            .and(OperatorGroup.clause().and(FavoritesV2_Table.notification.eq(1))
                .or(FavoritesV2_Table.autoDl.eq(1))).queryList();

        // 送信データがない場合は送信許可フラグをfalseに変更する.
        if (CollectionUtility.isEmpty(dataList)) {
            Configuration.put(ConfigurationKey.IS_SEND_ALL_FAVORITE_INFO, false);
            return;
        }

        List<String> logList = new ArrayList<>();
        for (FavoritesV2 favoritesV2 : dataList) {
            boolean isNotification = false;
            boolean isAutoDownload = false;
            // The sync type decides which flags the log reports. Both login types report the
            // stored values, MAIN_LOGOUT reports both as off, and SUBSCRIPTION_LOGOUT keeps
            // notification but reports auto-download as off. For a row with notification 1 and
            // autoDl 1, SUBSCRIPTION_LOGOUT logs true and false.
            switch (type) {
                case MAIN_LOGIN:
                case SUBSCRIPTION_LOGIN:
                    isNotification = (favoritesV2.notification == 1);
                    isAutoDownload = (favoritesV2.autoDl == 1);
                    break;
                case MAIN_LOGOUT:
                    break;
                case SUBSCRIPTION_LOGOUT:
                    isNotification = (favoritesV2.notification == 1);
                    break;
                default:
                    Timber.w("undefined case.");
                    // On this branch the send flag is cleared and nothing is sent, including logs
                    // already built for earlier rows.
                    Configuration.put(ConfigurationKey.IS_SEND_ALL_FAVORITE_INFO, false);
                    return;
            }
            String tagId = favoritesV2.seriesTagId;
            String magazineId = MetadataManager.getInstance().convertSeriesTagIdToMagazineId(tagId);
            // This ten-argument overload takes the service id, plan code and account id from the
            // stored row rather than from the session. A null result for a row just leaves that
            // row out.
            String log = LogGenerate
                .generateFavoriteLog(tagId, favoritesV2.tagCode, magazineId, false,
                    isNotification, isAutoDownload, favoritesV2.serviceId, favoritesV2.planCode,
                    favoritesV2.accountId, FAVORITE_COUNT_DELETE);
            if (log != null) {
                logList.add(log);
            }
        }

        if (CollectionUtility.isEmpty(logList)) {
            Timber.d("Nothing to add to Online-Log.");
            Configuration.put(ConfigurationKey.IS_SEND_ALL_FAVORITE_INFO, false);
            return;
        }
        // The batch is sent with true as the second argument; cancelAutoDlAndNotification passes
        // false.
        LogGenerate.sendMultilineFavoriteLog(logList, true);
    }

    /**
     * 送信するサブのお気に入りログがあるかを判定.
     * NotificationまたはAutoDowndLoadがONになっているものが対象となる。
     */
    public static boolean hasSubFavoriteData() {
        // True when getSubFavoriteData finds at least one row.
        return !CollectionUtility.isEmpty(getSubFavoriteData());
    }

    /**
     * タグコード「1A20」でNotificationまたは自動ダウンロードの設定がONになっているものを取得.
     */
    public static List<FavoritesV2> getSubFavoriteData() {
        // Not filtered by account: rows of every account whose tagCode equals "1A20" and that have
        // notification or autoDl set to 1 are returned.
        return new Select().from(FavoritesV2.class)
            .where(FavoritesV2_Table.tagCode.eq("1A20"))
            .and(OperatorGroup.clause().and(FavoritesV2_Table.notification.eq(1))
                .or(FavoritesV2_Table.autoDl.eq(1))).queryList();
    }

    /**
     * NotificationまたはAutoDownloadをOFFにする.
     * @param notAppendedList NotificationまたはAutoDownloadがONになっているお気に入り一覧
     * @return 成功時はtrue、失敗時はfalse
     */
    public static boolean cancelAutoDlAndNotification(List<FavoritesV2> notAppendedList) {
        // A null or empty list has nothing to switch off and counts as success.
        if (CollectionUtility.isEmpty(notAppendedList)) {
            return true;
        }
        List<String> logList = new ArrayList<>();
        List<FavoritesV2> errorList = new ArrayList<>();
        // In one FavoritesV2 transaction, each row has its log built with both flags off before
        // its notification and autoDl are cleared and saved. The first SQLException stops the
        // loop, so rows after it are left unchanged and the collected logs are not sent.
        DatabaseUtility.transactWithLocks(Collections.singletonList(FavoritesV2.class), () -> {
            for (FavoritesV2 favoritesV2 : notAppendedList) {
                String tagId = favoritesV2.seriesTagId;
                String magazineId = MetadataManager.getInstance().convertSeriesTagIdToMagazineId(tagId);
                String log = LogGenerate.generateFavoriteLog(tagId, favoritesV2.tagCode, magazineId, false,
                    false, false, favoritesV2.serviceId, favoritesV2.planCode, favoritesV2.accountId,
                    FAVORITE_COUNT_DELETE);
                if (log != null) {
                    logList.add(log);
                }
                // The caller's objects are changed in place, so the list passed in shows 0 for
                // every row the loop reached.
                favoritesV2.notification = 0;
                favoritesV2.autoDl = 0;
                try {
                    favoritesV2.save();
                } catch (SQLException e) {
                    errorList.add(favoritesV2);
                    break;
                }
            }
        });
        // 途中でエラーが発生した場合はエラーを返す(ログは送らない)
        if (!CollectionUtility.isEmpty(errorList)) {
            return false;
        }
        if (!CollectionUtility.isEmpty(logList)) {
            LogGenerate.sendMultilineFavoriteLog(logList, false);
        }
        return true;
    }

    /**
     * サーバーにTOP表示に使用するお気に入り情報を送信するために
     * FavoritesV2からMapに変換する.
     *
     * @param model 変換するFavorites情報
     * @return 変換後の Map
     */
    public static Map<String, Object> modelToMapForTop(FavoritesV2 model) {
        Timber.d("modelToMapForTop start");
        // Keys are the snake_case names of the payload sent to the server. lastSaveDate is
        // formatted as an ISO 8601 string, and type is always the SERIES_TAG_ID name, matching how
        // every row is keyed.
        Map<String, Object> data = new HashMap<>();
        data.put("id", model.seriesTagId);
        data.put("tag_code", model.tagCode);
        data.put("notification", model.notification);
        data.put("auto_dl", model.autoDl);
        data.put("last_save_date",
            DateUtility.toISO8601String(model.lastSaveDate));
        data.put("type", JsonQualifiedInfoIds.Type.SERIES_TAG_ID.toString());
        return data;
    }

    /**
     * お気に入り情報の保存.
     *
     * @param info 保存したいお気に入り情報
     * @return 成功：true  失敗：false
     */
    public static boolean save(FavoritesInfo info) {
        Timber.d("start save");
        // Required fields are checked in order: seriesTagId, tagCode, serviceId and lastSaveDate
        // must be non-null. A null accountId becomes "", so that logged-out favorites can be found
        // later by selectAll("") and deleteListNullAccountId. Empty strings pass these checks.
        if (info.getSeriesTagId() == null) {
            return false;
        }
        if (info.getAccountId() == null) {
            info.setAccountId("");
        }
        if (info.getTagCode() == null) {
            return false;
        }
        if (info.getServiceId() == null) {
            return false;
        }
        if (info.getLastSaveDate() == null) {
            return false;
        }
        try {
            // The info is turned into a FavoritesV2 record and saved. Any exception from
            // conversion or saving becomes false.
            FavoritesV2 favoritesV2 = info.toRecord();
            favoritesV2.save();
            Timber.d("end save true");
            return true;
        } catch (Exception e) {
            Timber.e(e, "Exception");
            Timber.d("end save false");
            return false;
        }
    }

    /**
     * お気に入り情報の保存.
     *
     * @param infoList 保存したいお気に入り情報
     * @return 常にfalse
     */
    public static boolean save(List<FavoritesInfo> infoList) {
        Timber.d("start save");
        Timber.d("end save false");
        return false;
    }

    /**
     * 検索したデータの削除.
     *
     * @param tagId 検索したい雑誌のtagId
     * @return 成功：true  失敗：false
     */
    private static boolean delete(String tagId) {
        Timber.d("start delete");
        Timber.d("tagId : %s", tagId);
        // Deletes by main account id and tag id, then fires the delete event whether or not a row
        // matched. Only an exception from the query yields false. SyncAccountDataRequest calls it
        // directly, skipping the logging and DELETING_FAVORITE bookkeeping of deleteData.
        String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        try {

            new Delete().from(FavoritesV2.class).where(FavoritesV2_Table.accountId.eq(accountId))
                .and(FavoritesV2_Table.seriesTagId.eq(tagId)).query();
            FavoriteEventHandler.eventBuilder().id(tagId).notifyDeleted();
            Timber.d("end delete true");
            return true;
        } catch (Exception e) {
            Timber.e(e, "Exception");
            Timber.d("end delete false");
            return false;
        }
    }

    /**
     * 検索したデータの取得.
     *
     * @param tagId 検索したい雑誌のtagId
     * @return お気に入りデータ
     */
    static FavoritesV2 select(String tagId) {
        Timber.v("start (%s)", tagId);
        // Package-visible lookup behind most getters and setters here. It returns null when the
        // main account has no row for tagId and takes no lock itself.
        String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        FavoritesV2 favoritesV2 = new Select().from(FavoritesV2.class)
            .where(FavoritesV2_Table.accountId.eq(accountId))
            .and(FavoritesV2_Table.seriesTagId.eq(tagId))
            .querySingle();
        Timber.v("end -> %s", favoritesV2);
        return favoritesV2;
    }

    /**
     * 検索したデータの取得.
     *
     * @param accountId アカウントID
     * @param tagId 検索したい雑誌のtagId
     * @return お気に入りデータクラス
     */
    static FavoritesV2 select(String accountId, String tagId) {
        Timber.d("start (%s, %s)", accountId, tagId);
        // Same query as the one-argument select, but under the given account instead of the
        // session's main account.
        FavoritesV2 favoritesV2 = new Select().from(FavoritesV2.class)
            .where(FavoritesV2_Table.accountId.eq(accountId))
            .and(FavoritesV2_Table.seriesTagId.eq(tagId))
            .querySingle();
        Timber.d("end -> %s", favoritesV2);
        return favoritesV2;
    }

    /**
     * 検索したデータの取得.
     *
     * @param tagIdList 検索したい雑誌のtagIdリスト
     * @return お気に入りデータクラスのリスト
     */
    static List<FavoritesV2> select(List<String> tagIdList) {
        // A null or empty list yields null rather than an empty list. The IN clause starts with
        // the first id and appends the rest, so ["a","b","c"] becomes seriesTagId IN
        // ("a","b","c"), combined with the main account id.
        if (CollectionUtility.isEmpty(tagIdList)) {
            return null;
        }
        Operator.In<String> in = Operator.<String>op(FavoritesV2_Table.seriesTagId.getNameAlias())
            .in(tagIdList.get(0));
        for (int i = 1; i < tagIdList.size(); i++) {
            in.and(tagIdList.get(i));
        }
        String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        return new Select().from(FavoritesV2.class)
            .where(FavoritesV2_Table.accountId.eq(accountId))
            .and(in).queryList();
    }

    /**
     * 検索したデータの取得.
     *
     * @param accountId 検索アカウントのアカウントID
     * @return 該当アカウントのお気に入りデータリスト
     */
    static List<FavoritesV2> selectAll(String accountId) {
        Timber.d("start (%s)", accountId);
        // Returns every row stored under exactly this accountId. updateNotLoginData passes "" to
        // fetch logged-out favorites.
        List<FavoritesV2> dataList =
            new Select().from(FavoritesV2.class).where(FavoritesV2_Table.accountId.eq(accountId)).queryList();
        Timber.d("end -> %s", dataList);
        return dataList;
    }

    /**
     * 入力された雑誌のtagIdがテーブルに存在するか検索する.
     *
     * @param tagId 検索したい雑誌のtagId
     * @return T.存在　F.不在
     */
    public static boolean hasData(String tagId) {
        Timber.v("start (%s)", tagId);
        String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        // A count query answers whether a row with this tag id exists for the main account,
        // without loading the row.
        boolean ret = SQLite.selectCountOf().from(FavoritesV2.class)
            .where(FavoritesV2_Table.accountId.eq(accountId))
            .and(FavoritesV2_Table.seriesTagId.eq(tagId))
            .hasData();
        Timber.v("end -> %s", ret);
        return ret;
    }

    /**
     * お気に入りデータテーブルに指定アカウントのデータがないかを検索する
     *
     * @param accountId アカウントID
     * @return true: なし false: あり
     */
    public static boolean isEmptyRelatedAccountData(String accountId) {
        Timber.v("start (%s)", accountId);
        // The full row list is loaded just to test whether it is empty.
        boolean ret = CollectionUtility.isEmpty(selectAll(accountId));
        Timber.v("end -> %s", ret);
        return ret;
    }

    /**
     * Favorites.
     * dbのマイグレーションチェックを行う関数
     * 保存済みのお気に入りdbのバージョンが最新のバージョンより古い場合にマイグレーションを行う
     */
    public static void favoritesDBMigrationCheck() {
        //指定プラン以外の場合処理を行わない
        String servicePlanId = ServiceManager.getInstance().getServicePlanId(AccountType.SUB);
        // Runs only when the sub account's service plan id equals "DM111-0001". Migration follows
        // only when the stored FAVORITE_DB_VERSION is lower than the favoriteDBVersion integer
        // resource: stored 5 with resource 6 migrates, while stored 6 returns here.
        if (!"DM111-0001".equals(servicePlanId)) {
            return;
        }

        int favoriteDBVersion = (int) Configuration.get(ConfigurationKey.FAVORITE_DB_VERSION);
        int lastFavoriteDBVersion = ContextUtility.getContext().getResources().getInteger(
                R.integer.favoriteDBVersion);

        //migrationが必要であるかの判定
        if (favoriteDBVersion >= lastFavoriteDBVersion) {
            return;
        }

        //お気に入りDBのマイグレーション
        SQLiteDatabase database = ((AndroidDatabase) FlowManager
            .getDatabase("MwDatabase")
            .getWritableDatabase())
            .getDatabase();
        // Both migration steps run on the raw SQLiteDatabase inside one transaction. Calling
        // setTransactionSuccessful before endTransaction makes them commit together.
        database.beginTransaction();
        DatabaseMigrationV6.favoriteMigrate(database);
        DatabaseMigrationV6.favoriteDownloadMigrate(database);
        database.setTransactionSuccessful();
        Timber.d("favoritesDBMigrationCheck(): Migration of FavoritesDB completed.");
        database.endTransaction();
        // The target version from the resource is handed to LogGenerate after the commit.
        LogGenerate.addRegisteredFavoriteInfo(lastFavoriteDBVersion);
    }

    /**
     * サーバからのお気に入り情報取得を非同期で実行.
     *
     * @param cb コールバック
     */
    public static void startGetFavoriteListFromServer(final GetFavoriteListCallback cb) {
        Timber.d("startGetFavoriteListFromServer(%s)", cb);
        // Queues the fetch on the single-thread executor, so it runs after any earlier queued
        // fetch or type-based deletion.
        FavoriteManager.sExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                FavoriteManager.getFavoriteListFromServer(cb);
            }
        });
    }

    /**
     * サーバからお気に入り情報を取得する.
     *
     * @param cb コールバック
     */
    static void getFavoriteListFromServer(final GetFavoriteListCallback cb) {
        Timber.d("start getFavoriteListFromServer(%s)", cb);
        String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        String servicePlanId = ServiceManager.getInstance().getServicePlanId(AccountType.MAIN);
        // A missing account id, or a service plan id that is not exactly 10 characters long, fails
        // before any request and reports "20000" through failedGetFavorite.
        if (TextUtils.isEmpty(accountId) || servicePlanId == null || servicePlanId.length() != 10) {
            Timber.d("getFavoriteListFromServer(): Illegal Parameter: accountId=%s, servicePlanId=%s",
                accountId, servicePlanId);
            failedGetFavorite(cb, "20000");
            return;
        }
        // The date saved by the last successful fetch is sent with the request. It is replaced
        // only by a "03000" reply that carries a non-empty lastUpdateDate.
        String lastUpdateDate = (String) Configuration.get(ConfigurationKey.FAVORITE_LAST_UPDATE_DATE);

        GetFavoriteListRequest req = new GetFavoriteListRequest(accountId, servicePlanId, lastUpdateDate);
        req.setAsync(false);
        req.execute(new ServerJsonRequestCallback<GetFavoriteListRequest.JsonResponse>() {
            @Override
            public void onSuccess(GetFavoriteListRequest.JsonResponse result) {
                if (result.result == null) {
                    // resultがnullの場合は失敗とみなす
                    FavoriteManager.failedGetFavorite(cb, "1");
                } else if ("03000".equals(result.result)) {
                    Timber.d("getFavoriteListFromServer(): [SUCCESS] Get favorite list");
                    List<GetFavoriteListRequest.JsonResponse.Magazine> magazineList = null;
                    // Without a lastUpdateDate the stored date stays as it is and magazineList
                    // stays null. sendFavoriteDifference reads null as an empty server list, so
                    // every local favorite of the main account is then deleted.
                    if (!TextUtils.isEmpty(result.lastUpdateDate)) {
                        Configuration.put(ConfigurationKey.FAVORITE_LAST_UPDATE_DATE, result.lastUpdateDate);
                        magazineList = result.magazineList;
                    } else {
                        Timber.d("getFavoriteListFromServer(): lastUpdateDate is missing.");
                    }
                    // Steps run in this order: the local table is reconciled, the list is saved to
                    // preferences, metadata is reloaded with true, favorite auto-downloads are
                    // recovered, and cached list results and expired cache entries are cleared
                    // before the callback sees the list.
                    FavoriteManager.sendFavoriteDifference(magazineList);
                    FavoriteSharedPreferences.saveMagazineListJsonData(magazineList);
                    MetadataWrapper.loadMetadata(Plan.NO_PLAN, true);
                    FavoriteDownloadManager.favoriteAutoDownloadRecovery();
                    MetadataWrapper.clearLastGetListResults();
                    MetadataWrapper.deleteExpiredCache();
                    if (cb != null) {
                        cb.onFinished(magazineList, result.result);
                    }
                } else if ("03001".equals(result.result)) {
                    Timber.d("getFavoriteListFromServer(): [SUCCESS] No update");
                    // A "03001" reply is passed on as the failure code, and failedGetFavorite
                    // skips its error log for that value.
                    FavoriteManager.failedGetFavorite(cb, result.result);
                } else {
                    Timber.d("getFavoriteListFromServer(): [ERROR] Other Error");
                    FavoriteManager.failedGetFavorite(cb, result.result);
                }
            }

            @Override
            public void onFailure(IOException e) {
                Timber.w(e, "getFavoriteListFromServer(): api/favoriteGet failed.");
                // A transport failure hands the exception's text to the callback as the result
                // code.
                FavoriteManager.failedGetFavorite(cb, String.format(Locale.US, "%s", e));
            }
        });
        Timber.d("end getFavoriteListFromServer(%s)", cb);
    }

    /**
     * サーバーのお気に入り情報とDBの差分を反映する.
     * サーバーにのみ存在するものはDBに追加し、DBにのみ存在するものはDBから削除する.
     *
     * @param magazineList サーバから取得した最新のお気に入り情報
     */
    @Deprecated
    static void sendFavoriteDifference(List<GetFavoriteListRequest.JsonResponse.Magazine> magazineList) {
        Timber.d("start sendFavoriteDifference");
        // Server magazineId values are compared directly with local seriesTagId values. With local
        // tags {A, B} and server ids {B, C}, C is added with the default settings and logs, and A
        // is removed through deleteData, which also records it as a pending deletion. Null entries
        // and empty ids from the server are never added.
        if (magazineList == null) {
            magazineList = Collections.emptyList();
        }
        Set<String> dbFavoriteSet = getAllTagIdSetFromDb();
        for (GetFavoriteListRequest.JsonResponse.Magazine magazine : magazineList) {
            if (magazine != null && !TextUtils.isEmpty(magazine.magazineId)) {
                // サーバーには存在するが、DBには存在しないものをDBにも追加する
                if (!dbFavoriteSet.contains(magazine.magazineId)) {
                    // This resolves to the callback overload with a null product and a null
                    // callback, so the tag code comes from getTagCodeSync and the success flag is
                    // dropped.
                    addData(magazine.magazineId, null, null);
                }
            }
        }
        for (String dbFavorite : dbFavoriteSet) {
            boolean contains = false;
            for (GetFavoriteListRequest.JsonResponse.Magazine magazine : magazineList) {
                if (magazine != null && dbFavorite.equals(magazine.magazineId)) {
                    contains = true;
                    break;
                }
            }
            // DBには存在するが、サーバーには存在しないものをDBから削除する
            if (!contains) {
                // deleteData logs the removal and writes a DELETING_FAVORITE entry for it.
                deleteData(dbFavorite);
            }
        }
        Timber.d("end sendFavoriteDifference");

    }

    /**
     * 最新のお気に入りリスト取得に失敗した場合.
     *
     * @param cb コールバック
     * @param s エラーメッセージ
     */
    private static void failedGetFavorite(GetFavoriteListCallback cb, String s) {
        Timber.d("failedGetFavorite(%s)", s);
        // Every failure path, including "03001", reloads metadata with false and hands the
        // callback a null list with the code s. Expired cache is removed only when a favorite last
        // update date is already stored.
        MetadataWrapper.loadMetadata(Plan.NO_PLAN, false);
        if (!TextUtils.isEmpty(FavoriteUtility.getFavoriteLastUpDate())) {
            MetadataWrapper.deleteExpiredCache();
        }
        if (cb != null) {
            cb.onFinished(null, s);
        }
        if (!"03001".equals(s)) {
            //No news update「03001」の場合ログを追加する必要がない
            LogGenerate.addErrorLog(PriorityType.MIDDLE,
                    ComponentCode.MWSDK_COMMON, ErrorNo.NO_0217, s);
        }
    }

    /**
     * 雑誌/号/記事に関してお気に入り登録を行う.<br>
     * メイン、サブ共通.
     *
     * @param infoList お気に入り登録対象情報<br>
     * [記述方法]
     * <ul>
     * <li>id(※必須)</li>
     * <li>type(※必須)</li>
     * <li>segment_no(任意)</li>
     * <li>notification(任意)</li>
     * <li>auto_dl(任意)</li>
     * </ul>
     * @param callback お気に入り結果
     */
    public static void addFavoriteWithType(List<Map<String, Object>> infoList, FavoriteCallback callback) {
        addFavoriteWithType(infoList, true, callback);
    }

    /**
     * 雑誌/号/記事に関してお気に入り登録を行う.
     *
     * @param infoList お気に入り登録対象情報<br>
     * [記述方法]
     * <ul>
     * <li>id(※必須)</li>
     * <li>type(※必須)</li>
     * <li>segment_no(任意)</li>
     * <li>notification(任意)</li>
     * <li>auto_dl(任意)</li>
     * </ul>
     * @param isDialog お気に入り完了ダイアログ表示フラグ
     * @param callback お気に入り結果
     */
    public static void addFavoriteWithType(List<Map<String, Object>> infoList, boolean isDialog,
        FavoriteCallback callback) {
        // errorList collects each rejected entry's inputs as strings, so the callback can tell
        // which inputs failed. An empty or null list shows the add-error dialog regardless of
        // login state and reports ERROR with an empty list.
        List<Map<String, String>> errorList = new ArrayList<>();
        if (CollectionUtility.isEmpty(infoList)) {
            showDialogAddError();
            callback.onFavoriteFinished(ProcessResult.ERROR, errorList);
            return;
        }
        boolean isSuccess = false;
        boolean isDuplicateHide = false;
        boolean isVv = false;
        // With more than one entry the completion dialog is suppressed for all of them, so a batch
        // add opens no dialog per item.
        if (infoList.size() > 1) {
            isVv = true;
        }
        for (Map<String, Object> favMap : infoList) {
            // Entries missing id or type are skipped without being added to errorList. If every
            // entry is skipped, isSuccess stays false and the result is ERROR with an empty
            // errorList.
            if (favMap.get("id") == null || favMap.get("type") == null) {
                continue;
            }
            String notification = null;
            if (favMap.get("notification") != null) {
                notification = favMap.get("notification").toString();
            }
            String autoDl = null;
            if (favMap.get("auto_dl") != null) {
                autoDl = favMap.get("auto_dl").toString();
            }
            String type = favMap.get("type").toString();
            // Segment number defaults to "000". Values are read through toString, so numbers in
            // the map work as well as strings.
            String segmentNo = "000";
            if (favMap.get("segment_no") != null) {
                segmentNo = favMap.get("segment_no").toString();
            }
            String tagId = favMap.get("id").toString();

            String seriesTagId = null;
            Product product = null;
            // An unknown type leaves seriesTagId null, which addData rejects, so the entry lands in
            // errorList.
            switch (type) {
            case FAVORITE_SERIES_TAG_CASE: // seriesTagId
                seriesTagId = tagId;
                // For a series tag id the product is looked up through getPriorIdWithTagId, and
                // this thread waits on the latch. If the callback runs synchronously inside the
                // call, await returns at once; otherwise the thread blocks until another thread
                // counts down. An interrupt ends the wait early and leaves product null.
                final CountDownLatch latch = new CountDownLatch(1);
                final Product[] localProduct = new Product[1];
                ProductsManager.getPriorIdWithTagId(tagId, false, new ProductsManager.priorIdWithTagIdCallBack() {
                    @Override
                    public void onFinished(String dsrid, String segmentNo) {
                        localProduct[0] = new Product(dsrid, segmentNo);
                        latch.countDown();
                    }
                });
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Timber.e(e, "Exception.");
                }
                product = localProduct[0];
                break;
            case FAVORITE_PRODUCT_CASE:
                product = new Product(tagId, segmentNo);
                // The series tag id can come back null or empty for a product unknown to the
                // metadata, and addData then rejects the entry.
                seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
                break;
            case FAVORITE_PRODUCT_SEGMENT_CASE:
                String productId = new Product(tagId).getProductId();
                product = new Product(productId, segmentNo);
                seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
                break;
            default:
                break;
            }
            // errorInfo holds the original inputs and is built before any check, so the same map
            // serves both failure branches below.
            Map<String, String> errorInfo = new HashMap<>();
            errorInfo.put("id", tagId);
            errorInfo.put("segment_no", segmentNo);
            errorInfo.put("type", type);
            errorInfo.put("notification", notification);
            errorInfo.put("auto_dl", autoDl);

            // A series present in HideManager is rejected before adding and sets isDuplicateHide,
            // which switches the final error dialog to the duplicate dialog for the whole batch.
            if (HideManager.hasData(seriesTagId)) {
                errorList.add(errorInfo);
                isDuplicateHide = true;
                continue;
            }

            // The tag code is looked up synchronously; for an unknown type both product and
            // seriesTagId are null here.
            String tagCode = ProductsManager.getInstance().getTagCodeSync(product, seriesTagId);
            // ログ送信判定
            boolean isLog = false;
            // Logs and the insert event are produced when the favorite plan switch is ON or the
            // main account is logged in. Otherwise the favorite is stored silently.
            if (BehaviorManager.getPlanSwitchWithKey("favorite") == PlanSwitch.ON
                || !ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)) {
                isLog = true;
            }

            // ムックコンテンツの場合はお気に入り登録せずエラーとする
            if ((product != null && MetadataManager.isMookContent(product))
                || !addData(seriesTagId, tagCode, notification, autoDl, isLog)) {
                // A mook product is rejected before addData runs, so nothing is saved or logged
                // for it. A batch of one mook product and one ordinary magazine stores the
                // magazine and sets isSuccess, yet still reports ERROR because errorList is not
                // empty.
                errorList.add(errorInfo);
            } else {
                if (!ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)) {
                    // For a logged-in user each successful add flags the top screen for refresh.
                    MetadataWrapper.checkIsUpdateInfoToTop(true, false, false, false, false);
                }

                // The completion dialog needs isDialog, a single-entry list and a tag code of
                // "1A20". It is shown directly on the current top activity's fragment manager.
                if (isDialog && !isVv && !StringUtility.isNullOrEmpty(tagCode)
                    && tagCode.equals("1A20")) {
                    // お気に入り完了ダイアログを表示
                    FavoriteCompletionDialogFragment dialog = FavoriteCompletionDialogFragment
                        .newInstance(seriesTagId, product);
                    dialog.show(ActivityLifecycleUtility.getInstance()
                        .getCurrentTopActivity()
                        .getSupportFragmentManager(),
                        "FavoriteCompletionDialogFragment");
                }
                isSuccess = true;
            }
        }
        // SUCCESS needs an empty errorList and at least one stored favorite. Anything else is
        // ERROR.
        if (CollectionUtility.isEmpty(errorList) && isSuccess) {
            callback.onFavoriteFinished(ProcessResult.SUCCESS, errorList);
        } else {
            // Error dialogs appear only for a logged-in main account. Logged-out callers get ERROR
            // and the error list without a dialog.
            if (!ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN)) {
                // エラーダイアログを表示
                if (isDuplicateHide) {
                    showDialogDuplicateHide();
                } else {
                    showDialogAddError();
                }
            }
            callback.onFavoriteFinished(ProcessResult.ERROR, errorList);
        }
    }

    /**
     * 雑誌/号/記事に関してお気に入りを削除する.<br>
     * メイン、サブ共通.
     *
     * @param infoList お気に入り削除対象情報<br>
     * [記述方法]
     * <ul>
     * <li>id(任意)</li>
     * <li>type(※必須)</li>
     * <li>segment_no(任意)</li>
     * </ul>
     * @param callback お気に入り結果
     */
    public static void deleteFavoriteWithType(List<Map<String, Object>> infoList, FavoriteCallback callback) {
        // Defaults to no confirmation dialog, so deletion starts as soon as the posted task runs.
        deleteFavoriteWithType(infoList, false, callback);
    }

    /**
     * 雑誌/号/記事に関してお気に入りを削除する.
     *
     * @param infoList お気に入り削除対象情報<br>
     * [記述方法]
     * <ul>
     * <li>id(任意)</li>
     * <li>type(※必須)</li>
     * <li>segment_no(任意)</li>
     * </ul>
     * @param isCompleteDialog お気に入り削除確認ダイアログ表示フラグ
     * @param callback お気に入り結果
     */
    public static void deleteFavoriteWithType(final List<Map<String, Object>> infoList,
        final boolean isCompleteDialog,
        final FavoriteCallback callback) {
        // No button listener is attached.
        deleteFavoriteWithType(infoList, isCompleteDialog, callback, null);
    }

    /**
     * 雑誌/号/記事に関してお気に入りを削除する.
     *
     * @param infoList お気に入り削除対象情報<br>
     * [記述方法]
     * <ul>
     * <li>id(任意)</li>
     * <li>type(※必須)</li>
     * <li>segment_no(任意)</li>
     * </ul>
     * @param isCompleteDialog お気に入り削除確認ダイアログ表示フラグ
     * @param callback お気に入り結果
     * @param listener 確認ダイアログのボタン押下時のリスナー
     */
    public static void deleteFavoriteWithType(final List<Map<String, Object>> infoList,
        final boolean isCompleteDialog,
        final FavoriteCallback callback,
        final DialogInterface.OnClickListener listener) {
        // The work is posted to MainHandler, so the top activity is read when the post runs rather
        // than when this method is called.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                final FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                if (isCompleteDialog) {
                    // The dialog is not cancelable, so one of its two buttons settles the flow.
                    // The optional listener sees the click before the deletion starts or the
                    // cancel is reported.
                    CommonDialogBuilder.instance(activity)
                        .setTitle("")
                        .setMessage(R.string.message_favorite_delete_dialog1)
                        .setPositiveButton(R.string.text_favorite_delete_dialog1_button1, (dialogInterface, i) -> {
                            Timber.v("which = %d", i);
                            if (listener != null) {
                                listener.onClick(dialogInterface, i);
                            }
                            // On confirm, the callback is wrapped so the deleted toast appears
                            // only on SUCCESS, shown on whatever activity is on top when the
                            // result arrives.
                            deleteFavoriteWithTypeInner(infoList, (result, resultList) -> {
                                callback.onFavoriteFinished(result, resultList);
                                if (result == ProcessResult.SUCCESS) {
                                    CommonToast.showToast(
                                        ActivityLifecycleUtility.getInstance().getCurrentTopActivity(),
                                        ContextUtility.getContext()
                                            .getString(R.string.favorite_content_deleted_toast));
                                }
                            }, activity);

                        }).setNegativeButton(R.string.text_favorite_delete_dialog1_button2,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Timber.v("which = %d", i);
                            if (listener != null) {
                                listener.onClick(dialogInterface, i);
                            }
                            // Cancelling deletes nothing and reports CANCEL with a null list.
                            callback.onFavoriteFinished(ProcessResult.CANCEL, null);
                        }
                    }).setCancelable(false).show();

                } else {
                    deleteFavoriteWithTypeInner(infoList, callback, activity);
                }
            }
        });
    }

    private static void deleteFavoriteWithTypeInner(final List<Map<String, Object>> infoList,
        final FavoriteCallback callback,
        FragmentActivity activity) {
        // An empty list reports ERROR at once. The error list is null when infoList itself is null
        // and an empty list otherwise.
        if (CollectionUtility.isEmpty(infoList)) {
            if (callback != null) {
                callback.onFavoriteFinished(ProcessResult.ERROR, infoList == null ? null : new ArrayList<Map<String, String>>());
            }
            return;
        }
        Timber.d("start deleteFavoriteWithType()");
        // Conversion and deletion run on sExecutorService, off the main thread and after any
        // queued server list fetch. The callback is then invoked on that executor thread.
        sExecutorService.execute(() -> {

            List<Map<String, String>> errorList = new ArrayList<>();
            List<String> tagIdList = new ArrayList<>();
            List<Map<String, String>> favoriteInfoList = new ArrayList<>();
            ProcessResult result = ProcessResult.SUCCESS;
            String tagId;
            for (Map<String, Object> favMap : infoList) {
                // type must be present in every entry. Entries without an id are skipped entirely
                // and never reported.
                String type = favMap.get("type").toString();
                String segmentNo = "000";
                if (favMap.get("segment_no") != null) {
                    segmentNo = favMap.get("segment_no").toString();
                }
                if (favMap.get("id") != null) {
                    String magazineId = favMap.get("id").toString();
                    tagId = null;
                    Product product = null;
                    // Each id becomes a series tag id the same way as in addFavoriteWithType. An
                    // unknown type leaves tagId null, and that null still goes into tagIdList.
                    switch (type) {
                    case FAVORITE_SERIES_TAG_CASE:
                        tagId = magazineId;
                        break;
                    case FAVORITE_PRODUCT_CASE:
                        product = new Product(magazineId, segmentNo);
                        tagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
                        break;
                    case FAVORITE_PRODUCT_SEGMENT_CASE:
                        String productId = new Product(magazineId).getProductId();
                        product = new Product(productId, segmentNo);
                        tagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
                        break;
                    default:
                        break;
                    }
                    // favoriteInfo keeps the resolved tag_id next to the original inputs so that
                    // failed tag ids can be traced back to the entries that produced them.
                    tagIdList.add(tagId);
                    Map<String, String> favoriteInfo = new HashMap<>();
                    favoriteInfo.put("tag_id", tagId);
                    favoriteInfo.put("id", magazineId);
                    favoriteInfo.put("segment_no", segmentNo);
                    favoriteInfo.put("type", type);
                    favoriteInfoList.add(favoriteInfo);
                }
            }
            // deleteData(List) deletes with logs and returns the tag ids it could not delete. When
            // none of them had a stored row it returns the whole list, and every entry is then
            // reported as failed.
            final List<String> errorTagIdList = FavoriteManager.deleteData(tagIdList);
            // エラーになったtagIdのみを取り出して通知する
            if (!CollectionUtility.isEmpty(errorTagIdList)) {
                for (String tagIdEntry : errorTagIdList) {
                    for (Map<String, String> favoriteInfoEntry : favoriteInfoList) {
                        // Every entry whose resolved tag id equals a failed one is reported, so
                        // two entries resolving to the same series produce two error entries. The
                        // error entries carry the original id, segment_no and type but not tag_id.
                        if (TextUtils.equals(tagIdEntry, favoriteInfoEntry.get("tag_id"))) {
                            Map<String, String> errorInfo = new HashMap<>();
                            errorInfo.put("id", favoriteInfoEntry.get("id"));
                            errorInfo.put("segment_no", favoriteInfoEntry.get("segment_no"));
                            errorInfo.put("type", favoriteInfoEntry.get("type"));
                            errorList.add(errorInfo);
                        }
                    }
                }
            }
            if (!CollectionUtility.isEmpty(errorList)) {
                // The error dialog is posted through the pausable handler, and the result becomes
                // ERROR.
                showDialogDeleteError();
                result = ProcessResult.ERROR;
            }
            callback.onFavoriteFinished(result, errorList);
            // Only the end log is posted to the main thread; the callback has already run on the
            // executor thread.
            MainHandler.post(() -> {
                Timber.d("end deleteFavoriteWithType()");
            });
        });
    }

    /**
     * シリーズtagIdに変換する.
     *
     * @param id id: fav tagId or magagineId ( productId )
     * @param segmentNo 号追番
     * @param favType お気に入り種別
     * @return notificate tagId
     */
    public static String convertSeriesTagId(String id, String segmentNo, String favType) {
        // Type "1" and any unknown type return id unchanged. Types "2" and "3" may return null or
        // empty when MetadataManager has no mapping. A null favType throws NullPointerException
        // from the switch.
        String notificateTagId = id;
        switch (favType) {
        case FAVORITE_PRODUCT_CASE:
            Product product = new Product(id, segmentNo);
            notificateTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
            break;
        case FAVORITE_PRODUCT_SEGMENT_CASE:
            String productId = new Product(id).getProductId();
            product = new Product(productId, segmentNo);
            notificateTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
            break;
        default:
            break;
        }
        return notificateTagId;
    }

    /**
     * アカウントのお気に入り情報を同期する.
     *
     * @param checkUpdates 更新有無のみ確認するかどうか.
     *                     サーバーから差分を取得する時、COA-DBで更新日付をチェックする。
     * @param handler 同期処理終了後の呼び出し
     */
    public static void syncAccountData(boolean checkUpdates, SyncAccountFinishHandler handler) {
        Timber.d("start. checkUpdates=%s", checkUpdates);
        // The request is queued on sSyncAccountDataTaskManager rather than run here. checkUpdates
        // becomes the COA-DB not-forced-update flag, and the handler goes to
        // BaseSyncAccountDataRequest with the Favorite sync type.
        SyncAccountDataRequest request = new SyncAccountDataRequest(checkUpdates, handler);
        sSyncAccountDataTaskManager.post(request);
    }

    /**
     * お気に入り登録済みの場合は設定変更用の完了ダイアログを表示し、未登録の場合はお気に入り登録を行う.
     *
     * @param id ID
     * @param segmentNo 号追番
     * @param favType お気に入り種別
     * @param callback お気に入り登録結果
     */
    public static void showDialogForChangeSetting(String id, String segmentNo, String favType,
        final FavoriteCallback callback) {
        // Same id-to-series conversion as convertSeriesTagId, but the product is kept for the
        // dialog. For type "1" the product stays null.
        Product product = null;
        String tagId = id;
        switch (favType) {
        case FAVORITE_PRODUCT_CASE:
            product = new Product(id, segmentNo);
            tagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
            break;
        case FAVORITE_PRODUCT_SEGMENT_CASE:
            String productId = new Product(id).getProductId();
            product = new Product(productId, segmentNo);
            tagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
            break;
        default:
            break;
        }
        // An existing favorite opens the settings dialog. Otherwise the favorite is added with the
        // completion dialog enabled.
        if (getFavoriteSetting(tagId) == 1) {
            final String seriesTagId = tagId;
            final Product targetProduct = product;
            ProductsManager.getInstance().getTagCode(product, tagId, new ProductsManager.GetTagCodeCallBack() {
                @Override
                public void onFinished(String tagCode) {
                    // Without a tag code no dialog is shown. The callback parameter is only used
                    // on the add branch.
                    if (StringUtility.isNullOrEmpty(tagCode)) {
                        return;
                    }
                    // Settings are read on the thread that delivers the tag code. The dialog is
                    // then posted through the pausable post handler rather than shown directly.
                    int notificationSetting = FavoriteManager.getNotificationSetting(seriesTagId);
                    int autoDownloadSetting = FavoriteManager.getAutoDownloadSetting(seriesTagId);
                    ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                        Context context = ContextUtility.getContext();
                        // The subscription flag passed to the dialog is true only for tag code
                        // "1A20".
                        boolean isSubscription = tagCode.equals("1A20");
                        FavoriteCompletionDialogFragment.newInstance(seriesTagId, targetProduct,
                            context.getString(R.string.favorite_completion_dialog_title2), notificationSetting,
                            autoDownloadSetting, isSubscription)
                            .show(ActivityLifecycleUtility.getInstance().getCurrentTopActivity()
                                .getSupportFragmentManager(), "FavoriteCompletionDialogFragment");
                    });
                }
            });
        } else {
            // The map uses the keys addFavoriteWithType reads. notification and auto_dl are
            // absent, so addData applies its defaults.
            Map<String, Object> favMap = new HashMap<>();
            favMap.put("id", id);
            favMap.put("segment_no", segmentNo);
            favMap.put("type", favType);
            // The result is forwarded only when a callback was given.
            addFavoriteWithType(Collections.singletonList(favMap), new FavoriteCallback() {
                @Override
                public void onFavoriteFinished(ProcessResult result, List<Map<String, String>> errorList) {
                    if (callback != null) {
                        callback.onFavoriteFinished(result, errorList);
                    }
                }
            });
        }
    }

    /**
     * 同期処理を実行するためのリクエストクラス.
     */
    private static class SyncAccountDataRequest extends BaseSyncAccountDataRequest {

        // 更新有無のみ確認するかどうか
        private boolean mCheckUpdates;

        SyncAccountDataRequest(boolean checkUpdates, SyncAccountFinishHandler handler) {
            super(handler, SyncAccountFinishHandler.SyncAccountType.Favorite);
            // The flag is kept until run() hands it to the COA-DB request.
            mCheckUpdates = checkUpdates;
        }

        @Override
        public void run() {
            // The local lastSaveDate snapshot is taken before COA-DB is queried and is updated as
            // records are applied, so a tag that appears twice in resultList is compared with the
            // value just written.
            Timber.d("[%s] task started.", mTaskId);
            final String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
            final Map<String, Date> favoriteMap = FavoriteManager.getAllLastSaveDateMapFromDb();
            // お気に入り情報をCOA-DBからダウンロードし、DBのお気に入り情報と比較して最新情報に更新する。
            CoaDbP4acc coaDb = new CoaDbP4acc(CoaDbP4acc.ValueType.FAVORITE, accountId);
            coaDb.setPriority(CoaDb.Priority.LOW);

            // 更新有無のみ確認するかどうか
            coaDb.setIsNotForcedUpdate(mCheckUpdates);
            coaDb.<CoaDbFavoriteInfo>getValue((resultList, isUpdated) -> {
                boolean isSendResult = false;
                // A null result or an unchanged COA-DB copy leaves the table alone, still calls
                // addAllFavoriteInfo, and finishes with false.
                if (resultList == null) {
                    Timber.d("syncAccountData done. (COA-DB Favorite info is null)");
                    LogGenerate.addAllFavoriteInfo();
                    setResult(isSendResult);
                    return;
                } else if (!isUpdated) {
                    Timber.d("syncAccountData done. (COA-DB Favorite is not updated)");
                    LogGenerate.addAllFavoriteInfo();
                    setResult(isSendResult);
                    return;
                }
                Timber.d("COA-DB Favorite is updated: resultList.size=%d", resultList.size());

                // If the pending-deletion JSON cannot be parsed, deleteInfo stays null and the
                // pending-deletion steps below are skipped for this sync.
                Map<String, FavoritesInfo> deleteInfo = null;
                try {
                    deleteInfo = JsonUtility.parseJsonMap((String) Configuration
                        .get(ConfigurationKey.DELETING_FAVORITE), FavoritesInfo.class);
                } catch (IOException e) {
                    Timber.d(e, "Parse JSON Error");
                }

                for (CoaDbFavoriteInfo info : resultList) {
                    final String tagId = info.getTagId();
                    final String favoriteCount = info.getFavoriteCount();
                    // Records without a count or an update time cannot be compared and are
                    // skipped.
                    if (favoriteCount == null) {
                        Timber.d("COA-DB Favorite-Count is null");
                        continue;
                    }
                    final String updateTimeStr = info.getUpdateTime();
                    if (updateTimeStr == null) {
                        Timber.d("COA-DB Update-Time is null");
                        continue;
                    }
                    try {
                        // The pattern ends in z, a general time zone, unlike the numeric Z used by
                        // setLastSaveDate. A string that fails to parse is logged, and that record
                        // is skipped.
                        SimpleDateFormat dateFormat =
                            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US);
                        final Date updateTime = dateFormat.parse(updateTimeStr);

                        // A pending local deletion is dropped from deleteInfo when COA-DB changed
                        // the tag after the local deletion time; otherwise it stays and is applied
                        // again after the loop. A local delete stamped 10:00 against a COA-DB
                        // update at 10:05 lets the server record stand, while an update at 09:55
                        // leaves the deletion pending.
                        if (deleteInfo != null && deleteInfo.containsKey(tagId)) {
                            FavoritesInfo deleteFavorite = deleteInfo.get(tagId);
                            if (deleteFavorite != null) {
                                Date deleteDate = deleteFavorite.getLastSaveDate();
                                Timber.d("syncAccountData(): Deleted Favorites lastSaveDate = %s", deleteDate);
                                if (updateTime != null && deleteDate != null
                                    && updateTime.after(deleteDate)) {
                                    deleteInfo.remove(tagId);
                                }
                            }
                        }

                        // A tag is taken to be stored locally when the snapshot has a date for it.
                        final Date lastSaveDate = favoriteMap.get(tagId);
                        // DBにお気に入り情報がある場合
                        if (lastSaveDate != null) {
                            // An equal time is not before lastSaveDate, so it falls through to the
                            // count checks. Counts other than "0" and "1" change nothing.
                            if (updateTime == null || updateTime.before(lastSaveDate)) {
                                // COA-DBのupdate_timeがDBのlastSaveDateより古い場合は無視する。
                                Timber
                                    .v("Ignore because COA-DB update_time [%s] is older than DB lastSaveDate [%s].",
                                        updateTime, lastSaveDate);
                                continue;
                            } else if (favoriteCount.equals("0")) {
                                // COA-DBのお気に入り数が0の場合は、DBのお気に入り情報を削除する
                                Timber.v("Delete DB record. (tagId=%s)", tagId);
                                // The private delete is used, so no log is sent and no pending
                                // deletion is recorded for this removal.
                                FavoriteManager.delete(tagId);
                                favoriteMap.remove(tagId);
                            } else if (favoriteCount.equals("1")) {
                                // COA-DBのお気に入り数が1の場合は、DBの最終保存時刻のみ更新する
                                FavoriteManager.updateLastSaveDate(tagId, updateTime);
                                favoriteMap.put(tagId, updateTime);
                            }
                        } else if (favoriteCount.equals("1")) {
                            // DBにお気に入り情報がない場合でお気に入り数が1の場合は、DBにお気に入り情報を追加する
                            // お気に入り数0のときは、DBに情報がない場合無視する
                            Timber.v("Add DB record. (tagId=%s)", tagId);
                            // A count of "1" for an unknown tag creates the row from the COA-DB
                            // record, with updateTime as its lastSaveDate.
                            FavoritesInfo favoritesInfo = new FavoritesInfo(info, updateTime);
                            // A "2A30" tag code is replaced from the tag DB before saving, when
                            // one is found there.
                            convertTagCode2A30ToTagDb(favoritesInfo);
                            FavoriteManager.save(favoritesInfo);
                            favoriteMap.put(tagId, updateTime);
                        }
                    } catch (ParseException e) {
                        Timber.d(e, "Parse Error");
                    }
                }
                // Surviving pending deletions are written back, and each of those tags is deleted
                // again. A tag still pending is therefore removed even if the loop above just
                // re-added it from a "1" count. Entries leave the map only through the
                // newer-update rule above.
                if (deleteInfo != null) {
                    String jsonData = JsonUtility.serializeJson(deleteInfo);
                    Configuration.put(ConfigurationKey.DELETING_FAVORITE, jsonData);
                    for (String deleteTagId : deleteInfo.keySet()) {
                        FavoriteManager.delete(deleteTagId);
                    }
                }
                // お気に入り情報の更新があったので、トップ画面を更新させる.
                MetadataWrapper.checkIsUpdateInfoToTop(true, false, false, false, false);

                // After an applied COA-DB update the top screen is flagged for refresh, favorite
                // info is logged, and the task finishes with true.
                LogGenerate.addAllFavoriteInfo();
                Timber.d("syncAccountData done.");
                setResult(true);
            });
        }

        @Override
        public void onFinished(Boolean aBoolean, Exception e) {
            // Adds nothing to the base handling of the task result.
            super.onFinished(aBoolean, e);
        }

        /**
         * tagcode 「2A30」のお気に入りをDB登録用に変換する.
         * タグDBからタグコードを再取得し、取得できた場合は置き換える.
         */
        private void convertTagCode2A30ToTagDb(FavoritesInfo favoriteInfo) {
            // Only tag code "2A30" is touched. The replacement comes synchronously from the tag DB
            // for the series tag id, and an empty lookup keeps "2A30".
            if (!TextUtils.equals(favoriteInfo.getTagCode(), "2A30")) {
                return;
            }
            String newTagCode = ProductsManager.getInstance()
                .getTagCodeSyncFromTagDb(favoriteInfo.getSeriesTagId(), null);
            if (!TextUtils.isEmpty(newTagCode)) {
                Timber.d("convert tagcode[%s -> %s]"
                    , favoriteInfo.getTagCode(), newTagCode);
                favoriteInfo.setTagCode(newTagCode);
            }
        }

    }

    /**
     * お気に入り登録失敗のダイアログを表示する.
     */
    public static void showDialogAddError() {
        // Posted through the pausable handler and built for the top activity at run time, with tag
        // "favorite_dialog_tag", the same tag the delete-error dialog uses. The OK button only
        // dismisses it.
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
            CommonDialogBuilder
                .instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity(),
                    "favorite_dialog_tag")
                .setTitle("")
                .setMessage(R.string.failed_regist_favorite_dialog_message)
                .setPositiveButton(R.string.btn_ok, (dialogInterface, i) -> {
                })
                .setCancelable(false).show();
        });
    }

    /**
     * お気に入り削除失敗のダイアログを表示する.
     */
    public static void showDialogDeleteError() {
        // Same construction as showDialogAddError, with the delete-failure message and the same
        // dialog tag.
        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
            CommonDialogBuilder
                .instance(ActivityLifecycleUtility.getInstance().getCurrentTopActivity(),
                    "favorite_dialog_tag")
                .setTitle("")
                .setMessage(R.string.failed_delete_favorite_dialog_message)
                .setPositiveButton(R.string.btn_ok, (dialogInterface, i) -> {
                })
                .setCancelable(false).show();
        });
    }

    /**
     * 重複登録のダイアログを表示する.
     */
    public static void showDialogDuplicateHide() {
        // No listener is attached to the dialog.
        showDialogDuplicateHide(null);
    }

    /**
     * 重複登録のダイアログを表示する.
     *
     * @param listener リスナー
     */
    public static void showDialogDuplicateHide(final OrdinaryDialogFragment.EventListener listener) {
        // The top activity is captured now, when the method is called, and must be a BaseActivity
        // or the cast throws ClassCastException. The dialog is later shown on that captured
        // activity even if another one is on top by then.
        final FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        ((BaseActivity)activity).getPausablePostHandler().post(() -> {
            OrdinaryDialogFragment dialog =
                OrdinaryDialogFragment.newInstance(R.string.favorite_duplicate_dialog_top,
                    R.string.favorite_duplicate_dialog_bottom);
            // The listener is optional; without it the dialog is shown with no listener attached.
            if (listener != null) {
                dialog.setListener(listener);
            }
            dialog.show(activity.getSupportFragmentManager(), "OrdinaryDialogFragment");
        });
    }

    /**
     * お気に入り追加、削除時に使用するFavoriteログを作成.
     *
     * @param tagId ID
     * @param tagCode タグコード
     * @param magazineId 雑誌ID
     * @param isListError お気に入りリスト取得エラー
     * @param isNotification 通知
     * @param isAutoDownload 自動ダウンロード
     * @param accountId アカウントID
     * @return お気に入りログリスト
     */
    private static List<String> getFavoritLogList(String tagId, String tagCode, String magazineId,
        boolean isListError, boolean isNotification, boolean isAutoDownload, String accountId) {
        // Generates the same log twice, once with "1" and once with "0" as the last argument, and
        // keeps each non-null result. The list therefore holds zero to two lines in that order,
        // and callers send it through sendMultilineFavoriteLog.
        List<String> makeLogList = new ArrayList<>();
        String log = LogGenerate.generateFavoriteLog(tagId, tagCode, magazineId, isListError,
            isNotification, isAutoDownload, accountId, "1");
        if (log != null) {
            makeLogList.add(log);
        }
        log = LogGenerate.generateFavoriteLog(tagId, tagCode, magazineId, isListError,
            isNotification, isAutoDownload, accountId, "0");
        if (log != null) {
            makeLogList.add(log);
        }
        return makeLogList;
    }

    /**
     * アカウントのログイン状態の変化によりFavoriteログを送信する場合の処理の種類
     */
    public enum FAVORITE_DEVICE_SYNC_TYPE {
        /**
         * Login types report the stored notification and auto-download flags;
         * sendFavoriteLogForDeviceSync shows how each logout type masks them.
         */
        MAIN_LOGIN,
        MAIN_LOGOUT,
        SUBSCRIPTION_LOGIN,
        SUBSCRIPTION_LOGOUT
    }

    /**
     * isFavorite calls onFinished exactly once, synchronously on the caller's thread, before it
     * returns.
     */
    public interface SearchFavoriteCallback {

        /**
         * コールバック.
         *
         * @param result お気に入り登録されている時：1
         * お気に入り登録されていない時：0
         * お気に入りシステムエラーが起きた時：-1
         */
        void onFinished(int result);
    }

    /**
     * Receives the server list and "03000" on success. Every failure, including "03001" and
     * request errors, delivers a null list with the code or the exception text as result.
     */
    public interface GetFavoriteListCallback {

        void onFinished(List<GetFavoriteListRequest.JsonResponse.Magazine> magazineList, String result);
    }

    /**
     * result is SUCCESS, ERROR or CANCEL. errorList is null for CANCEL and for a deletion with a
     * null infoList; otherwise it is a possibly empty list of the rejected inputs as strings.
     */
    public interface FavoriteCallback {
        void onFavoriteFinished(ProcessResult result, List<Map<String, String>> errorList);
    }

    /**
     * FavoriteManager.addData コールバック
     */
    public interface AddFavoriteCallback {
        /**
         * Receives addData's boolean on the same thread that called addData.
         */
        void onFinished(boolean isAddFavorites);
    }

}
