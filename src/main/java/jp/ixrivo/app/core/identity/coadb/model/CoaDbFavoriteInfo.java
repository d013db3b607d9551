/*
 * Typed view over one favorite record keyed by tag. Getters read single string fields from the map
 * held by CoaDbBaseModel via CoaDbUtility.getStrValue, and getCoadbUniqueKey returns the list of
 * field names whose values getUniqueKeyValue joins into the record's key. No getter changes the
 * map.
 */
package jp.ixrivo.app.core.identity.coadb.model;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.identity.coadb.CoaDbUtility;

public class CoaDbFavoriteInfo extends CoaDbBaseModel {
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
    /**
     * Tag-ID, Tag-Code and Group-Detail take the place of the product and content fields in the
     * bookmark model.
     */
    public static final String FIELD_TAG_ID =
            "Tag-ID";              // [string] タグ ID
    public static final String FIELD_TAG_CODE =
            "Tag-Code";            // [string] タグ コード
    public static final String FIELD_GROUP_DETAIL =
            "Group-Detail";        // [string]  グループ詳細
    public static final String FIELD_FAVORITE_TYPE =
            "Favorite-Type";       // [string] お気に入りタイプ
    public static final String FIELD_FAVORITE_COUNT =
            "Favorite-Count";      // [string] お気に入り件数
    public static final String FIELD_FAVORITE_INFO =
            "Favorite-Info";       // [string] お気に入り情報
    public static final String FIELD_APP_VERSION =
            "App-Version";         // [string] App-Version
    /**
     * Same string as the base class's private unique-key constant; renaming either one breaks
     * getUniqueKeyValue for this record type.
     */
    public static final String FIELD_COADB_UNIQUE_KEY = "coadb_unique_key"; // [array] COA-DB unique key
    public static final String FIELD_UPDATE_TIME =
            "update_time";         // [string] COA-DB 更新時刻 (UTC時刻の ISO 8601format 形式)

    /**
     * A null map yields an empty one in the base constructor, so the getters still run.
     */
    public CoaDbFavoriteInfo(Map<String, Object> map) {
        super(map);
    }

    /**
     * The cast is unchecked: a stored value that is not a List throws ClassCastException here.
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

    public String getFavoriteType() {
        return CoaDbUtility.getStrValue(mData, FIELD_FAVORITE_TYPE);
    }

    public String getFavoriteCount() {
        return CoaDbUtility.getStrValue(mData, FIELD_FAVORITE_COUNT);
    }

    public String getFavoriteInfo() {
        return CoaDbUtility.getStrValue(mData, FIELD_FAVORITE_INFO);
    }

    public String getAppVersion() {
        return CoaDbUtility.getStrValue(mData, FIELD_APP_VERSION);
    }

    /**
     * Reads only the plain update_time key, unlike getUpdateTimeISO8601String, which also tries a
     * hashed key.
     */
    public String getUpdateTime() {
        return CoaDbUtility.getStrValue(mData, FIELD_UPDATE_TIME);
    }

    /**
     * Output starts with the class name, followed by the map's own toString.
     */
    @Override
    public String toString() {
        return "CoaDbFavoriteInfo=" + mData;
    }
}
