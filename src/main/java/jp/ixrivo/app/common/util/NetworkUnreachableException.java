package jp.ixrivo.app.common.util;

import java.io.IOException;

/**
 * ネットワーク到達不可能を表す例外。
 * ネットワークに接続しておらず、通信が不能な場合に送出する。
 */
public class NetworkUnreachableException extends IOException {

    /**
     * コンストラクタ
     */
    public NetworkUnreachableException() {
        // Extends IOException, so callers that already catch IOException around network calls also
        // catch this one.
        super();
    }

    /**
     * コンストラクタ
     * @param message エラーメッセージ
     */
    public NetworkUnreachableException(String message) {
        super(message);
    }

    /**
     * コンストラクタ
     * @param message エラーメッセージ
     * @param cause 例外の原因など
     */
    public NetworkUnreachableException(String message, Throwable cause) {
        // Keeps the underlying failure as the cause so it stays in the stack trace.
        super(message, cause);
    }

    /**
     * コンストラクタ
     * @param cause 例外の原因など
     */
    public NetworkUnreachableException(Throwable cause) {
        super(cause);
    }
}
