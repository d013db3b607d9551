package com.ixvano.dmagazine.top;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvano.dmagazine.cyclone.CyApplicationView;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.CyImageListCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.CyImageListColumnNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.Drum.Implements.CyDrumThumbnail;
import com.ixvano.dmagazine.cyclone.UI.Scene.recommendation.CyRecommendationTimelineCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

import jp.ixrivo.app.TestApp;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.personalize.PersonalizeSelectedHolder;
import jp.ixrivo.app.common.personalize.model.PersonalizeSelectedInfo;
import jp.ixrivo.app.core.identity.session.SessionManager;

/**
 * The recommend tab (CyImageListCanvas) of an account that has chosen what it likes: in place
 * of the personalisation intro (TopRecommendTest), its lists fill from the recommended tab of the
 * server stand-in's metadata, and a tapped issue opens the timeline of its articles
 * (CyRecommendationTimelineCanvas) from the article index of its content-info. A class of its own:
 * the app keeps the account's choice in memory for the whole process.
 */
@RunWith(RobolectricTestRunner.class)
public class TopRecommendListTest {

    private ActivityController<TopActivity> mController;
    private TopActivity mActivity;
    private CyApplicationView mAppView;

    @Before
    public void openRecommendTabOfAnAccountThatHasChosen() throws Exception {
        TopSession.signInAndLoadMetadata("user0001");
        // what the personalisation screen stores when the account has made its choice
        PersonalizeSelectedHolder.getInstance(SessionManager.getInstance().getAccountId(AccountType.MAIN))
                .save(new PersonalizeSelectedInfo());
        mController = Robolectric.buildActivity(TopActivity.class).setup();
        mActivity = mController.get();
        mAppView = mActivity.getFrameLayout().getAppView();
        TopSession.waitUntil("the top screen to be built", () -> mAppView.getAppViewInteractor() != null);
        CySceneIndexState sceneIndexState = mAppView.getAppViewInteractor()._sceneIndexState;
        List<Integer> tabs = TopActivityTest.footerTabs(mAppView.getAppViewInteractor());
        TopActivityTest.tapFooterUntilSceneMoves(mActivity, mAppView, tabs.indexOf(1), tabs.size(), sceneIndexState, 1);
    }

    @After
    public void close() {
        mController.pause().stop().destroy();
    }

    @Test
    public void recommendTabListsTheRecommendedIssuesOnceTheAccountHasChosen() throws Exception {
        // the server stand-in's recommended tab lists every issue of its catalogue
        TopSession.waitUntil("the recommended issues", () -> {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                CySceneCanvas scene = mAppView.getAppViewController().getSceneCanvas();
                return scene instanceof CyImageListCanvas && scene.getAllContentsWithoutNewBook() != null
                        && scene.getAllContentsWithoutNewBook().size() == 7;
            }
        });
    }

    @Test
    public void aTappedRecommendedIssueOpensItsArticleTimeline() throws Exception {
        openTimeline();
    }

    @Test
    public void theListUnderTheTimelineKeepsNoThumbnailItNoLongerTracks() throws Exception {
        openTimeline();
        // Opening the timeline unloads the list below it (CyImageListColumnNode.unloadAll): a
        // thumbnail still loaded afterwards must be one the column tracks, so that it is released.
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            CyImageListColumnNode column = listColumn();
            List<?> active = (List<?>) field(column, "_activeList");
            for (Object panel : (List<?>) field(column, "_panelList")) {
                CyDrumThumbnail thumbnail = (CyDrumThumbnail) panel;
                if (thumbnail.getThumbnailLoad() != 0) {
                    assertTrue("a loaded thumbnail the list no longer tracks: " + thumbnail.getContent().getProductIDNotNullFromID(),
                            active.contains(thumbnail));
                }
            }
        }
    }

    private void openTimeline() throws Exception {
        // the issue whose content-info carries its article index (the stand-in's CMS record)
        String productId = TestApp.productId("0001_0002_20261115");
        TopSession.waitUntil("the issue's panel", () -> panel(productId) != null);
        long deadline = System.currentTimeMillis() + 2 * TopSession.TIMEOUT_MILLIS;
        // a tap while the list still settles is not taken: tap again until the timeline opens
        while (!timelineOpen()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for the article timeline");
            }
            float[] place = null;
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                // the panel's place: the column's origin, then the panel's middle in the column
                CyDrumThumbnail panel = panel(productId);
                if (panel != null) {
                    CyPrimitive area = panel.getAreaSprite();
                    float[] origin = TopNativeSearchTest.position(mAppView.getAppViewController().getPresenterHolder().get(),
                            column(), 0, 0, 0, 0);
                    place = new float[] {origin[0] + (float) panel._centerX, origin[1] + (float) panel.getY() + area._y + area._h / 2};
                }
            }
            if (place != null) {
                TopActivityTest.tap(mActivity, mAppView, place[0], place[1]);
            }
            // a taken tap asks for the issue's content-info: give it time before tapping again
            long next = System.currentTimeMillis() + 10_000;
            while (!timelineOpen() && System.currentTimeMillis() < next) {
                TopSession.frame();
            }
        }
    }

    /** The recommended list's column, also once the timeline is stacked over its canvas. */
    private CyImageListColumnNode listColumn() {
        CySceneCanvas scene = mAppView.getAppViewController().getSceneCanvas();
        for (; scene != null; scene = scene.getStackedCanvas()) {
            if (scene instanceof CyImageListCanvas) {
                for (CyNode child : scene.getChildren()) {
                    if (child instanceof CyImageListColumnNode) {
                        return (CyImageListColumnNode) child;
                    }
                }
            }
        }
        return null;
    }

    private static Object field(Object target, String name) {
        try {
            Field field = CyImageListColumnNode.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private boolean timelineOpen() {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            return mAppView.getAppViewController().getSceneCanvas() instanceof CyRecommendationTimelineCanvas;
        }
    }

    private CyImageListColumnNode column() {
        CySceneCanvas scene = mAppView.getAppViewController().getSceneCanvas();
        if (!(scene instanceof CyImageListCanvas) || scene.getChildren() == null) {
            return null;
        }
        for (CyNode child : scene.getChildren()) {
            if (child instanceof CyImageListColumnNode) {
                return (CyImageListColumnNode) child;
            }
        }
        return null;
    }

    /** The recommended list's panel of the issue, once it is drawn (the column keeps its panels to itself). */
    private CyDrumThumbnail panel(String productId) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            CyImageListColumnNode column = column();
            if (column == null) {
                return null;
            }
            try {
                Field panels = CyImageListColumnNode.class.getDeclaredField("_panelList");
                panels.setAccessible(true);
                for (Object panel : (List<?>) panels.get(column)) {
                    CyDrumThumbnail thumbnail = (CyDrumThumbnail) panel;
                    if (productId.equals(thumbnail.getContent().getProductIDNotNullFromID()) && thumbnail.getAreaSprite() != null
                            && thumbnail.getAreaSprite()._h > 0) {
                        return thumbnail;
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            return null;
        }
    }
}
