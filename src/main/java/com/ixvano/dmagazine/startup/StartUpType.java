/*
 * Enumerates how the app was launched, and each constant carries a display string that toString
 * returns. Both parse overloads fall back to STARTUP_INVALID when nothing matches.
 */
package com.ixvano.dmagazine.startup;

/**
 * 起動タイプ
 */
public enum StartUpType {
    /** なし */
    STARTUP_INVALID("Invalid"),
    /** 通常起動 */
    STARTUP_BY_NORMAL("Normal"),
    /** プッシュ通知 */
    STARTUP_BY_NOTIFICATION("Notification"),
    /** URLスキーム */
    STARTUP_BY_URLSCHEME("UrlScheme")
    ;

    private final String mStrValue;
    StartUpType(String strVal) {
        this.mStrValue = strVal;
    }

    /**
     * 数値変換
     * @param val 数値
     * @return 起動タイプ
     */
    public static StartUpType parse(int val) {
        // Matches on declaration order: parse(2) yields STARTUP_BY_NOTIFICATION, while parse(4) or
        // parse(-1) yields STARTUP_INVALID. Reordering the constants changes what stored ordinals
        // mean.
        StartUpType returnValue  = STARTUP_INVALID;
        StartUpType[] values = StartUpType.values();
        for (StartUpType value : values) {
            if (value.ordinal() == val) {
                returnValue = value;
                break;
            }
        }
        return returnValue;
    }

    /**
     * 文字列変換
     * @param val 文字列
     * @return 起動タイプ
     */
    public static StartUpType parse(String val) {
        StartUpType returnValue  = STARTUP_INVALID;
        StartUpType[] values = StartUpType.values();
        for (StartUpType value : values) {
            // Compares against the display string, not the constant name: "UrlScheme" matches
            // STARTUP_BY_URLSCHEME but "STARTUP_BY_URLSCHEME" does not, and null gives
            // STARTUP_INVALID.
            if (value.toString().equals(val)) {
                returnValue = value;
                break;
            }
        }
        return returnValue;
    }

    @Override
    public String toString() {
        return mStrValue;
    }
}
