package com.ixvano.dmagazine.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixvano.dmagazine.top.TopMenuActivity;
import com.ixvano.dmagazine.utils.Setting;
import com.ixvano.dmagazine.viewer.ViewerActivity;
import com.ixvano.dmagazine.window.webview.WebViewCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import jp.ixrivo.app.TestApp;

/**
 * The internal browser, opened as the app opens it (openInternalBrowser), on a page of the server
 * stand-in, and WebViewCommon's handling of the links its pages hold (browser, launch, view, addCart) and
 * its OCSP check of https links.
 */
@RunWith(RobolectricTestRunner.class)
public class InternalBrowserWebViewActivityTest {

    @Test
    public void opensThePageAndHandlesItsLinks() throws Exception {
        TestApp.connectNetwork();
        TestApp.signIn("user0001", "DM111-0001", "DM111-0001");
        TopMenuActivity host = Robolectric.buildActivity(TopMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopMenuActivity.class).putExtra("Menu-ID", Setting.FRAGMENT_ID_DOWNLOAD_MANAGEMENT)).setup().get();
        String page = TestApp.SERVER + "/wfs4a/info/terms/";

        InternalBrowserWebViewActivity.openInternalBrowser(host, page);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(InternalBrowserWebViewActivity.class.getName(), started.getComponent().getClassName());
        InternalBrowserWebViewActivity browser = Robolectric.buildActivity(InternalBrowserWebViewActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = find(browser.getWindow().getDecorView(), WebViewCommon.class);
        assertNotNull(web);
        // the page's address is checked (OCSP) off the main thread before it is loaded
        for (long end = System.currentTimeMillis() + 60_000; shadowOf(web).getLastLoadedUrl() == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertNotNull(browser.getSupportFragmentManager().findFragmentByTag(InternalBrowserWebViewActivity.BOTTOM_MENU_TAG));
        WebViewClient client = shadowOf(web).getWebViewClient();

        // an https link whose server passes the certificate (OCSP) check is left to the WebView
        assertFalse(follow(client, web, TestApp.SERVER + "/wfs4a/help/"));
        // one whose server cannot be verified is not loaded
        assertTrue(follow(client, web, "https://unverified.invalid/page"));

        // a browser link goes to the device's browser
        String outside = "https://example.org/page";
        assertTrue(follow(client, web, "com-ixvano-dmagazine://?uri=browser://?url="
                + URLEncoder.encode(outside, StandardCharsets.UTF_8.name()) + "&bt=e"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(outside, view.getDataString());

        // one for the internal browser loads in this browser
        String help = TestApp.SERVER + "/wfs4a/help/";
        assertTrue(follow(client, web, "com-ixvano-dmagazine://?uri=browser://?url="
                + URLEncoder.encode(help, StandardCharsets.UTF_8.name()) + "&bt=i"));
        for (long end = System.currentTimeMillis() + 60_000; !help.equals(shadowOf(web).getLastLoadedUrl())
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(help, shadowOf(web).getLastLoadedUrl());
        assertEquals(help, browser.getExternalUrl());

        // a link of the app's scheme with an action the page does not handle goes to the app's
        // URL-scheme entry
        assertTrue(follow(client, web, "com-ixvano-dmagazine://?uri=unknown://?pid=0"));
        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowsableActivity.class.getName(), entry.getComponent().getClassName());

        // a launch link with a product id opens the title's detail screen
        String productId = TestApp.productId("0001_0001_20261201");
        assertTrue(follow(client, web, "com-ixvano-dmagazine://?uri=launch://?pid=" + productId));
        Intent detail = null;
        for (long end = System.currentTimeMillis() + 60_000; detail == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(detail);
        assertEquals(TopMenuActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Setting.FRAGMENT_ID_MAGAZINE_INTRODUCTION, detail.getIntExtra("Menu-ID", -1));

        // a view link opens the issue (one the account owns) in the viewer
        assertTrue(follow(client, web, "com-ixvano-dmagazine://?uri=view://?pid=" + productId));
        Intent viewer = null;
        for (long end = System.currentTimeMillis() + 30_000; viewer == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(viewer);
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("Product").contains(productId));

        // an addCart link: this app (the magazine type) prepares no cart (CartManager.init), so
        // the cart's error dialog answers it
        assertTrue(follow(client, web, "com-ixvano-dmagazine://?uri=addCart://?pid=" + productId));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog cartError = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(cartError.isShowing());
        TextView message = cartError.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains(browser.getString(com.ixvano.dmagazine.R.string.cart_error)));
    }

    @Test
    public void aRecreatedBrowserShowsOnePage() throws Exception {
        TestApp.connectNetwork();
        TestApp.signIn("user0001", "DM111-0001", "DM111-0001");
        TopMenuActivity host = Robolectric.buildActivity(TopMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopMenuActivity.class).putExtra("Menu-ID", Setting.FRAGMENT_ID_DOWNLOAD_MANAGEMENT)).setup().get();
        InternalBrowserWebViewActivity.openInternalBrowser(host, TestApp.SERVER + "/wfs4a/info/terms/");
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<InternalBrowserWebViewActivity> controller = Robolectric.buildActivity(
                InternalBrowserWebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // the device turned after start-up (which sets this flag): the activity is made again
        // from its saved state
        jp.ixrivo.app.core.identity.behavior.BehaviorManager.setAddFirstLaunchLogFlg(true);
        controller.recreate();
        jp.ixrivo.app.core.identity.behavior.BehaviorManager.setAddFirstLaunchLogFlg(false);
        shadowOf(Looper.getMainLooper()).idle();
        InternalBrowserWebViewActivity browser = controller.get();
        int pages = 0;
        for (androidx.fragment.app.Fragment fragment : browser.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BottomMenuFragment) {
                pages++;
            }
        }
        assertEquals(1, pages);
        ViewGroup container = browser.findViewById(com.ixvano.dmagazine.R.id.container);
        assertEquals(1, container.getChildCount());
    }

    /** A tap on a link of the page, as the WebView reports it to its client (API 24 and later). */
    private static boolean follow(WebViewClient client, WebView web, String url) {
        Uri uri = Uri.parse(url);
        return client.shouldOverrideUrlLoading(web, new WebResourceRequest() {
            @Override public Uri getUrl() { return uri; }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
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
}
