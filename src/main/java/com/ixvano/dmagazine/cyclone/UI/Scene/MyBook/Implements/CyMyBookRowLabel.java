/*
 * Builds and draws the header row of a my-book list: a title on the left and, unless the scene
 * reports other view parts, a see-more caption with an arrow at the right edge. onRefreshScreen
 * does nothing until needsCreateText has cleared _needsInit once. After that, each refresh
 * re-renders the textures from the tag and lays them out with sizes from CyMyBookColumnStatus. A
 * title too wide for the room left of the see-more caption is either split to one line in the 2024
 * layout or covered at its end by an overlay primitive. selectText, cancelTouch and fadeAnimation
 * recolour the sprites, and customSelect opens the tag's see-more target.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.MyBook.Implements;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySpriteLeft90;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyGraphicDefine;
import com.ixvano.dmagazine.cyclone.Loader.CyTextSplitObject;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatusParameter;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyLayoutStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.top.TopViewRelation;

public class CyMyBookRowLabel {
    private CySprite _textSprite;

    /**
     * The overlay is non-null only while the last refresh found the title too wide outside the
     * 2024 layout.
     */
    private CyPrimitive _textTransparent;

    private CySprite _arrowTextSprite;

    private CySprite _changeTextSprite;

    /**
     * This flag is true while the see-more caption is pressed, and fadeAnimation halves that
     * caption's alpha then.
     */
    private boolean _isTouchChangeText;

    private byte mAppType;

    /**
     * The flag starts true and is cleared by the first needsCreateText call; until then
     * onRefreshScreen returns at once.
     */
    private boolean _needsInit;

    public CyMyBookRowLabel (CyNodeContext context, byte appType) {
        mAppType = appType;
        CyTexture ctexture = context.mTextureLoader.getBlankTexture();
        _textSprite = new CySprite(ctexture);

        _textTransparent = null;

        _changeTextSprite = new CySprite(ctexture);

        // For appType 1 the arrow is the top-arrow icon in a CySpriteLeft90 with its UV Y range
        // reversed; other types start blank and later get a "＞" text texture.
        if (appType == 1) {
            CyTexture carrow = context.loadTextureFromPathWithScale("cyicon_toparrow");
            _arrowTextSprite = new CySpriteLeft90(carrow);
            _arrowTextSprite.setUVY(carrow._height);
            _arrowTextSprite.setUVY2(0);
        } else {
            _arrowTextSprite = new CySprite(ctexture);
        }

        _isTouchChangeText = false;

        _needsInit = true;

        // Full-opacity colours are applied here so the sprites have colours before the first fade
        // call.
        fadeAnimation(1.0f);
    }

    public void setAlpha(byte alpha) {
        _textSprite.setAlpha(alpha);
        _arrowTextSprite.setAlpha(alpha);
        _changeTextSprite.setAlpha(alpha);
    }

    /**
     * Lays out the label title, the see-more text and its arrow
     */
    public void onRefreshScreen(CyNodeContext context, CyTextureLoaderForApplication loader, CyMyBookColumnStatus mWrapper, CySceneStatus statusClass, CyTag tag) {

        if (_needsInit) {
            return;
        }

        CyDeviceInfo deviceInfo = context.mDeviceInfo;
        CyLayoutStatus layoutStatus = context.mLayoutStatus;

        // leftMargin holds the safe width, and the arrow is placed leftward from it as the row's
        // right edge.
        float leftMargin = deviceInfo._safeWidth;
        float textWidthLimit = deviceInfo._landscapeWidth;

        CyTextStatusParameter param = new CyTextStatusParameter();

        float scale;
        if (mAppType == 1) {
            param.setIsBold();
            // For appType 1 the scale is relative to a 42-unit label, so a label height of 84
            // gives a scale of 2; other types use the layout scale.
            scale = mWrapper._labelHeight / 42f;
        } else {
            scale = layoutStatus.getLayoutScale();
        }

        _textSprite.resetVertex();
        _changeTextSprite.resetVertex();
        _arrowTextSprite.resetVertex();

        CySceneIndexValue sceneIndex = statusClass.getSceneIndexValue();

        CyTextStatus titleStatus = new CyTextStatus(mWrapper.getLabelTitleTextSize(layoutStatus, deviceInfo, sceneIndex), param);
        float textHeight = titleStatus.getTextHeight();

        float startY = 0;
        // The magazine case centres the title in the label (a label of 40 and text height of 16
        // give 12), landscape puts it at the top, and portrait offsets it by one scale unit.
        if (sceneIndex.isMagazineWithoutMyBookshelf()) {
            startY = 0.5f * (mWrapper._labelHeight - titleStatus.getTextHeight());
        } else if (deviceInfo._landscape == true) {
            startY = 0;
        } else {
            startY = scale;
        }

        // In other view parts the see-more textures are released, made blank, sized zero and
        // parked at the safe width, so the title's room reaches the right edge.
        if (statusClass.isOtherViewParts()) {
            loader.releaseTexture(_changeTextSprite.getTexture());
            _changeTextSprite.changeTextureWithUV(loader.getBlankTexture());
            _changeTextSprite.setSize(0, 0);
            loader.releaseTexture(_arrowTextSprite.getTexture());
            _arrowTextSprite.changeTextureWithUV(loader.getBlankTexture());
            _arrowTextSprite.setSize(0, 0);
            _arrowTextSprite.setPosition(deviceInfo._safeWidth, 0);
            _changeTextSprite.setPosition(deviceInfo._safeWidth, 0);
        } else {
            CyTextStatus stateMoreTitle = new CyTextStatus(mWrapper.getLabelMoreTextSize(layoutStatus, deviceInfo, sceneIndex));

            String seeMoreTitle = tag.getSeeMoreTitle();
            // A null or empty see-more title from the tag falls back to a fixed caption.
            if (CyString.isNullOrEmpty(seeMoreTitle)) {
                seeMoreTitle = "もっと見る";
            }

            int textWidthLi = (int) textWidthLimit;
            CyTexture tchange = loader.loadTextureFromTextWithRelease(seeMoreTitle, stateMoreTitle, textWidthLi, _changeTextSprite.getTexture());
            _changeTextSprite.changeTextureWithUV(tchange);

            _changeTextSprite.setSize(tchange._width, tchange._height);

            if (mAppType == 1) {
                // The icon is reloaded with reversed UVs here because an earlier other-view-parts
                // refresh may have swapped in the blank texture.
                if (_arrowTextSprite.getTexture().isBlank()) {
                    CyTexture carrow = context.loadTextureFromPathWithScale("cyicon_toparrow");
                    _arrowTextSprite.changeTextureWithUV(carrow);
                    _arrowTextSprite.setUVY(carrow._height);
                    _arrowTextSprite.setUVY2(0);
                }
                // The arrow's height is 0.9 of the see-more font (e.g. 18 for a font of 20), and
                // its width is that height divided by the texture's width rate.
                float arrowSize = stateMoreTitle.getFontSize() * 0.9f;
                _arrowTextSprite.setSize(arrowSize / _arrowTextSprite.getTexture().getWidthRate(), arrowSize);
            } else {
                CyTexture tarrow = loader.loadTextureFromTextWithRelease("＞", titleStatus, textWidthLi, _arrowTextSprite.getTexture());
                _arrowTextSprite.changeTextureWithUV(tarrow);

                _arrowTextSprite.setSize(tarrow._width, tarrow._height);
            }

            // With a safe width of 400, an arrow 10 wide and a scale of 1, the arrow sits at x 375
            // and is centred vertically on the title text height.
            float arrowGap = 15 * scale;
            float arrowX = leftMargin - (_arrowTextSprite._w + arrowGap);
            float arrowY = startY + (textHeight - _arrowTextSprite._h) * 0.5f;
            _arrowTextSprite.setPosition(arrowX, arrowY);

            // The see-more caption ends just left of the arrow, with a gap of 6 scale units for
            // appType 1 and 2 units otherwise.
            if (mAppType == 1) {
                float y = startY + (textHeight - _changeTextSprite._h) * 0.5f;
                _changeTextSprite.setPosition(arrowX - (6 * scale + _changeTextSprite._w), y);
            } else {
                float y = startY + (textHeight - _changeTextSprite._h) * 0.5f;
                _changeTextSprite.setPosition(arrowX - (2 * scale + _changeTextSprite._w), y);
            }
        }

        float startX;

        if (sceneIndex.isMagazineWithoutMyBookshelf()) {
            // The title's left inset is a fraction of the thumbnail size, and the fraction is
            // larger in the magazine case.
            startX = 0.07727272f * mWrapper.getThmSize();
        } else {
            startX = 0.053f * mWrapper.getThmSize();
        }

        String name = tag.getNameNotNull();
        int textWidthLi = (int) textWidthLimit;
        // Adding 1 rounds the truncated title width up, and the room runs from startX to the
        // see-more caption less 3 scale units: a caption at 300, a startX of 10 and a scale of 1
        // give 287.
        int widthOfText = 1 + (int) titleStatus.getTextWidth(name);
        int intWidth = (int) (_changeTextSprite._x - startX - scale * 3);
        if (widthOfText > intWidth) {
            // Outside the 2024 layout the full title is kept and the overlay is created or reset;
            // the 2024 layout instead cuts the name to one line that fits the room.
            if (statusClass.isLayout2024() == false) {
                if (_textTransparent == null) {
                    _textTransparent = new CyPrimitive();
                    // Vertices 0 and 1 get alpha 0 and vertices 2 and 3 get -1, which is 255 as an
                    // unsigned byte.
                    _textTransparent.setAlphaBlendOne(0, (byte) 0);
                    _textTransparent.setAlphaBlendOne(1, (byte) 0);
                    _textTransparent.setAlphaBlendOne(2, (byte) -1);
                    _textTransparent.setAlphaBlendOne(3, (byte) -1);
                } else {
                    _textTransparent.resetVertex();
                }
            } else {
                CyTextSplitObject textSplit = statusClass.getTextSplit();
                // The splitter's per-character width is set from the title font for this split and
                // is then set to the name font's width, which leaves the splitter set up for name
                // text.
                textSplit.setOneStrWidth(titleStatus.getTextWidth("読"));
                name = textSplit.splitOneLine(name, intWidth, titleStatus);
                textSplit.setOneStrWidth(statusClass.getNameTextStatus().getTextWidth("読"));
            }
            // When the title is too wide, the texture is rendered with the available room as its
            // width limit in place of the landscape width.
            textWidthLi = intWidth;
        } else {
            // When the title fits, the overlay is dropped so that drawText skips it.
            _textTransparent = null;
        }

        CyTexture tname = loader.loadTextureFromTextWithRelease(name, titleStatus, textWidthLi, _textSprite.getTexture());
        _textSprite.changeTextureWithUV(tname);

        _textSprite.setRect(startX, startY, tname._width, titleStatus.getTextHeight());

        if (_textTransparent != null) {
            float backSize = textHeight * 1.3f;
            // The overlay is 1.3 text heights wide and ends one unit past the title texture's
            // right edge, so a text height of 20 gives an overlay 26 wide.
            _textTransparent.setRect(startX + tname._width - backSize + 1, startY, backSize, textHeight);
        }
    }

    /**
     * Get if it is necessary to render the text logo
     * @return True if requires rendering the text logo
     */
    public boolean needsCreateText(CyTag tag) {
        // The method returns true once for the first call while the title is blank, whatever the
        // name; after that it returns true only while the title is blank and the tag has a
        // non-empty name.
        if (_textSprite.getTexture().isBlank()) {
            if (_needsInit) {
                _needsInit = false;
                return true;
            }
            String name = tag.getName();
            return CyString.isNullOrEmpty(name) == false;
        } else {
            return false;
        }
    }

    /**
     * draw the label for row of the list
     * @param graphics  The rendering system
     */
    public void drawText(CyGraphicSystem graphics) {
        // The overlay is drawn last so that it covers the end of the title.
        graphics.setAlphaBlendType(CyGraphicDefine.CY_ALPHABLEND_ONE);
        graphics.draw(_textSprite);
        graphics.draw(_changeTextSprite);
        graphics.draw(_arrowTextSprite);
        if (_textTransparent != null) {
            graphics.draw(_textTransparent);
        }
    }

    public float getChangeTextX() {
        return _changeTextSprite._x;
    }

    public void selectText(CySceneStatus status) {
        _isTouchChangeText = true;
        fadeAnimation(status.getFadeRate());
    }

    public void cancelTouch(CySceneStatus statusClass) {
        _isTouchChangeText = false;
        fadeAnimation(statusClass.getFadeRate());
    }

    /**
     * The method returns true only when the tag has a non-empty see-more target and that target
     * was passed to TopViewRelation.
     */
    public boolean customSelect(CyTag tag, FragmentActivity activity) {
        String changeURL = tag.getSeeMoreTarget();
        if (CyString.isNullOrEmpty(changeURL) == false) {
            TopViewRelation.actionCustomURL(changeURL, activity);
            return true;
        }
        return false;
    }

    public void fadeAnimation(float fadeRatio) {
        // The title always gets the full alpha for the fade; a pressed see-more caption uses half
        // of it, so a fade of 1 gives it an alpha of 127.
        byte textColor = (byte) (fadeRatio * 255);
        float tempScale = fadeRatio;
        _textSprite.setColorOne((byte) 52, (byte) 61, (byte) 67, textColor);

        if (_isTouchChangeText) {
            tempScale = fadeRatio * 0.5f;
            textColor = (byte) (tempScale * 255);
        }

        // For appType 1 the RGB stays fixed and only the alpha changes; other types scale grey 136
        // by tempScale, so a pressed caption at a fade of 1 gets 68.
        if (mAppType == 1) {
            _changeTextSprite.setColorOne((byte) 52, (byte) 61, (byte) 67, textColor);
            _arrowTextSprite.setColor(_changeTextSprite.getR(), _changeTextSprite.getG(), _changeTextSprite.getB(), textColor);
        } else {
            _changeTextSprite.setColor((byte) (136 * tempScale), (byte) (136 * tempScale), (byte) (136 * tempScale), textColor);
            _arrowTextSprite.setColor((byte) (136 * tempScale), (byte) (136 * tempScale), (byte) (136 * tempScale), textColor);
        }
    }

    /**
     * The blank texture may be among these, since other-view-parts refreshes and the constructor
     * put it on the sprites.
     */
    public void onFinal(CyTextureLoaderForApplication loader) {
        loader.releaseTexture(_textSprite.getTexture());
        loader.releaseTexture(_changeTextSprite.getTexture());
        loader.releaseTexture(_arrowTextSprite.getTexture());
    }
}
