/*
 * Read-only typed view over one viewing log record map. Each getter fetches a single fixed key
 * through CoaDbUtility.getStrValue. The one exception is "Segment-Detail", which also passes
 * through CoaDbUtility.getEscapeString. The unique key is returned as an unchecked List<String>.
 * The key set matches CoaDbVisitingInfo apart from the three Viewing-* fields.
 */
package jp.ixrivo.app.core.identity.coadb.model;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.identity.coadb.CoaDbUtility;

public class CoaDbViewingInfo extends CoaDbBaseModel {

    public static final String FIELD_COADB_UNIQUE_KEY = "coadb_unique_key";
    /**
     * Log fields use hyphenated, capitalized names such as "Log-Type". These strings are the exact
     * map keys.
     */
    public static final String FIELD_LOG_TYPE = "Log-Type";
    public static final String FIELD_FORMAT_VERSION = "Format-Version";
    public static final String FIELD_SERVICE_ID = "Service-ID";
    public static final String FIELD_PLAN_CODE = "Plan-Code";
    public static final String FIELD_DEVICE_ID = "Device-ID";
    public static final String FIELD_ACCOUNT_ID = "Account-ID";
    public static final String FIELD_PRODUCT_ID = "Product-ID";
    public static final String FIELD_CONTENT_CODE = "Content-Code";
    public static final String FIELD_CONTENT_VERSION = "Content-Version";
    public static final String FIELD_SEGMENT_DETAIL = "Segment-Detail";
    public static final String FIELD_VIEWING_TYPE = "Viewing-Type";
    public static final String FIELD_VIEWING_COUNT = "Viewing-Count";
    public static final String FIELD_VIEWING_INFO = "Viewing-Info";
    public static final String FIELD_APP_VERSION = "App-Version";
    /**
     * Unlike the log fields, this key is snake case, matching the other record types in this
     * package.
     */
    public static final String FIELD_UPDATE_TIME = "update_time";

    public CoaDbViewingInfo(Map<String, Object> value) {
        super(value);
    }

    /**
     * Unchecked cast with no element check; null passes through when the field yields null.
     */
    public List<String> getCoadbUniqueKey() {

        @SuppressWarnings("unchecked")
        List<String> uniqueKey = (List<String>) CoaDbUtility.getValue(mData, FIELD_COADB_UNIQUE_KEY);
        return uniqueKey;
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

    public String getSegmentDetail() {

        // Only this getter post-processes its value, running the raw string through
        // CoaDbUtility.getEscapeString before returning it.
        return CoaDbUtility.getEscapeString(CoaDbUtility.getStrValue(mData, FIELD_SEGMENT_DETAIL));
    }

    public String getViewingType() {

        return CoaDbUtility.getStrValue(mData, FIELD_VIEWING_TYPE);
    }

    public String getViewingCount() {

        // The count is returned as a string; no numeric parsing happens here.
        return CoaDbUtility.getStrValue(mData, FIELD_VIEWING_COUNT);
    }

    public String getViewingInfo() {

        return CoaDbUtility.getStrValue(mData, FIELD_VIEWING_INFO);
    }

    public String getAppVersion() {

        return CoaDbUtility.getStrValue(mData, FIELD_APP_VERSION);
    }

    public String getUpdateTime() {

        return CoaDbUtility.getStrValue(mData, FIELD_UPDATE_TIME);
    }

    @Override
    public String toString() {

        // Log form: a fixed prefix followed by the raw map.
        return "CoaDbViewingInfo=" + mData;
    }

}
