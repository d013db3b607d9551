/*
 * Converts a ShowCartDataModel to and from JSON with Jackson's streaming API. The model has no
 * fields, so parse only walks the object and serialize writes at most an empty object.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ShowCartDataModel$$JsonObjectMapper extends JsonMapper<ShowCartDataModel> {
  @Override
  public ShowCartDataModel parse(JsonParser jsonParser) throws IOException {
    ShowCartDataModel instance = new ShowCartDataModel();
    // A fresh parser has no current token, so one is read before the object start is checked.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as JSON null or an array, is skipped and yields null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Every key is ignored, and skipChildren steps over nested values so the loop stays at the
      // top object level.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(ShowCartDataModel instance, String fieldName, JsonParser jsonParser) throws IOException {
  }

  @Override
  public void serialize(ShowCartDataModel object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, nothing is written.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
