/*
 * Downloads one HTTP resource into a destination file, with resume, retry on the same CDN, and
 * switching to the next CDN domain. execute runs the request in a loop: onPreExecute sets a Range
 * header from the length of the temporary file, the callback may take over the response, and
 * handleResponseBody streams the body into the temporary file and renames it to the destination. A
 * failed attempt goes through handleException and retryDownload, which either returns so the loop
 * tries again, possibly against a new host, or rethrows so execute reports the failure. Subclasses
 * may call updateRequestFileName to switch the target, which makes execute start an outer pass for
 * the new file. pause and cancel may be called from other threads; they set volatile flags that
 * the read loop polls and cancel the client calls tagged with this session.
 */
package jp.ixrivo.app.common.util.http;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.Constants;
import jp.ixrivo.app.common.util.FileUtility;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.MwHttpException;
import jp.ixrivo.app.common.util.OrsData;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.ServerUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.OrsInfos;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.util.storage.MwFile;
import jp.ixrivo.app.common.util.storage.MwFileOutputStream;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class MwDownloadSession {

    /**
     * Bytes read from the response stream per loop iteration and written to the temporary file.
     */
    private static final int BUF_SIZE = 16384;
    /**
     * リトライまでのインターバル
     */
    private static final int RETRY_INTERVAL = 200;
    /**
     * Header names sent in the resume request and read from the response to size the download.
     */
    private static final String HEADER_RANGE = "Range";
    private static final String RES_HEADER_CONTENT_LENGTH = "Content-Length";
    private static final String RES_HEADER_CONTENT_RANGE = "Content-Range";

    /**
     * このリストに一致するファイルの取得が404で失敗した場合、エラーログの送信を除外します。
     */
    private static final Pattern[] ERROR_LOG_WHITE_LIST = {
            ContentUtility.CONTENT_KEY_PATH_PATTERN,            // 鍵ファイル
            Pattern.compile("^MWN-.+$"),                        // メニュー用バイナリ・ファイル
            ContentUtility.CONTENT_ACCESS_PATTERN,              // コンテンツ用ACCESSファイル
    };

    /**
     * Shared pool used only by enqueue; each queued download runs execute on its own pooled
     * thread.
     */
    private static ExecutorService sDownloadExecutor = Executors.newCachedThreadPool();

    /**
     * The same client whose dispatcher pause and cancel search for calls tagged with this session.
     */
    private final OkHttpClient mClient;
    protected Request mRequest;
    protected Response mResponse;
    protected MwFile mDstFile;

    /**
     * Index into the CDN domain list; it starts from the server's current CDN status and rises by
     * one on each domain switch.
     */
    protected int mCdnLevel; // CDNレベル;
    /**
     * Attempts already retried on the current CDN; it is reset to 0 whenever the CDN changes.
     */
    protected int mRetryCnt; // リトライカウント;

    protected String mSessionId; // セッションID
    protected Product mProduct; // 製品

    private MwFile mDownloadingTmpFile; // ダウンロード中の一時ファイル

    /**
     * Stays -1 until handleResponseBody computes it from the resume offset and Content-Length.
     */
    private long mTotalFileSize = -1; // ダウンロードされるファイルの最終容量
    private long mDownloadedSize; // ダウンロード済みの容量

    /**
     * volatile because pause and cancel run on other threads while the read loop polls these
     * flags.
     */
    private volatile boolean mPaused = false;
    private volatile boolean mCancelled = false;
    /**
     * Once set, by noRetry or by a 403 or 404, retryDownload gives up on both the same-CDN and the
     * next-CDN paths.
     */
    private boolean mNoRetry = false;
    /**
     * Set by updateRequestFileName and cleared at the start of each outer pass in execute.
     */
    private boolean mRequestPathUpdated = false;
    private MwDownloadCallback mCallback;

    private int mTotalCnt; // レジューム・リトライされる度に＋１となる、リクエストの総数


    /**
     * このダウンロードセッションに対応するリクエスト、製品情報から セッションインスタンスを生成します。
     *
     * @param client  MwDownloadClient.getInstance()の値を設定してください。
     * @param request リクエスト
     * @param product 製品
     */
    public MwDownloadSession(OkHttpClient client, Request request, Product product) {
        mClient = client;
        // The session id is the encoded URL path, such as "/x/a.bin"; CDN host changes keep it,
        // while file-name changes replace it.
        mSessionId = request.url().encodedPath();
        mProduct = product;
        // Tagging the request with this session lets MwDownloadClient.cancel(mClient, this) find
        // only this session's calls.
        mRequest = request.newBuilder()
                .tag(this)
                .build();
        mResponse = null;

        // The CDN level starts at the server-wide status, so new sessions begin on the CDN that is
        // currently selected.
        mCdnLevel = getCdnStatus();
        mRetryCnt = 0;

        mTotalCnt = 1;
    }

    /**
     * このダウンロードセッションに対応するリクエストから、セッションインスタンスを生成します。
     *
     * @param client MwDownloadClient.getInstance()の値を設定してください。
     * @param req    リクエスト
     */
    public MwDownloadSession(OkHttpClient client, Request req) {
        this(client, req, new Product());
    }

    /**
     * リクエストURLのパスをセッションの識別子とします。
     */
    @SuppressWarnings("unused")
    public String getSessionId() {
        return mSessionId;
    }

    public Request getRequest() {
        return mRequest;
    }

    @SuppressWarnings("unused")
    public Response getResponse() {
        return mResponse;
    }

    void setCallback(MwDownloadCallback callback) {
        this.mCallback = callback;
    }

    /**
     * 初回 or リクエストを重ねた後の実行かを判別します。<br>
     *
     * @return true:初回
     */
    public boolean isFirstRequest() {
        // Stays true until the first retry or CDN switch increments mTotalCnt.
        return mTotalCnt <= 1;
    }

    /**
     * セッションを一時停止します。
     */
    public void pause() {
        Timber.d("%s: pause() called.", this);
        mPaused = true;
        // The flag stops the read loop at its next chunk and keeps the temporary file for a later
        // resume; cancelling the calls also breaks a blocked read or drops a queued call.
        MwDownloadClient.cancel(mClient, this);
        // 一時停止なので即時返却
    }

    /**
     * セッションをキャンセルします。<br>
     */
    public void cancel() {
        Timber.d("%s: cancel() called.", this);
        mCancelled = true;
        // Unlike pause, the flag makes handleResponseBody delete the partial temporary file when
        // it closes the output.
        MwDownloadClient.cancel(mClient, this);
        // キャンセルなので即時返却
    }

    /**
     * このセッションのリトライを無効にします。
     */
    protected void noRetry() {
        Timber.d("%s: noRetry() called.", this);
        mNoRetry = true;
    }

    @SuppressWarnings("unused")
    protected void clearNoRetry() {
        Timber.d("%s: clearNoRetry() called.", this);
        mNoRetry = false;
    }


    protected int getCdnStatus() {
        return ServerManager.getInstance().getCdnStatus();
    }

    protected String getCdnDomain(int cdnLevel) {
        return ServerManager.getInstance().getCdnDomain(cdnLevel);
    }

    /**
     * ダウンロードを開始します。<br>
     * リトライは内部で処理します。
     *
     * @param dstFile 保管先ファイル
     * @param callback 　ダウンロードの状態を通知するコールバック
     */
    public void execute(MwFile dstFile, MwDownloadCallback callback) throws IOException {
        // Resume is on by default, so an existing temporary file is continued rather than
        // discarded.
        execute(dstFile, true, callback);
    }

    /**
     * ダウンロードを開始します。<br>
     * リトライは内部で処理します。
     *
     * @param dstFile 保管先ファイル
     * @param doResume trueの場合、前回途中までDL状態がある場合、続きからダウンロード再開
     * @param callback 　ダウンロードの状態を通知するコールバック
     * @throws IOException 回復不可能な例外
     */
    public void execute(MwFile dstFile, boolean doResume, MwDownloadCallback callback) throws IOException {
        Timber.d("%s: start (%s, %s)", this, dstFile, doResume);
        setCallback(callback);

        mDstFile = dstFile;
    
        // For a common arc destination, an earlier write-error status is cleared before starting;
        // a failed mkdirs below sets it again.
        if (mDstFile != null) {
            //ContConfig.コモン展開ストレージ書き込み異常状態を更新
            Matcher matcher = ContentUtility.COMMON_ARC_PATTERN.matcher(mDstFile.getName());
            if (matcher.matches()) {
                Configuration.remove(ConfigurationKey.CONTENTS_COMON_WRITE_ERROR_STATUS);
            }
        }
        // Sent once per execute call, even when a file-name change causes more outer passes.
        DownloadEventHandler.notifyDownloadStarted(mSessionId);

        try {
            // The outer loop repeats only when a subclass changed the request file name during the
            // pass.
            do {
                mRequestPathUpdated = false;
    
                if (mDstFile == null) {
                    throw new IOException("mDstFile is null");
                }
                MwFile parentFile = mDstFile.getParentFile();
                // A failed mkdirs aborts only for common arc file names; other names go on and
                // fail later when the temporary file cannot be opened.
                if (!parentFile.exists() && !parentFile.mkdirs()
                        && ContentUtility.COMMON_ARC_PATTERN.matcher(mDstFile.getName()).matches()) {
                    //ストレージ異常を通知
                    Configuration.put(ConfigurationKey.CONTENTS_COMON_WRITE_ERROR_STATUS, parentFile.toString());
                    throw new IOException("mkdirs failure");
                }
    
                // Recomputed on every pass because updateRequestFileName may have replaced
                // mDstFile.
                mDownloadingTmpFile = FileUtility.getDownloadingTmpFile(mDstFile);
                // Sessions writing the same destination are serialized across temporary file
                // cleanup, download and rename.
                synchronized (FileUtility.getFileLock(mDstFile)) {
                    // Without resume, the partial temporary file is deleted, so onPreExecute asks
                    // for the whole file from byte 0.
                    if (!doResume && mDownloadingTmpFile.exists()) {
                        Timber.d("%s: Clean .tmp file before download: %s", this, mDownloadingTmpFile);
                        mDownloadingTmpFile.delete();
                    }
    
                    // リクエストに対しリトライを実行するループ
                    // 例外が発生し、かつリトライ不可能の場合を除き、回復不可能なエラーが発生するか、リクエストに対し正常なレスポンスを受領するまで実行される。
                    while (true) {
                        try {
                            // Every attempt rebuilds the Range header from the temporary file's
                            // current length, so a retry after a partial write continues where it
                            // stopped.
                            mRequest = onPreExecute(mRequest);
    
                            Timber.d("%s: call Call#execute() [mTotalCnt=%d]", this, mTotalCnt);
                            //noinspection ConstantConditions
                            mResponse = mClient.newCall(mRequest).execute();
    
                            // When the callback returns true it has handled the response: execute
                            // returns without notifySuccess or the finish event, and only the
                            // finally block still closes the response.
                            boolean execResponse = false;
                            if (mCallback != null) {
                                execResponse = mCallback.onResponse(this, mResponse);
                            }
                            if (execResponse) {
                                Timber.d("%s: end Response handled.", this);
                                return;
                            }
    
                            // 受領したレスポンスのボディ部を消費する。
                            handleResponseBody(mResponse);
                            //CK鍵ファイルはMWN可能性もあるため、MWNチェックより先に実施する
                            if (!mRequestPathUpdated) {
                                // Skipped when the file name changed while handling the body,
                                // since the outer loop will fetch the renamed file.
                                storeContentKey();
                            }
                            // A fully handled response leaves the retry loop.
                            break;
                        } catch (IOException cause) {
                            Timber.w(cause, "%s: Error occurred.", this);
                            // Wrapping with the response, when one exists, gives retryDownload the
                            // HTTP status for its 403 and 404 check.
                            MwHttpException error = null != mResponse
                                    ? new MwHttpException(mResponse, cause)
                                    : new MwHttpException(mRequest, cause);
                            // Returns when another attempt should run and rethrows otherwise,
                            // which leaves both loops for the outer catch.
                            handleException(error);
                            // A rename made during the failed attempt restarts the outer pass with
                            // the new target instead of retrying the old request.
                            if (mRequestPathUpdated) {
                                break;
                            }
                        }
                    } // リクエスト単位のループ end.
                } // synchronized end.
                Timber.d("%s: mRequestPathUpdated = %s", this, mRequestPathUpdated);
            } while (mRequestPathUpdated);
    
            // Success is reported only after every outer pass has finished.
            DownloadEventHandler.notifyDownloadFinished(mSessionId, null);
            notifySuccess();
        } catch (IOException e) {
            Timber.d("%s: Failed. (%s)", this, e);
            // The failure reaches the callback first and is then rethrown, so synchronous callers
            // also receive it.
            notifyFailure(e);
            throw e;
        } finally {
            // Runs on every exit, including the callback-handled return, so the last response is
            // always closed.
            closeResponse();
        }

        Timber.d("%s: end", this);
    }

    /**
     * Hook for subclasses; it runs after a successful body download whose file name did not
     * change.
     */
    protected void storeContentKey() throws MwException {
        Timber.d("%s: storeContentKey called. nothing.", this);
    }

    /**
     * ダウンロードを非同期に開始します。<br>
     * 操作完了時、完了または失敗の結果を通知する例外フラグ付きのMwDownloadCallbackを呼び出します。<br>
     * リトライは内部で処理します。
     *
     * @param dstFile 保管先ファイル
     */
    @SuppressWarnings("unused")
    public void enqueue(File dstFile, boolean doResume, final MwDownloadCallback callback) {
        // Wraps the plain File as internal-storage MwFile.
        enqueue(new MwFile(dstFile, StorageType.INTERNAL), doResume, callback);
    }

    /**
     * ダウンロードを非同期に開始します。<br>
     * 操作完了時、完了または失敗の結果を通知する例外フラグ付きのMwDownloadCallbackを呼び出します。<br>
     * リトライは内部で処理します。
     *
     * @param dstFile 保管先ファイル
     */
    public void enqueue(final MwFile dstFile, final boolean doResume, final MwDownloadCallback callback) {
        Timber.d("%s: enqueue(%s, %s) called.", this, dstFile, doResume);
        // The callback's onFailure has already received any IOException, so the worker thread only
        // logs it.
        sDownloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    execute(dstFile, doResume, callback);
                } catch (IOException e) {
                    Timber.d("enqueue(): Failed execution: %s", e);
                }
            } // run end
        });
    }

    /**
     * リクエスト実行直前に呼び出されます。
     *
     * @param req リクエスト事前に行った実行するリクエスト。
     * @return 実際に実行されるリクエスト。
     */
    protected Request onPreExecute(Request req) {
        Timber.d("%s: onPreExecute() called.", this);
        // The resume offset is the current temporary file length; for example, a 1000-byte file
        // gives "bytes=1000-".
        mDownloadedSize = mDownloadingTmpFile.length();
        // 要求範囲はbytes=p-の方式(pは開始バイト位置)で表現される。
        // このようにp（要求ファイルの開始バイト位置）だけを指定する場合、
        //  p バイト位置以降のバイト列が要求範囲になる。(HTTPの仕様は以下の通り)
        //   > * byte-range-spec: the range spec is always in bytes.
        //   >   * bytes "-" last-byte-pos
        //   >   * bytes first-byte-pos "-"
        //   >   * bytes first-byte-pos "-" last-byte-pos
        //   >     ( HTTP/1.1 14. 35.1 range Units )
        String range = String.format(Locale.US, "bytes=%d-", mDownloadedSize);

        // header() replaces any earlier Range value, so repeated attempts do not stack headers.
        return req.newBuilder()
                .header(HEADER_RANGE, range)
                .build();
    }

    /**
     * Httpレスポンス・ボディを消費し、ダウンロード対象をファイルとして保存します。
     *
     * @param response Httpレスポンス
     * @throws IOException IO例外
     */
    protected void handleResponseBody(Response response) throws IOException {
        Timber.d("%s: start: response-code=%d", this, response.code());

        // レスポンスのステータスがリクエスト成功を示唆する値では無い場合
        boolean skipDownload = false;
        if (!response.isSuccessful()) {

            // The unread body is closed before deciding, since a non-success body is never read.
            HttpUtility.responseBodyClose(response, "handleResponseBody");
            // 416 (Range Not Satisfiable) 以外はリトライせずに失敗
            if (response.code() != Constants.HTTP_RANGE_NOT_SATISFIABLE) {
                noRetry();
                throw new IOException("Unexpected status code");
            }

            // resume request したが、ダウンロード済みだったのでスキップ
            skipDownload = true;
        }

        final Headers headers = response.headers();
        final long contentLength = StringUtility.convertStringToLong(headers.get(RES_HEADER_CONTENT_LENGTH));
        // Example: with 5000 bytes already saved, a 200 reply with Content-Length 5000 and no
        // Content-Range means the server ignored Range and the saved file is already complete.
        if (mDownloadedSize > 0 && mDownloadedSize == contentLength
                && headers.get(RES_HEADER_CONTENT_RANGE) == null && response.code() == HttpURLConnection.HTTP_OK) {
            // resume request したが、サーバーに対して全ファイルダウンロードのリクエストを投げ、
            // すでにダウンロード済みのファイルサイズをContent-Lengthに指定してあった場合は
            // 正常レスポンスの受取後に処理をコントロールしてダウンロードをスキップする。
            skipDownload = true;
        }

        // A true return means the callback produced the file itself, so the write, the destination
        // delete and the rename are all skipped.
        if (mCallback != null && mCallback.onCreateFile(mResponse)) {
            // ファイルが作成されたので終了
            return;
        }

        if (!skipDownload) {
            // A reply other than 206 carries the whole file, so writing starts again from byte 0.
            if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
                // A zero offset also makes the output stream below open in overwrite mode instead
                // of appending.
                mDownloadedSize = 0;
            }
            // Example: a 206 reply at offset 1000 with Content-Length 4000 gives a total of 5000.
            mTotalFileSize = mDownloadedSize + contentLength;

            byte[] buffer = new byte[BUF_SIZE];
            InputStream is = response.body().byteStream();

            try {
                OutputStream outputStream;
                try {
                    // Appends when resuming from a nonzero offset; otherwise it starts the
                    // temporary file from empty.
                    outputStream = new MwFileOutputStream(mDownloadingTmpFile, mDownloadedSize > 0);
                } catch (IOException e) {
                    //体験版コンテンツ(Arc)のtmpファイルの出力に失敗した場合
                    Matcher matcher = ContentUtility.COMMON_ARC_TMP_PATTERN.matcher(mDownloadingTmpFile.getName());
                    // For common arc temporary files, the failing directory is recorded as a
                    // storage error before the exception is rethrown.
                    if (matcher.matches()) {
                        //ストレージ異常を通知
                        Configuration.put(ConfigurationKey.CONTENTS_COMON_WRITE_ERROR_STATUS, mDownloadingTmpFile.getParentFile().toString());
                    }
                    throw e;
                }

                try {
                    int read;
                    while ((read = is.read(buffer, 0, BUF_SIZE)) != -1) {
                        // Polled after each read; the resulting exception reaches retryDownload,
                        // which does not retry a paused or cancelled session.
                        if (mPaused || mCancelled) {
                            throw new InterruptedIOException("Download canceled: " + mRequest.url());
                        }

                        try {
                            outputStream.write(buffer, 0, read);
                        } catch (IOException e) {
                            if (ContentUtility.COMMON_ARC_TMP_PATTERN.matcher(mDownloadingTmpFile.getName()).matches()) {
                                //ストレージ異常を通知
                                Configuration.put(ConfigurationKey.CONTENTS_COMON_WRITE_ERROR_STATUS, mDownloadingTmpFile.getParentFile().toString());
                            }
                            throw e;
                        }

                        mDownloadedSize += read;
                        // The percentage is truncated to an int; for example, 2500 of 5000 bytes
                        // gives 50.
                        DownloadEventHandler.notifyProgressChanged(mSessionId, (int) ((double) mDownloadedSize / mTotalFileSize * 100.0));
                        if (mCallback != null) {
                            mCallback.onProgress(mDownloadedSize, mTotalFileSize);
                        }
                    }
                } finally {
                    //noinspection ConstantConditions
                    outputStream.close();
                    // Cancel discards the partial data, while pause keeps it so a later execute
                    // can resume.
                    if (mCancelled && !mDownloadingTmpFile.delete()) {
                        Timber.d("%s: delete tmp file failed. %s", this, mDownloadingTmpFile);
                    }
                }
            } finally {
                // The input stream is closed even when opening the output stream failed.
                is.close();
            }
        }

        // 移動先ファイルの削除
        if (mDstFile.exists() && !mDstFile.delete()) {
            // On the skip paths, the existing temporary file is what gets renamed into place.
            Timber.d("%s: delete dst file failed. %s", this, mDstFile);
        }

        // テンポラリファイルを、移動先ファイルにリネーム.
        if (!mDownloadingTmpFile.renameTo(mDstFile)) {
            // A failed rename deletes the temporary file and disables retry, so the error goes
            // straight to failure.
            if (!mDownloadingTmpFile.delete()) {
                Timber.d("%s: delete tmp file failed. %s", this, mDownloadingTmpFile);
            }
            noRetry();
            throw new IOException("renameTo failed. " + mDownloadingTmpFile);
        }

        Timber.d("%s: end", this);
    }

    /**
     * DlSessionのリトライ処理を実行します。リトライ対象は例外の種類から判断されます。
     *
     * @param error リクエスト実行時に発生した例外。
     * @return 再度リクエストを実行する場合は {@code true}。
     */
    protected boolean retryDownload(MwException error) {
        Timber.d("%s: start retryDownload", this);

        // リクエスト実行時にステータスコードが403、または404の場合は再リクエスト無し
        if (error.getCode() == HttpURLConnection.HTTP_FORBIDDEN || error.getCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            // 403 and 404 end both the same-CDN retries and the CDN switches, because both need
            // mNoRetry to be false.
            mNoRetry = true;
        }

        if (!mCancelled && !mPaused && !mNoRetry) {

            ServerManager serverManager = ServerManager.getInstance();
            // When offline, neither retry branch runs and the method goes straight to error
            // logging.
            boolean isConnected = Reachability.isNetworkingAvailable();

            if (isConnected) {
                // Same-CDN retries come first; with a limit of 3, a CDN gets one attempt plus
                // three retries before the switch below.
                if (mRetryCnt < serverManager.getRetryLimit()) {

                    // The previous response is closed before the next attempt opens a new one.
                    closeResponse();

                    // リトライカウンタを加算
                    mRetryCnt++;
                    mTotalCnt++;

                    SystemClock.sleep(RETRY_INTERVAL);

                    Timber.d("%s: end retryDownload: Retry. (retryCnt = %d/%d)",
                            this, mRetryCnt, serverManager.getRetryLimit());
                    return true;
                } else {
                    Timber.d("%s: retryDownload: All Retries failed.", this);
                }
            }

            //ネットワークに接続している場合は、CDNインデックス(CDNレベル)をCDNドメイン数以上にしない
            if (isConnected) {
                // A switch happens only while a higher level exists; with 3 domains the levels run
                // 0, 1, 2.
                if (mCdnLevel < serverManager.getCdnCount() - 1) {

                    // DPSログのため、このタイミングでCDNドメインを切り替え、OrsDataのCDNインデックスとCDNドメインを更新する

                    // mCdnLevel更新前のCDNステータスを取得(CDNステータスが変化した場合はリトライ時に
                    // mCdnLevel強制インクリメントするため)
                    int preCdnStatus;
                    int postCdnStatus;
                    // Under the shared ORS lock, the global status moves on only if it still
                    // equals this session's level modulo the cycle; for example, with cycle 3,
                    // level 1 and status 1 it becomes 2, but if another thread already set it to 2
                    // the status is left alone.
                    synchronized (ServerUtility.getOrsLock()) {
                        preCdnStatus = getCdnStatus();
                        // 前回、他スレッドでCDNドメインが既に切り替えられている場合は、リトライ時に
                        // mCdnLevelインクリメントしてCDNドメインを再取得する
                        if (preCdnStatus == mCdnLevel % serverManager.getCdnCycle()) {
                            // 次のCDNドメインに切り替え
                            postCdnStatus = (preCdnStatus + 1) % serverManager.getCdnCycle();
                            setCdnStatus(postCdnStatus);
                        } else {
                            postCdnStatus = preCdnStatus;
                        }
                    }

                    // CDNドメイン切り替え済みの場合
                    if (postCdnStatus != preCdnStatus) {
                        // The error log and the OrsData record are written only when this session
                        // itself changed the global CDN status.
                        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE,
                                ErrorNo.NO_1401, "%d", postCdnStatus);
                        // Cdn切り替えを履歴に残す
                        Timber.d("%s: retryDownload: [DPS] CDN changed %s -> %s",
                                this, getCdnDomain(preCdnStatus), getCdnDomain(postCdnStatus));
                        Date currentDate = new Date();
                        OrsData orsData = new OrsData();
                        orsData.setCdnIndex(postCdnStatus);
                        orsData.setCdnDomain(getCdnDomain(postCdnStatus));
                        orsData.setStartDate(currentDate);
                        orsData.setEndDate(currentDate);
                        orsData.setStartNwType(DownloadRequest.NetworkType.ALL);
                        orsData.setEndNwType(DownloadRequest.NetworkType.ALL);
                        orsData.setTrTime(0L);
                        orsData.setTrBytes(0L);
                        // TODO 受信速度
                        orsData.setTrSpeed(2.0);
                        OrsInfos.updateOrsData(orsData, false);
                    }

                    closeResponse();

                    // CDNカウンタを加算し、リトライカウンタをリセットする。
                    mCdnLevel++;
                    // Resetting the counter gives the new CDN the full retry budget.
                    mRetryCnt = 0;
                    mTotalCnt++;

                    //Requestを書き換え
                    updateRequest();

                    // The wait between attempts is in milliseconds, the unit SystemClock.sleep
                    // takes.
                    SystemClock.sleep(RETRY_INTERVAL);

                    Timber.d("%s: end retryDownload: Retry with another CDN. (cdnLevel = %d/%d)",
                            this, mCdnLevel, serverManager.getCdnCount() - 1);
                    return true;
                } else {
                    Timber.d("%s: retryDownload: CdnLevel reached CdnCount.", this);
                }
            } else {
                Timber.d("%s: retryDownload: Offline.", this);
            }
        }

        // キャンセル・一時停止でリトライしなかった場合、ログは出力しない
        if (mCancelled || mPaused) {
            Timber.d("%s: retryDownload: Download cancelled.", this);
        } else {
            // ダウンロード失敗のエラーログ
            boolean sendErrorLog = false;
            // A 404 on a whitelisted name (key, MWN- or ACCESS file) is still recorded below but
            // not sent; other errors are sent whenever LogGenerate allows it.
            if (LogGenerate.shouldSendErrorLogWithError(error)) {
                // ホワイトリスト対象ファイルの取得に失敗した場合の例外ログは除外（404のみ）
                String fileName = HttpUtility.getLastPathSegment(mRequest);
                boolean isExcept = false;
                if (!TextUtils.isEmpty(fileName)) {
                    for (Pattern pattern : ERROR_LOG_WHITE_LIST) {
                        if (pattern.matcher(fileName).matches()) {
                            if (HttpUtility.isResponseNotFound(mResponse)) {
                                isExcept = true;
                            }
                            // The first matching pattern decides, whether or not the response was
                            // a 404.
                            break;
                        }
                    }
                }
                sendErrorLog = !isExcept;
            }
            // The log is recorded either way; sendErrorLog only controls whether it is sent.
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0501, sendErrorLog,
                     "%s,%s,%s,%s", mRequest.url(), mResponse != null ? mResponse.code() : "", error, Build.VERSION.RELEASE);
        }

        Timber.d("%s: end retryDownload: No more retries.", this);
        return false;
    }

    /**
     * リクエストに対し発生した例外がリトライ可能か判断し、リトライ可能の場合は実際のリトライ処理を行います。
     * リトライ不可能な例外が発生した場合は、このメソッド内で再送出されます。
     *
     * @param error リクエストに対し発生した例外。
     */
    protected void handleException(MwException error) throws MwException {
        Timber.d("%s: start handleException(%s)", this, error);

        // A true result returns normally, so execute's retry loop runs again.
        if (!retryDownload(error)) {
            throw error;
        }

        Timber.d("%s: end handleException()", this);
    }

    /**
     * 通信成功時動作。
     */
    protected void notifySuccess() {

        Timber.d("%s: notifySuccess called.", this);

        if (mCallback != null) {
            mCallback.onSuccess(this, mDstFile);
        }
    }

    protected void notifyFailure(IOException cause) {

        Timber.d("%s: notifyFailure called.", this);

        MwException mwEx;
        // An MwException, such as the MwHttpException built in execute, is passed on unchanged,
        // and any other cause is wrapped.
        if (cause instanceof MwException) {
            mwEx = (MwException) cause;
        } else {
            mwEx = new MwException(cause);
        }
        // The finish event carries the error here, while execute passes null on success.
        DownloadEventHandler.notifyDownloadFinished(mSessionId, mwEx);

        if (mCallback != null) {
            mCallback.onFailure(this, mwEx);
        }
    }

    protected void setCdnStatus(int cdnStatus) {
        ServerManager.getInstance().setCdnStatus(cdnStatus);
    }

    protected void updateRequest() {
        Timber.d("%s: start updateRequest()", this);
        // The domain for the current level comes straight from ServerManager, not from the
        // overridable getCdnDomain.
        updateRequestDomain(ServerManager.getInstance().getCdnDomain(mCdnLevel));
        Timber.d("%s: end updateRequest()", this);
    }

    /**
     * リクエストのドメインを置き換えます。
     *
     * @param domain 置き換え後のドメイン
     */
    protected final void updateRequestDomain(String domain) {

        Timber.d("%s: start updateRequestDomain(%s)", this, domain);

        final HttpUrl url = mRequest.url();

        // Only the host changes; the path, query and headers stay the same, and nothing happens
        // when the host already matches.
        if (!url.host().equals(domain)) {

            Timber.d("%s: updateRequestDomain: Request domain updated -> %s", this, domain);

            final HttpUrl newUrl = url.newBuilder()
                    .host(domain)
                    .build();

            mRequest = mRequest.newBuilder()
                    .url(newUrl)
                    .build();
        }

        Timber.d("%s: end updateRequestDomain()", this);
    }

    /**
     * リクエストのファイル名を置き換えます。
     *
     * @param fileName 置き換え後のファイル名
     */
    protected final void updateRequestFileName(String fileName) {

        Timber.d("%s: start updateRequestFileName(%s)", this, fileName);

        final HttpUrl url = mRequest.url();
        // Only the last path segment is replaced; for example, "/x/a.bin" becomes "/x/b.bin".
        final HttpUrl newUrl = url.newBuilder().setPathSegment(url.pathSegments().size() - 1, fileName).build();

        Timber.d("%s: updateRequestFileName: Request file name updated -> %s", this, fileName);

        // mSessionIdとmDstFileも更新
        mRequest = mRequest.newBuilder().url(newUrl).build();
        mSessionId = mRequest.url().encodedPath();
        // The new destination stays in the same directory, the temporary file follows it, and the
        // flag makes execute run another outer pass.
        mDstFile = new MwFile(mDstFile.getParentFile(), fileName);
        mDownloadingTmpFile = FileUtility.getDownloadingTmpFile(mDstFile);
        mRequestPathUpdated = true;

        Timber.d("%s: end updateRequestFileName()", this);
    }

    /**
     * レスポンスをクローズし、不要な参照を破棄します。
     */
    private void closeResponse() {

        // A second call does nothing because the reference is cleared after closing.
        if (mResponse != null) {
            Timber.d("%s", this);
            HttpUtility.responseBodyClose(mResponse, "closeResponse");
            mResponse = null;
        }
    }

    @Override
    public String toString() {
        // For example, "[/x/a.bin][1-2]" means CDN level 1 with retry count 2.
        return "[" + mSessionId + "][" + mCdnLevel + "-" + mRetryCnt + "]";
    }

}
