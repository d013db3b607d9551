/*
 * Builds the app's analytics and error log lines and hands them to LogTransfer. Launch, reading,
 * impression, clipping, viewer launch and error lines go to the buffered log, and most of them
 * must first pass a free-space check. Favorite, interest, bookmark, archiving, viewing and
 * visiting lines go to the online log. Most public add methods check LogUtility.isSendLog for
 * their log type on the caller's thread, capture any request-time state, and queue the real work
 * on one single-thread executor, so lines are built and added one at a time in call order. Each
 * line is a common prefix from getPrefixComParams, a type-specific body and a postfix of app
 * version and timestamp, and it is kept only if it fully matches the regular expression for its
 * LogType and LogFormatVersion. Static fields shared across threads hold the capacity-error flag
 * that gates the dialog, the once-only error keys, and the last preparation and expired error
 * numbers.
 */
package jp.ixrivo.app.common.loggeneration;

import android.content.DialogInterface;
import android.text.TextUtils;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.authentication.SyncAccountManager;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.favorite.FavoriteUtility;
import jp.ixrivo.app.common.history.ReadingHistoryManager;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.FavoritesV2;
import jp.ixrivo.app.common.util.database.ReadingHistoriesV2;
import jp.ixrivo.app.common.util.database.Visitings;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.common.visiting.VisitingManager;
import jp.ixrivo.app.common.window.dialog.StickyDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentId;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.info.ContentInfoManager;
import jp.ixrivo.app.core.content.metadata.ListId;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.ProductInfo;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.session.SessionUtility;
import jp.ixrivo.app.core.transfer.logtransmission.LogFileType;
import jp.ixrivo.app.core.transfer.logtransmission.LogTransfer;
import jp.ixrivo.app.core.transfer.logtransmission.LogTransfer.LogResult;
import jp.ixrivo.app.core.transfer.logtransmission.LogUtility;

import timber.log.Timber;

/**
 * 各種ログの生成処理をまとめたクラス<br>
 *
 * 各種ログファイルの生成時に実行される共通処理をまとめる<br><br>
 *
 */
public class LogGenerate {

    /** 必要な容量（単位：byte）：500KB */
    private static final int MINIMUM_CAPACITY_SIZE = 500 * 1024;
    /** 必要な端末ストレージの空き容量：100MB */
    private static final long MINIMUM_STORAGE_CAPACITY_SIZE = 100 * 1024 * 1024;

    /**
     * Service column written into error logs when no service id can be resolved.
     * getPrefixComParams uses it only for ERROR_LOG; every other log type returns null instead of
     * being logged without a service id.
     */
    private static final String DEFAULT_SERVICEID_ERRORLOG = "xxxxx";
    /** ErrorLog 「プラン識別子」デフォルトの値 */
    private static final String DEFAULT_PLANCODE_ERRORLOG = "0000";

    /**
     * One worker thread runs every queued build-and-add task. Tasks from the add, sendMultiline
     * and sendOnlineLog methods therefore run strictly in submission order and never overlap. A
     * slow task, such as a whole-database batch, delays every task queued after it. Nothing in
     * this class shuts the executor down, so it lives as long as the process.
     */
    private static final ExecutorService sAddLogService = Executors.newSingleThreadExecutor();

    /** 容量不足エラーが発生しているか（容量が十分な場合は解除される） */
    private static boolean sCapacityError = false;

    /** ErrorNo.NO_1202(メモリ警告)が起動中に1度以上生成されたか */
    private static boolean sMemoryWarningLog = false;

    // 準備処理・期限切れに関するエラー番号の保持用
    private static ErrorNo sPreparationErrorNo;
    /**
     * Like sPreparationErrorNo, this is written by addErrorLog on whatever thread reports the
     * error and read through its getter. This class only overwrites it and never clears it, so it
     * keeps the latest matching number until the process ends.
     */
    private static ErrorNo sExpiredErrorNo;

    /**
     * エラー情報の正規化に用いられる正規表現パターン<br>
     * エラー情報内のタブ・改行を置換するため以下の条件でパターン化する<br>
     * 1. \t:Tab <br>
     * 2. \n:改行 <br>
     * 3. \r:改行 <br>
     */
    private static final Pattern sErrorLogReplacePattern = Pattern.compile("\t|\n|\r");

    /**
     * Private so that the class is used only through its static methods; it holds no instance
     * state.
     */
    private LogGenerate() {
    }

    /** 処理完了通知用のコールバック */
    public interface LogGenerateCallback {
        /**
         * Invoked by addAllVisitingInfo and addAllViewingInfo. It runs directly on the caller's
         * thread when the log type is disabled, and otherwise on the executor thread after the
         * batch is handled. The inner methods return without invoking it when a line fails to
         * build or when the online-log add does not return SUCCESS.
         */
        void onFinished();
    }

    /**
     * Check whether to match with the log type format
     */
    private static boolean checkValidationLog(String target, LogType logType, LogFormatVersion logFormatVersion) {
        // Gets the regex for the log type and format version and requires the whole line to match,
        // using matches() rather than find(), so one extra field or a stray delimiter rejects the
        // line. The pattern is compiled again on every call. Any exception, such as a format that
        // is not a valid regex or a null target, is caught and logged, and the method then returns
        // false, so the caller drops the line instead of failing.
        Timber.d("stat checkValidationLog() logType=%s", logType);

        boolean ret = false;
        try {
            final String format = logType.getFormat(logFormatVersion);
            ret = Pattern.compile(format).matcher(target).matches();
            if (!ret) {
                Timber.w("checkValidationLog() Invalid Log. logType=%s, format=%s, target=%s", logType, format, target);
            }
        } catch (Exception e) {
            Timber.d(e, "checkValidationLog() Exception.");
        }
        Timber.d("end checkValidationLog() ret=%s", ret);

        return ret;
    }

    /**
     * 起動ログの追加を行う。
     * ログ追加処理はスレッドへ投げて終了する。
     */
    public static void addLaunchLog() {
        // The type gate runs on the caller's thread, so a disabled launch log never queues a task.
        // The capacity check, prefix building and validation all happen later in addLaunchLogInner
        // on the worker thread.
        if (!LogUtility.isSendLog(LogType.LAUNCH_LOG)) {
            return;
        }
        sAddLogService.execute(new Runnable() {
            @Override
            public void run() {
                addLaunchLogInner();
            }
        });
    }

    /**
     * 起動ログの追加を行う。（内部処理）
     */
    private static void addLaunchLogInner() {
        Timber.d("start addLaunchLog");

        // The free-space check comes first so nothing is built when log space or internal storage
        // is short. A failing check also triggers the capacity dialog, which is shown only once
        // until a later check succeeds.
        if (!checkCapacityForLog()) {
            Timber.d("end addLaunchLog");
            return;
        }
        LogType logType = LogType.LAUNCH_LOG;
        LogFormatVersion logFormatVersion = LogFormatVersion.V_0103;
        // A null account id and a null plan make getPrefixComParams use the MAIN account's session
        // id and current plan. A null result means the service id, account id or device id was
        // missing, or the service type was NONE.
        String prefixComParams = getPrefixComParams(null, null, logType, logFormatVersion);
        String postfixComParams = getPostfixComParams();
        String callMode = BehaviorManager.getCallMode();

        LaunchLog launchLog = new LaunchLog(callMode);

        // A launch line needs both a prefix and a call mode. When either is empty nothing is added
        // and only an error is written to the debug log.
        if (StringUtility.isNullOrEmpty(prefixComParams) || StringUtility.isNullOrEmpty(callMode)) {
            Timber.e("ERROR param empty : Pre-Fix Common Parameters = %s", prefixComParams);
        } else {
            String logString = launchLog.toLogString(prefixComParams, postfixComParams);
            if (checkValidationLog(logString, logType, logFormatVersion)) {
                Timber.d("Add LaunchLog : %s", logString);
                LogResult result = LogTransfer.getInstance().addBufferLog(logString);
                // A CAPACITY_ERROR result from the buffer skips only the closing debug line. In
                // every other case the method ends the same way, whether the add succeeded or the
                // line failed validation.
                if (LogResult.CAPACITY_ERROR.equals(result)) {
                    return;
                }
            }
        }
        Timber.d("end addLaunchLog");
    }

    /**
     * 閲覧履歴ログ（Reading Log）を追加する。
     * <p>
     * ログ追加処理はスレッドへ投げて終了する。
     *
     * @param accountType     アカウント種別
     * @param referrerInfo    遷移元種別
     * @param productId       商品ID
     * @param productDetail   商品詳細
     * @param contentCode     コンテンツコード
     * @param contentVersion  バージョン
     * @param spineInfo       スパイン情報
     * @param pageOrder       閲覧ページノンブル
     * @param duration        閲覧時間
     * @param prefixComParams 共通プロパティのプレフィックス情報
     */
    public static void addReadingLog(final AccountType accountType,
                                     final String referrerInfo,
                                     final String productId,
                                     final String productDetail,
                                     final int contentCode,
                                     final int contentVersion,
                                     final String spineInfo,
                                     final int pageOrder,
                                     final int duration,
                                     final String prefixComParams) {
        // The arguments are logged before the enable check, so the call is traced even when
        // reading logs are switched off.
        Timber.d("start addReadingLog. accountType=%s, referrerInfo=%s, productId=%s, productDetail=%s," +
                        " contentCode=%d, contentVersion=%d, spineInfo=%s, pageOrder=%d, duration=%d",
                accountType, referrerInfo, productId, productDetail, contentCode, contentVersion, spineInfo, pageOrder, duration);
        if (!LogUtility.isSendLog(LogType.READING_LOG)) {
            return;
        }
        // The temporary plan is read here at request time. The line therefore carries the plan
        // that was in effect when the page was read, even if the plan changes before the queued
        // task runs behind earlier tasks.
        final Plan temporaryPlan = BehaviorManager.getTemporaryPlan();
        sAddLogService.execute(new Runnable() {
            @Override
            public void run() {
                addReadingLogInner(accountType, referrerInfo, productId, productDetail, contentCode, contentVersion, spineInfo,
                        pageOrder, duration, temporaryPlan, prefixComParams);
            }
        });
    }

    /**
     * 閲覧履歴ログ（Reading Log）を追加する。（内部処理）
     *
     * @param accountType     アカウント種別
     * @param referrerInfo    遷移元種別
     * @param productId       商品ID
     * @param productDetail   商品詳細
     * @param contentCode     コンテンツコード
     * @param contentVersion  バージョン
     * @param spineInfo       スパイン情報
     * @param pageOrder       閲覧ページノンブル
     * @param duration        閲覧時間
     * @param temporaryPlan   閲覧ログ送信処理を要求したときの一時プラン識別子
     * @param prefixComParams 共通プロパティのプレフィックス情報
     */
    private static void addReadingLogInner(final AccountType accountType,
                                           final String referrerInfo,
                                           final String productId,
                                           final String productDetail,
                                           final int contentCode,
                                           final int contentVersion,
                                           final String spineInfo,
                                           final int pageOrder,
                                           final int duration,
                                           final Plan temporaryPlan,
                                           final String prefixComParams) {
        Timber.d("start addReadingLog");

        if (!checkCapacityForLog()) {
            Timber.d("end addReadingLog");
            return;
        }
        // The type and format version come from the same helpers that getReadingLogPrefixComParams
        // uses. A prefix built earlier by a caller and the validation pattern therefore refer to
        // the same version.
        LogType logType = getReadingLogType();
        LogFormatVersion logFormatVersion = getReadingLogFormatVersion();
        // 共通プロパティのプレフィックス情報の取得（引数で渡されていない場合は生成する）
        String targetPrefixComParams;
        // A caller may pass a prefix built earlier with getReadingLogPrefixComParams. Only when
        // that prefix is null or empty is a new one built here from the account type and the plan
        // captured at request time.
        if (StringUtility.isNullOrEmpty(prefixComParams)) {
            targetPrefixComParams = getReadingLogPrefixComParams(accountType, temporaryPlan);
        } else {
            targetPrefixComParams = prefixComParams;
        }
        String postfixComParams = getPostfixComParams();

        String callMode = BehaviorManager.getCallMode();

        String newContentVersion = LogUtility.convertContentVersion(contentVersion);
        // The content code is zero-padded to at least four digits: 12 becomes "0012", while 12345
        // stays "12345" because %04d never truncates. Locale.US keeps the digits ASCII on any
        // device locale.
        String newContentCode = String.format(Locale.US, "%04d", contentCode);
        // nullの場合はブランクとする
        String newReferrerInfo = StringUtility.isNullOrEmpty(referrerInfo) ? "" : referrerInfo;
        String newProductId = StringUtility.isNullOrEmpty(productId) ? "" : productId;
        String newProductDetail = StringUtility.isNullOrEmpty(productDetail) ? "" : productDetail;
        String newSpineInfo = StringUtility.isNullOrEmpty(spineInfo) ? "" : spineInfo;

        // The slot after pageOrder gets 1 here, together with the real duration.
        // addViewerLaunchLogInner builds the same ReadingLog type but passes 0 in both of these
        // slots and may route the line differently.
        ReadingLog readingLog = new ReadingLog(
                callMode,
                newReferrerInfo,
                newProductId,
                newProductDetail,
                newContentCode,
                newContentVersion,
                newSpineInfo,
                pageOrder,
                1,
                duration);

        // Both the prefix and the call mode must be non-empty; otherwise the reading is dropped
        // and only an error is logged.
        if (StringUtility.isNullOrEmpty(targetPrefixComParams) || StringUtility.isNullOrEmpty(callMode)) {
            Timber.e("ERROR : Service-ID or Device-ID is null. So not send log. [Pre-Fix Common Parameters = %s]", targetPrefixComParams);
        } else {
            String logString = readingLog.toLogString(targetPrefixComParams, postfixComParams);
            if (checkValidationLog(logString, logType, logFormatVersion)) {
                Timber.d("Add ReadingLog : %s", logString);
                LogTransfer.getInstance().addBufferLog(logString);
            }
        }
        Timber.d("end addReadingLog");
    }

