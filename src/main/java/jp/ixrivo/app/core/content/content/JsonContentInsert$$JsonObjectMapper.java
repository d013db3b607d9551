/*
 * LoganSquare mapper that reads and writes JsonContentInsert as a JSON object keyed by product_id,
 * content_version, content_type, epub_type and insertframe_ids. parse walks the object field by
 * field through parseField, and serialize writes the same keys back; the content ID is neither
 * read nor written.
 */
package jp.ixrivo.app.core.content.content;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class JsonContentInsert$$JsonObjectMapper extends JsonMapper<JsonContentInsert> {
    @Override
    public JsonContentInsert parse(JsonParser jsonParser) throws IOException {
        JsonContentInsert jsonContentInsert = new JsonContentInsert();
        // A fresh parser has no current token, so it is advanced once to reach the object start.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Anything other than an object is skipped whole and gives null.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(jsonContentInsert, fieldName, jsonParser);
            // Skips a nested object or array that parseField did not consume, such as an unknown
            // field's value; after a scalar or a parsed array it does nothing.
            jsonParser.skipChildren();
        }
        return jsonContentInsert;
    }

    @Override
    public void parseField(JsonContentInsert jsonContentInsert, String fieldName, JsonParser jsonParser) throws IOException {
        if ("content_type".equals(fieldName)) {
            // getValueAsString(null) gives null for a JSON null or a non-scalar value, replacing
            // the empty-string default.
            jsonContentInsert.setContentType(jsonParser.getValueAsString(null));
        }
        else if ("epub_type".equals(fieldName)) {
            jsonContentInsert.setEpubType(jsonParser.getValueAsString(null));
        }
        else if ("insertframe_ids".equals(fieldName)) {
            // Any value other than an array, null included, sets the list to null; null array
            // elements stay as null entries.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<String> list = new ArrayList<String>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    list.add(jsonParser.getValueAsString(null));
                }
                jsonContentInsert.setInsertFrameIDs(list);
            }
            else {
                jsonContentInsert.setInsertFrameIDs(null);
            }
        }
        else if ("product_id".equals(fieldName)) {
            jsonContentInsert.setProductID(jsonParser.getValueAsString(null));
        }
        else if ("content_version".equals(fieldName)) {
            jsonContentInsert.setVersion(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(JsonContentInsert object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // Pass false to write the fields into an object the caller has already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Null fields are left out, so a field parsed as null disappears on output, while empty
        // strings are written.
        if (object.getContentType() != null) {
            jsonGenerator.writeStringField("content_type", object.getContentType());
        }
        if (object.getEpubType() != null) {
            jsonGenerator.writeStringField("epub_type", object.getEpubType());
        }
        List<String> insertFrameIDs = object.getInsertFrameIDs();
        if (insertFrameIDs != null) {
            jsonGenerator.writeFieldName("insertframe_ids");
            jsonGenerator.writeStartArray();

            for (String element : insertFrameIDs) {
                // Null elements are dropped, so the written array can be shorter than the list.
                if (element != null) {
                    jsonGenerator.writeString(element);
                }
            }

            jsonGenerator.writeEndArray();
        }
        if (object.getProductID() != null) {
            jsonGenerator.writeStringField("product_id", object.getProductID());
        }
        if (object.getVersion() != null) {
            jsonGenerator.writeStringField("content_version", object.getVersion());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
