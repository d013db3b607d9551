/*
 * Typed view over one interest record tied to a product and content, whose getters read string
 * fields out of the map in CoaDbBaseModel through CoaDbUtility.getStrValue. getSegmentDetail is
 * the only getter that post-processes its value, passing it through CoaDbUtility.getEscapeString.
 * getCoadbUniqueKey returns the field-name list from which the base class's getUniqueKeyValue
 * builds the record key.
 */
package jp.ixrivo.app.core.identity.coadb.model;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.identity.coadb.CoaDbUtility;

public class CoaDbInterestInfo extends CoaDbBaseModel {
    public static final String FIELD_LOG_TYPE =
            "Log-Type";            // [string] ログ種別
    public static final String FIELD_FORMAT_VERSION =
            "Format-Version";      // [string] フォーマットバージョン
    public static final String FIELD_SERVICE_ID =
            "Service-ID";          // [string] Service-ID
    public static final String FIELD_PLAN_CODE =
            "Plan-Code";           // [string] Plan-Code
    public static final String FIELD_DEVICE_ID =
            "Device-ID";           // [string] Device-ID
    public static final String FIELD_ACCOUNT_ID =
            "Account-ID";          // [string] Account-ID
    public static final String FIELD_PRODUCT_ID =
            "Product-ID";          // [string] Product-ID
    public static final String FIELD_CONTENT_CODE =
            "Content-Code";        // [string] コンテンツコード
    public static final String FIELD_CONTENT_VERSION =
            "Content-Version";     // [string] コンテンツバージョン
    /**
     * Segment-Detail is the only field here whose getter does more than a plain read.
     */
    public static final String FIELD_SEGMENT_DETAIL =
            "Segment-Detail";      // [string] セグメント詳細
    public static final String FIELD_INTEREST_TYPE =
            "Interest-Type";       // [string] 興味あり(にTrusに近い)タイプ
    public static final String FIELD_INTEREST_COUNT =
            "Interest-Count";      // [string] 興味あり(にTrusに近い)件数
    public static final String FIELD_INTEREST_INFO =
            "Interest-Info";       // [string] 興味あり(にTrusに近い)情報
    public static final String FIELD_APP_VERSION =
            "App-Version";         // [string] App-Version
    /**
     * Must equal the private unique-key constant in CoaDbBaseModel, which reads this entry as a
     * List of field names.
     */
    public static final String FIELD_COADB_UNIQUE_KEY = "coadb_unique_key"; // [array] COA-DB unique key
    public static final String FIELD_UPDATE_TIME =
            "update_time";         // [string] COA-DB 更新時刻 (UTC時刻の ISO 8601format 形式)

    /**
     * A null map becomes an empty one, and a non-null map is used without copying.
     */
    public CoaDbInterestInfo(Map<String, Object> map) {
        super(map);
    }

    /**
     * Unchecked cast: a non-List value fails here with ClassCastException.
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

    /**
     * Returns the result of getEscapeString applied to the stored string, not the string read by
     * getStrValue alone.
     */
    public String getSegmentDetail() {
        return CoaDbUtility.getEscapeString(
                CoaDbUtility.getStrValue(mData, FIELD_SEGMENT_DETAIL));
    }

    public String getInterestType() {
        return CoaDbUtility.getStrValue(mData, FIELD_INTEREST_TYPE);
    }

    public String getInterestCount() {
        return CoaDbUtility.getStrValue(mData, FIELD_INTEREST_COUNT);
    }

    public String getInterestInfo() {
        return CoaDbUtility.getStrValue(mData, FIELD_INTEREST_INFO);
    }

    public String getAppVersion() {
        return CoaDbUtility.getStrValue(mData, FIELD_APP_VERSION);
    }

    /**
     * Plain key only, unlike getUpdateTimeISO8601String, which also tries a hashed key.
     */
    public String getUpdateTime() {
        return CoaDbUtility.getStrValue(mData, FIELD_UPDATE_TIME);
    }

    /**
     * The class-name prefix marks the record type in log output.
     */
    @Override
    public String toString() {
        return "CoaDbInterestInfo=" + mData;
    }
}
