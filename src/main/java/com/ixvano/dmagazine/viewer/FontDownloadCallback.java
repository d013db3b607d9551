/*
 * Callback contract that reports how a font download ended, as one of four results from success to
 * uncompress failure.
 */
package com.ixvano.dmagazine.viewer;

public interface FontDownloadCallback {
    enum Result {
        /** * フォントのダウンロードと展開に成功しました */
        SUCCESS,

        /** * フォントダウンロードが行われませんでした */
        NOT_MODIFIED,

        /** * フォントのダウンロードに失敗しました */
        DOWNLOAD_FAILED,

        /** * フォントの展開に失敗しました */
        UNCOMPRESS_FAILED
    }

    /**
     * フォントダウンロード完了時に呼ばれます。
     * 
     * @param result
     *            結果
     */
    void onDownloadFinished(Result result);
}
