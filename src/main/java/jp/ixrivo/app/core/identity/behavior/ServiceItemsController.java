/*
 * Downloads the service-item definition archive from the CDN, unpacks it, merges each downloaded
 * entry with the bundled default definition and stores the merged list as JSON in
 * SharedPreferences. download() marks the instance busy, builds a conditional GET from the stored
 * last-modified info and enqueues it with this object as the MwDownloadCallback. onResponse()
 * settles 304, 404/403, other failed codes and an unchanged Last-Modified early; an accepted body
 * reaches onSuccess(). onSuccess() runs uncompress() and then saveServiceItems(), and saves the
 * new last-modified info only after the JSON is stored. Results reported to the caller go through
 * finishProcess(), which calls the callback and then clears the busy flag so the next download()
 * can start.
 */
package jp.ixrivo.app.core.identity.behavior;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ArchiveUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.Constants;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwDownloadCallback;
import jp.ixrivo.app.common.util.http.MwDownloadClient;
import jp.ixrivo.app.common.util.http.MwDownloadSession;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

import timber.log.Timber;

/**
 * 項目サービス定義データダウンロード実装クラス
 * CDNからデータをダウンロードする
 */
public class ServiceItemsController extends MwDownloadCallback {
    // JSONファイル名
    private static final String SERVICE_ITEMS = "serviceItems_android_v2.json";

    // 内蔵サービス項目定義
    public static final String SERVICE_ITEMS_DEF_JSON = "serviceItemsDEF.json";

    private static final String DM221 = "DM221";

    // ダウンロードファイル
    File mArchiveFile;
    // ダウンロード先ディレクトリ
    private String mDirPath = "";
    // リクエストURL
    private String mReqUrl = "";

    // ダウンロード完了後に呼ぶコールバック
    private ServiceItemsDownloadCallback mCallback = null;

    // 処理中フラグ
    private boolean mProcessing = false;

    // 最終更新情報（排他制御のため、このファイルのメソッド経由で読み書きすること）
    private JsonLastModifiedInfo mLastModifiedInfo = new JsonLastModifiedInfo();

    protected ServiceItemsController() { }

    /**
     * ダウンロード処理中か判定する.
     *
     * @return true(処理中の場合)
     */
    public synchronized boolean isProcessing(){
        // Shares the instance monitor with download(), so the busy check and the set inside
        // download() cannot interleave with another thread's call.
        return mProcessing;
    }

    /**
     * ダウンロード処理中フラグを変更する.
     *
     * @param processing 処理中フラグ
     */
    public synchronized void setProcessing(boolean processing) {
        // Set to false only by finishProcess() and by the exception path of download(); setting it
        // to false by hand while a request is queued lets a second download() start.
        mProcessing = processing;
    }

    /**
     * 定義ファイルの最終更新情報を取得する.
     * @return 最終更新情報
     */
    private synchronized JsonLastModifiedInfo getLastModifiedInfo() {
        // May hold null, because download() stores whatever loadLastModifiedInfo() returns;
        // download() and onResponse() both check for null before use.
        return mLastModifiedInfo;
    }

    /**
     * 定義ファイルの最終更新情報を設定する.
     * @param lastModifiedInfo : 最終更新情報
     */
    private synchronized void setLastModifiedInfo(JsonLastModifiedInfo lastModifiedInfo) {
        this.mLastModifiedInfo = lastModifiedInfo;
    }

    /**
     * Holds the URL of the current request; onSuccess() passes it to saveLastModifiedInfo(), which
     * uses it only for logging.
     */
    private synchronized String getReqUrl() {
        return mReqUrl;
    }

    private synchronized void setReqUrl(String reqUrl) {
        this.mReqUrl = reqUrl;
    }

