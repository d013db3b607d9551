/*
 * Declares the cart request and response shapes; each annotation tells LoganSquare which JSON key
 * a public field maps to, and the mapper classes assign these fields directly.
 */
package com.ixvano.dmagazine.window.webview.cart;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * The outer class holds no fields and only groups Request and Response.
 */
@JsonObject
public class AddCartDataModel {

    @JsonObject
    public static class Request {

        @JsonField(name = {"account_id"})
        public String accountId;

        @JsonField(name = {"cart_type"})
        public String cartType;

        @JsonField(name = {"products"})
        public List<Products> products;

        @JsonObject
        public static class Products {
            @JsonField(name = {"content_code"})
            public String contentCode;

            @JsonField(name = {"content_name"})
            public String contentName;

            /**
             * A product can carry several price entries, each a Prices object.
             */
            @JsonField(name = {"prices"})
            public List<Prices> prices;

            @JsonField(name = {"product_id"})
            public String productId;

            @JsonObject
            public static class Prices {
                @JsonField(name = {"currency"})
                public String currency;

                @JsonField(name = {"payment_code"})
                public String paymentCode;

                /**
                 * The price is held as a string, not a number, both when read and when written.
                 */
                @JsonField(name = {"price"})
                public String price;

                @JsonField(name = {"service_code"})
                public String serviceCode;

            }
        }
    }

    @JsonObject
    public static class Response {

        /**
         * Being primitive, it stays false when the key is absent.
         */
        @JsonField(name = {"result"})
        public boolean result;

        @JsonField(name = {"status_code"})
        public String statusCode;

    }
}
