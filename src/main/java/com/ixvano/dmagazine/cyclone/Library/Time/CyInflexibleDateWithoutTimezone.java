/*
 * Holds a calendar date with a minute of the day, and orders instances through one packed long:
 * the year starts at bit 29, the month at bit 23, the day at bit 17, the minute of the day at bit
 * 6, and the second fills the low 6 bits.
 */
package com.ixvano.dmagazine.cyclone.Library.Time;

public class CyInflexibleDateWithoutTimezone implements Comparable<CyInflexibleDateWithoutTimezone> {
    private long _datetimeValue;
    private int _year;
    private int _month;
    private int _day;
    private int _minuteOfDay;

    public CyInflexibleDateWithoutTimezone(final long y, final long m, final long d, final long h, final long n) {
        _year = (int) y;
        _month = (int) m;
        _day = (int) d;
        _minuteOfDay = (int) h;
        _datetimeValue = (y << 29) + (m << 23) + (d << 17) + (h << 6) + n;
    }

    @Override
    public int compareTo(final CyInflexibleDateWithoutTimezone date) {
        final long r = _datetimeValue - date._datetimeValue;
        return r > 0 ? 1 : (r < 0 ? -1 : 0);
    }

    public int getYear() {
        return _year;
    }

    public int getMonth() {
        return _month;
    }

    public int getDay() {
        return _day;
    }

    /**
     * For a minute of the day of 570, getMinute gives 30 and this method gives 9.
     */
    public int getHour() {
        return (_minuteOfDay - getMinute()) / 60;
    }

    public int getMinute() {
        return _minuteOfDay % 60;
    }
}