    /**
     * 項目サービス定義ファイルのダウンロードを開始する.
     * ダウンロード完了後にコールバックを呼ぶ。
     *
     * @param callback コールバック
     * @return リクエスト結果
     */
    public synchronized boolean download(ServiceItemsDownloadCallback callback) {
        // ダウンロード処理が実行中の場合は処理を行わない
        if (isProcessing()) {
            // A call made while a download is queued returns false and leaves mCallback alone, so
            // the earlier caller's callback is the one that gets notified.
            return false;
        }

        // 処理中フラグを立てる
        Timber.d( "Update process : START");
        // Stays true until finishProcess() or the catch block below clears it.
        setProcessing(true);
        // The archive is written into the app's internal files directory.
        mDirPath = ContextUtility.getContext().getFilesDir().getAbsolutePath();
        mCallback = callback;

        try {
            // リクエスト準備
            Request.Builder reqBuilder;
            setReqUrl(ServerManager.getInstance().getCdnUrlForServiceItems());
            Timber.d("request-URL=%s", getReqUrl());

            // 最終更新日を取得
            setLastModifiedInfo(ServiceItemsSharedPreferences.loadLastModifiedInfo(getReqUrl()));

            // クライアントを取得
            final OkHttpClient client = MwDownloadClient.getInstance();

            // リクエストを準備
            reqBuilder = new MwRequestBuilder()
                    .setCacheControl();
            reqBuilder.url(getReqUrl());
            // Each stored entry with a non-null value is sent as a request header under its own
            // key, so an unchanged file can come back as 304, which onResponse() handles.
            if (getLastModifiedInfo() != null)
            {
                // 毎回のダウンロードを予防して
                for (Map.Entry<String, String> entry : getLastModifiedInfo().entrySet())
                {
                    if (entry.getValue() != null)
                    {
                        reqBuilder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }
            Request request = reqBuilder.get().build();

            // リクエストを送信
            Timber.d( "Request service items : START");
            HttpUrl _httpUrl = request.url();
            // The local file takes the last path segment of the URL as its name; for a URL whose
            // path is /a/b.tgz the archive goes to <filesDir>/b.tgz.
            String urlPathLast = _httpUrl.pathSegments().get(_httpUrl.pathSegments().size() - 1);
            mArchiveFile = new File(mDirPath, urlPathLast);
            // enqueue() returns at once; the outcome arrives later through onResponse(),
            // onSuccess() or onFailure() on this object.
            MwDownloadClient.newSession(client, request)
                    .enqueue(mArchiveFile, false, this);

            // true only means the request was queued, not that anything was downloaded.
            return true;
        } catch (Exception e) {
            // 例外が発生した場合は処理中フラグを落とす
            Timber.e(e, "Request service items : EXCEPTION");
            // On this path the callback is never called; the caller learns of the failure only
            // from the false return.
            setProcessing(false);
            return false;
        }
    }

    /**
     * ダウンロード処理完了後の処理
     * 処理結果を元にコールバックを呼ぶ
     * @param result : ダウンロード結果
     */
    private void finishProcess(ServiceItemsDownloadCallback.Result result) {
        Timber.d("finishProcess(): Download process : FINISH(result=%s)", result);
        // With no callback registered the result is only logged.
        if (mCallback != null) {
            Timber.d("finishProcess(): Call callback(result=%s)", result);
            mCallback.onDownloadFinished(result);
        }

        // The flag is cleared after the callback returns, so a download() started from inside
        // onDownloadFinished() still sees the busy flag and gets false.
        setProcessing(false);
    }

    /************  Implements of MwDownloadCallback method.  ************/
    /**
     * 定義ファイルのダウンロードに失敗した場合の処理
     *
     * @param session ダウンロードセッション
     * @param e       例外
     */
    @Override
    public void onFailure(MwDownloadSession session, MwException e) {
        Timber.d("onFailure(): Request service items : FAILED.");
        // Any transport failure maps to DOWNLOAD_FAILED; the exception itself is not passed on to
        // the callback.
        finishProcess(ServiceItemsDownloadCallback.Result.DOWNLOAD_FAILED);
    }

    /**
     * 定義ファイルのダウンロードのレスポンスに対する解析処理
     *
     * @param session  ダウンロードセッション
     * @param response Okhttp3レスポンス
     * @return true(処理結果が確定している場合), false(処理結果が未確定の場合)
     */
    @Override
    public boolean onResponse(MwDownloadSession session, Response response) {
        // Returning true marks the result as settled; every branch here that returns true has
        // already called finishProcess().
        if (response == null) {
            Timber.d("onResponse(): (response is null)");
            finishProcess(ServiceItemsDownloadCallback.Result.DOWNLOAD_FAILED);

            return true;
        } else {
            Timber.d("onResponse(): (response-code=%d)", response.code());
        }

        if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            // Not modified
            Timber.d("onResponse(): Request service items : NOT-MODIFIED");
            // The body is closed before reporting, since a 304 carries nothing to keep.
            HttpUtility.responseBodyClose(response, "onResponse");
            finishProcess(ServiceItemsDownloadCallback.Result.NOT_MODIFIED);

            return true;
        } else if (response.code() == HttpURLConnection.HTTP_NOT_FOUND || response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
            // Not found
            Timber.d("onResponse(): Request service items : Not found");
            // 404 and 403 are handled alike, as the definition file being withdrawn from the CDN.
            HttpUtility.responseBodyClose(response, "onResponse");

            // 定義ファイルが存在しない場合、SharedPreference動的更新データを初期状態に戻す
            if (!CollectionUtility.isEmpty(ServiceItemsSharedPreferences.loadServiceItemsJsonData())) {
                ServiceItemsSharedPreferences.saveJsonData(ConfigurationKey.SERVICE_ITEMS, "");
                // Dropping the last-modified info makes the next request go out without
                // conditional headers, so a re-published file is fetched in full.
                ServiceItemsSharedPreferences.removeLastModifiedInfo();
                // SUCCESS tells the caller the stored data changed; when nothing was stored,
                // nothing changed and NOT_MODIFIED is reported instead.
                finishProcess(ServiceItemsDownloadCallback.Result.SUCCESS);
            } else {
                finishProcess(ServiceItemsDownloadCallback.Result.NOT_MODIFIED);
            }

            return true;
        } else if (response.code() == Constants.HTTP_RANGE_NOT_SATISFIABLE) {
            // Request Range Not Satisfiable
            return false;
        } else if (!response.isSuccessful()) {
            // レスポンスが失敗の場合
            Timber.d("onResponse(): Request service items : FAILED");
            // Any other non-2xx code, for example 500, ends as DOWNLOAD_FAILED.
            HttpUtility.responseBodyClose(response, "onResponse");
            finishProcess(ServiceItemsDownloadCallback.Result.DOWNLOAD_FAILED);

            return true;
        }

        // 保存済みの最終更新情報がある場合
        if (getLastModifiedInfo() != null) {
            // 最終更新日と比較して更新されていない場合
            if (!getLastModifiedInfo().isLastModifiedUpdated(response)) {
                // 更新終了としてコールバックを呼ぶ
                Timber.d("onResponse(): service items was not updated because of Last-Modified.");
                // isLastModifiedUpdated() compares this response with the stored info; a 200 whose
                // Last-Modified matches the stored value is closed unread and reported as
                // NOT_MODIFIED.
                HttpUtility.responseBodyClose(response, "onResponse");
                finishProcess(ServiceItemsDownloadCallback.Result.NOT_MODIFIED);

                return true;
            }
        }

        // Reached for a successful response with a newer Last-Modified or with no stored info;
        // false, like the 416 branch above, leaves the result unsettled and calls no
        // finishProcess().
        return false;
    }

    /**
     * 定義ファイルのダウンロードに成功した場合の処理
     *
     * @param session     ダウンロードセッション
     * @param archiveFile 圧縮ファイル
     */
    @Override
    public void onSuccess(MwDownloadSession session, File archiveFile) {
        Timber.d("start onSuccess(%s)", archiveFile);
        // アーカイブを解凍
        List<File> jsonFileList = null;
        try {
            // uncompress() deletes the archive whether or not unpacking works.
            jsonFileList = uncompress(archiveFile);
        } catch (IOException e) {
            // The IOException is logged as a low-priority error and leaves jsonFileList null,
            // which sends it into the UNCOMPRESS_FAILED branch below.
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0502,
                    "%s,%s", archiveFile, e);
            Timber.e(e, "onSuccess(): Uncompress archive-file : EXCEPTION");
        }
        if (jsonFileList == null)
        {
            Timber.d("onSuccess(): Uncompress archive-file : FAILED");
            finishProcess(ServiceItemsDownloadCallback.Result.UNCOMPRESS_FAILED);

            return;
        } else {
            Timber.d("onSuccess(): Uncompress archive-file : DONE(file count=%d)", jsonFileList.size());
        }

        // JSONファイルに問題が無いかチェック
        if (!saveServiceItems(jsonFileList))
        {
            Timber.d("onSuccess(): Check and save json-files : FAILED");
            // The unpacked regular files are removed on this path too, so a rejected archive
            // leaves none of them in the files directory.
            deleteJsonFiles(jsonFileList);
            finishProcess(ServiceItemsDownloadCallback.Result.JSON_ERROR);

            return;
        } else {
            Timber.d("onSuccess(): Check and save json-files : DONE");
        }

        // SharedPreferencesへファイルの最終更新情報を保存
        ServiceItemsSharedPreferences.saveLastModifiedInfo(getReqUrl(),
                new JsonLastModifiedInfo(session.getResponse()));
        // The info saved just above is built from session.getResponse(), the headers of this
        // download, and is saved only once the JSON is stored; after a JSON_ERROR the next request
        // still sends the older headers.
        Timber.d("onSuccess(): Set lastModifiedInfo : DONE");

        // JSONファイルを削除
        deleteJsonFiles(jsonFileList);
        Timber.d("onSuccess(): Delete json-files : DONE");

        // 終了
        finishProcess(ServiceItemsDownloadCallback.Result.SUCCESS);
        Timber.d("end onSuccess()");
    }