    /**
     * 引数の共通プロパティのプレフィックスを取得する。 (Reading Log 用)
     * @param accountType アカウント種別
     * @param plan プラン情報
     * @return 共通プロパティのプレフィックス
     */
    public static String getReadingLogPrefixComParams(AccountType accountType, Plan plan) {
        // Public so that a reader screen can build the prefix once and hand it back to
        // addReadingLog. It uses the same type and version as addReadingLogInner. It returns null
        // when the service id, account id or device id is missing, or when the account's service
        // type is NONE.
        return getPrefixComParams(null, plan, getReadingLogType(), getReadingLogFormatVersion(), accountType);
    }

    /**
     * Shared by addReadingLogInner and getReadingLogPrefixComParams so that the prefix type code
     * and the validation pattern cannot refer to different log types.
     */
    private static LogType getReadingLogType() {
        return LogType.READING_LOG;
    }

    /**
     * Shared for the same reason as getReadingLogType: a prefix built ahead of time must carry the
     * same format version the line is later validated against.
     */
    private static LogFormatVersion getReadingLogFormatVersion() {
        return LogFormatVersion.V_0103;
    }

    /**
     * インプレッションログの追加を行う。
     * ログ追加処理はスレッドへ投げて終了する。
     *
     * @param accountType     アカウント種別
     * @param referrerInfo    遷移元種別
     * @param productId       商品ID
     * @param productDetail   商品詳細
     * @param contentCode     コンテンツコード
     * @param contentVersion  バージョン
     * @param insertProductId 挿入商品ID
     * @param insertType      挿入種別
     * @param insertId        挿入ID
     * @param insertVersion   挿入バージョン
     * @param insertInfo      挿入情報
     * @param duration        表示時間
     */
    public static void addImpressionLog(final AccountType accountType,
                                        final String referrerInfo,
                                        final String productId,
                                        final String productDetail,
                                        final int contentCode,
                                        final int contentVersion,
                                        final String insertProductId,
                                        final String insertType,
                                        final String insertId,
                                        final String insertVersion,
                                        final String insertInfo,
                                        final int duration) {
        // The gate is checked on the caller's thread; when impression logs are off, no task is
        // queued.
        if (!LogUtility.isSendLog(LogType.IMPRESSION_LOG)) {
            return;
        }
        sAddLogService.execute(new Runnable() {
            @Override
            public void run() {
                // Unlike addReadingLog and addClippingLog, this reads the temporary plan inside
                // the task. The line therefore gets the plan in effect when the worker runs it,
                // which can differ from the plan at request time if the plan changes while earlier
                // tasks are still queued.
                addImpressionLogInner(accountType, referrerInfo, productId, productDetail, contentCode, contentVersion,
                        insertProductId, insertType, insertId, insertVersion, insertInfo, duration,
                        BehaviorManager.getTemporaryPlan());
            }
        });
    }

    /**
     * インプレッションログの追加を行う。（内部処理）
     *
     * @param accountType     アカウント種別
     * @param referrerInfo    遷移元種別
     * @param productId       商品ID
     * @param productDetail   商品詳細
     * @param contentCode     コンテンツコード
     * @param contentVersion  バージョン
     * @param insertProductId 挿入商品ID
     * @param insertType      挿入種別
     * @param insertId        挿入ID
     * @param insertVersion   挿入バージョン
     * @param insertInfo      挿入情報
     * @param duration        表示時間
     * @param temporaryPlan   一時プラン識別子
     */
    private static void addImpressionLogInner(final AccountType accountType,
                                              final String referrerInfo,
                                              final String productId,
                                              final String productDetail,
                                              final int contentCode,
                                              final int contentVersion,
                                              final String insertProductId,
                                              final String insertType,
                                              final String insertId,
                                              final String insertVersion,
                                              final String insertInfo,
                                              final int duration,
                                              final Plan temporaryPlan) {
        Timber.d("start addImpressionLog");

        if (!checkCapacityForLog()) {
            Timber.d("end addImpressionLog");
            return;
        }

        LogType logType = LogType.IMPRESSION_LOG;
        LogFormatVersion logFormatVersion = LogFormatVersion.V_0103;
        // The account type decides whose service id and session account id fill the prefix. The
        // plan captured by the task is used as it is; only a null plan makes the prefix builder
        // read the current plan for that account.
        String prefixComParams = getPrefixComParams(null, temporaryPlan, logType, logFormatVersion, accountType);
        String postfixComParams = getPostfixComParams();
        String callMode = BehaviorManager.getCallMode();

        String modifyContentVersion = LogUtility.convertContentVersion(contentVersion);
        String newContentCode = String.format(Locale.US, "%04d", contentCode);
        // nullの場合はブランクとする
        String newProductId = StringUtility.isNullOrEmpty(productId) ? "" : productId;
        String newReferrerInfo = StringUtility.isNullOrEmpty(referrerInfo) ? "" : referrerInfo;
        String newProductDetail = StringUtility.isNullOrEmpty(productDetail) ? "" : productDetail;
        String newInsertProductId = StringUtility.isNullOrEmpty(insertProductId) ? "" : insertProductId;
        String newInsertType = StringUtility.isNullOrEmpty(insertType) ? "" : insertType;
        String newInsertId = StringUtility.isNullOrEmpty(insertId) ? "" : insertId;
        String newInsertInfo = StringUtility.isNullOrEmpty(insertInfo) ? "" : insertInfo;

        // insertVersion is passed without the null-to-blank step applied to the other strings, so
        // a null value reaches ImpressionLog unchanged.
        ImpressionLog impressionLog = new ImpressionLog(
                callMode,
                newReferrerInfo,
                newProductId,
                newProductDetail,
                newContentCode,
                modifyContentVersion,
                newInsertProductId,
                newInsertType,
                newInsertId,
                insertVersion,
                newInsertInfo,
                duration);

        if (StringUtility.isNullOrEmpty(prefixComParams) || StringUtility.isNullOrEmpty(callMode)) {
            Timber.e("ERROR : Service-ID or Device-ID is null. So not send log. [Pre-Fix Common Parameters = %s]", prefixComParams);
        } else {
            String logString = impressionLog.toLogString(prefixComParams, postfixComParams);
            Timber.d("logString=%s", logString);
            if (checkValidationLog(logString, logType, logFormatVersion)) {
                Timber.d("Add ImpressionLog : %s", logString);
                LogResult result = LogTransfer.getInstance().addBufferLog(logString);
                if (LogResult.CAPACITY_ERROR.equals(result)) {
                    return;
                }
            }
        }
        Timber.d("end addImpressionLog");
    }

    /**
     * 切り抜きログ（Clipping Log）を追加する。
     * ログ登録処理はスレッドへ投げて終了する。
     *
     * @param productId      商品ID
     * @param contentType    コンテンツ種別
     * @param segmentNo      コンテンツID
     * @param contentVersion バージョン
     * @param pageOrderList  対象のページ順番リスト
     * @param isDelete       削除フラグ
     */
    public static void addClippingLog(final String productId,
                                      final int contentType,
                                      final String segmentNo,
                                      final String contentVersion,
                                      final List<Integer> pageOrderList,
                                      final boolean isDelete) {
        if (!LogUtility.isSendLog(LogType.CLIPPING_LOG)) {
            return;
        }
        // 要求時点のプランで送信するため、先に取得しておく。
        final Plan plan = BehaviorManager.getTemporaryPlan();
        sAddLogService.execute(new Runnable() {
            @Override
            public void run() {
                addClippingLogInner(productId,
                        contentType,
                        segmentNo,
                        contentVersion,
                        pageOrderList,
                        isDelete,
                        plan);
            }
        });
    }

    /**
     * 切り抜きログ（Clipping Log）を追加する。（内部処理）
     *
     * @param productId      商品ID
     * @param contentType    コンテンツ種別
     * @param segmentNo      コンテンツID
     * @param contentVersion バージョン
     * @param pageOrderList  対象のページ順番リスト
     * @param isDelete       削除フラグ
     * @param plan           プランコード（切抜ログを送信要求した時の一時プランコード）
     */
    private static void addClippingLogInner(final String productId,
                                            final int contentType,
                                            final String segmentNo,
                                            final String contentVersion,
                                            final List<Integer> pageOrderList,
                                            final boolean isDelete,
                                            final Plan plan) {
        Timber.d("start addClippingLog");

        if (!checkCapacityForLog()) {
            Timber.d("end addClippingLog");
            return;
        }

        LogType logType = LogType.CLIPPING_LOG;
        LogFormatVersion logFormatVersion = LogFormatVersion.V_0103;

        // 共通プロパティのプレフィックス情報の取得
        AccountType accountType = AccountType.SUB;

        // Clipping lines are always attributed to AccountType.SUB: the prefix uses its service id,
        // its session account id and, when the captured plan is null, its current plan.
        String prefixComParams = getPrefixComParams(null, plan, logType, logFormatVersion, accountType);
        String postfixComParams = getPostfixComParams();

        // The action is 0 for a delete and 1 for an add. The bookmark, visiting and favorite
        // builders use the same mapping for their action, and the interest and viewing builders
        // for their flag. Only generateHideLog maps its flag the other way round.
        int action = isDelete ? 0 : 1;

        String newProductId = StringUtility.isNullOrEmpty(productId) ? "" : productId;

        String newContentVersion = LogUtility.convertContentVersion(contentVersion);

        // Only the prefix is required here, because clipping lines carry no call mode. One prefix
        // and one postfix, and so one timestamp, are shared by all the page lines from a single
        // call.
        if (StringUtility.isNullOrEmpty(prefixComParams)) {
            Timber.e("ERROR : Service-ID or Device-ID is null. So not send log. [Pre-Fix Common Parameters = %s]", prefixComParams);
        } else {
            // ページごとに切り抜きログを登録
            for (Integer pageOrder : pageOrderList) {

                // Each page order in the list yields its own line, processed in list order. A null
                // list throws before any line is added, and an empty list adds nothing.
                Product product = new Product(newProductId, contentType, segmentNo);
                // The content type is printed with at least one digit and the segment number is
                // appended: type 3 with segment "0042" gives "30042". With type 0 the result is
                // "00042", which parses to 42, so the leading zeros disappear.
                String contentCode = String.format(Locale.US, "%01d%s", contentType, segmentNo);
                String pageNo = ContentUtility.getSpineInfo(product, pageOrder);

                // Integer.parseInt throws when the segment number is not all digits or when the
                // joined code exceeds the int range. The exception ends the task, and any
                // remaining pages get no line.
                ClippingLog clippingLog = new ClippingLog(
                        newProductId,
                        Integer.parseInt(contentCode),
                        newContentVersion,
                        pageNo,
                        pageOrder,
                        action);

                // When a page order has no spine info for this product, that page is skipped with
                // only a debug line, and the loop continues with the next page.
                if (StringUtility.isNullOrEmpty(pageNo)) {
                    Timber.d("addClippingLogInner() : pageNo empty. PageOrder = %d.", pageOrder);
                } else {
                    String logString = clippingLog.toLogString(prefixComParams, postfixComParams);
                    if (checkValidationLog(logString, logType, logFormatVersion)) {
                        Timber.d("Add ClippingLog : %s", logString);
                        LogTransfer.getInstance().addBufferLog(logString);
                    }
                }
            }
        }
        Timber.d("end addClippingLog");
    }

    /**
     * お気に入りログを送信する。<br>
     *
     * @param seriesTagId     シリーズタグ識別子
     * @param tagCode         シリーズコード
     * @param groupDetail     グループ詳細
     * @param isDelete        削除フラグ (true:削除する false:削除しない)
     * @param canNotify       新着通知フラグ (true:お知らせする false:お知らせしない)
     * @param canAutoDownload 自動DLフラグ (true:自動DLする false:自動DLしない)
     * @param favoriteType    お気に入り種別
     */
    public static void addFavoriteLog(final String seriesTagId,
                                      final String tagCode,
                                      final String groupDetail,
                                      final boolean isDelete,
                                      final boolean canNotify,
                                      final boolean canAutoDownload,
                                      final String favoriteType) {
        // Same as the full overload with isSendLog set to true. addFavoriteLogInner passes this
        // value on to LogTransfer.addOnlineLog.
        addFavoriteLog(seriesTagId, tagCode, groupDetail, isDelete, canNotify, canAutoDownload, true, favoriteType);
    }

    /**
     * お気に入りログを送信する。<br>
     *
     * @param seriesTagId     シリーズタグ識別子
     * @param tagCode         シリーズコード
     * @param groupDetail     グループ詳細
     * @param isDelete        削除フラグ (true:削除する false:削除しない)
     * @param canNotify       新着通知フラグ (true:お知らせする false:お知らせしない)
     * @param canAutoDownload 自動DLフラグ (true:自動DLする false:自動DLしない)
     * @param isSendLog       送信するか (true:送信する　false:送信しない)
     * @param favoriteType    お気に入り種別
     */
    public static void addFavoriteLog(final String seriesTagId,
                                      final String tagCode,
                                      final String groupDetail,
                                      final boolean isDelete,
                                      final boolean canNotify,
                                      final boolean canAutoDownload,
                                      final boolean isSendLog,
                                      final String favoriteType) {
        // The type gate and the isSendLog parameter are separate. The gate decides whether
        // anything is queued at all, while the parameter only travels to addOnlineLog together
        // with the built line.
        if (!LogUtility.isSendLog(LogType.FAVORITE_LOG)) {
            return;
        }
        sAddLogService.execute(new Runnable() {
            @Override
            public void run() {
                addFavoriteLogInner(seriesTagId, tagCode, groupDetail, isDelete, canNotify, canAutoDownload, isSendLog, favoriteType);
            }
        });
    }

