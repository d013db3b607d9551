/*
 * Tells the list form from the tag form of a ListId by a one-character code. Lookups by code or by
 * int fall back to INVALID.
 */
package jp.ixrivo.app.core.content.metadata;

public enum ListType {
    /**
     * ListId's regex fixes this character to "0" in the list form and "1" in the tag form, so
     * after a match the type is never INVALID.
     */
    LIST(0, "0"),
    TAG(1, "1"),
    INVALID(-1, "")
    ;

    private final int mVal;
    private final String mStr;

    private ListType(int val, String str) {
        mVal = val;
        mStr = str;
    }

    public int toInt(){
        return mVal;
    }

    @Override
    public String toString(){
        return mStr;
    }

    public static ListType toListType(String str) {
        ListType listType = null;
        for (ListType type : ListType.values()) {
            if (type.toString().equals(str)) {
                listType = type;
                break;
            }
        }
        if (listType == null) {
            listType = INVALID;
        }
        return listType;
    }

    public static ListType toListType(int val) {
        ListType listType = null;
        for (ListType type : ListType.values()) {
            if (type.toInt() == val) {
                listType = type;
                break;
            }
        }
        if (listType == null) {
            listType = INVALID;
        }
        return listType;
    }
}
