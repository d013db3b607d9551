/*
 * Converts the top-level user-get JSON object to UserGetResponse and back. The nested "data"
 * object is handed to the UserGetResponseData mapper, which is looked up once from LoganSquare and
 * kept in a static field.
 */
package com.ixvano.dmagazine.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UserGetData$UserGetResponse$$JsonObjectMapper extends JsonMapper<UserGetData.UserGetResponse> {
  private static final JsonMapper<UserGetData.UserGetResponseData> USER_GET_RESPONSE_DATA_JSON_MAPPER = LoganSquare.mapperFor(UserGetData.UserGetResponseData.class);

  @Override
  public UserGetData.UserGetResponse parse(JsonParser jsonParser) throws IOException {
    UserGetData.UserGetResponse instance = new UserGetData.UserGetResponse();
    // Moves to the first token when called on a fresh parser. Any value other than an object is
    // skipped and yields null, which getUser reports as a parse failure.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren(); return null;
    }
    // Reads name/value pairs until this object's closing brace. Unknown names are ignored, and
    // skipChildren passes over any object or array value that parseField did not consume.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(UserGetData.UserGetResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      instance.mData = USER_GET_RESPONSE_DATA_JSON_MAPPER.parse(jsonParser);
    } else if ("result".equals(fieldName)) {
      // getValueAsString returns text for scalar values and null for null, objects and arrays, so
      // a numeric result such as 0 arrives as "0" and does not match "00000".
      instance.mResult = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(UserGetData.UserGetResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Null fields are left out. Braces are written only when asked, and the nested data object is
    // always serialized with its own braces.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.mData != null) {
      jsonGenerator.writeFieldName("data");
      USER_GET_RESPONSE_DATA_JSON_MAPPER.serialize(object.mData, jsonGenerator, true);
    }
    if (object.mResult != null) {
      jsonGenerator.writeStringField("result", object.mResult);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
