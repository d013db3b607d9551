/*
 * Keeps two synchronized sets of product IDs, one for finished and one for not finished. put moves
 * an ID into one set and out of the other. getAll exposes the live sets, remove drops IDs for
 * given products whose content code is "2000", and clear empties both.
 */
package jp.ixrivo.app.common.bookmark;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.ixrivo.app.core.content.content.Product;

import timber.log.Timber;

/**
 * 読了・未読ステータスマップ
 */
class ReadingStatusInfoMap {
    private final Set<String> mFinishedSet = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> mReadingSet = Collections.synchronizedSet(new HashSet<>());

    /**
     * 作品の読了・未読ステータスを追加する
     * @param productId 商品ID
     * @param isFinished true: 読了 false: 未読
     */
    void put(String productId, boolean isFinished) {
        // Null or empty IDs are logged and ignored, leaving both sets unchanged.
        if(TextUtils.isEmpty(productId)) {
            Timber.w("productId is empty.");
            return;

        } else if(isFinished) {
            mFinishedSet.add(productId);
            mReadingSet.remove(productId);

        } else {
            mFinishedSet.remove(productId);
            mReadingSet.add(productId);
        }
    }

    /**
     * 読了・未読ステータス一覧を返す
     * @param isFinished true: 読了 false: 未読
     * @return ステータス一覧
     */
    Set<String> getAll(boolean isFinished) {
        if(isFinished) {
            // Returns the live synchronized set, not a copy, so later put, remove and clear calls
            // show through, and iterating it needs synchronizing on the set.
            return mFinishedSet;
        }
        return mReadingSet;
    }

    /**
     * 渡された商品に対応する読了・未読ステータス情報を削除する
     * コンテンツコードが "2000" 以外の商品は何もせずに無視する。
     * @param products 商品一覧
     */
    void remove(List<Product> products) {
        for(Product product : products) {
            if(product == null) {
                continue;
            }
            String productId = product.getProductId();
            if(TextUtils.isEmpty(productId)) {
                Timber.w("productId is empty.");
                continue;
            }

            String contentCode = product.getContentCode();
            if(TextUtils.isEmpty(contentCode)) {
                Timber.w("contentCode is empty.");
                continue;
            }

            // Products with any other code are left in the sets.
            if (!"2000".equals(contentCode)) {
                continue;
            }

            mFinishedSet.remove(productId);
            mReadingSet.remove(productId);
        }
    }

    /**
     * 保持データを全てクリアする
     */
    void clear() {
        mFinishedSet.clear();
        mReadingSet.clear();
    }
}
