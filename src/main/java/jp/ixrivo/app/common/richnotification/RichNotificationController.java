/*
 * Fetches rich notification info for either one notification number or a plan, unpacks the
 * returned tar archive, reads the info file, and filters its entries by the account's age, gender,
 * device type, app version and stop date. It then downloads and unpacks the data of each remaining
 * entry and stores a record through RichNotificationManager. downloadInfo fills the shared fields
 * (notification number or plan, tag, listener, account type) before sending the request.
 * mDownloadInfoCallback then calls updateInfo, which runs fixedRich, filterList and downloadData
 * in that order. Each data download reports to notifyDataCompletion, which counts results under
 * COUNTER_LOCK and calls the listener once every entry of the batch has finished.
 */
package jp.ixrivo.app.common.richnotification;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ArchiveUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.FileUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceTypeHC;
import jp.ixrivo.app.core.identity.session.SessionManager;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;

import timber.log.Timber;

/**
 * リッチ通知のコントローラ.
 *
 */
class RichNotificationController {
    /**
     * Guards the three counters below, which the per-entry download callbacks update.
     */
    private final Object COUNTER_LOCK = new Object();   /** ロック用オブジェクト */
    /**
     * Set to the filtered list size at the start of each downloadData batch; completion fires when
     * success plus error counts reach it.
     */
    private int mDataCnt = 0;		    /** データダウンロード対象数 */
    private int mErrorCnt = 0;		    /** データダウンロード失敗数 */
    private int mSuccessCnt = 0;		/** データダウンロード成功数 */
    /**
     * Stays NO_PLAN on the notification-number path; filled only by the plan overload of
     * downloadInfo.
     */
    private Plan mPlan = Plan.NO_PLAN;  /** 対象プラン */
    private AccountType mAccountType;    /** 対象アカウントタイプ */
    /**
     * A non-empty value selects the notification-number branch in updateInfo, in the failure
     * logging and in saveRichNotificationInfo.
     */
    private String mNotificationNo;     /** 通知No */
    /**
     * Used only as a prefix in log output.
     */
    private String mTag = "";           /** タグ名 */
    /**
     * Called once per request: by notifyComplete when updateInfo fails, otherwise by downloadData
     * or notifyDataCompletion.
     */
    private RichNotification.CompletionListener mListener = null;    /** イベントリスナ */

    // 画像ファイルのサイズ上限(7MB)。これを超える画像ファイルは解凍後に削除する
    private static final long CAPACITY_FILE_SIZE = 7L * 1024L * 1024L;

    /**
     * リッチ通知インフォの取得リクエストを送信する.
     * @param notificationNo 通知No
     * @param accountType    対象アカウントタイプ
     * @param listener       イベントリスナ
     * @return true:リクエストの送信に成功、false:リクエストの送信に失敗
     */
    public boolean downloadInfo(String notificationNo
            , AccountType accountType
            , RichNotification.CompletionListener listener) {
        Timber.d("downloadInfo(): Called.(Notification-No:%s)", notificationNo);
        // Stored before the request is sent, because the callback reads these fields rather than
        // receiving them as arguments.
        mNotificationNo = notificationNo;
        mTag = "nno:" + notificationNo;
        mListener = listener;
        mAccountType = accountType;

        // A new downloader is created for each request; its result arrives through
        // mDownloadInfoCallback, and true here means only that the request was sent.
        RichNotificationDownloader downloader = new RichNotificationDownloader();
        return downloader.downloadInfo(notificationNo, accountType, mDownloadInfoCallback);
    }

    /**
     * リッチ通知インフォの取得リクエストを送信する.
     * @param plan     プラン
     * @param accountType    対象アカウントタイプ
     * @param listener イベントリスナ
     * @return true:リクエストの送信に成功、false:リクエストの送信に失敗
     */
    public boolean downloadInfo(Plan plan, AccountType accountType,
                                RichNotification.CompletionListener listener) {
        Timber.d("downloadInfo(): Called.(accountType %s,Plan-Code:%s)", accountType, plan);
        // mNotificationNo is left as it is, so updateInfo takes the plan-based info file only
        // while mNotificationNo is empty.
        mPlan = plan;
        mTag = plan.toString();
        mListener = listener;
        mAccountType = accountType;

        RichNotificationDownloader downloader = new RichNotificationDownloader();
        return downloader.downloadInfo(plan, accountType,mDownloadInfoCallback);
    }

