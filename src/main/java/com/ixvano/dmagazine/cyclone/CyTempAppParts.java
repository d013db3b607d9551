/*
 * Keeps a controller and interactor pair for later lookup. onFinal releases both and then clears
 * them.
 */
package com.ixvano.dmagazine.cyclone;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;

public class CyTempAppParts {

    //====================
    //Field
    //====================
    private CyApplicationViewController mConteroller;
    private CyApplicationViewInteractor mInteractor;
    
    //=========================================
    //Initialize
    //=========================================
    public CyTempAppParts(CyApplicationViewController conteroller, CyApplicationViewInteractor interactor){
        mConteroller = conteroller;
        mInteractor = interactor;        
    }
    
    public CyApplicationViewController getAppViewController(){
        return mConteroller;
    }

    public CyApplicationViewInteractor getAppViewInteractor(){
        return mInteractor;
    }

    //=====================
    //Library
    //======================
    public void onFinal(){
        // Only the controller is checked, so the interactor must be non-null whenever the
        // controller is. Clearing both makes a second onFinal call do nothing.
        if(mConteroller != null){
            mConteroller.release();
            mInteractor.release();
            mConteroller = null;
            mInteractor = null;            
        }
    }
}
