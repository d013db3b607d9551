/*
 * Converts GetCartDataModel.Request to and from a JSON object with the keys "account_id" and
 * "cart_type". parse starts at the opening brace and passes each key to parseField, which copies
 * matching string values into the public fields and ignores other keys. serialize writes only the
 * fields that are not null, so a null field is left out rather than written as JSON null.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonToken;

public final class GetCartDataModel$Request$$JsonObjectMapper extends JsonMapper<GetCartDataModel.Request> {

  @Override
  public GetCartDataModel.Request parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException {
    GetCartDataModel.Request instance = new GetCartDataModel.Request();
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

  @Override
  public void parseField(GetCartDataModel.Request instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException {
    if ("account_id".equals(fieldName)) {
      // getValueAsString(null) returns text for any scalar, for example "account_id": 42 becomes
      // "42", and returns null for JSON null, objects or arrays.
      instance.accountId = jsonParser.getValueAsString(null);
      return;
    }
    if ("cart_type".equals(fieldName)) {
      instance.cartType = jsonParser.getValueAsString(null);
      return;
    }
  }

  @Override
  public void serialize(GetCartDataModel.Request object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws java.io.IOException {
    // Passing false lets a caller write these two fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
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
