/*
 * Holds the static helpers that find, download, unpack, measure and delete a product's cached
 * files, and keeps CachesV3 rows in line with what is on disk. Path helpers such as getCacheFile
 * and the name builders turn a Product and a relative uri into a file under the product's content
 * directory or its internal covers directory. Download entry points queue those names through
 * DownloadUtility or DownloadManager, and inflateArchive unpacks a finished archive, writes a
 * .done marker holding the content-info version and recounts sizes and pages. CachesV3 writes made
 * here take CachesV3.writeLock or run in DatabaseUtility.transactWithLocks. Products still being
 * registered for download are kept both in a static map and in Configuration, always changed
 * together under sDownloadAddingLock. The remaining helpers check id formats, fetch cover,
 * thumbnail and logo bytes, trim the cache when space runs short, and block on CoaDbTagDb lookups
 * to resolve preview tags and campaign prices.
 */
package jp.ixrivo.app.core.content.content;

import android.content.DialogInterface;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.bookmark.ImplicitBookmarkManager;
import jp.ixrivo.app.common.clipping.ClippingUtility;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.ArchiveUtility;
import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.BaseActivity;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.FileUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.CachesV3;
import jp.ixrivo.app.common.util.database.CachesV3_Table;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.DownloadInfoAccess;
import jp.ixrivo.app.common.util.database.DownloadInfosV2;
import jp.ixrivo.app.common.util.database.DownloadInfosV2.DownloadStatus;
import jp.ixrivo.app.common.util.database.DownloadInfosV2_Table;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwHttpClient;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.common.util.storage.ExternalCacheDir;
import jp.ixrivo.app.common.util.storage.ExternalFilesDir;
import jp.ixrivo.app.common.util.storage.MwFile;
import jp.ixrivo.app.common.util.storage.StorageEventHandler;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.common.util.task.SimpleTaskRequest;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.download.ContentDownloadCallback;
import jp.ixrivo.app.core.content.download.ContentDownloadEventHandler;
import jp.ixrivo.app.core.content.download.DownloadManager;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadQueue.QueueType;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadRequest.ArchiveType;
import jp.ixrivo.app.core.content.download.DownloadRequest.NetworkType;
import jp.ixrivo.app.core.content.download.DownloadRequest.Notification;
import jp.ixrivo.app.core.content.download.DownloadRequest.Operation;
import jp.ixrivo.app.core.content.download.DownloadRequest.Priority;
import jp.ixrivo.app.core.content.download.DownloadSharedPreferences;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.info.ArticleNoInfo;
import jp.ixrivo.app.core.content.info.CmsImprovedContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfoCache;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.content.info.ContentInfoUtility;
import jp.ixrivo.app.core.content.info.IndexInfo;
import jp.ixrivo.app.core.content.info.PageOrderInfo;
import jp.ixrivo.app.core.content.info.SpineInfo;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoIds.Type;
import jp.ixrivo.app.core.content.metadata.MediaType;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.applock.AppLockManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.coadb.CoaDb;
import jp.ixrivo.app.core.identity.coadb.CoaDbTagDb;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbListFormat;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbNameFormatV2;
import jp.ixrivo.app.core.identity.coadb.model.HasPeriod;
import jp.ixrivo.app.core.identity.coadb.model.TagDbPreviewFormat;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.ConfigurationName;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.key.ContentKey;
import jp.ixrivo.app.core.identity.key.KeyManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceManager.EpubType;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.session.SessionManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

import timber.log.Timber;

/**
 * Content関連ファイルへのアクセス機能を提供するクラス
 *
 */
public class ContentUtility {

    /**
     * Receives image or file bytes. Every caller here reports success as true only with non-null
     * data, and sends (null, false) on invalid input or a failed read.
     */
    public interface CacheDataCallback {
        void onGetData(byte[] data, boolean success);
    }

    /**
     * Gets either a decoded bitmap with a null error, or a null bitmap with the error that stopped
     * the lookup. That error can itself be null when no bytes arrived and nothing failed.
     */
    public interface GetLogoCallback {
        void onFinished(Bitmap bitmap, MwException error);
    }

    /**
     * Carries cached bytes or the MwException that explains why there are none. Callers here pass
     * a null error together with successful data.
     */
    public interface GetCacheCallback {
        void onFinished(byte[] data, MwException error);
    }

    /**
     * Receives the result of a HEAD-based update check. Because the request is enqueued, the call
     * may arrive on an OkHttp callback thread rather than on the caller's thread.
     */
    public interface CheckUpdateCallback {
        void onChecked(UpdateCheckResult result);
    }

    @SuppressWarnings("WeakerAccess")
    public enum UpdateCheckResult {
        NOTEXIST,
        UPDATED,
        NOUPDATE,
        ERROR
    }

    /**
     * Result of isExistFileCheck: EXIST for status 200 to 399, NOT_EXIST for 403 or 404, and ERROR
     * for any other code or when there is no response.
     */
    public enum FileCheckResult {
        EXIST,
        NOT_EXIST,
        ERROR
    }

    /**
     * updated is true when a changed or missing cover-dir file was fetched or read from cache, and
     * also when the server reported no update. It is false after an ERROR or a failed download.
     */
    public interface CheckCallback {
        void onChecked(boolean updated);
    }

    /**
     * price is the sales price string of the chosen campaign tag, or null when no tag applies.
     */
    public interface CampaignPriceCallback {
        void onFinished(String price);
    }

    /**
     * tagCode is "3ACF", "3ACE" or null, as chosen by getAvailablePreviewTagCode or its tag-DB
     * fallback.
     */
    public interface PreviewTagCodeCallback {
        void onFinished(String tagCode);
    }

    /**
     * Matches any name that ends in the suffix getCkeyEncSuffix appends, with or without four
     * digits. For example "item/image/0005.jpg.c0001key.enc" and "cover.jpg.ckey.enc" both match,
     * and group CKEY_ENC_SUFFIX_PATTERN_FIRST_GROUP captures ".c".
     */
    public static final Pattern CKEY_ENC_SUFFIX_PATTERN = Pattern.compile("^.*(\\.c)(\\d{4})?key\\.enc$");    // "(\.c)(\d{4})?key\.enc"
    /**
     * Matches content-info database names as built by getContentInfoPath, such as
     * "content-info.cdb" or a name with an optional dot, one character from the bracketed set and
     * up to four digits. downloadArchiveCore skips the .done marker for these files.
     */
    public static final Pattern CONTENT_INFO_PATTERN = Pattern.compile("^.*content-info\\.?[x,p,i,c,U]?\\d{0,4}\\.cdb$");    // "content-info\.?[x,p,i,c,U]?\d{0,4}\.cdb"
    /**
     * Matches the common archive names from getCommonArcName. A match makes inflateArchiveInner
     * create or refresh the CachesV3 row and the download title, and makes downloadArchiveCore
     * judge the file itself instead of a .done marker.
     */
    public static final Pattern COMMON_ARC_PATTERN = Pattern.compile("^.*content-common\\.?[x,p,i,c,U]?\\d{0,4}\\.tar\\.gz$");   // "content-common\.?[x,p,i,c,U]?\d{0,4}\.tar\.gz"
    /**
     * Same names as COMMON_ARC_PATTERN followed by .tmp.
     */
    public static final Pattern COMMON_ARC_TMP_PATTERN = Pattern.compile("^.*content-common\\.?[x,p,i,c,U]?\\d{0,4}\\.tar\\.gz\\.tmp$");  // "content-common\.?[x,p,i,c,U]?\d{0,4}\.tar\.gz\.tmp"
    /**
     * Matches simage archive names from getSimagesArcName, e.g. "content-simages.0001.tar.gz". In
     * downloadArchiveCore a match selects S_IMAGE_PATH_FORMAT when pages must be fetched again.
     */
    public static final Pattern SIMAGE_ARC_PATTERN = Pattern.compile("^.*content-simages\\.?\\d{0,4}\\.tar\\.gz$");  // "content-simages\.?\d{0,4}\.tar\.gz"
    /**
     * Matches any path that ends in product-info.json; downloadArchiveCore checks that file
     * directly with no .done marker.
     */
    public static final Pattern PRODUCT_INFO_PATTERN = Pattern.compile("^.*product-info\\.json$");  // "product-info\.json"
    /**
     * Matches data archives such as "content-data.p0001.tar.gz". Group
     * DATA_ARC_PATTERN_EPUB_TYPE_GROUP captures the single character after the dot or dash. On a
     * match inflateArchiveInner uses the filter that counts key-suffixed entries.
     */
    public static final Pattern DATA_ARC_PATTERN = Pattern.compile("^.*content-data[-.]([0-9a-zA-Z])\\d{0,4}\\.tar\\.gz$");    // "content-data[-.]([0-9a-zA-Z])\d{0,4}\.tar\.gz"
    @SuppressWarnings("WeakerAccess")
    public static final Pattern DATA_REFLOW_PATTERN = Pattern.compile("^.*content-data\\.x\\d{4}\\.epub\\.c\\d{4}key\\.enc$");   // "content-data\.x\d{4}\.epub\.c\d{4}key\.enc"
    /**
     * Matches either data form in one pass. Group DATA_PATTERN_REFLOW_GROUP holds the reflow file
     * name when the reflow form matched, and group DATA_PATTERN_EPUB_TYPE_GROUP holds the type
     * character when the archive form matched. Whichever group did not take part is null.
     */
    public static final Pattern DATA_PATTERN = Pattern.compile("^.*content-data[-.](?:(x\\d{4}\\.epub\\.c\\d{4}key\\.enc)|([0-9a-zA-Z])\\d{0,4}\\.tar\\.gz)$");    // "content-data[-.](?:(x\d{4}\.epub\.c\d{4}key\.enc)|([0-9a-zA-Z])\d{0,4}\.tar\.gz)"
    /**
     * Matches key file paths from getContentKeyPath and getContentKeyName. The capturing groups
     * are (key/), (ontent-) and the text between "key." and ".enc", so group 3 holds the account
     * part: "key/c0001key.abc.enc" yields "abc", and "key/c0001key" leaves group 3 null.
     */
    public static final Pattern CONTENT_KEY_PATH_PATTERN =
            Pattern.compile("^.*(key/)?c(ontent-)?\\d{0,4}key(?:\\.(.+)\\.enc)?$");   // "(key/)?c(ontent-)?\d{0,4}key(?:\.(.+)\.enc)?"
    @SuppressWarnings("WeakerAccess")
    public static final Pattern CONTENT_ACCESS_PATTERN =
            Pattern.compile("^.*content-access(\\.[0-9a-z]\\d{4})?\\.json$");   // "content-access(\.[0-9a-z]\d{4})?\.json"

    /**
     * Group index of the account part in CONTENT_KEY_PATH_PATTERN. The non-capturing group is not
     * counted, which is why the index is 3.
     */
    public static final int CONTENT_KEY_PATH_PATTERN_SUPER_KEY_NAME_GROUP = 3;
    public static final int CKEY_ENC_SUFFIX_PATTERN_FIRST_GROUP = 1;
    public static final int DATA_PATTERN_REFLOW_GROUP = 1;
    public static final int DATA_PATTERN_EPUB_TYPE_GROUP = 2;
    public static final int DATA_ARC_PATTERN_EPUB_TYPE_GROUP = 1;

    /**
     * Content ids of 18 characters: four digits, an underscore, four digits, an underscore and
     * eight digits, e.g. "1234_5678_12345678".
     */
    private static final Pattern CONTENT_ID_PATTERN = Pattern.compile("(\\d{4})_(\\d{4})_(\\d{8})");
    /**
     * Article ids of 29 characters: the content id form followed by an underscore and ten digits,
     * e.g. "1234_5678_12345678_1234567890".
     */
    private static final Pattern ARTICLE_ID_PATTERN = Pattern.compile("(\\d{4})_(\\d{4})_(\\d{8})_(\\d{10})");
    /**
     * List ids of 9 characters: two digits, an underscore and six digits, e.g. "12_345678".
     */
    private static final Pattern LIST_ID_PATTERN = Pattern.compile("(\\d{2})_(\\d{6})");

    /**
     * SQL LIKE patterns: % matches any run of characters and _ matches any single character, so
     * "%content-data_p%.tar.gz" matches "content-data.p0001.tar.gz".
     */
    public static final String DATA_ARC_LIKE_PATTERN = "content-data%";
    public static final String DATA_P_ARC_LIKE_PATTERN = "%content-data_p%.tar.gz";
    public static final String DATA_I_ARC_LIKE_PATTERN = "%content-data_i%.tar.gz";
    /**
     * Format with two strings; getCommonArcName fills it with the content code and
     * ARCHIVE_EXTENSION.
     */
    public static final String CONTENT_COMMON_PATH = "content-common.%s%s";
    private static final String CONTENT_BASE_DIR = "MW-Product";
    private static final String LEGACY_CONTENT_BASE_DIR = "MW-Content";
    public static final String THUMBNAIL_DIR = "thumbnail";
    private static final String EXTRACT_DIR_NAME = "extract";
    public static final String CONTENT_INFO_PATH = "content-info";
    public static final String CONTENT_DATA_NAME_PREFIX = "content-data";
    public static final String COMMON_ARC = "content-common.tar.gz";
    /**
     * Suffix format for encrypted files. getCkeyEncSuffix fills %s with the content code, giving
     * ".c0001key.enc" for code "0001".
     */
    public static final String CKEY_ENC_SUFFIX = ".c%skey.enc";
    public static final String LEGACY_CKEY_ENC_SUFFIX = ".ckey.enc";
    public static final String CONTENT_ARCHIVE_COMMON_PATH = "content-common.%s%s.tar.gz";
    public static final String COVER_IMAGE_LEGACY_STARTS = "thumbnail/cover";
    public static final String COVER_IMAGE_LEGACY_PATH = "thumbnail/cover.jpg";
    private static final String COVER_CLIPPING_IMAGE_PATH = THUMBNAIL_DIR + "/cover.jpg";
    /**
     * Cover name for each content code, used by getCoverImageName, e.g. "thumbnail/cover0001.jpg".
     * Because it starts with thumbnail, getCacheFile places it in the covers directory.
     */
    private static final String COVER_IMAGE_PATH = "thumbnail/cover%s.jpg";
    /**
     * getCacheFile sends any uri that contains this name to <covers dir>/thumbnail/logo.png,
     * whatever else the uri holds.
     */
    public static final String LOGO_FILE_NAME = "logo.png";
    public static final String PRODUCT_INFO = "product-info.json";
    private static final String COVERS_BASE_DIR = "covers";

    public static final String BANNER_IMAGE_PATH = THUMBNAIL_DIR + "/object.jpg";
    public static final String CONTENT_REFLOW_DATA_NAME_PREFIX = "content-data.x";
    public static final String CONTENT_REFLOW_DATA_NAME = "content-data.x%s.epub";
    private static final String ARTICLE_IMAGE_PATH_FORMAT = THUMBNAIL_DIR + "/%s.jpg";
    public static final String S_IMAGE_PATH_FORMAT = "item/simage/%s.jpg";
    /**
     * Encrypted simage path: the first %s is the spine id and the second is the content code, so
     * ("p1", "0001") gives "item/simage/p1.jpg.c0001key.enc".
     */
    public static final String S_IMAGE_ENC_PATH_FORMAT = "item/simage/%s.jpg.c%skey.enc";
    /**
     * Both placeholders take the content code; getReflowDataName passes it twice.
     */
    public static final String CONTENT_REFLOW_DATA_ENC_NAME = "content-data.x%s.epub.c%skey.enc";
    public static final String ARCHIVE_EXTENSION = ".tar.gz";
    /**
     * Marker suffix. <archive>.done holds the content-info version written by createDoneFile, and
     * downloadArchiveCore reads it back to decide whether pages must be fetched again.
     */
    public static final String DONE_EXTENSION = ".done";
    public static final String JSON_EXTENSION = ".json";

    /**
     * Lengths that checkIdLengthForContentId accepts for the two content-id forms.
     */
    @SuppressWarnings("WeakerAccess")
    public static final int CONTENT_ID_LENGTH_FOR_D_BOOK = 16;
    public static final int CONTENT_ID_LENGTH_FOR_D_MAGAZINE = 18;
    /**
     * Product ids of exactly 64 characters take the normal cover and thumbnail paths. Other
     * lengths are treated as content, article, list or 8-character legacy ids.
     */
    public static final int PRODUCT_ID_LENGTH = 64;
    public static final int LIST_ID_LENGTH = 9;
    public static final int TAG_ID_LENGTH = 64;
    public static final int PRODUCT_SEGMENT_ID_LENGTH = 129;
    public static final int ARTICLE_ID_LENGTH = 29;
    /**
     * getLogoFilePath keeps this many leading characters of the structural id after underscores
     * become slashes.
     */
    public static final int LOGO_PATH_LENGTH = 9;

    private static final String JPG_EXTENSION = ".jpg";
    /**
     * First page order. It is also the default lastPageOrder for new rows and for missing or
     * non-positive values.
     */
    private static final int PAGE_ORDER_START = 1;
    /**
     * Free-space target in gigabytes. reduceCache multiplies it by 1024 three times, giving
     * 1073741824 bytes.
     */
    public static final int UNLIMITED_MEM_GB = 1;
    /**
     * Makes archive extraction run one at a time, but only for REMOVABLE storage; see
     * inflateArchive.
     */
    private static final Object sInflateLock = new Object();

    private static final String ORDER_BY_DESC = " DESC";
    private static final String ORDER_BY_ASC = " ASC";
    /**
     * ORDER BY text: oldest access first, with ties broken by productId in descending order.
     */
    static final String ORDER_BY_LAST_ACCESS_DATE_ASC
            = CachesV3_Table.lastAccessDate + ORDER_BY_ASC + ", " + CachesV3_Table.productId + ORDER_BY_DESC;
    /**
     * ORDER BY text: newest access first, with ties broken by productId in ascending order.
     */
    static final String ORDER_BY_LAST_ACCESS_DATE_DESC
            = CachesV3_Table.lastAccessDate + ORDER_BY_DESC + ", " + CachesV3_Table.productId + ORDER_BY_ASC;

    /**
     * Unbounded shared pool for cover, thumbnail and cover-dir refetch work, so those methods
     * return before their callbacks fire.
     */
    private static ExecutorService sGetImageService = Executors.newCachedThreadPool();
    /**
     * Runs the work posted by startReduceCache off the caller's thread.
     */
    private static TaskManager<Void> sReduceCacheTaskMgr = new TaskManager<>("ReduceCacheTask", 10000L);
    /**
     * Runs the work posted by loadAddingDownload and resumeArchiveDownloads.
     */
    private static TaskManager<Void> sResumeArchiveDownloadsTaskMgr = new TaskManager<>("ResumeArchiveDownloads");
    /**
     * Bytes returned as the cover of hidden or restricted products. The field stays null until
     * setHiddenImage is called, and until then those products get a null cover with no error.
     */
    private static byte[] sHiddenImage = null;
    /**
     * Products whose download registration has started but not finished, keyed by unique-key
     * string in insertion order. It mirrors Configuration key DOWNLOAD_ADDING_PRODUCT_IDS and is
     * replaced as a whole in loadAddingDownload.
     */
    private static Map<String, Product> sDownloadAddingProductMap = Collections.synchronizedMap(new LinkedHashMap<String, Product>());
    /**
     * Guards changes to sDownloadAddingProductMap together with the matching Configuration writes,
     * so the map and the stored list change as one step.
     */
    private static final Object sDownloadAddingLock = new Object();

    private ContentUtility() {}

    /**
     * Resolves a uri relative to the product. Clipping products always use the content dir.
     * Otherwise thumbnail uris go to the covers dir, content-info and product-info uris go to
     * <covers>/thumbnail, any uri containing logo.png goes to <covers>/thumbnail/logo.png, and the
     * rest go to the content dir for storageType. The covers dir always comes from internal
     * storage, whatever storageType says. Returns null when the chosen root cannot be resolved.
     */
    public static MwFile getCacheFile(Product product, String uri, StorageType storageType) {
        MwFile rootDir;

        if (product.isClipping()) {
            rootDir = getContentDir(product, storageType);
        } else if (uri.startsWith(THUMBNAIL_DIR)) {
            rootDir = getCoverDirectory(product.getProductId());
        } else if (uri.startsWith(CONTENT_INFO_PATH) || uri.startsWith(PRODUCT_INFO)){
            MwFile coverDirectory = getCoverDirectory(product.getProductId());
            rootDir = (coverDirectory != null ? coverDirectory.getChild(THUMBNAIL_DIR) : null);
        } else if (uri.contains(LOGO_FILE_NAME)) {
            MwFile coverDirectory = getCoverDirectory(product.getProductId());
            rootDir = (coverDirectory != null ? coverDirectory.getChild(THUMBNAIL_DIR) : null);
            // Only the file name is kept, so "a/b/logo.png" and "logo.png" resolve to the same
            // file.
            uri = LOGO_FILE_NAME;
        } else {
            rootDir = getContentDir(product, storageType);
        }

        if (rootDir == null) {
            Timber.d("Failed to get external dir");
            return null;
        }

        return rootDir.getChild(uri);
    }

