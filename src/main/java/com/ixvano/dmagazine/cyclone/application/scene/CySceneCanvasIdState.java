/*
 * Declares the contract for an id state: a byte id with a getter and a setter, a start of a
 * tag-info request, a refresh of the id's cancel check, and final release.
 */
package com.ixvano.dmagazine.cyclone.application.scene;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;

/**
 * Idステート クラス
 */

public interface CySceneCanvasIdState {
    public boolean startRequestTagInfoWithSet(final CyTagEx tagEx);
    public void refreshIdCancelCheck(final byte id);
    public byte getId();
    public void setId(final byte id);
    public void onFinal();
}
