/*
 * Maps each log category to the label string used for it and back again, with INVALID as the
 * result for any label that matches no category.
 */
package jp.ixrivo.app.core.transfer.logtransmission;

/**
 * ログのファイルタイプの定義(列挙型)
 */
public enum LogFileType {
    BUFFER_LOG("BufferLog"),       // バッファログ
    STORE_LOG("StoreLog"),         // 保存ログ
    TRANSFER_LOG("TransferLog"),   // 送信ログ
    ONLINE_LOG("OnlineLog"),       // 画面操作ログ
    INVALID(""); // 無効

    private final String mString;

    LogFileType(String string) {
        mString = string;
    }

    @Override
    public String toString() {
        return mString;
    }

    /**
     * Compares the argument against every constant's label in declaration order; a null or
     * unmatched string returns INVALID, never null.
     */
    public static LogFileType toLogFileType(String string) {
        for (LogFileType logFileType : LogFileType.values()) {
            if (logFileType.toString().equals(string)) {
                return logFileType;
            }
        }
        return LogFileType.INVALID;
    }
}
