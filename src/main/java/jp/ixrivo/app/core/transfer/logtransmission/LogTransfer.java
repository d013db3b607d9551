/*
 * Collects log messages into per-type files under the log root and sends them to the server
 * through LogFileUploader. Each minute a timer queues addStoreLog on a single-thread executor,
 * which moves buffer logs into store logs. Every fifth pass, or on a forced stop, store logs are
 * merged into transfer log files of about 10 MB at most, which are then sent. Online logs and the
 * first-viewer-launch log are written and sent at once. Sends are serialized by lock and unlock:
 * requests queue on one handler thread and wait on the singleton's monitor while mIsProcessing is
 * set. sendLog sets that flag, and SendTask clears it once every file has reported back.
 */
package jp.ixrivo.app.core.transfer.logtransmission;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.DateUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.LogType;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ArchiveUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.FileUtility;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.core.identity.service.ServiceType;

import org.apache.commons.compress.utils.IOUtils;

import timber.log.Timber;

/**
 * ログをサーバに送信するクラス.
 */
public class LogTransfer {

    /**
     * Called on the handler thread once no send batch is in progress, while that thread holds the
     * singleton's monitor.
     */
    public interface UnlockCompleteCallback {
        void onUnlocked();
    }

    /**
     * Result of the add*Log methods, which report every failure to resolve or write the file as
     * CAPACITY_ERROR.
     */
    public enum LogResult {
        SUCCESS,
        CAPACITY_ERROR,
        OTHER_ERROR
    }

    /**
     * Number of store passes counted before the transfer step runs.
     */
    private static final int LOG_TRANSFER_THRESHOLD = 5;

    /**
     * Interval between store passes: one minute.
     */
    private static final long LOG_STORE_PERIOD = DateUtils.MINUTE_IN_MILLIS;

    /**
     * Wait before the first store pass after the timer starts.
     */
    private static final long LOG_STORE_DELAY = DateUtils.MINUTE_IN_MILLIS;

    private static final String TIMER_NAME = "LogTransferTimer";

    /**
     * Created eagerly. Its monitor serves both the synchronized methods and the lock/unlock wait.
     */
    private static final LogTransfer sInstance = new LogTransfer();

    /**
     * Non-null exactly while the store timer runs. addStoreLog checks it to decide whether to
     * leave the current-minute buffer file alone.
     */
    private Timer mTimer = null;

    // The number of times of timer's execution
    private int mTimerCount = 0;

    /**
     * Prefix that marks a buffer file as taken for processing.
     */
    private static final String PRC_FILE = "prc_";

    /**
     * Guards mTimerCount, which the executor thread and stopLogTransmission both change.
     */
    private static final Object COUNTER_LOCK = new Object();

    /**
     * Keeps online log writes and online log renames from overlapping.
     */
    private static final Object WRITE_ONLINE_LOG_LOCK = new Object();

    private static final String LOG_DIR_NAME = "/" + StorageUtility.LOG_DIR_NAME;

    /**
     * Size above which a file is also sent gzipped: 512000 bytes.
     */
    private static final long FILE_SIZE_THRESHOLD = 500L * 1024L;

    /**
     * Free space needed before a new log file may be created: 10485760 bytes.
     */
    private static final long CAPACITY_SIZE = 10 * 1024L * 1024L;

    /**
     * Set by sendLog while a batch is being sent and cleared by unlock; lock waits while it is
     * true.
     */
    private AtomicBoolean mIsProcessing = new AtomicBoolean(false);

    private HandlerThread mHandlerThread = null;

    private Handler mHandler = null;


    // ログの最大サイズ[byte](10MB)
    private static final long TRAN_LOG_MAX_SIZE = 10*1024*1024;

    /**
     * Runs store passes one at a time in submission order, whether they come from the timer or
     * from stopLogTransmission.
     */
    private ExecutorService mExecutorService= Executors.newSingleThreadExecutor();

    private LogTransfer() {}

    public static LogTransfer getInstance() {
        return sInstance;
    }

