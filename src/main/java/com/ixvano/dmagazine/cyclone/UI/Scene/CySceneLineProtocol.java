/*
 * Operations on a scene line: requesting product info ahead, cancelling, swapping icons, unloading
 * everything, and querying a colour animation.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene;

public interface CySceneLineProtocol
{
	public void requestProductInfoAhead();
	public void cancelRequest();
	public void changeThmIcon();
	public void changeRightUpIcon();

	//cancelとforbet以外で呼ばれる。不正アイコンがあるので、cancelとforbetのとき以外はここが必要
	//メモリクリアの時のみ、あがいてもアイコンアンロードしてないので、メモリ0は正しくない
	public void unloadAll();
	public void unloadAllForAllClear();
	public boolean animationColor();
}
