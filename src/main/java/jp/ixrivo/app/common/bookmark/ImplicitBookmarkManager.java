/*
 * Keeps one implicit bookmark (the last reading position) in a static cache and as JSON in shared
 * preferences under a single configuration key. getInfo fills the cache from preferences on first
 * use, while setInfo and removeInfo change preferences under LOCK and then update the cache.
 * syncAccountData posts a request that fetches implicit bookmark records from CoaDb and merges
 * them into local storage by comparing update times. sendLog turns a bookmark into a bookmark log
 * entry. Only one bookmark is held at a time, and isExistInfo tells whether it belongs to a given
 * product.
 */
package jp.ixrivo.app.common.bookmark;

import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.authentication.BaseSyncAccountDataRequest;
import jp.ixrivo.app.common.authentication.SyncAccountFinishHandler;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.CoaDbP4acc;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbBookmarkInfo;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.ConfigurationName;
import jp.ixrivo.app.core.identity.configuration.ConfigurationUtility;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

public class ImplicitBookmarkManager {

    /**
     * Serializes the preference edits in setInfo and removeInfo; sMemoryInfo is assigned outside
     * this lock.
     */
    private static final Object LOCK = new Object();

    /**
     * In-memory copy of the stored bookmark; null means not loaded yet or removed, and getInfo
     * then reads preferences again.
     */
    private static ImplicitBookmarkInfo sMemoryInfo;

    private static TaskManager<Boolean> sSyncAccountDataTaskManager;
    /**
     * Set to true only in SyncAccountDataRequest.onFinished when the request finished without an
     * exception; it is never reset.
     */
    private static boolean sIsFirstSyncAccountFinished;

    static {
        // Every sync request from syncAccountData is posted to this one manager.
        sSyncAccountDataTaskManager = new TaskManager<>("SyncImplicitBookmarkTask", new TaskManager.WaitPolicy());
    }

    /**
     * Returns the cached bookmark, or parses the stored JSON when nothing is cached; returns null
     * when the key is absent or the JSON can't be parsed.
     */
    public static ImplicitBookmarkInfo getInfo() {
        Timber.d("start");


        ImplicitBookmarkInfo info = sMemoryInfo;

        if (info == null) {
            String jsonData = getPreferences().getString(getConfKey().getKey(), null);

            if (null != jsonData) {
                try {
                    info = LoganSquare.parse(jsonData, ImplicitBookmarkInfo.class);
                    // Only a successful parse is cached, so after a parse error every later call
                    // reads and parses preferences again.
                    sMemoryInfo = info;
                } catch (IOException e) {
                    Timber.e(e, "JSON parse error");
                }
            }
        }

        Timber.d("end: %s", info);

        return info;
    }

    /**
     * 暗黙的しおりの保存
     *
     * @param info           保存する情報
     * @param withPercent    しおり情報のログを％で出すか
     * @param needSendLog    Log送信の必要有無
     */
    public static void setInfo(ImplicitBookmarkInfo info, boolean withPercent, boolean needSendLog) {
        // 無料プランの場合は書き込まない
        if (ServiceManager.getInstance().isFreePlanAccount()) {
            // On a free plan nothing is stored, the cache is left as it was and no log is sent.
            return;
        }

        Timber.d("start: %s", info);


        try {
            // Serialization happens before the lock is taken, so the lock covers only the
            // preference edit; apply() updates the in-memory preferences at once and writes to
            // disk in the background.
            String jsonData = LoganSquare.serialize(info);

            synchronized (LOCK) {
                getPreferences()
                        .edit()
                        .putString(getConfKey().getKey(), jsonData)
                        .apply();
            }

            // Caching after the write lets getInfo return this object without parsing JSON again.
            sMemoryInfo = info;

            // ログの送信
            if (needSendLog) {

                // isRemote is false because this change was made on the device.
                sendLog(info, false, withPercent);
            }
        } catch (IOException e) {
            // When serialization fails nothing is written, the cache is unchanged and no log is
            // sent.
            Timber.e(e, "JSON parse error");
        }

        Timber.d("end");
    }

    /**
     * 暗黙的しおりの削除
     */
    public static void removeInfo() {
        Timber.d("start");


        synchronized (LOCK) {
            getPreferences()
                    .edit()
                    .remove(getConfKey().getKey())
                    .apply();
        }

        // With the cache cleared, the next getInfo reads preferences, finds no key and returns
        // null.
        sMemoryInfo = null;

        Timber.d("end");
    }

