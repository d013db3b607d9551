/*
 * Builds the CDN URLs, archive file names and on-device locations used to store rich notification
 * downloads under the app's files directory. Base locations sit in MW-Notification/<name>. The
 * name is the MAIN account's service code for shared data, and the given account's service ID for
 * per-notification or per-plan folders. Archive and info file locations join these directories
 * with names built from the format constants. A notification's data folder holds the index.html
 * that getRichNotificationUrl turns into a file URL.
 */
package jp.ixrivo.app.common.richnotification;

import android.text.TextUtils;

import java.io.File;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * リッチプッシュ通知ストレージのパスを取得するクラス
 */
public class RichNotificationPath {

    static final String ARCHIVE_EXTENSION = ".tar.gz";

    /**
     * Joins the CDN base and the path with a single slash, so a path that already starts with a
     * slash gives two.
     */
    private static final String REQUEST_URL_PATH_FORMAT = "%s/%s";
    private static final String ARCHIVE_NAME_FORMAT_INFO = "MWN-info-%s" + ARCHIVE_EXTENSION;
    private static final String ARCHIVE_NAME_FORMAT_PLAN = "MWN-info-%s-%s" + ARCHIVE_EXTENSION;
    /**
     * For example, notification number 123 gives MWN-data-123.tar.gz, and the info format gives
     * MWN-info-123.tar.gz.
     */
    private static final String ARCHIVE_NAME_FORMAT_DATA = "MWN-data-%s" + ARCHIVE_EXTENSION;
    private static final String ARCHIVE_NAME_FORMAT_ALL = "MWN-info-%s-all" + ARCHIVE_EXTENSION;
    /**
     * Used by getArchiveNameSuffix: name abc gives -abc.tar.gz, the same tail the plan and
     * all-info names end with.
     */
    private static final String ARCHIVE_NAME_FORMAT_SUFFIX = "-%s" + ARCHIVE_EXTENSION;

    private static final String INFO_FILE_NAME = "rn-info.json";
    private static final String DIRECTORY_PATH_PLAN = "PLAN_";
    private static final String DATA_DIR_NAME_FORMAT = "rn-data-%s";
    private static final String STORE_DIR_PATH_FORMAT = "MW-Notification/%s";

    /**
     * 指定されたパスパートにより、CDN APIのリクエストURLを取得
     *
     * @param path パス
     * @return リクエストURL
     */
    public static String getArchiveUrl(String path) {
        return String.format(REQUEST_URL_PATH_FORMAT,
                ServerManager.getInstance().getCdnUrlForRichNotification(),
                path);
    }

    /**
     * リッチプッシュ通知情報全量アーカイブファイル名の取得
     *
     * @param accountType アカウント
     * @return リッチプッシュ通知全量情報アーカイブファイル名
     */
    public static String getInfoAllArchiveName(AccountType accountType) {
        ServiceManager manager = ServiceManager.getInstance();
        return String.format(ARCHIVE_NAME_FORMAT_ALL, manager.getServiceId(accountType));
    }

    /**
     * リッチプッシュ通知情報アーカイブファイル名の取得
     *
     * @param id 通知No
     * @return リッチプッシュ通知情報アーカイブファイル名
     */
    public static String getInfoArchiveName(String id) {
        return String.format(ARCHIVE_NAME_FORMAT_INFO, id);
    }

    /**
     * Getting Plan Info Archive file
     * @param plan Plan Service indicating destination
     * @param accountType Account TYPE
     * @return Plan Info File name
     */
    public static String getInfoPlanArchiveName(Plan plan, AccountType accountType) {
        ServiceManager manager = ServiceManager.getInstance();
        // The plan is formatted through its toString, so service ID S1 and plan P give
        // MWN-info-S1-P.tar.gz.
        return String.format(ARCHIVE_NAME_FORMAT_PLAN, manager.getServiceId(accountType), plan);
    }

    /**
     * リッチプッシュ通知データアーカイブファイル名の取得
     *
     * @param id 通知No
     * @return リッチプッシュ通知データアーカイブファイル名
     */
    public static String getDataArchiveName(String id) {
        return String.format(ARCHIVE_NAME_FORMAT_DATA, id);
    }

    static String getArchiveNameSuffix(String name) {
        return String.format(ARCHIVE_NAME_FORMAT_SUFFIX, name);
    }

    static File getInfoArchiveFile(String id, AccountType accountType) {
        // An empty id selects the all-notifications archive in the base store directory. Otherwise
        // the archive sits in a folder named after the id, under the account's service ID.
        if (TextUtils.isEmpty(id)) {
            return new File(getStoreDir(accountType), getInfoAllArchiveName(accountType));
        }
        return new File(getStoreDir(id, accountType), getInfoArchiveName(id));
    }

    static File getInfoPlanArchiveFile(Plan plan, AccountType accountType) {
        return new File(getStoreDir(plan, accountType), getInfoPlanArchiveName(plan, accountType));
    }

    static File getDataArchiveFile(String id) {
        return getDataArchiveFile(getStoreDir(), id);
    }

    static File getDataArchiveFile(File storeDir, String id) {
        return new File(storeDir, getDataArchiveName(id));
    }

