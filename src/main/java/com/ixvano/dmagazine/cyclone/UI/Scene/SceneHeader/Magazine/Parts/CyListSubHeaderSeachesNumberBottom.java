/*
 * Draws a two-tab header selector: the left half chooses book type 2 and the right half book type
 * 4, and it keeps a local copy of the book type in step with the shared search metadata parameter.
 * onUpdateFrame polls that parameter every frame. When the value changes it redoes the layout
 * through onRefreshScreen and arms a one-time analytics screen send, which waits until the
 * controller stops opening. onTouch keeps a pending choice in mSelectButtonBookType, where 100
 * means none. That choice is written to the search parameter on touch-up unless the finger left
 * the band, crossed to the other half or dragged too far.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Magazine.Parts;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.CyFadeNode;
import com.ixvano.dmagazine.cyclone.application.search.parameter.CySearchMetadataParameter;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

/**
 * 一覧ヘッダーに配置される、雑誌・ムック/記事の選択ボタン。
 */
public class CyListSubHeaderSeachesNumberBottom extends CyFadeNode {

	// 各種制御系インスタンス
	protected CyApplicationViewController _appViewController;
	protected CyApplicationViewInteractor _appViewInteractor;

	/**
	 * onRefreshScreen tests this for 2 and onUpdateFrame tests it for 4. Any other value is laid
	 * out like 4 but reported under the same screen name as 2.
	 */
	private byte mBookType; // 雑誌・ムック=2 記事=4
	/**
	 * Starts true so that the first frame allowed to send analytics reports the current screen.
	 */
	private boolean mShouldSendAnalytics; // 解析に送信するフラグ
	private float mFadeRate; // フェードアニメーションのレート
	/**
	 * Position of the latest touch-down, used to measure how far the finger has moved since.
	 */
	private float mDownPosX, mDownPosY; // タッチダウン時の座標
	private boolean mDragLong; // ドラッグが長かったフラグ
	/**
	 * 100 is the no-choice sentinel; otherwise it holds 2 or 4 for the half the finger started in.
	 */
	private byte mSelectButtonBookType; // 選択ボタンのカテゴリ
	private CySprite mLeftText, mRightText; // テキスト・スプライトインスタンス
	private CyPrimitive mUnderBar, mUnderBarHalf; // 下線・プリミティブ
	
	public CyListSubHeaderSeachesNumberBottom(CyNodeContext context, CyApplicationViewController appViewController, CyApplicationViewInteractor appViewInteractor) {
		super(context);
		_appViewController = appViewController;
		_appViewInteractor = appViewInteractor;
		
		// カテゴリ・フラグの初期化
		mBookType = _appViewInteractor.getSearchMetadataParameter().getBookType();
		mShouldSendAnalytics = true;
		mFadeRate = 1.0f;
		mDownPosX = 0.0f;
		mDownPosY = 0.0f;
		mDragLong = false;
		mSelectButtonBookType = 100;
		
		// テキスト・スプライトインスタンスの生成
		mLeftText = new CySprite(context.mTextureLoader.getBlankTexture());
		mRightText = new CySprite(context.mTextureLoader.getBlankTexture());
		
		// 下線・プリミティブの生成
		mUnderBar = new CyPrimitive();
		mUnderBarHalf = new CyPrimitive();
		
		// フェード・アニメーションの設定
		fadeAnimation(mFadeRate);
	}
	
	@Override
	public void onUpdateFrame() {
		// カテゴリが切り替わったかチェック
		CySearchMetadataParameter searchMetadataParameter = _appViewInteractor.getSearchMetadataParameter();
		// Comparing with the stored copy picks up a change made anywhere, including by this node's
		// own touch-up, on the next frame.
		if (mBookType != searchMetadataParameter.getBookType()) {
			
			// カテゴリを更新
			mBookType = searchMetadataParameter.getBookType();
			
			// 描画を促す
			_appViewController.setNeedsDraw();
			
			// 画面更新
			onRefreshScreen();
			
			// 解析の送信フラグを立てる
			mShouldSendAnalytics = true;
		}
		
		// 解析を送信するチェック
		if (mShouldSendAnalytics && !_appViewController.isOpening()) {
			
			// 記事カテゴリ
			if (mBookType == 4) {
				_appViewInteractor.sendScreenWithString("SearchResultsTypeArticle Screen");
			}
			else {
				_appViewInteractor.sendScreenWithString("SearchResultsTypeContent Screen");
			}
			
			// 解析の送信フラグ
			mShouldSendAnalytics = false;
		}
	}

