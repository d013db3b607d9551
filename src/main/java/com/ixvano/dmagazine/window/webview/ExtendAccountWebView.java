/*
 * Restricts script execution to three fixed javascript: URLs and lets callers switch off dialogs.
 * The scripts ask the page for its account ID through getMwpfAccountId, check that the page
 * defines that function, and pass the whole document back wrapped in an html element. Each reports
 * its result by calling a method on a page-side object named android. The gift code flag is the
 * only per-instance state, and notNeedDialog reads it back.
 */
package com.ixvano.dmagazine.window.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * アカウント拡張WebView
 */
public class ExtendAccountWebView extends WebViewCommon {

    /** AccountID取得スクリプト */
    public static final String GET_ACCOUNT_ID_SCRIPT =
            "javascript:android.getAccountId(getMwpfAccountId())";

    /** スクリプト有効性確認スクリプト */
    public static final String GET_ACCOUNT_ID_SCRIPT_VALIDATE =
            "javascript:android.checkScriptValidate(" +
                    "typeof getMwpfAccountId=='function');";

    /** html取得スクリプト */
    public static final String GET_HTML =
            "javascript:android.getHtml(" +
                    "'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');";

    /** ギフトコード自動ログイン実施有無フラグ */
    private boolean mIsAutoGiftCodeLogin = false;

    /**
     * コンストラクタ
     * @param context コンテキスト
     */
    public ExtendAccountWebView(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性セット
     */
    public ExtendAccountWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param attrs 属性セット
     * @param defStyle デフォルトスタイル
     */
    public ExtendAccountWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * ギフトコード自動ログイン実施有無をセットする
     */
    public void setAutoGiftCodeLogin(boolean isAutoGiftCodeLogin) {
        mIsAutoGiftCodeLogin = isAutoGiftCodeLogin;
    }

    /**
     * Matching is by exact string equality against the three constants, so any other script is
     * refused, even one that differs only in spacing.
     */
    @Override
    protected boolean isAllowJavaScript(String script) {
        return GET_ACCOUNT_ID_SCRIPT.equals(script)
                || GET_ACCOUNT_ID_SCRIPT_VALIDATE.equals(script)
                || GET_HTML.equals(script);
    }

    @Override
    protected boolean notNeedDialog() {
        return mIsAutoGiftCodeLogin;
    }
}
