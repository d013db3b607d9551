/*
 * Supplies static helpers for log transmission. It builds log file names from a file type plus a
 * timestamp and maps each log file type to its upload URL. It decides from the SUB account's
 * service type whether a log may be sent, reads free space in the app's files directory with
 * retries, and cuts content versions to two characters. The URL map is filled once when the class
 * loads, so every call to getSendUrl sees the URLs ServerManager returned at that moment.
 */
package jp.ixrivo.app.core.transfer.logtransmission;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.LogType;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.service.ServiceTypeHC;

import timber.log.Timber;

/**
 * ログ関連のユーティリティクラス.
 */
public class LogUtility {

  /**
   * Only TRANSFER_LOG and ONLINE_LOG get entries, so getSendUrl returns null for any other type,
   * such as BUFFER_LOG. The map is wrapped unmodifiable so callers cannot add entries.
   */
  private static final Map<LogFileType, String> SEND_URL_MAP;

  /**
   * Package-private so other classes in the package build names with the same suffix that
   * getFileName appends.
   */
  static final String LOG_FILE_EXT = ".txt";
  static final String ARCHIVE_FILE_EXT = ".gz";

  static {
    // EnumMap rejects null keys, so a lookup or put with a null type fails instead of matching a
    // stray entry.
    Map<LogFileType, String> map = new EnumMap<>(LogFileType.class);
    // The URL strings are copied into the map at class load, so a later change inside
    // ServerManager does not reach getSendUrl.
    map.put(LogFileType.TRANSFER_LOG, ServerManager.getInstance().getUrlForLogTransfer());
    map.put(LogFileType.ONLINE_LOG, ServerManager.getInstance().getUrlForLogOnline());
    SEND_URL_MAP = Collections.unmodifiableMap(map);
  }

  /**
   * No instances; every member is static.
   */
  private LogUtility() {
  }

  /**
   * デバイスのログ格納ディレクトリを取得する.
   *
   * @return ログ格納ディレクトリ
   */
  static File getLogRootDir() {
    // Free-space checks read this directory, and log files are placed under it.
    return ContextUtility.getContext().getFilesDir();
  }

  /**
   * 端末の空き容量を取得する.
   *
   * @return 空き容量
   */
  public static long getUsableSpace() {
    // Starts at trial 0 with a limit of 10. Trials 0 through 10 each read, so up to 11 reads
    // happen before 0 is returned.
    return getUsableSpace(0, 10);
  }

  /**
   * 端末の空き容量を取得する.
   *
   * @param trialCount       試行回数
   * @param maxTrialCount    最大試行回数
   * @return {@code long}                 空き容量
   */
  private static long getUsableSpace(int trialCount, int maxTrialCount) {
    if (trialCount > maxTrialCount) {
      Timber.w("Failed to get usable space.");
      return 0;
    }
    long usableSpace = getLogRootDir().getUsableSpace();
    // A zero reading is taken as a failed read and retried. After the last retry 0 is returned, so
    // callers cannot tell a full disk from failed reads.
    if (usableSpace == 0) {
      Timber.d("Retry to get usable space.");
      return getUsableSpace(trialCount + 1, maxTrialCount);
    }
    return usableSpace;
  }

  /**
   * ログ送信対象サービスかどうかを取得する.
   *
   * @param logType ログファイル種別
   * @return true：ログを送信する
   */
  public static boolean isSendLog(LogType logType) {
    ServiceType serviceType = ServiceManager.getInstance().getServiceType(AccountType.SUB);
    boolean result;
    // Base rule: send unless the service is DEMO or operation mode is on.
    if (!ServiceType.DEMO.equals(serviceType) && !ServiceTypeHC.isOperation()) {
      result = true;
    } else {
      Timber.d("isSendLog: DEMO or OPERATION");
      result = false;
    }
    // This rule can only clear the result. With service type NONE, an ERROR_LOG keeps the base
    // result and any other log type becomes false.
    if (!LogType.ERROR_LOG.equals(logType) && ServiceType.NONE.equals(serviceType)) {
      // サービス種別なしの場合はエラーログ以外を送信しない
      result = false;
    }
    // logType is dereferenced here, so a null log type throws even after both checks have run.
    Timber.d("(%s) [serviceType=%s] -> %s", logType.toString(), serviceType.toString(), result);
    return result;
  }

  /**
   * ログファイル名を取得する.
   *
   * @param logFileType ファイル種別
   * @return ファイル名
   */
  static String getFileName(LogFileType logFileType) {
    StringBuilder builder = new StringBuilder();
    // Switching on a null type throws NullPointerException.
    switch (logFileType) {
      case ONLINE_LOG:
        // ONLINE_LOG has no timestamp, so every call yields the same name and all online logs
        // share one file.
        builder.append(logFileType.toString());
        builder.append(LogUtility.LOG_FILE_EXT);
        break;
      case TRANSFER_LOG:
        builder.append(logFileType.toString());
        // Millisecond precision: two calls in the same millisecond produce the same transfer file
        // name.
        builder.append(DateUtility.getTimestamp("yyyyMMddHHmmssSSS"));
        builder.append(LogUtility.LOG_FILE_EXT);
        break;
      case BUFFER_LOG:
        // Minute precision (12 digits, no prefix), so every buffer write within one minute goes to
        // the same file.
        builder.append(DateUtility.getTimestamp("yyyyMMddHHmm"));
        builder.append(LogUtility.LOG_FILE_EXT);
        break;
      // Any other type falls through and yields an empty string.
      default:
        // 処理なし
    }
    return builder.toString();
  }

  /**
   * 2桁表記の整数表記の文字列を取得する.
   *
   * @param version バージョン
   * @return 2桁表記のバージョン
   */
  public static String convertContentVersion(int version) {
    // Locale.US keeps the digits ASCII. 5 gives "05"; 123 gives "123", which the next overload
    // cuts to "12"; -3 gives "-3", which is kept as is.
    return convertContentVersion(String.format(Locale.US, "%02d", version));
  }

  /**
   * 2桁表記の文字列を取得する.
   *
   * @param version バージョン
   * @return 2桁表記のバージョン
   */
  public static String convertContentVersion(String version) {
    // Null or empty input becomes "00".
    if (StringUtility.isNullOrEmpty(version)) {
      return "00";
    }
    // A single character, such as "7", is padded to two characters by StringUtility.zeroPadding.
    if (version.length() < 2) {
      return StringUtility.zeroPadding(version, 2);
    }
    // Longer strings keep their first two characters, so "2.1" becomes "2." and "123" becomes
    // "12".
    return version.substring(0, 2);
  }

  /**
   * ログ種別毎の送信先URLを取得する.
   *
   * @param logType ログ種別
   * @return ログ送信URL
   */
  static String getSendUrl(LogFileType logType) {
    return SEND_URL_MAP.get(logType);
  }
}
