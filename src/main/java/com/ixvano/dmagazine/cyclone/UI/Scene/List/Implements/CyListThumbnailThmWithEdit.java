/*
 * Adds an edit-mode layer (a selection background and a checkbox) to list thumbnails by pairing
 * the inherited thumbnail with a CyListThumbnailEditParts instance. Create, remove, refresh,
 * colour, alpha, animation and draw calls run the inherited behaviour and forward to the edit
 * parts; edit-selection queries are answered by the edit parts alone. While the list is in edit
 * mode, touches are routed to the edit parts in coordinates relative to the thumbnail's centre and
 * top. setRect and setEditPosition lay out the edit sprites from CyListStatus metrics, so the
 * scene status must be a CyListStatus.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Parts.CyListThumbnailEditParts;

public class CyListThumbnailThmWithEdit extends CyListThumbnailThm {
    private CyListThumbnailEditParts mEditParts = new CyListThumbnailEditParts();

    public CyListThumbnailThmWithEdit(final int index, final CyThumbnailLineStatus tLine, final CyContent content) {
        super(index, tLine, content);
    }

    @Override
    public void createObjectInDrawList(final CyApplicationViewController viewController, final CyThumbnailLineStatus l, final byte textPos) {
        // Captured before the super call, because the shadow may only exist afterwards; true means
        // the shadow was created in this call under the older layout.
        final boolean isNewCreateThm = _thumbnailShadow == null && !l.getSceneStatus().isLayout2024();
        super.createObjectInDrawList(viewController, l, textPos);

        final CyListStatus sStatus = (CyListStatus) l.getSceneStatus();

        if (!mEditParts.setParts(sStatus, this)) {
            // The mask turns the signed byte into 0 to 255, so a shadow that is not fully opaque
            // (below 255) gets the edit colour when the edit parts did not set it.
            if (isNewCreateThm && (_thumbnailShadow.getAlpha() & 0xFF) != 0xFF) {
                setEditColor();
            }
        }
    }

    @Override
    public void removeObjectWithoutDrawList(final CyApplicationViewController viewController, final CySceneStatus sStatus) {
        super.removeObjectWithoutDrawList(viewController, sStatus);
        mEditParts.removeParts((CyListStatus) sStatus);
    }

    @Override
    public byte getIsEditTouch() {
        return mEditParts.getIsEditTouch();
    }

    @Override
    public byte checkTouchType(final float touchX, final float touchY, final int beforeTouchType, final CySceneStatus sStatus) {
        if (((CyListStatus) sStatus).isEditMode()) {
            // Makes the touch relative to the horizontal centre and top edge, matching the frame
            // setEditPosition uses for the selection background.
            final float x = (float) (touchX - _centerX);
            final float y = (float) (touchY - _y);
            return mEditParts.checkTouchType(x, y, (CyListStatus) sStatus, this);
        }
        return super.checkTouchType(touchX, touchY, beforeTouchType, sStatus);
    }

    @Override
    public void cancelRequest(final CyTextureLoaderForApplication tLoader, final CySceneStatus sStatus) {
        // Sampled before cancelling so the edit colour is reapplied only when a thumbnail object
        // existed beforehand.
        final boolean isLoadEnd = _thmObject != null;
        super.cancelRequest(tLoader, sStatus);

        if (isLoadEnd) {
            setEditColor();
        }
    }

    @Override
    public void setIsEditSelect(final boolean isSelect, final CyListStatus l) {
        mEditParts.setIsEditSelect(isSelect, l, this);
    }

    @Override
    public boolean setIsEditSelectFromContent(final CyListStatus l) {
        return mEditParts.setIsEditSelectFromContent(this, l);
    }

    @Override
    public boolean isEditAnySelect() {
        return mEditParts.isEditAnySelect();
    }

    @Override
    public boolean isEditAllSelect() {
        return mEditParts.isEditAllSelect();
    }

    @Override
    public void setColor(final boolean isSelectColor) {
        // The edit parts update first, then the inherited colour is applied.
        mEditParts.setColor(isSelectColor, this);

        super.setColor(isSelectColor);
    }

    @Override
    public boolean animateColor(final int deltaTime, final CySceneStatus sStatus) {
        final boolean isUpdate = super.animateColor(deltaTime, sStatus);
        // Both are evaluated before combining so the edit animation runs even when the inherited
        // one already reports an update.
        final boolean isUpdate2 = mEditParts.animateColor(deltaTime, (CyListStatus) sStatus, this);

        return isUpdate || isUpdate2;
    }

    @Override
    public void addShadowBuffer(final CyGraphicSystem g) {
        // Replaces the inherited shadow pass; buffers go in this order: thumbnail shadow, edit
        // parts' shadow, then the back panel.
        if (_thumbnailShadow != null) {
            _thumbnailShadow.addBuffer(g);
        }

        mEditParts.addShadowBufferIfOld(g);

        if (_drawBack != null) {
            g.addBuffer(_drawBack);
        }
    }

    @Override
    public void drawForList(final CyGraphicSystem g, final boolean isSerialThumbnail) {
        super.drawForList(g, isSerialThumbnail);

        // The edit overlay is drawn only in the serial-thumbnail pass.
        if (isSerialThumbnail) {
            mEditParts.draw(g);
        }
    }

    @Override
    public void setAlpha(final byte alpha) {
        super.setAlpha(alpha);
        mEditParts.setAlpha(alpha, this);
    }

    @Override
    public void setEditColor() {
        mEditParts.setEditColor(this);
    }

    @Override
    public boolean isSelectEditColorFrom2024UI() {
        return mEditParts.isSelectEditColorFrom2024UI();
    }

    @Override
    public void setRect(final CyThumbnailLineStatus tLine) {
        super.setRect(tLine);

        setEditPosition(mEditParts.getSelectBack(), mEditParts.getCheckbox(), (CyListStatus) tLine.getSceneStatus());
    }

    @Override
    public void setEditPosition(final CyPrimitive selectBack, final CySprite checkbox, final CyListStatus sStatus) {
        if (selectBack != null) {
            // Height runs from the top through the thumbnail and down to the bottom of the date
            // text.
            final float x = sStatus._thmStart + sStatus._thmHeight;
            final float w = sStatus._thmWidth * 0.5f;
            // x is relative to the thumbnail centre; a width of 200 gives a background from -100
            // to +100.
            selectBack.setX(-w);
            selectBack.setWidth(w * 2f);
            selectBack.setHeight(x + sStatus._dateY + sStatus._dateH);
        }

        if (checkbox != null) {
            // The checkbox side is 0.55 of the select size, inset by a quarter of that side from
            // the area's top-left; a select size of 40 gives a side of 22 and an inset of 5.5.
            final float w = sStatus._selectSize * 0.55f;
            final CyPrimitive area = getAreaSprite();
            checkbox.setRect(area._x + w * 0.25f, area._y + w * 0.25f, w, w);
        }
    }

    @Override
    protected int getAnimationCount() {
        // The animation count comes from the edit parts instead of the inherited value.
        return mEditParts.getAnimationCount();
    }


    @Override
    public void onRefreshScreenList(final CyTextureLoaderForApplication tLoader, final CyThumbnailLineStatus tLine) {
        super.onRefreshScreenList(tLoader, tLine);

        mEditParts.onRefreshScreen();
    }

}
