/*
 * Declares what a scene column offers its owner: tutorial readiness, active and latest content
 * lists, per-scene request and thumbnail lists, thumbnail and corner icon changes, fading, and
 * refreshing rows from tags and their contents.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;

import java.util.ArrayList;
import java.util.List;

public interface CySceneColumnProtocol {

    //外部からの操作
    public boolean isReadyForTutorial();

    public boolean canDrawTutorial();

    public void setActiveLatest(ArrayList<CyContent> active, ArrayList<CyContent> latest);

    public void savePosition();

    //状態
    public boolean isBlankColumn();

    public boolean needsLatestInfoRequestFromDrawTag();

    public boolean shouldChangeContent();

    public ArrayList<CyContent> getActiveList();

    /**
     * Both per-scene queries take the scene as a byte.
     */
    public ArrayList<CyContent> getRequestRightUpList(byte scene);

    public List<CyThumbnail> getContentStatusList(byte scene);

    //サムネイル
    public void changeThmIcon();

    public void changeRightUpIcon();

    public void fadeAnimation(float opacity);

    //更新
    public void setNeedsRefreshSideIcon();

    public void setUpdateFromProductInfo();

    public void refreshActive();

    public void setBeforeContentsForHolder(final CyMetadataHolder holder);

    public void unloadAll();

    /**
     * The whole refresh takes a tag list together with a list of content lists; the single form
     * takes one tag and one list and returns a boolean.
     */
    public void refreshRowCanvas(List<CyTag> tagList,
            ArrayList<ArrayList<CyContent>> contents);

    public boolean refreshRowCanvasSingle(final CyTag tag,
            ArrayList<CyContent> contents);

    public ArrayList<CyContent> getAllContentsWithoutNewBook();

    public void checkWhenItemMenuUpdateEnd();
}
