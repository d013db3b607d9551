/*
 * Downloads a compressed plan list from the CDN URL that ServerManager supplies, as a conditional
 * GET, unpacks it, and stores the contents of functions.json as a JSON string in preferences.
 * download() builds the request with the stored validator headers and enqueues it, with this
 * object as the session callback. The session then calls onResponse, followed by onSuccess or
 * onFailure. Each handled outcome reaches the caller through finishProcess, which also clears
 * mProcessing, so only one download runs at a time. mReqUrl and mLastModifiedInfo are set in
 * download and read again by the callbacks.
 */
package jp.ixrivo.app.core.identity.behavior;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ArchiveUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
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

import timber.log.Timber;

class PlanInfoController extends MwDownloadCallback {

    /**
     * Name of the archive entry that is parsed and stored; saveFunctionFile fails when no regular
     * file of this name was extracted.
     */
    private static final String FUNCTION_INFO_NAME = "functions.json";

    /**
     * App files directory, set on each download; the archive is written there under the last path
     * segment of the request URL.
     */
    private String mDirPath = "";

    private String mReqUrl = "";

    /**
     * Receives the final Result; it is replaced on each download call and may be null, in which
     * case results are only logged.
     */
    private PlanInfoDownloadCallback mCallback = null;

    /**
     * Guards against overlapping downloads; it is set under the object lock in download and
     * cleared in finishProcess, or when download itself throws.
     */
    private boolean mProcessing = false;

    /**
     * Validators loaded from preferences at download start; they are sent as request headers and
     * later compared against the response in onResponse.
     */
    private JsonLastModifiedInfo mLastModifiedInfo = new JsonLastModifiedInfo();

    public PlanInfoController() {
        /* no op */
    }

    public synchronized boolean isProcessing() {
        return mProcessing;
    }

    /**
     * Returns false with no side effects while a download is running. Returns true once the
     * request is enqueued, and the result then arrives later through the callback. Returns false
     * if building the request threw.
     */
    public synchronized boolean download(PlanInfoDownloadCallback callback) {

        if (mProcessing) {
            return false;
        }

        Timber.d("download(): Update process : START");

        mProcessing = true;

        mDirPath = ContextUtility.getContext().getFilesDir().getAbsolutePath();
        mCallback = callback;

        try {
            mReqUrl = ServerManager.getInstance().getCdnUrlForFunction();
            Timber.d("download(): (request-URL=%s)", mReqUrl);

            mLastModifiedInfo = PlanInfoSharedPreferences.loadLastModifiedInfo(mReqUrl);
            Timber.d("download(): Get lastModifiedInfo : DONE");

            OkHttpClient client = MwDownloadClient.getInstance();

            Request.Builder builder = new MwRequestBuilder().setCacheControl();

            builder.url(mReqUrl);
            JsonLastModifiedInfo lastModifiedInfo = mLastModifiedInfo;
            // Each stored entry becomes a request header with its own key and value, and entries
            // with null values are skipped, so the server can answer 304 when the content is
            // unchanged.
            if (lastModifiedInfo != null) {
                for (Map.Entry<String, String> entry : lastModifiedInfo.entrySet()) {
                    Timber.d("download(): (request-header [%s]=%s)",
                            entry.getKey(),
                            entry.getValue());
                    if (entry.getValue() != null) {
                        builder.addHeader(entry.getKey(), entry.getValue());
                    }
                }
            }

            Request request = builder.get().build();

            Timber.d("download(): Request plan info : START");

            HttpUrl url = request.url();
            // The local name is the final URL path segment, so a URL ending in /x/list.tgz is
            // saved as list.tgz in the files directory.
            String fileName = url.pathSegments().get(url.pathSegments().size() - 1);

            File downloadFile = new File(mDirPath, fileName);
            MwDownloadClient.newSession(client, request).enqueue(downloadFile, false, this);

            return true;

        } catch (Exception e) {
            Timber.e(e, "download(): Request plan info : EXCEPTION");
            // Reset here because no callback will fire for a request that was never enqueued;
            // otherwise isProcessing would stay true and every later download would be refused.
            mProcessing = false;
        }

        return false;
    }

