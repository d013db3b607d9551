/*
 * Converts the add-to-cart response, a boolean result and a status_code string, between JSON and
 * the Response model. parse loops over the members and lets parseField pick out the two known
 * keys, skipping all others.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AddCartDataModel$Response$$JsonObjectMapper extends JsonMapper<AddCartDataModel.Response> {

  @Override public AddCartDataModel.Response parse(JsonParser jsonParser) throws IOException {
    AddCartDataModel.Response instance = new AddCartDataModel.Response();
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

  @Override public void parseField(AddCartDataModel.Response instance, String fieldName,
      JsonParser jsonParser) throws IOException {
    if ("result".equals(fieldName)) {
      // getValueAsBoolean gives true for JSON true, a nonzero integer or the string "true", and
      // false for null or anything else.
      instance.result = jsonParser.getValueAsBoolean();
    } else if ("status_code".equals(fieldName)) {
      instance.statusCode = jsonParser.getValueAsString(null);
    }
  }

  @Override public void serialize(AddCartDataModel.Response object, JsonGenerator jsonGenerator,
      boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // result is a primitive and is always written; a model whose input had no result key writes
    // "result": false.
    jsonGenerator.writeBooleanField("result", object.result);
    if (object.statusCode != null) {
      jsonGenerator.writeStringField("status_code", object.statusCode);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
