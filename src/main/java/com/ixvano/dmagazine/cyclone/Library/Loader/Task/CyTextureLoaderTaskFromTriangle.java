/*
 * Paints a filled, anti-aliased triangle from the vertices in a CyTriangleStatus into a
 * power-of-two bitmap for upload by the base task. The bitmap is sized by the largest vertex
 * coordinates. Vertices are used as pixel positions from the bitmap origin, so anything at
 * negative coordinates falls outside the bitmap.
 */
package com.ixvano.dmagazine.cyclone.Library.Loader.Task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyTriangleStatus;

public class CyTextureLoaderTaskFromTriangle extends CyTextureLoaderTask{
    private CyTriangleStatus _status;
    private boolean _isSync;

    public CyTextureLoaderTaskFromTriangle(
            CyTexture holder, CyTriangleStatus key, boolean isSync) {
        super(holder);

        _status = key;
        _isSync = isSync;
    }

    public void onExecuteFirst(CyGraphicSystem renderer)
    {
        // key情報から、ステータス情報・ビットマップデータを生成する。
        _bitmap = createBitmap(renderer);

        // A null bitmap means a zero or negative extent, so the task finishes within its first
        // step.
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

        // Only the maxima are taken, so the bitmap always starts at 0,0. For example, vertices
        // (10,5), (40,30) and (20,50) give w 40 and h 50, which pad to 64 by 64.
        float maxX = _status._x1;
        if(maxX < _status._x2)
            maxX = _status._x2;
        if(maxX < _status._x3)
            maxX = _status._x3;
        float maxY = _status._y1;
        if(maxY < _status._y2)
            maxY = _status._y2;
        if(maxY < _status._y3)
            maxY = _status._y3;

        // The setters already round up, so this cast keeps the value exactly. Fields assigned
        // directly are truncated here instead.
        int w = (int)maxX;
        int h = (int)maxY;
        if(w <= 0 || h <= 0)
        {
            _holder.setSize(0, 0, 0, 0);
            return null;
        }

        int pow2W = 2, pow2H = 2;
        while(pow2W < w) { pow2W *= 2; }
        while(pow2H < h) { pow2H *= 2; }

        _holder.setSize(w, h, pow2W, pow2H);

        Bitmap bitmap = Bitmap.createBitmap(pow2W, pow2H, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        canvas.drawColor(Color.TRANSPARENT);
        // The packed ARGB int from the status is used as the paint colour unchanged.
        paint.setColor(_status._drawColor);
        paint.setStyle(Paint.Style.FILL);
        // The three-point path is filled as a closed shape without an explicit close.
        Path path = new Path();
        path.moveTo(_status._x1, _status._y1);
        path.lineTo(_status._x2, _status._y2);
        path.lineTo(_status._x3, _status._y3);
        canvas.drawPath(path, paint);

        return bitmap;
    }
}
