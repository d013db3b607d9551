/*
 * Describes one download job and keeps its persisted download record in step with it. The main
 * constructor normalizes the path, resolves the local cache file, takes the storage type from that
 * file when one exists, and derives the session id from path, product and storage type. The other
 * constructor rebuilds a request from a stored DownloadInfosV2 row. The session id is the
 * request's identity for equals, hashCode and database lookups. updatePath and
 * replaceReflowDownload re-derive it, then rewrite the row found under the old id while holding
 * DownloadInfosV2.writeLock.
 */
package jp.ixrivo.app.core.content.download;

import android.database.sqlite.SQLiteConstraintException;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import java.io.Serializable;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.IntValue;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.database.DownloadInfosV2;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.util.storage.MwFile;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.ListId;

import timber.log.Timber;

/**
 * Equality and hashing use only the session id, while ordering uses only the priority.
 */
public class DownloadRequest implements Comparable<DownloadRequest>, Serializable {
    /**
     * Relative path with no leading slash when built by the main constructor; replaced by
     * updatePath and replaceReflowDownload.
     */
    private String mPath;
    /**
     * Resolved cache file for the path; null makes isValid return false.
     */
    private MwFile mLocalFile;

    private final Product mProduct;

    /**
     * Comes from mLocalFile when one was resolved, otherwise from the caller or the stored record.
     */
    private final StorageType mStorageType;
    /**
     * Key used by equals, hashCode, toString and the DownloadInfosV2 lookups; recomputed whenever
     * mPath changes.
     */
    private String mSessionId;
    private final Priority mPriority;
    private final NetworkType mNetworkType;

    /** ダウンロード後に行うオペレーション（解凍、削除、DB更新） */
    private Operation mOperation;

    /** リジューム可能フラグ */
    private final boolean mResumable;

    private final DownloadQueue.QueueType mQueueType;
    /** バックグラウンドダウンロード用の通知情報（null以外ならバックグラウンド） */
    private Notification mNotification;

    /**
     * Only mTitle is written to and restored from the download record; builder is null after
     * restoring from the database.
     */
    public static class Notification implements Serializable {
        public String   mTitle;
        public NotificationCompat.Builder builder;
        public Notification(String title) {
            mTitle = title;
        }

        @NonNull
        @Override
        public String toString(){
            return "[" + mTitle + "]";
        }
    }

    /**
     * ダウンロード完了後のコールバック
     */
    public interface Callback {
        /**
         * 結果を返す
         * @param path ダウンロードパス
         * @param storageType ストレージタイプ
         * @param product プロダクト
         * @param result ダウンロード結果（成功／失敗／キャンセル）
         */
        void onDownloadFinished(String path, StorageType storageType, Product product, DownloadRequest.Result result);
    }

    /**
     * ダウンロード優先度（宣言順に優先度が高い）
     */
    public enum Priority {
        /**
         * Declared first, so it has the lowest ordinal and sorts first under compareTo.
         */
        IMMEDIATE,
        URGENT,
        HIGH,
        MIDDLE,
        LOW
    }

    public enum Operation {
        /** 通常のダウンロード。何もしない。*/
        OPERATION_NONE,
        /** ダウンロード後に解凍する。 */
        OPERATION_EXTRACT,
        /** ダウンロード後に削除する。 */
        OPERATION_DELETE,
        /** ダウンロード後にDB更新する。 */
        OPERATION_UPDB,
        /** ダウンロード後に解凍＆削除。 */
        OPERATION_EXTRACT_AND_DELETE,
        /** ダウンロード後に解凍＆DB更新。 */
        OPERATION_EXTRACT_AND_UPDB,
        /** ダウンロード後に解凍＆削除＆DB更新。 */
        OPERATION_EXTRACT_AND_DELETE_AND_UPDB;

