package jp.ixrivo.app.common.util.http;

import okhttp3.CacheControl;
import okhttp3.Request;

/**
 * Creates {@code Request.Builder} instances with MW defaults.
 */
public class MwRequestBuilder {

    /**
     * Create a builder whose requests are not stored in the cache.
     *
     * @return a {@link Request.Builder} which is a builder for a {@link Request}
     */
    public Request.Builder setCacheControl() {
        Request.Builder builder = new Request.Builder();
        // noStore keeps responses out of any HTTP cache. The builder is returned unbuilt so
        // callers add URL and method.
        builder.cacheControl(new CacheControl.Builder().noStore().build());

        return builder;
    }
}
