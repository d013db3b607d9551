/*
 * Keeps per-name lists of JSON-line records in sync with files on a CDN, and serves them from a
 * static memory cache or from files in app storage. A read resolves the hashed key from the
 * subclass. It may then post a CheckUpdatedRequest and an UpdateRequest to the two shared task
 * managers, and finally loads through getValueInner or loadModelsFromValueFile. Loading parses
 * each non-empty line into a model through a Map constructor, drops duplicates by unique key and
 * update time, decrypts private areas and caches the list under file type name plus hashed key.
 * The task managers, the cache and the key list are static, so instances with the same name share
 * data, and cancel and clear calls reach every instance. Subclasses supply the hashed key and
 * model class, and may override the check, server-date and key-list hooks.
 */
package jp.ixrivo.app.core.identity.coadb;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.task.AsyncTaskRequest;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadSharedPreferences;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbBaseModel;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.key.KeyManager;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.compress.utils.IOUtils;

import timber.log.Timber;

/**
 * COA-DBの基底クラス.
 */
public abstract class CoaDb {
    /**
     * COA-DB ファイルの更新チェック要求を処理するマネージャ.
     * クラスフィールドとして全インスタンスで共有する.
     */
    private static TaskManager<CoaDbController.IsUpdatedResult> sCheckUpdatedRequestManager
            = new TaskManager<>("CheckUpdatedCoaDbTask", new TaskManager.WaitPolicy());

    /**
     * COA-DB ファイルの更新を処理するマネージャ.
     * クラスフィールドとして全インスタンスで共有する.
     */
    private static TaskManager<CoaDbController.UpdateResult> sUpdateRequestManager
            = new TaskManager<>("UpdateCoaDbTask", new TaskManager.WaitPolicy());

    /**
     * メモリ上の COA-DB キャッシュ.
     * static とすることで、複数インスタンス間でもキャッシュを共有できる.
     */
    private static Map<String, Map<String, List<? extends CoaDbBaseModel>>> sCoaDbValues
            = new ConcurrentHashMap<>();

    /**
     * Hashed keys already confirmed current. A key is added after a successful update or a
     * NO_UPDATE check, but only when updatesGetKeyList is true. getValue and checkValue skip the
     * update check for listed keys only while referGetKeyList is true. The synchronized wrapper
     * serializes concurrent add, contains and clear calls.
     */
    private static List<String> sGetKeyList =
            Collections.synchronizedList(new ArrayList<String>());

    /**
     * Receives the raw result of each update and each check request that the private getValue
     * posts, before that request's own callback runs. checkValue posts checks without forwarding
     * them here.
     */
    public interface GetValueUpdateResultListener{
        void onGetUpdateResult(CoaDbController.UpdateResult result);
        void onCheckUpdateResult(CoaDbController.IsUpdatedResult result);
    }

    /**
     * Optional. While it is null, the results are not forwarded anywhere.
     */
    private GetValueUpdateResultListener mGetValueUpdateResultListener;

    /**
     * ファイル種別定数.<br>
     */
    public enum FileType {
        /** データ本体ファイル */
        VALUE ("value"),
        /** COA-DBアップデートファイル */
        UPDATE("update");
        /**
         * Serves as the base name of the JSON file in the URL, as the last segment of the local
         * file path, and as the prefix of the memory cache key, e.g. "value" followed by the
         * hashed key.
         */
        private final String mName;

