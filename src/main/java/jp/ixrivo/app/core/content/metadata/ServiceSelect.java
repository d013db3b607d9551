package jp.ixrivo.app.core.content.metadata;

/** サービス選択種別. */
public enum ServiceSelect {
    /** メイン. */
    MAIN(0),

    /** 副. */
    SUB(1),

    /** 全て. */
    ALL(2);

    /** 値. */
    private int mValue;

    /**
     * コンストラクタ.
     *
     * @param select サービス選択種別
     */
    private ServiceSelect(final int select) {
        // The constants keep fixed numbers: MAIN 0, SUB 1, ALL 2.
        mValue = select;
    }

}
