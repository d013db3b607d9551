package jp.ixrivo.app.common.loggeneration;

import java.util.Locale;

/**.
 * ポストフィックス共通部の引数クラス
 *
 */
public class PostfixComParams {

    /** アプリ実行バージョン.*/
    private String mAppVersion;
    /** 日付時刻.*/
    private String mDateTime;

    /**
     * ポストフィックス共通部の引数設定オブジェクトを生成する.
     * @param appVersion アプリ実行バージョン
     * @param dateTime 日付時刻
     */
    PostfixComParams(final String appVersion, final String dateTime) {
        mAppVersion = appVersion;
        mDateTime = dateTime;
    }

    /**.
     * アプリ実行バージョンの取得
     *
     * @return アプリバージョン
     */
    public String getAppVersion() {
        return mAppVersion;
    }
    /**.
     * アプリ実行バージョンの設定
     *
     * @param appVersion アプリバージョン
     */
    public void setAppVersion(final String appVersion) {
        mAppVersion = appVersion;
    }

    /**.
     * 日付時刻の取得
     *
     * @return 日付時刻
     */
    public String getDateTime() {
        return mDateTime;
    }
    /**.
     * 日付時刻の設定
     *
     * @param dateTime 日付時刻
     */
    public void setDateTime(final String dateTime) {
        mDateTime = dateTime;
    }

    /**
     * ログの引数設定をログ文字列に変換する.
     *
     */
    String toLogString() {
        // Two tab-separated columns: app version, then date-time. The date-time is the last column
        // of every LogType pattern, so it must match that shape, ending in Z or an offset such as
        // +09:00.
        return String.format(Locale.US, "%s\t%s", mAppVersion, mDateTime);
    }

}
