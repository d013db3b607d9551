/*
 * Downloads one plan's metadata archive from a CDN URL, unpacks it and stores the tags, contents,
 * articles and ranks JSON into the plan's SharedPreferences, then loads it into memory. update()
 * builds a conditional GET from the saved Last-Modified header info and enqueues it with this
 * object as the download callback. onResponse ends the run early for 304, non-2xx, a changed
 * service type or an unchanged Last-Modified; otherwise onSuccess unpacks, validates, saves and
 * reloads. Each path that reaches the server ends in finishProcess, which clears the single-run
 * flag and reports the result to the caller's callback.
 */
package jp.ixrivo.app.core.content.metadata;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ArchiveUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.MwHttpException;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwDownloadCallback;
import jp.ixrivo.app.common.util.http.MwDownloadClient;
import jp.ixrivo.app.common.util.http.MwDownloadSession;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.core.content.content.ArticleId;
import jp.ixrivo.app.core.content.content.ContentId;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;

import timber.log.Timber;

/**
 * {@link Metadata}の更新APIを担うクラスです
 */
class MetadataController extends MwDownloadCallback {

    /** メタデータ格納ディレクトリ名 */
    private static final String METADATA_DIR_NAME = "MW-Metadata";
    /** JSONファイル拡張子のファイル名 */
    private static final String FILE_TYPE_JSON = ".json";
    /** NONEファイル拡張子のファイル名 */
    private static final String FILE_TYPE_NONE = ".none";

    /** タグ情報メタデータファイル名 */
    private static final String METADATA_NAME_TAGS = "tags";
    /** コンテンツ情報メタデータファイル名 */
    private static final String METADATA_NAME_CONTENTS = "contents";
    /** 記事情報メタデータファイル名 */
    private static final String METADATA_NAME_ARTICLES = "articles";
    /** ランキング情報メタデータファイル名 */
    private static final String METADATA_NAME_RANKS = "ranks";
    /** 解凍する対象のファイル名配列 */
    private static final String[] METADATA_NAMES = {
            METADATA_NAME_TAGS,
            METADATA_NAME_CONTENTS,
            METADATA_NAME_ARTICLES,
            METADATA_NAME_RANKS};

    /** 現在の行動種別 */
    private final Plan mPlan;
    /** メタデータ保存ディレクトリパス */
    private String mDirPath = "";
    /** ダウンロードに使用するURL(差分取得指定に使用) */
    private String mReqUrl = "";
    /** 結果通知用コールバック */
    private MetadataUpdateCallback mCallback = null;
    /** 実行中フラグ(true=実行中) */
    private boolean mProcessing = false;
    /** 前回ダウンロード時に取得したヘッダー情報 */
    private JsonLastModifiedInfo mLastModifiedInfo = new JsonLastModifiedInfo();

    /** 開始時点のサービスタイプ */
    private ServiceType mServiceType;


    /**
     * The plan is fixed for the object's lifetime and selects the storage directory, the CDN URL,
     * the SharedPreferences instance and the in-memory holder that every later step uses.
     */
    public MetadataController(Plan plan) {
        mPlan = plan;
    }

    /**
     * APIが実行中かどうかを返す
     *
     * @return 実行中ならtrue
     */
    public synchronized boolean isProcessing() {
        // Read under the same lock that update() and finishProcess use to write the flag.
        return mProcessing;
    }

