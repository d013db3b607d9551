/*
 * Converts media types to and from JSON for LoganSquare. Parsing reads the field as any JSON
 * value, turns it into a code string and looks it up in MediaType. Serializing always writes the
 * code as a string.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public class MediaTypeConverter implements TypeConverter<MediaType> {
    private static final JsonMapper<Object> OBJECT_MAPPER = LoganSquare.mapperFor(Object.class);

    @Override
    public MediaType parse(JsonParser jsonParser) throws IOException {
        String str;
        // A number becomes its decimal text, so 5 gives "5" and BOOK. A number read as floating
        // point prints with a decimal point and falls to OTHERS.
        Object object = OBJECT_MAPPER.parse(jsonParser);
        if (object instanceof Number) {
            str = convertNumberToString((Number) object);
        } else if (object instanceof String) {
            str = (String) object;
        } else {
            str = convertOtherToString(object);
        }
        return MediaType.getMediaType(str);
    }

    protected String convertNumberToString(Number number) {
        return String.valueOf(number);
    }

    /**
     * Any value that is neither a number nor a string lands here and becomes OTHERS' code.
     */
    protected String convertOtherToString(Object object) {
        return MediaType.OTHERS.getValue();
    }

    @Override
    public void serialize(MediaType value, String fieldName, boolean writeFieldNameForObject,
            JsonGenerator jsonGenerator) throws IOException {
        // A null media type is written as OTHERS' code, never as JSON null.
        if (null != value) {
            jsonGenerator.writeStringField(fieldName, value.getValue());
        } else {
            jsonGenerator.writeStringField(fieldName, MediaType.OTHERS.getValue());
        }
    }
}
