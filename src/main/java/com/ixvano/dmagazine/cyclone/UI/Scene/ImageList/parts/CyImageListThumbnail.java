/*
 * Draws and hit-tests one image thumbnail in the image list: a drum thumbnail placed by its own
 * stored y and sized from CyImageListStatus. setRect fits the panel into a column width and flags
 * the area height as stale. A group then calls refreshWithAreaHeight with the row height, which
 * centres the panel and adds a backing rect when the row is larger. draw paints the backing, the
 * panel and then the menu icon. checkTouchType maps a touch to no hit, the content menu or the
 * viewer.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.parts;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPlacementSprite2;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailObject;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailTextListBlank;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

public class CyImageListThumbnail extends CyDrumThumbnail{
	
	private double _y = 0.0;
	/**
	 * Number of thumbnails sharing a row; the column width divides mDrawAreaWidth by this value.
	 */
	private int mLineUp = 2;

	public CyImageListThumbnail(int index, CyThumbnailLineStatus lineStatus, CyContent content) {
		super(index, lineStatus, content);
	}

	public void setLineUp(int lineUp) {
		mLineUp = lineUp;
	}

	@Override
	public double getY() {
		return _y;
	}
	
	@Override
	public void setY(double pos) {
		_y = pos;
	}
	
	@Override
	public void createObjectInDrawList(CyApplicationViewController layer, CyThumbnailLineStatus lineStatus, byte createParts) {
		super.createObjectInDrawList(layer, lineStatus, createParts);
		CyPrimitive imageSprite = getAreaSprite();
		// The shadow follows the area sprite built by the base call, with a thickness of 3% of the
		// scene thumbnail height.
		_thumbnailShadow.setRect(lineStatus.getSceneStatus()._thmHeight * 0.03f, imageSprite._x, imageSprite._y, imageSprite._w, imageSprite._h);
	}

	// Returns 0 for no hit, 4 for the menu icon, 1 for the thumbnail panel
	@Override
	public byte checkTouchType(float touchX, float touchY, int beforeTouchType, CySceneStatus sceneStatus) {
		// Coordinates are taken relative to the horizontal centre and the top edge, so the hit
		// zone spans -w/2 to w/2 and 0 to h.
		float offTouchX = (float)(touchX - _centerX);
		float offTouchY = (float)(touchY - _y);
		boolean inTouch = false;
		
		CyImageListStatus stat = (CyImageListStatus) sceneStatus;
		CyPrimitive zone = getAreaSprite();
		if(offTouchY >= 0 && offTouchY <= zone._h) {
			if(offTouchX >= -zone._w * 0.5f && offTouchX <= zone._w * 0.5f) {
				inTouch = true;
			}
		}
		if(!inTouch)return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
		
		if(_thmObject != null) {
			CyPlacementSprite2 menuSprite = getIconSprite();
			if(menuSprite != null) {
				// Only lower bounds are tested, with tolerances of 5% and 10% of the menu size.
				// Any point inside the zone that lies right of and below the icon corner counts as
				// the menu.
				if(offTouchX > menuSprite._x - stat._contentMenuSize * 0.05f
						&& offTouchY > menuSprite._y - stat._contentMenuSize * 0.1f) {
					return CySceneConfig.CY_TOUCHVIEWTYPE_CONTENTMENU;
				}
			}
		}
		
		// Panel bounds are exclusive, so a touch exactly on the panel edge falls through to no
		// hit.
		float panelW = _drawPanel._w * 0.5f;
		if(offTouchX > -panelW && offTouchX < panelW) {
			if(offTouchY > _drawPanel._y && offTouchY < _drawPanel._y + _drawPanel._h) {
				return CySceneConfig.CY_TOUCHVIEWTYPE_VIEWER;
			}
		}
		return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
	}

	@Override
	public void draw(CyGraphicSystem g) {
		g.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
		// The backing rect, when present, is drawn first so the panel sits on top of it.
		if(_drawBack != null)g.draw(_drawBack);
		g.draw(_drawPanel);
		if(_thmObject == null)return;
		g.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
		CyPlacementSprite2 menuIcon = getIconSprite();
		if(menuIcon != null) {
			// Blank content gets no menu icon.
			if(!_content.isBlank())menuIcon.draw(g);
		}
	}
	
	@Override
	public void setRect(CyThumbnailLineStatus lineStatus) {
		CyImageListStatus sceneStatus = (CyImageListStatus)lineStatus.getSceneStatus();
		
		float w, h;
		
		// Example: draw width 1064, two per row and offset 16 give w = 516. Ratios above 0.7 keep
		// that width, so 1.5 gives h = 344. Smaller ratios cap the height at w / 0.7, so 0.5 gives
		// h = 737.1 and w = 368.6.
		w = sceneStatus.mDrawAreaWidth / mLineUp - sceneStatus._thmXOffset;
		
		if(_texRate > 0.7f) {
			h = w / _texRate;
		}else {
			h = w / 0.7f;
			w = h * _texRate;
		}
		
		_drawPanel.setX(-w * 0.5f);
		_drawPanel.setSize(w, h);

		
		confirmStateSize(lineStatus);
		confirmRightUpSize(lineStatus);
		confirmRightUpPosition(lineStatus);
		confirmStatePosition(lineStatus);
		
		
		if(_thmObject != null)_thmObject.setNeedsTextPosition();
		
		// Signals the owning group that refreshWithAreaHeight must run with the new row height.
		mNeedsRefreshAreaHeight = true;
	}

	private boolean mNeedsRefreshAreaHeight = false;
	
	public void refreshWithAreaHeight(CyImageListStatus sceneStatus, float newAreaHeight) {

		mNeedsRefreshAreaHeight = false;
		
		float oldW = _drawPanel._w;
		float oldH = _drawPanel._h;
		
		float newW;
		
		newW = sceneStatus.mDrawAreaWidth / mLineUp - sceneStatus._thmXOffset;
		float newH = newAreaHeight;
		
		boolean bNoNeedToDrawBack = false;

		// A backing rect is needed only when the row is wider or taller than the panel; it is
		// created once and then reused.
		if( oldW < newW ||
			oldH < newH){
			if(_drawBack == null){
				_drawBack = new CyPrimitive();
				_drawBack.setRGB((byte) -14);
			}
		}else{
			bNoNeedToDrawBack = true;
		}
		
		float newX = -newW * 0.5f;
		float newY;
		
		
		if(bNoNeedToDrawBack){
			newY = 0;
			_drawPanel.setY(newY);
			_drawBack = null;
		}else{
			// Centres the panel vertically; for example, a panel of height 344 in a row of 737
			// gets y = 196.5. The backing spans the full row width and height, starting at the new
			// x.
			newY = (newH - oldH) * 0.5f;
			_drawPanel.setY(newY);
		
			_drawBack.setRect(newX, 0, newW, newAreaHeight);
		}
	}
	
	@Override
	public void setTextString(CyThumbnailLineStatus lineStatus) {
		// Text is read only once; later calls keep the first strings, which have their line breaks
		// removed.
		if(_nameText != null)return;
		_nameText = CyString.removeNewLineCode(_content.getTextMain());
		_dateText = CyString.removeNewLineCode(_content.getTextSub());
		setBlankTextIfNeeds();
	}
	
	@Override
	public void setTextPosition(CyThumbnailLineStatus lineStatus) {
		if(_thmObject == null)return;
		
		CySceneStatus sceneStatus = lineStatus.getSceneStatus();
		
		CyPlacementSprite2 menu = getIconSprite();
		if(menu != null) {
			CyPrimitive zone = getAreaSprite();
			float size = sceneStatus._contentMenuSize;

			// Places the menu icon at the bottom-right of the area, inset by 1.2 and 1.06 times
			// its size. The inner sprite is centred at 0.7059 of that size, so a size of 95.76
			// gives an inner size of 67.6 and a margin of 14.08.
			menu.setPosition(zone._x + zone._w - size * 1.2F, zone._y + zone._h - size * 1.06f);
			((CySprite)menu.getSprite1()).setSize(size, size);
			float innerSize = size * 0.7059f;
			((CySprite)menu.getSprite2()).setRect((size - innerSize) * 0.5f, (size - innerSize) * 0.5f, innerSize, innerSize);
		}
		
		_thmObject._needsTextPosition = false;
	}

	@Override
	public void requestThumbnail(CyThumbnailLineStatus lineStatus) {
		if(_thmObject == null) {
			_thmObject = new CyThumbnailObject(_content, lineStatus, new CyThumbnailTextListBlank());
			// The content reference is retained only when the thumbnail object is first created,
			// so repeated requests add no further references.
			_content.retainThmReference();
		}
	}
	
	
	@Override
	public boolean shouldFixText() {
		return false;
	}
	
	@Override
	public boolean needsBookFormatDraw() {
		return getTextLineIcon() != null && getTextLoad() == 2;
	}
	
	@Override
	public void selectIconColor(CySceneStatus sceneStatus) {
		// Stored multiplied by 40; setIconColorForSprite divides by 40 to recover 153 for each RGB
		// channel.
		_iconColor = 153 * 40;
		setIconColorForSprite();
	}
	
	@Override
	protected boolean setIconColorForSprite() {
		if(needsDefaultIconSprite()){
			CyPlacementSprite2 icon = getIconSprite();
			if(icon != null) {
				byte c = (byte)(_iconColor / 40);
				icon.setRGBOne(c, c, c);
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void setIconColorForSpriteWithAlpha(byte rate) {
		CyPlacementSprite2 icon = getIconSprite();
		if(icon != null) {
			// rate is read as unsigned 0 to 255, so -1 gives the full 153 before the byte cast and
			// 128 gives 76.
			float c = (_iconColor / 40) * ((rate & 255) / 255.0f);
			icon.setAlphaBlendOne((byte)c);
		}
	}

	@Override
	protected short addAnimateIconColor(CySceneStatus sceneStatus) {
		return 153;
	}

	public float getHeight() {
		return _drawPanel._h;
	}

	public int getLineUp() {
		return mLineUp;
	}
	
	public boolean needsRefreshAreaHeight(){
		
		return mNeedsRefreshAreaHeight;
	}
}
