package com.ixvano.dmagazine.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixvano.dmagazine.cyclone.CyApplicationView;
import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Interactor.CySceneIndexState;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentMenuButton;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.magazine.CyItemMenuSortCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.Magazine.Parts.CyListSubHeaderBottomForMagazine;
import com.ixvano.dmagazine.cyclone.Library.CyCanvas;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.CyPositioningNode;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.CyListCanvas;
import com.ixvano.dmagazine.cyclone.application.nativesearch.interactor.CySubGenre;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.common.CyKeywordButton;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.common.CyListViewItem;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.genre.CyNativeSearchMagazineListButtonView;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.genre.CyNativeSearchMainGenreView;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.genre.CyNativeSearchSubGenreView;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.history.CyNativeSearchHistoryListItem;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.suggest.CyNativeSearchSuggestListItem;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import jp.ixrivo.app.common.search.SearchManager;

/**
 * The search tab of the top screen (CyNativeSearchCanvas): a tap on the keyword field opens the
 * text field, the keyboard's done key runs the search, and the result list fills from the server
 * stand-in's search.
 */
@RunWith(RobolectricTestRunner.class)
public class TopNativeSearchTest {

    private ActivityController<TopActivity> mController;
    private TopActivity mActivity;
    private CyApplicationView mAppView;

    @Before
    public void openSearchTab() throws Exception {
        TopSession.signInAndLoadMetadata("user0001");
        openTopOnSearchTab();
    }

    private void openTopOnSearchTab() throws InterruptedException {
        mController = Robolectric.buildActivity(TopActivity.class).setup();
        mActivity = mController.get();
        mAppView = mActivity.getFrameLayout().getAppView();
        TopSession.waitUntil("the top screen to be built", () -> mAppView.getAppViewInteractor() != null);
        CySceneIndexState sceneIndexState = mAppView.getAppViewInteractor()._sceneIndexState;
        List<Integer> tabs = TopActivityTest.footerTabs(mAppView.getAppViewInteractor());
        TopActivityTest.tapFooterUntilSceneMoves(mActivity, mAppView, tabs.indexOf(3), tabs.size(), sceneIndexState, 3);
    }

    @After
    public void close() {
        mController.pause().stop().destroy();
    }

    @Test
    public void keywordSearchListsTheHitsAndKeepsTheKeywordInHistory() throws Exception {
        search("Weekly");
        waitUntilResults("the hits for the keyword", contents -> !contents.isEmpty());
        assertTrue(SearchManager.getInstance().searchHistoryList().contains("Weekly"));
        // each hit carries the title that the list draws for it (the search answer's text_main)
        for (CyContent content : resultContents()) {
            assertTrue(content.getId(), content.getTextMain() != null && content.getTextMain().startsWith("Weekly"));
        }
    }

    @Test
    public void searchWithNoHitListsNothing() throws Exception {
        // The text field opens once here: Robolectric shows no keyboard, and the field closes
        // only when a layout pass sees the keyboard go.
        search("nothing-is-called-so");
        TopSession.waitUntil("the search to be sent",
                () -> SearchManager.getInstance().searchHistoryList().contains("nothing-is-called-so"));
        waitUntilResults("the result list", contents -> true);
        // a search with hits fills the list well within this time
        for (int i = 0; i < 300; i++) {
            TopSession.frame();
            assertTrue("no hits", resultContents().isEmpty());
        }
    }

    @Test
    public void emptySearchRunsNoSearch() throws Exception {
        List<String> history = new ArrayList<>(SearchManager.getInstance().searchHistoryList());
        search("");
        for (int i = 0; i < 120; i++) {
            TopSession.frame();
        }
        assertEquals(history, new ArrayList<>(SearchManager.getInstance().searchHistoryList()));
        List<CyContent> contents = resultContents();
        assertTrue("no result list", contents == null || contents.isEmpty());
    }

    @Test
    public void typedTextListsTheServersSuggestionsAndATapSearchesForOne() throws Exception {
        // the search view rebuilds its parts when the metadata is fetched again, which can clear a
        // list already shown: type again (in the field as it is then) until the suggestions stay
        for (int i = 0; i < 5 && laidOut(CyNativeSearchSuggestListItem.class) == null; i++) {
            EditText field = findEditText(mActivity.getWindow().getDecorView());
            field = field != null ? field : openField();
            field.setText("");
            field.setText("Week");
            for (int frame = 0; frame < 150 && laidOut(CyNativeSearchSuggestListItem.class) == null; frame++) {
                TopSession.frame();
            }
        }
        TopSession.waitUntil("the suggestions", () -> laidOut(CyNativeSearchSuggestListItem.class) != null);
        tapItem(laidOut(CyNativeSearchSuggestListItem.class));
        waitUntilResults("the hits for the suggestion", contents -> !contents.isEmpty());
        String keyword = mAppView.getAppViewInteractor().getSearchMetadataParameter().getKeyword();
        assertTrue(keyword, keyword.startsWith("Week"));
        assertTrue(SearchManager.getInstance().searchHistoryList().contains(keyword));
    }

