/*
 * Two logical reading directions, each able to return its opposite through reverse.
 */
package com.talbeza.android.nfbookreader;

public enum LogicalDirection{
    FORWARD,
    BACKWARD;
    
    public LogicalDirection reverse() {
        switch(this) {
        case FORWARD:
            return BACKWARD;
        case BACKWARD:
            return FORWARD;
        }
        throw new AssertionError();
    }
}
