/*
 * Holds the drawing state that is passed down and changed during a node traversal: an origin
 * offset and an integer scissor rectangle. reset sets the scissor to the whole screen, so the
 * screen size fields must be set first or the scissor resets to 0 by 0.
 */
package com.ixvano.dmagazine.cyclone.Library;

public class CyCanvasViewPort {


    // メンバ変数
    // 公開プロパティのつもりでpublic
    public float _x = 0.0f;
    public float _y = 0.0f;

    public int _scissorX = 0;
    public int _scissorY = 0;
    public int _scissorW = 0;
    public int _scissorH = 0;

    public int _screenWidth = 0;   // 画面の幅
    public int _screenHeight = 0;  // 画面の高さ
    
    
    // メンバ関数

    // 初期状態に戻す
    public void reset() {
        // 値の初期化
        _x = 0.0f;
        _y = 0.0f;

        _scissorX = 0;
        _scissorY = 0;
        _scissorW = _screenWidth;
        _scissorH = _screenHeight;
    }
}
