/*
 * Shows one purchased item as a row in the list's edit mode, with a pooled checkbox, an "n/m"
 * selection-count label for series items, a right-hand arrow icon and a purchased-status icon. It
 * overrides the base list-thumbnail hooks: createObjectInDrawList and removeObjectWithoutDrawList
 * take and return the checkbox, requestThumbnail and requestText build the thumbnail object, and
 * setRect, setTextPosition and setNameX lay out the panel, title, date, icons and label. Selection
 * state is kept in one byte field (0 none, 1 some, 3 all) that drives the checkbox colour, the
 * count label and the touch result. Text layout needs the thumbnail object; most layout methods
 * return early or do nothing without it.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPlacementSprite2;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailObject;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.Implements.CyThumbnailObjectText3Icon2;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.CyThumbnailIconInTextLine;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text.CyThumbnailText;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Status.CySceneStatusForSideIcon;

import java.util.ArrayList;

//
// 購入済み項目の編集で使うクラス＝CyListThumbnailをベースに必要な所だけ変更
//
public class CyBuyedEditThumbnail extends CyListThumbnail {
    
    
    /**
     * Selection level: 0 = nothing selected, 1 = some series items selected, 3 = everything
     * selected; setIsEditSelectFromContent and setIsEditSelect only ever assign these three
     * values.
     */
    private byte _isEditSelectByte = 0;  //未選択
    /**
     * Borrowed from the list status's checkbox pool while the row is in the draw list, and null
     * otherwise; many methods only touch the checkbox view when it is non-null.
     */
    private CyListCheckBox _checkBox = null;  //編集時チェックボックス
    
    
    public CyBuyedEditThumbnail(int position, CyThumbnailLineStatus scene, CyContent content) {
        super(position, scene, content);
    }
    
    /**
     * True while either the checkbox or the shadow is missing, so the list calls
     * createObjectInDrawList until both exist.
     */
    @Override
    public boolean needsCreateObjectInDrawList() {return ( _checkBox==null || _thumbnailShadow==null );}
    
    //描画リストに追加されるときに呼ばれる
    @Override
    public void createObjectInDrawList(CyApplicationViewController viewController, CyThumbnailLineStatus scene, byte loadState) {
        // The base class runs first; the shadow rectangle below is set on _thumbnailShadow after
        // this call.
        super.createObjectInDrawList(viewController, scene, loadState);
        
        CyListStatus status = (CyListStatus)scene.getSceneStatus();
        if ( _checkBox==null ) {
            // The checkbox comes from the shared pool, already set to the current selection byte,
            // and its colour is applied at once.
            _checkBox = status.getCheckBoxStatus().getWithInit(_isEditSelectByte);
            setEditColor();
        }
        // The shadow offset is 4% of the thumbnail height, e.g. a height of 100 gives an offset of
        // 4.
        final float sLevel = status._thmHeight * 0.04f;
        _thumbnailShadow.setRect(sLevel, _drawPanel._x, _drawPanel._y, _drawPanel._w, _drawPanel._h);
    }
    
    /**
     * True while either object still exists, mirroring needsCreateObjectInDrawList.
     */
    @Override
    public boolean needsRemoveObjectWithoutDrawList() {return ( _checkBox!=null || _thumbnailShadow!=null );}
    
    //表示破棄処理
    @Override
    public void removeObjectWithoutDrawList(
            CyApplicationViewController viewController,
            CySceneStatus scene
            )
    {
        // Base cleanup runs first; the checkbox is then handed back to the pool and the field
        // cleared, so the next createObjectInDrawList takes a fresh one with the saved selection
        // byte.
        super.removeObjectWithoutDrawList(viewController, scene);
    
        if ( _checkBox!=null ) {
            CyListStatus status = (CyListStatus)scene;
            status.getCheckBoxStatus().addRecycleCheckbox(_checkBox);
            _checkBox = null;
        }
    }
    
    @Override
    public boolean createRightUpSprite(CyThumbnailLineStatus scene) {
        
        // Series items get no icon here and the call reports false; others get their icons through
        // changeIconSprite without forcing the arrow icon.
        if ( _content.isExSeries() ) return false;  //シリーズ作品はアイコンを表示しない
        return changeIconSprite((CyListStatus)scene.getSceneStatus(), false);
    }
    
    @Override
    public void requestThumbnail(CyThumbnailLineStatus scene) {
        // Runs only once per thumbnail object; each creation also takes a thumbnail reference on
        // the content.
        if ( _thmObject!=null ) return;
        _thmObject = new CyThumbnailObjectText3Icon2(_content, scene, false);
        _content.retainThmReference();
        
        CyListStatus status = (CyListStatus)scene.getSceneStatus();
        // The count label built below depends on the stored selection byte, not on a fresh count,
        // except in the partial case.
        if ( _content.isExSeries() ) {  //シリーズ作品は選択数を表示する
            
        //選択されているカウント数を表示
        ArrayList<CyContent> _seriesContents = _content.getSeriesContents();
        // With no series list, no label is created.
        if ( _seriesContents==null ) return;
        // Fully selected shows the full count, e.g. 4 items give "4/4" without walking the list.
        if ( _isEditSelectByte == 3 ) {  //全選択時は全数を表示する
            
            int thatAll = _seriesContents.size();
            createText3(status, thatAll, thatAll);
            
        } else if ( _isEditSelectByte == 0 ) {  //未選択なら非表示
            
            createText3(status, 0, 0);
            
        } else {  //「一部選択」
            
            // Partial selection counts the items flagged as selected, e.g. 2 of 5 gives "2/5".
            int thatAll = _seriesContents.size();
            
            int count = 0;
            for ( int i=0, all=_seriesContents.size(); i<all; i++ ) {
                if ( _seriesContents.get(i).isSelectedOnEdit()  ) count++;
            }
            createText3(status, count, thatAll);
        }
            
        } else {
            
        //1個の作品は選択状態に応じて1/1か0/0を渡す
        if ( _isEditSelectByte == 0 )
            createText3(status, 0, 0);
        else
            createText3(status, 1, 1);
            
        }
    }
    
    //その他サムネイルタッチ判定
    @Override
    public byte checkTouchType(
            float localX, float y,
            int beforeTouchType,
            CySceneStatus s)
    {
        // Touch coordinates are made relative to the row's centre X and top Y before testing.
        localX = (float)(localX-_centerX);
        y = (float)(y-_y);
        
        //全てのサムネイルはY範囲は共通
        final CyListStatus status = (CyListStatus)s;
        // A touch outside the vertical band of the list panel (strictly between 0 and its height)
        // counts as no touch.
        if ( !( y>0 && y<status._listPanelHeight ) ) {
            return CySceneConfig.CY_TOUCHVIEWTYPE_NON;
        }
        
        // Single items, and series items without the arrow icon, can only be toggled for editing.
        if ( !_content.isExSeries() || getIconSprite()==null ) return CySceneConfig.CY_TOUCHVIEWTYPE_EDIT;
        
        //ここにきたらシリーズ作品＝＞矢印判定を行う
        final float fix = status._thmWidth*0.5f+status._thmSideOffset;
        if ( localX > status.getSimpleIconX((byte)1)-fix ) {
            return CySceneConfig.CY_TOUCHVIEWTYPE_OPENLIST;
        }
        
        return CySceneConfig.CY_TOUCHVIEWTYPE_EDIT;
    }
    
    @Override
    public byte getIsEditTouch() {
        // Returns 1 when anything is selected and 64 when nothing is.
        return (byte)( (_isEditSelectByte!=0)? 1:64 );
    }
    
    //選択状態の一括変更
    //選択するときは全部選択状態。選択解除するときは状態がどうあれ未選択状態へ
    @Override
    public void setIsEditSelect(boolean isAll, CyListStatus status) {
        // Selecting forces level 3 whatever the current state, while deselecting forces level 0;
        // the label and colour are only rebuilt when a checkbox is attached, though the byte is
        // always updated.
        if ( isAll ) {
            
            if ( _isEditSelectByte!=3 ) {
                _isEditSelectByte = 3;
                if ( _checkBox!=null ) {
                    status.getCheckBoxStatus().refresh(_checkBox, _isEditSelectByte);
                    
                    ArrayList<CyContent> _seriesContents = _content.getSeriesContents();
                    if ( _seriesContents!=null ) {
                        int all = _seriesContents.size();
                        // A series item shows its full count, e.g. "6/6"; with no series list, 1/1
                        // is passed, which createText3 shows only for series items.
                        createText3(status, all, all);
                    } else {
                        createText3(status, 1, 1);
                    }
                    
                    setEditColor();
                }
            }
            
        } else {
            
            if ( _isEditSelectByte!=0 ) {
                _isEditSelectByte = 0;
                if ( _checkBox!=null ) {
                    status.getCheckBoxStatus().refresh(_checkBox, _isEditSelectByte);
                    
                    createText3(status, 0, 0);
                    setEditColor();
                }
            }
        }
    }
    
    /*
    コンテント中の編集選択状態からサムネイル全体のステータスをセット
    @return: true=状態を実際に変更した false=前と同じ状態だった
    
    シリーズ作品の場合の選択数表示
             何かしら選択時  全部選択時 選択一つもなし
                1/3        3/3      非表示
    */
    @Override
    public boolean setIsEditSelectFromContent(CyListStatus status) {
        
        // Starts from "not selected, 0/0", which stays the result for an empty or missing series
        // list and for an unselected single item.
        boolean is406 = _content.isExSeries();
        int st = 0;  //選択状態
        int thatCount = 0, allCount = 0;
        
        if ( is406 ) {

            ArrayList<CyContent> _seriesContents = _content.getSeriesContents();

            if ( _seriesContents==null ) st = 0;
            else {

                allCount = _seriesContents.size();
                if ( allCount>0 ) {

                    int count = 0;
                    // Counts the selected entries; e.g. 1 of 3 gives level 1 and "1/3", 3 of 3
                    // gives level 3, and 0 gives level 0 with the label hidden.
                    for ( int i=0, all=_seriesContents.size(); i<all; i++ ) {
                        if ( _seriesContents.get(i).isSelectedOnEdit() ) count++;
                    }
                    thatCount = count;
                    st = (thatCount==0)? 0:( (thatCount==allCount)? 3: 1); 
                } else {
                    st = 0;
                }

            }

        } else {

            // A selected single item is level 3 with counts 1/1, though the label is not drawn for
            // it.
            if ( _content.isSelectedOnEdit() ) {
                thatCount = allCount = 1;
                st = 3;
            }
        }
        
        // The label is rebuilt even when the level is unchanged, since the count can move within
        // the partial state, e.g. from 1/3 to 2/3.
        createText3(status, thatCount, allCount);
        
        // Only a real level change refreshes the checkbox and reports true to the caller.
        if ( _isEditSelectByte!=st ) {
            _isEditSelectByte = (byte)st;
            if ( _checkBox!=null ) {
                status.getCheckBoxStatus().refresh(_checkBox, _isEditSelectByte);
                setEditColor();
            }
            return true;
        }  

        return false;
    }
    
    //シリーズ作品の選択数を表示
    public void createText3(CyListStatus status, int selectCount, int thatAll)
    {
        // Without a thumbnail object there is no sprite to hold the label.
        if ( _thmObject==null ) return;

        CySprite sp = _thmObject.getText3Sprite();

        final CyTexture t = (sp==null)? null:sp.getTexture();
        // The label exists only for series items with at least one selection; every other case
        // goes to the release branch.
        if ( selectCount>0 && _content.isExSeries() ) {
            
            String s = ""+selectCount+"/"+thatAll;
            
            // First use: a new text texture and black sprite are made, and _needsTextPosition is
            // raised so setTextPosition places the sprite.
            if ( t==null ) {
                CyTexture tex = status.createTextHolder(
                            s,
                            status.getText3Status(),
                            (int)status._safeWidth,
                            true,
                            t);
                CySprite _sp = new CySprite(tex);
                _thmObject.setText3Sprite(_sp);
                _sp.setBlack();
                _thmObject._needsTextPosition = true;
            } else if ( !t.getKey().equals(s) ) {  //同じ文字列のテクスチャは再描画不要
                
                //テキストのみ変更する
                CyTexture tex = status.createTextHolder(
                            s,
                            status.getText3Status(),
                            (int)status._safeWidth,
                            true,
                            t);
                // The existing texture is redrawn and reassigned with its UVs, and resetSize is
                // needed because the text width can change, e.g. from "9/10" to "10/10".
                sp.changeTextureWithUV(tex);
                sp.resetSize();  //サイズセットが必要
                _thmObject._needsTextPosition = true;
            }
            
        } else {
            
            // The texture is released first, whether or not a sprite exists, and then the sprite
            // is dropped and layout flagged so the date text can use the freed width.
            status.releaseTexture(t);
            
            //存在→非表示へ
            if ( sp!=null ) {
                _thmObject.setText3Sprite(null);
                _thmObject._needsTextPosition = true;
            }
        }
    }
    
    /**
     * Any selection level other than 0, including partial, counts as selected.
     */
    @Override
    public boolean isEditAnySelect() {return (_isEditSelectByte!=0);}
    /**
     * Only level 3 counts as fully selected.
     */
    @Override
    public boolean isEditAllSelect() {return (_isEditSelectByte==3);}
    
    @Override
    public void drawForList(CyGraphicSystem graphics, boolean initSide) {

        //背景・枠組み
        graphics.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        // Draw order: panel, checkbox, text, ranking, book format icon, state list, arrow icon,
        // purchased icon and its two labels, then coloured text; everything after the checkbox
        // needs the thumbnail object.
        graphics.draw(_drawPanel);
        
        //編集時のみチェックボックスを表示
        if ( _checkBox!=null ) _checkBox.drawCheckBox(graphics);
        
        //ここから先はサムネイル画像などが表示できる状態か判定する
        if ( _thmObject==null ) return;
        _thmObject.drawText(graphics);
        
        // The blend mode is set again before the ranking and before the coloured text, as the
        // draws in between may change it.
        graphics.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        _thmObject.drawRanking(graphics);
    
        if ( needsBookFormatDraw() ) _thmObject.drawBookFormatIcon(graphics);  //書籍形態がある場合は、アイコンを出す
        
        _thmObject.drawStateList(graphics);
        
        //右上アイコン
        CyPlacementSprite2 iconSprite = getIconSprite();
        if ( iconSprite!=null ) iconSprite.draw(graphics);
        
        //購入済みアイコン
        CyBuyedListIcon iconSprite2 = (CyBuyedListIcon)_thmObject.getIconSprite2();
        if ( iconSprite2!=null ) {

            iconSprite2.draw(graphics);

            //文字
            graphics.draw(iconSprite2.getTextSprite1());
            graphics.draw(iconSprite2.getTextSprite2());
        }
        
        graphics.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        _thmObject.drawTextColor(graphics);
        
        
    }

    //透明度変更はサムネイルの有無に関わらず行う
    @Override
    public void setAlpha(byte alpha) {
        super.setAlpha(alpha);
    
        // The checkbox colour is reapplied after the base alpha change, but only when something is
        // selected.
        if ( _isEditSelectByte!=0 ) setEditColor();
    }
        
    //エディット用の色をセット
    @Override
    public void setEditColor() {
        if ( _checkBox==null ) return;
        // The checkbox gets the "full" colour only at level 3; partial and none share the other
        // colour.
        _checkBox.setColor(_isEditSelectByte==3);
    }
    
    //テキスト用透明度
    @Override
    public void setTextAlpha(byte alpha) {
        super.setTextAlpha(alpha);

        //右上アイコンも透明度変更の対象
        CyPlacementSprite2 iconSprite = getIconSprite();
        if ( iconSprite!=null ) {
            // The arrow icon and the purchased icon follow the text alpha; the purchased icon's
            // background is given a fixed RGB together with the alpha, while its mark and two
            // labels change only their alpha.
            iconSprite.getSprite1().setAlphaBlendOne(alpha);
        }
        
        if ( _thmObject!=null ) {
            CyBuyedListIcon iconSprite2 = (CyBuyedListIcon)_thmObject.getIconSprite2();
            if ( iconSprite2!=null ) {
                iconSprite2.getSprite1().setColorOne((byte)0xe0, (byte)0x5f, (byte)0x00, alpha);
                iconSprite2.getSprite2().setAlphaBlendOne(alpha);
                iconSprite2.getTextSprite1().setAlphaBlendOne(alpha);
                iconSprite2.getTextSprite2().setAlphaBlendOne(alpha);
            }
        }
    }
    
    //サムネイル画像の表示サイズと配置を決定する
    @Override
    public void setRect(CyThumbnailLineStatus scene) {
        
        CyListStatus status = (CyListStatus)scene.getSceneStatus();
        //このサムネイルの表示を決定する
        float w = status._thmHeight*_texRate;
        float h;
        
        if ( w>status._thmWidth ) {  //高さ基準サイズからオーバーしているとき＝＞幅基準で表示する
            w = status._thmWidth;
            h = w/_texRate;
        } else {
            h = status._thmHeight;
        }
        
        // X is centred on the row's centre line, so the panel spans -w/2 to +w/2.
        final float x = -w*0.5f;
        final float y = status._thmStart + (status._thmHeight-h)*0.5f;
        _drawPanel.setRect(x, y, w, h);
        
        // The shadow keeps the same 4% offset as in createObjectInDrawList and follows the new
        // rectangle.
        if ( _thumbnailShadow!=null ) {
            final float sLevel = status._thmHeight * 0.04f;
            _thumbnailShadow.setRect(sLevel, x, y, w, h);
        }

        //作品状態アイコンのサイズ
        super.confirmStateSize(scene);
        
        //アイコンの大きさ
        confirmRightUpSize(scene);
        
        //作品状態アイコンの位置
        confirmStatePosition(scene);
        
        //チェックボックスの配置
        status.getCheckBoxStatus().setPositionCanNull(_checkBox, _isEditSelectByte);
    }
    
    @Override
    public boolean setThumbnail(CyThumbnailLineStatus scene) {
        // The title X is fixed only after a thumbnail is set successfully, because setNameX needs
        // the thumbnail object.
        if ( super.setThumbnail(scene) ) {
            
            //名前表記のX座標を確定
            CyListStatus status = (CyListStatus)scene.getSceneStatus();
            setNameX(status);
            
            return true;
        }
        return false;
    }
    
    //テキスト・アイコンのポジションを再計算
    @Override
    public void setTextPosition(CyThumbnailLineStatus scene) {

        CyListStatus status = (CyListStatus)scene.getSceneStatus();
        boolean customLayout = false;
        boolean markSet = false;

        // Nothing is laid out without a thumbnail object, and _needsTextPosition stays set until a
        // later call succeeds.
        if ( _thmObject==null ) return;
        final CyThumbnailIconInTextLine icon = _thmObject.getTextLineIcon();
        if ( icon!=null ) {
            icon.setSize(status);
        }
        
        //スーパーを呼ばないので、ここで調整
        CyThumbnailText s1 = _thmObject.getNameTextObject();
        CyThumbnailText s2 = _thmObject.getDateTextObject();
        CySprite sp1 = s1.mSprite;
        CySprite sp2 = s2.mSprite;
        CySprite text3Sprite = _thmObject.getText3Sprite(); //3つ目のテキスト
        
        //テクスチャ
        CyTexture th2 = s2.mTexture;
        CyPrimitive mark2 = s2.mColor4;
        
        //アイコンによるずらしはテキストが存在する場合のみ
        final float dateleft = (icon!=null && sp2!=null)? icon.getDateLeftFix(status):0f;
        
        // singleX is the left edge of the text column: half the thumbnail width plus the side
        // offset from the centre.
        final float singleX = status._thmWidth*0.5f+status._thmSideOffset;
        final float dateY = status._dateY;
        
        final float rightIconX = status.getSimpleIconX((byte)1);
        final float rightIconWService = status.getSimpleIconX((byte)3);
        
        if ( status.getCustomListType()==1 ) {
            customLayout = true;
        }
        
        //サイドアイコン・購入済みアイコンのサイズ・位置を取得
        CyPlacementSprite2 iconSprite = getIconSprite();
        CyBuyedListIcon iconSprite2 = (CyBuyedListIcon)_thmObject.getIconSprite2();
        float sideXlevel = 0;  //3つ目のテキストの分だけ左にずらす量
        float sp2XWMax = 0;
        
        // The date may reach the purchased-icon slot (index 3) when that icon exists or when a
        // label sits in the custom list; otherwise it runs to the arrow slot (index 1) or, with no
        // arrow, to the text area minus the scroll bar.
        if ( iconSprite2!=null ||
                    (text3Sprite!=null && customLayout)
                    ) {
            sp2XWMax = rightIconWService-singleX-status._thmSideOffset;
        } else {
            if ( iconSprite!=null ) sp2XWMax = rightIconX-singleX-status._thmSideOffset;
            else sp2XWMax = status._textAreaW-status._thmSideOffset-status.getFixFromScrollBarX();
        }
        
        final CySceneStatusForSideIcon sideIcon = status.getSideIconStatus();
        
        // The arrow icon keeps its texture size and only moves to the arrow slot.
        if ( iconSprite!=null ) {  //スプライト1枚の座標変更で済む

            CySprite _sp = (CySprite)iconSprite.getSprite1();
            _sp.setRect(rightIconX, sideIcon.getTextY((byte)0), _sp.getTexture()._width, _sp.getTexture()._height);
        }
        
        if ( iconSprite2!=null ) {
            float h = status._contentMenuSize;
            float y = sideIcon.getTextY(iconSprite2.getTypeBit());
            float fixh2 = sideIcon.getTextFixH(iconSprite2.getTypeBit());
            
            iconSprite2.getSprite1().setRect(rightIconWService, status._contentMenuY, h, h);
            
            // The inner mark is 90% of the square but leaves at least a 4-pixel margin: a size of
            // 30 gives 27, a margin of 3, so 26 is used; a size of 50 keeps 45.
            float mark2Size = h*0.9f;
            if ( h-mark2Size<=4 ) mark2Size = h-4;
            
            CyPrimitive _sp1 = (CyPrimitive)iconSprite2.getSprite2();
            final float fix2 = h-mark2Size;
            float ax = rightIconWService+fix2*0.5f;
            float ay = status._contentMenuY+fix2*0.5f;
            _sp1.setRect(ax, ay, mark2Size, mark2Size);
            
            //文字の位置
            CySprite sfon1 = iconSprite2.getTextSprite1();
            CySprite sfon2 = iconSprite2.getTextSprite2();            
            // Both labels are centred horizontally on the mark; the first goes near the top and
            // the second near the middle, using per-type offsets from the side icon status.
            sfon1.setPosition(ax+(mark2Size-sfon1._w)*0.5f, ay+y+fixh2);
            sfon2.setPosition(ax+(mark2Size-sfon2._w)*0.5f, ay+mark2Size*0.5f+y-fixh2);
            
        }
        
        // The count label is right-aligned against the arrow slot in the plain layout, or against
        // the purchased-icon slot with a wider gap; its width is kept to narrow the date.
        if ( text3Sprite!=null ) {  //アイコンが存在するときは、その分だけさらに左にずらす
            float textSprite3W;
            if ( iconSprite2==null && customLayout==false  ) {
                textSprite3W = text3Sprite.getTexture()._width + status._thmSideOffset;
                text3Sprite.setPosition(rightIconX-textSprite3W, status._text3Y);
            } else {
                textSprite3W = text3Sprite.getTexture()._width + status._thmSideOffset*1.25f;
                text3Sprite.setPosition(rightIconWService-textSprite3W, status._text3Y);
            }
            sideXlevel = textSprite3W;
        }
        
        //タイトルにつなげる 横幅が枠を超えていたらここで補正する
        if ( sp1!=null ) {
            
            //タイトル部
            sp1.setY(status._nameY);
            sp1.setHeight(status._nameH);
            
            // The title's X and width are worked out by setNameX, which has the same truncation
            // rules.
            setNameX(status);
        }
        
        //日付部
        if ( sp2!=null ) {
            float artistH = status._dateH;
            // The display width follows the texture aspect ratio at the date height, cut down to a
            // whole number; a zero-height texture gives width 0.
            float artistW = (th2._height==0)? 0: (int)(th2.getWidthRate()*artistH);
            
            // The label, when present, takes its width plus 1.5 side offsets from the date's room.
            float maxShowArtistXW = sp2XWMax-dateleft;
            if ( text3Sprite!=null ) maxShowArtistXW -= sideXlevel+status._thmSideOffset*1.5f;
            float artistX = singleX;
            float artistY = dateY;
            
            if ( artistW>maxShowArtistXW ) {  //幅がオーバー

                // The visible width is turned back into texture pixels to cut the UVs: texture
                // height 32, display height 16 and room 100 keep the first 200 texture pixels.
                sp2.setUVX2(th2._height/artistH*maxShowArtistXW);
                if ( mark2==null ) {
                    // A truncated date gets an end marker; markSet makes setEditColor run at the
                    // end.
                    mark2 = s2.createColor4();
                    markSet = true;
                }
                
                artistW = maxShowArtistXW;
            } else {
                sp2.setUVX2(th2._width);
                // Text that fits shows the whole texture and drops any end marker.
                s2.setNullColor4();
            }

            sp2.setPosition(artistX+dateleft, artistY);
            sp2.setSize(artistW, artistH);
            sp2.setUVY2(th2._height);
                
            if ( mark2!=null ) {
                // The marker sits at the panel's right edge minus 85% of the date height, but
                // never left of the end of the visible text.
                float mark2X = status._dateH*0.85f;
                mark2.setX(_drawPanel._x+_drawPanel._w-mark2X);

                //表示上の最終項目にかかる場合は位置調整を行う
                float fixx = sp2._x+artistW-mark2X;
                if ( mark2._x < fixx ) mark2.setX(fixx);
                
                mark2.setY(sp2._y);
                mark2.setSize(artistH, artistH);
            }
        }
        
        if ( icon!=null ) {
            icon.setX(singleX, status);
            icon.setY(dateY, status);
        }
        
        // Clearing the flag stops the caller from running the layout again until createText3
        // raises it.
        _thmObject._needsTextPosition = false;
        
        if ( markSet ) setEditColor();
    }
    
    @Override
    public boolean changeIconSprite(CyListStatus status) {
        return changeIconSprite(status, false);
    }

    @Override
    public boolean changeIconSprite(CyListStatus status, boolean forceChange) {
        
        // Without a thumbnail object no icon can be stored, so nothing changes and false is
        // returned.
        if ( _thmObject==null ) return false;
        
        //シリーズ作品のときだけ矢印アイコンを持つ
        if ( forceChange ) {
     
            if ( _content.isExSeries() ) {

                CyPlacementSprite2 iconSprite = getIconSprite();
                if ( iconSprite==null ) {
                    
                    _thmObject._iconSprite = new CyPlacementSprite2(
                                new CySprite(status.getSideIconStatus().getArrowTexture()), status.getBlankPrimitive());
                    
                } else {
                    ((CySprite)iconSprite.getSprite1()).changeTextureWithUV(status.getSideIconStatus().getArrowTexture());
                }
            } else {
                _thmObject._iconSprite = null;
            }

        }
        
        //購入済みアイコン
        CyBuyedListIcon buyIcon = (CyBuyedListIcon)_thmObject.getIconSprite2();
        // The purchased icon is shown only in custom list type 1, for content whose buyed download
        // is finished or for single items whose download select is 2.
        boolean exist = (
                status.getCustomListType()==1
                &&( _content.isDownloadFinishForBuyed() ||
                   ( !_content.isExSeries() && _content.getDownloadSelect()==2 ) )
        );
        
        // A change in whether the purchased icon exists is reported as true even when the call was
        // not forced.
        if ( exist!=(buyIcon!=null) ) forceChange = true;
        
        if ( exist ) {
            
            CySceneStatusForSideIcon side = status.getSideIconStatus();
            
            if ( buyIcon==null ) {
                _thmObject.setIconSprite2(
                new CyBuyedListIcon(
                new CyPrimitive(),
                new CyPrimitive(),
                side.getTexture((byte)2), side.getTexture((byte)3),
                (byte)2)
                );
            } else {
                buyIcon.refreshWithSize(side.getTexture((byte)2), side.getTexture((byte)3),
                        (byte)2);
            }
            
        } else {
            // Removing the icon when it is not wanted keeps the layout code, which checks for
            // null, from reserving its slot.
            _thmObject.setIconSprite2(null);
        }

        return forceChange;
    }
    
    
    @Override
    public void onRefreshScreenList(
            CyTextureLoaderForApplication textureLoader,
            CyThumbnailLineStatus scene)
    {
        // Base refresh runs with its flag off, then the checkbox refreshes its own graphics.
        super.onRefreshScreen(textureLoader, scene, false);
        
        if ( _checkBox!=null ) _checkBox.onRefreshScreen();
        
        // When text was loaded, the current state is remembered, the text cleared, and the text
        // requested again after the rectangle is set, so new text is laid out against the new
        // geometry.
        if ( getTextLoad()!=0 ) {
            boolean has = isSettedText();
            clearText(textureLoader);

            setRect(scene);  //必ず位置は再設定が必要
            requestText(scene, has);
        } else {
            setRect(scene);  //必ず位置は再設定が必要
        }
        
        // Text layout runs last because it reads the rectangle and the texts set above.
        setTextPosition(scene);
    }
    
    @Override
    public boolean isRightUpDraw() {return (_thmObject!=null && _thmObject._rightUpSelect!=64);}
    
    @Override
    public boolean needsBookFormatDraw() {return ( getTextLineIcon()!=null && getTextLoad()==2 );}
    
    @Override
    public void requestText(CyThumbnailLineStatus scene, boolean exist) {
        
        // The strings are set before the thumbnail object is asked to load them, and the row
        // passes itself in.
        setTextString(scene);
        if ( _thmObject!=null ) {
            _thmObject.requestTextForList(scene, exist, this);
        }
    }
    
    //タイトルの表示幅と位置を決める
    private void setNameX(CyListStatus status) {
        boolean markSet = false;
        
        if ( _thmObject!=null ) {
            
            CyThumbnailText usetext = _thmObject.getNameTextObject();
            CySprite sp = usetext.mSprite;
            CyTexture th = usetext.mTexture;
            CyPrimitive mark2 = usetext.mColor4;
            
            if ( sp!=null ) {
                
                // leftClone is the same text column start as singleX in setTextPosition.
                float leftClone = status._thmWidth*0.5f+status._thmSideOffset;
                
                //タイトルが表記可能な長さ
                float maxShowNameXW;
                // The title may run to the purchased-icon slot, then to the arrow slot, and
                // otherwise to the text area minus the scroll bar; unlike the date, it ignores the
                // count label.
                CyBuyedListIcon iconSprite2 = (CyBuyedListIcon)_thmObject.getIconSprite2();
                if ( iconSprite2!=null ) {  //購入済みアイコンがあるときは、その左まで
                    maxShowNameXW = (status.getSimpleIconX((byte)3)-leftClone)
                                -status._thmSideOffset;
                } else {
                    if ( getIconSprite()!=null )
                        maxShowNameXW = (status.getSimpleIconX((byte)1)-leftClone)
                                -status._thmSideOffset;
                    else
                        maxShowNameXW = (status._textAreaW-status._thmSideOffset)
                                -status.getFixFromScrollBarX();
                }

                float hi = status._nameH;
                // As with the date, the width comes from the aspect ratio at the title height, cut
                // to a whole number, and is 0 for a zero-height texture.
                float wi = (th._height==0)? 0:(int)(th.getWidthRate()*hi);

                float nameX = leftClone;
                
                if ( wi>maxShowNameXW ) {
                    // Overlong titles keep only the texture pixels that fit, turned back by the
                    // height ratio, and get an end marker.
                    sp.setUVX2(th._height/hi*maxShowNameXW);
                    wi = maxShowNameXW;
                    
                    if ( mark2==null ) {
                        mark2 = usetext.createColor4();
                        markSet = true;
                    }
                } else {
                    sp.setUVX2(th._width);
                    usetext.setNullColor4();
                }

                sp.setX(nameX);
                sp.setWidth(wi);  //超えている部分はカットする
                sp.setUVY2(th._height);
                
                //幅を超えた場合の末尾の表示
                if ( mark2!=null ) {
                    // The marker goes 85% of the title height in from the panel's right edge, but
                    // not left of the end of the visible title.
                    hi = status._nameH*0.85f;
                    mark2.setX(_drawPanel._x+_drawPanel._w-hi);

                    //表示上の最終項目にかかる場合は位置調整を行う
                    float fixx = sp._x+wi-hi;
                    if ( mark2._x < fixx ) mark2.setX(fixx);

                    mark2.setY(sp._y);
                    mark2.setSize(status._nameH, status._nameH);
                }

            }
        }
        
        // A newly created marker gets its colour through setEditColor; that call only changes the
        // checkbox, and only when one is attached.
        if ( markSet ) setEditColor();
               
    }
    
    @Override
    public boolean shouldFixText() {return false;}
    
    //作成しない
    @Override
    public void selectIconColor(CySceneStatus status) {}
    
    //以下のアイコン関連の処理は行わない
    @Override
    public void confirmRightUpPosition(CyThumbnailLineStatus scene) {}
    @Override
    public void confirmRightUpSize(CyThumbnailLineStatus scene) {}
    @Override
    public boolean needsCreateIconWhenText() {return false;}
    @Override
    public boolean needsDefaultIconSprite() {return false;}
    @Override
    public boolean needsStateIcon() {return false;}
    @Override
    public void cancelIconColor() {}
    @Override
    public void fixWhenAfterRightUp(CyThumbnailLineStatus scene) {
        
        CyListStatus status = (CyListStatus)scene.getSceneStatus();
        
        //名前表記のX座標を確定
        setNameX(status);
        
        //日付などを調整
        setTextPosition(scene);
        
    }
}
