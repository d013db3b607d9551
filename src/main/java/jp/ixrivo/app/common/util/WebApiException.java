/*
 * An IOException for a Web API failure that keeps the result string on its own and also appends it
 * to the message in parentheses; ("failed", "500") gives the message "failed (500)".
 */
package jp.ixrivo.app.common.util;

import java.io.IOException;

/**
 * WebAPI のエラーを表す例外。
 */
@SuppressWarnings("unused")
public class WebApiException extends IOException {
    protected String mResult;

    public WebApiException(String message, String result) {
        super(message + " (" + result + ")");

        mResult = result;
    }

    public String getResult() {
        return mResult;
    }
}
