/*
 * A pill-shaped button that draws an icon followed by a fixed label, using a frame sprite, a text
 * sprite and an icon sprite. The frame and text sprites start with blank textures. setSize must be
 * called to render the label, build a rounded frame whose arc is half its height, and centre the
 * icon and text together inside it. Touch callbacks switch the frame between a default colour and
 * a pressed colour, and onFinal releases the textures of all three sprites.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyLandExpansionInText;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyRoundRectStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButtonStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyReadByViewerButton extends CyButton {

    private final CyLandExpansionInText mSpritesInfo;
    private final CySprite mIcon;
    /**
     * Reported size, copied from the frame at the end of setText; both stay 0 until setSize has
     * run.
     */
    private float mWidth, mHeight;
    private float mFrameWidth, mFrameHeight;
    /**
     * Used as both the icon's edge length and the label's font size; it is the frame height minus
     * twice the margin.
     */
    private float mFontSize;
    /**
     * When false, onDraw skips every sprite.
     */
    private boolean mVisibility;

    public CyReadByViewerButton(CyNodeContext context, CyApplicationViewController controller, CyButtonStatus status) {
        super(context, controller, status);
        CyTexture blank = mContext.mTextureLoader.getBlankTexture();
        mSpritesInfo = new CyLandExpansionInText(blank, blank);
        mIcon = new CySprite(context.loadTextureFromPathWithResourceType("scenebutton_5_1"));

        // Gives the frame its default colour and the label white text before the first draw.
        setFrameColorDefault();
        setTextColor(255, 255, 255);

        mVisibility = true;
    }

    @Override
    public void onDraw(CyGraphicSystem sys) {
        if (mVisibility) {
            mSpritesInfo.draw(sys);
            mIcon.draw(sys);
        }
    }

    @Override
    protected void touchDown() {
        setFrameColorWhenSelect();
    }

    @Override
    protected void touchUp() {
        setFrameColorDefault();
    }

    @Override
    public void cancelTouchDown() {
        super.cancelTouchDown();
        setFrameColorDefault();
    }

    private void setFrameColorDefault() {
        mSpritesInfo.getFrameSprite().setRGB((byte) 0, (byte) 145, (byte) 93);
    }

    private void setFrameColorWhenSelect() {
        // The byte cast truncates the float channels, so 76.5 becomes 76.
        mSpritesInfo.getFrameSprite().setRGB((byte) 76.5f, (byte) 178, (byte) 141.6f);
    }

    @Override
    public float getWidth() {
        return mWidth;
    }

    @Override
    public float getHeight() {
        return mHeight;
    }

    public void setTextColor(int r, int g, int b) {
        mSpritesInfo.getTextSprite().setRGB((byte) r, (byte) g, (byte) b);
        mContext.setNeedsDraw();
    }

    private static final String text = "ビューアで読む";

    /**
     * Rebuilds all sprites from mFrameWidth, mFrameHeight and mFontSize, so those must be set
     * first. The current textures are handed to the loader with each new load, and the button size
     * is taken from the frame at the end.
     */
    private void setText() {
        CyTextStatusParameter param = new CyTextStatusParameter();
        param.setIsBold();

        CyTextStatus status = new CyTextStatus(mFontSize, param);

        CyTextureLoaderForApplication loader = mContext.mTextureLoader;
        CySprite text = mSpritesInfo.getTextSprite();
        // The label is rendered with the device landscape width as the width argument, and its
        // sprite is then sized to the resulting texture.
        CyTexture texture = loader.loadTextureFromTextWithRelease(CyReadByViewerButton.text, status, (int) mContext.mDeviceInfo._landscapeWidth, text.getTexture());
        text.changeTextureWithUV(texture);
        text.setSize(texture._width, texture._height);

        mIcon.setSize(mFontSize, mFontSize);
        // The gap between icon and text is half the icon width.
        float marginForText = mIcon._w * 0.5f;

        CyLandExpansionSprite frame = mSpritesInfo.getFrameSprite();
        float arc = mFrameHeight * 0.5f;
        // The frame texture is a square of the frame height with an arc of half that height, which
        // gives semicircular ends. It is then sized out to the full mFrameWidth.
        CyTexture frameTexture = loader.loadTextureFromRoundRect(new CyRoundRectStatus(mFrameHeight, mFrameHeight, arc), frame.getTexture());
        frame.changeTextureWithUV(frameTexture);
        frame.setLeftEndUV(arc);

        frame.setSize(mFrameWidth, mFrameHeight);

        // Centres icon, gap and text as one group; e.g. a frame 200 wide, text 80, icon 20 and gap
        // 10 give baseX = (200 - 80 - 20 - 10) / 2 = 45, with the text at 45 + 20 + 10 = 75.
        float baseX = (frame._w - text._w - mIcon._w - marginForText) * 0.5f;
        float textY = (mFrameHeight - text._h) * 0.5f;
        mSpritesInfo.setTextPosition(baseX + mIcon._w + marginForText, textY);
        mSpritesInfo.resetVertex();

        // The button size follows the frame, so getWidth and getHeight match the layout just done.
        mWidth = frame._w;
        mHeight = frame._h;

        mIcon.setPosition(baseX, (mHeight - mIcon._h) * 0.5f);
        mIcon.resetVertex();

        mContext.setNeedsDraw();
    }

    /**
     * With height 40 and margin 8 the font size is 24. setText then lays everything out, and the
     * two-argument setSize receives the frame size it produced.
     */
    public void setSize(float width, float height, float margin) {
        mFrameWidth = width;
        mFrameHeight = height;
        mFontSize = height - margin * 2.0f;

        setText();
        setSize(mWidth, mHeight);
    }

    public void setVisibility(boolean visibility){
        mVisibility = visibility;
        mContext.setNeedsDraw();
    }

    /**
     * Gives back the textures currently held by the text, frame and icon sprites.
     */
    @Override
    public void onFinal() {
        CyTextureLoaderForApplication loader = mContext.mTextureLoader;
        loader.releaseTexture(mSpritesInfo.getTextSprite().getTexture());
        loader.releaseTexture(mSpritesInfo.getFrameSprite().getTexture());
        loader.releaseTexture(mIcon.getTexture());
    }
}
