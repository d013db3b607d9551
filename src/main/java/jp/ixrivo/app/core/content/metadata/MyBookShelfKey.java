/*
 * Collects ten string keys, such as id, type and structural_id, as shared constants.
 */
package jp.ixrivo.app.core.content.metadata;

public class MyBookShelfKey {
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String NAME_ALT = "name_alt";
    public static final String TAG_CODE = "tag_code";
    public static final String SEGMENT_NO = "segment_no";
    public static final String ARCHIVE_FLAG = "archive_flag";
    public static final String CREATE_TIME = "create_time";
    public static final String STRUCTURAL_ID = "structural_id";
    public static final String RELATED_ID = "related_id";

    /**
     * The private constructor keeps the class from being instantiated, so the keys are only
     * reached statically.
     */
    private MyBookShelfKey() {
    }
}
