/*
 * Lays out one button per genre taken from the scene canvas, wraps the buttons into rows across
 * the viewport width, and lets the user scroll the rows vertically and tap one to pick a genre.
 * The constructor builds the buttons and marks the selected genre; onRefreshScreen then runs
 * setPosition to fit the font, load the textures and wrap the rows, and setScrollLimit to cap the
 * viewport height. touch either starts a gesture through onStartTouchDown or continues scrolling
 * through onTouchForScrolling, then hit-tests the buttons. onUpdateFrame advances inertia and
 * spring-back each frame and moves the bold label once the selection changes. setButtonY fills
 * mDrawSpriteList with the rows that draw renders, and all of these share the scroll offset
 * _buttonY, which runs from 0 at the top to _scrollLimit (zero or negative) at the bottom.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.magazine;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyFrameLandExpansionInText;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyRoundRectStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.menu.CyContentMenuViewModel;
import com.ixvano.dmagazine.cyclone.data.CyGenreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * コンテントメニュー用アイテムメニュー ソート ボタン用Canvas
 */
public class CyItemMenuSortCanvas extends CyCanvas {

    /**
     * Used to request redraws and extra frames, and to check whether the content menu has finished
     * opening before any scrolling is animated.
     */
    private final CyApplicationViewController _appViewController;
    /**
     * Subtracted from the screen height in setScrollLimit to get the room left for this canvas.
     */
    private float _parentHeight;         // 親Viewの高さ
    private boolean _needsReset;
    
    /**
     * Supplies the genre list and the selected genre, and receives the sort event; onFinal sets it
     * to null, after which the reset and event branches that test it are skipped.
     */
    private CySceneCanvas _sceneCanvas;

    /**
     * Never null after the constructor; entry i names the label of button i in mSpriteList.
     */
    private List<CyGenreInfo> mGenreList;
    /**
     * Holds two horizontal lines; setPosition and setScrollLimit pin the second one to the bottom
     * edge of the viewport, while the first only gets its size.
     */
    private final ArrayList<CyPrimitive> _lineList;
    /**
     * Shifted once per frame in onUpdateFrame while dragging, so that on release the older entries
     * give the recent per-frame movement used as flick speed.
     */
    private final float[] _dragY = new float[]{0, 0, 0};        // タッチY座標(今回,1つ前,2つ前)
    /// ボタンリスト
    private ArrayList<CyFrameLandExpansionInText> mSpriteList;
    /**
     * Index in mSpriteList of the first button of each row, so its size is the row count; for
     * example, five buttons wrapping after the third give [0, 3].
     */
    private ArrayList<Integer> mSplitStartIndexList;
    /**
     * Buttons of the rows that are currently at least partly visible, rebuilt by setButtonY; draw
     * renders only these.
     */
    private ArrayList<CyFrameLandExpansionInText> mDrawSpriteList;
    /**
     * Layout scale times 1.3, reduced in setPosition when a label is too wide; every size getter
     * below derives from it, so all spacing shrinks together with the font.
     */
    float mScale;

    /**
     * Touch-down position; the vertical one is also moved to the current touch when a drag crosses
     * a scroll edge.
     */
    private float _downPosX;
    private float _downPosY;
    /**
     * Scroll offset at touch-down or at spring start; a drag adds its distance to it, and the
     * spring eases from it toward the edge.
     */
    private float _downBasePosY;
    // ボタンのＹ座標
    private float _buttonY;
    // スクロールできる下限位置
    private float _scrollLimit;
    // タッチ時にボタンのタッチ領域設定をリセットするときtrue
    public boolean _isResetButtonWhenTouch;
    private int _beforeTouch;         // 前回TOUCH状態
    /**
     * Negative when the list is pulled below the top edge and positive when it is pushed past the
     * bottom limit; it is multiplied by 0.8 each frame while springing.
     */
    private float _springOffset;          // スプリングとして戻す量
    private float _springMax;     // スプリングで戻して良い最大量
    /**
     * Added to _buttonY every frame; it is set by a flick on release and decays until it is
     * cleared.
     */
    private float _buttonVecY; // ボタンのYベクトル


    public void startContentMenu(final CyContentMenuViewModel viewModel) {
    }


