package com.talbeza.bookreader.container.cfi;

/**
 * EPUB CFIのステップ一つ ("/4[chap01]" など).
 */
public class Step {
    /** ノードのインデックス. 偶数は要素、奇数は要素間のテキスト */
    public final int index;
    /** 角括弧内のID表明. ない場合はnull */
    public final String assertion;

    public Step(int index, String assertion) {
        this.index = index;
        this.assertion = assertion;
    }
}
