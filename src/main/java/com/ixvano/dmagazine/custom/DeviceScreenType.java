/*
 * Pairs each screen density label with a fixed integer code returned by toInt(). toString()
 * returns the label rather than the constant name, and UNKNOWN uses -1.
 */
package com.ixvano.dmagazine.custom;

public enum DeviceScreenType{
    _132DPI(0, "132dpi"),
    _163DPI(1, "163dpi"),
    _264DPI(2, "264dpi"),
    _326DPI(3, "326dpi"),
    _401DPI(4, "401dpi"),
    UNKNOWN(-1,"UNKNOWN"),
    ;

    private final int mVal;
    private final String mStr;

    DeviceScreenType(int val,String str) {
        mVal = val;
        mStr = str;
    }

    public int toInt(){
        return mVal;
    }

    @Override
    public String toString(){
        return mStr;
    }
}
