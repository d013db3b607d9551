/*
 * Lays out and draws a search bar node: a white background, a pill-shaped text background, a
 * search icon, placeholder or committed text, a clear icon, a cancel label and an optional back
 * arrow. The typing itself happens in a keyboard edit area that the application view controller
 * lays out over mTextRect. Touch callbacks and onEvent only set flags or forward text, and
 * onUpdateFrame later runs the keyboard start and end steps. updateSize recomputes every position
 * from the header area scale and mWidth. A nested state machine, keyed by CyStateType ordinals,
 * decides which sprites and buttons appear and whether drawing leaves a hole over the edit area.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyRoundRectStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButtonStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyTransparentButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUIPartsNode;
import com.ixvano.dmagazine.cyclone.UI.Parts.Implements.CyButtonTextureLoaderNoChange;
import com.ixvano.dmagazine.cyclone.UI.Scene.recommendation.CyStateMachine;
import com.ixvano.dmagazine.cyclone.UI.Scene.recommendation.CyStateMachineState;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyColor;
import com.ixvano.dmagazine.cyclone.common.util.CyMath;
import com.ixvano.dmagazine.cyclone.common.util.CyRect;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

import java.util.HashMap;
import java.util.Map;

/**
 * Horizontal layout comes from mWidth, which stays 0 until setWidth is called. Vertical layout
 * comes only from the header area scale, so getHeight returns 70 times that scale once updateSize
 * has run.
 */
public class CyNativeSearchTextInputField extends CyUIPartsNode
{
    // ==============================================================
    //
    // public interface
    //
    // ==============================================================
    public static interface CyInputFieldEventReceiver
    {
        /**
         * Called from onStartInputKeyboard during onUpdateFrame, after the state machine has moved
         * into the inputting state and before the layout is narrowed for the cancel label.
         */
        public void onEnteredKeyboardMode();
        /**
         * Called from onEndInputKeyboard, either straight from an end event or from onUpdateFrame
         * when the end arrived while a start was still pending; the relayout and the state reset
         * follow in onUpdateFrame.
         */
        public void onLeavedKeyboardMode();
        /**
         * Receives every in-progress text update from CyEventUpdateTextEdit, before the state
         * machine checks whether the clear icon should toggle.
         */
        public void onChangingText(String text);
        /**
         * Receives committed text from CyEventInputtedTextEdit, and an empty string when the back
         * arrow is tapped; the receiver gets the raw value, while the field stores it after
         * CyString.convertBlankIfOnlySpace.
         */
        public void onChangedText(String text);
        /**
         * Forwarded unchanged from CyEventChangeKeyboardHeight; in this class nothing else reacts
         * to the height.
         */
        public void onChangedKeyboardHeight(float px_height);
        /**
         * Requested by the back arrow, after an empty text has already been committed as pending.
         */
        public void onRequestBack();
    }
    // ==============================================================
    //
    // private member
    //
    // ==============================================================
    private String            mDefaultText = "";
    /**
     * Full node width from setWidth; updateSize subtracts the side margins, the back arrow and the
     * cancel label from it to size the pill.
     */
    private float             mWidth;
    /**
     * Twice the pill height, written by updateSize; 70 at a header scale of 1.
     */
    private float             mHeight;
    //
    private final CyApplicationViewController mApplicationViewController;
    /**
     * Set to null in onFinal, which is why every callback path checks it for null before use.
     */
    private CyInputFieldEventReceiver         mReceiver;
    //
    private final CyColor mTextColor;
    /**
     * Also passed to the controller as the placeholder colour when the input area is tapped.
     */
    private final CyColor mDefaultTextColor;
    /**
     * Shared by the pill sprite and the keyboard background colour, so the edit area is drawn in
     * the same grey as the pill.
     */
    private final CyColor mTextBackgroundColor;
    /**
     * Last pill width used to render the field text; updateSize re-renders the field text only
     * when this width changes, and updateFieldText uses it as the base of its maximum width.
     */
    private float           mTextBackGroundWidth         = 0f;
    //
    private boolean    mNeedsStartInputKeyboard     = false;
    /**
     * Start and end requests arrive through onEvent and are acted on in onUpdateFrame; an end that
     * arrives while a start is still pending is only flagged here, so the start always runs first.
     */
    private boolean    mNeedsEndInputKeyboard       = false;
    //
    private float      mSettingFiledWidth            = 0f;
    //
    private float      mFontSize                 = 1.0f;
    // テキスト入力エリアのRect(UIの大きさ制御、interaction部分など)
    private final CyRect    mTextRect                 = new CyRect();
    // テキスト入力エリアの描画起点 y 座標補正値( rect.center -> 描画起点が一致しない)
    private float           mTextCenterFixY           = 0f;
    //
    private final CyInputFieldContext         mStateContext;
    //
    private final CyPrimitive           mBackground;
    /**
     * Pill behind the text; its _x, _y, _w and _h are read back by later layout steps, by
     * getTextRectFixWidth and by updateKeyboardEditAreaInClass.
     */
    private final CyLandExpansionSprite mTextBackground;
    //
    private final CyButton mInputAreaButton;
    //
    private final CyButton mCancelButton;
    /**
     * Its label texture is re-rendered on every updateSize call, even when texture changes are
     * disabled for the other sprites.
     */
    private final CySprite mCancelTextSprite;
    //
    private final CyButton mClearButton;
    /**
     * Drawn only while the state reports needsClearButton; its x position also decides where the
     * keyboard edit area ends once text is present.
     */
    private final CySprite mClearSprite;
    //
    private final CyButton mBackButton;
    //
    private final CySprite mSearchMark;
    /**
     * Placeholder sprite; its final position is copied to mFieldTextSprite so both texts share one
     * origin.
     */
    private final CySprite mDefaultTextSprite;
    /**
     * Committed field text, re-rendered by updateFieldText when the committed text or the pill
     * width changes.
     */
    private final CySprite mFieldTextSprite;

