/*
 * Maps the data object of the account extend response to AccountExtendRequest.JsonResponse.Data,
 * three string fields under access_date, expire_date and temp_id, and writes it back with null
 * fields omitted. When reached from the response mapper, parse starts with the parser already on
 * the object's opening brace, so the null-token step is passed over.
 */
package jp.ixrivo.app.common.authentication;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AccountExtendRequest$JsonResponse$Data$$JsonObjectMapper extends JsonMapper<AccountExtendRequest.JsonResponse.Data> {
  @Override
  public AccountExtendRequest.JsonResponse.Data parse(JsonParser jsonParser) throws IOException {
    AccountExtendRequest.JsonResponse.Data instance = new AccountExtendRequest.JsonResponse.Data();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // On a JSON null value the current token is VALUE_NULL, not null, so the call lands here and
    // the response's data stays null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Keeps nested values under unknown keys from being read as keys of this object.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(AccountExtendRequest.JsonResponse.Data instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("access_date".equals(fieldName)) {
      instance.accessDate = jsonParser.getValueAsString(null);
    } else if ("expire_date".equals(fieldName)) {
      instance.expireDate = jsonParser.getValueAsString(null);
    } else if ("temp_id".equals(fieldName)) {
      // Keys other than the three above are ignored without error.
      instance.tempId = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(AccountExtendRequest.JsonResponse.Data object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // The response mapper passes true, so the braces are written here.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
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
