/*
 * Reads per-product content metadata from a CDB key/value file and serves it from a static
 * in-memory LRU cache keyed by product id plus CDB file name. The lookup methods go through
 * getContentInfoCache, which picks the CDB file name for the product's available EPUB type. On a
 * hit it returns the cached entry; on a miss loadAllInfo parses every record into a new
 * ContentInfoCache and stores it. Records are URL-decoded JSON parsed with LoganSquare and sorted
 * by key into legacy info, CMS info, validation, preview, article-number and page-order maps.
 * removeCdbWithProduct and removeCdbFile evict entries for four EPUB types, and removeCdbFile also
 * deletes cached files, so the next lookup reloads from disk.
 */
package jp.ixrivo.app.core.content.info;

import android.text.TextUtils;
import android.util.LruCache;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.storage.MwFile;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.cdb.Cdb;
import jp.ixrivo.app.core.content.cdb.CdbDump;
import jp.ixrivo.app.core.content.cdb.CdbElement;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

public class ContentInfoManager {

    /**
     * Record keys recognised in the CDB; loadAllInfo compares raw keys with the byte copies below
     * using Arrays.equals.
     */
    private static final String KEY_INFO = "info";
    private static final String KEY_CONTETN_INFO = "content_info";
    private static final String KEY_PREVIEW = "preview_info";
    private static final String KEY_VALIDATION = "validation";
    private static final String KEY_CONTENT_INFO_VALIDATION = "content_info_validation";

    /**
     * These keys are plain ASCII, so getBytes with the default charset gives one byte per
     * character.
     */
    private static final byte[] KEY_BYTES_INFO = KEY_INFO.getBytes();
    private static final byte[] KEY_BYTES_CONTENT_INFO = KEY_CONTETN_INFO.getBytes();
    private static final byte[] KEY_BYTES_PREVIEW = KEY_PREVIEW.getBytes();
    private static final byte[] KEY_BYTES_VALIDATION = KEY_VALIDATION.getBytes();
    private static final byte[] KEY_BYTES_CONTENT_INFO_VALIDATION
        = KEY_CONTENT_INFO_VALIDATION.getBytes();

    /**
     * LruCache is used without a custom sizeOf, so each entry counts as 1 and at most 100
     * product/file combinations stay loaded, least recently used evicted first.
     */
    private static final int MAX_CACHE_SIZE = 100;
    /**
     * Shared by all callers; keys are productId and cdbFileName concatenated with no separator.
     * Not final because clearContentInfoCache swaps in a new instance.
     */
    private static LruCache<String, ContentInfoCache> sContentInfosCache
        = new LruCache<String, ContentInfoCache>(MAX_CACHE_SIZE);

    /**
     * Used by decode(String) so literal plus signs survive URL decoding.
     */
    private static final Pattern PLUS_PATTERN = Pattern.compile("\\+");

    private ContentInfoManager() {
    }

    public static ContentInfo getContentInfo(Product product) {
        return getContentInfo(product, false);
    }

    /**
     * Returns null for an invalid product without touching the cache. Otherwise it prefers the CMS
     * info converted to the ContentInfo shape, and falls back to the legacy "info" record when
     * isForIndex is set or no content_info record was loaded.
     */
    public static ContentInfo getContentInfo(Product product, boolean isForIndex) {
        Timber.d("start getContentInfo(%s)", product);

        if (!product.isValid()) {
            return null;
        }

        ContentInfoCache cache = getContentInfoCache(product);
        if (cache != null) {
            Timber.d("end getContentInfo(%s)", product);
            if (isForIndex || cache.mCmsImprovedContentInfo == null) {
                return cache.mContentInfo;
            }
            // The conversion runs on each call; its result is not stored in the cache.
            return cache.mCmsImprovedContentInfo.toContentInfo();
        }

        Timber.d("end getContentInfo(%s) failed to get content info.", product);
        return null;
    }

    /**
     * Article-number records are stored under their ten-byte key text, so articleNo must match it
     * exactly, leading zeros included.
     */
    public static ArticleNoInfo getArticleNoInfo(Product product, String articleNo) {

        ContentInfoCache cache = getContentInfoCache(product);
        if (cache != null) {
            final ArticleNoInfo articleNoInfo = cache.mArticleNoInfoMap.get(articleNo);
            if (articleNoInfo != null) {
                Timber.d("getArticleNoInfo(%s, %s) cache hit.", product, articleNo);
                return articleNoInfo;
            }
        }
        Timber.d("getArticleNoInfo(%s, %s) not found.", product, articleNo);
        return null;
    }