    /**
     * お気に入りログを追加する。（内部処理）
     *
     * @param seriesTagId     シリーズタグ識別子
     * @param tagCode         シリーズコード
     * @param groupDetail     グループ詳細
     * @param isDelete        削除フラグ (true:削除する false:削除しない)
     * @param canNotify       新着通知フラグ (true:お知らせする false:お知らせしない)
     * @param canAutoDownload 自動DLフラグ (true:自動DLする false:自動DLしない)
     * @param isSendLog       送信するか (true:送信する　false:送信しない)
     * @param favoriteType    お気に入り種別
     */
    private static void addFavoriteLogInner(final String seriesTagId,
                                            final String tagCode,
                                            final String groupDetail,
                                            final boolean isDelete,
                                            final boolean canNotify,
                                            final boolean canAutoDownload,
                                            final boolean isSendLog,
                                            final String favoriteType) {
        Timber.d("start addFavoriteLog");

        // accountId is passed as null, so generateFavoriteLog takes the MAIN account's session id,
        // the MAIN service id and the MAIN current plan. Favorite lines go to the online log and
        // skip the free-space check.
        String logString = generateFavoriteLog(seriesTagId, tagCode, groupDetail, isDelete, canNotify, canAutoDownload, null, favoriteType);
        // generateFavoriteLog returns null when the prefix is missing or the line fails
        // validation, and nothing is added then.
        if (logString != null) {
            Timber.d("Add FavoriteLog : %s", logString);
            LogTransfer.getInstance().addOnlineLog(logString, isSendLog);
        }
        Timber.d("end addFavoriteLog");
    }

    /**
     * 所持情報ログを送信する。<br>
     *
     * @param productId      商品ID
     * @param contentCode    コンテンツコード
     * @param contentVersion バージョン
     * @param segmentDetail  セグメント詳細
     * @param interestType   種別
     * @param interestInfo   情報
     * @param isDelete       削除フラグ
     */
    public static void addInterestLog(final String productId,
                                      final String contentCode,
                                      final String contentVersion,
                                      final String segmentDetail,
                                      final String interestType,
                                      final String interestInfo,
                                      final boolean isDelete) {
        if (!LogUtility.isSendLog(LogType.INTEREST_LOG)) {
            return;
        }
        sAddLogService.execute(new Runnable() {
            @Override
            public void run() {
                addInterestLogInner(productId, contentCode, contentVersion, segmentDetail, interestType, interestInfo, isDelete);
            }
        });
    }

    /**
     * 所持情報ログを追加する。（内部処理）
     *
     * @param productId      商品ID
     * @param contentCode    コンテンツコード
     * @param contentVersion バージョン
     * @param segmentDetail  セグメント詳細
     * @param interestType   種別
     * @param interestInfo   情報
     * @param isDelete       削除フラグ
     */
    private static void addInterestLogInner(final String productId,
                                            final String contentCode,
                                            final String contentVersion,
                                            final String segmentDetail,
                                            final String interestType,
                                            final String interestInfo,
                                            final boolean isDelete) {
        Timber.d("start addInterestLog");
        // The line is built on the worker thread by the same public generator that other callers
        // can invoke directly, without going through the queue.
        String logString = generateInterestLog(productId, contentCode, contentVersion, segmentDetail, interestType, interestInfo, isDelete);
        // TextUtils.isEmpty treats null and "" alike, so a missing prefix and a failed validation
        // both skip the add.
        if (!TextUtils.isEmpty(logString)) {
            Timber.d("Add InterestLog : %s", logString);
            LogTransfer.getInstance().addOnlineLog(logString);
        }
        Timber.d("end addInterestLog");
    }

    /**
     * 所持情報ログを生成する。<br>
     *
     * @param productId      商品ID
     * @param contentCode    コンテンツコード
     * @param contentVersion バージョン
     * @param segmentDetail  セグメント詳細
     * @param interestType   種別
     * @param interestInfo   情報
     * @param isDelete       削除フラグ
     * @return ログ文字列。エラー時はnull。
     */
    public static String generateInterestLog(final String productId,
                                             final String contentCode,
                                             final String contentVersion,
                                             final String segmentDetail,
                                             final String interestType,
                                             final String interestInfo,
                                             final boolean isDelete) {

        // Runs on the calling thread, unlike the add methods. It reads the current MAIN account
        // state, so the prefix reflects the moment of the call. It performs no free-space check
        // and does not add the line anywhere itself.
        LogType logType = LogType.INTEREST_LOG;
        LogFormatVersion logFormatVersion = LogFormatVersion.V_0103;
        String prefixComParams = getPrefixComParams(null, null, logType, logFormatVersion);
        String postfixComParams = getPostfixComParams();

        int flag = isDelete ? 0 : 1;

        String newProductId = StringUtility.isNullOrEmpty(productId) ? "" : productId;
        String newContentCode = StringUtility.isNullOrEmpty(contentCode) ? "" : contentCode;
        // contentVersion is a String here, so the String overload of convertContentVersion is
        // used. A null or empty input is handed to it as it is, without the blank substitution
        // applied to the other fields.
        String newContentVersion = LogUtility.convertContentVersion(contentVersion);
        String newSegmentDetail = StringUtility.isNullOrEmpty(segmentDetail) ? "" : segmentDetail;
        String newInterestType = StringUtility.isNullOrEmpty(interestType) ? "" : interestType;
        String newInterestInfo = StringUtility.isNullOrEmpty(interestInfo) ? "" : interestInfo;

        if (StringUtility.isNullOrEmpty(prefixComParams)) {
            Timber.e("ERROR : Service-ID or Device-ID is null. So not send log. [Pre-Fix Common Parameters = %s]", prefixComParams);
        } else {
            InterestLog interestLog = new InterestLog(
                    newProductId,
                    newContentCode,
                    newContentVersion,
                    newSegmentDetail,
                    newInterestType,
                    flag,
                    newInterestInfo);
            String logString = interestLog.toLogString(prefixComParams, postfixComParams);
            if (checkValidationLog(logString, logType, logFormatVersion)) {
                Timber.d("InterestLog : %s", logString);
                return logString;
            }
        }
        // Reached when the prefix is missing or the line fails its pattern. addInterestLogInner
        // treats the null as nothing to add.
        return null;
    }

    /**
     * しおりログを送信する。<br>
     *
     * @param productId      商品ID
     * @param contentCode    コンテンツコード
     * @param contentVersion バージョン
     * @param locationDetail 位置詳細
     * @param bookmarkType   しおり種別
     * @param bookmarkInfo   しおり情報
     * @param isDelete       削除フラグ
     */
    public static void addBookmarkLog(final String productId,
                                      final String contentCode,
                                      final String contentVersion,
                                      final String locationDetail,
                                      final String bookmarkType,
                                      final String bookmarkInfo,
                                      final boolean isDelete) {
        if (!LogUtility.isSendLog(LogType.BOOKMARK_LOG)) {
            return;
        }
        sAddLogService.execute(new Runnable() {
            @Override
            public void run() {
                addBookmarkLogInner(productId, contentCode, contentVersion, locationDetail, bookmarkType, bookmarkInfo, isDelete);
            }
        });
    }

    /**
     * しおりログを送信する。（内部処理）
     *
     * @param productId      商品ID
     * @param contentCode    コンテンツコード
     * @param contentVersion バージョン
     * @param locationDetail 位置詳細
     * @param bookmarkType   しおり種別
     * @param bookmarkInfo   しおり情報
     * @param isDelete       削除フラグ
     */
    private static void addBookmarkLogInner(final String productId,
                                            final String contentCode,
                                            final String contentVersion,
                                            final String locationDetail,
                                            final String bookmarkType,
                                            final String bookmarkInfo,
                                            final boolean isDelete) {
        Timber.d("start addBookmarkLog");
        // Same flow as addInterestLogInner: the line is built through the public generator and
        // added to the online log only when a non-empty line comes back.
        String logString = generateBookmarkLog(productId, contentCode, contentVersion, locationDetail, bookmarkType, bookmarkInfo, isDelete);
        if (!TextUtils.isEmpty(logString)) {
            Timber.d("Add BookmarkLog : %s", logString);
            LogTransfer.getInstance().addOnlineLog(logString);
        }
        Timber.d("end addBookmarkLog");
    }

    /**
     * しおりログを生成する。<br>
     *
     * @param productId      商品ID
     * @param contentCode    コンテンツコード
     * @param contentVersion バージョン
     * @param locationDetail 位置詳細
     * @param bookmarkType   しおり種別
     * @param bookmarkInfo   しおり情報
     * @param isDelete       削除フラグ
     * @return ログ文字列。エラー時はnull。
     */
    public static String generateBookmarkLog(final String productId,
                                             final String contentCode,
                                             final String contentVersion,
                                             final String locationDetail,
                                             final String bookmarkType,
                                             final String bookmarkInfo,
                                             final boolean isDelete) {
        // Synchronous like generateInterestLog, and built on the MAIN account prefix. The location
        // detail, bookmark type and bookmark info are blanked when null or empty before the body
        // is assembled, while the version goes through convertContentVersion.
        LogType logType = LogType.BOOKMARK_LOG;
        LogFormatVersion logFormatVersion = LogFormatVersion.V_0103;
        String prefixComParams = getPrefixComParams(null, null, logType, logFormatVersion);
        String postfixComParams = getPostfixComParams();

        int action = isDelete ? 0 : 1;

        String newProductId = StringUtility.isNullOrEmpty(productId) ? "" : productId;
        String newContentCode = StringUtility.isNullOrEmpty(contentCode) ? "" : contentCode;
        String newContentVersion = LogUtility.convertContentVersion(contentVersion);
        String newLocationDetail = StringUtility.isNullOrEmpty(locationDetail) ? "" : locationDetail;
        String newBookmarkType = StringUtility.isNullOrEmpty(bookmarkType) ? "" : bookmarkType;
        String newBookmarkInfo = StringUtility.isNullOrEmpty(bookmarkInfo) ? "" : bookmarkInfo;

        if (StringUtility.isNullOrEmpty(prefixComParams)) {
            Timber.e("ERROR : Service-ID or Device-ID is null. So not send log. [Pre-Fix Common Parameters = %s]", prefixComParams);
        } else {
            BookmarkLog bookmarkLog = new BookmarkLog(
                    newProductId,
                    newContentCode,
                    newContentVersion,
                    newLocationDetail,
                    newBookmarkType,
                    action,
                    newBookmarkInfo);
            String logString = bookmarkLog.toLogString(prefixComParams, postfixComParams);
            if (checkValidationLog(logString, logType, logFormatVersion)) {
                Timber.d("BookmarkLog : %s", logString);
                return logString;
            }
        }
        return null;
    }

    /**
     * アーカイブログを送信する
     *
     * @param productId      商品ID
     * @param contentCode    コンテンツコード
     * @param contentVersion バージョン
     * @param contentDetail  コンテンツ詳細
     * @param archivingType  アーカイブ種別
     * @param archivingCount アーカイブ数
     * @param archivingInfo  アーカイブ情報
     */
    public static void addArchivingLog(final String productId,
                                             final String contentCode,
                                             final String contentVersion,
                                             final String contentDetail,
                                             final String archivingType,
                                             final int archivingCount,
                                             final String archivingInfo) {
        if (!LogUtility.isSendLog(LogType.ARCHIVING_LOG)) {
            return;
        }
        sAddLogService.execute(new Runnable() {
            @Override
            public void run() {
                addArchivingLogInner(productId, contentCode, contentVersion, contentDetail, archivingType, archivingCount, archivingInfo);
            }
        });
    }

    /**
     * Runs the archiving build on whatever thread calls it; addArchivingLog calls it from the
     * executor. It builds the same line as generateArchivingLog but adds it to the online log
     * itself. Like the other online-log paths it does no free-space check, and archivingCount is
     * written as given, with no range check.
     */
    public static void addArchivingLogInner(final String productId,
                                      final String contentCode,
                                      final String contentVersion,
                                      final String contentDetail,
                                      final String archivingType,
                                      final int archivingCount,
                                      final String archivingInfo) {
        Timber.d("start addArchivingLog");
        LogType logType = LogType.ARCHIVING_LOG;
        LogFormatVersion logFormatVersion  = LogFormatVersion.V_0103;
        String prefixComParams = getPrefixComParams(null, null, logType, logFormatVersion);
        String postfixComParams = getPostfixComParams();

        String newProductId = StringUtility.isNullOrEmpty(productId) ? "" : productId;
        String newContentCode = StringUtility.isNullOrEmpty(contentCode) ? "" : contentCode;
        String newContentVersion = LogUtility.convertContentVersion(contentVersion);
        String newContentDetail = StringUtility.isNullOrEmpty(contentDetail) ? "" : contentDetail;
        String newArchivingType = StringUtility.isNullOrEmpty(archivingType) ? "" : archivingType;
        String newArchivingInfo = StringUtility.isNullOrEmpty(archivingInfo) ? "" : archivingInfo;

        if (StringUtility.isNullOrEmpty(prefixComParams)) {
            Timber.e("ERROR : Service-ID or Device-ID is null. So not send log. [Pre-Fix Common Parameters = %s]", prefixComParams);
        } else {
            ArchivingLog archivingLog = new ArchivingLog(newProductId,
                    newContentCode,
                    newContentVersion,
                    newContentDetail,
                    newArchivingType,
                    archivingCount,
                    newArchivingInfo);
            String logString = archivingLog.toLogString(prefixComParams, postfixComParams);
            if (checkValidationLog(logString, logType, logFormatVersion)) {
                Timber.d("Add ArchivingLog : %s", logString);
                LogTransfer.getInstance().addOnlineLog(logString);
            }
        }
        Timber.d("end addArchivingLog");
    }

