/*
 * Declares what a format badge inside a thumbnail text line must do: take a type, size and place
 * itself against the text area, draw and fade along with the text, and report how far the date and
 * name text must shift right to clear it.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;

/**
 * テキスト行の中にアイコンとテキストでフォーマットの種類を表示するためのインターフェース<br>
 * フォーマットが置き換わる際は、実装クラスを変更する<br>
 */
public interface CyThumbnailIconInTextLine {
	//フォーマットの種類を変更する
	public void setType(byte type, CySceneStatus status, boolean isThisObjectOfNew);
	
	//テキストAreaに合わせて、Size（高さ)を変更する
	public void setSize(CySceneStatus status);
	//xは、テキストArea内の左端を基準とする
	public void setX(float x, CySceneStatus status);
	public void setY(float y, CySceneStatus status);
	
	//描画処理を行う
	public void draw(CyGraphicSystem g);
	//頂点情報を更新する
	public void resetVertex();
	
	//テキストと一緒に透過情報を変更する
	public void setAlpha(byte alpha, float textRatio);
	
	//左から何ピクセルのところに、日付テキストを配置すればよいかを返す
	public float getDateLeftFix(CySceneStatus status);
	//名前を書き込む部分の左のフィックス
	public float getNameLeftFix(CySceneStatus status);
}
