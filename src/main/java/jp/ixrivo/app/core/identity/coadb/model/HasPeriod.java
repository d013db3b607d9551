/*
 * Contract for items carrying a service code and a target start/stop window. It comes with two
 * static selectors that scan a list and return the index of one item, or null. Both selectors keep
 * an item only when its service code equals appServiceCode, or when appServiceCode is empty. Both
 * parse getTargetStartTime with the pattern "yyyy-MM-dd'T'HH:mm:ssZ", log and skip items whose
 * start fails to parse, and require a non-null list.
 */
package jp.ixrivo.app.core.identity.coadb.model;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import jp.ixrivo.app.common.util.DateUtility;

import timber.log.Timber;

public interface HasPeriod {
    String getServiceCode();
    String getTargetStartTime();
    String getTargetStopTime();

    /**
     * Among matching items whose start passes DateUtility.isValidStartDate and whose stop passes
     * isValidEndDate, returns the index of the earliest start. Because after is strict, equal
     * starts keep the lower index: starts equal at 0 and 2 give 0. An empty list or no qualifying
     * item gives null.
     */
    static Integer getFirstAvailablePeriodIndex(
            List<? extends HasPeriod> hasPeriodList, String appServiceCode) {
        Integer index = null;
        Date indexDate = null;
        for (int i = 0; i < hasPeriodList.size(); i++) {
            HasPeriod hasPeriod = hasPeriodList.get(i);
            final String startTime = hasPeriod.getTargetStartTime();
            final String endTime = hasPeriod.getTargetStopTime();
            // An empty appServiceCode disables service filtering, so every item counts as matched.
            boolean matched = TextUtils.isEmpty(appServiceCode)
                    || TextUtils.equals(hasPeriod.getServiceCode(), appServiceCode);
            boolean started = DateUtility.isValidStartDate(startTime);
            boolean ended = DateUtility.isValidEndDate(endTime);
            if (matched && started && ended) {
                try {
                    final Date start = DateUtility
                            .fromString(startTime, "yyyy-MM-dd'T'HH:mm:ssZ");
                    // The first qualifying item seeds indexDate; later ones replace it only if
                    // strictly earlier.
                    if (indexDate == null || indexDate.after(start)) {
                        indexDate = start;
                        index = i;
                    }
                }
                catch (ParseException e) {
                    Timber.e(e, "Failed to parse targetStartTime.");
                }
            }
        }
        return index;
    }

    /**
     * Filters by service code alone, with no start/stop validity checks, and returns the index of
     * the latest parsed start, or null. Although named started, that flag only holds the
     * service-code match.
     */
    static Integer getLastPeriodIndex(
            List<? extends HasPeriod> hasPeriodList, String appServiceCode) {
        Integer index = null;
        Date indexDate = null;
        for (int i = 0; i < hasPeriodList.size(); i++) {
            HasPeriod hasPeriod = hasPeriodList.get(i);
            final String startTime = hasPeriod.getTargetStartTime();
            boolean started = TextUtils.isEmpty(appServiceCode)
                    || TextUtils.equals(hasPeriod.getServiceCode(), appServiceCode);
            if (started) {
                try {
                    final Date start = DateUtility
                            .fromString(startTime, "yyyy-MM-dd'T'HH:mm:ssZ");
                    // Strict before keeps the lower index on ties: equal latest starts at 1 and 3
                    // give 1.
                    if (indexDate == null || indexDate.before(start)) {
                        indexDate = start;
                        index = i;
                    }
                }
                catch (ParseException e) {
                    Timber.e(e, "Failed to parse targetStartTime.");
                }
            }
        }
        return index;
    }
}
