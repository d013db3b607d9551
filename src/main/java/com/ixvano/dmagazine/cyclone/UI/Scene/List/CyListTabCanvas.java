/*
 * Shows a horizontal row of tag tabs above a list scene and keeps the selected tab, the list
 * canvas and a shared row scroller in step. The constructor and onRefreshScreen build one tab per
 * tag, render label textures, measure the row and place it with reset; onTouch turns taps and
 * drags into tab moves or scroller moves. onUpdateFrame then runs the queued selection animation
 * with sine easing, grows the underline and tells the list canvas to refresh. setDrawList culls
 * tabs after every position change so draw only renders tabs that overlap the visible width.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List;

import android.graphics.RectF;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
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
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextSplitObject;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.CyListTabProtocol;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListRowScroll;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListTab;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListTabWithIcon;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySceneHeaderView;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialFacade;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.tab.CyTabTouchStatus;
import com.ixvano.dmagazine.cyclone.application.ui.tab.implement.CyTabTouchStatusCancelled;
import com.ixvano.dmagazine.cyclone.application.ui.tab.implement.CyTabTouchStatusNone;
import com.ixvano.dmagazine.cyclone.application.ui.tab.implement.CyTabTouchStatusTouchDown;

import java.util.ArrayList;
import java.util.List;

public class CyListTabCanvas extends CyCanvas
{
	/**
	 * Multiplier for tab widths and spacing; at 1.0 it leaves every value unchanged.
	 */
	private static final float CYLISTTAB_SIZE_RATE_W = 1.0f;

	/**
	 * Share of the safe width a plain-mode label texture may use; icon mode also uses it to weight
	 * the permeable width in createTab.
	 */
	private static final float CYLISTTAB_PERMEABLE_RATE = 0.7f;

	/**
	 * Set by createTab: true only when the tabs, gaps and side insets are wider than _tabDrawWidth
	 * and there are at least two tags; when false the row stays left-aligned and drags move it at
	 * 35% strength.
	 */
	private boolean _needsMove;

	private CyListRowScroll _scroll;
    
    private CyApplicationViewController _appViewController;
        
    /**
     * Safe screen width, set in setBackGround; every layout and culling step measures against it.
     */
    private float _tabDrawWidth;

    /**
     * Full underline width: the centre tab's width, plus both side insets in icon mode, capped at
     * _tabDrawWidth; recomputed by reset.
     */
    private float _underBarMax;
    
    private CyPrimitive _shadow;

    /**
     * Vertical offset that centres the label text in the tab band; draw adds it to the viewport y.
     */
    private int _tabY;

    /**
     * Gap between adjacent tabs; _sideOffset, half of it, is the inset kept at each edge of the
     * row.
     */
    private float _offset;

	private float _sideOffset;

	/**
	 * onUpdateFrame grows the underline only while this is true, and draw shows it only then.
	 */
	private boolean mIsDrawUnderBar;
    
    private List<CyTag> _tagList;
    
    private CySceneCanvas _listCanvas;
    
    private ArrayList<CyListTab> _tabList;
    
    /**
     * Tag count, fixed at construction; text and layout loops use it as the tab count.
     */
    private int _oneLoop;
    
    /**
     * Tabs that overlap the visible width, stored from the highest index down.
     */
    private ArrayList<CyListTab> _drawList;
    
    /**
     * Tab the layout is centred on; reset copies _selectIndex into it, so the two differ only
     * during an animation.
     */
    private int _centerIndex;

	private int _selectIndex;

	/**
	 * Animation progress in degrees, advanced 4 per frame and capped at 90.
	 */
	private float _selectAngle;

	/**
	 * Total horizontal shift the running animation applies to the row.
	 */
	private float _selectOffset;

	/**
	 * ID of the base tab from the last reset; reset compares against it to report whether that
	 * base tab repeated.
	 */
	private String _nowTabID;
    
    private String _loadID;
    
    private CyPrimitive _underBar;
    /**
     * Thin full-width line under the row in icon mode; createTab gives it zero width otherwise.
     */
    private CyPrimitive mAlwaysUnderLine;

	private CyCanvas _tabWidthCanvas;

	private CyTextSplitObject mTextSplit;

	private boolean mIsWithIcon;

	/**
	 * Tab index queued by touch handling for onUpdateFrame to animate to; -1 means nothing is
	 * queued.
	 */
	private int mStartAnimationIndex;
	
	private CyTextStatus mTabTextStatus;
	private CyTextStatus mTabBoldTextStatus;

	/**
	 * Current touch state object; mNullTabTouchStatus is the single idle instance that stands in
	 * for null.
	 */
	private CyTabTouchStatus mTabTouchStatus;
	private CyTabTouchStatus mNullTabTouchStatus;
    
    public CyListTabCanvas(CyNodeContext nodeContext, CyApplicationViewController controller, CyApplicationViewInteractor interactor, CySceneCanvas listCanvas, CyMetadataHolder metadata, CyListRowScroll scroll)
    {
        super(nodeContext);
        
		_appViewController = controller;
		_listCanvas = listCanvas;
		// Icon mode applies when the app type is 1; it changes spacing, fonts, colours, underline
		// size and text truncation.
		mIsWithIcon = 1 == controller.getAppType();

		_tabWidthCanvas = new CyCanvas(mContext);

		mTextSplit = new CyTextSplitObject();

        // For scene index 4 the tabs come from four locally built tags with inMyBook values 0 to
        // 3, not from the metadata.
        boolean dummyTag = 4 == listCanvas.getSceneIndex();
        if (dummyTag) {
			_tagList = new ArrayList<>();
	        String[] nameArray = {
				"購入月別",
				"ジャンル別", 
				"シリーズ別",
				"作者別"
			};
			
	        byte[] inMyBookArray = {0, 1, 2, 3};
	        
	        // Taking the shorter array length keeps the loop in range if the two arrays differ in
	        // size.
	        int length = Math.min(inMyBookArray.length, nameArray.length);
	        for (int index = 0; index < length; index++){
	        	CyTag tag = new CyTagEx(interactor.getBlankTagEntity(), inMyBookArray[index], "83f5986a303230c0eb75808a0971df7f143c51fd702a18d5b144fe7b0607c6b5", nameArray[index]);
		        _tagList.add(tag);
	        }
        } else {
        	_tagList = metadata.getTagList();
        }
        String selectedID = metadata.getSelectedID();
                
        _tabList = new ArrayList<CyListTab>();
		_drawList = new ArrayList<CyListTab>();
        
		// Spacing must exist before createTab measures the row.
		setOffset();

        _shadow = new CyPrimitive();
		_shadow.setRGB((byte)0, (byte)0, (byte)0);
        
        _underBar = new CyPrimitive();
		mAlwaysUnderLine = new CyPrimitive();

		mIsDrawUnderBar = false;
        
        // Every later loop that uses _oneLoop assumes _tabList and _tagList both have this many
        // entries.
        _oneLoop = _tagList.size();
        
        mStartAnimationIndex = -1;

		mNullTabTouchStatus = new CyTabTouchStatusNone();
		mTabTouchStatus = mNullTabTouchStatus;
		_nowTabID = null;
        _loadID = null;
    
        // Sets _tabDrawWidth, which createText, createTab and reset all read.
        setBackGround();
        
        // Every tab starts from the same blank texture; createText supplies the label textures.
        CyTexture texture = mContext.mTextureLoader.getBlankTexture();
        for (int index = 0; index < _oneLoop; index++) {
			CyTag tag = _tagList.get(index);

			CyTexture image = null;

			// In icon mode, tags whose inMyBook is 10 to 14 get an icon tab; any other value falls
			// through to a plain tab.
			if (mIsWithIcon) {
				switch (tag.getInMyBook()) {
				case 10:
					image = mContext.loadTextureFromPathWithResourceType("scenebutton_5_1");
					break;
                case 11:
                    image = mContext.loadTextureFromPathWithResourceType("cyicon_bookmark_on");
                    break;
				case 12:
					image = mContext.loadTextureFromPathWithResourceType("cythmicon_mylist_on");
					break;
				case 13:
					image = mContext.loadTextureFromPathWithResourceType("cythmicon_favorite_on");
					break;
                case 14:
                    image = mContext.loadTextureFromPathWithResourceType("cythmicon_download_on");
                    break;
				default:
					break;
				}
				if (image != null) {
					_tabList.add(new CyListTabWithIcon(tag.getNameNotNull(), tag.getID(),
                            index, texture, image));
					continue;
				}
			}

			_tabList.add(new CyListTab(tag.getNameNotNull(), tag.getID(), index, texture));
		}
        
		//テキスト
		recreateTabTextStatus();

		// _selectIndex is still 0 here, so in icon mode tab 0 gets the bold label; reset later
		// corrects the weights to the real selection.
		createText(true);
        
		//タブ作成
		createTab();
        
        int tabCount = _tabList.size();
        int selectIndex = 0;
        _centerIndex = 0;
        // My-book scenes match the id-state byte against each tag's inMyBook; other scenes match
        // the metadata's selected ID against tab IDs; with no match the selection stays at tab 0.
        if (listCanvas.isMyBook()) {
        	byte selectInMyBook = listCanvas.getIdState().getId(); 
        	for (int index = 0; index < _oneLoop; index++) {
        		int inMyBook = _tagList.get(index).getInMyBook();
        		if (inMyBook == selectInMyBook) {
        			selectIndex = index;
        			_loadID = _tabList.get(index).getID();
        			break;
        		}
        	}
        } else if (selectedID != null) {
	        for (int index = 0; index < tabCount; index++) {
	        	CyListTab tab = _tabList.get(index);
	        	String id = tab.getID();
	        	
	        	if (id != null && selectedID.equals(id)) {
	    	        selectIndex = tab._index;
	    			_loadID = id;
	        		break;
	        	}
	        }
        }
        if (selectIndex >= 0) {
	        // Writes the chosen tag's inMyBook back to the id state, so a metadata-based choice is
	        // reflected there too.
	        listCanvas.getIdState().setId(_tagList.get(selectIndex).getInMyBook());
	        _selectIndex = selectIndex;
			_underBar.setWidth(0);
		}
        
        // With no matched tab, the first tag's ID stands in as the selection's ID.
        if (_loadID == null && _oneLoop > 0) {
			_loadID = _tagList.get(0).getID();
        }
        
        //アンダーライン色設定
		reset();
        
        //アンダーライン表示
        enableMaxSizeUnderBar();
        
        _selectOffset = 0;
        
		_selectAngle = 0;

		_selectIndex = _centerIndex;

		_scroll = scroll;

		((CyListTabProtocol)_listCanvas).setRequestTagForListMyBook(_tagList.get(_centerIndex));
    }

	/**
	 * Example: header scale 2 in plain mode gives _offset 62 and _sideOffset 31; in icon mode it
	 * gives 36 and 18.
	 */
	private void setOffset()
	{
		if (mIsWithIcon) {
			_offset = mContext.mLayoutStatus.getHeaderAreaScale() * 18;
		} else {
			_offset = mContext.mLayoutStatus.getHeaderAreaScale() * 31f;
		}
		_sideOffset = _offset * 0.5f;
	}
    
    /**
     * Icon mode shortens labels to one line and gives only the selected tab a bold texture.
     * Without recreate it redraws only tabs whose weight no longer matches the selection. Plain
     * mode builds textures only on recreate, never bold and never shortened.
     */
    private void createText(boolean recreate)
    {
		CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
		CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;

        float width = deviceInfo._safeWidth;
		float realWidth = deviceInfo._safeWidth;
        
		if (mIsWithIcon) {
			float maxSize = realWidth * 0.8f;

			if (recreate) {
				// The splitter ends a shortened label with an ellipsis and uses one sample
				// character's width as its unit step.
				mTextSplit.setLastChangeString("…");
				float strWidth = mTabTextStatus.getTextWidth("あ");
				mTextSplit.setOneStrWidth(strWidth);
			}

			// Example: safe width 1000 and text height 20 give maxSize 800, a 775 split limit and
			// textures 801 wide.
			float size = maxSize - 1.25f * mTabTextStatus.getTextHeight();

			for (int index = 0; index < _oneLoop; index++) {
				CyListTab tab = _tabList.get(index);

				if (index == _selectIndex) {
					if (!tab.isBold() || recreate) {
						String str = mTextSplit.splitOneLine(tab.getName(), size, mTabBoldTextStatus);
						CyTexture texture = textureLoader.loadTextureFromText(str, mTabBoldTextStatus, (int)maxSize + 1);
						tab.createText(texture, width, true, textureLoader);
					}
				} else {
					if (tab.isBold() || recreate) {
						String str = mTextSplit.splitOneLine(tab.getName(), size, mTabTextStatus);
						CyTexture textTexture = textureLoader.loadTextureFromText(str, mTabTextStatus, (int)maxSize + 1);
						tab.createText(textTexture, width, false, textureLoader);
					}
				}
        	}
        } else if (recreate) {
			width *= CYLISTTAB_SIZE_RATE_W;

	        float textWidth = realWidth * CYLISTTAB_PERMEABLE_RATE;
	        width *= CYLISTTAB_PERMEABLE_RATE;
	        for (int index = 0; index < _oneLoop; index++) {
	        	CyListTab tab = _tabList.get(index);

				CyTexture textTexture = textureLoader.loadTextureFromText(tab.getName(), mTabTextStatus, (int)textWidth + 1);
				tab.createText(textTexture, width, false, textureLoader);
	        } 
        }
    }
    
	private void setBackGround()
	{
		CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
		CyLayoutStatus layoutStatus = mContext.mLayoutStatus;

		float width = deviceInfo._safeWidth;

        // Plain mode puts a shadow strip 3 header-scale units tall directly below the tab band;
        // icon mode hides it by giving it zero size.
        if (mIsWithIcon) {
			_shadow.setSize(0, 0);
        } else {
			_shadow.setSize(width, layoutStatus.getHeaderAreaScale()*3);
			_shadow.setY(layoutStatus.getListTabHeight());
        }

		_tabDrawWidth = width;

		setViewPortSize(width, deviceInfo._safeHeight);
		_tabWidthCanvas.setViewPortSize(_tabDrawWidth, getViewPortH());
	}

	/**
	 * This canvas handles the touch first, then passes it to each child. The saved viewport and
	 * scissor are restored after any child that reports a viewport change, so the next child sees
	 * the original values.
	 */
	@Override
	public void touch(CyTouch touch, CyCanvasViewPort viewPort)
	{
		setCanvasViewPort(viewPort);

		float baseX = viewPort._x;
		float baseY = viewPort._y;

		int scissorX = viewPort._scissorX;
		int scissorY = viewPort._scissorY;
		int scissorW = viewPort._scissorW;
		int scissorH = viewPort._scissorH;

		_tabWidthCanvas.setCanvasViewPort(viewPort);

		onTouch(touch);
		if (_children.size() > 0) {
			viewPort._scissorW = scissorW;

			int max = _children.size();
			for (int i = 0; i < max; i++) {
				CyNode child = _children.get(i);
				child.touch(touch, viewPort);

				if (child.needsChangeViewPort()) {
					viewPort._x = baseX;
					viewPort._y = baseY;
					viewPort._scissorX = scissorX;
					viewPort._scissorY = scissorY;
					viewPort._scissorW = scissorW;
					viewPort._scissorH = scissorH;

					touch.setCanvasViewPort(viewPort);
				}
			}
		}
	}

	@Override
	public boolean onTouch(CyTouch touch)
	{
		int type = touch._type;
		// The status object reacts to every event type before any early return, so its state keeps
		// advancing even when this event is ignored.
		changeTabTouchStatus(mTabTouchStatus.createStatusWhenStartOnTouch(type));

		// Tabs ignore touches while the row scroller moves sideways, a dialog is shown or a tab
		// animation runs.
		if (_scroll.isMoveX()) {
			return false;
		}
		if (_listCanvas.getDialog().isShown()){
			return false;
		}
		if (_scroll._isTabMove) {
			return false;
		}
		
		float touchX = touch.getX();
		float touchY = touch.getY();

		CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
		CyLayoutStatus layoutStatus = mContext.mLayoutStatus;

		// Any touch inside the tab band stops a landing fling of the list.
		if (touchY > 0 && touchY < layoutStatus.getListTabHeight()) {
			_scroll.cancelLandFlick();
		}

		int size = _tabList.size();

		// A press starts tab handling only inside the band, inside the horizontal scissor and
		// above the footer. It hides the underline and records each tab's position as the origin
		// for drag moves.
		if (mTabTouchStatus.canTouchDownStart(type)) {
			if (touchY > 0
					&& touchY < layoutStatus.getListTabHeight()
					&& touch.isTouchScissorX()
					&& touchY < deviceInfo._safeHeight - layoutStatus.getFooterHeight()) {
				changeTabTouchStatus(new CyTabTouchStatusTouchDown(touch));

				mIsDrawUnderBar = false;
				for (int index = 0; index < size; index++) {
					_tabList.get(index).setBeforePos();
				}
			}
		} else if (mTabTouchStatus.isRunningTouch()) {
			if (!mTabTouchStatus.isRunningDrag()) {
				// A drag starts only after the finger travels past 12 times the screen scale.
				changeTabTouchStatus(mTabTouchStatus.createStatusIfDragStart(touch, deviceInfo._screenScale * 12));
			}

			if (type == CyTouch.CYTOUCH_DRAG) {
				if (mTabTouchStatus.isRunningDrag()) {
					float distance = touchX - mTabTouchStatus.getTouchStartX();

					// Rubber-band effect: the first tab is moved by the drag to test whether it
					// passes the left inset; past it only 35% of the overshoot is kept. Example:
					// inset 31 and a test position of 131 give 31 + 100 × 0.35 = 66. The last tab
					// is tested the same way against the right edge.
					if (_needsMove) {
						CyListTab tab = _tabList.get(0);
						tab.moveX(distance);
						if (tab._x > _sideOffset) {
							distance = _sideOffset + (tab._x - _sideOffset) * 0.35f;
							distance -= tab._beforePosX;
						} else {
							tab = _tabList.get(_tabList.size() - 1);
							tab.moveX(distance);

							float max = _tabDrawWidth - _sideOffset - tab.getWidth();
							if (tab._x < max) {
								distance = max + (tab._x - max) * 0.35f;
								distance -= tab._beforePosX;
							}
						}
					} else {
						// When the row fits the screen, the whole drag is damped to 35%.
						distance *= 0.35f;
					}

					moveX(distance);
				}
			}
			else if (type == CyTouch.CYTOUCH_UP) {
				// Release without a drag is a tap: a tab other than the centre one starts the
				// scroller toward it, -1 for a higher index and 1 for a lower one, and queues its
				// animation.
				if (!mTabTouchStatus.isRunningDrag()) {
					for (int index = 0; index < size; index++) {
						CyListTab tab = _tabList.get(index);
						if (tab._x <= touchX && tab._x + tab.getWidth() >= touchX) {
							if (tab._index != _centerIndex) {
								_underBar.setWidth(0);

								//アニメーションスタート
								_selectAngle = 0;

								if (_centerIndex < tab._index) {
									_scroll.startMove(-1);
								} else {
									_scroll.startMove(1);
								}

								mStartAnimationIndex = tab._index;
								break;
							}
						}
					}
				
					// A tap that starts no animation just shows the underline again under the
					// current tab, at its present width.
					if (!_scroll._isTabMove){
						//そのまま
						mIsDrawUnderBar = true;
						CyListTab tab = _tabList.get(_centerIndex);
						_underBar.setX(tab._x + (tab.getWidth() - _underBar._w)*0.5f);
					}
				
				} else {
					//移動補正
					fixOverPosition();

					//アンダーライン表示
					enableMaxSizeUnderBar();
				}

				changeTabTouchStatus(null);
        	}
		}

        // Outside tab gestures the touch goes to the row scroller, so swiping the list can change
        // tabs; a single tag never does.
        if (!mTabTouchStatus.isRunningTouch()) {
			if (_oneLoop > 1) {
				startToMoveTabIfNeeds(touch);
			}
		}
        
        // While the tabs or the list scroll, the list canvas is given the target tag on every
        // event.
        if (_scroll._isTabMove || _scroll.isMoveX()) {
        	changeTagFromTab();
		}

        return false;
	}

	private void startToMoveTabIfNeeds(CyTouch touch)
	{
		// The scroller reports 0 for no tab change, or 1 or -1 for the direction; the move is
		// refused at the first or last tab.
		int touchResult = _scroll.touch(touch);
		if (touchResult == 0) {
			return;
		}

		if (!((CyListTabProtocol)_listCanvas).canDragX()) {
			return;
		}

		if (touchResult == 1 && _centerIndex == 0) {
			return;
		}
		if (touchResult == -1 && _centerIndex == _tabList.size() - 1){
			return;
		}

		// Example: centre 2 and result -1 queue tab 3.
		mStartAnimationIndex = _centerIndex - touchResult;

		_scroll.startMove(touchResult);
		_selectAngle = 0;
	}

	private void changeTagFromTab()
	{
		CyListTabProtocol listCanvas = (CyListTabProtocol)_listCanvas;
		// The queued animation index wins over the current selection when one is pending.
		int index = mStartAnimationIndex;
		if (index < 0) {
			index = _selectIndex;
		}
		CyTag tag = _tagList.get(index);
		listCanvas.changeTagFromTab(tag);
	}
    
	private void fixOverPosition()
	{
		if (_tabList.size() <= 0) {
			return;
		}

		CyListTab tab = _tabList.get(0);
		float padding = _offset * CYLISTTAB_SIZE_RATE_W;

		int tabCount = _tabList.size();

		// A row that fits is simply laid out again by reset.
		if (!_needsMove) {
			reset();
			return;
		}
		
		// If the left edge passes the left inset, all tabs are laid out left to right from that
		// inset.
		if (tab._x > _sideOffset) {
			float position = _sideOffset;
			for (int index = 0; index < tabCount; index++) {
				tab = _tabList.get(index);
				tab.setX(position);
				position += tab.getWidth() + padding;
			}
			setDrawList();

			return;
		}
		
		// Otherwise, if the right edge falls short of the right inset, the tabs are laid out right
		// to left so the last tab ends at the inset; a row inside both bounds is left as is.
		tab = _tabList.get(tabCount - 1);
		float tabRight = tab._x + tab.getWidth();

		float right = _tabDrawWidth - _sideOffset;
		if (tabRight < right) {
			float position = right;
			for (int index = tabCount - 1; index >= 0; index--) {
				tab = _tabList.get(index);
				position -= tab.getWidth();
				tab.setX(position);
				position -= padding;
			}
			
			setDrawList();
		}
	}

	/**
	 * Shows the underline at full width, centred on the centre tab. Example: tab at x 100, width
	 * 80, icon inset 9: bar width 98 starting at x 91.
	 */
	private void enableMaxSizeUnderBar()
	{
		if (_centerIndex < 0 || _centerIndex >= _tabList.size()) {
			return;
		}

		mIsDrawUnderBar = true;

		_underBar.setWidth(_underBarMax);
		CyListTab tab = _tabList.get(_centerIndex);
		_underBar.setX(tab._x + (tab.getWidth() - _underBar._w) * 0.5f);
	}

	@Override
	public void onUpdateFrame()
	{
		// A tap or swipe only queues the index; the animation starts here, on the next frame.
		if (mStartAnimationIndex >= 0) {
			startAnimation(mStartAnimationIndex);
        }
        
		if (_scroll._isTabMove) {
			_appViewController.setNeedsDraw();

			// Each frame scales _selectOffset by sin(angle), easing toward the full shift. Angles
			// 4 to 88 take 22 frames; on the 23rd (92, capped to 90) reset places the row exactly
			// and the scroller is told the move ended.
			_selectAngle += 4;
			if (_selectAngle < 90) {
				float ratio = (float)Math.sin(_selectAngle / 180 * Math.PI);
				moveX(_selectOffset * ratio);
			} else {
				if (_selectAngle > 90) {
					_selectAngle = 90;
				}

				_underBar.setWidth(0);
				reset();
				_scroll.changeEnd();
			}
		}
        
		//underbar
		if (_underBar._w < _underBarMax && mIsDrawUnderBar) {
			// The underline grows by a twelfth of its full width per frame, so it reaches full
			// width about 12 frames after starting from zero.
			float width = _underBar._w + _underBarMax / 12;
			if (width >= _underBarMax) {
				width = _underBarMax;
			}
			CyListTab tab = _tabList.get(_centerIndex);
			_underBar.setX(tab._x + (tab.getWidth() - width) * 0.5f);
			_underBar.setWidth(width);

			_appViewController.setNeedsDraw();
		}
        
		// When the scroller reports a change, the list canvas refreshes its tag.
		if (_scroll.update()) {
			((CyListTabProtocol)_listCanvas).refreshTag();
        }
    }

	@Override
	public void draw(CyGraphicSystem gs, CyCanvasViewPort viewPort)
	{
		float baseX = viewPort._x;
		float baseY = viewPort._y;

		int scissorX = viewPort._scissorX;
		int scissorY = viewPort._scissorY;
		int scissorW = viewPort._scissorW;
		int scissorH = viewPort._scissorH;

        // The blend mode is set before any primitive or tab is drawn.
        gs.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);

		super.setCanvasViewPort(viewPort);
        
		gs.setViewPort(viewPort);
        
		int scissorW2 = viewPort._scissorW;

		int tabCount = _drawList.size();

		// Drawing order: always-on line, shadow, underline, then the visible tabs, each placed by
		// moving the viewport x by the tab's x and the y by _tabY.
		if (_oneLoop > 0) {
			gs.draw(mAlwaysUnderLine);
			gs.draw(_shadow);

			_tabWidthCanvas.setCanvasViewPort(viewPort);
        
			gs.setViewPort(viewPort);

			if (mIsDrawUnderBar) {
				gs.draw(_underBar);
			}
        
			float offsetX = viewPort._x;
			float offsetY = viewPort._y;
			viewPort._y += _tabY;
			for (int index = 0; index < tabCount; index++) {
				CyListTab tab = _drawList.get(index);
				viewPort._x = offsetX + tab._x;
				gs.setDrawPosition(viewPort);

				tab.draw(gs);
			}

			// Restores the offsets changed for tab placement before the children draw.
			viewPort._x = offsetX;
			viewPort._y = offsetY;

			viewPort._scissorW = scissorW2;
			gs.setViewPort(viewPort);
		}

		int max = _children.size();
		for (int i = 0; i < max; i++) {
			CyNode child = _children.get(i);
			child.draw(gs, viewPort);

			if (child.needsChangeViewPort()) {
				viewPort._x = baseX;
				viewPort._y = baseY;
				viewPort._scissorX = scissorX;
				viewPort._scissorY = scissorY;
				viewPort._scissorW = scissorW;
				viewPort._scissorH = scissorH;
				gs.setViewPort(viewPort);
			}
		}

		// Leaves the viewport as it was received, so the caller's later drawing is unaffected.
		viewPort._x = baseX;
		viewPort._y = baseY;
		viewPort._scissorX = scissorX;
		viewPort._scissorY = scissorY;
		viewPort._scissorW = scissorW;
		viewPort._scissorH = scissorH;
	}

	/**
	 * Places every tab, sets colours and sizes the underline from _selectIndex. Returns true when
	 * the base tab's ID equals the previous one, with two null IDs counting as equal.
	 */
	private boolean reset()
    {
		boolean isReset = false;
        if (_oneLoop > 0) {
        	
			createText(false);
        
        	int length = _tabList.size();
        	
        	//初期配置は中央
        	int index = 0;
			_centerIndex = _selectIndex;
			if (_needsMove) {
				// A scrolling row is built outward from the centre tab; a row that fits is
				// left-aligned by the loop below, which overrides the base tab's start.
				index = _centerIndex;
        	} else {
        		index = length / 2;
            }
        	CyListTab baseTab = _tabList.get(index);
        	CyListTab tab = baseTab;
        
        	//アンダーライン最大幅計算
			_underBarMax = _tabList.get(_centerIndex).getWidth() * CYLISTTAB_SIZE_RATE_W;

			// In icon mode the underline also spans both side insets.
			if (mIsWithIcon) {
				_underBarMax += 2 * _sideOffset;
			}

			if (_underBarMax > _tabDrawWidth) {
				_underBarMax = _tabDrawWidth;
			}

			float tabCenterPosition = getDefaultCenterX();
			float start = -tab.getWidth() * 0.5f;
			start += tabCenterPosition;
        
			//タブ位置設定
			byte red;
			byte green;
			byte blue;
			byte alpha;
			// Non-selected tabs: icon mode uses full alpha (byte -1 is 255). Plain mode scales RGB
			// 52/61/67 by 0.6 to 31/36/40 with alpha -103, which is 153 unsigned, or 60%.
			if (mIsWithIcon) {
				red = 52;
				green = 61;
				blue = 67;
				alpha = -1;
			} else {
				red = (byte)(52 * 0.6f);
				green = (byte)(61 * 0.6f);
				blue = (byte)(67 * 0.6f);
				alpha = -103;
			}
        	tab.setX(start);
        	tab.setColor(red, green, blue, alpha);
        
        	float position;
        	float padding = _offset * CYLISTTAB_SIZE_RATE_W;
        	if (!_needsMove) {
        		position = _sideOffset;
        		for (index = 0; index < length; index++) {
        			tab = _tabList.get(index);
					tab.setX(position);
        			position += tab.getWidth() + padding;
        			tab.setColor(red, green, blue, alpha);
        		}
        	} else {
        		// Tabs right of the centre follow it with one gap each; tabs left of it are placed
        		// backward from the centre tab's x.
        		position = start + (tab.getWidth() + padding);
        		
        		for (index = _centerIndex + 1; index < length; index++) {
        			tab = _tabList.get(index);
        			tab.setX(position);
        			tab.setColor(red, green, blue, alpha);
        			
        			position += tab.getWidth() + padding;
        		}
        		
				position = _tabList.get(_centerIndex)._x;
        		for (index = _centerIndex - 1; index >= 0; index--) {
        			tab = _tabList.get(index);
        			position -= tab.getWidth() + padding;
        			tab.setX(position);
        			tab.setColor(red, green, blue, alpha);
        		}

				// Same edge clamping as fixOverPosition, so a centred end tab cannot leave empty
				// space at either side.
				tab = _tabList.get(0);
				if (tab._x > _sideOffset) {
					position = _sideOffset;
					for (index = 0; index < length; index++) {
						tab = _tabList.get(index);
						tab.setX(position);
						position += tab.getWidth() + padding;
					}
				} else {
					tab = _tabList.get(length - 1);
					float tabRight = tab._x + tab.getWidth();

					float right = _tabDrawWidth - _sideOffset;
					if (tabRight < right) {
						position = right;
						for (int searchIndex = length - 1; searchIndex >= 0; searchIndex--) {
							tab = _tabList.get(searchIndex);
							position -= tab.getWidth();
							tab.setX(position);
							position -= padding;
						}
					}
				}
			}

			String id = baseTab.getID();
			if ((_nowTabID == null && id == null) || (_nowTabID != null && id != null && _nowTabID.equals(id))) {
				isReset = true;
			}
			_nowTabID = id;

			mIsDrawUnderBar = true;

			// The centre tab always gets the full-colour, opaque highlight.
			_tabList.get(_centerIndex).setColor((byte)52, (byte)61, (byte)67, (byte)-1);

			setDrawList();
		}
		
		return isReset;
    }

	/**
	 * Walks from the last tab leftward: skips tabs starting right of the visible width, then adds
	 * tabs until one ends left of 0. Example: ten tabs with 7 to 9 off the right and 0 to 1 off
	 * the left give 6, 5, 4, 3, 2. If every tab starts right of the visible width, the list stays
	 * empty.
	 */
	private void setDrawList()
    {
		_drawList.clear();

		float right = _tabDrawWidth;

		int index = _tabList.size() - 1;

		//カリング処理
		while (index >= 0) {
			CyListTab tab = _tabList.get(index);
			if (tab._x <= right) {
				_drawList.add(tab);
				break;
			}
			index--;
		}

		index--;
		while (index >= 0) {
			CyListTab tab = _tabList.get(index);
			if (tab.getRight() < 0) {
				break;
			}
			_drawList.add(tab);

			index--;
		}
    }

	@Override
    public void onRefreshScreen()
    {
		// A screen change cancels any touch, then rebuilds fonts, sizes, spacing, textures and
		// layout in the same order as the constructor.
		changeTabTouchStatus(null);
		_scroll.onRefreshScreen();

        if (_oneLoop > 0) {
        	//テキスト
			recreateTabTextStatus();

			setBackGround();
        	
        	setOffset();
        	//テキスト
			createText(true);
			
			//タブ作成
			createTab();
        	
			//アンダーライン色設定
			_underBar.setWidth(0);
			reset();
        	
			CyListTab tab = _tabList.get(_centerIndex);
			_underBar.setX(tab._x + (tab.getWidth() - _underBarMax) * 0.5f);
        	
			_selectOffset = 0;

			// An animation under way is resumed at its current angle from the new layout;
			// otherwise the underline is shown at full width.
			if (_scroll._isTabMove) {
				if (_selectIndex != _centerIndex) {
					startAnimation(_selectIndex);
				}

				if (_selectAngle < 90) {
					float ratio = (float)Math.sin(_selectAngle / 180 * Math.PI);
					moveX(_selectOffset * ratio);
				}
			} else {
				_underBar.setWidth(_underBarMax);
			}

			_loadID = null;
			_loadID = _tabList.get(_selectIndex).getID();
        	enableMaxSizeUnderBar();
		} else {
			setBackGround();
		}

		// Sizes may have changed, so the primitives rebuild their vertices.
		_shadow.resetVertex();
		_underBar.resetVertex();
		mAlwaysUnderLine.resetVertex();
    }

	/**
	 * Makes index the selection, updates label weights, hides the underline and records positions
	 * as the animation origin. The shift centres the chosen tab at getDefaultCenterX, then is
	 * reduced so neither row edge crosses its inset. Example: centre 500 and a tab at x 700 with
	 * width 100 give -250; if the last tab would then end at 900 against a 969 limit, the shift
	 * becomes -181.
	 */
	private void startAnimation(int index)
	{
		mStartAnimationIndex = -1;

		int tabCount = _tabList.size();

		_selectIndex = index;

		createText(false);

		mIsDrawUnderBar = false;

		tabCount = _tabList.size();
		for (int i = 0; i < tabCount; i++) {
			_tabList.get(i).setBeforePos();
		}

		CyListTab tab = _tabList.get(_selectIndex);
		_loadID = null;
		_loadID = tab.getID();

		if (!_needsMove) {
			_selectOffset = 0;
		} else {
			_selectOffset = getDefaultCenterX() - (tab._x + tab.getWidth() * 0.5f);

			tab = _tabList.get(0);
			float left = tab._x + _selectOffset;
			if (left > _sideOffset) {
				_selectOffset -= left - _sideOffset;
			} else {
				tab = _tabList.get(tabCount - 1);
				float right = tab._x + tab.getWidth() + _selectOffset;
				float max = _tabDrawWidth - _sideOffset;
				if (right < max) {
					_selectOffset += max - right;
				}
			}
		}

		_underBar.setWidth(0);
	}

	/**
	 * Every position change goes through here so the culled draw list stays current.
	 */
	private void moveX(float distance)
	{
		int tabCount = _tabList.size();
		for (int index = 0; index < tabCount; index++) {
			CyListTab tab = _tabList.get(index);
			tab.moveX(distance);
		}

		setDrawList();
	}
    
	private void createTab()
    {
		CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
        float tabHeight = layoutStatus.getListTabHeight();

		float underBarHeight;
		if (mIsWithIcon) {
			underBarHeight = layoutStatus.getHeaderAreaScale()*2;
		} else {
			underBarHeight = tabHeight / 1.6f * 0.15f;
        }
        if (_oneLoop > 0) {
        	int length = _tabList.size();
        
        	// Example: five 100-wide tabs with gap 62 and insets 31 need 4 × 62 + 62 + 500 = 810,
        	// so a 1000 draw width needs no scrolling.
        	float totalWidth = _offset * CYLISTTAB_SIZE_RATE_W * (length - 1) + _sideOffset * 2;
        	for (int index = 0; index < length; index++) {
        		totalWidth += _tabList.get(index).getWidth();
        	}
        
        	if (totalWidth > _tabDrawWidth && _oneLoop > 1) {
        		_needsMove = true;
			} else {
				_needsMove = false;
			}
        	
			// Truncates to whole pixels when centring the text in the tab band.
			_tabY = (int)((tabHeight - mTabTextStatus.getTextHeight()) * 0.5f);

			if (mIsWithIcon) {
				float width1 = mTabTextStatus.getTextWidth("ああああ");
				// The permeable width is derived from the width of four sample characters plus 70%
				// of a fifth, subtracted from 70% of the draw width.
				float width2 = (float)Math.ceil(width1 + (mTabTextStatus.getTextWidth("あああああ") - width1) * CYLISTTAB_PERMEABLE_RATE);
				float permeableWidth = (int)(_tabDrawWidth * 0.7f + 1) - width2;

				for (int index = 0; index < length; index++) {
					_tabList.get(index).setPermeable(permeableWidth, width2 + 1);
				}
			}
        }
        
		_underBar.setY(tabHeight - underBarHeight);
		// _underBarMax is still 0 on the first call; reset and enableMaxSizeUnderBar set the real
		// width later.
		_underBar.setSize(_underBarMax, underBarHeight);

		if (mIsWithIcon) {
			// The always-on line is half the underline's height, never below 1, and shares its
			// bottom edge.
			float height = underBarHeight * 0.5f;
			if (height < 1) {
				height = 1;
			}
			mAlwaysUnderLine.setY(_underBar._y + _underBar._h - height);
			mAlwaysUnderLine.setSize(mContext.mDeviceInfo._safeWidth, height);
		} else {
			mAlwaysUnderLine.setWidth(0);
		}
    }

	/**
	 * Drops the scroller's drag and, during a tab touch, snaps the row back; the touch status
	 * itself is kept.
	 */
	private void resetMoveStatus()
	{
		_scroll.dragReset();

		if (mTabTouchStatus.isRunningTouch()) {
			_appViewController.setNeedsDraw();

			fixOverPosition();
		}
	}

	@Override
	public boolean onEvent(int eventType, Object message)
	{
		switch (eventType) {
		case CyUIConfig.CyEventEndWebView:
		case CyUIConfig.CyEventMenuStartAction:
		case CyUIConfig.CyEventContentMenuStartAction:
			resetMoveStatus();
			break;
		// A cancelled touch snaps the row and restores the underline, then switches to the
		// cancelled status unless already in it.
		case CyUIConfig.CyEventTouchesCancelled:
			if (mTabTouchStatus.isRunningTouch()) {
				_appViewController.setNeedsDraw();

				fixOverPosition();
				enableMaxSizeUnderBar();
			}

			if (!mTabTouchStatus.isTouchCancelled()) {
				changeTabTouchStatus(new CyTabTouchStatusCancelled());
			}

			_scroll.touchesCancelled();
			break;
		default:
			break;
		}

		return false;
	}

	private float getDefaultCenterX()
	{
		float result = 0;

		boolean done = false;
		CySceneIndexValue sceneIndexValue = _listCanvas.getSceneIndexValue();
		// Favourite and history bookshelf scenes centre tabs on the header's tab centre; other
		// scenes, or a missing header, use half the safe width.
		if (sceneIndexValue.isMyBookshelfFavorite() ||
			sceneIndexValue.isMyBookshelfHistory()) {
			CySceneHeaderView sceneHeader = _listCanvas.getSceneHeader();
			if (sceneHeader != null) {
				result = sceneHeader.getTabCenterX();
				done = true;
			}
		}

		if (!done) {
			CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
			result = deviceInfo._safeWidth * 0.5f;
		}

		return result;
	}

	public RectF getTabRect(float virtualX, float virtualY)
	{
		CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        float height = mContext.mLayoutStatus.getListTabHeight();

		float scale = 1.5f;
		// The margin is 1.5 times the plain-mode underline height; the rectangle spans the safe
		// width and runs from the text top to the underline bottom, each widened by that margin.
		float margin = height / 1.6f * 0.15f * scale;
		return new RectF(deviceInfo._left, virtualY + _tabY - margin, deviceInfo._safeWidth, _underBar._y + _underBar._h - _tabY + margin);
	}

	@Override
	public boolean onCheckPositionForType(int type, float virtualX, float virtualY)
	{
		// Position checks go to the active-tutorial facade with this canvas.
		return CyActiveTutorialFacade.getInstance().processOn(this, virtualX, virtualY);
	}

	public boolean isInMyBookFromTags(byte inMyBook)
	{
		// Linear search by inMyBook only; IDs and names are not compared.
		int size = _tagList.size();
		for (int index = 0; index < size; index++) {
			CyTag tag = _tagList.get(index);
			if (tag.getInMyBook() == inMyBook) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Two lists count as the same only with equal length and equal inMyBook values in the same
	 * order.
	 */
	public boolean isTagListSame(List<CyTag> tags)
	{
		boolean result = true;

		int size = _tagList.size();
		if (size == tags.size()) {
			for (int index = 0; index < size; index++) {
				CyTag tag = _tagList.get(index);
				CyTag otherTag = tags.get(index);
				if (tag.getInMyBook() != otherTag.getInMyBook()) {
					result = false;
					break;
				}
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Scales colours and alpha by a rate from 0 to 1. Example, plain mode at 0.5: tab alpha
	 * (byte)76.5 = 76, tab red 76/255 × 52 ≈ 15; underline alpha 127. Rates above 1 overflow the
	 * byte casts.
	 */
	public void fadeAnimation(float alpha)
	{
		float rate = alpha;

		int alphaValue = (int)(255 * rate);
		byte alphaByte = (byte)alphaValue;

		final byte red;
		final byte green;
		final byte blue;

		final byte tabRed;
		final byte tabGreen;
		final byte tabBlue;
		final byte tabAlpha;

		if (mIsWithIcon) {
			red = (byte)(52 * rate);
			green = (byte)(61 * rate);
			blue = (byte)(67 * rate);
			_underBar.setColor(red, green, blue, alphaByte);

			mAlwaysUnderLine.setColorOne((byte)235, (byte)237, (byte)238, alphaByte);

			tabAlpha = alphaByte;
			tabRed = red;
			tabGreen = green;
			tabBlue = blue;
		} else {
			red = (byte)(0 * rate);
			green = (byte)(145 * rate);
			blue = (byte)(93 * rate);
			_underBar.setColor(red, green, blue, alphaByte);

			tabAlpha = (byte)(153 * rate);
			tabRed = (byte)((tabAlpha & 0xFF) / 255f * 52);
			tabGreen = (byte)((tabAlpha & 0xFF) / 255f * 61);
			tabBlue = (byte)((tabAlpha & 0xFF) / 255f * 67);
		}

		int size = _tabList.size();
		for (int index = 0; index < size; index++) {
			CyListTab tab = _tabList.get(index);
			tab.setColor(tabRed, tabGreen, tabBlue, tabAlpha);
			tab.setPermeableAlpha(alphaByte);
		}

		// The shadow's vertices 0 and 2 get alpha 27 × rate, vertices 1 and 3 get 3 × rate.
		_shadow.setAlpha(0, (byte)(27 * rate));
		_shadow.setAlpha(1, (byte)(3 * rate));
		_shadow.setAlpha(2, (byte)(27 * rate));
		_shadow.setAlpha(3, (byte)(3 * rate));
		// The centre tab keeps the full colour, scaled by the same rate.
		if (size > _centerIndex) {
			_tabList.get(_centerIndex).setColor((byte)(52 * rate), (byte)(61 * rate), (byte)(67 * rate), alphaByte);
		}
	}

	private void recreateTabTextStatus()
	{
		if (mIsWithIcon) {
			mTabTextStatus = new CyTextStatus(12 * mContext.mLayoutStatus.getHeaderAreaScale());
		} else {
			mTabTextStatus = new CyTextStatus(15 * mContext.mLayoutStatus.getHeaderAreaScale());
		}

		CyTextStatusParameter parameter = new CyTextStatusParameter();
		parameter.setIsBold();
		// The bold style copies the regular font size, so both label weights have equal height.
		mTabBoldTextStatus = new CyTextStatus(mTabTextStatus.getFontSize(), parameter);
	}

	/**
	 * Passing null returns to the idle status. The old status is cleaned up before the switch,
	 * except when null is requested while already idle, which does nothing.
	 */
	private void changeTabTouchStatus(CyTabTouchStatus tabTouchStatus)
	{
		CyTabTouchStatus oldParam = mTabTouchStatus;
		if (tabTouchStatus == null) {
			if (oldParam == mNullTabTouchStatus) {
				return;
			}
		}

		if (oldParam != null) {
			oldParam.cleanup();
		}

		if (tabTouchStatus == null) {
			tabTouchStatus = mNullTabTouchStatus;
		}
		mTabTouchStatus = tabTouchStatus;
	}

	@Override
	public void onFinal()
	{
		CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;

		// Each tab releases its textures through the loader; the list is cleared afterward, so
		// later touch or draw calls find no tabs.
		for (CyListTab tab : _tabList) {
			tab.onFinal(textureLoader);
		}
		_tabList.clear();
	}
}
