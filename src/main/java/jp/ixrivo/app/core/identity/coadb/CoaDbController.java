/*
 * Downloads CoaDB JSON files and checks whether a local copy is stale, reporting outcomes through
 * callbacks. update enqueues a GET through MwDownloadClient, optionally asking for the gzip
 * variant first and falling back to the plain URL once when that attempt does not succeed; on
 * success it may store the server's Last-Modified data under a preference key. isUpdated builds an
 * If-Modified-Since value from either a stored server time or the file's modification time and
 * hands the check to ContentUtility. convertForLastModified derives that preference key from a URL
 * by dropping its query.
 */
package jp.ixrivo.app.core.identity.coadb;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Date;

import jp.ixrivo.app.common.util.ArchiveUtility;
import jp.ixrivo.app.common.util.Constants;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwDownloadCallback;
import jp.ixrivo.app.common.util.http.MwDownloadClient;
import jp.ixrivo.app.common.util.http.MwDownloadSession;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadSharedPreferences;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * CoaDB関連Utility
 */
public class CoaDbController {

    public interface UpdateCallback {
        void onFinished(UpdateResult updateResult);
    }

    public interface IsUpdatedCallback {
        void onFinished(IsUpdatedResult isUpdatedResult);
    }

    /**
     * Outcome of isUpdated: the four values mirror the four checkUpdate results, and UPDATED is
     * also returned without any request when the file is missing in file-date mode.
     */
    public enum IsUpdatedResult {
        UPDATED,
        NO_UPDATE,
        FAILURE,
        NOT_EXIST,
    }

    /**
     * FORBIDDEN and NOT_FOUND come from HTTP 403 and 404; FAILURE comes from a null response, any
     * other unsuccessful code, or a session failure.
     */
    public enum UpdateResult {
        SUCCESS,
        FAILURE,
        PROCESSING,
        FORBIDDEN,
        NOT_FOUND,
    }

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static CoaDbController sInstance = new CoaDbController();

    private static final String EXTENSION_JSON_GZ = ".json.gz";
    private static final String EXTENSION_JSON = ".json";


    /**
     * プライベートコンストラクタ
     * シングルトンパターン
     */
    private CoaDbController() {

    }

    /**
     * インスタンスを取得する
     *
     * @return インスタンス
     */
    public static CoaDbController getInstance() {
        return sInstance;
    }

