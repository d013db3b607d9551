/*
 * Converts the nested "data" object of a user-get response to UserGetResponseData and back, field
 * by field, under the JSON names the data class declares. parse is called by the response mapper
 * with the parser already on the value of "data". It returns either a filled instance or null and
 * leaves the parser on this object's closing brace so the outer loop can continue. serialize
 * writes the same names back, but only for fields that hold a value.
 */
package com.ixvano.dmagazine.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UserGetData$UserGetResponseData$$JsonObjectMapper extends JsonMapper<UserGetData.UserGetResponseData> {
  @Override
  public UserGetData.UserGetResponseData parse(JsonParser jsonParser) throws IOException {
    UserGetData.UserGetResponseData instance = new UserGetData.UserGetResponseData();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Returns null when the value is not an object. For example, "data": null leaves
    // UserGetResponse.mData null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren(); return null;
    }
    // Each pass reads a field name, steps to its value and lets parseField store it. skipChildren
    // then passes over an unknown object or array value, so it cannot be mistaken for fields of
    // this object.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(UserGetData.UserGetResponseData instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("access_date".equals(fieldName)) {
      instance.mAccessDate = jsonParser.getValueAsString(null);
    } else if ("account".equals(fieldName)) {
      instance.mAccount = jsonParser.getValueAsString(null);
    } else if ("account_code".equals(fieldName)) {
      instance.mAccountCode = jsonParser.getValueAsString(null);
    } else if ("account_id".equals(fieldName)) {
      instance.mAccountId = jsonParser.getValueAsString(null);
    } else if ("associated_id".equals(fieldName)) {
      instance.mAssociatedId = jsonParser.getValueAsString(null);
    } else if ("expire_date".equals(fieldName)) {
      // Stored separately from expire_date; getUser copies this value into mExpireDate only when
      // mExpireDate is empty.
      instance.mExpireDate = jsonParser.getValueAsString(null);
    } else if ("expire_time".equals(fieldName)) {
      instance.mExpireTime = jsonParser.getValueAsString(null);
    } else if ("invalid_flg".equals(fieldName)) {
      instance.mInvalidFlg = jsonParser.getValueAsString(null);
    } else if ("mw_subscription".equals(fieldName)) {
      instance.mMwSubscription = jsonParser.getValueAsString(null);
    } else if ("related_id".equals(fieldName)) {
      instance.mRelatedId = jsonParser.getValueAsString(null);
    } else if ("service_code".equals(fieldName)) {
      instance.mServiceCode = jsonParser.getValueAsString(null);
    } else if ("service_id".equals(fieldName)) {
      instance.mServiceId = jsonParser.getValueAsString(null);
    } else if ("service_plan_id".equals(fieldName)) {
      instance.mServicePlanId = jsonParser.getValueAsString(null);
    } else if ("service_plan_id_b".equals(fieldName)) {
      instance.mServicePlanIdB = jsonParser.getValueAsString(null);
    } else if ("status_time".equals(fieldName)) {
      instance.mStatusTime = jsonParser.getValueAsString(null);
    } else if ("status_type".equals(fieldName)) {
      instance.mStatusType = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(UserGetData.UserGetResponseData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.mAccessDate != null) {
      jsonGenerator.writeStringField("access_date", object.mAccessDate);
    }
    if (object.mAccount != null) {
      jsonGenerator.writeStringField("account", object.mAccount);
    }
    if (object.mAccountCode != null) {
      jsonGenerator.writeStringField("account_code", object.mAccountCode);
    }
    if (object.mAccountId != null) {
      jsonGenerator.writeStringField("account_id", object.mAccountId);
    }
    if (object.mAssociatedId != null) {
      jsonGenerator.writeStringField("associated_id", object.mAssociatedId);
    }
    if (object.mExpireDate != null) {
      jsonGenerator.writeStringField("expire_date", object.mExpireDate);
    }
    if (object.mExpireTime != null) {
      jsonGenerator.writeStringField("expire_time", object.mExpireTime);
    }
    if (object.mInvalidFlg != null) {
      jsonGenerator.writeStringField("invalid_flg", object.mInvalidFlg);
    }
    if (object.mMwSubscription != null) {
      jsonGenerator.writeStringField("mw_subscription", object.mMwSubscription);
    }
    if (object.mRelatedId != null) {
      jsonGenerator.writeStringField("related_id", object.mRelatedId);
    }
    if (object.mServiceCode != null) {
      jsonGenerator.writeStringField("service_code", object.mServiceCode);
    }
    if (object.mServiceId != null) {
      jsonGenerator.writeStringField("service_id", object.mServiceId);
    }
    if (object.mServicePlanId != null) {
      jsonGenerator.writeStringField("service_plan_id", object.mServicePlanId);
    }
    if (object.mServicePlanIdB != null) {
      jsonGenerator.writeStringField("service_plan_id_b", object.mServicePlanIdB);
    }
    if (object.mStatusTime != null) {
      jsonGenerator.writeStringField("status_time", object.mStatusTime);
    }
    if (object.mStatusType != null) {
      jsonGenerator.writeStringField("status_type", object.mStatusType);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
