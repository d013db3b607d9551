package jp.ixrivo.app.common.util.http;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Both callbacks are no-ops, so a subclass overrides only the outcome it handles.
 */
public class MwHttpCallback implements Callback {
    protected Request mRequest;

    public MwHttpCallback(Request request) {
        mRequest = request;
    }

    /**
     * Leaves mRequest null until setRequest is called.
     */
    public MwHttpCallback() {
        this(null);
    }

    protected void setRequest(Request request) {
        mRequest = request;
    }

    @Override
    public void onFailure(Request request, IOException e) {
    }

    @Override
    public void onResponse(Response response) throws IOException {
    }
}
