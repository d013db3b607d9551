/*
 * Lays out a vertically scrolling column of image thumbnails for one scene canvas. It groups
 * contents into rows of one or two thumbnails and positions them from the scroll offset.
 * setContents builds the thumbnails and row groups, and setPanelY turns the current scroll Y into
 * per-row positions, the visible draw list and a wider request range. onUpdateFrame then advances
 * scrolling, requests textures and text for that range, polls pending loads, trims active
 * thumbnails above a count limit and animates touch colors. Touches update a shared touching
 * status that, after release, opens a content menu or raises a timeline request event. The scroll
 * position is kept as a thumbnail index plus a fraction of its row's height, written back to the
 * scene index state and restored through loadPosition.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ImageList;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.parts.CyImageListStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.parts.CyImageListThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.parts.CyImageListThumbnailGroup;
import com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.parts.CyImageListThumbnailGroup1;
import com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.parts.CyImageListThumbnailGroup2;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneColumnProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListColumnScroll;
import com.ixvano.dmagazine.cyclone.UI.Scene.Parts.CySceneAnalyticsProtocol;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnailTouchingStatus;
import com.ixvano.dmagazine.cyclone.application.ui.list.implement.CyListThumbnailTouchViewTypeCalculator;
import com.ixvano.dmagazine.cyclone.application.ui.list.implement.CyListThumbnailType;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinishedWith2;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.common.util.CyIndexWithFloat;

import java.util.ArrayList;
import java.util.List;

public class CyImageListColumnNode extends CyPositioningNode implements CySceneColumnProtocol {

    /**
     * Index of the thumbnail held at highlight value 1 while a timeline request is pending, or -1
     * for none; animateThumbnailColor clears it once mNeedsTimeLineCancel has dropped.
     */
    private int mSkipIndexChangeColorFromTimeLine;
    /**
     * Records which thumbnail, and which part of it, is being touched, plus the wait before a view
     * is opened; almost every touch, layout or event path resets it.
     */
    private final CyThumbnailTouchingStatus<CyImageListThumbnail, CySceneStatus> mThumbnailTouchingStatus;
    /**
     * Set by fixWhenSetThumbnail when a newly applied texture may change row heights;
     * refreshPositionIfNeeds then rebuilds the scroll limit and restores the saved position at the
     * end of the frame.
     */
    private boolean mNeedsRefreshPosition;
    /**
     * A single holder rewritten by createSavePositionStatus on every setPanelY, so loadPosition()
     * always restores the last laid-out position.
     */
    private CyIndexWithFloat mSavePosition;
    /**
     * Becomes true after a timeline request event; the next long drag, touch down, content change
     * or scroll analytics send raises the cancel event and clears it.
     */
    private boolean mNeedsTimeLineCancel;
    /**
     * All thumbnails in content order; setContents replaces the list rather than editing it, so
     * other lists hold only members of the current one.
     */
    private List<CyImageListThumbnail> _panelList;
    /**
     * Row groups in display order; each covers getLineUp() consecutive thumbnails of _panelList,
     * and summing their heights gives the scroll limit and positions.
     */
    private List<CyImageListThumbnailGroup> mThumbnailGroupList;

    /**
     * Thumbnails on screen, rebuilt by setPanelY in panel order; draw and the visibility checks
     * use only this list.
     */
    private final List<CyImageListThumbnail> _drawList;
    /**
     * Thumbnails whose thumbnail or text load state is 1; onUpdateFrame polls them and drops each
     * once both states reach 2.
     */
    private final List<CyThumbnail> _requestList;
    /**
     * The same list object as _listStatus.getAllActiveList(), so clearing or editing it here
     * changes what the list status sees.
     */
    private final List<CyThumbnail> _activeList;

    private final CyImageListStatus _listStatus;
    private final CyThumbnailLineStatus _lineStatus;
    private final CySceneCanvas _listCanvas;
    private final CyApplicationViewInteractor _appViewInteractor;
    private final CyApplicationViewController _appViewController;

    private final CyListColumnScroll _scroll;

    /**
     * Set by setContents so that the next frame cancels requests for thumbnails reporting
     * needsCancelRequest.
     */
    private boolean _needsReleaseCancelRequest;
    /**
     * While true, animateThumbnailColor steps every thumbnail's color each frame; it turns false
     * once no thumbnail is still animating and nothing is touched.
     */
    private boolean _needsAnimationColor;
    /**
     * Set after the over-limit trim has had to cancel inside the visible range;
     * requestThumbnailWhenUpdate then re-requests only active thumbnails until setPanelY clears
     * it.
     */
    private boolean _isSkipRequest;

    private ArrayList<CyContent> _contents;

    /**
     * Inclusive _panelList index range to request, rebuilt by setPanelY; -1 in both means there is
     * no range.
     */
    private int _requestUpperIndex;
    private int _requestBottomIndex;

    /**
     * Time stamp of the last frame with scroll movement; isInTimeToBlockRequestThumbnail holds
     * requests back until a wait time has passed since it.
     */
    private long _dragCancelTime = 0;
    private CyTag _requestTag;

    public CyImageListColumnNode(CyNodeContext context, CyApplicationViewController viewController, CyApplicationViewInteractor appViewInteractor, CySceneCanvas listCanvas, CyMetadataHolder metadataHolder, CyTag tag, ArrayList<CyContent> contents) {
        super(context);

        // Read once here to restore the saved start index and position rate for this scene index.
        CySceneIndexState stateHolder = appViewInteractor._sceneIndexState;

        _appViewController = viewController;
        _appViewInteractor = appViewInteractor;
        _listCanvas = listCanvas;

        mThumbnailTouchingStatus = new CyThumbnailTouchingStatus<>(false, new CyListThumbnailTouchViewTypeCalculator());

        // An explicit tag wins; otherwise the holder's selected tag, and failing that its first
        // tag.
        if (tag != null) {
            _requestTag = tag;
        } else {
            _requestTag = metadataHolder.getSelectedTag();
            if (_requestTag == null) {
                _requestTag = metadataHolder.getTag(0);
            }
        }

        mSavePosition = new CyIndexWithFloat();
        mNeedsRefreshPosition = false;
        mNeedsTimeLineCancel = false;

        mSkipIndexChangeColorFromTimeLine = -1;

        _panelList = new ArrayList<>();
        mThumbnailGroupList = new ArrayList<>();

        _drawList = new ArrayList<>();

        CySceneIndexValue indexValue = listCanvas.getSceneIndexValue();
        int sceneIndex = listCanvas.getSceneIndex();

        // The line status wraps the list status and setSizeData reads it, so the list status must
        // exist first.
        _listStatus = new CyImageListStatus(mContext, appViewInteractor, indexValue);
        _needsReleaseCancelRequest = false;
        _lineStatus = new CyThumbnailLineStatus(_listStatus);
        _scroll = new CyListColumnScroll(viewController, appViewInteractor, mContext, true, false);

        _contents = null;
        mThumbnailTouchingStatus.reset();

        _requestUpperIndex = -1;
        _requestBottomIndex = -1;
        // Backdated by viewController's conversion of 2.0 seconds, so the first frames are not
        // held back whenever the request wait time is shorter than that.
        _dragCancelTime = System.nanoTime() - viewController.convertFromSecondToAbsolute(2.0);

        _requestList = new ArrayList<>();
        _activeList = _listStatus.getAllActiveList();

        _needsAnimationColor = false;
        _isSkipRequest = false;

        // Sizes must be set before refreshTag and setContents, because both lay thumbnails out
        // from the list status.
        setSizeData();

        // With the panel list still empty, refreshTag only clears state, marks a tag change on the
        // scroll and stores the selected ID.
        refreshTag();
        setContents(contents);

        // The saved Y position is not restored for a custom-manager base list, or for a stacked
        // more-list whose base canvas reports isSimpleBuyed.
        boolean setYPosition = true;
        if (listCanvas.isCustomManagerBaseList()) {
            setYPosition = false;
        } else {
            if (listCanvas.isMoreList()) {
                CySceneCanvas baseCanvas = listCanvas.getStackedCanvas();
                if (baseCanvas != null) {
                    setYPosition = !baseCanvas.isSimpleBuyed();
                }
            }
        }

        if (setYPosition) {
            // Inverts the rate stored by savePosition (rate = fraction * 2 - 2): a stored -0.5
            // becomes (-0.5 + 2) / 2 = 0.75. lengthFix clamps the result to the scroll range.
            loadPosition(
                    stateHolder.getStartPanelIndex(sceneIndex),
                    (stateHolder.getPositionRate(sceneIndex) + 2.0f) / 2.0f,
                    true);
        }

        setPanelY();
        // A rate of 1.0 sets every panel and its text to alpha 0xFF.
        fadeAnimation(1.0f);

        // During the opening animation the status ID and display analytics are left to the
        // CyEventOpeningEnd handler.
        if (!viewController.isOpening()) {
            appViewInteractor.setStatusID(_requestTag);
            listCanvas.getSceneAnalytics().sendDisplay(_requestTag);
        }
    }

    /**
     * Restores from mSavePosition without clamping; used after heights or screen size change.
     */
    private void loadPosition() {
        loadPosition(mSavePosition._index, mSavePosition._floatNumber, false);
    }

    /**
     * Converts an index and rate into a scroll Y. Each group with getEndIndex() <= index adds its
     * full height off the top, and the first other group adds height * (1 - rate). With two 300 px
     * groups, the index in the second and a rate of 0.25, Y = -300 - 225 = -525.
     */
    private void loadPosition(int index, float positionRate, boolean lengthFix) {
        if (lengthFix) {
            if (index != -1) {
                if (positionRate < 0.0f) {
                    positionRate = 0.0f;
                } else if (positionRate > 1.0f) {
                    positionRate = 1.0f;
                }
            } else {
                // With lengthFix, index -1 forces a rate of 1.0, so the matching group contributes
                // no offset.
                positionRate = 1.0f;
            }
        }

        float newPosition = 0.0f;
        boolean found = false;

        int count = mThumbnailGroupList.size();
        for (int i = 0; i < count; i++) {
            CyImageListThumbnailGroup group = mThumbnailGroupList.get(i);
            float height = group.calcHeightWithOffset(_listStatus._thmYOffset, _listStatus);

            if (group.getEndIndex() <= index) {
                newPosition -= height;
            } else {
                if (positionRate < 0.0f) {
                    positionRate = 0.0f;
                } else if (positionRate > 1.0f) {
                    positionRate = 1.0f;
                }
                newPosition -= height * (1.0f - positionRate);
                found = true;
                break;
            }
        }
        // no group holds the index: go back to the top
        if (!found) {
            // Any index past the last group, including on an empty list, resets the position to 0
            // rather than keeping the partial sum.
            newPosition = 0.0f;
        }

        if (lengthFix) {
            // The scroll runs from 0 (top) down to _scrollLimit, so a clamped value always stays
            // inside that range.
            if (newPosition > 0.0f) {
                newPosition = 0.0f;
            } else if (newPosition < _scroll._scrollLimit) {
                newPosition = _scroll._scrollLimit;
            }
        }

        _scroll.setY(newPosition);
    }

    private void setSizeData() {
        _listStatus.onRefreshScreen(_listCanvas);
        _lineStatus.setHeightRate(1.0f);

        // Centers the draw area in the safe width, for example (1080 - 1000) * 0.5 = 40, and
        // places the node below the header plus the list's start Y.
        this.setNodePosition((mContext.mDeviceInfo._safeWidth - _listStatus.mDrawAreaWidth) * 0.5f,
                _listCanvas.getHeaderHeight() + _listStatus._startY);
    }

    @Override
    public void unloadAll() {
        // Cancels requests only for thumbnails that are drawn or active; those in load state 2
        // also get their rect reset. The active list is cleared afterwards, while the draw list
        // stays.
        CyTextureLoaderForApplication loader = mContext.mTextureLoader;

        int _panelListCount = _panelList.size();
        for (int i = 0; i < _panelListCount; i++) {
            CyThumbnail panel = _panelList.get(i);
            if (!_drawList.contains(panel) && !_activeList.contains(panel)) {
                continue;
            }
            if (panel.getThumbnailLoad() == 2) {
                panel.cancelRequest(loader, _listStatus);
                panel.setRect(_lineStatus);
            } else
                panel.cancelRequest(loader, _listStatus);
        }
        _activeList.clear();
    }

    @Override
    public void refreshActive() {
        _activeList.clear();
    }

    @Override
    public ArrayList<CyThumbnail> getContentStatusList(byte option) {
        // Only option 11 gives results: the active thumbnails whose content has book type 0. Any
        // other option returns an empty list.
        ArrayList<CyThumbnail> newlist = new ArrayList<>();
        int _drawListCount = _activeList.size();
        for (int i = 0; i < _drawListCount; i++) {
            CyContent content = _activeList.get(i).getContent();
            if (option == 11) {
                if (content.getBookType() == 0)
                    newlist.add(_activeList.get(i));
            }
        }
        return newlist;
    }

    @Override
    public ArrayList<CyContent> getRequestRightUpList(byte rightUpType) {
        // Filters the active thumbnails' contents by right-up type, in active-list order.
        ArrayList<CyContent> newlist = new ArrayList<>();
        int _drawListCount = _activeList.size();
        for (int i = 0; i < _drawListCount; i++) {
            CyContent content = _activeList.get(i).getContent();
            if (content.getRightUpType() == rightUpType)
                newlist.add(content);
        }
        return newlist;
    }

    @Override
    public ArrayList<CyContent> getActiveList() {
        ArrayList<CyContent> newlist = new ArrayList<>();
        int _drawListCount = _activeList.size();
        for (int i = 0; i < _drawListCount; i++) {
            newlist.add(_activeList.get(i).getContent());
        }
        return newlist;
    }

    @Override
    public ArrayList<CyContent> getAllContentsWithoutNewBook() {
        // Flattens series contents (isExSeries) into their members; a series with no member list
        // adds nothing. _contents is never null after construction, because setContents replaces
        // null with an empty list.
        ArrayList<CyContent> newlist = new ArrayList<>();
        int _contentsCount = _contents.size();
        for (int i = 0; i < _contentsCount; i++) {
            CyContent content = _contents.get(i);
            if (content.isExSeries()) {
                ArrayList<CyContent> seriesContents = content.getSeriesContents();
                if (seriesContents != null) {
                    int seriesContentsCount = seriesContents.size();
                    for (int j = 0; j < seriesContentsCount; j++) {
                        newlist.add(seriesContents.get(j));
                    }
                }
            } else {
                newlist.add(content);
            }
        }
        return newlist;
    }

    @Override
    public void setActiveLatest(ArrayList<CyContent> latest, ArrayList<CyContent> active) {
        // Only the first panel is checked: if it holds a new book that is in latest, that content
        // moves from latest to active.
        if (_panelList.size() > 0) {
            CyContent content = _panelList.get(0).getContent();
            if (content.isNewBook()) {
                if (!latest.contains(content))
                    return;
                latest.remove(content);
                active.add(content);
            }
        }
    }

    // right up icon
    @Override
    public void changeRightUpIcon() {
        // The touch is reset when the touched thumbnail gets a new right-up icon, but only if the
        // touch was on that icon, and at most once per call because the flag is cleared.
        boolean needsCheckDoubleTouchStop = (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON);

        int _activeListCount = _activeList.size();
        for (int i = 0; i < _activeListCount; i++) {
            CyThumbnail panel = _activeList.get(i);
            if (!panel.createRightUpSprite(_lineStatus))
                continue;

            panel.confirmRightUpSize(_lineStatus);
            panel.confirmRightUpPosition(_lineStatus);

            panel.setTextAlpha((byte) 0xFF);
            panel.fixWhenAfterRightUp(_lineStatus);

            if (needsCheckDoubleTouchStop) {
                if (mThumbnailTouchingStatus.isTouchingThumbnail(panel.getIndex())) {
                    mThumbnailTouchingStatus.reset();
                    needsCheckDoubleTouchStop = false;
                }
            }
        }
    }

    @Override
    public void changeThmIcon() {
        // Only thumbnails whose icon was actually created get new size, position and text
        // placement.
        int _activeListCount = _activeList.size();
        for (int i = 0; i < _activeListCount; i++) {
            CyThumbnail panel = _activeList.get(i);
            if (!panel.createThmIcon(_lineStatus, false))
                continue;
            panel.confirmStateSize(_lineStatus);
            panel.confirmStatePosition(_lineStatus);
            panel.setTextPosition(_lineStatus);
            panel.setTextAlpha((byte) 0xFF);
        }
    }

    @Override
    public void fadeAnimation(float rate) {
        _listStatus.setFadeRate(rate);
        // A float-to-byte cast: rate 1.0 gives 255, stored as 0xFF; rate 0.5 gives 127.
        byte alphaValue = (byte) (255 * rate);

        int _panelListCount = _panelList.size();
        for (int i = 0; i < _panelListCount; i++) {
            CyImageListThumbnail panel = _panelList.get(i);
            panel.setAlpha(alphaValue);
            panel.setTextAlpha(alphaValue);
        }
    }

    @Override
    public boolean onTouch(CyTouch touch) {
        // Pinches, horizontal canvas moves, the opening animation and shown dialogs are ignored;
        // every path returns false.
        if (touch._isPinch)
            return false;

        if (_listCanvas.isMoveX())
            return false;
        if (_appViewController.isOpening())
            return false;
        if (_listCanvas.getDialog().isShown())
            return false;

        // A new touch after an up clears any touching state left from the previous gesture.
        if (_scroll._beforeTouch == CyTouch.CYTOUCH_UP && touch._type != CyTouch.CYTOUCH_UP) {
            mThumbnailTouchingStatus.reset();
        }

        float x = touch.getX();
        float y = touch.getY();
        // Long-drag state is captured before the scroll sees the touch, so the timeline cancel
        // fires only when a drag turns long.
        boolean isStopYScroll = _scroll._dragLong;
        _scroll.touch(touch);

        if (mNeedsTimeLineCancel) {
            if (!isStopYScroll) {
                if (_scroll._dragLong) {
                    _listCanvas.event(CyUIConfig.CyEventCancelMoreListRequest, null);
                    mNeedsTimeLineCancel = false;
                }
            }
        }

        // While the header is hidden, the touchable area extends upward by the header height.
        float actualStartY = 0;
        if (_appViewController.getViewAnimation().shouldHeaderHide()) {
            actualStartY = -mContext.mLayoutStatus.getHeaderHeight();
        }

        boolean isTouchPage = touch.isTouchScissorX() && y >= actualStartY && y <= _listStatus._drawHeight;
        if (isTouchPage) {
            if (touch._type == CyTouch.CYTOUCH_DOWN) {
                _scroll.startDoubleTouch();

                // Thumbnails are hit-tested on touch down only when the scroll is stopped and not
                // rewinding; otherwise the touch down just cancels any pending timeline request.
                if (!_scroll._isRewind && _scroll.isScrollStop()) {
                    int touchViewType = mThumbnailTouchingStatus.calculateTouchViewTypeOnTouchDown(touch, x, y, _drawList, _lineStatus, 0.0f, true, 0.0f);
                    if (touchViewType != CySceneConfig.CY_TOUCHVIEWTYPE_NON) {
                        // The hit test can report a type while the thumbnail lookup still fails;
                        // the touch is then reset.
                        CyImageListThumbnail panel = mThumbnailTouchingStatus.getTouchingThumbnail(_panelList);
                        if (panel == null) {
                            mThumbnailTouchingStatus.reset();
                        } else {
                            switch (touchViewType) {
                                case CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER:
                                    panel.setColor(true);
                                    _needsAnimationColor = true;
                                    break;
                                case CySceneConfig.CY_TOUCHVIEWTYPE_CONTENTMENU:
                                    panel.selectIconColor(_listStatus);
                                    _needsAnimationColor = true;
                                    if (mNeedsTimeLineCancel) {
                                        _listCanvas.event(CyUIConfig.CyEventCancelMoreListRequest, null);
                                        mNeedsTimeLineCancel = false;
                                    }
                                    break;
                            }
                        }
                    }
                } else {
                    if (mNeedsTimeLineCancel) {
                        _listCanvas.event(CyUIConfig.CyEventCancelMoreListRequest, null);
                        mNeedsTimeLineCancel = false;
                    }
                }
            } else {
                // During a long drag touchViewType stays 0 and the hit test is skipped.
                int touchViewType = 0;
                if (!_scroll._dragLong) {
                    touchViewType = mThumbnailTouchingStatus.calculateTouchViewTypeOfTouchingThumbnail(touch, x, y, _panelList, _lineStatus, 0.0f, true, 0.0f);
                }
                if (touchViewType == CySceneConfig.CY_TOUCHVIEWTYPE_NON) {
                    mThumbnailTouchingStatus.reset();
                } else {
                    if (touch._type == CyTouch.CYTOUCH_UP) {
                        // If the double-touch window is still open, the open is postponed: the
                        // wait timer starts and the per-frame update later calls
                        // openViewWhenTouchUp.
                        if (!openViewWhenTouchUp(false))
                            mThumbnailTouchingStatus.startWaitToStartView(CySceneConfig.CY_WAITOPENVIEW_NANOSECOND);
                    }
                }
            }
        } else {
            mThumbnailTouchingStatus.reset();
        }

        // The second scroll call runs after hit testing and is told whether the touch fell inside
        // the page.
        _scroll.touch(touch, isTouchPage);

        // With no panels, or content that fits (limit >= 0), the header stays shown. Otherwise a
        // drag of 10 scaled px one way shows it and the other way hides it; at screen scale 3 that
        // is 30 px.
        if ((_panelList.size() <= 0) || (_scroll._scrollLimit >= 0.0f)) {
            _appViewController.getViewAnimation().setShouldHeaderHideIfNeeds(false);
        } else {
            float dragLength = _scroll.getDragLength();
            if (dragLength > 0) {
                float limitLength = mContext.mDeviceInfo._screenScale * 10.0f;
                if (dragLength >= limitLength) {
                    _appViewController.getViewAnimation().setShouldHeaderHideIfNeeds(false);
                }
            } else {
                float limitLength = -mContext.mDeviceInfo._screenScale * 10.0f;
                if (dragLength <= limitLength) {
                    _appViewController.getViewAnimation().setShouldHeaderHideIfNeeds(true);
                }
            }
        }
        return false;
    }

    @Override
    public boolean canDrawTutorial() {
        return false;
    }

    @Override
    public boolean isReadyForTutorial() {
        // canDrawTutorial always returns false, so this also always returns false.
        return canDrawTutorial() && !_scroll.isMove();
    }

    @Override
    public void onUpdateFrame() {
        // Order matters: scrolling and setPanelY run first so the request range is current, then
        // requests, cancellations, load polling, height refresh, color and finally position
        // repair.
        if (!_listCanvas.isMoveX()) {
            onUpdateFrameOfNoHorizontalMoveThumbnails();
        }
        if (!_appViewController.isOpening()) {
            // Screen and display analytics are sent on every frame outside the opening animation.
            _listCanvas.getSceneAnalytics().sendSceneScreen(_listCanvas.isSimpleBuyed());
            _listCanvas.getSceneAnalytics().sendDisplay(_requestTag);
        }

        requestThumbnailWhenUpdate(false);

        // Runs once after setContents, cancelling requests for any thumbnail that flags
        // needsCancelRequest.
        if (_needsReleaseCancelRequest) {
            _needsReleaseCancelRequest = false;
            CyTextureLoaderForApplication loader = mContext.mTextureLoader;
            int _panelListCount = _panelList.size();
            for (int i = 0; i < _panelListCount; i++) {
                CyImageListThumbnail panel = _panelList.get(i);
                if (panel.needsCancelRequest()) {
                    if (panel.getThumbnailLoad() == 2) {
                        panel.cancelRequest(loader, _listStatus);
                        panel.setRect(_lineStatus);
                    } else
                        panel.cancelRequest(loader, _listStatus);
                }
            }
        }

        if (_requestList.size() > 0) {
            // A scratch list from the list status collects finished thumbnails, so _requestList is
            // not changed while it is being iterated; it is cleared after use.
            ArrayList<CyThumbnail> removePanels = _listStatus.getLeftList();
            int _requestListCount = _requestList.size();
            for (int i = 0; i < _requestListCount; i++) {
                CyThumbnail panel = _requestList.get(i);
                if (panel.getTextLoad() == 1) {
                    if (panel.setText(_lineStatus)) {
                        _appViewController.setNeedsDraw();
                    }
                }
                if (panel.setThumbnail(_lineStatus)) {
                    _listCanvas.requestThumbnailLoaded(panel);
                    fixWhenSetThumbnail(panel);
                    _appViewController.setNeedsDraw();
                }
                // A thumbnail leaves the pending list only when both its text and thumbnail load
                // states have reached 2.
                if (panel.getTextLoad() == 2 && panel.getThumbnailLoad() == 2) {
                    removePanels.add(panel);
                }
            }
            int removePanelCount = removePanels.size();
            if (removePanelCount > 0) {
                for (int i = 0; i < removePanelCount; i++) {
                    _requestList.remove(removePanels.get(i));
                }
                removePanels.clear();
            }
        }

        int _thumbnailGroupListCount = mThumbnailGroupList.size();
        for (int groupIndex = 0; groupIndex < _thumbnailGroupListCount; groupIndex++) {
            CyImageListThumbnailGroup group = mThumbnailGroupList.get(groupIndex);
            // When a group's area height changed, the new height goes to every thumbnail in it;
            // otherwise only text positions marked as needing it are refreshed.
            boolean needsRefreshPanelHeight = group.needsRefreshAreaHeight();
            float addHeight = group.calcHeightWithOffset(0.0f, _listStatus);

            int lineUp = group.getLineUp();
            for (int line = 0; line < lineUp; line++) {
                CyImageListThumbnail panel = group.getThumbnail(line);
                if (needsRefreshPanelHeight) {
                    panel.refreshWithAreaHeight(_listStatus, addHeight);
                    panel.setTextPosition(_lineStatus);
                } else {
                    if (panel.getNeedsTextPosition()) {
                        panel.setTextPosition(_lineStatus);
                    }
                }
            }
        }

        // Position repair runs last, after new textures may have changed heights this frame.
        animateThumbnailColor();
        refreshPositionIfNeeds();
    }

    /**
     * The scroll limit is the draw height minus all group heights: 1500 - 2400 gives -900, and
     * content shorter than the screen gives a positive limit. The saved index and rate are then
     * reapplied so the same thumbnail stays in place.
     */
    private void refreshPositionIfNeeds() {
        if (mNeedsRefreshPosition) {
            int _thumbnailGroupListCount = mThumbnailGroupList.size();
            float scrollLimit = _listStatus._drawHeight;
            for (int i = 0; i < _thumbnailGroupListCount; i++) {
                CyImageListThumbnailGroup group = mThumbnailGroupList.get(i);
                float height = group.calcHeightWithOffset(_listStatus._thmYOffset, _listStatus);
                scrollLimit -= height;
            }

            _scroll.setScrollLimitSimple(scrollLimit);
            loadPosition();
            setPanelY();
            mNeedsRefreshPosition = false;
        }
    }

    private void onUpdateFrameOfNoHorizontalMoveThumbnails() {
        if (_appViewController.isOpening())
            return;

        // update() false means no movement; frames keep coming only while a finger is down. On
        // movement, the header is shown at the top (Y >= 0) or after a 100 scaled px flick one
        // way, and hidden after one the other way.
        if (!_scroll.update()) {
            if (_scroll._beforeTouch != CyTouch.CYTOUCH_UP) {
                _appViewController.setNeedsUpdateFrame();
            }
        } else {
            if ((_panelList.size() <= 0) || (_scroll._scrollLimit >= 0.0f)) {
                _appViewController.getViewAnimation().setShouldHeaderHideIfNeeds(false);
            } else {
                if ((_scroll.getPositionY() >= 0.0f) ||
                        (_scroll.isFlickFromLengthAbs(mContext.mDeviceInfo._screenScale * 100.0f))) {
                    _appViewController.getViewAnimation().setShouldHeaderHideIfNeeds(false);
                } else {
                    if (_scroll.isFlickFromLengthAbs(-mContext.mDeviceInfo._screenScale * 100.0f)) {
                        _appViewController.getViewAnimation().setShouldHeaderHideIfNeeds(true);
                    }
                }
            }

            setPanelY();
            sendAnalyticsOnScroll();
        }

        // Completes an open postponed on touch up once the double-touch window has closed.
        if (mThumbnailTouchingStatus.isTouching()) {
            if (mThumbnailTouchingStatus.isWaitingStartView()) {
                openViewWhenTouchUp(true);
            }
        }
    }

    private void animateThumbnailColor() {
        // Once the timeline cancel flag is cleared, the held index is dropped and colors are
        // animated back.
        if (mSkipIndexChangeColorFromTimeLine >= 0) {
            if (!mNeedsTimeLineCancel)  {
                mSkipIndexChangeColorFromTimeLine = -1;
                _needsAnimationColor = true;
            }
        }
        if (!_needsAnimationColor)
            return;

        _needsAnimationColor = false;
        int _panelListCount = _panelList.size();
        for (int i = 0; i < _panelListCount; i++) {
            CyImageListThumbnail panel = _panelList.get(i);

            // Target color code: 1 for the timeline-held thumbnail, the touch view type for the
            // touched one, and 0 for the rest.
            int calc = 0;
            if (panel._index == mSkipIndexChangeColorFromTimeLine) {
                calc = 1;
            } else if (mThumbnailTouchingStatus.isTouchingThumbnail(panel._index)) {
                calc = mThumbnailTouchingStatus.getTouchViewType();
            }

            boolean d = panel.animateColor(calc, _listStatus);
            if (d) {
                _needsAnimationColor = true;
            }
        }
        // Still animating asks for a redraw; when done it asks for one more update frame.
        if (_needsAnimationColor) {
            _appViewController.setNeedsDraw();
        } else {
            _appViewController.setNeedsUpdateFrame();
        }

        // A held touch keeps the animation running on the next frame.
        if (mThumbnailTouchingStatus.isTouching()) {
            _needsAnimationColor = true;
        }
    }

    void refreshTag() {
        // Releases every panel to the release booking queue; for scene index 14 or 9, each content
        // and tag is refreshed first. All lists, groups and touch state are then cleared.
        int _panelListCount = _panelList.size();
        CySceneIndexState stateHolder = _appViewInteractor.getSceneIndexState();
        int sceneIndex = _listCanvas.getSceneIndex();

        if (_panelListCount > 0) {
            if (sceneIndex == 14 || sceneIndex == 9) {
                for (int i = 0; i < _panelListCount; i++) {
                    CyImageListThumbnail panel = _panelList.get(i);
                    CyContent content = panel.getContent();
                    CyTag tag = content.getTag();
                    content.refreshSubIfNeeds();
                    if (tag != null) {
                        tag.refreshTagInfoIfNeeds();
                    }

                    mContext.mReleaseBookingQueue.setThumbnail(panel);
                }
            } else {
                for (int i = 0; i < _panelListCount; i++) {
                    mContext.mReleaseBookingQueue.setThumbnail(_panelList.get(i));
                }
            }
            _panelList.clear();
        }

        _requestList.clear();
        _activeList.clear();
        _drawList.clear();
        mThumbnailGroupList.clear();

        mThumbnailTouchingStatus.reset();

        _listStatus.onRefreshScreen(_listCanvas);
        _lineStatus.setHeightRate(1.0f);

        _scroll.setTagChange();

        boolean isMyMagazineOrSearch = (sceneIndex == 2 || sceneIndex == 7);
        _lineStatus.setStatus(isMyMagazineOrSearch, false);

        // The selected ID is stored unless the scene index is 4 or the canvas has a non-zero
        // custom list type.
        if (!(sceneIndex == 4 || (_listCanvas.getCustomListType()) != 0)) {
            // scene indexes that are multiples of 5 only keep the selected ID for index 0
            if (sceneIndex % 5 == 0) {
                if (sceneIndex != 0 * stateHolder.getAppType()) {
                    return;
                }
            }

            stateHolder.setSelectedID(_requestTag.getID(), sceneIndex);
        }
    }

    /**
     * Only replaces the tag; nothing is rebuilt until refreshTag or setContents runs.
     */
    public void setTag(CyTag tag) {
        _requestTag = tag;
    }

    public void setContents(ArrayList<CyContent> newContents) {
        if (newContents == null) newContents = new ArrayList<>();

        mThumbnailTouchingStatus.reset();

        _contents = newContents;

        // The old list is handed to createThumbnails so thumbnails can be reused, and
        // releaseUnusedThumbnail then releases the rest.
        List<CyImageListThumbnail> oldPanelList = _panelList;
        _panelList = new ArrayList<>();

        _requestList.clear();
        _activeList.clear();
        _drawList.clear();
        mThumbnailGroupList.clear();

        _isSkipRequest = false;
        _needsReleaseCancelRequest = true;

        CyListThumbnailType thumbnailType = _listStatus.getListThumbnailType();

        int newContentCount = newContents.size();
        if (newContentCount > 0) {
            _panelList = thumbnailType.createThumbnails(newContents, oldPanelList, _lineStatus,
                    (CyCallbackOnFinishedWith2<CyImageListThumbnail, CyContent>) (t, content) -> {
                    });

            int _panelListCount = _panelList.size();
            if (_panelListCount > 0) {
                // Rows are formed from column counts: 1 gives a single, 0 gives a pair unless it
                // is the last item, and any other value asks for a pair. Five contents all at 0
                // give rows [0,1], [2,3] and a lone [4] with lineUp 1. Counts [1,2,2,2] give [0],
                // [1,2] and a lone [3] with lineUp 2.
                for (int i = 0; i < _panelListCount; ) {
                    CyImageListThumbnail thumbnail1 = _panelList.get(i);
                    CyContent content1 = thumbnail1.getContent();
                    int columnCount = content1.getColumnCount();
                    if (columnCount == 0) {
                        if (_panelListCount - i == 1) {
                            columnCount = 1;
                        } else {
                            columnCount = 2;
                        }
                    }

                    CyImageListThumbnailGroup group;
                    if (columnCount == 1) {
                        group = new CyImageListThumbnailGroup1(thumbnail1);
                        thumbnail1.setLineUp(1);
                        i++;
                    } else {
                        if (_panelListCount - i != 1) {
                            CyImageListThumbnail thumbnail2 = _panelList.get(i + 1);
                            group = new CyImageListThumbnailGroup2(thumbnail1, thumbnail2);
                            thumbnail1.setLineUp(2);
                            thumbnail2.setLineUp(2);
                            i += 2;
                        } else {
                            // last item of a two-column row stands alone but keeps the two-column width
                            group = new CyImageListThumbnailGroup1(thumbnail1);
                            thumbnail1.setLineUp(2);
                            i++;
                        }
                    }
                    mThumbnailGroupList.add(group);
                }
            }
        }

        thumbnailType.releaseUnusedThumbnail(oldPanelList);

        int _thumbnailGroupListCount = mThumbnailGroupList.size();
        for (int groupIndex = 0; groupIndex < _thumbnailGroupListCount; groupIndex++) {
            CyImageListThumbnailGroup group = mThumbnailGroupList.get(groupIndex);
            int lineUp = group.getLineUp();
            for (int line = 0; line < lineUp; line++) {
                CyImageListThumbnail panel = group.getThumbnail(line);
                // Every thumbnail in a row gets its sprites, alpha and rect before the group
                // height is measured, and that one height is shared by all thumbnails in the row.
                panel.createRightUpSprite(_lineStatus);
                panel.createThmIcon(_lineStatus, false);

                panel.createCartSprite(_lineStatus);

                panel.setAlpha((byte) 0xFF);
                panel.setTextAlpha((byte) 0xFF);
                panel.setRect(_lineStatus);
            }

            float addHeight = group.calcHeightWithOffset(0.0f, _listStatus);
            for (int line = 0; line < lineUp; line++) {
                CyImageListThumbnail panel = group.getThumbnail(line);
                panel.refreshWithAreaHeight(_listStatus, addHeight);
                panel.setTextPosition(_lineStatus);

                // Thumbnails that already report a request go straight into the active list.
                if (panel.isRequest())
                    _activeList.add(panel);
            }
        }

        // An empty list has no request range and keeps the header shown.
        if (_panelList.size() == 0) {
            _requestUpperIndex = -1;
            _requestBottomIndex = -1;
            _appViewController.getViewAnimation().setShouldHeaderHideIfNeeds(false);
        }

        if (mNeedsTimeLineCancel) {
            _listCanvas.event(CyUIConfig.CyEventCancelMoreListRequest, null);
            mNeedsTimeLineCancel = false;
        }

        // X positions and the scroll limit must exist before setPanelY builds the draw list, the
        // request range and the Y positions.
        setThumbnailX();
        setAllThumbnailPosition();

        _scroll.touchesCancelled();

        setPanelY();
    }

    private void requestThumbnailWhenUpdate(boolean isAll) {
        // Outside a forced call (isAll), requests wait while scrolling or shortly after; this
        // early return also skips the over-limit trim.
        if (isInTimeToBlockRequestThumbnail()) {
            if (!isAll) {
                _appViewController.setNeedsUpdateFrame();
                return;
            }
        }
        int _panelListCount = _panelList.size();

        if (_requestUpperIndex >= 0) {
            boolean canDraw = !_scroll._isRewind;
            // While rewinding, nothing is requested unless a group lies in the window from -(1 +
            // height) down to twice the draw height plus the header; only the bottom index is
            // recomputed.
            if (_scroll._isRewind) {
                // while rewinding, recompute the bottom index from the visible groups
                float top = 1.0f;
                float bottom = _listStatus._drawHeight * 2.0f + mContext.mLayoutStatus.getHeaderHeight();
                double _areaPositionY = _scroll.getPositionY() + mContext.mLayoutStatus.getHeaderHeight();
                int firstID = -1;
                int lastID = -1;
                boolean find = false;
                int index = 0;
                int _thumbnailListCount = mThumbnailGroupList.size();
                for (int i = 0; i < _thumbnailListCount; i++) {
                    CyImageListThumbnailGroup group = mThumbnailGroupList.get(i);
                    float height = group.calcHeightWithOffset(_listStatus._thmYOffset, _listStatus);
                    float tempTop = -(top + height);
                    if (tempTop <= _areaPositionY && bottom >= _areaPositionY) {
                        find = true;
                        if (firstID == -1) {
                            firstID = index;
                        }
                        lastID = index + (group.getLineUp() - 1);
                    } else {
                        if (find)
                            break;
                    }
                    _areaPositionY += height;
                    index += group.getLineUp();
                }

                if (lastID != -1) {
                    canDraw = true;
                    if (lastID >= _panelListCount)
                        _requestBottomIndex = _panelListCount - 1;
                    else
                        _requestBottomIndex = lastID;
                }
            }

            // An upper index beyond the current panels is stale after contents shrank, so the
            // range is dropped.
            if (_requestUpperIndex >= _panelListCount) {
                _requestUpperIndex = -1;
                _requestBottomIndex = -1;
            } else {
                if (canDraw) {
                    // In skip mode only thumbnails already active and requesting are refreshed,
                    // not the whole range.
                    if (_isSkipRequest) {
                        int _activeListCount = _activeList.size();
                        for (int i = 0; i < _activeListCount; i++) {
                            CyThumbnail panel = _activeList.get(i);
                            if (panel.isRequest())
                                requestThumbnail(panel);
                        }
                    } else {
                        for (int i = _requestUpperIndex; i <= _requestBottomIndex; i++) {
                            requestThumbnail(_panelList.get(i));
                        }
                    }
                }
            }
        }
        removeThumbnailThatExceedLimit();
    }

    private boolean isInTimeToBlockRequestThumbnail() {
        // While the scroll moves, the time is re-stamped and requests are blocked. After it stops,
        // they stay blocked until CY_REQUESTCANCEL_WAITTIME_NANOSECOND has passed since the last
        // movement.
        if (_scroll.isStopYScroll()) {
            long now = System.nanoTime();
            return now - _dragCancelTime <= CySceneConfig.CY_REQUESTCANCEL_WAITTIME_NANOSECOND;
        } else {
            _dragCancelTime = System.nanoTime();
        }
        return true;
    }

    private void removeThumbnailThatExceedLimit() {
        int removeThumbnailListCount = _activeList.size();

        int deleteLimitCount;
        // 100 active thumbnails are allowed while this canvas is the active one, and 20 otherwise.
        if (_appViewController.isActiveSceneCanvas(_listCanvas))
            deleteLimitCount = 100;
        else
            deleteLimitCount = 20;

        int _panelListCount = _panelList.size();

        CyTextureLoaderForApplication loader = mContext.mTextureLoader;
        // Trims from the far ends of _panelList toward the request range, taking the end with more
        // panels outside it. With 200 panels and range 50..60, the right side (139 beyond) goes
        // before the left (50). Panels in load state 0 are skipped without counting.
        if (deleteLimitCount < removeThumbnailListCount && _requestUpperIndex >= 0) {
            int leftIndex = 0;
            int rightIndex = _panelListCount - 1;

            int calcUpID = _requestUpperIndex;
            int calcDownID = _requestBottomIndex;

            boolean needsToCheckList = false;
            while (deleteLimitCount < removeThumbnailListCount) {
                // Once both ends reach the range, it is narrowed once to the drawn thumbnails'
                // _index - 1 values; a second arrival, or a narrowing that changes nothing, ends
                // the loop.
                if (leftIndex >= calcUpID && rightIndex <= calcDownID) {
                    if (needsToCheckList) {
                        break;
                    }
                    // narrow the kept range to the drawn thumbnails once
                    needsToCheckList = true;
                    int _drawListCount = _drawList.size();
                    if (_drawListCount <= 0) {
                        calcUpID = 0;
                        calcDownID = 0;
                    } else {
                        calcUpID = _drawList.get(0)._index - 1;
                        calcDownID = _drawList.get(_drawListCount - 1)._index - 1;
                    }
                    if (calcUpID == _requestUpperIndex && calcDownID == _requestBottomIndex)
                        break;
                }

                if (calcUpID - leftIndex >= rightIndex - calcDownID) {
                    CyImageListThumbnail panel = _panelList.get(leftIndex);
                    if (panel.getThumbnailLoad() != 0) {
                        panel.cancelRequest(loader, _listStatus);
                        removeFromActive(panel);
                        removeThumbnailListCount--;
                    }
                    leftIndex++;
                } else {
                    CyImageListThumbnail panel = _panelList.get(rightIndex);
                    if (panel.getThumbnailLoad() != 0) {
                        panel.cancelRequest(loader, _listStatus);
                        removeFromActive(panel);
                        removeThumbnailListCount--;
                    }
                    rightIndex--;
                }
            }
        }

        // If still over the limit, skip mode starts: up to the limit's count of drawn thumbnails
        // are requested, and every other loaded thumbnail is cancelled. With an empty draw list
        // the range -1..-2 requests nothing and cancels all loaded thumbnails.
        if (deleteLimitCount < removeThumbnailListCount) {
            _isSkipRequest = true;

            int startIndex = 0;
            int endIndex = -2;
            int _drawListCount = _drawList.size();
            if (_drawListCount > 0) {
                startIndex = _drawList.get(0)._index - 1;
                endIndex = _drawList.get(_drawListCount - 1)._index - 1;
            } else {
                startIndex = -1;
                endIndex = -2;
            }
            // While rewinding, the end index is capped at the limit value.
            if (_scroll._isRewind) {
                if (deleteLimitCount < endIndex)
                    endIndex = deleteLimitCount;
            }

            int count = 0;
            int index = startIndex;
            while (index <= endIndex) {
                CyImageListThumbnail panel = _panelList.get(index);
                requestThumbnail(panel);
                count++;
                if (deleteLimitCount <= count)
                    break;

                index++;
            }

            int startIndex2 = startIndex;
            int endIndex2 = index > endIndex ? endIndex : index;
            for (int i = 0; i < _panelListCount; i++) {
                if (i >= startIndex2 && i <= endIndex2) {
                    continue;
                }
                CyImageListThumbnail panel = _panelList.get(i);
                if (panel.getThumbnailLoad() != 0) {
                    panel.cancelRequest(loader, _listStatus);
                    removeFromActive(panel);
                }
            }
        }
    }

    private void requestThumbnail(CyThumbnail panel) {
        // A fresh request also builds the right-up and state icons, and their text is repositioned
        // only if one of them was created.
        if (panel.needsRequestThumbnail()) {
            panel.requestThumbnail(_lineStatus);

            boolean needsRefreshIcon = false;
            if (panel.createRightUpSprite(_lineStatus)) {
                panel.confirmRightUpSize(_lineStatus);
                panel.confirmRightUpPosition(_lineStatus);
                needsRefreshIcon = true;
            }

            if (panel.createThmIcon(_lineStatus, false)) {
                panel.confirmStateSize(_lineStatus);
                panel.confirmStatePosition(_lineStatus);
                needsRefreshIcon = true;
            }

            if (needsRefreshIcon) {
                panel.setTextPosition(_lineStatus);
                panel.setTextAlpha((byte) 0xFF);
            }

            _appViewController.setNeedsDraw();
        }

        // A thumbnail already in load state 1 may be applied at once instead of waiting for the
        // next poll.
        if (panel.getThumbnailLoad() == 1) {
            if (panel.setThumbnail(_lineStatus)) {
                _listCanvas.requestThumbnailLoaded(panel);
                fixWhenSetThumbnail(panel);
                _appViewController.setNeedsDraw();
            }
        }
        // Text is requested on every call, telling the canvas whether the thumbnail is visible.
        // Anything still loading joins the pending list once, and every thumbnail passed in ends
        // up active.
        _listCanvas.requestThumbnailText(panel, _lineStatus, _drawList.contains(panel));
        if (panel.getThumbnailLoad() == 1 || panel.getTextLoad() == 1) {
            if (!_requestList.contains(panel)) {
                _requestList.add(panel);
            }
        }

        if (!_activeList.contains(panel))
            _activeList.add(panel);
    }

    public void removeFromActive(CyThumbnail panel) {
        // Drawn objects are removed only when the thumbnail is off screen; visible thumbnails keep
        // them.
        panel.setRect(_lineStatus);
        _requestList.remove(panel);
        _activeList.remove(panel);
        if (panel.needsRemoveObjectWithoutDrawList()) {
            if (!_drawList.contains(panel)) {
                panel.removeObjectWithoutDrawList(_appViewController, _listStatus);
            }
        }
    }

    @Override
    public void draw(CyGraphicSystem graphicSystem, CyCanvasViewPort p) {
        // The viewport is moved to each thumbnail and restored at the end, because the caller owns
        // p.
        float _saveX = p._x;
        float _saveY = p._y;

        float baseX = _nodeX + p._x;
        float baseY = p._y + _nodeY;

        int _drawListCount = _drawList.size();
        if (_drawListCount > 0) {
            float baseX2 = baseX + _listStatus.getAllFixX();

            // Two passes: all shadows are buffered and flushed with drawBuffer first, so no shadow
            // is drawn over a neighbouring thumbnail.
            graphicSystem.setViewPort(p);
            graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
            int panelCount = _drawListCount;
            for (int panelIndex = 0; panelIndex < panelCount; panelIndex++) {
                CyImageListThumbnail panel = _drawList.get(panelIndex);
                p._x = (float) panel._centerX + baseX2;
                p._y = (float) panel.getY() + baseY;
                graphicSystem.setDrawPosition(p);
                panel.addShadowBuffer(graphicSystem);
            }
            graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
            graphicSystem.drawBuffer();

            for (int panelIndex = 0; panelIndex < panelCount; panelIndex++) {
                CyImageListThumbnail panel = _drawList.get(panelIndex);
                p._x = (float) panel._centerX + baseX2;
                p._y = (float) panel.getY() + baseY;
                graphicSystem.setDrawPosition(p);
                panel.draw(graphicSystem);
            }
        }

        p._x = _saveX;
        p._y = _saveY;
        graphicSystem.setDrawPosition(p);
    }

    @Override
    public void onRefreshScreen() {
        // The scroll and sizes refresh first, then icons are rebuilt with forced refresh, rects
        // and row heights are recomputed, and finally the saved position is reapplied and clamped
        // by limitFix.
        _scroll.onRefreshScreen();
        setSizeData();
        setThumbnailX();

        mThumbnailTouchingStatus.reset();

        CyTextureLoaderForApplication loader = mContext.mTextureLoader;
        int _thumbnailListCount = mThumbnailGroupList.size();
        for (int groupIndex = 0; groupIndex < _thumbnailListCount; groupIndex++) {
            CyImageListThumbnailGroup group = mThumbnailGroupList.get(groupIndex);
            int lineUp = group.getLineUp();
            for (int line = 0; line < lineUp; line++) {
                CyImageListThumbnail panel = group.getThumbnail(line);

                boolean needsRefreshIcon = panel.createThmIcon(_lineStatus, true);
                panel.onRefreshScreenList(loader, _lineStatus);

                panel.requestText(_lineStatus, true);

                panel.setRect(_lineStatus);

                if (needsRefreshIcon) {
                    panel.setTextAlpha((byte) 0xFF);
                }
            }

            float addHeight = group.calcHeightWithOffset(0.0f, _listStatus);
            for (int line = 0; line < lineUp; line++) {
                CyImageListThumbnail panel = group.getThumbnail(line);
                panel.refreshWithAreaHeight(_listStatus, addHeight);
                panel.setTextPosition(_lineStatus);
            }
        }

        setAllThumbnailPosition();
        _scroll.touchesCancelled();
        loadPosition();
        _scroll.limitFix();
        setPanelY();
    }

    /**
     * Walks groups, adding each height to the negative scroll Y until it is non-negative. The
     * index is that group's getStartIndex() - 1, and the rate is the remainder over its height. At
     * Y -450 with 300 px groups: -150, then 150, giving 0.5. loadPosition reverses it as -300 -
     * 300 * (1 - 0.5) = -450 when the index lands in the second group.
     */
    private CyIndexWithFloat createSavePositionStatus(boolean needsNormalIndex) {
        float height = 0.0f;
        int savePosID = -1;
        float savePosition = 1.0f;
        if (_panelList.size() > 0) {
            double positionY = _scroll.getPositionY();
            int _thumbnailListCount = mThumbnailGroupList.size();
            savePosID = -1;
            boolean found = false;
            for (int i = 0; i < _thumbnailListCount; i++) {
                CyImageListThumbnailGroup group = mThumbnailGroupList.get(i);
                height = group.calcHeightWithOffset(_listStatus._thmYOffset, _listStatus);
                positionY += height;
                int _startIndex = group.getStartIndex();
                // Groups with start index 0 or less add their height but cannot become the saved
                // index.
                if (_startIndex <= 0) {
                    continue;
                }
                savePosID = _startIndex - 1;
                if (positionY >= 0.0f) {
                    found = true;
                    break;
                }
            }
            // Scrolled past every group: the index falls back to the last panel, and the rate is
            // forced to 1.0 when a normalized value is needed.
            if (!found) {
                if (savePosID == -1)
                    savePosID = _panelList.size() - 1;
                if (needsNormalIndex)
                    savePosition = 1.0f;
                else
                    savePosition = (float) (positionY / height);
            } else {
                savePosition = (float) (positionY / height);
                if (needsNormalIndex && savePosition > 1.0f)
                    savePosition = 1.0f;
            }
        }

        mSavePosition._index = savePosID;
        mSavePosition._floatNumber = savePosition;
        return mSavePosition;
    }

    private void setThumbnailX() {
        int _thumbnailListCount = mThumbnailGroupList.size();
        for (int groupIndex = 0; groupIndex < _thumbnailListCount; groupIndex++) {
            CyImageListThumbnailGroup group = mThumbnailGroupList.get(groupIndex);

            int lineUp = group.getLineUp();
            for (int line = 0; line < lineUp; line++) {
                CyImageListThumbnail thms = group.getThumbnail(line);
                // This reduces to width / lineUp * (line + 0.5): with a width of 1000, pairs are
                // centered at 250 and 750, and a single at 500. A lone thumbnail with lineUp 2
                // sits at 250.
                float panelCenterX = _listStatus.mDrawAreaWidth / thms.getLineUp() - _listStatus._thmXOffset;
                panelCenterX = panelCenterX * (line + 0.5f) + _listStatus._thmXOffset * (line + 0.5f);
                thms.setCenterX(panelCenterX);
            }
        }
    }

    private void setAllThumbnailPosition() {
        int _thumbnailListCount = mThumbnailGroupList.size();
        float scrollLimit = _listStatus._drawHeight;
        for (int i = 0; i < _thumbnailListCount; i++) {
            CyImageListThumbnailGroup group = mThumbnailGroupList.get(i);
            float height = group.calcHeightWithOffset(_listStatus._thmYOffset, _listStatus);
            scrollLimit -= height;
        }

        // The scroll limit is the draw height minus the sum of group heights, as in
        // refreshPositionIfNeeds, and the scroll is then marked as touched up.
        _scroll.setScrollLimitSimple(scrollLimit);
        _scroll.setBeforeTouchUp();
    }

    private void openView() {
        boolean isInLimit = true;

        CyImageListThumbnail panel = mThumbnailTouchingStatus.getTouchingThumbnail(_panelList);
        if (panel == null) {
            mThumbnailTouchingStatus.reset();
            return;
        }

        CyContent content = panel.getContent();
        // Blank contents, a null thumbnail or a controller refusing button touches only reset the
        // touch.
        if (content.isBlank()) {
            mThumbnailTouchingStatus.reset();
            return;
        }

        isInLimit = _appViewController.canButtonTouch();
        if (!isInLimit) {
            mThumbnailTouchingStatus.reset();
            return;
        }

        int viewCode = mThumbnailTouchingStatus.getTouchViewType();
        // View code 4 opens the content menu once the thumbnail's text is set. Code 1 raises the
        // timeline request, holds the thumbnail's color and arms the cancel flag.
        if (viewCode == 4) {
            if (panel.isSettedText()) {
                _appViewController.openContentMenu(panel, panel.getContent(), _requestTag, _listCanvas, _lineStatus);
            }
        } else if (viewCode == 1) {
            mNeedsTimeLineCancel = true;
            mSkipIndexChangeColorFromTimeLine = panel._index;
            _listCanvas.event(CyUIConfig.CyEventRequestRecommendTimeLine, content);
        }
        mThumbnailTouchingStatus.reset();
    }

    private boolean openViewWhenTouchUp(boolean inUpdate) {
        // While the double-touch window is open, it asks for another frame and returns false so
        // the caller waits.
        if (_scroll.canDoubleTouchTime()) {
            _appViewController.setNeedsUpdateFrame();
            return false;
        } else {
            openView();
            return true;
        }
    }

    private void fixWhenSetThumbnail(CyThumbnail panel) {
        panel.setRect(_lineStatus);
        // A texture arriving under a plain touch gets the pressed color at once. Any applied
        // texture flags a position refresh, because the row height may change.
        if (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_NON) {
            if (mThumbnailTouchingStatus.isTouchingThumbnail(panel.getIndex())) {
                panel.setColor(true);
                _needsAnimationColor = true;
            }
        }
        mNeedsRefreshPosition = true;
    }

    private void setPanelY() {
        float endPosition = mContext.mDeviceInfo._safeHeight;
        double posY = _scroll.getPositionY();
        // The running top starts at header height plus scroll Y. A group counts as visible while
        // its top lies between -(1 + height) and the safe height, and the loop stops at the first
        // group after the visible run.
        double tempTop = mContext.mLayoutStatus.getHeaderHeight() + posY;
        int displayStartId = -1;
        int displayEndId = -1;

        float top = 1.0f;
        boolean find = false;
        int _thumbnailListCount = mThumbnailGroupList.size();
        int index = 0;
        int angleItemLineUp = 0;
        for (int groupIndex = 0; groupIndex < _thumbnailListCount; groupIndex++) {
            CyImageListThumbnailGroup group = mThumbnailGroupList.get(groupIndex);
            float addHeight = group.calcHeightWithOffset(_listStatus._thmYOffset, _listStatus);
            if (-(top + addHeight) <= tempTop && endPosition >= tempTop) {
                find = true;
                if (displayStartId == -1) {
                    displayStartId = index;
                }
                displayEndId = index + (group.getLineUp() - 1);
                angleItemLineUp = group.getLineUp();
            } else {
                if (find)
                    break;
            }
            tempTop += addHeight;
            index += group.getLineUp();
        }
        if (displayEndId != -1) {
            int _panelListCount = _panelList.size();
            if (displayEndId >= _panelListCount)
                displayEndId = _panelListCount - 1;
        }

        _drawList.clear();

        int _panelListCount = _panelList.size();

        // Panels outside the visible range lose their drawn objects unless still active; visible
        // ones go into _drawList and create objects when needed.
        if (displayStartId >= 0) {
            for (int i = 0; i < displayStartId; i++) {
                CyImageListThumbnail panel = _panelList.get(i);
                if (panel.needsRemoveObjectWithoutDrawList()) {
                    if (!_activeList.contains(panel)) {
                        panel.removeObjectWithoutDrawList(_appViewController, _listStatus);
                    }
                }
            }
            for (int i = displayEndId + 1; i < _panelListCount; i++) {
                CyImageListThumbnail panel = _panelList.get(i);
                if (panel.needsRemoveObjectWithoutDrawList()) {
                    if (!_activeList.contains(panel)) {
                        panel.removeObjectWithoutDrawList(_appViewController, _listStatus);
                    }
                }
            }
            for (int i = displayStartId; i <= displayEndId; i++) {
                CyImageListThumbnail panel = _panelList.get(i);
                _drawList.add(panel);
                if (panel.needsCreateObjectInDrawList()) {
                    panel.createObjectInDrawList(_appViewController, _lineStatus, (byte) -1);
                }
            }
        }

        _isSkipRequest = false;
        _requestUpperIndex = -1;
        _requestBottomIndex = -1;
        if (_panelListCount > 0) {
            if (displayStartId >= 0) {
                // request range reaches five thumbnails beyond each side of the visible ones
                int upID = displayStartId - 5;
                _requestUpperIndex = upID;
                if (upID < 0) _requestUpperIndex = 0;

                int bottomID = displayEndId + 5;
                _requestBottomIndex = bottomID;
                if (bottomID >= _panelList.size()) _requestBottomIndex = _panelList.size() - 1;
            }
        }

        if (_requestBottomIndex != -1 && find) {
            _requestBottomIndex = _requestBottomIndex + angleItemLineUp - 1;
        }
        if (_requestBottomIndex >= _panelListCount) {
            _requestBottomIndex = _panelListCount - 1;
        }

        // Each thumbnail in a row shares the row's top Y, and Y advances by each group's height
        // with offset.
        for (int groupIndex = 0; groupIndex < _thumbnailListCount; groupIndex++) {
            CyImageListThumbnailGroup group = mThumbnailGroupList.get(groupIndex);

            int lineUp = group.getLineUp();
            for (int line = 0; line < lineUp; line++) {
                CyImageListThumbnail panel = group.getThumbnail(line);
                panel.setY(posY);
            }

            float addHeight = group.calcHeightWithOffset(_listStatus._thmYOffset, _listStatus);
            posY += addHeight;
        }

        _appViewController.setNeedsDraw();
        // Writes mSavePosition on every layout, unclamped, for loadPosition() to restore.
        createSavePositionStatus(false);
    }

    @Override
    public boolean onEvent(int subject, Object object) {
        // Only CyEventCheckWhenAlways returns true; every other event returns false.
        switch (subject) {
            case CyUIConfig.CyEventEndWebView:
                _scroll.resetMoveStatus();
                mThumbnailTouchingStatus.reset();
                break;
            case CyUIConfig.CyEventTouchesCancelled:
                _scroll.touchesCancelled();
                mThumbnailTouchingStatus.reset();
                break;
            case CyUIConfig.CyEventCheckWhenAlways:
                mThumbnailTouchingStatus.onUpdateFrameAlways(mContext);
                return true;
            case CyUIConfig.CyEventCreatedRefreshWhenSkipCapture:
                requestThumbnailWhenUpdate(true);
                refreshPositionIfNeeds();
                break;
            case CyUIConfig.CyEventMenuStartAction:
            case CyUIConfig.CyEventContentMenuStartAction:
                _scroll.resetMoveStatus();
                mThumbnailTouchingStatus.reset();
                for (CyImageListThumbnail panel : _panelList) {
                    panel.setColor(false);
                }
                break;
            case CyUIConfig.CyEventOpeningEnd:
                _appViewInteractor.setStatusID(_requestTag);
                // After opening, a canvas that is not active drops its loaded textures and repairs
                // its position.
                if (!_appViewController.isActiveSceneCanvas(_listCanvas)) {
                    unloadAll();
                    refreshPositionIfNeeds();
                }
                _listCanvas.getSceneAnalytics().sendDisplay(_requestTag);
                mNeedsTimeLineCancel = false;
                break;
            case CyUIConfig.CyEventCancelMoreListRequest:
                mNeedsTimeLineCancel = false;
                if (mSkipIndexChangeColorFromTimeLine >= 0) {
                    mSkipIndexChangeColorFromTimeLine = -1;
                    _needsAnimationColor = true;
                }
                _appViewController.setNeedsDraw();
                break;
            case CyUIConfig.CyEventBeforeCreateOtherViewPartsForBase:
                setPanelY();
                requestThumbnailWhenUpdate(true);
                break;
            case CyUIConfig.CyEventFinishPartsView:
                setPanelY();
                requestThumbnailWhenUpdate(true);
                _appViewController.setNeedsDraw();
                break;
            default:
                break;
        }
        return false;
    }

    public ArrayList<CyContent> getContents() {
        return _contents;
    }

    public CySceneCanvas getSceneCanvas() {
        return _listCanvas;
    }

    public boolean isCompleteCoverImage() {
        // Returns false if any visible thumbnail is still in load state 1; an empty draw list
        // returns true.
        int _drawListCount = _drawList.size();
        for (int i = 0; i < _drawListCount; i++) {
            CyImageListThumbnail panel = _drawList.get(i);
            if (panel.getThumbnailLoad() == 1) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isBlankColumn() {
        return _panelList.size() == 0;
    }

    @Override
    public boolean needsLatestInfoRequestFromDrawTag() {
        return false;
    }

    @Override
    public void setNeedsRefreshSideIcon() {

    }

    @Override
    public void setUpdateFromProductInfo() {

    }

    @Override
    public void refreshRowCanvas(List<CyTag> tags, ArrayList<ArrayList<CyContent>> list) {

    }

    @Override
    public void checkWhenItemMenuUpdateEnd() {

    }

    @Override
    public void setBeforeContentsForHolder(CyMetadataHolder holder) {

    }

    @Override
    public boolean shouldChangeContent() {
        return true;
    }

    @Override
    public void savePosition() {
        // Stored as fraction * 2 - 2, capped so the result is at most 0: a fraction of 1.0 gives
        // 0, and 0.5 gives -1.
        CyIndexWithFloat savePosition = createSavePositionStatus(true);
        float rate = savePosition._floatNumber * 2.0f - 2.0f;
        _appViewInteractor._sceneIndexState.savePosition(_listCanvas.getSceneIndex(), savePosition._index, rate);
    }

    @Override
    public boolean refreshRowCanvasSingle(CyTag tag, ArrayList<CyContent> bookList) {
        return true;
    }

    private void sendAnalyticsOnScroll() {
        CySceneAnalyticsProtocol sceneAnalytics = _listCanvas.getSceneAnalytics();
        boolean needsSend = false;

        // Checked when a timeline cancel is pending, or when analytics allow it and panels exist.
        // It sends when |Y| exceeds 105 scaled px or |drag| exceeds 33, so at scale 2 that is 210
        // or 66. Sending also cancels the timeline request.
        if (mNeedsTimeLineCancel
                || (sceneAnalytics.canSendScroll() && (_panelList.size() > 0))) {

            float screenScale = mContext.mDeviceInfo._screenScale;

            double positionY = _scroll.getPositionY();
            needsSend = ((positionY > 0) && (positionY > +105.0f * screenScale)
                    || (positionY < 0) && (positionY < -105.0f * screenScale));

            if (!needsSend) {
                double dragLength = _scroll.getDragLength();
                needsSend = ((dragLength > 0) && (dragLength > +33.0f * screenScale))
                        || ((dragLength < 0) && (dragLength < -33.0f * screenScale));
            }
        }
        if (needsSend) {
            sceneAnalytics.sendScroll(_requestTag);
            _listCanvas.event(CyUIConfig.CyEventCancelMoreListRequest, null);
            mNeedsTimeLineCancel = false;
        }
    }

    @Override
    public void onFinal() {
        // Panels go to the release booking queue before the lists are cleared and the list status
        // is released.
        if (!CyCollections.isNullOrEmpty(_panelList)) {
            for (CyImageListThumbnail panel: _panelList) {
                mContext.mReleaseBookingQueue.setThumbnail(panel);
            }
        }
        _panelList.clear();
        _requestList.clear();
        _activeList.clear();
        _drawList.clear();

        if (_listStatus != null)
            _listStatus.release();
    }
}
