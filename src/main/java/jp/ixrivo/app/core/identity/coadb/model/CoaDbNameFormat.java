/*
 * Exposes a record held as a string-keyed map through typed getters. Identity and naming fields
 * are read from the top level of the map, while the service, payment, currency, price, period and
 * associated-ID fields are read from the nested map stored under "value". Every getter reads the
 * backing map at call time, so nothing is cached and later changes to that map show through. toMap
 * copies out only the top-level naming fields.
 */
package jp.ixrivo.app.core.identity.coadb.model;

import java.util.HashMap;
import java.util.Map;

import jp.ixrivo.app.core.identity.coadb.CoaDbUtility;

public class CoaDbNameFormat extends CoaDbBaseModel {

    public static final String FIELD_ID = "id";
    public static final String FIELD_RELATED_ID = "related_id";

    public static final String FIELD_STRUCTURAL_ID = "structural_id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_NAME_ALT = "name_alt";

    public static final String FIELD_TAG_CODE = "tag_code";
    public static final String FIELD_CREATE_TIME = "create_time";
    public static final String FIELD_UPDATE_TIME = "update_time";

    /**
     * Key of the nested map; the constants below it are keys inside that nested map, not in the
     * top level.
     */
    public static final String FIELD_VALUE = "value";

    public static final String FIELD_SERVICE_CODE = "service_code";
    /**
     * The constant name differs from its key: it reads the "payment_id" entry of the nested map.
     */
    public static final String FIELD_PAYMENT_CODE = "payment_id";
    public static final String FIELD_CURRENCY = "currency";
    public static final String FIELD_TARGET_PRICE = "target_price";
    public static final String FIELD_TARGET_START_TIME = "target_start_time";
    public static final String FIELD_TARGET_STOP_TIME = "target_stop_time";
    public static final String FIELD_ASSOCIATED_ID = "associated_id";

    public CoaDbNameFormat(Map<String, Object> data) {
        super(data);
    }

    public String getId() {
        return CoaDbUtility.getStrValue(mData, FIELD_ID);
    }

    public String getRelatedId() {
        return CoaDbUtility.getStrValue(mData, FIELD_RELATED_ID);
    }

    public String getStructuralId() {
        return CoaDbUtility.getStrValue(mData, FIELD_STRUCTURAL_ID);
    }

    public String getName() {
        return CoaDbUtility.getStrValue(mData, FIELD_NAME);
    }

    public String getNameAlt() {
        return CoaDbUtility.getStrValue(mData, FIELD_NAME_ALT);
    }

    public String getTagCode() {
        return CoaDbUtility.getStrValue(mData, FIELD_TAG_CODE);
    }

    public String getCreateTime() {
        return CoaDbUtility.getStrValue(mData, FIELD_CREATE_TIME);
    }

    public String getUpdateTime() {
        return CoaDbUtility.getStrValue(mData, FIELD_UPDATE_TIME);
    }

    /**
     * Looks the nested map up anew on each call. Each price getter below calls it once, so reading
     * several price fields repeats the lookup.
     */
    public Map<String, Object> getPriceInfo() {
        return CoaDbUtility.getMapValue(mData, FIELD_VALUE);
    }

    public String getServiceCode() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_SERVICE_CODE);
    }

    public String getPaymentCode() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_PAYMENT_CODE);
    }

    public String getCurrency() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_CURRENCY);
    }

    public String getTargetPrice() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_TARGET_PRICE);
    }

    public String getTargetStartTime() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_TARGET_START_TIME);
    }

    public String getTargetStopTime() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_TARGET_STOP_TIME);
    }

    public String getAssociatedId() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_ASSOCIATED_ID);
    }

    /**
     * Builds a new HashMap with just the six top-level identity and name fields. create_time,
     * update_time and the nested "value" map are left out, so the result is not a full copy of the
     * record. Each entry holds what the matching getter returns, so every one of the six keys is
     * present even when the record lacks that field.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(FIELD_ID, this.getId());
        map.put(FIELD_RELATED_ID, this.getRelatedId());
        map.put(FIELD_STRUCTURAL_ID, this.getStructuralId());
        map.put(FIELD_NAME, this.getName());
        map.put(FIELD_NAME_ALT, this.getNameAlt());
        map.put(FIELD_TAG_CODE, this.getTagCode());
        return map;
    }

    @Override
    public String toString() {
        // Prints the whole backing map, nested price data included, not only the fields toMap
        // returns.
        return "CoaDbNameFormat=" + this.mData;
    }
}
