/*
 * Converts between one JSON ticket object and GetTicketResponse.Ticket, whose four fields are all
 * strings. The Data mapper calls parse once per array element, and parse returns null for an
 * element that is not an object. serialize writes each non-null field under the same key that
 * parseField reads.
 */
package jp.ixrivo.app.common.ticket;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GetTicketResponse$Ticket$$JsonObjectMapper extends JsonMapper<GetTicketResponse.Ticket> {

  @Override
  public GetTicketResponse.Ticket parse(JsonParser jsonParser) throws IOException {
    GetTicketResponse.Ticket instance = new GetTicketResponse.Ticket();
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
      // parseField matches keys exactly and case-sensitively; an unknown key is ignored, and a
      // repeated key keeps its last value.
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GetTicketResponse.Ticket instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("create_time".equals(fieldName)) {
      // getValueAsString returns a number or boolean as its text and yields null for JSON null or
      // a nested object or array.
      instance.setCreateTime(jsonParser.getValueAsString(null));
    } else if ("ticket_id".equals(fieldName)) {
      instance.setTicketId(jsonParser.getValueAsString(null));
    } else if ("use_start_time".equals(fieldName)) {
      instance.setUseStartTime(jsonParser.getValueAsString(null));
    } else if ("use_stop_time".equals(fieldName)) {
      instance.setUseStopTime(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(GetTicketResponse.Ticket object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.getCreateTime() != null) {
      jsonGenerator.writeStringField("create_time", object.getCreateTime());
    }

    if (object.getTicketId() != null) {
      jsonGenerator.writeStringField("ticket_id", object.getTicketId());
    }

    if (object.getUseStartTime() != null) {
      jsonGenerator.writeStringField("use_start_time", object.getUseStartTime());
    }

    if (object.getUseStopTime() != null) {
      jsonGenerator.writeStringField("use_stop_time", object.getUseStopTime());
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
