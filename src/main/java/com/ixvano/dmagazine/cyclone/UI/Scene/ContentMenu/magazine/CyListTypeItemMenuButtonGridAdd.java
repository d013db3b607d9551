/*
 * A horizontal slider under the grid button that picks a thumbnail line-up value from
 * CyThumbnailLineUp's minimum to its maximum. setLayout places the icons, the bar and the circle,
 * and builds the snap points, with the highest index at the left end. onTouch works only in
 * selected mode with at least two points. It follows a drag that starts in a vertical band around
 * the circle, picks the nearest point, stores it with setRealWithFix and fires
 * CyEventGridChangeFromOther when the value changes. resetIndexPosition puts the circle back on
 * the stored value's point after layout, on release, on leaving the band and on cancel.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.magazine;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyCircleStatus;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyRoundRectStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyThumbnailLineUp;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyIndexWithFloat;

import java.util.ArrayList;

public class CyListTypeItemMenuButtonGridAdd {
	private CyThumbnailLineUp mThumbnailLineUp;

	private CySprite mLeftIcon;
	private CySprite mRightIcon;
	private CySprite mCircle;
	private CyLandExpansionSprite mBar;
	private boolean mIsTouchDown;
	/**
	 * Snap points as (line-up index, x); the indexes fall and the x values rise along the list.
	 */
	private ArrayList<CyIndexWithFloat> mBarPointStatusList;
	/**
	 * Bottom edge used to cap the touch band.
	 */
	private float mButtonHeight;
	private CyNodeContext mContext;

	public CyListTypeItemMenuButtonGridAdd(CyNodeContext appCtx, CyThumbnailLineUp lineUp) {
		mContext = appCtx;
		mThumbnailLineUp = lineUp;

		CyTexture blankTexture = mContext.mTextureLoader.getBlankTexture();
		mLeftIcon = new CySprite(mContext.loadTextureFromPathWithScale("scenebutton_5_1"));
		// The right icon shares the left icon's texture, so onFinal releases it only once.
		mRightIcon = new CySprite(mLeftIcon.getTexture());
		mCircle = new CySprite(blankTexture);
		mBar = new CyLandExpansionSprite(blankTexture);
		mBarPointStatusList = new ArrayList<CyIndexWithFloat>();
		mIsTouchDown = false;
	}

	public void setLayout(float width, float top, float height) {
		float iconW;
		float circleSize;
		float sideMargin;
		float tempSideMargin;

		CyTextureLoaderForApplication tex = mContext.mTextureLoader;

		mButtonHeight = top + height;

		// For height 100: icon 30.9, circle 19.776, margin 42.951; four icons need 123.6. If the
		// width is below about 209.5, the margin becomes (width - 123.6) / 2, but never less than
		// 11.87.
		iconW = height * 0.309f;
		circleSize = iconW * 0.64f;
		sideMargin = iconW * 1.39f;
		tempSideMargin = iconW * 4;//アイコンの枚数


		if (width - (sideMargin * 2) < tempSideMargin) {//画面より拡張があふれる場合
			sideMargin = (width - tempSideMargin) * 0.5f;//調整した際にマージンが発生しない場合の調整

			if (sideMargin < circleSize * 0.6f) {//指掴めなくなる場合、ある程度の調整
				sideMargin = circleSize * 0.6f;
			}
		}

		mRightIcon.setRect(width - iconW - sideMargin, top + height * 0.115f, iconW, iconW);
		// The left icon is circle-sized and shares the right icon's bottom edge.
		mLeftIcon.setRect(sideMargin, (mRightIcon._y + mRightIcon._h) - circleSize, circleSize, circleSize);

		//丸オブジェクトの生成
		CyCircleStatus cStatus = new CyCircleStatus(circleSize, circleSize);
		mCircle.changeTextureWithUV(tex.loadTextureFromCircle(cStatus, mCircle.getTexture()));
		mCircle.setSize(circleSize, circleSize);
		mCircle.setY((mRightIcon._y + mRightIcon._h) + height * 0.121f);

		//線オブジェクトの生成
		float barHeight = circleSize *  0.055f;
		CyRoundRectStatus lineStatus = new CyRoundRectStatus(barHeight * 2.0f + 4.0f, barHeight * 2.0f + 4.0f, barHeight);
		mBar.changeTextureWithUV(tex.loadTextureFromRoundRect(lineStatus, mBar.getTexture()));

		mBar.setLeftEndUV(barHeight + 1);
		// The bar spans the width between the margins and is centered vertically on the circle.
		mBar.setRect(sideMargin, mCircle._y + (mCircle._h - lineStatus._h) * 0.5f, width - sideMargin * 2, lineStatus._h);

		//ポイントポジションを設定
		int maxLineUpNumber = mThumbnailLineUp.getMax();
		int minLineUpNumber = mThumbnailLineUp.getMinimum();//常に０から始まるわけではない

		int i;
		mBarPointStatusList = new ArrayList<CyIndexWithFloat>();
		// The loop is inclusive, and inserting at the front reverses the order: min 2 and max 4
		// give [4, 3, 2].
		for (i = minLineUpNumber;i <= maxLineUpNumber; i++) {
			CyIndexWithFloat indexObject = new CyIndexWithFloat();
			indexObject._index = i;
			mBarPointStatusList.add(0, indexObject);//先頭に追加
		}

		//通常ポジションを設定
		int amount = mBarPointStatusList.size();
		float f_margin;
		float underLActiveWide = mBar._x;
		// A 300-wide bar with 3 points puts them at x, x + 150 and x + 300; a single point hides
		// the circle by giving it width 0.
		if (amount > 1) {
			f_margin = mBar._w / (amount - 1);
		} else {//1以下の場合円を非表示とする
			f_margin = mBar._w;
			mCircle.setWidth(0);
		}
		for (i = 0;i < amount; i++) {
			mBarPointStatusList.get(i)._floatNumber = underLActiveWide;
			underLActiveWide += f_margin;
		}

		resetIndexPosition();
		mLeftIcon.resetVertex();
		mRightIcon.resetVertex();
		mCircle.resetVertex();
		mBar.resetVertex();
	}

	public boolean onTouch(CyTouch touch, boolean isMode, CyApplicationViewController requestor) {
		// With fewer than two points, or this type not selected, any drag is cleared and the touch
		// is not consumed.
		if (mBarPointStatusList.size() < 2 || !isMode) {
			mIsTouchDown = false;
			return false;
		}

		boolean ret = false;
		if (touch._type == CyTouch.CYTOUCH_DOWN) {//タッチ開始の場合
			mIsTouchDown = false;
			float tempY = touch.getY();//ベースタッチからの距離
			// The drag must start within tempYLimit above or below the circle, and no lower than
			// mButtonHeight.
			float tempYLimit = mCircle._y - (mRightIcon._y + mRightIcon._h) * 0.8f;//距離に応じた高さの調整
			float tempBottomValue = mCircle._y + mCircle._h + tempYLimit;
			if (tempBottomValue > mButtonHeight) {//Bottomの値が通常の値よりはみ出してしまう場合
				tempBottomValue = mButtonHeight;
			}
			if (tempY > mCircle._y - tempYLimit) {
				if (tempY < tempBottomValue) {
					mIsTouchDown = true;
				}
			}
		} else if (mIsTouchDown == true) {
			//ベースラインからの距離がかけ離れた場合は動作初期化
			float tempY = touch.getY();//ベースタッチからの距離
			float tempYLimit = mCircle._y - (mRightIcon._y + mRightIcon._h) * 0.8f;//距離に応じた高さの調整
			//軌道修正(画面位置よりはみ出した場合の対策)
			float tempBottomValue = mCircle._y + mCircle._h + tempYLimit;
			if (tempBottomValue > mButtonHeight) {//Bottomの値が通常の値よりはみ出してしまう場合
				tempBottomValue = mButtonHeight;
			}
			// Moving above 0 or below the band ends the drag and snaps the circle back.
			if (tempY < 0 || tempY > tempBottomValue) {
				resetIndexPosition();
				mIsTouchDown = false;
			}
		}
		if (mIsTouchDown == true) {
			float tempValue;
			float recordMinusValue;

			float touchX = touch.getX();
			int listCount = mBarPointStatusList.size();

			/**
			 * 両端を超えた場合は端の点を選択する
			 */
			int selectedIndexValue = -1;
			{
				// A touch past either end clamps to that end point.
				CyIndexWithFloat indexObject = mBarPointStatusList.get(0);
				if (touchX <= indexObject._floatNumber) {
					touchX = indexObject._floatNumber;
					selectedIndexValue = indexObject._index;
				}
				indexObject = mBarPointStatusList.get(listCount - 1);
				if (touchX >= indexObject._floatNumber) {
					touchX = indexObject._floatNumber;
					selectedIndexValue = indexObject._index;
				}
			}

			//軌道修正
			if (selectedIndexValue < 0) {//ない場合
				selectedIndexValue = mBarPointStatusList.get(listCount - 1)._index;
				// The x values rise, so the last gap whose left point is at or before touchX wins,
				// and a tie goes right. With points 0, 150, 300 and touchX 100, the distances are
				// 100 and 50, so the second point is picked.
				for (int i = 0;i < listCount - 1; i++) {
					//タッチ座標とオブジェクトのポイント参照し、距離が近い方に合わせる
					CyIndexWithFloat objVal = mBarPointStatusList.get(i);
					if (touchX >= objVal._floatNumber) {
						CyIndexWithFloat objVal2 = mBarPointStatusList.get(i + 1);
						tempValue = touchX - objVal._floatNumber;//左の点との距離（タッチX値 - 左の点のX値）
						recordMinusValue = objVal2._floatNumber - touchX;//右の点との距離（右の点のX値 - タッチX値）
						if (tempValue < recordMinusValue) {//左の点に近い場合
							selectedIndexValue = objVal._index;
						} else {
							selectedIndexValue = objVal2._index;
						}
					}
				}
			}

			// The circle follows the finger freely and snaps only on release.
			mCircle.setX(touchX - mCircle._w * 0.5f);
			if (mThumbnailLineUp.getLineUp() != selectedIndexValue) {//表示リフレッシュの必要
				mThumbnailLineUp.setRealWithFix(selectedIndexValue);
				requestor.event(CyUIConfig.CyEventGridChangeFromOther, null);
			}

			// On release the circle snaps to the stored point and the drag ends; the touch is
			// still reported as consumed.
			if (touch._type == CyTouch.CYTOUCH_UP) {
				resetIndexPosition();
				mIsTouchDown = false;
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * If the current line-up has no point, the circle stays where it is.
	 */
	private void resetIndexPosition() {
		int targetID = mThumbnailLineUp.getLineUp();//表示している値の相当IDを取得
		int listCount = mBarPointStatusList.size();
		CyIndexWithFloat indexObject;
		for (int i = 0;i < listCount; i++) {
			indexObject = mBarPointStatusList.get(i);
			if (indexObject._index == targetID) {
				mCircle.setX(indexObject._floatNumber - mCircle._w * 0.5f);
				break;
			}
		}
	}

	public void touchesCancelled() {
		mIsTouchDown = false;
		resetIndexPosition();
	}

	public void updateColor(boolean isMode) {
		int uColor;
		if (isMode) {
			uColor = 0XFF;
		} else {
			// Unselected parts are drawn at alpha 102, about 40%.
			uColor = 102;
		}

		int defaultR = 0x7d;
		int defaultG = 0x88;
		int defaultB = 0x8e;

		mLeftIcon.setColorOne((byte)defaultR, (byte)defaultG, (byte)defaultB, (byte)uColor);
		mRightIcon.setColorOne((byte)defaultR, (byte)defaultG, (byte)defaultB, (byte)uColor);

		defaultR = 0x00;
		defaultG = 0x91;
		defaultB = 0x5d;
		mCircle.setColorOne((byte)defaultR, (byte)defaultG, (byte)defaultB, (byte)uColor);

		defaultR = 0xea;
		defaultG = 0xf7;
		defaultB = 0xef;
		mBar.setColorOne((byte)defaultR, (byte)defaultG, (byte)defaultB, (byte)uColor);
	}

	public void onDraw(CyGraphicSystem system) {
		//システムキャンバスに合わせる
		system.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);

		//パーツの描画
		system.draw(mLeftIcon);
		system.draw(mRightIcon);
		// The bar draws itself through the system instead of going through system.draw.
		mBar.draw(system);
		system.draw(mCircle);
	}

	public void onFinal() {
		//テクスチャの解放
		CyTextureLoaderForApplication tex = mContext.mTextureLoader;
		// This also covers the right icon, which shares the left icon's texture.
		tex.releaseTexture(mLeftIcon.getTexture());
		tex.releaseTexture(mCircle.getTexture());
		tex.releaseTexture(mBar.getTexture());
	}
}
