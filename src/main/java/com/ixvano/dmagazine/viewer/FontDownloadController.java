/*
 * Downloads the font archive from a CDN into files/fonts/ as a conditional request that carries
 * stored Last-Modified headers. On a fresh response it unpacks the tgz, deletes the archive, saves
 * the new Last-Modified info to Configuration and reports a Result. download() only enqueues the
 * request; the session then calls onResponse, followed by onSuccess or onFailure. Every path that
 * reports a result goes through finishProcess, which calls the callback and clears mProcessing.
 * mProcessing allows one download at a time per instance.
 */
package com.ixvano.dmagazine.viewer;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ArchiveUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwDownloadCallback;
import jp.ixrivo.app.common.util.http.MwDownloadClient;
import jp.ixrivo.app.common.util.http.MwDownloadSession;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

class FontDownloadController extends MwDownloadCallback {

    private static final String ARCHIVE_PATH_FORMAT = "%s/fonts/%s";

    private String mReqUrl = "";
    private FontDownloadCallback mCallback = null;
    private String mArchiveName;
    private boolean mProcessing = false;
    private JsonLastModifiedInfo mLastModifiedInfo = new JsonLastModifiedInfo();

    private File mArchiveFile;

    /** * フォントダウンロードを行っているかです。 * * @return ダウンロード中の時はtrue、それ以外の時はfalse */
    public synchronized boolean isProcessing() {
        return mProcessing;
    }

    /** * フォントをダウンロード済みかです。 * * @return ダウンロード済みの時はtrue、それ以外の時はfalse */
    public boolean isDownloaded() {
        // Counts as downloaded when stored Last-Modified info parses to a non-null value. The
        // extracted font files themselves are not checked.
        boolean result = (getLastModifiedInfo() != null);
        Timber.d("-> %s", result);
        return result;
    }

