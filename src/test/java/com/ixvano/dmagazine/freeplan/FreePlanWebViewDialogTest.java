/*
 * Signs in as user0002 with the top menu screen open and shows the free plan dialog through
 * ViewerFreePlanDialogManager on the no-ticket reading-finish URL. The listener's callbacks are
 * recorded in order. Once the dialog's WebViewCommon has loaded the page, two links are handed to
 * its WebViewClient through follow. A browser link with bt=i must start
 * InternalBrowserWebViewActivity on the decoded url. A view link must report dismiss and then
 * open, and must remove the dialog fragment. find locates the WebView in the dialog's window.
 */
package com.ixvano.dmagazine.freeplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.ixvano.dmagazine.startup.InternalBrowserWebViewActivity;
import com.ixvano.dmagazine.top.TopMenuActivity;
import com.ixvano.dmagazine.utils.Setting;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.TestApp;
import jp.ixrivo.app.common.util.ServerManager;

/**
 * The free plan's web dialog, shown as the viewer shows it at the end of an issue without a
 * ticket (ViewerFreePlanDialogManager), on the server stand-in's page, and its links.
 */
@RunWith(RobolectricTestRunner.class)
public class FreePlanWebViewDialogTest {

    @Test
    public void showsThePageOpensInternalLinksAndAViewLinkClosesIt() throws Exception {
        TestApp.connectNetwork();
        TestApp.signIn("user0002", "DM441-0001", "DM441-0001");
        TopMenuActivity screen = Robolectric.buildActivity(TopMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopMenuActivity.class).putExtra("Menu-ID", Setting.FRAGMENT_ID_DOWNLOAD_MANAGEMENT)).setup().get();
        String page = ServerManager.getInstance().getFreePlanUrlForReadingFinishNoTicket();
        // The callbacks append in the order they arrive, so the final assertion checks their order
        // as well as which ones fired.
        List<String> events = new ArrayList<>();

        // The manager is given no activity; the dialog is later looked up by its tag in the top
        // screen's fragment manager.
        new ViewerFreePlanDialogManager().showWebViewDialog(page, new FreePlanWebViewDialog.EventListener() {
            @Override public void onOpenContent() { events.add("open"); }
            @Override public void onCloseClick() { events.add("close"); }
            @Override public void onDialogDismiss() { events.add("dismiss"); }
        });
        // The dialog fragment is added by a transaction that runs on the main looper, so it can be
        // found only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
        FreePlanWebViewDialog dialog = (FreePlanWebViewDialog) screen.getSupportFragmentManager()
                .findFragmentByTag(FreePlanWebViewDialog.FREE_PLAN_WEB_VIEW_DIALOG_TAG);
        assertNotNull(dialog);
        // The search is for WebViewCommon, so a plain WebView elsewhere in the dialog's window
        // would not match.
        WebView web = find(dialog.getDialog().getWindow().getDecorView(), WebViewCommon.class);
        // The loop ends as soon as the WebView reports any loaded URL, or after 20 s; the next
        // assertion requires that URL to be exactly the requested page.
        for (long end = System.currentTimeMillis() + 20_000; shadowOf(web).getLastLoadedUrl() == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // a link for the internal browser opens it over the dialog
        String help = TestApp.SERVER + "/wfs4a/help/free/";
        assertTrue(follow(web, "com-ixvano-dmagazine://?uri=browser://?url=" + URLEncoder.encode(help, StandardCharsets.UTF_8.name()) + "&bt=i"));
        shadowOf(Looper.getMainLooper()).idle();
        // The internal browser's start is recorded on the top screen, the activity that hosts the
        // dialog.
        Intent browser = shadowOf(screen).getNextStartedActivity();
        assertEquals(InternalBrowserWebViewActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(help, browser.getStringExtra(InternalBrowserWebViewActivity.EXTRA_URL));

        // a view link closes the dialog and asks for the issue
        assertTrue(follow(web, "com-ixvano-dmagazine://?uri=view://?pid=" + TestApp.productId("0002_0001_20261201")));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is dismissed before the content is asked for, and no close callback fires on
        // this path.
        assertEquals(List.of("dismiss", "open"), events);
        // A null result means the dialog fragment has been removed, not just hidden.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag(FreePlanWebViewDialog.FREE_PLAN_WEB_VIEW_DIALOG_TAG));
    }

    /** A tap on a link of the page, as the WebView reports it to its client (API 24 and later). */
    private static boolean follow(WebView web, String url) {
        // The request reports a main-frame GET tap with a gesture, no redirect and no headers. The
        // result is the client's answer: true when it handled the link itself, false when it left
        // loading to the WebView.
        Uri uri = Uri.parse(url);
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    /**
     * Depth-first: returns the first view of the given type in child-index order, the view itself
     * if it matches, or null.
     */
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
}
