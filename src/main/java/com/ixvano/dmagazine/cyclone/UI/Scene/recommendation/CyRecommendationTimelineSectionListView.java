/*
 * Shows the recommendation timeline's sections as a vertically scrolling list and snaps the list
 * to one section after each vertical drag. Touches go to the page scroller, which calls back here
 * with tap, horizontal-drag and vertical-drag events. Horizontal drags turn pages inside the
 * current section. Vertical drags move every section together through an elastic range, and on
 * release an easing task, advanced in onUpdateFrame, animates to a section boundary. mSectionTopY
 * and mCurrentSectionView are the shared state: the first places every section, and the second
 * decides which focus page is reported to the presenter.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Library.easing.CyEasingTask;
import com.ixvano.dmagazine.cyclone.Library.easing.implement.CyEasingOut;
import com.ixvano.dmagazine.cyclone.Library.easing.implement.CyEasingTaskWithEasing;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyMath;

import java.util.ArrayList;
import java.util.List;

/**
 * おすすめ体験版タイムライン画面の上下で切り替わるView.
 */
public class CyRecommendationTimelineSectionListView extends CyCanvas implements CyRecommendationTimelinePageScroller.CyScrollerCallback {

    /**
     * タッチによるスクロール処理
     */
    private final CyRecommendationTimelinePageScroller mScroller;

    /**
     * Its range is set in setSize, from 0 down to the negated top offset of the last section, so
     * vertical drags past either end are damped rather than followed directly.
     */
    private final CyElasticEffect mElasticEffect = new CyElasticEffect(0.85f, 0.002f);
    /**
     * Y of the first section's top, zero or negative while in range; when snapped to index i it
     * equals -i * (section height + gap).
     */
    private float mSectionTopY;
    /**
     * Kept in the same order as the section list's sections, so an index here is also an index
     * into getSections().
     */
    private final List<CyRecommendationTimelineSectionView> mSectionViews;
    /**
     * The section that receives horizontal page drags; change it only through
     * setCurrentSectionView so the presenter's focus page follows.
     */
    private CyRecommendationTimelineSectionView mCurrentSectionView;
    private final CyApplicationViewController mApplicationViewController;
    /** タイムライン部背景 */
    private final CyPrimitive mBackgroundPrimitive;
    /** プレゼンター */
    private final CyRecommendationPresenter mPresenter;
    /** Sectionリストのオートスクロール用 */
    private CyEasingTask mSectionListEasingTask;

    public CyRecommendationTimelineSectionListView(final CyNodeContext context, final CyApplicationViewController applicationViewController, final CyRecommendationPresenter presenter) {
        super(context);
        this.mApplicationViewController = applicationViewController;
        this.mPresenter = presenter;
        this.mBackgroundPrimitive = new CyPrimitive();
        // Its _w and _h, set in setSize, also serve as the screen bounds in isInScreen.
        this.mBackgroundPrimitive.setRGB((byte) 0x2f, (byte) 0x37, (byte) 0x3c);
        this.mSectionViews = new ArrayList<>();
        this.mScroller = new CyRecommendationTimelinePageScroller(this);
    }

    /**
     * update frame時に呼ばれ、フレームごとの更新処理をする。
     */
    @Override
    public void onUpdateFrame() {
        // Sectionリストのオートスクロール
        this.updateSectionListAutoScrollIfNeeds();
    }

    /**
     * touchされた時に呼ばれる
     *
     * @param touch タッチ状態
     * @return 処理をしたらtrue、他のノードで処理をするならfalse
     */
    @Override
    public boolean onTouch(final CyTouch touch) {
        // The scroller sees the touch first, so its callbacks into this view run before the touch
        // is passed on.
        this.mScroller.onTouch(touch);
        return super.onTouch(touch);
    }

    /**
     * 描画時に呼ばれる
     */
    @Override
    public void onDraw(final CyGraphicSystem graphic) {
        this.mBackgroundPrimitive.draw(graphic);
    }