    /**
     * 常時接続ログ（Viewing Online Log）を追加する。<br>
     * ログ追加処理はスレッドへ投げて終了する。
     *
     * @param productId      商品ID
     * @param contentCode    コンテンツコード
     * @param contentVersion バージョン
     * @param segmentDetail  セグメント詳細
     * @param viewingType    閲覧種別
     * @param isArticle      記事フラグ
     * @param isDelete       削除フラグ
     */
    public static void addViewingLog(final String productId,
                                     final String contentCode,
                                     final String contentVersion,
                                     final String segmentDetail,
                                     final String viewingType,
                                     final boolean isArticle,
                                     final boolean isDelete) {
        // The account type, account id, plan and service id are all resolved on the caller's
        // thread from the product, and the task receives this snapshot. The line is therefore
        // attributed to the account and service in effect at the call, even if the session changes
        // before the task runs.
        if (!LogUtility.isSendLog(LogType.VIEWING_LOG)) {
            return;
        }
        final AccountType accountType = SyncAccountManager.getAccountType(new Product(productId, contentCode));
        final String accountId = SessionUtility.getAccountIdForLog(accountType);
        final Plan plan = BehaviorManager.getCurrentPlan(accountType);
        final String serviceId = ServiceManager.getInstance().getServiceId(accountType);
        sAddLogService.execute(new Runnable() {
            @Override
            public void run() {
                addViewingLogInner(accountId, productId, contentCode, contentVersion, segmentDetail, viewingType, isArticle, isDelete,
                        accountType, plan, serviceId);
            }
        });
    }

    /**
     * 常時接続ログ（Viewing Online Log）を追加する。（内部処理）
     *
     * @param accountId      アカウントID
     * @param productId      商品ID
     * @param contentCode    コンテンツコード
     * @param contentVersion バージョン
     * @param segmentDetail  セグメント詳細
     * @param viewingType    閲覧種別
     * @param isArticle      記事フラグ
     * @param isDelete       削除フラグ
     * @param accountType    アカウント種別
     * @param plan           要求時のプラン
     * @param serviceId      サービスID
     */
    private static void addViewingLogInner(final String accountId,
                                           final String productId,
                                           final String contentCode,
                                           final String contentVersion,
                                           final String segmentDetail,
                                           final String viewingType,
                                           final boolean isArticle,
                                           final boolean isDelete,
                                           final AccountType accountType,
                                           final Plan plan,
                                           final String serviceId) {
        Timber.d("start addViewingLog");
        LogType logType = LogType.VIEWING_LOG;
        LogFormatVersion logFormatVersion = LogFormatVersion.V_0103;
        // All four snapshot values go to the six-argument prefix builder. A null accountId, plan
        // or serviceId is still filled there from the session, BehaviorManager or ServiceManager
        // for the same account type, but read at task time.
        final String prefixComParams = getPrefixComParams(accountId, plan, logType, logFormatVersion, accountType, serviceId);
        String postfixComParams = getPostfixComParams();
        int flag = isDelete ? 0 : 1;

        String newProductId = StringUtility.isNullOrEmpty(productId) ? "" : productId;
        String newContentCode = StringUtility.isNullOrEmpty(contentCode) ? "" : contentCode;
        String newContentVersion = LogUtility.convertContentVersion(contentVersion);
        String newSegmentDetail = StringUtility.isNullOrEmpty(segmentDetail) ? "" : segmentDetail;
        String newViewingType = StringUtility.isNullOrEmpty(viewingType) ? "" : viewingType;
        // 記事フラグ(1:記事,0:記事以外)
        String articleFlag = isArticle ? "1" : "0";

        if (StringUtility.isNullOrEmpty(prefixComParams)) {
            Timber.e("ERROR : Service-ID or Device-ID is null. So not send log. [Pre-Fix Common Parameters = %s]", prefixComParams);
        } else {
            ViewingLog viewingLog = new ViewingLog(
                    newProductId,
                    newContentCode,
                    newContentVersion,
                    newSegmentDetail,
                    newViewingType,
                    flag,
                    articleFlag);
            String logString = viewingLog.toLogString(prefixComParams, postfixComParams);
            if (checkValidationLog(logString, logType, logFormatVersion)) {
                Timber.d("Add ViewingLog : %s", logString);
                LogTransfer.getInstance().addOnlineLog(logString);
            }
        }
        Timber.d("end addViewingLog");
    }

    /**
     * 配置ログ（Visiting Log）を追加する。<br>
     * ログ追加処理はスレッドへ投げて終了する。
     *
     * @param productId      商品ID
     * @param contentCode    コンテンツコード
     * @param contentVersion バージョン
     * @param segmentDetail  セグメント詳細
     * @param visitingType   配置種別
     * @param visitingInfo   配置情報
     * @param isDelete       削除フラグ
     */
    public static void addVisitingLog(final String productId,
                                      final String contentCode,
                                      final String contentVersion,
                                      final String segmentDetail,
                                      final String visitingType,
                                      final String visitingInfo,
                                      final boolean isDelete) {
        if (!LogUtility.isSendLog(LogType.VISITING_LOG)) {
            return;
        }
        sAddLogService.execute(new Runnable() {
            @Override
            public void run() {
                addVisitingLogInner(productId, contentCode, contentVersion, segmentDetail, visitingType, visitingInfo, isDelete);
            }
        });
    }

    /**
     * 配置ログ（Visiting Log）を追加する。（内部処理）
     *
     * @param productId      商品ID
     * @param contentCode    コンテンツコード
     * @param contentVersion バージョン
     * @param segmentDetail  セグメント詳細
     * @param visitingType   配置種別
     * @param visitingInfo   配置情報
     * @param isDelete       削除フラグ
     */
    private static void addVisitingLogInner(final String productId,
                                            final String contentCode,
                                            final String contentVersion,
                                            final String segmentDetail,
                                            final String visitingType,
                                            final String visitingInfo,
                                            final boolean isDelete) {
        Timber.d("start addVisitingLog");
        LogType logType = LogType.VISITING_LOG;
        LogFormatVersion logFormatVersion = LogFormatVersion.V_0103;
        // Uses the MAIN account prefix read at task time. generateVisitingLog differs in that it
        // takes an explicit account id for batch rebuilds.
        String prefixComParams = getPrefixComParams(null, null, logType, logFormatVersion);
        String postfixComParams = getPostfixComParams();

        int action = isDelete ? 0 : 1;

        String newProductId = StringUtility.isNullOrEmpty(productId) ? "" : productId;
        String newContentCode = StringUtility.isNullOrEmpty(contentCode) ? "" : contentCode;
        String newContentVersion = LogUtility.convertContentVersion(contentVersion);
        String newSegmentDetail = StringUtility.isNullOrEmpty(segmentDetail) ? "" : segmentDetail;
        String newVisitingType = StringUtility.isNullOrEmpty(visitingType) ? "" : visitingType;
        String newVisitingInfo = StringUtility.isNullOrEmpty(visitingInfo) ? "" : visitingInfo;

        if (StringUtility.isNullOrEmpty(prefixComParams)) {
            Timber.e("ERROR : Service-ID or Device-ID is null. So not send log. [Pre-Fix Common Parameters = %s]", prefixComParams);
        } else {
            VisitingLog visitingLog = new VisitingLog(
                    newProductId,
                    newContentCode,
                    newContentVersion,
                    newSegmentDetail,
                    newVisitingType,
                    action,
                    newVisitingInfo);
            String logString = visitingLog.toLogString(prefixComParams, postfixComParams);
            if (checkValidationLog(logString, logType, logFormatVersion)) {
                Timber.d("Add VisitingLog : %s", logString);
                LogTransfer.getInstance().addOnlineLog(logString);
            }
        }
        Timber.d("end addVisitingLog");
    }

    /**
     * 擬似閲覧ログ（Viewer Launch Log）の追加を行う。<br>
     * 初回遷移時は即時送信を、それ以外はバッファへの追加を行う。<br>
     * ログ追加処理はスレッドへ投げて終了する。
     *
     * @param referrerInfo   遷移元種別
     * @param productId      商品ID
     * @param productDetail  商品詳細
     * @param contentCode    コンテンツコード（先頭1桁がコンテンツ種別、以降がコンテンツID）
     * @param spineInfo      スパイン情報
     * @param pageOrder      初期表示ページノンブル
     * @param isFirst        初回遷移時か否か
     */
    public static void addViewerLaunchLog(final String referrerInfo,
                                          final String productId,
                                          final String productDetail,
                                          final String contentCode,
                                          final String spineInfo,
                                          final int pageOrder,
                                          final boolean isFirst) {
        // Gated on READING_LOG rather than a type of its own, because the line built here is a
        // ReadingLog validated against the reading-log pattern.
        if (!LogUtility.isSendLog(LogType.READING_LOG)) {
            return;
        }
        // Captured at request time, as in addReadingLog, so the line records the plan that was in
        // effect when the viewer opened.
        final Plan temporaryPlan = BehaviorManager.getTemporaryPlan();
        sAddLogService.execute(new Runnable() {
            @Override
            public void run() {
                addViewerLaunchLogInner(referrerInfo, productId, productDetail, contentCode, spineInfo, pageOrder, isFirst, temporaryPlan);
            }
        });
    }

    /**
     * Splits contentCode into a type and a segment, looks up the stored content to get its version
     * and the account type, and builds a ReadingLog with 0 in the two trailing numeric slots. The
     * line passes the same capacity, prefix, call-mode and validation gates as addReadingLogInner.
     * It then goes to LogTransfer.sendFirstViewerLaunchLog when isFirst is set, and to the
     * buffered log otherwise.
     */
    private static void addViewerLaunchLogInner(final String referrerInfo,
                                                final String productId,
                                                final String productDetail,
                                                final String contentCode,
                                                final String spineInfo,
                                                final int pageOrder,
                                                final boolean isFirst,
                                                final Plan temporaryPlan) {

        Timber.d("start addViewerLaunchLog");

        if (!checkCapacityForLog()) {
            Timber.d("end addViewerLaunchLog");
            return;
        }
        //商品ID、コンテンツ種別、コンテンツIDからProductを生成
        int contentType = StringUtility.convertStringToInt(contentCode.substring(0, 1));
        // The first character of contentCode becomes the content type and the rest becomes the
        // segment: "30042" gives type 3 and segment "0042". A null or empty contentCode makes
        // substring throw, which ends the task before any line is built.
        String segmentNo = contentCode.substring(1);
        Product product = new Product(productId, contentType, segmentNo);
        ContentInfo contentInfo = ContentInfoManager.getContentInfo(product);

        // The account type comes from the product, so the prefix uses that account's service id
        // and session id. The plan captured at request time is used unless it is null.
        AccountType accountType = SyncAccountManager.getAccountType(product);

        LogType logType = LogType.READING_LOG;
        LogFormatVersion logFormatVersion = LogFormatVersion.V_0103;
        String prefixComParams = getPrefixComParams(null, temporaryPlan, logType, logFormatVersion, accountType);
        String postfixComParams = getPostfixComParams();

        String callMode = BehaviorManager.getCallMode();

        // When no ContentInfo is stored for the product, the version field falls back to "00"
        // without calling convertContentVersion.
        String contentVersion = (contentInfo != null) ? LogUtility.convertContentVersion(contentInfo.mVersion) : "00";
        // nullの場合はブランクとする
        String newReferrerInfo = StringUtility.isNullOrEmpty(referrerInfo) ? "" : referrerInfo;
        String newProductId = StringUtility.isNullOrEmpty(productId) ? "" : productId;
        String newProductDetail = StringUtility.isNullOrEmpty(productDetail) ? "" : productDetail;
        String newSpineInfo = StringUtility.isNullOrEmpty(spineInfo) ? "" : spineInfo;

        ReadingLog viewerLaunchLog = new ReadingLog(
                callMode,
                newReferrerInfo,
                newProductId,
                newProductDetail,
                contentCode,
                contentVersion,
                newSpineInfo,
                pageOrder,
                0,
                0);

        if (StringUtility.isNullOrEmpty(prefixComParams) || StringUtility.isNullOrEmpty(callMode)) {
            Timber.e("ERROR : Service-ID or Device-ID is null. So not send log. [Pre-Fix Common Parameters = %s]", prefixComParams);
        } else {
            String logString = viewerLaunchLog.toLogString(prefixComParams, postfixComParams);
            if (checkValidationLog(logString, logType, logFormatVersion)) {
                Timber.d("Add Viewer Launch Log: %s", logString);
                if (isFirst) {
                    //初回遷移時のログか否か
                    LogTransfer.getInstance().sendFirstViewerLaunchLog(logString);
                } else {
                    LogTransfer.getInstance().addBufferLog(logString);
                }
            }
        }
        Timber.d("end addViewerLaunchLog");
    }

    /**
     * 全お気に入り（全アカウント内）をオンラインログとして送信する。
     */
    public static void addAllFavoriteInfo() {
        // The type gate here and the configuration and service checks inside the task must all
        // pass before FavoriteManager.sendFavoriteLogForDeviceSync runs. The configuration flag is
        // read on the worker thread, so it reflects any task queued before this one that changed
        // it.
        if (!LogUtility.isSendLog(LogType.FAVORITE_LOG)) {
            return;
        }

        sAddLogService.execute(new Runnable() {
            @Override
            public void run() {
                // 全お気に入り送信フラグチェック
                Boolean isSendAllFavoriteInfo = (Boolean) Configuration.get(ConfigurationKey.IS_SEND_ALL_FAVORITE_INFO);
                // A missing flag counts as false, so the work runs only after true has been stored
                // under IS_SEND_ALL_FAVORITE_INFO. addRegisteredFavoriteInfoInner and
                // sendMultilineFavoriteLogInner store false there.
                if (isSendAllFavoriteInfo == null || !isSendAllFavoriteInfo) {
                    return;
                }

                // サービス情報チェック
                final ServiceManager serviceManager = ServiceManager.getInstance();
                // Only a QUALIFIED MAIN service proceeds; every other service type ends the task
                // without logging anything.
                if (serviceManager.getServiceType(AccountType.MAIN) != ServiceType.QUALIFIED) {
                    // 権利を保有していない場合は実行しない
                    return;
                }

                Timber.d("Call addAllFavoriteInfoInner");
                // The sync type is SUBSCRIPTION_LOGIN only when the account is not on the free
                // plan and the SUB account is logged in; otherwise it is SUBSCRIPTION_LOGOUT. The
                // account id passed on is the one returned by the no-argument getAccountIdForLog.
                boolean isSubscriptionLogin = !serviceManager.isFreePlanAccount() && !serviceManager.isNotLoggedIn(AccountType.SUB);
                FavoriteManager.sendFavoriteLogForDeviceSync(
                        SessionUtility.getAccountIdForLog(),
                        isSubscriptionLogin ? FavoriteManager.FAVORITE_DEVICE_SYNC_TYPE.SUBSCRIPTION_LOGIN : FavoriteManager.FAVORITE_DEVICE_SYNC_TYPE.SUBSCRIPTION_LOGOUT
                );
            }
        });
    }

