/*
 * Maps IndexInfo to and from a JSON object, following the same token loop as the other mappers in
 * this package but sending two integer keys through converters. parse calls parseField for each
 * key: index_depth goes to IndexDepthConverter and index_order to OrderConverter, the three list
 * keys become ArrayLists of strings, and the id and name keys are read as strings. serialize
 * writes the keys in alphabetical order, passes both integers to their converters unconditionally
 * and writes strings and lists only when non-null. Keys absent from the input leave IndexInfo's
 * field defaults in place.
 */
package jp.ixrivo.app.core.content.info;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.core.content.metadata.OrderConverter;

public final class IndexInfo$$JsonObjectMapper extends JsonMapper<IndexInfo> {

	/**
	 * One instance of each converter is held statically and shared by every parse and serialize
	 * call of this mapper.
	 */
	protected static final OrderConverter JP_IXRIVO_APP_CORE_CONTENT_METADATA_ORDERCONVERTER = new OrderConverter();

        protected static final IndexDepthConverter JP_IXRIVO_APP_CORE_CONTENT_INFO_INDEXDEPTHCONVERTER = new IndexDepthConverter();
        public IndexInfo parse(JsonParser jsonParser) throws IOException {
    IndexInfo _instance = new IndexInfo();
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
      parseField(_instance, fieldName, jsonParser);
      // Skips any nested object or array that parseField did not consume, such as an unknown key's
      // value, so the next token read is a field name or the closing brace.
      jsonParser.skipChildren();
    }
    return _instance;
  }
  public void parseField(IndexInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("index_depth".equals(fieldName)) {
      instance.mIndexDepth = JP_IXRIVO_APP_CORE_CONTENT_INFO_INDEXDEPTHCONVERTER.parse(jsonParser);
    } else if ("index_elements".equals(fieldName)) {
      // Any index_elements value other than an array, including JSON null, leaves the list null; a
      // JSON null inside the array is stored as a null entry.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add((String) jsonParser.getValueAsString(null));
        }
        instance.mIndexElements = collection1;
      } else {
        instance.mIndexElements = null;
      }
    } else if ("index_id".equals(fieldName)) {
      instance.mIndexId = jsonParser.getValueAsString(null);
    } else if ("index_name".equals(fieldName)) {
      instance.mIndexName = jsonParser.getValueAsString(null);
    } else if ("index_name_alt".equals(fieldName)) {
      instance.mIndexNameAlt = jsonParser.getValueAsString(null);
    } else if ("index_order".equals(fieldName)) {
      instance.mIndexOrder = JP_IXRIVO_APP_CORE_CONTENT_METADATA_ORDERCONVERTER.parse(jsonParser);
    } else if ("index_range".equals(fieldName)) {
      // Elements go through getValueAsString, so index_range [12, 40] is stored as ["12","40"],
      // which getPoStart and getPoEnd later convert back to integers.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add((String) jsonParser.getValueAsString(null));
        }
        instance.mIndexRange = collection1;
      } else {
        instance.mIndexRange = null;
      }
    } else if ("index_spines".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add((String) jsonParser.getValueAsString(null));
        }
        instance.mIndexSpines = collection1;
      } else {
        instance.mIndexSpines = null;
      }
    }
  }
  public void serialize(IndexInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Called without a value check since mIndexDepth is a primitive int; whether the key is
    // written is left to the converter.
    JP_IXRIVO_APP_CORE_CONTENT_INFO_INDEXDEPTHCONVERTER.serialize(object.mIndexDepth, "index_depth", true, jsonGenerator);
    List<String> lsindexElements = object.mIndexElements;
    if (lsindexElements != null) {
      jsonGenerator.writeFieldName("index_elements");
      jsonGenerator.writeStartArray();
      // Null entries are skipped, so a list read from ["1", null] is written back as ["1"].
      for (String t : lsindexElements) {
        if (t != null) {
          jsonGenerator.writeString(t);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.mIndexId != null) {
      jsonGenerator.writeStringField("index_id", object.mIndexId);
    }
    if (object.mIndexName != null) {
      jsonGenerator.writeStringField("index_name", object.mIndexName);
    }
    if (object.mIndexNameAlt != null) {
      jsonGenerator.writeStringField("index_name_alt", object.mIndexNameAlt);
    }
    // index_order is likewise handed to its converter on every call, placed between index_name_alt
    // and index_range to keep the alphabetical key order.
    JP_IXRIVO_APP_CORE_CONTENT_METADATA_ORDERCONVERTER.serialize(object.mIndexOrder, "index_order", true, jsonGenerator);
    List<String> lsindexRange = object.mIndexRange;
    if (lsindexRange != null) {
      jsonGenerator.writeFieldName("index_range");
      jsonGenerator.writeStartArray();
      for (String t : lsindexRange) {
        if (t != null) {
          jsonGenerator.writeString(t);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<String> lsindexSpines = object.mIndexSpines;
    if (lsindexSpines != null) {
      jsonGenerator.writeFieldName("index_spines");
      jsonGenerator.writeStartArray();
      for (String t : lsindexSpines) {
        if (t != null) {
          jsonGenerator.writeString(t);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