    @Test
    public void aTappedHistoryKeywordIsSearchedAgain() throws Exception {
        search("Weekly");
        waitUntilResults("the hits for the keyword", contents -> !contents.isEmpty());
        // the text field opens once per screen: the search tab is opened again on a new top screen
        mController.pause().stop().destroy();
        openTopOnSearchTab();

        // an emptied field lists the history
        EditText field = openField();
        field.setText("x");
        TopSession.frame();
        field.setText("");
        TopSession.waitUntil("the history", () -> laidOut(CyNativeSearchHistoryListItem.class) != null);
        // a tap while the list is still moving in can miss the item: tap again while it is listed
        for (int i = 0; i < 5 && laidOut(CyNativeSearchHistoryListItem.class) != null && !hasResults(); i++) {
            tapItem(laidOut(CyNativeSearchHistoryListItem.class));
            for (int frame = 0; frame < 150 && !hasResults(); frame++) {
                TopSession.frame();
            }
        }
        waitUntilResults("the hits for the history keyword", contents -> !contents.isEmpty());
        assertEquals("Weekly", mAppView.getAppViewInteractor().getSearchMetadataParameter().getKeyword());
    }

    @Test
    public void magazineListButtonOpensTheMagazineList() throws Exception {
        TopSession.waitUntil("the magazine list button", () -> laidOut(CyNativeSearchMagazineListButtonView.class) != null);
        // the button opens the list once the metadata's magazine list is loaded (before, it shows
        // an error: TopViewRelation.requestMagazinesSegmentView)
        TopSession.waitUntil("the metadata's magazine list", TopViewRelation::isMagazineMookList);
        // the button takes touches on its text and arrow, at the right end of its row (tapUntil
        // taps the middle of the width given); a tap while the list still moves in can miss, and a
        // genre list fetched again rebuilds the list with a new button: it is found again for each tap
        CyNativeSearchMagazineListButtonView button = laidOut(CyNativeSearchMagazineListButtonView.class);
        tapUntil(() -> laidOut(CyNativeSearchMagazineListButtonView.class), 2 * (button.getWidth() - button.getHeight()),
                button.getHeight(), "the magazine list",
                () -> find(mActivity.getWindow().getDecorView(), MagazineMookListTabView.class) != null);
    }

    @Test
    public void theMagazineListsBackButtonLeavesBackToTheTopScreen() throws Exception {
        magazineListButtonOpensTheMagazineList();
        find(mActivity.getWindow().getDecorView(), MagazineMookListTabView.class)
                .findViewById(com.ixvano.dmagazine.R.id.back_button).performClick();
        // the app hands the close to the top screen as a new intent (singleTop), as the system delivers it
        TopSession.waitUntil("the magazine list to close", () -> {
            android.content.Intent intent;
            while ((intent = org.robolectric.Shadows.shadowOf(mActivity).getNextStartedActivity()) != null) {
                if (TopActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    mController.newIntent(intent);
                }
            }
            return find(mActivity.getWindow().getDecorView(), MagazineMookListTabView.class) == null;
        });
        // the closed list no longer takes the back key
        assertFalse(mActivity.getOnBackPressedDispatcher().hasEnabledCallbacks());
    }

    @Test
    public void aGenreAndASubGenreListTheSubGenresIssues() throws Exception {
        openSubGenreList();
    }