    /**
     * poNo is the number from a numeric page-order key, or the digits after 'p' for preview
     * content.
     */
    public static PageOrderInfo getPageOrderInfo(final Product product, final int poNo,
                                                 final boolean isRestore) {

        ContentInfoCache cache = getContentInfoCache(product);
        if (cache != null) {
            PageOrderInfo contentInfo = cache.mPageOrderInfoMap.get(poNo);
            if (contentInfo != null) {
                Timber.d("getPageOrderInfo(%s, %d) cache hit.", product, poNo);
                return contentInfo;
            }
        }
        Timber.d("getPageOrderInfo(%s, %d) not found.", product, poNo);
        return null;
    }

    /**
     * Null both when no cache can be built and when the CDB had no preview_info record.
     */
    public static PreviewInfo getPreviewInfo(Product product) {

        ContentInfoCache cache = getContentInfoCache(product);
        if (cache != null) {
            Timber.d("end getPreviewInfo(%s)", product);
            return cache.mPreviewInfo;
        }

        Timber.d("end getPreviewInfo(%s) failed to get preview info.", product);
        return null;
    }

    /**
     * Builds a ContentInfoCache from every record of the named CDB file and stores it in
     * sContentInfosCache on success. It tries the copy in internal cache storage first, then the
     * product's available content directory. It returns null when neither opens, when the scan
     * fails, or when neither info nor content_info was found. A failed load is not cached, so the
     * next lookup retries it.
     */
    private static ContentInfoCache loadAllInfo(Product product, String cdbFileName) {
        Enumeration<CdbElement> elements = null;

        try {
            File file = ContentUtility
                .getCacheFile(product, cdbFileName, StorageType.INTERNAL);
            if (file != null) {
                elements = Cdb.elements(file.getPath());
            }
        } catch (FileNotFoundException e) {
            Timber.d("FileNotFoundException : %s", e);
        } catch (IOException e) {
            Timber.d(e, "IOException : ");
        }

        // Reached when there is no internal cached copy or it failed to open.
        if (elements == null) {
            try {
                final MwFile contentDir = ContentUtility.getAvailableContentDir(product);
                if (contentDir == null) {
                    Timber.d("(%s) Available content directory not found.", product);
                    return null;
                }

                File cdbFile = new File(contentDir, cdbFileName);
                Timber.d("(%s) read cdbFile : %s", product, cdbFile);

                elements = Cdb.elements(cdbFile.getAbsolutePath());
            } catch (FileNotFoundException e) {
                Timber.d("FileNotFoundException : %s", e);
                return null;
            } catch (IOException e) {
                Timber.d(e, "IOException : ");
                return null;
            }
        }

        // Page orders under 'p'-prefixed keys are only recognised for preview content.
        boolean bPreview = product.getContentType() == ContentType.PREVIEW;
        String keyStr = "unknown";
        byte[] key;
        final ContentInfoCache cache = new ContentInfoCache();
        // The content_info hash below is computed only when this mode is not -1.
        int securityMode = Configuration.get(ConfigurationKey.SECURITY_MODE);

        // CDB File 内の全 key を走査して App 内 Cache に保持する。
        try {
            while (elements.hasMoreElements()) {
                final CdbElement cdbElement = elements.nextElement();
                key = cdbElement.getKey();
                keyStr = new String(key);
                // Each record is decoded inside its own try, so a malformed record (bad JSON,
                // non-numeric key, empty key) is logged and skipped while the rest still load.
                try {
                    // key[0] からの TYPE 判別
                    // 数字（'0' ～ '9'）
                    byte key0 = key[0];
                    if (key0 >= 0x30 && key0 <= 0x39) {
                        // A ten-byte numeric key is an article number kept as text; any other
                        // length is a page-order number. For example, "0000000123" goes to the
                        // article map, while "12" becomes page order 12.
                        if (key.length == 10) {
                            final ArticleNoInfo info = decodeArticleNoInfo(keyStr, cdbElement.getData());
                            if (info != null) {
                                cache.mArticleNoInfoMap.put(keyStr, info);
                            } else {
                                Timber.d("decodeArticleNoInfo(): ArticleNoInfo is null.");
                            }
                        } else {
                            final PageOrderInfo info = decodePageOrderInfo(keyStr, cdbElement.getData());
                            if (info != null) {
                                // Integer.parseInt throws on a key such as "1a", and the
                                // per-record catch skips that record.
                                cache.mPageOrderInfoMap.append(Integer.parseInt(keyStr), info);
                            } else {
                                Timber.d("decodePageOrderInfo(): PageOrderInfo is null.");
                            }
                        }
                    } else if (Arrays.equals(key, KEY_BYTES_CONTENT_INFO)) {
                        // The hash input is the raw JSON text before URL decoding, with this fixed
                        // suffix appended. Changing either changes the cfpq computed into
                        // mContentInfoCalcValidation, which sits beside the stored value from
                        // content_info_validation.
                        final String validationCalculationKey = "930326";
                        final String contentInfoJsonString = new String(cdbElement.getData(), "UTF-8");
                        cache.mCmsImprovedContentInfo = decodeCmsImprovedContentInfo(contentInfoJsonString);
                        // With security mode -1 the computed cfpq stays unset.
                        if (securityMode != -1) {
                            cache.mContentInfoCalcValidation.mCfpq = StringUtility.toSha256HashHex(
                                contentInfoJsonString + validationCalculationKey
                            );
                        }
                    } else if (Arrays.equals(key, KEY_BYTES_CONTENT_INFO_VALIDATION)) {
                        cache.mContentInfoValidation = decodeContentInfoValidation(cdbElement.getData());
                    } else if (Arrays.equals(key, KEY_BYTES_INFO)) {
                        // The legacy record goes through decodeContentInfo, which also rewrites
                        // article-no before parsing.
                        final String contentInfoJsonString = new String(cdbElement.getData(), "UTF-8");
                        cache.mContentInfo = decodeContentInfo(contentInfoJsonString);
                    } else if (bPreview && key[0] == 0x70 && key[1] >= 0x30 && key[1] <= 0x39) {
                        final PageOrderInfo info = decodePageOrderInfo(keyStr, cdbElement.getData());
                        if (info != null) {
                            cache.mPageOrderInfoMap.append(Integer.parseInt(keyStr.substring(1)), info);
                        } else {
                            Timber.d("decodePageOrderInfo(): PageOrderInfo is null.");
                        }
                    } else if (Arrays.equals(key, KEY_BYTES_PREVIEW)) {
                        // Keys that match none of these branches are ignored.
                        cache.mPreviewInfo = decodePreviewInfo(cdbElement.getData());
                    }
                } catch (Exception e) {
                    Timber.w(e, "key/data error: %s", keyStr);
                }
            }
        } catch (Exception e) {
            // An exception while advancing the enumeration drops the whole load, and nothing is
            // cached.
            Timber.e(e, "CDB error");
            return null;
        }

        // article-no をキーにして参照するページ情報をキャッシュするための変数（poNo -> articleNoInfo）
        for (int i = 0; i < cache.mPageOrderInfoMap.size(); i++) {
            // This runs after the scan because records arrive in file order, and an article record
            // may come after the page order that refers to it. A page whose mArticleNo has no
            // record gets a null entry.
            cache.mPoArticleNoInfoMap.append(
                cache.mPageOrderInfoMap.keyAt(i),
                cache.mArticleNoInfoMap.get(cache.mPageOrderInfoMap.valueAt(i).mArticleNo)
            );
        }

        // One of the two descriptions is enough; with neither, the entry is useless to the
        // getters.
        if (cache.mContentInfo == null && cache.mCmsImprovedContentInfo == null) {
            Timber.e("loadAllInfo(%s): no \"info\" in cdbFile.", product);
            return null;
        }

        // getContentInfoCache and removeCdbWithProduct build the key the same way; if they
        // differed, lookups would miss and evictions would leave stale entries.
        sContentInfosCache.put(product.getProductId() + cdbFileName, cache);
        Timber.v("loadAllInfo(%s): calculated cfpq: %s",
            product, cache.mContentInfoCalcValidation.mCfpq
        );
        Timber.d("loadAllInfo(%s) read cdbFile done.", product);
        return cache;
    }

