/*
 * Decodes a received image byte array into a bitmap and pads it to power-of-two dimensions for the
 * base task to upload. If no bytes were given, it uses a bitmap supplied through setBitmap
 * instead. Thumbnails get light grey padding rather than transparent padding.
 */
package com.ixvano.dmagazine.cyclone.Library.Loader.Task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;

public class CyTextureLoaderTaskFromData extends CyTextureLoaderTask{
    private byte[] _receivedData;
    private boolean _isThumbnail;

    public CyTextureLoaderTaskFromData(CyTexture holder,
                                       byte[] receivedData, boolean isThumbnail) {
        super(holder);

        _receivedData = receivedData;
        _isThumbnail = isThumbnail;
    }

    public void onExecuteFirst(CyGraphicSystem renderer)
    {
        // 受信データからビットマップを生成
        _bitmap = createBitmap();

        if(_bitmap == null)
            processFinished(renderer);
    }

    private Bitmap createBitmap()
    {
        Bitmap bitmap;
        // Received bytes take priority over a preset bitmap. Data that cannot be decoded gives
        // null, which is handled below.
        if (_receivedData != null) {
            bitmap = BitmapFactory.decodeByteArray(
                    _receivedData, 0, _receivedData.length);
        } else if (_bitmap != null) {
            // The preset bitmap moves into the local variable, and onExecuteFirst stores the
            // result back into _bitmap.
            bitmap = _bitmap;
            _bitmap = null;
        } else
            return null;
        if(bitmap == null)
            return null;
        Canvas canvas = new Canvas();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if(w <= 0 || h <= 0)
        {
            _holder.setSize(0, 0, 0, 0);
            return null;
        }

        // For example, a 300 by 200 image gives a 512 by 256 texture.
        int pow2W = 2, pow2H = 2;
        while(pow2W < w) { pow2W *= 2; }
        while(pow2H < h) { pow2H *= 2; }
        _holder.setSize(w, h, pow2W, pow2H);
        // An image that already has power-of-two sides is used as is, with no copy.
        if(w == pow2W && h == pow2H)
            return bitmap;
        // 2の累乗サイズのビットマップへ描き写す
        Bitmap bitmapPow2 = Bitmap.createBitmap(pow2W, pow2H, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmapPow2);
        if(_isThumbnail)
        {
            // Opaque light grey fills the whole padded bitmap first. It shows in the padding and
            // through any transparent pixels of the image.
            int col = Color.rgb(192, 192, 192);
            canvas.drawColor(col);
        }
        // The image is copied to the top-left corner, then the decoded source is recycled because
        // only the padded copy is kept.
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();

        return bitmapPow2;
    }
}
