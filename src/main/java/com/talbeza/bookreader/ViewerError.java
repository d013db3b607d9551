/*
 * Public exception for viewer failures that carries an ErrorType, plus translation of two
 * lower-level error representations into that enum. Errors from the mars core are matched by
 * numeric code, while CgvError codes are grouped by a switch; anything unmatched in either becomes
 * OTHER_ERROR. The message is built from the constant name, and the constructors are
 * package-private, so only this package creates instances.
 */
package com.talbeza.bookreader;

import jp.welvimex.android.chogazo.core.error.CgvError;

/**
 * ビューアで発生したエラーを表すクラスです。
 */
public class ViewerError extends Exception {
    /**
     * エラーの種類です。
     */
    public final ErrorType errorType;

    /**
     * ビューアで発生したエラーの種類
     */
    public enum ErrorType {
        /**
         * メモリ不足
         */
        OUT_OF_MEMORY(1),

        /**
         * 内部エラー
         */
        INTERNAL_ERROR(999),

        /**
         * ファイルが開けなかった（未サポートな形式、破損など、原因は不明）
         */
        OPEN_FAILED(1000),

        /**
         * Frame内のエラー
         */
        FRAME_TERMINATED(2100),

        /**
         * ファイルが壊れている
         */
        EPUB_BROKEN_FILE(3000),

        /**
         * container.xmlが不正である
         */
        EPUB_BROKEN_CONTAINER(3001),

        /**
         * 不正なOPFファイル
         */
        EPUB_BROKEN_OPF(3002),

        /**
         * ナビゲーションドキュメントのパースに失敗
         */
        EPUB_BROKEN_NAVIGATION_DOCUMENT(3003),

        /**
         * io例外発生
         */
        JNI_IO_EXCEPTION(5000),


        /**
         * EPUB CFIの不正
         */
        INVALID_CFI(9000),

        /**
         * ページが存在しなかった 原因：EPUB CFIが存在しないページを指定している
         */
        NO_PAGE_EXISTS(9001),

        /**
         * 未知のファイル形式
         */
        UNKNOWN_FILE_FORMAT(9999),

        /**
         * ファイルが見つからない
         */
        FILE_NOT_FOUND(10000),

        /**
         * 画像のデコードに失敗
         */
        IMAGE_DECODING_FAILED(11000),

        /**
         * 画像ロード時にIOエラー発生
         */
        IO_ERROR_WHILE_LOADING_IMAGE(11001),

        /**
         * それ以外の未知のエラー
         */
        OTHER_ERROR(-1);

        /**
         * Numeric code compared against mars core error codes; a constant is only returned for an
         * error whose code equals this value, so the values must stay distinct.
         */
        final int mErrorCode;

        ErrorType(int errorCode) {
            mErrorCode = errorCode;
        }

        static ErrorType valueOf(jp.welvimex.android.mars.core.ViewerError error) {
            // Linear scan over all constants; the first with an equal code wins, e.g. 3002 gives
            // EPUB_BROKEN_OPF, while a code no constant holds, such as 4000, falls through to
            // OTHER_ERROR.
            for (ErrorType errorType : ErrorType.values()) {
                if (errorType.mErrorCode == error.errorCodeType.code) {
                    return errorType;
                }
            }
            return OTHER_ERROR;
        }

        static ErrorType valueOf(CgvError error) {
            // Several CgvError codes collapse into one type: eleven map to IMAGE_DECODING_FAILED
            // and three to IO_ERROR_WHILE_LOADING_IMAGE; unlisted codes give OTHER_ERROR.
            switch (error.errorCode) {
                case CgvError.E_000001:
                    return OUT_OF_MEMORY;
                case CgvError.E_001001:
                    return FILE_NOT_FOUND;
                case CgvError.E_001007:
                    return NO_PAGE_EXISTS;
                case CgvError.E_001500:
                case CgvError.E_005004:
                case CgvError.E_001010:
                case CgvError.E_003100:
                case CgvError.E_005002:
                case CgvError.E_006100:
                case CgvError.E_006101:
                case CgvError.E_006102:
                case CgvError.E_006103:
                case CgvError.E_009250:
                case CgvError.E_009251:
                    return IMAGE_DECODING_FAILED;
                case CgvError.E_001501:
                case CgvError.E_005001:
                case CgvError.E_006199:
                    return IO_ERROR_WHILE_LOADING_IMAGE;
                case CgvError.E_003000:
                    return OPEN_FAILED;
                case CgvError.E_003001:
                    return EPUB_BROKEN_CONTAINER;
                case CgvError.E_003002:
                    return EPUB_BROKEN_OPF;
                case CgvError.E_003003:
                    return EPUB_BROKEN_NAVIGATION_DOCUMENT;
                default:
                    return OTHER_ERROR;
            }
        }
    }

    ViewerError(ErrorType errorType) {
        // Delegates with a null cause, keeping the same message format.
        this(errorType, null);
    }

    ViewerError(ErrorType errorType, Throwable cause) {
        // The message names the constant, e.g. "ErrorType = OPEN_FAILED", so logs show the type
        // but not its numeric code.
        super("ErrorType = " + errorType.name(), cause);
        this.errorType = errorType;
    }
}
