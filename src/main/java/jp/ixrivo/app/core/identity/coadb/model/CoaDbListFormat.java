/*
 * Views one list record: header fields such as tag, rank and paging product ids, plus a value
 * array of item maps. getValueList wraps each item map in a nested Value model, and Value.toMap
 * turns an item back into a plain map that holds only its known keys.
 */
package jp.ixrivo.app.core.identity.coadb.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.identity.coadb.CoaDbUtility;

public class CoaDbListFormat extends CoaDbBaseModel {
    public static final String FIELD_ID =
            "id";                   // [string] ユーザー ID
    public static final String FIELD_LATEST_PID =
            "latest_pid";           // [string] 一覧の最新の商品 ID
    public static final String FIELD_PRIOR_PID =
            "prior_pid";            // [string] 一覧の取得開始位置直前の商品 ID
    public static final String FIELD_VALUE =
            "value";                // [array] JSON 形式の一覧商品情報が含まれている
    public static final String FIELD_TAG_CODE =
            "tag_code";             // [string] タグコード
    public static final String FIELD_RANK_CODE =
            "rank_code";            // [string]  ランクコード
    public static final String FIELD_CREATE_TIME =
            "create_time";          // [string] CoaDb のレコード作成時刻 (UTC時刻の ISO 8601format 形式)
    public static final String FIELD_UPDATE_TIME =
            "update_time";          // [string] CoaDb のレコード更新時刻 (UTC時刻の ISO 8601format 形式)

    public CoaDbListFormat(Map<String, Object> map) {
        super(map);
    }

    public String getId() {
        return CoaDbUtility.getStrValue(mData, FIELD_ID);
    }

    public String getLatestPid() {
        return CoaDbUtility.getStrValue(mData, FIELD_LATEST_PID);
    }

    public String getPriorPid() {
        return CoaDbUtility.getStrValue(mData, FIELD_PRIOR_PID);
    }

    /**
     * Builds a new list on every call, so adding to or removing from it does not change the
     * record. A missing value array gives an empty list.
     */
    public List<Value> getValueList() {
        List<Value> ret = new ArrayList<>();
        List<Map<String, Object>> values =
                (List<Map<String, Object>>) CoaDbUtility.getValue(mData, FIELD_VALUE);
        if (values != null) {
            for (Map<String, Object> map : values) {
                // A null item becomes a Value over an empty map, because the base constructor
                // replaces null.
                ret.add(new Value(map));
            }
        }

        return ret;
    }

    public String getTagCode() {
        return CoaDbUtility.getStrValue(mData, FIELD_TAG_CODE);
    }

    public String getRankCode() {
        return CoaDbUtility.getStrValue(mData, FIELD_RANK_CODE);
    }

    public String getCreateTime() {
        return CoaDbUtility.getStrValue(mData, FIELD_CREATE_TIME);
    }

    public String getUpdateTime() {
        return CoaDbUtility.getStrValue(mData, FIELD_UPDATE_TIME);
    }

    @Override
    public String toString() {
        return "CoaDbListFormat=" + mData;
    }

    /**
     * Item model for one entry of the value array, sharing the base class's map handling.
     */
    public static class Value extends CoaDbBaseModel {
        public static final String FIELD_ID = "id";                // [string] 商品のユニークな識別子
        public static final String FIELD_NAME = "name";              // [string] コンテンツ名または商品名
        public static final String FIELD_SERIES_SORT = "series_sort";      // [string] シリーズ3桁cd
        public static final String FIELD_SEGMENT_NO = "segment_no";       // [string] 話数

        public Value(Map<String, Object> map) {
            super(map);
        }

        public String getId() {
            return CoaDbUtility.getStrValue(mData, FIELD_ID);
        }

        public String getName() {
            return CoaDbUtility.getStrValue(mData, FIELD_NAME);
        }

        public String getSegmentNo() {
            return CoaDbUtility.getStrValue(mData, FIELD_SEGMENT_NO);
        }

        public String getSeriesSort() {
            return CoaDbUtility.getStrValue(mData, FIELD_SERIES_SORT);
        }

        /**
         * Copies only id, name, segment_no and series_sort and drops any other keys. id is always
         * put, even as null, and the rest only when non-null. For example, id "p1", name null and
         * segment_no "3" give {id=p1, segment_no=3}.
         */
        public Map<String, Object> toMap() {
            Map<String, Object> map = new HashMap<>();
            map.put(Value.FIELD_ID, getId());
            if (getName() != null) {
                map.put(Value.FIELD_NAME, getName());
            }
            if (getSegmentNo() != null) {
                map.put(Value.FIELD_SEGMENT_NO, getSegmentNo());
            }
            if (getSeriesSort() != null) {
                map.put(Value.FIELD_SERIES_SORT, getSeriesSort());
            }

            return map;
        }

        @Override
        public String toString() {
            return mData.toString();
        }
    }
}