    /** * フォントのダウンロードを行います。 * 処理が正常に開始されればtrueを返します。（二重にダウンロードを行う事はできません。） * * @param callback ダウンロード完了時に呼ばれるコールバック * @return 処理が開始された時はtrue、それ以外の時はfalse */
    public synchronized boolean download(FontDownloadCallback callback) {
        Timber.d("start");

        // A second call while a download runs returns false and keeps the first caller's callback.
        if (mProcessing) {
            Timber.d("Processing.");
            return false;
        }
        mProcessing = true;
        mCallback = callback;

        // 準備・設定
        Context context = ContextUtility.getContext();
        mArchiveName = ServerManager.getInstance().getFontFileName();
        // The path is "<filesDir>/fonts/<font file name>", and the session writes the downloaded
        // body to it.
        mArchiveFile = new File(String.format(ARCHIVE_PATH_FORMAT, context.getFilesDir(), mArchiveName));

        try {
            mReqUrl = ServerManager.getInstance().getCdnUrlForFontFile();
            Timber.d("request-URL=%s", mReqUrl);

            // 最終更新日時をファイルから取得
            mLastModifiedInfo = getLastModifiedInfo();
            Timber.d("Load lastModifiedInfo=%s", mLastModifiedInfo);

            // リクエスト、リクエストタスクの生成
            OkHttpClient client = MwDownloadClient.getInstance();
            Request.Builder builder = (new MwRequestBuilder()).setCacheControl().url(mReqUrl).get();

            // Last-Modified情報の設定
            if (mLastModifiedInfo != null) {
                for (Map.Entry<String, String> entry : mLastModifiedInfo.entrySet()) {
                    Timber.d("request-header [%s]=%s", entry.getKey(), entry.getValue());
                    // Entries with a null value are skipped, so only stored values are sent.
                    if (entry.getValue() != null) {
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }
            Request request = builder.build();
            Timber.d("start Request: %s", request);
            MwDownloadSession session = MwDownloadClient.newSession(client, request);
            // Returns immediately; the outcome arrives later through this object's onResponse,
            // onSuccess and onFailure.
            session.enqueue(mArchiveFile, false, this);
            // コールバックで後処理
            return true;
        } catch (Exception ex) {
            // An exception while building or enqueuing the request clears the flag and returns
            // false without calling the callback.
            Timber.w(ex, "Request font : EXCEPTION");
        }

        // 失敗時の後処理
        mProcessing = false;
        return false;
    }

    /**
     * The flag is cleared under the same lock that download() checks, and only after the callback
     * runs. A download() called from inside the callback therefore still returns false.
     */
    private synchronized void finishProcess(FontDownloadCallback.Result result) {
        Timber.d("Download process : FINISH(result=%s)", result);
        if (mCallback != null) {
            Timber.d("Call callback(result=%s)", result);
            mCallback.onDownloadFinished(result);
        }
        mProcessing = false;
    }

    @Override
    public void onFailure(MwDownloadSession session, MwException exception) {
        Timber.d("Request font : FAILED (%s)", exception);
        // The error is always reported to the callback, but it is written to the error log only
        // when LogGenerate decides to.
        if (LogGenerate.shouldSendErrorLogWithError(exception)) {
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0426, "1,%s", exception);
        }
        finishProcess(FontDownloadCallback.Result.DOWNLOAD_FAILED);
    }

    @Override
    public boolean onResponse(MwDownloadSession session, Response response) {
        // Returns true on each path that has already closed the body and reported a result. It
        // returns false on the 416 and accepted-2xx paths, which leave the session to carry on.
        if (response == null) {
            Timber.d("response is null");
            finishProcess(FontDownloadCallback.Result.DOWNLOAD_FAILED);
            return true;
        }

        Timber.d("response-code=%d", response.code());
        // 304 means the server copy matches the sent Last-Modified headers, so nothing is written
        // or extracted.
        if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            Timber.d("Request plan info : NOT-MODIFIED");
            HttpUtility.responseBodyClose(response, "onResponse");
            finishProcess(FontDownloadCallback.Result.NOT_MODIFIED);
            return true;
        } else if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
            Timber.d("Not found");
            HttpUtility.responseBodyClose(response, "onResponse");
            finishProcess(FontDownloadCallback.Result.DOWNLOAD_FAILED);
            return true;
        } else if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
            Timber.d("Not found");
            HttpUtility.responseBodyClose(response, "onResponse");
            finishProcess(FontDownloadCallback.Result.DOWNLOAD_FAILED);
            return true;
        } else if (response.code() == 416) {
            // 416の場合はここでダウンロードを続けさせる
            return false;
        } else if (!response.isSuccessful()) {
                Timber.d("Failed.");
            HttpUtility.responseBodyClose(response, "onResponse");
            finishProcess(FontDownloadCallback.Result.DOWNLOAD_FAILED);
            return true;
        } else {
            // Last-Modified情報の確認
            if (mLastModifiedInfo != null && !mLastModifiedInfo.isLastModifiedUpdated(response)) {
                Timber.d("Font was not updated because of Last-Modified.");
                HttpUtility.responseBodyClose(response, "onResponse");
                finishProcess(FontDownloadCallback.Result.NOT_MODIFIED);
                return true;
            }
            // 成功
            return false;
        }
    }

    @Override
    public void onSuccess(MwDownloadSession session, File file) {
        Timber.d("start (%s)", file);

        // フォントのアーカイブファイルを展開
        List<File> files = null;
        try {
            files = uncompress(file);
        } catch (IOException ex) {
            Timber.e(ex, "Uncompress archive-file : EXCEPTION");
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0426, "2-1,%s", ex);
        }
        if (files == null) {
            Timber.d("Uncompress archive-file : FAILED");
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.RSSDK_VIEWER, ErrorNo.NO_0426, "2-2");
            finishProcess(FontDownloadCallback.Result.UNCOMPRESS_FAILED);
            return;
        }
        Timber.d("Uncompress archive-file : DONE(file count=%d)", files.size());

        // Last-Modified情報の保存
        saveLastModifiedInfo(new JsonLastModifiedInfo(session.getResponse()));
        Timber.d("Save lastModifiedInfo : DONE");

        finishProcess(FontDownloadCallback.Result.SUCCESS);
        Timber.d("end");
    }

    /** * フォントのアーカイブファイルを展開します。 * * @param file ダウンロードしたフォントのアーカイブファイル * @return 展開したフォントのリスト */
    private List<File> uncompress(File file) throws IOException {
        Timber.d("start (%s)", file.getName());
        List<File> files;
        // The finally block deletes the archive whether extraction returns or throws; a failed
        // delete is only logged.
        try {
            files = ArchiveUtility.uncompressTgz(file);
        } finally {
            if (!file.delete()) {
                Timber.d("Failed to delete archive-file.(%s)", file.getAbsolutePath());
            }
        }
        Timber.d("end");
        return files;
    }

    // 最終更新日時のJSON文字列をコンフィグから読み込み
    private static JsonLastModifiedInfo getLastModifiedInfo() {
        // Configuration returns an untyped value, so the stored JSON string is cast before
        // parsing.
        String jsonStr = (String) Configuration.get(ConfigurationKey.FONT_LAST_MODIFIED_INFO);
        return JsonLastModifiedInfo.parseJson(jsonStr);
    }

    // 最終更新日時をコンフィグに保存
    private static void saveLastModifiedInfo(JsonLastModifiedInfo jsonLMInfo) {
        String jsonStr = jsonLMInfo.serializeJson();
        Configuration.put(ConfigurationKey.FONT_LAST_MODIFIED_INFO, jsonStr);
    }

}
