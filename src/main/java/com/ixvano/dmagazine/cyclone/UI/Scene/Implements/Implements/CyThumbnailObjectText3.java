/*
 * Thumbnail object that can add a third text line showing the content's file size in megabytes. On
 * top of the base class's text steps it loads that line in phases, all gated by the inherited
 * _textLoad counter. requestTextForList builds the texture while the counter is 0. setText turns
 * it into a sprite while it is 1. isLoadedText waits until that texture reports loaded. clearText,
 * clearTextBooking and onFinal release the texture and drop both references so the next request
 * starts afresh.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailObject;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;

public class CyThumbnailObjectText3 extends CyThumbnailObject {

    /**
     * Fixed at construction; when false, the third line is never built and the text steps behave
     * like the base class, except onFinal.
     */
    private boolean _needsText3WhenTextCreate;
    private CySprite _text3Sprite = null;
    /**
     * Texture requested for the third line, kept after the sprite is built so it can be reused or
     * released later.
     */
    private CyTexture _text3TextureForLoad = null;

    public CyThumbnailObjectText3(CyContent cyContent, CyThumbnailLineStatus lineStatus, boolean needs3){
        super(cyContent, lineStatus);
        _needsText3WhenTextCreate = needs3;
    }

    @Override
    public void drawText(CyGraphicSystem gs){
        super.drawText(gs);
        if (_text3Sprite != null) gs.draw(_text3Sprite);

    }

    @Override
    public void onRefreshScreen(CyTextureLoaderForApplication tl, CySceneStatus sceneStatus) {
        super.onRefreshScreen(tl, sceneStatus);

        if (_text3Sprite !=null){_text3Sprite.resetVertex();}
    }

    public void requestTextForList(CyThumbnailLineStatus lineInfo, boolean isFront, CyThumbnail thumbnail) {

        if (_needsText3WhenTextCreate) {
            final CyListStatus status = (CyListStatus)lineInfo.getSceneStatus();

            if ( 0 == _textLoad ) {
                // テクスチャの用意
                int textAreaW = (int)(status._textAreaW+2f);
                int size_byte = thumbnail.getContent().getFileSizeByte();
                double size_mb = 0d;
                // Sizes of zero or below leave size_mb at 0.0, so the text reads "0.0MB".
                if (size_byte > 0) {
                    size_mb += size_byte / 1024f / 1024f;
                }
                // For example, 2097152 gives 2.0 and the text "2.0MB". String.format uses the default
                // locale, so the decimal separator can differ.
                String fileSizeText = String.format("%.1f",size_mb)+"MB";

                // The previous texture is handed back so createTextHolder can work with it instead
                // of starting from nothing.
                _text3TextureForLoad = status.createTextHolder(fileSizeText,
                        status.getText3Status(), textAreaW, isFront, _text3TextureForLoad);

                status.setMBDigitsFromFileSize(size_mb, true);
            }
        }
        // 親の処理
        super.requestTextForList(lineInfo, isFront, thumbnail);
    }

    public boolean  setText(CyThumbnailLineStatus lineInfo, CyThumbnail thumbnail) {

        // Only acts in phase 1, and only after the base class's setText succeeds, so all text
        // sprites appear in the same step.
        if ( 1 == _textLoad) {
            // 親の処理を実行してから自分の処理
            if ( super.setText(lineInfo, thumbnail)) {
                // スプライトの生成
                if (_needsText3WhenTextCreate) {
                    // Reuses an existing sprite by swapping in the new texture with its UVs and
                    // resizing to it; a first build creates the sprite and sets it to black.
                    if (_text3Sprite != null) {
                        _text3Sprite.changeTextureWithUV(_text3TextureForLoad);
                        _text3Sprite.resetSize();
                    } else {
                        _text3Sprite = new CySprite(_text3TextureForLoad);

                        _text3Sprite.setBlack();
                    }
                }
                return true;
            } else return false;
        } else return false;
    }

    public void clearText(CyTextureLoaderForApplication tl) {
        super.clearText(tl);
        if (_needsText3WhenTextCreate) {
            // Releases the load texture when present and falls back to the sprite's texture only
            // when it is null, so only one of them is released per call.
            if (_text3TextureForLoad != null) {
                tl.releaseTexture(_text3TextureForLoad);
            } else {
                if (_text3Sprite != null) {
                    tl.releaseTexture(_text3Sprite.getTexture());
                }
            }
            _text3Sprite = null;
            _text3TextureForLoad = null;
        }
    }

    public void clearTextBooking(CyReleaseBookingQueue releaseBooking) {
        super.clearTextBooking(releaseBooking);
        if (_needsText3WhenTextCreate) {
            if (_text3TextureForLoad != null) {
                // Same choice of texture as clearText, but the release is queued on the booking
                // queue instead of done at once.
                releaseBooking.setTexture(_text3TextureForLoad);
            } else {
                if (_text3Sprite != null) {
                    releaseBooking.setTexture(_text3Sprite.getTexture());
                }
            }
            _text3Sprite = null;
            _text3TextureForLoad = null;
        }
    }
    @Override
    public boolean isLoadedText(){
        // True only when the base text is loaded and, if the third line is wanted, its texture
        // exists and reports loaded; a missing texture counts as not loaded.
        if (super.isLoadedText()) {
            if (_needsText3WhenTextCreate) {
                if (_text3TextureForLoad != null) {
                    return _text3TextureForLoad.isLoaded();
                }else
                {
                    return false;
                }
            }else {
                return true;
            }
        }else {
            return false;
        }
    }

    @Override
    public CySprite getText3Sprite() {return _text3Sprite;}

    @Override
    public void setText3Sprite(CySprite sprite) {_text3Sprite = sprite;}

    @Override
    public void onFinal(CyTextureLoaderForApplication textureLoader) {
        super.onFinal(textureLoader);

            // Unlike clearText, this release does not check _needsText3WhenTextCreate.
            if(_text3TextureForLoad!=null) {
                textureLoader.releaseTexture(_text3TextureForLoad);
            }else{
                if(_text3Sprite!=null) {
                    textureLoader.releaseTexture(_text3Sprite.getTexture());
                }
            }

            _text3Sprite = null;
            _text3TextureForLoad = null;
    }
}
