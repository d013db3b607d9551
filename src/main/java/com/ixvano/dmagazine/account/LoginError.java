package com.ixvano.dmagazine.account;

import jp.ixrivo.app.common.startup.NextViewType;
import jp.ixrivo.app.common.util.IntValue;

/**
 * ログイン失敗種別
 * <p>
 * The int form is the first field written in the error log entries.
 */
public enum LoginError implements IntValue {
    // 非会員
    NOT_MEMBER(0),
    // ログインエラー
    LOGIN_ERROR(1),
    // セッションエラー
    SESSION_ERROR(2),
    // 2回目の無料期間ログイン
    LOGINERROR_2NDFREEDAYLOGIN(3);

    private final int mIntValue;

    LoginError(final int intValue) {
        mIntValue = intValue;
    }

    @Override
    public int toInt() {
        return mIntValue;
    }

    /**
     * 次の画面を判断する
     * <p>
     * The ordinal of the result is the activity result that StartUpActivity reads. Auto logins go
     * back to the associated prepare step, a login for another service goes back to the service
     * selector, and a login from the screen returns to the login error path.
     *
     * @param loginError ログインエラータイプ
     * @param loginType  ログイン種別
     * @return NextViewType
     */
    public static NextViewType decideNextViewType(final LoginError loginError, final LoginType loginType) {
        NextViewType type;
        switch (loginType) {
            case AUTO_AUTH:
            case AUTO_OTHER:
                type = NextViewType.NEXTVIEW_ASSOCIATED_PREPARE;
                break;
            case OTHER:
                type = NextViewType.NEXTVIEW_SERVICE_SELECTOR_FOR_EXTENDED_ACCOUNT_LOGIN;
                break;
            default:
                type = NextViewType.NEXTVIEW_LOGIN_ERROR;
                break;
        }
        return type;
    }
}
