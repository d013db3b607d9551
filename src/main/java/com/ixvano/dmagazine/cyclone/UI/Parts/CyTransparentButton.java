/*
 * Draws a button as one sprite whose texture comes from a CyButtonTextureLoader for the current
 * button state. The sprite is tinted by a stored RGB colour scaled by alpha, and that scale is
 * halved while the button is selected. Every geometry setter writes the value both to the
 * inherited button fields and to the sprite, so the two stay in step. A state change reloads the
 * texture unless state 2 is involved, then re-applies the colour and requests a redraw. onFinal
 * returns the texture to the context's loader before the parent finalizes.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

/**
 * シンプルなボタン
 *
 */
public class CyTransparentButton extends CyButton {
	protected CySprite _sprite;
	private CyTexture _texture;
	/**
	 * Colour and alpha are held as signed bytes and read back with & 0xff, so (byte) 0xff means
	 * full intensity (255).
	 */
	private byte _alpha;
	private byte _r;
	private byte _g;
	private byte _b;
	/**
	 * Supplies the texture for each state; it is handed the current texture and returns the one to
	 * use from then on.
	 */
	private CyButtonTextureLoader mTextureLoader;


	public CyTransparentButton(CyNodeContext nodeContext, CyApplicationViewController controller, CyButtonStatus buttonStatus, CyButtonTextureLoader textureLoader) {
		super(nodeContext, controller, buttonStatus);
		_sprite = new CySprite();
		mTextureLoader = textureLoader;
		_texture = null;
		_alpha = (byte) 0xff;
		_r = (byte) 0xff;
		_g = (byte) 0xff;
		_b = (byte) 0xff;

		// Must run after mTextureLoader and _texture are set, because setStateTexture passes both
		// to the loader.
		setStateTexture();
		_sprite.changeTextureWithUV(_texture);
	}

	public void setRGB(byte r, byte g, byte b) {
		_r = r;
		_g = g;
		_b = b;

		// The sprite colour depends on both RGB and alpha, so the new RGB only takes effect once
		// setAlpha recomputes it.
		setAlpha(_alpha);
	}

	@Override
	public void setState(byte state) {
		// Same state returns at once, so there is no texture reload and no redraw request.
		if (getState() == state) return;
		// 状態2への変化、または状態2からの変化ではテクスチャを作り直さない
		boolean hasChangeTexture = (state != 2) && (getState() != 2);
		super.setState(state);

		if (hasChangeTexture) {
			setStateTexture();
		}
		// Runs on every real state change, including changes to and from 2, so the selected-state
		// dimming and the redraw request are always refreshed.
		changeTexture();
	}

	private void setStateTexture() {
		byte state = getState();
		_texture = mTextureLoader.createForDefault(mContext, state, _texture);
		_sprite.changeTexture(_texture);
	}

	@Override
	public void onRefreshScreen() {
		super.onRefreshScreen();
		_sprite.resetVertex();
	}

	@Override
	public void changeTexture() {
		setAlpha(_alpha);
		_sprite.changeTexture(_texture);
		_appViewController.setNeedsDraw();
	}

	@Override
	public void onDraw(CyGraphicSystem gs) {
		// State 10 draws nothing; every other state draws the sprite with the ONE blend type.
		switch (getState()) {
		case 10:
			break;

		default:
			gs.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
			gs.draw(_sprite);
		}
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
	public void setWidth(float w) {
		_buttonW = w;
		_sprite.setWidth(w);
	}

	@Override
	public void setHeight(float h) {
		_buttonH = h;
		_sprite.setHeight(h);
	}

	@Override
	public void setSize(float w, float h) {
		_buttonW = w;
		_buttonH = h;
		_sprite.setSize(w, h);
	}

	@Override
	public void setRect(float x, float y, float w, float h) {
		_buttonX = x;
		_buttonY = y;
		_buttonW = w;
		_buttonH = h;
		_sprite.setRect(x, y, w, h);
	}

	@Override
	public CySprite getSprite() {
		return _sprite;
	}

	@Override
	public void setAlpha(byte alpha) {
		_alpha = alpha;
		// Every channel, including alpha, is multiplied by the same rate. Example: alpha 0xff and
		// not selected gives rate 1.0 and full colour; selected gives 0.5, so 255 * 0.5 = 127.5
		// and the byte cast truncates it to 127.
		float rate = isSelected() ? (_alpha & 0xff) / 255.0f * 0.5f : (_alpha & 0xff) / 255.0f;
		_sprite.setColor((byte) ((_r & 0xff) * rate), (byte) ((_g & 0xff) * rate), (byte) ((_b & 0xff) * rate) , (byte) (255 * rate));
	}

	@Override
	public CyTexture getTexture() {
		return _texture;
	}

	/**
	 * Only stores the texture; the sprite keeps its old texture until changeTexture or
	 * setStateTexture hands it the new one.
	 */
	public void setTexture(CyTexture texture) {
		_texture = texture;
	}

	@Override
	public String getTextureName() {
		return mTextureLoader.getDefaultTextureName();
	}

	@Override
	public void onFinal() {
		// 一応解放しておく
		CyTextureLoaderForApplication loader = mContext.mTextureLoader;
		// Clearing the field after release means a second onFinal call does not release the same
		// texture again.
		if (_texture != null) {
			loader.releaseTexture(_texture);
			_texture = null;
		}

		super.onFinal();
	}
}
