/*
 * A LoganSquare type converter that accepts a JSON value written either as a number or as a
 * numeric string and yields an int. It falls back to the default given to the subclass
 * constructor. parse reads the value as a plain Object and branches on its runtime type, while
 * serialising writes the Integer back as its decimal string.
 */
package jp.ixrivo.app.common.util;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.StringBasedTypeConverter;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

/**
 * StringをIntに変換するアダプタ
 */
public abstract class StringToIntConverter extends StringBasedTypeConverter<Integer> {

    private static final JsonMapper<Object> OBJECT_MAPPER = LoganSquare.mapperFor(Object.class);
    private int mDefaultNo;

    protected StringToIntConverter(int defaultNo) {
        mDefaultNo = defaultNo;
    }

    /**
     * JsonParserをIntへ変換
     * @param jsonParser JsonParser
     * @return 変換後のint値（変換できない場合はデフォルト値）
     * @throws IOException エラー
     */
    @Override
    public Integer parse(JsonParser jsonParser) throws IOException {
        int value;
        Object obj = OBJECT_MAPPER.parse(jsonParser);
        // A double such as 3.9 becomes 3 through intValue, and a long outside int range wraps
        // around.
        if (obj instanceof Number) {
            // Numberクラスの場合、int値に変換
            value = convertNumberToInt((Number)obj);
        } else if (obj instanceof String) {
            // Stringクラスの場合、Int値に変換（失敗時はデフォルト値）
            try {
                // Only a plain decimal integer string parses: "12" gives 12, while "12.5" or "abc"
                // fall back to the default.
                value = Integer.parseInt((String)obj);
            } catch (NumberFormatException e) {
                value = mDefaultNo;
            }
        } else {
            // Null, booleans, objects and arrays all give the default.
            value = mDefaultNo;
        }
        return value;
    }

    /**
     * Number を int に変換する
     * @param number 対象の数値
     * @return 変換後の整数値
     */
    private int convertNumberToInt(Number number) {
        return number.intValue();
    }

    /**
     * Any string passed through this path maps to the default and is not parsed.
     */
    @Override
    public Integer getFromString(String s) {
        return mDefaultNo;
    }

    @Override
    public String convertToString(Integer object) {
        return String.valueOf(object);
    }
}
