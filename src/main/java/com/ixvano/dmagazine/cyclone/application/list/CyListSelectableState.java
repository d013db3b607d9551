/*
 * Interface for per-list-type selection handling: contents are turned into parameter maps paired
 * with contents, and update applies such maps, reporting through one callback without arguments
 * and one carrying a Boolean.
 */
package com.ixvano.dmagazine.cyclone.application.list;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinished;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinishedWith;
import com.ixvano.dmagazine.cyclone.common.util.CyFixedValuePair;

import java.util.List;
import java.util.Map;

public interface CyListSelectableState {

    /**
     * コンテンツリストの選択状態をアップデート
     * @param parameterList 全パラメータ
     * @param parentItemId ステッキーの場合のアイテムID
     * @param callbackOnFinished 終了のコールバック
     * @param callbackOnFinishedWithParam 引数ありの終了のコールバック
     */
    void update(List<Map<String, Object>> parameterList,
                int parentItemId,
                CyCallbackOnFinished callbackOnFinished,
                CyCallbackOnFinishedWith<Boolean> callbackOnFinishedWithParam);

    /**
     * The list modes forward to this method and return a pair of two nulls instead once their
     * state has been cleared.
     */
    CyFixedValuePair<List<Map<String, Object>>, List<CyContent>> convertFromContentToParameters(List<CyContent> paramContentList, int paramParentItemId);
}