        FileType(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

    /** 優先度 */
    public enum Priority {
        /** 高 */
        HIGH(100),
        /** 中 */
        MIDDLE(50),
        /** 低 */
        LOW(1);

        /**
         * Passed as the numeric priority to AsyncTaskRequest when the requests are built, so HIGH
         * is 100, MIDDLE 50 and LOW 1.
         */
        private final int mValue;

        Priority(int value) {
            mValue = value;
        }
        public int getValue() {
            return mValue;
        }

        /**
         * ダウンロード用Priorityから変換する.
         *
         * @param priority ダウンロード用Priority
         * @return CoaDb用Priority
         */
        public static Priority fromDownloadRequestPriority(DownloadRequest.Priority priority) {
            // MIDDLE is kept for any download priority the switch does not list. A null argument
            // throws NullPointerException at the switch.
            Priority ret = MIDDLE;
            switch (priority) {
                case IMMEDIATE:
                case URGENT:
                case HIGH:
                    ret = HIGH;
                    break;
                case LOW:
                    ret = LOW;
                    break;
            }
            return ret;
        }
    }

    /**
     * Used as a directory segment in both the URL and the local path, as the key into
     * sCoaDbValues, and as the toString value printed in every "[%s]" log line.
     */
    private final String mCoaDbName;
    /**
     * Inner map taken from sCoaDbValues, so every instance built with the same name reads and
     * writes the same cache. Its keys are the file type name followed by the hashed key.
     */
    private final Map<String, List<? extends CoaDbBaseModel>> mCoaDbMap;
    private Priority mPriority;
    /**
     * True posts a check before any update. False posts the update directly, appends a seconds
     * timestamp to the URL, and sends getValueWithUpdateDiffs down the archive branch.
     */
    private boolean mIsNotForcedUpdate;
    /**
     * Only forwarded to CoaDbController.update along with the other download options.
     */
    private boolean mSaveLastModifiedToMemory;
    /**
     * Protected so subclasses can set it. When it is true, getUrl appends the current time in
     * seconds as a query string even in checked mode.
     */
    protected boolean mAddUnixTimeToUrl;
    private boolean mIgnoreGetKeyList;

    /**
     * コンストラクタ.
     *
     * @param coaDbName COA-DB名
     */
    protected CoaDb(String coaDbName) {
        Timber.d("start name=%s", coaDbName);

        mCoaDbName = coaDbName;

        if (sCoaDbValues.containsKey(coaDbName)) {
            mCoaDbMap = sCoaDbValues.get(coaDbName);
        } else {
            mCoaDbMap = new ConcurrentHashMap<>();
            sCoaDbValues.put(coaDbName, (ConcurrentHashMap)mCoaDbMap);
        }

        // Default settings.
        mPriority = Priority.MIDDLE;
        // With these defaults a read checks for updates before downloading, uses a plain URL, and
        // leaves the key list to the subclass hooks.
        mIsNotForcedUpdate = true;
        mSaveLastModifiedToMemory = false;
        mAddUnixTimeToUrl = false;
        mIgnoreGetKeyList = false;

        Timber.d("end");
    }

    /**
     * 優先度の設定
     *
     * @param priority 優先度
     */
    public void setPriority(Priority priority) {
        // Captured when a request is built, so it only affects requests created after this call.
        mPriority = priority;
    }

    /**
     * 更新チェックの有効/無効オプションを設定.<br>
     *
     * @param isNotForcedUpdate 更新チェック有効フラグ
     *                          false にすると、更新チェックを省略して直接更新を行う
     */
    public void setIsNotForcedUpdate(boolean isNotForcedUpdate) {
        mIsNotForcedUpdate = isNotForcedUpdate;
    }

    /**
     * 最終更新日をメモリに保存するオプションを設定.<br>
     *
     * @param saveLastModifiedToMemory 保存する=true
     */
    public void setSaveLastModifiedToMemory(boolean saveLastModifiedToMemory) {
        mSaveLastModifiedToMemory = saveLastModifiedToMemory;
    }
    
    /**
     * このDBが取得済みキーリストを更新するか判定する.
     *
     * @return DBが取得済みキーリストの更新を行う場合はtrue.
     */
    protected boolean updatesGetKeyList() {
        // The default of false means the base class neither records keys nor skips checks. A
        // subclass must override this to take part in the shared key list.
        return false;
    }

    protected boolean ignoreGetKeyList() {
        return mIgnoreGetKeyList;
    }

    /**
     * GetKeyListを参照しないオプションを設定.<br>
     *
     * @param ignoreGetKeyList 無視フラグ
     *                          true にすると、GetKeyListを無視する
     */
    public void setIgnoreGetKeyList(boolean ignoreGetKeyList) {
        mIgnoreGetKeyList = ignoreGetKeyList;
    }

    /**
     * GetKeyListを参照するか判定する.
     *
     * @return DBがGetKeyListを参照する場合true.
     */
    protected boolean referGetKeyList() {
        // For example, updatesGetKeyList true and ignore false gives true, so listed keys skip the
        // check. After setIgnoreGetKeyList(true) reads always check again, yet successful reads
        // still add keys, because adding only tests updatesGetKeyList.
        return updatesGetKeyList() && !ignoreGetKeyList();
    }

    public static void clearGetKeyList() {
        // Static, so it empties the list for every database. The next read of any listed key
        // checks the server again.
        sGetKeyList.clear();
    }

    /**
     * 対象のCOA-DBの value ファイルを、必要に応じて更新した上でメモリもしくはストレージから取得する.
     *
     * @param callback 結果の通知先コールバック
     * @param <E> クラスタイプ
     */
    public <E extends CoaDbBaseModel> void getValue(GetValueCallback<E> callback) {
        // Reads the value file without the archive flag. isUpdate is true only when the file was
        // downloaded anew or removed.
        getValue(false, FileType.VALUE, callback);
    }

    /**
     * 対象のCOA-DBの value ファイルを、アーカイブ指定で必要に応じて更新した上で
     * メモリもしくはストレージから取得する.
     *
     * @param callback 結果の通知先コールバック
     * @param <E> クラスタイプ
     */
    public <E extends CoaDbBaseModel> void getArchiveValue(GetValueWithUpdateDiffsCallback<E> callback) {
        // Adapts the three-argument callback to the two-argument one and always reports
        // FileType.VALUE. The archive flag itself only reaches CoaDbController.update.
        this.<E>getValue(true, FileType.VALUE, ((models, isUpdate) -> {
            callback.onFinished(models, isUpdate, FileType.VALUE);
        }));
    }

    /**
     * 対象のCOA-DBの update ファイルを、必要に応じて更新した上でメモリもしくはストレージから取得する.
     *
     * @param callback 結果の通知先コールバック
     * @param <E> クラスタイプ
     */
    public <E extends CoaDbBaseModel> void getUpdateValue(GetValueWithUpdateDiffsCallback<E> callback) {
        // Same flow for the update file, reported as FileType.UPDATE. The archive flag stays
        // false.
        this.<E>getValue(false, FileType.UPDATE, ((models, isUpdate) -> {
            callback.onFinished(models, isUpdate, FileType.UPDATE);
        }));
    }

    /**
     * メモリもしくはストレージから update ファイルの情報を取得する.
     *
     * (flow)
     * <pre>
     *   (1) hashedKey を取得。なければはじく
     *   (2) メモリもしくはストレージから読み取り
     * </pre>
     *
     * @param callback 取得結果
     * @param <E> クラスタイプ
     */
    public <E extends CoaDbBaseModel> void getUpdateValueFromStorage(GetUpdateFromStorageCallback<E> callback) {
        // Never posts a request. It answers from memory or disk only and drops isUpdate. The
        // result is null for an empty key and also when the file is missing or unreadable.
        FileType fileType = FileType.UPDATE;
        String hashedKey = getHashedKey();
        if (TextUtils.isEmpty(hashedKey)) {
            callback.onFinished(null);
            return;
        }
        this.<E>getValueInner(hashedKey, fileType, ((models, isUpdate) -> {
            callback.onFinished(models);
        }));
    }

    /**
     * 対象のCOA-DBを、必要に応じて更新した上でメモリもしくはストレージから取得する.<br>
     *
     * (flow)
     * <pre>
     *   (1) hashedKey を取得。なければはじく
     *   (2) 更新チェック不要かつファイルが読めれば、メモリもしくはストレージから取得
     *   (3) それ以外は更新チェック(省略設定時は直接更新)を行い、結果に応じて更新・削除・取得を行う
     * </pre>
     *
     * @param isArchive アーカイブファイルを読むかどうか
     * @param fileType  取得データ種別
     * @param callback  取得結果通知コールバック
     * @param <E>       クラスタイプ
     */
    private <E extends CoaDbBaseModel> void getValue(
            boolean isArchive, FileType fileType, GetValueCallback<E> callback) {
        Timber.d("[%s] start (%s, %s, %s)", this, isArchive, mPriority, fileType);

        // A null or empty key answers (null, false) synchronously and posts no task.
        String hashedKey = getHashedKey();
        if (TextUtils.isEmpty(hashedKey)) {
            callback.onFinished(null, false);
            return;
        }

        // Skipping applies only when this instance refers to the list and the key is already on
        // it.
        boolean skipCheckWithGetKeyList = false;
        if (referGetKeyList() && sGetKeyList.contains(hashedKey)) {
            // 取得済みのキーは更新チェックを省略する
            skipCheckWithGetKeyList = true;
        }

        // When isCheckUpdate is overridden to false, only a missing or unreadable local file leads
        // to a request.
        boolean doUpdate = !skipCheckWithGetKeyList && isCheckUpdate();
        Timber.d("hashedKey=%s, doUpdate=%s, ", hashedKey, doUpdate);

        // Even when no check is wanted, a file that is absent or cannot be opened forces the
        // request path. checkValueFile is skipped when doUpdate is already true.
        if (doUpdate
                || !checkValueFile(hashedKey, fileType)) {
            // Built before the branch so that the direct path and the UPDATED check result post
            // the same instance. Its callback runs only after the update task finishes.
            UpdateRequest updateRequest = new UpdateRequest(
                    hashedKey,
                    isArchive,
                    mPriority,
                    fileType,
                    (r) -> {
                        // The listener sees every update result, failures included, before the
                        // caller's callback.
                        if (null != mGetValueUpdateResultListener) {
                            mGetValueUpdateResultListener.onGetUpdateResult(r);
                        }
                        
                        if (r == CoaDbController.UpdateResult.SUCCESS) {
                            // Rereads the file rather than the memory cache, and re-caches the
                            // list, so memory holds the new content.
                            List<E> models = loadModelsFromValueFile(hashedKey, fileType);
                            // Only a successful update records the key. A failed update is retried
                            // on the next read.
                            if (updatesGetKeyList()) {
                                sGetKeyList.add(hashedKey);
                            }
                            callback.onFinished(models, true);
                        } else {
                            // On a failed download updateValueFile has already deleted the file
                            // and its cache, so a later read of the same key goes back through the
                            // request path.
                            callback.onFinished(null, false);
                        }
                    });

            // Forced mode posts the download at once, and no check result reaches the listener.
            if (!mIsNotForcedUpdate) {
                Timber.d("Skip check for updates.");
                sUpdateRequestManager.post(updateRequest);
            } else {
                CheckUpdatedRequest checkUpdatedRequest = new CheckUpdatedRequest(
                        hashedKey,
                        mPriority,
                        fileType,
                        (r) -> {
                            if (null != mGetValueUpdateResultListener) {
                                mGetValueUpdateResultListener.onCheckUpdateResult(r);
                            }
                            
                            // UPDATED queues the download. The caller's callback then comes from
                            // the update request's callback, not from here.
                            if (r == CoaDbController.IsUpdatedResult.UPDATED) {
                                sUpdateRequestManager.post(updateRequest);
                            } else if (r == CoaDbController.IsUpdatedResult.NOT_EXIST) {
                                String fileName = getValueFilePath(hashedKey, fileType);
                                if (new File(fileName).exists()) {
                                    removeFile(new File(fileName));
                                    removeMemoryValue(hashedKey, fileType);
                                    callback.onFinished(null, true);
                                } else {
                                    callback.onFinished(null, false);
                                }
                            } else { // NO_UPDATE or FAILURE.
                                // A failed check still serves the local copy but does not record
                                // the key, so the next read checks again.
                                if (r == CoaDbController.IsUpdatedResult.NO_UPDATE && updatesGetKeyList()) {
                                    sGetKeyList.add(hashedKey);
                                }

                                getValueInner(hashedKey, fileType, callback);
                            }
                        });

                // The check runs later on the shared manager, so the callback always arrives after
                // this method returns on this branch.
                sCheckUpdatedRequestManager.post(checkUpdatedRequest);
            }
        } else {
            // Fast path: the answer comes synchronously from memory or disk with isUpdate false.
            getValueInner(hashedKey, fileType, callback);
        }
    }
    
    /**
     * 指定したCOA-DBに更新があるか調べる.
     *
     * (flow)
     * <pre>
     *   (1) hashedKey を取得。なければはじく
     *   (2) value ファイルの更新チェック
     *   (3) 更新あり、もしくはサーバーになくローカルにある場合は isUpdate=true で通知
     * </pre>
     *
     * @param callback 取得結果通知コールバック
     */
    public <E> void checkValue(CheckValueCallback<E> callback) {
        Timber.d("[%s] start (%s)", this, mPriority);

        // Never downloads or deletes anything. It only reports whether a download would bring
        // changes, and an empty key answers false at once.
        String hashedKey = getHashedKey();
        if (TextUtils.isEmpty(hashedKey)) {
            callback.onFinished(false);
            return;
        }
        
        // Unlike getValue, neither isCheckUpdate nor the forced-update flag is consulted here.
        // Only the key list can skip the check.
        boolean doUpdate = true;
        if (referGetKeyList() && sGetKeyList.contains(hashedKey)) {
            // 取得済みのキーは更新チェックを省略する
            doUpdate = false;
        }
        
        if (doUpdate) {
            CheckUpdatedRequest checkUpdatedRequest = new CheckUpdatedRequest(
                    hashedKey,
                    mPriority,
                    FileType.VALUE,
                    (r) -> {
                        if (r == CoaDbController.IsUpdatedResult.UPDATED) {
                            callback.onFinished(true);
                        } else if (r == CoaDbController.IsUpdatedResult.NOT_EXIST) {
                            // The server has no file while a local value file exists, so this
                            // reports a change and leaves the local file in place.
                            if (isExistValueFile()) {
                                callback.onFinished(true);
                            } else {
                                callback.onFinished(false);
                            }
                        } else { // NO_UPDATE or FAILURE.
                            callback.onFinished(false);
                        }
                    });
                
            sCheckUpdatedRequestManager.post(checkUpdatedRequest);
        } else {
            // A listed key is reported as unchanged synchronously, without a request.
            callback.onFinished(false);
        }
    }

    /**
     * 指定したCOA-DBをメモリまたはストレージから取得する.
     *
     * 内部的にメモリ参照し、なければストレージ取得し、キャッシュする.
     *
     * @param hashedKey hashedKey
     * @param fileType  取得データ種別（value, update）
     * @param callback  取得結果通知コールバック
     * @param <E>       クラスタイプ
     */
    private <E extends CoaDbBaseModel> void getValueInner(
            String hashedKey, FileType fileType, GetValueCallback<E> callback) {
        // Memory key example: "value" followed by the hashed key. A missing or empty list counts
        // as a miss and is reloaded from disk, which also re-caches it. isUpdate is always false
        // on this path.
        List<E> models = (List<E>)mCoaDbMap.get(fileType.getName() + hashedKey);
        if (CollectionUtility.isEmpty(models)) {
            callback.onFinished(loadModelsFromValueFile(hashedKey, fileType), false);
        } else {
            callback.onFinished(models, false);
        }
    }

    /**
     * 指定したCOA-DBを更新する.
     *
     * (flow)
     * <pre>
     *   (1) 旧ファイル退避
     *   (2) 更新
     *   (3) 結果に応じてファイルを戻したり是正措置をとったりする
     * </pre>
     *
     * @param isArchive アーカイブファイルかどうか
     * @param fileType  取得データ種別（value, update）
     * @param callback  取得結果通知コールバック
     */
    private void updateValueFile(
            boolean isArchive, FileType fileType, CoaDbController.UpdateCallback callback) {
        Timber.v("[%s] start", this);

        // The URL follows the current flags, so a timestamp is appended when forced mode or
        // mAddUnixTimeToUrl is set.
        final String url = getUrl(fileType);
        // Read again from the subclass instead of from the request, so getHashedKey must still
        // return the key the request was posted with.
        final String hashedKey = getHashedKey();
        final String filePath = getValueFilePath(hashedKey, fileType);
        // e.g. ".../COA-DB/name/folder/value" becomes ".../COA-DB/name/folder/value.old".
        // String.replace rewrites every occurrence of the type name in the path.
        final String oldFilePath = filePath.replace(fileType.getName(), fileType.getName() + ".old");
        final File file = new File(filePath);
        final File oldFile = new File(oldFilePath);
        
        // (1) 旧ファイル退避
        copyFile(file, oldFilePath);

        // Without server-date use, no last-modified key is handed to the controller.
        String lastModifiedKey = isUseServerDate() ? getLastModifiedKey(): null;
        // (2) 更新
        CoaDbController.getInstance().update(
                url,
                lastModifiedKey,
                filePath,
                isUseServerDate(),
                mSaveLastModifiedToMemory,
                isArchive, (result) -> {
                    Timber.d("CoaDb#updateValueFile() result = %s, hashedKey=%s", result.toString(), hashedKey);

                    // Success is confirmed by reopening the new file. If it cannot be opened, the
                    // backup copy is restored, deleted, and FAILURE is reported instead.
                    if (result == CoaDbController.UpdateResult.SUCCESS) {
                        // 更新後のファイルを開けない場合は失敗として旧ファイルを戻す
                        if (!checkValueFile(hashedKey, fileType)) {
                            copyFile(oldFile, filePath);
                            removeFile(oldFile);
                            callback.onFinished(CoaDbController.UpdateResult.FAILURE);
                        } else {
                            // (3) 更新正常
                            callback.onFinished(result);
                        }
                    } else {
                        // 更新失敗時はファイルとメモリ上のキャッシュを削除する
                        Timber.d("value.json download error.");
                        // Deleting both the file and the cached list makes the next read see a
                        // missing file and request it again.
                        removeFile(file);
                        removeMemoryValue(hashedKey, fileType);
                        callback.onFinished(CoaDbController.UpdateResult.FAILURE);
                    }

                    // 退避ファイルを削除
                    removeFile(oldFile);
                });

        Timber.v("[%s] end", this);
    }

    /**
     * 指定したCOA-DBのファイルが存在し、開けるかを確認する.<br>
     *
     * @param hashedKey hashedKey
     * @param fileType  取得データ種別（value, update）
     * @return true=ファイルを開ける
     */
    private boolean checkValueFile(String hashedKey, FileType fileType) {
        // Opens and closes the file with a UTF-8 reader and reads nothing. A readable file with
        // broken JSON still passes, and its bad lines are only skipped later in readValueFile.
        Timber.v("[%s] start (%s)", this, hashedKey);

        String fileName = getValueFilePath(hashedKey, fileType);
        final File file = new File(fileName);
        if(file.exists()) {
            try (final BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                // 開けるかどうかのみ確認する
            } catch (IOException e) {
                Timber.d(e, "[%s] Exception", this);
                // Logged as error NO_3011 with the database name, the key and the exception.
                LogGenerate.addErrorLog(
                        PriorityType.HIGH,
                        ComponentCode.MWSDK_CORE,
                        ErrorNo.NO_3011,
                        "%s,%s,%s", mCoaDbName, hashedKey, e);
                Timber.v("[%s] end", this);
                return false;
            }
        }
        else {
            Timber.v("[%s] The file does not exist.", fileName);
            return false;
        }
        Timber.v("[%s] end", this);
        return true;
    }
    
    /**
     * 指定したCOA-DBをストレージから読み込む.
     *
     * @param hashedKey hashedKey
     * @param fileType  取得データ種別（value, update）
     * @param <E>       クラスタイプ
     * @return 取得したリスト
     */
    private <E extends CoaDbBaseModel> List<E> readValueFile(String hashedKey, FileType fileType) {
        // Returns null when the file is missing or a read fails partway. Returns an empty list
        // when the file has no parseable lines.
        Timber.v("[%s] start (%s)", this, hashedKey);

        String fileName = getValueFilePath(hashedKey, fileType);
        final File file = new File(fileName);
        if(file.exists()) {
            // Models are added in file order. distinctModels relies on this order to keep the
            // earlier record on a tie.
            final List<E> models = new ArrayList<>();
            try (final BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
                // Counts every non-empty line, failed ones included, so the logged index is a
                // position among non-empty lines. For example, a failure on the third non-empty
                // line logs 2.
                int count = 0;
                String s;
                Map<String, Object> modelMap;

                while ((s = br.readLine()) != null) {
                    // A line of only spaces or tabs splits into an empty array, so it is skipped
                    // just like an empty line.
                    if (!s.isEmpty() && !Arrays.asList(s.split("[ \t]+")).isEmpty()) {
                        try {
                            // Each line must be one complete JSON object. It is parsed into a Map
                            // of plain values.
                            modelMap = LoganSquare.parseMap(s, Object.class);
                            // The model class from getJsonObjectClass must expose a public
                            // constructor taking a Map. A line that fails to parse or construct is
                            // logged and skipped, and reading goes on.
                            models.add(this.<E>getJsonObjectClass().getConstructor(Map.class).newInstance(modelMap));
                        } catch (NullPointerException | IOException | NoSuchMethodException |
                                IllegalAccessException | InvocationTargetException |
                                InstantiationException e) {
                            Timber.d(e, "hashKey = %s, text = %s, [%s] Read skip", hashedKey, s, this);
                            LogGenerate.addErrorLog(
                                    PriorityType.HIGH,
                                    ComponentCode.MWSDK_CORE,
                                    ErrorNo.NO_3010,
                                    "%s,%s,%s,%s,%s", 1, count, mCoaDbName, hashedKey, e);
                        }
                        count++;
                    } else {
                        Timber.d("[%s] Read skip (line is empty)", this);
                    }
                }
            } catch (IOException e) {
                // An IOException while reading throws away the models collected so far and returns
                // null.
                Timber.d(e, "[%s] Exception", this);
                LogGenerate.addErrorLog(
                        PriorityType.HIGH,
                        ComponentCode.MWSDK_CORE,
                        ErrorNo.NO_3011,
                        "%s,%s,%s", mCoaDbName, hashedKey, e);
                Timber.v("[%s] end", this);
                return null;
            }
            Timber.v("[%s] end", this);
            return models;
        } else {
            Timber.v("[%s] The file does not exist.", fileName);
            return null;
        }
    }

    /**
     * アーカイブファイル、更新ファイル双方の情報を取得し、マージする.
     * 
     * (flow)
     *  <pre>
     *    (1) 前回の取得情報を取得
     *    (2) 未取得、更新チェック省略設定、もしくは今月取得済みでない場合は archive ファイルを取得
     *        forceUpdatesDb が true で更新がなければ、ストレージの update ファイルもマージ
     *    other
     *    (1) update ファイルを取得
     *    (2) 取得できない、もしくは forceUpdatesDb が true で更新がなければ archive ファイルも取得
     * </pre>
     * 
     * @param forceUpdatesDb 強制的にDBをアップデートする場合にtrueを渡す
     * @param callback 結果の通知先コールバック
     * @param <E> クラスタイプ
     */
    public <E extends CoaDbBaseModel> void getValueWithUpdateDiffs(
            boolean forceUpdatesDb, GetValueWithUpdateDiffsCallback<E> callback) {
        // The info is stored under the value-file URL key. When it is missing, the date becomes an
        // empty string, which marks the first run.
        JsonLastModifiedInfo lastModifiedInfo = DownloadSharedPreferences.loadLastModifiedInfo(getLastModifiedKey());
        String lastModifiedDate = (lastModifiedInfo!=null)?lastModifiedInfo.getIfModifiedSince() : "";
        final List<E> resultList = new ArrayList<>();
        // archive ファイルを取得し、resultList にマージして通知する
        Runnable getArchiveRunnable = () -> {
            Timber.d("getArchiveValue.");
            this.<E>getArchiveValue(((models, isUpdate, fileType) -> {
                if (models != null) {
                    resultList.addAll(models);
                }
                callback.onFinished(resultList, isUpdate, fileType);
            }));
        };

        boolean isFirstTime = TextUtils.isEmpty(lastModifiedDate);
        // Takes the archive branch on the first run, in forced mode, or when
        // DateUtility.isSameMonth says the stored date is not in the current month.
        if(isFirstTime || !mIsNotForcedUpdate || !DateUtility.isSameMonth(lastModifiedDate)){ 
            // NO_3012 records which branch ran and the flags behind it. The leading field is 2,
            // and the second field is false for this branch and true for the other.
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_3012
                    ,"2,false,%s,%s,%s", String.valueOf(isFirstTime), String.valueOf(mIsNotForcedUpdate), String.valueOf(forceUpdatesDb));
            Timber.d("spanning the month. call getArchiveValue.");
            // 月またぎの場合はアーカイブ全ファイル取得
            this.<E>getArchiveValue((models, isUpdate, fileType) -> {
                // A null archive result ends the call with (null, false, VALUE) and no merge.
                if (models == null) {
                    Timber.w("valueJsonList is null.");
                    callback.onFinished(null, false, FileType.VALUE);
                } else {
                    resultList.addAll(models);
                    Timber.d("getArchiveValue. isUpdate=%b, forceUpdatesDb=%b.", isUpdate, forceUpdatesDb);

                    // An unchanged archive with forceUpdatesDb merges the stored update file
                    // without a request and reports false. Every other case reports true, for
                    // example isUpdate false with forceUpdatesDb false.
                    if (!isUpdate && forceUpdatesDb) {
                        this.<E>getUpdateValueFromStorage(uHandlingDownloadCompleteQueueModels -> {
                            if (uHandlingDownloadCompleteQueueModels != null) {
                                resultList.addAll(uHandlingDownloadCompleteQueueModels);
                            }
                            callback.onFinished(resultList, false, FileType.VALUE);
                        });
                    } else {
                        callback.onFinished(resultList, true, FileType.VALUE);
                    }
                }
            });
            // Stops here so that the update-file branch below does not also run.
            return;
        }

        LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_3012,
                "2,true,%s", String.valueOf(forceUpdatesDb));
        Timber.d("getUpdateValue.");
        // 当月分更新ファイル
        this.<E>getUpdateValue((models, isUpdate, fileType) -> {
            if (models == null) {
                Timber.d("resultList is null.");
                // With no update data, the archive alone is fetched and merged into the
                // still-empty resultList.
                getArchiveRunnable.run();
            } else if (!isUpdate && forceUpdatesDb) {
                Timber.d("forceUpdatesDb.");
                resultList.addAll(models);
                // An unchanged update file with forceUpdatesDb is combined with the archive, and
                // the archive's isUpdate and file type are reported.
                getArchiveRunnable.run();
            } else {
                // Otherwise the update-file models go straight to the caller, with UPDATE as the
                // file type.
                callback.onFinished(models, isUpdate, fileType);
            }
        });
    }

