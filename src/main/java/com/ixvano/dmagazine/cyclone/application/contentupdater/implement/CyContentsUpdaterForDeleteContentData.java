/*
 * Removes stored content data for the given parameter maps on a background thread started through
 * CyThreadManager. Unlike the bookmark, favorite and interest updaters, it checks no plan switch,
 * so every call starts the removal. The caller learns the outcome only through the dialog click
 * listener. The result lambda passed to ContentManager ignores its argument.
 */
package com.ixvano.dmagazine.cyclone.application.contentupdater.implement;

import android.content.DialogInterface;

import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.application.contentupdater.CyContentsUpdater;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinishedWith;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.content.content.ContentManager;

/**
 * コンテンツ情報をローカルから削除
 * MWSのコンテンツ情報削除と同等の処理
 */
public class CyContentsUpdaterForDeleteContentData implements  CyContentsUpdater {
    public CyContentsUpdaterForDeleteContentData() {
    }

    // CyContentsUpdater
    @Override
    public void update(final List<Map<String, Object>> parameters,
                       final CyCallbackOnFinishedWith<Boolean> callback) {
        // スレッド実行
        CyThreadManager.getInstance()
                .addThreadSimple(new Runnable() {
                    @Override
                    public void run() {
                        ContentManager.removeContentsDataWithList(
                                parameters,
                                result -> {
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (callback != null) {
                                            // Pressing the positive button reports true and any
                                            // other button reports false. A null callback is
                                            // skipped.
                                            callback.onFinished(which == DialogInterface.BUTTON_POSITIVE);
                                        }
                                    }
                                });
                    }
                });
    }
}
