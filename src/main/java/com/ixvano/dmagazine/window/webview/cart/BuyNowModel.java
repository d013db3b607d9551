/*
 * Plain holders nested three deep, Request to Products to Prices, whose public fields are set and
 * read directly by the matching JSON mappers.
 */
package com.ixvano.dmagazine.window.webview.cart;

import java.util.List;

public class BuyNowModel {

    public static class Request {
        public String accountId;
        public String cartType;
        /**
         * Stays null when the key is missing or its value is not an array.
         */
        public List<Products> products;

        public static class Products {
            public String contentCode;
            public String contentName;
            /**
             * Follows the same rule as products: null unless the JSON held an array.
             */
            public List<Prices> prices;
            public String productId;

            public static class Prices {
                public String currency;
                public String paymentCode;
                public String price;
                public String serviceCode;
            }
        }
    }
}
