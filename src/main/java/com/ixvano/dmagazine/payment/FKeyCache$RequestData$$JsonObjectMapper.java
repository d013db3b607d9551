/*
 * Converts FKeyCache.RequestData to and from a flat JSON object for the LoganSquare library,
 * reading with a Jackson JsonParser and writing with a JsonGenerator. parse walks the object one
 * field at a time and hands each value to parseField, which copies the four known string keys into
 * the matching public fields. serialize writes the same keys back and leaves out any field that is
 * null.
 */
package com.ixvano.dmagazine.payment;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class FKeyCache$RequestData$$JsonObjectMapper extends JsonMapper<FKeyCache.RequestData> {
  @Override
  public FKeyCache.RequestData parse(JsonParser jsonParser) throws IOException {
    FKeyCache.RequestData instance = new FKeyCache.RequestData();
    // A parser that has not been advanced yet has no current token, so it is moved onto the first
    // one before the object check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as an array or a bare string, has any nested content
    // skipped and yields null instead of an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If the value was a nested object or array, skipChildren moves past its closing token so
      // the next pass lands on a field name; for scalar values it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(FKeyCache.RequestData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("account_id".equals(fieldName)) {
      // getValueAsString(null) gives text for scalar values and null for JSON null, objects and
      // arrays.
      instance.mAccountId = jsonParser.getValueAsString(null);
      return;
    }
    if ("content_code".equals(fieldName)) {
      instance.mContentCode = jsonParser.getValueAsString(null);
      return;
    }
    if ("product_id".equals(fieldName)) {
      instance.mProductId = jsonParser.getValueAsString(null);
      return;
    }
    if ("service_code".equals(fieldName)) {
      instance.mServiceCode = jsonParser.getValueAsString(null);
      return;
    }
  }

  @Override
  public void serialize(FKeyCache.RequestData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.mAccountId != null) {
      jsonGenerator.writeStringField("account_id", object.mAccountId);
    }
    if (object.mContentCode != null) {
      jsonGenerator.writeStringField("content_code", object.mContentCode);
    }
    if (object.mProductId != null) {
      jsonGenerator.writeStringField("product_id", object.mProductId);
    }
    if (object.mServiceCode != null) {
      jsonGenerator.writeStringField("service_code", object.mServiceCode);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
