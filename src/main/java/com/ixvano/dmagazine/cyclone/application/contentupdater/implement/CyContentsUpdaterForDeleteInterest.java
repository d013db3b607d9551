/*
 * Deletes interest entries for the parameter maps through InterestManager on a background thread,
 * unless the interest plan switch is 4. The error code and deleted data from the delete callback
 * are ignored. The caller hears back only through the dialog listener, with true meaning the
 * positive button was pressed.
 */
package com.ixvano.dmagazine.cyclone.application.contentupdater.implement;

import android.content.DialogInterface;

import com.ixvano.dmagazine.cyclone.Interactor.CyUseStateDelegate;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.application.contentupdater.CyContentsUpdater;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinishedWith;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.interest.InterestManager;

/**
 * わくわく削除
 * MWSの「わくわく」削除と同等の処理
 */
public class CyContentsUpdaterForDeleteInterest implements  CyContentsUpdater {
    /**
     * Supplies the interest plan switch read before each update.
     */
    private final CyUseStateDelegate mUseState;
    public CyContentsUpdaterForDeleteInterest(CyUseStateDelegate useState) {
        mUseState = useState;
    }

    // CyContentsUpdater
    @Override
    public void update(final List<Map<String, Object>> parameters,
                       final CyCallbackOnFinishedWith<Boolean> callback) {
        // プランスイッチが4の時は、何もしない。
        if(mUseState.getPlanSwitch("interest") == 4){
            // Plan switch 4 returns without deleting anything or calling the callback.
            return;
        }
        // スレッド実行
        CyThreadManager.getInstance()
                .addThreadSimple(() -> InterestManager.deleteInterestWithList(
                        parameters,
                        true,
                        (errorCode, deletedData) -> {
                        },
                        (dialog, which) -> {
                            if (callback != null) {
                                // True only for BUTTON_POSITIVE. Negative or neutral buttons give
                                // false, and a null callback is skipped.
                                callback.onFinished(which == DialogInterface.BUTTON_POSITIVE);
                            }
                        }
                ));
    }
}
