package jp.ixrivo.app.common.util;

import android.text.TextUtils;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTPサービスに関連して発生する例外のラッピング用クラス。
 */
public class MwHttpException extends MwException {

    /** 例外発生したリクエストに使用されたURL文字列 */
    private String mUrl;

    /**
     * 例外発生したリクエストを使用してMwHttpExceptionを生成する。
     * @param request HTTPリクエスト
     * @param message エラーメッセージ
     */
    public MwHttpException(Request request, String message) {
        this(request, message, null);
    }

    /**
     * 例外発生したリクエストを使用してMwHttpExceptionを生成する。
     * @param request HTTPリクエスト
     * @param e 例外
     */
    public MwHttpException(Request request, Throwable e) {
        this(request, null, e);
    }

    /**
     * 例外発生したリクエストを使用してMwHttpExceptionを生成する。
     * @param request HTTPリクエスト
     * @param message エラーメッセージ
     * @param e 例外
     */
    public MwHttpException(Request request, String message, Throwable e) {
        // A null request gives an empty URL, and the code stays Integer.MIN_VALUE.
        this(request != null ? request.url().toString() : "", message, e);
    }

    /**
     * 例外発生したレスポンスを使用してMwHttpExceptionを生成する。
     * @param response HTTPレスポンス
     * @param message エラーメッセージ
     */
    public MwHttpException(Response response, String message) {
        this(response, message, null);
    }

    /**
     * 例外発生したレスポンスを使用してMwHttpExceptionを生成する。
     * @param response HTTPレスポンス
     * @param e 例外
     */
    public MwHttpException(Response response, Throwable e) {
        this(response, null, e);
    }

    /**
     * 例外発生したレスポンスを使用してMwHttpExceptionを生成する。
     * @param response HTTPレスポンス
     * @param message エラーメッセージ
     * @param e 例外
     */
    public MwHttpException(Response response, String message, Throwable e) {
        // Only the Response-based constructors set a code, which is the HTTP status. A null
        // response gives an empty URL and no code.
        this(response != null ? response.request().url().toString() : "",
                response != null ? response.code() : Integer.MIN_VALUE, message, e);
    }

    /**
     * 例外発生したURLを使用してMwHttpExceptionを生成する。
     * @param url 例外発生したリクエストに使用されたURL文字列
     * @param message エラーメッセージ
     */
    public MwHttpException(String url, String message) {
        this(url, message, null);
    }

    /**
     * 例外発生したURLを使用してMwHttpExceptionを生成する。
     * @param url 例外発生したリクエストに使用されたURL文字列
     * @param e 例外
     */
    public MwHttpException(String url, Throwable e) {
        this(url, null, e);
    }

    /**
     * 例外発生したURLを使用してMwHttpExceptionを生成する。
     * @param url 例外発生したリクエストに使用されたURL文字列
     * @param message エラーメッセージ
     * @param e 例外
     */
    public MwHttpException(String url, String message, Throwable e) {
        // Constructors that take a URL directly carry no code.
        this(url, Integer.MIN_VALUE, message, e);
    }

    /**
     * This constructor is private, so a code can only come from a Response.
     */
    private MwHttpException(String url, int code, String message, Throwable e) {
        super(code, message, e);
        mUrl = url;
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
        // The URL is always printed, so an empty URL shows as "()" and a null one as "(null)". For
        // example, "MwHttpException[503](url): msg".
        return getClass().getSimpleName()
                + (mCode == Integer.MIN_VALUE ? "" : "[" + mCode + "]")
                + "(" + mUrl + ")"
                + (TextUtils.isEmpty(message) ? "" : ": " + message)
                + (cause != null ? "; " + cause : "");
    }
}
