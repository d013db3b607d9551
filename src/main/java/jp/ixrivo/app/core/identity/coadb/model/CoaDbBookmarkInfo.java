/*
 * Typed view over one bookmark record: each getter reads one string field from the shared map
 * through CoaDbUtility.getStrValue. Most keys are hyphenated log-style names, while
 * coadb_unique_key and update_time use the lowercase keys that CoaDbBaseModel also reads.
 * getCoadbUniqueKey therefore supplies the same list of field names that getUniqueKeyValue
 * concatenates into the record key.
 */
package jp.ixrivo.app.core.identity.coadb.model;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.identity.coadb.CoaDbUtility;

public class CoaDbBookmarkInfo extends CoaDbBaseModel {
    /** Log-Type */
    public static final String FIELD_LOG_TYPE =
            "Log-Type";            // [string] ログ種別
    /** Format-Version */
    public static final String FIELD_FORMAT_VERSION =
            "Format-Version";      // [string] フォーマットバージョン
    /** Service-ID */
    public static final String FIELD_SERVICE_ID =
            "Service-ID";          // [string] Service-ID
    /** Plan-Code */
    public static final String FIELD_PLAN_CODE =
            "Plan-Code";           // [string] Plan-Code
    /** Device-ID */
    public static final String FIELD_DEVICE_ID =
            "Device-ID";           // [string] Device-ID
    /** Account-ID */
    public static final String FIELD_ACCOUNT_ID =
            "Account-ID";          // [string] Account-ID
    /** Product-ID */
    public static final String FIELD_PRODUCT_ID =
            "Product-ID";          // [string] Product-ID
    public static final String FIELD_CONTENT_CODE =
            "Content-Code";        // [string] コンテンツコード
    public static final String FIELD_CONTENT_VERSION =
            "Content-Version";     // [string] コンテンツバージョン
    /** Location-Detail */
    public static final String FIELD_LOCATION_DETAIL =
            "Location-Detail";     // [string] Location-Detail
    public static final String FIELD_BOOKMARK_TYPE =
            "Bookmark-Type";       // [string] ブックマークタイプ
    public static final String FIELD_BOOKMARK_COUNT =
            "Bookmark-Count";      // [string] ブックマーク件数
    public static final String FIELD_BOOKMARK_INFO =
            "Bookmark-Info";       // [string] ブックマーク情報
    /** App-Version */
    public static final String FIELD_APP_VERSION =
            "App-Version";         // [string] App-Version
    /**
     * Must stay equal to the private key in CoaDbBaseModel, which reads this entry as a List of
     * field names to build the record's unique key.
     */
    public static final String FIELD_COADB_UNIQUE_KEY = "coadb_unique_key"; // [array] COA-DB unique key
    /**
     * Only the plain key is read by getUpdateTime; records stored under the hashed form of this
     * key are found only by getUpdateTimeISO8601String.
     */
    public static final String FIELD_UPDATE_TIME =
            "update_time";         // [string] COA-DB 更新時刻 (UTC時刻の ISO 8601format 形式)

    /**
     * The map is not copied, so the model reflects later changes to it, including those made by
     * decryptPrivateArea.
     */
    public CoaDbBookmarkInfo(Map<String, Object> map) {
        super(map);
    }

    /**
     * Unchecked cast: a value that is not a List fails here with ClassCastException, while a List
     * holding non-String items fails only where an element is used as a String.
     */
    public List<String> getCoadbUniqueKey() {
        return (List<String>) CoaDbUtility.getValue(mData, FIELD_COADB_UNIQUE_KEY);
    }

    public String getLogType() {
        return CoaDbUtility.getStrValue(mData, FIELD_LOG_TYPE);
    }

    public String getFormatVersion() {
        return CoaDbUtility.getStrValue(mData, FIELD_FORMAT_VERSION);
    }

    public String getServiceId() {
        return CoaDbUtility.getStrValue(mData, FIELD_SERVICE_ID);
    }

    public String getPlanCode() {
        return CoaDbUtility.getStrValue(mData, FIELD_PLAN_CODE);
    }

    public String getDeviceId() {
        return CoaDbUtility.getStrValue(mData, FIELD_DEVICE_ID);
    }

    public String getAccountId() {
        return CoaDbUtility.getStrValue(mData, FIELD_ACCOUNT_ID);
    }

    public String getProductId() {
        return CoaDbUtility.getStrValue(mData, FIELD_PRODUCT_ID);
    }

    public String getContentCode() {
        return CoaDbUtility.getStrValue(mData, FIELD_CONTENT_CODE);
    }

    public String getContentVersion() {
        return CoaDbUtility.getStrValue(mData, FIELD_CONTENT_VERSION);
    }

    public String getLocationDetail() {
        return CoaDbUtility.getStrValue(mData, FIELD_LOCATION_DETAIL);
    }

    public String getBookmarkType() {
        return CoaDbUtility.getStrValue(mData, FIELD_BOOKMARK_TYPE);
    }

    public String getBookmarkCount() {
        return CoaDbUtility.getStrValue(mData, FIELD_BOOKMARK_COUNT);
    }

    public String getBookmarkInfo() {
        return CoaDbUtility.getStrValue(mData, FIELD_BOOKMARK_INFO);
    }

    public String getAppVersion() {
        return CoaDbUtility.getStrValue(mData, FIELD_APP_VERSION);
    }

    public String getUpdateTime() {
        return CoaDbUtility.getStrValue(mData, FIELD_UPDATE_TIME);
    }

    /**
     * The class-name prefix shows in log lines which record type the map belongs to.
     */
    @Override
    public String toString() {
        return "CoaDbBookmarkInfo=" + mData;
    }
}
