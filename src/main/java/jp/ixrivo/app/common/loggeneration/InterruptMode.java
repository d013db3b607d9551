/*
 * Reads and writes the interrupt mode held by BehaviorManager. It also offers a checked setter
 * that, for a malformed value, adds an error log entry and stores DIRECT (six zeros) instead. The
 * error number and message text of that entry depend on whether the launch came from a URL scheme
 * or a notification.
 */
package jp.ixrivo.app.common.loggeneration;

import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.CallType;

public class InterruptMode {

    public enum LaunchType {
        URL_SCHEME, NOTIFICATION
    }

    private static final int CORRECT_LENGTH = 6;
    private static final String DIRECT = "000000";

    public static String getValue() {
        return BehaviorManager.getInterruptMode();
    }

    public static void setValue(String callMode) {
        BehaviorManager.setInterruptMode( callMode );
    }

    // 不正な値の場合はエラーログを出力し、DIRECTを設定する
    public static void setValueWithErrorCheck(String callMode, LaunchType launchType ) {
        // The error entry is added before the replacement, so the log records the rejected value
        // rather than DIRECT.
        if ( isInvalidValue( callMode ) ) {
            addErrorLog( callMode, launchType );
            callMode = DIRECT;
        }
        setValue( callMode );
    }

    private static boolean isInvalidValue(String callMode) {
        // The order of checks matters: the null check guards length(), and the length check
        // ensures substring(0, 1) has a character to take. Only the length and the first character
        // are checked, so any five characters may follow an accepted first one.
        if ( callMode == null )                                        return true;
        if ( callMode.length() != CORRECT_LENGTH )                     return true;
        if ( CallType.forIntString( callMode.substring( 0, 1 ) ) == CallType.INVALID ) return true;
        return false;
    }

    private static void addErrorLog(String value, LaunchType launchType ) {
        // A null launchType throws NullPointerException here, before setValue runs, so nothing is
        // stored in that case.
        switch ( launchType ) {
        case URL_SCHEME:
            addErrorLogForUrlScheme( value );
            break;
        case NOTIFICATION:
            addErrorLogForNotification( value );
            break;
        }
    }

    private static void addErrorLogForUrlScheme( String value ) {
        LogGenerate.addErrorLog(
                PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_1001,
                "interruptMode,%s", value );
    }

    private static void addErrorLogForNotification( String value ) {
        LogGenerate.addErrorLog(
                PriorityType.MIDDLE, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0901,
                "2,interruptMode,%s", value );
    }

}
