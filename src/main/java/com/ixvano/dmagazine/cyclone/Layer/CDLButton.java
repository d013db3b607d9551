/*
 * Base for a sprite button with a hit rectangle and two textures: _texture1 for normal and
 * _texture2 for selected, swapped by setSelect. Press tracking uses _isPassDown: a press inside
 * the rectangle sets it, and leaving the rectangle clears it. checkSelectUp returns true only when
 * the up event ends inside the rectangle while the press is still held. The position and size
 * setters keep the hit rectangle and the sprite together. Subclasses must assign _sprite and the
 * textures, since draw, refresh, setSelect and the setters use them without checks.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import com.ixvano.dmagazine.cyclone.CDOTextureManager;
import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSLayer;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;
import com.ixvano.dmagazine.cyclone.Library.CDSTouch;

import javax.microedition.khronos.opengles.GL10;

public class CDLButton extends CDSLayer {
    /**
     * Subclasses must set this before use; release nulls it.
     */
    protected CDSSprite _sprite;

    protected CDSTexture _texture1;
    protected CDSTexture _texture2;

    // 座標
    protected float _x = 0f;
    protected float _y = 0f;
    protected float _w = 0f;
    protected float _h = 0f;

    // 当たり判定の拡長領域
    private int _extendX = 0;
    /**
     * Margins added to each side of the hit rectangle; e.g. _x 100, _w 40 and 10 on both X margins
     * accept x between 90 and 150.
     */
    private int _extendY = 0;
    private int _extendW = 0;
    private int _extendH = 0;

    // ボタン選択状態
    protected boolean _isSelect = false;

    // ボタンダウン中
    protected boolean _isPassDown = false;

    //=========================================================
    public CDLButton(CDSAppDelegate delegate, int tag) {
        super(delegate, tag);
    }

    // タッチ検出
    protected boolean touchDown(CDSTouch touch) {
        // ボタンタッチされていなければ当たり判定チェック
        if (!_isPassDown) {
            // Returns true only for a new press inside the rectangle; while already pressed, it
            // returns false.
            if (checkCollision(touch._x, touch._y)) {
                // タッチされた
                _isPassDown = true;
                return true;
            }
        }

        return false;
    }

    // 選択タッチが起動したかチェック
    protected boolean checkSelectUp(CDSTouch touch) {
        // 113: アップ、111: ダウン
        if (touch._type == 113) {
            // 選択中か
            if (_isPassDown) {
                // 処理を終え、タッチフラグを戻す
                _isPassDown = false;

                // 決定タッチかチェック
                return checkCollision(touch._x, touch._y);
            }
        } else if (touch._type == 111) {
            // 重ねがけ
            if (!_isPassDown) {
                // タッチされた
                if (checkCollision(touch._x, touch._y)) {
                    _isPassDown = true;
                }
            }
        } else {
            // For any other touch type, the press is dropped once the finger leaves the rectangle,
            // and only a type 111 can set it again.
            if (_isPassDown) {
                // 押された状態で流れているか
                _isPassDown = checkCollision(touch._x, touch._y);
            }
        }
        return false;
    }

    // タッチの当たり判定
    protected boolean checkCollision(float x, float y) {
        // ボタン内のタッチか判定
        if (x > (_x - _extendX)
                && x < (_x + _w + _extendW)
                && y > (_y - _extendY)
                && y < (_y + _h + _extendH)) {
            // Strict comparisons, so a touch exactly on an edge misses.
            return true;
        }

        return false;
    }

    //=========================================================
    @Override
    public void draw(GL10 gl) {
        // Draws only the sprite; subclasses override this to draw more.
        CDSDirector director = CDSDirector.getInstance();

        // 描画
        director._renderer.draw(gl, _sprite);
    }

    /**
     * The press is also cleared, because a cancel may never arrive.
     */
    @Override
    public void refresh(GL10 gl) {
        // 頂点サイズを修正
        _sprite.setNextVertex();
        // タッチ判定を初期化、キャンセルが呼ばれないケースを想定
        _isPassDown = false;
    }

    //=========================================================
    // テクスチャアクセサ
    public void setSelect(boolean flag) {
        // The texture is swapped only on a real change, so repeated calls with the same flag do
        // nothing.
        if (_isSelect != flag) {
            // 状態変化があるか
            _isSelect = flag;
            if (_isSelect) {
                // テクスチャ入れ替え
                _sprite.resetTexture(_texture2);
            } else {
                // テクスチャ入れ替え
                _sprite.resetTexture(_texture1);
            }
        }
    }

    // 状態をリセットする
    public void resetTouch() {
        // Clears both the press and the selected texture.
        _isPassDown = false;
        setSelect(false);
    }

    /**
     * A rate of 0 makes the button active. Any other rate makes it inactive and drops a press in
     * progress. Only a rate of exactly 1 hides it, so 0.5 leaves it drawn but inactive.
     */
    public void changeRunRate(float rate) {
        // 起動中から非起動状態へ移る時は処理状態変更
        if (rate == 0f) {
            _run = true;
        } else if (_run) {
            _run = false;
            // ボタンを押していた時、描画状態を戻す
            _isPassDown = false;
        }
        // 完全に画面外に行った時は描画フラグを落とす
        _draw = rate == 1f ? false : true;
    }

    //=========================================================
    // 座標セッター
    public void setX(float x) {
        // Hit X and sprite X are set together so touches match what is drawn.
        _x = x;

        // 内包スプライト
        _sprite.setX(x);
    }

    public void setY(float y) {
        _y = y;

        // 内包スプライト
        _sprite.setY(y);
    }

    public void setSize(float w, float h) {
        _w = w;
        _h = h;

        // 内包スプライト
        _sprite.setSize(w, h);
    }

    public void setWidth(float w) {
        _w = w;

        // 内包スプライト
        _sprite.setWidth(w);
    }

    public void setHeight(float h) {
        _h = h;

        // 内包スプライト
        _sprite.setHeight(h);
    }

    // 当たり判定の拡長領域の設定
    public void collisionExtend(int extendX, int extendY, int extendW, int extendH) {
        // Values are in the same units as _x and _y; negative values shrink the rectangle.
        _extendX = extendX;
        _extendY = extendY;
        _extendW = extendW;
        _extendH = extendH;
    }

    //=========================================================
    // テクスチャ解放
    void releaseTexture(GL10 gl) {
        // Textures are released by name through the texture manager and then dropped, so a second
        // call releases nothing.
        CDOTextureManager manager = ((CDVAppMain) _delegate)._textureManager;

        // ボタンで保持している各種テクスチャを解放
        if (_texture1 != null) {
            manager.releaseImage(gl, _texture1._name);
        }
        if (_texture2 != null) {
            manager.releaseImage(gl, _texture2._name);
        }

        _texture1 = null;
        _texture2 = null;
    }

    //=========================================================
    @Override
    protected void release(GL10 gl) {
        // Textures are freed first, then the sprite, then the layer's own cleanup.
        releaseTexture(gl);

        if (_sprite != null) {
            _sprite.release();
            _sprite = null;
        }

        super.release(gl);
    }
}
