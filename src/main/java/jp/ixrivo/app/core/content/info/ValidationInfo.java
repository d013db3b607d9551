/*
 * Holds the two strings cfpq and cfps that its JSON mapper binds.
 */
package jp.ixrivo.app.core.content.info;

/**
 * JSONバインドで使用するValidation情報.
 *
 */
public class ValidationInfo {
    public String cfpq;

    public String cfps;
}
