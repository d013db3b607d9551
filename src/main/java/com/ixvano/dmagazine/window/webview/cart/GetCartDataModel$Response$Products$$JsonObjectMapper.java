/*
 * Reads and writes one cart product entry with the keys "content_code" and "product_id", and the
 * Response mapper calls it for each element of the products array. parse returns null when the
 * current token is not an object. parseField copies string values with getValueAsString, and
 * serialize omits any field that is null.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonToken;

public final class GetCartDataModel$Response$Products$$JsonObjectMapper extends JsonMapper<GetCartDataModel.Response.Products> {

  @Override
  public GetCartDataModel.Response.Products parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException {
    GetCartDataModel.Response.Products instance = new GetCartDataModel.Response.Products();
    // When called from the Response array loop, the current token is already START_OBJECT, so the
    // parser only advances when it starts on a fresh stream.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // skipChildren consumes only an object or array, so for a scalar the caller is left still
      // positioned on that token.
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
  public void parseField(GetCartDataModel.Response.Products instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException {
    if ("content_code".equals(fieldName)) {
      instance.contentCode = jsonParser.getValueAsString(null);
      return;
    }
    if ("product_id".equals(fieldName)) {
      instance.productId = jsonParser.getValueAsString(null);
      return;
    }
  }

  @Override
  public void serialize(GetCartDataModel.Response.Products object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws java.io.IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null checks keep absent values out of the output rather than writing JSON null.
    if (object.contentCode != null) {
      jsonGenerator.writeStringField("content_code", object.contentCode);
    }
    if (object.productId != null) {
      jsonGenerator.writeStringField("product_id", object.productId);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
