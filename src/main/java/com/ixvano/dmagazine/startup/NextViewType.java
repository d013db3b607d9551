/*
 * Lists the screens startup can move to, each with a short string that serves as its toString
 * value. Either an ordinal number or that string can be converted back to a constant. Both parse
 * methods fall back to NEXTVIEW_INVALID when nothing matches, so neither returns null.
 */
package com.ixvano.dmagazine.startup;

/**
 * 遷移先画面.
 * 
 */

public enum NextViewType {
    /** 初期値. */
    NEXTVIEW_INVALID("Invalid"),
    /** ご注意画面. */
    NEXTVIEW_LICENCEAGREEMENT("LicenceAgreement"),
    /** 認証画面. */
    NEXTVIEW_PREPARE("Prepare"),
    /** トップ画面. */
    NEXTVIEW_TOPVIEW("TopView"),
    /** トップ画面カテゴリー選択. */
    NEXTVIEW_TOPVIEW_SELECTCATEGORY("SelectCategory"),
    /** ビューア画面. */
    NEXTVIEW_VIEWER("Viewer"),
    /** ブラウザ. */
    NEXTVIEW_BROWSER("Browser"),
    /** サービスセレクタ. */
    NEXTVIEW_SERVICE_SELECTOR("ServiceSelector"),
    /** ログイン画面. */
    NEXTVIEW_LOGINVIEW("LoginView"),
    /** スキップ用ログイン画面. */
    NEXTVIEW_LOGINVIEW_SKIP_SERVICE_SELECTOR("LoginViewSkipServiceSelector"),
    /** コンテンツ選択画面. */
    NEXTVIEW_CONTENT_SELECTION("ContentSelection"),
    /** 会員登録画面. */
    NEXTVIEW_NEW_COMMER("NewCommer"),
    /** 連携画面 */
    NEXTVIEW_ASSOCIATED_PREPARE("AssociatedPrepare"),
    /** エクステンデッドアカウントログイン画面 */
    NEXTVIEW_EXTENDED_ACCOUNT_LOGIN_VIEW("ExtendedAccountLoginView"),
    /** エクステンデッドアカウントログイン画面のためのサービスセレクタ */
    NEXTVIEW_SERVICE_SELECTOR_FOR_EXTENDED_ACCOUNT_LOGIN("ServiceSelectorForExtendedAccountLogin")


    ;


    /** コンストラクタ. 
     * @param strValue 省略文字列 */
    private NextViewType(final String strValue) {
        // toString returns this string, not the constant name; for example, NEXTVIEW_TOPVIEW
        // prints as "TopView".
        mStrValue = strValue;
    }

    /** 文字列値. */
    private final String mStrValue;

    @Override
    public String toString() {
        return mStrValue;
    }

    /**
     * Matches by declaration position, so reordering or inserting constants changes the mapping.
     * For example, 3 gives NEXTVIEW_TOPVIEW, while -1 or any value of 15 or more gives
     * NEXTVIEW_INVALID.
     */
    public static NextViewType parse(final int resultCode) {
        NextViewType nextViewType = null;
        for (NextViewType value : values()) {
            if (value.ordinal() == resultCode) {
                nextViewType = value;
                break;
            }
        }
        if (null == nextViewType) {
            nextViewType = NEXTVIEW_INVALID;
        }
        return nextViewType;
    }

    /**
     * Matches the short string exactly, including case. "Viewer" gives NEXTVIEW_VIEWER, while
     * "viewer" or null gives NEXTVIEW_INVALID.
     */
    public static NextViewType parse(final String strNextViewType) {
        NextViewType nextViewType = null;
        for (NextViewType value : values()) {
            if (value.toString().equals(strNextViewType)) {
                nextViewType = value;
                break;
            }
        }
        if (null == nextViewType) {
            nextViewType = NEXTVIEW_INVALID;
        }
        return nextViewType;
    }
}
