/*
 * Thread-safe cache of LastPageInfoV3 entries for LastPageInfoManager, keyed by the product id
 * joined directly to the content code.
 */
package jp.ixrivo.app.common.bookmark;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import jp.ixrivo.app.common.util.database.LastPageInfoV3;
import jp.ixrivo.app.core.content.content.Product;

class LastPageInfoMap {

    /**
     * Key example: product id "A1" and content code "2000" give "A12000".
     */
    private final ConcurrentHashMap<String, LastPageInfoV3> mMap;

    LastPageInfoMap() {
        mMap = new ConcurrentHashMap<>();
    }

    void put(LastPageInfoV3 lastPageInfo) {
        // An entry with the same key is replaced.
        mMap.put(lastPageInfo.productId + lastPageInfo.contentCode, lastPageInfo);
    }

    LastPageInfoV3 get(Product product) {
        return mMap.get(product.getProductId() + product.getContentCode());
    }

    /**
     * Null products are skipped; a key with no entry is ignored.
     */
    void remove(List<Product> products) {
        for (Product product : products) {
            if (product != null) {
                mMap.remove(product.getProductId() + product.getContentCode());
            }
        }
    }

    void clear() {
        mMap.clear();
    }

    boolean isEmpty() {
        return mMap.isEmpty();
    }
}