    /**
     * Delegates to the two-argument overload, which returns true without reading any file.
     */
    public static boolean isExistContentInfoInCdb(Product product) {
        return isExistContentInfoInCdb(product, null);
    }

    @Deprecated
    public static boolean isExistContentInfoInCdb(Product product, StorageType type) {
        return true;
    }

    @Deprecated
    public static boolean isExistContentInfoInCdb(Product product, StorageType type, ContentInfoCache cache) {
        return true;
    }

    /**
     * Null when no cache can be built or the CDB had no content_info record.
     */
    public static CmsImprovedContentInfo getCmsImprovedContentInfo(Product product) {

        ContentInfoCache cache = getContentInfoCache(product);
        if (cache != null) {
            return cache.mCmsImprovedContentInfo;
        }
        return null;
    }

    public static SpineInfo getPageInfo(int pageNumber, Product product) {
        return getPageInfo(pageNumber, product, false);
    }

    public static SpineInfo getPageInfo(int pageNumber, Product product, boolean isExceptContents) {
        return getPageInfo(
            pageNumber, product, isExceptContents, getContentInfoCache(product)
        );
    }

    /**
     * Spines are keyed by the decimal page number as text, so page 5 looks up "5". Returns null
     * when the cache is null, isExistCmsImprovedContentInfo is false or there is no spine map.
     */
    public static SpineInfo getPageInfo(int pageNumber, Product product, boolean isExceptContents, ContentInfoCache cache) {
        if (cache != null && cache.isExistCmsImprovedContentInfo() && cache.mCmsImprovedContentInfo.mSpines != null) {
            return cache.mCmsImprovedContentInfo.mSpines.get(Integer.toString(pageNumber));
        }
        return null;
    }

