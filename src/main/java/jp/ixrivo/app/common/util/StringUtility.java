/*
 * Static string helpers for SHA-256 hashing and hex encoding, lenient number parsing with
 * defaults, and a storage path derived from a hex hash. They also cover regex match collection,
 * charset decoding, joining with a delimiter, and tax-included price formatting. Several helpers
 * catch parse or encoding failures, log them and return null, zero, an empty string or the input
 * instead of throwing, so callers must check the result.
 */
package jp.ixrivo.app.common.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;

import timber.log.Timber;

public class StringUtility {

    /** 区切り文字設定のための Enum */
    @SuppressWarnings("unused")
    public enum Delimiter {
        /**
         * Only a comma is defined; concatString inserts its value between elements.
         */
        COMMA(",");

        private final String mValue;

        Delimiter(final String text) {
            this.mValue = text;
        }

        public String getValue() {
            return mValue;
        }
    }

    private StringUtility() {
    }

    /**
     * 文字列の sha256 ハッシュ値を作成。
     * @param string 対象文字列
     * @return ハッシュ値(文字列ではなくバイナリ表現。サイズは 32 byte)
     */
    public static byte[] toSha256Hash(String string) {
        if (string == null) {
            return null;
        }

        byte[] hash;
        try {
            // SHA-256 is an algorithm every Java platform must provide, so the catch branch is not
            // expected to run.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(string.getBytes());
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            Timber.e(e, "toSha256Hash(): Exception occurred.");
            hash = null;
        }

        return hash;
    }

    /**
     * 文字列の sha256 ハッシュ値を文字列(16進)で取得。
     * @param string 対象文字列
     * @return 16進数表現のハッシュ値
     */
    public static String toSha256HashHex(String string) {
        byte[] hashByte = toSha256Hash(string);

        // A 32-byte hash becomes 64 lowercase hex characters; a null input gives null.
        return (hashByte != null) ? new String(Hex.encodeHex(hashByte)) : null;
    }

    /**
     * 16進数表現でバイト配列を文字列に変換する。
     * @param byteArray バイト配列
     * @return 16進数表現の文字列。（バイト配列が null の場合は文字列"null"）
     */
    public static String toHexString(byte[] byteArray) {
        // A null array gives the literal text "null", which suits log output.
        return (byteArray != null) ? new String(Hex.encodeHex(byteArray)) : "null";
    }

    /**
     * null か empty かを判定する。
     * @param value 対象文字列
     * @return 対象文字列が null か empty の場合は true
     */
    public static boolean isNullOrEmpty(String value) {
        boolean isNullOrEmpty = false;
        if (value == null) {
            isNullOrEmpty = true;
        } else if (value.isEmpty()) {
            isNullOrEmpty = true;
        }

        return isNullOrEmpty;
    }

    public static int convertStringToInt(String string) {
        return convertStringToInt(string, 0);
    }

