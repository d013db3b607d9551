/*
 * Lays out the my-page header: an edit/cancel text label on the left and, on the right, a
 * list-layout toggle button that is rebuilt whenever the shared list line type changes.
 * onUpdateFrame polls that line type, the scene canvas's blank-column state and the controller's
 * edit mode, and calls onRefreshScreen when the layout or label text must change. A blank column
 * forces edit mode off and hides the label. onRefreshScreen places type 1 buttons leftward from
 * the right edge, then fits the edit label into the space to their left and sizes the edit
 * button's hit area. fadeAnimation sets alpha on type 1 buttons and on the label, halving the
 * label while the edit button is held.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Magazine.Parts;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextSplitObject;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButtonStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyTransparentButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.Implements.CyButtonTextureLoaderDefault;
import com.ixvano.dmagazine.cyclone.UI.Scene.CyFadeNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.util.ArrayList;

/**
 * マイページ用のヘッダーパーツ要素
 *
 */
public class CyMyPageHeaderPartsForMagazine extends CyFadeNode {

	// 各種制御系インスタンス
	protected CyApplicationViewController _appViewController;
	protected CyApplicationViewInteractor _appViewInteractor;

	private float _fadeRate;							// フェードアニメーションのレート
	/**
	 * The line type the current toggle button was built for; only getListChangeButton writes it.
	 */
	private byte _listLineType;					// リスト表示タイプ
	private CyButton _listChangeButton;			// リスト表示切り替えボタン
	private CyButton mEditButton;				// 編集ボタン（編集／キャンセル）
	private CySprite mEditText;					// 編集ボタンのテキスト
	/**
	 * The edit mode the label text was last built for; onUpdateFrame compares it with the
	 * controller every frame.
	 */
	private boolean mIsEditMode;				// 編集モードのフラグ
	/**
	 * Starts true, so the label stays hidden and taps do nothing until onUpdateFrame sees a
	 * non-blank column.
	 */
	private boolean mIsBlankColumn;				// 空のカラムのフラグ

	public CyMyPageHeaderPartsForMagazine(CyNodeContext nodeContext, CyApplicationViewController appViewController, CyApplicationViewInteractor appViewInteractor) {
		super(nodeContext);
		_appViewController = appViewController;
		_appViewInteractor = appViewInteractor;
		_fadeRate = 1.0f;

		// リスト表示切替ボタンの追加
		_listChangeButton = getListChangeButton();
		addChild(_listChangeButton);
		
		// 編集テキストを生成する
		CyTexture blankTexture = nodeContext.mTextureLoader.getBlankTexture();
		mEditText = new CySprite(blankTexture);

		// 編集ボタンを生成する
		CyButtonStatus status = new CyButtonStatus();
		status.touchEnableCallback = new CyButton.CyButtonTouchEnableCallback() {
			@Override
			public boolean onFinished(CyButton button, CyTouch touch) {
				// タッチが可能か
				return _appViewController.canButtonTouch();
			}
		}; 
		// Pressing selects the button and re-applies the fade so the label drops to half alpha;
		// the cancel callback restores it the same way.
		status.touchDownCallback = new CyButton.CyButtonTouchCallback() {
			@Override
			public void onFinished(CyButton button) {
				// 選択状態へ
				button.setIsSelected(true);
				
				// フェードのレートを更新（アルファ値を変更）
				fadeAnimation(_fadeRate);
			}
		};
		status.touchCancelCallback = new CyButton.CyButtonTouchCallback() {
			@Override
			public void onFinished(CyButton button) {
				// 選択を解除
				button.setIsSelected(false);

				// フェードのレートを更新（アルファ値を変更）
				fadeAnimation(_fadeRate);
			}
		};
		// Releasing flips the controller's edit mode unless the column is blank. The label text
		// follows on the next onUpdateFrame, which sees the mismatch.
		status.touchUpCallback = new CyButton.CyButtonTouchCallback() {
			@Override
			public void onFinished(CyButton button) {

				// 空ではない場合
				if (!mIsBlankColumn) {
					
					// 編集モードに切りかえる
					_appViewController.setIsEditMode(!_appViewController.isEditMode());
				}

			}
		};
		// Type 0 keeps the edit button out of getButtonList(1), so it is neither placed from the
		// right nor given the button fade.
		status.type = 0;
		
		// 編集ボタンを生成する
		mEditButton = new CyButton(nodeContext, appViewController, status);
		// No size is set for it here; onRefreshScreen gives it only a collision rectangle starting
		// at x=0.
		addChild(mEditButton);

		// 編集モードのフラグ
		mIsEditMode = _appViewController.isEditMode();
		
		// 空のカラムとみなす
		mIsBlankColumn = true;

		// フェード・アニメーションを設定する
		fadeAnimation(_fadeRate);
	}

