package jp.welvimex.android.ramen;

import android.util.Log;

/** ログ出力用クラスです. */
public final class RamenLog {
	/** TAG. */
	private static final String TAG = "Ramen";
	/** VERBOSEログ出力可否. */
	private static final boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);

	/** 空. */
	private static final String EMPTY = "";

	public static void v() {
		v(EMPTY);
	}

	/**
	 * @param format format
	 * @param args args
	 * @see android.util.Log#v(String, String)
	 */
	public static void v(String format, Object... args) {
		// Only v() is gated. DEBUG is read once at class load, while d, i, w and e always print.
		if (DEBUG) {
			// Messages are format strings, so a literal '%' must be written as '%%'.
			printLog(Log.VERBOSE, String.format(format, args), null);
		}
	}

	public static void d() {
		d(EMPTY);
	}

	/**
	 * @param format format
	 * @param args args
	 * @see android.util.Log#d(String, String)
	 */
	public static void d(String format, Object... args) {
		printLog(Log.DEBUG, String.format(format, args), null);
	}

	public static void i() {
		i(EMPTY);
	}

	/**
	 * @param format format
	 * @param args args
	 * @see android.util.Log#i(String, String)
	 */
	public static void i(String format, Object... args) {
		printLog(Log.INFO, String.format(format, args), null);
	}

	/** 
	 * @param t throwable
	 */
	public static void w(Throwable t) {
		// The empty message still carries the stack trace of t.
		w(t, EMPTY);
	}

	/**
	 * @param format format
	 * @param args args
	 */
	public static void w(String format, Object... args) {
		// With a null throwable, no stack trace is appended.
		w(null, format, args);
	}

	/**
	 * @param t throwable
	 * @param format format
	 * @param args args
	 * @see android.util.Log#w(String, String, Throwable)
	 */
	public static void w(Throwable t, String format, Object... args) {
		printLog(Log.WARN, String.format(format, args), t);
	}

	/** 
	 * @param t throwable
	 */
	public static void e(Throwable t) {
		e(t, EMPTY);
	}

	/**
	 * @param format format
	 * @param args args
	 */
	public static void e(String format, Object... args) {
		e(null, format, args);
	}

	/**
	 * @param t throwable
	 * @param format format
	 * @param args args
	 * @see android.util.Log#e(String, String, Throwable)
	 */
	public static void e(Throwable t, String format, Object... args) {
		printLog(Log.ERROR, String.format(format, args), t);
	}

	/**
	 * @param level level
	 * @param message message
	 * @param t throwable
	 * @see android.util.Log#println(int, String, String)
	 */
	// スタックを取得する為にUtility化しない
	private static void printLog(int level, String message, Throwable t) {
		StringBuilder builder = new StringBuilder();
		String className;
		String logMethodName = "<unknown>";

		// The first frames belong to RamenLog itself, so the scan runs until the first frame from
		// another class. That way, nested overloads such as w(t) → w(t, format) → printLog resolve
		// to the real caller.
		StackTraceElement[] elements = new Throwable().fillInStackTrace().getStackTrace();
		for (int i = 2; i < elements.length; i++) {
			// level:0 is this element. The Previous element is caller.
			// level:1 is this class. The Previous class is caller.
			className = elements[i].getClassName();
			if (!className.equals(RamenLog.class.getName())) {
				// "a.b.Outer$Inner" becomes "Inner", giving "Inner.method(42)". The name stays
				// "<unknown>" if no outside frame is found.
				String caller = className.substring(className.lastIndexOf('.') + 1);
				logMethodName = caller.substring(caller.lastIndexOf('$') + 1)
						+ "." + elements[i].getMethodName()
						+ "(" + elements[i].getLineNumber() + ")";
				break;
			}
		}
		builder.append("[");
		// The output format is "[threadId] Class.method(line): message".
		builder.append(Thread.currentThread().getId());
		builder.append("] ");
		builder.append(logMethodName);
		builder.append(": ");
		builder.append(message);
		if (t != null) {
			builder.append('\n');
			builder.append(Log.getStackTraceString(t));
		}
		Log.println(level, TAG, builder.toString());
	}
}
