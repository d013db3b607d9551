/*
 * Converts the outer cart model to and from JSON. The model declares no JSON fields, so parse only
 * checks that the input is an object and walks past its members, and serialize writes at most an
 * empty pair of braces.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AddCartDataModel$$JsonObjectMapper extends JsonMapper<AddCartDataModel> {

  /**
   * Returns null, not an empty model, when the first token is not an object start, such as a JSON
   * null or an array.
   */
  @Override public AddCartDataModel parse(JsonParser jsonParser) throws IOException {
    AddCartDataModel instance = new AddCartDataModel();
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
      // Every member value is skipped whole, because parseField reads nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override public void serialize(AddCartDataModel object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  @Override public void parseField(AddCartDataModel instance, String fieldName,
      JsonParser jsonParser) throws IOException {
  }
}
