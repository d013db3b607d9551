/*
 * Wraps one OkHttp Call built from the given client and request: execute runs it on the calling
 * thread and enqueue runs it in the background with an MwHttpCallback. A Call runs only once, so
 * use one of them, once.
 */
package jp.ixrivo.app.common.util.http;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class MwHttpRequestCall {
    private final Call mCall;
    private final Request mRequest;

    protected MwHttpRequestCall(OkHttpClient client, Request request) {
        mCall = client.newCall(request);
        mRequest = request;
    }

    public Response execute() throws IOException {
        return mCall.execute();
    }

    public void enqueue(MwHttpCallback callback) {
        mCall.enqueue(callback);
    }
}
