package jp.ixrivo.app.common.loggeneration;

import java.util.Locale;

/**
 * お気に入りオブジェクトの操作に関するログ情報を表す。
 */
public class FavoriteLog {
	/**
	 * シリーズタグID。
	 */
	private String mSeriesTagId;

	/** 
	 * タグコード。
	 */
	private String mTagCode;
	
	/**
	 * グループ情報。
	 */
	private String mGroupDetail;
	
	/**
	 * お気に入り種別。
	 */
	private String mFavoriteType;
	
	/**
	 * お気に入り数(グループ)。
	 */
	private int mFavoriteCount;
	
	/**
	 * お気に入り情報。
	 */
	private String mFavoriteInfo;


	/**
     * ログオブジェクト作成時に利用する。
     * プロパティの説明はSDKの仕様書を参照すること。
     * 
     * @param seriesTagId
     *            exportContentData.stb の SeriesTagID を指定する。
     * @param tagCode
     *            exportContentData.stb の TagCode を指定する。
     * @param groupDetail
     *            グループ情報 を指定する。
     * @param favoriteType
     *            お気に入り種別 を指定する。
     * @param favoriteCount
     *            お気に入り数(グループ) を指定する。
     * @param favoriteInfo
     *            お気に入り情報 を指定する。
     */
	public FavoriteLog(String seriesTagId, String tagCode, String groupDetail,
			String favoriteType, int favoriteCount, String favoriteInfo) {
		// Values are stored as given, with no null or range check. A null String field is later
		// written as the text "null".
		mSeriesTagId = seriesTagId;
		mTagCode = tagCode;
		mGroupDetail = groupDetail;
		mFavoriteType = favoriteType;
		mFavoriteCount = favoriteCount;
		mFavoriteInfo = favoriteInfo;
	}

	
	/**
     * シリーズタグID。
     *
     * @return シリーズタグID
     */
	public String getSeriesTagId() {
		return mSeriesTagId;
	}
	
	/**
     * シリーズタグID。
     *
     * @param seriesTagId
     *            シリーズタグID
     */
	public void setSeriesTagId(String seriesTagId) {
		mSeriesTagId = seriesTagId;
	}
	
	/**
	 * タグコード。
	 * 
	 * @return タグコード
	 */
	public String getTagCode() {
		return mTagCode;
	}
	
	/**
     * タグコード。
     *
     * @param tagCode
     *            タグコード
     */
	public void setTagCode(String tagCode) {
		mTagCode = tagCode;
	}
	
	/**
	 * グループ情報。
	 * 
	 * @return グループ情報
	 */
	public String getGroupDetail() {
		return mGroupDetail;
	}
	
	/**
     * グループ情報。
     *
     * @param groupDetail
     *            グループ情報
     */
	public void setGroupDetail(String groupDetail) {
		mGroupDetail = groupDetail;
	}
	
	/**
	 * お気に入り種別。
	 * 
	 * @return お気に入り種別
	 */
	public String getFavoriteType() {
		return mFavoriteType;
	}
	
	/**
     * お気に入り種別。
     *
     * @param favoriteType
     *            お気に入り種別
     */
	public void setFavoriteType(String favoriteType) {
		mFavoriteType = favoriteType;
	}
	
	/**
	 * お気に入り数(グループ)。
	 * 
	 * @return お気に入り数(グループ)
	 */
	public int getFavoriteCount() {
		return mFavoriteCount;
	}
	
	/**
     * お気に入り数(グループ)。
     *
     * @param favoriteCount
     *            お気に入り数(グループ)
     */
	public void setFavoriteCount(int favoriteCount) {
		mFavoriteCount = favoriteCount;
	}
	
	/**
	 * お気に入り情報。
	 * 
	 * @return お気に入り情報
	 */
	public String getFavoriteInfo() {
		return mFavoriteInfo;
	}
	
	/**
     * お気に入り情報。
     *
     * @param favoriteInfo
     *            お気に入り情報
     */
	public void setFavoriteInfo(String favoriteInfo) {
		mFavoriteInfo = favoriteInfo;
	}
	
	/**
	 * 文字列形式に変換する。
	 * 
	 * @param logTime ログを記録する時刻。
	 * @param license ライセンスキー。
	 * @return 文字列形式化されたオブジェクト。
	 */
	String toLogString(String logTime, String license) {
		// Builds eight tab-separated columns: time, series tag ID, tag code, group detail,
		// favorite type, count, info, license. There are no product or content columns, so after
		// the time column this layout does not line up with ArchivingLog. Locale.US keeps the
		// count in ASCII digits, e.g. 3 becomes "3".
		return String.format(Locale.US, "%s\t%s\t%s\t%s\t%s\t%d\t%s\t%s", logTime, mSeriesTagId, mTagCode, 
				mGroupDetail, mFavoriteType, mFavoriteCount, mFavoriteInfo, license);
	}
}