    /**
     * Reads only the CMS info, so a cache built from the legacy info record alone yields null. The
     * order comes from getSortedIndexes.
     */
    public static List<IndexInfo> getIndexesWithProductId(Product product) {
        ContentInfoCache cache = getContentInfoCache(product);
        Timber.d("getIndexesWithProductId(%s): cache=%s", product, cache);
        if (cache != null && cache.mCmsImprovedContentInfo != null) {
            List<IndexInfo> indexes = cache.mCmsImprovedContentInfo.getSortedIndexes();
            Timber.d("getIndexesWithProductId(): indexes=%s", indexes);
            return indexes;
        }
        return null;
    }

    /**
     * Compares against product.getArticleIdOrIndexId() with TextUtils.equals, which treats two
     * nulls as equal; the first match in sorted order wins.
     */
    public static IndexInfo getIndexInfo(Product product) {
        List<IndexInfo> indexes = getIndexesWithProductId(product);
        Timber.d("getIndexInfo(%s): indexes=%s", product, indexes);
        if (indexes == null) {
            return null;
        }
        for (IndexInfo info : indexes) {
            Timber.d("getIndexInfo(): match? -> %s, %s", info.mIndexId, product.getArticleIdOrIndexId());
            if (TextUtils.equals(info.mIndexId, product.getArticleIdOrIndexId())) {
                return info;
            }
        }
        Timber.d("getIndexInfo(): not match");
        return null;
    }

    /**
     * Takes the last index id listed on the page's spine (["a","b"] gives "b") and returns the
     * entry with that id from the sorted index list.
     */
    public static IndexInfo getIndexInfo(Product product, int page) {
        SpineInfo spine = ContentInfoManager.getPageInfo(page, product);
        if (spine == null) {
            return null;
        }
        if (spine.mIndexIds == null || spine.mIndexIds.isEmpty()) {
            return null;
        }
        // mIndexIds is non-empty here, so size minus one is at least 0.
        int pos = Math.max(0, spine.mIndexIds.size() - 1);
        String indexId = spine.mIndexIds.get(pos);
        List<IndexInfo> indexes = getIndexesWithProductId(product);
        if (indexes == null) {
            return null;
        }
        // count follows the loop position, so indexes.get(count) is the element just matched.
        int count = 0;
        for (IndexInfo info : indexes) {
            if (info.mIndexId.equals(indexId)) {
                Timber.d("getIndexInfo(): count=%s indexId=%s", count, indexId);
                return indexes.get(count);
            }
            count++;
        }
        return null;
    }

    /**
     * Evicts in-memory entries for the four EPUB types listed, building each key as
     * getContentInfoCache does; files on disk are left as they are.
     */
    static void removeCdbWithProduct(final Product product) {
        Timber.d("removeCdbWithProduct(%s)", product);
        final ServiceManager.EpubType[] typeList = {
            ServiceManager.EpubType.PDF,
            ServiceManager.EpubType.JPEG,
            ServiceManager.EpubType.COMPACT,
            ServiceManager.EpubType.REFLOW,
        };
        for (ServiceManager.EpubType type : typeList) {
            String cdbFileName = ContentUtility.getContentInfoPath(product, type);
            sContentInfosCache.remove(product.getProductId() + cdbFileName);
        }
    }

