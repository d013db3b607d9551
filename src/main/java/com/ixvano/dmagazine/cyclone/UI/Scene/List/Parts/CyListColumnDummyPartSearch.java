/*
 * Shows a two-line "no search results" message as two text sprites, stacked and centred in the
 * list area. onRefreshScreen fits one font size to the wider line, re-renders both textures in
 * place of the sprites' current ones, then lays the lines out. fadeAnimation sets their shared
 * colour and alpha, and onFinal releases both textures.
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
 * 起動時などのサーチワードのテキストダミークラス
 *
 */
public class CyListColumnDummyPartSearch implements CyListColumnDummyPart {
	/**
	 * 検索結果なしテキスト画像
	 */
	private CySprite mTextSprite1;

	/**
	 * 再検索メッセージ画像
	 */
	private CySprite mTextSprite2;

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
	public CyListColumnDummyPartSearch(CyNodeContext context, CyListStatus listStatus) {
		mContext = context;
		mListStatus = listStatus;
		// Both sprites start on the blank texture, which the first onRefreshScreen hands to the
		// loader as the texture to replace.
		mTextSprite1 = new CySprite(mListStatus.getBlankTexture());
		mTextSprite2 = new CySprite(mListStatus.getBlankTexture());
		onRefreshScreen();
		// The text starts fully opaque; fadeAnimation also sets the text colour.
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
		// viewPort._x is put back after drawing because the viewport belongs to the caller.
		final float mVpX = viewPort._x;
		graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
		viewPort._x = x;
		graphicSystem.setDrawPosition(viewPort);
		graphicSystem.draw(mTextSprite1);
		graphicSystem.draw(mTextSprite2);
		viewPort._x = mVpX;
	}

	/**
	 * Yの値のタグからの貼り替え
	 */
	public void refreshTag() {
		// Rebuilds both textures and the layout, since this part keeps no separate Y to reapply.
		onRefreshScreen();
	}

	/**
	 * 画面の更新
	 */
	public void onRefreshScreen() {
		final CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
		float textSizeBase = _TEXTDRAWCELLSIZE * mContext.mLayoutStatus.getLayoutScale();
		CyTextStatus textStatus = new CyTextStatus(textSizeBase);
		String hintText;
		// Only the wider of the two lines is tested, so both lines end up at the same size, the
		// one that fits the wider line.
		if (textStatus.getTextWidth(_REALTEXT1) > textStatus.getTextWidth(_REALTEXT2)) {
			hintText = _REALTEXT1;
		} else {
			hintText = _REALTEXT2;
		}
		final float width = deviceInfo._safeWidth;
		// The size shrinks one point at a time until the line is narrower than the safe width. It
		// stops at a size of 1 even if the line still does not fit.
		while (textStatus.getTextWidth(hintText) >= width) {
			textSizeBase = textSizeBase - 1.0f;
			if (textSizeBase <= 1.0f) {
				textSizeBase = 1.0f;
				textStatus = new CyTextStatus(textSizeBase);
				break;
			}
			textStatus = new CyTextStatus(textSizeBase);
		}
		// The gap is 40% of the final font size, for example 5.6 for a size of 14.
		final float gap = textSizeBase * _TEXTGAPSIZE;
		final int maxWidth = (int)(deviceInfo._landscapeWidth);
		// The loader is given the sprite's current texture to release, so each refresh hands over
		// the previous texture rather than keeping it.
		CyTexture mainTexture1 = mContext.mTextureLoader.loadTextureFromTextWithRelease(_REALTEXT1, textStatus, maxWidth, mTextSprite1.getTexture());
		mTextSprite1.changeTextureWithUV(mainTexture1);
		mTextSprite1.setX((width - mainTexture1._width) * 0.5f);
		mTextSprite1.setSize(mainTexture1._width, mainTexture1._height);
		CyTexture mainTexture2 = mContext.mTextureLoader.loadTextureFromTextWithRelease(_REALTEXT2, textStatus, maxWidth, mTextSprite2.getTexture());
		mTextSprite2.changeTextureWithUV(mainTexture2);
		mTextSprite2.setX((width - mainTexture2._width) * 0.5f);
		mTextSprite2.setSize(mainTexture2._width, mainTexture2._height);
		float totalHeight = mTextSprite1._h + gap + mTextSprite2._h;
		float startY = (mListStatus._drawHeight - totalHeight) * 0.5f;
		mTextSprite1.setY(startY);
		mTextSprite2.setY(mTextSprite1._y + mTextSprite1._h + gap);
		// Vertices are rebuilt only after X, Y and size are final.
		mTextSprite1.resetVertex();
		mTextSprite2.resetVertex();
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
		// Progress from 0 to 1 becomes alpha from 0 to 255, applied to both lines with the same
		// fixed colour.
		final byte a = (byte) (int) (progress * 255.0f);
		mTextSprite1.setColorOne((byte) 52, (byte) 61, (byte) 67, a);
		mTextSprite2.setColorOne((byte) 52, (byte) 61, (byte) 67, a);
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
		// Releases the textures the sprites currently hold, which are the last ones loaded by
		// onRefreshScreen.
		mContext.mTextureLoader.releaseTexture(mTextSprite1.getTexture());
		mContext.mTextureLoader.releaseTexture(mTextSprite2.getTexture());
	}

	/**
	 * リアルテキスト
	 */
	static private final String _REALTEXT1 = "一致する検索結果はありませんでした。";

	/**
	 * 再検索メッセージ
	 */
	static private final String _REALTEXT2 = "キーワードを変えてお試しください。";

	/**
	 * フォントサイズのベース
	 */
	static private final float _TEXTDRAWCELLSIZE = 14.0f;

	/**
	 * テキスト1~2間の隙間算出補正
	 */
	static private final float _TEXTGAPSIZE = 0.4f;
}
