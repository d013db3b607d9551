/*
 * Callbacks for showing and hiding an EPUB video's full-screen view; CustomViewContainer pairs the
 * shown View with the WebChromeClient.CustomViewCallback used to close it.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.view.View;

import com.talbeza.android.nflifebrowser.webkit.WebChromeClient;

/**
 * EPUBファイル中にある動画の再生を行う際に発生する通知を受け取るためのリスナーを定義します
 */
public interface CustomViewListener {
    /**
     * 動画のフルスクリーン再生を開始させる際に実行します
     * @param customViewContainer 表示する View とそのコールバック
     */
    void onShowCustomView(CustomViewContainer customViewContainer);

    /**
     * 動画などのビューを隠したい場合実行します
     */
    void onHideCustomView();

    /**
     * フルスクリーン再生中などの View と CustomViewCallback を受け取るためのデータクラス
     */
    class CustomViewContainer {
        /**
         * 再生中である View
         */
        public final View view;

        /**
         * View を破棄する際に使用するハンドラ
         */
        public final WebChromeClient.CustomViewCallback callback;

        /**
         * Stores both references as given, with no null checks.
         */
        public CustomViewContainer(View view, WebChromeClient.CustomViewCallback callback) {
            this.view = view;
            this.callback = callback;
        }
    }
}
