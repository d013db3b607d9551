/*
 * Covers three viewer paths, each on a real-time deadline or a direct call. A bundled two-page
 * fixed-layout EPUB is copied to a temporary file and opened in a full-window BwPageView. The test
 * then waits for page 1, swipes and waits for page 2. A popup dialog fragment is shown, its
 * activity is recreated, and the restored fragment must have no dialog. A text search over a
 * minimal one-page PDF must finish with an empty result array. frame() advances the main looper by
 * 16 ms and sleeps 2 ms, so that main-thread work runs and loaders on other threads get real time.
 */
package com.ixvano.dmagazine.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.talbeza.bookreader.container.FixedLayoutEpubZipContainer;

import jp.welvimex.android.pdfium.PdfDocument;
import jp.welvimex.android.pdfium.PdfTextSearchResult;
import jp.welvimex.android.pdfium.PdfTextSearcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;

import jp.ixrivo.app.common.window.dialog.PopupDialogFragment;

/**
 * The viewer's page view draws fixed-layout pages with the GL BookView; a swipe across it turns
 * the page. two-page-fixed.epub holds two pre-paginated pages, left to right.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BwPageViewTest {

    /** Real time the page loaders get, at most, for one step. */
    private static final long TIMEOUT_MILLIS = 30_000;

    /**
     * Each test gets a fresh folder, and the rule deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void swipeOnTwoPageFixedLayoutEpubGoesToPageTwo() throws Exception {
        // The container reads from a File, so the bundled resource is first copied out to disk.
        File epub = folder.newFile("two-page-fixed.epub");
        try (InputStream in = BwPageViewTest.class.getResourceAsStream("two-page-fixed.epub")) {
            Files.copy(in, epub.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        BwPageView pageView = new BwPageView(activity);
        // MATCH_PARENT gives the view the window's size, and the swipe's coordinates are derived
        // from its width and height.
        activity.setContentView(pageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pageView.openBook(new FixedLayoutEpubZipContainer(epub), null);
        // Page 1 must be showing before the swipe, or the swipe could land on an unloaded view.
        waitForPage(pageView, 1);

        // Right to left over most of the width: forward in a left-to-right book.
        swipe(activity, pageView, 0.8f, 0.2f);
        // A single page number is expected, so a two-page spread would not count as page 2.
        waitForPage(pageView, 2);

        // Releases the page view before the activity is destroyed.
        pageView.destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void popupShownWhenItsScreenIsMadeAgainIsRestoredWithoutADialog() {
        // a viewer menu's popup, on a screen the device then turns
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        PopupDialogFragment.newInstance(new View(controller.get()), false, null)
                .show(controller.get().getSupportFragmentManager(), "popup");
        // Runs the pending fragment transaction, so the popup exists before the activity is
        // recreated.
        shadowOf(Looper.getMainLooper()).idle();
        // Destroys and rebuilds the activity, and the fragment manager restores the fragment under
        // its tag "popup".
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment restored = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("popup");
        // A restored popup that builds no dialog leaves getDialog() null.
        assertNull(restored.getDialog());
        controller.pause().stop().destroy();
    }

    private static void waitForPage(BwPageView pageView, int pageNumber) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // Arrays.equals compares contents, so it matches only the exact array {pageNumber}.
        while (!Arrays.equals(new int[] {pageNumber}, pageView.getCurrentPageNumbers())) {
            if (System.currentTimeMillis() > deadline) {
                // On timeout this assertion fails first and its message shows the page numbers
                // actually showing. fail() is the fallback if they matched at that moment.
                assertArrayEquals(new int[] {pageNumber}, pageView.getCurrentPageNumbers());
                fail("timed out waiting for page " + pageNumber);
            }
            frame();
        }
    }

    /** A finger drawn across the middle of the view, dispatched from the window as on a device. */
    private static void swipe(Activity activity, View view, float fromRate, float toRate) throws InterruptedException {
        int[] location = new int[2];
        // Window coordinates are needed because the events enter at the decor view, not at the
        // page view.
        view.getLocationInWindow(location);
        View decorView = activity.getWindow().getDecorView();
        float y = location[1] + view.getHeight() / 2f;
        int steps = 10;
        long downTime = SystemClock.uptimeMillis();
        // Sends steps + 2 events: a DOWN at i = 0, ten MOVEs and an UP at i = 11. Math.min keeps
        // the UP on the last MOVE's spot. From 0.8 to 0.2, the event at i = 5 lands at 0.8 − 0.6 ×
        // 5 / 10 = 0.5 of the width.
        for (int i = 0; i <= steps + 1; i++) {
            int action = (i == 0) ? MotionEvent.ACTION_DOWN : (i <= steps ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP);
            float rate = fromRate + (toRate - fromRate) * Math.min(i, steps) / steps;
            // Every event shares the gesture's downTime, as a single finger's stream does, and its
            // meta state is 0.
            MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                    location[0] + view.getWidth() * rate, y, 0);
            decorView.dispatchTouchEvent(event);
            event.recycle();
            // A frame after each event lets main-looper work posted by that event run before the
            // next event is sent.
            frame();
        }
    }

    /** One frame on the main looper's clock; the page loaders run on real time. */
    private static void frame() throws InterruptedException {
        // Advances the looper's clock and runs any tasks that fall due, and the sleep gives real
        // time to threads off the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        Thread.sleep(2);
    }

    @Test
    public void textSearchOverAPdfPageFinishes() throws Exception {
        File pdf = folder.newFile("one-page.pdf");
        // A one-page PDF with a media box and no content stream, so it has no text to match.
        Files.write(pdf.toPath(), "%PDF-1.4\n1 0 obj\n<< /Type /Page /MediaBox [0 0 200 300] >>\nendobj\n%%EOF\n"
                .getBytes(StandardCharsets.US_ASCII));
        PdfDocument document = PdfDocument.open(pdf.getPath());
        // A one-slot holder lets the anonymous callback hand its result back to the test.
        final PdfTextSearchResult[][] finished = new PdfTextSearchResult[1][];
        PdfTextSearcher.SearchCallback callback = new PdfTextSearcher.SearchCallback() {
            @Override
            public void onTextSearchStart(String targetText) {
            }

            @Override
            public boolean onTextFind(PdfTextSearchResult result) {
                return true;
            }

            @Override
            public void onTextSearchFinish(PdfTextSearchResult[] results) {
                finished[0] = results;
            }
        };
        // The result is read right after run() returns, with no waiting.
        document.getTextSearchBuilder("word").setSearchCallback(callback).build().run();
        document.close();
        // An empty array, not null, is expected when nothing is found.
        assertEquals(0, finished[0].length);
    }
}
