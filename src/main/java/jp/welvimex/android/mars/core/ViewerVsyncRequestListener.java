/*
 * Single callback through which the viewer asks for a vsync-timed update.
 */
package jp.welvimex.android.mars.core;

interface ViewerVsyncRequestListener {
    void onRequestVsync();
}
