/*
 * Converts BuyNowModel.Request to and from JSON. account_id and cart_type are read as strings, and
 * each element of the products array is handed to the Products mapper. parse puts the parser on
 * the opening brace and loops over the keys, and parseField assigns whichever field matches.
 * serialize writes only non-null members in a fixed order and recurses into each product the same
 * way.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class BuyNowModel$Request$$JsonObjectMapper extends JsonMapper<BuyNowModel.Request> {
  /**
   * Looked up once when the class loads and then reused for every product element across all
   * calls.
   */
  private static final JsonMapper<BuyNowModel.Request.Products> COM_IXVANO_DMAGAZINE_WINDOW_WEBVIEW_CART_BUYNOWMODEL_REQUEST_PRODUCTS__JSONOBJECTMAPPER = LoganSquare.mapperFor(BuyNowModel.Request.Products.class);

  public BuyNowModel.Request parse(JsonParser jsonParser) throws IOException {
    BuyNowModel.Request instance = new BuyNowModel.Request();
    // A fresh parser has no current token yet, so one step moves it onto the first token. A parser
    // already placed by an enclosing mapper is left where it is.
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
      // Steps over any object or array value that parseField did not consume, such as an unknown
      // key holding {...}, so the next nextToken reaches the following key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(BuyNowModel.Request instance, String fieldName, JsonParser jsonParser)
      throws IOException {
    if ("account_id".equals(fieldName)) {
      instance.accountId = jsonParser.getValueAsString(null);
    } else if ("cart_type".equals(fieldName)) {
      instance.cartType = jsonParser.getValueAsString(null);
    } else if ("products".equals(fieldName)) {
      // Only an array value builds a list; a JSON null or any other value sets products to null.
      // An element that is not an object parses to null and is still added, so [{}, 5] gives a
      // two-entry list whose second entry is null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<BuyNowModel.Request.Products> collection1 = new ArrayList<BuyNowModel.Request.Products>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          BuyNowModel.Request.Products item1 = COM_IXVANO_DMAGAZINE_WINDOW_WEBVIEW_CART_BUYNOWMODEL_REQUEST_PRODUCTS__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(item1);
        }
        instance.products = collection1;
      } else {
        instance.products = null;
      }
    }
  }

  public void serialize(BuyNowModel.Request object, JsonGenerator jsonGenerator,
      boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null strings are left out instead of being written as JSON null, so a key that was absent
    // stays absent after a round trip.
    if (object.accountId != null) {
      jsonGenerator.writeStringField("account_id", object.accountId);
    }
    if (object.cartType != null) {
      jsonGenerator.writeStringField("cart_type", object.cartType);
    }
    java.util.List<com.ixvano.dmagazine.window.webview.cart.BuyNowModel.Request.Products> lista = object.products;
    if (lista != null) {
      jsonGenerator.writeFieldName("products");
      jsonGenerator.writeStartArray();
      // Null list entries are dropped, so a list [a, null] serializes as a one-element array.
      for (BuyNowModel.Request.Products object1 : lista) {
        if (object1 != null) {
          COM_IXVANO_DMAGAZINE_WINDOW_WEBVIEW_CART_BUYNOWMODEL_REQUEST_PRODUCTS__JSONOBJECTMAPPER.serialize(object1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
