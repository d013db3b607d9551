/*
 * Posts one log file to the send URL chosen by LogUtility for its log type, without blocking the
 * caller. upload reads either the gzip archive or the plain text file into memory, builds a POST
 * with the matching content type and queues it on the shared OkHttp client, passing this object as
 * the OkHttp callback. OkHttp then calls onFailure or onResponse, which either resend online logs
 * through retry or delete files through deleteFile. They finish by calling the stored Callback.
 * The file fields, the stored callback and the retry count are shared state across these calls, so
 * upload must run before either OkHttp callback arrives.
 */
package jp.ixrivo.app.core.transfer.logtransmission;

import java.io.File;
import java.io.IOException;

import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwHttpClient;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.io.FileUtils;

import timber.log.Timber;

class LogFileUploader implements okhttp3.Callback {

    private static final String MEDIA_TYPE_TEXT = "text/tab-separated-values; charset=utf-8";
    private static final String MEDIA_TYPE_GZIP = "application/gzip";

    /**
     * deleteFile sets these fields to null once a file has been handled. After that, isArchive
     * reports false, and upload returns false if the text file is gone.
     */
    private File mLogTextFile;
    private File mArchiveFile;
    private final LogFileType mLogFileType;

    private Callback mCallback;
    private static final int MAX_RETRY = 3;  // 最大リトライ回数
    /**
     * retry increments this before comparing it with MAX_RETRY, so an online log gets at most
     * three resends after the first attempt.
     */
    private int mRetryCount;  // リトライ回数

    LogFileUploader(File logTextFile, File archiveFile, final LogFileType logFileType) {
        mCallback = null;
        mRetryCount = 0;

        mLogTextFile = logTextFile;
        mArchiveFile = archiveFile;
        mLogFileType = logFileType;
    }

    /**
     * A non-null archive means the gzip copy is sent in place of the text file.
     */
    private boolean isArchive() {
        return (mArchiveFile != null);
    }

    /**
     * ログデータ送信処理
     */
    public boolean upload(Callback callback){

        // This check runs before the callback is stored, so a false return here makes no network
        // call and reports nothing through the callback.
        if (mLogTextFile == null || !mLogTextFile.exists()) {
            // ここには通常来ないはず
            Timber.d("upload(): logTextFile is not specified.");
            return false;
        }

        // fileからbyte配列へ変換
        byte[] uploadData = readToByte();
        if( uploadData == null ){ return false; }

        mCallback = callback;

        boolean result;
        try {
            Timber.d("upload(): Upload process : START");

            OkHttpClient httpClient = MwHttpClient.getInstance();
            Request.Builder reqBuilder = new MwRequestBuilder().setCacheControl();
            String requestUrl = LogUtility.getSendUrl(mLogFileType);
            Timber.d("upload(): requestUrl = %s", requestUrl);
            reqBuilder.url(requestUrl);
            MediaType mediaType;
            String mimeType;
            // The content type follows the file that readToByte chose: gzip for the archive,
            // tab-separated UTF-8 text otherwise.
            if (isArchive()) {
                Timber.d("upload(): mediaType = GZIP");
                mediaType = MediaType.parse(MEDIA_TYPE_GZIP);
                mimeType = MEDIA_TYPE_GZIP;
            } else {
                Timber.d("upload(): mediaType = TEXT");
                mediaType = MediaType.parse(MEDIA_TYPE_TEXT);
                mimeType = MEDIA_TYPE_TEXT;
            }
            reqBuilder.addHeader("Content-Type", mimeType);
            RequestBody requestBody = RequestBody.create(uploadData, mediaType);
            reqBuilder.post(requestBody);
            Request req = reqBuilder.build();

            Timber.d("upload(): Post log-data : START");
            // enqueue returns at once. A true return only means the request was queued, and the
            // outcome arrives later on onFailure or onResponse.
            httpClient.newCall(req).enqueue(this);

            result = true;
        } catch (Exception e) {
            Timber.d(e, "upload(): Post log-data : EXCEPTION");
            result = false;
        }
        return result;
    }