    /**
     * 指定した COA-DB をストレージから読み取り、データモデルに対してのデコードなどの下処理を行う.
     * また、確定したデータモデルのリストをメモリに登録し、改めてここから返す.
     * 
     * @param hashedKey HASHEDKEY
     * @param fileType 取得ファイル種別
     * @return レコードをモデル化したリスト
     */
    private <E extends CoaDbBaseModel> List<E> loadModelsFromValueFile(String hashedKey, FileType fileType) {
        // The order matters. Deduplicating before decrypting skips work on records about to be
        // dropped, and caching comes last so memory holds decrypted, unique records. A null list
        // passes through, because each step returns on empty input.
        List<E> models = readValueFile(hashedKey, fileType);

        distinctModels(models);
        decryptModels(models);
        cachesModelsOnMemory(hashedKey, fileType, models);

        return models;
    }

    /**
     * 指定したCOA-DBが存在するかを返す.
     *
     * @return 存在する場合true.
     */
    public boolean isExistValueFile() {
        Timber.d("start CoaDb#isExistValueFile()");

        // ファイル名の構築
        final String hashedKey = getHashedKey();
        // Checks only the value file, and only that it exists, not that it can be opened.
        final String fileName = getValueFilePath(hashedKey, FileType.VALUE);

        // ファイルの存在チェック
        final File file = new File(fileName);
        boolean isExist = file.exists();

        Timber.d("end CoaDb#isExistValueFile() result=%s", isExist);

        return isExist;
    }