    /**
     * The callback runs before the flag is cleared and without holding the lock, so a download
     * call made from inside onDownloadFinished still returns false.
     */
    private void finishProcess(PlanInfoDownloadCallback.Result result) {

        Timber.d("finishProcess(): Download process : FINISH(result=%s)", result);

        if (mCallback != null) {
            Timber.d("finishProcess(): Call callback(result=%s)", result);
            mCallback.onDownloadFinished(result);
        }
        synchronized (this) {
            mProcessing = false;
        }
    }

    @Override
    public void onFailure(MwDownloadSession session, MwException exception) {

        Timber.d("onFailure(): Request plan info : FAILED.");
        finishProcess(PlanInfoDownloadCallback.Result.DOWNLOAD_FAILED);
    }

    /**
     * Returns true on every path that has already reported a result through finishProcess. It
     * returns false only for 416 and for a changed successful response, which leaves further
     * handling to the download session.
     */
    @Override
    public boolean onResponse(MwDownloadSession session, Response response) {

        if (response == null) {
            Timber.d("onResponse(): (response is null)");
            finishProcess(PlanInfoDownloadCallback.Result.DOWNLOAD_FAILED);
            return true;
        }
        Timber.d("onResponse(): (response-code=%d)", response.code());

        // 304 means the stored validators still match, so the stored plan list is kept.
        if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            Timber.d("onResponse(): Request plan info : NOT-MODIFIED");
            HttpUtility.responseBodyClose(response, "onResponse");
            finishProcess(PlanInfoDownloadCallback.Result.NOT_MODIFIED);
            return true;
        }

        // 404 / 403: plan info does not exist on the server
        if (response.code() == HttpURLConnection.HTTP_NOT_FOUND
                || response.code() == 403) {

            Timber.d("onResponse(): Request plan info : Not found");

            HttpUtility.responseBodyClose(response, "onResponse");

            // If a plan list was stored, it is cleared together with its validators and reported
            // as SUCCESS, because the stored data changed. With nothing stored there is no change,
            // so the result is NOT_MODIFIED.
            if (!CollectionUtility.isEmpty(PlanInfoSharedPreferences.loadFunctionJsonData())) {
                PlanInfoSharedPreferences.saveJsonData(ConfigurationKey.FUNCTION_INFO, "");
                PlanInfoSharedPreferences.removeLastModifiedInfo();
                finishProcess(PlanInfoDownloadCallback.Result.SUCCESS);
            } else {
                finishProcess(PlanInfoDownloadCallback.Result.NOT_MODIFIED);
            }

            return true;
        }

        if (response.code() == 416) {
            return false;
        }

        if (!response.isSuccessful()) {
            Timber.d("onResponse(): Request plan info : FAILED");
            HttpUtility.responseBodyClose(response, "onResponse");
            finishProcess(PlanInfoDownloadCallback.Result.DOWNLOAD_FAILED);
            return true;
        }

        JsonLastModifiedInfo lastModifiedInfo = mLastModifiedInfo;
        if (lastModifiedInfo != null) {
            // Second check for a 200 response: when isLastModifiedUpdated reports no change
            // against the stored info, the body is discarded and NOT_MODIFIED is reported.
            if (!lastModifiedInfo.isLastModifiedUpdated(response)) {
                Timber.d("onResponse(): " +
                        "Plan info was not updated because of Last-Modified.");
                HttpUtility.responseBodyClose(response, "onResponse");
                finishProcess(PlanInfoDownloadCallback.Result.NOT_MODIFIED);
                return true;
            }
        }

