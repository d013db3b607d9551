/*
 * Thin wrappers that delegate each deletion to the given DMDatabaseManager. One removes favorites
 * by account id, one removes viewed history, and one removes clipping rows by account id.
 */
package migration.util;

import android.content.Context;

import migration.common.DMDatabaseManager;

public class DMDataDeleteManager
{
	public void deleteFavoriteInfoOfAccountId(Context context,String docomoId,DMDatabaseManager dbManager){
		dbManager.deleteFavoriteInfoOfAccountId(docomoId);
	}


	/**
	 * Clears article viewed history before magazine viewed history. Each step is a single call on
	 * the database manager.
	 */
	public void deleteViewedHistoryInfo(Context context,DMDatabaseManager dbManager){

		// 閲覧済み情報削除（記事）
		deleteArticleViewedHistoryInfo(context,dbManager);

		// 閲覧済み情報削除（マガジン）
		deleteContentViewedHistoryInfo(context,dbManager);

	}

	// 記事の閲覧済み情報を削除用メソッド
	private void deleteArticleViewedHistoryInfo(Context context,DMDatabaseManager dbManager) {

		dbManager.deleteArticleViewedHistoryInfo();

	}

	// マガジンの閲覧済み情報を削除用メソッド
	private void deleteContentViewedHistoryInfo(Context context,DMDatabaseManager dbManager) {

		dbManager.deleteContentViewedHistoryInfo();

	}

	/**
	 * クリッピングテーブルのデータ削除を行う
	 * @param docomoId
	 */
	public void deleteClippingInfo(Context context,String docomoId,DMDatabaseManager dbManager){
		dbManager.deleteClippingOfAccountId(docomoId);
	}
}
