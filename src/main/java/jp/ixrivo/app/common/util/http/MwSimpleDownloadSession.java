/*
 * A download session without ORS measurement whose updateRequest leaves the request host as it was
 * built.
 */
package jp.ixrivo.app.common.util.http;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import timber.log.Timber;

class MwSimpleDownloadSession extends MwDownloadSession {

    MwSimpleDownloadSession(OkHttpClient aClient, Request aRequest) {
        super(aClient, aRequest);
    }

    @Override
    protected void updateRequest() {
        Timber.d("%s: updateRequest(): Don't rewrite request host.", this);
    }
}
