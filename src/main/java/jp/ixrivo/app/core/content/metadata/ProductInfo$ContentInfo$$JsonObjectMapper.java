/*
 * Reads and writes a ContentInfo as a JSON object, using the same streaming pattern as the content
 * codes mapper but a smaller set of keys: there is no content_code, fallback or public_dist. parse
 * moves to the object, loops over its fields and lets parseField route each known key to a setter.
 * Array keys are handed item by item to the six shared nested mappers. serialize writes every
 * non-null string and list back under the same keys. The media type held by ContentInfo has no
 * JsonField, so neither direction reads or writes it.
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

import jp.ixrivo.app.core.content.metadata.ProductInfo.ContentInfo;
import jp.ixrivo.app.core.content.metadata.ProductInfo.Creators;
import jp.ixrivo.app.core.content.metadata.ProductInfo.FileSizes;
import jp.ixrivo.app.core.content.metadata.ProductInfo.Indexes;
import jp.ixrivo.app.core.content.metadata.ProductInfo.Prices;
import jp.ixrivo.app.core.content.metadata.ProductInfo.Restriction;
import jp.ixrivo.app.core.content.metadata.ProductInfo.Tags;

public final class ProductInfo$ContentInfo$$JsonObjectMapper extends JsonMapper<ContentInfo> {
  /**
   * Looked up once when the class loads; these six nested mappers serve both the parse loop for
   * each array key and the item writes in serialize.
   */
  private static final JsonMapper<FileSizes> fileSizesMapper = LoganSquare.mapperFor(FileSizes.class);

  private static final JsonMapper<Tags> tagsMapper = LoganSquare.mapperFor(Tags.class);

  private static final JsonMapper<Creators> creatorsMapper = LoganSquare.mapperFor(Creators.class);

  private static final JsonMapper<Restriction> restrictionMapper = LoganSquare.mapperFor(Restriction.class);

  private static final JsonMapper<Prices> pricesMapper = LoganSquare.mapperFor(Prices.class);

  private static final JsonMapper<Indexes> indexesMapper = LoganSquare.mapperFor(Indexes.class);

  @Override
  public ContentInfo parse(JsonParser jsonParser) throws IOException {
    ContentInfo instance = new ContentInfo();
    // Moves a new parser onto its first token. Inside an outer array loop the parser is already on
    // START_OBJECT and does not move.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object returns null after its contents are skipped, which leaves the
    // stream at the end of that value.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Reads the key, steps onto the value, dispatches, then skips whatever is left of that value.
    // A repeated key overwrites the earlier value.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ContentInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys without a branch are ignored, including content_code and fallback, which only the
    // content codes mapper reads.
    if ("content_name".equals(fieldName)) {
      instance.setContentName(jsonParser.getValueAsString(null));
    } else if ("content_name_alt".equals(fieldName)) {
      instance.setContentNameAlt(jsonParser.getValueAsString(null));
    } else if ("copyright".equals(fieldName)) {
      instance.setCopyright(jsonParser.getValueAsString(null));
    } else if ("creators".equals(fieldName)) {
      // Only an array value builds a list; JSON null or a scalar sets the list to null. Non-object
      // items become null entries, so [{}, "x"] yields a Creators with all fields null, then a
      // null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Creators> collection4 = new ArrayList<Creators>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Creators item4 = creatorsMapper.parse(jsonParser);
          collection4.add(item4);
        }
        instance.setCreators(collection4);
      } else {
        instance.setCreators(null);
      }
    } else if ("desc1".equals(fieldName)) {
      instance.setDesc1(jsonParser.getValueAsString(null));
    } else if ("desc2".equals(fieldName)) {
      instance.setDesc2(jsonParser.getValueAsString(null));
    } else if ("file_sizes".equals(fieldName)) {
      // file_sizes follows the same rule; [] gives an empty list, which serialize writes back as
      // [].
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<FileSizes> collection = new ArrayList<FileSizes>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          FileSizes item = fileSizesMapper.parse(jsonParser);
          collection.add(item);
        }
        instance.setFileSizes(collection);
      } else {
        instance.setFileSizes(null);
      }
    } else if ("index_version".equals(fieldName)) {
      instance.setIndexVersion(jsonParser.getValueAsString(null));
    } else if ("indexes".equals(fieldName)) {
      // indexes items go through the Indexes mapper, so an item without index_order keeps that
      // class's initial order value.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Indexes> collection6 = new ArrayList<Indexes>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Indexes item6 = indexesMapper.parse(jsonParser);
          collection6.add(item6);
        }
        instance.setIndexes(collection6);
      } else {
        instance.setIndexes(null);
      }
    } else if ("prices".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Prices> collection5 = new ArrayList<Prices>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Prices item5 = pricesMapper.parse(jsonParser);
          collection5.add(item5);
        }
        instance.setPrices(collection5);
      } else {
        instance.setPrices(null);
      }
    } else if ("public".equals(fieldName)) {
      // Stored as text: a boolean true becomes "true" and a number such as 0 becomes "0".
      instance.setPublic(jsonParser.getValueAsString(null));
    } else if ("public_start_time".equals(fieldName)) {
      instance.setPublicStartTime(jsonParser.getValueAsString(null));
    } else if ("public_stop_time".equals(fieldName)) {
      instance.setPublicStopTime(jsonParser.getValueAsString(null));
    } else if ("restrictions".equals(fieldName)) {
      // restrictions follows the same array rule and keeps nulls for non-object items.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Restriction> collection1 = new ArrayList<Restriction>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Restriction item1 = restrictionMapper.parse(jsonParser);
          collection1.add(item1);
        }
        instance.setRestrictions(collection1);
      } else {
        instance.setRestrictions(null);
      }
    } else if ("sale_start_time".equals(fieldName)) {
      instance.setSaleStartTime(jsonParser.getValueAsString(null));
    } else if ("sale_stop_time".equals(fieldName)) {
      instance.setSaleStopTime(jsonParser.getValueAsString(null));
    } else if ("series_sort".equals(fieldName)) {
      instance.setSeriesSort(jsonParser.getValueAsString(null));
    } else if ("tags".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Tags> collection3 = new ArrayList<Tags>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Tags item3 = tagsMapper.parse(jsonParser);
          collection3.add(item3);
        }
        instance.setTags(collection3);
      } else {
        instance.setTags(null);
      }
    } else if ("version".equals(fieldName)) {
      // setVersion is protected; this call compiles because the mapper is in the same package as
      // ContentInfo.
      instance.setVersion(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(ContentInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // The flag lets a caller open the object itself; all nested items are written with true.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Strings are written only when they are non-null, so keys that were absent or JSON null on
    // input do not appear in the output.
    if (object.getContentName() != null) {
      jsonGenerator.writeStringField("content_name", object.getContentName());
    }
    if (object.getContentNameAlt() != null) {
      jsonGenerator.writeStringField("content_name_alt", object.getContentNameAlt());
    }
    if (object.getCopyright() != null) {
      jsonGenerator.writeStringField("copyright", object.getCopyright());
    }
    List<Creators> lslist4 = object.getCreators();
    // A null list leaves the key out, and an empty one writes []. Null items are skipped, so a
    // parsed [{...}, null] comes back as a one-item array.
    if (lslist4 != null) {
      jsonGenerator.writeFieldName("creators");
      jsonGenerator.writeStartArray();
      for (Creators lslistItem4 : lslist4) {
        if (lslistItem4 != null) {
          creatorsMapper.serialize(lslistItem4, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getDesc1() != null) {
      jsonGenerator.writeStringField("desc1", object.getDesc1());
    }
    if (object.getDesc2() != null) {
      jsonGenerator.writeStringField("desc2", object.getDesc2());
    }
    List<FileSizes> lslist = object.getFileSizes();
    if (lslist != null) {
      jsonGenerator.writeFieldName("file_sizes");
      jsonGenerator.writeStartArray();
      for (FileSizes lslistItem : lslist) {
        if (lslistItem != null) {
          fileSizesMapper.serialize(lslistItem, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getIndexVersion() != null) {
      jsonGenerator.writeStringField("index_version", object.getIndexVersion());
    }
    List<Indexes> lslist6 = object.getIndexes();
    if (lslist6 != null) {
      jsonGenerator.writeFieldName("indexes");
      jsonGenerator.writeStartArray();
      for (Indexes lslistItem6 : lslist6) {
        if (lslistItem6 != null) {
          indexesMapper.serialize(lslistItem6, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<Prices> lslist5 = object.getPrices();
    if (lslist5 != null) {
      jsonGenerator.writeFieldName("prices");
      jsonGenerator.writeStartArray();
      for (Prices lslistItem5 : lslist5) {
        if (lslistItem5 != null) {
          pricesMapper.serialize(lslistItem5, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Output keys keep alphabetical order, so public comes before public_start_time.
    if (object.getPublic() != null) {
      jsonGenerator.writeStringField("public", object.getPublic());
    }
    if (object.getPublicStartTime() != null) {
      jsonGenerator.writeStringField("public_start_time", object.getPublicStartTime());
    }
    if (object.getPublicStopTime() != null) {
      jsonGenerator.writeStringField("public_stop_time", object.getPublicStopTime());
    }
    List<Restriction> lslist1 = object.getRestrictions();
    if (lslist1 != null) {
      jsonGenerator.writeFieldName("restrictions");
      jsonGenerator.writeStartArray();
      for (Restriction lslistItem1 : lslist1) {
        if (lslistItem1 != null) {
          restrictionMapper.serialize(lslistItem1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getSaleStartTime() != null) {
      jsonGenerator.writeStringField("sale_start_time", object.getSaleStartTime());
    }
    if (object.getSaleStopTime() != null) {
      jsonGenerator.writeStringField("sale_stop_time", object.getSaleStopTime());
    }
    if (object.getSeriesSort() != null) {
      jsonGenerator.writeStringField("series_sort", object.getSeriesSort());
    }
    List<Tags> lslist3 = object.getTags();
    if (lslist3 != null) {
      jsonGenerator.writeFieldName("tags");
      jsonGenerator.writeStartArray();
      for (Tags lslistItem3 : lslist3) {
        if (lslistItem3 != null) {
          tagsMapper.serialize(lslistItem3, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getVersion() != null) {
      jsonGenerator.writeStringField("version", object.getVersion());
    }
    // Closes only the object this call opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
