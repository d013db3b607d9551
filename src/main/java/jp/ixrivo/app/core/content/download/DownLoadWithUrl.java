/*
 * Downloads one URL to a file, adding conditional headers built from the Last-Modified data stored
 * for that URL, and reports one of four results to the caller's callback. download stores the
 * callback and URL in fields, loads the stored info, builds the request and enqueues it on the
 * shared MwDownloadClient. The anonymous MwDownloadCallback later reads those fields to sort the
 * response and to save fresh Last-Modified data after a successful write. Each call overwrites the
 * fields that this callback object reads.
 */
package jp.ixrivo.app.core.content.download;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Set;

import jp.ixrivo.app.common.util.Constants;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.MwHttpException;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwDownloadCallback;
import jp.ixrivo.app.common.util.http.MwDownloadClient;
import jp.ixrivo.app.common.util.http.MwDownloadSession;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class DownLoadWithUrl {
    /**
     * Loaded for each download; it is null when nothing was stored for the URL, which turns off
     * both the extra headers and the check in onResponse.
     */
    private JsonLastModifiedInfo mLastModifiedInfo = null;
    private DownloadWithUrlCallback mCallback = null;
    private String mReqUrl = null;

    public interface DownloadWithUrlCallback {
        enum Result {
            SUCCESS, NOT_MODIFIED, NOT_EXIST, DOWNLOAD_FAILED
        }

        void onDownloadFinished(final Result result, MwException t);
    }

    /**
     * Shared by every download of this instance; it reports through finishProcess, which uses
     * whatever mCallback is set at that moment.
     */
    private MwDownloadCallback mDownLoadImpl = new MwDownloadCallback() {
        @Override
        public void onFailure(final MwDownloadSession session, final MwException t) {
            Timber.d("onFailure(): Request: FAILED.");
            finishProcess(DownloadWithUrlCallback.Result.DOWNLOAD_FAILED, t);
        }

        @Override
        public boolean onResponse(final MwDownloadSession session, final Response response) {

            MwException e;

            // A null response is reported as a failed download with its own MwHttpException.
            if (response == null) {
                Timber.d("onResponse(): (response is null)");
                e = new MwHttpException((Response) null, "response is null");
                finishProcess(DownloadWithUrlCallback.Result.DOWNLOAD_FAILED, e);
                return true;
            }
            Timber.d("onResponse(): (response-code=%d)", response.code());
            // A 304 reply means the stored copy is current, so the body is closed and no exception
            // is passed.
            if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Timber.d("onResponse(): NOT-MODIFIED");
                HttpUtility.responseBodyClose(response, "onResponse");
                finishProcess(DownloadWithUrlCallback.Result.NOT_MODIFIED, null);
                return true;
            } else if ((response.code() == HttpURLConnection.HTTP_NOT_FOUND) || (response.code() == HttpURLConnection.HTTP_FORBIDDEN)) {
                Timber.d("onResponse(): Request: Not found");
                HttpUtility.responseBodyClose(response, "onResponse");
                e = new MwHttpException(response, "Not Exist");
                finishProcess(DownloadWithUrlCallback.Result.NOT_EXIST, e);
                return true;
            } else if (response.code() == Constants.HTTP_RANGE_NOT_SATISFIABLE) { // invalid range 存在しないRangeが指定された
                return false;
            } else if (!response.isSuccessful()) {
                Timber.d("onResponse(): Request: FAILED");
                HttpUtility.responseBodyClose(response, "onResponse");
                e = new MwHttpException(response, "Download Failed");
                finishProcess(DownloadWithUrlCallback.Result.DOWNLOAD_FAILED, e);
                return true;
            }

            // Last-Modifiedチェック
            if ((mLastModifiedInfo != null) && (!mLastModifiedInfo.isLastModifiedUpdated(response))) {
                // Even a successful reply ends as NOT_MODIFIED when the stored info reports that
                // the response is not updated.
                Timber.d("onResponse(): file was not updated because of Last-Modified.");
                HttpUtility.responseBodyClose(response, "onResponse");
                finishProcess(DownloadWithUrlCallback.Result.NOT_MODIFIED, null);
                return true;
            }

            // Returns false without reporting, so no result reaches the caller at this point.
            return false;
        }

        @Override
        public void onSuccess(final MwDownloadSession session, File targetFile) {
            Timber.d("start (%s)", targetFile);
            // 最終更新日時をSPファイルに保存しておく。
            DownloadSharedPreferences.saveLastModifiedInfo(
                    mReqUrl,
                    new JsonLastModifiedInfo(session.getResponse())
            );
            // The Last-Modified data is saved under the request URL before SUCCESS is reported, so
            // starting the same URL again from the callback already sends the new headers.
            finishProcess(DownloadWithUrlCallback.Result.SUCCESS, null);
            Timber.d("end");
        }

        private void finishProcess(DownloadWithUrlCallback.Result result, MwException t) {
            Timber.d("Download process : FINISH(result=%s)", result);
            // With a null callback, every outcome goes unreported.
            if (mCallback != null) {
                Timber.d("Call callback(result=%s)", result);
                mCallback.onDownloadFinished(result, t);
            }
        }
    };

    public void download(String reqUrl, String targetFilePathString, DownloadWithUrlCallback callback) {
        mCallback = callback;
        mReqUrl = reqUrl;
        // 前回のJsonLastModifiedInfoを取得
        try {

            Timber.d("(request-URL=%s)", reqUrl);
            // Loaded inside the try block, so a failure here is also reported as DOWNLOAD_FAILED.
            mLastModifiedInfo = DownloadSharedPreferences.loadLastModifiedInfo(reqUrl);

            OkHttpClient client = MwDownloadClient.getInstance();
            Request.Builder tmpReqBuilder = new MwRequestBuilder().setCacheControl();
            Request.Builder reqBuilder = tmpReqBuilder.url(reqUrl);
            // mLastModifiedInfoにより差分ダウンロード
            if (mLastModifiedInfo != null) {
                Set<Map.Entry<String, String>> sets = mLastModifiedInfo.entrySet();
                for (final Map.Entry<String, String> entry : sets) {
                    // Entries with null values are skipped rather than sent as headers.
                    if (entry.getValue() != null) {
                        reqBuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }

            Request req = reqBuilder.get().build();
            Timber.d("Request: START");
            // セッションにリクエストを渡して、ダウンロード開始
            File targetFile = new File(targetFilePathString);
            // Only setup errors up to this enqueue are caught below; later outcomes arrive through
            // onFailure, onResponse or onSuccess.
            MwDownloadClient.newSession(client, req).enqueue(targetFile, false, mDownLoadImpl);
        } catch (final Exception e) {
            Timber.e(e, "Request: EXCEPTION");
            // Setup errors go to the callback argument directly and synchronously, before download
            // returns.
            if (callback != null) {
                final MwException t = new MwException(e);
                callback.onDownloadFinished(DownloadWithUrlCallback.Result.DOWNLOAD_FAILED, t);
            }
        }
    }
}
