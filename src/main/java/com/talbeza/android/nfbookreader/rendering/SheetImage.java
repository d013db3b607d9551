/*
 * Holds one rendered sheet: a bitmap, the region of it that holds the image, where that region
 * sits in sheet pixel coordinates, the sheet size and the page rectangles, plus background colors,
 * scroll offsets and a DrawResult. The draw methods map the sheet rectangle (origin 0,0) onto a
 * destination, either by concatenating a matrix onto a Canvas or by setting scale and translation
 * on a View. recycle() hands the bitmap back once and sets a flag, after which the Canvas and View
 * draw methods throw IllegalStateException. Page lookup helpers find the page rectangle next to a
 * given point, and invalidation listeners are attached to the DrawResult's signal.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PageProgressionDirection;
import com.talbeza.android.nfbookreader.Size2D;
import com.talbeza.guava.util.concurrent.FutureCallback;
import com.talbeza.guava.util.concurrent.Futures;

import java.util.concurrent.Executor;

/**
 * NFBookReaderにおける1つのシートの描画結果を保持するクラス
 */
public final class SheetImage {

    // drawでPaintが指定されなかったときに使う、アンチエイリアスを有効にしたPaint。
    // (複数同時に使う必要はないので1つのstatic final変数として定義しておく）
    private static final Paint PAINT = new Paint();

    /** シートの描画結果を保持するドットビットマップ */
    private final Bitmap mBitmap;

    /** シートのドットビットマップ画像における表示領域（ピクセル単位）を表す長方形 */
    private final Rect mBitmapImageBounds;

    /** シートのドットビットマップ画像を描画する場所を表す長方形 */
    private final RectF mDrawDestBounds;

    /** シートのサイズ（スケールダウンしていないドットビットマップ画像のサイズ。）（ピクセル単位）を保持する */
    private final Size2D mSheetSize;

    /** シート表示領域を表す長方形（長方形の左上座標は(0,0)、右下座標は(mSheetSize.getWidth(), mSheetSize.getHeight()) */
    private final RectF mSheetBounds;

    /** 各ページの表示領域を表す長方形の配列(単位:ピクセル、原点:シートの左上の頂点） */
    private final Rect[] mPageBounds;

    /** 水平方向のスクロール量 */
    private float mHorizontalScrollOffset;
    /** 垂直方向のスクロール量 */
    private float mVerticalScrollOffset;

    /** 本ドットビットマップ画像の左ページの背景色 */
    private final int mBackgroundColorLeft;

    /** 本ドットビットマップ画像の右ページの背景色 */
    private final int mBackgroundColorRight;

    /** 描画処理から得られた追加情報をまとめたもの */
    private final DrawResult mDrawResult;

    /** SheetImageオブジェクトの破棄の有無を制御するためのフラグ */
    private boolean mIsRecycled = false;

    static {
        // PAINT is shared by every instance whenever draw receives a null Paint, so it is
        // configured once here.
        PAINT.setAntiAlias(true);
    }

    /**
     * SheetImageオブジェクトのインスタンスを構築する。引数に渡される各フィールドの意味については
     * 本SheetImageクラスの同名のフィールドのJavadocを参照のこと
     */
    public SheetImage(Bitmap bitmap, Rect bitmapImageBounds, RectF drawDestBounds, Size2D sheetSize,
                      Rect[] pageBounds, float horizontalScrollOffset, float verticalScrollOffset,
                      int backgroundColorLeft, int backgroundColorRight, DrawResult drawResult) {
        mBitmap = bitmap;
        mBitmapImageBounds = bitmapImageBounds;
        mDrawDestBounds = drawDestBounds;
        mSheetSize = sheetSize;
        // The sheet rectangle is derived once from the size, so every draw maps from the same
        // (0,0)-anchored rectangle; the other arguments are stored as given, without copying.
        mSheetBounds = sheetSize.toRectF();
        mPageBounds = pageBounds;
        mHorizontalScrollOffset = horizontalScrollOffset;
        mVerticalScrollOffset = verticalScrollOffset;
        mBackgroundColorLeft = backgroundColorLeft;
        mBackgroundColorRight = backgroundColorRight;
        mDrawResult = drawResult;
    }

    /**
     * @return 水平方向のスクロール量
     */
    public float getHorizontalScrollOffset() {
        return mHorizontalScrollOffset;
    }

