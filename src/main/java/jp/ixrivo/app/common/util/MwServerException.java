/*
 * Exception for MW server responses. It keeps the raw result string alongside the int code derived
 * from it; getResult and toString use the raw text, while getCode returns the derived int.
 */
package jp.ixrivo.app.common.util;

import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

/**
 * MWサーバの応答処理で発生する例外のラッピング用クラス。
 */
public class MwServerException extends MwException {

    /** サーバ応答のresult要素の生文字列データ */
    private final @NonNull String mResult;

    public MwServerException(String result) {
        this(result, null, null);
    }

    public MwServerException(String result, String message) {
        this(result, message, null);
    }

    public MwServerException(String result, Throwable cause) {
        this(result, null, cause);
    }

    /**
     * MwServerExceptionを生成する。
     * @param result サーバ応答のresult要素の生文字列データ
     * @param message エラーメッセージ
     * @param cause 基となった例外
     */
    public MwServerException(String result, String message, Throwable cause) {
        // The int code comes from StringUtility.convertStringToInt, with Integer.MIN_VALUE as the
        // default, which the parent class treats as "no code".
        super(StringUtility.convertStringToInt(result, Integer.MIN_VALUE), message, cause);
        // A null result is stored as "", so getResult can keep its @NonNull promise and toString
        // leaves out the brackets.
        mResult = result != null ? result : "";
    }

    @Override
    public @NonNull String getResult() {
        return mResult;
    }

    /**
     * 例外情報を文字列表現にして返す。
     * @return 例外情報文字列
     */
    @CallSuper
    @NonNull
    @Override
    public String toString() {
        String message = getMessage();
        Throwable cause = getCause();

        // Result "E12" with message "m" and no cause gives "MwServerException[E12]: m".
        return getClass().getSimpleName()
                + (TextUtils.isEmpty(mResult) ? "" : "[" + mResult + "]")
                + (TextUtils.isEmpty(message) ? "" : ": " + message)
                + (cause != null ? "; " + cause : "");
    }
}
