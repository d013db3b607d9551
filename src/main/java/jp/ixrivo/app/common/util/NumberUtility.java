package jp.ixrivo.app.common.util;

import java.util.Arrays;

import timber.log.Timber;

/**
 * 数値に関するユーティリティ
 */
public class NumberUtility {
    /** Private のコンストラクタ */
    private NumberUtility() {
    }

    /**
     * long 値から下位 n 桁を取得
     * @param value 値
     * @param lowerPart 下位 "何" 桁取得するか
     * @return 下位 lowerPart 桁を int にした値
     */
    public static long getLowerInt(long value, int lowerPart) {
        // Works on decimal digits, e.g. 1234567 with lowerPart 3 gives 567. If lowerPart exceeds
        // the digit count, is negative, or the result overflows int, the error is logged and value
        // comes back unchanged.
        try {
            String valueStr = String.valueOf(value);
            int length = valueStr.length();
            value = Integer.parseInt(valueStr.substring(length - lowerPart, length));
        } catch (Exception e) {
            Timber.e(e, "");
        }
        return value;
    }

    /**
     * long 値から上位 n 桁を long 値で取得
     * @param value 値
     * @param higherDigit 上位 "何" 桁取得するか
     * @return 上位 higherDigit 桁を long にした値
     */
    public static long getHigherLong(long value, int higherDigit) {
        // For example, 1234567 with higherDigit 3 gives 123. A minus sign counts as a digit (-1234
        // with 3 gives -12). Values no longer than higherDigit come back unchanged.
        try {
            String valueStr = String.valueOf(value);
            if (valueStr.length() > higherDigit) {
                value = Long.parseLong(valueStr.substring(0, higherDigit));   // 上位 higherDigit 桁だけ切り取り
            }
        } catch (Exception e) {
            Timber.e(e, "");
        }
        return value;
    }

    /**
     * byte 配列から上位 n byte を配列で取得する
     * @param byteArray byte 配列
     * @param higherDigit byte数
     * @return 上位 higherDigit byte
     */
    public static byte[] getHigherByte(byte[] byteArray, int higherDigit) {
        // Null, empty, or not-longer arrays come back as the same object; only longer arrays are
        // copied. A negative higherDigit is caught and returns the input.
        try {
            if (byteArray != null && byteArray.length > 0) {
                // 指定サイズより大きいときのみ処理
                if (byteArray.length > higherDigit) {
                    byteArray = Arrays.copyOf(byteArray, higherDigit);
                }
            }
        } catch (Exception e) {
            Timber.e(e, "");
        }
        return byteArray;
    }
}
