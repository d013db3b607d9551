/*
 * Maps the data object of the account release response to AccountReleaseRequest.JsonResponse.Data,
 * whose only field is accessDate under access_date. parse is entered from the response mapper on
 * the object's opening brace. serialize writes access_date only when it is set.
 */
package jp.ixrivo.app.common.authentication;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AccountReleaseRequest$JsonResponse$Data$$JsonObjectMapper extends JsonMapper<AccountReleaseRequest.JsonResponse.Data> {
  @Override
  public AccountReleaseRequest.JsonResponse.Data parse(JsonParser jsonParser) throws IOException {
    AccountReleaseRequest.JsonResponse.Data instance = new AccountReleaseRequest.JsonResponse.Data();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A data value of JSON null arrives as VALUE_NULL, not as no token, so it ends here with null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Needed because every other key is ignored; their object or array values are skipped here
      // whole.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(AccountReleaseRequest.JsonResponse.Data instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("access_date".equals(fieldName)) {
      instance.accessDate = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(AccountReleaseRequest.JsonResponse.Data object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.accessDate != null) {
      jsonGenerator.writeStringField("access_date", object.accessDate);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
