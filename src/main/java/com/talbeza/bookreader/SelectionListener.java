/*
 * Declares callbacks for the start of a text selection, changes to its range and its end with the
 * selected text.
 */
package com.talbeza.bookreader;

import java.util.EventListener;

public interface SelectionListener extends EventListener {

    /**
     * 文字列選択が開始された時に呼び出される
     */
    void onSelectionStarted();

    /**
     * 文字列選択された時に呼び出される
     * @param content 選択した文字列
     */
    void onSelectionFinished(String content);

    /**
     * 選択範囲が変更された時に呼び出される
     */
    void onSelectionChanged();
}
