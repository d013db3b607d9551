/*
 * Loads a drawable by its resource name and pads it to power-of-two size during the first step. It
 * uses the renderer's Resources and package name to find the drawable. If decoding fails or the
 * size is zero, it records a zero size on the holder and leaves _bitmap null. It does not call
 * processFinished itself, so the next step finishes the task without an upload.
 */
package com.ixvano.dmagazine.cyclone.Library.Loader.Task;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;

public class CyTextureLoaderTaskFromResource extends CyTextureLoaderTask{
    private String _pathForResource;

    public CyTextureLoaderTaskFromResource(String pathForResource,CyTexture holder) {
        super(holder);

        _pathForResource = pathForResource;
    }

    public void onExecuteFirst(CyGraphicSystem renderer)
    {
        // リソースを読み込む
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // サイズ補正無効
        opt.inScaled = false;

        Resources res = renderer.getResources();
        // The name is looked up under the "drawable" type in the renderer's package.
        Bitmap output = BitmapFactory.decodeResource(res, res.getIdentifier(_pathForResource, "drawable", renderer.getPackageName()), opt);
        if( output != null)
        {
            int w = output.getWidth();
            int h = output.getHeight();
            if(w <= 0 || h <= 0)
            {
                _holder.setSize(0, 0, 0, 0);
                _bitmap = null;
                return;
            }
            // For example, 64 by 48 gives 64 by 64. The copy is skipped only when both sides
            // already match.
            int pow2W = 2, pow2H = 2;
            while(pow2W < w) { pow2W *= 2; }
            while(pow2H < h) { pow2H *= 2; }
            _holder.setSize(w, h, pow2W, pow2H);
            if(w == pow2W && h == pow2H)
                _bitmap = output;
            else
            {
                Bitmap canvasBitmap = Bitmap.createBitmap(pow2W, pow2H, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas();
                canvas.setBitmap(canvasBitmap);
                canvas.drawBitmap(output, 0, 0, null);
                // The original is recycled after copying. The padding in the new bitmap stays
                // transparent.
                output.recycle();
                _bitmap = canvasBitmap;
            }
        } else {
            _holder.setSize(0, 0, 0, 0);
            _bitmap = null;
        }
    }
}
