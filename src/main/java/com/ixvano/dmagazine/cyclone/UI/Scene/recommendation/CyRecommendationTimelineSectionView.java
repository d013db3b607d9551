/*
 * Shows one recommendation section as a horizontal strip of page thumbnails, with a header above
 * and a footer below. setSection builds one page view per page under a shared page parent.
 * resetPositionAndSize lays out the header, pages and footer, then setPosition places the pages
 * outward from the screen centre using the scroll offset mPageTopX and hands the resulting scroll
 * range to the elastic effect. A drag runs through startDragPage, then dragPage, then endDragPage.
 * endDragPage creates an easing task, and onUpdateFrame advances it each frame until it stops.
 * Page views report size changes and load requests back through a private callback.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.easing.CyEasingTask;
import com.ixvano.dmagazine.cyclone.Library.easing.implement.CyEasingOutBack;
import com.ixvano.dmagazine.cyclone.Library.easing.implement.CyEasingTaskWithAttenuation;
import com.ixvano.dmagazine.cyclone.Library.easing.implement.CyEasingTaskWithEasing;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.application.ui.CyThumbnail;

import java.util.ArrayList;
import java.util.List;

public class CyRecommendationTimelineSectionView extends CyPositioningNode {

    private final CyRecommendationPresenter mPresenter;
    private final CyRecommendationSection mTargetSection;
    private final boolean mIsRightBinding;
    private final List<CyRecommendationTimelinePageView> mPageViews;
    private final CyRecommendationTimelineSectionHeaderView mHeader;
    private final CyRecommendationTimelineSectionFooterView mFooter;
    private final CyPositioningNode mPageParent;
    /**
     * Duration of the spring-back animation: 0.8 seconds, converted into the controller's absolute
     * time unit.
     */
    private final long mEasingBackOutDuration;
    /**
     * Damps dragging beyond the scroll range. setPosition sets its range on every layout pass.
     */
    private final CyElasticEffect mElasticEffect = new CyElasticEffect(0.85f, 0.002f);
    /**
     * Horizontal scroll offset added to the screen centre. At 0 the first page is centred, and the
     * elastic range runs from 0 to minus or plus the scrollable length.
     */
    private float mPageTopX;
    private CyEasingTask mDragEasingTask;
    /**
     * True while a velocity glide from endDragPage is running, so updateAutoScrollIfNeeds can swap
     * it once for a spring-back if it leaves the range.
     */
    private boolean mIsExistsSwingBack;

    private float mMaxThumbnailWidth;
    private float mMaxThumbnailHeight;
    private float mHeight;
    private float mWidth;
    /**
     * Set from outside through setInScreen. While it is false, draw skips this node and all of its
     * children.
     */
    private boolean mIsInScreen;

    public CyRecommendationTimelineSectionView(CyNodeContext context,
                                               CyApplicationViewController controller,
                                               boolean isRightBinding,
                                               CyRecommendationPresenter presenter,
                                               CyRecommendationSection targetSection) {
        super(context);

        // 変数
        mPresenter = presenter;
        mTargetSection = targetSection;
        mIsRightBinding = isRightBinding;
        mPageViews = new ArrayList<>();
        mEasingBackOutDuration = controller.convertFromSecondToAbsolute(0.8f);

        // ヘッダー
        mHeader = new CyRecommendationTimelineSectionHeaderView(context);

        // フッター
        mFooter = new CyRecommendationTimelineSectionFooterView(context, controller, presenter, targetSection);

        // ページ
        mPageParent = new CyPositioningNode(context);
        addChild(mPageParent);

        // ノードツリー
        addChild(mHeader);
        addChild(mFooter);

        // 位置の計算
        resetPositionAndSize();
    }

    // 1. CyPositioningNode

    @Override
    public void onRefreshScreen() {
        resetPositionAndSize();
    }

    @Override
    public void onUpdateFrame() {
        updateAutoScrollIfNeeds();
    }

    @Override
    public void draw(CyGraphicSystem graphics, CyCanvasViewPort viewPort) {
        if (!mIsInScreen) {
            return;
        }

        super.draw(graphics, viewPort);
    }

    @Override
    public void onFinal() {
        // Only drops the list's references to the page views.
        mPageViews.clear();
    }

    public void setMenuThumbnail() {
        if (mPageViews.isEmpty()) {
            return;
        }

        // The first page view serves as the section's thumbnail.
        mPresenter.setTargetThumbnail(mPageViews.get(0));
    }

    // 2. CyRecommendationTimelineSectionView

    public void setInScreen(boolean isInScreen) {
        mIsInScreen = isInScreen;
    }

    public void setSize(float maxThumbnailWidth, float maxThumbnailHeight, float baseWidth) {
        mMaxThumbnailWidth = maxThumbnailWidth;
        mMaxThumbnailHeight = maxThumbnailHeight;
        mWidth = baseWidth;
        resetPositionAndSize();
    }

    public void setSection(CyRecommendationSection s) {
        // リセット
        releaseSection();

        // ページ
        int page = 1;
        // Any earlier pages are released first, so calling setSection again replaces the pages
        // rather than appending to them. Page numbers start at 1 and are shown against the
        // section's page maximum.
        for (CyRecommendationPage p : s.getPages()) {
            CyRecommendationTimelinePageView view = new CyRecommendationTimelinePageView(mContext, p);
            view.setPage(page++, s.getPageMax());
            // Each page gets its own callback bound to this view, so a size change in any page
            // triggers a full relayout.
            view.setCallback(new CyRecommendationTimelinePageViewCallbackForTimelineSectionView(this, mPresenter));
            mPageViews.add(view);
            mPageParent.addChild(view);
        }

        // ヘッダー
        mHeader.setTitle(s.getSectionTitle());

        // 位置の計算
        resetPositionAndSize();
    }

    public void setBookmarkState(boolean state) {
        mFooter.setBookmarkState(state);
    }

    public void releaseTextureOf(CyRecommendationPage page) {
        for (CyRecommendationTimelinePageView view : mPageViews) {
            // Stops at the first view matching the page; only that view switches to its loading
            // texture.
            if (view.isTarget(page)) {
                // テクスチャが解放された状態を作成
                view.switchToLoadingTexture();
                break;
            }
        }
    }

    public void setLoadingSectionOrder(float order, boolean isLoading) {
        for (CyRecommendationTimelinePageView view : mPageViews) {
            view.setLoadingSectionOrder(order, isLoading);
        }
    }

    private void releaseSection() {
        for (CyRecommendationTimelinePageView view : mPageViews) {
            // Each view is detached from the node tree before it is released, and the list is
            // emptied afterwards.
            mPageParent.removeChild(view);
            view.release();
        }
        mPageViews.clear();
    }

    // 3. ドラッグ

    public void startDragPage(float nodeX, float touchPositionX) {
        mIsExistsSwingBack = false;
        mDragEasingTask = null;
        // Anchors the elastic effect at the node's x position at the moment the drag starts.
        mElasticEffect.start(nodeX);
    }

    public void dragPage(float nodeX, float touchPositionX, float delta) {
        mPageTopX += delta;
        // The raw accumulated offset passes through the elastic effect, which can damp movement
        // past either end before the pages are repositioned.
        mPageTopX = mElasticEffect.elastic(nodeX, mPageTopX);
        setPosition(mPageTopX);
    }

    public void endDragPage(float finalVelocity) {
        // If the drag ended past an edge, an out-back curve eases from the current offset to the
        // nearest in-range offset over the back-out duration. Otherwise the finger's velocity
        // keeps gliding and decays over time.
        if (mElasticEffect.isOutOfRange(mPageTopX)) {
            // 端からはみ出している場合、バックアウトする
            mDragEasingTask = new CyEasingTaskWithEasing(new CyEasingOutBack(),
                    mEasingBackOutDuration,
                    mPageTopX,
                    mElasticEffect.clampInRange(mPageTopX));

        } else {
            // 基本的にページ単位には移動しない
            mDragEasingTask = new CyEasingTaskWithAttenuation(finalVelocity, 0.9f, 0.01f);
            // Only a glide can later run past an edge, so only a glide arms the one-time
            // spring-back check.
            mIsExistsSwingBack = true;
        }
        mDragEasingTask.start();
        // Requests frame updates so onUpdateFrame starts stepping the new task.
        mContext.setNeedsUpdateFrame();
    }

    public void onStartDrag() {
        // Cancels any touch that is in progress on the footer as soon as a drag starts.
        if (mFooter!=null) mFooter.cancelTouch();
    }


    public static float getExpectedHeaderHeight(CyNodeContext context) {
        return 40f * context.mLayoutStatus.getHeaderAreaScale();
    }

    public static float getExpectedFooterHeight(CyNodeContext context) {
        // Worked example: with a portrait width of 390, the footer is about 32.0 high and the page
        // count area (1.09375 times that) is about 35.0.
        return context.mDeviceInfo._portraitWidth * 0.082051285f;
    }

    public static float getExpectedPageCountHeight(CyNodeContext context) {
        return getExpectedFooterHeight(context) * 1.09375f;
    }

    // 4. 外部プロパティ
    public float getHeaderHeight() {
        return 40f * mContext.mLayoutStatus.getHeaderAreaScale();
    }

    public float getFooterHeight() {
        return 32f * mContext.mLayoutStatus.getHeaderAreaScale();
    }

    public float getHeight() {
        // Height reported to callers. It is recomputed from the scaled header and footer heights
        // and the page count area, not read from the cached mHeight.
        return getHeaderHeight() + getFooterHeight() + mMaxThumbnailHeight + getExpectedPageCountHeight(mContext);
    }

    public float getWidth() {
        return mWidth;
    }

    public boolean containsPage(CyRecommendationPage page) {
        CyRecommendationTimelinePageView target = getPageView(page);
        return target != null;
    }

    public boolean containsPointWithinPages(float x, float y) {
        // X方向
        if (!(_nodeX <= x && x < _nodeX + mWidth)) return false;
        // Y方向
        return _nodeY + getHeaderHeight() <= y && y < _nodeY + getHeaderHeight() + mMaxThumbnailHeight;
    }

    public CyThumbnail getThumbnail() {
        if (mPageViews.isEmpty()) {
            return null;
        }
        return mPageViews.get(0);
    }

    public CyRecommendationSection getTargetSection() {
        return mTargetSection;
    }

    public CyRecommendationPage getFocusPage() {
        if (mPageViews.isEmpty()) {
            return null;
        }

        // Picks the view whose node x is closest to half the section width. Because the comparison
        // is strict, a tie keeps the earlier page.
        float focusDistance = Float.MAX_VALUE; // 画面中心からの距離
        CyRecommendationPage focusPage = null;
        float px = mWidth * 0.5f;
        for (CyRecommendationTimelinePageView view : mPageViews) {
            float x = view.getNodeX();
            float distance = Math.abs(x - px);
            if (focusDistance > distance) {
                focusPage = view.getPageInformation();
                focusDistance = distance;
            }
        }

        return focusPage;
    }

    private float getThumbnailMargin() {
        // Gap between thumbnails, proportional to thumbnail width. For example, a width of 300
        // gives a gap of 8.
        return mMaxThumbnailWidth * 0.026666667f;
    }

    private void resetPositionAndSize() {
        // ヘッダーとフッターの大きさは固定
        float headerHeight = getExpectedHeaderHeight(mContext);
        float thumbnailWidth = mMaxThumbnailWidth;
        float footerHeight = getExpectedFooterHeight(mContext);
        float footerAreaHeight = getExpectedPageCountHeight(mContext);
        float thumbnailHeight = mMaxThumbnailHeight;

        // セクションは、ヘッダー、サムネイル、フッターの総合サイズで決定
        mHeight = headerHeight + footerHeight + thumbnailHeight;

        float left = 0;
        float top = 0;

        // ヘッダー
        mHeader.setNodePosition(left, top);
        mHeader.setSize(mWidth, headerHeight);
        // フッター
        mFooter.setNodePosition(left, top + headerHeight + thumbnailHeight + footerAreaHeight);
        mFooter.setSize(mWidth, footerHeight);
        // ページ
        mPageParent.setNodePosition(0, headerHeight);
        for (CyRecommendationTimelinePageView pageView : mPageViews) {
            pageView.setSize(thumbnailWidth, thumbnailHeight, footerAreaHeight, false);
        }

        // Reapplies the current scroll offset so pages are repositioned with their new sizes.
        setPosition(mPageTopX);
    }

    private void setPosition(float dx) {
        // 画面中央を基準にページを並べる
        float thumbnailBaseMargin = getThumbnailMargin();
        // With right binding, pages are laid out leftward from the centre instead of rightward.
        int scale = mIsRightBinding ? -1 : 1;

        // Truncated to whole pixels. For example, a safe width of 390 and dx of -50 give a baseX
        // of 145.
        float baseX = (int) (mContext.mDeviceInfo._safeWidth * 0.5f + dx);
        float x = baseX;
        float accumulatePos = 0;
        for (CyRecommendationTimelinePageView pageView : mPageViews) {
            float w = pageView.getWidth();
            float pageX = (int) (x - w * 0.5f);
            pageView.setNodePosition(pageX, 0);
            boolean isInScreen = isInScreen(pageView);
            // The distance of each page's centre from the screen centre becomes its loading
            // priority. The centred page gets 0.
            float diff = Math.abs(baseX - x);
            pageView.setLoadingPageOrder(diff, isInScreen);
            pageView.setInScreen(isInScreen, isInScreen);

            accumulatePos += w + thumbnailBaseMargin;
            x += (w + thumbnailBaseMargin) * scale;
        }

        // This gives the distance from the first page's centre to the last one's. For three pages
        // 300 wide with a gap of 8: 924 - 150 - 150 - 8 = 616, which is 2 × 308. With one page the
        // result is 0, and with no pages it stays 0.
        float maxScrollableSize = accumulatePos;
        if (!mPageViews.isEmpty()) {
            maxScrollableSize -= (mPageViews.get(0).getWidth() * 0.5f);
            maxScrollableSize -= (mPageViews.get(mPageViews.size() - 1).getWidth() * 0.5f);
            maxScrollableSize -= thumbnailBaseMargin;
        }

        // The range sign follows the binding: 0 to -616 for left binding, and 0 to 616 for right
        // binding.
        mElasticEffect.setRange(0, maxScrollableSize * -scale);

        // 表示順番変更
        mPresenter.onChangedLoadingOrder();

        // 次のフレームで表示
        mContext.setNeedsDraw();
    }

    private void updateAutoScrollIfNeeds() {
        // A finished task is dropped, so later frames return here at once without requesting more
        // updates.
        if (mDragEasingTask == null || !mDragEasingTask.isActive()) {
            mDragEasingTask = null;
            return;
        }

        mDragEasingTask.updateFrame();
        // The task maps the current offset to the next one, which makes mPageTopX the animation's
        // state.
        mPageTopX = mDragEasingTask.easing(mPageTopX);
        setPosition(mPageTopX);

        // The glide has crossed an edge, so it is replaced once by a spring-back to the clamped
        // offset.
        if (mIsExistsSwingBack && mElasticEffect.isOutOfRange(mPageTopX)) {
            // 端からはみ出している場合、バックアウトを追加する
            mDragEasingTask = new CyEasingTaskWithEasing(new CyEasingOutBack(),
                    mEasingBackOutDuration,
                    mPageTopX,
                    mElasticEffect.clampInRange(mPageTopX));
            mDragEasingTask.start();
            mIsExistsSwingBack = false;
        }
        // Keeps requesting frames while a task is still running.
        mContext.setNeedsUpdateFrame();
    }

    public void onCompletedLoadingPage(CyRecommendationPage page, CyTexture texture) {
        CyRecommendationTimelinePageView target = getPageView(page);
        // The texture is for a page this section does not show, so it goes back to the texture
        // loader.
        if (target == null) {
            mContext.mTextureLoader.releaseTextureWithSetQueue(texture);
            return;
        }

        target.setPicture(texture);
    }

    private CyRecommendationTimelinePageView getPageView(CyRecommendationPage page) {
        for (CyRecommendationTimelinePageView view : mPageViews) {
            if (view.isTarget(page)) {
                return view;
            }
        }

        return null;
    }

    private boolean isInScreen(CyRecommendationTimelinePageView view) {
        // Overlap test against this section's box with strict bounds. A page that only touches an
        // edge counts as off screen.
        return 0f < view.getNodeX() + view.getWidth()
                && view.getNodeX() < mWidth
                && 0f < view.getNodeY() + view.getHeight()
                && view.getNodeY() < mHeight;
    }


    // サムネイルからの処理をこのクラスに伝搬
    private static class CyRecommendationTimelinePageViewCallbackForTimelineSectionView implements CyRecommendationTimelinePageView.CyRecommendationTimelinePageViewCallback {

        private final CyRecommendationTimelineSectionView mView;
        private final CyRecommendationPresenter mPresenter;

        public CyRecommendationTimelinePageViewCallbackForTimelineSectionView(CyRecommendationTimelineSectionView view, CyRecommendationPresenter presenter) {
            mView = view;
            mPresenter = presenter;
        }

        @Override
        public void onChangedSize(CyRecommendationTimelinePageView view, float width, float height) {
            // A size change in any one page lays out the whole section again, because the
            // positions of later pages depend on earlier widths.
            mView.resetPositionAndSize();
        }

        @Override
        public void onRequestLoad(CyRecommendationPage page) {
            // The load result comes back later through the section's onCompletedLoadingPage.
            mPresenter.requestLoad(page);
        }
    }

}
