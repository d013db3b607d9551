/*
 * Maps plan switch strings to constants. toPlanSwitch compares exact, case-sensitive values and
 * falls back to ON for null or unknown input, so "Off" gives ON.
 */
package jp.ixrivo.app.core.identity.behavior;

public enum PlanSwitch {
    ON("on"),
    OFF("off"),
    NONE("none"),
    LOGIN("login"),
    RO("ro");

    private final String mPlan;

    PlanSwitch(String plan) {
        this.mPlan = plan;
    }

    public String getValue() {
        return mPlan;
    }

    public static PlanSwitch toPlanSwitch(String plan) {
        PlanSwitch[] values = PlanSwitch.values();
        for (PlanSwitch ps : values) {
            if (ps.getValue().equals(plan)) {
                return ps;
            }
        }
        return PlanSwitch.ON;
    }
}
