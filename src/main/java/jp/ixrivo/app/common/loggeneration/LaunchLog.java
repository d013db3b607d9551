/*
 * Holds a single call-mode string and renders it as one tab-separated record, between a common
 * prefix and a postfix.
 */
package jp.ixrivo.app.common.loggeneration;

import java.util.Locale;

/**.
 * 起動ログクラス
 */
public class LaunchLog {

    /** 起動契機.*/
    private String mCallMode;

    /**
     * 起動ログオブジェクトを生成する.
     */
    LaunchLog(final String callMode) {
        mCallMode = callMode;
    }

    /**.
     * 起動契機の取得
     *
     * @return 起動契機
     */
    public String getCallMode() {
        return mCallMode;
    }
    /**.
     * 起動契機の設定
     *
     * @param callMode 起動契機
     */
    public void setCallMode(final String callMode) {
        mCallMode = callMode;
    }

    String toLogString(final String ptCom, final String postfix) {
        // No check is made here: a null call mode prints as null, and a prefix containing tabs
        // adds fields.
        return String.format(Locale.US, "%s\t%s\t%s", ptCom, mCallMode, postfix);
    }
}
