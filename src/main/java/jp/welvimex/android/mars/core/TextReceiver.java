/*
 * Callback pair for a text request: the text on success, a failure signal otherwise.
 */
package jp.welvimex.android.mars.core;

interface TextReceiver {
    void onGotText(String text);
    void onFailGettingText();
}