    /**
     * 暗黙的しおり情報の有無を確認
     *
     * @param product プロダクトID・コンテンツコード
     * @return 指定したプロダクトID・コンテンツコードの暗黙的しおり情報が存在するか
     */
    public static boolean isExistInfo(Product product) {

        Timber.d("start: product=%s", product);

        boolean result = false;
        ImplicitBookmarkInfo info = getInfo();

        if (null != info) {
            String productId = product.getProductId();
            String contentCode = product.getContentCode();

            // Both ids come from the product and must be non-null; a null id in the stored
            // bookmark makes equals return false.
            if (productId.equals(info.getProductID()) && contentCode.equals(info.getContentCode())) {
                result = true;
            }
        }

        Timber.d("end: result=%s", result);

        return result;
    }

    /**
     * 暗黙的しおり情報の有無を確認(ファイルパス指定)
     *
     * @param product プロダクトID・コンテンツコード
     * @param filePath ファイルパス
     * @return 指定したプロダクトID・コンテンツコードの暗黙的しおり情報が存在するか
     */
    public static boolean isExistInfo(Product product, String filePath) {

        Timber.d("start: product=%s, uri=%s", product, filePath);

        boolean result = false;
        ImplicitBookmarkInfo info = getInfo();

        if (null != info) {
            String productId = product.getProductId();
            String contentCode = product.getContentCode();

            // Same match as the one-argument overload, plus the stored last page file path must
            // equal filePath exactly.
            if (productId.equals(info.getProductID()) && contentCode.equals(info.getContentCode()) && filePath.equals(info.getLastPageFilePath())) {
                result = true;
            }
        }

        Timber.d("end: result=%s", result);

        return result;
    }

    /**
     * Bookmark情報の同期。
     */
    public static void syncAccountData(boolean isNotForcedUpdate, SyncAccountFinishHandler syncAccountFinishHandler) {

        Timber.d("start. checkUpdates=%s", isNotForcedUpdate);

        // isNotForcedUpdate becomes the request's checkUpdates flag: true checks for updates,
        // false forces an update.
        SyncAccountDataRequest request = new SyncAccountDataRequest(isNotForcedUpdate, syncAccountFinishHandler);
        // Returns at once; the outcome reaches syncAccountFinishHandler through the request base
        // class.
        sSyncAccountDataTaskManager.post(request);
    }

    /**
     * 暗黙的しおりのログ送信
     *
     * @param isRemote       リモート更新有無
     * @param isPercentLog   しおり情報のログを％で出すか
     */
    public static void sendLog(ImplicitBookmarkInfo info, boolean isRemote, boolean isPercentLog) {

        Timber.d("start");

        String productID = info.getProductID();
        String contentCode = info.getContentCode();
        // A Product is built from the bookmark's ids only to look up the content version.
        Product product = new Product(productID, contentCode);
        String version = null;

        // If the product info, the content entry or its version is missing, the
        // NullPointerException is logged, version stays null and the log is still sent.
        try {
            ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
            version = productInfo.getContentInfo().get(contentCode).getVersion();
        } catch (NullPointerException e) {
            Timber.e(e, "get content version failure");
        }
        String lastpagefilepath = info.getLastPageFilePath();
        // Worked example: order 37 with isPercentLog gives "37%", and with an app type int of 2
        // the data string is "37%,,,2".
        String lastpageorder = Integer.toString(info.getLastPageOrder());
        if (isPercentLog) {
            lastpageorder += "%";
        }
        String data = String.format("%s,,,%s", lastpageorder, ServiceManager.getInstance().getAppType().toInt());
        // The action code is always "1".
        String act = Integer.toString(1);

        LogGenerate.addBookmarkLog(productID, contentCode, version, lastpagefilepath, act, data, isRemote);

        Timber.d("end");
    }

    /**
     * syncAccountDataの最初の実行が完了しているか確認する
     *
     * @return true 該当メソッドを一度でも完了させている。
     */
    public static boolean isFirstSyncAccountFinished() {
        return sIsFirstSyncAccountFinished;
    }

    private static class SyncAccountDataRequest extends BaseSyncAccountDataRequest {
        private boolean mCheckUpdates;

        /**
         * コンストラクター
         *
         * @param checkUpdates {@code true}:更新チェック、{@code false}:強制更新。
         */
        SyncAccountDataRequest(boolean checkUpdates, SyncAccountFinishHandler handler) {
            super(handler, SyncAccountFinishHandler.SyncAccountType.ImplicitBookmark);
            this.mCheckUpdates = checkUpdates;
        }

