/*
 * Holds one string, cfpq, filled from the content_info_validation record.
 */
package jp.ixrivo.app.core.content.info;

public class ContentInfoValidation {
    private static final String FIELD_CFPQ = "cfpq";

    public String mCfpq;  //  content_info 認証

}
