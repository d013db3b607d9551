/*
 * Shows one horizontal row of a drum scene: it gets the contents for a tag, turns them into
 * thumbnail panels, lays them out along the row scroll, and loads or drops thumbnail images as the
 * row moves. Contents come from a cached list or an asynchronous request through the interactor;
 * onUpdateFrame applies them once ready, then each frame polls pending loads, fades text, applies
 * queued icon changes, runs deferred cancels and rebuilds sprite positions. setThumbnailRange
 * derives the visible window (_leftIndex.._rightIndex) and _drawList, which draw, touch and the
 * request/unload methods read. Thumbnails this row requests live in _activeList and are mirrored
 * into the drum status's shared active lists. Layout changes only set _needsConfirmPosition;
 * confirmPosition applies them later, and only for placed, drawable rows.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Drum;

import android.graphics.RectF;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContentsHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySpriteProtocol;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneLineProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumColumnScroll;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumRowLabel;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumRowScroll;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Parts.CySceneAnalyticsProtocol;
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

public class CyDrumRowCanvas extends CyCanvas implements CySceneLineProtocol, CySceneMoreListTarget {
    /**
     * Per-frame step of the text fade on a 0..255 scale: from 0, thirteen steps reach 248.625 and
     * the fourteenth is clamped to 255, so a full fade takes fourteen frames.
     */
    private static final float CYDRUM_TEXTALPHA_RATE = 19.125f;
    /**
     * Copy rows start with an empty content list in the constructor and never record "before"
     * contents into the metadata holder.
     */
    public boolean _isCopy;
    private CyApplicationViewController _appViewController;
    private CyApplicationViewInteractor _appViewInteractor;
    private CyDrumCanvas _drumCanvas;
    /**
     * Status shared with the drum scene; it supplies sizes, the dummy texture, the thumbnail type,
     * scratch lists and the scene-wide active lists that this row keeps in step with its own.
     */
    private CySceneStatus _drumStatus;
    /**
     * Column scroll that supplies the target thumbnail size, book offset, label height, vertical
     * fix offset and the touch and mode state used to gate text and touches.
     */
    private final CyDrumColumnScroll _scroll;
    /**
     * content category
     */
    private ArrayList<CySpriteProtocol> _thmSpriteList;
    /**
     * Pending contents: non-null means contents have been handed over but not yet turned into
     * panels, which is what isSetContents tests; setContentsIfPossible clears it once panels are
     * built.
     */
    private CyContentsHolder _contentsHolder;
    /**
     * The list actually turned into panels, which can be a truncated copy of mAllContents;
     * non-null here also marks that contents were set before, which makes a rebuild restore widths
     * and position.
     */
    private ArrayList<CyContent> mScreenContents;
    /**
     * List<CyContent> category
     */
    private ArrayList<CyContent> mAllContents;
    /***
     * Thumbnail status category
     */
    private boolean _needsDrawThumbnail;
    /**
     * thumbnail row category
     */
    private CyDrumRowScroll _rowScroll;
    /**
     * Panels in row order; the code treats each panel's _index minus one as its position in this
     * list.
     */
    private List<CyDrumThumbnail> _panelList;
    private CyTag _tag;
    private CyDrumRowLabel _label;
    private CyThumbnailLineStatus _lineStatus;
    public int _uniqueIndex;
    /**
     * Number of panels; together with _dummy it tells whether contents were ever asked for, since
     * requestContentsIfNeeds runs only while it is zero and no dummy exists.
     */
    int _panelCount;
    /**
     * Placeholder sprite drawn in place of all thumbnails while the row has no panels; it also
     * serves as the "already requested" marker.
     */
    private CySprite _dummy;
    /**
     * Centre of the pinned left thumbnail divided by its _widthHalfOffset; 1.0 puts the centre
     * exactly at _widthHalfOffset, and loadPosition and changeThumbnailSize use it to restore the
     * scroll.
     */
    private float _leftPosRate;
    /**
     * First visible panel index; equal to _panelCount it means no visible window, which request,
     * unload and count methods use as an early exit.
     */
    private int _leftIndex;
    /**
     * Last visible panel index, inclusive.
     */
    private int _rightIndex;
    /**
     * Leftmost index that setThumbnailRange keeps in the window even if it has scrolled off, so
     * panels added on the left stay counted until the range moves past them.
     */
    private int _addLeftIndex;
    /**
     * Index of the first drawn panel whose centre is at or right of zero, paired with
     * _leftPosRate.
     */
    private int _leftPosIndex;
    /*** Text category*/
    private float _textAlpha;
    /**
     * Slot of the row in the drum; only values 1 to 5 get thumbnail polling and position
     * confirmation, value 3 gets text and touch in the min-area mode, and resetThumbnailPosition
     * parks it at -100.
     */
    private byte mPlacementOrder;
    private byte _alpha;
    /*** Position category*/
    private float _thmY;
    /**
     * Current thumbnail height; -1 until setThumbnailPosition first runs, and
     * setLeftThumbnailStatus and onRefreshScreen treat -1 as "not laid out".
     */
    private float _thmHeight;
    /**
     * Gap between thumbnails, scaled from the column's gap by the ratio of this row's height to
     * the full thumbnail size.
     */
    private float _bookOffset;
    private float _bookStartX;
    /**
     * Row height divided by the column's maximum height area; at 0.99 or more (with a positive
     * size rate) text fades in and thumbnails accept touches.
     */
    public float _heightRate;
    /**
     * Dirty flag consumed by confirmPosition; many methods set it instead of rebuilding sprite
     * positions at once.
     */
    private boolean _needsConfirmPosition;
    private boolean _needsHeightUpdate;
    /***
     * Active category
     */
    private boolean _isRequest;
    /**
     * Last count of loaded active contents plus tag info; when it changes, isRequest raises
     * _isRequest so a new pass can run.
     */
    private int _subLoadedCount;
    /**
     * Last moment the row or column was seen moving; isRequest waits a fixed time after it. The
     * constructor dates it 2.0 seconds (as converted by the controller) back.
     */
    private long _dragCancelTime;
    /**
     * Thumbnails whose thumbnail or text load state was 1 when requested; setThumbnail polls them
     * each frame and drops those whose both states have reached 2.
     */
    private ArrayList<CyThumbnail> _requestList;
    /**
     * Thumbnails this row has requested and not cancelled, each listed once; requestThumbnail and
     * cancelRequest keep the drum status's lists in step with it.
     */
    private ArrayList<CyThumbnail> _activeList;
    private boolean _needsAnimationColor;
    /**
     * Panels between _leftIndex and _rightIndex as of the last setThumbnailRange; drawing, touch,
     * text position and function rects read only this list.
     */
    private ArrayList<CyDrumThumbnail> _drawList;
    /**
     * Thumbnails whose right-up icon changed in an asynchronous callback; the callback only queues
     * them under the GL lock and onUpdateFrame rebuilds their sprites.
     */
    private ArrayList<CyDrumThumbnail> _changeRightUpList;
    private final CyThumbnailTouchingStatus<CyDrumThumbnail, CySceneStatus> mThumbnailTouchingStatus;
    /**
     * Set when panels were dropped or marked for cancel; onUpdateFrame then runs the full
     * cancelRequest pass.
     */
    private boolean _needsCancelRequest;
    /**
     * Set by resetStart when the first panel is not at rest; while true updateCenter requests
     * thumbnails along the spring-back path, and touch, request and unload calls are held back.
     */
    private boolean _isRewind;
    public CyDrumRowCanvas(CyNodeContext context, CyApplicationViewController appViewController, CyApplicationViewInteractor appViewInteractor, CyDrumCanvas drumCanvas, CySceneStatus drumStatus, CyDrumColumnScroll scroll, CyTag tag, boolean isCopy) {
        super(context);
        _appViewController = appViewController;
        _appViewInteractor = appViewInteractor;
        _drumCanvas = drumCanvas;
        _drumStatus = drumStatus;
        _scroll = scroll;
        _isCopy = isCopy;
        _thmSpriteList = new ArrayList<>();
        _contentsHolder = null;
        mScreenContents = null;
        mAllContents = null;
        _needsDrawThumbnail = false;
        // An immutable empty list is shared with the row scroll until setContentsIfPossible builds
        // real panels and hands them over.
        _panelList = Collections.emptyList();
        _rowScroll = new CyDrumRowScroll(mContext, _panelList);
        _tag = tag;
        _label = new CyDrumRowLabel(mContext, tag);
        _lineStatus = new CyThumbnailLineStatus(_drumStatus);
        int sceneIndex = _drumCanvas.getSceneIndex();
        int bookType = CyContentTypeSpecification.getBookTypeFromTag(tag, _drumCanvas.getSceneIndexValue());
        // Both line-status flags come from the scene index and the tag's book type as computed
        // here.
        _lineStatus.setStatus(sceneIndex == 2 || sceneIndex == 7, bookType == 4);
        _uniqueIndex = 0;
        _panelCount = 0;
        _dummy = null;
        _leftPosRate = 1.0f;
        _leftIndex = 0;
        _rightIndex = 0;
        _addLeftIndex = 0;
        _leftPosIndex = 0;
        _textAlpha = 0.0f;
        _alpha = 0;
        _thmHeight = -1.0f;
        _bookOffset = 0.0f;
        _bookStartX = 0.0f;
        _heightRate = 0.0f;
        _needsConfirmPosition = true;
        _needsHeightUpdate = true;
        _isRequest = true;
        _subLoadedCount = 0;
        // Backdating the last movement means isRequest can compare against a time the row was not
        // moving instead of the creation time.
        _dragCancelTime = System.nanoTime() - _appViewController.convertFromSecondToAbsolute(2.0);
        _requestList = new ArrayList<>();
        _activeList = new ArrayList<>();
        _needsAnimationColor = false;
        _drawList = new ArrayList<>();
        _changeRightUpList = new ArrayList<>();
        _needsCancelRequest = false;
        _isRewind = false;
        mThumbnailTouchingStatus = new CyThumbnailTouchingStatus<>(true, new CyDrumThumbnailTouchViewTypeCalculator());

        // resetMoveStatus clears _isRequest again, so a new row asks for a load pass only after
        // contents arrive and setContentsIfPossible raises it.
        resetMoveStatus();
        // With no panels yet this only lays out the label and viewport; confirmPosition does
        // nothing because the placement order is still 0.
        onRefreshScreen();
        if (isCopy) {
            // A copy row gets an empty content list at once, so it ends with no panels and a dummy
            // sprite instead of issuing a request.
            setContents(new ArrayList<>());
        }
    }

    /**
     * Compares element by element in order with equals; a null argument counts as an empty list,
     * but the result is false whenever no contents have been applied yet, even for two empty
     * lists.
     */
    public boolean equalsContents(ArrayList<CyContent> contents) {
        if (null == mAllContents) {
            return false;
        }
        int size = contents == null ? 0 : contents.size();
        if (mAllContents.size() != size) {
            return false;
        }
        for (int i = 0; i < size; ++i) {
            if (!contents.get(i).equals(mAllContents.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Applies contents at once instead of waiting for a frame: the new holder is consumed and
     * cleared by setContentsIfPossible, so isSetContents is true on return. A null list is treated
     * as empty.
     */
    public void setContents(ArrayList<CyContent> contents) {
        if (contents == null) {
            contents = new ArrayList<>();
        }
        _contentsHolder = new CyContentsHolder();
        _contentsHolder.setContents(contents);
        setContentsIfPossible();
        // Only a row left without panels gets the dummy, and an existing dummy is kept rather than
        // replaced.
        if (_panelCount == 0 && _dummy == null) {
            _dummy = new CySprite(_drumStatus.getDummyTexture());
            _dummy.setAlpha(getAlpha());
            setDummyPos();
        }
    }

    public CyContentsHolder getContentsHolder() {
        return _contentsHolder;
    }

    /**
     * Stores a holder that may still be loading; onUpdateFrame applies it once its contents are
     * non-null. A null holder is ignored and the old one kept.
     */
    public void setContentsHolder(CyContentsHolder contentsHolder) {
        if (contentsHolder == null) {
            return;
        }
        _contentsHolder = contentsHolder;
        if (_panelCount == 0 && _dummy == null) {
            _dummy = new CySprite(_drumStatus.getDummyTexture());
            _dummy.setAlpha(getAlpha());
            setDummyPos();
        }
    }

    /**
     * Rebuilds the panels from the pending holder: drops old requests and lists, lets the
     * thumbnail type reuse old panels, sizes the new ones and restores the scroll position when
     * contents existed before. Does nothing while the holder is missing or its contents are still
     * null, so it can be retried every frame.
     */
    private void setContentsIfPossible() {
        if (_contentsHolder == null) {
            return;
        }
        ArrayList<CyContent> contents = _contentsHolder.getContents();
        if (contents == null) {
            return;
        }
        mAllContents = contents;
        // In this scene kind only the first 10 contents become panels; mAllContents above still
        // keeps the whole list.
        if (_drumCanvas.getSceneIndexValue().isComicWithoutMyBookshelf() && contents.size() > 10) {
            ArrayList<CyContent> temp = new ArrayList<>();
            for (int ii = 0; ii < 10; ++ii) {
                temp.add(contents.get(ii));
            }
            contents = temp;
        }

        //Release old data
        _contentsHolder.cancel();
        cancelWaitingStartView();
        List<CyDrumThumbnail> oldPanelList = _panelList;
        boolean isSet = false;
        if (oldPanelList != null) {
            if (oldPanelList.size() > 0) {
                isSet = true;
                // Old panels existed, so a full cancel pass must run on the next frame, and the
                // rebuild below must recompute widths.
                _needsCancelRequest = true;
            }
            _panelList = null;
        }
        _thmSpriteList.clear();
        _requestList.clear();
        // The active list still refers to old panels; drum status gets it here to bring its
        // scene-wide lists in line.
        _drumStatus.refreshActive(_activeList, this);
        _drawList.clear();
        _changeRightUpList.clear();

        //Contents were set before
        if (mScreenContents != null) {
            isSet = true;
        }
        // Replaced only after the "set before" check above, which relies on the previous value.
        mScreenContents = contents;
        //Notify content as changed
        _isRequest = true;
        _needsConfirmPosition = true;
        _needsHeightUpdate = true;
        //Create
        _panelCount = contents.size();
        final byte alpha = getAlpha();
        final byte textAlpha = getTextAlpha();
        final CyDrumThumbnailType drumThumbnailType = _drumStatus.getDrumThumbnailType();

        // Old panels are passed in so matching ones can be reused; the callback gives every panel
        // the row's current alpha and text alpha as it is created.
        List<CyDrumThumbnail> panelList =
                drumThumbnailType.createThumbnails(
                        contents,
                        (oldPanelList == null) ? Collections.<CyDrumThumbnail>emptyList() : oldPanelList,
                        _lineStatus,
                        (thm, content) -> {
                            thm.setAlpha(alpha);
                            thm.setTextAlpha(textAlpha);
                        }
                );
        // Release unused objects
        drumThumbnailType.releaseUnusedThumbnail(oldPanelList);

        // With no panels the visible window collapses to index 0 and the dummy set up by the
        // callers stays in place.
        if (CyCollections.isNullOrEmpty(panelList)) {
            _panelList = Collections.emptyList();
            _leftIndex = 0;
            _rightIndex = 0;
            _addLeftIndex = 0;
            _leftPosIndex = 0;
        } else {
            _dummy = null;
            _panelList = panelList;
            _panelCount = panelList.size();
            _rowScroll.setPanelList(_panelList);
            // Panel alpha was already applied by the creation callback; zeroing _alpha makes the
            // next setAlpha call with a non-zero value reach every panel.
            _alpha = 0;
            _rowScroll.stopDrag();
            // Only on a replacement: panels with load state 2 get their real width, others a
            // loading width. Example: _thmHeight 200 and _loadingRate 0.7 give width 140, offset
            // 70 and bookOffset _bookOffset + 70.
            if (isSet) {
                float width = _thmHeight * _drumStatus._loadingRate;
                float minArea = _drumStatus.getMinThmAreaWidth(_thmHeight);
                float offset = width * 0.5f;
                float bookOffset = _bookOffset + offset;
                for (int ii = 0; ii < _panelCount; ++ii) {
                    CyDrumThumbnail drumThumbnail = this._panelList.get(ii);
                    if (drumThumbnail.getThumbnailLoad() == 2) {
                        drumThumbnail.setWidth(_thmHeight, minArea, _bookOffset);
                    } else {
                        drumThumbnail.loadingWidth(width, _thmHeight, offset, bookOffset);
                    }
                }
                // Puts the pinned left panel back where the previous contents had it, then
                // recomputes sizes and the visible window.
                loadPosition(_leftPosRate, _leftPosIndex);
                changeThumbnailSize();
            }
        }
        // Clearing the holder is what marks the contents as applied for isSetContents and
        // onUpdateFrame.
        _contentsHolder = null;
    }

    /**
     * Records the row's current contents as the tag's "before" contents, but only once: a stored
     * list is never overwritten, copy rows and tags without ID are skipped, and empty lists are
     * not stored. Applied contents win over the pending holder's.
     */
    public void setBeforeContentsForHolder(CyMetadataHolder metadataHolder) {
        String id = _tag.getID();
        if (id == null) {
            return;
        }
        if (_isCopy) {
            return;
        }
        ArrayList<CyContent> before = metadataHolder.getBeforeContents(id);
        if (before != null) {
            return;
        }
        ArrayList<CyContent> contents = mAllContents;
        if (contents == null) {
            if (_contentsHolder == null) {
                return;
            }
            contents = _contentsHolder.getContents();
        }
        if (contents == null) {
            return;
        }
        if (contents.size() > 0) {
            metadataHolder.setBeforeContents(contents, id);
        }
    }

    /**
     * Runs once per empty row: the dummy created here is the guard, so a second call returns
     * early. A cached list is wrapped in a holder at once; otherwise an asynchronous request is
     * made whose callback only asks for a redraw, and onUpdateFrame applies the result.
     */
    public void requestContentsIfNeeds() {
        if (_panelCount != 0 || _dummy != null) {
            return;
        }
        _dummy = new CySprite(_drumStatus.getDummyTexture());
        _dummy.setAlpha(getAlpha());
        setDummyPos();

        // A holder from setContents or setContentsHolder is already pending, so no second request
        // is made.
        if (_contentsHolder != null) {
            return;
        }

        CyMetadataHolder metadataHolder = _drumCanvas.getMetadataHolder();
        ArrayList<CyContent> contents = metadataHolder.getContentsListWithNull(_tag.getIDNotNull());
        if (contents == null) {
            _contentsHolder = _appViewInteractor.requestContents(_tag, metadataHolder.getLimitForProductCreate(-1), metadataHolder.getSceneIndexValue(), metadataHolder.getBeforeContents(_tag.getIDNotNull()), (holder) -> _appViewController.setNeedsDraw());
        } else {
            _contentsHolder = new CyContentsHolder();
            _contentsHolder.setContents(contents);
            _appViewController.setNeedsDraw();
        }
    }

    public void refreshActive() {
        _drumStatus.refreshActive(_activeList, this);
    }

    public void setUniqueIndex(int uniqueIndex) {
        _uniqueIndex = uniqueIndex;
    }

    /**
     * True when nothing is pending, including a fresh row that has not asked for contents yet.
     */
    public boolean isSetContents() {
        return _contentsHolder == null;
    }

    @Override
    public CyTag getTag() {
        return _tag;
    }

    @Override
    public String getChildGenreId() {
        return null;
    }

    public ArrayList<CyContent> getContentsForInit() {
        return mAllContents;
    }

    public int getLoadCount() {
        return _activeList.size();
    }

    /**
     * Counts requested panels in the two unbroken runs next to _leftIndex: rightwards from
     * _leftIndex (in the variable named leftIndex) and leftwards from _leftIndex - 1 (in
     * rightIndex). Example: _leftIndex 3, panels 3 and 4 requested, 5 not, and 2 and 1 requested,
     * 0 not, give 2 + 2 = 4.
     */
    public int getLoadCountForSideLoad() {
        int nullCount = 0;
        if (_leftIndex == _panelCount || _activeList.size() <= 0) {
            return nullCount;
        }
        // If no panel to the right breaks the run, the whole rest of the row counts.
        int leftIndex = _panelCount - _leftIndex;
        for (int index = _leftIndex; index < _panelCount; ++index) {
            if (!_panelList.get(index).isRequest()) {
                leftIndex = index - _leftIndex;
                break;
            }
        }
        if (leftIndex < 0) {
            leftIndex = 0;
        }
        // If no panel to the left breaks the run, all _leftIndex panels count.
        int rightIndex = _leftIndex;
        for (int index = rightIndex - 1; index >= 0; --index) {
            if (!_panelList.get(index).isRequest()) {
                rightIndex = rightIndex - 1 - index;
                break;
            }
        }
        if (rightIndex < 0) {
            rightIndex = 0;
        }
        return rightIndex + leftIndex;
    }

    public void setLabelAlpha(byte alpha) {
        _label.setAlpha(alpha);
    }

    private byte getTextAlpha() {
        return (byte) _textAlpha;
    }

    /**
     * Pushes the alpha to every panel and the dummy only when it changes, and marks positions
     * dirty so the sprite list is rebuilt.
     */
    public void setAlpha(byte alpha) {
        if (_alpha != alpha) {
            _alpha = alpha;

            byte currentAlpha = getAlpha();
            for (int ii = 0; ii < _panelCount; ++ii) {
                CyDrumThumbnail thumbnail = _panelList.get(ii);
                thumbnail.setAlpha(currentAlpha);
            }
            if (_dummy != null) {
                _dummy.setAlpha(currentAlpha);
            }
            _needsConfirmPosition = true;
        }
    }

    public byte getAlpha() {
        return _alpha;
    }

    /**
     * Steps every panel's color animation, passing the touch view type only to the touched panel
     * and 0 to the others. Returns whether another frame is needed: true while any panel still
     * animates or a touch is in progress, since the touched panel must keep its color.
     */
    @Override
    public boolean animationColor() {
        if (isRelease()) {
            return false;
        }
        if (_needsAnimationColor) {
            _needsAnimationColor = false;
            for (int ii = 0; ii < _panelCount; ++ii) {
                CyDrumThumbnail thumbnail = _panelList.get(ii);
                if (thumbnail.animateColor(mThumbnailTouchingStatus.isTouchingThumbnail(thumbnail._index) ? mThumbnailTouchingStatus.getTouchViewType() : 0, _drumStatus)) {
                    _needsAnimationColor = true;
                }
            }
            // Still animating needs a full redraw; a finished animation only needs one more frame
            // update.
            if (_needsAnimationColor) {
                _appViewController.setNeedsDraw();
            } else {
                _appViewController.setNeedsUpdateFrame();
            }
            if (mThumbnailTouchingStatus.isTouching()) {
                _needsAnimationColor = true;
            }
        }

        return _needsAnimationColor;
    }

    /**
     * Per-frame work in a fixed order: apply pending contents, poll loads, step the text fade,
     * animate colors, rebuild queued right-up icons, run deferred cancels, confirm positions and
     * finally check for blank contents.
     */
    @Override
    public void onUpdateFrame() {
        // Contents that arrived asynchronously are applied here; sizes need recomputing because
        // panels were created without the current height.
        if (!isSetContents()) {
            setContentsIfPossible();
            if (isSetContents()) {
                changeThumbnailSize();
                _appViewController.setNeedsDraw();
            }
        }
        if (mPlacementOrder > 0 && mPlacementOrder < 6) {
            setThumbnail();
        }
        boolean needsCheckTextAlpha;
        // Text shows only when the row is fully open, or in min-area mode for placement 3 in mode
        // 0, and the column size rate is positive; the same rule gates touches.
        if ((_heightRate >= 0.99f || (_scroll._needsMinAreaFix && _scroll.mMode == 0 && mPlacementOrder == 3)) && _scroll.calculateMaxSizeRate() > 0.0f) {
            needsCheckTextAlpha = true;
        } else {
            needsCheckTextAlpha = false;
        }
        if (needsCheckTextAlpha) {
            if (_textAlpha < 255.0f) {
                // confirmPosition lays out text only when _textAlpha is non-zero, so the first
                // step up from zero must rebuild positions.
                if (_textAlpha == 0.0f) {
                    _needsConfirmPosition = true;
                }
                _textAlpha = _textAlpha + CYDRUM_TEXTALPHA_RATE;
                if (_textAlpha > 255.0f) {
                    _textAlpha = 255.0f;
                }
                byte alpha = getTextAlpha();
                for (int ii = 0; ii < _panelCount; ++ii) {
                    CyDrumThumbnail thumbnail = _panelList.get(ii);
                    thumbnail.setTextAlpha(alpha);
                }
                _appViewController.setNeedsDraw();
            }
        } else {
            if (_textAlpha > 0.0f) {
                _textAlpha = _textAlpha - CYDRUM_TEXTALPHA_RATE;
                if (_textAlpha < 0f) {
                    _textAlpha = 0f;
                }
                byte alpha = getTextAlpha();
                for (int ii = 0; ii < _panelCount; ++ii) {
                    CyDrumThumbnail thumbnail = _panelList.get(ii);
                    thumbnail.setTextAlpha(alpha);
                }
                _appViewController.setNeedsDraw();
            }
        }
        animationColor();

        // Icons changed by the function icon callback are rebuilt here on the frame rather than in
        // the callback.
        if (_changeRightUpList.size() > 0) {
            int listCount = _changeRightUpList.size();
            for (int ii = 0; ii < listCount; ++ii) {
                CyDrumThumbnail thumbnail = _changeRightUpList.get(ii);
                if (thumbnail.createRightUpSprite(_lineStatus)) {
                    thumbnail.confirmRightUpSize(_lineStatus);
                    thumbnail.confirmRightUpPosition(_lineStatus);
                    thumbnail.setTextAlpha(getTextAlpha());
                    _appViewController.setNeedsDraw();
                }
            }
            _changeRightUpList.clear();
        }
        if (_needsCancelRequest) {
            cancelRequest();
        }
        // Runs after the cancel pass so the sprite list reflects the panels that remain.
        confirmPosition();

        //Blank
        if (mPlacementOrder > 0 && mPlacementOrder < 6) {
            String id = getTag().getID();

            // Checks drawn panels for blank contents within the count the parts layer reports; the
            // first match asks the drum canvas for the tag's metadata and ends the frame's work.
            // Example: a count of 5 and a blank panel at list position 3 triggers the request.
            int contentCountIfNeeds = _appViewInteractor.getPartsForApp().getNotBlankContentCountIfNeeds(id, _drumCanvas.getSceneIndexValue());
            if (contentCountIfNeeds > 0) {
                int count = _drawList.size();
                for (int ii = 0; ii < count; ++ii) {
                    CyDrumThumbnail thumbnail = _drawList.get(ii);
                    int index = thumbnail._index - 1;
                    CyContent content = thumbnail.getContent();
                    if (!content.isBlank() || index > contentCountIfNeeds) {
                        continue;
                    }
                    _drumCanvas.requestMetadataWithTagIdIfWait(id);
                    return;
                }
            }
        }
    }

    /**
     * Advances the row scroll for one frame and returns its result: 0 with no panels, 2 while
     * rewinding, otherwise the row scroll's value; a non-zero result marks positions dirty and may
     * send a scroll analytics event, and 1 also recomputes the left pin.
     */
    public byte updateCenter() {
        if (_panelCount == 0) {
            return 0;
        }
        byte ret = 2;
        // During a rewind the row springs back; once the row scroll reports the reset done,
        // resetMoveStatus ends the rewind for later frames.
        if (_isRewind) {
            if (_rowScroll.resetMove()) {
                resetMoveStatus();
                _rowScroll.moveSpring();
            }

            // Walks panels from the left using the full target thumbnail size, requesting each
            // whose right edge is right of zero, until the running x passes the screen width, so
            // thumbnails along the spring-back path load.
            float centerX = _bookOffset;
            float width = _scroll.getThmSize(true);
            float bookOffset = _scroll.getBookOffset(true);

            float drawMaxX = mContext.mDeviceInfo._safeWidth;
            for (int ii = 0; ii < _panelCount; ++ii) {
                CyDrumThumbnail thumbnail = _panelList.get(ii);
                float thmWidth = thumbnail._texRate * width;
                if (thumbnail._centerX + 0.5f * thmWidth > 0.0) {
                    requestThumbnail(thumbnail);
                }

                centerX += thmWidth + bookOffset;
                if (centerX >= drawMaxX) {
                    break;
                }
            }
            setLeftThumbnailStatus(true);
            _needsConfirmPosition = true;
        } else {
            boolean canSpring = _scroll.needsRowSpring();
            ret = _rowScroll.update(canSpring);
            // A pending tap is retried each frame until it opens or expires; a viewer touch that
            // turns into a long touch switches to the introduction view instead.
            if (mThumbnailTouchingStatus.getTouchViewType() != CySceneConfig.CY_TOUCHVIEWTYPE_NON) {
                if (mThumbnailTouchingStatus.isWaitingStartView()) {
                    //Open view
                    openViewWhenTouchUp(true);
                } else if (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER) {
                    _appViewController.setNeedsUpdateFrame();
                    if (_scroll.isLongTouchBeing()) {
                        mThumbnailTouchingStatus.setTouchViewType(CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION);
                        openView();
                    }
                }
            }
        }
        if (ret != 0) {
            if (ret == 1) {
                setLeftThumbnailStatus(true);
            }
            _needsConfirmPosition = true;

            CySceneAnalyticsProtocol sceneAnalytics = _drumCanvas.getSceneAnalytics();
            if (_rowScroll.isSendScrollAnalytics(_isRewind)) {
                sceneAnalytics.sendScroll(_uniqueIndex, _tag, this, _scroll.isCenter(this));
            }
        }
        return ret;
    }

    /**
     * Reapplies layout after a screen change: label, viewport width, thumbnail text and icons, and
     * row scroll, then forces a position rebuild so the new sizes show at once.
     */
    @Override
    public void onRefreshScreen() {
        float width = mContext.mDeviceInfo._safeWidth;
        _label.onRefreshScreen(mContext, _scroll, _tag);
        setViewPortW(width);
        // Rows not in placement 3 hide their text; a first panel pinned right of its rest position
        // (rate above 1) is snapped back to 1.0 once the row has a height.
        if (mPlacementOrder != 3) {
            _textAlpha = 0.0f;
            if (_thmHeight != -1.0f && _leftPosIndex == 0 && _leftPosRate > 1.0f) {
                _leftPosRate = 1.0f;
                changeThumbnailSize();
            }
        }

        CyTextureLoaderForApplication loader = mContext.mTextureLoader;
        byte textAlpha = getTextAlpha();
        for (int ii = 0; ii < _panelCount; ++ii) {
            CyDrumThumbnail thumbnail = _panelList.get(ii);
            // Panels whose text was never requested only get refreshed and icons rebuilt; others
            // have their text requested again, keeping whether it was already set.
            if (thumbnail.getTextLoad() == 0) {
                //No request
                thumbnail.onRefreshScreen(loader, _lineStatus, true);
                if (thumbnail.createThmIcon(_lineStatus, true)) {
                    thumbnail.setTextAlpha(textAlpha);
                }
            } else {
                boolean isSetText = thumbnail.isSettedText();
                thumbnail.onRefreshScreen(loader, _lineStatus, true);
                thumbnail.requestText(_lineStatus, isSetText);
                thumbnail.createThmIcon(_lineStatus, true);
                thumbnail.setTextAlpha(textAlpha);
            }
        }
        // A touch waiting to open a view refers to the old layout, so it is dropped.
        cancelWaitingStartView();
        _rowScroll.onRefreshScreen();
        _needsConfirmPosition = true;
        _needsHeightUpdate = true;
        confirmPosition();
        if (_dummy != null) {
            _dummy.resetVertex();
        }
    }

    /**
     * Returns true for the five event codes handled here and false for all others.
     */
    @Override
    public boolean onEvent(int code, Object data) {
        switch (code) {
            case CyUIConfig.CyEventEndWebView:
                cancelWaitingStartView();
                return true;
            case CyUIConfig.CyEventMenuStartAction:
                cancelWaitingStartView();
                resetAnimationColor();
                confirmPosition();
                return true;
            case CyUIConfig.CyEventTouchesCancelled:
                cancelWaitingStartView();
                stopDrag();
                return true;
            case CyUIConfig.CyEventCheckWhenAlways:
                mThumbnailTouchingStatus.onUpdateFrameAlways(mContext);
                return true;
            case CyUIConfig.CyEventBeforeCreateOtherViewPartsForBase:
                confirmPosition();
                return true;
            default:
                break;
        }
        return false;
    }

    /*
     * Thumbnail rect
     */
    public RectF getThumbnailRect(float x, float y) {
        CyDeviceInfo info = mContext.mDeviceInfo;
        float lineMargin = _lineStatus._stateIconShiftSize;
        return new RectF(info._left, y + (_thmY + _scroll._thmFixY - lineMargin), info._safeWidth, _thmHeight + lineMargin * 2.0f);
    }

    /*
     * Left thumbnail rect
     */
    public RectF getLeftThumbnailRect(float x, float y) {
        float viewY = y + (_thmY + _scroll._thmFixY);
        float width = 0.0f;
        float left;
        if (_panelCount > 0) {
            CyDrumThumbnail leftThumbnail = _panelList.get(0);
            left = (float) (x + (_bookStartX + leftThumbnail.getLeft()));
            width = leftThumbnail._widthHalf * 2.0f;
        } else {
            left = mContext.mDeviceInfo._left;
        }
        return new RectF(left, viewY, width, _thmHeight);
    }

    /*
     * Function icon button area
     */
    public RectF getFunctionIconRect(float x, float y) {
        float viewY = y + (_thmY + _scroll._thmFixY);
        float width = _drumStatus._selectSize * _lineStatus._heightRate;
        float height = 0.0f;
        double left;
        CyDeviceInfo mDeviceInfo = mContext.mDeviceInfo;
        if (_drawList.size() > 0) {
            CyDrumThumbnail thumbnail = _drawList.get(0);
            left = x + (_bookStartX + thumbnail.getRight()) - width;
            if (0.0f + left - mContext.mLayoutStatus.getLayoutScale() >= mDeviceInfo._left && left < mDeviceInfo._left + mDeviceInfo._safeWidth) {
                height = width;
            } else {
                width = 0.0f;
            }
        } else {
            left = mDeviceInfo._left;
        }
        if (width > 0.0f && height > 0.0f) {
            return new RectF((float)left, viewY, width, height);
        }
        return null;
    }

    /*
     * Function menu area
     */
    public RectF getFunctionMenuButtonRect(float x, float y) {
        float width = _drumStatus._contentMenuSize;
        float height = _thmHeight + _drumStatus._contentMenuY;
        float viewY = y + (_thmY + _scroll._thmFixY) + height;
        float rectHeight = 0.0f;
        double left;
        CyDeviceInfo mDeviceInfo = mContext.mDeviceInfo;
        if (_drawList.size() > 0) {
            CyDrumThumbnail thumbnail = _drawList.get(0);
            left = x + (_bookStartX + thumbnail.getRight()) + (_drumStatus._contentMenuX - width);
            if (0.0f + left - mContext.mLayoutStatus.getLayoutScale() >= mDeviceInfo._left && left < mDeviceInfo._left + mDeviceInfo._safeWidth) {
                rectHeight = width;
            } else {
                width = 0.0f;
            }
        } else {
            left = mDeviceInfo._left;
        }
        if (width > 0.0f && rectHeight > 0.0f) {
            return new RectF((float)left, viewY, width, rectHeight);
        }
        return null;
    }

    @Override
    public boolean onCheckPositionForType(int type, float x, float y) {
        CyActiveTutorialFacade facade = CyActiveTutorialFacade.getInstance();
        return facade.processOn(this, x, y);
    }

    /*
     * Position & size category - PlacementOrder
     */
    public void resetThumbnailPosition() {
        setViewPortH(0.0f);
        mPlacementOrder = -100;
        _heightRate = 0.0f;
    }

    public void setPlacementOrder(byte order) {
        mPlacementOrder = order;
    }

    public byte getPlacementOrder() {
        return mPlacementOrder;
    }

    public void setY(float y) {
        setViewPortY(y);
        _needsDrawThumbnail = false;
    }

    /**
     * Places the row and sizes it, never shorter than the label. Rows at placement 4 or more lose
     * half a book offset. Example: height 300 with a maximum area of 300 gives _heightRate 1.0,
     * enabling text and touch; in min-area mode the rate stays 0.
     */
    public void setY(float y, float height) {
        setY(y);
        float labelHeight = _scroll._labelHeight;
        if (height < labelHeight) {
            height = labelHeight;
        }
        if (mPlacementOrder >= 4) {
            setViewPortH(height - _bookOffset * 0.5f);
        } else {
            setViewPortH(height);
        }
        _needsDrawThumbnail = (height - labelHeight > 0.5f);
        if (!(height <= labelHeight) && ! _scroll._needsMinAreaFix) {
            _heightRate = height / _scroll.getMaxHeightArea();
        } else {
            _heightRate = 0.0f;
        }
    }

    /**
     * Stores the band's y and, only when the height changes, rescales the book offset. Example:
     * height 150, full size 300 and column offset 20 give _bookOffset 10 and _bookStartX 10 less
     * than the column's. The dummy is always moved since y may have changed.
     */
    public void setThumbnailPosition(float height, float y) {
        _thmY = y;
        boolean change = (height != _thmHeight);
        if (change) {
            _thmHeight = height;
            float noneMinOffset = height / _scroll.getThmSize(true);
            _bookOffset = noneMinOffset * _scroll.getBookOffset(true);
            _bookStartX = _scroll._bookStartX - _bookOffset;
            _rowScroll.changeThmHeight(_bookStartX);
        }
        setDummyPos();
        if (change) {
            changeThumbnailSize();
        }
    }

    /**
     * Resizes every panel to the current height, re-pins the _leftPosIndex panel at _leftPosRate,
     * and rebuilds the visible window. Returns early when there are no panels or the pin index is
     * out of range.
     */
    private void changeThumbnailSize() {
        if (_panelCount <= 0 || _leftPosIndex >= _panelCount) {
            return;
        }
        float width = _thmHeight * _drumStatus._loadingRate;
        float minwidth = _drumStatus.getMinThmAreaWidth(_thmHeight);
        float offset = width * 0.5f;
        float bookOffset = _bookOffset + offset;
        for (int ii = 0; ii < _panelCount; ++ii) {
            CyDrumThumbnail drumThumbnail = _panelList.get(ii);
            if (drumThumbnail.getThumbnailLoad() == 2) {
                drumThumbnail.setWidth(_thmHeight, minwidth, _bookOffset);
            } else {
                drumThumbnail.loadingWidth(width, _thmHeight, offset, bookOffset);
            }
        }
        CyDrumThumbnail thumbnail = _panelList.get(_leftPosIndex);
        // The pinned panel's centre is set from the saved rate and the row scroll is re-anchored
        // on it, so the panels keep their place while their widths change.
        thumbnail.setCenterX(thumbnail._widthHalfOffset * _leftPosRate);
        _rowScroll.resetXWithThumbnail(thumbnail);

        setThumbnailRange();
        _needsConfirmPosition = true;
        _needsHeightUpdate = true;
    }

    /***
     * Recalculates the visible index range and the draw list
     */
    private void setThumbnailRange() {
        _leftIndex = _rightIndex = _panelCount;
        if (_panelCount == 0) {
            return;
        }
        float startX = -_bookStartX;
        float maxX = mContext.mDeviceInfo._safeWidth + startX + 2.0f;
        for (int ii = 0; ii < _panelCount; ++ii) {
            CyDrumThumbnail thumbnail = _panelList.get(ii);
            if (_leftIndex == _panelCount) {
                if (thumbnail.getRight() > startX) {
                    _leftIndex = thumbnail._index - 1;
                    _rightIndex = _panelCount - 1;
                }
            } else {
                if (thumbnail._centerX >= maxX && thumbnail.getLeft() >= maxX) {
                    // The panel's _index minus 2 is the list position just before it.
                    _rightIndex = thumbnail._index - 2;
                    break;
                }
            }
        }
        if (_rightIndex < _leftIndex) {
            _rightIndex = _leftIndex;
        }
        // While the view is opening, the previous draw list gets the current alpha and, if
        // visible, text alpha before it is rebuilt.
        if (_appViewController.isOpening()) {
            byte alpha = getAlpha();
            byte textAlpha = getTextAlpha();
            boolean needsTextAlpha = (textAlpha & 0xFF) > 0;
            int count = _drawList.size();
            for (int ii = 0; ii < count; ++ii) {
                CyDrumThumbnail thumbnail = _drawList.get(ii);
                thumbnail.setAlpha(alpha);
                if (needsTextAlpha) {
                    thumbnail.setTextAlpha(textAlpha);
                }
            }
        }
        _drawList.clear();
        // Panels outside the window release their objects unless they are still active; those
        // inside are added to the draw list and get objects when needed.
        if (_leftIndex < _panelCount) {
            for (int ii = 0; ii < _leftIndex; ++ii) {
                CyDrumThumbnail thumbnail = _panelList.get(ii);
                if (thumbnail.needsRemoveObjectWithoutDrawList() && !_activeList.contains(thumbnail)) {
                    thumbnail.removeObjectWithoutDrawList(_appViewController, _drumStatus);
                }
            }
            for (int ii = _rightIndex + 1; ii < _panelCount; ++ii) {
                CyDrumThumbnail thumbnail = _panelList.get(ii);
                if (thumbnail.needsRemoveObjectWithoutDrawList() && !_activeList.contains(thumbnail)) {
                    thumbnail.removeObjectWithoutDrawList(_appViewController, _drumStatus);
                }
            }
            for (int ii = _leftIndex; ii <= _rightIndex; ++ii) {
                CyDrumThumbnail thumbnail = _panelList.get(ii);
                _drawList.add(thumbnail);
                if (thumbnail.needsCreateObjectInDrawList()) {
                    thumbnail.createObjectInDrawList(_appViewController, _lineStatus, getAlpha());
                }
            }
        }
        // No panel reached the screen, so the window falls back to the last panel alone.
        if (_leftIndex == _panelCount) {
            _leftIndex = _panelCount - 1;
            _rightIndex = _leftIndex;
        }
        // Widening to _addLeftIndex happens after the draw list is built, so these extra left
        // panels count for requests and unloads but are not drawn.
        if (_leftIndex > _addLeftIndex) {
            _leftIndex = _addLeftIndex;
            if (_rightIndex < _addLeftIndex) {
                _rightIndex = _addLeftIndex;
            }
            if (_rightIndex == _panelCount) {
                _rightIndex = _addLeftIndex;
            }
        }
    }

    /**
     * Finds the first drawn panel whose centre is at or right of zero (the last panel if none),
     * pins it, and rebuilds the window. addIndexFix forces _addLeftIndex to that panel; otherwise
     * it only ever moves left. Needs a book offset, a height and panels.
     */
    private void setLeftThumbnailStatus(boolean addIndexFix) {
        if (_bookOffset == 0 || _thmHeight == -1 || _panelCount <= 0) {
            return;
        }
        _leftPosIndex = _panelCount - 1;
        int count = _drawList.size();
        for (int ii = 0; ii < count; ++ii) {
            CyDrumThumbnail thumbnail = _drawList.get(ii);
            if (thumbnail._centerX >= 0) {
                _leftPosIndex = thumbnail._index - 1;
                break;
            }
        }

        if (addIndexFix || _addLeftIndex > _leftPosIndex) {
            _addLeftIndex = _leftPosIndex;
        }
        // A panel whose right edge is still at or right of zero is partly visible, so it joins the
        // window from the left.
        if (_addLeftIndex > 0 && _panelList.get(_addLeftIndex - 1).getRight() >= 0) {
            _addLeftIndex--;
        }
        setThumbnailRange();

        CyDrumThumbnail thumbnail = _panelList.get(_leftPosIndex);
        // Example: a centre of 90 with a _widthHalfOffset of 60 gives a rate of 1.5.
        _leftPosRate = (float) (thumbnail._centerX / thumbnail._widthHalfOffset);
    }

    /**
     * Rebuilds the sprite list from the draw list and, when text is visible, positions names and
     * dates below each panel. Runs only for placed, drawable, dirty rows with panels; otherwise
     * the flag stays set and the rebuild waits.
     */
    private void confirmPosition() {
        if (mPlacementOrder > 0 && mPlacementOrder < 6 && _needsConfirmPosition && _needsDrawThumbnail) {
            if (_panelCount > 0) {
                _needsConfirmPosition = false;
                float thmHeight = _panelList.get(0).getThmHeight();
                // The line status's height rate comes from the first panel's actual height over
                // the full size; later passes skip it until a height change flags it again.
                if (_needsHeightUpdate) {
                    _needsHeightUpdate = false;
                    float heightRate = thmHeight / _scroll.getThmSize(true);
                    _lineStatus.setHeightRate(heightRate);
                }

                _appViewController.setNeedsDraw();
                _thmSpriteList.clear();
                int count = _drawList.size();
                if (_textAlpha != 0.0f) {
                    float nameY = _drumStatus._nameY + thmHeight;
                    float dateY = _drumStatus._dateY + thmHeight;
                    for (int ii = 0; ii < count; ++ii) {
                        CyDrumThumbnail thumbnail = _drawList.get(ii);
                        thumbnail.confirmPosition(_thmSpriteList, _lineStatus);
                        if (thumbnail.isSettedText()) {
                            thumbnail.textPosition(_lineStatus, nameY, dateY, thmHeight, false);
                        }
                    }
                } else {
                    for (int ii = 0; ii < count; ++ii) {
                        CyDrumThumbnail thumbnail = _drawList.get(ii);
                        thumbnail.confirmPosition(_thmSpriteList, _lineStatus);
                    }
                }
            }
        }
    }

    /**
     * Anchors the row scroll on the leftmost kept panel so width changes keep that panel in place.
     */
    public void resetXWithLeftThumbnail() {
        if (_addLeftIndex < _panelCount) {
            _rowScroll.resetXWithThumbnail(_panelList.get(_addLeftIndex));
            _needsConfirmPosition = true;
        }
    }

    /**
     * Ends the opening: full label alpha, viewport back to x 0, and for placement 3 text fully
     * visible at once with _heightRate 1.0 instead of fading in.
     */
    public void endOpening() {
        setLabelAlpha((byte) 255);
        setViewPortX(0.0f);
        setDummyPos();
        if (mPlacementOrder == 3) {
            _textAlpha = 255.0f;
            for (int ii = 0; ii < _panelCount; ++ii) {
                CyDrumThumbnail thumbnail = _panelList.get(ii);
                thumbnail.setTextAlpha((byte) 255);
            }
            _heightRate = 1.0f;
        }
    }

    /**
     * Sizes the dummy as a fixed fraction of the device's fixed height, scaled by this row's
     * height over the full size, keeps the texture's aspect and centres it horizontally. Example:
     * a 200 by 100 texture and base height 40 give width 80; a safe width of 400 gives x 160.
     */
    private void setDummyPos() {
        if (_dummy == null || _viewPortH <= 0.0f) {
            return;
        }
        CyDeviceInfo info = mContext.mDeviceInfo;
        float baseHeight = info._fixHeight * 0.056338027f;
        float thmSize = _scroll.getThmSize(true);
        baseHeight *= _thmHeight / thmSize;
        CySceneStatus sceneStatus = _drumStatus;
        CyTexture texture = sceneStatus.getDummyTexture();
        float width = (float)texture._width / texture._height;
        width = width * baseHeight;
        float x = (info._safeWidth - width) * 0.5f;
        float y = _scroll.getDummyY(mPlacementOrder) + _thmY;
        _dummy.setRect(x, y, width, baseHeight);
    }

    /**
     * Starts a rewind only when the first panel's centre is left of its _widthHalfOffset, which
     * means the row is scrolled.
     */
    public void resetStart() {
        if (_panelCount > 0) {
            CyDrumThumbnail panel = _panelList.get(0);
            if (panel._widthHalfOffset > panel._centerX) {
                _isRewind = true;
            }
        }
        cancelWaitingStartView();
    }

    /**
     * Only the centre row reacts. The viewport is moved into thumbnail-band coordinates, and every
     * touch goes to the row scroll. A down event that passes the tap, view and visibility checks
     * picks a touch view type and colors the panel; later events for an ongoing touch either
     * cancel it or, on up, try to open the view or start the wait timer.
     */
    @Override
    public void touch(CyTouch touch, CyCanvasViewPort viewPort) {
        if (!_scroll.isCenter(this)) {
            return;
        }
        setCanvasViewPort(viewPort);

        //Touched coordinate
        viewPort._x = viewPort._x + _bookStartX;
        viewPort._y = viewPort._y + _scroll._thmFixY;
        touch.setCanvasViewPort(viewPort);
        // The tap check is made only on down; move and up events therefore skip the first branch
        // and go to the ongoing-touch branch.
        boolean canTouchFromTap = (touch._type == CyTouch.CYTOUCH_DOWN) ? _scroll.canTouchFromLandFlickEnd() : false;
        _rowScroll.touch(touch);

        //Thumbnail rect position
        float x = touch.getX();
        float y = touch.getY() - _thmY;
        boolean canView = _scroll.canTouchView();
        boolean canTouch;
        // The same visibility rule as the text fade in onUpdateFrame: placement 3 in mode 0 under
        // min-area mode, otherwise a full row with a positive size rate.
        if (_scroll._needsMinAreaFix) {
            canTouch = (_scroll.mMode == 0 && mPlacementOrder == 3);
        } else {
            canTouch = (_heightRate >= 0.99f && _scroll.calculateMaxSizeRate() > 0.0f);
        }
        canTouch = ((canTouchFromTap && canView && canTouch) && !_isRewind);
        boolean isTouchView = (mThumbnailTouchingStatus.getTouchViewType() != CySceneConfig.CY_TOUCHVIEWTYPE_NON);
        if (canTouch) {
            int touchViewType = mThumbnailTouchingStatus.calculateTouchViewTypeOnTouchDown(touch, x, y, _drawList, _lineStatus, _thmHeight, _textAlpha > 0.0f, _bookOffset);
            if (touchViewType != CySceneConfig.CY_TOUCHVIEWTYPE_NON) {
                CyThumbnail touchingThumbnail = mThumbnailTouchingStatus.getTouchingThumbnail(_panelList);
                if (touchingThumbnail == null) {
                    cancelWaitingStartView();
                } else {
                    switch (touchViewType) {
                        case CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER:
                            touchingThumbnail.setColor(true);
                            touchingThumbnail.cancelIconColor();
                            _needsAnimationColor = true;
                            break;

                        // Content menu
                        case CySceneConfig.CY_TOUCHVIEWTYPE_CONTENTMENU:
                            touchingThumbnail.setColor(false);
                            touchingThumbnail.selectIconColor(_drumStatus);
                            _needsAnimationColor = true;
                            break;

                        case CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON:
                            touchingThumbnail.setColor(false);
                            touchingThumbnail.selectFunctionColor(_drumStatus);
                            _needsAnimationColor = true;
                            break;

                        default:
                            break;
                    }
                }
            }
        } else if (isTouchView) {
            int type = mThumbnailTouchingStatus.calculateTouchViewTypeOfTouchingThumbnail(touch, x, y, _panelList, _lineStatus, _thmHeight, _textAlpha > 0.0f, _bookOffset);
            // The finger left the touched panel's area, so the pending open is dropped.
            if (type == CySceneConfig.CY_TOUCHVIEWTYPE_NON) {
                cancelWaitingStartView();
            } else if (canView) {
                if (touch._type == CyTouch.CYTOUCH_UP) {
                    if (!openViewWhenTouchUp(false)) {
                        // updateCenter polls the waiting touch every frame and retries the open.
                        mThumbnailTouchingStatus.startWaitToStartView(CySceneConfig.CY_WAITOPENVIEW_NANOSECOND);
                    }
                }
            }
        }
    }

    /**
     * Both edges are excluded: y equal to 0 counts as upper, and y equal to the height counts as
     * lower.
     */
    public boolean isTouchInsideY(float y) {
        y = y - _viewPortY;
        if (0f < y && y < _viewPortH) {
            return true;
        }
        return false;
    }

    public boolean isTouchOutsideUpper(float y) {
        y = y - _viewPortY;
        return (y <= 0f);
    }

    public boolean isTouchOutsideLower(float y) {
        y = y - _viewPortY;
        return (y >= _viewPortH);
    }

    /**
     * Double touch is accepted only below the column's fix offset inside this row and within the
     * scissor x range.
     */
    public boolean shouldDoubleTouch(CyTouch touch) {
        float y = touch.getY() - _viewPortY;
        if (y > _scroll._thmFixY && y < _viewPortH && touch.isTouchScissorX()) {
            return true;
        }
        return false;
    }

    public boolean isListButtonCollision(CyTouch touch) {
        return _label.isListButtonCollision(touch.getX(), touch.getY() - _viewPortY);
    }

    public boolean isTouchView() {
        return mThumbnailTouchingStatus.getTouchViewType() != CySceneConfig.CY_TOUCHVIEWTYPE_NON;
    }

    public void setDrag(float x) {
        _rowScroll.setDrag(x);
    }

    /**
     * While a thumbnail touch is active, the second argument to the row scroll is false.
     */
    public void startFlick(float d) {
        boolean touchView = mThumbnailTouchingStatus.getTouchViewType() != CySceneConfig.CY_TOUCHVIEWTYPE_NON;
        _rowScroll.startFlick(d, !touchView);
    }

    public boolean isEndScroll() {
        return _rowScroll.isEndScroll();
    }

    public void resetScroll() {
        _rowScroll.resetScroll();
    }

    public void stopDrag() {
        _rowScroll.stopDrag();
    }

    /**
     * Clears the touch, ends any rewind, then leaves _isRequest false even though stopRewind may
     * have just raised it.
     */
    public void resetMoveStatus() {
        cancelWaitingStartView();
        stopRewind();
        _isRequest = false;
        _rowScroll.resetMoveStatus();
    }

    /**
     * The end of a rewind asks for a new load pass, since requests were held back during it.
     */
    public void stopRewind() {
        if (_isRewind) {
            _isRewind = false;
            _isRequest = true;
        }
    }

    public void selectLabelText() {
        _label.selectText(_drumStatus);
    }

    /**
     * A custom label action wins; otherwise the drum canvas starts the more-list request and the
     * list is shown with the returned contents.
     */
    public void selectLabelTextWhenEnd() {
        if (_label.customSelect(_appViewController.getActivity())) {
            return;
        }

        ArrayList<CyContent> allContents = _drumCanvas.startMoreListRequest(this);
        startListDraw(allContents, _drumCanvas);
    }

    @Override
    public ArrayList<CyContent> getContentsForMoreListOpen() {
        return mAllContents;
    }

    @Override
    public boolean canMoreListRequest() {
        return !isRelease();
    }

    /**
     * Needs contents and a drum canvas that allows category lists; the row's scroll position is
     * saved first so it can be restored on return.
     */
    @Override
    public void startListDraw(ArrayList<CyContent> allContents, CySceneCanvas sceneCanvas) {
        if (allContents == null || !_drumCanvas.canCreateCategoryList()) {
            return;
        }
        savePosition();
        _appViewInteractor.startListDraw(_tag, allContents, sceneCanvas.getMetadataHolder(), sceneCanvas.getCustomListType());
    }

    public void cancelTouch() {
        _label.cancelTouch(_drumStatus);
    }

    public void drawLabelText(CyGraphicSystem system, CyCanvasViewPort viewPort) {
        viewPort._x = viewPort._x + _viewPortX;
        viewPort._y = viewPort._y + _viewPortY;
        system.setViewPort(viewPort);
        _label.drawText(system);
    }

    /**
     * A row with a dummy draws only the dummy, with source blending, and returns. Otherwise the
     * thumbnail sprites are drawn with one-blending, then each drawn panel with or without its
     * text; the buffer is flushed explicitly only on the text-free path.
     */
    @Override
    public void draw(CyGraphicSystem system, CyCanvasViewPort viewPort) {
        if (_needsDrawThumbnail) {
            int count = _drawList.size();
            setCanvasViewPort(viewPort);

            viewPort._x = viewPort._x + _bookStartX;
            viewPort._y = viewPort._y + _scroll._thmFixY;
            if (_dummy != null) {
                system.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_SRC);
                system.setViewPort(viewPort);
                system.draw(_dummy);
                return;
            }

            viewPort._y = viewPort._y + _thmY;
            system.setViewPort(viewPort);
            system.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
            system.drawList(_thmSpriteList, null);
            if (_textAlpha > 0f) {
                for (int ii = 0; ii < count; ++ii) {
                    CyDrumThumbnail thumbnail = _drawList.get(ii);
                    thumbnail.drawWithText(system);
                }
            } else {
                for (int ii = 0; ii < count; ++ii) {
                    CyDrumThumbnail thumbnail = _drawList.get(ii);
                    thumbnail.draw(system);
                }
                system.drawBuffer();
            }
        }
    }

    /**
     * Requests thumbnails from _leftIndex rightwards until the screen edge. Without forceRequest
     * it scans at most checkLimit panels; with it, it scans all and stops after checkLimit new
     * requests. Skipped during a rewind, with no window or a non-positive limit. Ends by
     * re-pinning the left panel.
     */
    public void request(int checkLimit, boolean forceRequest, boolean forceThumbnail) {
        if (_leftIndex == _panelCount || _isRewind || checkLimit <= 0) {
            return;
        }
        _isRequest = false;
        float maxX = mContext.mDeviceInfo._safeWidth;
        int last = _panelCount;
        if (!forceRequest) {
            last = _leftIndex + checkLimit;
            if (last > _panelCount) {
                last = _panelCount;
            }
        }
        float baseWidth = _scroll.getThmSize(forceThumbnail);
        float width = baseWidth * 0.5f;
        // When the target half width is below the current half height the row is shrinking, so
        // positions are predicted at the target size instead of read from the panels. Example:
        // half width 50, rates 1, gap 10 and a first centre of 40 give the next centre 150 and
        // left edge 100.
        if (width < _thmHeight * 0.5f) {
            CyDrumThumbnail panel;
            double centerX = 0.0;
            int requestCount = 0;
            int index = 0;
            float bookOffset = _scroll.getBookOffset(forceThumbnail);
            panel = _panelList.get(_leftIndex);
            float thmWidth;
            thmWidth = width * panel._texRate;
            requestCount = 1;
            index = _leftIndex + 1;
            if (requestThumbnail(panel)) {
                if (forceRequest) {
                    // In force mode a limit of 1 is used up by the first panel, so the loop is
                    // skipped.
                    if (requestCount >= checkLimit) {
                        index = _panelCount;
                    }
                }
            } else {
                requestCount = 0;
            }
            centerX = panel._centerX;
            for (; index < last; ++index) {
                panel = _panelList.get(index);
                float nextWidth = width * panel._texRate;
                centerX = centerX + (thmWidth + nextWidth + bookOffset);
                double left = centerX - nextWidth;
                if (!(left < maxX)) {
                    break;
                }
                if (requestThumbnail(panel)) {
                    if (forceRequest) {
                        ++requestCount;
                        if (requestCount >= checkLimit) {
                            break;
                        }
                    }
                    // The request can finish loading at once and change the panel's texture rate,
                    // so the centre is re-derived from the same left edge with the new width.
                    if (panel.getThumbnailLoad() == 2) {
                        thmWidth = width * panel._texRate;
                        centerX = left + thmWidth;
                        continue;
                    }
                }
                thmWidth = nextWidth;
            }
        } else {
            for (int ii = _leftIndex; ii < last; ++ii) {
                CyDrumThumbnail thumbnail = _panelList.get(ii);
                if (thumbnail.getLeft() < maxX) {
                    if (requestThumbnail(thumbnail)) {
                        if (forceRequest) {
                            --checkLimit;
                            if (checkLimit <= 0) {
                                break;
                            }
                        }
                    }
                } else {
                    break;
                }
            }
        }
        setLeftThumbnailStatus(false);
    }

    /**
     * Polls pending loads. The drum status's shared left list is scratch space: panels whose
     * thumbnail was just set, or whose text reached state 2, are collected, their text alpha
     * applied, and those with both states at 2 leave _requestList. The scratch list is cleared
     * before returning.
     */
    private void setThumbnail() {
        if (_requestList.size() <= 0) {
            return;
        }
        byte textAlpha = getTextAlpha();
        boolean moveIndex = false;
        ArrayList<CyThumbnail> leftList = _drumStatus.getLeftList();
        int count = _requestList.size();
        for (int ii = 0; ii < count; ++ii) {
            CyThumbnail request = _requestList.get(ii);
            if (request.getThumbnailLoad() == 2) {
                if (request.getTextLoad() == 2) {
                    leftList.add(request);
                }
            } else if (request.setThumbnail(_lineStatus)) {
                _drumCanvas.requestThumbnailLoaded(request);
                fixWhenSetThumbnail(request);
                moveIndex = true;
                leftList.add(request);
            }
            if (request.getTextLoad() == 1) {
                if (request.setText(_lineStatus)) {
                    if (request.getTextLoad() == 2) {
                        if (!leftList.contains(request)) {
                            leftList.add(request);
                        }
                    } else {
                        request.setTextAlpha(textAlpha);
                        _needsConfirmPosition = true;
                        _appViewController.setNeedsDraw();
                    }
                }
            }
            // A panel whose text position depends on its icon sprite needs a position rebuild, but
            // only when it is drawn.
            if (!_needsConfirmPosition && request.getNeedsTextPositionWithIconSprite()) {
                if (_drawList.contains(request)) {
                    _needsConfirmPosition = true;
                    _appViewController.setNeedsDraw();
                }
            }
        }
        int size = leftList.size();
        if (size > 0) {
            for (int ii = 0; ii < size; ++ii) {
                CyThumbnail thm = leftList.get(ii);
                if (thm.getTextLoad() == 2) {
                    thm.setTextAlpha(textAlpha);
                    if (thm.getThumbnailLoad() == 2) {
                        _requestList.remove(thm);
                    }
                }
            }
            // A newly set thumbnail changed width, so the row is re-anchored and the left pin
            // recomputed.
            if (moveIndex) {
                resetXWithLeftThumbnail();
                setLeftThumbnailStatus(false);
            }
            leftList.clear();
            _appViewController.setNeedsDraw();
            _needsConfirmPosition = true;
        }
    }

    /**
     * Starts a request if the panel needs one, finishes a thumbnail that loaded, asks for text,
     * and registers the panel as active in the row and drum status. Returns true only when a new
     * request was started.
     */
    private boolean requestThumbnail(CyThumbnail drumThumbnail) {
        boolean request = false;
        if (drumThumbnail.needsRequestThumbnail()) {
            request = true;
            drumThumbnail.requestThumbnail(_lineStatus);
            boolean sprite = drumThumbnail.createRightUpSprite(_lineStatus);
            if (drumThumbnail.createThmIcon(_lineStatus, false)) {
                sprite = true;
            }
            if (sprite) {
                drumThumbnail.setTextAlpha(getTextAlpha());
                drumThumbnail.setIsReset();
            }
            _needsConfirmPosition = true;
        }

        boolean confirm=false;
        if (drumThumbnail.getThumbnailLoad() == 1) {
            if (drumThumbnail.setThumbnail(_lineStatus)) {
                _drumCanvas.requestThumbnailLoaded(drumThumbnail);
                fixWhenSetThumbnail(drumThumbnail);
                resetXWithLeftThumbnail();
                confirm = true;
            }
        }
        if (_drumCanvas.requestThumbnailText(drumThumbnail, _lineStatus, _drawList.contains(drumThumbnail))) {
            confirm = true;
        }
        if (confirm) {
            _needsConfirmPosition = true;
        }
        if (drumThumbnail.isSettedText()) {
            drumThumbnail.setTextAlpha(getTextAlpha());
        }
        // Still pending thumbnail or text goes to the request list once, for setThumbnail to poll.
        if (drumThumbnail.getThumbnailLoad() == 1 || drumThumbnail.getTextLoad() == 1) {
            if (!_requestList.contains(drumThumbnail)) {
                _requestList.add(drumThumbnail);
            }
        }

        if (!_activeList.contains(drumThumbnail)) {
            _activeList.add(drumThumbnail);

            _drumStatus.addAllActiveList(drumThumbnail);
            _drumStatus.addActiveRowList(this);
        }

        return request;
    }

    /**
     * Gives a freshly loaded panel its real width. For the first panel that is at least partly
     * visible, the centre moves by the change in half width so its left edge stays. Example: half
     * width 35 to 50 moves the centre by 15. A shrinking panel leaves room, so a new load pass is
     * requested.
     */
    private void fixWhenSetThumbnail(CyThumbnail drumThumbnail) {
        float halfWidth = drumThumbnail.getWidthHalf();
        float width = _thmHeight;
        float minWidth = _drumStatus.getMinThmAreaWidth(width);
        drumThumbnail.setWidth(width, minWidth, _bookOffset);

        if (drumThumbnail.getIndex() == 1) {
            if (drumThumbnail.getCenterX() + halfWidth > 0) {
                drumThumbnail.addCenterX(drumThumbnail.getWidthHalf() - halfWidth);
            }
        }
        if (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER && mThumbnailTouchingStatus.isTouchingThumbnail(drumThumbnail.getIndex())) {
            drumThumbnail.setColor(true);
            _needsAnimationColor = true;
        }
        if (halfWidth > drumThumbnail.getWidthHalf()) {
            _isRequest = true;
        }
    }

    /**
     * Keeps only the requested panels connected to the visible window. To the right, once a panel
     * from _leftIndex onwards is not requested, every panel after it up to the last is cancelled.
     * To the left, from _leftIndex - 1 down to 1, the first gap cancels everything before it.
     */
    public void unloadNotConnectShown() {
        if (_isRewind || _leftIndex == _panelCount || _activeList.size() <= 0) {
            return;
        }
        int last = _panelCount - 1;
        for (int ii = _leftIndex; ii < last; ++ii) {
            CyDrumThumbnail thumbnail = _panelList.get(ii);
            if (!thumbnail.isRequest()) {
                ++ii;
                for (; ii <= last; ++ii) {
                    thumbnail = _panelList.get(ii);
                    cancelRequest(thumbnail);
                }
                break;
            }
        }
        for (int ii = _leftIndex - 1; ii > 0; --ii) {
            CyDrumThumbnail thumbnail = _panelList.get(ii);
            if (!thumbnail.isRequest()) {
                last = ii - 1;
                for (int jj = 0; jj <= last; ++jj) {
                    thumbnail = _panelList.get(jj);
                    cancelRequest(thumbnail);
                }
                break;
            }
        }
    }

    /**
     * Cancels up to checkLimit requested panels outside the window, farthest first, taking from
     * whichever side has more (left on ties). Example: three on the left and one on the right
     * cancel left, left, left, then right. Returns true whenever candidates existed, even if none
     * could be cancelled.
     */
    public boolean unloadNotShown(int checkLimit) {
        if (checkLimit <= 0 || _activeList.size() <= 0 || _leftIndex == _panelCount) {
            return false;
        }

        // Both lists belong to the drum status and are shared scratch space, so they are cleared
        // before returning.
        List<CyThumbnail> leftList = _drumStatus.getLeftList();
        List<CyThumbnail> rightList = _drumStatus.getRightList();
        for (int ii = 0; ii < _leftIndex; ++ii) {
            CyDrumThumbnail thumbnail = _panelList.get(ii);
            if (thumbnail.isRequest()) {
                leftList.add(thumbnail);
            }
        }
        for (int ii = _panelCount - 1; ii > _rightIndex; --ii) {
            CyDrumThumbnail thumbnail = _panelList.get(ii);
            if (thumbnail.isRequest()) {
                rightList.add(thumbnail);
            }
        }

        int countLeft = leftList.size();
        int countRight = rightList.size();
        if (countLeft == 0 && countRight == 0) {
            return false;
        }

        int count = 0;
        while (countLeft > 0 || countRight > 0) {
            if (count >= checkLimit) {
                break;
            } else {
                if (countLeft >= countRight) {
                    if (cancelRequest(leftList.get(0))) {
                        ++count;
                    }
                    leftList.remove(0);
                    --countLeft;
                } else {
                    if (cancelRequest(rightList.get(0))) {
                        ++count;
                    }
                    rightList.remove(0);
                    --countRight;
                }
            }
        }
        leftList.clear();
        rightList.clear();
        return true;
    }

    /**
     * Cancels visible panels from the right end of the window leftwards, stopping after checkLimit
     * cancels; returns true when at least one was cancelled.
     */
    public boolean unloadShown(int checkLimit) {
        if (_leftIndex == _panelCount || _activeList.size() <= 0) {
            return false;
        }
        int count = 0;
        boolean request = false;
        for (int ii = _rightIndex; ii >= _leftIndex; --ii) {
            CyThumbnail thumbnail = _panelList.get(ii);
            if (cancelRequest(thumbnail)) {
                ++count;
                if (count >= checkLimit) {
                    request = true;
                    break;
                }
            }
        }
        if (count > 0) {
            request = true;
        }
        return request;
    }

    @Override
    public void unloadAll() {
        float minHeight = _drumStatus.getMinThmAreaWidth(_thmHeight);
        boolean fix = false;
        CyTextureLoaderForApplication loader = mContext.mTextureLoader;
        for (int ii = 0; ii < _panelCount; ++ii) {
            CyDrumThumbnail thumbnail = _panelList.get(ii);
            int index = thumbnail._index - 1;
            if (thumbnail.getThumbnailLoad() == 2) {
                thumbnail.cancelRequest(loader, _drumStatus);
                if (index == 0) {
                    if (thumbnail._centerX + thumbnail._widthHalfOffset > 0) {
                        thumbnail.addCenterX(_thmHeight * thumbnail._texRate * 0.5f - thumbnail._widthHalf);
                    }
                }
                thumbnail.setWidth(_thmHeight, minHeight, _bookOffset);
                fix = true;
            } else {
                thumbnail.cancelRequest(loader, _drumStatus);
            }
        }
        if (fix) {
            resetXWithLeftThumbnail();
            setLeftThumbnailStatus(false);
            _isRequest = true;
            _appViewController.setNeedsDraw();
        }
        _needsCancelRequest = false;
        _requestList.clear();
        _activeList.clear();
    }

    @Override
    public void unloadAllForAllClear() {

    }

    /**
     * For drawn panels with created objects, asks for product info ahead of time when the volume
     * content has book type 0 or is a home extra not yet loaded for text, and info was not
     * requested yet. Plain contents are skipped when buy status is 1 or the free price can already
     * be checked.
     */
    @Override
    public void requestProductInfoAhead() {
        int count = _drawList.size();
        for (int ii = 0; ii < count; ++ii) {
            CyDrumThumbnail thumbnail = _drawList.get(ii);
            CyContent content = thumbnail.getContent();
            content = content.getVolumeContent();
            boolean exAhead = content.isHomeEx() && !content.isLoadedForTextCreate();
            if ((content.getBookType() == 0 || exAhead) && thumbnail.isCreateThmObject()) {
                if (!content.isInfoRequest()) {
                    if (!content.isEx() && !exAhead) {
                        if (content.getBuyStatus() != 1 && !content.canCheckFreePrice()) {
                            _appViewInteractor.productInfoForContent(content, (byte) 1);
                        }
                    } else {
                        _appViewInteractor.productInfoForContent(content, (byte) 1);
                    }
                }
            }
        }
    }

    /**
     * Marks a panel for cancel and, if it accepted, removes it from the request and active lists,
     * releases its objects when not drawn, and updates the drum status. The real cancel is
     * deferred to the cancelRequest pass. The row leaves the active row list with its last active
     * panel.
     */
    private boolean cancelRequest(CyThumbnail thumbnail) {
        if (thumbnail.setNeedsCancelRequest()) {
            _requestList.remove(thumbnail);
            _activeList.remove(thumbnail);
            if (thumbnail.needsRemoveObjectWithoutDrawList() && !_drawList.contains(thumbnail)) {
                thumbnail.removeObjectWithoutDrawList(_appViewController, _drumStatus);
            }
            _drumStatus.getAllActiveList().remove(thumbnail);
            _needsCancelRequest = true;
            if (_activeList.size() <= 0) {
                _drumStatus.getActiveRowList().remove(this);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Panels from _leftIndex to the predicted last visible index; clamped to 0, so a row with no
     * window (right index -1) counts zero.
     */
    public int insideCount(boolean isSmall) {
        return Math.max(requestRightIndex(isSmall) + 1 - _leftIndex, 0);
    }

    public int insideLoadCount(boolean isSmall) {
        int count = 0;
        if (_leftIndex < _panelCount) {
            int index = requestRightIndex(isSmall);
            for (int ii = index; ii >= _leftIndex; --ii) {
                CyDrumThumbnail thumbnail = _panelList.get(ii);
                if (thumbnail.isRequest()) {
                    ++count;
                }
            }
        }
        return count;
    }

    public int loadCountWhenHideSorting() {
        int count = 0;
        if (_leftIndex < _panelCount) {
            for (int ii = _leftIndex; ii < _panelCount; ++ii) {
                CyDrumThumbnail thumbnail = _panelList.get(ii);
                if (thumbnail.isRequest()) {
                    ++count;
                }
            }
        }
        return count;
    }

    /**
     * Predicts the last visible index at the target size. An unchanged size returns _rightIndex;
     * otherwise widths are simulated from the left panel, and the loop stops before _rightIndex,
     * so the result never exceeds the current right index. Returns -1 without a window.
     */
    private int requestRightIndex(boolean isSmall) {
        if (_leftIndex == _panelCount) {
            return -1;
        }

        float width = _scroll.getThmSize(isSmall);
        if (width == _thmHeight) {
            return _rightIndex;
        }
        int lastIndex = _rightIndex;

        float height = width * 0.5f;
        float maxX = mContext.mDeviceInfo._safeWidth;
        float offset = _scroll.getBookOffset(isSmall);
        CyDrumThumbnail panel = _panelList.get(_leftIndex);
        double centerX = panel._centerX;
        float thmWidth = height * panel._texRate;
        for (int ii = _leftIndex + 1; ii < _rightIndex; ++ii) {
            panel = _panelList.get(ii);
            float nextWidth = height * panel._texRate;
            centerX = centerX + (thmWidth + nextWidth + offset);
            double left = centerX - nextWidth;
            if (left >= maxX) {
                lastIndex = ii - 1;
                break;
            }
            thmWidth = nextWidth;
        }

        return lastIndex;
    }

    @Override
    public void cancelRequest() {
        if (isRelease()) {
            return;
        }
        boolean fix = false;
        float minHeight = _drumStatus.getMinThmAreaWidth(_thmHeight);
        CyTextureLoaderForApplication loader = mContext.mTextureLoader;
        for (int ii = 0; ii < _panelCount; ++ii) {
            CyDrumThumbnail thumbnail = _panelList.get(ii);
            if (!thumbnail.needsCancelRequest()) {
                continue;
            }
            if (thumbnail.getThumbnailLoad() == 2) {
                thumbnail.cancelRequest(loader, _drumStatus);
                int index = thumbnail._index - 1;
                if (index == 0) {
                    if (thumbnail._centerX + thumbnail._widthHalfOffset > 0) {
                        thumbnail.addCenterX(_thmHeight * thumbnail._texRate * 0.5f - thumbnail._widthHalf);
                    }
                }
                thumbnail.setWidth(_thmHeight, minHeight, _bookOffset);
                fix = true;
            } else {
                thumbnail.cancelRequest(loader, _drumStatus);
            }
        }
        if (fix) {
            resetXWithLeftThumbnail();
            setLeftThumbnailStatus(false);
            _isRequest = true;
            _appViewController.setNeedsDraw();
        }
        _needsCancelRequest = false;
    }

    public void setIsRequest(boolean isRequest) {
        _isRequest = isRequest;
    }

    /**
     * Returns true once scrolling has settled and a load pass is due, clearing the flag. A change
     * in loaded contents raises the flag. After a release the row's flick must stop, otherwise the
     * column drag must stop, and in both cases the wait time must pass since the last movement;
     * meanwhile frame updates are requested.
     */
    public boolean isRequest() {
        int count;
        int cnt = 0;
        count = _activeList.size();
        for (int ii = 0; ii < count; ++ii) {
            CyThumbnail thumbnail = _activeList.get(ii);
            CyContent content = thumbnail.getContent();
            if (content.isLoadedForTextCreate()) {
                ++cnt;
            }
        }
        if (_tag.isInfoLoaded()) {
            ++cnt;
        }
        if (_subLoadedCount != cnt) {
            _isRequest = true;
        }
        _subLoadedCount = cnt;
        if (_isRequest && !_isRewind) {
            if (_scroll.getBeforeTouchType() == CyTouch.CYTOUCH_UP) {
                if (_rowScroll.isStopXFlick()) {
                    if (System.nanoTime() - _dragCancelTime > CySceneConfig.CY_REQUESTCANCEL_WAITTIME_NANOSECOND) {
                        _isRequest = false;
                        return true;
                    } else {
                        _appViewController.setNeedsUpdateFrame();
                    }
                } else {
                    _dragCancelTime = System.nanoTime();
                    _appViewController.setNeedsUpdateFrame();
                }
            } else {
                if (_scroll.isStopXDrag()) {
                    if (System.nanoTime() - _dragCancelTime > CySceneConfig.CY_REQUESTCANCEL_WAITTIME_NANOSECOND) {
                        _isRequest = false;
                        return true;
                    } else {
                        _appViewController.setNeedsUpdateFrame();
                    }
                } else {
                    _dragCancelTime = System.nanoTime();
                    _appViewController.setNeedsUpdateFrame();
                }
            }
        }
        return false;
    }

    /**
     * Every drawn panel must be complete and no contents may be pending.
     */
    public boolean isThumbnailComplete() {
        int count = _drawList.size();
        for (int ii = 0; ii < count; ++ii) {
            CyDrumThumbnail thumbnail = _drawList.get(ii);
            if (!thumbnail.isThumbnailComplete()) {
                return false;
            }
        }
        return isSetContents();
    }

    /**
     * Opens whatever the touched panel asks for and always ends by dropping the touch. Outside
     * edit mode, the right-up icon and content menu types go to their handlers. The viewer sends
     * some extra contents to the introduction and type 5 extras to creator search; the
     * introduction sends type 5 extras back to the viewer, which then stops at the creator search,
     * so the recursion ends.
     */
    private void openView() {
        CyDrumThumbnail thumbnail = mThumbnailTouchingStatus.getTouchingThumbnail(_panelList);
        if (thumbnail == null) {
            cancelWaitingStartView();
            return;
        }

        CyContent content = thumbnail.getContent();
        if (content.isBlank()) {
            cancelWaitingStartView();
            return;
        }
        if (!_appViewController.canButtonTouch()) {
            cancelWaitingStartView();
            return;
        }
        if (!_drumStatus.isEditMode()) {
            if (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON) {
                //RightUp icon - Select
                _drumCanvas.getSceneAnalytics().sendDisplay(_uniqueIndex, _tag, _scroll.isCenter(this));
                // The callback may run after release or off the frame, so it checks release again
                // under the GL lock and only queues the panel for onUpdateFrame.
                CySceneCanvasFunctionIconRequest.CyRightUpChangeCallback callback = (isChanged, rightUpList) -> {
                    if (isRelease()) {
                        return;
                    }
                    if (isChanged) {
                        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                            if (isRelease()) {
                                return;
                            }
                            if (_activeList.contains(thumbnail) && !_changeRightUpList.contains(thumbnail)) {
                                _changeRightUpList.add(thumbnail);
                                _appViewController.setNeedsDraw();
                            }
                        }
                    }
                };
                _drumCanvas.selectFunctionIcon(content, content.getRightUpResult(), content.getRightUpType(), callback);
                cancelWaitingStartView();
                return;
            }
            if (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_CONTENTMENU) {
                _drumCanvas.getSceneAnalytics().sendDisplay(_uniqueIndex, _tag, _scroll.isCenter(this));
                _isRequest = true;
                _appViewController.openContentMenu(thumbnail, thumbnail.getContent(), _tag, _drumCanvas, _lineStatus);
                cancelWaitingStartView();
                return;
            }
        }
        if (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER) {
            if (content.isEx()) {
                int bookType = content.getBookType();
                if (bookType == 3 || bookType == 1) {
                    mThumbnailTouchingStatus.setTouchViewType(CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION);
                    openView();
                    return;
                } else if (bookType == 5) {
                    String id = content.getTag().getID();
                    if (id != null) {
                        _appViewInteractor.setSearchCreator(id);
                    }
                    cancelWaitingStartView();
                    return;
                } else if (content.isNewBook()) {
                    mThumbnailTouchingStatus.setTouchViewType(CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION);
                    openView();
                    return;
                }
            }
            // The scroll is reset only when the drum canvas actually opened the content.
            if (_drumCanvas.openContentWithCheck(content, _tag, _uniqueIndex, _scroll.isCenter(this))) {
                resetScroll();
            }
        } else if (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_INTRODUCTION) {
            if (content.isEx() && content.getBookType() == 5) {
                mThumbnailTouchingStatus.setTouchViewType(CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER);
                openView();
                return;
            }
            String cid = content.getCoverID();
            if (cid != null) {
                resetScroll();
                _drumCanvas.getSceneAnalytics().sendVisitSelect(_uniqueIndex, _tag, content, _scroll.isCenter(this));
                _appViewController.getViewDelegate().openMagazineIntroduction(cid, content.getSegmentNo(), content.getContentTypeWhenCoverID(), content.getValue());
            }
        }
        cancelWaitingStartView();
    }

    /**
     * Returns true when the touch is done, opened or dropped, and false when it must wait, which
     * makes touch start the wait timer. In a double-touch window it always waits. Viewer touches
     * on certain contents wait; each retry from updateCenter checks again and opens once a
     * condition holds, or drops the touch when the wait window has passed.
     */
    private boolean openViewWhenTouchUp(boolean isWait) {
        if (_scroll.canDoubleTouchTime()) {
            _appViewController.setNeedsUpdateFrame();
            return false;
        }
        if (mThumbnailTouchingStatus.getTouchViewType() != CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER) {
            openView();
            return true;
        }

        CyDrumThumbnail thumbnail = mThumbnailTouchingStatus.getTouchingThumbnail(_panelList);
        if (thumbnail == null) {
            cancelWaitingStartView();
            return true;
        }

        CyContent content = thumbnail.getContent();
        if (content.getBookType() != 0 || _drumCanvas.getSceneIndex() == 4 || content.canCheckFreePrice() || content.getBuyStatus() == 1) {
            openView();
            return true;
        }
        if (isWait) {
            if (!mThumbnailTouchingStatus.isInWaitingTimeForStartView()) {
                cancelWaitingStartView();
                return true;
            }
        }
        return false;
    }

    public boolean isSelectView() {
        return mThumbnailTouchingStatus.isTouching();
    }

    private void resetAnimationColor() {
        for (int ii = 0; ii < _panelCount; ++ii) {
            CyDrumThumbnail thumbnail = _panelList.get(ii);
            thumbnail.resetAnimationColor();
        }
        _needsAnimationColor = false;
    }

    public void setSelectedID() {
        _appViewInteractor._sceneIndexState.setSelectedID(_tag.getID(), _drumCanvas.getSceneIndex());
    }

    /**
     * Rebuilds the right-up sprite of every active panel. If the touched panel's icon was rebuilt
     * while a right-up icon touch is in progress, that touch is dropped, only once.
     */
    @Override
    public void changeRightUpIcon() {
        _changeRightUpList.clear();
        byte textAlpha = getTextAlpha();
        boolean check = (mThumbnailTouchingStatus.getTouchViewType() == CySceneConfig.CY_TOUCHVIEWTYPE_RIGHTUPICON);
        int count = _activeList.size();
        for (int ii = 0; ii < count; ++ii) {
            CyThumbnail thumbnail = _activeList.get(ii);
            if (thumbnail.createRightUpSprite(_lineStatus)) {
                thumbnail.confirmRightUpSize(_lineStatus);
                thumbnail.confirmRightUpPosition(_lineStatus);
                thumbnail.setTextAlpha(textAlpha);
                if (check) {
                    if (mThumbnailTouchingStatus.isTouchingThumbnail(thumbnail.getIndex())) {
                        cancelWaitingStartView();
                        check = false;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds state icons of active panels, resizing and positioning those whose icons changed
     * and placing their text when visible. Updates the line status height rate first if pending.
     */
    @Override
    public void changeThmIcon() {
        if (_panelCount <= 0) {
            return;
        }
        float height = _panelList.get(0).getThmHeight();
        if (_needsHeightUpdate) {
            _needsHeightUpdate = false;
            float heightRate = height / _scroll.getThmSize(true);
            _lineStatus.setHeightRate(heightRate);
        }

        byte alpha = getTextAlpha();
        int count = _activeList.size();
        for (int ii = 0; ii < count; ++ii) {
            CyThumbnail thumbnail = _activeList.get(ii);
            if (thumbnail.createThmIcon(_lineStatus, false)) {
                thumbnail.confirmStateSize(_lineStatus);
                thumbnail.confirmPosition(_thmSpriteList, _lineStatus);
                if (_textAlpha != 0.0f) {
                    if (thumbnail.isSettedText()) {
                        float thmHeight = thumbnail.getThmHeight();
                        thumbnail.textPosition(_lineStatus, _drumStatus._nameY + thmHeight, _drumStatus._dateY + thmHeight, thmHeight, true);
                    }
                }
                thumbnail.setTextAlpha(alpha);
            }
        }
    }

    /***
     * Save the row scroll position
     */
    public void savePosition() {
        int index = 0;
        CyDrumThumbnail thumbnail = null;
        if (_panelCount > 0) {
            int count = _drawList.size();
            for (int ii = 0; ii < count; ++ii) {
                CyDrumThumbnail drawThumbnail = _drawList.get(ii);
                if (drawThumbnail.getRight() >= 0) {
                    index = drawThumbnail._index - 1;
                    thumbnail = drawThumbnail;
                    break;
                }
            }
            if (thumbnail == null) {
                index = _panelCount - 1;
                thumbnail = _panelList.get(index);
            }
            float width = thumbnail._texRate;
            if (width > _drumStatus._loadingRate) {
                width = _drumStatus._loadingRate;
            }
            float halfWidth = _thmHeight * width * 0.5f;
            float right = _bookOffset + halfWidth;
            float x = (float) (thumbnail._centerX / right - 1.0);
            _appViewInteractor._sceneIndexState.savePosition(_drumCanvas.getSceneIndex(), index, x);
        } else {
            _appViewInteractor._sceneIndexState.savePosition(_drumCanvas.getSceneIndex(), 0, 0.0f);
        }
    }

    /**
     * Reads the saved index and rate for this scene and adds 1 back, so a stored -0.5 restores a
     * rate of 0.5.
     */
    public void loadPosition() {
        CySceneIndexState sceneIndexState = _appViewInteractor._sceneIndexState;
        int positionIndex = _drumCanvas.getSceneIndex();

        float positionRate = sceneIndexState.getPositionRate(positionIndex);
        float rate = 1.0f + positionRate;
        int startIndex = sceneIndexState.getStartPanelIndex(positionIndex);
        loadPosition(rate, startIndex);
    }

    /**
     * Pins the given panel at rate times _widthHalfOffset, then keeps the row inside the screen. A
     * negative index means the start; an index past the end pins the last panel at rate 1.
     */
    private void loadPosition(float rate, int index) {
        if (_panelCount <= 0) {
            return;
        }
        if (index < 0) {
            rate = 1.0f;
            index = 0;
        }

        float maxWidth = mContext.mDeviceInfo._safeWidth;
        _leftPosRate = rate;
        _leftPosIndex = index;
        CyDrumThumbnail thumbnail;
        if (index >= _panelCount) {
            _leftPosIndex = _panelCount - 1;
            _leftPosRate = 1.0f;
            thumbnail = _panelList.get(_leftPosIndex);
            thumbnail.setCenterX(thumbnail._widthHalfOffset);
        } else {
            thumbnail = _panelList.get(index);
            thumbnail.setCenterX(thumbnail._widthHalfOffset * _leftPosRate);
        }
        _rowScroll.resetXWithThumbnail(thumbnail);

        CyDrumThumbnail firstThumbnail = _panelList.get(0);
        CyDrumThumbnail lastThumbnail = _panelList.get(_panelCount - 1);
        float lastEndX = maxWidth - lastThumbnail._widthHalfOffset - _bookStartX;
        float firstEndX = firstThumbnail._widthHalfOffset;
        double firstCenterX = firstThumbnail._centerX - _bookStartX;
        double lastWidth = lastThumbnail._centerX + lastThumbnail._widthHalfOffset;
        double firstWidth = firstCenterX - firstThumbnail._widthHalfOffset;
        boolean check = true;
        // When the row is wider than the screen, the last panel is pulled out to the right edge if
        // it falls short; the pinned position stays only if the first panel is not right of its
        // rest position.
        if (lastWidth - firstWidth > maxWidth) {
            if (lastThumbnail._centerX < lastEndX) {
                lastThumbnail.setCenterX(lastEndX);
                _rowScroll.resetXWithThumbnail(lastThumbnail);
            }
            if (!(firstThumbnail._centerX > firstEndX)) {
                check = false;
                _leftPosRate = (float)(thumbnail._centerX / thumbnail._widthHalfOffset);
            }
        }
        // A row that fits the screen, or would leave a gap on the left, snaps back to the first
        // panel at rest.
        if (check) {
            firstThumbnail.setCenterX(firstEndX);
            _leftPosIndex = 0;
            _leftPosRate = 1.0f;
            _rowScroll.resetXWithThumbnail(firstThumbnail);
        }

        _addLeftIndex = _leftPosIndex;
        setThumbnailRange();
        if (_addLeftIndex > _leftIndex) {
            _addLeftIndex = _leftIndex;
        }
    }

    /**
     * Releases panels, label, pending holder and lists. The panel list doubles as the released
     * marker, so a second call does nothing; the request and draw lists become null, so the row
     * must not be updated or drawn afterwards.
     */
    @Override
    public void onFinal() {
        _dummy = null;
        if (_panelList != null) {
            cancelWaitingStartView();
            _label.onFinal();
            _thmSpriteList.clear();
            CyTextureLoaderForApplication loader = mContext.mTextureLoader;
            for (int index = 0; index < _panelCount; ++index) {
                CyDrumThumbnail thumbnail = _panelList.get(index);
                thumbnail.release(loader, _appViewInteractor);
            }
            _panelList = null;
            _panelCount = 0;
            _requestList.clear();
            _requestList = null;
            _drumStatus.refreshActive(_activeList, this);
            _drawList.clear();
            _drawList = null;
            _changeRightUpList.clear();
            if (_contentsHolder != null) {
                _contentsHolder.cancel();
                _contentsHolder = null;
            }
        }
    }

    /**
     * Scales the stored row and text alpha by the factor without changing them, for drawn panels,
     * dummy and label. Example: alpha 200 and factor 0.5 give 100; text alpha 255 is stored as -1
     * and masked back to 255 first.
     */
    public void fadeAnimation(float alpha) {
        byte rowAlpha = (byte) ((getAlpha() & 0xFF) * alpha);
        byte textAlpha = (byte) ((getTextAlpha() & 0xFF) * alpha);
        _label.fadeAnimation(alpha);
        if (_dummy != null) {
            _dummy.setAlpha(rowAlpha);
        }
        int count = _drawList.size();
        for (int ii = 0; ii < count; ++ii) {
            CyDrumThumbnail thumbnail = _drawList.get(ii);
            thumbnail.setAlpha(rowAlpha);
            thumbnail.setTextAlpha(textAlpha);
        }
    }

    /**
     * Resets the whole touching status, not only the wait timer, so the touched panel and its view
     * type are also cleared.
     */
    public void cancelWaitingStartView() {
        mThumbnailTouchingStatus.reset();
    }
}
