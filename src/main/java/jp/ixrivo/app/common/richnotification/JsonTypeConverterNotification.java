/*
 * Zero-pads numeric notification numbers to at least five digits: 42 gives "00042", while 123456
 * stays "123456".
 */
package jp.ixrivo.app.common.richnotification;

import java.util.Locale;

/**
 * notification_noのintegerを5桁ゼロ埋めの文字列「xxxxx」に変換します。
 */
public class JsonTypeConverterNotification extends JsonTypeConverterBlank {
    @Override
    protected String convertNumberToString(final Number obj) {
        return String.format(Locale.US, "%05d", obj.intValue());
    }
}
