/*
 * Deletes the bookmarks described by the parameter maps on a background thread started through
 * CyThreadManager, after first checking the bookmark plan switch. The caller's callback is driven
 * only by the dialog click listener passed to BookmarkManager. It receives true when the positive
 * button is chosen and false for any other button. The result handed to the delete callback,
 * including the deleted data, is not read here.
 */
package com.ixvano.dmagazine.cyclone.application.contentupdater.implement;

import android.content.DialogInterface;

import com.ixvano.dmagazine.cyclone.Interactor.CyUseStateDelegate;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.application.contentupdater.CyContentsUpdater;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinishedWith;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.bookmark.BookmarkManager;
import jp.ixrivo.app.common.interest.InterestManager;

/**
 * ブックマーク削除
 * MWSのブックマーク削除と同等の処理
 */
public class CyContentsUpdaterForDeleteBookmark implements  CyContentsUpdater {
    /**
     * Supplies the plan switch that is checked before every update.
     */
    private final CyUseStateDelegate mUseState;
    public CyContentsUpdaterForDeleteBookmark(CyUseStateDelegate useState) {
        mUseState = useState;
    }

    // CyContentsUpdater
    @Override
    public void update(final List<Map<String, Object>> parameters,
                       final CyCallbackOnFinishedWith<Boolean> callback) {
        // プランスイッチが4の時は、何もしない。
        if(mUseState.getPlanSwitch("bookmark") == 4){
            // A plan switch of 4 returns at once, without starting a thread or invoking the
            // callback, so a caller waiting on the callback hears nothing.
            return;
        }
        // スレッド実行
        CyThreadManager.getInstance()
                .addThreadSimple(new Runnable() {
                    @Override
                    public void run() {
                        BookmarkManager.deleteBookmarkWithList(
                                parameters,
                                true,
                                new InterestManager.DeleteCallback() {
                                    @Override
                                    public void onFinished(InterestManager.ProcessResult result,
                                                           List<Map<String, Object>> deletedData) {
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (callback != null) {
                                            // Only DialogInterface.BUTTON_POSITIVE maps to true. A
                                            // null callback is allowed and simply gets no
                                            // notification.
                                            callback.onFinished(which == DialogInterface.BUTTON_POSITIVE);
                                        }
                                    }
                                }
                        );
                    }
                });
    }
}
