/*
 * Converts between a JSON object and a GetTicketRequest. parse steps through the object's fields
 * and hands each to parseField, which copies only "account_id"; serialize writes that key back
 * when it is non-null.
 */
package jp.ixrivo.app.common.ticket;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GetTicketRequest$$JsonObjectMapper extends JsonMapper<GetTicketRequest> {

  @Override
  public GetTicketRequest parse(JsonParser jsonParser) throws IOException {
    GetTicketRequest instance = new GetTicketRequest();
    // An unadvanced parser has no current token, so step onto the first one; on empty input it
    // stays null and parse returns null.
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
      // Skips a nested object or array value that parseField left unread, keeping the loop aligned
      // on the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GetTicketRequest instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("account_id".equals(fieldName)) {
      instance.setAccountId(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(GetTicketRequest object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.getAccountId() != null) {
      jsonGenerator.writeStringField("account_id", object.getAccountId());
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
