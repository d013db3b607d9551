/*
 * Drives the opening animation of the drum list. The constructor picks the rows of the looped list
 * to draw, lays them out around a centre row and records the start Y and target offset of the four
 * middle rows. Each update() call first slides every drawn row in from the right, then eases the
 * middle rows toward their viewport Y, keeps the other rows one pitch apart and fades in the rows
 * outside the initial visible range, returning true when the movement is done.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumRowCanvas;

import java.util.ArrayList;

/// 開始演出
public class CyDrumOpening {

    private CyDrumColumnScroll _scroll;

    /// 表紙などを描画するCyDrumRowCanvasのリスト
    private ArrayList<CyDrumRowCanvas> _drawList;

    /// タスク開始時の全データ数
    private int _allCount;

    /// ビューポートY座標と配置Y座標の差
    private float _labelYOffset[] = new float[ 4 ];

    /// その時の位置
    private float _labelY[] = new float[ 4 ];

    /// ビューポートX座標
    private float _x;

    /// ビューポートY座標関係計算用
    private float _portPosition;

    /// アルファの調整
    private float _alphaFix;

    /// グリーンラインの幅
    private int _greenLine;

    // 描画リスト上の中心位置
    private int _center;

    //// 描画開始位置
    private int _drawTop;

    //// 描画終了位置
    private int _drawBottom;



    /// 開始演出クラスコンストラクタ
    /// @param viewController_ ビューコントローラ（各種情報引っ張り用）
    /// @param scroll_ コラムスクロールタスク（各種情報引っ張り用）
    /// @param drumList_ ループリスト
    /// @param index_ スクロールを開始するインデックス
    public CyDrumOpening( CyApplicationViewController viewController_, CyDrumColumnScroll scroll_, ArrayList<CyNode> drumList_, int index_ ) {

        //コラムスクロールタスクから、必要な情報を引っ張る
        _scroll = scroll_;

        //画面サイズ情報取得
        CyDeviceInfo device =  viewController_._deviceInfo;
        CyLayoutStatus lt =  viewController_._layoutStatus;

        //描画リストの初期化
        _drawList = new ArrayList< CyDrumRowCanvas >();

        //データ数取得
        _allCount = drumList_.size();

        //中心インデックス
        int pocketCount = _allCount / 2;

        //アルファ値±
        _alphaFix = 255.0f;

        //右に走らせる位置
        _x = device._safeWidth;

        //グリーンラインサイズ
        _greenLine = lt._greenLineWidth;

        //次行Y座標オフセット
        int tmpPocketOffset = _scroll._labelHeight - _greenLine;

        //開始y位置
        int tmpStartPoint = 0;
        //フッター補正計算用のy位置
        int tmpFixBase = 0;
        // This is the height between the bottom of the header plus d-account area and the top of
        // the footer.
        int boxHeight = (int) ( ( device._safeHeight - lt._footerHeight ) - ( lt._headerHeight + lt._dAccountAreaHeight ) );
        // An even index_ centres the green line in the box and an odd index_ centres one label;
        // tmpFixBase is the top gap above the first row in each layout.
        if( index_ % 2 == 0 ) {
            //演出1 ( 0, 2, 4 ... n index )
            tmpStartPoint = (int) ( ( lt._headerHeight + lt._dAccountAreaHeight ) + ( ( boxHeight - _greenLine ) * 0.5f ) );
            tmpFixBase = tmpStartPoint - tmpPocketOffset - ( lt._headerHeight + lt._dAccountAreaHeight );
        } else {
            //演出2 ( 1, 3, 5 ... n index)
            tmpStartPoint = (int) ( ( lt._headerHeight + lt._dAccountAreaHeight ) + ( ( boxHeight - _scroll._labelHeight ) * 0.5f ) );
            tmpFixBase = tmpStartPoint - ( lt._headerHeight + lt._dAccountAreaHeight );
        }

        //上下の余白の差
        int tmpFixY = tmpFixBase - ( int ) ( ( device._safeHeight - lt._footerHeight ) - ( tmpStartPoint + _scroll._labelHeight ) );

        //余白の差が-1か0になるまで開始位置を1ずつずらす
        while( tmpFixY != -1 && tmpFixY != 0 ) {
            // tmpFixY is the top gap minus the bottom gap, and moving the start by one pixel
            // changes it by two. For example, 5 goes to 3, 1 and then -1 after moving up three
            // pixels, so an odd remainder leaves the bottom gap one pixel larger.
            if( tmpFixY > 0 ) {
                tmpStartPoint -=1;
                tmpFixY -=2;
            } else {
                tmpStartPoint +=1;
                tmpFixY +=2;
            }
        }

        //配置アニメーション用加工データ格納
        {
            //中心オフセットポインタ
            int tmpSortCount = pocketCount -1;
            //描画スタート位置
            int ltWorkY = tmpStartPoint - tmpPocketOffset;

            // Takes the four consecutive entries starting at pocketCount-1 (the centre row is
            // pocketCount) and places them one pitch apart, where the pitch is _labelHeight minus
            // _greenLine. It keeps each start Y and its distance to the row's viewport Y for
            // update().
            int riMax = 4;
            for( int ri =0; ri < riMax; ri++ ) {
                CyDrumRowCanvas labelCav = (CyDrumRowCanvas) drumList_.get( tmpSortCount );
                tmpSortCount++;

                //現在のY位置を退避
                float currentY = ltWorkY;
                _labelY[ ri ] = currentY;

                //ループデータViewポートの座標-行Y位置の差をアニメーション用に保持
                _labelYOffset[ ri ] = labelCav.getViewPortY() - currentY;

                //Y座標登録
                labelCav.setY( currentY );
                ltWorkY += tmpPocketOffset;
            }
        }


        //ビューポートY座標アニメーションの初期値
        _portPosition = 1.0f;

        //描画数補正（全データ数を超えない）
        int drawCount = ( _scroll._drawMax > _allCount ) ? _allCount : _scroll._drawMax;

        //元データと合わせるための余分のデータ数
        int kick = _allCount - drawCount;

        //下側の描画用インデクス
        int ldIndex = pocketCount;

        //上側の描画用インデクス
        int upIndex = pocketCount - 1;

        //_viewport中心の描画
        _drawList.add( (CyDrumRowCanvas) drumList_.get( ldIndex ) );

        //描画可能エリアと描画位置を合わせる
        _drawTop = 0;
        _drawBottom = 0;

        ldIndex ++;

        //ビューポート中心位置
        _center = 3;

        //上側の描画分を処理
        for( int i = _center ; i > 0; i--) {
            // Inserts three rows at the front, walking upward with wraparound, which leaves the
            // centre row at index 3, the value of _center.
            _drawList.add( 0, (CyDrumRowCanvas) drumList_.get( upIndex ));
            upIndex --;
            upIndex = fixIndex( upIndex );
        }
        //下側の描画分を処理
        int lowerCount = drawCount - 1 - _center;
        // lowerCount rows go below the centre so that drawCount rows are placed; the final value
        // of lowerLoop, 0 or a non-positive lowerCount, seeds the range split below.
        int lowerLoop;
        for( lowerLoop = lowerCount; lowerLoop > 0; lowerLoop--) {
            _drawList.add( (CyDrumRowCanvas) drumList_.get( ldIndex ));
            ldIndex ++;
            ldIndex = fixIndex( ldIndex );
        }

        //描画範囲を計算
        if( _allCount == index_ ){
            // When index_ equals the data count, every row is visible from the start and none is
            // faded in.
            _drawBottom = _allCount;
        }else{
            //下側の処理後のカウント（0以下ならその値）から開始して上下に振り分ける
            for( ; lowerLoop < index_; lowerLoop++ ){
                // Each remaining step up to index_ widens the range by one row, below the centre
                // while lowerCount allows and the top is not behind, otherwise above. For example,
                // index_ 2 with lowerCount 3 adds one row below and one above, which gives the
                // range [2, 4).
                if( lowerCount > _drawBottom && ( _drawTop >= _drawBottom || _drawTop >= _center ) ){
                    _drawBottom++;
                }else{
                    _drawTop++;
                }
            }

            _drawBottom += _center;
            _drawTop = _center - _drawTop;
        }


        // Adds the kick rows that did not fit within drawMax so that drawList covers every data
        // row. An insert at the front shifts all indices by one, so _center, and _drawTop and
        // _drawBottom when a range is in use, move with it.
        while( kick > 0 ) {

            boolean kickUpDown = false;

            //追加する方向を決めて
            if( _center > lowerCount ){
                kickUpDown = true;
            } else {
                kickUpDown = false;
            }

            //追加
            if( kickUpDown == true ) {
                _drawList.add( (CyDrumRowCanvas) drumList_.get( ldIndex ));
                ldIndex ++;
                ldIndex = fixIndex( ldIndex );
                lowerCount ++;
            } else {
                _drawList.add( 0, (CyDrumRowCanvas) drumList_.get( upIndex ));
                upIndex --;
                upIndex = fixIndex( upIndex );
                _center ++;

                if( _allCount != index_ ) {
                    _drawBottom ++;
                    _drawTop ++;
                }
            }
            kick --;
        }

        //描画数の補正終了

        //1段目の補正
        float tmpLabelAfterY = _labelY[ 0 ];
        // Rows above centre-1 are stacked upward one pitch at a time from the first recorded row,
        // and rows from centre+3 are stacked downward from the fourth.
        int labelSeparetSize = _center -2;
        while( labelSeparetSize >= 0 ) {
            tmpLabelAfterY -= tmpPocketOffset;
            _drawList.get( labelSeparetSize ).setY( tmpLabelAfterY );
            labelSeparetSize --;
        }

        //4段目の補正
        tmpLabelAfterY = _labelY[ 3 ];
        labelSeparetSize = ( _center +3);
        while( labelSeparetSize < _allCount ) {
            tmpLabelAfterY += tmpPocketOffset;
            _drawList.get( labelSeparetSize ).setY( tmpLabelAfterY );
            labelSeparetSize++;
        }

        //範囲外のラベルをアニメーション用にクリア
        if( _allCount != index_ ) {
            int aCount = 0;
            while( aCount < _drawTop ) {
                _drawList.get( aCount ).setLabelAlpha( (byte) 0 );
                aCount++;
            }

            aCount = _drawBottom;
            while( aCount < _allCount ) {
                _drawList.get( aCount ).setLabelAlpha( (byte) 0 );
                aCount++;
            }
        }
    }


    //インデックス補正
    private int fixIndex( int cIndex_  ) {

        // Wraps a walking index into 0.._allCount-1; for example, with 10 rows 12 becomes 2 and -1
        // becomes 9.
        if( cIndex_ >= _allCount ) {
            cIndex_ = cIndex_ % _allCount;
            return cIndex_;
        } else if( cIndex_ >= 0 ) {
            return cIndex_;
        } else {
            cIndex_ = ( _allCount + cIndex_ );
            return cIndex_;
        }
    }


    //更新＆登録
    public boolean update() {

        //画面外からの登場
        if( _x != 0) {

            // The slide-in shrinks _x by 17.5% per call (1000, 825, 680.6, and so on) and snaps to
            // 0 once it is at most 3.
            if( _x <= 3 ){
                _x = 0;
            }else{
                _x *= 0.825f;
            }
            for( int i =0 ; i < _allCount ; i++ ) {
                _drawList.get( i ).setViewPortX( _x );
            }
        }

        if( _x == 0 ) {

            //ユニット登場
            //アルファ補正
            _alphaFix *= 0.837f;

            // _portPosition decays by 0.815 per call, so labelYRate rises from 0 toward 1 and
            // first reaches 0.997 on the 29th call, since 0.815^29 is below 0.003.
            _portPosition *= 0.815f;
            float labelYRate = 1.0f - _portPosition;

            //行間隔
            int labelWidthPos = _scroll._labelHeight;
            labelWidthPos -= _greenLine;

            //移動率の補正
            float moveYRate = ( labelYRate < 0.1f )?0.1f : labelYRate;
            // moveYRate is labelYRate held at a minimum of 0.1 and set to exactly 1 from 0.997 on,
            // which is also the completion test.
            moveYRate = ( moveYRate >= 0.997f)? 1.0f : moveYRate;

            //まずは中心を移動
            CyDrumRowCanvas tmpCanvas1 = _drawList.get( _center -1 );
            CyDrumRowCanvas tmpCanvas2 = _drawList.get( _center );
            CyDrumRowCanvas tmpCanvas3 = _drawList.get( _center +1 );

            float tmpLabelAfterY = _labelY[ 0 ] + _labelYOffset[ 0 ] * labelYRate;
            tmpCanvas1.setY( tmpLabelAfterY );
            tmpCanvas2.setY( _labelY[ 1 ] + _labelYOffset[ 1 ] * labelYRate );
            tmpCanvas3.setY( _labelY[ 2 ] + _labelYOffset[ 2 ] * labelYRate );

            //ループ分のY補正
            //1段目の補正
            int labelSeparetSize = _center -2;
            while( labelSeparetSize >= 0 ) {
                tmpLabelAfterY -= labelWidthPos;
                _drawList.get( labelSeparetSize ).setY( tmpLabelAfterY );
                labelSeparetSize --;
            }

            //4段目の補正
            tmpLabelAfterY = _labelY[ 3 ] + _labelYOffset[ 3 ] * labelYRate;
            labelSeparetSize = ( _center +2);
            _drawList.get( labelSeparetSize ).setY( tmpLabelAfterY );

            //5段目以降の補正
            labelSeparetSize ++;
            while( labelSeparetSize < _allCount ) {
                tmpLabelAfterY += labelWidthPos;
                _drawList.get( labelSeparetSize ).setY( tmpLabelAfterY );
                labelSeparetSize++;
            }

            // Each centre row gets the eased rate, the thumbnail Y from the scroll task (the
            // centre value for the middle row, the side value for the others) and the viewport Y
            // of the row below it.
            tmpCanvas1.openingYBook( moveYRate, _scroll.getSideThmY(), tmpCanvas2.getViewPortY() );
            tmpCanvas2.openingYBook( moveYRate, _scroll.getCenterThmY(), tmpCanvas3.getViewPortY() );
            tmpCanvas3.openingYBook( moveYRate, _scroll.getSideThmY(), _drawList.get( _center +2).getViewPortY() );

            // A float narrows to byte through int, so in 8-bit terms colorAlpha is 255 minus the
            // truncated _alphaFix; for example, 213.4 gives 42.
            byte alphaMod =  (byte)_alphaFix;
            byte colorAlpha = (byte) (  255 - alphaMod );
            int aCount = 0;
            while( aCount < _drawTop ) {
                _drawList.get( aCount ).setLabelAlpha( colorAlpha );
                aCount++;
            }
            aCount = _drawBottom;
            while( aCount < _allCount ) {
                _drawList.get( aCount ).setLabelAlpha( colorAlpha );
                aCount++;
            }

            //移動完了
            if( moveYRate >= 0.997f ) {
                // During the slide-in and the ease this returns false, then true once the ease is
                // done.
                return true;
            }
        }
        return false;
    }


    //描画リスト：外部アクセサ
    public ArrayList<CyDrumRowCanvas> getDrawList() {
        return _drawList;
    }


    //削除
    public void release() {
        // After this call getDrawList returns null, so release is the last call on the instance.
        _drawList.clear();
        _drawList = null;
    }
}
