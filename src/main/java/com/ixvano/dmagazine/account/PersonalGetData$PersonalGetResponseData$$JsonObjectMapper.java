/*
 * Reads the nested "data" object of the personal-get response into PersonalGetResponseData,
 * keeping only account_id, ss_info1 and ss_info3 as strings, and writes those fields back out.
 * parse positions the parser, walks the object's fields through parseField and returns null for
 * any non-object value.
 */
package com.ixvano.dmagazine.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Reads and writes the "data" object. Every field is a string, and keys not listed here are
 * skipped.
 */
public final class PersonalGetData$PersonalGetResponseData$$JsonObjectMapper extends JsonMapper<PersonalGetData.PersonalGetResponseData> {
  @Override
  public PersonalGetData.PersonalGetResponseData parse(JsonParser jsonParser) throws IOException {
    PersonalGetData.PersonalGetResponseData instance = new PersonalGetData.PersonalGetResponseData();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // When "data" is JSON null, this returns null and mData stays null. PersonalGet reports that
      // case as step "1,1".
      jsonParser.skipChildren(); return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // This steps over the contents of a nested object or array under any key, so the loop ends
      // on this object's own END_OBJECT.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PersonalGetData.PersonalGetResponseData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("account_id".equals(fieldName)) {
      // getValueAsString(null) turns a number or boolean into its text, so 1 gives "1". JSON null,
      // an object or an array gives null.
      instance.mAccountId = jsonParser.getValueAsString(null);
    } else if ("ss_info1".equals(fieldName)) {
      instance.mSsInfo1 = jsonParser.getValueAsString(null);
    } else if ("ss_info3".equals(fieldName)) {
      instance.mSsInfo3 = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(PersonalGetData.PersonalGetResponseData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null field is left out of the output, not written as JSON null.
    if (object.mAccountId != null) {
      jsonGenerator.writeStringField("account_id", object.mAccountId);
    }
    if (object.mSsInfo1 != null) {
      jsonGenerator.writeStringField("ss_info1", object.mSsInfo1);
    }
    if (object.mSsInfo3 != null) {
      jsonGenerator.writeStringField("ss_info3", object.mSsInfo3);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
