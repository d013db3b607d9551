/*
 * Holds a record made of an id list and a time string, and hands the list back as an empty list
 * rather than null when it is absent.
 */
package jp.ixrivo.app.core.identity.coadb.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.identity.coadb.CoaDbUtility;

public class CoaDbLastOrderedSeriesInfo extends CoaDbBaseModel {
    public static final String FIELD_IDS = "ids"; // [array] タグコードの配列
    public static final String FIELD_TIME = "time"; // [string]

    public CoaDbLastOrderedSeriesInfo(Map<String, Object> map) {
        super(map);
    }

    public List<String> getFieldIds() {
        List<String> ids = (List<String>) CoaDbUtility.getValue(mData, FIELD_IDS);
        // A fresh empty list is returned when the list is absent; adding to it does not change the
        // record.
        return ids != null ? ids : new ArrayList<>();
    }

    public String getFieldTime() {
        return CoaDbUtility.getStrValue(mData, FIELD_TIME);
    }

    @Override
    public String toString() {
        return "CoaDbLastOrderedSeriesInfo=" + mData;
    }
}
