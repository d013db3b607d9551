/*
 * Holds a single compile-time flag, ENABLE, fixed at false.
 */
package com.talbeza.bookreader;

public class Reflowable {
    public static final boolean ENABLE = false;
}
