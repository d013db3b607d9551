package jp.ixrivo.app.common.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import timber.log.Timber;

public class DateUtility {

    public static final String FORMAT_ISO8601 = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static final String FORMAT_ISO8601_EXTENDED_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
    public static final String FORMAT_MINUTE = "yyyyMMddHHmm";
    public static final String FORMAT_SECOND = "yyyyMMddHHmmss";
    public static final String FORMAT_MILLISECOND = "yyyyMMddHHmmssSSS";
    public static final String FORMAT_RFC1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";

    public static final Date INVALID_DATE = new Date(0);

    public static final String DEFAULT_DATE_YYYYMMDD_ST = "00000000";

    // इस वर्ग का उपयोग केवल स्थिर विधियों के लिए किया जाता है।
    private DateUtility() {
    }

    /**
     * 指定フォーマットの日付文字列を解析して Date を取得します。
     * ISO8601 形式の場合は fromISO8601String で解析し、それ以外は GMT として解析します。
     *
     * @param str 日付文字列
     * @param format フォーマット文字列
     * @return 解析した Date オブジェクト
     * @throws ParseException 解析に失敗した場合
     */
    public static Date fromString(String str, String format) throws ParseException {
        // Null is reported as ParseException rather than NullPointerException, so the NoThrow
        // wrappers return null for it.
        if (null == str) {
            throw new ParseException("date string is empty", 0);
        }
        if (FORMAT_ISO8601.equals(format)) {
            // スレッドごとに保持しているフォーマッタを利用
            return fromISO8601String(str);
        }
        //–(en dash) को -(hyphen) में बदलें
        str = str.replaceAll("–","-");
        // Locale.US keeps month and weekday names in English whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        sdf.setCalendar(new GregorianCalendar());
        return sdf.parse(str);
    }

    /**
     * ISO8601 形式の日付文字列を解析して Date を取得します。
     *
     * @param str 日付文字列
     * @return 解析した Date オブジェクト
     * @throws ParseException 解析に失敗した場合
     */
    public static Date fromISO8601String(String str) throws ParseException {
        if (null == str) {
            throw new ParseException("date string is empty", 0);
        }
        // 末尾が "Z" (UTC) の場合は "Z" を +00:00 に置換
        if (str.endsWith("Z")) {
            // Rewrites the UTC designator as an explicit zero offset before parsing. replace()
            // changes every "Z" in the string, not only the trailing one.
            str = str.replace("Z", "+00:00");
        }
        //–(en dash) को -(hyphen) में बदलें
        str = str.replaceAll("–","-");
        // Uses one formatter per thread because SimpleDateFormat keeps mutable state. The offset
        // in the string fixes the instant, so the thread's default zone does not shift the result.
        DateFormat sdf = DATE_FORMATTER_ISO8601.get();
        return sdf.parse(str);
    }

    /**
     * 指定フォーマットの日付文字列を解析して Date を取得します。
     * ParseException は投げず、解析できない場合は null を返します。
     *
     * @param str 日付文字列
     * @param format 日付フォーマット文字列
     * @return 解析した Date オブジェクト、解析できなければ null
     */
    public static Date fromStringNoThrow(String str, String format){
        try {
            // Only ParseException is caught, so an invalid pattern still throws
            // IllegalArgumentException.
            return DateUtility.fromString(str, format);
        } catch (ParseException e) {
            Timber.d("fromStringNoThrow: Parse error: %s", e);
        }
        return null;
    }

    /**
     * ISO8601 形式の日付文字列を解析して Date を取得します。
     * ParseException は投げず、解析できない場合は null を返します。
     *
     * @param str 日付文字列
     * @return 解析した Date オブジェクト、解析できなければ null
     */
    public static Date fromISO8601StringNoThrow(String str){
        try {
            return DateUtility.fromISO8601String(str);
        } catch (ParseException e) {
            Timber.d("fromISO8601StringNoThrow: Parse error: %s", e);
        }
        return null;
    }

