/*
 * LoganSquare converter that reads a JSON boolean, or the exact strings "true" and "false", as a
 * Boolean, and writes Booleans back as string fields.
 */
package jp.ixrivo.app.common.util;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public class BooleanTypeConverter implements TypeConverter<Boolean> {
    private static final JsonMapper<Object> OBJECT_MAPPER = LoganSquare.mapperFor(Object.class);

    @Override
    public Boolean parse(final JsonParser jp) throws IOException {
        // Parsed as a generic value first so both JSON booleans and strings can be inspected. A
        // number, another string such as "TRUE", or JSON null all yield null.
        Object ret = OBJECT_MAPPER.parse(jp);

        if (ret instanceof Boolean) {
            return (Boolean) ret;
        }

        // 文字列の "true" / "false" も boolean として扱う
        if (ret instanceof String) {
            if (Boolean.TRUE.toString().equals(ret)) {
                return Boolean.TRUE;
            } else if (Boolean.FALSE.toString().equals(ret)) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    @Override
    public void serialize(final Boolean object, final String fieldName, boolean writeFieldNameForObject, final JsonGenerator jgen)
            throws IOException {
        // Output is always a string, so true is written as "true" rather than a JSON boolean;
        // parse accepts that form back.
        if (object != null) {
            jgen.writeStringField(fieldName, object.toString());
        } else {
            jgen.writeStringField(fieldName, null);
        }
    }
}