    /**
     * Builds one favorite line for each favorite row of every account, using the row's own account
     * id, isDelete false and favorite type "1", so the notify and auto-download field stays empty.
     * The magazine id converted from the series tag fills the group detail slot. One null line
     * abandons the whole batch and returns null, while a line that fails the second validation is
     * only left out of the list.
     */
    private static List<String> generateAllFavoriteLog() {
        List<String> logStringList = new ArrayList<>();

        for (FavoritesV2 element : FavoriteUtility.getAllAccountFavoritesList()) {
            // parameter
            final String accountId = element.accountId;
            final LogType logType = LogType.FAVORITE_LOG;
            final LogFormatVersion logFormatVersion = LogFormatVersion.V_0103;
            final String listId = element.seriesTagId;
            final String productCode = element.tagCode;
            MetadataManager metadataManager = MetadataManager.getInstance();
            final String magazineId = metadataManager.convertSeriesTagIdToMagazineId(listId);
            final String logString = generateFavoriteLog(
                    logType,
                    logFormatVersion,
                    listId,
                    productCode,
                    magazineId,
                    false,
                    element.notification == 1,
                    element.autoDl == 1,
                    null,
                    null,
                    accountId,
                    "1");
            if (logString == null) {
                Timber.d("Failed to generate favorite log. Don't add to Online-Log.");
                return null;
            }
            if (checkValidationLog(logString, logType, logFormatVersion)) {
                logStringList.add(logString);
            }
        }

        return logStringList;
    }

    /**
     * 全配置情報（全アカウント内）をオンラインログとして送信する。
     *
     * @param isDelete          削除フラグ
     * @param callback          処理完了時のコールバック
     */
    @Deprecated
    public static void addAllVisitingInfo(final boolean isDelete, final LogGenerateCallback callback) {
        // The callback runs at once on the caller's thread when visiting logs are off, and on the
        // executor thread otherwise.
        if (!LogUtility.isSendLog(LogType.VISITING_LOG)) {
            callback.onFinished();
            return;
        }

        sAddLogService.execute(new Runnable() {
            @Override
            public void run() {
                addAllVisitingInfoInner(isDelete, callback);
            }
        });
    }

    /**
     * Rebuilds one visiting line for each stored row returned by getAllDataFromDb(-1), each with
     * the row's own account id. The lines are joined with newlines and added to the online log in
     * one call. A row whose line cannot be built abandons the batch before anything is added, and
     * a failed add also returns early; in both cases onFinished is not called. With no rows
     * nothing is added and onFinished is still called.
     */
    @Deprecated
    private static void addAllVisitingInfoInner(boolean isDelete, LogGenerateCallback callback) {
        Timber.d("start addAllVisitingInfo");

        List<String> logStringList = new ArrayList<>();

        // 配置データを取得する
        List<Visitings> visitingLogList = VisitingManager.getAllDataFromDb(-1);
        for (Visitings element : visitingLogList) {
            // contentType is a String here, so the content code is plain concatenation ("3" +
            // "0042" gives "30042"), while the Product gets the parsed int. A non-numeric
            // contentType makes Integer.parseInt throw and ends the task.
            final String contentCode = element.contentType + element.segmentNo;
            final Product product = new Product(element.productId, Integer.parseInt(element.contentType), element.segmentNo);
            final ProductInfo.ContentInfo contentInfo = ProductsManager.getContentInfo(product);
            // The version comes from the product metadata. Content that is not found gets an empty
            // version, which generateVisitingLog still passes through convertContentVersion.
            final String contentVersion = contentInfo == null ? "" : contentInfo.getVersion();
            final String logString = generateVisitingLog(
                    element.accountId,
                    element.productId,
                    contentCode,
                    contentVersion,
                    element.segmentDetail,
                    element.visitingType,
                    element.visitingInfo,
                    isDelete);
            if (logString == null) {
                Timber.d("addAllVisitingInfo: Failed to generate visiting log. Don't add to Online-Log.");
                return;
            }
            logStringList.add(logString);
        }
        // 追加対象がない場合は処理を行わない
        if (logStringList.isEmpty()) {
            Timber.d("addAllVisitingInfo: Nothing to add to Online-Log.");
        } else {
            // 配置情報ログ送信
            String sendLog = TextUtils.join("\n", logStringList);
            LogResult logResult = LogTransfer.getInstance().addOnlineLog(sendLog);
            if (logResult != LogResult.SUCCESS) {
                Timber.d("addAllVisitingInfo: Error occurred while adding all visiting info to Online-Log. size=%d", logStringList.size());
                return;
            }
            Timber.d("addAllVisitingInfo: Add all visiting info to Online-Log. size=%d", logStringList.size());
        }

        Timber.d("end addAllVisitingInfo");
        callback.onFinished();
    }

    /**
     * 全常時接続ログ（Viewing Online Log）をオンラインログとして送信する。
     *
     * @param isDelete          削除フラグ
     * @param callback          処理完了時のコールバック
     */
    public static void addAllViewingInfo(final boolean isDelete, final LogGenerateCallback callback) {
        // Same callback rule as addAllVisitingInfo: the callback runs immediately on the caller's
        // thread when viewing logs are off, and on the worker otherwise.
        if (!LogUtility.isSendLog(LogType.VIEWING_LOG)) {
            callback.onFinished();
            return;
        }

        sAddLogService.execute(new Runnable() {
            @Override
            public void run() {
                addAllViewingInfoInner(isDelete, callback);
            }
        });
    }

    /**
     * Follows the same batch pattern as addAllVisitingInfoInner, over every stored reading-history
     * row: one viewing line per row, newline-joined into one addOnlineLog call, with the same
     * early returns that skip onFinished. Unlike the visiting batch, every line carries the
     * current session's log account id and the current viewing type, read again for each row
     * rather than stored with it.
     */
    private static void addAllViewingInfoInner(boolean isDelete, LogGenerateCallback callback) {
        Timber.d("start addAllViewingInfo");

        List<String> logStringList = new ArrayList<>();
        List<ReadingHistoriesV2> viewingLogList = ReadingHistoryManager.getAllReadingHistoryFromDb(-1);
        for (ReadingHistoriesV2 element : viewingLogList) {
            String accountId = SessionUtility.getAccountIdForLog();
            String viewingType = ReadingHistoryManager.getViewingType();
            // contentType is an int and segmentNo a String, so + concatenates them: type 1 with
            // segment "0042" gives "10042".
            final String contentCode = element.contentType + element.segmentNo;
            // セグメント識別子の末尾要素を取得
            String segmentDetail = null;
            // The segment detail is the last part of a hyphen-separated id, but only when there
            // are two or three parts: "A-B-C" gives "C" and "A-B" gives "B". A single part, four
            // or more parts, or a null id leave it null, which generateViewingLog turns into a
            // blank.
            if (element.productSegmentId != null) {
                String[] ids = element.productSegmentId.split("-");
                if (ids.length == 3) {
                    segmentDetail = ids[2];
                } else if (ids.length == 2) {
                    segmentDetail = ids[1];
                }
            }
            // 記事フラグ(1:記事,0:記事以外)
            String isArticle = (element.isArticle) ? "1" : "0";
            Product product = new Product(element.productId, element.contentType, element.segmentNo);
            ProductInfo.ContentInfo contentInfo = ProductsManager.getContentInfo(product);
            String contentVersion = contentInfo == null ? "" : contentInfo.getVersion();
            // The article flag string is passed in the viewingInfo slot of generateViewingLog, so
            // it ends up as the last ViewingLog field. addViewingLogInner puts its article flag in
            // the same position.
            final String logString = generateViewingLog(
                    accountId,
                    element.productId,
                    contentCode,
                    contentVersion,
                    segmentDetail,
                    viewingType,
                    isArticle,
                    isDelete);
            if (logString == null) {
                Timber.d("addAllViewingInfo: Failed to generate viewing log. Don't add to Online-Log.");
                return;
            }
            logStringList.add(logString);
        }
        // 追加対象がない場合は処理を行わない
        if (logStringList.isEmpty()) {
            Timber.d("addAllViewingInfo: Nothing to add to Online-Log.");
        } else {
            // 常時接続ログ送信
            final String sendLog = TextUtils.join("\n", logStringList);
            LogResult logResult = LogTransfer.getInstance().addOnlineLog(sendLog);
            if (logResult != LogResult.SUCCESS) {
                Timber.d("addAllViewingInfo: Error occurred while adding all viewing info to Online-Log. size=%d", logStringList.size());
                return;
            }
            Timber.d("addAllViewingInfo: Add all viewing info to Online-Log. size=%d", logStringList.size());
        }
        Timber.d("end addAllViewingInfo");
        callback.onFinished();
    }
    /**
     * 登録済みのお気に入りをオンラインログとして送信する。
     *
     * @param currentLicenseVersion 送信完了後に保存するお気に入りDBバージョン
     */
    public static void addRegisteredFavoriteInfo(final int currentLicenseVersion) {
        if (!LogUtility.isSendLog(LogType.FAVORITE_LOG)) {
            return;
        }

        sAddLogService.execute(new Runnable() {
            @Override
            public void run() {
                addRegisteredFavoriteInfoInner(currentLicenseVersion);
            }
        });
    }

    /**
     * Walks the map from account id to favorites, building one favorite line per entry. Each line
     * uses the entry key as the list id, the account's id, the converted magazine id as the group
     * detail and type "1", and all lines are added newline-joined in one online-log call. On
     * success, or when there is nothing to add, it stores false in IS_SEND_ALL_FAVORITE_INFO and
     * saves currentLicenseVersion as FAVORITE_DB_VERSION. A null line or a failed add returns
     * first and leaves both settings as they were.
     */
    private static void addRegisteredFavoriteInfoInner(final int currentLicenseVersion) {
        Timber.d("start addRegisteredFavoriteInfo");

        // parameter
        final LogType logType = LogType.FAVORITE_LOG;
        final LogFormatVersion logFormatVersion = LogFormatVersion.V_0103;

        List<String> logStringList = new ArrayList<>();
        Map<String, Map<String, FavoritesV2>> favoriteMap = FavoriteUtility.getAllAccountFavorites();
        for (Map.Entry<String, Map<String, FavoritesV2>> accountLine : favoriteMap.entrySet()) {
            final String accountId = accountLine.getKey();
            Map<String, FavoritesV2> favoriteLine = accountLine.getValue();

            for (Map.Entry<String, FavoritesV2> entry : favoriteLine.entrySet()) {
                FavoritesV2 favoriteInfo = entry.getValue();
                final String listId = entry.getKey();
                final String productCode = favoriteInfo.tagCode;
                MetadataManager metadataManager = MetadataManager.getInstance();
                final String magazineId = metadataManager.convertSeriesTagIdToMagazineId(listId);
                final String logString = generateFavoriteLog(
                        logType,
                        logFormatVersion,
                        listId,
                        productCode,
                        magazineId,
                        false,
                        favoriteInfo.notification == 1,
                        favoriteInfo.autoDl == 1,
                        null,
                        null,
                        accountId,
                        "1");
                if (logString == null) {
                    Timber.d("addRegisteredFavoriteInfo: Failed to generate favorite log. Don't add to Online-Log.");
                    return;
                }
                if (checkValidationLog(logString, logType, logFormatVersion)) {
                    logStringList.add(logString);
                }
            }
        }

        // 追加対象がない場合は処理を行わない
        if (logStringList.isEmpty()) {
            Timber.d("addRegisteredFavoriteInfo: Nothing to add to Online-Log.");
        } else {
            // お気に入りログ送信
            final String sendLog = TextUtils.join("\n", logStringList);
            LogResult logResult = LogTransfer.getInstance().addOnlineLog(sendLog);
            if (logResult != LogResult.SUCCESS) {
                Timber.d("addRegisteredFavoriteInfo: Error occurred while adding all favorite info to Online-Log. size=%d", logStringList.size());
                return;
            }
            Timber.d("addRegisteredFavoriteInfo: Add all favorite info to Online-Log. size=%d", logStringList.size());
        }
        // フラグをfalseにする
        Configuration.put(ConfigurationKey.IS_SEND_ALL_FAVORITE_INFO, false);

        // お気に入りDBのバージョンを保存
        Configuration.put(ConfigurationKey.FAVORITE_DB_VERSION, currentLicenseVersion);

        Timber.d("end addRegisteredFavoriteInfo");
    }

    /**
     * エラー情報ログを生成し、ログバッファへ追加する。<br>
     * 生成前にログバッファの空き容量が生成済みログを収容できるか否かのチェックを行う。<br>
     *
     * @param priorityType  優先度
     * @param componentCode コンポーネントコード
     * @param errorNo       エラー番号
     * @param format        フォーマット文字列
     * @param formatArgs    出力情報
     */
    public static void addErrorLog(final PriorityType priorityType,
                                   final ComponentCode componentCode,
                                   final ErrorNo errorNo,
                                   final String format,
                                   final Object... formatArgs) {
        // Formats with Locale.US on the caller's thread before anything else, so numbers use ASCII
        // digits whatever the device locale. A mismatch between the format and its arguments
        // throws here, straight to the caller.
        addErrorLog(priorityType, componentCode, errorNo, String.format(Locale.US, format, formatArgs));
    }

    /**
     * エラー情報ログを生成し、ログバッファへ追加する。<br>
     * 生成前にログバッファの空き容量が生成済みログを収容できるか否かのチェックを行う。<br>
     *
     * @param priorityType  優先度
     * @param componentCode コンポーネントコード
     * @param errorNo       エラー番号
     * @param format        フォーマット文字列
     * @param formatArgs    出力情報
     * @param send          送信用ログを登録するかどうか
     */
    public static void addErrorLog(final PriorityType priorityType,
                                   final ComponentCode componentCode,
                                   final ErrorNo errorNo,
                                   final boolean send,
                                   final String format,
                                   final Object... formatArgs) {
        // Formats the same way as the overload above and forwards send; the formatting still
        // happens when send is false.
        addErrorLog(priorityType, componentCode, errorNo, String.format(Locale.US, format, formatArgs), send);
    }

