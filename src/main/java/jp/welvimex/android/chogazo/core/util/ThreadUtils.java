/*
 * Joins threads one after another within one shared overall timeout, then returns true only if
 * every non-null thread has finished.
 */
package jp.welvimex.android.chogazo.core.util;

public class ThreadUtils {
	public static boolean awaitTermination(Thread[] threads, final long timeoutMilis) {
		long startTime = System.currentTimeMillis();
		long currTimeout = 0;
		
		for (Thread thread : threads) {
			if (thread == null) {
				continue;
			}
			// After the first join, currTimeout holds the elapsed time, and this line turns it
			// back into the time remaining; for example, a timeout of 1000 with 300 elapsed leaves
			// 700.
			currTimeout = timeoutMilis - currTimeout;
			if (currTimeout <= 0) {
				break;
			}
			try {
				thread.join(currTimeout);
			} catch (InterruptedException e) {
				CgvLog.w(e);
			}
			currTimeout = System.currentTimeMillis() - startTime;
		}
		
		for (Thread thread : threads) {
			if (thread != null && thread.isAlive()) {
				return false;
			}
		}
		return true;
	}
}
