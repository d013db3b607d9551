/*
 * Intercepts every call. For a request tagged with an MwOrsDownloadSession, it starts the
 * session's measurement before the request goes out. It also wraps the response body, so that once
 * the body reports completion the byte total is stored and the session's updateOrsData runs.
 * Requests with any other tag, or none, pass through unchanged apart from the debug dump hooks.
 */
package jp.ixrivo.app.common.util.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

// Hides unused parameter warnings from dumpRequest()/dumpResponse()
@SuppressWarnings("unused")
public class OrsInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain aChain) throws IOException {
        Request originalRequest = aChain.request();
        dumpRequest(originalRequest);

        if(originalRequest.tag() instanceof MwOrsDownloadSession) {
            final MwOrsDownloadSession session = (MwOrsDownloadSession)originalRequest.tag();

            // Measurement starts before proceed, so the timed span covers connection setup and the
            // wait for headers as well as the body.
            session.startMeasure();

            Response originalResponse = aChain.proceed(originalRequest);
            dumpResponse(originalResponse);

            return originalResponse.newBuilder()
                    .body(new ProgressResponseBody(originalResponse.body(),
                                    new ProgressResponseBody.ProgressListener() {
                                        @Override
                                        public void onFinished(long aTotalBytes) {
                                            session.getOrsData().setTrBytes(aTotalBytes);
                                            // The boolean result of updateOrsData is not used
                                            // here.
                                            session.updateOrsData();
                                        }
                                    }
                            )
                    )
                    .build();

        } else {
            Response originalResponse = aChain.proceed(originalRequest);
            dumpResponse(originalResponse);

            return originalResponse;
        }
    }

    private static void dumpRequest(Request aRequest) {
        // Only for debug
    }

    private static void dumpResponse(Response aResponse) {
        // Only for debug
    }
}
