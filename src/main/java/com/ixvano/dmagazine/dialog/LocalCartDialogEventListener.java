/*
 * Callback for code that must react when the local cart dialog closes.
 */
package com.ixvano.dmagazine.dialog;

/**
 * LocalCartDialog系のイベントを受け取るリスナークラスのインスタンスの定義.
 */
public interface LocalCartDialogEventListener {

    void onCartDialogClosed();

}
