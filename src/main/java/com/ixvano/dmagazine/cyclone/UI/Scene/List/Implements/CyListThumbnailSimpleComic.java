/*
 * A comic list row that adds cart parts, made of a panel, a cart sprite and an icon in the text
 * column, on top of the simple row. Creation, touch, alpha, drawing, colour animation, refresh and
 * layout are all forwarded to the CyThumbnailCartViewParts instance, so the cart follows the row.
 * Most overrides call the base first; onRefreshScreenList refreshes the cart parts before the
 * base.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Status.CySceneStatusForCart;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyThumbnailCartViewParts;

public class CyListThumbnailSimpleComic extends CyListThumbnailSimple {

    private final CyThumbnailCartViewParts mCartViewParts = new CyThumbnailCartViewParts();

    //
    // Constructor
    //
    public CyListThumbnailSimpleComic(int index,
                                      CyThumbnailLineStatus lineStatus,
                                      CyContent content) {
        super(index, lineStatus, content);
    }

    //
    // Right Up
    //

    @Override
    public boolean createRightUpSprite(CyThumbnailLineStatus sceneStatus) {
        boolean isRightUpDraw = super.createRightUpSprite(sceneStatus);
        CyListStatus listStatus = (CyListStatus) sceneStatus.getSceneStatus();
        // The cart create call comes first in the ||, so it runs even when super returned true.
        isRightUpDraw = mCartViewParts.create(_content, listStatus) || isRightUpDraw;
        return isRightUpDraw;
    }

    @Override
    public boolean createCartSprite(CyThumbnailLineStatus sceneStatus) {
        return mCartViewParts.create(
                _content, (CyListStatus) sceneStatus.getSceneStatus());
    }

    //
    // Touch
    //
    @Override
    public boolean isCartYStart(float touchY) {
        // touchY is row-relative, as passed in by checkTouchType.
        return mCartViewParts.containsY(touchY);
    }

    @Override
    public byte getCartSelect() {
        return mCartViewParts.getSelectedStatus();
    }

    //
    // Animation
    //
    @Override
    public void setTextAlpha(byte alpha) {
        super.setTextAlpha(alpha);
        mCartViewParts.setAlpha(alpha);
    }

    //
    // Draw processing
    //
    @Override
    public void draw(CyGraphicSystem graphicSystem) {
        super.draw(graphicSystem);
        mCartViewParts.draw(graphicSystem);
    }

    //
    // Animation
    //
    @Override
    public void onSelectedCart() {
        mCartViewParts.onSelected();
    }

    @Override
    public boolean animateColor(int count, CySceneStatus sceneStatus) {
        boolean superResult = super.animateColor(count, sceneStatus);
        // The cart's colour animation follows the panel's alpha. Both animations always run, and
        // the result is true if either returns true.
        boolean cartResult = mCartViewParts.animateColor(count, _drawPanel.getA());
        return (superResult || cartResult);
    }

    //
    // Refresh
    //
    @Override
    public void onRefreshScreenList(CyTextureLoaderForApplication loader,
                                    CyThumbnailLineStatus lineStatus) {
        CyListStatus status = (CyListStatus) lineStatus.getSceneStatus();
        // The cart parts are refreshed before the base refresh, so the setRect and setCartRect run
        // inside it use refreshed cart parts.
        mCartViewParts.onRefreshScreen(status);
        super.onRefreshScreenList(loader, lineStatus);
    }

    //
    // Layout
    //
    @Override
    public void confirmRightUpSize(CyThumbnailLineStatus lineStatus) {
        super.confirmRightUpSize(lineStatus);
        // The base setRect calls this override, and setRect below calls setCartRect again, so each
        // setRect lays out the cart twice.
        setCartRect(lineStatus);
    }

    @Override
    public void setRect(CyThumbnailLineStatus lineStatus) {
        super.setRect(lineStatus);
        setCartRect(lineStatus);
    }

    private void setCartRect(CyThumbnailLineStatus lineStatus) {
        mCartViewParts.setRect((panel, cartSprite, iconSprite) -> {
            CyListStatus status = (CyListStatus) lineStatus.getSceneStatus();
            CySceneStatusForCart cartStatus = status.getCartStatus();

            // The panel starts at half the thumbnail width, spans the text-area width and sits at
            // the cart's fixed y.
            panel.setX(status._thmWidth * 0.5f);
            panel.setY(cartStatus._yFix);
            panel.setSize(status._textAreaW, cartStatus._height);

            float cartIconSetHeight = cartStatus._height * 0.5555555f;    // 1/1.8
            // The icon is 1/1.8 of the cart height tall and takes its width from the texture's
            // aspect ratio: a cart height of 90 gives an icon 50 high.
            iconSprite.setSize(iconSprite.getTexture().getWidthRate() * cartIconSetHeight, cartIconSetHeight);

            float iconGap = cartStatus._height * 0.2f;
            // The icon, a gap of 20% of the cart height and the cart sprite are centred as one
            // group: with panel width 600, icon 40, gap 18 and cart 100, the group is 158 wide and
            // starts 221 from the panel's x.
            float cartBoth = iconSprite._w + iconGap + cartSprite._w;

            iconSprite.setPosition(
                    panel._x + (panel._w - cartBoth) * 0.5f,
                    panel._y + (panel._h - iconSprite._h) * 0.5f);

            cartSprite.setPosition(
                    iconSprite._x + iconSprite._w + iconGap,
                    panel._y + (panel._h - cartSprite._h) * 0.5f);
        });
    }
}
