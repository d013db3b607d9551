/*
 * Converts one price entry, holding currency, payment_code, price and service_code, between JSON
 * and the Prices model, with every value kept as a string. The Products mapper calls parse for
 * each element of its prices array and serialize once per non-null entry.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AddCartDataModel$Request$Products$Prices$$JsonObjectMapper extends JsonMapper<AddCartDataModel.Request.Products.Prices> {

  @Override public AddCartDataModel.Request.Products.Prices parse(JsonParser jsonParser) throws IOException {
    AddCartDataModel.Request.Products.Prices instance = new AddCartDataModel.Request.Products.Prices();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // Any value that is not an object, for example null or a bare number, yields null.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // The object or array value of an unknown key is passed over here, so the loop resumes at
      // the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override public void parseField(AddCartDataModel.Request.Products.Prices instance,
      String fieldName, JsonParser jsonParser) throws IOException {
    if ("currency".equals(fieldName)) {
      instance.currency = jsonParser.getValueAsString(null);
    } else if ("payment_code".equals(fieldName)) {
      instance.paymentCode = jsonParser.getValueAsString(null);
    } else if ("price".equals(fieldName)) {
      // A numeric price keeps the number's text, so "price": 1200 is stored as "1200".
      instance.price = jsonParser.getValueAsString(null);
    } else if ("service_code".equals(fieldName)) {
      instance.serviceCode = jsonParser.getValueAsString(null);
    }
  }

  @Override public void serialize(AddCartDataModel.Request.Products.Prices object,
      JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.currency != null) {
      jsonGenerator.writeStringField("currency", object.currency);
    }
    if (object.paymentCode != null) {
      jsonGenerator.writeStringField("payment_code", object.paymentCode);
    }
    // Null values are omitted rather than written as JSON null, so an entry with only price "100"
    // set becomes {"price":"100"}.
    if (object.price != null) {
      jsonGenerator.writeStringField("price", object.price);
    }
    if (object.serviceCode != null) {
      jsonGenerator.writeStringField("service_code", object.serviceCode);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
