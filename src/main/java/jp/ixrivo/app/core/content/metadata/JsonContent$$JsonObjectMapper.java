/*
 * Converts JsonContent to and from JSON using Jackson's streaming parser and generator, under the
 * LoganSquare JsonMapper contract. parse walks one JSON object token by token. For each field it
 * hands the name, with the parser placed on the value, to parseField. parseField sends each known
 * name to the matching setter or to one of the two shared converters, and ignores all other names.
 * serialize writes the fields back under the same names in a fixed order, leaving out null strings
 * and a null tag list. Because several JsonContent setters derive or reformat values, parsed dates
 * and related fields may not read back exactly as they appeared in the input.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class JsonContent$$JsonObjectMapper extends JsonMapper<JsonContent> {
  /**
   * Each converter is a single instance shared by every parse and serialize call of this mapper.
   * The priority flag converter serves all four of cp1, cp2, mp1 and mp2.
   */
  protected static final MediaTypeConverter JP_IXRIVO_APP_CORE_CONTENT_METADATA_MEDIATYPECONVERTER = new MediaTypeConverter();
  protected static final PriorityFlagConverter JP_IXRIVO_APP_CORE_CONTENT_METADATA_PRIORITYFLAGCONVERTER = new PriorityFlagConverter();

  @Override
  public JsonContent parse(JsonParser jsonParser) throws IOException {
    // The instance is created before the token check, so it is simply dropped when the input turns
    // out not to be an object.
    JsonContent instance = new JsonContent();
    // A parser that has not been read yet has no current token. Advancing once lets the mapper
    // work both on a fresh parser and on one already placed at the object start.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as JSON null, an array or a scalar, yields null.
    // skipChildren consumes a whole array or object, so the caller's parser is left past this
    // value.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a field name, moves to its value and lets parseField consume it. The loop
    // ends at the END_OBJECT that matches the opening brace.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After parseField returns, an unknown field whose value is an object or array still sits on
      // its start token. skipChildren jumps to its end so the next nextToken lands on the
      // following field name. For scalars and for a fully read tags array it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(JsonContent instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Names are matched exactly and case-sensitively. An unmatched name leaves the instance
    // unchanged, so it keeps the defaults set in JsonContent.
    if ("content_id".equals(fieldName)) {
      // getValueAsString(null) gives null for JSON null, objects and arrays, so setters can
      // receive null here. setContentId also derives the magazine id from this value.
      instance.setContentId(jsonParser.getValueAsString(null));
    } else if ("cp1".equals(fieldName)) {
      instance.setCp1(JP_IXRIVO_APP_CORE_CONTENT_METADATA_PRIORITYFLAGCONVERTER.parse(jsonParser));
    } else if ("cp2".equals(fieldName)) {
      instance.setCp2(JP_IXRIVO_APP_CORE_CONTENT_METADATA_PRIORITYFLAGCONVERTER.parse(jsonParser));
    } else if ("desc1".equals(fieldName)) {
      instance.setDescription1(jsonParser.getValueAsString(null));
    } else if ("desc2".equals(fieldName)) {
      instance.setDescription2(jsonParser.getValueAsString(null));
    } else if ("epub_type".equals(fieldName)) {
      instance.setEpubType(jsonParser.getValueAsString(null));
    } else if ("exp_level".equals(fieldName)) {
      instance.setExpLevel(jsonParser.getValueAsString(null));
    } else if ("latest".equals(fieldName)) {
      // getValueAsBoolean falls back to false when the token cannot be read as a boolean.
      instance.setLatest(jsonParser.getValueAsBoolean());
    } else if ("magazine".equals(fieldName)) {
      instance.setMagazine(jsonParser.getValueAsString(null));
    } else if ("media_type".equals(fieldName)) {
      instance.setMediaType(JP_IXRIVO_APP_CORE_CONTENT_METADATA_MEDIATYPECONVERTER.parse(jsonParser));
    } else if ("mp1".equals(fieldName)) {
      instance.setMp1(JP_IXRIVO_APP_CORE_CONTENT_METADATA_PRIORITYFLAGCONVERTER.parse(jsonParser));
    } else if ("mp2".equals(fieldName)) {
      instance.setMp2(JP_IXRIVO_APP_CORE_CONTENT_METADATA_PRIORITYFLAGCONVERTER.parse(jsonParser));
    } else if ("name".equals(fieldName)) {
      instance.setName(jsonParser.getValueAsString(null));
    } else if ("name_sort".equals(fieldName)) {
      instance.setNameSort(jsonParser.getValueAsString(null));
    } else if ("publisher".equals(fieldName)) {
      instance.setPublisher(jsonParser.getValueAsString(null));
    } else if ("scroll_type".equals(fieldName)) {
      instance.setScrollType(jsonParser.getValueAsString(null));
    } else if ("size_i".equals(fieldName)) {
      // getValueAsLong returns 0 when the value cannot be converted; for example, a JSON null size
      // becomes 0.
      instance.setSizeI(jsonParser.getValueAsLong());
    } else if ("size_p".equals(fieldName)) {
      instance.setSizeP(jsonParser.getValueAsLong());
    } else if ("start_date".equals(fieldName)) {
      // setStartDate parses and reformats the string, so the stored text may differ from the
      // input.
      instance.setStartDate(jsonParser.getValueAsString(null));
    } else if ("stop_date".equals(fieldName)) {
      instance.setStopDate(jsonParser.getValueAsString(null));
    } else if ("tags".equals(fieldName)) {
      // Only a JSON array produces a list. JSON null or any other value sets tags to null,
      // replacing the default empty list. Each element is read as a string, so a JSON null element
      // is added as null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item;
            item = jsonParser.getValueAsString(null);
            collection.add(item);
        }
        instance.setTags(collection);
      } else {
        instance.setTags(null);
      }
    } else if ("version".equals(fieldName)) {
      // getValueAsInt gives 0 for values it cannot convert.
      instance.setVersion(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(JsonContent object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false only the fields are written, for a caller that has already
    // opened the enclosing object.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // String fields are written only when non-null. A field parsed from JSON null is therefore
    // left out of the output. The empty-string defaults are still written as empty strings.
    if (object.getContentId() != null) {
      jsonGenerator.writeStringField("content_id", object.getContentId());
    }
    // The converter is told to write the field name itself (the true flag) as well as the value of
    // the int flag.
    JP_IXRIVO_APP_CORE_CONTENT_METADATA_PRIORITYFLAGCONVERTER.serialize(object.getCp1(), "cp1", true, jsonGenerator);
    JP_IXRIVO_APP_CORE_CONTENT_METADATA_PRIORITYFLAGCONVERTER.serialize(object.getCp2(), "cp2", true, jsonGenerator);
    if (object.getDescription1() != null) {
      jsonGenerator.writeStringField("desc1", object.getDescription1());
    }
    if (object.getDescription2() != null) {
      jsonGenerator.writeStringField("desc2", object.getDescription2());
    }
    if (object.getEpubType() != null) {
      jsonGenerator.writeStringField("epub_type", object.getEpubType());
    }
    if (object.getExpLevel() != null) {
      jsonGenerator.writeStringField("exp_level", object.getExpLevel());
    }
    // Primitive fields have no null state and are always written. A default of false or 0 appears
    // in the output even if the input lacked the field.
    jsonGenerator.writeBooleanField("latest", object.isLatest());
    if (object.getMagazine() != null) {
      jsonGenerator.writeStringField("magazine", object.getMagazine());
    }
    JP_IXRIVO_APP_CORE_CONTENT_METADATA_MEDIATYPECONVERTER.serialize(object.getMediaType(), "media_type", true, jsonGenerator);
    JP_IXRIVO_APP_CORE_CONTENT_METADATA_PRIORITYFLAGCONVERTER.serialize(object.getMp1(), "mp1", true, jsonGenerator);
    JP_IXRIVO_APP_CORE_CONTENT_METADATA_PRIORITYFLAGCONVERTER.serialize(object.getMp2(), "mp2", true, jsonGenerator);
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    if (object.getNameSort() != null) {
      jsonGenerator.writeStringField("name_sort", object.getNameSort());
    }
    if (object.getPublisher() != null) {
      jsonGenerator.writeStringField("publisher", object.getPublisher());
    }
    if (object.getScrollType() != null) {
      jsonGenerator.writeStringField("scroll_type", object.getScrollType());
    }
    jsonGenerator.writeNumberField("size_i", object.getSizeI());
    jsonGenerator.writeNumberField("size_p", object.getSizeP());
    if (object.getStartDate() != null) {
      jsonGenerator.writeStringField("start_date", object.getStartDate());
    }
    if (object.getStopDate() != null) {
      jsonGenerator.writeStringField("stop_date", object.getStopDate());
    }
    // A null tag list leaves out the field entirely, while an empty list writes an empty array.
    // Null elements are dropped, so a list of "a" and null serialises as ["a"].
    List<String> tags = object.getTags();
    if (tags != null) {
      jsonGenerator.writeFieldName("tags");
      jsonGenerator.writeStartArray();
      for (String tag : tags) {
        if (tag != null) {
            jsonGenerator.writeString(tag);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // version is written last, so the output field order is fixed whatever order the input used.
    jsonGenerator.writeNumberField("version", object.getVersion());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
