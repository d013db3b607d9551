/*
 * Maps one BuyNowModel.Request.Products entry, which holds three string fields and a nested prices
 * array. Each price element is delegated to the Prices mapper. parse drives the key loop and
 * parseField picks the target field by key name. serialize mirrors this, writing content_code,
 * content_name, prices and product_id in that order whenever each is non-null.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class BuyNowModel$Request$Products$$JsonObjectMapper extends JsonMapper<BuyNowModel.Request.Products> {
  /**
   * Shared across all calls and used for every element of a prices array, both when reading and
   * when writing.
   */
  private static final JsonMapper<BuyNowModel.Request.Products.Prices> COM_IXVANO_DMAGAZINE_WINDOW_WEBVIEW_CART_BUYNOWMODEL_REQUEST_PRODUCTS_PRICES__JSONOBJECTMAPPER = LoganSquare.mapperFor(BuyNowModel.Request.Products.Prices.class);

  public BuyNowModel.Request.Products parse(JsonParser jsonParser) throws IOException {
    BuyNowModel.Request.Products instance = new BuyNowModel.Request.Products();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value, for example a bare number inside a products array, returns null to the
    // caller, which still stores it in its list.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // The loop ends on this object's own END_OBJECT. Nested price objects consume their own
    // closing braces inside the Prices mapper, so they cannot end this loop early.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(BuyNowModel.Request.Products instance, String fieldName,
      JsonParser jsonParser) throws IOException {
    if ("content_code".equals(fieldName)) {
      instance.contentCode = jsonParser.getValueAsString(null);
    } else if ("content_name".equals(fieldName)) {
      instance.contentName = jsonParser.getValueAsString(null);
    } else if ("prices".equals(fieldName)) {
      // A prices value that is not an array, including an explicit null, replaces any earlier list
      // with null. An empty array [] gives an empty list, not null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<BuyNowModel.Request.Products.Prices> collection1 = new ArrayList<BuyNowModel.Request.Products.Prices>();
        // Each nextToken moves onto the next element's START_OBJECT, and the Prices mapper reads
        // up to that element's END_OBJECT. The following nextToken then reaches either another
        // element or END_ARRAY.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          BuyNowModel.Request.Products.Prices item1 = COM_IXVANO_DMAGAZINE_WINDOW_WEBVIEW_CART_BUYNOWMODEL_REQUEST_PRODUCTS_PRICES__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(item1);
        }
        instance.prices = collection1;
      } else {
        instance.prices = null;
      }
    } else if ("product_id".equals(fieldName)) {
      // Read with getValueAsString(null), so a number such as 42 becomes "42", while an object or
      // a JSON null gives null.
      instance.productId = jsonParser.getValueAsString(null);
    }
  }

  public void serialize(BuyNowModel.Request.Products object, JsonGenerator jsonGenerator,
      boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.contentCode != null) {
      jsonGenerator.writeStringField("content_code", object.contentCode);
    }
    if (object.contentName != null) {
      jsonGenerator.writeStringField("content_name", object.contentName);
    }
    java.util.List<com.ixvano.dmagazine.window.webview.cart.BuyNowModel.Request.Products.Prices> lista = object.prices;
    // A null list omits the prices key altogether, whereas an empty list writes "prices":[].
    if (lista != null) {
      jsonGenerator.writeFieldName("prices");
      jsonGenerator.writeStartArray();
      // Null price entries are skipped, so the written array can be shorter than the list.
      for (BuyNowModel.Request.Products.Prices object1 : lista) {
        if (object1 != null) {
          COM_IXVANO_DMAGAZINE_WINDOW_WEBVIEW_CART_BUYNOWMODEL_REQUEST_PRODUCTS_PRICES__JSONOBJECTMAPPER.serialize(object1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.productId != null) {
      jsonGenerator.writeStringField("product_id", object.productId);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
