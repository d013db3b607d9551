/*
 * Builds and runs one looping vertical column of tag rows (CyDrumRowCanvas), one row per tag,
 * padded first with extra full tag sets and then with copy rows until the loop holds at least
 * eight entries. A five-slot window around the centre row, kept in _bookIndex and _updateBook,
 * drives most of the work. The constructor lays the children out around the selected tag. Each
 * frame, onUpdateFrameForDrumRowCanvases lets _scroll move the rows, re-picks the centre through
 * updateRowPosition and setCenter, and spends a thumbnail budget from getHoldingNumber on the
 * centre, side and outer rows before unload trims the active count back under it.
 * createBasedOnMyselfWithReset hands the shared _drumStatus, _scroll and row lists to a new node,
 * which reuses rows whose tag IDs survive, while touch, draw and events are forwarded to rows with
 * the canvas viewport restored after each one.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Drum;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContentsHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyDialog;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneLineProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumColumnScroll;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneColumnProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialFacade;
import com.ixvano.dmagazine.cyclone.application.ui.CyBaseNode;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.cyclone.core.specification.CyCustomHomeHashedTagIdSpecification;

import java.util.ArrayList;
import java.util.List;

/**
 * The children list is the loop itself: child i carries unique index i, and loop arithmetic wraps
 * indices modulo _allCount. Rows marked as copies only fill out the loop, and setCenter swaps them
 * for their originals when they enter the five-row window.
 */
public class CyDrumColumnNode extends CyBaseNode implements CySceneColumnProtocol
{
  /**
   * Smallest total row count, copies included; copy rows are appended until _allCount reaches it,
   * so five real rows become ten.
   */
  private static final int CYDRUMCOL_CREATE_MINIMUM = 5 + 3;

  /**
   * Size of the centre window and also the fewest real (non-copy) rows built; slot 2 is the
   * centre, slots 1 and 3 the sides, slots 0 and 4 the outer rows.
   */
  private static final int CYDRUMCOL_BOOK_UPDATE = 5;

  private static final int CYDRUMCOL_NOTCOPY_MINIMUM = CYDRUMCOL_CREATE_MINIMUM - 3;

  /**
   * Loop indices of the five window rows, from centre minus two to centre plus two; only setCenter
   * rewrites them.
   */
  private final int[] _bookIndex = new int[CYDRUMCOL_BOOK_UPDATE];

  private final CyApplicationViewController _appViewController;

  private final CyApplicationViewInteractor _appViewInteractor;

  private final CyDrumCanvas _drumCanvas;

  /**
   * Tags of this column in display order; the constructors build one row per entry and
   * isEqualsTagList compares against it.
   */
  private final List<CyTag> _tagList;

  /**
   * Rows to draw and fade; this class never adds to it itself, but hands it to _scroll.setPosition
   * on every layout and then walks it in draw and fadeAnimation.
   */
  private final List<CyDrumRowCanvas> _drawLabel;

  /**
   * One list per full tag set of real rows, in creation order, with no copies;
   * createBasedOnMyselfWithReset passes it to the next node so rows can be reused.
   */
  private final List<List<CyDrumRowCanvas>> _rowListArray;

  /**
   * Count of real rows, fixed once padding with tag sets ends; since it is at least five, each
   * copy row sits exactly this many places from its original in the loop.
   */
  private final int _countNotCopy;

  /**
   * Shared status whose active list is the count that unload keeps under the budget; it is null
   * once handed on or released.
   */
  private CySceneStatus _drumStatus;

  private CyDrumColumnScroll _scroll;

  /**
   * The five window rows in slot order with copies already swapped out, so every entry is a real
   * row; null after onFinal.
   */
  private List<CyDrumRowCanvas> _updateBook;

  /**
   * Row in window slot 2, set by setCenter and asked for thumbnails first in every load pass.
   */
  private CyDrumRowCanvas _updateCenterBook;

  /**
   * Row whose scroll position savePosition stores; it follows the centre whenever the centre is
   * confirmed or selected.
   */
  private CyDrumRowCanvas _selectTagBook;

  /**
   * One-shot flag: when true and the scroll is in mode 0, the next frame requests centre and side
   * thumbnails again; onUpdateFrameForDrumRowCanvases clears it at once.
   */
  private boolean _orientation;

  /**
   * True on a phone in landscape; the outer rows are then not loaded, and unload takes a different
   * order.
   */
  private boolean _singleDrum;

  /**
   * Total rows in the loop, copies included, and the modulus of all loop index arithmetic.
   */
  private int _allCount;

  /**
   * Loop index of the row one place above the window, passed to _scroll.setPosition as the layout
   * start.
   */
  private int _topIndex;

  /**
   * Centre index remembered between frames; onRefreshScreen re-centres on it after a screen
   * change.
   */
  private int _orientationCenter;

  /**
   * Re-reads the device form and lets the scroll and status adapt; it sets _singleDrum, which the
   * loads at the end of the constructor read.
   */
  private void refreshData()
  {
    CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
    _singleDrum = deviceInfo._isPhone && deviceInfo._landscape;
    _scroll.onRefreshScreen();
    _drumStatus.onRefreshScreen(mContext, _scroll);
  }

  /**
   * Builds a fresh column with a new status and scroll, no rows to reuse and no previous centre.
   */
  public CyDrumColumnNode(CyNodeContext context, CyApplicationViewController appViewController, CyApplicationViewInteractor appViewInteractor, CyDrumCanvas drumCanvas, CyMetadataHolder metadataHolder)
  {
    this(
        context,
        appViewController,
        appViewInteractor,
        drumCanvas,
        metadataHolder,
        new CySceneStatus(
          context,
          appViewInteractor,
          drumCanvas.getSceneIndexValue()
        ),
        new CyDrumColumnScroll(
          appViewController,
          context,
          drumCanvas
        ),
        null,
        null
    );
  }

