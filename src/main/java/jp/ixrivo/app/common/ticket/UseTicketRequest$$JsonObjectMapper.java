/*
 * Converts between a JSON object and a UseTicketRequest with four string fields: account, service
 * code, service plan and ticket identifiers. parse walks the object, and parseField copies each
 * known key into its setter. serialize writes the same four keys and skips any whose value is
 * null.
 */
package jp.ixrivo.app.common.ticket;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UseTicketRequest$$JsonObjectMapper extends JsonMapper<UseTicketRequest> {

  @Override
  public UseTicketRequest parse(JsonParser jsonParser) throws IOException {
    UseTicketRequest instance = new UseTicketRequest();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value such as JSON null or an array is skipped whole and gives null rather than
    // an empty request.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Needed for unknown keys with object or array values; without it the loop would read their
      // inner tokens as field names and stop at their closing brace.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(UseTicketRequest instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("account_id".equals(fieldName)) {
      instance.setAccountId(jsonParser.getValueAsString(null));
    } else if ("service_code".equals(fieldName)) {
      instance.setServiceCode(jsonParser.getValueAsString(null));
    } else if ("service_plan_id".equals(fieldName)) {
      instance.setServicePlanId(jsonParser.getValueAsString(null));
    } else if ("ticket_id".equals(fieldName)) {
      instance.setTicketId(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(UseTicketRequest object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Because null fields are omitted, a field set to null and a field never set serialize the
    // same way.
    if (object.getAccountId() != null) {
      jsonGenerator.writeStringField("account_id", object.getAccountId());
    }

    if (object.getServiceCode() != null) {
      jsonGenerator.writeStringField("service_code", object.getServiceCode());
    }

    if (object.getServicePlanId() != null) {
      jsonGenerator.writeStringField("service_plan_id", object.getServicePlanId());
    }

    if (object.getTicketId() != null) {
      jsonGenerator.writeStringField("ticket_id", object.getTicketId());
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