    /** リッチ通知インフォ/データ ダウンロード時のコールバック */
    private RichNotificationDownloader.Callback mDownloadInfoCallback
    = new RichNotificationDownloader.Callback() {

        // Returns true only when the result is SUCCESS, the archive unpacked to at least one file,
        // and updateInfo succeeded.
        @Override
        public boolean onNotify(Result result, Type type, File respFile, String key
                , JsonLastModifiedInfo lastModifiedInfo, MwException error) {
            Timber.d("[%s] downloadInfo()->onNotify(%s, %s, %s, %s)",
                    mTag,
                    result,
                    type,
                    key,
                    error);

            boolean success = false;

            // On SUCCESS respFile is the downloaded archive; uncompress unpacks it beside itself
            // and deletes it.
            if (result == Result.SUCCESS) {
                try {
                    List<File> files = uncompress(respFile);
                    // An empty file list counts as a failed unpack and is logged with variant "2";
                    // an exception is logged with variant "1".
                    if (!files.isEmpty()) {
                        success = true;
                    } else {
                        Timber.d("downloadInfo()->onNotify(): Failed to uncompress.");
                        // メッセージファイルの解凍に失敗した。
                        LogGenerate.addErrorLog(
                                PriorityType.MIDDLE,
                                ComponentCode.MWSDK_COMMON,
                                ErrorNo.NO_0211,
                                "2,%s,%s",
                                mPlan,
                                mNotificationNo);
                    }
                } catch (Exception e) {
                    Timber.d(e, "downloadInfo()->onNotify(): Failed to uncompress.");
                    // メッセージファイルの解凍に失敗した。
                    LogGenerate.addErrorLog(
                            PriorityType.MIDDLE,
                            ComponentCode.MWSDK_COMMON,
                            ErrorNo.NO_0211,
                            "1,%s,%s,%s",
                            mPlan,
                            mNotificationNo,
                            e);
                }
            } else if (result == Result.FAILED) {
                Timber.d("downloadInfo()->onNotify(): Failed to download.");
                // リッチ通知インフォ取得に失敗した。
                if (!TextUtils.isEmpty(mNotificationNo)) {
                    // 通知Noが指定された場合
                    LogGenerate.addErrorLog(
                            PriorityType.LOW,
                            ComponentCode.MWSDK_COMMON,
                            ErrorNo.NO_0210,
                            LogGenerate.shouldSendErrorLogWithError(error),
                            "2,%s,%s,%s",
                            mPlan,
                            mNotificationNo,
                            error);
                } else {
                    // 通知Noが指定されていない場合(404/403はエラーログを送信しない)
                    boolean sendErrorLog = LogGenerate.shouldSendErrorLogWithError(error)
                            && !(error != null
                                    && (error.getCode() == HttpURLConnection.HTTP_NOT_FOUND
                                        || error.getCode() == HttpURLConnection.HTTP_FORBIDDEN));
                    LogGenerate.addErrorLog(
                            PriorityType.LOW,
                            ComponentCode.MWSDK_COMMON,
                            ErrorNo.NO_0210,
                            sendErrorLog,
                            "1,%s,%s,%s",
                            mPlan,
                            mNotificationNo,
                            error);
                }
            } else {
                // Any other result, such as NOT_MODIFIED, falls through to updateInfo with the
                // info file already on disk.
                Timber.d("downloadInfo()->onNotify(): Not modified.");
            }

            // Runs for every result, including FAILED, so an info file stored earlier is still
            // filtered and its data fetched. When it returns false, downloadData never ran, so the
            // listener must be told of the failure here.
            if (!updateInfo()) {
                Timber.d("downloadInfo()->onNotify(): Failed to update info.");
                notifyComplete(false);
                success = false;
            }

            // The last-modified stamp is saved only after both the unpack and the info update
            // succeeded.
            if (success) {
                if (lastModifiedInfo != null) {
                    // ひとまず成功したのでlastModified情報を保存する
                    RichNotificationSharedPreferences.saveLastModifiedInfo(key, lastModifiedInfo);
                    Timber.d("[%s] downloadInfo()->onNotify():[%s] Save lastModifiedInfo=%s", mTag, key, lastModifiedInfo);
                }
                Timber.d("[%s] downloadInfo()->onNotify(): Succeeded to update info.", mTag);
            }

            return success;
        }

        // Used only on the updateInfo failure path; the other completion paths call the listener
        // directly.
        private void notifyComplete(final boolean success) {
            if (mListener != null) {
                mListener.onComplete(success);
            }
        }
    };

