/*
 * Mutable holder of six public flags that choose whether video and audio pause on transition, on
 * relayout and when not in the front item.
 */
package jp.welvimex.android.mars.core;

public class MediaPlaybackPolicy {
    public boolean pauseVideoOnTransition;
    public boolean pauseAudioOnTransition;
    public boolean pauseVideoOnRelayout;
    public boolean pauseAudioOnRelayout;
    public boolean pauseVideoInNonFrontItem;
    public boolean pauseAudioInNonFrontItem;
}
