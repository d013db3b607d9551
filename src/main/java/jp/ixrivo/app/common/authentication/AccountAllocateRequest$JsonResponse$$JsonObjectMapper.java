/*
 * Converts AccountAllocateRequest.JsonResponse to and from JSON. It reads result as text and
 * passes the nested data object to the Data mapper in both directions.
 */
package jp.ixrivo.app.common.authentication;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class AccountAllocateRequest$JsonResponse$$JsonObjectMapper extends JsonMapper<AccountAllocateRequest.JsonResponse> {

  /**
   * Looked up once when this class is initialised and reused for every parse and serialize call.
   */
  private static final JsonMapper<AccountAllocateRequest.JsonResponse.Data> DATA_JSON_OBJECT_MAPPER = LoganSquare.mapperFor(AccountAllocateRequest.JsonResponse.Data.class);

  @Override
  public AccountAllocateRequest.JsonResponse parse(JsonParser jsonParser) throws IOException {
    AccountAllocateRequest.JsonResponse parsed = new AccountAllocateRequest.JsonResponse();
    if (jsonParser.getCurrentToken() == null)jsonParser.nextToken();
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A non-object input, for example the literal null, yields null instead of an empty
      // response, so a caller of parse must check for null.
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
  public void parseField(AccountAllocateRequest.JsonResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      // The parser already sits on the value token, so the Data mapper starts at its START_OBJECT
      // and finishes on the matching END_OBJECT; the skipChildren after parseField then has
      // nothing to skip. A "data" of null gives a null data field.
      instance.data = DATA_JSON_OBJECT_MAPPER.parse(jsonParser);
    }
    else if ("result".equals(fieldName)) {
      instance.result = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(AccountAllocateRequest.JsonResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.data != null) {
      jsonGenerator.writeFieldName("data");
      // Passes true because only the key was written here, so the Data mapper must open and close
      // the nested object itself.
      DATA_JSON_OBJECT_MAPPER.serialize(object.data, jsonGenerator, true);
    }
    if (object.result != null) {
      jsonGenerator.writeStringField("result", object.result);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
