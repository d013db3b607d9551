/*
 * Full-screen overlay that shows a media header above a vertical list of recommendation sections,
 * and slides in from the right edge as slideAnimation's rate goes from 0 to 1. Section data,
 * bookmark state and texture events are forwarded to the section list. Touch handling and drawing
 * happen only while the node is active.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyDeviceInfo;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.UI.Scene.CyOverlaySceneNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySceneHeaderView;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyRecommendationTimelineView extends CyOverlaySceneNode {

    private final CyRecommendationTimelineHeaderView mHeader;
    private final CyRecommendationTimelineSectionListView mSectionListView;
    private final CySceneHeaderView mSceneHeader;
    /**
     * At 0 the view sits just past the right edge of the safe area; at 1 it is fully in place.
     */
    private float mSlideAnimateRate;

    public CyRecommendationTimelineView(CyNodeContext context,
                                        CyApplicationViewController controller,
                                        CySceneHeaderView sceneHeader,
                                        CyRecommendationPresenter presenter) {
        super(context);

        // 変数
        mSceneHeader = sceneHeader;
        mSlideAnimateRate = 0;

        // ヘッダー
        mHeader = new CyRecommendationTimelineHeaderView(context, controller, presenter);

        // セクションリスト
        mSectionListView = new CyRecommendationTimelineSectionListView(context, controller, presenter);

        // ノードツリー
        addChild(mSectionListView);
        addChild(mHeader);
        resetPositionAndSize();

        // アクティブ化
        setIsActive(true);
    }

    @Override
    protected boolean isDrawable() {
        return isActive();
    }

    @Override
    public void touch(CyTouch touch, CyCanvasViewPort viewPort) {
        if (isActive()) {
            super.touch(touch, viewPort);
        }
    }

    @Override
    public void draw(CyGraphicSystem graphics, CyCanvasViewPort viewPort) {
        if (isDrawable()) {
            super.draw(graphics, viewPort);
        }
    }

    @Override
    public void onRefreshScreen() {
        resetPositionAndSize();
    }

    @Override
    public void refreshChild() {
        // Releases the section list and rebuilds the children with only the header, plus the scene
        // header at index 0 if it has not been released.
        mSectionListView.release();
        removeAllChildren();
        addChild(mHeader);
        if (!mSceneHeader.isRelease()) insertChild(mSceneHeader, 0);
    }

    @Override
    public void slideAnimation(float rate) {
        mSlideAnimateRate = rate;

        // The header stays fully opaque throughout the slide.
        mHeader.fadeAnimation(1f);

        // 右側端にアニメーション
        CyDeviceInfo dev = mContext.mDeviceInfo;
        // For example, with left 0, safe width 390 and rate 0.25, x is 292.5.
        setNodeX(dev._left + dev._safeWidth * (1f - mSlideAnimateRate));
    }

    @Override
    public void release() {
        // Children are rebuilt only when a child list still exists.
        if (_children != null) {
            refreshChild();
        }
        super.release();
    }

    public void setSectionList(CyRecommendationSectionList list, CyRecommendationSection sectionListFocusSection) {
        mHeader.setMediaName(list.getMediaName());
        // The header targets the first section, and only when the list has sections.
        if (!list.getSections().isEmpty()) mHeader.setTargetSection(list.getSections().get(0));

        mSectionListView.setSectionList(list, sectionListFocusSection);
        resetPositionAndSize();
    }

    public void setBookmarkState(CyRecommendationSection section, boolean state) {
        mSectionListView.setBookmarkState(section, state);
    }

    public void onCompletedLoadingPage(CyRecommendationPage page, CyTexture texture) {
        mSectionListView.onCompletedLoadingPage(page, texture);
    }

    public void releaseTextureOf(CyRecommendationPage page) {
        mSectionListView.releaseTextureOf(page);
    }

    // 3. 構築

    private void resetPositionAndSize() {
        CyDeviceInfo dev = mContext.mDeviceInfo;
        // Keeps the current slide offset when the screen is refreshed.
        setNodeX(dev._left + dev._safeWidth * (1f - mSlideAnimateRate));

        // ヘッダーの下から表示
        mSectionListView.setViewPortY(mHeader.getHeight() + dev._top);
        // セクションリスト表示サイズ
        mSectionListView.setSize(dev._safeWidth, dev._safeHeight - mHeader.getHeight());
    }

}
