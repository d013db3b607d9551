/*
 * Converts ImplicitBookmarkInfo to and from a JSON object with Jackson's streaming parser and
 * generator through LoganSquare's JsonMapper. parse walks the object's fields and hands each value
 * to parseField, which calls the matching setter; serialize writes the fields back under
 * ImplicitBookmarkInfo's FIELD_ constants, which are the same strings parseField matches, so its
 * output can be read back.
 */
package jp.ixrivo.app.common.bookmark;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ImplicitBookmarkInfo$$JsonObjectMapper extends JsonMapper<ImplicitBookmarkInfo> {
    @Override
    public ImplicitBookmarkInfo parse(JsonParser jsonParser) throws IOException {
        final ImplicitBookmarkInfo _instance = new ImplicitBookmarkInfo();
        // A fresh parser has no current token yet, so it is advanced once to reach the opening
        // brace.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Anything other than an object, such as an array or JSON null, is skipped and yields null
        // instead of an empty instance.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            // Moves from the field name to its value before parseField reads it.
            jsonParser.nextToken();
            parseField(_instance, fieldName, jsonParser);
            // Skips a nested array or object so the loop resumes at the next field name; for a
            // scalar value it does nothing.
            jsonParser.skipChildren();
        }
        return _instance;
    }

    @Override
    public void parseField(ImplicitBookmarkInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Names match case-sensitively and unknown fields are ignored. A value that can't be read
        // as text becomes null, and LastPageOrder falls back to 0 when it isn't numeric.
        if ("ContentCode".equals(fieldName)) {
            instance.setContentCode(jsonParser.getValueAsString(null));
        } else if ("LastPageFilePath".equals(fieldName)) {
            instance.setLastPageFilePath(jsonParser.getValueAsString(null));
        } else if ("LastPageOrder".equals(fieldName)) {
            instance.setLastPageOrder(jsonParser.getValueAsInt());
        } else if ("ProductID".equals(fieldName)) {
            instance.setProductID(jsonParser.getValueAsString(null));
        } else if ("UpdateTime".equals(fieldName)) {
            instance.setUpdateTime(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(ImplicitBookmarkInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // Passing false lets a caller write these fields into an object it has already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Null strings are left out of the output rather than written as JSON null.
        if (object.getContentCode() != null) {
            jsonGenerator.writeStringField(ImplicitBookmarkInfo.FIELD_CONTENT_CODE, object.getContentCode());
        }
        if (object.getLastPageFilePath() != null) {
            jsonGenerator.writeStringField(ImplicitBookmarkInfo.FIELD_LAST_PAGE_FILE_PATH, object.getLastPageFilePath());
        }
        // Written every time because it is a primitive int; an unset value appears as 0.
        jsonGenerator.writeNumberField(ImplicitBookmarkInfo.FIELD_LAST_PAGE_ORDER, object.getLastPageOrder());
        if (object.getProductID() != null) {
            jsonGenerator.writeStringField(ImplicitBookmarkInfo.FIELD_PRODUCT_ID, object.getProductID());
        }
        if (object.getUpdateTime() != null) {
            jsonGenerator.writeStringField(ImplicitBookmarkInfo.FIELD_UPDATE_TIME, object.getUpdateTime());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
