package com.ixvano.dmagazine.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixvano.dmagazine.cyclone.CyApplicationView;
import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Loader.CyTextSplitObject;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentMenuButton;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.MyBook.CyMyBookRowCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Set;

import jp.ixrivo.app.common.favorite.FavoriteManager;

/**
 * The home scene: a drum of tag rows (CyDrumCanvas, CyMyBookColumnNode, CyMyBookRowCanvas) built
 * from the server stand-in's tags; each row's label carries a "more" button that opens the row's
 * whole list (CyListCanvas) for the row's tag, with the row's contents, and each thumbnail a
 * button that opens its content menu (CyContentMenuView), whose favourite item stores the
 * content's magazine as a favourite.
 */
@RunWith(RobolectricTestRunner.class)
public class TopHomeTest {

    private ActivityController<TopActivity> mController;
    private TopActivity mActivity;
    private CyApplicationView mAppView;

    @Before
    public void openHome() throws Exception {
        TopSession.signInAndLoadMetadata("user0001");
        mController = Robolectric.buildActivity(TopActivity.class).setup();
        mActivity = mController.get();
        mAppView = mActivity.getFrameLayout().getAppView();
        TopSession.waitUntil("the top screen to be built", () -> mAppView.getAppViewInteractor() != null);
    }

    @After
    public void close() {
        mController.pause().stop().destroy();
    }

