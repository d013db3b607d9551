/*
 * Builds the tutorial spotlight texture: a full-size semi-transparent black layer with a rounded
 * red frame drawn at the given rectangle and a transparent hole cut inside it. onExecuteFirst
 * calls createBitmap. At zero size the holder is set to 0x0 and processFinished runs here;
 * otherwise _bitmap is left for the base task to finish.
 */
package com.ixvano.dmagazine.cyclone.Tutorial;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.ixvano.dmagazine.activetutorial.ActiveTutorialManager;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Loader.Task.CyTextureLoaderTask;

/**
 *  [±内部用(他からの呼び出しを避ける)]チュートリアルのスポットライトテクスチャ読み込み処理
 */
public class CyTextureLoaderTaskFromTutorial extends CyTextureLoaderTask
{
    /**  ロード-幅(必ず整数) */
    public float _w;
    
    /**  ロード-高さ(必ず整数) */
    public float _h;
    
    /**  ロード-矩形 */
    public RectF _rect;
    
    /**
     *  コンストラクタ
     *  @param holder フレームワーク用コンテナ
     *  @param w 幅(切り捨てて整数にする)
     *  @param h 高さ(切り捨てて整数にする)
     *  @param rect スポットライトの矩形
     */
    public CyTextureLoaderTaskFromTutorial(CyTexture holder, float w, float h, RectF rect)
    {
        super(holder);
        // Floored so the bitmap size is whole, e.g. 720.8 becomes 720.
        _w = (float)Math.floor(w);
        _h = (float)Math.floor(h);
        _rect = rect;
    }
    
    @Override
    public void onExecuteFirst(CyGraphicSystem gs)
    {
        // createBitmap returns null only when the width or height is zero or less.
        _bitmap = createBitmap(gs);
        if(_bitmap == null)
        {
            processFinished(gs);
        }
    }
    
    /** 
     * [メイン実装]Bitmapを生成する。<br>
     * bitmap = nullの場合、終端処理はこちらでは行わないで呼び出し側でprocessFinishedを実行する。<br>
     * ---------- ---------- <br>
     * @param gs グラフィックシステム
     * @return 作成済みのBitmap。サイズが0の場合はnull<br>
     */
    private Bitmap createBitmap(CyGraphicSystem gs)
    {
        // 描画用のキャンバスを取得
        Canvas canvas = gs.getSyncTextCanvas();
        int w = (int)_w;
        int h = (int)_h;
        // Each positive pair sets the holder to that pixel size; otherwise it is set to zero and
        // no bitmap is made.
        if((w > 0) && (h > 0))
        {
            // 0サイズ以外
            _holder.setSize(w, h, (float)w, (float)h);
        }
        else
        {
            // どちらか0のサイズ
            _holder.setSize(0, 0, 0.0f, 0.0f);
            return null;
        }
        
        // ARGB_8888 keeps an alpha channel, which the cut-out hole needs.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        // The canvas comes from the graphics system, so it is cleared first and then filled with
        // the overlay color.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.drawColor(Color.parseColor("#99000000"));
        
        // 枠
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FFFF0000"));
        paint.setStyle(Paint.Style.FILL);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        CornerPathEffect effect = new CornerPathEffect(ActiveTutorialManager.SPOTLIGHT_FRAME_RADIUS);
        paint.setPathEffect(effect);
        RectF rectf = _rect;
        // Right and bottom are floored and used as width and height, so a rect with left 10, top
        // 20, right 100, bottom 50 draws from (10,20) to (110,70).
        float rw = (float)Math.floor(rectf.right);
        float rh = (float)Math.floor(rectf.bottom);
        // If either value is zero or less, the overlay is returned without a frame or hole.
        if((rw <= 0) || (rh <= 0))
        {
            // WとHどちらか1でも0以下
            return bitmap;
        }
        float rx = (float)Math.floor(rectf.left);
        float ry = (float)Math.floor(rectf.top);
        canvas.drawRect(rx, ry, rx + rw, ry + rh, paint);
        
        // 枠内部
        paint = new Paint();
        paint.setColor(Color.WHITE);
        // CLEAR erases pixels to transparent. The rectangle is inset by SPOTLIGHT_FRAME_WIDTH on
        // every side, so a red band of that width remains as the frame.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setPathEffect(effect);
        canvas.drawRect(rx + ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH, 
            ry + ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH, 
            rx + rw - ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH, 
            ry + rh - ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH, paint);
        return bitmap;
    }
}
