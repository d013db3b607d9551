/*
 * Produces a SheetImage through a fixed chain of steps: the expected pixel size comes from the
 * viewport or the density-scaled draw bounds, a bitmap is taken from the BitmapCache, and a
 * reduction ratio is derived when that bitmap is smaller. The used bitmap region, the placement
 * rectangle and the RenderingParameter are computed next, and then the Sheet.State renders onto
 * the bitmap through a transformed Canvas. Each compute step reads fields written by the step
 * before it, so their order in createSheetImage must be kept. Setters configure the build
 * beforehand, and a BitmapCache must be set because allocation calls it directly. After hand-off
 * the builder drops its bitmap reference so that only the SheetImage holds it.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.talbeza.android.nfbookreader.PageBitmap;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.android.nfbookreader.SizeF;

/**
 * シート１枚分の画像(SheetImage)を構築するクラスです。
 *
 * 本クラスを使って画像を取得する手順は以下の通りです。
 * 1. コンストラクタで本クラスのインスタンスを構築し、必要に応じて各種の設定値を設定する。
 * 2. createSheetImage()を呼ぶことでSheetImageインスタンスを取得する。
 */
final class SheetImageBuilder {
    // Client
    private final Sheet mSheet;
    private final Sheet.State mSheetState;
    /**
     * Multiplier from doc-px to pixels, used by every scaleDpToPx overload and as the last canvas
     * scale before rendering.
     */
    private final float mDensity;

    // Optional Parameters
    private float mScale = 1.0f;
    //描画結果に含める領域。nullの場合はシートのdrawBoundsを使う。
    private RectF mViewport = null;
    /**
     * Read without a null check by allocateBitmap, so it must be set before createSheetImage is
     * called.
     */
    private BitmapCache mBitmapCache = null;
    private boolean mDrawGutter;
    private ImageQuality mImageQuality = ImageQuality.GOOD;

//  Computed Values（計算の流れは上から下へ。）
    /** 本シートの描画結果として出力されるドットビットマップ画像のサイズ(単位:ピクセル) */
    private Size2D mBitmapImageExpectedSize;

    /**
     * 出力するドットビットマップに対する縮小率。
     * 確保されたドットビットマップが出力したいサイズより小さいことがある。その場合は
     * 縦横に均等に縮小して描画する必要がある。
     * $ mBitmapSizeReductionRatio は出力されるドットビットマップの
     * 出力すべきサイズに対する縮小率を表す。（ピクセル数における比率でなく、線形寸法における比率）
     */
    private float mBitmapSizeReductionRatio;

    /**
     * Set by allocateBitmap and cleared at the end of createSheetImage, so it is non-null only
     * during a build.
     */
    private Bitmap mBitmap;
    private Rect mBitmapImageBounds;
    private RectF mDrawDestBounds;
    private RenderingParameter mRenderingParameter;

    /**
     * 描画結果をまとめるクラスのインスタンスを構築する。
     *
     * @param sheet 画像化するシートを保持するSheetオブジェクト
     * @param sheetState 画像化に利用されるSheet.Stateオブジェクト
     * @param density doc-px からピクセルへ変換するために利用される。
     */
    public SheetImageBuilder(Sheet sheet, Sheet.State sheetState, float density) {
        // Fails early so that later calls on the sheet or its state cannot hit a null.
        if (sheet == null || sheetState == null) {
            throw new NullPointerException();
        }
        mSheet = sheet;
        mSheetState = sheetState;
        mDensity = density;
    }

    /**
     * @see #SheetImageBuilder(Sheet, Sheet.State, float)
     */
    public SheetImageBuilder(Sheet sheet, Sheet.State sheetState) {
        // A density of 1 makes doc-px and pixels equal.
        this(sheet, sheetState, 1f);
    }

    public Sheet getSheet() {
        return mSheet;
    }

    public Sheet.State getSheetState() {
        return mSheetState;
    }

    /**
     * 本SheetImageBuilderによる構築の対象のSheetImageに対する拡大率。
     *
     * @return 無次元の拡大率を返します。
     */
    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    /**
     * 構築結果に含めたい領域を設定します。
     * 指定しない場合は構築対象のSheetImageの含める領域の対象はSheetに指定されているdrawBoundsです。
     *
     * @param viewport 構築結果に包含したい領域を表すRectFのインスタンス。
     */
    public void setViewport(RectF viewport) {
        mViewport = viewport;
    }

    public RectF getViewport() {
        return mViewport;
    }

    public BitmapCache getBitmapCache() {
        return mBitmapCache;
    }

    public void setBitmapCache(BitmapCache bitmapCache) {
        mBitmapCache = bitmapCache;
    }

    public boolean isDrawGutter() {
        return mDrawGutter;
    }

