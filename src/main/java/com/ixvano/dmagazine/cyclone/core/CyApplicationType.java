/*
 * Supplies a constant application type byte; the method always returns 1.
 */
package com.ixvano.dmagazine.cyclone.core;

public class CyApplicationType {
    public static byte getApplicationTypeByte() {
        return 1;
    }
}
