package com.talbeza.bookreader;

/**
 * ページの描画結果を受け取る.
 */
public interface DrawListener {
    /** 表示中のページを描き終えた */
    void onPageDrawFinished();

    /** 表示中のページを描けなかった */
    void onPageDrawMiss();
}
