/*
 * Holds the identity of one product: product id, optional index or article id, content type,
 * segment number and page order, built from "PID", "PID-IID" or three-part id strings plus a 3- or
 * 4-character content code. The content type starts unresolved and getContentTypeInt fills it in
 * lazily through a synchronous ProductsManager lookup, while decideContentType, getDlContentType,
 * isAvailablePreview and checkHasPreview run asynchronous lookups and answer through the two
 * callback interfaces. Static and instance helpers build and split the same "-"-joined ids, and
 * equals, hashCode and UniqueKey compare on product id, segment number and content type.
 */
package jp.ixrivo.app.core.content.content;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.clipping.ClippingUtility;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.owned.RichOwnedModelV2;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.Constants;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * 商品一意キーを管理する.
 */
public class Product implements Cloneable {
    /**
     * Sentinel meaning no page order was given; isPageOrder tests against it.
     */
    public static final int INITIAL_PAGE_ORDER = -1;
    /**
     * getSegmentNo returns this whenever mSegmentNo is null or empty, and the one- and
     * two-argument constructors pass it as the segment.
     */
    public static final String DEFAULT_SEGMENT_NO = "000";

    /**
     * Middle part of the "PID-unknown-AID" form; setIds reads a three-part id with this middle as
     * an article id.
     */
    private static final String INDEX_ID_PART_UNKNOWN = "unknown";
    /**
     * Every composed id here is joined with this, and setIds and UniqueKey split on it, so a
     * product id that contains it is cut at that point.
     */
    public static final String PRODUCT_SEGMENT_ID_SEPARATOR = "-";

    protected String mProductId;

    protected String mIndexId;

    protected String mArticleId;

    protected int mPageOrder = INITIAL_PAGE_ORDER;

    /**
     * NONE_VALUE marks the type as unresolved; getContentTypeInt replaces it by a lookup on first
     * read.
     */
    protected int mContentType = ContentType.NONE_VALUE;

    /**
     * May stay null; getSegmentNo substitutes DEFAULT_SEGMENT_NO, but isValid, equals and hashCode
     * read the raw field.
     */
    protected String mSegmentNo;

    /**
     * Key of the form product id, separator, then the content code from createContentCode; the
     * getters split it again at the first separator.
     */
    public static class UniqueKey {

        private final String mValue;

        /**
         * getContentCode may trigger the lazy content-type lookup on the given product.
         */
        public UniqueKey(Product product) {
            this(product.getProductId(), product.getContentCode());
        }

        public UniqueKey(String productId, String contentCode) {
            this(productId + PRODUCT_SEGMENT_ID_SEPARATOR + contentCode);
        }

        public UniqueKey(String value) {
            mValue = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof UniqueKey)) return false;

            UniqueKey uniqueKey = (UniqueKey) o;