    public void setDrawGutter(boolean drawGutter) {
        mDrawGutter = drawGutter;
    }

    public void setImageQuality(ImageQuality quality) {
        mImageQuality = quality;
    }

    public ImageQuality getImageQuality() {
        return mImageQuality;
    }

    /**
     * 本オブジェクトに設定された各種の設定値に基づいて、シートの画像表現を構築する
     * @return シートの画像表現にアクセスするためのSheetImageのインスタンス
     */
    public SheetImage createSheetImage() {
        if (mViewport == null) {
            // Scale applies only to a viewport; without one the sheet is drawn at its own draw
            // bounds, and getScale afterwards reports 1.
            mScale = 1;
        }
        this.computeBitmapImageExpectedSize();
        this.allocateBitmap();

        this.computeBitmapSizeReductionRatio();

        // mBitmapImageBounds を計算する。
        // これは、得られたビットマップの中で使う範囲（ピクセル単位）
        this.computeBitmapImageBounds();

        // mDrawDestBounds を計算する。
        // これは、ビットマップを描画する先の範囲
        this.computeDrawDestBounds();

        this.computeRenderingParameter();

        // Rendering comes last because it needs the bitmap, the clip bounds, the reduction ratio
        // and the rendering parameter computed above.
        DrawResult drawResult = this.drawOnBitmap();

        int leftBgColor = mSheet.getBaseBackgroundColor(true);
        int rightBgColor = mSheet.getBaseBackgroundColor(false);
        // Sheet size and page bounds are converted to pixels here, so SheetImage works only in
        // pixel coordinates.
        SheetImage si = new SheetImage(
                mBitmap, mBitmapImageBounds, mDrawDestBounds,scaleDpToPx(mSheet.getSize()),
                scaleDpToPx(mSheet.getPageBounds()),
                mSheet.getHorizontalScrollOffset(), mSheet.getVerticalScrollOffset(),
                leftBgColor, rightBgColor, drawResult);

        // SheetImageのインスタンスに参照が渡った後は、ドットビットマップへのアクセスはSheetImageのインスタンスだけから行うべきである。
        // そのため本オブジェクトではドットビットマップへの参照を解除しておく。
        mBitmap = null;

        return si;
    }

    // 表示すべきBitmapの大きさを計算する。Bitmapにはこの大きさに応じた画像が描画される。
    //
    // ＝＝＝ 計算するもの　→　computeBitmapImageExpectedSize()　の 出力する mBitmapImageExpectedSize
    private void computeBitmapImageExpectedSize() {
        RectF viewport = mViewport;
        if (viewport == null) {
            // A viewport is taken as already in pixels, while draw bounds are in doc-px and get
            // scaled; for example, bounds of 400.4 x 300.6 at density 2 become 800.8 x 601.2 and
            // round to 801 x 601.
            viewport = this.scaleDpToPx(mSheet.getDrawBounds());
        }
        mBitmapImageExpectedSize
                = new Size2D(Math.round(viewport.width()), Math.round(viewport.height()));
    }

    private void allocateBitmap() {
        // The cache may return a bitmap of a different size, which the next step compares against
        // the expected size.
        mBitmap = mBitmapCache.allocate(mBitmapImageExpectedSize);
    }

    // ＝＝＝ 計算するもの　→　computeBitmapSizeReductionRatio（）　の 出力する mBitmapSizeReductionRatio
    private void computeBitmapSizeReductionRatio() {

        // 実際に得られたBitmapのサイズと、あるべきサイズの大きさを比較して、
        // mBitmapSizeReductionRatioの値を設定する。
        int expectedWidth = mBitmapImageExpectedSize.getWidth();
        int expectedHeight = mBitmapImageExpectedSize.getHeight();

        // The ratio is capped at 1 and uses the tighter axis so the image keeps its aspect; for
        // example, an expected 1000x800 with a 500x800 bitmap gives min(0.5, 1.0) = 0.5, while a
        // larger bitmap gives 1.
        mBitmapSizeReductionRatio = Math.min(1f, Math.min((float)mBitmap.getWidth()/expectedWidth, (float)mBitmap.getHeight()/expectedHeight));
    }

    private void computeBitmapImageBounds() {
        mBitmapImageBounds = mBitmapImageExpectedSize.toRect();
        // The region starts at the expected size with origin (0,0) and is passed through
        // GraphicsUtils.scale with the ratio, matching the reduced drawing.
        GraphicsUtils.scale(mBitmapImageBounds, mBitmapSizeReductionRatio);
    }

