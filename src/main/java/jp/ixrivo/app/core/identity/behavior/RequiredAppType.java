/*
 * Marks whether something applies to one's own app or to the other party's app.
 */
package jp.ixrivo.app.core.identity.behavior;

public enum RequiredAppType {

    /** 自分のアプリ */
    MY_APP,
    /** 相手のアプリ */
    OPPOSITE_APP;
}