    /**
     * コンストラクタ.
     */
    public CyItemMenuSortCanvas(final CyNodeContext context, final CyApplicationViewController applicationViewController, CyContentMenuViewModel viewModel) {
        super(context);
        _appViewController = applicationViewController;
        _parentHeight = 0;
        // The view model's caller must be non-null, since the genre list and the selected genre
        // are read from it straight away.
        _sceneCanvas = viewModel.getCaller();

        mSpriteList = new ArrayList<CyFrameLandExpansionInText>();
        mSplitStartIndexList = new ArrayList<Integer>();
        mDrawSpriteList = new ArrayList<CyFrameLandExpansionInText>();
        mGenreList = _sceneCanvas.getGenreList();
        // An absent list becomes empty, so every later loop over the genres runs zero times.
        if (mGenreList == null) {
            mGenreList = new ArrayList<CyGenreInfo>();
        }

        // 上下のライン初期化
        _lineList = new ArrayList<CyPrimitive>();
        // Two lines with the same color, one for each edge of the canvas.
        for (int i = 0; i < 2; i++) {
            final CyPrimitive line = new CyPrimitive();
            line.setRGB((byte) 0xD9, (byte) 0xDD, (byte) 0xE0);
            _lineList.add(line);
        }
        
        // ドラッグ量を0クリア
        _downPosX = 0;
        _downPosY = 0;
        _buttonY = 0;
        _isResetButtonWhenTouch = false;
        // Starting in the up state makes the first touch go through onStartTouchDown.
        _beforeTouch = CyTouch.CYTOUCH_UP;
        _springOffset = 0;
        _springMax = 0;
        _buttonVecY = 0;
        
        //オンにするButtonを選択
        CyGenreInfo genre = _sceneCanvas.getSelectedGenre();
        // Genres are matched by id; when no genre is selected or none matches, mSelectedIndex
        // keeps Java's default of 0, so the first button starts selected.
        if (genre != null) {
            int index = 0;
            for (CyGenreInfo info : mGenreList) {
                if (info.getIdNotNull().equals(genre.getIdNotNull())) {
                    mSelectedIndex = index;
                    break;
                }
                ++index;
            }
        }
        // Only creates the sprites with blank textures; sizes, positions and real textures come
        // from setPosition.
        createButton();
    }
    
    /**
     * ボタンを生成
     */
    private void createButton() {
        _needsReset = false;
        // Buttons that already exist are kept, so a second call only clears the reset flag.
        if (mSpriteList.size() > 0) {
            return;
        }
        releaseButton();
        mSpriteList.clear();
        mSplitStartIndexList.clear();
        // All three sprites of every button start on the same blank texture until setPosition
        // loads the round-rect and text textures.
        CyTexture tex = mContext.mTextureLoader.getBlankTexture();
        int size = mGenreList.size();
        for (int i = 0; i < size; ++i) {
            CyFrameLandExpansionInText button = new CyFrameLandExpansionInText(tex, tex, tex);
            mSpriteList.add(button);
        }
        // Applies the selected and unselected colors to the freshly created buttons.
        selectButton(mSelectedIndex);
    }

