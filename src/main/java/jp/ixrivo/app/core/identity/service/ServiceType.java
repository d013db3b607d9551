/*
 * Lists service types, each with an int id and a name string; the two toServiceType overloads map
 * either form back, falling back to NONE for anything unknown.
 */
package jp.ixrivo.app.core.identity.service;

/**
 * サービス種別
 */
public enum ServiceType {
    /**
     * NONE uses -1 so it never matches a real id; ids 6 and 7 are unused.
     */
    NONE(-1, "None"),

    PREVIEW(0, "Preview"),
    AUTHORIZED(1, "Authorized"),
    TEMPORARY(2, "Temporary"),
    ASSOCIATED(3, "Associated"),
    FREE_PLAN(4, "FreePlan"),
    QUALIFIED(5, "Qualified"),

    /**
     * Each OPERATION_ variant sits at its plain counterpart's id plus 8, e.g. TEMPORARY 2 and
     * OPERATION_TEMPORARY 10, while DEMO 8 and OPERATION 9 fill the gap.
     */
    DEMO(8, "Demo"),
    OPERATION(9, "Operation"),
    OPERATION_TEMPORARY(10, "OperationTemporary"),
    OPERATION_ASSOCIATED(11, "OperationAssociated"),
    OPERATION_FREE_PLAN(12, "OperationFreePlan"),
    OPERATION_QUALIFIED(13, "OperationQualified"),
    ;

    private final int mVal;
    private final String mStr;

    ServiceType(int val, String str) {
        this.mVal = val;
        this.mStr = str;
    }

    public int toInt() {
        return mVal;
    }

    @Override
    public String toString() {
        return mStr;
    }


    /**
     * @param serviceId ServiceId
     * @return ServiceType
     */
    public static ServiceType toServiceType(int serviceId) {
        ServiceType serviceType = null;
        for (ServiceType _serviceType : values()) {
            if (_serviceType.toInt() == serviceId) {
                serviceType = _serviceType;
                break;
            }
        }
        if (serviceType == null) {
            serviceType = NONE;
        }
        return serviceType;
    }

    /**
     * Matching is exact and case-sensitive, so "preview" gives NONE; a null argument throws
     * NullPointerException, as a switch on a null String does.
     */
    public static ServiceType toServiceType(String serviceType) {
        switch (serviceType) {
            case "Preview":
                return PREVIEW;
            case "Authorized":
                return AUTHORIZED;
            case "Temporary":
                return TEMPORARY;
            case "Associated":
                return ASSOCIATED;
            case "FreePlan":
                return FREE_PLAN;
            case "Qualified":
                return QUALIFIED;

            case "Demo":
                return DEMO;
            case "Operation":
                return OPERATION;
            case "OperationTemporary":
                return OPERATION_TEMPORARY;
            case "OperationAssociated":
                return OPERATION_ASSOCIATED;
            case "OperationFreePlan":
                return OPERATION_FREE_PLAN;
            case "OperationQualified":
                return OPERATION_QUALIFIED;

            case "None":
            default:
                return NONE;
        }
    }
}
