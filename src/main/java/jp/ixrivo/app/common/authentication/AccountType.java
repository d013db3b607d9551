/*
 * Lists account kinds, each with an int value from toInt and a string id type from
 * toAccountIdType.
 */
package jp.ixrivo.app.common.authentication;

public enum AccountType {
    BOTH(-1), MAIN(0), SUB(1);

    private int mIntValue;

    AccountType(int intValue) {
        mIntValue = intValue;
    }

    public int toInt() {
        return mIntValue;
    }

    /**
     * MAIN gives "1" even though its toInt is 0, and BOTH gives null.
     */
    public String toAccountIdType() {
        switch (this) {
            case MAIN:
                return "1";
            case SUB:
                return "2";
            case BOTH:
            default:
                return null;
        }
    }
}
