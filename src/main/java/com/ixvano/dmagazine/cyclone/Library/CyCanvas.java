/*
 * Shifts the drawing origin by this node's viewport offset and clips the shared scissor rectangle
 * to the viewport width and height, then passes draw and touch on to the superclass. The shared
 * CyCanvasViewPort is changed in place. Because needsChangeViewPort returns true, a parent CyNode
 * restores the saved origin and scissor once this subtree is done. Position checks add the same
 * offset to the coordinates before the subtree sees them.
 */
package com.ixvano.dmagazine.cyclone.Library;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.application.ui.CyBaseNode;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyCanvas extends CyBaseNode {

    // メンバ変数
    protected float _viewPortX = 0.0f;
    protected float _viewPortY = 0.0f;
    protected float _viewPortW = 0.0f;
    protected float _viewPortH = 0.0f;

    // constructor
    public CyCanvas(CyNodeContext nodeContext){
        super(nodeContext);
    }


    // セッター
    public void setViewPort(float x, float y, float w, float h) {
        _viewPortX = x; _viewPortY = y;
        _viewPortW = w; _viewPortH = h;
    }

    public void setViewPortX(float x) { _viewPortX = x; }

    public void setViewPortY(float y) {_viewPortY = y; }

    public void setViewPortPosition(float x, float y) {
        _viewPortX = x; _viewPortY = y;
    }

    public void setViewPortW(float w) {_viewPortW = w; }

    public void setViewPortH(float h) {_viewPortH = h; }

    public void setViewPortSize(float w, float h) {
        _viewPortW = w; _viewPortH = h;
    }


    // ゲッター
    public float getViewPortX() {return _viewPortX; }

    public float getViewPortY() {return _viewPortY; }

    public float getViewPortW() {return _viewPortW; }

    public float getViewPortH() {return _viewPortH; }


    // public method

    // 描画エリアの変更を行う
    // 原点を自身のビューポート分ずらし、シザー領域を自身のビューポート内に収める
    public void setCanvasViewPort(CyCanvasViewPort canvasViewPort) {
        // The offset adds up, so nested canvases each add their own X and Y to the origin set by
        // the canvases outside them.
        canvasViewPort._x += _viewPortX;
        canvasViewPort._y += _viewPortY;

        int scX = canvasViewPort._scissorX;
        int scY = canvasViewPort._scissorY;
        int scW = canvasViewPort._scissorW;
        int scH = canvasViewPort._scissorH;

        // Clips the left edge to the new origin: scissor X 0, width 400 and origin 50 give width
        // ceil(400 - 50) = 350 and X 50.
        if (scX < canvasViewPort._x) {
            float fTemp = canvasViewPort._x - scX;
            scW = (int) Math.ceil(scW - fTemp);
            scX = (int) Math.floor(canvasViewPort._x);

            canvasViewPort._scissorX = scX;
            canvasViewPort._scissorW = scW;
        }

        if (scY < canvasViewPort._y) {
            float fTemp = canvasViewPort._y - scY;
            scH = (int) Math.ceil(scH - fTemp);
            scY = (int) Math.floor(canvasViewPort._y);

            canvasViewPort._scissorY = scY;
            canvasViewPort._scissorH = scH;
        }

        // The right-edge test uses the left-clipped scX and scW. Continuing the example with
        // viewport width 200: 50 + 350 = 400 exceeds 50 + 200 = 250, so the width becomes ceil(350
        // - 150) = 200.
        if ((scX + scW) > (canvasViewPort._x + _viewPortW)) {
            float fTemp = (scX + scW) - (canvasViewPort._x + _viewPortW);
            canvasViewPort._scissorW = (int) Math.ceil(scW - fTemp);
        }

        // Clips the bottom edge against the viewport height in the same way.
        if ((scY + scH) > (canvasViewPort._y + _viewPortH)) {
            float fTemp = (scY + scH) - (canvasViewPort._y + _viewPortH);
            canvasViewPort._scissorH = (int) Math.ceil(scH - fTemp);
        }

    }


    //
    //	以下のメソッドはビューポートを反映してから親クラスの処理を行う
    @Override
    public void draw(CyGraphicSystem GSys, CyCanvasViewPort canvasViewPort) {
        // canvasViewPortを更新する
        setCanvasViewPort(canvasViewPort);

        // viewPortの変更を命令する
        GSys.setViewPort(canvasViewPort);

        // 親クラスの処理をそのまま実行する
        super.draw(GSys, canvasViewPort);
    }

    /**
     * Touch gets the same origin and scissor change, handed to the touch object instead of the
     * graphics system before the subtree handles it.
     */
    @Override
    public void touch(CyTouch touch, CyCanvasViewPort canvasViewPort) {
        // canvasViewPortを更新する
        setCanvasViewPort(canvasViewPort);

        // touchをするオブジェクトのcanvasViewPortの設定をする
        touch.setCanvasViewPort(canvasViewPort);

        // 親クラスの処理をそのまま実行する
        super.touch(touch, canvasViewPort);
    }

    @Override
    public void touchFromPinch(CyTouch touch, CyCanvasViewPort canvasViewPort) {
        // canvasViewPortを更新する
        setCanvasViewPort(canvasViewPort);

        // touchをするオブジェクトのcanvasViewPortの設定をする
        touch.setCanvasViewPort(canvasViewPort);

        // 親クラスの処理をそのまま実行する
        super.touchFromPinch(touch, canvasViewPort);
    }

    /**
     * Only the coordinates are offset here and the viewport object is untouched. The shift applies
     * to this node and every descendant the search visits.
     */
    @Override
    public boolean checkPositionForNode(CyNode node, float x, float y) {
        // 親クラスの処理(すべてのnodeチェック)をそのまま実行する
        return super.checkPositionForNode(node, x + _viewPortX, y + _viewPortY);
    }

    @Override
    public boolean checkPositionForType(int type, float x, float y) {
        // 親クラスの処理(すべてのtypeチェック)をそのまま実行する
        return super.checkPositionForType(type, x + _viewPortX, y + _viewPortY);
    }


    // Canvasはビューポートを変更するのでtrueを返す
    @Override
    public boolean needsChangeViewPort() {
        // Returning true makes the parent CyNode restore the viewport after this node's traversal,
        // undoing the in-place changes from setCanvasViewPort.
        return true;
    }

}