    /**
     * メタデータを更新する
     * <p>
     * APIが実行中ならfalseを返す
     * <p>
     * 更新処理の結果は結果通知用クラスの{@link MetadataUpdateCallback#onUpdateFinished}で通知される
     *
     * @param callback 結果通知用コールバック
     * @return APIが実行されたならtrue
     */
    public synchronized boolean update(MetadataUpdateCallback callback) {
        // Only one run at a time: the flag stays true from here until finishProcess runs from a
        // download callback, the null-URL return, or the catch block below.
        if (mProcessing) return false;

        // The directory is per plan: the app's files dir plus "/MW-Metadata/" plus the plan's
        // string form, so two plans never share unpacked files.
        mDirPath = ContextUtility.getContext().getFilesDir().getAbsolutePath() + "/" + METADATA_DIR_NAME + "/" + mPlan;
        mCallback = callback;

        try {
            Timber.d("[%s] update(): Update process : START", mPlan);
            // The flag is set inside the try so the catch block below can clear it if anything
            // before enqueue throws.
            mProcessing = true;

            // リクエストURL(CDN)を取得する
            mReqUrl = ServerManager.getInstance().getCdnUrlForMetadata(mPlan);
            // A null URL returns false without calling finishProcess, so the caller's callback is
            // not invoked for this call.
            if (mReqUrl == null) {
                Timber.w("[%s] update(): Illegal metadata-type : Regaed as logout, so do nothing.", mPlan);
                mProcessing = false;
                return false;
            }
            Timber.d("[%s] update(): request-URL=%s", mPlan, mReqUrl);

            // JSONのLast-Modifiedヘッダー情報を取得する
            mLastModifiedInfo = MetadataSharedPreferences.forPlan(mPlan).loadLastModifiedInfo(mReqUrl);
            // The service type captured here is compared again in onResponse and onSuccess; a
            // change in between aborts the save.
            mServiceType = ServiceManager.getInstance().getServiceType(AccountType.SUB);
            Timber.d("[%s][%s] update(): Get lastModifiedInfo : DONE", mServiceType, mPlan);

            // リクエスト生成
            OkHttpClient client = MwDownloadClient.getInstance();
            Request.Builder builder = new MwRequestBuilder().setCacheControl();
            builder.url(mReqUrl);
            // Each saved header with a non-null value is sent as a request header, which lets the
            // server answer 304 when the data is unchanged.
            if (mLastModifiedInfo != null) {
                for (Map.Entry<String, String> e : mLastModifiedInfo.entrySet()) {
                    Timber.d("[%s] update(): request-header [%s]=%s", mPlan, e.getKey(), e.getValue());
                    if (e.getValue() != null) builder.addHeader(e.getKey(), e.getValue());
                }
            }
            Request request = builder.get().build();

            Timber.d("[%s] update(): Request metadata : START", mPlan);

            // ダウンロード開始
            HttpUrl url = request.url();
            // The target file takes the URL's last path segment; for example ".../meta/plan.tgz"
            // is saved as "plan.tgz" inside mDirPath. A URL ending in "/" gives OkHttp an empty
            // last segment.
            String fileName = url.pathSegments().get(url.pathSegments().size() - 1);
            File file = new File(mDirPath, fileName);
            MwDownloadSession session = MwDownloadClient.newSession(client, request);
            session.enqueue(file, false, this);
        } catch (Exception e) {
            Timber.e(e, "[%s] update(): Request metadata : EXCEPTION", mPlan);
            mProcessing = false;
            return false;
        }

        return true;
    }

    /**
     * 通知インスタンスに処理開始を通知するメソッド
     *
     * 通信処理が始まる前にダウンロード開始イベントを発生させるために行う。
     */
    private void notifyDownloadStart() {
        // Called only from onResponse, after the response has passed every check, so the caller
        // hears of a download start only when a body is actually going to be downloaded.
        if (mCallback != null) {
            Timber.d("[%s] notifyDownloadStart(): Call download-callback", mPlan);
            mCallback.onDownloadStart();
        }
    }

    /**
     * 処理を終了させるメソッド(例外はなし)
     *
     * @param result 処理結果
     */
    private void finishProcess(MetadataUpdateCallback.UpdateResult result) {
        finishProcess(result, null);
    }

