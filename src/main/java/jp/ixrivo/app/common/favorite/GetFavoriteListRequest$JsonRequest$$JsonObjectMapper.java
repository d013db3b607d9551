/*
 * Reads and writes the request body for the favorite list call as a flat JSON object with three
 * string members: account_id, last_update_date and service_plan_id. parse walks the object's
 * members and hands each one to parseField, which copies the members it recognizes into a new
 * JsonRequest. serialize does the reverse and leaves out any member whose field is null.
 */
package jp.ixrivo.app.common.favorite;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class GetFavoriteListRequest$JsonRequest$$JsonObjectMapper extends JsonMapper<GetFavoriteListRequest.JsonRequest> {
  @Override
  public GetFavoriteListRequest.JsonRequest parse(JsonParser jsonParser) throws IOException {
    GetFavoriteListRequest.JsonRequest instance = new GetFavoriteListRequest.JsonRequest();
    // A fresh parser has no current token yet, so it is advanced once; a parser already sitting on
    // an object's start is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as a JSON null or an array, is skipped as a whole and
    // yields null rather than an empty instance.
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a member name and steps onto its value. After parseField, skipChildren jumps
    // past any nested object or array that was left unread, so the next token is always a member
    // name or the closing brace.
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GetFavoriteListRequest.JsonRequest instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("account_id".equals(fieldName)) {
      // getValueAsString(null) gives null for a JSON null, object or array value, and the text
      // form of numbers and booleans, so 12 becomes "12".
      instance.accountId = jsonParser.getValueAsString(null);
    } else if ("last_update_date".equals(fieldName)) {
      instance.lastUpdateDate = jsonParser.getValueAsString(null);
    } else if ("service_plan_id".equals(fieldName)) {
      instance.servicePlanId = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(GetFavoriteListRequest.JsonRequest object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Pass false when the caller has already opened an enclosing object and wants these members
    // written into it.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.accountId != null) {
      jsonGenerator.writeStringField("account_id", object.accountId);
    }
    if (object.lastUpdateDate != null) {
      jsonGenerator.writeStringField("last_update_date", object.lastUpdateDate);
    }
    if (object.servicePlanId != null) {
      jsonGenerator.writeStringField("service_plan_id", object.servicePlanId);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
