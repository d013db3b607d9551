/*
 * Manages locally cached product content: it reads and decrypts cached files and requests
 * downloads for missing ones, unpacks encrypted archives, and queues batch downloads after user
 * confirmation. It also deletes caches singly, in bulk, by expiry or by count limit. The CachesV3
 * table describes what is cached, and the DeleteCache table keeps the products whose deletion is
 * pending, so a deletion that did not finish can be retried. Every deleteCaches run takes the
 * public LOCK and then ACTIVE_VIEWER_LOCK, and skips the product open in the active viewer.
 * setupActiveViewer, called when a viewer opens a product that is waiting to be deleted, makes the
 * next deletion run drop that product's pending entry instead of removing its files. Deletion,
 * DeleteCache clean-up and download registration each run on their own executor.
 */
package jp.ixrivo.app.core.content.content;

import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.sql.language.property.PropertyFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.CommonToast;
import jp.ixrivo.app.common.bookmark.ImplicitBookmarkInfo;
import jp.ixrivo.app.common.bookmark.ImplicitBookmarkManager;
import jp.ixrivo.app.common.bookmark.LastPageInfoManager;
import jp.ixrivo.app.common.clipping.ClippingUtility;
import jp.ixrivo.app.common.history.ReadingHistoryManager;
import jp.ixrivo.app.common.interest.InterestManager;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.Constants;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.MainHandler;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.CachesV3;
import jp.ixrivo.app.common.util.database.CachesV3_Table;
import jp.ixrivo.app.common.util.database.DatabaseUtility;
import jp.ixrivo.app.common.util.database.DeleteCache;
import jp.ixrivo.app.common.util.database.DeleteCache_Table;
import jp.ixrivo.app.common.util.database.DownloadInfosV2;
import jp.ixrivo.app.common.util.storage.MwFile;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.visiting.VisitingManager;
import jp.ixrivo.app.common.window.dialog.CommonDialogBuilder;
import jp.ixrivo.app.core.content.download.ContentDownloadInfo;
import jp.ixrivo.app.core.content.download.DownloadManager;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.content.metadata.JsonContentQualifiedInfo;
import jp.ixrivo.app.core.content.metadata.JsonQualifiedInfoIds;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.content.metadata.RichOwnedProductInfo;
import jp.ixrivo.app.core.content.metadata.ServiceSelect;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanSwitch;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.key.KeyManager;
import jp.ixrivo.app.core.identity.security.SecurityManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import org.apache.commons.compress.utils.IOUtils;

import timber.log.Timber;

public class ContentManager {

    /**
     * Default for getMaxNumOfCache when no limit is configured; deleteOverData only trims when the
     * limit is above zero, so this value means no count limit.
     */
    private static final int MAX_CACHE_COUNT = -1;
    /**
     * Product that the next deleteCaches run must keep; setupActiveViewer sets it and deleteCaches
     * or clearing the active viewer resets it, always under ACTIVE_VIEWER_LOCK.
     */
    private static Product sDeleteCachesExcludeProduct;
    private static ContentManager sInstants;
    /**
     * Outer lock of deleteCaches; it is taken before ACTIVE_VIEWER_LOCK, and any other code that
     * nests these two locks must use the same order.
     */
    public static final Object LOCK = new Object();
    public static final Object PAGE_INFOS_LOCK = new Object();
    /**
     * Single thread, so DeleteCache row removals run in the order they were submitted and off the
     * caller's thread.
     */
    private static ExecutorService sExecutorDeleteCacheDb = Executors.newSingleThreadExecutor();
    /**
     * Single thread shared by deleteCacheAsync and removeContentsDataWithList, so asynchronous
     * deletions run one after another.
     */
    private static ExecutorService sExecutorDeleteCache = Executors.newSingleThreadExecutor();

    /**
     * Returns every cache row keyed by product unique key, ordered by most recent access first and
     * then by product id; a query error or an empty table gives an empty map.
     */
    public static Map<Product.UniqueKey, CacheInfo> getAllCacheInfo() {
        Timber.d("start getAllCacheInfo()");
        Map<Product.UniqueKey, CacheInfo> result = new LinkedHashMap<>();
        List<CachesV3> cacheSubProductList = null;
        List<CachesV3> cacheList = null;

        try (AutoCloseableLock ignored = DatabaseUtility.readLocks(CachesV3.class)) {
            // First pass: the distinct product ids in the table, read under the CachesV3 read
            // lock.
            cacheSubProductList = new Select(PropertyFactory.from(String.class, "C." + CachesV3_Table.productId)).distinct().from(CachesV3.class).as("C").queryList();
        } catch (SQLException e) {
            Timber.e(e, "select to failed.");
            return result;
        }
        if (cacheSubProductList == null || cacheSubProductList.isEmpty()) {
            Timber.d("cacheSubProductIds is empty");
            Timber.d("end getAllCacheInfo");
            return result;
        }
        // Builds one IN clause from the ids: the first id creates it and each later id is
        // appended, e.g. A, B, C become productId IN (A, B, C).
        Operator<String> orCon = Operator.op(CachesV3_Table.productId.getNameAlias());
        Operator.In opIn = null;
        for (int i = 0; i < cacheSubProductList.size(); i++) {
            if (i == 0) opIn = orCon.in(cacheSubProductList.get(i).productId);
            else opIn.and(cacheSubProductList.get(i).productId);
        }

        try (AutoCloseableLock ignored = DatabaseUtility.readLocks(CachesV3.class)) {
            // Second pass: the full rows for those ids; the LinkedHashMap below keeps this order.
            cacheList = new Select().from(CachesV3.class).where(opIn).orderBy(CachesV3_Table.lastAccessDate, false).orderBy(CachesV3_Table.productId, true).queryList();
        } catch (SQLException e) {
            Timber.e(e, "select to failed.");
            return result;
        }
        if (cacheList == null || cacheList.isEmpty()) {
            Timber.d("cacheList is empty");
            Timber.d("end getAllCacheInfo");
            return result;
        }
        Timber.d("cacheList : size=%d", cacheList.size());
        for (CachesV3 cache : cacheList) {
            CacheInfo info = new CacheInfo();
            info.setProductId(cache.productId);
            info.setLastPageOrder(cache.lastPageOrder);
            info.setTotalPage(cache.totalPage);
            info.setContentVersion(cache.contentVersion);
            info.setStartTime(cache.startTime);
            info.setStopTime(cache.stopTime);
            info.setName(cache.name);
            info.setLastAccessDate(cache.lastAccessDate);
            info.setCacheSizeCommon(cache.cacheSizeCommon);
            info.setCacheSizeSimage(cache.cacheSizeSimage);
            info.setCacheSizeOthers(cache.cacheSizeOthers);

            CachePageInfo cachePdf = new CachePageInfo();
            cachePdf.setDlStatus(cache.dlStatusPdf);
            cachePdf.setCacheSize(cache.cacheSizePdf);
            cachePdf.setDlPage(cache.dlPagePdf);
            cachePdf.setLastSaveDate(cache.lastSaveDatePdf);
            info.setPdf(cachePdf);

            CachePageInfo cacheImg = new CachePageInfo();
            cacheImg.setDlStatus(cache.dlStatusJpeg);
            cacheImg.setCacheSize(cache.cacheSizeJpeg);
            cacheImg.setDlPage(cache.dlPageJpeg);
            cacheImg.setLastSaveDate(cache.lastSaveDateJpeg);
            info.setImg(cacheImg);

            info.setSegmentNo(cache.segmentNo);
            info.setContentType(cache.contentType);
            info.setIsSub(cache.isSub);

            // Rows that share product id, content type and segment map to one key; the later row
            // replaces the value but keeps the first position in the map.
            Product.UniqueKey uniqueKey = new Product(cache.productId, cache.contentType, cache.segmentNo).getUniqueKey();
            result.put(uniqueKey, info);
            Timber.d("  %s", info);
        }
        Timber.d("end getAllCacheInfo -> size=%d", result.size());
        return result;
    }

