/*
 * Converts between JSON and DeviceManager.DeviceValidateResponse, the reply that validateDevice
 * reads. parse walks the object, and parseField stores "ip_addr" and "result" as strings.
 * serialize writes each one back only when it is non-null, in that order.
 */
package jp.ixrivo.app.core.identity.device;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DeviceManager$DeviceValidateResponse$$JsonObjectMapper extends JsonMapper<DeviceManager.DeviceValidateResponse> {
	public DeviceManager.DeviceValidateResponse parse(JsonParser jsonParser) throws IOException {
		DeviceManager.DeviceValidateResponse instance = new DeviceManager.DeviceValidateResponse();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// A reply that is not a JSON object yields null, which validateDevice reports as a parse
		// failure by returning an empty string.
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

	public void parseField(DeviceManager.DeviceValidateResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("ip_addr".equals(fieldName)) {
			// A member that appears more than once in the reply is read each time, so the last
			// occurrence wins.
			instance.mIpAddr = jsonParser.getValueAsString(null);
		} else if ("result".equals(fieldName)) {
			instance.mResult = jsonParser.getValueAsString(null);
		}
	}

	public void serialize(DeviceManager.DeviceValidateResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		// A null field is left out rather than written as JSON null.
		if (object.mIpAddr != null) {
			jsonGenerator.writeStringField("ip_addr", object.mIpAddr);
		}
		if (object.mResult != null) {
			jsonGenerator.writeStringField("result", object.mResult);
		}
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
