/*
 * Turns one CyContent into a mutable HashMap of update parameters, keyed by id and segment_no,
 * plus either one purpose-specific entry or up to two optional bookmark entries. The content-type,
 * visiting-type and archive-flag variants start from translateToParameterForBasic and add their
 * key to the map it returns, so any change to the base keys reaches all three. The bookmark
 * variant builds the same base on its own. When a required field is missing, a method returns null
 * instead of a map, and the translators in this package skip null results.
 */
package com.ixvano.dmagazine.cyclone.application.contentupdater;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;

import java.util.HashMap;
import java.util.Map;

/**
 * パラメーターの対応表
 * |=========================================|==============================================|
 * |                 変換先                  |                 対応するMap                  |
 * |=========================================|==============================================|
 * | translateToParameterForBasic            | id, segment_no                               |
 * |-----------------------------------------|----------------------------------------------|
 * | translateToParameterForBookmark         | id, segment_no, page_order(*),               |
 * |                                         | location_detail(*)                           |
 * |-----------------------------------------|----------------------------------------------|
 * | translateToParameterForContentType      | id, segment_no, type                         |
 * |-----------------------------------------|----------------------------------------------|
 * | translateToParameterForVisitingType     | id, segment_no, visiting_type                |
 * |-----------------------------------------|----------------------------------------------|
 * | translateToParameterForArchiveFlag      | id, segment_no, archive_flag                 |
 * |=========================================|==============================================|
 *
 * (*)値がnullでない場合のみ含まれる
 */
public class CyContentsUpdaterParameterTranslateUtility {
    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private CyContentsUpdaterParameterTranslateUtility() {}

    private static final String KEY_ID = "id";
    private static final String KEY_SEGMENT_NO = "segment_no";
    private static final String KEY_TYPE = "type";
    private static final String KEY_VISITING_TYPE = "visiting_type";
    private static final String KEY_ARCHIVE_FLAG = "archive_flag";

    /**
     * The archive flag is sent as the strings "1" and "0", not as a Boolean.
     */
    private static final String VALUE_TRUE = "1";
    private static final String VALUE_FALSE = "0";

    /**
     * Requires a non-null content and a non-null id. segment_no is copied as returned, so a null
     * segment number still yields a map that holds a null value.
     */
    public static Map<String,Object> translateToParameterForBasic(CyContent content) {
        String id = content.getId();
        if (id == null) {
            return null;
        }

        Map<String, Object> result = new HashMap<>();
        result.put(KEY_ID, id);
        result.put(KEY_SEGMENT_NO, content.getSegmentNo());
        return result;
    }

    /**
     * Both type and id must be non-null. Type is checked first, so a null type returns null before
     * any map is built.
     */
    public static Map<String,Object> translateToParameterForContentType(CyContent content) {
        String type = content.getContentType();
        if (type == null) {
            return null;
        }
        Map<String, Object> result = translateToParameterForBasic(content);
        if (result == null) {
            return null;
        }
        result.put(KEY_TYPE, type);
        return result;
    }

    /**
     * Only id is required. page_order and location_detail are added only when non-null, so a
     * content with an id but no bookmark data yields a two-key map.
     */
    public static Map<String,Object> translateToParameterForBookmark(CyContent content) {
        String id = content.getId();
        if (id == null) {
            return null;
        }
        Map<String, Object> result = new HashMap<>();
        result.put(KEY_ID, id);
        result.put(KEY_SEGMENT_NO, content.getSegmentNo());
        String order = content.getPageOrderForGetBookmark();
        if (order != null) {
            result.put("page_order", order);
        }
        String detail = content.getLocationDetail();
        if (detail != null) {
            result.put("location_detail", detail);
        }

        return result;
    }

    /**
     * Same pattern as the content-type variant: a null visiting type or a null id gives null.
     */
    public static Map<String,Object> translateToParameterForVisitingType(CyContent content) {
        String type = content.getVisitingType();
        if (type == null) {
            return null;
        }
        Map<String, Object> result = translateToParameterForBasic(content);
        if (result == null) {
            return null;
        }
        result.put(KEY_VISITING_TYPE, type);
        return result;
    }

    /**
     * Needs only an id, and the flag is always set. For example, isArchive true gives archive_flag
     * "1" and false gives "0".
     */
    public static Map<String,Object> translateToParameterForArchiveFlag(CyContent content,
                                                                        boolean isArchive) {
        Map<String, Object> result = translateToParameterForBasic(content);
        if (result == null) {
            return null;
        }
        result.put(KEY_ARCHIVE_FLAG, isArchive ? VALUE_TRUE : VALUE_FALSE);
        return result;
    }
}
