/*
 * The contract for receiving modal list-item events, namely opening a product and toggling its
 * favorite, with each result reported through the supplied callback.
 */
package com.ixvano.dmagazine.viewer.finishedmodal;

import com.ixvano.dmagazine.viewer.ViewerManager;

import jp.ixrivo.app.common.util.BooleanCallback;
import jp.ixrivo.app.core.content.content.Product;

public interface ViewerFinishedModalEventListener {
    void onOpenContent(Product product, ViewerManager.OpenContentCallback callback);
    void onFavoriteClick(Product product, boolean isDelete, BooleanCallback callback);
}
