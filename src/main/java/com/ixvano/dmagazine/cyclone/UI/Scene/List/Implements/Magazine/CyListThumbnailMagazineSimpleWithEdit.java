/*
 * Adds edit-mode parts (a selection background and a checkbox, read from one
 * CyListThumbnailEditParts) to a simple magazine list item, forwarding lifecycle, touch,
 * selection, color, alpha and drawing calls to that parts object around the parent's handling. The
 * parts are attached after the parent creates its draw objects, removed after the parent removes
 * its own, and positioned by setEditPosition after each setRect. In edit mode, touches go only to
 * the parts, in item-relative coordinates. Layout differs from the article thumbnail: the
 * background spans the safe width and the checkbox sits outside the area sprite's corner.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Magazine;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts.CyListThumbnailEditParts;

public class CyListThumbnailMagazineSimpleWithEdit extends CyListThumbnailMagazineSimple
{
	/**
	 * One parts object per item; every edit-related override below forwards to it.
	 */
	private CyListThumbnailEditParts mEditParts = new CyListThumbnailEditParts();
	
	public CyListThumbnailMagazineSimpleWithEdit( int contentId , CyThumbnailLineStatus status , CyContent content ){
		super( contentId , status , content );
	}

	@Override
	public void createObjectInDrawList(CyApplicationViewController controller,CyThumbnailLineStatus status , byte positionType ){
		super.createObjectInDrawList( controller , status , positionType );
		// After super so the parent's objects exist; the line status's scene status must be a
		// CyListStatus.
		mEditParts.setParts( (CyListStatus)status.getSceneStatus() , this );
	}
	
	@Override
	public void removeObjectWithoutDrawList( CyApplicationViewController controller , CySceneStatus status ){
		super.removeObjectWithoutDrawList( controller , status );
		// Parts are removed after the parent has removed its objects.
		mEditParts.removeParts( (CyListStatus)status );
	}
	
	
	// テキストなし、チェックボックス
	@Override
	public byte getIsEditTouch(){
		return mEditParts.getIsEditTouch();
	}
	
	@Override
	public byte checkTouchType( float x , float y , int beforeTouchType , CySceneStatus status ){
		CyListStatus listStatus = (CyListStatus)status;
		// In edit mode the parent never sees the touch; the point is shifted by _centerX and _y,
		// e.g. y 120 with _y 100 becomes 20.
		if ( listStatus.isEditMode() ){
			x -= (float)_centerX;
			y -= (float)_y;
			return mEditParts.checkTouchType( x , y , listStatus , this );
		}
		return super.checkTouchType( x , y, beforeTouchType,status );
	}
	
	@Override
	public void cancelRequest( CyTextureLoaderForApplication loader , CySceneStatus status ){
		// Checked before super, so the state tested is the one before the cancel; edit coloring is
		// then reapplied only if a thumbnail object existed.
		boolean isEditColor = _thmObject != null;
		super.cancelRequest( loader, status );
		if ( isEditColor ){
			setEditColor();
		}
	}

	// 機能
	@Override
	public void setIsEditSelect( boolean isSelect , CyListStatus status ){
		mEditParts.setIsEditSelect( isSelect , status , this );
	}
	
	@Override
	public boolean setIsEditSelectFromContent( CyListStatus status ){
		return mEditParts.setIsEditSelectFromContent( this , status );
	}
	
	@Override
	public boolean isEditAnySelect(){
		return mEditParts.isEditAnySelect();
	}
	
	@Override
	public boolean isEditAllSelect(){
		return mEditParts.isEditAllSelect();
	}
	
	// 描画
	@Override
	public void setColor( boolean isShift ){
		mEditParts.setColor( isShift , this );
		super.setColor( isShift );
	}
	
	@Override
	public boolean animateColor( int addTime , CySceneStatus status ){
		// Both animations always advance; true is returned if either reports true.
		boolean ret = super.animateColor( addTime , status );
		if ( mEditParts.animateColor( addTime ,(CyListStatus)status , this ) ) return true;
		return ret;
	}
	
	@Override
	public void addShadowBuffer( CyGraphicSystem graphic ){
		// Replaces the parent's buffering: thumbnail shadow, parts shadow, then _drawBack, with
		// null shadow and back skipped.
		if ( _thumbnailShadow != null ) _thumbnailShadow.addBuffer( graphic );
		mEditParts.addShadowBufferIfOld( graphic );
		if ( _drawBack != null ) graphic.addBuffer( _drawBack );
	}
	
	
	@Override
	public void drawForList( CyGraphicSystem g , boolean isFront ){
		super.drawForList( g , isFront );
		// Only the front pass draws the parts, after the parent.
		if ( isFront ) mEditParts.draw( g );
	}
	
	
	@Override
	public void setAlpha( byte alpha ){
		super.setAlpha( alpha );
		mEditParts.setAlpha( alpha , this );
	}
	
	// 以下、パーツ関数
	@Override
	public void setEditColor(){
		mEditParts.setEditColor( this );
	}
	
	@Override
	public boolean isSelectEditColorFrom2024UI(){
		return mEditParts.isSelectEditColorFrom2024UI();
	}
	
	@Override
	public void setRect( CyThumbnailLineStatus status ){
		super.setRect( status );
		// Positions the parts from the layout super.setRect has just set.
		setEditPosition(
			mEditParts.getSelectBack() , 
			mEditParts.getCheckbox() , 
			(CyListStatus)status.getSceneStatus()
		);
	}
	
	@Override
	public void setEditPosition( CyPrimitive selectBack , CySprite checkBox , CyListStatus status ){
		if ( selectBack != null ){
			// The background starts at -_centerX and spans _safeWidth, e.g. _centerX 180 and
			// _safeWidth 360 cover 0 to 360 in screen x, with the height from getListAreaHeight.
			selectBack.setX( -(float)_centerX );
			selectBack.setSize( status._safeWidth , getListAreaHeight( status ) );
		}
		if ( checkBox != null ){
			// Same 0.55 × _selectSize square as the article item, but moved a quarter width
			// outward from the area sprite's corner, e.g. width 44 gives an offset of -11.
			float width = status._selectSize * 0.55f;
			CyPrimitive sprite = getAreaSprite();
			checkBox.setRect(
				sprite._x - width * 0.25f , 
				sprite._y - width * 0.25f , 
				width , width 
			);
		}
	}

	

	
	@Override
	public void onRefreshScreenList( CyTextureLoaderForApplication loader , CyThumbnailLineStatus status ){
		super.onRefreshScreenList( loader , status );
		// The parts are refreshed after the parent's refresh.
		mEditParts.onRefreshScreen();
	}
}
