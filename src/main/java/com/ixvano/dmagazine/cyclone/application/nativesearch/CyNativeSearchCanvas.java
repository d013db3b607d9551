/*
 * Runs the native search scene: it builds a presenter and view pair, then starts on keyword
 * results or on the genre selector, depending on the search metadata parameter. Each frame it
 * applies any pending action-search map from the scene index state. It also starts a genre
 * more-list request when the parameter reports one and polls that request through a cancel check
 * until it completes or is cancelled. The search metadata parameter and the scene index state,
 * both reached through the app view interactor, are the state it shares with other scenes. A
 * full-screen cover fades out over the canvas during the fade animation.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch;

import android.graphics.Color;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolderPartsForSearch;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyDialog;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListColumnNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.Parts.Implements.CySceneAnalyticsForSearchKeyword;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySceneHeaderView;
import com.ixvano.dmagazine.cyclone.application.nativesearch.interactor.CyNativeSearchInteractor;
import com.ixvano.dmagazine.cyclone.application.nativesearch.interactor.CySceneMoreListTargetForSearch;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.CyNativeSearchPresenter;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.CyNativeSearchView;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.result.CyNativeSearchResultViewFactory;
import com.ixvano.dmagazine.cyclone.application.notification.CyNotification;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneMoreListRequest;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchMetadataParameter;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

import java.util.ArrayList;
import java.util.Map;

import jp.ixrivo.app.core.content.metadata.MetadataManager;

public class CyNativeSearchCanvas extends CySceneCanvas {
    /**
     * One-shot flag set by updateComp on a hide notification and consumed by the next
     * onUpdateFrame, which asks the presenter for the genre list.
     */
    private boolean mNeedsRequestGenreList;
    private final CyNativeSearchPresenter mNativeSearchPresenter;
    private CyNativeSearchView mNativeSearchView;
    /**
     * Non-null while a genre more-list request is being polled in onUpdateFrame. It is cleared
     * only when its cancel flag is seen, so polling continues after a successful load.
     */
    private CyCancelCheck mGenreRequestCancelCheck;

    /**
     * Full-screen primitive drawn over the scene while fadeAnimation runs with a rate below 1;
     * null otherwise.
     */
    private CyPrimitive mFadeInCover;
    /**
     * When true at onFinal, the genre request in the search parameter is left in place instead of
     * being reset.
     */
    private boolean mIsCoveredMoreList;
    private CySceneMoreListTargetForSearch mMoreListTarget;
    private CySceneMoreListRequest mMoreListRequest;
    /**
     * Arrival header rate at the last layout; updateFrame compares against it so it re-lays out
     * only after the header animation moves.
     */
    private float mHeaderVisibleRate;
    /**
     * Set by CyEventNativeSearchSetActionMap and cleared by checkActionSearchIfNeeds once the
     * controller is no longer opening.
     */
    private boolean mNeedsActionSearchFix;

    public CyNativeSearchCanvas(CyNodeContext nodeContext, CyApplicationViewController viewController,
            CyApplicationViewInteractor interactor, CyMetadataHolder metadataHolder, CyDialog alertDialog,
            CySceneHeaderView headerView) {
        super(nodeContext, viewController, interactor, metadataHolder, null, alertDialog,
                headerView, null);
        // Seeded here so the first updateFrame does not trigger a redundant relayout.
        mHeaderVisibleRate = viewController.getViewAnimation().getArrivalHeaderRate();
        CyNativeSearchInteractor nativeSearchInteractor = new CyNativeSearchInteractor();

        mNativeSearchPresenter = new CyNativeSearchPresenter(nativeSearchInteractor, interactor);

        CyNativeSearchResultViewFactory nativeSearchResultViewFactory =
                new CyNativeSearchResultViewFactory(
                        this, viewController, interactor, metadataHolder);
        mNativeSearchView =
                new CyNativeSearchView(
                        nodeContext,
                        viewController,
                        nativeSearchResultViewFactory,
                        viewController.convertFromSecondToAbsolute(0.8f));

        // The presenter receives header, suggest, history and genre input from the view; setView
        // below gives it the reverse reference.
        mNativeSearchView.setHeaderEventReceiver(mNativeSearchPresenter);
        mNativeSearchView.setSuggestTextReceiver(mNativeSearchPresenter);
        mNativeSearchView.setHistoryTextReceiver(mNativeSearchPresenter);
        mNativeSearchView.setGenreReceiver(mNativeSearchPresenter);
        addChild(mNativeSearchView);

        mGenreRequestCancelCheck = null;
        mFadeInCover = null;
        mMoreListTarget = new CySceneMoreListTargetForSearch(interactor);
        mMoreListRequest = new CySceneMoreListRequest(
                this._appViewInteractor, this);
        mNativeSearchPresenter.setView(mNativeSearchView);

        CyMetadataHolderPartsForSearch searchParts =
                metadataHolder.getPartsForSearch();
        // A keyword request starts the scene on results for the keyword held in the search parts.
        // The parts are reset afterwards, so they are not applied a second time.
        if (_appViewInteractor.getSearchMetadataParameter().isEnableKeywordRequest()) {
            CySearchMetadataParameter searchParameter =
                    _appViewInteractor.getSearchMetadataParameter();
            searchParameter.setBookType(
                    searchParameter.getBookType());
            mNativeSearchPresenter.transitToResultOfKeyword(
                    searchParts.getKeyword());
            searchParts.reset();
            // The previous keyword comes from the parameter because the search parts were just
            // reset.
            mNativeSearchPresenter.setPreviousKeyword(searchParameter.getKeyword());
        } else {
            mNativeSearchPresenter.showGenreSelector();
        }

        // Lays out the view before the first frame; the flags below start cleared.
        onRefreshScreen();
        mIsCoveredMoreList = false;
        mNeedsRequestGenreList = false;
        mNeedsActionSearchFix = false;
    }

    @Override
    protected void createAnalytics() {
        _sceneAnalytics = new CySceneAnalyticsForSearchKeyword(_appViewInteractor,
                _sceneIndex.getSceneIndexAsInt());
    }

    @Override
    protected int getAppBackGroundColor() {
        return Color.rgb(239, 239, 239);
    }

    /**
     * Succeeds only when the holder's search parts carry both a big-genre tag and contents. It
     * then configures a genre request from them, clears the action-search map and primes the
     * more-list request with the holder as its first data, returning true. Otherwise it changes
     * nothing and returns false.
     */
    @Override
    public boolean createFirstMoreListIfNeeds() {
        CyMetadataHolder holder = this._metadataHolder;
        CyMetadataHolderPartsForSearch searchParts =
                holder.getPartsForSearch();
        if (searchParts != null) {
            CyTag tag = searchParts.getBigGenreTag();
            ArrayList<CyContent> contents = searchParts.getContents();
            if (tag != null && contents != null) {
                CySearchMetadataParameter searchParameter =
                        this._appViewInteractor.getSearchMetadataParameter();
                // Capturing the cancel check makes onUpdateFrame start polling mMoreListRequest.
                this.mGenreRequestCancelCheck = searchParameter.getGenreCancelCheck();
                searchParameter.setGenreRequest(searchParts.getChildGenreID(),
                        tag.getID(), tag.getName());
                this._appViewInteractor.getSceneIndexState().resetActionSearchStatusMap();
                // onUpdateFrame uses this same call to decide whether to start a request; here the
                // result is unused and the request is primed from the holder below.
                searchParameter.needsGenreRequestWithReset();

                this.mMoreListTarget.setGenreWithTag(searchParts.getChildGenreID(),
                        searchParts.getBigGenreTag());
                this.mMoreListRequest.setFirstHolder(holder, this.mMoreListTarget);
                return true;
            }
        }
        return false;
    }

    @Override
    public void draw(CyGraphicSystem graphicSystem, CyCanvasViewPort parentViewPort) {
        super.draw(graphicSystem, parentViewPort);
        // The cover is drawn after the scene, using the blend mode set here.
        graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);

        if (mFadeInCover != null) {
            graphicSystem.draw(mFadeInCover);
        }
    }

    @Override
    public void touch(CyTouch touch, CyCanvasViewPort viewPort) {
        // Touches are dropped while the controller is opening.
        if (!_appViewController.isOpening()) {
            super.touch(touch, viewPort);
        }
    }

    @Override
    public void updateFrame() {
        super.updateFrame();
        final CyApplicationViewController viewController = this._appViewController;
        // Exact float comparison; resetPositionAndSize stores the new rate, so this fires once per
        // change.
        if (mHeaderVisibleRate != viewController.getViewAnimation().getArrivalHeaderRate()) {
            resetPositionAndSize();
        }
    }

    @Override
    public void onUpdateFrame() {
        // A pending action-search map is applied before the genre check below in the same frame.
        checkActionSearchIfNeeds();

        // A pending genre request retargets the more-list target to the parameter's child and big
        // genre and starts loading it.
        if (_appViewInteractor.getSearchMetadataParameter().needsGenreRequestWithReset()) {
            CySearchMetadataParameter searchParameter =
                    _appViewInteractor.getSearchMetadataParameter();
            this.mGenreRequestCancelCheck = searchParameter.getGenreCancelCheck();
            this.mMoreListTarget.setGenre(searchParameter.getChildGenreID(),
                    searchParameter.getBigGenreID(),
                    searchParameter.getBigGenreName());
            this.mMoreListRequest.startRequest(this.mMoreListTarget);
        }
        // A cancel stops the request and ends polling. When onUpdateFrame reports the list is
        // ready, this canvas is marked as covered and the action-search map is cleared.
        if (this.mGenreRequestCancelCheck != null) {
            if (mGenreRequestCancelCheck.isCancel()) {
                this.mMoreListRequest.cancel();
                this.mGenreRequestCancelCheck = null;
            } else if (this.mMoreListRequest.onUpdateFrame()) {
                this.mIsCoveredMoreList = true;
                _appViewInteractor.getSceneIndexState().resetActionSearchStatusMap();
            }
        }

        // Cleared before the request so that it runs only once per hide notification.
        if (mNeedsRequestGenreList) {
            mNeedsRequestGenreList = false;
            mNativeSearchPresenter.requestGenreList();
        }
    }

    @Override
    public void onRefreshScreen() {
        super.onRefreshScreen();
        if (mFadeInCover != null) {
            // The cover's vertices are reset before resetPositionAndSize resizes it.
            mFadeInCover.resetVertex();
        }
        resetPositionAndSize();
    }

    @Override
    public void startStacked() {
        super.startStacked();
        onRefreshScreen();
    }

    @Override
    public void fadeAnimation(float rate) {
        // At rate 1 or more the cover is dropped. Otherwise its alpha is (1 - rate) * 255: rate 0
        // gives 255, fully covering the scene, and rate 0.25 gives 191.25, truncated to 191.
        if (rate >= 1.0f) {
            mFadeInCover = null;
        } else {
            if (mFadeInCover == null) {
                mFadeInCover = new CyPrimitive();
                // The size is set only on creation; later screen changes resize it in
                // resetPositionAndSize.
                mFadeInCover.setSize(mContext.mDeviceInfo._safeWidth,
                        mContext.mDeviceInfo._safeHeight);
            }
            mFadeInCover.setAlphaBlendOne((byte) ((1.0f - rate) * 255));
        }
    }

    @Override
    public void checkWhenUpdateEnd() {
        super.checkWhenUpdateEnd();
        // A pending metadata request is sent now only if this canvas is active; otherwise it is
        // reserved for when the covering scene closes.
        if (mMetadataRequest.needsRequestWithReset()) {
            final CyApplicationViewController viewController = this._appViewController;
            if (viewController.isActiveSceneCanvas(this)) {
                requestCustomMetadata();
            } else {
                mMetadataRequest.reserveRequestForClose();
            }
        }
    }

    @Override
    public boolean onEvent(int type, Object object) {
        switch (type) {
            case CyUIConfig.CyEventMoreListClose:
                onRefreshScreen();
                break;

            // Analytics and the status ID are handled only for the active canvas. The covered flag
            // then tracks whether another canvas is active, and becoming covered clears the
            // action-search map.
            case CyUIConfig.CyEventOpeningEnd:
                if (_appViewController.isActiveSceneCanvas(this)) {
                    this.sendAnalyticsOnEndOpening();
                    this._appViewInteractor.setStatusID(null);
                }
                boolean coverMoreList = !_appViewController.isActiveSceneCanvas(this);
                if (this.mIsCoveredMoreList != coverMoreList) {
                    this.mIsCoveredMoreList = coverMoreList;
                    if (coverMoreList) {
                        _appViewInteractor.getSceneIndexState().resetActionSearchStatusMap();
                    }
                }
                break;
            case CyUIConfig.CyEventStackedCanvasWhenUpdateStart:
                checkActionSearchIfNeeds();
                break;

            // Any in-flight genre list load is abandoned before the more list changes.
            case CyUIConfig.CyEventMoreListBeforeChange:
                this.mMoreListRequest.cancel();
                break;
            case CyUIConfig.CyEventNativeSearchSetActionMap:
                this.mNeedsActionSearchFix = true;
                // Requests a draw so that frames keep running until checkActionSearchIfNeeds
                // consumes the flag.
                _appViewController.setNeedsDraw();
                break;
        }
        // Every event is also passed to the base class, whose result is returned.
        return super.onEvent(type, object);
    }

    private void checkActionSearchIfNeeds() {
        // The flag is kept while opening, so the map is applied on a later frame or on the stacked
        // update-start event.
        if (!this.mNeedsActionSearchFix || _appViewController.isOpening()) {
            return;
        }
        this.mNeedsActionSearchFix = false;
        CySearchMetadataParameter searchMetadataParameter =
                _appViewInteractor.getSearchMetadataParameter();
        CySceneIndexState sceneIndexState = _appViewInteractor.getSceneIndexState();
        Map<String, Object> map = sceneIndexState.getActionSearchStatusMap();
        if (map == null) {
            return;
        }

        String parentGenreID = CyCollections.getStringFrom(
                map, "parentGenreId", null);
        // A parent genre ID selects genre mode; otherwise the map is offered to the parameter as a
        // keyword action search.
        if (!CyString.isNullOrEmpty(parentGenreID)) {
            String childGenreID = CyCollections.getStringFrom(
                    map, "childGenreId", null);
            boolean needsSetGenreRequest = true;
            final CySceneCanvas currentSceneCanvas = _appViewController.getSceneCanvas();
            // If a more list showing the same parent genre is current, it is only re-sorted to the
            // child genre and no new request is set. A more list for another genre has its drawing
            // cancelled and a new request is set.
            if (currentSceneCanvas != null && currentSceneCanvas.isMoreList()) {
                needsSetGenreRequest = false;
                CyTag tag = currentSceneCanvas.getTag();
                if (tag != null && CyString.equalsString(tag.getID(), parentGenreID)) {
                    currentSceneCanvas.event(CyUIConfig.CyEventGenreSortForListCanvasFromID,
                            childGenreID);
                } else {
                    needsSetGenreRequest = true;
                }
                if (needsSetGenreRequest) {
                    this._appViewInteractor.cancelListDraw();
                }
            }
            if (needsSetGenreRequest) {
                // The genre name is looked up from the parent ID through MetadataManager.
                searchMetadataParameter.setGenreRequest(
                        childGenreID, parentGenreID,
                        MetadataManager.getInstance().getParentGenreName(parentGenreID));
            }

            mNativeSearchView.requestShowGenreSelector();
            _appViewController.closeKeyboard();
        } else if (searchMetadataParameter.setActionSearchMapIfNeeds(map)) {
            mNativeSearchView.requestShowResult(searchMetadataParameter.getKeyword());
            sceneIndexState.resetActionSearchStatusMap();

            final CySceneCanvas currentSceneCanvas = _appViewController.getSceneCanvas();
            if (currentSceneCanvas != null && currentSceneCanvas.isMoreList()) {
                this._appViewInteractor.cancelListDraw();
            }

            _appViewController.closeKeyboard();
            mNativeSearchPresenter.setPreviousKeyword(searchMetadataParameter.getKeyword());
        }
    }

    @Override
    public void updateComp(CyNotification notification) {
        super.updateComp(notification);
        CySceneIndexState sceneIndexState = this._appViewInteractor.getSceneIndexState();
        // Only hide notifications when the scene index state reports app type 1 refresh the list
        // column and queue a genre list request.
        if (notification.isHide() && sceneIndexState.getAppType() == 1) {
            if (_columnNode != null && _columnNode instanceof CyListColumnNode) {
                ((CyListColumnNode)_columnNode).refreshWhenHideChange();
            }
            this.mNeedsRequestGenreList = true;
        }
    }

    @Override
    public float getHeaderHeight() {
        // The header bottom is the view's Y plus its header height; for example, Y 20 and header
        // 44 give 64.
        return mNativeSearchView.getNodeY() + mNativeSearchView.getHeaderHeight();
    }

    @Override
    public void onFinal() {
        // The presenter is finalised while the view reference is still set; the base class is
        // finalised last.
        mNativeSearchPresenter.onFinal();
        mNativeSearchView = null;
        this.mMoreListTarget.onFinal();
        this.mMoreListRequest.onFinal();
        if (!this.mIsCoveredMoreList) {
            this._appViewInteractor.getSearchMetadataParameter().resetGenreRequest();
        }
        super.onFinal();
    }

    private void resetPositionAndSize() {
        // Storing the rate here is what lets updateFrame detect the next change.
        mHeaderVisibleRate = _appViewController.getViewAnimation().getArrivalHeaderRate();
        mNativeSearchView.resetPositionAndSize();
        if (mFadeInCover != null) {
            float width = mContext.mDeviceInfo._safeWidth;
            float height = mContext.mDeviceInfo._safeHeight;
            mFadeInCover.setSize(width, height);
        }
    }

    /**
     * The node set here is the one updateComp refreshes on hide notifications.
     */
    public void setColumnNode(CyListColumnNode node) {
        this._columnNode = node;
    }

    @Override
    public boolean isHeaderEnableFromOpenKeyboard() {
        // The header stays enabled with the keyboard open only while the genre list is showing.
        return mNativeSearchView.isShowingGenreList();
    }

    @Override
    public boolean isSkipCapture() {
        // This canvas always reports that capture is skipped.
        return true;
    }
}
