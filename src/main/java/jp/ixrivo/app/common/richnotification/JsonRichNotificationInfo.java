/*
 * Holds the targeting conditions of one push notification: its number, validity period, version
 * conditions, device type, age, sex, priority and name. The generated mapper fills the raw string
 * fields. The typed getters clean and convert that text when read, and the setters turn values
 * back into text. isValid checks that the number and both dates are present and that the numeric
 * fields parse, and compareAppVersion checks every version condition against the app's version
 * code. toString and parseJson form the JSON round trip.
 */
package jp.ixrivo.app.common.richnotification;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import jp.ixrivo.app.common.util.DateUtility;

import timber.log.Timber;

/**
 * プッシュ通知JSONデータの値を保持するクラス。
 */
class JsonRichNotificationInfo {
    /**
     * Matches from the first non-digit character to the end of the string. The optional-digit
     * lookbehind always succeeds, so replaceFirst keeps only the leading digits. For example,
     * "25abc" gives "25" and "abc" gives "".
     */
    public static final Pattern RICH_PATTERN = Pattern.compile("(?<=\\d?)\\D.*");
    /**
     * Parsed forms of the date strings. Each is INVALID_DATE whenever the matching string is empty
     * or failed to parse.
     */
    protected Date mStartDateObject;
    protected Date mStopDateObject;

    public static final String FIELD_NOTIFICATION_NO = "notification_no";
    public static final String FIELD_START_DATE = "start_date";
    public static final String FIELD_STOP_DATE = "stop_date";
    public static final String FIELD_APPVERSION = "app_version";
    public static final String FIELD_DEVICE_TYPE = "device_type";
    public static final String FIELD_AGE = "age";
    public static final String FIELD_SEX = "sex";
    public static final String FIELD_PRIORITY = "priority";
    public static final String FIELD_NAME = "name";

    protected String mNotificationNo;
    protected String mStartDate;
    protected String mStopDate;
    /**
     * Starts empty, so a notification without app_version matches every version. The mapper may
     * replace it with null, or with a list that holds null elements.
     */
    protected List<JsonAppVersion> mJsonAppVersionList = new ArrayList<>();

    protected String mDeviceType;
    protected String mAge;
    protected String mSex;
    protected String mPriority;
    protected String mName;

    /**
     * コンストラクタ。
     *
     */
    public JsonRichNotificationInfo() {
        setNotificationNo("");
        // Assigned directly rather than through setStartDate, so nothing is parsed here; the Date
        // fields are set to INVALID_DATE below to match.
        mStartDate = "";
        mStopDate = "";
        setDeviceType(DeviceType.UNKNOWN);
        setAge((short) 0);
        setSex((short) 0);
        setPriority(0);
        setName("");

        mStartDateObject = DateUtility.INVALID_DATE;
        mStopDateObject = DateUtility.INVALID_DATE;
    }

    /**
     * コピーコンストラクタ。
     *
     * @param src コピー元オブジェクト
     */
    public JsonRichNotificationInfo(final JsonRichNotificationInfo src) {
        // Values are copied through the getters, so they are stored in cleaned form; for example,
        // an empty mAge becomes "255" and "20y" becomes "20". A value that getSex or getAge cannot
        // parse makes this constructor throw NumberFormatException.
        setNotificationNo(src.getNotificationNo());
        mStartDate = src.getStartDate();
        mStopDate = src.getStopDate();
        setDeviceType(src.getDeviceType());
        setAge(src.getAge());
        setSex(src.getSex());
        setPriority(src.getPriority());
        setName(src.getName());
        // The list is new, but its JsonAppVersion elements are shared with src, and
        // compareAppVersion rewrites their fields.
        mJsonAppVersionList = (src.mJsonAppVersionList == null) ? null : new ArrayList<>(src.mJsonAppVersionList);

        mStartDateObject = src.getStartDateObject();
        mStopDateObject = src.getStopDateObject();
    }

    /**
     * 通知番号を取得します。
     *
     * @return 通知番号
     */
    public String getNotificationNo() {
        if (mNotificationNo == null) {
            return "";
        }
        return mNotificationNo;
    }