    /**
     * 圧縮ファイルを解凍する.
     *
     * @param archiveFile : 圧縮ファイル
     * @return 解凍されたJSONファイル
     */
    private List<File> uncompress(File archiveFile) throws IOException {
        Timber.d("start uncompress(%s)", archiveFile.getName());
        List<File> jsonFileList = null;
        // The archive is deleted in finally, so it is removed both after a good unpack and when
        // uncompressTgz() throws; a failed delete is only logged.
        try {
            // tgzファイルを解凍
            jsonFileList = ArchiveUtility.uncompressTgz(archiveFile);
        } finally {
            // アーカイブファイルを削除
            if (!archiveFile.delete()) {
                Timber.d("uncompress(): Failed to delete archive-file.(%s)", archiveFile.getAbsolutePath());
            }
        }

        Timber.d("end uncompress()");
        // Returns the list from uncompressTgz() unchanged; onSuccess() treats null as an unpack
        // failure.
        return jsonFileList;
    }

    /**
     * 項目サービスファイルをSharedPreferencesに保存する.
     * ・json/serviceItemsDEF.jsonにあるデフォルトデータとCdnからダウンロードしたJSONを
     *   読み込んだデータをマージしてSharedPreferencesに保存する。
     * ・Cdnからダウンロードしたデータが無い場合はデフォルトデータのみをSharedPreferencesに保存する。
     * ・ダウンロードしたデータに明らかに不正と判断できるデータがあった場合は
     *   その項目に対してはデフォルトデータを利用する、またはその項目を保存しない。
     *
     * @param jsonFileList : JSONのファイルリスト
     * @return 処理結果（true：成功、false：JSON変換失敗）
     */
    private boolean saveServiceItems(List<File> jsonFileList) {
        Timber.v("start (%s)", jsonFileList);

        // Starts empty, so if the archive holds no file named SERVICE_ITEMS the saved list holds
        // only the default entry.
        List<JsonServiceItems> serviceItemsReadJsonList = new ArrayList<>();
        for (File jsonFile : jsonFileList) {
            // ディレクトリは読み飛ばす
            if (jsonFile.isDirectory()) {
                continue;
            }

            // ファイル名により処理を分岐する
            String jsonFileName = jsonFile.getName();
            // Only a file with exactly this name is read and all others are ignored; if several
            // files match, the last one read replaces the earlier list.
            if (SERVICE_ITEMS.equals(jsonFileName)) {
                // JSONを読み込む
                serviceItemsReadJsonList = JsonUtility.readJsonListFile(jsonFile, JsonServiceItems.class);
            }
        }

        Timber.d("serviceItemsReadJsonList.size = %d", serviceItemsReadJsonList.size());

        // 内蔵デフォルトJsonを取得
        JsonServiceItems serviceItemsDefaultJson = getDefaultJson();

        List<JsonServiceItems> resultList = new ArrayList<>();

        Iterator<JsonServiceItems> iterator = serviceItemsReadJsonList.iterator();
        while (iterator.hasNext()) {
            JsonServiceItems jsonServiceItem = iterator.next();
            Timber.d("jsonServiceItem.getStartTime()=%s", jsonServiceItem.getStartDate());
            // Start and stop dates are never filled from the defaults: an entry with either one
            // missing or empty is removed from the list and skipped.
            if (TextUtils.isEmpty(jsonServiceItem.getStartDate())
                    || TextUtils.isEmpty(jsonServiceItem.getStopDate())) {
                Timber.d("remove jsonServiceItem. (getStartDate()=%s, getStopDate()=%s)",
                        jsonServiceItem.getStartDate(), jsonServiceItem.getStopDate());
                iterator.remove();
                continue;
            }
            // 内蔵デフォルトと読み込みCdnから分析して、
            // 表示対象リストとデフォルトメッセージを作り直す
            // jsonServiceItemに対して すべてのServiceTypesのorderに値があるかチェック
            JsonServiceItems makeServiceItems = makeServiceItemsList(serviceItemsDefaultJson, jsonServiceItem);
            // makeServiceItemsList() fills the entry it is given and returns that same entry, so
            // the second call runs the same checks again on the merged entry before it is added.
            resultList.add(makeServiceItemsList(serviceItemsDefaultJson, makeServiceItems));

            Timber.d("makeServiceItems getStartTime()=%s", makeServiceItems.getStartDate());
            Timber.d("makeServiceItems getStopDate()=%s", makeServiceItems.getStopDate());

            Timber.d("makeServiceItems tempAvailable getLoginMessage()=%s",
                    makeServiceItems.getTempAvailable().getLoginMessage());
            Timber.d("makeServiceItems tempOff getLoginMessage()=%s",
                    makeServiceItems.getTempOff().getLoginMessage());
        }

        // 一番下はデフォルトを追加
        resultList.add(serviceItemsDefaultJson);

        // The default has been appended after all downloaded entries, so the stored list always
        // ends with it; two valid downloaded entries give [entry1, entry2, default].
        String jsonDataStr;
        try {
            // Serialization acts as the format check: if LoganSquare cannot write the list, false
            // is returned and nothing is stored.
            jsonDataStr = LoganSquare.serialize(resultList);
        } catch (Exception e) {
            Timber.e(e, "saveServiceItems(): Check json-format : EXCEPTION");
            return false;
        }
        // 問題ない場合、SharedPreferencesにJsonを保存する
        ServiceItemsSharedPreferences.saveJsonData(ConfigurationKey.SERVICE_ITEMS, jsonDataStr);

        Timber.v("end");

        return true;
    }

