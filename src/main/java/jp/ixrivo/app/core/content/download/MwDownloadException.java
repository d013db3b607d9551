package jp.ixrivo.app.core.content.download;

import jp.ixrivo.app.common.util.MwServerException;

/**
 * ダウンロードエラーの際に投げられるExceptionのクラス
 */
public class MwDownloadException extends MwServerException {
    /**
     * @param result エラーコード
     */
    public MwDownloadException(DownloadRequest.Result result) {
        this(result, null, null);
    }

    /**
     * @param result エラーコード
     * @param message エラーメッセージ
     */
    public MwDownloadException(DownloadRequest.Result result, String message) {
        this(result, message, null);
    }

    /**
     * @param result エラーコード
     * @param cause 例外の原因
     */
    public MwDownloadException(DownloadRequest.Result result, Throwable cause) {
        this(result, null, cause);
    }

    /**
     * @param result エラーコード
     * @param message エラーメッセージ
     * @param cause 例外の原因
     */
    public MwDownloadException(DownloadRequest.Result result, String message, Throwable cause) {
        // A null result becomes an empty error code string.
        super(result != null ? result.toString() : "", message, cause);
    }
}
