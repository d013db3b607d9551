/*
 * Physical side of a page on screen: LEFT, RIGHT, or SPREAD for a pair shown together. toLogical
 * and fromLogical convert to and from LogicalPageSide in three steps: they map the side to a
 * direction, let PageProgressionDirection translate that direction, and map the result back.
 * SPREAD maps to SPREAD both ways without consulting the progression direction.
 */
package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PhysicalDirection;

public enum PhysicalPageSide {
    LEFT,
    RIGHT,
    SPREAD;

    public PhysicalPageSide reverse() {
        switch (this) {
            case LEFT:
                return RIGHT;
            case RIGHT:
                return LEFT;
            case SPREAD:
                return SPREAD;
            default:
                throw new AssertionError();
        }
    }

    /**
     * Returns null for any direction other than LEFT or RIGHT, so fromLogical can yield null,
     * whereas LogicalPageSide.fromDirection throws.
     */
    private static PhysicalPageSide fromDirection(PhysicalDirection dir) {
        switch (dir) {
            case LEFT:
                return LEFT;
            case RIGHT:
                return RIGHT;
            default:
                return null;
        }
    }

    public LogicalPageSide toLogical(PageProgressionDirection pageProgressionDirection) {
        // dir stays null only for SPREAD, which returns before the conversion.
        PhysicalDirection dir = null;
        switch (this) {
            case LEFT:
                dir = PhysicalDirection.LEFT;
                break;
            case RIGHT:
                dir = PhysicalDirection.RIGHT;
                break;
            case SPREAD:
                return LogicalPageSide.SPREAD;
        }
        // For example, if the progression direction maps RIGHT to FORWARD, a RIGHT page becomes
        // RECTO.
        LogicalDirection logicalDir = pageProgressionDirection.toLogicalDirection(dir);
        return LogicalPageSide.fromDirection(logicalDir);
    }

    static public PhysicalPageSide fromLogical(LogicalPageSide leftRight, PageProgressionDirection pageProgressionDirection) {
        LogicalDirection dir = null;
        switch (leftRight) {
            case VERSO:
                dir = LogicalDirection.BACKWARD;
                break;
            case RECTO:
                dir = LogicalDirection.FORWARD;
                break;
            case SPREAD:
                return PhysicalPageSide.SPREAD;
        }
        PhysicalDirection physicalDir = pageProgressionDirection.toPhysicalDirection(dir);
        return PhysicalPageSide.fromDirection(physicalDir);
    }
}
