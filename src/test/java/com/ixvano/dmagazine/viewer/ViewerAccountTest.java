package com.ixvano.dmagazine.viewer;

import static com.ixvano.dmagazine.viewer.ViewerActivityTest.TWO_PAGE_CONTENT_ID;
import static com.ixvano.dmagazine.viewer.ViewerActivityTest.frame;
import static com.ixvano.dmagazine.viewer.ViewerActivityTest.productId;
import static com.ixvano.dmagazine.viewer.ViewerActivityTest.swipe;
import static com.ixvano.dmagazine.viewer.ViewerActivityTest.waitForDialogMessage;
import static com.ixvano.dmagazine.viewer.ViewerActivityTest.waitForViewerIntent;
import static com.ixvano.dmagazine.viewer.ViewerActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialKey;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialManager;
import com.ixvano.dmagazine.activetutorial.ActiveTutorialType;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.custom.daccount.DAccountManager;
import com.ixvano.dmagazine.freeplan.ConfirmUseTicketDialog;
import com.ixvano.dmagazine.introduction.IntroductionModel;
import com.ixvano.dmagazine.startup.NewProcessTestRunner;
import com.ixvano.dmagazine.top.TopActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import jp.ixrivo.app.TestApp;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.bookmark.BookmarkManager;
import jp.ixrivo.app.common.bookmark.ImplicitBookmarkManager;
import jp.ixrivo.app.common.bookmark.LastPageInfoManager;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.ticket.TicketManager;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.QualifiedInfoUpdateCallback;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.session.SessionManager;

/**
 * The viewer's jobs for a signed-in reader (the server stand-in's accounts), opened as the title's
 * detail page opens an issue (IntroductionModel.openContent), on the two-page issue. Each test
 * runs in a new sandbox: a sign-in lives in the app's static singletons.
 */
@RunWith(NewProcessTestRunner.class)
public class ViewerAccountTest {

    /** The magazine of the two-page issue. */
    private static final String MAGAZINE_ID = "0002_0001";

