/*
 * Holds three strings for an article: its contract product segment ID, article name and content
 * name. Each is read and written only through its own getter/setter pair, with no checks, so any
 * value, including null, is stored as given.
 */
package jp.ixrivo.app.core.content.info;

/**
 * 記事情報
 */
public class ArticleInfo {

    /**
     * 契約商品セグメントID
     */
    private String mProductSegmentId;
    /**
     * 記事名
     */
    private String mName;
    /**
     * コンテンツ名
     */
    private String mContentName;

    /**
     * Sets nothing, so every getter returns null until its setter has been called.
     */
    public ArticleInfo() {
        // デフォルトコンストラクタ
    }

    /**
     * 契約商品セグメントIDを取得します。
     *
     * @return product_segment_id
     */
    public String getProductSegmentId() {
        return mProductSegmentId;
    }

    /**
     * 契約商品セグメントIDを設定します。
     */
    public void setProductSegmentId(final String product_segment_id) {
        this.mProductSegmentId = product_segment_id;
    }

    /**
     * 記事名を取得します。
     *
     * @return name
     */
    public String getName() {
        return mName;
    }

    /**
     * 記事名を設定します。
     */
    public void setName(final String name) {
        this.mName = name;
    }

    /**
     * コンテンツ名を取得します。
     *
     * @return content_name
     */
    public String getContentName() {
        return mContentName;
    }

    /**
     * コンテンツ名を設定します。
     */
    public void setContentName(final String content_name) {
        this.mContentName = content_name;
    }
}
