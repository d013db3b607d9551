/*
 * Callbacks a host implements to play, pause or seek an external player identified by an integer
 * id; seek positions are in whole seconds.
 */
package com.talbeza.android.nfbookreader;

import android.net.Uri;

/**
 * 外部メディアプレイヤーに対する要求をホストアプリケーションに伝搬するためのインタフェースです。
 */
public interface ExternalMediaPlayerListener {

    void onMediaPlay(int playerId, Uri src);
    void onMediaPause(int playerId, Uri src);
    void onMediaSetCurrentTime(int playerId, int currentTimeSecond);
}
