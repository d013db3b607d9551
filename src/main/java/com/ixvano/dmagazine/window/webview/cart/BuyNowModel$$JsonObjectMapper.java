/*
 * Reads and writes the outer BuyNowModel through LoganSquare's JsonMapper contract. The model has
 * no fields of its own, so parsing walks past a whole object and keeps nothing, and serializing
 * emits at most an empty pair of braces.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class BuyNowModel$$JsonObjectMapper extends JsonMapper<BuyNowModel> {
  public com.ixvano.dmagazine.window.webview.cart.BuyNowModel parse(JsonParser jsonParser)
      throws IOException {
    com.ixvano.dmagazine.window.webview.cart.BuyNowModel instance = new com.ixvano.dmagazine.window.webview.cart.BuyNowModel();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, such as a JSON null or a string, yields null instead of an
    // instance; skipChildren first steps over it when it is an array.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each key is read, the parser is moved onto its value, and that value is passed to
    // parseField, which assigns nothing. skipChildren then jumps past a nested object or array, so
    // the loop next lands on the following key.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(
      com.ixvano.dmagazine.window.webview.cart.BuyNowModel instance, String fieldName,
      JsonParser jsonParser) throws IOException {
  }

  public void serialize(com.ixvano.dmagazine.window.webview.cart.BuyNowModel object,
      JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false nothing is written, because the enclosing caller owns the
    // braces.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
