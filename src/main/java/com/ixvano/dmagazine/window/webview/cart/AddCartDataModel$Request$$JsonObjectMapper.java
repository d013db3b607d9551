/*
 * Reads and writes the cart request: account_id and cart_type as strings, and products as a list
 * whose elements are handed one by one to the Products mapper. parse runs a token loop that calls
 * parseField once per member, and serialize writes the same three keys, leaving out any that are
 * null.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AddCartDataModel$Request$$JsonObjectMapper extends JsonMapper<AddCartDataModel.Request> {
  /**
   * Looked up once when the class loads, then shared by parseField and serialize for every product
   * element.
   */
  private static final JsonMapper<AddCartDataModel.Request.Products> com_ixvano_dmagazine_window_webview_cart_AddCartDataModel_Request_Products__JSONOBJECTMAPPER = LoganSquare.mapperFor(AddCartDataModel.Request.Products.class);

  @Override public AddCartDataModel.Request parse(JsonParser jsonParser) throws IOException {
    AddCartDataModel.Request instance = new AddCartDataModel.Request();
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
      // After parseField the parser sits on the value's last token; skipChildren jumps over the
      // object or array of an unknown key and does nothing on scalars or on the END_ARRAY the
      // products loop stops at.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override public void parseField(AddCartDataModel.Request instance, String fieldName,
      JsonParser jsonParser) throws IOException {
    if ("account_id".equals(fieldName)) {
      instance.accountId = jsonParser.getValueAsString(null);
    } else if ("cart_type".equals(fieldName)) {
      instance.cartType = jsonParser.getValueAsString(null);
    } else if ("products".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<AddCartDataModel.Request.Products> collection1 = new ArrayList<AddCartDataModel.Request.Products>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // An element that is not an object, such as null, parses to null and is still added, so
          // [null, {}] gives a two-entry list.
          AddCartDataModel.Request.Products collection1Item = com_ixvano_dmagazine_window_webview_cart_AddCartDataModel_Request_Products__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(collection1Item);
        }
        instance.products = collection1;
      } else {
        // Any non-array value, including null, clears the list; an object here is then skipped by
        // the loop in parse.
        instance.products = null;
      }
    }
  }

  @Override public void serialize(AddCartDataModel.Request object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.accountId != null) {
      jsonGenerator.writeStringField("account_id", object.accountId);
    }
    if (object.cartType != null) {
      jsonGenerator.writeStringField("cart_type", object.cartType);
    }
    List<AddCartDataModel.Request.Products> lista1 = object.products;
    if (lista1 != null) {
      jsonGenerator.writeFieldName("products");
      jsonGenerator.writeStartArray();
      for (AddCartDataModel.Request.Products parent1 : lista1) {
        // Null entries are dropped, so a three-item list holding one null is written as a
        // two-element array.
        if (parent1 != null) {
          com_ixvano_dmagazine_window_webview_cart_AddCartDataModel_Request_Products__JSONOBJECTMAPPER.serialize(parent1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
