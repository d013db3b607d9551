/*
 * Adds a cart bar (a background plus a left and a right sprite) beneath each list thumbnail by
 * pairing the inherited thumbnail with a CyThumbnailCartViewParts instance. Each lifecycle
 * override (create, refresh, pinch reset, alpha, colour animation, draw) runs the inherited step
 * first and then forwards the same event to the cart parts. Touch and selection queries about the
 * cart go only to the cart parts. Layout is recomputed in setCartRect from the scene's
 * CyListStatus cart status, so getSceneStatus() must return a CyListStatus here.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Status.CySceneStatusForCart;
import com.ixvano.dmagazine.cyclone.application.ui.list.CyThumbnailCartViewParts;

public class CyListThumbnailThmComic extends CyListThumbnailThm {
    public CyListThumbnailThmComic(final int index, final CyThumbnailLineStatus l, final CyContent content) {
        super(index, l, content);
    }

    private final CyThumbnailCartViewParts mCartViewParts = new CyThumbnailCartViewParts();

    @Override
    public boolean createRightUpSprite(final CyThumbnailLineStatus tLine) {
        final boolean isUpdate = super.createRightUpSprite(tLine);
        // The cart create call comes first in the OR, so it runs even when the inherited step
        // already reported an update; the result is true if either one changed.
        return mCartViewParts.create(_content, (CyListStatus) tLine.getSceneStatus()) || isUpdate;
    }

    @Override
    public boolean createCartSprite(final CyThumbnailLineStatus tLine) {
        // Builds only the cart sprites and skips the inherited right-up sprite.
        return mCartViewParts.create(_content, (CyListStatus) tLine.getSceneStatus());
    }

    @Override
    public boolean isCartTouchY(final float touchY) {
        return mCartViewParts.containsY(touchY);
    }

    @Override
    public byte getCartSelect() {
        return mCartViewParts.getSelectedStatus();
    }

    @Override
    public void setTextAlpha(final byte alpha) {
        super.setTextAlpha(alpha);
        mCartViewParts.setAlpha(alpha);
    }

    @Override
    public void draw(final CyGraphicSystem g) {
        super.draw(g);
        mCartViewParts.draw(g);
    }

    @Override
    public void onSelectedCart() {
        mCartViewParts.onSelected();
    }

    @Override
    public boolean animateColor(final int deltaTime, final CySceneStatus sStatus) {
        final boolean isUpdate = super.animateColor(deltaTime, sStatus);
        // Both results are computed before being combined so the cart fade always advances; the
        // cart follows the panel's current alpha.
        final boolean isCartDraw = mCartViewParts.animateColor(deltaTime, _drawPanel.getA());

        return isUpdate || isCartDraw;
    }

    @Override
    public void onRefreshScreenList(final CyTextureLoaderForApplication tLoader, final CyThumbnailLineStatus tLine) {
        // The cast is done before the super call, so a wrong status type fails before any refresh
        // work starts.
        final CyListStatus l = (CyListStatus) tLine.getSceneStatus();
        super.onRefreshScreenList(tLoader, tLine);

        mCartViewParts.onRefreshScreen(l);
    }

    @Override
    public void resetTextureWhenPinchChange(final CyThumbnailLineStatus tLine) {
        super.resetTextureWhenPinchChange(tLine);

        final CyListStatus l = (CyListStatus) tLine.getSceneStatus();
        mCartViewParts.resetTexture(l);
    }

    @Override
    public void confirmRightUpSize(final CyThumbnailLineStatus tLine) {
        super.confirmRightUpSize(tLine);
        // Runs after the super call so the cart uses the panel position and width that were just
        // confirmed.
        setCartRect(tLine);
    }

    @Override
    public void setRect(final CyThumbnailLineStatus tLine) {
        super.setRect(tLine);

        setCartRect(tLine);
    }

    private void setCartRect(final CyThumbnailLineStatus tLine) {
        mCartViewParts.setRect((back, left, right) -> {
            final CySceneStatusForCart cStatus = ((CyListStatus) tLine.getSceneStatus()).getCartStatus();
            back.setX(_drawPanel._x);
            back.setY(cStatus._yFix);
            // Scale from back-texture pixels to the bar height; for example a 90-unit bar over a
            // 60-pixel texture gives 1.5, so a 40-pixel right texture becomes 60 tall, with width
            // kept in proportion through getWidthRate().
            final float rightRate = cStatus._height / cStatus.getBackTexture()._height;

            {
                final CyTexture rt = right.getTexture();
                final float h = rt._height * rightRate;
                final float w = rt.getWidthRate() * h;

                right.setSize(w, h);
            }

            // The back must be sized before the positions below are computed, because they read
            // back._w and back._h.
            back.setSize(_drawPanel._w, cStatus._height);

            // The left sprite is sized from the bar height, not from its texture; a 90-unit bar
            // gives a height of 50.
            final float leftRate = cStatus._height * 0.5555555f;

            {
                final CyTexture tLeft = left.getTexture();
                final float w = tLeft.getWidthRate() * leftRate;
                final float h = leftRate;
                left.setSize(w, h);
            }
            // both sprites are centered together inside the cart bar, separated by a gap
            final float dummy = cStatus._height * 0.2f;
            final float all = left._w + dummy + right._w;
            left.setPosition(back._x + (back._w - all) * 0.5f, back._y + (back._h - left._h) * 0.5f);

            right.setPosition(left._x + left._w + dummy, back._y + (back._h - right._h) * 0.5f);
        });
    }
}