    /**
     * Deletes each type's CDB copy at "thumbnail/" plus its file name in internal cache storage,
     * skipping files that do not exist. It then evicts the cache entries so the next lookup
     * reloads.
     */
    public static void removeCdbFile(final Product product) {
        final ServiceManager.EpubType[] typeList = {
            ServiceManager.EpubType.PDF,
            ServiceManager.EpubType.JPEG,
            ServiceManager.EpubType.COMPACT,
            ServiceManager.EpubType.REFLOW,
        };
        for (ServiceManager.EpubType type : typeList) {
            String cdbFileName = ContentUtility.getContentInfoPath(product, type);
            String cdbPathName = String.format("%s/%s", "thumbnail", cdbFileName);
            File cdbFile = ContentUtility.getCacheFile(product, cdbPathName, StorageType.INTERNAL);
            boolean isCdbDelete = false;
            if (cdbFile != null && cdbFile.exists()) {
                isCdbDelete = cdbFile.delete();
            }
            Timber.d("removeCdbFile(%s) : remove is success=%s", product.getProductId(), isCdbDelete);
        }
        removeCdbWithProduct(product);
    }

    /**
     * The file name is resolved on each call, which can probe the content directory, so the cache
     * key follows whichever EPUB type is available now. On a miss loadAllInfo both builds and
     * stores the entry; a failed load returns null and leaves nothing cached.
     */
    static ContentInfoCache getContentInfoCache(final Product product) {

        ContentInfoCache cache = null;
        String cdbFileName = availableCdbInfoFileName(product);
        cache = sContentInfosCache.get(product.getProductId() + cdbFileName);

        if (cache == null) {
            Timber.d("getContentInfoCache(%s) : cache didn't hit. contentInfoPath=%s",
                product, cdbFileName);
            cache = loadAllInfo(product, cdbFileName);
        } else {
            Timber.d("getContentInfoCache(%s) : cache hit. contentInfoPath=%s",
                product, cdbFileName);
        }

        return cache;
    }

    /**
     * DownloadUtility supplies the EPUB type; UNKNOWN leads to the directory probe in the overload
     * below.
     */
    public static String availableCdbInfoFileName(final Product product) {
        return availableCdbInfoFileName(
            product,
            DownloadUtility.getAvailableEpubType(product)
        );
    }

    /**
     * A known type maps straight to its path. For UNKNOWN, it checks the available content
     * directory for REFLOW, PDF, then JPEG and returns the first whose file exists. With no
     * directory or no match, it falls back to the path for the sub account's EPUB type.
     */
    public static String availableCdbInfoFileName(final Product product,
                                                  final ServiceManager.EpubType epubType) {
        if (epubType != ServiceManager.EpubType.UNKNOWN) {
            return ContentUtility.getContentInfoPath(product, epubType);
        }

        ServiceManager manager = ServiceManager.getInstance();
        final ServiceManager.EpubType subEpubType = manager.getEpubType(AccountType.SUB);
        // The probe order decides the preference when several files exist: REFLOW wins over PDF,
        // and PDF over JPEG.
        ServiceManager.EpubType[] typeList = {
            ServiceManager.EpubType.REFLOW,
            ServiceManager.EpubType.PDF,
            ServiceManager.EpubType.JPEG,
        };

        final MwFile contentDir = ContentUtility.getAvailableContentDir(product);
        if (contentDir != null) {
            for (ServiceManager.EpubType type : typeList) {
                String cdbFileName = ContentUtility.getContentInfoPath(product, type);
                File cdbFile = new File(contentDir, cdbFileName);
                if (cdbFile.exists()) {
                    return cdbFileName;
                }
            }
        }

        return ContentUtility.getContentInfoPath(product, subEpubType);
    }

    /**
     * Waits for ProductsManager to finish its product info request, then resolves the name
     * synchronously and hands it to the callback.
     */
    public static void availableCdbInfoFileName(final Product product, final ContentInfoManagerCallback callback) {
        ProductsManager.getInstance().getProductInfo(product, false, new ProductsManager.ProductInfoCallback() {
            @Override
            public void onFinished(boolean result, ProductInfo info) {

                String cdbFileName = availableCdbInfoFileName(product);

                callback.onFinished(cdbFileName);
            }
        });
    }

