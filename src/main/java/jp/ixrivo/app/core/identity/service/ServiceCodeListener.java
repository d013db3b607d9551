/*
 * Callback with no arguments, fired when the service code changes.
 */
package jp.ixrivo.app.core.identity.service;

public interface ServiceCodeListener {
    /**
     * サービスコードの変更が発生すると呼び出される.
     */
    void onChange();
}
