/*
 * Fetches one plan's qualified metadata archive from a CDN URL and saves its contents to a
 * per-service directory in the app's files area. It parses a fixed set of JSON files into tag and
 * content lists, stores them through QualifiedInfoSharedPreferences and reloads
 * QualifiedInfoHolder. update() prepares the shared state: target directory, request URL,
 * callback, stored header pairs and a service-type snapshot. It then lets
 * ContentUtility.checkUpdate decide whether to enqueue a download session that calls back into
 * this object. onResponse filters out 304 replies, errors, service-type changes and an unchanged
 * Last-Modified. onSuccess unpacks, validates and saves the data, then records the new headers.
 * Results reach the caller's callback through finishProcess, which also clears the processing
 * flag.
 */
package jp.ixrivo.app.core.content.metadata;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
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
import jp.ixrivo.app.common.util.MwHttpException;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.HttpUtility;
import jp.ixrivo.app.common.util.http.MwDownloadCallback;
import jp.ixrivo.app.common.util.http.MwDownloadClient;
import jp.ixrivo.app.common.util.http.MwDownloadSession;
import jp.ixrivo.app.common.util.http.MwRequestBuilder;
import jp.ixrivo.app.core.content.content.ContentId;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * クオリファイドメタデータのダウンロード実装。
 */
public class QualifiedController extends MwDownloadCallback {

    // Qualifiedファイルの種類定義
    public static final String QUALIFIED_NAME_10_00 = "10-00";
    public static final String QUALIFIED_NAME_10_01 = "10-01";
    public static final String QUALIFIED_NAME_11_00 = "11-00";
    public static final String QUALIFIED_NAME_11_01 = "11-01";
    public static final String QUALIFIED_NAME_11_02 = "11-02";
    public static final String QUALIFIED_NAME_11_03 = "11-03";
    public static final String QUALIFIED_NAME_11_04 = "11-04";
    /**
     * These identifiers double as base names of files inside the archive: readQualifiedInfoFile
     * appends .json, so magazineGenre-01 is read from magazineGenre-01.json in mDirPath.
     */
    public static final String QUALIFIED_NAME_MAGAZINE_GENRE = "magazineGenre-01";
    public static final String QUALIFIED_NAME_PERSONALIZE_SETTING = "personalizeSetting-01";
    public static final String QUALIFIED_NAME_20_00 = "20-00";
    public static final String QUALIFIED_NAME_20_01 = "20-01";
    public static final String QUALIFIED_NAME_20_02 = "20-02";

    // ファイル名称定義
    private static final String METADATA_DIR_NAME = "MW-Metadata";
    /**
     * fileStateCheck appends this to the full JSON file name, so the marker for 11-02 is
     * 11-02.json.none, not 11-02.none; its presence means the file is deliberately absent.
     */
    private static final String FILE_TYPE_NONE = ".none";
    private static final String FILE_TYPE_JSON = ".json";
    private static final String ARTICLE_TYPE = "3";
    private static final String GENRE_FILE_VERSION = "01";

    /**
     * Tags from these files produce content entries through createContentListAndTagList; 11-00
     * entries also get latest and magazine fields.
     */
    private static final String[] ENTRY_FILE_NAME = {QUALIFIED_NAME_11_00, QUALIFIED_NAME_11_01};
    /**
     * Tags from these files are only filtered by removeInvalidList; they add to the saved tag list
     * but create no content entries.
     */
    public static final String[] TABS_FILE_NAME = {QUALIFIED_NAME_10_00, QUALIFIED_NAME_10_01, QUALIFIED_NAME_11_04};
    /**
     * Read only when select is MAIN, in place of QUALIFIED_FILE_NAME; their content entries come
     * from createMainContentListAndTagList.
     */
    public static final String[] MAIN_TABS_FILE_NAME =
            {QUALIFIED_NAME_20_00, QUALIFIED_NAME_20_01, QUALIFIED_NAME_20_02};

    /**
     * Read order for non-MAIN selects, so the saved tag list holds 11-00 and 11-01 tags before
     * 10-00, 10-01 and 11-04. The 11-02, 11-03, genre and personalize files are read separately by
     * saveSpecifiedQualifiedInfo.
     */
    private static final String[] QUALIFIED_FILE_NAME = {QUALIFIED_NAME_11_00, QUALIFIED_NAME_11_01, QUALIFIED_NAME_10_00, QUALIFIED_NAME_10_01, QUALIFIED_NAME_11_04};


    /**
     * Fixed for the controller's life; it keys every preference and holder lookup and prefixes
     * every log line.
     */
    private final Plan mPlan;
    /**
     * Rebuilt on each update() from the selected account's service code; the archive is saved here
     * and readQualifiedInfoFile looks for the extracted JSON files here.
     */
    private String mDirPath = "";
    /**
     * Used both as the request target and as the key under which header info is loaded in update()
     * and saved in onSuccess.
     */
    private String mReqUrl = "";
    private QualifiedInfoUpdateCallback mCallback = null;
    /**
     * Set in update() and cleared in finishProcess or on update()'s early exits; while true,
     * further update() calls are refused.
     */
    private boolean mProcessing = false;
    /**
     * Header info stored after the previous successful update; may be null, which every use guards
     * against by skipping the conditional headers and the Last-Modified comparison.
     */
    private JsonLastModifiedInfo mLastModifiedInfo = new JsonLastModifiedInfo();
    /**
     * Snapshot taken in update(); onResponse and onSuccess compare it with the current value to
     * drop results fetched for an account that has since changed.
     */
    private ServiceType mServiceType;
    // Defaultは、ServiceSelect.SUBである
    public ServiceSelect select = ServiceSelect.SUB;

