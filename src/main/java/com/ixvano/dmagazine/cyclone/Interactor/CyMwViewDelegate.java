/*
 * Routes navigation requests from the UI to static helpers for login, top-level views and the
 * content viewer, always passing the held activity. Before opening most screens it calls
 * setIsOpenOtherView(true), which raises a start event on the presenter node and sets the same
 * flag on the update state. Every opening method does nothing once the activity is null, which is
 * the state onFinal leaves behind. The content-open checks read the cover ID and book type from a
 * CyContent and only go on to the viewer when both pass.
 */
package com.ixvano.dmagazine.cyclone.Interactor;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.custom.LoginManager;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUpdateState;
import com.ixvano.dmagazine.cyclone.application.scene.CySceneIndexValue;
import com.ixvano.dmagazine.top.TopViewRelation;
import com.ixvano.dmagazine.viewer.ViewerManager;
import com.ixvano.dmagazine.window.webview.WebSearchView;

import java.util.HashMap;

public class CyMwViewDelegate
{
    /**
     * Receives the start and end events from setIsOpenOtherView; cleared by onFinal.
     */
    private CyNode mPresenterNode;
    private CyUpdateState mUpdateState;
    /**
     * Passed to every navigation helper; once onFinal sets it to null, all opening methods here
     * turn into no-ops.
     */
    private FragmentActivity mActivity;

    public CyMwViewDelegate(FragmentActivity activity, CyUpdateState updateState, CyNode presenter)
    {
        mActivity = activity;
        mUpdateState = updateState;
        mPresenterNode = presenter;
    }

    public void requestStartLoginView()
    {
        if(mActivity != null) {
            setIsOpenOtherView(true);
            LoginManager.openAuthorizedLogin(mActivity);
        }
    }

    public void openMagazineList()
    {
        if((mActivity != null)) {
            setIsOpenOtherView(true);
            TopViewRelation.requestParticipationMagazineList(mActivity);
        }
    }
    /**
     * Always asks for the magazine tab mode, whatever the app type, and builds the view from the
     * held activity.
     */
    public WebSearchView getSearchView()
    {
        WebSearchView.ModeTabType type = WebSearchView.ModeTabType.MAGAZINE;
        return WebSearchView.getInstanceWithMode(mActivity, type);
    }
    /**
     * Uses the page order the content supplies for launching the viewer, then applies the same
     * check as the four-argument form.
     */
    public boolean openContentWithCheck(CyContent content, String segmentNo, CySceneIndexValue sceneIndexValue)
    {
        String pageOrder = content.getPageOrderLunchForViewer();
        return openContentWithCheck(content, segmentNo, pageOrder, sceneIndexValue);
    }
    /**
     * Content passes the check when its book type is anything other than 100 and it has a cover
     * ID; true means it passed, and the viewer still opens only while the activity is held.
     */
    public boolean openContentWithCheck(CyContent content, String segmentNo, String pageOrder, CySceneIndexValue sceneIndexValue)
    {
        String coverID = content.getCoverID();
        int bookType = content.getBookType();
        if ((bookType != 100) && coverID != null) {
            // The content's own segment number goes in as seqNo, while the caller's segmentNo is
            // passed on as the page number.
            openContent(coverID, content.getSegmentNo(), content.getContentTypeWhenCoverID(), content.getValue(), segmentNo, pageOrder);
            return true;
        }
        return false;
    }
    /**
     * Applies the same book-type and cover-ID test and also requires a held activity, but opens
     * nothing itself; the caller acts on the result.
     */
    public boolean openContentWithCheckForRecommend(CyContent content)
    {
        String coverID = content.getCoverID();
        int bookType = content.getBookType();
        if ((bookType != 100) && coverID != null &&
            mActivity != null) {
            return true;
        }
        return false;
    }

    /**
     * Normal open, with preview off.
     */
    public
    void openContent(String coverID, final String seqNo, String contentType, HashMap<String, Object> val, String pageNo, String pageOrder) {
        openContent(coverID, seqNo, contentType, val, pageNo, false, pageOrder);
    }
    /**
     * Same path as openContent but with the preview flag forced on.
     */
    public
    void openContentForcePreview(String coverID, String seqNo, String contentType, HashMap<String, Object> val, String pageNo, String pageOrder) {
        openContent(coverID, seqNo, contentType, val, pageNo, true, pageOrder);
    }
    private void openContent(String coverID, final String seqNo, String contentType, HashMap<String, Object> val, String pageNo, boolean isOpenPreview, String pageOrder)
    {
        if(mActivity != null) {
            // The other-view flag is raised before the viewer call, so the presenter hears about
            // the new screen before it starts.
            setIsOpenOtherView(true);
            ViewerManager.openContent(coverID, seqNo, contentType, val, pageNo, isOpenPreview, pageOrder, mActivity);
        }
    }
    public void openClipping(String clippingID, String pageNo)
    {
        if(mActivity != null) {
            setIsOpenOtherView(true);
            ViewerManager.openClipping(clippingID, pageNo, mActivity);
        }
    }
    public void openContentImmediatelyTake(String magazineCode, String volume, String coverID)
    {
        if((mActivity != null)) {
            setIsOpenOtherView(true);
            TopViewRelation.immediateTakeAndReadContents(magazineCode, volume, coverID, mActivity);
        }
    }

    public void openMagazineIntroduction(String magazineCode, String volume, String coverID, HashMap<String, Object> val)
    {
        if(mActivity != null) {
            setIsOpenOtherView(true);
            TopViewRelation.openIntroduction(magazineCode, volume, coverID, val, mActivity);
        }
    }

    public void openMagazineIntroductionForRecommend(String magazineCode, String volume, String coverID, HashMap<String, Object> val)
    {
    }

    /**
     * Unlike the other openers, this does not raise the other-view flag, so the presenter gets no
     * start event for the side menu.
     */
    public void openSideMenu(int topType)
    {
        if(mActivity != null) {
            TopViewRelation.openSideMenu(topType, mActivity);
        }
    }

    public void opendAccountView()
    {
        if(mActivity != null) {
            setIsOpenOtherView(true);
            TopViewRelation.openDAccountView(mActivity);
        }
    }

    public void opendPointView()
    {
        if(mActivity != null) {
            setIsOpenOtherView(true);
            TopViewRelation.openDPointView(mActivity);
        }
    }

    /**
     * Within this class it is only called with true; the end event comes from outside callers. The
     * update state is set even when the presenter is null, including after onFinal, which leaves
     * mUpdateState in place.
     */
    public void setIsOpenOtherView(boolean openFlag)
    {
        // Notify the presenter that another view was opened (8000) or closed (8010)
        if(mPresenterNode != null && openFlag == true) {
            mPresenterNode.event(CyUIConfig.CyEventSettedStartOpenOtherView, null);
        }
        else if(mPresenterNode != null && openFlag == false) {
            mPresenterNode.event(CyUIConfig.CyEventSettedEndOpenOtherView, null);
        }
        if(mUpdateState != null) {
            mUpdateState.setIsOpenOtherView(openFlag);
        }
    }

    /**
     * Drops the presenter and activity so later calls reach neither; the update state is kept.
     */
    public void onFinal()
    {
        mPresenterNode = null;
        mActivity = null;
    }
}
