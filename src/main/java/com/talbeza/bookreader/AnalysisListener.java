package com.talbeza.bookreader;

/**
 * コンテンツの解析(ページ分割)の開始と終了を受け取る.
 */
public interface AnalysisListener {
    /**
     * @param isUserInitiated 利用者の操作(設定変更など)で始まった解析ならtrue
     */
    void onAnalysisStarted(boolean isUserInitiated);

    /**
     * @param result 解析に成功したらtrue
     */
    void onAnalysisFinished(boolean result);
}
