/*
 * Builds and runs a vertical scrolling column of row canvases, one per tag, each holding that
 * tag's contents list. The touch controller owns the vertical offset. Each frame, setUpdateBook
 * turns that offset into three row lists: rows overlapping the visible band (update and draw
 * lists), and those rows plus up to two neighbours on each side (scroll list). Only rows in these
 * lists receive centre updates, thumbnail requests and drawing. The shared status object counts
 * active thumbnails, and unload trims it back to a holding limit of 40 or 100. Flags set by
 * refreshes and events defer request work until scrolling stops.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.MyBook;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyDialog;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneLineProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneColumnProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.MyBook.Implements.CyMyBookColumnTouch;
import com.ixvano.dmagazine.cyclone.UI.Scene.MyBook.Implements.CyMyBookStatus;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialFacade;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.common.util.CyIndexWithFloat;

import java.util.ArrayList;
import java.util.List;

public class CyMyBookColumnNode extends CyCanvas implements CySceneColumnProtocol {

  private CyApplicationViewController _appViewController;
  private CyApplicationViewInteractor _appViewInteractor;
  /**
   * Touch and scroll controller that holds the column offset. loadPosition stores values of zero
   * or below, meaning the top of row 0 relative to the column top, and setUpdateBook walks row
   * heights from it.
   */
  private CyMyBookColumnTouch _scroll;
  /**
   * Shared with every row built here. The size of its getAllActiveList is the live thumbnail count
   * that unload compares against the holding number.
   */
  private CyMyBookStatus _drumStatus;
  private CySceneCanvas _drumCanvas;
  /**
   * Rows overlapping the visible band, in child order, rebuilt by setUpdateBook. After that call
   * it holds at least one row, which unload and unloadSide depend on when they read its first and
   * last entries.
   */
  private ArrayList<CyMyBookRowCanvas> _updateBook;
  /**
   * Holds the same rows as _updateBook but is used for drawing, thumbnail requests and analytics.
   * Its first and last unique indexes are compared in onUpdateFrame to detect a changed band.
   */
  private ArrayList<CyMyBookRowCanvas> _drawBook;
  /**
   * The visible rows plus up to two rows above and below, in ascending unique index. Rows leaving
   * this list are reset with resetWhenScrollList.
   */
  private ArrayList<CyMyBookRowCanvas> _scrollBookList;
  /**
   * A single primitive drawn at the top of every drawn row. Its size is set in refreshData, and
   * its grey level and alpha follow fadeAnimation.
   */
  private CyPrimitive mGrayLinePrimitive;
  /**
   * Forces every drawn row to request on the next frame, whether or not scrolling has stopped.
   */
  private boolean _needsRequestCenterRefresh;
  /**
   * Asks drawn rows to request on a frame where the controller reports scrolling stopped for
   * thumbnails.
   */
  private boolean _needsRequestCenter;
  /**
   * Set by each setUpdateBook and cleared once tag info has been requested for the updated rows.
   */
  private boolean _needsRequestTagInfo;

  /**
   * Both the controller and the status object are refreshed before the grey line height is read,
   * because the status refresh receives the controller and the line size comes from the controller
   * for the current scene value.
   */
  private void refreshData() {
    _scroll.onRefreshScreen();
    _drumStatus.onRefreshScreen(mContext, _scroll);
    CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
    this.setViewPortSize(deviceInfo._safeWidth, deviceInfo._safeHeight);

    float grayH =
        _scroll.getGrayLineSize(
            _drumStatus.getSceneIndexValue());
    mGrayLinePrimitive.setSize(deviceInfo._safeWidth, grayH);
  }

  public CyMyBookColumnNode(CyNodeContext context,
      CyApplicationViewController appViewController,
      CyApplicationViewInteractor appViewInteractor,
      CySceneCanvas drumCanvas,
      List<CyTag> list,
      ArrayList<ArrayList<CyContent>> contentsLists) {
    super(context);

    _appViewController = appViewController;
    _appViewInteractor = appViewInteractor;
    _drumCanvas = drumCanvas;

    // The scene value and index are read from the drum canvas before the status and controller are
    // built, because both are needed later to restore the saved position.
    CySceneIndexValue sceneIndexValue = _drumCanvas.getSceneIndexValue();
    int sceneIndex = _drumCanvas.getSceneIndex();
    _drumStatus =
        new CyMyBookStatus(mContext, appViewInteractor,
            sceneIndexValue);
    _scroll = new CyMyBookColumnTouch(_appViewController, _appViewInteractor, mContext, _drumCanvas);

    _updateBook = new ArrayList<CyMyBookRowCanvas>();
    _drawBook = new ArrayList<CyMyBookRowCanvas>();
    _scrollBookList = new ArrayList<CyMyBookRowCanvas>();

    // All three flags start set, so the first frame re-requests the drawn rows and fetches tag
    // info.
    _needsRequestCenter = true;
    _needsRequestCenterRefresh = true;
    _needsRequestTagInfo = true;

    mGrayLinePrimitive = new CyPrimitive();
    // As a Java byte, -7 is 249 unsigned, the same grey that fadeAnimation(1) produces.
    mGrayLinePrimitive.setRGB((byte) -7);

    refreshData();

    // Rows from three before the selected row onward take the preloaded contents lists in order,
    // while earlier rows and rows beyond the supplied lists request their own. Example: selected
    // index 5 gives loadIndex 2, so row 2 gets list 0, row 3 gets list 1, and so on until the
    // lists run out.
    int loadIndex = _drumCanvas.getMetadataHolder().getSelectedIndex() - 3;
    int contentsLoadIndex = 0;
    int size = list.size();
    int contentsListSize = contentsLists.size();

    for (int i = 0; i < size; i++) {
      CyTag tagInfo = list.get(i);

      CyMyBookRowCanvas rowCanvas =
          new CyMyBookRowCanvas(mContext, _appViewController, _appViewInteractor, _drumCanvas,
              _drumStatus, _scroll, tagInfo);
      this.addChild(rowCanvas);

      if (i >= loadIndex && contentsLoadIndex < contentsListSize) {
        rowCanvas.setContents(contentsLists.get(contentsLoadIndex++));
      } else {
        rowCanvas.requestContentsIfNeeds();
      }

      // Unique indexes equal positions in _children. setUpdateBook, unload and unloadSide index
      // _children with them.
      rowCanvas.setUniqueIndex(i);
    }
    // The controller gets the live child list, so rows added later through addChild are visible to
    // it.
    _scroll.setPanelList(_children);

    CySceneIndexState indexState = _appViewInteractor._sceneIndexState;

    if (_drumCanvas.getMetadataHolder().getSelectedID() == null) {
      // The saved rate is stored as rate*2-2 by savePosition, so (n+2)/2 inverts it. Example: a
      // rate of 1.25 is saved as 0.5 and restored as 1.25.
      loadPosition(indexState.getStartPanelIndex(sceneIndex),
          (indexState.getPositionRate(sceneIndex) + 2) / 2);
    } else {
      // A rate of 1 places the selected row's top exactly at the column top.
      loadPosition(_drumCanvas.getMetadataHolder().getSelectedIndex(), 1);
    }
    this.setUpdateBook();

    // The drawn rows request thumbnails first, then unload trims the total back to the holding
    // limit.
    int holdingCount = getHoldingNumber();
    size = _drawBook.size();
    for (int i = 0; i < size; i++) {
      _drawBook.get(i).request(holdingCount, false);
    }
    this.unload(holdingCount);

    // Outside the opening animation, the opening-end event is raised at once through event(),
    // which passes ids it does not handle to the superclass.
    if (!_appViewController.isOpening()) {
      _drumCanvas.sendAnalyticsOnEndOpening();
      this.event(CyUIConfig.CyEventOpeningEnd, null);
    }

    // With no rows, the header is told not to hide.
    if (_children.size() == 0) {
      _appViewController.getViewAnimation().setShouldHeaderHideIfNeeds(false);
    }
  }

  public void refreshRowCanvas(
      List<CyTag> list,
      ArrayList<ArrayList<CyContent>> contentsLists) {
    // Matched rows are removed from this old list as they are reused, so whatever remains at the
    // end is the set of rows to release.
    ArrayList<CyNode> oldPanelList = _children;
    _children = new ArrayList<CyNode>();
    _scroll.setPanelList(_children);
    int indexN = 0;
    int size = list.size();
    // A null argument becomes an empty list, which leaves isSame false whenever the tag list is
    // non-empty.
    if (contentsLists == null) {
      contentsLists = new ArrayList<ArrayList<CyContent>>();
    }

    // Contents lists are read by tag position only when the two counts match. Otherwise only tags
    // flagged below fetch their contents from the metadata holder.
    boolean isSame = list.size() == contentsLists.size();
    CyMetadataHolder metadata = _drumCanvas.getMetadataHolder();

    for (int i = 0; i < size; i++) {
      CyMyBookRowCanvas panel = null;

      CyTag tagInfo = list.get(i);
      String contentsID = tagInfo.getID();
      boolean needsSet = true;
      ArrayList<CyContent> contents = null;

      boolean isRefreshAd = false;

      if (contentsID != null) {

        // True for extended tags or one fixed ID. Only these tags get a new row when no old row
        // matches, and only these fall back to the holder when the lists are not aligned.
        isRefreshAd = tagInfo.isEx() ||
            tagInfo.getIDNotNull().equals(
                "e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab");

        int size2 = oldPanelList.size();
        for (int j = 0; j < size2; j++) {
          CyMyBookRowCanvas p = (CyMyBookRowCanvas) oldPanelList.get(j);

          // The first old row with an equal ID is reused and removed. A duplicate tag therefore
          // finds no row, and it gets a new row only when it is flagged.
          if (p.getTag().getIDNotNull().equals(contentsID)) {
            panel = p;
            oldPanelList.remove(panel);

            if (isSame) {
              contents = contentsLists.get(i);
            } else {
              if (isRefreshAd) {
                contents = metadata.getContentsListWithNull(contentsID);
              }
            }

            // Setting the contents and fading are skipped when the row already holds equal
            // contents.
            if (contents != null) {
              needsSet = !panel.equalsContents(contents);
            }
            break;
          }
        }
      }

      // Tags with a null ID, and unmatched tags that are not flagged, get no row and vanish from
      // the column.
      if (panel == null && isRefreshAd) {
        panel =
            new CyMyBookRowCanvas(mContext, _appViewController, _appViewInteractor,
                _drumCanvas, _drumStatus, _scroll, tagInfo);
      }

      if (panel != null) {
        this.addChild(panel);
        // Kept rows are renumbered consecutively, so unique indexes again match positions in the
        // new _children.
        panel.setUniqueIndex(indexN);
        indexN++;

        if (needsSet) {
          // Contents are still null here for new rows and for reused rows that found nothing in
          // the loop, so they are looked up the same way again.
          if (contents == null) {
            if (isSame) {
              contents = contentsLists.get(i);
            } else {
              if (isRefreshAd) {
                contents = metadata.getContentsListWithNull(tagInfo.getIDNotNull());
              }
            }
          }

          if (contents != null) {
            panel.setContents(contents);
            panel.fadeAnimation(1);
          }
        }
      }
    }

    CyReleaseBookingQueue queue = mContext.mReleaseBookingQueue;
    size = oldPanelList.size();
    for (int i = 0; i < size; i++) {
      // Rows no longer present are refreshed and then handed to the release queue instead of being
      // dropped directly.
      CyMyBookRowCanvas p = (CyMyBookRowCanvas) oldPanelList.get(i);
      p.refreshActive();
      queue.setNode(p);
    }

    oldPanelList.clear();

    this.refreshScreen();

    // Rows outside the current scroll list are reset, which includes new rows that have not yet
    // been placed by setUpdateBook.
    size = _children.size();
    for (int i = 0; i < size; i++) {
      CyMyBookRowCanvas p = (CyMyBookRowCanvas) _children.get(i);

      if (!_scrollBookList.contains(p)) {
        p.resetWhenScrollList();
      }
    }
    sendRowParameterIfNeeds();
  }

  public void refreshActive() {
    int size = _children.size();
    for (int i = 0; i < size; i++) {
      CyMyBookRowCanvas p = (CyMyBookRowCanvas) _children.get(i);
      p.refreshActive();
    }
  }

  /**
   * Returns false for a null list or when no row's tag equals the given tag. Otherwise it updates
   * the first matching row and asks for a full redraw if that row is visible, or only a frame
   * update if it is not.
   */
  public boolean refreshRowCanvasSingle(CyTag tag, ArrayList<CyContent> contentsList) {
    if (contentsList == null) {
      return false;
    }
    int size = _children.size();
    for (int i = 0; i < size; i++) {
      CyMyBookRowCanvas panel = (CyMyBookRowCanvas) _children.get(i);

      if (panel.getTag().equals(tag)) {
        panel.setContents(contentsList);
        panel.fadeAnimation(1);

        if (_updateBook.contains(panel)) {
          _appViewController.setNeedsDraw();
        } else {
          _appViewController.setNeedsUpdateFrame();
        }
        return true;
      }
    }
    return false;
  }

  public void setUpdateFromProductInfo() {
    _needsRequestCenter = true;
  }

  public void setUpdateBook() {
    // Each rebuild of the band re-arms the tag info request done in onUpdateFrame.
    _needsRequestTagInfo = true;

    _updateBook.clear();
    _drawBook.clear();

    // The old scroll list's first and last indexes are kept so that rows leaving it can be reset
    // at the end.
    int listSize = _scrollBookList.size();
    int scrollListStart = -1;
    int scrollListEnd = -1;

    if (listSize > 0) {
      scrollListStart = _scrollBookList.get(0)._uniqueIndex;
      scrollListEnd = _scrollBookList.get(listSize - 1)._uniqueIndex;

    }
    _scrollBookList.clear();

    CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
    float margin = 10;
    // Starting at the offset, each row adds its height. A row is kept when its bottom is below the
    // top limit, and the loop stops once a row's top is past the bottom limit.
    double y = _scroll.getY();
    float minY = deviceInfo._safeHeight;
    // The bottom limit is the safe height minus the drum's upper area. The top limit is 10 above
    // zero, lowered further by the header height for app type 1.
    minY -= _drumCanvas.getUpperAreaHeight();

    float maxY = -margin;

    if (_appViewInteractor.getAppType() == 1) {
      maxY -= mContext.mLayoutStatus.getHeaderHeight();
    }

    int size = _children.size();
    for (int i = 0; i < size; i++) {
      // Example: a bottom limit of 700, a top limit of -10, an offset of -250 and rows 200 high.
      // Row 0 ends at -50 and is skipped. Rows 1 to 4 end at 150, 350, 550 and 750 and are kept.
      // Row 5 starts at 750, past 700, so the loop stops.
      if (y > minY) {
        break;
      }
      CyMyBookRowCanvas panel = (CyMyBookRowCanvas) _children.get(i);

      y += panel.getLineHeight();
      if (y > maxY) {
        _updateBook.add(panel);
        _drawBook.add(panel);
        _scrollBookList.add(panel);
        panel.updateContentsIfWait();
      }
    }

    // When no row qualifies, row 0 is used so the lists are never empty. This needs at least one
    // child.
    if (_updateBook.size() <= 0) {
      CyMyBookRowCanvas panel = (CyMyBookRowCanvas) _children.get(0);

      _updateBook.add(panel);
      _drawBook.add(panel);
      _scrollBookList.add(panel);
      panel.updateContentsIfWait();
    }

    size = _updateBook.size();
    if (size > 0) {
      int start = _updateBook.get(0)._uniqueIndex;
      int end = _updateBook.get(size - 1)._uniqueIndex;

      // Keep up to two rows above and below the visible rows in the scroll list
      if (start - 1 >= 0) {
        _scrollBookList.add(0, (CyMyBookRowCanvas) _children.get(start - 1));
        if (start - 2 >= 0) {
          _scrollBookList.add(0, (CyMyBookRowCanvas) _children.get(start - 2));
        }
      }

      if (end + 1 < _children.size()) {
        _scrollBookList.add((CyMyBookRowCanvas) _children.get(end + 1));

        if (end + 2 < _children.size()) {
          _scrollBookList.add((CyMyBookRowCanvas) _children.get(end + 2));
        }
      }

      // Old scroll-list rows that now sit above the new list are reset here, and those below it in
      // the next loop. Example: the old list covered 3 to 9 and the new one covers 5 to 11, so
      // rows 3 and 4 are reset and nothing below is.
      int scrollListLastIndex = _scrollBookList.size();
      if (scrollListStart >= 0) {
        for (int i = scrollListStart,
            len = _scrollBookList.get(0)._uniqueIndex; i < len; i++) {
          ((CyMyBookRowCanvas) _children.get(i)).resetWhenScrollList();
        }
      }

      int childSize = _children.size();

      // The old end is clamped to the current child count, because refreshRowCanvas may have
      // shortened the column.
      int miniEnd = scrollListEnd >= childSize ? childSize - 1 : scrollListEnd;
      for (int i = _scrollBookList.get(scrollListLastIndex - 1)._uniqueIndex + 1; i <= miniEnd; i++) {
        ((CyMyBookRowCanvas) _children.get(i)).resetWhenScrollList();
      }
    }
  }

  /**
   * The column's own frame logic runs first, so the band and requests are current before each
   * drawn row and the status object update.
   */
  public void updateFrame() {
    this.onUpdateFrame();

    int size = _drawBook.size();
    for (int i = 0; i < size; i++) {
      _drawBook.get(i).onUpdateFrame();
    }

    _drumStatus.onUpdateFrame();

  }

  /**
   * Skipped during opening and for app type 0. py is the column's absolute vertical offset, and
   * the safe band lies between the header and the footer.
   */
  private void sendRowParameterIfNeeds() {
    if (_appViewController.isOpening() ||
        _appViewController.getAppType() == 0) {
      return;
    }

    CyLayoutStatus layout = mContext.mLayoutStatus;

    float py = _drumCanvas.getViewPortY() + _viewPortY;
    float safeTop = py + layout.getHeaderHeight();
    float safeBottom = mContext.mDeviceInfo._safeHeight - py - layout.getFooterHeight();
    float h = _scroll.getBaseAreaHeight();
    // Half the base row height is the threshold for both edges of the band.
    float h3 = 0.5f * h;

    int size = _drawBook.size();
    float ity;
    for (int i = 0; i < size; i++) {
      CyMyBookRowCanvas p = _drawBook.get(i);

      if (p.isSendedDisplayAnalytics() || _appViewController.isOpening()) {
        continue;
      }

      // A row below the top edge is reported once at least half a base height fits above the
      // bottom edge. A row above the top edge is reported while less than half is hidden. Example:
      // h 200, a top edge of 150 and a row top of 100 hide 50, which is under 100, so the row is
      // reported.
      ity = p.getViewPortY();
      if (ity > safeTop) {
        if ((safeBottom - ity) >= h3) {
          p.sendDisplayAnalytics();
        }
      } else {
        if ((safeTop - ity) < (h - h3)) {
          p.sendDisplayAnalytics();
        }
      }
    }
  }

  public boolean canDrawTutorial() {
    return
        !_appViewController.isOpening()
            && _appViewController.isActiveSceneCanvas(_drumCanvas) && _children.size() > 0;

  }

  public boolean isReadyForTutorial() {
    // Ready only when drawing is allowed and the controller's mode is 0.
    return this.canDrawTutorial() && _scroll._mode == 0;
  }

  public void onUpdateFrame() {
    // While the dialog is shown, frames keep being requested until every drawn row reports a
    // complete thumbnail, and then the dialog's timer is stopped.
    CyDialog dialog = _drumCanvas.getDialog();
    if (dialog.isShown()) {
      boolean isComplete = true;
      int size = _drawBook.size();
      for (int i = 0; i < size; i++) {
        if (!_drawBook.get(i).isThumbnailComplete()) {
          isComplete = false;
          break;
        }
      }

      if (isComplete) {
        dialog.stopTimer();
      } else {
        _appViewController.setNeedsUpdateFrame();
      }
    }

    // Set whenever any row issues a request this frame. A set flag triggers unload and a redraw at
    // the end.
    boolean updateFlag = false;
    int holdingNumber = getHoldingNumber();
    boolean isStopYScrollForThm = false;

    if (!_appViewController.isOpening()) {
      // The offset is sampled before update() so that movement during this frame can be detected.
      double y = _scroll.getY();
      boolean gestureFlag = false;
      if (_scroll.update()) {
        gestureFlag = true;
        _appViewController.setNeedsDraw();
      }

      if (y != _scroll.getY()) {
        // The band is rebuilt on movement. If its first or last drawn index changed, a centre
        // request is flagged. This reads the draw list, so it must not be empty.
        int defindex = _drawBook.get(0)._uniqueIndex;
        int lastindex = _drawBook.get(_drawBook.size() - 1)._uniqueIndex;
        this.setUpdateBook();
        if (defindex != _drawBook.get(0)._uniqueIndex ||
            lastindex != _drawBook.get(_drawBook.size() - 1)._uniqueIndex) {
          _needsRequestCenter = true;
        }
        sendRowParameterIfNeeds();
      }

      isStopYScrollForThm = _scroll.isStopYScrollForThm();

      // Row centres are updated while a gesture is active or the mode is 0. Pending row requests
      // are issued only once scrolling has stopped and no centre request is waiting.
      if (gestureFlag || _scroll._mode == 0) {

        if (isStopYScrollForThm && !_needsRequestCenter) {
          int size = _scrollBookList.size();
          for (int i = 0; i < size; i++) {
            CyMyBookRowCanvas book = _scrollBookList.get(i);
            book.updateCenter();

            if (book.isRequest()) {
              updateFlag = true;
              book.request(holdingNumber, false);
            }
          }
        } else {
          int size = _scrollBookList.size();
          for (int i = 0; i < size; i++) {
            CyMyBookRowCanvas book = _scrollBookList.get(i);
            book.updateCenter();
          }
        }
      }

    } else {
      // During opening, only updated rows that are already marked for a request are served.
      isStopYScrollForThm = _scroll.isStopYScrollForThm();
      if (isStopYScrollForThm && !_needsRequestCenter) {
        int size = _updateBook.size();
        for (int i = 0; i < size; i++) {
          CyMyBookRowCanvas book = _updateBook.get(i);

          if (book.isRequest()) {
            updateFlag = true;
            book.request(holdingNumber, false);
          }
        }
      }
    }

    int updateSize = _updateBook.size();
    for (int i = 0; i < updateSize; i++) {
      _updateBook.get(i).canUseIsRequest();
    }

    // A centre refresh makes every drawn row request immediately. A plain centre request waits for
    // scrolling to stop, then requests for rows that allow it and marks the others so that the
    // isRequest branch above serves them on a later frame.
    if (_needsRequestCenter || _needsRequestCenterRefresh) {

      if (isStopYScrollForThm || _needsRequestCenterRefresh) {
        updateFlag = true;

        if (_needsRequestCenterRefresh) {
          int size = _drawBook.size();

          for (int i = 0; i < size; i++) {
            CyMyBookRowCanvas book = _drawBook.get(i);
            book.setIsRequest(false);
            book.request(holdingNumber, false);
          }

        } else {
          int size = _drawBook.size();

          for (int i = 0; i < size; i++) {
            CyMyBookRowCanvas book = _drawBook.get(i);

            if (book.canUseIsRequest()) {
              book.setIsRequest(false);
              book.request(holdingNumber, false);
            } else {
              book.setIsRequest(true);
            }
          }
        }
        // The centre flag is cleared only once it has been handled, while the refresh flag is
        // cleared on every pass through this block.
        _needsRequestCenter = false;
      }
      _needsRequestCenterRefresh = false;
    }

    if (updateFlag) {
      this.unload(holdingNumber);
      _appViewController.setNeedsDraw();
    }

    // Product info is fetched ahead for drawn rows once scrolling stops, except in scene 4.
    if (_drumCanvas.getSceneIndex() != 4 && isStopYScrollForThm) {
      int size = _drawBook.size();
      for (int i = 0; i < size; i++) {
        _drawBook.get(i).requestProductInfoAhead();
      }
    }

    // Tag info is requested once per band rebuild, and only when the controller reports it has
    // stopped for tag info.
    if (_needsRequestTagInfo && _scroll.isStopYScrollForTagInfo()) {
      int size = _updateBook.size();
      for (int i = 0; i < size; i++) {
        CyMyBookRowCanvas bookCanvas = _updateBook.get(i);
        _drumCanvas.getInfoRequestForBaseScene().tagInfoForBuyedSeries(bookCanvas.getTag());
      }
      _needsRequestTagInfo = false;
    }
    this.setShouldSideVisible();
    _appViewController.getViewAnimation().sideAnimation();
  }

  public void touch(
      CyTouch touch,
      CyCanvasViewPort viewPort) {
    // Block touches while the active tutorial is pending
    if (_drumCanvas.getSceneIndex() % 5 == 0 &&
        _scroll._mode == 0) {
      // Applies only to scenes whose index is a multiple of 5, and only in controller mode 0. If
      // tutorial 0, 1 or 2 is pending, the touch is dropped.
      CyActiveTutorialFacade facade = CyActiveTutorialFacade.getInstance();

      if (facade.needsTutorial(0) ||
          facade.needsTutorial(2) ||
          facade.needsTutorial(1)) {
        return;
      }
    }

    // The viewport is shifted by the column offset for this call and shifted back at the end, so
    // the caller's viewport ends unchanged.
    viewPort._y += _viewPortY;
    touch.setCanvasViewPort(viewPort);

    if (!_appViewController.isOpening() && !_drumCanvas.getDialog().isShown()) {
      // The controller only handles the touch outside opening and while no dialog is shown, and it
      // is limited to the updated rows.
      _scroll.touch(touch, _updateBook);
    }
    // When the controller reports a row being scrolled, that row gets the touch. The viewport
    // fields are saved first and restored afterwards, because the row's touch handling can change
    // them.
    CyMyBookRowCanvas scrollingBook = _scroll.getScrollBook();
    int size = _scrollBookList.size();

    if (scrollingBook != null) {
      float viewX = viewPort._x;
      float viewY = viewPort._y;

      int viewportX = viewPort._scissorX;
      int viewportY = viewPort._scissorY;
      int viewportW = viewPort._scissorW;
      int viewportH = viewPort._scissorH;

      scrollingBook.touch(touch, viewPort);

      for (int i = 0; i < size; i++) {
        CyMyBookRowCanvas book = _scrollBookList.get(i);
        // Every other scroll-list row stops dragging on touch up and cancels its waiting start
        // view.
        if (!book.equals(scrollingBook)) {
          if (touch._type == CyTouch.CYTOUCH_UP) {
            book.stopDrag();
          }
          book.cancelWaitingStartView();
        }
      }

      viewPort._x = viewX;
      viewPort._y = viewY;
      viewPort._scissorX = viewportX;
      viewPort._scissorY = viewportY;
      viewPort._scissorW = viewportW;
      viewPort._scissorH = viewportH;
      touch.setCanvasViewPort(viewPort);

    } else {
      for (int i = 0; i < size; i++) {
        CyMyBookRowCanvas book = _scrollBookList.get(i);
        if (touch._type == CyTouch.CYTOUCH_UP) {
          book.stopDrag();
        }
        book.cancelWaitingStartView();
      }
    }

    viewPort._y -= _viewPortY;
    touch.setCanvasViewPort(viewPort);
  }

  public void draw(
      CyGraphicSystem gs,
      CyCanvasViewPort viewPort) {

    // The caller's viewport is saved so it can be restored before the controller draws.
    float orgViewX = viewPort._x;
    float orgViewY = viewPort._y;
    int orgViewportX = viewPort._scissorX;
    int orgViewportY = viewPort._scissorY;
    int orgViewportW = viewPort._scissorW;
    int orgViewportH = viewPort._scissorH;

    this.setCanvasViewPort(viewPort);
    gs.setViewPort(viewPort);

    // Values after setCanvasViewPort are saved, and each row's draw is followed by a reset to
    // them, because rows move the viewport.
    float viewX = viewPort._x;
    float viewY = viewPort._y;
    int viewportX = viewPort._scissorX;
    int viewportY = viewPort._scissorY;
    int viewportW = viewPort._scissorW;
    int viewportH = viewPort._scissorH;

    ArrayList<CyMyBookRowCanvas> list = _drawBook;

    int size = list.size();
    for (int i = 0; i < size; i++) {
      CyMyBookRowCanvas panel = list.get(i);
      panel.draw(gs, viewPort);

      viewPort._x = viewX;
      viewPort._y = viewY;
      viewPort._scissorX = viewportX;
      viewPort._scissorY = viewportY;
      viewPort._scissorW = viewportW;
      viewPort._scissorH = viewportH;
    }
    // Rows, labels and grey lines are drawn in three batches, each flushed separately, so labels
    // sit over every row and lines sit over the labels.
    gs.drawBuffer();

    /* Label */
    for (int i = 0; i < size; i++) {
      CyMyBookRowCanvas panel = list.get(i);
      panel.drawLabelText(gs, viewPort);

      viewPort._x = viewX;
      viewPort._y = viewY;

    }
    viewPort._x = viewX;
    gs.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
    for (int i = 0; i < size; i++) {
      CyMyBookRowCanvas tree = _drawBook.get(i);
      // Each line is placed at its row's vertical offset inside the column, using ONE alpha
      // blending.
      viewPort._y = viewY + tree.getViewPortY();

      gs.setViewPort(viewPort);
      gs.addBuffer(mGrayLinePrimitive);
    }
    gs.drawBuffer();

    viewPort._x = orgViewX;
    viewPort._y = orgViewY;
    viewPort._scissorX = orgViewportX;
    viewPort._scissorY = orgViewportY;
    viewPort._scissorW = orgViewportW;
    viewPort._scissorH = orgViewportH;
    gs.setViewPort(viewPort);

    // The controller draws last, over the rows, with the caller's viewport restored.
    _scroll.draw(gs, viewPort);
  }

  public void event(int id, Object event) {

    switch (id) {

      // Forwarded only to the updated rows.
      case CyUIConfig.CyEventCheckWhenAlways:
        int updateSize = _updateBook.size();
        for (int i = 0; i < updateSize; i++) {
          _updateBook.get(i).event(id, event);
        }
        break;

      case CyUIConfig.CyEventBeforeCreateOtherViewPartsForBase:
        // Drawn rows request thumbnails and the total is trimmed before each row handles the
        // event. The refresh flag then makes the next frame request again.
        int holdingCount = getHoldingNumber();
        int size = _drawBook.size();
        for (int i = 0; i < size; i++) {
          _drawBook.get(i).request(holdingCount, false);
        }
        this.unload(holdingCount);

        for (int i = 0; i < size; i++) {
          _drawBook.get(i).onEvent(id, event);
        }

        _needsRequestCenterRefresh = true;
        break;

      case CyUIConfig.CyEventFinishPartsView:
        _needsRequestCenterRefresh = true;
        _appViewController.setNeedsDraw();
        break;

      default:
        super.event(id, event);
    }
  }

  /**
   * Returns true for every id except opening end, which returns false.
   */
  public boolean onEvent(int id, Object event) {
    boolean flag = true;

    switch (id) {
      case CyUIConfig.CyEventEndWebView:
        _scroll.touchesCancelled();
        break;

      case CyUIConfig.CyEventOpeningEnd:
        // Every row fades in fully. Analytics are sent except on the bookshelf scene value, and
        // the grey line returns to 249 and full alpha (-1 is 255 unsigned).
        int size = _children.size();
        for (int i = 0; i < size; i++) {
          CyMyBookRowCanvas panel = (CyMyBookRowCanvas) _children.get(i);
          panel.fadeAnimation(1);
        }
        _appViewInteractor.setStatusID(null);
        if (!_drumCanvas.getSceneIndexValue().isMyBookshelf()) {
          sendRowParameterIfNeeds();
        }
        mGrayLinePrimitive.setRGB((byte) -7);
        mGrayLinePrimitive.setAlpha((byte) -1);
        flag = false;
        break;

      case CyUIConfig.CyEventContentMenuClose:
        // The next stopped frame re-requests the drawn rows.
        _needsRequestCenter = true;
        break;

      case CyUIConfig.CyEventTouchesCancelled:
        _scroll.touchesCancelled();
        break;

      case CyUIConfig.CyEventMenuStartAction:
        _scroll.touchesCancelled();
        break;

      case CyUIConfig.CyEventMenuClose:
        _needsRequestCenter = true;
        break;

      default:
        break;
    }

    return flag;
  }

  public boolean checkPositionForType(int posType, float px, float py) {

    // Only a CyDrumCanvas whose tutorial facade accepts the point is checked. The check goes to
    // the first updated row whose top plus label height lies below the drum header, or to the last
    // updated row if none does. Otherwise the result is false.
    if (_drumCanvas instanceof CyDrumCanvas) {
      CyDrumCanvas drumCanvas = (CyDrumCanvas) _drumCanvas;

      if (CyActiveTutorialFacade.getInstance().processOn(drumCanvas, px, py)) {
        int size = _updateBook.size();

        if (size > 0) {
          CyMyBookRowCanvas topRow = null;
          for (int i = 0; i < size; i++) {
            topRow = _updateBook.get(i);

            if (topRow.getViewPortY() + _scroll._labelHeight > _drumCanvas.getHeaderHeight()) {
              break;
            }
            topRow = null;
          }
          if (topRow == null) {
            topRow = _updateBook.get(size - 1);
          }

          return topRow.checkPositionForType(posType, px, py);
        }
      }
    }
    return false;
  }

  public void refreshScreen() {
    // After the superclass refresh, each drawn row enables its list if needed and confirms its
    // position, and then side visibility is updated.
    super.refreshScreen();

    int size = _drawBook.size();
    for (int i = 0; i < size; i++) {
      CyMyBookRowCanvas panel = _drawBook.get(i);
      panel.setEnableListIfNeeds();
      panel.confirmPosition();
    }
    this.setShouldSideVisible();
  }

  /**
   * y is minus the height of every row before index, minus (1-rate) of that row's height. Example:
   * rows 200 high, index 2 and rate 0.25 give -400-150 = -550. A negative index resets the offset
   * to 0.
   */
  private void loadPosition(int index, float rate) {
    double y = 0;
    if (index >= 0) {
      int size2 = _children.size();
      for (int i = 0; i < size2; i++) {
        if (i == index) {
          CyMyBookRowCanvas panel = (CyMyBookRowCanvas) _children.get(i);
          y = y - (panel.getLineHeight() * (1 - rate));
          break;
        } else {
          CyMyBookRowCanvas panel = (CyMyBookRowCanvas) _children.get(i);
          y = y - panel.getLineHeight();
        }
      }
      _scroll.setYWhenRefresh(y);
    } else {
      _scroll.setYWhenRefresh(0);
    }
  }

  public void onRefreshScreen() {
    // The position is captured before refreshData, because the refresh can change row heights. The
    // same row is then placed at the same fraction of its height.
    CyIndexWithFloat position = saveThmPosition();

    refreshData();
    loadPosition(position._index, position._floatNumber);

    _needsRequestCenter = true;
    _needsRequestCenterRefresh = true;
    this.setUpdateBook();
    sendRowParameterIfNeeds();
  }

  /**
   * Returns the row one past the last row that starts above the top, with rate
   * (offset+height)/height. Example: an offset of -550 and rows 200 high reach 50 after three
   * rows, so the index is 3 and the rate is 250/200 = 1.25. loadPosition(3, 1.25) returns -550.
   */
  private CyIndexWithFloat saveThmPosition() {
    int idx = -1;
    float rate = 1;
    int size2 = _children.size();

    double baseY = _scroll.getY();

    if (size2 > 0) {
      // First row whose accumulated offset reaches the top
      for (idx = 0; idx < size2; idx++) {
        if (baseY >= 0) {
          break;
        }
        CyMyBookRowCanvas panel = (CyMyBookRowCanvas) _children.get(idx);
        baseY += panel.getLineHeight();
      }
      // If the rows run out before reaching the top, the last row is chosen with rate 1. An empty
      // column gives index -1, which loadPosition maps to offset 0.
      if (idx >= size2) {
        idx = -1;
      }
      if (idx == -1) {
        idx = size2 % 1;
        if (idx == 0) {
          idx = size2 - 1;
        } else {
          idx = size2 - idx;
        }

        if (idx < 0) {
          idx = 0;
        } else if (idx >= size2) {
          idx = size2 - 1;
        }
      } else {
        CyMyBookRowCanvas panel = (CyMyBookRowCanvas) _children.get(idx);
        double ph = panel.getLineHeight();
        rate = (float) ((baseY + ph) / ph);
      }
    }
    CyIndexWithFloat returnNode = new CyIndexWithFloat();
    returnNode._index = idx;
    returnNode._floatNumber = rate;

    return returnNode;
  }

  /**
   * Needs a non-empty update list. The live count is re-read after every successful unload,
   * because rows change the shared active list.
   */
  private void unload(int holdingNum) {
    int numList = _drumStatus.getAllActiveList().size();
    int sizeB = _updateBook.size();
    int size = _children.size();

    CyMyBookRowCanvas panelTop = _updateBook.get(0);
    CyMyBookRowCanvas panelBottom = _updateBook.get(sizeB - 1);
    // top and bottom mark whether the visible band touches the first or last row. Edge rows of the
    // band are only trimmed when they have neighbours outside.
    boolean top = panelTop._uniqueIndex == 0;
    boolean bottom = panelBottom._uniqueIndex == size - 1;
    boolean done = false;

    if (numList > holdingNum) {
      // Rows outside the updated range, farthest ones first
      ArrayList<CyMyBookRowCanvas> sice = new ArrayList<CyMyBookRowCanvas>();

      // Rows outside the band are gathered alternately above and below, moving outward, each
      // inserted at the front. Example: band 5 to 7 of 10 rows gives [0, 1, 2, 9, 3, 8, 4],
      // farthest first.
      int indexM = panelTop._uniqueIndex - 1;
      int indexP = panelBottom._uniqueIndex + 1;
      boolean insid = true;

      do {
        if (insid) {
          if (indexM >= 0) {
            sice.add(0, (CyMyBookRowCanvas) _children.get(indexM));
          }
          indexM--;
        } else {
          if (indexP < size) {
            sice.add(0, (CyMyBookRowCanvas) _children.get(indexP));
          }
          indexP++;
        }
        insid = !insid;

        if (indexM < 0 && indexP >= size) {
          break;
        }
      } while (true);

      int siceSize = sice.size();
      for (int i = 0; i < siceSize; i++) {
        // Rows outside the band lose thumbnails that are not shown before any shown thumbnails are
        // touched. Each call is passed the remaining excess.
        if (sice.get(i).unloadNotShown(numList - holdingNum)) {
          numList = _drumStatus.getAllActiveList().size();
          if (numList <= holdingNum) {
            break;
          }
        }
      }

      if (numList > holdingNum) {
        for (int i = 0; i < siceSize; i++) {
          if (sice.get(i).unloadShown(numList - holdingNum)) {
            numList = _drumStatus.getAllActiveList().size();
            if (numList <= holdingNum) {
              break;
            }
          }
        }
      }

      int drawSize = _drawBook.size();

      // Next come the band's edge rows, then all drawn rows from the front and from the back,
      // still only with thumbnails that are not shown.
      if (numList > holdingNum && !top && panelTop.unloadNotShown(numList - holdingNum)) {
        numList = _drumStatus.getAllActiveList().size();
      }

      if (numList > holdingNum && !bottom && panelBottom.unloadNotShown(numList - holdingNum)) {
        numList = _drumStatus.getAllActiveList().size();
      }

      if (numList > holdingNum) {
        for (int i = 0; i < drawSize; i++) {
          if (_drawBook.get(i).unloadNotShown(numList - holdingNum)) {
            numList = _drumStatus.getAllActiveList().size();
            if (numList <= holdingNum) {
              break;
            }
          }
        }
      }

      if (numList > holdingNum) {
        for (int i = drawSize - 1; i >= 0; i--) {
          if (_drawBook.get(i).unloadNotShown(numList - holdingNum)) {
            numList = _drumStatus.getAllActiveList().size();
            if (numList <= holdingNum) {
              break;
            }
          }
        }
      }

      if (numList > holdingNum) {
        // Shown thumbnails of the band are trimmed at whichever edge is not at the end of the
        // list. Then the drawn rows give up one thumbnail each, from last to first, repeating
        // until under the limit or until a full pass frees nothing.
        if (!top && !bottom) {
          unloadSide(holdingNum, numList, false);
        } else if (!bottom) {
          panelBottom.unloadShown(numList - holdingNum);
        } else if (!top) {
          panelTop.unloadShown(numList - holdingNum);
        }

        int last = drawSize - 1;
        int index = last;
        boolean unloaded = false;
        while (numList > holdingNum) {
          if (_drawBook.get(index).unloadShown(1)) {
            unloaded = true;
          }
          numList = _drumStatus.getAllActiveList().size();

          if (--index < 0) {
            if (!unloaded) {
              break;
            }
            unloaded = false;
            index = last;
          }
        }
        done = true;
      }
    }

    // After any shown thumbnail was unloaded, every row's pending request is cancelled and
    // cleared.
    if (done) {
      for (int i = 0; i < size; i++) {
        CyMyBookRowCanvas panel = (CyMyBookRowCanvas) _children.get(i);
        panel.cancelRequest();
        panel.setIsRequest(false);
      }
    }

  }

  /**
   * Splits the excess between the top and bottom band rows, each step taking from the larger
   * count, with ties going to the bottom. Example: counts 5 and 3 with an excess of 4 end at 2 and
   * 2, unloading 3 at the top and 1 at the bottom.
   */
  private void unloadSide(int holdingNum, int numList, boolean fail) {
    int sizeB = _updateBook.size();
    CyMyBookRowCanvas panelTop = _updateBook.get(0);
    CyMyBookRowCanvas panelBottom = _updateBook.get(sizeB - 1);

    int lowCount = panelTop.insideLoadCount();
    int highCount = panelBottom.insideLoadCount();

    if (lowCount <= 0 && highCount <= 0) {
      return;
    }

    int lowN = lowCount;
    int highN = highCount;

    int maxlow = 0;
    int maxhigh = 0;
    // With fail false, both floors stay 0, so either count may drop to zero.
    if (fail) {
      maxlow = panelTop.insideLoadCount();
      maxhigh = panelBottom.insideLoadCount();
    }

    for (int i = numList - holdingNum; i > 0; i--) {
      if (lowN > maxlow || highN > maxhigh) {
        if (lowN > highN && lowN > maxlow) {
          lowN--;
        } else {
          highN--;
        }
      } else {
        break;
      }
    }

    if (lowN < lowCount) {
      panelTop.unloadShown(lowCount - lowN);
    }
    if (highN < highCount) {
      panelBottom.unloadShown(highCount - highN);
    }
  }

  private void setShouldSideVisible() {
    // During opening the side is always visible. Otherwise the controller decides.
    if (!_appViewController.isOpening()) {
      boolean should = _scroll.isShouldSideVisible();
      _appViewController.getViewAnimation().setShouldSideVisible(should);
    } else {
      _appViewController.getViewAnimation().setShouldSideVisible(true);
    }
  }

  /**
   * False while any drawn row is in select view.
   */
  public boolean shouldChangeContent() {
    int size = _drawBook.size();
    for (int i = 0; i < size; i++) {
      CyMyBookRowCanvas book = _drawBook.get(i);
      if (book.isSelectView()) {
        return false;
      }
    }
    return true;
  }

  public ArrayList<CyThumbnail> getContentStatusList(byte type) {
    ArrayList<CyThumbnail> newList = new ArrayList<CyThumbnail>();
    ArrayList<CyThumbnail> list = _drumStatus.getAllActiveList();
    int size = list.size();
    for (int i = 0; i < size; i++) {
      // Only type 11 can yield entries: active thumbnails whose content has book type 0. Any other
      // type returns an empty list.
      if (type == 11
          && list.get(i).getContent().getBookType() == 0) {
        newList.add(list.get(i));
      }
    }
    return newList;
  }

  /**
   * Builds a new list each call, so callers may change it freely.
   */
  public ArrayList<CyContent> getRequestRightUpList(byte type) {
    ArrayList<CyContent> newList = new ArrayList<CyContent>();
    ArrayList<CyThumbnail> list = _drumStatus.getAllActiveList();
    int size = list.size();
    for (int i = 0; i < size; i++) {
      CyContent content = list.get(i).getContent();
      if (content.getRightUpType() == type) {
        newList.add(content);
      }
    }
    return newList;
  }

  public ArrayList<CyContent> getActiveList() {
    ArrayList<CyContent> newList = new ArrayList<CyContent>();
    ArrayList<CyThumbnail> list = _drumStatus.getAllActiveList();
    int size = list.size();
    for (int i = 0; i < size; i++) {
      newList.add(list.get(i).getContent());
    }
    return newList;

  }

  public ArrayList<CyContent> getAllContentsWithoutNewBook() {
    return _appViewInteractor.getPartsForApp().getContents(_drumCanvas);
  }

  /**
   * Only in scene 4, where row tags are cast to CyTagEx. Returns true as soon as a drawn row's
   * latest content has not had its info requested.
   */
  public boolean needsLatestInfoRequestFromDrawTag() {
    if (_drumCanvas.getSceneIndex() == 4) {
      int size = _drawBook.size();
      for (int i = 0; i < size; i++) {
        CyTagEx tagEx = (CyTagEx) _drawBook.get(i).getTag();

        if (tagEx != null) {
          CyContent content = tagEx.getLatestContent();

          if (content != null && !content.isInfoRequest()) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Changes both caller lists: latest contents of drawn rows that are not yet loaded move from the
   * request list to the thumbnail list. This only happens in scene 4 with custom list type 0.
   */
  public void setActiveLatest(
      ArrayList<CyContent> requestList,
      ArrayList<CyContent> thmList) {
    if (_drumCanvas.getSceneIndex() == 4
        && _drumCanvas.getCustomListType() == 0) {
      int size = _drawBook.size();

      for (int i = 0; i < size; i++) {
        CyTagEx tagEx = (CyTagEx) _drawBook.get(i).getTag();
        if (tagEx != null) {
          CyContent content = tagEx.getLatestContent();
          if (content != null) {

            if (!content.isLoadedInfo() && requestList.contains(content)) {
              requestList.remove(content);
              thmList.add(content);
            }
          }
        }
      }
    }
  }

  public void changeRightUpIcon() {
    ArrayList<CySceneLineProtocol> list = _drumStatus.getActiveRowList();
    int size = list.size();

    for (int i = 0; i < size; i++) {
      list.get(i).changeRightUpIcon();
    }
  }

  public void changeThmIcon() {
    ArrayList<CySceneLineProtocol> list = _drumStatus.getActiveRowList();
    int size = list.size();

    for (int i = 0; i < size; i++) {
      list.get(i).changeThmIcon();
    }
  }

  /**
   * Visible rows use unloadAll and all other rows use unloadAllForAllClear, then the status object
   * clears its own state.
   */
  public void unloadAll() {
    int size = _children.size();

    for (int i = 0; i < size; i++) {
      CyMyBookRowCanvas panel = (CyMyBookRowCanvas) _children.get(i);

      if (_updateBook.contains(panel)) {
        panel.unloadAll();
      } else {
        panel.unloadAllForAllClear();
      }
    }
    _drumStatus.unloadAll();
  }

  /**
   * A lower thumbnail limit applies while the parts view is displayed.
   */
  private int getHoldingNumber() {
    if (_appViewController.getPartsForApp().isDisplayPartsView()) {
      return 40;
    } else {
      return 100;
    }
  }

  public void fadeAnimation(float amount) {
    _drumStatus.setFadeRate(amount);

    int size = _drawBook.size();
    for (int i = 0; i < size; i++) {
      CyMyBookRowCanvas book = _drawBook.get(i);
      book.fadeAnimation(amount);
    }

    // Example: an amount of 0.5 gives grey 124 and alpha 127. An amount of 1 gives 249 and 255,
    // stored as -7 and -1.
    float fa = 249 * amount;
    mGrayLinePrimitive.setRGB((byte) fa);
    mGrayLinePrimitive.setAlpha((byte) (255 * amount));
    _scroll.fadeAnimation(amount);
  }

  public boolean isBlankColumn() {
    return _children.size() == 0;
  }

  public void savePosition() {
    CyIndexWithFloat p = saveThmPosition();
    // Maps rate r to 2r-2, so the constructor's (n+2)/2 restores it. Example: rate 1 is saved as
    // 0.
    float n = p._floatNumber * 2 + -2;

    _appViewInteractor._sceneIndexState.savePosition(_drumCanvas.getSceneIndex(), p._index, n);
  }

  public void checkWhenItemMenuUpdateEnd() {
  }

  public void setBeforeContentsForHolder(
      CyMetadataHolder metadataHolder) {
  }

  public void setNeedsRefreshSideIcon() {
  }

  public void onFinal() {
    // The null check makes a second call do nothing. After this call the column must not be
    // updated, drawn or touched again.
    if (_updateBook != null) {
      _updateBook.clear();
      _updateBook = null;

      _drumStatus.release();
      _drumStatus = null;

      _scroll.onFinal();
      _scroll = null;
      _drawBook.clear();
      _scrollBookList.clear();
    }
  }
}
