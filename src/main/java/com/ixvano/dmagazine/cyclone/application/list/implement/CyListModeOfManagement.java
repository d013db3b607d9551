/*
 * List mode for a custom-manager scene: selection is gathered from the scene canvas's sorted and
 * unsorted content lists rather than the thumbnails, and cleared on the contents the interactor
 * reports for the canvas. Conversion and updates go to the selectable state; each update builds a
 * receiver that the state's finish callback uses to mark active contents. mBeforeReceive keeps the
 * newest one so a later update, refreshDownloadWaitContents or cleanup can finalise it. After
 * cleanup the state and column node are null and updates stop.
 */
package com.ixvano.dmagazine.cyclone.application.list.implement;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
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
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CyListModeOfManagement implements CyListMode {
    /**
     * Receiver of the most recent update not yet finalised; replacing or dropping it calls
     * onFinal, so its pending callback no longer changes content status.
     */
    private CyReceiveUpdateContetsForListMode mBeforeReceive;
    private CyListSelectableState mState;
    private CyListColumnNode mColumnNode;
    private final CyViewPresenterHolder mPresenterHolder;
    private final CyCancelCheck mSceneCancelCheck;

    public CyListModeOfManagement(CyApplicationViewController controller,
                                  CySceneCanvas sceneCanvas,
                                  CyListColumnNode columnNode,
                                  CyListSelectableState selectableState) {
        mSceneCancelCheck = sceneCanvas.getSceneCancelCheck();
        mPresenterHolder = controller.getPresenterHolder();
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

        // A scene that is not custom-manager based yields null, the same as a missing canvas; the
        // thumbnail argument is not used in this mode.
        if (sceneCanvas.isCustomManagerBaseList() == false) {
            return null;

        }

        List<CyContent> contentList = new ArrayList<>();
        // Both the sorted and unsorted lists are walked, null or empty ones are skipped, and each
        // content adds to the shared result through aggregateSelectedContentsOnEdit.
        for (List<CyContent> targetList : Arrays.asList(sceneCanvas.getSortContents(),
                sceneCanvas.getWithoutSortContents())) {
            if (CyCollections.isNullOrEmpty(targetList)) {
                continue;
            }
            for (CyContent target : targetList) {
                target.aggregateSelectedContentsOnEdit(contentList);
            }
        }

        return contentList;
    }

    @Override
    public void onUpdated(List<CyListThumbnail> thumbnailList, CyApplicationViewController appViewController) {
        CySceneCanvas sceneCanvas = getSceneCanvas();
        if (sceneCanvas == null) {
            return;
        }

        if (sceneCanvas.isCustomManagerBaseList() == false) {
            return;
        }

        CyApplicationViewInteractor viewInteractor = appViewController.getAppViewInteractor();

        // Selection is cleared on the contents the interactor lists for this canvas, not on the
        // given thumbnails; a null interactor or an empty content list ends the method.
        List<CyContent> contents = null;
        if (viewInteractor != null) {
            contents = viewInteractor.getPartsForApp().getContents(sceneCanvas);
        }
        if (CyCollections.isNullOrEmpty(contents)) {
            return;
        }

        for (CyContent content : contents) {
            if (content.isSelectedOnEdit() == true) {
                content.setSelectedStateOnEdit(false);
            }
        }
    }

    @Override
    public CyFixedValuePair<List<Map<String, Object>>, List<CyContent>> convertFromContentToParameters(List<CyContent> paramContentList, int paramParentItemId) {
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
        // The given contents go through the column node's convertContentsListFromActive before the
        // receiver is built; a null list means no receiver, and the finish callback then only
        // requests downloads, sends the event and refreshes icons.
        final CyReceiveUpdateContetsForListMode receiveForOnStart = (paramContentList == null) ? null : new CyReceiveUpdateContetsForListMode(mColumnNode.convertContentsListFromActive(paramContentList));

        CyCallbackOnFinished callbackOnFinished = new CyCallbackOnFinished() {
            @Override
            public void onFinished() {
                // Both callbacks lock CyUIConfig.CY_SYNCHRO_GL, so they don't run alongside other
                // code holding that lock while they touch content status and mBeforeReceive.
                synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                    CyViewPresenter presenter = mPresenterHolder.get();
                    if (presenter == null) {
                        return;
                    }
                    if (receiveForOnStart != null) {
                        receiveForOnStart.onStartedDownload(mPresenterHolder, mColumnNode, mSceneCancelCheck);
                        receiveForOnStart.onFinal();
                        // Clears the field only if it still holds this update's receiver; one
                        // stored by a newer update stays in place.
                        if (mBeforeReceive != null && mBeforeReceive.equals(receiveForOnStart)) {
                            mBeforeReceive = null;
                        }
                    }

                    // After the status change, downloads are requested if needed, event 4 is sent
                    // to the controller, and the canvas's right-up icons are changed recursively.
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
                    // A cancelled scene ignores the result; true cancels edit mode for the dialog
                    // selection, and false does nothing.
                    if (mSceneCancelCheck.isCancel() == true) {
                        return;
                    }
                    if (result) {
                        mColumnNode.cancelEditWhenDialogSelect(sceneCanvas, presenter.getAppViewController());
                    }
                }
            }
        };

        // The state update starts before the receiver is registered; an earlier pending receiver
        // is finalised first, so only the newest one stays in mBeforeReceive.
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
        // Nulls the state and column node so later calls return early, and finalises any pending
        // receiver; the thumbnails are left untouched in this mode.
        mState = null;
        mColumnNode = null;
        if (mBeforeReceive != null) {
            mBeforeReceive.onFinal();
            mBeforeReceive = null;
        }
    }
}
