/*
 * Wraps a record map and exposes two optional review-request sections, one under "review_req1" and
 * one under "review_req2", each as a typed wrapper. A section getter first checks mData for the
 * SHA-256 hex of the section name. If that key is absent it returns null. Otherwise it fetches the
 * nested map through CoaDbUtility and wraps it in MagazineReviewInfo or BookReviewInfo. Those
 * wrappers read their own prefixed keys, such as "review_req1:dow", from that nested map, and
 * share day-of-week parsing in BaseReviewInfo.
 */
package jp.ixrivo.app.core.identity.coadb.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.identity.coadb.CoaDbUtility;

import timber.log.Timber;

public class CoaDbPrivateInfo extends CoaDbBaseModel {

    /**
     * Section names. The presence checks below hash them with SHA-256 hex before calling
     * containsKey, while the value lookups pass them unhashed to CoaDbUtility.getValue.
     */
    public static final String FIELD_MAGAZINE_REVIEW_REQ = "review_req1";
    public static final String FIELD_BOOK_REVIEW_REQ = "review_req2";

    public CoaDbPrivateInfo(Map<String, Object> value) {
        super(value);
    }

    public MagazineReviewInfo getMagazineReviewInfo() {

        // Absence of the hashed key is the only path that returns null. Any present section, even
        // a malformed one, still yields a wrapper.
        final String key = StringUtility.toSha256HashHex(FIELD_MAGAZINE_REVIEW_REQ);
        if (!mData.containsKey(key)) {
            return null;
        }

        Map<String, Object> value = null;
        // A stored value that is not a Map fails the cast here. The exception is logged and value
        // stays null, so the emptiness check below replaces it.
        try {
            //noinspection unchecked
            value = (Map<String, Object>) CoaDbUtility.getValue(mData, FIELD_MAGAZINE_REVIEW_REQ);
        } catch (ClassCastException e) {
            Timber.e(e, "ReviewInfo class cast exception.");
        }
        // A null or empty section is swapped for a fresh HashMap, so the wrapper's getters read
        // from an empty map instead of failing.
        if (CollectionUtility.isEmpty(value)) {
            value = new HashMap<>();
        }
        return new MagazineReviewInfo(value);
    }

    public BookReviewInfo getBookReviewInfo() {

        // Same flow as getMagazineReviewInfo, but keyed on "review_req2" and wrapped as
        // BookReviewInfo.
        final String key = StringUtility.toSha256HashHex(FIELD_BOOK_REVIEW_REQ);
        if (!mData.containsKey(key)) {
            return null;
        }

        Map<String, Object> value = null;
        try {
            //noinspection unchecked
            value = (Map<String, Object>) CoaDbUtility.getValue(mData, FIELD_BOOK_REVIEW_REQ);
        } catch (ClassCastException e) {
            Timber.e(e, "ReviewInfo class cast exception.");
        }
        if (CollectionUtility.isEmpty(value)) {
            value = new HashMap<>();
        }
        return new BookReviewInfo(value);
    }

    /**
     * Shared contract for both review sections: three string times plus a parsed day-of-week list,
     * all read from the nested section map held in mData.
     */
    public abstract static class BaseReviewInfo extends CoaDbBaseModel {

        BaseReviewInfo(Map<String, Object> value) {
            super(value);
        }

        public abstract String getDuration();

        public abstract String getStopTime();

        public abstract String getStartTime();

        public abstract List<DateUtility.Iso8601DayOfWeek> getDowList();

        /**
         * Converts raw day strings in input order through Iso8601DayOfWeek.from and keeps only
         * non-null results, so duplicates survive and unknown strings are dropped. The result is a
         * new list, never null, and is empty when rawDow is empty.
         */
        List<DateUtility.Iso8601DayOfWeek> checkDow(List<String> rawDow) {

            List<DateUtility.Iso8601DayOfWeek> dowList = new ArrayList<>();
            if (!CollectionUtility.isEmpty(rawDow)) {
                for (String data : rawDow) {
                    //noinspection ConstantConditions
                    DateUtility.Iso8601DayOfWeek dateKey = DateUtility.Iso8601DayOfWeek.from(data);
                    if (dateKey != null) {
                        dowList.add(dateKey);
                    }
                }
            }
            return dowList;
        }
    }

