/*
 * Converts between a JSON object and a UseTicketResponse holding a "result" string and a
 * "used_ticket_id" string. parse loops over the object's fields, and parseField stores the two
 * known keys and ignores the rest. serialize writes back whichever of them is non-null.
 */
package jp.ixrivo.app.common.ticket;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UseTicketResponse$$JsonObjectMapper extends JsonMapper<UseTicketResponse> {

  @Override
  public UseTicketResponse parse(JsonParser jsonParser) throws IOException {
    UseTicketResponse instance = new UseTicketResponse();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name onto its value, which is the token that parseField reads.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(UseTicketResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("result".equals(fieldName)) {
      // A numeric value is stored as its text, for example 123 becomes "123", and JSON null leaves
      // the field null.
      instance.setResult(jsonParser.getValueAsString(null));
    } else if ("used_ticket_id".equals(fieldName)) {
      instance.setUsedTicketId(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(UseTicketResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With false, the caller must have opened the enclosing object itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.getResult() != null) {
      jsonGenerator.writeStringField("result", object.getResult());
    }

    if (object.getUsedTicketId() != null) {
      jsonGenerator.writeStringField("used_ticket_id", object.getUsedTicketId());
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
