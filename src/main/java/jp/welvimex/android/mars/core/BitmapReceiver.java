/*
 * Callback interface with one method that receives a finished Bitmap.
 */
package jp.welvimex.android.mars.core;

import android.graphics.Bitmap;

/**
 * ビューアが作ったBitmapを受け取る.
 */
public interface BitmapReceiver {
    void onBitmapCreated(Bitmap bitmap);
}
