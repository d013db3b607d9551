/*
 * Reads and writes one indexes item. It has three string keys and two arrays of plain strings. It
 * also has index_order, which a shared OrderConverter reads into the int field of Indexes and
 * writes back. parse checks for an object and routes each key through parseField. serialize writes
 * the non-null strings and lists and always hands the order to the converter. index_order is set
 * only when the key is present, so an item without it keeps the initial value from Indexes.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.core.content.metadata.ProductInfo.Indexes;

public final class ProductInfo$Indexes$$JsonObjectMapper extends JsonMapper<Indexes> {
  /**
   * One converter instance, shared by parse and serialize, turns the index_order value into the
   * int that setIndexOrder takes, and back again.
   */
  protected static final OrderConverter orderConverter = new OrderConverter();

  @Override
  public Indexes parse(JsonParser jsonParser) throws IOException {
    Indexes instance = new Indexes();
    // Moves a new parser onto its first token; nested calls already start on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object item returns null after its contents are skipped, so the caller's list gets a
    // null entry.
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
  public void parseField(Indexes instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("index_id".equals(fieldName)) {
      instance.setIndexId(jsonParser.getValueAsString(null));
    } else if ("index_name".equals(fieldName)) {
      instance.setIndexName(jsonParser.getValueAsString(null));
    } else if ("index_name_alt".equals(fieldName)) {
      instance.setIndexNameAlt(jsonParser.getValueAsString(null));
    } else if ("index_order".equals(fieldName)) {
      // Runs only when the key is present; the converter decides how a JSON null or a non-numeric
      // value becomes an int.
      instance.setIndexOrder(orderConverter.parse(jsonParser));
    } else if ("index_range".equals(fieldName)) {
      // index_range must be an array: ["1", 2, null] gives "1", "2" and null, while any non-array
      // value sets the list to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item1 = jsonParser.getValueAsString(null);
          collection1.add(item1);
        }
        instance.setIndexRange(collection1);
      } else {
        instance.setIndexRange(null);
      }
    } else if ("index_spines".equals(fieldName)) {
      // index_spines follows the same rule as index_range.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection11 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item11 = jsonParser.getValueAsString(null);
          collection11.add(item11);
        }
        instance.setIndexSpines(collection11);
      } else {
        instance.setIndexSpines(null);
      }
    }
  }

  @Override
  public void serialize(Indexes object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getIndexId() != null) {
      jsonGenerator.writeStringField("index_id", object.getIndexId());
    }
    if (object.getIndexName() != null) {
      jsonGenerator.writeStringField("index_name", object.getIndexName());
    }
    if (object.getIndexNameAlt() != null) {
      jsonGenerator.writeStringField("index_name_alt", object.getIndexNameAlt());
    }
    // There is no null check because the order is an int and always has a value. The converter
    // writes the index_order key itself, since the third argument tells it to write the field
    // name.
    orderConverter.serialize(object.getIndexOrder(), "index_order", true, jsonGenerator);
    List<String> lslist1 = object.getIndexRange();
    // A null list omits the key, and null items are skipped, so ["a", null] is written as ["a"].
    if (lslist1 != null) {
      jsonGenerator.writeFieldName("index_range");
      jsonGenerator.writeStartArray();
      for (String lslistItem1 : lslist1) {
        if (lslistItem1 != null) {
          jsonGenerator.writeString(lslistItem1);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<String> lslist11 = object.getIndexSpines();
    if (lslist11 != null) {
      jsonGenerator.writeFieldName("index_spines");
      jsonGenerator.writeStartArray();
      for (String lslistItem11 : lslist11) {
        if (lslistItem11 != null) {
          jsonGenerator.writeString(lslistItem11);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Closes only the object this call opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