    /**
     * リッチ通知データ取得ネットワーク通信用コールバッククラス。
     * 必要な引数には状態によって変化するものも含まれるので変わらないもののみフィールド化する
     */
    abstract class CallbackImpl implements RichNotificationDownloader.Callback {
        /** リッチ通知インフォ */
        protected JsonRichNotificationInfo mInfo;

        /** コンストラクタ */
        CallbackImpl(JsonRichNotificationInfo info) {
            mInfo = info;
        }

        @Override
        public abstract boolean onNotify(Result result,
                                         Type type,
                                         File respFile,
                                         String key,
                                         JsonLastModifiedInfo lastModifiedInfo,
                                         MwException error);
    }

    /**
     * ダウンロードしたアーカイブファイルを解凍し、アーカイブファイルは削除する.
     * @param archiveFile   対象のアーカイブファイル
     * @return メッセージファイルリスト
     */
    private List<File> uncompress(File archiveFile) throws IOException {
        Timber.d("[%s] start uncompress(%s)", mTag, archiveFile.getName());

        // Filled by the filter during extraction and read only after uncompressTgz returns.
        final List<String> deleteList = new ArrayList<>();
        // 画像ファイル(拡張子:png,jpg,jpeg,bmp,gif)の容量チェック
        // 画像ファイル容量オーバーの場合、リストに追加
        ArchiveUtility.Filter abortFilter = new ArchiveUtility.Filter() {
            @Override
            public void pre(TarArchiveEntry entry) {
                // The match is case-sensitive per whole extension: ".png" and ".PNG" match, ".Png"
                // does not.
                final String[] sEndsWith = {".png", ".jpg", ".jpeg", ".bmp", ".gif"};
                for (String endWith:sEndsWith) {
                    if ((entry.getName().endsWith(endWith.toLowerCase())
                            || entry.getName().endsWith(endWith.toUpperCase()))) {
                        // The limit is 7 * 1024 * 1024 = 7340032 bytes; an image entry of 7340033
                        // bytes is listed for deletion, one of exactly 7340032 is kept.
                        if (entry.getSize() > CAPACITY_FILE_SIZE) {
                            Timber.d("imageFile SizeOver :%s(File Size:%d)", entry.getName(), entry.getSize());
                            deleteList.add(entry.getName());
                        }
                    }
                }
            }
        };

        // If uncompressTgz throws, the exception leaves the method after the finally block deletes
        // the archive.
        List<File> files = new ArrayList<>();
        try {
            // ファイルは解凍と同時でなく、アーカイブファイルの解凍後に削除する
            files = ArchiveUtility.uncompressTgz(archiveFile, abortFilter);

            // 画像ファイル容量オーバーのファイルを削除する
            File baseDir = archiveFile.getAbsoluteFile().getParentFile();
            for(String delFile : deleteList) {
                // The path is built from the entry name as stored in the archive, relative to the
                // archive's own directory.
                File target = new File(archiveFile.getParent() + java.io.File.separator + delFile);
                // An entry name such as "../x" resolves outside the archive's directory, so it is
                // skipped rather than deleted.
                if (baseDir == null || !isInsideDir(baseDir, target)) {
                    Timber.d("uncompress(): Skip deleting entry outside of directory.(%s)", delFile);
                    continue;
                }
                FileUtility.delete(target);
            }

        } finally {
            // The archive is removed on success and on failure alike; downloadData treats an
            // existing data directory with no archive as already unpacked.
            if (!archiveFile.delete()) {
                Timber.d("uncompress(): Failed to delete archive-file.(%s)", archiveFile.getAbsolutePath());
            }
        }

        Timber.d("[%s] end uncompress()", mTag);
        // The list is returned as uncompressTgz produced it; the size-based deletions above do not
        // remove names from it.
        return files;
    }