	/**
	 * 特定の種別のボタン一覧を取得する
	 * @param findPartsKind
	 * @return ボタン一覧
	 */
	private ArrayList<CyButton> getButtonList(byte findPartsKind) {

		// 該当ボタンの一覧
		ArrayList<CyButton> nodes = new ArrayList<CyButton>();

		// for文回して探索する
		for (int i = 0, size = _children.size(); i < size; i++) {
			// Only direct children are scanned, in child order, and buttons in state 10 are left
			// out.
			CyNode node = _children.get(i);
			
			// ボタンを含むか
			if (node instanceof CyButton) {
				CyButton button = (CyButton)node;
				
				// 状態が10でなく、対象のパーツ種別と合致すれば含む
				if (button.getState() != 10 && button._type == findPartsKind) {
					nodes.add(button);
				}
			}
		}

		return nodes;
	}

	@Override
	public void onUpdateFrame() {

		// リスト表示切り替えボタンが有る場合
		boolean isRefresh = false;
		// On a line type change, the old toggle is removed and released before the new one goes in
		// at index 0, so this node holds one toggle at a time.
		if (_listChangeButton != null) {
			// リスト表示タイプ（変数）が変更されたかチェック
			if (_listLineType != _appViewInteractor._sceneIndexState.getListLineType()) {

				// ノード一覧から除去
				this.removeChild(_listChangeButton);
				_listChangeButton.release();
				_listChangeButton = null;

				// リスト表示の切り替えボタンを追加
				_listChangeButton = getListChangeButton();
				this.insertChild(_listChangeButton, 0);

				// 画面更新をトリガー
				isRefresh = true;
			}
		}
		
		// 編集ボタンが押下可能かを調べる
		CySceneCanvas sceneCanvas = _appViewController.getSceneCanvas();
		// Without a scene canvas the column counts as blank. A change in blank state cancels any
		// press on the edit button, and becoming blank turns edit mode off.
		boolean isBlankColumn = sceneCanvas != null ? sceneCanvas.isBlankColumn() : true;

		// 空のカラム状態が異なれば
		if (mIsBlankColumn != isBlankColumn) {
			
			// フラグを置換
			mIsBlankColumn = isBlankColumn;

			// ボタンの押下状態をリセット
			mEditButton.cancelTouchDown();

			// 空のカラムの場合は編集モードを無効にする
			if (isBlankColumn) {

				// 編集モードを解除する
				_appViewController.setIsEditMode(false);
			}
		}
		
		// 編集モードが異なる場合
		if (mIsEditMode != _appViewController.isEditMode()) {
			// mIsEditMode is updated only in onRefreshScreen, so one toggle of edit mode causes
			// exactly one refresh.
			isRefresh = true;
		}
		
		// 画面更新をトリガー
		if (isRefresh) {
			onRefreshScreen();
		}

	}

	@Override
	public void onDraw(CyGraphicSystem graphicSystem) {
		
		// テキストを描画する
		if (!mIsBlankColumn) {
			// Only the label is drawn here, and only when the column is not blank.
			graphicSystem.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
			graphicSystem.draw(mEditText);
		}		
	}
	
