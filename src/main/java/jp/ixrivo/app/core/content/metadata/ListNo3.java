/*
 * Enumerates the third list number as pairs of an int and a one-digit code. ListId's regex admits
 * only codes 0 to 5 here, and each of these maps to a constant other than INVALID.
 */
package jp.ixrivo.app.core.content.metadata;

public enum ListNo3 {
    ALL(0, "0"),
    HOURLY(1, "1"),
    DAILY(2, "2"),
    WEEKLY(3, "3"),
    MONTHLY(4, "4"),
    YEARLY(5, "5"),
    INVALID(-1, "")
    ;

    private final int mVal;
    private final String mStr;

    private ListNo3(int val, String str) {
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
     * Returns the first constant whose code equals the text, else INVALID; for example "4" gives
     * MONTHLY.
     */
    public static ListNo3 toListNo3(String str) {
        ListNo3 listNo3 = null;
        for (ListNo3 no : ListNo3.values()) {
            if (no.toString().equals(str)) {
                listNo3 = no;
                break;
            }
        }
        if (listNo3 == null) {
            listNo3 = INVALID;
        }
        return listNo3;
    }

    public static ListNo3 toListNo3(int val) {
        ListNo3 listNo3 = null;
        for (ListNo3 no : ListNo3.values()) {
            if (no.toInt() == val) {
                listNo3 = no;
                break;
            }
        }
        if (listNo3 == null) {
            listNo3 = INVALID;
        }
        return listNo3;
    }
}
