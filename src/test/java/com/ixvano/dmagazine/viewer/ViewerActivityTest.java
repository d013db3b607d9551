package com.ixvano.dmagazine.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;


import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.LoginManager;
import com.ixvano.dmagazine.custom.LoginViewType;
import com.ixvano.dmagazine.custom.daccount.DAccountManager;
import com.ixvano.dmagazine.freeplan.ConfirmUseTicketDialog;
import com.ixvano.dmagazine.introduction.IntroductionModel;
import com.ixvano.dmagazine.introduction.MagazineIntroductionFragment;
import com.ixvano.dmagazine.startup.DMagazineUrlScheme;
import com.ixvano.dmagazine.startup.InternalBrowserWebViewActivity;
import com.ixvano.dmagazine.top.TopActivity;
import com.ixvano.dmagazine.viewer.finishedmodal.ViewerFinishedDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import jp.ixrivo.app.TestApp;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.bookmark.BookmarkManager;
import jp.ixrivo.app.common.bookmark.LastPageInfoManager;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.ticket.TicketManager;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

/**
 * The viewer, opened as the app opens it (ViewerManager.openContent), on the server stand-in's
 * two-page issue (0002_0001_20261115, JPEG pages, a preview content code).
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerActivityTest {

    /** Real time the loaders and downloads get, at most, for one step. */
    private static final long TIMEOUT_MILLIS = 60_000;

    /** Real time a whole preparation of an issue (several server round trips) gets, at most. */
    private static final long PREPARATION_TIMEOUT_MILLIS = 120_000;

    /** The viewer that openViewer started, for the lifecycle steps the system takes after it finishes. */
    static ActivityController<ViewerActivity> sViewerController;

    /** The server stand-in's sold issue (content code 1001 besides its preview). */
    private static final String SOLD_CONTENT_ID = "0002_0001_20261201";

    /** The server stand-in's two-page issue. */
    static final String TWO_PAGE_CONTENT_ID = "0002_0001_20261115";

    /** The server stand-in's issue with PDF pages (four, a preview content code). */
    private static final String PDF_CONTENT_ID = "0001_0001_20261101";

    /** The device is on Wi-Fi: the app's network watchers hear of the network as on a device. */
    @Before
    public void connectNetwork() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
    }

    @Test
    public void previewOpensOnItsFirstPage() throws Exception {
        ViewerActivity viewer = openTwoPagePreview();
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        assertEquals(2, pageView.getTotalPageCount());
        assertEquals(1, pageView.getCurrentPageNumber());
        // the starting screen is gone once the first page is drawn
        assertNull(viewer.getSupportFragmentManager().findFragmentById(R.id.pageViewContainer) instanceof ViewerStartingFragment
                ? "starting screen still shown" : null);
    }

    @Test
    public void tapOnThePageTapAreaTurnsThePage() throws Exception {
        ViewerActivity viewer = openTwoPagePreview();
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        // right to left: the lower left of the page is the next page's tap area (here right of the
        // menu's buttons); a first tap while the menus show only closes them
        for (int i = 0; i < 5 && pageView.getCurrentPageNumber() != 2; i++) {
            tap(viewer, pageView, 55, pageView.getHeight() * 0.55f);
            for (int f = 0; f < 60 && pageView.getCurrentPageNumber() != 2; f++) {
                frame();
            }
        }
        assertEquals(2, pageView.getCurrentPageNumber());
    }

    @Test
    public void flickTurnsThePage() throws Exception {
        ViewerActivity viewer = openTwoPagePreview();
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        // right to left: a finger drawn from left to right goes forward
        swipe(viewer, pageView, 0.2f, 0.8f);
        waitUntil("page 2", () -> pageView.getCurrentPageNumber() == 2);
    }

    @Test
    public void jumpPastTheLastPageStaysAndTheNextJumpStillGoes() throws Exception {
        ViewerActivity viewer = openTwoPagePreview();
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        // an internal link to page 3 of a two-page issue
        viewer.onInternalLinkTapped(3);
        for (int f = 0; f < 60; f++) {
            frame();
        }
        assertEquals(1, pageView.getCurrentPageNumber());
        assertFalse(viewer.isFinishing());
        viewer.onInternalLinkTapped(2);
        waitUntil("page 2", () -> pageView.getCurrentPageNumber() == 2);
    }

    @Test
    public void contentsItemGoesToItsArticlesPage() throws Exception {
        ViewerActivity viewer = openTwoPagePreview();
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        // the second entry of the table of contents: the second article, on page 2
        viewer.onViewerContentsItemSelected(1, 1);
        waitUntil("page 2", () -> pageView.getCurrentPageNumber() == 2);
    }

    @Test
    public void contentsButtonListsTheIssuesArticles() throws Exception {
        ViewerActivity viewer = openTwoPagePreview();
        // the menu's table of contents button: one row per article, from the content-info's CMS record
        viewer.findViewById(R.id.view_fragment_viewer_1).performClick();
        waitUntil("the second article in the table of contents", () -> {
            RecyclerView list = viewer.findViewById(R.id.recycler_view_viewer_contents01);
            RecyclerView.ViewHolder row = list == null ? null : list.findViewHolderForAdapterPosition(1);
            TextView name = row == null ? null : row.itemView.findViewById(R.id.text_holder_viewer_contents_3);
            return name != null && "Kitchen Notes article 2".equals(name.getText().toString());
        });
    }

    @Test
    public void pdfIssueOpensAndTurnsItsPage() throws Exception {
        ViewerActivity viewer = openViewer(new Product(productId(PDF_CONTENT_ID), "0001", Product.INITIAL_PAGE_ORDER));
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        waitUntil("the PDF pages, and the starting screen to close", () -> pageView.getTotalPageCount() == 4
                && !viewer.isStartingFragmentShown() && pageView.getCurrentPageNumber() == 1);
        swipe(viewer, pageView, 0.2f, 0.8f);
        waitUntil("page 2", () -> pageView.getCurrentPageNumber() == 2);
    }

    /**
     * A reader without an account taps the title's bookmark button on a preview: no sign-in is
     * asked (the function definitions have the bookmark on), and ViewerTitleFragment's handler
     * shows its "not in a preview" message, as a preview has no bookmarks; nothing is stored.
     */
    @Test
    public void bookmarkButtonTellsAReaderWithoutAccountThatAPreviewHasNoBookmarksAndStoresNothing() throws Exception {
        ViewerActivity viewer = openTwoPagePreview();
        Product product = new Product(productId(TWO_PAGE_CONTENT_ID), "0001", Product.INITIAL_PAGE_ORDER);
        viewer.findViewById(R.id.layout_viewer_title_bookmark).performClick();
        waitForDialogMessage(viewer.getString(jp.ixrivo.app.R.string.message_bookmark_preview_dialog));
        for (int f = 0; f < 30; f++) {
            frame();
        }
        assertTrue(CollectionUtility.isEmpty(
                BookmarkManager.getBookmarkList(product.getProductId(), product.getSegmentNo(), "1")));
    }

    @Test
    public void flickPastTheLastPageTellsTheEndAndAReaderWithoutAccountGetsTheEndOfBookSheetAndKeepsNoLastPage() throws Exception {
        // start-up registers the device first: its id is the key the app reads its stored data with
        DeviceManager.getInstance().createDevice();
        ViewerActivity viewer = openTwoPagePreview();
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        swipe(viewer, pageView, 0.2f, 0.8f);
        waitUntil("page 2", () -> pageView.getCurrentPageNumber() == 2);
        // a flick past the last page: the end of the book
        swipe(viewer, pageView, 0.2f, 0.8f);
        String lastPage = viewer.getString(R.string.viewer_toast_last_page);
        waitUntil("the last page's notice", () -> lastPage.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(2, pageView.getCurrentPageNumber());

        // leaving: a reader without an account is offered the end-of-book sheet
        viewer.onBackPressed();
        waitUntil("the end-of-book sheet", () -> viewer.getSupportFragmentManager().findFragmentByTag("ViewerFinishedModal") != null
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(viewer.isFinishing());
        // its close button: the viewer goes on leaving; without an account the app keeps no
        // reading data (a non-cache account)
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        waitUntil("the viewer to finish", viewer::isFinishing);
        // as the system goes on after finish(): pause, a while, then stop and destroy
        sViewerController.pause();
        for (int f = 0; f < 30; f++) {
            frame();
        }
        sViewerController.stop().destroy();
        Product product = new Product(productId(TWO_PAGE_CONTENT_ID), "0001", Product.INITIAL_PAGE_ORDER);
        assertNull(LastPageInfoManager.getInfo(product));
    }

    /**
     * The end-of-book sheet loads its lists on a worker of its own: once they are loaded that
     * worker ends, so each issue left leaves no idle thread behind.
     */
    @Test
    public void endOfBookSheetLeavesNoIdleThreadBehind() throws Exception {
        // start-up registers the device first (an earlier test may already have done so)
        if (DeviceManager.getInstance().getDeviceId() == null) {
            DeviceManager.getInstance().createDevice();
        }
        ViewerActivity viewer = openTwoPagePreview();
        Product product = new Product(productId(TWO_PAGE_CONTENT_ID), "0001", Product.INITIAL_PAGE_ORDER);
        // a first sheet: what its lists use is loaded, and its own lasting threads started
        showEndOfBookSheet(viewer, product, "first");
        Set<String> pools = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            pools.add(thread.getName().replaceAll("-thread-\\d+$", ""));
        }
        showEndOfBookSheet(viewer, product, "second");
        for (int f = 0; f < 120; f++) {
            frame();
        }
        // no thread of a pool started since then is left waiting for work without end
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            boolean waitsForWork = thread.getState() == Thread.State.WAITING && java.util.Arrays.stream(entry.getValue())
                    .anyMatch(call -> "getTask".equals(call.getMethodName()));
            assertFalse("left idle: " + thread.getName(),
                    waitsForWork && !pools.contains(thread.getName().replaceAll("-thread-\\d+$", "")));
        }
    }

    @Test
    public void settingMenuSetsBrightnessAndTapAreaAndKeepsThem() throws Exception {
        ViewerActivity viewer = openTwoPagePreview();
        // the menu's settings button
        viewer.findViewById(R.id.view_fragment_viewer_5).performClick();
        waitUntil("the setting menu", () -> viewer.getSupportFragmentManager().findFragmentByTag("ViewerSettingMenu") != null
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();

        SeekBar brightness = menu.findViewById(R.id.seekbar_viewer_setting_menu_1);
        brightness.setProgress(30);
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        assertEquals(0.30f, viewer.getWindow().getAttributes().screenBrightness, 0.001f);

        SeekBar tapArea = menu.findViewById(R.id.seekbar_viewer_setting_menu_2);
        tapArea.setProgress(80);
        shadowOf(tapArea).getOnSeekBarChangeListener().onStopTrackingTouch(tapArea);

        // closing the menu keeps both for the next open
        menu.findViewById(R.id.button_viewer_setting_menu_3).performClick();
        waitUntil("the setting menu to close", () -> viewer.getSupportFragmentManager().findFragmentByTag("ViewerSettingMenu") == null);
        assertEquals(Integer.valueOf(30), Configuration.get(ConfigurationKey.SCREEN_BRIGHTNESS));
        assertEquals(Integer.valueOf(80), Configuration.get(ConfigurationKey.TAP_AREA));
    }

    @Test
    public void soldIssueEndsAtTheRefusedKey() throws Exception {
        // a signed-in reader (the app's test account) opens the sold issue: its content key is
        // asked of the licence server, which refuses
        ActivityController<TopActivity> host = Robolectric.buildActivity(TopActivity.class).setup();
        new LoginManager(host.get()).handleLoginView(LoginViewType.TEST);
        ViewerManager.openContent(new Product(productId(SOLD_CONTENT_ID), "1001", Product.INITIAL_PAGE_ORDER), "30_000000", host.get());
        sViewerController = Robolectric.buildActivity(ViewerActivity.class, waitForViewerIntent(host.get())).setup();
        ViewerActivity viewer = sViewerController.get();
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        // the viewer's own message for a preparation that failed; it comes at the end of the whole
        // preparation (content info, the common archive and its inflation, the content check, then
        // the key on KeyManager's one thread: server round trips, each handed back through the
        // main looper), which under load takes far longer than one step, so it gets the
        // preparation's limit; looked for among all shown dialogs, not only the latest
        String failed = viewer.getString(jp.ixrivo.app.R.string.failed_download);
        waitUntil("the refused key's message", PREPARATION_TIMEOUT_MILLIS, () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> {
                    TextView message = dialog.findViewById(android.R.id.message);
                    return dialog.isShowing() && message != null && message.getText().toString().contains(failed);
                }));
        // no page was opened
        assertEquals(-1, pageView.getTotalPageCount());
    }

    @Test
    public void doubleTapAndScalerZoomThePage() throws Exception {
        ViewerActivity viewer = openTwoPagePreview();
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        float x = pageView.getWidth() / 2f;
        float y = pageView.getHeight() * 0.3f;
        doubleTap(viewer, pageView, x, y);
        waitUntil("the page zoomed in", () -> pageView.getScale() > 1f);
        doubleTap(viewer, pageView, x, y);
        waitUntil("the page back at its size", () -> pageView.getScale() == 1f);
        // the scaler's slider half way: the square root of the largest scale
        viewer.onProgressMoved(50f);
        waitUntil("the page zoomed by the scaler", () -> pageView.getScale() > 1f);
        assertEquals(Math.sqrt(pageView.getMaxClampedScale()), pageView.getScale(), 0.01);
    }

    @Test
    public void thumbnailGoesToItsPage() throws Exception {
        ViewerActivity viewer = openTwoPagePreview();
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        RecyclerView thumbnails = viewer.findViewById(R.id.thumbnailView);
        // the thumbnail row: a header, then one cell per page (page 2 at position 2)
        waitUntil("the thumbnails", () -> thumbnails.getAdapter() != null && thumbnails.getAdapter().getItemCount() >= 3
                && thumbnails.findViewHolderForAdapterPosition(2) != null);
        View pageTwo = thumbnails.findViewHolderForAdapterPosition(2).itemView;
        // its page image
        pageTwo.findViewById(R.id.thumbnail_image).performClick();
        waitUntil("page 2", () -> pageView.getCurrentPageNumber() == 2);
    }

    @Test
    public void verticalReadingButtonTurnsVerticalReadingOnAndOff() throws Exception {
        ViewerActivity viewer = openTwoPagePreview();
        View vertical = viewer.findViewById(R.id.view_fragment_viewer_4_fixed);
        vertical.performClick();
        assertTrue(Configuration.get(ConfigurationKey.MAGAZINE_VERTICAL_READING_CHECK, false));
        // a finger drawn upwards now turns the page
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        swipeUp(viewer, pageView);
        waitUntil("page 2", () -> pageView.getCurrentPageNumber() == 2);
        for (int f = 0; f < 70; f++) {
            frame(); // the menu's buttons take no second tap within a second
        }
        viewer.findViewById(R.id.view_fragment_viewer_4_fixed).performClick();
        assertFalse(Configuration.get(ConfigurationKey.MAGAZINE_VERTICAL_READING_CHECK, true));
    }

    @Test
    public void pageAnimationSettingIsKeptAndPagesStillTurn() throws Exception {
        ViewerActivity viewer = openTwoPagePreview();
        viewer.findViewById(R.id.view_fragment_viewer_5).performClick();
        waitUntil("the setting menu", () -> viewer.getSupportFragmentManager().findFragmentByTag("ViewerSettingMenu") != null
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // horizontal reading: Slide, None
        Spinner animation = menu.findViewById(R.id.spinner_viewer_setting_menu_5);
        animation.setSelection(1);
        waitUntil("the page animation kept", () -> Integer.valueOf(1).equals(Configuration.get(ConfigurationKey.PAGE_ANIMATION_HORIZONTAL)));
        menu.findViewById(R.id.button_viewer_setting_menu_3).performClick();
        waitUntil("the setting menu to close", () -> viewer.getSupportFragmentManager().findFragmentByTag("ViewerSettingMenu") == null);

        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        swipe(viewer, pageView, 0.2f, 0.8f);
        waitUntil("page 2", () -> pageView.getCurrentPageNumber() == 2);
    }

    @Test
    public void linksOpenTheOutsideBrowserOrTheAppsOwnBrowser() throws Exception {
        ViewerActivity viewer = openTwoPagePreview();
        // a page's "http(s)" link: the outside browser
        assertTrue(viewer.onExternalLinkTapped("https://example.com/news", "e"));
        waitForStarted(viewer, "the outside browser", intent -> Intent.ACTION_VIEW.equals(intent.getAction())
                && "https://example.com/news".equals(intent.getDataString()));
        // a page's "uri2" link: the app's own browser
        assertTrue(viewer.onExternalLinkTapped("https://example.com/inside", "i"));
        waitForStarted(viewer, "the app's own browser", intent -> intent.getComponent() != null
                && InternalBrowserWebViewActivity.class.getName().equals(intent.getComponent().getClassName()));
        // a page's link in the app's own scheme: its browser action
        assertTrue(viewer.onCustomUrlSchemeTapped(DMagazineUrlScheme.parse("com-ixvano-dmagazine://?uri=browser://?url="
                + URLEncoder.encode("https://example.com/app", "UTF-8") + "&bt=e")));
        waitForStarted(viewer, "the outside browser", intent -> Intent.ACTION_VIEW.equals(intent.getAction())
                && "https://example.com/app".equals(intent.getDataString()));
    }

    @Test
    public void introductionSheetOpensFromItsHandleAndItsFavoriteIsKeptForAReaderWithoutAccount() throws Exception {
        // start-up registers the device first (the flick test above may already have done so)
        if (DeviceManager.getInstance().getDeviceId() == null) {
            DeviceManager.getInstance().createDevice();
        }
        ViewerActivity viewer = openTwoPagePreview();
        // the preview start-up's metadata names the issue's magazine (series tag)
        Product product = new Product(productId(TWO_PAGE_CONTENT_ID), "0001", Product.INITIAL_PAGE_ORDER);
        waitUntil("the metadata", () -> !android.text.TextUtils.isEmpty(MetadataManager.getInstance().convertProductIdToSeriesTagId(product)));
        String seriesTagId = MetadataManager.getInstance().convertProductIdToSeriesTagId(product);
        View handle = viewer.findViewById(R.id.bottom_sheet_handle_layout);
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(viewer.findViewById(R.id.bottom_sheet));
        waitUntil("the sheet at rest", () -> sheet.getState() == BottomSheetBehavior.STATE_COLLAPSED);
        handle.performClick();
        waitUntil("the sheet half open", () -> sheet.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED);
        assertTrue(viewer.getSupportFragmentManager().findFragmentById(R.id.viewer_activity_magazine_introduction_container)
                instanceof MagazineIntroductionFragment);

        // the function definitions (bundled and the server's) have the favourite on for an
        // account-less key too: no sign-in question, the favourite is kept
        assertFalse(FavoriteManager.hasData(seriesTagId));
        viewer.findViewById(R.id.magazine_introduction_favorite).performClick();
        waitUntil("the favourite kept", () -> FavoriteManager.hasData(seriesTagId));
    }

    @Test
    public void pageReadAndLeftIsCountedByTheReadingLog() throws Exception {
        ViewerActivity viewer = openTwoPagePreview();
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        assertNull(viewer.getReadingPageInfoHolder().get(1));
        // page 1 read, then left for page 2: the reading log takes page 1's time (the log line
        // itself needs a registered device; the page's reading info is kept either way)
        swipe(viewer, pageView, 0.2f, 0.8f);
        waitUntil("page 2", () -> pageView.getCurrentPageNumber() == 2);
        waitUntil("page 1's reading info", () -> viewer.getReadingPageInfoHolder().get(1) != null);
        assertNull(viewer.getReadingPageInfoHolder().get(2));
    }

    @Test
    public void pinchZoomsThePage() throws Exception {
        ViewerActivity viewer = openTwoPagePreview();
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        assertEquals(1f, pageView.getScale(), 0.001f);
        // two fingers drawn apart across the page (wider than the least span of a pinch)
        pinch(viewer, pageView, 0.55f, 0.95f);
        waitUntil("the page zoomed in", () -> pageView.getScale() > 1f);
        assertEquals(1, pageView.getCurrentPageNumber());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the server stand-in's two-page issue as a preview and waits for its first page. */
    static ViewerActivity openTwoPagePreview() throws Exception {
        ViewerActivity viewer = openViewer(new Product(productId(TWO_PAGE_CONTENT_ID), "0001", Product.INITIAL_PAGE_ORDER));
        BwPageView pageView = viewer.findViewById(R.id.bookPageView);
        waitUntil("the pages, and the starting screen to close",
                () -> pageView.getTotalPageCount() == 2 && !viewer.isStartingFragmentShown()
                        && pageView.getCurrentPageNumber() == 1);
        return viewer;
    }

    /** Shows the end-of-book sheet of the product as the viewer does on leaving, and waits for its lists. */
    static void showEndOfBookSheet(ViewerActivity viewer, Product product, String tag) throws InterruptedException {
        Boolean[] shown = {null};
        ViewerFinishedDialogFragment.newInstance(product).show(viewer.getSupportFragmentManager(), tag, created -> shown[0] = created);
        waitUntil("the end-of-book sheet's lists", () -> shown[0] != null);
    }

    /** Waits for a shown dialog with this message. */
    static void waitForDialogMessage(String text) throws InterruptedException {
        waitUntil("the message \"" + text + "\"", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return dialog != null && dialog.isShowing() && message != null && text.equals(message.getText().toString());
        });
    }

    /** Two fingers put down on the middle row of the view and drawn apart, from the rate fromGap to toGap of its width. */
    static void pinch(Activity activity, View view, float fromGap, float toGap) throws InterruptedException {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        View decorView = activity.getWindow().getDecorView();
        float cx = location[0] + view.getWidth() / 2f;
        float cy = location[1] + view.getHeight() / 2f;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        int steps = 10;
        long downTime = SystemClock.uptimeMillis();
        for (int i = 0; i <= steps + 3; i++) {
            float gap = view.getWidth() * (fromGap + (toGap - fromGap) * Math.min(Math.max(i - 1, 0), steps) / steps) / 2f;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int p = 0; p < 2; p++) {
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = cx + (p == 0 ? -gap : gap);
                coords[p].y = cy;
                coords[p].pressure = 1f;
                coords[p].size = 1f;
            }
            int action;
            int count = 2;
            if (i == 0) {
                action = MotionEvent.ACTION_DOWN;
                count = 1;
            } else if (i == 1) {
                action = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            } else if (i <= steps + 1) {
                action = MotionEvent.ACTION_MOVE;
            } else if (i == steps + 2) {
                action = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            } else {
                action = MotionEvent.ACTION_UP;
                count = 1;
            }
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count,
                    properties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
            decorView.dispatchTouchEvent(event);
            event.recycle();
            frame();
        }
    }

    /** A finger down and up on the view, dispatched from the window as on a device. */
    static void tap(Activity activity, View view, float x, float y) throws InterruptedException {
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

    /** Two quick taps at one place. */
    static void doubleTap(Activity activity, View view, float x, float y) throws InterruptedException {
        tap(activity, view, x, y);
        // the second finger comes more than the least time of a double tap after the first
        for (int f = 0; f < 4; f++) {
            frame();
        }
        tap(activity, view, x, y);
    }

    /** A finger drawn upwards through the middle of the view. */
    static void swipeUp(Activity activity, View view) throws InterruptedException {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        View decorView = activity.getWindow().getDecorView();
        float x = location[0] + view.getWidth() / 2f;
        int steps = 10;
        long downTime = SystemClock.uptimeMillis();
        for (int i = 0; i <= steps + 1; i++) {
            int action = (i == 0) ? MotionEvent.ACTION_DOWN : (i <= steps ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP);
            float rate = 0.7f - 0.5f * Math.min(i, steps) / steps;
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                    x, location[1] + view.getHeight() * rate, 0);
            decorView.dispatchTouchEvent(event);
            event.recycle();
            frame();
        }
    }

    /** A finger drawn across the middle of the view, dispatched from the window as on a device. */
    static void swipe(Activity activity, View view, float fromRate, float toRate) throws InterruptedException {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        View decorView = activity.getWindow().getDecorView();
        float y = location[1] + view.getHeight() / 2f;
        int steps = 10;
        long downTime = SystemClock.uptimeMillis();
        for (int i = 0; i <= steps + 1; i++) {
            int action = (i == 0) ? MotionEvent.ACTION_DOWN : (i <= steps ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP);
            float rate = fromRate + (toRate - fromRate) * Math.min(i, steps) / steps;
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                    location[0] + view.getWidth() * rate, y, 0);
            decorView.dispatchTouchEvent(event);
            event.recycle();
            frame();
        }
    }

    /** Opens the product from a host screen as the app does and starts the viewer it asks for. */
    static ViewerActivity openViewer(Product product) throws InterruptedException {
        // the top screen, from whose read action the app opens an issue
        ActivityController<TopActivity> host = Robolectric.buildActivity(TopActivity.class).setup();
        // no sign-in: the start-up's preview mode, as a user who reads without an account has it
        new LoginManager(host.get()).handleLoginView(LoginViewType.PREVIEW);
        // a preview, as the top screen's preview action opens it
        ViewerManager.openContent(product, "30_000000", host.get(), /* message= */ true, null);
        Intent started = waitForViewerIntent(host.get());
        sViewerController = Robolectric.buildActivity(ViewerActivity.class, started).setup();
        return sViewerController.get();
    }

    /** The intent with which the host asks for the viewer (other screens it starts are passed over). */
    static Intent waitForViewerIntent(Activity host) throws InterruptedException {
        return waitForStarted(host, "the viewer to be asked for", intent -> intent.getComponent() != null
                && ViewerActivity.class.getName().equals(intent.getComponent().getClassName()));
    }

    /** The first screen the activity starts that matches (others it starts are passed over). */
    static Intent waitForStarted(Activity activity, String what, Predicate<Intent> matches) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitUntil(what, () -> {
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (matches.test(next)) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The product id the server stand-in gives a content id. */
    static String productId(String contentId) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(("cid2pid:" + contentId).getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, digest));
    }

    static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        waitUntil(what, TIMEOUT_MILLIS, condition);
    }

    static void waitUntil(String what, long timeoutMillis, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            frame();
        }
    }

    /** One frame on the main looper's clock; loaders and downloads run on real time. */
    static void frame() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        Thread.sleep(2);
    }
}
