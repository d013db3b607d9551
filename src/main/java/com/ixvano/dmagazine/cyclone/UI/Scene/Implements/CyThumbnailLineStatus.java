/*
 * Holds per-line state sizes scaled from the scene status by a height rate, along with the ranking
 * and article flags. setHeightRate fills the derived sizes, and getExtendAreaY delegates to the
 * scene status.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements;

public class CyThumbnailLineStatus {
    protected CySceneStatus _status;
    /**
     * 高さの倍率
     */
    public float _heightRate;
    /**
     * ランキング付きかどうか
     */
    public boolean _isRanking;
    /**
     * 記事かどうか
     */
    public boolean _isArticle;
    public float _stateBackHeight;
    /** アイコンのずらし量 */
    public float _stateIconShiftSize;
    public float _stateTextHeight;
    public float _stateTextY;
    /**
     * Only the rate is set here; the derived sizes stay 0 until setHeightRate runs.
     */
    public CyThumbnailLineStatus(CySceneStatus status) {
        _status = status;
        _heightRate = 1f;
    }

    public void setStatus(boolean isRanking, boolean isArticle) {
        _isRanking = isRanking;
        _isArticle = isArticle;
    }

    public CySceneStatus getSceneStatus() {
        return _status;
    }

    public void setHeightRate(float rate) {
        CySceneStatus status = _status;
        _heightRate = rate;
        // Example: a scene back height of 22 with rate 0.5 gives 11, so the icon shift is 11 ×
        // 0.15 = 1.65.
        _stateBackHeight = status._stateBackHeight * _heightRate;
        _stateTextHeight = status._stateTextHeight * _heightRate;
        _stateIconShiftSize = _stateBackHeight * 0.15f;
        _stateTextY = status._stateTextFixY * _heightRate;
    }

    public float getExtendAreaY() {
        return _status.getExtendBottomArea(this);
    }
}
