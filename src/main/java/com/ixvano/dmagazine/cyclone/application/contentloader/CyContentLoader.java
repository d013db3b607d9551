/*
 * Contract for loaders that report whether they are waiting and that load metadata for a holder,
 * handing the result to a callback.
 */
package com.ixvano.dmagazine.cyclone.application.contentloader;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;

/*
 * コンテンツのリロード処理メソッドインターフェース
 *
 * 各画面の特性に応じたリロード処理を記述する際に、このインターフェースを実装
 */
public interface CyContentLoader {
	boolean isWaiting();

	void load(CyMetadataHolder holder, CyMetadataDelegate.CyLoadMetadataCallback callback);
}