        @Override
        public void run() {
            Timber.d("[%s] task started.", mTaskId);


            // Records are fetched for the MAIN account's id.
            String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);

            CoaDbP4acc query = new CoaDbP4acc(CoaDbP4acc.ValueType.IMPLICIT_BOOKMARK, accountId);

            query.setPriority(CoaDb.Priority.LOW);
            query.setIsNotForcedUpdate(mCheckUpdates);
            // The callback runs when CoaDb returns values; a null list ends the task with result
            // false.
            query.<CoaDbBookmarkInfo>getValue(((resultList, isFromCache) -> {

                if (null == resultList) {
                    Timber.d("syncAccountData done. (COA-DB Implicit Bookmark info is null)");
                    setResult(false);
                    return;
                }

                Timber.d("COA-DB Implicit Bookmark: resultList.size=%d", resultList.size());

                // Local info is read once before the loop, so every record is compared with the
                // timestamp stored before the sync began, even after setInfo or removeInfo run
                // inside the loop.
                ImplicitBookmarkInfo sharedPrefsInfo = getInfo();

                for (CoaDbBookmarkInfo values : resultList) {
                    // A count of "1" means a bookmark exists and is saved, "0" means it is
                    // deleted, other values change nothing, and a null count skips the record.
                    String countStr = values.getBookmarkCount();

                    if (null == countStr) {
                        Timber.d("COA-DB Bookmark-Count is null");
                        continue;
                    }

                    try {
                        // The pattern's z parses a time zone text; if this date or the local one
                        // fails to parse, the ParseException skips only this record.
                        Date coaDbUdtime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US).parse(values.getUpdateTime());
                        String bookmarkInfo = values.getBookmarkInfo();

                        boolean isPercentLog = false;
                        // Bookmark-Infoに％が含まれていれば％付のログとして扱う
                        if (!StringUtility.isNullOrEmpty(bookmarkInfo) && bookmarkInfo.contains("%")) {
                            isPercentLog = true;
                        }

                        // 保存済みの情報がある場合は更新日時を比較する
                        if (null != sharedPrefsInfo) {
                            Date sharedPrefsUdtime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US).parse(sharedPrefsInfo.getUpdateTime());

                            // Equal timestamps are not "before", so on a tie the CoaDb record
                            // wins.
                            if (coaDbUdtime.before(sharedPrefsUdtime)) {
                                Timber.v("Ignore because COA-DB update_time [%s] is older than SharedPrefs UpdateTime [%s].", coaDbUdtime, sharedPrefsUdtime);
                            } else {
                                if (countStr.equals("1")) {
                                    Timber.v("update coaDbInfo=%s", values);

                                    ImplicitBookmarkInfo newInfo = new ImplicitBookmarkInfo(values);
                                    // needSendLog is false so synced changes are not logged again;
                                    // setInfo still stores nothing on a free plan.
                                    setInfo(newInfo, isPercentLog, false);
                                } else if (countStr.equals("0")) {
                                    Timber.v("delete coaDbInfo=%s", values);

                                    removeInfo();
                                }
                            }
                        } else if (countStr.equals("1")) {
                            Timber.v("add coaDbInfo=%s", values);

                            ImplicitBookmarkInfo newInfo = new ImplicitBookmarkInfo(values);
                            setInfo(newInfo, isPercentLog, false);
                        }
                    } catch (ParseException e) {
                        Timber.d(e, "date parse error");
                    }
                }

                Timber.d("syncAccountData done.");
                // Reports true even when some records were skipped for a null count or a bad date.
                setResult(true);
            }));
        }

        @Override
        public void onFinished(Boolean isCompleted, Exception e) {
            super.onFinished(isCompleted, e);
            // The first-sync flag depends only on the exception being null, not on isCompleted, so
            // a result of false still sets it.
            if(e == null) sIsFirstSyncAccountFinished = true;
        }
    }

    /*
     * 共通メソッド
     */

    private static ConfigurationName getConfName() {
        // The same preferences file name that LastPageInfoManager uses for its old data.
        return ConfigurationName.LAST_PAGE_INFO;
    }

    private static ConfigurationKey getConfKey() {
        return ConfigurationKey.IMPLICIT_BOOKMARK_INFO;
    }

    private static SharedPreferences getPreferences() {
        return ConfigurationUtility.getPreferences(getConfName());
    }
}
