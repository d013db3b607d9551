/*
 * Demo-or-operation flag, held in a static field and set once when the enum loads;
 * checkServiceTypeHC returns it and isOperation tests it against OPERATION.
 */
package jp.ixrivo.app.core.identity.service;

import timber.log.Timber;

/**
 *  デモ/正式判別用
 */
public enum ServiceTypeHC {
    NONE(-1, "NONE"),

    DEMO(8, "Demo"),
    OPERATION(9, "Operation"),

    ;

    private static ServiceTypeHC SERVICE_TYPE_HC;

    private final int mVal;
    private final String mStr;

    ServiceTypeHC(int val, String str) {
        this.mVal = val;
        this.mStr = str;
    }

    public static ServiceTypeHC checkServiceTypeHC() {
        return SERVICE_TYPE_HC;
    }

    public static boolean isOperation() {
        return SERVICE_TYPE_HC == OPERATION;
    }

    static {
        // The static block runs after the constants exist, so valueOf succeeds; with NONE fixed
        // here the switch keeps it, so isOperation returns false.
        SERVICE_TYPE_HC = ServiceTypeHC.valueOf("NONE");

        switch (SERVICE_TYPE_HC) {
            case NONE:
            case DEMO:
            case OPERATION:
                break;
            default:
                SERVICE_TYPE_HC = NONE;
                break;
        }
        Timber.d("ServiceTypeHC = %s", SERVICE_TYPE_HC);
    }

    public int toInt() {
        return mVal;
    }

    @Override
    public String toString() {
        return mStr;
    }
}
