/*
 * Deletes reading-history entries for the parameter maps by handing them to
 * ReadingHistoryManager.deleteInfo on a background thread. No plan switch is checked. The error
 * code and deleted data from the finish callback are ignored, so the caller hears back only
 * through the dialog listener.
 */
package com.ixvano.dmagazine.cyclone.application.contentupdater.implement;

import android.content.DialogInterface;

import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.application.contentupdater.CyContentsUpdater;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinishedWith;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.history.ReadingHistoryManager;

/**
 * 参照記事履歴削除
 * MWSの参照記事履歴削除と同等の処理
 */
public class CyContentsUpdaterForDeleteReadingInfo implements  CyContentsUpdater {
    public CyContentsUpdaterForDeleteReadingInfo() {
    }

    // CyContentsUpdater
    @Override
    public void update(final List<Map<String, Object>> parameters,
                       final CyCallbackOnFinishedWith<Boolean> callback) {
        // スレッド実行
        CyThreadManager.getInstance()
                .addThreadSimple(() -> ReadingHistoryManager.deleteInfo(
                        parameters,
                            (errorCode, deletedData) -> {
                            },
                        (dialog, which) -> {
                            if (callback != null) {
                                // True only for BUTTON_POSITIVE. A null callback means no report
                                // at all.
                                callback.onFinished(which == DialogInterface.BUTTON_POSITIVE);
                            }
                        }
                ));
    }
}