    /**
     * 通知番号を設定します。
     *
     * @param notificationNo 通知番号
     */
    public void setNotificationNo(final String notificationNo) {
        mNotificationNo = notificationNo;
    }

    /**
     * 有効開始日を取得します。
     *
     * @return 有効開始日の文字列
     */
    public String getStartDate() {
        if (mStartDate == null) {
            return "";
        }
        return mStartDate;
    }

    /**
     * 有効開始日を設定します。
     *
     * @param startDate 有効開始日の日付文字列
     */
    public void setStartDate(final String startDate) {
        // Text that DateUtility.fromISO8601String accepts is kept together with its Date. On
        // ParseException or a null result, both fields fall back to "" and INVALID_DATE.
        Date startDateObject = null;
        try {
            startDateObject = DateUtility.fromISO8601String(startDate);
        } catch (ParseException e) {
            Timber.w(e, "[%s] setStartTime(): Failed to parse start_date. (%s)", mNotificationNo, startDate);
        }

        mStartDate = (startDateObject == null) ? "" : startDate;
        mStartDateObject = (startDateObject == null) ? DateUtility.INVALID_DATE : startDateObject;
    }

    /**
     * 有効終了日を取得します。
     *
     * @return 有効終了日の文字列
     */
    public String getStopDate() {
        if (mStopDate == null) {
            return "";
        }
        return mStopDate;
    }

    /**
     * 有効終了日を設定します。
     *
     * @param stopDate 有効終了日の日付文字列
     */
    public void setStopDate(final String stopDate) {
        Date stopDateObject = null;
        try {
            stopDateObject = DateUtility.fromISO8601String(stopDate);
        } catch (ParseException e) {
            Timber.w(e, "[%s] setStopDate(): Failed to parse stop_date. (%s)", mNotificationNo, stopDate);
            mStopDate = "";
        }

        mStopDate = (stopDateObject == null) ? "" : stopDate;
        mStopDateObject = (stopDateObject == null) ? DateUtility.INVALID_DATE : stopDateObject;
    }

    /**
     * デバイス種別を取得します。
     *
     * @return デバイス種別
     */
    public DeviceType getDeviceType() {
        // Reads the stored code, so "a" gives ANDROID, "" gives UNKNOWN and any other code gives
        // INVALID.
        return DeviceType.toDeviceType(mDeviceType);
    }

    /**
     * デバイス種別を設定します。
     *
     * @param deviceType デバイス種別
     */
    public void setDeviceType(final DeviceType deviceType) {
        // null is stored as the empty code, which reads back as UNKNOWN.
        mDeviceType = (deviceType == null) ? "" : deviceType.getValue();
    }

    /**
     * 年齢を取得します。
     *
     * @return 年齢
     */
    public short getAge() {
        // An empty field returns 255, and text with no leading digits returns 0. Short.valueOf
        // throws NumberFormatException for digit strings beyond the short range, such as "40000".
        if (mAge.isEmpty()) {
            return (short) 255;
        }
        String strAge = RICH_PATTERN.matcher(mAge).replaceFirst("");
        if (strAge.equals("0") || strAge.isEmpty()) {
            return (short) 0;
        }
        return Short.valueOf(strAge);
    }

    /**
     * 年齢を設定します。
     *
     * @param age 年齢
     */
    public void setAge(final short age) {
        mAge = Short.toString(age);
    }

    /**
     * 性別を取得します。
     *
     * @return 性別
     */
    public short getSex() {
        // An empty field returns 7. Unlike getAge, text with no leading digits (for example "x")
        // strips to "" and makes Short.valueOf throw NumberFormatException.
        if (mSex.isEmpty()) {
            return (short) 7;
        }
        String strSex = RICH_PATTERN.matcher(mSex).replaceFirst("");
        if (strSex.equals("0")) {
            return (short) 0;
        }
        return Short.valueOf(strSex);
    }

    /**
     * 性別を設定します。
     *
     * @param sex 性別
     */
    public void setSex(final short sex) {
        mSex = Short.toString(sex);
    }

