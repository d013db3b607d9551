/*
 * Converts between a JSON object and a GetTicketResponse, made of a "result" string and a nested
 * "data" object. parse walks the top-level fields. parseField stores "result" as text and hands
 * "data" to the Data mapper, which consumes the whole nested object. serialize writes each
 * non-null field and puts Data inside its own braces.
 */
package jp.ixrivo.app.common.ticket;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GetTicketResponse$$JsonObjectMapper extends JsonMapper<GetTicketResponse> {
  /**
   * Fetched once at class load and shared by parse and serialize for the nested Data value.
   */
  private static final JsonMapper<GetTicketResponse.Data> JP_IXRIVO_APP_COMMON_TICKET_GETTICKETRESPONSE_DATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(GetTicketResponse.Data.class);

  @Override
  public GetTicketResponse parse(JsonParser jsonParser) throws IOException {
    GetTicketResponse instance = new GetTicketResponse();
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
  public void parseField(GetTicketResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
      // A JSON null or other non-object here makes the Data mapper return null, so getData() is
      // null; a nested array is skipped whole.
      instance.setData(JP_IXRIVO_APP_COMMON_TICKET_GETTICKETRESPONSE_DATA__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("result".equals(fieldName)) {
      instance.setResult(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(GetTicketResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.getData() != null) {
      jsonGenerator.writeFieldName("data");
      JP_IXRIVO_APP_COMMON_TICKET_GETTICKETRESPONSE_DATA__JSONOBJECTMAPPER.serialize(object.getData(), jsonGenerator, true);
    }

    if (object.getResult() != null) {
      jsonGenerator.writeStringField("result", object.getResult());
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
