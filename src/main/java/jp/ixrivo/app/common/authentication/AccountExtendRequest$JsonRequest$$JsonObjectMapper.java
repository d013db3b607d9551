/*
 * Maps the account extend request body between JSON and AccountExtendRequest.JsonRequest, which
 * has four string fields under snake_case keys. parse walks one JSON object and passes each key to
 * parseField, which fills the matching field. serialize writes the fields back and leaves out any
 * that are null.
 */
package jp.ixrivo.app.common.authentication;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AccountExtendRequest$JsonRequest$$JsonObjectMapper extends JsonMapper<AccountExtendRequest.JsonRequest> {
  @Override
  public AccountExtendRequest.JsonRequest parse(JsonParser jsonParser) throws IOException {
    AccountExtendRequest.JsonRequest instance = new AccountExtendRequest.JsonRequest();
    // A fresh parser has no current token, so it is advanced once onto the first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as an array or JSON null, is skipped whole and gives null
    // rather than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField left an object or array value unread, as it does for an unknown key, this
      // skips to its end. After a scalar it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(AccountExtendRequest.JsonRequest instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("expire_date".equals(fieldName)) {
      // A number comes back as its text, and JSON null as null.
      instance.expireDate = jsonParser.getValueAsString(null);
    } else if ("owner_id".equals(fieldName)) {
      instance.ownerId = jsonParser.getValueAsString(null);
    } else if ("service_id".equals(fieldName)) {
      instance.serviceId = jsonParser.getValueAsString(null);
    } else if ("temp_id".equals(fieldName)) {
      instance.tempId = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(AccountExtendRequest.JsonRequest object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.expireDate != null) {
      jsonGenerator.writeStringField("expire_date", object.expireDate);
    }
    if (object.ownerId != null) {
      jsonGenerator.writeStringField("owner_id", object.ownerId);
    }
    if (object.serviceId != null) {
      jsonGenerator.writeStringField("service_id", object.serviceId);
    }
    if (object.tempId != null) {
      jsonGenerator.writeStringField("temp_id", object.tempId);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
