package jp.ixrivo.app.common.util.http;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Typed wrapper: enqueue accepts only MwHttpCallback, and execute just delegates to the OkHttp
 * Call.
 */
public class MwHttpRequestCall extends Call {
    private final Request mRequest;

    protected MwHttpRequestCall(OkHttpClient client, Request request) {
        super(client, request);
        mRequest = request;
    }

    @Override
    public Response execute() throws IOException {
        return super.execute();
    }

    public void enqueue(MwHttpCallback callback) {
        super.enqueue(callback);
    }
}
