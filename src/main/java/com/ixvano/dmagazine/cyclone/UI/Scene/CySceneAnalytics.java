/*
 * Limits analytics sends for one scene so that events at an unchanged top-row position are not
 * repeated. Each send folds its row index into 0.._lineCount-1 and calls reset() when the position
 * changes; Display then goes out once per position, Scroll once per position after a Display,
 * Select on every call, and the scene screen once per instance.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;

/// Scene系のトラッキング送信クラス
///
/// 同じ行位置での送信回数を間引く
public class CySceneAnalytics {

    private CyApplicationViewInteractor _appViewInteractor;
    private int _sceneIndex;

    /// 1行目のスクロール送信フラグ
    ///
    /// reset()でtrue
    private boolean _canSendScroll;

    /// 1行目に該当する文章をDisplay送信できるかのフラグ
    ///
    /// reset()でtrue
    private boolean _canSendDisplay;

    /// 1行目に該当する行
    private int _lineIndex;

    //// 1画面に表示される行数
    private int _lineCount;

    //// シーン表示時のスクリーンのトラッキング送信が必要かどうかのフラグ
    private boolean _needsSendScreen;



    //初期化
    public CySceneAnalytics( CyApplicationViewInteractor appViewInteractor_, int sceneIndex_ ) {
        _appViewInteractor = appViewInteractor_;
        _sceneIndex = sceneIndex_;
        _canSendScroll = true;
        _canSendDisplay = true;
        _lineIndex = 0;
        // Acts as the modulus for incoming row indices until resetScene replaces it.
        _lineCount = 100;
        _needsSendScreen = true;
    }



    /// シーン移動時の設定
    public void resetScene( int lineIndex_, int lineCount_ ) {
        // Only the position data changes here; the send flags keep their state, so a move that
        // lands on the same row index sends nothing new.
        _lineIndex = lineIndex_;
        _lineCount = lineCount_;
    }



    /// DisplayとScrollの送信フラグリセット
    public void reset() {
        _canSendScroll = true;
        _canSendDisplay = true;
    }



    //DisplayのAnalytics送信
    public void sendDisplay( String pageCode_ ) {
        sendDisplay( 0, pageCode_ );
    }
    public void sendDisplay( int lineIndex_, String pageCode_ ) {

        //行開始位置が変わったかチェック
        while( lineIndex_ >= _lineCount ) {
            // Repeated subtraction folds the index into range; for example, with _lineCount 5 an
            // index of 12 becomes 7 and then 2.
            lineIndex_ = lineIndex_ - _lineCount;
        }
        if( _lineIndex != lineIndex_ ) {
            reset();
        }

        //Display送信
        if( _canSendDisplay == true ) {
            _appViewInteractor.sendAnalyticsDisplay( _sceneIndex, pageCode_ );
            _canSendDisplay = false;
            // _lineIndex moves only when a Display is actually sent, so it records the position
            // that was last reported.
            _lineIndex = lineIndex_;
        }
    }



    //ScrollのAnalytics送信
    public void sendScroll( String pageCode_ ) {
        sendScroll( 0, pageCode_ );
    }
    public void sendScroll( int lineIndex_, String pageCode_ ) {

        //行開始位置が変わったかチェック
        while( lineIndex_ >= _lineCount ) {
            lineIndex_ = lineIndex_ - _lineCount;
        }
        if( _lineIndex != lineIndex_ ) {
            reset();
        }

        //Scroll送信
        if( _canSendScroll == true ) {
            // Goes through sendDisplay so that a Display event for this position comes before the
            // Scroll; if Display was already sent here, nothing extra goes out.
            sendDisplay( lineIndex_, pageCode_ );
            _appViewInteractor.sendAnalyticsScroll( _sceneIndex, pageCode_ );
            _canSendScroll = false;
        }
    }



    //SelectのAnalytics送信
    public void sendSelect( String pageCode_ ) {
        sendSelect( 0, pageCode_ );
    }
    public void sendSelect( int lineIndex_, String pageCode_ ) {

        //行開始位置が変わったかチェック
        while( lineIndex_ >= _lineCount ) {
            lineIndex_ = lineIndex_ - _lineCount;
        }
        if( _lineIndex != lineIndex_ ) {
            reset();
        }

        //Select送信
        sendDisplay( lineIndex_, pageCode_ );
        _appViewInteractor.sendAnalyticsSelect( _sceneIndex, pageCode_ );
    }



    //SceneScreenのAnalytics送信
    public void sendSceneScreen() {
        if( _needsSendScreen == true ) {
            _needsSendScreen = false;
            _appViewInteractor.sendAnalyticsSceneScreen( _sceneIndex );
        }
    }



    public boolean canSendScroll( int lineIndex_ ) {
        while( lineIndex_ >= _lineCount ) {
            lineIndex_ = lineIndex_ - _lineCount;
        }
        // True while Scroll is still armed, or when the folded index differs from the stored
        // position, because a send there would call reset() first.
        return _canSendScroll || _lineIndex != lineIndex_ ? true:false;
    }
    public boolean canSendScroll() {
        return _canSendScroll;
    }

}
