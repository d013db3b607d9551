/*
 * Turns JSON numbers into an empty string, so "version": 100 reads as "".
 */
package jp.ixrivo.app.common.richnotification;

/**
 * 数値をブランクへ変換します。
 */
public class JsonTypeConverterNumberToBlank extends JsonTypeConverterBlank {
    @Override
    protected String convertNumberToString(final Number obj) {
        return "";
    }
}
