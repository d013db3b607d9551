package jp.ixrivo.app.common.util.http;

import com.ixvano.android.ocsplib.OcspUtil;
import com.ixvano.android.ocsplib.exception.OcspParameterException;
import com.ixvano.android.ocsplib.exception.OcspRequestException;
import com.ixvano.android.ocsplib.exception.OcspResponseException;

import java.net.IDN;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.LogUtility;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.ServerManager;

import timber.log.Timber;

/**
 * OCSP Stapling class
 * <p>
 * This class verifies the target server of a specified URL.
 * <p>
 * To verify the specified URL of target server, OCSP Stapling library is used.
 */
public class MwOcspURLConnection {
    public static final int STATUS_GOOD                    = 0;
    public static final int STATUS_REVOKED                 = 1;
    public static final int STATUS_UNKNOWN                 = 2;
    public static final int STATUS_PIN_VERIFICATION_FAILED = 3;

    /**
     * A single thread runs all verifications one at a time, in submission order.
     */
    private static ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    private MwOcspURLConnection() {
    }

    /**
     * Verify URL
     *
     * @param urlString URL of target server to verify
     */
    public static void verifyUrl(String urlString, MwOcspCallback callback) {
        // The callback runs on the executor thread, not on the caller's thread.
        sExecutorService.execute(() -> {
            verifyUrlInner(urlString, callback);
        });
    }

    /**
     * Blocks the caller until the callback fires. Calling this from inside a verification callback
     * waits forever, because the only executor thread is the one waiting.
     */
    public static boolean isVerifyUrl(String urlString) {
        AtomicBoolean result = new AtomicBoolean(false);
        CountDownLatch countDownLatch = new CountDownLatch(1);

        verifyUrl(urlString, (mwOcspStatus, e) -> {
            // Only STATUS_GOOD with no exception counts as verified. Revoked, unknown, pin failure
            // and any exception all give false.
            boolean isVerify = (mwOcspStatus == STATUS_GOOD) && (e == null);
            result.set(isVerify);
            countDownLatch.countDown();
        });

        try {
            // If interrupted, the wait ends early and the result stays false unless the callback
            // already ran.
            countDownLatch.await();
        } catch(InterruptedException e) {
            Timber.d(e, "doneLatch error.");
        }
        return result.get();
    }

    /**
     * Verify URL
     * <p>
     * If the host is included in the whitelist, it will not be a OCSP Stapling verification.
     * <p>
     * If the host is not included in the whitelist, it will be a OCSP Stapling verification.
     *
     * @param urlString URL of target server to verify
     */
    private static void verifyUrlInner(String urlString, MwOcspCallback callback) {
        // Every path ends in a callback: a whitelisted host gives STATUS_GOOD, otherwise the
        // library status is passed on, and any exception gives STATUS_UNKNOWN.
        Timber.v("start. urlString = %s", urlString);
        int status;
        try {
            // Convert a host name with multibyte characters to a host name of ASCII characters
            URL convertUrl;
            {
                URL url = null;
                try {
                    url = new URL(urlString);
                    // The rebuilt URL keeps protocol, port (-1 when absent) and path with query.
                    // The fragment is dropped, and both the whitelist check and the library see
                    // the ASCII host.
                    convertUrl = new URL(url.getProtocol(),
                            IDN.toASCII(url.getHost()), // Convert to ASCII host name
                            url.getPort(),
                            url.getFile());
                } catch(MalformedURLException e) {
                    Timber.e(e, "urlString Error.");
                    throw e;
                }
            }

            // Check my white list
            boolean inWhiteList = checkWhiteList(convertUrl);
            // Whitelisted hosts skip the library entirely, including its init.
            if(inWhiteList) {
                Timber.v("whiteList match.");
                callback.onFinished(STATUS_GOOD, null);
                return;
            }

            // Initialize library for Certification Authority
            try {
                // The library is initialised on every non-whitelisted verification.
                OcspUtil.init(ContextUtility.getContext());
            } catch(OcspParameterException e) {
                Timber.e(e, "init error.");
                throw e;
            }

            // Invoking verification process with infrastructure library for OCSP verification
            String convertedUrlString = convertUrl.toString();
            try {
                status = OcspUtil.verifyUrl(convertedUrlString, true);
                Timber.v("convertedUrlString =%s, verify status = %d", convertedUrlString, status);
                // A nonzero status is logged as an error but still reported as is. Callers compare
                // it with the STATUS_* constants.
                if(status != STATUS_GOOD) {
                    Timber.d("verifyUrl url = %s, status = %d", urlString, status);
                    LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_APP,
                            ErrorNo.NO_1201, "2,%s,%d", urlString, status);
                }
                callback.onFinished(status, null);

            } catch(OcspParameterException e) {
                Timber.e(e, "Incorrect url string, description error in pinning configuration file.");
                throw e;
            } catch(OcspRequestException e) {
                Timber.e(e, "Failure to obtain certificate from target url.");
                throw e;
            } catch(OcspResponseException e) {
                Timber.e(e, "Signature check NG due to falsified received data or bad responder response value.");
                throw e;
            } catch(Exception e) {
                Timber.e(e, "another error.");
                throw e;
            }

        } catch(Exception e) {
            Timber.d("verifyUrl url = %s, verifyUrl = false", urlString);
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_APP,
                    ErrorNo.NO_1201, "2,%s,%s", urlString, LogUtility.getSummary(e,
                            ContextUtility.getContext().getPackageName()));
            callback.onFinished(STATUS_UNKNOWN, e);
        }
    }

    private static boolean checkWhiteList(URL url) {
        if(url == null) {
            return false;
        }

        ServerManager manager = ServerManager.getInstance();
        HashSet<String> whiteListHashSet = manager.getWhiteListDomainHashSet();
        // This is an exact match on the ASCII host, so a subdomain matches only if listed itself.
        return whiteListHashSet.contains(url.getHost());
    }

    public interface MwOcspCallback {
        void onFinished(int status, Exception e);
    }
}
