/*
 * Reads and writes PageOrderInfo as a JSON object with the keys article_no, clipping, page_no and
 * page_spread, using the same parse-then-parseField loop as the other mappers here. Unknown keys
 * are ignored and any nested value they hold is skipped.
 */
package jp.ixrivo.app.core.content.info;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PageOrderInfo$$JsonObjectMapper extends JsonMapper<PageOrderInfo> {
	@Override
	public PageOrderInfo parse(JsonParser jsonParser) throws IOException {
    PageOrderInfo _instance = new PageOrderInfo();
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
      jsonParser.skipChildren();
    }
    return _instance;
  }
  public void parseField(PageOrderInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("article_no".equals(fieldName)) {
      instance.mArticleNo = jsonParser.getValueAsString(null);
    } else if ("clipping".equals(fieldName)) {
      // getValueAsInt also converts numeric strings and falls back to 0 otherwise, so "3" gives 3
      // while null or "x" gives 0.
      instance.mClipping = jsonParser.getValueAsInt();
    } else if ("page_no".equals(fieldName)) {
      instance.mPageNo = jsonParser.getValueAsString(null);
    } else if ("page_spread".equals(fieldName)) {
      instance.mPageSpread = jsonParser.getValueAsString(null);
    }
  }
  public void serialize(PageOrderInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.mArticleNo != null) {
      jsonGenerator.writeStringField("article_no", object.mArticleNo);
    }
    // mClipping is a primitive int and is always written, so an instance that never read the key
    // still outputs "clipping": 0.
    jsonGenerator.writeNumberField("clipping", object.mClipping);
    if (object.mPageNo != null) {
      jsonGenerator.writeStringField("page_no", object.mPageNo);
    }
    if (object.mPageSpread != null) {
      jsonGenerator.writeStringField("page_spread", object.mPageSpread);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
