/*
 * Converts the JSON body of the session validate response to and from
 * SessionLogin.ValidateResponse for LoganSquare. parse walks one JSON object key by key and hands
 * each value to parseField, which copies five known keys into the matching string fields and
 * ignores any other key; serialize writes the non-null fields back under the same keys. Both
 * directions use the same key names, so a key renamed in one method must be renamed in the other.
 */
package com.ixvano.dmagazine.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * Session Validate Response Json Mapper.
 */
public final class SessionLogin$ValidateResponse$$JsonObjectMapper extends JsonMapper<SessionLogin.ValidateResponse> {
    @Override
    public SessionLogin.ValidateResponse parse(JsonParser jsonParser) throws IOException {
        SessionLogin.ValidateResponse instance = new SessionLogin.ValidateResponse();
        // A fresh parser has no current token yet, so it is advanced once; a parser already
        // positioned on the object, as when nested in a larger document, is left where it is.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Anything other than an object, such as an array or a bare string, is skipped and yields
        // null, which sessionValidate treats as a parse failure.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();

            parseField(instance, fieldName, jsonParser);
            // After parseField reads a scalar this does nothing; for an unknown key or a nested
            // object or array value it skips the whole subtree, so the next loop step lands on the
            // next key.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(SessionLogin.ValidateResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
        if ("account_id".equals(fieldName)) {
            // getValueAsString turns numbers and booleans into their text, so a numeric status of
            // 200 becomes "200"; objects, arrays and JSON null give null.
            instance.mAccountId = jsonParser.getValueAsString(null);
        } else if ("expire_date".equals(fieldName)) {
            instance.mExpireDate = jsonParser.getValueAsString(null);
        } else if ("service_plan_id".equals(fieldName)) {
            instance.mServicePlanId = jsonParser.getValueAsString(null);
        } else if ("service_plan_id_b".equals(fieldName)) {
            instance.mServicePlanIdB = jsonParser.getValueAsString(null);
        } else if ("status".equals(fieldName)) {
            instance.mStatus = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(SessionLogin.ValidateResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // With writeStartAndEnd false only the fields are written, letting a caller place them
        // inside an object it opened itself.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // Null fields are left out rather than written as JSON null, so parsing the output gives
        // back the same nulls.
        if (object.mAccountId != null) {
            jsonGenerator.writeStringField("account_id", object.mAccountId);
        }

        if (object.mExpireDate != null) {
            jsonGenerator.writeStringField("expire_date", object.mExpireDate);
        }

        if (object.mServicePlanId != null) {
            jsonGenerator.writeStringField("service_plan_id", object.mServicePlanId);
        }

        if (object.mServicePlanIdB != null) {
            jsonGenerator.writeStringField("service_plan_id_b", object.mServicePlanIdB);
        }

        if (object.mStatus != null) {
            jsonGenerator.writeStringField("status", object.mStatus);
        }

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
