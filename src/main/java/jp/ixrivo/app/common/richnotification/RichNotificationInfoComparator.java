/*
 * Orders rich notifications for display. Lower priority values come first. Ties go to the start
 * date, newest first unless the comparator is built with ascending order. Remaining ties fall back
 * to the notification number string. Start dates are ISO 8601 strings that are parsed only for
 * this comparison.
 */
package jp.ixrivo.app.common.richnotification;

import java.text.ParseException;
import java.util.Comparator;
import java.util.Date;

import jp.ixrivo.app.common.util.DateUtility;

import timber.log.Timber;

/**
 * Rich Notification情報のソートクラス
 * 比較処理を実装する
 */
class RichNotificationInfoComparator implements Comparator<RichNotificationInfo> {

    private boolean mDateAsc;

    /**
     * デフォルトコンストラクタ
     * 日付の降順を初期値としてセットする
     */
    RichNotificationInfoComparator() {
        this(false);
    }

    /**
     * コンストラクタ
     *
     * @param dateAsc 日付順を昇順にするかのフラグ
     */
    RichNotificationInfoComparator(boolean dateAsc) {
        mDateAsc = dateAsc;
    }

    /**
     * @see Comparator#compare(Object, Object)
     */
    @Override
    public int compare(RichNotificationInfo lhs, RichNotificationInfo rhs) {
        int lhsPriority = lhs.getPriority();
        int rhsPriority = rhs.getPriority();

        // priorityがlhs < rhsの場合
        if (lhsPriority < rhsPriority) {
            return -1;
        }
        // priorityがlhs > rhsの場合
        if (lhsPriority > rhsPriority) {
            return 1;
        }
        // priorityが同じ場合
        int dateComparison = compareDate(rhs.getStartDate(), lhs.getStartDate());
        // compareDate was called with rhs first, so when lhs starts a day later than rhs it
        // returns -1 and lhs sorts first. For the same reason, a notification with a start date
        // sorts ahead of one whose start date is empty, and the flag below reverses both.
        if (mDateAsc) {
            dateComparison *= -1;
        }
        if (dateComparison != 0) {
            return dateComparison;
        }

        return lhs.getNotificationNo().compareTo(rhs.getNotificationNo());
    }

    /**
     * An empty string ranks below any date. If either string fails to parse, the error is logged
     * and 0 is returned, which leaves the order to the notification number.
     */
    private int compareDate(String lhs, String rhs) {
        if (lhs.isEmpty() && rhs.isEmpty()) {
            return 0;
        } else if (lhs.isEmpty()) {
            return -1;
        } else if (rhs.isEmpty()) {
            return 1;
        }
        try {
            Date lhsDate = DateUtility.fromISO8601String(lhs);
            Date rhsDate = DateUtility.fromISO8601String(rhs);
            return lhsDate.compareTo(rhsDate);
        } catch (ParseException e) {
            Timber.e(e, "compareDate(): start_date is invalid format.");
        }
        return 0;
    }
}
