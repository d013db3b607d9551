/*
 * Maps PurchaseSimple.RequestData to and from a single-level JSON object through LoganSquare's
 * JsonMapper. parse accepts only an object and walks its fields, letting parseField copy the six
 * known string keys into the public fields and ignore any other key. serialize writes those six
 * keys in alphabetical order and skips nulls. With writeStartAndEnd true, an instance whose fields
 * are all null becomes {}.
 */
package com.ixvano.dmagazine.payment;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PurchaseSimple$RequestData$$JsonObjectMapper extends JsonMapper<PurchaseSimple.RequestData> {
  @Override
  public PurchaseSimple.RequestData parse(JsonParser jsonParser) throws IOException {
    PurchaseSimple.RequestData instance = new PurchaseSimple.RequestData();
    // A fresh parser has no current token yet, and stepping once puts it on the opening brace when
    // the input is an object.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input gives null rather than an instance, after skipChildren consumes any array
    // contents.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name to its value, which parseField then reads as the current token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Steps over any nested object or array a value may hold, which parseField does not read, so
      // the loop resumes at the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PurchaseSimple.RequestData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("account_id".equals(fieldName)) {
      instance.mAccountId = jsonParser.getValueAsString(null);
      return;
    }
    if ("content_code".equals(fieldName)) {
      instance.mContentCode = jsonParser.getValueAsString(null);
      return;
    }
    if ("device_info".equals(fieldName)) {
      // A value that is an object or array is not flattened into text; getValueAsString(null)
      // gives null for it.
      instance.mDeviceInfo = jsonParser.getValueAsString(null);
      return;
    }
    if ("order_info".equals(fieldName)) {
      instance.mOrderInfo = jsonParser.getValueAsString(null);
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
  public void serialize(PurchaseSimple.RequestData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When writeStartAndEnd is false the braces are left to the caller, which can then merge these
    // fields into a larger object.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.mAccountId != null) {
      jsonGenerator.writeStringField("account_id", object.mAccountId);
    }
    if (object.mContentCode != null) {
      jsonGenerator.writeStringField("content_code", object.mContentCode);
    }
    if (object.mDeviceInfo != null) {
      jsonGenerator.writeStringField("device_info", object.mDeviceInfo);
    }
    if (object.mOrderInfo != null) {
      jsonGenerator.writeStringField("order_info", object.mOrderInfo);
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