    /**
     * ファイルが指定ディレクトリ配下にあるか判定する.
     * @param dir  ディレクトリ
     * @param file 対象ファイル
     * @return true:ディレクトリ配下、false:ディレクトリ外
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve "." and ".." segments and symbolic links before comparison, and
        // can throw IOException, which propagates out of uncompress.
        String dirPath = dir.getCanonicalPath();
        // The trailing separator stops a sibling with a longer name from passing: for dir
        // "/data/rn", a file "/data/rn2/a" does not start with "/data/rn/".
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * リッチ通知インフォを更新する.
     * @return true:正常に更新された、false:更新に失敗
     */
    private boolean updateInfo() {
        Timber.d("[%s] start updateInfo()", mTag);
        File infoFile;
        // The info file is located by notification number when one is set, otherwise by plan, in
        // both cases for the current account type.
        if (!TextUtils.isEmpty(mNotificationNo)) {
            infoFile = RichNotificationPath.getInfoFile(mNotificationNo, mAccountType);
        } else {
            infoFile = RichNotificationPath.getInfoFile(mPlan, mAccountType);
        }
        if (!infoFile.exists()) {
            Timber.d("updateInfo(): rn-info.json not exist.");
            return false;
        }

        // パース実行
        List<JsonRichNotificationInfo> souceList = JsonUtility.readJsonListFile(infoFile, JsonRichNotificationInfo.class);
        Timber.d("updateInfo(): Parse success.(info count=%d)", souceList.size());
        // An empty parse result is a failure, and the caller then reports false to the listener.
        if (souceList.isEmpty()) {
            Timber.d("[%s] updateInfo(): Parsed rn-info is empty.", mTag);
            return false;
        }

        // Removes null and invalid entries and resets unparsable sex, age and priority values
        // before filtering.
        List<JsonRichNotificationInfo> fixedlList = fixedRich(souceList);

        // The "birthday" and "gender" keys of this map feed the age and sex filters.
        final Map<String, String> accountInfo = SessionManager.getInstance().getAccountInfo(mAccountType); // アカウント情報を取得する

        // 生年月日で年齢取得
        int age = DateUtility.calculateAge(accountInfo.get("birthday"));

        // Stays SEX_UNKNOWN (1) when gender is missing, empty or not a number: "4" gives 4, "abc"
        // gives 1.
        int sex = Sex.SEX_UNKNOWN;
        String strSex = accountInfo.get("gender");
        if (strSex != null && !strSex.isEmpty()) {
            try {
                sex = Integer.parseInt(strSex);
            } catch (NumberFormatException nfe) {
                // 属性なしとみなし、Sex_unkownのままとする
                Timber.d("updateInfo(): Failed to parse gender string.");
            }
        }

        // フィルタ
        Timber.d("[%s] updateInfo(): filter(list.size=%d, age:%d, gender:\"%s\")", mTag, fixedlList.size(), age, sex);
        List<JsonRichNotificationInfo> filteredList = filterList(fixedlList, age, sex);
        Timber.d("[%s] updateInfo(): filtered. (filteredList.size=%d)", mTag, filteredList.size());

        // お知らせデータを取得する
        downloadData(filteredList);

        Timber.d("[%s] end updateInfo() -> %s", mTag, true);
        return true;
    }

