/*
 * Callback contract through which a bookmark value of type T is delivered back.
 */
package jp.welvimex.android.mars.core;

public interface BookmarkReceiver<T> {

	void onBookmarkReturned(T bookmark);

}
