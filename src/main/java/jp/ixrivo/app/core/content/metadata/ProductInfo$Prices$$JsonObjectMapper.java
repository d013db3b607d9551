/*
 * Reads and writes one prices item as a JSON object with four string keys: currency, payment_code,
 * price and service_code. parse returns null for a non-object value and otherwise routes each key
 * through parseField, ignoring any other key. serialize writes each non-null field, so a field
 * missing on input is also missing on output.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import jp.ixrivo.app.core.content.metadata.ProductInfo.Prices;

public final class ProductInfo$Prices$$JsonObjectMapper extends JsonMapper<Prices> {
  @Override
  public Prices parse(JsonParser jsonParser) throws IOException {
    Prices instance = new Prices();
    // Moves a new parser onto its first token; nested calls already start on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // The second nextToken moves from the key onto its value; skipChildren then drops any nested
    // value that was not read.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Prices instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("currency".equals(fieldName)) {
      instance.setCurrency(jsonParser.getValueAsString(null));
    } else if ("payment_code".equals(fieldName)) {
      instance.setPaymentCode(jsonParser.getValueAsString(null));
    } else if ("price".equals(fieldName)) {
      // The price is stored as text: 500 becomes "500" and 1.5 becomes "1.5", and serialize writes
      // it back as a quoted string.
      instance.setPrice(jsonParser.getValueAsString(null));
    } else if ("service_code".equals(fieldName)) {
      instance.setServiceCode(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Prices object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With false, the caller must already have opened the object.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getCurrency() != null) {
      jsonGenerator.writeStringField("currency", object.getCurrency());
    }
    if (object.getPaymentCode() != null) {
      jsonGenerator.writeStringField("payment_code", object.getPaymentCode());
    }
    if (object.getPrice() != null) {
      jsonGenerator.writeStringField("price", object.getPrice());
    }
    if (object.getServiceCode() != null) {
      jsonGenerator.writeStringField("service_code", object.getServiceCode());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
