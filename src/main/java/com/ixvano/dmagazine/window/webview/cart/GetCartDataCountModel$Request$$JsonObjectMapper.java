/*
 * Converts GetCartDataCountModel.Request, a pair of string fields, to and from JSON. parse walks
 * the keys of one object and lets parseField store account_id and cart_type. serialize writes the
 * same two keys in that order and omits whichever is null.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GetCartDataCountModel$Request$$JsonObjectMapper extends JsonMapper<GetCartDataCountModel.Request> {
  public GetCartDataCountModel.Request parse(JsonParser jsonParser) throws IOException {
    GetCartDataCountModel.Request instance = new GetCartDataCountModel.Request();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object produces null rather than an empty Request.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a key, moves onto its value and dispatches it. Unknown keys, even ones
    // holding nested objects, are then skipped whole.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(GetCartDataCountModel.Request instance, String fieldName,
      JsonParser jsonParser) throws IOException {
    // A non-string scalar is kept as text, so "account_id": 15 stores "15", while a JSON null
    // leaves the field null.
    if ("account_id".equals(fieldName)) {
      instance.accountId = jsonParser.getValueAsString(null);
    } else if ("cart_type".equals(fieldName)) {
      instance.cartType = jsonParser.getValueAsString(null);
    }
  }

  public void serialize(GetCartDataCountModel.Request object, JsonGenerator jsonGenerator,
      boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A Request with both fields null writes just {} when writeStartAndEnd is true.
    if (object.accountId != null) {
      jsonGenerator.writeStringField("account_id", object.accountId);
    }
    if (object.cartType != null) {
      jsonGenerator.writeStringField("cart_type", object.cartType);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
