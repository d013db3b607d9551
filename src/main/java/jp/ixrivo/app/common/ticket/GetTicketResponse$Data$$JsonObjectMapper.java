/*
 * Converts between the JSON "data" object and GetTicketResponse.Data, which holds an "access_date"
 * string and a "tickets" array. parseField reads the array element by element through the Ticket
 * mapper, and serialize writes it back the same way. GetTicketResponse's mapper calls into this
 * class for its nested value.
 */
package jp.ixrivo.app.common.ticket;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GetTicketResponse$Data$$JsonObjectMapper extends JsonMapper<GetTicketResponse.Data> {
  private static final JsonMapper<GetTicketResponse.Ticket> JP_IXRIVO_APP_COMMON_TICKET_GETTICKETRESPONSE_TICKET__JSONOBJECTMAPPER = LoganSquare.mapperFor(GetTicketResponse.Ticket.class);

  @Override
  public GetTicketResponse.Data parse(JsonParser jsonParser) throws IOException {
    GetTicketResponse.Data instance = new GetTicketResponse.Data();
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
  public void parseField(GetTicketResponse.Data instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("access_date".equals(fieldName)) {
      instance.setAccessDate(jsonParser.getValueAsString(null));
    } else if ("tickets".equals(fieldName)) {
      // Any non-array value, JSON null included, leaves tickets null, while [] gives an empty
      // list, so callers can tell the two apart.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<GetTicketResponse.Ticket> tempList = new ArrayList<GetTicketResponse.Ticket>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          GetTicketResponse.Ticket item;

          // A null or non-object element makes the Ticket mapper return null, and that null is
          // still added; for example [{...}, null] yields a list of size two.
          item = JP_IXRIVO_APP_COMMON_TICKET_GETTICKETRESPONSE_TICKET__JSONOBJECTMAPPER.parse(jsonParser);
          tempList.add(item);
        }
        // The parser now sits on END_ARRAY, so the skipChildren call in parse has nothing left to
        // skip.
        instance.setTickets(tempList);
      } else {
        instance.setTickets(null);
      }
    }
  }

  @Override
  public void serialize(GetTicketResponse.Data object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.getAccessDate() != null) {
      jsonGenerator.writeStringField("access_date", object.getAccessDate());
    }

    List<GetTicketResponse.Ticket> lists = object.getTickets();
    // A null list omits the key entirely, but an empty list writes "tickets": [].
    if (lists != null) {
      jsonGenerator.writeFieldName("tickets");
      jsonGenerator.writeStartArray();

      for (GetTicketResponse.Ticket listItem : lists) {
        // Null elements are dropped on output, so the [{...}, null] example writes back as a
        // one-element array.
        if (listItem != null) {
          JP_IXRIVO_APP_COMMON_TICKET_GETTICKETRESPONSE_TICKET__JSONOBJECTMAPPER.serialize(listItem, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
