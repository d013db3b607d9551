/*
 * Enumerates the first list number, pairing each constant with an int and the single-digit code
 * that ListId's regex captures. Both lookups scan values() and fall back to INVALID when nothing
 * matches.
 */
package jp.ixrivo.app.core.content.metadata;

public enum ListNo1 {
    ALL(0, "0"),
    CACHE(1, "1"),
    HISTORY(2, "2"),
    RANKING(3, "3"),
    FAVORITE(4, "4"),
    INFO(5, "5"),
    INVALID(-1, "")
    ;

    private final int mVal;
    private final String mStr;

    private ListNo1(int val, String str) {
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

    /**
     * A null or unknown code matches no constant and yields INVALID, while "" matches INVALID's
     * own code directly.
     */
    public static ListNo1 toListNo1(String str) {
        ListNo1 listNo1 = null;
        for (ListNo1 no : ListNo1.values()) {
            if (no.toString().equals(str)) {
                listNo1 = no;
                break;
            }
        }
        if (listNo1 == null) {
            listNo1 = INVALID;
        }
        return listNo1;
    }

    public static ListNo1 toListNo1(int val) {
        ListNo1 listNo1 = null;
        for (ListNo1 no : ListNo1.values()) {
            if (no.toInt() == val) {
                listNo1 = no;
                break;
            }
        }
        if (listNo1 == null) {
            listNo1 = INVALID;
        }
        return listNo1;
    }
}