    @Test
    public void theGenreMenuOfASubGenresListShowsTheChosenGenresIssues() throws Exception {
        openSubGenreList();
        CyApplicationViewController viewController = mAppView.getAppViewController();
        CySceneCanvas list = sceneCanvas();
        List<CyContent> subGenres;
        String subGenreId;
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            subGenres = new ArrayList<>(list.getSortContents());
            subGenreId = list.getSelectedGenre().getId();
        }
        // the list, opened on the sub-genre, shows its genre button (the sub-header's button after
        // the list type button), which opens the menu of the list's genres
        TopSession.waitUntil("the genre button", () -> genreButton() != null);
        TopActivityTest.tapUntil(mActivity, mAppView, () -> {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                CyButton button = genreButton();
                return button == null ? null : TopRecommendTest.centre(viewController.getPresenterHolder().get(), button, 0, 0);
            }
        }, 30, "the genre menu", () -> viewController.isContentMenuOpenFinish() && sortMenu() != null);
        // the menu's genres lie in one row across its middle, the list's first ("all") at the left
        TopActivityTest.tapUntil(mActivity, mAppView, () -> {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                CyItemMenuSortCanvas menu = sortMenu();
                return menu == null ? null : position(viewController.getPresenterHolder().get(), menu,
                        2 * menu.getSideOffsetXDefaulf(), menu.getViewPortH() / 2, 0, 0);
            }
        }, 30, "the genre to be chosen", () -> list.getSelectedGenre().isAll());
        // the list, not updated under the open menu, shows the chosen genre's issues once the
        // menu's close button closes it
        TopActivityTest.tapUntil(mActivity, mAppView, () -> {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                CyContentMenuButton close = first(viewController.getPresenterHolder().get(), CyContentMenuButton.class);
                return close == null ? null : TopRecommendTest.centre(viewController.getPresenterHolder().get(), close, 0, 0);
            }
        }, 30, "the menu to close", viewController::isContentMenuCloseFinish);
        TopSession.waitUntil("the list to show all genres' issues", () -> {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                return list.getSortContents().size() > subGenres.size();
            }
        });
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            assertTrue(list.getSortContents().containsAll(subGenres));
            assertTrue(list.getSortContents().stream().anyMatch(content -> !content.getGenreIdList().contains(subGenreId)));
        }
    }

    /** The genre button of the shown list's sub-header, once laid out. */
    private CyButton genreButton() {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            CyListSubHeaderBottomForMagazine strip = first(mAppView.getAppViewController().getPresenterHolder().get(),
                    CyListSubHeaderBottomForMagazine.class);
            List<CyButton> buttons = new ArrayList<>();
            for (CyNode child : strip == null ? new ArrayList<CyNode>() : strip.getChildren()) {
                if (child instanceof CyButton && ((CyButton) child).getWidth() > 0) {
                    buttons.add((CyButton) child);
                }
            }
            return buttons.size() == 2 ? buttons.get(1) : null;
        }
    }

    private CyItemMenuSortCanvas sortMenu() {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            return first(mAppView.getAppViewController().getPresenterHolder().get(), CyItemMenuSortCanvas.class);
        }
    }

    /** Opens a genre of the search tab, then its first sub-genre's list of issues. */
    private void openSubGenreList() throws InterruptedException {
        // the genres come from the server stand-in's magazine genre list (magazineGenre-01)
        TopSession.waitUntil("the genres", () -> laidOut(CyNativeSearchMainGenreView.class) != null);
        // a tap while the list still moves in can miss: tap again until the sub-genres open
        CyNativeSearchMainGenreView genre = laidOut(CyNativeSearchMainGenreView.class);
        tapUntil(() -> laidOut(CyNativeSearchMainGenreView.class), genre.getWidth(), genre.getHeight(), "the genre's sub-genres",
                () -> subGenreButton() != null);
        CyKeywordButton button = subGenreButton();
        CySubGenre subGenre = (CySubGenre) button.getTag();
        tapUntil(this::subGenreButton, button.getWidth(), button.getHeight(), "the sub-genre's issues", () -> {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                CySceneCanvas scene = mAppView.getAppViewController().getSceneCanvas();
                return scene instanceof CyListCanvas
                        && subGenre.getId().equals(scene.getMetadataHolder().getChildGenreId())
                        && scene.getSortContents() != null && !scene.getSortContents().isEmpty();
            }
        });
    }

    /**
     * Taps the middle of a node (of the width and height given), again every ten seconds, until the
     * condition holds. The node is found again for each tap: a genre list fetched again rebuilds the
     * list with new nodes.
     */
    private void tapUntil(Supplier<? extends CyPositioningNode> nodes, float width, float height, String what,
            BooleanSupplier condition)
            throws InterruptedException {
        // a node that has left the tree (the scene moves on) has no place and is not tapped again;
        // a taken tap may wait for the metadata: give it time before tapping again
        TopActivityTest.tapUntil(mActivity, mAppView, () -> {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                CyPositioningNode node = nodes.get();
                return node == null ? null : position(mAppView.getAppViewController().getPresenterHolder().get(), node,
                        width / 2, height / 2, 0, 0);
            }
        }, 0, 10_000, 2 * TopSession.TIMEOUT_MILLIS, what, condition);
    }

    /**
     * A sub-genre's button of an opened genre: its opening may stop just short of a rate of 1
     * (0.9999996), and a further tap on the genre would close it again.
     */
    private CyKeywordButton subGenreButton() {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            CyNativeSearchSubGenreView view = first(mAppView.getAppViewController().getPresenterHolder().get(),
                    CyNativeSearchSubGenreView.class);
            if (view == null || view.getHeightRate() < 0.99f || view.getChildren() == null) {
                return null;
            }
            for (CyNode child : view.getChildren()) {
                if (child instanceof CyKeywordButton && ((CyKeywordButton) child).getTag() instanceof CySubGenre) {
                    return (CyKeywordButton) child;
                }
            }
            return null;
        }
    }

    /** The first node of the type in the top screen's tree, once it has a size. */
    private <T extends CyListViewItem> T laidOut(Class<T> type) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            T item = first(mAppView.getAppViewController().getPresenterHolder().get(), type);
            return item != null && item.getHeight() > 0 ? item : null;
        }
    }

    private static <T> T first(CyNode node, Class<T> type) {
        if (type.isInstance(node)) {
            return type.cast(node);
        }
        if (node.getChildren() != null) {
            for (CyNode child : node.getChildren()) {
                T found = first(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void tapItem(CyListViewItem item) throws InterruptedException {
        tap(item, item.getWidth() / 2, item.getHeight() / 2);
    }

    /** Taps a node at the given place inside it. */
    private void tap(CyPositioningNode node, float x, float y) throws InterruptedException {
        float[] place;
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            place = position(mAppView.getAppViewController().getPresenterHolder().get(), node, x, y, 0, 0);
        }
        TopActivityTest.tap(mActivity, mAppView, place[0], place[1]);
    }

    /** The view position of a place inside a node: the origins on its way down the tree, its own included. */
    static float[] position(CyNode node, CyNode target, float dx, float dy, float x, float y) {
        if (node instanceof CyCanvas) {
            x += ((CyCanvas) node).getViewPortX();
            y += ((CyCanvas) node).getViewPortY();
        }
        if (node instanceof CyPositioningNode) {
            x += ((CyPositioningNode) node).getNodeX();
            y += ((CyPositioningNode) node).getNodeY();
        }
        if (node == target) {
            return new float[] {x + dx, y + dy};
        }
        if (node.getChildren() != null) {
            for (CyNode child : node.getChildren()) {
                float[] found = position(child, target, dx, dy, x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private CySceneCanvas sceneCanvas() {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            return mAppView.getAppViewController().getSceneCanvas();
        }
    }

    /** Taps the keyword field, types the text and presses the keyboard's done key. */
    private void search(String keyword) throws InterruptedException {
        EditText field = openField();
        field.setText(keyword);
        TopSession.frame();
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Taps the keyword field until its text field opens. */
    private EditText openField() throws InterruptedException {
        CyApplicationViewController viewController = mAppView.getAppViewController();
        CyNodeContext context = viewController.getNodeContext();
        float headerHeight = context.mLayoutStatus.getHeaderHeight();
        // The search view starts under the part of the header that is shown (none once a result
        // list is up); its keyword field lies about three quarters of a header height down.
        float y = context.mDeviceInfo._top + headerHeight * viewController.getViewAnimation().getArrivalHeaderRate()
                + headerHeight * 0.75f;
        TopActivityTest.tapUntil(mActivity, mAppView, mAppView.getWidth() / 2f, y, "the keyword field to open",
                () -> findEditText(mActivity.getWindow().getDecorView()) != null);
        return findEditText(mActivity.getWindow().getDecorView());
    }

    /** Waits until the search scene's result list meets the condition. */
    private void waitUntilResults(String what, Predicate<List<CyContent>> condition) throws InterruptedException {
        TopSession.waitUntil(what, () -> {
            List<CyContent> contents = resultContents();
            return contents != null && condition.test(contents);
        });
    }

    private boolean hasResults() {
        List<CyContent> contents = resultContents();
        return contents != null && !contents.isEmpty();
    }

    private List<CyContent> resultContents() {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            CySceneCanvas canvas = mAppView.getAppViewController().getSceneCanvas();
            return canvas == null ? null : canvas.getAllContentsWithoutNewBook();
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
