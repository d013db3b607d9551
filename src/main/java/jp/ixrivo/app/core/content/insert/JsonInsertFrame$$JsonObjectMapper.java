/*
 * LoganSquare mapper that reads and writes JsonInsertFrame as a JSON object with snake_case keys,
 * using Jackson's streaming parser and generator. parse walks the object's fields and hands each
 * name to parseField, which calls the matching setter. Each element of the infos array is passed
 * to the JsonInsertInfo mapper. serialize writes only non-null fields, in a fixed order, and adds
 * the enclosing braces only when asked.
 */
package jp.ixrivo.app.core.content.insert;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class JsonInsertFrame$$JsonObjectMapper extends JsonMapper<JsonInsertFrame> {
    private static final JsonMapper<JsonInsertInfo> JP_IXRIVO_APP_CORE_CONTENT_INSERT_JSONINSERTINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(JsonInsertInfo.class);

    @Override
    public JsonInsertFrame parse(JsonParser jsonParser) throws IOException {
        JsonInsertFrame instance = new JsonInsertFrame();
        // When called at the start of a stream, advances to the first token before checking it.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Anything other than an object, such as an array or a scalar, is skipped and yields null.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips any nested object or array parseField left unread, such as a value under an
            // unknown key, so the loop resumes at the next field name.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(JsonInsertFrame instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("epub_type".equals(fieldName)) {
            // getValueAsString(null) gives null for a JSON null or a non-scalar value, replacing
            // the constructor's empty-string default.
            instance.setEpubType(jsonParser.getValueAsString(null));
        } else if ("expire_date".equals(fieldName)) {
            instance.setExpireDate(jsonParser.getValueAsString(null));
        } else if ("expire_period".equals(fieldName)) {
            instance.setExpirePeriod(jsonParser.getValueAsString(null));
        } else if ("infos".equals(fieldName)) {
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<JsonInsertInfo> collection = new ArrayList<JsonInsertInfo>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    JsonInsertInfo singleItem = JP_IXRIVO_APP_CORE_CONTENT_INSERT_JSONINSERTINFO__JSONOBJECTMAPPER.parse(jsonParser);
                    collection.add(singleItem);
                }
                instance.setInfos(collection);
            } else {
                // A non-array infos value, including JSON null, sets the list to null rather than
                // leaving the empty default.
                instance.setInfos(null);
            }
        } else if ("insertframe_id".equals(fieldName)) {
            instance.setInsertFrameID(jsonParser.getValueAsString(null));
        } else if ("update_date".equals(fieldName)) {
            instance.setUpdateDate(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(JsonInsertFrame object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // Passing false lets a caller write these fields inside an object it has already opened.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.getEpubType() != null) {
            jsonGenerator.writeStringField("epub_type", object.getEpubType());
        }
        if (object.getExpireDate() != null) {
            jsonGenerator.writeStringField("expire_date", object.getExpireDate());
        }
        if (object.getExpirePeriod() != null) {
            jsonGenerator.writeStringField("expire_period", object.getExpirePeriod());
        }
        List<JsonInsertInfo> lslist = object.getInfos();
        if (lslist != null) {
            jsonGenerator.writeFieldName("infos");
            jsonGenerator.writeStartArray();
            for (JsonInsertInfo lsobject : lslist) {
                // Null elements in infos are dropped on output, so a list [a, null] is written
                // with one element.
                if (lsobject != null) {
                    JP_IXRIVO_APP_CORE_CONTENT_INSERT_JSONINSERTINFO__JSONOBJECTMAPPER.serialize(lsobject, jsonGenerator, true);
                }
            }
            jsonGenerator.writeEndArray();
        }
        if (object.getInsertFrameID() != null) {
            jsonGenerator.writeStringField("insertframe_id", object.getInsertFrameID());
        }
        if (object.getUpdateDate() != null) {
            jsonGenerator.writeStringField("update_date", object.getUpdateDate());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
