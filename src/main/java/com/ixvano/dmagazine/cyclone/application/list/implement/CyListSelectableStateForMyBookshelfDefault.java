/*
 * Handles a My Bookshelf list in its default state by splitting the work on the pressed button.
 * Buttons 0 and 3 go through an archive-flag translator and an owned-products updater. Any other
 * button filters the selected contents into download parameters and starts a download.
 * convertFromContentToParameters builds the parameter list that update then receives, and it
 * returns filtered contents only on the download path. The translator and updater are created once
 * per instance and reused.
 */
package com.ixvano.dmagazine.cyclone.application.list.implement;

import android.content.DialogInterface;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.application.contentupdater.CyContentsUpdater;
import com.ixvano.dmagazine.cyclone.application.contentupdater.CyContentsUpdaterParameterTranslateUtility;
import com.ixvano.dmagazine.cyclone.application.contentupdater.CyContentsUpdaterParameterTranslator;
import com.ixvano.dmagazine.cyclone.application.contentupdater.implement.CyContentsUpdaterForUpdateOwnedProducts;
import com.ixvano.dmagazine.cyclone.application.contentupdater.implement.CyContentsUpdaterParTransForArchiveFlag;
import com.ixvano.dmagazine.cyclone.application.list.CyListSelectableState;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinished;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinishedWith;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.common.util.CyFixedValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.content.content.ContentManager;

/**
 * MyBookshlef Listの「状態：通常」での処理を行う.
 *
 */
public class CyListSelectableStateForMyBookshelfDefault implements CyListSelectableState {
    /**
     * Used only on the archive path, to refresh the tag database IDs before the updater runs.
     */
    private final CyApplicationViewInteractor mApplicationViewInteractor;

    /**
     * 変換クラス
     */
    private final CyContentsUpdaterParameterTranslator mConverter;

    /**
     * 更新クラス
     */
    private final CyContentsUpdater mUpdaterForInOut;

    /**
     * コンストラクタ.
     *
     * @param interactor Interactor
     */
    public CyListSelectableStateForMyBookshelfDefault(final CyApplicationViewInteractor interactor) {
        mApplicationViewInteractor = interactor;
        mConverter = new CyContentsUpdaterParTransForArchiveFlag();
        mUpdaterForInOut = new CyContentsUpdaterForUpdateOwnedProducts();
    }

    @Override
    public CyFixedValuePair<List<Map<String, Object>>, List<CyContent>> convertFromContentToParameters(final List<CyContent> contents, final int pressedButton) {
        List<Map<String, Object>> parameters;
        // Stays null for buttons 0 and 3, so callers get a null second value on that path.
        List<CyContent> filteredContents = null;
        // ボタン0・3はアーカイブフラグの変換、それ以外はダウンロード対象の抽出
        if (pressedButton == 0
                || pressedButton == 3) {
            parameters = mConverter.translate(contents, pressedButton);
        } else {
            // The two lists grow in step, so index i of parameters always belongs to index i of
            // filteredContents.
            parameters = new ArrayList<>();
            filteredContents = new ArrayList<>();
            // A null or empty selection leaves both lists empty rather than null.
            if (!CyCollections.isNullOrEmpty(contents)) {
                for (CyContent content : contents) {
                    if (content.isDownloadingOrFinishForBuyed()) { // 購入・ダウンロード中であれば何もせずに次へ
                        continue;
                    }
                    Map<String, Object> parameter = CyContentsUpdaterParameterTranslateUtility.translateToParameterForContentType(content);
                    if (parameter == null) { // どのタイプでもないときは対象外
                        continue;
                    }
                    parameters.add(parameter);
                    filteredContents.add(content);
                }
            }
        }
        // For example, selecting a, b and c where b is already downloading gives parameters [pa,
        // pc] and contents [a, c].
        return new CyFixedValuePair<>(
                parameters,
                filteredContents
        );
    }

    @Override
    public void update(final List<Map<String, Object>> parameters, final int pressedButton, final CyCallbackOnFinished callbackOnSuccess, final CyCallbackOnFinishedWith<Boolean> callbackOnFailure) {
        if (pressedButton == 0
                || pressedButton == 3){
            // DBの設定を更新する
            mApplicationViewInteractor.getPartsForApp().updateTagDBLoadedIDs();
            // On this path the updater receives only the failure callback.
            mUpdaterForInOut.update(parameters, callbackOnFailure);
        } else {
            // Replacing null with an empty list gives the lambda a non-null, effectively final
            // list to capture.
            List<Map<String, Object>> operationParameters = parameters == null ? new ArrayList<>() : parameters;
            // The download call is queued through CyThreadManager with the flag set to true, a
            // result listener and a dialog listener.
            CyThreadManager.getInstance().addThreadSimple( () -> ContentManager.downloadContentsDataWithList(operationParameters, true,
                    (resultCode) -> {
                        // 成功(0)以外は何もしない
                        if (resultCode != 0) {
                            return;
                        }
                        if (callbackOnSuccess != null) {
                            callbackOnSuccess.onFinished();
                        }
                    }, (dialog, which) -> {
                        // The dialog listener maps the button pressed to a boolean:
                        // DialogInterface.BUTTON_POSITIVE gives true, and any other button gives
                        // false.
                        if (callbackOnFailure != null) {
                            callbackOnFailure.onFinished(which == DialogInterface.BUTTON_POSITIVE);
                        }
                    })
            );
        }
    }
}
