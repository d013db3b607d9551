/*
 * Extends the simple article thumbnail with edit-mode parts: a selection background primitive and
 * a checkbox sprite, both held in one CyListThumbnailEditParts instance. Most overrides run the
 * superclass step first and then forward to the edit parts, so the parts are created and removed
 * after the base objects. setColor is the exception: it updates the parts before the base. setRect
 * and setThmY place the background across the safe width and the checkbox on the area's top-left
 * corner. In edit mode, touches are decided only by the edit parts.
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

public class CyListThumbnailArticleSimpleWithEdit extends CyListThumbnailArticleSimple{

	@Override
	public void setRect(CyThumbnailLineStatus threadStatus){
		// The scene status is cast to CyListStatus here and in most overrides below, so this item
		// must live in a list scene or the cast throws ClassCastException.
		super.setRect(threadStatus);
		setEditPosition(mEditParts.getSelectBack(), mEditParts.getCheckbox(),
				(CyListStatus)threadStatus.getSceneStatus());
	}

	@Override
	public void setThmY(CyListStatus status){
		// Only vertical values are refreshed here. The checkbox keeps the same upward overhang as
		// setEditPosition: with _selectSize 40, size is 22 and its top sits 5.5 above the area's
		// y.
		super.setThmY(status);
		{
			CyPrimitive selectBack = mEditParts.getSelectBack();
			if(selectBack != null){
				selectBack.setHeight(getListAreaHeight(status));
			}
		}
		{
			CySprite checkbox = mEditParts.getCheckbox();
			if(checkbox != null){
				float size = status._selectSize * 0.55f;
				checkbox.setY(getAreaSprite()._y - (size * 0.25f));
			}
		}
	}

	/**
	 * Either part returned by this holder may be null, which is why every positioning step checks
	 * for null before using it.
	 */
	private CyListThumbnailEditParts mEditParts = new CyListThumbnailEditParts();

	public CyListThumbnailArticleSimpleWithEdit(
			int index, CyThumbnailLineStatus threadStatus,
			CyContent content) {
		super(index, threadStatus, content);
	}

	@Override
	public void createObjectInDrawList(CyApplicationViewController applicationViewController,
			CyThumbnailLineStatus threadStatus, byte threadIndex) {
		// The edit parts are set up only after the base draw objects exist.
		super.createObjectInDrawList(applicationViewController, threadStatus, threadIndex);
		mEditParts.setParts(((CyListStatus)threadStatus.getSceneStatus()), this);
	}

	@Override
	public void removeObjectWithoutDrawList(
			CyApplicationViewController applicationViewController,
			CySceneStatus sceneStatus) {
		super.removeObjectWithoutDrawList(applicationViewController, sceneStatus);
		mEditParts.removeParts((CyListStatus)sceneStatus);
	}

	@Override
	public byte getIsEditTouch(){
		return mEditParts.getIsEditTouch();
	}

	@Override
	public byte checkTouchType(float x, float y, int beforeTouchType, CySceneStatus sceneStatus){
		CyListStatus listStatus = (CyListStatus)sceneStatus;
		if(listStatus.isEditMode()){
			// In edit mode the touch is shifted into item-local coordinates (relative to _centerX
			// and _y) and only the edit parts decide the touch type. beforeTouchType is ignored there.
			x = (float)(x - _centerX);
			y = (float)(y - _y);
			return mEditParts.checkTouchType(x, y, listStatus, this);
		}
		return super.checkTouchType(x, y, beforeTouchType, sceneStatus);
	}

	@Override
	public void cancelRequest(CyTextureLoaderForApplication textureLoaderForApplication, CySceneStatus sceneStatus){
		// Read before calling super, so the check reflects the state before cancellation; edit
		// colors are reapplied only if a thumbnail object had been requested.
		boolean isRequested = (_thmObject != null);
		super.cancelRequest(textureLoaderForApplication, sceneStatus);
		if(isRequested){
			setEditColor();
		}
	}

	@Override
	public void setIsEditSelect(boolean isEditSelect, CyListStatus listStatus){
		mEditParts.setIsEditSelect(isEditSelect, listStatus, this);
	}

	@Override
	public boolean setIsEditSelectFromContent(CyListStatus listStatus){
		return mEditParts.setIsEditSelectFromContent(this, listStatus);
	}

	@Override
	public boolean isEditAnySelect(){
		return mEditParts.isEditAnySelect();
	}

	@Override
	public boolean isEditAllSelect(){
		return mEditParts.isEditAllSelect();
	}

	@Override
	public void setColor(boolean needsLight) {
		mEditParts.setColor(needsLight, this);
		super.setColor(needsLight);
	}

	@Override
	public boolean animateColor(int step, CySceneStatus sceneStatus) {
		// Both animations always advance; the result is true if either returns true, because a
		// true from the edit parts overrides the base result and a false leaves it unchanged.
		boolean returnValue = super.animateColor(step, sceneStatus);
		boolean returnValue2 = mEditParts.animateColor(step, (CyListStatus)sceneStatus, this);
		if(returnValue2){
			returnValue = returnValue2;
		}
		return returnValue;
	}

	@Override
	public void addShadowBuffer(CyGraphicSystem graphicSystem) {
		// Does not call super; the thumbnail shadow, the edit parts' shadow and the back primitive
		// are added to the buffer in this order.
		if(_thumbnailShadow != null){
			_thumbnailShadow.addBuffer(graphicSystem);
		}
		mEditParts.addShadowBufferIfOld(graphicSystem);
		if(_drawBack != null){
			graphicSystem.addBuffer(_drawBack);
		}
	}

	@Override
	public void drawForList(CyGraphicSystem graphicSystem, boolean isSelectDraw){
		super.drawForList(graphicSystem, isSelectDraw);
		// Edit parts are drawn after the base content, and only when isSelectDraw is set.
		if(isSelectDraw){
			mEditParts.draw(graphicSystem);
		}
	}

	@Override
	public void setAlpha(byte alpha) {
		super.setAlpha(alpha);
		mEditParts.setAlpha(alpha, this);
	}

	@Override
	public void setEditColor(){
		mEditParts.setEditColor(this);
	}

	@Override
	public boolean isSelectEditColorFrom2024UI(){
		return mEditParts.isSelectEditColorFrom2024UI();
	}

	@Override
	public void setEditPosition(CyPrimitive selectBack, CySprite checkbox, CyListStatus listStatus){
		// Relative to the item's center, -_centerX starts the background at the list's x origin,
		// and it spans the safe width.
		if(selectBack != null){
			selectBack.setX((float)-_centerX);
			selectBack.setSize(listStatus._safeWidth, getListAreaHeight(listStatus));
		}
		if(checkbox != null){
			// The checkbox is 55% of _selectSize, moved left and up by a quarter of that size: an
			// area at (100, 50) with _selectSize 40 gives a 22 by 22 box at (94.5, 44.5).
			float size = listStatus._selectSize * 0.55f;
			CyPrimitive area = getAreaSprite();
			float offset = 0.25f * size;
			//チェックボックスをエリアの左上角に少しはみ出して配置
			checkbox.setRect(area._x - offset, area._y - offset, size, size);
		}
	}

	@Override
	public void onRefreshScreenList(CyTextureLoaderForApplication textureLoaderForApplication, CyThumbnailLineStatus threadStatus){
		super.onRefreshScreenList(textureLoaderForApplication, threadStatus);
		// The edit parts refresh after the base refresh has finished.
		mEditParts.onRefreshScreen();
	}
}
