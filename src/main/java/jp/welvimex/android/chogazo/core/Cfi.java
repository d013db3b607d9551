/*
 * Position string for a page, with a test against page locations.
 */
package jp.welvimex.android.chogazo.core;

public interface Cfi {

	String get();

	boolean match(String pageLocation);
}
