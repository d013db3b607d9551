/*
 * Plain holders for a cart query: Request carries an account and a cart type, and Response returns
 * a result flag, a status code and a product list that the mappers fill directly.
 */
package com.ixvano.dmagazine.window.webview.cart;

import java.util.List;

public class GetCartDataModel {
    public static class Response {
        public List<Products> products;

        public boolean result;

        public String statusCode;

        public static class Products {
            public String contentCode;

            public String productId;
        }
    }

    public static class Request {
        public String accountId;

        public String cartType;
    }
}
