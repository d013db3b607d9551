/*
 * Mediates between the recommendation timeline view, the scene canvas, the application controller
 * and interactor, and the page loader. View actions such as opening the viewer, bookmarking, the
 * menu or going back become calls on those objects. Asynchronous bookmark results are pushed back
 * to the view under mSyncObject, so they are dropped once setView(null) or cleanup has cleared it.
 * Loading follows the focus page: a focus change or a new request reorders the loader queue,
 * starts the next load, and asks for frame updates while the loader is waiting.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContentSimple;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CyThumbnailLineStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;

import java.util.ArrayList;

public class CyRecommendationPresenter {

    /**
     * Every read and write of mView locks this, including the callback lambdas, so a callback
     * never uses a view that cleanup has already cleared.
     */
    private final Object mSyncObject = new Object();
    private final CyRecommendationTimelinePageLoader mPageLoader;
    private final CyApplicationViewInteractor mApplicationViewInteractor;
    private final CyApplicationViewController mApplicationViewController;
    private final CySceneCanvas mSceneCanvas;
    private CySceneStatus mSceneStatus;
    /**
     * Page the loading order is computed around; while it is null, setFocusPage skips reordering.
     */
    private CyRecommendationPage mFocusPage;
    private CyRecommendationTimelineView mView;
    private CyThumbnail mTargetThumbnail;
    /**
     * Built on the first openMenu call and reused by every later call.
     */
    private CyContent mConentForItemMenu;

    public CyRecommendationPresenter(
            CyRecommendationTimelinePageLoader loader,
            CyApplicationViewInteractor interactor,
            CyApplicationViewController viewController,
            CySceneCanvas canvas,
            CySceneStatus status) {
        mPageLoader = loader;
        mApplicationViewInteractor = interactor;
        mApplicationViewController = viewController;
        mSceneCanvas = canvas;
        mSceneStatus = status;
        mConentForItemMenu = null;
    }

    public void setView(CyRecommendationTimelineView view) {
        synchronized (mSyncObject) {
            mView = view;
        }
    }

    public void openViewer(CyRecommendationSection section) {
        // Does nothing when the section, its first page's content or its tag is missing.
        if (section == null) {
            return;
        }

        CyContent content = section.getSectionContent();
        CyTag tag = section.getSectionTag();
        if (content == null || tag == null) {
            return;
        }

        mSceneCanvas.openContentWithCheck(content, tag);
    }

    public void setBookmark(CyRecommendationSection section) {
        CyContent content = section.getSectionContent();
        // The callback passes result straight through as the section's bookmark state;
        // removeBookmark passes its negation instead.
        mSceneCanvas.selectFunctionIcon(content, (byte) 0, (byte) 16, (result, ids) -> {
            synchronized (mSyncObject) {
                if (mView != null) {
                    mView.setBookmarkState(section, result);
                }
            }
        });
    }

    public void removeBookmark(CyRecommendationSection section) {
        CyContent content = section.getSectionContent();
        mSceneCanvas.selectFunctionIcon(content, (byte) 1, (byte) 16, (result, ids) -> {
            synchronized (mSyncObject) {
                if (mView != null) {
                    mView.setBookmarkState(section, !result);
                }
            }
        });
    }

    public void backToList() {
        mApplicationViewInteractor.cancelListDraw();
    }

    public void openMenu(CyRecommendationSection section) {
        // A target thumbnail must have been set through setTargetThumbnail; without one, or
        // without a section, no menu opens.
        if (mTargetThumbnail == null || section == null) {
            return;
        }

        // A new line status is built from the scene status on every call.
        CyThumbnailLineStatus status = new CyThumbnailLineStatus(mSceneStatus);
        if (mConentForItemMenu == null) {
            mConentForItemMenu = CyContentSimple.createMagazineFromCopy(mTargetThumbnail.getContent(), section.getSectionTag());
        }
        mApplicationViewController.openContentMenu(mTargetThumbnail, mConentForItemMenu, section.getSectionTag(), mSceneCanvas, status);
    }

    public void requestLoad(CyRecommendationPage page) {
        // The request is made against the current focus page, and then the whole queue is
        // reordered and the next load started.
        mPageLoader.requestLoad(page, mFocusPage);
        onChangedLoadingOrder();
    }

    /**
     * The queue is reordered around the focus page before the next load is chosen. A frame update
     * is requested only if the loader is then waiting.
     */
    public void onChangedLoadingOrder() {
        mPageLoader.updateLoadingOrder(mFocusPage);
        mPageLoader.setNextLoadIfNeeds(mFocusPage);

        if (needsUpdateFrame()) {
            mApplicationViewController.setNeedsUpdateFrame();
        }
    }

    public void updateFrameForPageLoader() {
        mPageLoader.updateFrame();
    }

    public boolean needsUpdateFrame() {
        // The canvas checks this every frame and keeps requesting frames while it is true.
        return mPageLoader.isWaiting();
    }

    public void setTargetThumbnail(CyThumbnail thumbnail) {
        mTargetThumbnail = thumbnail;
    }

    public void setFocusPage(CyRecommendationPage page) {
        // Setting the same page again changes nothing. Setting null clears the focus but leaves
        // the loader order as it was.
        if (mFocusPage == page) {
            return;
        }

        mFocusPage = page;

        if (mFocusPage == null) {
            return;
        }

        onChangedLoadingOrder();
    }

    public CyRecommendationPage getFocusPage() {
        return mFocusPage;
    }

    public void updateBookmarkState(CyRecommendationSectionList sectionList) {
        // Only sections whose first page has content are collected; if none qualify, no request is
        // made. When the interactor answers, every section's state is read again from its content.
        ArrayList<CyContent> contents = new ArrayList<>();
        for (CyRecommendationSection section : sectionList.getSections()) {
            CyContent content = section.getSectionContent();
            if (content == null) {
                continue;
            }

            contents.add(content);
        }

        if (contents.isEmpty()) {
            return;
        }

        mApplicationViewInteractor.requestRightUpState(contents, (byte) 16, () -> {
            synchronized (mSyncObject) {
                if (mView != null) {
                    for (CyRecommendationSection section : sectionList.getSections()) {
                        mView.setBookmarkState(section, section.isBookmarked());
                    }
                }
            }
        });
    }

    /**
     * The view is detached under the lock before the loader is cleaned up, so later bookmark
     * callbacks find no view. The scene status is released and then nulled, so a second cleanup
     * skips it.
     */
    public void cleanup() {
        mTargetThumbnail = null;
        synchronized (mSyncObject) {
            mView = null;
        }
        mPageLoader.cleanup();

        if (mSceneStatus != null) {
            mSceneStatus.release();
            mSceneStatus = null;
        }
        mFocusPage = null;
    }
}
