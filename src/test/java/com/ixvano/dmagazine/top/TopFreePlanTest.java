package com.ixvano.dmagazine.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.cyclone.CyApplicationView;
import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Header.Magazine.CyMagazineHeaderView;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyTransparentButton;
import com.ixvano.dmagazine.cyclone.application.ticketdialog.CyExplanTicketDialog;
import com.ixvano.dmagazine.cyclone.application.ticketdialog.CyExplanTicketDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.function.Predicate;

import jp.ixrivo.app.common.richnotification.RichNotification;
import jp.ixrivo.app.common.util.ServerManager;

/**
 * The header's free plan ticket button, which the header makes for an account whose synced
 * (SUB) plan is the free plan (DM441, user0002 of the server stand-in): it shows the account's
 * tickets left and opens the ticket explanation (CyExplanTicketDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class TopFreePlanTest {

    @Test
    public void freePlanTicketButtonShowsTheTicketsLeftAndOpensTheExplanation() throws Exception {
        TopSession.signInAndLoadMetadata("user0002");
        // The unread notices' update (which start-up's update starts:
        // CustomConfig.updateRichNotificationList) ends before the top screen opens: the notices
        // then come before the mail magazine prompt, or not at all (an update started before any
        // BaseFragmentActivity opened shows none); one that ended with the prompt up left them out
        TopSession.waitUntil("the unread notices", () -> {
            if (RichNotification.getUnreadRichNotificationList().isEmpty()) {
                return false;
            }
            synchronized (CustomConfig.class) {
                return !(Boolean) ReflectionHelpers.getStaticField(CustomConfig.class, "sUpdatingRichNotification");
            }
        });
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        TopActivity activity = controller.get();
        CyApplicationView appView = activity.getFrameLayout().getAppView();
        TopSession.waitUntil("the top screen to be built", () -> appView.getAppViewInteractor() != null);
        CyApplicationViewController viewController = appView.getAppViewController();
        assertTrue(appView.getAppViewInteractor().isFreePlan());

        // the three unused tickets of the server stand-in's account
        TopSession.waitUntil("the ticket count", () -> {
            synchronized (CyUIConfig.CY_SYNCHRO_GL) {
                Number count = appView.getAppViewInteractor().getPartsForApp().getFreePlanTicketCountNumber();
                return count != null && count.intValue() == 3;
            }
        });
        // The explanation keeps away while another dialog is up: the dialogs that open with the
        // top screen are left first.
        leaveTheOpeningDialogs(activity);
        TopSession.waitUntil("the ticket button", () -> headerButton(viewController, b -> ticketButton(viewController, b)) != null);
        float[] place;
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            place = TopRecommendTest.centre(viewController.getPresenterHolder().get(),
                    headerButton(viewController, b -> ticketButton(viewController, b)), 0, 0);
        }
        TopActivityTest.tapUntil(activity, appView, place[0], place[1], "the ticket explanation to open",
                () -> ticketDialog(activity) != null);
        DialogFragment dialog = ticketDialog(activity);
        TopSession.waitUntil("the explanation's view", () -> dialog.getDialog() != null && dialog.getDialog().isShowing());
        assertTrue(viewController.getPartsForApp().isOpenOtherDialog());

        // a quick pause and resume (a system dialog over the screen) leaves one explanation loop
        controller.pause().resume();
        for (int i = 0; i < 30; i++) {
            TopSession.frame();
        }
        assertEquals(1, pendingExplanationPasses());

        // its close button closes it and gives the top screen back its touches
        dialog.getDialog().findViewById(R.id.cy_explanticket_close).performClick();
        TopSession.waitUntil("the explanation to close", () -> ticketDialog(activity) == null);
        assertFalse(viewController.getPartsForApp().isOpenOtherDialog());

        controller.pause().stop().destroy();
    }

    /** The header's free plan ticket button: a transparent button other than the menu button. */
    private static boolean ticketButton(CyApplicationViewController viewController, CyButton button) {
        CyMagazineHeaderView header = findHeader(viewController.getPresenterHolder().get());
        return button instanceof CyTransparentButton && header.getChildren().indexOf(button) > 0;
    }

    private static CyButton headerButton(CyApplicationViewController viewController, Predicate<CyButton> which) {
        synchronized (CyUIConfig.CY_SYNCHRO_GL) {
            CyMagazineHeaderView header = findHeader(viewController.getPresenterHolder().get());
            if (header == null || header.getChildren() == null) {
                return null;
            }
            for (CyNode child : header.getChildren()) {
                if (child instanceof CyButton && which.test((CyButton) child) && ((CyButton) child).getWidth() > 0) {
                    return (CyButton) child;
                }
            }
            return null;
        }
    }

    /**
     * The unread notices, where they came (closed by their close button), and the mail magazine
     * prompt of a d account's first start, whose page Robolectric's WebView never loads: a link
     * of the page is followed, which ends the prompt.
     */
    private static void leaveTheOpeningDialogs(TopActivity activity) throws InterruptedException {
        // the notices, where they come, are added before the prompt
        TopSession.waitUntil("the mail magazine prompt", () -> fragment(activity, MailMagazinePermissionDialogFragment.class) != null);
        DialogFragment notices = fragment(activity, RichNotificationUnreadDialogFragment.class);
        if (notices != null) {
            TopSession.waitUntil("the notices", () -> notices.getDialog() != null && notices.getDialog().isShowing());
            notices.getDialog().findViewById(R.id.rich_notification_close_button).performClick();
        }

        DialogFragment prompt = fragment(activity, MailMagazinePermissionDialogFragment.class);
        TopSession.waitUntil("the prompt's page", () -> prompt.getDialog() != null);
        WebView page = prompt.getDialog().findViewById(R.id.mail_html);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(ServerManager.getInstance().getUrlForMailMagazinePermission() + "?answer=later");
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        });
        TopSession.waitUntil("the opening dialogs to go", () -> fragment(activity, RichNotificationUnreadDialogFragment.class) == null
                && fragment(activity, MailMagazinePermissionDialogFragment.class) == null);
    }

    private static DialogFragment fragment(TopActivity activity, Class<? extends DialogFragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    /** The explanation loop's next passes waiting on the main looper: one per running loop. */
    private static int pendingExplanationPasses() {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        int count = 0;
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(CyExplanTicketDialog.class.getName() + "$")) {
                    count++;
                }
            }
        }
        return count;
    }

    private static DialogFragment ticketDialog(TopActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CyExplanTicketDialogFragment && fragment.isAdded()) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    private static CyMagazineHeaderView findHeader(CyNode node) {
        if (node instanceof CyMagazineHeaderView) {
            return (CyMagazineHeaderView) node;
        }
        if (node.getChildren() != null) {
            for (CyNode child : node.getChildren()) {
                CyMagazineHeaderView found = findHeader(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
