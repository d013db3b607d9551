/*
 * Base class for JSON calls to the server: subclasses supply the URL, the request object and the
 * response class. execute checks reachability, builds a no-store POST, takes a client from
 * MwHttpClient's rotation and runs the call. In asynchronous mode, the default, this object is the
 * OkHttp Callback and relays results through the stored mCallback. In synchronous mode the call
 * runs on the caller's thread and the callback is invoked directly. Both paths go through
 * processResponse, which turns non-2xx codes, failed parses and read errors into IOException.
 */
package jp.ixrivo.app.common.util.http;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;

import jp.ixrivo.app.common.util.NetworkUnreachableException;
import jp.ixrivo.app.common.util.network.Reachability;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

/**
 * All requests for MW server must extend this class.
 * <p>
 * <ul>
 * <li>A request and a response are json data.</li>
 * <li>Shared HTTP clients are used.</li>
 * <li>Caching is disabled.</li>
 * <li>Defaults to asynchronous.</li>
 * </ul>
 */
public abstract class ServerJsonRequest<T> implements Callback {
    private static final String MEDIA_TYPE_STR = "application/json; charset=utf-8";

    /**
     * getClass() returns the runtime subclass, so logs show the concrete request name.
     */
    protected final String mThisClassName = getClass().getSimpleName();
    private boolean                         mIsAsync = true;
    /**
     * Set only on the asynchronous path and read by onFailure and onResponse; a second
     * asynchronous execute on the same object replaces it, so the earlier call's result goes to
     * the newer callback.
     */
    private ServerJsonRequestCallback<T>    mCallback;

    protected ServerJsonRequest() {
    }

    /**
     * @return Request json data.
     */
    protected abstract Object getJsonRequest();

    /**
     * @return URL of server as {@code String}.
     */
    protected abstract String getUrl();

    /**
     * @return Response class type.
     */
    protected abstract Class<T> getJsonResponseClass();

    public void setAsync(boolean aIsAsync) {
        this.mIsAsync = aIsAsync;
    }

    public void execute(ServerJsonRequestCallback<T> aCallback) {
        Timber.d("%s#execute()", mThisClassName);

        // Without a network the call is not attempted; with a null callback the failure is only
        // logged by checkNetworkAvailable.
        if(!checkNetworkAvailable()) {
            if(aCallback != null) {
                aCallback.onFailure(new NetworkUnreachableException());
            }
            return;
        }

        Request request = createRequest();
        // A null request comes from createRequestBody failing to serialize, or from a subclass
        // override returning null.
        if(request == null) {
            if(aCallback != null) {
                aCallback.onFailure(new IOException("Request is null"));
            }
            return;
        }

        OkHttpClient client = MwHttpClient.getInstance();
        if(mIsAsync) {
            mCallback = aCallback;
            // enqueue returns at once; the result arrives later on an OkHttp dispatcher thread
            // through onResponse or onFailure below.
            client.newCall(request).enqueue(this);
        } else {
            try {
                // Blocks the calling thread; network errors and processResponse failures both
                // reach the IOException handler.
                Response response = client.newCall(request).execute();
                T responseJson = processResponse(response);
                if(aCallback != null) {
                    aCallback.onSuccess(responseJson);
                }
            } catch(IOException e) {
                if(aCallback != null) {
                    aCallback.onFailure(e);
                }
            }
        }
    }

    /**
     * Check if network is available or not.
     *
     * @return return true if network is available, otherwise false.
     */
    private boolean checkNetworkAvailable() {
        boolean isNetworkingAvailable = Reachability.isNetworkingAvailable();
        if(!isNetworkingAvailable) {
            Timber.w("%s: Network is not available.", mThisClassName);
        }
        return isNetworkingAvailable;
    }

    protected Request createRequest() {
        String url = getUrl();
        Timber.d("%s: url=%s", mThisClassName, url);

        RequestBody requestBody = createRequestBody();
        if(requestBody == null) {
            // Returning null here is what makes execute report "Request is null".
            return null;
        }

        return new MwRequestBuilder()
                .setCacheControl()
                .url(url)
                .post(requestBody)
                .build();
    }

    protected RequestBody createRequestBody() {
        try {
            // A serialization IOException is logged and turned into a null body.
            String requestJsonData = LoganSquare.serialize(getJsonRequest());
            Timber.d("%s: requestJsonData=%s", mThisClassName, requestJsonData);

            return RequestBody.create(requestJsonData, MediaType.parse(MEDIA_TYPE_STR));
        } catch(IOException e) {
            Timber.e(e, "%s: Failed to create request", mThisClassName);
            return null;
        }
    }


    //-----------//
    // Callback //
    //---------//

    @Override
    public void onFailure(Call call, IOException e) {
        if(mCallback != null) {
            mCallback.onFailure(e);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            T responseJson = processResponse(response);
            if(mCallback != null) {
                mCallback.onSuccess(responseJson);
            }
        } catch(IOException e) {
            if(mCallback != null) {
                mCallback.onFailure(e);
            }
        }
    }

    protected T processResponse(Response response) throws IOException {
        if(response == null) {
            Timber.e("%s: response is null.", mThisClassName);
            throw new IOException("Response doesn't exist");
        }

        Timber.d("%s: response code=%d", mThisClassName, response.code());
        // isSuccessful covers codes 200 to 299; for any other code the body is closed before
        // throwing, so the connection is released.
        if(!response.isSuccessful()) {
            HttpUtility.responseBodyClose(response, "processResponse");
            Timber.w("%s: request failed.", mThisClassName);
            throw new IOException("Request failed: code=" + response.code());
        }

        // The body is read fully into a string before it is closed, because string() consumes the
        // body and can be read only once.
        String responseJsonData = response.body().string();
        HttpUtility.responseBodyClose(response, "processResponse");

        T responseJson = LoganSquare.parse(responseJsonData, getJsonResponseClass());

        if(responseJson == null) {
            Timber.w("%s: failed to parse response json data.", mThisClassName);
            throw new IOException("Failed to parse response json data");
        }

        // Avoid large content logging.
        int size = responseJsonData.length();
        // Example: a 3000-character response logs its first 1024 characters plus "...", while a
        // 900-character one logs the parsed object serialized again.
        Timber.d("%s: size=%d, responseJsonData=%s", mThisClassName, size, size <= 1024 ? LoganSquare.serialize(responseJson)
                : responseJsonData.substring(0, 1024) + "...");

        return responseJson;
    }
}