    /**
     * リッチプッシュ通知保存ディレクトリを取得
     *
     * @return リッチプッシュ通知保存ディレクトリ
     */
    static File getStoreDir(AccountType accountType) {
        // The account type is not used; every call resolves to the MAIN account's service-code
        // directory.
        Timber.d("getStoreDir call getStoreDirInner(null)");
        return getStoreDirInner();
    }

    static File getStoreDir() {
        Timber.d("getStoreDir call getStoreDirInner(null)");
        // Key=null Always Service Code.
        return getStoreDirInner();
    }

    /**
     * 個別通知取得結果の格納先ディレクトリの取得
     *
     * @param id 通知No
     * @return 通知の格納先ディレクトリ
     */
    static File getStoreDir(String id, AccountType accountType) {
        Timber.d("getStoreDir call getStoreDirInner(notificationNo = %s)", id);
        return getStoreDirInner(id, accountType);
    }

    static File getStoreDir(Plan plan, AccountType accountType) {
        Timber.d("getStoreDir call getStoreDirInner(plan = %s)", plan);
        // Without a real plan, the base directory is used. Otherwise the folder is PLAN_ followed
        // by the plan's toString, under the account's service ID.
        if (plan == null || plan == Plan.NO_PLAN) {
            return getStoreDirInner();
        }
        return getStoreDirInner(DIRECTORY_PATH_PLAN + plan.toString(), accountType);
    }

    /**
     * リッチプッシュ通知保存ディレクトリを取得
     * Key is not set. Service Code.
     *
     * @return リッチプッシュ通知保存ディレクトリ
     */
    private static File getStoreDirInner() {
        File baseDir = ContextUtility.getContext().getFilesDir();

        // Key=Service Code
        ServiceManager manager = ServiceManager.getInstance();
        String dirName = String.format(STORE_DIR_PATH_FORMAT,
                manager.getServiceCode(AccountType.MAIN));
        Timber.d("getStoreDirInner %s", dirName);
        return new File(baseDir, dirName);
    }
    private static File getStoreDirInner(String key, AccountType accountType) {

        File baseDir = ContextUtility.getContext().getFilesDir();

        // Key is null
        if (TextUtils.isEmpty(key) || accountType == null) {
            // Null for an empty key or a missing account type. Callers that join a file name onto
            // this result then get a File holding only the bare name.
            return null;
        }

        // Key=Service ID
        ServiceManager manager = ServiceManager.getInstance();
        String path = String.format(STORE_DIR_PATH_FORMAT,
                manager.getServiceId(accountType));
        // For example, service ID S1 and key PLAN_P give <filesDir>/MW-Notification/S1/PLAN_P.
        String dirName = path + "/" + key;
        Timber.d("getStoreDirInner %s", dirName);
        return new File(baseDir, dirName);


    }

    /**
     * リッチプッシュ通知保存ディレクトリパス
     *
     * @return リッチプッシュ通知保存ディレクトリの絶対パス
     */
    public static String getStoreDirPath() {
        // Always the MAIN service-code directory, whatever account type is in use.
        return getStoreDir().getAbsolutePath();
    }

    /**
     * 指定格納先ディレクトリのリッチプッシュ通知情報ファイルを取得
     * @param id 通知No
     * @param accountType アカウントタイプ
     * @return File
     */
    static File getInfoFile(String id, AccountType accountType) {
        // The info file shares the notification's folder with its info archive. When id is empty
        // or accountType is null, the folder is null and the result is a relative rn-info.json.
        File dir = getStoreDir(id, accountType);
        return new File(dir, INFO_FILE_NAME);
    }
    /**
     * 指定格納先ディレクトリのリッチプッシュ通知情報ファイルを取得
     * @param plan プラン
     * @param accountType アカウントタイプ
     * @return File
     */
    static File getInfoFile(Plan plan, AccountType accountType) {
        File dir = getStoreDir(plan, accountType);
        return new File(dir, INFO_FILE_NAME);
    }

    /**
     * 保存ディレクトリ内の指定したファイル名のファイルを取得
     *
     * @param fileName ファイル名
     * @return ファイル
     */
    static File getFile(String fileName) {
        File dir = RichNotificationPath.getStoreDir();
        return new File(dir, fileName);
    }

    /**
     * 個別通知データ格納先ディレクトリを取得
     *
     * @param id 通知No
     * @return リッチプッシュ通知データ格納ディレクトリ
     */
    static File getDataDir(String id) {
        // Data folders always live under the MAIN service-code directory, not under the
        // per-account ones.
        File parentDir = RichNotificationPath.getStoreDir();
        return getDataDir(parentDir, id);
    }

    static File getDataDir(File parentDir, String id) {
        // For example, id 123 gives the folder rn-data-123.
        String dir = String.format(DATA_DIR_NAME_FORMAT, id);
        return new File(parentDir, dir);
    }

    public static String getRichNotificationUrl(String id) {
        Timber.d("getRichNotificationUrl(): notificationNo:%s", id);
        File dataDir = getDataDir(id);
        Timber.d("getRichNotificationUrl(): dataDirPath:%s", dataDir);

        File indexHtml = new File(dataDir, "index.html");
        String urlAddress = indexHtml.getAbsolutePath();
        String rootPath;
        if (urlAddress.startsWith("/")) {
            rootPath = "file:///" + urlAddress.substring(1);
        } else {
            rootPath = "file:///" + urlAddress;
        }
        return rootPath;
    }

    public static String getInfoFileName() {
        return INFO_FILE_NAME;
    }
}
