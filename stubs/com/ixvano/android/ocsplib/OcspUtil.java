/*
 * Stand-in for the OCSP stapling library (com.ixvano.android.ocsplib.OcspUtil, the maker's library, not
 * available). Plain stand-in: verifyUrl opens a TLS connection to the URL's host and lets the platform
 * validate the server's certificate chain against its trust store; a valid chain gives STATUS_GOOD.
 * There is no OCSP responder here, so revocation is not checked and no pinning file is read.
 */
package com.ixvano.android.ocsplib;

import android.content.Context;

import com.ixvano.android.ocsplib.exception.OcspParameterException;
import com.ixvano.android.ocsplib.exception.OcspRequestException;
import com.ixvano.android.ocsplib.exception.OcspResponseException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class OcspUtil {
    /** 検証結果: 有効 */
    public static final int STATUS_GOOD = 0;

    private static final int TIMEOUT_MILLIS = 10000;

    private static Context sContext;

    private OcspUtil() {
    }

    public static synchronized void init(Context context) throws OcspParameterException {
        if (context == null) {
            throw new OcspParameterException("context is null");
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @param urlString https の URL
     * @param usePinning ピン留め検証の有無 (この代替では設定ファイルがないため使わない)
     * @return STATUS_GOOD
     */
    public static int verifyUrl(String urlString, boolean usePinning)
            throws OcspParameterException, OcspRequestException, OcspResponseException {
        if (sContext == null) {
            throw new OcspParameterException("not initialized");
        }
        URL url;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            throw new OcspParameterException("bad url: " + urlString, e);
        }
        if (!"https".equalsIgnoreCase(url.getProtocol())) {
            throw new OcspParameterException("not an https url: " + urlString);
        }

        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("HEAD");
            // The handshake validates the chain; the certificates are then present.
            connection.connect();
            if (connection.getServerCertificates().length == 0) {
                throw new OcspResponseException("no server certificate: " + urlString);
            }
            return STATUS_GOOD;
        } catch (SSLException e) {
            throw new OcspResponseException("certificate check failed: " + urlString, e);
        } catch (IOException e) {
            throw new OcspRequestException("cannot reach " + urlString, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
