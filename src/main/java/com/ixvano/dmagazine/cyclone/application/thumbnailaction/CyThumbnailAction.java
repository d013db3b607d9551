package com.ixvano.dmagazine.cyclone.application.thumbnailaction;

/**
 * サムネイルを選択したときに、実際に行う動作を抽象化する
 */
public interface CyThumbnailAction {

	/**
	 * サムネイル選択時の動作を実行する
	 */
	void action();
}
