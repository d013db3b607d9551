/*
 * Stand-in for the OCSP stapling library's exception (com.ixvano.android.ocsplib, the maker's library,
 * not available): thrown by OcspUtil when the verification of the received data failed.
 */
package com.ixvano.android.ocsplib.exception;

public class OcspResponseException extends Exception {
    public OcspResponseException(String message) {
        super(message);
    }

    public OcspResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
