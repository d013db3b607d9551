/*
 * Converts the session data JSON object to and from VerifySessionData using Jackson's streaming
 * parser and generator. parse walks the object one field at a time and passes each value to
 * parseField, which copies any of the ten known string keys into the matching field and ignores
 * other keys. serialize writes each non-null field back under the same key.
 */
package com.ixvano.dmagazine.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AccountLoginViewActivity$VerifySessionData$$JsonObjectMapper extends JsonMapper<AccountLoginViewActivity.VerifySessionData> {
  public AccountLoginViewActivity.VerifySessionData parse(JsonParser jsonParser) throws IOException {
    AccountLoginViewActivity.VerifySessionData instance = new AccountLoginViewActivity.VerifySessionData();
    // At the very start of input the parser has no current token yet, so it is advanced once to
    // reach the opening brace.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as JSON null, a string or an array, is skipped and
    // yields null rather than an empty instance, so callers must check for null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a FIELD_NAME token, reads the name, then steps onto its value.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // When parseField left a nested object or array unread, such as an unknown key holding an
      // object, this skips past it so the loop resumes at the next field name; for scalar values
      // it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Unknown keys match no branch and are dropped. If a key appears twice, the last value wins.
   */
  public void parseField(AccountLoginViewActivity.VerifySessionData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("access_date".equals(fieldName)) {
      // getValueAsString turns numbers and booleans into their text (123 becomes "123") and gives
      // null for JSON null, objects and arrays.
      instance.mAccessDate = jsonParser.getValueAsString(null);
    }
    else if ("account_id".equals(fieldName)) {
      instance.mAccountId = jsonParser.getValueAsString(null);
    }
    else if ("account_key".equals(fieldName)) {
      instance.mAccountKey = jsonParser.getValueAsString(null);
    }
    else if ("birthday".equals(fieldName)) {
      instance.mBirthday = jsonParser.getValueAsString(null);
    }
    else if ("dmgzn_subscription".equals(fieldName)) {
      instance.mDmgznSubscription = jsonParser.getValueAsString(null);
    }
    else if ("expire_date".equals(fieldName)) {
      instance.mExpireDate = jsonParser.getValueAsString(null);
    }
    else if ("gender".equals(fieldName)) {
      instance.mGender = jsonParser.getValueAsString(null);
    }
    else if ("id".equals(fieldName)) {
      instance.mId = jsonParser.getValueAsString(null);
    }
    else if ("line_subscription".equals(fieldName)) {
      instance.mLineSubscription = jsonParser.getValueAsString(null);
    }
    else if ("service_plan_id".equals(fieldName)) {
      instance.mServicePlanId = jsonParser.getValueAsString(null);
    }
  }

  public void serialize(AccountLoginViewActivity.VerifySessionData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, only the fields are written, so a caller can add them to an
    // object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out rather than written as JSON null, so a parse and serialize round
    // trip drops keys whose values were null.
    if (object.mAccessDate != null) {
      jsonGenerator.writeStringField("access_date", object.mAccessDate);
    }
    if (object.mAccountId != null) {
      jsonGenerator.writeStringField("account_id", object.mAccountId);
    }
    if (object.mAccountKey != null) {
      jsonGenerator.writeStringField("account_key", object.mAccountKey);
    }
    if (object.mBirthday != null) {
      jsonGenerator.writeStringField("birthday", object.mBirthday);
    }
    if (object.mDmgznSubscription != null) {
      jsonGenerator.writeStringField("dmgzn_subscription", object.mDmgznSubscription);
    }
    if (object.mExpireDate != null) {
      jsonGenerator.writeStringField("expire_date", object.mExpireDate);
    }
    if (object.mGender != null) {
      jsonGenerator.writeStringField("gender", object.mGender);
    }
    if (object.mId != null) {
      jsonGenerator.writeStringField("id", object.mId);
    }
    if (object.mLineSubscription != null) {
      jsonGenerator.writeStringField("line_subscription", object.mLineSubscription);
    }
    if (object.mServicePlanId != null) {
      jsonGenerator.writeStringField("service_plan_id", object.mServicePlanId);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
