/*
 * Builds and splits keys of the form pageIndex_contentKey; for example, 3 and "abc" give "3_abc".
 * Both getters split at the first underscore, so the content key may itself contain underscores.
 */
package jp.welvimex.android.chogazo.core.util;

public class RamenKey {
    private static final String KEY_DELIMITER = "_";
    
    public static String generateKey(int pageIndex, String contentKey) {
        return pageIndex + KEY_DELIMITER + contentKey;
    }
    
    public static int getPageIndex(String ramenKey) {
        return Integer.parseInt(ramenKey.substring(0, ramenKey.indexOf(KEY_DELIMITER)));
    }
    
    public static String getContentKey(String ramenKey) {
        return ramenKey.substring(ramenKey.indexOf(KEY_DELIMITER) + 1);
    }
}
