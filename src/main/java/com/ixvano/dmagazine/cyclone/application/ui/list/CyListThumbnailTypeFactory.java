/*
 * Chooses which list thumbnail type to build from the bookshelf flags and the layout codes. Every
 * type it returns shares the single common implementation created in the constructor from the
 * release booking queue and scene status. Some types receive isFavoriteSelected, one receives
 * partsForMyBookshelf, and the simple-bookshelf type receives the interactor and hasSimpleOption.
 */
package com.ixvano.dmagazine.cyclone.application.ui.list;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListThumbnail;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;
import com.ixvano.dmagazine.cyclone.application.ui.list.implement.CyListThumbnailType;
import com.ixvano.dmagazine.cyclone.application.ui.list.implement.CyListThumbnailTypeOfGridLayout;
import com.ixvano.dmagazine.cyclone.application.ui.list.implement.CyListThumbnailTypeOfGridLayoutOnMyBookshelf;
import com.ixvano.dmagazine.cyclone.application.ui.list.implement.CyListThumbnailTypeOfListLayout;
import com.ixvano.dmagazine.cyclone.application.ui.list.implement.CyListThumbnailTypeOfListLayoutOnMyBookshelf;
import com.ixvano.dmagazine.cyclone.application.ui.list.implement.CyListThumbnailTypeOfSimpleBookshelf;

public class CyListThumbnailTypeFactory {

    private final CyThumbnailTypeCommonImplement<CyListThumbnail> mThumbnailTypeCommonImplement;
    
    
    /**
     * コンストラクタ
     * 
     * @param releaseBookingQueue
     * @param sceneStatus
     */
    public CyListThumbnailTypeFactory(CyReleaseBookingQueue releaseBookingQueue, CySceneStatus sceneStatus) {
        mThumbnailTypeCommonImplement = new CyThumbnailTypeCommonImplement<CyListThumbnail>(releaseBookingQueue, sceneStatus);
    }
    
    
    /**
     * 作成
     * 
     * @param isFavoriteSelected
     * @param isMyBookshelf
     * @param sceneIndexValue
     * @param layoutStatus
     * @param isSimpleBookshelf
     * @param partsForMyBookshelf
     * @param interactor
     * @param hasSimpleOption
     * @return
     */
    public CyListThumbnailType<CyListThumbnail> create(
            boolean isFavoriteSelected, 
            boolean isMyBookshelf, 
            CySceneIndexValue sceneIndexValue, 
            byte layoutStatus, 
            boolean isSimpleBookshelf, 
            byte partsForMyBookshelf, 
            CyApplicationViewInteractor interactor, 
            boolean hasSimpleOption
    ) {
        
        CyListThumbnailType<CyListThumbnail> type;
        // My-bookshelf scenes that are not owned-bookshelf scenes take this path, and
        // isSimpleBookshelf is not checked here.
        if (isMyBookshelf && !sceneIndexValue.isMyBookshelfOwned()) {
            // Any layout code other than 0 gives the grid type; 0 gives the list type, which takes
            // partsForMyBookshelf instead of isFavoriteSelected.
            if (layoutStatus != 0) {
                type = new CyListThumbnailTypeOfGridLayoutOnMyBookshelf(
                        mThumbnailTypeCommonImplement, isFavoriteSelected);
            } else {
                type = new CyListThumbnailTypeOfListLayoutOnMyBookshelf(
                        mThumbnailTypeCommonImplement, partsForMyBookshelf);
            }
        } else {
            // On this path the simple-bookshelf flag overrides isMyBookshelf and both layout
            // codes.
            if (isSimpleBookshelf) {
                type = new CyListThumbnailTypeOfSimpleBookshelf(
                        mThumbnailTypeCommonImplement, interactor, hasSimpleOption);
            } else if (isMyBookshelf) {
                // An owned my-bookshelf gets the plain grid type only for layout 1 with parts 0.
                // For example, layout 1 with parts 2, or layout 2 with parts 0, gives the list
                // type.
                if (layoutStatus != 1
                        || partsForMyBookshelf != 0) {
                    type = new CyListThumbnailTypeOfListLayoutOnMyBookshelf(
                            mThumbnailTypeCommonImplement, partsForMyBookshelf);
                } else {
                    type = new CyListThumbnailTypeOfGridLayout(
                            mThumbnailTypeCommonImplement, isFavoriteSelected);
                }
            } else {
                // Other lists use 0 for the list layout and any other value for the grid layout,
                // unlike the owned my-bookshelf check, which needs exactly 1.
                if (layoutStatus == 0) {
                    type = new CyListThumbnailTypeOfListLayout(
                            mThumbnailTypeCommonImplement, isFavoriteSelected);
                } else {
                    type = new CyListThumbnailTypeOfGridLayout(
                            mThumbnailTypeCommonImplement, isFavoriteSelected);
                }
            }
        }
        
        return type;
    }
}
