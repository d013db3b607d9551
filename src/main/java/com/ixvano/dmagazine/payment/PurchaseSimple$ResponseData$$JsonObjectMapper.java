/*
 * Reads and writes PurchaseSimple.ResponseData as a flat JSON object using Jackson's streaming
 * parser and generator under LoganSquare's JsonMapper. parse steps through the object's fields,
 * and parseField stores "fkey", "order_id" and "result" as strings while dropping other keys.
 * serialize writes back whichever of the three are non-null.
 */
package com.ixvano.dmagazine.payment;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PurchaseSimple$ResponseData$$JsonObjectMapper extends JsonMapper<PurchaseSimple.ResponseData> {
  @Override
  public PurchaseSimple.ResponseData parse(JsonParser jsonParser) throws IOException {
    PurchaseSimple.ResponseData instance = new PurchaseSimple.ResponseData();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a field name. After parseField, skipChildren leaves the parser on the
    // value's last token, so the next nextToken reaches the following name or the closing brace.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PurchaseSimple.ResponseData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("fkey".equals(fieldName)) {
      // Non-string scalars such as numbers are returned as their text, so a numeric order id still
      // lands here as a string.
      instance.mFkey = jsonParser.getValueAsString(null);
      return;
    }
    if ("order_id".equals(fieldName)) {
      instance.mOrderId = jsonParser.getValueAsString(null);
      return;
    }
    if ("result".equals(fieldName)) {
      instance.mResult = jsonParser.getValueAsString(null);
      return;
    }
  }

  @Override
  public void serialize(PurchaseSimple.ResponseData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out instead of being written as JSON null, so a round trip keeps them
    // null.
    if (object.mFkey != null) {
      jsonGenerator.writeStringField("fkey", object.mFkey);
    }
    if (object.mOrderId != null) {
      jsonGenerator.writeStringField("order_id", object.mOrderId);
    }
    if (object.mResult != null) {
      jsonGenerator.writeStringField("result", object.mResult);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