    /**
     * 指定した COA-DB のダウンロード先 URL を返す.
     * ここでは、設定情報を元にした COA-DB ファイルの URL を生成する.
     *
     * @param fileType DBファイル種別、アップデート用(update)/データ本体(value)
     * @return 取得URL
     */
    private String getUrl(FileType fileType) {
        // The hashed key becomes a path segment through the same StringUtility conversion that
        // getValueFilePath uses for the folder.
        final String hashedKey = StringUtility.covertHexStringToObfuscatedPath(getHashedKey());
        final String domainName = ServerManager.getInstance().getCoaDbCdnUrl();
        final String ret;
        // With the defaults the URL is "<cdn>/<name>/<folder>/value.json". Forced mode or
        // mAddUnixTimeToUrl adds "?<seconds>" from the current time.
        if (mIsNotForcedUpdate && !mAddUnixTimeToUrl) {
            ret = String.format("%s/%s/%s/%s.json", domainName, mCoaDbName, hashedKey, fileType.mName);
        } else {
            ret = String.format("%s/%s/%s/%s.json?%s", domainName, mCoaDbName, hashedKey, fileType.mName, Long.valueOf(System.currentTimeMillis()/1000L));
        }
        Timber.v("[%s] -> %s", this, ret);
        return ret;
    }

