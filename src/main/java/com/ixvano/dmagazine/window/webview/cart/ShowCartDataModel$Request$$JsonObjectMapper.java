/*
 * Maps ShowCartDataModel.Request to and from a JSON object with the keys account_id, cart_type and
 * html_type. parse reads tokens up to the closing brace and hands each key and value to
 * parseField. serialize writes only the fields that are not null.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ShowCartDataModel$Request$$JsonObjectMapper extends JsonMapper<ShowCartDataModel.Request> {
  @Override
  public ShowCartDataModel.Request parse(JsonParser jsonParser) throws IOException {
    ShowCartDataModel.Request instance = new ShowCartDataModel.Request();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object yields null instead of an empty request.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps over any object or array value that parseField left unread, keeping the loop on the
      // next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(ShowCartDataModel.Request instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Unknown keys are ignored. getValueAsString(null) gives null for a JSON null or for values
    // that are not scalars.
    if ("account_id".equals(fieldName)) {
      instance.accountId = (String) jsonParser.getValueAsString(null);
    }
    else if ("cart_type".equals(fieldName)) {
      instance.cartType = (String) jsonParser.getValueAsString(null);
    }
    else if ("html_type".equals(fieldName)) {
      instance.htmlType = (String) jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(ShowCartDataModel.Request object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out rather than written as null. For example, a request with only
    // htmlType "simple" becomes {"html_type":"simple"}.
    if (object.accountId != null) {
      jsonGenerator.writeStringField("account_id", object.accountId);
    }
    if (object.cartType != null) {
      jsonGenerator.writeStringField("cart_type", object.cartType);
    }
    if (object.htmlType != null) {
      jsonGenerator.writeStringField("html_type", object.htmlType);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
