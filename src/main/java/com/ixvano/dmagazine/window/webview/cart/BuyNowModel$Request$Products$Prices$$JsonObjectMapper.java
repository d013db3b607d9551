/*
 * Maps the flat BuyNowModel.Request.Products.Prices record of four string fields: currency,
 * payment_code, price and service_code. parse checks for an opening brace and feeds each key to
 * parseField, and serialize writes each field that is not null. This mapper has no nested mappers,
 * so it is the innermost level that the Products mapper recurses into.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class BuyNowModel$Request$Products$Prices$$JsonObjectMapper extends JsonMapper<BuyNowModel.Request.Products.Prices> {
  public BuyNowModel.Request.Products.Prices parse(JsonParser jsonParser) throws IOException {
    BuyNowModel.Request.Products.Prices instance = new BuyNowModel.Request.Products.Prices();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value such as a JSON null gives null, so a products entry like "prices":[null]
    // holds a null element.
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

  public void parseField(BuyNowModel.Request.Products.Prices instance, String fieldName,
      JsonParser jsonParser) throws IOException {
    // Every field uses getValueAsString(null). A scalar such as price 120 or true is kept as its
    // text, "120" or "true", while a JSON null, object or array gives null.
    if ("currency".equals(fieldName)) {
      instance.currency = jsonParser.getValueAsString(null);
    } else if ("payment_code".equals(fieldName)) {
      instance.paymentCode = jsonParser.getValueAsString(null);
    } else if ("price".equals(fieldName)) {
      instance.price = jsonParser.getValueAsString(null);
    } else if ("service_code".equals(fieldName)) {
      // Keys that match none of the four names fall through and are skipped by the caller's
      // skipChildren.
      instance.serviceCode = jsonParser.getValueAsString(null);
    }
  }

  public void serialize(BuyNowModel.Request.Products.Prices object, JsonGenerator jsonGenerator,
      boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Absent fields are omitted, so a Prices holding only price "120" writes {"price":"120"}.
    if (object.currency != null) {
      jsonGenerator.writeStringField("currency", object.currency);
    }
    if (object.paymentCode != null) {
      jsonGenerator.writeStringField("payment_code", object.paymentCode);
    }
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
