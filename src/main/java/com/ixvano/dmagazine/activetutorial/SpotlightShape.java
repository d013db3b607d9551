/*
 * Draws a rectangular spotlight centred on the point passed to draw. It first fills a red frame
 * slightly larger than the given size, then clears a rectangle of the exact size inside it. The
 * constructor keeps only the width and height and stores a Rect centred on the origin, so each
 * draw just offsets it by the centre. Both bottom edges are clamped to the display height from
 * DeviceUtility. The frame width and corner radius come from ActiveTutorialManager constants.
 */
package com.ixvano.dmagazine.activetutorial;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import jp.ixrivo.app.common.util.DeviceUtility;

import timber.log.Timber;

/**
 * スポットライト形状クラス
 * スポットライト(透明の矩形領域。周りが外枠色で囲まれた部分)の形状サイズを指定
 * 矩形(四角形)の長さは「引数.width」・「引数.height」から設定(=矩形のスポットライトのサイズを設定する)
 * 矩形の中心は、描画時に指定する座標
 */
public class SpotlightShape {
    private Rect mRect;
    private int mWidth;
    private int mHeight;

    /**
     * コンストラクタ
     * @param rect スポットライトとして表示する長方形枠
     */
    SpotlightShape(final Rect rect) {
        // Only the size of the given Rect is kept; its position is dropped because each draw call
        // supplies the centre.
        mWidth = rect.width();
        mHeight = rect.height();

        initialize();
    }

    /**
     * 初期化処理
     */
    private void initialize() {
        // Example: width 100 and height 40 give (-50, -20, 50, 20). Integer division makes an odd
        // width of 101 span -50..50, one pixel narrower.
        mRect = new Rect(-mWidth / 2, -mHeight / 2, mWidth / 2, mHeight / 2);
    }

    /**
     * 描画処理
     * @param canvas 描画で使用するCanvas
     * @param center 　スポットライトを表示する座標
     */
    public void draw(final Canvas canvas, final Point center){
        // A size under 2 pixels in either direction halves to zero, which leaves an empty Rect, so
        // nothing is drawn.
        if (mRect.isEmpty()) {
            return;
        }

        // スポットライト(透明の矩形領域。周りが外枠色で囲まれた部分)の外枠(赤の枠)を描画
        // スポットライトを表示する座標から上・下の外枠(ボーダー)部分を含めた、描画する位置を算出
        float frameTop = mRect.top + center.y - ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH;
        // The frame extends SPOTLIGHT_FRAME_WIDTH beyond the spotlight on every side. If clamping
        // pulls its bottom up to or above its top, nothing is drawn.
        float frameBottom = getFixedBottom(mRect.bottom + center.y + ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH);
        if (frameTop >= frameBottom) {
            Timber.d("top exceeds bottom. frameTop = %f. frameBottom = %f.", frameTop, frameBottom);
            return;
        }

        Paint paintOuter = new Paint();
        paintOuter.setColor(Color.parseColor("#FFFF0000"));
        paintOuter.setStyle(Paint.Style.FILL);
        paintOuter.setFlags(Paint.ANTI_ALIAS_FLAG);
        CornerPathEffect effectOuter = new CornerPathEffect(ActiveTutorialManager.SPOTLIGHT_FRAME_RADIUS);
        paintOuter.setPathEffect(effectOuter);

        float frameLeft = mRect.left + center.x - ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH;
        float frameRight = mRect.right + center.x + ActiveTutorialManager.SPOTLIGHT_FRAME_WIDTH;
        canvas.drawRect(frameLeft, frameTop, frameRight, frameBottom, paintOuter);

        // スポットライト部分描画
        // スポットライトを表示する座標を中心として、上・下、左右の範囲を基準として
        // 透明の矩形領域(=スポットライト)を描画する位置を算出する
        float left = mRect.left + center.x;
        float right = mRect.right + center.x;
        float top = mRect.top + center.y;
        float bottom = mRect.bottom + center.y;

        Paint paintInner = new Paint();
        paintInner.setColor(Color.WHITE);
        // CLEAR mode sets the covered pixels fully transparent, erasing the red fill and anything
        // drawn earlier in that area. The white colour has no visible effect.
        paintInner.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paintInner.setFlags(Paint.ANTI_ALIAS_FLAG);
        paintInner.setPathEffect(effectOuter);

        canvas.drawRect(left, top, right, getFixedBottom(bottom), paintInner);
    }

    /**
     * スポットライトの下座標の補正
     * 画面の高さを超える場合は画面の高さに合わせる
     * @param bottom 補正前の下座標
     * @return 補正後の座標
     */
    private float getFixedBottom(final float bottom) {
        Point displaySize = DeviceUtility.getDisplaySize();
        float fixedBottom;
        // The bottom is kept only when the display height is positive and greater than it;
        // otherwise the display height is returned.
        if (displaySize.y > 0 && (displaySize.y > bottom)) {
            fixedBottom = bottom;
        } else {
            fixedBottom = displaySize.y;
        }

        Timber.v("bottom = %f , displaySize.y = %d -> fixedBottom = %f", bottom, displaySize.y, fixedBottom);

        return fixedBottom;
    }
}
