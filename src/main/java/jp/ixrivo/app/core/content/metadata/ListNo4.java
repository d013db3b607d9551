/*
 * Enumerates the fourth list number, whose codes are two characters long to fit the final
 * two-character group of ListId's regex.
 */
package jp.ixrivo.app.core.content.metadata;

public enum ListNo4 {
    /**
     * The int value is the numeric reading of the code, so "00" is 0, "10" is 10 and "20" is 20.
     */
    ALL(0, "00"),
    LATEST(10, "10"),
    RELATED(20, "20"),
    INVALID(-1, "")
    ;

    private final int mVal;
    private final String mStr;

    private ListNo4(int val, String str) {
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
     * Compares the whole two-character text, so "0" or "1" alone gives INVALID.
     */
    public static ListNo4 toListNo4(String str) {
        ListNo4 listNo4 = null;
        for (ListNo4 no : ListNo4.values()) {
            if (no.toString().equals(str)) {
                listNo4 = no;
                break;
            }
        }
        if (listNo4 == null) {
            listNo4 = INVALID;
        }
        return listNo4;
    }

    public static ListNo4 toListNo4(int val) {
        ListNo4 listNo4 = null;
        for (ListNo4 no : ListNo4.values()) {
            if (no.toInt() == val) {
                listNo4 = no;
                break;
            }
        }
        if (listNo4 == null) {
            listNo4 = INVALID;
        }
        return listNo4;
    }
}
