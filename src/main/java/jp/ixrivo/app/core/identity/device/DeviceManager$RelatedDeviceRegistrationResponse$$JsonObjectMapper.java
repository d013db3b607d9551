/*
 * Converts between JSON and DeviceManager.RelatedDeviceRegistrationResponse, whose "result" code
 * relatedDeviceRegistration checks. parse walks one JSON object and stores only "result", and
 * serialize writes it back when it is set.
 */
package jp.ixrivo.app.core.identity.device;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DeviceManager$RelatedDeviceRegistrationResponse$$JsonObjectMapper extends JsonMapper<DeviceManager.RelatedDeviceRegistrationResponse> {
	public DeviceManager.RelatedDeviceRegistrationResponse parse(JsonParser jsonParser) throws IOException {
		DeviceManager.RelatedDeviceRegistrationResponse instance = new DeviceManager.RelatedDeviceRegistrationResponse();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			// Returning null here, rather than an empty instance, lets relatedDeviceRegistration
			// tell a non-object reply apart from one that lacks "result".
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

	public void parseField(DeviceManager.RelatedDeviceRegistrationResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("result".equals(fieldName)) {
			// A non-text value, such as an object, leaves mResult null, which
			// relatedDeviceRegistration handles as a missing result.
			instance.mResult = jsonParser.getValueAsString(null);
		}
	}

	public void serialize(DeviceManager.RelatedDeviceRegistrationResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		if (object.mResult != null) {
			// The field is left out when null, so a round trip keeps an absent result absent.
			jsonGenerator.writeStringField("result", object.mResult);
		}
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
