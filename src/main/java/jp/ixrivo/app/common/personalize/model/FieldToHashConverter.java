/*
 * Converts a single string field for LoganSquare. Reading returns the token's text unchanged.
 * Writing emits the value under a key computed by StringUtility.toSha256HashHex from the field
 * name, not under the plain name.
 */
package jp.ixrivo.app.common.personalize.model;

import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

import jp.ixrivo.app.common.util.StringUtility;

public class FieldToHashConverter implements TypeConverter<String> {

    /**
     * Returns null for JSON null or for a non-scalar token.
     */
    @Override
    public String parse(JsonParser jsonParser) throws IOException {
        return jsonParser.getValueAsString();
    }

    @Override
    public void serialize(String object, String fieldName, boolean writeFieldName, JsonGenerator jsonGenerator) throws IOException {
        jsonGenerator.writeStringField(StringUtility.toSha256HashHex(fieldName), object);
    }
}
