package jp.ixrivo.app.core.content.info;

import java.util.List;

/**
 * imagemap情報
 */
public class ImageMapInfo {
    /** image link_code取得フィールド */
    private static final String FIELD_LINK_CODE = "link_code";
    /** image link_href取得フィールド */
    private static final String FIELD_LINK_HREF = "link_href";
    /** image link_rect取得フィールド */
    private static final String FIELD_LINK_RECT = "link_rect";
    /** spine_idex取得フィールド */
    private static final String FIELD_SPINE_IDEX = "spine_idex";

    /** image link_code */
    public String mLinkCode;

    /** image link_href */
    public String mLinkHref;

    /** image link_rect */
    public List<String> mLinkRect;

    /** spine_idex */
    public String mSpineIdex;

}
