/*
 * Keeps one list tab's label: a text sprite rendered from the tab name, plus an extra primitive
 * that exists only while the scaled text reaches the allowed width. createString must run before
 * the other sprite methods (drawTab, setPos, setY, moveX, getRight, getWidth, setViewColor,
 * resetTab), because they use the text sprite without a null check. Dragging takes two steps:
 * setBeforePos records _x, then drag sets _x from that saved base plus the running movement.
 * setPos or moveX then copy the logical _x onto the sprites. release frees the texture and both
 * sprites.
 */
package com.ixvano.dmagazine.cyclone;

import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSPrimitive;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;

import javax.microedition.khronos.opengles.GL10;

public class CDVListTab {
    private CDSSprite _stringSprite;          // 項目文字列スプライト
    private CDSTexture _stringTexture;           // 項目文字列テクスチャ
    private CDSPrimitive _permeableSprite;        // 項目文字列透過用プリミティブ

    /**
     * Logical X of the tab; the sprites only follow it when setPos, resetTab or moveX is called.
     */
    public float _x;                    // X座標
    /**
     * Base for drag, so each drag call takes the total movement since setBeforePos rather than a
     * step; e.g. saved 40, drag(-15) gives 25, then drag(-25) gives 15, not 0.
     */
    private float _beforePosX;                // 移動前X座標

    private String _name;                // 要素名
    private String _listID;            // 項目ID

    public int _index;                    // バトン要素位置

    /**
     * コンストラクト
     *
     * @param name   例）デ
     * @param listID 例）de
     */
    public CDVListTab(String name, String listID) {
        _name = name;
        _listID = listID;

        _x = 0;
        _beforePosX = 0;

        // 項目文字列用
        _permeableSprite = null;
        _stringSprite = null;
        _stringTexture = null;
    }

    /**
     * 項目を描画
     *
     * @param gl GLコンテキスト
     */
    public void drawTab(GL10 gl) {
        CDSDirector director = CDSDirector.getInstance();

        // 要素の項目文字列を描画
        director._renderer.draw(gl, _stringSprite);
        // 項目文字列の透過スプライトを描画リストへ登録
        if (_permeableSprite != null) {
            director._primitiveCache.add(_permeableSprite);
        }
    }

    /**
     * 移動前座標を保存
     */
    public void setBeforePos() {
        _beforePosX = _x;
    }

    /**
     * 座標をセット
     *
     * @param change 移動量
     */
    public void drag(float change) {
        _x = _beforePosX + change;
    }

    /**
     * スプライトの座標をセット
     *
     * @param offsetX 座標补正
     */
    public void setPos(float offsetX) {
        // The primitive sits offsetX to the right of the text sprite's left edge.
        _stringSprite.setX(_x);
        if (_permeableSprite != null) {
            _permeableSprite.setX(_x + offsetX);
        }
    }

    /**
     * 透過スプライトの幅を設定
     */
    public void setPermeableWidth(float width) {
        if (_permeableSprite != null) {
            _permeableSprite.setWidth(width);
        }
    }

    /**
     * タブの各種設定を初期状態へリセット
     *
     * @param alpha 透過率
     * @param x     X座標
     * @param offsetX X座標補正
     */
    public void resetTab(byte alpha, float x, float offsetX) {
        _stringSprite.setAlpha(alpha);
        _x = x;
        // Alpha and X are reset here, while Y and the primitive's width stay as they were.
        setPos(offsetX);
    }

