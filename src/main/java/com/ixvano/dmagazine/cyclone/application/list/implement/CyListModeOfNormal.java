/*
 * List mode for ordinary lists: selection is read from and cleared on the thumbnails' contents,
 * and finishing an operation also turns the controller's edit mode off. Conversion and updates go
 * to the selectable state; every update builds a receiver that the state's finish callback uses to
 * mark active contents, and mBeforeReceive keeps the latest one so a newer update,
 * refreshDownloadWaitContents or cleanup can finalise it. After cleanup the state and column node
 * are null and updates stop.
 */
package com.ixvano.dmagazine.cyclone.application.list.implement;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenter;
import com.ixvano.dmagazine.cyclone.UI.CyViewPresenterHolder;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListColumnNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.application.list.CyListMode;
import com.ixvano.dmagazine.cyclone.application.list.CyListSelectableState;
import com.ixvano.dmagazine.cyclone.application.list.CyReceiveUpdateContetsForListMode;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinished;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinishedWith;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.common.util.CyFixedValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CyListModeOfNormal implements CyListMode {
    private final CyViewPresenterHolder mPresenterHolder;
    /**
     * Pending receiver of the newest update; it is finalised when replaced, refreshed or cleaned
     * up.
     */
    private CyReceiveUpdateContetsForListMode mBeforeReceive;
    private CyListSelectableState mState;
    private CyListColumnNode mColumnNode;
    private final CyCancelCheck mSceneCancelCheck;

    public CyListModeOfNormal(CyApplicationViewController appViewController,
                              CySceneCanvas sceneCanvas,
                              CyListColumnNode columnNode,
                              CyListSelectableState selectableState) {
        mSceneCancelCheck = sceneCanvas.getSceneCancelCheck();
        mPresenterHolder = appViewController.getPresenterHolder();
        mState = selectableState;
        mColumnNode = columnNode;
        mBeforeReceive = null;
    }

    @Override
    public void refreshDownloadWaitContents() {
        if (mBeforeReceive != null) {
            mBeforeReceive.onFinal();
            mBeforeReceive = null;
        }
    }

    @Override
    public List<CyContent> getSelectedContents(List<CyListThumbnail> thumbnailList) {
        CySceneCanvas sceneCanvas = getSceneCanvas();
        if (sceneCanvas == null) {
            return null;
        }

        // Scene index 4 returns null unless the canvas is a more-list; an empty thumbnail list
        // also gives null rather than an empty list.
        if (sceneCanvas.getSceneIndex() == 4 && !sceneCanvas.isMoreList()) {
            return null;

        }
        if (CyCollections.isNullOrEmpty(thumbnailList)) {
            return null;
        }

        List<CyContent> contentList = new ArrayList<>();
        for (CyListThumbnail thumbnail : thumbnailList) {
            CyContent content = thumbnail.getContent();
            // Collects each thumbnail's content whose edit selection is set, in thumbnail order;
            // three thumbnails with only the second selected give a one-item list.
            if (content.isSelectedOnEdit() == true) {
                contentList.add(content);
            }
        }

        return contentList;
    }

    @Override
    public void onUpdated(List<CyListThumbnail> thumbnailList, CyApplicationViewController viewController) {
        // Clears every thumbnail's edit selection, and edit mode is turned off even when the list
        // is null or empty.
        if (!CyCollections.isNullOrEmpty(thumbnailList)) {
            for (CyListThumbnail thumbnail : thumbnailList) {
                thumbnail.getContent().setSelectedStateOnEdit(false);
            }
        }

        viewController.setIsEditMode(false);
    }

    @Override
    public CyFixedValuePair<List<Map<String, Object>>, List<CyContent>> convertFromContentToParameters(List<CyContent> paramContentList, int paramParentItemId) {
        // Returns a pair of two nulls once cleanup has cleared the state.
        if (mState == null) {
            return new CyFixedValuePair<>(null, null);
        }
        return mState.convertFromContentToParameters(paramContentList, paramParentItemId);
    }

    @Override
    public void updateContentsByParameters(List<Map<String, Object>> paramParameterList, int paramParentItemId, List<CyContent> paramContentList) {
        if (mState == null) {
            return;
        }
        // A null content list builds no receiver; otherwise the receiver holds the column node's
        // conversion of the contents until the state finishes.
        final CyReceiveUpdateContetsForListMode receiveForOnStart = (paramContentList == null) ? null : new CyReceiveUpdateContetsForListMode(mColumnNode.convertContentsListFromActive(paramContentList));

        CyCallbackOnFinished callbackOnFinished = new CyCallbackOnFinished() {
            @Override
            public void onFinished() {
                // Runs under CyUIConfig.CY_SYNCHRO_GL and returns early if the presenter holder is
                // empty.
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    CyViewPresenter presenter = mPresenterHolder.get();
                    if (presenter == null) {
                        return;
                    }
                    if (receiveForOnStart != null) {
                        receiveForOnStart.onStartedDownload(mPresenterHolder, mColumnNode, mSceneCancelCheck);
                        receiveForOnStart.onFinal();
                        // A stored receiver is cleared only if it is this update's own, so one
                        // registered by a later update survives.
                        if (mBeforeReceive != null && mBeforeReceive.equals(receiveForOnStart)) {
                            mBeforeReceive = null;
                        }
                    }

                    // Then downloads are requested if needed, event 4 goes to the controller, and
                    // the canvas's right-up icons are changed recursively.
                    presenter.getAppViewInteractor().requestDownloadListIfNeeds();
                    presenter.getAppViewController().event(CyUIConfig.CyEventFunctionRequest, (byte) 4);
                    CySceneCanvas sceneCanvas = presenter.getAppViewController().getSceneCanvas();
                    if (sceneCanvas != null) {
                        sceneCanvas.changeRightUpIconRecursively();
                    }
                }
            }
        };

        CyCallbackOnFinishedWith<Boolean> callbackOnFinishedWithParam = new CyCallbackOnFinishedWith<Boolean>() {
            @Override
            public void onFinished(Boolean result) {
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    CyViewPresenter presenter = mPresenterHolder.get();
                    CySceneCanvas sceneCanvas = getSceneCanvas();
                    if (presenter == null || sceneCanvas == null || mColumnNode == null) {
                        return;
                    }
                    // Nothing happens once the scene is cancelled; a true result cancels edit mode
                    // for the dialog choice.
                    if (mSceneCancelCheck.isCancel() == true) {
                        return;
                    }
                    if (result) {
                        mColumnNode.cancelEditWhenDialogSelect(sceneCanvas, presenter.getAppViewController());
                    }
                }
            }
        };

        // Starts the update, then finalises any older pending receiver and stores this one.
        mState.update(paramParameterList, paramParentItemId, callbackOnFinished, callbackOnFinishedWithParam);
        if (receiveForOnStart != null) {
            if (mBeforeReceive != null) {
                mBeforeReceive.onFinal();
                mBeforeReceive = null;
            }
            mBeforeReceive = receiveForOnStart;
        }
    }

    private CySceneCanvas getSceneCanvas() {
        if (mColumnNode != null) {
            return mColumnNode.getSceneCanvas();
        }
        return null;
    }

    @Override
    public void cleanup(List<CyListThumbnail> thumbnailList) {

        // Unlike the management mode, cleanup also clears the thumbnails' edit selection before
        // dropping the state, column node and pending receiver.
        if (!CyCollections.isNullOrEmpty(thumbnailList)) {
            for (CyListThumbnail thumbnail : thumbnailList) {
                thumbnail.getContent().setSelectedStateOnEdit(false);
            }
        }

        mState = null;
        mColumnNode = null;
        if (mBeforeReceive != null) {
            mBeforeReceive.onFinal();
            mBeforeReceive = null;
        }
    }
}
