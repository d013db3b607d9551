package com.ixvano.dmagazine.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixvano.dmagazine.cyclone.CyApplicationView;
import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.Implements.CyLandExpansionSprite;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListColumnNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListTabCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyMyBookListCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListTab;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Magazine.Parts.CyMyPageHeaderPartsForMagazine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import jp.ixrivo.app.TestApp;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.util.database.FavoritesV2;

/**
 * The my page tab's bookshelf (CyMyBookListCanvas with its tabs, CyListTabCanvas): the favourites
 * tab lists the account's favourite magazine, synced from its COA-DB favourites; the header's edit
 * button puts the list in edit mode, whose footer (CyListExtendEditFooter) selects all and deletes
 * them through the bookshelf's content updater (CyListSelectableStateForMyBookshelfFavorite,
 * CyContentsUpdaterForDeleteFavorite): after the confirmation the favourite leaves the database
 * and its deletion log reaches the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TopBookshelfTest {

    /** The bookshelf's favourites tab (tag code 1A20, the series favourites). */
    private static final String FAVOURITES = "e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab";

    @Test
    public void favouritesTabListsTheFavouriteAndEditModeDeletesIt() throws Exception {
        TopSession.signInAndLoadMetadata("user0002");
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        TopActivity activity = controller.get();
        CyApplicationView appView = activity.getFrameLayout().getAppView();
        TopSession.waitUntil("the top screen to be built", () -> appView.getAppViewInteractor() != null);
        CyApplicationViewController viewController = appView.getAppViewController();
        // The account's favourite magazine, synced from COA-DB under its series tag.
        TopSession.waitUntil("the synced favourite", () -> seriesFavourite() != null);
        String seriesTagId = seriesFavourite().seriesTagId;

        openFavouritesTab(activity, appView);

        // The header's edit button (the second button of the my page header parts).
        TopSession.waitUntil("the edit button", () -> headerButton(viewController, 1) != null);
        float[] edit;
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            edit = TopRecommendTest.centre(viewController.getPresenterHolder().get(), headerButton(viewController, 1), 0, 0);
        }
        TopActivityTest.tapUntil(activity, appView, edit[0], edit[1], "edit mode", viewController::isEditMode);

        // The edit footer (above the app's footer): "select all" at its left, delete at its right.
        TopSession.waitUntil("the edit footer laid out", () -> editFooterReady(viewController));
        float[][] footer = editFooterPlaces(viewController);
        // "Select all" toggles: a tap is repeated only after the last one had time to take effect.
        TopActivityTest.tapUntil(activity, appView, () -> footer[0], 120, "the favourite selected", () -> selectState(viewController) != 0);
        int logsBefore = count(TestApp.stub("/stub/logs"), seriesTagId);
        AlertDialog[] confirm = {null};
        TopActivityTest.tapUntil(activity, appView, () -> footer[1], 120, "the delete confirmation", () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof AlertDialog && latest.isShowing()) {
                confirm[0] = (AlertDialog) latest;
            }
            return confirm[0] != null;
        });
        confirm[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TopSession.waitUntil("the favourite deleted", () -> !FavoriteManager.hasData(seriesTagId));
        // The app hands the update to the top screen as a new intent (singleTop), as the system delivers it.
        TopSession.waitUntil("the emptied list", () -> {
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                if (TopActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    controller.newIntent(intent);
                }
            }
            return contents(viewController) == 0;
        });
        long deadline = System.currentTimeMillis() + TopSession.TIMEOUT_MILLIS;
        while (count(TestApp.stub("/stub/logs"), seriesTagId) <= logsBefore) {
            assertTrue("the deletion log at the server stand-in", System.currentTimeMillis() < deadline);
            TopSession.frame();
        }
        controller.pause().stop().destroy();
    }

    @Test
    // The grid's panel heights come from text metrics, which Robolectric's legacy Paint leaves at 0.
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listTypeButtonSwitchesTheShelfBetweenListAndGrid() throws Exception {
        TopSession.signInAndLoadMetadata("user0002");
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        TopActivity activity = controller.get();
        CyApplicationView appView = activity.getFrameLayout().getAppView();
        TopSession.waitUntil("the top screen to be built", () -> appView.getAppViewInteractor() != null);
        CyApplicationViewController viewController = appView.getAppViewController();
        TopSession.waitUntil("the synced favourite", () -> seriesFavourite() != null);
        openFavouritesTab(activity, appView);
        byte before = appView.getAppViewInteractor()._sceneIndexState.getListLineType();
        // list type 0 lists the shelf in rows (cell type 3), the other in a grid (cell type 2)
        assertEquals(before == 0 ? 3 : 2, cellType(viewController));

        // The header's list type button (the first button of the my page header parts) opens the list type menu.
        TopSession.waitUntil("the list type button", () -> headerButton(viewController, 0) != null);
        TopContentMenuTest.pickOtherListType(activity, appView, headerButton(viewController, 0), before,
                "the shelf's other cells", () -> cellType(viewController) == (before == 0 ? 2 : 3));
        controller.pause().stop().destroy();
    }

    /** Opens the bookshelf's favourites tab from the footer and waits for its one favourite. */
    private static void openFavouritesTab(TopActivity activity, CyApplicationView appView) throws Exception {
        CyApplicationViewController viewController = appView.getAppViewController();
        List<Integer> tabs = TopActivityTest.footerTabs(appView.getAppViewInteractor());
        TopActivityTest.tapFooterUntilSceneMoves(activity, appView, tabs.indexOf(4), tabs.size(),
                appView.getAppViewInteractor()._sceneIndexState, 4);
        TopSession.waitUntil("the bookshelf's tabs", () -> tabCanvas(viewController) != null);
        float[] tab = tabCentre(viewController, FAVOURITES);
        TopActivityTest.tapUntil(activity, appView, tab[0], tab[1], "the favourites tab", () -> {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                CySceneCanvas scene = viewController.getSceneCanvas();
                return scene instanceof CyMyBookListCanvas && FAVOURITES.equals(((CyMyBookListCanvas) scene).getTag().getID());
            }
        });
        TopSession.waitUntil("the favourite in the list", () -> contents(viewController) == 1);
    }

    /** The cell type of the shelf's list (CyListStatus.getThumbnailTypeNumber). */
    private static int cellType(CyApplicationViewController viewController) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            try {
                CyListColumnNode column = (CyListColumnNode) viewController.getSceneCanvas().getColumnNode();
                return ((CyListStatus) field(CyListColumnNode.class, column, "_listStatus")).getThumbnailTypeNumber();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The edit footer in edit mode, laid out for it (CyListExtendEditFooter.onRefreshScreen has run). */
    private static boolean editFooterReady(CyApplicationViewController viewController) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            try {
                CyListColumnNode column = (CyListColumnNode) viewController.getSceneCanvas().getColumnNode();
                Object footer = field(CyListColumnNode.class, column, "mFooterPartsCanNull");
                return (Boolean) field(footer.getClass(), footer, "mIsEditMode")
                        && !(Boolean) field(footer.getClass(), footer, "mNeedsRefreshScreen");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The view positions of the edit footer's "select all" and delete, as CyListExtendEditFooter
     * hit-tests them: in the list canvas's coordinates, the footer band from its start (mStartY),
     * "select all" from its label's left, delete from its button frame (or the middle) to the
     * right edge.
     */
    private static float[][] editFooterPlaces(CyApplicationViewController viewController) throws Exception {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            CyListColumnNode column = (CyListColumnNode) viewController.getSceneCanvas().getColumnNode();
            Object footer = field(CyListColumnNode.class, column, "mFooterPartsCanNull");
            Class<?> type = footer.getClass();
            float startY = (Float) field(type, footer, "mStartY");
            CyPrimitive back = (CyPrimitive) field(type, footer, "mBackPrimitive");
            CyPrimitive left = (CyPrimitive) field(type, footer, "mLeftText");
            CyLandExpansionSprite frame = (CyLandExpansionSprite) field(type, footer, "mButtonFrame");
            float[] origin = origin(viewController.getPresenterHolder().get(), column, 0, 0);
            float x = origin[0] - column.getNodeX();
            float y = origin[1] - column.getNodeY() + startY + back._h / 2;
            float width = viewController.getNodeContext().mDeviceInfo._safeWidth;
            float deleteLeft = Math.max(frame._x - left._x, width / 2);
            return new float[][] {{x + left._x + Math.max(left._w, left._x) / 2, y}, {x + (deleteLeft + width) / 2, y}};
        }
    }

    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The account's series favourite (tag code 1A20), once synced. */
    private static FavoritesV2 seriesFavourite() {
        for (FavoritesV2 favourite : FavoriteManager.getAllDataFromDb(-1)) {
            if ("1A20".equals(favourite.tagCode)) {
                return favourite;
            }
        }
        return null;
    }

    private static int count(String text, String part) {
        int n = 0;
        for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1)) {
            n++;
        }
        return n;
    }

    /** The contents the bookshelf's list shows, or -1 before it has a list. */
    private static int contents(CyApplicationViewController viewController) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            CySceneCanvas scene = viewController.getSceneCanvas();
            if (!(scene instanceof CyMyBookListCanvas) || !(scene.getColumnNode() instanceof CyListColumnNode)) {
                return -1;
            }
            List<?> contents = ((CyListColumnNode) scene.getColumnNode()).getContents();
            return contents == null ? -1 : contents.size();
        }
    }

    private static byte selectState(CyApplicationViewController viewController) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            CySceneCanvas scene = viewController.getSceneCanvas();
            return scene == null ? 0 : scene.getSelectStateEditContent();
        }
    }

    private static CyListTabCanvas tabCanvas(CyApplicationViewController viewController) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            return find(viewController.getPresenterHolder().get(), CyListTabCanvas.class);
        }
    }

    private static CyButton headerButton(CyApplicationViewController viewController, int index) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            CyMyPageHeaderPartsForMagazine parts = find(viewController.getPresenterHolder().get(), CyMyPageHeaderPartsForMagazine.class);
            if (parts == null || parts.getChildren() == null || parts.getChildren().size() <= index) {
                return null;
            }
            CyButton button = (CyButton) parts.getChildren().get(index);
            return button.getWidth() > 0 ? button : null;
        }
    }

    /** The view position of the middle of the tab of the given tag, in its strip. */
    private static float[] tabCentre(CyApplicationViewController viewController, String tagId) throws Exception {
        Field field = CyListTabCanvas.class.getDeclaredField("_tabList");
        field.setAccessible(true);
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            CyListTabCanvas strip = tabCanvas(viewController);
            float[] origin = origin(viewController.getPresenterHolder().get(), strip, 0, 0);
            for (Object o : (List<?>) field.get(strip)) {
                CyListTab tab = (CyListTab) o;
                if (tagId.equals(tab.getID())) {
                    return new float[] {origin[0] + tab._x + tab.getWidth() / 2,
                            origin[1] + viewController.getNodeContext().mLayoutStatus.getListTabHeight() / 2};
                }
            }
        }
        throw new AssertionError("no tab " + tagId);
    }

    /** The view position of a node's own coordinates: the origins of the nodes down to it. */
    private static float[] origin(CyNode node, CyNode target, float x, float y) {
        if (node instanceof CyCanvas) {
            x += ((CyCanvas) node).getViewPortX();
            y += ((CyCanvas) node).getViewPortY();
        }
        if (node instanceof CyPositioningNode) {
            x += ((CyPositioningNode) node).getNodeX();
            y += ((CyPositioningNode) node).getNodeY();
        }
        if (node == target) {
            return new float[] {x, y};
        }
        if (node.getChildren() != null) {
            for (CyNode child : node.getChildren()) {
                float[] found = origin(child, target, x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T find(CyNode node, Class<T> type) {
        if (type.isInstance(node)) {
            return type.cast(node);
        }
        if (node.getChildren() != null) {
            for (CyNode child : node.getChildren()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
