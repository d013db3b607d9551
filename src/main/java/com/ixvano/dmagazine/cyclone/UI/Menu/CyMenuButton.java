/*
 * A menu row button made of a title sprite, an optional subtitle sprite, a gray background for
 * disabled rows in app type 0, and a selection overlay whose alpha fades out. setParameter
 * supplies the title, subtitle and enabled flag. setTexture must precede setTexture2, because the
 * latter positions itself from the title sprite and _buttonH. touchDown lights the overlay,
 * onUpdateFrame fades it once the touch ends, and touchUp sends CyEventMenuButtonSelect with this
 * button to the controller.
 */
package com.ixvano.dmagazine.cyclone.UI.Menu;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyMenuButton extends CyButton {
	private final CySprite mTextSprite;		// テキスト
	private CySprite mText2Sprite;			// サブテキスト

	private final CyPrimitive mSelectPrimitive;
	private CyPrimitive mBackSprite;		// 背景
	/**
	 * A fixed-point intensity from 0 to 5*1024 that drops by 153 per frame, so 5120 reaches 0
	 * after 34 frames.
	 */
	private short mAlpha;					// 選択表示の不透明度

	private CyMenuButtonParameter mParameter;

	public CyMenuButton(CyNodeContext context, CyApplicationViewController appViewController) {
		super(context, appViewController);
		mTextSprite = new CySprite();
		mText2Sprite = null;
		mSelectPrimitive = new CyPrimitive();
		mSelectPrimitive.setAlphaBlendOne((byte)0);
		mBackSprite = null;
		mAlpha = 0;
		mParameter = new CyMenuButtonParameter();
	}

	/**
	 * A null parameter is replaced by defaults so the getters never read through null; any pending
	 * highlight is also cleared.
	 */
	public void setParameter(CyMenuButtonParameter parameter) {
		mParameter = parameter;
		if (mParameter == null) {
			mParameter = new CyMenuButtonParameter();
		}
		cancelTouchDown();
		mSelectPrimitive.setAlphaBlendOne((byte)0);
		mAlpha = 0;
	}

	public String getTitle() {
		return mParameter.mTitle;
	}

	public String getTitle2() {
		return mParameter.mTitle2;
	}

	public boolean isEnable() {
		return mParameter.mIsEnable;
	}

	// テクスチャを設定
	public void setTexture(CyTexture texture, float x, float height) {
		_buttonH = height;
		mSelectPrimitive.setHeight(_buttonH);

		// Releases both the old title texture and the old subtitle texture before the title takes
		// the new one.
		releaseTexture();
		mTextSprite.changeTextureWithUV(texture);
		mTextSprite.setSize(texture._width, texture._height);

		if (isEnable()) {
			mBackSprite = null;
		}
		else {
			if (_appViewController.getAppType() == 0) {
				if (mBackSprite == null) {
					mBackSprite = new CyPrimitive();
					mBackSprite.setRGB((byte)0x5f);
				}
				mBackSprite.setSize(_buttonW, _buttonH);
			}
		}

		if (_appViewController.getAppType() == 1) {
			if (isEnable()) {
				mTextSprite.setColor((byte)0x34, (byte)0x3d, (byte)0x43, (byte)0xff);
			}
			else {
				mTextSprite.setColorOne((byte)0x34, (byte)0x3d, (byte)0x43, (byte)0x66);
			}
		}
		else {
			mTextSprite.setRGB((byte)0xf8);
		}

		// X座標を決定
		mTextSprite.setX(x);

		// サブテキストなし
		if (getTitle2() == null) {
			final float textureHeight = mTextSprite._h;

			final float spaceHeight = (_buttonH - textureHeight) * 0.5f;
			// Centers the title and then lifts it by 5% of its height; for example, height 100 and
			// text 40 give 30 - 2 = 28.
			mTextSprite.setY(spaceHeight - textureHeight * 0.05f);

			mText2Sprite = null;
		}
	}

	// テクスチャを設定
	public void setTexture2(CyTexture texture, float x) {
		// サブテキスト設定
		if (mText2Sprite == null) {
			mText2Sprite = new CySprite(texture);
		}
		else {
			mText2Sprite.changeTextureWithUV(texture);
			mText2Sprite.setSize(texture._width, texture._height);
		}

		// X座標を決定
		mText2Sprite.setX(x);

		// タイトルとサブテキストの間は_buttonHの0.025f
		final float space = _buttonH * 0.025f;
		final float height = mTextSprite._h + mText2Sprite._h + space;

		// タイトルの配置場所 タイトルのY座標
		final float title_ypos = (_buttonH - height) * 0.575f;
		mTextSprite.setY(title_ypos);

		// サブテキストのY座標
		mText2Sprite.setY(mTextSprite._y + mTextSprite._h + space);

		// 同じ色にするのでRGB設定
		mText2Sprite.setRGB(mTextSprite.getR(), mTextSprite.getG(), mTextSprite.getB());
	}

	// 幅を設定
	@Override
	public void setWidth(float width) {
		_buttonW = width;
		mSelectPrimitive.setWidth(_buttonW);
		if (mBackSprite != null) {
			mBackSprite.setWidth(_buttonW);
		}
	}

	@Override
	public void onUpdateFrame() {
		// Fades only while no touch is held and requests a redraw on every frame until the alpha
		// reaches 0.
		if (mAlpha > 0 && !isTouchDown()) {
			mAlpha -= 153;
			if (mAlpha < 0) {
				mAlpha = 0;
			}
			setSelectPrimitiveColor();
			_appViewController.setNeedsDraw();
		}
	}

	@Override
	public void onDraw(CyGraphicSystem graphicSystem) {

		graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);

		if (mBackSprite != null) {
			graphicSystem.draw(mBackSprite);
		}

		// テキスト
		graphicSystem.draw(mTextSprite);

		// サブテキスト
		if (mText2Sprite != null) {
			graphicSystem.draw(mText2Sprite);
		}

		// 選択中だったら描画
		if ((mSelectPrimitive.getA() & 0xff) != 0) {
			graphicSystem.draw(mSelectPrimitive);
		}
	}

	@Override
	public boolean onEvent(int type, Object body) {
		// The result from super is ignored; this handler always returns false.
		super.onEvent(type, body);

		switch (type) {
		case CyUIConfig.CyEventMenuClose:
			mSelectPrimitive.setAlphaBlendOne((byte)0);
			mAlpha = 0;
			cancelTouchDown();
			return false;
		default:
			return false;
		}
	}

	@Override
	public void onRefreshScreen() {
		super.onRefreshScreen();

		// スプライトの頂点情報更新
		mTextSprite.resetVertex();
		if (mText2Sprite != null) {
			mText2Sprite.resetVertex();
		}
		mSelectPrimitive.resetVertex();
		if (mBackSprite != null) {
			mBackSprite.resetVertex();
		}
	}

	@Override
	public boolean isTouchEnabled(CyTouch tap) {
		return !_appViewController.isOpenOtherView();
	}

	@Override
	public void touchDown() {
		// Sets full highlight intensity.
		mAlpha = 5 * 1024;
		setSelectPrimitiveColor();
	}

	private void setSelectPrimitiveColor() {
		if (_appViewController.getAppType() == 1) {
			// App type 1 scales the alpha from 0 to 0x15 in proportion to mAlpha / 5120.
			final float alpha = (float)mAlpha / (float)(5 * 1024);
			mSelectPrimitive.setColorOne((byte)0x2f, (byte)0x37, (byte)0x3c, (byte)(0x15 * alpha));
		}
		else {
			// This is integer division, so 5120 gives 128, which yields the color (64, 64, 128,
			// 128).
			final float alpha = mAlpha / 40;
			mSelectPrimitive.setColor((byte)(0.5f * alpha), (byte)(0.5f * alpha), (byte)alpha, (byte)alpha);
		}
	}

	@Override
	public void touchUp() {
		// Only sends the event; the highlight keeps fading through onUpdateFrame.
		_appViewController.event(CyUIConfig.CyEventMenuButtonSelect, this);
	}

	/**
	 * Returns the text textures to the context's texture loader; the subtitle texture is released
	 * only when that sprite exists.
	 */
	private void releaseTexture() {
		mContext.mTextureLoader.releaseTexture(mTextSprite.getTexture());
		if (mText2Sprite != null) {
			mContext.mTextureLoader.releaseTexture(mText2Sprite.getTexture());
		}
	}

	@Override
	public void onFinal() {
		releaseTexture();
		super.onFinal();
	}

}
