/*
 * Turns any JSON value into a String by first parsing it as a generic object and then choosing by
 * type. Strings pass through unchanged, numbers go to convertNumberToString and everything else
 * goes to convertOtherToString. Subclasses each override one of these hooks to change how numbers
 * or other values come out. serialize writes the value as a string field.
 */
package jp.ixrivo.app.common.richnotification;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

/**
 * ブランクへの変換動作を保持するクラス。
 */
public class JsonTypeConverterBlank implements TypeConverter<String> {
    private final static JsonMapper<Object> OBJECT_MAPPER = LoganSquare.mapperFor(Object.class);

    @Override
    public String parse(JsonParser jsonParser) throws IOException {
        Object obj = OBJECT_MAPPER.parse(jsonParser);
        if (obj instanceof String) {
            return obj.toString();
        } else if (obj instanceof Number) {
            return convertNumberToString((Number) obj);
        } else {
            return convertOtherToString(obj);
        }
    }

    /**
     * Number型で取得できた場合の変換動作です。
     *
     * @param obj 変換対象の数値
     *
     * @return 変換後の文字列
     */
    protected String convertNumberToString(final Number obj) {
        return obj.toString();
    }

    /**
     * Number型・String型以外の場合の変換動作です。
     *
     * @param obj 変換対象の値
     *
     * @return 変換後の文字列
     */
    protected String convertOtherToString(final Object obj) {
        // Any value that is neither a string nor a number becomes "". For example, "priority":
        // true reads back as priority 0.
        return "";
    }

    @Override
    public void serialize(String obj, String fieldName, boolean writeFieldNameForObject, JsonGenerator jsonGenerator) throws IOException {
        jsonGenerator.writeStringField(fieldName, obj);
    }
}
