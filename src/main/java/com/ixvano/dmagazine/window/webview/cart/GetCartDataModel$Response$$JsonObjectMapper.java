/*
 * Converts GetCartDataModel.Response to and from JSON with the keys "products", "result" and
 * "status_code". The products array is walked element by element, and each element is delegated to
 * the shared Products mapper for both reading and writing. parse and parseField follow the same
 * key-by-key loop as the other cart mappers. serialize always writes result but omits a null list
 * or a null status code.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonToken;

import java.util.ArrayList;
import java.util.List;

public final class GetCartDataModel$Response$$JsonObjectMapper extends JsonMapper<GetCartDataModel.Response> {
  /**
   * Looked up once when the class loads and reused for every array element in parse and serialize.
   */
  private static final JsonMapper<GetCartDataModel.Response.Products> PRODUCTS_MAPPER = LoganSquare.mapperFor(GetCartDataModel.Response.Products.class);

  @Override
  public GetCartDataModel.Response parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException {
    GetCartDataModel.Response instance = new GetCartDataModel.Response();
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
  public void parseField(GetCartDataModel.Response instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException {
    if ("products".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<GetCartDataModel.Response.Products> collection1_array = new ArrayList<GetCartDataModel.Response.Products>();
        // Each nextToken lands on an element's first token, and the Products parse reads through
        // that element's closing brace. A non-object element, such as a string, is skipped and
        // stored as a null list entry.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1_array.add(PRODUCTS_MAPPER.parse(jsonParser));
        }
        instance.products = collection1_array;
      } else {
        // A non-array value gives null; if it was an object, the skipChildren call in parse then
        // steps past it.
        instance.products = null;
      }
      return;
    }
    if ("result".equals(fieldName)) {
      // A missing key leaves the Java default false; Jackson coerces other types, so 1 gives true
      // and "yes" gives false.
      instance.result = jsonParser.getValueAsBoolean();
      return;
    }
    if ("status_code".equals(fieldName)) {
      instance.statusCode = jsonParser.getValueAsString(null);
      return;
    }
  }

  @Override
  public void serialize(GetCartDataModel.Response object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws java.io.IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<GetCartDataModel.Response.Products> collection1 = object.products;
    if (collection1 != null) {
      jsonGenerator.writeFieldName("products");
      jsonGenerator.writeStartArray();
      for (GetCartDataModel.Response.Products object1 : collection1) {
        // Null entries are dropped when writing, so a list holding [a, null] is written as a
        // one-element array.
        if (object1 != null) {
          PRODUCTS_MAPPER.serialize(object1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // result is a primitive, so it is always written, even when it still holds its default false.
    jsonGenerator.writeBooleanField("result", object.result);
    if (object.statusCode != null) {
      jsonGenerator.writeStringField("status_code", object.statusCode);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
