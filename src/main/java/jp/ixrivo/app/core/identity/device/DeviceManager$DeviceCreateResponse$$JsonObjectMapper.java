/*
 * Converts between JSON and DeviceManager.DeviceCreateResponse. parse walks the reply's members.
 * parseField stores "result" as a string and hands "data" to the DeviceCreateData mapper.
 * serialize writes each field only when it is non-null and nests data as its own object.
 */
package jp.ixrivo.app.core.identity.device;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DeviceManager$DeviceCreateResponse$$JsonObjectMapper extends JsonMapper<DeviceManager.DeviceCreateResponse> {
	/**
	 * Mapper for the nested data object. It is looked up once, when this class is initialised, and
	 * both parse and serialize use it.
	 */
	private static final JsonMapper<DeviceManager.DeviceCreateData> JP_IXRIVO_APP_CORE_IDENTITY_DEVICE_DEVICEMANAGER_DEVICECREATEDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(DeviceManager.DeviceCreateData.class);

	public DeviceManager.DeviceCreateResponse parse(JsonParser jsonParser) throws IOException {
		DeviceManager.DeviceCreateResponse instance = new DeviceManager.DeviceCreateResponse();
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

	public void parseField(DeviceManager.DeviceCreateResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("data".equals(fieldName)) {
			// The nested mapper returns null when "data" is not an object, so createDevice sees
			// mData as null and rejects the reply.
			instance.mData = JP_IXRIVO_APP_CORE_IDENTITY_DEVICE_DEVICEMANAGER_DEVICECREATEDATA__JSONOBJECTMAPPER.parse(jsonParser);
		} else if ("result".equals(fieldName)) {
			instance.mResult = jsonParser.getValueAsString(null);
		}
	}

	public void serialize(DeviceManager.DeviceCreateResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		if (object.mData != null) {
			jsonGenerator.writeFieldName("data");
			// Passing true makes the nested mapper open and close its own object right after the
			// field name, giving output like {"data":{"device_id":"x1"}}.
			JP_IXRIVO_APP_CORE_IDENTITY_DEVICE_DEVICEMANAGER_DEVICECREATEDATA__JSONOBJECTMAPPER.serialize(object.mData, jsonGenerator, true);
		}
		if (object.mResult != null) {
			jsonGenerator.writeStringField("result", object.mResult);
		}
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
