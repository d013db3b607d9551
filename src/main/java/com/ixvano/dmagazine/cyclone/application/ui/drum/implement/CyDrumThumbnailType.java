/*
 * Thumbnail type for the drum view, fitting drum thumbnails into the generic list thumbnail type.
 * The constructor builds the common implementation from the release booking queue and the scene
 * status. create supplies each new CyDrumThumbnail from a view type, a line status and content.
 */
package com.ixvano.dmagazine.cyclone.application.ui.drum.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyThumbnailTypeCommonImplement;
import com.ixvano.dmagazine.cyclone.application.ui.list.implement.CyListThumbnailType;

public class CyDrumThumbnailType extends CyListThumbnailType<CyDrumThumbnail>
{
	/*
	---------------------------------------------
	定数クラス
	---------------------------------------------
	*/
	/*
	---------------------------------------------
	内部クラス・インタフェース
	---------------------------------------------
	*/
	/*
	---------------------------------------------
	静的メソッド/静的メンバ変数
	---------------------------------------------
	*/
	/*
	---------------------------------------------
	メンバ変数
	---------------------------------------------
	*/
	/*
	---------------------------------------------
	アクセッサ
	---------------------------------------------
	*/
	/*
	---------------------------------------------
	インスタンス初期化コンストラクタ
	---------------------------------------------
	*/
	public CyDrumThumbnailType(CyReleaseBookingQueue bookingQueue, CySceneStatus sceneStatus)
	{
		// Only the common implementation is supplied; the second base-constructor argument is left
		// null.
		super(new CyThumbnailTypeCommonImplement<CyDrumThumbnail>(bookingQueue, sceneStatus), null);
	}
	/*
	---------------------------------------------
	実装メソッド
	---------------------------------------------
	*/
	@Override
	public int getTypeNumber()
	{
		// This type reports type number 0 whatever its state.
		return 0;
	}
	@Override
	protected CyDrumThumbnail create(int viewType, CyThumbnailLineStatus status, CyContent content)
	{
		// Each call builds a fresh thumbnail; nothing is cached here.
		return new CyDrumThumbnail(viewType, status, content);
	}
	/*
	---------------------------------------------
	メンバメソッド
	---------------------------------------------
	*/
}
