/*
 * Public entry points that let code outside this package evict, fetch or clear the
 * ContentInfoManager cache, each delegating directly to the package-private method.
 */
package jp.ixrivo.app.core.content.info;

import jp.ixrivo.app.core.content.content.Product;

public class ContentInfoUtility {

    private ContentInfoUtility() {}

    public static void removeCdbWithProductId(final Product product) {
        ContentInfoManager.removeCdbWithProduct(product);
    }

    public static ContentInfoCache getContentInfoCache(
        final Product product
    ) {
        return ContentInfoManager.getContentInfoCache(product);
    }

    public static void clearContentInfoCache() {
        ContentInfoManager.clearContentInfoCache();
    }
}
