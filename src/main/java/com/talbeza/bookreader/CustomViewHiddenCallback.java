/*
 * A single callback with no arguments, called when the full-screen custom view is closed.
 */
package com.talbeza.bookreader;

/**
 * 全画面表示していたカスタムビューを閉じるときに呼ばれる.
 */
public interface CustomViewHiddenCallback {
    void onCustomViewHidden();
}