    /**
     * エラー情報ログを生成し、ログバッファへ追加する。<br>
     * 生成前にログバッファの空き容量が生成済みログを収容できるか否かのチェックを行う。<br>
     *
     * @param priorityType  優先度
     * @param componentCode コンポーネントコード
     * @param errorNo       エラー番号
     * @param errorInfo     エラー情報
     */
    public static void addErrorLog(final PriorityType priorityType,
                                   final ComponentCode componentCode,
                                   final ErrorNo errorNo,
                                   final String errorInfo) {
        // Uses the defaults: the line is queued for sending and the free-space check stays on.
        addErrorLog(priorityType, componentCode, errorNo, errorInfo, true, true);
    }

    /**
     * エラー情報ログを生成し、ログバッファへ追加する。<br>
     * 生成前にログバッファの空き容量が生成済みログを収容できるか否かのチェックを行う。<br>
     *
     * @param priorityType  優先度
     * @param componentCode コンポーネントコード
     * @param errorNo       エラー番号
     * @param errorInfo     エラー情報
     * @param send          送信用ログを登録するかどうか
     */
    public static void addErrorLog(final PriorityType priorityType,
                                   final ComponentCode componentCode,
                                   final ErrorNo errorNo,
                                   final String errorInfo,
                                   final boolean send) {
        // The free-space check stays on; only whether the line is queued is left to the caller.
        addErrorLog(priorityType, componentCode, errorNo, errorInfo, send, true);
    }

    /**
     * エラー情報ログを生成し、ログバッファへ追加する。
     *
     * @param priorityType  優先度区分
     * @param componentCode コンポーネントコード
     * @param errorNo       エラー番号
     * @param errorInfo     エラー情報
     * @param send          送信用ログを登録するかどうか
     * @param isCapacityCheck 容量チェックをするかどうか
     */
    public static void addErrorLog(final PriorityType priorityType,
                                   final ComponentCode componentCode,
                                   final ErrorNo errorNo,
                                   final String errorInfo,
                                   final boolean send,
                                   final boolean isCapacityCheck) {
        Timber.d("addErrorLog: priorityType=%s, componentCode=%s, errorNo=%s, errorInfo=%s, send=%s, isCapacityCheck=%s",
                priorityType, componentCode, errorNo, errorInfo, send, isCapacityCheck);
        // The error-number bookkeeping runs synchronously and regardless of send or the ERROR_LOG
        // gate. getPreparationErrorNo and getExpiredErrorNo therefore reflect an error as soon as
        // it is reported, even if no line is ever logged for it.
        if (errorNo != null) {
            final int errorNoInt = errorNo.toInt();
            // Numbers from NO_0301 through NO_0417 inclusive, plus NO_0425, are held as the
            // preparation error. The comparison uses toInt values, so the ranges follow those
            // values, and a number that satisfies both checks updates both holders.
            if ((errorNoInt >= ErrorNo.NO_0301.toInt() && errorNoInt <= ErrorNo.NO_0417.toInt()) || errorNoInt == ErrorNo.NO_0425.toInt()) {
                setPreparationErrorNo(errorNo);
            }

            if (errorNoInt >= ErrorNo.NO_0408.toInt()  && errorNoInt <= ErrorNo.NO_0411.toInt()) {
                setExpiredErrorNO(errorNo);
            }
        }
        // Only the building of the line is queued. priorityType, componentCode, errorNo and
        // errorInfo are captured as given and normalized on the worker thread.
        if (send && LogUtility.isSendLog(LogType.ERROR_LOG)) {
            sAddLogService.execute(new Runnable() {
                @Override
                public void run() {
                    addErrorLogInner(priorityType, componentCode, errorNo, errorInfo, isCapacityCheck);
                }
            });
        }
    }

    /**
     * 「対象のエラー情報」が「アプリ起動中に1回」のみログ生成されるようにするメソッド。<br>
     * 内部で{@link #checkAddedErrorLogOnce(String)}を利用してチェックを行い、<br>
     * 未生成の場合のみ{@link #addErrorLog(PriorityType, ComponentCode, ErrorNo, String, Object...)}を呼び出す。<br>
     *
     * @param priorityType  優先度区分
     * @param componentCode コンポーネントコード
     * @param errorNo       エラー番号
     * @param errorString   フォーマット文字列
     * @param formats       出力情報
     */
    public static void addErrorLogOnce(final PriorityType priorityType,
                                       final ComponentCode componentCode,
                                       final ErrorNo errorNo,
                                       final String errorString,
                                       final Object... formats) {
        // エラー番号とエラー内容の2つを連結して「ユニークキー」を取得
        String uniqueErrorLog = errorNo + errorString;
        // The key joins the error number's string form with the unformatted format string, so
        // calls that differ only in their format arguments count as duplicates: a second call with
        // the same errorNo and "%d" but another level is dropped. A null errorNo becomes "null" in
        // the key. The key is recorded before addErrorLog runs, so it counts as used even if the
        // line is later disabled or rejected.
        boolean isAdded = checkAddedErrorLogOnce(uniqueErrorLog);
        if (!isAdded) {
            addErrorLog(priorityType, componentCode, errorNo, errorString, formats);
        }
    }

    /**
     * エラー情報ログを生成し、ログバッファへ追加する。（内部処理）
     *
     * @param priorityType  優先度
     * @param componentCode コンポーネントコード
     * @param errorNo       エラー番号
     * @param errorInfo     エラー情報
     * @param isCapacityCheck 容量チェックをするかどうか
     */
    private static void addErrorLogInner(final PriorityType priorityType,
                                         final ComponentCode componentCode,
                                         final ErrorNo errorNo,
                                         final String errorInfo,
                                         final boolean isCapacityCheck) {
        Timber.d("addErrorLog(%s, %s, %s, %s)", priorityType, componentCode, errorNo, errorInfo);

        // With isCapacityCheck false, the line is built and buffered even when free space is below
        // the limits, and no capacity dialog is shown.
        if (isCapacityCheck && !checkCapacityForLog()) {
            return;
        }
        LogType logType = LogType.ERROR_LOG;
        LogFormatVersion logFormatVersion = LogFormatVersion.V_0103;
        // Error logs use the MAIN account. For ERROR_LOG, getPrefixComParams has no early null
        // return, so the empty-prefix check below only guards the final
        // PrefixComParams.toLogString result.
        String prefixComParams = getPrefixComParams(null, null, logType, logFormatVersion);
        String postfixComParams = getPostfixComParams();

        // priorityType must not be null, because its toString is called directly. componentCode
        // and errorNo become blank fields when they are null.
        String _priorityType = priorityType.toString();
        String _componentCode = checkComponentCode(componentCode) ? componentCode.toString() : "";
        String _errorNo = errorNo != null ? errorNo.toString() : "";
        String _errorInfo = "";

        // エラー情報の正規化
        if (!StringUtility.isNullOrEmpty(errorInfo)) {
            Matcher matcher = sErrorLogReplacePattern.matcher(errorInfo);
            // Each tab, CR and LF is replaced by one space so that the error text stays on one
            // line within its field. For example, "a", tab, "b", CR, LF, "c" becomes "a b  c",
            // with the CR LF pair giving two spaces.
            _errorInfo = matcher.replaceAll(" ");
        }

        ErrorLog errorLog = new ErrorLog(_priorityType, _componentCode, _errorNo, _errorInfo);
        if (StringUtility.isNullOrEmpty(prefixComParams)) {
            Timber.e("ERROR : Service-ID or Device-ID is null. So not send log. [Pre-Fix Common Parameters = %s]", prefixComParams);
        } else {
            String logString = errorLog.toLogString(prefixComParams, postfixComParams);
            if (checkValidationLog(logString, logType, logFormatVersion)) {
                Timber.d("Add ErrorLog : %s", logString);
                LogTransfer.getInstance().addBufferLog(logString);
            }
        }
    }

    /**
     * putIfAbsent is atomic on ConcurrentHashMap, so when two threads report the same key at once,
     * exactly one of them sees null and logs. Entries are never removed in this class, so the map
     * grows by one entry per distinct key for the life of the process.
     */
    private static final ConcurrentHashMap<String, Boolean> ADDED_ERROR_LOG_MAP = new ConcurrentHashMap<>();

    /**
     * 「対象のエラー情報」が生成済みかどうかを判定する。<br>
     * 指定された「ユニークキー」を内部のマップに挿入し、既に存在していたかどうかで判定する。<br>
     *
     * @param errorLog ユニークキー
     * @return 既に生成済みの場合true、未生成の場合false
     */
    private static boolean checkAddedErrorLogOnce(String errorLog) {
        boolean addedOnce = (ADDED_ERROR_LOG_MAP.putIfAbsent(errorLog, true) != null);
        Timber.d("checkOnceErrorLogAdded(%s) -> addedOnce=%s", errorLog, addedOnce);
        return addedOnce;
    }

    /**
     * 空き容量チェック処理<br>
     *
     * @return ディスクの空き容量チェック結果
     */
    public static boolean checkCapacityForLog() {
        Timber.d("start checkCapacityForLog");

        // Both limits must hold. LogUtility's usable space must be at least MINIMUM_CAPACITY_SIZE,
        // 512,000 bytes, and internal storage must be at least MINIMUM_STORAGE_CAPACITY_SIZE,
        // 104,857,600 bytes. For example, 400,000 bytes of log space fails even with gigabytes of
        // storage free.
        long usableSpace = LogUtility.getUsableSpace();
        long usableStorageSpace = StorageUtility.getUsableSpace(StorageType.INTERNAL);
        final boolean errorCapacity = usableSpace < MINIMUM_CAPACITY_SIZE
                || usableStorageSpace < MINIMUM_STORAGE_CAPACITY_SIZE;

        // On failure the dialog call sets the flag and false is returned. On success the flag is
        // cleared, which lets a later shortage show the dialog again.
        if (errorCapacity) {
            Timber.w("Capacity is insufficient. MINIMUM_CAPACITY_SIZE=%d, usableSpace=%d, MINIMUM_STORAGE_CAPACITY_SIZE=%d, usableStorageSpace=%d",
                    MINIMUM_CAPACITY_SIZE, usableSpace, MINIMUM_STORAGE_CAPACITY_SIZE, usableStorageSpace);
            // showCapacityErrorDialog does nothing while sCapacityError is already true, so
            // repeated failures in a row on the worker thread show the dialog once.
            showCapacityErrorDialog();
            // 容量不足の場合falseを返す
            return false;
        }
        // 容量エラーを初期化する。
        sCapacityError = false;
        Timber.d("end checkCapacityForLog");
        return true;
    }

    // -----------------------------------------------------------------------------------------------
    // 共通プロパティのプレフィックス情報を取得
    // -----------------------------------------------------------------------------------------------
    private static String getPrefixComParams(String accountid, Plan plan, LogType logType, LogFormatVersion logFormatVersion) {
        // Four-argument form: MAIN account, with the service id looked up later from
        // ServiceManager.
        return getPrefixComParams(accountid, plan, logType, logFormatVersion, AccountType.MAIN, null);
    }

    private static String getPrefixComParams(String accountid, Plan plan, LogType logType, LogFormatVersion logFormatVersion, String serviceId) {
        // Form with a String service id: always the MAIN account, whatever account id is given.
        // generateFavoriteLog uses it, so an explicit service id overrides the lookup.
        return getPrefixComParams(accountid, plan, logType, logFormatVersion, AccountType.MAIN, serviceId);
    }

    private static String getPrefixComParams(String accountId, Plan plan, LogType logType, LogFormatVersion logFormatVersion, AccountType accountType) {
        // Form with an AccountType: reading, impression, clipping, viewer launch and viewing lines
        // use it so that another account's ids fill the prefix, with the service id looked up for
        // that account.
        return getPrefixComParams(accountId, plan, logType, logFormatVersion, accountType, null);
    }

    /**
     * Resolves the common prefix fields: service id, plan code, device id and account id. When an
     * argument is null it falls back to ServiceManager, BehaviorManager or SessionUtility for the
     * given account type, and the device id always comes from DeviceManager. Error logs always get
     * a prefix, with defaults in place of missing values. For every other type a missing required
     * value returns null, which each caller treats as a reason not to log. The result renders the
     * log type code, the format version and these four fields through PrefixComParams.
     */
    private static String getPrefixComParams(String accountId, Plan plan, LogType logType, LogFormatVersion logFormatVersion, AccountType accountType, String serviceId) {
        String prefixSF = "";
        String prefixPC = "";
        String prefixCN = "";
        String prefixDI = "";
        String userid = "";

        ServiceManager serviceManagerInstance = ServiceManager.getInstance();
        if (serviceId == null) {
            serviceId = serviceManagerInstance.getServiceId(accountType);
        }
        if (plan == null) {
            plan = BehaviorManager.getCurrentPlan(accountType);
        }
        // NO_PLAN leaves the plan column blank, except in error logs, which get
        // DEFAULT_PLANCODE_ERRORLOG; a plan that is still null also gives a blank column.
        if (Plan.NO_PLAN.equals(plan)) {
            if (LogType.ERROR_LOG.equals(logType)) {
                prefixPC = DEFAULT_PLANCODE_ERRORLOG;
            } else {
                prefixPC = "";
            }
        } else {
            prefixPC = (plan != null) ? plan.toString() : "";
        }

        //端末情報を取得
        DeviceManager deviceManager = DeviceManager.getInstance();
        prefixDI = deviceManager.getDeviceId();

        //アカウント情報を取得
        userid = (accountId != null) ? accountId : SessionUtility.getAccountIdForLog(accountType);

        //エラーログ
        if (LogType.ERROR_LOG.equals(logType)) {
            //エラーログはパラメータがnullでも作成
            prefixSF = (serviceId != null) ? serviceId : DEFAULT_SERVICEID_ERRORLOG;
            // Error logs never stop here: a missing service id becomes DEFAULT_SERVICEID_ERRORLOG,
            // and a missing device id or account id becomes a blank.
            prefixDI = (prefixDI != null) ? prefixDI : "";
            prefixCN = (userid != null) ? userid : "";
        } else {
            //エラーログ以外
            ServiceType serviceType = serviceManagerInstance.getServiceType(accountType);

            if (StringUtility.isNullOrEmpty(serviceId)) {
                return null;
            }

            // For the service id "DM000", the service-type and account checks are skipped and the
            // account column is blank. For any other id, a NONE service type, or an empty account
            // id (treated as logged out), returns null.
            if (!serviceId.equals("DM000")) {
                if (ServiceType.NONE.equals(serviceType)) {
                    Timber.e("ERROR Illegal Service-Type : None");
                    return null;
                }

                if (StringUtility.isNullOrEmpty(userid)) {
                    Timber.e("Illegal Account-ID : Regard as logout, so do nothing."); //ログアウト状態とみなして何もしない
                    return null;
                } else {
                    prefixCN = userid;
                }
            } else {
                prefixCN = "";
            }

            // Every line that is not an error log needs a device id; an empty one returns null.
            if (StringUtility.isNullOrEmpty(serviceId) || StringUtility.isNullOrEmpty(prefixDI)) {
                Timber.e("ERROR param empty : Service-ID = %s , Device-ID = %s", serviceId, prefixDI);
                return null;
            }
            prefixSF = serviceId;
        }

        return new PrefixComParams(logType.getCode(), logFormatVersion.getValue(), prefixSF, prefixPC, prefixDI, prefixCN).toLogString();
    }

