/*
 * Paints a filled, anti-aliased rounded rectangle into a power-of-two ARGB bitmap for upload by
 * the base task. The size, colour and corner radius come from a CyRoundRectStatus. The renderer's
 * shared sync or async text canvas is chosen by the isSync flag.
 */
package com.ixvano.dmagazine.cyclone.Library.Loader.Task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyRoundRectStatus;

public class CyTextureLoaderTaskFromRoundRect extends CyTextureLoaderTask{
    private CyRoundRectStatus _status;
    private boolean _isSync;

    public CyTextureLoaderTaskFromRoundRect(
            CyTexture holder, CyRoundRectStatus key, boolean isSync) {
        super(holder);

        _status = key;
        _isSync = isSync;
    }

    public void onExecuteFirst(CyGraphicSystem renderer)
    {
        // key情報から、ステータス情報・ビットマップデータを生成する。
        _bitmap = createBitmap(renderer);

        // A null bitmap means a zero or negative size, so the task finishes within its first step.
        if (_bitmap == null)
            processFinished(renderer);
    }

    private Bitmap createBitmap(CyGraphicSystem renderer)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Canvas canvas;
        if(_isSync)
            canvas = renderer.getSyncTextCanvas();
        else
            canvas = renderer.getAsyncTextCanvas();

        // Casting truncates toward zero, so a width of 10.7 becomes 10.
        int w = (int)_status._w;
        int h = (int)_status._h;
        if(w <= 0 || h <= 0)
        {
            _holder.setSize(0, 0, 0, 0);
            return null;
        }

        // For example, 100 by 30 pads to 128 by 32.
        int pow2W = 2, pow2H = 2;
        while(pow2W < w) { pow2W *= 2; }
        while(pow2H < h) { pow2H *= 2; }

        _holder.setSize(w, h, pow2W, pow2H);

        Bitmap bitmap = Bitmap.createBitmap(pow2W, pow2H, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setColor(_status.getDrawColor());
        paint.setStyle(Paint.Style.FILL);
        // The same radius is used for both the horizontal and vertical corner curves. The shape
        // stays inside the top-left w by h area.
        float radius = _status._radius;
        canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);

        return bitmap;
    }
}
