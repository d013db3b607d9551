/*
 * Single-method interface for posting GlRunnable tasks to an implementing handler.
 */
package jp.welvimex.android.ramen;

public interface GlHandler {
	void post(GlRunnable runnable);
}
