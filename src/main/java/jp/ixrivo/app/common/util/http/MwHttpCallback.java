/*
 * Base OkHttp callback that keeps the Request it was made for; both callbacks do nothing, so
 * subclasses override only the ones they need.
 */
package jp.ixrivo.app.common.util.http;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public class MwHttpCallback implements Callback {
    protected Request mRequest;

    public MwHttpCallback(Request request) {
        mRequest = request;
    }

    /**
     * The request stays null until setRequest is called.
     */
    public MwHttpCallback() {
        this(null);
    }

    protected void setRequest(Request request) {
        mRequest = request;
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
    }
}
