/*
 * Draws a full-width band that holds an up-arrow with a caption beneath it, and answers vertical
 * hit tests for that band. onRefreshScreen must run before draw: it stores the band height,
 * renders the caption to a texture and centres the arrow and text inside the band. The caller
 * places the band with setY; draw applies that value as a temporary viewport offset, and
 * isCollisionY uses it for the range check. draw does nothing while the area is flagged off-screen
 * or its height is not positive. fadeAnimation scales colour and alpha together, and onFinal
 * releases both sprite textures.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.MyBook.Implements;

import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyMyBookPortPositionResetArea {
    private CySprite mArrowSprite;
    private CySprite mTextSprite;
    private CyPrimitive mBackPrimitive;
    private float mPositionY = 0.0f;
    private float mHeight = 0.0f;
    private boolean mIsInScreen = false;
    private boolean mIsTouching = false;

    public CyMyBookPortPositionResetArea(CyNodeContext context, byte appType) {
        CyTextureLoaderForApplication loader = context.mTextureLoader;
        CyTexture carrow;
        // Only appType 1 loads the arrow icon; any other type uses the loader's blank texture in
        // its place.
        if (appType == 1) {
            carrow = context.loadTextureFromPathWithScale("cyicon_toparrow");
            mArrowSprite = new CySprite(carrow);
        } else {
            carrow = loader.getBlankTexture();
            mArrowSprite = new CySprite(carrow);
        }
        // The text sprite starts blank, and onRefreshScreen swaps in the rendered caption.
        mTextSprite = new CySprite(loader.getBlankTexture());

        mBackPrimitive = new CyPrimitive();
    }

    public void setIsInScreen(boolean isIn) {
        mIsInScreen = isIn;
    }

    public void setIsTouching(boolean isTouching) {
        mIsTouching = isTouching;
    }
    public float getPositionY() {
        return mPositionY;
    }

    public void setY(float y) {
        mPositionY = y;
    }

    /**
     * Draw the reset area of portrait view position
     * @param graphics  instance of #{@link CyGraphicSystem}
     * @param viewPort  instance of #{@link CyCanvasViewPort}
     */
    public void draw(CyGraphicSystem graphics, CyCanvasViewPort viewPort) {
        if (mIsInScreen == false || mHeight <= 0) {
            return;
        }
        // The viewport is shifted in place by the band's Y for the three draws and then restored,
        // so the caller's viewport has its old Y on return.
        float keepY = viewPort._y;
        viewPort._y += mPositionY;

        graphics.setViewPort(viewPort);
        graphics.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);

        // The background is drawn first so that the arrow and the text paint over it.
        graphics.draw(mBackPrimitive);

        graphics.draw(mArrowSprite);

        graphics.draw(mTextSprite);

        viewPort._y = keepY;
    }

    /**
     * Lays out the arrow and the text in the middle of the area
     * @param maxBodyAreaHeight : The top limit height of this view
     */
    public void onRefreshScreen(CyTextureLoaderForApplication loader, CyDeviceInfo deviceInfo, float maxBodyAreaHeight) {
        // The height is stored before the check, so a zero or negative value makes draw return
        // early.
        mHeight = maxBodyAreaHeight;
        if (maxBodyAreaHeight <= 0) {
            return;
        }

        int textWidthLimit = (int) deviceInfo._landscapeWidth;
        // The caption font is 16% of the area height, e.g. 25.6 for a 160-high area, with the
        // landscape width as its width limit.
        CyTextStatus status = new CyTextStatus(0.16f * maxBodyAreaHeight);
        CyTexture texture = loader.loadTextureFromTextWithRelease("トップへ戻る", status, textWidthLimit, mTextSprite.getTexture());
        mTextSprite.changeTextureWithUV(texture);

        float fontHeight = status.getFontSize();
        // The arrow is square, with a side of 0.75 of the font size, and the gap below it is 1.1
        // arrow sides: a 25.6 font gives a 19.2 arrow and a 21.12 gap.
        float scaleWidth = fontHeight * 0.75f;
        float scaleHeight = scaleWidth;

        float gapBetweenArrowAndText = scaleHeight * 1.1f;

        // totalGap is the height of the whole arrow, gap and text stack, which startY centres
        // vertically inside the band.
        float totalGap = scaleHeight + gapBetweenArrowAndText + texture._height;

        float screenWidth = deviceInfo._safeWidth;
        mBackPrimitive.setSize(screenWidth, maxBodyAreaHeight);

        float startX = 0.5f * (screenWidth - scaleHeight);
        float startY = 0.5f * (mHeight - totalGap);

        // The width is multiplied by the texture's width rate, so a non-square icon keeps its
        // proportions while its height stays at scaleWidth.
        mArrowSprite.setRect(startX, startY, scaleHeight * mArrowSprite.getTexture().getWidthRate(), scaleWidth);

        // The text goes one gap below the arrow's bottom edge and is centred on its own width.
        mTextSprite.setRect(0.5f * (screenWidth - texture._width), mArrowSprite._y + mArrowSprite._h + gapBetweenArrowAndText, texture._width, texture._height);
    }

    public float getHeight() {
        return mHeight;
    }

    /**
     * Verify the collision on y axis
     * @param posY
     * @return If current position is in the range
     */
    public boolean isCollisionY(float posY) {
        boolean ret = false;
        if (mIsInScreen == true) {
            // Both ends of the range are inclusive, and the test fails whenever the area is
            // flagged off-screen.
            if (posY >= mPositionY && posY <= (mPositionY + mHeight)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     *
     * @return If the text is touching
     */
    public boolean isTouching() {
        return mIsTouching;
    }

    /**
     * animate fading effect
     * @param fadeRatio
     */
    public void fadeAnimation(float fadeRatio) {
        // A fadeRatio of 1 gives the full colours and an alpha of 255, and 0.5 gives an alpha of
        // 127; the byte casts keep the low eight bits, so 255 is stored as -1.
        byte alpha = (byte) (255.0f * fadeRatio);
        mArrowSprite.setColor((byte) (52f * fadeRatio), (byte) (58f * fadeRatio), (byte) (62f * fadeRatio), alpha);
        mTextSprite.setColor((byte) (52f * fadeRatio), (byte) (58f * fadeRatio), (byte) (62f * fadeRatio), alpha);
        mBackPrimitive.setColor((byte) (242f * fadeRatio), (byte) (244f * fadeRatio), (byte) (245f * fadeRatio), alpha);
    }

    public void touchesCancelled() {
        mIsTouching = false;
    }

    /**
     * The background primitive gets no texture in this class, so only the two sprite textures are
     * released.
     */
    public void onFinal(CyTextureLoaderForApplication loader) {
        loader.releaseTexture(mArrowSprite.getTexture());
        loader.releaseTexture(mTextSprite.getTexture());
    }
}
