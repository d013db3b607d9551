/*
 * Deprecated holder for a reading position: a product, the path of the last page and a page order.
 * The FIELD_ constants match the JSON keys the mapper uses. The default constructor starts with a
 * new Product, an empty path and order 0.
 */
package jp.ixrivo.app.core.content.content;

@Deprecated
public class JsonPageInfo {
    public static final String FIELD_PRODUCT = "product";
    public static final String FIELD_LAST_PAGE_PATH = "last_page_path";
    public static final String FIELD_PAGE_ORDER = "page_order";
    /**
     * Protected, so the mapper in this package can read mLastPagePath directly.
     */
    protected Product mProduct;
    protected String mLastPagePath;
    protected int mPageOrder;

    public JsonPageInfo() {
        mProduct = new Product();
        mLastPagePath = "";
        mPageOrder = 0;
    }

    public JsonPageInfo(Product product, String lastPagePath, int pageOrder) {
        mProduct = product;
        mLastPagePath = lastPagePath;
        mPageOrder = pageOrder;
    }

    /**
     * Returns the same path that setLastPagePath stores, despite the differing name.
     */
    public String getLastPagePathForReflow() { return mLastPagePath; }
    public void setLastPagePath(String lastPagePath) { this.mLastPagePath = lastPagePath; }

    public Product getProduct() { return mProduct; }
    public void setProduct(Product mProduct) { this.mProduct = mProduct; }

    public int getPageOrder() { return mPageOrder; }
    public void setPageOrder(int pageOrder) { this.mPageOrder = pageOrder; }
}
