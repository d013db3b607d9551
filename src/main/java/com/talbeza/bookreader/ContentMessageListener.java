/*
 * A single-method callback that receives each content message as one string.
 */
package com.talbeza.bookreader;

/**
 * コンテンツから送られたメッセージを受け取る.
 */
public interface ContentMessageListener {
    void onContentMessageCallback(String message);
}
