/*
 * Signs an account in, builds the top screen, moves to the recommend tab and waits for the intro's
 * button to appear in the scene's node tree. The button's on-screen place comes from walking that
 * tree under CY_SYNCHRO_GL and adding each node's offset on the way down. The test taps that place
 * until the activity reports a started screen, then checks the screen and its menu id. Each read
 * of the node tree takes the same lock, so the frames that advance the screen cannot change the
 * tree during a read.
 */
package com.ixvano.dmagazine.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixvano.dmagazine.cyclone.CyApplicationView;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Scene.ImageList.parts.CyRecommendIntroduction;
import com.ixvano.dmagazine.utils.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The recommend tab (CyImageListCanvas): before the account has chosen what it likes, it shows
 * the personalisation intro, whose button opens the personalisation screen of the side menu for
 * an account signed in with a d account (user0001).
 */
@RunWith(RobolectricTestRunner.class)
public class TopRecommendTest {

    /**
     * One test runs the whole path, from sign-in to the opened screen, and destroys its own
     * controller at the end.
     */
    @Test
    public void recommendTabsIntroOpensThePersonalisationScreen() throws Exception {
        // Runs before the activity is built, so the top screen starts from a signed-in account
        // with metadata already loaded.
        TopSession.signInAndLoadMetadata("user0001");
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        TopActivity activity = controller.get();
        CyApplicationView appView = activity.getFrameLayout().getAppView();
        // The interactor is null until the top screen is built, so the test advances frames until
        // it exists.
        TopSession.waitUntil("the top screen to be built", () -> appView.getAppViewInteractor() != null);
        CySceneIndexState sceneIndexState = appView.getAppViewInteractor()._sceneIndexState;
        List<Integer> tabs = TopActivityTest.footerTabs(appView.getAppViewInteractor());
        // tabs.indexOf(1) picks the footer slot that holds tab 1, and the helper taps it until the
        // scene index state reaches 1.
        TopActivityTest.tapFooterUntilSceneMoves(activity, appView, tabs.indexOf(1), tabs.size(), sceneIndexState, 1);

        // The path under test belongs to an account that signed in with a d account.
        assertTrue(appView.getAppViewInteractor().isdAccountLogin());
        TopSession.waitUntil("the personalisation intro", () -> introButton(appView) != null);
        float[] place;
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            // The walk starts at the presenter holder's root with a zero offset, so the result is
            // already in view coordinates.
            place = centre(appView.getAppViewController().getPresenterHolder().get(), introButton(appView), 0, 0);
        }
        Intent started = null;
        long deadline = System.currentTimeMillis() + TopSession.TIMEOUT_MILLIS;
        // Taps again after every 30 unanswered frames, each 16 ms of looper time, because an early
        // tap may not be taken. The whole retry stops at the real-time deadline.
        while (started == null && System.currentTimeMillis() < deadline) {
            TopActivityTest.tap(activity, appView, place[0], place[1]);
            for (int i = 0; i < 30 && started == null; i++) {
                TopSession.frame();
                started = TopActivityTest.nextStartedScreen(activity);
            }
        }
        // The loop can end on the deadline with started still null, and this assertion reports
        // that case.
        assertNotNull("a screen opened from the intro", started);
        // started.getComponent() holds the class of the activity the intro asked to open.
        assertEquals(TopMenuActivity.class.getName(), started.getComponent().getClassName());
        // the side menu's personalisation screen
        assertEquals(Setting.FRAGMENT_PERSONALIZE_SETTING, started.getIntExtra("Menu-ID", -1));

        // Tears the activity down so the next test builds a fresh one.
        controller.pause().stop().destroy();
    }

    /** The intro's button, once the recommend scene shows the intro. */
    private static CyButton introButton(CyApplicationView appView) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            CyNode scene = appView.getAppViewController().getSceneCanvas();
            // Before the scene is built there are no children, and null tells waitUntil to keep
            // polling.
            if (scene == null || scene.getChildren() == null) {
                return null;
            }
            for (CyNode child : scene.getChildren()) {
                // Returns the first CyButton directly under the first intro node that has
                // children, without searching any deeper.
                if (child instanceof CyRecommendIntroduction && child.getChildren() != null) {
                    for (CyNode button : child.getChildren()) {
                        if (button instanceof CyButton) {
                            return (CyButton) button;
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * The view position of the middle of a button: the origins that the nodes on its way down
     * the tree add to a touch (canvas viewports, positioned nodes), and its rectangle.
     */
    static float[] centre(CyNode node, CyButton target, float x, float y) {
        // A node that is both a canvas and a positioned node adds both offsets. For example, a
        // viewport at (10, 20), a node offset of (5, 5) and a 100×50 button at (30, 40) give a
        // centre of (95, 90).
        if (node instanceof CyCanvas) {
            x += ((CyCanvas) node).getViewPortX();
            y += ((CyCanvas) node).getViewPortY();
        }
        if (node instanceof CyPositioningNode) {
            x += ((CyPositioningNode) node).getNodeX();
            y += ((CyPositioningNode) node).getNodeY();
        }
        // The target's own offsets are added before this check, and then its rectangle's middle is
        // added.
        if (node == target) {
            return new float[] {x + target.getX() + target.getWidth() / 2, y + target.getY() + target.getHeight() / 2};
        }
        // Searches depth first and returns on the first match, so a leaf with null children ends
        // this branch.
        if (node.getChildren() != null) {
            for (CyNode child : node.getChildren()) {
                float[] found = centre(child, target, x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null tells the caller that the target is not in this subtree.
        return null;
    }
}
