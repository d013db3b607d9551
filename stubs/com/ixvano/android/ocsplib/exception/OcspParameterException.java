/*
 * Stand-in for the OCSP stapling library's exception (com.ixvano.android.ocsplib, the maker's library,
 * not available): thrown by OcspUtil when a parameter (URL, context or pinning setting) is wrong.
 */
package com.ixvano.android.ocsplib.exception;

public class OcspParameterException extends Exception {
    public OcspParameterException(String message) {
        super(message);
    }

    public OcspParameterException(String message, Throwable cause) {
        super(message, cause);
    }
}
