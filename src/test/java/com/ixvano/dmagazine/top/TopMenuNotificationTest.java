/*
 * Before each case, the account is signed in, the metadata is loaded and the rich notification
 * list is fetched. The case then opens the notification list screen, taps its first row, and
 * checks that the dialog fragment that opens loads the notice's page into its web view. setUp
 * holds until MetadataManager reports a non-empty list, so the screen is never opened before there
 * is something to show.
 */
package com.ixvano.dmagazine.top;

import static com.ixvano.dmagazine.top.MenuTestSupport.idle;
import static com.ixvano.dmagazine.top.MenuTestSupport.open;
import static com.ixvano.dmagazine.top.MenuTestSupport.screen;
import static com.ixvano.dmagazine.top.MenuTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.custom.CustomConfig;
import com.ixvano.dmagazine.utils.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.ixrivo.app.core.content.metadata.MetadataManager;

/**
 * Rich notifications of the side menu (Menu-ID 17664): the list the app fetched at sign-in
 * (CustomConfig.updateRichNotificationList, as LoginManager calls it), and one opened in
 * RichNotificationDialogFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class TopMenuNotificationTest {

    @Before
    public void setUp() {
        MenuTestSupport.signIn();
        MenuTestSupport.updateMetadata();
        // The fetch finishes later; the poll below keeps setUp waiting until at least one
        // notification is stored.
        CustomConfig.updateRichNotificationList(true);
        assertTrue("rich notifications", waitFor(() -> !MetadataManager.getInstance().getAllRichNotificationList().isEmpty(), 30));
    }

    @Test
    public void richNotificationOpensInItsDialog() {
        TopMenuActivity activity = open(Setting.FRAGMENT_ID_RICH_NOTIFICATION_LIST);
        assertTrue(screen(activity) instanceof RichNotificationListFragment);
        RecyclerView list = activity.findViewById(R.id.recycler_view_richnotification_list01);
        // The child count check makes sure a row view is laid out, not just that the adapter has
        // data, because the tap goes to child 0.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0, 30));

        list.getChildAt(0).performClick();
        assertTrue(waitFor(() -> dialog(activity) != null && dialog(activity).isResumed(), 30));
        assertNotNull(dialog(activity).getDialog());
        assertTrue(dialog(activity).getDialog().isShowing());
        // the notice's page, from the data the app downloaded
        android.webkit.WebView page = dialog(activity).getDialog().findViewById(R.id.rich_notification_webview);
        assertNotNull(page);
        // The WebView shadow records the last URL handed to the view, and only its ending is
        // compared.
        assertTrue(waitFor(() -> String.valueOf(org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl()).endsWith("/rn-data-00001/index.html"), 30));
    }

    /**
     * Returns the first RichNotificationDialogFragment, or null, so the wait above can poll until
     * it exists and is resumed.
     */
    private static RichNotificationDialogFragment dialog(TopMenuActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RichNotificationDialogFragment) {
                return (RichNotificationDialogFragment) f;
            }
        }
        return null;
    }
}
