/*
 * Exception for master-key failures that carries an error code and message, passing both to the
 * base server exception and keeping its own copies for the two getters.
 */
package jp.ixrivo.app.core.identity.key;

import jp.ixrivo.app.common.util.MwServerException;

public class MasterKeyException extends MwServerException {
    private String mErrorCode;
    private String mErrorMessage;

    MasterKeyException(String errorCode, String errorMessage) {
        super(errorCode, errorMessage);
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
