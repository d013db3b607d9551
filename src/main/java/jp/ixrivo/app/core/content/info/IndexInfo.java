/*
 * Holds one index entry as filled by IndexInfo$$JsonObjectMapper and derives page order numbers
 * from the first two strings of mIndexRange. The mapper assigns only keys present in the JSON, so
 * an entry lacking index_order or index_depth keeps 9999999 or -1. getPoStart and getPoEnd read
 * entries 0 and 1 independently and report -1 when their entry is missing.
 */
package jp.ixrivo.app.core.content.info;

import java.util.List;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.StringUtility;

/**
 * 目次情報
 */
public class IndexInfo {
    /** 無効な番号 */
    private static final int INVALID_NO = -1;

    /** index_order取得フィールド */
    private static final String FIELD_INDEX_ORDER = "index_order";
    /** index_depth取得フィールド */
    private static final String FIELD_INDEX_DEPTH = "index_depth";
    /** index_id取得フィールド */
    private static final String FIELD_INDEX_ID = "index_id";
    /** index_name取得フィールド */
    private static final String FIELD_INDEX_NAME = "index_name";
    /** index_name_alt取得フィールド */
    private static final String FIELD_INDEX_NAME_ALT = "index_name_alt";
    /** index_spines取得フィールド */
    private static final String FIELD_INDEX_SPINES = "index_spines";
    /** index_range取得フィールド */
    private static final String FIELD_INDEX_RANGE = "index_range";
    /** index_elements取得フィールド */
    private static final String FIELD_INDEX_ELEMENTS = "index_elements";

    /** index_order */
    public int mIndexOrder = 9999999;

    /** index_depth */
    public int mIndexDepth = -1;

    /** index_id */
    public String mIndexId;

    /** index_name */
    public String mIndexName;

    /** index_name_alt */
    public String mIndexNameAlt;

    /** index_spines */
    public List<String> mIndexSpines;

    /** index_range */
    public List<String> mIndexRange;

    /** index_elements */
    public List<String> mIndexElements;

    /**
     * 対象コンテンツ資源の開始ページオーダ番号の取得
     *
     * @return 開始ページオーダ番号(無効時は、「-1」)
     */
    public int getPoStart() {
        // The size check keeps get(0) from running on a list with no entries; index_range ["3",
        // "10"] gives 3.
        if (!CollectionUtility.isEmpty(mIndexRange)
            && (mIndexRange.size() >= 1)) {
            return StringUtility.convertStringToInt(mIndexRange.get(0), INVALID_NO);
        }
        return INVALID_NO;
    }

    /**
     * 対象コンテンツ資源の終了ページオーダ番号の取得
     *
     * @return 終了ページオーダ番号(無効時は、「-1」)
     */
    public int getPoEnd() {
        // Needs at least two entries: ["3"] gives 3 from getPoStart but -1 here, while ["3", "10"]
        // gives 10.
        if (!CollectionUtility.isEmpty(mIndexRange)
            && (mIndexRange.size() >= 2)) {
            return StringUtility.convertStringToInt(mIndexRange.get(1), INVALID_NO);
        }
        return INVALID_NO;
    }

}