    /**
     * JSONを更新する(無ければダウンロード)
     *
     * URLを比較し更新有りの場合のみ、ファイルを上書き保存する
     *
     * @param reqUrl 取得先URL
     * @param lastModifiedKey Last-Modified保存プレファレンスキー（不要な場合はnull)
     * @param downloadPath ダウンロードパス指定
     * @param isUseServerDate timezoneを経由しないサーバー時刻を使用するかどうか
     * @param saveLastModifiedToMemory Last-Modifiedのキャッシュ保存の指定
     * @param isArchive gz圧縮版を取得するかどうか（失敗時は非圧縮版で再取得する）
     * @param callback 関数オブジェクト
     */
    public synchronized void update(final String reqUrl, final String lastModifiedKey, final String downloadPath,
                                    final boolean isUseServerDate, final boolean saveLastModifiedToMemory,
                                    final boolean isArchive, final UpdateCallback callback) {
        Timber.d("start.");

        OkHttpClient client = MwDownloadClient.getInstance();
        Request.Builder builder = new MwRequestBuilder().setCacheControl();
        // Every occurrence of .json is replaced, not only the suffix, e.g. config.json becomes
        // config.json.gz; this URL is used only when isArchive is set.
        final String archiveUrl = reqUrl.replace(EXTENSION_JSON, EXTENSION_JSON_GZ);
        String url = isArchive ? archiveUrl : reqUrl;
        Request request = builder.url(url).get().build();

        MwDownloadSession session = MwDownloadClient.newCoaDbSession(client, request);
        // The body is saved to downloadPath; onCreateFile below decides whether the callback
        // writes it itself.
        session.enqueue(new File(downloadPath), false, new MwDownloadCallback() {
            @Override
            public boolean onResponse(MwDownloadSession session, Response response) {
                Timber.d("onResponse.");
                // Each branch that returns true has already reported a result through
                // finishProcess; 416 and successful codes return false and report nothing here.
                if (null == response) {
                    finishProcess(UpdateResult.FAILURE);
                    return true;
                } else if (HttpURLConnection.HTTP_FORBIDDEN == response.code()) {
                    finishProcess(UpdateResult.FORBIDDEN);
                    return true;
                } else if (HttpURLConnection.HTTP_NOT_FOUND == response.code()) {
                    finishProcess(UpdateResult.NOT_FOUND);
                    return true;
                } else if (Constants.HTTP_RANGE_NOT_SATISFIABLE == response.code()){
                    return false;
                } else if (!response.isSuccessful()) {
                    HttpUtility.responseBodyClose(response, "onResponse");
                    finishProcess(UpdateResult.FAILURE);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onCreateFile(Response response) throws IOException {
                // Returning false leaves writing the file to the session; with isArchive the gzip
                // stream is expanded straight into downloadPath and true is returned.
                if (!isArchive) {
                    return false;
                }
                try {
                    ArchiveUtility.uncompressGz(response.body().byteStream(), downloadPath);
                    return true;
                } catch (IOException e) {
                    Timber.w(e, "unexpected exception.");
                    throw e;
                }
            }

            @Override
            public void onSuccess(MwDownloadSession session, File file) {
                Timber.d("onSuccess.");

                // ローカルにサーバー時刻を保存する
                if (isUseServerDate && (null != lastModifiedKey)) {

                    // Server time is stored only when isUseServerDate is set and a key was given;
                    // otherwise this block is skipped and the download still counts as SUCCESS.
                    Response response;
                    response = session.getResponse();
                    JsonLastModifiedInfo lastModifiedInfoAtGet = new JsonLastModifiedInfo(response);
                    JsonLastModifiedInfo lastModifiedInfoAtHead = DownloadSharedPreferences.loadLastModifiedInfoAtHead(lastModifiedKey);
                    // With no HEAD-time info stored for the key, the GET info is saved as is;
                    // otherwise the HEAD-time info is kept when its isLastModifiedOld check
                    // against this response is true, else the GET info replaces it.
                    if (null == lastModifiedInfoAtHead) {
                        DownloadSharedPreferences.saveLastModifiedInfo(lastModifiedKey, lastModifiedInfoAtGet);
                    } else {
                        Timber.d("Last-Modified at HEAD request is later than get's one. (%s > %s)", lastModifiedInfoAtHead.getIfModifiedSince(), lastModifiedInfoAtGet.getIfModifiedSince(), saveLastModifiedToMemory);
                        if (lastModifiedInfoAtHead.isLastModifiedOld(response)) {
                            DownloadSharedPreferences.saveLastModifiedInfo(lastModifiedKey, lastModifiedInfoAtHead, saveLastModifiedToMemory);
                        } else {
                            DownloadSharedPreferences.saveLastModifiedInfo(lastModifiedKey, lastModifiedInfoAtGet, saveLastModifiedToMemory);
                        }
                    }
                }
                finishProcess(UpdateResult.SUCCESS);
            }

            @Override
            public void onFailure(MwDownloadSession session, MwException e) {
                Timber.d("onFailure.");
                finishProcess(UpdateResult.FAILURE, e);
            }

            private void finishProcess(UpdateResult updateResult) {
                finishProcess(updateResult, null);
            }

            private void finishProcess(UpdateResult updateResult, MwException e) {
                Timber.d(e, "finishProcess. (result=%s)", updateResult);

                // A failed gzip attempt is not reported; update runs once more with isArchive
                // false against reqUrl, and only that attempt's result reaches the callback.
                // Example: a 404 for config.json.gz triggers a plain config.json request, and its
                // SUCCESS or NOT_FOUND is what the caller sees.
                if (isArchive && UpdateResult.SUCCESS != updateResult) {
                    CoaDbController.this.update(reqUrl, lastModifiedKey, downloadPath, isUseServerDate, saveLastModifiedToMemory, false, callback);
                    return;
                }

                // コールバックを呼び出す
                if (null != callback) {
                    // The callback may be null, in which case the result is only logged.
                    callback.onFinished(updateResult);
                }
            }
        });

        Timber.d("end.");
    }

    /**
     * 該当のJSONファイルが更新状態かどうか判定を行う
     *
     * ファイルが存在しない場合は更新判定「有り」
     *
     * @param reqUrl 取得先URL
     * @param downloadPath ダウンロードパス指定
     * @param isUseServerDate timezoneを経由しないサーバー時刻を使用するかどうか
     * @param callback 関数オブジェクト
     */
    synchronized void isUpdated(final String reqUrl, final String downloadPath, final boolean isUseServerDate, final IsUpdatedCallback callback) {
        Timber.v("start. (isUseServerDate=%b, reqUrl=%s, downloadPath=%s)", isUseServerDate, reqUrl, downloadPath);

        // Holds the If-Modified-Since value handed to checkUpdate; it stays unset when server-date
        // mode finds no stored, non-empty value.
        final JsonLastModifiedInfo lastModifiedInfo = new JsonLastModifiedInfo();
        // Stays null in file-date mode, so checkUpdate gets no preference key there.
        String lastModifiedKey = null;
        // ローカルのサーバー設定時刻を取得する
        if (isUseServerDate) {
            // The key is the URL without its query, so URLs that differ only in query share one
            // stored time.
            lastModifiedKey = convertForLastModified(reqUrl);
            Timber.v("lastModifiedKey=%s", lastModifiedKey);
            JsonLastModifiedInfo lastModifiedInfoSaved = DownloadSharedPreferences.loadLastModifiedInfo(lastModifiedKey);
            if (null != lastModifiedInfoSaved) {
                final String ifModifiedSince = lastModifiedInfoSaved.getIfModifiedSince();
                if (!StringUtility.isNullOrEmpty(ifModifiedSince)) {
                    lastModifiedInfo.setIfModifiedSince(ifModifiedSince);
                }
            }
            Timber.v("lastModifiedInfo=%s", lastModifiedInfo);
        } else {
	        final File downloadFile = new File(downloadPath);
	        // In file-date mode a missing file counts as updated and the callback runs at once,
	        // with no request.
	        if (!downloadFile.exists()) {
	            Timber.v("downloadFile not exists.");
	            callback.onFinished(IsUpdatedResult.UPDATED);
	            return;
	        }
	        Timber.v("downloadFile exists.");

	        // The file's modification time in epoch milliseconds is formatted as an RFC 1123 GMT
	        // date.
	        final Date fileDate = new Date(downloadFile.lastModified());
	        lastModifiedInfo.setIfModifiedSince(DateUtility.toRfc1123GmtString(fileDate));
        }

        // 更新チェック後にコールバックを返す
        ContentUtility.checkUpdate(reqUrl, new Product(), "", lastModifiedKey,
                result -> {
                    Timber.d("onChecked. (result=%s)", result);
                    // Each checkUpdate result maps one-to-one onto IsUpdatedResult; the callback
                    // is invoked without a null check, so callers must pass one.
                    switch (result) {
                        case UPDATED:
                            callback.onFinished(IsUpdatedResult.UPDATED);
                            break;
                        case ERROR:
                            callback.onFinished(IsUpdatedResult.FAILURE);
                            break;
                        case NOTEXIST:
                            callback.onFinished(IsUpdatedResult.NOT_EXIST);
                            break;
                        case NOUPDATE:
                            callback.onFinished(IsUpdatedResult.NO_UPDATE);
                            break;
                    }
                }, lastModifiedInfo);

        Timber.v("end");
    }

    /**
     * Returns null or empty input unchanged; otherwise the text before the first '?', e.g.
     * data/a.json?t=5 gives data/a.json, and an input starting with '?' gives an empty string.
     */
    public static String convertForLastModified(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url.split("\\?",0)[0];
    }
}
