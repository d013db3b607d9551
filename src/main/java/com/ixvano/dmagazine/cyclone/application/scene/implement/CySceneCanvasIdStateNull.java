/*
 * Scene-id state used when no scene index is applied: getId returns 0, setId, refreshIdCancelCheck
 * and onFinal do nothing, and startRequestTagInfoWithSet accepts every tag without tracking it.
 */
package com.ixvano.dmagazine.cyclone.application.scene.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneCanvasIdState;

//SceneIndexの指定を行わないときのクラス
public class CySceneCanvasIdStateNull implements CySceneCanvasIdState {

    public void setId(byte id)
    {
        //do nothing
    }

    public byte getId()
    {
        // The id is constant, whatever was passed to setId.
        return 0;
    }

    public boolean startRequestTagInfoWithSet(CyTagEx tag)
    {
        return true;
    }

    public void refreshIdCancelCheck(byte id)
    {
        //do nothing
    }

    public void onFinal()
    {
        //do nothing
    }
}
