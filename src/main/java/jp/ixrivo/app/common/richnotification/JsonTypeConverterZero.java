/*
 * Reads values that are neither strings nor numbers as "0", so "age": true gives age 0.
 */
package jp.ixrivo.app.common.richnotification;

/**
 * Number型・String型以外の値を文字列「0」へ変換します。
 */
public class JsonTypeConverterZero extends JsonTypeConverterBlank {
    @Override
    protected String convertOtherToString(final Object obj) {
        return "0";
    }
}
