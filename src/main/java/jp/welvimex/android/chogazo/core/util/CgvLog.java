/*
 * Wraps android.util.Log under the tag "CgvLog", prefixing each message with the calling thread's
 * id and the caller's class, method and line, and appending a throwable's stack trace when one is
 * given. Each level method formats its message with String.format and forwards to printLog.
 * LOG_LEVEL filters the verbose, debug, info and warn calls, while the error methods skip that
 * check and always print.
 */
package jp.welvimex.android.chogazo.core.util;

import android.util.Log;

public final class CgvLog {
	private static final String TAG = "CgvLog";
	private static final String EMPTY = "";
	/**
	 * With ERROR here, only the e methods reach printLog; a lower level such as Log.VERBOSE lets
	 * the other levels through as well.
	 */
	private static final int LOG_LEVEL = Log.ERROR;
	
	public static void v(String format, Object... args) {
		if (LOG_LEVEL <= Log.VERBOSE) {
			// The message always goes through String.format, even with no arguments, so a literal
			// percent sign must be written as %%.
			printLog(Log.VERBOSE, String.format(format, args), null);
		}
	}
	
	public static void v() {
		v(EMPTY);
	}
	
	public static void d(String format, Object... args) {
		if (LOG_LEVEL <= Log.DEBUG) {
			printLog(Log.DEBUG, String.format(format, args), null);
		}
	}
	
	public static void d() {
		d(EMPTY);
	}
	
	public static void i(String format, Object... args) {
		if (LOG_LEVEL <= Log.INFO) {
			printLog(Log.INFO, String.format(format, args), null);
		}
	}
	
	public static void i() {
		i(EMPTY);
	}
	
	public static void w(Throwable t, String format, Object... args) {
		if (LOG_LEVEL <= Log.WARN) {
			printLog(Log.WARN, String.format(format, args), t);
		}
	}
	
	public static void w(Throwable t) {
		w(t, EMPTY);
	}
	
	public static void w(String format, Object... args) {
		w(null, format, args);
	}
	
	public static void e(Throwable t, String format, Object... args) {
		printLog(Log.ERROR, String.format(format, args), t);
	}
	
	public static void e(Throwable t) {
		e(t, EMPTY);
	}

	public static void e(String format, Object... args) {
		e(null, format, args);
	}

	private static void printLog(final int level, final String message, final Throwable throwable) {
		StringBuilder sb = new StringBuilder();
		// A fresh Throwable captures the current call stack, so the frames below printLog identify
		// who called the logger.
		StackTraceElement[] stackTrace = new Throwable().fillInStackTrace().getStackTrace();
		// Stays "<unknown>" when every remaining frame belongs to CgvLog.
		String location = "<unknown>";
		// Starting at depth 2 skips the innermost frames, and the class check skips the extra
		// CgvLog frames added by overloads such as e(Throwable) calling e(Throwable, String).
		for (int depth = 2; depth < stackTrace.length; depth++) {
			String className = stackTrace[depth].getClassName();
			if (className.equals(CgvLog.class.getName())) {
				continue;
			}
			className = className.substring(className.lastIndexOf('.') + 1);
			// Strips the package and then any outer class, so "a.b.Outer$Inner" becomes "Inner",
			// giving a location such as "Inner.run(42)".
			className = className.substring(className.lastIndexOf('$') + 1);
			location = className + "." + stackTrace[depth].getMethodName() + "(" + stackTrace[depth].getLineNumber() + ")";
			break;
		}
		sb.append("[").append(Thread.currentThread().getId()).append("] ");

		sb.append(location);
		sb.append(": ");
		sb.append(message);
		
		if (throwable != null) {
			sb.append("\n");
			sb.append(Log.getStackTraceString(throwable));
		}
		
		Log.println(level, TAG, sb.toString());
	}
}