    /**
     * Result of fileStateCheck; only JSON leads to a file being parsed, while NONE and NOT both
     * make readQualifiedInfoFile return null.
     */
    private enum FileStatus {
        NOT(0), JSON(1), NONE(2);

        int mStatus;

        FileStatus(int status) {
            mStatus = status;
        }
    }

    /**
     * Select種別→Service登録区分変換
     *
     * @param select Select種別
     * @return Service登録区分
     */
    public static AccountType convertServiceSelectToAccountType(ServiceSelect select) {
        // MAIN maps to AccountType.MAIN and SUB to AccountType.SUB; any other value, including
        // null, yields null.
        return (select == ServiceSelect.MAIN ? AccountType.MAIN : (select == ServiceSelect.SUB ? AccountType.SUB : null));
    }

    /**
     * Select種別→SIDまたはSCode変換
     *
     * @param select Select種別
     * @return SIDまたはSCode
     */
    public static String convertServiceSelectToSidOrSCode(ServiceSelect select) {
        // MAIN yields the main account's service code, while every other value yields a service id
        // for the converted account type, so a value that converts to null passes null to
        // getServiceId.
        if (select == ServiceSelect.MAIN) {
            // MAINの場合は、SCodeを返す。
            return ServiceManager.getInstance().getServiceCode(AccountType.MAIN);
        } else {
            // それ以外の場合は、SIDを返す。
            return ServiceManager.getInstance().getServiceId(convertServiceSelectToAccountType(select));
        }
    }

    public QualifiedController(Plan plan) {
        mPlan = plan;
    }

    /**
     * Synchronized on the same monitor as update() and the flag reset in finishProcess, so it sees
     * a consistent value.
     */
    public synchronized boolean isProcessing() {
        return mProcessing;
    }

