/*
 * Reads and writes the outer GetCartDataCountModel, which carries no fields. A parsed object
 * therefore comes back as an empty instance whatever keys it holds, and serialization writes
 * either {} or nothing, depending on writeStartAndEnd.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GetCartDataCountModel$$JsonObjectMapper extends JsonMapper<GetCartDataCountModel> {
  public com.ixvano.dmagazine.window.webview.cart.GetCartDataCountModel parse(
      JsonParser jsonParser) throws IOException {
    com.ixvano.dmagazine.window.webview.cart.GetCartDataCountModel instance = new com.ixvano.dmagazine.window.webview.cart.GetCartDataCountModel();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Returns null for any non-object input, so callers must accept a null result for a value like
    // null or 3.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Needed because parseField leaves nested values unread; without this step an object value's
      // inner keys would be taken as keys of this object.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(
      com.ixvano.dmagazine.window.webview.cart.GetCartDataCountModel instance,
      String fieldName, JsonParser jsonParser) throws IOException {
  }

  public void serialize(
      com.ixvano.dmagazine.window.webview.cart.GetCartDataCountModel object,
      JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // The two braces are the only output, and both depend on the same flag.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
