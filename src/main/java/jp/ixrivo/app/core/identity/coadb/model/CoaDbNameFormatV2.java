/*
 * Reads a record and its nested "value" map through typed getters, like CoaDbNameFormat but with
 * regular and sales prices, associated_id_org and the cp_ fields. getValue wraps the nested map in
 * the inner Value model, which turns its lists into typed entries and picks one issue ID from
 * them. getLatestMap and getPriorMap take the first listed entry whose start/stop window contains
 * the current time, and otherwise fall back to a single ID plus the Value's own segment_no.
 * getLatestIssueMap sorts the ids list by series_sort instead. Each result map either has the keys
 * "id" and "segment_no", with "000" when no segment number is given, or is empty when no ID is
 * found.
 */
package jp.ixrivo.app.core.identity.coadb.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.identity.coadb.CoaDbUtility;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class CoaDbNameFormatV2 extends CoaDbBaseModel implements HasPeriod {

    public static final String FIELD_ID = "id";

    public static final String FIELD_STRUCTURAL_ID = "structural_id";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_NAME_ALT = "name_alt";
    public static final String FIELD_TAG_CODE = "tag_code";
    /**
     * Key of the nested map read by getValue and getPriceInfo; the keys from FIELD_SERVICE_CODE
     * down are looked up inside that map.
     */
    public static final String FIELD_VALUE = "value";
    public static final String FIELD_CREATE_TIME = "create_time";
    public static final String FIELD_UPDATE_TIME = "update_time";

    public static final String FIELD_SERVICE_CODE = "service_code";
    /**
     * The constant name differs from its key: it reads the "payment_id" entry of the nested map.
     */
    public static final String FIELD_PAYMENT_CODE = "payment_id";
    public static final String FIELD_CURRENCY = "currency";
    public static final String FIELD_REGULAR_PRICE = "regular_price";
    public static final String FIELD_SALES_PRICE = "sales_price";
    public static final String FIELD_TARGET_START_TIME = "target_start_time";
    public static final String FIELD_TARGET_STOP_TIME = "target_stop_time";
    public static final String FIELD_ASSOCIATED_ID = "associated_id";
    public static final String FIELD_ASSOCIATED_ID_ORG = "associated_id_org";
    public static final String FIELD_CP_RELATED_ID = "cp_related_id";
    public static final String FIELD_CP_NAME = "cp_name";
    public static final String FIELD_CP_DESC = "cp_desc";

    public CoaDbNameFormatV2(Map<String, Object> data) {
        super(data);
    }

    public String getId() {
        return CoaDbUtility.getStrValue(mData, FIELD_ID);
    }

    public String getStructuralId() {
        return CoaDbUtility.getStrValue(mData, FIELD_STRUCTURAL_ID);
    }

    public String getName() {
        return CoaDbUtility.getStrValue(mData, FIELD_NAME);
    }

    public String getNameAlt() {
        return CoaDbUtility.getStrValue(mData, FIELD_NAME_ALT);
    }

    public String getTagCode() {
        return CoaDbUtility.getStrValue(mData, FIELD_TAG_CODE);
    }

    /**
     * Returns null, not an empty Value, when "value" is absent or is not a map, so callers must
     * check before use. Each call wraps the lookup result in a new Value.
     */
    public Value getValue() {
        Object value = CoaDbUtility.getValue(mData, FIELD_VALUE);
        if (!(value instanceof Map)) return null;
        return new Value((Map<String, Object>)value);
    }

    /**
     * Reads the same "value" entry as getValue, but as a plain map for the price getters below,
     * which re-read it on every call.
     */
    public Map<String, Object> getPriceInfo() {
        return CoaDbUtility.getMapValue(mData, FIELD_VALUE);
    }

    /**
     * This and the two target-time getters implement methods declared by a supertype, which lets
     * code working through HasPeriod read these nested fields. The times are returned as raw
     * strings, unparsed.
     */
    @Override
    public String getServiceCode() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_SERVICE_CODE);
    }

    public String getPaymentCode() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_PAYMENT_CODE);
    }

    public String getCurrency() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_CURRENCY);
    }

    public String getRegularPrice() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_REGULAR_PRICE);
    }

    public String getSalesPrice() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_SALES_PRICE);
    }

    @Override
    public String getTargetStartTime() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_TARGET_START_TIME);
    }

    @Override
    public String getTargetStopTime() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_TARGET_STOP_TIME);
    }

    public String getAssociatedId() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_ASSOCIATED_ID);
    }

    public String getAssociatedIdOrg() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_ASSOCIATED_ID_ORG);
    }

    public String getCpRelatedId() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_CP_RELATED_ID);
    }

    public String getCpName() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_CP_NAME);
    }

    public String getCpDesc() {
        return CoaDbUtility.getStrValue(getPriceInfo(), FIELD_CP_DESC);
    }

    public String getCreateTime() {
        return CoaDbUtility.getStrValue(mData, FIELD_CREATE_TIME);
    }

    public String getUpdateTime() {
        return CoaDbUtility.getStrValue(mData, FIELD_UPDATE_TIME);
    }


    @Override
    public String toString() {
        return "CoaDbNameFormatV2=" + this.mData;
    }

    /**
     * Model of the nested "value" map: it holds three issue-ID lists, the fallback prior_id and
     * latest_id, and the segment_no that goes with those fallbacks.
     */
    public static class Value extends CoaDbBaseModel {
        public static final String FIELD_IDS = "ids";
        public static final String FIELD_TAGS = "tags";
        public static final String FIELD_PRIOR_ID = "prior_id";
        public static final String FIELD_NEXT_PRIOR_IDS = "next_prior_ids";
        public static final String FIELD_LATEST_ID = "latest_id";
        public static final String FIELD_NEXT_LATEST_IDS = "next_latest_ids";
        public static final String FIELD_SEGMENT_NO = "segment_no";

        public Value(Map<String, Object> data) {
            super(data);
        }

        /**
         * Each call builds a new list from the "ids" entry, wrapping every element as an Ids, and
         * a missing entry gives an empty list. The casts require the entry to be a list of maps,
         * otherwise a ClassCastException is thrown. The same holds for getTags, getNextPriorIds
         * and getNextLatestIds.
         */
        public List<Ids> getIds() {
            List<Ids> list = new ArrayList<>();
            List values = (List)CoaDbUtility.getValue(mData,FIELD_IDS);

            if (values == null) {
                return list;
            }

            for (Object item : values) {
                Ids ids = new Ids((Map<String, Object>) item);
                list.add(ids);
            }
            return list;
        }

        public List<Tags> getTags() {
            List<Tags> list = new ArrayList<>();
            List values = (List)CoaDbUtility.getValue(mData,FIELD_TAGS);

            if (values == null) {
                return list;
            }

            for (Object item : values) {
                Tags tags = new Tags((Map<String, Object>)item);
                list.add(tags);
            }
            return list;
        }

        public String getPriorId() {
            return CoaDbUtility.getStrValue(mData,FIELD_PRIOR_ID);
        }

        public List<NextPriorIds> getNextPriorIds() {
            List<NextPriorIds> list = new ArrayList<>();
            List values = (List)CoaDbUtility.getValue(mData,FIELD_NEXT_PRIOR_IDS);

            if (values == null) {
                return list;
            }

            for (Object item : values) {
                NextPriorIds nextPriorIds = new NextPriorIds((Map<String, Object>) item);
                list.add(nextPriorIds);
            }
            return list;
        }

        public String getLatestId() {
            return CoaDbUtility.getStrValue(mData,FIELD_LATEST_ID);
        }

        public List<NextLatestIds> getNextLatestIds() {
            List<NextLatestIds> list = new ArrayList<>();
            List values = (List)CoaDbUtility.getValue(mData,FIELD_NEXT_LATEST_IDS);

            if (values == null) {
                return list;
            }

            for (Object item : values) {
                NextLatestIds nextLatestIds = new NextLatestIds((Map<String, Object>) item);
                list.add(nextLatestIds);
            }
            return list;
        }

        /**
         * Within this class it is read only by the fallback branches of getLatestMap and
         * getPriorMap. List entries carry their own segment_no.
         */
        public String getSegmentNo() {
            return CoaDbUtility.getStrValue(mData,FIELD_SEGMENT_NO);
        }

        /**
         * 期間内の最新号IDと segment_no を取得します。
         */
        public Map<String, String> getLatestMap() {
            // Entries are tried in list order and the first one whose window contains now wins, so
            // where windows overlap, list order decides.
            List<NextLatestIds> list = this.getNextLatestIds();
            Map<String, String> map = new HashMap<>();

            boolean match = false;
            if (!CollectionUtility.isEmpty(list)) {
                // Taken once, so every entry is checked against the same instant.
                Date currentDate = new Date();

                for (NextLatestIds listIds : list) {
                    String id = listIds.getId();
                    // An entry without an ID is skipped even when its window contains now, and the
                    // loop moves on to the next entry.
                    if (StringUtility.isNullOrEmpty(id)) {
                        continue;
                    }
                    if (listIds.isWithinPeriod(currentDate)) {
                        String segmentNo = listIds.getSegmentNo();
                        map.put("id", id);
                        // Example: a matching entry with id "B" and no segment_no gives {id=B,
                        // segment_no=000}.
                        map.put("segment_no", segmentNo != null ? segmentNo : "000");

                        match = true;
                        break;
                    }
                }
            }

            // latest_id に segment_no を合わせて出力
            if (!match) {
                // Fallback used when the list is empty or no entry's window contains now; if
                // latest_id is also empty, the map stays empty. Example: the only entry starts
                // later than now, latest_id is "A" and segment_no is "002", so the result is
                // {id=A, segment_no=002}.
                String id = this.getLatestId();
                if (!StringUtility.isNullOrEmpty(id)) {
                    String segmentNo = this.getSegmentNo();
                    map.put("id", id);
                    map.put("segment_no", segmentNo != null ? segmentNo : "000"); // 3桁の0
                }
            }

            return map;
        }

        /**
         * 期間内の前号IDと segment_no を取得します。
         */
        public Map<String, String> getPriorMap() {
            // Same selection as getLatestMap, applied to next_prior_ids with prior_id as the
            // fallback.
            List<NextPriorIds> list = this.getNextPriorIds();
            Map<String, String> map = new HashMap<>();

            boolean match = false;
            if (!CollectionUtility.isEmpty(list)) {
                Date currentDate = new Date();

                for (NextPriorIds listIds : list) {
                    String id = listIds.getId();
                    if (StringUtility.isNullOrEmpty(id)) {
                        continue;
                    }
                    if (listIds.isWithinPeriod(currentDate)) {
                        String segmentNo = listIds.getSegmentNo();
                        map.put("id", id);
                        map.put("segment_no", segmentNo != null ? segmentNo : "000");

                        match = true;
                        break;
                    }
                }
            }

            // prior_id に segment_no を合わせて出力
            if (!match) {
                // The fallback pairs prior_id with the Value's own segment_no, not with one taken
                // from a list entry.
                String id = this.getPriorId();
                if (!StringUtility.isNullOrEmpty(id)) {
                    String segmentNo = this.getSegmentNo();
                    map.put("id", id);
                    map.put("segment_no", segmentNo != null ? segmentNo : "000"); // 3桁の0
                }
            }

            return map;
        }

        /**
         * ソートした最新号IDを取得します。
         */
        public Map<String, String> getLatestIssueMap() {
            // getIds returns a newly built list, so the sort below reorders only this list, not
            // the stored data.
            List<Ids> list = this.getIds();

            Map<String, String> map = new HashMap<>();
            if (!CollectionUtility.isEmpty(list)) {
                // Sorts in descending order by series_sort parsed as an integer, and places
                // missing or non-integer values last. Example: series_sort "9", "10" and "x" sort
                // as 10, 9, x, so the entry with 10 is taken. The comparison is numeric, so "10"
                // ranks above "9".
                Collections.sort(list, new Comparator<Ids>() {
                    //ソート基準
                    @Override
                    public int compare(Ids o1, Ids o2) {
                        // Logs each pair the sort compares.
                        Timber.d("ids1=%s, ids2=%s", o1, o2);
                        Integer ss1 = null;
                        try {
                            // A value that fails to parse leaves ss1 null instead of stopping the
                            // sort.
                            ss1 = Integer.parseInt(o1.getSeriesSort());
                        } catch (NumberFormatException | NullPointerException ignore) {
                        }

                        Integer ss2 = null;
                        try {
                            ss2 = Integer.parseInt(o2.getSeriesSort());
                        } catch (NumberFormatException | NullPointerException ignore) {
                        }
                        if (ss1 == null && ss2 == null) {
                            return 0;
                        }
                        // nullなら比較対象として後回しにする
                        if (ss1 == null) return 1;
                        if (ss2 == null) return -1;
                        // The arguments are reversed so that larger numbers come first.
                        return Integer.compare(ss2, ss1);
                    }
                });

                //最も新しい号のID
                Ids ids = list.get(0);
                // Only the first entry after sorting is considered: if its id is empty, the map
                // stays empty even when later entries have IDs. When no entry has a usable
                // series_sort, all compare equal and the stable sort keeps list order, so the
                // first listed entry is used.
                if (ids != null) {
                    String id = ids.getId();
                    if (!StringUtility.isNullOrEmpty(id)) {
                        String segmentNo = ids.getSegmentNo();
                        map.put("id", id);
                        map.put("segment_no", segmentNo != null ? segmentNo : "000"); // 3桁の0
                    }
                }
            }

            return map;
        }

        public static class NextIdsBaseModel extends CoaDbBaseModel {
            public static final String FIELD_ID = "id";
            public static final String FIELD_START_TIME = "start_time";
            public static final String FIELD_STOP_TIME = "stop_time";
            public static final String FIELD_SEGMENT_NO = "segment_no";

            public NextIdsBaseModel(Map<String, Object> data) {
                super(data);
            }

            public String getId() {
                return CoaDbUtility.getStrValue(mData, FIELD_ID);
            }

            public String getStartTime() {
                return CoaDbUtility.getStrValue(mData, FIELD_START_TIME);
            }

            public String getStopTime() {
                return CoaDbUtility.getStrValue(mData, FIELD_STOP_TIME);
            }

            public String getSegmentNo() {
                return CoaDbUtility.getStrValue(mData, FIELD_SEGMENT_NO);
            }

            /**
             * Checks the half-open window from start_time to stop_time: a time equal to start_time
             * counts as inside, and one equal to stop_time counts as outside. start_time is
             * required, while a missing or unparsable stop_time leaves the window open-ended.
             * Example: with a start at 10:00 and no stop, any time from 10:00 on is inside.
             */
            public boolean isWithinPeriod(Date currentTime) {
                String startTimeStr = getStartTime();
                String stopTimeStr = getStopTime();
                Date startTime = DateUtility.fromISO8601StringNoThrow(startTimeStr);
                Date stopTime = DateUtility.fromISO8601StringNoThrow(stopTimeStr);

                if (null == startTime) {
                    // start_time が無い、または解析できない
                    Timber.v("start_time is nothing. startTime=%s (startTimeStr=%s)", startTime, startTimeStr);
                    return false;
                } else if (currentTime.before(startTime)) {
                    // start_timeより前
                    Timber.v("before the start_time. currentTime=%s, startTime=%s (startTimeStr=%s)", currentTime, startTime, startTimeStr);
                    return false;
                } else if (null == stopTime || currentTime.before(stopTime)) {
                    // start_timeとstop_timeの間
                    Timber.v("Within the period. startTime=%s, currentTime=%s, stopTime=%s", startTime, currentTime, stopTime);
                } else {
                    // stop_time以降
                    return false;
                }

                return true;
            }
        }

        /**
         * Same fields and check as NextIdsBaseModel; this separate type only marks entries of
         * next_latest_ids.
         */
        public static class NextLatestIds extends NextIdsBaseModel {

            public NextLatestIds(Map<String, Object> data) {
                super(data);
            }
        }

        /**
         * Same fields and check as NextIdsBaseModel; this separate type only marks entries of
         * next_prior_ids.
         */
        public static class NextPriorIds extends NextIdsBaseModel {

            public NextPriorIds(Map<String, Object> data) {
                super(data);
            }
        }

        public static class Tags extends CoaDbBaseModel {
            public static final String FIELD_TAG_ID = "tag_id";
            public static final String FIELD_TAG_CODE = "tag_code";

            public Tags(Map<String, Object> data) {
                super(data);
            }

            public String getTagCode() {
                return CoaDbUtility.getStrValue(mData,FIELD_TAG_CODE);
            }

            public String getTagId() {
                return CoaDbUtility.getStrValue(mData,FIELD_TAG_ID);
            }
        }

        /**
         * One entry of the "ids" list. series_sort stays a string here and is parsed only when
         * getLatestIssueMap sorts.
         */
        public static class Ids extends CoaDbBaseModel {
            public static final String FIELD_ID = "id";
            public static final String FIELD_NAME = "name";
            public static final String FIELD_SERIES_SORT = "series_sort";
            public static final String FIELD_SEGMENT_NO = "segment_no";

            public Ids(Map<String, Object> data) {
                super(data);
            }

            public String getId() {
                return CoaDbUtility.getStrValue(mData,FIELD_ID);
            }

            public String getName() {
                return CoaDbUtility.getStrValue(mData,FIELD_NAME);
            }

            public String getSeriesSort() {
                return CoaDbUtility.getStrValue(mData,FIELD_SERIES_SORT);
            }

            public String getSegmentNo() {
                return CoaDbUtility.getStrValue(mData,FIELD_SEGMENT_NO);
            }
        }
    }
}