    /**
     * 終了時に呼ばれる
     */
    @Override
    public void onFinal() {
        // Sections are detached and released before the scroller is cleaned up.
        this.releaseSections();
        this.mScroller.cleanup();
    }

    public void setSize(final float w, final float h) {
        this.setViewPortSize(w, h);

        // Captured before sizes change because section height and gap both change, and
        // mSectionTopY must be rebuilt from an index so the same section stays shown.
        final int sectionIndex = this.getCurrentSectionIndex();

        final boolean isPortraitDisplay = h > w;
        // Sections keep a 2:3 width-to-height ratio; e.g. w=390 gives sectionW=300 and
        // sectionH=450.
        float sectionW = w * 0.7692308f;
        float sectionH = sectionW * 1.5f;
        final float footerHeight = CyRecommendationTimelineSectionView.getExpectedHeaderHeight(this.mContext) +
                CyRecommendationTimelineSectionView.getExpectedFooterHeight(this.mContext) +
                CyRecommendationTimelineSectionView.getExpectedPageCountHeight(this.mContext);
        final float topY = (h * 0.1f);
        if (isPortraitDisplay) {
            // In portrait, when the space left under the section cannot hold header, footer, page
            // count and topY, the height is shrunk to fit them; e.g. h=700, those heights summing
            // to 200 and topY=70: 250 < 270, so sectionH=430 and sectionW≈286.7.
            if (h - sectionH < footerHeight + topY) {
                sectionH = h -
                        CyRecommendationTimelineSectionView.getExpectedHeaderHeight(this.mContext) -
                        CyRecommendationTimelineSectionView.getExpectedFooterHeight(this.mContext) -
                        CyRecommendationTimelineSectionView.getExpectedPageCountHeight(this.mContext) - topY;
                sectionW = sectionH / 3 * 2;
            }
        } else {
            // Landscape always derives height from the view height, reserving 1.25 times the
            // page-count height and no topY.
            sectionH = h -
                    CyRecommendationTimelineSectionView.getExpectedHeaderHeight(this.mContext) -
                    CyRecommendationTimelineSectionView.getExpectedFooterHeight(this.mContext) -
                    CyRecommendationTimelineSectionView.getExpectedPageCountHeight(this.mContext) * 1.25f;
            sectionW = sectionH / 3 * 2;
        }
        final float gap = this.getGapBetweenSection();
        // Despite its name this sums scroll distance: each section's height plus gap, minus the
        // last one's, giving the last section's top offset; e.g. 3 sections of 450 with gap 32
        // give 964, so the range is 0 to -964.
        float velocityY = 0;
        for (final CyRecommendationTimelineSectionView sectionView : this.mSectionViews) {
            sectionView.setSize(sectionW, sectionH, w);
            velocityY += sectionView.getHeight() + gap;
        }
        if (!this.mSectionViews.isEmpty()) {
            velocityY -= this.mSectionViews.get(this.mSectionViews.size() - 1).getHeight() + gap;
        }
        this.mElasticEffect.setRange(0, -velocityY);
        this.mBackgroundPrimitive.setSize(w, h);

        this.setSectionPositionBySectionIndex(sectionIndex);
    }

    /**
     * Sections are matched by identity and only the first match is updated.
     */
    public void setBookmarkState(final CyRecommendationSection section, final boolean isBookmarked) {
        if (this.mSectionViews.isEmpty()) {
            return;
        }
        for (final CyRecommendationTimelineSectionView sectionView : this.mSectionViews) {
            if (sectionView.getTargetSection() == section) {
                sectionView.setBookmarkState(isBookmarked);
                return;
            }
        }
    }