    /**
     * Built fresh on each call, so the timestamp is the time the line was built, not the time the
     * add was requested. Queued tasks can therefore carry later timestamps than the user action
     * that caused them.
     */
    private static String getPostfixComParams() {
        //アプリバージョンを取得
        DeviceManager deviceManager = DeviceManager.getInstance();
        String appVersion = deviceManager.getFixedLengthAppVersion();

        //タイムスタンプを取得
        String timeStamp = DateUtility.getTimeStampExtendedFormat();

        return new PostfixComParams(appVersion, timeStamp).toLogString();
    }

    /**
     * お気に入りログファイルを生成する。<br>
     *
     * @param seriesTagId     シリーズタグ識別子
     * @param tagCode         シリーズコード
     * @param groupDetail     グループ詳細
     * @param isDelete        削除フラグ (true:削除する false:削除しない)
     * @param notificationFlg 新着通知フラグ (true:お知らせする false:お知らせしない)
     * @param autoDlFlg       自動DLフラグ (true:自動DLする false:自動DLしない)
     * @param accountId       アカウントID
     * @param favoriteType    お気に入り種別
     * @return 生成したログ文字列。エラー時はnull。
     */
    public static String generateFavoriteLog(final String seriesTagId,
                                             final String tagCode,
                                             final String groupDetail,
                                             final boolean isDelete,
                                             final boolean notificationFlg,
                                             final boolean autoDlFlg,
                                             final String accountId,
                                             final String favoriteType) {
        final LogType logType = LogType.FAVORITE_LOG;
        final LogFormatVersion logFormatVersion = LogFormatVersion.V_0103;
        // Fixes the log type and version for public callers. serviceId and plan are null, so the
        // MAIN service id and the MAIN current plan are looked up.
        return generateFavoriteLog(logType, logFormatVersion, seriesTagId, tagCode, groupDetail, isDelete, notificationFlg, autoDlFlg, null, null, accountId, favoriteType);
    }

    /**
     * お気に入りログファイルを生成する。<br>
     *
     * @param seriesTagId     シリーズタグ識別子
     * @param tagCode         シリーズコード
     * @param groupDetail     グループ詳細
     * @param isDelete        削除フラグ (true:削除する false:削除しない)
     * @param notificationFlg 新着通知フラグ (true:お知らせする false:お知らせしない)
     * @param autoDlFlg       自動DLフラグ (true:自動DLする false:自動DLしない)
     * @param serviceId       サービス識別子
     * @param temporaryPlan   一時プラン識別子
     * @param accountId       アカウントID
     * @param favoriteType    お気に入り種別
     * @return 生成したログ文字列。エラー時はnull。
     */
    public static String generateFavoriteLog(final String seriesTagId,
                                             final String tagCode,
                                             final String groupDetail,
                                             final boolean isDelete,
                                             final boolean notificationFlg,
                                             final boolean autoDlFlg,
                                             final String serviceId,
                                             final String temporaryPlan,
                                             final String accountId,
                                             final String favoriteType) {
        final LogType logType = LogType.FAVORITE_LOG;
        final LogFormatVersion logFormatVersion = LogFormatVersion.V_0103;
        // Plan.fromString converts the plan code text; a null Plan coming out of it makes
        // getPrefixComParams fall back to the MAIN current plan.
        return generateFavoriteLog(logType, logFormatVersion, seriesTagId, tagCode, groupDetail, isDelete, notificationFlg, autoDlFlg, serviceId, Plan.fromString(temporaryPlan), accountId, favoriteType);
    }

    /**
     * お気に入りログファイルを生成する。（内部処理）<br>
     *
     * @param seriesTagId     シリーズタグ識別子
     * @param tagCode         シリーズコード
     * @param groupDetail     グループ詳細
     * @param isDelete        削除フラグ (true:削除する false:削除しない)
     * @param notificationFlg 新着通知フラグ (true:お知らせする false:お知らせしない)
     * @param autoDlFlg       自動DLフラグ (true:自動DLする false:自動DLしない)
     * @param serviceId       サービス識別子
     * @param temporaryPlan   一時プラン識別子
     * @param accountId       アカウントID
     * @param favoriteType    お気に入り種別
     * @return 生成したログ文字列。エラー時はnull。
     */
    private static String generateFavoriteLog(final LogType logType,
                                              final LogFormatVersion logFormatVersion,
                                              final String seriesTagId,
                                              final String tagCode,
                                              final String groupDetail,
                                              final boolean isDelete,
                                              final boolean notificationFlg,
                                              final boolean autoDlFlg,
                                              final String serviceId,
                                              final Plan temporaryPlan,
                                              final String accountId,
                                              final String favoriteType) {
        Timber.d("start generateFavoriteLog");
        // The String-serviceId overload of getPrefixComParams is chosen, so the prefix is always
        // built for the MAIN account; the account id passed in only fills the account column.
        String prefixComParams = getPrefixComParams(accountId, temporaryPlan, logType, logFormatVersion, serviceId);
        String postfixComParams = getPostfixComParams();

        int action = isDelete ? 0 : 1;

        String magazineCode = "";
        // The notify and auto-download digits are included only when favoriteType is "0"; for
        // other types the field stays empty. Each flag becomes "1" or "0", and concatString
        // receives the two digits with the COMMA delimiter, for example "1" and "0" when notify is
        // on and auto-download is off.
        if (favoriteType.equals("0")) {
            //お知らせするフラグと自動ダウンロードフラグを結合
            String notifyFlg = notificationFlg ? "1" : "0";
            String autoDLFlg = autoDlFlg ? "1" : "0";
            magazineCode = StringUtility.concatString(StringUtility.Delimiter.COMMA, notifyFlg, autoDLFlg);
        }

        // nullの場合はブランクとする
        String newSeriesTagId = StringUtility.isNullOrEmpty(seriesTagId) ? "" : seriesTagId;
        String newProductCode = StringUtility.isNullOrEmpty(tagCode) ? "" : tagCode;
        String newGroupDetail = StringUtility.isNullOrEmpty(groupDetail) ? "" : groupDetail;
        String newFavoriteType = StringUtility.isNullOrEmpty(favoriteType) ? "" : favoriteType;

        FavoriteLog favoriteLog = new FavoriteLog(
                newSeriesTagId,
                newProductCode,
                newGroupDetail,
                newFavoriteType,
                action,
                magazineCode);
        if (StringUtility.isNullOrEmpty(prefixComParams)) {
            Timber.e("ERROR : Service-ID or Device-ID is null. So not send log. [Pre-Fix Common Parameters = %s]", prefixComParams);
        } else {
            String logString = favoriteLog.toLogString(prefixComParams, postfixComParams);
            Timber.d("Generate FavoriteLog : %s", logString);
            if (checkValidationLog(logString, logType, logFormatVersion)) {
                return logString;
            }
            Timber.d("checkValidationLog() Invalid Log: %s", logString);
        }
        return null;
    }

    /**
     * 複数のお気に入りログを一度に送信する。
     * @param favoriteLogList 送信するお気に入りログリスト
     */
    public static void sendMultilineFavoriteLog(List<String> favoriteLogList) {
        // Leaves IS_SEND_ALL_FAVORITE_INFO untouched whatever the result.
        sendMultilineFavoriteLog(favoriteLogList, false);
    }

    /**
     * 複数のお気に入りログを一度に送信する。
     * @param favoriteLogList 送信するお気に入りログリスト
     * @param isDisabledSendAllFavoriteInfo 送信成功時に全お気に入り送信フラグを無効化するかどうか
     */
    public static void sendMultilineFavoriteLog(List<String> favoriteLogList, final boolean isDisabledSendAllFavoriteInfo) {
        // 引数チェック
        if (favoriteLogList.isEmpty()) {
            Timber.d("Nothing to add to Online-Log.");
            return;
        }

        // ログ送信
        sAddLogService.execute(() -> sendMultilineFavoriteLogInner(favoriteLogList, isDisabledSendAllFavoriteInfo));
    }

    /**
     * Joins the lines with newlines into one online-log entry. The configuration flag is cleared
     * only when the caller asked for it and addOnlineLog returned SUCCESS; a failed add leaves it
     * as it was. The list is the caller's own instance, read only when this task runs, and the
     * public method calls isEmpty on it directly, so it must not be null.
     */
    private static void sendMultilineFavoriteLogInner(List<String> favoriteLogList, final boolean isDisabledSendAllFavoriteInfo) {
        Timber.d("start sendMultilineFavoriteLogInner");
        String sendLog = TextUtils.join("\n", favoriteLogList);
        LogResult logResult = LogTransfer.getInstance().addOnlineLog(sendLog);

        // 送信フラグを無効化する
        if (isDisabledSendAllFavoriteInfo && logResult == LogResult.SUCCESS) {
            Configuration.put(ConfigurationKey.IS_SEND_ALL_FAVORITE_INFO, false);
        }
        Timber.d("end sendMultilineFavoriteLogInner");
    }

    /**
     * 非表示ログを生成する。<br>
     *
     * @param accountId       アカウントID
     * @param seriesTagId     シリーズタグ識別子
     * @param groupDetail     グループ詳細
     * @param hideFlag        非表示フラグ
     * @return 生成したログ文字列。エラー時はnull。
     */
    public static String generateHideLog(final String accountId, final String seriesTagId, final String groupDetail, final boolean hideFlag) {
        // Synchronous like the other generators. The given account id fills the account column of
        // a MAIN-account prefix, and the current MAIN plan is used.
        Timber.d("start generateHideLog");

        String newSeriesTagId = StringUtility.isNullOrEmpty(seriesTagId) ? "" : seriesTagId;
        String newGroupDetail = StringUtility.isNullOrEmpty(groupDetail) ? "" : groupDetail;

        final LogType logType = LogType.HIDE_LOG;
        final LogFormatVersion logFormatVersion = LogFormatVersion.V_0103;
        final String prefixComParams = getPrefixComParams(accountId, null, logType, logFormatVersion);
        final String postfixComParams = getPostfixComParams();

        // Unlike the delete flags elsewhere, hideFlag true maps to 1 and false to 0.
        int action = hideFlag ? 1 : 0;

        MetadataManager metadataManager = MetadataManager.getInstance();
        // The magazine id is derived from the already-blanked series tag id, and it is blanked
        // itself when the conversion yields nothing.
        String magazineId = metadataManager.convertSeriesTagIdToMagazineId(newSeriesTagId);
        String newMagazineId = StringUtility.isNullOrEmpty(magazineId) ? "" : magazineId;

        HideLog hideLog = new HideLog(
                newSeriesTagId,
                newGroupDetail,
                newMagazineId,
                "1",
                action,
                "");
        if (StringUtility.isNullOrEmpty(prefixComParams)) {
            Timber.e("ERROR : Service-ID or Device-ID is null. So not send log. [Pre-Fix Common Parameters = %s]", prefixComParams);
        } else {
            String logString = hideLog.toLogString(prefixComParams, postfixComParams);
            Timber.d("Generate HideLog : %s", logString);
            if (checkValidationLog(logString, logType, logFormatVersion)) {
                return logString;
            }
            Timber.d("checkValidationLog() Invalid Log: %s", logString);
        }
        return null;
    }

    /**
     * 複数の非同期ログを一度に送信する。
     * @param logList 送信するログリスト
     */
    public static void sendMultilineLog(List<String> logList) {
        // 引数チェック
        if (CollectionUtility.isEmpty(logList)) {
            Timber.d("Nothing to add to Online-Log.");
            return;
        }
        // There is no enable gate here; callers that need the user setting go through
        // sendMultilineLogIfIsSend. The joined batch is added with one addOnlineLog call, and its
        // result is not used.
        sAddLogService.execute(() -> {
            Timber.d("start sendLog");
            String sendLog = TextUtils.join("\n", logList);
            LogTransfer.getInstance().addOnlineLog(sendLog);
            Timber.d("end sendLog");
        });
    }

    /**
     * 設定が ON の場合、複数の非同期ログを一度に送信する。
     * @param logList 送信するログリスト
     */
    public static void sendMultilineLogIfIsSend(List<String> logList) {
        // This gate is SyncAccountManager.isSendLog, a single setting, not the per-type
        // LogUtility.isSendLog check that the add methods use.
        if (!SyncAccountManager.isSendLog()) {
            Timber.d("isSendLog() false");
            return;
        }
        sendMultilineLog(logList);
    }

