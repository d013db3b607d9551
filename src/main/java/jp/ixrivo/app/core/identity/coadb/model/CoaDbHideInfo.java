/*
 * Typed view over one hide record. It has the same tag and group fields as the favorite model,
 * with Display-Type, Display-Count and Display-Info in place of the favorite-specific ones.
 * Getters read single strings from the shared map via CoaDbUtility.getStrValue, and
 * getCoadbUniqueKey exposes the field-name list that CoaDbBaseModel.getUniqueKeyValue concatenates
 * into the record key.
 */
package jp.ixrivo.app.core.identity.coadb.model;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.identity.coadb.CoaDbUtility;

public class CoaDbHideInfo extends CoaDbBaseModel {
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
    /** Tag-ID */
    public static final String FIELD_TAG_ID =
            "Tag-ID";              // [string] タグ ID
    /** Tag-Code */
    public static final String FIELD_TAG_CODE =
            "Tag-Code";            // [string] タグ コード
    /** Group-Detail */
    public static final String FIELD_GROUP_DETAIL =
            "Group-Detail";        // [string]  グループ詳細
    /**
     * Key strings are matched exactly, hyphens and case included, so they must follow the stored
     * record's spelling.
     */
    public static final String FIELD_DISPLAY_TYPE =
            "Display-Type";       // [string] 非表示タイプ
    public static final String FIELD_DISPLAY_COUNT =
            "Display-Count";      // [string] 非表示件数
    public static final String FIELD_DISPLAY_INFO =
            "Display-Info";       // [string] 非表示情報
    /** App-Version */
    public static final String FIELD_APP_VERSION =
            "App-Version";         // [string] App-Version
    /**
     * Shares its value with the private constant that CoaDbBaseModel reads as a List of field
     * names in getUniqueKeyValue.
     */
    public static final String FIELD_COADB_UNIQUE_KEY = "coadb_unique_key"; // [array] COA-DB unique key
    /** update_time */
    public static final String FIELD_UPDATE_TIME =
            "update_time";         // [string] COA-DB 更新時刻 (UTC時刻の ISO 8601format 形式)

    /**
     * The map is held by reference, so a decryptPrivateArea call on this object adds private
     * fields that these getters then see.
     */
    public CoaDbHideInfo(Map<String, Object> map) {
        super(map);
    }

    /**
     * Unchecked cast to List<String>: a non-List value raises ClassCastException at this line.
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

    public String getTagId() {
        return CoaDbUtility.getStrValue(mData, FIELD_TAG_ID);
    }

    public String getTagCode() {
        return CoaDbUtility.getStrValue(mData, FIELD_TAG_CODE);
    }

    public String getGroupDetail() {
        return CoaDbUtility.getStrValue(mData, FIELD_GROUP_DETAIL);
    }

    public String getDisplayType() {
        return CoaDbUtility.getStrValue(mData, FIELD_DISPLAY_TYPE);
    }

    public String getDisplayCount() {
        return CoaDbUtility.getStrValue(mData, FIELD_DISPLAY_COUNT);
    }

    public String getDisplayInfo() {
        return CoaDbUtility.getStrValue(mData, FIELD_DISPLAY_INFO);
    }

    public String getAppVersion() {
        return CoaDbUtility.getStrValue(mData, FIELD_APP_VERSION);
    }

    /**
     * Only the plain update_time key is read here; getUpdateTimeISO8601String in the base class
     * also checks a hashed key.
     */
    public String getUpdateTime() {
        return CoaDbUtility.getStrValue(mData, FIELD_UPDATE_TIME);
    }

    /**
     * The class-name prefix tells hide records apart from favorite ones in logs, since their field
     * sets overlap.
     */
    @Override
    public String toString() {
        return "CoaDbHideInfo=" + mData;
    }
}