    /**
     * リッチ通知データのダウンロードを行う.
     * @param list リッチ通知インフォ
     */
    private void downloadData(List<JsonRichNotificationInfo> list) {
        Timber.d("[%s] downloadData(): Called.", mTag);
        // An empty list completes at once with success, and the counters are left untouched.
        if( CollectionUtility.isEmpty(list) ) {
            Timber.d("[%s] downloadData(): list is empty.", mTag);
            if (mListener != null) {
                mListener.onComplete(true);
            }
            return;
        }

        // The counters are reset before any download starts, so every callback of this batch
        // counts toward the new total.
        mDataCnt = list.size();
        mErrorCnt = 0;
        mSuccessCnt = 0;

        final File storeDir = RichNotificationPath.getStoreDir();
        for (final JsonRichNotificationInfo info : list) {
            final String notificationNo = info.getNotificationNo();

            // Both paths are derived from the store directory and the notification number.
            final File dataDir = RichNotificationPath.getDataDir(storeDir, notificationNo);
            final File archiveFile = RichNotificationPath.getDataArchiveFile(storeDir, notificationNo);

            // 解凍以外で失敗した時はアーカイブファイルが残っている
            // tgzが解凍済みでディレクトリも存在しているとき、ネットワーク通信なしでDB情報を更新する
            if (dataDir.exists() && !archiveFile.exists()) {
                Timber.d("downloadData(): Data directory already exists and completely uncompressed: %s", dataDir);
                saveRichNotificationInfo(info);
                notifyDataCompletion(true);
                continue;
            }

            // Each entry gets its own downloader and callback, and every outcome below ends in
            // exactly one notifyDataCompletion call.
            RichNotificationDownloader downloader = new RichNotificationDownloader();
            downloader.downloadData(notificationNo, new CallbackImpl(info) {
                @Override
                public boolean onNotify(Result result,
                                        Type type,
                                        File respFile,
                                        String key,
                                        JsonLastModifiedInfo lastModifiedInfo,
                                        MwException error) {
                    Timber.d("[%s] downloadData(%s)->onNotify(%s, %s, %s, %s)",
                            mTag,
                            notificationNo,
                            result,
                            type,
                            key,
                            error);
                    // A failed download counts as an error; the stored record is not touched.
                    if (result == Result.FAILED) {
                        Timber.d("downloadData()->onNotify(): Failed to download.(Notification-No:%s)", notificationNo);
                        // リッチ通知データ取得に失敗した。
                        LogGenerate.addErrorLog(
                                PriorityType.LOW,
                                ComponentCode.MWSDK_COMMON,
                                ErrorNo.NO_0213,
                                LogGenerate.shouldSendErrorLogWithError(error),
                                "%s,%s",
                                notificationNo,
                                error);
                        notifyDataCompletion(false);
                        return false;
                    }

                    // NOT_MODIFIED refreshes the stored record from the current info entry and
                    // counts as a success, yet the callback returns false.
                    if (result == Result.NOT_MODIFIED) {
                        Timber.d("downloadData()->onNotify(): Not modified.(Notification-No:%s)", notificationNo);
                        saveRichNotificationInfo(mInfo);
                        notifyDataCompletion(true);
                        return false;
                    }

                    List<File> files;
                    try {
                        // uncompress also deletes respFile whether or not it succeeds.
                        files = uncompress(respFile);
                    } catch (Exception e) {
                        Timber.d("[%s] downloadData()->onNotify(): Failed to uncompress.(%s)",
                                mTag,
                                respFile.getAbsolutePath());
                        // メッセージファイルの解凍に失敗した。
                        LogGenerate.addErrorLog(
                                PriorityType.MIDDLE,
                                ComponentCode.MWSDK_COMMON,
                                ErrorNo.NO_0214,
                                "1,%s,%s",
                                notificationNo,
                                e);
                        notifyDataCompletion(false);
                        return false;
                    }

                    // An archive that yields no files counts as an error, logged with variant "2".
                    if (files.isEmpty()) {
                        Timber.d("[%s] downloadData()->onNotify(): Failed to uncompress.(%s)",
                                mTag,
                                respFile.getAbsolutePath());
                        // メッセージファイルの解凍に失敗した。
                        LogGenerate.addErrorLog(
                                PriorityType.MIDDLE,
                                ComponentCode.MWSDK_COMMON,
                                ErrorNo.NO_0214,
                                "2,%s",
                                notificationNo);
                        notifyDataCompletion(false);
                        return false;
                    }

                    Timber.d("[%s] downloadData(%s)->onNotify(): Succeeded to uncompress.(%s)",
                            mTag,
                            notificationNo,
                            respFile.getAbsolutePath());

                    // The stamp is saved only after a successful unpack.
                    if (lastModifiedInfo != null) {
                        // 正常にダウンロードと解凍が完了したのでlastModified情報を保存する
                        RichNotificationSharedPreferences.saveLastModifiedInfo(key, lastModifiedInfo);
                        Timber.d("[%s] downloadData(%s)->onNotify():[%s] Save lastModifiedInfo=%s", mTag, notificationNo, key, lastModifiedInfo);
                    }

                    Timber.d("[%s] downloadData(%s)->onNotify(): Succeeded to update info.", mTag, notificationNo);
                    // 取得完了したのでDBに格納する
                    saveRichNotificationInfo(mInfo);

                    notifyDataCompletion(true);
                    return true;
                }
            });
        }
    }

