/*
 * A single callback for when a page jump ends, with a flag for success.
 */
package jp.welvimex.android.mars.core;

/**
 * ページ移動の完了を受け取る.
 */
public interface PageJumpListener {
    void onJumpToPageFinished(boolean succeeded);
}
