package jp.ixrivo.app.common.loggeneration;

import java.util.Locale;

/**.
 * プレフィックス共通部の引数クラス
 *
 */
public class PrefixComParams {

    /** 取得種別.*/
    private String mLogType;
    /** バージョン.*/
    private String mFormatVersion;
    /** サービスID.*/
    private String mServiceId;
    /** プランコード.*/
    private String mPlanCode;
    /** 企業ID.*/
    private String mDeviceId;
    /** 匿名ID.*/
    private String mAccountId;

    /**
     * プレフィックス共通部の引数設定オブジェクトを生成する.
     * @param logType 取得種別
     * @param formatVersion フォーマットバージョン
     * @param serviceId サービスID
     * @param planCode プランコード
     * @param deviceId 企業ID
     * @param accountId 匿名ID
     */
    PrefixComParams(final String logType, final String formatVersion, final String serviceId,
            final String planCode, final String deviceId, final String accountId) {
        // Values are stored as given, and no format check happens before toLogString.
        mLogType = logType;
        mFormatVersion = formatVersion;
        mServiceId = serviceId;
        mPlanCode = planCode;
        mDeviceId = deviceId;
        mAccountId = accountId;
    }

    /**
     * 取得種別の取得
     *
     * @return 取得種別
     */
    public String getLogType() {
        return mLogType;
    }
    /**
     * 取得種別の設定
     *
     * @param logType 取得種別
     */
    public void setLogType(final String logType) {
        mLogType = logType;
    }

    /**
     * バージョンの取得
     *
     * @return バージョン
     */
    public String getFormatVersion() {
        return mFormatVersion;
    }
    /**
     * バージョンの設定
     *
     * @param formatVersion バージョン
     */
    public void setFormatVersion(final String formatVersion) {
        mFormatVersion = formatVersion;
    }

    /**
     * サービスIDの取得
     *
     * @return サービスID
     */
    public String getServiceId() {
        return mServiceId;
    }
    /**
     * サービスIDの設定
     *
     * @param serviceId サービスID
     */
    public void setServiceId(final String serviceId) {
        mServiceId = serviceId;
    }

    /**
     * プランコードの取得
     *
     * @return プランコード
     */
    public String getPlanCode() {
        return mPlanCode;
    }
    /**
     * プランコードの設定
     *
     * @param planCode プランコード
     */
    public void setPlanCode(final String planCode) {
        mPlanCode = planCode;
    }

    /**
     * 企業IDの取得
     *
     * @return 企業ID
     */
    public String getDeviceId() {
        return mDeviceId;
    }
    /**
     * 企業IDの設定
     *
     * @param deviceId 企業ID
     */
    public void setDeviceId(final String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * 匿名IDの取得
     *
     * @return 匿名ID
     */
    public String getAccountId() {
        return mAccountId;
    }
    /**
     * 匿名IDの設定
     *
     * @param accountId 匿名ID
     */
    public void setAccountId(final String accountId) {
        mAccountId = accountId;
    }

    /**
     * ログの引数設定をログ文字列に変換する.
     *
     */
    String toLogString() {
        // Six columns in a fixed order: type, version, service ID, plan code, device ID, account
        // ID. Reordering them shifts every later column of the record. The first column is a
        // LogType code such as "1", and the second is a LogFormatVersion value such as "0103". A
        // null field prints as "null", which no LogType pattern accepts in the ID columns. An
        // optional value that is left out therefore has to be an empty string.
        return String.format(Locale.US, "%s\t%s\t%s\t%s\t%s\t%s",
            mLogType, mFormatVersion, mServiceId, mPlanCode, mDeviceId, mAccountId);
    }
}
