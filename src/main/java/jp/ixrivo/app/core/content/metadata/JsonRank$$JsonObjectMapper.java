/*
 * Converts JSON objects into JsonRank and back with Jackson streaming. parse iterates the fields,
 * and parseField reads "ids" as a string array along with the two rank strings. serialize writes
 * them back under the same keys. Setting the rank type through JsonRank's setter also recomputes
 * its default name.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class JsonRank$$JsonObjectMapper extends JsonMapper<JsonRank> {

  @Override
  public JsonRank parse(JsonParser jsonParser) throws IOException {
    JsonRank jsonRank = new JsonRank();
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
      parseField(jsonRank, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return jsonRank;
  }

  @Override
  public void parseField(JsonRank jsonRank, String fieldName, JsonParser jsonParser) throws IOException {
    if ("ids".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String trackedValue;
          trackedValue = jsonParser.getValueAsString(null);
          // A JSON null element is stored as a null entry, which serialize later skips.
          collection1.add(trackedValue);
        }
        jsonRank.setIdList(collection1);
      } else {
        // setIdList turns this null into an empty list, so getIdList stays non-null after parsing.
        jsonRank.setIdList(null);
      }
    } else if ("rank_name".equals(fieldName)) {
      jsonRank.setRankName(jsonParser.getValueAsString(null));
    } else if ("rank_type".equals(fieldName)) {
      // setRankType also derives the default name; for example, "magazine_pv_fd" fills it as well.
      jsonRank.setRankType(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(JsonRank object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<String> lista = object.getIdList();
    // A new JsonRank starts with an empty list, so it still writes "ids": [].
    if (lista != null) {
      jsonGenerator.writeFieldName("ids");
      jsonGenerator.writeStartArray();

      for (String element : lista) {
        if (element != null) {
          jsonGenerator.writeString(element);
        }
      }

      jsonGenerator.writeEndArray();
    }
    // Rank name and type start as "" rather than null, so both keys are written unless parsing
    // stored a JSON null.
    if (object.getRankName() != null) {
      jsonGenerator.writeStringField("rank_name", object.getRankName());
    }
    // Reads the field directly because JsonRank exposes no public getter for the rank type.
    if (object.mRankType != null) {
      jsonGenerator.writeStringField("rank_type", object.mRankType);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