    /**
     * Builds one visiting line for an explicit account id on a MAIN-account prefix. It returns
     * null when the prefix is missing or the line fails validation. addAllVisitingInfoInner calls
     * it once per stored row.
     */
    private static String generateVisitingLog(final String accountId,
                                              final String productId,
                                              final String contentCode,
                                              final String contentVersion,
                                              final String segmentDetail,
                                              final String visitingType,
                                              final String visitingInfo,
                                              final boolean isDelete) {
        Timber.d("start generateVisitingLog");
        LogType logType = LogType.VISITING_LOG;
        LogFormatVersion logFormatVersion = LogFormatVersion.V_0103;
        String result = null;
        String prefixComParams = getPrefixComParams(accountId, null, logType, logFormatVersion);
        String postfixComParams = getPostfixComParams();

        int action = isDelete ? 0 : 1;

        String newProductId = StringUtility.isNullOrEmpty(productId) ? "" : productId;
        String newContentCode = StringUtility.isNullOrEmpty(contentCode) ? "" : contentCode;
        String newContentVersion = LogUtility.convertContentVersion(contentVersion);
        String newSegmentDetail = StringUtility.isNullOrEmpty(segmentDetail) ? "" : segmentDetail;
        String newVisitingType = StringUtility.isNullOrEmpty(visitingType) ? "" : visitingType;
        String newVisitingInfo = StringUtility.isNullOrEmpty(visitingInfo) ? "" : visitingInfo;

        if (StringUtility.isNullOrEmpty(prefixComParams)) {
            Timber.e("ERROR : Service-ID or Device-ID is null. So not send log. [Pre-Fix Common Parameters = %s]", prefixComParams);
        } else {
            VisitingLog visitingLog = new VisitingLog(
                    newProductId,
                    newContentCode,
                    newContentVersion,
                    newSegmentDetail,
                    newVisitingType,
                    action,
                    newVisitingInfo);
            String logString = visitingLog.toLogString(prefixComParams, postfixComParams);
            if (checkValidationLog(logString, logType, logFormatVersion)) {
                Timber.d("generateVisitingLog: logString = %s", logString);
                result = logString;
            }
        }
        Timber.d("end generateVisitingLog");
        return result;
    }

    /**
     * Resolves the account type from the product id and content code, then builds the prefix for
     * that account with the given account id. It returns the validated line, or null. viewingInfo
     * ends up in the last ViewingLog field, which addAllViewingInfoInner fills with its article
     * flag.
     */
    public static String generateViewingLog(final String accountId,
                                            final String productId,
                                            final String contentCode,
                                            final String contentVersion,
                                            final String segmentDetail,
                                            final String viewingType,
                                            final String viewingInfo,
                                            final boolean isDelete) {
        Timber.d("start generateViewingLog");
        LogType logType = LogType.VIEWING_LOG;
        LogFormatVersion logFormatVersion = LogFormatVersion.V_0103;
        AccountType accountType = SyncAccountManager.getAccountType(new Product(productId, contentCode));
        String result = null;
        String prefixComParams = getPrefixComParams(accountId, null, logType, logFormatVersion, accountType);
        String postfixComParams = getPostfixComParams();

        int action = isDelete ? 0 : 1;

        String newProductId = StringUtility.isNullOrEmpty(productId) ? "" : productId;
        String newContentCode = StringUtility.isNullOrEmpty(contentCode) ? "" : contentCode;
        String newContentVersion = LogUtility.convertContentVersion(contentVersion);
        String newSegmentDetail = StringUtility.isNullOrEmpty(segmentDetail) ? "" : segmentDetail;
        String newViewingType = StringUtility.isNullOrEmpty(viewingType) ? "" : viewingType;
        String newViewingInfo = StringUtility.isNullOrEmpty(viewingInfo) ? "" : viewingInfo;

        if (StringUtility.isNullOrEmpty(prefixComParams)) {
            Timber.e("ERROR : Service-ID or Device-ID is null. So not send log. [Pre-Fix Common Parameters = %s]", prefixComParams);
        } else {
            ViewingLog viewingLog = new ViewingLog(
                    newProductId,
                    newContentCode,
                    newContentVersion,
                    newSegmentDetail,
                    newViewingType,
                    action,
                    newViewingInfo);
            String logString = viewingLog.toLogString(prefixComParams, postfixComParams);
            if (checkValidationLog(logString, logType, logFormatVersion)) {
                Timber.d("generateViewingLog: logString = %s", logString);
                result = logString;
            }
        }
        Timber.d("end generateViewingLog");
        return result;
    }

    /**
     * Builds the same line as addArchivingLogInner but returns it for batching through
     * sendMultilineArchivingLog instead of adding it. Null means the prefix was missing or
     * validation failed.
     */
    public static String generateArchivingLog(
            final String productId,
            final String contentCode,
            final String contentVersion,
            final String contentDetail,
            final String archivingType,
            final int archivingCount,
            final String archivingInfo) {
        Timber.d("start generateArchivingLog");
        LogType logType = LogType.ARCHIVING_LOG;
        LogFormatVersion logFormatVersion  = LogFormatVersion.V_0103;
        String result = null;
        String prefixComParams = getPrefixComParams(null, null, logType, logFormatVersion);
        String postfixComParams = getPostfixComParams();

        String newProductId = StringUtility.isNullOrEmpty(productId) ? "" : productId;
        String newContentCode = StringUtility.isNullOrEmpty(contentCode) ? "" : contentCode;
        String newContentVersion = LogUtility.convertContentVersion(contentVersion);
        String newContentDetail = StringUtility.isNullOrEmpty(contentDetail) ? "" : contentDetail;
        String newArchivingType = StringUtility.isNullOrEmpty(archivingType) ? "" : archivingType;
        String newArchivingInfo = StringUtility.isNullOrEmpty(archivingInfo) ? "" : archivingInfo;

        if (StringUtility.isNullOrEmpty(prefixComParams)) {
            Timber.e("ERROR : Service-ID or Device-ID is null. So not send log. [Pre-Fix Common Parameters = %s]", prefixComParams);
        } else {
            ArchivingLog archivingLog = new ArchivingLog(
                    newProductId,
                    newContentCode,
                    newContentVersion,
                    newContentDetail,
                    newArchivingType,
                    archivingCount,
                    newArchivingInfo);
            String logString = archivingLog.toLogString(prefixComParams, postfixComParams);
            if (checkValidationLog(logString, logType, logFormatVersion)) {
                Timber.d("Add ArchivingLog : %s", logString);
                result = logString;
            }
        }
        Timber.d("end generateArchivingLog");
        return result;
    }

    /**
     * 複数のアーカイブログを一度に送信する。
     * @param logStringList 送信するログリスト
     */
    public static void sendMultilineArchivingLog(List<String> logStringList) {
        // 引数チェック
        if (logStringList.isEmpty()) {
            Timber.d("Nothing to add to Online-Log.");
            return;
        }
        // The list must not be null, since isEmpty is called on it directly. The task joins it
        // with newlines and adds it as one online-log entry without checking the result.
        sAddLogService.execute(new Runnable() {
            @Override
            public void run() {
                sendMultilineArchivingLogInner(logStringList);
            }
        });
    }

    private static void sendMultilineArchivingLogInner(List<String> logStringList) {
        Timber.d("start sendMultilineArchivingLogInner");
        String sendLog = TextUtils.join("\n", logStringList);
        LogTransfer.getInstance().addOnlineLog(sendLog);
        Timber.d("end sendMultilineArchivingLogInner");
    }

    /**
     * オンラインログ送信
     */
    public static void sendOnlineLog() {
        // Queued on the same executor, so sendLogCheckProcessing for the online log runs only
        // after every add task queued before this call has finished.
        sAddLogService.execute(new Runnable() {
            @Override
            public void run() {
                LogTransfer.getInstance().sendLogCheckProcessing(LogFileType.ONLINE_LOG);
            }
        });
    }

    /**
     * 容量不足エラーがあるかどうかを返します
     * @return 容量不足エラーの有無 true : あり, false : なし
     */
    public static boolean isCapacityError() {
        // True from the first failed capacity check, or a direct showCapacityErrorDialog call,
        // until a later checkCapacityForLog succeeds.
        return sCapacityError;
    }

    /**
     *容量不足エラーダイアログを出します。
     */
    public static void showCapacityErrorDialog() {
        // Uses the standard capacity message carrying error number NO_2009.
        showCapacityErrorDialog(MwDialogMessage.dialogMsg(R.string.capacity_over_fin, ErrorNo.NO_2009));
    }

    /**
     * 任意のメッセージで容量不足エラーダイアログを出します。
     */
    public static void showCapacityErrorDialog(final String message) {
        Timber.d("start showCapacityErrorDialog: sCapacityError=%b", sCapacityError);

        // Only a call made while the flag is false builds a dialog; later calls return at once
        // until checkCapacityForLog clears the flag. This can be reached from the worker thread
        // through checkCapacityForLog, and the flag is tested and set without a lock.
        if (!sCapacityError) {
            //容量エラーを設定
            sCapacityError = true;

            StickyDialogBuilder.show((builder, activity) -> {
                builder
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK finishes every activity through ActivityLifecycleUtility,
                                // passing false. The dialog is not cancelable and its cancel
                                // listener does nothing, so the back key does not dismiss it.
                                ActivityLifecycleUtility.getInstance().finishAllActivity(false);
                            }
                        })
                        .setCancelable(false)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        });
                return true;
            });
        }

        Timber.d("end showCapacityErrorDialog");
    }

    /**
     * メモリ警告レベルに応じたエラー情報を生成する。<br>
     * ErrorNo.NO_1202は起動中に1回のみ生成する<br>
     * <br>
     *
     * @param level レベル
     * @return true : メモリ警告エラーが起動中に1回以上発生した
     * false : 未だメモリ警告エラーは発生していない
     */
    public static boolean createErrorInfoForMemoryWarning(int level) {
        // The flag is set before addErrorLog is called, so only the first call queues the NO_1202
        // log with the level. The return value is true on every call, the first one included.
        if (!sMemoryWarningLog) {
            sMemoryWarningLog = true;
            addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_APP, ErrorNo.NO_1202, "%d", level);
        }
        return sMemoryWarningLog;
    }

    /**
     * ErrorLogを送信してよいかどうかを判定します<br>
     * 以下の場合にErrorLogを送信します。<br>
     * *1.  e が null の場合<br>
     * *2.  e.cause インスタンスが、{@link InterruptedIOException},{@link SocketException},
     *         {@link UnknownHostException},{@link SSLException} のいずれにも該当しない<br>
     *
     * @param e MwException
     * @return ErrorLogを送信してよいかどうか true:送信する false:送信しない
     */
    public static boolean shouldSendErrorLogWithError(MwException e) {
        boolean result = true;
        if (null != e) {
            // Only the direct cause is tested, not e itself or deeper causes. An MwException whose
            // cause is a SocketTimeoutException, a subclass of InterruptedIOException, returns
            // false, while one whose cause wraps a SocketException one level deeper returns true.
            // A null e or a null cause returns true.
            Throwable cause = e.getCause();
            boolean isIgnoreError = (cause instanceof InterruptedIOException)
                    || (cause instanceof SocketException)
                    || (cause instanceof SSLException)
                    || (cause instanceof UnknownHostException);
            result = !isIgnoreError;
        }
        Timber.d("shouldSendErrorLogWithError(%s) -> %s", e, result);
        return result;
    }

    /**
     * 準備処理のエラー番号の保持
     * @param preparationErrorNo エラー番号
     */
    public static void setPreparationErrorNo(final ErrorNo preparationErrorNo) {
        // Overwrites without comparing, so the latest reported number wins. addErrorLog also calls
        // this for numbers in the preparation range.
        Timber.d("start setPreparationErrorNo() ErrorNo. %s To %s Update", sPreparationErrorNo, preparationErrorNo);
        sPreparationErrorNo = preparationErrorNo;
    }
    /**
     * 期限切れのエラー番号の保持
     * @param expiredErrorNo エラー番号
     */
    public static void setExpiredErrorNO(final ErrorNo expiredErrorNo) {
        // Overwrites without comparing. addErrorLog calls this for numbers from NO_0408 through
        // NO_0411.
        Timber.d("start sExpiredErrorNo() ErrorNo. %s To %s Update", sExpiredErrorNo, expiredErrorNo);
        sExpiredErrorNo = expiredErrorNo;
    }

    /**
     * 準備処理のエラー番号の取得
     * @return エラー番号
     */
    public static ErrorNo getPreparationErrorNo() {
        // Returns null until an error in the preparation range has been reported during this
        // process.
        Timber.d("start getPreparationErrorNo(). return[%s]", sPreparationErrorNo);
        return sPreparationErrorNo;
    }

    /**
     * 期限切れのエラー番号の取得
     * @return エラー番号
     */
    public static ErrorNo getExpiredErrorNo() {
        // Returns null until an error from NO_0408 through NO_0411 has been reported during this
        // process.
        Timber.d("start getExpiredErrorNo(). return[%s]", sExpiredErrorNo);
        return sExpiredErrorNo;
    }

    /**
     * List-ID(リスト識別子)の文字列チェック
     * @param listId List-ID
     * @return true : 正当な形式
     *         false: 正当ではない形式
     */
    private static boolean checkListId(String listId) {
        // The literal "00_000000" is accepted directly without parsing; any other string is judged
        // by ListId.isValid.
        if ("00_000000".equals(listId)) {
            return true;
        }
        ListId listIdObj = new ListId(listId);
        return listIdObj.isValid();
    }

    /**
     * Product-ID(商品ID)の文字列チェック
     * @param productId Product-ID
     * @return true : 正当な形式
     *         false: 正当ではない形式
     */
    private static boolean checkProductId(String productId) {
        // Delegates entirely to ContentId.isValid.
        return ContentId.isValid(productId);
    }

    /**
     * ComponentCodeがnullかチェックする<br>
     *
     * @param componentCodeString ComponentCode
     * @return true : 正常
     *         false: null値
     */
    private static boolean checkComponentCode(ComponentCode componentCodeString) {
        // addErrorLogInner uses this to fall back to a blank component field when the code is
        // null.
        return componentCodeString != null;
    }
}
