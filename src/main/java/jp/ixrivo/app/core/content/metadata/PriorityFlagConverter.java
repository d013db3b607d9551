/*
 * Converts between strings and Integer for LoganSquare, parsing text as a decimal int.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;

import timber.log.Timber;

public class PriorityFlagConverter extends StringBasedTypeConverter<Integer> {

    private static final int MAX_NO = 9999999;

    @Override
    public Integer getFromString(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            Timber.d("getFromString: use %s instead of %s", MAX_NO, text);
            // Any text Integer.parseInt rejects, including null, non-numeric or out-of-range
            // values, becomes 9999999 instead of failing.
            return MAX_NO;
        }
    }

    @Override
    public String convertToString(Integer integer) {
        return String.valueOf(integer);
    }
}