    /**
     * Null, empty, non-numeric or out-of-range input all return defaultValue, because
     * Integer.parseInt throws NumberFormatException in each of these cases.
     */
    public static int convertStringToInt(String string, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(string);
        } catch (NumberFormatException e) {
        }
        return result;
    }

    /**
     * Returns 0 on failure, so a failed parse cannot be told apart from a real "0".
     */
    public static long convertStringToLong(String string) {
        long result = 0L;
        try {
            result = Long.parseLong(string);
        } catch (NumberFormatException e) {
            Timber.d("convertStringToLong: parseLong error: %s", e);
        }
        return result;
    }

    /**
     * Parses base 16. Text with non-hex characters, or a value above 7fffffffffffffff, gives 0;
     * eight hex digits always fit.
     */
    private static long convertHexStringToLong(String string) {
        long result = 0L;
        try {
            result = Long.parseLong(string, 16);
        } catch (NumberFormatException e) {
            Timber.d("convertHexStringToLong: parseLong error: %s", e);
        }
        return result;
    }

    /**
     * / 区切りでパスを取得
     * @param path パス
     * @return パスの一番最後の値を取得
     */
    public static String getLastPathComponent(String path) {
        // Returns the text after the last slash. With no slash, lastIndexOf gives -1 and the whole
        // string is returned; a trailing slash gives "".
        return (path != null) ? path.substring(path.lastIndexOf('/') + 1) : null;
    }

    /** ハッシュ値を16進数表現からデータ保存用のパスに変換 */
    public static String covertHexStringToObfuscatedPath(String hash) {
        final int HASH_VALUE_LENGTH = 16;
        if (hash == null || hash.length() < HASH_VALUE_LENGTH) {
            return null;
        }

        // Each group of eight hex digits is at most 4294967295, so the remainder is 0 to 999 and
        // %03d always prints three digits. A hash starting "0000000a000003e9" gives 10 and 1001 %
        // 1000 = 1, so the path is "010/001/" followed by the hash. Non-hex text in a group gives
        // "000".
        long higher = convertHexStringToLong(hash.substring(0, 8)) % 1000;
        long lower = convertHexStringToLong(hash.substring(8, 16)) % 1000;
        return String.format(Locale.US, "%03d/%03d/%s", higher, lower, hash);
    }

    /**
     * パターンに一致する文字列を取得
     * @param pattern パターン
     * @param string 対象文字列
     * @return 取得したパターン文字列の配列
     */
    public static String[] getMatchInString(Pattern pattern, String string) {
        ArrayList<String> list = new ArrayList<>();

        Matcher m = pattern.matcher(string);
        while (m.find()) {
            list.add(m.group());
        }
        // Returns null rather than an empty array when nothing matches, so callers must check for
        // null.
        return (list.size() > 0) ? list.toArray(new String[list.size()]) : null;
    }

    /**
     * 文字列を変換する
     * @param udBuf 変換する文字列
     * @param sCharset 変換する文字コード
     * @return 変換後の文字列
     */
    public static String convertString(byte[] udBuf, String sCharset) {
        String sRet = "";
        try {
            // An unknown charset name or a null buffer is caught and yields "".
            sRet = new String(udBuf, sCharset);
        } catch (Exception e) {
            Timber.d("convert string error: %s", e);
        }
        return sRet;
    }

    /**
     * 可変長引数の文字列を連結する。
     * @param delimiter 区切り文字設定
     * @param formatText 配列
     * @return 連結した文字列
     */
    public static String concatString(Delimiter delimiter, String... formatText) {
        // Null or empty varargs give "", and a single element comes back without a delimiter;
        // ("a", "b", "c") gives "a,b,c".
        if (formatText == null || formatText.length == 0) {
            return "";
        }

        StringBuilder concatTextBuilder = new StringBuilder(formatText[0]);
        for (int i = 1; i < formatText.length; i++) {
            concatTextBuilder.append(delimiter.getValue()).append(formatText[i]);
        }

        return concatTextBuilder.toString();
    }

    /**
     * 税込価格に変換する。<br>
     * 消費税は小数点以下切捨てとして処理する。
     * @param priceStr String 税抜価格の文字列
     * @return 3ケタ区切りのComma挿入済みの文字列に変換した税込金額の文字列。priceStrが空値または数値でない場合は、そのまま返す
     */
    public static String convertToTaxIncluded(String priceStr) {
        Timber.d("price=%s", priceStr);
        String taxIncludedPriceStr = priceStr;
        if (TextUtils.isEmpty(priceStr)) {
            return taxIncludedPriceStr;
        }
        try {
            double excludeTax = Double.parseDouble(priceStr);
            double includeTax = excludeTax * Constants.TAX_RATE;
            // The taxed amount is floored before formatting, so fractions of the smallest unit are
            // dropped; at a rate of 1.08, "1234" gives 1332.72, then 1332, shown as "1,332". A
            // non-numeric string is logged and returned unchanged.
            double fT = Math.floor(includeTax);
            // A double above Integer.MAX_VALUE is clamped to Integer.MAX_VALUE by this cast.
            int taxIncluded = (int) fT;
            taxIncludedPriceStr = convertToMonetaryFormat(taxIncluded);
            Timber.d("taxIncludedPriceStr=%s", taxIncludedPriceStr);
        } catch (NumberFormatException e) {
            Timber.e(e, "price=%s", priceStr);
        }
        return taxIncludedPriceStr;
    }

    /**
     * int値を金額表記に変換する
     * @param price 変換する値
     * @return comma 区切りの文字列
     */
    private static String convertToMonetaryFormat(int price) {
        // Locale.US fixes the grouping separator to a comma.
        return String.format(Locale.US, "%,d", price);
    }

    /**
     * 指定数で空白を0でパディングする
     * @param str 文字列
     * @param size パディングするサイズ
     * @return パディング後の文字列
     */
    public static String zeroPadding(String str, int size) {
        // Left-pads with spaces to size, then turns every space into 0, so ("42", 5) gives
        // "00042". Spaces inside str also become zeros, and a str longer than size is left as it
        // is.
        return String.format("%" + size + "s", str).replace(" ", "0");
    }

    /**
     * Mapから文字列の値を取り出す。存在しない場合、typeがStringではないオブジェクトの場合、nullを返す
     *
     * @param paramMap  パラメータMap
     * @param key       Mapのキー
     * @return          キーから取得できた文字列
     */
    public static String getMapString(Map<String, ?> paramMap, String key) {
        String value = null;
        // Returns null for a null map, a null or empty key, a missing key, or a value that is not
        // a String.
        if(paramMap != null && !TextUtils.isEmpty(key) && paramMap.get(key) instanceof String) {
            value = (String) paramMap.get(key);
        }
        return value;
    }

    public static String defaultString(String str) {
        return defaultString(str, "");
    }

    /**
     * Only null is replaced; an empty string is returned as it is.
     */
    public static String defaultString(String str, String defaultStr) {
        return (str == null) ? defaultStr : str;
    }
}
