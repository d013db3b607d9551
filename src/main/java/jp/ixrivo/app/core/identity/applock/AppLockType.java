package jp.ixrivo.app.core.identity.applock;

/**
 * Each value is a separate bit, so several can be combined with OR into the stored lock.
 * toStringNum is the message-map key.
 */
public enum AppLockType {
    /** タイムトリック検出による一時利用モード. */
    TIME_TRICK_TEMP_MODE(1),

    /** タイムトリック検出によるアカウントロック. */
    TIME_TRICK_ACCOUNT_VALIDATE(2),

    /** アカウント検証によるロック. */
    ACCOUNT_VALIDATE(4),

    /** アプリバージョンチェック(強制アップデート). */
    APP_VALIDATE(8);

    /** アプリロックタイプ. */
    private int type;

    /**
     * コンストラクタ.
     *
     * @param type アプリロックタイプ
     */
    AppLockType(int type) {
        this.type = type;
    }

    /**
     * アプリロックタイプ取得.
     *
     * @return アプリロックタイプ
     */
    int toInt() {
        return this.type;
    }

    /**
     * アプリロックタイプ文字列取得.
     *
     * @return 文字列に変換したアプリロックタイプ.
     */
    String toStringNum() {
        return String.valueOf(this.type);
    }
}
