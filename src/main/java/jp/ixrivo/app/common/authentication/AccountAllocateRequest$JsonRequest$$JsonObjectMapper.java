/*
 * Converts AccountAllocateRequest.JsonRequest to and from a JSON object with the keys owner_id and
 * service_id. parse walks the object's tokens and hands each key to parseField, and serialize
 * writes the two fields back.
 */
package jp.ixrivo.app.common.authentication;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AccountAllocateRequest$JsonRequest$$JsonObjectMapper extends JsonMapper<AccountAllocateRequest.JsonRequest> {

  @Override
  public AccountAllocateRequest.JsonRequest parse(JsonParser jsonParser) throws IOException {
    AccountAllocateRequest.JsonRequest parsed = new AccountAllocateRequest.JsonRequest();
    // A parser that has not been read yet has no current token, so it is advanced once; a parser
    // already on START_OBJECT is left in place.
    if (jsonParser.getCurrentToken() == null)jsonParser.nextToken();
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(parsed, fieldName, jsonParser);
      // Skips any object or array value that parseField ignored, such as one under an unknown key,
      // so the loop resumes at the next key; on a scalar it does nothing.
      jsonParser.skipChildren();
    }
    return parsed;
  }

  @Override
  public void parseField(AccountAllocateRequest.JsonRequest instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("owner_id".equals(fieldName)) {
      instance.ownerId = jsonParser.getValueAsString(null);
    }
    else if ("service_id".equals(fieldName)) {
      instance.serviceId = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(AccountAllocateRequest.JsonRequest object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out rather than written as null, and parse leaves absent keys null, so
    // a request with both fields null round-trips as {}.
    if (object.ownerId != null) {
      jsonGenerator.writeStringField("owner_id", object.ownerId);
    }
    if (object.serviceId != null) {
      jsonGenerator.writeStringField("service_id", object.serviceId);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
