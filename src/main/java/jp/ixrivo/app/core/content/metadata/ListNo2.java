/*
 * Enumerates the second list number, with each constant holding an int and a one-digit code.
 * Lookups by either fall back to INVALID.
 */
package jp.ixrivo.app.core.content.metadata;

public enum ListNo2 {
    ALL(0, "0"),
    MALE(1, "1"),
    FEMALE(2, "2"),
    INVALID(-1, "")
    ;

    private final int mVal;
    private final String mStr;

    private ListNo2(int val, String str) {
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

    public static ListNo2 toListNo2(String str) {
        ListNo2 listNo2 = null;
        for (ListNo2 no : ListNo2.values()) {
            if (no.toString().equals(str)) {
                listNo2 = no;
                break;
            }
        }
        if (listNo2 == null) {
            listNo2 = INVALID;
        }
        return listNo2;
    }

    /**
     * Matches on the int value, so toListNo2(2) gives FEMALE and -1 or any unlisted number gives
     * INVALID.
     */
    public static ListNo2 toListNo2(int val) {
        ListNo2 listNo2 = null;
        for (ListNo2 no : ListNo2.values()) {
            if (no.toInt() == val) {
                listNo2 = no;
                break;
            }
        }
        if (listNo2 == null) {
            listNo2 = INVALID;
        }
        return listNo2;
    }
}