    public void setSectionList(final CyRecommendationSectionList sectionList, final CyRecommendationSection targetSection) {
        // Old views are detached and released before new ones are built.
        this.releaseSections();

        final List<CyRecommendationSection> sections = sectionList.getSections();
        CyRecommendationTimelineSectionView targetSectionView = null;
        for (final CyRecommendationSection section : sections) {
            // One view per section, added to the list and as a child in section order, which keeps
            // list indices equal to section indices.
            final CyRecommendationTimelineSectionView sectionView = new CyRecommendationTimelineSectionView(this.mContext, this.mApplicationViewController, sectionList.isRightBinding(), this.mPresenter, section);
            sectionView.setSection(section);
            this.mSectionViews.add(sectionView);
            this.addChild(sectionView);
            if (targetSection == section) {
                targetSectionView = sectionView;
            }
        }
        if (!this.mSectionViews.isEmpty()) {
            // Only the first section gets the menu thumbnail.
            this.mSectionViews.get(0).setMenuThumbnail();
        }

        int sectionIndex = 0;
        // A null target or one not in the list falls back to index 0, and the first view becomes
        // current; otherwise the index is found by identity.
        if (targetSection == null || targetSectionView == null) {
            this.setSectionPositionBySectionIndex(0);
            targetSectionView = this.mSectionViews.isEmpty() ? null : this.mSectionViews.get(0);
        } else {
            for (int i = 0; i < sections.size(); i++) {
                if (targetSection == sections.get(i)) {
                    sectionIndex = i;
                    break;
                }
            }
            this.setSectionPositionBySectionIndex(sectionIndex);
        }

        this.setCurrentSectionView(this.mSectionViews.isEmpty() ? null : targetSectionView);
    }

    private void releaseSections() {
        for (final CyRecommendationTimelineSectionView sectionView : this.mSectionViews) {
            this.removeChild(sectionView);
            sectionView.release();
        }
        this.mSectionViews.clear();
    }

    /**
     * The first section whose pages contain the point becomes current and starts a page drag; if
     * none does, current is cleared so later horizontal drags are ignored.
     */
    @Override
    public void onTouched(final float x, final float y) {
        this.mElasticEffect.start(y);
        for (final CyRecommendationTimelineSectionView sectionView : this.mSectionViews) {
            if (sectionView.containsPointWithinPages(x, y)) {
                this.setCurrentSectionView(sectionView);
                this.mCurrentSectionView.startDragPage(x, y);
                return;
            }
        }
        this.setCurrentSectionView(null);
    }

    /**
     * ドラッグ開始
     */
    @Override
    public void onStartDrag() {
        // Every section is notified, not just the current one.
        for (final CyRecommendationTimelineSectionView sectionView : this.mSectionViews) {
            sectionView.onStartDrag();
        }
    }

    @Override
    public void dragHorizontal(final float x, final float y, final float deltaX) {
        // Nothing to do when the touch began outside every section's pages.
        if (this.mCurrentSectionView == null) {
            return;
        }
        this.mCurrentSectionView.dragPage(x, y, deltaX);
    }

    @Override
    public void endDragHorizontal(final float velocity) {
        if (this.mCurrentSectionView == null) {
            return;
        }
        this.mCurrentSectionView.endDragPage(velocity);
        // The page may have changed after the drag settles, so the focus page is sent again.
        this.setFocusPage();
    }

    @Override
    public void dragVertical(final float x, final float y, final float deltaY) {
        // The raw delta is accumulated first and then passed through the elastic effect, which
        // limits movement beyond the range.
        this.mSectionTopY += deltaY;
        this.mSectionTopY = this.mElasticEffect.elastic(y, this.mSectionTopY);
        this.setSectionPosition(this.mSectionTopY);
    }