	/**
	 * 画面更新を行う（サイズ変更なども含む）
	 */
	@Override
	public void onRefreshScreen() {
		// デバイスサマリとレイアウトサマリ
		CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
		CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
		
		// ヘッダーの横幅（セーフエリア分は落とす）・ヘッダ内の拡大率
		float headerWidth = deviceInfo._safeWidth;
		float headerScale = layoutStatus.getHeaderAreaScale();

		// ヘッダの高さ
		float headerHeight = layoutStatus.getListChangeHeaderHeight();

		// タッチ可能サイズ（マージンとなる部分）
		float touchAnchor = 16.0f * headerScale;

		// テクスチャローダーを取得
		CyTextureLoaderForApplication loader = mContext.mTextureLoader;

		// ボタンのサイズと位置を微調整する（猶予を設けておく）
		float buttonWidthLimit = headerHeight * 0.5f;
		// Buttons are half the header height tall and centered vertically; for example, a header
		// of 60 gives height 30 and top 15.
		float buttonHeight = buttonWidthLimit;
		float buttonTop = (headerHeight - buttonWidthLimit) * 0.5f;

		// ボタンの位置を計算（右上から左側に順に配置していく）
		// 起点となる位置を計算・右端に嵌めるため微調整を行う
		float bLeft = headerWidth - touchAnchor;
		
		//---------------------------------------

		// 種別1のボタンリストを取得
		ArrayList<CyButton> orderButtonList = getButtonList((byte)1);

		// 個数をまとめておく
		int orderButtonCount = orderButtonList.size();
		
		// 一覧に存在する
		if (orderButtonCount > 0) {
			// bLeft starts 16 times the scale in from the right edge and moves left by each
			// button's width plus a 20-times-scale gap between buttons. It ends as the left edge
			// of the leftmost button.
			boolean isFirstProcess = true;
			int touchAnchorHeightHalf = (int)(buttonHeight * 0.5f);
			
			// 右から左へ順に配置する
			for (int i = 0; i < orderButtonCount; i++) {
				
				// ボタンで処理
				CyButton button = orderButtonList.get(i);
				
				// 最初のボタンは間隔不要
				if (isFirstProcess) {
					isFirstProcess = false;
				}
				// 接近しすぎないように調整する
				else {
					bLeft = bLeft - 20.0f * headerScale;
				}

				// テクスチャの縦横比からボタン幅を計算
				float buttonWidth = (int)(buttonHeight * button.getTexture().getWidthRate());
				// Width is the height times the texture's width rate, truncated. The hit area
				// widens by half the touch margin on each side and by half the button height above
				// and below. For example, height 30 with rate 1.5 at scale 1 gives width 45 and
				// rect (-8,-15,61,60).
				int touchAnchorWidthHalf = (int)(touchAnchor * 0.5f);
				bLeft = bLeft - buttonWidth;
				
				// ボタンの位置を設定・ボタンの有効エリアHit範囲を指定
				button.setNodePosition(bLeft, buttonTop);
				button.setSize(buttonWidth, buttonHeight);
				button.setCollisionRect(
					-touchAnchorWidthHalf,
					-touchAnchorHeightHalf,
					buttonWidth + touchAnchorWidthHalf * 2.0f,
					buttonHeight + touchAnchorHeightHalf * 2.0f
				);
			}
		}
		
		
		//---------------------------------------

		// 当たり判定の高さとフォントサイズ
		float editTextMaxHeight = headerHeight - headerScale * 2.0f;
		// Two thirds of the button height is passed as the label text size. The hit height is the
		// header height minus twice the scale.
		float editWidthLimit = buttonHeight * 0.67f;

		// テキストを読み込む（取得）
		CyTextStatus textStatus = new CyTextStatus(editWidthLimit);
		CyTextSplitObject splitObj = new CyTextSplitObject();
		splitObj.setLastChangeString("…");
		// Text wider than the gap between the left margin and just left of the buttons is cut to
		// one line ending in an ellipsis, using one wide character's width as the unit.
		splitObj.setOneStrWidth(textStatus.getTextWidth("急"));
		float editTextLeft = 8.0f * headerScale;
		float editLabelBoxRight = bLeft - 3.0f * headerScale;
		float editTextWidth = editLabelBoxRight - editTextLeft;
		// Recording edit mode here is what lets onUpdateFrame detect the next toggle.
		mIsEditMode = _appViewController.isEditMode();
		String actionText = mIsEditMode ? "キャンセル" : "編集";
		String text = splitObj.splitOneLine(actionText, editTextWidth, textStatus);
		// The label texture is reloaded with the old one passed in, and capped at the landscape
		// width.
		CyTexture texture = loader.loadTextureFromTextWithRelease(text, textStatus, (int)mContext.mDeviceInfo._landscapeWidth, mEditText.getTexture());
		mEditText.changeTextureWithUV(texture);
		mEditText.setSize(texture._width, texture._height);
		// Vertical centering uses the text height rather than the texture height.
		mEditText.setPosition(
			editTextLeft,
			buttonTop + (buttonHeight - textStatus.getTextHeight()) * 0.5f
		);
		mEditText.resetVertex();
		
		// 編集ボタンの範囲を調べる
		float editButtonWidth = 14.0f * headerScale;
		float editTextWidthActual = mEditText._w;
		// The hit width is at least the width of the cancel text plus one more character, so it
		// does not shrink when the label reads edit. It spans from 0 to the label's right end plus
		// twice the scale. It is never below 14 times the scale and never past one scale unit left
		// of the buttons.
		float editTextWidthMin = textStatus.getTextWidth("キャンセルあ");
		editTextWidth = editTextWidthActual < editTextWidthMin ? editTextWidthMin : editTextWidthActual;
		float editAreaWidth = mEditText._x + editTextWidth + headerScale * 2.0f;
		if (editButtonWidth < editAreaWidth) {
			editButtonWidth = editAreaWidth;
		}
		editLabelBoxRight = bLeft - headerScale;
		if (editButtonWidth > editLabelBoxRight) {
			editButtonWidth = editLabelBoxRight;
		}

		// 編集ボタンの有効範囲を設定する
		mEditButton.setCollisionRect(
			0.0f,
			headerScale,
			editButtonWidth,
			editTextMaxHeight
		);
	}

