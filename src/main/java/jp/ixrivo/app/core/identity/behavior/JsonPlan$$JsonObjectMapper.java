/*
 * Maps JsonPlan to and from a flat JSON object of twelve string fields through the LoganSquare
 * JsonMapper contract. parse walks the object's tokens and hands each field to parseField, which
 * calls JsonPlan's package-private setters. Because the service setters also fill the plan's
 * switch map, parsing fills that map as well. serialize writes back only the fields that are
 * non-null.
 */
package jp.ixrivo.app.core.identity.behavior;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class JsonPlan$$JsonObjectMapper extends JsonMapper<JsonPlan> {

	@Override
	public JsonPlan parse(JsonParser jsonParser) throws IOException {
		JsonPlan instance = new JsonPlan();
		// A fresh parser has no current token yet, so it is advanced onto the first one.
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// Any input other than an object, such as an array or a scalar, is skipped whole and gives
		// null instead of a JsonPlan.
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		// Each pass starts on a field name and steps onto its value. skipChildren afterwards
		// passes over a nested object or array whole, so unknown structured values do not break
		// the loop.
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(JsonPlan instance, String fieldName, JsonParser jsonParser) throws IOException {
		// getValueAsString(null) gives the text of any scalar (true becomes "true") and null for
		// JSON null or a structure. Names not listed are ignored.
		if ("account_code".equals(fieldName)) {
			instance.setAccountCode(jsonParser.getValueAsString(null));
		}
		else if ("app_type".equals(fieldName)) {
			instance.setAppType(jsonParser.getValueAsString(null));
		}
		else if ("bookmark".equals(fieldName)) {
			instance.setBookmark(jsonParser.getValueAsString(null));
		}
		else if ("bookshelf".equals(fieldName)) {
			instance.setBookshelf(jsonParser.getValueAsString(null));
		}
		else if ("clipping".equals(fieldName)) {
			instance.setClipping(jsonParser.getValueAsString(null));
		}
		else if ("favorite".equals(fieldName)) {
			instance.setFavorite(jsonParser.getValueAsString(null));
		}
		else if ("hide".equals(fieldName)) {
			instance.setHide(jsonParser.getValueAsString(null));
		}
		else if ("inquiry".equals(fieldName)) {
			instance.setInquiry(jsonParser.getValueAsString(null));
		}
		else if ("interest".equals(fieldName)) {
			instance.setInterest(jsonParser.getValueAsString(null));
		}
		else if ("plan_name".equals(fieldName)) {
			instance.setPlanName(jsonParser.getValueAsString(null));
		}
		else if ("search".equals(fieldName)) {
			instance.setSearch(jsonParser.getValueAsString(null));
		}
		else if ("sharing".equals(fieldName)) {
			instance.setSharing(jsonParser.getValueAsString(null));
		}
	}

	@Override
	public void serialize(JsonPlan object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		// With writeStartAndEnd false, the fields are written into an object that the caller has
		// already opened.
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		// Null fields are omitted, so a null field and a missing key both read back as null.
		if (object.getAccountCode() != null) {
			jsonGenerator.writeStringField("account_code", object.getAccountCode());
		}
		if (object.getAppType() != null) {
			jsonGenerator.writeStringField("app_type", object.getAppType());
		}
		if (object.getBookmark() != null) {
			jsonGenerator.writeStringField("bookmark", object.getBookmark());
		}
		if (object.getBookshelf() != null) {
			jsonGenerator.writeStringField("bookshelf", object.getBookshelf());
		}
		if (object.getClipping() != null) {
			jsonGenerator.writeStringField("clipping", object.getClipping());
		}
		if (object.getFavorite() != null) {
			jsonGenerator.writeStringField("favorite", object.getFavorite());
		}
		if (object.getHide() != null) {
			jsonGenerator.writeStringField("hide", object.getHide());
		}
		if (object.getInquiry() != null) {
			jsonGenerator.writeStringField("inquiry", object.getInquiry());
		}
		if (object.getInterest() != null) {
			jsonGenerator.writeStringField("interest", object.getInterest());
		}
		if (object.getPlanName() != null) {
			jsonGenerator.writeStringField("plan_name", object.getPlanName());
		}
		if (object.getSearch() != null) {
			jsonGenerator.writeStringField("search", object.getSearch());
		}
		if (object.getSharing() != null) {
			jsonGenerator.writeStringField("sharing", object.getSharing());
		}
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