    /**
     * Same row mapping as getAllCacheInfo, returned as a list, with no read locks and no
     * SQLException handling. A non-negative allCheck caps how many distinct product ids are used,
     * and a negative value means no cap.
     */
    public static List<CacheInfo> getAllCacheInfoList(int allCheck) {
        Timber.d("start getAllCacheInfoList()");
        List<CacheInfo> cacheInfoList = new ArrayList<>();
        List<CachesV3> cacheSubProductList;
        List<CachesV3> cacheList;

        Where<CachesV3> subProductWhere = new Select(PropertyFactory.from(String.class, "C." + CachesV3_Table.productId)).distinct().from(CachesV3.class).as("C").where();
        if (0 <= allCheck) {
            // The id query has no ordering, so which ids fall inside the limit is not defined;
            // with allCheck = 2, only rows for some two product ids are returned.
            subProductWhere.limit(allCheck);
        }
        cacheSubProductList = subProductWhere.queryList();
        if (cacheSubProductList == null || cacheSubProductList.isEmpty()) {
            Timber.d("getAllCacheInfoList:cacheSubProductIds is empty");
            Timber.d("end getAllCacheInfoList");
            return cacheInfoList;
        }

        Operator<String> orCon = Operator.op(CachesV3_Table.productId.getNameAlias());
        Operator.In<String> opIn = null;
        for (int i = 0; i < cacheSubProductList.size(); i++) {
            if (i == 0) opIn = orCon.in(cacheSubProductList.get(i).productId);
            else opIn.and(cacheSubProductList.get(i).productId);
        }

        cacheList = new Select().from(CachesV3.class).where(opIn).orderBy(CachesV3_Table.lastAccessDate, false).orderBy(CachesV3_Table.productId, true).queryList();
        if (cacheList == null || cacheList.isEmpty()) {
            Timber.d("getAllCacheInfoList:cacheList is empty");
            Timber.d("end getAllCacheInfoList");
            return cacheInfoList;
        }
        Timber.d("getAllCacheInfoList:cacheList.size=%d", cacheList.size());
        for (CachesV3 cache : cacheList) {
            CacheInfo info = new CacheInfo();
            info.setProductId(cache.productId);
            info.setLastPageOrder(cache.lastPageOrder);
            info.setTotalPage(cache.totalPage);
            info.setContentVersion(cache.contentVersion);
            info.setStartTime(cache.startTime);
            info.setStopTime(cache.stopTime);
            info.setName(cache.name);
            info.setLastAccessDate(cache.lastAccessDate);
            info.setCacheSizeCommon(cache.cacheSizeCommon);
            info.setCacheSizeSimage(cache.cacheSizeSimage);
            info.setCacheSizeOthers(cache.cacheSizeOthers);

            CachePageInfo cachePdf = new CachePageInfo();
            cachePdf.setDlStatus(cache.dlStatusPdf);
            cachePdf.setCacheSize(cache.cacheSizePdf);
            cachePdf.setDlPage(cache.dlPagePdf);
            cachePdf.setLastSaveDate(cache.lastSaveDatePdf);
            info.setPdf(cachePdf);

            CachePageInfo cacheImg = new CachePageInfo();
            cacheImg.setDlStatus(cache.dlStatusJpeg);
            cacheImg.setCacheSize(cache.cacheSizeJpeg);
            cacheImg.setDlPage(cache.dlPageJpeg);
            cacheImg.setLastSaveDate(cache.lastSaveDateJpeg);
            info.setImg(cacheImg);

            info.setSegmentNo(cache.segmentNo);
            info.setContentType(cache.contentType);
            info.setIsSub(cache.isSub);

            cacheInfoList.add(info);
            Timber.d("  %s", info);
        }
        Timber.d("end getAllCacheInfoList -> result.size=%d", cacheInfoList.size());
        return cacheInfoList;

    }

    /**
     * Converts one cache entry into the map form given to the top screen: for JPEG books the image
     * page count and save time are used, and for every other epub type the PDF values are used.
     */
    public static Map<String, Object> toMapCacheInfoForTop(CacheInfo cache, ServiceManager.EpubType epubType) {
        Timber.d("toMapCacheInfoForTop start");
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("id", cache.getProductId());
        data.put("type", JsonQualifiedInfoIds.Type.PRODUCT_ID.toString());
        if (epubType == ServiceManager.EpubType.JPEG) {
            Timber.d("toMapCacheInfoForTop isImgPdfOfCachedPages");
            data.put("cached_pages", cache.getImg().getDlPage());
            // The save date goes out as ISO 8601 text.
            data.put("cached_datetime", DateUtility.toISO8601String(cache.getImg().getLastSaveDate()));
        } else {
            Timber.d("toMapCacheInfoForTop !isImgPdfOfCachedPages");
            data.put("cached_pages", cache.getPdf().getDlPage());
            data.put("cached_datetime", DateUtility.toISO8601String(cache.getPdf().getLastSaveDate()));
        }
        // The isSub key is present only for sub content; in every other case it is left out.
        if ("1".equals(cache.getIsSub())) {
            data.put("isSub", "1");
        }
        data.put("po_last", cache.getTotalPage());
        data.put("segment_no", cache.getSegmentNo());

        return data;
    }

    /**
     * コンテンツをパラメータのhrefで取得する。<br>
     * （xxx_arc.bin, cover.jpegなど）<br>
     * 存在しない場合は null。
     *
     * @param product
     * @param href
     * @param storageType  外部ストレージタイプ。
     * @param dlCallback
     * @return コンテンツファイルのバイトデータ
     */
    public static byte[] getCache(Product product, String href, StorageType storageType, DownloadRequest.Callback dlCallback) {
        // Default download settings: MIDDLE priority on the OD_LIFO queue.
        return getCache(product, href, storageType, DownloadRequest.Priority.MIDDLE, dlCallback);
    }

    public static byte[] getCache(Product product, String href, StorageType storageType, DownloadRequest.Priority priority, DownloadRequest.Callback dlCallback) {
        return getCache(product, href, storageType, DownloadQueue.QueueType.OD_LIFO, priority, dlCallback);
    }

    /**
     * For the viewer, a missing file is queued with HIGH priority on the OD_FIFO queue.
     */
    public static byte[] getCacheForViewer(Product product, String href, StorageType storageType, DownloadRequest.Callback dlCallback) {
        return getCache(product, href, storageType, DownloadQueue.QueueType.OD_FIFO, DownloadRequest.Priority.HIGH, dlCallback);
    }

    public static byte[] getCache(Product product, String href, StorageType storageType, DownloadQueue.QueueType queueType, DownloadRequest.Priority priority, DownloadRequest.Callback dlCallback) {
        return getCache(product, href, storageType, queueType, priority, true, dlCallback);
    }

    /**
     * Reads only what is already stored: no download is requested, and no callback is given.
     */
    public static byte[] getStorageCache(Product product, String href, StorageType storageType) {
        return getCache(product, href, storageType, null, null, false, null);
    }

