/*
 * Lists plan codes, where each numbered plan is one bit of a 16-bit mask and also has a four-digit
 * lowercase hex string. A static SparseArray indexes the constants by integer code, so fromInt is
 * a lookup, while fromString scans the constants for an exact string match; both fall back to
 * NO_PLAN. PLAN_INVALID and PLAN_MAIN share the integer -1, so the map keeps the later one and
 * fromInt(-1) returns PLAN_MAIN.
 */
package jp.ixrivo.app.core.identity.behavior;

import android.util.SparseArray;

/**
 * 状態などを示すプランコード.
 */
public enum Plan {
    NO_PLAN(0, "NOPLAN"),
    /**
     * The one-argument constructor formats the code, so PLAN_MALE reads "0001" and PLAN_16 (32768)
     * reads "8000".
     */
    PLAN_MALE(1),
    PLAN_FEMALE(2),
    PLAN_03(4),
    PLAN_04(8),
    PLAN_05(16),
    PLAN_06(32),
    PLAN_07(64),
    PLAN_08(128),
    PLAN_09(256),
    PLAN_10(512),
    PLAN_11(1024),
    PLAN_12(2048),
    PLAN_13(4096),
    PLAN_14(8192),
    PLAN_15(16384),
    PLAN_16(32768),
    /**
     * %04x prints a negative int in two's complement, so this constant's string is "ffffffff".
     */
    PLAN_INVALID(-1),
    PLAN_MAIN("03"),
    ;
    /**
     * Enum constants are built before this field is set, so the map is filled in the static block
     * below and not in the constructors.
     */
    private static SparseArray<Plan> sPlanMap = new SparseArray<>(Plan.values().length);
    private int mPlanCodeInt;
    private String mPlanCode;

    static {
        for (final Plan plan : Plan.values()) {
            sPlanMap.put(plan.mPlanCodeInt, plan);
        }
    }

    Plan(final int planCodeInt) {
        this(planCodeInt, formatToHexString(planCodeInt));
    }

    Plan(final int planCodeInt, final String planCodeStr) {
        mPlanCodeInt = planCodeInt;
        mPlanCode = planCodeStr;
    }

    Plan(final String planCodeStr) {
        this(-1, planCodeStr);
    }

    public int getPlanCodeInt() {
        return mPlanCodeInt;
    }

    public static Plan fromString(final String planCode) {
        for (final Plan plan : Plan.values()) {
            // Matching is exact and case-sensitive: "0002" gives PLAN_FEMALE, but "2" or an
            // uppercase hex digit finds nothing. A null argument also ends in NO_PLAN.
            if (plan.mPlanCode.equals(planCode)) {
                return plan;
            }
        }

        return NO_PLAN;
    }

    public static Plan fromInt(final int planCodeInt) {
        final Plan plan = sPlanMap.get(planCodeInt);
        return plan != null ? plan : NO_PLAN;
    }

    private static String formatToHexString(final int planCode) {
        return String.format("%04x", planCode);
    }

    @Override
    public String toString() {
        return mPlanCode;
    }
}
