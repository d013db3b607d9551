/*
 * Declares what a custom metadata loader supplies: keep-creator tag lookup and sync status;
 * custom, bookshelf and drum-content requests that take a cancel check or callback; blank content
 * creation; a scene-creation check; a reset before a main request; final cleanup; and filling a
 * holder's contents from a tag filter.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface CyCustomMetadataLoader {

    HashMap<String, CyTagEx> getKeepCreatorTagDictionary(int loaderID);
    Object getSyncKeepCreatorStatus();
    void customRequestIfNeeds(CyMetadataHolder tree);
    void requestForMyBookshelf(byte indexID, CyMetadataHolder holder, List<CyTag> tags,
                               ArrayList<ArrayList<CyContent>> magazineAndAllList,
                               CyCancelCheck cancelCheck);
    CyContentsHolder requestDrumContentsIfNeeds(CyTag searchIDTag, int searchID,
         CySceneIndexValue indexValue, List<CyContent> targetContents,
                                                CyMetadataDelegate.CyLoadContentsCallback callback);
    CyContent createBlankContent(int index, CyTag tag);

    boolean canCreateScene(CyMetadataHolder holder);

    void resetWhenMainRequest(CyMetadataHolder requester);
    void onFinal();

    void setContentsFromID(CyMetadataHolder holder, CyTag filter);
}
