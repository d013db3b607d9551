/*
 * Interface for the behaviour a list screen can switch between: taking the selected contents out
 * of the thumbnails or scene, clearing selection once the user's operation completes, turning
 * contents into parameter maps and applying those maps, and releasing what the mode holds.
 */
package com.ixvano.dmagazine.cyclone.application.list;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.common.util.CyFixedValuePair;

import java.util.List;
import java.util.Map;

public interface CyListMode {
    public void refreshDownloadWaitContents();
    /**
     * リスト編集モード解除時の全コンテンツを対象にした処理を行う<br>
     * 選択コンテンツ取得など
     * @param thumbnailList サムネイルリスト
     * @return サムネイルリストから選択コンテンツを抽出した結果
     */
    public List<CyContent> getSelectedContents(List<CyListThumbnail> thumbnailList);
    /**
     * ユーザ操作が完了時の処理
     * @param thumbnailList 全サムネイル
     * @param appViewController アプリ画面のコントローラ
     */
    public void onUpdated(List<CyListThumbnail> thumbnailList, CyApplicationViewController appViewController);
    public CyFixedValuePair<List<Map<String, Object>>, List<CyContent>> convertFromContentToParameters(List<CyContent> paramContentList, int paramParentItemId);
    public void updateContentsByParameters(List<Map<String, Object>> paramParameterList, int paramParentItemId, List<CyContent> paramContentList);
    /**
     * Both modes shown null their state and column node here, so later conversion and update calls
     * return early.
     */
    public void cleanup(List<CyListThumbnail> thumbnailList);
}