    /** The device is on Wi-Fi: the app's network watchers hear of the network as on a device. */
    @Before
    public void connectNetwork() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
    }

    @Test
    public void signedInReaderKeepsTheLastPageAndTheNextOpenStartsThere() throws Exception {
        signIn("user0001", "DM111-0001");
        Product product = new Product(productId(TWO_PAGE_CONTENT_ID), "0001", Product.INITIAL_PAGE_ORDER);
        ViewerActivity viewer = openTwoPagePreviewFromTitleDetail(false);
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        swipe(viewer, pageView, 0.2f, 0.8f);
        waitUntil("page 2", () -> pageView.getCurrentPageNumber() == 2);

        // leaving: the viewer keeps the page it was on for the account
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        ViewerActivityTest.sViewerController.pause();
        for (int f = 0; f < 30; f++) {
            frame();
        }
        ViewerActivityTest.sViewerController.stop().destroy();
        waitUntil("the last page kept", () -> LastPageInfoManager.getInfo(product) != null);
        assertEquals(2, LastPageInfoManager.getInfo(product).lastPageOrder);

        // the next open starts on that page
        ViewerActivity next = openTwoPagePreviewFromTitleDetail(true);
        BwPageView nextPageView = next.findViewById(R.id.bookPageView);
        waitUntil("the kept page", () -> nextPageView.getTotalPageCount() == 2 && !next.isStartingFragmentShown()
                && nextPageView.getCurrentPageNumber() == 2);
    }

    @Test
    public void signedInReaderWithAnImplicitBookmarkUnderTenDaysOldIsNotOfferedTheEndOfBookSheet() throws Exception {
        // a d account (its own plan DM552), whose account data the app syncs
        signIn("user0001", "DM552-0001", "DM111-0001");
        // start-up's update syncs the account's data: the server keeps an implicit bookmark of
        // the account, updated when the server started
        CustomConfig.updatePatternG(false);
        waitUntil("the account's implicit bookmark", () -> ImplicitBookmarkManager.isFirstSyncAccountFinished()
                && ImplicitBookmarkManager.getInfo() != null);
        ViewerActivity viewer = openTwoPagePreviewFromTitleDetail(true);
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        swipe(viewer, pageView, 0.2f, 0.8f);
        waitUntil("the last page", () -> pageView.getCurrentPageNumber() == 2);

        // leaving: the bookmark is under 10 days old, so no end-of-book sheet
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        assertNull(viewer.getSupportFragmentManager().findFragmentByTag("ViewerFinishedModal"));
    }

    @Test
    public void signedInReaderOfAPreviewIsToldBookmarksAreNotForPreviews() throws Exception {
        signIn("user0001", "DM111-0001");
        ViewerActivity viewer = openTwoPagePreviewFromTitleDetail(true);
        Product product = new Product(productId(TWO_PAGE_CONTENT_ID), "0001", Product.INITIAL_PAGE_ORDER);
        // the title's bookmark toggle
        viewer.findViewById(R.id.layout_viewer_title_bookmark).performClick();
        waitForDialogMessage(viewer.getString(jp.ixrivo.app.R.string.message_bookmark_preview_dialog));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(CollectionUtility.isEmpty(
                BookmarkManager.getBookmarkList(product.getProductId(), product.getSegmentNo(), "1")));
        for (int f = 0; f < 70; f++) {
            frame(); // the menu's buttons take no second tap within a second
        }
        // the menu's bookmark list
        viewer.findViewById(R.id.view_fragment_viewer_3).performClick();
        waitForDialogMessage(viewer.getString(jp.ixrivo.app.R.string.message_bookmark_list_preview_dialog));
        assertNull(viewer.getSupportFragmentManager().findFragmentByTag("Bookmark"));
    }

    @Test
    public void signedInFavoriteInTheIntroductionSheetIsKept() throws Exception {
        signIn("user0001", "DM111-0001");
        // the plan's metadata, as start-up loads it: it names the magazine (series tag) of an issue
        MetadataManager.getInstance().executeUpdateMetadata(true, false, new QualifiedInfoUpdateCallback() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onUpdateFinished(UpdateResult returnCode, MwException e) {
            }
        });
        waitUntil("the metadata", () -> MetadataManager.getInstance().convertMagazineIdToSeriesTagId(MAGAZINE_ID) != null);
        ViewerActivity viewer = openTwoPagePreviewFromTitleDetail(true);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(viewer.findViewById(R.id.bottom_sheet));
        waitUntil("the sheet at rest", () -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);
        viewer.findViewById(R.id.bottom_sheet_handle_layout).performClick();
        waitUntil("the sheet half open", () -> sheet.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED);
        String seriesTagId = MetadataManager.getInstance().convertMagazineIdToSeriesTagId(MAGAZINE_ID);
        assertFalse(FavoriteManager.hasData(seriesTagId));
        viewer.findViewById(R.id.magazine_introduction_favorite).performClick();
        waitUntil("the favourite kept", () -> FavoriteManager.hasData(seriesTagId));
    }

    @Test
    public void freePlanReaderUsesATicketAndTheTimerRuns() throws Exception {
        signIn("user0002", "DM441-0001");
        // an earlier open showed the free plan's first-viewer page and the viewer's coach marks
        // (the timer starts once these are closed)
        Configuration.put(ConfigurationKey.IS_FREE_PLAN_FIRST_VIEWER_LAUNCH, false);
        for (ActiveTutorialKey key : new ActiveTutorialKey[]{ActiveTutorialKey.R03, ActiveTutorialKey.R04, ActiveTutorialKey.R05}) {
            ActiveTutorialManager.saveActiveTutorialStatus(ActiveTutorialType.VIEWER, key, true);
        }
        int[] before = {Integer.MIN_VALUE};
        TicketManager.getInstance().getTicketCount(count -> before[0] = count);
        waitUntil("the tickets", () -> before[0] != Integer.MIN_VALUE);
        assertTrue("tickets left: " + before[0], before[0] > 0);

        // the title detail's read action (not the preview): the app asks whether to use a ticket
        ActivityController<TopActivity> host = Robolectric.buildActivity(TopActivity.class).setup();
        Product product = new Product(productId(TWO_PAGE_CONTENT_ID), "0001", Product.INITIAL_PAGE_ORDER);
        IntroductionModel.openContent(host.get(), product, false);
        waitUntil("the ticket question", () -> host.get().getSupportFragmentManager()
                .findFragmentByTag(ConfirmUseTicketDialog.CONFIRM_USE_TICKET_DIALOG_TAG) != null
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_use_ticket_button).performClick();
        Intent started = waitForViewerIntent(host.get());
        assertTrue(started.getBooleanExtra("isFreePlan", false));
        ViewerActivityTest.sViewerController = Robolectric.buildActivity(ViewerActivity.class, started).setup();
        ViewerActivity viewer = ViewerActivityTest.sViewerController.get();
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        waitUntil("the pages", () -> pageView.getTotalPageCount() == 2 && !viewer.isStartingFragmentShown());

        // one ticket used on the server, and the timer counts down the ticket's time
        int[] after = {Integer.MIN_VALUE};
        TicketManager.getInstance().getTicketCount(count -> after[0] = count);
        waitUntil("the tickets", () -> after[0] != Integer.MIN_VALUE);
        assertEquals(before[0] - 1, after[0]);
        TextView timer = viewer.findViewById(R.id.free_plan_timer);
        waitUntil("the timer", () -> timer.getVisibility() == View.VISIBLE && timer.getText().toString().matches("\\d+:\\d\\d"));
        String first = timer.getText().toString();
        waitUntil("the timer to count down", () -> !first.equals(timer.getText().toString()));
    }

    @Test
    public void clippingStopsAtTheRefusedMasterKey() throws Exception {
        ActivityController<TopActivity> host = Robolectric.buildActivity(TopActivity.class).setup();
        signIn("user0001", "DM111-0001");
        // the clippings list's read action, for a clipping id (nothing live stores clippings:
        // only the old data migration did); its key is asked for before anything is read
        ViewerManager.openClipping("0000c001", "000", host.get());
        ViewerActivityTest.sViewerController = Robolectric.buildActivity(ViewerActivity.class, waitForViewerIntent(host.get())).setup();
        ViewerActivity viewer = ViewerActivityTest.sViewerController.get();
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        // a clipping is read as a full issue: its content key needs the master key, which the
        // licence server refuses; the viewer's message for a failed key check
        String failed = viewer.getString(jp.ixrivo.app.R.string.error_message);
        waitUntil("the refused key's message", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return dialog != null && dialog.isShowing() && message != null && message.getText().toString().contains(failed);
        });
        assertEquals(-1, pageView.getTotalPageCount());
    }

    // ------------------------------------------------------------------ helpers

    /** The account state a sign-in of the server stand-in's account leaves (as the sign-in screen stores it). */
    private static void signIn(String name, String servicePlanId) throws Exception {
        signIn(name, servicePlanId, servicePlanId);
    }

    /** The same, for an account whose own plan (MAIN) differs from its subscription (SUB). */
    private static void signIn(String name, String mainPlanId, String subPlanId) throws Exception {
        String accountId = TestApp.sha256(name);
        TestApp.signIn(accountId, mainPlanId, subPlanId);
        for (AccountType type : new AccountType[]{AccountType.MAIN, AccountType.SUB}) {
            String servicePlanId = type == AccountType.MAIN ? mainPlanId : subPlanId;
            Map<String, String> info = new HashMap<>();
            info.put("account_id", accountId);
            info.put("service_id", servicePlanId.substring(0, 5));
            info.put("service_plan_id", servicePlanId);
            info.put("expire_date", "2099-12-31T00:00:00+09:00");
            SessionManager.getInstance().setExpireDate(type, info.get("expire_date"));
            SessionManager.getInstance().setAccountInfo(type, info);
            BehaviorManager.setPlanFromServicePlanId(servicePlanId, type);
        }
        DAccountManager.getInstance().setAcid(accountId);
    }

    /**
     * Opens the server stand-in's two-page issue as the title's detail page does (its "read" or
     * "read preview" action) and waits for its pages.
     */
    private static ViewerActivity openTwoPagePreviewFromTitleDetail(boolean preview) throws Exception {
        ActivityController<TopActivity> host = Robolectric.buildActivity(TopActivity.class).setup();
        Product product = new Product(productId(TWO_PAGE_CONTENT_ID), "0001", Product.INITIAL_PAGE_ORDER);
        IntroductionModel.openContent(host.get(), product, preview);
        ViewerActivityTest.sViewerController = Robolectric.buildActivity(ViewerActivity.class, waitForViewerIntent(host.get())).setup();
        ViewerActivity viewer = ViewerActivityTest.sViewerController.get();
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        waitUntil("the pages, and the starting screen to close",
                () -> pageView.getTotalPageCount() == 2 && !viewer.isStartingFragmentShown());
        return viewer;
    }
}
