/*
 * Lists the metadata kinds, each with an int code and a display string that toString returns.
 * toMetadataType maps a code back to its constant.
 */
package jp.ixrivo.app.core.content.metadata;

/**
 * メタデータの種類。
 */
public enum MetadataType {
    /** 何も取得していない場合 */
    NONE(-1, "None"),
    /** プレビューメタデータ */
    PREVIEW(0, "Preview"),
    AUTHORIZED(1, "Authorized"),
    /** 一時会員（ゲスト）用 */
    TEMPORARY(2, "Temporary"),
    ASSOCIATED(3, "Associated"),
    /** 無料プラン用メタデータ */
    FREE_PLAN(4, "FreePlan"),
    QUALIFIED(5, "Qualified"),
    /** デモ用メタデータ */
    DEMO(8, "Demo"),
    OPERATION(9, "Operation"),
    ;

    private final int mVal;
    private final String mStr;

    MetadataType(int val, String str) {
        mVal = val;
        mStr = str;
    }

    public int toInt() {
        return mVal;
    }

    @Override
    public String toString() {
        return mStr;
    }

    /**
     * Linear scan over values(). Codes with no constant, such as 6 or 7, fall back to NONE, the
     * same constant as -1.
     */
    public static MetadataType toMetadataType(int val) {
        MetadataType type = null;
        for (MetadataType t : MetadataType.values()) {
            if (t.toInt() == val) {
                type = t;
                break;
            }
        }
        return (type == null) ? NONE : type;
    }
}