            return mValue.equals(uniqueKey.mValue);
        }

        @Override
        public int hashCode() {
            return mValue.hashCode();
        }

        @Override
        public String toString() {
            return mValue;
        }

        /**
         * Text before the first separator, e.g. "ABC-2123" gives "ABC".
         */
        public String getProductId() {
            int separatorPosition = mValue.indexOf(PRODUCT_SEGMENT_ID_SEPARATOR);

            return mValue.substring(0, separatorPosition);
        }

        /**
         * Only the first character after the separator is parsed, so "ABC-2123" gives 2; a missing
         * code or a non-digit falls back to NONE_VALUE.
         */
        public int getContentTypeInt() {
            int separatorPosition = mValue.indexOf(PRODUCT_SEGMENT_ID_SEPARATOR);
            String contentCode = "";
            // Guards the substring for a key that ends at the separator; the code then stays
            // empty.
            if (mValue.length() > separatorPosition + 1) {
                contentCode = mValue.substring(separatorPosition + 1);
            }

            int ret = ContentType.NONE_VALUE;
            try {
                ret = contentCode.isEmpty() ? ContentType.NONE_VALUE :
                        Integer.parseInt(String.valueOf(contentCode.charAt(0)));
            } catch (NumberFormatException ignore) {
            }

            return ret;
        }

        /**
         * Characters after the type digit, so "ABC-2123" gives "123"; with one or no code
         * characters, as in "ABC-2", "000" is returned.
         */
        public String getSegmentNo() {
            int separatorPosition = mValue.indexOf(PRODUCT_SEGMENT_ID_SEPARATOR);
            String contentCode = "";
            if (mValue.length() > separatorPosition + 1) {
                contentCode = mValue.substring(separatorPosition + 1);
            }

            return contentCode.length() > 1 ? contentCode.substring(1) : DEFAULT_SEGMENT_NO;
        }
    }

    /**
     * Null means unknown; getDlContentType grants PURCHASED through it only when it is TRUE.
     */
    protected Boolean mIsTemporaryOwned = null;

    /**
     * When true, getDlContentType answers PREVIEW without any lookup.
     */
    protected boolean mIsForcePreview = false;

    public Product() {
    }

    /**
     * Stores the given type directly, so the lazy lookup runs later only if it equals NONE_VALUE.
     */
    public Product(String pid, int contentType, String segmentNo) {
        setIds(pid);
        mSegmentNo = segmentNo;
        mContentType = contentType;
    }

    /**
     * コンストラクタ.
     *
     * @param idString        IDの文字列. PID, PID-IID, PID-IID-AID, PID-unknown-AID のパターンを受け付ける
     * @param contentCodeOrSegmentNo 3キャラクタのときはセグメントNoとして扱う.
     *                        4キャラクタのときは以下として扱う
     *                        [0]:コンテンツタイプ
     *                        [1-3]:セグメントNo
     * @param pageOrder       ページ順
     */
    public Product(String idString, String contentCodeOrSegmentNo, int pageOrder) {
        // setIds runs before the content code is applied, so the legacy-cache check inside it sees
        // this product with its product id but the default content type and no segment number.
        mPageOrder = pageOrder;
        setIds(idString);
        setContentCodeOrSegmentNo(contentCodeOrSegmentNo);
    }

    /**
     * Delegates with "000", which the 3-character branch of setContentCodeOrSegmentNo stores as
     * the segment with type NONE.
     */
    public Product(String pid) {
        this(pid, DEFAULT_SEGMENT_NO);
    }

    public Product(String pid, String segmentNo) {
        this(pid, segmentNo, INITIAL_PAGE_ORDER);
    }

    public Product(String pid, ContentType contentType, String segmentNo) {
        this(pid, contentType.toInt(), segmentNo);
    }

    /**
     * Sets ids by part count: "P" sets the product id, "P-I" adds the index id, three parts set
     * either an article id or an index id, and four or more set nothing. String.split drops
     * trailing empty parts, so "P-" counts as one part.
     */
    private void setIds(String idString) {
        Timber.d("idString=%s", idString);

        if (idString != null) {
            String[] parts = idString.split(PRODUCT_SEGMENT_ID_SEPARATOR);
            switch (parts.length) {
                case 1:
                    mProductId = parts[0];
                    break;
                case 2:
                    mProductId = parts[0];
                    mIndexId = parts[1];
                    break;
                case 3:
                    mProductId = parts[0];
                    boolean isArticle = INDEX_ID_PART_UNKNOWN.equals(parts[1]);
                    // mProductId was set from parts[0] just before, so the cache check runs
                    // against this product's id.
                    boolean hasLegacy = ContentUtility.hasLegacyProductCache(this);

                    // Either condition makes the third part the article id and drops the middle;
                    // otherwise the middle becomes the index id and the third part is discarded.
                    // Example "P-unknown-A7" gives article id "A7".
                    if (hasLegacy || isArticle) {
                        Timber.v("hasLegacy=%b. isArticle=%b.",
                                 hasLegacy,
                                 isArticle);
                        mIndexId = null;
                        mArticleId = parts[2];
                    } else {
                        mIndexId = parts[1];
                        mArticleId = null;
                    }
                    break;
                default:
                    Timber.d("Invalid parameter (%s)", idString);
            }
        } else {
            Timber.w("idString is null");
        }
    }

    private void setContentCodeOrSegmentNo(String contentCodeOrSegmentNo) {
        // Null, like any length other than 3 or 4, leaves segment and type as they were.
        if (contentCodeOrSegmentNo == null) {
            return;
        }
        int length = contentCodeOrSegmentNo.length();
        switch (length) {
            case 3:
                mContentType = ContentType.NONE.toInt();
                mSegmentNo = contentCodeOrSegmentNo;
                break;
            case 4:
                // Example "2123" gives segment "123" and type 2; "X123" keeps segment "123" but
                // falls back to NONE because its first character is not a digit.
                mSegmentNo = contentCodeOrSegmentNo.substring(1, 4);
                try {
                    mContentType = Integer.parseInt(contentCodeOrSegmentNo.substring(0, 1));
                } catch (Exception ex) {
                    Timber.d(ex, "parseInt error");
                    mContentType = ContentType.NONE.toInt();
                }
                break;
            default:
                Timber.d("invalid parameter (%s)", contentCodeOrSegmentNo);
                break;
        }
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public String getIndexId() {
        return mIndexId;
    }

    public void setIndexId(String indexId) {
        mIndexId = indexId;
    }

    public String getArticleId() {
        return mArticleId;
    }

    public String getArticleNo() {
        ArticleId articleIdInst = new ArticleId(mArticleId);
        return articleIdInst.getArticleNo();
    }

    public void setArticleId(String articleId) {
        mArticleId = articleId;
    }

    public ContentType getContentType() {
        return ContentType.toContentType(getContentTypeInt());
    }

    public int getContentTypeInt() {
        // Resolves an unresolved type once through decideContentType and stores it, so this getter
        // can block on a ProductsManager lookup and changes state; equals, hashCode, isValid and
        // getContentCode all reach it. When the result isn't PREVIEW, a special segment number is
        // reset to "000".
        if (mContentType == ContentType.NONE_VALUE) {
            mContentType = decideContentType().toInt();
            if (mContentType != ContentType.PREVIEW.toInt()) {
                if (Product.isSpecialSegmentNo(mSegmentNo)) {
                    mSegmentNo = Product.DEFAULT_SEGMENT_NO;
                }
            }
        }
        return mContentType;
    }

    public void setContentType(int contentType) {
        mContentType = contentType;
    }

    /**
     * ContentTypeを決定する.<br>
     * Product-Info のレスポンスが返って来なかった場合は<br>
     * プレビューコンテンツと判断する<br>
     * @return ContentType
     */
    public ContentType decideContentType() {
        // Empty product id gives PREVIEW and a clipping id gives AUTHORIZED; otherwise the content
        // codes fetched for this product's id and segment decide.
        ContentType contentType = ContentType.PREVIEW;
        if (TextUtils.isEmpty(mProductId)) {
            Timber.d("mProductId empty.");
            return contentType;
        }

        if (ClippingUtility.isClippingId(mProductId)) {
            Timber.d("mProductId empty.");
            return ContentType.AUTHORIZED; // クリッピング時はそのまま全文扱い
        }

        // Product情報を取得
        Product product = new Product(mProductId, ContentType.PREVIEW, mSegmentNo);
        // The lookup uses a separate PREVIEW-typed copy, so it doesn't depend on this product's
        // possibly unresolved type.
        List<String> contentCodesList = ProductsManager.getInstance().getContentCodesList(product);
        if (CollectionUtility.isEmpty(contentCodesList)) {
            Timber.d("contentCodesList empty.");
            return contentType;
        }

        // コンテントコードの先頭が一番小さいコード
        for (String contentCode : contentCodesList) {
            // A purchased match ends the scan, while a magazine match only records AUTHORIZED and
            // keeps scanning, so a purchased code later in the list still wins; with no match the
            // result stays PREVIEW.
            if (Constants.CONTENT_CODE_PATTERN_PURCHASED.matcher(contentCode).matches()) {
                contentType = ContentType.PURCHASED;
                break;
            } else if (Constants.CONTENT_CODE_PATTERN_MAGAZINE.matcher(contentCode).matches()) {
                contentType = ContentType.AUTHORIZED;
            }
        }

        return contentType;
    }

    /**
     * ContentTypeを決定する.<br>
     * Product-Info のレスポンスが返って来なかった場合は<br>
     * エラーログを出力しプレビューコンテンツと判断する<br>
     */
    public void decideContentType(boolean isIgnoreCache, DownloadRequest.Priority priority, ContentTypeCallback callback) {
        // With no callback there is nothing to report to, so no lookup is started.
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(mProductId)) {
            Timber.d("mProductId empty.");
            callback.onFinished(ContentType.PREVIEW);
            return;
        }
        if (isClipping()) { // クリッピング時はそのまま全文扱い
            callback.onFinished(ContentType.AUTHORIZED);
            return;
        }
        Product product = new Product(this.mProductId, ContentType.PREVIEW, mSegmentNo);
        ProductsManager productsManager = ProductsManager.getInstance();
        // Each path in this lambda calls the callback once; the error log's format starts with "1"
        // for an empty list and "2" when no code matched.
        productsManager.getContentCodesList(product, isIgnoreCache, priority, contentCodesList -> {
            ContentType productContentType = ContentType.PREVIEW;
            if (CollectionUtility.isEmpty(contentCodesList)) {
                Timber.w("contentCodesList empty.");
                LogGenerate.addErrorLog(PriorityType.LOW,
                                        ComponentCode.MWSDK_COMMON,
                                        ErrorNo.NO_0220,
                                        "1,%s,%s",
                                        mProductId,
                                        mSegmentNo);
                callback.onFinished(productContentType);
                return;
            }
            // コンテントコードの先頭が一番小さいコード
            for (String contentCode : contentCodesList) {
                if (Constants.CONTENT_CODE_PATTERN_PURCHASED.matcher(contentCode).matches()) {
                    productContentType = ContentType.PURCHASED;
                    break;
                } else if (Constants.CONTENT_CODE_PATTERN_MAGAZINE.matcher(contentCode).matches()) {
                    productContentType = ContentType.AUTHORIZED;
                }
            }

            // PREVIEW here means the list had codes but none matched the purchased or magazine
            // pattern.
            if (productContentType == ContentType.PREVIEW) {
                Timber.w("The beginning of the largest Content-Code in Product-Info is neither 1 nor 2. contentCodesList = %s.",
                        contentCodesList);
                LogGenerate.addErrorLog(PriorityType.LOW,
                                        ComponentCode.MWSDK_COMMON,
                                        ErrorNo.NO_0220,
                                        "2,%s,%s,%s",
                                        mProductId,
                                        mSegmentNo,
                                        contentCodesList);
            }
            callback.onFinished(productContentType);
        });
    }

    public void getDlContentType(final boolean isIgnoreCache, final DownloadRequest.Priority priority, ContentTypeCallback callback) {
        // Refines the product-level type by the user's rights to give the type used for
        // downloading; a null callback starts nothing.
        if (callback == null) {
            return;
        }
        // 強制プレビュー時は判定を行わずプレビューとする
        if (mIsForcePreview) {
            Timber.d("force preview");
            callback.onFinished(ContentType.PREVIEW);
            return;
        }
        final Product product = this;
        decideContentType(isIgnoreCache, priority, contentType -> {
            ContentType productContentType = ContentType.PREVIEW;
            int userContentType;
            RichOwnedModelV2 richOwnedUtility = null;
            boolean isPurchased;
            boolean isUserContentPurchased;
            // PREVIEW or any other value matches no case and leaves PREVIEW.
            switch (contentType) {
                case PURCHASED:
                    richOwnedUtility = RichOwnedManagerV2.getInstance();
                    isPurchased = richOwnedUtility.hasData(product);
                    userContentType = ServiceManager.getInstance().getContentType(AccountType.MAIN).toInt();
                    isUserContentPurchased = userContentType == ContentType.PURCHASED.toInt();
                    // && binds tighter than ||, so this reads: (main account type is PURCHASED and
                    // the product is owned) or temporary ownership is TRUE; the null check avoids
                    // unboxing a null Boolean.
                    if (isUserContentPurchased && isPurchased || (isTemporaryOwned() != null && isTemporaryOwned())) {
                        productContentType = ContentType.PURCHASED;
                    } else {
                        // Owned but not entitled through the main account is logged with format
                        // prefix "3" and still answered as PREVIEW.
                        if (isPurchased) {
                            Timber.w("product(%s) is owned. but preview.", product);
                            LogGenerate.addErrorLog(PriorityType.LOW,
                                                    ComponentCode.MWSDK_COMMON,
                                                    ErrorNo.NO_0220,
                                                    "3,%s,%d",
                                                    product.toStringForErrorLogFormat(),
                                                    userContentType);
                        }
                    }
                    break;
                case AUTHORIZED:
                    // Takes the sub account's content type as the answer.
                    productContentType = ServiceManager.getInstance().getContentType(AccountType.SUB);
                    break;
            }
            Timber.d("productContentType = %s", productContentType);
            callback.onFinished(productContentType);
        });
    }

    /**
     * プレビューダウンロードを行うかを判定.
     * Product-Info を更新したうえで、下記のとおり判定する
     * <ul><li>Product が PREVIEW でなければ false</li>
     *     <li>セグメントNoが既定値以外なら true</li>
     *     <li>それ以外は配信中のコンテンツに含まれるか</li>
     * </ul>
     */
    public void isAvailablePreview(final boolean isIgnoreCache, final DownloadRequest.Priority priority, final CheckPreviewCallback callback) {
        // Works on a clone, so whatever updateDlContentCode does to the product it receives stays
        // off this instance.
        final Product product = this.clone();
        final ProductsManager productsManager = ProductsManager.getInstance();
        productsManager.updateDlContentCode(product, isIgnoreCache, priority, () -> {
            boolean availablePreview = false;

            // A non-PREVIEW type rules preview out, a non-default segment allows it at once, and
            // only the default segment needs the delivery-content check; getContentType may run
            // the lazy lookup on the clone.
            if (ContentType.PREVIEW.toInt() != product.getContentType().toInt()) {
                availablePreview = false;
            } else if (!DEFAULT_SEGMENT_NO.equals(product.getSegmentNo())) {
                availablePreview = true;
            } else {
                availablePreview = productsManager.isInDeliveryContent(product);
            }
            Timber.d("isAvailablePreview = %b, product = %s", availablePreview, product);
            callback.onFinished(availablePreview);
        });
    }

    public void checkHasPreview(boolean isIgnoreCache, DownloadRequest.Priority priority, CheckPreviewCallback callback) {
        // Only asks whether any content code matches the preview pattern; an empty product id or
        // an empty list answers false.
        if (TextUtils.isEmpty(mProductId)) {
            Timber.d("mProductId empty.");
            callback.onFinished(false);
            return;
        }

        Product product = new Product(this.mProductId, ContentType.PREVIEW, mSegmentNo);
        ProductsManager productsManager = ProductsManager.getInstance();
        productsManager.getContentCodesList(product, isIgnoreCache, priority, contentCodesList -> {
            if (CollectionUtility.isEmpty(contentCodesList)) {
                Timber.w("contentCodesList empty.");
                LogGenerate.addErrorLog(PriorityType.LOW,
                                        ComponentCode.MWSDK_COMMON,
                                        ErrorNo.NO_0220,
                                        "1,%s,%s",
                                        mProductId,
                                        mSegmentNo);
                callback.onFinished(false);
                return;
            }
            boolean hasPreview = false;
            for (String contentCode : contentCodesList) {
                if (Constants.CONTENT_CODE_PATTERN_PREVIEW.matcher(contentCode).matches()) {
                    hasPreview = true;
                    break;
                }
            }
            callback.onFinished(hasPreview);
        });
    }

    public void setContentType(ContentType contentType) {
        mContentType = contentType.toInt();
    }

    public String getSegmentNo() {
        // Never returns null or empty.
        return TextUtils.isEmpty(mSegmentNo) ? DEFAULT_SEGMENT_NO : mSegmentNo;
    }

    public void setSegmentNo(String segmentNo) {
        mSegmentNo = segmentNo;
    }

    /**
     * 特殊セグメントNoか判定.
     *
     * @param segmentNo セグメントNo
     */
    public static boolean isSpecialSegmentNo(String segmentNo) {
        // Compares exact strings; getContentTypeInt resets these two to the default segment when
        // the resolved type isn't PREVIEW.
        return "900".equals(segmentNo) || "990".equals(segmentNo);
    }

    /**
     * ArticleIdを返す.<br>
     * articleIdがnull時はindexIdを返す.<br>
     *
     * @return String ArticleId or IndexId
     */
    public String getArticleIdOrIndexId() {
        // Tests for null only, so an empty article id is returned ahead of the index id.
        if (getArticleId() != null) {
            return getArticleId();
        } else {
            return getIndexId();
        }
    }

    /**
     * IndexIdを返す.<br>
     * indexId が空のときは articleId を返す.<br>
     *
     * @return String IndexId
     */
    public String getIndexIdOrArticleId() {
        // Tests for emptiness, so an empty index id falls through to the article id, unlike
        // getArticleIdOrIndexId.
        return hasIndexId() ? getIndexId() : getArticleId();
    }

    public int getPageOrder() {
        return mPageOrder;
    }

    public boolean isPageOrder() {
        return mPageOrder != INITIAL_PAGE_ORDER;
    }

    public String getContentCode() {
        // Resolves the type first if needed; the result has the 4-character form that the
        // three-argument constructor parses back.
        return createContentCode(getContentType(), getSegmentNo());
    }

    /**
     * コンテントコードを作成する.
     *
     * @param contentType 商品に対するCV権限を表すID
     * @param segmentNo   セグメントNo
     * @return String
     */
    public static String createContentCode(ContentType contentType, String segmentNo) {
        // Type with a minimum width of one digit, then the segment: type 2 with "123" gives
        // "2123".
        return String.format(Locale.US, "%01d%s", contentType.toInt(), segmentNo);
    }

    /**
     * 商品IDとインデックスIDまたは記事IDをつなげた文字列を取得する.
     *
     * @return String
     */
    public String getProductSegmentId() {
        // The article id takes priority here; its form carries the "unknown" middle so setIds
        // reads it back as an article.
        if (mArticleId == null) {
            // PID-IID
            return mProductId + PRODUCT_SEGMENT_ID_SEPARATOR + mIndexId;
        }
        // PID-unknown-AID
        return mProductId
                + PRODUCT_SEGMENT_ID_SEPARATOR + INDEX_ID_PART_UNKNOWN
                + PRODUCT_SEGMENT_ID_SEPARATOR + mArticleId;
    }

    /**
     * 商品IDとインデックスIDまたは記事IDをつなげた文字列を取得する.
     *
     * @return String
     */
    public static String createProductSegmentId(String pid, String iid, String aid) {
        // Here the index id takes priority, the reverse of getProductSegmentId, so a product with
        // both ids gets different strings from the two methods.
        if (iid != null) {
            // PID-IID
            return pid + PRODUCT_SEGMENT_ID_SEPARATOR + iid;
        } else {
            // PID-unknown-AID
            String unknown = INDEX_ID_PART_UNKNOWN;
            String result = pid
                    + PRODUCT_SEGMENT_ID_SEPARATOR + unknown
                    + PRODUCT_SEGMENT_ID_SEPARATOR + aid;

            return result;
        }
    }

    /**
     * 記事用のProductを作成する.
     *
     * @return Product
     */
    public static Product createProductForArticle(String pid, String segmentNo) {
        // An empty pid, or one with at most two parts, goes to the constructor unchanged.
        if (TextUtils.isEmpty(pid)) {
            return new Product(pid, segmentNo);
        }
        String[] parts = pid.split(PRODUCT_SEGMENT_ID_SEPARATOR);

        if (parts.length <= 2) {
            return new Product(pid, segmentNo);
        }

        // SubscriptionのcontentType
        int value = ServiceManager.getInstance().getContentType(AccountType.SUB).toInt();
        String result;
        Product tempProduct = new Product(parts[0], value, segmentNo);
        // Rebuilds the id: legacy cache gives "P-unknown-A", otherwise "P-I" drops the third part,
        // so "P-I-A" without cache becomes "P-I". The constructor then parses the result again
        // through setIds.
        if (ContentUtility.hasLegacyProductCache(tempProduct)) {
            // PID-unknown-AID
            result = parts[0]
                    + PRODUCT_SEGMENT_ID_SEPARATOR + INDEX_ID_PART_UNKNOWN
                    + PRODUCT_SEGMENT_ID_SEPARATOR + parts[2];
        } else {
            // PID-IID
            result = parts[0]
                    + PRODUCT_SEGMENT_ID_SEPARATOR + parts[1];
        }

        return new Product(result, segmentNo);
    }

    public static String createProductSegmentIdForArticle(String pid, String segmentNo) {
        return pid + PRODUCT_SEGMENT_ID_SEPARATOR + segmentNo;
    }

    /**
     * dbに保持するproductIdを取得する.
     *
     * @param productId dbに保持するproductId
     * @return final productId.
     */
    public static String getProductId(String productId) {
        // Truncates to the first PRODUCT_ID_LENGTH characters; shorter or empty input comes back
        // unchanged.
        if (!TextUtils.isEmpty(productId) && productId.length() >= ContentUtility.PRODUCT_ID_LENGTH) {
            return productId.substring(0, ContentUtility.PRODUCT_ID_LENGTH);
        }

        return productId;
    }

    /**
     * 商品一意キーを取得する.
     *
     * @return 記事のときはProductSegmentId、それ以外はProductId
     */
    public String getKeyId() {
        // Articles are keyed by the full segment id, so articles of one product stay distinct.
        return isArticle() ? getProductSegmentId() : getProductId();
    }

    public UniqueKey getUniqueKey() {
        return new UniqueKey(this);
    }

    /**
     * 商品IDとセグメントNoをつなげた文字列を取得する.
     *
     * @return String
     */
    public String getPidAndSegmentNo() {
        return getPidAndSegmentNo(getProductId(), getSegmentNo());
    }

    /**
     * 商品IDとセグメントNoをつなげた文字列を取得する.
     *
     * @return String
     */
    public static String getPidAndSegmentNo(String pid, String segmentNo) {
        return pid + PRODUCT_SEGMENT_ID_SEPARATOR + segmentNo;
    }

    /**
     * ProductSegmentIdからProductIdを取り出す.
     *
     * @param productSegmentId ProductSegmentId
     * @return String
     */
    public static String getProductSegmentIdToProductId(String productSegmentId) {
        String productId = productSegmentId;
        if (TextUtils.isEmpty(productSegmentId)) {
            return productId;
        }

        // Example "ABC-unknown-A7" gives "ABC"; empty input or input without "-" is returned as
        // is.
        int separateIndex = productSegmentId.indexOf('-');
        if (separateIndex == -1) {
            return productId;
        }

        productId = productSegmentId.substring(0, separateIndex);
        return productId;
    }

    public boolean isArticle() {
        // True if either id is non-empty, so a product with only an index id also counts as an
        // article.
        return !TextUtils.isEmpty(mIndexId) || !TextUtils.isEmpty(mArticleId);
    }

    public boolean hasIndexId() {
        return !TextUtils.isEmpty(mIndexId);
    }

    public void clearArticleAndIndexId() {
        setArticleId(null);
        setIndexId(null);
    }

    /**
     * PIDがクリッピング用のPIDを判定する.
     *
     * @return true クリッピング用のPID
     * false クリッピング用のPIDではない
     */
    public boolean isClipping() {
        return ClippingUtility.isClippingId(mProductId);
    }

    public Boolean isTemporaryOwned() {
        return mIsTemporaryOwned;
    }

    public void setIsTemporaryOwned(Boolean isTemporaryOwned) {
        mIsTemporaryOwned = isTemporaryOwned;
    }

    /**
     * Json文字列に変換する.
     *
     * @return Json文字列
     */
    public String toJson() {
        return JsonUtility.serializeJson(this);
    }

    /**
     * Json文字列からObjを取得する.
     *
     * @param jsonString Json文字列
     * @return Productのインスタンス. 変換できないときは空のインスタンス
     */
    public static Product fromJson(String jsonString) {
        // Never returns null; a failed parse yields a default Product with unresolved type.
        Product product = JsonUtility.parseJson(jsonString, Product.class);
        if (product == null) {
            return new Product();
        }
        return product;
    }

    public String toStringForErrorLogFormat() {
        // getContentType may resolve the type as a side effect of logging.
        return String.format(Locale.US, "%s,%d,%s", getProductId(), getContentType().toInt(), getSegmentNo());
    }

    /**
     * Productが有効か否か検証する<br>
     * <ul><li>商品ID が指定されていること.</li>
     * <li>コンテンツタイプが NONE でないこと.</li>
     * <li>セグメントNoが指定されていること.</li></ul>
     * @return true 有効
     */
    public boolean isValid() {
        // getContentType may run the lazy lookup before the NONE check.
        return !TextUtils.isEmpty(mProductId) &&
                getContentType() != ContentType.NONE &&
                !TextUtils.isEmpty(mSegmentNo);
    }

    /**
     * ProductIdとSegmentNoが有効か否か検証する<br>
     * <ul><li>商品ID が指定されていること.</li>
     * <li>セグメントNoが指定されていること.</li></ul>
     * @return true 有効
     */
    public boolean isValidProductIdAndSegmentNo() {
        return !TextUtils.isEmpty(mProductId) && !TextUtils.isEmpty(mSegmentNo);
    }

    @Override
    public String toString() {
        return toJson();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Product)) return false;

        Product other = (Product) o;

        // Only product id, raw segment number and resolved content type count; index id, article
        // id, page order and flags are ignored, so "P-I1" and "P-I2" with the same code are equal.
        // hashCode combines the same three values.
        if (!mProductId.equals(other.mProductId)) {
            return false;
        } else if (!mSegmentNo.equals(other.mSegmentNo)) {
            return false;
        } else if (getContentTypeInt() != other.getContentTypeInt()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        int result = mProductId.hashCode();
        result = 31 * result + mSegmentNo.hashCode();
        result = 31 * result + getContentTypeInt();
        return result;
    }

    @SuppressWarnings("MethodDoesntCallSuperMethod")
    @Override
    public Product clone() {
        try {
            // Shallow copy; this class's fields are strings, ints and a Boolean, which are
            // immutable.
            return (Product) super.clone();
        } catch (CloneNotSupportedException e) {
            // The checked exception must be caught because this override declares none; Cloneable
            // is implemented, so super.clone succeeds.
            throw new RuntimeException(e);
        }
    }

    public boolean getIsForcePreview() {
        return mIsForcePreview;
    }

    public void setForcePreview(boolean isForcePreview) {
        mIsForcePreview = isForcePreview;
    }

    /**
     * Answered by isAvailablePreview and checkHasPreview.
     */
    public interface CheckPreviewCallback {
        void onFinished(boolean isPreviewDownloadRequire);
    }

    public interface ContentTypeCallback {
        void onFinished(ContentType contentType);
    }
}
