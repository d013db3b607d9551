/*
 * Parses the content value of a viewport meta element into optional width, height, scale and
 * user-scalable settings. The static parse creates an instance whose fields all start unset (NaN
 * or null) and runs parseContent over the string. parseContent hands each name=value pair to
 * parseProperty, which passes it to setProperty. setProperty converts the value with the matching
 * parseValueAs helper, which clamps numbers into range, and a later pair of the same name
 * overwrites an earlier one. equals and hashCode treat two unset doubles as equal, so parsed
 * results can be compared.
 */
package com.talbeza.bookreader.container;

/**
 * &lt;meta name="viewport" content="..."&gt;の要素に記述されたプロパティ値をパースしたもの。
 * 要素中にあるべき他の属性 (name, lang, media など) はこのクラスに保持しない。
 */
public class ViewportProperties {
    /**
     * Property names are matched with equalsIgnoreCase, so "WIDTH=100" sets the width too.
     */
    private static final String NAME_WIDTH = "width";
    private static final String NAME_HEIGHT = "height";
    private static final String NAME_INITIAL_SCALE = "initial-scale";
    private static final String NAME_MINIMUM_SCALE = "minimum-scale";
    private static final String NAME_MAXIMUM_SCALE = "maximum-scale";
    private static final String NAME_USER_SCALABLE = "user-scalable";
    private static final String NAME_TARGET_DENSITY_DPI = "target-densityDpi";

    private static final String VALUE_TYPE_DEVICE_WIDTH = "device-width";
    private static final String VALUE_TYPE_DEVICE_HEIGHT = "device-height";
    private static final String VALUE_TYPE_YES = "yes";
    private static final String VALUE_TYPE_NO = "no";

    /**
     * Negative sentinels for device-width and device-height; numeric lengths are clamped to
     * 1..10000 and negatives are dropped, so a stored width or height never collides with these
     * values.
     */
    public static final double DEVICE_WIDTH = -1;
    public static final double DEVICE_HEIGHT = -2;

    private double mWidth = Double.NaN;
    private double mHeight = Double.NaN;
    private double mInitialScale = Double.NaN;
    private double mMinimumScale = Double.NaN;
    private double mMaximumScale = Double.NaN;
    private Boolean mUserScalable = null; // 他のフィールドは double 型なので「未設定」の印は Double.NaN で代用できるが、
                                          // user-scalable は boolean 値なのでこのようにする。
    private double mTargetDensityDpi = Double.NaN; // targetDensityDpi には対応しないので設定されることはない。

    /**
     * 2つの ViewportProperties の同一性を調べる
     * @param other 比較対象のオブジェクト
     * @return this と other が同一なら true、そうでないなら false
     */
    public boolean equals(Object other) {
        // NaN と Boolean の処理を除いて Java 標準の equals メソッドと同様。
        if (this == other) {
            return true;
        } else if (!(other instanceof ViewportProperties)) {
            return false;
        }
        ViewportProperties otherProperties = (ViewportProperties) other;
        // The static equals helper makes NaN equal NaN, so two instances with the same unset
        // fields compare as equal, which plain == on the doubles would not give.
        return equals(mWidth, otherProperties.mWidth) &&
                equals(mHeight, otherProperties.mHeight) &&
                equals(mInitialScale, otherProperties.mInitialScale) &&
                equals(mMinimumScale, otherProperties.mMinimumScale) &&
                equals(mMaximumScale, otherProperties.mMaximumScale) &&
                equals(mTargetDensityDpi, otherProperties.mTargetDensityDpi) &&
                (mUserScalable == null ? otherProperties.mUserScalable == null :
                mUserScalable.equals(otherProperties.mUserScalable));
    }

    /**
     * ViewportProperties のハッシュ値を計算する
     * @return ViewportProperties のハッシュ値
     */
    public int hashCode() {
        // NaN と Boolean の処理を除いて Java 標準の hashCode メソッドと同様。
        long result = Double.doubleToLongBits(mWidth);
        // doubleToLongBits maps every NaN to one bit pattern, so unset fields hash alike, matching
        // equals; * binds tighter than ^, so each step is (result * 31) XOR bits.
        result = result * 31 ^ Double.doubleToLongBits(mHeight);
        result = result * 31 ^ Double.doubleToLongBits(mInitialScale);
        result = result * 31 ^ Double.doubleToLongBits(mMinimumScale);
        result = result * 31 ^ Double.doubleToLongBits(mMaximumScale);
        result = result * 31 ^ Double.doubleToLongBits(mTargetDensityDpi);
        if (mUserScalable != null) {
            result = result * 31 ^ mUserScalable.hashCode();
        }
        // Folds the high 32 bits into the low ones before the narrowing cast so both halves affect
        // the int hash.
        return (int) (result ^ (result >>> 32));
    }

