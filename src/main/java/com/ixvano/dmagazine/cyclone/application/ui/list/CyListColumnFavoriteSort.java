/*
 * Tracks which favorite-list contents still need product info or a sort, and drives that work from
 * a per-frame update. Callers register contents with
 * addToListOfContentRequestingProductInfoIfNeeds, which puts them into two pending lists.
 * refreshTag and refreshContents clear those lists, and refreshContents also arms a product-info
 * request. onUpdateFrame does nothing unless the custom list type is 0. Otherwise it sends one
 * product-info batch, built from the read thumbnails first and then the waiting list, sorts the
 * canvas once that batch has loaded, and sorts once more when every pending content has loaded. A
 * sort callback that is not cancelled arms the next product-info request, so requests and sorts
 * alternate across frames.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CyListColumnFavoriteSort {
    
    private CyApplicationViewController mController;
    private CyApplicationViewInteractor mInteractor;
    
    /**
     * Contents whose info was not loaded when they were registered and that no request pass has
     * handled yet; requestProductInfo drains this list.
     */
    private final List<CyContent> mContentsOfWaitingToRequestProductInfo;
    /**
     * Contents whose sort request was not finished when registered; the final sort waits until
     * every one of them has loaded its info.
     */
    private final List<CyContent> mContentsThatNeedsToCallSortRequestOnEnd;
    /**
     * The batch from the latest product-info request. It is null when no batch is outstanding, and
     * then sortRequestIfFinishedLoadProductInfo does nothing.
     */
    private List<CyContent> mContentsOfRequestingProductInfo;
    private boolean mNeedsSortWhenFinish;
    /**
     * Only while this is true can a request pass arm the final sort. It is set by refreshContents
     * and cleared after the final sort runs.
     */
    private boolean mNeedsFixFlagFinalSortRequest;
    private boolean mNeedsRequestProductInfo;

    
    /**
     * コンストラクタ
     * 
     * @param controller
     * @param interactor
     */
    public CyListColumnFavoriteSort(CyApplicationViewController controller, CyApplicationViewInteractor interactor) {
        mController = controller;
        mInteractor = interactor;
        
        mContentsOfWaitingToRequestProductInfo = new ArrayList<>();
        mContentsThatNeedsToCallSortRequestOnEnd = new ArrayList<>();
        mContentsOfRequestingProductInfo = null;
        mNeedsSortWhenFinish = false;
        mNeedsFixFlagFinalSortRequest = false;
        mNeedsRequestProductInfo = false;
    }
    
    
    /**
     * タグに変更があった場合に呼ばれる
     */
    public void refreshTag() {
        // Pending lists for the old tag are dropped, but an outstanding batch and
        // mNeedsRequestProductInfo are left unchanged.
        mNeedsSortWhenFinish = false;
        mContentsOfWaitingToRequestProductInfo.clear();
        mContentsThatNeedsToCallSortRequestOnEnd.clear();
    }
    
    
    /**
     * コンテンツに変更があった場合に呼ばれる
     */
    public void refreshContents() {
        // The next frame sends a request, and that request may re-arm the final sort.
        mNeedsRequestProductInfo = true;
        mNeedsFixFlagFinalSortRequest = true;

        mContentsOfWaitingToRequestProductInfo.clear();
        mContentsThatNeedsToCallSortRequestOnEnd.clear();
    }
    
    
    /**
     * 商品情報のリクエストに含まれるコンテンツのリストに追加する
     * 
     * @param content
     */
    public void addToListOfContentRequestingProductInfoIfNeeds(CyContent content) {
        // Each contains check is a linear scan that blocks duplicates; a content may enter one
        // list, both lists or neither.
        if (!content.isLoadedInfo() && !mContentsOfWaitingToRequestProductInfo.contains(content)) {
            mContentsOfWaitingToRequestProductInfo.add(content);
        }
        if (!content.isFinishedSortRequest() && !mContentsThatNeedsToCallSortRequestOnEnd.contains(content)) {
            mContentsThatNeedsToCallSortRequestOnEnd.add(content);
        }
    }
    
    
    /**
     * 毎フレームの処理
     * 
     * @param thumbnailList
     * @param thumbnailListForRead
     * @param sceneCanvas
     * @param tag
     */
    public void onUpdateFrame(List<CyListThumbnail> thumbnailList, List<CyThumbnail> thumbnailListForRead, CySceneCanvas sceneCanvas, CyTag tag) {
        
        // Other list types skip all of this work, and any flags already set stay set until a frame
        // with type 0.
        if (mInteractor.getPartsForApp().getCustomListType() != 0) {
            return;
        }
        if (mNeedsRequestProductInfo) {
            // The flag is cleared before the request, so one flag produces at most one request.
            mNeedsRequestProductInfo = false;
            requestProductInfo(thumbnailList, thumbnailListForRead);
        }
        // The final sort is postponed while another view is open; mNeedsSortWhenFinish stays true,
        // so it is retried on a later frame.
        if (!mController.isOpenOtherView()) {
            if (mNeedsSortWhenFinish) {
                sortRequestIfNeedsOnFinishedLoadAllProductInfo(sceneCanvas, tag);
            }
        }
        // Runs every frame that passes the list-type check, whether or not another view is open.
        sortRequestIfFinishedLoadProductInfo(sceneCanvas, tag);
    }
    
    
    /**
     * お気に入り順にて商品情報をリクエストする
     * 
     * @param thumbnailList
     * @param thumbnailListForRead
     */
    private void requestProductInfo(
            List<CyListThumbnail> thumbnailList, 
            List<CyThumbnail> thumbnailListForRead
    ) {
        
        // Dropping the old batch first means it can no longer trigger a sort, even if this call
        // returns early below.
        mContentsOfRequestingProductInfo = null;
        
        // With nothing waiting, an empty list is still passed to the interactor and no batch is
        // recorded.
        if (mContentsOfWaitingToRequestProductInfo.size() <= 0) {
            mInteractor.productInfoForListWithRunningCancel(Collections.emptyList(), "favorite");
            return;
        }
        
        // With no list thumbnails, nothing is sent and the waiting list is kept for a later
        // request.
        if (CyCollections.isNullOrEmpty(thumbnailList)) {
            return;
        }
        
        // Only the top-up loop checks this cap, so the first loop alone can put more than 30
        // contents into the batch.
        int maxList = 30;
        List<CyContent> contentsOfRequestProductInfoForSortRequest = new ArrayList<CyContent>();
        mContentsOfRequestingProductInfo = contentsOfRequestProductInfoForSortRequest;
        
        // Snapshot of the flag that both loops read.
        boolean needsFixFlagFinalSortRequest = mNeedsFixFlagFinalSortRequest;
        
        // 表示されるコンテンツから商品情報リクエストするかを決める
        int thumbnailCount = thumbnailListForRead.size();
        for (int i = 0; i < thumbnailCount; ++i) {
            CyContent content = thumbnailListForRead.get(i).getContent();
            // Rule for each waiting content: if its sort is unfinished and another thumbnail
            // shares its date, it stays in the sort-on-end list and joins the batch when unloaded.
            // Otherwise it leaves both lists without a request. Example: if A is unsorted and
            // unloaded and B has the same date, A joins the batch; if no thumbnail shares A's
            // date, A is dropped from both lists.
            if (mContentsOfWaitingToRequestProductInfo.contains(content)) {

                boolean isNextSortRequestCall = false;
                if (!content.isFinishedSortRequest()) {
                    if (existsSameDateContentInThumbnails(content, thumbnailList)) {
                        isNextSortRequestCall = true;
                        if (!content.isLoadedInfo()) {
                            contentsOfRequestProductInfoForSortRequest.add(content);
                        }
                        if (needsFixFlagFinalSortRequest) {
                            mNeedsSortWhenFinish = true;
                        }
                    }
                }
                // Removing from the waiting list here is safe because the loop indexes
                // thumbnailListForRead, not this list.
                mContentsOfWaitingToRequestProductInfo.remove(content);
                if (!isNextSortRequestCall) {
                    mContentsThatNeedsToCallSortRequestOnEnd.remove(content);
                }
            }
        }
        
        // 足りないなら待機中のコンテンツから補充する
        if (contentsOfRequestProductInfoForSortRequest.size() < maxList) {
            int size = mContentsOfWaitingToRequestProductInfo.size();
            while (size > 0) {
                // The head is always taken and then removed, so the waiting list is consumed in
                // order; the size is re-read after each removal, which ends the loop once the list
                // is empty.
                CyContent content = mContentsOfWaitingToRequestProductInfo.get(0);
                
                boolean isNextSortRequestCall = false;
                if (!content.isFinishedSortRequest()) {
                    if (existsSameDateContentInThumbnails(content, thumbnailList)) {
                        isNextSortRequestCall = true;
                        if (!content.isLoadedInfo()) {
                            contentsOfRequestProductInfoForSortRequest.add(content);
                        }
                        if (needsFixFlagFinalSortRequest) {
                            mNeedsSortWhenFinish = true;
                        }
                    }
                }
                mContentsOfWaitingToRequestProductInfo.remove(content);
                size = mContentsOfWaitingToRequestProductInfo.size();
                if (!isNextSortRequestCall) {
                    mContentsThatNeedsToCallSortRequestOnEnd.remove(content);
                }
                // Once 30 contents are in the batch, the rest stay waiting for the next request.
                // Contents dropped without a request do not count toward the 30, so one pass may
                // consume many of them.
                if (contentsOfRequestProductInfoForSortRequest.size() >= maxList) {
                    break;
                }
            }
        }
        mInteractor.productInfoForListWithRunningCancel(contentsOfRequestProductInfoForSortRequest, "favorite");
    }
    
    
    /**
     * 同じ日付のコンテンツが与えられたリスト内にあるかを調べる
     * 
     * @param content
     * @param thumbnailList
     * @return
     */
    private boolean existsSameDateContentInThumbnails(CyContent content, List<CyListThumbnail> thumbnailList) {
        for (CyListThumbnail listThumbnail : thumbnailList) {
            CyContent thumbnailContent = listThumbnail.getContent();
            // Every thumbnail except the content itself is checked; a result of 0 from
            // isLateDateFromOther counts as the same date.
            if (!content.equals(thumbnailContent) && content.isLateDateFromOther(thumbnailContent) == 0) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * お気に入り順リストをソートリクエストする
     * 
     * @param sceneCanvas
     * @param tag
     */
    private void sortRequestIfFinishedLoadProductInfo(CySceneCanvas sceneCanvas, CyTag tag) {
        
        if (CyCollections.isNullOrEmpty(mContentsOfRequestingProductInfo)) {
            return;
        }
        
        // Only an unloaded content whose isInfoRequest is true holds the sort back; unloaded
        // contents without that flag do not block it.
        for (CyContent content : mContentsOfRequestingProductInfo) {
            if (!content.isLoadedInfo() && content.isInfoRequest()) {
                return;
            }
        }
        
        sortRequest(sceneCanvas, tag);
        // The batch is cleared after sorting, so each batch triggers at most one sort.
        mContentsOfRequestingProductInfo = null;
        mController.setNeedsDraw();
    }
    
    
    /**
     * お気に入り順リストをソートリクエストする
     * 
     * @param sceneCanvas
     * @param tag
     */
    private void sortRequestIfNeedsOnFinishedLoadAllProductInfo(CySceneCanvas sceneCanvas, CyTag tag) {

        // The final sort waits until request passes have drained the waiting list.
        if (mContentsOfWaitingToRequestProductInfo.size() > 0) {
            return;
        }
        
        for (CyContent content : mContentsThatNeedsToCallSortRequestOnEnd) {
            if (!content.isLoadedInfo()) {
                return;
            }
        }
        
        // Both flags are cleared, so later batches cannot re-arm the final sort until
        // refreshContents runs again.
        mNeedsSortWhenFinish = false;
        mNeedsFixFlagFinalSortRequest = false;

        mContentsThatNeedsToCallSortRequestOnEnd.clear();

        sortRequest(sceneCanvas, tag);
    }
    
    
    /**
     * お気に入り順リストをソートリクエストする
     * 
     * @param sceneCanvas
     * @param tag
     */
    private void sortRequest(CySceneCanvas sceneCanvas, CyTag tag) {
        // The cancel check is captured when the request is made, so a callback that arrives after
        // this check was cancelled changes nothing.
        CyCancelCheck cancel = mController.getTopCancelCheck();
        // リクエスト結果を受け取るコールバック
        sceneCanvas.requestContents(tag, (holder) -> {
            // The flag write and the draw request run under the CY_SYNCHRO_GL lock.
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                if (cancel.isCancel() == false && holder.isCancel() == false) {
                    // Arming the next request makes the next frame send the following batch; this
                    // keeps requests and sorts alternating.
                    mNeedsRequestProductInfo = true;
                    mController.setNeedsDraw();
                }
            }
        });
    }
    
    
    /**
     * 商品情報のリクエストが必要であることを設定する
     *
     */
    public void setNeedsRequestProductInfo() {
        mNeedsRequestProductInfo = true;
    }
    
    
    /**
     * お気に入り順のソートリクエストをセットする
     * 
     */
    public void setNeedsSortWhenFinish() {
        mNeedsSortWhenFinish = true;
    }

}