	@Override
	public boolean onTouch(CyTouch touch) {
		// レイアウトサマリ
		CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
		
		// タッチ座標
		float touchX = touch.getX(), touchY = touch.getY();
		
		// 座標を保存・タッチダウン
		if (touch._type == CyTouch.CYTOUCH_DOWN) {
			mDownPosX = touchX;
			mDownPosY = touchY;
			// Every touch-down resets the drag state, so each gesture is judged on its own.
			mDragLong = false;
		}
		
		// タッチダウン・イベントチェック
		if (touch._type == CyTouch.CYTOUCH_DOWN || mSelectButtonBookType != 100) {
			
			// ボタンの範囲内か調べる
			if (touchY >= -layoutStatus.getListChangeHeaderHeight() * 0.25f && touchY <= layoutStatus.getSearchesNumberHeaderHeight()) {
				// The band runs from a quarter of the list-change header height above y=0 down to
				// the searches-number header height. The half is chosen by comparing x with half
				// the safe width: with a safe width of 400, x=150 gives 2 and x=250 gives 4.
				int thisBookType = touchX < mContext.mDeviceInfo._safeWidth * 0.5f ? 2 : 4;
				
				// 登録カテゴリと同じかチェック
				if (mSelectButtonBookType == 100) {
					// The first hit records a half, and moving into the other half clears it to
					// 100. After that the outer check fails, so the gesture cannot re-arm until
					// the next touch-down.
					mSelectButtonBookType = (byte)thisBookType;
				}
				else if (mSelectButtonBookType != thisBookType) {
					mSelectButtonBookType = 100;
				}
			}
			else {
				// Leaving the vertical band also cancels the choice for the rest of the gesture.
				mSelectButtonBookType = 100;
			}
			
			// ある程度ドラックしたらキャンセルする
			if (!mDragLong) {
				float dX = touchX - mDownPosX, dY = touchY - mDownPosY;
				// Moving more than 20 points times the screen scale from the down point counts as
				// a drag, for example 40 pixels at scale 2, and drops the choice. mDragLong then
				// stops the distance from being measured again.
				if (Math.sqrt(dX * dX + dY * dY) > mContext.mDeviceInfo._screenScale * 20.0f) {
					mDragLong = true;
					mSelectButtonBookType = 100;
				}
			}
			
			// タッチ・アップした場合
			if (touch._type == CyTouch.CYTOUCH_UP) {
				
				// 選択されたカテゴリに変更する
				if (mSelectButtonBookType != 100) {
					// カテゴリを設定する（セット・フラグ含む）
					_appViewInteractor.getSearchMetadataParameter().setBookType(mSelectButtonBookType);
					// Both the book type and the set flag get the chosen value. onUpdateFrame
					// notices the new book type on the next frame and refreshes the layout.
					_appViewInteractor.getSearchMetadataParameter().setShouldSet(mSelectButtonBookType);
					_appViewController.event(CyUIConfig.CyEventTouchesCancelled, null);
				}
				else {
					// Without a choice, only this node raises touches-cancelled; onEvent handles
					// that type by clearing the pending choice and the drag flag.
					event(CyUIConfig.CyEventTouchesCancelled, null);
				}
			}
		}
		// Always reports the touch as handled, whether or not it landed on a tab.
		return true;
	}
	
	/**
	 * タッチ・ダウンをキャンセルする
	 */
	void cancelSelectTouchDown() {
		// カテゴリを未選択状態へ
		mSelectButtonBookType = 100;
	}

	@Override
	public void onDraw(CyGraphicSystem graphicSystem) {
		// アルファブレンドを設定
		graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
		
		// テクスチャ・スプライトを描画
		graphicSystem.draw(mLeftText);
		graphicSystem.draw(mRightText);
		
		// プリミティブを描画
		graphicSystem.addBuffer(mUnderBarHalf);
		graphicSystem.addBuffer(mUnderBar);
		// Both underline primitives are queued and then flushed in a single buffer draw.
		graphicSystem.drawBuffer();
	}
	
