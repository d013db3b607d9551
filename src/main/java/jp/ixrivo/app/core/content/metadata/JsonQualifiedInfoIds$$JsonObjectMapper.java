/*
 * Converts JSON objects to and from JsonQualifiedInfoIds using the LoganSquare mapper contract on
 * top of Jackson's streaming parser and generator. parse walks the object's keys and hands each
 * value to parseField, which matches the key, reads the value and calls the model's setter; keys
 * it doesn't match are passed over. serialize writes the same keys back and leaves out null
 * strings and lists. Genre entries go through the item mapper, the three order keys through one
 * shared OrderConverter, and the loosely typed "value" object through the library's mapper for
 * Object.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JsonQualifiedInfoIds$$JsonObjectMapper
    extends JsonMapper<JsonQualifiedInfoIds> {
  /**
   * One converter instance serves "order", "order_1" and "order_2" in both directions, so its
   * parse and serialize decide how those int fields look on the wire.
   */
  protected static final OrderConverter JP_IXRIVO_APP_CORE_CONTENT_METADATA_ORDERCONVERTER =
      new OrderConverter();

  private static final JsonMapper<JsonQualifiedInfoMagazineGenreItem> JP_IXRIVO_APP_CORE_CONTENT_METADATA_JSONQUALIFIEDINFOMAGAZINEGENREITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(JsonQualifiedInfoMagazineGenreItem.class);

  /**
   * Entries of the "value" object have no fixed type, so each one is read and written by this
   * general mapper.
   */
  private static final JsonMapper<Object> COM_BLUELINELABS_LOGANSQUARE_INTERNAL_OBJECTMAPPERS_OBJECTMAPPER = LoganSquare.mapperFor(Object.class);

  @Override
  public JsonQualifiedInfoIds parse(JsonParser jsonParser) throws IOException {
    JsonQualifiedInfoIds instance = new JsonQualifiedInfoIds();
    // A parser that has not been advanced yet has no current token, so it is moved onto the first
    // one; a parser already positioned by an outer mapper is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, including JSON null, is skipped whole and yields null rather
    // than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField left a nested object or array unread, for example under a key it doesn't
      // know, this skips to its end so the next nextToken lands on the following key; on scalar
      // values it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(JsonQualifiedInfoIds instance, String fieldName,
      JsonParser jsonParser) throws IOException {
    // Keys are compared exactly; a key that is absent keeps the model's field default, for example
    // the segment number stays "000" and order stays 9999999.
    if ("genre_ids".equals(fieldName)) {
      // A JSON null or any other non-array value clears the list instead of leaving an earlier
      // one.
      if (jsonParser.getCurrentToken() != JsonToken.START_ARRAY) {
        instance.setGenreIds(null);
        return;
      }
      List<JsonQualifiedInfoMagazineGenreItem> list = new ArrayList<JsonQualifiedInfoMagazineGenreItem>();
      while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
        list.add(JP_IXRIVO_APP_CORE_CONTENT_METADATA_JSONQUALIFIEDINFOMAGAZINEGENREITEM__JSONOBJECTMAPPER.parse(jsonParser));
      }
      instance.setGenreIds(list);
    } else if ("id".equals(fieldName)) {
      // getValueAsString(null) gives text for scalar values (a number 12 becomes "12") and null
      // for JSON null, objects and arrays.
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("media_type".equals(fieldName)) {
      instance.setMediaType(jsonParser.getValueAsString(null));
    } else if ("order".equals(fieldName)) {
      instance.setOrder(JP_IXRIVO_APP_CORE_CONTENT_METADATA_ORDERCONVERTER.parse(jsonParser));
    } else if ("order_1".equals(fieldName)) {
      instance.setOrder1(JP_IXRIVO_APP_CORE_CONTENT_METADATA_ORDERCONVERTER.parse(jsonParser));
    } else if ("order_2".equals(fieldName)) {
      instance.setOrder2(JP_IXRIVO_APP_CORE_CONTENT_METADATA_ORDERCONVERTER.parse(jsonParser));
    } else if ("segment_no".equals(fieldName)) {
      instance.setSegmentNo(jsonParser.getValueAsString(null));
    } else if ("start_time".equals(fieldName)) {
      instance.setStartTime(jsonParser.getValueAsString(null));
    } else if ("stop_time".equals(fieldName)) {
      instance.setStopTime(jsonParser.getValueAsString(null));
    } else if ("structural_id".equals(fieldName)) {
      instance.setStructuralId(jsonParser.getValueAsString(null));
    } else if ("text_extra".equals(fieldName)) {
      instance.setTextExtra(jsonParser.getValueAsString(null));
    } else if ("text_main".equals(fieldName)) {
      instance.setTextMain(jsonParser.getValueAsString(null));
    } else if ("text_sub".equals(fieldName)) {
      instance.setTextSub(jsonParser.getValueAsString(null));
    } else if ("type".equals(fieldName)) {
      instance.setType(jsonParser.getValueAsString(null));
    } else if ("value".equals(fieldName)) {
      // As with genre_ids, a non-object value, including JSON null, sets the map to null and
      // replaces the model's default empty map.
      if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
        instance.setValue(null);
        return;
      }
      HashMap<String, Object> map = new HashMap<String, Object>();
      while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
        String key = jsonParser.getText();
        jsonParser.nextToken();
        Object value;
        // An explicit JSON null is stored as a key with a null value, so {"link_code":null} gives
        // a map where containsKey is true and get returns null.
        if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
          value = null;
        } else {
          value = COM_BLUELINELABS_LOGANSQUARE_INTERNAL_OBJECTMAPPERS_OBJECTMAPPER.parse(jsonParser);
        }
        map.put(key,value);
      }
      instance.setValue(map);
    }
  }

  @Override
  public void serialize(JsonQualifiedInfoIds object, JsonGenerator jsonGenerator,
      boolean writeStartAndEnd) throws IOException {
    // Passing false lets another mapper embed these fields inside an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<JsonQualifiedInfoMagazineGenreItem> list = object.getGenreIds();
    if (list != null) {
      jsonGenerator.writeFieldName("genre_ids");
      jsonGenerator.writeStartArray();
      for (JsonQualifiedInfoMagazineGenreItem element : list) {
        // Null elements are dropped, so a list [a, null, b] is written as a two-element array.
        if (element != null) {
          JP_IXRIVO_APP_CORE_CONTENT_METADATA_JSONQUALIFIEDINFOMAGAZINEGENREITEM__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    if (object.getMediaType() != null) {
      jsonGenerator.writeStringField("media_type", object.getMediaType());
    }
    // The order values are ints, so there is no null check; they are always handed to the
    // converter along with their key names.
    JP_IXRIVO_APP_CORE_CONTENT_METADATA_ORDERCONVERTER.serialize(object.getOrder(), "order", true, jsonGenerator);
    JP_IXRIVO_APP_CORE_CONTENT_METADATA_ORDERCONVERTER.serialize(object.getOrder1(), "order_1", true, jsonGenerator);
    JP_IXRIVO_APP_CORE_CONTENT_METADATA_ORDERCONVERTER.serialize(object.getOrder2(), "order_2", true, jsonGenerator);
    if (object.getSegmentNo() != null) {
      jsonGenerator.writeStringField("segment_no", object.getSegmentNo());
    }
    if (object.getStartTime() != null) {
      jsonGenerator.writeStringField("start_time", object.getStartTime());
    }
    if (object.getStopTime() != null) {
      jsonGenerator.writeStringField("stop_time", object.getStopTime());
    }
    if (object.getStructuralId() != null) {
      jsonGenerator.writeStringField("structural_id", object.getStructuralId());
    }
    if (object.getTextExtra() != null) {
      jsonGenerator.writeStringField("text_extra", object.getTextExtra());
    }
    if (object.getTextMain() != null) {
      jsonGenerator.writeStringField("text_main", object.getTextMain());
    }
    if (object.getTextSub() != null) {
      jsonGenerator.writeStringField("text_sub", object.getTextSub());
    }
    if (object.getType() != null) {
      jsonGenerator.writeStringField("type", object.getType());
    }
    // The model starts with an empty map, so an instance built without parsing writes "value":{};
    // only a null map leaves the key out.
    HashMap<String, Object> map = object.getValue();
    if (map != null) {
      jsonGenerator.writeFieldName("value");
      jsonGenerator.writeStartObject();
      for (Map.Entry<String, Object> entry : map.entrySet()) {
        jsonGenerator.writeFieldName(entry.getKey().toString());
        if (entry.getValue() != null) {
          COM_BLUELINELABS_LOGANSQUARE_INTERNAL_OBJECTMAPPERS_OBJECTMAPPER.serialize(entry.getValue(), jsonGenerator, false);
        } else {
          jsonGenerator.writeNull();
        }
      }
      jsonGenerator.writeEndObject();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