    /**
     * Creates every sprite and the four buttons but runs no updateSize, so sizes and positions
     * stay unset until setWidth or updateSize is called. The keyboard text is cleared through
     * addUIThread, and the closing updateKeyboardEditArea queues a layout from the still-unsized
     * mTextRect.
     */
    public CyNativeSearchTextInputField( final CyNodeContext context, CyApplicationViewController app
                                       , CyInputFieldEventReceiver receiver ) {
        super( context );
        mApplicationViewController = app;
        mReceiver                  = receiver;
        //
        final int _255 = 255;
        // Text colour for the keyboard edit area, applied when the input area is tapped. This
        // colour and the background colour pass an alpha of 255 explicitly, while the placeholder
        // colour uses the three-argument form.
        mTextColor            = new CyColor( 52, 61, 67, _255 );
        mDefaultTextColor     = new CyColor( 125, 136, 142 );
        mTextBackgroundColor  = new CyColor( 239, 239, 239, _255 );
        //
        mTextBackGroundWidth         = 0f;
        mNeedsStartInputKeyboard     = false;
        mNeedsEndInputKeyboard       = false;
        //
        mSettingFiledWidth            = 0f;
        //
        mFontSize           = 1.0f;
        mTextCenterFixY     = 0f;
        //
        mStateContext = new CyInputFieldContext( mApplicationViewController );
        //
        CyThreadManager.getInstance().addUIThread( true, this::initializeNativeBackground );
        //
        {
            // White rectangle behind everything; updateSize sets it to mWidth by mHeight.
            mBackground = new CyPrimitive();
            mBackground.setRGB( (byte)0xff, (byte)0xff, (byte)0xff );
        }
        {
            // Starts with the loader's blank texture; updateSize replaces it with a round-rect
            // texture unless texture changes are disabled.
            mTextBackground = new CyLandExpansionSprite( mContext.mTextureLoader.getBlankTexture() );
            mTextBackground.setRGB( mTextBackgroundColor.getRed(), mTextBackgroundColor.getGreen(), mTextBackgroundColor.getBlue() );
        }
        //
        mInputAreaButton  = createInputAreaButton( mApplicationViewController );
        //
        {
            mCancelButton = createCancelButton(mApplicationViewController);
            //
            mCancelTextSprite = new CySprite( mContext.mTextureLoader.getBlankTexture() );
            mCancelTextSprite.setRGB( mDefaultTextColor.getRed(), mDefaultTextColor.getGreen(), mDefaultTextColor.getBlue() );
        }
        {
            mClearButton  = createClearButton( mApplicationViewController );
            //
            mClearSprite = new CySprite( mContext.loadTextureFromPathWithScale( "cyicon_batu" ) );
            // Tinted with the same RGB values as mTextColor.
            mClearSprite.setRGB( (byte)52, (byte)61, (byte)67 );
        }
        {
            mBackButton = createBackButton( mApplicationViewController );
        }
        //
        addChild( mCancelButton );
        addChild( mClearButton );
        addChild( mInputAreaButton );
        addChild( mBackButton );
        //
        {
            // Tinted with the placeholder colour; its position and height anchor the vertical
            // alignment of the placeholder, the field text and the cancel label.
            mSearchMark = new CySprite( mContext.loadTextureFromPathWithScale( "scenebutton_4_1" ) );
            mSearchMark.setRGB( (byte)125, (byte)136, (byte)142 );
        }
        //
        {
            mDefaultTextSprite = new CySprite( mContext.mTextureLoader.getBlankTexture() );
            mDefaultTextSprite.setRGB( mDefaultTextColor.getRed(), mDefaultTextColor.getGreen(), mDefaultTextColor.getBlue() );
        }
        //
        {
            mFieldTextSprite = new CySprite( mContext.mTextureLoader.getBlankTexture() );
            mFieldTextSprite.setRGB( (byte)52, (byte)61, (byte)67 );
        }
        //
        updateKeyboardEditArea();
    }
    // ==============================================================
    //
    // public override
    //
    // ==============================================================
    public void onUpdateFrame() {
        // 状態更新
        if( mStateContext.needsUpdateFrame() ) {
            // Only WaitDrawAfterInputtingState returns true here, so content is refreshed on every
            // frame while that state is active.
            onChangedContent();
        }
        // Handles a start flagged by CyEventStartTextEdit; onStartInputKeyboard changes state,
        // notifies the receiver and re-lays out.
        if( mNeedsStartInputKeyboard ) {
            mNeedsStartInputKeyboard = false;
            //
            onStartInputKeyboard();
            // 終了要求が既にあれば即時に終了処理を行う
            if( mNeedsEndInputKeyboard ) {
                // onEndInputKeyboard notifies the receiver and sets mNeedsEndInputKeyboard again,
                // so the block below resets layout and state in this same call.
                onEndInputKeyboard();
            }
        }
        //
        if( mNeedsEndInputKeyboard ) {
            // The end reset re-lays out with the existing textures, then picks the display state
            // from the committed text: empty text shows the placeholder, anything else shows the
            // field text.
            mNeedsEndInputKeyboard = false;
            //
            onEndInputKeyboardInClass();
            //
            CyStateType stateType = CyString.isNullOrEmpty( mStateContext.getFieldText() ) ? CyStateType.STATE_SHOW_DEFAULT_TEXT : CyStateType.STATE_SHOW_FIELD_TEXT;
            mStateContext.changeState( stateType.ordinal() );
        }
        // 入力エリアサイズを UI へ反映
        if( mApplicationViewController.isOpenKeyboard() ) {
            // Width the keyboard edit area should have: the mTextRect width minus the right-hand
            // reserve from getTextRectFixWidth.
            final int number_field_width = (int)getInputWidth();
            
            // mSettingFiledWidth works as an in-flight marker: while a width update is queued it
            // holds a positive width, so only one update is queued at a time; the queued runnable
            // sets it back to 0.
            if( mApplicationViewController.getEditableTextFieldWidth() != number_field_width
                && mSettingFiledWidth <= 0f
            ) {
                mSettingFiledWidth = (float)number_field_width;
                //
                // 実際に設定
                CyThreadManager.getInstance().addUIThread( true, new Runnable(){
                    @Override
                    public void run() {
                        // The node can be released between queueing this runnable and running it.
                        if( isRelease() ) { return; }
                        //
                        final int _number_field_width = (int)getInputWidth();
                        //
                        if( mApplicationViewController.getEditableTextFieldWidth() != _number_field_width ) {
                            // The width is measured again when the runnable runs, because layout
                            // may have changed since it was queued, and it is applied only if it
                            // still differs.
                            mApplicationViewController.setEditableTextFieldWidthIfNeeds( _number_field_width );
                            //
                            mApplicationViewController.setNeedsDraw();
                        }
                        //
                        mSettingFiledWidth = 0f;
                    }
                });
            }
        }
        //
        super.onUpdateFrame();
    }
    //
    private float getInputWidth() {
        // Example at scale 1 with no keyboard text: an mTextRect width of 313.68 minus the 17.5
        // radius gives 296.18.
        return (mTextRect.getWidth() - getTextRectFixWidth());
    }
    //
    protected void updateImmediately() {
        // Runs the current state's per-frame hook, then promotes a pending text: the sprite is
        // rendered from the next text before that text becomes the committed one, and the display
        // state is chosen from the committed value. The layout is then recomputed with texture
        // regeneration enabled.
        mStateContext.updateFrame( mContext );
        //
        if( mStateContext.needsUpdateFieldText() ) {
            updateFieldText( mStateContext.getNextFieldText() );
            //
            mStateContext.onCompletedUpdateFieldText();
            //
            CyStateType stateType = CyString.isNullOrEmpty( mStateContext.getFieldText() ) ? CyStateType.STATE_SHOW_DEFAULT_TEXT : CyStateType.STATE_SHOW_FIELD_TEXT;
            mStateContext.changeState( stateType.ordinal() );
        }
        //
        updateSize( false );
    }
    //
    public void onRefreshScreen() {
        // Re-lays out with the existing pill and placeholder textures (the cancel label is still
        // re-rendered), then queues the keyboard edit layout, rebuilds sprite vertices and
        // requests a draw.
        updateSize( true );
        //
        updateKeyboardEditArea();
        //
        resetVertexSprite();
        //
        mContext.setNeedsDraw();
    }
    //
    private void resetVertexSprite()
    {
        // Covers all seven sprites that onDraw draws; the buttons are children and are not reset
        // here.
        mBackground.resetVertex();
        mTextBackground.resetVertex();
        mSearchMark.resetVertex();
        mDefaultTextSprite.resetVertex();
        mFieldTextSprite.resetVertex();
        mClearSprite.resetVertex();
        mCancelTextSprite.resetVertex();
    }
    // ==============================================================
    //
    // override
    //
    // ==============================================================
    public void draw( CyGraphicSystem g, CyCanvasViewPort view ) {
        // While the inputting state is active, the node is drawn through four scissor strips
        // around the edit area, so that rectangle stays unpainted; otherwise the base class draws
        // it.
        if( mStateContext.needsHollowedOut() ) {
            drawHollowedOut( g, view );
        }
        else {
            super.draw(g, view);
        }
    }
    //
    public void onDraw( CyGraphicSystem g ) {
        // Both backgrounds and the search icon always draw. The placeholder and field text are
        // skipped while hollowed out, and the field text also needs a non-empty committed string.
        mBackground.draw( g );
        mTextBackground.draw( g );
        //
        if( !mStateContext.needsHollowedOut() ) {
            if( mStateContext.needsDrawDefaultText() ) { mDefaultTextSprite.draw( g ); }
            else if( mStateContext.needsDrawInputtedText() && !CyString.isNullOrEmpty( mStateContext.getFieldText() ) ) {
                mFieldTextSprite.draw( g );
            }
        }
        //
        if( mStateContext.needsCancelButton() ) { mCancelTextSprite.draw( g ); }
        // The cancel label draws only in the inputting state; the clear icon draws only there and
        // only while the in-progress text is non-empty.
        if( mStateContext.needsClearButton() ) { mClearSprite.draw( g ); }
        //
        mSearchMark.draw( g );
    }
    //
    public boolean onEvent( int event_id, Object args ) {
        // Every event id, handled or not, returns true. Text and height payloads are cast from
        // args without checks, so senders have to pass a String or a Float.
        switch( event_id ) {
        case CyUIConfig.CyEventResetVertex:
            resetVertexSprite();
            return true;
            
        // キーボード入力終了
        case CyUIConfig.CyEventEndTextEdit:
        case CyUIConfig.CyEventChangeSearchStatus:
            // If a start is still waiting for onUpdateFrame, the end is only flagged so the start
            // runs first; otherwise onEndInputKeyboard notifies the receiver now and flags the
            // reset.
            if( mNeedsStartInputKeyboard ) {
                mNeedsEndInputKeyboard = true;
            }
            else {
                onEndInputKeyboard();
            }
            return true;
            
        // キーボード入力開始
        case CyUIConfig.CyEventStartTextEdit:
            // Only flags the start for onUpdateFrame and asks the controller for a redraw.
            mNeedsStartInputKeyboard = true;
            //
            mApplicationViewController.setNeedsDraw();
            return true;
        // 入力中の文字列
        case CyUIConfig.CyEventUpdateTextEdit:
            onReceivedInputtingText( ((String)args) );
            return true;
        // 入力確定した文字列
        case CyUIConfig.CyEventInputtedTextEdit:
            onReceivedInputtedText( ((String)args) );
            return true;
            
        // キーボードの高さ変更
        case CyUIConfig.CyEventChangeKeyboardHeight:
            onChangedKeyboardHeight( ((Float)args) );
            return true;
            
        default:
            break;
        }
        //
        return true;
    }
    // ==============================================================
    //
    // private
    //
    // ==============================================================
    //
    private void updateKeyboardEditAreaInClass() {
        // Device offsets are read now, but the width, font size and position are computed from
        // mTextRect and mTextBackground when the queued runnable runs, so they reflect the layout
        // at that time.
        final float left = mContext.mDeviceInfo._left;
        final float top  = mContext.mDeviceInfo._top;
        final CyRect rect = mTextRect;
        //
        CyThreadManager.getInstance().addUIThread( true, () -> {
            if( isRelease() ) { return; }
            //
            final float font_size_for_native = mFontSize;
            final int rect_width  = (int)getInputWidth();
            final int rect_height = (int)(rect.getHeight() * 2.0f);
            final int x = (int)(left + rect.getLeft());
            // Example at scale 1: mTextRect height 33 gives a height of 66, centred on the 35-high
            // pill at y 17.5, so y = top + 17.5 + (35 - 66) / 2 + mTextCenterFixY = top + 2 +
            // mTextCenterFixY.
            final int y = (int)(top + mTextBackground._y + ((mTextBackground._h - rect_height) * 0.5f) + mTextCenterFixY);
            //
            mApplicationViewController.setKeyboardLayout( x, y, rect_width, rect_height
                                                        , CyTextStatusParameter.CY_FONTNAME_DEFAULT, font_size_for_native );
        });
    }
    //
    @Override
    public void onFinal() {
        // Releases the textures of six self-drawn sprites (every one except the mBackground
        // primitive) plus the back arrow's texture, then drops the receiver and cleans up the
        // state machine.
        CyTextureLoaderForApplication loader = mContext.mTextureLoader;
        loader.releaseTexture( mTextBackground.getTexture() );
        //
        loader.releaseTexture( mDefaultTextSprite.getTexture() );
        loader.releaseTexture( mFieldTextSprite.getTexture() );
        //
        loader.releaseTexture( mSearchMark.getTexture() );
        //
        loader.releaseTexture( mClearSprite.getTexture() );
        loader.releaseTexture( mCancelTextSprite.getTexture() );
        //
        if( mBackButton != null ) {
            loader.releaseTexture( mBackButton.getSprite().getTexture() );
        }
        //
        mReceiver = null;
        //
        mStateContext.cleanup();
    }
    // ==============================================================
    //
    // public
    //
    // ==============================================================
    public void setAlpha( float alpha ) {
        // Alpha is clamped to 0..1 and scaled to 0..255: 0.5 gives 127, and 1.0 gives 255, stored
        // as byte 0xff. mBackground and the buttons are not changed here.
        final byte byte_alpha = (byte)((int)(CyMath.clamp01( alpha ) * 255.0));
        //
        mTextBackground.setAlpha( byte_alpha );
        mDefaultTextSprite.setAlpha( byte_alpha );
        mFieldTextSprite.setAlpha( byte_alpha );
        mSearchMark.setAlpha( byte_alpha );
        mCancelTextSprite.setAlpha( byte_alpha );
        mClearSprite.setAlpha( byte_alpha );
    }
    //
    public String getText() {
        // Returns the committed text, never null; a value from setText or from inputted text
        // appears here only after updateImmediately commits it.
        return mStateContext.getFieldText();
    }
    //
    public float getHeight() {
        return mHeight;
    }
    //
    public void setDefaultText( String text ) {
        // Only stored; the placeholder texture is rendered from it on the next updateSize with
        // texture changes enabled, and it becomes the keyboard placeholder when the input area is
        // tapped.
        mDefaultText = text;
    }
    //
    public void setText( String text ) {
        // Stores the text as pending, after CyString.convertBlankIfOnlySpace, and requests a
        // content update; the sprite changes when updateImmediately commits it.
        mStateContext.setInputtedText( text );
        //
        onChangedContent();
    }
    //
    public void showBackButton() {
        // Changes only the flag; the arrow gets its size and the pill shrinks when updateSize next
        // runs.
        mStateContext.setBackButtonVisibility( true );
        //
        onChangedContent();
    }
    //
    public void hideBackButton() {
        mStateContext.setBackButtonVisibility( false );
        //
        onChangedContent();
    }
    //
    public void setWidth( float width ) {
        // Recomputes the whole layout and regenerates textures for the new width.
        mWidth = width;
        //
        updateSize( false );
    }
    //
    public void updateSize( boolean disable_texture_change ) {
        // The cancel label's width is subtracted from the pill only while the current state shows
        // the label, so entering or leaving the inputting state changes the layout on the next
        // call.
        updateSize( mStateContext.needsCancelButton(), disable_texture_change );
    }
    //
    private void updateSize( boolean has_cancel_button, boolean disable_texture_change ) {
        // All metrics derive from a base height of 35 multiplied by the header area scale. Example
        // at scale 1: base_unit 13.23, icon 14.35, field font 11.64, cancel font 10.32, node
        // height 70, side margin 14.5.
        final float scale = mContext.mLayoutStatus.getHeaderAreaScale();
        //
        final float base_height = 35.0f * scale;
        final float base_unit   = base_height * 0.378f;
        //
        final float icon_size   = base_unit * 1.0847f;
        //
        final float text_height           = base_unit * 0.88f;
        final float out_of_fonts_font_size = base_unit * 0.78f;
        //
        mFontSize = text_height;
        //
        final CyTextStatus status = new CyTextStatus( text_height );
        final CyTextStatus out_of_font_status;
        //
        {
            CyTextStatusParameter status_param = new CyTextStatusParameter();
            status_param.setIsBold();
            //
            out_of_font_status = new CyTextStatus( out_of_fonts_font_size, status_param );
        }
        //
        status.setCalcData( "雑誌" );
        out_of_font_status.setCalcData( "キャンセル" );
        //
        final CyTexture text_texture = mContext.mTextureLoader
                                               .loadTextureFromTextWithRelease( "キャンセル", out_of_font_status
                                                                              , (int)mContext.mDeviceInfo._safeWidth
                                                                              , mCancelTextSprite.getTexture() );
        // The cancel label is rendered bold at the smaller font, limited to the safe device width,
        // from the same fixed string used for its metrics.
        mCancelTextSprite.changeTextureWithUV( text_texture );
        mCancelTextSprite.setSize( text_texture._width, text_texture._height );
        //
        mHeight = base_height * 2.0f;
        //
        final float width  = mWidth;
        final float height = mHeight;
        final float inner_base_width = 14.5f * scale;
        //
        final float y = (height - base_height) * 0.5f;
        final float text_sprite_height = (base_unit * 1.15f);
        //
        final boolean needs_back_button_visible = mStateContext.getBackButtonVisibility();
        //
        final float back_button_size  = (base_unit * 1.186f) * 1.1636f;
        final float back_button_x     = (base_unit * 1.05f) - (base_unit * 0.078125f);
        //
        // 戻るボタン
        {
            // Centred on the pill: 17.5 + (35 - 18.26) / 2 ≈ 25.87 at scale 1.
            mBackButton.setPosition( back_button_x, y + ((base_height - back_button_size) * 0.5f) );
            //
            if( needs_back_button_visible ) {
                // The touch area starts at half the arrow's x but never left of the side margin,
                // and spans the whole node height, because y - y is 0 and 2y + base_height equals
                // mHeight. At scale 1 its horizontal bounds are 14.5 (6.43 raised to the margin)
                // and 14.5 + 18.26 + 6.43 ≈ 39.19.
                mBackButton.setSize( back_button_size, back_button_size );
                //
                float touch_left = back_button_x * 0.5f;
                //
                if( touch_left < inner_base_width ) { touch_left = inner_base_width; }
                //
                mBackButton.setCollisionRect( touch_left, y - (y * 1.0f), touch_left + back_button_size + (back_button_x * 0.5f), (y * 2.0f) + base_height );
            }
            else {
                // A hidden arrow is sized to zero, and its touches are also refused by the
                // needsBackButton check in its touch-enable callback.
                mBackButton.setSize( 0f, 0f );
            }
        }
        //
        float text_area_width = (width - (inner_base_width * 2.0f));
        //
        mBackground.setSize( width, height );
        // The pill height is set before getTextBackgroundRadius reads it, so the radius is half of
        // base_height: 17.5 at scale 1.
        mTextBackground.setHeight( base_height );
        //
        final float bg_radius = getTextBackgroundRadius();
        //
        if( !disable_texture_change ) {
            // The round-rect texture is base_height square with half-height corners, and
            // setLeftEndUV receives the same radius.
            final CyRoundRectStatus rect_status = new CyRoundRectStatus( base_height, base_height, bg_radius );
            final CyTexture tex = mContext.mTextureLoader.loadTextureFromRoundRect( rect_status, mTextBackground.getTexture() );
            //
            mTextBackground.changeTextureWithUV( tex );
            mTextBackground.setLeftEndUV( bg_radius );
        }
        //
        // キャンセルボタンが設定されたとき、テキスト入力エリアの幅を調整
        if( has_cancel_button ) {
            // The pill shrinks by the label width plus a text_sprite_height gap on each side,
            // minus the right margin the label replaces. The label then ends text_sprite_height
            // before the node's right edge, for example at width - 15.21 at scale 1.
            text_area_width -= (mCancelTextSprite._w + (text_sprite_height * 2.0f)) - inner_base_width;
        }
        // 戻るボタンの表示 / 非表示によるテキスト入力エリアの幅調整
        if( needs_back_button_visible ) {
            // The arrow takes back_button_x on each side of itself in place of the left margin. At
            // scale 1 the pill shrinks by 18.26 + 2 × 12.86 - 14.5 ≈ 29.47 and starts at 43.97
            // instead of 14.5; a 375-wide node has a 346 pill without the arrow and a 316.53 pill
            // with it.
            text_area_width -= (back_button_size + back_button_x + back_button_x) - inner_base_width;
        }
        //
        mTextBackground.setWidth( text_area_width );
        //
        {
            mInputAreaButton.setSize( text_area_width, base_height );
        }
        //
        {
            mSearchMark.setSize( icon_size, icon_size );
            mClearSprite.setSize( icon_size, icon_size );
        }
        //
        final float default_text_witdh = mTextBackground._w - (bg_radius * 2.0f);
        //
        if( !disable_texture_change ) {
            // The placeholder is limited to the pill width minus both rounded ends: 346 - 35 = 311
            // for a 346 pill at scale 1.
            final CyTexture texture = mContext.mTextureLoader
                                              .loadTextureFromTextWithRelease( mDefaultText, status
                                                                             , (int)default_text_witdh
                                                                             , mDefaultTextSprite.getTexture() );
            mDefaultTextSprite.changeTextureWithUV( texture );
            mDefaultTextSprite.setSize( texture._width, texture._height );
        }
        //
        // 戻るボタンが有効であれば、戻るボタンの右側を x 座標の起点とする
        float _inner_base_width = inner_base_width;
        if( needs_back_button_visible ) {
            // The pill's left edge when the arrow shows: the arrow width plus its gap on both
            // sides.
            _inner_base_width = back_button_size + back_button_x + back_button_x;
        }
        //
        final float near_area_x = (mTextBackground._w + _inner_base_width);
        //
        mInputAreaButton.setPosition( _inner_base_width, y );
        mTextBackground.setPosition( _inner_base_width, y );
        //
        mSearchMark.setPosition( _inner_base_width + (bg_radius * 0.8f), ((height - mSearchMark._h) * 0.5f) );
        //
        // アイコンと文字の間は基準単位の 0.3 分の大きさをとるようにする
        final float field_text_x = mSearchMark._x + mSearchMark._w + (base_unit * 0.3f);
        // The search icon sits 0.8 of a radius inside the pill's left edge, and the text starts
        // 0.3 base_unit after the icon: at scale 1, 14.5 + 14 = 28.5, then 28.5 + 14.35 + 3.97 ≈
        // 46.82.
        final float clear_button_width   = mClearSprite._w;
        //
        // クリアボタン及び文字列出力に使用する領域の再定義
        mTextRect.setXY( field_text_x, mTextBackground._y + 1 );
        mTextRect.setSize( text_area_width - (field_text_x - _inner_base_width)
                         , mTextBackground._h - 2 );
        // 検索アイコンと文字の高さは同じにする
        final float py_fix_for_font = status.ascender - status.capHeight;
        // Shifting by ascender - capHeight puts the text's cap line at the icon's top, and the
        // next line centres the cap height against the icon.
        final float py_font_base_line = mSearchMark._y - py_fix_for_font;
        //
        mDefaultTextSprite.setPosition( field_text_x, py_font_base_line + ((mSearchMark._h - status.capHeight) * 0.5f) );
        //
        float fixed_field_text_py = py_font_base_line + ((mSearchMark._h - mDefaultTextSprite._h) * 0.5f);
        // This works out to (placeholder sprite height - capHeight) / 4, the offset
        // updateKeyboardEditAreaInClass adds to the edit area's y.
        mTextCenterFixY = (mDefaultTextSprite._y - fixed_field_text_py) * 0.5f;
        //
        mFieldTextSprite.setPosition( mDefaultTextSprite._x, mDefaultTextSprite._y );
        //
        final float clear_button_x = near_area_x - bg_radius - (clear_button_width * 0.5f);
        mClearButton.setPosition( clear_button_x, mTextBackground._y );
        mClearButton.setSize( near_area_x - mClearButton.getX(), mTextBackground._h );
        //
        mClearSprite.setPosition( clear_button_x, (height - mClearSprite._h) * 0.5f );
        //
        // 入力キャンセルボタンは検索アイコンと文字列の高さは同じにする
        float cutoff_fix_y_for_font = out_of_font_status.ascender - out_of_font_status.capHeight;
        // Same cap-line alignment as the placeholder, using the bold cancel font's metrics.
        float cutoff_base_line = mSearchMark._y - cutoff_fix_y_for_font;
        //
        mCancelTextSprite.setPosition( near_area_x + text_sprite_height
                                     , cutoff_base_line + ((mSearchMark._h - out_of_font_status.capHeight) * 0.5f) );
        //
        mCancelButton.setPosition( mCancelTextSprite._x - (mFontSize * 0.5f), mBackground._y );
        mCancelButton.setSize( (mBackground._x + mBackground._w) - mCancelButton.getX(), mBackground._h );
        //
        final float text_background_width = mTextBackground._w;
        // The pending text is preferred when non-empty, but nothing is committed here, so
        // updateImmediately renders again when it commits a differing text.
        if( mTextBackGroundWidth != text_background_width ) {
            mTextBackGroundWidth = text_background_width;
            // 即時、フィールド文字列の更新を行う
            String next_field_text = mStateContext.getNextFieldText();
            updateFieldText( CyString.isNullOrEmpty( next_field_text ) ? mStateContext.getFieldText() : next_field_text );
        }
        //
        updateKeyboardEditArea();
        //
        resetVertexSprite();
    }
    //
    private float getTextBackgroundRadius() {
        // Half the pill height, which gives fully rounded ends; 17.5 at scale 1.
        return (mTextBackground._h * 0.5f);
    }
    //
    private float getTextRectFixWidth() {
        // With no keyboard text the edit area stops one radius short of the pill's right edge;
        // once text exists it stops 0.35 of the icon width left of the clear icon. For a 375 node
        // at scale 1 the right end is 343 when empty and about 330.8 with text.
        if( CyString.isNullOrEmpty( mApplicationViewController.getKeyboardTextForGL() ) ) {
            return getTextBackgroundRadius();
        }
        
        return (mTextBackground._x + mTextBackground._w) - mClearSprite._x + (mClearSprite._w * 0.35f);
    }
    //
    private void updateKeyboardEditArea() {
        updateKeyboardEditAreaInClass();
    }
    //
    private void updateFieldText( String text ) {
        // The limit starts from the last recorded pill width, minus the text's offset into the
        // pill and half an icon width: 346 - 32.32 - 7.18 ≈ 306 at scale 1. mFontSize comes from
        // the last updateSize.
        final int max_width = (int)(mTextBackGroundWidth - (mFieldTextSprite._x - mTextBackground._x)
                                    - (mSearchMark._w * 0.5f));
        final CyTextStatus status = new CyTextStatus( mFontSize );
        //
        final CyTexture texture = mContext.mTextureLoader
                                          .loadTextureFromTextWithRelease( text, status
                                                                         , max_width, mFieldTextSprite.getTexture() );
        mFieldTextSprite.changeTextureWithUV( texture );
        mFieldTextSprite.setSize( texture._width, texture._height );
    }
    //
    private void drawHollowedOut( CyGraphicSystem g, CyCanvasViewPort view ) {
        // Calls onDraw four times, each clipped to one strip around mTextRect, so the rectangle
        // from the text start to the edit area's right end stays unpainted. field_right matches
        // getInputWidth, the same width sent to setKeyboardLayout. The original scissor is
        // restored before the children are drawn.
        super.setCanvasViewPort( view );
        //
        final float view_x = view._x;
        final float view_y = view._y;
        //
        final int original_scissor_x = view._scissorX;
        final int original_scissor_y = view._scissorY;
        final int original_scissor_w = view._scissorW;
        final int original_scissor_h = view._scissorH;
        //
        final CyRect region = mTextRect;
        //
        final float field_right = region.getWidth() - getTextRectFixWidth();
        // === [ 左側面 ] ===
        view._scissorX = (int)(_nodeX + view_x);
        view._scissorY = (int)(_nodeY + view_y);
        view._scissorW = (int)(region.getLeft());
        view._scissorH = original_scissor_h;
        g.setViewPort( view );
        onDraw( g );
        // === [ 上部 ] ===
        view._scissorX = (int)(_nodeX + view_x + region.getLeft());
        view._scissorY = (int)(_nodeY + view_y);
        view._scissorW = (int)(1f + field_right);
        view._scissorH = (int)(region.getTop());
        g.setViewPort( view );
        onDraw( g );
        // === [ 右側面 ] ===
        view._scissorX = (int)(_nodeX + view_x + region.getLeft() + field_right);
        view._scissorY = original_scissor_y;
        view._scissorW = (int)(original_scissor_w - field_right - region.getLeft());
        view._scissorH = original_scissor_h;
        g.setViewPort( view );
        onDraw( g );
        // === [ 底部 ] ===
        view._scissorX = (int)(_nodeX + view_x + region.getLeft());
        view._scissorY = (int)(_nodeY + view_y + region.getTop() + region.getHeight());
        view._scissorW = (int)(1f + field_right);
        view._scissorH = (int)(original_scissor_h - region.getTop() - region.getHeight());
        g.setViewPort( view );
        onDraw( g );
        // ===
        view._scissorX = original_scissor_x;
        view._scissorY = original_scissor_y;
        view._scissorW = original_scissor_w;
        view._scissorH = original_scissor_h;
        g.setViewPort( view );
        //
        final int child_count = _children.size();
        for( int i=0; i < child_count; ++i ) {
            CyNode child_node = _children.get( i );
            //
            child_node.draw( g, view );
            // CyScrollViewer 等、内部で CyCanvasViewPort の書き換えを行う可能性がある場合のコード
            if( child_node.needsChangeViewPort() ) {
                view._x = view_x;
                view._y = view_y;
                //
                view._scissorX = original_scissor_x;
                view._scissorY = original_scissor_y;
                view._scissorW = original_scissor_w;
                view._scissorH = original_scissor_h;
                g.setViewPort( view );
            }
        }
    }
    //
    private void initializeNativeBackground() {
        // Queued from the constructor; the node may already be released when it runs.
        if( isRelease() ) { return; }
        // キーボード入力値を空にしておく
        mApplicationViewController.setKeyboardText( "" );
    }
    //
    private CyButton createInputAreaButton( final CyApplicationViewController app ) {
        // The tap handler does its work through addUIThread rather than inside the touch callback.
        final CyButtonStatus status = new CyButtonStatus();
        {
            status.touchEnableCallback = ( CyButton button, CyTouch touch ) -> {
                return app.canButtonTouch();
            };
            status.touchUpCallback = ( CyButton button ) -> {
                CyThreadManager.getInstance().addUIThread( true, new Runnable(){
                    public void run() {
                        createInputAreaButtonInCallback( button );
                    }
                });
            };
        }
        //
        return new CyButton( mContext, app, status );
    }
    //
    private void createInputAreaButtonInCallback( CyButton button ) {
        // The work runs after the touch through the addUIThread queue, so the node may already be
        // released.
        if( isRelease() ) { return; }
        //
        if( mApplicationViewController == null ) { return; }
        //
        button.cancelTouchDown();
        //
        if( mApplicationViewController.isMenuCloseFinish() && mApplicationViewController.isContentMenuCloseFinish() ) {
            // キーワード以外の検索条件を初期化
            mApplicationViewController.getAppViewInteractor()
                                      .getSearchMetadataParameter()
                                      .resetAllRequestWithoutSettingKeyword();
            //
            mApplicationViewController.setKeyboardTextColor( mTextColor );
            // Text and background colours are set on the controller before the keyboard opens.
            mApplicationViewController.setKeyboardBackgroundColor( mTextBackgroundColor );
            //
            mApplicationViewController.openKeyboard();
            // The opening tap is cancelled across the controller, then CyEventStartTextEdit is
            // raised on this node, which onEvent only flags for onUpdateFrame.
            mApplicationViewController.event( CyUIConfig.CyEventTouchesCancelled, null );
            // === [ キーボード表示 ] =====
            event( CyUIConfig.CyEventStartTextEdit, null );
            // ============================
            mApplicationViewController.setKeyboardPlaceHolderText( mDefaultText );
            mApplicationViewController.setKeyboardPlaceHolderTextColor( mDefaultTextColor );
            //
            // 現在の文字列を設定し、カーソルを末尾に置く
            String current_field_text = mStateContext.getFieldText();
            // getFieldText returns an empty string rather than null, so the cursor index is 0 for
            // an empty field.
            mApplicationViewController.setKeyboardText( current_field_text, current_field_text.length() );
        }
    }
    //
    private CyButton createCancelButton( final CyApplicationViewController app ) {
        final CyButtonStatus status = new CyButtonStatus();
        {
            status.touchEnableCallback = new CyButton.CyButtonTouchEnableCallback() {
                public boolean onFinished( CyButton button, CyTouch touch ) {
                    // Touches pass only while the inputting state shows the label.
                    return (mStateContext.needsCancelButton() && app.canButtonTouch());
                }
            };
            status.touchDownCallback = ( CyButton button ) -> {
                // Half alpha while pressed; full alpha returns on release and on cancel.
                button.setAlpha( (byte)0x7F );
            };
            status.touchUpCallback = ( CyButton button ) -> {
                button.cancelTouchDown();
                button.setAlpha( (byte)0xff );
                //
                if( app.isMenuCloseFinish() && app.isContentMenuCloseFinish() ) {
                    // Acts only after both menus have finished closing, like the other buttons.
                    cancelInput();
                }
            };
            status.touchCancelCallback = ( CyButton button ) -> {
                button.setAlpha( (byte)0xff );
            };
        }
        //
        return new CyButton( mContext, app, status );
    }
    /**
     * Clears the keyboard text before closing the keyboard; the committed field text is not
     * touched here.
     */
    private void cancelInput() {
        mApplicationViewController.setKeyboardText( "" );
        //
        mApplicationViewController.closeKeyboard();
    }
    //
    private CyButton createClearButton( final CyApplicationViewController app ) {
        final CyButtonStatus status = new CyButtonStatus();
        {
            status.touchEnableCallback = new CyButton.CyButtonTouchEnableCallback() {
                public boolean onFinished( CyButton button, CyTouch touch ) {
                    // Touches pass only while the clear icon is shown, that is, in the inputting
                    // state with non-empty in-progress text.
                    return (mStateContext.needsClearButton() && app.canButtonTouch());
                }
            };
            status.touchUpCallback = ( CyButton button ) -> {
                button.cancelTouchDown();
                //
                if( app.isMenuCloseFinish() && app.isContentMenuCloseFinish() ) {
                    clearInput();
                }
            };
        }
        //
        return new CyButton( mContext, app, status );
    }
    //
    private void clearInput() {
        // Clears only the keyboard text; the keyboard stays open and the committed text is not
        // touched here.
        mApplicationViewController.setKeyboardText( "" );
    }
    //
    private CyButton createBackButton( final CyApplicationViewController app ) {
        final CyButtonStatus status = new CyButtonStatus();
        {
            status.touchEnableCallback = ( CyButton button, CyTouch touch ) -> {
                // Touches pass only after showBackButton has enabled the arrow.
                return app.canButtonTouch() && mStateContext.needsBackButton();
            };
            status.touchDownCallback = ( CyButton button ) -> {
                button.setAlpha( (byte)0x7F );
            };
            status.touchUpCallback = ( CyButton button ) -> {
                button.cancelTouchDown();
                button.setAlpha( (byte)0xff );
                //
                if( app.isMenuCloseFinish() && app.isContentMenuCloseFinish() ) {
                    // The empty text is committed first, so the receiver's onChangedText sees an
                    // empty string before onRequestBack.
                    onReceivedInputtedText( "" );
                    //
                    transitForBack();
                }
            };
            status.touchCancelCallback = ( CyButton button ) -> {
                button.setAlpha( (byte)0xff );
            };
        }
        //
        final CyButtonTextureLoaderNoChange loader = new CyButtonTextureLoaderNoChange();
        //
        CyTransparentButton button = new CyTransparentButton( mContext, app, status, loader );
        //
        button.setRGB( (byte)0x00, (byte)0x00, (byte)0x00 );
        // Black tint at full alpha over the left-arrow texture loaded below.
        button.setAlpha( (byte)0xff );
        //
        button.getSprite().changeTextureWithUV( mContext.loadTextureFromPathWithResourceType( "cyicon_leftarrow" ) );
        //
        return button;
    }
    //
    private void transitForBack() {
        if( mReceiver == null ) { return; }
        //
        mReceiver.onRequestBack();
    }
    //
    private void onStartInputKeyboard() {
        // Under the shared CY_SYNCHRO_GL lock, the state moves from either display state into
        // inputting (an inputting state ignores this), the receiver is told, and the relayout runs
        // afterwards so the cancel label now narrows the pill.
        synchronized( CyUIConfig.CY_SYNCHRO_GL ) {
            mStateContext.onStartKeyboardMode( mContext );
            //
            if( mReceiver != null ) { mReceiver.onEnteredKeyboardMode(); }
            //
            updateSize( true );
            //
            updateKeyboardEditArea();
            //
            mContext.setNeedsDraw();
        }
    }
    //
    private void onReceivedInputtingText( String text ) {
        synchronized( CyUIConfig.CY_SYNCHRO_GL )
        {
            // The receiver sees every change, while the state machine requests a redraw only when
            // the clear icon should appear or disappear.
            if( mReceiver != null ) { mReceiver.onChangingText( text ); }
            //
            mStateContext.onInputtingText( mContext, text );
        }
    }
    //
    private void onReceivedInputtedText( String text ) {
        synchronized( CyUIConfig.CY_SYNCHRO_GL )
        {
            // Stored as pending; the text becomes visible once updateImmediately commits it.
            mStateContext.setInputtedText( text );
            //
            if( mReceiver != null ) { mReceiver.onChangedText( text ); }
            //
            onChangedContent();
        }
    }
    //
    private void onChangedKeyboardHeight( final float height ) {
        synchronized( CyUIConfig.CY_SYNCHRO_GL ) {
            if( mReceiver == null ) { return; }
            //
            mReceiver.onChangedKeyboardHeight( height );
        }
    }
    //
    private void onEndInputKeyboard() {
        synchronized( CyUIConfig.CY_SYNCHRO_GL ) {
            // Only notifies and flags; the relayout and the return to a display state happen in
            // onUpdateFrame.
            if( isRelease() ) { return; }
            //
            if( mReceiver != null ) { mReceiver.onLeavedKeyboardMode(); }
            //=========================
            mNeedsEndInputKeyboard = true;
            //
            mApplicationViewController.setNeedsDraw();
        }
    }
    //
    private void onEndInputKeyboardInClass() {
        // The relayout keeps the existing textures; onUpdateFrame selects the display state right
        // after this returns.
        updateSize( true );
        //
        updateKeyboardEditArea();
        //
        onChangedContent();
    }
    // ===============================================================
    //
    // inner class
    //
    // ===============================================================
    private enum CyStateType {
        /**
         * Ordinals are the state machine keys, both when the map is built and in every changeState
         * call.
         */
        STATE_SHOW_DEFAULT_TEXT
        , STATE_SHOW_FIELD_TEXT
        , STATE_INPUTTING_TEXT
        , STATE_WAIT_DRAW_AFTER_INPUTTING
    }
    //
    private static class CyInputFieldContext
    {
        private final CyApplicationViewController                    mApplicationViewController;
        /**
         * Starts in the placeholder state.
         */
        private final CyStateMachine<CyInputFieldContext, BaseState> mStateMachine;
        //
        private String         mFieldText     = "";
        /**
         * mFieldText is what the sprite shows and mNextFieldText is the pending value from
         * setInputtedText; needsUpdateFieldText is true whenever they differ.
         */
        private String         mNextFieldText = "";
        //
        private boolean        mHasBackButton = false;
        //
        public CyInputFieldContext( CyApplicationViewController app ) {
            mApplicationViewController = app;
            //
            Map<Integer, BaseState> map = new HashMap<>();
            {
                map.put( CyStateType.STATE_SHOW_DEFAULT_TEXT.ordinal(), new DefaultTextState() );
                map.put( CyStateType.STATE_SHOW_FIELD_TEXT.ordinal(), new InputtedTextState() );
                map.put( CyStateType.STATE_INPUTTING_TEXT.ordinal(), new InputtingTextState() );
                map.put( CyStateType.STATE_WAIT_DRAW_AFTER_INPUTTING.ordinal(), new WaitDrawAfterInputtingState() );
            }
            //
            mStateMachine = new CyStateMachine<>( this, map, CyStateType.STATE_SHOW_DEFAULT_TEXT.ordinal() );
        }
        //
        public void changeState( Integer nextState ) {
            mStateMachine.changeState( nextState );
        }
        //
        public void updateFrame( CyNodeContext context ) {
            mStateMachine.getState().updateFrame( context, this );
        }
        //
        public boolean needsHollowedOut() {
            return mStateMachine.getState().needsHollowedOut();
        }
        //
        public boolean needsDrawDefaultText() {
            return mStateMachine.getState().needsDrawDefaultText();
        }
        //
        public boolean needsDrawInputtedText() {
            return mStateMachine.getState().needsDrawInputtedText();
        }
        //
        public boolean needsUpdateFieldText() {
            return !CyString.equalsString( mFieldText, mNextFieldText );
        }
        //
        public boolean needsCancelButton() {
            return mStateMachine.getState().needsCancelButton();
        }
        //
        public boolean needsClearButton() {
            return mStateMachine.getState().needsClearButton();
        }
        //
        public boolean needsBackButton() {
            return mHasBackButton;
        }
        //
        public boolean existsFieldText() {
            return !CyString.isNullOrEmpty( mFieldText );
        }
        //
        public boolean isOpenKeyboard() {
            return mApplicationViewController.isOpenKeyboard();
        }
        //
        public String getFieldText() {
            return mFieldText == null ? "" : mFieldText;
        }
        //
        public String getNextFieldText() {
            return mNextFieldText == null ? "" : mNextFieldText;
        }
        //
        public void onCompletedUpdateFieldText() {
            // Called after the sprite has been rendered from the pending text, so the two values
            // match until the next setInputtedText.
            mFieldText = mNextFieldText;
        }
        //
        public void setInputtedText( String text ) {
            mNextFieldText = CyString.convertBlankIfOnlySpace( text );
        }
        //
        public void onStartKeyboardMode( CyNodeContext context ) {
            // Delegated to the current state; only the two display states react.
            mStateMachine.getState().startKeyboardMode( context, this );
        }
        //
        public void onInputtingText( CyNodeContext context, String text ) {
            // Only the inputting state reacts.
            mStateMachine.getState().onInputtingText( context, this, text );
        }
        //
        public boolean getBackButtonVisibility() {
            return mHasBackButton;
        }
        //
        public void setBackButtonVisibility( boolean hasBackButton ) {
            // Read by updateSize for layout and by the back button's touch-enable check.
            mHasBackButton = hasBackButton;
        }
        //
        public boolean needsUpdateFrame() {
            return mStateMachine.getState().needsUpdateFrame();
        }
        //
        public void cleanup() {
            mStateMachine.cleanup();
        }
    }
    // === [ State ] ===============================================
    private static class BaseState implements CyStateMachineState<CyInputFieldContext>
    {
        /**
         * The defaults draw no optional parts, need no frame updates and ignore keyboard events;
         * each subclass overrides only what it shows or handles.
         */
        @Override
        public void setup( CyInputFieldContext context ) {
            ;
        }
        //
        @Override
        public void cleanup( CyInputFieldContext context ) {
            ;
        }
        //
        public void updateFrame( CyNodeContext context, final CyInputFieldContext field_context ) {
            ;
        }
        //
        public void startKeyboardMode( CyNodeContext context, final CyInputFieldContext field_context ) {
            ;
        }
        //
        public boolean needsUpdateFrame() {
            return false;
        }
        //
        public boolean needsDrawDefaultText() {
            return false;
        }
        //
        public boolean needsDrawInputtedText() {
            return false;
        }
        //
        public boolean needsCancelButton() {
            return false;
        }
        //
        public boolean needsClearButton() {
            return false;
        }
        //
        public boolean needsHollowedOut() {
            return false;
        }
        //
        public void onInputtingText( CyNodeContext context, CyInputFieldContext field_context, String text ) {
            ;
        }
    }
    //
    private static class DefaultTextState extends BaseState
    {
        // ============================================================
        //
        // override
        //
        // ============================================================
        @Override
        public void startKeyboardMode( CyNodeContext context, final CyInputFieldContext field_context ) {
            // Starting input from the placeholder switches to the inputting state and requests a
            // redraw.
            field_context.changeState( CyStateType.STATE_INPUTTING_TEXT.ordinal() );
            //
            context.setNeedsDraw();
        }
        //
        @Override
        public boolean needsDrawDefaultText() {
            return true;
        }
    }
    // === [ InputtedTextState ] ===================================
    private static class InputtedTextState extends BaseState
    {
        // ============================================================
        //
        // override
        //
        // ============================================================
        @Override
        public void startKeyboardMode( CyNodeContext context, final CyInputFieldContext field_context ) {
            // Starting input while committed text is shown also switches to the inputting state.
            field_context.changeState( CyStateType.STATE_INPUTTING_TEXT.ordinal() );
            //
            context.setNeedsDraw();
        }
        //
        @Override
        public boolean needsDrawInputtedText() {
            return true;
        }
    }
    // === [ InputtingTextState ] ==================================
    private static class InputtingTextState extends BaseState
    {
        /**
         * Latest in-progress text, used only to decide whether the clear icon is shown.
         */
        private String  mInputtingText;
        // ============================================================
        //
        // override
        //
        // ============================================================
        @Override
        public void setup( final CyInputFieldContext field_context ) {
            // Seeded from the committed text, so a field that already had text shows the clear
            // icon as soon as input starts.
            mInputtingText = field_context.getFieldText();
        }
        //
        @Override
        public boolean needsCancelButton() {
            return true;
        }
        //
        @Override
        public boolean needsClearButton() {
            return !CyString.isNullOrEmpty( mInputtingText );
        }
        //
        @Override
        public boolean needsHollowedOut() {
            // Makes draw use the scissor strips so the keyboard edit area is not painted over.
            return true;
        }
        //
        @Override
        public void onInputtingText( CyNodeContext context, final CyInputFieldContext field_context, String text ) {
            // A repeated text is ignored.
            if( CyString.equalsString( mInputtingText, text ) ) { return; }
            //
            boolean apply_needs_clear_button = needsClearButton();
            //
            mInputtingText = text;
            //
            // クリアボタン表示の有無が変化した場合のみ、再描画を行う
            if( apply_needs_clear_button == needsClearButton() ) { return; }
            //
            context.setNeedsDraw();
        }
    }
    // === [ WaitDrawAfterInputtingState ] =========================
    private static class WaitDrawAfterInputtingState extends BaseState
    {
        // ============================================================
        //
        // override
        //
        // ============================================================
        @Override
        public void updateFrame( CyNodeContext context, final CyInputFieldContext field_context ) {
            // While the keyboard is still open the state keeps asking for frame updates; once it
            // is closed, it settles on the field or placeholder state depending on whether
            // committed text exists.
            if( field_context.isOpenKeyboard() ) {
                context.setNeedsUpdateFrame();
            }
            else {
                CyStateType state = field_context.existsFieldText() ? CyStateType.STATE_SHOW_FIELD_TEXT : CyStateType.STATE_SHOW_DEFAULT_TEXT;
                field_context.changeState( state.ordinal() );
            }
            //
            context.setNeedsDraw();
        }
        //
        @Override
        public boolean needsUpdateFrame() {
            // This makes onUpdateFrame call onChangedContent on every frame while the state is
            // active.
            return true;
        }
    }
}
