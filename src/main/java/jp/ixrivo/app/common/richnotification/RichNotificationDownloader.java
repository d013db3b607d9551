/*
 * Downloads one rich-notification archive at a time over HTTP and reports the outcome through a
 * Callback. The public entry methods pick the archive file from RichNotificationPath and record
 * the download kind in mType. download() then builds a GET that carries the stored last-modified
 * headers for that archive and enqueues it with MwDownloadClient, which writes the body to
 * mArchivePath. The asynchronous onResponse, onFailure and onSuccess callbacks all end in notify,
 * which clears mProcessing. notify then either forwards the result to the Callback or, when none
 * was given, saves the new last-modified info itself. Because the per-request fields live on the
 * instance, a second request is refused while one is in progress.
 */
package jp.ixrivo.app.common.richnotification;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.Constants;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.MwHttpException;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwDownloadCallback;
import jp.ixrivo.app.common.util.http.MwDownloadClient;
import jp.ixrivo.app.common.util.http.MwDownloadSession;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

class RichNotificationDownloader extends MwDownloadCallback {

    interface Callback {
        enum Type {
            ALL,        // 全情報
            PLAN,       // プラン別情報
            INFO,       // アカウント別情報
            DATA        // リッチ通知本体データ

        }
        enum Result {
            SUCCESS,    // アーカイブファイルのダウンロードに成功
            NOT_MODIFIED,   // サーバ上で最終更新日が更新されていなかったため、何もしなかった
            FAILED      // ダウンロードに失敗
        }
        /**
         * Receives each finished download. archivePath is non-null only for SUCCESS, and
         * lastModifiedInfo is non-null only when onSuccess built it. This class does not read the
         * boolean return value.
         */
        boolean onNotify(Result result,
                         Type type,
                         File archivePath,
                         String archiveName,
                         JsonLastModifiedInfo lastModifiedInfo,
                         MwException exception);
    }

    private Callback mCallback = null;
    private Callback.Type  mType = Callback.Type.ALL;
    /**
     * Set in download() and cleared in notify() or when enqueueing throws; while it is true, every
     * new download request returns false.
     */
    private boolean  mProcessing     = false;   // 処理中かどうか
    private AccountType mAccountType;   // 処理対象
    private String   mReqUrl = "";
    private String  mArchiveName = "";
    private File    mArchivePath;       // 保存ダウンロードしたアーカイブのダウンロード先
    private JsonLastModifiedInfo mLastModifiedInfo;     // 最終更新日（アーカイブ名をキーとする）

    public RichNotificationDownloader() {}

    public synchronized boolean isProcessing() {
        return mProcessing;
    }

    /**
     * リッチ通知情報のダウンロード処理
     * @param notificationNo    通知番号（nullの場合は全情報を取得する)
     * @param accountType       ユーザー種別
     * @param callback          処理完了通知先
     * @return 処理を開始したかどうか
     */
    public synchronized boolean downloadInfo(String notificationNo, AccountType accountType, Callback callback) {
        // A null or empty number selects the ALL archive and anything else selects the
        // per-notification INFO archive. The number, even when null, is passed on to
        // getInfoArchiveFile.
        if ((notificationNo == null) || notificationNo.isEmpty()) {
            mType = Callback.Type.ALL;
        } else {
            mType = Callback.Type.INFO;
        }
        mAccountType = accountType;
        return download(RichNotificationPath.getInfoArchiveFile(notificationNo, accountType), callback);
    }

    /**
     * リッチ通知情報のダウンロード処理
     * @param plan      プラン
     * @param callback  処理完了通知先
     * @return 処理を開始したかどうか
     */
    public synchronized boolean downloadInfo(Plan plan, AccountType accountType, Callback callback) {
        // Without a plan, this falls back to the all-information download with an empty number and
        // a null account type.
        if ((plan == null) || (plan == Plan.NO_PLAN)) {
            return downloadInfo("", null, callback);
        } else {
            mType = Callback.Type.PLAN;
            mAccountType = accountType;
            return download(RichNotificationPath.getInfoPlanArchiveFile(plan, accountType), callback);
        }
    }

    /**
     * リッチ通知情報のダウンロード処理
     * @param notificationNo    通知番号
     * @param callback          処理完了通知先
     * @return 処理を開始したかどうか
     */
    public synchronized boolean downloadData(String notificationNo, Callback callback) {
        // Rejects a null or empty number before any state is touched.
        if ((notificationNo != null) && (!notificationNo.isEmpty())) {
            mType = Callback.Type.DATA;
            return download(RichNotificationPath.getDataArchiveFile(notificationNo), callback);
        } else {
            Timber.d("downloadData(): Invalid param.(notificationNo is null or empty)");
            return false;
        }
    }