    @Override
    public void endDragVertical(final float velocity) {
        if (this.mSectionViews.isEmpty()) {
            return;
        }
        // One step is the first section's height plus the gap.
        final float gap = this.getGapBetweenSection() + this.getSectionViewHeight();
        final int offset = (int) Math.floor(-this.mSectionTopY / gap);
        // Positive velocity, or zero velocity with less than half a step scrolled past offset,
        // snaps to offset; otherwise to offset + 1. E.g. step 482 and mSectionTopY=-600: offset=1
        // and the remainder is 118 < 241, so zero velocity targets index 1 (y=-482), while
        // negative velocity targets index 2 if it exists.
        final boolean isForward = (velocity > 0 || (!(velocity < 0) && -this.mSectionTopY % gap < gap * 0.5f));
        final int targetSectionIndex = CyMath.clamp(isForward
                ? offset
                : offset + 1,
                0, this.mSectionViews.size() - 1);
        final float targetY = gap * (-1) * targetSectionIndex;
        // Eases from the current position to the target over 0.4 seconds converted to the
        // controller's time units; the frame request makes onUpdateFrame run the animation.
        this.mSectionListEasingTask = new CyEasingTaskWithEasing(new CyEasingOut(), this.mApplicationViewController.convertFromSecondToAbsolute(0.4f), this.mSectionTopY, targetY);
        this.mSectionListEasingTask.start();
        this.mContext.setNeedsUpdateFrame();
    }

    /**
     * テクスチャ読み込み完了
     */
    public void onCompletedLoadingPage(final CyRecommendationPage targetPage, final CyTexture texture) {
        // The texture goes to the section holding the page; if no section holds it, it goes back
        // to the texture loader for release.
        for (final CyRecommendationTimelineSectionView sectionView : this.mSectionViews) {
            if (sectionView.containsPage(targetPage)) {
                sectionView.onCompletedLoadingPage(targetPage, texture);
                return;
            }
        }
        this.mContext.mTextureLoader.releaseTextureWithSetQueue(texture);
    }

    /**
     * テクスチャをReleaseする
     *
     * @param targetPage Releaseするpage
     */
    public void releaseTextureOf(final CyRecommendationPage targetPage) {
        for (final CyRecommendationTimelineSectionView sectionView : this.mSectionViews) {
            if (sectionView.containsPage(targetPage)) {
                sectionView.releaseTextureOf(targetPage);
                return;
            }
        }
    }

    /**
     * 1Sectionの縦幅取得
     */
    private float getSectionViewHeight() {
        // An empty list yields 0; otherwise the first section's height is used for every step.
        if (this.mSectionViews.isEmpty()) {
            return 0;
        }
        return this.mSectionViews.get(0).getHeight();
    }

    /**
     * セクション間の余白取得
     */
    private float getGapBetweenSection() {
        // The gap scales with the device's safe width and is recomputed on each call.
        return this.mContext.mDeviceInfo._safeWidth * 0.082051285f;
    }

    private void setCurrentSectionView(final CyRecommendationTimelineSectionView currentSectionView) {
        // Setting the same view again does nothing, so the presenter is not told twice.
        if (this.mCurrentSectionView == currentSectionView) {
            return;
        }
        this.mCurrentSectionView = currentSectionView;
        this.setFocusPage();
    }

    /**
     * 対象のY軸位置から最も近い位置にあるSectionのインデックスを返す
     *
     * @param targetY 対象Y軸位置
     * @return Sectionのリスト上のインデックス
     */
    private int calculateNearestSectionIndex(final float targetY) {
        if (this.mSectionViews.isEmpty()) {
            return 0;
        }
        // Floors the scrolled distance in steps and clamps it to valid indices; e.g. -600 with
        // step 482 gives floor(1.24)=1.
        final int offset = (int) Math.floor(-targetY / (this.getSectionViewHeight() + this.getGapBetweenSection()));
        return Math.max(0, Math.min(this.mSectionViews.size() - 1, offset));
    }