    /**
     * ボタンの位置を設定
     */
    private void setPosition() {
        // スケールを計算.
        mScale = calcBaseScale();

        // 文字サイズ
        float fontSize = getFontSize();
        // The regular label style is rebuilt at the font size derived from the current mScale.
        mTextStatus = new CyTextStatus(fontSize);
        CyTextStatusParameter buffer = new CyTextStatusParameter();
        buffer.setIsBold();
        // With no buttons, only the bold style is made and both lines get zero height; the method
        // returns before setScrollLimit.
        if (mSpriteList.size() < 1) {
            mBoldTextStatus = new CyTextStatus(fontSize, buffer);
            int size = _lineList.size();
            for (int i = 0; i < size; ++i) {
                CyPrimitive line = _lineList.get(i);
                line.setHeight(0);
                line.resetVertex();
            }
            return;
        }
        // Horizontal space a button adds around its label: the side margin on both sides plus the
        // frame padding.
        float buttonMarginWidth = getSideOffsetX() * 2.0f + getFrameSizeAddWidth();
        float maxWidth = 0;
        String text2;
        float textWidth;
        float textWidth2;
        int size2 = mGenreList.size();
        // Shrinks the font until the widest label, with its margins, fits the viewport width. Only
        // a label wider than every earlier one is checked; each step lowers the font by 1, floored
        // at 1, and stops once the label fits or the floor is reached.
        for (int i = 0; i < size2; ++i) {
            text2 = mGenreList.get(i).getName();
            // Once a previous step has reached the floor, the regular style is fixed at size 1 and
            // the remaining labels are not checked.
            if (fontSize <= 1.0f) {
                mTextStatus = new CyTextStatus(1.0f);
                fontSize = 1.0f;
                break;
            }
            textWidth = mTextStatus.getTextWidth(text2);
            if (maxWidth < textWidth) {
                textWidth2 = buttonMarginWidth + textWidth;
                while (true) {
                    if (textWidth2 > _viewPortW) {
                        float fontSize2 = fontSize - 1.0f;  // 文字サイズ調整
                        if (fontSize2 <= 1.0f) {
                            fontSize2 = 1.0f;
                        }
                        // Scaling mScale by the font ratio shrinks the margins, heights and
                        // offsets in proportion; for example, going from 11 to 10 multiplies
                        // mScale by 10/11.
                        mScale *= fontSize2 / fontSize;
                        mTextStatus = new CyTextStatus(fontSize2);

                        // The margin has to be recomputed because it depends on the mScale that
                        // was just changed.
                        buttonMarginWidth = getSideOffsetX() * 2.0f + getFrameSizeAddWidth();
                        textWidth = mTextStatus.getTextWidth(text2);
                        if (fontSize2 <= 1.0f) {
                            fontSize = fontSize2;
                            maxWidth = textWidth;
                            break;
                        }
                        fontSize = fontSize2;
                        textWidth2 = buttonMarginWidth + textWidth;
                    } else {
                        maxWidth = textWidth;
                        break;
                    }
                }
            }
        }
        // The bold style is created only after the font size has settled, so the bold and regular
        // labels share one size.
        mBoldTextStatus = new CyTextStatus(fontSize, buffer);
        CyLayoutStatus layoutStatus = mContext.mLayoutStatus;
        float landscapeWidth = mContext.mDeviceInfo._landscapeWidth;
        float uiScale = layoutStatus.getLayoutScale();
        float width = _viewPortW;
        float offsetStartX = getSideOffsetX();
        float offsetStartY = getButtonAreaSideYOffset();
        float offsetYList = getSortButtonHeight();
        float spacingX = 6.0f * uiScale;
        float lineHeight = uiScale;
        // The line thickness is kept at no less than one unit at small layout scales.
        if (lineHeight < 1) {
        	lineHeight = 1;
        }
        float innerOffsetX = 2.0f * uiScale;
        CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
        CyFrameLandExpansionInText buttonSprite = mSpriteList.get(0);
        CyRoundRectStatus roundRecctStatus;
        CyTexture tex;

        // Inボタンのテクスチャ
        float inTexCornerRadius = (offsetYList - lineHeight * 2.0f) * 0.5f;
        roundRecctStatus =  new CyRoundRectStatus(offsetYList - lineHeight * 2.0f, offsetYList - lineHeight * 2.0f, inTexCornerRadius);
        // One inner texture and one frame texture serve every button; the first button's current
        // textures are handed to the loader when loading them.
        tex = textureLoader.loadTextureFromRoundRect(roundRecctStatus, buttonSprite.getInSprite().getTexture());

        // Frameボタンのテクスチャ
        float corderRadius = offsetYList * 0.5f;
        // The frame texture is a square as tall as the button, with a radius of half its height.
        roundRecctStatus =  new CyRoundRectStatus(offsetYList, offsetYList, corderRadius);
        CyTexture tex2 = textureLoader.loadTextureFromRoundRect(roundRecctStatus, buttonSprite.getFrameSprite().getTexture());

        // テキスト
        float startX;
        float startY;
        CyFrameLandExpansionInText button;
        String text;
        CySprite sprite;
        CyLandExpansionSprite expansionSprite;
        CyTexture textTex;
        float buttonWidth;
        mSplitStartIndexList.clear();
        size2 = mGenreList.size();
        if (size2 > 0) {
            float standardWidth = getFrameSizeAddWidth();
            // The first row always starts at button 0 when there is at least one genre.
            mSplitStartIndexList.add(0);
            startX = offsetStartX;
            startY = offsetStartY;
            for (int i = 0; i < size2; ++i) {
                button = mSpriteList.get(i);
                text = mGenreList.get(i).getName();
                // Width comes from the regular-font label even for the selected button, so
                // switching bold later never changes any button's width.
                buttonWidth = mTextStatus.getTextWidth(text) + standardWidth;

                sprite = button.getTextSprite();
                CyTextStatus textStatus;
                // mBoldSpriteIndex records which button currently holds the bold texture, so
                // onUpdateFrame can swap it when the selection moves.
                if (i == mSelectedIndex) {
                    textStatus = mBoldTextStatus;
                    mBoldSpriteIndex = i;
                } else {
                    textStatus = mTextStatus;
                }
                textTex = textureLoader.loadTextureFromTextWithRelease(text, textStatus, (int) landscapeWidth, sprite.getTexture());
                sprite.changeTextureWithUV(textTex);
                sprite.setSize(textTex._width, textTex._height);
                
                // Frameボタンのテクスチャ
                expansionSprite = button.getFrameSprite();
                expansionSprite.changeTextureWithUV(tex2);
                expansionSprite.setLeftEndUV(corderRadius);
                
                // Inボタンのテクスチャ
                expansionSprite = button.getInSprite();
                expansionSprite.changeTextureWithUV(tex);
                expansionSprite.setLeftEndUV(inTexCornerRadius);
    
                // Wraps to a new row when this button, plus 3 layout units, would pass the width
                // less both inner and side offsets; for example, width 300, side 13 and inner 2
                // give a limit of 270, so a button of width 80 at x 200 reaches 283 and wraps. The
                // first button never wraps.
                if (i > 0 && (startX + buttonWidth + 3.0f * uiScale) > width - innerOffsetX * 2 - (offsetStartX * 2)) {
                    //次のボタンが右側をはみ出す.
                    startX = offsetStartX;
                    // Each new row sits one button height plus the row gap below the previous one.
                    startY += offsetYList + getButtonYOffset();
                    mSplitStartIndexList.add(i);
                }

                // Centers the label inside the button.
                button.setTextPosition((buttonWidth - sprite._w) * 0.5f, (offsetYList - sprite._h) * 0.5f);
                button.setLineSize(lineHeight);
                button.setSize(buttonWidth, offsetYList);
                button.setPosition(startX, startY);
                button.resetVertex();
                
                // The next button starts after this one plus 6 layout units of spacing.
                startX += button.getWidth() + spacingX;
            }
        }

        // Both lines span the full width; the bottom one is placed at the viewport's bottom edge.
        size2 = _lineList.size();
        for (int i = 0; i < size2; ++i) {
            CyPrimitive line = _lineList.get(i);
            line.setSize(width, lineHeight);
            if (i == 1) {
                // 下ライン
                line.setY(_viewPortH - line._h);
            }
            line.resetVertex();
        }
        // Must run after the rows are counted, since the viewport height depends on the row count.
        setScrollLimit();
    }

