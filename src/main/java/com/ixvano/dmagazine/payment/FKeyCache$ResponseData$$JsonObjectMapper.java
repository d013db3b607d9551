/*
 * Reads and writes FKeyCache.ResponseData as a flat JSON object through LoganSquare's JsonMapper
 * contract. parse checks that the input starts with an object, then loops over its fields and
 * calls parseField for each. Only "fkey" and "result" are kept and any other key is ignored;
 * serialize emits those two keys and omits nulls.
 */
package com.ixvano.dmagazine.payment;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class FKeyCache$ResponseData$$JsonObjectMapper extends JsonMapper<FKeyCache.ResponseData> {
  @Override
  public FKeyCache.ResponseData parse(JsonParser jsonParser) throws IOException {
    FKeyCache.ResponseData instance = new FKeyCache.ResponseData();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // The loop ends on the object's own END_OBJECT; skipChildren below keeps nested values from
    // being mistaken for that end.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(FKeyCache.ResponseData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("fkey".equals(fieldName)) {
      instance.mFkey = jsonParser.getValueAsString(null);
      return;
    }
    if ("result".equals(fieldName)) {
      // FKeyCacheManager looks this text up in its response code map, so a missing "result" key
      // leaves it null and that lookup finds nothing.
      instance.mResult = jsonParser.getValueAsString(null);
      return;
    }
  }

  @Override
  public void serialize(FKeyCache.ResponseData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false only the fields are written, letting a caller place them inside
    // an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.mFkey != null) {
      jsonGenerator.writeStringField("fkey", object.mFkey);
    }
    if (object.mResult != null) {
      jsonGenerator.writeStringField("result", object.mResult);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
