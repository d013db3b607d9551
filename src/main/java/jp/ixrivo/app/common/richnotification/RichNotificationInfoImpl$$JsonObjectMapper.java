/*
 * Maps RichNotificationInfoImpl to and from JSON with LoganSquare over Jackson's streaming parser
 * and generator. Only account_id and read_flag are handled here; every other key goes to the
 * mapper registered for JsonRichNotificationInfo, which fills or writes the inherited fields on
 * the same object. Parsing walks one JSON object key by key. Serializing writes these two keys
 * before the inherited ones, inside a single object.
 */
package jp.ixrivo.app.common.richnotification;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * リッチプッシュ通知情報クラスの実装 LoganSquare Mapper
 * 内部クラス変数をJSONと紐付けるデータのマッピング定義クラス。
 * {@link RichNotificationInfoImpl}のJSONパースをOverride
 *
 * 親クラス{@link JsonRichNotificationInfo}のフィールド解析クラスを参照し、
 * アカウントIDと既読フラグの処理を上乗せする。
 */
@SuppressWarnings("unused")
public final class RichNotificationInfoImpl$$JsonObjectMapper extends JsonMapper<RichNotificationInfoImpl> {

  private static final JsonMapper<JsonRichNotificationInfo> parentObjectMapper =
                            LoganSquare.mapperFor(JsonRichNotificationInfo.class);

  @Override public RichNotificationInfoImpl parse(JsonParser jsonParser) throws IOException {
    // 解析先のオブジェクトを生成
    RichNotificationInfoImpl object = new RichNotificationInfoImpl();
    // A fresh parser has no current token yet, so it is advanced once. Anything other than an
    // object start, such as an array or a scalar, is skipped and yields null.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // JSON文字列でループ
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      // フィールド名を取得
      String fieldName = jsonParser.getCurrentName();
      // 次のトークンに進め、フィールドごとのデータに対応する処理でマッピング
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      // Skips any nested array or object that a field handler did not consume, so the next
      // nextToken call lands on a key or on the closing brace.
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override public void parseField(RichNotificationInfoImpl object, String fieldName,
                                   JsonParser jsonParser) throws IOException {
    if (RichNotificationInfoImpl.FIELD_ACCOUNT_ID.equals(fieldName)) {
      object.setAccountId(jsonParser.getValueAsString(null));
    } else if (RichNotificationInfoImpl.FIELD_READ_FLAG.equals(fieldName)) {
      object.mReadFlag = jsonParser.getValueAsBoolean();
    } else {
      parentObjectMapper.parseField(object, fieldName, jsonParser);
    }
  }

  @Override public void serialize(RichNotificationInfoImpl object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // JSON文字列の開始をセット
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // 親フィールドから書き出すJSON文字列に
    // KEY=> value の文字列を追加で付与
    if (object.getAccountId() != null) {
        jsonGenerator.writeStringField(RichNotificationInfoImpl.FIELD_ACCOUNT_ID, object.getAccountId());
    }
    jsonGenerator.writeBooleanField(RichNotificationInfoImpl.FIELD_READ_FLAG, object.mReadFlag);
    // Passing false keeps the inherited fields inside the object opened here instead of starting a
    // nested one.
    parentObjectMapper.serialize(object, jsonGenerator, false);

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
