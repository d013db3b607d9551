/*
 * Converts JsonContentQualifiedInfo to and from JSON with Jackson streaming tokens, as a
 * LoganSquare JsonMapper. parse walks the object's keys and hands each value to parseField, which
 * matches the key name and fills the model through its setters or straight into its protected
 * fields. Nested genre items go through the LoganSquare mapper for
 * JsonQualifiedInfoMagazineGenreItem, and "order" goes through OrderConverter. serialize writes
 * the same key names back, leaving out null strings and null lists and skipping null list items.
 * The key literals here match the FIELD_ constants in the model.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class JsonContentQualifiedInfo$$JsonObjectMapper extends JsonMapper<JsonContentQualifiedInfo> {
  /**
   * One converter instance is shared by parse and serialize for the "order" key.
   */
  protected static final OrderConverter JP_IXRIVO_APP_CORE_CONTENT_METADATA_ORDERCONVERTER = new OrderConverter();
  /**
   * Looked up once, when the class loads, and reused for every genre item.
   */
  private static final JsonMapper<JsonQualifiedInfoMagazineGenreItem> JP_IXRIVO_APP_CORE_CONTENT_METADATA_JSONQUALIFIEDINFOMAGAZINEGENREITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(JsonQualifiedInfoMagazineGenreItem.class);

  @Override
  public JsonContentQualifiedInfo parse(JsonParser jsonParser) throws IOException {
    JsonContentQualifiedInfo instance = new JsonContentQualifiedInfo();
    // On a fresh parser there is no current token yet, so it is advanced once to reach the first
    // one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as a JSON null or an array, gives null. skipChildren
    // passes over an array or object value so the parser ends on its closing token.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // At the top of each pass the current token is a field name; nextToken then moves onto its
    // value before parseField reads it.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested object or array that parseField left unread, for example the value of an
      // unknown key, so the next pass starts at a field name. After a consumed array the parser is
      // already on END_ARRAY, and this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(JsonContentQualifiedInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("content_id".equals(fieldName)) {
      instance.setContentId(jsonParser.getValueAsString(null));
    } else if ("free2get".equals(fieldName)) {
      // The raw text is stored directly in the field, bypassing setFree2Get and its enum
      // conversion.
      instance.mFree2Get = jsonParser.getValueAsString(null);
    } else if ("genre_ids".equals(fieldName)) {
      // An array becomes a list; any other token, such as JSON null, clears the genres to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<JsonQualifiedInfoMagazineGenreItem> list = new ArrayList<JsonQualifiedInfoMagazineGenreItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is parsed as a full object. A non-object element yields null, and
          // setGenreIds later drops such nulls while copying the items.
          list.add(JP_IXRIVO_APP_CORE_CONTENT_METADATA_JSONQUALIFIEDINFOMAGAZINEGENREITEM__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setGenreIds(list);
      } else {
        instance.setGenreIds(null);
      }
    } else if ("labels".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Elements are kept as raw strings in the field, without the Label conversion in
          // setLabels. A JSON null element becomes a null entry.
          list.add(jsonParser.getValueAsString(null));
        }
        instance.mLabels = list;
      } else {
        instance.mLabels = null;
      }
    } else if ("latest".equals(fieldName)) {
      // Jackson's getValueAsBoolean gives false for tokens it cannot read as a boolean.
      instance.setLatest(jsonParser.getValueAsBoolean());
    } else if ("magazine".equals(fieldName)) {
      instance.setMagazine(jsonParser.getValueAsString(null));
    } else if ("magazine_id".equals(fieldName)) {
      instance.setMagazineId(jsonParser.getValueAsString(null));
    } else if ("magazine_name_sort".equals(fieldName)) {
      instance.setMagazineNameSort(jsonParser.getValueAsString(null));
    } else if ("name".equals(fieldName)) {
      instance.setName(jsonParser.getValueAsString(null));
    } else if ("name_sort".equals(fieldName)) {
      instance.setNameSort(jsonParser.getValueAsString(null));
    } else if ("order".equals(fieldName)) {
      // How the number is read is left entirely to OrderConverter.
      instance.setOrder(JP_IXRIVO_APP_CORE_CONTENT_METADATA_ORDERCONVERTER.parse(jsonParser));
    } else if ("product_id".equals(fieldName)) {
      instance.setProductId(jsonParser.getValueAsString(null));
    } else if ("segment_no".equals(fieldName)) {
      instance.setSegmentNo(jsonParser.getValueAsString(null));
    } else if ("start_date".equals(fieldName)) {
      instance.setStartDate(jsonParser.getValueAsString(null));
    } else if ("start_time".equals(fieldName)) {
      instance.setStartTime(jsonParser.getValueAsString(null));
    } else if ("sub_labels".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          list.add(jsonParser.getValueAsString(null));
        }
        instance.mSubLabels = list;
      } else {
        instance.mSubLabels = null;
      }
    } else if ("tab_id".equals(fieldName)) {
      instance.setTabId(jsonParser.getValueAsString(null));
    } else if ("tag".equals(fieldName)) {
      instance.setTag(jsonParser.getValueAsString(null));
    } else if ("tag_code".equals(fieldName)) {
      instance.setTagCode(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(JsonContentQualifiedInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // writeStartAndEnd is false when the caller has already opened the enclosing object; only the
    // fields are written then.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Only null is left out; an empty string is still written as "".
    if (object.getContentId() != null) {
      jsonGenerator.writeStringField("content_id", object.getContentId());
    }
    if (object.mFree2Get != null) {
      jsonGenerator.writeStringField("free2get", object.mFree2Get);
    }
    List<JsonQualifiedInfoMagazineGenreItem> lslocalgenreIds = object.getGenreIds();
    // getGenreIds never returns null, so genre_ids is always written, as [] when no genres are
    // set.
    if (lslocalgenreIds != null) {
      jsonGenerator.writeFieldName("genre_ids");
      jsonGenerator.writeStartArray();
      for (JsonQualifiedInfoMagazineGenreItem localgenreIds_item : lslocalgenreIds) {
        // Null items are skipped, and each item is written as a complete object of its own.
        if (localgenreIds_item != null) {
          JP_IXRIVO_APP_CORE_CONTENT_METADATA_JSONQUALIFIEDINFOMAGAZINEGENREITEM__JSONOBJECTMAPPER.serialize(localgenreIds_item, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<String> lslocalmLabels = object.mLabels;
    // Reads the raw field rather than getLabels, so the stored strings are written back unchanged;
    // null entries are dropped, making the array shorter.
    if (lslocalmLabels != null) {
      jsonGenerator.writeFieldName("labels");
      jsonGenerator.writeStartArray();
      for (String localmLabels_item : lslocalmLabels) {
        if (localmLabels_item != null) {
          jsonGenerator.writeString(localmLabels_item);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Written on every call, even when it is false.
    jsonGenerator.writeBooleanField("latest", object.isLatest());
    if (object.getMagazine() != null) {
      jsonGenerator.writeStringField("magazine", object.getMagazine());
    }
    if (object.getMagazineId() != null) {
      jsonGenerator.writeStringField("magazine_id", object.getMagazineId());
    }
    if (object.getMagazineNameSort() != null) {
      jsonGenerator.writeStringField("magazine_name_sort", object.getMagazineNameSort());
    }
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    if (object.getNameSort() != null) {
      jsonGenerator.writeStringField("name_sort", object.getNameSort());
    }
    // The order value and key name are always passed on; whether and how "order" appears depends
    // on OrderConverter.
    JP_IXRIVO_APP_CORE_CONTENT_METADATA_ORDERCONVERTER.serialize(object.getOrder(), "order", true, jsonGenerator);
    if (object.getProductId() != null) {
      jsonGenerator.writeStringField("product_id", object.getProductId());
    }
    if (object.getSegmentNo() != null) {
      jsonGenerator.writeStringField("segment_no", object.getSegmentNo());
    }
    if (object.getStartDate() != null) {
      jsonGenerator.writeStringField("start_date", object.getStartDate());
    }
    if (object.getStartTime() != null) {
      jsonGenerator.writeStringField("start_time", object.getStartTime());
    }
    List<String> lslocalmSubLabels = object.mSubLabels;
    // Handled like labels: the raw field is written and null entries are skipped.
    if (lslocalmSubLabels != null) {
      jsonGenerator.writeFieldName("sub_labels");
      jsonGenerator.writeStartArray();
      for (String localmSubLabels_item : lslocalmSubLabels) {
        if (localmSubLabels_item != null) {
          jsonGenerator.writeString(localmSubLabels_item);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getTabId() != null) {
      jsonGenerator.writeStringField("tab_id", object.getTabId());
    }
    if (object.getTag() != null) {
      jsonGenerator.writeStringField("tag", object.getTag());
    }
    if (object.getTagCode() != null) {
      jsonGenerator.writeStringField("tag_code", object.getTagCode());
    }
    // Closes the object only if this call opened it.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
