/*
 * Converts AccountAllocateRequest.JsonResponse.Data to and from a JSON object whose keys
 * access_date, expire_date and temp_id map to accessDate, expireDate and tempId.
 */
package jp.ixrivo.app.common.authentication;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AccountAllocateRequest$JsonResponse$Data$$JsonObjectMapper extends JsonMapper<AccountAllocateRequest.JsonResponse.Data> {

  @Override
  public AccountAllocateRequest.JsonResponse.Data parse(JsonParser jsonParser) throws IOException {
    AccountAllocateRequest.JsonResponse.Data parsed = new AccountAllocateRequest.JsonResponse.Data();
    if (jsonParser.getCurrentToken() == null)jsonParser.nextToken();
    // Reached when "data" holds a non-object such as null, a string or an array. skipChildren
    // consumes an array value, and the null returned is stored by the enclosing response as its
    // data field.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(parsed, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return parsed;
  }

  @Override
  public void parseField(AccountAllocateRequest.JsonResponse.Data instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Each matching key overwrites its field, so if a key repeats, the last value wins; keys not
    // listed here are ignored.
    if ("access_date".equals(fieldName)) {
      // Numbers and booleans come back as their text, so 20 becomes "20", while JSON null, objects
      // and arrays give null.
      instance.accessDate = jsonParser.getValueAsString(null);
    }
    else if ("expire_date".equals(fieldName)) {
      instance.expireDate = jsonParser.getValueAsString(null);
    }
    else if ("temp_id".equals(fieldName)) {
      instance.tempId = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(AccountAllocateRequest.JsonResponse.Data object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The output key order is fixed as access_date, expire_date, temp_id, whatever order the keys
    // were parsed in.
    if (object.accessDate != null) {
      jsonGenerator.writeStringField("access_date", object.accessDate);
    }
    if (object.expireDate != null) {
      jsonGenerator.writeStringField("expire_date", object.expireDate);
    }
    if (object.tempId != null) {
      jsonGenerator.writeStringField("temp_id", object.tempId);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
