/*
 * Lays out, scrolls, loads and draws a vertical list or grid of content thumbnails for one scene
 * canvas, and turns touches on them into actions. Contents arrive through setContents, or for
 * search scenes through the search metadata updater polled in onUpdateFrame, and become
 * _panelList. setPanelY turns the scroll Y into panel positions, the visible slice _drawList and a
 * wider request range, which requestThumbnailWhenUpdate loads into _activeList and _requestList
 * and trims above a cap. onTouch only marks the touched thumbnail and area in
 * mThumbnailTouchingStatus; the frame update or touch-up later acts on it through openView. The
 * scroll position is kept as a top index plus a fractional rate in mSavePosition and restored by
 * loadPosition after pinch, resize or reload.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List;

import android.content.DialogInterface;
import android.graphics.RectF;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Interactor.CyUseStateDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneColumnProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListColumnScroll;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnailPinch;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts.CyListBottomParts;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts.CyListColumnDummyLoadingSearch;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts.CyListColumnDummyPart;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts.CyListColumnDummyPartAppLogo;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts.CyListColumnDummyPartSearch;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts.CyListColumnDummyPartText;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts.CyListExtendFooterParts;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts.Magazine.CyListExtendEditFooter;
import com.ixvano.dmagazine.cyclone.UI.Scene.Parts.CySceneAnalyticsProtocol;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialFacade;
import com.ixvano.dmagazine.cyclone.application.list.CyListMode;
import com.ixvano.dmagazine.cyclone.application.list.CyListSelectableState;
import com.ixvano.dmagazine.cyclone.application.list.CyListSelectableStateFactory;
import com.ixvano.dmagazine.cyclone.application.list.implement.CyListModeOfManagement;
import com.ixvano.dmagazine.cyclone.application.list.implement.CyListModeOfNormal;
import com.ixvano.dmagazine.cyclone.application.scene.CyExtendRequestContentFunction;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneCanvasFunctionIconRequest;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.search.CySearchMetadataUpdater;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchMetadataParameter;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnailTouchingStatus;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyListColumnFavoriteSort;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyListColumnScrollBar;
import com.ixvano.dmagazine.cyclone.application.ui.list.implement.CyListThumbnailTouchViewTypeCalculator;
import com.ixvano.dmagazine.cyclone.application.ui.list.implement.CyListThumbnailType;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.common.util.CyFixedValuePair;
import com.ixvano.dmagazine.cyclone.common.util.CyIndexWithFloat;
import com.ixvano.dmagazine.cyclone.common.util.CyObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.history.ReadingHistoryManager;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ProcessResult;

public class CyListColumnNode extends CyPositioningNode implements CySceneColumnProtocol {
    private final CyApplicationViewController _appViewController;
    private final CyApplicationViewInteractor _appViewInteractor;
    private final CySceneCanvas _listCanvas;
    /**
     * Which thumbnail index and which area of it (viewer, right-up icon, cart, menu, edit, sub
     * button) the finger is on. onTouch writes it, onUpdateFrame and openView read it, and most
     * layout changes reset it so a stale press cannot open the wrong item.
     */
    private final CyThumbnailTouchingStatus<CyListThumbnail, CyListStatus> mThumbnailTouchingStatus;

    /**
     * Tag whose contents this column shows. Chosen in the constructor, swapped by
     * changeColumnLine, and read for analytics, the new-book lookup, the saved selected ID and the
     * content menu.
     */
    private CyTag _requestTag;
    /**
     * Raised whenever panels are rebuilt, a thumbnail becomes active or the visible slice moves;
     * onUpdateFrame consumes it once and rechecks the icon sprites of every drawn thumbnail.
     */
    private boolean mNeedsRefreshSideIcon;
    /**
     * Raised by setPanelY whenever a visible slice exists and cleared by
     * requestTagInfoOnScreenThumbnailIfNeeds, so tag info is asked for at most once per layout
     * pass.
     */
    private boolean _needsRequestTagInfo;
    /**
     * Set after a texture is attached or a text position is recomputed; onUpdateFrame clears it
     * and, for article lists without pinch, recomputes the scroll limit and re-anchors the list
     * because panel heights may have changed.
     */
    private boolean mNeedsRefreshPosition;
    /**
     * Single reused instance. _index is the first panel of the saved top row and _floatNumber is
     * (rowY + rowHeight) / rowHeight, so 1.0 means the row's top sits at the list top and 0.0
     * means the row has just scrolled out above.
     */
    private CyIndexWithFloat mSavePosition;
    /**
     * Every thumbnail shown, in display order, optionally with the new-book entry first.
     * setContents swaps in a fresh list rather than editing this one, so the old list can be
     * handed over for reuse and release.
     */
    private List<CyListThumbnail> _panelList;
    /**
     * Contiguous slice of _panelList currently on screen, rebuilt from scratch by every setPanelY
     * call.
     */
    private final List<CyListThumbnail> _drawList;
    /**
     * Thumbnails whose right-up (function) sprite must be rebuilt. Touch, edit and callback paths
     * add to it without duplicates; updateFunctionIcon drains and clears it each frame.
     */
    private final List<CyListThumbnail> mThumbnailListToUpdateFunctionIcon;
    private final CyThumbnailLineStatus _lineStatus;
    private final CyListStatus _listStatus;

    private final CyListThumbnailPinch _thumbnailPinch;
    /**
     * Top panel index frozen while a pinch happens with the content menu still open, so repeated
     * pinch steps keep the same row at the top; -1 means nothing is frozen.
     */
    private int mHalfModalPinchTopIndex;
    /**
     * Set by setContents; on the next frame every panel reporting needsCancelRequest has its load
     * cancelled, after the new panels have had a chance to reuse old ones.
     */
    private boolean _needsReleaseCancelRequest;

    private final CyListColumnScroll _scroll;
    private final CyPrimitive _underLine;
    /**
     * Optional parts. Each is created only for certain scene types and every use is guarded by a
     * null check or by isMoveScrollBar, which checks the scroll bar itself.
     */
    private CySearchMetadataUpdater mSearchMetadataCanNull;
    private CyListBottomParts mBottomAreaCanNull;
    private CyListExtendFooterParts mFooterPartsCanNull;
    private CyExtendRequestContentFunction<CyListThumbnail> mExtendRequestFunction;
    private final CyListColumnScrollBar mScrollBarCanNull;
    private final CyListMode mMode;
    private CyListColumnFavoriteSort mFavoriteSortCanNull;
    /**
     * Set from outside; consumed by the next setContents, which passes it to the favorite sort if
     * one exists.
     */
    private boolean mNeedsFavoriteSortWhenFinish;
    /**
     * Contents most recently given to setContents, before any new-book entry is prepended; a null
     * argument is stored as an empty list.
     */
    private ArrayList<CyContent> _contents;
    /**
     * Placeholder drawn instead of thumbnails when the panel list is empty; which kind depends on
     * the scene, see setContents.
     */
    private CyListColumnDummyPart mDummy;
    /**
     * Inclusive panel index range that should be loaded, computed in setPanelY as the visible
     * slice plus a margin; both are -1 when there is nothing to load.
     */
    private int _requestUpperIndex;
    private int _requestBottomIndex;
    /**
     * Time stamp of the last frame the list was still scrolling; requests stay blocked until the
     * configured wait has passed since it.
     */
    private long _dragCancelTime;
    /**
     * Deferred request to resync edit selection state with the contents; handled once at the start
     * of the next onUpdateFrame.
     */
    private boolean _needsEditSelectFix;
    /**
     * Thumbnails whose text or texture is still pending (load state 1); polled every frame and
     * removed once both states reach 2.
     */
    private final List<CyThumbnail> _requestList;
    /**
     * Thumbnails that hold, or have asked for, textures; its size is compared against the cap in
     * removeThumbnailThatExceedLimit.
     */
    private final List<CyThumbnail> _activeList;
    private boolean _needsAnimationColor;
    /**
     * When set, the next request pass re-requests only thumbnails already active instead of the
     * whole request range, which keeps the active count under the cap; setPanelY and setContents
     * clear it.
     */
    private boolean _isSkipRequest;

    public CyListColumnNode(final CyNodeContext node, final CyApplicationViewController appController, final CyApplicationViewInteractor appInteractor, final CySceneCanvas listCanvas,
                            final CyMetadataHolder holder, final CyTag paramTag, final ArrayList<CyContent> contents) {
        super(node);
        final CySceneIndexState sceneState = appInteractor._sceneIndexState;
        final CySceneCanvas canvas = listCanvas;
        _appViewController = appController;
        _appViewInteractor = appInteractor;
        _listCanvas = canvas;
        mThumbnailTouchingStatus = new CyThumbnailTouchingStatus<>(false, new CyListThumbnailTouchViewTypeCalculator());

        // An explicit tag wins; otherwise the holder's selected tag, and failing that the holder's
        // first tag.
        CyTag requestTag;
        if (paramTag == null) {
            requestTag = holder.getSelectedTag();
            if (requestTag == null) {
                requestTag = holder.getTag(0);
            }
        } else {
            requestTag = paramTag;
        }
        _requestTag = requestTag;

        mSavePosition = new CyIndexWithFloat();
        mNeedsRefreshPosition = false;
        _panelList = new ArrayList<>();
        _drawList = new ArrayList<>();
        mThumbnailListToUpdateFunctionIcon = new ArrayList<>();
        final CySceneIndexValue sceneKey = listCanvas.getSceneIndexValue();
        final int sceneIndex = canvas.getSceneIndex();
        _listStatus = new CyListStatus(mContext, appController, appInteractor, sceneKey, canvas, _requestTag);
        _needsReleaseCancelRequest = false;
        _listStatus.setMBDigitsFromContents(contents, canvas);

        _thumbnailPinch = new CyListThumbnailPinch(appController, mContext, _listStatus._isArticle);
        mHalfModalPinchTopIndex = -1;

        _lineStatus = new CyThumbnailLineStatus(_listStatus);
        _scroll = new CyListColumnScroll(appController, appInteractor, mContext, true, false);
        _underLine = new CyPrimitive();
        mSearchMetadataCanNull = null;
        mBottomAreaCanNull = null;
        mFooterPartsCanNull = null;
        mExtendRequestFunction = new CyExtendRequestContentFunction<>(appInteractor);
        // The edit footer exists only for the my-bookshelf scene when it is not the owned variant.
        if (sceneKey.isMyBookshelf() && !sceneKey.isMyBookshelfOwned()) {
            mFooterPartsCanNull = new CyListExtendEditFooter(appController, mContext, canvas);
        }

        // For a search list that is not a more-list, take over the updater from the canvas's
        // current column, which also detaches it there, so loaded results and position carry over;
        // a fresh updater is made only when none could be taken.
        if (sceneKey.isSearch()) {
            if (!listCanvas.isMoreList()) {
                final CySceneColumnProtocol col = canvas.getColumnNode();
                if (col != null && col instanceof CyListColumnNode) {
                    mSearchMetadataCanNull = ((CyListColumnNode) col).getSearchMetaUpdaterWithSetNull();
                }
                if (mSearchMetadataCanNull == null) {
                    mSearchMetadataCanNull = new CySearchMetadataUpdater(appInteractor);
                }
            }
        }
        // The scroll bar is fixed for the node's whole life: built only for simple-bought canvases
        // and null otherwise.
        if (canvas.isSimpleBuyed()) {
            mScrollBarCanNull = new CyListColumnScrollBar(appController, node, mThumbnailTouchingStatus, _listStatus, _scroll);
        } else {
            mScrollBarCanNull = null;
        }

        mFavoriteSortCanNull = null;
        mNeedsFavoriteSortWhenFinish = false;
        _contents = null;
        mThumbnailTouchingStatus.reset();
        if (appController.isEditModeShouldKeep()) {
            _listStatus.setIsEditMode(true);
        }
        mDummy = null;
        _requestUpperIndex = -1;
        _requestBottomIndex = -1;
        // Backdates the last-scroll time by the controller's conversion of 2.0 seconds, so a newly
        // built, stopped list does not look as if it had just finished scrolling when the request
        // wait is shorter than that.
        _dragCancelTime = System.nanoTime() - appController.convertFromSecondToAbsolute(2.0);
        _needsEditSelectFix = false;
        _requestList = new ArrayList<>();
        _activeList = _listStatus.getAllActiveList();
        _needsAnimationColor = false;
        _isSkipRequest = false;

        // The mode is chosen before any content is set because the edit events later call into it.
        mMode = createMode(appController, canvas, this, sceneIndex, appInteractor);

        // Order matters: setSizeData sets the node Y and draw height first, refreshTag may redo
        // the layout with that height, and setContents then builds panels and a scroll limit from
        // it.
        setSizeData();
        refreshTag();
        setContents(contents);

        // Custom manager lists always start at the top; a more-list restores position only when
        // the canvas stacked under it is not simple-bought.
        boolean needsPosition = !listCanvas.isCustomManagerBaseList();
        if (needsPosition) {
            if (listCanvas.isMoreList()) {
                final CySceneCanvas stack = listCanvas.getStackedCanvas();
                if (stack != null) {
                    needsPosition = !stack.isSimpleBuyed();
                }
            }
        }

        // The scene state keeps the rate as 2f - 2 (see savePosition), so (2 + rate) / 2 gives f
        // back. Example: start panel 6, line-up 3 gives row 2; stored -0.5 gives f 0.75; with a
        // row height of 200 the Y is 200 * (0.75 - 3) = -450.
        float pos = 0.0f;
        if (needsPosition) {
            int startIndex = sceneState.getStartPanelIndex(sceneIndex);
            int sceneLineUp = _listStatus._lineUp;
            startIndex /= sceneLineUp;
            float rate = sceneState.getPositionRate(sceneIndex);
            pos = (2.0f + rate) / 2.0f;
            pos = _listStatus._listPanelHeight * (pos - (startIndex + 1));
        }

        // Scroll Y is 0 at the top and negative further down, so the restored value is clamped
        // into [scroll limit, 0].
        if (pos > 0.0f) {
            pos = 0.0f;
        } else if (pos < _scroll._scrollLimit) {
            pos = _scroll._scrollLimit;
        }
        // setPanelY places the panels and fills the draw list and request range from the new Y.
        _scroll.setY(pos);
        setPanelY();

        fadeAnimation(1.0f);

        // The display event is sent here only for app type 1 and only when not opening; otherwise
        // the opening-end event sends it.
        if (!appController.isOpening() && appController.getAppType() == 1) {
            listCanvas.getSceneAnalytics().sendDisplay(_requestTag);
        }
    }

    private static CyListMode createMode(final CyApplicationViewController controller, final CySceneCanvas listCanvas, final CyListColumnNode column, final int sceneIndex,
                                         final CyApplicationViewInteractor appInteractor) {
        // A non-zero custom list type selects the management mode; both modes share the selectable
        // state the factory builds from the scene index.
        final CyUseStateDelegate state = appInteractor._useState;
        final boolean isManagement = listCanvas.getCustomListType() != 0;
        final CyListSelectableStateFactory factory = new CyListSelectableStateFactory();
        final CyListSelectableState selectableState = factory.create(sceneIndex, state, appInteractor);
        return isManagement
                ? new CyListModeOfManagement(controller, listCanvas, column, selectableState)
                : new CyListModeOfNormal(controller, listCanvas, column, selectableState);
    }

    private void setSizeData() {
        final CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        final CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
        final float screenWidth = deviceInfo._safeWidth;
        final float screenHeight = deviceInfo._safeHeight;
        // The node sits just under the canvas header, and _nodeY is then used to derive the list's
        // draw height.
        setNodeY(_listCanvas.getHeaderHeight());
        // Pinch and the bottom parts refresh first because the list status reads the pinch
        // line-up, and the draw height is the safe height minus footer and node Y.
        _thumbnailPinch.onRefreshScreen();
        if (mBottomAreaCanNull != null) {
            mBottomAreaCanNull.onRefreshScreen();
        }
        if (mFooterPartsCanNull != null) {
            mFooterPartsCanNull.onRefreshScreen();
        }
        _listStatus.onRefreshScreen(screenHeight - layoutStatus.getFooterHeight() - _nodeY,
                _thumbnailPinch._lineUp, _listCanvas);

        _lineStatus.setHeightRate(1.0f);
        // The separator is one screen-scale unit high, rounded up so it always covers at least a
        // whole pixel; a scale of 2.5 gives 3.
        _underLine.setSize(screenWidth, (float) Math.ceil(deviceInfo._screenScale));

        if (mScrollBarCanNull !=null) {
            mScrollBarCanNull.onRefreshScreen();
        }
    }

    /**
     * Cancels loads only for thumbnails that are drawn or active, so untouched panels are skipped;
     * fully loaded ones (state 2) also get their rect reset, then the active list is emptied.
     */
    @Override
    public void unloadAll() {
        final CyTextureLoaderForApplication loader = mContext.mTextureLoader;
        for (int i = 0, size = _panelList.size(); i < size; i++) {
            final CyListThumbnail ss = _panelList.get(i);
            if (!_drawList.contains(ss) && !_activeList.contains(ss)) {
                continue;
            }
            if (ss.getThumbnailLoad() == 2) {
                ss.cancelRequest(loader, _listStatus);
                ss.setRect(_lineStatus);
            } else {
                ss.cancelRequest(loader, _listStatus);
            }
        }
        _activeList.clear();
    }

    /**
     * Forgets the active set without cancelling anything; the next request pass rebuilds it.
     */
    @Override
    public void refreshActive() {
        _activeList.clear();
    }

    /**
     * Arguments are ignored; the call only schedules an icon recheck for the next frame.
     */
    @Override
    public boolean refreshRowCanvasSingle(final CyTag tag, final ArrayList<CyContent> contents) {
        mNeedsRefreshSideIcon = true;
        return true;
    }

    @Override
    public void refreshRowCanvas(final List<CyTag> tags, final ArrayList<ArrayList<CyContent>> infoList) {
    }

    @Override
    public void setUpdateFromProductInfo() {
    }

    /**
     * Refuses a content change only while a thumbnail is held in edit mode and edit mode is not
     * meant to be kept; an empty list always allows it.
     */
    @Override
    public boolean shouldChangeContent() {
        if (_panelList.size() != 0) {
            if (mThumbnailTouchingStatus.isTouching() && _appViewController.isEditMode()) {
                return _appViewController.isEditModeShouldKeep();
            }
        }
        return true;
    }

    /**
     * Only type 11 yields anything: active thumbnails whose content has book type 0. Any other
     * type returns an empty list.
     */
    @Override
    public ArrayList<CyThumbnail> getContentStatusList(byte type) {
        final ArrayList<CyThumbnail> list = new ArrayList<CyThumbnail>();
        for (int i = 0, size = _activeList.size(); i < size; i++) {
            CyContent content = _activeList.get(i).getContent();
            if (type == 11) {
                if (content.getBookType() == 0) {
                    list.add(_activeList.get(i));
                }
            }
        }
        return list;
    }

    @Override
    public void setBeforeContentsForHolder(final CyMetadataHolder holder) {
    }

    /**
     * Collects active contents whose right-up type equals the given type, in active-list order.
     */
    @Override
    public ArrayList<CyContent> getRequestRightUpList(final byte type) {
        final ArrayList<CyContent> list = new ArrayList<CyContent>();
        for (int i = 0, size = _activeList.size(); i < size; i++) {
            final CyContent content = _activeList.get(i).getContent();
            if (content.getRightUpType() == type) {
                list.add(content);
            }
        }
        return list;
    }

    @Override
    public ArrayList<CyContent> getActiveList() {
        final ArrayList<CyContent> list = new ArrayList<CyContent>();
        for (int i = 0, size = _activeList.size(); i < size; i++) {
            list.add(_activeList.get(i).getContent());
        }
        return list;
    }


    /**
     * Flattens series entries into their volumes and keeps other contents as they are. It reads
     * _contents, which never holds the prepended new-book entry, and a series with null volumes
     * adds nothing.
     */
    @Override
    public ArrayList<CyContent> getAllContentsWithoutNewBook() {
        ArrayList<CyContent> list = new ArrayList<>();
        for (int i = 0, size = _contents.size(); i < size; i++) {
            final CyContent content = _contents.get(i);
            if (content.isExSeries()) {
                final ArrayList<CyContent> seriesContents = content.getSeriesContents();
                if (seriesContents != null) {
                    for (int j = 0, jSize = seriesContents.size(); j < jSize; j++) {
                        final CyContent sr = seriesContents.get(j);
                        list.add(sr);
                    }
                }
            } else {
                list.add(content);
            }
        }
        return list;
    }

    /**
     * Moves the first panel's content from the all list to the active list, but only when it is a
     * new book and still in the all list.
     */
    @Override
    public void setActiveLatest(ArrayList<CyContent> allList, ArrayList<CyContent> activeList) {
        if (_panelList.size() > 0) {
            final CyListThumbnail thumbnail = _panelList.get(0);
            final CyContent latest = thumbnail.getContent();
            if (latest.isNewBook()) {
                if (allList.contains(latest)) {
                    allList.remove(latest);
                    activeList.add(latest);
                }
            }
        }
    }

    @Override
    public void checkWhenItemMenuUpdateEnd() {
        updateFunctionIcon();
        setThmPositionIfNeeds();
    }

    /**
     * For each active thumbnail whose right-up sprite changed, redo its size, position and text
     * layout. If the finger was on such an icon, the touch is dropped once, because the area under
     * it moved.
     */
    @Override
    public void changeRightUpIcon() {
        mThumbnailListToUpdateFunctionIcon.clear();
        boolean isFunctionTouching = (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON);
        for (int i = 0, size = _activeList.size(); i < size; i++) {
            final CyThumbnail thumbnail = _activeList.get(i);
            if (thumbnail.createRightUpSprite(_lineStatus)) {
                thumbnail.confirmRightUpSize(_lineStatus);
                thumbnail.confirmRightUpPosition(_lineStatus);
                if (thumbnail.getNeedsTextPosition()) {
                    thumbnail.setTextPosition(_lineStatus);
                }
                thumbnail.setTextAlpha((byte) 0xff);

                thumbnail.fixWhenAfterRightUp(_lineStatus);
                if (isFunctionTouching) {
                    if (mThumbnailTouchingStatus.isTouchingThumbnail(thumbnail.getIndex())) {
                        mThumbnailTouchingStatus.reset();
                        isFunctionTouching = false;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds state icons of active thumbnails and re-lays their text only when createThmIcon
     * reports a change.
     */
    @Override
    public void changeThmIcon() {
        for (int i = 0, size = _activeList.size(); i < size; i++) {
            final CyThumbnail thumbnail = _activeList.get(i);
            if (thumbnail.createThmIcon(_lineStatus, false)) {
                thumbnail.confirmStateSize(_lineStatus);
                thumbnail.confirmStatePosition(_lineStatus);
                thumbnail.setTextPosition(_lineStatus);
                thumbnail.setTextAlpha((byte) 0xff);
            }
        }
    }

    @Override
    public void setNeedsRefreshSideIcon() {
        mNeedsRefreshSideIcon = true;
    }

    /**
     * The alpha is 255 * rate cast to a byte: 1.0 gives 255 (byte 0xff), 0.5 gives 127. Every
     * panel gets it, not only drawn ones, so panels scrolled into view later match.
     */
    @Override
    public void fadeAnimation(float rate) {
        _listStatus.setFadeRate(rate);
        byte alpha = (byte) (255 * rate);
        if (mDummy != null) {
            mDummy.fadeAnimation(rate);
        }
        if (mScrollBarCanNull != null) {
            mScrollBarCanNull.fadeAnimation(rate);
        }
        if (mBottomAreaCanNull != null) {
            mBottomAreaCanNull.fadeAnimation(rate);
        }
        if (mFooterPartsCanNull != null) {
            mFooterPartsCanNull.fadeAnimation(rate);
        }
        for (int i = 0, size = _panelList.size(); i < size; i++) {
            final CyListThumbnail ss1 = _panelList.get(i);
            ss1.setAlpha(alpha);
            ss1.setTextAlpha(alpha);
        }
    }

    /**
     * Returns false on every path, so the touch is never consumed here and other nodes still see
     * it.
     */
    @Override
    public boolean onTouch(final CyTouch touch) {
        // Pinch touches, horizontal moves, the opening animation and a shown dialog all bypass
        // list handling entirely.
        if (touch._isPinch || _listCanvas.isMoveX() || _appViewController.isOpening()
                || _listCanvas.getDialog().isShown()) {
            return false;
        }
        // A new gesture after a finished one clears any leftover touch selection.
        if (_scroll._beforeTouch == CyTouch.CYTOUCH_UP) {
            if (touch._type != CyTouch.CYTOUCH_UP) {
                mThumbnailTouchingStatus.reset();
            }
        }
        final float touchX = touch.getX();
        final float touchY = touch.getY();
        // The one-argument touch call updates drag state; the change to a long drag is detected by
        // comparing before and after, and cancels the bottom and footer presses.
        final boolean dragLongBefore = _scroll._dragLong;
        _scroll.touch(touch);
        if (!dragLongBefore && _scroll._dragLong) {
            if (mBottomAreaCanNull != null) {
                mBottomAreaCanNull.cancelTouch();
            }
            if (mFooterPartsCanNull != null) {
                mFooterPartsCanNull.cancelTouch();
            }
        }
        // When the sub header is hidden, the list area reaches above the node by the hidden header
        // height, so the accepted minimum Y becomes negative and touches in the freed space count.
        float topAdjust = 0;
        if (mSearchMetadataCanNull != null) {
            if (_appViewController.getViewAnimation().shouldSubHeaderHide()) {
                if (_listCanvas.getSceneIndexValue().isSearch()) {
                    if (!_listCanvas.isMoreList()) {
                        final CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
                        topAdjust = -(layoutStatus.getListChangeHeaderHeight() + layoutStatus.getSearchesNumberHeaderHeight());
                    } else {
                        topAdjust = -_listCanvas.getHeaderHeight();
                    }
                } else {
                    topAdjust = -_listCanvas.getHeaderHeight();
                }
            }
        }
        // A touch counts only inside the horizontal scissor, below the adjusted top and above the
        // draw height less any footer area.
        boolean isTouch = touch.isTouchScissorX() && touchY >= topAdjust;
        if (mFooterPartsCanNull == null) {
            if (touchY > _listStatus._drawHeight) {
                isTouch = false;
            }
        } else {
            if (touchY > (_listStatus._drawHeight - mFooterPartsCanNull.getAreaHeightFromIsEnable())) {
                isTouch = false;
            }
        }
        // The scroll bar sees every touch, in or out of the list area; if it moved the list, the
        // panels are repositioned now.
        if (mScrollBarCanNull != null) {
            if (mScrollBarCanNull.onTouch(touch, isTouch)) {
                setPanelY();
            }
        }
        if (isTouch) {
            if (touch._type == CyTouch.CYTOUCH_DOWN) {
                if (_listStatus.isEditMode()) {
                    _scroll.cancelDoubleTouch();
                } else {
                    _scroll.startDoubleTouch();
                }
                // Hit testing happens only on a stopped list (or while the bar drags it) and never
                // during rewind, so a touch that stops a fling does not also select a thumbnail.
                if (!_scroll._isRewind && (_scroll.isScrollStop() || isMoveScrollBar())) {
                    int type = mThumbnailTouchingStatus.calculateTouchViewTypeOnTouchDown(touch,
                            touchX, touchY, _drawList, _lineStatus, 0, true, 0);
                    if (type != CySceneConfig.CY_TOUCHVIEWTYPE_NON) {
                        // The hit test can name an index that no longer maps to a panel; then the
                        // touch is dropped.
                        CyListThumbnail thumbnail = mThumbnailTouchingStatus.getTouchingThumbnail(_panelList);
                        if (thumbnail == null) {
                            mThumbnailTouchingStatus.reset();
                        } else {
                            // Each area gets its own pressed look and starts the color animation,
                            // which animateThumbnailColor runs until it settles.
                            switch (type) {
                                case CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER: {
                                    thumbnail.setColor(true);
                                    _needsAnimationColor = true;
                                    break;
                                }
                                case CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON: {
                                    if (thumbnail.canTouchRightUp()) {
                                        thumbnail.setColor(false);
                                        if (!_listStatus.isEditMode()) {
                                            thumbnail.selectFunctionColor(_listStatus);
                                        }
                                        _needsAnimationColor = true;
                                    } else {
                                        mThumbnailTouchingStatus.reset();
                                    }
                                    break;
                                }
                                case CySceneConfig.CY_TOUCHVIEWTYPE_CONTENTMENU: {
                                    thumbnail.setColor(false);
                                    thumbnail.selectIconColor(_listStatus);
                                    _needsAnimationColor = true;
                                    break;
                                }
                                case CySceneConfig.CY_TOUCHVIEWTYPE_CART: {
                                    thumbnail.setColor(false);
                                    thumbnail.onSelectedCart();
                                    thumbnail.setTextAlpha((byte) 0xff);
                                    _needsAnimationColor = true;
                                    break;
                                }
                                // The edit area does not recolor directly; it queues the thumbnail
                                // for a sprite rebuild and asks for a redraw, once per thumbnail.
                                case CySceneConfig.CY_TOUCHVIEWTYPE_EDIT: {
                                    _needsAnimationColor = true;
                                    if (!mThumbnailListToUpdateFunctionIcon.contains(thumbnail)) {
                                        mThumbnailListToUpdateFunctionIcon.add(thumbnail);
                                        _appViewController.setNeedsDraw();
                                    }
                                    break;
                                }
                                case CySceneConfig.CY_TOUCHVIEWTYPE_SUBBUTTON: {
                                    thumbnail.setSubIconColor(true, type);
                                    _needsAnimationColor = true;
                                    break;
                                }
                                default:
                                    break;
                            }
                            // While the scroll bar is dragging, the press is discarded unless the
                            // app parts are a custom list manager type.
                            if (isMoveScrollBar()) {
                                if (!_appViewInteractor.getPartsForApp().isCustomListManagerType()) {
                                    mThumbnailTouchingStatus.reset();
                                }
                            }
                        }
                    }
                }
            } else {
                // Moves and ups re-check that the finger is still on the same thumbnail; a long
                // drag passes 0 instead of a hit test.
                int touchViewType = _scroll._dragLong ? 0
                        : mThumbnailTouchingStatus.calculateTouchViewTypeOfTouchingThumbnail(touch,
                        touchX, touchY, _panelList, _lineStatus, 0, true, 0);
                if (touchViewType == CySceneConfig.CY_TOUCHVIEWTYPE_NON) {
                    mThumbnailTouchingStatus.reset();
                } else if (touch._type == CyTouch.CYTOUCH_UP) {
                    if (_listStatus.isEditMode()) {
                        mThumbnailTouchingStatus.startWaitToStartView(CySceneConfig.CY_WAITOPENVIEW_NANOSECOND);
                    } else {
                        if (!openViewWhenTouchUp(false)) {
                            mThumbnailTouchingStatus.startWaitToStartView(CySceneConfig.CY_WAITOPENVIEW_NANOSECOND);
                        }
                    }
                }
            }
        } else {
            mThumbnailTouchingStatus.reset();
        }
        if (mBottomAreaCanNull != null) {
            if (isTouch) {
                if (mBottomAreaCanNull.onTouch(touch)) {
                    _scroll.cancelDoubleTouch();
                }
            } else {
                mBottomAreaCanNull.cancelTouch();
            }
        }
        // The footer gets the touch whether or not it is inside the list area and is given the
        // node Y to offset it.
        if (mFooterPartsCanNull != null) {
            if (mFooterPartsCanNull.onTouch(touch, _nodeY)) {
                _scroll.cancelDoubleTouch();
            }
        }
        // The two-argument call does the actual scrolling. While the scroll bar drags, the list
        // scroll only takes the touch when it needs a reset.
        if (isMoveScrollBar()) {
            if (_scroll.needsTouchReset(touch)) {
                _scroll.touch(touch, isTouch);
            }
        } else {
            _scroll.touch(touch, isTouch);
        }

        // Search lists show or hide the sub header from the drag: a drag of at least +10 scale
        // units asks to show it, at most -10 asks to hide it; with scale 3 that is ±30. An empty
        // or non-scrolling list always keeps it shown.
        if (mSearchMetadataCanNull != null) {
            if (_panelList.size() > 0) {
                if (_scroll._scrollLimit < 0.0f) {
                    float drag = _scroll.getDragLength();
                    if (drag > 0.0f) {
                        float length = mContext.mDeviceInfo._screenScale * 10.0f;
                        if (drag >= length) {
                            _appViewController.getViewAnimation().setShouldSubHeaderHideIfNeeds(false);
                        }
                    } else if (drag <= mContext.mDeviceInfo._screenScale * -10.0f) {
                        _appViewController.getViewAnimation().setShouldSubHeaderHideIfNeeds(true);
                    }
                } else {
                    _appViewController.getViewAnimation().setShouldSubHeaderHideIfNeeds(false);
                }
            } else {
                _appViewController.getViewAnimation().setShouldSubHeaderHideIfNeeds(false);
            }
        }
        return false;
    }

    @Override
    public boolean onTouchFromPinch(final CyTouch touch) {
        // Pinch is forwarded only for pinch-capable thumbnail types and only when nothing else
        // (horizontal move, opening, dialog, either menu) is active.
        if (_listStatus.getListThumbnailType().isEnabledPinch()) {
            if (!_listCanvas.isMoveX()) {
                if (!_appViewController.isOpening()) {
                    if (!_listCanvas.getDialog().isShown()) {
                        if (_appViewController.isMenuCloseFinish()) {
                            if (_appViewController.isContentMenuCloseFinish()) {
                                _thumbnailPinch.onTouch(touch, _panelList, _listStatus, _scroll);
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean canDrawTutorial() {
        if (!_appViewController.isOpening()) {
            if (_appViewController.isActiveSceneCanvas(_listCanvas)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isReadyForTutorial() {
        // Ready only when the tutorial could draw and there is at least one panel to point at.
        return canDrawTutorial() && !_panelList.isEmpty();
    }

    /**
     * 毎フレーム実行
     */
    @Override
    public void onUpdateFrame() {
        // Tutorial start is checked before anything else each frame; it is skipped if one is
        // already running.
        startActiveTutorialIfNeeds();

        // Y is read before the scroll update so length below is this frame's movement alone.
        double positionY = _scroll.getPositionY();
        if (!_listCanvas.isMoveX()) {
            onUpdateFrameOfNoHorizontalMoveThumbnails();
        }
        if (mSearchMetadataCanNull != null) {
            final CySearchMetadataParameter param = _appViewInteractor.getSearchMetadataParameter();

            final boolean dummyLoading;
            if (mDummy != null) {
                dummyLoading = mDummy.isLoadingDummy();
            } else {
                dummyLoading = false;
            }

            // True when the search parameter switched between article and other results since
            // refreshTag last set the flag.
            boolean isArticleChange = _listStatus._isArticle != param.isArticle();
            boolean needsRequest = false;
            boolean needsResetTopIndex = false;
            boolean needsSavePosition = false;
            float length = (float) (_scroll.getPositionY() - positionY);
            // Any movement marks the updater's top index as stale for the current book type,
            // unless the type is changing.
            if (length != 0) {
                if (!isArticleChange) {
                    mSearchMetadataCanNull.setNeedsResetTopIndex(_listStatus.getBookTypeFromIsArticle());
                }
            }
            // On an article switch, the updater decides whether the old top index should be
            // replaced; if so the current position is saved and written back.
            if (isArticleChange) {
                if (mSearchMetadataCanNull.needsResetTopIndexWithReset(_listStatus.getBookTypeFromIsArticle())) {
                    needsSavePosition = true;
                    needsResetTopIndex = true;
                }
            }
            mSearchMetadataCanNull.refreshRequestFromChange();
            // New search results are only fetched once the content menu has finished closing.
            if (_appViewController.isContentMenuCloseFinish()) {
                needsRequest = mSearchMetadataCanNull.canGetContentsIfFinish(dummyLoading, length,
                        _panelList.size());
            }

            if (needsRequest) {
                if (mSearchMetadataCanNull.needsResetTopIndexWithReset()) {
                    needsResetTopIndex = true;
                }
                needsSavePosition = true;
            }
            // The position is saved before the list is replaced so setContents can look up the
            // same content afterwards.
            if (needsSavePosition) {
                savePosition();
            }

            // Writes the top content index and rate into the updater for this book type; the index
            // check skips the content part when the saved index is outside the list.
            if (needsResetTopIndex) {
                final CyIndexWithFloat pos = mSavePosition;
                if (pos._index < _panelList.size() && pos._index >= 0) {
                    final CyListThumbnail ss = _panelList.get(pos._index);
                    mSearchMetadataCanNull.setTopContentIndex(ss.getContent().getIndexIfNeeds(),
                            _listStatus.getBookTypeFromIsArticle());
                }
                mSearchMetadataCanNull.setTopPositionRate(pos._floatNumber, _listStatus.getBookTypeFromIsArticle());
            }

            ArrayList<CyContent> list = null;
            if (needsRequest) {
                list = mSearchMetadataCanNull.getContentsIfFinish(dummyLoading);
            }

            // While the updater has not finished its first load and no loading dummy is in place,
            // the list is emptied; setContents then shows a loading dummy, and dummyLoading stops
            // this repeating.
            if (list == null) {
                if (!mSearchMetadataCanNull.isFirstLoaded()) {
                    if (!dummyLoading) {
                        if (mDummy != null) {
                            mDummy.onFinal();
                            mDummy = null;
                        }
                        setContents(null);
                    }
                }
            } else {
                // The Y is reset when the parameter asks for it or when there were no panels
                // before.
                boolean needsResetPositionY = param.needsResetYWithReset();
                if (_panelList.size() <= 0) {
                    needsResetPositionY = true;
                }
                if (isArticleChange) {
                    refreshTag();
                    _appViewController.getViewAnimation().setShouldSubHeaderHideIfNeeds(false);
                    _appViewController.getViewAnimation().finishSubHeaderAnimation();
                }

                if (needsResetPositionY) {
                    _scroll.setY(0);
                    savePosition();
                    _appViewController.getViewAnimation().setShouldSubHeaderHideIfNeeds(false);
                    _appViewController.getViewAnimation().finishSubHeaderAnimation();
                }

                // A reset or article switch rebuilds with the scroll cancelled and zero movement
                // reported; otherwise the scroll keeps its touch state so an ongoing drag
                // continues over the appended results.
                if (needsResetPositionY || isArticleChange) {
                    setContents(list, true);
                    length = 0;
                } else {
                    setContents(list, false);
                }
            }
            if (_appViewController.isContentMenuCloseFinish()) {
                mSearchMetadataCanNull.onUpdateFrame(length, _panelList.size());
            }
            _listCanvas.getSceneAnalytics().setSendIDFromSearchMetadata(param);
        }
        if (!_appViewController.isOpening()) {
            _listCanvas.getSceneAnalytics().sendSceneScreen(_listCanvas.isSimpleBuyed());
            _listCanvas.getSceneAnalytics().sendDisplay(_requestTag);

        }
        if (mBottomAreaCanNull != null) {
            mBottomAreaCanNull.onUpdateFrame();
        }
        boolean needsSetScrollLimit = false;
        boolean needsSetPanel = false;
        // A footer that became enabled or disabled changes the space left for panels, so the
        // scroll limit must be recomputed.
        if (mFooterPartsCanNull != null) {
            mFooterPartsCanNull.onUpdateFrame();
            if (mFooterPartsCanNull.isChangeEnableWithReset()) {
                needsSetScrollLimit = true;
            }
        }
        if (_needsEditSelectFix) {
            _needsEditSelectFix = false;
            refreshEditStatus();
            _appViewController.setNeedsDraw();
        }

        /* リクエストでThumbnailを取得 */
        requestThumbnailWhenUpdate(false);

        // Runs after setContents: panels that report a stale request have it cancelled, and fully
        // loaded ones get their rect reset.
        if (_needsReleaseCancelRequest) {
            _needsReleaseCancelRequest = false;
            final CyTextureLoaderForApplication loader = mContext.mTextureLoader;
            for (int i = 0, size = _panelList.size(); i < size; i++) {
                final CyListThumbnail ss = _panelList.get(i);
                if (ss.needsCancelRequest()) {
                    if (ss.getThumbnailLoad() == 2) {
                        ss.cancelRequest(loader, _listStatus);
                        ss.setRect(_lineStatus);
                    } else {
                        ss.cancelRequest(loader, _listStatus);
                    }
                }
            }
        }
        /* リクエストリストの更新 */
        if (_requestList.size() > 0) {
            // The removal list is scratch storage from the list status; it is filled, used and
            // cleared here without allocating.
            final ArrayList<CyThumbnail> removeList = _listStatus.getLeftList();
            for (int i = 0, size = _requestList.size(); i < size; i++) {
                final CyThumbnail thum = _requestList.get(i);
                // Pending text (state 1) is attached; a texture that became ready is attached,
                // reported to the canvas and fixed up. Once both reach state 2 the thumbnail
                // leaves the request list.
                if (thum.getTextLoad() == 1) {
                    if (thum.setText(_lineStatus)) {
                        _appViewController.setNeedsDraw();
                    }
                }
                if (thum.setThumbnail(_lineStatus)) {
                    _listCanvas.requestThumbnailLoaded(thum);
                    fixWhenSetThumbnail(thum);
                    _appViewController.setNeedsDraw();
                }
                if (thum.getTextLoad() == 2 && thum.getThumbnailLoad() == 2) {
                    removeList.add(thum);
                }
            }
            int removeSize = removeList.size();
            if (removeSize > 0) {
                for (int i = 0; i < removeSize; i++) {
                    _requestList.remove(removeList.get(i));
                }
                removeList.clear();
            }
        }

        updateFunctionIcon();

        int drawSize = _drawList.size();
        if (mNeedsRefreshSideIcon) {
            mNeedsRefreshSideIcon = false;
            //SideIcon変化しているならチェックする
            for (int i = 0; i < drawSize; i++) {
                final CyListThumbnail ss2 = _drawList.get(i);
                if (changeIconSprite(ss2)) {
                    _appViewController.setNeedsDraw();
                }
            }
        }
        // After a layout status change every panel, not only drawn ones, must recompute its text
        // position.
        if (_listStatus.needsRefreshPositionStatusWithReset()) {
            _appViewController.setNeedsDraw();
            _listStatus.refreshPositionStatus();
            for (int i = 0, size = _panelList.size(); i < size; i++) {
                _panelList.get(i).setNeedsTextPosition();
            }
        }
        setThmPositionIfNeeds();

        if (mFavoriteSortCanNull != null) {
            mFavoriteSortCanNull.onUpdateFrame(_panelList, _activeList, _listCanvas, _requestTag);
        }

        animateThumbnailColor();
        // When blank placeholders are visible, find the first whose zero-based position is within
        // the non-blank count and ask for more metadata once. Example: count 20, blank with _index
        // 21 gives 20 <= 20, so it requests and stops.
        final CyTag tag = _requestTag;
        if (tag != null) {
            final String tagId = tag.getID();
            final int notBlankCount = _appViewInteractor.getPartsForApp().getNotBlankContentCountIfNeeds(tagId, _listCanvas.getSceneIndexValue());

            if (notBlankCount > 0) {
                for (int i = 0; i < drawSize; i++) {
                    final CyListThumbnail ss = _drawList.get(i);
                    if (ss.getContent().isBlank()) {
                        final int loadingPos = ss._index - 1;
                        if (loadingPos <= notBlankCount) {
                            _listCanvas.requestMetadataWithTagIdIfWait(tagId);
                            break;
                        }
                    }
                }
            }
        }
        // The flag always clears, but only article lists without pinch recompute the limit and
        // re-anchor, since their panel heights depend on loaded text and textures.
        if (mNeedsRefreshPosition) {
            if (_listStatus._isArticle && !_listStatus.getListThumbnailType().isEnabledPinch()) {
                needsSetScrollLimit = true;
                needsSetPanel = true;
            }
            mNeedsRefreshPosition = false;
        }
        if (needsSetScrollLimit) {
            setScrollLimit();
        }
        // mSavePosition was refreshed at the end of the last non-pinch setPanelY, so this puts the
        // same row back at the top after heights changed.
        if (needsSetPanel) {
            loadPosition();
            setPanelY();
        }
    }

    private void updateFunctionIcon() {
        // Extended function requests run unless pinch is enabled with more than two per row;
        // thumbnails whose sub-function request finished are queued for a sprite rebuild.
        if (!_listStatus.isEnabledPinch() || _listStatus._lineUp <= 2) {
            final ArrayList<CyThumbnail> needsUpdateList = mExtendRequestFunction.onUpdateFrame(_drawList, _activeList);
            if (needsUpdateList != null) {
                for (int i = 0, size = needsUpdateList.size(); i < size; i++) {
                    final CyListThumbnail t = (CyListThumbnail) needsUpdateList.get(i);
                    if (t.getContent().isFinishSubFunctuionRequest()) {
                        mThumbnailListToUpdateFunctionIcon.add(t);
                    }
                }
            }
        }
        if (mThumbnailListToUpdateFunctionIcon.size() > 0) {
            for (int i = 0, size = mThumbnailListToUpdateFunctionIcon.size(); i < size; i++) {
                final CyListThumbnail thumbnail = mThumbnailListToUpdateFunctionIcon.get(i);
                if (thumbnail.createRightUpSprite(_lineStatus)) {
                    thumbnail.confirmRightUpSize(_lineStatus);
                    thumbnail.confirmRightUpPosition(_lineStatus);
                    thumbnail.setTextAlpha((byte) 0xff);
                    thumbnail.fixWhenAfterRightUp(_lineStatus);
                    _appViewController.setNeedsDraw();
                }
            }
            // The queue is cleared even for thumbnails whose sprite did not change, so each entry
            // is processed at most once per frame.
            mThumbnailListToUpdateFunctionIcon.clear();
        }
    }

    private void setThmPositionIfNeeds() {
        /* サムネイルのポジションが変化しているならチェックする */
        for (int i = 0, size = _drawList.size(); i < size; i++) {
            final CyListThumbnail ss2 = _drawList.get(i);
            // A thumbnail changed by pinch gets both rect and text repositioned; otherwise only
            // pending text is moved, and that flags a position refresh.
            if (ss2.isPinchChange()) {
                ss2.setRect(_lineStatus);
                ss2.setTextPosition(_lineStatus);
            } else {
                if (ss2.getNeedsTextPosition()) {
                    ss2.setTextPosition(_lineStatus);
                    mNeedsRefreshPosition = true;
                }
            }
        }
    }

    /**
     * 必要に応じてチュートリアルを開始します
     */
    private void startActiveTutorialIfNeeds() {
        // Starts tutorial 8 only on scene 4, in a custom manager list of type 1 that has panels,
        // while the tutorial could draw and none is running.
        final CyActiveTutorialFacade facade = CyActiveTutorialFacade.getInstance();
        if (facade.isInProgress()) {
            return;
        }
        if (!canDrawTutorial()) {
            return;
        }
        if (_listCanvas.getSceneIndex() == 4) {
            if (_listCanvas.isCustomManagerBaseList()) {
                if (_listCanvas.getCustomListType() == 1) {
                    if (!_panelList.isEmpty()) {
                        if (facade.needsTutorial(8)) {
                            facade.start(8);
                        }
                    }
                }
            }
        }
    }

    /**
     * 毎フレーム実行(ピンチ時)<br>
     * 1.onUpdateFrameOfNoHorizontalMoveThumbnailsから呼び出しされる<br>
     * 2.ピンチ状態を受け取り変化量によって座標変化をさせる<br>
     */
    private void onUpdateFrameOfPinch() {
        if (_thumbnailPinch.isPinch()) {
            _thumbnailPinch.onUpdateFrame();
        }
        // Once the content menu is closed there is nothing to keep frozen, so the frozen index is
        // dropped.
        boolean isContentCloseFinished = _appViewController.isContentMenuCloseFinish();
        if (isContentCloseFinished) {
            mHalfModalPinchTopIndex = -1;
        }

        // Both flags reset when read; if neither changed there is nothing to relayout.
        final boolean isChange = _thumbnailPinch.isChangeLengthWithReset();
        final boolean needsRefreshData = _thumbnailPinch.needsRefreshDataWithReset();
        if (!isChange && !needsRefreshData) {
            return;
        }
        // With the content menu still open, the first pinch step records the current top index and
        // later steps reuse it, so the list stays on the row shown beside the menu.
        if (!isContentCloseFinished) {
            createSavePositionStatus(false);
            if (mHalfModalPinchTopIndex < 0) {
                mHalfModalPinchTopIndex = mSavePosition._index;
            } else {
                mSavePosition._index = mHalfModalPinchTopIndex;
            }
        }
        final int panelCount = _panelList.size();
        // A line-up step change needs new textures sized for the new line-up on every panel.
        if (needsRefreshData) {
            _listStatus.refreshTexture(_thumbnailPinch._lineUp);
            for (int i = 0; i < panelCount; i++) {
                final CyListThumbnail ss = _panelList.get(i);
                ss.resetTextureWhenPinchChange(_lineStatus);
            }
        }
        _listStatus.setWithRate(_thumbnailPinch._lineUp, _thumbnailPinch._pinchRate);
        _lineStatus.setHeightRate(1.0f);
        setThumbnailX();
        // Only a line-up change alters the row count, so the limit is redone and the scroll
        // gesture cancelled.
        if (needsRefreshData) {
            setScrollLimit();
            _scroll.touchesCancelled();
        }
        // The pinch reference panel is turned into a row and Y is fixY + rowHeight *
        // (referenceRate - (row + 1)). Example: reference 7, line-up 3 gives row 2; rate 0.5,
        // height 200, fixY 50 gives -450.
        if (isContentCloseFinished) {
            int columnIndex = _thumbnailPinch._referenceNum / _listStatus._lineUp;
            float per = _listStatus._listPanelHeight;
            _scroll.setY(_thumbnailPinch._fixY + (per * (_thumbnailPinch._referenceRate - (columnIndex + 1))));
        } else {
            loadPosition();
        }
        setPanelY();
        for (int i = 0; i < panelCount; i++) {
            final CyListThumbnail ss = _panelList.get(i);
            ss.onChangedByPinch();
        }
        _appViewController.setNeedsDraw();
    }

    /**
     * 毎フレーム実行<br>
     * 1.列が動いていない時に呼ばれる<br>
     * 2.選択状態のものをキャンセルする<br>
     */
    private void onUpdateFrameOfNoHorizontalMoveThumbnails() {

        if (_listStatus.getListThumbnailType().isEnabledPinch()) {
            onUpdateFrameOfPinch();
        }
        // Nothing else runs while a pinch is in progress or during the opening.
        if (_thumbnailPinch.isPinch()) {
            return;
        }
        if (_appViewController.isOpening()) {
            return;
        }

        // During a rewind in a search list, the rewind target is the content that was at the top
        // when the rewind began, so new results added above do not push it out of view.
        if (mSearchMetadataCanNull != null) {
            if (_scroll._isRewind) {
                final int panelSize = _panelList.size();
                if (panelSize > 0) {
                    final int beforeIndex = mSearchMetadataCanNull.getDoubleTouchTopContentIndex();
                    final ArrayList<CyContent> contents = mSearchMetadataCanNull.getContentsWithoutHide();
                    int nowIndex = -1;
                    if (contents != null && contents.size() > 0) {
                        final CyContent c = contents.get(0);
                        nowIndex = c.getIndexIfNeeds();
                    }
                    // The first rewind frame records the current first content index and rewinds
                    // fully to the top.
                    if (beforeIndex < 0) {
                        mSearchMetadataCanNull.setDoubleTouchTopContentIndex(nowIndex);
                        _scroll.setCustomRewindHeight(0);
                    } else {
                        // The loop walks rows, testing each row's last cell, and sums row heights
                        // until it reaches the recorded index, then takes back half of the last
                        // summed row. Example: single column, 100 high rows, recorded content in
                        // row 3: 300 - 50 = 250.
                        if (beforeIndex != nowIndex) {
                            final int lineUp = _listStatus._lineUp;
                            boolean isFinded = false;
                            double distance = 0;
                            double lastHeight = 0;
                            for (int i = 0; i < panelSize; ) {
                                int nowLineUpIndex = i + lineUp;
                                int checkIndex = nowLineUpIndex - 1;
                                if (checkIndex >= panelSize) {
                                    checkIndex = panelSize - 1;
                                }
                                final CyListThumbnail thumbnail = _panelList.get(checkIndex);
                                if (thumbnail.getContent().getIndexIfNeeds() >= beforeIndex) {
                                    distance -= (lastHeight * 0.5);
                                    isFinded = true;
                                    break;
                                } else {
                                    lastHeight = thumbnail.getListAreaHeight(_listStatus);
                                    distance += lastHeight;
                                }
                                i = nowLineUpIndex;
                            }
                            // When the recorded content is no longer in the list, the rewind
                            // movement is dropped.
                            if (isFinded) {
                                _scroll.setCustomRewindHeight(distance);
                            } else {
                                _scroll.resetPortMove();
                            }
                        } else {
                            _scroll.setCustomRewindHeight(0);
                        }
                    }
                }
            } else {
                // The recorded index is cleared whenever no rewind runs, so the next rewind
                // records afresh.
                mSearchMetadataCanNull.setDoubleTouchTopContentIndex(-1);
            }
        }
        // While the bar is dragged it owns the position; otherwise the scroll's inertia update
        // does.
        if (isMoveScrollBar()) {
            if (mScrollBarCanNull.updateThumbnaiPositionIfNeeds()) {
                setPanelY();
            }
        } else {
            if (_scroll.update()) {
                if (mSearchMetadataCanNull != null) {
                    if (_panelList.size() > 0) {
                        // A flick of 100 scale units either way, or reaching the top, decides
                        // whether the sub header shows; in between nothing changes.
                        if (_scroll._scrollLimit < 0.0f) {
                            if (_scroll.getPositionY() >= 0 || _scroll.isFlickFromLengthAbs(100 * mContext.mDeviceInfo._screenScale)) {
                                _appViewController.getViewAnimation().setShouldSubHeaderHideIfNeeds(false);
                            } else if (_scroll.isFlickFromLengthAbs(-100 * mContext.mDeviceInfo._screenScale)) {
                                _appViewController.getViewAnimation().setShouldSubHeaderHideIfNeeds(true);
                            }
                        } else {
                            _appViewController.getViewAnimation().setShouldSubHeaderHideIfNeeds(false);
                        }
                    } else {
                        _appViewController.getViewAnimation().setShouldSubHeaderHideIfNeeds(false);
                    }
                }
                setPanelY();
                sendAnalyticsOnScroll();
            } else if (_scroll._beforeTouch != CyTouch.CYTOUCH_UP) {
                _appViewController.setNeedsUpdateFrame();
            }
        }
        // A press in progress is dropped if the bar took over, opened when the up delay is
        // pending, or turned into an introduction open after a long press on the viewer area
        // outside edit mode.
        if (mThumbnailTouchingStatus.isTouching()) {
            if (isMoveScrollBar() && !_scroll.canTouchFromScrollBar()) {
                mThumbnailTouchingStatus.reset();
            } else if (mThumbnailTouchingStatus.isWaitingStartView()) {
                openViewWhenTouchUp(true);
            } else {
                if (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER && !_listStatus.isEditMode()) {
                    _appViewController.setNeedsUpdateFrame();
                    if (_scroll.isLongTouchBeing()) {
                        mThumbnailTouchingStatus.setTouchViewType(CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION);
                        openView();
                    }
                }
            }
        }
    }

    /**
     * Runs only when a color animation was flagged. Each panel animates toward the look for its
     * touch area (0 when not touched); the flag stays on while any animates or a touch is held.
     */
    private void animateThumbnailColor() {
        if (!_needsAnimationColor) {
            return;
        }
        _needsAnimationColor = false;
        for (int i = 0, size = _panelList.size(); i < size; i++) {
            final CyListThumbnail thumbnail = _panelList.get(i);
            final boolean isTouching = mThumbnailTouchingStatus.isTouchingThumbnail(thumbnail._index);
            int touchViewType = isTouching ? mThumbnailTouchingStatus.getTouchViewType() : 0;
            if (thumbnail.animateColor(touchViewType, _listStatus)) {
                _needsAnimationColor = true;
                // In edit mode an animating thumbnail also needs its function sprite rebuilt,
                // since the selection look is part of it.
                if (_listStatus.isEditMode()) {
                    if (!mThumbnailListToUpdateFunctionIcon.contains(thumbnail)) {
                        mThumbnailListToUpdateFunctionIcon.add(thumbnail);
                    }
                }
            }
        }
        if (_needsAnimationColor) {
            _appViewController.setNeedsDraw();
        } else {
            _appViewController.setNeedsUpdateFrame();
        }
        if (mThumbnailTouchingStatus.isTouching()) {
            _needsAnimationColor = true;
        }
    }

    /*------------------listcolumn----------------*/

    /**
     * タグに合わせて列の状態を作り直す
     */
    void refreshTag() {
        // Releases every panel to the booking queue and empties all derived lists; scenes 14 and 9
        // first refresh each content's sub data and tag info.
        final int size = _panelList.size();
        final CySceneIndexState sceneState = _appViewInteractor.getSceneIndexState();
        final int sceneIndex = _listCanvas.getSceneIndex();
        if (size > 0) {
            if (sceneIndex == 14 || sceneIndex == 9) {
                for (int i = 0; i < size; i++) {
                    final CyListThumbnail ss = _panelList.get(i);
                    final CyContent content = ss.getContent();
                    final CyTag tag = content.getTag();
                    content.refreshSubIfNeeds();
                    if (tag != null) {
                        tag.refreshTagInfoIfNeeds();
                    }
                    mContext.mReleaseBookingQueue.setThumbnail(ss);
                }
            } else {
                for (int i = 0; i < size; i++) {
                    mContext.mReleaseBookingQueue.setThumbnail(_panelList.get(i));
                }
            }
            _panelList.clear();
        }

        _requestList.clear();
        _activeList.clear();
        _drawList.clear();
        mThumbnailListToUpdateFunctionIcon.clear();
        mThumbnailTouchingStatus.reset();

        // A favorite sort exists only while the canvas is a favorite list from the my-bookshelf
        // ID; it is kept and refreshed rather than recreated.
        if (_listCanvas.isFavoriteFromMyBookshelfId()) {
            if (mFavoriteSortCanNull == null) {
                mFavoriteSortCanNull = new CyListColumnFavoriteSort(_appViewController, _appViewInteractor);
            } else {
                mFavoriteSortCanNull.refreshTag();
            }
        } else {
            mFavoriteSortCanNull = null;
        }
        // Search lists take the article flag from the search parameter, with more-lists forced
        // off; other lists derive it from the tag. The setter reports a change, which needs the
        // layout redone with the current draw height.
        boolean changeArticle;
        if (_listCanvas.getSceneIndexValue().isSearch()) {
            if (_listCanvas.isMoreList()) {
                changeArticle = _listStatus.setIsArticleFlag(false);
            } else {
                changeArticle = _listStatus.setIsArticleFlag(_appViewInteractor.getSearchMetadataParameter().isArticle());
            }
        } else {
            changeArticle = _listStatus.setIsArticle(_requestTag);
        }
        if (changeArticle) {
            _thumbnailPinch.setTagChange(_listStatus._isArticle);
            _listStatus.onRefreshScreen(_listStatus._drawHeight, _thumbnailPinch._lineUp, _listCanvas);
            _lineStatus.setHeightRate(1.0f);
        } else {
            _thumbnailPinch.setTagChange(_listStatus._isArticle);
        }
        // In search lists the extended request type follows the article flag: 16 for articles, 1
        // otherwise.
        if (mSearchMetadataCanNull != null) {
            if (_listStatus.isArticle()) {
                mExtendRequestFunction.setType((byte) 16);
            } else {
                mExtendRequestFunction.setType((byte) 1);
            }
        }
        _scroll.setTagChange();
        _lineStatus.setStatus(sceneIndex == 2 || sceneIndex == 7, _listStatus.isArticle());

        // Saves the tag as the scene's selected ID except on scene 4 and custom lists. For indices
        // divisible by 5 the check compares against app type times 0, so only scene 0 passes;
        // scene 5 does not, scene 3 does.
        if (sceneIndex != 4 && _listCanvas.getCustomListType() == 0) {
            boolean needSave = false;
            if (sceneIndex % 5 == 0) {
                if (sceneIndex == (sceneState.getAppType() * 0)) {
                    needSave = true;
                }
            } else {
                needSave = true;
            }
            if (needSave) {
                sceneState.setSelectedID(_requestTag.getID(), sceneIndex);
            }
        }

        if (mDummy != null) {
            mDummy.refreshTag();
        }
    }

    /**
     * Public entry point; it always resets the scroll gesture.
     */
    public void setContents(final ArrayList<CyContent> contents) {
        setContents(contents, true);
    }

    private void setContents(final ArrayList<CyContent> contents, final boolean needsResetScroll) {

        // A null list is treated as empty, and _contents never becomes null through here.
        final ArrayList<CyContent> holder = contents == null
                ? new ArrayList<>()
                : contents;
        mThumbnailTouchingStatus.reset();
        if (mFavoriteSortCanNull != null) {
            mFavoriteSortCanNull.refreshContents();
            if (mNeedsFavoriteSortWhenFinish) {
                mFavoriteSortCanNull.setNeedsSortWhenFinish();
                mNeedsFavoriteSortWhenFinish = false;
            }
        }
        _contents = holder;


        boolean needsSaveFirst = true;
        int topId = -1;
        float rate = 1.0f;
        int newBookId = -1;

        // In search lists panels are built only after the updater's first load; the saved top
        // content index and rate are read so the same content can be put back at the top.
        if (mSearchMetadataCanNull != null) {
            needsSaveFirst = mSearchMetadataCanNull.isFirstLoaded();
            if (needsSaveFirst) {
                topId = mSearchMetadataCanNull.getTopContentIndex();
                rate = mSearchMetadataCanNull.getTopPositionRate(_listStatus.getBookTypeFromIsArticle());

                // newBookId is kept only when the saved top is panel 0 and more than 80% of it
                // shows, for example a rate of 0.85.
                final CyIndexWithFloat pos = mSavePosition;
                if (pos._index < _panelList.size() && pos._index >= 0) {
                    if (pos._index == 0) {
                        if (pos._floatNumber > 0.80f) {
                            final CyListThumbnail ss = _panelList.get(pos._index);
                            newBookId = ss.getContent().getIndexIfNeeds();
                        }
                    }
                }
            }
        }
        // The old list is passed to createThumbnails so thumbnails can be reused, then its
        // leftovers are released.
        final List<CyListThumbnail> castSourceList = _panelList;
        _panelList = new ArrayList<>();
        _requestList.clear();
        _activeList.clear();
        _drawList.clear();

        mNeedsRefreshSideIcon = true;
        _isSkipRequest = false;
        _needsReleaseCancelRequest = true;
        _listStatus.setMBDigitsFromContents(holder, _listCanvas);
        if (_listStatus.needsRefreshPositionStatusWithReset()) {
            _listStatus.refreshPositionStatus();
        }
        final CyListThumbnailType<CyListThumbnail> thumbnailType = _listStatus.getListThumbnailType();
        // Once real results exist, a loading dummy is dropped so the list or an empty-result dummy
        // can replace it.
        if (needsSaveFirst) {
            if (mDummy != null && mDummy.isLoadingDummy()) {
                mDummy.onFinal();
                mDummy = null;
            }
        }
        if (needsSaveFirst) {
            final List<CyContent> targetContents = addLatestContentsToContentsIfNeeds(holder);
            if (!targetContents.isEmpty()) {
                // The callback sets up each new thumbnail's sprites, full alpha, rect and text,
                // and puts those that want a request in the active list right away.
                _panelList = thumbnailType.createThumbnails(targetContents, castSourceList, _lineStatus, (t, c) -> {
                    t.createRightUpSprite(_lineStatus);
                    t.createThmIcon(_lineStatus, false);
                    t.createCartSprite(_lineStatus);
                    t.setAlpha((byte) 0xff);
                    t.setTextAlpha((byte) 0xff);
                    t.setRect(_lineStatus);
                    t.setTextPosition(_lineStatus);
                    if (mFavoriteSortCanNull != null) {
                        mFavoriteSortCanNull.addToListOfContentRequestingProductInfoIfNeeds(c);
                    }
                    if (t.isRequest()) {
                        _activeList.add(t);
                    }
                });
                refreshEditStatus();
            }
        }
        thumbnailType.releaseUnusedThumbnail(castSourceList);

        // Dummy choice for an empty list: text for my-bookshelf with app type 1, the search
        // empty-result dummy after the first load, the loading dummy before it, and the app logo
        // otherwise. An existing dummy is kept.
        if (_panelList.size() == 0) {
            if (mDummy == null) {
                if (_listCanvas.getSceneIndexValue().isMyBookshelf() && _listStatus.getAppType() == 1) {
                    mDummy = new CyListColumnDummyPartText(mContext, _listStatus);
                } else {
                    if (mSearchMetadataCanNull != null) {
                        if (needsSaveFirst) {
                            mDummy = new CyListColumnDummyPartSearch(mContext, _listStatus);
                        } else {
                            mDummy = new CyListColumnDummyLoadingSearch();
                        }
                    }
                }
                if (mDummy == null) {
                    mDummy = new CyListColumnDummyPartAppLogo(mContext, _listStatus);
                }
            }
            _requestUpperIndex = -1;
            _requestBottomIndex = -1;
            _appViewController.getViewAnimation().setShouldSubHeaderHideIfNeeds(false);
            if (mSearchMetadataCanNull != null) {
                mSearchMetadataCanNull.setDrawListThumbnail(null, null);
                if (needsSaveFirst) {
                    mSearchMetadataCanNull.setNeedsResetTopIndex(_listStatus.getBookTypeFromIsArticle());
                }
            }
        } else {
            // Restores to the first panel whose content index reaches topId, with the saved rate;
            // if none does, the last panel at rate 0.
            boolean shouldScrollAfter = false;
            if (topId >= 0) {
                int index = 0;
                boolean found = false;
                for (final CyListThumbnail ss : _panelList) {
                    if (topId > ss.getContent().getIndexIfNeeds()) {
                        // While passing panels after the first row, the first check against
                        // newBookId decides whether to scroll: true when that new book's index is
                        // at least the current one.
                        if (newBookId > 0) {
                            if (ss._index - 1 >= _listStatus._lineUp) {
                                shouldScrollAfter = newBookId >= ss.getContent().getIndexIfNeeds();
                                newBookId = -1;
                            }
                        }
                        index++;
                        continue;
                    }
                    loadPosition(index, rate, false);
                    found = true;
                    break;
                }
                if (!found) {
                    loadPosition(_panelList.size() - 1, 0.0f, false);
                }
            }
            // Moves the list down by half a row toward the top (Y grows toward 0), for example
            // +100 for 200 high rows, and marks the updater's top index stale.
            if (shouldScrollAfter) {
                _scroll.setY(_scroll.getPositionY() + (_listStatus._listPanelHeight * 0.5f));
                _scroll.touchesCancelled();

                if (mSearchMetadataCanNull != null) {
                    mSearchMetadataCanNull.setNeedsResetTopIndex(_listStatus.getBookTypeFromIsArticle());
                }
            }
            if (mDummy != null) {
                mDummy.onFinal();
                mDummy = null;
            }
        }
        // The frozen pinch index refers to the old panels and is dropped.
        mHalfModalPinchTopIndex = -1;
        setThumbnailX();
        setScrollLimit();
        // A full reset cancels the gesture; a soft update only marks the scroll as after a
        // touch-up.
        if (needsResetScroll) {
            _scroll.touchesCancelled();
        } else {
            _scroll.setBeforeTouchUp();
        }
        // On the updater's first request with real panels, the scroll is clamped to the new limit.
        if (mSearchMetadataCanNull != null) {
            if (mDummy == null) {
                if (mSearchMetadataCanNull.isFirstRequestWithReset()) {
                    _scroll.limitFix();
                }
            }
        }
        // Layout runs before refreshFromEdit so edit marks go on panels that already have their
        // place.
        setPanelY();
        refreshFromEdit();
    }

    /**
     * @param contents シリーズに対応したコンテンツ一覧
     * @return NewBookが存在すれば一覧に追加したものを返す
     */
    private List<CyContent> addLatestContentsToContentsIfNeeds(List<CyContent> contents) {
        //新刊を表示するかのチェック
        if (!_listCanvas.needsDrawNewBook()) {
            // Returns the given list itself when nothing is added, otherwise a new list with the
            // latest content first. _requestTag must be non-null here.
            return contents;
        }
        //新刊があれば追加
        final CyTag tag = _requestTag;
        final CyContent nContent = tag.getLatestContent();
        if (nContent == null) {
            return contents;
        }
        final List<CyContent> nList = new ArrayList<>();
        nList.add(nContent);
        nList.addAll(contents);
        return nList;
    }

    /**
     * Edit mode in custom lists copies selection from each content; in normal lists only
     * thumbnails whose shown state differs are updated and queued for a sprite rebuild. Outside
     * edit mode every content and thumbnail is deselected.
     */
    private void refreshEditStatus() {
        if (_listStatus.isEditMode()) {
            if (_listCanvas.getCustomListType() != 0) {
                for (int i = 0, size = _panelList.size(); i < size; i++) {
                    final CyListThumbnail ss = _panelList.get(i);
                    ss.setIsEditSelectFromContent(_listStatus);
                }
            } else {
                for (int i = 0, size = _panelList.size(); i < size; i++) {
                    final CyListThumbnail ss = _panelList.get(i);
                    final CyContent content = ss.getContent();
                    final boolean isSelected = ss.isEditAnySelect();
                    if (isSelected != content.isSelectedOnEdit()) {
                        ss.setIsEditSelect(content.isSelectedOnEdit(), _listStatus);
                        if (!mThumbnailListToUpdateFunctionIcon.contains(ss)) {
                            mThumbnailListToUpdateFunctionIcon.add(ss);
                        }
                    }
                }
            }
        } else {
            for (int i = 0, size = _panelList.size(); i < size; i++) {
                final CyListThumbnail ss = _panelList.get(i);
                ss.getContent().setSelectedStateOnEdit(false);
                if (ss.isEditAnySelect()) {
                    ss.setIsEditSelect(false, _listStatus);
                    if (!mThumbnailListToUpdateFunctionIcon.contains(ss)) {
                        mThumbnailListToUpdateFunctionIcon.add(ss);
                    }
                }
            }
        }
    }

    /**
     * 検索ワードもしくは条件が変わった時の処理
     */
    public void resetContentsWhenSearch() {
        // Empties the list first, which shows a dummy, then resets the updater and restarts its
        // loading.
        setContents(new ArrayList<>());
        if (mSearchMetadataCanNull != null) {
            mSearchMetadataCanNull.resetParameter();
            mSearchMetadataCanNull.reloadWhenStop();
            final CySearchMetadataParameter param = _appViewInteractor.getSearchMetadataParameter();
            _listCanvas.getSceneAnalytics().setSendIDFromSearchMetadata(param);
            if (!_appViewController.isOpening()) {
                _listCanvas.getSceneAnalytics().sendDisplay(_requestTag);
            }
        }
    }

    public void updateWhenCloseSearchBox() {
        if (mSearchMetadataCanNull != null) {
            mSearchMetadataCanNull.reloadWhenStop();
        }
    }

    public void setNeedsFavoriteSortWhenFinish(boolean bl) {
        mNeedsFavoriteSortWhenFinish = bl;
    }

    /**
     * サムネイルのリクエスト
     */
    private void requestThumbnailWhenUpdate(boolean isForced) {
        // While blocked, another frame is requested so the pass retries once scrolling has
        // settled; the forced call from the parts-view events skips this.
        if (isInTimeToBlockRequestThumbnail() && !isForced) {
            _appViewController.setNeedsUpdateFrame();
            return;
        }
        // Tag info and requests use the draw list and request range that setPanelY left behind.
        requestTagInfoOnScreenThumbnailIfNeeds();
        int panelSize = _panelList.size();
        if (_requestUpperIndex >= 0) {
            // During a rewind, requests start only when the request range is near. Rows are
            // counted from the range top until they cover twice the draw height; example: line-up
            // 2, rows 300 high, draw height 500 gives 4 rows, panelY 8, so it requests and clamps
            // the bottom to 9.
            boolean needsRequest = !_scroll._isRewind;
            if (!needsRequest) {
                final float requestHeight = _listStatus._drawHeight * 2.0f;
                final int lineUp = _listStatus._lineUp;
                float panelHeight = 0;
                int panelY = 0;
                int topIndex = _requestUpperIndex;
                while (panelHeight < requestHeight) {
                    if (topIndex >= panelSize) {
                        break;
                    }
                    final CyListThumbnail ss = _panelList.get(topIndex);
                    panelHeight += ss.getListAreaHeight(_listStatus);
                    panelY += lineUp;
                    topIndex += lineUp;
                }
                if (_requestUpperIndex <= panelY) {
                    needsRequest = true;
                    panelY += (lineUp - 1);
                    if (panelY < _requestBottomIndex) {
                        _requestBottomIndex = panelY;
                    }
                }
            }

            // The range can be left from before the list shrank; then it is dropped instead of
            // indexing past the end.
            if (_requestUpperIndex >= panelSize) {
                _requestUpperIndex = -1;
                _requestBottomIndex = -1;
            } else {
                if (needsRequest) {
                    if (_isSkipRequest) {
                        for (int i = 0, size = _activeList.size(); i < size; i++) {
                            final CyThumbnail thumbnail = _activeList.get(i);
                            if (thumbnail.isRequest()) {
                                requestThumbnail(thumbnail);
                            }
                        }
                    } else {
                        for (int i = _requestUpperIndex; i <= _requestBottomIndex; i++) {
                            final CyListThumbnail ss = _panelList.get(i);
                            requestThumbnail(ss);
                        }
                    }
                }
            }
        }
        removeThumbnailThatExceedLimit();
        // Except on scene 4, visible book-type-0 or home-ex contents without info get product
        // info. allLoaded stays true only if every such thumbnail has info and a finished texture,
        // and only then do off-screen prefetches start.
        if (_listCanvas.getSceneIndex() != 4) {
            final int drawSize = _drawList.size();
            boolean allLoaded = true;
            for (int i = 0; i < drawSize; i++) {
                final CyListThumbnail ss = _drawList.get(i);
                if (ss.isCreateThmObject()) {
                    final CyContent content = ss.getContent().getVolumeContent();
                    final boolean needsHomeEx = content.isHomeEx() && !content.isLoadedForTextCreate();
                    if (content.getBookType() == 0 || needsHomeEx) {
                        if (!content.isLoadedInfo() && !content.isInfoRequest()) {
                            if (!content.isEx()) {
                                // Non-ex content that is bought or can check a free price asks
                                // only when it still needs home-ex text; other non-ex and all ex
                                // content ask whenever info is missing and not already requested.
                                if (content.getBuyStatus() == 1 || content.canCheckFreePrice()) {
                                    if (needsHomeEx) {
                                        _appViewInteractor.productInfoForContent(content, (byte) 1);
                                    }
                                } else {
                                    _appViewInteractor.productInfoForContent(content, (byte) 1);
                                }
                            } else {
                                _appViewInteractor.productInfoForContent(content, (byte) 1);
                            }
                        }
                        if (allLoaded) {
                            if (!content.isLoadedInfo() || ss.getThumbnailLoad() != 2) {
                                allLoaded = false;
                            }
                        }
                    }
                }
            }
            if (allLoaded) {
                requestProductInfoOutsideScreenIfNeeds();
            }
        }
    }

    /**
     * Pinching never blocks. While the scroll bar moves, it decides. While the list scrolls,
     * requests are blocked, and for the wait time after scrolling stops.
     */
    private boolean isInTimeToBlockRequestThumbnail() {
        if (_thumbnailPinch.isPinch()) {
            return false;
        }
        if (isMoveScrollBar()) {
            return mScrollBarCanNull.isInTimeToBlockRequestThumbnail();
        }
        if (_scroll.isStopYScroll()) {
            long now = System.nanoTime();
            return now - _dragCancelTime <= CySceneConfig.CY_REQUESTCANCEL_WAITTIME_NANOSECOND;
        }
        // Refreshed on every scrolling frame, so the wait runs from the last frame that moved.
        _dragCancelTime = System.nanoTime();
        return true;
    }

    private void requestTagInfoOnScreenThumbnailIfNeeds() {
        if (!_needsRequestTagInfo) {
            return;
        }
        _needsRequestTagInfo = false;
        // Only simple-bought canvases ask, and only for visible series contents, using each
        // series' tag.
        if (_listCanvas.isSimpleBuyed()) {
            if (!CyCollections.isNullOrEmpty(_drawList)) {
                for (final CyListThumbnail thumbnail : _drawList) {
                    CyContent content = thumbnail.getContent();
                    if (content.isExSeries()) {
                        _listCanvas.getInfoRequestForBaseScene().tagInfoForBuyedSeries(content.getTag());
                    }
                }
            }
        }
    }

    private void removeThumbnailThatExceedLimit() {
        int activeSize = _activeList.size();
        // The cap is 40 active thumbnails while the parts view is displayed, 100 otherwise.
        final int removeIndex = _appViewController.getPartsForApp().isDisplayPartsView() ? 40 : 100;
        /* 上限を超えた分を消す */
        final int listSize = _panelList.size();
        final CyTextureLoaderForApplication loader = mContext.mTextureLoader;

        // First pass: drop thumbnails from whichever end lies farther outside the request range.
        // Example: range 50 to 60 in 200 panels has 50 above and 139 below, so the bottom goes
        // first.
        if (removeIndex < activeSize) {
            if (_requestUpperIndex >= 0) {
                int upper = 0;
                int bottom = listSize - 1;
                int reqUpper = _requestUpperIndex;
                int reqBottom = _requestBottomIndex;
                boolean needsRefresh = false;
                while (removeIndex < activeSize) {
                    // When both ends are inside the range, the target shrinks once to the visible
                    // slice and trimming goes on; a second time, or if nothing shrinks, it stops.
                    if (upper >= reqUpper && bottom <= reqBottom) {
                        if (!needsRefresh) {
                            int highIndex = 0;
                            int bottomIndex = 0;
                            final int drawSize = _drawList.size();
                            if (drawSize > 0) {
                                highIndex = _drawList.get(0)._index - 1;
                                bottomIndex = _drawList.get(drawSize - 1)._index - 1;
                            }
                            if (highIndex != reqUpper || bottomIndex != reqBottom) {
                                reqUpper = highIndex;
                                reqBottom = bottomIndex;
                                needsRefresh = true;
                            } else {
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                    final boolean removeTopIndex = (reqUpper - upper) >= (bottom - reqBottom);
                    if (removeTopIndex) {
                        final CyListThumbnail ss = _panelList.get(upper);
                        if (ss.getThumbnailLoad() != 0) {
                            ss.cancelRequest(loader, _listStatus);
                            removeFromActive(ss);
                            activeSize--;
                        }
                        upper++;
                    } else {
                        final CyListThumbnail ss = _panelList.get(bottom);
                        if (ss.getThumbnailLoad() != 0) {
                            ss.cancelRequest(loader, _listStatus);
                            removeFromActive(ss);
                            activeSize--;
                        }
                        bottom--;
                    }
                }
            }
        }
        // Second pass if still over the cap: switch to skip mode, request at most cap-many panels
        // from the top of the visible slice, and cancel the rest.
        if (removeIndex < activeSize) {//残りが条件を満たさないのであればロードするものを変更
            _isSkipRequest = true;
            int upper;
            int bottom;
            final int drawSize = _drawList.size();
            if (drawSize > 0) {
                upper = _drawList.get(0)._index - 1;
                bottom = _drawList.get(drawSize - 1)._index - 1;
            } else {
                upper = -1;
                bottom = -2;
            }
            // During a rewind the request stops at the panel whose index equals the cap.
            if (_scroll._isRewind) {
                if (removeIndex < bottom) {
                    bottom = removeIndex;
                }
            }
            int lastIndex = bottom;
            int requestCount = 0;
            for (int i = upper; i <= bottom; i++) {
                final CyListThumbnail ss = _panelList.get(i);
                requestThumbnail(ss);
                lastIndex = i;
                requestCount++;
                if (requestCount >= removeIndex) {
                    break;
                }
            }
            for (int i = 0; i < listSize; i++) {
                if (i < upper || i > lastIndex) {
                    final CyListThumbnail ss = _panelList.get(i);
                    if (ss.getThumbnailLoad() != 0) {
                        ss.cancelRequest(loader, _listStatus);
                        removeFromActive(ss);
                    }
                }
            }
        }
    }

    /**
     * Prefetches product info outside the screen only after every panel in the request range that
     * has objects has its texture fully loaded, at most 4 requests per call: first below the
     * visible slice going down, then above it going up.
     */
    private void requestProductInfoOutsideScreenIfNeeds() {
        if (_requestUpperIndex < 0) {
            return;
        }
        for (int i = _requestUpperIndex; i <= _requestBottomIndex; i++) {
            final CyListThumbnail ss = _panelList.get(i);
            if (ss.isCreateThmObject()) {
                if (ss.getThumbnailLoad() != 2) {
                    return;
                }
            }
        }
        int count = 0;
        final int limit = 4;
        final int drawSize = _drawList.size();
        if (drawSize > 0) {
            final int topIndex = _drawList.get(0)._index - 1;
            final int bottomIndex = _drawList.get(drawSize - 1)._index - 1;
            for (int i = bottomIndex + 1; i <= _requestBottomIndex;i++) {
                if (count >= limit) {
                    return;
                }
                final CyListThumbnail ss = _panelList.get(i);
                count += requestFixInfo(ss);
            }
            for (int i = topIndex - 1; i >= _requestUpperIndex; i--) {
                if (count >= limit) {
                    return;
                }
                final CyListThumbnail ss = _panelList.get(i);
                count += requestFixInfo(ss);
            }
        } else {
            for (int i = _requestUpperIndex; i <= _requestBottomIndex; i++) {
                if (count >= limit) {
                    return;
                }
                final CyListThumbnail ss = _panelList.get(i);
                count += requestFixInfo(ss);
            }
        }
    }

    /**
     * Returns 1 when it issued a request, so the caller can count against its limit; only
     * book-type-0 ex contents with objects and no info qualify.
     */
    private int requestFixInfo(final CyThumbnail ss) {
        int result = 0;
        final CyContent content = ss.getContent().getVolumeContent();
        if (content.getBookType() == 0) {
            if (ss.isCreateThmObject()) {
                if (content.isEx() && !content.isLoadedInfo() && !content.isInfoRequest()) {
                    _appViewInteractor.productInfoForContent(content, (byte) 1);
                    result = 1;
                }
            }
        }
        return result;
    }

    /**
     * Loads one thumbnail and records it in the bookkeeping lists. The cancel flag is read before
     * requesting because the request changes it.
     */
    private void requestThumbnail(final CyThumbnail ss) {
        final boolean needsCancelRequest = ss.needsCancelRequest();
        if (ss.needsRequestThumbnail()) {
            ss.requestThumbnail(_lineStatus);
            boolean needUpdateText = false;
            // In custom manager lists, a thumbnail without a pending cancel gets a forced icon
            // change and always has its text re-laid.
            if (!needsCancelRequest && _listCanvas.isCustomManagerBaseList()) {
                ss.changeIconSprite(_listStatus, true);
                needUpdateText = true;
            } else {
                needUpdateText = ss.changeIconSprite(_listStatus);
            }

            if (ss.createRightUpSprite(_lineStatus)) {
                ss.confirmRightUpSize(_lineStatus);
                ss.confirmRightUpPosition(_lineStatus);
                needUpdateText = true;
            }
            if (ss.createThmIcon(_lineStatus, false)) {
                ss.confirmStateSize(_lineStatus);
                ss.confirmStatePosition(_lineStatus);
                needUpdateText = true;
            }

            if (needUpdateText) {
                ss.setTextPosition(_lineStatus);
                ss.setTextAlpha((byte) 0xff);
            }
            _appViewController.setNeedsDraw();
        }
        // A texture already available (state 1) is attached at once instead of waiting for the
        // next poll.
        if (ss.getThumbnailLoad() == 1) {
            if (ss.setThumbnail(_lineStatus)) {
                _listCanvas.requestThumbnailLoaded(ss);
                fixWhenSetThumbnail(ss);
                _appViewController.setNeedsDraw();
            }
        }
        _listCanvas.requestThumbnailText(ss, _lineStatus, _drawList.contains(ss));

        // Anything still pending goes to the request list, once; every requested thumbnail becomes
        // active and triggers an icon recheck.
        if (ss.getThumbnailLoad() == 1 || ss.getTextLoad() == 1) {
            if (!_requestList.contains(ss)) {
                _requestList.add(ss);
            }
        }

        if (!_activeList.contains(ss)) {
            _activeList.add(ss);
            mNeedsRefreshSideIcon = true;
        }
    }

    /**
     * Used during trimming: drops the thumbnail from both lists and frees its display objects
     * unless it is still drawn.
     */
    public void removeFromActive(final CyThumbnail ss) {
        ss.setRect(_lineStatus);
        _requestList.remove(ss);
        _activeList.remove(ss);
        if (ss.needsRemoveObjectWithoutDrawList()) {
            if (!_drawList.contains(ss)) {
                ss.removeObjectWithoutDrawList(_appViewController, _listStatus);
            }
        }
    }

    /**
     * A changed icon moves the text, so the text is re-laid and a press on this thumbnail is
     * dropped; returns whether that happened.
     */
    private boolean changeIconSprite(final CyThumbnail ss) {
        /* サイドアイコン、ステートアイコン変化しているならチェックする */
        boolean needUpdateText = ss.changeIconSprite(_listStatus);
        if (needUpdateText) {
            ss.setTextAlpha((byte) 0xff);
            ss.setTextPosition(_lineStatus);

            if (mThumbnailTouchingStatus.isTouchingThumbnail(ss.getIndex())) {
                mThumbnailTouchingStatus.reset();
            }
            return true;
        }
        return false;
    }

    @Override
    public void draw(final CyGraphicSystem g, final CyCanvasViewPort port) {
        // The port is shifted by node position and restored at the end, because the same port is
        // shared with later drawing.
        final float orixX = port._x, orixY = port._y;
        port._y += _nodeY;
        float x = orixX + _nodeX, y = port._y;
        final int size = _drawList.size();
        // A dummy replaces the whole thumbnail drawing, scroll bar included.
        if (mDummy != null) {
            mDummy.draw(g, port, x);
        } else if (size > 0) {
            x += _listStatus._allFixX;
            g.setViewPort(port);
            // Shadows of all drawn thumbnails are batched into one buffer and drawn first, so
            // thumbnails go on top of them.
            g.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
            for (int i = 0; i < size; i++) {
                final CyListThumbnail ss = _drawList.get(i);
                port._x = (float) ss._centerX + x;
                port._y = (float) ss.getY() + y;
                g.setDrawPosition(port);
                ss.addShadowBuffer(g);
            }
            g.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
            g.drawBuffer();

            final boolean isEditMode = _listStatus.isEditMode();
            for (int i = 0; i < size; i++) {
                final CyListThumbnail ss = _drawList.get(i);
                port._x = (float) ss._centerX + x;
                port._y = (float) ss.getY() + y;
                g.setDrawPosition(port);
                ss.drawForList(g, isEditMode);
            }
            // Separators start at the top of the first drawn thumbnail and are placed by adding
            // each thumbnail's height.
            if (_listStatus.getListThumbnailType().isEnabledSeparatorBetweenThumbnail()) {
                final CyListThumbnail ss = _drawList.get(0);
                port._x = mContext.mDeviceInfo._left;
                port._y = (float) ss.getY() + y;
                // In 2024 layout edit mode a light line goes only between two neighbours that both
                // show the selected edit color.
                if (isEditMode && _listStatus.isLayout2024()) {
                    _underLine.setColor((byte) 213, (byte) 214, (byte) 215, (byte) 255);
                    for (int i = 0, maxIndex = size - 1; i < maxIndex; i++) {
                        final CyListThumbnail topBase = _drawList.get(i);
                        final CyListThumbnail bottomBase = _drawList.get(i + 1);
                        port._y += topBase.getListAreaHeight(_listStatus);
                        if (topBase.isSelectEditColorFrom2024UI() && bottomBase.isSelectEditColorFrom2024UI()) {
                            g.setDrawPosition(port);
                            g.addBuffer(_underLine);
                        }
                    }
                } else {
                    // Otherwise black lines at 20% of the fade: rate 1.0 gives alpha 51. size + 1
                    // lines are drawn, one above each thumbnail and one below the last; the 2024
                    // layout skips the one above the first panel.
                    _underLine.setColor((byte) 0, (byte) 0, (byte) 0, (byte) (_listStatus.getFadeRate() * 51));

                    int loopMax = size + 1;
                    int i = 0;
                    if (_listStatus.isLayout2024()) {
                        if (ss.getIndex() == 1) {
                            port._y += ss.getListAreaHeight(_listStatus);
                            i = 1;
                        }
                    }

                    for (; i < loopMax; i++) {
                        g.setDrawPosition(port);
                        g.addBuffer(_underLine);
                        if (i < size) {
                            final CyListThumbnail ss2 = _drawList.get(i);
                            port._y += ss2.getListAreaHeight(_listStatus);
                        }
                    }
                }
                g.drawBuffer();
            }
            if (mScrollBarCanNull != null) {
                // The scroll bar appears only when the content is taller than the area, that is a
                // negative limit.
                if (_scroll._scrollLimit < 0) {
                    port._x = orixX;
                    port._y = y;
                    g.setDrawPosition(port);
                    mScrollBarCanNull.onDraw(g);
                }
            }
        }
        // The bottom area is hidden while a dummy shows; the footer is placed from the node's top
        // instead of the scrolled Y.
        if (mDummy == null) {
            if (mBottomAreaCanNull != null) {
                port._x = x;
                port._y = y + mBottomAreaCanNull.getPositionY();
                g.setDrawPosition(port);
                mBottomAreaCanNull.onDraw(g);
            }
        }
        if (mFooterPartsCanNull != null) {
            port._x = x;
            port._y = orixY + mFooterPartsCanNull.getStartY();
            g.setDrawPosition(port);
            mFooterPartsCanNull.onDraw(g);
        }
        port._x = orixX;
        port._y = orixY;
        g.setDrawPosition(port);
    }

    /**
     * The position is captured before sizes change, so the same row can be put back after
     * relayout.
     */
    @Override
    public void onRefreshScreen() {
        createSavePositionStatus(false);
        _scroll.onRefreshScreen();
        setSizeData();
        mHalfModalPinchTopIndex = -1;
        _underLine.resetVertex();
        setThumbnailX();
        final int size = _panelList.size();
        boolean changeSide;
        if (mDummy != null) {
            mDummy.onRefreshScreen();
        }
        mThumbnailTouchingStatus.reset();
        final CyTextureLoaderForApplication loader = mContext.mTextureLoader;
        for (int i = 0; i < size; i++) {
            final CyListThumbnail ss = _panelList.get(i);
            // Every panel is rechecked with forced icon and state changes, because sizes may
            // differ after a screen change.
            changeSide = ss.changeIconSprite(_listStatus, true);
            if (ss.createThmIcon(_lineStatus, true)) {
                changeSide = true;
            }
            ss.onRefreshScreenList(loader, _lineStatus);
            if (changeSide) {
                ss.setTextAlpha((byte) 0xFF);
            }
        }
        // The limit is recomputed before the position is restored, and limitFix then clamps it
        // into the new range.
        setScrollLimit();
        _scroll.touchesCancelled();
        loadPosition();
        _scroll.limitFix();
        setPanelY();
    }

    private CyIndexWithFloat createSavePositionStatus(final boolean needsSave) {
        // A pending pinch is applied first so the saved position matches the layout the user sees.
        _thumbnailPinch.pinchCancel();
        if (_listStatus.getListThumbnailType().isEnabledPinch()) {
            final boolean isChange = _thumbnailPinch.isChangeLengthWithReset();
            final boolean needsRefreshData = _thumbnailPinch.needsRefreshDataWithReset();

            if (isChange || needsRefreshData) {
                _listStatus.setWithRate(_thumbnailPinch._lineUp, _thumbnailPinch._pinchRate);
                _lineStatus.setHeightRate(1.0f);
                int columnIndex = _thumbnailPinch._referenceNum / _listStatus._lineUp;
                float per = _listStatus._listPanelHeight;
                _scroll.setY(_thumbnailPinch._fixY + (per * (_thumbnailPinch._referenceRate - (columnIndex + 1))));
                setPanelY();
            }
        }

        final int size = _panelList.size();
        final CyIndexWithFloat result = this.mSavePosition;
        // An empty list saves index 0 at rate 1.0, the top.
        if (size < 1) {
            result._index = 0;
            result._floatNumber = 1.0f;
            return result;
        }
        final int lineUp = _listStatus._lineUp;
        // The top row is the first whose Y is not more than one thumbnail height and start offset
        // above the list top.
        final float height = -_listStatus._thmHeight - _listStatus._thmStart;
        int startIndex = -1;
        float y = 0;

        for (int i = 0; i < size; i += lineUp) {
            final CyListThumbnail ss2 = _panelList.get(i);
            y = (float) ss2.getY();
            if (y >= height) {
                startIndex = i;
                break;
            }
        }
        // If no row qualifies, the last row is taken: size 10, line-up 3 gives panel 9; size 9
        // gives panel 6.
        if (startIndex == -1) {
            startIndex = size % lineUp;
            if (startIndex == 0) {
                startIndex = size - lineUp;
            } else {
                startIndex = size - startIndex;
            }
            if (startIndex < 0) {
                startIndex = 0;
            }
            if (startIndex >= size) {
                startIndex = size - 1;
            }
            final CyListThumbnail ss2 = _panelList.get(startIndex);
            y = (float) ss2.getY();
        }
        result._index = startIndex;

        // Rate is (y + h) / h: y -50 with height 200 gives 0.75.
        float preHeight = _panelList.get(startIndex).getListAreaHeight(_listStatus);
        result._floatNumber = (y + preHeight) / preHeight;
        return result;
    }

    private void setThumbnailX() {
        // Grid layout: centerX = column * (width + offset) + width / 2 + offset. Width 100, offset
        // 10, line-up 3 gives 60, 170, 280, then repeats.
        if (_listStatus.getListThumbnailType().isEnabledPinch()) {
            final float fixedW = _listStatus._thmWidth + _listStatus._thmSideOffset;
            final float headW = _listStatus._thmWidth * 0.5f + _listStatus._thmSideOffset;
            final int lineUp = _listStatus._lineUp;
            final int size = _panelList.size();

            int lineIndex = 0;
            for (int i = 0; i < size; i++) {
                final CyListThumbnail ss = _panelList.get(i);
                ss.setCenterX(lineIndex * fixedW + headW);
                lineIndex++;
                if (lineIndex >= lineUp) {
                    lineIndex = 0;
                }
            }
        } else {
            // Without pinch, the 2024 layout puts every thumbnail in one column at the same
            // centerX with its own left offset.
            if (_listStatus.isLayout2024()) {
                final float centerX = _listStatus._thmWidth * 0.5f + _listStatus._thmSideLeftOffset;
                for (int i = 0, size = _panelList.size(); i < size; i++) {
                    final CyListThumbnail thum = _panelList.get(i);
                    thum.setCenterX(centerX);
                }
            } else {
                final float fixedW = _listStatus._thmWidth + _listStatus._thmSideOffset;
                final float headW = _listStatus._thmWidth * 0.5f + _listStatus._thmSideOffset;
                final int lineUp = _listStatus._lineUp;
                final int size = _panelList.size();

                int lineIndex = 0;
                for (int i = 0; i < size; i++) {
                    final CyListThumbnail ss = _panelList.get(i);
                    ss.setCenterX(lineIndex * fixedW + headW);
                    lineIndex++;
                    if (lineIndex >= lineUp) {
                        lineIndex = 0;
                    }
                }
            }
        }
    }

    /**
     * The limit is the draw height minus content height, separator, bottom area and footer, so it
     * is negative when content is taller. Example: 10 panels, line-up 3, rows 200 gives 800; draw
     * height 600 gives -200 before the other parts.
     */
    private void setScrollLimit() {
        final int size = _panelList.size();
        float height;
        // Grids use uniform row height times row count rounded up; a single column sums each
        // thumbnail's own height.
        if (_listStatus._lineUp > 1) {
            float listPanelHeight = _listStatus._listPanelHeight;
            height = listPanelHeight * (float) Math.ceil((float) size / _listStatus._lineUp);
            height = _listStatus._drawHeight - height;
        } else {
            height = _listStatus._drawHeight;
            for (int i = 0; i < size; i++) {
                final CyListThumbnail thum = _panelList.get(i);
                height -= thum.getListAreaHeight(_listStatus);
            }
        }
        height -= _underLine._h;
        if (mBottomAreaCanNull != null) {
            height -= mBottomAreaCanNull.getAreaHeight();
        }
        if (mFooterPartsCanNull != null) {
            height -= mFooterPartsCanNull.getAreaHeightFromIsEnable();
        }
        _scroll.setScrollLimitSimple(height);
    }

    /**
     * 列のタグを置き換える
     *
     * @param newTag 新しく列に置き換わるタグ
     */
    public void changeColumnLine(final CyTag newTag) {
        // Only the column of the current scene takes a new tag. It updates the canvas ID and tag
        // and drops the press, but does not call refreshTag.
        if (newTag != null) {
            final CySceneIndexState sceneState = _appViewInteractor._sceneIndexState;
            final int sceneIndex = _listCanvas.getSceneIndex();
            if (sceneState.getCurrentSceneIndex() != sceneIndex) {
                return;
            }
            _listCanvas.getIdState().setId(newTag.getInMyBook());
            mThumbnailTouchingStatus.reset();
            _requestTag = newTag;
        }
    }

    private void openView() {
        // Acts on the pressed area of the pressed thumbnail. Every finished path ends by resetting
        // the touch state, and recursive calls after a type change end with their own reset.
        final CyListThumbnail thumbnail = mThumbnailTouchingStatus.getTouchingThumbnail(_panelList);
        if (thumbnail == null) {
            mThumbnailTouchingStatus.reset();
            return;
        }
        final CyContent content = thumbnail.getContent();
        if (content.isBlank()) {
            mThumbnailTouchingStatus.reset();
            return;
        }
        if (!_appViewController.canButtonTouch()) {
            mThumbnailTouchingStatus.reset();
            return;
        }
        // The open-list area is handled the same way as the viewer area.
        if (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_OPENLIST) {
            mThumbnailTouchingStatus.setTouchViewType(CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER);
        }
        // In edit mode, custom manager lists open a series as a category list when allowed; other
        // edit lists toggle the whole item's selection and announce the change.
        if (_listStatus.isEditMode()) {
            if (_listCanvas.isCustomManagerBaseList()
                    && mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER) {
                mThumbnailTouchingStatus.reset();
                if (_listCanvas.canCreateCategoryList()) {
                    final ArrayList<CyContent> seriesContents = content.getSeriesContents();
                    if (CyCollections.isNullOrEmpty(seriesContents)) {
                        return;
                    }
                    final CyTag tag = content.getTag();
                    if (tag != null) {
                        _appViewInteractor.startListDraw(tag, seriesContents,
                                _listCanvas.getMetadataHolder(), _listCanvas.getCustomListType());
                    }
                }
                return;
            } else {
                final boolean toSelect = !thumbnail.isEditAllSelect();
                final boolean changeStatus = setSelectedStateAllToContent(content, toSelect);
                if (changeStatus) {
                    thumbnail.setIsEditSelect(toSelect, _listStatus);
                    if (!mThumbnailListToUpdateFunctionIcon.contains(thumbnail)) {
                        mThumbnailListToUpdateFunctionIcon.add(thumbnail);
                    }
                }
                _appViewController.event(CyUIConfig.CyEventChangeEditSelectContents, null);
                _appViewController.setNeedsDraw();
            }
        } else {
            if (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON) {
                final byte rightUpType = content.getRightUpType();
                final byte rightUpResult = content.getRightUpResult();
                selectFunctionIcon(thumbnail, rightUpType, rightUpResult);
            } else if (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_CART) {
                final byte cartSelect = thumbnail.getCartSelect();
                if (cartSelect == 2) {
                    mThumbnailTouchingStatus.setTouchViewType(CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER);
                    openView();
                    return;
                }
                if (cartSelect == 1) {
                    _appViewController.getPartsForApp().showCartView();
                } else {
                    _appViewInteractor.getPartsForApp().addCart(content);
                }
            } else if (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_CONTENTMENU) {
                // The content menu opens only once the thumbnail's text is set, since the menu is
                // built from it.
                if (thumbnail.isSettedText()) {
                    _appViewController.openContentMenu(thumbnail, thumbnail.getContent(), _requestTag, _listCanvas, _lineStatus);
                }
            } else if (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_SUBBUTTON) {
                // Ex content dispatches by the canvas ID: 13, 10 or 14 each call the named manager
                // on a worker thread with an id, segment number and type map, and only when the
                // type is known; callbacks do nothing. Non-ex content runs its sub function.
                if (content.isEx()) {
                    final byte id = _listCanvas.getIdState().getId();
                    final String requestID = content.getId();
                    final String type = content.getContentType();
                    if (id == 13) {
                        if (type != null) {//お気に入り設定変更
                            CyThreadManager.getInstance().addThreadSimple(new Runnable() {

                                @Override
                                public void run() {
                                    FavoriteManager.showDialogForChangeSetting(requestID, content.getSegmentNo(), type,
                                            (result, list) -> {});
                                }
                            });
                        }
                    } else {
                        final ArrayList infoList = new ArrayList<>();
                        final HashMap map = new HashMap<>();
                        map.put("id", requestID);
                        map.put("segment_no", content.getSegmentNo());
                        infoList.add(map);
                        if (id == 10) {
                            if (type != null) {//閲覧履歴削除
                                map.put("type", type);
                                CyThreadManager.getInstance().addThreadSimple(new Runnable() {

                                    @Override
                                    public void run() {
                                        ReadingHistoryManager.deleteInfo(infoList, (result, list) -> {}, (dialog, which) -> {});
                                    }
                                });
                            }
                        } else {
                            if (id == 14) {
                                if (type != null) {//ダウンロード本削除
                                    map.put("type", type);
                                    CyThreadManager.getInstance().addThreadSimple(new Runnable() {

                                        @Override
                                        public void run() {
                                            ContentManager.removeContentsDataWithList(infoList, new ContentManager.RemoveContentsCallback() {
                                                @Override
                                                public void onRemoveFinished(ProcessResult processResult) {
                                                }
                                            }, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }
                    }
                } else {
                    selectFunctionIcon(thumbnail, content.getSubFunctionType(), content.getSubFunctionResult());
                    content.selectSubFunctionButton();
                }
            } else if (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER) {
                // A series opens as a category list when it has more than one volume or a latest
                // entry, saving position 0 for non-simple-bought canvases; a single volume opens
                // directly.
                if (content.isExSeries()) {
                    mThumbnailTouchingStatus.reset();
                    final ArrayList<CyContent> seriesContents = content.getSeriesContents();
                    if (CyCollections.isNullOrEmpty(seriesContents)) {
                        return;
                    }
                    final CyTag tag = content.getTag();
                    if (tag != null) {
                        if (seriesContents.size() > 1 || tag.getLatestContent() != null) {
                            if (_listCanvas.canCreateCategoryList()) {
                                if (!_listCanvas.isSimpleBuyed()) {
                                    _appViewInteractor._sceneIndexState.savePosition(_listCanvas.getSceneIndex(), 0, 0);
                                }
                                _appViewInteractor.startListDraw(tag, seriesContents,
                                        _listCanvas.getMetadataHolder(), _listCanvas.getCustomListType());
                            }
                            return;
                        }
                    }
                    if (_listCanvas.openContentWithCheck(seriesContents.get(0), _requestTag)) {
                        _scroll.resetMoveStatus();
                        if (mScrollBarCanNull != null) {
                            mScrollBarCanNull.setIsBarScroll(false);
                        }
                    }
                    return;
                }
                // Ex book type 1 opens the introduction unless on the free plan; type 5 starts a
                // search by its tag's ID; any other type that is a new book opens the
                // introduction.
                if (content.isEx()) {
                    final byte bookType = content.getBookType();
                    if (bookType == 1) {
                        if (!_appViewInteractor.isFreePlan()) {
                            mThumbnailTouchingStatus.setTouchViewType(CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION);
                            openView();
                            return;
                        }
                    } else if (bookType == 5) {
                        String id = content.getTag().getID();
                        if (id != null) {
                            _appViewInteractor.setSearchCreator(id);
                        }
                        mThumbnailTouchingStatus.reset();
                        return;
                    } else {
                        if (content.isNewBook()) {
                            mThumbnailTouchingStatus.setTouchViewType(CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION);
                            openView();
                            return;
                        }
                    }
                }
                if (_listCanvas.openContentWithCheck(content, _requestTag)) {
                    _scroll.resetMoveStatus();
                    if (mScrollBarCanNull != null) {
                        mScrollBarCanNull.setIsBarScroll(false);
                    }
                }
            } else if (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION) {
                // Type 5 goes back through the viewer path, which handles it without re-entering
                // here.
                if (content.isEx() && content.getBookType() == 5) {
                    mThumbnailTouchingStatus.setTouchViewType(CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER);
                    openView();
                    return;
                }
                // The introduction needs a cover ID; without one nothing opens, but the touch is
                // still reset.
                final String coverId = content.getCoverID();
                if (coverId != null) {
                    _scroll.resetMoveStatus();
                    if (mScrollBarCanNull != null) {
                        mScrollBarCanNull.setIsBarScroll(false);
                    }
                    _listCanvas.getSceneAnalytics().sendVisitSelect(_requestTag, content);
                    _appViewController.getViewDelegate().openMagazineIntroduction(
                            coverId, content.getSegmentNo(), content.getContentTypeWhenCoverID(), content.getValue());
                }
            }
        }
        mThumbnailTouchingStatus.reset();
    }

    private void selectFunctionIcon(final CyListThumbnail thumbnail, final byte rightUpType, final byte rightUpResult) {
        // The callback may arrive later on another thread, so it checks release before and inside
        // the GL lock and only queues the thumbnail if it is still active.
        final CySceneCanvasFunctionIconRequest.CyRightUpChangeCallback callback = new CySceneCanvasFunctionIconRequest.CyRightUpChangeCallback() {
            @Override
            public void onFinished(boolean isSuccess, ArrayList<String> errorIds) {
                if (CyListColumnNode.this.isRelease()) {
                    return;
                }
                if (isSuccess) {
                    synchronized (CyUIConfig.CY_SYNCHRO_GL) {//描画と排他にする
                        if (CyListColumnNode.this.isRelease()) {
                            return;
                        }
                        if (_activeList.contains(thumbnail)) {
                            if (!mThumbnailListToUpdateFunctionIcon.contains(thumbnail)) {
                                mThumbnailListToUpdateFunctionIcon.add(thumbnail);
                                _appViewController.setNeedsDraw();
                            }
                        }
                    }
                }
            }
        };
        _listCanvas.selectFunctionIcon(thumbnail.getContent(), rightUpResult, rightUpType, callback);
    }

    /**
     * タッチアップ時のオープンに使う
     *
     * @param isAnimationAfter タッチアップ後のupdateFrame後かどうか
     * @return リターンがtrueなら後の処理はしない
     */
    private boolean openViewWhenTouchUp(final boolean isAnimationAfter) {
        // Returns true when the touch was handled (opened or dropped), false when the caller
        // should keep waiting.
        if (_listStatus.isEditMode()) {
            openView();
            return true;
        }
        // While a second tap could still come, keep frames coming and decline to open yet.
        if (_scroll.canDoubleTouchTime()) {
            //ダブルタッチがし終えるまで待つ
            _appViewController.setNeedsUpdateFrame();
            return false;
        }
        if (mThumbnailTouchingStatus.getTouchViewType() != CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER) {
            openView();
            return true;
        }

        final CyListThumbnail ss = mThumbnailTouchingStatus.getTouchingThumbnail(_panelList);
        if (ss == null) {
            mThumbnailTouchingStatus.reset();
            return true;
        }
        final CyContent content = ss.getContent();
        // Viewer taps on book type 0 outside scene 4 that cannot check a free price and are not
        // bought wait; after the animation step they give up once the wait time has passed.
        if (content.getBookType() == 0 && _listCanvas.getSceneIndex() != 4
                && !content.canCheckFreePrice() && content.getBuyStatus() != 1) {
            if (isAnimationAfter) {
                if (!mThumbnailTouchingStatus.isInWaitingTimeForStartView()) {
                    mThumbnailTouchingStatus.reset();
                    return true;
                }
            }
            return false;
        }
        openView();
        return true;
    }

    /**
     * Resets the rect for the new texture. A thumbnail that is still under the finger with no area
     * set gets the pressed look, and edit mode applies the edit color.
     */
    private void fixWhenSetThumbnail(final CyThumbnail ss) {
        ss.setRect(_lineStatus);
        if (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_NON) {
            if (mThumbnailTouchingStatus.isTouchingThumbnail(ss.getIndex())) {
                ss.setColor(true);
                _needsAnimationColor = true;
            }
        }
        if (_listStatus.isEditMode()) {
            ss.setEditColor();
        }
        mNeedsRefreshPosition = true;
    }

    /**
     * パネルの位置、大きさ変化などの通知(フルアップデート)
     */
    private void setPanelY() {
        // Visibility uses the safe screen height; search lists extend it upward by the header
        // height, which may be hidden.
        final float screenHeight = mContext.mDeviceInfo._safeHeight;
        double y = _scroll.getPositionY();
        float topHeight;
        if (mSearchMetadataCanNull != null) {
            topHeight = _listCanvas.getHeaderHeight();
        } else {
            topHeight = 0;
        }
        final int lineUp = _listStatus._lineUp;
        final int size = _panelList.size();
        int startIndex = -1;
        int endIndex = -1;
        double checkY = y;
        // Rows are tested by their top Y: visible if it lies between -(rowHeight + topHeight) and
        // the screen height. Scanning stops at the first row after the visible block.
        for (int i = 0; i < size; i += lineUp) {
            final CyListThumbnail ss = _panelList.get(i);
            float preHeight = ss.getListAreaHeight(_listStatus);
            if (-(preHeight + topHeight) <= checkY && screenHeight >= checkY) {
                endIndex = i;
                if (startIndex == -1) {
                    startIndex = endIndex;
                }
            } else if (startIndex != -1) {
                break;
            }
            checkY += preHeight;
        }

        // The end is widened to the last cell of its row and clamped to the list.
        if (endIndex != -1) {
            endIndex += (lineUp - 1);
            if (endIndex >= size) {
                endIndex = size - 1;
            }
        }
        // Simple-bought canvases recheck icons whenever the first or last visible index moves.
        if (_listCanvas.isSimpleBuyed()) {
            final int drawSize = _drawList.size();
            if (drawSize > 0) {
                final CyListThumbnail top = _drawList.get(0);
                if (startIndex != top._index - 1) {
                    mNeedsRefreshSideIcon = true;
                } else {
                    final CyListThumbnail bottom = _drawList.get(drawSize - 1);
                    if (endIndex != bottom._index - 1) {
                        mNeedsRefreshSideIcon = true;
                    }
                }
            }
        }
        _drawList.clear();
        if (startIndex >= 0) {
            _needsRequestTagInfo = true;
            // Panels outside the visible slice that are not active give up their display objects.
            for (int i = 0; i < startIndex; i++) {
                final CyListThumbnail ss = _panelList.get(i);
                if (ss.needsRemoveObjectWithoutDrawList()) {
                    if (!_activeList.contains(ss)) {
                        ss.removeObjectWithoutDrawList(_appViewController, _listStatus);
                    }
                }
            }
            for (int i = endIndex + 1; i < size; i++) {
                final CyListThumbnail ss = _panelList.get(i);
                if (ss.needsRemoveObjectWithoutDrawList()) {
                    if (!_activeList.contains(ss)) {
                        ss.removeObjectWithoutDrawList(_appViewController, _listStatus);
                    }
                }
            }
            for (int i = startIndex; i <= endIndex; i++) {//DrawListに追加する
                final CyListThumbnail ss = _panelList.get(i);
                _drawList.add(ss);
                if (ss.needsCreateObjectInDrawList()) {
                    ss.createObjectInDrawList(_appViewController, _lineStatus, (byte) -1);
                }
                changeIconSprite(ss);
            }
        }

        if (mSearchMetadataCanNull != null) {
            if (_drawList.size() > 0) {
                mSearchMetadataCanNull.setDrawListThumbnail(_drawList.get(0), _drawList.get(_drawList.size() - 1));
            } else {
                mSearchMetadataCanNull.setDrawListThumbnail(null, null);
            }
        }

        //リクエスト範囲更新
        _isSkipRequest = false;
        _requestUpperIndex = -1;
        _requestBottomIndex = -1;
        if (size > 0) {
            // Pinch lists take rows whose Y lies between min(-drawHeight - (h + 1), -(h + 1)) and
            // max(screenHeight, 2 * drawHeight); others take the visible slice widened by 5 panels
            // each way.
            if (_listStatus.getListThumbnailType().isEnabledPinch()) {
                final float thumbnailHeight = _listStatus._listPanelHeight;
                float lineGap = 1.0f;
                float startPos = -_listStatus._drawHeight - (lineGap + thumbnailHeight);
                float endPos = _listStatus._drawHeight * 3.0f + (-_listStatus._drawHeight);
                float scrollTop = -(thumbnailHeight + lineGap);
                float scrollBottom = screenHeight;
                if (endPos > screenHeight) {
                    scrollBottom = endPos;
                }
                if (startPos < scrollTop) {
                    scrollTop = startPos;
                }
                double y2 = y;
                for (int i = 0; i < size; i += lineUp) {
                    if (scrollTop <= y2 && scrollBottom >= y2) {
                        _requestBottomIndex = i;
                        if (_requestUpperIndex == -1) {
                            _requestUpperIndex = _requestBottomIndex;
                        }
                    } else if (_requestUpperIndex != -1) {
                        break;
                    }
                    y2 += thumbnailHeight;
                }
            } else {
                if (startIndex >= 0) {
                    _requestUpperIndex = startIndex - 5;
                    if (_requestUpperIndex < 0) {
                        _requestUpperIndex = 0;
                    }
                    _requestBottomIndex = endIndex + 5;
                    if (_requestBottomIndex >= size) {
                        _requestBottomIndex = size - 1;
                    }
                }
            }
        }

        // The bottom is widened to the end of its row and clamped, as for the visible slice.
        if (_requestBottomIndex != -1) {
            _requestBottomIndex += lineUp - 1;
            if (_requestBottomIndex >= size) {
                _requestBottomIndex = size - 1;
            }
        }
        // Grids give each row a uniform height; a single column stacks each thumbnail's own
        // height.
        if (lineUp > 1) {
            final float thumbnailHeight = _listStatus._listPanelHeight;
            int sy = 0;
            for (int i = 0; i < size; i++) {
                final CyListThumbnail ss = _panelList.get(i);
                ss.setY(y);
                sy++;
                if (sy >= lineUp) {
                    sy = 0;
                    y += thumbnailHeight;
                }
            }
        } else {
            for (int i = 0; i < size; i++) {
                final CyDrumThumbnail ss = _panelList.get(i);
                ss.setY(y);
                y += ss.getListAreaHeight(_listStatus);
            }
        }
        // The bottom area follows the last panel, or the header height plus scroll Y when there
        // are none.
        if (mBottomAreaCanNull != null) {
            if (size > 0) {
                final CyDrumThumbnail ss = _panelList.get(size - 1);
                mBottomAreaCanNull.setPositionY((float) (ss.getY() + ss.getListAreaHeight(_listStatus)));
            } else {
                mBottomAreaCanNull.setPositionY((float) (_listCanvas.getHeaderHeight() + _scroll.getPositionY()));
            }
        }
        if (mDummy != null) {
            mDummy.setY();
        }
        _appViewController.setNeedsDraw();
        if (mScrollBarCanNull != null) {
            if (_scroll._scrollLimit < 0) {
                mScrollBarCanNull.setScrollBarPrimitivePos();
            }
        }
        // Non-pinch lists refresh mSavePosition on every layout, so later restores return here.
        if (!_listStatus.getListThumbnailType().isEnabledPinch()) {
            createSavePositionStatus(false);
        }
    }

    @Override
    public boolean onEvent(final int type, final Object o) {
        // Returns true only for the more-list-before-change and always-check events; every other
        // event returns false.
        switch (type) {
            case CyUIConfig.CyEventEndWebView: {
                _scroll.resetMoveStatus();
                if (mScrollBarCanNull != null) {
                    mScrollBarCanNull.setIsBarScroll(false);
                }
                mThumbnailTouchingStatus.reset();
                break;
            }
            case CyUIConfig.CyEventMoreListBeforeChange: {
                mMode.refreshDownloadWaitContents();
                if (_listCanvas.isCustomManagerBaseList()) {
                    refreshEditStatus();
                }
                return true;
            }
            // Closing a more-list reapplies edit marks, refetches product info for the favorite
            // sort and rechecks icons.
            case CyUIConfig.CyEventMoreListClose: {
                refreshFromEdit();
                if (mFavoriteSortCanNull != null) {
                    mFavoriteSortCanNull.setNeedsRequestProductInfo();
                }
                mNeedsRefreshSideIcon = true;
                break;
            }
            // The always-check event also runs the favorite sort while another view is open, since
            // frame updates may not reach it then.
            case CyUIConfig.CyEventCheckWhenAlways: {
                mThumbnailTouchingStatus.onUpdateFrameAlways(mContext);
                if (mFavoriteSortCanNull != null) {
                    if (_appViewController.isOpenOtherView()) {
                        mFavoriteSortCanNull.onUpdateFrame(_panelList, _activeList, _listCanvas, _requestTag);
                    }
                }
                return true;
            }
            case CyUIConfig.CyEventOpeningEnd: {
                if (_appViewController.getAppType() == 1) {
                    _listCanvas.getSceneAnalytics().sendDisplay(_requestTag);
                    if (_listCanvas.getSceneIndexValue().isMyBookshelf()) {
                        _appViewInteractor.setStatusID(_requestTag);
                    }
                } else {
                    _appViewInteractor.setStatusID(_requestTag);
                }
                return false;
            }
            case CyUIConfig.CyEventTouchesCancelled: {
                _thumbnailPinch.pinchCancel();
                _scroll.touchesCancelled();
                if (mScrollBarCanNull != null) {
                    mScrollBarCanNull.setIsBarScroll(false);
                }
                if (mBottomAreaCanNull != null) {
                    mBottomAreaCanNull.touchesCancelled();
                }
                if (mFooterPartsCanNull != null) {
                    mFooterPartsCanNull.touchesCancelled();
                }
                mThumbnailTouchingStatus.reset();
                return false;
            }
            case CyUIConfig.CyEventRequestRefresh: {
                if (mSearchMetadataCanNull != null) {
                    mSearchMetadataCanNull.reloadWhenStop();
                }
                return false;
            }
            case CyUIConfig.CyEventPinchCancel: {
                _thumbnailPinch.pinchCancel();
                return false;
            }
            // A grid change made elsewhere is applied as a pinch to the line-up set for this
            // article flag, only on the active canvas.
            case CyUIConfig.CyEventGridChangeFromOther: {
                if (_appViewController.isActiveSceneCanvas(_listCanvas)) {
                    int lineUp = _appViewController.getThumbnailLineUp(_listStatus.isArticle()).getLineUp();
                    _thumbnailPinch.setPinchFromOther(lineUp);
                }
                return false;
            }
            case CyUIConfig.CyEventMenuStartAction:
            case CyUIConfig.CyEventContentMenuStartAction: {
                _scroll.resetMoveStatus();
                mThumbnailTouchingStatus.reset();
                for (final CyListThumbnail thumbnail : _panelList) {
                    thumbnail.setColor(false);
                }
                if (mScrollBarCanNull != null) {
                    mScrollBarCanNull.setIsBarScroll(false);
                }
                return false;
            }
            // Only the active canvas reacts. Outside scene 4 all selections are cleared at once;
            // the panels are resynced on the next frame.
            case CyUIConfig.CyEventChangeIsEditMode: {
                if (!_appViewController.isActiveSceneCanvas(_listCanvas)) {
                    return false;
                }
                if (_listCanvas.getSceneIndex() != 4) {
                    for (final CyListThumbnail ss : _panelList) {
                        final CyContent content = ss.getContent();
                        content.setSelectedStateOnEdit(false);
                    }
                }
                if (mFooterPartsCanNull != null) {
                    mFooterPartsCanNull.onEvent(type, o);
                }
                _needsEditSelectFix = true;
                _appViewController.setNeedsDraw();
                break;
            }
            // Type 2 toggles select-all. Other types turn the mode's selected contents into
            // parameter maps; the content list is passed only for non-simple-bought normal lists.
            case CyUIConfig.CyEventExecutionEdit: {
                if (_appViewController.isActiveSceneCanvas(_listCanvas) && _appViewController.isSceneRunning()) {
                    final Number selectNumber = CyObjects.castToNumber(o);
                    final int sType = selectNumber == null ? -1 : selectNumber.intValue();
                    if (sType == 2) {
                        if (_listStatus.isEditMode()) {
                            toggleSelectedStatusAll();
                        }
                        return false;
                    }
                    _needsEditSelectFix = true;
                    if (o != null && _contents != null) {
                        List<CyContent> selectedContents = mMode.getSelectedContents(_panelList);
                        if (CyCollections.isNullOrEmpty(selectedContents)) {
                            return false;
                        }
                        CyFixedValuePair<List<Map<String, Object>>, List<CyContent>> converted = mMode.convertFromContentToParameters(selectedContents, sType);
                        List<Map<String, Object>> list = converted.getFirstValue();
                        List<CyContent> contents = !_listCanvas.isSimpleBuyed() && _listCanvas.getCustomListType() == 0
                                ? converted.getSecondValue() : null;
                        CyApplicationViewController activity = _appViewController;
                        // An empty parameter list for type 1 shows a dialog with a fixed message;
                        // other types just stop.
                        if (CyCollections.isNullOrEmpty(list)) {
                            if (sType == 1) {
                                activity.openDialog(mContext.getActivity(),
                                        "\u3059\u3079\u3066\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u6e08\u3067\u3059\n\u203b\u30c0\u30a6\u30f3\u30ed\u30fc\u30c9\u4e2d\u306e\u3082\u306e\u3082\u542b\u307f\u307e\u3059",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                            }
                            return false;
                        }
                        mMode.updateContentsByParameters(list, sType, contents);
                    }
                }
                return false;
            }
            case CyUIConfig.CyEventStartLockFromSceneHeader: {
                _scroll.touchesCancelled();
                break;
            }
            // Both events lay out again and force a request, bypassing the scroll wait.
            case CyUIConfig.CyEventBeforeCreateOtherViewPartsForBase: {
                setPanelY();
                requestThumbnailWhenUpdate(true);
                break;
            }
            case CyUIConfig.CyEventFinishPartsView: {
                setPanelY();
                requestThumbnailWhenUpdate(true);
                _appViewController.setNeedsDraw();
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean needsLatestInfoRequestFromDrawTag() {
        return false;
    }

    /**
     * Lets the mode update the panels and schedules a selection resync, unless the canvas is
     * released.
     */
    public void cancelEditWhenDialogSelect(final CySceneCanvas canvas, final CyApplicationViewController appController) {
        if (canvas.isRelease()) {
            return;
        }
        mMode.onUpdated(_panelList, appController);
        _needsEditSelectFix = true;
        appController.event(CyUIConfig.CyEventChangeEditSelectContents, null);
        appController.setNeedsDraw();
    }


    /**
     * Returns false when the list already matches the controller's edit mode; otherwise every
     * panel is deselected, recolored and re-laid.
     */
    public boolean changeEditMode() {
        final boolean result = _appViewController.isEditMode();
        if (_listStatus.isEditMode() == result) {
            return false;
        }
        _listStatus.setIsEditMode(result);
        mThumbnailListToUpdateFunctionIcon.clear();
        /* ステートアイコンの変化とステートアイコン上でのタッチを中止 */
        boolean isFunctionTouching = (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON);
        for (int i = 0, size = _panelList.size(); i < size; i++) {
            final CyListThumbnail thumbnail = _panelList.get(i);
            thumbnail.getContent().setSelectedStateOnEdit(false);
            thumbnail.setIsEditSelect(false, _listStatus);
            thumbnail.setColor(false);
            thumbnail.cancelFunctionColor();
            thumbnail.createRightUpSprite(_lineStatus);
            thumbnail.confirmRightUpSize(_lineStatus);
            thumbnail.confirmRightUpPosition(_lineStatus);
            thumbnail.setTextAlpha((byte) 0xff);

            thumbnail.fixWhenAfterRightUp(_lineStatus);
            if (isFunctionTouching) {
                if (mThumbnailTouchingStatus.isTouchingThumbnail(thumbnail._index)) {
                    mThumbnailTouchingStatus.reset();
                    isFunctionTouching = false;
                }
            }
        }
        _appViewController.event(CyUIConfig.CyEventChangeEditSelectContents, null);
        return true;
    }

    /**
     * Only in edit mode; queues each thumbnail whose selection mark was added from its content.
     */
    public void refreshFromEdit() {
        if (!_appViewController.isEditMode()) {
            return;
        }
        for (int i = 0, size = _panelList.size(); i < size; i++) {
            final CyListThumbnail ss = _panelList.get(i);
            final boolean isAdd = ss.setIsEditSelectFromContent(_listStatus);
            if (isAdd) {
                if (!mThumbnailListToUpdateFunctionIcon.contains(ss)) {
                    mThumbnailListToUpdateFunctionIcon.add(ss);
                }
            }
        }
    }

    public void setX(final float x) {
        _nodeX = x;
        _scroll.stopDialog();
        setThumbnailX();
    }

    public void refreshWhenHideChange() {
        if (mSearchMetadataCanNull != null) {
            mSearchMetadataCanNull.refreshWhenHideChange();
        }
    }

    public CyTag getRequestTag() {
        return _requestTag;
    }

    public ArrayList<CyContent> getContents() {
        return _contents;
    }

    public CySceneCanvas getSceneCanvas() {
        return _listCanvas;
    }

    /**
     * Hands the updater over and clears it here, so this node stops behaving as a search list.
     */
    public CySearchMetadataUpdater getSearchMetaUpdaterWithSetNull() {
        CySearchMetadataUpdater metaData = mSearchMetadataCanNull;
        mSearchMetadataCanNull = null;
        return metaData;
    }

    public boolean isArticle() {
        return _listStatus.isArticle();
    }

    private boolean isMoveScrollBar() {
        if (mScrollBarCanNull != null) {
            return mScrollBarCanNull.isMove();
        }
        return false;
    }

    @Override
    public boolean isBlankColumn() {
        return _panelList.size() == 0;
    }

    /**
     * The rate is stored as 2f - 2: f 1.0 gives 0, f 0.75 gives -0.5; the constructor inverts it.
     */
    @Override
    public void savePosition() {
        final CyIndexWithFloat pos = createSavePositionStatus(true);
        final float posNumber = 2.0f * pos._floatNumber - 2.0f;
        _appViewInteractor._sceneIndexState.savePosition(_listCanvas.getSceneIndex(), pos._index, posNumber);
    }

    private void loadPosition() {
        loadPosition(mSavePosition._index, mSavePosition._floatNumber, false);
    }

    /**
     * Grids use row math without clamping; single columns clamp the index, add heights up to it,
     * then shift by (1 - per) of its height. isFixed is not read.
     */
    private void loadPosition(final int index, float per, final boolean isFixed) {

        final int size = _panelList.size();
        if (size > 0) {
            if (_listStatus._lineUp > 1) {
                final int lineIndex = index / _listStatus._lineUp;
                _scroll.setY(_listStatus._listPanelHeight * (per - (lineIndex + 1)));
            } else {
                int startIndex = index;
                if (startIndex > size - 1) {
                    startIndex = size - 1;
                }
                if (startIndex < 0) {
                    startIndex = 0;
                }
                float y = 0;
                for (int i = 0; i < startIndex; i++) {
                    final CyListThumbnail ss2 = _panelList.get(i);
                    y -= ss2.getListAreaHeight(_listStatus);
                }
                final CyListThumbnail ss = _panelList.get(startIndex);
                y -= ((ss.getListAreaHeight(_listStatus)) * (1.0f - per));
                _scroll.setY(y);
            }
        } else {
            _scroll.setY(0.0);
        }
    }

    /**
     * Same re-layout as the right-up icon, run for thumbnails whose cart sprite changed.
     */
    public void changeCartIcon() {
        boolean isFunctionTouching = (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON);
        for (int i = 0, size = _activeList.size(); i < size; i++) {
            final CyThumbnail ss = _activeList.get(i);
            if (ss.createCartSprite(_lineStatus)) {
                ss.confirmRightUpSize(_lineStatus);
                ss.confirmRightUpPosition(_lineStatus);
                ss.setTextAlpha((byte) 0xff);

                ss.fixWhenAfterRightUp(_lineStatus);
                if (isFunctionTouching) {
                    if (mThumbnailTouchingStatus.isTouchingThumbnail(ss.getIndex())) {
                        mThumbnailTouchingStatus.reset();
                        isFunctionTouching = false;
                    }
                }
            }
        }
    }

    public boolean isSelectEditContent() {
        for (int i = 0, size = _panelList.size(); i < size; i++) {
            final CyListThumbnail ss = _panelList.get(i);
            final CyContent content = ss.getContent();
            if (content.isSelectedOnEdit()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 0:すべて選択されていない
     * 1:選択項目有り
     * 2:すべて選択されている
     */
    public byte getSelectStateEditContent() {
        // Order-sensitive: the first panel (_index 1) sets 2 if selected; then any differing panel
        // returns 1. So 0 means none, 2 all, 1 mixed; an empty list gives 0.
        byte select = (byte) 0;
        for (int i = 0, size = _panelList.size(); i < size; i++) {
            final CyListThumbnail ss = _panelList.get(i);
            final CyContent content = ss.getContent();
            if (content.isSelectedOnEdit()) {
                if (ss._index == 1) {
                    select = (byte) 2;
                } else {
                    if (select == 0) {
                        return (byte) 1;
                    }
                }
            } else {
                if (select == 2) {
                    return (byte) 1;
                }
            }
        }
        return select;
    }

    private boolean setSelectedStateAllToContent(final CyContent topContent, final boolean select) {
        // A series with no volumes cannot be selected and reports no change.
        if (topContent.isExSeries()) {
            if (CyCollections.isNullOrEmpty(topContent.getSeriesContents())) {
                return false;
            }
        }
        topContent.setSelectedStateOnEdit(select);
        return true;
    }

    private void toggleSelectedStatusAll() {
        final List<CyListThumbnail> thumbnailList = _panelList;
        // All counts as selected when every non-dummy, non-new-book thumbnail is fully selected;
        // then any selection is cleared, otherwise every non-new-book item is selected.
        boolean isAll = true;
        for (CyListThumbnail thumbnail : thumbnailList) {
            if (!thumbnail.isEditAllSelect() && !thumbnail.isDummy()) {
                final CyContent content = thumbnail.getContent();
                if (!content.isNewBook()) {
                    isAll = false;
                    break;
                }
            }
        }
        if (!isAll) {
            for (CyListThumbnail thumbnail : thumbnailList) {
                if (!thumbnail.isEditAllSelect()) {
                    final CyContent content = thumbnail.getContent();
                    if (!content.isNewBook()) {
                        content.setSelectedStateOnEdit(true);
                    }
                }
            }
        } else {
            for (CyListThumbnail thumbnail : thumbnailList) {
                if (thumbnail.isEditAnySelect()) {
                    final CyContent content = thumbnail.getContent();
                    content.setSelectedStateOnEdit(false);
                }
            }
        }
        _needsEditSelectFix = true;
        _appViewController.setNeedsDraw();
        _appViewController.event(CyUIConfig.CyEventChangeEditSelectContents, null);
    }

    /**
     * Window from 12 panels before the first active thumbnail to 112 after, kept in panel order.
     * Example: first active _index 30 gives panels 17 to 140.
     */
    public List<CyContent> convertContentsListFromActive(final List<CyContent> allContentsList) {
        if (allContentsList == null) {
            return null;
        }
        if (_activeList.size() > 0) {
            final List<CyContent> contents = new ArrayList<>();
            final int top = _activeList.get(0).getIndex() - 1;
            int start = top - 12;
            if (start < 0) {
                start = 0;
            }
            int end = top + 100;
            end = end + 12;
            if (end > _panelList.size()) {
                end = _panelList.size();
            }
            for (int i = start; i < end; i++) {
                CyListThumbnail thum = _panelList.get(i);
                CyContent con = thum.getContent();
                if (allContentsList.contains(con)) {
                    contents.add(con);
                }
            }
            if (contents.size() >= 0) {
                return contents;
            }
        }
        return null;
    }

    /**
     * Needs at least one panel, since it reads the first one.
     */
    public RectF getTutorialSeriesRowRect(final float x, final float y) {
        CyDeviceInfo info = mContext.mDeviceInfo;
        return new RectF(info._left, y, (float) _panelList.get(0)._centerX + _listStatus._allFixX + _listStatus.getSimpleIconX((byte) 1), _listStatus._listPanelHeight);
    }

    public RectF getTutorialSeriesDetailButtonRect(final float x, final float y) {
        CyDeviceInfo info = mContext.mDeviceInfo;
        float buttonX = (float) _panelList.get(0)._centerX + _listStatus._allFixX + _listStatus.getSimpleIconX((byte) 1);
        buttonX += x;
        buttonX = buttonX - _listStatus.getFixFromScrollBarX() * 0.5f;
        return new RectF(buttonX, y, info._left + info._safeWidth - buttonX, _listStatus._listPanelHeight);
    }

    @Override
    public boolean onCheckPositionForType(int checkType, float touchX, float touchY) {
        CyActiveTutorialFacade facade = CyActiveTutorialFacade.getInstance();
        return facade.processOn(this, touchX, touchY);
    }

    /**
     * Search sends per the scroll's 2024 flag; others send when Y passes ±105 scale units or the
     * drag passes ±33. Scale 2 gives 210 and 66.
     */
    private void sendAnalyticsOnScroll() {
        final CySceneAnalyticsProtocol analytics = _listCanvas.getSceneAnalytics();
        if (!analytics.canSendScroll()) {
            return;
        }
        if (_listCanvas.getSceneIndexValue().isSearch()) {
            if (_scroll.isSendScrollAnalyticsFor2024UI()) {
                analytics.sendScroll(_requestTag);
            }
        } else {
            final float screenScale = mContext.mDeviceInfo._screenScale;
            final double y = _scroll.getPositionY();
            float square = 105.0f;
            square = square * screenScale;
            if (y > 0) {
                if (y > square) {
                    analytics.sendScroll(_requestTag);
                    return;
                }
            } else if (y < 0) {
                if (y < -square) {
                    analytics.sendScroll(_requestTag);
                    return;
                }
            }
            final double moveLength = _scroll.getDragLength();
            square = 33.0f;
            square = square * screenScale;
            if (moveLength > 0) {
                if (moveLength > square) {
                    analytics.sendScroll(_requestTag);
                    return;
                }
            } else if (moveLength < 0) {
                if (moveLength < -square) {
                    analytics.sendScroll(_requestTag);
                    return;
                }
            }
        }
    }

    @Override
    public void onFinal() {
        // Search lists save the position unless only a loading dummy shows, then copy index, rate
        // and hit count for both book types into the search parameter so a new column can restore
        // them.
        if (mSearchMetadataCanNull != null) {
            final CySearchMetadataParameter param = _appViewInteractor.getSearchMetadataParameter();
            final boolean canSave = mDummy != null ? !mDummy.isLoadingDummy() : true;
            if (canSave) {
                final CyIndexWithFloat pos = createSavePositionStatus(false);
                mSearchMetadataCanNull.setTopPositionRate(pos._floatNumber, _listStatus.getBookTypeFromIsArticle());
                if (pos._index < _panelList.size() && pos._index >= 0) {
                    final CyListThumbnail ss = _panelList.get(pos._index);
                    mSearchMetadataCanNull.setTopContentIndex(ss.getContent().getIndexIfNeeds(), _listStatus.getBookTypeFromIsArticle());
                }
            }
            byte type = _listStatus.getBookTypeFromIsArticle(true);
            param.setTopContentIndex(mSearchMetadataCanNull.getTopContentIndex(type), type);
            param.setTopPositionRate(mSearchMetadataCanNull.getTopPositionRate(type), type);
            param.setHitCountForSave(mSearchMetadataCanNull.getHitCount(type), type);

            type = _listStatus.getBookTypeFromIsArticle(false);
            param.setTopContentIndex(mSearchMetadataCanNull.getTopContentIndex(type), type);
            param.setTopPositionRate(mSearchMetadataCanNull.getTopPositionRate(type), type);
            param.setHitCountForSave(mSearchMetadataCanNull.getHitCount(type), type);

            mSearchMetadataCanNull.onFinal();
        }
        if (mDummy != null) {
            mDummy.onFinal();
            mDummy = null;
        }
        // Panels go to the release queue before the mode cleans up and the lists are emptied.
        if (!CyCollections.isNullOrEmpty(_panelList)) {
            for (final CyListThumbnail thumb : _panelList) {
                mContext.mReleaseBookingQueue.setThumbnail(thumb);
            }
        }

        mMode.cleanup(_panelList);
        _panelList.clear();
        _requestList.clear();
        _activeList.clear();
        _drawList.clear();
        mThumbnailListToUpdateFunctionIcon.clear();
        if (_listStatus != null) {
            _listStatus.release();
        }
        if (mBottomAreaCanNull != null) {
            mBottomAreaCanNull.onFinal();
        }
        if (mFooterPartsCanNull != null) {
            mFooterPartsCanNull.onFinal();
        }
    }
}
