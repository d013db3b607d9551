/*
 * Contract for a navigation entry: a title paired with its target page index.
 */
package jp.welvimex.android.chogazo.core;

public interface NavItem {

	String getTitle();

	int getPageIndex();
}
