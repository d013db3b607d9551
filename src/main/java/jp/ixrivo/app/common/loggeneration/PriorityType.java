/*
 * Defines error-log severity levels from IMMEDIATE (0) to LOW (4). toInt returns the number, and
 * toString returns its decimal text, which is built once in the constructor.
 */
package jp.ixrivo.app.common.loggeneration;

import jp.ixrivo.app.common.util.IntValue;

/**
 * 重要度<br>
 * エラーログが持つ重要度に対応する<br>
 */
public enum PriorityType implements IntValue {
    IMMEDIATE(0),

    URGENT(1),

    HIGH(2),

    MIDDLE(3),

    LOW(4);

    private final int mIntValue;
    private final String mStrValue;

    PriorityType(int value) {
        mIntValue = value;
        mStrValue = Integer.toString(value);
    }

    @Override
    public int toInt() {
        return mIntValue;
    }

    @Override
    public String toString() {
        return mStrValue;
    }
}
