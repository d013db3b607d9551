/*
 * Only the e overloads write output: they format the message, and printLog finds the calling
 * frame, prefixes the thread id and caller location, appends any throwable's stack trace, and
 * prints under one fixed tag. The other overloads only forward to each other or do nothing.
 */
package jp.welvimex.android.mars.core.util;

import android.util.Log;

/**
 * A utility class for log output.
 */
public final class MarsLog {

  private static final String TAG = "MarsLog";

  private static final int LOG_LEVEL = Log.ERROR;

  private static final String EMPTY = "";

  //
  // Unsupported implementation
  //

  public static void v() {
    v(EMPTY);
  }

  public static void v(String format, Object... args) {
  }

  public static void d() {
    d(EMPTY);
  }

  public static void d(String format, Object... args) {
  }

  public static void i() {
    i(EMPTY);
  }

  public static void i(String format, Object... args) {
  }

  public static void w(Throwable t) {
    w(t, EMPTY);
  }

  public static void w(String format, Object... args) {
    w(null, format, args);
  }

  public static void w(Throwable t, String format, Object... args) {
  }

  public static void e(Throwable t) {
    e(t, EMPTY);
  }

  public static void e(String format, Object... args) {
    e(null, format, args);
  }

  /**
   * Formatting runs first, so a format whose placeholders don't match args throws here before
   * anything is logged.
   */
  public static void e(Throwable t, String format, Object... args) {
    printLog(Log.ERROR, String.format(format, args), t);
  }

  private static void printLog(int priority, String log, Throwable t) {
    StringBuilder sb = new StringBuilder();

    // 呼び出し元、呼び出し先のmethod名を取得
    Throwable throwable = new Throwable();
    StackTraceElement[] elements = throwable.fillInStackTrace().getStackTrace();
    String place = "<unknown>";
    // The first two frames are skipped, and any later frames of MarsLog itself are passed over, so
    // place names the outside caller; if there is none, it stays <unknown>.
    for (int i = 2; i < elements.length; i++) {
      String fileName = elements[i].getClassName();
      if (!fileName.equals(MarsLog.class.getName())) {
        String simpleName = fileName.substring(fileName.lastIndexOf('.') + 1);
        // Keeps only the text after the last '$', so a.b.Outer$Inner becomes Inner.
        String className = simpleName.substring(simpleName.lastIndexOf('$') + 1);
        String methodName = elements[i].getMethodName();
        int lineNum = elements[i].getLineNumber();

        place = className + "." + methodName + "(" + lineNum + ")";
        break;
      }
    }

    sb.append("[");
    sb.append(Thread.currentThread().getId());
    sb.append("] ");
    sb.append(place);
    sb.append(": ");
    sb.append(log);

    if (t != null) {
      sb.append("\n");
      sb.append(Log.getStackTraceString(t));
    }

    Log.println(priority, TAG, sb.toString());
  }
}