    /**
     * スケールを計算.
     */
    private float calcBaseScale() {
        // Example: a layout scale of 1 gives mScale 1.3, font 14.3, button height 40.04, row gap
        // 9.1, top and bottom margin 15.6 and side offset 16.9.
        float scale = mContext.mLayoutStatus.getLayoutScale();
        return scale * 1.3f;
    }
    
    private float getSortButtonHeight() {
        return getFontSize() * 2.8f;
    }
    
    private float getButtonYOffset() {
    	return mScale * 7.0f;
    }

    private float getButtonAreaSideYOffset() {
    	return mScale * 12.0f;
    }

    private float getFontSize() {
    	return mScale * 11.0f;
    }

    private float getSideOffsetX() {
    	return mScale * 13.0f;
    }

    /**
     * Uses the unshrunk base scale, unlike getSideOffsetX, which follows mScale after setPosition
     * has shrunk it.
     */
    public float getSideOffsetXDefaulf() {
        return calcBaseScale() * 13.0f;
    }
    
    private float getFrameSizeAddWidth() {
        return (getFontSize() * 1.8f);
    }

    
    /**
     * Recomputes the scroll limit, because the parent's height reduces the space left for this
     * canvas.
     */
    public void setParentHeight(final float height) {
        _parentHeight = height;
        setScrollLimit();
    }

    private void setScrollLimit() {
        int size = mSplitStartIndexList.size();
        if (size > 0) {
            // Content height is the rows, the gaps between rows and a margin above and below; for
            // example, 3 rows at scale 1 give 3×40.04 + 2×9.1 + 2×15.6 = 169.52.
            _viewPortH = getSortButtonHeight() * size + getButtonYOffset() * (size - 1) + getButtonAreaSideYOffset() * 2;
        } else {
            _viewPortH = 0;
        }
        CyDeviceInfo device = mContext.mDeviceInfo;
        float height = device._screenHeight - device._top - _parentHeight;
        // When the content is taller than the space left, the viewport is clipped to that space
        // and the limit becomes negative; with 169.52 of content and 120 of room, _scrollLimit is
        // −49.52.
        if (_viewPortH > height) {
            _scrollLimit = height - _viewPortH;
            _viewPortH = height;
        } else {
            _scrollLimit = 0;
        }

        // The bottom line follows the new viewport height.
        if (_lineList.size() > 1) {
            CyPrimitive line = _lineList.get(1);
            line.setY(_viewPortH - line._h);
        }
    }
    
    /**
     * Picks the visible rows by testing each row's first button against the viewport, using its
     * layout y plus the scroll offset.
     */
    private void setButtonY() {
        mDrawSpriteList.clear();
        int size = mSpriteList.size();
        if (size > 0) {
            CyFrameLandExpansionInText button;
            float height = getSortButtonHeight();
            int startIndex = -1;
            int endIndex = -1;
            int splitCount = mSplitStartIndexList.size();
            for (int i = 0; i < splitCount; ++i) {
                button = mSpriteList.get(mSplitStartIndexList.get(i));
                float y = button._y +_buttonY;
                if (startIndex < 0) {
                    // The first row whose bottom is below the top edge starts the visible range;
                    // the range runs to the end unless a later row starts below the viewport.
                    if (y + height > 0) {
                        startIndex = i;
                        endIndex = splitCount;
                    }
                } else {
                    if (y > _viewPortH) {
                        endIndex = i;
                        break;
                    }
                }
            }
            if (startIndex >= 0) {
                size = mSpriteList.size();
                int start = mSplitStartIndexList.get(startIndex);
                int end = size;
                // Reaching the last row means drawing through the end of mSpriteList, since no
                // split index follows it.
                if (endIndex < splitCount) {
                    end = mSplitStartIndexList.get(endIndex);
                }
                for (int i = start; i < end; ++i) {
                    mDrawSpriteList.add(mSpriteList.get(i));
                }
            }
        } else {
            // With no buttons, the scroll offset goes back to the top.
            _buttonY = 0;
        }
    }