    /**
     * リッチ通知データ格納処理を行う.
     * @param info リッチ通知インフォ
     */
    private void saveRichNotificationInfo(final JsonRichNotificationInfo info) {
        Timber.d("[%s] start saveRichNotificationInfo()", mTag);
        final String notificationNo = info.getNotificationNo();
        // An existing record is updated field by field, keeping its other stored values; otherwise
        // a new record is built from the JSON entry.
        RichNotificationInfoImpl newInfo = RichNotificationManager.getInstance().getNotificationInfo(notificationNo);
        if (newInfo == null) {
            newInfo = new RichNotificationInfoImpl(info);
        } else {
            newInfo.setStartDate(info.getStartDate());
            newInfo.setStopDate(info.getStopDate());
            newInfo.setDeviceType(info.getDeviceType());
            newInfo.setSex(info.getSex());
            newInfo.setAge(info.getAge());
            newInfo.setPriority(info.getPriority());
            newInfo.setName(info.getName());
        }

        String accountId = RichNotificationWrapper.getAccountIdForRichNotification(mAccountType);
        newInfo.setAccountId(accountId);

        // For a plan-based run the requested plan is stored; for a notification-number run the
        // account's current plan is used instead.
        Plan plan = mPlan;
        if (TextUtils.isEmpty(mNotificationNo)) {
            plan = mPlan;
        } else {
            plan = BehaviorManager.getCurrentPlan(mAccountType);
        }
        // A null plan is stored as plan code 0.
        newInfo.setPlanCode(plan != null ? plan.getPlanCodeInt() : 0);
        String serviceId = ServiceManager.getInstance().getServiceId(mAccountType);
        newInfo.setServiceId(serviceId);

        // The record is handed to RichNotificationManager together with account, plan and service
        // ids.
        RichNotificationManager.getInstance().addRichNotificationInfo(newInfo);
        Timber.d("[%s][%s-%s] end.", mTag, serviceId, plan);
    }

    /**
     * データ解凍完了時処理を行う.
     * @param res true:正常に解凍、アプリへの通知完了、false:失敗
     */
    private void notifyDataCompletion(boolean res) {
        // The counters in this log line are read before the lock is taken.
        Timber.d("[%s] notifyDataCompletion(%s): mSuccessCnt=%d, mErrorCnt=%d",
                mTag,
                res,
                mSuccessCnt,
                mErrorCnt);
        // Increments and the completion check share one lock, so concurrent callbacks cannot lose
        // a count, and only the call that brings the total to mDataCnt reaches the listener.
        synchronized (COUNTER_LOCK) {
            if (res) {
                ++mSuccessCnt;
            } else {
                ++mErrorCnt;
            }

            // Example with mDataCnt 3: the first two results return here, and the third calls the
            // listener with true, or with false if any of the three failed.
            if ((mSuccessCnt + mErrorCnt) != mDataCnt) {
                return;
            }

            Timber.d("[%s] notifyDataCompletion(): All data downloads completed. (success=%d, error=%d)", mTag, mSuccessCnt, mErrorCnt);

            if (mListener != null) {
                mListener.onComplete((mErrorCnt == 0) ? true : false);
            }
        }
    }

