package com.ixvano.dmagazine.account;

/**
 * 失敗の原因
 * <p>
 * UserGet and PersonalGet pass HTTP_STATUS_ERROR when no usable HTTP response came back, so the
 * caller can offer a retry; every other failure passes null.
 */
public enum ResultCause {
    // HTTP通信エラー
    HTTP_STATUS_ERROR
}