    /**
     * Either tears transmission down or starts the store timer, depending on the service type. It
     * is synchronized so concurrent calls cannot create two timers; a call made while mTimer is
     * set only logs.
     */
    public synchronized void startLogTransmission() {
        Timber.d("startLogTransmission(): Called.");
        ServiceType serviceType = ServiceType.valueOf("NONE");
        // For DEMO or OPERATION, a running timer is stopped, which queues a final forced store
        // pass. The log root directory is then deleted right away, while that pass runs later on
        // the executor.
        if (serviceType.equals(ServiceType.DEMO)
                || serviceType.equals(ServiceType.OPERATION)){
            if (mTimer != null) {
                stopLogTransmission(true, true);
                Timber.d("startLogTransmission(): Timer was canceled.");
            }

            File logRootDir = new File(getRootDirPath());
            if (!removeFile(logRootDir)) {
                Timber.d("startLogTransmission(): Failed to delete log root directory.");
            }
            return;
        }
        if (mTimer != null) {
            Timber.d("startLogTransmission(): Timer is already started.");
            return;
        }

        // A daemon timer, so it does not keep the process alive. The first tick comes after one
        // minute and the rest follow at a fixed one-minute rate. Each tick only queues
        // addStoreLog(true, false), so file work runs off the timer thread and passes never
        // overlap.
        mTimer = new Timer(TIMER_NAME, true);
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mExecutorService.execute(() -> addStoreLog(true, false));
            }
        }, LOG_STORE_DELAY, LOG_STORE_PERIOD);

        Timber.d("startLogTransmission(): Timer was started.");
    }

    /**
     * ログ送信に関するタイマーを停止する.
     *
     * @param doStoreLog
     *            true の場合、ストアログを生成する。
     * @param deleteOldLog
     *            true の場合、古いログを削除する。
     */
    public synchronized void stopLogTransmission(boolean doStoreLog, boolean deleteOldLog) {
        Timber.d("Called.");

        if (mTimer == null) {
            Timber.d("Timer is not running.");
        } else {
            mTimer.cancel();
            mTimer = null;
        }

        // ストアログの種類判定用カウント値リセット
        synchronized (COUNTER_LOCK) {
            // Resetting here means that after a restart, the transfer step again waits for the
            // fifth pass.
            mTimerCount = 0;
        }

        if (doStoreLog) {
            // The final pass is forced, so it also takes the current-minute buffer file and goes
            // on to the transfer step. deleteOldLog becomes its proceed flag, which decides
            // whether files past the cutoff are dropped.
            mExecutorService.execute(() -> {
                addStoreLog(deleteOldLog, true);
            });
        }

        Timber.d("Timer was stopped.");
    }

    /**
     * 第1回ビューア起動ログを送信する.
     *
     * @param message
     *            ログメッセージ
     */
    public synchronized void sendFirstViewerLaunchLog(String message) {
        Timber.d("sendFirstViewerLaunchLog(): Called.(log=%s)", message);
        LogFileType logFileType = LogFileType.TRANSFER_LOG;
        // Returns silently on a capacity error; this method reports no result.
        if (LogGenerate.isCapacityError()) {
            return;
        }

        String logFilePath = getLatestLogFilePath(logFileType);
        // Null means the directory could not be made or no file name is available. It also means a
        // new file would be needed while less than CAPACITY_SIZE is free.
        if (logFilePath == null) {
            showCapacityErrorDialog();
            return;
        }

        if (LogGenerate.isCapacityError()) {
            return;
        } else {
            boolean isSuccess = writeLogFile(message, logFilePath);
            // A failed write shows the capacity dialog but does not skip the send below, so
            // transfer logs already on disk still go out.
            if (!isSuccess) {
                showCapacityErrorDialog();
            }
        }
        sendLogCheckProcessing(LogFileType.TRANSFER_LOG);
    }

    /**
     * バッファログを追加する.
     *
     * @param message
     *            ログ文字列
     * @return 成否
     */
    public LogTransfer.LogResult addBufferLog(String message) {
        // Appends one line to the current buffer log, which later store passes move on. Unlike
        // addOnlineLog, this write takes no lock and triggers no send.
        Timber.d("addBufferLog(): Called.(log=%s)", message);

        if (LogGenerate.isCapacityError()) {
            Timber.d("addBufferLog(): Capacity-error occurred.");
            return LogTransfer.LogResult.CAPACITY_ERROR;
        }

        LogFileType logFileType = LogFileType.BUFFER_LOG;

        String logFilePath = getLatestLogFilePath(logFileType);
        if (logFilePath == null) {
            showCapacityErrorDialog();
            return LogTransfer.LogResult.CAPACITY_ERROR;
        }

        // Checked again after the path is resolved, so a capacity error raised in between, for
        // example by another thread, stops the write.
        if (LogGenerate.isCapacityError()) {
            Timber.d("addBufferLog(): Capacity-error occurred.");
            return LogTransfer.LogResult.CAPACITY_ERROR;
        } else {
            boolean isSuccess = writeLogFile(message, logFilePath);
            if (!isSuccess) {
                showCapacityErrorDialog();
                return LogTransfer.LogResult.CAPACITY_ERROR;
            }
        }

        return LogTransfer.LogResult.SUCCESS;

    }

    /**
     * オンラインログ追加 & 即時送信
     *
     * @param message
     *            ログ文字列
     * @return 成否
     */
    public LogTransfer.LogResult addOnlineLog(final String message) {
        // Same as the two-argument form with doSend true.
        return addOnlineLog(message, true);
    }

    /**
     * オンラインログ追加
     *
     * @param message
     *            ログ文字列
     * @param doSend
     *            即時送信を行う場合はtrue、行わない場合はfalse
     * @return 成否
     */
    public LogTransfer.LogResult addOnlineLog(final String message, boolean doSend) {
        Timber.d("addOnlineLog(): Called.(log=%s)", message);

        if (LogGenerate.isCapacityError()) {
            Timber.d("addOnlineLog(): Capacity-error occurred.");
            return LogTransfer.LogResult.CAPACITY_ERROR;
        }

        LogFileType logFileType = LogFileType.ONLINE_LOG;

        String logFilePath = getLatestLogFilePath(logFileType);
        if (logFilePath == null) {
            showCapacityErrorDialog();
            return LogTransfer.LogResult.CAPACITY_ERROR;
        }

        if (LogGenerate.isCapacityError()) {
            Timber.d("addOnlineLog(): Capacity-error occurred.");
            return LogTransfer.LogResult.CAPACITY_ERROR;
        } else {
            // Held across the write because renameOnlineLogFile takes the same lock. A message
            // therefore lands either wholly in the file about to be sent or in a fresh file at the
            // original path.
            synchronized (WRITE_ONLINE_LOG_LOCK) {
                boolean isSuccess = writeLogFile(message, logFilePath);
                if (!isSuccess) {
                    showCapacityErrorDialog();
                    return LogTransfer.LogResult.CAPACITY_ERROR;
                }
            }
        }

        // The send is only queued through lock and the upload happens later, so SUCCESS means
        // written, not delivered.
        if (doSend) {
            // オンラインログ送信
            sendLogCheckProcessing(logFileType);
        }
        return LogTransfer.LogResult.SUCCESS;

    }

    /**
     * ログのルートディレクトリパスを取得する.
     *
     * @return ルートディレクトリパス
     */
    private String getRootDirPath() {
        // LOG_DIR_NAME already begins with a slash, so it is joined without a separator.
        return LogUtility.getLogRootDir().getAbsolutePath() + LOG_DIR_NAME;
    }

    /**
     * ログファイルを格納するディレクトリのパスを取得する.
     *
     * @param logFileType
     *            ログファイル種別
     * @return ディレクトリのパス
     */
    private String getLogDirPath(LogFileType logFileType) {
        // Each log type has its own subdirectory, named by the type's string form.
        return getRootDirPath() + File.separator + logFileType.toString();
    }

    /**
     * ログファイルリストを取得する.
     *
     * @param logFileType
     *            ログファイル種別
     * @return ログファイルリスト
     */
    private List<File> getLogList(LogFileType logFileType) {
        Timber.v("Called.");
        List<File> logList = new ArrayList<>();

        File logDir = new File(getLogDirPath(logFileType));
        if (!logDir.exists()) {
            return logList;
        }

        // Only regular files are kept; subdirectories are skipped.
        File[] fileList = logDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if ((file != null) && (file.isFile())) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        // listFiles returns null on an I/O error, which leaves the empty list. Sorting by path
        // orders files in one directory by name, so timestamp-named files come oldest first.
        if (fileList != null) {
            Arrays.sort(fileList);
            // Arrays.asList gives a fixed-size view; callers only iterate it.
            logList = Arrays.asList(fileList);
        }

        Timber.v("(%s) -> %s", logFileType, Arrays.toString(fileList));

        return logList;
    }

    /**
     * Moves buffer logs into the store directory, and on every fifth call or when forced, queues
     * the transfer step. proceed lets files whose names sort at or before the cutoff be deleted
     * instead of kept. doForcedTransmit makes the current-minute file eligible and forces the
     * transfer step.
     */
    public synchronized void addStoreLog(boolean proceed, boolean doForcedTransmit) {
        Timber.v("Called.");
        if (LogGenerate.isCapacityError()) {
            return;
        }

        boolean doLogTransmit = false;
        synchronized (COUNTER_LOCK) {
            // Every call counts, forced ones included. With a threshold of 5, calls one to four
            // only move files and the fifth sets doLogTransmit.
            Timber.v("timerCount=%d, doForcedSend=%s", ++mTimerCount, doForcedTransmit);
            if (doForcedTransmit || mTimerCount >= LOG_TRANSFER_THRESHOLD) {
                doLogTransmit = true;
            }
        }

        // ストアログディレクトリパスを取得
        String storeLogDirPath = getLogDirPath(LogFileType.STORE_LOG);

        // ストアログディレクトリオブジェクトを取得
        File storeLogDir = new File(storeLogDirPath);
        // Failing to create the store directory is treated as a capacity problem.
        if (!storeLogDir.exists()) {
            // ストアログディレクトリが存在しない場合は作成を行う
            boolean isSuccess = storeLogDir.mkdirs();
            if (!isSuccess) {
                Timber.e("Failed to create directory.(%s)", storeLogDirPath);
                showCapacityErrorDialog();
                return;
            }
        }

        // バッファログリストを取得
        List<File> bufferLogList = getLogList(LogFileType.BUFFER_LOG);

        // バッファログリスト分の繰り返し
        String nowTimestamp = DateUtility.getTimestamp("yyyyMMddHHmm");
        // Cutoff string: the timestamp shifted by -60 as DateUtility applies it, with .txt
        // appended. It is compared against file names as plain strings.
        String excludingTimestamp = DateUtility.getTimestamp("yyyyMMddHHmm", -60) + ".txt";
        for (File bufferLog : bufferLogList) {
            String bufferLogName = bufferLog.getName();

            // The current-minute file may still be receiving writes, so it is skipped while the
            // timer runs unless the pass is forced. Otherwise it is renamed with the prc_ prefix
            // first. bufferLogName keeps the original name, which is used for the age check and
            // the store file name.
            if (bufferLogName.startsWith(nowTimestamp)) {
                // タイマー稼働中かつ強制送信でない場合は現在時刻のファイルを処理対象外とする
                if (mTimer != null && !doForcedTransmit) {
                    Timber.v("Except current time file(%s).", bufferLogName);
                    continue;
                }
                // バッファログファイル名の頭に処理中ファイルの目印をつける
                bufferLog = renameBufferLog(bufferLog);
                // A failed rename ends the whole pass; the remaining buffer files wait for a later
                // one.
                if (bufferLog == null) {
                    break;
                }
            }

            // compareTo is zero or positive when the name sorts at or before the cutoff. For
            // example, with equal leading digits, a name ending 0859.txt against a cutoff ending
            // 0900.txt gives a positive value, so the file is deleted when proceed is true.
            int condition = excludingTimestamp.compareTo(bufferLogName);
            if (proceed && (condition >= 0)) {
                Timber.v("Because it is old, delete Buffer-Log(%s).", bufferLog.getAbsolutePath());
                boolean isSuccess = removeFile(bufferLog);
                if (!isSuccess) {
                    Timber.e("addStoreLog(): Failed to delete Buffer-Log.(%s)", bufferLog.getAbsolutePath());
                }
                continue;
            }

            String storeFilePath = storeLogDirPath + File.separator + bufferLogName;
            // Append mode: if a store file with that name already exists, this buffer's content is
            // added to its end.
            boolean isSuccess = copyFile(bufferLog, storeFilePath, true);
            // The source is deleted only after a successful copy. A failure stops the pass and
            // leaves this and later buffer files in place.
            if (!isSuccess) {
                Timber.e("Failed to copy.(%s -> %s)", bufferLog.getAbsolutePath(), storeFilePath);
                showCapacityErrorDialog();
                break;
            }

            isSuccess = removeFile(bufferLog);
            if (!isSuccess) {
                Timber.e("Failed to delete Buffer-Log.(%s)", bufferLog.getAbsolutePath());
            }
        }

        // The counter is reset only when the transfer step is queued. If a capacity error blocks
        // it, the next pass to get this far tries again.
        if (!doLogTransmit || LogGenerate.isCapacityError()) {
            return;
        }

        // Transfer-Logの追加処理を行う。
        addTransferLogCheckProcessing(proceed);

        // At this point the transfer has only been queued on the handler thread. Resetting
        // restarts the five-pass cycle however that transfer later turns out.
        synchronized (COUNTER_LOCK) {
            mTimerCount = 0;
        }
    }

    /**
     * Queues addTransferLog behind any send in progress, so store logs are not merged while a
     * batch of transfer logs is uploading.
     */
    private void addTransferLogCheckProcessing(final boolean proceed) {
        lock(new UnlockCompleteCallback() {
            @Override
            public void onUnlocked() {
                addTransferLog(proceed);
            }
        });
    }

    /**
     * Runs inside lock on the handler thread, holding the singleton's monitor, so the synchronized
     * public methods wait meanwhile. It appends each store log to a new transfer file, deletes the
     * store log once appended, and then queues a transfer send.
     */
    private void addTransferLog(boolean proceed) {
        Timber.v("Called.");
        if (LogGenerate.isCapacityError()) {
            Timber.d("Capacity-error occurred.");
            return;
        }

        // トランスファーログディレクトリパスを取得
        String transferLogDirPath = getLogDirPath(LogFileType.TRANSFER_LOG);

        // トランスファーログディレクトリオブジェクトを取得
        File transferLogDir = new File(transferLogDirPath);
        if (!transferLogDir.exists()) {
            // トランスファーログディレクトリが存在しない場合は作成する。
            boolean isSuccess = transferLogDir.mkdirs();
            if (!isSuccess) {
                Timber.e("Failed to create directory.(%s)", transferLogDirPath);
                showCapacityErrorDialog();
                return;
            }
        }

        // ストアログリストを取得
        List<File> storeLogList = getLogList(LogFileType.STORE_LOG);
        // With no store logs there is nothing to merge, but transfer logs left from earlier passes
        // are still queued for sending.
        if (storeLogList.isEmpty() || LogGenerate.isCapacityError()) {
            if (!LogGenerate.isCapacityError()) {
                sendLogCheckProcessing(LogFileType.TRANSFER_LOG);
            }
            return;
        }

        // The name starts with the transfer type string, which sendLog requires when picking
        // files. A millisecond timestamp follows, so successive files sort by creation time.
        String newTransferLogPath = transferLogDirPath + File.separator + LogFileType.TRANSFER_LOG.toString() + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date())
                + ".txt";

        int totalSize;

        // トランスファーログ保存先ファイルオブジェクトを取得
        File transferLogFile = new File(newTransferLogPath);

        // One stream stays open across several store logs. copyFile(File, FileOutputStream) does
        // not close it; the finally block below does.
        FileOutputStream append = null;

        try {
            // Transfer-Logファイルに追記書き込みを開始
            append = new FileOutputStream(transferLogFile, true);

            // ストアログリスト分の繰り返し
            String excludingTimestamp = DateUtility.getTimestamp("yyyyMMddHHmm", -60) + ".txt";
            totalSize = 0;
            for (File storeLog : storeLogList) {
                String storeLogName = storeLog.getName();

                int condition = excludingTimestamp.compareTo(storeLogName);
                // Same age rule as in addStoreLog, applied to store logs.
                if (proceed && (condition >= 0)) {
                    Timber.v("Because it is old, delete Store-Log(%s).", storeLog.getAbsolutePath());
                    boolean isSuccess = removeFile(storeLog);
                    if (!isSuccess) {
                        Timber.e("Failed to delete Store-Log.(%s)", storeLog.getAbsolutePath());
                    }
                    continue;
                }

                // サイズ計算
                totalSize += storeLog.length();

                // ログ容量オーバーチェック
                if (totalSize > TRAN_LOG_MAX_SIZE) {
                    // 書き込み中のファイルを閉じる
                    IOUtils.closeQuietly(append);

                    // 書き込み先ファイルを新しく作成して書き込みを行う
                    newTransferLogPath = transferLogDirPath + File.separator + LogFileType.TRANSFER_LOG.toString()
                            + DateUtility.getTimestamp("yyyyMMddHHmmssSSS") + ".txt";
                    // A store log that would push the total past TRAN_LOG_MAX_SIZE starts a new
                    // file. With store logs of 6 MB and 5 MB, the total reaches 11 MB at the
                    // second, so it goes into a second file and totalSize restarts at 5 MB. A
                    // single store log over the limit goes whole into its own file.
                    transferLogFile = new File(newTransferLogPath);
                    append = new FileOutputStream(transferLogFile, true);
                    totalSize = (int) storeLog.length();
                }

                // ストアログ追記書き込み
                boolean isSuccess = copyFile(storeLog, append);
                // On a failed append the loop stops; this store log and later ones stay in the
                // store directory for a later pass.
                if (!isSuccess) {
                    Timber.e("Failed to copy(append mode).(%s -> %s)", storeLog.getAbsolutePath(), newTransferLogPath);
                    showCapacityErrorDialog();
                    break;
                }

                isSuccess = removeFile(storeLog);
                if (!isSuccess) {
                    Timber.e("Failed to delete Store-Log.(%s)", storeLog.getAbsolutePath());
                }
            }
        } catch (IOException e) {
            // Opening either the first or a rolled-over transfer file can throw here. Store logs
            // not yet appended remain in place.
            Timber.e(e, "failed to open Transfer-Log.");
            showCapacityErrorDialog();
        }
        finally {
            IOUtils.closeQuietly(append);
        }

        // Even after an I/O error, the transfer logs on disk are queued for sending unless a
        // capacity error is flagged.
        if (LogGenerate.isCapacityError()) {
            return;
        }

        // トランスファーログ送信を行う。
        sendLogCheckProcessing(LogFileType.TRANSFER_LOG);
    }

    /**
     * バッファログリネーム処理
     *
     * @return リネーム後のファイル（失敗時はnull）
     */
    private File renameBufferLog(File bufferLog) {
        // Renames within the same directory by adding PRC_FILE in front, so name.txt becomes
        // prc_name.txt. Returns null on failure; only a false result from renameTo also shows the
        // capacity dialog.
        String bufferLogName = bufferLog.getName();
        File file = new File(bufferLog.getParent(), PRC_FILE + bufferLogName);

        try {
            // バッファログファイルのリネーム
            boolean isSuccess = bufferLog.renameTo(file);
            if (!isSuccess) {
                Timber.e("Failed to rename %s to %s", bufferLogName, bufferLog.getName());
                showCapacityErrorDialog();
                return null;
            } else {
                bufferLog = file;
                Timber.v("Succeeded to rename %s to %s", bufferLogName, bufferLog.getName());
            }
        } catch (SecurityException e) {
            Timber.e(e, "Failed to rename %s to %s", bufferLogName, bufferLog.getName());
            return null;
        }
        return bufferLog;
    }

    /**
     * ログファイルパスを取得する.
     *
     * @param logFileType
     *            ログファイル種別
     * @return ログファイルパス
     */
    private String getLatestLogFilePath(LogFileType logFileType) {
        Timber.d("Called.");

        // Resolves the file the next message of this type is appended to, creating the type's
        // directory if needed.
        String logDirPath = getLogDirPath(logFileType);
        File logDir = new File(logDirPath);
        if (!logDir.exists()) {
            boolean isSuccess = logDir.mkdirs();
            if (!isSuccess) {
                Timber.d("Failed to create directory.(%s)", logDirPath);
                return null;
            }
        }

        // The file name comes from LogUtility; null means there is no file to use.
        String fileName = LogUtility.getFileName(logFileType);
        if (fileName == null) {
            return null;
        }
        String logFilePath = logDirPath + File.separator + fileName;

        File logFile = new File(logFilePath);
        // Free space is checked only when a new file would be created. With less than 10 MB
        // usable, null is returned and the caller reports a capacity error, while an existing file
        // may still be appended to.
        if (!logFile.exists() && (LogUtility.getUsableSpace() < CAPACITY_SIZE)) {
            return null;
        }

        return logFilePath;
    }

    /**
     * ログファイルに追記する.
     *
     * @param message
     *            ログメッセージ
     * @param filePath
     *            ログファイルパス
     * @return 追記結果（成功時はtrue / エラー時はfalse ）
     */
    private boolean writeLogFile(String message, String filePath) {
        Timber.d("Called.");

        // ログファイル追記書き込み
        try {
            // Opened in append mode and closed on every call, so each message becomes one UTF-8
            // line at the end of the file.
            FileOutputStream append = new FileOutputStream(filePath, true);
            PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(append, "UTF-8")));
            out.println(message);
            // PrintWriter does not throw on write errors. checkError flushes the buffer and
            // reports any failure, so it must run before the close.
            boolean hasError = out.checkError();
            IOUtils.closeQuietly(out);
            if (hasError) {
                Timber.e("Failed to write log.(%s)", filePath);
                return false;
            }
        } catch (Exception e) {
            Timber.e(e, "Failed to write log.(%s)", filePath);
            return false;
        }

        return true;
    }

    public void sendLogCheckProcessing(final LogFileType logFileType) {
        // Without a network nothing is queued, and the files wait on disk for a later call.
        if (!Reachability.isNetworkingAvailable()) {
            return;
        }
        // sendLog runs on the handler thread once no other batch holds mIsProcessing.
        lock(new UnlockCompleteCallback() {
            @Override
            public void onUnlocked() {
                sendLog(logFileType);
            }
        });
    }

    /**
     * ログを送信する.
     *
     * @param logFileType
     *            ログファイル種別
     */
    private void sendLog(final LogFileType logFileType) {
        Timber.d("Called. logFileType=%s", logFileType);

        // These checks return before mIsProcessing is set, so these paths owe no unlock.
        if (!LogUtility.isSendLog(LogType.ERROR_LOG)) {
            return;
        }
        if (LogGenerate.isCapacityError()) {
            Timber.d("Capacity-error occurred.");
            return;
        }
        // Claims the send slot. From here every path must end in unlock, either directly below or
        // from SendTask after all uploads report back.
        if (mIsProcessing.getAndSet(true)) {
            Timber.d("Already processing.");
            return;
        }

        // ログファイルリストを取得
        List<File> logList = getLogList(logFileType);

        final List<File[]> sendFileList = new ArrayList<>();
        for (File logFile : logList) {
            // Only files whose names begin with the type's string form are sent.
            if (!logFile.getName().startsWith(logFileType.toString())) {
                continue;
            }
            if (logFileType.equals(LogFileType.ONLINE_LOG)) {
                // Online logs are renamed under WRITE_ONLINE_LOG_LOCK, so new messages go to a
                // fresh file at the original path during the upload. A failed rename stops
                // collecting, but files gathered so far are still sent.
                logFile = renameOnlineLogFile(logFile);
                if (logFile == null) {
                    break;
                }
            }
            long logFileSize = logFile.length();
            Timber.d("logFileSize=%d(byte)", logFileSize);
            File archiveFile;
            // Files over 512000 bytes get a gzip copy as well. Smaller files, or a failed
            // compression, leave the archive slot null.
            if (logFileSize > FILE_SIZE_THRESHOLD) {
                // ファイルの圧縮を行う。
                archiveFile = fileArchive(logFile);
            } else {
                archiveFile = null;
            }

            // Each entry pairs the text file with its archive, or with null.
            sendFileList.add(new File[]{logFile, archiveFile});
        }

        // Nothing to send, so the slot is released at once and waiting lock requests can run.
        if (sendFileList.isEmpty()) {
            unlock();
            return;
        }

        Timber.d("file count[" + sendFileList.size() + "] Send to server.");
        new SendTask(logFileType).execute(sendFileList);
    }

    /**
     * オンラインログリネーム処理
     *
     * @return リネーム後のファイル（失敗時はnull）
     */
    private File renameOnlineLogFile(File onlineLog) {
        String onlineLogName = onlineLog.getName();
        // The new name is a millisecond timestamp followed by the original name, in the same
        // directory. Taking the lock keeps the rename from landing in the middle of addOnlineLog's
        // write. Returns null on failure.
        File file = new File(onlineLog.getParent(), DateUtility.getTimestamp("yyyyMMddHHmmssSSS") + onlineLogName);
        synchronized (WRITE_ONLINE_LOG_LOCK) {
            try {
                // オンラインログファイルのリネーム
                boolean isSuccess = onlineLog.renameTo(file);
                if (!isSuccess) {
                    Timber.e("Failed to rename %s to %s", onlineLogName, onlineLog.getName());
                    showCapacityErrorDialog();
                    return null;
                } else {
                    onlineLog = file;
                    Timber.v("Succeeded to rename %s to %s", onlineLogName, onlineLog.getName());
                }
            } catch (SecurityException e) {
                Timber.e(e, "Failed to rename %s to %s", onlineLogName, onlineLog.getName());
                return null;
            }
        }
        return onlineLog;
    }

    /**
     * ログファイルを圧縮する.
     *
     * @param logFile
     *            ログファイル
     * @return File 圧縮ファイル（失敗時はnull）
     */
    private File fileArchive(File logFile) {
        Timber.d("fileArchive(): Called.");

        // The output path replaces .txt with .gz, so log.txt is compressed to log.gz beside it.
        // Any exception yields null, which sendLog keeps as a missing archive.
        String outputFilePath = logFile.getAbsolutePath().replace(".txt", ".gz");
        File outFile;
        try {
            ArchiveUtility.compressGzip(logFile.getPath(), outputFilePath);

            outFile = new File(outputFilePath);
            Timber.d("fileArchive(): Succeeded to archive.(file size:%d -> %d)", logFile.length(), outFile.length());
        } catch (Exception e) {
            outFile = null;
            Timber.e(e, "fileArchive(): Failed to archive.(%s -> %s)", logFile.length(), outputFilePath);
        }
        return outFile;
    }

    /**
     * Returns the text after the last dot of the name, for example gz for a.tar.gz. Returns an
     * empty string for null or a name without a dot.
     */
    private String getFileExt(File file) {
        if (file == null) {
            return "";
        }
        String filePath = file.getName();
        int filePathSplit = filePath.lastIndexOf(".");
        if (filePathSplit == -1) {
            return "";
        }
        return filePath.substring(filePathSplit + 1);

    }


    /**
     * Opens the destination in append or overwrite mode, copies src into it and always closes it.
     * Any exception becomes false.
     */
    private boolean copyFile(File src, String dstPath, boolean append) {
        FileOutputStream dst = null;
        try {
            dst = new FileOutputStream(dstPath, append);
            return copyFile(src, dst);
        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(dst);
        }
    }

    /**
     * Copies the whole source and closes only the source. The caller owns dst, which lets
     * addTransferLog append several files to one stream.
     */
    private boolean copyFile(File src, FileOutputStream dst) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(src);
            IOUtils.copy(in, dst);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    private void showCapacityErrorDialog() {
        LogGenerate.showCapacityErrorDialog();
    }

    /**
     * Deletes a file, or a directory through FileUtility. Returns false for null, for a path that
     * does not exist and for a failed delete. Only failed deletes are also recorded as an error
     * log with NO_1209.
     */
    public static boolean removeFile(File file) {
        if (file == null) {
            Timber.d("removeFile(): File is null.");
            return false;
        }

        if (!file.exists()) {
            Timber.d("removeFile(): Fhe file does not exist.");
            return false;
        }

        if (file.isDirectory()) {
            try {
                FileUtility.delete(file);
                return true;
            } catch (Exception e) {
                LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_1209, "%s,%s", file.getName(), e);
                Timber.e(e, "removeFile(): Failed to delete log directory.");
                return false;
            }
        }

        boolean isSuccess = file.delete();
        if (!isSuccess) {
            LogGenerate.addErrorLog(PriorityType.MIDDLE, ComponentCode.MWSDK_CORE, ErrorNo.NO_1209, "%s,", file.getName());
            Timber.e("removeFile(): Failed to delete Log.(%s)", file.getAbsolutePath());
        }

        return isSuccess;
    }

    /**
     * ログ送信処理を排他制御ロックする.
     *
     * @param callback
     *            排他ロック完了コールバック
     */
    public void lock(final UnlockCompleteCallback callback) {
        Timber.d("lock()");
        // The handler thread and its handler are created on first use.
        initDialogHandler();
        // Requests run one at a time on the single handler thread, in posting order. A request
        // that must wait blocks the thread, so later requests queue behind it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The monitor is the singleton itself, the same one the synchronized methods use,
                // so the callback runs excluding them. wait releases the monitor while blocked,
                // which lets unlock get in.
                synchronized (sInstance) {
                    try {
                        while (mIsProcessing.get()) {
                            Timber.d("lock(): waiting for unlocked");
                            // The flag is rechecked after every wake-up, since notifyAll wakes all
                            // waiters and wake-ups can be spurious.
                            sInstance.wait();
                        }
                        callback.onUnlocked();
                    } catch (InterruptedException e) {
                        // If interrupted, the callback is skipped and the request is dropped.
                        Timber.e("lock(): an error occurred while waiting = %s", e);
                    }
                }
            }
        });
    }

    /**
     * ログ送信処理を排他制御ロック解除する.<br>
     */
    public void unlock() {
        Timber.v("called.");
        synchronized (sInstance) {
            // Cleared and signalled under the waiters' monitor, so a waiter cannot miss the notify
            // between its check and its wait.
            mIsProcessing.set(false);
            sInstance.notifyAll();
        }
    }

    /**
     * Synchronized, so concurrent first calls create only one thread and one handler.
     */
    private synchronized void initDialogHandler() {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("ExclusionControlHandlerThread");
            mHandlerThread.start();
        }
        if (mHandler == null) {
            mHandler = new Handler(mHandlerThread.getLooper());
        }
    }

    /**
     * Uploads one batch of files of a single type and releases the send slot when the whole batch
     * is done.
     */
    private class SendTask {

        private final LogFileType mLogFileType;

        /** ログ送信完了カウント番号 */
        private AtomicLong mFinishCount = new AtomicLong(0);

        SendTask(LogFileType logFileType) {
            mLogFileType = logFileType;
        }

        private void execute(final List<File[]> sendFileList) {
            // Each batch gets a new single-thread executor, so uploads are requested one after
            // another off the handler thread. shutdown lets the queued task finish before the
            // thread ends.
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                if (sendFileList.isEmpty()) {
                    unlock();
                    return;
                }

                for (File[] sendFileSet : sendFileList) {
                    final File logTextFile = sendFileSet[0];
                    final File archiveFile = sendFileSet[1];
                    String logTextFileName = logTextFile != null ? logTextFile.getName() : null;
                    String archiveFileName = archiveFile != null ? archiveFile.getName() : null;

                    Timber.d("doInBackground() logTextFile[%s] archiveFile[%s]", logTextFileName, archiveFileName);
                    // upload returns whether the request was made. Each file is counted once,
                    // either in onFinish or below on a failed request, and unlock runs when the
                    // count reaches the list size. With three files, where two finish and one
                    // fails to start, the third increment reaches 3 and calls unlock.
                    boolean isSuccess = new LogFileUploader(logTextFile, archiveFile, mLogFileType).upload(new LogFileUploader.Callback() {
                        @Override
                        public void onFinish(Result result) {
                            Timber.d("doInBackground()->onFinish(): result:%s", result);
                            // incrementAndGet keeps the count exact when onFinish runs on a thread
                            // other than this loop's.
                            if (mFinishCount.incrementAndGet() == sendFileList.size()) {
                                // すべてのファイルの送信が完了
                                unlock();
                            }
                        }
                    });
                    if (!isSuccess) {
                        Timber.e("doInBackground(): Failed to upload-request.");
                        if (mFinishCount.incrementAndGet() == sendFileList.size()) {
                            // すべてのファイルの送信が完了
                            unlock();
                        }
                    }
                }
            });
            executor.shutdown();
        }
    }

}
