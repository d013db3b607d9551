/*
 * Describes the JSON request and response for showing the cart. The @JsonField names give the
 * snake_case keys that the mapper classes read and write.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class ShowCartDataModel {
    @JsonObject
    public static class Request {
        @JsonField(name = "html_type")
        public String htmlType;
        @JsonField(name = "cart_type")
        public String cartType;
        @JsonField(name = "account_id")
        public String accountId;
    }

    @JsonObject
    public static class Response {
        /**
         * Stays false when the response lacks this key.
         */
        @JsonField(name = "result")
        public boolean result;
        @JsonField(name = "status_code")
        public String statusCode;
    }

}