  /**
   * Shared constructor: the last four arguments are null for a fresh column and carry the old
   * node's status, scroll, centre row and row lists when called from createBasedOnMyselfWithReset.
   */
  private CyDrumColumnNode(CyNodeContext context, CyApplicationViewController appViewController, CyApplicationViewInteractor appViewInteractor, CyDrumCanvas drumCanvas, CyMetadataHolder metadataHolder, CySceneStatus drumStatus, CyDrumColumnScroll scroll, CyDrumRowCanvas centerBookBeforeCreation, List<List<CyDrumRowCanvas>> rowListBeforeCreation)
  {
    super(context);

    _appViewController = appViewController;
    _appViewInteractor = appViewInteractor;
    _drumCanvas = drumCanvas;
    _drumStatus = drumStatus;
    _scroll = scroll;

    List<CyTag> tagList = metadataHolder.getTagList();
    _tagList = tagList;
    ArrayList<ArrayList<CyContent>> metadataListList = metadataHolder.getContentsList();

    // Reuse mode: rows of the old node are matched by tag ID instead of every row being built
    // anew.
    boolean isCreateFromRowCanvasList = rowListBeforeCreation != null;
    int sortStartIndex = -1;
    _updateBook = new ArrayList<CyDrumRowCanvas>();
    _drawLabel = new ArrayList<CyDrumRowCanvas>();
    _rowListArray = new ArrayList<List<CyDrumRowCanvas>>();
    _orientation = false;
    refreshData();

    int bookCount = 0;
    final int tagCount = _tagList.size();
    // With load type 4 the code takes one contents list per tag from metadataListList by tag
    // index; otherwise it takes only the first three lists, for the rows around the start row.
    boolean setMetadataList = metadataHolder.getContentLoadType() == 4;

    final List<CyDrumRowCanvas> rowList = new ArrayList<CyDrumRowCanvas>();
    if (isCreateFromRowCanvasList)
    {
      // Returns the rowList position of the reused old centre, or -1; it raises _allCount by one
      // per row built, so the fresh build below is skipped once any row exists.
      sortStartIndex = createDrumRowCanvasFromOldRowList(rowListBeforeCreation, rowList, setMetadataList, metadataHolder, centerBookBeforeCreation, metadataListList);
    }

    // Fresh build: one real row per tag, and the row whose tag ID matches the holder's selected ID
    // becomes the start row.
    if (_allCount == 0)
    {
      final String selectedID = metadataHolder.getSelectedID();
      List<CyDrumRowCanvas> canvasList = new ArrayList<CyDrumRowCanvas>();
      _rowListArray.add(canvasList);
      for (int i = 0; i < tagCount; ++i)
      {
        final CyTag tag = tagList.get(i);
        final String tagID = tag.getID();
        if (selectedID != null && selectedID.equals(tagID))
        {
          sortStartIndex = bookCount;
        }
        CyDrumRowCanvas canvas = new CyDrumRowCanvas(
            mContext,
            appViewController,
            appViewInteractor,
            drumCanvas,
            _drumStatus,
            _scroll,
            tag,
            false
        );
        if (setMetadataList)
        {
          canvas.setContents(metadataListList.get(i));
        }
        rowList.add(canvas);
        canvasList.add(canvas);
        ++bookCount;
      }
      _allCount = bookCount;
    }
    else
    {
      tagList = _tagList;
    }

    // An unmatched selection (-1) or an out-of-range index falls back to the first row.
    if (sortStartIndex < 0 || sortStartIndex >= rowList.size())
    {
      sortStartIndex = 0;
    }
    if (!setMetadataList && !isCreateFromRowCanvasList)
    {
      final int tempSize = bookCount;
      // sidePlus limits j so no row is filled twice: with three or more rows j runs -1, 0, 1
      // (before, at and after the start row); with two rows -1, 0; with one row only -1, which
      // wraps to row 0.
      final int sidePlus = tempSize < CYDRUMCOL_BOOK_UPDATE - 2 ? tempSize - 1 : 2;
      for (int j = -1; j < sidePlus; ++j)
      {
        CyDrumRowCanvas rowCanvas = rowList.get(calculateLoopIndex(sortStartIndex + j));
        rowCanvas.setContents(metadataListList.get(j + 1));
      }
      final int rowListSize = rowList.size();
      for (int iRow = 0; iRow < rowListSize; iRow++)
      {
        // Called on every row, including the ones just filled.
        rowList.get(iRow).requestContentsIfNeeds();
      }
    }

    // Pads the loop with further full tag sets of real rows until at least five exist; for
    // example, 2 tags give 2, 4, then 6 rows, so three sets. Each new row takes its contents from
    // the per-tag list or from a same-tag row already built.
    for (; _allCount < CYDRUMCOL_BOOK_UPDATE; )
    {
      List<CyDrumRowCanvas> canvasListForAllCount = new ArrayList<CyDrumRowCanvas>();
      _rowListArray.add(canvasListForAllCount);
      final List<CyDrumRowCanvas> canvasList = new ArrayList<CyDrumRowCanvas>();
      for (int i = 0; i < tagCount; ++i)
      {
        final CyTag tag = tagList.get(i);
        CyDrumRowCanvas canvas = new CyDrumRowCanvas(
            mContext,
            appViewController,
            appViewInteractor,
            drumCanvas,
            _drumStatus,
            _scroll,
            tag,
            false
        );
        canvasList.add(canvas);
        if (setMetadataList)
        {
          canvas.setContents(metadataListList.get(i));
        }
        else
        {
          this.prepareContentsOfCreatedRowCanvas(canvas, rowList, i);
        }
      }
      rowList.addAll(canvasList);
      canvasListForAllCount.addAll(canvasList);

      canvasList.clear();
      _allCount += tagCount;
    }
    // Rows built so far are all real; anything appended after this is a copy.
    _countNotCopy = _allCount;

    // Appends copies of the real rows until eight rows exist; since _countNotCopy is at least
    // five, one round is enough, so 5, 6 or 7 real rows become 10, 12 or 14 in total.
    for (; _allCount < CYDRUMCOL_CREATE_MINIMUM; )
    {
      for (int i = 0; i < _countNotCopy; ++i)
      {
        CyDrumRowCanvas origin = rowList.get(i);
        rowList.add(
            new CyDrumRowCanvas(
                mContext,
                appViewController,
                appViewInteractor,
                drumCanvas,
                _drumStatus,
                _scroll,
                origin.getTag(),
                true
            )
        );
      }
      _allCount += _countNotCopy;
    }

    // The top starts one row above the window, which setCenter below places two rows either side
    // of _allCount / 2; with 10 rows the window covers 3 to 7 and the top is 2.
    _topIndex = calculateLoopIndex((_allCount / 2) - 3);
    // Adds the children so that the start row lands at position _allCount / 2.
    addChildSorting(rowList, sortStartIndex);
    int childCount = _children.size();
    // Unique index equals child position; setCenter and updateRowPosition rely on this.
    for (int i = 0; i < childCount; ++i)
    {
      ((CyDrumRowCanvas) _children.get(i)).setUniqueIndex(i);
    }
    // Zeroing ensures the first setCenter sees a change: _allCount / 2 is at least 4, so slot 0
    // becomes at least 2 and _updateBook gets filled.
    for (int i = 0; i < CYDRUMCOL_BOOK_UPDATE; ++i)
    {
      _bookIndex[i] = 0;
    }

    setCenter(_allCount / 2);
    _scroll.setPosition(_children, _drawLabel, _topIndex);
    _orientationCenter = _bookIndex[2];

    if (!isCreateFromRowCanvasList)
    {
      if (centerBookBeforeCreation != null)
      {
        _drumCanvas.getSceneAnalytics().resetScene(_bookIndex[2], _countNotCopy);
      }
    }

    // Marks the start row as selected and as the row whose position is saved.
    _updateCenterBook.setSelectedID();
    _selectTagBook = _updateCenterBook;
    _orientation = true;
    for (int i = 0; i < childCount; ++i)
    {
      ((CyDrumRowCanvas) _children.get(i)).endOpening();
    }
    _selectTagBook = _updateCenterBook;

    // On a fresh build with a selected tag, the centre row restores its saved position.
    if (metadataHolder.getSelectedTag() != null && !isCreateFromRowCanvasList)
    {
      _updateCenterBook.loadPosition();
    }

    // rowList only held references during construction; the children list now holds the rows.
    rowList.clear();

    // Initial load order: centre first, then sides, then outer rows unless single-drum, then
    // unload cuts back to the budget.
    final int holdingNumber = this.getHoldingNumber();
    _updateCenterBook.request(holdingNumber, false, true);
    this.sideBookLoad(holdingNumber);
    if (!_singleDrum)
    {
      this.hideBookLoad(holdingNumber);
    }
    this.unload(holdingNumber);
  }

  /**
   * Hands this node's status, scroll, centre row and row lists to a new node, and nulls its own
   * status and scroll so a later onFinal here does not release what the new node now uses. The
   * children list is emptied first and this node is queued for release.
   */
  public CyDrumColumnNode createBasedOnMyselfWithReset(CyDrumCanvas drumCanvas, CyMetadataHolder metadataHolder)
  {
    _children.clear();
    final CyDrumRowCanvas centerBook = _updateCenterBook;
    final CySceneStatus oldDrumStatus = _drumStatus;
    _drumStatus = null;
    CyDrumColumnScroll oldScroll = _scroll;
    _scroll = null;

    this.refreshActive();
    mContext.mReleaseBookingQueue.setNode(this);

    return new CyDrumColumnNode(mContext, this._appViewController, this._appViewInteractor, drumCanvas, metadataHolder, oldDrumStatus, oldScroll, centerBook, _rowListArray);
  }

  /**
   * Linear search for the first old row with the same tag ID, or null for a null or empty list;
   * tagId must be non-null, which the caller checks.
   */
  private static final CyDrumRowCanvas findSameTagIdDrumRowCanvas(String tagId, List<CyDrumRowCanvas> oldDrumRowCanvasList)
  {
    if (CyCollections.isNullOrEmpty(oldDrumRowCanvasList))
    {
      return null;
    }

    CyDrumRowCanvas result = null;
    for (CyDrumRowCanvas oldOne : oldDrumRowCanvasList)
    {
      final String oldTagId = oldOne.getTag().getIDNotNull();
      if (tagId.equals(oldTagId))
      {
        result = oldOne;
        break;
      }
    }

    return result;
  }

  /**
   * Used when the old centre's tag is gone: walks the flat old list backwards from just before the
   * old centre, wrapping around, and returns the new-list position of the first old row that was
   * reused. With six old rows and centre 2 it checks 1, 0, 5, 4, 3; it returns -1 when none was
   * reused.
   */
  private static int findRowCanvasFromAll(List<CyDrumRowCanvas> flatOldDrumRowCanvasList, int centerUniqueIndex, List<CyDrumRowCanvas> all)
  {
    final int flatOldSize = flatOldDrumRowCanvasList.size();
    final int allSize = all.size();

    for (int i = 1; i < flatOldSize; i++)
    {
      final int oldIndex = (centerUniqueIndex - i + flatOldSize) % flatOldSize;
      CyDrumRowCanvas f = flatOldDrumRowCanvasList.get(oldIndex);

      for (int j = 0; j < allSize; j++)
      {
        CyDrumRowCanvas a = all.get(j);
        if (a.equals(f))
        {
          return j;
        }
      }
    }
    return -1;
  }