    /**
     * 指定した COA-DB の保存先ファイルパスを返す.
     *
     * @param hashedKey 対象の hashedKey
     * @param fileType DBファイル種別、アップデート用(update)/データ本体(value)
     * @return ファイルパス
     */
    private String getValueFilePath(String hashedKey, FileType fileType) {
        final String ret;
        final String hashedKeyFolder = StringUtility.covertHexStringToObfuscatedPath(hashedKey);
        // e.g. "<filesDir>/COA-DB/<name>/<folder>/update". ContextUtility must already hold a
        // context.
        ret = String.format("%s/COA-DB/%s/%s/%s", ContextUtility.getContext().getFilesDir().getPath(), mCoaDbName, hashedKeyFolder, fileType.mName);
        Timber.v("[%s] -> %s", this, ret);

        return ret;
    }

    /**
     * 指定した COA-DB が更新されたか否か、APIを呼び出して調べる.
     *
     * @param fileType DBファイル種別、アップデート用(update)/データ本体(value)
     * @param callback 処理結果通知
     */
    private void isValueFileUpdated(FileType fileType, CoaDbController.IsUpdatedCallback callback) {
        Timber.v("[%s] start", this);

        // Uses the same URL rule as the download, so the check and the update target the same
        // file.
        final String url = getUrl(fileType);
        final String hashedKey = getHashedKey();
        final String filePath = getValueFilePath(hashedKey, fileType);

        CoaDbController.getInstance().isUpdated(url, filePath, isUseServerDate(), new CoaDbController.IsUpdatedCallback() {
            @Override
            public void onFinished(CoaDbController.IsUpdatedResult result) {
                // The controller's result is logged and passed on unchanged.
                Timber.d("CoaDb#isValueFileUpdated() result = %s, hashedKey=%s",result.toString(), hashedKey);

                callback.onFinished(result);
            }
        });

        Timber.v("[%s] end", this);
    }

