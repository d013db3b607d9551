package com.ixvano.dmagazine.top;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixvano.dmagazine.cyclone.CyApplicationView;
import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentMenuButton;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.magazine.CyListTypeItemMenuButton;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Magazine.Parts.CyListSubHeaderBottomForMagazine;
import com.ixvano.dmagazine.utils.Setting;
import com.ixvano.dmagazine.viewer.ViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.interest.InterestManager;

/**
 * The content menu of a home thumbnail (CyContentMenuView, its buttons from
 * CyContentMenuButtonStateBuilder) for a member (user0001) of the magazine app type: read,
 * favourite, interest, details and hide (the download state stays unknown, so no download
 * item), and the list type menu of a row's whole list.
 */
@RunWith(RobolectricTestRunner.class)
// The app's database outlives each test of the class: the issue is hidden by the last test.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TopContentMenuTest {

    private static final byte READ = 6;
    private static final byte FAVOURITE = 2;
    private static final byte INTEREST = 1;
    private static final byte DETAILS = 11;
    private static final byte HIDE = 8;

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
    public void theInterestAndHideItemsReachTheDatabase() throws Exception {
        CyApplicationViewController viewController = TopHomeTest.openContentMenu(mActivity, mAppView);
        // the menu is built again as the content's states come: read once its publication state
        // is known (CyContent.isPublication), interest once its interest state is
        TopSession.waitUntil("the menu's items", () -> items(viewController).containsAll(List.of(READ, FAVOURITE, INTEREST, DETAILS, HIDE)));
        assertEquals(List.of(READ, FAVOURITE, INTEREST, DETAILS, HIDE), items(viewController));

        tapAndWaitForOneMore(viewController, INTEREST, () -> InterestManager.getAllDataFromDb(-1, true).size());
        tapAndWaitForOneMore(viewController, HIDE, () -> HideManager.getAllTagIdSetFromDb().size());
    }

    @Test
    public void detailsOpensTheTitlesDetailPage() throws Exception {
        CyApplicationViewController viewController = TopHomeTest.openContentMenu(mActivity, mAppView);
        Intent details = tapUntilAScreenOpens(viewController, DETAILS, TopMenuActivity.class);
        assertEquals(Setting.FRAGMENT_ID_MAGAZINE_INTRODUCTION, details.getIntExtra("Menu-ID", -1));
    }

    @Test
    public void readOpensTheViewer() throws Exception {
        CyApplicationViewController viewController = TopHomeTest.openContentMenu(mActivity, mAppView);
        tapUntilAScreenOpens(viewController, READ, ViewerActivity.class);
    }

    @Test
    public void listTypeMenuOfARowsListChangesTheListType() throws Exception {
        TopHomeTest.openMoreList(mActivity, mAppView);
        CyApplicationViewController viewController = mAppView.getAppViewController();
        CySceneIndexState sceneIndexState = mAppView.getAppViewInteractor()._sceneIndexState;
        byte before = sceneIndexState.getListLineType();
        TopSession.waitUntil("the list's list type button", () -> listTypeButton(viewController) != null);
        pickOtherListType(mActivity, mAppView, listTypeButton(viewController), before, "the list type to change",
                () -> sceneIndexState.getListLineType() != before);
        assertEquals(1 - before, sceneIndexState.getListLineType());
    }

    /**
     * Taps a list type button until its menu (CyItemMenuListTypeCanvas) opens, then the menu's other
     * type than the one before until the condition holds.
     */
    static void pickOtherListType(TopActivity activity, CyApplicationView appView, CyButton listTypeButton, byte before,
            String what, BooleanSupplier condition) throws InterruptedException {
        CyApplicationViewController viewController = appView.getAppViewController();
        float[] place;
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            place = TopRecommendTest.centre(viewController.getPresenterHolder().get(), listTypeButton, 0, 0);
        }
        TopActivityTest.tapUntil(activity, appView, place[0], place[1], "the list type menu",
                () -> viewController.isContentMenuOpenFinish() && typeButton(viewController, (byte) (1 - before)) != null);
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            place = TopRecommendTest.centre(viewController.getPresenterHolder().get(), typeButton(viewController, (byte) (1 - before)), 0, 0);
        }
        TopActivityTest.tapUntil(activity, appView, place[0], place[1], what, condition);
    }

    private void tapAndWaitForOneMore(CyApplicationViewController viewController, byte item, IntSupplier count)
            throws Exception {
        int before = count.getAsInt();
        tapUntil(viewController, item, "item " + item + " to be kept", () -> count.getAsInt() > before);
    }

    private Intent tapUntilAScreenOpens(CyApplicationViewController viewController, byte item, Class<?> screen) throws Exception {
        Intent[] started = new Intent[1];
        tapUntil(viewController, item, "item " + item + " to open " + screen.getSimpleName(), () -> {
            Intent intent;
            while ((intent = TopActivityTest.nextStartedScreen(mActivity)) != null) {
                if (screen.getName().equals(intent.getComponent().getClassName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Taps the menu's item until the condition holds; the item is found again for each tap, as the menu settles. */
    private void tapUntil(CyApplicationViewController viewController, byte item, String what, BooleanSupplier condition)
            throws Exception {
        TopActivityTest.tapUntil(mActivity, mAppView, () -> place(viewController, item), 30, what, condition);
    }

    /** The middle of the menu's item, once the menu has built it. */
    private static float[] place(CyApplicationViewController viewController, byte item) throws InterruptedException {
        TopSession.waitUntil("menu item " + item, () -> TopHomeTest.menuButton(viewController, item) != null);
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            return TopRecommendTest.centre(viewController.getPresenterHolder().get(), TopHomeTest.menuButton(viewController, item), 0, 0);
        }
    }


    /** The identifiers of the content menu's items, top to bottom. */
    private static List<Byte> items(CyApplicationViewController viewController) {
        List<Byte> items = new ArrayList<>();
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            for (CyContentMenuButton button : find(viewController.getPresenterHolder().get(), CyContentMenuButton.class)) {
                if (button.getContentMenuButtonState() != null && button.getContentMenuButtonState().getIdentifier() != 0) {
                    items.add(button.getContentMenuButtonState().getIdentifier());
                }
            }
        }
        return items;
    }

    /** The list type button of the list's sub-header: the first button of that strip. */
    private static CyButton listTypeButton(CyApplicationViewController viewController) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            for (CyListSubHeaderBottomForMagazine strip : find(viewController.getPresenterHolder().get(), CyListSubHeaderBottomForMagazine.class)) {
                for (CyNode child : strip.getChildren()) {
                    if (child instanceof CyButton && ((CyButton) child).getWidth() > 0) {
                        return (CyButton) child;
                    }
                }
            }
            return null;
        }
    }

    /** The list type menu's button for the given type, once that menu is open. */
    private static CyListTypeItemMenuButton typeButton(CyApplicationViewController viewController, byte type) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            if (viewController.getPresenterHolder().get() == null) {
                return null;
            }
            List<CyListTypeItemMenuButton> buttons = find(viewController.getPresenterHolder().get(), CyListTypeItemMenuButton.class);
            return buttons.size() == 2 ? buttons.get(type) : null;
        }
    }

    private static <T> List<T> find(CyNode node, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(node)) {
            found.add(type.cast(node));
        }
        if (node.getChildren() != null) {
            for (CyNode child : node.getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }
}
