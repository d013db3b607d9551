/*
 * Reads and writes JsonDefaultContent with LoganSquare and Jackson streaming. parse walks one JSON
 * object field by field. parseField fills the four article keys and hands every other key to the
 * JsonContent mapper. serialize writes the same keys, then lets the parent mapper add its fields
 * into the same object. These keys are literals, so they must be kept in step with the FIELD_
 * constants by hand.
 */
package jp.ixrivo.app.common.util;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import jp.ixrivo.app.core.content.metadata.JsonContent;

public final class JsonDefaultContent$$JsonObjectMapper extends JsonMapper<JsonDefaultContent> {

  private static final JsonMapper<JsonContent> parentObjectMapper = LoganSquare.mapperFor(JsonContent.class);

  @Override
  public JsonDefaultContent parse(JsonParser jsonParser) throws IOException {
    JsonDefaultContent instance = new JsonDefaultContent();
    // A fresh parser has no current token yet, so it is advanced once to reach the first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as a JSON null or an array, is skipped whole and yields
    // null instead of a half-filled instance.
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name to its value, so parseField sees the value token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If the value was an object or array that no branch consumed, this skips to its end so the
      // loop resumes at the next field name; for scalars it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(JsonDefaultContent instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("is_article".equals(fieldName)) {
      instance.setArticle(jsonParser.getValueAsBoolean());
    } else
    if ("articleID".equals(fieldName)) {
      // getValueAsString(null) turns a JSON null into null, replacing the constructor's
      // empty-string default.
      instance.setArticleId(jsonParser.getValueAsString(null));
    } else
    if ("articleName".equals(fieldName)) {
      instance.setArticleName(jsonParser.getValueAsString(null));
    } else
    if ("latest_pv_date".equals(fieldName)) {
      instance.setLatestPvDate(jsonParser.getValueAsString(null));
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(JsonDefaultContent object, JsonGenerator jsonGenerator, boolean writeBraces) throws IOException {
    if (writeBraces) {
      jsonGenerator.writeStartObject();
    }

    // is_article is always written, but the three strings are omitted when null, so a parsed JSON
    // null comes back out as a missing key.
    jsonGenerator.writeBooleanField("is_article", object.isArticle());
    if (object.getArticleId() != null) {
      jsonGenerator.writeStringField("articleID", object.getArticleId());
    }
    if (object.getArticleName() != null) {
      jsonGenerator.writeStringField("articleName", object.getArticleName());
    }
    if (object.getLatestPvDate() != null) {
      jsonGenerator.writeStringField("latest_pv_date", object.getLatestPvDate());
    }
    // Passing false stops the parent from opening its own braces, so its fields land inside this
    // object.
    parentObjectMapper.serialize(object, jsonGenerator, false);

    if (writeBraces) {
      jsonGenerator.writeEndObject();
    }
  }
}