    /**
     * 論理幅の指定を取得する
     * @return 論理幅が DEVICE_WIDTH、DEVICE_HEIGHT、または1以上10000以下の値に設定されている場合はその値。未設定の場合は Double.NaN。
     * DEVICE_WIDTH とは -1 のこと。
     */
    public double getWidth() {
        return mWidth;
    }

    /**
     * 論理高さの指定を取得する
     * @return 論理高さが DEVICE_WIDTH、DEVICE_HEIGHT、または1以上10000以下の値に設定されている場合はその値。
     * 未設定の場合は Double.NaN。DEVICE_HEIGHT とは -2 のこと。
     */
    public double getHeight() {
        return mHeight;
    }

    /**
     * 初期拡大率の指定を取得する
     * @return 初期拡大率が0.1以上10以下に設定されている場合はその値。未設定の場合は Double.NaN。
     */
    public double getInitialScale() {
        return mInitialScale;
    }

    /**
     * 最小拡大率の指定を取得する
     * @return 最小拡大率が0.1以上10以下に設定されている場合はその値。未設定の場合は Double.NaN。
     */
    public double getMinimumScale() {
        return mMinimumScale;
    }

    /**
     * 最大拡大率の指定を取得する
     * @return 最大拡大率が0.1以上10以下に設定されている場合はその値。未設定の場合は Double.NaN。
     */
    public double getMaximumScale() {
        return mMaximumScale;
    }

    /**
     * ユーザーによる拡大率の変更を許可するかどうかの指定を取得する。
     * @return 許可 (true)、不許可 (false)、または未設定 (null)
     */
    public Boolean getUserScalable() {
        return mUserScalable;
    }

    /**
     * 論理的なピクセル密度の指定を取得する。
     * 対応していないので値が設定されることはない。
     * @return 常に Double.NaN。
     */
    public double getTargetDensityDpi() {
        return mTargetDensityDpi;
    }

    /**
     * Skips runs of commas, semicolons, whitespace and '=' between pairs; parseProperty is only
     * called on a non-delimiter character and consumes at least that one, so the loop always
     * advances and ends. A null content throws NullPointerException at content.length().
     */
    private void parseContent(String content) {
        int index = 0;
        while (index < content.length()) {
            while (index < content.length() && isDelimiter(content.charAt(index))) {
                index++;
            }
            if (index < content.length()) {
                index = parseProperty(content, index);
            }
        }
    }

    /**
     * Reads one name=value pair starting at index and returns where parsing continues. For "width
     * = 300, initial-scale=1" the name "width" ends at the space (5), the next loop stops at '='
     * (6), the whitespace/'=' loop stops at '3' (8), and the value "300" ends at ',' (11), which
     * is returned.
     */
    private int parseProperty(String content, int index) {
        int length = content.length();
        int start = index;

        while (index < length && !isDelimiter(content.charAt(index))) {
            index++;
        }
        // A name directly followed by ',', ';' or the end, such as "width,", has no value and is
        // dropped; the separator is left for parseContent to skip.
        if (index >= length || isSeparator(content.charAt(index))) {
            return index;
        }
        String name = content.substring(start, index);

        // Skips anything up to '=' or a separator, so "width 300" without '=' runs to the end and
        // sets nothing.
        while (index < length && !isSeparatorOrEqual(content.charAt(index))) {
            index++;
        }
        if (index >= length || isSeparator(content.charAt(index))) {
            return index;
        }

        // Several '=' and spaces may sit between name and value; "width==300" still yields the
        // value "300".
        while (index < length && isWhitespaceOrEqual(content.charAt(index))) {
            index++;
        }
        if (index >= length || isSeparator(content.charAt(index))) {
            return index;
        }

        start = index; // ここから value

        // The value stops at the first whitespace, separator or '=', so "width=3 00" stores 3 and
        // the leftover "00" is then read as a name without a value.
        while (index < length && !isDelimiter(content.charAt(index))) {
            index++;
        }

        String value = content.substring(start, index);
        setProperty(name, value);

        return index;
    }