  /**
   * Deactivates every old row still in the lists, queues it for release, then empties the lists;
   * reused rows were removed earlier, so only unmatched rows are released.
   */
  private static void cleanupDrumRowCanvasLists(List<List<CyDrumRowCanvas>> oldDrumRowCanvasListList, CyReleaseBookingQueue releaseBookingQueue)
  {
    if (CyCollections.isNullOrEmpty(oldDrumRowCanvasListList))
    {
      return;
    }
    for (List<CyDrumRowCanvas> drumRowCanvasList : oldDrumRowCanvasListList)
    {
      if (CyCollections.isNullOrEmpty(drumRowCanvasList))
      {
        continue;
      }
      for (CyDrumRowCanvas it : drumRowCanvasList)
      {
        it.refreshActive();
        releaseBookingQueue.setNode(it);
      }
      drumRowCanvasList.clear();
    }
    oldDrumRowCanvasListList.clear();
  }

  /**
   * Rebuilds full tag sets from the old node's rows, one old set per new set, reusing the row with
   * the same tag ID and creating the rest, until five real rows exist. Returns the rowList
   * position of the old centre if it was reused, else that of the nearest earlier reused old row,
   * else -1.
   */
  private int createDrumRowCanvasFromOldRowList(List<List<CyDrumRowCanvas>> oldDrumRowCanvasListList, List<CyDrumRowCanvas> rowList, boolean setMetadataList, CyMetadataHolder metadataHolder, CyDrumRowCanvas centerBookBeforeCreation, ArrayList<ArrayList<CyContent>> metadataListList)
  {
    int result = -1;
    CyDrumRowCanvas copyCenterBookBeforeCreation = centerBookBeforeCreation;

    final int drumRowCanvasListCount = oldDrumRowCanvasListList.size();
    int bookCount = 0;

    List<CyDrumRowCanvas> flatOldDrumRowCanvasList = new ArrayList<CyDrumRowCanvas>();
    int copyUniqueIndexInFlatOldDrumRowCanvasList = -1;
    // Flattens the old lists, recording the centre's flat position and which list holds it.
    if (centerBookBeforeCreation != null)
    {
      int beforeCenterListIndex = -1;
      for (int oldIndex = 0; oldIndex < drumRowCanvasListCount; oldIndex++)
      {
        List<CyDrumRowCanvas> old = oldDrumRowCanvasListList.get(oldIndex);
        final int drumRowCanvasCount = old.size();
        for (int i = 0; i < drumRowCanvasCount; i++)
        {
          CyDrumRowCanvas it = old.get(i);
          flatOldDrumRowCanvasList.add(it);
          if (copyUniqueIndexInFlatOldDrumRowCanvasList < 0 && it.equals(centerBookBeforeCreation))
          {
            copyUniqueIndexInFlatOldDrumRowCanvasList = flatOldDrumRowCanvasList.size() - 1;
            beforeCenterListIndex = oldIndex;
          }
        }
      }

      List<List<CyDrumRowCanvas>> modifiable = null;
      // Rotates the old lists so the one holding the centre is matched first; with lists A, B, C
      // and the centre in C, the order becomes C, A, B.
      if (beforeCenterListIndex > 0)
      {
        modifiable = new ArrayList<List<CyDrumRowCanvas>>();
        for (int i = 0; i < drumRowCanvasListCount; i++)
        {
          final int index = (beforeCenterListIndex + i + drumRowCanvasListCount) % drumRowCanvasListCount;

          modifiable.add(oldDrumRowCanvasListList.get(index));
        }
      }
      else
      {
        modifiable = oldDrumRowCanvasListList;
      }
      oldDrumRowCanvasListList = modifiable;
    }

    final int tagCount = _tagList.size();
    // Stops once five real rows exist, so later old lists are not matched and their rows go to
    // release.
    for (int oldListIndex = 0; oldListIndex < drumRowCanvasListCount && _allCount < CYDRUMCOL_BOOK_UPDATE; ++oldListIndex)
    {
      final List<CyDrumRowCanvas> fromCanvasList = oldDrumRowCanvasListList.get(oldListIndex);
      final List<CyDrumRowCanvas> canvasList = new ArrayList<CyDrumRowCanvas>();
      _rowListArray.add(canvasList);
      for (int tagIndex = 0; tagIndex < tagCount; ++tagIndex)
      {
        final CyTag tag = _tagList.get(tagIndex);
        final String tagID = tag.getID();
        CyDrumRowCanvas targetOld = null;

        if (tagID != null)
        {
          targetOld = findSameTagIdDrumRowCanvas(tagID, fromCanvasList);
          if (targetOld != null)
          {
            // Only the first match of the old centre sets the result.
            if (targetOld.equals(copyCenterBookBeforeCreation))
            {
              copyCenterBookBeforeCreation = null;
              result = bookCount;
            }

            // Removing it stops a second match and keeps it out of the release in
            // cleanupDrumRowCanvasLists.
            fromCanvasList.remove(targetOld);
          }
        }

        if (targetOld != null)
        {
          if (setMetadataList)
          {
            ArrayList<CyContent> newContentList = metadataListList.get(tagIndex);
            // Contents are replaced only when they differ, so an unchanged row keeps its state.
            if (!targetOld.equalsContents(newContentList))
            {
              targetOld.setContents(newContentList);
            }
          }
          else if (CyCustomHomeHashedTagIdSpecification.isSatisfied(tagID))
          {
            // For hashed custom tags the holder may hold fresh contents under the tag ID; reused
            // rows of other tags keep what they have.
            if (metadataHolder.containsRequestHash(tagID))
            {
              ArrayList<CyContent> newMetadata = metadataHolder.getContentsList(tagID);
              if (!targetOld.equalsContents(newMetadata))
              {
                targetOld.setContents(newMetadata);
              }
            }
          }
          // Reused rows get fade rate 1 and a screen refresh before joining the new loop.
          targetOld.fadeAnimation(1.0f);
          targetOld.onRefreshScreen();
          rowList.add(targetOld);
          canvasList.add(targetOld);
        }
        else
        {
          final CyDrumRowCanvas canvas = new CyDrumRowCanvas(
              mContext,
              _appViewController,
              _appViewInteractor,
              _drumCanvas,
              _drumStatus,
              _scroll,
              tag,
              false
          );
          rowList.add(canvas);
          canvasList.add(canvas);
          // A new hashed-tag row without stored contents makes no request here; every other new
          // row without a per-tag list asks for its contents.
          if (setMetadataList)
          {
            canvas.setContents(metadataListList.get(tagIndex));
          }
          else if (CyCustomHomeHashedTagIdSpecification.isSatisfied(tagID))
          {
            if (metadataHolder.containsRequestHash(tagID))
            {
              canvas.setContents(metadataHolder.getContentsList(tagID));
            }
          }
          else
          {
            canvas.requestContentsIfNeeds();
          }
        }

        ++_allCount;
        ++bookCount;
      }
    }

    // The old centre's tag is gone, so the method falls back to the nearest earlier old row that
    // was reused.
    if (copyUniqueIndexInFlatOldDrumRowCanvasList >= 0 && result < 0)
    {
      final int indexInAll = findRowCanvasFromAll(flatOldDrumRowCanvasList, copyUniqueIndexInFlatOldDrumRowCanvasList, rowList);
      if (indexInAll >= 0)
      {
        result = indexInAll;
      }
    }

    cleanupDrumRowCanvasLists(oldDrumRowCanvasListList, mContext.mReleaseBookingQueue);
    return result;
  }

  /**
   * Fills a padding row from an existing row with the same tag ID: first the row at the same
   * position in the first set, then a scan of all rows. Initial contents are preferred over
   * sharing the contents holder; with neither, the row requests its own.
   */
  private void prepareContentsOfCreatedRowCanvas(CyDrumRowCanvas rowCanvas, List<CyDrumRowCanvas> all, int allIndex)
  {
    CyDrumRowCanvas same = null;
    final int allCount = all.size();
    if (allIndex < allCount)
    {
      CyDrumRowCanvas at = all.get(allIndex);
      if (rowCanvas.getTag().getIDNotNull().equals(at.getTag().getIDNotNull()))
      {
        same = at;
      }
    }
    if (same == null)
    {
      for (int i = 0; i < allCount; i++)
      {
        CyDrumRowCanvas at = all.get(i);
        if (rowCanvas.getTag().getIDNotNull().equals(at.getTag().getIDNotNull()))
        {
          same = at;
          break;
        }
      }
    }

    if (same != null)
    {
      ArrayList<CyContent> contentsForInit = same.getContentsForInit();
      if (contentsForInit != null)
      {
        rowCanvas.setContents(contentsForInit);
        return;
      }

      CyContentsHolder holder = same.getContentsHolder();
      if (holder != null)
      {
        rowCanvas.setContentsHolder(holder);
        return;
      }
    }

    rowCanvas.requestContentsIfNeeds();
  }

