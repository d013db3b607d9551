/*
 * Reads and writes one content code entry of a product as JSON; it is the element type of the
 * content_codes array. parse walks the object's fields, and parseField maps each known key to a
 * setter. Plain values become strings through getValueAsString. Six keys hold arrays whose objects
 * go to the shared nested mappers, and public_dist holds an array of plain strings. serialize
 * writes every non-null string field and every non-null list, giving each list item to the same
 * nested mapper, so a parsed entry is written back under the same keys.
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

import jp.ixrivo.app.core.content.metadata.ProductInfo.ContentCodes;
import jp.ixrivo.app.core.content.metadata.ProductInfo.Creators;
import jp.ixrivo.app.core.content.metadata.ProductInfo.FileSizes;
import jp.ixrivo.app.core.content.metadata.ProductInfo.Indexes;
import jp.ixrivo.app.core.content.metadata.ProductInfo.Prices;
import jp.ixrivo.app.core.content.metadata.ProductInfo.Restriction;
import jp.ixrivo.app.core.content.metadata.ProductInfo.Tags;

public final class ProductInfo$ContentCodes$$JsonObjectMapper extends JsonMapper<ContentCodes> {
  /**
   * The six nested mappers here are fetched once by class and reused for each item of file_sizes,
   * tags, creators, restrictions, prices and indexes, both when reading and when writing.
   */
  private static final JsonMapper<FileSizes> fileSizesMapper = LoganSquare.mapperFor(FileSizes.class);

  private static final JsonMapper<Tags> tagsMapper = LoganSquare.mapperFor(Tags.class);

  private static final JsonMapper<Creators> creatorsMapper = LoganSquare.mapperFor(Creators.class);

  private static final JsonMapper<Restriction> restrictionMapper = LoganSquare.mapperFor(Restriction.class);

  private static final JsonMapper<Prices> pricesMapper = LoganSquare.mapperFor(Prices.class);

  private static final JsonMapper<Indexes> indexesMapper = LoganSquare.mapperFor(Indexes.class);

  @Override
  public ContentCodes parse(JsonParser jsonParser) throws IOException {
    ContentCodes instance = new ContentCodes();
    // Advances a fresh parser onto its first token. When called from the content_codes loop, the
    // parser already sits on the item's START_OBJECT and does not move.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object item, for example a null inside content_codes, returns null, and the caller
    // adds that null to its list. skipChildren steps over a nested array so the outer loop resumes
    // at the next item.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // The second nextToken moves from the key onto its value, so parseField always sees the value
    // token. skipChildren afterwards drops any unread nested value of an unknown key.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ContentCodes instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys that match no branch are left unread here and skipped by the caller's skipChildren.
    // String keys take the text of strings, numbers and booleans, and null for a JSON null or a
    // nested value.
    if ("content_code".equals(fieldName)) {
      instance.setContentCode(jsonParser.getValueAsString(null));
    } else if ("content_name".equals(fieldName)) {
      instance.setContentName(jsonParser.getValueAsString(null));
    } else if ("content_name_alt".equals(fieldName)) {
      instance.setContentNameAlt(jsonParser.getValueAsString(null));
    } else if ("copyright".equals(fieldName)) {
      instance.setCopyright(jsonParser.getValueAsString(null));
    } else if ("creators".equals(fieldName)) {
      // The array branches share one pattern: read items until END_ARRAY, keep the nulls returned
      // for non-object items, and set null when the value is not an array. For "creators":
      // [{"creator_id":"a"}, null] the list gets two entries, a Creators and a null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Creators> collection41 = new ArrayList<Creators>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Creators item41 = creatorsMapper.parse(jsonParser);
          collection41.add(item41);
        }
        instance.setCreators(collection41);
      } else {
        instance.setCreators(null);
      }
    } else if ("desc1".equals(fieldName)) {
      instance.setDesc1(jsonParser.getValueAsString(null));
    } else if ("desc2".equals(fieldName)) {
      instance.setDesc2(jsonParser.getValueAsString(null));
    } else if ("fallback".equals(fieldName)) {
      // The JSON key is fallback while the setter is setFallBack; if either is renamed, both sides
      // of the mapping must change together.
      instance.setFallBack(jsonParser.getValueAsString(null));
    } else if ("file_sizes".equals(fieldName)) {
      // file_sizes follows the same array rule: a string or null value leaves the list null, not
      // empty, while [] gives an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<FileSizes> collection21 = new ArrayList<FileSizes>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          FileSizes item21 = fileSizesMapper.parse(jsonParser);
          collection21.add(item21);
        }
        instance.setFileSizes(collection21);
      } else {
        instance.setFileSizes(null);
      }
    } else if ("index_version".equals(fieldName)) {
      instance.setIndexVersion(jsonParser.getValueAsString(null));
    } else if ("indexes".equals(fieldName)) {
      // After the loop the parser rests on END_ARRAY, so the skipChildren in parse finds nothing
      // left to skip for this key.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Indexes> collection61 = new ArrayList<Indexes>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Indexes item61 = indexesMapper.parse(jsonParser);
          collection61.add(item61);
        }
        instance.setIndexes(collection61);
      } else {
        instance.setIndexes(null);
      }
    } else if ("prices".equals(fieldName)) {
      // Each prices item goes through the Prices mapper; an item {} becomes a Prices with every
      // field null rather than a null entry.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Prices> collection51 = new ArrayList<Prices>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Prices item51 = pricesMapper.parse(jsonParser);
          collection51.add(item51);
        }
        instance.setPrices(collection51);
      } else {
        instance.setPrices(null);
      }
    } else if ("public".equals(fieldName)) {
      // The public key maps to setPublic, and its value is kept as text, so true becomes "true"
      // and 1 becomes "1".
      instance.setPublic(jsonParser.getValueAsString(null));
    } else if ("public_dist".equals(fieldName)) {
      // Unlike the other lists, public_dist holds plain strings read with getValueAsString, so
      // ["a", 2, null] becomes "a", "2" and null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection71 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item71 = jsonParser.getValueAsString(null);
          collection71.add(item71);
        }
        instance.setPublicDist(collection71);
      } else {
        instance.setPublicDist(null);
      }
    } else if ("public_start_time".equals(fieldName)) {
      instance.setPublicStartTime(jsonParser.getValueAsString(null));
    } else if ("public_stop_time".equals(fieldName)) {
      instance.setPublicStopTime(jsonParser.getValueAsString(null));
    } else if ("restrictions".equals(fieldName)) {
      // Each restrictions item goes through the Restriction mapper, which returns null for
      // anything that is not an object.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Restriction> collection11 = new ArrayList<Restriction>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Restriction item11 = restrictionMapper.parse(jsonParser);
          collection11.add(item11);
        }
        instance.setRestrictions(collection11);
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
      // tags items go through the Tags mapper, whose name key fills the tag name.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Tags> collection31 = new ArrayList<Tags>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          Tags item31 = tagsMapper.parse(jsonParser);
          collection31.add(item31);
        }
        instance.setTags(collection31);
      } else {
        instance.setTags(null);
      }
    } else if ("version".equals(fieldName)) {
      // setVersion is protected in ContentCodes; the call works because this mapper is in the same
      // package.
      instance.setVersion(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(ContentCodes object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With true, the fields are wrapped in their own braces; every list item below is written with
    // true for the same reason.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Each string field is written only when it is non-null, so a field that was absent or JSON
    // null on input is simply left out of the output.
    if (object.getContentCode() != null) {
      jsonGenerator.writeStringField("content_code", object.getContentCode());
    }
    if (object.getContentName() != null) {
      jsonGenerator.writeStringField("content_name", object.getContentName());
    }
    if (object.getContentNameAlt() != null) {
      jsonGenerator.writeStringField("content_name_alt", object.getContentNameAlt());
    }
    if (object.getCopyright() != null) {
      jsonGenerator.writeStringField("copyright", object.getCopyright());
    }
    List<Creators> lslist41 = object.getCreators();
    // A null list omits the key, while an empty one writes "creators": []. Null items are skipped,
    // so the null kept from parsing [{...}, null] is written back as a one-item array.
    if (lslist41 != null) {
      jsonGenerator.writeFieldName("creators");
      jsonGenerator.writeStartArray();
      for (Creators lslistItem41 : lslist41) {
        if (lslistItem41 != null) {
          creatorsMapper.serialize(lslistItem41, jsonGenerator, true);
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
    if (object.getFallBack() != null) {
      jsonGenerator.writeStringField("fallback", object.getFallBack());
    }
    List<FileSizes> lslist21 = object.getFileSizes();
    if (lslist21 != null) {
      jsonGenerator.writeFieldName("file_sizes");
      jsonGenerator.writeStartArray();
      for (FileSizes lslistItem21 : lslist21) {
        if (lslistItem21 != null) {
          fileSizesMapper.serialize(lslistItem21, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getIndexVersion() != null) {
      jsonGenerator.writeStringField("index_version", object.getIndexVersion());
    }
    List<Indexes> lslist61 = object.getIndexes();
    if (lslist61 != null) {
      jsonGenerator.writeFieldName("indexes");
      jsonGenerator.writeStartArray();
      for (Indexes lslistItem61 : lslist61) {
        if (lslistItem61 != null) {
          indexesMapper.serialize(lslistItem61, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<Prices> lslist51 = object.getPrices();
    if (lslist51 != null) {
      jsonGenerator.writeFieldName("prices");
      jsonGenerator.writeStartArray();
      for (Prices lslistItem51 : lslist51) {
        if (lslistItem51 != null) {
          pricesMapper.serialize(lslistItem51, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getPublic() != null) {
      jsonGenerator.writeStringField("public", object.getPublic());
    }
    // public_dist items are written as bare strings and a null item is skipped, so ["a", null]
    // becomes ["a"].
    List<String> lslist71 = object.getPublicDist();
    if (lslist71 != null) {
      jsonGenerator.writeFieldName("public_dist");
      jsonGenerator.writeStartArray();
      for (String lslistItem71 : lslist71) {
        if (lslistItem71 != null) {
          jsonGenerator.writeString(lslistItem71);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getPublicStartTime() != null) {
      jsonGenerator.writeStringField("public_start_time", object.getPublicStartTime());
    }
    if (object.getPublicStopTime() != null) {
      jsonGenerator.writeStringField("public_stop_time", object.getPublicStopTime());
    }
    // Restrictions are written in list order through the Restriction mapper, one object for each
    // non-null item.
    List<Restriction> lslist11 = object.getRestrictions();
    if (lslist11 != null) {
      jsonGenerator.writeFieldName("restrictions");
      jsonGenerator.writeStartArray();
      for (Restriction lslistItem11 : lslist11) {
        if (lslistItem11 != null) {
          restrictionMapper.serialize(lslistItem11, jsonGenerator, true);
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
    List<Tags> lslist31 = object.getTags();
    if (lslist31 != null) {
      jsonGenerator.writeFieldName("tags");
      jsonGenerator.writeStartArray();
      for (Tags lslistItem31 : lslist31) {
        if (lslistItem31 != null) {
          tagsMapper.serialize(lslistItem31, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // version is written last, in keeping with the alphabetical key order this method follows
    // throughout.
    if (object.getVersion() != null) {
      jsonGenerator.writeStringField("version", object.getVersion());
    }
    // Closes the object only when this call opened it, which keeps the braces balanced for callers
    // that pass false.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
