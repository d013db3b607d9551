/*
 * Draws a pill-shaped keyword button from three layered sprites held in one frame-and-text
 * container: an outer rounded frame, an inner rounded fill and a text label. The layers start on
 * the blank texture, and setTextWithLayoutParameter rebuilds their textures, sizes and text
 * placement whenever the text or font size changes. Each layer's color can be set on its own. The
 * button draws and answers hit tests only after setVisibility(true), and onFinal hands the three
 * layer textures back to the loader.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view.common;

import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyFrameLandExpansionInText;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;
import com.ixvano.dmagazine.cyclone.Library.Loader.CyRoundRectStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

/*
 *	キーワードボタン用クラス
 */
public class CyKeywordButton extends CyPositioningNode {

    /**
     * Holds the frame, inner and text sprites; every size, color and texture change goes through
     * it.
     */
    private final CyFrameLandExpansionInText mSpritesInfo;

    /**
     * Last font size applied; it starts at 0, so the first nonzero size counts as a change.
     */
    private float mFontSize;

    private String mText;

    /**
     * False until setVisibility(true) is called, so a new button neither draws nor matches
     * touches.
     */
    private boolean mIsVisible;

    /**
     * Value passed in at construction and handed back by getTag; the button itself never reads it.
     */
    private final Object mTag;

    public CyKeywordButton(CyNodeContext context, Object tag) {
        super(context);

        CyTexture blankTexture = this.mContext.mTextureLoader.getBlankTexture();

        // All three layers start on the loader's blank texture until the first layout.
        this.mSpritesInfo = new CyFrameLandExpansionInText(blankTexture, blankTexture, blankTexture);

        this.mTag = tag;
    }

    @Override
    public void onDraw(CyGraphicSystem graphics) {
        if (mIsVisible) {
            this.mSpritesInfo.draw(graphics);
        }
    }

    /**
     * Hit test in the button's own coordinates: the point must lie within 0..width and 0..height,
     * edges included, and a hidden button never matches.
     */
    public boolean isIntoRect(float x, float y) {
        if (mIsVisible && 0f <= x && x <= this.getWidth() && 0f <= y && y <= this.getHeight()) {
            return true;
        }
        return false;
    }

    public float getWidth() {
        return this.mSpritesInfo.getWidth();
    }

    public float getHeight() {
        return this.mSpritesInfo.getHeight();
    }

    /**
     * Channels are cast to byte, so 0–255 is the meaningful range. Alpha 255 goes through setColor
     * and any other alpha through setColorOne; either way a redraw is requested.
     */
    public void setFrameColor(int r, int g, int b, int a) {
        if (a == 255) {
            this.mSpritesInfo.getFrameSprite().setColor((byte) r, (byte) g, (byte) b, (byte) a);
        } else {
            this.mSpritesInfo.getFrameSprite().setColorOne((byte) r, (byte) g, (byte) b, (byte) a);
        }

        this.mContext.setNeedsDraw();
    }

    /**
     * Same alpha rule as setFrameColor, applied to the inner fill sprite.
     */
    public void setTextBackgroundColor(int r, int g, int b, int a) {
        if (a == 255) {
            this.mSpritesInfo.getInSprite().setColor((byte) r, (byte) g, (byte) b, (byte) a);
        } else {
            this.mSpritesInfo.getInSprite().setColorOne((byte) r, (byte) g, (byte) b, (byte) a);
        }

        this.mContext.setNeedsDraw();

    }

    /**
     * Same alpha rule as setFrameColor, applied to the text sprite.
     */
    public void setTextColor(int r, int g, int b, int a) {
        if (a == 255) {
            this.mSpritesInfo.getTextSprite().setColor((byte) r, (byte) g, (byte) b, (byte) a);
        } else {
            this.mSpritesInfo.getTextSprite().setColorOne((byte) r, (byte) g, (byte) b, (byte) a);
        }

        this.mContext.setNeedsDraw();

    }

    public Object getTag() {
        return this.mTag;
    }

    /**
     * The stored alpha is a signed byte; masking with 0xFF turns, for example, -1 back into 255.
     */
    public int getTextAlphaInt() {
        return this.mSpritesInfo.getTextSprite().getA() & 0xFF;
    }

    /**
     * Returns true only when the size differs from the stored one, which is what lets
     * setTextWithLayoutParameter skip a rebuild.
     */
    private boolean setLayoutParameter(float fontSize) {
        if (this.mFontSize != fontSize) {
            this.mFontSize = fontSize;
            return true;
        }

        return false;
    }

    /**
     * With layoutTitle true the current text is rebuilt at the new size. With false the size is
     * only stored, so a later setTextWithLayoutParameter with the same text and size sees no
     * change and does not rebuild.
     */
    public void setLayoutParameter(float fontSize, boolean layoutTitle) {
        if (layoutTitle) {
            this.setTextWithLayoutParameter(this.mText, fontSize);
        } else {
            this.setLayoutParameter(fontSize);
        }
    }

