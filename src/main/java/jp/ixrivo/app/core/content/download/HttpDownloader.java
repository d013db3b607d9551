/*
 * Downloads one URL into a file through an MwDownloadSession and acts as that session's callback.
 * Callers set the URL, the target file and optionally a product, then call execute, which builds a
 * GET request with cache control, runs the session and returns the flag the callbacks leave in
 * mResult. For files whose name ends in "latest", onSuccess compares the response with the
 * Last-Modified info saved for a HEAD request, and it saves the new info only when the response is
 * not older. pause and cancel forward to the current session and do nothing before execute has
 * created one.
 */
package jp.ixrivo.app.core.content.download;

import java.io.File;
import java.io.IOException;

import jp.ixrivo.app.common.util.http.MwDownloadCallback;
import jp.ixrivo.app.common.util.http.MwDownloadClient;
import jp.ixrivo.app.common.util.http.MwDownloadSession;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.common.util.storage.MwFile;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class HttpDownloader extends MwDownloadCallback {

    private final OkHttpClient mClient;

    private String mUrl;
    private MwFile mFile;
    private Product mProduct;
    private MwDownloadSession mSession;
    private boolean mResult;
    private ProgressListener mListener;

    public HttpDownloader(OkHttpClient client) {
        mClient = client;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setFile(MwFile file) {
        mFile = file;
    }

    public void setProduct(Product product) {
        mProduct = product;
    }
    
    /**
     * A null product is replaced with an empty Product, so the session never receives null.
     * mResult is reset to true on each call, so only onSuccess can turn it false.
     */
    public boolean execute(boolean cache, ProgressListener listener) throws IOException {
        if (mProduct == null) {
            mProduct = new Product();
        }

        Timber.d("start execute(%s): %s, %s, %s", cache, mUrl, mFile, mProduct);

        mListener = listener;
        mResult = true;

        Request request = new MwRequestBuilder()
                .setCacheControl()
                .url(mUrl)
                .get()
                .build();

        mSession = MwDownloadClient.newSession(mClient, request, mProduct, cache);

        mSession.execute(mFile, this);

        Timber.d("end execute(): -> %s", mResult);
        return mResult;
    }

    @Override
    public void onSuccess(MwDownloadSession session, File file) {
        Timber.d("start onSuccess(%s)", file);
        Response response = mSession.getResponse();
        // The Last-Modified check applies only to files whose name ends in "latest"; for other
        // files, success leaves mResult true.
        if (mFile.getName().endsWith("latest")) {
            Timber.d("execute(): Save lastModifiedInfo.");
            JsonLastModifiedInfo lastModifiedInfo = new JsonLastModifiedInfo(response);
            String url = mSession.getRequest().url().toString();
            JsonLastModifiedInfo lastModifiedInfoAtHead =
                    DownloadSharedPreferences.loadLastModifiedInfoAtHead(url);

            // When the info saved at HEAD time treats this response's Last-Modified as old, the
            // GET returned older content than HEAD reported. The result becomes false and nothing
            // is saved.
            if (lastModifiedInfoAtHead != null &&
                    lastModifiedInfoAtHead.isLastModifiedOld(response)) {
                Timber.d("execute(): Last-Modified at HEAD request is later than get's one(%s > %s)",
                        lastModifiedInfoAtHead.getIfModifiedSince(),
                        lastModifiedInfo.getIfModifiedSince());
                mResult = false;
            }
            if (mResult) {
                DownloadSharedPreferences.saveLastModifiedInfo(url, lastModifiedInfo);
            }
        }
        Timber.d("end onSuccess()");
    }

    @Override
    public void onProgress(long current, long total) {
        // Progress reports are dropped when execute was given a null listener.
        if (mListener != null) {
            mListener.progress(current, total);
        }
    }

    public void pause() {
        Timber.d("pause() called.");
        if (mSession != null) {
            mSession.pause();
        }
    }

    public void cancel() {
        Timber.d("cancel() called.");
        if (mSession != null) {
            mSession.cancel();
        }
    }

    public interface ProgressListener {
        void progress(long current, long total);
    }
}
