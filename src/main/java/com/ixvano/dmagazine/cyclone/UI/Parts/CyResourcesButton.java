/*
 * A button drawn as one sprite whose texture comes from a supplied loader, with separate textures
 * for the normal and selected looks. Position and size setters write both the button fields and
 * the sprite, so the button's bounds and its drawing stay in step. A state change rebuilds the
 * texture pair through the loader. onFinal releases both textures through the context's texture
 * loader before the base cleanup.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyResourcesButton extends CyButton {

	private CyButtonTextureLoader mTextureLoader;
	protected CySprite _sprite = new CySprite();
	private CyTexture _texture = null;
	private CyTexture _selectedTexture = null;

	public CyResourcesButton(CyNodeContext node, CyApplicationViewController appContext, CyButtonStatus status, CyButtonTextureLoader loader) {
		super(node, appContext, status);

		mTextureLoader = loader;
		// Both textures are loaded before the sprite is given one, so it has something to show
		// from the start.
		setStateTexture();

		_sprite.changeTextureWithUV(_texture);
	}

	@Override
	public void setState(byte state) {
		if (getState() != state) {
			// This check runs before super.setState changes the state: a move into or out of state
			// 2 keeps the existing textures and only switches which one is shown.
			boolean needsCreateTexture = (state != 2) && (getState() != 2);
			super.setState(state);
			if (needsCreateTexture) {
				setStateTexture();
			}
			changeTexture();
		}
	}

	private void setStateTexture() {
		final byte state = getState();
		// The previous texture is handed to the loader together with the current state.
		_texture = mTextureLoader.createForDefault(mContext, state, _texture);
		_selectedTexture = mTextureLoader.createForSelected(mContext, state, _selectedTexture);
	}

	@Override
	public void onRefreshScreen() {
		super.onRefreshScreen();
		_sprite.resetVertex();
	}

	@Override
	public void changeTexture() {
		if (isSelected() == true) {
			_sprite.changeTexture(_selectedTexture);
		} else {
			_sprite.changeTexture(_texture);
		}

		_appViewController.setNeedsDraw();
	}

	@Override
	public void onDraw(CyGraphicSystem gs) {
		// In state 10 nothing is drawn, although the sprite and its textures stay loaded.
		if (getState() == 10) {
			return;
		}

		gs.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
		gs.draw(_sprite);
	}

	@Override
	public void setX(float x) {
		_buttonX = x;
		_sprite.setX(x);
	}

	@Override
	public void setY(float y) {
		_buttonY = y;
		_sprite.setY(y);
	}

	@Override
	public void setPosition(float x, float y) {
		_buttonX = x;
		_buttonY = y;
		_sprite.setPosition(x, y);
	}

	@Override
	public void setWidth(float width) {
		_buttonW = width;
		_sprite.setWidth(width);
	}

	@Override
	public void setHeight(float height) {
		_buttonH = height;
		_sprite.setHeight(height);
	}

	@Override
	public void setSize(float width, float height) {
		_buttonW = width;
		_buttonH = height;
		_sprite.setSize(width, height);
	}

	@Override
	public void setRect(float x, float y, float width, float height) {
		_buttonX = x;
		_buttonY = y;
		_buttonW = width;
		_buttonH = height;
		_sprite.setRect(x, y, width, height);
	}

	@Override
	public CySprite getSprite() {
		return _sprite;
	}

	@Override
	public void setAlpha(byte alpha) {
		// The alpha goes to the sprite in its blend-one form, which matches the ONE blend type set
		// in onDraw.
		_sprite.setAlphaBlendOne(alpha);
	}

	@Override
	public CyTexture getTexture() {
		return _texture;
	}

	@Override
	public String getTextureName() {
		return mTextureLoader.getDefaultTextureName();
	}
	
	@Override
	public void onFinal() {
		
		// Each texture is nulled after release, so a second call does not release it again.
		CyTextureLoaderForApplication tl = mContext.mTextureLoader;
		if (_texture != null) {
			tl.releaseTexture(_texture);
			_texture = null;
		}
		if(_selectedTexture != null){
			tl.releaseTexture(_selectedTexture);
			_selectedTexture = null;
		}
		

		super.onFinal();
	}
}