    /**
     * Returns the cached bytes of href, decrypting them when the path is encrypted, or null. A
     * missing file is queued for download only when doDownload is set, and the callback then
     * reports the result later. Every immediate failure reports FAILED to dlCallback when one is
     * given. A null product id or href throws IllegalArgumentException.
     */
    public static byte[] getCache(Product product, String href, StorageType storageType, DownloadQueue.QueueType queueType, DownloadRequest.Priority priority, boolean doDownload, DownloadRequest.Callback dlCallback) {
        Timber.d("start (%s, %s, %s, %s, %s, %s)", product, href, storageType, queueType, priority, dlCallback);
        if (product.getProductId() == null || href == null) {
            throw new IllegalArgumentException("productId or path is null");
        }

        boolean isEncrypted = isEncrypted(product.getProductId(), href);
        String encryptedPath;
        if (isEncrypted) {
            // Encrypted files are stored under the path with the product's key suffix appended.
            encryptedPath = getEncryptedPath(product, href);

        } else {
            encryptedPath = href;
        }

        if (product.getProductId().length() == 8 && ContentUtility.CKEY_ENC_SUFFIX_PATTERN.matcher(encryptedPath).matches()) {
            isEncrypted = true;
        }

        MwFile fullPath = ContentUtility.getCacheFile(product, encryptedPath, storageType);
        Timber.d("fullPath = %s", fullPath);

        // Null means no storage directory could be resolved, so no download can be placed either.
        if (fullPath == null) {
            Timber.d("end: Failed to get external dir");
            if (dlCallback != null) {
                dlCallback.onDownloadFinished(encryptedPath, storageType, product, DownloadRequest.Result.FAILED);
            }
            return null;

        } else if (!fullPath.exists()) {
            // Clipping content is never downloaded, so a missing clipping file fails at once.
            if (ClippingUtility.isClippingId(product.getProductId())) {
                Timber.d("end: cache doesn't exist.");
                if (dlCallback != null) {
                    dlCallback.onDownloadFinished(encryptedPath, storageType, product, DownloadRequest.Result.FAILED);
                }
                return null;
            }

            if (doDownload) {
                // The bytes are not available yet; the caller gets null now and the result through
                // dlCallback once the download ends.
                DownloadManager.requestDownload(encryptedPath, product, storageType, queueType, priority, dlCallback);

            } else {
                if (dlCallback != null) {
                    dlCallback.onDownloadFinished(encryptedPath, storageType, product, DownloadRequest.Result.FAILED);
                }
            }

            Timber.d("end getCache(): cache doesn't exist, so request download.");
            return null;

        } else if (!isEncrypted) {
            byte[] resultData;
            Timber.d("end: cache exists. (no need to decrypt)");
            try (FileInputStream inputStream = new FileInputStream(fullPath)) {
                // Plain files are returned exactly as they are stored.
                resultData = IOUtils.toByteArray(inputStream);

            } catch (IOException e) {
                Timber.e(e, "Read cache failed!");
                if (dlCallback != null) {
                    dlCallback.onDownloadFinished(encryptedPath, storageType, product, DownloadRequest.Result.FAILED);
                }
                return null;
            }

            return resultData;

        } else {
            // Touches the file's modification time before it is read, so this read counts as an
            // access of the file.
            ContentUtility.updateLastModified(fullPath);

            byte[] key = KeyManager.getContentKey(product, storageType);
            byte[] resultData = SecurityManager.decrypt(fullPath, key);

            if (resultData == null) {
                Timber.d("end: Read cache failed!");
                // A decryption failure is logged as error 1902 with the product, path, storage and
                // key length, or -1 when no key was found.
                LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_1902, "1,%s,%s,%s,%d", product.toStringForErrorLogFormat(), encryptedPath, storageType, key == null ? -1 : key.length);
                if (dlCallback != null) {
                    dlCallback.onDownloadFinished(encryptedPath, storageType, product, DownloadRequest.Result.FAILED);
                }
                return null;

            } else {
                Timber.d("end: cache exists. (decrypt success)");
                return resultData;
            }
        }
    }

    /**
     * Replaces an encrypted zip archive with its entries, each one re-encrypted on its own with
     * the same content key. At the end the archive is an empty file and an "extracted" flag file
     * exists. It fails with IOException if the flag already exists, if a path cannot be resolved,
     * if no cipher is available or if any step on disk fails.
     */
    public static void extractAndReEncrypt(Product product, String href, StorageType storageType) throws IOException {
        Timber.d("start (%s, %s, %s)", product, href, storageType);
        if (product.getProductId() == null || href == null) {
            throw new IllegalArgumentException("productId or path is null");
        }

        // The flag file sits in the extraction directory; its parent is the root that every entry
        // must stay inside.
        final MwFile extractedFlagFile = ContentUtility.getExtractedCacheFile(product, "extracted", storageType);
        if (extractedFlagFile == null) {
            Timber.d("extracted is null.");
            throw new IOException("extracted is null.");
        }
        if (extractedFlagFile.exists()) {
            throw new IOException("Already extracted.");
        }
        final File extractDir = extractedFlagFile.getCanonicalFile().getParentFile();

        // Open encrypted cache.
        final MwFile fullPath = ContentUtility.getCacheFile(product, href, storageType);
        Timber.d("fullPath = %s", fullPath);
        if (fullPath == null) {
            Timber.d("%s is null.", href);
            throw new IOException(String.format("%s is null.", href));
        } else if (!fullPath.exists()) {
            Timber.d("%s is not exists.", href);
            throw new FileNotFoundException(String.format("%s is not exists.", href));
        }
        byte[] key = KeyManager.getContentKey(product, storageType);
        final CipherInputStream cipherInputStream;
        try {
            Cipher cipher = SecurityManager.getCipherForDecryption(key);
            if (cipher == null) {
                Timber.e("Failed to get cipher.");
                throw new IOException("cipher is null.");
            }
            // The archive is decrypted as a stream, so the whole archive is never held in memory.
            cipherInputStream = new CipherInputStream(new BufferedInputStream(new FileInputStream(fullPath)), cipher);
        } catch (IOException e) {
            Timber.e(e, "Read cache failed!");
            throw e;
        }
        try (final CustomZipInputStream zipInputStream = new CustomZipInputStream(cipherInputStream)) {
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (zipEntry.isDirectory()) {
                    // Skip.
                    continue;
                }

                final String fileName = zipEntry.getName();
                Timber.v("  unzip file: %s", fileName);
                final MwFile outputFile = ContentUtility.getExtractedCacheFile(product, fileName, storageType);
                if (outputFile == null) {
                    Timber.w("%s is null.", fileName);
                    continue;
                }
                // Compares canonical paths, so an entry such as "../x" that resolves outside the
                // extraction root is skipped and not written.
                if (extractDir != null && !isInsideDirectory(extractDir, outputFile)) {
                    Timber.w("%s is outside of the extraction directory.", fileName);
                    continue;
                }
                if (outputFile.getParentFile() != null) {
                    if (!outputFile.getParentFile().exists()) {
                        if (!outputFile.getParentFile().mkdirs()) {
                            Timber.w("Failed to mkdirs %s.", outputFile.getParentFile());
                            continue;
                        }
                    }
                }

                // A new encryption cipher for each entry, because each output file is a separate
                // stream.
                Cipher cipher = SecurityManager.getCipherForEncryption(key);
                if (cipher == null) {
                    Timber.e("Failed to get cipher.");
                    throw new IOException("cipher is null.");
                }
                // The CipherOutputStream is closed before the other streams, so the final cipher
                // block is written before the file is closed.
                try (FileOutputStream out = new FileOutputStream(outputFile);
                     BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(out);
                     CipherOutputStream os = new CipherOutputStream(bufferedOutputStream, cipher)) {

                    byte[] buffer = new byte[8192];
                    int readLength;
                    // The zip stream reads only the current entry, so the loop ends at the entry
                    // boundary.
                    while ((readLength = zipInputStream.read(buffer)) != -1) {
                        os.write(buffer, 0, readLength);
                    }
                }
            }
        }

        // The archive is deleted only after every entry was written; an earlier failure leaves the
        // archive and no flag.
        if (!fullPath.delete()) {
            Timber.w("Failed to delete archive file.");
            throw new IOException("Failed to delete archive file.");
        }

        // An empty file is created at the archive path, so checks on whether the archive is
        // present still find a file there.
        MwFile dummyFile = ContentUtility.getCacheFile(product, href, storageType);
        if (dummyFile == null) {
            Timber.d("dummyFile is null.");
            throw new IOException("dummyFile is null.");
        } else {
            if (!dummyFile.createNewFile()) {
                Timber.w("Failed to create dummy file.");
                throw new IOException("Failed to create dummy file.");
            }
        }

        // The flag is created last, so isExtracted reports true only after all earlier steps
        // worked.
        if (!extractedFlagFile.createNewFile()) {
            Timber.w("Failed to create extracted file.");
            throw new IOException("Failed to create extracted file.");
        }

        // Stored size and count are recalculated, because the files on disk have changed.
        ContentUtility.updateCacheSizeAndNum(product);
    }

    /**
     * Canonical prefix test. The separator is appended so that "/data/ab/x" does not count as
     * inside "/data/a".
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Reports whether extractAndReEncrypt has finished for this product; it throws if the flag
     * path cannot be resolved.
     */
    public static boolean isExtracted(Product product, StorageType storageType) throws IOException {
        final MwFile extractedFlagFile = ContentUtility.getExtractedCacheFile(product, "extracted", storageType);
        if (extractedFlagFile == null) {
            Timber.d("extracted is null.");
            throw new IOException("extracted is null.");
        }
        return extractedFlagFile.exists();
    }

    /**
     * パラメータパスのファイルが、指定ストレージにキャッシュ済みか否かを返す。
     *
     * @param product
     * @param path
     * @param storageType
     */
    public static boolean isCached(Product product, String path, StorageType storageType) {
        // By default an archive counts as cached only when its ".done" marker exists.
        return isCached(product, path, storageType, true);
    }

    /**
     * Resolves the stored path the same way getCache does and checks for a regular file; a null id
     * or path, or an epub type that is still unknown, gives false.
     */
    public static boolean isCached(Product product, String path, StorageType storageType, boolean checkArcDone) {
        if (product.getProductId() == null || path == null) {
            return false;
        }
        String checkPath = DownloadUtility.replaceUnknownEpubType(product, path);
        if (checkPath.contains(ServiceManager.EpubType.UNKNOWN.getValue())) {
            return false;
        }

        // Data and simage archives are checked through their ".done" marker, e.g. "x_arc.bin"
        // becomes "x_arc.bin.done", which exists only for a finished archive.
        if (checkArcDone && (ContentUtility.DATA_ARC_PATTERN.matcher(checkPath).matches() || ContentUtility.SIMAGE_ARC_PATTERN.matcher(checkPath).matches())) {
            checkPath += ".done";
        }

        final boolean isEncrypted = isEncrypted(product.getProductId(), checkPath);
        if (isEncrypted) {
            checkPath = getEncryptedPath(product, checkPath);
        }
        final MwFile fullPath = ContentUtility.getCacheFile(product, checkPath, storageType);
        final boolean exists;
        if (fullPath != null && fullPath.exists()) {
            // Something that is not a regular file, such as a directory, is deleted and reported
            // as not cached.
            if (!fullPath.isFile()) {
                Timber.d("isCached: [%s] is not file. Delete.", fullPath);
                ContentUtility.deleteFile(product, checkPath, fullPath.getStorageType());
                exists = false;
            } else {
                exists = true;
            }
        } else {
            exists = false;
        }
        Timber.d("isCached(%s, %s, %s, %s) -> %s", product, checkPath, storageType, checkArcDone, exists);
        return exists;
    }

    /**
     * Also drops the product's cdb file through ContentInfoManager after the cached files are
     * deleted.
     */
    public static void deleteCacheAndCdb(Product product) {
        deleteCache(product);
        ContentInfoManager.removeCdbFile(product);
    }

    public static void deleteCache(Product product) {
        Timber.d("start deleteCache(%s)", product);
        deleteCaches(Collections.singletonList(product));
        Timber.d("end deleteCache(%s)", product);
    }

    public static void deleteCacheAsync(Product product) {
        // Runs on the shared single-thread delete executor and returns at once.
        sExecutorDeleteCache.execute(() -> deleteCaches(Collections.singletonList(product)));
    }

    /**
     * For accounts that may not keep a cache, the active viewer's product is deleted in the
     * background; clipping content is kept.
     */
    public static void deleteCacheForFreePlan() {
        if (ServiceManager.getInstance().isNonCacheAccount()) {
            Product activeViewer = Configuration.getActiveViewer();
            if (null != activeViewer && !activeViewer.isClipping()) {
                deleteCacheAsync(activeViewer);
            }
        }
    }

    public static void deleteCaches(List<Product> products) {
        deleteCaches(products, false);
    }

    /**
     * Deletes the cached files and records for the given products together with every product
     * still waiting in DeleteCache. The product in the active viewer is skipped. Unless
     * isDeletePreview is set, each non-preview product also gets its preview variant removed.
     * Products whose files could not be deleted stay in DeleteCache for a later run.
     */
    public static void deleteCaches(List<Product> srcProductList, boolean isDeletePreview) {
        Timber.d("start deleteCaches(%s)", srcProductList);
        if (srcProductList == null || srcProductList.isEmpty()) {
            return;
        }

        List<Product> deleteProductList = new ArrayList<>();
        synchronized (LOCK) {
            synchronized (ACTIVE_VIEWER_LOCK) {
                // Read under ACTIVE_VIEWER_LOCK, so the viewer cannot change while the list is
                // built.
                String activeViewerProductId = getActiveViewerProductId();

                LinkedHashSet<Product> productSet = new LinkedHashSet<>(srcProductList);
                // LinkedHashSet keeps the callers' order first and drops products that are also
                // pending.
                productSet.addAll(getDeleteCacheList());

                List<Product> productList = new ArrayList<>(productSet);
                for (final ListIterator<Product> iterator = productList.listIterator(); iterator.hasNext(); ) {
                    final Product product = iterator.next();
                    // Every content type and segment of the product open in the viewer is skipped.
                    if (TextUtils.equals(activeViewerProductId, product.getProductId())) {
                        iterator.remove();
                    } else {
                        deleteProductList.add(product);
                        if (!isDeletePreview && product.mContentType != ContentType.PREVIEW.toInt()) {
                            // プレビューキャッシュを追加。
                            deleteProductList.add(new Product(product.mProductId, ContentType.PREVIEW.toInt(), product.mSegmentNo));
                        }
                    }
                }
                Timber.d("deleteList = %s", deleteProductList);

                // ダウンロード中リストから削除処理
                ContentUtility.removeDlAddingProductMap(deleteProductList);

                // DL中ならキャンセルする
                DownloadUtility.cancelDownloadWithProductList(deleteProductList);

                // ブロックすることがある同期処理用のキャッシュ削除リストに追加。
                addDeleteCacheList(deleteProductList);
                deleteCachesRecords(deleteProductList);
                LastPageInfoManager.removeInfo(deleteProductList);
            }

            // 削除に成功したプロダクト
            Set<Product> targetProductForDL = new HashSet<>();

            // 削除から除外するプロダクトID
            Set<String> deleteExcludeIds = new HashSet<>();
            // The file deletions run outside ACTIVE_VIEWER_LOCK, with LOCK still held.
            for (Product product : deleteProductList) {
                // アクティブビューア等チェックの部分についてエクスクルードを行う
                synchronized (ACTIVE_VIEWER_LOCK) {
                    // Checked again for each product, because a viewer can be set up during the
                    // loop; the excluded id is dropped from the pending list and skipped from then
                    // on.
                    if (sDeleteCachesExcludeProduct != null) {
                        Timber.v("exclude delete content [%s]", sDeleteCachesExcludeProduct);

                        Set<Product> exclude = new HashSet<>(Collections.singletonList(sDeleteCachesExcludeProduct));
                        clearDeleteCacheList(exclude);
                        deleteExcludeIds.add(sDeleteCachesExcludeProduct.getProductId());
                        sDeleteCachesExcludeProduct = null;
                    }
                }
                if (deleteExcludeIds.contains(product.getProductId())){
                    Timber.v("Don't delete excluded content.[%s]", product.getProductId());
                    continue;
                }

                // ファイルの削除を行う
                if (ContentUtility.deleteContents(product)) {
                    targetProductForDL.add(product);
                }
                KeyManager.cleanContentKeyWithProductId(product);
            }

            // 削除成功したものは、削除対象リストから外す
            clearDeleteCacheList(targetProductForDL);

            if (!CollectionUtility.isEmpty(deleteProductList)) {
                // Signals the top screen that its cached information has changed whenever at least
                // one product was a candidate.
                MetadataWrapper.checkIsUpdateInfoToTop(false, false, false, false, false, true);
            }
        }

        Timber.d("end deleteCaches(%s)", deleteProductList);
    }

    /**
     * サブコンテンツ判定を行う。
     */
    public static boolean hasSubCacheData() {
        // True when getSubCachedProductList finds any cached product that ProductsManager treats
        // as sub content.
        List<Product> subIdList = getSubCachedProductList();
        return !CollectionUtility.isEmpty(subIdList);
    }

    /**
     * サブコンテンツ判定をチェックした後にキャッシュデータを削除を行う。
     */
    public static void deleteUnKnownIsSubProductList() {
        // Re-checks cache rows whose isSub is empty or "1" against fresh metadata. Products found
        // to be sub content are deleted, products found not to be get isSub "0", and any other
        // result leaves the row unchanged. A query error leaves the list null, and the method
        // returns.
        Timber.v("start.");
        List<CachesV3> cacheList = null;
        try {
            CachesV3.readLock.lock();
            cacheList = new Select(CachesV3_Table.productId, CachesV3_Table.contentType, CachesV3_Table.segmentNo)
                    .from(CachesV3.class)
                    .where(OperatorGroup.clause(CachesV3_Table.isSub.eq("")).or(CachesV3_Table.isSub.eq("1"))).queryList();
        } catch (SQLException e) {
            Timber.e(e, "load data to failed.");
        } finally {
            CachesV3.readLock.unlock();
        }
        if (CollectionUtility.isEmpty(cacheList)) {
            Timber.v("cacheList is Empty.");
            return;
        }

        List<Product> deleteProductList = new ArrayList<>();
        List<CachesV3> updateCacheList = new ArrayList<>();
        // isSub が "" または "1" のものをメタ情報で再判定する
        for (CachesV3 cache : cacheList) {
            Product product = new Product(cache.productId, cache.contentType, cache.segmentNo);
            // Blocks until the product's content code is refreshed, so the isSub check below uses
            // current metadata.
            ProductsManager.getInstance().updateContentCodeSync(product, DownloadRequest.Priority.MIDDLE);

            String result = ProductsManager.isSubCheckProductInfo(product);
            if (TextUtils.equals("1", result)) {
                // サブコンテンツ
                deleteProductList.add(product);
            } else if (TextUtils.equals("0", result)) {
                // サブコンテンツではない
                updateCacheList.add(cache);
            }
        }

        // サブコンテンツ以外は、isSubに"0"を入れる
        if (!CollectionUtility.isEmpty(updateCacheList)) {
            // All updates run in one transaction under the CachesV3 lock; a failing row is logged
            // and the rest go on.
            DatabaseUtility.transactWithLocks(Collections.singletonList(CachesV3.class), () -> {
                for (CachesV3 cache : updateCacheList) {
                    try {
                        SQLite.update(CachesV3.class)
                                .set(CachesV3_Table.isSub.is("0"))
                                .where(OperatorGroup.clause(CachesV3_Table.productId.eq(cache.productId))
                                        .and(CachesV3_Table.segmentNo.eq(cache.segmentNo))
                                        .and(CachesV3_Table.contentType.eq(cache.contentType))).query();
                    } catch (Exception e) {
                        Timber.e(e, "");
                    }
                }
            });
        }

        // サブコンテンツは消す
        deleteCaches(deleteProductList);
        Timber.v("end.");
    }

    /**
     * サブコンテンツを削除を行う。
     */
    public static boolean deleteCacheSub() {
        // Sub content is deleted with isDeletePreview set, so no preview variants are added. Any
        // exception gives false, and an empty list gives true.
        List<Product> subIdList = getSubCachedProductList();
        if (!CollectionUtility.isEmpty(subIdList)) {
            try {
                deleteCaches(subIdList, true);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * すべてのコンテンツを削除を行う。
     */
    public static boolean deleteAllCaches() {
        // Deletes every product row in CachesV3 the same way; an exception gives false.
        List<Product> allProductList = getAllCachedProductList();
        if (!CollectionUtility.isEmpty(allProductList)) {
            try {
                deleteCaches(allProductList, true);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    public static List<Product> getSubCachedProductList() {
        // Reads without a lock and asks ProductsManager.isSub for each row.
        List<CachesV3> cacheList = new Select(CachesV3_Table.productId, CachesV3_Table.contentType, CachesV3_Table.segmentNo).from(CachesV3.class).queryList();
        List<Product> productList = new ArrayList<>();
        for (CachesV3 cache : cacheList) {
            Product product = new Product(cache.productId, cache.contentType, cache.segmentNo);
            boolean isSubContents = ProductsManager.isSub(product);
            if (isSubContents) {
                productList.add(product);
            }
        }
        return productList;
    }

    public static List<Product> getAllCachedProductList() {
        List<CachesV3> cacheList = new Select(CachesV3_Table.productId, CachesV3_Table.contentType, CachesV3_Table.segmentNo).from(CachesV3.class).queryList();
        List<Product> productList = new ArrayList<>();
        for (CachesV3 cache : cacheList) {
            Product product = new Product(cache.productId, cache.contentType, cache.segmentNo);
            productList.add(product);
        }
        return productList;
    }

    /**
     * 削除対象コンテンツリストの取得。
     *
     * @return 削除対象コンテンツリスト。
     */
    public static List<Product> getDeleteCacheList() {
        // Pending deletions as products, read under the DeleteCache read lock; the rows stay in
        // the table.
        List<DeleteCache> dlList;
        try (AutoCloseableLock ignored = DatabaseUtility.readLock(DeleteCache.class)) {
            dlList = new Select().from(DeleteCache.class).queryList();
        }

        List<Product> purchasedDlList = new ArrayList<>();

        for (DeleteCache deleteCache : dlList) {
            purchasedDlList.add(new Product(deleteCache.productId, deleteCache.contentType, deleteCache.segmentNo));
        }

        return purchasedDlList;
    }

    public static void addDeleteCacheList(List<Product> deleteProductList) {
        // All rows are saved in one transaction, and null entries are skipped.
        DatabaseUtility.transactWithLocks(Collections.singletonList(DeleteCache.class), () -> {
            for (Product product : deleteProductList) {
                if (product == null) {
                    continue;
                }
                DeleteCache deleteCache = new DeleteCache();
                deleteCache.productId = product.mProductId;
                deleteCache.contentType = product.getContentTypeInt();
                deleteCache.segmentNo = product.getSegmentNo();

                deleteCache.save();
            }
        });
    }

    /**
     * 削除すべきリストから、当該リストを削除する
     *
     * @param productSet 削除すべき Product のリスト
     */
    public static void clearDeleteCacheList(final Set<Product> productSet) {
        // ブロックするので別スレッドで削除処理を行う。
        sExecutorDeleteCacheDb.execute(() -> {
            // Runs later on sExecutorDeleteCacheDb. For each product, every pending row with its
            // product id is removed, whatever the content type or segment.
            try (AutoCloseableLock ignored = DatabaseUtility.writeLock(DeleteCache.class)) {
                for (Product product : productSet) {
                    new Delete().from(DeleteCache.class).where(CachesV3_Table.productId.eq(product.mProductId)).query();
                }
            }
            Timber.v("%s", productSet.toString());
        });
    }

    /**
     * Matches on product id only, so a pending row of any content type or segment counts.
     */
    private static boolean hasDeleteCache(@NonNull Product product) {
        boolean hasData;
        try (AutoCloseableLock ignored = DatabaseUtility.readLock(DeleteCache.class)) {
            hasData = SQLite.selectCountOf().from(DeleteCache.class).where(DeleteCache_Table.productId.eq(product.getProductId())).hasData();
        }
        Timber.d("hasData=%s, product=%s", hasData, product);
        return hasData;
    }

    /**
     * Moves pending deletions from the DELETE_PRODUCT_IDS configuration into the DeleteCache
     * table. The value may be a plain set of id strings or a product list. The key is removed only
     * when at least one product was moved.
     */
    public static void migrateDeleteProductIds() {
        //delete-product-idsのconfiguration内にデータがある場合の変換処理。
        Object delPid = (Configuration.get(ConfigurationKey.DELETE_PRODUCT_IDS));
        Timber.d("migrateDeleteProductIds: delPid: " + delPid);
        List<Product> productList;
        if (delPid instanceof Set) {
            Timber.d("migrateDeleteProductIds: delPid is Set.");
            productList = new ArrayList<>();
            Set<String> productIdSet = (Set<String>) delPid;
            for (String productId : productIdSet) {
                Timber.d("migrateDeleteProductIds: productId: " + productId);
                productList.add(new Product(productId));
            }
        } else {
            productList = Configuration.getProductList(ConfigurationKey.DELETE_PRODUCT_IDS);
        }
        Timber.d("migrateDeleteProductIds: productList size: " + productList.size());
        addDeleteCacheList(productList);
        if (!CollectionUtility.isEmpty(productList)) {
            Configuration.remove(ConfigurationKey.DELETE_PRODUCT_IDS);
        }
    }

    /**
     * Walks root, then product id directory, then category directory. It deletes every category
     * directory that matches the preview content code pattern, then runs deleteAllCache for
     * PREVIEW.
     */
    public static void deletePreviewCache() {
        final List<MwFile> rootDirs = ContentUtility.getContentRootDirList();
        for (final File rootDir : rootDirs) {
            Timber.d("deletePreviewCache : %s", rootDir);

            final File[] productIdDirs = rootDir.listFiles();
            if (productIdDirs == null || productIdDirs.length < 1) {
                continue;
            }
            for (final File productIdDir : productIdDirs) {
                final File[] contents = productIdDir.listFiles();
                if (contents == null) {
                    continue;
                }
                for (final File content : contents) {
                    final String category = content.getName();
                    if (Constants.PREVIEW_CONTENT_CODE_PATTERN.matcher(category).matches()) {
                        Timber.d("deletePreviewCache() : %s", content);
                        ContentUtility.delete(content);
                    }
                }
            }
        }
        deleteAllCache(ContentType.PREVIEW);
    }

    /**
     * すべてのコンテンツデータを削除する
     */
    public static void deleteAllCache(ContentType contentType) {
        // For PREVIEW, only downloads of the fixed account id are cancelled, and only the preview
        // subdirectory of each root is emptied. Any other type cancels all downloads, empties
        // whole roots and clears CachesV3. The NONE category directory is deleted in both cases.
        Timber.d("start deleteAllCache");

        // DL中のものはキャンセル
        if (ContentType.PREVIEW.equals(contentType)) {
            DownloadUtility.cancelDownloadWithAccountId("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
        } else {
            DownloadUtility.cancelDownloadAll();
        }

        // ルートディレクトリを取得(/data/～, /mnt/sdcard/～ など)
        List<String> rootDirs = new ArrayList<>(3);

        // ContentRootDir
        List<MwFile> extDir = ContentUtility.getContentRootDirList();
        // プレビュー以外を削除するときはルート全体を対象にする。
        if (!ContentType.PREVIEW.equals(contentType)) {
            for (File dir : extDir) {
                rootDirs.add(dir.getAbsolutePath());
            }
        }

        String rootDir;

        if (ContentType.PREVIEW.equals(contentType)) {
            for (File dir : extDir) {
                // "%01d" prints the type number with no padding, so the directory is
                // <root>/<preview number>.
                rootDirs.add(String.format(Locale.US, "%s/%01d", dir.getAbsolutePath(), ContentType.PREVIEW.toInt()));
            }
        }

        // NONE category
        for (File dir : extDir) {
            rootDir = String.format(Locale.US, "%s/%01d", dir.getAbsolutePath(), ContentType.NONE.toInt());

            ContentUtility.delete(new File(rootDir));
        }

        // content
        boolean isDeleted = false;
        // Deletes each child of every listed directory but keeps the directory itself; isDeleted
        // becomes true once a directory had at least one child.
        for (String s : rootDirs) {
            rootDir = s;
            Timber.d("contentRootDirectory : %s", rootDir);
            File contentRootDirectory = new File(rootDir);

            File[] productIdDirectory = contentRootDirectory.listFiles();
            // プロダクトIDのディレクトリがなければ、次へ進む

            if ((productIdDirectory == null) || (productIdDirectory.length == 0)) {
                continue;
            }

            for (int i = 0; i < productIdDirectory.length; i++) {
                Timber.d("productIdDirectory[%d] : %s", i, productIdDirectory[i].getName());
                ContentUtility.delete(productIdDirectory[i]);
            }

            isDeleted = true;
        }
        if (!ContentType.PREVIEW.equals(contentType)) {
            if (isDeleted) {
                // An empty Product is passed with the file-deleted event after a full wipe.
                ContentEventHandler.notifyContentFileDeleted(new Product(), null);
            }

            // Only a full wipe clears CachesV3; a preview wipe leaves the table rows in place.
            removeAllProductIds();
        }

        Timber.d("end deleteAllCache");
    }

    private static void removeAllProductIds() {
        Timber.d("removeAllProductIds()");
        CachesV3.writeLock.lock();
        try {
            new Delete().from(CachesV3.class).query();
        } finally {
            CachesV3.writeLock.unlock();
        }
    }

    /**
     * Encrypted paths are those that already carry the key suffix, or that lie under item/image or
     * item/pdf. Paths under item/simage count as encrypted only for ids that are not clipping ids.
     */
    private static boolean isEncrypted(String productId, String path) {
        return ContentUtility.CKEY_ENC_SUFFIX_PATTERN.matcher(path).matches() || path.startsWith("item/image")
                || path.startsWith("item/pdf") || !ClippingUtility.isClippingId(productId) && path.startsWith("item/simage");
    }

    /**
     * Appends the product's key suffix once; a path that already matches the suffix pattern is
     * returned as it is.
     */
    private static String getEncryptedPath(Product product, String path) {
        if (!ContentUtility.CKEY_ENC_SUFFIX_PATTERN.matcher(path).matches()) {
            return path + ContentUtility.getCkeyEncSuffix(product);
        }
        return path;
    }

    /**
     * Finds cache rows that are no longer valid, deletes them along with their cover images and
     * cdb files, then trims caches over the count limit.
     */
    public static void updateCacheDbWithMetaData() {
        // キャッシュ一覧から、配信期間外のものがあるかどうかを調査し、あればキャッシュ削除を行う
        Timber.d("start updateCacheDbWithMetaData");

        List<Product> deleteProductList = new ArrayList<>();

        // The write lock is held through the whole scan, including the expiry notifications, and
        // released before the deletion.
        CachesV3.writeLock.lock();
        List<String> productIdList = new ArrayList<>();
        try {
            List<CachesV3> cacheDbList = new Select().from(CachesV3.class).queryList();

            for (CachesV3 cache : cacheDbList) {
                productIdList.add(cache.productId);

                // 禁止されている可能性のあるものは削除する
                boolean isValid = true;
                Product product = new Product(cache.productId, cache.contentType, cache.segmentNo);

                //ダウンロード期間などのバリデーションチェック
                //ストップタイムがnullであるものは無期限とみなす
                if (cache.stopTime != null) {
                    // Both dates valid: validity follows the delivery window. A stop time whose
                    // dates are not valid falls back to the download status, and UNKNOWN means
                    // invalid.
                    if (DateUtility.isValid(cache.startTime) && DateUtility.isValid(cache.stopTime)) {
                        isValid = MetadataWrapper.isInDeliveryContent(cache.startTime, cache.stopTime);
                    } else {
                        // ダウンロードステータスがUnknownのものは削除扱いにする
                        DownloadInfosV2.DownloadStatus status = DownloadUtility.getStatusWithProductId(new Product(cache.productId, cache.contentType, cache.segmentNo));
                        isValid = status != DownloadInfosV2.DownloadStatus.UNKNOWN;
                    }
                }

                if (!isValid) {
                    // 無効なキャッシュ削除
                    Timber.d("updateCacheDbWithMetaData: expired: %s", cache.productId);
                    deleteProductList.add(product);
                    // コンテンツ期限切れ通知
                    ContentEventHandler.notifyContentExpired(product);
                }
            }
            Timber.d("updateCacheDbWithMetaData: cache=%d, expired=%d", cacheDbList.size(), deleteProductList.size());
        } finally {
            CachesV3.writeLock.unlock();
        }
        // つぎに該当コンテンツの削除をする
        deleteCaches(deleteProductList);

        // カバー画像も削除を行う
        for (Product product : deleteProductList) {
            ContentUtility.deleteCoverImage(product);
            // CDBファイル削除
            ContentInfoManager.removeCdbFile(product);
        }

        // 上限件数を超えた分を削除
        deleteOverData();
        Timber.d("end.");
    }

    /**
     * Deletes cover images under the cover root, keeping any id that is in productIdList, in the
     * keep set built below, in the metadata product map, open in the active viewer or marked as a
     * banner.
     */
    private static void deleteUnnecessaryCoverFile(List<String> productIdList) {
        Timber.d("start.");
        final MwFile coverRootDir = ContentUtility.getCoverRootDirectory();
        if (coverRootDir == null) {
            Timber.d("covers root is null.");
            return;
        }

        // Clears out series-linked ids that are no longer needed before they are read for the keep
        // set.
        MetadataWrapper.unnecessaryRemoveSeriesLinkedIds();

        // カバー画像キャッシュにあるもので、シリーズ連携IDのものがあれば削除しないものとする
        HashSet<String> notRemoveCoverIds = MetadataWrapper.getSeriesLinkedIdsForCover();

        // 本棚リストにあるものは追加
        List<RichOwnedProductInfo> allData = RichOwnedManagerV2.getInstance().getAllData();
        if (!CollectionUtility.isEmpty(allData)) {
            for (RichOwnedProductInfo info : allData) {
                notRemoveCoverIds.add(info.getId());
            }
        }

        // 既読データを追加
        notRemoveCoverIds.addAll(ReadingHistoryManager.getAllProductIdsFromDb(-1));

        // お気に入りIDを追加
        notRemoveCoverIds.addAll(InterestManager.getAllProductIdsFromDb());

        // あしあとIDを追加
        notRemoveCoverIds.addAll(VisitingManager.getAllProductIdsFromDb());

        // ダウンロードリストにあるIDのカバー画像は必ず削除できないようにする
        List<ContentDownloadInfo> downloadInfos = DownloadUtility.getContentDownloadListShouldBeManaged();
        // Covers of products in the managed download list are always kept.
        if (downloadInfos != null) {
            for (ContentDownloadInfo info : downloadInfos) {
                notRemoveCoverIds.add(info.mProduct.getProductId());
            }
        }

        Timber.d("notRemoveCoverIds=%s", notRemoveCoverIds);
        Timber.d("start remove");
        Map<String, JsonContentQualifiedInfo> existedProductIdMap = MetadataWrapper.getProductIdMap(ServiceSelect.ALL);
        List<String> cachedCoverIds = ContentId.getIdsUnderTheDir(coverRootDir);
        for (String productId : cachedCoverIds) {
            boolean isExistProductId = productIdList.contains(productId);
            // 現在視聴中のアクティブなビューアIDは削除しない
            String activeViewerProductId = getActiveViewerProductId();

            if (!isExistProductId && !notRemoveCoverIds.contains(productId) && existedProductIdMap.get(productId) == null && !productId.equals(activeViewerProductId) && !MetadataWrapper.hasBannerId(productId)) {
                ContentUtility.deleteAllCoverImage(productId);
            }
        }
        Timber.d("end.");
    }

    public static int getMaxNumOfCache() {
        // The stored value must be an Integer, because it is cast directly; when nothing is
        // stored, the method returns MAX_CACHE_COUNT.
        Integer maxNum = (Integer) Configuration.get(ConfigurationKey.MAX_NUM_OF_CACHE);
        if (maxNum == null) {
            maxNum = MAX_CACHE_COUNT;
        }
        Timber.d("getMaxNumOfCache() -> %d", maxNum);
        return maxNum;
    }

    public static void setMaxNumOfCache(int max) {
        Timber.d("start setMaxNumOfCache");
        Timber.d("num : " + max);

        Configuration.put(ConfigurationKey.MAX_NUM_OF_CACHE, max);

        Timber.d("end setMaxNumOfCache");
    }

    /**
     * Returns the rows that have at least one JPEG or PDF page downloaded; segment, content type
     * and isSub are not copied into the result.
     */
    public static List<CacheInfo> getCachedContentList() {
        Timber.d("start getCachedContentList");
        List<CachesV3> cacheList = new Select().from(CachesV3.class).where(CachesV3_Table.dlPageJpeg.isNot(0)).or(CachesV3_Table.dlPagePdf.isNot(0)).queryList();
        if (cacheList == null || cacheList.isEmpty()) {
            return new ArrayList<>();
        }

        List<CacheInfo> result = new ArrayList<>();
        for (CachesV3 cache : cacheList) {
            CacheInfo info = new CacheInfo();
            info.setProductId(cache.productId);
            info.setLastPageOrder(cache.lastPageOrder);
            info.setTotalPage(cache.totalPage);
            info.setContentVersion(cache.contentVersion);
            info.setStartTime(cache.startTime);
            info.setStopTime(cache.stopTime);
            info.setName(cache.name);
            info.setLastAccessDate(cache.lastAccessDate);
            info.setCacheSizeCommon(cache.cacheSizeCommon);
            info.setCacheSizeSimage(cache.cacheSizeSimage);
            info.setCacheSizeOthers(cache.cacheSizeOthers);

            CachePageInfo cachePdf = new CachePageInfo();
            cachePdf.setDlStatus(cache.dlStatusPdf);
            cachePdf.setCacheSize(cache.cacheSizePdf);
            cachePdf.setDlPage(cache.dlPagePdf);
            cachePdf.setLastSaveDate(cache.lastSaveDatePdf);
            info.setPdf(cachePdf);

            CachePageInfo cacheImg = new CachePageInfo();
            cacheImg.setDlStatus(cache.dlStatusJpeg);
            cacheImg.setCacheSize(cache.cacheSizeJpeg);
            cacheImg.setDlPage(cache.dlPageJpeg);
            cacheImg.setLastSaveDate(cache.lastSaveDateJpeg);
            info.setImg(cacheImg);
            result.add(info);
        }
        Timber.d("end getCachedContentList");
        return result;
    }

    /**
     * キャッシュ情報（DB）を削除する。
     *
     * @param deleteProductList 削除リスト
     */
    private static void deleteCachesRecords(final List<Product> deleteProductList) {
        // Deletes each product's CachesV3 row by id, content type and segment, all in one
        // transaction under the table lock.
        Timber.d("deleteCachesRecordsAndLastModifiedInfos(%s)", deleteProductList);

        // delete from CachesV3
        DatabaseUtility.transactWithLocks(Collections.singletonList(CachesV3.class), () -> {
            for (Product deleteProduct : deleteProductList) {
                new Delete().from(CachesV3.class).where(CachesV3_Table.productId.eq(deleteProduct.getProductId()))
                        .and(CachesV3_Table.contentType.eq(deleteProduct.getContentType().toInt()))
                        .and(CachesV3_Table.segmentNo.eq(deleteProduct.getSegmentNo())).query();
            }
        });
    }

    /**
     * Receives the result of a batch download request: 0 means queued, -1 means empty input or too
     * many items, and 1 means the user declined.
     */
    public interface DownloadProcessResultCallback {

        /*
         * ダウンロード処理完了時にコールされるメソッド
         */
        void onFinished(int errorCode);
    }

    private static ExecutorService sExecutorDownloadService = Executors.newSingleThreadExecutor();
    /**
     * A cached pool, because a task can block in createProductListFromMapList while series tags
     * are resolved.
     */
    private static final ExecutorService sExecutorDownloadListTask = Executors.newCachedThreadPool();
    /**
     * The maximum for newly added items plus those already waiting to be added; checkDownloadOver
     * enforces it.
     */
    private static final int MAX_ADDING_DOWNLOAD_NUM = 1000; // 上限1000とする

    /**
     * コンテンツをリスト単位でダウンロードする
     */
    public static void downloadContentsDataWithList(final List<Map<String, Object>> dlInfo, final boolean owned, final DownloadProcessResultCallback callback) {
        downloadContentsDataWithList(dlInfo, owned, callback, null);
    }

    /**
     * コンテンツをリスト単位でダウンロードする
     */
    public static void downloadContentsDataWithList(final List<Map<String, Object>> dlInfo, final boolean owned, final DownloadProcessResultCallback callback, final DialogInterface.OnClickListener onDialogClickListener) {
        // ダウンロードコンテンツ数の確認
        if (owned) {
            final Context context = ContextUtility.getContext();
            final String msg = context.getString(R.string.batch_download, dlInfo.size());
            ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
                // The limit is checked inside the posted task, so it sees the adding map as it is
                // when the dialog is about to show.
                if (checkDownloadOver(dlInfo)) {
                    FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                    CommonDialogBuilder.instance(activity)
                            .setTitle("")
                            .setMessage(ContextUtility.getContext().getString(R.string.download_over))
                            .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                            })
                            .setCancelable(false)
                            .show();

                    if (callback != null) {
                        callback.onFinished(-1);
                    }
                } else {
                    FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                    CommonDialogBuilder.instance(activity).setTitle("")
                            .setMessage(msg)
                            .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Timber.v("which = %d", which);
                                    if (onDialogClickListener != null) {
                                        onDialogClickListener.onClick(dialog, which);
                                    }

                                    // The download starts only when a callback was given; either
                                    // way, the listener hears about the click first.
                                    if (callback != null) {
                                        downloadContentsDataWithListInner(dlInfo, owned, callback);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Timber.v("which = %d", which);
                                    if (onDialogClickListener != null) {
                                        onDialogClickListener.onClick(dialog, which);
                                    }
                                    if (callback != null) {
                                        callback.onFinished(1);
                                    }
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            });

        } else {
            downloadContentsDataWithListInner(dlInfo, owned, callback);
        }
    }

    /**
     * Over the limit when the list alone exceeds it, or when the current adding map plus new
     * unique items does. For example, 990 queued and 15 new items go over at the eleventh new one.
     * Entries whose id is not a string are skipped.
     */
    private static boolean checkDownloadOver(final List<Map<String, Object>> dlInfo) {
        Timber.d("start.");
        boolean over = false;
        int size = dlInfo.size();
        if (size > MAX_ADDING_DOWNLOAD_NUM) {
            // サイズチェック
            Timber.d("size = %d, 1001 download over.", size);
            over = true;

        } else {
            // サイズとID重複チェック
            Map<String, Product> addingMap = ContentUtility.getDownloadAddingProductMap();
            int count = addingMap.size();
            for (Map<String, Object> map : dlInfo) {
                Object id = map.get("id");
                String productId = "";
                String segmentNo = "";
                if (id instanceof String) {
                    productId = (String) id;
                } else {
                    continue;
                }
                Object object = map.get("segment_no");
                if (object instanceof String) {
                    segmentNo = (String) object;
                } else {
                    // A missing or non-string segment counts as "000", the same default that
                    // createProductListFromMapList uses.
                    segmentNo = "000";
                }

                // The key is built as PURCHASED, the type that owned downloads are saved with, so
                // duplicates of queued items add nothing to the count.
                if (!addingMap.containsKey(new Product(productId, ContentType.PURCHASED, segmentNo).getUniqueKey().toString())) {
                    count++;
                    if (count > MAX_ADDING_DOWNLOAD_NUM) {
                        over = true;
                        break;
                    }
                }
            }
        }
        return over;
    }

    /**
     * Resolves the products on a pool thread and queues their downloads. The callback's 0 means
     * the requests were placed, not that the downloads finished; for owned content it may fire
     * before the service task has run.
     */
    private static void downloadContentsDataWithListInner(final List<Map<String, Object>> dlInfo, final boolean owned, final DownloadProcessResultCallback callback) {
        // ダウンロードリストの調査を行う
        Timber.d("(dlInfo=%s): called.", dlInfo);
        if (CollectionUtility.isEmpty(dlInfo)) {
            if (callback != null) {
                callback.onFinished(-1);
            }
            return;
        }

        // ダウンロード処理を別スレッドで実施する。
        sExecutorDownloadListTask.execute(() -> {
            Timber.v("downloadContentsDataWithListInner task start");
            if (owned) {
                List<Product> productList = createProductListFromMapList(dlInfo, ContentType.PURCHASED);
                // Saved to the adding map first, so checkDownloadOver counts these items while
                // their registration is still waiting.
                ContentUtility.saveDlAddingProductMap(productList);
                // 所有コンテンツのアーカイブダウンロードを登録し、停止中のダウンロードを再開する。
                sExecutorDownloadService.execute(() -> {
                    ContentUtility.archiveOwnedDownload(productList);
                    ContentUtility.resumeArchiveDownloads();
                });
            } else {
                List<Product> productList = createProductListFromMapList(dlInfo);
                for (Product product : productList) {
                    // リクエスト
                    ContentUtility.downloadArchive(product, DownloadQueue.QueueType.US_FIFO, DownloadRequest.NetworkType.WIFI, DownloadRequest.ArchiveType.ARCHIVE_ALL, new DownloadRequest.Notification(""));
                }
            }

            Timber.v("downloadContentsDataWithListInner task end");

            if (callback != null) {
                callback.onFinished(0);
            }
            Timber.v("downloadContentsDataWithListInner task success=%s", true);
        });
    }

    /**
     * パラメータマップのリスト（<String, Object>）からプロダクトリストを生成するメソッド
     */
    private static List<Product> createProductListFromMapList(final List<Map<String, Object>> mapList) {
        return createProductListFromMapList(mapList, null);
    }

    /**
     * Builds products from maps with "id", "segment_no" and "type" values, which must be strings.
     * Series tag ids are replaced by their prior id and segment through an asynchronous lookup, so
     * the result order may differ from the input. Maps with an empty id are dropped.
     */
    private static List<Product> createProductListFromMapList(final List<Map<String, Object>> mapList, ContentType contentType) {
        Timber.v("start.");
        final List<Product> result = new ArrayList<>();
        if (mapList == null) {
            Timber.d("mapList is null.");
            return result;
        }

        final Object lock = new Object();
        // latchを数えるために必要(ループカウンタなど)
        final int latchSize = mapList.size();
        Timber.v("latchSize=%d", latchSize);
        // One count per input map, so await returns only after every direct entry and every tag
        // lookup callback has counted down.
        final CountDownLatch latch = new CountDownLatch(latchSize);

        for (final Map<String, Object> map : mapList) {
            final String idString = (String) map.get("id");
            String segmentNo = (String) map.get("segment_no");
            if (StringUtility.isNullOrEmpty(segmentNo)) {
                segmentNo = "000";
            }
            final String type = (String) map.get("type");
            Timber.v("idString=%s, segmentNo=%s, type=%s", idString, segmentNo, type);

            // シリーズタグIDは優先IDとそのセグメントナンバーに置き換える
            if (TextUtils.equals(type, JsonQualifiedInfoIds.Type.SERIES_TAG_ID.toString())) {
                ProductsManager.getPriorIdWithTagId(idString, false, (productId, tagSegmentNo) -> {
                    Product product;
                    if (contentType == null) {
                        product = new Product(productId, tagSegmentNo);
                    } else {
                        product = new Product(productId, contentType, tagSegmentNo);
                    }
                    // Callbacks can arrive on other threads, so each addition is made under the
                    // local lock.
                    synchronized (lock) {
                        result.add(product);
                    }
                    Timber.v("countdown");
                    latch.countDown();
                });
            } else {
                if (!StringUtility.isNullOrEmpty(idString)) {
                    Product product;
                    if (contentType == null) {
                        product = new Product(idString, segmentNo);
                    } else {
                        product = new Product(idString, contentType, segmentNo);
                    }
                    synchronized (lock) {
                        result.add(product);
                    }
                }
                Timber.v("countdown");
                // Counted down even when the id is empty, so the latch still reaches zero.
                latch.countDown();
            }
        }
        try {
            // Blocks the calling thread; if it is interrupted, whatever was collected so far is
            // returned.
            latch.await();
        } catch (InterruptedException e) {
            Timber.e(e, "Exception");
        }
        Timber.v("end.");
        return result;
    }

    /**
     * 指定 product が割り当てられている外部ストレージの種類を取得する
     *
     * @param product product
     * @return ストレージ種類
     */
    public static StorageType getStorageType(Product product) {
        return ContentUtility.getAvailableStorageType(product);
    }

    /**
     * 指定 product が外部ストレージ(リムーバブル)に保存されているかを取得する
     * (指定 product がどのストレージにも保存されていない場合は false が戻る)
     *
     * @param product product
     * @return 外部ストレージ(リムーバブル)に保存されている場合は true
     */
    public static boolean isCachedInRemovableStorage(Product product) {
        return getStorageType(product) == StorageType.REMOVABLE;
    }

    /**
     * 最大キャッシュ数を超えた古いキャッシュを削除する
     */
    private static void deleteOverData() {
        // Rows are ordered by most recent access, and every row after the first max rows is
        // deleted. With max 3 and 5 rows, the two least recently accessed rows go. Errors are
        // logged and ignored.
        Timber.d("start deleteOverData");
        long count = 0;

        try {
            final List<CachesV3> cacheList = new Select().from(CachesV3.class)
                    .orderBy(CachesV3_Table.lastAccessDate, false)
                    .orderBy(CachesV3_Table.productId, true).queryList();
            long max = getMaxNumOfCache();
            if (max > 0) {
                List<Product> tmpList = new ArrayList<>(cacheList.size());
                for (CachesV3 cache : cacheList) {
                    count++;
                    if (count > max) {
                        Timber.d("count > maxCount");
                        tmpList.add(new Product(cache.productId, cache.contentType, cache.segmentNo));
                    }
                }
                deleteCaches(tmpList);
            } else {
                count = cacheList.size();
            }

        } catch (Exception e) {
            Timber.e(e, "Exception ignore");
        }

        Timber.d("count : " + count);

        Timber.d("end deleteOverData");
    }

    /**
     * 最終ページ情報と暗黙のしおりを保存する
     */
    public static void storeLastPageInfo(Product product, StorageType storageType, Integer pageOrder, String pageId, boolean saveImplicitBookmark, boolean updateCacheInfo, final String updateInfoId) {
        Timber.d("start.");
        if (!StringUtility.isNullOrEmpty(product.getProductId())) {
            ContentType contentType = product.getContentType();
            // 暗黙のしおりの書き込み
            if (BehaviorManager.getPlanSwitchWithKey("bookmark") == PlanSwitch.ON && ContentType.PREVIEW != contentType && !ContentUtility.hasLegacyProductCache(product, storageType) && !ImplicitBookmarkManager.isExistInfo(product, pageId)) {
                ImplicitBookmarkManager.setInfo(new ImplicitBookmarkInfo(product, pageId, pageOrder, DateUtility.getTimeStampExtendedFormat()), saveImplicitBookmark, true);
            }

            // 最終ページ情報を保存
            LastPageInfoManager.setInfo(product, pageId, pageOrder, updateCacheInfo, updateInfoId);
        }
    }

    /**
     * パラメータIDから製品を生成し、プロダクトIDを返す
     *
     * @param id ID
     * @return productId
     */
    public static String getProductIdWithId(String id) {
        Product product = new Product(id);
        return product.getProductId();
    }

    @Nullable
    private static String sActiveViewerProductId = null;
    private static final Object ACTIVE_VIEWER_LOCK = new Object();

    @Nullable
    public static String getActiveViewerProductId() {
        synchronized (ACTIVE_VIEWER_LOCK) {
            return sActiveViewerProductId;
        }
    }

    /**
     * Clearing the viewer also drops any pending exclusion, so a later deleteCaches run removes
     * that product normally.
     */
    public static void setActiveViewerProductId(@Nullable String contentId) {
        synchronized (ACTIVE_VIEWER_LOCK) {
            if (contentId == null) {
                sDeleteCachesExcludeProduct = null;
            }
            sActiveViewerProductId = contentId;
        }
    }

    /**
     * If the product is waiting for deletion, a copy is kept as the exclusion, so the next
     * deleteCaches run clears its pending entry and keeps its files.
     */
    public static void setupActiveViewer(@NonNull Product product) {
        synchronized (ACTIVE_VIEWER_LOCK) {
            if (hasDeleteCache(product)) {
                Timber.d("set exclude deleteCaches [%s]", product);
                sDeleteCachesExcludeProduct = product.clone();
            } else {
                Timber.d("not target deleteCaches.");
                sDeleteCachesExcludeProduct = null;
            }
            setActiveViewerProductId(product.getProductId());
        }
    }

    /**
     * Clears the viewer only when the given id is the one open, so a stale close does not clear a
     * newer viewer.
     */
    public static void removeActiveViewerProductId(String contentId) {
        synchronized (ACTIVE_VIEWER_LOCK) {
            if (TextUtils.equals(sActiveViewerProductId, contentId)) {
                setActiveViewerProductId(null);
            }
        }
    }

    /**
     * 確認ダイアログを表示し、指定されたコンテンツデータを削除
     */
    public static void removeContentsDataWithList(final List<Map<String, Object>> dlInfo, final RemoveContentsCallback callback, final DialogInterface.OnClickListener onDialogClickListener) {
        Timber.v("removeContentsDataWithList(%s)", dlInfo);

        ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(() -> {
            final FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
            CommonDialogBuilder.instance(activity).setTitle("")
                    .setMessage(R.string.cache_delete_check)
                    .setPositiveButton(R.string.text_cache_delete_dialog1_button1, (dialog, which) -> {
                        Timber.v("which = %d", which);
                        if (onDialogClickListener != null) {
                            onDialogClickListener.onClick(dialog, which);
                        }

                        // Resolved inside the click handler, so any series tag lookups block that
                        // thread until they finish.
                        List<Product> productList = createProductListFromMapList(dlInfo);
                        List<Product> deleteProductList = new ArrayList<>();
                        sExecutorDeleteCache.execute(() -> {
                            for (Product product : productList) {
                                deleteProductList.add(product);
                                if (product.mContentType != ContentType.PREVIEW.toInt()) {
                                    // プレビューキャッシュを追加。
                                    deleteProductList.add(new Product(product.getProductId(), ContentType.PREVIEW.toInt(), product.getSegmentNo()));
                                }
                            }
                            // isDeletePreview is true because the preview variants were already
                            // added just above.
                            deleteCaches(deleteProductList, true);
                            MainHandler.post(() -> {
                                // ERROR only for an empty list; files that failed to delete still
                                // count as SUCCESS.
                                if(CollectionUtility.isEmpty(deleteProductList)){
                                    callback.onRemoveFinished(ProcessResult.ERROR);
                                }else{
                                    callback.onRemoveFinished(ProcessResult.SUCCESS);
                                    CommonToast.showToast(activity, ContextUtility.getContext().getString(R.string.download_content_deleted_toast));
                                }
                                Timber.v("removeContentsDataWithList(%s) done.", deleteProductList);
                            });
                        });
                    })
                    .setNegativeButton(R.string.text_cache_delete_dialog1_button2, (dialog, which) -> {
                        Timber.v("which = %d", which);
                        if (onDialogClickListener != null) {
                            onDialogClickListener.onClick(dialog, which);
                        }
                        callback.onRemoveFinished(ProcessResult.CANCEL);
                    })
                    .setCancelable(false).show();
        });
    }

    public interface RemoveContentsCallback {
        void onRemoveFinished(ProcessResult processResult);
    }

    /**
     * Zip stream that logs read failures and rethrows them, and that logs and drops failures from
     * closeEntry.
     */
    static class CustomZipInputStream extends ZipInputStream {
        public CustomZipInputStream(InputStream in) {
            super(in);
        }

        /**
         * A read failure is logged and rethrown, so extraction aborts and the archive is kept.
         */
        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            try {
                return super.read(buffer, offset, length);
            } catch (IOException e) {
                Timber.w(e, "Failed to read.");
                throw e;
            }
        }

        @Override
        public void closeEntry() throws IOException {
            // Failures here, for example while skipping the rest of an entry, are logged and not
            // rethrown, so extraction goes on with the next entry.
            try {
                super.closeEntry();
            } catch (IOException e) {
                Timber.w(e, "Failed to closeEntry.");
            }
        }
    }
}