    public void setTextWithLayoutParameter(String text, float fontSize) {
        boolean updateTexture = false;
        {
            boolean isChanged = !CyString.equalsString(text, this.mText);
            if (isChanged) {
                this.mText = text;
            }
            updateTexture = isChanged;
        }
        // The size is stored here even when the text is unchanged; the rebuild is skipped only
        // when neither text nor size differs.
        if (!this.setLayoutParameter(fontSize) && !updateTexture) {
            return;
        }

        CyTextStatus textStatus = new CyTextStatus(this.mFontSize);

        CyTextureLoaderForApplication texLoader = this.mContext.mTextureLoader;

        CySprite sprText = this.mSpritesInfo.getTextSprite();

        // The text texture is made at the stored font size, with the screen width passed as an int
        // and the sprite's current texture handed to the loader; the sprite is then resized to the
        // new texture's pixel size.
        CyTexture textTex = texLoader.loadTextureFromTextWithRelease(this.mText, textStatus, (int) this.mContext.mDeviceInfo._screenWidth,
                sprText.getTexture());
        sprText.changeTextureWithUV(textTex);
        sprText.setSize(textTex._width, textTex._height);

        // Border thickness is 9.5% of the font size, at least 1: size 20 gives 1.9, while size 10
        // gives 0.95, which is raised to 1.
        float lineSize = 0.095f * this.mFontSize;

        if (lineSize < 1.f) {
            lineSize = 1.f;
        }

        // Button height and smallest width: size 20 gives 20 × 3.12 + 2 × 1.9 = 66.2.
        float minWidth = this.mFontSize * 3.12f + lineSize * 2.f;

        // 外周
        {
            CyLandExpansionSprite sprFrame = this.mSpritesInfo.getFrameSprite();

            // A square texture with a radius of half its side is a full circle; with size 20 the
            // radius is 33.1.
            float radius = minWidth * 0.5f;
            CyRoundRectStatus status = new CyRoundRectStatus(minWidth, minWidth, radius);
            sprFrame.changeTextureWithUV(texLoader.loadTextureFromRoundRect(status, sprFrame.getTexture()));
            sprFrame.setLeftEndUV(radius);

            // Text width plus 2.9 font sizes of padding, never narrower than the height. With size
            // 20, a 30-wide text gives 88, while a 5-wide text gives 63 and is widened to 66.2.
            float width = textTex._width + this.mFontSize * 2.9f;
            sprFrame.setSize((width < radius * 2.f) ? radius * 2.f : width, minWidth);
        }

        // 内側
        {
            CyLandExpansionSprite sprIn = this.mSpritesInfo.getInSprite();

            // The fill sits inside the border: size 20 gives 66.2 − 3.8 = 62.4, radius 31.2.
            float w = minWidth - lineSize * 2.f;

            float radius = w * 0.5f;
            CyRoundRectStatus status = new CyRoundRectStatus(w, w, radius);
            sprIn.changeTextureWithUV(texLoader.loadTextureFromRoundRect(status, sprIn.getTexture()));
            sprIn.setLeftEndUV(radius);
        }

        {
            CyLandExpansionSprite frameSpr = this.mSpritesInfo.getFrameSprite();
            // Centers the text horizontally in the frame width and vertically in the button
            // height.
            this.mSpritesInfo.setTextPosition((frameSpr._w - sprText._w) * 0.5f, (minWidth - sprText._h) * 0.5f);
        }

        this.mSpritesInfo.setLineSize(lineSize);
        this.mSpritesInfo.setSize(this.mSpritesInfo.getFrameSprite()._w, this.mSpritesInfo.getFrameSprite()._h);
        this.mSpritesInfo.setPosition();

        this.mContext.setNeedsDraw();

        // Vertices are rebuilt after every layout change, and also on screen refresh and on the
        // reset-vertex event.
        resetVertexSprite();
    }

    @Override
    public void onRefreshScreen() {
        super.onRefreshScreen();

        resetVertexSprite();
    }

    @Override
    public boolean onEvent(int eventType, Object eventInfo) {
        switch (eventType) {
        // Vertices are rebuilt, and the event is still passed on to the parent.
        case CyUIConfig.CyEventResetVertex: {
            resetVertexSprite();
        }
            break;
        }

        return super.onEvent(eventType, eventInfo);
    }

    private void resetVertexSprite() {
        this.mSpritesInfo.resetVertex();
    }

    public void setVisibility(boolean visible) {
        this.mIsVisible = visible;
    }

    @Override
    public void onFinal() {
        // Returns the current texture of each of the three layers to the loader.
        if (mSpritesInfo != null) {
            CyTextureLoaderForApplication texLoader = this.mContext.mTextureLoader;

            texLoader.releaseTexture(this.mSpritesInfo.getTextSprite().getTexture());
            texLoader.releaseTexture(this.mSpritesInfo.getFrameSprite().getTexture());
            texLoader.releaseTexture(this.mSpritesInfo.getInSprite().getTexture());
        }
    }
}
