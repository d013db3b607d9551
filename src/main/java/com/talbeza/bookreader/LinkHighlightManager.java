/*
 * Shows short-lived highlight views over the hyperlink areas of the displayed pages inside a
 * FrameLayout, and removes them when their page leaves, a touch begins or an animation starts.
 * Each area gets a "pageIndex:linkIndex" id that keys a concurrent map of containers. An update
 * drops containers whose page is gone, re-fits surviving views, then creates views for areas that
 * are visible enough and not shown before. Views come from an internal provider that forwards to
 * the optional external one. Updates, hiding and clearing are posted to a Handler, so they run on
 * its thread in posting order.
 */
package com.talbeza.bookreader;

import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.welvimex.android.chogazo.core.BookView.PageStatus;

class LinkHighlightManager {
    /**
     * Minimum share of a partly visible link box that must overlap the displayed area; for a
     * 100x50 box, at least 500 square units must overlap.
     */
    private static final float OVERLAPPING_RATIO = 0.1f;
    /**
     * Separates page index from link index in area ids, so page 3, link 2 gives "3:2".
     */
    private static final String LINK_ID_DELIMITER = ":";
    private final FrameLayout mViewContainer;
    private final LinkAreaHighlightViewProvider mInternalLinkHighlightViewProvider;
    private LinkAreaHighlightViewProvider mLinkHighlightViewProvider;
    /**
     * Keyed by area id; an entry persists while its page stays in the status list, so its shown
     * flag survives across updates.
     */
    private final ConcurrentHashMap<String, LinkHighlightAreaContainer> mLinkHighlightAreaContainerHashMap;
    private final Handler mHandler;
    private final AtomicBoolean mIsTouching; // Whether the touch screen is touched by a user
    /**
     * Last animation state passed in, used to detect the moment an animation starts.
     */
    private final AtomicBoolean mIsAnimating;

    LinkHighlightManager(FrameLayout viewContainer) {
        mViewContainer = viewContainer;
        mInternalLinkHighlightViewProvider = new LinkAreaHighlightViewProviderImpl();
        mLinkHighlightAreaContainerHashMap = new ConcurrentHashMap<String, LinkHighlightAreaContainer>();
        mHandler = new Handler();
        mIsTouching = new AtomicBoolean(false);
        mIsAnimating = new AtomicBoolean(false);
    }

