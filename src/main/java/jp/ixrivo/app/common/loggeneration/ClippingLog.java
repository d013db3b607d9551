package jp.ixrivo.app.common.loggeneration;

import java.util.Locale;

/**
 * クリッピング関連のイベントログ。
 */
public class ClippingLog {
    /**
     * Product ID。
     */
    private String mProductId;

    /**
     * Content code。
     */
	private int mContentCode;

	/**
	 * Content version。
	 */
	private String mContentVersion;
	
	/**
	 * Spine identifier.
	 */
	private String mSpineInfo;

	/**
	 * ページ順序。
	 */
	private int mPageOrder;

	/**
	 * クリッピング済み
	 */
	private int mClippingCount;
	
	/**
	 * ログオブジェクト作成時に利用する。
	 * 
	 * @param productId
	 *            exportContentData.stb の ProductId を指定する。
	 * @param contentCode
	 *            exportContentData.stb の SeriesCatalogId を指定する。
	 * @param contentVersion
	 *            exportContentData.stb の ContentVersion を指定する。
	 * @param spineInfo
	 *            SPINE 情報。
	 * @param pageOrder
	 *            ページ順序。
	 * @param clippingCount
	 *            クリッピング済み
	 */
	ClippingLog(String productId, int contentCode, String contentVersion, String spineInfo, 
			int pageOrder, int clippingCount) {
		// The constructor is package-private, so only classes in this package create these
		// records. Unlike the other log types, the content code is an int here.
		this.mProductId = productId;
		this.mContentCode = contentCode;
		this.mContentVersion = contentVersion;
		this.mSpineInfo = spineInfo;
		this.mPageOrder = pageOrder;
		this.mClippingCount = clippingCount;
	}


	/**
	 * 製品 ID。
	 * 
	 * @return 製品 ID。
	 */
	public String getProductId() {
		return mProductId;
	}

	/**
	 * 製品 ID。exportContentData.stb の ProductId に対応する。
	 * 
	 * @param productId
	 *            製品 ID。
	 */
	public void setProductId(String productId) {
		this.mProductId = productId;
	}

	/**
	 * シリーズコード。
	 * 
	 * @return シリーズコード。
	 */
	public int getContentCode() {
		return mContentCode;
	}

	/**
	 * シリーズコード。 exportContentData.stb の SeriesCatalogId に対応する。
	 * 
	 * @param contentCode
	 *            シリーズコード。
	 */
	public void setContentCode(int contentCode) {
		this.mContentCode = contentCode;
	}

	/**
	 * コンテンツバージョン。
	 * 
	 * @return コンテンツバージョン。
	 */
	public String getContentVersion() {
		return mContentVersion;
	}

	/**
	 * コンテンツバージョン。 exportContentData.stb の ContentVersion に対応する。
	 * 
	 * @param contentVersion
	 *            コンテンツバージョン。
	 */
	public void setContentVersion(String contentVersion) {
		this.mContentVersion = contentVersion;
	}

	/**
	 * Spine 情報。
	 * 
	 * @return Spine 情報。
	 */
	public String getSpineInfo() {
		return mSpineInfo;
	}

	/**
	 * Spine 情報。
	 * 
	 * @param spineInfo
	 *            Spine 情報。
	 */
	public void setSpineInfo(String spineInfo) {
		this.mSpineInfo = spineInfo;
	}

	/**
	 * ページ順序。
	 * 
	 * @return ページ順序。
	 */
	public int getPageOrder() {
		return mPageOrder;
	}

	/**
	 * ページ順序。
	 * 
	 * @param pageOrder
	 *            ページ順序。
	 */
	public void setPageOrder(int pageOrder) {
		this.mPageOrder = pageOrder;
	}

	/**
	 * クリッピング済み
	 * 
	 * @return クリッピング済み
	 */
	public int getClippingCount() {
		return mClippingCount;
	}

	/**
	 * クリッピング済み
	 * 
	 * @param clippingCount
	 *            クリッピング済み
	 */
	public void setClippingCount(int clippingCount) {
		this.mClippingCount = clippingCount;
	}

	/**
	 * 文字列形式に変換する。
	 * 
	 * @param logTime
	 *            ログを記録する時刻。
	 * @param license
	 *            ライセンスキー。
	 * @return 文字列形式化されたオブジェクト。
	 */
	String toLogString(String logTime, String license) {
		// Builds eight tab-separated columns: time, product ID, content code, version, spine info,
		// page order, clipping count, license. Content code, page order and count are ints written
		// with %d under Locale.US, so page order 12 becomes "12" and a negative value keeps its
		// minus sign. There is no type or info column, so the layout differs from ArchivingLog
		// after the version column.
		return String.format(Locale.US, "%s\t%s\t%d\t%s\t%s\t%d\t%d\t%s", 
				logTime, mProductId, mContentCode,	mContentVersion, mSpineInfo, mPageOrder, mClippingCount, license);
	}
}
