/*
 * Wraps a 16-bit plan bitmask, read from four hex digits or given as an int, and turns it into the
 * set of Plan constants whose bits are set. Rejected input of either kind becomes 0, which means
 * no plan. The plan set is worked out on the first getPlanSet call and cached; the mask is final,
 * so the cache cannot go out of date. equals and hashCode use only the mask.
 */
package jp.ixrivo.app.core.identity.behavior;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

import timber.log.Timber;

/**
 * プランコードのユーティリティクラス.
 */
public class PlanCode {
    /**
     * プランコード長
     */
    private static final int PLAN_CODE_LENGTH = 4;
    /**
     * コードの数
     */
    private static final int NUMBER_OF_PLAN = 16;
    /**
     * コードを複数持つため,Set型で持つ
     */
    private Set<Plan> mPlanSet;

    private final int mPlanCode;

    PlanCode() {
        this(null);
    }

    /**
     * コンストラクタ.
     * @param planCode プランコード
     */
    public PlanCode(final String planCode) {
        int code = 0;
        // Strings of any other length, such as "01" or PLAN_MAIN's "03", give 0 without logging.
        if (planCode != null && planCode.length() == PLAN_CODE_LENGTH) {
            try {
                // For example, "0003" gives 3, meaning PLAN_MALE plus PLAN_FEMALE; "zzzz" fails to
                // parse, is logged, and leaves 0.
                code = (int) Long.parseLong(planCode, 16);
            } catch (final NumberFormatException e) {
                Timber.e(e, "Failed to parse plan-code.");
            }
        }
        mPlanCode = code;
    }

    public PlanCode(final int planCode) {
        // Values outside 0 to 0xffff, such as -1 or 0x10000, become 0.
        if (planCode >= 0 && planCode <= 0xffff) {
            mPlanCode = planCode;
        } else {
            mPlanCode = 0;
        }
    }

    public static PlanCode of(final String planCodeStr) {
        return new PlanCode(planCodeStr);
    }

    /**
     * PLAN_FEMALE becomes "0002" and so 2; NO_PLAN's "NOPLAN" and a null plan both give 0.
     */
    public static PlanCode of(final Plan plan) {
        return of((plan != null) ? plan.toString() : null);
    }

    private Set<Plan> toPlanSet() {

        // An empty mask gives {NO_PLAN} rather than an empty set, so getFirstPlan and getLastPlan
        // both return NO_PLAN for it.
        if (!hasAvailablePlan()) {
            // 無効なプランの場合
            return EnumSet.of(Plan.NO_PLAN);
        }

        final Set<Plan> planSet = EnumSet.noneOf(Plan.class);
        int planCandidate = 1; // 対象となり得るプランのコード
        // Tests the bits from 1 up to 32768; mask 0x0005 gives PLAN_MALE (1) and PLAN_03 (4).
        for (int i = 0; i < NUMBER_OF_PLAN; i++, planCandidate <<= 1) {
            if ((mPlanCode & planCandidate) != 0) {
                planSet.add(Plan.fromInt(planCandidate));
            }
        }
        return planSet;
    }

    /**
     * Returns the cached EnumSet itself, so a caller that changes it changes what later calls see.
     */
    public Set<Plan> getPlanSet() {
        if (mPlanSet == null) {
            mPlanSet = toPlanSet();
        }
        return mPlanSet;
    }

    /**
     * EnumSet iterates in declaration order, which here matches ascending bit value, so for 0x0005
     * the first plan is PLAN_MALE and the last is PLAN_03.
     */
    public Plan getFirstPlan() {
        final Iterator<Plan> iterator = getPlanSet().iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        return Plan.NO_PLAN;
    }

    public Plan getLastPlan() {
        Plan plan = Plan.NO_PLAN;
        for (final Iterator<Plan> iterator = getPlanSet().iterator(); iterator.hasNext(); ) {
            plan = iterator.next();
        }
        return plan;
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlanCode)) {
            return false;
        }

        final PlanCode planCode = (PlanCode) o;

        return mPlanCode == planCode.mPlanCode;

    }

    @Override
    public int hashCode() {
        return mPlanCode;
    }

    @Override
    public String toString() {
        // A mask of 10 prints as "000a", and 0 prints as an empty string rather than "0000".
        return hasAvailablePlan() ? formatToHexString(mPlanCode) : "";
    }

    public int toInt() {
        return mPlanCode;
    }

    private static String formatToHexString(final int planCode) {
        return String.format("%04x", planCode);
    }

    public boolean hasAvailablePlan() {
        return mPlanCode != 0;
    }
}