    @Override
    public void onUpdateFrame() {
        if (_sceneCanvas != null && _needsReset) {
            _needsReset = false;
            _appViewController.setNeedsDraw();
            reset(false);
        }

        // Scrolling, inertia and the bold swap all wait until the menu has finished opening.
        if (!_appViewController.isContentMenuOpenFinish()) {
            //MenuCanvasの表示が終わるまでは何もしない
            return;
        }
        boolean draw = false;
        
        // While dragging, the history advances one slot per frame, and another frame is requested
        // so it keeps advancing even without new touch events.
        if (_beforeTouch == CyTouch.CYTOUCH_DRAG) {
            // 前回からのドラッグ量
            _dragY[2] = _dragY[1];
            _dragY[1] = _dragY[0];
            _appViewController.setNeedsUpdateFrame();
        }

        // Inertia adds the velocity each frame. If the list moves past an edge, springStart zeroes
        // the velocity; otherwise it decays by 0.985 per frame, for example from 10 to 9.85, and
        // is cleared once its size drops below 0.5.
        if (_buttonVecY != 0) {
            _buttonY += _buttonVecY;

            if (!springStart()) {
                final float CHECK_VEC_MINUS = -0.5f;     //減速させるフラグチェック値
                final float CHECK_VEC_PLUS  = 0.5f;      //減速させるフラグチェック値
                _buttonVecY *= 0.985f; //ベクトルを少しずつ小さくする

                float vecTmp = (_buttonVecY < 0) ? -_buttonVecY : _buttonVecY;
                if (vecTmp < CHECK_VEC_PLUS && vecTmp > CHECK_VEC_MINUS) {
                    _buttonVecY = 0;
                }
            }

            draw = true;
        }

        // The spring places the list at base + (max − offset) while the offset shrinks by 0.8 each
        // frame. Starting at 20 past the top, the offset is −20, the base 20 and the max −20;
        // after one frame the offset is −16 and the list is at 16, and it snaps to 0 once the
        // offset's size falls below 1.
        if (_springFlg) {
            // スプリングの状態を解除する
            // フレームごとに解除量は残ってる量から何パーセント戻すか
            _springOffset = _springOffset*0.8f;

            // ボタンリストが上端を超えて下がっているとき.
            if (_buttonY >= 0) {
                // 慣性停止.
                _buttonVecY = 0;
                // Ｙリスト位置 を調整する
                _buttonY = _downBasePosY + (_springMax - _springOffset);
                if (_springOffset > -1.0f || _buttonY <= 0.0f) {
                    // 十分に戻ったので、強制的に設定
                    _buttonY = 0.0f;
                    moveStop();
                }
            // ボタンリストが下端を超えて上がっているとき.
            } else if (_buttonY <= _scrollLimit) {
                // 慣性停止.
                _buttonVecY = 0;
                // Y位置 を調整する
                _buttonY = _downBasePosY + (_springMax - _springOffset);
                // At the bottom the offset is positive, so the list rises toward _scrollLimit and
                // snaps to it once the offset falls below 1 or the limit is reached.
                if (_springOffset < 1.0f || _buttonY >= _scrollLimit) {
                    // 十分に戻ったので、強制的に設定
                    _buttonY = _scrollLimit;
                    moveStop();
                }
            } else {
                // A spring with the list already inside both edges just stops.
                moveStop();
            }
            draw = true;
        }

        // The visible rows are only recomputed, and a redraw requested, on frames where the list
        // moved.
        if (draw) {
            // 表示するスプライトの決定
            setButtonY();

            _appViewController.setNeedsDraw();
        }
        // When the selection has moved, the old bold button's label is regenerated in the regular
        // style and the new selection's label in bold; each label is re-centered in its unchanged
        // button.
        if (mBoldSpriteIndex != mSelectedIndex) {
            int size2 = mSpriteList.size();
            if (size2 > 0) {
                CyFrameLandExpansionInText button;
                CySprite sprite;
                CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
                for (int i = 0; i < 2; ++i) {
                    CyTextStatus textStatus;
                    int index;
                    if (i == 0) {
                        textStatus = mTextStatus;
                        index = mBoldSpriteIndex;
                    } else {
                        textStatus = mBoldTextStatus;
                        index = mSelectedIndex;
                    }
                    button = mSpriteList.get(index);
                    String text = mGenreList.get(index).getName();
                    // テキスト
                    sprite = button.getTextSprite();
                    CyTexture tex = textureLoader.loadTextureFromTextWithRelease(text, textStatus, (int) mContext.mDeviceInfo._landscapeWidth, sprite.getTexture());
                    sprite.changeTextureWithUV(tex);
                    sprite.setSize(tex._width, tex._height);

                    button.setTextPosition((button.getWidth() - sprite._w) * 0.5f, (button.getHeight() - sprite._h) * 0.5f);
                }

                mBoldSpriteIndex = mSelectedIndex;
                _appViewController.setNeedsDraw();
            }
        }

    }