    /**
     * Not synchronized itself, but each caller is a synchronized entry method, so the mProcessing
     * check and set happen under the instance lock.
     */
    private boolean download(File archivePath, Callback callback) {     // archivePath=アーカイブ保存先
        if (mProcessing) {
            Timber.d("download():[%s] Already processing.", archivePath);
            return false;
        }
        mCallback = callback;
        mArchivePath = archivePath;
        mArchiveName = archivePath.getName();
        mProcessing = true;

        try {
            mReqUrl = RichNotificationPath.getArchiveUrl(mArchiveName);
            Timber.d("download():[%s] Request-URL=%s", mArchiveName, mReqUrl);   // Download the zipped archive .
            mLastModifiedInfo = RichNotificationSharedPreferences.loadLastModifiedInfo(mArchiveName);   // Last-Modified値を取得する
            Timber.d("download():[%s] Load lastModifiedInfo=%s", mArchiveName, mLastModifiedInfo);
            final OkHttpClient httpClient = MwDownloadClient.getInstance();
            final Request.Builder builder = new MwRequestBuilder()
                    .setCacheControl();
            builder.url(mReqUrl);
            // Each entry stored under this archive name that has a non-null value becomes a
            // request header; null values are skipped.
            if (mLastModifiedInfo != null) {
                for (Map.Entry<String, String> entry : mLastModifiedInfo.entrySet()) {
                    Timber.d("download():[%s] request-header [%s]=%s", mArchiveName, entry.getKey(), entry.getValue());
                    if (entry.getValue() != null) {
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }
            final Request request = builder.get().build();

            Timber.d("download():[%s] Start request.", mArchiveName);
            // The request runs asynchronously. true only means it was enqueued, and the outcome
            // arrives later through onResponse, onFailure or onSuccess.
            MwDownloadClient.newSession(httpClient, request)
                    .enqueue(mArchivePath, false, this);
            return true;

        } catch (Exception exception) {
            Timber.d(exception, "download():[%s] EXCEPTION", mArchiveName);
        }
        // Reached only when building or enqueueing the request threw, so the busy flag is reset
        // and later downloads can start.
        mProcessing = false;
        return false;
    }

    @Override
    public void onFailure(MwDownloadSession call, MwException exception) {
        Timber.d("onFailure():[%s] Failed to download.", mArchiveName);
        notify(Callback.Result.FAILED, exception);
    }

    @Override
    public boolean onResponse(MwDownloadSession session, Response response) {
        // Returning true ends the download here after notify has been called; returning false lets
        // the download client go on and store the body. 304 responses and unsuccessful codes close
        // the body before notifying. A successful response that isLastModifiedUpdated reports as
        // not updated is also reported as NOT_MODIFIED.
        Timber.d("start onResponse():[%s]", mArchiveName);
        if (response == null) {
            Timber.d("onResponse():[%s] Failed to download.(response is null)", mArchiveName);
            notify(Callback.Result.FAILED, new MwHttpException(mReqUrl, "response is null"));
            return true;

        } else {
            Timber.d("onResponse():[%s] response-code=%d", mArchiveName, response.code());

            if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                Timber.d("onResponse():[%s] Not modified.", mArchiveName);
                HttpUtility.responseBodyClose(response, "onResponse");
                notify(Callback.Result.NOT_MODIFIED, null);
                return true;

            } else if (response.code() == Constants.HTTP_RANGE_NOT_SATISFIABLE) {
                return false;   // 未チェック
            } else if (!response.isSuccessful()) {
                Timber.d("onResponse():[%s] Failed to download.(response code:%d)", mArchiveName, response.code());
                HttpUtility.responseBodyClose(response, "onResponse");
                notify(Callback.Result.FAILED, new MwHttpException(response, ""));
                return true;

            } else if ((mLastModifiedInfo != null) && (!mLastModifiedInfo.isLastModifiedUpdated(response))) {
                Timber.d("onResponse():[%s] Content was not updated because of Last-Modified.", mArchiveName);
                HttpUtility.responseBodyClose(response, "onResponse");
                notify(Callback.Result.NOT_MODIFIED, null);
                return true;
            }
            Timber.d("end onResponse():[%s]", mArchiveName);
        }
        return false;   // 処理を継続する。
    }

    /**
     * アーカイブファイルのダウンロードに成功したタイミング（Zip展開はしていない)
     * @param session OkHttp接続セッション
     * @param file 保存したアーカイブファイル
     */
    @Override
    public void onSuccess(MwDownloadSession session, File file) {
        // The last-modified info is built from the session's response here, the only place where a
        // non-null value reaches notify.
        Timber.d("start onSuccess():[%s] Succeeded to store the archive-file. (%s)", mArchiveName, file);
        notify(Callback.Result.SUCCESS,
                new JsonLastModifiedInfo(session.getResponse()), null);
        Timber.d("end onSuccess():[%s]", mArchiveName);
    }

    private void notify(Callback.Result result,
                        MwException exception) {
        notify(result, null, exception);
    }

    /**
     * ダウンロードの処理結果を通知する
     * @param result 処理結果
     * @param lastModifiedInfo Last-Modifiedヘッダ
     * @param exception 例外情報
     */
    private void notify(Callback.Result result,
                        JsonLastModifiedInfo lastModifiedInfo,
                        MwException exception) {
        Timber.d("notify(%s)", result);
         // Cleared before the Callback runs, so a new download may be started from inside
         // onNotify.
         mProcessing = false;
        if (mCallback == null) {    // 通知先が設定されていない場合
            // With no Callback, the new info is persisted under the archive name for download() to
            // send next time. With a Callback, it is only handed over and not saved here.
            if ((result == Callback.Result.SUCCESS)
                    && (lastModifiedInfo != null)) {
                RichNotificationSharedPreferences.saveLastModifiedInfo(mArchiveName, lastModifiedInfo);   // Last-Modified値を保存する
                Timber.d("notify():[%s] Save lastModifiedInfo=%s", mArchiveName, lastModifiedInfo);
            }
        } else {
            // Failure and not-modified results pass a null archive path, so a file path is
            // supplied only for SUCCESS.
            if (result != Callback.Result.SUCCESS) {
                mCallback.onNotify(result, mType, null, mArchiveName, lastModifiedInfo, exception);
            } else {
                mCallback.onNotify(result, mType, mArchivePath, mArchiveName, lastModifiedInfo, exception);
            }
         }
    }

}
