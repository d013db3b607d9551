package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.application.thumbnailaction.CyThumbnailAction;
import com.ixvano.dmagazine.cyclone.application.ui.touch.CyTouchBlocker;

/**
 * アプリメニューの状態を決定するためのインターフェースクラス.
 * 
 *
 */
public interface CyContentMenuButtonState {

	//==========================================================================================
	// public const field

	/** 選択されているか否かを表す値. 選択している状態 */
	public final byte DefaultSelectedColor = (byte) 0xFF;

	/** 選択されているか否かを表す値. 選択していない状態 */
	public final byte DefaultUnselectedColor = (byte) 0x00;

	//==========================================================================================
	// public Func

	/**
	 * コンテンツメニューボタンを他の状態と識別する識別子を取得する.
	 * @return 識別子
	 */
	public byte getIdentifier();
	
	/**
	 * アイテムメニューのタイトルを取得する.
	 * @return アイテムメニューのタイトル
	 */
	public String getTitle();
	
	/**
	 * アイテムメニューのアイコンテクスチャ名を取得する.
	 * @return アイテムメニューのアイコンテクスチャ名
	 */
	public String getIconTextureName();
	
	/**
	 * 有効な状態かどうかを取得する.
	 * @return 有効な状態かどうか
	 */
	public boolean isEnable();
	
	/**
	 * 選択した状態を取得する.
	 * @return 選択したか否か
	 */
	public byte getSelectedState();
	
	/**
	 * 独自のカラーを設定する.
	 * @param rate アニメーションの進行率
	 * @param backgroundPrimitive 背景プリミティブ
	 * @param titleTextSprite タイトルテキストスプライト
	 * @return 設定を反映したか否か(呼び出し元は、戻り値がfalseのときは独自に色を登録すること)
	 */
	public boolean setCustomColor( float rate, CyPrimitive backgroundPrimitive, CySprite titleTextSprite );
	
	/**
	 * アイコンの色を設定する.
	 * @param iconSprite アイコン
	 */
	public void setIconColor( CySprite iconSprite );
	
	/**
	 * コンテンツメニューの機能ベースの値を更新するためのインターフェースを取得する.
	 * @return インターフェース
	 */
	public CyContentFunctionValueUpdater getContentFunctionValueUpdater();
	
	/**
	 * サムネイルアクションを取得する.
	 * @return サムネイルアクション(nullの場合、サムネイルアクションの処理が行われない)
	 */
	public CyThumbnailAction getThumbnailAction();
	
	/**
	 * タッチブロッカーを取得する.
	 * @return タッチブロッカー(nullの場合、チェックは行わない)
	 */
	public CyTouchBlocker getTouchBlocker();
}
