/*
 * Holds one mutable string predicate that callers set and read back; it is null until a predicate
 * is set.
 */
package com.talbeza.bookreader.container;

import com.talbeza.bookreader.Predicate;

/**
 * OPFファイルの内容をアプリ側でカスタマイズするためのクラス.
 */
public class OpfCustomizer {

    private Predicate<String> mDeleteSpineItemrefPredicate;

    public Predicate<String> getDeleteSpineItemrefPredicate() {
        return mDeleteSpineItemrefPredicate;
    }

    public void setDeleteSpineItemrefPredicate(Predicate<String> predicate) {
        mDeleteSpineItemrefPredicate = predicate;
    }

}
