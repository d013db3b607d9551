/*
 * Logical side of a page in reading order: VERSO is the backward side, RECTO the forward side, and
 * SPREAD a pair treated as one. reverse swaps the two sides and leaves SPREAD unchanged.
 */
package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.LogicalDirection;

public enum LogicalPageSide {
    VERSO,
    RECTO,
    SPREAD;

    public LogicalPageSide reverse() {
        switch (this) {
            case VERSO:
                return RECTO;
            case RECTO:
                return VERSO;
            case SPREAD:
                return SPREAD;
            default:
                throw new AssertionError();
        }
    }

    /**
     * Any value other than BACKWARD or FORWARD throws AssertionError rather than returning null.
     */
    public static LogicalPageSide fromDirection(LogicalDirection dir) {
        switch (dir) {
            case BACKWARD:
                return VERSO;
            case FORWARD:
                return RECTO;
            default:
                throw new AssertionError();
        }
    }
}
