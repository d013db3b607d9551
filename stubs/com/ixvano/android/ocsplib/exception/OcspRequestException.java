/*
 * Stand-in for the OCSP stapling library's exception (com.ixvano.android.ocsplib, the maker's library,
 * not available): thrown by OcspUtil when the certificate could not be fetched from the target URL.
 */
package com.ixvano.android.ocsplib.exception;

public class OcspRequestException extends Exception {
    public OcspRequestException(String message) {
        super(message);
    }

    public OcspRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
