/*
 * Draws and animates a cart badge for one list item: a stretchable background sprite, a text
 * sprite and an icon sprite. create decides from the content whether the badge is shown and in
 * which variant, and builds the three sprites on first use. draw, containsY and setRect work only
 * while the badge is visible. onSelected and animateColor fade the background through setAlpha.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Status.CySceneStatusForCart;

/**
 * リストに使用する「カートアイコン」の処理を担当する共通クラス.
 */
public class CyThumbnailCartViewParts {

	/**
	 * Receives the three badge sprites so the caller can position them; setRect invokes it only
	 * while the badge is visible.
	 */
	public interface CyCartRectSetter {
		void callback(CyLandExpansionSprite back, CySprite text, CySprite icon);
	}

	/**
	 * create assigns 0, 2 or 64, and any value other than 64 means mBack, mText and mIcon already
	 * exist, which draw, containsY, resetTexture and setRect rely on.
	 */
	private byte mSelectedStatus = 64; // 64 は非表示.
	private CyLandExpansionSprite mBack = null; // カートアイコンのもろもろを作るためにつかった。
	private CySprite mText = null; // カートアイコンのもろもろを作るためにつかった。
	private CySprite mIcon = null; // カートアイコンのもろもろを作るためにつかった。
	/**
	 * Countdown that onSelected starts at 15 and each animateColor call lowers by one toward 0;
	 * while it is nonzero, setAlpha dims the background.
	 */
	private float mTransparentCount = 0; // カートアイコンのもろもろを作るためにつかった。

	/**
	 * Uses open bounds on the background's vertical span, so with _y 100 and _h 40 only 100 < y <
	 * 140 counts and the edges miss.
	 */
	public boolean containsY(float y) {
		if (mSelectedStatus == 64) {
			return false;
		}

		if ((y > mBack._y) && (y < mBack._y + mBack._h)) {
			return true;
		}

		return false;
	}

	/**
	 * Draws the background first so the text and icon paint over it.
	 */
	public void draw(CyGraphicSystem app) {
		if (mSelectedStatus == 64) {
			return;
		}

		app.setAlphaBlendType((byte) 1);
		mBack.draw(app);
		app.draw(mText);
		app.draw(mIcon);
	}

	public byte getSelectedStatus() {
		return mSelectedStatus;
	}

	public void onSelected() {
		mTransparentCount = 15;
	}

	/**
	 * Returns true while a fade step was applied. After onSelected, 15 calls return true, and the
	 * 15th brings the count to 0 so the background gets alphaOrig unchanged; state 6 stops the
	 * fade without resetting the count.
	 */
	public boolean animateColor(int state, byte alphaOrig) {
		if ((state == 6) || (mTransparentCount <= 0)) {
			return false;
		}
		mTransparentCount = Math.max(0, mTransparentCount - 1);

		setAlpha(alphaOrig);

		return true;
	}

	public boolean create(CyContent content, CyListStatus status) {
		byte newType = 0;
		byte thumbnailStatus = content.getBuyStatus();
		// A buy status of 48 or any nonzero book type hides the badge, a buy status of 1 selects
		// variant 2, and anything else selects 0.
		if (thumbnailStatus == 48) {
			newType = 64;
		} else {
			int bookType = content.getBookType();
			if (bookType != 0) {
				newType = 64;
			} else if (thumbnailStatus == 1) {
				newType = 2;
			}
		}
		// Returns false when nothing changed, and also when the badge becomes hidden; hiding keeps
		// the sprites for later reuse.
		if (mSelectedStatus == newType) {
			return false;
		}
		mSelectedStatus = newType;

		if (mSelectedStatus == 64) {
			return false;
		}

		CySceneStatusForCart cart = status.getCartStatus();
		// Sprites are built only once; later variant changes just swap the text and icon textures.
		if (mBack == null) {
			CyTexture back = cart.getBackTexture();
			mBack = new CyLandExpansionSprite(back);
			mBack.setLeftEndUV(cart._backRadius);

			mText = new CySprite(cart.getTextTexture(mSelectedStatus));
			mIcon = new CySprite(cart.getIconTexture(mSelectedStatus));
		} else {
			mText.changeTextureWithUV(cart.getTextTexture(mSelectedStatus));
			mIcon.changeTextureWithUV(cart.getIconTexture(mSelectedStatus));
		}

		return true;
	}

	/**
	 * mSelectedStatusが決まった後は、mBack ～ mIcon が使えるようになっている.
	 *
	 * @param alphaOrig 本来のαブレンドでの濃度
	 */
	public void setAlpha(byte alphaOrig) {
		if (mBack == null) {
			return;
		}

		// テキストとアイコンは → 本来のαブレンドで.
		mText.setAlphaBlendOne(alphaOrig);
		mIcon.setAlphaBlendOne(alphaOrig);

		// アイコンの背景は → 「カート追加」時は半透明. その後、アニメーションを入れて本来のαブレンドにもどる.
		byte alpha = alphaOrig;
		// The dimming scales with the remaining count: at count 15 with alphaOrig 255 it gives 255
		// - 128 = 127, and at 14 it gives 255 - 119 = 136.
		if (mTransparentCount != 0) {
			alpha = (byte) ((alpha & 0xFF) - (int) (128 * (mTransparentCount / 15)));
		}
		mBack.setAlphaBlendOne(alpha);
	}

	/**
	 * Reapplies the background and text textures for the current variant; the icon texture is left
	 * as is.
	 */
	public void resetTexture(CyListStatus status) {
		if (mSelectedStatus == 64) {
			return;
		}

		CySceneStatusForCart cart = status.getCartStatus();
		mBack.changeTextureWithUV(cart.getBackTexture());
		mBack.setLeftEndUV(cart._backRadius);
		mText.changeTextureWithUV(cart.getTextTexture(mSelectedStatus));
	}

	/**
	 * Guarded on mBack rather than the status, so it also runs while hidden once the sprites
	 * exist; it resizes the text to its texture and resets all three vertex sets.
	 */
	public void onRefreshScreen(CyListStatus status) {
		if (mBack == null) {
			return;
		}

		CySceneStatusForCart cart = status.getCartStatus();
		mBack.changeTextureWithUV(cart.getBackTexture());
		mBack.setLeftEndUV(cart._backRadius);
		CyTexture texture = cart.getTextTexture(mSelectedStatus);
		mText.changeTextureWithUV(texture);
		mText.setSize(texture._width, texture._height);

		mBack.resetVertex();
		mText.resetVertex();
		mIcon.resetVertex();
	}

	public void setRect(CyCartRectSetter setter) {
		if (mSelectedStatus == 64) {
			return;
		}
		if (setter == null) {
			return;
		}

		setter.callback(mBack, mText, mIcon);
	}
}
