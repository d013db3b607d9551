/*
 * Chooses which header view and which scene canvas a scene gets. The choice depends on the scene
 * index, the interactor's scene state and the app type. The header choice and the canvas choice
 * are made independently.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Parts;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyDialog;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.CyDrumCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.CyImageListCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyMyBookListCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySceneHeaderView;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySingleSubHeaderView;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Magazine.CyListSubHeaderViewForMagazine;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Magazine.CyMyPageHeaderViewForMagazine;
import com.ixvano.dmagazine.cyclone.application.nativesearch.CyNativeSearchCanvas;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyScenePartsBuilder {

    /**
     * Scene indexes 1 to 3 get the my-page header and 5 gets the list sub-header, whatever the app
     * type. For any other index, app type 1 gets a plain header sized to the layout's header
     * height, and every other app type gets the single sub-header.
     */
    public CySceneHeaderView createSceneHeader(CyNodeContext context, CyApplicationViewController controller,
                                               CyApplicationViewInteractor interactor, CyMetadataHolder holder, int index) {
        switch (index) {
	        case 1:
	        case 2:
	        case 3:
	            return new CyMyPageHeaderViewForMagazine(context, controller, interactor, index);
        	case 5:
        		return new CyListSubHeaderViewForMagazine(context, controller, interactor, index);
        }
        if (interactor.getAppType() == 1) {
        	CySceneHeaderView header = new CySceneHeaderView(context, index);
	        header.setHeight(context.mLayoutStatus.getHeaderHeight());
	        return header;
        }
        else {
        	CySingleSubHeaderView header = new CySingleSubHeaderView(context, controller, interactor, index);
	        return header;
        }
    }



    /**
     * The checks run in order, so the first match wins. Index 3 or 8 gives the native search
     * canvas even if the scene is also a bookshelf. A recommend scene gets the image list only
     * when the holder's app type is 1. With any other app type it falls through to the drum
     * canvas. Here the app type is read from the holder, while createSceneHeader reads it from the
     * interactor.
     */
    public CySceneCanvas createSceneCanvas(CyNodeContext context, CyApplicationViewController controller,
                                           CyApplicationViewInteractor interactor, CyMetadataHolder holder, CyDialog alertView, CySceneHeaderView sceneHeader) {
        CySceneIndexState index_t = interactor._sceneIndexState;

        int sceneIndex = index_t.getCurrentSceneIndex();
        if (sceneIndex == 3 || sceneIndex==8) {
            return new CyNativeSearchCanvas(context, controller, interactor, holder, alertView, sceneHeader);
        }

        if (index_t.isMyBookshelf()) {
            return new CyMyBookListCanvas(context, controller, interactor, holder, alertView, sceneHeader);
        }
        
        if (holder.getSceneIndexValue().isRecommend()) {
        	if (holder.getAppType() == 1) {
        		return new CyImageListCanvas(context, controller, interactor, holder, alertView, sceneHeader);
        	}
        }
        
        return new CyDrumCanvas(context, controller, interactor, holder, alertView, sceneHeader);
    }
}
