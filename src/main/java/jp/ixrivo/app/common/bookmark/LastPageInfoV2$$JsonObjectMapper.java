/*
 * Maps LastPageInfoV2 to and from a flat JSON object via LoganSquare's JsonMapper over Jackson
 * streaming tokens. parse walks the object and passes each key, with the parser already on its
 * value, to parseField. serialize writes the same five keys back, omitting null references.
 */
package jp.ixrivo.app.common.bookmark;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class LastPageInfoV2$$JsonObjectMapper extends JsonMapper<LastPageInfoV2> {

    @Override
    public LastPageInfoV2 parse(JsonParser jp) throws IOException {
        LastPageInfoV2 instance = new LastPageInfoV2();
        if (jp.getCurrentToken() == null) {
            jp.nextToken();
        }
        // A non-object such as JSON null is skipped whole and yields null, not an empty instance.
        if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
            jp.skipChildren();
            return null;
        }
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jp.getCurrentName();
            jp.nextToken();
            parseField(instance, fieldName, jp);
            // Skips the nested object or array of an unknown key, e.g. "Extra":{"x":1}, so the
            // next token read is a field name.
            jp.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(LastPageInfoV2 instance, String fieldName, JsonParser jp) throws IOException {
        if ("ContentCode".equals(fieldName)) {
            instance.setContentCode(jp.getValueAsString(null));
        } else if ("IsFinishedReading".equals(fieldName)) {
            // JSON null maps to a null Boolean, keeping null distinct from false.
            instance.setIsFinishedReading(jp.getCurrentToken() != JsonToken.VALUE_NULL ? jp.getValueAsBoolean() : null);
        } else if ("LastPageFilePath".equals(fieldName)) {
            instance.setLastPageFilePath(jp.getValueAsString(null));
        } else if ("LastPageOrder".equals(fieldName)) {
            instance.setLastPageOrder(jp.getValueAsInt());
        } else if ("ProductID".equals(fieldName)) {
            instance.setProductID(jp.getValueAsString(null));
        }
    }

    @Override
    public void serialize(LastPageInfoV2 object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
        // False lets a caller write these fields into an object it has already opened.
        if (writeStartAndEnd) {
            jgen.writeStartObject();
        }
        if (object.getContentCode() != null) {
            jgen.writeStringField("ContentCode", object.getContentCode());
        }
        if (object.getIsFinishedReading() != null) {
            jgen.writeBooleanField("IsFinishedReading", object.getIsFinishedReading());
        }
        if (object.getLastPageFilePath() != null) {
            jgen.writeStringField("LastPageFilePath", object.getLastPageFilePath());
        }
        // Always written, since the int cannot be null; an unset order goes out as 0.
        jgen.writeNumberField("LastPageOrder", object.getLastPageOrder());
        if (object.getProductID() != null) {
            jgen.writeStringField("ProductID", object.getProductID());
        }
        if (writeStartAndEnd) {
            jgen.writeEndObject();
        }
    }
}