    /**
     * Date を指定フォーマットの文字列に変換します。
     * ISO8601 形式の場合は toISO8601String で、それ以外は GMT として変換します。
     *
     * @param date  formatting 対象の Date オブジェクト
     * @param format formatter string
     * @return format string
     */
    public static String toString(Date date, String format){
        if (FORMAT_ISO8601.equals(format)) {
            // スレッドごとに保持しているフォーマッタを利用
            return toISO8601String(date);
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        sdf.setCalendar(new GregorianCalendar());
        return toString(date, sdf);
    }

    /**
     *RFC1123 प्रारूप (GMT) Date को स्ट्रिंग में बदलें।
     *
     * @param date formatting 対象の Date オブジェクト
     * @return formatting された日付文字列
     */
    public static String toRfc1123GmtString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_RFC1123, Locale.US);
        // The calendar is replaced before the zone is set, so the GMT zone lands on the calendar
        // that actually does the formatting.
        sdf.setCalendar(new GregorianCalendar());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return toString(date, sdf);
    }

    /**
     * ISO8601 Date को स्ट्रिंग में बदलें।
     *
     * @param date formatting 対象の Date オブジェクト
     * @return formatting された日付文字列
     */
    public static String toISO8601String(Date date) {
        return toString(date, DATE_FORMATTER_ISO8601.get());
    }

    /**
     *YYYYMMDD प्रारूप Date को स्ट्रिंग में बदलें।
     *
     * @param date formatting 対象の Date オブジェクト
     * @return formatting された日付文字列
     */
    public static String toYYYYMMDDString(Date date) {
        return toString(date, DATE_FORMATTER_YYYYMMDD.get());
    }

    /**
     * एक तिथि को स्वरूपित करें और एक स्ट्रिंग प्राप्त करें
     *
     * @param date formatting 対象の Date オブジェクト
     * @param format DateFormat オブジェクト（スレッドセーフでないことに注意）
     * @return formatting した文字列。formatting 対象が null の場合は null
     */
    private static String toString(Date date, DateFormat format) {
        // A null date gives null instead of an exception.
        if(date == null) {
            return null;
        }
        return format.format(date);
    }

    /**
     * 日付文字列のフォーマットを変換します。
     *
     * @param src_date 変換元日付文字列
     * @param src_format 変換元日付文字列のフォーマット指定文字列
     * @param dst_format 変換先日付文字列のフォーマット指定文字列
     * @return 変換後の日付文字列、変換できない場合は空文字
     */
    public static String convertFormat(String src_date, String src_format, String dst_format) {
        // null・空文字チェック
        if( src_date == null || src_date.isEmpty() || src_format == null || src_format.isEmpty() ||
                dst_format == null || dst_format.isEmpty()) {
            // Any missing or empty argument, or a parse failure below, gives "" rather than null.
            return "";
        }
        String ret;
        try {
            Date src = DateUtility.fromString(src_date, src_format);
            ret = DateUtility.toString(src, dst_format);
        } catch (ParseException e) {
            ret = "";
        }
        return ret;
    }

    /**
     * 現在時刻を ISO8601 形式の文字列で取得します。
     *
     * @return 現在時刻のタイムスタンプ
     */
    public static String getTimeStamp() {
        return DATE_FORMATTER_ISO8601.get().format(new Date());
    }

    /**
     * 現在時刻を ISO8601 拡張形式（タイムゾーンに「:」を含む）の文字列で取得します。
     *
     * @return 現在時刻のタイムスタンプ
     */
    public static String getTimeStampExtendedFormat() {
        // The formatter is built on each call rather than cached per thread, so concurrent calls
        // share no formatter.
        return new SimpleDateFormat(FORMAT_ISO8601_EXTENDED_FORMAT, Locale.US).format(new Date());
    }

    /**
     * 年齢を計算
     *
     * @param birthDate 誕生日「yyyy-MM-dd」形式で指定
     * @return　年齢（歳）、誕生日が未指定または解析できない場合は -1
     */
    public static int calculateAge(String birthDate) {
        // -1 marks an unspecified or unparsable birthday.
        if(birthDate == null || birthDate.isEmpty()) {
            return -1;
        }
        Date date;
        try {
            date = DateUtility.fromString(birthDate, "yyyy-MM-dd");
        } catch (ParseException e) {
            return -1;
        }
        Calendar birthDateCal = Calendar.getInstance(Locale.US);
        // 日本時間で計算する
        birthDateCal.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        birthDateCal.setTime(date);
        Calendar nowCal = Calendar.getInstance(Locale.US);
        nowCal.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        nowCal.setTime(new Date());
        // Subtracts one when this year's birthday has not come yet. For someone born 2000-05-20,
        // 2024-05-19 gives 23 (same month, earlier day), 2024-04-30 gives 23 (earlier month), and
        // 2024-05-20 gives 24.
        int age = nowCal.get(Calendar.YEAR) - birthDateCal.get(Calendar.YEAR);
        if (nowCal.get(Calendar.MONTH) == birthDateCal.get(Calendar.MONTH)) {
            if (nowCal.get(Calendar.DAY_OF_MONTH) < birthDateCal.get(Calendar.DAY_OF_MONTH)) {
                age--;
            }
        } else if (nowCal.get(Calendar.MONTH) < birthDateCal.get(Calendar.MONTH)) {
            age--;
        }
        return age;
    }

    /**
     * 入力された開始日が正しいか判定する.<br>
     *  "yyyy-MM-dd'T'HH:mm:ssZ" 例：「2011-01-01T00:00:00+09:00」
     *
     * @param date 開始日
     * @return 未指定、または入力日時が現在時刻より過去の場合はtrue.
     */
    public static boolean isValidStartDate(String date){

        // An unspecified start is accepted rather than treated as an error.
        if(TextUtils.isEmpty(date)) {
            return true;
        }

        Date paramDate;
        try {
            paramDate = DateUtility.fromString(date,"yyyy-MM-dd'T'HH:mm:ssZ");
        } catch (ParseException e) {
            return false;
        }

        //現在時刻を取得
        Date nowDate = new Date(System.currentTimeMillis());
        int result = paramDate.compareTo(nowDate);
        //負数：現在時刻より過去、0：現在時刻と同等、正数：現在時刻より未来
        if(result >= 0) return false;

        return true;
    }

    /**
     * 入力された終了日が正しいか判定する.<br>
     * 形式は"yyyy-MM-dd'T'HH:mm:ssZ" 例：「2011-01-01T00:00:00+09:00」
     *
     * @param date 終了日
     * @return 未指定、または入力日時が現在時刻より未来の場合はtrue.それ以外はfalse.
     */
    public static boolean isValidEndDate(String date){

        if( TextUtils.isEmpty(date) ) {
            return true;
        }

        Date paramDate;
        try {
            paramDate = DateUtility.fromString(date, "yyyy-MM-dd'T'HH:mm:ssZ");
        } catch (ParseException e) {
            return false;
        }

        //現在時刻を取得
        Date nowDate = new Date(System.currentTimeMillis());
        int result = paramDate.compareTo(nowDate);
        //負数：現在時刻より過去、0：現在時刻と同等、正数：現在時刻より未来
        if(result <= 0) return false;

        return true;
    }

    /**
     * 入力された開始日、終了日が正しいか判定する.<br>
     * 形式は"yyyy-MM-dd'T'HH:mm:ssZ" 例：「2011-01-01T00:00:00+09:00」
     *
     * @param strtDate
     * @param endDate
     * @return 入力日が正しい場合はtrue.不正な場合はfalse.
     */
    public static boolean isValidDate(String strtDate, String endDate){

        // Start is checked before end, and either failing makes the pair invalid. The two dates
        // are not compared with each other.
        if(isValidStartDate(strtDate) == false) return false;
        if(isValidEndDate(endDate) == false) return false;

        return true;
    }

    /**
     * 文字列の日付を比較する
     *
     * @param LeftDt
     * @param RightDt
     * @return -1:異常なLeftDt.1:異常なRightDt.　それ以外は LeftDt と RightDt の compareTo の結果
     */
    public static int compareTo(String LeftDt, String RightDt) {

        Date RightDate = null;
        Date LeftDate = null;
        int result;

        try {
            RightDate = DateUtility.fromString(RightDt, "yyyy-MM-dd'T'HH:mm:ssZ");
        } catch (ParseException e) {
            Timber.e(e, "rightDate error.");
        }
        // The right side is checked first, so when both strings are invalid the result is 1.
        if(RightDate == null) return 1;
        try {
            LeftDate = DateUtility.fromString(LeftDt, "yyyy-MM-dd'T'HH:mm:ssZ");
        } catch (ParseException e) {
            Timber.e(e, "leftDate error.");
        }
        if(LeftDate == null) return -1;

        result = LeftDate.compareTo(RightDate);
        //負数：LeftDt が過去、0：同等、正数：LeftDt が未来
        return result;
    }

    /**
     * date が有効な値かどうかを判定します。<br>
     * date が null、または、INVALID_DATE の場合に false を返します。
     *
     * @param date
     * @return
     */
    public static boolean isValid(Date date) {
        if(date == null) return false;
        // The epoch (0 ms) is the sentinel. Date.equals compares milliseconds, so any Date at the
        // epoch counts as invalid.
        if(INVALID_DATE.equals(date)) return false;

        return true;
    }

    /**
     * 現在の日時を指定フォーマットの文字列で取得します。
     *
     * @param format date format string
     * @return 現在の日時を指定された format 文字列にて formatted したものを返します。
     */
    public static String getTimestamp(String format) {
        return getTimestamp(format, 0);
    }

    /**
     * 現在の日時に、指定された分を加算(減算)した日時を文字列で取得します。
     *
     * @param format date format string
     * @param addMinutes Date に加算する分です。
     * @return 現在の日時に addMinutes 分加算した日時を format にて formatted したものを返します。
     */
    public static String getTimestamp(String format, int addMinutes) {
        // The product is int arithmetic, so addMinutes must stay within about ±35791 (2^31 /
        // 60000) or the offset wraps.
        Date time = new Date(new Date().getTime() + addMinutes * 60 * 1000);
        return toString(time, format);
    }

    /**
     * HTTP 日付形式の前回保存日と現在の年月（日本時間）を比較する
     * @param lastSaveDate 前回保存日
     * @return true:同じ年月、false:異なる年月
     */
    public static boolean isSameMonth(String lastSaveDate) {

        try {
            Calendar targetCal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.US);
            // A null from parseHttpDate becomes a NullPointerException, which is caught below, so
            // null or unparsable input yields false.
            targetCal.setTime(Objects.requireNonNull(parseHttpDate(lastSaveDate)));
            Calendar nowCal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.US);
            nowCal.setTime(new Date());
            if(targetCal.get(Calendar.YEAR) == nowCal.get(Calendar.YEAR)
                    && targetCal.get(Calendar.MONTH) == nowCal.get(Calendar.MONTH)){
                Timber.d("same month.");
                return true;
            }
        } catch (NullPointerException e) {
            Timber.w(e, "Failed to parse lastSaveDate.");
        }
        return false;

    }

    /**
     * HTTP の日付形式文字列を解釈し、Date を取得します。
     *
     * @param str 解釈するhttp日付形式文字列
     * @return 解釈した Date、null の場合や変換に失敗した場合は null
     */
    public static Date parseHttpDate(String str) {
        if (str == null) {
            Timber.w("str is null.");
            return null;
        }
        Date date = null;
        try {
            // The zone comes from the string's "z" field. A new formatter per call means no
            // SimpleDateFormat is shared across threads.
            date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(str);
        } catch (ParseException e) {
            Timber.w(e, "Failed to parse str.");
        }
        return date;
    }

    /**
     * 本日の曜日（ISO8601 Compliant）を取得します。
     * @see Iso8601DayOfWeek
     * @return 本日の曜日（MONDAY～SUNDAY）
     */
    public static Iso8601DayOfWeek getNowDayOfWeek() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.US);
        cal.setTime(new Date());
        // Calendar numbers Sunday as 1, while ISO 8601 numbers Monday as 1 and Sunday as 7, so
        // each case maps explicitly. For example, 1 maps to SUNDAY ("7").
        int nowDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);  // 1(Sunday) 2(Monday) … 6(Friday) 7(Saturday)

        switch (nowDayOfWeek) {
            case 1:
                return Iso8601DayOfWeek.SUNDAY;
            case 2:
                return Iso8601DayOfWeek.MONDAY;
            case 3:
                return Iso8601DayOfWeek.TUESDAY;
            case 4:
                return Iso8601DayOfWeek.WEDNESDAY;
            case 5:
                return Iso8601DayOfWeek.THURSDAY;
            case 6:
                return Iso8601DayOfWeek.FRIDAY;
            case 7:
                return Iso8601DayOfWeek.SATURDAY;
            // DAY_OF_WEEK is always 1 to 7, so this branch is not reached.
            default:
                return null;
        }
    }

    /** ISO8601準拠の曜日を定義します。
     */
    public enum Iso8601DayOfWeek {
        MONDAY("1"),
        TUESDAY("2"),
        WEDNESDAY("3"),
        THURSDAY("4"),
        FRIDAY("5"),
        SATURDAY("6"),
        SUNDAY("7");

        private final String mValue;

        /**
         * 内部保持文字列を指定してDayOfWeekを生成します。
         * @param value 文字列
         */
        Iso8601DayOfWeek(String value) {
            mValue =  value;
        }

        /**
         * DayOfWeekに対応した文字列を返却します。
         * @return 文字列
         */
        public String getValue() {
            return mValue;
        }

        /**
         * 対応する文字列から DayOfWeek インスタンスを取得します。
         * @param value 対応する文字列
         * @return 対応するDayOfWeekインスタンス、ない場合はnull
         */
        public static Iso8601DayOfWeek from(String value) {
            // Linear scan over the seven values. TextUtils.equals tolerates null, so a null or
            // unknown value returns null.
            for (Iso8601DayOfWeek dayOfWeek : Iso8601DayOfWeek.values()) {
                if (TextUtils.equals(dayOfWeek.getValue(), value)) {
                    return dayOfWeek;
                }
            }
            return null;
        }
    }

    /**
     * ISO8601 形式のフォーマッタ（スレッドごとに保持）
     * "yyyy-MM-dd'T'HH:mm:ssZ" 例：「2011-01-01T00:00:00+0900」
     */
    private static final ThreadLocal<DateFormat> DATE_FORMATTER_ISO8601 = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat(FORMAT_ISO8601, Locale.US);
        }
    };

    /**
     * yyyyMMdd 形式のフォーマッタ（スレッドごとに保持）
     */
    private static final ThreadLocal<DateFormat> DATE_FORMATTER_YYYYMMDD = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyyMMdd", Locale.US);
        }
    };
}