    /**
     * 指定したモデルリストに、重複して存在するモデルを取り除く.
     * 重複判断はモデルに「ユニークキー」として設定されている変数を用いて行う.
     *
     * 重複して存在する場合は、「updateTimeISO8601」キーの時刻が新しい方を採用する.
     * 同時刻の場合は前方の重複モデルを採用する.
     *
     * @param models モデルリスト
     */
    private <E extends CoaDbBaseModel> void distinctModels(List<E> models) {
        Timber.v("[%s] start", this);

        // A null or empty list is left untouched.
        if (CollectionUtility.isEmpty(models)) {
            Timber.w("models is empty.");
            return;
        }

        // ユニークキーとモデルのインデックスを記録しておく
        Map<String, Integer> uniqueIds = new HashMap<>();
        
        // 削除するモデルのインデックス
        List<Integer> removeIndexes = new ArrayList<>();

        for (int i = 0; i < models.size(); i++) {
            E model = models.get(i);

            // Null entries are always dropped.
            if (model == null) {
                removeIndexes.add(i);
                continue;
            }

            String uid = model.getUniqueKeyValue();
            // Models without a unique key are never treated as duplicates of anything.
            if (TextUtils.isEmpty(uid)) {
                continue;
            }
            
            // 重複チェック
            if (uniqueIds.containsKey(uid)) {
                // A later model without an update time always loses, whatever the earlier one
                // holds.
                if (TextUtils.isEmpty(model.getUpdateTimeISO8601String())) {
                    E model2 = models.get(uniqueIds.get(uid));
                    if (TextUtils.isEmpty(model2.getUpdateTimeISO8601String())) {
                        // どちらも更新日時無しなので前方採用
                        removeIndexes.add(i);
                        continue;
                    } else {
                        // 前方のみ更新日時ありなので前方採用
                        removeIndexes.add(i);
                        continue;
                    }
                } else {
                    E model2 = models.get(uniqueIds.get(uid));

                    // Only the later model has a time, so the earlier index is dropped and the key
                    // now points at i.
                    if (TextUtils.isEmpty(model2.getUpdateTimeISO8601String())) {
                        // 後方のみ更新日時ありなら後方採用
                        removeIndexes.add(uniqueIds.get(uid));
                        uniqueIds.put(uid, i);
                        continue;
                    } else {
                        // 2つとも更新日時ありなので、比較する
                        if (DateUtility.compareTo(model.getUpdateTimeISO8601String(), model2.getUpdateTimeISO8601String()) <= 0) {
                            // 後方が新しくなければ前方採用
                            removeIndexes.add(i);
                            continue;
                        }

                        // 後方が新しかった場合は前方を削除
                        removeIndexes.add(uniqueIds.get(uid));
                        uniqueIds.put(uid, i);
                        continue;
                    }
                }
            }

            uniqueIds.put(uid, i);
        }

        // Removes from the end so the indexes still to be checked keep their positions. Each
        // contains call scans removeIndexes in full.
        ListIterator<E> it = models.listIterator(models.size());

        while(it.hasPrevious()) {
            int listPos = it.previousIndex();

            it.previous();
            if (removeIndexes.contains(listPos)) {
                it.remove();
            }
        }
    }

    /**
     * 指定したモデルリストを復号化する.
     *
     * @param models モデルリスト
     */
    private <E extends CoaDbBaseModel> void decryptModels(List<E> models) {
        Timber.v("[%s] start", this);

        if (CollectionUtility.isEmpty(models)) {
            Timber.w("models is empty.");
            return;
        }

        // The account key is passed as is, and the device key is hex-decoded.
        byte[] account = KeyManager.getAccountKey();
        byte[] device = null;

        try {
            String deviceK  = KeyManager.getDeviceKey();

            device = Hex.decodeHex(deviceK.toCharArray());
        } catch (DecoderException e) {
            // A failed decode leaves the device key null, and decryption still runs with null for
            // it.
            Timber.d(e, "Failed to decode deviceKey.");
        }

        // Decrypts in place, so the same list objects are later cached and returned.
        for (int i = 0; i < models.size(); i++) {
            E model = models.get(i);
            if (model == null) {
                Timber.w("model is null.");
                continue;
            }
            
            model.decryptPrivateArea(account, device);
        }
    }

