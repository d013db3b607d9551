/*
 * Updates owned-product records from the parameter maps through OwnedManager on a background
 * thread, with no plan-switch check. The error code and map list from the finish callback are not
 * read, so the caller's callback fires only from the dialog listener.
 */
package com.ixvano.dmagazine.cyclone.application.contentupdater.implement;

import android.content.DialogInterface;

import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.application.contentupdater.CyContentsUpdater;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinishedWith;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.owned.OwnedManager;

/**
 * 所有情報を更新
 * MWSの所有情報更新と同等の処理
 */
public class CyContentsUpdaterForUpdateOwnedProducts implements  CyContentsUpdater {
    public CyContentsUpdaterForUpdateOwnedProducts() {
    }

    // CyContentsUpdater
    @Override
    public void update(final List<Map<String, Object>> parameters,
                       final CyCallbackOnFinishedWith<Boolean> callback) {
        // スレッド実行
        CyThreadManager.getInstance()
                .addThreadSimple(() -> OwnedManager.updateOwnedProductsWithList(
                        parameters,
                        (errorCode, mapList) -> {
                        },
                        (dialog, which) -> {
                            if (callback != null) {
                                // Only the positive button reports true. A null callback receives
                                // nothing.
                                callback.onFinished(which == DialogInterface.BUTTON_POSITIVE);
                            }
                        }
                ));
    }
}
