/*
 * Base for JSON GET requests: it replaces the POST building of ServerJsonRequest with a no-store
 * GET to getUrl, so getJsonRequest is never serialized.
 */
package jp.ixrivo.app.common.util.http;

import okhttp3.Request;

import timber.log.Timber;

/**
 * All GET requests for MW server must extend this class.
 */
public abstract class ServerJsonGetRequest<T> extends ServerJsonRequest<T> {
    protected ServerJsonGetRequest() {
    }

    /**
     * Not used.
     */
    @Override
    protected Object getJsonRequest() {
        return null;
    }

    @Override
    protected Request createRequest() {
        String url = getUrl();
        Timber.d("%s#createRequest(): url=%s", mThisClassName, url);
        return new MwRequestBuilder()
                .setCacheControl()
                .url(url)
                .get()
                .build();
    }
}