    /**
     * Bundled default, read from assets on first use and then shared by every instance; the method
     * is synchronized on the class so concurrent first callers read the asset once.
     */
    private static JsonServiceItems sDefaultServiceItems;
    public synchronized static JsonServiceItems getDefaultJson() {
        // If loading yields null the field stays null and the asset is read again on the next
        // call.
        if (sDefaultServiceItems == null) {
            sDefaultServiceItems = JsonUtility.loadJsonFromAssets(SERVICE_ITEMS_DEF_JSON, JsonServiceItems.class);
        }

        return sDefaultServiceItems;
    }

    /**
     * 内蔵デフォルトJsonと外部Dlしたデータを使って、更新用定義リストを作成する。
     * ※STARTDATEとSTOPDATEは必須
     * ・チェック項目
     * （1）入れ子の Tempoff＞TempCheck＞TempAvailableそれぞれのタグが存在するかチェック
     * （2）Tempoff＞TempCheck＞TempAvailableのLoginMessageに値が入っているかチェック
     * （3）Tempoff＞TempCheck＞TempAvailableの ServiceTypes に値が入っているかチェック
     * （4）ServiceTypes に入れ子になっている ServiceTypeそれぞれの ServiceId、Name、Order にかかる
     *      値や書式の問題ないかチェックする。
     * ・チェック結果
     * （1）の場合、内蔵デフォルトの該当 Tempoff＞TempCheck＞TempAvailable を利用。
     * （2）（3）の場合、内蔵デフォルトの該当 LoginMessage 、ServiceTypes を利用。
     * （4）の場合、内蔵デフォルトのServiceTypes を利用。
     * @param serviceItemsDefaultJson 内蔵デフォルトJson
     * @param serviceItemsJson 外部Json
     * @return 更新用定義
     */
    private static JsonServiceItems makeServiceItemsList(JsonServiceItems serviceItemsDefaultJson, JsonServiceItems serviceItemsJson) {
        Timber.v("start");

        // 外部JSONデータ nullの場合
        if (serviceItemsJson == null) {
            Timber.d("jsonServiceItemsNew or jsonServiceItemsDef null.");
            // A null downloaded entry yields the default itself.
            return serviceItemsDefaultJson;
        }

        // 外部JSONの頭のチェックからのデフォルト適用
        if (serviceItemsJson.getTempOff() == null) {
            Timber.d("jsonServiceItemsNew.getTempOff() == null");
            // A missing section takes the default's section for the same state.
            serviceItemsJson.setTempOff(serviceItemsDefaultJson.getTempOff());
        } else {
            Timber.d("jsonServiceItemsNew.getTempOff() exists.");
            // A present section is checked field by field by makeTempTypesList(), which edits it
            // in place and returns it.
            serviceItemsJson.setTempOff(makeTempTypesList(serviceItemsDefaultJson.getTempOff(), serviceItemsJson.getTempOff()));
        }
        if (serviceItemsJson.getTempCheck() == null) {
            Timber.d("jsonServiceItemsNew.getTempCheck() == null");
            serviceItemsJson.setTempCheck(serviceItemsDefaultJson.getTempCheck());
        } else {
            Timber.d("jsonServiceItemsNew.getTempCheck() exists.");
            serviceItemsJson.setTempCheck(makeTempTypesList(serviceItemsDefaultJson.getTempCheck(), serviceItemsJson.getTempCheck()));

        }
        if (serviceItemsJson.getTempAvailable() == null) {
            Timber.d("jsonServiceItemsNew.getTempAvailable() == null");
            serviceItemsJson.setTempAvailable(serviceItemsDefaultJson.getTempAvailable());
        } else {
            Timber.d("jsonServiceItemsNew.getTempAvailable() exists.");
            serviceItemsJson.setTempAvailable(makeTempTypesList(serviceItemsDefaultJson.getTempAvailable(), serviceItemsJson.getTempAvailable()));
        }

        Timber.v("end");

        // Returns the same object that was passed in, now with all three sections set.
        return serviceItemsJson;
    }

