package jp.ixrivo.app.common.loggeneration;

import java.util.Locale;

/**
 * 非表示/再表示オブジェクトの操作に関するログ情報を表す。
 */
public class HideLog {
	/**
	 * 再表示情報。
	 */
	public static final int DISPLAY_COUNT_SHOW = 0;

	/**
	 * 非表示情報。
	 */
	public static final int DISPLAY_COUNT_HIDE = 1;

	/**
     * タグID。
     */
	private String mTagId;
	
	/** 
	 * タグコード。
	 */
	private String mTagCode;
	
	/**
	 * グループ情報。
	 */
	private String mGroupDetail;
	
	/**
	 * 表示種別。
	 */
	private String mDisplayType;
	
	/**
	 * 表示数(グループ)。
	 */
	private int mDisplayCount;
	
	/**
	 * 表示情報。
	 */
	private String mDisplayInfo;

	/**
     * ログオブジェクト作成時に利用する。
     * プロパティの説明はSDKの仕様書を参照すること。
     * 
     * @param tagId
     *            exportContentData.stb の TagID を指定する。
     * @param tagCode
     *            exportContentData.stb の TagCode を指定する。
     * @param groupDetail
     *            グループ情報 を指定する。
     * @param displayType
     *            表示種別 を指定する。
     * @param displayCount
     *            表示数(グループ) を指定する。
     * @param displayInfo
     *            表示情報 を指定する。
     */
	public HideLog(String tagId, String tagCode, String groupDetail, String displayType,
			int displayCount, String displayInfo) {
		mTagId = tagId;
		mTagCode = tagCode;
		mGroupDetail = groupDetail;
		mDisplayType = displayType;
		// DISPLAY_COUNT_SHOW (0) and DISPLAY_COUNT_HIDE (1) are declared for this count, but this
		// constructor and the setter accept any int without checking it.
		mDisplayCount = displayCount;
		mDisplayInfo = displayInfo;
	}

	
	/**
     * タグID。
     *
     * @return タグID
     */
	public String getTagId() {
		return mTagId;
	}
	
	/**
     * タグID。
     *
     * @param tagId
     *            タグID
     */
	public void setTagId(String tagId) {
		mTagId = tagId;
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
	 * 表示種別。
	 * 
	 * @return 表示種別
	 */
	public String getDisplayType() {
		return mDisplayType;
	}
	
	/**
     * 表示種別。
     *
     * @param displayType
     *            表示種別
     */
	public void setDisplayType(String displayType) {
		mDisplayType = displayType;
	}
	
	/**
	 * 表示数(グループ)。
	 * 
	 * @return 表示数(グループ)
	 */
	public int getDisplayCount() {
		return mDisplayCount;
	}
	
	/**
     * 表示数(グループ)。
     *
     * @param displayCount
     *            表示数(グループ)
     */
	public void setDisplayCount(int displayCount) {
		mDisplayCount = displayCount;
	}
	
	/**
	 * 表示情報。
	 * 
	 * @return 表示情報。
	 */
	public String getDisplayInfo() {
		return mDisplayInfo;
	}
	
	/**
     * 表示情報。
     *
     * @param displayInfo
     *            表示情報。
     */
	public void setDisplayInfo(String displayInfo) {
		mDisplayInfo = displayInfo;
	}
	
	/**
	 * 文字列形式に変換する。
	 * 
	 * @param logTime ログを記録する時刻。
	 * @param license ライセンスキー。
	 * @return 文字列形式化されたオブジェクト。
	 */
	String toLogString(String logTime, String license) {
		// Builds eight tab-separated columns: time, tag ID, tag code, group detail, display type,
		// display count, info, license. This has the same shape as the FavoriteLog record, with
		// the count in the sixth column. With Locale.US, hiding writes "1" and showing writes "0"
		// when the constants are used.
		return String.format(Locale.US, "%s\t%s\t%s\t%s\t%s\t%d\t%s\t%s", logTime, mTagId, mTagCode, 
				mGroupDetail, mDisplayType, mDisplayCount, mDisplayInfo, license);
	}
}
