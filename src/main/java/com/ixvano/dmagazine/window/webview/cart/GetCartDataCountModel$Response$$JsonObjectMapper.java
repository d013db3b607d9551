/*
 * Converts GetCartDataCountModel.Response to and from JSON. The int data and boolean result come
 * from the parser's lenient coercions, and status_code is read as a string. serialize always
 * writes data and result, because primitives have no null, and writes status_code only when it is
 * set.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GetCartDataCountModel$Response$$JsonObjectMapper extends JsonMapper<GetCartDataCountModel.Response> {
  public GetCartDataCountModel.Response parse(JsonParser jsonParser) throws IOException {
    GetCartDataCountModel.Response instance = new GetCartDataCountModel.Response();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input returns null, so a caller cannot tell it apart from a missing response
    // body.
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

  public void parseField(GetCartDataCountModel.Response instance, String fieldName,
      JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      // getValueAsInt coerces where it can: 7 or "7" give 7, while null, "abc" or an object give
      // 0. This makes a missing or unreadable count look like zero.
      instance.data = jsonParser.getValueAsInt();
    } else if ("result".equals(fieldName)) {
      // getValueAsBoolean treats true, a non-zero integer such as 1 and the string "true" as true.
      // false, null, 0 and other strings give false.
      instance.result = jsonParser.getValueAsBoolean();
    } else if ("status_code".equals(fieldName)) {
      instance.statusCode = jsonParser.getValueAsString(null);
    }
  }

  public void serialize(GetCartDataCountModel.Response object, JsonGenerator jsonGenerator,
      boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A default Response still writes "data":0,"result":false, because these fields cannot be
    // omitted.
    jsonGenerator.writeNumberField("data", object.data);
    jsonGenerator.writeBooleanField("result", object.result);
    if (object.statusCode != null) {
      jsonGenerator.writeStringField("status_code", object.statusCode);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
