/*
 * Preview tag record that implements HasPeriod, so lists of it can go to HasPeriod's index
 * selectors. Every field getter reads from the inner model's map, getValue().mData, through
 * CoaDbUtility.getStrValue. toString, however, prints this object's own mData. The service code
 * and target start/stop times feed the HasPeriod selection, while the associated-id and cp fields
 * override members of CoaDbNameFormatV2.
 */
package jp.ixrivo.app.core.identity.coadb.model;

import java.util.Map;

import jp.ixrivo.app.core.identity.coadb.CoaDbUtility;

public class TagDbPreviewFormat extends CoaDbNameFormatV2 implements HasPeriod {

    /**
     * Private keys into the inner model's map; they are not shared with other classes.
     */
    private static final String FIELD_SERVICE_CODE = "service_code";
    private static final String FIELD_CONTENT_CODE = "content_code";
    private static final String FIELD_TARGET_START_TIME = "target_start_time";
    private static final String FIELD_TARGET_STOP_TIME = "target_stop_time";
    private static final String FIELD_ASSOCIATED_ID = "associated_id";
    private static final String FIELD_ASSOCIATED_ID_ORG = "associated_id_org";
    private static final String FIELD_CP_RELATED_ID = "cp_related_id";
    private static final String FIELD_CP_NAME = "cp_name";
    private static final String FIELD_CP_DESC = "cp_desc";

    public TagDbPreviewFormat(Map<String, Object> value) {
        super(value);
    }

    @Override
    public String getServiceCode() {

        // Used by HasPeriod to match against appServiceCode. A null return matches only when the
        // filter code is empty.
        return CoaDbUtility.getStrValue(getValue().mData, FIELD_SERVICE_CODE);
    }

    public String getContentCode() {

        return CoaDbUtility.getStrValue(getValue().mData, FIELD_CONTENT_CODE);
    }

    @Override
    public String getTargetStartTime() {

        // HasPeriod parses this string with "yyyy-MM-dd'T'HH:mm:ssZ"; a value in another form is
        // logged and skipped by the selectors.
        return CoaDbUtility.getStrValue(getValue().mData, FIELD_TARGET_START_TIME);
    }

    @Override
    public String getTargetStopTime() {

        // Read only by getFirstAvailablePeriodIndex, through DateUtility.isValidEndDate.
        return CoaDbUtility.getStrValue(getValue().mData, FIELD_TARGET_STOP_TIME);
    }

    @Override
    public String getAssociatedId() {

        return CoaDbUtility.getStrValue(getValue().mData, FIELD_ASSOCIATED_ID);
    }

    @Override
    public String getAssociatedIdOrg() {

        return CoaDbUtility.getStrValue(getValue().mData, FIELD_ASSOCIATED_ID_ORG);
    }

    @Override
    public String getCpRelatedId() {

        return CoaDbUtility.getStrValue(getValue().mData, FIELD_CP_RELATED_ID);
    }

    @Override
    public String getCpName() {

        return CoaDbUtility.getStrValue(getValue().mData, FIELD_CP_NAME);
    }

    @Override
    public String getCpDesc() {

        return CoaDbUtility.getStrValue(getValue().mData, FIELD_CP_DESC);
    }

    @Override
    public String toString() {

        // Uses the runtime class's simple name, so a subclass prints under its own name. The map
        // printed is this object's mData, not the inner getValue().mData the getters read.
        return getClass().getSimpleName() + "=" + mData;
    }
}