    private byte[] readToByte() {
        byte[] result = null;
        File srcFile = isArchive() ? mArchiveFile : mLogTextFile;
        try {
            // ログファイルを読み込む
            result = FileUtils.readFileToByteArray(srcFile);
        } catch (IOException e) {
            // A read error leaves the result null, which upload turns into a false return.
            Timber.e(e, "readToByte(): failed to read.(%s)", srcFile.getAbsolutePath());
        }
        return result;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Timber.d(e, "onFailure(): Post log-data : FAILED.");

        // オンラインログは再送処理を行う
        if (mLogFileType == LogFileType.ONLINE_LOG) {
            if (retry()) {
                return;
            }
        }
        // 送信失敗のため圧縮ファイルのみ削除
        deleteFile(false);
        if (mCallback != null) {
            mCallback.onFinish(Callback.Result.FAILED);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        Timber.d("onResponse(): response-code=%d", response.code());
        boolean isSuccessful = response.isSuccessful();
        if (isSuccessful) {
            Timber.d("onResponse(): Post log-data : SUCCESS");
        } else {
            Timber.d("onResponse(): Post log-data : FAILED");
            // オンラインログは再送処理を行う
            if (mLogFileType == LogFileType.ONLINE_LOG) {
                if (retry()) {
                    // The body is closed before returning because the resend produces a new
                    // response of its own.
                    HttpUtility.responseBodyClose(response, "onResponse");
                    return;
                }
            }
        }
        HttpUtility.responseBodyClose(response, "onResponse");
        // The success flag decides the text file: it is deleted only for a successful response,
        // while the archive is deleted in both cases.
        deleteFile(isSuccessful);
        if (mCallback != null) {
            mCallback.onFinish(Callback.Result.SUCCESS);
        }
    }

    /**
     * The archive is removed whenever it is present. The text file is removed and its field
     * cleared only after a successful transfer, so a failed log stays on disk.
     */
    private void deleteFile(boolean isTransferSuccess) {
        // 圧縮ファイルは必ず削除する
        if (mArchiveFile != null) {
            if (mArchiveFile.exists()) {
                if (LogTransfer.removeFile(mArchiveFile)) {
                    Timber.d("deleteFile(): delete archive file : DONE");
                } else {
                    // ファイル削除に失敗
                    Timber.d("deleteFile(): failed to delete archive file.(%s)", mArchiveFile.getAbsolutePath());
                }
            }
            mArchiveFile = null;
        }

        // 送信に成功した場合だけ元ファイル(テキストファイル)を削除する
        if (!isTransferSuccess) { return; }

        if (mLogTextFile.exists()) {
            if (LogTransfer.removeFile(mLogTextFile)) {
                Timber.d("deleteFile(): delete %s file : DONE", mLogFileType.toString());
            } else {
                // ファイル削除に失敗
                Timber.d("deleteFile(): failed to delete %s file.(%s)", mLogFileType.toString(), mLogTextFile.getAbsolutePath());
            }
        }
        mLogTextFile = null;
    }

    /**
     * Worked example: three failures raise the count to 1, 2 and 3, and each one resends. The
     * fourth failure makes it 4, which exceeds MAX_RETRY, so the count resets to 0 and false is
     * returned, and the caller goes on to cleanup.
     */
    private boolean retry() {
        mRetryCount++;
        if (mRetryCount <= MAX_RETRY) {
            // 再度実行
            upload(mCallback);
            return true;
        }
        mRetryCount = 0;
        return false;
    }

    /**
     * onFinish receives the outcome once the OkHttp callbacks stop resending. It runs on whichever
     * thread OkHttp uses to deliver the response.
     */
    interface Callback {
        enum Result {
            SUCCESS,
            FAILED
        }
        void onFinish(Result result);
    }
}