    /**
     * Prefixes the uri with extract/, e.g. "item/x.jpg" becomes "extract/item/x.jpg". That no
     * longer starts with thumbnail or content-info, so it resolves under the content dir unless it
     * contains logo.png.
     */
    public static MwFile getExtractedCacheFile(Product product, String uri, StorageType storageType) {
        return ContentUtility.getCacheFile(product, EXTRACT_DIR_NAME + File.separator + uri, storageType);
    }

    @Nullable
    public static MwFile getContentDir(@NonNull Product product, @NonNull StorageType storageType) {
        ExternalFilesDir externalFilesDir = StorageUtility.getExternalFilesDir(storageType);
        if (externalFilesDir == null) {
            Timber.d("(%s, %s) -> null (Failed to get storage dir)", product.getProductId(), storageType);
            return null;
        }

        MwFile dir = externalFilesDir.getProductDir(product);
        Timber.v("(%s, %s) -> %s", product.getProductId(), storageType, dir);
        return dir;
    }

    @Nullable
    public static MwFile getAvailableContentDir(@NonNull Product product) {
        String relativePath = getAccountContentKeyPath(product);
        if (relativePath == null) {
            Timber.d("(%s): Failed to get Content-Key path for this account.", product.getProductId());
            return null;
        }

        for (ExternalFilesDir dir : StorageUtility.getExternalFilesDirList(true)) {
            MwFile productDir = dir.getProductDir(product);
            if (productDir.getChild(relativePath).exists()) {
                Timber.d("(%s) -> %s", product.getProductId(), productDir);
                return productDir;
            }
        }

        Timber.d("(%s): Available dir not found.", product.getProductId());
        return null;
    }

    @Deprecated
    public static boolean hasLegacyProductCache(@NonNull Product product) {
        return false;
    }

    @Deprecated
    public static boolean hasLegacyProductCache(@NonNull Product product, StorageType storageType) {
        return false;
    }

    @NonNull
    public static List<MwFile> getAllContentIncludingLegacyDirList(@NonNull Product product) {
        List<ExternalFilesDir> filesDirList = StorageUtility.getExternalFilesDirList(true);
        List<MwFile> contentList = new ArrayList<>(filesDirList.size());
        for (ExternalFilesDir dir : filesDirList) {
            contentList.add(dir.getProductDir(product, true));
        }
        return contentList;
    }

    @Nullable
    public static List<StorageType> getExistingContentCacheStorageList(@NonNull Product product) {
        Timber.v("start (%s)", product);

        List<MwFile> productDirList = getAllContentIncludingLegacyDirList(product);
        List<StorageType> list = new ArrayList<>(productDirList.size());
        for (MwFile dir : productDirList) {
            if (dir.exists()) {
                list.add(dir.getStorageType());
            }
        }

        Timber.v("end -> %s", list);
        return list;
    }

    @NonNull
    public static List<MwFile> getContentRootDirList() {
        return StorageUtility.getExternalFilesDirList(CONTENT_BASE_DIR);
    }

    @SuppressWarnings("WeakerAccess")
    @NonNull
    public static List<MwFile> getLegacyContentRootDirList() {
        return StorageUtility.getExternalFilesDirList(LEGACY_CONTENT_BASE_DIR);
    }

    @NonNull
    public static List<MwFile> getCoversRootDirList() {
        return StorageUtility.getExternalCacheDirList(COVERS_BASE_DIR);
    }

    @Nullable
    private static MwFile getCoverDirectory(String productId) {
        ExternalFilesDir filesDir = ExternalFilesDir.ofInternal();
        return (filesDir != null ? filesDir.getCoversDir(productId) : null);
    }

    @SuppressWarnings("WeakerAccess")
    @Nullable
    static MwFile getCoverRootDirectory() {
        ExternalCacheDir cacheDir = ExternalCacheDir.ofInternal();
        return (cacheDir != null ? cacheDir.getCoversRoot() : null);
    }

    /**
     * Reads only the storageType column. Returns null for clipping products and when there is no
     * CachesV3 row.
     */
    public static StorageType getStorageTypeFromDb(Product product) {
        if (! product.isClipping()) {
            CachesV3 caches = getCaches(product, CachesV3_Table.storageType);
            if (caches != null)
                return caches.getStorageTypeEnum();
        }

        return null;
    }

    @Nullable
    static StorageType getAvailableStorageType(@NonNull Product product) {
        if (product.isClipping()) {
            return ContentUtility.getAvailableStorageType(product, null);
        } else {
            return ContentUtility.getAvailableStorageType(product, getCaches(product, CachesV3_Table.storageType));
        }
    }

    @Nullable
    private static StorageType getAvailableStorageType(@NonNull Product product, @Nullable CachesV3 caches) {
        if (caches != null) {
            StorageType storageType = caches.getStorageTypeEnum();
            if (storageType != null) {
                Timber.v("(%s) -> %s (by DB)", product, storageType);
                return storageType;
            }
        }

        MwFile contentDir = getAvailableContentDir(product);
        if (contentDir != null) {
            StorageType storageType = contentDir.getStorageType();
            Timber.v("(%s) -> %s (by Content-Key)", product, storageType);
            return storageType;
        }

        Timber.v("(%s) -> null (No storageType)", product);
        return null;
    }

    @CheckResult
    @NonNull
    public static StorageType getAvailableOrPreferredStorageType(@NonNull Product product) {
        StorageType storageType = getAvailableStorageType(product);
        if (storageType == null) {
            storageType = StorageUtility.getCacheStorageType();
        }
        return storageType;
    }

    @CheckResult
    @NonNull
    static StorageType getAvailableOrPreferredStorageType(@NonNull Product product, @Nullable CachesV3 caches) {
        StorageType storageType = getAvailableStorageType(product, caches);
        if (storageType == null) {
            storageType = StorageUtility.getCacheStorageType();
        }
        return storageType;
    }

    /**
     * Moves the product's CachesV3 row to the given storage type. Only the column changes; no
     * files are moved here. An SQLException is logged with ErrorNo.NO_0503 and rethrown, and the
     * write lock is released in every case.
     */
    public static void changeStorageType(@NonNull Product product, @NonNull StorageType storageType) {
        Where upd = new Update<>(CachesV3.class)
                .set(CachesV3_Table.storageType.eq(storageType.toInt()))
                .where(CachesV3_Table.productId.eq(product.getProductId()))
                .and(CachesV3_Table.contentType.eq(product.getContentType().toInt()))
                .and(CachesV3_Table.segmentNo.eq(product.getSegmentNo()));
        // The statement is built before locking, so the lock is held only while it runs.
        CachesV3.writeLock.lock();
        long count;
        try {
            count = upd.count();
        } catch (SQLException e) {
            LogGenerate.addErrorLog(
                    PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0503,
                    "2,%s,%s",
                    new Object[] {product.toStringForErrorLogFormat(), e});
            throw e;
        } finally {
            CachesV3.writeLock.unlock();
        }
        Timber.d("(%s, %s) update result = %d", product, storageType, count);
    }

    static void delete(File file) {
        FileUtility.delete(file);
    }

    /**
     * Removes the product's covers directory through FileUtility.directoryRenameToTmp. For
     * non-clipping products it notifies listeners when that succeeds. The cached content-info
     * database entry for the product is always dropped.
     */
    public static void deleteCoverDir(Product product) {
        Timber.d("deleteCoverDir: product=%s", product);
        // Null ids and 8-character ids are rejected before anything is touched.
        if (product.getProductId() == null || product.getProductId().length() == 8) {
            Timber.d("deleteCoverDir() productId is unvalidated.return for failed.");
            return;
        }

        MwFile coverDir = getCoverDirectory(product.getProductId());
        if (FileUtility.directoryRenameToTmp(coverDir)) {
            if (! product.isClipping()) {
                ContentEventHandler.notifyCoverFileDeleted(product);
            }
        }

        ContentInfoUtility.removeCdbWithProductId(product);
    }

    /**
     * Deletes only the .jpg files that sit directly in <covers>/thumbnail. Other files there, such
     * as logo.png or content-info, are left in place.
     */
    static void deleteAllCoverImage(String productId) {
        Timber.d("productId=%s", productId);
        MwFile dir = getCoverDirectory(productId);
        if (dir == null) {
            Timber.w("Failed to get cover dir.");
            return;
        }

        File thumbnailFile = dir.getChild(THUMBNAIL_DIR);

        File[] coverFiles = thumbnailFile.listFiles();
        if (coverFiles == null) {
            Timber.w("Failed to get coverFiles.");
            return;
        }
        for (File coverFile: coverFiles) {
            String fileName = coverFile.getName();
            if (!TextUtils.isEmpty(fileName) && fileName.endsWith(JPG_EXTENSION)) {
                FileUtility.delete(coverFile);
                Timber.d("delete %s", fileName);
            }
        }
    }

    /**
     * Deletes only the cover for the current content code, e.g. thumbnail/cover0001.jpg.
     */
    public static void deleteCoverImage(Product product) {
        Timber.d("product=%s", product);
        MwFile dir = getCoverDirectory(product.getProductId());
        if (dir == null) {
            Timber.w("Failed to get cover dir.");
            return;
        }

        FileUtility.delete(dir.getChild(getCoverImageName(product)));
    }

    // プロダクトのコンテンツディレクトリを全て削除する
    public static boolean deleteContents(final Product product) {
        // Returns true only when each existing directory was renamed away and each parent left
        // empty could be deleted. A missing directory does not count as a failure.
        Timber.d("(%s)", product);
        if (product.getProductId() == null) {
            Timber.w("productId is null.");
            return false;
        }

        // A stored implicit bookmark for this product is dropped first.
        if (ImplicitBookmarkManager.isExistInfo(product)) {
            ImplicitBookmarkManager.removeInfo();
        }

        boolean result = true;
        for (MwFile dir : getAllContentIncludingLegacyDirList(product)) {
            if (dir != null && dir.exists()) {
                Timber.v("Delete: %s", dir);

                // The directory is renamed to a temporary name rather than deleted file by file.
                // The rename result decides both the notification and the return value.
                if (FileUtility.directoryRenameToTmp(dir)) {
                    if (! product.isClipping()) {
                        ContentEventHandler.notifyContentFileDeleted(product, dir.getStorageType());
                    }
                } else {
                    result = false;
                }

                // Once the product dir is gone, its parent is deleted only when nothing else
                // remains in it.
                File parentFile = dir.getParentFile();
                if (parentFile != null) {
                    File[] files = parentFile.listFiles();
                    if ((files == null || files.length <= 0) && !FileUtility.delete(parentFile)) {//空の場合のみ親ディレクトリを削除
                        Timber.w(" parentFile[productId = %s] deletion failure.", product.getProductId());
                        result = false;
                    }
                }
            } else {
                Timber.v("Directory not found: %s", dir);
            }
        }

        return result;
    }

    /**
     * Deletes one cached file and notifies with the storage type of the resolved file. A null id
     * or uri is ignored without any notification.
     */
    public static void deleteFile(Product product, String uri, StorageType storageType) {
        Timber.d("deleteFile(%s, %s, %s)", product, uri, storageType);
        if (product.getProductId() == null || uri == null)
            return;

        MwFile cacheFile = getCacheFile(product, uri, storageType);
        if (cacheFile == null) {
            Timber.d("Failed to get external dir");
            return;
        }

        delete(cacheFile);
        ContentEventHandler.notifyContentFileDeleted(product, uri, cacheFile.getStorageType());
    }

    // コンテンツフォルダ内のアーカイブファイルと、展開済みであれば展開先フォルダを削除する。
    public static void deleteArchive(@NonNull Product product,
                                     @NonNull String archivePath,
                                     @NonNull StorageType storageType) {
        // If the product was extracted, the extract directory is removed as well. When isExtracted
        // throws, the method returns after deleting the archive and sends no notification.
        Timber.d("deleteFile(%s, %s, %s)", product, archivePath, storageType);
        if (product.getProductId() == null || archivePath == null)
            return;

        MwFile cacheFile = getCacheFile(product, archivePath, storageType);
        if (cacheFile == null) {
            Timber.d("Failed to get external dir");
            return;
        }
        delete(cacheFile);

        try {
            if (ContentManager.isExtracted(product, storageType)) {
                MwFile extractDir = getCacheFile(product, "extract", storageType);
                if (extractDir == null) {
                    Timber.d("Failed to get external dir");
                    return;
                }
                delete(extractDir);
            }
        } catch (IOException e) {
            Timber.w(e, "Failed to check if extracted.");
            return;
        }

        ContentEventHandler.notifyContentFileDeleted(product, archivePath, cacheFile.getStorageType());
    }

    /**
     * Renames a file within one storage type. Returns false on null input, on a path that cannot
     * be resolved, or when the rename fails.
     */
    public static boolean moveFile(Product product, String sourceUri, String destUri, StorageType storageType) {
        if (product.getProductId() == null || sourceUri == null || destUri == null) {
            return false;
        }

        MwFile source = getCacheFile(product, sourceUri, storageType);
        MwFile dest = getCacheFile(product, destUri, storageType);

        if (source == null || dest == null) {
            Timber.d("Failed to get external dir. (%s, %s)", source, dest);
            return false;
        }

        return source.renameTo(dest);
    }

    /**
     * ページ単位でダウンロードする
     *
     * @param product プロダクト
     * @param pageNo ページNo
     * @param epubType UA配信用ePubType
     * @param storageType ストレージタイプ
     * @param queueType ダウンロードキュータイプ
     * @param priority ダウンロード優先度
     * @param callback コールバック
     * @return リクエストされたらtrue
     */
    public static boolean downloadPage(Product product, String pageNo, ServiceManager.EpubType epubType, StorageType storageType, DownloadQueue.QueueType queueType, DownloadRequest.Priority priority, DownloadRequest.Callback callback) {

        // The page uri gets the product's key suffix before it is queued: page "0005" as JPEG with
        // code "0001" requests "item/image/0005.jpg.c0001key.enc". The cache check uses the plain
        // uri. Returns false both when the page is already cached and when no uri can be built.
        String uri = getPageUri(pageNo, epubType);

        if (uri == null) {
            Timber.e("Get page-uri failed! page-number : %s", pageNo);
            return false;
        }


        if (! ContentManager.isCached(product, uri, storageType)) {
            DownloadManager.requestDownload(uri + getCkeyEncSuffix(product), product, storageType, queueType, priority, callback);
            return true;
        }

        return false;
    }

    /**
     * ページ番号からuriを生成
     * @param pageNo ページNo
     * @param epubType UA配信用ePubType
     * @return uri
     */
    public static String getPageUri(String pageNo, ServiceManager.EpubType epubType) {
        // JPEG maps to item/image/<page>.jpg and every other type to item/pdf/<page>.pdf. %1s only
        // sets a minimum width of one, so the page string is used whole.
        if (pageNo == null)
            return null;

        if (ServiceManager.EpubType.JPEG.equals(epubType)) {
            return String.format("item/image/%1s.jpg", pageNo);
        } else {
            return String.format("item/pdf/%1s.pdf", pageNo);
        }
    }

    /**
     * Only an existing regular file is checked remotely, with its lastModified sent as
     * If-Modified-Since in RFC 1123 GMT form. A missing file or a path that cannot be resolved
     * reports NOTEXIST at once, and a directory reports ERROR. Both early results are given on the
     * caller's thread.
     */
    public static void checkUpdate(Product product, String file, StorageType storageType, CheckUpdateCallback callback) {
        Timber.d("start (%s, %s, %s, %s)", product, file, storageType, callback);

        MwFile cacheFile = getCacheFile(product, file, storageType);
        if (cacheFile == null) {
            Timber.d("Failed to get external dir");
            callback.onChecked(UpdateCheckResult.NOTEXIST);
            return;
        }
        JsonLastModifiedInfo lastModifiedInfo = new JsonLastModifiedInfo();

        if (cacheFile.exists()) {
            long cacheLastModifiedTime = cacheFile.lastModified();
            lastModifiedInfo.setIfModifiedSince(DateUtility.toRfc1123GmtString(new Date(cacheLastModifiedTime)));
            Timber.d("lastModifiedInfo: %s %s", file, lastModifiedInfo);
            Timber.d("file.exists(): %s", cacheFile.exists());

            if (cacheFile.isDirectory()) {
                callback.onChecked(UpdateCheckResult.ERROR);
                return;
            }
        } else {
            callback.onChecked(UpdateCheckResult.NOTEXIST);
            return;
        }

        checkUpdate(product, file, storageType, callback, lastModifiedInfo);
    }

    /**
     * With no stored Last-Modified information and a non-null callback, the file counts as updated
     * and no request is sent. With a null callback the request is still sent, without conditional
     * headers.
     */
    public static void isUpdatedCheckForFileState(String url, JsonLastModifiedInfo lastModifiedInfo, CheckUpdateCallback callback) {
        Timber.d("isUpdatedCheckForFileState(%s,%s)", url, callback);

        if(lastModifiedInfo == null) {
            Timber.d("isUpdatedCheckForFileState(): lastModifiedInfo == null.");
            if (callback != null) {
                callback.onChecked(UpdateCheckResult.UPDATED);
                return;
            }
        }
        checkUpdate(url, lastModifiedInfo, callback);
    }


    /**
     * Sends a blocking HEAD request, so it must run off the main thread. The body is closed before
     * the code is classified: 200 to 399 gives EXIST, 403 or 404 gives NOT_EXIST, and any other
     * code or an IOException gives ERROR.
     */
    public static FileCheckResult isExistFileCheck(String url) {

        Timber.v("start (%s)", url);
        Response response = null;
        FileCheckResult fileCheckResult;

        // 存在確認のため HEAD でリクエストする。403/404 は存在しないものとして扱う。
        OkHttpClient client = MwHttpClient.getInstance();
        Request request = new MwRequestBuilder().setCacheControl().url(url).head().build();

        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            Timber.d(e, "Failed to request.");
        }

        if (response == null) {
            Timber.d("response = null -> ERROR");
            return FileCheckResult.ERROR;
        }

        int responseCode = response.code();
        HttpUtility.responseBodyClose(response, "isExistFileCheck");

        Timber.d("Response Code = %d", responseCode);