    /**
     * 外部Jsonデータのチェック
     * AvailableDateのチェックはここではしてない
     * @param defaultTempTypes 内蔵デフォルトJsonの tempCheck/tempAvailable/tempOff
     * @param extTempTypes 外部Json取得かつサービスタグ有りの場合の tempCheck/tempAvailable/tempOff
     * @return tempCheck/tempAvailable/tempOff の中身
     */
    private static JsonServiceItems.TempTypes makeTempTypesList(JsonServiceItems.TempTypes defaultTempTypes, JsonServiceItems.TempTypes extTempTypes) {
        Timber.v("start");

        // 外部JSONデータの tempTypes nullの場合 default
        if (extTempTypes == null) {
            return defaultTempTypes;
        }

        // 外部JSONデータの loginMessageが空の場合
        if (TextUtils.isEmpty(extTempTypes.getLoginMessage())) {
            Timber.d("LoginMessage default.");
            // An empty login message takes the default's message; the rest of the section is kept.
            extTempTypes.setLoginMessage(defaultTempTypes.getLoginMessage());
        }

        // 外部JSONデータの tempTypes 内の serviceTypes のチェック
        if (extTempTypes.getServiceTypes() == null || extTempTypes.getServiceTypes().isEmpty()) {
            Timber.d("ServiceTypes default.");
            extTempTypes.setServiceTypes(defaultTempTypes.getServiceTypes());
            // An empty or missing list takes the default's list and returns at once, skipping the
            // per-entry checks below.
            return extTempTypes;
        } else {
            // serviceTypes nullの場合 default
            for (JsonServiceItems.ServiceTypes serviceTypes : extTempTypes.getServiceTypes()) {
                // A single null entry discards the whole downloaded list for the default's list
                // and ends the loop.
                if (serviceTypes == null) {
                    Timber.d("serviceTypes == null");
                    extTempTypes.setServiceTypes(defaultTempTypes.getServiceTypes());
                    break;
                }
                // 項目順の数値チェック（不正な場合は空にする）
                try {
                    // The order must parse as an int; a value such as "3a" is blanked, and the
                    // blank then fails the check below, which swaps in the default list.
                    Integer.parseInt(serviceTypes.getOrder());

                } catch (NumberFormatException e) {
                    Timber.d("order=%s, Integer.parseInt error.", serviceTypes.getOrder());
                    serviceTypes.setOrder("");
                }
                // 項目サービス区分チェック
                // ServiceIdの3文字目が16進数字であるかチェックする
                int serviceTypeCd = 1;
                // An id that is empty or shorter than five characters, such as "AB1C", fails the
                // type check at once.
                if (TextUtils.isEmpty(serviceTypes.getServiceId()) || serviceTypes.getServiceId().length() < 5) {
                    serviceTypeCd = 0;
                } else {
                    try {
                        // The third character is checked by prefixing "0" and hex-decoding the
                        // pair: for "AB1CD" the pair "01" decodes and passes, while for "ABXCD"
                        // the pair "0X" throws DecoderException and fails.
                        String checkServiceId = serviceTypes.getServiceId().substring(2, 3);
                        try {
                            String romaji = "0" + checkServiceId;
                            Hex.decodeHex(romaji.toCharArray());
                        } catch (DecoderException e) {
                            Timber.e(e, "Failed to serviceType!");
                            serviceTypeCd = 0;
                        }
                    } catch (NumberFormatException e) {
                        Timber.e(e, "Failed to serviceId!");
                        serviceTypeCd = 0;
                    }
                }

                // ServiceId、Name、Order にかかる値や書式の整合性チェック
                if (TextUtils.isEmpty(serviceTypes.getServiceId()) || TextUtils.isEmpty(serviceTypes.getName() )
                        || TextUtils.isEmpty(serviceTypes.getOrder()) || serviceTypeCd == 0) {
                    Timber.d("failed ServiceId=%s, Name=%s, Order=%s.", serviceTypes.getServiceId(), serviceTypes.getName(), serviceTypes.getOrder());
                    // One bad entry replaces the whole list with the default's list, and the loop
                    // carries on with the remaining entries.
                    extTempTypes.setServiceTypes(defaultTempTypes.getServiceTypes());
                }

            }
        }

        Timber.v("end -> %s", extTempTypes);

        // Returns the edited downloaded section, never a copy of it.
        return extTempTypes;
    }

    /**
     * JSONファイルを削除する。
     *
     * @param jsonFileList JSONファイルリスト
     */
    private void deleteJsonFiles(List<File> jsonFileList) {
        Timber.d("deleteJsonFiles(%s) called.", jsonFileList);
        // Only regular files that exist are deleted; directories unpacked from the archive are
        // skipped and left on disk.
        for (File jsonFile : jsonFileList) {
            // ディレクトリときは読み飛ばす
            if (jsonFile.isDirectory()) {
                continue;
            }
            // ファイルが存在しない場合は削除しない
            if (!jsonFile.exists()) {
                continue;
            }

            // ファイルを削除
            if (!jsonFile.delete()) {
                // A failed delete is only logged and does not change the reported result.
                Timber.d("deleteJsonFiles(): Delete json-file(%s) : FAILED", jsonFile.getName());
            }
        }
    }
}