    /**
     * @return 垂直方向のスクロール量
     */
    public float getVerticalScrollOffset() {
        return mVerticalScrollOffset;
    }

    /**
     * @return ドットビットマップ画像の等倍時の寸法
     */
    public Size2D getSize() {
        return mSheetSize;
    }

    /**
     * 本シートの背景色を返します。
     * @param isLeft true:シートの左側、false:シートの右側
     * @return 本シートの背景色
     */
    public int getBackgroundColor(boolean isLeft) {
        return isLeft ? mBackgroundColorLeft : mBackgroundColorRight;
    }

    /**
     * @return 本画像に実際に適用された画像表示品質
     */
    public ImageQuality getImageQuality() {
        return mDrawResult.imageQuality;
    }

    /**
     * @return 本画像の描画結果に含まれる広告
     */
    public String getAdvertisement() {
        return mDrawResult.advertisement;
    }

    /**
     * @return 本画像を描画するのに利用されたドットビットマップ
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    public ScalingMethod getScalingMethod() {
        return mDrawResult.scalingMethod;
    }

    /**
     * 画像をCanvasに描画します。
     * @param canvas 画像の描画先のCanvas
     * @param translateX 画像を描画する場所のX軸に沿う並行移動量（ピクセル単位）
     * @param translateY 画像を描画する場所のY軸に沿う並行移動量（ピクセル単位）
     * @param paint 描画のためのPaintオブジェクト（ドットビットマップ画像の表示品質などを保持する）
     */
    public void draw(Canvas canvas, float translateX, float translateY, Paint paint) {
        // 画像を描画する場所を表す長方形
        RectF drawDestBounds = new RectF(mSheetBounds);
        // Offsetting keeps the width and height, so the sheet is drawn at its own size; for
        // example, translateX 100 puts the sheet's left edge at x 100.
        drawDestBounds.offset(translateX, translateY);

        draw(canvas, drawDestBounds, paint);
    }

    /**
     * 背景をCanvasに描画します。
     * @param canvas 画像の描画先のCanvas
     * @param translateX 画像を描画する場所のX軸に沿う並行移動量（ピクセル単位）
     * @param translateY 画像を描画する場所のY軸に沿う並行移動量（ピクセル単位）
     */
    public void fillBackground(Canvas canvas, float translateX, float translateY) {
        // 背景を描画する場所を表す長方形
        RectF drawDestBounds = new RectF(mSheetBounds);
        drawDestBounds.offset(translateX, translateY);

        // 四角形で背景を描画する。
        Paint paint = new Paint();
        // A fresh Paint is built here so the shared PAINT keeps its settings; the fill uses the
        // left background color.
        paint.setColor(mBackgroundColorLeft);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(drawDestBounds, paint);
    }

    /**
     * 広告を指定場所に描画します。
     * @param view 広告のView
     * @param translateX 画像を描画する場所のX軸に沿うオフセット量（ピクセル単位）
     * @param translateY 画像を描画する場所のY軸に沿うオフセット量（ピクセル単位）
     * @param matrix 広告のViewに適用する変換行列
     */
    public void drawAdvertisement(View view, float translateX, float translateY, Matrix matrix) {
        // 広告を描画する場所を表す長方形
        RectF drawDestBounds = new RectF(mSheetBounds);
        drawDestBounds.offset(translateX, translateY);

        if (view == null) {
            return;
        }
        // Matrixオブジェクトから3×3のfloat型の値の配列を抽出します。
        // 以下の通りに格納されます。
        // +--                 --+
        // | MSCALE_X  MSKEW_X  MTRANS_X | 
        // | MSKEW_Y   MSCALE_Y MTRANS_Y |
        // | MPERSP_0  MPERSP_1 MPERSP_2 |
        // +--                 --+
        // 今回は拡大率と並行移動量のみを取り出します。
        float[] values = new float[9];
        // Only the scale and translation entries are read, so any skew or perspective in the
        // matrix has no effect on the view.
        matrix.getValues(values);
        
        // With the pivot at the view's top-left corner, scaling does not move that corner, so the
        // translation values alone give its final position.
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(values[Matrix.MSCALE_X]);
        view.setScaleY(values[Matrix.MSCALE_Y]);
        view.setTranslationX(values[Matrix.MTRANS_X]);
        view.setTranslationY(values[Matrix.MTRANS_Y]);
    }

