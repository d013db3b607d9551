/*
 * Lists the known log format versions, each carrying its version string.
 */
package jp.ixrivo.app.common.loggeneration;

public enum LogFormatVersion {
    V_0103("0103");

    private final String mValue;

    LogFormatVersion(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