    public static class MagazineReviewInfo extends BaseReviewInfo {

        /**
         * Keys are the section name plus a suffix, for example "review_req1" + ":stop_time" gives
         * "review_req1:stop_time".
         */
        public static final String FIELD_MAGAZINE_REVIEW_REQ_STOP_TIME = FIELD_MAGAZINE_REVIEW_REQ + ":stop_time";
        public static final String FIELD_MAGAZINE_REVIEW_REQ_START_TIME = FIELD_MAGAZINE_REVIEW_REQ + ":start_time";
        public static final String FIELD_MAGAZINE_REVIEW_REQ_DURATION = FIELD_MAGAZINE_REVIEW_REQ + ":duration";
        public static final String FIELD_MAGAZINE_REVIEW_REQ_DOW = FIELD_MAGAZINE_REVIEW_REQ + ":dow";

        public MagazineReviewInfo(Map<String, Object> value) {
            super(value);
        }

        @Override
        public String getDuration() {
            return CoaDbUtility.getStrValue(mData, FIELD_MAGAZINE_REVIEW_REQ_DURATION);
        }

        @Override
        public String getStopTime() {
            return CoaDbUtility.getStrValue(mData, FIELD_MAGAZINE_REVIEW_REQ_STOP_TIME);
        }

        @Override
        public String getStartTime() {
            return CoaDbUtility.getStrValue(mData, FIELD_MAGAZINE_REVIEW_REQ_START_TIME);
        }

        @Override
        public List<DateUtility.Iso8601DayOfWeek> getDowList() {

            // Starts as an empty list so that a failed cast below leaves a usable default for
            // checkDow.
            List<String> rawDowData = new ArrayList<>();
            try {
                //noinspection unchecked
                rawDowData = (List<String>) CoaDbUtility.getValue(mData, FIELD_MAGAZINE_REVIEW_REQ_DOW);
            } catch (ClassCastException e) {
                // On a cast failure rawDowData keeps its empty default and the method returns an
                // empty list.
                Timber.e(e, "DowList class cast exception.");
            }
            return checkDow(rawDowData);
        }
    }

    public static class BookReviewInfo extends BaseReviewInfo {

        /**
         * Same scheme with the book section name, for example "review_req2:dow".
         */
        public static final String FIELD_BOOK_REVIEW_REQ_STOP_TIME = FIELD_BOOK_REVIEW_REQ + ":stop_time";
        public static final String FIELD_BOOK_REVIEW_REQ_START_TIME = FIELD_BOOK_REVIEW_REQ + ":start_time";
        public static final String FIELD_BOOK_REVIEW_REQ_DURATION = FIELD_BOOK_REVIEW_REQ + ":duration";
        public static final String FIELD_BOOK_REVIEW_REQ_DOW = FIELD_BOOK_REVIEW_REQ + ":dow";

        public BookReviewInfo(Map<String, Object> value) {
            super(value);
        }

        @Override
        public String getDuration() {
            return CoaDbUtility.getStrValue(mData, FIELD_BOOK_REVIEW_REQ_DURATION);
        }

        @Override
        public String getStopTime() {
            return CoaDbUtility.getStrValue(mData, FIELD_BOOK_REVIEW_REQ_STOP_TIME);
        }

        @Override
        public String getStartTime() {
            return CoaDbUtility.getStrValue(mData, FIELD_BOOK_REVIEW_REQ_START_TIME);
        }

        @Override
        public List<DateUtility.Iso8601DayOfWeek> getDowList() {
            // Same fallback as the magazine version: an empty default that survives a failed cast.
            List<String> rawDowData = new ArrayList<>();
            try {
                //noinspection unchecked
                rawDowData = (List<String>) CoaDbUtility.getValue(mData, FIELD_BOOK_REVIEW_REQ_DOW);
            } catch (ClassCastException e) {
                Timber.e(e, "DowList class cast exception.");
            }
            return checkDow(rawDowData);
        }
    }

    @Override
    public String toString() {

        // Log form uses the prefix "CoaDbReviewReqInfo=" followed by the raw record map.
        return "CoaDbReviewReqInfo=" + mData;
    }

}