    /**
     * SheetImageが保持するドットビットマップを任意のCanvasオブジェクトに描画します。
     * SheetImageの破棄後にそのメソッドを呼び出すとIllegalStateExceptionがスローされます。
     *
     * @param canvas 画像を描画する対象のCanvas
     * @param drawDestBounds 画像を描画する領域
     * @param paint 画像を描画する際に用いるPaintオブジェクト(nullを指定してもよい)
     */
    public void draw(Canvas canvas, RectF drawDestBounds, Paint paint) {
        // A recycled SheetImage is an error, but a bitmap recycled elsewhere is skipped silently.
        if (mIsRecycled) {
            throw new IllegalStateException();
        }
        if (mBitmap.isRecycled()) {
            return;
        }

        if (paint == null) {
            paint = PAINT;
        }

        //コンテキストのトランスフォーム行列を保存して、一時的にそれを書き換える
        Matrix drawMatrix = new Matrix();
        // FILL scales x and y independently so the whole sheet rectangle lands exactly on the
        // destination; for example, an 800x600 sheet drawn onto (0,0,400,300) gives a scale of 0.5
        // on both axes.
        drawMatrix.setRectToRect(mSheetBounds, drawDestBounds, Matrix.ScaleToFit.FILL);
        // Restoring to this save count undoes the concat, so callers get their canvas matrix back
        // unchanged.
        int saveCount = canvas.save();
        canvas.concat(drawMatrix);

        // The source is in bitmap pixels and the destination is in sheet coordinates; the
        // concatenated matrix then carries the sheet coordinates to the requested destination.
        canvas.drawBitmap(mBitmap, mBitmapImageBounds, mDrawDestBounds, paint);

        //コンテキストのトランスフォーム行列を元に戻す
        canvas.restoreToCount(saveCount);
    }

    /**
     * @return recycle()が呼び出し済みであればtrue
     */
    public boolean isRecycled() {
        return mIsRecycled;
    }

    /**
     * ドットビットマップの破棄を行わず、以降のドットビットマップへの描画アクセスを禁止します。
     * 複数回呼び出しても安全ですが、呼び出し後にdrawを呼び出すとIllegalStateExceptionがスローされます。
     * @return 使用済みのドットビットマップ。既に呼び出し済みの場合はnull。
     */
    public Bitmap recycle() {
        // The bitmap is returned only on the first call, so exactly one caller receives it to
        // reuse or release.
        if (mIsRecycled) {
            return null;
        }
        mIsRecycled = true;
        return mBitmap;
    }


    /**
     * Positions a View instead of drawing: the same sheet-to-destination mapping used by the
     * Canvas draw is expressed as the view's scale and translation, and unlike drawAdvertisement
     * this method checks the recycle state.
     */
    public void draw(View view, RectF drawDestBounds) {
        if (view == null) {
            return;
        }
        if (mIsRecycled) {
            throw new IllegalStateException();
        }
        if (mBitmap.isRecycled()) {
            return;
        }

        // シート領域を描画先の領域へ写す変換行列を求める
        Matrix drawMatrix = new Matrix();
        drawMatrix.setRectToRect(mSheetBounds, drawDestBounds, Matrix.ScaleToFit.FILL);

        // Matrixオブジェクトから3×3のfloat型の値の配列を抽出します。
        // 以下の通りに格納されます。
        // +--                 --+
        // | MSCALE_X  MSKEW_X  MTRANS_X | 
        // | MSKEW_Y   MSCALE_Y MTRANS_Y |
        // | MPERSP_0  MPERSP_1 MPERSP_2 |
        // +--                 --+
        // 今回は拡大率と並行移動量のみを取り出します。
        float[] values = new float[9];
        drawMatrix.getValues(values);

        view.setPivotX(0);
        view.setPivotY(0);
        // For example, an 800x600 sheet mapped onto (50,20,450,320) gives a scale of 0.5 and a
        // translation of (50,20).
        view.setScaleX(values[Matrix.MSCALE_X]);
        view.setScaleY(values[Matrix.MSCALE_Y]);
        view.setTranslationX(values[Matrix.MTRANS_X]);
        view.setTranslationY(values[Matrix.MTRANS_Y]);
    }