    /**
     * 処理を終了させるメソッド(例外あり)
     *
     * @param result 処理結果
     * @param e      エラー時に設定される例外(なければnull)
     */
    private void finishProcess(MetadataUpdateCallback.UpdateResult result, MwException e) {
        // Both overloads end here; each download callback path and each early exit in
        // onResponse/onSuccess call it exactly once per run.
        Timber.d("[%s] finishProcess(): Update process : FINISH(result=%s)", mPlan, result.toString());

        switch (result) {
            case SUCCESS:
            case SKIPPED:
                // 処理なし
                break;
            // On NOT_MODIFIED, the data already stored in SharedPreferences is loaded into memory.
            // This also covers the changed-service-type and unchanged-Last-Modified exits, which
            // report NOT_MODIFIED as well.
            case NOT_MODIFIED:
                // 304レスポンス時はメタデータを読み込む
                MetadataHolder.forPlan(mPlan).loadMetadata();
                break;
            // DOWNLOAD_FAILED, UNCOMPRESS_FAILED, JSON_ERROR and any other result arrive here.
            default:
                // If nothing is loaded in memory, the saved header info that update() reads back
                // and sends is removed for this plan, so the next run does not reuse headers from
                // data that never loaded.
                if (!MetadataHolder.forPlan(mPlan).isMetadataLoaded()) {
                    // 304レスポンス以外で失敗した際はメタデータを読み込むまでヘッダーを削除する
                    MetadataSharedPreferences.forPlan(mPlan).removeLastModifiedInfo();
                }

                break;
        }

        // 実行中フラグ更新
        synchronized (this) {
            // The flag is cleared before the callback fires, so a callback that calls update()
            // again is accepted instead of being refused as still running.
            mProcessing = false;
        }

        // 通知用コールバック発行
        if (mCallback != null) {
            Timber.d("[%s] finishProcess(): Call update-callback(result=%s)", mPlan, result.toString());
            mCallback.onUpdateFinished(result, e);
        }
    }

    @Override
    public void onFailure(MwDownloadSession session, MwException e) {
        Timber.d("[%s] onFailure(): Request metadata : FAILED.", mPlan);
        // Reports the session's exception to the caller unchanged.
        finishProcess(MetadataUpdateCallback.UpdateResult.DOWNLOAD_FAILED, e);
    }

    @Override
    public boolean onResponse(MwDownloadSession session, Response response) {
        // Returns true on every path that has already closed the body and called finishProcess;
        // false is returned only at the end, when the response passed every check and the session
        // keeps the body.
        if (response == null) {
            Timber.d("[%s] onResponse(): response is null", mPlan);
            finishProcess(MetadataUpdateCallback.UpdateResult.DOWNLOAD_FAILED, new MwHttpException(mReqUrl, "response is null"));
            return true;
        }
        Timber.d("[%s] onResponse(): response-code=%d", mPlan, response.code());

        // 304だったらここで完了
        if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            Timber.d("[%s] onResponse(): Request metadata : NOT-MODIFIED", mPlan);
            // Each early exit closes the body before finishing so the connection is released.
            HttpUtility.responseBodyClose(response, "onResponse");
            finishProcess(MetadataUpdateCallback.UpdateResult.NOT_MODIFIED);
            return true;
        }

        // 成功以外だったらここで完了
        if (!response.isSuccessful()) {
            Timber.d("[%s] onResponse(): Request metadata : FAILED", mPlan);
            HttpUtility.responseBodyClose(response, "onResponse");
            finishProcess(MetadataUpdateCallback.UpdateResult.DOWNLOAD_FAILED, new MwHttpException(response, "Failed to download metadata"));
            return true;
        }

        // レスポンスを受信した段階でサービスタイプが変わっていれば終了する
        if (mServiceType != ServiceManager.getInstance().getServiceType(AccountType.SUB)) {
            Timber.d("[%s] onResponse():Wrong ServiceType %s -> %s", mPlan, mServiceType, ServiceManager.getInstance().getServiceType(AccountType.SUB));
            HttpUtility.responseBodyClose(response, "onResponse");
            finishProcess(MetadataUpdateCallback.UpdateResult.NOT_MODIFIED);
            return true;
        }

        // Last-Modifiedヘッダーのチェック
        if (mLastModifiedInfo != null) {
            // A 2xx response whose Last-Modified information is judged unchanged is handled like a
            // 304: the body is closed and stored data is reloaded.
            if (!mLastModifiedInfo.isLastModifiedUpdated(response)) {
                Timber.d("[%s] onResponse(): Metadata was not updated because of Last-Modified.", mPlan);
                HttpUtility.responseBodyClose(response, "onResponse");
                finishProcess(MetadataUpdateCallback.UpdateResult.NOT_MODIFIED);
                return true;
            }
        }