    /**
     * 項目文字列の作成
     *
     * @param gl      GLコンテキスト
     * @param width   文字列の横幅
     * @param manager データ管理オブジェクト
     * @param helper  レイアウト補助クラス
     */
    public void createString(GL10 gl, float width, CDOTextureManager manager, CDOLayoutHelper helper) {
        // リリース
        manager.releaseString(gl, _stringTexture);
        _stringTexture = null;
        // Alpha used the first time the label is built; later rebuilds carry over the alpha of the
        // sprite being replaced.
        byte alpha = -103;
        if (_stringSprite != null) {
            // 前回透過率保持
            alpha = _stringSprite._color[3];
            _stringSprite.release();
            _stringSprite = null;
        }

        // 生成
        // リスト項目用フォントサイズ取得
        float fontSize = helper.getTabFontSize();

        // 文字列テクスチャを作成（0.8倍に縮小して表示）
        _stringTexture = manager.createString(gl, _name, fontSize, CDOAppConfig.LABEL_FONT_NAME, (int) (width / 0.8F) + 1);
        _stringSprite = new CDSSprite(_stringTexture);
        _stringSprite.setBlack();
        _stringSprite.setSize(_stringSprite._w * 0.8F, _stringSprite._h * 0.8F);
        _stringSprite.setAlpha(alpha);

        // 文字列の幅が上限幅に達しているかチェック
        if (_stringSprite._w >= width - 1) {
            // 達しているなら透過スプライトの生成
            if (_permeableSprite == null) {
                _permeableSprite = new CDSPrimitive();
                _permeableSprite.setAlpha(0, (byte) 0);
                _permeableSprite.setAlpha(1, (byte) 0);
            }
            // An existing primitive is reused across rebuilds, with only its vertices and height
            // refreshed; its width comes from setPermeableWidth and its position from setPos,
            // moveX or setY.
            _permeableSprite.setNextVertex();
            _permeableSprite.setHeight(_stringSprite._h);
        } else {
            // 達していないなら削除
            if (_permeableSprite != null) {
                _permeableSprite.release();
                _permeableSprite = null;
            }
        }
    }

    /**
     * 項目文字列のY座標を設定
     */
    public void setY(float y) {
        _stringSprite.setY(y);
        // 透過スプライトのY座標セット
        if (_permeableSprite != null) {
            // Y is read back from the text sprite, so both share the same Y.
            _permeableSprite.setY(_stringSprite._y);
        }
    }

    /**
     * 項目文字列のX座標を設定
     */
    public void moveX(float x, float permeableX) {
        // Adds x on top of _x without storing it, so a later setPos returns to the logical
        // position.
        _stringSprite.setX(_x + x);
        // 透過スプライトのX座標セット
        if (_permeableSprite != null) {
            _permeableSprite.setX(_stringSprite._x + permeableX);
        }
    }

    /**
     * 座標と幅からこのタブの右側にあたる座標を返す
     *
     * @return 右合わせ時座標
     */
    public float getRight() {
        return _stringSprite._x + _stringSprite._w;
    }

    /**
     * 項目文字列の幅を取得
     */
    public float getWidth() {
        return _stringSprite._w;
    }

    /**
     * 文字列アクセサ
     */
    public String getName() {
        return _name;
    }

    public String getID() {
        return _listID;
    }

    /**
     * 透過率を設定
     *
     * @param alpha              文字列テクスチャの透過率
     * @param permeableAlphaRate 透過スプライトの透過率
     */
    public void setViewColor(byte alpha, byte permeableAlphaRate) {
        _stringSprite.setAlpha(alpha);

        if (_permeableSprite != null) {
            // Only vertices 2 and 3 change; vertices 0 and 1 keep the zero alpha set at creation.
            _permeableSprite.setAlpha(2, permeableAlphaRate);
            _permeableSprite.setAlpha(3, permeableAlphaRate);
        }
    }

    //=========================================================
    public void release(GL10 gl, CDOTextureManager manager) {
        // The name and ID are also cleared, so getName and getID return null after release.
        manager.releaseString(gl, _stringTexture);
        _stringTexture = null;

        if (_stringSprite != null) {
            _stringSprite.release();
            _stringSprite = null;
        }
        if (_permeableSprite != null) {
            _permeableSprite.release();
            _permeableSprite = null;
        }

        _name = null;
        _listID = null;
    }
}