  /**
   * Adds rowList to the children starting at center and alternating one row before and one row
   * after, with before-rows inserted at the front and after-rows appended, until both sides meet.
   * Loop order is kept and center ends at position _allCount / 2; with 10 rows and start c the
   * children run c+5, c-4 … c-1, c, c+1 … c+4.
   */
  private void addChildSorting(List<CyDrumRowCanvas> rowList, int center)
  {
    addChild(rowList.get(calculateLoopIndex(center)));
    int prev = calculateLoopIndex(center - 1);
    int next = calculateLoopIndex(center + 1);
    boolean favorPrev = true;

    for (; ; )
    {
      CyDrumRowCanvas it;
      if (favorPrev)
      {
        it = rowList.get(prev);
        insertChild(it, 0);
      }
      else
      {
        it = rowList.get(next);
        addChild(it);
      }
      // Every row except the centre is asked for contents here.
      it.requestContentsIfNeeds();

      // The two sides meet at the row opposite the centre, which is added only once.
      if (prev == next)
      {
        break;
      }
      if (favorPrev)
      {
        --prev;
        prev = calculateLoopIndex(prev);
      }
      else
      {
        ++next;
        next = calculateLoopIndex(next);
      }
      favorPrev = !favorPrev;
    }
  }

  /**
   * Puts new contents into real rows in place, skipping copies. With load type 4 each row finds
   * its tag in tagList by ID and takes the list at the same index, and a size mismatch aborts the
   * whole refresh. Otherwise only hashed custom tags with stored contents are refreshed.
   * _orientation makes the next frame re-request thumbnails.
   */
  @Override
  public void refreshRowCanvas(List<CyTag> tagList, ArrayList<ArrayList<CyContent>> contentsList)
  {
    final CyMetadataHolder metadataHolder = _drumCanvas.getMetadataHolder();
    final int tagListSize = tagList.size();
    boolean alreadyRefreshed = metadataHolder.getContentLoadType() == 4;
    if (alreadyRefreshed)
    {
      if (tagListSize != contentsList.size())
      {
        return;
      }
      refreshActive();
      _orientation = true;
      int childCount = _children.size();
      for (int i = 0; i < childCount; ++i)
      {
        CyDrumRowCanvas old = (CyDrumRowCanvas) _children.get(i);
        if (old._isCopy)
        {
          continue;
        }
        final CyTag target = old.getTag();
        for (int tagIndex = 0; tagIndex < tagListSize; ++tagIndex)
        {
          if (target.getIDNotNull().equals(tagList.get(tagIndex).getID()))
          {
            refreshTargetRowCanvas(old, contentsList.get(tagIndex));
            break;
          }
        }
      }
    }
    else
    {
      refreshActive();
      _orientation = true;
      int childCount = _children.size();
      for (int i = 0; i < childCount; ++i)
      {
        CyDrumRowCanvas old = (CyDrumRowCanvas) _children.get(i);
        if (old._isCopy)
        {
          continue;
        }
        final CyTag target = old.getTag();
        final String targetID = target.getIDNotNull();
        if (CyCustomHomeHashedTagIdSpecification.isSatisfied(targetID))
        {
          if (metadataHolder.containsRequestHash(targetID))
          {
            refreshTargetRowCanvas(old, metadataHolder.getContentsList(targetID));
          }
        }
      }
    }
  }

  /**
   * Skips unchanged contents, and puts back the alpha the row had before setContents.
   */
  private void refreshTargetRowCanvas(CyDrumRowCanvas old, ArrayList<CyContent> newList)
  {
    if (old.equalsContents(newList))
    {
      return;
    }

    final byte beforeAlpha = old.getAlpha();
    old.setContents(newList);
    old.setAlpha(beforeAlpha);
  }

  @Override
  public void refreshActive()
  {
    int childCount = _children.size();
    for (int i = 0; i < childCount; ++i)
    {
      CyDrumRowCanvas child = (CyDrumRowCanvas) _children.get(i);
      child.refreshActive();
    }
  }

  @Override
  public void setBeforeContentsForHolder(CyMetadataHolder metadataHolder)
  {
    int childCount = _children.size();
    for (int i = 0; i < childCount; ++i)
    {
      CyDrumRowCanvas child = (CyDrumRowCanvas) _children.get(i);
      child.setBeforeContentsForHolder(metadataHolder);
    }
  }

  @Override
  public void updateFrame()
  {
    super.updateFrame();
    _drumStatus.onUpdateFrame();
  }

  /**
   * Per-frame step: the loading dialog closes once window thumbnails are complete, then rows are
   * moved and loaded, and the centre is asked for product info ahead while the scene index is not
   * 4 and the scroll has a positive size rate or is in mode 0. Side visibility and the side
   * animation come last.
   */
  @Override
  public void onUpdateFrame()
  {
    stopDialogOnCompletedLoadThumbnail();
    this.onUpdateFrameForDrumRowCanvases();
    if (_drumCanvas.getSceneIndex() != 4)
    {
      if (_scroll.calculateMaxSizeRate() > 0 || _scroll.mMode == 0)
      {
        _updateCenterBook.requestProductInfoAhead();
      }
    }
    setShouldSideVisible();
    _appViewController.getViewAnimation().sideAnimation();
  }

  /**
   * While the dialog shows, its timer stops once slots 1 to 3 report complete thumbnails, or only
   * the centre in single-drum mode; until then another frame is requested so the check repeats.
   */
  private void stopDialogOnCompletedLoadThumbnail()
  {
    final CyDialog dialog = _drumCanvas.getDialog();
    if (!dialog.isShown())
    {
      return;
    }
    boolean singleLoadComplete = !_singleDrum;
    if (singleLoadComplete)
    {
      for (int i = 1; i < CYDRUMCOL_BOOK_UPDATE - 1; i++)
      {
        if (!_updateBook.get(i).isThumbnailComplete())
        {
          singleLoadComplete = false;
          break;
        }
      }
    }
    else
    {
      singleLoadComplete = _updateCenterBook.isThumbnailComplete();
    }
    if (singleLoadComplete)
    {
      dialog.stopTimer();
    }
    else
    {
      _appViewController.setNeedsUpdateFrame();
    }
  }

  /**
   * Decides which loads to issue this frame: needRequestEdge asks for centre thumbnails, and
   * needSideBookRequest asks for sides and, unless single-drum, outer rows. Any load also runs
   * unload. During opening only pending request flags are read. When _scroll.update returns true,
   * rows are laid out again and each window row reports through updateCenter, where 1 marks centre
   * or side rows for request and 2 forces an unload.
   */
  private void onUpdateFrameForDrumRowCanvases()
  {
    boolean needRequestEdge = _scroll.mMode == 0 && _orientation;
    boolean needSideBookRequest = needRequestEdge;
    boolean doUnload = false;
    // Consumes the one-shot flag so it forces loads for a single frame only.
    _orientation = false;

    if (_appViewController.isOpening())
    {
      // During opening only the request flags of the centre and sides can trigger loads.
      if (_updateBook.get(2).isRequest())
      {
        needRequestEdge = true;
      }
      if (_updateBook.get(3).isRequest() || _updateBook.get(1).isRequest())
      {
        needSideBookRequest = true;
      }
    }
    else
    {
      if (_scroll.update(_updateCenterBook))
      {
        updateRowPosition();
        if (_scroll.calculateMaxSizeRate() > 0)
        {
          byte updateCenterResult = 0;
          int bookCount = _updateBook.size();
          for (int i = 0; i < bookCount; i++)
          {
            CyDrumRowCanvas it = _updateBook.get(i);
            byte updateCenterResult2 = it.updateCenter();
            if (updateCenterResult2 == 2)
            {
              doUnload = true;
            }
            if (_updateCenterBook.equals(it))
            {
              updateCenterResult = updateCenterResult2;

              if (updateCenterResult2 == 1)
              {
                it.setIsRequest(true);
                if (it.isRequest())
                {
                  needRequestEdge = true;
                }
                doUnload = true;
              }
            }
            else
            {
              if (updateCenterResult2 == 1)
              {
                if (_updateBook.get(3).equals(it) || _updateBook.get(1).equals(it))
                {
                  it.setIsRequest(true);
                  if (it.isRequest())
                  {
                    needSideBookRequest = true;
                  }
                  doUnload = true;
                }
              }
            }
          }

          // The centre becomes selected in scroll mode 0, or in mode 2 once it is at least 99%
          // tall and _needsMinAreaFix is not set.
          if (_scroll.mMode == 0 ||
              (_scroll.mMode == 2 && _updateCenterBook._heightRate >= 0.99f && !_scroll._needsMinAreaFix))
          {
            _updateCenterBook.setSelectedID();
            _selectTagBook = _updateCenterBook;
          }
          // When the scroll reports a request, the centre loads unless its updateCenter returned
          // 2, and the sides always load; in mode 0 the centre is also confirmed to analytics.
          if (_scroll.isRequest())
          {
            needRequestEdge = updateCenterResult != 2;
            if (_scroll.mMode == 0)
            {
              confirmCenter();
            }
            needSideBookRequest = true;
          }
        }
      }
      else if (_scroll.mMode == 0)
      {
        int upList = _updateBook.size();

        for (int i = 0; i < upList; ++i)
        {
          CyDrumRowCanvas it = _updateBook.get(i);
          byte updateCenterResult2 = it.updateCenter();

          if (updateCenterResult2 == 2)
          {
            doUnload = true;
          }
          else
          {
            if (updateCenterResult2 == 1)
            {
              if (_updateCenterBook.equals(it))
              {
                it.setIsRequest(true);
                doUnload = true;
              }
              else if (_updateBook.get(3).equals(it) || _updateBook.get(1).equals(it))
              {
                it.setIsRequest(true);
                doUnload = true;
              }
            }
          }
        }
        if (_updateCenterBook.isRequest())
        {
          needRequestEdge = true;
          doUnload = true;
        }
        if (_updateBook.get(3).isRequest() || _updateBook.get(1).isRequest())
        {
          needSideBookRequest = true;
          doUnload = true;
        }
      }
    }

    // All loads share one budget; unload runs after any request so the active count is trimmed
    // back to it.
    final int holdingNumber = this.getHoldingNumber();
    if (needRequestEdge || needSideBookRequest)
    {
      if (needRequestEdge)
      {
        _updateCenterBook.request(holdingNumber, false, true);
      }
      if (needSideBookRequest)
      {
        this.sideBookLoad(holdingNumber);
        if (!_singleDrum)
        {
          this.hideBookLoad(holdingNumber);
        }
      }
      _appViewController.setNeedsDraw();
      doUnload = true;
    }
    if (doUnload)
    {
      this.unload(holdingNumber);
    }
  }

