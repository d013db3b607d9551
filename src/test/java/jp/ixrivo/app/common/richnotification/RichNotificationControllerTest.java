/*
 * Signs in, fetches the rich notifications for the SUB account type and waits for the callback's
 * result. It then checks that exactly one notice is listed, with its name, and that the notice's
 * index.html is on disk. Last, it opens the notice list screen in TopMenuActivity and searches the
 * view tree for shown text equal to the notice's name.
 */
package jp.ixrivo.app.common.richnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvano.dmagazine.top.TopMenuActivity;
import com.ixvano.dmagazine.utils.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import jp.ixrivo.app.TestApp;
import jp.ixrivo.app.common.authentication.AccountType;

/**
 * Rich notifications as start-up fetches them (CustomConfig.updateRichNotificationList): the info
 * archive of the account's plan, then each notice's page, from the server stand-in (its one
 * notice, 00001), listed by the notice list of the side menu (Menu-ID 17664).
 */
@RunWith(RobolectricTestRunner.class)
public class RichNotificationControllerTest {

    @Test
    public void noticeIsDownloadedAndListed() throws Exception {
        TestApp.connectNetwork();
        TestApp.signIn("user0001", "DM111-0001", "DM111-0001");

        // The callback completes the future with its Boolean. get with a timeout throws after 30
        // seconds instead of blocking the test, and a false result fails the assert.
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        RichNotification.getRichNotificationData(AccountType.SUB, done::complete);
        assertTrue(done.get(30, TimeUnit.SECONDS));

        List<RichNotificationInfo> notices = RichNotification.getRichNotificationList();
        // Exactly one notice is expected, so any extra or missing entry fails here before the name
        // is read.
        assertEquals(1, notices.size());
        assertEquals("Stand-in notice", notices.get(0).getName());
        assertTrue(new File(RichNotificationPath.getDataDir("00001"), "index.html").isFile());

        TopMenuActivity list = Robolectric.buildActivity(TopMenuActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopMenuActivity.class).putExtra("Menu-ID", Setting.FRAGMENT_ID_RICH_NOTIFICATION_LIST)).setup().get();
        // Runs the work queued on the main looper so the list is filled and laid out before its
        // views are searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(list.getWindow().getDecorView(), "Stand-in notice"));
    }

    /**
     * Depth-first search of the view tree: true as soon as one shown TextView's text equals the
     * given text exactly, false when none does.
     */
    private static boolean shows(View view, String text) {
        // isShown is false if the view or any ancestor is not visible, so hidden text does not
        // count as shown.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
