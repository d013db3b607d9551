/*
 * Reads and writes the outer GetCartDataModel as JSON through the LoganSquare JsonMapper contract
 * on top of Jackson's streaming parser and generator. parse positions the parser, returns null
 * unless the value is an object, and hands each key to parseField, which accepts no keys, so a
 * successful parse yields an empty instance. serialize writes at most an empty pair of braces.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonToken;

public final class GetCartDataModel$$JsonObjectMapper extends JsonMapper<GetCartDataModel> {

  @Override
  public GetCartDataModel parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException {
    GetCartDataModel instance = new GetCartDataModel();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a key, steps onto its value, and then skips any object or array the value
    // opened, so the next token is the following key.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GetCartDataModel instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException {
  }

  @Override
  public void serialize(GetCartDataModel object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws java.io.IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
