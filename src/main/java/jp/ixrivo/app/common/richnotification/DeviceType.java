/*
 * Maps the one-letter device codes in notification data to enum constants. Each constant keeps a
 * code used for matching and a display name that toString returns. UNKNOWN and INVALID share the
 * empty code, so toDeviceType handles empty input before it scans.
 */
package jp.ixrivo.app.common.richnotification;

/**
 * デバイス指定区分
 */
public enum DeviceType {
    ANDROID("a", "Android"),
    IOS("i", "iOS"),
    UNKNOWN("", "Unknown"),
    INVALID("", "Invalid");

    private final String mName;
    private final String mValue;

    DeviceType(final String strValue, final String strName) {
        mValue = strValue;
        mName = strName;
    }

    /**
     * 名称（例:Android）を取得します。
     *
     * @return 名称
     */
    @Override
    public String toString() {
        return mName;
    }

    /**
     * 値（例:a）を取得します。
     *
     * @return 値
     */
    public String getValue() {
        return mValue;
    }

    /**
     * 指定された値を DeviceType に変換します。
     *
     * @param strValue デバイス指定区分を示す文字列
     *
     * @return デバイス指定区分
     */
    public static DeviceType toDeviceType(final String strValue) {
        // strValue must not be null. For example, "" gives UNKNOWN, "a" gives ANDROID and "x"
        // gives INVALID. The scan below runs only on non-empty input, so it can match only ANDROID
        // or IOS.
        if (strValue.isEmpty()) {
            return UNKNOWN;
        }

        for (DeviceType deviceType : values()) {
            if (deviceType.getValue().equals(strValue)) {
                return deviceType;
            }
        }
        return INVALID;
    }
}