    /**
     * クオリファイドメタデータのアップデート処理。
     */
    public synchronized boolean update(QualifiedInfoUpdateCallback callback) {
        // A call made while a process is running returns false without replacing the callback, so
        // the earlier caller still gets the result.
        if (mProcessing) return false;

        Context context = ContextUtility.getContext();
        // MAIN and SUB use their own service codes, so the two selects for the same plan download
        // into separate directories.
        String serviceCode = "";
        if (select.equals(ServiceSelect.MAIN)) {
            serviceCode = ServiceManager.getInstance().getServiceCode(AccountType.MAIN);
        } else {
            serviceCode = ServiceManager.getInstance().getServiceCode(AccountType.SUB);
        }
        // With a service code of abc, the directory becomes <filesDir>/MW-Metadata/abc/, and the
        // trailing slash lets file names be appended directly.
        mDirPath = context.getFilesDir().getAbsolutePath() + "/" + METADATA_DIR_NAME + "/" + serviceCode + "/";
        // The callback is stored before the URL check, but the early-return paths below never
        // invoke it; only a true return leads to a callback.
        mCallback = callback;

        try {
            Timber.d("[%s] update(): Update process : START", mPlan);
            // Set inside the try so the catch block can reset it if anything below throws.
            mProcessing = true;
            mReqUrl = ServerManager.getInstance().getCdnUrlForQualifiedInfo(mPlan);
            // A null URL is treated as logged out; the method returns false without calling
            // finishProcess, so the callback is not notified.
            if (mReqUrl == null) {
                Timber.w("[%s] update(): Illegal qualifiedInfo-type : Regaed as logout, so do nothing.", mPlan);
                mProcessing = false;
                return false;
            }
            Timber.d("[%s] update(): request-URL=%s", mPlan, mReqUrl);

            // Header info is keyed by plan, select and request URL, so a changed URL starts with
            // whatever is stored for the new URL.
            mLastModifiedInfo = QualifiedInfoSharedPreferences.forPlan(mPlan, select).loadLastModifiedInfo(mReqUrl);
            if (select.equals(ServiceSelect.MAIN)) {
                mServiceType = ServiceManager.getInstance().getServiceType(AccountType.MAIN);
            } else {
                mServiceType = ServiceManager.getInstance().getServiceType(AccountType.SUB);
            }
            Timber.d("[%s][%s] update(): Get lastModifiedInfo : DONE", mServiceType, mPlan);

            final OkHttpClient client = MwDownloadClient.getInstance();

            Request.Builder builder = new MwRequestBuilder()
                    .setCacheControl()
                    .url(mReqUrl);
            // Each stored header pair is sent again on the request; pairs with a null value are
            // skipped.
            if (mLastModifiedInfo != null) {
                for (Map.Entry<String, String> entry : mLastModifiedInfo.entrySet()) {
                    Timber.d("[%s] update(): request-header [%s]=%s", mPlan, entry.getKey(), entry.getValue());
                    if (entry.getValue() != null) {
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }
            final Request request = builder
                    .get()
                    .build();
            Timber.d("[%s] update(): Request qualifiedInfo : START", mPlan);

            HttpUrl httpUrl = request.url();
            // The archive is saved under the last URL path segment; a URL ending in /meta/q.tgz
            // saves to mDirPath/q.tgz.
            final String fileName = httpUrl.pathSegments().get(httpUrl.pathSegments().size() - 1);
            final File archiveFile = new File(mDirPath, fileName);

            // The decision arrives through the callback, and update() returns true as soon as the
            // check is issued; only UPDATED starts a download, with this controller receiving the
            // session's onResponse, onSuccess and onFailure.
            ContentUtility.checkUpdate(mReqUrl, mLastModifiedInfo, new ContentUtility.CheckUpdateCallback() {
                @Override
                public void onChecked(ContentUtility.UpdateCheckResult result) {
                    switch (result) {
                        case UPDATED:
                            // The start notice is sent only on the UPDATED path, before the
                            // session is enqueued.
                            notifyDownloadStart();
                            MwDownloadClient.newSession(client, request)
                                    .enqueue(archiveFile, false, QualifiedController.this);
                            break;
                        case NOUPDATE:
                            // NOT_MODIFIED makes finishProcess reload the already stored qualified
                            // info into the holder.
                            finishProcess(QualifiedInfoUpdateCallback.UpdateResult.NOT_MODIFIED);
                            break;
                        case ERROR:
                        case NOTEXIST:
                            // ERROR and NOTEXIST are logged alike and both finish as
                            // DOWNLOAD_FAILED.
                            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0501, true,
                                    ",,%s,%s", result, Build.VERSION.RELEASE);
                            finishProcess(QualifiedInfoUpdateCallback.UpdateResult.DOWNLOAD_FAILED);
                            break;
                    }
                }
            });

            return true;
        }
        catch (Exception e) {
            // An exception thrown before the return resets the flag and returns false without
            // notifying the callback.
            Timber.e(e, "[%s] update(): Request qualifiedInfo : EXCEPTION", mPlan);
            mProcessing = false;
            return false;
        }
    }

    /**
     * Called only when checkUpdate reports UPDATED; a null callback is skipped.
     */
    private void notifyDownloadStart() {
        // コールバック呼び出し
        if (mCallback != null) {
            Timber.d("[%s] notifyDownloadStart(): Call download-callback", mPlan);
            mCallback.onDownloadStart();
        }
    }

    private void finishProcess(QualifiedInfoUpdateCallback.UpdateResult result) {
        finishProcess(result, null);
    }

    /**
     * SUCCESS and SKIPPED need no extra work, and NOT_MODIFIED reloads stored data. Any failure
     * clears the stored header info only when the holder has no metadata loaded, so the next
     * update() sends no conditional headers and fetches the full archive.
     */
    private void finishProcess(QualifiedInfoUpdateCallback.UpdateResult result, MwException ex) {
        Timber.d("[%s] finishProcess(): Update process : FINISH(result=%s)", mPlan, result.toString());

        switch (result) {
            case SUCCESS:
            case SKIPPED:
                break;
            case NOT_MODIFIED:
                QualifiedInfoHolder.forPlan(mPlan, select).loadQualifiedInfo();
                break;
            default:
                if (!QualifiedInfoHolder.forPlan(mPlan, select).isMetadataLoaded()) {
                    QualifiedInfoSharedPreferences.forPlan(mPlan, select).removeLastModifiedInfo();
                }
                break;
        }

        // The flag is cleared under the lock before the callback runs, so the callback may start
        // another update() without being refused.
        synchronized (this) {
            mProcessing = false;
        }

        // コールバック呼び出し
        if (mCallback != null) {
            Timber.d("[%s] finishProcess(): Call update-callback(result=%s)", mPlan, result.toString());
            mCallback.onUpdateFinished(result, ex);
        }
    }

    @Override
    public void onFailure(MwDownloadSession session, MwException ex) {
        Timber.d("[%s] onFailure(): Request qualifiedInfo : FAILED.", mPlan);
        finishProcess(QualifiedInfoUpdateCallback.UpdateResult.DOWNLOAD_FAILED, ex);
    }

    @Override
    public boolean onResponse(MwDownloadSession session, Response response) {
        // Each branch that calls finishProcess returns true. Every branch but the null case closes
        // the body first.
        if (response == null) {
            Timber.d("[%s] onResponse(): response is null", mPlan);
            finishProcess(QualifiedInfoUpdateCallback.UpdateResult.DOWNLOAD_FAILED,
                    new MwHttpException(mReqUrl, "response is null"));
            return true;
        } else if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            Timber.d("[%s] onResponse(): Request qualifiedInfo : NOT-MODIFIED", mPlan);
            HttpUtility.responseBodyClose(response, "onResponse");
            finishProcess(QualifiedInfoUpdateCallback.UpdateResult.NOT_MODIFIED);
            return true;
        } else if (response.code() == Constants.HTTP_RANGE_NOT_SATISFIABLE) {
            return false;
        } else if (!response.isSuccessful()) {
            Timber.d("[%s] onResponse(): Request qualifiedInfo : FAILED", mPlan);
            HttpUtility.responseBodyClose(response, "onResponse");
            finishProcess(QualifiedInfoUpdateCallback.UpdateResult.DOWNLOAD_FAILED,
                    new MwHttpException(response, "Failed to download qualifiedInfo"));
            return true;
        }
        // アップデート時にServiceTypeが変更されていた場合に備えてアップデート処理をスキップ
        ServiceType targetServiceType = null;
        // A service type that changed since update() means this data belongs to another account;
        // the result is discarded and reported as NOT_MODIFIED.
        if (select.equals(ServiceSelect.MAIN)) {
            targetServiceType = ServiceManager.getInstance().getServiceType(AccountType.MAIN);
        } else {
            targetServiceType = ServiceManager.getInstance().getServiceType(AccountType.SUB);
        }
        if (mServiceType != targetServiceType) {
            Timber.d("[%s] onResponse():Wrong ServiceType %s -> %s",
                      mPlan, mServiceType, ServiceManager.getInstance().getServiceType(AccountType.SUB));
            HttpUtility.responseBodyClose(response, "onResponse");
            finishProcess(QualifiedInfoUpdateCallback.UpdateResult.NOT_MODIFIED);
            return true;
        }

        // A response whose Last-Modified matches the stored info is treated as unchanged, even
        // after checkUpdate reported UPDATED.
        if ((mLastModifiedInfo != null) && !mLastModifiedInfo.isLastModifiedUpdated(response)) {
            Timber.d("[%s] onResponse(): qualifiedInfo was not updated because of Last-Modified.", mPlan);
            HttpUtility.responseBodyClose(response, "onResponse");
            finishProcess(QualifiedInfoUpdateCallback.UpdateResult.NOT_MODIFIED);
            return true;
        }
        // False lets the session go on saving the body, which later arrives in onSuccess.
        return false;
    }