  /**
   * Moves _topIndex by the scroll's move index, lays the rows out again and picks the new centre.
   * The first choice is the first child at least 80% tall. Otherwise, when the current centre's
   * placement order is outside 2 to 4 or _needsMinAreaFix is set, the first child with placement
   * order 3 is taken. Without a candidate the centre stays.
   */
  private void updateRowPosition()
  {
    _appViewController.setNeedsDraw();
    int moveIndex = _scroll.getMoveIndex();
    if (moveIndex != 0)
    {
      // The accurate wrap is used because moveIndex may carry the index below -_allCount.
      _topIndex = calculateLoopIndexAccurately(_topIndex + moveIndex);
    }
    _scroll.setPosition(_children, _drawLabel, _topIndex);

    int childCount = _children.size();
    CyDrumRowCanvas placeSide = null;
    for (int i = 0; i < childCount; ++i)
    {
      CyDrumRowCanvas it = (CyDrumRowCanvas) _children.get(i);
      if (it._heightRate >= 0.8f)
      {
        placeSide = it;
        break;
      }
    }
    if (placeSide == null)
    {
      final byte placementOrder = _updateCenterBook.getPlacementOrder();
      if (placementOrder < 2 || placementOrder > 4 || _scroll._needsMinAreaFix)
      {
        for (int i = 0; i < childCount; ++i)
        {
          CyDrumRowCanvas it = (CyDrumRowCanvas) _children.get(i);
          if (it.getPlacementOrder() == 3)
          {
            placeSide = it;
            break;
          }
        }
      }
    }

    if (placeSide != null)
    {
      if (placeSide._uniqueIndex != _updateCenterBook._uniqueIndex)
      {
        setCenter(placeSide._uniqueIndex);
      }
      // In mode 1 the remembered centre is left unchanged unless _needsMinAreaFix is set.
      if (_scroll.mMode != 1 || _scroll._needsMinAreaFix)
      {
        _orientationCenter = _bookIndex[2];
      }
    }
  }

  /**
   * While the tutorial could show (scene index a multiple of 5, centre loaded, scroll mode 0) and
   * tutorial 0, 1 or 2 is pending, touches are dropped. Otherwise the scroll takes the touch
   * unless opening or a dialog is shown, and the row the scroll reports as scrolling gets it too.
   */
  @Override
  public void touch(CyTouch touch, CyCanvasViewPort canvasViewPort)
  {
    if (_updateCenterBook != null)
    { /* ignore while tutorial active */
      if (_drumCanvas.getSceneIndex() % 5 == 0)
      {
        if (_updateCenterBook.getLoadCount() > 0)
        {
          if (_scroll.mMode == 0)
          {
            final CyActiveTutorialFacade tutorial = CyActiveTutorialFacade.getInstance();
            if (tutorial.needsTutorial(0) ||
                tutorial.needsTutorial(2) ||
                tutorial.needsTutorial(1))
            {
              return;
            }
          }
        }
      }
    }

    if (!_appViewController.isOpening() && !_drumCanvas.getDialog().isShown())
    {
      _scroll.touch(touch, _updateCenterBook, _updateBook);
    }
    CyDrumRowCanvas scrollBook = _scroll.getScrollBook();
    if (scrollBook != null)
    {
      // The row's touch moves the shared viewport, so its position and scissor are saved and
      // restored before the touch gets it back.
      final float beforeX = canvasViewPort._x;
      final float beforeY = canvasViewPort._y;
      final int beforeScissorX = canvasViewPort._scissorX;
      final int beforeScissorY = canvasViewPort._scissorY;
      final int beforeScissorW = canvasViewPort._scissorW;
      final int beforeScissorH = canvasViewPort._scissorH;
      scrollBook.touch(touch, canvasViewPort);

      final int childCount = _children.size();
      for (int i = 0; i < childCount; i++)
      {
        CyDrumRowCanvas child = (CyDrumRowCanvas) _children.get(i);
        // Other rows stop dragging on touch up and drop any waiting start view.
        if (!child.equals(scrollBook))
        {
          if (touch._type == CyTouch.CYTOUCH_UP)
          {
            child.stopDrag();
          }
          child.cancelWaitingStartView();
        }
      }

      canvasViewPort._x = beforeX;
      canvasViewPort._y = beforeY;
      canvasViewPort._scissorX = beforeScissorX;
      canvasViewPort._scissorY = beforeScissorY;
      canvasViewPort._scissorW = beforeScissorW;
      canvasViewPort._scissorH = beforeScissorH;
      touch.setCanvasViewPort(canvasViewPort);
    }
    else
    {
      // With no scrolling row, every child gets the same cleanup.
      final int childCount = _children.size();
      for (int i = 0; i < childCount; i++)
      {
        CyDrumRowCanvas child = (CyDrumRowCanvas) _children.get(i);
        if (touch._type == CyTouch.CYTOUCH_UP)
        {
          child.stopDrag();
        }
        child.cancelWaitingStartView();
      }
    }
  }

  /**
   * Two passes over the label list: first the rows, with the viewport restored after each, then
   * drawBuffer, then the label text, so all text is drawn after all rows. The text pass restores
   * only the position, and the final setViewPort pushes the restored viewport to the graphics
   * system.
   */
  @Override
  public void draw(CyGraphicSystem graphicSystem, CyCanvasViewPort canvasViewPort)
  {
    final float beforeX = canvasViewPort._x;
    final float beforeY = canvasViewPort._y;
    final int beforeScissorX = canvasViewPort._scissorX;
    final int beforeScissorY = canvasViewPort._scissorY;
    final int beforeScissorW = canvasViewPort._scissorW;
    final int beforeScissorH = canvasViewPort._scissorH;

    List<CyDrumRowCanvas> labelList = _drawLabel;
    final int labelListSize = labelList.size();
    for (int drawLabelIndex = 0; drawLabelIndex < labelListSize; drawLabelIndex++)
    {
      labelList.get(drawLabelIndex).draw(graphicSystem, canvasViewPort);

      canvasViewPort._x = beforeX;
      canvasViewPort._y = beforeY;
      canvasViewPort._scissorX = beforeScissorX;
      canvasViewPort._scissorY = beforeScissorY;
      canvasViewPort._scissorW = beforeScissorW;
      canvasViewPort._scissorH = beforeScissorH;
    }

    graphicSystem.drawBuffer();

    for (int drawTextLabelIndex = 0; drawTextLabelIndex < labelListSize; drawTextLabelIndex++)
    {
      labelList.get(drawTextLabelIndex).drawLabelText(graphicSystem, canvasViewPort);
      canvasViewPort._x = beforeX;
      canvasViewPort._y = beforeY;
    }

    graphicSystem.setViewPort(canvasViewPort);
  }

  /**
   * Reports the centre slot's loop index and tag to scene analytics, then marks the centre as
   * selected and as the row whose position is saved.
   */
  private void confirmCenter()
  {
    _drumCanvas.getSceneAnalytics().sendDisplay(_bookIndex[2], _updateCenterBook.getTag(), true);
    _updateCenterBook.setSelectedID();
    _selectTagBook = _updateCenterBook;
  }

