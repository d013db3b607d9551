/*
 * Defines the checked exception the viewer core throws, carrying a numeric error code that callers
 * compare against the constants below; the message is always "errorCode=" followed by that code.
 * LoadError and its subclasses extend it with a page key and a tile rectangle, and isIoError lets
 * callers group codes without inspecting the subtype.
 */
package jp.welvimex.android.chogazo.core.error;

public class CgvError extends Exception {
    public static final int E_000001 = 1; // OutOfMemoryError
    public static final int E_999999 = 999999;// Unknown Error

    public static final int E_000100 = 100;
    public static final int E_000101 = 101;
    public static final int E_000102 = 102;

    public static final int E_001001 = 1001;
    public static final int E_001007 = 1007;//ベースロード失敗
    public static final int E_001010 = 1010;

    public static final int E_001500 = 1500;
    public static final int E_001501 = 1501;

    public static final int E_003000 = 3000;
    public static final int E_003001 = 3001;
    public static final int E_003002 = 3002;
    public static final int E_003003 = 3003;
    public static final int E_003100 = 3100;

    public static final int E_005000 = 5000;
    public static final int E_005001 = 5001;
    public static final int E_005002 = 5002;
    public static final int E_005004 = 5004;

    public static final int E_006000 = 6000;
    public static final int E_006100 = 6100;
    public static final int E_006101 = 6101;
    public static final int E_006102 = 6102;
    public static final int E_006103 = 6103;
    public static final int E_006199 = 6199;

    public static final int E_009200 = 9200;
    public static final int E_009250 = 9250;
    public static final int E_009251 = 9251;

    /**
     * Subclass copy constructors read this directly to carry the code across when one error type
     * is converted into another.
     */
    public final int errorCode;

    public CgvError(int errorCode) {
        this(errorCode, null);
    }

    public CgvError(int errorCode, Throwable cause) {
        super("errorCode=" + errorCode, cause);

        this.errorCode = errorCode;
    }

    public boolean isIoError() {
        return isIoError(errorCode);
    }

    /**
     * Only codes 5001 and 1501 count here; PdfLoader raises 5001 when opening a document fails
     * with an IOException, and 1501 when a closed loader is used, a reopen fails or rendering
     * throws an IOException.
     */
    public static boolean isIoError(int errorCode) {
        switch (errorCode) {
            case E_005001:
            case E_001501:
                return true;

            default:
                return false;
        }
    }
}