    @Override
    public void onSuccess(MwDownloadSession session, File saveFile) {
        // The service type is checked again because it can change while the body downloads; a
        // changed type discards the saved archive without unpacking it.
        Timber.d("[%s] start onSuccess(%s)", mPlan, saveFile);

        // アップデート時にServiceTypeが変更されていた場合に備えてアップデート処理をスキップ
        ServiceType targetServiceType = null;
        if (select.equals(ServiceSelect.MAIN)) {
            targetServiceType = ServiceManager.getInstance().getServiceType(AccountType.MAIN);
        } else {
            targetServiceType = ServiceManager.getInstance().getServiceType(AccountType.SUB);
        }
        if (mServiceType != targetServiceType) {
            Timber.d("[%s] onSuccess():Wrong ServiceType %s -> %s",
                      mPlan, mServiceType, ServiceManager.getInstance().getServiceType(AccountType.SUB));
            finishProcess(QualifiedInfoUpdateCallback.UpdateResult.NOT_MODIFIED);
            return;
        }

        List<File> jsonFileList = null;
        try {
            // uncompress deletes the archive whether or not unpacking succeeds, so a failure here
            // leaves nothing to retry from.
            jsonFileList = uncompress(saveFile);
        } catch (Exception ex) {
            Timber.e(ex, "[%s] onSuccess(): Uncompress archive-file : EXCEPTION", mPlan);
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0219, "1-1,%s,%s", mPlan, ex);
        }

        // Null results either from an exception above or from the archive utility returning null;
        // both finish as UNCOMPRESS_FAILED.
        if (jsonFileList == null) {
            Timber.d("[%s] onSuccess(): Uncompress archive-file : FAILED", mPlan);
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0219, "1-2,%s",
                    mPlan);