  /**
   * Three events are handled here and return without reaching super.event; every other reason goes
   * to the base.
   */
  @Override
  public void event(int reason, Object option)
  {
    switch (reason)
    {
      case CyUIConfig.CyEventBeforeCreateOtherViewPartsForBase:
      {
        // Reloads the window under the budget, which depends on whether the parts view is
        // displayed, then forwards onEvent to the window rows.
        int needLoad = getHoldingNumber();
        _updateCenterBook.request(needLoad, false, true);
        sideBookLoad(needLoad);
        if (!_singleDrum)
        {
          hideBookLoad(needLoad);
        }
        unload(needLoad);
        {
          int sz = _updateBook.size();
          for (int i = 0; i < sz; i++)
          {
            _updateBook.get(i).onEvent(reason, option);
          }
        }
        _orientation = true;
        return;
      }
      // Passed straight on to the five window rows only.
      case CyUIConfig.CyEventCheckWhenAlways:
      {
        int sz = _updateBook.size();
        for (int i = 0; i < sz; i++)
        {
          _updateBook.get(i).event(reason, option);
        }
        return;
      }
      case CyUIConfig.CyEventFinishPartsView:
      {
        // Forces loads on the next frame and asks for a redraw.
        _orientation = true;
        _appViewController.setNeedsDraw();
        return;
      }
    }
    super.event(reason, option);
  }

  @Override
  public boolean onEvent(int reason, Object option)
  {
    switch (reason)
    {
      case CyUIConfig.CyEventEndWebView:
      case CyUIConfig.CyEventTouchesCancelled:
      case CyUIConfig.CyEventMenuStartAction:
      {
        // All three events cancel the scroll's ongoing touch; the method then returns true.
        _scroll.touchesCancelled();
        break;
      }
      case CyUIConfig.CyEventOpeningEnd:
      {
        // Opening end: every row is made fully visible, the centre is confirmed and its tag is
        // sent to the interactor; this is the only case that returns false.
        final int childCount = _children.size();
        for (int i = 0; i < childCount; i++)
        {
          CyDrumRowCanvas rowCanvas = (CyDrumRowCanvas) _children.get(i);
          rowCanvas.fadeAnimation(1.0f);
        }
        confirmCenter();
        _appViewInteractor.setStatusID(_updateCenterBook.getTag());
        return false;
      }
      case CyUIConfig.CyEventMenuClose:
      case CyUIConfig.CyEventContentMenuClose:
      {
        _orientation = true;
        return true;
      }
      default:
      {
        return true;
      }
    }
    return true;
  }

  /**
   * True once opening has ended, a centre exists, the scene index is a multiple of 5 and the
   * centre has loaded items; isReadyForTutorial and the touch gate add scroll mode 0.
   */
  @Override
  public boolean canDrawTutorial()
  {
    return !this._appViewController.isOpening()
        && _updateCenterBook != null
        && _drumCanvas.getSceneIndex() % 5 == 0
        && _updateCenterBook.getLoadCount() > 0;
  }

  @Override
  public boolean isReadyForTutorial()
  {
    return this.canDrawTutorial() && _scroll.mMode == 0;
  }

  @Override
  public boolean checkPositionForType(int type, float x, float y)
  {
    CyDrumCanvas c = this._drumCanvas;
    if (c instanceof CyDrumCanvas)
    {
      final CyActiveTutorialFacade tutorial = CyActiveTutorialFacade.getInstance();
      // The centre row decides only while the tutorial processes this point; otherwise the answer
      // is false.
      if (tutorial.processOn(c, x, y))
      {
        return _updateCenterBook != null && _updateCenterBook.checkPositionForType(type, x, y);
      }
    }
    return false;
  }

  @Override
  public void refreshScreen()
  {
    super.refreshScreen();
    setShouldSideVisible();
  }

  /**
   * After a screen change the loop is laid out again around the remembered centre, with the top
   * row three above it, and the centre is confirmed again; _orientation makes the next frame
   * reload.
   */
  @Override
  public void onRefreshScreen()
  {
    refreshData();
    _topIndex = calculateLoopIndex(_orientationCenter - 3);
    setCenter(_orientationCenter);
    confirmCenter();
    _scroll.setPosition(_children, _drawLabel, _topIndex);
    _orientation = true;
  }

  /**
   * Wraps any index not below -_allCount; with 10 rows, -1 becomes 9 and 12 becomes 2.
   */
  private int calculateLoopIndex(int index)
  {
    return (index + _allCount) % _allCount;
  }

  /**
   * Wraps any int index: with 10 rows, -23 gains 3 * 10 to give 7, and 23 gives 53 % 10 = 3.
   */
  private int calculateLoopIndexAccurately(int index)
  {
    return (index + (Math.abs(index / _allCount) + 1) * _allCount) % _allCount;
  }

  /**
   * Points the five window slots at index-2 … index+2 and rebuilds _updateBook only if a slot
   * changed. A copy row in the window trades places and unique indices with its original, found
   * _countNotCopy places further on, so the window holds only real rows. With 10 rows and five
   * real ones, a copy at 7 trades with its original at 2.
   */
  private void setCenter(int index)
  {
    int base = index - 2;
    boolean updateFlag = false;
    for (int i = 0; i < CYDRUMCOL_BOOK_UPDATE; ++i)
    {
      int calc = calculateLoopIndex(base + i);
      if (calc != _bookIndex[i])
      {
        _bookIndex[i] = calc;
        updateFlag = true;
      }
    }

    if (updateFlag)
    {
      _updateBook.clear();
      boolean isChange = false;

      for (int i = 0; i < CYDRUMCOL_BOOK_UPDATE; ++i)
      {
        int index3 = _bookIndex[i];
        CyDrumRowCanvas updateData = (CyDrumRowCanvas) _children.get(index3);
        if (!updateData._isCopy)
        {
          _updateBook.add(updateData);
        }
        else
        {
          int targetIndex = updateData._uniqueIndex;
          int target = calculateLoopIndex(targetIndex + _countNotCopy);
          CyDrumRowCanvas child = (CyDrumRowCanvas) _children.get(target);
          updateData.setUniqueIndex(target);
          child.setUniqueIndex(targetIndex);

          removeChild(updateData);
          removeChild(child);
          // Inserts at the lower index first so the second position is still correct after both
          // removals.
          if (target > targetIndex)
          {
            insertChild(child, targetIndex);
            insertChild(updateData, target);
          }
          else
          {
            insertChild(updateData, target);
            insertChild(child, targetIndex);
          }
          _updateBook.add(child);
          isChange = true;
        }
      }
      // Positions changed, so the layout is redone.
      if (isChange)
      {
        _scroll.setPosition(_children, _drawLabel, _topIndex);
      }
      _updateCenterBook = _updateBook.get(2);
    }
  }

  /**
   * Loads the outer window rows (slots 0 and 4) from what is left of the budget after the centre,
   * the sides and the current outer loads, after dropping thumbnails not connected to what is
   * shown. r is slot 0 when _scroll.isDown(), else slot 4, and it is filled first. Nothing loads
   * unless both rows have contents.
   */
  private void hideBookLoad(int number)
  {
    CyDrumRowCanvas rProduct;
    CyDrumRowCanvas lProduct;
    if (_scroll.isDown())
    {
      rProduct = _updateBook.get(0);
      lProduct = _updateBook.get(4);
    }
    else
    {
      rProduct = _updateBook.get(4);
      lProduct = _updateBook.get(0);
    }

    rProduct.unloadNotConnectShown();
    lProduct.unloadNotConnectShown();

    if (!rProduct.isSetContents() || !lProduct.isSetContents())
    {
      return;
    }

    final int rNum = rProduct.insideLoadCount(false);
    final int lNum = lProduct.insideLoadCount(false);
    CyDrumRowCanvas rSProduct = this._updateBook.get(1);
    CyDrumRowCanvas lSProduct = this._updateBook.get(3);

    final int cL = this._updateCenterBook.insideCount(true);
    // The centre counts with its inside count plus any extra getLoadCountForSideLoad reports above
    // it, never below zero.
    int cLoad = this._updateCenterBook.getLoadCountForSideLoad() - cL;
    if (cLoad < 0)
    {
      cLoad = 0;
    }

    // Example: budget 100 with outer loads 10 and 10, centre 30 plus 5, and sides 20 and 20 leaves
    // a surplus of 5.
    final int surplus = number - (rNum + lNum + cL + cLoad +
      rSProduct.insideCount(false) +
      lSProduct.insideCount(false));
    if (surplus <= 0)
    {
      return;
    }
    // Remaining room in r and l; loadNum[2] keeps l's untrimmed room so l can take what r leaves
    // unused.
    final int[] loadNum =
        {
          rProduct.insideCount(false) - rNum,
          lProduct.insideCount(false) - lNum,
          0
        };
    loadNum[2] = loadNum[1];
    // Example: surplus 10 with r needing 8 and l needing 6 trims to 5 and 5; if r's loaded count
    // then rises by 5, result is 5 and l asks for min(6, 5) = 5, but if it rises by only 3, l can
    // take all 6.
    while (loadNum[0] + loadNum[1] > surplus && (loadNum[0] > 0 || loadNum[1] > 0))
    {
      if (loadNum[0] > loadNum[1])
      {
        --loadNum[0];
      }
      else
      {
        --loadNum[1];
      }
    }
    rProduct.request(loadNum[0], true, false);
    final int minusR = rNum - rProduct.insideLoadCount(false);
    final int result = surplus + minusR;
    if (result > 0)
    {
      if (loadNum[2] > 0)
      {
        lProduct.request(Math.min(loadNum[2], result), true, false);
      }
    }
    rProduct.resetXWithLeftThumbnail();
    lProduct.resetXWithLeftThumbnail();
  }

