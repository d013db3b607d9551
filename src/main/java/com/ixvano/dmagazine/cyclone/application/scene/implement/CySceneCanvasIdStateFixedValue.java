/*
 * Scene-id state whose id is fixed when it is built: getId returns the constructor's byte, setId
 * and refreshIdCancelCheck ignore their input, and tag info requests are always accepted.
 */
package com.ixvano.dmagazine.cyclone.application.scene.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTagEx;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneCanvasIdState;

//SceneIndexの指定が全ての項目で共通の値にするクラス
public class CySceneCanvasIdStateFixedValue implements CySceneCanvasIdState
{
    private byte mMyBookShelfId;

    public CySceneCanvasIdStateFixedValue(byte sceneIndex) {
        mMyBookShelfId = sceneIndex;
    }

    /**
     * The fixed id cannot be changed after construction.
     */
    public void setId(byte id)
    {
        //do nothing
    }

    public byte getId()
    {
        return mMyBookShelfId;
    }

    public boolean startRequestTagInfoWithSet(CyTagEx tag)
    {
        // No cancel check is attached to the tag and it is not tracked.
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
