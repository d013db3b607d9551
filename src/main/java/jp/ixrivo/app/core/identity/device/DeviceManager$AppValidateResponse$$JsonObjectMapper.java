/*
 * Converts between JSON and DeviceManager.AppValidateResponse. parse reads one JSON object member
 * by member and passes each name, with its value token, to parseField, which keeps only "result"
 * as a string. serialize writes "result" back only when it is non-null.
 */
package jp.ixrivo.app.core.identity.device;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DeviceManager$AppValidateResponse$$JsonObjectMapper extends JsonMapper<DeviceManager.AppValidateResponse> {
	public DeviceManager.AppValidateResponse parse(JsonParser jsonParser) throws IOException {
		DeviceManager.AppValidateResponse instance = new DeviceManager.AppValidateResponse();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// A value that is not an object, such as a JSON null or an array, is skipped whole and
		// gives null instead of an empty instance.
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// Skipping after parseField steps over a nested object or array that parseField did
			// not read, so an unknown member cannot throw the loop off.
			jsonParser.skipChildren();
		}
		return instance;
	}

	public void parseField(DeviceManager.AppValidateResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("result".equals(fieldName)) {
			instance.mResult = jsonParser.getValueAsString(null);
		}
	}

	public void serialize(DeviceManager.AppValidateResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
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