    @Override
    public void touch(CyTouch inTouch, CyCanvasViewPort inWindow) {
        // The caller's viewport object is saved here and restored at the end, because setting this
        // canvas's viewport may alter the shared object.
        setCanvasViewPort(inWindow);
        inTouch.setCanvasViewPort(inWindow);
        //親キャンバスのwindowを壊さないように値を残す
        float windowX = inWindow._x;
        float windowY = inWindow._y;
        int windowScissorX = inWindow._scissorX;
        int windowScissorY = inWindow._scissorY;
        int windowScissorW = inWindow._scissorW;
        int windowScissorH = inWindow._scissorH;

        _isResetButtonWhenTouch = false;

        // タッチの位置、移動量 を取得
        float x = inTouch.getX();
        float y = inTouch.getY();
        int touchType = inTouch._type;
        _dragY[0] = y;
        // タッチ位置がビューポートの上下範囲内か
        final boolean TOUCH_INPUT = 0 <= y && y <= _viewPortH;

        boolean isCallDraw;
        // A gesture starts on a down event, or on any non-up event after an up; every other event
        // continues the current gesture by scrolling.
        if ((touchType == CyTouch.CYTOUCH_DOWN || _beforeTouch == CyTouch.CYTOUCH_UP) && touchType != CyTouch.CYTOUCH_UP) {
            isCallDraw = onStartTouchDown(x, y, touchType, TOUCH_INPUT);
        } else {
            isCallDraw = true;

            // タッチ開始位置から大きく離れたらボタンのタッチを解除
            resetButtonTouchIfLongDistanceDrag(x, y);

            // スクロール処理
            onTouchForScrolling(y, touchType, TOUCH_INPUT);
        }

        // Stored for the next call and for onUpdateFrame, which uses a drag state here to advance
        // the drag history.
        _beforeTouch = touchType;

        //ボタンのタッチ判定
        if (isCallDraw && (touchType == CyTouch.CYTOUCH_DOWN || mTouchingButton != null)) {
            // ボタンサイズと座標の決定
            float spaceH = getButtonYOffset() * 0.5f;
            float h = getSortButtonHeight() + spaceH;
            CyFrameLandExpansionInText button;
            int size = mSplitStartIndexList.size();
            int splitIndex = 0;
            for (int i = 0; i < size; ++i) {
                button = mSpriteList.get(mSplitStartIndexList.get(i));
                float y1 = button._y + _buttonY;
                if (y >= y1 - spaceH && y <= y1 + h) {
                    break;
                }
                ++splitIndex;
            }
            if (splitIndex < size) {
                int startIndex = mSplitStartIndexList.get(splitIndex);
                size = mSpriteList.size();
                int endIndex = splitIndex + 1;
                if (endIndex < mSplitStartIndexList.size()) {
                    endIndex = mSplitStartIndexList.get(endIndex);
                } else {
                    endIndex = size;
                }
                mTouchingButton = null;
                // On a down, the button under the touch becomes held. Later events keep it only
                // while the touch stays over that same index, so sliding onto another button or
                // into a gap drops it.
                for (int i = startIndex; i < endIndex; ++i) {
                    button = mSpriteList.get(i);
                    if (x > button._x && x < button._x + button.getWidth()) {
                        if (touchType == CyTouch.CYTOUCH_DOWN || mTouchingIndex == i) {
                            mTouchingButton = button;
                            mTouchingIndex = i;
                            continue;
                        }
                        break;
                    }
                }
            } else {
                mTouchingButton = null;
            }
            // Releasing over the held button selects it if it was not already selected, and sends
            // the sort event with that genre to the scene canvas.
            if (touchType == CyTouch.CYTOUCH_UP && mTouchingButton != null) {
                if (mTouchingIndex != mSelectedIndex) {
                    selectButton(mTouchingIndex);
                
                    if (_sceneCanvas != null && mGenreList.size() > mSelectedIndex) {
                        _sceneCanvas.event(CyUIConfig.CyEventGenreSortForListCanvas, mGenreList.get(mSelectedIndex));
                    }
                }
                mTouchingButton = null;
            }
        }
        
        inWindow._x = windowX;
        inWindow._y = windowY;
        inWindow._scissorX = windowScissorX;
        inWindow._scissorY = windowScissorY;
        inWindow._scissorW = windowScissorW;
        inWindow._scissorH = windowScissorH;
        
        inTouch.setCanvasViewPort(inWindow);        
    }
    private CyFrameLandExpansionInText mTouchingButton;
    private int mTouchingIndex;
    private int mSelectedIndex;
    private int mBoldSpriteIndex;
    private CyTextStatus mTextStatus;
    private CyTextStatus mBoldTextStatus;
    
    private void selectButton(int index) {
        mSelectedIndex = index;
        int size2 = mSpriteList.size();
        for (int i = 0; i < size2; ++i) {
            CyFrameLandExpansionInText button = mSpriteList.get(i);
            
            if (i == index) {
                button.getFrameSprite().setRGB((byte) 0, (byte) 0x91, (byte) 0x5D);
                button.getInSprite().setRGB((byte) 0xEA, (byte) 0xF7, (byte) 0xEF);
                button.getTextSprite().setRGB((byte) 0x00, (byte) 0x91, (byte) 0x5D);
            } else {
                button.getFrameSprite().setRGB((byte) 0xD9, (byte) 0xDD, (byte) 0xE0);
                button.getInSprite().setRGB((byte) 0xFF, (byte) 0xFF, (byte) 0xFF);
                button.getTextSprite().setRGB((byte) 0x00, (byte) 0x00, (byte) 0x00);
            }
        }
    }

    /**
     * Records where the touch went down, and decides whether to arm scrolling and whether a button
     * tap may begin.
     */
    private boolean onStartTouchDown(final float touchPosX, final float touchPosY, final int touchType, boolean TOUCH_INPUT) {
        boolean result = false;

        // ドラッグ処理時の為にタッチ時の位置を保持しておく
        _downPosX = touchPosX;
        _downPosY = touchPosY;

        // Scrolling is armed only for a touch inside the viewport while the content is taller than
        // it, meaning _scrollLimit is negative; otherwise any overshoot starts springing back.
        if (TOUCH_INPUT && touchPosX >= 0 && touchPosX <= _viewPortW && _scrollLimit < 0) {
            // 初期化
            _downBasePosY = _buttonY;
            _dragY[2] = _dragY[1] = _dragY[0];
            
            // ダウン時は、ムーブフラグを立てる 
            _moveFlg = true;
            
            _springFlg = false;
        } else {
            // ムーブフラグもダウンフラグもONにならない
            _moveFlg = false;
            
            // バネ処理を開始させる
            if (!_springFlg) {
                springStart();
            }    
        }

        if (touchType == CyTouch.CYTOUCH_DOWN) {
            // 慣性がほぼ止まっているときだけボタンのタッチを受け付ける
            CyDeviceInfo device = mContext.mDeviceInfo;
            // A tap is accepted only inside the viewport and when inertia is slower than 1.5 ×
            // screen scale (below 3 at scale 2), so a touch that stops a fast fling is not taken
            // as a tap.
            if (TOUCH_INPUT) {
                if (_buttonVecY == 0
                        || _buttonVecY < 0 && device._screenScale * -1.5f < _buttonVecY
                        || _buttonVecY > 0 && device._screenScale * 1.5f > _buttonVecY) {
                    result = true;
                }
            }
        } else {
            result = true;
        }

        // 慣性停止.
        _buttonVecY = 0;
        return result;
    }

