package jp.ixrivo.app.core.content.info;

import java.util.List;

/**
 * Spine情報
 */
public class SpineInfo {
    /** spine_idex取得フィールド */
    private static final String FIELD_SPINE_IDEX = "spine_idex";
    /** element_idex取得フィールド */
    private static final String FIELD_ELEMENT_IDEX = "element_idex";
    /** page_spread取得フィールド */
    private static final String FIELD_PAGE_SPREAD = "page_spread";
    /** index_ids取得フィールド */
    private static final String FIELD_INDEX_IDS = "index_ids";
    /** spread_order取得フィールド */
    private static final String FIELD_SPREAD_ORDER = "spread_order";

    /** spine_idex */
    public String mSpineIdex;

    /** element_idex */
    public String mElementIdex;

    /** page_spread */
    public String mPageSpread;

    /** index_ids */
    public List<String> mIndexIds;

    /** spread_order */
    public String mSpreadOrder;

}
