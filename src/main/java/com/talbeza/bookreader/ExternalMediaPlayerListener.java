package com.talbeza.bookreader;

import android.net.Uri;

/**
 * Callbacks that hand media playback to a player outside the viewer; each call carries the media
 * type string given by the content.
 */
public interface ExternalMediaPlayerListener {
    /**
     * Plays the specified video (or audio) specified by a web page content URI
     * and the MIME type of the content.
     * @param uri the new content's URI
     */
    public void onMediaPlay(String mediaType, Uri uri);

    /**
     * Pause an active video or audio that is playing.
     * @param uri the content's URI
     */
    public void onMediaPause(String mediaType, Uri uri);

    /**
     * The video or audio should change current playback position to the
     * specified time in seconds.
     * @param time the time in seconds
     */
    public void onMediaSetCurrentTime(String mediaType, float time);
}
