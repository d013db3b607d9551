/*
 * Read-only view over one archive record map, with getters that pull the account, product,
 * update-time and archive-flag strings out of the map that CoaDbBaseModel holds, each through
 * CoaDbUtility.getStrValue.
 */
package jp.ixrivo.app.core.identity.coadb.model;

import java.util.Map;

import jp.ixrivo.app.core.identity.coadb.CoaDbUtility;

public class CoaDbArchiveInfo extends CoaDbBaseModel {
    /** Account-ID */
    public static final String FIELD_ACCOUNT_ID =
            "account_id";              // [string] Account-ID
    public static final String FIELD_COADB_UNIQUE_KEY = "coadb_unique_key"; // [array] COA-DB unique key
    public static final String FIELD_PRODUCT_FP =
            "product_fp";              // [string] 商品特徴値
    public static final String FIELD_UPDATE_TIME =
            "update_time";             // [string] COA-DB 更新時刻 (ISO 8601 format(UTC))
    public static final String FIELD_ARCHIVE_FLAG =
            "archive_flag";            // [string] アーカイブフラグ

    /**
     * The map is kept by reference, not copied, and a null map becomes an empty one, so every
     * getter works on a non-null map.
     */
    public CoaDbArchiveInfo(Map<String, Object> map) {
        super(map);
    }

    public String getCoadbUniqueKey() {
        return CoaDbUtility.getStrValue(mData, FIELD_COADB_UNIQUE_KEY);
    }

    public String getAccountId() {
        return CoaDbUtility.getStrValue(mData, FIELD_ACCOUNT_ID);
    }

    public String getProductFp() {
        return CoaDbUtility.getStrValue(mData, FIELD_PRODUCT_FP);
    }

    /**
     * Reads only the plain update_time key; getUpdateTimeISO8601String in the base class also
     * tries a hashed form of the key.
     */
    public String getUpdateTime() {
        return CoaDbUtility.getStrValue(mData, FIELD_UPDATE_TIME);
    }

    public String getArchiveFlag() {
        return CoaDbUtility.getStrValue(mData, FIELD_ARCHIVE_FLAG);
    }
}
