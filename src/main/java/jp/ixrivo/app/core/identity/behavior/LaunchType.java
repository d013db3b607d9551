package jp.ixrivo.app.core.identity.behavior;

import timber.log.Timber;

/**
 * Audit起動種別(launch_type)再開/起動のみ
 */
public enum LaunchType {
    /**
     * 不正値
     */
    INVALID(-1, "Invalid"),

    /**
     * 起動 (Launch)
     */
    LAUNCH  (1, "Launch"),

    /**
     * 再開 (Resume)
     */
    RESUME  (2, "Resume");

    /**
     * 値
     */
    private final int mVal;

    /**
     * 文字列
     */
    private final String mStr;

    /**
     * コンストラクタ
     * @param val 値
     * @param str 文字列
     */
    LaunchType(final int val, final String str) {
        mVal = val;
        mStr = str;
    }

    /**
     * 数値を得る
     * @return 値
     */
    public int toInt() {
        return mVal;
    }

    /**
     * 文字列を得る
     * @return 文字列
     */
    @Override
    public String toString() {
        return mStr;
    }

    /**
     * 値に対応する値を得る
     * @param val 値(1 - 2)
     * @return 値に対応付いたLaunchType.INVALIDは値がなかった場合
     */
    public static LaunchType forInt(final int val) {
        // Linear scan over the constants. INVALID itself matches -1, and any other unknown value
        // also falls back to INVALID.
        LaunchType lt = null;
        for (LaunchType t : values()) {
            if (t.toInt() == val) {
                lt = t;
                break;
            }
        }
        return (lt == null) ? INVALID : lt;
    }

    /**
     * 文字列の値に対応する値を得る
     * @param val 値("1" - "2")
     * @return 値に対応付いたLaunchType.INVALIDは値がなかった場合
     */
    public static LaunchType forIntString(final String val) {
        LaunchType lt;
        try {
            // parseInt rejects null, empty text and surrounding spaces with NumberFormatException,
            // so inputs like " 1" or "x" give INVALID.
            lt = forInt(Integer.parseInt(val));
        } catch (NumberFormatException e) {
            Timber.w(e.getMessage());
            lt = INVALID;
        }
        return lt;
    }
}