    /**
     * 指定した HASHEDKEY をキー、モデルリストを値としてメモリに登録する.
     * 
     * @param hashedKey HASHEDKEY
     * @param fileType 取得ファイル種別
     * @param models モデルリスト
     */
    private <E extends CoaDbBaseModel> void cachesModelsOnMemory(String hashedKey,
                                                                 FileType fileType, List<E> models) {
        Timber.v("[%s] (%s)", this, hashedKey);

        // Empty or null lists are never cached, so an empty file is read from disk on every
        // request.
        if (CollectionUtility.isEmpty(models)) {
            return;
        }

        // Replaces any list cached earlier for this type and key, in the map shared with other
        // same-named instances.
        mCoaDbMap.put(fileType.mName + hashedKey, models);
    }

    /**
     * 指定した HASHEDKEY のモデルリストをメモリから削除する.
     *
     * @param hashedKey HASHEDKEY
     * @param fileType 取得ファイル種別
     */
    private void removeMemoryValue(String hashedKey, FileType fileType) {
        Timber.v("[%s] (%s)", this, hashedKey);

        // Affects every instance sharing this name's map.
        mCoaDbMap.remove(fileType.mName + hashedKey);
    }

    /**
     * 指定したファイルを、指定した先にコピーする.
     * 
     * @param file コピー元ファイル
     * @param newFilePath コピー先ファイルパス
     * @return 成否、成功した場合 true.
     */
    private static boolean copyFile(File file, String newFilePath) {
        Timber.v("(%s, %s)", file, newFilePath);

        // Returns false for a null or missing source. In updateValueFile a missing current file
        // therefore leaves no backup, and the later restore copies nothing.
        if(file == null) {
            Timber.d("CoaDb#copyFile(): File is null.");
            return false;
        }
        else if(!file.exists()) {
            Timber.d("CoaDb#copyFile(): The file does not exist.");
            return false;
        }

        // コピー
        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(file);
            // Creates or truncates the destination. Its parent directory must already exist.
            out = new FileOutputStream(newFilePath);
            IOUtils.copy(in, out);

            // The finally block still closes both streams after this return.
            return true;
        } catch (IOException e) {
            Timber.d(e, "CoaDb#copyFile(): Exception");
        } finally {
            if (in != null) {
                IOUtils.closeQuietly(in);
            }

            if (out != null) {
                IOUtils.closeQuietly(out);
            }
        }

