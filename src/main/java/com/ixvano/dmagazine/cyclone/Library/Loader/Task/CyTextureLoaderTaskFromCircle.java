/*
 * Paints a filled, anti-aliased oval of the size given in a CyCircleStatus into a power-of-two
 * ARGB bitmap, which the base task uploads in its next step. The renderer's shared sync or async
 * text canvas is chosen by the isSync flag.
 */
package com.ixvano.dmagazine.cyclone.Library.Loader.Task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyCircleStatus;

public class CyTextureLoaderTaskFromCircle extends CyTextureLoaderTask{
    private CyCircleStatus _status;
    private boolean _isSync;

    public CyTextureLoaderTaskFromCircle(
            CyTexture holder, CyCircleStatus key, boolean isSync) {
        super(holder);

        _status = key;
        _isSync = isSync;
    }

    public void onExecuteFirst(CyGraphicSystem renderer)
    {
        // key情報から、ステータス情報・ビットマップデータを生成する。
        _bitmap = createBitmap(renderer);

        // A null bitmap means a zero or negative size. Finishing here ends the task within its
        // first step.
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

        // Finds the smallest power of two, starting from 2, that is not below each size. For
        // example, 100 gives 128 and 1 gives 2.
        int pow2W = 2, pow2H = 2;
        while(pow2W < w) { pow2W *= 2; }
        while(pow2H < h) { pow2H *= 2; }

        // The holder records both the drawn size and the padded bitmap size.
        _holder.setSize(w, h, pow2W, pow2H);

        Bitmap bitmap = Bitmap.createBitmap(pow2W, pow2H, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setColor(_status.getDrawColor());
        paint.setStyle(Paint.Style.FILL);
        // The oval fills only the top-left w by h area, so any padding out to the power-of-two
        // size stays transparent.
        canvas.drawOval(new RectF(0, 0, w, h), paint);

        return bitmap;
    }
}