  /**
   * Loads the side rows (slots 1 and 3) around the centre; r is slot 1 when the scroll is down,
   * else slot 3. If both sides plus the centre fit the budget, each side requests the full number.
   * Otherwise the sides share number minus the centre's count, taking one from the larger at a
   * time and from l on ties, so budget 40, centre 20 and sides 15 and 12 end at 10 and 10.
   */
  private void sideBookLoad(int number)
  {
    CyDrumRowCanvas rLoadBook;
    CyDrumRowCanvas lLoadBook;

    if (_scroll.isDown())
    {
      rLoadBook = this._updateBook.get(1);
      lLoadBook = this._updateBook.get(3);
    }
    else
    {
      rLoadBook = this._updateBook.get(3);
      lLoadBook = this._updateBook.get(1);
    }

    int rLoadNum = rLoadBook.insideCount(false);
    int lLoadNum = lLoadBook.insideCount(false);
    final int cL = this._updateCenterBook.insideCount(true);

    if (rLoadNum + lLoadNum + cL <= number)
    {
      rLoadBook.request(number, false, false);
      lLoadBook.request(number, false, false);
    }
    else
    {
      final int n = number - cL;
      // Neither count drops below zero, even when the centre alone exceeds the budget.
      while (rLoadNum + lLoadNum > n && (rLoadNum > 0 || lLoadNum > 0))
      {
        if (rLoadNum > lLoadNum)
        {
          --rLoadNum;
        }
        else
        {
          --lLoadNum;
        }
      }
      rLoadBook.request(rLoadNum, false, false);
      lLoadBook.request(lLoadNum, false, false);
    }
  }

  /**
   * Brings the active thumbnail count in the shared status back under the budget, farthest rows
   * first. Rows outside the window lose not-shown thumbnails, then shown ones; only then does the
   * window give up, ending with the centre's shown thumbnails, after which all pending requests
   * are cancelled. Outside single-drum mode the outer rows are then evened out.
   */
  private void unload(int number)
  {
    CyDrumRowCanvas rProduct;
    CyDrumRowCanvas lProduct;

    rProduct = _updateBook.get(0);
    lProduct = _updateBook.get(4);

    boolean wasUnload = false;
    int activeCount = _drumStatus.getAllActiveList().size();

    if (activeCount > number)
    {
      int arraySize = 0;
      int nextN = calculateLoopIndex(_bookIndex[0] - 1);
      int prevN = calculateLoopIndex(_bookIndex[CYDRUMCOL_BOOK_UPDATE - 1] + 1);
      boolean bfirst = false;
      List<CyDrumRowCanvas> unloadList = new ArrayList<CyDrumRowCanvas>();
      // Walks outward from both window edges until the walks meet, putting each loaded row at the
      // front; with 10 rows and window 3 to 7 it visits 8, 2, 9, 1, 0 and the list becomes 0, 1,
      // 9, 2, 8.
      for (; ; )
      {
        CyDrumRowCanvas rowCanvas;

        if (bfirst)
        {
          rowCanvas = (CyDrumRowCanvas) _children.get(nextN);
        }
        else
        {
          rowCanvas = (CyDrumRowCanvas) _children.get(prevN);
        }

        if (rowCanvas.getLoadCount() > 0)
        {
          unloadList.add(0, rowCanvas);
        }

        if (nextN == prevN)
        {
          break;
        }

        if (bfirst)
        {
          --nextN;
          nextN = this.calculateLoopIndex(nextN);
        }
        else
        {
          ++prevN;
          prevN = this.calculateLoopIndex(prevN);
        }
        bfirst = !bfirst;
      }
      arraySize = unloadList.size();

      for (int i = 0; i < arraySize; ++i)
      {
        // Each call gets the current excess, and the count is re-read after any row that unloaded.
        if (unloadList.get(i).unloadNotShown(activeCount - number))
        {
          activeCount = _drumStatus.getAllActiveList().size();
          if (activeCount <= number)
          {
            break;
          }
        }
      }
      if (activeCount > number)
      {
        for (int i = 0; i < arraySize; ++i)
        {
          if (unloadList.get(i).unloadShown(activeCount - number))
          {
            activeCount = _drumStatus.getAllActiveList().size();

            if (activeCount <= number)
            {
              break;
            }
          }
        }
      }
      if (activeCount > number)
      {
        // Window order: thumbnails not connected to what is shown, then not-shown thumbnails of
        // the outer rows, then of the sides, then shown ones of the outer pair.
        _updateBook.get(1).unloadNotConnectShown();
        _updateBook.get(3).unloadNotConnectShown();
        _updateCenterBook.unloadNotConnectShown();
        activeCount = _drumStatus.getAllActiveList().size();

        // keep unloading hidden thumbnails while the active count stays over the limit
        boolean overLimit = activeCount > number;
        if (overLimit && rProduct.unloadNotShown(activeCount - number))
        {
          activeCount = _drumStatus.getAllActiveList().size();
          overLimit = activeCount > number;
        }
        if (overLimit && lProduct.unloadNotShown(activeCount - number))
        {
          activeCount = _drumStatus.getAllActiveList().size();
          overLimit = activeCount > number;
        }
        if (overLimit && _updateBook.get(1).unloadNotShown(activeCount - number))
        {
          activeCount = _drumStatus.getAllActiveList().size();
          overLimit = activeCount > number;
        }
        if (overLimit && _updateBook.get(3).unloadNotShown(activeCount - number))
        {
          activeCount = _drumStatus.getAllActiveList().size();
          overLimit = activeCount > number;
        }
        if (overLimit)
        {
          this.unloadSide(true, number, activeCount, false);
          activeCount = _drumStatus.getAllActiveList().size();
          if (activeCount > number)
          {
            boolean enough = false;
            if (_singleDrum)
            {
              this.unloadSide(false, number, activeCount, true);
              activeCount = _drumStatus.getAllActiveList().size();
              enough = activeCount <= number;
            }
            // The centre's not-shown thumbnails go before the sides' shown ones and, last of all,
            // the centre's shown ones.
            if (!enough && _updateCenterBook.unloadNotShown(activeCount - number))
            {
              activeCount = _drumStatus.getAllActiveList().size();
              enough = activeCount <= number;
            }
            if (!enough)
            {
              unloadList.clear();
              this.unloadSide(false, number, activeCount, false);
              activeCount = _drumStatus.getAllActiveList().size();

              if (activeCount > number)
              {
                _updateCenterBook.unloadShown(activeCount - number);
              }
              wasUnload = true;
            }
          }
        }
      }

      /* cancel pending requests of all rows after unloading shown thumbnails */
      if (wasUnload)
      {
        final int childCount = _children.size();
        for (int i = 0; i < childCount; i++)
        {
          final CyDrumRowCanvas it = (CyDrumRowCanvas) _children.get(i);
          it.cancelRequest();
          it.setIsRequest(false);
        }
      }
    }

    if (!_singleDrum)
    {
      // Evens out the outer rows when their loaded counts differ by more than one: the larger
      // sheds up to half the gap, capped by the smaller's room, and the smaller requests as many;
      // counts 10 and 2 with room 8 move 4.
      if (rProduct.isSetContents() && lProduct.isSetContents())
      {
        final int rText = rProduct.loadCountWhenHideSorting();
        final int lText = lProduct.loadCountWhenHideSorting();
        CyDrumRowCanvas unloadBook = null;
        CyDrumRowCanvas requestBook = null;
        int minNum = 0;
        int maxNum = 0;
        if (rText > lText + 1)
        {
          unloadBook = rProduct;
          requestBook = lProduct;
          minNum = lText;
          maxNum = rText;
        }
        else if (lText > rText + 1)
        {
          unloadBook = lProduct;
          requestBook = rProduct;
          minNum = rText;
          maxNum = lText;
        }

        if (unloadBook != null)
        {
          int dLoad = requestBook.insideCount(false) - minNum;
          if (dLoad > 0)
          {
            int threshold = (maxNum - minNum) / 2;
            if (dLoad >= threshold)
            {
              dLoad = threshold;
            }
            unloadBook.unloadShown(dLoad);
            requestBook.request(dLoad, true, false);
          }
        }
      }
    }
  }

