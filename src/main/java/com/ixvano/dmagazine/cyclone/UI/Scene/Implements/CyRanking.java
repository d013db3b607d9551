/*
 * Shows a ranking badge: an icon sprite with the rank number drawn as black text over it. The
 * constructor only requests the text texture, and setSpriteStatus later builds both sprites once.
 * Until then, drawing, colour and position calls do nothing, because _icon stays null. release
 * hands the text texture back to the loader.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;

public class CyRanking {

	/**
	 * Texture holding the rank digits; it is created in the constructor and set to null by
	 * release.
	 */
	private CyTexture _textTexHolder;
	private CySprite  _icon = null;
	private CySprite  _textSprite;

	/**
	 * The text is the decimal rank (7 becomes "7"), capped at the scene's _rankingMaxWidth.
	 */
	public CyRanking(int ranking, CySceneStatus sceneStatus, boolean useMincho) {

		// text holder
		_textTexHolder = sceneStatus.createTextHolder(String.format("%d", ranking), sceneStatus.getRankingStatus(),
				sceneStatus._rankingMaxWidth, useMincho, null);
	}

	public void setSpriteStatus(CySceneStatus sceneStatus, int ranking) {
		// The null check makes this build the sprites only once; a non-null _icon is the flag that
		// every other method and isSetted rely on.
		if (_icon == null) {
			_icon = new CySprite(sceneStatus.getRankingIconTexture(ranking));
			_icon.setSize(sceneStatus._rankingH, sceneStatus._rankingH);
			_icon.setUVX2(sceneStatus._rankingUVRate);

			_textSprite = new CySprite(_textTexHolder);
			_textSprite.setBlack();
		}
	}

	public void draw(CyGraphicSystem gs) {
		if (_icon != null) {
			gs.draw(_icon);
			gs.draw(_textSprite);
		}
	}

	/**
	 * Only the icon is tinted; the text keeps the black set in setSpriteStatus.
	 */
	public void setRGB(byte r, byte g, byte b) {
		if (_icon != null) {
			_icon.setRGB(r, g, b);
		}
	}

	public void setAlpha(byte alpha) {
		if (_icon != null) {
			_textSprite.setAlpha(alpha);
			_icon.setAlpha(alpha);
		}
	}

	public void setX(float x) {
		if (_icon != null) {
			_icon.setX(x);
			// Centres the text over the icon: a 40-wide icon at x=100 with 20-wide text puts the
			// text at 100 + (40-20)*0.5 = 110.
			x += (_icon._w - _textSprite._w) * 0.5f;
			_textSprite.setX(x);
		}
	}

	public void setY(float y, CySceneStatus sceneStatus) {
		if (_icon != null) {
			_icon.setY(y);
			_icon.setUVY2(sceneStatus._rankingUVRate);
			_icon.setHeight(sceneStatus._rankingH);

			y += sceneStatus._rankingStrY;
			_textSprite.setY(y);
			_textSprite.setHeight(sceneStatus._rankingStrH);
		}
	}

	public byte getR() {
		byte ret = 0;
		if (_icon != null) {
			ret = _icon.getR();
		}
		return ret;
	}

	/**
	 * Returns false once release has cleared the holder.
	 */
	public boolean isLoaded() {
		if (_textTexHolder != null) {
			return _textTexHolder.isLoaded();
		}
		return false;
	}

	public boolean isSetted() {
		return (_icon != null);
	}

	public void resetVertex() {

		if (_icon != null) {
			_icon.resetVertex();
		}
		if (_textSprite != null) {
			_textSprite.resetVertex();
		}
	}

	// finalize
	public void release(CyTextureLoaderForApplication tex) {
		if (_textTexHolder != null) {
			tex.releaseTexture(_textTexHolder);
			_textTexHolder = null;
		}
	}
}
