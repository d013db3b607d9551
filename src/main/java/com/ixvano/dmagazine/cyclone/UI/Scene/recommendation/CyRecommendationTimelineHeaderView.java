/*
 * Draws the top header of the recommendation timeline: a white bar with a black back-arrow button
 * at the left, a menu button at the right and a centred black media name between them. Layout
 * comes from the safe width and the list header height in the node context, at construction and
 * again on every screen refresh. setMediaName only stages a new name, and the next onUpdateFrame
 * applies it using the font size and width saved by the last layout. Both buttons forward releases
 * to the presenter, which onFinal clears so that later touches do nothing.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButtonStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyColorResourcesButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyResourcesButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyTextView;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyTransparentButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.Implements.CyButtonTextureLoaderDefault;
import com.ixvano.dmagazine.cyclone.UI.Parts.Implements.CyButtonTextureLoaderNoChange;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyColor;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

public class CyRecommendationTimelineHeaderView extends CyPositioningNode {

    /**
     * Receives the back and menu actions; it is cleared in onFinal, and both touch-up callbacks
     * check it for null before calling it.
     */
    private CyRecommendationPresenter mPresenter;

    private float mHeaderWidth;
    private float mHeaderHeight;
    private float mFontSize;
    /**
     * Width of the text view fitted between the two buttons; it is recomputed on each layout and
     * reused when a staged name is applied.
     */
    private int mMaxTextWidth;

    private float mTextMarginX;

    /**
     * Section passed to the presenter when the menu button is released; it stays null until
     * setTargetSection is called.
     */
    private CyRecommendationSection mTargetSection;

    // 描画系
    private final CyPrimitive mBackgroundPrimitive;

    // 更新系
    private String mMediaName;
    /**
     * Name staged by setMediaName; mMediaName holds the one on screen, and the two are compared on
     * each frame update.
     */
    private String mNextMediaName;

    private final CyTextView mMediaNameView;

    // アイコン
    private final CyTransparentButton mBackButton;
    private final CyButton mMenuButton;


    public CyRecommendationTimelineHeaderView(CyNodeContext context, CyApplicationViewController controller, CyRecommendationPresenter presenter) {
        super(context);

        mPresenter = presenter;

        // The children must exist before resetPositionAndSize, which sizes and positions all of
        // them.
        mBackButton = createBackButton(controller);
        mMenuButton = createMenuButton(controller);
        mMediaNameView = createMediaNameView();
        mBackgroundPrimitive = createBackgroundPrimitive();

        addChild(mMediaNameView);
        addChild(mBackButton);
        addChild(mMenuButton);

        resetPositionAndSize();

        // Starts fully opaque, since 1f maps to alpha 255.
        fadeAnimation(1f);
    }

    @Override
    public void onUpdateFrame() {
        changeTitleTextIfNeeds();
    }

    @Override
    public void onRefreshScreen() {
        // Re-derives every size from the device info, so a change in safe width or header height
        // lays out the buttons and text again.
        resetPositionAndSize();
    }

    @Override
    public void onDraw(CyGraphicSystem graphicSystem) {
        graphicSystem.draw(mBackgroundPrimitive);
    }

    public void fadeAnimation(float per) {
        // The scaled value is clamped to 0..255, e.g. 0.5 gives 127.5, narrowed to 127; 1 gives
        // 255, which is stored as the byte bit pattern 0xFF.
        final byte transparent = (byte)Math.min(255f, Math.max(0f, per * 255f));
        mBackgroundPrimitive.setAlpha(transparent);
        mBackButton.setAlpha(transparent);
        mMenuButton.setAlpha(transparent);
        mMediaNameView.setAlpha(transparent);
    }

    @Override
    public void onFinal() {

        CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;

        // The back arrow texture was loaded by this view in createBackButton, so it is released
        // here.
        textureLoader.releaseTexture(mBackButton.getSprite().getTexture());

        // With the presenter cleared, any later button release does nothing because of the null
        // checks in the touch-up callbacks.
        mPresenter = null;
        mTargetSection = null;
    }

    public void setMediaName(String mediaName) {
        // This compares against the pending name, not the one already shown; the text only changes
        // on the next onUpdateFrame.
        if (CyString.equalsString(mediaName, mNextMediaName)) {
            return;
        }

        mNextMediaName = mediaName;

        // Requests a frame update so that onUpdateFrame runs and applies the staged name.
        mContext.setNeedsUpdateFrame();
    }

    public void setTargetSection(CyRecommendationSection targetSection) {
        mTargetSection = targetSection;
    }

    public float getHeight() {
        return mHeaderHeight;
    }

    // private

    private CyTransparentButton createBackButton(CyApplicationViewController controller) {

        CyButtonStatus buttonStatus = new CyButtonStatus();
        // Touches are accepted only while the controller allows button touches.
        buttonStatus.touchEnableCallback = (button, touch) -> controller.canButtonTouch();
        // Pressing dims the arrow to half alpha; release and cancel restore full alpha.
        buttonStatus.touchDownCallback = button -> button.setAlpha((byte)0x7F);
        buttonStatus.touchUpCallback = button -> {

            button.cancelTouchDown();

            button.setAlpha((byte)0xFF);

            // Going back happens only once both the menu and the content menu have finished
            // closing; a release during their closing only restores the button.
            if (controller.isMenuCloseFinish() && controller.isContentMenuCloseFinish()){

                if (mPresenter != null) mPresenter.backToList();
            }
        };
        buttonStatus.touchCancelCallback = button -> button.setAlpha((byte)0xFF);

        CyTransparentButton button = new CyTransparentButton(mContext, controller,
                buttonStatus,
                new CyButtonTextureLoaderNoChange());

        // Tints the arrow black against the white bar.
        button.setRGB((byte)0x00, (byte)0x00, (byte)0x00);

        CySprite sprite = button.getSprite();
        // The arrow icon is loaded by resource name and replaces the sprite texture together with
        // its UV mapping.
        CyTexture sprite_texture = mContext.loadTextureFromPathWithResourceType("cyicon_leftarrow");

        sprite.changeTextureWithUV(sprite_texture);

        return button;
    }

    private CyResourcesButton createMenuButton(CyApplicationViewController controller) {

        final CyButtonStatus buttonStatus = new CyButtonStatus();
        buttonStatus.touchEnableCallback = (button, touch) -> controller.canButtonTouch();
        // The selected state shows the selected colour set below while the button is pressed.
        buttonStatus.touchDownCallback = button -> button.setIsSelected(true);
        buttonStatus.touchUpCallback = button -> {

            button.cancelTouchDown();

            button.setIsSelected(false);

            if (controller.isMenuCloseFinish() && controller.isContentMenuCloseFinish()){

                // Passes the section last given to setTargetSection, which may be null.
                if (mPresenter != null) mPresenter.openMenu(mTargetSection);
            }
        };
        buttonStatus.touchCancelCallback = button -> button.setIsSelected(false);

        final String ID = "contentmenu_button_port";
        CyButtonTextureLoaderDefault buttonTextureLoader = new CyButtonTextureLoaderDefault(ID);

        CyColorResourcesButton colorResourcesButton = new CyColorResourcesButton(mContext, controller, buttonStatus, buttonTextureLoader);
        // Half grey at half alpha while selected.
        colorResourcesButton.setSelectedColor(new CyColor(0x7F, 0x7F, 0x7F, 0x7F));

        return colorResourcesButton;
    }

    private CyTextView createMediaNameView() {
        return new CyTextView(mContext);
    }

    private CyPrimitive createBackgroundPrimitive() {

        CyPrimitive primitive = new CyPrimitive();
        primitive.setRGB((byte)0xFF, (byte)0xFF, (byte)0xFF);

        return primitive;
    }

    private void resetPositionAndSize() {

        CyDeviceInfo deviceInfo = mContext.mDeviceInfo;
        CyLayoutStatus layoutStatus = mContext.mLayoutStatus;

        // The safe width is truncated to whole pixels before layout.
        setHeaderSize((int)deviceInfo._safeWidth, layoutStatus.getListHeaderHeight());
        setNodeY(deviceInfo._top);
    }

    private void setHeaderSize(float width, float height) {

        mHeaderWidth = width;
        mHeaderHeight = height;

        mBackgroundPrimitive.setSize(width, height);
        mBackgroundPrimitive.resetVertex();

        // With a header 400 wide and 100 high, buttons are 60 square with a margin of 20, and the
        // text starts at 80 and is 400 - 120 - 40 = 240 wide, so it ends at 320, where the menu
        // button begins.
        final float buttonSize = mHeaderHeight * 0.6f;
        final float buttonMargin = (mHeaderHeight - buttonSize) * 0.5f;

        // 左側のアイコンボタンのサイズ
        setButtonSizeAndPosition(mBackButton, buttonSize, mHeaderHeight, buttonMargin, true);

        // 右側のアイコンボタンのサイズ
        setButtonSizeAndPosition(mMenuButton, buttonSize, mHeaderHeight, buttonMargin, false);

        // Text starts right after the left button; the same space is kept free on the right by
        // mMaxTextWidth.
        mTextMarginX = buttonMargin + buttonSize;

        // The font is 35% of the header height.
        mFontSize = mHeaderHeight * 0.35f;
        mMaxTextWidth = (int)(mHeaderWidth - buttonSize * 2f - buttonMargin * 2f);

        // 媒体名
        setMediaNameView(mFontSize, mMaxTextWidth, mMediaName);
    }

    private void setButtonSizeAndPosition(CyButton button, float buttonSize, float headerHeight, float buttonMargin, boolean isLeft) {

        button.setSize(buttonSize, buttonSize);
        // Centred vertically, so the gap above the button equals buttonMargin.
        button.setY((headerHeight - buttonSize) * 0.5f);

        if (isLeft) {
            button.setX(buttonMargin);
        } else {
            // The right button's right edge sits buttonMargin in from the header's right edge.
            button.setX(mHeaderWidth - buttonSize - buttonMargin);
        }

        float x = button.getX();
        float y = button.getY();

        // The touch area reaches out by the margin on each side and spans the full header height:
        // with x 20, y 20 and size 60 it covers 0,0 to 100 by 100.
        button.setCollisionRect(x - buttonMargin, 0f, buttonSize + buttonMargin * 2f, buttonSize + y * 2f);
    }

    private void changeTitleTextIfNeeds() {

        // Skips the relayout when the staged name is already on screen.
        if (CyString.equalsString(mNextMediaName, mMediaName)) {
            return;
        }

        // 媒体名
        setMediaNameView(mFontSize, mMaxTextWidth, mNextMediaName);

        // Recorded after the view is updated, so the next frame finds no difference.
        mMediaName = mNextMediaName;

        mContext.setNeedsDraw();
    }

    private void setMediaNameView(float fontSize, int maxTextWidth, String text) {

        // Every style field is set each time because this is also the layout path, called with new
        // sizes on each refresh.
        mMediaNameView.setFontColor((byte) 0x00, (byte) 0x00, (byte) 0x00);
        mMediaNameView.setSize(maxTextWidth, mHeaderHeight);
        mMediaNameView.setFontSize(fontSize);
        mMediaNameView.setAlign(CyTextView.Align.CENTER);
        mMediaNameView.setText(text);
        // Placed right of the back button, at the top of the header and spanning its full height.
        mMediaNameView.setNodePosition(mTextMarginX, 0f);
    }
}