    /**
     * リッチ通知インフォリストをフィルタリングする.
     * @param list リッチ通知インフォ配列
     * @param age 取得アカウントの年齢
     * @param sex 取得アカウントの性別
     * @return フィルタリングされたリッチ通知情報
     */
    private List<JsonRichNotificationInfo> filterList(List<JsonRichNotificationInfo> list, int age, int sex) {
        // Age and sex become single bits, while each info entry holds a bitmask of allowed groups;
        // an entry passes when the masks share a bit.
        final short binAge = Age.convert(age);
        final short binSex = Sex.convert(sex);

        // フィルタを通過したInfo
        List<JsonRichNotificationInfo> filteredList = new ArrayList<>();
        // Collects the numbers of entries that fail any check, so they can be removed from storage
        // for this account.
        List<String> deleteNosList = new ArrayList<>();

        // その場で一回だけ実行すれば良い情報は適宜取得
        int appVersion = Integer.parseInt(DeviceManager.getInstance().getFixedLengthAppVersion());

        // The checks run in order, and only the first failing one is logged for each entry.
        for (JsonRichNotificationInfo info : list) {
            String notificationNo = info.getNotificationNo();
            boolean filterApply = true;
            if (info.getDeviceType() != DeviceType.ANDROID
                    && info.getDeviceType() != DeviceType.UNKNOWN) {
                Timber.d("filterList(): filter not match.(No:%s)(infoDevType=%s)", notificationNo, info.getDeviceType().toString());
                filterApply = false;
            } else if ((info.getSex() & binSex) == 0) {
                Timber.d("filterList(): filter not match.(No:%s)(infoSex=%d, binSex=%d)",
                        notificationNo, info.getSex(), binSex);
                filterApply = false;
            } else if ((info.getAge() & binAge) == 0) {
                Timber.d("filterList(): filter not match.(No:%s)(infoAge=%d, binAge=%d)",
                        notificationNo, info.getAge(), binAge);
                filterApply = false;
            } else if (!info.compareAppVersion(appVersion)) {
                Timber.d("filterList(): filter not match.(No:%s)(appVersion = %s)",
                        notificationNo, appVersion);
                filterApply = false;
            } else if ((DateUtility.isValidEndDate(info.getStopDate())
                    || ServiceTypeHC.isOperation()) == false) {
                Timber.d("filterList(): filter not match.(No:%s),info.getStartTime() = %s, info.getStopDate() = %s)",
                        notificationNo, appVersion, info.getStartDate(), info.getStopDate());
                filterApply = false;
            }

            if(filterApply) {
                filteredList.add(info);
            } else {
                deleteNosList.add(notificationNo);
            }
        }

        // フィルタに通らなかった通知を削除する
        if (!deleteNosList.isEmpty()) {
            // Rejected numbers are removed from the database for this account only.
            String accountId = RichNotificationWrapper.getAccountIdForRichNotification(mAccountType);
            // DBから削除する
            List<String> filterdNoList = RichNotificationManager.getInstance().deleteAccountRichNotifications(accountId, deleteNosList);

            // DBから削除された通知のキャッシュを削除する
            for (String delParent : filterdNoList) {
                // Cached content is removed only for numbers that the manager reports as actually
                // deleted.
                RichNotification.removeRichNotificationCache(delParent);
            }
        }

        return filteredList;
    }

    /**
     * リッチ通知パラメータの検証を行う.
     * @param souceList リッチ通知インフォ配列
     * @return パラメータ補正済みリッチ通知情報
     */
    private List<JsonRichNotificationInfo> fixedRich(List<JsonRichNotificationInfo> souceList){
        List<JsonRichNotificationInfo> fixedList = new ArrayList<>();
        for (JsonRichNotificationInfo rich : souceList) {
            // Null and invalid entries are dropped here and never reach filterList.
            if (rich == null) {
                Timber.d("fixedRich(): not record.");
                continue;
            } else if (!rich.isValid()) {
                Timber.d("filterList(): Invalid param.");
                continue;
            }

            /* NumberFormatException の場合標準値で割り当て直す */
            try {
                // The getter is called only to check that its value parses; on
                // NumberFormatException the field is reset to 0. A sex or age mask of 0 then fails
                // filterList, because 0 & any bit is 0.
                rich.getSex();
            } catch (NumberFormatException e) {
                rich.setSex((short)0);
            }
            try {
                rich.getAge();
            } catch (NumberFormatException e) {
                rich.setAge((short)0);
            }

            // 値が取れない場合0に丸める。
            try {
                // Priority is reset to 0 in the same way when it does not parse.
                rich.getPriority();
            } catch (NumberFormatException e) {
                rich.setPriority(0);
            }

            fixedList.add(rich);
        }
        return fixedList;
    }