    /**
     * A value that its helper maps to NaN leaves the earlier setting in place:
     * "width=100,width=-5" keeps 100, while "width=100,width=200" ends with 200. Unknown names
     * change nothing.
     */
    private void setProperty(String name, String value) {
        // 該当する項目がなくても例外なく素通りでok

        if (NAME_WIDTH.equalsIgnoreCase(name)) {
            double width = parseValueAsLength(value);
            if (!Double.isNaN(width)) {
                this.mWidth = width;
            }
        } else if (NAME_HEIGHT.equalsIgnoreCase(name)) {
            double height = parseValueAsLength(value);
            if (!Double.isNaN(height)) {
                this.mHeight = height;
            }
        } else if (NAME_INITIAL_SCALE.equalsIgnoreCase(name)) {
            double initialScale = parseValueAsScale(value);
            if (!Double.isNaN(initialScale)) {
                this.mInitialScale = initialScale;
            }
        } else if (NAME_MINIMUM_SCALE.equalsIgnoreCase(name)) {
            double minimumScale = parseValueAsScale(value);
            if (!Double.isNaN(minimumScale)) {
                this.mMinimumScale = minimumScale;
            }
        } else if (NAME_MAXIMUM_SCALE.equalsIgnoreCase(name)) {
            double maximumScale = parseValueAsScale(value);
            if (!Double.isNaN(maximumScale)) {
                this.mMaximumScale = maximumScale;
            }
        } else if (NAME_USER_SCALABLE.equalsIgnoreCase(name)) {
            // user-scalable is always stored, since parseValueAsScalability returns a primitive
            // boolean; a later unreadable value overwrites an earlier "yes" with false.
            this.mUserScalable = parseValueAsScalability(value);
        } else if (NAME_TARGET_DENSITY_DPI.equalsIgnoreCase(name)) {
            // 対応していないので無視
        }
    }

    /**
     * viewport の content 属性値をパースする。
     * @param content content 属性値
     */
    public static ViewportProperties parse(String content) {
        // An empty string still yields a new instance, on which every getter reports unset.
        ViewportProperties viewportProperties = new ViewportProperties();
        viewportProperties.parseContent(content);
        return viewportProperties;
    }

    /* ----- utilities ----------------------------------------------------- */

    private static boolean equals(double v1, double v2) {
        // NaN never equals itself under ==, so it is tested separately; the result is true when
        // both are NaN or both hold the same number.
        return Double.isNaN(v1) ? Double.isNaN(v2) : v1 == v2;
    }

    // 仕様本文でいうセパレータ類
    private static boolean isSeparator(int ch) {
        switch (ch) {
        case ',':
        case ';':
            return true;
        default:
            return false;
        }
    }

    private static boolean isSeparatorOrEqual(int ch) {
        return isSeparator(ch) || ch == '=';
    }

    // 仕様本文でいうホワイトスペース類
    private static boolean isWhitespace(int ch) {
        switch (ch) {
        case '\n':
        case '\r':
        case ' ':
        case '\t':
            return true;
        default:
            return false;
        }
    }

    private static boolean isWhitespaceOrEqual(int ch) {
        return isWhitespace(ch) || ch == '=';
    }

    private static boolean isDelimiter(int ch) {
        return isSeparator(ch) || isWhitespaceOrEqual(ch);
    }

    /**
     * device-width and device-height map to their sentinels, ignoring case. Other text goes
     * through Double.parseDouble: "20000" gives 10000, "0.5" gives 1, "-5" gives NaN so
     * setProperty ignores it, and non-numeric text such as "abc" gives 1.
     */
    private static double parseValueAsLength(String value) {
        if (VALUE_TYPE_DEVICE_WIDTH.equalsIgnoreCase(value)) {
            return DEVICE_WIDTH;
        } else if (VALUE_TYPE_DEVICE_HEIGHT.equalsIgnoreCase(value)) {
            return DEVICE_HEIGHT;
        } else {
            double result;
            try {
                result = Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return 1;
            }
            if (result < 0) {
                return Double.NaN;
            } else {
                return Math.min(Math.max(result, 1), 10000);
            }
        }
    }

    /**
     * yes maps to 1.0 and device-width or device-height to the upper bound 10; numbers are clamped
     * to 0.1..10, so "0.05" gives 0.1 and "25" gives 10, negatives give NaN and are ignored, and
     * non-numeric text gives 0.1.
     */
    private static double parseValueAsScale(String value) {
        if (VALUE_TYPE_YES.equalsIgnoreCase(value)) {
            return 1.0;
        } else if (VALUE_TYPE_DEVICE_WIDTH.equalsIgnoreCase(value) || VALUE_TYPE_DEVICE_HEIGHT.equalsIgnoreCase(value)) {
            return 10; // 最大値で代用
        } else {
            double result;
            try {
                result = Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return 0.1;
            }
            if (result < 0) {
                return Double.NaN;
            } else {
                return Math.min(Math.max(result, 0.1), 10);
            }
        }
    }

    /**
     * yes, device-width and device-height mean true and no means false; for a number, "2" or "-3"
     * is true and "0.5" is false, and any other text is false.
     */
    private static boolean parseValueAsScalability(String value) {
        if (VALUE_TYPE_YES.equalsIgnoreCase(value) || VALUE_TYPE_DEVICE_WIDTH.equalsIgnoreCase(value) ||
                VALUE_TYPE_DEVICE_HEIGHT.equalsIgnoreCase(value)) {
            return true;
        } else if (VALUE_TYPE_NO.equalsIgnoreCase(value)) {
            return false;
        } else {
            double number;
            try {
                number = Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return false;
            }
            // any number not in the range -1.0 to 1.0, is mapped to yes
            return (1 <= number || number <= -1);
        }
    }
}
