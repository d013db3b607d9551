package com.talbeza.bookreader;

/**
 * Receives viewer failures. The error's errorType tells which kind occurred.
 */
public interface ViewerErrorListener {
    /**
     * エラー発生時のコールバック
     * @param error エラー
     */
    void onError(ViewerError error);
}
