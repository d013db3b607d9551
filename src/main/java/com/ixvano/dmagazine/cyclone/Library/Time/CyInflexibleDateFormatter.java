/*
 * Parses a fixed-layout date-time string such as 2020-01-02T09:30:00+09:00, removes its zone
 * offset, adds the hour and minute shift fixed at construction, and packs the result into a
 * CyInflexibleDateWithoutTimezone. parseWithTimezone reads the fields by position and hands hour
 * and minute values that may be out of range to calculateDateTimeValueWithTimezone. That method
 * folds them into a minute of the day and moves the date, asking getMaxDayOfMonth for month
 * lengths.
 */
package com.ixvano.dmagazine.cyclone.Library.Time;

public class CyInflexibleDateFormatter {
    private int _addHour;
    private int _addMinute;

    private final int[] _maxDayOfMonth = {
            31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    };

    public CyInflexibleDateFormatter(final int addHour, final int addMinute) {
        _addHour = addHour;
        _addMinute = addMinute;
    }

    /**
     * Returns null for a null or empty string, or when any of the six date-time fields is missing
     * or not a number; the separator characters between fields are skipped, not checked.
     */
    public CyInflexibleDateWithoutTimezone parseWithTimezone(String str) {
        if (str != null && str.length() > 0) {
            try {
                final int year = Integer.parseInt(str.substring(0, 4));
                final int month = Integer.parseInt(str.substring(5, 7));
                final int day = Integer.parseInt(str.substring(8, 10));
                final int hour = Integer.parseInt(str.substring(11, 13));
                final int minute = Integer.parseInt(str.substring(14, 16));
                final int second = Integer.parseInt(str.substring(17, 19));

                try {
                    // A string that ends after the seconds, a character other than plus or minus
                    // (for example Z), or an unreadable offset all give no offset; the last two
                    // cases go through the catch below.
                    final String sign = str.substring(19, 20);

                    if (sign.equals("+")) {
                        // +09:00 and +0900 both give 9 hours and 0 minutes, because a colon moves
                        // the minute field one character later. With no shift, 09:30+09:00 becomes
                        // 00:30.
                        final int timezoneHour = Integer.parseInt(str.substring(20, 22)) * 1;
                        final int timezoneMinute = Integer.parseInt(str.substring(22 + (str.charAt(22) == ':' ? 1 : 0), 22 + 2 + (str.charAt(22) == ':' ? 1 : 0))) * 1;

                        return calculateDateTimeValueWithTimezone(year, month, day, hour + _addHour - timezoneHour, minute + _addMinute - timezoneMinute, second);
                    }
                    else if (sign.equals("-")) {
                        // Negating the values here turns the later subtraction into an addition,
                        // so 09:30-05:00 becomes 14:30 before the shift is added.
                        final int timezoneHour = Integer.parseInt(str.substring(20, 22)) * -1;
                        final int timezoneMinute = Integer.parseInt(str.substring(22 + (str.charAt(22) == ':' ? 1 : 0), 22 + 2 + (str.charAt(22) == ':' ? 1 : 0))) * -1;

                        return calculateDateTimeValueWithTimezone(year, month, day, hour + _addHour - timezoneHour, minute + _addMinute - timezoneMinute, second);
                    }
                    else {
                        return calculateDateTimeValueWithTimezone(year, month, day, hour + _addHour, minute + _addMinute, second);
                    }

                }
                catch (Exception e) {
                    // If this call also throws, for instance on a month outside 1 to 12, the outer
                    // catch makes the method return null.
                    return calculateDateTimeValueWithTimezone(year, month, day, hour + _addHour, minute + _addMinute, second);
                }

            }
            catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Hour and minute are first combined into a total of minutes. For 1 March 2021 with hour -1,
     * the total -60 becomes 1380 minutes (23:00) on 28 February. For 31 January at 25:00, the
     * total 1500 becomes 60 (01:00) on 1 February. Each branch adds or subtracts 1440 at most
     * twice.
     */
    private CyInflexibleDateWithoutTimezone calculateDateTimeValueWithTimezone(int year, int month, int day, int hour, int minute, final int second) {
        // 日をまたいだ場合を考慮する

        final int hhmm = 60 * hour + minute;

        if (hhmm < 0) {
            int hhmm2 = hhmm + 1440;
            int slideDay = 0;

            if (hhmm2 < 0) {
                hhmm2 += 1440;
                slideDay = -1;
                --day;
            }

            --day;

            if (day <= 0) {
                // 月を戻す

                if (month <= 1) {
                    return new CyInflexibleDateWithoutTimezone(year - 1, 12, 31 + slideDay, hhmm2, second);
                }
                else {
                    return new CyInflexibleDateWithoutTimezone(year, (month + 11) % 12, getMaxDayOfMonth(year, (month + 11) % 12) + slideDay, hhmm2, second);
                }
            }
            else {
                return new CyInflexibleDateWithoutTimezone(year, month, day, hhmm2, second);
            }
        }
        else if (hhmm >= 1440) {
            int hhmm2 = hhmm - 1440;
            int slideDay = 1;

            if (hhmm2 >= 1440) {
                hhmm2 -= 1440;
                ++day;
                ++slideDay;
            }

            ++day;

            if (day > getMaxDayOfMonth(year, month)) {
                // 月を進める

                if (month >= 12) {
                    return new CyInflexibleDateWithoutTimezone(year + 1, 1, slideDay, hhmm2, second);
                }
                else {
                    return new CyInflexibleDateWithoutTimezone(year, month + 1, slideDay, hhmm2, second);
                }
            }
            else {
                return new CyInflexibleDateWithoutTimezone(year, month, day, hhmm2, second);
            }
        }
        else {
            return new CyInflexibleDateWithoutTimezone(year, month, day, hhmm, second);
        }
    }

    /**
     * February follows the Gregorian leap-year rule, so 2000 gives 29 and 1900 gives 28. Other
     * months read the table, which throws for a month outside 1 to 12.
     */
    private int getMaxDayOfMonth(final int year, final int month) {
        if (month == 2) {
            if (year % 4 == 0) {
                if (year % 100 != 0 || year % 400 == 0) {
                    return 29;
                }
            }

            return 28;
        }
        else {
            return _maxDayOfMonth[month - 1];
        }
    }
}