        return false;
    }

    /**
     * Unpacks, validates and stores the plan list. The new validators are saved only after storing
     * succeeds, so a failed parse keeps the old ones and the next download fetches the archive
     * again.
     */
    @Override
    public void onSuccess(MwDownloadSession session, File downloadFile) {

        Timber.d("start onSuccess(%s)", downloadFile);

        List<File> jsonFileList;

        try {
            jsonFileList = uncompress(downloadFile);
        } catch (IOException e) {
            LogGenerate.addErrorLog(PriorityType.LOW, ComponentCode.MWSDK_CORE, ErrorNo.NO_0502,
                    "%s,%s", downloadFile, e);
            Timber.e(e, "onSuccess(): Uncompress archive-file : EXCEPTION");
            // Setting null lets the single check below cover both an exception and a null list
            // returned from the archive utility; both lead to UNCOMPRESS_FAILED.
            jsonFileList = null;
        }

        if (jsonFileList == null) {
            Timber.d("onSuccess(): Uncompress archive-file : FAILED");
            finishProcess(PlanInfoDownloadCallback.Result.UNCOMPRESS_FAILED);
            return;
        }
        Timber.d("onSuccess(): Uncompress archive-file : DONE(file count=%d)", jsonFileList.size());

        if (!saveFunctionFile(jsonFileList)) {
            Timber.d("onSuccess(): Check and save json-files : FAILED");
            // Extracted files are removed on both the failure path and the success path, so they
            // do not pile up in the files directory.
            deleteJsonFiles(jsonFileList);
            finishProcess(PlanInfoDownloadCallback.Result.JSON_ERROR);
            return;
        }
        Timber.d("onSuccess(): Check and save json-files : DONE");

        PlanInfoSharedPreferences.saveLastModifiedInfo(mReqUrl,
                new JsonLastModifiedInfo(session.getResponse()));
        Timber.d("onSuccess(): Set lastModifiedInfo : DONE");

        deleteJsonFiles(jsonFileList);
        Timber.d("onSuccess(): Delete json-files : DONE");

        finishProcess(PlanInfoDownloadCallback.Result.SUCCESS);

        Timber.d("end onSuccess()");
    }

    /**
     * uncompress archive-file to json-file.
     * @param archiveFile archive-file
     * @return list of uncompressed json-files
     * @throws IOException after failed to uncompress
     */
    private List<File> uncompress(File archiveFile) throws IOException {

        Timber.d("start uncompress(%s)", archiveFile.getName());
        List<File> jsonFileList = new ArrayList<>();

        // The archive is deleted whether extraction succeeds or throws; the exception still
        // propagates to onSuccess.
        try {
            jsonFileList = ArchiveUtility.uncompressTgz(archiveFile);
        } finally {
            if (!archiveFile.delete()) {   // archive-file should be deleted.
                Timber.d("uncompress(): Failed to delete archive-file.(%s)",
                        archiveFile.getAbsolutePath());
            }
        }

        Timber.d("end uncompress()");
        return jsonFileList;
    }

    /**
     * Returns false when the list is empty, when no regular file named functions.json is present,
     * or when serialization fails. Otherwise it overwrites the stored plan data.
     */
    private boolean saveFunctionFile(List<File> jsonFileList) {
        Timber.d("start saveFunctionFile(%s)", jsonFileList);

        List<JsonPlan> jsonPlans = new ArrayList<>();

        if (jsonFileList.isEmpty()) {
            Timber.d("end saveFunctionFile(): jsonFileList is empty.");
            return false;
        }

        List<String> functionsFilePath = new ArrayList<>();
        // Check exist json-file
        for (File jsonFile : jsonFileList) {
            if (jsonFile.isFile()) {
                functionsFilePath.add(jsonFile.getName());
            }
        }
        if (!functionsFilePath.contains(FUNCTION_INFO_NAME)) {
            Timber.d("saveFunctionFile(): json-file(%s) is not exist.", FUNCTION_INFO_NAME);
            return false;
        }

        // Read plan list from json-file
        for (File jsonFile : jsonFileList) {
            if (!jsonFile.isDirectory()
                    && FUNCTION_INFO_NAME.equals(jsonFile.getName())) {
                jsonPlans = JsonUtility.readJsonListFile(jsonFile, JsonPlan.class);
            }
        }

        // Check json-format
        String functionsInfoString;
        // Re-serializing the parsed list checks that it can be written back as JSON, and it
        // produces the exact string that gets stored.
        try {
            functionsInfoString = LoganSquare.serialize(jsonPlans);
        } catch (Exception e) {
            Timber.e(e, "saveFunctionFile(): Check json-format : EXCEPTION");
            return false;
        }

        // Save data for new json-file
        PlanInfoSharedPreferences.saveJsonData(ConfigurationKey.FUNCTION_INFO, functionsInfoString);

        Timber.d("end saveFunctionFile()");
        return true;
    }

    /**
     * Only non-directory entries are deleted, so directories created by extraction remain; a
     * failed delete is only logged.
     */
    private void deleteJsonFiles(List<File> jsonFileList) {
        Timber.d("deleteJsonFiles(%s) called.", jsonFileList);

        for (File jsonFile : jsonFileList) {
            if (!jsonFile.isDirectory() && jsonFile.exists() && !jsonFile.delete()) {
                Timber.d("deleteJsonFiles(): Delete json-file(%s) : FAILED", jsonFile.getName());
            }
        }
    }
}
