/*
 * Reads and writes the account release response, AccountReleaseRequest.JsonResponse, made of a
 * string result and a nested data object. The nested part is delegated to the Data mapper kept in
 * DATA__JSONOBJECTMAPPER, both when parseField meets the data key and when serialize writes it.
 * Null members are not written.
 */
package jp.ixrivo.app.common.authentication;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AccountReleaseRequest$JsonResponse$$JsonObjectMapper extends JsonMapper<AccountReleaseRequest.JsonResponse> {
  /**
   * Resolved through LoganSquare once, at class initialisation, rather than on each call.
   */
  private static final JsonMapper<AccountReleaseRequest.JsonResponse.Data> DATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(AccountReleaseRequest.JsonResponse.Data.class);

  @Override
  public AccountReleaseRequest.JsonResponse parse(JsonParser jsonParser) throws IOException {
    AccountReleaseRequest.JsonResponse instance = new AccountReleaseRequest.JsonResponse();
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

  @Override
  public void parseField(AccountReleaseRequest.JsonResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      // If data is JSON null or not an object, the Data mapper returns null. An object is consumed
      // up to its closing brace, leaving nothing for skipChildren.
      instance.data = DATA__JSONOBJECTMAPPER.parse(jsonParser);
    } else if ("result".equals(fieldName)) {
      instance.result = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(AccountReleaseRequest.JsonResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.data != null) {
      // The key is written here and the value by the nested mapper, which opens and closes its own
      // object.
      jsonGenerator.writeFieldName("data");
      DATA__JSONOBJECTMAPPER.serialize(object.data, jsonGenerator, true);
    }
    if (object.result != null) {
      jsonGenerator.writeStringField("result", object.result);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
