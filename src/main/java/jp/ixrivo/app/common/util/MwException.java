/*
 * An IOException subtype that can carry an int code, with Integer.MIN_VALUE meaning "no code". The
 * constructors without a code leave it unset, and the ones that take a code all lead into the
 * three-argument constructor. getResult gives the code as decimal text, fromThrowable turns any
 * throwable into this type, and toString leaves out any part that is absent.
 */
package jp.ixrivo.app.common.util;

import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * 明示的に本MWで発生させたかったIOExceptionのラッピング用クラス。注意点として、一意の例外特定を期待するケースには利用しないこと。<br>
 * Android・Java標準の例外には、IOException以外に{@link java.util.concurrent.CancellationException}、{@link java.util.concurrent.ExecutionException}などまぜこぜの例外が発生し得る場面があるが、<br>
 * そういった場面では、必ずそれら標準例外でcatchしやすい粒度に限定的にwrapしたり、あるいはwrap以外で対応する必要がある。
 */
public class MwException extends IOException {

    /** エラーコード */
    protected int mCode = Integer.MIN_VALUE;

    public MwException() {}

    public MwException(String detailMessage) {
        super(detailMessage);
    }

    public MwException(String message, Throwable cause) {
        super(message, cause);
    }

    public MwException(Throwable cause) {
        // The String cast selects IOException(String, Throwable), which keeps the message null;
        // IOException(Throwable) would set the message to cause.toString().
        super((String) null, cause);
    }

    //ここからMW独自拡張

    public MwException(int code) {
        this(code, null, null);
    }

    public MwException(int code, String message) {
        this(code, message, null);
    }

    public MwException(int code, Throwable cause) {
        this(code, null, cause);
    }

    public MwException(int code, String message, Throwable cause) {
        super(message, cause);
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * エラーコードを文字列として取得する。
     * JSONレスポンスから取得したresult要素を想定している。
     * @return エラーコード文字列
     */
    public String getResult() {
        // With no code set, this returns "-2147483648".
        return Integer.toString(mCode);
    }

    /**
     * 例外をMwExceptionまたはサブクラスに変換する。
     * すでに適当な例外なら格下げせず、そのまま返す。
     * @param e 変換前の例外
     * @return 変換後の例外
     */
    @Nullable
    public static MwException fromThrowable(Throwable e) {
        if (e == null) {
            return null;
        }
        if (e instanceof MwException) {
            // Subclasses such as MwServerException are returned as-is, so they keep their own type
            // and fields.
            return (MwException)e;
        }
        // Any other throwable is wrapped as the cause, with no code and a null message.
        return new MwException(e);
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
        // Code 404 with message "x" and no cause gives "MwException[404]: x"; with no code and no
        // message it gives just "MwException".
        return getClass().getSimpleName()
                + (mCode == Integer.MIN_VALUE ? "" : "[" + mCode + "]")
                + (TextUtils.isEmpty(message) ? "" : ": " + message)
                + (cause != null ? "; " + cause : "");
    }
}
