package jp.welvimex.android.mars.core;

/**
 * ビューアエラークラス
 *
 * ビューア側での障害が発生した場合に{@link ViewerErrorListener#onError(ViewerError)}がコールされる。<br>
 * 発生したエラーは{@link ErrorCodeType}から確認が可能。
 *
 * @see ViewerErrorListener
 */

public class ViewerError extends Exception {

    /**
     * ビューアエラー種別
     */
    @SuppressWarnings("WeakerAccess")
    public static enum ErrorCodeType {
        /**
         * メモリ不足
         */
        OUT_OF_MEMORY(1),

        /**
         * 内部エラー
         */
        INTERNAL_ERROR(999),

        /**
         * ファイルを開くエラー
         */
        OPEN_FAILED(1000),

        /**
         * Bookのオープンに失敗しました。処理対象ではない可能性があります。
         */
        FRAME_TERMINATED(2100),
        
        /**
         * EPUB: Broken file
         */
        EPUB_BROKEN_FILE(3000),
        
        /**
         * EPUB: Broken container
         */
        EPUB_BROKEN_CONTAINER(3001),
        
        /**
         * EPUB: Broken OPF
         */
        EPUB_BROKEN_OPF(3002),
        
        /**
         * EPUB: Broken navigation document
         */
        EPUB_BROKEN_NAV(3003),

        /**
         * Java: [JNI] IO Exception
         */
        JNI_IO_EXCEPTION(5000),

        /**
         * 無効なEPUB CFI
         */
        INVALID_CFI(9000),

        /**
         * 存在しないページ
         */
        NO_PAGE_EXISTS(9001),

        /**
         * GUARDIAN: File broken
         */
        GUARDIAN_BROKEN_FILE(9250),
        
        /**
         * GUARDIAN: License not provided
         */
        GUARDIAN_LICENSE_NOT_PROVIDED(9251),
        
        /**
         * GUARDIAN: Invalid key
         */
        GUARDIAN_INVALID_KEY(9252),

        /**
         * 未知の形式のファイル
         */
        UNKNOWN_FILE_FORMAT(9999),

        /**
         * その他エラー
         */
        OTHER_ERROR(-1);

        /**
         * エラーコード
         */
        public final int code;

        private ErrorCodeType(int code) {
            this.code = code;
        }

        /**
         * エラーコード種別からインスタンスを取得するメソッド
         * @param code エラーコード
         * @return ErrorCodeTypeインスタンス
         */
        public static ErrorCodeType valueOf(int code) {
            // Code 0 is rejected. Any other unknown code, including negatives, maps to
            // OTHER_ERROR. For example, 3002 gives EPUB_BROKEN_OPF and 1234 gives OTHER_ERROR.
            if (code == 0) throw new IllegalArgumentException();
            // This takes an int, so it sits beside the enum's built-in valueOf(String) rather than
            // replacing it.
            for (ErrorCodeType value: values()) {
                if (value.code == code) {
                    return value;
                }
            }
            return OTHER_ERROR;
        }
    }

    /**
     * エラーコード種別
     */
    @SuppressWarnings("WeakerAccess")
    public final ErrorCodeType errorCodeType;

    public ViewerError(ErrorCodeType errorCodeType) {
        // Creates the error with no cause.
        this(errorCodeType, null);
    }

    public ViewerError(ErrorCodeType errorCodeType, Throwable cause) {
        // errorCodeType must not be null, or name() throws. The message reads, for example,
        // "errorCodeType = OUT_OF_MEMORY".
        super("errorCodeType = " + errorCodeType.name(), cause);
        this.errorCodeType = errorCodeType;
    }
}
