package com.ixvano.dmagazine.top;

import static com.ixvano.dmagazine.top.TopSession.TIMEOUT_MILLIS;
import static com.ixvano.dmagazine.top.TopSession.frame;
import static com.ixvano.dmagazine.top.TopSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.account.ExtendedAccountLoginViewActivity;
import com.ixvano.dmagazine.cyclone.CDODialogManager;
import com.ixvano.dmagazine.cyclone.CyApplicationView;
import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Header.Magazine.CyMagazineHeaderView;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyDialog;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialFacade;
import com.ixvano.dmagazine.utils.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.ixrivo.app.common.util.BaseDialogFragment;

/**
 * The top screen is drawn on a GLSurfaceView: its renderer builds the screen on the first
 * surface change, and the footer tabs are GL sprites that take touches through
 * CyApplicationView.onTouchEvent.
 */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    @Test
    public void opensOnHomeSceneAndEachFooterTabMovesTheScene() throws Exception {
        TopSession.signInAndLoadMetadata("user0001");
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        TopActivity activity = controller.get();
        CyApplicationView appView = activity.getFrameLayout().getAppView();
        waitUntil("the top screen to be built", () -> appView.getAppViewInteractor() != null);
        CyApplicationViewInteractor interactor = appView.getAppViewInteractor();
        CySceneIndexState sceneIndexState = interactor._sceneIndexState;

        // Each app type has a row of five scenes; home is the first of the row.
        assertEquals(sceneIndexState.getAppType() * 5, currentScene(sceneIndexState));

        List<Integer> tabs = footerTabs(interactor);
        // Home comes last: it is selected at the start, and a selected tab takes no tap.
        List<Integer> order = new ArrayList<>(tabs.subList(1, tabs.size()));
        order.add(tabs.get(0));
        for (int tab : order) {
            tapFooterUntilSceneMoves(activity, appView, tabs.indexOf(tab), tabs.size(), sceneIndexState, tab);
        }

        controller.pause().stop().destroy();
    }

    @Test
    public void headerMenuButtonOpensTheSideMenuAndAnItemOpensItsScreen() throws Exception {
        TopSession.signInAndLoadMetadata("user0001");
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        TopActivity activity = controller.get();
        CyApplicationView appView = activity.getFrameLayout().getAppView();
        waitUntil("the top screen to be built", () -> appView.getAppViewInteractor() != null);
        CyApplicationViewController viewController = appView.getAppViewController();
        CyNodeContext context = viewController.getNodeContext();
        float top = context.mDeviceInfo._top;
        float headerHeight = context.mLayoutStatus.getHeaderHeight();

        // The menu button sits at the right end of the header.
        waitUntil("the header to take touches", viewController::canButtonTouch);
        // A tap that comes while the screen still blocks buttons is repeated.
        tapUntil(activity, appView, appView.getWidth() - headerHeight / 2, top + headerHeight / 2,
                "the side menu to open", () -> !viewController.isMenuCloseFinish());
        waitUntil("the side menu to open", viewController::isMenuOpenFinish);

        // The menu lists TopViewRelation's items, one header height each under the top inset
        // (app type 1); the first item that opens a screen of its own is taken.
        List<TopViewRelation.MenuItem> items = appView.getAppViewInteractor().getMenuList();
        int index = -1;
        for (int i = 0; i < items.size() && index < 0; i++) {
            int id = items.get(i).mId;
            if (items.get(i).mEnable && id != Setting.FRAGMENT_ID_UPDATE && id != Setting.FRAGMENT_ID_MAGAZINE_MOOK_LIST && id != Setting.FRAGMENT_BOOK_LIST_VIEW && id != Setting.FRAGMENT_BOOK_GROUP_VIEW) {
                index = i;
            }
        }
        assertTrue("an item that opens a screen", index >= 0);
        float itemY = top + 1 + index * (headerHeight + 1) + headerHeight / 2;
        tap(activity, appView, appView.getWidth() - headerHeight, itemY);
        Intent started = null;
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (started == null && System.currentTimeMillis() < deadline) {
            frame();
            started = nextStartedScreen(activity);
        }
        assertNotNull("a screen opened from the side menu", started);
        assertEquals(TopMenuActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(items.get(index).mId, started.getIntExtra("Menu-ID", -1));

        controller.pause().stop().destroy();
    }

    @Test
    public void headerLoginButtonOpensTheSignInViewBeforeSignIn() throws Exception {
        TopSession.registerDevice();
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        TopActivity activity = controller.get();
        CyApplicationView appView = activity.getFrameLayout().getAppView();
        waitUntil("the top screen to be built", () -> appView.getAppViewInteractor() != null);
        CyApplicationViewController viewController = appView.getAppViewController();
        // Before a sign-in with a d account, the header offers it.
        assertFalse(appView.getAppViewInteractor().isdAccountLogin());
        waitUntil("the header's login button", () -> loginButton(viewController) != null);
        float[] place;
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            place = TopRecommendTest.centre(viewController.getPresenterHolder().get(), loginButton(viewController), 0, 0);
        }
        Intent started = null;
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (started == null && System.currentTimeMillis() < deadline) {
            tap(activity, appView, place[0], place[1]);
            for (int i = 0; i < 30 && started == null; i++) {
                frame();
                started = nextStartedScreen(activity);
            }
        }
        assertNotNull("a screen opened from the header", started);
        assertEquals(ExtendedAccountLoginViewActivity.class.getName(), started.getComponent().getClassName());

        controller.pause().stop().destroy();
    }

    /** The header's login text button: the one plain CyButton of the header. */
    private static CyButton loginButton(CyApplicationViewController viewController) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            CyMagazineHeaderView header = findHeader(viewController.getPresenterHolder().get());
            if (header == null || header.getChildren() == null) {
                return null;
            }
            for (CyNode child : header.getChildren()) {
                if (child.getClass() == CyButton.class && ((CyButton) child).getWidth() > 0) {
                    return (CyButton) child;
                }
            }
            return null;
        }
    }

    private static CyMagazineHeaderView findHeader(CyNode node) {
        if (node instanceof CyMagazineHeaderView) {
            return (CyMagazineHeaderView) node;
        }
        if (node.getChildren() != null) {
            for (CyNode child : node.getChildren()) {
                CyMagazineHeaderView found = findHeader(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The footer slots (0 home, 1 recommend, 2 ranking, 3 search, 4 my page) that have a button,
     * left to right, as CyFooterView lays them out: app type 1 leaves out ranking, and recommend
     * too for a platform account.
     */
    static List<Integer> footerTabs(CyApplicationViewInteractor interactor) {
        List<Integer> tabs = new ArrayList<>();
        for (int slot = 0; slot < 5; slot++) {
            boolean leftOut = interactor.getAppType() == 1
                    && (slot == 2 || (slot == 1 && interactor.isPlatFormAccount()));
            if (!leftOut) {
                tabs.add(slot);
            }
        }
        return tabs;
    }

    /**
     * Taps the tab's button, at the bottom of the view where the footer's buttons share the
     * width, and waits for the scene to reach the tab's slot. A tap that comes while a scene
     * change still blocks the footer is repeated.
     */
    static void tapFooterUntilSceneMoves(TopActivity activity, CyApplicationView appView, int position, int count,
            CySceneIndexState sceneIndexState, int tab) throws InterruptedException {
        float footerHeight = appView.getAppViewController().getNodeContext().mLayoutStatus.getFooterHeight();
        float x = appView.getWidth() * (position + 0.5f) / count;
        float y = appView.getHeight() - footerHeight / 2;
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (currentScene(sceneIndexState) % 5 != tab) {
            if (System.currentTimeMillis() > deadline) {
                fail("footer tab " + tab + " did not move the scene from " + currentScene(sceneIndexState));
            }
            tap(activity, appView, x, y);
            for (int i = 0; i < 30 && currentScene(sceneIndexState) % 5 != tab; i++) {
                frame();
            }
        }
    }

    /**
     * The next screen that the app started, other than the top screen itself: the app hands each
     * metadata update to TopActivity as a new intent (MwClient's broadcast receiver), at any time.
     */
    static Intent nextStartedScreen(TopActivity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (!TopActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Taps at the place until the condition holds, a tap at most every 30 frames. */
    static void tapUntil(TopActivity activity, View view, float x, float y, String what, BooleanSupplier condition)
            throws InterruptedException {
        tapUntil(activity, view, () -> new float[] {x, y}, 30, what, condition);
    }

    /** Where to tap, found again for each tap. */
    interface Place {
        float[] get() throws InterruptedException;
    }

    /** Taps at the place until the condition holds, a tap at most every so many frames. */
    static void tapUntil(TopActivity activity, View view, Place place, int frames, String what, BooleanSupplier condition)
            throws InterruptedException {
        tapUntil(activity, view, place, frames, 0, TIMEOUT_MILLIS, what, condition);
    }

    /**
     * Taps at the place until the condition holds, within the timeout: a tap at most every so many
     * frames, and no sooner than so many milliseconds after the last. A place that answers null
     * (its node has left the tree) is not tapped that time.
     */
    static void tapUntil(TopActivity activity, View view, Place place, int frames, long millis, long timeoutMillis,
            String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            float[] at = place.get();
            if (at != null) {
                tap(activity, view, at[0], at[1]);
            }
            long next = System.currentTimeMillis() + millis;
            for (int i = 0; (i < frames || System.currentTimeMillis() < next) && !condition.getAsBoolean(); i++) {
                frame();
            }
        }
    }

    /** A finger down and up on the view, dispatched from the window as on a device. */
    static void tap(TopActivity activity, View view, float x, float y) throws InterruptedException {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        View decorView = activity.getWindow().getDecorView();
        long downTime = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, location[0] + x, location[1] + y, 0);
        decorView.dispatchTouchEvent(down);
        down.recycle();
        frame();
        MotionEvent up = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, location[0] + x, location[1] + y, 0);
        decorView.dispatchTouchEvent(up);
        up.recycle();
    }

    private static int currentScene(CySceneIndexState sceneIndexState) {
        // The scene changes under this lock, on the main thread and on the view's own threads.
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            return sceneIndexState.getCurrentSceneIndex();
        }
    }

    @Test
    public void loadingDialogShowsAgainAfterATutorialEnds() throws Exception {
        TopSession.signInAndLoadMetadata("user0001");
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        TopActivity activity = controller.get();
        CyApplicationView appView = activity.getFrameLayout().getAppView();
        waitUntil("the top screen to be built", () -> appView.getAppViewInteractor() != null);
        CyDialog dialog = appView.getAppViewController().getDialog();
        // The opening dialogs (the unread notices come before the mail magazine prompt) are closed.
        waitUntil("the mail magazine prompt", () -> openDialogFragments(activity).stream()
                .anyMatch(f -> f instanceof MailMagazinePermissionDialogFragment));
        openDialogFragments(activity).forEach(BaseDialogFragment::dismissAllowingStateLoss);
        waitUntil("the start-up loading to end", () -> openDialogFragments(activity).isEmpty() && !dialog.isShown());
        CyActiveTutorialFacade tutorial = CyActiveTutorialFacade.getInstance();

        // A loading that a tutorial interrupts is still under way when the tutorial ends.
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            dialog.start();
        }
        waitUntil("the loading dialog", TopActivityTest::loadingDialogShowing);
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            tutorial.start(0);
        }
        waitUntil("the tutorial to hide the loading dialog", () -> !loadingDialogShowing());
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            tutorial.cancelTutorial();
        }
        waitUntil("the loading dialog to show again", TopActivityTest::loadingDialogShowing);

        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            dialog.stop();
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void restartingTheDialogTimerKeepsTheCallersCount() throws Exception {
        // As in every case here, start-up's first step comes first: the app's singletons keep the
        // state that the first case of the class leaves.
        TopSession.registerDevice();
        CDODialogManager manager = new CDODialogManager(new FragmentActivity());
        manager.start();
        manager.startTimer();
        manager.restartTimer();
        manager.stopTimer();
        // The caller's own start is still held.
        assertEquals(1, manager.check());
        manager.stop();
        manager.release();
    }

    private static List<BaseDialogFragment> openDialogFragments(TopActivity activity) {
        List<BaseDialogFragment> open = new ArrayList<>();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseDialogFragment) {
                open.add((BaseDialogFragment) fragment);
            }
        }
        return open;
    }

    private static boolean loadingDialogShowing() {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof ProgressDialog && shown.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
