package com.ixvano.dmagazine.account;

import jp.ixrivo.app.common.util.IntValue;

/**
 * ログイン種別
 * <p>
 * The int form travels in the intent extra "login_type" from LoginManager to
 * ExtendedAccountLoginViewActivity, which turns it back with valueOf(int).
 */
public enum LoginType implements IntValue {
    // 不正値
    INVALID(0),
    // 認証ログイン(画面から)
    AUTH(1),
    // 自動認証ログイン
    AUTO_AUTH(2),
    // 他サービスのログイン
    OTHER(3),
    // 他サービスの自動ログイン
    AUTO_OTHER(4);

    private final int mIntValue;

    LoginType(final int intValue) {
        mIntValue = intValue;
    }

    @Override
    public int toInt() {
        return mIntValue;
    }

    /**
     * An unknown value gives INVALID.
     */
    public static LoginType valueOf(final int intValue) {
        for (LoginType type : values()) {
            if (type.mIntValue == intValue) {
                return type;
            }
        }
        return INVALID;
    }
}
