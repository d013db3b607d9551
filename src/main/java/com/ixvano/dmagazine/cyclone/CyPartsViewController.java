/*
 * Contract for a view controller: it gives access to its scene canvas and to the node that
 * receives its events, and it accepts an event meant only for its own view, with no branching to
 * other views.
 */
package com.ixvano.dmagazine.cyclone;

import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;

public interface CyPartsViewController {

    //========================================================
    //Context系(CyGLContext)
    //とにかく何でも取れる。コントローラーはコントローラーの各階層のContextを持つ
    //========================================================
    public CySceneCanvas getSceneCanvas();
    
    public CyNode getPresenterForEvent();
    
    //・分岐無いイベント
    //表示イベント
    public abstract void eventOnlyThisView(final int event_id, final Object event_obj);

}
