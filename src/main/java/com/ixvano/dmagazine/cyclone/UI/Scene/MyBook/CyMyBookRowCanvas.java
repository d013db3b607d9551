/*
 * Drives one horizontal row of book thumbnails for a single tag in a scene canvas, from fetching
 * its contents to drawing, loading textures and turning taps into actions. Contents wait in a
 * holder until onUpdateFrame swaps them in through updateContentsIfWait, which rebuilds the panels
 * and restores the scroll anchor. setThumbnailRange then derives the visible window and draw list,
 * and confirmPosition rebuilds the sprites that draw renders. request starts loads, setThumbnail
 * polls them, and the unload and cancel methods give them back while keeping _requestList,
 * _activeList and the scene status lists in step. Flags such as _needsConfirmPosition and
 * _isRequest defer work to later frames.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.MyBook;

import android.graphics.RectF;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContentsHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySpriteProtocol;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneLineProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumRowScroll;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.MyBook.Implements.CyMyBookColumnTouch;
import com.ixvano.dmagazine.cyclone.UI.Scene.MyBook.Implements.CyMyBookRowLabel;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialFacade;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneCanvasFunctionIconRequest;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneMoreListTarget;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnailTouchingStatus;
import com.ixvano.dmagazine.cyclone.application.ui.drum.implement.CyDrumThumbnailTouchViewTypeCalculator;
import com.ixvano.dmagazine.cyclone.application.ui.drum.implement.CyDrumThumbnailType;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.core.specification.CyContentTypeSpecification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CyMyBookRowCanvas extends CyCanvas implements CySceneLineProtocol, CySceneMoreListTarget {

    /**
     * Interactor used to request contents and product info, to open lists and to save the scene
     * position.
     */
    private CyApplicationViewInteractor _appViewInteractor;

    /**
     * Scene status passed in by the owner. Its left and right lists are borrowed here as scratch
     * lists and cleared after use, and its active lists are kept in step with _activeList.
     */
    private CySceneStatus	_drumStatus;

    /**
     * Owning scene canvas, queried for metadata, analytics, the new-book entry and touch
     * permission.
     */
    private CySceneCanvas _drumCanvas;
    /**
     * Column touch object that supplies the sizes this row lays out with (thumbnail size, label
     * height, book offset, start X) and the column's touch and scroll state.
     */
    private CyMyBookColumnTouch _scroll;

    /**
     * Thumbnails with a thumbnail or text load still at state 1. setThumbnail polls them each
     * frame and drops an item once both of its loads reach state 2.
     */
    private ArrayList<CyDrumThumbnail>		_requestList;
    /**
     * Thumbnails requested and not yet cancelled. requestThumbnail adds to it together with the
     * scene status all-active list, and the private cancelRequest removes from both.
     */
    private ArrayList<CyThumbnail>			_activeList;
    /**
     * Contiguous slice of _panelList from _leftIndex to _rightIndex, rebuilt by setThumbnailRange.
     * Drawing, sprite positioning and touch hit tests work on this slice.
     */
    private ArrayList<CyDrumThumbnail>		_drawList;
    /**
     * Thumbnails whose right-up icon changed. They are queued by the function icon callback under
     * the GL lock, then rebuilt and cleared in onUpdateFrame.
     */
    private ArrayList<CyDrumThumbnail>			_changeRightUpList;
    private CyApplicationViewController _appViewController;

    /**
     * Sprites gathered by confirmPosition and drawn in a single drawList call; cleared whenever
     * positions are rebuilt.
     */
    private ArrayList<CySpriteProtocol> _thmSpriteList;
    /**
     * Contents currently applied, without the prepended new-book entry.
     */
    private ArrayList<CyContent> _contents;
    /**
     * Pending contents. When non-null and its contents have arrived, updateContentsIfWait swaps
     * them in on the next frame and sets this back to null.
     */
    private CyContentsHolder mWaitContentsHolder;
    /**
     * Starts as an immutable empty list and is replaced by each contents swap; it is null only
     * during a swap and after onFinal.
     */
    private List<CyDrumThumbnail> _panelList;
    /**
     * Horizontal scroller for the row, handed the new panel list whenever contents change.
     */
    private CyDrumRowScroll _rowScroll;

    /**
     * Dirty flag read through isRequest(). It is set whenever a change may need new loads, and
     * cleared by request() and by isRequest() when that reports true.
     */
    private boolean _isRequest;
    /**
     * Count of active contents loaded for text, plus one when the tag info is loaded, as last seen
     * by isRequest(); a change in it raises _isRequest.
     */
    private int _subLoadedCount;
    /**
     * Time of the last frame the row was seen moving, compared in canUseIsRequest. Starting it two
     * seconds back makes the first measured wait already two seconds old.
     */
    private long _dragCancelTime;

    private CyTag _tag;
    private CyMyBookRowLabel _label;

    public int _uniqueIndex;
    /**
     * Line status passed to every thumbnail call; carries the height rate, icon shift and article
     * state.
     */
    private CyThumbnailLineStatus _lineStatus;

    /**
     * Ratio of the anchor panel's centre X to its _widthHalfOffset, used to restore scroll; 1.0
     * puts the centre exactly one half offset from the origin.
     */
    private float _leftPosRate;
    /**
     * First index of the visible window. After setThumbnailRange it equals _panelCount only for an
     * empty row, which the request and unload methods treat as nothing to do.
     */
    private int _leftIndex;
    /**
     * Set by unloadAllForAllClear so the next contents swap restores the kept anchor instead of
     * the current one.
     */
    private boolean _isScreenChangeFix;

    /**
     * Visible window at the last request trigger; updateCenter raises _isRequest only when the
     * window grows past it.
     */
    private int _beforeLeftIndex;

    /**
     * Lower bound for the window; setThumbnailRange pulls _leftIndex down to it so panels just
     * left of the screen stay in range.
     */
    public int _addLeftIndex;

    /**
     * Placeholder sprite drawn instead of thumbnails while non-null. It also marks that contents
     * were already requested for an empty row.
     */
    private CySprite _dummy;
    /**
     * Thumbnail height from the column, -1 until onRefreshScreen reads it; setLeftThumbnailStatus
     * does nothing while it is -1.
     */
    private float _thmHeight;
    /**
     * X shift added to the viewport before thumbnails are drawn or touched, so panel coordinates
     * are relative to it.
     */
    private float _bookStartX;

    /**
     * Tracks which thumbnail is pressed, the kind of press (viewer, content menu, right-up icon,
     * introduction) and the timed wait before a tap opens.
     */
    private final CyThumbnailTouchingStatus<CyDrumThumbnail, CySceneStatus> mThumbnailTouchingStatus;

    /**
     * Set once the display or scroll analytics event for this row has been sent.
     */
    private boolean mIsSendedDisplayAnalytics;
    private boolean mIsSendedScrollAnalytics;

    public CyMyBookRowCanvas(final CyNodeContext pContext,
            CyApplicationViewController appViewController,
            CyApplicationViewInteractor inAppViewInteractor,
            CySceneCanvas inDrumCanvas,
            CySceneStatus inDrumStatus,
            final CyMyBookColumnTouch inColumnScroll,
            CyTag tag) {

        super(pContext);

        this._appViewController = appViewController;
        this._appViewInteractor = inAppViewInteractor;
        this._drumCanvas = inDrumCanvas;
        this._drumStatus = inDrumStatus;
        this._scroll = inColumnScroll;
        _thmSpriteList = new ArrayList<>();
        _contents = null;
        mWaitContentsHolder = null;

        // The row scroller is built over an empty list here and receives the real list from
        // updateContentsIfWait.
        _panelList = Collections.emptyList();
        _rowScroll = new CyDrumRowScroll(this.mContext, this._panelList);

        this._tag = tag;
        this._label = new CyMyBookRowLabel(mContext, _drumStatus.getAppType());
        this._lineStatus = new CyThumbnailLineStatus(_drumStatus);

        // The book type derived from the tag (compared with 4) decides both the line status and
        // whether a background primitive is drawn behind the row.
        boolean isSpecialBook = CyContentTypeSpecification.getBookTypeFromTag(tag, inDrumCanvas.getSceneIndexValue()) == 4;
        this._lineStatus.setStatus(false, isSpecialBook);

        this._uniqueIndex = 0;

        // Fields declared further down the class also get their starting values here;
        // _needsConfirmPosition starts true so the first frame positions sprites.
        this._panelCount = 0;
        this._dummy = null;
        this._leftPosRate = 1.0f;
        this._leftIndex = 0;
        this._keepLeftPosRate = 1.0f;
        this._keepLeftPosIndex = 0;
        this._isScreenChangeFix = false;
        this._rightIndex = 0;
        this._beforeLeftIndex = 0;
        this._beforeRightIndex = 0;
        this._addLeftIndex = 0;
        this._leftPosIndex = 0;
        this._thmHeight = -1.0f;
        this._bookOffset = 0.0f;
        this._bookStartX = 0.0f;
        this._needsConfirmPosition = true;
        this.mIsSendedDisplayAnalytics = false;
        this.mIsSendedScrollAnalytics = false;

        if (isSpecialBook) {
            this.mGreenBackCanNull = new CyPrimitive();
        } else {
            this.mGreenBackCanNull = null;
        }

        this._isRequest = true;
        this._subLoadedCount = 0;
        this._dragCancelTime = System.nanoTime() - _appViewController.convertFromSecondToAbsolute(2.0);

        this._requestList = new ArrayList<>();
        this._activeList = new ArrayList<>();
        this._drawList = new ArrayList<>();
        this._changeRightUpList = new ArrayList<>();
        this._isRewind = false;

        mThumbnailTouchingStatus = new CyThumbnailTouchingStatus<>(true, new CyDrumThumbnailTouchViewTypeCalculator());

        this._needsSetEnableList = true;

        // Outside the MyBook scene the label is asked about its text here and the answer is not
        // used; onUpdateFrame asks again each frame and refreshes the label when it answers true.
        if (!this._drumCanvas.isMyBook()) {
            this._label.needsCreateText(tag);
        }

        // resetMoveStatus clears press, rewind and request state. onRefreshScreen then needs
        // _scroll, _label and _lineStatus, all set above, to compute sizes and the viewport.
        resetMoveStatus();
        onRefreshScreen();
    }

    /**
     * Reports whether inContents matches what this row holds or is about to hold: the pending
     * holder's contents first, the current contents otherwise, and false when neither exists. A
     * null inContents counts as empty, so it matches an empty list. When the canvas draws a
     * new-book entry, the head panel and that entry must agree before the element-wise equals
     * comparison runs.
     */
    public boolean equalsContents(final ArrayList<CyContent> inContents) {
        ArrayList<CyContent> contents = null;
        if (this.mWaitContentsHolder != null) {
            contents = this.mWaitContentsHolder.getContents();
        }
        if (contents == null) {
            contents = this._contents;
            if (contents == null) {
                return false;
            }
        }

        final int size = inContents == null ? 0 : inContents.size();
        if (contents.size() != size) {
            return false;
        }
        // Example: head panel is a new book equal to the canvas's entry, comparison continues;
        // head is a new book but the canvas now has none, false; head is an ordinary book while
        // the canvas has an entry, false.
        if (this._drumCanvas.needsDrawNewBook()) {
          CyContent newBookContent = this._drumCanvas.getNewBookContentIfDrawFromRowCanvas(this._tag);
          if (this._panelCount > 0) {
            CyContent head = this._panelList.get(0).getContent();
            if (head.isNewBook()) {
              if (newBookContent == null) {
                return false;
              }
              if (!head.equals(newBookContent)) {
                return false;
              }
            } else if (newBookContent != null) {
              return false;
            }
          } else if (newBookContent != null) {
            return false;
          }
        }
        for (int p = 0; p < size; p++) {
            if (!inContents.get(p).equals(contents.get(p))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Queues new contents for updateContentsIfWait on the next frame, cancelling any earlier
     * pending holder. Existing panels lose their draw objects and have their loads marked for
     * cancel right away; an empty row gets the placeholder instead.
     */
    public void setContents(final ArrayList<CyContent> inHolder) {
        // A null argument becomes an empty list, so the holder has contents to swap in.
        final ArrayList<CyContent> contents = inHolder == null ? new ArrayList<CyContent>(0) : inHolder;

        if (this.mWaitContentsHolder != null) {
            this.mWaitContentsHolder.cancel();
        }
        this.mWaitContentsHolder = new CyContentsHolder();
        this.mWaitContentsHolder.setContents(contents);

        this._needsSetEnableList = true;

        // With no panels, the placeholder shows while the swap is pending; it is created only
        // once.
        if (this._panelCount == 0) {
            if (this._dummy == null) {
                this._dummy = new CySprite(this._drumStatus.getDummyTexture());
                setDummyPos();
            }
        } else {
            // setCancel is told about this row once, after every panel is checked, and only if at
            // least one panel had a load to cancel.
            boolean needsCancel = false;
            for (final CyDrumThumbnail panel : this._panelList) {
                panel.removeObjectWithoutDrawList(this._appViewController, this._drumStatus);
                if (panel.setNeedsCancelRequest()) {
                    needsCancel = true;
                }
            }
            if (needsCancel) {
                this._drumStatus.setCancel(this);
            }
        }
        // Per-panel bookkeeping is emptied because the panels are about to be replaced;
        // _activeList is passed to the scene status refresh.
        this._thmSpriteList.clear();
        this._requestList.clear();
        this._drumStatus.refreshActive(this._activeList, this);
        this._drawList.clear();

        this._changeRightUpList.clear();
    }

    /**
     * Starts loading contents for an empty row. The placeholder doubles as an already-requested
     * marker, so a row with panels or a placeholder returns at once. Cached contents from the
     * metadata holder are used directly; otherwise the interactor request runs and its callback
     * only asks for a redraw, because the result is picked up by updateContentsIfWait.
     */
    public void requestContentsIfNeeds() {
        if (this._panelCount != 0 || this._dummy != null) {
            return;
        }
        // Created before the pending check so that repeated calls return at the first guard.
        this._dummy = new CySprite(this._drumStatus.getDummyTexture());
        setDummyPos();

        if (this.mWaitContentsHolder != null) {
            return;
        }

        CyMetadataHolder metadataHolder = this._drumCanvas.getMetadataHolder();

        // A null result means no cached list for this tag ID and triggers the request below; a
        // non-null list, even an empty one, is used as is.
        final ArrayList<CyContent> contentNull = metadataHolder.getContentsListWithNull(this._tag.getIDNotNull());

        if (contentNull == null) {

            this.mWaitContentsHolder = this._appViewInteractor.requestContents(this._tag,
                metadataHolder.getLimitForProductCreate(-1),
                metadataHolder.getSceneIndexValue(),
                metadataHolder.getBeforeContents(this._tag.getIDNotNull()),
                (contentsHolder) -> _appViewController.setNeedsDraw());
        } else {
            this.mWaitContentsHolder = new CyContentsHolder();
            this.mWaitContentsHolder.setContents(contentNull);
            this._appViewController.setNeedsDraw();
        }
    }

    /**
     * Applies pending contents once they have arrived; nothing happens while the holder is absent
     * or its contents are still null. The old panel list is passed to createThumbnails so existing
     * thumbnails can be reused. The anchor is restored when the row previously had panels or
     * contents, or when unloadAllForAllClear kept one, and widths and the visible window are then
     * recomputed.
     */
    public void updateContentsIfWait() {
        if (this.mWaitContentsHolder == null) {
            return;
        }
        final ArrayList<CyContent> contents = this.mWaitContentsHolder.getContents();
        if (contents == null) {
            return;
        }

        // A press in progress refers to the old panels, so it is dropped before they change.
        this.cancelWaitingStartView();
        this.mWaitContentsHolder = null;
        this._needsSetEnableList = true;
        // oldPanelList keeps the previous thumbnails for reuse and release after the field is
        // nulled.
        List<CyDrumThumbnail> oldPanelList = this._panelList;
        boolean needsResetPos = false;
        // Old panels with loads are reported to the scene status for cancelling; the field stays
        // null until the new list is built.
        if (this._panelList != null) {
            if (this._panelList.size() > 0) {
                this._drumStatus.setCancel(this);
                needsResetPos = true;
            }
            this._panelList = null;
        }
        if (this._contents != null) {
            needsResetPos = true;
        }
        // Restores the anchor kept by unloadAllForAllClear and returns the kept values to their
        // defaults, rate 1 and index 0.
        if (this._isScreenChangeFix) {
            this._isScreenChangeFix = false;
            this._leftPosRate = this._keepLeftPosRate;
            this._leftPosIndex = this._keepLeftPosIndex;
            this._keepLeftPosRate = 1;
            this._keepLeftPosIndex = 0;
            needsResetPos = true;
        }
        this._contents = contents;

        this._needsConfirmPosition = true;
        this._isRequest = true;
        // Provisional count; it is recomputed from the built list below because a new-book panel
        // may be prepended, so 10 contents can become 11 panels.
        this._panelCount = contents.size();

        final CyDrumThumbnailType drumThumbnailType = _drumStatus.getDrumThumbnailType();
        final List<CyContent> panelContent = addNewBookToContentsIfNeeds(contents);
        // No contents and no new-book entry: the row becomes empty and every window index goes to
        // 0, so _leftIndex equals _panelCount and the empty-row checks elsewhere apply.
        if (CyCollections.isNullOrEmpty(panelContent)) {
            this._panelList = Collections.emptyList();
            this._leftIndex = 0;
            this._rightIndex = 0;
            this._addLeftIndex = 0;
            this._leftPosIndex = 0;
        } else {
            // The placeholder is dropped as soon as there is at least one panel to show.
            this._dummy = null;
            this._panelList = drumThumbnailType.createThumbnails(
                panelContent,
                oldPanelList != null ? oldPanelList : Collections.emptyList(),
                this._lineStatus,
                (thumbnail, content) -> {
                    // Each created or reused thumbnail starts fully opaque, text included.
                    thumbnail.setAlpha((byte)0xff);
                    thumbnail.setTextAlpha((byte)0xff);
                });
        }
        drumThumbnailType.releaseUnusedThumbnail(oldPanelList);

        this._panelCount = this._panelList.size();
        // stopDrag discards any drag measured against the old panels.
        _rowScroll.setPanelList(_panelList);
        _rowScroll.stopDrag();

        // Same width layout as changeThumbnailSize, done first so loadPosition measures the new
        // widths when it places the anchor panel.
        if (needsResetPos) {

            // Example: _thmHeight 200 and _loadingRate 0.7 give a placeholder width of 140, a half
            // width of 70, and an offset of _bookOffset + 70 for panels whose thumbnail is not at
            // load state 2.
            final float curSize = _thmHeight * _drumStatus._loadingRate;
            final float maxArea = _drumStatus.getMinThmAreaWidth(_thmHeight);
            final float halfWidth = curSize * 0.5f;
            final float bookOffset = _bookOffset + halfWidth;
            for (int q = 0; q < _panelCount; q++) {
                final CyDrumThumbnail panel = _panelList.get(q);
                if (panel.getThumbnailLoad() == 2) {
                    panel.setWidth(_thmHeight, maxArea, _bookOffset);
                } else {
                    panel.loadingWidth(curSize, _thmHeight, halfWidth, bookOffset);
                }
            }
            loadPosition(_leftPosRate, _leftPosIndex);
        }
        // changeThumbnailSize returns early unless _leftPosIndex is inside the new list.
        changeThumbnailSize();

        // Empty contents leave the placeholder on screen.
        if (_panelCount == 0 && _dummy == null) {
            _dummy = new CySprite(_drumStatus.getDummyTexture());
            setDummyPos();
        }
    }

    /**
     * Returns the list unchanged when the canvas has no new-book entry for this tag; otherwise
     * returns a new list with that entry first, so [A, B] becomes [N, A, B] and an empty list
     * becomes [N]. The argument itself is not modified.
     */
    private List<CyContent> addNewBookToContentsIfNeeds(List<CyContent> oldContent) {
      final CyContent newBookContent = this._drumCanvas.getNewBookContentIfDrawFromRowCanvas(this._tag);
      if (newBookContent == null) {
        return oldContent;
      }
      List<CyContent> newContents = new ArrayList<CyContent>();
      newContents.add(newBookContent);
      if (!oldContent.isEmpty()) {
        newContents.addAll(oldContent);
      }
      return newContents;
    }

    public void refreshActive() {
        this._drumStatus.refreshActive(this._activeList, this);
    }

    public void setUniqueIndex(int inIndex) {
        this._uniqueIndex = inIndex;
    }

    @Override
    public CyTag getTag() {
        return _tag;
    }

    /**
     * Sends the display event for this tag and records it, so isSendedDisplayAnalytics reports
     * true afterwards.
     */
    public void sendDisplayAnalytics() {
        this._drumCanvas.getSceneAnalytics().sendDisplay(this._tag);
        this.mIsSendedDisplayAnalytics = true;
    }
    
    /**
     * Sends the scroll event for this tag and records it for isSendedScrollAnalytics, which app
     * type 1 checks in updateCenter to send only once.
     */
    public void sendScrollAnalytics() {
        this._drumCanvas.getSceneAnalytics().sendScroll(this._tag);
        this.mIsSendedScrollAnalytics = true;
    }

    public boolean isSendedDisplayAnalytics() {
        return mIsSendedDisplayAnalytics;
    }
    
    public boolean isSendedScrollAnalytics() {
        return mIsSendedScrollAnalytics;
    }
    
    /**
     * The row is taller than the base area only when the scene status splits the line and the row
     * shows articles; then the extend area height is added.
     */
    public float getLineHeight() {
        if (_drumStatus.needsSplitLine(_lineStatus)) {
            if (_lineStatus._isArticle) {
                return _scroll.getBaseAreaHeight() + _lineStatus.getExtendAreaY();
            } else {
                return _scroll.getBaseAreaHeight();
            }
        } else {
            return _scroll.getBaseAreaHeight();
        }
    }

    /**
     * Steps the colour animation of every panel, giving the touch view type to the pressed
     * thumbnail and 0 to the rest. It asks for a redraw when any panel changed and for another
     * frame otherwise. It returns true while a thumbnail is pressed, even when nothing changed,
     * and false for a released row.
     */
    @Override
    public boolean animationColor() {
        if (this.isRelease()) {
            return false;
        }
        boolean isNeed = false;

        for (int p = 0; p < this._panelCount; p++) {
            final CyDrumThumbnail currentThumbnail = this._panelList.get(p);
            if (currentThumbnail.animateColor(mThumbnailTouchingStatus.isTouchingThumbnail(currentThumbnail._index)
                            ? mThumbnailTouchingStatus.getTouchViewType() : 0,
                    _drumStatus)) {
                isNeed = true;
            }
        }

        if (isNeed) {
            this._appViewController.setNeedsDraw();
        } else {
            this._appViewController.setNeedsUpdateFrame();
        }

        if (mThumbnailTouchingStatus.isTouching()) {
            return true;
        }

        return isNeed;
    }

    /**
     * Creates draw objects for visible thumbnails that lack them, once per raised
     * _needsSetEnableList, and forces a position pass because the new objects need placing.
     */
    public void setEnableListIfNeeds() {
        if (!this._needsSetEnableList) {
            return;
        }
        this._needsSetEnableList = false;
        this._needsConfirmPosition = true;
        final int size = this._drawList.size();
        for (int p = 0; p < size; p++) {
            final CyDrumThumbnail panel = this._drawList.get(p);
            if (panel.needsCreateObjectInDrawList()) {
                panel.createObjectInDrawList(this._appViewController, _lineStatus, (byte)0xff);
            }
        }
    }

    /**
     * Per-frame work in a fixed order: pending contents are swapped in first so later steps see
     * the new panels, draw objects are created, the label text is refreshed when needed, finished
     * loads are applied, queued right-up icons are rebuilt, and sprite positions are confirmed
     * last so they include all of the above.
     */
    @Override
    public void onUpdateFrame() {
        this.updateContentsIfWait();

        this.setEnableListIfNeeds();

        if (this._label.needsCreateText(this._tag)) {
            this._label.onRefreshScreen(this.mContext, this.mContext.mTextureLoader, this._scroll, this._drumStatus, this._tag);
        }

        setThumbnail();

        // Icons whose right-up sprite could be built are sized, placed and made opaque; the queue
        // is cleared whether or not each build succeeded.
        if (0 < _changeRightUpList.size()) {
            int listSize = _changeRightUpList.size();
            for (int i = 0; i < listSize; i++) {
                CyDrumThumbnail thm = _changeRightUpList.get(i);
                if (thm.createRightUpSprite(_lineStatus)) {
                    thm.confirmRightUpSize(_lineStatus);
                    thm.confirmRightUpPosition(_lineStatus);
                    thm.setTextAlpha((byte) 0xff);
                    _appViewController.setNeedsDraw();
                }
            }
            _changeRightUpList.clear();
        }
        confirmPosition();

        // When isMagazineWithoutMyBookshelf holds, a visible blank panel within the tag's
        // non-blank count triggers a metadata request for this tag. Example: with a count of 5, a
        // blank panel with _index 3 (list position 2) qualifies; the method returns after the
        // first request.
        if (this._drumCanvas.getSceneIndexValue().isMagazineWithoutMyBookshelf()) {
            String currentGenreId = this.getTag().getID();
            int notBlankCount = this._appViewInteractor.getPartsForApp().getNotBlankContentCountIfNeeds(currentGenreId, this._drumCanvas.getSceneIndexValue());
            if (notBlankCount > 0) {
                int drawListSize = _drawList.size();
                for (int i = 0; i < drawListSize; i++) {
                    CyDrumThumbnail t = _drawList.get(i);
                    if ((t.getContent().isBlank()) && (t._index - 1 <= notBlankCount)) {
                        this._drumCanvas.requestMetadataWithTagIdIfWait(currentGenreId);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Advances the row scroll for this frame and decides whether new loads are due. During a
     * rewind it waits for the scroller's reset move, then clears move state, starts the spring and
     * raises _isRequest; otherwise it steps the scroller and follows up a pending press. Any
     * movement forces a position pass, may send scroll analytics, and raises _isRequest when the
     * window has grown past the one last requested.
     */
    public void updateCenter() {
        if (this._panelCount == 0) {
            return;
        }

        int flickLine = 0;

        boolean canRequest = false;
        if (this._isRewind) {
            if (this._rowScroll.resetMove()) {
                resetMoveStatus();
                this._rowScroll.moveSpring();
                this._isRequest = true;
            }
            // A rewind reports movement of kind 1 on every frame, so the anchor is recomputed
            // throughout it.
            flickLine = 1;

        } else {
            flickLine = this._rowScroll.update(this._scroll.needsRowSpring());

            // Distance the scroller must travel before another request is allowed; a _safeWidth of
            // 1080 gives 1080 / 4 * 0.85 = 229.5.
            final float thmArea = this.mContext.mDeviceInfo._safeWidth / 4.0f * 0.85f;
            canRequest = this._rowScroll.canNextRequest(thmArea);

            if (this.mThumbnailTouchingStatus.getTouchViewType() != CySceneConfig.CY_TOUCHVIEWTYPE_NON) {
                // A tap already waiting to open is retried here each frame.
                if (mThumbnailTouchingStatus.isWaitingStartView()) {
                    this.openViewWhenTouchUp(true);
                } else if (this.mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER) {
                    // A viewer press keeps frames coming so a long press can be seen; once the
                    // column reports one, the press becomes an introduction press and opens at
                    // once.
                    this._appViewController.setNeedsUpdateFrame();
                    if (this._scroll.isLongTouchBeing()) {
                        this.mThumbnailTouchingStatus.setTouchViewType(CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION);
                        this.openView();
                    }
                }
            }
        }

        if (flickLine != 0) {
            // Kind 1 also refreshes the anchor index and rate from the new scroll position.
            if (flickLine == 1) {
                this.setLeftThumbnailStatus(true);
            }
            this._needsConfirmPosition = true;
            // Scroll analytics are considered only in column mode 0. App type 1 sends once per row
            // through the local flag; other app types ask the scene analytics, keyed by this row's
            // unique index.
            if (this._scroll._mode == 0) {
              if (this._appViewController.getAppType() == 1 ?
                      !this.isSendedScrollAnalytics() :
                      this._drumCanvas.getSceneAnalytics().canSendScroll(this._uniqueIndex)) {
                if (this._rowScroll.isSendScrollAnalytics(this._isRewind)) {
                  this.sendScrollAnalytics();
                }
              }
            }
            if (canRequest) {
                // Example: last requested window 3..6; a new window 2..6 or 3..7 raises a request,
                // while 4..6 does not, since only growth on either side counts.
                if (this._beforeLeftIndex > this._leftIndex
                || this._beforeRightIndex < this._rightIndex) {
                    this._beforeLeftIndex = this._leftIndex;
                    this._beforeRightIndex = this._rightIndex;
                    this._isRequest = true;
                }
            }
        }
    }

    /**
     * Recomputes sizes after a screen change. The label, viewport width and row scroller are
     * refreshed first; then thumbnail height and book offset come from the column, and _bookStartX
     * is derived from them before the scroller and the viewport height use it. Panels are resized,
     * their text and icons rebuilt, and the request baseline is reset to the current window.
     */
    @Override
    public void onRefreshScreen() {
        final CyDeviceInfo device = this.mContext.mDeviceInfo;
        final float width = device._safeWidth;

        final CyTextureLoaderForApplication textureLoader = this.mContext.mTextureLoader;

        this._label.onRefreshScreen(this.mContext, textureLoader, this._scroll, this._drumStatus, this._tag);

        setViewPortW(width);
        this._lineStatus.setHeightRate(1.0f);
        // The layout changed under any pending press, so it is dropped.
        cancelWaitingStartView();

        this._rowScroll.onRefreshScreen();

        this._thmHeight = this._scroll.getThmSize();
        this._bookOffset = this._scroll.getBookOffset();
        // Example: a column start X of 48 and a book offset of 8 give _bookStartX 40.
        this._bookStartX = this._scroll._bookStartX - this._bookOffset;

        this._rowScroll.changeThmHeight(_bookStartX);

        // getLineHeight reads the column's base area, and setDummyPos below needs the resulting
        // _viewPortH.
        setViewPortH(getLineHeight());

        if (this.mGreenBackCanNull != null) {
            this.mGreenBackCanNull.setSize(device._safeWidth, _viewPortH);
            this.mGreenBackCanNull.resetVertex();
        }

        setDummyPos();

        changeThumbnailSize();

        for (int p = 0; p < this._panelCount; p++) {
            final CyDrumThumbnail thumbnail = this._panelList.get(p);
            // Panels at text load 0 only get their icon rebuilt and become opaque when it was
            // created; the others re-request their text, keeping whether it came from a setting.
            if (thumbnail.getTextLoad() == 0) {
                thumbnail.onRefreshScreen(textureLoader, this._lineStatus, true);
                if (thumbnail.createThmIcon(this._lineStatus, true)) {
                    thumbnail.setTextAlpha((byte)0xff);
                }
            } else {
                final boolean isFromSetting = thumbnail.isSettedText();
                thumbnail.onRefreshScreen(textureLoader, this._lineStatus, true);
                thumbnail.requestText(this._lineStatus, isFromSetting);
                thumbnail.createThmIcon(this._lineStatus, true);
                thumbnail.setTextAlpha((byte)0xff);
            }
        }

        this._needsConfirmPosition = true;
        this._needsSetEnableList = true;
        // The request baseline is reset so the next request is judged against the window after the
        // resize.
        this._beforeLeftIndex = this._leftIndex;
        this._beforeRightIndex = this._rightIndex;
        if (this._dummy != null) {
            this._dummy.resetVertex();
        }
    }

    /**
     * Returns true for the five event IDs it consumes and false for any other. Each consumed event
     * except the always-check drops a pending press or flushes positions; the menu event also
     * restores thumbnail colours.
     */
    @Override
    public boolean onEvent(int eventID, Object param) {
        switch (eventID) {
        case CyUIConfig.CyEventEndWebView:
            this.cancelWaitingStartView();
            return true;
        case CyUIConfig.CyEventTouchesCancelled:
            this.cancelWaitingStartView();
            this.stopDrag();
            return true;
        case CyUIConfig.CyEventMenuStartAction:
            this.cancelWaitingStartView();
            this.resetAnimationColor();
            this.confirmPosition();
            return true;
        case CyUIConfig.CyEventCheckWhenAlways:
            this.mThumbnailTouchingStatus.onUpdateFrameAlways(this.mContext);
            return true;
        case CyUIConfig.CyEventBeforeCreateOtherViewPartsForBase:
            this.confirmPosition();
            return true;
        default:
            return false;
        }
    }

    /**
     * The position type is not used; the check is delegated to the tutorial facade with this row
     * and the point.
     */
    @Override
    public boolean onCheckPositionForType(int positionType, float x, float y) {
        return CyActiveTutorialFacade.getInstance().processOn(this, x, y);
    }

    /**
     * Screen-wide band for the thumbnails: it starts one icon shift above the area below the label
     * and is two shifts taller than the thumbnail. The third and fourth RectF slots carry a width
     * and a height. Example: label height 40, shift 6, thumbnail height 200 give y = posY + 34 and
     * height 212.
     */
    public RectF getThumbnailRect(float posX, float posY) {
        final CyDeviceInfo deviceInfo = this.mContext.mDeviceInfo;
        final float stateIconShiftSize = this._lineStatus._stateIconShiftSize;
        return new RectF(deviceInfo._left, posY + (this._scroll._labelHeight + 0.0f - stateIconShiftSize), deviceInfo._safeWidth, this._thmHeight + stateIconShiftSize * 2.0f);
    }

    /**
     * First panel's area below the label, in the same x, y, width, height form; an empty row gives
     * x at the device left and zero width.
     */
    public RectF getLeftThumbnailRect(float posX, float posY) {
        float startX = 0.0f;
        float width = 0.0f;
        final float startY = posY + 0.0f + this._scroll._labelHeight;
        final float height = this._thmHeight;
        if (this._panelCount > 0) {
            CyDrumThumbnail thumbnail = this._panelList.get(0);
            startX = (float) (posX + (this._bookStartX + thumbnail.getLeft()));
            width = thumbnail._widthHalf * 2;
        } else {
            startX = this.mContext.mDeviceInfo._left;
        }
        return new RectF(startX, startY, width, height);
    }

    /**
     * Square hit area for the function icon at the top-right of the first drawn thumbnail, sized
     * by the selection size times the height rate. Returns null when nothing is drawn, when the
     * icon's x minus one layout scale is left of the screen, or when it starts past the right
     * edge. Example: size 40 and a thumbnail right edge at 300 give x = posX + _bookStartX + 260.
     */
    public RectF getFunctionIconRect(float posX, float posY) {
        final float startY = posY + 0.0f + this._scroll._labelHeight;
        final float size = this._drumStatus._selectSize * this._lineStatus._heightRate;
        double startX = 0.0;
        float width = 0.0f;

        final CyDeviceInfo deviceInfo = this.mContext.mDeviceInfo;
        if (this._drawList.size() > 0) {
            CyDrumThumbnail thm = this._drawList.get(0);
            startX = posX + (this._bookStartX + thm.getRight()) - size;

            double left = startX + 0.0f - this.mContext.mLayoutStatus.getLayoutScale();
            if (left < deviceInfo._left || startX >= deviceInfo._left + deviceInfo._safeWidth) {
                startX = 0.0f;
                width = 0.0f;
            } else {
                width = size;
            }
        } else {
            startX = deviceInfo._left;
        }

        if (width > 0.0f && size > 0.0f) {
            return new RectF((float)startX, startY, width, size);
        }

        return null;
    }

    /**
     * Hit area for the content menu button under the first drawn thumbnail, offset by the scene's
     * menu X and Y and sized by the menu size; the same off-screen checks as getFunctionIconRect
     * return null.
     */
    public RectF getFunctionMenuButtonRect(float posX, float posY) {
        final float startY = posY + 0.0f + this._scroll._labelHeight + (this._thmHeight + this._drumStatus._contentMenuY);
        final float size = this._drumStatus._contentMenuSize;
        double startX = 0.0;
        float height = 0.0f;

        final CyDeviceInfo deviceInfo = this.mContext.mDeviceInfo;
        if (this._drawList.size() > 0) {
            final CyDrumThumbnail thm = this._drawList.get(0);
            startX = posX + (this._bookStartX + thm.getRight());
            startX += this._drumStatus._contentMenuX - size;
            final double left = startX + 0.0f - this.mContext.mLayoutStatus.getLayoutScale();
            if (left < deviceInfo._left || startX >= deviceInfo._left + deviceInfo._safeWidth) {
                startX = 0.0f;
                height = 0.0f;
            } else {
                height = size;
            }
        } else {
            startX = deviceInfo._left;
        }

        if (height > 0.0f && size > 0.0f) {
            return new RectF((float)startX, startY, height, size);
        }

        return null;
    }

    /**
     * Number of panels in _panelList, set from its size at the end of each contents swap and
     * zeroed in onFinal; panel loops iterate up to it.
     */
    int _panelCount;

    /**
     * Sets every panel's width from its load state, then places the anchor panel from
     * _leftPosIndex and _leftPosRate and re-anchors the scroller on it before the window is
     * recomputed. Panels at thumbnail load 2 get their real width, limited by the scene's minimum
     * area; others get the placeholder width thmHeight * loadingRate.
     */
    void changeThumbnailSize() {
        // Guards against an empty row and an anchor index left over from a longer list.
        if (this._panelCount <= 0 || this._leftPosIndex >= this._panelCount) {
            return;
        }

        final float curSize = this._thmHeight * this._drumStatus._loadingRate;
        final float maxArea = this._drumStatus.getMinThmAreaWidth(this._thmHeight);
        final float halfWidth = curSize * 0.5f;
        final float bookOffset = this._bookOffset + halfWidth;
        for (int q = 0; q < this._panelCount; q++) {
            final CyDrumThumbnail panel = this._panelList.get(q);
            if (panel.getThumbnailLoad() == 2) {
                panel.setWidth(this._thmHeight, maxArea, this._bookOffset);
            } else {
                panel.loadingWidth(curSize, this._thmHeight, halfWidth, bookOffset);
            }
        }

        // Example: _widthHalfOffset 120 and _leftPosRate 0.75 put the anchor panel's centre at 90.
        final CyDrumThumbnail leftPanel = this._panelList.get(this._leftPosIndex);
        leftPanel.setCenterX(leftPanel._widthHalfOffset * this._leftPosRate);
        this._rowScroll.resetXWithThumbnail(leftPanel);

        setThumbnailRange();
        this._needsConfirmPosition = true;
    }

    private int _rightIndex;

    private int _beforeRightIndex;

    /**
     * Derives _leftIndex, _rightIndex and _drawList from panel positions. The visible span in
     * panel coordinates runs from -_bookStartX to _safeWidth - _bookStartX + 2. The first panel
     * whose right edge passes the left bound opens the window; the first later panel lying wholly
     * past the right bound closes it one position earlier. Panels outside the window lose their
     * draw objects unless active, and _leftIndex is finally pulled down to _addLeftIndex.
     */
    private void setThumbnailRange() {
        // Both indexes start at _panelCount, meaning no panel found yet; an empty row returns here
        // with both at 0.
        this._leftIndex = this._panelCount;
        this._rightIndex = this._panelCount;
        if (this._panelCount == 0) {
            return;
        }

        final float left = -this._bookStartX;
        final float right = this.mContext.mDeviceInfo._safeWidth + left + 2.0f;

        for (int index = 0; index < this._panelCount; index++) {
            final CyDrumThumbnail panel = this._panelList.get(index);
            if (this._leftIndex == this._panelCount) {
                if (panel.getRight() > left) {
                    // _index is one-based, so _index - 1 is the list position; the right end
                    // defaults to the last panel until a panel past the right bound is met.
                    this._leftIndex = panel._index -1;
                    this._rightIndex = this._panelCount- 1;
                }
            } else {
                // Example: positions 2 to 5 visible and position 6 (_index 7) past the bound give
                // _rightIndex = 7 - 2 = 5.
                if (panel._centerX >= right && panel.getLeft() >= right) {
                    this._rightIndex = panel._index -2;
                    break;
                }
            }
        }
        if (this._rightIndex < this._leftIndex) {
            this._rightIndex = this._leftIndex;
        }
        
        // While the view is opening, the previous draw list is made fully opaque before it is
        // replaced.
        if (this._appViewController.isOpening()) {
            int listSize = this._drawList.size();
            for (int i = 0; i < listSize; i++) {
                final CyDrumThumbnail drawPanel = this._drawList.get(i);
                drawPanel.setAlpha((byte)0xff);
                drawPanel.setTextAlpha((byte)0xff);
            }
        }
        
        this._drawList.clear();

        // The draw list is filled and off-window objects removed only when some panel was found;
        // panels still in _activeList keep their objects.
        if (this._leftIndex < this._panelCount) {
            this._needsSetEnableList = true;

            for (int index = 0; index < this._leftIndex; index++) {
                final CyDrumThumbnail panel = this._panelList.get(index);
                if (panel.needsRemoveObjectWithoutDrawList() && !this._activeList.contains(panel)) {
                    panel.removeObjectWithoutDrawList(this._appViewController, this._drumStatus);
                }
            }

            for (int index = this._rightIndex + 1; index < this._panelCount; index++) {
                final CyDrumThumbnail panel = this._panelList.get(index);
                if (panel.needsRemoveObjectWithoutDrawList() && !this._activeList.contains(panel)) {
                    panel.removeObjectWithoutDrawList(this._appViewController, this._drumStatus);
                }
            }

            for (int index = this._leftIndex; index <= this._rightIndex; index++) {
                this._drawList.add(this._panelList.get(index));
            }
        }

        // No panel reached the left bound, meaning every panel lies left of the screen: the window
        // collapses onto the last panel and the draw list stays empty.
        if (this._leftIndex == this._panelCount) {
            this._rightIndex = this._leftIndex = this._panelCount - 1;
        }
        // The draw list is built before this clamp, so panels pulled in by _addLeftIndex count for
        // requests and unloading but are not drawn.
        if (this._leftIndex > this._addLeftIndex) {
            this._leftIndex = this._addLeftIndex;
            if (this._rightIndex < this._addLeftIndex) {
                this._rightIndex = this._addLeftIndex;
            }
            if (this._rightIndex == this._panelCount) {
                this._rightIndex = this._addLeftIndex;
            }
        }
    }

    /**
     * Recomputes _leftPosIndex as the first drawn panel whose centre is at or right of 0, or the
     * last panel if none is, and stores its centre to half-offset ratio in _leftPosRate. Skipped
     * until sizes are known (_bookOffset non-zero, _thmHeight set) and for an empty row.
     */
    private void setLeftThumbnailStatus(boolean isFromScroll) {

        if (this._bookOffset == 0.0f || this._thmHeight == -1) {
            return;
        }

        if (this._panelCount <= 0) {
            return;
        }

        this._leftPosIndex = this._panelCount -1;

        final int listSize = this._drawList.size();
        for (int i = 0; i < listSize; i++) {
            final CyDrumThumbnail t = this._drawList.get(i);
            if (t._centerX >= 0) {
                this._leftPosIndex = t._index - 1;
                break;
            }
        }

        // Scrolling moves _addLeftIndex to the new anchor in either direction; here, other callers
        // can only lower it.
        if(isFromScroll || this._addLeftIndex > this._leftPosIndex){
            this._addLeftIndex = this._leftPosIndex;
        }

        // One more panel is kept on the left when its right edge is still at or right of 0, that
        // is, partly visible.
        if(this._addLeftIndex > 0 && this._panelList.get(this._addLeftIndex -1).getRight() >= 0){
            this._addLeftIndex -= 1;
        }
        setThumbnailRange();
        final CyDrumThumbnail leftPanel = this._panelList.get(this._leftPosIndex);
        // Example: centre 90 and half offset 120 give a rate of 0.75.
        this._leftPosRate = (float)(leftPanel._centerX / leftPanel._widthHalfOffset);
    }

    /**
     * Raised by anything that moves, resizes or adds sprites; confirmPosition clears it after
     * rebuilding positions.
     */
    private boolean _needsConfirmPosition;

    /**
     * Re-anchors the scroller on the _addLeftIndex panel after widths change; does nothing when
     * that index is past the list.
     */
    private void resetXWithLeftThumbnail() {
        if (this._addLeftIndex < this._panelCount) {
            this._rowScroll.resetXWithThumbnail(this._panelList.get(this._addLeftIndex));
            this._needsConfirmPosition = true;
        }
    }

    /**
     * Rebuilds the sprite list and text positions of drawn thumbnails when flagged. Text is placed
     * from the first panel's thumbnail height: height 200 with a name offset of 12 puts names at
     * 212. Only thumbnails that already have text are positioned.
     */
    public void confirmPosition() {
        if (!this._needsConfirmPosition || this._panelCount <= 0) {
            return;
        }
        this._needsConfirmPosition = false;

        final float thmHeight = this._panelList.get(0).getThmHeight();

        this._appViewController.setNeedsDraw();
        this._thmSpriteList.clear();

        final float textY = thmHeight + this._drumStatus._nameY;
        final float textDateY = thmHeight + this._drumStatus._dateY;
        final int size = this._drawList.size();
        for (int p = 0; p < size; p++) {
            final CyDrumThumbnail thm = this._drawList.get(p);
            thm.confirmPosition(this._thmSpriteList, this._lineStatus);
            if (thm.isSettedText()) {
                thm.textPosition(this._lineStatus, textY, textDateY, thmHeight, false);
            }
        }
    }

    /**
     * Centres the placeholder in the area below the label. Its height scales with _thmHeight
     * relative to the column's thumbnail size and is multiplied by 0.875 for app type 1; its width
     * keeps the texture's aspect ratio, so a 300 by 100 texture at height 60 is 180 wide. Does
     * nothing before the viewport height is known.
     */
    private void setDummyPos() {
        if (this._dummy == null || this._viewPortH <= 0) {
            return;
        }
        final CyDeviceInfo deviceInfo = this.mContext.mDeviceInfo;
        final float safeHei = (deviceInfo._fixHeight * 0.056338027f) * (this._thmHeight / this._scroll.getThmSize());
        float hei = safeHei;
        if (this._appViewController.getAppType() == 1) {
            hei *= 0.875f;
        }

        final CyTexture dummy = this._drumStatus.getDummyTexture();
        final float wid = (float) dummy._width / dummy._height * hei;

        final float heiArea = this.getLineHeight() - this._scroll._labelHeight;
        this._dummy.setRect((deviceInfo._safeWidth - wid) * 0.5f, (heiArea - hei) * 0.5f, wid, hei);
    }

    /**
     * List position of the anchor panel, paired with _leftPosRate.
     */
    private int _leftPosIndex;
    /**
     * Anchor kept by unloadAllForAllClear and restored by the next contents swap.
     */
    private float _keepLeftPosRate;

    private int _keepLeftPosIndex;

    /**
     * Column book offset added around each thumbnail's width; 0 until onRefreshScreen, which
     * setLeftThumbnailStatus treats as sizes not ready.
     */
    private float _bookOffset;

    /**
     * True while the row scrolls back to its start; new presses, requests and the normal scroll
     * step are suspended meanwhile.
     */
    private boolean _isRewind;

    /**
     * Background primitive created only for rows whose tag gives book type 4; null otherwise, and
     * each use checks for null.
     */
    private CyPrimitive mGreenBackCanNull;

    /**
     * Starts a rewind only when the first panel's centre is left of its home position
     * (_widthHalfOffset), meaning the row was scrolled; a pending press is dropped either way.
     */
    public void resetStart() {
        if (this._panelCount > 0) {
            final CyDrumThumbnail panel = this._panelList.get(0);
            if (panel._widthHalfOffset > panel._centerX) {
                this._isRewind = true;
            }
        }
        this.cancelWaitingStartView();
    }

    /**
     * Feeds a touch to the row. The viewport is shifted by _bookStartX and the label height so
     * touch coordinates match panel coordinates. The row scroller gets every touch, even when the
     * canvas refuses taps. A touch-down may start a press and highlight the part hit; later
     * touches follow that press, cancelling it when the finger leaves and opening or queueing the
     * view on touch-up.
     */
    @Override
    public void touch(final CyTouch inTouch, final CyCanvasViewPort inViewPort) {
        this.setCanvasViewPort(inViewPort);

        inViewPort._x += this._bookStartX;
        inViewPort._y += this._scroll._labelHeight;

        inTouch.setCanvasViewPort(inViewPort);

        // Evaluated before the scroller handles the touch, so it reflects the column state at the
        // moment of the event.
        final boolean isTouchDown = inTouch._type == CyTouch.CYTOUCH_DOWN && this._scroll.canTouchFromLandFlickEnd();

        this._rowScroll.touch(inTouch);

        final boolean canTouch = this._scroll.canTouchView() && (!this._scroll.isPortPositionRewind());
        if (!this._drumCanvas.canTouch()) {
            return;
        }

        final float x = inTouch.getX();
        final float y = inTouch.getY();

        // No new press while the row rewinds or the column disallows taps.
        final boolean canTouchDown = isTouchDown && canTouch && !this._isRewind;
        final boolean isViewTouching = mThumbnailTouchingStatus.getTouchViewType() != CySceneConfig.CY_TOUCHVIEWTYPE_NON;

        if (canTouchDown) {
            final int type = mThumbnailTouchingStatus.calculateTouchViewTypeOnTouchDown(inTouch, x, y, _drawList, this._lineStatus, this._thmHeight, true, this._bookOffset);
            if (type != CySceneConfig.CY_TOUCHVIEWTYPE_NON) {
                final CyDrumThumbnail thumbnail = mThumbnailTouchingStatus.getTouchingThumbnail(this._panelList);
                if (thumbnail == null) {
                    this.cancelWaitingStartView();
                } else {
                    // A viewer press highlights the thumbnail, while menu and right-up presses
                    // highlight the icon instead; all three register this row for colour
                    // animation.
                    switch (type) {
                        case CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER:
                            thumbnail.setColor(true);
                            thumbnail.cancelIconColor();
                            this._drumStatus.setAnimationColor(this);
                            break;
                        case CySceneConfig.CY_TOUCHVIEWTYPE_CONTENTMENU:
                            thumbnail.setColor(false);
                            thumbnail.selectIconColor(this._drumStatus);
                            this._drumStatus.setAnimationColor(this);
                            break;
                        case CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON:
                            thumbnail.setColor(false);
                            thumbnail.selectFunctionColor(this._drumStatus);
                            this._drumStatus.setAnimationColor(this);
                            break;
                    }
                }
            }
        } else if (isViewTouching) {
            // The press is re-evaluated against the same thumbnail; moving off its hit area
            // cancels it.
            final int type = this.mThumbnailTouchingStatus.calculateTouchViewTypeOfTouchingThumbnail(inTouch, x, y, this._panelList, this._lineStatus, this._thmHeight, true, this._bookOffset);
            if (type == CySceneConfig.CY_TOUCHVIEWTYPE_NON) {
                this.cancelWaitingStartView();
            } else if (canTouch) {
                // When touch-up cannot open at once, a timed wait starts and updateCenter retries
                // each frame.
                if (inTouch._type == CyTouch.CYTOUCH_UP) {
                    if (!this.openViewWhenTouchUp(false)) {
                        this.mThumbnailTouchingStatus.startWaitToStartView(CySceneConfig.CY_WAITOPENVIEW_NANOSECOND);
                    }
                }
            }
        }
    }

    /**
     * Strict bounds: touches exactly on the top or bottom edge count as outside.
     */
    public boolean isTouchInsideY(float rawY) {
        float y = rawY - _viewPortY;

        return (y > 0 && y < _viewPortH);
    }

    /**
     * Only touches below the label band and inside the row height, and inside the horizontal
     * scissor, can start a double touch.
     */
    public boolean shouldDoubleTouch(final CyTouch inTouch) {
        final float y = inTouch.getY() - _viewPortY;
        if (y <= this._scroll._labelHeight || y >= this._viewPortH) {
            return false;
        }
        return inTouch.isTouchScissorX();
    }

    /**
     * Hits the label's change-text area: within the screen width, within the label body height
     * with 8 scaled units of slack above and below, and right of the change-text X less 4 scaled
     * units.
     */
    public boolean isListButtonCollision(final CyTouch inTouch) {
        final float x = inTouch.getX();
        final float y = inTouch.getY() - _viewPortY;

        final float layoutScale = this.mContext.mLayoutStatus.getLayoutScale();
        final float moveSize = 8.0f * layoutScale;
        if (x >= this.mContext.mDeviceInfo._safeWidth || y <= -moveSize || y >= this._scroll._labelBodyH + moveSize) {
            return false;
        }
        return (x > this._label.getChangeTextX() - 4.0f * layoutScale);
    }

    public void setDrag(final float inDragX) {
        this._rowScroll.setDrag(inDragX);
    }

    /**
     * The scroller is told whether no thumbnail press is active.
     */
    public void startFlick(final float inEndXSpeed) {
        this._rowScroll.startFlick(inEndXSpeed, this.mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_NON);
    }

    public void resetScroll() {
        this._rowScroll.resetScroll();
    }

    public boolean isEndScroll() {
        return this._rowScroll.isEndScroll();
    }

    public void stopDrag() {
        this._rowScroll.stopDrag();
    }

    /**
     * stopRewind may raise _isRequest, but the assignment right after it leaves the flag false.
     */
    public void resetMoveStatus() {
        this.cancelWaitingStartView();
        this.stopRewind();
        this._isRequest = false;
        this._rowScroll.resetMoveStatus();
    }

    /**
     * Leaving a rewind raises _isRequest so the panels now on screen get requested.
     */
    public void stopRewind() {
        if (this._isRewind) {
            this._isRewind = false;
            this._isRequest = true;
        }
    }

    /**
     * Raised when draw objects may be missing; setEnableListIfNeeds consumes it on the next frame.
     */
    public boolean _needsSetEnableList;

    /**
     * Used when the whole list scrolls: drops presses and rewind, resets row movement and removes
     * draw objects from visible thumbnails, which setEnableListIfNeeds recreates on a later frame.
     */
    public void resetWhenScrollList() {
        this.cancelWaitingStartView();
        this.stopRewind();
        this._rowScroll.resetMoveStatus();

        int size = this._drawList.size();
        for (int i = 0; i < size; i++) {
            CyDrumThumbnail thumbnail = this._drawList.get(i);
            thumbnail.removeObjectWithoutDrawList(this._appViewController, this._drumStatus);
        }

        this._needsSetEnableList = true;
    }

    public void selectLabelText() {
        this._label.selectText(this._drumStatus);
    }

    /**
     * Opens the full list for this row's tag when a label tap ends. A custom label selection takes
     * precedence; a drum canvas supplies the contents through startMoreListRequest with this row
     * as target; other canvases use getContentsForMoreListOpen when they allow category lists.
     */
    public void selectLabelTextWhenEnd() {
        if (this._label.customSelect(this._tag, this._appViewController.getActivity())) {
            return;
        }

        if (this._drumCanvas instanceof CyDrumCanvas) {
            final ArrayList<CyContent> contents = ((CyDrumCanvas)this._drumCanvas).startMoreListRequest(this);
            startListDraw(contents, this._drumCanvas);
            return;
        }

        ArrayList<CyContent> contentsList = this.getContentsForMoreListOpen();
        if (contentsList != null && this._drumCanvas.canCreateCategoryList()) {
            startListDraw(contentsList, this._drumCanvas);
        }
    }

    /**
     * In the MyBook scene the metadata holder's tag list and contents list are parallel: the
     * contents at this tag's position are returned, or null when the tag has no ID or is not
     * found. Elsewhere the row's current contents are returned.
     */
    @Override
    public ArrayList<CyContent> getContentsForMoreListOpen() {
        if (this._drumCanvas.isMyBook()) {
            List<CyTag> tagList = this._drumCanvas.getMetadataHolder().getTagList();
            int size = tagList.size();
            String tagId = this._tag.getID();
            if (tagId == null) {
                return null;
            }
            for (int i = 0; i < size; i++) {
                CyTag tag = tagList.get(i);
                if (tag.getIDNotNull().equals(tagId)) {
                    return this._drumCanvas.getMetadataHolder().getContentsList().get(i);
                }
            }
            return null;
        }
        return this._contents;
    }

    /**
     * The position is saved before the list opens; nothing happens for null contents or when
     * category lists are not allowed.
     */
    @Override
    public void startListDraw(final ArrayList<CyContent> contents, final CySceneCanvas inCanvas) {
        if (contents == null || !this._drumCanvas.canCreateCategoryList()) {
            return;
        }
        this.savePosition();

        this._appViewInteractor.startListDraw(this._tag, contents, inCanvas.getMetadataHolder(),
          inCanvas.getCustomListType());
    }

    @Override
    public boolean canMoreListRequest() {
        return !this.isRelease();
    }

    public void cancelTouch() {
        this._label.cancelTouch(this._drumStatus);
    }

    /**
     * Draws the label text in this row's viewport, offset by the row's position.
     */
    public void drawLabelText(final CyGraphicSystem inSystem, final CyCanvasViewPort inViewPort) {
        inViewPort._x += this._viewPortX;
        inViewPort._y += this._viewPortY;

        inSystem.setViewPort(inViewPort);

        this._label.drawText(inSystem);
    }

    /**
     * The background primitive uses the unshifted viewport; the placeholder and thumbnails use the
     * viewport shifted past _bookStartX and the label. The placeholder is drawn with source alpha
     * blending, the sprites with blend type ONE, followed by each thumbnail's text.
     */
    @Override
    public void draw(final CyGraphicSystem inSystem, final CyCanvasViewPort inViewPort) {
        this.setCanvasViewPort(inViewPort);

        if (this.mGreenBackCanNull != null) {
            inSystem.setViewPort(inViewPort);
            inSystem.draw(this.mGreenBackCanNull);
        }

        inViewPort._x += this._bookStartX;
        inViewPort._y += this._scroll._labelHeight;
        if (this._dummy != null) {
            inSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_SRC);
            inSystem.setViewPort(inViewPort);
            inSystem.draw(this._dummy);
        } else {
            inSystem.setViewPort(inViewPort);
            inSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
            inSystem.drawList(this._thmSpriteList, null);
            int size = this._drawList.size();
            for (int i = 0; i < size; i++) {
                final CyDrumThumbnail thumbnail = this._drawList.get(i);
                thumbnail.drawWithText(inSystem);
            }
        }
    }

    /**
     * Requests loads from the left of the window, stopping at the first panel that starts at or
     * beyond the screen width. Normally it looks at up to inCountTry panels; with isLast it may
     * scan to the end but stops after inCountTry fresh requests. Example: _leftIndex 3 and
     * inCountTry 2 check positions 3 and 4.
     */
    public void request(final int inCountTry, final boolean isLast) {
        // Nothing to request for an empty row or while rewinding.
        if (this._leftIndex == this._panelCount || this._isRewind) {
            return;
        }
        if (inCountTry <= 0) {
            return;
        }

        this._isRequest = false;

        final float moveSize = this.mContext.mDeviceInfo._safeWidth;
        int smp = 0;
        int size = this._leftIndex;
        if (isLast) {
            size = this._panelCount;
        } else {
            size += inCountTry;
            if (size > this._panelCount) {
                size = this._panelCount;
            }
        }
        for (int index = this._leftIndex; index < size; index++) {
            final CyDrumThumbnail panel = this._panelList.get(index);
            if (panel.getLeft() < moveSize) {
                if (!this.requestThumbnail(panel)) {
                    // Panels needing no fresh request do not count toward the isLast limit.
                    continue;
                }
                if (isLast) {
                    smp++;
                    if (smp >= inCountTry) {
                        break;
                    }
                }
            } else {
                break;
            }
        }

        // Widths may have changed while requesting, so the anchor is recomputed.
        this.setLeftThumbnailStatus(false);
    }

    /**
     * Polls pending loads. Finished items are gathered in the scene status left list, borrowed as
     * scratch and cleared before returning. A thumbnail that completes notifies the canvas and
     * gets its real width; text that completes or must move forces a position pass. Items with
     * both loads at state 2 leave _requestList, and when any thumbnail completed the scroller is
     * re-anchored and the anchor recomputed.
     */
    private void setThumbnail() {
        if (this._requestList.size() <= 0) {
            return;
        }

        final ArrayList<CyThumbnail> leftList = this._drumStatus.getLeftList();
        boolean needsSetPosition = false;
        final int size = this._requestList.size();
        for (int p = 0; p < size; p++) {
            final CyDrumThumbnail target = this._requestList.get(p);
            // A thumbnail already at load 2 is gathered only when its text is at state 2 as well.
            if (target.getThumbnailLoad() == 2) {
                if (target.getTextLoad() == 2) {
                    leftList.add(target);
                }
            } else {
                if (target.setThumbnail(this._lineStatus)) {
                    this._drumCanvas.requestThumbnailLoaded(target);
                    this.fixWhenSetThumbnail(target);

                    leftList.add(target);
                    needsSetPosition = true;
                }
            }

            // Text finished this frame joins the list without a duplicate; text still in progress
            // only needs a redraw.
            if (target.getTextLoad() == 1) {
                if (target.setText(this._lineStatus)) {
                    if (target.getTextLoad() == 2) {
                        if (!leftList.contains(target)) {
                            leftList.add(target);
                        }
                    } else {
                        this._needsConfirmPosition = true;
                        this._appViewController.setNeedsDraw();
                    }
                }
            }
            // A thumbnail that needs its text moved for an icon sprite forces a position pass only
            // when it is drawn.
            if (!this._needsConfirmPosition
                    && target.getNeedsTextPositionWithIconSprite()) {
                if (this._drawList.contains(target)) {
                    this._needsConfirmPosition = true;
                    this._appViewController.setNeedsDraw();
                }
            }
        }
        if (leftList.size() > 0) {
            int leftSize = leftList.size();
            for (int i = 0; i < leftSize; ++i) {
                final CyThumbnail panel = leftList.get(i);
                if (panel.getTextLoad() == 2
                        && panel.getThumbnailLoad() == 2) {
                    this._requestList.remove(panel);
                }
            }
            if (needsSetPosition) {
                this.resetXWithLeftThumbnail();
                this.setLeftThumbnailStatus(false);
            }
            leftList.clear();
            this._appViewController.setNeedsDraw();
            this._needsConfirmPosition = true;
        }
    }

    /**
     * Starts loads for one thumbnail and returns whether a fresh request was needed. It also
     * builds the right-up sprite and icon, applies a thumbnail that finished at once, asks the
     * canvas for text, queues pending loads in _requestList and registers the thumbnail and row as
     * active here and in the scene status.
     */
    private boolean requestThumbnail(final CyDrumThumbnail target) {
        final boolean needsRequest = target.needsRequestThumbnail();
        if (needsRequest) {
            target.requestThumbnail(this._lineStatus);
            // Built before the icon so both calls run; the text becomes opaque when either was
            // created.
            final boolean isRightUpCreated = target.createRightUpSprite(this._lineStatus);
            if (target.createThmIcon(this._lineStatus, false) ? true : isRightUpCreated) {
                target.setTextAlpha((byte)0xff);
                target.setIsReset();
            }
            this._needsConfirmPosition = true;
        }
        // A load that finished immediately is applied here rather than on the next setThumbnail
        // poll.
        if (target.getThumbnailLoad() == 1 && target.setThumbnail(this._lineStatus)) {
            this._drumCanvas.requestThumbnailLoaded(target);
            this.fixWhenSetThumbnail(target);
            this.resetXWithLeftThumbnail();
            this._needsConfirmPosition = true;
        }
        if (this._drumCanvas.requestThumbnailText(target, this._lineStatus, this._drawList.contains(target))) {
            this._needsConfirmPosition = true;
        }
        if ((target.getThumbnailLoad() == 1 || target.getTextLoad() == 1) && !this._requestList.contains(target)) {
            this._requestList.add(target);
        }
        // First activation only: the thumbnail joins the row and scene all-active lists, and the
        // row joins the scene's active row list.
        if (!this._activeList.contains(target)) {
            this._activeList.add(target);
            this._drumStatus.addAllActiveList(target);
            this._drumStatus.addActiveRowList(this);
        }
        return needsRequest;
    }

    /**
     * Rebuilds right-up icons of active thumbnails. When a right-up press is pending on a
     * thumbnail whose icon was rebuilt, that press is cancelled, at most once per call.
     */
    @Override
    public void changeRightUpIcon() {
        this._changeRightUpList.clear();
        boolean needsWait = this.mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON;
        final int activeSize = this._activeList.size();
        for (int p = 0; p < activeSize; p++) {
            final CyThumbnail item = this._activeList.get(p);
            if (item.createRightUpSprite(this._lineStatus)) {
                item.confirmRightUpSize(this._lineStatus);
                item.confirmRightUpPosition(this._lineStatus);
                item.setTextAlpha((byte)0xff);

                if (needsWait && this.mThumbnailTouchingStatus.isTouchingThumbnail(item.getIndex())) {
                    this.cancelWaitingStartView();
                    needsWait = false;
                }
            }
        }
    }

    /**
     * Rebuilds state icons of active thumbnails and, for each one rebuilt, resizes it, repositions
     * its sprites and re-places its text.
     */
    @Override
    public void changeThmIcon() {
        final int activeSize = this._activeList.size();
        for (int p = 0; p < activeSize; p++) {
            final CyThumbnail item = this._activeList.get(p);
            if (item.createThmIcon(this._lineStatus, false)) {
                item.confirmStateSize(this._lineStatus);
                item.confirmPosition(this._thmSpriteList, this._lineStatus);
                if (item.isSettedText()) {
                    final float thmHeight = item.getThmHeight();
                    item.textPosition(this._lineStatus, thmHeight + this._drumStatus._nameY, thmHeight + this._drumStatus._dateY, thmHeight, true);
                }
                item.setTextAlpha((byte)0xff);
            }
        }
    }

    /**
     * Fades the row to inMoveRate between 0 and 1. The alpha byte is 255 * rate truncated, so 0.5
     * gives 127; the background colour is scaled by the same rate.
     */
    public void fadeAnimation(final float inMoveRate) {

        final byte v = (byte)(0xff * inMoveRate);

        this._label.fadeAnimation(inMoveRate);

        if (this._dummy != null) {
            this._dummy.setAlpha(v);
        }
        final int size = this._drawList.size();
        for (int p = 0; p < size; p++) {
            final CyDrumThumbnail thm = this._drawList.get(p);
            thm.setAlpha(v);
            thm.setTextAlpha(v);
        }

        if (this.mGreenBackCanNull != null) {
            this.mGreenBackCanNull.setColor((byte)(234 * inMoveRate), (byte)(247 * inMoveRate), (byte)(239 * inMoveRate), v);
        }
    }

    public void cancelWaitingStartView() {
        mThumbnailTouchingStatus.reset();
    }

    /**
     * Decides a touch-up on a pressed thumbnail; returns true when the press was resolved and
     * false when it should keep waiting. Inside the double-touch time it waits. Non-viewer presses
     * open at once. A viewer press opens for a non-zero book type, scene index 4, a checkable free
     * price or buy status 1; otherwise it waits while the wait time runs and is cancelled
     * afterwards, and from a touch it returns false so the caller starts the wait.
     */
    private boolean openViewWhenTouchUp(boolean isFromWaitingStartView) {
        if (this._scroll.canDoubleTouchTime()) {
            this._appViewController.setNeedsUpdateFrame();
            return false;
        } else if (this.mThumbnailTouchingStatus.getTouchViewType() != CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER) {
            this.openView();
            return true;
        }

        final CyDrumThumbnail thumbnail = mThumbnailTouchingStatus.getTouchingThumbnail(this._panelList);
        if (thumbnail == null) {
            this.cancelWaitingStartView();
            return true;
        }

        final CyContent content = thumbnail.getContent();

        if (content.getBookType() != 0 || this._drumCanvas.getSceneIndex() == 4 || content.canCheckFreePrice() || content.getBuyStatus() == 1) {
            this.openView();
            return true;
        } else if (!isFromWaitingStartView || mThumbnailTouchingStatus.isInWaitingTimeForStartView()) {
            return false;
        } else {
            this.cancelWaitingStartView();
            return true;
        }
    }

    public boolean isSelectView() {
        return mThumbnailTouchingStatus.isTouching();
    }

    /**
     * Acts on the pressed thumbnail by press type, and each path ends with the press cleared.
     * Blank content and disabled buttons only cancel. Outside edit mode, right-up presses call the
     * function icon and menu presses open the content menu. Viewer presses open series lists,
     * redirect some ex books to introduction, or open content; introduction presses open the cover
     * introduction. Redirects recurse once: viewer to introduction for book types 3 and 1 or new
     * books, introduction to viewer for book type 5, which the viewer path does not redirect.
     */
    private void openView() {
        final CyDrumThumbnail thumbnail = mThumbnailTouchingStatus.getTouchingThumbnail(this._panelList);
        if (thumbnail == null) {
            this.cancelWaitingStartView();
            return;
        }

        final CyContent content = thumbnail.getContent();

        if (content.isBlank()) {
            this.cancelWaitingStartView();
            return;
        }
        if (!_appViewController.canButtonTouch()) {
            this.cancelWaitingStartView();
            return;
        }

        if (!this._drumStatus.isEditMode()) {
            if (this.mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON) {
                if (this._appViewController.getAppType() == 0) {
                    this._drumCanvas.getSceneAnalytics().sendDisplay(this._tag);
                }

                final CyContent targetContent = content;
                byte rightUpResult = targetContent.getRightUpResult();
                // Runs later; it checks release both before and inside the GL lock, and queues the
                // thumbnail only while it is still active and not already queued, for
                // onUpdateFrame to rebuild its icon.
                CySceneCanvasFunctionIconRequest.CyRightUpChangeCallback rightUpCallback = (isChange, list) -> {
                  if (this.isRelease()) {
                    return;
                  }
                  if (isChange) {
                    synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                      if (this.isRelease()) {
                        return;
                      }
                      if (this._activeList.contains(thumbnail)
                          && !this._changeRightUpList.contains(thumbnail)) {
                        this._changeRightUpList.add(thumbnail);
                        this._appViewController.setNeedsDraw();
                      }
                    }
                  }
                };
                this._drumCanvas.selectFunctionIcon(content, rightUpResult, targetContent.getRightUpType(), rightUpCallback);

                this.cancelWaitingStartView();
                return;
            } else if (this.mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_CONTENTMENU) {

                if (this._appViewController.getAppType() == 0) {
                    this._drumCanvas.getSceneAnalytics().sendDisplay(this._tag);
                }

                // _isRequest is raised before the content menu opens.
                this._isRequest = true;
                this._appViewController.openContentMenu(thumbnail, thumbnail.getContent(), this._tag, this._drumCanvas, this._lineStatus);

                this.cancelWaitingStartView();
                return;
            }
        }
        if (this.mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER) {
            // Series content with a tag and either several contents or a latest content opens as a
            // list, after saving index 0 and rate 0 for the scene; otherwise its first content
            // opens directly.
            if (content.isExSeries()) {
                this.cancelWaitingStartView();
                final ArrayList<CyContent> contents = content.getSeriesContents();
                if (CyCollections.isNullOrEmpty(contents)) {
                    return;
                }
                CyTag recycleTag = content.getTag();
                if (recycleTag != null && (contents.size() > 1 || recycleTag.getLatestContent() != null)) {
                    if (this._drumCanvas.canCreateCategoryList()) {
                        this._appViewInteractor._sceneIndexState.savePosition(this._drumCanvas.getSceneIndex(), 0, 0.0f);

                        this._appViewInteractor.startListDraw(recycleTag, contents,
                          _drumCanvas.getMetadataHolder(), _drumCanvas.getCustomListType());
                    }
                } else {
                    if (this._drumCanvas.openContentWithCheck(contents.get(0), this._tag)) {
                        this.resetScroll();
                    }
                }
                return;
            }
            if (content.isEx()) {
                final byte bookType = content.getBookType();
                if (bookType == 3 || bookType == 1) {
                    this.mThumbnailTouchingStatus.setTouchViewType(CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION);
                    this.openView();
                    return;
                }

                // Book type 5 passes the tag ID to setSearchCreator when it has one and opens
                // nothing else.
                if (bookType == 5) {
                    String label = content.getTag().getID();
                    if (label != null) {
                        _appViewInteractor.setSearchCreator(label);
                    }

                    this.cancelWaitingStartView();
                    return;
                }

                if (content.isNewBook()) {
                    this.mThumbnailTouchingStatus.setTouchViewType(CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION);
                    this.openView();
                    return;
                }
            }

            // The scroll is reset only when the canvas actually opened the content.
            if (this._drumCanvas.openContentWithCheck(content, this._tag)) {
                this.resetScroll();
            }
        }else if (this.mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION) {
            // Creator search tiles are handled like a normal tap
            if (content.isEx() && content.getBookType() == 5) {
                this.mThumbnailTouchingStatus.setTouchViewType(CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER);
                this.openView();
                return;
            }
            // Without a cover ID nothing opens; with one, the scroll is reset and visit analytics
            // are sent when the canvas allows them.
            String coverId = content.getCoverID();
            if (coverId != null) {
                this.resetScroll();
                if (this._drumCanvas.canVisitAnalytics()) {
                    this._drumCanvas.getSceneAnalytics().sendVisitSelect(this._tag, content);
                }
                this._appViewController.getViewDelegate().openMagazineIntroduction(coverId, content.getSegmentNo(), content.getContentTypeWhenCoverID(), content.getValue());
            }
        }

        this.cancelWaitingStartView();
    }

    private void resetAnimationColor() {
        for (int p = 0; p < this._panelCount; p++) {
            final CyDrumThumbnail panel = this._panelList.get(p);
            panel.resetAnimationColor();
        }
    }

    /**
     * Saves this scene's scroll: the first drawn panel whose right edge is at or right of 0 (or
     * the last panel), and a rate of centre / (thmHeight * min(texRate, loadingRate) * 0.5 +
     * bookOffset) - 1. Example: height 200, base 0.7 and offset 10 give 80, so a centre of 80
     * saves 0. An empty row saves index 0, rate 0.
     */
    public void savePosition() {
        if (this._panelCount > 0) {
            int index = 0;
            final int size = this._drawList.size();
            CyDrumThumbnail thumbnail = null;
            for (int p = 0; p < size; p++) {
                final CyDrumThumbnail candidate = this._drawList.get(p);
                if (candidate.getRight() >= 0) {
                    index = candidate._index - 1;
                    thumbnail = candidate;
                    break;
                }
            }
            if (thumbnail == null) {
                index = this._panelCount - 1;
                thumbnail = this._panelList.get(index);
            }

            final float baseSize = thumbnail._texRate > this._drumStatus._loadingRate ? this._drumStatus._loadingRate : thumbnail._texRate;
            final float thmBaseWidth = this._thmHeight * baseSize * 0.5f + this._bookOffset;
            this._appViewInteractor._sceneIndexState.savePosition(this._drumCanvas.getSceneIndex(), index, (float)(thumbnail._centerX / thmBaseWidth - 1));
        } else {
            this._appViewInteractor._sceneIndexState.savePosition(this._drumCanvas.getSceneIndex(), 0, 0.0f);
        }
    }

    /**
     * Places the row from an anchor index and rate. A negative index becomes the head at rate 1;
     * an index past the end becomes the last panel at its home. The row is then clamped: when all
     * panels fit the screen width, or the head would sit right of its home, the head goes home;
     * when they overflow, the last panel may not end left of the screen edge. Finally the window
     * is recomputed with _addLeftIndex starting at the anchor.
     */
    private void loadPosition(final float inPosRate, int index) {

        if (this._panelCount <= 0) {
            return;
        }

        float posRate = inPosRate;
        if (index < 0) {
            index = 0;
            posRate = 1.0f;
        }
        final float moveSize = this.mContext.mDeviceInfo._safeWidth;

        this._leftPosRate = posRate;
        this._leftPosIndex = index;
        CyDrumThumbnail leftPanel;
        if (this._leftPosIndex >= this._panelCount) {
            index = this._leftPosIndex = this._panelCount - 1;
            this._leftPosRate = 1.0f;
            leftPanel = this._panelList.get(index);
            leftPanel.setCenterX(leftPanel._widthHalfOffset);
        } else {
            leftPanel = this._panelList.get(index);
            leftPanel.setCenterX(leftPanel._widthHalfOffset * this._leftPosRate);
        }

        this._rowScroll.resetXWithThumbnail(leftPanel);

        boolean isHeadPos = false;

        final CyDrumThumbnail firstPanel = this._panelList.get(0);
        final CyDrumThumbnail lastPanel = this._panelList.get(this._panelCount - 1);
        // rightPos is the centre at which the last panel's right edge meets the screen edge;
        // leftPos is the head panel's home centre.
        final float rightPos = moveSize - lastPanel._widthHalfOffset - this._bookStartX;
        final float leftPos = firstPanel._widthHalfOffset;

        // Total row width from the head's left edge to the last panel's right edge, with the head
        // measured relative to _bookStartX.
        final double width = lastPanel._centerX + lastPanel._widthHalfOffset - (firstPanel._centerX - this._bookStartX - firstPanel._widthHalfOffset);
        if (width > moveSize) {
            if (lastPanel._centerX < rightPos) {
                lastPanel.setCenterX(rightPos);
                this._rowScroll.resetXWithThumbnail(lastPanel);
            }

            if (firstPanel._centerX > leftPos) {
                isHeadPos = true;
            }
        } else {
            isHeadPos = true;
        }

        if (isHeadPos) {
            firstPanel.setCenterX(leftPos);
            this._leftPosIndex = 0;
            this._leftPosRate = 1.0f;
            this._rowScroll.resetXWithThumbnail(firstPanel);
        } else {
            this._leftPosRate = (float)(leftPanel._centerX / leftPanel._widthHalfOffset);
        }

        this._addLeftIndex = this._leftPosIndex;
        this.setThumbnailRange();
        // _addLeftIndex may not stay right of the window's left end.
        if(this._addLeftIndex > this._leftIndex){
            this._addLeftIndex = this._leftIndex;
        }
    }

    /**
     * Cancels up to unloadCount loads outside the visible window and returns whether any was
     * cancelled. Outside a rewind it finds the run of requested panels around the window, first
     * cancels active items beyond that run and returns early if that is enough. Then requested
     * panels left and right of the window inside the run are cancelled farthest first, from
     * whichever side has more and from the left on a tie. During a rewind every requested panel
     * off the window is a candidate.
     */
    public boolean unloadNotShown(int unloadCount) {
    	if (unloadCount <= 0) {
    		return false;
    	}
        if (this._activeList.size() <= 0) {
        	return false;
        }

        if (this._leftIndex == this._panelCount) {
            return false;
        }
        boolean result = false;
        ArrayList<CyThumbnail> leftList;
        final ArrayList<CyThumbnail> rightList;
        int count = 0;
        int p, lastIndex;
        if (!this._isRewind) {
            // These bounds are one-based _index values: rightIndex is the first unrequested panel
            // at or right of the window's left end, leftIndex the first unrequested one scanning
            // left from it; the left scan stops before position 0.
            int leftIndex = 1;
            int rightIndex = this._panelCount;
            for (p = this._leftIndex; p < this._panelCount ; p++) {
                if (!this._panelList.get(p).isRequest()) {
                    rightIndex = this._panelList.get(p)._index;
                    break;
                }
            }
            for (p = this._leftIndex - 1; p > 0; p--) {
                if (!this._panelList.get(p).isRequest()) {
                    leftIndex = this._panelList.get(p)._index;
                    break;
                }
            }
            final int size = this._activeList.size();
            leftList = null;
            for (p = 0; p < size; p++) {
                final CyThumbnail item = this._activeList.get(p);
                // Active items whose getIndex lies outside the two bounds go first.
                if (rightIndex < item.getIndex() || leftIndex > item.getIndex()) {
                    if (leftList == null) {
                        leftList = this._drumStatus.getLeftList();
                    }
                    leftList.add(item);
                }
            }
            if (leftList == null) {
                leftList = this._drumStatus.getLeftList();
            } else {
                final int leftSize = leftList.size();
                for (lastIndex = 0; lastIndex < leftSize; lastIndex++) {
                    final CyThumbnail item = leftList.get(lastIndex);
                    if (this.cancelRequest(item)) {
                        count++;
                    }
                }
                leftList.clear();
                if (count >= unloadCount) {
                    return true;
                }
            }

            rightList = this._drumStatus.getRightList();

            // Left candidates are gathered from the run's left end towards the window and right
            // candidates from its right end inward, so each list starts with the panel farthest
            // from view.
            for (p = leftIndex - 1; p < this._leftIndex ; p++) {
                final CyDrumThumbnail panel = this._panelList.get(p);
                if (panel.isRequest()) {
                    leftList.add(panel);
                }
            }
            for (p = rightIndex - 1; p > this._rightIndex; p--) {
                final CyDrumThumbnail panel = this._panelList.get(p);
                if (panel.isRequest()) {
                    rightList.add(panel);
                }
            }

        } else {
            leftList = this._drumStatus.getLeftList();
            rightList = this._drumStatus.getRightList();
            for (p = 0; p < this._leftIndex; p++) {
                final CyDrumThumbnail panel = this._panelList.get(p);
                if (panel.isRequest()) {
                    leftList.add(panel);
                }
            }
            for (p = this._panelCount - 1; p > this._rightIndex ; p--) {
                final CyDrumThumbnail panel = this._panelList.get(p);
                if (panel.isRequest()) {
                    rightList.add(panel);
                }
            }
        }

        int leftSize = leftList.size();
        int rightSize = rightList.size();					
        if (leftSize != 0 || rightSize != 0) {
            while (leftSize > 0 || rightSize > 0) {
                if (count >= unloadCount) {
                    break;
                }
                // Example: 4 left and 2 right candidates are taken left, left, left, right, left,
                // right, stopping as soon as unloadCount cancels are reached.
                if (leftSize >= rightSize) {
                    final CyThumbnail item = leftList.get(0);
                    if (this.cancelRequest(item)) {
                        count++;
                    }
                    leftList.remove(0);
                    leftSize--;
                } else {
                    final CyThumbnail item = rightList.get(0);
                    if (this.cancelRequest(item)) {
                        count++;
                    }
                    rightList.remove(0);
                    rightSize--;
                }
            }
            leftList.clear();
            rightList.clear();
        }
        if (count > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Cancels loads of panels in the window from its right end leftwards, stopping after
     * unloadCount cancels; returns whether any was cancelled.
     */
    public boolean unloadShown(int unloadCount) {
        if (this._leftIndex == this._panelCount) {
            return false;
        }
        if (this._activeList.size() <= 0) {
            return false;
        }
        boolean result = false;
        int count = 0;
        for (int index = this._rightIndex; index >= this._leftIndex; index--) {
            CyDrumThumbnail item = this._panelList.get(index);
            if (this.cancelRequest(item)) {
                count++;
                if(count >= unloadCount){
                    break;
                }
            }
        }
        if (count > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Cancels every panel's load and clears the row's request and active lists. Panels at
     * thumbnail load 2 return to placeholder width; if the head panel's centre plus half offset is
     * above 0, its centre first moves by thmHeight * texRate * 0.5 - widthHalf. When any width
     * changed, the scroller is re-anchored, the anchor recomputed and a request raised.
     */
    @Override
    public void unloadAll() {
        boolean needsSetPos = false;
        final float maxArea = this._drumStatus.getMinThmAreaWidth(this._thmHeight);

        final CyTextureLoaderForApplication textureLoader = this.mContext.mTextureLoader;
        for (int p = 0; p < this._panelCount; p++) {
            final CyDrumThumbnail panel = this._panelList.get(p);
            final int index = panel._index - 1;
            if (panel.getThumbnailLoad() == 2) {
                panel.cancelRequest(textureLoader, this._drumStatus);
                if (index == 0 && panel._centerX + panel._widthHalfOffset > 0) {
                    panel.addCenterX(this._thmHeight * panel._texRate * 0.5f - panel._widthHalf);
                }
                panel.setWidth(this._thmHeight, maxArea, this._bookOffset);

                needsSetPos = true;
            } else {
                panel.cancelRequest(textureLoader, this._drumStatus);
            }
        }

        if (needsSetPos) {

            this.resetXWithLeftThumbnail();
            this.setLeftThumbnailStatus(false);
            this._isRequest = true;
            this._appViewController.setNeedsDraw();
        }

        this._requestList.clear();
        this._activeList.clear();
    }

    /**
     * Cancels every load, then applies the scene's blank contents at once and queues the real
     * contents again: a holder still waiting for its contents is put back, otherwise the pending
     * or current contents go into a new holder. The anchor is kept so the next swap restores it.
     */
    @Override
    public void unloadAllForAllClear() {
        final CyTextureLoaderForApplication textureLoader = this.mContext.mTextureLoader;
        for (int p = 0; p < this._panelCount; p++) {
            final CyDrumThumbnail panel = this._panelList.get(p);
            panel.cancelRequest(textureLoader, this._drumStatus);
        }
        this._isRequest = true;
        this._requestList.clear();
        this._activeList.clear();

        if (this._panelCount > 0) {
            final ArrayList<CyContent> holderContents;

            final CyContentsHolder backupHolder;
            if (this.mWaitContentsHolder == null) {
                backupHolder = null;
                holderContents = this._contents;
            } else {
                final ArrayList<CyContent> contents = this.mWaitContentsHolder.getContents();

                // A holder still waiting for its contents is put back after the blank swap instead
                // of being replaced.
                if (contents == null) {
                    backupHolder = this.mWaitContentsHolder;
                    holderContents = this._contents;
                } else {
                    backupHolder = null;
                    holderContents = contents;
                }
            }

            // The anchor is read before the blank swap, which can move it.
            final float leftPosRate = this._leftPosRate;
            final int leftPosIndex = this._leftPosIndex;
            this.mWaitContentsHolder = new CyContentsHolder();
            this.mWaitContentsHolder.setContents(this._drumStatus.getBlankContents());
            // Applies the blank contents now; the real contents are applied on a later frame.
            this.updateContentsIfWait();

            if (backupHolder == null) {
                if (holderContents != null) {
                    this.mWaitContentsHolder = new CyContentsHolder();
                    this.mWaitContentsHolder.setContents(holderContents);
                }
            } else {
                this.mWaitContentsHolder = backupHolder;
            }
            this._keepLeftPosRate = leftPosRate;
            this._keepLeftPosIndex = leftPosIndex;
            this._isScreenChangeFix = true;
        }
    }

    /**
     * Asks for product info for drawn thumbnails whose objects exist and whose volume content has
     * no info request yet. Non-ex contents of book type 0 are asked for only with buy status other
     * than 1 and no checkable free price; ex contents of book type 0, and home-ex contents not yet
     * loaded for text, are asked for without those checks.
     */
    @Override
    public void requestProductInfoAhead() {
        final int size = this._drawList.size();
        for (int p = 0; p < size; p++) {
            final CyDrumThumbnail thumbnail = this._drawList.get(p);
            final CyContent content = thumbnail.getContent().getVolumeContent();
            final boolean isNeedsInfo;
            if (!content.isHomeEx() || content.isLoadedForTextCreate()) {
                isNeedsInfo = false;
            } else {
                isNeedsInfo = true;
            }
            if ((content.getBookType() == 0 || isNeedsInfo) && thumbnail.isCreateThmObject() && !content.isInfoRequest()) {
                if (!content.isEx() && !isNeedsInfo) {
                    if (content.getBuyStatus() != 1 && !content.canCheckFreePrice()) {
                        this._appViewInteractor.productInfoForContent(content, (byte) 1);
                    }
                } else {
                    this._appViewInteractor.productInfoForContent(content, (byte) 1);
                }
            }
        }
    }

    /**
     * Cancels one thumbnail's load when it agrees to cancel and returns whether it did. It leaves
     * both row lists and the scene's all-active list and loses its draw objects unless still
     * drawn; the row leaves the scene's active row list once it has no active thumbnails.
     */
    private boolean cancelRequest(final CyThumbnail inTarget) {
        if (inTarget.setNeedsCancelRequest()) {
            this._requestList.remove(inTarget);
            this._activeList.remove(inTarget);

            if (inTarget.needsRemoveObjectWithoutDrawList() && !this._drawList.contains(inTarget)) {
                inTarget.removeObjectWithoutDrawList(this._appViewController, this._drumStatus);
            }
            this._drumStatus.setCancel(this);
            this._drumStatus.getAllActiveList().remove(inTarget);
            if (this._activeList.size() <= 0) {
                this._drumStatus.getActiveRowList().remove(this);
            }

            return true;
        }

        return false;
    }

    /**
     * Counts requested panels in the visible window; an empty row gives 0.
     */
    public int insideLoadCount() {
        int result = 0;
        if (this._leftIndex < this._panelCount) {
            final int rightIndex = requestRightIndex();
            for (int p = rightIndex; p >= this._leftIndex; p--) {
                if (this._panelList.get(p).isRequest()) {
                    result++;
                }
            }
        }
        return result;
    }

    private int requestRightIndex() {
        if (this._leftIndex == this._panelCount) {
            return -1;
        } else {
            return this._rightIndex;
        }
    }

    /**
     * Cancels loads of panels that need cancelling, skipped once the row is released. As in
     * unloadAll, panels at thumbnail load 2 return to placeholder width with the head panel's
     * centre adjusted, and a width change re-anchors the scroller and raises a request; the row's
     * lists are left as they are.
     */
    @Override
    public void cancelRequest() {
        if (this.isRelease()) {
            return;
        }
        boolean needsSetPos = false;
        final float maxArea = this._drumStatus.getMinThmAreaWidth(this._thmHeight);

        final CyTextureLoaderForApplication textureLoader = this.mContext.mTextureLoader;
        for (int p = 0; p < this._panelCount; p++) {
            final CyDrumThumbnail panel = this._panelList.get(p);
            if (!panel.needsCancelRequest()) {
                continue;
            }
            if (panel.getThumbnailLoad() == 2) {
                panel.cancelRequest(textureLoader, this._drumStatus);
                if (panel._index - 1 == 0
                        && panel._centerX + panel._widthHalfOffset > 0) {
                    panel.addCenterX(this._thmHeight * panel._texRate * 0.5f - panel._widthHalf);
                }
                panel.setWidth(this._thmHeight, maxArea, this._bookOffset);
                needsSetPos = true;
            } else {
                panel.cancelRequest(textureLoader, this._drumStatus);
            }
        }
        if (needsSetPos) {
            this.resetXWithLeftThumbnail();
            this.setLeftThumbnailStatus(false);
            this._isRequest = true;
            this._appViewController.setNeedsDraw();
        }
    }

    public void setIsRequest(final boolean inIsRequest) {
        this._isRequest = inIsRequest;
    }

    /**
     * Returns true once per pending request and consumes _isRequest. Newly loaded metadata also
     * counts: when the number of active contents loaded for text, plus the tag info, changes, for
     * example from 3 to 4, a request is raised. The flag stays set until canUseIsRequest allows
     * it.
     */
    public boolean isRequest() {
        final int activeSize = this._activeList.size();
        int pCount = 0;
        for (int p = 0; p < activeSize; p++) {
            if (this._activeList.get(p).getContent().isLoadedForTextCreate()) {
                pCount++;
            }
        }
        if (this._tag.isInfoLoaded()) {
            pCount++;
        }
        if (this._subLoadedCount != pCount) {
            this._isRequest = true;
        }
        this._subLoadedCount = pCount;
        if (this._isRequest && this.canUseIsRequest()) {
            this._isRequest = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Allows requests only when not rewinding and movement has stopped: the flick after a
     * touch-up, the drag otherwise. Each check that sees movement restamps _dragCancelTime, and
     * the stop must then last longer than the configured wait; refusals outside a rewind ask for
     * another frame so the check repeats.
     */
    public boolean canUseIsRequest() {
        if (!this._isRewind) {
            if (this._scroll.getBeforeTouchType() == CyTouch.CYTOUCH_UP) {
                if (this._rowScroll.isStopXFlick()) {
                    if ((System.nanoTime() - this._dragCancelTime) > CySceneConfig.CY_REQUESTCANCEL_WAITTIME_NANOSECOND) {
                        return true;
                    }
                    this._appViewController.setNeedsUpdateFrame();
                } else {
                    this._dragCancelTime = System.nanoTime();
                    this._appViewController.setNeedsUpdateFrame();
                }
            } else {
                if (this._scroll.isStopXDrag()) {
                    if ((System.nanoTime() - this._dragCancelTime) > CySceneConfig.CY_REQUESTCANCEL_WAITTIME_NANOSECOND) {
                        return true;
                    }
                    this._appViewController.setNeedsUpdateFrame();
                } else {
                    this._dragCancelTime = System.nanoTime();
                    this._appViewController.setNeedsUpdateFrame();
                }
            }
        }
        return false;
    }

    /**
     * True when every drawn thumbnail is complete; an empty draw list counts as complete.
     */
    public boolean isThumbnailComplete() {
        final int size = this._drawList.size();
        for (int p = 0; p < size; p++) {
           final CyDrumThumbnail thm = this._drawList.get(p);
           if (!thm.isThumbnailComplete()) {
               return false;
           }
        }
        return true;
    }

    /**
     * Gives a thumbnail whose texture just arrived its real width. For the head panel (_index 1),
     * when its centre plus its previous half width is above 0, the centre moves by the width
     * change. A viewer press on it is re-highlighted, and a narrower panel raises a request since
     * more panels may now come into view.
     */
    private void fixWhenSetThumbnail(final CyDrumThumbnail target) {
        final float beforeHalfWidth = target._widthHalf;
        final float maxArea = this._drumStatus.getMinThmAreaWidth(this._thmHeight);

        target.setWidth(this._thmHeight, maxArea, this._bookOffset);
        if (target._index == 1 && target._centerX + beforeHalfWidth > 0) {
            target.addCenterX(target._widthHalf - beforeHalfWidth);
        }

        if (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER && mThumbnailTouchingStatus.isTouchingThumbnail(target._index)) {
            target.setColor(true);
            this._drumStatus.setAnimationColor(this);
        }

        if (beforeHalfWidth > target._widthHalf) {
            this._isRequest = true;
        }
    }

    /**
     * Releases the row: the label, the sprite list and every panel's resources, cancelling any
     * pending holder. The null check on _panelList makes a second call skip this work;
     * _requestList and _drawList are cleared and nulled.
     */
    @Override
    public void onFinal() {
        this._dummy = null;
        if (this._panelList != null) {
            this.cancelWaitingStartView();
            final CyTextureLoaderForApplication textureLoader = this.mContext.mTextureLoader;
            this._label.onFinal(textureLoader);
            this._thmSpriteList.clear();
            for (int p = 0; p < this._panelCount; p++) {
                this._panelList.get(p).release(textureLoader, this._appViewInteractor);
            }
            if (this.mWaitContentsHolder != null) {
                this.mWaitContentsHolder.cancel();
            }
            this._panelList = null;
            this._panelCount = 0;
            this._requestList.clear();
            this._requestList = null;
            this._drumStatus.refreshActive(this._activeList, this);
            this._drawList.clear();
            this._drawList = null;
            this._changeRightUpList.clear();
        }
    }

    /**
     * This row reports no child genre ID.
     */
    @Override
    public String getChildGenreId() {
        return null;
    }
}