        /**
         * 解凍フラグがONかを取得する。
         *
         * @return 解凍フラグ
         */
        public boolean isExtract() {
            // True for the four constants whose name contains EXTRACT.
            switch (this) {
                case OPERATION_EXTRACT:
                case OPERATION_EXTRACT_AND_DELETE:
                case OPERATION_EXTRACT_AND_UPDB:
                case OPERATION_EXTRACT_AND_DELETE_AND_UPDB:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * 削除フラグがONかを取得する。
         *
         * @return 削除フラグ
         */
        public boolean isDelete() {
            // True for the three constants whose name contains DELETE.
            switch (this) {
                case OPERATION_EXTRACT_AND_DELETE:
                case OPERATION_EXTRACT_AND_DELETE_AND_UPDB:
                case OPERATION_DELETE:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * DB更新フラグがONかを取得する。
         *
         * @return DB更新フラグ
         */
        public boolean isUpdate() {
            // True for the three constants whose name contains UPDB.
            switch (this) {
                case OPERATION_EXTRACT_AND_UPDB:
                case OPERATION_EXTRACT_AND_DELETE_AND_UPDB:
                case OPERATION_UPDB:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * False only for the banner path "thumbnail/object.jpg", which formatRequestUrl sends to the
     * banner image URL instead of a CDN URL.
     */
    private final boolean mIsCdnDomain;

    /**
     * コンストラクタ
     *
     * @param path        ダウンロードパス
     * @param product     プロダクト
     * @param storageType ストレージタイプ
     * @param priority    優先度
     * @param queueType   ダウンロードキュータイプ
     */
    DownloadRequest(String path, Product product, StorageType storageType, Priority priority, DownloadQueue.QueueType queueType, NetworkType networkType, Operation operation, boolean resumable, Notification notification) {
        // The path is normalized first because the local file and the session id are both derived
        // from it.
        mPath = formatPath(path);
        mProduct = product;
        mLocalFile = formatLocalFile(product, mPath, storageType);
        // The storage type reported by the resolved file overrides the argument, and the session
        // id below is built with the resolved value.
        if (mLocalFile != null) {
            mStorageType = mLocalFile.getStorageType();
        } else {
            mStorageType = storageType;
        }
        // formatSessionId consults hasLegacyProductCache with this storage type, so it must run
        // after mStorageType is settled.
        mSessionId = formatSessionId(product, mPath, mStorageType);
        mPriority = priority;
        mQueueType = queueType;
        mNetworkType = networkType;
        mOperation = operation;
        mResumable = resumable;
        mNotification = notification;
        mIsCdnDomain = !"thumbnail/object.jpg".equals(mPath);
    }

    /**
     * Constructor from DownloadInfos.
     *
     * @param info DownloadInfos
     */
    DownloadRequest(DownloadInfosV2 info) {
        // The stored path and session id are used as they are, without formatPath or
        // formatSessionId.
        mPath = info.path;

        mProduct = new Product(info.productId, info.contentType, info.segmentNo);
        mSessionId = info.sessionId;
        mStorageType = StorageType.valueOf(info.storageType);

        mLocalFile = formatLocalFile(mProduct, info.path, mStorageType);

        mPriority = Priority.valueOf(info.priority);
        mQueueType = DownloadQueue.QueueType.valueOf(info.queueType);
        mNetworkType = NetworkType.valueOf(info.networkType);
        mOperation = Operation.valueOf(info.operation);
        // The flag is stored as an int: 1 means resumable and any other value means not.
        mResumable = (info.resumable == 1);
        mNotification = info.title != null ? new Notification(info.title) : null;
        mIsCdnDomain = !"thumbnail/object.jpg".equals(mPath);
    }

    /**
     * コンストラクタ（通信種別はALL）
     *
     * @param path        ダウンロードパス
     * @param product     プロダクト
     * @param storageType ストレージタイプ
     * @param priority    優先度
     * @param queueType   ダウンロードキュータイプ
     */
    public DownloadRequest(String path, Product product, StorageType storageType, Priority priority, DownloadQueue.QueueType queueType) {
        // Foreground request on any network, with no post-download operation and no resume.
        this(path, product, storageType, priority, queueType, NetworkType.ALL, Operation.OPERATION_NONE, false, null);
    }

    public String getSessionId() {
        return mSessionId;
    }

    public String getPath() {
        return mPath;
    }

    public Product getProduct() {
        return mProduct;
    }

    public MwFile getLocalFile() {
        return mLocalFile;
    }

    /**
     * Built on every call from the current path, so it follows updatePath and
     * replaceReflowDownload.
     */
    public String getRequestUrl() {
        return formatRequestUrl(mPath, mProduct, getStorageType());
    }

    public Priority getPriority() {
        return mPriority;
    }

    public NetworkType getNetworkType() {
        return mNetworkType;
    }

    public Operation getOperation() {
        return mOperation;
    }

    void setOperation(Operation operation) {
        this.mOperation = operation;
    }

    public boolean isResumable() {
        return mResumable;
    }

    /**
     * Returns the enum constant's name rather than the enum.
     */
    public String getQueueType() {
        return mQueueType.toString();
    }

    public StorageType getStorageType() {
        return mStorageType;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public void setNotification(Notification notification) {
        this.mNotification = notification;
    }

    public boolean isCdnDomain() {
        return mIsCdnDomain;
    }

    /**
     * Once set, paused and canceled cannot be cleared on this object.
     */
    private boolean paused = false;
    public boolean isPaused() {
        return paused;
    }
    public void setPaused() {
        paused = true;
    }

    private boolean canceled = false;
    public boolean isCanceled() {
        return canceled;
    }
    public void setCanceled() {
        canceled = true;
    }

    /**
     * A request counts as background exactly when it carries a notification.
     */
    public boolean isBackground() {
        return mNotification != null;
    }

    public boolean isValid() {
        return (getLocalFile() != null);
    }

    /**
     * The old session id must be computed before mPath is overwritten, because the stored record
     * is looked up by it. newPath is not passed through formatPath, and the storage type is kept.
     */
    public void updatePath(String newPath) {
        Timber.d("start (%s) mPath=%s, mSessionId=%s start.", newPath, mPath, mSessionId);
        String oldSessionId = formatSessionId(mProduct, mPath, mStorageType);
        mPath = newPath;
        mSessionId = formatSessionId(mProduct, mPath, mStorageType);
        mLocalFile = formatLocalFile(mProduct, mPath, mStorageType);
        String newTitle = mNotification != null ? mNotification.mTitle : null;
        updateDownloadInfo(mPath, newTitle, mSessionId, oldSessionId);
        Timber.d("end: mPath=%s, mSessionId=%s", mPath, mSessionId);
    }

    /**
     * Does nothing when no record exists for oldSessionId. The title is kept unless a new one is
     * given. If saving hits a constraint violation because the new session id is already stored,
     * this moved record is deleted and the existing one remains.
     */
    private static void updateDownloadInfo(String path, String title, String newSessionId, String oldSessionId) {
        DownloadInfosV2 downloadInfo = DownloadUtility.getAccountDownloadInfoWithSessionId(oldSessionId);

        if (downloadInfo != null) {
            downloadInfo.path = path;
            if (title != null) {
                downloadInfo.title = title;
            }
            downloadInfo.sessionId = newSessionId;

            // DB更新（既に存在する場合はレコードを削除）
            DownloadInfosV2.writeLock.lock();
            try {
                downloadInfo.save();
            } catch (SQLiteConstraintException e) {
                downloadInfo.delete();
                Timber.e(e, "Already exists.");
            }  finally {
                DownloadInfosV2.writeLock.unlock();
            }
        }
    }

    /**
     * The record is fetched with the old session id before the fields change. The path becomes the
     * reflow data name for the product's content code, and the operation is reset to
     * OPERATION_NONE, so no extract, delete or DB update follows this download.
     */
    void replaceReflowDownload() {
        String oldSessionId = formatSessionId(mProduct, mPath, mStorageType);
        DownloadInfosV2 downloadInfo = DownloadUtility.getAccountDownloadInfoWithSessionId(oldSessionId);

        // reflowに変更
        String reflowPath = ContentUtility.getReflowDataName(mProduct.getContentCode());
        mPath = reflowPath;
        mOperation = Operation.OPERATION_NONE;
        mSessionId = formatSessionId(mProduct, mPath, mStorageType);
        mLocalFile = formatLocalFile(mProduct, mPath, mStorageType);

        if (downloadInfo != null) {
            downloadInfo.operation = mOperation.toString();
            downloadInfo.sessionId = mSessionId;
            downloadInfo.path = reflowPath;

            // DB更新（既に存在する場合はレコードを削除）
            DownloadInfosV2.writeLock.lock();
            try {
                downloadInfo.save();
            } catch (SQLiteConstraintException e) {
                downloadInfo.delete();
                Timber.e(e, "Already exists.");
            }  finally {
                DownloadInfosV2.writeLock.unlock();
            }
        }
    }

    /**
     * The session id is recomputed from the current path, product and storage type instead of
     * reading mSessionId.
     */
    void deleteDownloadInfosRecord() {
        // DB情報削除
        String sessionId = formatSessionId(mProduct, mPath, mStorageType);
        DownloadInfosV2 downloadInfo = DownloadUtility.getAccountDownloadInfoWithSessionId(sessionId);

        if (downloadInfo != null) {
            DownloadInfosV2.writeLock.lock();
            try {
                downloadInfo.delete();
            } catch (SQLiteConstraintException e) {
                Timber.e(e, "failed delete.");
            }  finally {
                DownloadInfosV2.writeLock.unlock();
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof DownloadRequest)) {
            return false;
        }

        DownloadRequest request = (DownloadRequest) obj;
        // Two requests with the same session id are equal even if priority, operation or network
        // type differ.
        return mSessionId.equals(request.mSessionId);
    }

    @Override
    public int hashCode() {
        return mSessionId.hashCode();
    }

    /**
     * Compares priority ordinals, so IMMEDIATE sorts before LOW. It returns 0 for any two requests
     * of the same priority, even when they are not equal.
     */
    @Override
    public int compareTo(DownloadRequest other) {
        return this.mPriority.compareTo(other.mPriority);
    }

    /**
     * Null becomes "". Double slashes are collapsed and then one leading slash is removed:
     * "//a//b.jpg" becomes "/a/b.jpg" and then "a/b.jpg", and "/" becomes "".
     */
    private static String formatPath(String path) {
        String formattedPath = path != null ? path.replaceAll("//", "/") : "";

        // 先頭に"/"をつけない
        if (formattedPath.startsWith("/")) {
            formattedPath = formattedPath.length() == 1 ? "" : formattedPath.substring(1);
        }

        return formattedPath;
    }

    /**
     * A product id of list-id length yields the path itself when the ListId is valid, and ""
     * otherwise. For other ids, a thumbnail path on a product with ContentType.NONE is keyed as an
     * AUTHORIZED copy, so its id matches formatRequestUrl's treatment of the same thumbnail.
     */
    static String formatSessionId(Product product, String path, StorageType storageType) {
        if (product.getProductId().length() == ContentUtility.LIST_ID_LENGTH) {
            // 9桁のプロダクトID（リストID）の場合
            ListId listId = new ListId(product.getProductId());
            return listId.isValid() ? path : "";

        } else {
            StringBuilder builder = new StringBuilder(128);
            if (path.startsWith("thumbnail") && product.getContentType() == ContentType.NONE) {
                // コンテンツタイプ未設定のサムネイルはAUTHORIZEDとして扱う
                Product newProduct = new Product(product.getProductId(), ContentType.AUTHORIZED, product.getSegmentNo());
                builder.append(formatSessionId(path, newProduct, storageType));
            } else {
                builder.append(formatSessionId(path, product, storageType));
            }

            return builder.toString();
        }
    }

    /**
     * This overload takes the path first. It returns the remote content directory plus "/" plus
     * the path only when the id has PRODUCT_ID_LENGTH, and "" otherwise. All requests that end up
     * with "" are equal to each other.
     */
    static String formatSessionId(String path, Product product, StorageType storageType) {

        boolean hasNetcreProduct = ContentUtility.hasLegacyProductCache(product, storageType);

        return product.getProductId().length() == ContentUtility.PRODUCT_ID_LENGTH ?
                ContentUtility.getRemoteContentDirRelPath(product, hasNetcreProduct) + "/" + path : "";
    }

    /**
     * Chooses the base URL from the path: the product-info CDN URL for a product-info.json prefix,
     * and the product CDN URL without the legacy flag for content-info matches. The banner path
     * returns the banner URL without appending the path. Other thumbnails, logo.png and the rest
     * use their own bases, and "/" plus the path is appended to each.
     */
    public static String formatRequestUrl(String path, Product product, StorageType storageType) {
        Timber.d("start path: %s, product: %s, storageType: %s", path, product, storageType);
        StringBuilder builder;
        if (path.startsWith("product-info.json")) {
            builder = new StringBuilder(ServerManager.getInstance().getCdnUrlForProductInfo(product));
        } else if (ContentUtility.CONTENT_INFO_PATTERN.matcher(path).matches()) {
            builder = new StringBuilder(ServerManager.getInstance().getCdnUrlForProductId(product, false));
        } else if ("thumbnail/object.jpg".equals(path)) {
            String url = ServerManager.getInstance().getUrlForBannerImage(product);
            Timber.d("end: %s", url);
            return url;
        } else {
            boolean hasNetcreProduct = ContentUtility.hasLegacyProductCache(product, storageType);

            if (path.startsWith("thumbnail")) {
                if (product.getContentType() == ContentType.NONE) {
                    // コンテンツタイプ未設定のサムネイルはAUTHORIZEDとして扱う
                    product = new Product(product.getProductId(), ContentType.AUTHORIZED, product.getSegmentNo());
                }

                builder = new StringBuilder(ServerManager.getInstance().getCdnUrlForProductId(product, hasNetcreProduct));

                // 旧形式のキャッシュがある場合はcover.jpgを取得する
                if (path.startsWith("thumbnail/cover")) {
                    // This check uses the product as it stands after any AUTHORIZED substitution.
                    // When a legacy cache is found, any path starting with "thumbnail/cover" is
                    // requested as "thumbnail/cover.jpg".
                    if (ContentUtility.hasLegacyProductCache(product, storageType)) {
                        path = "thumbnail/cover.jpg";
                    }
                }

            } else if (path.contains("logo.png")) {
                // Matches "logo.png" anywhere in the path, not only as a prefix.
                builder = new StringBuilder(ServerManager.getInstance().getLogoUrlForProduct());
            } else {
                builder = new StringBuilder(ServerManager.getInstance().getCdnUrlForProductId(product, hasNetcreProduct));
            }
        }

        String url = builder.append("/").append(path).toString();
        Timber.d("end: %s", url);
        return url;
    }

    /**
     * A null result here is what marks the request invalid.
     */
    private static MwFile formatLocalFile(Product product, String path, StorageType storageType) {
        return ContentUtility.getCacheFile(product, path, storageType);
    }

    @Override
    @NonNull
    public String toString() {
        // Short form showing only storage type and session id.
        return "[" + getStorageType() + ":" + mSessionId + "]";
    }

    @NonNull
    public String toStringAll() {
        // Dumps every field, including the paused and canceled flags.
        return "DownloadRequest{" +
                "mSessionId='" + mSessionId + '\'' +
                ", mPath='" + mPath + '\'' +
                ", mProduct='" + mProduct + '\'' +
                ", mStorageType=" + mStorageType +
                ", mLocalFile=" + mLocalFile +
                ", mPriority=" + mPriority +
                ", mNetworkType=" + mNetworkType +
                ", mOperation=" + mOperation +
                ", mResumable=" + mResumable +
                ", mQueueType=" + mQueueType +
                ", mNotification=" + mNotification +
                ", mIsCdnDomain=" + mIsCdnDomain +
                ", paused=" + paused +
                ", canceled=" + canceled +
                '}';
    }

    /**
     * ZIPファイルの解凍対象の種類
     */
    public enum ArchiveType {
        /** 共通ファイルのみ解凍 */
        ARCHIVE_COMMON,
        /** SImagesのみ解凍 */
        ARCHIVE_SIMAGES,
        /** Dataのみ解凍 */
        ARCHIVE_DATA,
        /** CKeyのみ解凍 */
        ARCHIVE_CKEY,
        /** ProductInfoのみ解凍 */
        ARCHIVE_PINFO,
        /** ContentInfoのみ解凍 */
        ARCHIVE_CINFO,
        /** SImagesとDataを解凍 */
        ARCHIVE_SIMAGES_DATA,
        /** すべて解凍 */
        ARCHIVE_ALL;

        /**
         * ARCHIVE_ALL answers true to every is method here; ARCHIVE_SIMAGES_DATA answers true to
         * isSImages and isData only.
         */
        public boolean isCommon() {
            switch (this) {
                case ARCHIVE_COMMON:
                case ARCHIVE_ALL:
                    return true;
                default:
                    return false;
            }
        }

        public boolean isSImages() {
            switch (this) {
                case ARCHIVE_ALL:
                case ARCHIVE_SIMAGES:
                case ARCHIVE_SIMAGES_DATA:
                    return true;
                default:
                    return false;
            }
        }

        public boolean isData() {
            switch (this) {
                case ARCHIVE_ALL:
                case ARCHIVE_SIMAGES_DATA:
                case ARCHIVE_DATA:
                    return true;
                default:
                    return false;
            }
        }

        public boolean isCKey() {
            switch (this) {
                case ARCHIVE_ALL:
                case ARCHIVE_CKEY:
                    return true;
                default:
                    return false;
            }
        }

        public boolean isProductInfo() {
            switch (this) {
                case ARCHIVE_ALL:
                case ARCHIVE_PINFO:
                    return true;
                default:
                    return false;
            }
        }

        public boolean isContentInfo() {
            switch (this) {
                case ARCHIVE_ALL:
                case ARCHIVE_CINFO:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * ダウンロード実行可能な通信種別
     */
    public enum NetworkType implements IntValue {
        /** モバイル通信 */
        CELLULAR(0),
        /** WiFi */
        WIFI(1),
        /** モバイル通信/WiFi両方 */
        ALL(2),
        /** WiFi（設定を無視） */
        WIFI_IGNORE_SETTING(128);

        /**
         * Values are not contiguous: WIFI_IGNORE_SETTING is 128, not 3.
         */
        private final int mIntValue;
        private NetworkType(int intValue) {
            mIntValue = intValue;
        }

        /**
         * Lookup from toInt values to constants, used by valueOf(int).
         */
        private static final SparseArray<NetworkType> INT_ENUM_MAP = CollectionUtility.createIntEnumMap(NetworkType.class);

        /**
         * Returns WIFI when Wi-Fi is connected and CELLULAR otherwise; it never returns ALL or
         * WIFI_IGNORE_SETTING.
         */
        public static NetworkType fromCurrentReachability() {
            return Reachability.isWifiConnected() ? WIFI : CELLULAR;
        }

        @Override
        public int toInt() {
            return mIntValue;
        }

        @NonNull
        public static NetworkType valueOf(int intValue) {
            // An int with no matching constant, such as 3, falls back to CELLULAR instead of
            // returning null.
            NetworkType type = INT_ENUM_MAP.get(intValue);
            return type == null ? CELLULAR : type;
        }
    }

    /**
     * Final outcome reported through Callback.onDownloadFinished.
     */
    public enum Result {
        SUCCEEDED,
        FAILED,
        CANCELED
    }
}
