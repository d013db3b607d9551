/*
 * A list scene canvas that holds one list column node in `_columnNode` and a horizontal row
 * scroller that slides it sideways. Each frame, onUpdateFrame moves the scroller through a flick,
 * copies its x to the column node, and sends a display analytics event once the motion stops. When
 * the list line type in the scene index state differs from the cached one, the column node is
 * rebuilt from its own contents. Edit mode changes are flagged in onEvent and applied later in
 * checkWhenUpdateEnd, before the superclass check runs.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyDialog;
import com.ixvano.dmagazine.cyclone.UI.Scene.CyListTabProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListRowScroll;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySceneHeaderView;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.util.ArrayList;

public class CyListCanvasBase extends CySceneCanvas implements CyListTabProtocol
{
	/**
	 * Horizontal scroll state; its `_x` is copied onto the column node while it moves.
	 */
	protected CyListRowScroll _rowScroll;
	/**
	 * Set by onEvent and cleared in checkWhenUpdateEnd, so the edit mode change is applied once,
	 * at the end of an update.
	 */
	private boolean _needsChangeEditMode;
	/**
	 * Cached list line type, compared with the scene index state to detect a layout change.
	 */
	private byte mListLineType;
	//リクエストタグ.
	public CyTag _requestTag;

	public CyListCanvasBase(CyNodeContext context, CyApplicationViewController appViewController,
			CyApplicationViewInteractor appViewInteractor, CyMetadataHolder metadataHolder, 
			CyDialog d, CySceneHeaderView hv, CySceneCanvas mStackedCanvas)
	{
		super(context, appViewController, appViewInteractor, metadataHolder, null, d, hv, mStackedCanvas);
		
		// The column node starts out null, and each method here that uses it checks for null
		// first.
		_columnNode = null;
		_rowScroll = new CyListRowScroll(mContext);

		mListLineType = appViewInteractor._sceneIndexState.getListLineType();
		_needsChangeEditMode = false;

		_requestTag = null;
	}

	@Override
	public void onUpdateFrame()
	{
		if (_columnNode != null && _rowScroll.isMoveX())
		{
			_rowScroll.landFlick();
			((CyListColumnNode)_columnNode).setX(_rowScroll._x);
			// isMoveX is checked again after landFlick, so analytics are sent only on the frame
			// where the motion ends.
			if (!_rowScroll.isMoveX())
			{
				_sceneAnalytics.reset();
				_sceneAnalytics.sendDisplay(((CyListColumnNode)_columnNode).getRequestTag());
				
				if (_sceneIndex.isMyBookshelf())
					_appViewInteractor.setStatusID(null);
			}
			_appViewController.setNeedsDraw();
		}
	}

	protected void refreshCanvasIfListLineChange()
	{
		if (needsRefreshCanvasIfListLineChange())
		{
			// The cache is updated first, so needsRefreshCanvasIfListLineChange returns false
			// until the type changes again.
			mListLineType = _appViewInteractor._sceneIndexState.getListLineType();
			ArrayList<CyContent> contents = ((CyListColumnNode)_columnNode).getContents();
			// The old node goes to the release booking queue and its position is saved before it
			// is removed, and its contents list is passed to the new node.
			mContext.mReleaseBookingQueue.setNode((CyListColumnNode) _columnNode);
			_columnNode.savePosition();
			removeChild((CyListColumnNode) _columnNode);
			_columnNode = new CyListColumnNode(mContext, 
					_appViewController, _appViewInteractor, this, _metadataHolder, _requestTag, contents);
			// Index 0 places the new node first among the children, in the old node's slot.
			insertChild((CyListColumnNode) _columnNode, 0);
		}
	}

	protected boolean needsRefreshCanvasIfListLineChange()
	{
		return _columnNode != null && mListLineType != _appViewInteractor._sceneIndexState.getListLineType();
	}

	@Override
	public void checkWhenUpdateEnd()
	{
		if (_needsChangeEditMode)
		{
			_needsChangeEditMode = false;

			if (_columnNode != null && ((CyListColumnNode)_columnNode).changeEditMode())
				mFunctionIconRequest.needsUpdateDrawingWithReset();
		}
		
		// Because of short-circuiting, updateCartReturnIsChange runs only when needsCart is true.
		if (needsCart() && _appViewInteractor.getPartsForApp().updateCartReturnIsChange())
		{
			if (_columnNode != null)
			{
				((CyListColumnNode)_columnNode).changeCartIcon();
			}
		}
		
		super.checkWhenUpdateEnd();
	}
	
	@Override
	public void touch(CyTouch t, CyCanvasViewPort port)
	{
		// Touches are dropped while the keyboard is open.
		if (_appViewController.isOpenKeyboard())
			return;
		
		super.touch(t, port);
	}

	@Override
	public void refreshScreen()
	{
		super.refreshScreen();
		if (_columnNode != null && _rowScroll.isMoveX())
		{
			// After the superclass refresh, a scroll still in motion is snapped to its current x.
			_rowScroll.setNowX();
			((CyListColumnNode)_columnNode).setX(_rowScroll._x);
		}
	}
	
	@Override
	public boolean onEvent(int code, Object obj)
	{
		// 400: edit mode change event
		if (code == CyUIConfig.CyEventChangeIsEditMode)
		{
			// An inactive canvas returns false without reaching the superclass handler.
			if (!_appViewController.isActiveSceneCanvas(this))
				return false;

			_needsChangeEditMode = true;
			
			// For the owned bookshelf with custom list type 0, every content's edit selection is
			// cleared on entering or leaving edit mode.
			if (_sceneIndex.isMyBookshelfOwned() && getCustomListType() == 0)
			{
				ArrayList<CyContent> contentList = _appViewInteractor.getPartsForApp().getContents(this);
				if (contentList != null)
				{
					int length = contentList.size();
					for (int i = 0; i < length; i++)
					{
						CyContent content = contentList.get(i);
						content.setSelectedStateOnEdit(false);
					}
				}
			}
		}

		return super.onEvent(code, obj);
	}
	
	@Override
	public boolean isMoveX()
	{
		return _rowScroll.isMoveX();
	}
	
	@Override
	public void setRequestTagForListMyBook(CyTag tag)
	{
		// The tag is kept only for the favorite or history bookshelf; otherwise `_requestTag` is
		// left unchanged.
		if (_sceneIndex.isMyBookshelfFavorite() || _sceneIndex.isMyBookshelfHistory())
			_requestTag = tag;
	}
	
	@Override
	public void changeTagFromTab(CyTag tag)
	{
		
	}
	
	@Override
	public void refreshTag()
	{
		if (_columnNode != null)
			((CyListColumnNode)_columnNode).refreshTag();
	}
	
	@Override
	public void setTouchCancelIfNeeds()
	{
		if (_rowScroll != null)
			_appViewController.setCanButtonTouch(!_appViewController.isOpening() && !_rowScroll.isMoveX());
	}
	
	@Override
	public boolean canDragX()
	{
		return true;
	}
	
	@Override
	public void fadeAnimation(float pAlpha)
	{
		if (_columnNode != null)
			_columnNode.fadeAnimation(pAlpha);
	}
	
	/**
	 * No stacked canvas gives true. With custom list type 0 and not simple-bought: true if the
	 * stacked canvas is a more list, otherwise true unless it is the owned bookshelf. Every other
	 * case gives false.
	 */
	private boolean canSavePosition()
	{
		if (mStackedCanvas == null)
			return true;

		if (getCustomListType() == 0 && !isSimpleBuyed())
		{
			if (!mStackedCanvas.isMoreList())
				return !mStackedCanvas.getSceneIndexValue().isMyBookshelfOwned();
			else
				return true;
		}

		return false;
	}
	
	@Override
	public CyTag getTag()
	{
		return _requestTag;
	}
	
	@Override
	public void savePosition()
	{
		if (_appViewInteractor == null)
			return;
		
		if (canSavePosition())
		{
			if (_columnNode == null)
				_appViewInteractor._sceneIndexState.savePosition(_sceneIndex.getSceneIndexAsInt(), 0, 0.0f);
			else
				_columnNode.savePosition();
		}
	}
}
