/*
 * Queries a scene's sort status: whether close, metadata or screen changes need a reset, whether
 * search text is enabled, and which genre, narrow and content sort types apply. It also has hooks
 * to change the search status and to finish a read-status change.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;

public interface CySceneSortStatus
{
	public boolean needsReserveRequestForCloseWithReset();
	public boolean needsRequestMetadataWithReset();
	public boolean needsScreenChangeWithReset();
	public boolean isSearchTextEnable();

	public boolean isDownloadedSortWhenUse();

	//useの時はタイプだけじゃなくてresetも入ってる啓発
	public byte getGenreSortTypeWhenUse();
	public byte getNarrowTypeWhenUse( byte genreType );
	public byte getContentSortType();

	//middle当たるので要rect再設定
	public void changeSearchStatusIfNeeds( CyApplicationViewController appViewController, CySceneCanvas sceneCanvas );
	public void finishReadStatusChange( CyApplicationViewController appViewController );
}
