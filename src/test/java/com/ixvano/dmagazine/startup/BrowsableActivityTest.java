package com.ixvano.dmagazine.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.account.ExtendedAccountLoginViewActivity;
import com.ixvano.dmagazine.top.TopActivity;
import com.ixvano.dmagazine.top.TopViewRelation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.startup.NextViewType;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.StatusBarManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

/**
 * Entry by the app's URL scheme (BrowsableActivity, as the manifest's intent filter gives it a
 * VIEW intent) and by the tap on a download notification: StartUpActivity.handleUrlScheme sends
 * each to its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowsableActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();


    /** The VIEW intent a browser sends for a link, resolved through the manifest as the platform does. */
    private Intent link(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> handlers = mApp.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, handlers.size());
        assertEquals(BrowsableActivity.class.getName(), handlers.get(0).activityInfo.name);
        return view.setClassName(mApp, handlers.get(0).activityInfo.name);
    }

    private String scheme() {
        return mApp.getString(R.string.custom_url_scheme);
    }

    /** browser action with bt=i: the in-app browser opens on the url parameter. */
    @Test
    public void browserActionOpensInternalBrowser() throws Exception {
        EntryFlow.signedIn();
        String url = EntryFlow.SERVER + "/wfs4a/info/campaign.html";
        Intent link = link(scheme() + "://?uri=browser://?call=300000&bt=i&url=" + Uri.encode(url));

        List<Activity> seen = EntryFlow.follow(link, InternalBrowserWebViewActivity.class, 60_000);

        Intent startUp = EntryFlow.find(seen, StartUpActivity.class).getIntent();
        assertEquals(StartUpType.STARTUP_BY_URLSCHEME.ordinal(), startUp.getIntExtra(StartUpActivity.EXTRA_START_UP_TYPE, -1));
        assertEquals(link.getData(), startUp.getData());
        Intent browser = seen.get(seen.size() - 1).getIntent();
        assertEquals(url, browser.getStringExtra(InternalBrowserWebViewActivity.EXTRA_URL));
    }

    /**
     * A link with a session id (sesid) on a device where no one is signed in: start-up opens the
     * sign-in page; when it is left, SessionLogin validates the session with the session server,
     * and the top screen opens signed in to that account.
     */
    @Test
    public void sesidLinkSignsInThroughSessionValidate() throws Exception {
        EntryFlow.startedOnce();
        Intent link = link(scheme() + "://?uri=launch://?call=300000&sesid=" + EntryFlow.newSession(EntryFlow.ACCOUNT_ID));

        List<Activity> seen = EntryFlow.follow(link, ExtendedAccountLoginViewActivity.class, 60_000);
        Activity login = seen.get(seen.size() - 1);
        // The user leaves the sign-in page; it ends with the result it set for its login type.
        login.finish();
        shadowOf(EntryFlow.find(seen, StartUpActivity.class)).receiveResult(
                login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        EntryFlow.followOn(seen, TopActivity.class, 60_000);

        assertEquals(EntryFlow.ACCOUNT_ID, SessionManager.getInstance().getAccountId(AccountType.MAIN));
    }

    /** search action: the query is handed to the top screen, which opens on it. */
    @Test
    public void searchActionOpensTopWithSearch() throws Exception {
        EntryFlow.signedIn();
        Intent link = link(scheme() + "://?uri=search://?call=300000&sm=0&qs=q%253Dmagazine");

        EntryFlow.follow(link, TopActivity.class, 60_000);

        assertEquals(NextViewType.NEXTVIEW_TOPVIEW, StartUpActivity.sNextViewType);
        // The top screen took the search parameters that handleUrlScheme left for it.
        assertNull(TopViewRelation.getSearchParamMap());
    }

    /** A link that is no custom URL of the app's form: start-up goes on to the top screen as usual. */
    @Test
    public void malformedLinkEndsOnTop() throws Exception {
        EntryFlow.signedIn();
        Intent link = link(scheme() + "://launch?lid=");

        EntryFlow.follow(link, TopActivity.class, 60_000);

        assertEquals(NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY, StartUpActivity.sNextViewType);
    }

    /** The tap on a finished download's notification goes through BrowsableActivity to the top screen. */
    @Test
    public void downloadNotificationTapOpensTop() throws Exception {
        EntryFlow.signedIn();
        Product product = new Product("0".repeat(63) + "1", "000");
        DownloadRequest request = new DownloadRequest("", product, null, null, DownloadQueue.QueueType.US_FIFO);
        request.setNotification(new DownloadRequest.Notification("Issue"));
        StatusBarManager.getInstance().completeDownloading(request);

        Notification done = null;
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        for (long end = System.currentTimeMillis() + 30_000; done == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            for (StatusBarNotification n : shadowOf(nm).getActiveNotifications()) {
                if (n.getId() == 102) {
                    done = n.getNotification();
                }
            }
        }
        assertNotNull("no download notification", done);
        Intent tap = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(BrowsableActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra(StartUpActivity.EXTRA_DOWNLOAD_NOTIFICATION_FLG, false));

        List<Activity> seen = EntryFlow.follow(tap, TopActivity.class, 60_000);

        assertTrue(EntryFlow.find(seen, StartUpActivity.class).getIntent().getBooleanExtra(StartUpActivity.EXTRA_DOWNLOAD_NOTIFICATION_FLG, false));
        assertEquals(NextViewType.NEXTVIEW_TOPVIEW_SELECTCATEGORY, StartUpActivity.sNextViewType);
        assertEquals(null, BehaviorManager.getListId());
    }
}
