/*
 * Builds the recommendation timeline scene from metadata. Tags and content lists become sections
 * of pages, the initial section is picked by the selected ID, and a presenter, view and page
 * loader are wired together. The constructor's order matters: the loader callback and the view's
 * sections are set before the presenter gets the view, bookmark states are seeded from cached
 * content and then refreshed through the interactor, and only then are the pages queued. Each
 * frame advances the loader and requests another frame while it waits.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataHolder;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyDialog;
import com.ixvano.dmagazine.cyclone.UI.Scene.CyOverlaySceneNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySceneHeaderView;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyMath;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.analytics.AnalyticsScreenName;

public class CyRecommendationTimelineCanvas extends CySceneCanvas {

    private final CyRecommendationTimelineView mListModeNode;
    private final CyRecommendationPresenter mPresenter;
    private CyRecommendationSectionList mSectionList;
    private boolean mNeedsColumnSendScroll;

    public CyRecommendationTimelineCanvas(CyNodeContext ctx, CyApplicationViewController ctl, CyApplicationViewInteractor vi, CyMetadataHolder metadata, CyDialog dialog, CySceneHeaderView hv, CySceneCanvas parent) {
        super(ctx, ctl, vi, metadata, null, dialog, hv, parent);

        // Default display and scroll analytics are switched off; the screen is reported once from
        // onEvent instead.
        _sceneAnalytics.disableSendDisplay();
        _sceneAnalytics.disableSendScroll();

        CyRecommendationSectionList sectionList = convertToSectionListFrom(metadata);
        mSectionList = sectionList;

        CyRecommendationTimelinePageLoader pageLoader = new CyRecommendationTimelinePageLoader(
                6,
                ctl.getUpdateState(),
                mContext.mTextureLoader
        );
        mPresenter = new CyRecommendationPresenter(
                pageLoader,
                vi,
                ctl,
                this,
                new CySceneStatus(ctx, vi, getSceneIndexValue())
        );

        mListModeNode = new CyRecommendationTimelineView(
                ctx,
                ctl,
                hv,
                mPresenter
        );

        // Stays true until the first opening-end event that arrives while this canvas is active,
        // so the screen report is sent once.
        mNeedsColumnSendScroll = true;

        // Loader results go straight to the view: a finished page hands over its texture, and a
        // release request drops that page's texture.
        pageLoader.setCallback(new CyRecommendationTimelinePageLoaderCallbackForTimelineCanvas(mListModeNode));

        mListModeNode.setSectionList(sectionList, getInitialSection(metadata, sectionList));
        mPresenter.setView(mListModeNode);

        // Seeds each section from its cached content. updateBookmarkState then asks the interactor
        // and sets every state again when it answers.
        for (CyRecommendationSection section : sectionList.getSections()) {
            boolean state = section.isBookmarked();
            mListModeNode.setBookmarkState(section, state);
        }

        mPresenter.updateBookmarkState(sectionList);

        // Runs last, after the view and presenter are connected.
        startPageLoading(sectionList, pageLoader);
    }

    @Override
    public void onUpdateFrame() {
        // Advances the loader, then keeps requesting frames for as long as it reports waiting.
        mPresenter.updateFrameForPageLoader();

        if (mPresenter.needsUpdateFrame()) {
            mContext.setNeedsUpdateFrame();
        }
    }

    @Override
    public boolean onEvent(int type, Object parameter) {
        switch (type) {
            case CyUIConfig.CyEventOpeningEnd:
                // Only the active canvas reports the screen, and only on the first such event.
                if (_appViewController.isActiveSceneCanvas(this)) {
                    if (mNeedsColumnSendScroll) {
                        _appViewInteractor.sendScreen(AnalyticsScreenName.NEW_PICKUP_MAGAZINES_TIMELINE);
                        mNeedsColumnSendScroll = false;
                    }
                }
                break;
            default:
                break;
        }

        // Every event still reaches the superclass after this check.
        return super.onEvent(type, parameter);
    }

    @Override
    public void onFinal() {
        super.onFinal();
        mSectionList = null;
        mPresenter.cleanup();
    }

    @Override
    public CyOverlaySceneNode getListModeNode() {
        return mListModeNode;
    }

    /**
     * Pairs tags and content lists by index and stops at the shorter list; e.g. 3 tags and 2
     * content lists give 2 sections, and the third tag is dropped. Each content becomes one page,
     * in order, and the tag name becomes the section title.
     */
    private CyRecommendationSectionList convertToSectionListFrom(CyMetadataHolder metadata) {
        List<CyTag> tagList = metadata.getTagList();
        List<ArrayList<CyContent>> contentsList = metadata.getContentsList();

        final int sectionMax = Math.min(tagList.size(), contentsList.size());
        String mediaName = metadata.getPartsForRecommend().getCallerContent().getMagazineName();

        List<CyRecommendationSection> sections = new ArrayList<>(sectionMax);
        for (int i = 0; i < sectionMax; i++) {
            CyTag tag = tagList.get(i);
            List<CyContent> contents = contentsList.get(i);

            final int pageMax = contents.size();
            List<CyRecommendationPage> pages = new ArrayList<>();
            for (int j = 0; j < pageMax; j++) {
                pages.add(new CyRecommendationPage(contents.get(j)));
            }

            sections.add(new CyRecommendationSection(tag.getName(), pages, tag));
        }

        boolean isRightBinding = !CyString.equalsString("ltr", metadata.getPartsForRecommend().getPageDirection());
        return new CyRecommendationSectionList(mediaName, isRightBinding, sections);
    }

    /**
     * Returns the first section whose first content ID equals the selected ID. With no selected ID
     * or no match, it falls back to the first section, and get(0) throws if there are no sections.
     */
    private CyRecommendationSection getInitialSection(CyMetadataHolder metadata, CyRecommendationSectionList sectionList) {
        String selectedId = metadata.getSelectedID();
        if (selectedId != null) {
            List<ArrayList<CyContent>> contentsList = metadata.getContentsList();

            // Indexes line up because convertToSectionListFrom built section i from content list
            // i.
            final int max = CyMath.min(contentsList.size(), sectionList.getSections().size());
            for (int i = 0; i < max; i++) {
                ArrayList<CyContent> contents = contentsList.get(i);
                if (contents.size() > 0) {
                    if (CyString.equalsString(contents.get(0).getIdNotNull(), selectedId)) {
                        return sectionList.getSections().get(i);
                    }
                }
            }
        }

        return sectionList.getSections().get(0);
    }

    /**
     * Queues every section's pages in section order, then orders the queue around the presenter's
     * current focus page and starts the next load. The frame request lets onUpdateFrame begin
     * driving the loader.
     */
    private void startPageLoading(CyRecommendationSectionList sectionList, CyRecommendationTimelinePageLoader pageLoader) {
        for (CyRecommendationSection section : sectionList.getSections()) {
            pageLoader.addLoadTargets(section.getPages());
        }

        pageLoader.updateLoadingOrder(mPresenter.getFocusPage());
        pageLoader.setNextLoadIfNeeds(mPresenter.getFocusPage());

        mContext.setNeedsUpdateFrame();
    }

    /**
     * Adapter that passes loader completion and texture-release events straight to the view.
     */
    private static class CyRecommendationTimelinePageLoaderCallbackForTimelineCanvas implements CyRecommendationTimelinePageLoader.CyRecommendationTimelinePageLoaderCallback {

        private final CyRecommendationTimelineView mView;

        public CyRecommendationTimelinePageLoaderCallbackForTimelineCanvas(CyRecommendationTimelineView view) {
            mView = view;
        }

        @Override
        public void onCompleted(CyRecommendationPage page, CyTexture texture) {
            mView.onCompletedLoadingPage(page, texture);
        }

        @Override
        public void onRequestedReleaseTexture(CyRecommendationPage page) {
            mView.releaseTextureOf(page);
        }
    }
}
