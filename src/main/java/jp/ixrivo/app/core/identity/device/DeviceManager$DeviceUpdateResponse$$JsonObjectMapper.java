/*
 * Converts between JSON and DeviceManager.DeviceUpdateResponse, whose only member is the "result"
 * code that updateDevice reads. parse walks the object's members through parseField, and serialize
 * writes "result" back when it is set.
 */
package jp.ixrivo.app.core.identity.device;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DeviceManager$DeviceUpdateResponse$$JsonObjectMapper extends JsonMapper<DeviceManager.DeviceUpdateResponse> {
	public DeviceManager.DeviceUpdateResponse parse(JsonParser jsonParser) throws IOException {
		DeviceManager.DeviceUpdateResponse instance = new DeviceManager.DeviceUpdateResponse();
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
			// The parser is already on the member's value here. parseField reads it, and any
			// member other than "result" is left for skipChildren.
			parseField(instance, fieldName, jsonParser);
			jsonParser.skipChildren();
		}
		return instance;
	}

	public void parseField(DeviceManager.DeviceUpdateResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("result".equals(fieldName)) {
			instance.mResult = jsonParser.getValueAsString(null);
		}
	}

	/**
	 * When writeStartAndEnd is false, only the field is written, so a caller can add it to an
	 * object it has already opened.
	 */
	public void serialize(DeviceManager.DeviceUpdateResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		if (object.mResult != null) {
			jsonGenerator.writeStringField("result", object.mResult);
		}
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
