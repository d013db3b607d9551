/*
 * Shows one hint line in an empty list, chosen by the list's ID state, as a text sprite centred in
 * the list area. onRefreshScreen picks the message, shrinks the font until the line fits the safe
 * width, re-renders the texture in place of the sprite's current one and centres it. fadeAnimation
 * sets colour and alpha, and onFinal releases the texture.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts;

import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

/**
 * 起動時などのヒントテキストのダミークラス
 *
 */
public class CyListColumnDummyPartText implements CyListColumnDummyPart {
	/**
	 * テキスト画像
	 */
	private CySprite mTextSprite;

	/**
	 * taskContext
	 */
	private CyNodeContext mContext;

	/**
	 * ステータス情報
	 */
	private CyListStatus mListStatus;

	/**
	 * コンストラクタ
	 *
	 * @param		context			taskContext
	 * @param		listStatus		ステータス情報
	 */
	public CyListColumnDummyPartText(CyNodeContext context, CyListStatus listStatus) {
		mContext = context;
		mListStatus = listStatus;
		// The sprite starts on the blank texture, so the first refresh has a texture to hand over
		// for replacement.
		mTextSprite = new CySprite(mListStatus.getBlankTexture());
		onRefreshScreen();
		// The text starts fully opaque; fadeAnimation also applies the fixed text colour.
		fadeAnimation(1.0f);
	}

	/**
	 * 描画処理
	 *
	 * @param		graphicSystem			グラフィックシステム
	 * @param		viewPort				ビューポート
	 * @param		x						X座標
	 */
	public void draw(CyGraphicSystem graphicSystem, CyCanvasViewPort viewPort, float x) {
		// The caller's viewport X is restored after drawing.
		final float mVpX = viewPort._x;
		graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
		viewPort._x = x;
		graphicSystem.setDrawPosition(viewPort);
		graphicSystem.draw(mTextSprite);
		viewPort._x = mVpX;
	}

	/**
	 * Yの値のタグからの貼り替え
	 */
	public void refreshTag() {
		// Refreshing the tag rebuilds the whole text, since the message depends on the current ID
		// state.
		onRefreshScreen();
	}

	/**
	 * 画面の更新
	 */
	public void onRefreshScreen() {
		final CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
		float textSizeBase = _TEXTDRAWCELLSIZE * mContext.mLayoutStatus.getLayoutScale();
		CyTextStatus textStatus = new CyTextStatus(textSizeBase);
		String realText = "";
		// IDs 10 to 14 each select one message; any other ID leaves the text empty.
		final byte idState = mListStatus.getIdState().getId();
		if (idState == 14) {
			realText = _REALTEXT5;
		} else if (idState == 10) {
			realText = _REALTEXT1;
		} else if (idState == 11) {
			realText = _REALTEXT2;
		} else if (idState == 12) {
			realText = _REALTEXT3;
		} else if (idState == 13) {
			realText = _REALTEXT4;
		}
		final float width = deviceInfo._safeWidth;
		// The size shrinks one point at a time until the text is narrower than the safe width. At
		// a size of 1 or below it settles on 1 and stops, even if the text still does not fit.
		while (textStatus.getTextWidth(realText) >= width) {
			textSizeBase = textSizeBase - 1.0f;
			if (textSizeBase <= 1.0f) {
				textStatus = new CyTextStatus(1.0f);
				break;
			}
			textStatus = new CyTextStatus(textSizeBase);
		}
		final int maxWidth = (int)(deviceInfo._landscapeWidth);
		// The sprite's current texture is passed to the loader for release, so the previous
		// texture is handed over rather than kept.
		CyTexture mainTexture = mContext.mTextureLoader.loadTextureFromTextWithRelease(realText, textStatus, maxWidth, mTextSprite.getTexture());
		mTextSprite.changeTextureWithUV(mainTexture);
		// The text is centred on both axes, X within the safe width and Y within the list's
		// drawing height, using the new texture's size.
		mTextSprite.setRect((width - mainTexture._width) * 0.5f, (mListStatus._drawHeight - mainTexture._height) * 0.5f, mainTexture._width, mainTexture._height);
		mTextSprite.resetVertex();
	}

	/**
	 * Yの値を高さから移し替え
	 */
	public void setY() {}

	/**
	 * フェードアニメーション処理
	 *
	 * @param		progress		経過率
	 */
	public void fadeAnimation(float progress) {
		// Progress from 0 to 1 maps to alpha from 0 to 255, with the fixed colour kept.
		mTextSprite.setColorOne((byte) 52, (byte) 61, (byte) 67, (byte) (int) (progress * 255.0f));
	}

	/**
	 * 内部的なコンテナかのチェック
	 *
	 * @return		true:ローディングダミーパーツ	false:ローディングダミーパーツではない
	 */
	public boolean isLoadingDummy() {
		return false;
	}

	/**
	 * 終了処理
	 */
	public void onFinal() {
		// Releases the texture loaded by the latest refresh.
		mContext.mTextureLoader.releaseTexture(mTextSprite.getTexture());
	}

	/**
	 * リアルテキスト
	 */
	static private final String _REALTEXT1 = "読んだ雑誌がここに表示されます";

	/**
	 * リアルテキスト
	 */
	static private final String _REALTEXT2 = "しおり登録したページがここに表示されます";

	/**
	 * リアルテキスト
	 */
	static private final String _REALTEXT3 = "あとで読む登録した雑誌がここに表示されます";

	/**
	 * リアルテキスト
	 */
	static private final String _REALTEXT4 = "お気に入り登録した雑誌がここに表示されます";

	/**
	 * リアルテキスト
	 */
	static private final String _REALTEXT5 = "ダウンロード済の雑誌がここに表示されます";

	/**
	 * フォントサイズのベース
	 */
	static private final float _TEXTDRAWCELLSIZE = 14.0f;
}
