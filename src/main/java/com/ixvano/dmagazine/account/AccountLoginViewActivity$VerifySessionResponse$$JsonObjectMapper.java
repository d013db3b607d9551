/*
 * Converts the outer verify-session response to and from VerifySessionResponse: a "result" string
 * plus a nested "data" object. The nested object is passed to the VerifySessionData mapper, which
 * is looked up once and kept in a static field. parse and serialize follow the same field-by-field
 * pattern as that mapper.
 */
package com.ixvano.dmagazine.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AccountLoginViewActivity$VerifySessionResponse$$JsonObjectMapper extends JsonMapper<AccountLoginViewActivity.VerifySessionResponse> {
  /**
   * Resolved once when the class is initialised and shared by every parse and serialize call for
   * the nested "data" object.
   */
  private static final JsonMapper<AccountLoginViewActivity.VerifySessionData> COM_IXVANO_DMAGAZINE_ACCOUNT_ACCOUNTLOGINVIEWACTIVITY_VERIFYSESSIONDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(AccountLoginViewActivity.VerifySessionData.class);

  public AccountLoginViewActivity.VerifySessionResponse parse(JsonParser jsonParser) throws IOException {
    AccountLoginViewActivity.VerifySessionResponse instance = new AccountLoginViewActivity.VerifySessionResponse();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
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

  public void parseField(AccountLoginViewActivity.VerifySessionResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      // The nested mapper reads up to the data object's closing brace; if "data" is not an object,
      // mData becomes null.
      instance.mData = COM_IXVANO_DMAGAZINE_ACCOUNT_ACCOUNTLOGINVIEWACTIVITY_VERIFYSESSIONDATA__JSONOBJECTMAPPER.parse(jsonParser);
    }
    else if ("result".equals(fieldName)) {
      // A non-string scalar result such as the number 0 becomes its text "0".
      instance.mResult = jsonParser.getValueAsString(null);
    }
  }

  public void serialize(AccountLoginViewActivity.VerifySessionResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.mData != null) {
      jsonGenerator.writeFieldName("data");
      // The nested object is written with its own braces because only the field name precedes it
      // here.
      COM_IXVANO_DMAGAZINE_ACCOUNT_ACCOUNTLOGINVIEWACTIVITY_VERIFYSESSIONDATA__JSONOBJECTMAPPER.serialize(object.mData, jsonGenerator, true);
    }
    if (object.mResult != null) {
      jsonGenerator.writeStringField("result", object.mResult);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
