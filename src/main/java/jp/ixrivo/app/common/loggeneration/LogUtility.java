/*
 * Builds a one-line summary of a throwable. It includes the throwable's toString, its top stack
 * frame, and the first frame whose class begins with the given prefix or with jp.ixrivo.app. The
 * direct cause gets the same treatment, but deeper causes are not followed.
 */
package jp.ixrivo.app.common.loggeneration;

public class LogUtility {
    private static final String SDK_PKG_NAME = "jp.ixrivo.app";

    private LogUtility() {
    }

    /*
     * [format]
     * <例外>: @0 <スタック先頭の処理箇所と行数>
     *     [ ... @<最初のアプリまたはSDKのフレームの深さ> <処理箇所と行数>]
     * [; Caused by: 例外原因..]
     */
    public static String getSummary(final Throwable exception, final String packagePrefix) {
        if (exception == null)
            return "";

        StringBuilder sb = new StringBuilder(1024);

        appendSummary(sb, exception, packagePrefix);

        Throwable cause = exception.getCause();
        if (cause != null) {
            sb.append("; Caused by: ");
            appendSummary(sb, cause, packagePrefix);
        }

        return sb.toString();
    }

    private static void appendSummary(final StringBuilder sb,
            final Throwable exception, final String packagePrefix) {
        if (exception == null)
            return;

        sb.append(exception);
        StackTraceElement[] stackTrace = exception.getStackTrace();

        if (stackTrace == null || stackTrace.length == 0) {
            return;
        }
        // スタックの一番上
        sb.append(": @0 ");
        sb.append(stackTrace[0]);

        // The search includes index 0, so nothing more is added when the top frame already
        // matches, including when packagePrefix is empty. For example, frames in java.lang,
        // java.util and then jp.ixrivo.app.X give "@0 <first frame> ... @2 <X frame>". A null
        // packagePrefix throws NullPointerException.
        for (int i = 0; i < stackTrace.length; i++) {
            String className = stackTrace[i].getClassName();
            if (className.startsWith(packagePrefix)
                    || className.startsWith(SDK_PKG_NAME)) {

                // 最初のアプリまたはSDKのフレーム
                if (i > 0) {
                    sb.append(" ... @");
                    sb.append(i);
                    sb.append(' ');
                    sb.append(stackTrace[i]);
                }
                break;
            }
        }
    }
}
