/*
 * Renders the holder's key string as a single line of text into a power-of-two bitmap, clipped to
 * texture size limits. The font, colour, size, bold flag and background colour come from the
 * holder's text status. The holder must implement CyTexture.CyTextTextureProtocol because it is
 * cast to that type. The renderer's shared sync or async paint and canvas are used, so their
 * settings are overwritten on each call.
 */
package com.ixvano.dmagazine.cyclone.Library.Loader.Task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyTextStatusProtocol;

public class CyTextureLoaderTaskFromText extends CyTextureLoaderTask{
    private boolean _isSync;

    public CyTextureLoaderTaskFromText(CyTexture holder, boolean isSync) {
        super(holder);

        _isSync = isSync;
    }

    public void onExecuteFirst(CyGraphicSystem renderer)
    {
        // ビットマップを作成
        _bitmap = createBitmap(renderer);

        if(_bitmap == null)
            processFinished(renderer);
    }

    private Bitmap createBitmap(CyGraphicSystem renderer)
    {
        // テクスチャの最大サイズ
        int textMaxSize = ((CyTexture.CyTextTextureProtocol)_holder).getMaxSize();
        int maxSize = renderer.getTextureMaxSize();
        if(maxSize > textMaxSize)
            maxSize = textMaxSize;

        CyTextStatusProtocol status = ((CyTexture.CyTextTextureProtocol)_holder).getStatus();
        float fontSize = status.getFontSize();
        // テクスチャの最大サイズは1以上である必要あり
        if(maxSize <= 0 || (fontSize < 1.0f))
        {
            _holder.setSize(0, 0, 0, 0);
            return null;
        }

        // ペイント、キャンバスを取得
        Paint paint;
        Canvas canvas;
        if (_isSync) {
            paint = renderer.getSyncTextPaint();
            canvas = renderer.getSyncTextCanvas();
        }
        else
        {
            paint = renderer.getAsyncTextPaint();
            canvas = renderer.getAsyncTextCanvas();
        }

        paint.setTypeface(status.getFontName());
        paint.setColor(status.getTextColor());

        paint.setTextSize(fontSize);
        // The flag is set both ways because the shared paint may keep it from an earlier text.
        if (status.isBold())
        {
            paint.setFakeBoldText(true);
        }
        else
        {
            paint.setFakeBoldText(false);
        }

        // 描画サイズの算出
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The width is the measured advance, truncated. The height runs from the font's top to its
        // bottom, rounded up. For example, a top of -28.3 and a bottom of 7.4 give ceil(35.7),
        // which is 36.
        int textW = (int)paint.measureText(_holder.getKey());
        int textH = (int)Math.ceil(fontMetrics.bottom - fontMetrics.top);
        // 描画サイズが得られなかった場合
        if(textW <= 0 || textH <= 0)
        {
            _holder.setSize(0, 0, 0, 0);
            return null;
        }

        // 上と下で最大サイズが異なっているのは、描画サイズと、テクスチャサイズのことを指しています。
        int drawMaxW = Math.min(textW, maxSize);
        int drawMaxH = Math.min(textH, renderer.getTextureMaxSize());
        int pow2W = 2, pow2H = 2;
        while(pow2W < drawMaxW) { pow2W *= 2; }
        while(pow2H < drawMaxH) { pow2H *= 2; }

        // These loops only take effect when the renderer maximum is not a power of two. For
        // example, a maximum of 1000 with drawMaxW 1000 gives 1024, which is halved to 512, and
        // drawMaxW becomes 512.
        while(pow2W > renderer.getTextureMaxSize())
        {
            pow2W /= 2;
            drawMaxW = pow2W;
        }
        while(pow2H > renderer.getTextureMaxSize())
        {
            pow2H /= 2;
            drawMaxH = pow2H;
        }

        _holder.setSize(drawMaxW, drawMaxH, pow2W, pow2H);

        Bitmap bitmap = Bitmap.createBitmap(pow2W, pow2H, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        // The background colour fills the entire bitmap, including the padding.
        canvas.drawColor(status.getBackgroundColor());
        // 文字の上端がビットマップの上端に来るようにベースラインをずらす
        canvas.drawText(_holder.getKey(), 0, -fontMetrics.top, paint);

        return bitmap;
    }
}
