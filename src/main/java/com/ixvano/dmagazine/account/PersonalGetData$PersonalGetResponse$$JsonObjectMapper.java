/*
 * Maps a PersonalGetResponse to and from JSON with a Jackson streaming parser and generator. parse
 * walks the top-level object key by key and hands each value to parseField, which reads "result"
 * itself and passes "data" to the PersonalGetResponseData mapper; serialize writes the same keys
 * back, leaving out null fields.
 */
package com.ixvano.dmagazine.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes the response object. The nested "data" object is handled by the
 * PersonalGetResponseData mapper.
 */
public final class PersonalGetData$PersonalGetResponse$$JsonObjectMapper extends JsonMapper<PersonalGetData.PersonalGetResponse> {
  private static final JsonMapper<PersonalGetData.PersonalGetResponseData> PERSONAL_GET_RESPONSE_DATA_JSON_MAPPER = LoganSquare.mapperFor(PersonalGetData.PersonalGetResponseData.class);

  @Override
  public PersonalGetData.PersonalGetResponse parse(JsonParser jsonParser) throws IOException {
    PersonalGetData.PersonalGetResponse instance = new PersonalGetData.PersonalGetResponse();
    // A fresh parser has no current token yet, so it is first moved onto one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Any other top-level value, such as an array, is skipped whole and gives null.
      jsonParser.skipChildren(); return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Unknown keys leave their value unread; skipping steps over a nested object or array so the
      // loop stays on the top level.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PersonalGetData.PersonalGetResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      instance.mData = PERSONAL_GET_RESPONSE_DATA_JSON_MAPPER.parse(jsonParser);
    } else if ("result".equals(fieldName)) {
      // A value that is not a scalar gives null.
      instance.mResult = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(PersonalGetData.PersonalGetResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // False lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.mData != null) {
      jsonGenerator.writeFieldName("data");
      PERSONAL_GET_RESPONSE_DATA_JSON_MAPPER.serialize(object.mData, jsonGenerator, true);
    }
    if (object.mResult != null) {
      jsonGenerator.writeStringField("result", object.mResult);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
