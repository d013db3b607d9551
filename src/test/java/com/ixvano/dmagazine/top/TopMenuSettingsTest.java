/*
 * Each case opens a side-menu settings screen by its Menu-ID in a signed-in Robolectric activity.
 * It finds a row by its visible text, taps it, and checks the screen that follows or the value
 * kept by DownloadUtility, Configuration or PersonalizeSelectedHolder. Dialogs are found through
 * ShadowDialog, whose list of shown dialogs lets the sign-out and metadata cases prove that no
 * ProgressDialog is left on screen. One personalize case uses the signed-in account's id and
 * expects it to start with no choice, so the listener case uses an id of its own.
 */
package com.ixvano.dmagazine.top;

import static com.ixvano.dmagazine.top.MenuTestSupport.idle;
import static com.ixvano.dmagazine.top.MenuTestSupport.open;
import static com.ixvano.dmagazine.top.MenuTestSupport.screen;
import static com.ixvano.dmagazine.top.MenuTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import java.util.concurrent.atomic.AtomicReference;

import com.ixvano.dmagazine.R;
import com.ixvano.dmagazine.utils.Setting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.storage.StorageEventHandler;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.metadata.MetadataManager;
import jp.ixrivo.app.core.content.metadata.QualifiedInfoUpdateCallback;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;

