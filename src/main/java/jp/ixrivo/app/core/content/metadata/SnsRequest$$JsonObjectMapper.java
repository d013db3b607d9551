/*
 * Converts SnsRequest to and from a flat JSON object of ten string keys, from "account_id" to
 * "sharing_info". parse moves to the opening brace, then handles each key in turn: it steps onto
 * the value, lets parseField store it through the matching setter, and skips any nested structure
 * before reading the next key. serialize writes each non-null field under the same key, so a null
 * field is left out of the output instead of being written as JSON null. The writeStartAndEnd flag
 * decides whether the surrounding braces are written.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SnsRequest$$JsonObjectMapper extends JsonMapper<SnsRequest> {
	@Override
	public SnsRequest parse(JsonParser jsonParser) throws IOException {
		SnsRequest instance = new SnsRequest();
		// A parser that has not been advanced yet has no current token, so it is moved onto the
		// first one.
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// Input that is not an object returns null, and skipChildren first consumes an array so
		// the parser ends after it.
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			// Steps from the key name onto its value, which is the token parseField reads.
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// Skips an object or array value that parseField did not consume, so the next
			// nextToken lands on a key or on the closing brace.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(SnsRequest instance, String fieldName, JsonParser jsonParser) throws IOException {
		// Keys are matched exactly, including case. An unknown key matches no branch and its value
		// is skipped by parse. A JSON null or object value is stored as null, and a number keeps
		// its text, so "content_code": 1234 becomes "1234".
		if ("account_id".equals(fieldName)) {
			instance.setAccountId(jsonParser.getValueAsString(null));
		} else if ("app_version".equals(fieldName)) {
			instance.setAppVersion(jsonParser.getValueAsString(null));
		} else if ("content_code".equals(fieldName)) {
			instance.setContentCode(jsonParser.getValueAsString(null));
		} else if ("content_version".equals(fieldName)) {
			instance.setContentVersion(jsonParser.getValueAsString(null));
		} else if ("device_id".equals(fieldName)) {
			instance.setDeviceId(jsonParser.getValueAsString(null));
		} else if ("plan_code".equals(fieldName)) {
			instance.setPlanCode(jsonParser.getValueAsString(null));
		} else if ("product_id".equals(fieldName)) {
			instance.setProductId(jsonParser.getValueAsString(null));
		} else if ("segment_detail".equals(fieldName)) {
			instance.setSegmentDetail(jsonParser.getValueAsString(null));
		} else if ("service_id".equals(fieldName)) {
			instance.setServiceId(jsonParser.getValueAsString(null));
		} else if ("sharing_info".equals(fieldName)) {
			instance.setSharingInfo(jsonParser.getValueAsString(null));
		}
	}

	@Override
	public void serialize(SnsRequest object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		// Passing false lets a caller write these fields into an object it has already opened.
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		// Keys are written in this fixed order, which is not the order the fields are declared in
		// SnsRequest.
		if (object.getAccountId() != null) {
			jsonGenerator.writeStringField("account_id", object.getAccountId());
		}
		if (object.getAppVersion() != null) {
			jsonGenerator.writeStringField("app_version", object.getAppVersion());
		}
		if (object.getContentCode() != null) {
			jsonGenerator.writeStringField("content_code", object.getContentCode());
		}
		if (object.getContentVersion() != null) {
			jsonGenerator.writeStringField("content_version", object.getContentVersion());
		}
		if (object.getDeviceId() != null) {
			jsonGenerator.writeStringField("device_id", object.getDeviceId());
		}
		if (object.getPlanCode() != null) {
			jsonGenerator.writeStringField("plan_code", object.getPlanCode());
		}
		if (object.getProductId() != null) {
			jsonGenerator.writeStringField("product_id", object.getProductId());
		}
		if (object.getSegmentDetail() != null) {
			jsonGenerator.writeStringField("segment_detail", object.getSegmentDetail());
		}
		if (object.getServiceId() != null) {
			jsonGenerator.writeStringField("service_id", object.getServiceId());
		}
		if (object.getSharingInfo() != null) {
			jsonGenerator.writeStringField("sharing_info", object.getSharingInfo());
		}
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