	/**
	 * リスト表示切り替えボタン
	 */
	private CyButton getListChangeButton() {
		// 現在のリスト設定
		_listLineType = _appViewInteractor._sceneIndexState.getListLineType();

		// ボタンステータスを生成
		CyButtonStatus status = new CyButtonStatus();
		// The icon name comes from the line type recorded just above, so it shows the type in
		// effect when the button was built.
		CyButtonTextureLoaderDefault textureLoader = new CyButtonTextureLoaderDefault(_appViewController.getListLineTypeTextureName(_listLineType));
		status.touchEnableCallback = new CyButton.CyButtonTouchEnableCallback() {
			@Override
			public boolean onFinished(CyButton button, CyTouch touch) {
				// タッチが可能か
				return _appViewController.canButtonTouch();
			}
		};
		status.touchDownCallback = new CyButton.CyButtonTouchCallback() {
			@Override
			public void onFinished(CyButton button) {
				
				// 選択状態へ
				button.setIsSelected(true);
			}
		};
		status.touchCancelCallback = new CyButton.CyButtonTouchCallback() {
			@Override
			public void onFinished(CyButton button) {
				// 選択を解除
				button.setIsSelected(false);
			}
		};
		status.touchUpCallback = new CyButton.CyButtonTouchCallback() {
			@Override
			public void onFinished(CyButton button) {
				// イベント処理
				_appViewController.selectListTypeButton();
			}
		};
		// Event 140 selects the button and event 150 deselects it, letting other code drive its
		// highlight; other events change nothing.
		status.eventCallback = new CyButton.CyButtonEventCallback() {
			@Override
			public void onFinished(CyButton button, int eventid, Object obj) {
				switch (eventid) {
				case 140:
					
					// 選択状態へ
					button.setIsSelected(true);
					break;
				case 150:
					
					// 選択を解除
					button.setIsSelected(false);
				default:
					break;
				}
			}
		};
		// Type 1 puts this button in getButtonList(1), so it is placed from the right and faded.
		status.type = 1;
		
		// The caller must add the returned button as a child; the constructor and onUpdateFrame
		// both do so.
		return new CyTransparentButton(mContext, _appViewController, status, textureLoader);
	}

	// 各々フェード状態に移る
	@Override
	public void fadeAnimation(float rate) {
		// フェードレートを保存
		_fadeRate = rate;

		// 対象のボタン一覧を取得
		ArrayList<CyButton> buttonList = getButtonList((byte)1);

		// フェードレートを掛けたαを取得
		float a = 255.0f * rate;

		// ボタン本体についてアルファ値を設定（フェード対応）
		byte alpha = (byte)a;
		// Only type 1 buttons take the fade alpha; the label's alpha is set below.
		for (int i = 0, size = buttonList.size(); i < size; i++) {

			// ボタンを取り出してアルファ値を設定
			CyButton button = buttonList.get(i);
			button.setAlpha(alpha);
		}
		
		// アルファ値を設定する
		if (mEditButton.isSelected()) {
			// While the edit button is held, the label alpha is halved, for example 127 instead of
			// 255 at rate 1. The RGB is not scaled by rate.
			mEditText.setColorOne(
				(byte)52,
				(byte)61,
				(byte)67,
				(byte)(a * 0.5f)
			);
		}
		else {
			mEditText.setColorOne(
				(byte)52,
				(byte)61,
				(byte)67,
				(byte)a
			);
		}
	}

	/**
	 * Only the label texture is released here.
	 */
	@Override
	public void onFinal() {
		
		// テクスチャを開放する
		mContext.mTextureLoader.releaseTexture(mEditText.getTexture());
	}
}
