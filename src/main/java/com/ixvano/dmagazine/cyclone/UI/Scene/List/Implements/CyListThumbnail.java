/*
 * Abstract list-row thumbnail built on the drum thumbnail. It keeps its own vertical position in
 * _y behind getY/setY, and subclasses supply the drawing through drawForList. The pinch,
 * edit-selection and cart hooks are empty defaults that return false or zero, so a subclass
 * overrides only the ones it supports.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;

public abstract class CyListThumbnail extends CyDrumThumbnail {

    //
    // Constructors
    //
    public CyListThumbnail(int index, CyThumbnailLineStatus lineStatus,
                           CyContent content) {
        super(index, lineStatus, content);
    }

    //
    // Property
    //
    protected double _y = 0.0;
    @Override
    public double getY() {
        return _y;
    }
    @Override
    public void setY(double y) {
        _y = y;
    }

    public boolean isPinchChange() {
        return false;
    }

    public void onChangedByPinch() {
    }

    // Function
    public abstract void drawForList(CyGraphicSystem graphicSystem,
                                     boolean isEditAllSelect);

    public boolean setIsEditSelectFromContent(CyListStatus listStatus) {
        return false;
    }

    public void setIsEditSelect(boolean isSelect, CyListStatus listStatus) {
    }

    public boolean isEditAnySelect() {
        return false;
    }

    public boolean isEditAllSelect() {
        return false;
    }

    public void onSelectedCart() {
    }

    /**
     * Zero is the cart state for rows without cart parts; CyListThumbnailSimpleComic returns its
     * cart parts' selected status instead.
     */
    public byte getCartSelect() {
        return 0;
    }
}