    /**
     * 優先度を取得します。
     *
     * @return 優先度
     */
    public int getPriority() {
        // Cut down to its leading digits like the other numeric fields. No digits gives 0, and
        // more digits than an int can hold throws NumberFormatException.
        String strPriority = RICH_PATTERN.matcher(mPriority).replaceFirst("");
        if (strPriority.isEmpty()) {
            return 0;
        }
        return Integer.valueOf(strPriority);
    }

    /**
     * 優先度を設定します。
     *
     * @param priority 優先度
     */
    public void setPriority(final int priority) {
        mPriority = Integer.toString(priority);
    }

    /**
     * 通知の名前を取得します。
     *
     * @return 通知の名前
     */
    public String getName() {
        if (mName == null) {
            return "";
        }
        return mName;
    }

    /**
     * 通知名の名前を設定します。
     *
     * @param name 通知の名前
     */
    public void setName(final String name) {
        mName = name;
    }

    /**
     * 有効開始日（日付）を取得します。
     *
     * @return 有効開始日（日付）
     */
    public Date getStartDateObject() {
        return mStartDateObject;
    }

    /**
     * 有効終了日（日付）を取得します。
     *
     * @return 有効終了日（日付）
     */
    public Date getStopDateObject() {
        return mStopDateObject;
    }

    /**
     * プッシュ通知配信に必須なパラメータが格納されているかチェックします。
     *
     * @return 検証結果。有効な場合は true, 無効な場合は false
     */
    public boolean isValid() {
        // The checks run in order and stop at the first failure. A NumberFormatException from the
        // sex, age or priority getter is caught and makes the result false.
        try {
            if (getNotificationNo().isEmpty()) {
                return false;
            } else if (getStartDate().isEmpty()) {
                return false;
            } else if (getStopDate().isEmpty()) {
                return false;
            } else if (getSex() < 0) {
                return false;
            } else if (getAge() < 0) {
                return false;
            } else if (getPriority() < 0) {
                return false;
            }
        } catch (NumberFormatException e) {
            Timber.w(e, "isValid(): Invalid param.");
            return false;
        }
        return true;
    }

    /**
     * 現在のインスタンスを JSON 文字列に変換します。
     *
     * @return インスタンスの JSON 文字列表現
     */
    @Override
    public String toString() {
        String strData;
        try {
            // Serializes through the generated mapper, and an IOException yields an empty string
            // instead of JSON.
            strData = LoganSquare.serialize(this);
        } catch (IOException e) {
            strData = "";
        }

        return strData;
    }

    /**
     * 指定された JSON 文字列からこのクラスのインスタンスを作成します。
     *
     * @param jsonData JSON 文字列
     *
     * @return このクラスのインスタンス
     */
    @SuppressWarnings("unused")
    public static JsonRichNotificationInfo parseJson(final String jsonData) {
        JsonRichNotificationInfo ret;
        try {
            // Returns null both on IOException and when the top level is not a JSON object.
            ret = LoganSquare.parse(jsonData, JsonRichNotificationInfo.class);
        } catch (IOException e) {
            ret = null;
        }

        return ret;
    }

    /**
     * JsonRichNotificationInfoクラスに格納されているversionの比較処理を呼び出します。
     * すべての比較結果が true の場合のみ true を返します。
     *
     * @param versionCode  アプリのバージョンコード
     *
     * @return 比較結果
     */
    public boolean compareAppVersion(final int versionCode) {
        if (mJsonAppVersionList == null) {
            Timber.d("compareAppVersion: mJsonAppVersionList == null -> return true");
            return true;
        }
        boolean compareResult = true;
        // Every entry is evaluated even after a failure, so each one logs and rewrites its fields.
        // An empty list leaves the result true.
        for (JsonAppVersion appVersion : mJsonAppVersionList) {
            if (!appVersion.compareAppVersion(versionCode)) {
                compareResult = false;
            }
        }
        Timber.d("compareAppVersion:mNotificationNo = %s -> %s", mNotificationNo, compareResult);
        return compareResult;
    }
}