    /**
     * Receives the CDB file name from the asynchronous availableCdbInfoFileName.
     */
    public interface ContentInfoManagerCallback {
        void onFinished(final String cdbFileName);
    }

    /**
     * Replaces the whole map instead of evicting entries, so every product is reloaded from disk
     * on its next lookup.
     */
    static void clearContentInfoCache() {
        Timber.v("called.");
        sContentInfosCache = new LruCache<String, ContentInfoCache>(MAX_CACHE_SIZE);
    }

    /**
     * URL-decodes the legacy JSON, then rewrites every occurrence of "article-no" in the text,
     * values included, to "article_no" before LoganSquare parses it.
     */
    private static ContentInfo decodeContentInfo(String in) throws IOException {
        String result = decode(in).replaceAll(
            "article-no",
            "article_no"
        );
        Timber.v("  \"%s\" : %s", KEY_INFO, result);
        return LoganSquare.parse(result, ContentInfo.class);
    }

    private static CmsImprovedContentInfo decodeCmsImprovedContentInfo(String input) throws IOException {
        return LoganSquare.parse(decode(input), CmsImprovedContentInfo.class);
    }

    private static ContentInfoValidation decodeContentInfoValidation(byte[] in) throws IOException {
        return LoganSquare.parse(decode(in), ContentInfoValidation.class);
    }

    private static ArticleNoInfo decodeArticleNoInfo(String articleNoKey, byte[] data) throws IOException {
        return LoganSquare.parse(decode(data), ArticleNoInfo.class);
    }

    private static PageOrderInfo decodePageOrderInfo(String poNoKey, byte[] data) throws IOException {
        return LoganSquare.parse(decode(data), PageOrderInfo.class);
    }

    private static PreviewInfo decodePreviewInfo(byte[] in) throws IOException {
        return LoganSquare.parse(decode(in), PreviewInfo.class);
    }

    private static ValidationInfo decodeValidationInfo(byte[] in) throws IOException {
        String result = decode(in);
        Timber.v("  \"%s\" : %s", KEY_VALIDATION, result);
        return LoganSquare.parse(result, ValidationInfo.class);
    }

    /**
     * Reads the bytes as UTF-8, then applies the string decode; null results only come from an
     * unsupported-encoding error.
     */
    private static String decode(byte[] in) {
        String out = null;
        try {
            out = decode(new String(in, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "Failed to exchange bytes to string!");
        }
        return out;
    }

    /**
     * Plus signs are escaped to %2b first so URLDecoder keeps them instead of turning them into
     * spaces: "a+b%20c" becomes "a%2bb%20c" and decodes to "a+b c". A malformed % escape makes
     * URLDecoder throw IllegalArgumentException, and this method does not catch it.
     */
    private static String decode(String in) {

        String out = null;
        String str = PLUS_PATTERN.matcher(in).replaceAll("%2b");
        try {
            out = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "Failed to exchange bytes to string!");
        }

        return out;
    }

    /**
     * Hashes the dump that CdbDump.getDumpNoNewLine returns for the validation key bytes, with the
     * same fixed suffix as content_info appended. Returns the SHA-256 hex, or null if the dump
     * fails.
     */
    private static String dumpHash(String cdbPath) {
        Timber.d("start dumpHash(%s)", cdbPath);

        final String validationCalculationKey = "930326";
        String out = null;
        try {
            String dump = CdbDump.getDumpNoNewLine(cdbPath, KEY_BYTES_VALIDATION);
            out = StringUtility.toSha256HashHex(dump + validationCalculationKey);
        } catch (IOException e) {
            Timber.e("dumpHash(%s): Failed to dump cdbFile: %s", cdbPath);
            return null;
        }

        Timber.d("end dumpHash() -> %s", out);
        return out;
    }

    /**
     * Returns the number of spines when CMS info exists, otherwise the legacy mPoLast, and -1 when
     * no cache can be built. The legacy branch relies on loadAllInfo never caching an entry that
     * lacks both descriptions.
     */
    public static int getPoLast(Product product) {
        int poLast = -1;

        ContentInfoCache cache = getContentInfoCache(product);
        if (cache == null) {
            Timber.w("Failed to get cache.");
        } else {
            if (cache.mCmsImprovedContentInfo != null) {
                return cache.mCmsImprovedContentInfo.mSpines.size();
            } else {
                return cache.mContentInfo.mPoLast;
            }
        }

        return poLast;
    }
}
