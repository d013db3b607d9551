/*
 * Packs an error code, a CFI and a location into one comma-separated string and splits it back.
 * The split limit of 3 lets the location itself contain commas; for example, '5,epubcfi(/6/2),a,b'
 * gives code 5 and location 'a,b'.
 */
package jp.welvimex.android.chogazo.core.epub;

public class ErrorKeyInfo {
    public final int errorCode;
    public final String epubCfi;
    public final String location;

    ErrorKeyInfo(String errorMessage) {
        final String[] epubErrorInfo = errorMessage.split(",", 3);
        errorCode = Integer.parseInt(epubErrorInfo[0]);
        location = epubErrorInfo[2];
        epubCfi = epubErrorInfo[1];
    }

    static String createKey(int errorCode, String location, EpubCfi epubCfi) {
        return errorCode + "," + epubCfi.get() + "," + location;
    }
}
