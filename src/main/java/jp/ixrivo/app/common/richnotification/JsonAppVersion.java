/*
 * Holds one version condition from the notification data, made of an operator code and a version
 * string, and decides whether the running app's version code satisfies it. compareAppVersion cuts
 * the version down to its leading digits, at most six, and the operator to its first two lowercase
 * letters. It writes both back into the fields and then compares. A missing, unparsable or unknown
 * value counts as a match.
 */
package jp.ixrivo.app.common.richnotification;

import timber.log.Timber;

/**
 * プッシュ通知JSONデータの app_version 要素を保持するクラス。
 */
class JsonAppVersion {
    public static final String FIELD_VERSION = "version";
    public static final String FIELD_OPERATOR = "operator";

    // app_version.operatorの値
    @SuppressWarnings("SpellCheckingInspection")
    private static final String OPERATOR_EQ = "eq";     // '=='
    private static final String OPERATOR_LT = "lt";     // '<'
    private static final String OPERATOR_GT = "gt";     // '>'
    private static final String OPERATOR_LE = "le";     // '<='
    private static final String OPERATOR_GE = "ge";     // '>='
    private static final String OPERATOR_NE = "ne";     // 'not equal'

    /**
     * Raw version text, which compareAppVersion replaces with its cut-down form, so later calls
     * see the shortened value.
     */
    protected String mVersion;

    protected String mOperator;


    /**
     * コンストラクタ。
     *
     */
    public JsonAppVersion() {
        setOperator("");
        setVersion("");
    }

    /**
     * operator フィールドを設定します。
     * 本メソッドは JSON 変換時に使用するため、通常は実装側での利用は想定していません。
     *
     * @param op 設定する値
     */
    public void setOperator(final String op) {
        mOperator = op;
    }

    /**
     * operator フィールドから作成した文字列を取得します。
     *
     * @return 文字列
     */
    public String getOperator() {
        return mOperator;
    }

    /**
     * version フィールドを設定します。
     * 本メソッドは JSON 変換時に使用するため、通常は実装側での利用は想定していません。
     *
     * @param value 設定する値
     */
    public void setVersion(final String value) {
        mVersion = value;
    }

    /**
     * version フィールドから作成した文字列を取得します。
     *
     * @return 文字列
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * このクラスに格納されているアプリ側での比較対象のバージョンのフィールドを比較します。
     * 引数の版数と operator の値に従い、比較の結果を返します。
     * 比較対象のバージョンが文字列となっているフィールドが文字列の数字部分のみ取り出し、数値の比較を行います。
     * 比較の対象となる版数は先頭 6 桁までとします。
     *
     * @param appVersion  アプリのバージョンコード
     *
     * @return 比較結果。
     */
    @SuppressWarnings("SpellCheckingInspection")
    public boolean compareAppVersion(final int appVersion) {
        if (mVersion == null || mVersion.isEmpty()) {
            return true;
        }

        int nVersion;
        String version;
        // バージョンの比較に使用できない記号を消す。
        version = JsonRichNotificationInfo.RICH_PATTERN.matcher(mVersion).replaceFirst("");
        // 比較に使用する値は6桁までに制限する。
        int versionMax = 6;
        // For example, "1234567" is cut to "123456"; six digits always fit in an int for parseInt.
        if (version.length() > versionMax) {
            version = version.substring(0, versionMax);
        }
        mVersion = version;
        try {
            nVersion = Integer.parseInt(version);
        } catch (NumberFormatException e) {
            // 数値への変換に失敗した場合は、配信条件に合致しているものとする。
            Timber.d(e, "parseInt error");
            return true;
        }

        if (mOperator == null || mOperator.isEmpty()) {
            Timber.d("compareAppVersion: mOperator == null");
            return true;
        }
        // For example, "LTE" becomes "lt". A one-letter value is kept as is and falls to the
        // default case.
        version = mOperator.toLowerCase();
        // 比較に使用する値は 2 文字までに制限する。
        int operatorMax = 2;
        if (version.length() > operatorMax) {
            version = version.substring(0, operatorMax);
        }
        mOperator = version;

        boolean compareResult = false;
        // The app code is compared against the stated version. For example, operator ge with
        // version 100 and app code 120 checks 100 <= 120, which is true.
        switch (mOperator) {
        case OPERATOR_EQ:
            compareResult = (appVersion == nVersion);
            break;
        case OPERATOR_LT:
            compareResult = (appVersion < nVersion);
            break;
        case OPERATOR_GT:
            compareResult = (nVersion < appVersion);
            break;
        case OPERATOR_LE:
            compareResult = (appVersion <= nVersion);
            break;
        case OPERATOR_GE:
            compareResult = (nVersion <= appVersion);
            break;
        case OPERATOR_NE:
            compareResult = (appVersion != nVersion);
            break;
        default:
            // 未知の文字列が入っている場合はtrue扱いとする。
            compareResult = true;
        }
        Timber.d("compareAppVersion: %s %s %s -> %s ", appVersion, mOperator, nVersion, compareResult);
        return compareResult;
    }
}