        // 初回リクエストだったらダウンロード開始イベント発行
        if (session.isFirstRequest()) {
            notifyDownloadStart();
        }

        return false;
    }

    @Override
    public void onSuccess(MwDownloadSession session, File file) {
        Timber.d("[%s] start onSuccess(%s)", mPlan, file);

        // レスポンスを受信した段階でサービスタイプが変わっていれば終了する
        if (mServiceType != ServiceManager.getInstance().getServiceType(AccountType.SUB)) {
            Timber.d("[%s] onSuccess():Wrong ServiceType %s -> %s", mPlan, mServiceType, ServiceManager.getInstance().getServiceType(AccountType.SUB));
            finishProcess(MetadataUpdateCallback.UpdateResult.NOT_MODIFIED);
            return;
        }

        // ディレクトリ配下のJSONファイルを取得する
        List<File> jsonFileList = null;
        try {
            // uncompress deletes the archive in every case; an exception leaves jsonFileList null,
            // so the failure falls through to the null check below.
            jsonFileList = uncompress(file);
        } catch (Exception e) {
            Timber.e(e, "[%s] onSuccess(): Uncompress archive-file : EXCEPTION", mPlan);
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0208, "1-1,%s,%s", mPlan, e);
        }
        // Null covers both a thrown exception and a null return from the unpacker; after an
        // exception both the "1-1" and "1-2" error logs are written.
        if (jsonFileList == null) {
            Timber.d("[%s] onSuccess(): Uncompress archive-file : FAILED", mPlan);
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0208, "1-2,%s", mPlan);
            finishProcess(MetadataUpdateCallback.UpdateResult.UNCOMPRESS_FAILED);
            return;
        }
        Timber.d("[%s] onSuccess(): Uncompress archive-file : DONE(file count=%d)", mPlan, jsonFileList.size());

        // ファイルを見つけた場合はここで保存処理を行う
        if (!saveMetadata(jsonFileList)) {
            Timber.d("[%s] onSuccess(): Check and save json-files : FAILED", mPlan);
            deleteJsonFiles(jsonFileList);
            finishProcess(MetadataUpdateCallback.UpdateResult.JSON_ERROR);
            return;
        }
        Timber.d("[%s] onSuccess(): Check and save json-files : DONE", mPlan);

        // SharedPreferencesからメモリー上にロード
        MetadataHolder.forPlan(mPlan).loadMetadata(true);
        Timber.d("[%s] onSuccess(): To load metadata from SharedPrefs to memory : DONE", mPlan);

        // Last-Modified情報保存
        MetadataSharedPreferences.forPlan(mPlan).saveLastModifiedInfo(mReqUrl, new JsonLastModifiedInfo(session.getResponse()));
        Timber.d("[%s] onSuccess(): Set lastModifiedInfo : DONE", mPlan);

        // jsonファイル削除
        deleteJsonFiles(jsonFileList);
        Timber.d("[%s] onSuccess(): Delete json-files : DONE", mPlan);

        // SUCCESS needs no extra work in finishProcess; the reload has already happened above.
        finishProcess(MetadataUpdateCallback.UpdateResult.SUCCESS);
        Timber.d("[%s] end onSuccess()", mPlan);
    }

    /**
     * メタデータファイルを解凍して保存するメソッド
     *
     * @param file 解凍対象のファイル
     * @throws IOException 解凍に失敗した場合
     */
    private List<File> uncompress(File file) throws IOException {
        Timber.d("[%s] start uncompress(%s)", mPlan, file.getName());

        List<File> uncompressedFiles = new ArrayList<>();
        // The finally block deletes the archive even when extraction throws, so a broken archive
        // is not left in mDirPath; the exception still propagates to onSuccess.
        try {
            uncompressedFiles = ArchiveUtility.uncompressTgz(file.getAbsolutePath());
        } finally {
            // 解凍元のアーカイブファイル削除
            if (!file.delete()) {
                Timber.d("uncompress(): Failed to delete archive-file.(%s)", file.getAbsolutePath());
            }
        }

        Timber.d("[%s] end uncompress()", mPlan);

        // The list only counts and deletes files: saveMetadata looks up the four fixed names in
        // mDirPath rather than using these paths.
        return uncompressedFiles;
    }

    /**
     * メタデータを保存するメソッド
     *
     * @param jsonFileList 保存対象のファイルリスト
     * @return 全ての処理が正常に行われたならtrue
     */
    private boolean saveMetadata(List<File> jsonFileList) {
        Timber.d("[%s] start saveMetadata(%s)", mPlan, jsonFileList);

        // jsonファイルが見つからない場合はログ出力して終了
        if (jsonFileList.isEmpty()) {
            Timber.d("[%s] end saveMetadata(): jsonFileList is empty.", mPlan);
            // An archive that unpacked nothing is a JSON_ERROR for the caller.
            return false;
        }

        // SharedPreferencesからメタデータが読み込まれているかチェック
        boolean isExistsData = MetadataSharedPreferences.forPlan(mPlan).hasMetadata();

        MetadataSharedPreferences sharedPreferences = MetadataSharedPreferences.forPlan(mPlan);

        List<JsonGroup> tagsJsonData = new ArrayList<>();
        List<JsonContent> contentsJsonData = new ArrayList<>();
        List<JsonArticle> articlesJsonData = new ArrayList<>();
        List<JsonRank> ranksJsonData = new ArrayList<>();

        HashMap<String, FileStatus> statusMap = new HashMap<>();

        FileStatus status;
        // json存在チェック、json読み込み処理
        for (String name : METADATA_NAMES) {
            File jsonFile = new File(mDirPath, name + FILE_TYPE_JSON);
            Timber.d("[%s] saveMetadata: Check and read: %s", mPlan, name.toUpperCase(Locale.US));

            status = fileStateCheck(jsonFile);
            statusMap.put(name, status);

            // Example: first run with no stored data, and the archive has no ranks.json and no
            // ranks.json.none; ranks gets NOT and the whole save fails. With stored data the loop
            // goes on and that category keeps its old value.
            if (!isExistsData && status == FileStatus.NOT) {
                // Jsonファイル、Noneファイル共に存在しない 且つ、過去メタデータが存在しない場合
                Timber.d("[%s] end saveMetadata(): json is not found.", mPlan);
                LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0207, "1,%s", name);
                return false;
            }

            // An empty parse result is treated as failure only when nothing is stored yet; with
            // stored data it falls through to the empty-list checks further down.
            if (status == FileStatus.JSON) {
                if (METADATA_NAME_TAGS.equals(name)) {
                    tagsJsonData = JsonUtility.readJsonListFile(jsonFile, JsonGroup.class);
                    if (tagsJsonData.isEmpty() && !isExistsData) {
                        // tagsの読み込み失敗 且つ、過去メタデータが存在しない場合
                        Timber.d("[%s] end saveMetadata(): tags.json parse error.", mPlan);
                        LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0208, "2, tags");
                        return false;
                    }
                }
                if (METADATA_NAME_CONTENTS.equals(name)) {
                    contentsJsonData = JsonUtility.readJsonListFile(jsonFile, JsonContent.class);
                    if (contentsJsonData.isEmpty() && !isExistsData) {
                        // contentsの読み込み失敗 且つ、過去メタデータが存在しない場合
                        Timber.d("[%s] end saveMetadata(): contents.json parse error.", mPlan);
                        LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0208, "2, contents");
                        return false;
                    }
                }
                if (METADATA_NAME_ARTICLES.equals(name)) {
                    articlesJsonData = JsonUtility.readJsonListFile(jsonFile, JsonArticle.class);
                    if (articlesJsonData.isEmpty() && !isExistsData) {
                        // articlesの読み込み失敗 且つ、過去メタデータが存在しない場合
                        Timber.d("[%s] end saveMetadata(): articles.json parse error.", mPlan);
                        LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0208, "2, articles");
                        return false;
                    }
                }
                if (METADATA_NAME_RANKS.equals(name)) {
                    ranksJsonData = JsonUtility.readJsonListFile(jsonFile, JsonRank.class);
                    if (ranksJsonData.isEmpty() && !isExistsData) {
                        // ranksの読み込み失敗 且つ、過去メタデータが存在しない場合
                        Timber.d("[%s] end saveMetadata(): ranks.json parse error.", mPlan);
                        LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0208, "2, ranks");
                        return false;
                    }
                }
            }
        }

        FileStatus tagsStatus = statusMap.get(METADATA_NAME_TAGS);
        FileStatus contentsStatus = statusMap.get(METADATA_NAME_CONTENTS);
        FileStatus articlesStatus = statusMap.get(METADATA_NAME_ARTICLES);
        FileStatus ranksStatus = statusMap.get(METADATA_NAME_RANKS);

        // jsonのデータの正当性チェック
        if (ranksStatus == FileStatus.JSON && !JsonRankTable.checkJsonRankData(ranksJsonData)) {
            // ranksのjsonに不正データあり
            Timber.d("[%s] end saveMetadata(): json-file(%s) illegal data.", mPlan, METADATA_NAME_RANKS);
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0209, "1");
            return false;
        }

        Timber.d("[%s] saveMetadata: Check contents list.", mPlan);
        // The capacity is twice the list size so the map does not resize while it is filled under
        // the default load factor.
        Map<String, JsonContent> contentMap = new HashMap<>(contentsJsonData.size() << 1);
        List<JsonContent> invalidContents = null;
        // When contents is NOT or NONE, contentsJsonData is still the initial empty list and
        // contentMap stays empty.
        if (contentsStatus == FileStatus.JSON) {
            invalidContents = new ArrayList<>();
            for (JsonContent c : contentsJsonData) {
                String contentId = c.getContentId();
                // Entries whose ID fails ContentId.isValid are dropped; a duplicate valid ID keeps
                // both list entries but the map holds only the later one.
                if (!ContentId.isValid(contentId)) {
                    Timber.w("[%s] saveMetadata: invalid JsonContent: %s", mPlan, contentId);
                    invalidContents.add(c);
                    continue;
                }

                contentMap.put(contentId, c);
            }
            // 不正なコンテンツがあればリストから削除
            if (!invalidContents.isEmpty()) contentsJsonData.removeAll(invalidContents);
        }

        Timber.d("[%s] saveMetadata: Check articles list.", mPlan);
        List<JsonArticle> invalidArticles;
        if (articlesStatus == FileStatus.JSON) {
            // Articles are kept only if valid contents were loaded in this same archive, because
            // each one is checked against contentMap.
            if (contentsStatus == FileStatus.JSON) {
                invalidArticles = new ArrayList<>();
                for (JsonArticle a : articlesJsonData) {
                    String articleId = a.getArticleId();
                    if (!ArticleId.isValid(articleId)) {
                        Timber.w("[%s] saveMetadata: invalid JsonArticle: %s", mPlan, articleId);
                        invalidArticles.add(a);
                        continue;
                    }

                    // Example: an article passes only when its ID is valid and the content ID
                    // derived from it by ArticleId.getContentId is a key in contentMap; if all
                    // contents were invalid, every article is dropped.
                    String contentId = ArticleId.getContentId(articleId);
                    JsonContent jc = contentMap.get(contentId);
                    if (jc == null) {
                        Timber.w("[%s] saveMetadata: unknown contentId found for: articleId=%s", mPlan, articleId);
                        invalidArticles.add(a);
                        continue;
                    }
                }
                // 不正な記事があればリストから削除
                if (!invalidArticles.isEmpty()) articlesJsonData.removeAll(invalidArticles);
            } else {
                // articles.jsonが存在していて、contents.jsonが存在しない場合は全ての記事が対象外
                Timber.d("[%s] saveMetadata: clear articlesJsonData. (contents.json doesn't exist)", mPlan);
                // With contents NOT or NONE, every article is dropped, whatever articles.json
                // held.
                articlesJsonData.clear();
            }
        }

        // データ読み込みの結果から各jsonの現在の状態を取得
        boolean tagsLoadFailed = (tagsStatus == FileStatus.NONE ? true : false);
        boolean contentsLoadFailed = (contentsStatus == FileStatus.NONE ? true : false);
        boolean articlesLoadFailed = (articlesStatus == FileStatus.NONE ? true : false);
        boolean ranksLoadFailed = (ranksStatus == FileStatus.NONE ? true : false);
        // 読み込みしたList自体が空(読み込み成功でも空なだけの場合あり)
        boolean tagsJsonDataIsEmpty = tagsJsonData.isEmpty();
        boolean contentsJsonDataIsEmpty = contentsJsonData.isEmpty();
        boolean articlesJsonDataIsEmpty = articlesJsonData.isEmpty();
        boolean ranksJsonDataIsEmpty = ranksJsonData.isEmpty();

        // SharedPreferencesに読み込んだデータを保存
        Timber.d("[%s] saveMetadata: Save json data.", mPlan);
        // Example: stored data exists and tags.json is absent with no marker (NOT); the list is
        // empty and the flag false, so only an error log is written and the old tags stay. With a
        // tags.json.none marker the flag is true, so the else branch saves an empty list.
        if (isExistsData && tagsJsonDataIsEmpty && !tagsLoadFailed) {
            // 過去メタデータあり & tagsJsonData空 & tagsLoadFailedではない
            // ログ出力のみで保存処理は行わない
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0209, "2,%s", METADATA_NAME_TAGS);
        } else {
            // On a first run an empty but present category is logged and still saved as empty.
            if (tagsJsonDataIsEmpty && !tagsLoadFailed) {
                // 初回保存 & tagsJsonData空 & tagsLoadFailedではない
                // 保存処理前に、ログ出力
                // 保存処理自体は行う(0件データ入っても重複データ入っても影響ない)
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0209, "3,%s", METADATA_NAME_TAGS);
            }
            // 上記以外は正常データの保存処理
            sharedPreferences.saveJsonData(ConfigurationKey.METADATA_TAGS, tagsJsonData, isExistsData);
        }


        // Same rule as tags: an empty contents list with stored data is logged and not saved
        // unless the .none marker was present.
        if (isExistsData && contentsJsonDataIsEmpty && !contentsLoadFailed) {
            // 過去メタデータあり & contentsJsonData空 & contentsLoadFailedではない
            // ログ出力のみで保存処理は行わない
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0209, "2,%s", METADATA_NAME_CONTENTS);
        } else {
            if (contentsJsonDataIsEmpty && !contentsLoadFailed) {
                // 初回保存 & contentsJsonData空 & contentsLoadFailedではない
                // 保存処理前に、ログ出力
                // 保存処理自体は行う(0件データ入っても影響ない)
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0209, "3,%s", METADATA_NAME_CONTENTS);
            }
            // 上記以外は正常データの保存処理
            sharedPreferences.saveJsonData(ConfigurationKey.METADATA_CONTENTS, contentsJsonData, isExistsData);
        }


        // contentsがNoneの場合は記事が空でも保存する
        if (isExistsData && articlesJsonDataIsEmpty && !articlesLoadFailed && !contentsLoadFailed) {
            // 過去メタデータあり & articlesJsonData空 & articlesLoadFailedではない & contentsLoadFailedではない
            // ログ出力のみで保存処理は行わない
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0209, "2,%s", METADATA_NAME_ARTICLES);
        } else {
            // Reached when there was no stored data, or when articles or contents carried a .none
            // marker; only the empty, non-marker case gets the log.
            if (articlesJsonDataIsEmpty && !articlesLoadFailed) {
                // 初回保存 & articlesJsonData空 & articlesLoadFailedではない
                // 保存処理前に、ログ出力
                // 保存処理自体は行う(0件データ入っても重複データ入っても影響ない)
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0209, "3,%s", METADATA_NAME_ARTICLES);
            }
            // 上記以外は正常データの保存処理
            sharedPreferences.saveJsonData(ConfigurationKey.METADATA_ARTICLES, articlesJsonData, isExistsData);
        }


        // Same rule as tags and contents; a ranks list that passed checkJsonRankData is saved, an
        // empty one with stored data is kept as before.
        if (isExistsData && ranksJsonDataIsEmpty && !ranksLoadFailed) {
            // 過去メタデータあり & ranksJsonData空 & ranksLoadFailedではない
            // ログ出力のみで保存処理は行わない
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0209, "2,%s", METADATA_NAME_RANKS);
        } else {
            if (ranksJsonDataIsEmpty && !ranksLoadFailed) {
                // 初回保存 & ranksJsonData空 & ranksLoadFailedではない
                // 保存処理前に、ログ出力
                // 保存処理自体は行う(0件データ入っても影響ない)
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0209, "3,%s", METADATA_NAME_RANKS);
            }
            // 上記以外は正常データの保存処理
            sharedPreferences.saveJsonData(ConfigurationKey.METADATA_RANKS, ranksJsonData, isExistsData);
        }


        Timber.d("[%s] end saveMetadata() -> true", mPlan);
        // True here only means each category was either saved or deliberately left as it was.
        return true;
    }

    /**
     * 指定されたjsonファイルを削除するメソッド
     *
     * @param jsonFileList 対象のファイルリスト
     */
    private void deleteJsonFiles(List<File> jsonFileList) {
        // Directories are skipped, and a delete failure is only logged, so this method never fails
        // the run.
        for (File delFile : jsonFileList) {
            if (delFile.isDirectory()) {
                continue;
            }
            if (delFile.exists()) {
                if (!delFile.delete()) {
                    Timber.d("[%s] deleteJsonFiles(): Delete json-file(%s) : FAILED", mPlan, delFile.getName());
                }
            }
        }
    }

    /**
     * ファイルの存在チェックメソッド
     * <br>
     * JSONファイルがある場合
     * <br>
     * 　戻り値：FileStatus.JSON
     * <br>
     * JSONファイルがなくNoneファイルがある場合
     * <br>
     * 　戻り値：FileStatus.NONE
     * <br>
     * どちらもない場合
     * <br>
     * 　戻り値：FileStatus.NOT
     *
     * @param file 対象ファイル
     * @return ファイルの存在状態
     */
    private FileStatus fileStateCheck(File file) {
        String path = file.getPath();
        Timber.d("[%s] start fileStateCheck path(%s)", mPlan, path);

        String fileName = file.getName();
        // For "tags.json" the marker checked is "tags.json.none" in the same directory; the JSON
        // file wins if both exist.
        if (!file.exists()) {
            File nameFile = new File(file.getParentFile(), fileName + FILE_TYPE_NONE);
            // JSONファイルが存在せず、Noneファイルが存在した場合
            // JSONファイルもNoneファイルも存在しない場合
            if (nameFile.exists()) {
                Timber.d("[%s] end fileStateCheck there is a %s File(%s)", mPlan, FILE_TYPE_NONE, FileStatus.NONE);
                return FileStatus.NONE;
            }
            Timber.d("[%s] end fileStateCheck there is no %s/%s File(%s)", mPlan, FILE_TYPE_JSON, FILE_TYPE_NONE, FileStatus.NOT);
            return FileStatus.NOT;
        }
        Timber.d("[%s] end fileStateCheck there is a %s File(%s)", mPlan, FILE_TYPE_JSON, FileStatus.JSON);
        return FileStatus.JSON;
    }

    /**
     * ファイルの存在状態を管理するクラス
     */
    private enum FileStatus {
        /** JSON無し、None無し */
        NOT(0),
        /** JSON */
        JSON(1),
        /** None */
        NONE(2);

        int mStatus;

        FileStatus(int status) {
            mStatus = status;
        }
    }
}
