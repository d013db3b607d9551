/*
 * Computes and animates the vertical layout of a seven-slot drum column. Slot 3 is the large
 * center band, 2 and 4 are side bands, and 0, 1, 5 and 6 are label-height edge bands.
 * onRefreshScreen derives base band centers, heights, thumbnail sizes and offsets from screen and
 * layout metrics, then resetPosition copies them into the current arrays. verticesMove takes the
 * center band's scroll position, folds each full step into a pending index shift and interpolates
 * every band toward a neighbour's base values; getMoveIndex hands that shift out and clears it.
 * onRefreshScreen must run before verticesMove, since the gap lengths stay zero until then.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements;

import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyDrumColumnPosition {
    private static final float CYDRUMCOL_SCROLLFIX_RATE = 0.05f;    //座標補正を行う閾値
    private static final float CYDRUM_SIDE_THMSIZE   = 0.95362f;    // サムネイル横方向の倍率
    private static final float CYDRUM_CENTER_THMSIZE = 0.80884f;    // サムネイル縦方向の倍率

    protected final CyNodeContext mContext;

    /**
     * Top edge of bands 1 to 6, stored at index band minus one.
     */
    protected int[] _baseLabelY;
    /**
     * Base center position of each band.
     */
    protected float[] _baseVertexPort;
    protected int[] _baseSizePort;
    protected float[] _baseColor;
    protected float[] _baseDummyY;
    public  float _thmFixY;
    protected int[] _baseThmY;

    /**
     * Current values, written by resetPosition and verticesMove.
     */
    protected float[] _vertexPort;
    protected float[] _sizePort;

    /**
     * Distance between adjacent band centers, i.e. half of each neighbour's height added: index k
     * is the gap between bands k-1 and k, and indexes 0 and 7 hold the head height.
     */
    protected float[] _lengthPort;

    /**
     * Each gap divided by the center gap, so a move of one full center gap shifts every band
     * center by exactly its own gap.
     */
    protected float[] _vertexPosRate;

    /**
     * Height change when a band moves one slot: edge to side, side to center, center to side, side
     * to edge.
     */
    protected float[] _sizeChange;

    protected byte[] _nowColor;

    protected float[] _baseThmSize;
    protected float[] _thmSize;

    protected int[] _thmY;

    /**
     * Net count of full steps folded since the last getMoveIndex, plus one per step with y above
     * the base and minus one per step below it.
     */
    protected int _moveIndex;

    /**
     * Lower bound for every thumbnail size.
     */
    public int _drawThmMin;

    public boolean _needsMinAreaFix; //最大高さを補正するか
    public float _bookStartX;
    private float _bookOffset;
    public  int _labelHeight;

    public CyDrumColumnPosition(CyNodeContext context) {
        mContext = context;

        // Per-band arrays hold seven slots; gaps and rates hold eight, label tops six and size
        // changes four.
        _baseVertexPort = new float[7];
        _vertexPort = new float[7];

        _baseLabelY = new int[6];
        _baseSizePort = new int[7];
        _sizePort = new float[7];

        _lengthPort = new float[8];
        _vertexPosRate = new float[8];
        _sizeChange = new float[4];

        _baseColor = new float[7];
        _nowColor = new byte[7];

        _baseThmSize = new float[7];
        _thmSize = new float[7];

        _baseThmY = new int[7];
        _thmY = new int[7];
        _baseDummyY = new float[7];
    }

    public void onRefreshScreen(float headerHeight) {
        // Only a phone in landscape counts here; a tablet in landscape changes only the label
        // height and some ratios.
        boolean landscape = mContext.mDeviceInfo._isPhone && mContext.mDeviceInfo._landscape;
        // 最上部、最底辺の位置は端から指定
        final float scale = mContext.mLayoutStatus.getLayoutScale();
        _drawThmMin = (int)(2.0f*scale);
        if( landscape)
            _labelHeight = (int)(30.0f*scale);
        else if( mContext.mDeviceInfo._landscape)
            _labelHeight = (int)(28.0f*scale);
        else
            _labelHeight = (int)(46.0f*scale);

        // 雑誌表紙部
        final float footerHeight = mContext.mLayoutStatus.getFooterHeight();
        final float headHeight = _labelHeight-0;    //文字の半分が被って見える高さ
        // Height left between header and footer in the safe area.
        final int subHeight = (int)(mContext.mDeviceInfo._safeHeight-headerHeight-footerHeight);
        final int mainHeight;
        // Adds one label height normally and two on a landscape phone.
        if( !landscape)
            mainHeight = (int)(subHeight+_labelHeight*1.0f);
        else
            mainHeight = subHeight+0+(int)(2.0f*headHeight);

        // 頂点の位置を合わせる
        // 雑誌情報ラベル
        if( !landscape) {
            _baseVertexPort[0] = headerHeight-((int)(headHeight*1.5f))-0;
            if( mContext.mDeviceInfo._landscape)
                _baseSizePort[2] = (int)(mainHeight*0.192f);
            else
                _baseSizePort[2] = (int)(mainHeight*0.205f);
            _baseColor[2] = 168.0f;
        } else {
            _baseVertexPort[0] = headerHeight-((int)(headHeight*1.5f))-0;
            // On a landscape phone every band except the center has the head height.
            _baseSizePort[2] = (int)headHeight;
            _baseColor[2] = 550.0f;
        }
        _baseThmSize[2] = CYDRUM_SIDE_THMSIZE;
        if( mContext.mDeviceInfo._landscape)
            _baseThmSize[3] = 0.82f;
        else
            _baseThmSize[3] = CYDRUM_CENTER_THMSIZE;
        _baseColor[3] = 550.0f;

        _baseSizePort[1] = (int)headHeight;
        _baseSizePort[0] = (int)headHeight;
        _baseSizePort[5] = (int)headHeight;
        _baseSizePort[6] = (int)headHeight;
        // Example: portrait phone, scale 1, subHeight 600 gives label 46, mainHeight 646, side
        // (int)(646*0.205)=132 and center 646-2*(46+132)=290, so the heights are 46, 46, 132, 290,
        // 132, 46, 46.
        _baseSizePort[3] = (int)(mainHeight-(headHeight+_baseSizePort[2])*2);
        _baseSizePort[4] = _baseSizePort[2];

        // 高さ情報ではなく、中間値を持つ
        _lengthPort[0] = headHeight;
        _lengthPort[1] = headHeight;
        _lengthPort[2] = (headHeight+_baseSizePort[2])*0.5f;
        _lengthPort[3] = (_baseSizePort[2]+_baseSizePort[3])*0.5f;
        _lengthPort[4] = _lengthPort[3];
        _lengthPort[5] = _lengthPort[2];
        _lengthPort[6] = headHeight;
        _lengthPort[7] = headHeight;

        // 計算した一覧データを元に頂点座標を計算
        _baseVertexPort[1] = _baseVertexPort[0]+headHeight;
        _baseVertexPort[2] = _baseVertexPort[1]+_lengthPort[2];
        _baseVertexPort[3] = _baseVertexPort[2]+_lengthPort[3];
        _baseVertexPort[4] = _baseVertexPort[3]+_lengthPort[4];
        _baseVertexPort[5] = _baseVertexPort[4]+_lengthPort[5];
        _baseVertexPort[6] = _baseVertexPort[5]+headHeight;

        // With that example rate[2] is 89/211, so band 2 moves 89, exactly onto band 1's base,
        // when the center moves one full gap.
        _vertexPosRate[0] = headHeight/_lengthPort[3];
        _vertexPosRate[1] = headHeight/_lengthPort[3];
        _vertexPosRate[2] = _lengthPort[2]/_lengthPort[3];
        _vertexPosRate[3] = 1.0f;
        _vertexPosRate[4] = 1.0f;
        _vertexPosRate[5] = _lengthPort[2]/_lengthPort[3];
        _vertexPosRate[6] = headHeight/_lengthPort[3];
        _vertexPosRate[7] = headHeight/_lengthPort[3];

        // With that example these are 86, 158, -158 and -86.
        _sizeChange[0] = _baseSizePort[2]-headHeight;
        _sizeChange[1] = _baseSizePort[3]-_baseSizePort[2];
        _sizeChange[2] = _baseSizePort[2]-_baseSizePort[3];
        _sizeChange[3] = headHeight-_baseSizePort[2];

        // Example: 0.80884*(290-46) is about 197.4 for the center thumbnail.
        _baseThmSize[3] *= _baseSizePort[3]-_labelHeight;
        if( _baseThmSize[3] < _drawThmMin)
            _baseThmSize[3] = _drawThmMin;

        float rate = _baseSizePort[2]-_labelHeight;
        // A landscape phone gives side bands the center thumbnail size; otherwise 0.95362*(132-46)
        // is about 82.0.
        if( landscape)
            _baseThmSize[2] = _baseThmSize[3];
        else
            _baseThmSize[2] *= rate;
        if( _baseThmSize[2] < _drawThmMin)
            _baseThmSize[2] = _drawThmMin;
        // Every non-center slot takes the side thumbnail size.
        _baseThmSize[1] = _baseThmSize[2];
        _baseThmSize[0] = _baseThmSize[2];
        _baseThmSize[4] = _baseThmSize[2];
        _baseThmSize[5] = _baseThmSize[2];
        _baseThmSize[6] = _baseThmSize[2];
        _baseColor[1] = _baseColor[2];
        _baseColor[0] = _baseColor[2];
        _baseColor[4] = _baseColor[2];
        _baseColor[5] = _baseColor[2];
        _baseColor[6] = _baseColor[2];
        _baseThmY[0] = 0;
        _baseThmY[1] = 0;
        _baseThmY[2] = 0;
        _baseThmY[3] = 0;
        _baseThmY[4] = 0;
        _baseThmY[5] = 0;
        _baseThmY[6] = 0;
        float secThmHeight = mContext.mDeviceInfo._fixHeight*0.056338027f;
        // The placeholder height is scaled by the side-to-center thumbnail ratio.
        rate = _baseThmSize[1]/_baseThmSize[3]*secThmHeight;
        // Centers the scaled placeholder inside each side thumbnail, and the unscaled one inside
        // the center thumbnail.
        _baseDummyY[2] = (_baseThmSize[2]-rate)*0.5f;
        _baseDummyY[3] = (_baseThmSize[3]-secThmHeight)*0.5f;
        _baseDummyY[4] = (_baseThmSize[4]-rate)*0.5f;
        _baseDummyY[1] = -rate-_baseThmY[2]-_labelHeight*0.023190022f;
        _baseDummyY[5] = (int)(-_labelHeight*0.5f-_baseSizePort[5]*0.5f)-_baseThmY[4]+_labelHeight*1.02319f;
        _baseDummyY[0] = _baseDummyY[1];
        _baseDummyY[6] = _baseDummyY[5];

        // ラベル座標計算(親要素からの距離で割り出す)
        for(int i = 0; i < 6; i++ )
            _baseLabelY[i] = (int)(_baseVertexPort[i+1]-_baseSizePort[i+1]*0.5f);

        // 色を無効化
        for( int i = 0; i < 7; i++ ) {
            _baseColor[i] = -1.0f;
        }

        // 雑誌書影のオフセット設定(比率で固定)
        _bookStartX = _baseThmSize[3]*0.0495f;
        _bookOffset = _bookStartX;

        // サムネイルの基準Y座標(大きさに合わせたサムネイル補正値)
        _thmFixY = _labelHeight;

        // 面積の最小値を補正するかを確認
        // 閾値を計算
        float defArea = _baseSizePort[3]*0.79f;
        if( _baseSizePort[2] < defArea && _baseSizePort[1] < defArea )
            _needsMinAreaFix = false;
        else
            _needsMinAreaFix = true;

        // Drops any pending step count, because the geometry changed.
        _moveIndex = 0;

        resetPosition();
    }

    /**
     * Copies base values into the current ones, storing colors at or above 255 as (byte)255 and
     * thumbnail sizes at or below zero as 0.
     */
    public void resetPosition() {
        // 現在値を初期化
        for( int i = 0; i < 7; i++ ) {
            // コンテンツバー
            _vertexPort[i] = _baseVertexPort[i];
            _sizePort[i] = _baseSizePort[i];

            // 丸文字画像
            _thmY[i] = Math.round(_baseThmY[i]);

            // 塗りつぶし
            if( _baseColor[i] < 255.0f )
                _nowColor[i] = (byte)_baseColor[i];
            else
                _nowColor[i] = (byte)255;

            // 書影
            if( _baseThmSize[i] > 0.0f )
                _thmSize[i] = _baseThmSize[i];
            else
                _thmSize[i] = 0.0f;
        }
    }

    public void verticesMove(float y) {
        // relY はプラスでも戻ってくる
        // 上方向スクロールの場合、絶対値は少なく、相対値はマイナスとなる
        // 逆に下方向スクロールの場合、絶対値は多く、相対値はプラスとなる

        float maxHeightArea = _baseVertexPort[3];   //大きい領域は数が一定のため、一番大きい領域を利用
        // 移動量をリセット
        float relY = y-maxHeightArea;

        // 頂点の上限・下限通過を検知
        float factor = (float)((int)((maxHeightArea-y)/_lengthPort[3]));
        // 頂点の数分ループ
        // 通過した場合、値を補正(実際の移動量はそのまま)
        if( factor != 0 ) {
            y += _lengthPort[3]*factor;
            _moveIndex += factor;

            relY = y-maxHeightArea;
        }

        // 移動量からオフセットを計算(-1～0～1)
        factor = relY/_lengthPort[3];
        // 中央の位置に一時的に移動
        _vertexPort[3] = y;
        // 頂点面積・丸文字位置処理の分岐
        if( factor < 0.0f ) {
            // 相対値がマイナス => 表示されているのは1～3
            // スクロール権限 0 ～ -1 より(5%は自動補正)、割合を求める
            float fixedYRate = (factor+CYDRUMCOL_SCROLLFIX_RATE)/(1.0f-CYDRUMCOL_SCROLLFIX_RATE);
            if( fixedYRate > 0 )
                fixedYRate = 0.0f;

            // 中央高さー＞側の上限まで面積拡大、そして上へ位置移動
            _sizePort[3] = _baseSizePort[3]+_sizeChange[1]*factor;
            for( int i = 1; i < 6; i++ ) {
                // 現在位置
                if( i != 3 ) {
                    _vertexPort[i] = _baseVertexPort[i]+_vertexPosRate[i]*relY;
                    if( i >= 2 && i <= 5 )
                        _sizePort[i] = _baseSizePort[i]+_sizeChange[i-2]*((_vertexPort[i]-_baseVertexPort[i])/_lengthPort[i]);
                    else
                        _sizePort[i] = _baseSizePort[i];
                }
                // サムネイル位置・塗りつぶしアルファ値・書影サイズ
                // 中央部下から2つ
                if( i >= 2 && i <= 4 ) {
                    // サムネイル位置
                    _thmY[i] = Math.round(_baseThmY[i]-(_baseThmY[i-1]-_baseThmY[i])*fixedYRate);
                    // 塗りつぶしアルファ値
                    float alpha = _baseColor[i]-(_baseColor[i-1]-_baseColor[i])*factor;
                    // 書影のサイズ(半径指定の場合)
                    float thmSize = _baseThmSize[i]-(_baseThmSize[i-1]-_baseThmSize[i])*factor;
                    if( alpha < 255.0f )
                        _nowColor[i] = (byte)alpha;
                    else
                        _nowColor[i] = (byte)255;
                    if( thmSize > 0 )
                        _thmSize[i] = thmSize;
                    else
                        _thmSize[i] = 0.0f;
                }
            }
            _vertexPort[0] = _vertexPort[1]-(_labelHeight-mContext.mLayoutStatus._greenLineWidth);   //領域を上下に付けるため、1を参考に補正(テキスト領域を含むため、境界線の幅を引きます)
            // The bottom edge band follows its own rate, not band 5.
            _vertexPort[6] = _baseVertexPort[6]+relY*_vertexPosRate[6];
        } else {
            // 相対値がプラス => 表示されているのは3～5
            // スクロール権限 0 ～ 1 より(5%は自動補正)、割合を求める
            float fixedYRate = (factor-CYDRUMCOL_SCROLLFIX_RATE)/(1.0f-CYDRUMCOL_SCROLLFIX_RATE);
            if( fixedYRate < 0 )
                fixedYRate = 0.0f;

            // 中央部の大きさ計算
            // 中央高さー＞側の上限まで面積拡大、そして上へ位置移動
            _sizePort[3] = _baseSizePort[3]+_sizeChange[2]*factor;
            for( int i = 1; i < 6; i++ ) {
                // 現在位置
                if( i != 3 ) {
                    // Rate i+1 moves band i toward the base of band i+1 as factor nears 1.
                    _vertexPort[i] = _baseVertexPort[i]+_vertexPosRate[i+1]*relY;
                    if( i >= 1 && i <= 4 )
                        _sizePort[i] = _baseSizePort[i]+_sizeChange[i-1]*((_vertexPort[i]-_baseVertexPort[i])/_lengthPort[i+1]);
                    else
                        _sizePort[i] = _baseSizePort[i];
                }
                // サムネイル位置・塗りつぶしアルファ値・書影サイズ
                // 中央部下から2つ
                if( i >= 2 && i <= 4 ) {
                    // サムネイル位置
                    _thmY[i] = Math.round(_baseThmY[i]+(_baseThmY[i+1]-_baseThmY[i])*fixedYRate);
                    // 塗りつぶしアルファ値
                    float alpha = _baseColor[i]+(_baseColor[i+1]-_baseColor[i])*factor;
                    // 書影のサイズ
                    float thmSize = _baseThmSize[i]+(_baseThmSize[i+1]-_baseThmSize[i])*factor;
                    if( alpha < 255.0f )
                        _nowColor[i] = (byte)alpha;
                    else
                        _nowColor[i] = (byte)255;
                    if( thmSize > 0 )
                        _thmSize[i] = thmSize;
                    else
                        _thmSize[i] = 0.0f;
                }
            }
            // The top edge band follows band 1's rate.
            _vertexPort[0] = _baseVertexPort[0]+relY*_vertexPosRate[1];
            _vertexPort[6] = _vertexPort[5]+(_labelHeight-mContext.mLayoutStatus._greenLineWidth);   //領域を上下に付けるため、5を参考に補正(テキスト領域を含むため、境界線の幅を引きます)
        }
    }

    /**
     * Returns the pending step count and clears it, so each step is reported once.
     */
    public int getMoveIndex() {
        int index = _moveIndex;

        if( index != 0 ) {
            _moveIndex = 0;

            return index;
        }
        return 0;
    }

    public float getMaxHeightArea() {
        return _baseSizePort[3];
    }

    public float getSideHeightArea() {
        return _baseSizePort[2];
    }

    public float getThmSize(boolean isCenter) {
        float result;

        if( isCenter )
            result = _baseThmSize[3];
        else
            result = _baseThmSize[2];

        return result;
    }

    public float getBookOffset(boolean isMax) {
        if( isMax )
            return _bookOffset;

        // Scales the offset by the side-to-center thumbnail ratio; in the example
        // 9.77*(82.0/197.4) is about 4.06.
        return _bookOffset*(_baseThmSize[2]/_baseThmSize[3]);
    }

    public int getCenterThmY() {
        return _baseThmY[3];
    }

    public int getSideThmY() {
        return _baseThmY[2];
    }

    /**
     * Label index 2 is the top of the center band.
     */
    public int getCenterLabelY() {
        return _baseLabelY[2];
    }

    public float getDummyY(int index) {
        // 0が3の上方向 0 <= 6
        if( index <= 0 )    //マイナス値を補正
            return _baseDummyY[0];
        // Clamping indexes to 1..5 keeps both neighbours within the seven slots.
        if( index >= 6 )    //エンドポイント以外が表示されないため、全ては補正
            return _baseDummyY[6];

        // オフセット取得
        float fixedYRate = (_vertexPort[3]-_baseVertexPort[3])/_lengthPort[3];

        if( fixedYRate < 0 )
            return _baseDummyY[index]-(_baseDummyY[index-1]-_baseDummyY[index])*fixedYRate;

        return _baseDummyY[index]+(_baseDummyY[index+1]-_baseDummyY[index])*fixedYRate;
    }

    public boolean isDown() {
        // Also true when the center has not moved.
        if( _vertexPort[3] >= _baseVertexPort[3] )
            return true;

        return false;
    }
}
