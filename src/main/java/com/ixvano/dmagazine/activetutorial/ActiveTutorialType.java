/*
 * Names the tutorial screen types; each value's string is the top-level key of the shown-status
 * JSON map that ActiveTutorialManager keeps.
 */
package com.ixvano.dmagazine.activetutorial;

public enum ActiveTutorialType {

    // ホーム画面(0)
    HOME("0"),
    // 本棚画面(1)
    BOOKSHELF("1"),
    // ビューア画面(3)
    VIEWER("3"),
    // 本棚管理画面(4)
    BOOKSHELFMANAGEMENT("4");

    // フィールド
    private String mValue;

    // コンストラクタ
    private ActiveTutorialType(String value) {
        this.mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