    @Test
    public void moreOnARowOpensTheRowsList() throws Exception {
        CyMyBookRowCanvas row = openMoreList(mActivity, mAppView);
        CyListCanvas list = (CyListCanvas) sceneCanvas(mAppView);
        assertEquals(row.getTag().getID(), list.getTag().getID());
        assertTrue("a more list", list.isMoreList());
        TopSession.waitUntil("the list's contents", () -> {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                return list.getAllContentsWithoutNewBook() != null && !list.getAllContentsWithoutNewBook().isEmpty();
            }
        });
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            assertEquals(row.getContentsForMoreListOpen().size(), list.getAllContentsWithoutNewBook().size());
        }
    }

    @Test
    public void contentMenuOfAThumbnailStoresItsMagazineAsFavourite() throws Exception {
        CyApplicationViewController viewController = openContentMenu(mActivity, mAppView);

        // The menu's favourite item (2) registers the content's magazine as a favourite.
        TopSession.waitUntil("the menu's favourite item", () -> menuButton(viewController, (byte) 2) != null);
        // The account's favourites from the server may still be arriving: they settle first.
        Set<String> before = FavoriteManager.getAllTagIdSetFromDb();
        for (int settled = 0; settled < 60; settled++) {
            TopSession.frame();
            Set<String> now = FavoriteManager.getAllTagIdSetFromDb();
            if (!now.equals(before)) {
                before = now;
                settled = 0;
            }
        }
        int count = before.size();
        float[] place;
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            place = TopRecommendTest.centre(viewController.getPresenterHolder().get(), menuButton(viewController, (byte) 2), 0, 0);
        }
        TopActivityTest.tap(mActivity, mAppView, place[0], place[1]);
        TopSession.waitUntil("the favourite in the database", () -> FavoriteManager.getAllTagIdSetFromDb().size() == count + 1);
        // A second tap takes it back, so that the home scene of the next test has no favourite.
        TopActivityTest.tapUntil(mActivity, mAppView, place[0], place[1], "the favourite to go",
                () -> FavoriteManager.getAllTagIdSetFromDb().size() == count);
    }

    @Test
    public void swipeOnARowMovesItSideways() throws Exception {
        // A row of four issues, wider than the screen (a row of favourites may come first).
        TopSession.waitUntil("a home row of four thumbnails", () -> wideRow() != null);
        CyMyBookRowCanvas row = wideRow();
        RectF rect;
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            float[] origin = origin(mAppView, row);
            rect = row.getLeftThumbnailRect(origin[0], origin[1]);
        }
        float before = rect.left;
        // A finger drawn to the left over the row's thumbnails, dispatched from the window.
        int[] location = new int[2];
        mAppView.getLocationInWindow(location);
        float x = location[0] + mAppView.getWidth() * 0.8f;
        float y = location[1] + rect.top + rect.bottom / 2;
        long downTime = SystemClock.uptimeMillis();
        View decorView = mActivity.getWindow().getDecorView();
        for (int step = 0; step <= 12; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x - step * 15, y, 0);
            decorView.dispatchTouchEvent(event);
            event.recycle();
            TopSession.frame();
            TopSession.frame();
        }
        // The row keeps moving after the finger leaves; it ends scrolled to the left.
        TopSession.waitUntil("the row to scroll", () -> {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                return row.getLeftThumbnailRect(0, 0).left < before - 20;
            }
        });
    }

    @Test
    public void aTitleOneCharacterTooWideKeepsTheRestOnItsFirstRow() {
        // A home thumbnail's title is split into two rows (CyDrumThumbnail): the first row takes
        // every character that fits, here all but the last one.
        CyTextStatus status = new CyTextStatus(12.f);
        String title = "Monthly 2026";
        float width = status.getTextWidth(title.substring(0, title.length() - 1)) + 0.5f;
        ArrayList<String> rows = new CyTextSplitObject().split(title, width, 2, status);
        assertEquals(title.substring(0, title.length() - 1), rows.get(0));
        assertEquals("6", rows.get(1));
    }

    /** The first home row that shows its thumbnails and holds four issues or more. */
    private CyMyBookRowCanvas wideRow() {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            CySceneCanvas scene = mAppView.getAppViewController().getSceneCanvas();
            if (scene == null || scene.getChildren() == null || scene.getChildren().isEmpty()) {
                return null;
            }
            for (CyNode node : scene.getChildren().get(0).getChildren()) {
                if (node instanceof CyMyBookRowCanvas) {
                    CyMyBookRowCanvas row = (CyMyBookRowCanvas) node;
                    if (row.getLeftThumbnailRect(0, 0).right > 0 && row.getContentsForMoreListOpen() != null
                            && row.getContentsForMoreListOpen().size() >= 4) {
                        return row;
                    }
                }
            }
            return null;
        }
    }

    /** Opens the first home row's whole list by a tap on the "more" text of its label. */
    static CyMyBookRowCanvas openMoreList(TopActivity activity, CyApplicationView appView) throws Exception {
        TopSession.waitUntil("the home rows with their contents", () -> firstRow(appView) != null && firstRow(appView).canMoreListRequest());
        CyMyBookRowCanvas row = firstRow(appView);
        float[] origin;
        float layoutScale;
        float width;
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            origin = origin(appView, row);
            layoutScale = appView.getAppViewController().getNodeContext().mLayoutStatus.getLayoutScale();
            width = appView.getAppViewController().getNodeContext().mDeviceInfo._safeWidth;
        }
        // The label sits at the top of the row; its "more" text ends at the right edge.
        TopActivityTest.tapUntil(activity, appView, origin[0] + width - 2 * layoutScale, origin[1] + 2 * layoutScale,
                "the row's list to open", () -> sceneCanvas(appView) instanceof CyListCanvas);
        return row;
    }

    /**
     * Opens the content menu of the first home row's first thumbnail by a tap on its menu button.
     * The row opens the menu on release, or up to two seconds later when it is still busy; a tap
     * that the row did not take is repeated after that.
     */
    static CyApplicationViewController openContentMenu(TopActivity activity, CyApplicationView appView) throws Exception {
        TopSession.waitUntil("the home rows with their contents", () -> firstRow(appView) != null && firstRow(appView).canMoreListRequest());
        CyMyBookRowCanvas row = firstRow(appView);
        TopSession.waitUntil("the row's thumbnails", () -> {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                return row.getFunctionMenuButtonRect(0, 0) != null;
            }
        });
        CyApplicationViewController viewController = appView.getAppViewController();
        TopSession.waitUntil("the home scene to take touches", () -> viewController.isRunningSceneWithOpeningFinish()
                && viewController.canButtonTouch());
        long deadline = System.currentTimeMillis() + TopSession.TIMEOUT_MILLIS;
        while (viewController.isContentMenuCloseFinish()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for the content menu to open");
            }
            // The thumbnail narrows once its image is loaded: the button is found again each time.
            RectF button;
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                float[] origin = origin(appView, row);
                // left, top, width, height
                button = row.getFunctionMenuButtonRect(origin[0], origin[1]);
            }
            TopActivityTest.tap(activity, appView, button.left + button.right / 2, button.top + button.bottom / 2);
            long next = System.currentTimeMillis() + 4_000;
            while (viewController.isContentMenuCloseFinish() && System.currentTimeMillis() < next) {
                TopSession.frame();
            }
        }
        TopSession.waitUntil("the content menu to open", viewController::isContentMenuOpenFinish);
        return viewController;
    }

    /** The content menu's button with the given item identifier, once the menu has built it. */
    static CyContentMenuButton menuButton(CyApplicationViewController viewController, byte identifier) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            return find(viewController.getPresenterHolder().get(), identifier);
        }
    }

    private static CyContentMenuButton find(CyNode node, byte identifier) {
        if (node instanceof CyContentMenuButton) {
            CyContentMenuButton button = (CyContentMenuButton) node;
            if (button.getContentMenuButtonState() != null && button.getContentMenuButtonState().getIdentifier() == identifier) {
                return button;
            }
        }
        if (node.getChildren() != null) {
            for (CyNode child : node.getChildren()) {
                CyContentMenuButton found = find(child, identifier);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static CySceneCanvas sceneCanvas(CyApplicationView appView) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            return appView.getAppViewController().getSceneCanvas();
        }
    }

    /** The first tag row of the home drum, once it is laid out. */
    static CyMyBookRowCanvas firstRow(CyApplicationView appView) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            CySceneCanvas scene = appView.getAppViewController().getSceneCanvas();
            if (scene == null || scene.getChildren() == null || scene.getChildren().isEmpty()) {
                return null;
            }
            for (CyNode row : scene.getChildren().get(0).getChildren()) {
                if (row instanceof CyMyBookRowCanvas) {
                    return (CyMyBookRowCanvas) row;
                }
            }
            return null;
        }
    }

    /** The view position of a canvas: its own and its parent canvases' viewport origins. */
    static float[] origin(CyApplicationView appView, CyCanvas canvas) {
        float x = 0;
        float y = 0;
        CySceneCanvas scene = appView.getAppViewController().getSceneCanvas();
        x += scene.getViewPortX();
        y += scene.getViewPortY();
        CyCanvas column = (CyCanvas) scene.getChildren().get(0);
        x += column.getViewPortX() + canvas.getViewPortX();
        y += column.getViewPortY() + canvas.getViewPortY();
        return new float[] {x, y};
    }
}