    private boolean _moveFlg;          // スクロール移動中 フラグ

    private boolean _springFlg;      // バネ状態にする.OFFにするとバネ停止.


    /**
     * Moves the list by the drag distance from the touch-down base, with resistance beyond the
     * edges, and on release chooses between spring-back and a flick.
     */
    private void onTouchForScrolling(float y, int touchType, boolean touchInput) {
        // MOVE判定されたときの処理
        if (!_moveFlg) {
            // スクロール移動中ではない時
            return;
        }
        
        if (touchInput) {
            if (touchType == CyTouch.CYTOUCH_DRAG) {
                // ドラッグ量
                float dragY = y - _downPosY;
                // ドラッグ後
                float afterY = _downBasePosY + dragY;

                // When a drag crosses from inside over an edge, the base is reset to that edge at
                // the current touch, so the resistance applies only to the part beyond the edge.
                if (dragY > 0) {

                    // プラス方向に動かそうとしているとき

                    if (_buttonY < 0 && afterY >= 0) {
                        // 現在位置が マイナス位置 から 0を超えて動かそうとしているとき。
                        // 現在の座標を初期座標にして、上限に合わせた動きにする。
                        _downPosY = y;
                        _downBasePosY = 0;
                        dragY = 0;
                    }

                } else if (dragY < 0) {

                    // マイナス方向に動かそうとしているとき

                    if (_buttonY > _scrollLimit && afterY <= _scrollLimit) {
                        // 現在位置が 下側位置 を超えて動かそうとしているとき。
                        // 現在の座標を初期座標にして、下側位置に合わせた動きにする。
                        _downPosY = y;
                        _downBasePosY = _scrollLimit;
                        dragY = 0;
                    }

                }

                // Movement beyond an edge is damped to 60%; for example, a drag of 50 past the top
                // moves the list 30.
                if (((_buttonY >= 0) && (dragY > 0)) || ((_buttonY <= _scrollLimit) && (dragY < 0))) {
                    // 上端より下でドラッグ量が正の場合。
                    // もしくは、下端より上でドラッグ量が負の場合。
                    // スクロールの抵抗
                    dragY *= 0.6f;
                }

                // ドラッグ量から位置を決定
                _buttonY = _downBasePosY + dragY;

            } else if (touchType == CyTouch.CYTOUCH_UP) {

                // On release, a list past an edge springs back; otherwise the flick speed is the
                // last frame's delta when the newest history entry equals the release y, or else
                // half the two-frame delta. For example, history 100, 110 and a release at 120
                // give a speed of 10.
                if (!_springFlg) {
                    // 端を超えていればバネ状態にする
                    if (!springStart()) {
                        // 直前に動かした大きさを記憶
                        float s = _dragY[1] == y ? (_dragY[1] - _dragY[2]) : ((y - _dragY[2]) * 0.5f);
                        // ドラッグ量の大きさが3を超えていたら
                        if (_beforeTouch != CyTouch.CYTOUCH_DOWN && (!((s > 0) && (s <= 3) || (s < 0) && (s >= -3)))) {
                            // 慣性に加速度を与えて移動開始
                            _buttonVecY = s;
                        } else {
                            // 慣性停止.
                            _buttonVecY = 0;
                        }
                    }
                }

                // 移動停止.
                _moveFlg = false;
            }
        } else {
            // A touch that leaves the viewport vertically ends scrolling, springs back any
            // overshoot and drops the held button.
            _moveFlg = false;
            if (!_springFlg) {
                springStart();
            }
            // ダウン時の設定リセット
            resetButtonTouch();
        }
        
        // 表示するスプライトの決定
        setButtonY();
    }