    private void computeDrawDestBounds() {
        if (mViewport == null) {
            mDrawDestBounds = this.scaleDpToPx(mSheet.getDrawBounds());
        } else {
            // Copied so that the divisions below leave the caller's viewport untouched.
            mDrawDestBounds = new RectF(mViewport);

            // mDrawDestBoundsの寸法はmScale倍されたものになるため、それを等倍に直す。
            mDrawDestBounds.left /= mScale;
            // For example, a viewport of (200,100,1200,900) with scale 2 becomes (100,50,600,450).
            mDrawDestBounds.right /= mScale;
            mDrawDestBounds.top /= mScale;
            mDrawDestBounds.bottom /= mScale;
        }
    }

    private void computeRenderingParameter() {
        // mRenderingParameterが持つBitmapは、mBitmapImageBoundsでクリッピングされるため、
        // 有効領域は基本的にmBitmapImageExpectedSizeと一致する。
        PageBitmap pageBitmap = new PageBitmap(
                mBitmap, mBitmapImageExpectedSize.getWidth(), mBitmapImageExpectedSize.getHeight(), mBitmapSizeReductionRatio);
        // The viewport is passed as is and is null when the whole draw bounds are rendered.
        mRenderingParameter = new RenderingParameter(pageBitmap, mScale, mViewport, mImageQuality);
    }

    /**
     * @return シートをドットビットマップに描画した結果を返す
     */
    private DrawResult drawOnBitmap() {
        // 以下でmBitmapをレンダリング先のキャンバスとして使うため、
        // ここでCanvasのラッパーオブジェクトを作る
        Canvas renderingCanvas = new Canvas(mBitmap); 

        // 再利用されたBitmapに以前の内容が残っている可能性があるため、
        // 予め白で全ピクセルをぬりつぶしておく。
        renderingCanvas.drawColor(Color.WHITE);

        // クリッピング領域を設定
        renderingCanvas.clipRect(mBitmapImageBounds);

        // 確保されたBitmapが期待するサイズより小さい場合に備え、縮小率を適用する。
        float reductionRatio = mBitmapSizeReductionRatio;
        // Canvas transforms apply to points in reverse order: a doc-px point is first scaled by
        // the density, then by mScale, then shifted by the viewport, and finally reduced by this
        // ratio.
        renderingCanvas.scale(reductionRatio, reductionRatio);

        if (mViewport == null) {
            // Without a viewport, the top-left of the draw bounds, already in pixels, becomes the
            // bitmap origin.
            renderingCanvas.translate( - mDrawDestBounds.left, - mDrawDestBounds.top);
        } else {
            // For example, with density 2, scale 1.5, viewport left 300 and ratio 1, doc x 200
            // becomes 400, then 600, then 300 in the bitmap.
            renderingCanvas.translate(- mViewport.left, - mViewport.top);
            renderingCanvas.scale(mScale, mScale);
        }

        //  ここではdoc-px -> pxの変換を行う。
        renderingCanvas.scale(mDensity, mDensity);

        // レンダリングを実行
        return mSheetState.render(renderingCanvas, mDrawGutter, mRenderingParameter);
    }

    /**
     * Meaningful only after createSheetImage; before that the field holds 0.
     */
    public float getBitmapSizeReductionRatio() {
        return mBitmapSizeReductionRatio;
    }

    /**
     * 引数のRectF座標をdoc-px座標からpx座標に変換する幾何学関数。
     */
    private RectF scaleDpToPx(RectF rect) {
        return new RectF(rect.left*mDensity, rect.top*mDensity, rect.right*mDensity, rect.bottom*mDensity);
    }

    /**
     * 引数のRect座標をdoc-px座標からpx座標に変換する幾何学関数。
     */
    private Rect scaleDpToPx(Rect rect) {
        // Each edge is rounded separately; for example, left 10.3 at density 1.5 gives 15.45,
        // which rounds to 15.
        return new Rect(
                Math.round(rect.left*mDensity), Math.round(rect.top*mDensity),
                Math.round(rect.right*mDensity), Math.round(rect.bottom*mDensity));
    }

    /**
     * 引数のSizeFをdoc-px座標からpx座標に変換する幾何学関数。
     */
    private Size2D scaleDpToPx(SizeF size) {
        // Width and height are rounded to whole pixels because Size2D holds integers.
        return new Size2D(Math.round(size.getWidth()*mDensity), Math.round(size.getHeight()*mDensity));
    }

    /**
     * 引数のRect座標をdoc-px座標からpx座標に変換する幾何学関数。
     */
    private Rect[] scaleDpToPx(Rect[] rect) {
        // Builds a new array, leaving the sheet's own rectangles unchanged.
        Rect[] ret = new Rect[rect.length];
        for (int i = 0; i < rect.length;i++) {
            ret[i] = scaleDpToPx(rect[i]);
        }
        return ret;
    }

}