    /**
     * 指定された方向にあるページの表示領域を計算します。
     * @param direction 計算するページの位置(前か後ろか)
     * @param x ページ表示領域のある座標(X方向)
     * @param y ページ表示領域のある座標(Y方向)
     * @param dir ページの進行方向
     * @return 指定されたページ方向に存在する本シート上のページの表示領域。
     * 本シートのページだけでは領域を計算できない場合はnullが返る。
     */
    public Rect computeNeighborPageBounds(LogicalDirection direction, int x, int y, PageProgressionDirection dir) {
        // The index is -1 or mPageBounds.length when the point lies before or after the sheet's
        // pages, so stepping from there can still land on the first or last page.
        int index = computePageIndexContainingPoint(x, y, dir);

        switch (direction) {
            case FORWARD:
                index++;
                break;
            case BACKWARD:
                index--;
                break;
            default:
                break;
        }

        // ページの領域が存在するときはページ領域を返す。
        if (index >= 0 && mPageBounds.length > index) {
            return mPageBounds[index];
        }
        // ページ領域が計算できなかったときはnullを返す。
        return null;
    }

    /**
     * 指定した座標位置を含むページの番号を計算します。
     * @param x 対象座標(X方向)
     * @param y 対象座標(Y方向)
     * @param dir ページの進行方向
     * @return ページ番号(0,1,2....)。
     * 指定した座標がページ進行方向でsheetのページ範囲より後ろにある場合は、pageBounds.lengthを返す。
     * 前にある場合は-1を返す。
     */
    private int computePageIndexContainingPoint(int x, int y, PageProgressionDirection dir) {
        // The first rectangle that contains the point wins; Rect.contains includes the left and
        // top edges but excludes the right and bottom edges.
        for (int i = 0; i < mPageBounds.length; i++) {
            if (mPageBounds[i].contains(x, y)) {
                return i;
            }
        }
        // 本シートに指定された座標を含むページが存在しないときは本シートより前か後ろかを判断する
        switch (dir) {
            case LEFT_TO_RIGHT:
                // Left to right: a point left of the first page is before the sheet, and a point
                // at or beyond the last page's right edge is after it; any other uncontained point
                // counts as page 0.
                if (x < mPageBounds[0].left) {
                    return -1;
                } else if (x >= mPageBounds[mPageBounds.length - 1].right) {
                    return mPageBounds.length;
                } else {
                    break;
                }
            case RIGHT_TO_LEFT:
                // Right to left, the first page is the rightmost, so a point at or right of its
                // right edge is before the sheet; for example, pages (400,0,800,600) then
                // (0,0,400,600) make x 900 return -1.
                if (x >= mPageBounds[0].right) {
                    return -1;
                } else if (x < mPageBounds[mPageBounds.length - 1].left) {
                    return mPageBounds.length;
                }
                // 続けて垂直方向についても判断する
            case TOP_TO_BOTTOM:
                // Reached for top-to-bottom and, by falling through, for right-to-left points not
                // decided horizontally: a point above the first page's top is before the sheet,
                // and a point at or below the last page's bottom is after it.
                if (y < mPageBounds[0].top) {
                    return -1;
                } else if (y >= mPageBounds[mPageBounds.length - 1].bottom) {
                    return mPageBounds.length;
                } else {
                    break;
                }
            default:
                // Any other progression direction treats the point as being in page 0.
                return 0;
        }

        // 前後どちらとも判断できないときは先頭のページとみなす
        return 0;
    }

    /**
     * 描画結果の無効化を通知するリスナーを登録する。
     * 描画結果の無効化シグナルが成功したときに、listenerExecutor上でlistenerのRunnable#run()メソッドが呼び出される。
     */
    public void addInvalidationListener(Runnable listener, Executor listenerExecutor) {
        // The listener runs on the given executor only when the signal completes successfully; a
        // failed signal is ignored, so in that case the listener never runs.
        Futures.addCallback(mDrawResult.invalidationSignal, new FutureCallback<Object>() {
            @Override public void onSuccess(Object result) {
                listener.run();
            }

            @Override public void onFailure(Throwable t) { }

        }, listenerExecutor);
    }

    public Rect[] getPageBounds() {
        // Returns the internal array itself, already scaled to pixels by the builder's density, so
        // changes to it affect later neighbor lookups.
        return mPageBounds;
    }
}