    void updateLinkHighlightView(final List<PageStatus> pageStatusList, boolean isAnimating) {
        // getAndSet stores the new state and returns the old one, so isChanged is true only on the
        // call where the state flips.
        final boolean isChanged = isAnimating != mIsAnimating.getAndSet(isAnimating);
        // No update runs while a finger is down or pages animate; the posted runnable reads the
        // list later on the handler thread, not at call time.
        if (!mIsTouching.get() && !isAnimating) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateLinkHighlightView(pageStatusList);
                }
            });
        } else if (isAnimating && isChanged) {
            // The animation started
            hideVisibleLinkHighlightView();
        }
    }

    void onTouchEvent(MotionEvent ev) {
        // Touch down hides every highlight and blocks updates until the finger lifts or the
        // gesture is cancelled; other actions such as moves are ignored.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouching.set(true);
                hideVisibleLinkHighlightView();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTouching.set(false);
                break;
        }
    }
    /**
     * May be null, in which case no highlight views are created and animation calls are dropped;
     * the internal provider reads this field on every call.
     */
    void setLinkAreaHighlightViewProvider(LinkAreaHighlightViewProvider onLinkHighlightViewProvider) {
        mLinkHighlightViewProvider = onLinkHighlightViewProvider;
    }

    LinkAreaHighlightViewProvider getLinkAreaHighlightViewProvider() {
        return mLinkHighlightViewProvider;
    }

    /**
     * Hiding is posted before clearing, so views are removed while their containers are still in
     * the map; clearing also forgets the shown flags, letting areas be highlighted again.
     */
    void reset() {
        hideVisibleLinkHighlightView();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLinkHighlightAreaContainerHashMap.clear();
            }
        });
    }

    /**
     * Indexes contain no delimiter, so parsePageIndex and parseLinkHighlightIndex can split the id
     * back apart.
     */
    private static String createLinkHighlightAreaId(int pageIndex, int linkHighlightIndex) {
        return pageIndex + LINK_ID_DELIMITER + linkHighlightIndex;
    }

    /**
     * Takes the text before the first delimiter: "3:2" gives 3.
     */
    private static int parsePageIndex(String linkHighlightAreaId) {
        return Integer.parseInt(linkHighlightAreaId.substring(0, linkHighlightAreaId.indexOf(LINK_ID_DELIMITER)));
    }

    /**
     * Takes the text after the first delimiter: "3:2" gives 2.
     */
    private static int parseLinkHighlightIndex(String linkHighlightAreaId) {
        return Integer.parseInt(linkHighlightAreaId.substring(linkHighlightAreaId.indexOf(LINK_ID_DELIMITER) + 1));
    }

    /**
     * Matches on page index alone and returns the first match, or null when the area's page is not
     * in the list.
     */
    private static PageStatus extractBelongingPageStatus(LinkHighlightAreaContainer container, List<PageStatus> pageStatusList) {
        int pageIndex = parsePageIndex(container.getLinkId());
        for (PageStatus pageStatus : pageStatusList) {
            if (pageIndex == pageStatus.getPageIndex()) {
                return pageStatus;
            }
        }
        return null;
    }

    /**
     * A null container means the area has no entry yet, which never counts as already shown.
     */
    private static boolean shouldShow(PageStatus pageStatus, LinkHighlightAreaContainer container, RectF linkHighlightBox) {
        if (container != null && container.isAlreadyShown()) {
            // A link highlight is shown only once
            return false;
        }

        // The displayed area is given in percent of the page size
        RectF displayedArea = new RectF(pageStatus.getSize().width * pageStatus.getDisplayedArea().left / 100f, pageStatus.getSize().height * pageStatus.getDisplayedArea().top / 100f,
                pageStatus.getSize().width * pageStatus.getDisplayedArea().right / 100f, pageStatus.getSize().height * pageStatus.getDisplayedArea().bottom / 100f);
        // Example: a 1000x800 page with displayed area 0,0,50,100 percent gives the rect
        // 0,0,500,800, the space the link box is compared in.
        if (displayedArea.contains(linkHighlightBox)) {
            return true;
        }

        // RectF.intersect replaces displayedArea with the overlap when they intersect, so the area
        // compared below is the overlap, not the whole displayed area.
        boolean isOverlapped = displayedArea.intersect(linkHighlightBox);
        if (!isOverlapped) {
            return false;
        }

        // Example: a 100x50 box overlapping by 40x20 passes, since 5000 * 0.1 = 500 is at most
        // 800.
        return linkHighlightBox.width() * linkHighlightBox.height() * OVERLAPPING_RATIO <= displayedArea.width() * displayedArea.height();
    }

    /**
     * Link boxes are scaled to screen pixels and offset by the drawing area's top-left corner.
     */
    private static void updateLinkHighlightView(final View linkHighlightView, final RectF linkHighlightBox, final PageStatus pageStatus) {
        int linkHighlightViewWidth = linkHighlightView.getWidth();
        int linkHighlightViewHeight = linkHighlightView.getHeight();

        // A width of 0 means the view has not been laid out yet, and scaling against it would
        // divide by zero.
        if (linkHighlightViewWidth != 0) {
            // Pivot at the top-left so scaling keeps the translated origin in place.
            linkHighlightView.setPivotX(0);
            linkHighlightView.setPivotY(0);
            // Scale maps the laid-out view size to the box size on screen: a 200 px wide view for
            // a 50-unit box at scale 2 gets scaleX 0.5.
            linkHighlightView.setScaleX(linkHighlightBox.width() * pageStatus.getScale() / linkHighlightViewWidth);
            linkHighlightView.setScaleY(linkHighlightBox.height() * pageStatus.getScale() / linkHighlightViewHeight);
            linkHighlightView.setTranslationX((int) (pageStatus.getDrawingArea().left + linkHighlightBox.left * pageStatus.getScale()));
            linkHighlightView.setTranslationY((int) (pageStatus.getDrawingArea().top + linkHighlightBox.top * pageStatus.getScale()));
            return;
        }

        // Kept hidden until the first layout so it never appears unscaled; this method then reruns
        // with the real size.
        linkHighlightView.setVisibility(View.INVISIBLE);
        // Wait for the layout of the view before scaling it.
        linkHighlightView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so later layout passes do not re-fit and re-show the view again.
                linkHighlightView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateLinkHighlightView(linkHighlightView, linkHighlightBox, pageStatus);
                linkHighlightView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs on the handler thread in three passes: prune or re-fit existing entries, remove the
     * views of pruned entries, then create views for newly visible areas and start their animation
     * as one batch.
     */
    private void updateLinkHighlightView(List<PageStatus> pageStatusList) {
        List<View> hideTargetViewList = null;
        List<View> showTargetViewList = null;

        // Removing from a ConcurrentHashMap while iterating its values view is allowed and does
        // not throw.
        for (LinkHighlightAreaContainer container : mLinkHighlightAreaContainerHashMap.values()) {
            PageStatus pageStatus = extractBelongingPageStatus(container, pageStatusList);
            View linkHighlightView = container.getLinkHighlightView();
            if (pageStatus != null) {
                // The link highlight which belongs to a page
                if (linkHighlightView == null) {
                    // Entries whose view was hidden by a touch or animation keep only their shown
                    // flag and are not redrawn.
                    continue;
                }
                // The link index parsed from the id selects the box at that position in the page's
                // current list.
                RectF linkHighlightBox = pageStatus.getLinkBoundingBoxes().get(parseLinkHighlightIndex(container.getLinkId()));
                // Compares the box size in page units with the size stored at creation, which was
                // multiplied by the scale; when they differ the view is re-fitted to the box.
                if (linkHighlightBox.width() != container.getLinkHighlightArea().getWidth() || linkHighlightBox.height() != container.getLinkHighlightArea().getHeight()) {
                    updateLinkHighlightView(linkHighlightView, linkHighlightBox, pageStatus);
                }
            } else {
                // The link highlight which does not belong to a page
                if (linkHighlightView != null) {
                    if (hideTargetViewList == null) {
                        hideTargetViewList = new ArrayList<View>();
                    }
                    hideTargetViewList.add(linkHighlightView);
                }
                // Removing the entry also drops its shown flag, so the area can be highlighted
                // again if its page returns.
                mLinkHighlightAreaContainerHashMap.remove(container.getLinkId());
            }
        }

        if (hideTargetViewList != null && !hideTargetViewList.isEmpty()) {
            // Batched so the provider's stopAnimation sees all leaving views at once.
            hideLinkHighlightView(hideTargetViewList.toArray(new View[0]));
        }

        for (PageStatus pageStatus : pageStatusList) {
            List<RectF> linkBoundingBoxes = pageStatus.getLinkBoundingBoxes();
            for (int linkHighlightIndex = 0; linkHighlightIndex < linkBoundingBoxes.size(); linkHighlightIndex++) {
                String linkHighlightAreaId = createLinkHighlightAreaId(pageStatus.getPageIndex(), linkHighlightIndex);
                LinkHighlightAreaContainer container = mLinkHighlightAreaContainerHashMap.get(linkHighlightAreaId);

                RectF linkHighlightBox = linkBoundingBoxes.get(linkHighlightIndex);

                if (shouldShow(pageStatus, container, linkHighlightBox)) {
                    if (container == null) {
                        // The stored size is the on-screen size in whole pixels, truncated: a
                        // 30.7-unit box at scale 2 gives width 61.
                        container = new LinkHighlightAreaContainer(new LinkHighlightArea(linkHighlightAreaId, (int) (linkHighlightBox.width() * pageStatus.getScale()),
                                (int) (linkHighlightBox.height() * pageStatus.getScale())));
                    }

                    // Null when no external provider is set; then nothing is added and the
                    // container is not stored, so the area stays eligible on later updates.
                    View linkHighlightView = mInternalLinkHighlightViewProvider.createLinkAreaHighlightView(container.getLinkHighlightArea());
                    if (linkHighlightView != null) {
                        if (showTargetViewList == null) {
                            showTargetViewList = new ArrayList<View>();
                        }
                        container.setLinkHighlightView(linkHighlightView);
                        // Marked shown on creation so later updates never create a second view for
                        // this area.
                        container.setAlreadyShown(true);
                        showTargetViewList.add(linkHighlightView);
                        mViewContainer.addView(linkHighlightView);
                        mLinkHighlightAreaContainerHashMap.put(container.getLinkId(), container);

                        // Positions and scales the new view; if it has not been laid out yet, this
                        // defers to the layout listener.
                        updateLinkHighlightView(linkHighlightView, linkHighlightBox, pageStatus);
                    }
                }
            }
        }

        if (showTargetViewList != null && !showTargetViewList.isEmpty()) {
            // Animation starts once for the whole batch, after all views are in the container.
            mInternalLinkHighlightViewProvider.startAnimation(showTargetViewList.toArray(new View[0]));
        }
    }

    /**
     * Clears each container's view but keeps its shown flag, so hidden areas are not highlighted
     * again until their page leaves or reset runs.
     */
    private void hideVisibleLinkHighlightView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<View> views = null;
                for (LinkHighlightAreaContainer container : mLinkHighlightAreaContainerHashMap.values()) {
                    View linkHighlightView = container.getLinkHighlightView();
                    if (linkHighlightView == null) {
                        continue;
                    }
                    if (views == null) {
                        views = new ArrayList<View>();
                    }
                    views.add(linkHighlightView);
                    container.setLinkHighlightView(null);
                }

                if (views != null && !views.isEmpty()) {
                    hideLinkHighlightView(views.toArray(new View[0]));
                }
            }
        });
    }

    /**
     * This method must be called on the thread of mHandler
     */
    private void hideLinkHighlightView(View[] linkHighlightViews) {
        // Both callers check for an empty list first, so an empty array here is treated as a
        // caller error.
        if (linkHighlightViews.length == 0) {
            throw new RuntimeException();
        }
        // stopAnimation runs before removal, as the provider interface requires.
        mInternalLinkHighlightViewProvider.stopAnimation(linkHighlightViews);
        for (View linkHighlightView : linkHighlightViews) {
            mViewContainer.removeView(linkHighlightView);
        }
    }

    /**
     * Wraps the optional external provider so the manager can call it without null checks; with no
     * provider it creates no views and ignores animation calls.
     */
    private class LinkAreaHighlightViewProviderImpl implements LinkAreaHighlightViewProvider {
        @Override
        public View createLinkAreaHighlightView(LinkHighlightArea linkHighlightArea) {
            return mLinkHighlightViewProvider == null ? null : mLinkHighlightViewProvider.createLinkAreaHighlightView(linkHighlightArea);
        }

        @Override
        public void startAnimation(View[] linkAreaHighlightViews) {
            if (mLinkHighlightViewProvider != null) {
                mLinkHighlightViewProvider.startAnimation(linkAreaHighlightViews);
            }
        }

        @Override
        public void stopAnimation(View[] linkAreaHighlightViews) {
            if (mLinkHighlightViewProvider != null) {
                mLinkHighlightViewProvider.stopAnimation(linkAreaHighlightViews);
            }
        }
    }
}
