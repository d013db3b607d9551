/*
 * Converts flat JSON objects to and from JsonNewPickupResult: six string fields and one integer
 * column count. parse uses the same loop as the other mappers, so unknown keys and nested values
 * are skipped, and a non-object value yields null. The column count is the only key written in
 * camelCase, "columnCount". serialize always writes the column count and writes a string key only
 * when its value is not null, so a field read from JSON null is written back as a missing key.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class JsonNewPickupResult$$JsonObjectMapper extends JsonMapper<JsonNewPickupResult> {

	public JsonNewPickupResult parse(JsonParser jsonParser) throws IOException {
		// The no-argument constructor sets nothing, so keys missing from the input leave the
		// strings null and columnCount 0.
		JsonNewPickupResult instance = new JsonNewPickupResult();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			jsonParser.skipChildren();
		}
		return instance;
	}

	public void parseField(JsonNewPickupResult instance, String fieldName, JsonParser jsonParser) throws IOException {
		// A value that cannot be read as a number gives 0.
		if ("columnCount".equals(fieldName)) {
			instance.setColumnCount(jsonParser.getValueAsInt());
		} else if ("id".equals(fieldName)) {
			instance.setId(jsonParser.getValueAsString(null));
		} else if ("segment_no".equals(fieldName)) {
			// segment_no is kept as text; a numeric JSON value such as 12 is stored as "12".
			instance.setSegmentNo(jsonParser.getValueAsString(null));
		} else if ("start_time".equals(fieldName)) {
			instance.setStartTime(jsonParser.getValueAsString(null));
		} else if ("text_main".equals(fieldName)) {
			instance.setTextMain(jsonParser.getValueAsString(null));
		} else if ("text_sub".equals(fieldName)) {
			instance.setTextSub(jsonParser.getValueAsString(null));
		} else if ("type".equals(fieldName)) {
			// JSON null or an object or array value sets null.
			instance.setType(jsonParser.getValueAsString(null));
		}
	}

	public void serialize(JsonNewPickupResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		// Written even when 0, since an int has no missing state.
		jsonGenerator.writeNumberField("columnCount", object.getColumnCount());
		if (object.getId() != null) {
			jsonGenerator.writeStringField("id", object.getId());
		}
		if (object.getSegmentNo() != null) {
			jsonGenerator.writeStringField("segment_no", object.getSegmentNo());
		}
		if (object.getStartTime() != null) {
			jsonGenerator.writeStringField("start_time", object.getStartTime());
		}
		if (object.getTextMain() != null) {
			jsonGenerator.writeStringField("text_main", object.getTextMain());
		}
		if (object.getTextSub() != null) {
			jsonGenerator.writeStringField("text_sub", object.getTextSub());
		}
		if (object.getType() != null) {
			jsonGenerator.writeStringField("type", object.getType());
		}

		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