	/**
	 * 画面更新を行う
	 */
	@Override
	public void onRefreshScreen() {
		// レイアウトサマリ
		CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
		
		// 検索カテゴリのパラメータ
		CySearchMetadataParameter searchMetadataParameter = _appViewInteractor.getSearchMetadataParameter();

		// ヘッダーの高さ
		float headerHeight = layoutStatus.getSearchesNumberHeaderHeight();
		// Each tab takes half the safe width, while label textures are capped at the landscape
		// width.
		float headerBoxWidth = mContext.mDeviceInfo._safeWidth * 0.5f;
		float deviceWidth = mContext.mDeviceInfo._landscapeWidth;

		// 下線・プリミティブ（選択欄）
		float underLineWidth = headerBoxWidth;
		// The line thickness is 2.8% of the header height, with a floor of 1. For example, a
		// header of 50 gives 1.4, so the selected bar is 2.8 thick and the other bar 1.4, both
		// resting on the header's bottom edge.
		float underLineHeight = headerHeight * 0.028f;
		if (underLineHeight < 1.0f) {
			underLineHeight = 1.0f;
		}
		mUnderBar.setSize(underLineWidth, underLineHeight * 2.0f);
		mUnderBar.setY(headerHeight - underLineHeight * 2.0f);
		mUnderBarHalf.setSize(underLineWidth, underLineHeight);
		mUnderBarHalf.setY(headerHeight - underLineHeight);

		// 左か右に配置
		if (searchMetadataParameter.getBookType() == 2) {
			// Book type 2 puts the thick bar under the left tab; any other value puts it under the
			// right tab.
			mUnderBar.setX(0.0f);
			mUnderBarHalf.setX(headerBoxWidth);
		}
		else {
			mUnderBar.setX(underLineWidth);
			mUnderBarHalf.setX(0.0f);
		}
		
		// フォントのパラメータ（文字数によるオートフィッティング付き）
		float headFontSize = layoutStatus.getSearchesNumberHeaderFont();
		CyTextStatusParameter statusParameter = new CyTextStatusParameter();
		statusParameter.setIsBold();
		CyTextStatus statusLeft = new CyTextStatus(headFontSize, statusParameter);
		// Shrinks the bold font one point at a time until the left label fits in half the width,
		// stopping at 1. The right label reuses the final size without the bold parameter.
		while (statusLeft.getTextWidth("雑誌・ムック") >= headerBoxWidth) {
			headFontSize = headFontSize - 1.0f;
			if (headFontSize <= 1.0f) {
				headFontSize = 1.0f;
				statusLeft = new CyTextStatus(1.0f, statusParameter);
				break;
			}
			statusLeft = new CyTextStatus(headFontSize, statusParameter);
		}
		CyTextStatus statusRight = new CyTextStatus(headFontSize);
		
		// 表示順を入れ替え
		if (searchMetadataParameter.getBookType() != 2) {
			// The swap makes the bold style follow the selected tab, so when a type other than 2
			// is selected, the right label is bold.
			CyTextStatus tempStatus = statusLeft;
			statusLeft = statusRight;
			statusRight = tempStatus;
		}
		
		// テクスチャローダーを取得
		CyTextureLoaderForApplication loader = mContext.mTextureLoader;
		
		// テキストを生成
		mLeftText.changeTextureWithUV(loader.loadTextureFromTextWithRelease("雑誌・ムック", statusLeft, (int)deviceWidth, mLeftText.getTexture()));
		mLeftText.setSize(mLeftText.getTexture()._width, mLeftText.getTexture()._height);
		// The left label is centered in the left half, and vertically in the space above the thick
		// underline.
		mLeftText.setPosition(
			(headerBoxWidth - mLeftText._w) * 0.5f,
			(headerHeight - underLineHeight * 2.0f - mLeftText._h) * 0.5f
		);
		mRightText.changeTextureWithUV(loader.loadTextureFromTextWithRelease("記事", statusRight, (int)deviceWidth, mRightText.getTexture()));
		// The right label copies the left label's height and y so the two line up, and it is
		// centered at three quarters of the width.
		mRightText.setSize(mRightText.getTexture()._width, mLeftText._h);
		mRightText.setPosition(
			headerBoxWidth * 1.5f - mRightText._w * 0.5f,
			mLeftText._y
		);
		
		// 頂点を更新する
		mLeftText.resetVertex();
		mRightText.resetVertex();
		mUnderBar.resetVertex();
		mUnderBarHalf.resetVertex();
	}
	
	@Override
	public boolean onEvent(int typeEvent, Object obj) {
		switch (typeEvent) {
		// Lets another part re-arm the analytics send without the book type changing.
		case CyUIConfig.CyEventSendSearchResultsScreen:
			mShouldSendAnalytics = true;
			break;
		case CyUIConfig.CyEventTouchesCancelled:
			// Clears the pending choice and the drag flag before passing the event to the parent
			// class.
			mSelectButtonBookType = 100;
			mDragLong = false;
			break;
		}
		return super.onEvent(typeEvent, obj);
	}
	

	@Override
	public void fadeAnimation(float rate) {
		// フェードレートを保存
		mFadeRate = rate;

		// アルファの値
		byte alpha = (byte)(255.0f * rate);

		// テキスト
		byte textRed = (byte)(52.0f * rate);
		byte textGreen = (byte)(61.0f * rate);
		byte textBlue = (byte)(67.0f * rate);
		mLeftText.setColor(textRed, textGreen, textBlue, alpha);
		mRightText.setColor(textRed, textGreen, textBlue, alpha);

		// 下線
		mUnderBar.setColor(textRed, textGreen, textBlue, alpha);
		// The thin bar under the unselected tab uses a lighter gray, faded the same way.
		mUnderBarHalf.setColor(
			(byte)(231.0f * rate),
			(byte)(234.0f * rate),
			(byte)(236.0f * rate),
			alpha
		);
	}

	@Override
	public void onFinal() {
		
		// テクスチャを開放する
		mContext.mTextureLoader.releaseTexture(mLeftText.getTexture());
		mContext.mTextureLoader.releaseTexture(mRightText.getTexture());
	}

}
