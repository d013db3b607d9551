/*
 * Converts OwnedProductsInfo to and from JSON for LoganSquare, using keys that match the class's
 * m-prefixed field names. parse walks one JSON object and hands each key to parseField, which
 * calls the matching setter and ignores unknown keys. serialize writes each non-null field and
 * always writes the int content type. Dates go through LoganSquare's Date converter, which is
 * looked up once and cached.
 */
package jp.ixrivo.app.common.owned;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Date;

public final class OwnedProductsInfo$$JsonObjectMapper extends JsonMapper<OwnedProductsInfo> {
    /**
     * Fetched on first use by getDateTypeConverter and shared by all mapper instances.
     */
    private static TypeConverter<Date> dateTypeConverter;

    @Override
    public OwnedProductsInfo parse(JsonParser jsonParser) throws IOException {
        OwnedProductsInfo instance = new OwnedProductsInfo();
        // parse can be given a parser that has not been advanced yet, so it first steps onto the
        // first token.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Input that is not an object is skipped, including any nested content, and yields null
        // rather than an empty instance.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // Each pass reads a key, moves to its value and sets the field. skipChildren then consumes
        // any nested object or array, so an unknown structured value cannot desync the loop.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(OwnedProductsInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
        // String fields take null when the value cannot be read as text, such as a JSON null.
        if ("mAccountId".equals(fieldName)) {
            instance.setAccountId(jsonParser.getValueAsString(null));
        } else if ("mArchiveFlag".equals(fieldName)) {
            instance.setArchiveFlag(jsonParser.getValueAsString(null));
        } else if ("mContentType".equals(fieldName)) {
            // getValueAsInt gives 0 when the value cannot be converted, such as a JSON null or a
            // non-numeric string.
            instance.setContentType(jsonParser.getValueAsInt());
        } else if ("mCreateTime".equals(fieldName)) {
            instance.setCreateTime(getDateTypeConverter().parse(jsonParser));
        } else if ("mDeleteFlag".equals(fieldName)) {
            instance.setDeleteFlag(jsonParser.getValueAsString(null));
        } else if ("mFragmentKey".equals(fieldName)) {
            instance.setFragmentKey(jsonParser.getValueAsString(null));
        } else if ("mKeyString".equals(fieldName)) {
            instance.setKeyString(jsonParser.getValueAsString(null));
        } else if ("mProductFingerprint".equals(fieldName)) {
            instance.setProductFingerprint(jsonParser.getValueAsString(null));
        } else if ("mProductId".equals(fieldName)) {
            instance.setProductId(jsonParser.getValueAsString(null));
        } else if ("mSegmentNo".equals(fieldName)) {
            instance.setSegmentNo(jsonParser.getValueAsString(null));
        } else if ("mUpdateTime".equals(fieldName)) {
            instance.setUpdateTime(getDateTypeConverter().parse(jsonParser));
        }
    }

    @Override
    public void serialize(OwnedProductsInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // With writeStartAndEnd false, only the fields are written, so a caller can embed them in
        // an object it opened itself.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (object.getAccountId() != null) {
            jsonGenerator.writeStringField("mAccountId", object.getAccountId());
        }
        if (object.getArchiveFlag() != null) {
            jsonGenerator.writeStringField("mArchiveFlag", object.getArchiveFlag());
        }
        // Content type is a primitive int, so it is always written, even when it is 0.
        jsonGenerator.writeNumberField("mContentType", object.getContentType());
        if (object.getCreateTime() != null) {
            getDateTypeConverter().serialize(object.getCreateTime(), "mCreateTime", true, jsonGenerator);
        }
        if (object.getDeleteFlag() != null) {
            jsonGenerator.writeStringField("mDeleteFlag", object.getDeleteFlag());
        }
        if (object.getFragmentKey() != null) {
            jsonGenerator.writeStringField("mFragmentKey", object.getFragmentKey());
        }
        if (object.getKeyString() != null) {
            jsonGenerator.writeStringField("mKeyString", object.getKeyString());
        }
        if (object.getProductFingerprint() != null) {
            jsonGenerator.writeStringField("mProductFingerprint", object.getProductFingerprint());
        }
        if (object.getProductId() != null) {
            jsonGenerator.writeStringField("mProductId", object.getProductId());
        }
        if (object.getSegmentNo() != null) {
            jsonGenerator.writeStringField("mSegmentNo", object.getSegmentNo());
        }
        if (object.getUpdateTime() != null) {
            getDateTypeConverter().serialize(object.getUpdateTime(), "mUpdateTime", true, jsonGenerator);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }

    /**
     * LoganSquare's registered Date converter is fetched on the first call and returned from the
     * cache afterwards.
     */
    private static final TypeConverter<Date> getDateTypeConverter() {
        if (dateTypeConverter == null) {
            dateTypeConverter = LoganSquare.typeConverterFor(Date.class);
        }
        return dateTypeConverter;
    }
}
