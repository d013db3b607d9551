/*
 * Maps ShowCartDataModel.Response to and from a JSON object with the keys result and status_code.
 * parse hands each key to parseField and ignores unknown keys, and serialize writes result every
 * time and status_code only when it is set.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ShowCartDataModel$Response$$JsonObjectMapper extends JsonMapper<ShowCartDataModel.Response> {
  @Override
  public ShowCartDataModel.Response parse(JsonParser jsonParser) throws IOException {
    ShowCartDataModel.Response instance = new ShowCartDataModel.Response();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // Input that is not an object yields null, which callers such as onFinishShowCartData pass
      // on to their listener.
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

  public void parseField(ShowCartDataModel.Response instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("result".equals(fieldName)) {
      // getValueAsBoolean() returns false for values it cannot convert, and a missing key leaves
      // the default false.
      instance.result = jsonParser.getValueAsBoolean();
    }
    else if ("status_code".equals(fieldName)) {
      instance.statusCode = (String) jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(ShowCartDataModel.Response object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // result is a primitive and cannot be null, so it is always written; statusCode is omitted
    // when null.
    jsonGenerator.writeBooleanField("result", object.result);
    if (object.statusCode != null) {
      jsonGenerator.writeStringField("status_code", object.statusCode);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
