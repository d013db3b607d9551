/*
 * Wraps a message string sent from book content; ContentMessageListener implementations receive it
 * through onContentMessageCallback and read it with getMessageData.
 */
package com.talbeza.android.nfbookreader;

/**
 * コンテンツからの通知を表すクラスです。
 */
public class ContentMessage {

    /**
     * コンテンツからのメッセージの受け取りを表すインターフェースです。
     */
    public interface ContentMessageListener {
        void onContentMessageCallback(ContentMessage msg);
    }

    /**
     * Stored as given, so it may be null.
     */
    private String mData;

    /**
     * ContentMessageクラスのコンストラクタ
     * @param data
     *      メッセージ文字列
     */
    public ContentMessage(String data) {
        mData = data;
    }

    /**
     * メッセージ文字列を取得します。
     * @return
     *      メッセージ文字列
     */
    public String getMessageData() {
        return mData;
    }
}
