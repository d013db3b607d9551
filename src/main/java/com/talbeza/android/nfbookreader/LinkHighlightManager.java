/*
 * Keeps link highlight areas keyed by link ID, decides on each viewport update which ones should
 * pop up, and asks a LinkAreaHighlightViewProvider for overlay views that it adds to and removes
 * from a FrameLayout. Each area moves through a status cycle. The update methods move it from
 * INITIALIZED to CREATING_VIEW, createView (posted to the Handler) moves it through CREATED_VIEW
 * to ANIMATION_STARTED, and stop moves it to FINISHED or back to INITIALIZED. Scrolling is
 * detected from viewport movement, touch state or setScrollState, and it blocks new views and
 * stops running animations. mScrollTimer clears the scrolling flag once movement has paused and
 * the finger is up. updateRenderedSheet drops areas that fall outside the rendered page range, and
 * the provider must be set before addLinkHighlightArea accepts anything.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.talbeza.android.nfbookreader.LinkHighlightArea.Status;
import com.talbeza.android.nfbookreader.rendering.RenderedSheet;

import java.util.ArrayList;
import java.util.HashMap;

public class LinkHighlightManager {
    private final String TAG = this.getClass().getSimpleName();
    private FrameLayout mFrameLayout;
    private Handler mHandler;
    /**
     * One entry per link ID. addLinkHighlightArea keeps the first area seen for an ID, and clear
     * replaces the whole map.
     */
    private HashMap<String, LinkHighlightArea> mLinkHighlightAreaHashMap = null;
    private View mPageView = null;
    /**
     * Page range covered by the current rendered sheets, taken from updateRenderedSheet. clear
     * resets both ends to NULL_PAGE_NO so that the next sheets always count as a range change.
     */
    private int mMinPageNo = PageNoManager.NULL_PAGE_NO;
    private int mMaxPageNo = PageNoManager.NULL_PAGE_NO;
    private LinkAreaHighlightViewProvider mLinkAreaHighlightViewProvider;
    /**
     * Written by onTouchEvent. While it is true, mScrollTimer leaves mIsScrolling set, so no
     * highlight pops up while the finger is down.
     */
    private volatile boolean mPageViewPressed = false;
    /**
     * Passed to shouldPopUpLinkHighlight on every update so that the pop-up decision follows the
     * current zoom.
     */
    private float mScale = 1.0f;
    private boolean mIsScrolling = false;
    /**
     * View size used by isValidViewSize to filter incoming areas. It is set only through
     * setViewSize, which also clears all areas.
     */
    private int mWidth;
    private int mHeight;
    
    /**
     * Each detected movement removes and reposts this runnable with a 100 ms delay, so it runs
     * only after 100 ms with no further movement. The invalidate makes the page view redraw, which
     * drives another updateLinkHighlightArea call that can now create views once scrolling has
     * ended.
     */
    private final Runnable mScrollTimer = new Runnable() {
        public void run() {
            Log.d(TAG + " mScrollTimer run()");
            if (mPageView != null) {
                if (!mPageViewPressed) {
                    Log.d(TAG + " scroll stopped");
                    mIsScrolling = false;
                }
                mPageView.invalidate();
            }
        }
    };
    
   /**
    * PageViewのスクロールを検出するのに用いた最後のviewport。
    * updateLinkHighlightArea(RectF viewport) でスクロールを検出した時に更新する。
    */
    private RectF mPrevViewport = new RectF(0f, 0f, 0f, 0f);
    
    /**
     * new Handler() binds to the calling thread's Looper, so createView and the posted view
     * removals run on that thread.
     */
    public LinkHighlightManager(FrameLayout frameLayout) {
           mFrameLayout = frameLayout;
        mHandler = new Handler();
        mLinkHighlightAreaHashMap = new HashMap<String, LinkHighlightArea>();
    }

    public void setPageView(View pageView) {
        mPageView = pageView;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

   /**
    * リンクハイライト対象のリンクを全クリアする。
    */
    public void clear() {
        Log.d(TAG + "::clear()");
        if (mLinkHighlightAreaHashMap != null) {
            // Ends running animations and queues their views for removal before the map is
            // replaced. Without this step, views already added to the FrameLayout would remain on
            // screen.
            stop(mLinkHighlightAreaHashMap, false);
        }
        mLinkHighlightAreaHashMap = new HashMap<String, LinkHighlightArea>();
        // Resetting the range makes updateRenderedSheet return true on its next call, whatever
        // sheets it receives.
        mMinPageNo = PageNoManager.NULL_PAGE_NO;
        mMaxPageNo = PageNoManager.NULL_PAGE_NO;
    }

   /**
    * リンク定義を受け取り、リンクのハイライト表示の準備を行う。
    * 
    * @param areas リンク画像配置情報
    */
    public void addLinkHighlightArea(LinkHighlightArea[] areas) {
        Log.d(TAG + "::addLinkHighlightArea()");
        // With no provider set, incoming areas are dropped entirely, not stored for later.
        if (mLinkAreaHighlightViewProvider == null) {
            return;
        }
        if (areas == null) {
            return;
        }
        boolean validInsertedElementExists = false;
        for (LinkHighlightArea linkHighlightArea : areas) {
            // An area is skipped if it is invalid for the current view size or if its ID is
            // already stored. For example, if the same ID appears twice in one array, only the
            // first copy is kept.
            if (linkHighlightArea.isValidViewSize(mWidth, mHeight)
                    && !mLinkHighlightAreaHashMap.containsKey(linkHighlightArea.getLinkID())) {
                mLinkHighlightAreaHashMap.put(linkHighlightArea.getLinkID(), linkHighlightArea);
                Log.d(TAG + " getLinkID = "+linkHighlightArea.getLinkID());
                validInsertedElementExists = true;
            }
        }
        // Redrawing leads to an updateLinkHighlightArea call, which is where new areas can pop up.
        if (mPageView != null && validInsertedElementExists) {
            mPageView.invalidate();
        }
    }

   /**
    * リンクのハイライト表示を開始させる。
    */
    public void updateLinkHighlightArea(int pageNo, final RectF viewport) {
        // Page-based variant. It considers only areas whose page range contains pageNo (an area
        // spanning pages 3 to 4 is checked for pageNo 4 but not 5). Unlike the viewport-only
        // variant, it neither detects scrolling nor stops areas that have left the view.
        Log.d(TAG + "::updateLinkHighlightArea(" + pageNo + ")");
        if (mLinkHighlightAreaHashMap.isEmpty()) {
            Log.d(TAG + "::updateLinkHighlightArea() isEmpty");
            return;
        }
        boolean createViewRequired = false;
        for (String key : mLinkHighlightAreaHashMap.keySet()) {
            LinkHighlightArea linkHighlightArea = mLinkHighlightAreaHashMap.get(key);
            int minPageNo = linkHighlightArea.getMinPageNo();
            int maxPageNo = linkHighlightArea.getMaxPageNo();
            if (minPageNo <= pageNo && maxPageNo >= pageNo) {
                boolean shouldPopUpLinkHighlight = linkHighlightArea.shouldPopUpLinkHighlight(
                        viewport, mScale);
                // INITIALIZED areas are marked CREATING_VIEW only when they should pop up and no
                // scroll is in progress. ANIMATION_STARTED areas are moved to follow the viewport,
                // and other statuses are left as they are.
                switch (linkHighlightArea.getStatus()) {
                    case INITIALIZED:
                    {
                        if (shouldPopUpLinkHighlight) {
                            if (!mIsScrolling) {
                                linkHighlightArea.setStatus(Status.CREATING_VIEW);
                                createViewRequired = true;
                            }
                        }
                        break;
                    }
                    case ANIMATION_STARTED:
                    {
                        linkHighlightArea.setTranslation(viewport);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        if (createViewRequired) {
            // The update only marks areas. createView, run later from the Handler, builds views
            // for every area still in CREATING_VIEW, so a second post finds nothing left to do.
            mHandler.post(new Runnable() {
                public void run() {
                    createView(viewport);
                }
            });
        }
    }

    /**
     * The status becomes CREATED_VIEW even when the provider returns null. Only a non-null view is
     * positioned and added to the FrameLayout.
     */
    private void getLinkAreaHighlightView(LinkHighlightArea linkHighlightArea, RectF viewport) {
        Log.d(TAG + "::getLinkAreaHighlightView()");
        View view = mLinkAreaHighlightViewProvider.getLinkAreaHighlightView(linkHighlightArea);
        linkHighlightArea.setView(view);
        linkHighlightArea.setStatus(Status.CREATED_VIEW);
        if (view != null) {
            linkHighlightArea.setTranslation(viewport);
            mFrameLayout.addView(view);
        }
    }

   /**
    * リンクのハイライト表示を開始させる。
    */
    public void updateLinkHighlightArea(final RectF viewport) {
        Log.d(TAG + "::updateLinkHighlightArea(viewport)");
        if (mLinkHighlightAreaHashMap.isEmpty()) {
            Log.d(TAG + "::updateLinkHighlightArea(viewport) mLinkHighlightAreaHashMap.isEmpty()");
            return;
        }
        // Movement means a change of viewport left or top compared with mPrevViewport. A size
        // change alone does not count. For example, if left goes from 0 to 12, the timer is
        // re-armed. While the finger is down or a scroll is already under way, every call re-arms
        // the timer, so scrolling ends only 100 ms after the last update.
        if (mPageViewPressed || mIsScrolling
                || viewport.left != mPrevViewport.left || viewport.top != mPrevViewport.top) {
            //スクロールを検出したので遅延タイマーに従い、スクロール終了時刻を待つ。
            mPrevViewport = new RectF(viewport);
            // setScrollState with a non-null state also calls stop(false), so any running
            // highlight animation ends as soon as scrolling is detected.
            setScrollState(PageView.ScrollState.SCROLLING);
            mHandler.removeCallbacks(mScrollTimer);
            mHandler.postDelayed(mScrollTimer, 100); //100ミリ秒で終了とみなす
        }
        boolean creatable = false;
        if (mIsScrolling) {
            Log.d(TAG + "::updateLinkHighlightArea() mIsScrolling = " + mIsScrolling);
        } else {
            creatable = true;
        }
        boolean createViewRequired = false;
        HashMap<String, LinkHighlightArea> destroyRequiredLinkAreaHashMap =
                new HashMap<String, LinkHighlightArea>();
        for (String key : mLinkHighlightAreaHashMap.keySet()) {
            LinkHighlightArea linkHighlightArea = mLinkHighlightAreaHashMap.get(key);
            // Areas whose page no longer intersects the viewport are collected and later stopped
            // with initialized=true. This resets them to INITIALIZED so that they can pop up again
            // when their page returns.
            if (!linkHighlightArea.intersectsPage(viewport)) {
                destroyRequiredLinkAreaHashMap.put(linkHighlightArea.getLinkID(), linkHighlightArea);
                continue;
            }
            boolean shouldPopUpLinkHighlight = linkHighlightArea.shouldPopUpLinkHighlight(
                    viewport, mScale);
            // An area that should not pop up keeps its status, including one whose animation is
            // already running.
            if (!shouldPopUpLinkHighlight) {
                continue;
            }
            switch (linkHighlightArea.getStatus()) {
                case INITIALIZED:
                {
                    if (creatable) {
                        linkHighlightArea.setStatus(Status.CREATING_VIEW);
                        createViewRequired = true;
                    }
                    break;
                }
                case ANIMATION_STARTED:
                {
                    linkHighlightArea.setTranslation(viewport);
                    break;
                }
                default:
                    break;
            }
        }
        if (createViewRequired) {
            mHandler.post(new Runnable() {
                public void run() {
                    createView(viewport);
                }
            });
        }
        if (!destroyRequiredLinkAreaHashMap.isEmpty()) {
            // Passing true returns finished or stopped areas to INITIALIZED rather than FINISHED.
            stop(destroyRequiredLinkAreaHashMap, true);
        }
    }

    /**
     * Runs from the Handler and returns early if finish has already nulled the map. Views are
     * fetched first, then a single startAnimation call covers every new area, including any whose
     * view came back null, and only after that are they marked ANIMATION_STARTED.
     */
    private void createView(RectF viewport) {
        Log.d(TAG + "::createView()");
        if (mLinkHighlightAreaHashMap == null) {
            return;
        }
        ArrayList<LinkHighlightArea> linkAreaList = new ArrayList<LinkHighlightArea>();
        for (String key : mLinkHighlightAreaHashMap.keySet()) {
            LinkHighlightArea linkHighlightArea = mLinkHighlightAreaHashMap.get(key);
            switch (linkHighlightArea.getStatus()) {
                case CREATING_VIEW:
                {
                    getLinkAreaHighlightView(linkHighlightArea, viewport);
                    linkAreaList.add(linkHighlightArea);
                    break;
                }
                default:
                    break;
            }
        }
        if (!linkAreaList.isEmpty()) {
            LinkHighlightArea[] linkAreas = new LinkHighlightArea[0];
            linkAreas = linkAreaList.toArray(linkAreas);
            mLinkAreaHighlightViewProvider.startAnimation(linkAreas);
            for (LinkHighlightArea linkHighlightArea : linkAreas) {
                linkHighlightArea.setStatus(Status.ANIMATION_STARTED);
            }
        }
    }

   /**
    * リンクのハイライト表示を中断させる。mLinkHighlightAreaHashMap全体を対象とする。
    * 
    * @param initialized trueの場合 {@link LinkHighlightArea}のsetStatus(Status.INITIALIZED)を実行する。
    */
    public void stop(boolean initialized) {
        // Applies to every stored area. Passing false leaves them FINISHED, so they stay hidden
        // until a stop with true or clear resets them.
        stop(mLinkHighlightAreaHashMap, initialized);
    }

   /**
    * リンクのハイライト表示を中断させる。
    * Viewインスタンスの除去はHandler経由で行う。
    * 
    * @param targetLinks 対象となるLinkHighlightAreaを格納したHashMap
    * @param initialized trueの場合LinkHighlightAreaのsetStatus(Status.INITIALIZED)を実行する。
    */
    public void stop(HashMap<String, LinkHighlightArea> targetLinks, boolean initialized) {
        // Only ANIMATION_STARTED areas have their animation stopped and their view detached.
        // FINISHED areas are only reset when initialized is true, and INITIALIZED, CREATING_VIEW
        // and CREATED_VIEW areas are untouched. Views are unlinked from their areas at once, but
        // removal from the FrameLayout is posted to the Handler.
        Log.d(TAG + "::stop()");
        if (targetLinks == null || targetLinks.isEmpty()) {
            return;
        }
        ArrayList<LinkHighlightArea> linkAreaList = new ArrayList<LinkHighlightArea>();
        for (String key : targetLinks.keySet()) {
            LinkHighlightArea linkHighlightArea = targetLinks.get(key);
            switch (linkHighlightArea.getStatus()) {
                case ANIMATION_STARTED:
                {
                    linkAreaList.add(linkHighlightArea);
                    break;
                }
                case FINISHED:
                {
                    if (initialized) {
                        linkHighlightArea.setStatus(Status.INITIALIZED);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        if (linkAreaList.isEmpty()) {
            return;
        }
        LinkHighlightArea[] linkAreas = new LinkHighlightArea[0];
        linkAreas = linkAreaList.toArray(linkAreas);
        mLinkAreaHighlightViewProvider.stopAnimation(linkAreas);
        final ArrayList<View> trashBox = new ArrayList<View>();
        for (LinkHighlightArea linkHighlightArea : linkAreas) {
            View imageView = linkHighlightArea.getView();
            if (imageView != null) {
                trashBox.add(imageView);
                linkHighlightArea.setView(null);
            }
            if (initialized) {
                linkHighlightArea.setStatus(Status.INITIALIZED);
            } else {
                linkHighlightArea.setStatus(Status.FINISHED);
            }
        }
        mHandler.post(new Runnable() {
            public void run() {
                // finish may have nulled the layout before this posted removal runs.
                if (mFrameLayout == null) {
                    return;
                }
                for (View imageView : trashBox) {
                    Log.d(TAG + "::stop() removeView()");
                    mFrameLayout.removeView(imageView);
                }
            }
        });
    }

   /**
    * スクロール状態をセットする。
    */
    public void setScrollState(PageView.ScrollState scrollSate) {
        // A null state means not scrolling. Any non-null state counts as scrolling and ends
        // running highlights.
        Log.d(TAG + "::setScrollState(" + scrollSate + ")");
        if (scrollSate == null) {
            mIsScrolling = false;
        } else {
            //scrollSate != null の時は何種類か存在してあっても nullでない時の処理になる
            mIsScrolling = true;
            stop(false);
        }
    }

    /**
     * Drops every reference. The posted runnables check mFrameLayout and the map for null before
     * using them.
     */
    public void finish() {
        mLinkHighlightAreaHashMap = null;
        mFrameLayout = null;
        mHandler = null;
        mLinkAreaHighlightViewProvider = null;
        mPageView = null;
    }

    public void setLinkAreaHighlightViewProvider(LinkAreaHighlightViewProvider linkAreaHighlightViewProvider) {
        mLinkAreaHighlightViewProvider = linkAreaHighlightViewProvider;
    }

    /**
     * Area validity depends on the view size, so every stored area is discarded and callers must
     * add areas again after a resize.
     */
    public void setViewSize(int width, int height) {
        clear();
        mWidth = width;
        mHeight = height;
    }

    /**
     * The range is taken from the first sheet's minPageNo and the last sheet's maxPageNo. For
     * example, sheets covering 4 to 5 and 6 to 7 give a range of 4 to 7. The method returns true
     * when that range differs from the stored one, or on an initial update while no areas are
     * stored, after first removing areas outside the new range. A null array clears everything and
     * returns false.
     */
    public boolean updateRenderedSheet(RenderedSheet[] renderedSheet, boolean isInitialUpdate) {
        if (renderedSheet == null) {
            clear();
            return false;
        }

        RenderedSheet firstRenderedSheet = renderedSheet[0];
        RenderedSheet lastRenderedSheet = renderedSheet[renderedSheet.length - 1];
        if (firstRenderedSheet == null || lastRenderedSheet == null) {
            return false;
        }

        int currentMinPageNo = firstRenderedSheet.minPageNo;
        int currentMaxPageNo = lastRenderedSheet.maxPageNo;
        if (mMinPageNo != currentMinPageNo
                || mMaxPageNo != currentMaxPageNo
                || (isInitialUpdate && mLinkHighlightAreaHashMap.isEmpty())) {
            mMinPageNo = currentMinPageNo;
            mMaxPageNo = currentMaxPageNo;
            removeOutOfRangeLinkHighlight();
            return true;
        }

        return false;
    }

    /**
     * An area must lie wholly inside the rendered range. With a range of 4 to 7, an area spanning
     * 7 to 8 is removed. The areas are stopped first so that their views are queued for removal
     * before they leave the map.
     */
    private void removeOutOfRangeLinkHighlight() {
        Log.d(TAG + "removeOutOfRangeLinkHighlight()");
        HashMap<String, LinkHighlightArea> outOfRangeLinkAreaHashMap = new HashMap<String, LinkHighlightArea>();
        for (String key : mLinkHighlightAreaHashMap.keySet()) {
            LinkHighlightArea linkHighlightArea = mLinkHighlightAreaHashMap.get(key);
            int minPageNo = linkHighlightArea.getMinPageNo();
            int maxPageNo = linkHighlightArea.getMaxPageNo();
            if (minPageNo < mMinPageNo || maxPageNo > mMaxPageNo) {
                outOfRangeLinkAreaHashMap.put(linkHighlightArea.getLinkID(), linkHighlightArea);
            }
        }
        if (!outOfRangeLinkAreaHashMap.isEmpty()) {
            stop(outOfRangeLinkAreaHashMap, false);
            for (String key : outOfRangeLinkAreaHashMap.keySet()) {
                Log.d(TAG + " mLinkHighlightAreaHashMap.remove("+key+")");
                mLinkHighlightAreaHashMap.remove(key);
            }
        }
    }

    /**
     * Only the pressed flag is tracked here. Releasing or cancelling redraws the page view so that
     * a pending update can re-check whether scrolling has ended.
     */
    public void onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mPageViewPressed = true;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            mPageViewPressed = false;
            if (mPageView != null) {
                //mPageViewPressedをfalseにする直前に行われた描画(タッチ位置に従ってRenderedSheetを変更している)が、
                // invalidateされずに保留されているかもしれないので再描画しておく
                mPageView.invalidate();
            }
            break;
        default:
            break;
        }
    }
}
