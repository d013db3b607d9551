/*
 * Pairs a scaled-down bitmap with the size of the image it came from; BitmapCache recycles mBitmap
 * when the entry leaves a cache.
 */
package com.talbeza.android.nfbookreader.commic;

import android.graphics.Bitmap;

import com.talbeza.android.nfbookreader.Size2D;

/**
 * BitmapCacheで格納するデータ。<br>
 * 縮小された画像のBitmapと、
 * 元の大きさを填め込んだクラス。
 */
public class BitmapData {
    public Bitmap mBitmap;
    public Size2D mOriginalSize;

    public BitmapData(Bitmap bitmap, Size2D originalSize) {
        mBitmap = bitmap;
        mOriginalSize = originalSize;
    }
}
