/*
 * Converts between JSON and DeviceManager.DeviceCreateData, the "data" object inside the
 * device-create reply. parse walks the object's members, and parseField stores only "device_id".
 * serialize writes it back when it is set.
 */
package jp.ixrivo.app.core.identity.device;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DeviceManager$DeviceCreateData$$JsonObjectMapper extends JsonMapper<DeviceManager.DeviceCreateData> {
	public DeviceManager.DeviceCreateData parse(JsonParser jsonParser) throws IOException {
		DeviceManager.DeviceCreateData instance = new DeviceManager.DeviceCreateData();
		// A parser that has not been advanced yet has no current token, so one step is taken
		// before the START_OBJECT check.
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

	public void parseField(DeviceManager.DeviceCreateData instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("device_id".equals(fieldName)) {
			// getValueAsString(null) returns null for a value it cannot render as text, such as a
			// nested object, so mDeviceId is left null in that case.
			instance.mDeviceId = jsonParser.getValueAsString(null);
		}
	}

	public void serialize(DeviceManager.DeviceCreateData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		if (object.mDeviceId != null) {
			jsonGenerator.writeStringField("device_id", object.mDeviceId);
		}
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
