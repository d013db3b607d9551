package jp.ixrivo.app.core.content.metadata;

/**
 * 独自ランキングカテゴリ
 */
public enum RankCategory {

    /** Publisher */
    PUBLISHER,

    /** Magazine */
    MAGAZINE,

    /** Content */
    CONTENT,

    /** Article */
    ARTICLE,
}
