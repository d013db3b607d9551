/*
 * Maps one cart product between JSON and the Products model: content_code, content_name and
 * product_id as strings, and prices as a list delegated element by element to the Prices mapper.
 * The Request mapper calls parse once per array element and serialize with writeStartAndEnd true
 * for each non-null product.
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

public final class AddCartDataModel$Request$Products$$JsonObjectMapper extends JsonMapper<AddCartDataModel.Request.Products> {
  private static final JsonMapper<AddCartDataModel.Request.Products.Prices> COM_IXVANO_DMAGAZINE_WINDOW_WEBVIEW_CART_ADDCARTDATAMODEL_REQUEST_PRODUCTS_PRICES__JSONOBJECTMAPPER = LoganSquare.mapperFor(AddCartDataModel.Request.Products.Prices.class);

  @Override public AddCartDataModel.Request.Products parse(JsonParser jsonParser) throws IOException {
    AddCartDataModel.Request.Products instance = new AddCartDataModel.Request.Products();
    // A fresh parser has no current token yet, so it is advanced; when called from the Request
    // mapper the parser already sits on an element and is not moved.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A JSON null element returns null here, and the caller still adds it to its list.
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

  @Override public void parseField(AddCartDataModel.Request.Products instance, String fieldName,
      JsonParser jsonParser) throws IOException {
    if ("content_code".equals(fieldName)) {
      // Numbers are kept as text, so "content_code": 42 becomes "42"; a JSON null stores null.
      instance.contentCode = jsonParser.getValueAsString(null);
    } else if ("content_name".equals(fieldName)) {
      instance.contentName = jsonParser.getValueAsString(null);
    } else if ("prices".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<AddCartDataModel.Request.Products.Prices> collection1 = new ArrayList<AddCartDataModel.Request.Products.Prices>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          AddCartDataModel.Request.Products.Prices collection1Item = COM_IXVANO_DMAGAZINE_WINDOW_WEBVIEW_CART_ADDCARTDATAMODEL_REQUEST_PRODUCTS_PRICES__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(collection1Item);
        }
        instance.prices = collection1;
      } else {
        // A missing "prices" key leaves the field untouched, while an explicit null or any
        // non-array value sets it to null.
        instance.prices = null;
      }
    } else if ("product_id".equals(fieldName)) {
      instance.productId = jsonParser.getValueAsString(null);
    }
  }

  @Override public void serialize(AddCartDataModel.Request.Products object,
      JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false only the members are written, for a caller that has opened the
    // object itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.contentCode != null) {
      jsonGenerator.writeStringField("content_code", object.contentCode);
    }
    if (object.contentName != null) {
      jsonGenerator.writeStringField("content_name", object.contentName);
    }
    List<AddCartDataModel.Request.Products.Prices> lista1 = object.prices;
    if (lista1 != null) {
      jsonGenerator.writeFieldName("prices");
      jsonGenerator.writeStartArray();
      for (AddCartDataModel.Request.Products.Prices parent1 : lista1) {
        // Null price entries are skipped, so the written array can be shorter than the list.
        if (parent1 != null) {
          COM_IXVANO_DMAGAZINE_WINDOW_WEBVIEW_CART_ADDCARTDATAMODEL_REQUEST_PRODUCTS_PRICES__JSONOBJECTMAPPER.serialize(parent1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // product_id is written after prices, following the order of these checks and not the order in
    // which keys were read.
    if (object.productId != null) {
      jsonGenerator.writeStringField("product_id", object.productId);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