            finishProcess(QualifiedInfoUpdateCallback.UpdateResult.UNCOMPRESS_FAILED);
            return;
        }
        Timber.d("[%s] onSuccess(): Uncompress archive-file : DONE(file count=%d)", mPlan, jsonFileList.size());

        // A failed save deletes the extracted files and finishes as JSON_ERROR without recording
        // new headers.
        if (!saveQualifiedInfo(jsonFileList, select)) {
            Timber.d("[%s] onSuccess(): Check and save json-files : FAILED", mPlan);
            deleteJsonFiles(jsonFileList);
            finishProcess(QualifiedInfoUpdateCallback.UpdateResult.JSON_ERROR);
            return;
        }
        Timber.d("[%s] onSuccess(): Check and save json-files : DONE", mPlan);

        // Must stay after saveQualifiedInfo: saveQualifiedInfoNewPickup reads the holder's
        // previous new-pickup list to detect a change, and that needs the holder not yet reloaded.
        QualifiedInfoHolder.forPlan(mPlan, select).loadQualifiedInfo(true);

        // lastmodifiedの取得
        JsonLastModifiedInfo lastModifiedInfo = new JsonLastModifiedInfo(session.getResponse());
        QualifiedInfoSharedPreferences.forPlan(mPlan, select).saveLastModifiedInfo(mReqUrl, lastModifiedInfo);
        Timber.d("[%s] onSuccess(): Set lastModifiedInfo : DONE", mPlan);

        // jsonファイルの削除
        deleteJsonFiles(jsonFileList);
        Timber.d("[%s] onSuccess(): Delete json-files : DONE", mPlan);

        finishProcess(QualifiedInfoUpdateCallback.UpdateResult.SUCCESS);
        Timber.d("[%s] end onSuccess()", mPlan);
    }

    /**
     * アーカイブファイルの展開処理を行う。
     * 展開後（失敗時も含む）アーカイブファイルは削除する。
     *
     * @param saveFile アーカイブファイル
     * @return 展開されたファイルのリスト
     * @throws IOException
     */
    private List<File> uncompress(File saveFile) throws IOException {
        // The archive is deleted in the finally block, so exceptions still propagate after
        // cleanup; a failed delete is only logged.
        Timber.d("[%s] start uncompress(%s)", mPlan, saveFile.getName());
        List<File> fileList;
        try {
            fileList = ArchiveUtility.uncompressTgz(saveFile);
        } finally {
            if (!saveFile.delete()) {
                Timber.d("uncompress(): Failed to delete archive-file.(%s)", saveFile.getAbsolutePath());
            }
        }
        Timber.d("[%s] end uncompress()", mPlan);
        return fileList;
    }

    /**
     * Jsonファイルのファイルチェック、チェック後に必要データの保持・保存を実行
     *
     * @param jsonFileList Jsonファイルリスト
     * @param serviceSelect サービス選択内容
     * @return 保存成否
     */
    private boolean saveQualifiedInfo(List<File> jsonFileList, final ServiceSelect serviceSelect) {
        // A false return makes onSuccess finish as JSON_ERROR.
        Timber.d("[%s] start saveQualifiedInfo(%s)", mPlan, jsonFileList);

        // An archive that yields no files counts as a failure.
        if (jsonFileList.isEmpty()) {
            Timber.d("[%s] end saveQualifiedInfo(): jsonFileList is empty.", mPlan);
            return false;
        }
        AccountType accountType = serviceSelect.equals(ServiceSelect.MAIN) ? AccountType.MAIN : AccountType.SUB;
        // A metadata type of NONE for the selected account is treated as logged out, and nothing
        // is saved.
        if (ServiceManager.getInstance().getMetadataType(accountType) == MetadataType.NONE) {
            Timber.d("[%s] saveQualifiedInfo:  Illegal metadata-type : Regard as logout, so do nothing.", mPlan);
            return false;
        }

        // Whether preferences already hold qualified info; when they do, an empty new list leaves
        // the previous data in place instead of replacing it, and missing-file logs are
        // suppressed.
        boolean isExistQualifiedInfo = QualifiedInfoSharedPreferences.forPlan(mPlan, serviceSelect).hasQualifiedInfo();
        QualifiedInfoSharedPreferences sharedPreferences = QualifiedInfoSharedPreferences.forPlan(mPlan, serviceSelect);

        List<JsonQualifiedInfo> tagListAll = new ArrayList<>();
        List<JsonContentQualifiedInfo> contentList = new ArrayList<>();

        // MAIN reads only the 20-xx files; other selects read QUALIFIED_FILE_NAME in its order.
        String[] fileList = serviceSelect.equals(ServiceSelect.MAIN) ? MAIN_TABS_FILE_NAME : QUALIFIED_FILE_NAME;
        for (String fileName: fileList) {
            List<JsonQualifiedInfo> tagList = readQualifiedInfoFile(
                    isExistQualifiedInfo, fileName, JsonQualifiedInfo.class);
            // Null means the file is missing, marked .none, or unreadable, and such files add
            // nothing.
            if (tagList == null) {
                continue;
            }

            // The three name arrays share no name, so exactly one branch handles each file.
            if (Arrays.asList(ENTRY_FILE_NAME).contains(fileName)) {
                createContentListAndTagList(tagList, contentList, fileName);
                tagListAll.addAll(tagList);
            }
            if (Arrays.asList(TABS_FILE_NAME).contains(fileName)) {
                removeInvalidList(tagList, fileName);
                tagListAll.addAll(tagList);
            }
            if (Arrays.asList(MAIN_TABS_FILE_NAME).contains(fileName)) {
                createMainContentListAndTagList(tagList, contentList, fileName);
                tagListAll.addAll(tagList);
            }
        }

        Timber.d("[%s] save qualifiedInfo: Save json data.", mPlan);
        // Example: with data already stored and no valid tag in any file, the old tags are kept;
        // on a first load the empty list is saved.
        if (isExistQualifiedInfo && CollectionUtility.isEmpty(tagListAll)) {
            Timber.d("[%s] save qualifiedInfo: tagListAll is empty. isExistQualifiedInfo = true.", mPlan);
        } else {
            if (CollectionUtility.isEmpty(tagListAll)) {
                Timber.d("[%s] save qualifiedInfo: tagListAll is empty.", mPlan);
            }
            sharedPreferences.saveJsonData(ConfigurationKey.QUALIFIED_TAGS, tagListAll, isExistQualifiedInfo);
        }

        Timber.d("[%s] save qualifiedInfo: Save json data.", mPlan);
        // Content entries follow the same rule as tags: an empty list replaces stored data only on
        // a first load.
        if (isExistQualifiedInfo && CollectionUtility.isEmpty(contentList)) {
            Timber.d("[%s] save qualifiedInfo: contentList is empty. isExistQualifiedInfo = true.", mPlan);
        } else {
            if (CollectionUtility.isEmpty(contentList)) {
                Timber.d("[%s] save qualifiedInfo: contentList is empty.", mPlan);
            }
            sharedPreferences.saveJsonData(ConfigurationKey.QUALIFIED_CONTENTS, contentList, isExistQualifiedInfo);
        }

        // MAIN以外の場合のみ動作
        if (serviceSelect != ServiceSelect.MAIN) {
            saveQualifiedInfoTrend(serviceSelect, isExistQualifiedInfo);
            saveQualifiedInfoNewPickup(serviceSelect, isExistQualifiedInfo);
            saveQualifiedInfoGenre(serviceSelect, isExistQualifiedInfo);
            saveQualifiedInfoPersonalize(serviceSelect, isExistQualifiedInfo);
        }
        Timber.d("[%s] end saveQualifiedInfo() -> true", mPlan);
        // True is returned even when every file was missing, as long as the checks above passed.
        return true;
    }

    private void saveQualifiedInfoTrend(final ServiceSelect serviceSelect, boolean isExistQualifiedInfo) {
        saveSpecifiedQualifiedInfo(serviceSelect, ConfigurationKey.QUALIFIED_TREND, QUALIFIED_NAME_11_02,
                JsonQualifiedInfoIds.class, isExistQualifiedInfo);
    }

    /**
     * The new-pickup selection is cleared only when both the old and new lists exist and differ;
     * List.equals compares them element by element in order.
     */
    private void saveQualifiedInfoNewPickup(final ServiceSelect serviceSelect, boolean isExistQualifiedInfo) {
        List<JsonQualifiedInfoIds> newPickupNewSelectList = saveSpecifiedQualifiedInfo(serviceSelect,
                ConfigurationKey.QUALIFIED_NEW_PICKUP, QUALIFIED_NAME_11_03,
                JsonQualifiedInfoIds.class, isExistQualifiedInfo);
        // Taken from the holder before onSuccess reloads it, so this is still the previously
        // loaded list.
        List<JsonQualifiedInfoIds> newPickupOldList = QualifiedInfoHolder.forPlan(mPlan, serviceSelect)
                .getQualifiedInfoNewPickupList();

        if (newPickupOldList != null && newPickupNewSelectList != null
                && !newPickupOldList.equals(newPickupNewSelectList)) {
            Timber.d("updated new pickup list. remove memory and shared preferences.");
            NewPickupSelector.removeMemoryAndSharedPreferences();
        }
    }

    private void saveQualifiedInfoGenre(final ServiceSelect serviceSelect, boolean isExistQualifiedInfo) {
        saveSpecifiedQualifiedInfo(serviceSelect,
                ConfigurationKey.QUALIFIED_MAGAZINE_GENRE,
                QUALIFIED_NAME_MAGAZINE_GENRE,
                JsonQualifiedInfoMagazineGenre.class,
                isExistQualifiedInfo);
    }

    private void saveQualifiedInfoPersonalize(final ServiceSelect serviceSelect, boolean isExistQualifiedInfo) {
        saveSpecifiedQualifiedInfo(serviceSelect,
                ConfigurationKey.QUALIFIED_PERSONALIZE_SETTING,
                QUALIFIED_NAME_PERSONALIZE_SETTING,
                JsonQualifiedInfoPersonalizeSetting.class,
                isExistQualifiedInfo);
    }

    /**
     * Returns the list read from the file even when saving was skipped because it was empty over
     * existing data, and null when the file was absent or unreadable.
     */
    private <T> List<T> saveSpecifiedQualifiedInfo(
            final ServiceSelect serviceSelect,
            ConfigurationKey configurationKey,
            String fileName,
            Class<T> cls,
            boolean isExistQualifiedInfo
    ) {
        QualifiedInfoSharedPreferences sharedPreferences = QualifiedInfoSharedPreferences.forPlan(mPlan, serviceSelect);

        List<T> jsonObjActual = readQualifiedInfoFile(isExistQualifiedInfo, fileName, cls);
        if (jsonObjActual == null) {
            return null;
        }
        if (isExistQualifiedInfo && CollectionUtility.isEmpty(jsonObjActual)) {
            Timber.d("[%s] [%s] qualifiedInfo is empty. isExistQualifiedInfo = true.", mPlan, fileName);
        } else {
            if (CollectionUtility.isEmpty(jsonObjActual)) {
                Timber.d("[%s] [%s] qualifiedInfo is empty.", mPlan, fileName);
            }
            sharedPreferences.saveJsonData(configurationKey, jsonObjActual, isExistQualifiedInfo);
        }
        return jsonObjActual;
    }

    /**
     * Returns null unless the .json file exists. The missing-file and empty-file errors are logged
     * only on a first load and only when isSendQualifiedInfoErrorLog allows it.
     */
    private <T> List<T> readQualifiedInfoFile(boolean isExistQualifiedInfo, String firstFileName, Class<T> cls) {
        File targetFile = new File(mDirPath, firstFileName + FILE_TYPE_JSON);
        Timber.d("[%s] saveQualifiedInfo: Check and read: %s", mPlan, firstFileName.toUpperCase(Locale.US));
        FileStatus fileStatus = fileStateCheck(targetFile);
        boolean sendLog = isSendQualifiedInfoErrorLog(firstFileName);

        // JSONが実在しない場合、ログ出力
        if (!isExistQualifiedInfo && fileStatus == FileStatus.NOT && sendLog) {
            // A file marked .none counts as deliberately absent and is never logged here; only a
            // file with neither marker nor JSON is.
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0218, "%s",
                    firstFileName + FILE_TYPE_JSON);
        }
        if (fileStatus != FileStatus.JSON) {
            return null;
        }
        /* JSONオブジェクトの読み込み */
        List<T> jsonObj = JsonUtility.readJsonListFile(targetFile, cls);
        // Null or empty parse results are both logged under NO_0219 and still returned to the
        // caller.
        if (!isExistQualifiedInfo && CollectionUtility.isEmpty(jsonObj) && sendLog) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_0219, "2,%s",
                    firstFileName + FILE_TYPE_JSON);
        }

        return jsonObj;
    }

    /**
     * Logging is suppressed for 10-01 and 11-03 when the SUB account's service id is a business
     * account; this check uses the SUB account whatever select is.
     */
    private boolean isSendQualifiedInfoErrorLog(String firstFileName) {
        // ログ出力有無を判定
        String sid = ServiceManager.getInstance().getServiceId(AccountType.SUB);
        if (ServiceManager.getInstance().isBizAccount(sid) && (
                TextUtils.equals(firstFileName, QUALIFIED_NAME_10_01)
                || TextUtils.equals(firstFileName, QUALIFIED_NAME_11_03))) {
            return false;
        }
        return true;
    }

    // Jsonファイル情報よりListを作成
    private void createContentListAndTagList(List<JsonQualifiedInfo> tagList, List<JsonContentQualifiedInfo> contentList, String fileName) {
        // The tag list is edited in place: invalid tags are removed and each remaining tag gets
        // this file's tab id. orderSort sorts the tag's own id list, so invalid ids are removed
        // from the saved tag too.
        Iterator<JsonQualifiedInfo> lt = tagList.iterator();
        while (lt.hasNext()) {
            JsonQualifiedInfo qualifiedInfo = lt.next();
            // Jsonよりの必須項目の存在を確認（タグIDがない場合、破棄する
            // 判定処理の後にタブのタグID を設定する。
            if (!qualifiedInfo.isValid()) {
                lt.remove();
                continue;
            }
            //ContentQualifiedInfoにタグ情報を登録（タグIDの設定後に実行する。)
            qualifiedInfo.setTabId(fileName);
            //タグに紐づいた記事がない場合、処理を中止
            if (qualifiedInfo.getIds() == null) {
                // A tag without ids stays in the saved tag list but adds no content entries.
                continue;
            }
            List<JsonQualifiedInfoIds> contentInfoList = orderSort(qualifiedInfo.getIds());
            Iterator<JsonQualifiedInfoIds> c = contentInfoList.iterator();
            // Only the first valid entry per tag is latest: orders 3,1,2 sort to 1,2,3, so order 1
            // is latest; if order 1 is invalid, order 2 takes its place, since the flag clears
            // only on a valid entry.
            boolean todaySelect = true;

            while (c.hasNext()) {
                JsonQualifiedInfoIds contentInfo = c.next();
                if (!contentInfo.isValid()) {
                    c.remove();
                    continue;
                }
                JsonContentQualifiedInfo jsondata = new JsonContentQualifiedInfo();
                jsondata.setOrder(contentInfo.getOrder());
                // ContentQualifiedInfo登録
                jsondata.setTag(qualifiedInfo.getTagId());
                jsondata.setTagCode(qualifiedInfo.getTagCode());
                jsondata.setProductId(contentInfo.getId());
                jsondata.setName(contentInfo.getTextMain());
                if (!TextUtils.isEmpty(contentInfo.getSegmentNo())) {
                    jsondata.setSegmentNo(contentInfo.getSegmentNo());
                }
                if (!TextUtils.isEmpty(contentInfo.getStructuralId())) {
                    jsondata.setContentId(contentInfo.getStructuralId());
                }

                // ContentQualifiedInfoに並び順データ追加
                String nameSort = contentInfo.getTextExtra();
                if (!TextUtils.isEmpty(nameSort)) {
                    jsondata.setNameSort(nameSort);
                }
                String startDate = contentInfo.getTextSub();
                // 末尾3文字をカットする。
                if (!TextUtils.isEmpty(startDate) && startDate.length() > 3) {
                    // Drops the last three characters, so a ten-character value keeps seven;
                    // values of three characters or fewer leave the start date unset.
                    startDate = startDate.substring(0, startDate.length() - 3);
                    jsondata.setStartDate(startDate);
                }
                // ContentQualifiedInfoにFree2Get追加
                JsonQualifiedInfoIds.Free2Get free2Get = contentInfo.getFree2Get();
                if (free2Get != null) {
                    jsondata.setFree2Get(free2Get);
                }

                // ContentQualifiedInfoにLabel/Sub Label追加
                List<JsonQualifiedInfoIds.Label> labelList = contentInfo.getLabels();
                if (!CollectionUtility.isEmpty(labelList)) {
                    jsondata.setLabels(labelList);
                }
                List<JsonQualifiedInfoIds.SubLabel> subLabelList = contentInfo.getSubLabels();
                if (!CollectionUtility.isEmpty(subLabelList)) {
                    jsondata.setSubLabels(subLabelList);
                }

                // ContentQualifiedInfoにジャンルデータ追加
                if (!CollectionUtility.isEmpty(contentInfo.getGenreIds())) {
                    jsondata.setGenreIds(contentInfo.getGenreIds());
                }

                if (!TextUtils.isEmpty(contentInfo.getStartTime())) {
                    jsondata.setStartTime(contentInfo.getStartTime());
                }
                // 記事リストにタグのタブIDの設定
                jsondata.setTabId(fileName);
                // 11-01以外の場合は、最新フラグを設定
                if (QUALIFIED_NAME_11_01.equals(fileName)) {
                    jsondata.setLatest(false);
                } else {
                    if (todaySelect) {
                        jsondata.setLatest(true);

                        // タグ内の最初の記事だけ最新とする
                        todaySelect = false;

                    } else {
                        jsondata.setLatest(false);
                    }
                    // ContentQualifiedInfoにタグ名を雑誌名として追加
                    jsondata.setMagazine(qualifiedInfo.getName());

                    // 雑誌IDをセット
                    if (!TextUtils.isEmpty(contentInfo.getStructuralId())) {
                        // Set only when a structural id exists; the magazine id is derived from it
                        // by ContentId.
                        jsondata.setMagazineId(ContentId.getMagazineId(contentInfo
                                .getStructuralId()));
                    }

                    // 雑誌の並び順を保持
                    jsondata.setMagazineNameSort(qualifiedInfo.getNameAlt());
                }
                // List<ContentQualifiedInfo>に配列を詰める
                contentList.add(jsondata);
            }
        }
    }

    // Jsonファイル情報より無効なデータを除去
    private void removeInvalidList(List<JsonQualifiedInfo> tagList, String fileName) {
        // Applies the same tag and id filtering as createContentListAndTagList, including sorting
        // each tag's ids, but builds no content entries.
        Iterator<JsonQualifiedInfo> lt = tagList.iterator();
        while (lt.hasNext()) {
            JsonQualifiedInfo qualifiedInfo = lt.next();
            // Jsonよりの必須項目の存在を確認（タグIDがない場合、破棄する
            // 判定処理の後にタブのタグID を設定する。
            if (!qualifiedInfo.isValid()) {
                lt.remove();
                continue;
            }
            //ContentQualifiedInfoにタグ情報を登録（タグIDの設定後に実行する。)
            qualifiedInfo.setTabId(fileName);
            //タグに紐づいた記事がない場合、処理を中止
            if (qualifiedInfo.getIds() == null) {
                continue;
            }
            List<JsonQualifiedInfoIds> contentInfoList = orderSort(qualifiedInfo.getIds());
            Iterator<JsonQualifiedInfoIds> c = contentInfoList.iterator();

            while (c.hasNext()) {
                JsonQualifiedInfoIds contentInfo = c.next();
                if (!contentInfo.isValid()) {
                    c.remove();
                }
            }
        }
    }

    // Jsonファイル情報よりListを作成
    private void createMainContentListAndTagList(List<JsonQualifiedInfo> tagList, List<JsonContentQualifiedInfo> contentList, String fileName) {
        // Filters tags as the other builders do, but entries get no order, start date, genre,
        // latest or magazine fields.
        Iterator<JsonQualifiedInfo> lt = tagList.iterator();
        while (lt.hasNext()) {
            JsonQualifiedInfo qualifiedInfo = lt.next();
            // Jsonよりの必須項目の存在を確認（タグIDがない場合、破棄する
            // 判定処理の後にタブのタグID を設定する。
            if (!qualifiedInfo.isValid()) {
                lt.remove();
                continue;
            }
            //ContentQualifiedInfoにタグ情報を登録（タグIDの設定後に実行する。)
            qualifiedInfo.setTabId(fileName);
            //タグに紐づいた記事がない場合、処理を中止
            if (qualifiedInfo.getIds() == null) {
                continue;
            }
            List<JsonQualifiedInfoIds> contentInfoList = orderSort(qualifiedInfo.getIds());
            Iterator<JsonQualifiedInfoIds> c = contentInfoList.iterator();

            while (c.hasNext()) {
                JsonQualifiedInfoIds contentInfo = c.next();
                if (!contentInfo.isValid()) {
                    c.remove();
                    continue;
                }
                JsonContentQualifiedInfo jsondata = new JsonContentQualifiedInfo();
                jsondata.setProductId(contentInfo.getId());

                // ContentQualifiedInfo登録
                if (JsonQualifiedInfoIds.Type.SERIES_TAG_ID.toString().equals(contentInfo.getType())) {
                    // The tag is set only for entries whose type matches SERIES_TAG_ID; other
                    // entries keep no tag.
                    jsondata.setTag(contentInfo.getId());
                }
                jsondata.setName(contentInfo.getTextMain());
                if (!TextUtils.isEmpty(contentInfo.getSegmentNo())) {
                    jsondata.setSegmentNo(contentInfo.getSegmentNo());
                }
                if (!TextUtils.isEmpty(contentInfo.getStructuralId())) {
                    jsondata.setContentId(contentInfo.getStructuralId());
                }

                // ContentQualifiedInfoに並び順データ追加
                String nameSort = contentInfo.getTextExtra();
                if (!TextUtils.isEmpty(nameSort)) {
                    jsondata.setNameSort(nameSort);
                }

                // ContentQualifiedInfoにFree2Get追加
                JsonQualifiedInfoIds.Free2Get free2Get = contentInfo.getFree2Get();
                if (free2Get != null) {
                    jsondata.setFree2Get(free2Get);
                }

                // ContentQualifiedInfoにLabel/Sub Label追加
                List<JsonQualifiedInfoIds.Label> labelList = contentInfo.getLabels();
                if (!CollectionUtility.isEmpty(labelList)) {
                    jsondata.setLabels(labelList);
                }
                List<JsonQualifiedInfoIds.SubLabel> subLabelList = contentInfo.getSubLabels();
                if (!CollectionUtility.isEmpty(subLabelList)) {
                    jsondata.setSubLabels(subLabelList);
                }

                // 記事リストにタグのタブIDの設定
                jsondata.setTabId(fileName);
                // List<ContentQualifiedInfo>に配列を詰める
                contentList.add(jsondata);
            }
        }
    }

    /**
     * Directories and files already gone are skipped; a delete failure is only logged and does not
     * change the result.
     */
    private void deleteJsonFiles(List<File> jsonFileList) {

        Iterator<File> fi = jsonFileList.iterator();
        File file;
        while (fi.hasNext()) {
            file = fi.next();
            if (file.isDirectory()) {
                continue;
            }
            if (!file.exists()) {
                continue;
            }
            if (!file.delete()) {
                Timber.d("[%s] deleteJsonFiles(): Delete json-file(%s) : FAILED", mPlan, file.getName());
            }
        }
    }

    /**
     * Sorts the given list in place by ascending order value and returns that same list;
     * Collections.sort is stable, so entries with equal order keep their file order.
     */
    private List<JsonQualifiedInfoIds> orderSort(List<JsonQualifiedInfoIds> qualifiedList) {

        Collections.sort(qualifiedList, new Comparator<JsonQualifiedInfoIds>() {
            @Override
            public int compare(JsonQualifiedInfoIds left, JsonQualifiedInfoIds right) {
                return left.getOrder() - right.getOrder();
            }
        });
        return qualifiedList;
    }

    /**
     * ファイルの状態をチェックするメソッド。
     *
     * @param targetFile チェック対象ファイル
     * @return NOT:ファイルが存在しない / JSON:JSONファイルが存在する / NONE:.noneファイルが存在する
     */
    private FileStatus fileStateCheck(File targetFile) {
        // Checks existence only, never content. An existing .json file wins over a .none marker,
        // and the marker is looked for only when the JSON file is missing.
        String targetPathStirng = targetFile.getPath();
        Timber.d("[%s] start fileStateCheck path(%s)", mPlan, targetPathStirng);

        String targetFileName = targetFile.getName();

        FileStatus check;
        //JSONファイルが存在しない場合
        if (!targetFile.exists()) {

            //拡張子が.noneのファイルが存在する場合
            File file = new File(targetFile.getParentFile(), targetFileName + FILE_TYPE_NONE);
            if (file.exists()) {
                check = FileStatus.NONE;
                Timber.d("[%s] end fileStateCheck there is a .none File(%s)", mPlan, check);
            }
            //ファイルは存在しない場合
            else {
                check = FileStatus.NOT;
                Timber.d("[%s] end fileStateCheck there is no .json/.none File(%s)", mPlan, check);
            }
        }
        //JSONファイルが存在する場合
        else {
            check = FileStatus.JSON;
            Timber.d("[%s] end fileStateCheck there is a .json File(%s)", mPlan, check);
        }
        return check;
    }
}
