/*
 * Shows one texture (a screenshot, per its field) as a sprite sized to the full screen and turned
 * to the display orientation. The sprite's alpha follows the colour rate that the parent view
 * updates in addViewColor. setTex must run before draw or refresh, which use the sprite unchecked.
 * checkCaptureView returns true to mark this view type.
 */
package com.ixvano.dmagazine.cyclone.Layer;

import com.ixvano.dmagazine.cyclone.CDVAppMain;
import com.ixvano.dmagazine.cyclone.Library.CDSAppDelegate;
import com.ixvano.dmagazine.cyclone.Library.CDSDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CDSDirector;
import com.ixvano.dmagazine.cyclone.Library.CDSSprite;
import com.ixvano.dmagazine.cyclone.Library.CDSTexture;

import javax.microedition.khronos.opengles.GL10;

public class CDLCaptureView extends CDLViewDelegate {
    private CDSTexture _texture;    // スクリーンショットテクスチャ
    private CDSSprite _sprite;      // スクリーンショットスプライト

    public CDLCaptureView(final CDSAppDelegate delegate, final int tag, final int depth) {
        super(delegate, tag, depth);
    }

    // テクスチャセッター
    public void setTex(CDSTexture texture) {
        // デバイス情報を取得
        CDSDirector director = CDSDirector.getInstance();
        CDSDeviceInfo device = director._deviceInfo;

        // テクスチャセット
        _texture = texture;
        // スプライト作成
        _sprite = new CDSSprite(_texture);
        // サイズ
        _sprite.setSize(device._screenWidth, device._screenHeight);
        // 表示向きに合わせて変換
        _sprite.changePort();
    }

    @Override
    public boolean addViewColor(float rate) {
        // The alpha is taken after the parent updates _colorRate; e.g. 0.5 * 255 = 127.5 becomes
        // byte 127.
        boolean ret = super.addViewColor(rate);

        // 内包スプライトの透過設定
        if (_sprite != null) {
            _sprite.setAlpha((byte) (int) (_colorRate * 255.0F));
        }

        return ret;
    }

    @Override
    public void draw(final GL10 gl) {
        CDSDirector director = CDSDirector.getInstance();

        director._renderer.draw(gl, _sprite);
    }

    @Override
    public void refresh(final GL10 gl) {
        // 頂点設定
        _sprite.setNextVertex();
    }

    @Override
    public void release(final GL10 gl) {
        CDVAppMain main = (CDVAppMain) _delegate;

        // Released through the UI image path, then the sprite is freed before the parent's
        // release.
        main._textureManager.releaseImageUI(gl, _texture);
        _texture = null;

        if (_sprite != null) {
            _sprite.release();
            _sprite = null;
        }

        super.release(gl);
    }

    @Override
    public boolean checkCaptureView() {
        // Always true in this class.
        return true;
    }
}
