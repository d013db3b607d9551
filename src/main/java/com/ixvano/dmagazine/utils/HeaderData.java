/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.ixvano.dmagazine.utils;

public class HeaderData {
}
