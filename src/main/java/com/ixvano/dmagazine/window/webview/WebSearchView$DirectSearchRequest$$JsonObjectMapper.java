/*
 * Converts a WebSearchView.DirectSearchRequest to and from a flat JSON object of eight string
 * fields with snake_case keys, for LoganSquare. parse walks the object token by token and passes
 * each key to parseField, which fills the matching field. serialize writes the same keys back and
 * skips nulls.
 */
package com.ixvano.dmagazine.window.webview;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class WebSearchView$DirectSearchRequest$$JsonObjectMapper extends JsonMapper<WebSearchView.DirectSearchRequest> {
    @Override
    public WebSearchView.DirectSearchRequest parse(JsonParser jsonParser) throws IOException {
        WebSearchView.DirectSearchRequest instance = new WebSearchView.DirectSearchRequest();
        // A fresh parser has no current token yet, so it is advanced once to reach the opening
        // brace.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Input that is not an object, such as an array or a bare string, is skipped whole and
        // yields null rather than an empty request.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            // Moves from the key onto its value so that parseField reads the value, not the name.
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // If the value was an object or array, this skips to its end so the next token in the
            // loop is the following key. For scalars it does nothing.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(WebSearchView.DirectSearchRequest instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Unknown keys fall through every branch and are ignored. A JSON null leaves the field
        // null because null is the default passed to getValueAsString.
        if ("account_id".equals(fieldName)) {
            instance.mAccountId = jsonParser.getValueAsString(null);
        } else if ("creator_id".equals(fieldName)) {
            instance.mCreatorId = jsonParser.getValueAsString(null);
        } else if ("keyword".equals(fieldName)) {
            instance.mKeyword = jsonParser.getValueAsString(null);
        } else if ("line_contract_type".equals(fieldName)) {
            instance.mLineContractType = jsonParser.getValueAsString(null);
        } else if ("mode".equals(fieldName)) {
            instance.mMode = jsonParser.getValueAsString(null);
        } else if ("query".equals(fieldName)) {
            instance.mQuery = jsonParser.getValueAsString(null);
        } else if ("service_plan_id".equals(fieldName)) {
            instance.mServicePlanId = jsonParser.getValueAsString(null);
        } else if ("support_type".equals(fieldName)) {
            instance.mSupportType = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(WebSearchView.DirectSearchRequest instance, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // When writeStartAndEnd is false, the caller writes the surrounding braces, so these
        // fields can be written into an enclosing object.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // Null fields are left out entirely, so a request with only mKeyword set to "abc"
        // serializes as {"keyword":"abc"}.
        if (instance.mAccountId != null) {
            jsonGenerator.writeStringField("account_id", instance.mAccountId);
        }
        if (instance.mCreatorId != null) {
            jsonGenerator.writeStringField("creator_id", instance.mCreatorId);
        }
        if (instance.mKeyword != null) {
            jsonGenerator.writeStringField("keyword", instance.mKeyword);
        }
        if (instance.mLineContractType != null) {
            jsonGenerator.writeStringField("line_contract_type", instance.mLineContractType);
        }
        if (instance.mMode != null) {
            jsonGenerator.writeStringField("mode", instance.mMode);
        }
        if (instance.mQuery != null) {
            jsonGenerator.writeStringField("query", instance.mQuery);
        }
        if (instance.mServicePlanId != null) {
            jsonGenerator.writeStringField("service_plan_id", instance.mServicePlanId);
        }
        if (instance.mSupportType != null) {
            jsonGenerator.writeStringField("support_type", instance.mSupportType);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