    /**
     * 現在のSectionのインデックスを返す。現在のSectionがなければ表示位置から最も近いSectionのインデックスを返す
     *
     * @return Sectionのリスト上のインデックス
     */
    private int getCurrentSectionIndex() {
        if (this.mCurrentSectionView != null) {
            for (int i = 0; i < this.mSectionViews.size(); i++) {
                if (this.mSectionViews.get(i) == this.mCurrentSectionView) {
                    return i;
                }
            }
            // The caller treats -1 as invalid and falls back to index 0.
            return -1;
        }
        return this.calculateNearestSectionIndex(this.mSectionTopY);
    }

    // Sectionを縦に並べ、先頭位置からの距離と画面内かどうかでロード順を設定する
    private void setSectionPosition(final float tagetSectionY) {
        // Sections are stacked from the given Y, each placed one height plus gap below the
        // previous.
        final float gap = this.getGapBetweenSection();
        float y = tagetSectionY;
        for (final CyRecommendationTimelineSectionView sectionView : this.mSectionViews) {
            sectionView.setNodePosition(0f, y);
            final boolean isInScene = this.isInScreen(sectionView);
            // The distance passed is the offset from the first section's top, e.g. 0 for the first
            // and height+gap for the second; visibility comes from isInScreen.
            sectionView.setLoadingSectionOrder(Math.abs(tagetSectionY - y), isInScene);
            sectionView.setInScreen(isInScene);
            y += sectionView.getHeight() + gap;
        }
        // The presenter is notified once, after all sections are updated.
        this.mPresenter.onChangedLoadingOrder();
    }

    private void setSectionPositionBySectionIndex(final int sectionIndex) {
        // Negative or too-large indices, and any index on an empty list, fall back to 0.
        final int index = this.isInvalidSectionIndex(sectionIndex) ? 0 : sectionIndex;
        this.mSectionTopY = -index * (this.getSectionViewHeight() + this.getGapBetweenSection());
        this.setSectionPosition(this.mSectionTopY);
    }

    private boolean isInvalidSectionIndex(final int sectionIndex) {
        if (this.mSectionViews.isEmpty()) {
            return true;
        }
        return sectionIndex < 0 || this.mSectionViews.size() <= sectionIndex;
    }

    /**
     * Sectionリストのオートスクロール処理
     */
    private void updateSectionListAutoScrollIfNeeds() {
        // Runs only while an easing task is active.
        if (this.mSectionListEasingTask == null
                || !this.mSectionListEasingTask.isActive()) {
            return;
        }
        this.mSectionListEasingTask.updateFrame();
        this.mSectionTopY = this.mSectionListEasingTask.easing(this.mSectionTopY);
        this.setSectionPosition(this.mSectionTopY);
        // At the end the nearest section becomes current and no further frame is requested; until
        // then each frame asks for the next one.
        if (this.mSectionListEasingTask.isEnd()) {
            final int targetSectionIndex = this.calculateNearestSectionIndex(this.mSectionTopY);
            this.setCurrentSectionView(this.mSectionViews.get(targetSectionIndex));
        } else {
            this.mContext.setNeedsUpdateFrame();
        }
        // A redraw is requested on every animated frame, including the last.
        this.mContext.setNeedsDraw();
    }

    private boolean isInScreen(final CyRecommendationTimelineSectionView sectionView) {
        // Tests overlap with the rectangle from 0 to the background's _w and _h using strict
        // comparisons, so a section that only touches an edge counts as off-screen.
        return 0 < sectionView.getNodeX() + sectionView.getWidth() && sectionView.getNodeX() < this.mBackgroundPrimitive._w
                && 0 < sectionView.getNodeY() + sectionView.getHeight() && sectionView.getNodeY() < this.mBackgroundPrimitive._h; // 画面のサイズ
    }

    private void setFocusPage() {
        // 現在のSectionがない場合
        if (this.mCurrentSectionView == null) {
            // With no current section the presenter keeps its previous focus page.
            return;
        }

        // 現在のSectionのフォーカスページを設定する
        this.mPresenter.setFocusPage(this.mCurrentSectionView.getFocusPage());
    }
}
