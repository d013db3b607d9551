/*
 * A LoganSquare mapper between GetArticleGenreRequest and a JSON object with the keys index_id,
 * product_id and service_plan_id. parse walks the object token by token and hands each field to
 * parseField, which sets the matching property and ignores unknown names. serialize writes only
 * the properties that are not null.
 */
package jp.ixrivo.app.common.recommend;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GetArticleGenreRequest$$JsonObjectMapper extends JsonMapper<GetArticleGenreRequest> {
  @Override
  public GetArticleGenreRequest parse(JsonParser jsonParser) throws IOException {
    GetArticleGenreRequest instance = new GetArticleGenreRequest();
    // A fresh parser has no current token yet, so it is advanced once to reach the opening brace.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object (for example a JSON null or an array) is skipped and yields null
    // instead of an empty request.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name to its value, which is where parseField expects the parser to
      // be.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If an unknown field holds an object or array, this skips past its end so the next loop
      // step lands on the following field name. For scalars it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GetArticleGenreRequest instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("index_id".equals(fieldName)) {
      // getValueAsString(null) gives null for a JSON null or a non-scalar value. Numbers and
      // booleans come back as their text, so "index_id": 5 stores "5".
      instance.setIndexId(jsonParser.getValueAsString(null));
    } else if ("product_id".equals(fieldName)) {
      instance.setProductId(jsonParser.getValueAsString(null));
    } else if ("service_plan_id".equals(fieldName)) {
      instance.setServicePlanId(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(GetArticleGenreRequest object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, the fields are written into an object the caller has already
    // opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getIndexId() != null) {
      jsonGenerator.writeStringField("index_id", object.getIndexId());
    }
    if (object.getProductId() != null) {
      jsonGenerator.writeStringField("product_id", object.getProductId());
    }
    if (object.getServicePlanId() != null) {
      jsonGenerator.writeStringField("service_plan_id", object.getServicePlanId());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