    /**
     * タッチ開始位置から一定の距離を動いた場合に、ボタンのタッチを解除する
     */
    private void resetButtonTouchIfLongDistanceDrag(float touchPosX, float touchPosY) {
        // 差分を取得
        float diffX = touchPosX - _downPosX;
        float diffY = touchPosY - _downPosY;

        CyDeviceInfo device = mContext.mDeviceInfo;
        // The threshold is 20 × screen scale; at scale 2 a move of (30, 30), about 42.4, cancels
        // the held button.
        if (Math.sqrt(diffX * diffX + diffY * diffY) >= device._screenScale * 20.0f) {
            resetButtonTouch();
        }
    }

    
    //端を超えている場合にバネ状態を開始し、開始したかを返す
    private boolean springStart() {
        // バネ状態にする

        if (_buttonY > 0) {
            // プラス位置にあるとき

            // バネとして戻す量は上端からの距離
            _springOffset = -_buttonY;
        } else if (_buttonY < _scrollLimit) {
            // 下側位置にあるとき

            // バネとして戻す量はリスト処理最下位置 と 現在位置の差
            _springOffset = _scrollLimit - _buttonY;
        } else {
            // Returns false with no state changed when the list is within both edges, which lets
            // the callers fall back to inertia.
            return false;
        }

        // 現在位置を元にバネを戻す
        _downBasePosY = _buttonY;

        // 慣性停止.
        _buttonVecY = 0;

        // バネ処理フラグを更新
        _springFlg = true;

        // ムーブ移動フラグを更新
        _moveFlg = false;

        // The starting offset is kept so onUpdateFrame can compute how far the spring has already
        // travelled.
        _springMax = _springOffset;

        return true;
    }

    
    @Override
    public void draw(CyGraphicSystem graphics, CyCanvasViewPort viewPort) {
    	setCanvasViewPort(viewPort);
        float orgY = viewPort._y;

        // Only the buttons are shifted by the scroll offset; the viewport is restored before the
        // lines are added, so the lines stay fixed at the edges.
        viewPort._y += _buttonY;           // ビューポートの上下位置をスクロール位置分ずらす
        graphics.setViewPort(viewPort);
        graphics.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        int size = mDrawSpriteList.size();
        for (int i = 0; i < size; ++i) {
            mDrawSpriteList.get(i).draw(graphics);
        }

        viewPort._y = orgY;           // ビューポートの上下位置を元に戻す
        graphics.setViewPort(viewPort);

        size = _lineList.size();
        for (int i = 0; i < size; ++i) {
            graphics.addBuffer(_lineList.get(i));
        }
        graphics.drawBuffer();
    }

    @Override
    public boolean onEvent(int event, Object arg) {
        switch (event) {
        // Closing the menu clears any motion and scrolls back to the top.
        case CyUIConfig.CyEventContentMenuClose:
            // スクロールを先頭に戻す
            moveStop();
            _buttonY = 0;
            setButtonY();
            break;
        case CyUIConfig.CyEventEndWebView:
        // A cancelled touch springs back any overshoot and drops the held button.
        case CyUIConfig.CyEventTouchesCancelled:
            springStart();
            resetButtonTouch();
            break;
        case CyUIConfig.CyEventContentMenuCloseAction:
            resetButtonTouch();
            // This event returns false, while every other event returns true.
            return false;
        default:
            break;
        }
        return true;
    }

    /**
     * 配置とタッチなどのリセット
     */
    @Override
    public void onRefreshScreen() {
        // Layout has to run first, because the clamp below relies on the new _scrollLimit.
        setPosition();

        // ドラッグ処理用の値を初期化
        _beforeTouch = CyTouch.CYTOUCH_UP;

        // ドラッグ量チェック
        if (_scrollLimit >=0 || _buttonY > 0) {
            // リストより短いとき、または、プラス位置にあるとき.
            _buttonY = 0;
        } else if (_buttonY < _scrollLimit) {
            // 下側位置にある
            _buttonY = _scrollLimit;
        }

        // 慣性・バネ停止.
        moveStop();

        // ドラッグ時の設定をリセット
        resetButtonTouch();

        setButtonY();

       int size = mSpriteList.size();
       // Every button's vertices are rebuilt after the layout and scroll changes.
       for (int i = 0; i < size; i++) {
           mSpriteList.get(i).resetVertex();
       } 
    }
    
    /**
     * ボタンのタッチ領域設定をリセットする.
     */
    private void resetButtonTouch() {
        // Drops the held button so that a later release does not select anything.
        _isResetButtonWhenTouch = true;
        mTouchingButton = null;
    }

    /**
     * スクロール移動を停止.
     */
    private void moveStop() {
        // Clears the inertia, spring and drag history together, so the next gesture starts from a
        // clean state.
        _buttonVecY = 0;
        _downPosX = 0;
        _downPosY = 0;
        _downBasePosY = 0;
        _dragY[0] = 0;
        _dragY[1] = 0;
        _dragY[2] = 0;
        _springOffset = 0;
        _springMax = 0;
        _moveFlg = false;
        _springFlg = false;
    }

    public void reset() {
        reset(true);
    }

    private void releaseButton() {
        int size = mSpriteList.size();
        if (size < 1) {
            return;
        }
        CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
        CyFrameLandExpansionInText button = mSpriteList.get(0);
        // The frame and inner textures are released once through the first button because all
        // buttons share them; each button's label texture is its own.
        textureLoader.releaseTexture(button.getFrameSprite().getTexture());
        textureLoader.releaseTexture(button.getInSprite().getTexture());
        for (int i = 0; i < size; ++i) {
            button = mSpriteList.get(i);
            textureLoader.releaseTexture(button.getTextSprite().getTexture());
        }
        // Emptying the list lets createButton build the buttons again.
        mSpriteList.clear();

    }
    
    private void reset(boolean isRestart) {
    }
    
    /**
     * 終了処理
     */
    @Override
    public void onFinal() {
        // Releases the button textures and drops the scene canvas, so events after this skip it.
        releaseButton();
        _sceneCanvas = null;
    }
}