/**
 * The side-menu settings screens: account (with d point and withdraw), download settings, push
 * settings, clipping delete. Each opens from its Menu-ID and changes what it keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class TopMenuSettingsTest {

    @Before
    public void setUp() {
        MenuTestSupport.signIn();
    }

    /** The row of list whose text is text, laid out by scrolling to it. */
    private static View row(RecyclerView list, String text) {
        // Each position is scrolled to and the looper idled so its holder gets bound. The row's
        // whole item view is returned, not the matched label. Null means no row shows the text,
        // which the bookshelf check relies on.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(50);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && TopMenuMagazineListTest.findByText(holder.itemView, text) != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    @Test
    public void accountOpensTheDPointScreen() {
        TopMenuActivity activity = open(Setting.FRAGMENT_ID_ACCOUNT);
        assertTrue(screen(activity) instanceof AccountFragment);
        // the bookshelf lock is offered only by the other (book) app type: this magazine app lists no such row
        assertNull(row(activity.findViewById(R.id.recycler_view_account01), activity.getString(R.string.text_account_lock_bookshelf)));
        // The d point row leads to DPointFragment in the same activity. backPressed must then
        // bring AccountFragment back, so the d point screen sits on top of the account screen.
        View dPoint = row(activity.findViewById(R.id.recycler_view_account01), activity.getString(R.string.text_account_cell3));
        assertNotNull(dPoint);
        dPoint.performClick();
        idle(300);
        assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof DPointFragment);
        // back returns to the account screen
        activity.backPressed();
        idle(300);
        assertTrue(screen(activity) instanceof AccountFragment);
    }

    @Test
    public void withdrawOpensTheServiceDeletionPage() {
        TopMenuActivity activity = open(Setting.FRAGMENT_ID_ACCOUNT);
        View withdraw = row(activity.findViewById(R.id.recycler_view_account01), activity.getString(R.string.text_account_cell5));
        assertNotNull(withdraw);
        withdraw.performClick();
        idle(200);
        // The withdraw row leaves the app: after idle lets the click's work run, the application
        // shadow's queue of started intents must hold an ACTION_VIEW intent. Its data must be
        // ServerManager's delete-service URL.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ServerManager.getInstance().getUrlForDeleteService(), browser.getDataString());
    }

    /** Sign-out from the account screen: when its end is shown, the "signing out" progress is gone. */
    @Test
    public void signOutLeavesNoProgressShowing() {
        TopMenuActivity activity = open(Setting.FRAGMENT_ID_ACCOUNT);
        View logout = row(activity.findViewById(R.id.recycler_view_account01), activity.getString(R.string.text_account_cell4));
        assertNotNull(logout);
        // The sign-out asks for confirmation, and button1 is the dialog's positive button. The
        // confirm dialog and the completion dialog are both found by message text through
        // shownWith, so the checks do not depend on which dialog is latest.
        logout.performClick();
        String confirm = activity.getString(R.string.logout_popup_confirm);
        assertTrue(waitFor(() -> shownWith(confirm) != null, 10));
        shownWith(confirm).findViewById(android.R.id.button1).performClick();

        String done = activity.getString(R.string.logout_complete_notforce);
        assertTrue(waitFor(() -> shownWith(done) != null, 30));
        // At the moment the completion dialog shows, no shown ProgressDialog may still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        // "No" (keep the caches) ends the sign-out
        shownWith(done).findViewById(android.R.id.button2).performClick();
        idle(300);
    }

    /**
     * A metadata update asked for with a screen on top (as LoginManager asks at sign-in) shows its
     * "updating" progress from the main thread; when the update ends before that thread gets to
     * it, no progress is left showing.
     */
    @Test
    public void metadataUpdateEndedBeforeItsProgressShowsLeavesNoProgress() throws InterruptedException {
        // The returned activity is not needed, only a screen on top. The callback sets result from
        // another thread, hence the AtomicReference, and the case requires updateMetadata to
        // return true.
        open(Setting.FRAGMENT_ID_ACCOUNT);
        AtomicReference<QualifiedInfoUpdateCallback.UpdateResult> result = new AtomicReference<>();
        assertTrue(MetadataManager.getInstance().updateMetadata(false, false, new QualifiedInfoUpdateCallback() {
            @Override
            public void onDownloadStart() {
            }

            @Override
            public void onUpdateFinished(UpdateResult returnCode, MwException e) {
                result.set(returnCode);
            }
        }));
        // the update runs on worker threads; the main thread waits until it has ended
        for (long end = System.currentTimeMillis() + 60000; result.get() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertEquals(QualifiedInfoUpdateCallback.UpdateResult.SUCCESS, result.get());
        // idle then runs the queued main-thread work, including any late show of the progress
        // dialog, after which none may be showing.
        idle(300);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    /**
     * Matches a showing dialog by the text of its android.R.id.message view, skipping hidden
     * dialogs and those without that view. Returns the first match or null.
     */
    private static Dialog shownWith(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.contentEquals(text.getText())) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void downloadSettingsKeepWifiOnly() {
        TopMenuActivity activity = open(Setting.FRAGMENT_ID_DOWNLOAD);
        assertTrue(screen(activity) instanceof DownloadFragment);
        // The setting is read before the tap so the case works from either starting value: if it
        // was true, false is expected afterwards.
        boolean before = DownloadUtility.isOnlyWifiDownload();
        RecyclerView list = activity.findViewById(R.id.recycler_view_download01);
        View wifiRow = row(list, activity.getString(R.string.text_download_cell2_2_detail1));
        assertNotNull(wifiRow);
        // The switch is found anywhere inside the row, whatever its container.
        CompoundButton toggle = findSwitch(wifiRow);
        assertNotNull(toggle);
        toggle.performClick();
        idle(200);
        assertEquals(!before, DownloadUtility.isOnlyWifiDownload());

        // the SD card is removed while the screen is up (as StorageManager reports it): the list
        // is drawn again, and the setting stays
        StorageEventHandler.notifySdCardStateChanged(false);
        // The same expected value is checked again after the list is redrawn.
        idle(300);
        assertEquals(!before, DownloadUtility.isOnlyWifiDownload());
    }

    @Test
    public void downloadScreenOpensManagementAndCacheDelete() {
        TopMenuActivity activity = open(Setting.FRAGMENT_ID_DOWNLOAD);
        RecyclerView list = activity.findViewById(R.id.recycler_view_download01);

        // Both rows open sub-screens in the same activity. After back, the list is looked up again
        // rather than reusing the earlier reference.
        row(list, activity.getString(R.string.text_download_cell7)).performClick();
        idle(300);
        assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof DownloadManagementFragment);
        // nothing downloaded yet: an empty list whose delete is off
        RecyclerView downloaded = activity.findViewById(R.id.recycler_view_download_management);
        assertEquals(0, downloaded.getAdapter().getItemCount());

        activity.backPressed();
        idle(300);
        assertTrue(screen(activity) instanceof DownloadFragment);
        list = activity.findViewById(R.id.recycler_view_download01);
        row(list, activity.getString(R.string.text_download_cell1)).performClick();
        idle(300);
        assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof CacheDeleteFragment);
        RecyclerView cached = activity.findViewById(R.id.recycler_view_cache_delete);
        assertEquals(0, cached.getAdapter().getItemCount());
        // With no cache entries, the delete button of the current fragment must be disabled.
        assertFalse(screen(activity).requireView().findViewById(R.id.button_cd1_2).isEnabled());
    }

    @Test
    public void pushSettingsKeepTheSwitch() {
        TopMenuActivity activity = open(Setting.FRAGMENT_PUSH_NOTIFICATION_SETTING);
        assertTrue(screen(activity) instanceof PushNotificationSettingFragment);
        // The switch is found by id. After the tap, the value kept under NOTIFY_ENABLED must be
        // the opposite of the switch's earlier state.
        CompoundButton toggle = activity.findViewById(R.id.recycler_view_push_notification_setting_switch);
        assertNotNull(toggle);
        boolean before = toggle.isChecked();
        toggle.performClick();
        idle(200);
        assertEquals(!before, Configuration.get(ConfigurationKey.NOTIFY_ENABLED));
    }

    @Test
    public void clippingDeleteWithNothingSelectedDeletesNothing() {
        // The clipping screen's text_clipping_cell1 row leads to ClippingDeleteFragment in the
        // same activity.
        TopMenuActivity clippings = open(Setting.FRAGMENT_ID_CLIPPING);
        assertTrue(screen(clippings) instanceof ClippingFragment);
        View deleteRow = row(clippings.findViewById(R.id.recycler_view_clipping01), clippings.getString(R.string.text_clipping_cell1));
        assertNotNull(deleteRow);
        deleteRow.performClick();
        idle(300);
        assertTrue(String.valueOf(screen(clippings)), screen(clippings) instanceof ClippingDeleteFragment);

        // nothing is listed, so nothing can be selected: delete (and select all) stay off, and a
        // tap on a disabled button never reaches its listener
        RecyclerView list = clippings.findViewById(R.id.recycler_view_clipping_delete01);
        assertEquals(0, list.getAdapter().getItemCount());
        View delete = screen(clippings).requireView().findViewById(R.id.button_cd1_2);
        assertFalse(delete.isEnabled());
        assertFalse(screen(clippings).requireView().findViewById(R.id.checkbox_cd1_1).isEnabled());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void personalizeChoiceIsKept() {
        // the plan's metadata holds the personalize choices
        MenuTestSupport.updateMetadata();
        // as TopViewRelation.startPersonalizeSetting opens it
        TopMenuActivity activity = open(Setting.FRAGMENT_PERSONALIZE_SETTING);
        assertTrue(screen(activity) instanceof com.ixvano.dmagazine.personalize.PersonalizeFragment);
        // Choices are kept per account id, so the main account's id is read to prove that it
        // starts with none.
        String accountId = jp.ixrivo.app.core.identity.session.SessionManager.getInstance().getAccountId(jp.ixrivo.app.common.authentication.AccountType.MAIN);
        assertFalse(jp.ixrivo.app.common.personalize.PersonalizeSelectedHolder.getInstance(accountId).hasData());

        // one choice on each page (gender, category) until the genre page, which offers skip
        View skip = activity.findViewById(R.id.text_skip);
        // On each page, the inner loop takes the first of these ids found in the activity. The
        // outer loop stops once skip is shown and enabled, or after three pages. Example: on page
        // 0 select_gender is found and tapped, and next must then be enabled before it is tapped.
        int[] choices = {R.id.select_gender, R.id.select_category, R.id.select_genre};
        for (int page = 0; page < choices.length && !(skip.isShown() && skip.isEnabled()); page++) {
            View choice = null;
            for (int id : choices) {
                if (choice == null) {
                    choice = activity.findViewById(id);
                }
            }
            assertNotNull("page " + page, choice);
            choice.performClick();
            idle(200);
            View next = activity.findViewById(R.id.next_button);
            assertTrue("page " + page, next.isEnabled());
            next.performClick();
            idle(300);
        }
        assertTrue(skip.isShown() && skip.isEnabled());
        skip.performClick();

        // kept for the account (and sent to the account server through PersonalizeClient)
        assertTrue(waitFor(() -> jp.ixrivo.app.common.personalize.PersonalizeSelectedHolder.getInstance(accountId).hasData(), 30));
        // Finishing the activity is checked after the choice is stored.
        assertTrue(waitFor(activity::isFinishing, 30));
    }

    @Test
    public void personalizeListenerReadsTheSavedChoice() {
        // an account of its own, so the signed-in account's choice stays unmade for the other cases
        jp.ixrivo.app.common.personalize.PersonalizeSelectedHolder holder = jp.ixrivo.app.common.personalize.PersonalizeSelectedHolder.getInstance("listener0001");
        jp.ixrivo.app.common.personalize.model.PersonalizeSelectedInfo first = new jp.ixrivo.app.common.personalize.model.PersonalizeSelectedInfo();
        // The first save happens before the listener is registered, so seen cannot hold its date.
        first.setPersonalizeDate("2024-01-01T00:00:00+09:00");
        holder.save(first);
        assertNotNull(holder.get());
        // a listener reloads the choice when told of the change, as the event asks
        AtomicReference<String> seen = new AtomicReference<>();
        jp.ixrivo.app.common.personalize.PersonalizeEventListener listener = () -> seen.set(holder.get().getPersonalizeDate());
        jp.ixrivo.app.common.personalize.PersonalizeEventHandler.getInstance().registerListener(listener);
        jp.ixrivo.app.common.personalize.model.PersonalizeSelectedInfo second = new jp.ixrivo.app.common.personalize.model.PersonalizeSelectedInfo();
        second.setPersonalizeDate("2024-02-01T00:00:00+09:00");
        holder.save(second);
        jp.ixrivo.app.common.personalize.PersonalizeEventHandler.getInstance().unregisterListener(listener);
        // Nothing idles between the second save and unregisterListener, so seen holding the second
        // date shows the listener ran during save itself.
        assertEquals("2024-02-01T00:00:00+09:00", seen.get());
    }

    /**
     * Depth-first search that returns the first CompoundButton in v's tree, v itself included, or
     * null.
     */
    private static CompoundButton findSwitch(View v) {
        if (v instanceof CompoundButton) {
            return (CompoundButton) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                CompoundButton found = findSwitch(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