  /**
   * Sheds shown thumbnails from one row pair, the outer rows (0 and 4) when down is true and the
   * sides otherwise, one at a time from the larger loaded count and from l on ties, for as many
   * steps as activeCount exceeds number. Excess 5 with counts 8 and 4 ends at 4 and 3, so 4 and 1
   * are unloaded.
   */
  private void unloadSide(boolean down, int number, int activeCount, boolean force)
  {
    CyDrumRowCanvas rLoadBook;
    CyDrumRowCanvas lLoadBook;
    if (down)
    {
      rLoadBook = this._updateBook.get(0);
      lLoadBook = this._updateBook.get(4);
    }
    else
    {
      rLoadBook = this._updateBook.get(1);
      lLoadBook = this._updateBook.get(3);
    }

    int rNum = rLoadBook.insideLoadCount(false);
    int lNum = lLoadBook.insideLoadCount(false);
    // Returns at once when neither row has loads.
    if (rNum <= 0 && lNum <= 0)
    {
      return;
    }

    int forceRNum = 0;
    int forceLNum = 0;
    if (force)
    {
      forceRNum = rLoadBook.insideLoadCount(false);
      forceLNum = lLoadBook.insideLoadCount(false);
    }
    final int oldRNum = rNum;
    final int oldLNum = lNum;
    for (int i = activeCount - number; i > 0; )
    {
      if (rNum <= forceRNum && lNum <= forceLNum)
      {
        break;
      }
      if (rNum > lNum && rNum > forceRNum)
      {
        --rNum;
      }
      else
      {
        --lNum;
      }
      --i;
    }
    if (rNum < oldRNum)
    {
      rLoadBook.unloadShown(oldRNum - rNum);
    }
    if (lNum < oldLNum)
    {
      lLoadBook.unloadShown(oldLNum - lNum);
    }
  }

  /**
   * Sides show during opening; afterwards only when the scroll has a positive size rate and is in
   * mode 0 or the centre is at least 99% tall.
   */
  private void setShouldSideVisible()
  {
    if (!_appViewController.isOpening())
    {
      final boolean doShow = _scroll.calculateMaxSizeRate() > 0
          && (_scroll.mMode == 0 || _updateCenterBook._heightRate >= 0.99f);
      _appViewController.getViewAnimation().setShouldSideVisible(doShow);
    }
    else
    {
      _appViewController.getViewAnimation().setShouldSideVisible(true);
    }
  }

  /**
   * Thumbnail budget shared by every load and unload step: 40 while the parts view is displayed,
   * 100 otherwise.
   */
  private int getHoldingNumber()
  {
    if (_appViewController.getPartsForApp().isDisplayPartsView())
    {
      return 40;
    }
    else
    {
      return 100;
    }
  }

  /**
   * Content may change only when the scroll is in mode 0 or the centre is at least 99% tall, and
   * no window row is in select view.
   */
  @Override
  public boolean shouldChangeContent()
  {
    if (!(_scroll.mMode == 0 || _updateCenterBook._heightRate >= 0.99f))
    {
      return false;
    }

    final int bookCount = _updateBook.size();
    for (int i = 0; i < bookCount; i++)
    {
      if (_updateBook.get(i).isSelectView())
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Collects active thumbnails whose content has book type 0, but only for draw icon type 11; any
   * other type gives an empty list.
   */
  @Override
  public ArrayList<CyThumbnail> getContentStatusList(byte drawIconType)
  {
    ArrayList<CyThumbnail> resultBook = new ArrayList<CyThumbnail>();
    final List allActiveList = _drumStatus.getAllActiveList();

    final int sz = allActiveList.size();
    for (int i = 0; i < sz; i++)
    {
      if (drawIconType != 11)
      {
        continue;
      }
      CyThumbnail thm = (CyThumbnail) allActiveList.get(i);
      if (thm.getContent().getBookType() == 0)
      {
        resultBook.add(thm);
      }
    }

    return resultBook;
  }

  /**
   * Active contents whose right-up type equals the argument, in active-list order.
   */
  @Override
  public ArrayList<CyContent> getRequestRightUpList(byte rightUpType)
  {
    ArrayList<CyContent> resultBook = new ArrayList<CyContent>();
    final List allActiveList = _drumStatus.getAllActiveList();

    final int sz = allActiveList.size();
    for (int i = 0; i < sz; i++)
    {
      CyContent content = ((CyThumbnail) allActiveList.get(i)).getContent();
      if (content.getRightUpType() == rightUpType)
      {
        resultBook.add(content);
      }
    }
    return resultBook;
  }

  @Override
  public ArrayList<CyContent> getAllContentsWithoutNewBook()
  {
    return null;
  }

  @Override
  public ArrayList<CyContent> getActiveList()
  {
    ArrayList<CyContent> resultBook = new ArrayList<CyContent>();
    final List allActiveList = _drumStatus.getAllActiveList();
    final int sz = allActiveList.size();
    for (int i = 0; i < sz; i++)
    {
      resultBook.add(((CyThumbnail) allActiveList.get(i)).getContent());
    }
    return resultBook;
  }

  /**
   * Equal only when the sizes match and each position has the same ID, name, see-more target and
   * see-more title, compared with CyString.equalsString, so order matters.
   */
  boolean isEqualsTagList(List<CyTag> newTagList)
  {
    int tagSize = newTagList.size();
    if (tagSize != _tagList.size())
    {
      return false;
    }

    for (int i = 0; i < tagSize; i++)
    {
      if (!CyString.equalsString(newTagList.get(i).getID(), _tagList.get(i).getID())
          || !CyString.equalsString(newTagList.get(i).getName(), _tagList.get(i).getName())
          || !CyString.equalsString(newTagList.get(i).getSeeMoreTarget(), _tagList.get(i).getSeeMoreTarget())
          || !CyString.equalsString(newTagList.get(i).getSeeMoreTitle(), _tagList.get(i).getSeeMoreTitle()))
      {
        return false;
      }
    }

    return true;
  }

  @Override
  public boolean needsLatestInfoRequestFromDrawTag()
  {
    return false;
  }

  @Override
  public boolean refreshRowCanvasSingle(CyTag targetTag, ArrayList<CyContent> newMetadata)
  {
    return false;
  }

  @Override
  public void setNeedsRefreshSideIcon()
  {
  }

  @Override
  public void setUpdateFromProductInfo()
  {
  }

  /**
   * Each entry of the status's active row list is cast to CySceneLineProtocol and told to change
   * its icon.
   */
  @Override
  public void changeRightUpIcon()
  {
    List allActiveList = _drumStatus.getActiveRowList();
    final int sz = allActiveList.size();
    for (int i = 0; i < sz; i++)
    {
      ((CySceneLineProtocol) allActiveList.get(i)).changeRightUpIcon();
    }
  }

  @Override
  public void changeThmIcon()
  {
    List allActiveList = _drumStatus.getActiveRowList();
    final int sz = allActiveList.size();
    for (int i = 0; i < sz; i++)
    {
      ((CySceneLineProtocol) allActiveList.get(i)).changeThmIcon();
    }
  }

  /**
   * Unloads every child, copies included, then the shared status.
   */
  @Override
  public void unloadAll()
  {
    int size = _children.size();
    for (int i = 0; i < size; i++)
    {
      CyDrumRowCanvas rowCanvas = (CyDrumRowCanvas) _children.get(i);
      rowCanvas.unloadAll();
    }
    this._drumStatus.unloadAll();
  }

  /**
   * Sets the shared status fade rate and fades only the rows in the label list.
   */
  @Override
  public void fadeAnimation(float fadeRate)
  {
    this._drumStatus.setFadeRate(fadeRate);

    final int sz = _drawLabel.size();
    for (int i = 0; i < sz; i++)
    {
      _drawLabel.get(i).fadeAnimation(fadeRate);
    }
  }

  @Override
  public void setActiveLatest(ArrayList<CyContent> oldS, ArrayList<CyContent> newS)
  {
  }

  /**
   * Blank only when there are no children, as after createBasedOnMyselfWithReset empties them.
   */
  @Override
  public boolean isBlankColumn()
  {
    return this._children.size() == 0;
  }

  @Override
  public void savePosition()
  {
    // A null _updateBook marks a node already finalized.
    if (_updateBook == null)
    {
      return;
    }
    if (_selectTagBook != null)
    {
      _selectTagBook.savePosition();
    }
  }

  @Override
  public void checkWhenItemMenuUpdateEnd()
  {
  }

  /**
   * Runs once, since it sets _updateBook to null. The status is released only if this node still
   * holds it; a node that was reset has already handed it on.
   */
  @Override
  public void onFinal()
  {
    if (_updateBook != null)
    {
      _updateBook.clear();
      _updateBook = null;
      if (_drumStatus != null)
      {
        _drumStatus.release();
        _drumStatus = null;
      }
      if (this._scroll != null)
      {
        this._scroll = null;
      }
      _drawLabel.clear();
    }
  }
}
