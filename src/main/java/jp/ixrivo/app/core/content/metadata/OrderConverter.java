/*
 * Builds a StringToIntConverter that is handed 9999999 as its constructor argument.
 */
package jp.ixrivo.app.core.content.metadata;

import jp.ixrivo.app.common.util.StringToIntConverter;

public class OrderConverter extends StringToIntConverter {
    private static final int MAX_NO = 9999999;
    public OrderConverter() {
        super(MAX_NO);
    }
}
