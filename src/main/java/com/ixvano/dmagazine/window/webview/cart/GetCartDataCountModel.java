/*
 * Two holders: a Request of two strings and a Response whose primitives default to 0 and false.
 */
package com.ixvano.dmagazine.window.webview.cart;

public class GetCartDataCountModel {

    public static class Request {
        public String accountId;
        public String cartType;
    }

    public static class Response {
        public int data;
        public boolean result;
        public String statusCode;
    }
}