    /**
     * 性別定義
     */
    private static class Sex {
        /**
         * Each value is a single bit, so it can be ANDed with an entry's sex mask: 1 unknown, 2
         * woman, 4 man.
         */
        static final int SEX_UNKNOWN = 1;    /** 性別指定なし */
        static final int SEX_MAN = 4;        /** 男性 */
        static final int SEX_WOMAN = 2;      /** 女性 */

        /**
         * 性別を数値からビットに変換する.
         * @param sex 性別
         * @return ビットに変換後の性別
         */
        static short convert(int sex) {
            // 特定の性別(男性若しくは女性)に一致するかどうかで判断する
            // 一致しない場合は属性なしとみなす
            if (SEX_MAN == sex) {
                // Any value other than 4 or 2, such as 0 or 3, maps to SEX_UNKNOWN.
                return SEX_MAN;
            } else if (SEX_WOMAN == sex) {
                return SEX_WOMAN;
            }
            return SEX_UNKNOWN;
        }
    }

    /**
     * 年齢定義
     */
    private static class Age {
        /**
         * Each bracket's bounds are inclusive, and brackets meet without gaps from 0 upward; 60
         * and above share one bracket.
         */
        static final int AGE_UNDER_10S_MIN = 0;     /** 10歳未満の下限 */
        static final int AGE_UNDER_10S_MAX = 9;     /** 10歳未満の上限 */
        static final int AGE_10S_MIN = 10;          /** 10歳代の下限 */
        static final int AGE_10S_MAX = 19;          /** 10歳代の上限 */
        static final int AGE_20S_MIN = 20;          /** 20歳代の下限 */
        static final int AGE_20S_MAX = 29;          /** 20歳代の上限 */
        static final int AGE_30S_MIN = 30;          /** 30歳代の下限 */
        static final int AGE_30S_MAX = 39;          /** 30歳代の上限 */
        static final int AGE_40S_MIN = 40;          /** 40歳代の下限 */
        static final int AGE_40S_MAX = 49;          /** 40歳代の上限 */
        static final int AGE_50S_MIN = 50;          /** 50歳代の下限 */
        static final int AGE_50S_MAX = 59;          /** 50歳代の上限 */
        static final int AGE_60S_MIN = 60;          /** 60歳以上の下限 */

        /**
         * 年齢を数値からビットに変換する.
         * @param age 年齢
         * @return ビットに変換後の年齢
         */
        static short convert(int age) {
            // Younger brackets get higher bits: under 10 is 0x0080, halving down to 0x0002 for 60
            // and over. For example, age 25 gives 0x0020.
            if (age >= AGE_UNDER_10S_MIN && age <= AGE_UNDER_10S_MAX) {
                return 0x0080;
            } else if (age >= AGE_10S_MIN && age <= AGE_10S_MAX) {
                return 0x0040;
            } else if (age >= AGE_20S_MIN && age <= AGE_20S_MAX) {
                return 0x0020;
            } else if (age >= AGE_30S_MIN && age <= AGE_30S_MAX) {
                return 0x0010;
            } else if (age >= AGE_40S_MIN && age <= AGE_40S_MAX) {
                return 0x0008;
            } else if (age >= AGE_50S_MIN && age <= AGE_50S_MAX) {
                return 0x0004;
            } else if (age >= AGE_60S_MIN) {
                return 0x0002;
            }
            // Every age of 0 or more is matched above, so this bit is returned only for negative
            // ages.
            return 0x0001;
        }
    }
}
