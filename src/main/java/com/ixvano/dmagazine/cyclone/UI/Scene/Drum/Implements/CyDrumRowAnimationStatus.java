/*
 * Mutable animation state for one drum row: public fields for alpha, angle, start X, colour bases,
 * type and flags, plus two thumbnail references behind accessors. The constructor sets the
 * starting values from the type and stamps the start time, and release frees only the cover
 * thumbnail.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;

public class CyDrumRowAnimationStatus {

    //Float
    public float _alphaRate;
    public float _textAlphaRate;
    public float _angle;
    public float _startX;
    public float _baseThmColor;
    public float _baseIconColor;

    //long
    public long _startTime;

    //byte
    public byte _type;
    public byte _changeCanvasType;

    //Boolean
    public boolean _needsIconChange;

    //その他アドレス
    private CyDrumThumbnail _coverThumbnail;
    private CyDrumThumbnail _moveTargetThumbnail;


    //コンストラクタ
    public CyDrumRowAnimationStatus( byte type_ ) {

        //ステータス
        _type = type_;

        //初期化
        if( type_ == 1 ) {
            // Type 1 starts with image and text alpha at 0; any other type starts at full alpha 1.
            _alphaRate = 0.0f;
            _textAlphaRate = 0.0f;
        } else {
            _alphaRate = 1.0f;
            _textAlphaRate = 1.0f;
        }
        _angle = 0.0f;
        // System.nanoTime is only meaningful as a difference from another nanoTime reading.
        _startTime = System.nanoTime();//anime開始時間
        _startX = 0.0f;
        _changeCanvasType = 0;
        _needsIconChange = false;
        _baseThmColor = 255.0f;
        _baseIconColor = 255.0f;
        _coverThumbnail = null;
        _moveTargetThumbnail = null;
    }


    public void setCoverThumbnail( CyDrumThumbnail entry_ ) {
        _coverThumbnail = entry_;
    }


    public void setMoveTargetThumbnail( CyDrumThumbnail entry_ ) {
        _moveTargetThumbnail = entry_;
    }


    public CyDrumThumbnail getCoverThumbnail() {
        return _coverThumbnail;
    }


    public CyDrumThumbnail getMoveTargetThumbnail() {
        return _moveTargetThumbnail;
    }


    public void release( CyTextureLoaderForApplication loader_, CyApplicationViewInteractor interactor_ ) {

        // Releases and drops the cover thumbnail when one is present, so a second call does
        // nothing; the move-target reference is left as it is.
        if( _coverThumbnail != null ) {
            _coverThumbnail.release( loader_, interactor_ );
            _coverThumbnail = null;
        }
    }

}