        if (responseCode >= 200 && responseCode < 400) {
            fileCheckResult = FileCheckResult.EXIST;
        } else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND || responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
            fileCheckResult = FileCheckResult.NOT_EXIST;
        } else {
            fileCheckResult = FileCheckResult.ERROR;
        }

        Timber.v("end -> %s", fileCheckResult);
        return fileCheckResult;
    }

    /**
     * Builds the remote URL for the product file with DownloadRequest.formatRequestUrl, then
     * delegates to the URL-based check.
     */
    public static void checkUpdate(Product product, String file, StorageType storageType, CheckUpdateCallback callback, JsonLastModifiedInfo lastModifiedInfo) {
        String updateUrl = DownloadRequest.formatRequestUrl(file, product, storageType);
        Timber.d("checkUpdate(): Update url=%s", updateUrl);
        ContentUtility.checkUpdate(updateUrl, product, file, callback, lastModifiedInfo);
    }

    /**
     * URL-only form: it passes a new Product and an empty file, so the save step in the final
     * overload depends only on the URL and lastModifiedKey.
     */
    public static void checkUpdate(String updateUrl, JsonLastModifiedInfo lastModifiedInfo, CheckUpdateCallback callback) {
        ContentUtility.checkUpdate(updateUrl, new Product(), "", callback, lastModifiedInfo);
    }

    public static void checkUpdate(final String updateUrl, final Product product, final String file,final CheckUpdateCallback callback, final JsonLastModifiedInfo lastModifiedInfo) {
        ContentUtility.checkUpdate(updateUrl, product, file, null, callback, lastModifiedInfo);
    }

    /**
     * Sends an asynchronous HEAD request with each non-null header from lastModifiedInfo. The
     * callback gets NOUPDATE on 304, NOTEXIST on 403 or 404, ERROR on failure or any other
     * unsuccessful code, NOUPDATE when lastModifiedInfo finds the reply's Last-Modified unchanged,
     * and UPDATED otherwise. Each response branch closes the body before calling back.
     */
    public static void checkUpdate(@NonNull final String updateUrl, @NonNull final Product product, @NonNull final String file, @Nullable final String lastModifiedKey,
                            @Nullable final CheckUpdateCallback callback, @Nullable final JsonLastModifiedInfo lastModifiedInfo) {
        Timber.d("checkUpdate():[%s] product=%s, path=%s, lastModifiedInfo=%s", updateUrl, product, file, lastModifiedInfo);

        Request.Builder builder = new MwRequestBuilder().setCacheControl();

        builder.url(updateUrl);

        if (lastModifiedInfo != null) {
            // The Map.Entry is raw, so keys and values are cast to String before they become
            // headers.
            for (Map.Entry entry : lastModifiedInfo.entrySet()) {
                Timber.d("checkUpdate():[%s] request-header [%s]=%s", updateUrl, entry.getKey(), entry.getValue());
                if (entry.getValue() != null) {
                    builder.addHeader((String) entry.getKey(), (String) entry.getValue());
                }
            }
        }

        Request request = builder.head().build();

        MwHttpClient.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Timber.e(e, "checkUpdate():[%s] Failed!", updateUrl);
                if (callback != null)
                    callback.onChecked(UpdateCheckResult.ERROR);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Timber.d("checkUpdate():[%s] response-code=%d", updateUrl, response.code());
                if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    Timber.d("checkUpdate():[%s] Not updated.", updateUrl);
                    HttpUtility.responseBodyClose(response, "checkUpdate");
                    if (callback != null)
                        callback.onChecked(UpdateCheckResult.NOUPDATE);
                    return;
                }

                if (response.code() == HttpURLConnection.HTTP_NOT_FOUND || response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                    Timber.d("onResponse(): Request plan info : Not found");
                    HttpUtility.responseBodyClose(response, "checkUpdate");
                    if (callback != null)
                        callback.onChecked(UpdateCheckResult.NOTEXIST);
                    return;
                }

                if (!response.isSuccessful()) {
                    Timber.e("checkUpdate():[%s] Failed to download.(response code:%d)", updateUrl, response.code());
                    HttpUtility.responseBodyClose(response, "checkUpdate");
                    if (callback != null)
                        callback.onChecked(UpdateCheckResult.ERROR);
                    return;
                }

                if (lastModifiedInfo != null && !lastModifiedInfo.isLastModifiedUpdated(response)) {
                    Timber.d("checkUpdate():[%s] Content was not updated because of Last-Modified.", updateUrl);
                    HttpUtility.responseBodyClose(response, "checkUpdate");
                    if (callback != null)
                        callback.onChecked(UpdateCheckResult.NOUPDATE);
                    return;
                }

                Timber.d("checkUpdate():[%s] Updated.", updateUrl);

                // For URLs containing "latest", the new Last-Modified is always stored under the
                // URL. Otherwise it is stored only when both the product id and file are empty:
                // under lastModifiedKey when one is given, else under the URL.
                if(updateUrl.contains("latest")) {
                    DownloadSharedPreferences.saveLastModifiedInfoAtHead(updateUrl, new JsonLastModifiedInfo(response));
                } else if(!file.equals(getCoverImageName(product)) && !file.startsWith(CONTENT_INFO_PATH)
                        && TextUtils.isEmpty(product.getProductId()) && TextUtils.isEmpty(file)) {
                    // URL指定のみの更新チェックでは Last-Modified 情報を保存する
                    if(TextUtils.isEmpty(lastModifiedKey)) {
                        DownloadSharedPreferences.saveLastModifiedInfoAtHead(updateUrl, new JsonLastModifiedInfo(response));
                    } else {
                        DownloadSharedPreferences.saveLastModifiedInfoAtHead(lastModifiedKey, new JsonLastModifiedInfo(response));
                    }
                }
                HttpUtility.responseBodyClose(response, "checkUpdate");

                if (callback != null)
                    callback.onChecked(UpdateCheckResult.UPDATED);
            }
        });
    }

    /**
     * Picks the LIKE pattern for the data archives the SUB account does not use: the data_i
     * pattern when its epub type is PDF, and the data_p pattern otherwise.
     */
    public static String getUnnecessaryDataArchivePathPattern() {
        ServiceManager.EpubType epubType = ServiceManager.getInstance().getEpubType(AccountType.SUB);
        if (epubType == ServiceManager.EpubType.PDF) {
            return ContentUtility.DATA_I_ARC_LIKE_PATTERN;
        } else {
            return ContentUtility.DATA_P_ARC_LIKE_PATTERN;
        }
    }

    /**
     * ePubタイプ未指定でアーカイブをダウンロードする.
     * @param product プロダクト
     * @param queueType ダウンロードキュータイプ
     * @param networkType ネットワークタイプ
     * @param archiveType アーカイブの種類
     * @param notification 通知情報
     */
    public static void downloadArchive(final Product product,
                                       final QueueType queueType,
                                       final NetworkType networkType,
                                       final ArchiveType archiveType,
                                       final Notification notification) {
        // Passes null storage and epub type so both are resolved later, and forces the download.
        downloadArchive(product, null, null, queueType, networkType, archiveType, true, notification);
    }

    // ノンキャッシュアカウントの場合は何もしない
    public static void downloadArchive(final Product product,
                                       final StorageType storageType,
                                       final EpubType esumTypeParam,
                                       final QueueType queueType,
                                       final NetworkType networkType,
                                       final ArchiveType archiveType,
                                       final boolean isForce,
                                       final Notification notification) {
        // First refreshes the download content code, then checks whether a preview exists, and
        // only then resolves a missing epub type with getUAvailableEpubType and calls
        // downloadArchiveInner. All of this runs inside ProductsManager callbacks, so it may
        // finish after this method returns.
        Timber.v("start (%s, %s, %s, %s, %s, %s, %s, %s)", product, storageType, esumTypeParam, queueType, networkType, archiveType, isForce, notification);
        if (ServiceManager.getInstance().isNonCacheAccount()) {
            Timber.d("Account is nonCacheAccount.");
            return;
        }

        // ダウンロードすることができるProductかチェックする
        ProductsManager.getInstance().updateDlContentCode(product, DownloadRequest.Priority.MIDDLE, () -> {
            product.isAvailablePreview(false, DownloadRequest.Priority.MIDDLE, isAvailablePreview->{
                // A PREVIEW product that has no preview stops here and no download is requested.
                if (!isAvailablePreview && product.getContentType() == ContentType.PREVIEW) {
                    Timber.v("Abort. (Product doesn't have preview type content)");
                    return;    // Abort.
                }
                EpubType esumType = esumTypeParam;
                if (esumType == null) {
                    esumType = DownloadUtility.getUAvailableEpubType(product);
                }
                downloadArchiveInner(product, storageType, esumType, queueType, networkType, archiveType, isForce, notification);
            });
        });
    }

    /**
     * アーカイブダウンロード実務
     */
    @VisibleForTesting
    static void downloadArchiveInner(Product product,
                                     StorageType storageType,
                                     final EpubType esumType,
                                     QueueType queueType,
                                     NetworkType networkType,
                                     ArchiveType archiveType,
                                     boolean isForce,
                                     Notification notification) {

        // ARCHIVE_ALL first removes the product from the ContentManager delete-cache list.
        if (archiveType == ArchiveType.ARCHIVE_ALL) {
            ContentManager.clearDeleteCacheList(new HashSet<>(Collections.singletonList(product)));
        }

        // caches table にレコードがあるかチェック
        if (archiveType.isData()) {
            // For data downloads the CachesV3 row is read and written under one write lock. An
            // existing row has its access date refreshed, and its storage type replaces the
            // storageType argument. A new row uses the argument, or the available or preferred
            // storage, and saving it may push older rows out through reduceCachesToLimit.
            CachesV3.writeLock.lock();
            try {
                CachesV3 caches = getCaches(product);

                if (caches == null) {
                    Timber.v("Create caches table record.");
                    if (storageType == null) {
                        storageType = getAvailableOrPreferredStorageType(product);
                    }
                    caches = createOrUpdateCachesModel(product, storageType);
                    if (caches != null) {
                        caches.save();
                        reduceCachesToLimit();
                    }
                } else {
                    Timber.v("Caches table record exists.");
                    storageType = StorageType.valueOf(caches.storageType);
                    Timber.d("Need to update lastAccessDate in caches table.");
                    caches.lastAccessDate = new Date();
                    caches.save();
                }
            } finally {
                CachesV3.writeLock.unlock();
            }
        } else if (storageType == null) {
            storageType = getAvailableOrPreferredStorageType(product);
        }

        // キーファイルダウンロード
        if (archiveType.isCKey()) {
            // Requests go out in a fixed order: key, product-info, content-info, common, simages,
            // then data. Key and product-info use HIGH priority and the rest MIDDLE.
            ContentKey.getContentKey(product, storageType, queueType, DownloadRequest.Priority.HIGH, networkType, isForce, null);
        }

        // product-info.json ダウンロード
        if (archiveType.isProductInfo()) {
            downloadArchiveCore(PRODUCT_INFO, product, storageType, esumType,
                    queueType, DownloadRequest.Priority.HIGH, networkType, DownloadRequest.Operation.OPERATION_NONE, isForce, false, null);
        }

        // content-info ダウンロード
        if (archiveType.isContentInfo()) {
            downloadArchiveCore(getContentInfoPath(product, esumType), product, storageType, esumType,
                    queueType, DownloadRequest.Priority.MIDDLE, networkType, DownloadRequest.Operation.OPERATION_NONE, isForce, false, null);
        }

        // common ダウンロード(ただしリフロー形式は除く)
        if (archiveType.isCommon() && esumType != EpubType.REFLOW) {
            // Reflow content has no common or simage archive, so both steps are skipped for it.
            downloadArchiveCore(getCommonArcName(product, esumType, storageType), product, storageType, esumType,
                    queueType, DownloadRequest.Priority.MIDDLE, networkType, DownloadRequest.Operation.OPERATION_EXTRACT_AND_UPDB, isForce, false, null);
        }

        // simages ダウンロード(ただしリフロー形式は除く)
        if (archiveType.isSImages() && esumType != EpubType.REFLOW) {
            downloadArchiveCore(getSimagesArcName(product.getContentCode()), product, storageType, esumType,
                    queueType, DownloadRequest.Priority.MIDDLE, networkType, DownloadRequest.Operation.OPERATION_EXTRACT_AND_DELETE_AND_UPDB, isForce, false, null);
        }

        // data ダウンロード
        if (archiveType.isData()) {
            // Reflow data is one encrypted file stored as it is. Other types are extracted, the
            // archive is deleted and records are updated. Only the data request passes isCheckInfo
            // as true and carries the notification.
            Operation operation = (esumType == EpubType.REFLOW)
                    ? DownloadRequest.Operation.OPERATION_NONE : DownloadRequest.Operation.OPERATION_EXTRACT_AND_DELETE_AND_UPDB;
            downloadArchiveCore(getDataArcName(esumType, product.getContentCode()), product, storageType, esumType,
                    queueType, DownloadRequest.Priority.MIDDLE, networkType, operation, isForce, true, notification);
        }
    }

    /**
     * Same as the full overload with no callback.
     */
    public static void downloadArchiveCore(String path, Product product, StorageType storageType, EpubType epubType,
                                            QueueType queueType, Priority priority, NetworkType networkType,
                                            Operation operation, boolean isForce, boolean isCheckInfo, Notification notification) {
        ContentUtility.downloadArchiveCore(path, product, storageType, epubType,
                queueType, priority, networkType,
                operation, isForce, isCheckInfo, notification, null);
    }

    /**
     * Chooses between queuing a download and reporting success. When the marker, or for some names
     * the file itself, already exists as a regular file, nothing is downloaded. For non-reflow
     * data with isCheckInfo, a .done version that differs from content-info makes downloadAllPage
     * fetch pages again. The callback, if any, gets FAILED when the path cannot be resolved and
     * SUCCEEDED when no download is needed.
     */
    @VisibleForTesting
    public static void downloadArchiveCore(String path, Product product, StorageType defStorageType, EpubType esumType,
                                             QueueType queueType, Priority priority, NetworkType networkType,
                                             Operation operation, boolean isForce, boolean isCheckInfo,
                                             Notification notification, DownloadRequest.Callback callback) {
        Timber.v("start (%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s)", path, product, defStorageType, esumType, queueType, priority, networkType, operation, isForce, isCheckInfo, notification, callback);
        boolean isDownload = false;
        // Most archives count as present when <path>.done exists. Reflow data, common archives,
        // content-info and product-info are judged by the file itself. For example
        // "content-data.p0001.tar.gz" checks "content-data.p0001.tar.gz.done".
        String actualPath = esumType != EpubType.REFLOW && ! COMMON_ARC_PATTERN.matcher(path).matches() && ! CONTENT_INFO_PATTERN.matcher(path).matches() && ! PRODUCT_INFO_PATTERN.matcher(path).matches()
                            ? path + DONE_EXTENSION : path;
        MwFile cacheFile = getCacheFile(product, actualPath, defStorageType);
        StorageType currentStorageType = defStorageType;

        if (cacheFile == null) {
            Timber.d("Failed to get external dir");
            if (callback != null) {
                callback.onDownloadFinished(path, currentStorageType, product, DownloadRequest.Result.FAILED);
            }
            return;
        }

        if (cacheFile.exists() && cacheFile.isFile()) {
            Timber.d("File exists: %s", cacheFile);

            // リフロー形式はコンテントデータ一つ
            if (esumType != EpubType.REFLOW && isCheckInfo) {
                boolean isExistNewCdb = ContentInfoManager.isExistContentInfoInCdb(product, currentStorageType);
                ContentInfo info = ContentInfoManager.getContentInfo(product);
                CmsImprovedContentInfo improvedInfo = ContentInfoManager.getCmsImprovedContentInfo(product);
                if (info == null) {
                    Timber.d("Content-info is null.");
                } else {
                    // A .done file that cannot be read, is empty or is not a number counts as
                    // version 0, so any real version differs and pages are fetched again.
                    int doneVersion = 0;

                    try {
                        String line;
                        try (BufferedReader reader = new BufferedReader(new FileReader(cacheFile))) {
                            line = reader.readLine();
                        }

                        if(! TextUtils.isEmpty(line)) {
                            doneVersion = Integer.parseInt(line);
                        } else {
                            Timber.e("Can't get version from .done file!");
                        }
                    } catch (IOException | NumberFormatException e) {
                        Timber.e(e, "Read .done file failed!");
                        doneVersion = 0;
                    }

                    Timber.d("doneVersion=%d, info.mVersion=%d", doneVersion, info.mVersion);
                    if (info.mVersion != doneVersion) {
                        String format = null;
                        // The page format follows the archive: simage archives use item/simage,
                        // PDF uses item/pdf and JPEG uses item/image. For any other type no pages
                        // are fetched.
                        if (SIMAGE_ARC_PATTERN.matcher(path).matches()) {
                            format = S_IMAGE_PATH_FORMAT;
                        } else if (esumType == EpubType.PDF) {
                            format = PDF_PATH_FORMAT;
                        } else if (esumType == EpubType.JPEG) {
                            format = "item/image/%s.jpg";
                        }

                        if (format != null) {
                            // The page count comes from the new CDB's spine list when it exists,
                            // otherwise from mPoLast; 24 spines means page orders 1 to 24 are
                            // checked.
                            int poLast = (isExistNewCdb && improvedInfo != null)
                                    ? improvedInfo.mSpines.size() : info.mPoLast;
                            ContentUtility.downloadAllPage(product, format, poLast, currentStorageType);
                        }
                    }
                }
            }
        } else {
            isDownload = true;
        }

        if (isDownload) {
            DownloadUtility.requestDownload(path, product, defStorageType,
                    queueType, priority, networkType, operation, isForce, notification, callback);
        } else if (callback != null) {
            callback.onDownloadFinished(path, currentStorageType, product, DownloadRequest.Result.SUCCEEDED);
        }
    }


    /**
     * 追加処理中だったダウンロードを別スレッドで読み込み、登録し直す。
     */
    public static void loadAddingDownload() {
        // On the resume task thread, replaces the in-memory map with the stored one, then
        // registers those products again. archiveOwnedDownload skips any product whose download is
        // already registered.
        sResumeArchiveDownloadsTaskMgr.post(new SimpleTaskRequest() {
            @Override
            public void run() {
                synchronized (sDownloadAddingLock) {
                    sDownloadAddingProductMap = Collections.synchronizedMap(Configuration.getProductMap(ConfigurationKey.DOWNLOAD_ADDING_PRODUCT_IDS));
                }

                // ダウンロードキューの復旧
                archiveOwnedDownload(new ArrayList<>(getDownloadAddingProductMap().values()));
            }
        });
    }

    public static Map<String, Product> getDownloadAddingProductMap() {
        return sDownloadAddingProductMap;
    }

    /**
     * Adds the products to the map and stores them in one locked step; an existing key is
     * overwritten.
     */
    static void saveDlAddingProductMap(final List<Product> products) {
        synchronized (sDownloadAddingLock) {
            for (Product product : products) {
                sDownloadAddingProductMap.put(product.getUniqueKey().toString(), product);
            }
            Configuration.saveProductList(ConfigurationKey.DOWNLOAD_ADDING_PRODUCT_IDS, products);
        }
    }

    /**
     * The stored entry is removed only when the key is in memory, so a product that is not in the
     * map is left untouched in Configuration.
     */
    public static void removeDlAddingProductMap(@NonNull final Product product) {
        synchronized (sDownloadAddingLock) {
            String key = product.getUniqueKey().toString();
            if (sDownloadAddingProductMap.containsKey(key)) {
                sDownloadAddingProductMap.remove(key);
                Configuration.removeProductList(ConfigurationKey.DOWNLOAD_ADDING_PRODUCT_IDS, Collections.singletonList(product));
            }
        }
    }

    /**
     * Removes each key and the stored list, whether or not the keys were present.
     */
    public static void removeDlAddingProductMap(final List<Product> products) {
        synchronized (sDownloadAddingLock) {
            for (Product product : products) {
                String key = product.getUniqueKey().toString();
                sDownloadAddingProductMap.remove(key);
            }
            Configuration.removeProductList(ConfigurationKey.DOWNLOAD_ADDING_PRODUCT_IDS, products);
        }
    }

    /**
     * Clears the whole ADDING_DOWNLOAD configuration only when the map was not empty.
     */
    public static void clearDlAddingProduct() {
        synchronized (sDownloadAddingLock) {
            if (! sDownloadAddingProductMap.isEmpty()) {
                sDownloadAddingProductMap.clear();
                Configuration.removeAll(ConfigurationName.ADDING_DOWNLOAD);
            }
        }
    }

    /**
     * Registers full purchased-archive downloads for many products in one database transaction.
     * For each product not yet registered it prepares a caches row and six DownloadInfosV2 rows
     * for key, product-info, content-info, common, simages and data, all on Wi-Fi in the US_FIFO
     * queue with epub type UNKNOWN. After saving, the cache limit is applied and the products
     * leave the adding map.
     */
    @WorkerThread
    static void archiveOwnedDownload(final List<Product> products) {

        final List<CachesV3> saveCachesList = new ArrayList<>();

        final List<DownloadInfosV2> saveDownloadInfoCKeyList = new ArrayList<>();
        final List<DownloadInfosV2> saveDownloadInfoProductInfoList = new ArrayList<>();
        final List<DownloadInfosV2> saveDownloadInfoContentInfoList = new ArrayList<>();
        final List<DownloadInfosV2> saveDownloadInfoCommonList = new ArrayList<>();
        final List<DownloadInfosV2> saveDownloadInfoSImagesList = new ArrayList<>();
        final List<DownloadInfosV2> saveDownloadInfoDataList = new ArrayList<>();

        // 既存caches取得
        final Map<String, CachesV3> cachesMap = getAllCachesMap();

        // 既存ダウンロード情報取得
        final Set<String> registered = DownloadUtility.getDlContentUniqueKeySet();

        final DownloadRequest.NetworkType networkType = DownloadRequest.NetworkType.WIFI;
        final DownloadQueue.QueueType queueType = DownloadQueue.QueueType.US_FIFO;


        // 既存キャッシュ情報がある場合は、それを引き継ぐ
        Timber.v("create saveDbList.");


        // A product whose unique key is already among the registered downloads is skipped
        // completely, including its caches row.
        for (final Product product : products) {
            if (registered.contains(product.getUniqueKey().toString())) {
                Timber.d("Already registered.");
                continue;
            }

            // Changes the caller's Product objects: content type is set to PURCHASED before any
            // name or record is built from them.
            product.setContentType(ContentType.PURCHASED);
            final EpubType esumType = EpubType.UNKNOWN;

            // 既存のcachesがある場合は lastAccessDate を更新する
            CachesV3 caches = cachesMap.get(product.getUniqueKey().toString());

            // An existing row only gets a new access date; its storage type becomes defStorageType
            // for every record of this product.
            StorageType defStorageType = ContentUtility.getAvailableOrPreferredStorageType(product, caches);
            if (caches == null) {
                caches = ContentUtility.createCachesModel(product, defStorageType);
            } else {
                caches.lastAccessDate = new Date();
            }

            saveCachesList.add(caches);
            saveDownloadInfoCKeyList.add(DownloadUtility.getDownloadInfoRecord(
                    ContentKey.getRemoteFragmentKeyXName(product), product,
                    defStorageType, Priority.HIGH, queueType, networkType,
                    DownloadRequest.Operation.OPERATION_NONE, true, null));

            saveDownloadInfoProductInfoList.add(DownloadUtility.getDownloadInfoRecord(
                    PRODUCT_INFO, product,
                    defStorageType, Priority.HIGH, queueType, networkType,
                    DownloadRequest.Operation.OPERATION_NONE, true, null));

            saveDownloadInfoContentInfoList.add(DownloadUtility.getDownloadInfoRecord(
                    getContentInfoPath(product, esumType), product,
                    defStorageType, Priority.MIDDLE, queueType, networkType,
                    DownloadRequest.Operation.OPERATION_NONE, true, null));

            saveDownloadInfoCommonList.add(DownloadUtility.getDownloadInfoRecord(
                    getCommonArcName(product, EpubType.UNKNOWN, defStorageType), product,
                    defStorageType, Priority.MIDDLE, queueType, networkType,
                    DownloadRequest.Operation.OPERATION_EXTRACT_AND_UPDB, true, null));

            saveDownloadInfoSImagesList.add(DownloadUtility.getDownloadInfoRecord(
                    getSimagesArcName(product.getContentCode()), product,
                    defStorageType, Priority.MIDDLE, queueType, networkType,
                    DownloadRequest.Operation.OPERATION_EXTRACT_AND_DELETE_AND_UPDB, true, null));


            // ダウンロード登録
            saveDownloadInfoDataList.add(DownloadUtility.getDownloadInfoRecord(
                    getDataArcName(esumType, product.getContentCode()), product,
                    defStorageType, Priority.MIDDLE, queueType, networkType,
                    DownloadRequest.Operation.OPERATION_EXTRACT_AND_DELETE_AND_UPDB, true,
                    new Notification(ProductsManager.getInstance().getContentName(product))));

        }

        // 追加処理中のプロダクト以外は除外する
        synchronized (sDownloadAddingLock) {
            // The caches rows are cut with reduceCachesList, and each download list is passed to
            // removeDownloadInfoList, using the keys still in the adding map. The lock is held
            // through the transaction, so the map cannot change between filtering and saving.
            final Set<String> runningProductList = getDownloadAddingProductMap().keySet();
            reduceCachesList(saveCachesList, runningProductList);
            DownloadUtility.removeDownloadInfoList(saveDownloadInfoCKeyList, runningProductList);
            DownloadUtility.removeDownloadInfoList(saveDownloadInfoProductInfoList, runningProductList);
            DownloadUtility.removeDownloadInfoList(saveDownloadInfoContentInfoList, runningProductList);
            DownloadUtility.removeDownloadInfoList(saveDownloadInfoCommonList, runningProductList);
            DownloadUtility.removeDownloadInfoList(saveDownloadInfoSImagesList, runningProductList);
            DownloadUtility.removeDownloadInfoList(saveDownloadInfoDataList, runningProductList);

            Timber.v("add record. start transaction.");
            // Writes all rows in one transaction that holds the locks of both tables.
            DatabaseUtility.transactWithLocks(Arrays.asList(CachesV3.class, DownloadInfosV2.class), () -> {
                saveCachesRecord(saveCachesList);
                DownloadUtility.saveDownloadInfoList(saveDownloadInfoCKeyList);
                DownloadUtility.saveDownloadInfoList(saveDownloadInfoProductInfoList);
                DownloadUtility.saveDownloadInfoList(saveDownloadInfoContentInfoList);
                DownloadUtility.saveDownloadInfoList(saveDownloadInfoCommonList);
                DownloadUtility.saveDownloadInfoList(saveDownloadInfoSImagesList);
                DownloadUtility.saveDownloadInfoList(saveDownloadInfoDataList);
            });
            reduceCachesToLimit();
            removeDlAddingProductMap(products);
        }
        Timber.v("end transaction.");
    }

    /**
     * 中断していたアーカイブのダウンロードを再開する
     */
    public static void resumeArchiveDownloads() {
        // Skipped while the app is locked, for non-cache accounts, and when the SUB service type
        // is NONE.
        Timber.d("resumeArchiveDownloads()");

        if (AppLockManager.isAppLock())
            return;

        if (ServiceManager.getInstance().isNonCacheAccount()) {
            Timber.d("non cache user.");
            return;
        }

        if (ServiceManager.getInstance().getServiceType(AccountType.SUB) == ServiceType.NONE)  {
            Timber.d("resumeArchiveDownloads(): Skip resume archive downloads.");
            return;
        }

        sResumeArchiveDownloadsTaskMgr.post(new SimpleTaskRequest() {
            @Override
            public void run() {
                Timber.v("ResumeArchiveDownloadsTask start.");
                // DownloadManager.recoverArchives() runs first; the matching rows are then
                // requested again while DownloadInfosV2 is write-locked.
                DownloadManager.recoverArchives();
                DownloadInfoAccess access;
                DownloadInfosV2.writeLock.lock();
                try {
                    // Selects rows in the background LIFO and user FIFO queues that are in any
                    // unfinished status, on available storage and for the current account, oldest
                    // first, and requests them again as DOWNLOADING.
                    access = new DownloadInfoAccess.Builder()
                            .queueTypeIn(DownloadQueue.QueueType.BG_LIFO, DownloadQueue.QueueType.US_FIFO)
                            .statusIn(DownloadStatus.DOWNLOADING, DownloadStatus.QUEUED,
                                    DownloadStatus.ERROR, DownloadStatus.PAUSED, DownloadStatus.WAIT)
                            .availableStorageType()
                            .currentAccount()
                            .orderByCreateDate(true)    // 古いものからダウンロード再開する
                            .build();

                    List<DownloadInfosV2> resumeList = access.queryList();

                    Timber.d("  query result: %s", resumeList);
                    DownloadUtility.requestDownloadWithDlInfoLocked(resumeList, true, false, DownloadStatus.DOWNLOADING);
                } finally {
                    DownloadInfosV2.writeLock.unlock();
                }
                Timber.v("ResumeArchiveDownloadsTask end.");
            }
        });
    }

    /**
     * 完了していない（未ダウンロードの含む）リクエストのSTORAGE_TYPEをREMOVABLEからINTERNALに変更する
     */
    public static void resetStorageTypeForIncompleteDownloadContents() {
        // Runs in one transaction that locks both tables. It finds products with incomplete
        // downloads on REMOVABLE storage and moves their DownloadInfosV2 and CachesV3 rows to
        // INTERNAL. Rows on other storage are not touched.
        Timber.d("start");

        DatabaseUtility.transactWithLocks(Arrays.asList(CachesV3.class, DownloadInfosV2.class),() -> {
            List<Product> incompleteProducts = DownloadUtility.getIncompleteProductList(StorageType.REMOVABLE);

            if (incompleteProducts.isEmpty()) {
                Timber.v("end (incompleteProductList is empty)");
                return;
            }

            // Builds (productId AND contentType AND segmentNo) for each product and joins these
            // with OR, so two products give (clause 1) OR (clause 2).
            OperatorGroup ops = null;
            for (Product p: incompleteProducts) {
                OperatorGroup op = OperatorGroup.clause()
                        .and(CachesV3_Table.productId.eq(p.getProductId()))
                        .and(CachesV3_Table.contentType.eq(p.getContentTypeInt()))
                        .and(CachesV3_Table.segmentNo.eq(p.getSegmentNo()));
                if (ops == null) {
                    ops = OperatorGroup.clause(op);
                } else {
                    ops.or(op);
                }
            }

            // DBのアップデート
            long dlInfoUpdated = new DownloadInfoAccess.Builder()
                    .set(DownloadInfosV2_Table.storageType.toString(), StorageType.INTERNAL.toInt())
                    .storageTypeIs(StorageType.REMOVABLE)
                    .productIn(incompleteProducts)
                    .update();
            Timber.d("Updated DownloadInfos. count=%d", dlInfoUpdated);

            long cachesUpdated = new Update(CachesV3.class)
                    .set(CachesV3_Table.storageType.eq(StorageType.INTERNAL.toInt()))
                    .where(CachesV3_Table.storageType.is(StorageType.REMOVABLE.toInt()))
                    .and(ops)
                    .count();
            Timber.d("Updated Caches. count=%d", cachesUpdated);
        });

        Timber.d("end");
    }

    /**
     * 現在caches tableに登録されている全てのlastPageOrderを1にする
     */
    public static void resetAllLastPageOrder() {
        // Saves each row on its own while the write lock is held. An empty table returns early,
        // and the finally block still unlocks.
        Timber.d("start");
        CachesV3.writeLock.lock();
        try {
            List<CachesV3> list = new Select().from(CachesV3.class).queryList();

            if (list.isEmpty())
                return;

            for (CachesV3 model: list) {
                model.lastPageOrder = ContentUtility.PAGE_ORDER_START;
                model.save();
            }
        } finally {
            CachesV3.writeLock.unlock();
        }
        Timber.d("end");
    }

    private static final String FORMAT_STR = "%s";
    /**
     * Expands to "item/pdf/%s.pdf", so "0005" becomes "item/pdf/0005.pdf".
     */
    private static final String PDF_PATH_FORMAT = "item/pdf/" + FORMAT_STR + ".pdf";

    /**
     * Walks page orders from 1 to totalPageCount inclusive, turns each into its element id, and
     * queues a LOW-priority background fetch for each page that is not cached yet.
     */
    private static void downloadAllPage(Product product, String uriFormat, int totalPageCount, final StorageType storageType) {
        Timber.d("product=%s, pathFormat=%s, totalPages=%d, storageType=%s", product, uriFormat, totalPageCount, storageType);
        for (int i = PAGE_ORDER_START; i <= totalPageCount; i++) {
            // 未キャッシュの場合のみダウンロードリクエストを生成する
            String uri = String.format(uriFormat, getSpineOrElementId(product, i, storageType, true));

            if (! ContentManager.isCached(product, uri, storageType)) {
                Timber.v("download file path = %s.", uri);
                ContentManager.getCache(product, uri, storageType, DownloadQueue.QueueType.BG_LIFO, DownloadRequest.Priority.LOW, null);
            }
        }
    }

    @Nullable
    public static String getSpineInfo(Product product, int pageOrder) {
        return getSpineOrElementId(product, pageOrder, null, false);
    }

    @Nullable
    private static String getSpineOrElementId(Product product, int pageOrder, StorageType storageType, boolean isFetchElementId) {

        Timber.d("Start getSpineOrElementId:product=%s, pageOrder=%d", product, pageOrder);
        PageOrderInfo pageOrderInfo = ContentInfoManager.getPageOrderInfo(product, pageOrder, false);

        boolean isExistNewCdb = ContentInfoManager.isExistContentInfoInCdb(product, storageType);
        SpineInfo pageInfo = ContentInfoManager.getPageInfo(pageOrder, product);
        String pageNo = null;

        if (isExistNewCdb && pageInfo != null) {
            pageNo = isFetchElementId ? pageInfo.mElementIdex : pageInfo.mSpineIdex;
        } else {
            if (pageOrderInfo != null) {
                pageNo = pageOrderInfo.mPageNo;
            }
        }

        if (TextUtils.isEmpty(pageNo)) {
            Timber.e("Get page-number failed!");
            return null;
        }

        return pageNo;
    }

    /**
     * Mook content has no logo and fails at once. Otherwise the bytes from getLogoImage are
     * decoded. A decoding exception becomes an MwException, and a null bitmap from BitmapFactory
     * is passed on with a null error.
     */
    public static void getLogoImageBitMap(Product product, DownloadRequest.Priority priority, GetLogoCallback callback) {

        if (MetadataManager.isMookContentForViewer(product)) {
            Timber.d("mook product.");
            if (callback != null) {
                callback.onFinished(null, new MwException("mook product."));
            }
            return;
        }

        getLogoImage(product, priority, (data, error) -> {
            if (error == null && data != null) {
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFinished(null, new MwException(e));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onFinished(bitmap, null);
                }
            } else {
                if (callback != null) {
                    callback.onFinished(null, error);
                }
            }
        });
    }

    /**
     * Works on a clone so that updateContentCode does not change the caller's Product. After the
     * content code is refreshed, the logo path is taken from the product info's structural id,
     * refreshed in the covers dir if the server has a newer copy, then read from cache. The
     * callback gets whatever getCache returned, possibly null, with a null error.
     */
    private static void getLogoImage(Product product, DownloadRequest.Priority priority, GetCacheCallback callback) {
        Timber.d("Start (%s)", product);

        StorageType storageType = StorageType.INTERNAL;

        if (TextUtils.isEmpty(product.getProductId())) {
            Timber.e("product is empty!");
            if (callback != null) {
                callback.onFinished(null, new MwException("Failed to product"));
            }
            return;
        }

        final Product nowProduct = product.clone();

        ProductsManager.getInstance().updateContentCode(nowProduct, priority, false, () -> {

            ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(nowProduct);
            if (productInfo == null) {
                Timber.d("product info is null.");
                if (callback != null) {
                    callback.onFinished(null, new MwException("Failed to productInfo"));
                }
                return;
            }

            String logoFilePath = getLogoFilePath(productInfo.getStructuralId());
            if (TextUtils.isEmpty(logoFilePath)) {
                Timber.e("logoFilePath is null.");
                if (callback != null) {
                    callback.onFinished(null, new MwException("Failed to logoFilePath"));
                }
                return;
            }

            ContentUtility.updateIfModifiedInCoverDir(nowProduct, logoFilePath, isUpdated -> {
                byte[] data = ContentManager.getCache(nowProduct, logoFilePath, storageType, priority, null);
                if (callback != null) {
                    callback.onFinished(data, null);
                }
            });
        });
    }

    /**
     * Replaces underscores with slashes, keeps the first LOGO_PATH_LENGTH characters and appends
     * logo.png: "1234_5678_9999" becomes "1234/5678/9999" and then "1234/5678/logo.png". A shorter
     * id gives null.
     */
    private static String getLogoFilePath(String structuralId) {
        if (TextUtils.isEmpty(structuralId)) {
            Timber.e("structuralId is null.");
            return null;
        }

        String str = structuralId.replace("_", "/");

        if (str.length() >= LOGO_PATH_LENGTH) {
            str = str.substring(0, LOGO_PATH_LENGTH) + "/" + LOGO_FILE_NAME;
        } else {
            return null;
        }

        return str;
    }

    /**
     * Builds the product from the id and content code, then fetches its cover on the shared pool.
     */
    public static void getCoverImage(final String idString, final String dlCode, final CacheDataCallback callback) {

        Product product = new Product(idString, dlCode);

        ContentUtility.getCoverImage(product, callback);
    }

    /**
     * A series tag id is first resolved to a prior product id and content code, and the pairing is
     * recorded through MetadataWrapper. Other id types go straight to the cover fetch along with
     * their type.
     */
    public static void getCoverImage(final String idString, final String dlCode, final String idTypeString, final CacheDataCallback callback) {
        Type idType = Type.getType(idTypeString);

        if (idType == Type.SERIES_TAG_ID) {
            ProductsManager.getPriorIdWithTagId(idString, false, new ProductsManager.priorIdWithTagIdCallBack() {
                @Override
                public void onFinished(String productId, String contentCode) {
                    MetadataWrapper.putSeriesLinkedIdForCover(idString, productId);

                    Product product = new Product(productId, contentCode);

                    ContentUtility.getCoverImage(product, callback);
                }
            });
        } else {
            Product product = new Product(idString, dlCode);
            ContentUtility.getCoverImage(product, idType, callback);
        }
    }


    public static void getCoverImage(final Product product, final CacheDataCallback callback) {
        getCoverImage(product, null, callback);
    }

    /**
     * Adapts GetCacheCallback to CacheDataCallback, reporting success as data != null and dropping
     * the error.
     */
    private static void getCoverImage(final Product product, final Type idType, final CacheDataCallback callback) {
        ContentUtility.getCoverImage(product, idType, (callback == null) ? (GetCacheCallback) null
                : (GetCacheCallback) (data, error) -> callback.onGetData(data, (data != null)));
    }

    public static void getCoverImage(final Product product, final GetCacheCallback callback) {
        getCoverImage(product, null, callback);
    }

    /**
     * Runs getCoverImageInner on sGetImageService, so the caller never blocks.
     */
    private static void getCoverImage(final Product product, final Type idType, final GetCacheCallback callback) {
        sGetImageService.execute(() -> getCoverImageInner(product, idType, callback));
    }

    /**
     * After the content code is refreshed, chooses the cover file by the kind of id. Banner ids
     * use thumbnail/object.jpg, articles use thumbnail/<article no>.jpg, 64-character product ids
     * use the cover for the content code, and 8-character ids use the legacy cover. Other ids fail
     * with an MwException. A cache hit is returned at once; otherwise the download callback reads
     * the file from internal storage.
     */
    private static void getCoverImageInner(final Product product, final Type idType, final GetCacheCallback callback) {
        Timber.d("Start (%s, %s)", product, idType);

        StorageType storageType = StorageType.INTERNAL;

        if (TextUtils.isEmpty(product.getProductId())) {
            Timber.e("idString is empty!");
            if (callback != null) {
                callback.onFinished(null, new MwException("idString is empty"));
            }
            return;
        }

        ProductsManager.getInstance().updateContentCode(product, DownloadRequest.Priority.MIDDLE, false, () -> {

            // 非表示・制限対象のプロダクトであれば sHiddenImage を返す
            if (callback != null) {
                // The hidden or restricted check runs only when there is a callback. It needs
                // product info and a MAIN service code, and it is skipped when RichOwnedManagerV2
                // already holds data for the product.
                ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);
                String accountCode = ServiceManager.getInstance().getServiceCode(AccountType.MAIN);
                if (productInfo != null && !TextUtils.isEmpty(accountCode) && !RichOwnedManagerV2.getInstance().hasData(product)) {
                    if (ProductsManager.getInstance().isHiddenProduct(product, !ServiceManager.getInstance().isAppTypeMagazine(), accountCode)
                            || ProductsManager.isRestricted(productInfo, product.getContentCode(), accountCode)) {
                        callback.onFinished(sHiddenImage, null);
                        return;
                    }
                }
            }

            byte[] data;
            final Priority fPriority = DownloadRequest.Priority.IMMEDIATE;
            String fileName = null;

            if (idType == Type.BANNER_ID) {
                fileName = BANNER_IMAGE_PATH;
            } else if (product.isArticle()) {
                // The index id is preferred; otherwise the article number is parsed from the
                // article id.
                String articleNo = !TextUtils.isEmpty(product.getIndexId()) ? product.getIndexId() : new ArticleId(product.getArticleId()).getArticleNo();
                fileName = String.format(ARTICLE_IMAGE_PATH_FORMAT, articleNo);
            } else if (product.getProductId().length() == ContentUtility.PRODUCT_ID_LENGTH) {
                fileName = getCoverImageName(product);
            } else if (product.getProductId().length() == 8){
                data = ContentManager.getCache(product, COVER_IMAGE_LEGACY_PATH, storageType, fPriority, null);
                Timber.d("getCoverImageInner: FgetCache(): data=%s", data);
                // The plain legacy cover is tried first. When it is not cached, the name with the
                // .ckey.enc suffix is requested instead.
                if (data != null && callback != null) {
                    callback.onFinished(data, null);
                    return;
                }
                fileName = COVER_IMAGE_LEGACY_PATH + LEGACY_CKEY_ENC_SUFFIX;
            } else {
                Timber.e("idString is invalid! idString:%s", product);
                if (callback != null) {
                    callback.onFinished(null, new MwException("idString is invalid: " + product));
                }
                return;
            }

            final ContentDownloadCallback downloadCallback = new ContentDownloadCallback() {
                @Override
                public void onDownloadFinished(String uri, StorageType storageType1, Product finProduct, DownloadRequest.Result result, MwException error) {
                    byte[] data1 = null;
                    MwException error1 = error;
                    if (result == DownloadRequest.Result.SUCCEEDED) {
                        data1 = ContentManager.getCache(finProduct, uri, StorageType.INTERNAL, fPriority, null);
                        if (data1 != null) {
                            error1 = null;
                        } else {
                            error1 = new MwException("Failed to read cache");
                        }
                        Timber.d("getCoverImageInner#onDonwload: getCache(): data=%s", data1);
                    }
                    if (callback != null) {
                        callback.onFinished(data1, error1);
                    }
                }
            };
            // When getCache returns null, only downloadCallback can deliver a result.
            data = ContentManager.getCache(product, fileName, storageType, fPriority, downloadCallback);
            if (data != null) {
                if (callback != null) {
                    callback.onFinished(data, null);
                }
            }
        });
    }

    /**
     * スモール画像を取得する
     * @param spineIDex スパインID
     * @param productId プロダクトID
     * @param dlCode セグメントNo
     * @param callback コールバック
     */
    public static void getSimage(final String spineIDex, final String productId, final String dlCode, final CacheDataCallback callback) {
        // An empty spine id fails at once. The path is the encrypted simage name, or the plain one
        // for clippings. A cache hit is reported on the caller's thread. Otherwise, once the
        // download callback fires, the content key is fetched first and the file is read through
        // getStorageCache; a missing key or missing data reports false.
        Timber.v("spineIDex=%s, productId=%s, segmentNo=%s", spineIDex, productId, dlCode);

        if (TextUtils.isEmpty(spineIDex)) {
            if (callback != null) {
                callback.onGetData(null, false);
            }
            return;
        }

        Product product = new Product(productId, dlCode);
        StorageType storageType = ContentUtility.getAvailableOrPreferredStorageType(product);
        String fileName = getSimagePath(product, spineIDex);

        byte[] cache = ContentManager.getCacheForViewer(product, fileName, storageType, new ContentDownloadCallback() {
            @Override
            public void onDownloadFinished(String uri, StorageType storageType, Product product, DownloadRequest.Result result, MwException error) {
                KeyManager.getContentKey(product, storageType, (key, ke) -> {
                    if (key != null && ke == null) {
                        byte[] data = ContentManager.getStorageCache(product, uri, storageType);

                        if (callback != null) {
                            callback.onGetData(data, (data != null));
                        }
                    } else {
                        if (callback != null) {
                            callback.onGetData(null, false);
                        }
                    }
                });
            }
        });

        if (cache != null && callback != null) {
            callback.onGetData(cache, true);
        }
    }

    /**
     * Queues the simage archive at URGENT priority on any network, to be extracted with the
     * archive deleted afterwards. It is not forced, so an existing marker means no request is
     * made.
     */
    public static void downloadSimageArchive(Product product) {
        StorageType storageType = ContentUtility.getAvailableOrPreferredStorageType(product);
        EpubType esumType = DownloadUtility.getAvailableEpubType(product);

        downloadArchiveCore(getSimagesArcName(product.getContentCode()), product, storageType, esumType,
                QueueType.BG_LIFO, Priority.URGENT, NetworkType.ALL, Operation.OPERATION_EXTRACT_AND_DELETE_AND_UPDB,
                false, false, null);
    }

    /**
     * Sets the bytes that getCoverImageInner returns for hidden or restricted products.
     */
    public static void setHiddenImage(byte[] hiddenImage) {
        ContentUtility.sHiddenImage = hiddenImage;
    }

    /**
     * Runs getThumbnailImageInner on the shared pool.
     */
    public static void getThumbnailImage(final Product product, final String pageNo, final StorageType storageType, final CacheDataCallback callback) {
        sGetImageService.execute(new Runnable() {
            @Override
            public void run() {
                getThumbnailImageInner(product, pageNo, storageType, callback);
            }
        });
    }

    /**
     * Serves only 64-character product ids and non-empty page numbers; both failures report (null,
     * false). The file is item/simage/<pageNo>.jpg. A cache hit is reported on the calling thread,
     * and a download result through callback1.
     */
    public static void getThumbnailImageInner(final Product product, final String pageNo, final StorageType storageType, final CacheDataCallback callback) {
        Timber.d("Start: product=%s, pageNo=%s, storageType=%s", product, pageNo, storageType);
        if (product.getProductId() == null || product.getProductId().length() != ContentUtility.PRODUCT_ID_LENGTH) {
            Timber.e("productId is invalid! product:%s", product);
            if (callback != null) {
                callback.onGetData(null, false);
            }
            return;
        }

        byte[] data;

        DownloadRequest.Callback callback1 = new DownloadRequest.Callback() {
            @Override
            public void onDownloadFinished(String uri, StorageType storageType, Product product, DownloadRequest.Result result) {
                byte[] data = null;
                boolean success = false;
                if (result == DownloadRequest.Result.SUCCEEDED) {
                    data = ContentManager.getCache(product, uri, storageType, null);
                    Timber.d("getThumbnailImageInner#onDownloadFinised: getCache(): data=%s", data);
                    success = data != null;
                }
                if (callback != null) {
                    callback.onGetData(data, success);
                }
            }
        };

        if (!StringUtility.isNullOrEmpty(pageNo)) {
            data = ContentManager.getCache(product, String.format(S_IMAGE_PATH_FORMAT, pageNo), storageType, callback1);
            Timber.d("pageNo=%s, getCache(): data=%s", pageNo, data);
        } else {
            Timber.e("pageNo is invalid! pageNo:%s", pageNo);
            if (callback != null) {
                callback.onGetData(null, false);
            }
            return;
        }

        if (data != null) {
            if (callback != null) {
                callback.onGetData(data, true);
            }
        }
    }

    /**
     * uriがthumbnailディレクトリ以下かどうか
     * @param uri 判定するuri
     * @return thumbnailディレクトリ以下であればtrue
     */
    public static boolean isThumbnailDirectory(String uri) {
        // Same test getCacheFile uses to send a non-clipping uri to the covers directory instead
        // of the content directory.
        return uri.startsWith(THUMBNAIL_DIR)
                || uri.startsWith(CONTENT_INFO_PATH)
                || uri.startsWith(PRODUCT_INFO)
                || uri.contains(LOGO_FILE_NAME);
    }

    /**
     * Caches Tableにレコードが存在すればそのモデルを更新して返す。レコードがなければ新規に作成して返す。
     * @param product プロダクト情報
     * @param storageType 保存されたStorageType
     * @return 更新もしくは新規に作成されたCachesV3 Table model. 属性値が設定されただけで、table に record が insert されたわけではない。
     */
    public static CachesV3 createOrUpdateCachesModel(@NonNull Product product, @NonNull StorageType storageType) {
        // Callers that need the read and the save to happen as one step hold CachesV3.writeLock
        // around this call and the save, as downloadArchiveInner and inflateArchiveInner do.
        CachesV3 caches = ContentUtility.getCaches(product);

        if (caches == null) {
            caches = ContentUtility.createCachesModel(product, storageType);
        } else {
            ContentUtility.updateCachesModel(caches, product, storageType);
        }

        return caches;
    }

    /**
     * caches table に対象のデータレコードを保存する
     */
    public static void saveCachesRecord(List<CachesV3> recordList) {

        // Skips null entries and logs a failing save, so the rest of the list is still saved.
        for (CachesV3 caches: recordList) {
            if (caches != null) {
                try{
                    caches.save();
                } catch(Exception e) {
                    Timber.e(e, "save error.");
                }
            }
        }
    }

    /**
     * caches table に保存する対象のリストから、指定したキーに含まれないものを削除する。
     * @param cachesList キャッシュに登録されているcaches
     * @param ignoreProductIdList 残すプロダクトのユニークキー
     */
    private static void reduceCachesList(@NonNull List<CachesV3> cachesList, @NonNull Set<String> ignoreProductIdList) {

        // Rebuilds each row's unique key from productId, contentType and segmentNo and drops rows
        // whose key is not in the set. The list is changed in place.
        Iterator<CachesV3> entries = cachesList.iterator();

        while (entries.hasNext()) {
            CachesV3 caches = entries.next();
            Product product = new Product(caches.productId, caches.contentType, caches.segmentNo);
            if (! ignoreProductIdList.contains(product.getUniqueKey().toString())) {
                entries.remove();
            }
        }
    }

    /**
     * Cachesの数を制限数におさめる。
     */
    public static void reduceCachesToLimit() {
        // A limit of zero or less means no limit. Rows are read newest access first, ties by
        // productId ascending, and every row past the limit is deleted through
        // ContentManager.deleteCaches. With a limit of 3 and 5 rows, the two least recently used
        // are deleted.
        final int limitNum = ContentManager.getMaxNumOfCache();
        if (limitNum <= 0) {
            return;
        }

        final List<CachesV3> cachesList;

        // Only the read lock is held for the query; deletion happens after it is released.
        try(AutoCloseableLock lock = DatabaseUtility.readLock(CachesV3.class)) {
            cachesList = new Select().from(CachesV3.class)
                    .orderBy(CachesV3_Table.lastAccessDate, false)
                    .orderBy(CachesV3_Table.productId, true).queryList();
        }

        final int numOfCaches = (cachesList == null ? 0 : cachesList.size());

        if (numOfCaches <= limitNum) {
            return;
        }

        final List<Product> removeProductIdList = new ArrayList<>();
        final List<CachesV3> elements = cachesList.subList(limitNum, numOfCaches);

        for (CachesV3 caches: elements) {
            removeProductIdList.add(new Product(caches.productId, caches.contentType, caches.segmentNo));
        }


        Timber.d("Delete older caches. count = %d", removeProductIdList.size());

        ContentManager.deleteCaches(removeProductIdList);
    }

    /**
     * Caches Table のレコードモデルを作成する。作成したレコードモデルを返す。
     * @param product プロダクト情報
     * @param storageType StorageType
     * @return 新しく作成されたCachesV3 Table record。まだ table に record が insert されたわけではない。
     */
    public static CachesV3 createCachesModel(@NonNull Product product, @NonNull StorageType storageType) {

        // Starts at page order 1 with the current time as last access, then fills the content-info
        // fields through updateCachesModel. Nothing is written to the table.
        Timber.d("createCachesRecord(%s): create record.", product);
        CachesV3 caches = new CachesV3();

        caches.productId = product.getProductId();
        caches.contentType = product.getContentType().toInt();
        caches.segmentNo = product.getSegmentNo();
        caches.lastPageOrder = ContentUtility.PAGE_ORDER_START;
        caches.storageType = storageType.toInt();
        caches.lastAccessDate = new Date();
        updateCachesModel(caches, product, storageType);

        return caches;
    }

    /**
     * 渡されたCachesV3 レコードの属性値を設定する。レコードの save はしない。
     * @param caches 属性値を設定したいCachesV3レコード
     * @param product プロダクト情報
     * @param storageType StorageType
     * @return 属性値が設定されたCachesV3レコード。
     */
    public static CachesV3 updateCachesModel(@NonNull CachesV3 caches, @NonNull Product product, @NonNull StorageType storageType) {
        // Without content-info only isSub changes. With it, non-reflow content takes totalPage
        // from the CDB spine count or mPoLast, and downloaded page counts are capped at that
        // total: total 20 with dlPagePdf 25 becomes 20. Version 3 is stored as "03". A date that
        // fails to parse leaves the previous start or stop time.
        final boolean isExistContentInfoInCdb = ContentInfoManager.isExistContentInfoInCdb(product, storageType);
        final CmsImprovedContentInfo improvedContentInfo = ContentInfoManager.getCmsImprovedContentInfo(product);
        final ContentInfo info = ContentInfoManager.getContentInfo(product);

        if (info != null) {
            if (! TextUtils.equals(info.mEpubType, EpubType.REFLOW.getValue())) {
                caches.totalPage = (isExistContentInfoInCdb && improvedContentInfo != null)
                        ? improvedContentInfo.mSpines.size() : info.mPoLast;
                if (caches.dlPageJpeg > caches.totalPage) {
                    caches.dlPageJpeg = caches.totalPage;
                }
                if (caches.dlPagePdf > caches.totalPage) {
                    caches.dlPagePdf = caches.totalPage;
                }
            }

            caches.contentVersion = String.format(Locale.US, "%1$02d", info.mVersion);
            try {
                caches.startTime = DateUtility.fromString(info.mStart_date, "yyyy-MM-dd'T'HH:mm:ssZ");
            } catch (ParseException e) {
                Timber.e(e, "Failed to parse mStart_date to date.");
            }
            try {
                caches.stopTime = DateUtility.fromString(info.mEnd_date, "yyyy-MM-dd'T'HH:mm:ssZ");
            } catch (ParseException e) {
                Timber.d(e, "Failed to parse mEnd_date to date.");
            }

            caches.name = ProductsManager.getInstance().getContentName(product);
        }

        caches.isSub = ProductsManager.isSubCheckProductInfo(product);

        return caches;
    }

    /**
     * 指定のプロダクトの caches record を取り出す。
     * @param product プロダクト情報
     * @param properties 取出したいプロパティを指定する。指定しない場合は全てのプロパティを取り出す
     * @return caches record
     */
    public static CachesV3 getCaches(@NonNull Product product, @NonNull IProperty...properties) {
        // With no properties all columns are selected; otherwise only the listed fields are filled
        // and the rest keep their defaults. Returns null when no row matches productId,
        // contentType and segmentNo.
        Timber.d("start");

        CachesV3.readLock.lock();
        CachesV3 caches;
        try {
            caches = new Select(properties).from(CachesV3.class)
                    .where(CachesV3_Table.productId.eq(product.getProductId()))
                    .and(CachesV3_Table.contentType.eq(product.getContentType().toInt()))
                    .and(CachesV3_Table.segmentNo.eq(product.getSegmentNo()))
                    .querySingle();
        } finally {
            CachesV3.readLock.unlock();
        }
        Timber.d("end -> %s", caches);

        return caches;
    }

    // 全 caches をユニークキーをキーとする Map で返す
    @NonNull
    public static Map<String, CachesV3> getAllCachesMap() {
        // Keys are unique-key strings rebuilt from each row, so archiveOwnedDownload can find a
        // row from a Product's getUniqueKey().toString(). If two rows give the same key, the later
        // one wins.
        List<CachesV3> allCachesList;

        Map<String, CachesV3> allCachesMap = new HashMap<>();

        CachesV3.readLock.lock();
        try {
            allCachesList = new Select().from(CachesV3.class).queryList();
        } finally {
            CachesV3.readLock.unlock();
        }

        for (CachesV3 caches: allCachesList) {
            allCachesMap.put(new Product(caches.productId, caches.contentType, caches.segmentNo).getUniqueKey().toString(), caches);
        }

        Timber.v("size = %s", allCachesList.size());

        return allCachesMap;
    }

    @WorkerThread
    public static List<CachesV3> getAllCacheListByStorage(@NonNull StorageType storageType, @NonNull IProperty...properties) {

        List<CachesV3> list;
        CachesV3.readLock.lock();
        try {
            list = new Select(properties).from(CachesV3.class)
                    .where(CachesV3_Table.storageType.eq(storageType.toInt()))
                    .queryList();
        } finally {
            CachesV3.readLock.unlock();
        }

        Timber.d("(%s) -> size=%s", storageType, list.size());
        return list;
    }

    @WorkerThread
    public static long getAllCacheSize(@NonNull StorageType storageType) {
        long size;
        CachesV3.readLock.lock();
        try {
            size = SQLite.select(Method.sum(CachesV3_Table.cacheSizePdf))
                    .from(CachesV3.class)
                    .where(CachesV3_Table.storageType.eq(storageType.toInt()))
                    .count();
        } finally {
            CachesV3.readLock.unlock();
        }

        Timber.d("(%s) -> %d", storageType, size);
        return size;
    }

    /**
     * PDF reads dlStatusPdf and every other type reads dlStatusJpeg. A missing row counts as not
     * downloaded.
     */
    public static boolean getDlStatus(Product product, EpubType esumType) {
        boolean dlStatus = false;
        CachesV3 caches = new Select().from(CachesV3.class)
                .where(CachesV3_Table.productId.eq(product.getProductId()))
                .and(CachesV3_Table.contentType.eq(product.getContentType().toInt()))
                .and(CachesV3_Table.segmentNo.eq(product.getSegmentNo()))
                .querySingle();

        if (caches != null) {
            dlStatus = (esumType == EpubType.PDF)
                    ? caches.dlStatusPdf == 1 : caches.dlStatusJpeg == 1;
        }

        Timber.d("getDlStatus(%s, %s) -> %s", product, esumType, dlStatus);
        return dlStatus;
    }

    /**
     * Returns rows where either status flag is 1.
     */
    public static List<CachesV3> getDlDoneList(IProperty...properties) {
        Timber.d("start getDlDoneList(%s)", Arrays.toString(properties));

        List<CachesV3> list = new Select(properties)
                .from(CachesV3.class)
                .where(CachesV3_Table.dlStatusPdf.eq(1))
                .or(CachesV3_Table.dlStatusJpeg.eq(1))
                .queryList();

        Timber.d("end getDlDoneList() -> size=%d", (list != null ? list.size() : -1));
        return list;
    }

    /**
     * Returns 1 for a missing row and for any stored value of 0 or less. contentInfo is not used.
     */
    public static int getLastPageOrder(Product product, ContentInfo contentInfo) {
        int lastPageOrder;

        CachesV3.writeLock.lock();
        try {
            CachesV3 caches = new Select().from(CachesV3.class)
                    .where(CachesV3_Table.productId.eq(product.getProductId()))
                    .and(CachesV3_Table.contentType.eq(product.getContentType().toInt()))
                    .and(CachesV3_Table.segmentNo.eq(product.getSegmentNo()))
                    .querySingle();

            lastPageOrder = (caches != null) ? caches.lastPageOrder : ContentUtility.PAGE_ORDER_START;
        } finally {
            CachesV3.writeLock.unlock();
        }
        Timber.d("getLastPageOrder(%s) -> %d", product, lastPageOrder);

        return lastPageOrder > 0 ? lastPageOrder : ContentUtility.PAGE_ORDER_START;
    }

    /**
     * Logs and rethrows an SQLException in the same way as changeStorageType.
     */
    public static void setLastPageOrder(Product product, int pageOrder) {
        Timber.d("setLastPageOrder(%s, %d)", product, pageOrder);
        Where upd = new Update<>(CachesV3.class)
                .set(CachesV3_Table.lastPageOrder.eq(pageOrder))
                .where(CachesV3_Table.productId.eq(product.getProductId()))
                .and(CachesV3_Table.contentType.eq(product.getContentType().toInt()))
                .and(CachesV3_Table.segmentNo.eq(product.getSegmentNo()));
        CachesV3.writeLock.lock();
        try {
            upd.query();
        } catch (SQLException e) {
            LogGenerate.addErrorLog(
                    PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0503,
                    "2,%s,%s",
                    new Object[] {product.toStringForErrorLogFormat(), e});
            throw e;
        } finally {
            CachesV3.writeLock.unlock();
        }
    }

    /**
     * Extractions onto REMOVABLE storage run one at a time through sInflateLock; other storage
     * types may extract at the same time.
     */
    public static void inflateArchive(@NonNull Product product,
                                      @NonNull String filename,
                                      @NonNull StorageType storageType,
                                      @NonNull Operation operation) throws IOException {
        if (storageType == StorageType.REMOVABLE) {
            // リムーバブルストレージでは展開処理を直列化する
            synchronized (sInflateLock) {
                ContentUtility.inflateArchiveInner(product, filename, storageType, operation);
            }
        } else {
           ContentUtility.inflateArchiveInner(product, filename, storageType, operation);
        }
    }

    /**
     * Extracts .tar.gz files in place. For operations that update records, it refreshes CachesV3,
     * creating the row for a common archive, and recounts sizes. It then writes the .done marker
     * and marks the download DONE. An IOException is logged, marks the download ERROR and is
     * rethrown. When the operation deletes, the archive file is removed in both cases.
     */
    private static void inflateArchiveInner(@NonNull Product product,
                             @NonNull String filename,
                             @NonNull StorageType storageType,
                             @NonNull Operation operation) throws IOException {
        // フィルタ処理設定
        Timber.d("inflateArchive(%s, %s, %s, %s)", product, filename, storageType, operation);
        final int[] pages = {0};
        final long[] cacheSize = {0};
        ArchiveUtility.Filter filter;
        if (DATA_ARC_PATTERN.matcher(filename).matches()) {
            filter = new ArchiveUtility.Filter() {
                @Override
                public void pre(TarArchiveEntry entry) {
                    // 暗号化されたファイルの数とサイズを数える
                    Matcher keyMatcher = ContentUtility.CKEY_ENC_SUFFIX_PATTERN.matcher(entry.getName());
                    if (keyMatcher.matches()) {
                        pages[0]++;
                        cacheSize[0] += entry.getSize();
                    }
                }
            };
        } else {
            filter = new ArchiveUtility.Filter() {
                @Override
                public void pre(TarArchiveEntry entry) {
                    cacheSize[0] += entry.getSize();
                }
            };
        }

        try {
            // Other names, such as the reflow data file, are not extracted but still get a .done
            // marker and the DONE status.
            if (filename.endsWith(ARCHIVE_EXTENSION)) {
                MwFile archiveFile = getCacheFile(product, filename, storageType);
                ArchiveUtility.uncompressTgz(archiveFile, filter);
            }

            if (operation.isUpdate()) {
                if (COMMON_ARC_PATTERN.matcher(filename).matches()) {
                    // caches table recordがない場合はここで生成される
                    CachesV3.writeLock.lock();
                    try {
                        CachesV3 caches = ContentUtility.createOrUpdateCachesModel(product, storageType);
                        if (caches != null) {
                            caches.save();
                            reduceCachesToLimit();
                        }
                    } finally {
                        CachesV3.writeLock.unlock();
                    }
                }

                // Runs for each updating operation, so page counts and done flags follow each
                // extracted archive.
                updateCacheSizeAndNum(product);
            }

            // The download title is refreshed after any common archive, whatever the operation.
            if (COMMON_ARC_PATTERN.matcher(filename).matches()) {
                DownloadUtility.updateDownloadInfoTitle(product);
            }

            createDoneFile(product, filename, storageType);
            DownloadUtility.updateAfterArchiveProgress(DownloadStatus.DONE, product, filename, storageType);
        } catch (IOException e) {
            LogGenerate.addErrorLog(
                    PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0502,
                    "2,%s,%s,%s,%s", new Object[] {product.toStringForErrorLogFormat(), filename, storageType, e});
            DownloadUtility.updateAfterArchiveProgress(DownloadStatus.ERROR, product, filename, storageType);
            throw e;
        } finally {
            if (operation.isDelete()) {
                deleteFile(product, filename, storageType);
            }
        }

        Timber.d("inflateArchive(%s, %s, %s, %s) done.", product, filename, storageType, operation);
    }

    private static void createDoneFile(Product product, String actualArchiveUri, StorageType storageType) {
        createDoneFile(product, actualArchiveUri, storageType, true);
    }

    /**
     * Writes the content-info version as text, e.g. version 7 writes "7", which
     * downloadArchiveCore later parses. With overwrite false an existing marker is kept. Without
     * content-info no marker is written, and an IOException is only logged.
     */
    private static void createDoneFile(Product product, String actualArchiveUri, StorageType storageType, boolean overwrite) {
        File doneFile = getCacheFile(product, actualArchiveUri + DONE_EXTENSION, storageType);
        if (doneFile == null) {
            Timber.d("Failed to get external dir");
            return;
        }
        if (!overwrite && doneFile.exists()) {
            Timber.d("createDoneFile(%s, %s, %s): Already exists.", product, actualArchiveUri, overwrite);
            return;
        }

        Timber.d("start createDoneFile(%s, %s, %s)", product, actualArchiveUri, overwrite);
        try {
            ContentInfo info = ContentInfoManager.getContentInfo(product);
            if (info != null) {
                FileUtility.delete(doneFile);
                doneFile.createNewFile();
                PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(doneFile)));
                out.print(info.mVersion);
                out.close();
                Timber.d("end createDoneFile(%s, %s, %s): Created.", product, actualArchiveUri, overwrite);
            } else {
                Timber.e("createDoneFile(): common.tar.gz is not found!");
            }
        } catch (IOException e) {
            Timber.e(e, "Create %s.done failed!", actualArchiveUri);
        }
    }

    /**
     * Removes <archive>.done if it exists; a missing marker is only logged.
     */
    private static void deleteDoneFile(Product product, String actualArchiveUri, StorageType storageType) {
        File doneFile = getCacheFile(product, actualArchiveUri + DONE_EXTENSION, storageType);
        if (doneFile != null && doneFile.exists()) {
            FileUtility.delete(doneFile);
            Timber.d("deleteDoneFile(%s, %s, %s): deleted.", product, actualArchiveUri, storageType);
        }
        else {
            Timber.d("deleteDoneFile(%s, %s, %s): Not exist.", product, actualArchiveUri, storageType);
        }
    }

    public static void updateCacheSizeAndNum(Product product) {
        updateCacheSizeAndNum(product, true);
    }

    /**
     * Builds the remote directory from the product id converted by StringUtility. Legacy paths add
     * the content type digit and, in the operation environment, an OPS segment, so type 1 gives
     * "<dir>/OPS/RS4A/1". The current layout is "<dir>/RS4A".
     */
    public static String getRemoteContentDirRelPath(Product product, boolean isFetchLegacyDir) {
        String contentCodeDirName = StringUtility.covertHexStringToObfuscatedPath(product.getProductId());

        String relativePath;
        if (isFetchLegacyDir) {
            int contentTypeInt = product.getContentType().toInt();
            if (ServiceManager.getInstance().isOperation()) {
                // 本番環境
                relativePath = String.format(Locale.US, "%s/OPS/RS4A/%01d", contentCodeDirName, contentTypeInt);
            } else {
                relativePath = String.format(Locale.US, "%s/RS4A/%01d", contentCodeDirName, contentTypeInt);
            }
        } else {
            relativePath = String.format(Locale.US, "%s/RS4A", contentCodeDirName);
        }

        Timber.v("end:: product: %s, isLegacy: %s -> %s", product, isFetchLegacyDir, relativePath);
        return relativePath;
    }

    /**
     * Scans the files before taking the write lock, so the lock covers only reloading, updating
     * and saving the row. createDone decides whether .done markers are rewritten and save dates
     * refreshed. When a download-complete flag newly becomes 1, the top screen is told to update.
     */
    public static void updateCacheSizeAndNum(final Product product, final boolean createDone) {
        Timber.d("start (%s, %s)", product, createDone);

        // Without a CachesV3 row there is no storage type, and the product is left alone.
        final StorageType storageType = getStorageTypeFromDb(product);
        if (storageType == null) {
            Timber.d("(%s): The record does not exist.", product);
            return;
        }

        final CacheSizeNumInfo cacheSizeNumInfo = getCacheSizeAndNum(product, storageType);
        if (cacheSizeNumInfo == null) {
            Timber.d("Failed to get external dir");
            return;
        }

        boolean changedDownloadProgress = false;

        CachesV3.writeLock.lock();
        try {
            CachesV3 caches = getCaches(product);
            if (caches == null) {
                Timber.d("(%s): The record does not exist.", product);
                return;
            }

            changedDownloadProgress = updateCacheSizeAndNumLocked(caches, cacheSizeNumInfo, createDone);
            caches.save();
        } finally {
            CachesV3.writeLock.unlock();
        }

        if (changedDownloadProgress) {
            Timber.d("Top Update(DownloadContent) Notification");
            MetadataWrapper.checkIsUpdateInfoToTop(false, false, false,false,false,true);
        }

        Timber.d("end (%s)", product.getProductId());
    }

    /**
     * Measures the total size of the content dir. In the listener it records whether a file
     * starting with content-data.x sits at the top level, and how many files lie directly in
     * item/pdf and item/image.
     */
    private static CacheSizeNumInfo getCacheSizeAndNum(Product product, StorageType storageType) {
        Timber.v("start (%s, %s)", product, storageType);

        final CacheSizeNumInfo result = new CacheSizeNumInfo();
        MwFile root = getContentDir(product, storageType);

        if (root == null) {
            Timber.d("Failed to get external dir");
            return null;
        }

        // Relative paths are cut after the root's length: for root "/s/p", "/s/p/item/pdf" becomes
        // "/item/pdf" and the root itself becomes "".
        final int fileLenOfContentDir = root.getPath().length();

        result.cacheSize = FileUtility.getDirSize(root, new FileUtility.OnListListener() {
            @Override
            public void onList(File directory, List<File> dirs, List<File> files) {
                try {
                    String relPathFromContentDir = directory.getPath().substring(fileLenOfContentDir);
                    // 念のため Exception を catch
                    switch (relPathFromContentDir) {
                        case "/":
                        case "":
                            for (File file : files) {
                                if (file.getName().startsWith(ContentUtility.CONTENT_REFLOW_DATA_NAME_PREFIX)) {
                                    result.hasReflowData = true;
                                }
                            }
                            break;
                        case "/item/pdf":
                            result.numPdf = files.size();
                            break;
                        case "/item/image":
                            result.numJpeg = files.size();
                            break;
                    }
                } catch (Exception e) {
                    Timber.d(e, "getDirSize->accept: Error.");
                }
            }
        });

        Timber.v("end");
        return result;
    }

    /**
     * Writes the measured size into cacheSizePdf and sets the other size columns to zero. Reflow
     * data marks both types done with page counts of -1. Otherwise each type is done when
     * totalPage is positive and its file count reaches it. With totalPage 20, 20 PDFs give
     * dlPagePdf 20, flag 1 and a kept .done marker, while 12 PDFs give dlPagePdf 12, flag 0 and a
     * deleted marker. Returns true only when a flag newly became 1.
     */
    private static boolean updateCacheSizeAndNumLocked(@NonNull CachesV3 caches, @NonNull CacheSizeNumInfo cacheSizeNumInfo, boolean createDone) {
        boolean changedDownloadProgress = false;
        Product product = new Product(caches.productId, caches.contentType, caches.segmentNo);
        StorageType storageType = StorageType.valueOf(caches.storageType);

        caches.cacheSizePdf = cacheSizeNumInfo.cacheSize;
        caches.cacheSizeJpeg = 0;
        caches.cacheSizeCommon = 0;
        caches.cacheSizeSimage = 0;
        caches.cacheSizeOthers = 0;
        if (createDone) {
            caches.lastSaveDateJpeg = caches.lastSaveDatePdf = new Date();
        }

        // Once dlStatusPdf is 1, the reflow branch changes nothing more.
        if (cacheSizeNumInfo.hasReflowData) {
            if (caches.dlStatusPdf != 1) {
                caches.dlStatusPdf = caches.dlStatusJpeg = 1;    // pdf と jpeg のダウンロード済み状態はアーカイブで一括管理される。
                caches.dlPagePdf = caches.dlPageJpeg = caches.totalPage = -1;    // ページ単位で管理されないコンテントのため
                changedDownloadProgress = true;
            }
        } else {
            if (caches.totalPage > 0 && cacheSizeNumInfo.numPdf >= caches.totalPage) {
                caches.dlPagePdf = caches.totalPage;
                if (caches.dlStatusPdf != 1) {
                    caches.dlStatusPdf = 1;
                    changedDownloadProgress = true;
                }
                createDoneFile(product, getDataArcName(EpubType.PDF, product.getContentCode()), storageType, createDone);
            } else {
                caches.dlPagePdf = cacheSizeNumInfo.numPdf;
                caches.dlStatusPdf = 0;
                deleteDoneFile(product, getDataArcName(EpubType.PDF, product.getContentCode()), storageType);
            }

            if (caches.totalPage > 0 && cacheSizeNumInfo.numJpeg >= caches.totalPage) {
                caches.dlPageJpeg = caches.totalPage;
                if (caches.dlStatusJpeg != 1) {
                    caches.dlStatusJpeg = 1;
                    changedDownloadProgress = true;
                }
                createDoneFile(product, getDataArcName(EpubType.JPEG, product.getContentCode()), storageType, createDone);
            } else {
                caches.dlPageJpeg = cacheSizeNumInfo.numJpeg;
                caches.dlStatusJpeg = 0;
                deleteDoneFile(product, getDataArcName(EpubType.JPEG, product.getContentCode()), storageType);
            }
        }

        Timber.d("Caches updated -> %s", caches);
        return changedDownloadProgress;
    }

    // キャッシュファイルの存在時の状態に合わせて、Cachesを更新する。
    public static void updateCacheSizeAndNumAll(StorageType storageType) {

        // Scans each product directory on the storage first, outside any lock. It then applies the
        // results to freshly loaded rows in one transaction, without rewriting .done markers or
        // save dates. Rows with no scan result, such as those whose directory cannot be resolved,
        // are left unchanged.
        Timber.d("start (%s)", storageType);

        List<CachesV3> allCachesForSizeList = getAllCacheListByStorage(storageType,
                CachesV3_Table.productId,
                CachesV3_Table.contentType,
                CachesV3_Table.segmentNo);

        // Keyed by the unique-key object rather than its string, so lookups depend on that type's
        // equality.
        final Map<Object, CacheSizeNumInfo> cacheSizeAndNumMap = new HashMap<>(allCachesForSizeList.size());

        for (CachesV3 caches: allCachesForSizeList) {
            Product product = new Product(caches.productId, caches.contentType, caches.segmentNo);

            CacheSizeNumInfo cacheSizeNumInfo = getCacheSizeAndNum(product, storageType);
            if (cacheSizeNumInfo == null) {
                continue;
            }

            cacheSizeAndNumMap.put(product.getUniqueKey(), cacheSizeNumInfo);
        }

        final List<CachesV3> allCachesList = getAllCacheListByStorage(storageType);

        Timber.d("begin transaction. (size=%d)", allCachesList.size());

        DatabaseUtility.transactWithLocks(Collections.singletonList(CachesV3.class), () -> {
            for (CachesV3 caches : allCachesList) {
                CacheSizeNumInfo cacheSizeNumInfo = cacheSizeAndNumMap
                        .get(new Product(caches.productId, caches.contentType, caches.segmentNo).getUniqueKey());

                if (cacheSizeNumInfo == null) {
                    continue;
                }

                updateCacheSizeAndNumLocked(caches, cacheSizeNumInfo, false);
                caches.save();
            }
        });

        Timber.d("end transaction.");
        Timber.d("end");
    }

    public static void updateIfModifiedInCoverDir(final Product product, final String file) {
        updateIfModifiedInCoverDir(product, file, null);
    }

    /**
     * Checks the internal-storage file against the server. When it changed or is missing locally,
     * any old copy is renamed away and a new copy is fetched on the shared pool. A content-info
     * fetch also drops the cached CDB entry, and a thumbnail download asks the top screen to
     * refresh. cb gets true for a successful fetch or a cache hit, true for NOUPDATE, and false
     * for ERROR.
     */
    public static void updateIfModifiedInCoverDir(final Product product, final String file, final CheckCallback cb) {
        Timber.d("Start (%s, %s)", product, file);

        final StorageType storageType = StorageType.INTERNAL;

        ContentUtility.checkUpdate(product, file, storageType, new CheckUpdateCallback() {
            @Override
            public void onChecked(final UpdateCheckResult result) {

                Timber.d("updateIfModifiedInCoverDir result: %s", result);
                if (result.equals(UpdateCheckResult.UPDATED) || result.equals(UpdateCheckResult.NOTEXIST)) {
                    // 未取得の場合も含める
                    MwFile cacheFile = getCacheFile(product, file, storageType);

                    Timber.d("updateIfModifiedInCoverDir cacheFile: %s", cacheFile);
                    if (cacheFile != null && cacheFile.exists()) {
                        if (FileUtility.directoryRenameToTmp(cacheFile)) {
                            if (! product.isClipping()) {
                                ContentEventHandler.notifyContentFileDeleted(product, cacheFile.getStorageType());
                            }
                        }
                    }

                    sGetImageService.execute(() -> {
                        byte[] data = ContentManager.getCache(product, file, storageType, DownloadRequest.Priority.IMMEDIATE,
                                new DownloadRequest.Callback() {
                                    @Override
                                    public void onDownloadFinished(String savePath, StorageType s, Product p, DownloadRequest.Result r) {
                                        Timber.d("updateIfModifiedInCoverDir onDownloadFinished path: %s, storageType: %s, product: %s, result: %s",
                                                savePath, s, p, r);
                                        if (savePath.startsWith(CONTENT_INFO_PATH)) {
                                            ContentInfoUtility.removeCdbWithProductId(product);
                                        }

                                        if (cb != null) {
                                            cb.onChecked(r == DownloadRequest.Result.SUCCEEDED);
                                        }

                                        if (savePath.startsWith(THUMBNAIL_DIR)) {
                                            MetadataWrapper.checkIsUpdateInfoToTop(true, false, true,  true, true, true);
                                        }
                                    }
                                });

                        // キャッシュから取得できた場合
                        if (data != null) {
                            if (file.startsWith(CONTENT_INFO_PATH)) {
                                ContentInfoUtility.removeCdbWithProductId(product);
                            }

                            if (cb != null) {
                                cb.onChecked(true);
                            }
                        }
                    });

                } else {
                    if (cb != null) {
                        cb.onChecked(result == UpdateCheckResult.NOUPDATE);
                    }
                }
            }
        });
    }

    // 全プロダクトの content-info cdb を取得し、完了を待つ
    public static void downloadContentInfoCdb(List<Product> list) {

        // Blocks the calling thread until each product's CDB is either already cached or has had
        // its download callback fire, whatever the result. An empty list returns at once, and an
        // interrupt is logged and ends the wait early.
        final CountDownLatch latch = new CountDownLatch(list.size());
        for (final Product product: list) {
            String path = ContentInfoManager.availableCdbInfoFileName(product);
            byte[] data = ContentManager.getCache(product, path, StorageType.INTERNAL, DownloadRequest.Priority.MIDDLE,
                    new DownloadRequest.Callback() {
                        @Override
                        public void onDownloadFinished(String savePath, StorageType s, Product p, DownloadRequest.Result r) {
                            Timber.d("updateIfModifiedInCoverDir onDownloadFinished path: %s, storageType: %s, product: %s, result: %s",
                                    savePath, s, p, r);
                            latch.countDown();
                        }
                    });

            // キャッシュから取得できた場合
            if (data != null) {
                latch.countDown();
            }
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            Timber.e(e, "Exception.");
        }
    }

    // IDの長さに応じて形式をチェックする
    public static boolean checkIdPattern(String id) {

        // Chooses the regex by length: 16 or 18 characters use the content id form, 29 the article
        // form and 9 the list form. A 64-character id passes on length alone, and any other length
        // is false. For example "12_345678" passes and "12-345678" fails.
        if (id == null) {
            return false;
        }

        Matcher matcher;

        if (checkIdLengthForContentId(id)) {
            matcher = CONTENT_ID_PATTERN.matcher(id);
        } else if (id.length() == ARTICLE_ID_LENGTH) {
            matcher = ARTICLE_ID_PATTERN.matcher(id);
        } else if (id.length() == LIST_ID_LENGTH) {
            matcher = LIST_ID_PATTERN.matcher(id);
        } else {
            return (id.length() == ContentUtility.PRODUCT_ID_LENGTH);
        }

        return matcher.matches();
    }

    /**
     * Tag ids have the same 64-character length as product ids, so length alone cannot tell them
     * apart.
     */
    public static boolean checkIdLengthForListIdOrTagId(String id) {
        return id != null &&
                (id.length() == LIST_ID_LENGTH || id.length() == TAG_ID_LENGTH);
    }

    public static boolean checkIdLengthForProductId(String id) {
        return id != null && id.length() == ContentUtility.PRODUCT_ID_LENGTH;
    }

    public static boolean checkIdLengthForContentId(String id) {
        return id != null
                && (id.length() == CONTENT_ID_LENGTH_FOR_D_MAGAZINE
                || id.length() == CONTENT_ID_LENGTH_FOR_D_BOOK);
    }

    /**
     * Skips when the SUB account has no id, unless the service is DEMO, and for book apps. For PF
     * accounts a configured MEM_LIMIT in megabytes is shifted left 20 bits, so 2048 becomes
     * 2147483648 bytes; -1 means no limit. reduceCache runs while ContentManager.LOCK is held.
     */
    public static void startReduceCache(final StorageType storageType) {

        ServiceType serviceType = ServiceManager.getInstance().getServiceType(AccountType.SUB);
        String accountId = SessionManager.getInstance().getAccountId(AccountType.SUB);

        if (serviceType != ServiceType.DEMO && TextUtils.isEmpty(accountId)) {
            Timber.d("startReduceCache() : Illegal Account-ID : Regard as logout (or before login), so do nothing.");
            return;
        }

        if (ServiceManager.getInstance().isAppTypeBook()) {
            Timber.d("do nothing for dbook app.");
            return;
        }

        sReduceCacheTaskMgr.post(new SimpleTaskRequest() {
            @Override
            public void run() {

                String serviceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);
                boolean isPFaccount = ServiceManager.getInstance().isPFaccount(serviceId);
                long memLimit = -1L;
                if(isPFaccount) {
                    Integer intObj = (Integer) Configuration.get(ConfigurationKey.MEM_LIMIT);
                    if(intObj != null) {
                        memLimit = intObj.intValue();
                        memLimit = memLimit << 20;    // MByte -> Byte
                    }
                }

                synchronized (ContentManager.LOCK) {
                    reduceCache(storageType, memLimit, isPFaccount);
                }
            }

        });
    }

    /**
     * memLimitが設定されていて、PFアカウントの場合チェックを行う
     */
    @WorkerThread
    public static void reduceCache(StorageType storageType, long memLimit, boolean isPFaccount) {
        // Works out how many bytes to free, then deletes the least recently used caches. For a PF
        // account over its limit, the excess is the target and any product may go. Otherwise, with
        // automatic deletion on, the target is 1 GiB minus free space, so 700 MiB free gives 324
        // MiB. Only subscription products may go, unless a PF account without a limit has less
        // than 1 GiB free. A negative free-space reading stops at once.
        Timber.d("start (%s, %d)", storageType, memLimit);

        long appUsedSize = StorageUtility.getAppUsedSize(storageType);
        long usableSpace = StorageUtility.getUsableSpace(storageType);

        if (usableSpace < 0) {
            Timber.d("reduceCache(): get usableSpace failure.");
            return;
        }

        boolean isLimitMem = false;
        boolean isBookDeletable = false;
        long sizeToBeReduced = 0;

        if(isPFaccount) {
            if(memLimit <= 0) {
                // 最低1GB の空き容量を確保する
                if (UNLIMITED_MEM_GB * 1024L * 1024L * 1024L > usableSpace) {
                    Timber.d("reduceCache(): usable space is less.");
                    isBookDeletable = true;
                }
            } else if (appUsedSize > memLimit) {
                // アプリ使用量の上限を超えているので削減が必要
                Timber.d("reduceCache(): app use limit over.");
                sizeToBeReduced = appUsedSize - memLimit;
                isLimitMem = true;
                isBookDeletable = true;

                Timber.d("reduceCache(): sizeToBeReduced = (%d - %d) = %d", appUsedSize, memLimit, sizeToBeReduced);
            }
        }

        // 記録デバイス容量チェック
        if(! isLimitMem) {
            final boolean isAutoMemoryDelete = DownloadUtility.isAutoMemoryDeleteSetting();
            Timber.d("reduceCache(): is auto memory delete = %s", isAutoMemoryDelete);
            if (isAutoMemoryDelete) {
                // 空き容量が1GBになるまで削減する
                sizeToBeReduced = UNLIMITED_MEM_GB * 1024L * 1024L * 1024L - usableSpace;
                Timber.d("reduceCache(): sizeToBeReduced = (%d - %d) = %d", UNLIMITED_MEM_GB * 1024L * 1024L * 1024L, usableSpace, sizeToBeReduced);
            }
        }

        // When nothing needs freeing, only the used-size listeners are notified.
        if (sizeToBeReduced <= 0) {
            StorageEventHandler.notifyAppUsedSizeChanged(storageType, appUsedSize);
            Timber.d("end");
            return;
        }

        Timber.d("start reducing cache.");
        boolean changedDownloadProgress = false;

        List<Product> removeProductIdList = new ArrayList<>();
        List<String> removeFilePathList = new ArrayList<>();
        Product pageRemoveProduct = new Product();

        IProperty[] properties = { CachesV3_Table.productId,
                CachesV3_Table.contentType,
                CachesV3_Table.segmentNo,
                CachesV3_Table.cacheSizePdf,
        };

        // Rows on this storage, oldest access first with ties by productId descending, filled only
        // with the columns needed here.
        List<CachesV3> cachesList = new Select(properties).from(CachesV3.class)
                .where(CachesV3_Table.storageType.eq(storageType.toInt()))
                .orderBy(CachesV3_Table.lastAccessDate, true)
                .orderBy(CachesV3_Table.productId, false).queryList();    // 日時、ProductId 順（古い順）でリスト作成

        String activeDownloadId = ContentManager.getActiveViewerProductId();

        for (CachesV3 caches: cachesList) {
            String productId = caches.productId;
            final Product actualProduct = new Product(productId, caches.contentType, caches.segmentNo);

            // The product open in the viewer is never deleted.
            if ((activeDownloadId != null) && activeDownloadId.equals(productId)) {
                continue;
            }

            // 書籍削除が許可されていない場合はサブスクリプション対象のみ削除する
            boolean isSub = ProductsManager.isSub(actualProduct);
            if (! isBookDeletable && ! isSub) {
                Timber.d("reduceCache(): skip delete book.");
                continue;
            }

            long cacheSize = caches.cacheSizePdf;
            // Whole products are removed while the remaining target is larger than their recorded
            // size: a 300 MB target and a 200 MB product removes it and leaves 100 MB. The first
            // product at least as large as what remains is trimmed file by file instead, and the
            // loop stops there.
            if (sizeToBeReduced > cacheSize) {    // 縮小対象が現在位置の product よりも大きい時
                removeProductIdList.add(actualProduct);
                sizeToBeReduced -= cacheSize;
            } else {
                List<FileAttribute> attrList = new ArrayList<>();
                MwFile root = getCacheFile(actualProduct, "item/pdf", storageType);
                attrList.addAll(getFileAttributeList(root));

                root = getCacheFile(actualProduct, "item/image", storageType);
                attrList.addAll(getFileAttributeList(root));

                Collections.sort(attrList, new Comparator<FileAttribute>() {
                    @Override
                    public int compare(FileAttribute lhs, FileAttribute rhs) {
                        long t = lhs.lastAccessTime - rhs.lastAccessTime;

                        if (t < 0) {
                            return -1;
                        } else if (t == 0){
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });

                // Files are taken oldest first until the remaining target drops below zero, so a
                // little more than needed is freed. When every file was taken, including when
                // there were none, the whole product is removed instead of its pages.
                for (FileAttribute attr : attrList) {
                    removeFilePathList.add(attr.path);
                    sizeToBeReduced -= attr.size;
                    if (sizeToBeReduced < 0) {
                        break;
                    }
                }

                if (removeFilePathList.size() >= attrList.size()) {
                    removeProductIdList.add(actualProduct);
                    removeFilePathList.clear();
                } else if (! removeFilePathList.isEmpty()) {
                    pageRemoveProduct = actualProduct;
                }

                break;
            }
        }

        Timber.d("removeProductIdList (size=%d) : %s", removeProductIdList.size(), removeProductIdList);
        if (!CollectionUtility.isEmpty(removeProductIdList)) {
            changedDownloadProgress = true;
            ContentManager.deleteCaches(removeProductIdList);
        }

        Timber.d("pageRemoveProduct=%s, removeFilePathList (size=%d) : %s", pageRemoveProduct, removeFilePathList.size(), removeFilePathList);
        // Partial trimming deletes the files directly and recounts the product without rewriting
        // .done markers. If its download was DONE, its download registration is dropped and a
        // cancellation is announced.
        if (removeFilePathList.size() > 0 && pageRemoveProduct.getProductId() != null) {
            changedDownloadProgress = true;
            for (String filePath : removeFilePathList) {
                FileUtility.delete(new File(filePath));
            }


            updateCacheSizeAndNum(pageRemoveProduct, false);

            DownloadInfosV2.DownloadStatus downloadStatus = DownloadUtility.getStatusWithProductId(pageRemoveProduct);
            if (downloadStatus == DownloadStatus.DONE) {
                removeDlAddingProductMap(pageRemoveProduct);
                DownloadManager.removeAccountDownloadInfoWithProduct(pageRemoveProduct);
                ContentDownloadEventHandler.notifyDownloadCancelled(pageRemoveProduct);
            }
        }

        // For a limit overrun, the new usage is estimated as the limit plus the leftover target,
        // so a 2 GiB limit with -50 MB left gives 2 GiB minus 50 MB. Otherwise the storage is
        // measured again.
        appUsedSize = isLimitMem ? memLimit + sizeToBeReduced : StorageUtility.getAppUsedSize(storageType);
        Timber.d("end reducing cache. (appUsedSize=%d)", appUsedSize);

        if (changedDownloadProgress) {
            MetadataWrapper.checkIsUpdateInfoToTop(false, false, false, false, false, true);
        }

        // The low-space dialog is logged and shown only while BehaviorManager allows it. The flag
        // is then cleared, so the dialog is not shown again.
        if (StorageUtility.getUsableSpaceForCache() < UNLIMITED_MEM_GB * 1024L * 1024L * 1024L) {
            if (BehaviorManager.isShowMemoryCapacityDialog()) {
                LogGenerate.addErrorLog(
                        PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0508,
                        "%s,%s", new Object[]{usableSpace, storageType});
                showMemoryCapacityDialog();
                BehaviorManager.setShowMemoryCapacityDialog(false);
            }
        }

        StorageEventHandler.notifyAppUsedSizeChanged(storageType, appUsedSize);
        Timber.d("end");
    }

    /**
     * メモリー容量不足のダイアログを表示する。
     */
    private static void showMemoryCapacityDialog() {
        // Posts through the top activity's pausable handler. The dialog is shown only when no
        // fragment with the tag exists, or when the existing DialogFragment has no dialog, so a
        // visible one is not shown twice.
        final FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
        ((BaseActivity)activity).getPausablePostHandler().post(new Runnable() {
            @Override
            public void run() {
                final String DIALOG_TAG = "tag_insufficient_memory_capacity_dialog";
                Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
                if (fragment == null || ((fragment instanceof DialogFragment) && ((DialogFragment)fragment).getDialog() == null)) {
                    CommonDialogBuilder.instance(activity, DIALOG_TAG)
                            .setCancelable(false)
                            .setMessage(MwDialogMessage.dialogMsg(R.string.message_insufficient_memory_capacity_dialog, ErrorNo.NO_0508))
                            .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // nothing to do.
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * lastAccessTime holds File.lastModified(); reduceCache sorts pages by it, oldest first.
     */
    private static class FileAttribute {
        public String path;
        public long size;
        public long lastAccessTime;

        @Override
        public String toString() {
            return "{" +
                    "path='" + path + '\'' +
                    ", size=" + size +
                    ", lastAccessTime=" + lastAccessTime +
                    '}';
        }
    }

    @NonNull
    private static List<FileAttribute> getFileAttributeList(File dir) {
        Timber.d("start (%s)", dir);

        final List<FileAttribute> list = new ArrayList<>();

        if (dir == null || !dir.exists()) {
            Timber.d("(%s): directory not exist.", dir);
            return list;
        }

        File children[] = dir.listFiles();

        if (children == null) {
            Timber.d("(%s): directory is empty.", dir);
            return list;
        }

        for (File file : children) {
            if (file.isFile()) {
                FileAttribute attributes = new FileAttribute();
                attributes.path = file.getAbsolutePath();
                attributes.size = file.length();
                attributes.lastAccessTime = file.lastModified();

                list.add(attributes);
            }
        }

        Timber.d("end -> size=%d", list.size());
        return list;
    }

    /**
     * Sets the modification time to now. When setLastModified fails it starts the touch command,
     * which is not waited for.
     */
    public static void updateLastModified(File file) {

        final long newLastModified = System.currentTimeMillis();
        if (!file.setLastModified(newLastModified)) {
            try {
                Runtime.getRuntime().exec(new String[] {"touch", file.getAbsolutePath()});
            } catch (IOException e) {
                Timber.d(e, "updateLastModified: Failed: %s", file);
            }
        }
        Timber.d("updateLastModified(%s): lastModified=%d, %s", file, newLastModified, new Date(newLastModified));
    }

    /**
     * Clippingのキャッシュを legacy で参照すべきかを判定する。
     * 指定されたstorageType内に MW-Product の clipping cache がない場合にtrue。
     * @param product 指定productId
     * @param storageType 指定StorageType
     * @return StorageType内に MW-Product の clipping cache がない場合にtrue
     */
    public static boolean useLegacyClipping(@NonNull Product product, @NonNull StorageType storageType) {

        // Looks for an MW-Product entry inside the product's resolved directory. Returns true only
        // when the directory resolves and that entry is missing.
        MwFile file = getCacheFile(product, CONTENT_BASE_DIR, storageType);
        return (file != null && !file.exists());
    }

    /**
     * For code "0001" this gives "thumbnail/cover0001.jpg".
     */
    public static String getCoverImageName(final Product product) {
        return String.format(COVER_IMAGE_PATH, product.getContentCode());
    }

    /**
     * With a one-letter type value such as p and code "0001", this gives
     * "content-access.p0001.json", which matches CONTENT_ACCESS_PATTERN.
     */
    public static String getAccessJsonName(final Product product) {
        String epubType = DownloadUtility.getAvailableEpubType(product).getValue();
        final String contentAccessJson = String.format("content-access.%s%s.json", epubType, product.getContentCode());
        Timber.d("getAccessJsonName(): contentAccessJson=%s", contentAccessJson);
        return contentAccessJson;
    }

    /**
     * Normally returns "content-common.<type value><code>.tar.gz", e.g.
     * "content-common.p0001.tar.gz". The form "content-common.<code>.tar.gz" is used only when
     * hasLegacyProductCache reports a legacy cache.
     */
    public static String getCommonArcName(Product product, EpubType prefaceType, StorageType storageType) {
        String contentCode = product.getContentCode();
        String result;

        // legacy キャッシュ存在時は コンテントコード単独のパスを返す
        if (hasLegacyProductCache(product, storageType)) {
            result = String.format(CONTENT_COMMON_PATH, contentCode, ARCHIVE_EXTENSION);
        } else {
            result = String.format(CONTENT_ARCHIVE_COMMON_PATH, prefaceType.getValue(), contentCode);
        }
        Timber.d("(%s) -> %s", prefaceType, result);
        return result;
    }

    /**
     * Common archive name with ".old" appended.
     */
    public static String getCommonArcOldName(Product product, EpubType prefaceType, StorageType storageType) {
        String commonArcName = getCommonArcName(product, prefaceType, storageType);
        return String.format("%s.old", commonArcName);
    }

    /**
     * Common archive name with ".done" appended, the marker inflateArchiveInner writes.
     */
    public static String getCommonArcDoneName(Product product, EpubType prefaceType, StorageType storageType) {
        String commonArcName = getCommonArcName(product, prefaceType, storageType);
        return String.format("%s%s", commonArcName, DONE_EXTENSION);
    }

    public static String getSimagesArcName(String contentCode) {
        return String.format("content-simages.%s%s", contentCode, ARCHIVE_EXTENSION);
    }

    /**
     * Reflow with code "0001" gives "content-data.x0001.epub.c0001key.enc". Other types give
     * "content-data.<type value><code>.tar.gz", e.g. "content-data.p0001.tar.gz".
     */
    public static String getDataArcName(EpubType prefaceType, String contentCode) {
        return (prefaceType == EpubType.REFLOW) ? getReflowDataName(contentCode) : String.format("content-data.%s%s%s", prefaceType.getValue(), contentCode, ARCHIVE_EXTENSION);
    }

    public static String getReflowDataName(String contentCode) {
        return String.format(CONTENT_REFLOW_DATA_ENC_NAME, contentCode, contentCode);
    }

    /**
     * 対象のコンテントのcontent-info.cdbのファイル名を返す
     * @param product 対象のコンテント情報
     * @param epubType UA配信用ePubType
     * @return cdbファイル名
     */
    public static String getContentInfoPath(final Product product, final EpubType epubType) {
        // Clippings always use "content-info.cdb". Other products use "content-info.<type
        // value><code>.cdb", e.g. "content-info.p0001.cdb".
        if (ClippingUtility.isClippingId(product.getProductId())) {
            return "content-info.cdb";
        }

        return String.format("content-info.%s%s.cdb", epubType.getValue(), product.getContentCode());
    }

    // アカウント指定なしの ckey のパスを取得する。
    public static String getRawContentKeyPath(Product product) {
        // Passes a null hash, so non-clipping products get "key/c<code>key".
        return getContentKeyPath(product, null);
    }

    // 現在ログイン中のアカウント用の鍵ファイルのパスを取得する。
    // ログアウト済みの場合はnull。鍵ファイルが実在するとは限らない。
    public static String getAccountContentKeyPath(Product product) {
        String accountIdHash = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        if (TextUtils.isEmpty(accountIdHash)) {
            Timber.d("accountId is empty. (already logged out)");
            return null;
        }
        return ContentUtility.getContentKeyPath(product, accountIdHash);
    }

    // 指定したアカウントHash文字列に対応する鍵ファイルのパスを取得する。
    @NonNull
    public static String getContentKeyPath(@NonNull Product product, @Nullable String accountIdHash) {
        // Clippings use content-key.<hash>.enc. Other products use key/c<code>key without a hash
        // and key/c<code>key.<hash>.enc with one, so code 0001 and hash abc give
        // key/c0001key.abc.enc.
        if (ClippingUtility.isClippingId(product.getProductId())) {
            return String.format("content-key.%s.enc", accountIdHash);
        } else {
            if (StringUtility.isNullOrEmpty(accountIdHash)) {
                return String.format("key/c%skey", product.getContentCode());
            } else {
                return String.format("key/c%skey.%s.enc", product.getContentCode(), accountIdHash);
            }
        }
    }

    // コンテントコードとアカウントIDのHash文字列から、鍵ファイルの名称を得る。
    @NonNull
    public static String getContentKeyName(@NonNull String contentCode, @Nullable String accountIdHash) {
        // Same names as getContentKeyPath for non-clipping products, without the key/ directory.
        if (StringUtility.isNullOrEmpty(accountIdHash)) {
            return String.format("c%skey", contentCode);
        } else {
            return String.format("c%skey.%s.enc", contentCode, accountIdHash);
        }
    }

    /**
     * コンテントコードから暗号鍵 ckey の suffix 表現を生成する。
     */
    public static String getCkeyEncSuffix(Product product) {
        // Clippings use ".ckey.enc"; others use ".c<code>key.enc", e.g. ".c0001key.enc".
        if (ClippingUtility.isClippingId(product.getProductId())) {
            return LEGACY_CKEY_ENC_SUFFIX;
        }

        return String.format(CKEY_ENC_SUFFIX, product.getContentCode());
    }

    /**
     * Clippings use "META-INF/container.xml"; others use "META-INF/container.<type
     * value><code>.xml".
     */
    @NonNull
    public static String getContainerXmlPath(Product product, EpubType epubType) {
        if (ClippingUtility.isClippingId(product.getProductId())) {
            return "META-INF/container.xml";
        }

        return String.format(
                "META-INF/container.%s%s.xml",
                epubType.getValue(),
                product.getContentCode());
    }

    public static String getItemStandardOpfPath(EpubType epubType, String contentCode) {
        return String.format("item/standard.%s%s.opf", epubType.getValue(), contentCode);
    }

    public static String getItemNavDocXhtml(EpubType epubType, String contentCode) {
        return String.format("item/navigation-documents.%s%s.xhtml", epubType.getValue(), contentCode);
    }

    // 鍵ファイルのパスから Super Key Name を取り出す。取り出せない場合は空文字。
    @NonNull
    public static String getSuperKeyName(@NonNull String keyPath) {
        // For example "key/c0001key.abc.enc" returns "abc". A path without the .<name>.enc part,
        // or one that does not match, returns "".
        Matcher matcher = ContentUtility.CONTENT_KEY_PATH_PATTERN.matcher(keyPath);
        if (matcher.matches()) {

            String superKey = matcher.group(ContentUtility.CONTENT_KEY_PATH_PATTERN_SUPER_KEY_NAME_GROUP);
            if (superKey == null) {
                Timber.w("group is null.");
                return "";
            }

            return superKey;
        } else {
            return "";
        }
    }

    // 鍵ファイルのパスを legacy 形式の名称に変換する。マッチしない場合はそのまま返す。
    @NonNull
    public static String convertContentKeyPathToLegacy(@NonNull String keyPath) {
        // For example "key/c0001key.abc.enc" becomes "content-key.abc.enc"; a path that does not
        // match is returned unchanged.
        Matcher matcher = ContentUtility.CONTENT_KEY_PATH_PATTERN.matcher(keyPath);
        return matcher.matches() ? String.format("content-key.%s.enc",
                matcher.group(ContentUtility.CONTENT_KEY_PATH_PATTERN_SUPER_KEY_NAME_GROUP))
                : keyPath;
    }

    /**
     * Clippings use the plain simage path and others the encrypted one: spine "p1" with code
     * "0001" gives "item/simage/p1.jpg.c0001key.enc".
     */
    public static String getSimagePath(Product product, String spineIdex) {

        String fileName;
        if (ClippingUtility.isClippingId(product.getProductId())) {
            fileName = String.format(S_IMAGE_PATH_FORMAT, spineIdex);
        } else {
            fileName = String.format(S_IMAGE_ENC_PATH_FORMAT, spineIdex, product.getContentCode());
        }

        return fileName;
    }

    /*
     * 引数のProductにおける最適なProductを取得する
     */
    public static Product getOptimizedProduct(Product product, StorageType storageType) {

        // For articles, rewrites the product into the id form that the cached content-info can
        // resolve; other products come back unchanged. Without the new CDB, a product with an
        // index id and a legacy cache is cut down to id, type and segment. With the CDB and a
        // legacy cache, a product with an index id gets articleId <structuralId>_<articleNo> from
        // the page at the index's start. Without a legacy cache, a product with an article number
        // gets the first index id of the spine at that article's start page. A failed lookup
        // returns the cut-down product, and a successful rewrite changes and returns the argument
        // itself.
        Timber.d("getOptimizedProduct() start product: %s", product);

        String indexId = product.getIndexId();
        String articleNo = TextUtils.isEmpty(product.getArticleId()) ? null : product.getArticleNo();

        Timber.d("getOptimizedProduct() indexId: %s, articleNo: %s", indexId, articleNo);

        if (!product.isArticle()) {
            Timber.d("getOptimizedProduct() this product is article");
            return product;
        }

        Product resultProduct = new Product(product.getProductId(), product.getContentType(), product.getSegmentNo());

        boolean isExistOldCache = ContentUtility.hasLegacyProductCache(product, storageType);
        boolean isExistNewCdb = ContentInfoManager.isExistContentInfoInCdb(product);

        Timber.d("getOptimizedProduct() isExistNewCdb: %s", isExistNewCdb);

        if (!isExistNewCdb) {
            if (isExistOldCache && indexId != null) {
                return resultProduct;
            } else {
                return product;
            }
        }

        if (isExistOldCache) {
            if (articleNo == null) {
                CmsImprovedContentInfo improvedInfo = ContentInfoManager.getCmsImprovedContentInfo(product);
                IndexInfo indexInfo = ContentInfoManager.getIndexInfo(product);

                Timber.d("getOptimizedProduct() improvedContentInfo: %s, indexInfo: %s", improvedInfo, indexInfo);

                if (improvedInfo == null || indexInfo == null) {
                    return resultProduct;
                }

                int pageOrder = indexInfo.getPoStart();

                if (pageOrder < 1) {
                    return resultProduct;
                }

                PageOrderInfo pageOrderInfo = ContentInfoManager.getPageOrderInfo(product, pageOrder, false);

                Timber.d("getOptimizedProduct() pageOrder: %s, pageOrderInfo: %s", pageOrder, pageOrderInfo);

                if (pageOrderInfo == null) {
                    return resultProduct;
                }

                String cacheArticleNo = pageOrderInfo.mArticleNo;
                String structuralId = improvedInfo.mStructuralId;

                Timber.d("getOptimizedProduct() cacheArticleNo: %s, structuralId: %s", cacheArticleNo, structuralId);

                if (TextUtils.isEmpty(cacheArticleNo) || TextUtils.isEmpty(structuralId)) {
                    return resultProduct;
                }

                product.setIndexId(null);
                product.setArticleId(String.format("%s_%s", structuralId, cacheArticleNo));
            }
        } else {
            if (TextUtils.isEmpty(indexId) && articleNo != null) {
                ArticleNoInfo articleNoInfo = ContentInfoManager.getArticleNoInfo(product, articleNo);

                Timber.d("getOptimizedProduct() articleNoInfo: %s", articleNoInfo);

                if (articleNoInfo == null) {
                    return resultProduct;
                }

                int poStart = articleNoInfo.mPoStart;

                SpineInfo spineInfo = ContentInfoManager.getPageInfo(poStart, product);

                Timber.d("getOptimizedProduct() poStart: %s, spineInfo: %s", poStart, spineInfo);

                if (spineInfo == null) {
                    return resultProduct;
                }

                String cacheIndexId = spineInfo.mIndexIds.get(0);

                Timber.d("getOptimizedProduct() cacheIndexId: %s", cacheIndexId);

                if (cacheIndexId.isEmpty()) {
                    return resultProduct;
                }

                product.setIndexId(cacheIndexId);
                product.setArticleId(null);
            }
        }

        Timber.d("getOptimizedProduct() end product: %s", product);
        return product;
    }

    /**
     * Prefers the CDB version and falls back to product-info when that is empty; a null id gives
     * null.
     */
    public static String getContentVersion(String productId, int contentType, String segmentNo) {
        String retStr = null;

        if (productId != null) {
            Product product = new Product(productId, contentType, segmentNo);
            retStr = getContentVersionFromCdb(product);
            if (TextUtils.isEmpty(retStr)) {
                retStr = getContentVersionFromProductInfo(product);
            }
        }

        return retStr;
    }

    /**
     * ProductInfoからContent-Versionを取得する
     * @param product 対象のプロダクト情報
     * @return contentVersion
     */
    public static String getContentVersionFromProductInfo(Product product) {
        // Reads the version for the product's content code from product-info; returns null when
        // product-info or that content entry is missing.
        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);

        if (productInfo == null) {
            Timber.d("getContentVersion(): productInfo is null");

        } else {
            ProductInfo.ContentInfo contentInfo = productInfo.getContentInfo().get(product.getContentCode());
            if (contentInfo != null) {
                return contentInfo.getVersion();
            } else {
                Timber.d("getContentVersion(): contentInfo is null");

            }
        }
        return null;
    }

    /**
     * Cdbからcontent-versionを取得する
     * @param product 対象のプロダクト情報
     * @return contentVersion
     */
    private static String getContentVersionFromCdb(Product product) {
        // The CMS-improved version string wins. Otherwise the integer version is turned into a
        // string, so 7 becomes "7". Returns null when there is no cache or neither info is
        // present.
        ContentInfoCache contentInfoCache = ContentInfoUtility.getContentInfoCache(product);
        if (contentInfoCache != null) {
            if (contentInfoCache.mCmsImprovedContentInfo != null) {
                return contentInfoCache.mCmsImprovedContentInfo.mVersion;
            } else if (contentInfoCache.mContentInfo != null) {
                return String.valueOf(contentInfoCache.mContentInfo.mVersion);
            }
        }
        return null;

    }

    /**
     * ContentからMediaType情報を取得する
     *
     * @param product 対象のプロダクト情報
     * @return mediaType
     */
    public static MediaType getMediaType(Product product) {
        // Checks content-info first, then product-info, and returns null when neither has a media
        // type.
        ContentInfo contentInfo = ContentInfoManager.getContentInfo(product);
        if (contentInfo != null) {
            if (contentInfo.mMediaType != null) {
                return contentInfo.mMediaType;
            }
        }
        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(product);

        if (productInfo != null) {
            if (productInfo.getMediaType() != null) {
                return productInfo.getMediaType();
            }
        }

        return null;
    }

    /**
     * サービスコード "DM"、通貨 "JPY" の価格を返す。見つからない場合はnull。
     * @param product 対象のプロダクト情報
     * @return 金額文字列
     */
    public static String getPrice(@NonNull Product product) {
        // Looks at the general product's content entry and returns the first price, in list order,
        // whose service code is "DM" and currency is "JPY".
        final Product generalProduct = ProductsManager.getGeneralProduct(product);
        ProductInfo productInfo = ProductsManager.getInstance().getProductInfo(generalProduct);
        if (productInfo != null) {
            ProductInfo.ContentInfo contentInfo = (ProductInfo.ContentInfo) productInfo.getContentInfo().get(generalProduct.getContentCode());
            if (contentInfo != null) {
                for (ProductInfo.Prices prices : contentInfo.getPrices()) {
                    if (TextUtils.equals(prices.getServiceCode(), "DM")
                            && TextUtils.equals(prices.getCurrency(), "JPY")) {
                        return prices.getPrice();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Blocks until a CoaDbTagDb PREVIEW lookup has answered for each "3ACE" and "3ACF" tag; other
     * tags and null entries only count down the latch. Results are grouped into lists under keys
     * "3ACF" and "3ACE", and both keys are present whenever tagList is not empty. An empty or null
     * tagList returns an empty map. Each list keeps the order in which lookups answered.
     */
    public static ConcurrentHashMap<String, List<TagDbPreviewFormat>> getPreviewTagListMap(List<ProductInfo.Tags> tagList
            , CoaDb.Priority priority, boolean isCheckUpdate) {

        final List<TagDbPreviewFormat> tagDbPreviewFormatList = Collections.synchronizedList(new ArrayList<>());

        ConcurrentHashMap<String, List<TagDbPreviewFormat>> previewTagListMap = new ConcurrentHashMap<>();

        if(CollectionUtility.isEmpty(tagList)) {
            return previewTagListMap;
        }

        // One count per input tag, so each branch, including skipped tags and null values, must
        // count down exactly once or await never returns.
        CountDownLatch priceCountDownLatch = new CountDownLatch(tagList.size());

        for(ProductInfo.Tags tags: tagList) {

            if(tags == null) {
                priceCountDownLatch.countDown();
                continue;
            }

            if(! TextUtils.equals(tags.getTagCode(), "3ACE") && ! TextUtils.equals(tags.getTagCode(), "3ACF")) {
                priceCountDownLatch.countDown();
                continue;
            }


            CoaDbTagDb coaDbTagDb = new CoaDbTagDb(CoaDbTagDb.ValueType.PREVIEW, tags.getTagId());
            coaDbTagDb.setPriority(priority);
            coaDbTagDb.setCheckUpdate(isCheckUpdate);

            coaDbTagDb.getValue(new CoaDb.GetSingleValueCallback<TagDbPreviewFormat>() {
                @Override
                public void onFinished(TagDbPreviewFormat value, boolean isFromLocal) {

                    if (value != null) {
                        tagDbPreviewFormatList.add(value);
                    }
                    priceCountDownLatch.countDown();
                }
            });
        }

        try {
            priceCountDownLatch.await();
        } catch (InterruptedException e) {
            Timber.e(e, "Exception");
        }

        List<TagDbPreviewFormat> fileTagList = new ArrayList<>();
        List<TagDbPreviewFormat> listTagList = new ArrayList<>();

        for(int i = 0; i < tagDbPreviewFormatList.size(); i++) {

            TagDbPreviewFormat tagDbPreviewFormat = tagDbPreviewFormatList.get(i);

            if(TextUtils.equals(tagDbPreviewFormat.getTagCode(), "3ACF")) {
                fileTagList.add(tagDbPreviewFormat);
            } else if (TextUtils.equals(tagDbPreviewFormat.getTagCode(), "3ACE")) {
                listTagList.add(tagDbPreviewFormat);
            }
        }

        previewTagListMap.put("3ACF", fileTagList);
        previewTagListMap.put("3ACE", listTagList);

        return previewTagListMap;
    }

    /**
     * Returns the tag at the first index HasPeriod reports as available for "DM", or null for an
     * empty list or when there is no such index.
     */
    public static TagDbPreviewFormat getAvailablePreviewTag(List<TagDbPreviewFormat> tagList) {

        if(CollectionUtility.isEmpty(tagList)) {
            Timber.d("previewTag tagList is null.");
            return null;
        }

        Integer previewTagIndex = HasPeriod.getFirstAvailablePeriodIndex(tagList, "DM");

        if(previewTagIndex == null) {
            Timber.d("first available previewTag index is null.");
            return null;
        }

        TagDbPreviewFormat previewTag = tagList.get(previewTagIndex);

        if(previewTag == null) {
            Timber.d("first available previewTag tag is null.");
            return null;
        }

        Timber.d("end.");

        return previewTag;
    }

    /**
     * Looks at product-info tag periods first. Among "DM" tags with a start or stop time, a
     * currently valid "3ACF" returns at once, and otherwise a valid "3ACE" is remembered. Any DM
     * tag with a time, even an expired one or one with another code, counts as found, so the
     * answer can be null without asking the tag DB: a single expired 3ACF tag gives null. Only
     * when no DM tag has times does the blocking tag-DB path run, on the caller's thread.
     */
    public static void getAvailablePreviewTagCode(List<ProductInfo.Tags> tagsList
            , CoaDb.Priority priority, boolean isCheckUpdate, PreviewTagCodeCallback callback) {

        if(callback == null) {
            Timber.d("callback is null.");
            return;
        }

        if(CollectionUtility.isEmpty(tagsList)) {
            Timber.d("tagList is null or empty.");
            callback.onFinished(null);
            return;
        }

        boolean isPreviewTagFoundInProductInfo = false;
        String tagCode = null;

        for(ProductInfo.Tags tags: tagsList) {

            if(! TextUtils.equals(tags.getServiceCode(), "DM")) {
                continue;
            }
            String targetStartTime = tags.getCpStartTime();
            String targetStopTime = tags.getCpStopTime();

            if(targetStartTime == null && targetStopTime == null) {
                continue;
            }

            if(TextUtils.equals(tags.getTagCode(), "3ACF")) {

                if(DateUtility.isValidStartDate(targetStartTime) && DateUtility.isValidEndDate(targetStopTime)) {

                    isPreviewTagFoundInProductInfo = true;
                    tagCode = "3ACF";

                    break;
                }
            } else if(TextUtils.equals(tags.getTagCode(), "3ACE")
                    && DateUtility.isValidStartDate(targetStartTime) && DateUtility.isValidEndDate(targetStopTime)) {

                tagCode = "3ACE";
            }

            isPreviewTagFoundInProductInfo = true;
        }

        if(isPreviewTagFoundInProductInfo) {

            callback.onFinished(tagCode);
        } else {

            getAvailablePreviewTagCodeFromTagDb(tagsList, priority, isCheckUpdate, callback);
        }

    }

    /**
     * Blocks on getPreviewTagListMap, then prefers an available "3ACF" tag over "3ACE"; null when
     * neither is available.
     */
    public static void getAvailablePreviewTagCodeFromTagDb(List<ProductInfo.Tags> tagsList
            , CoaDb.Priority priority, boolean isCheckUpdate, PreviewTagCodeCallback callback) {

        ConcurrentHashMap<String, List<TagDbPreviewFormat>> previewTagListMap = getPreviewTagListMap(tagsList, priority, isCheckUpdate);

        TagDbPreviewFormat previewFileTag = getAvailablePreviewTag(previewTagListMap.get("3ACF"));

        if(previewFileTag != null) {

            callback.onFinished("3ACF");
            return;
        }

        TagDbPreviewFormat previewListTag = getAvailablePreviewTag(previewTagListMap.get("3ACE"));

        if(previewListTag != null) {

            callback.onFinished("3ACE");
            return;
        }

        callback.onFinished(null);

    }

    /*
     * 有効期限内で開始日時が一番早いキャンペーン価格を返す
     *
     * @param contentInfo 対象のコンテント情報
     * @param isCheckUpdate 更新チェックを行うか
     */
    public static void getFirstAvailableCampaignPrice(ProductInfo.ContentInfo contentInfo, boolean isCheckUpdate
            , CoaDb.Priority priority, CampaignPriceCallback callback) {

        // Among "DM" tags with times in product-info, picks the valid "3ACP" tag with the earliest
        // start, so starts on the 1st and the 5th choose the 1st. If any DM tag had times but no
        // valid 3ACP was found, the answer is null. Otherwise the chosen tag's NAME_2 value gives
        // the sales price. Only when no DM tag has times is the tag DB searched.
        if(callback == null) {
            Timber.d("call back is null.");
            return;
        }
        if(contentInfo == null) {
            Timber.d("contentInfo is null.");
            callback.onFinished(null);
            return;
        }

        boolean isCampaignPriceTagFoundInProductInfo = false;

        List<ProductInfo.Tags> tags = contentInfo.getTags();

        if(CollectionUtility.isEmpty(tags)) {
            Timber.d("tagList is null or empty.");
            callback.onFinished(null);
            return;
        }

        //for find first available campaign price tag
        String targetCampaignPriceTagId = null;
        Date firstAvailableCampaignPriceTagStartDate = null;

        for (ProductInfo.Tags tag : tags) {

            if(! TextUtils.equals(tag.getServiceCode(), "DM")) {
                continue;
            }
            String targetStartTime = tag.getCpStartTime();
            String targetStopTime = tag.getCpStopTime();

            if(targetStartTime == null && targetStopTime == null) {
                continue;
            }

            if(TextUtils.equals(tag.getTagCode(), "3ACP")
                    && DateUtility.isValidStartDate(targetStartTime) && DateUtility.isValidEndDate(targetStopTime)) {

                try {
                    Date targetDate = DateUtility.fromString(targetStartTime, "yyyy-MM-dd'T'HH:mm:ssZ");
                    // On equal start times the first tag seen is kept. A start time that cannot be
                    // parsed drops that tag, but the tag still counts as found.
                    if(firstAvailableCampaignPriceTagStartDate == null || targetDate.before(firstAvailableCampaignPriceTagStartDate)) {
                        firstAvailableCampaignPriceTagStartDate = targetDate;
                        targetCampaignPriceTagId = tag.getTagId();
                    }
                } catch (ParseException e) {
                    Timber.e(e, "Failed to parse targetStartTime.");
                }
            }

            isCampaignPriceTagFoundInProductInfo = true;
        }



        if(isCampaignPriceTagFoundInProductInfo) {

            if(targetCampaignPriceTagId == null) {
                Timber.d("price tag is not found.");
                callback.onFinished(null);
                return;
            }

            CoaDbTagDb priceTagDb = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, targetCampaignPriceTagId);
            priceTagDb.setCheckUpdate(isCheckUpdate);
            priceTagDb.setPriority(priority);

            priceTagDb.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
                @Override
                public void onFinished(CoaDbNameFormatV2 value, boolean isFromLocal) {

                    if(value == null) {
                        callback.onFinished(null);
                        return;
                    }

                    String salesPrice = value.getSalesPrice();

                    callback.onFinished(salesPrice);

                }
            });

        } else {

            //priceTagDbの中から探す
            getFirstAvailableCampaignPriceFromTagDb(tags, isCheckUpdate, priority, callback);
        }
    }

    /**
     * Blocks on getPriceTagList, then returns the sales price of the first entry with an available
     * period for "DM", or null.
     */
    public static void getFirstAvailableCampaignPriceFromTagDb(List<ProductInfo.Tags> tagList
            , boolean isCheckUpdate, CoaDb.Priority priority, CampaignPriceCallback callback) {

        List<CoaDbNameFormatV2> valueList = getPriceTagList(tagList, isCheckUpdate, priority);

        if(CollectionUtility.isEmpty(valueList)) {
            Timber.d("priceTagList is null or empty.");
            callback.onFinished(null);
            return;
        }

        String salesPrice = getFirstAvailablePeriodPrice(valueList);

        if(TextUtils.isEmpty(salesPrice)) {
            Timber.d("salesPrice is null or empty.");
            callback.onFinished(null);
            return;
        }


        callback.onFinished(salesPrice);

    }

    /*
     * タグコード "3ACP" のタグを NAME_2 で取得する
     */
    public static List<CoaDbNameFormatV2> getPriceTagList(List<ProductInfo.Tags> tagList, boolean isCheckUpdate, CoaDb.Priority priority) {

        // Fetches NAME_2 values for each "3ACP" tag that has both a code and an id, waiting for
        // all of them. Returns null, not an empty list, when nothing was found.
        if(CollectionUtility.isEmpty(tagList)) {
            Timber.d("tagList is null or empty.");
            return null;
        }

        CountDownLatch priceCountDownLatch = new CountDownLatch(tagList.size());
        final List<CoaDbNameFormatV2> priceTagList = Collections.synchronizedList(new ArrayList<>());

        for(ProductInfo.Tags tag: tagList) {

            String tagCode = tag.getTagCode();
            String tagId = tag.getTagId();

            if(StringUtility.isNullOrEmpty(tagCode) || StringUtility.isNullOrEmpty(tagId)) {
                priceCountDownLatch.countDown();
                continue;
            }

            if(! "3ACP".equals(tagCode)) {
                priceCountDownLatch.countDown();
                continue;
            }

            CoaDbTagDb priceTagDb = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, tagId);
            priceTagDb.setCheckUpdate(isCheckUpdate);
            priceTagDb.setPriority(priority);

            priceTagDb.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
                @Override
                public void onFinished(CoaDbNameFormatV2 value, boolean isFromLocal) {

                    if(value == null) {
                        priceCountDownLatch.countDown();
                        return;
                    }

                    priceTagList.add(value);

                    priceCountDownLatch.countDown();
                }
            });

        }

        try {
            priceCountDownLatch.await();
        } catch (InterruptedException e) {
            Timber.e(e, "Failed to await.");
        }

        if(CollectionUtility.isEmpty(priceTagList)) {
            Timber.d("priceTagList is null or empty.");
            return null;
        }

        return priceTagList;
    }

    /**
     * Returns the sales price of the first entry HasPeriod reports as available for "DM", or null
     * when there is none.
     */
    public static String getFirstAvailablePeriodPrice(List<CoaDbNameFormatV2>  priceTagList) {

        Integer priceTagIndex = HasPeriod.getFirstAvailablePeriodIndex(priceTagList, "DM");

        if(priceTagIndex == null) {
            Timber.d("first available period index is null.");
            return null;
        }

        CoaDbNameFormatV2 priceTag = priceTagList.get(priceTagIndex);

        if(priceTag == null) {
            Timber.d("first available period tag is null.");
            return null;
        }

        String salesPrice = priceTag.getSalesPrice();

        return salesPrice;
    }

    /*
     * ProductInfoの中からTagsを検索してポイントボーナスを取り出す。見つからない場合は空のリスト。
     */
    public static List<CoaDbNameFormatV2> getPointBonusTagList(ProductInfo.ContentInfo contentInfo) {

        // Collects NAME_2 values for "3ACB" tags, blocking until each lookup answers, with the
        // default priority and update settings. Returns an empty list when there are none.
        final List<CoaDbNameFormatV2> pointBonusTagList = new ArrayList<>();
        List<ProductInfo.Tags> tagList = contentInfo.getTags();

        if(CollectionUtility.isEmpty(tagList)) {
            return pointBonusTagList;
        }

        CountDownLatch priceCountDownLatch = new CountDownLatch(tagList.size());

        for(ProductInfo.Tags tag: tagList) {

            if(tag == null) {
                priceCountDownLatch.countDown();
                continue;
            }
            if(TextUtils.equals(tag.getTagCode(), "3ACB")) {

                CoaDbTagDb priceTagDb = new CoaDbTagDb(CoaDbTagDb.ValueType.NAME_2, tag.getTagId());
                priceTagDb.getValue(new CoaDb.GetSingleValueCallback<CoaDbNameFormatV2>() {
                    @Override
                    public void onFinished(CoaDbNameFormatV2 value, boolean isFromLocal) {

                        if(value != null) {
                            pointBonusTagList.add(value);
                        }

                        priceCountDownLatch.countDown();
                    }
                });
            } else {
                priceCountDownLatch.countDown();
            }

        }

        try {
            priceCountDownLatch.await();
        } catch (InterruptedException e) {
            Timber.e(e, "Exception");
        }

        return pointBonusTagList;
    }

    /**
     * Finds the current product in its series list, adds one to its numeric seriesSort and returns
     * the id whose seriesSort equals the result as a string. "3" looks for "4", so a stored "04"
     * would not match. A missing entry or a sort that is not a number reports null, and a null
     * callback means no result is delivered.
     */
    public void getNextProduct(Product currentProduct, ProductsManager.ProductIdCallback callback) {

        String seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(currentProduct);

        CoaDbTagDb coaDbTagDb = new CoaDbTagDb(CoaDbTagDb.ValueType.LIST, seriesTagId);
        coaDbTagDb.getValue((value, isFromLocal) -> {
            String nextSeriesSort = null;

            if(callback == null) {
                Timber.d("callback is null");
                return;
            }

            if(!CollectionUtility.isEmpty(value)) {

                List<CoaDbListFormat.Value> seriesValueList = ((CoaDbListFormat) value.get(0)).getValueList();

                for(CoaDbListFormat.Value seriesValue: seriesValueList) {

                    if(TextUtils.equals(seriesValue.getId(), currentProduct.getProductId())) {

                        try {
                            int currentSeriesSort = Integer.parseInt(seriesValue.getSeriesSort());

                            nextSeriesSort = String.valueOf(currentSeriesSort + 1);

                            break;
                        } catch (NumberFormatException e) {
                            Timber.e(e, "Failed to parseInt.");
                            break;
                        }
                    }
                }

                if(nextSeriesSort == null) {
                    Timber.e("nextSeriesSort is null.");
                    callback.onFinished(null);
                    return;
                }

                for(CoaDbListFormat.Value seriesValue: seriesValueList) {

                    if(TextUtils.equals(seriesValue.getSeriesSort(), nextSeriesSort)) {
                        callback.onFinished(seriesValue.getId());
                        return;
                    }
                }

            }
            callback.onFinished(null);
        });
    }

    /**
     * Result of one directory scan: total bytes, the numbers of files directly in item/image and
     * item/pdf, and whether reflow data sits at the top level.
     */
    private static class CacheSizeNumInfo {
        public long cacheSize;
        public int numJpeg;
        public int numPdf;
        public boolean hasReflowData = false;
    }

}