        return false;
    }

    /**
     * 指定したファイルを削除する.
     *
     * @param file 対象ファイル
     * @return 削除できたらtrue
     */
    private static boolean removeFile(File file) {
        Timber.v("(%s)", file);

        boolean ret = false;

        if(file == null) {
            Timber.d("CoaDb#removeFile(): File is null.");
            return false;
        }

        // Returns false when the file is missing or File.delete fails.
        if(file.exists()) {
            ret = file.delete();
        }
        else {
            Timber.d("CoaDb#removeFile(): The file does not exist.");
        }

        return ret;
    }

    /**
     * COA-DBの取得にかかわるタスクをキャンセルする.
     */
    public static void cancelBackgroundTasks() {
        // Static, so it cancels pending checks and updates for every database. A cancelled request
        // reports FAILURE to its callback.
        sCheckUpdatedRequestManager.cancelAll(true);
        sUpdateRequestManager.cancelAll(true);
    }

    /**
     * Last-Modified 取得値を保存する際に用いるキーを取得する.
     * 
     * @return 取得できたキー
     */
    public String getLastModifiedKey() {
        // Built from the value-file URL, the same way updateValueFile builds the key it passes to
        // the controller.
        return CoaDbController.convertForLastModified(getUrl(FileType.VALUE));
    }

    /**
     * HASHEDKEY に当てはまる getValue 系で取得したメモリもしくは {@link FileType#VALUE} COA-DB のリストを取得する.
     * <pre>
     *     ・メモリに存在しない場合は FileType#VALUE のファイルから取得する
     *     ・どこからも存在しない場合はサイズ0のリストが返却され、非nullである
     *     ・返答を使って操作をされることを回避するため、ここではローカルキャッシュのメモリ上のリストを返さず、Unmodifiableな形式で非同期通信なしに返す
     * </pre>
     *
     * @param <E> value ファイル上に存在するモデルのクラス
     * @return 取得したリスト（なければサイズ0）
     */
    public <E extends CoaDbBaseModel> List<E> getValueFromMemoryOrFile() {
        // Synchronous and free of requests. It answers from memory, else from the value file.
        String hashedKey = getHashedKey();
        FileType fileType = FileType.VALUE;
        List<E> models = null;
        try {
             models = (List<E>)mCoaDbMap.get(fileType.getName() + hashedKey);
        } catch(ClassCastException e){
            Timber.e(e,"mCoaDbMap cast exception.");
        }

        // A disk load also caches a non-empty result for later calls.
        if (CollectionUtility.isEmpty(models)) {
            models = loadModelsFromValueFile(hashedKey, fileType);
        } else {
            // Returns an unmodifiable view over the cached list, not a copy, so callers cannot
            // change the cache through it.
            return Collections.unmodifiableList(models);
        }

        if (models != null) {
            return Collections.unmodifiableList(models);
        } else {
            // A missing or unreadable file gives an empty list, never null.
            return Collections.emptyList();
        }
    }

    /**
     * 指定されたハッシュキーに対するデータをメモリおよびファイルから削除する.
     */
    public void removeMemoryValueAndFile(){
        String hashedKey = getHashedKey();

        // Covers both the value and the update file of the current key.
        for(FileType fileType : FileType.values()){
            String fileName = getValueFilePath(hashedKey, fileType);
            removeFile(new File(fileName));
            removeMemoryValue(hashedKey, fileType);

            if (isUseServerDate()) {
                // DownloadSharedPreferencesの情報を削除し、次回取得時に最新を取得されるようにする
                DownloadSharedPreferences.removeLastModifiedInfo(
                        CoaDbController.convertForLastModified(getUrl(fileType)), false);
            }
        }
    }

    @Override
    public String toString() {
        // Printed in every "[%s]" log line of this class.
        return mCoaDbName;
    }

    /**
     * Pass null to stop forwarding results.
     */
    public void setGetValueUpdateResultListener(GetValueUpdateResultListener getValueUpdateResultListener) {
        mGetValueUpdateResultListener = getValueUpdateResultListener;
    }

    /**
     * HASHEDKEYを取得する.
     *
     * @return HASHEDKEY、取得失敗時は空もしくはnull
     */
    protected abstract String getHashedKey();

    /**
     * このDBのJsonObjectClassを取得する.
     *
     * @param <E> モデル
     * @return JsonObjectClass
     */
    protected abstract <E extends CoaDbBaseModel> Class<E> getJsonObjectClass();

    /**
     * 更新チェックを行うか判定する.<br>
     * true の場合は更新チェックを行う.
     *
     * @return 判断結果
     */
    protected boolean isCheckUpdate() {
        // Overriding this to false makes getValue download only when the local file is missing or
        // unreadable.
        return true;
    }

    /**
     * サーバーの日付情報を利用するか判定する.
     *
     * @return true=利用する
     */
    public boolean isUseServerDate() {
        // Decides whether a last-modified key goes to the controller and whether
        // removeMemoryValueAndFile clears stored last-modified info.
        return false;
    }

    /**
     * COA-DB の複数件取得コールバック.
     *
     * @param <E> クラスタイプ
     */
    public interface GetValueCallback<E> {
        /**
         * 取得結果を通知する.
         *
         * @param models 取得データ
         * @param isUpdate データ更新の有無
         */
        void onFinished(List<E> models, boolean isUpdate);
    }

    /**
     * COA-DB の取得コールバック.
     *
     * @param <E> クラスタイプ
     */
    public interface GetUpdateFromStorageCallback<E> {
        /**
         * 取得結果を通知する.
         *
         * @param models 取得データ
         */
        void onFinished(List<E> models);
    }

    /**
     * COA-DB の単一件取得コールバック.
     *
     * @param <E> クラスタイプ
     */
    public abstract static class GetSingleValueCallback<E> implements GetValueCallback<E> {
        /**
         * Final, so subclasses implement only the single-model overload. A null or empty list
         * gives a null model, and otherwise the first element is passed on.
         */
        @Override
        public final void onFinished(List<E> models, boolean isUpdate) {
            E model;
            if (CollectionUtility.isEmpty(models)) {
                model = null;
            } else {
                model = models.get(0);
            }

            onFinished(model, isUpdate);
        }

        /**
         * 取得結果を通知する.
         *
         * @param model 取得データ
         * @param isUpdate データ更新の有無
         */
        public abstract void onFinished(E model, boolean isUpdate);
    }

    /**
     * COA-DB の更新チェック用コールバック
     */
    public interface CheckValueCallback<E> {
        /**
         * 更新があるか否かを通知する.
         *
         * @param isUpdate true=更新あり
         */
        void onFinished(boolean isUpdate);
    }

    /**
     * COA-DB のアーカイブファイルの複数件取得のコールバック。
     */
    public interface GetValueWithUpdateDiffsCallback<E> {
        /**
         * 取得結果を通知する.
         *
         * @param models 取得データ
         * @param isUpdate データ更新の有無
         * @param fileType 取得したファイルタイプ
         */
        void onFinished(List<E> models, boolean isUpdate, FileType fileType);
    }

    /**
     * COA-DB のファイルを更新するタスク.
     */
    class UpdateRequest extends AsyncTaskRequest<CoaDbController.UpdateResult> {

        /**
         * Only forwarded to updateValueFile and on to CoaDbController.update.
         */
        private final boolean mIsArchive;
        private final FileType mFileType;
        private final UpdateCallback mCallback;

        /**
         * コンストラクタ
         *
         * @param hashedKey HASHEDKEY
         * @param isArchive アーカイブファイルかどうか
         * @param priority 優先度
         * @param fileType DBファイル種別、アップデート用(update)/データ本体(value)
         * @param callback 取得結果の通知先
         */
        UpdateRequest(
                String hashedKey,
                boolean isArchive,
                Priority priority,
                FileType fileType,
                UpdateCallback callback) {
            // The hashed key and the priority value go to AsyncTaskRequest, and the key is the
            // task id printed in the log lines.
            super(hashedKey, priority.getValue());
            mIsArchive = isArchive;
            mFileType = fileType;
            mCallback = callback;
        }

        @Override
        public void run() {
            Timber.d("[%s] task started.", mTaskId);
            // A task cancelled before it starts reports FAILURE without touching any file.
            if (isCancelled()) {
                setResult(CoaDbController.UpdateResult.FAILURE);
                return;
            }

            // setResult serves as the UpdateCallback, so the controller's final result becomes
            // this task's result.
            updateValueFile(mIsArchive, mFileType, this::setResult);
        }

        @Override
        public void onFinished(CoaDbController.UpdateResult result, Exception e) {
            Timber.d("[%s] called. result=%s, exception=%s", mTaskId, result, e);

            CoaDbController.UpdateResult r = result;
            // Cancellation turns any result into FAILURE, so callers do not reload even if the
            // file was already replaced.
            if (isCancelled()) {
                r = CoaDbController.UpdateResult.FAILURE;
            }
            mCallback.onFinished(r);
        }
    }

    /**
     * COA-DB の更新チェックを行うタスク.
     */
    class CheckUpdatedRequest extends AsyncTaskRequest<CoaDbController.IsUpdatedResult> {
        private final FileType mFileType;
        private final CheckUpdatedCallback mCallback;

        /**
         * コンストラクタ.
         *
         * @param hashedKey HASHEDKEY
         * @param priority 優先度
         * @param fileType DBファイル種別、アップデート用(update)/データ本体(value)
         * @param callback 取得結果の通知先
         */
        CheckUpdatedRequest(
                String hashedKey,
                Priority priority,
                FileType fileType,
                CheckUpdatedCallback callback) {
            // Same id and priority handling as UpdateRequest.
            super(hashedKey, priority.getValue());
            mFileType = fileType;
            mCallback = callback;
        }

        @Override
        public void run() {
            Timber.d("[%s] task started.", mTaskId);
            // A task cancelled before it starts reports FAILURE and posts no check.
            if (isCancelled()) {
                setResult(CoaDbController.IsUpdatedResult.FAILURE);
                return;
            }

            // setResult receives the controller's check result through isValueFileUpdated.
            isValueFileUpdated(mFileType, this::setResult);
        }

        @Override
        public void onFinished(CoaDbController.IsUpdatedResult result, Exception e) {
            Timber.d("[%s] called. result=%s, exception=%s", mTaskId, result, e);

            CoaDbController.IsUpdatedResult r = result;
            // Cancellation turns the result into FAILURE, so getValue falls back to the local
            // copy.
            if (isCancelled()) {
                r = CoaDbController.IsUpdatedResult.FAILURE;
            }
            mCallback.onFinished(r);
        }
    }

    /**
     * COA-DB の更新結果取得コールバック.
     */
    public interface UpdateCallback {
        /**
         * COA-DB の更新結果を通知する.
         *
         * @param result 結果
         */
        void onFinished(CoaDbController.UpdateResult result);
    }

    /**
     * COA-DB の更新チェックコールバック.
     */
    public interface CheckUpdatedCallback {
        /**
         * COA-DB の更新チェック結果を通知する.
         *
         * @param result 結果
         */
        void onFinished(CoaDbController.IsUpdatedResult result);
    }
}
