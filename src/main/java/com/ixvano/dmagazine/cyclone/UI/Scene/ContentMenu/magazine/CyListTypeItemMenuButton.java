/*
 * A content-menu button that switches the scene to one list-line type; getTitle gives "リスト表示" for
 * type 0 and "グリッド表示" for any other. It draws a background, text, an icon, a three-layer circle
 * marker that shows whether its type is the current one, and a cover tint that fades after a
 * press. For type 1 with a scene canvas, it owns a CyListTypeItemMenuButtonGridAdd slider. The
 * slider gets the first chance at each touch and receives this button's layout, color, draw,
 * cancel and final calls. Circle sizes are set only by setIconRect, so setMiniIconRect should run
 * after it.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.magazine;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyCircleStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyListTypeItemMenuButton extends CyButton {
	private CyPrimitive mBackSprite;//背景パーツ
	private CySprite mTextSprite;//テキストアイコン
	private CySprite mIconSprite;//アイコンテクスチャ
	private CyPrimitive mCoverPrimitive;//カバー用（ボタンとして変化を示す）
	private byte mAnimationCount;//アニメーション用カウンタ

	private CySprite mLeftCircleOutSide;//外枠用
	private CySprite mLeftCircleInSide;//内枠用
	private CySprite mLeftCircleCenterPoint;//中心点用

	/**
	 * Length of the cover fade in frames; updateColor divides by the literal 33.0f, so the two
	 * must change together for the fade to start at full strength.
	 */
	private static final byte CY_ITEMMENU_ANIMATIONCOUNT = 33;

	private CyListTypeItemMenuButtonGridAdd mGridAdd;
	private byte mListLineType;

	public CyListTypeItemMenuButton(CyNodeContext appCtx, CyApplicationViewController ctlr, byte type) {
		super(appCtx, ctlr);
		CyTextureLoaderForApplication tex = mContext.mTextureLoader;
		CyTexture blankTexture = tex.getBlankTexture();
		mTextSprite = new CySprite(blankTexture);
		mBackSprite = new CyPrimitive();
		mAnimationCount = 0;
		mCoverPrimitive = new CyPrimitive();

		mListLineType = type;
		mIconSprite = new CySprite(mContext.loadTextureFromPathWithScale(_appViewController.getListLineTypeTextureName(mListLineType)));
		mLeftCircleOutSide = new CySprite(blankTexture);
		mLeftCircleInSide = new CySprite(blankTexture);
		mLeftCircleCenterPoint = new CySprite(blankTexture);
		// Only a type-1 button with a scene canvas gets the grid slider; every later use of
		// mGridAdd checks for null.
		if (type == 1) {
			CySceneCanvas scene = ctlr.getSceneCanvas();
			if (scene == null) {
				mGridAdd = null;
			} else {
				mGridAdd = new CyListTypeItemMenuButtonGridAdd(appCtx, ctlr.getThumbnailLineUp(scene.isArticleFromListColumn()));
			}
		} else {
			mGridAdd = null;
		}

		// Runs last because it reads mGridAdd, so the colors match the current selection before
		// the first draw.
		updateColor();
	}

	/**
	 * Lays out the circle marker and the icon for row height h. For h = 100: outer circle 50, ring
	 * 8.5 (unless that is below two screen-scale units), inner circle 41.5, center dot 22.5, outer
	 * circle at (30, 25), icon height 30 starting at x = 100.
	 */
	public void setIconRect(float h) {
		float w = h * 0.5f;
		float frameWidth;
		float width;
		float height;

		CyCircleStatus circleStatus = new CyCircleStatus(w, w);
		// The three circle sprites share one circle texture, so onFinal releases it once, through
		// the outer sprite.
		CyTexture lineTexture = mContext.mTextureLoader.loadTextureFromCircle(circleStatus, mLeftCircleOutSide.getTexture());

		mLeftCircleOutSide.changeTextureWithUV(lineTexture);//テクスチャの情報を流用する
		mLeftCircleInSide.changeTextureWithUV(lineTexture);//テクスチャの情報を流用する
		mLeftCircleCenterPoint.changeTextureWithUV(lineTexture);//テクスチャの情報を流用する

		mLeftCircleOutSide.setSize(w, w);
		width = mLeftCircleOutSide._w;

		frameWidth = width * 0.17f;
		if (frameWidth < mContext.mDeviceInfo._screenScale * 2) {
			frameWidth = mContext.mDeviceInfo._screenScale * 2;
		}
		mLeftCircleInSide.setSize(width - frameWidth, mLeftCircleOutSide._h - frameWidth);
		mLeftCircleCenterPoint.setSize(width * 0.45f, mLeftCircleOutSide._h * 0.45f);


		mLeftCircleOutSide.setPosition(h * 0.3f, (h - mLeftCircleOutSide._h) * 0.5f);
		mLeftCircleInSide.setPosition(mLeftCircleOutSide._x + (mLeftCircleOutSide._w - mLeftCircleInSide._w) * 0.5f, mLeftCircleOutSide._y + (mLeftCircleOutSide._h - mLeftCircleInSide._h) * 0.5f);
		mLeftCircleCenterPoint.setPosition(mLeftCircleOutSide._x + (mLeftCircleOutSide._w - mLeftCircleCenterPoint._w) * 0.5f, mLeftCircleOutSide._y + (mLeftCircleOutSide._h - mLeftCircleCenterPoint._h) * 0.5f);

		//アイコンの仕掛け
		mIconSprite.setHeight(h * 0.3f);
		lineTexture = mIconSprite.getTexture();//テクスチャ情報を参照する
		// Keeps the icon texture's aspect ratio at the new height.
		width = ((float)lineTexture._width / (float)lineTexture._height) * mIconSprite._h;
		mIconSprite.setWidth(width);

		//合成用
		mCoverPrimitive.setSize(_buttonW, _buttonH);

		height = mIconSprite._h;
		// Centered vertically, then lifted by 5% of the icon height.
		mIconSprite.setPosition(mLeftCircleOutSide._x + mLeftCircleOutSide._w + h * 0.2f, (h - height) * 0.5f - (height * 0.05f));
	}

	/**
	 * Shrinks only the icon; the circles keep the sizes from setIconRect and are just moved left
	 * and re-centered.
	 */
	public void setMiniIconRect(float h) {
		float width;
		float height;

		mIconSprite.setHeight(h * 0.28f);
		CyTexture lineTexture = mIconSprite.getTexture();//テクスチャ情報を参照する
		width = ((float)lineTexture._width / (float)lineTexture._height) * mIconSprite._h;
		mIconSprite.setWidth(width);

		//丸オブジェクトの配置
		mLeftCircleOutSide.setPosition(h * 0.25f, (h - mLeftCircleOutSide._h) * 0.5f);
		mLeftCircleInSide.setPosition(mLeftCircleOutSide._x + (mLeftCircleOutSide._w - mLeftCircleInSide._w) * 0.5f, mLeftCircleOutSide._y + (mLeftCircleOutSide._h - mLeftCircleInSide._h) * 0.5f);
		mLeftCircleCenterPoint.setPosition(mLeftCircleOutSide._x + (mLeftCircleOutSide._w - mLeftCircleCenterPoint._w) * 0.5f, mLeftCircleOutSide._y + (mLeftCircleOutSide._h - mLeftCircleCenterPoint._h) * 0.5f);

		//アイコンの仕掛け
		height = mIconSprite._h;
		mIconSprite.setPosition(mLeftCircleOutSide._x + mLeftCircleOutSide._w + h * 0.15f, (h - height) * 0.5f - (height * 0.05f));
	}

	public float getIconSpriteRight() {
		return mIconSprite._x + mIconSprite._w;
	}

	//テキストとオブジェクトの配置
	public void setText(CyTexture textTexture, float w, float h) {
		// Releases the previous text texture first; on the first call this is the blank texture
		// given in the constructor.
		releaseTextTexture();
		mTextSprite.changeTextureWithUV(textTexture);
		mTextSprite.setSize(textTexture._width, textTexture._height);
		mTextSprite.setX(w);
		mBackSprite.setSize(_buttonW, _buttonH);

		//設定したテキストに対してセンター位置をY軸に合わせる
		float height = mTextSprite._h;
		mTextSprite.setY((h - height) * 0.5f - (height * 0.05f));


		//合成用
		mCoverPrimitive.setSize(_buttonW, _buttonH);

		//拡張ボタンがない場合の対策
		if (mGridAdd != null) {
			// The slider takes the band below the text: its top is h and its height is the rest of
			// the button.
			mGridAdd.setLayout(_buttonW, h, _buttonH - h);
		}
	}

	@Override
	public void onUpdateFrame() {
		//アニメーションを、ステータスに対して行う
		if (mAnimationCount > 0) {//毎回最初に判定
			// The counter holds while the finger is down, so the cover stays at full tint and
			// fades only after release. Each step recolors and requests a redraw; 33 released
			// frames take the alpha from 21 to 0.
			if (!isTouchDown()) {//タッチがされていないかつ、０でない場合
				mAnimationCount--;
				if (mAnimationCount <= 0) {//最後の場合は０に落とす
					mAnimationCount = 0;
				}
				updateColor();
				_appViewController.setNeedsDraw();
			}
		}
	}

	@Override
	public boolean onTouch(CyTouch touch) {
		if (mGridAdd != null) {
			// A touch the slider consumes returns false and never reaches CyButton, so dragging
			// the slider does not press the button.
			if (mGridAdd.onTouch(touch, isSelectedMode(), _appViewController)) {//タッチイベントの場合はbuttonクラスに飛ばない
				return false;
			}
		}
		return super.onTouch(touch);
	}


	public void updateColor() {
		float param = (float)mAnimationCount / 33.0f;

		int tempR;
		int tempG;
		int tempB;

		int selectR;
		int selectG;
		int selectB;

		int nonR;
		int nonG;
		int nonB;

		mBackSprite.setRGB((byte)0XFF);
		byte uAlpha = (byte)0XFF;
		{
			tempR = 0x34;
			tempG = 0x3d;
			tempB = 0x43;
			mTextSprite.setColor((byte)tempR, (byte)tempG, (byte)tempB, uAlpha);
			mIconSprite.setColor((byte)tempR, (byte)tempG, (byte)tempB, uAlpha);
		}
		{
			if (isSelectedMode() == true) {
				//選択されている場合 R:0x41, G:0x86, B:0xDF
				selectR = 0x41;
				selectG = 0x86;
				selectB = 0xDF;
				mLeftCircleOutSide.setColor((byte)selectR, (byte)selectG, (byte)selectB, uAlpha);
				mLeftCircleCenterPoint.setColor((byte)selectR, (byte)selectG, (byte)selectB, uAlpha);
			} else {
				//非選択の場合 透明度とすべて黒
				nonR = 0;
				nonG = 0;
				nonB = 0;
				// 0xFF * 0.4 gives an alpha of 102 for the unselected outer ring.
				mLeftCircleOutSide.setColor((byte)nonR, (byte)nonG, (byte)nonB, (byte)(0XFF * 0.4f));
				// The center dot is hidden when this type is not selected.
				mLeftCircleCenterPoint.setAlphaBlendOne((byte)0);
			}
		}

		//アニメーションは透明度で
		int aValue = (int)(21 * param);//透明度の割り合い
		mCoverPrimitive.setColorOne((byte)0X2F, (byte)0X37, (byte)0X3C, (byte)aValue);


		if (mGridAdd != null) {
			mGridAdd.updateColor(isSelectedMode());
		}
	}

	@Override
	public void onDraw(CyGraphicSystem system) {
		system.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
		system.draw(mBackSprite);
		system.draw(mTextSprite);
		system.draw(mIconSprite);

		if (mGridAdd != null) {
			mGridAdd.onDraw(system);
		}

		system.draw(mLeftCircleOutSide);
		system.draw(mLeftCircleInSide);
		system.draw(mLeftCircleCenterPoint);
		// The cover is drawn last, so its tint lies over every other part.
		system.draw(mCoverPrimitive);
	}

	@Override
	public boolean onEvent(int eventCode, Object parameter) {
		super.onEvent(eventCode, parameter);
		switch (eventCode) {
		// There is no break here, so a menu close also runs the slider cancel below.
		case CyUIConfig.CyEventContentMenuClose:
			mAnimationCount = 0;
			updateColor();
			cancelTouchDown();//--タッチのキャンセル
		case CyUIConfig.CyEventTouchesCancelled:
			if (mGridAdd != null) {
				mGridAdd.touchesCancelled();
			}
			break;
		default:
			return false;
		}
		// Every path returns false, whatever the event.
		return false;
	}

	@Override
	public void onRefreshScreen() {
		super.onRefreshScreen();
		mTextSprite.resetVertex();
		mIconSprite.resetVertex();
		mBackSprite.resetVertex();
		mCoverPrimitive.resetVertex();
		mLeftCircleOutSide.resetVertex();
		mLeftCircleInSide.resetVertex();
		mLeftCircleCenterPoint.resetVertex();
	}

	@Override
	public void setWidth(float w) {
		// Only the background takes the new width; the cover is resized in setText and
		// setIconRect.
		_buttonW = w;
		mBackSprite.setWidth(w);
	}

	private void releaseTextTexture() {
		mContext.mTextureLoader.releaseTexture(mTextSprite.getTexture());
	}

	public String getTitle() {
		if (mListLineType == 0) {
			return "リスト表示";
		}
		return "グリッド表示";
	}

	@Override
	public boolean isTouchEnabled(CyTouch touch) {
		// Touches are refused while another view is open.
		return !_appViewController.isOpenOtherView();
	}

	@Override
	public void touchDown() {
		// Pressing the type that is already selected cancels the slider drag instead of starting
		// the fade.
		if (isSelectedMode()) {
			event(CyUIConfig.CyEventTouchesCancelled, null);//キャンセルを行う
		} else {
			mAnimationCount = CY_ITEMMENU_ANIMATIONCOUNT;
			updateColor();
		}
	}

	@Override
	public void touchUp() {
		cancelTouchDown();
		if (!isSelectedMode()) {
			// Only a change to a different type calls changeListType.
			_appViewController.changeListType();
		}
	}

	private boolean isSelectedMode() {
		// Selected means the interactor's current list-line type equals this button's type.
		return (_appViewController.getAppViewInteractor().getSceneIndexState().getListLineType() == mListLineType);
	}

	@Override
	public void onFinal() {
		releaseTextTexture();
		mContext.mTextureLoader.releaseTexture(mLeftCircleOutSide.getTexture());
		mContext.mTextureLoader.releaseTexture(mIconSprite.getTexture());
		if (mGridAdd != null) {
			mGridAdd.onFinal();
		}
		// Textures are released before the parent class finalizes.
		super.onFinal();
	}
}
