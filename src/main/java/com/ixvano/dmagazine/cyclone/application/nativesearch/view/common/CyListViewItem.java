/*
 * Abstract base for list rows. Subclasses supply their own position and size, accept a new size or
 * a whole rectangle, and receive touch-down, click and cancel callbacks with the touch point.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view.common;

import com.ixvano.dmagazine.cyclone.UI.Parts.CyUIPartsNode;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public abstract class CyListViewItem extends CyUIPartsNode {
    public CyListViewItem(CyNodeContext context) {
        super(context);
    }

    // getter method
    public abstract float getX();
    public abstract float getY();
    public abstract float getWidth();
    public abstract float getHeight();

    // setter method
    public abstract void setItemSize(float width, float height);
    public abstract void setItemRect(float x, float y, float width, float height);

    // イベントを受け取るのか
    public boolean isExtendColission(float x, float y) {
        return true;
    }

    // event
    public abstract void onTouched(float x, float y);
    public abstract void onClick(float x, float y);
    public abstract void onCancelledTouched(float x, float y);
}
